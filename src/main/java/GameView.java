/*
 * Hosts eight mini-game scenes for a 320 by 240 canvas, each as an inner class that shares this
 * object's actor array, loader, common banner images, score and state fields. GameView routes
 * create, entry, tick, paint, backdrop, key press, key release and destroy calls to the one inner
 * object chosen by a kind number 0 to 7, taken from GameCanvas.sceneOrder[currentScene] when
 * constructed. Every scene runs the same two states: 40 loads over several ticks while a progress
 * bar fills, then 41 plays; a nextState below 40 is returned once from the tick method as a
 * request to the caller. Shared fields such as running, phase, roundOver, transitionX and
 * bannerTimer drive paintScene's intro and result banners and each scene's level-up slide, so
 * every loader resets them before play.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Owns one part object per scene kind and dispatches create, update, paint, draw, state, key press,
 * key release and destroy calls to it by kind number 0..7. Only the part for the current kind is created,
 * so every dispatch method assumes createPart ran for that kind first.
 */
final public class GameView {
    /**
     * The owning canvas. Scenes read sound settings, regionIndex, fonts and uiImage through it and
     * set resetPending on key 10; paintScene also reads its roundScore, scoreTable and sceneOrder
     * to rank a finished round.
     */
    GameCanvas game;
    public BattleScreen battleScreen;
    public Stage stagePart;
    public LevelState levelState;
    public Overlay overlay;
    public Lanes lanes;
    public Board boardPart;
    public PuzzleBoard puzzleBoard;
    public ReelScene reelScene;
    /**
     * Static progress counter shared by every scene's loader. Each loader raises it once per tick,
     * and each loading painter draws one 4-pixel bar segment per unit, so 34 units fill the
     * 139-pixel frame.
     */
    public static int loadingStep;
    /**
     * Value handed back by the tick method for the current tick: -1 means stay, anything else is a
     * request below 40 that the scene passes outward.
     */
    private int pendingState;
    /**
     * Requested scene state. 40 and 41 are handled inside the part; a value below 40 written here
     * is returned once by the tick method and then replaced by currentState, so the request is not
     * repeated.
     */
    protected int nextState;
    /**
     * Starts at -1 so the first entry hook always sees nextState 40 as a change and runs the
     * loading init.
     */
    protected int currentState;
    /**
     * Every scene sets this to 34 when loading starts; loaders compare loadingStep with totalSteps
     * minus 10 down to minus 1, so the real work sits at fixed offsets from it.
     */
    public int totalSteps;
    /**
     * Actors of the current scene, built in one loading step. actorTypes runs in parallel: entry i
     * is the kind given to both new Actor and loader.load, and most loops use actorTypes.length as
     * the actor count.
     */
    public Actor[] sprites;
    /**
     * Built fresh by each scene's loader; every actor is attached to it, and each part's release
     * method releases it before dropping the actor references.
     */
    public Graph loader;
    public short[] actorTypes;
    public Image mapImage;
    public Image nuqiImage;
    public Image readyImage;
    public Image goImage;
    public Image gameOverImage;
    public Image perfectImage;
    public Image awesomeImage;
    public Image goodImage;
    /**
     * Static width in pixels of the filled part of BattleScreen's gauge; every loader resets it to
     * 0 before play.
     */
    public static int gaugeFill;
    /**
     * Banner sequence step read by paintScene: 0 to 3 drive the ready and go banners, 4 and 5 the
     * result banner, and 6 builds a new MenuView and requests state -22.
     */
    public int phase;
    /**
     * x offset for the intro banner, drawn at 320 minus this value with horizontal centring, so it
     * runs from -64 through 160, where the banner holds at screen centre, to 384 and beyond.
     */
    public int introBannerSlide;
    /**
     * Frames left for a banner to stay still at the centre; paintScene sets it to 10 each time a
     * banner arrives.
     */
    public int bannerHold;
    /**
     * False until both intro banners have passed; most scenes only advance play and accept game
     * keys once it is true.
     */
    public boolean running;
    /**
     * Static flag a scene sets when its round ends; paintScene then slides in the result banner
     * and most scene updates stop advancing play.
     */
    public static boolean roundOver;
    public int resultBannerSlide;
    /**
     * Frames left to show the combo counter. Each BattleScreen hit sets it to 10, and when it
     * reaches 0 drawCombo clears comboCount, so a combo survives only while hits come within 10
     * painted frames of each other.
     */
    public static int comboDisplayTimer;
    /**
     * Step of the combo label's slide, 0 to 2, moving it 30 pixels left per step.
     */
    public static int comboStep;
    /**
     * Static run of consecutive hits, kept in 0 to 98 so two digits from comboDigitsImage can show
     * it.
     */
    public static int comboCount;
    /**
     * Label choice for comboCount / 10 capped at 3: counts 3 to 9 use entry 5, 10 to 19 use 2, 20
     * to 29 use 3 and 30 or more use 4; the value picks a rating label or a sixth-height band of
     * comboWordsImage.
     */
    public int[] comboWordIndices = {5, 2, 3, 4};
    public Image comboDigitsImage;
    /**
     * Static life count, set to 3 by the scenes that use it; several scenes also add it to a base
     * index to find the actor that shows the life being lost.
     */
    public static int livesLeft;
    /**
     * Slide position of the level-up or round banner: 0 when none is showing, otherwise 32 to 640.
     * Several scenes block input, timers and scrolling while it is non-zero.
     */
    public int transitionX;
    /**
     * Frames the level-up banner holds at the centre once transitionX reaches 320; setting it to
     * 10 together with transitionX 32 starts a banner.
     */
    public int bannerTimer;
    public Image levelUpImage;
    /**
     * Rank chosen when the result banner finishes: 1 to 3 for scene numbers above 9 and 4 to 6
     * otherwise, best first, and 0 when the score beats none of the three thresholds.
     */
    public int resultRank;
    /**
     * Frames of screen shake left in BattleScreen; while positive, the map is drawn alternately 2
     * pixels left and right of its rest position.
     */
    public static int shakeFrames;
    public static int shakeOffset;
    /**
     * Static count of board cells LevelState's paintSequence draws; Overlay has its own field of
     * the same name.
     */
    public static int filledCount;
    /**
     * Static flag set by Overlay.computeScore and cleared when its next round begins; Overlay
     * shows the right half of its two-frame character image while it is set.
     */
    public static boolean ended;
    /**
     * Static match cycle for Board: 0 idle, 1 board settled and due a check, 2 matches marked in
     * matchedCells, 3 matched cells emptied and waiting for resetAfterAnimation.
     */
    public static byte matchState;

    public GameView(GameCanvas app) {
        this.game = app;
        // currentState -1 with nextState 40 makes the first updatePart call enter loading.
        this.currentState = -1;
        this.nextState = 40;
        // Only the part for the scene chosen by sceneOrder[currentScene] is built; the other seven
        // references stay null.
        createPart(GameCanvas.sceneOrder[GameCanvas.currentScene]);
    }

    // Each scene kind (0..7) is handled by its own part object.
    public void createPart(int kind) {
        // A kind outside 0 to 7 builds nothing; later dispatch for it does nothing, and
        // getPartState returns -1.
        switch (kind) {
            case 0:
                this.battleScreen = new BattleScreen();
                break;
            case 1:
                this.stagePart = new Stage();
                break;
            case 2:
                this.levelState = new LevelState();
                break;
            case 3:
                this.overlay = new Overlay();
                break;
            case 4:
                this.lanes = new Lanes();
                break;
            case 5:
                this.boardPart = new Board();
                break;
            case 6:
                this.puzzleBoard = new PuzzleBoard();
                break;
            case 7:
                this.reelScene = new ReelScene();
                break;
        }
    }

    /**
     * Runs the part's state-entry hook. It only acts when nextState is 40 or more and differs from
     * currentState, so it can be called every tick.
     */
    public void updatePart(int kind) {
        switch (kind) {
            case 0:
                this.battleScreen.updateState();
                break;
            case 1:
                this.stagePart.changeState();
                break;
            case 2:
                this.levelState.applyStateChange();
                break;
            case 3:
                this.overlay.update();
                break;
            case 4:
                this.lanes.changeState();
                break;
            case 5:
                this.boardPart.update();
                break;
            case 6:
                this.puzzleBoard.update();
                break;
            case 7:
                this.reelScene.changeState();
                break;
        }
    }

    /**
     * Runs one tick of the part's current state and returns its exit request, or -1 to stay; an
     * unknown kind falls through to -1.
     */
    public int getPartState(int kind) {
        switch (kind) {
            case 0:
                return this.battleScreen.advanceState();
            case 1:
                return this.stagePart.exitState();
            case 2:
                return this.levelState.updateState();
            case 3:
                return this.overlay.switchState();
            case 4:
                return this.lanes.runState();
            case 5:
                return this.boardPart.runState();
            case 6:
                return this.puzzleBoard.tick();
            case 7:
                return this.reelScene.update();
        }
        return -1;
    }

    /**
     * Draws the part's loading bar or play screen. Each part's painter starts by setting a
     * full-screen clip, so the caller's clip does not carry over.
     */
    public void paintPart(int kind, Graphics graphics) {
        switch (kind) {
            case 0:
                this.battleScreen.paintState(graphics);
                break;
            case 1:
                this.stagePart.renderState(graphics);
                break;
            case 2:
                this.levelState.paintState(graphics);
                break;
            case 3:
                this.overlay.paint(graphics);
                break;
            case 4:
                this.lanes.paint(graphics);
                break;
            case 5:
                this.boardPart.render(graphics);
                break;
            case 6:
                this.puzzleBoard.paintState(graphics);
                break;
            case 7:
                this.reelScene.paint(graphics);
                break;
        }
    }

    /**
     * In state 40 every part routes presses to an empty handler, so keys only act in play state
     * 41.
     */
    public void partKeyPressed(int kind, int keyCode) {
        switch (kind) {
            case 0:
                this.battleScreen.onKeyPressed(keyCode);
                return;
            case 1:
                this.stagePart.onKeyPressed(keyCode);
                return;
            case 2:
                this.levelState.handleKey(keyCode);
                return;
            case 3:
                this.overlay.onKeyDown(keyCode);
                return;
            case 4:
                this.lanes.keyPressed(keyCode);
                return;
            case 5:
                this.boardPart.stepInput(keyCode);
                return;
            case 6:
                this.puzzleBoard.handleKey(keyCode);
                return;
            case 7:
                this.reelScene.keyPressed(keyCode);
                return;
            default:
                return;
        }
    }

    /**
     * Only Stage, Lanes and ReelScene react to releases in play, by clearing held-key state; the
     * other five parts do nothing on release.
     */
    public void partKeyReleased(int kind, int keyCode) {
        switch (kind) {
            case 0:
                this.battleScreen.onKeyEvent(keyCode);
                return;
            case 1:
                this.stagePart.onKeyReleased(keyCode);
                return;
            case 2:
                this.levelState.handleKeyReleased(keyCode);
                return;
            case 3:
                this.overlay.onKeyUp(keyCode);
                return;
            case 4:
                this.lanes.keyReleased(keyCode);
                return;
            case 5:
                this.boardPart.handleKeyRelease(keyCode);
                return;
            case 6:
                this.puzzleBoard.handleInput(keyCode);
                return;
            case 7:
                this.reelScene.keyReleased(keyCode);
                return;
            default:
                return;
        }
    }

    /**
     * Each part's release drops the shared images and actors and calls System.gc, and the
     * reference is then nulled, so any dispatch for that kind before createPart runs again throws
     * a NullPointerException.
     */
    public void destroyPart(int kind) {
        switch (kind) {
            case 0:
                this.battleScreen.release();
                this.battleScreen = null;
                return;
            case 1:
                this.stagePart.releaseImages();
                this.stagePart = null;
                return;
            case 2:
                this.levelState.unloadImages();
                this.levelState = null;
                return;
            case 3:
                this.overlay.releaseImages();
                this.overlay = null;
                return;
            case 4:
                this.lanes.release();
                this.lanes = null;
                return;
            case 5:
                this.boardPart.release();
                this.boardPart = null;
                return;
            case 6:
                this.puzzleBoard.releaseImages();
                this.puzzleBoard = null;
                return;
            case 7:
                this.reelScene.release();
                this.reelScene = null;
                return;
            default:
                return;
        }
    }

    /**
     * Draws only the scene's backdrop, without actors or HUD.
     */
    public void drawPartBackground(int kind, Graphics graphics) {
        switch (kind) {
            case 0:
                this.battleScreen.drawBackground(graphics);
                break;
            case 1:
                this.stagePart.drawBackground(graphics);
                break;
            case 2:
                this.levelState.paintBackground(graphics);
                break;
            case 3:
                this.overlay.paintBackground(graphics);
                break;
            case 4:
                this.lanes.paintBackground(graphics);
                break;
            case 5:
                this.boardPart.drawBackground(graphics);
                break;
            case 6:
                this.puzzleBoard.paintBackground(graphics);
                break;
            case 7:
                this.reelScene.paintMap(graphics);
                break;
        }
    }

    /**
     * Applies a state only when it differs from the actor's current one, so calling this every
     * frame with the same value does not call setStage again. State 0 also clears active;
     * Stage.forceSpriteState is the variant that always reapplies.
     */
    public void setSpriteState(int spriteIndex, byte state) {
        if (this.sprites[spriteIndex].state != state) {
            this.sprites[spriteIndex].state = state;
            if (state == 0) {
                this.sprites[spriteIndex].setStage(state);
                this.sprites[spriteIndex].active = false;
                return;
            }
            this.sprites[spriteIndex].setStage(state);
        }
    }

    // Slides the two intro banners across the screen, then the result banner once the round is over.
    public void paintScene(Graphics graphics) {
        // Scene painters leave the clip narrowed to whatever they drew last, so it is widened
        // again before the banners.
        graphics.setClip(0, 0, 320, 240);
        // Before play the intro sequence runs; once running, nothing is drawn here until roundOver
        // is set.
        if (!this.running) {
            if (this.bannerHold == 0) {
                // The banner moves 30 pixels per frame but holds still while bannerHold counts
                // down. Starting from -64 it needs 8 steps to reach 176, which is then clamped to
                // 160.
                this.introBannerSlide += 30;
            } else {
                this.bannerHold--;
            }
            // Phases 0 and 2 end when the banner reaches the centre; the 10-frame hold set here is
            // spent at the start of phase 1 or 3 before the banner moves on.
            if (this.phase == 0 || this.phase == 2) {
                if (this.introBannerSlide >= 160) {
                    this.introBannerSlide = 160;
                    this.bannerHold = 10;
                    this.phase++;
                }
            } else if (this.phase == 1 || this.phase == 3) {
                // With introBannerSlide at 384 the banner is drawn at x = -64, off the left edge. Resetting
                // to -64 puts the next banner at x = 384, off the right edge, ready to slide in.
                if (this.introBannerSlide >= 384) {
                    this.introBannerSlide = -64;
                    this.phase++;
                }
            } else {
                // Phase 4 means both intro banners are gone: play starts and nothing more is drawn
                // here. The same phase value is then the first step of the result banner below.
                this.running = true;
            }
            // Phases 0 and 1 show the ready image, 2 and 3 the go image.
            if (this.phase < 2) {
                // Anchor 17 is horizontal centre plus top. The y value parses as (240 - height) >>
                // 1, which centres the image vertically. With introBannerSlide at 160 the banner's centre
                // sits at x = 160, the middle of the screen.
                graphics.drawImage(this.readyImage, 320 - this.introBannerSlide, 240 - this.readyImage.getHeight() >> 1, 17);
            } else if (this.phase < 4) {
                graphics.drawImage(this.goImage, 320 - this.introBannerSlide, 240 - this.goImage.getHeight() >> 1, 17);
            }
        } else if (roundOver) {
            // The result banner copies the intro pattern: in from -64 by 30 per frame to 160, hold
            // 10 frames, then out.
            if (this.bannerHold == 0) {
                this.resultBannerSlide += 30;
            } else {
                this.bannerHold--;
            }
            if (this.phase == 4) {
                if (this.resultBannerSlide >= 160) {
                    this.resultBannerSlide = 160;
                    this.bannerHold = 10;
                    this.phase++;
                }
            } else if (this.phase == 5) {
                // Phase 5 ends at 416, when the banner drawn at 320 - 416 = -96 has left the
                // screen.
                if (this.resultBannerSlide >= 416) {
                    this.phase++;
                }
            } else {
                // Phase 6 repeats every frame until the canvas acts on nextState -22: a new
                // MenuView is built, the menu selection reset, and the score ranked.
                GameCanvas.menuView = null;
                GameCanvas.menuView = new MenuView(this.game);
                this.game.menuIndex = 0;
                MenuView.selectedOption = 0;
                this.resultRank = 0;
                // Thresholds come from the scoreTable row for the scene number, checked best
                // first: above column 0, above column 1, above column 4. For example, with a row
                // starting 500 and 300 and a column 4 of 100, a score of 350 gives rank 2 for a
                // scene numbered above 9 and rank 5 otherwise.
                if (this.game.roundScore > this.game.scoreTable[this.game.sceneOrder[this.game.currentScene]][0]) {
                    if (this.game.sceneOrder[this.game.currentScene] > 9) {
                        this.resultRank = 1;
                    } else {
                        this.resultRank = 4;
                    }
                } else if (this.game.roundScore > this.game.scoreTable[this.game.sceneOrder[this.game.currentScene]][1]) {
                    if (this.game.sceneOrder[this.game.currentScene] > 9) {
                        this.resultRank = 2;
                    } else {
                        this.resultRank = 5;
                    }
                } else if (this.game.roundScore > this.game.scoreTable[this.game.sceneOrder[this.game.currentScene]][4]) {
                    if (this.game.sceneOrder[this.game.currentScene] > 9) {
                        this.resultRank = 3;
                    } else {
                        this.resultRank = 6;
                    }
                }
                // A negative state is for GameCanvas to act on; this code only records the
                // request.
                GameCanvas.nextState = -22;
            }
            // These banner checks repeat the rank thresholds above, so the image shown always
            // matches attempts. A score that is not above column 4 shows the fail image.
            if (this.game.roundScore > this.game.scoreTable[this.game.sceneOrder[this.game.currentScene]][0]) {
                graphics.drawImage(this.perfectImage, 320 - this.resultBannerSlide, 240 - this.perfectImage.getHeight() >> 1, 17);
            } else if (this.game.roundScore > this.game.scoreTable[this.game.sceneOrder[this.game.currentScene]][1]) {
                graphics.drawImage(this.awesomeImage, 320 - this.resultBannerSlide, 240 - this.awesomeImage.getHeight() >> 1, 17);
            } else if (this.game.roundScore > this.game.scoreTable[this.game.sceneOrder[this.game.currentScene]][4]) {
                graphics.drawImage(this.goodImage, 320 - this.resultBannerSlide, 240 - this.goodImage.getHeight() >> 1, 17);
            } else {
                graphics.drawImage(this.gameOverImage, 320 - this.resultBannerSlide, 240 - this.gameOverImage.getHeight() >> 1, 17);
            }
        }
    }

	/**
	 * Rhythm scene: rows of ten notes scroll left and each must be hit with its key. Hits add
	 * score and fill a gauge that triggers fever, a miss costs a life, and every 16 hits raise the
	 * speed with a level-up banner.
	 */
	public final class BattleScreen {
		/**
		 * x,y start pairs for actors 0 to 5: the two fighters near the bottom, actor 2 at the
		 * gauge position (4,13), and actors 3 to 5 in a row at y 29, which a miss moves to stage 2
		 * one at a time.
		 */
		public int[] spriteOffsets = { 111, 205, 190, 205, 4, 13, 4, 29, 20, 29, 36, 29 };
		public Image iconSheet;
		public Image hitEffectImage;
		/**
		 * Pending fighter action; enqueueInput only writes slot 0, so at most one action waits.
		 */
		public int[] inputQueue = new int[2];
		public int queueSize;
		/**
		 * Kind 0 to 3 of each of the ten notes in the current row; the kind picks a column of
		 * iconSheet and the key that hits it.
		 */
		public int[] noteKinds = new int[10];
		/**
		 * Left edge of each note in pixels; notes start past the right edge and move left by
		 * scrollSpeed per frame.
		 */
		public int[] noteX = new int[10];
		/**
		 * Pixels per frame the notes travel; starts at 6 and rises by one per level-up to at most
		 * 12.
		 */
		public int scrollSpeed;
		/**
		 * Hits made outside fever, counted up to 112; each multiple of 16 is a level-up, so there
		 * are at most seven.
		 */
		public int hitCount;
		/**
		 * Gap between notes; starts at 106 and drops by 10 per level-up while above 36, so seven
		 * level-ups bring it to 36.
		 */
		public int noteSpacing;
		/**
		 * Whether each note was hit; a hit note is drawn from the second row of iconSheet and may
		 * scroll off without counting as a miss.
		 */
		public boolean[] noteHit = new boolean[10];
		/**
		 * Index of the next note to hit; hitNote advances it and shiftNotes moves it back as the
		 * row shifts, so it keeps pointing at the same note.
		 */
		public int currentNote;
		/**
		 * One-frame hit effect at effectX, effectY using column effectFrame of hitEffectImage;
		 * drawHitEffect clears the flag after drawing it.
		 */
		public boolean showEffect;
		public int effectX;
		public int effectY;
		public int effectFrame;
		/**
		 * In fever any key counts as a hit, unhit notes leave without a miss, the gauge drains one
		 * pixel per frame and fighter actions are queued automatically.
		 */
		public boolean feverMode;
		public int feverStep;
		/**
		 * Cycles 1, 2, 3, 4, 0 in updateFever, so actions 2, 3, 4, 5 and 1 are queued in turn.
		 */
		public int feverKey;
		/**
		 * Flash step 0 to 3; fever start sets 0, drawFlash advances it once per frame, and only at
		 * 3 do notes move and keys count.
		 */
		public int flashStep;
		// Pose pairs for the two fighters, indexed by action.
		public int[] comboPoses = { 1, 1, 2, 3, 3, 2, 4, 4, 5, 2, 6, 3, 7, 5, 8, 1 };
		public int[] frameSequence = { 0, 1, 2, 1 };
		/**
		 * Actors drawn behind the notes outside fever; the fever list adds actor 2.
		 */
		public int[] normalLayers = { 0, 1 };
		public int[] feverLayers = { 0, 1, 2 };
		/**
		 * Set by a miss or a level-up; the next update builds a new row of notes and, for a miss,
		 * removes a life.
		 */
		public boolean resetRound;
		public int[] animSequence = { 1, 3, 4, 3 };
		/**
		 * Row 0 to 3 of iconSheet used for the current note, advanced every paint so the note
		 * flickers.
		 */
		public int blinkFrame;
		public Image comboWordsImage;

		public void release() {
			// The loader is released before the arrays that reference it are dropped, and both the
			// shared and the scene's own images are cleared so the next scene starts with none of
			// them held.
			if (GameView.this.loader != null) {
				GameView.this.loader.release();
			}
			GameView.this.sprites = null;
			GameView.this.actorTypes = null;
			GameView.this.mapImage = null;
			GameView.this.nuqiImage = null;
			GameView.this.readyImage = null;
			GameView.this.goImage = null;
			GameView.this.gameOverImage = null;
			GameView.this.perfectImage = null;
			GameView.this.awesomeImage = null;
			GameView.this.goodImage = null;
			GameView.this.comboDigitsImage = null;
			iconSheet = null;
			hitEffectImage = null;
			GameView.this.levelUpImage = null;
			comboWordsImage = null;
			// Every image and actor reference is dropped first, so the garbage collector can reclaim
			// them.
			System.gc();
		}

		/**
		 * Entry hook: runs the init for the new state once per change and resets frameCounter;
		 * requests below 40 are left for advanceState to hand out.
		 */
		public void updateState() {
			if (GameView.this.nextState != GameView.this.currentState && GameView.this.nextState >= 40) {
				GameCanvas.frameCounter = 0;
				switch (GameView.this.nextState) {
				case 40:
					initLoading();
					break;
				case 41:
					resetCounter();
					break;
				default:
					break;
				}
				GameView.this.currentState = GameView.this.nextState;
			}
		}

		public int advanceState() {
			// -1 means no request this tick.
			GameView.this.pendingState = -1;
			switch (GameView.this.currentState) {
			case 40:
				loadAssets();
				break;
			case 41:
				update();
				break;
			default:
				break;
			}
			// States below 40 belong to another screen; hand them back to the caller.
			if (GameView.this.nextState < 40) {
				GameView.this.pendingState = GameView.this.nextState;
				GameView.this.nextState = GameView.this.currentState;
			}
			return GameView.this.pendingState;
		}

		public void paintState(Graphics graphics) {
			switch (GameView.this.currentState) {
			case 40:
				drawLoadingScreen(graphics);
				break;
			case 41:
				drawScene(graphics);
				break;
			default:
				break;
			}
		}

		public void onKeyPressed(int keyCode) {
			switch (GameView.this.currentState) {
			case 40:
				onLoadingKeyPressed(keyCode);
				break;
			case 41:
				handleKey(keyCode);
				break;
			default:
				break;
			}
		}

		public void onKeyEvent(int keyCode) {
			switch (GameView.this.currentState) {
			case 40:
				onLoadingKeyReleased(keyCode);
				break;
			case 41:
				ignoreKey(keyCode);
				break;
			default:
				break;
			}
		}

		public void resetCounter() {
			GameView.loadingStep = 0;
		}

		public void update() {
			// Music track 3 is started once, looped, when play begins, and is tracked as
			// soundState 1.
			if (GameView.this.game.soundOn && GameView.this.game.soundState != 1) {
				GameView.this.game.reloadSound();
				GameCanvas.soundPlayer.load(3);
				GameCanvas.soundPlayer.setVolume(GameView.this.game.soundLevel);
				GameCanvas.soundPlayer.start(-1);
				GameView.this.game.soundState = 1;
			}
			// A rebuilt row starts again from its first note: notes are placed just past the right
			// edge at noteSpacing apart, using the spacing in force now; for example with a
			// 32-pixel cell and spacing 96, x runs 352, 448, 544 and on.
			if (resetRound) {
				for (int i = 0; i < inputQueue.length; i++) {
					inputQueue[i] = 0;
				}
				queueSize = 0;
				currentNote = 0;
				for (int i = 0; i < noteKinds.length; i++) {
					noteKinds[i] = HudIcons.randomInt(4);
					noteX[i] = 320 + (iconSheet.getWidth() >> 2) + noteSpacing * i;
					noteHit[i] = false;
				}
				// A level-up also sets resetRound, but it has set transitionX to 32 first, so only
				// a miss with no banner showing costs a life. With livesLeft 3 the actor changed
				// is 5, then 4, then 3.
				if (GameView.this.transitionX == 0 && GameView.livesLeft > 0) {
					GameView.this.sprites[2 + GameView.livesLeft].setStage(2);
					GameView.this.sprites[2 + GameView.livesLeft].state = 2;
					GameView.livesLeft--;
				}
				resetRound = false;
			}
			// All six actors animate every tick, including while the intro banners are still
			// playing.
			for (int i = 0; i < GameView.this.actorTypes.length; i++) {
				GameView.this.sprites[i].update();
			}
			processInput();
		}

		public void drawScene(Graphics graphics) {
			graphics.setClip(0, 0, 320, 240);
			graphics.setColor(16733184);
			graphics.fillRect(0, 0, 320, 240);
			if (!feverMode) {
				// While shakeFrames is positive the offset flips between -2 and 2 each frame; the
				// map is drawn at shakeOffset - 2, so at rest it sits at x -2, the same place
				// drawBackground uses.
				if (GameView.shakeFrames > 0) {
					if (GameView.shakeOffset == -2) {
						GameView.shakeOffset = 2;
					} else {
						GameView.shakeOffset = -2;
					}
					GameView.shakeFrames--;
				} else {
					GameView.shakeOffset = 0;
				}
				graphics.drawImage(GameView.this.mapImage, GameView.shakeOffset - 2, 0, 0);
				for (int i = 0; i < normalLayers.length; i++) {
					GameView.this.sprites[normalLayers[i]].draw(graphics, GameView.this.sprites[normalLayers[i]].offsetX,
							GameView.this.sprites[normalLayers[i]].offsetY);
				}
			} else {
				// updateFever runs from the painter, so fever drains and its automatic actions
				// advance once per painted frame.
				updateFever(graphics);
				for (int i = 0; i < feverLayers.length; i++) {
					GameView.this.sprites[feverLayers[i]].draw(graphics, GameView.this.sprites[feverLayers[i]].offsetX,
							GameView.this.sprites[feverLayers[i]].offsetY);
				}
			}
			// Actors 3 to 5 are drawn over the background in both modes.
			for (int i = 3; i < GameView.this.actorTypes.length; i++) {
				GameView.this.sprites[i].draw(graphics, GameView.this.sprites[i].offsetX, GameView.this.sprites[i].offsetY);
			}
			// Overlay order: notes, gauge, combo, level-up banner, flash, then the shared intro
			// and result banners, and the two soft-key icons last so they stay on top.
			drawNotes(graphics);
			drawGauge(graphics);
			drawCombo(graphics);
			drawLevelUp(graphics);
			drawFlash(graphics);
			GameView.this.paintScene(graphics);
			HudIcons.drawIcon(graphics, GameView.this.game.uiImage, UiStrings.blankPair[0], 1);
			HudIcons.drawIcon(graphics, GameView.this.game.uiImage, UiStrings.blankPair[1], 2);
		}

		public void drawBackground(Graphics graphics) {
			graphics.setClip(0, 0, 320, 240);
			graphics.drawImage(GameView.this.mapImage, -2, 0, 0);
		}

		/**
		 * Keys 2/50 hit kind 0, 8/56 kind 1, 6/54 kind 2 and 4/52 kind 3; 50, 52, 54 and 56 are
		 * the number-key codes for the characters 2, 4, 6 and 8. Key 3 requests state -23, and key
		 * 10 sets resetPending and requests -13.
		 */
		public void handleKey(int keyCode) {
			switch (keyCode) {
			case 2:
			case 50:
				hitNote(0);
				break;
			case 3:
				GameCanvas.nextState = -23;
				break;
			case 4:
			case 52:
				hitNote(3);
				break;
			case 6:
			case 54:
				hitNote(2);
				break;
			case 8:
			case 56:
				hitNote(1);
				break;
			case 10:
				GameView.this.game.resetPending = true;
				GameCanvas.nextState = -13;
				break;
			default:
				break;
			}
		}

		public void ignoreKey(int keyCode) {
			switch (keyCode) {
			default:
				return;
			}
		}

		private void initLoading() {
			GameView.this.totalSteps = 34;
			GameView.loadingStep = 0;
		}

		// Spreads loading over several frames, one step per call.
		private void loadAssets() {
			// Steps up to totalSteps - 10 only advance the bar; with totalSteps 34 the real work
			// runs at steps 25 to 29, and nextState switches to 41 once loadingStep passes 33.
			if (GameView.loadingStep <= GameView.this.totalSteps - 10) {
				GameView.loadingStep++;
			} else if (GameView.loadingStep == GameView.this.totalSteps - 9) {
				// Step 25: actors 0 to 2 get kinds 0 to 2 and actors 3 to 5 share kind 3; the
				// loader loads all kinds before any actor is attached to it.
				GameView.this.loader = new Graph();
				GameView.this.sprites = new Actor[6];
				GameView.this.actorTypes = new short[6];
				for (int i = 0; i < GameView.this.actorTypes.length; i++) {
					if (i < 3) {
						GameView.this.actorTypes[i] = (short) i;
						GameView.this.sprites[i] = new Actor((short) i);
					} else {
						GameView.this.actorTypes[i] = 3;
						GameView.this.sprites[i] = new Actor((short) 3);
					}
				}
				GameView.this.loader.load(GameView.this.actorTypes.length, GameView.this.actorTypes);
				for (int i = 0; i < GameView.this.actorTypes.length; i++) {
					GameView.this.sprites[i].attach(GameView.this.loader);
					// Every actor starts in stage and state 1, with action equal to its kind and
					// its base and current offsets taken from spriteOffsets.
					GameView.this.sprites[i].setStage(1);
					GameView.this.sprites[i].state = 1;
					if (i < 3) {
						GameView.this.sprites[i].action = (byte) i;
						GameView.this.sprites[i].baseOffsetX = spriteOffsets[i * 2];
						GameView.this.sprites[i].offsetX = GameView.this.sprites[i].baseOffsetX;
						GameView.this.sprites[i].baseOffsetY = spriteOffsets[i * 2 + 1];
						GameView.this.sprites[i].offsetY = GameView.this.sprites[i].baseOffsetY;
					} else {
						GameView.this.sprites[i].action = 3;
						GameView.this.sprites[i].baseOffsetX = spriteOffsets[i * 2];
						GameView.this.sprites[i].offsetX = GameView.this.sprites[i].baseOffsetX;
						GameView.this.sprites[i].baseOffsetY = spriteOffsets[i * 2 + 1];
						GameView.this.sprites[i].offsetY = GameView.this.sprites[i].baseOffsetY;
					}
				}
				GameView.loadingStep++;
			} else if (GameView.loadingStep == GameView.this.totalSteps - 8) {
				// Step 26: the banner image names carry the region index, so each region loads its
				// own versions.
				GameView.this.mapImage = GameCanvas.assetLoader.loadImage("map1");
				GameView.this.nuqiImage = GameCanvas.assetLoader.loadImage("nuqi");
				GameView.this.readyImage = GameCanvas.assetLoader.loadImage("ready");
				GameView.this.goImage = GameCanvas.assetLoader.loadImage("go");
				GameView.this.gameOverImage = GameCanvas.assetLoader.loadImage("gameover" + GameView.this.game.regionIndex);
				GameView.this.perfectImage = GameCanvas.assetLoader.loadImage("Perfect" + GameView.this.game.regionIndex);
				GameView.this.awesomeImage = GameCanvas.assetLoader.loadImage("Awesome" + GameView.this.game.regionIndex);
				GameView.this.goodImage = GameCanvas.assetLoader.loadImage("good" + GameView.this.game.regionIndex);
				GameView.this.comboDigitsImage = GameCanvas.assetLoader.loadImage("word2");
				GameView.loadingStep++;
			} else if (GameView.loadingStep == GameView.this.totalSteps - 7) {
				// Step 27 puts the shared banner fields where paintScene starts from: phase 0,
				// both slides at -64, no hold, not running and not over, with score, gauge and
				// combo cleared.
				GameCanvas.roundScore = 0;
				GameView.gaugeFill = 0;
				GameView.this.phase = 0;
				GameView.this.introBannerSlide = -64;
				GameView.this.bannerHold = 0;
				GameView.this.running = false;
				GameView.roundOver = false;
				GameView.this.resultBannerSlide = -64;
				GameView.comboDisplayTimer = 0;
				GameView.comboStep = 0;
				GameView.comboCount = 0;
				GameView.loadingStep++;
			} else if (GameView.loadingStep == GameView.this.totalSteps - 6) {
				// Step 28 sets up this scene's own play fields and its first row of notes.
				iconSheet = GameCanvas.assetLoader.loadImage("tekken");
				hitEffectImage = GameCanvas.assetLoader.loadImage("texiao");
				comboWordsImage = GameCanvas.assetLoader.loadImage("word7");
				for (int i = 0; i < inputQueue.length; i++) {
					inputQueue[i] = 0;
				}
				queueSize = 0;
				scrollSpeed = 6;
				noteSpacing = 106;
				currentNote = 0;
				for (int i = 0; i < noteKinds.length; i++) {
					noteKinds[i] = HudIcons.randomInt(4);
					noteX[i] = 320 + (iconSheet.getWidth() >> 2) + noteSpacing * i;
					noteHit[i] = false;
				}
				showEffect = false;
				effectX = 0;
				effectY = 0;
				effectFrame = 0;
				feverMode = false;
				feverStep = 0;
				flashStep = 3;
				// Three lives, one for each of actors 3 to 5.
				GameView.livesLeft = 3;
				resetRound = false;
				GameView.shakeFrames = 0;
				GameView.shakeOffset = 0;
				GameView.this.transitionX = 0;
				GameView.this.levelUpImage = GameCanvas.assetLoader.loadImage("levelup" + GameView.this.game.regionIndex);
				blinkFrame = 0;
				GameView.loadingStep++;
			} else if (GameView.loadingStep == GameView.this.totalSteps - 5) {
				// Steps 30 to 33 only advance the bar.
				GameView.loadingStep++;
			} else if (GameView.loadingStep == GameView.this.totalSteps - 4) {
				GameView.loadingStep++;
			} else if (GameView.loadingStep == GameView.this.totalSteps - 3) {
				GameView.loadingStep++;
			} else if (GameView.loadingStep == GameView.this.totalSteps - 2) {
				GameView.loadingStep++;
			} else if (GameView.loadingStep == GameView.this.totalSteps - 1) {
				GameView.loadingStep++;
			} else {
				// Once loadingStep reaches 34 it stops rising; this branch repeats until the entry
				// hook sees nextState 41 and switches the state.
				GameView.this.nextState = 41;
			}
		}

		private void drawLoadingScreen(Graphics graphics) {
			graphics.setClip(0, 0, 320, 240);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 320, 240);
			graphics.setColor(16777215);
			graphics.drawRect(90, 122, 139, 12);
			for (int i = 0; i < GameView.loadingStep; i++) {
				// The grey depends on i modulo 16, so the filled bar shows a band pattern that
				// repeats every 16 segments.
				int color = 64 + (Math.abs(32 - (i << 2 & 0x3f)) << 2);
				graphics.setColor(color, color, color);
				graphics.fillRect(92 + (i << 2), 124, 4, 9);
			}
			// Region 0 draws the loading text with the canvas's bitmap font; other regions use the
			// system font, both centred at x 160 by anchor 17, Graphics.HCENTER|TOP.
			if (GameView.this.game.regionIndex == 0) {
				GameCanvas.textRenderer.drawText(graphics, UiStrings.loadingText[GameView.this.game.regionIndex], 160, 210, 17,
						GameCanvas.fontImage, 9, 17);
			} else {
				graphics.setClip(0, 0, 320, 240);
				graphics.setColor(16777215);
				graphics.drawString(UiStrings.loadingText[GameView.this.game.regionIndex], 160, 210, 17);
			}
		}

		private void onLoadingKeyPressed(int keyCode) {
		}

		private void onLoadingKeyReleased(int keyCode) {
		}

		/**
		 * Both fighters change together: action a uses comboPoses[2a] for actor 0 and
		 * comboPoses[2a+1] for actor 1, so action 6, the miss, gives stages 7 and 5, and action 0
		 * gives 1 and 1. State 7 on actor 0 is what pauses notes, keys and input processing.
		 */
		public void playPose(int action) {
			GameView.this.sprites[0].setStage(comboPoses[action * 2]);
			GameView.this.sprites[1].setStage(comboPoses[action * 2 + 1]);
			GameView.this.sprites[0].state = (byte) comboPoses[action * 2];
			GameView.this.sprites[1].state = (byte) comboPoses[action * 2 + 1];
		}

		/**
		 * Actions start only when actor 0 is not already acting and the action is 1 or more, since
		 * 0 marks an empty slot; a started action leaves the queue at once.
		 */
		public void performAction(int action) {
			if (!GameView.this.sprites[0].acting && action > 0) {
				playPose(action);
				GameView.this.sprites[0].acting = true;
				dequeueInput();
			}
		}

		public void enqueueInput(int action) {
			// The queue holds at most one pending entry, in slot 0. Each later write overwrites it
			// instead of growing the queue, so the newest action replaces any older pending one.
			inputQueue[0] = action;
			if (queueSize < 1) {
				queueSize++;
			}
		}

		/**
		 * Moves slot 1 into slot 0 and lowers the count; since queueSize never exceeds 1, the
		 * queue is empty afterwards.
		 */
		public void dequeueInput() {
			for (int i = 0; i < inputQueue.length - 1; i++) {
				inputQueue[i] = inputQueue[i + 1];
			}
			if (queueSize > 0) {
				queueSize--;
			}
		}

		/**
		 * Actor 0 in the miss state 7 freezes this. With an action pending it is tried; otherwise,
		 * if actor 0 is not acting and not in state 1, both fighters go back to stage 1.
		 */
		public void processInput() {
			if (GameView.this.sprites[0].state != 7) {
				if (queueSize > 0) {
					performAction(inputQueue[queueSize - 1]);
				} else if (!GameView.this.sprites[0].acting && GameView.this.sprites[0].state != 1) {
					GameView.this.sprites[0].setStage(1);
					GameView.this.sprites[1].setStage(1);
					GameView.this.sprites[0].state = 1;
				}
			}
		}

		/**
		 * Notes are neither moved nor drawn while a level-up banner slides, and the whole row, hit
		 * effect included, is hidden while actor 0 is in the miss state 7.
		 */
		public void drawNotes(Graphics graphics) {
			if (GameView.this.sprites[0].state != 7) {
				if (GameView.this.transitionX == 0) {
					for (int i = 0; i < noteKinds.length; i++) {
						if (flashStep == 3 && GameView.this.running && GameView.this.sprites[0].state != 7) {
							// A note keeps moving until its next step would take it more than one
							// cell plus 5 pixels past the left edge.
							if (noteX[i] - scrollSpeed > -((iconSheet.getWidth() >> 2) + 5)) {
								noteX[i] -= scrollSpeed;
							} else if (!feverMode) {
								if (!noteHit[i]) {
									if (GameView.this.sprites[0].state != 7) {
										playPose(6);
										resetRound = true;
									}
								} else {
									shiftNotes();
									noteX[i] -= scrollSpeed;
								}
							} else {
								// In fever every note reaching the edge is dropped, hit or not.
								shiftNotes();
								noteX[i] -= scrollSpeed;
							}
						}
						// Each note is clipped to one cell of iconSheet, a 4 by 4 grid: the column
						// is the note kind and the row its look, row 0 waiting, row 1 hit, and
						// rows 0 to 3 in turn for the current note.
						graphics.setClip(noteX[i], 63, iconSheet.getWidth() >> 2, iconSheet.getHeight() >> 2);
						if (!noteHit[i]) {
							if (currentNote == i) {
								if (blinkFrame < 3) {
									blinkFrame++;
								} else {
									blinkFrame = 0;
								}
								graphics.drawImage(iconSheet, noteX[i] - noteKinds[i] * (iconSheet.getWidth() >> 2),
										63 - blinkFrame * (iconSheet.getHeight() >> 2), 0);
							} else {
								graphics.drawImage(iconSheet, noteX[i] - noteKinds[i] * (iconSheet.getWidth() >> 2), 63, 0);
							}
						} else {
							graphics.drawImage(iconSheet, noteX[i] - noteKinds[i] * (iconSheet.getWidth() >> 2),
									63 - (iconSheet.getHeight() >> 2), 0);
						}
					}
				}
				// The effect of the last hit shows for one frame.
				drawHitEffect(graphics, showEffect, effectX, effectY, effectFrame);
			}
		}

		/**
		 * Drops note 0 and appends a new random note one noteSpacing after the last, using the
		 * current spacing, so level-up changes take effect as notes are replaced.
		 */
		public void shiftNotes() {
			for (int i = 0; i < noteKinds.length - 1; i++) {
				noteKinds[i] = noteKinds[i + 1];
				noteX[i] = noteX[i + 1];
				noteHit[i] = noteHit[i + 1];
			}
			noteKinds[noteKinds.length - 1] = HudIcons.randomInt(4);
			noteX[noteKinds.length - 1] = noteX[noteKinds.length - 2] + noteSpacing;
			noteHit[noteKinds.length - 1] = false;
			if (currentNote > 0) {
				currentNote--;
			}
		}

		/**
		 * nuqiImage holds the empty gauge in its top half and the full gauge in its bottom half:
		 * the whole top half is drawn, then a clip gaugeFill pixels wide shows the bottom half
		 * over it.
		 */
		public void drawGauge(Graphics graphics) {
			graphics.setClip(4, 13, GameView.this.nuqiImage.getWidth(), GameView.this.nuqiImage.getHeight() >> 1);
			graphics.drawImage(GameView.this.nuqiImage, 4, 13, 0);
			graphics.setClip(4, 13, GameView.gaugeFill, GameView.this.nuqiImage.getHeight() >> 1);
			graphics.drawImage(GameView.this.nuqiImage, 4, 13 - (GameView.this.nuqiImage.getHeight() >> 1), 0);
			String scoreText = GameCanvas.roundScore + "";
			// Anchor 24 is Graphics.TOP|RIGHT, so the score is right-aligned at x 314.
			GameCanvas.textRenderer.drawText(graphics, scoreText, 314, 7, 24, GameCanvas.fontImageLarge, 13, 23);
		}

		public void hitNote(int key) {
			// Presses count only while a note of the row is left unhit, once play is running, the
			// flash has ended, no level-up banner is showing, and the current note is at least
			// partly on screen.
			if (currentNote < noteX.length && flashStep == 3 && GameView.this.running && GameView.this.sprites[0].state != 7 && GameView.this.transitionX == 0
					&& noteX[currentNote] > -(iconSheet.getWidth() >> 2)
					&& noteX[currentNote] < 320 + (iconSheet.getWidth() >> 2)) {
				// Outside fever a wrong key is a miss: miss pose, new row, and the combo timer
				// cleared so drawCombo zeroes comboCount on its next paint.
				if (noteKinds[currentNote] != key && !feverMode) {
					if (!feverMode && GameView.this.sprites[0].state != 7) {
						playPose(6);
						resetRound = true;
						GameView.comboDisplayTimer = 0;
					}
				} else {
					noteHit[currentNote] = true;
					if (!feverMode) {
						GameCanvas.roundScore += 50;
						GameView.comboCount++;
						if (GameView.comboCount > 98) {
							GameView.comboCount = 0;
						}
						GameView.comboDisplayTimer = 10;
						GameView.comboStep = 0;
					} else if (noteKinds[currentNote] == key) {
						GameCanvas.roundScore += 100;
						GameView.comboCount++;
						if (GameView.comboCount > 98) {
							GameView.comboCount = 0;
						}
						GameView.comboDisplayTimer = 10;
						GameView.comboStep = 0;
					}
					showEffect = true;
					effectX = noteX[currentNote] - 18;
					effectY = 52;
					effectFrame = noteKinds[currentNote];
					currentNote++;
					if (!feverMode && hitCount < 112) {
						hitCount++;
						// Every 16 hits the stage levels up and speeds up.
						if (hitCount % 16 == 0) {
							GameView.this.transitionX = 32;
							GameView.this.bannerTimer = 10;
							GameView.this.sprites[0].setStage(16);
							GameView.this.sprites[1].setStage(6);
							resetRound = true;
							if (scrollSpeed < 12) {
								scrollSpeed++;
							}
							if (noteSpacing > 36) {
								noteSpacing -= 10;
							}
						}
					}
					if (!feverMode) {
						if (GameView.gaugeFill < GameView.this.nuqiImage.getWidth()) {
							GameView.gaugeFill += GameView.this.nuqiImage.getWidth() / 30;
						}
						if (GameView.gaugeFill == GameView.this.nuqiImage.getWidth()) {
							feverMode = true;
							feverStep = 0;
							flashStep = 0;
						}
						enqueueInput(HudIcons.randomInt(5) + 1);
					}
				}
			}
		}

		public void drawHitEffect(Graphics graphics, boolean visible, int x, int y, int frame) {
			if (visible) {
				graphics.setClip(x, y, hitEffectImage.getWidth() >> 2, hitEffectImage.getHeight());
				graphics.drawImage(hitEffectImage, x - frame * (hitEffectImage.getWidth() >> 2), y, 0);
				showEffect = false;
			}
		}

		public void updateFever(Graphics graphics) {
			if (GameView.gaugeFill > 0) {
				GameView.gaugeFill--;
			} else {
				feverMode = false;
			}
			if (feverKey < 4) {
				feverKey++;
			} else {
				feverKey = 0;
			}
			enqueueInput(feverKey + 1);
		}

		public void drawFlash(Graphics graphics) {
			graphics.setClip(0, 0, 320, 240);
			graphics.setColor(16776960);
			if (flashStep != 0 && flashStep != 2) {
				if (flashStep == 1) {
					graphics.fillRect(0, 0, 320, 240);
				}
			} else {
				drawDotPattern(graphics, 2, 16776960);
			}
			if (flashStep < 3) {
				flashStep++;
			}
		}

		// Fills the screen with a grid of small squares spaced 1 << shift apart.
		public void drawDotPattern(Graphics graphics, int shift, int color) {
			graphics.setClip(0, 0, 320, 240);
			graphics.setColor(color);
			for (int col = 0; col < 320 >> shift; col++) {
				for (int row = 0; row < 240 >> shift; row++) {
					graphics.fillRect(1 + (col << shift), 1 + (row << shift), shift, shift);
				}
			}
		}

		public void drawCombo(Graphics graphics) {
			graphics.setClip(0, 0, 320, 240);
			if (GameView.comboDisplayTimer > 0) {
				if (GameView.comboCount > 2) {
					if (GameView.comboStep < 2) {
						GameView.comboStep++;
					}
					// comboCount is always above 2 at this point, so the else branch below is never
					// taken.
					if (GameView.comboCount > 0) {
						int wordIndex = GameView.comboCount / 10;
						if (wordIndex > 3) {
							wordIndex = 3;
						}
						if (GameView.this.game.regionIndex == 0) {
							String word = UiStrings.ratingLabels[GameView.this.game.regionIndex][GameView.this.comboWordIndices[wordIndex]];
							int wordX = 310 - GameView.comboStep * 30;
							GameCanvas.textRenderer.drawText(graphics, word, wordX, 50, 20, GameCanvas.fontImageLarge, 13, 23);
						} else {
							graphics.setClip(310 - GameView.comboStep * 30, 50, comboWordsImage.getWidth(),
									comboWordsImage.getHeight() / 6);
							graphics.drawImage(comboWordsImage, 310 - GameView.comboStep * 30,
									50 - GameView.this.comboWordIndices[wordIndex] * comboWordsImage.getHeight() / 6, 0);
						}
						int tens = GameView.comboCount / 10;
						int ones = GameView.comboCount % 10;
						if (GameView.comboCount >= 10) {
							graphics.setClip(215, 45, GameView.this.comboDigitsImage.getWidth() / 10,
									GameView.this.comboDigitsImage.getHeight());
							graphics.drawImage(GameView.this.comboDigitsImage,
									215 - tens * (GameView.this.comboDigitsImage.getWidth() / 10), 45, 0);
						}
						graphics.setClip(215 + GameView.this.comboDigitsImage.getWidth() / 10, 45,
								GameView.this.comboDigitsImage.getWidth() / 10, GameView.this.comboDigitsImage.getHeight());
						graphics.drawImage(GameView.this.comboDigitsImage, 215 + GameView.this.comboDigitsImage.getWidth() / 10
								- ones * (GameView.this.comboDigitsImage.getWidth() / 10), 45, 0);
					} else if (GameView.this.game.regionIndex == 0) {
						String word = UiStrings.ratingLabels[GameView.this.game.regionIndex][0];
						int wordX = 320 - GameView.comboStep * 30;
						GameCanvas.textRenderer.drawText(graphics, word, wordX, 50, 20, GameCanvas.fontImageLarge, 13, 23);
					} else {
						graphics.setClip(320 - GameView.comboStep * 30, 50, comboWordsImage.getWidth(),
								comboWordsImage.getHeight() / 6);
						graphics.drawImage(comboWordsImage, 320 - GameView.comboStep * 30, 50, 0);
					}
				}
				GameView.comboDisplayTimer--;
			} else {
				GameView.comboCount = 0;
			}
		}

		public void drawLevelUp(Graphics graphics) {
			// The banner slides in by 32 px per frame, holds at 320 for bannerTimer frames, then
			// slides off to 640. Resetting to 0 re-enables note input and scrolling.
			if (GameView.this.bannerTimer > 0 || GameView.this.transitionX != 0) {
				graphics.setClip(0, 0, 320, 240);
				if (GameView.this.bannerTimer > 0) {
					if (GameView.this.transitionX < 320) {
						GameView.this.transitionX += 32;
					} else {
						GameView.this.transitionX = 320;
						GameView.this.bannerTimer--;
					}
				} else if (GameView.this.transitionX < 640) {
					GameView.this.transitionX += 32;
				} else {
					GameView.this.transitionX = 0;
					playPose(0);
				}
				graphics.drawImage(GameView.this.levelUpImage,
						(320 - GameView.this.levelUpImage.getWidth() >> 1) + 320 - GameView.this.transitionX,
						240 - GameView.this.levelUpImage.getHeight() >> 1, 0);
			}
		}
	}

	// Loading, update, drawing and key handling for states 40 and 41
	public final class Stage {
		public Image backgroundImage;
		public Image groundImage;
		public Image lightningImage;
		public Image balanceBarImage;
		public Image warningSlotsImage;
		public int cloudScrollX;
		public int flashCountdown;
		public int lightningX;
		public int[] startPositions;
		public byte[] levelSteps;
		public int[] levelThresholds;
		public byte level;
		public byte side;
		public int meter;
		public int comboBonus;
		public byte waitTicks;
		public byte pushSide;
		public int swayOffset;
		public int windDirection;
		public int windStrength;
		public int windDelay;
		public int cooldown;
		public boolean windActive;
		public int windLevel;
		public int[] slots;
		public int strikeTimer;

		public Stage() {
			startPositions = new int[]{160, 216, 160, 189, 160, 216, 4, 13, 20, 13, 36,
					13};
			levelSteps = new byte[]{1, 2, 3, 4, 5, 6};
			levelThresholds = new int[]{17, 33, 47, 59, 68, 74};
			slots = new int[]{2, 2, 2, 7, 5, 5, 5};
		}

		public void releaseImages() {
			if (loader != null) {
				loader.release();
			}

			sprites = null;
			actorTypes = null;
			mapImage = null;
			nuqiImage = null;
			readyImage = null;
			goImage = null;
			gameOverImage = null;
			perfectImage = null;
			awesomeImage = null;
			goodImage = null;
			backgroundImage = null;
			groundImage = null;
			lightningImage = null;
			balanceBarImage = null;
			warningSlotsImage = null;
			levelUpImage = null;
			System.gc();
		}

		public void changeState() {
			// Only values 40 and up belong here; the state-entry hook runs once per actual change,
			// and frameCounter is reset first.
			if (nextState != currentState && nextState >= 40) {
				GameCanvas.frameCounter = 0;
				switch (nextState) {
					case 40:
						initIntro();
						break;
					case 41:
						resetTimer();
				}

				currentState = nextState;
			}

		}

		public int exitState() {
			pendingState = -1;
			switch (currentState) {
				case 40:
					updateLoading();
					break;
				case 41:
					update();
			}

			if (nextState < 40) {
				pendingState = nextState;
				nextState = currentState;
			}

			return pendingState;
		}

		public void renderState(Graphics graphics) {
			switch (currentState) {
				case 40:
					drawLoading(graphics);
					break;
				case 41:
					renderFrame(graphics);
			}

		}

		public void onKeyPressed(int keyCode) {
			switch (currentState) {
				case 40:
					onLoadingKeyPressed(keyCode);
					break;
				case 41:
					onKeyEvent(keyCode);
			}

		}

		public void onKeyReleased(int keyCode) {
			switch (currentState) {
				case 40:
					onLoadingKeyReleased(keyCode);
					break;
				case 41:
					clearPush(keyCode);
			}

		}

		public void resetTimer() {
			loadingStep = 0;
		}

		public void update() {
			if (game.soundOn && game.soundState != 1) {
				game.reloadSound();
				GameCanvas.soundPlayer.load(4);
				GameCanvas.soundPlayer.setVolume(game.soundLevel);
				GameCanvas.soundPlayer.start(-1);
				game.soundState = 1;
			}

			if (running && !roundOver) {
				// Meter and wind updates freeze while actor 0 is in state 8 or actors 1 and 2 are
				// in state 1; strike timing and actor animation still run.
				if (sprites[0].state != 8 && sprites[1].state != 1
						&& sprites[2].state != 1) {
					updateStage();
					updateBalance();
				}

				updateStrike();
			}

			for (int i = 0; i < actorTypes.length; ++i) {
				if (i == 1) {
					checkCollision(0, i);
				}

				sprites[i].update();
			}

			// A queued attack on actor 2 restores actor 0 to the state kept in savedState, then
			// returns actor 2 to state 0.
			if (sprites[2].attackQueued) {
				forceSpriteState(0, sprites[0].savedState);
				forceSpriteState(2, (byte) 0);
				sprites[2].attackQueued = false;
			}

		}

		public void renderFrame(Graphics graphics) {
			graphics.setClip(0, 0, 320, 240);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 320, 240);
			drawBackground(graphics);

			// render sprites, then balance, countdown and overlays
			for (int i = 0; i < actorTypes.length; ++i) {
				sprites[i].draw(graphics, sprites[i].offsetX, sprites[i].offsetY);
			}

			drawBalance(graphics);
			drawCountdown(graphics);
			drawRain(graphics);
			drawTransition(graphics);
			drawScore(graphics);
			paintScene(graphics);
			HudIcons
					.drawIcon(graphics, game.uiImage, UiStrings.blankPair[0], 1);
			HudIcons
					.drawIcon(graphics, game.uiImage, UiStrings.blankPair[1], 2);
		}

		public void drawBackground(Graphics graphics) {
			graphics.setClip(0, 0, 320, 240);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 320, 240);
			graphics.drawImage(mapImage, 0, 240 - mapImage.getHeight(), 0);
			if (flashCountdown == 1) {
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, 320, 240);
			}

			if (flashCountdown > 0) {
				--flashCountdown;
			} else {
				graphics.drawImage(lightningImage, lightningX, backgroundImage.getHeight(), 0);
				flashCountdown = 10 * (HudIcons.randomInt(4) + 1);
				lightningX = 30 + HudIcons.randomInt(60);
			}

			if (cloudScrollX < backgroundImage.getWidth()) {
				cloudScrollX += 2;
			} else {
				cloudScrollX = 0;
			}

			for (int i = 0; i < 2; ++i) {
				graphics.drawImage(backgroundImage, i * backgroundImage.getWidth() - cloudScrollX, 0, 0);
			}

			graphics.drawImage(groundImage, 0, 240 - groundImage.getHeight(), 0);
		}

		public void onKeyEvent(int keyCode) {
			// handles key presses
			switch (keyCode) {
				case 3:
					GameCanvas.nextState = -23;
					break;
				case 4:
				case 52:
					if (transitionX == 0 && sprites[2].state != 1
							&& sprites[0].state != 8 && running
							&& !roundOver && level < 6) {
						pushSide = 0;
						waitTicks = 0;
					}
					break;
				case 5:
					if (transitionX == 0 && sprites[2].state != 1
							&& sprites[0].state != 8 && running
							&& !roundOver && level < 6) {
						sprites[0].savedState = sprites[0].state;
						forceSpriteState(0, (byte) 8);
					}
					break;
				case 6:
				case 54:
					if (transitionX == 0 && sprites[2].state != 1
							&& sprites[0].state != 8 && running
							&& !roundOver && level < 6) {
						pushSide = 1;
						waitTicks = 0;
					}
					break;
				case 10:
					game.resetPending = true;
					GameCanvas.nextState = -13;
			}

		}

		public void clearPush(int keyCode) {
			// clears the push direction
			switch (keyCode) {
				case 4:
				case 52:
					pushSide = -1;
					break;
				case 6:
				case 54:
					pushSide = -1;
			}

		}

		private void initIntro() {
			totalSteps = 34;
			loadingStep = 0;
		}

		private void updateLoading() {
			// loads resources step by step, then switches to state 41
			if (loadingStep <= totalSteps - 10) {
				++loadingStep;
			} else if (loadingStep == totalSteps - 9) {
				loader = new Graph();
				sprites = new Actor[6];
				actorTypes = new short[6];

				for (int i = 0; i < actorTypes.length; ++i) {
					if (i < 3) {
						actorTypes[i] = (short) i;
						sprites[i] = new Actor((short) i);
					} else {
						actorTypes[i] = 3;
						sprites[i] = new Actor((short) 3);
					}
				}

				loader.load(actorTypes.length, actorTypes);

				for (int i = 0; i < actorTypes.length; ++i) {
					sprites[i].attach(loader);
					if (i == 0) {
						forceSpriteState(i, (byte) 16);
					} else if (i < 3) {
						forceSpriteState(i, (byte) 0);
					} else {
						forceSpriteState(i, (byte) 1);
					}

					if (i < 3) {
						sprites[i].action = (byte) i;
					} else {
						sprites[i].action = 3;
					}

					// startPositions holds x,y pairs per actor, so actor i uses entries 2i and
					// 2i+1; actor 5 reads entries 10 and 11, the last pair.
					sprites[i].baseOffsetX = startPositions[i * 2];
					sprites[i].offsetX = sprites[i].baseOffsetX;
					sprites[i].baseOffsetY = startPositions[i * 2 + 1];
					sprites[i].offsetY = sprites[i].baseOffsetY;
				}

				++loadingStep;
			} else if (loadingStep == totalSteps - 8) {
				mapImage = GameCanvas.assetLoader.loadImage("map7");
				nuqiImage = GameCanvas.assetLoader.loadImage("nuqi");
				readyImage = GameCanvas.assetLoader.loadImage("ready");
				goImage = GameCanvas.assetLoader.loadImage("go");
				gameOverImage = GameCanvas.assetLoader.loadImage("gameover" + game.regionIndex);
				perfectImage = GameCanvas.assetLoader.loadImage("Perfect" + game.regionIndex);
				awesomeImage = GameCanvas.assetLoader.loadImage("Awesome" + game.regionIndex);
				goodImage = GameCanvas.assetLoader.loadImage("good" + game.regionIndex);
				++loadingStep;
			} else if (loadingStep == totalSteps - 7) {
				GameCanvas.roundScore = 0;
				gaugeFill = 0;
				phase = 0;
				introBannerSlide = -64;
				bannerHold = 0;
				running = false;
				roundOver = false;
				resultBannerSlide = -64;
				++loadingStep;
			} else if (loadingStep == totalSteps - 6) {
				backgroundImage = GameCanvas.assetLoader.loadImage("yun6");
				groundImage = GameCanvas.assetLoader.loadImage("luanshi2");
				lightningImage = GameCanvas.assetLoader.loadImage("shandian");
				balanceBarImage = GameCanvas.assetLoader.loadImage("pingheng");
				warningSlotsImage = GameCanvas.assetLoader.loadImage("jingbao");
				cloudScrollX = 0;
				flashCountdown = 10 * (HudIcons.randomInt(4) + 1);
				lightningX = 30 + HudIcons.randomInt(60);
				level = 0;
				side = (byte) HudIcons.randomInt(2);
				meter = 0;
				comboBonus = 0;
				waitTicks = 0;
				pushSide = -1;
				livesLeft = 3;
				swayOffset = 0;
				windDirection = -1;
				windStrength = 0;
				windDelay = 0;
				cooldown = 0;
				windActive = false;
				windLevel = 0;
				strikeTimer = 50;
				transitionX = 0;
				levelUpImage = GameCanvas.assetLoader.loadImage("levelup" + game.regionIndex);
				++loadingStep;
			} else if (loadingStep == totalSteps - 5) {
				++loadingStep;
			} else if (loadingStep == totalSteps - 4) {
				++loadingStep;
			} else if (loadingStep == totalSteps - 3) {
				++loadingStep;
			} else if (loadingStep == totalSteps - 2) {
				++loadingStep;
			} else if (loadingStep == totalSteps - 1) {
				++loadingStep;
			} else {
				nextState = 41;
			}

		}

		private void drawLoading(Graphics graphics) {
			graphics.setClip(0, 0, 320, 240);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 320, 240);
			graphics.setColor(16777215);
			graphics.drawRect(90, 122, 139, 12);

			// One 4-pixel segment per loading tick; at loadingStep 34 the bar reaches 92 + 136 = 228,
			// just inside the frame drawn from 90 to 229.
			for (int i = 0; i < loadingStep; ++i) {
				int shade = 64 + (Math.abs(32 - (i << 2 & 63)) << 2);
				graphics.setColor(shade, shade, shade);
				graphics.fillRect(92 + (i << 2), 124, 4, 9);
			}

			if (game.regionIndex == 0) {
				GameCanvas.textRenderer.drawText(graphics, UiStrings.loadingText[game.regionIndex], 160, 210, 17,
						game.fontImage, 9, 17);
			} else {
				graphics.setClip(0, 0, 320, 240);
				graphics.setColor(16777215);
				graphics.drawString(UiStrings.loadingText[game.regionIndex], 160,
						210, 17);
			}

		}

		private void onLoadingKeyPressed(int keyCode) {
		}

		private void onLoadingKeyReleased(int keyCode) {
		}

		public void forceSpriteState(int index, byte state) {
			sprites[index].state = state;
			if (state == 0) {
				sprites[index].setStage(state);
				sprites[index].active = false;
			} else {
				sprites[index].setStage(state);
			}

		}

		public void checkCollision(int index, int otherIndex) {
			if (sprites[otherIndex].state != 0 && sprites[index].state != 0) {
				if (HudIcons.overlap(sprites[index].computeBounds(0), sprites[otherIndex].computeBounds(0)) > 0) {
					sprites[index].savedState = sprites[index].state;
					forceSpriteState(index, (byte) 0);
					forceSpriteState(2, (byte) 1);
					// livesLeft starts at 3, so successive hits set actors 5, 4, 3 to state 2; it
					// stops at 0, after which actor 2 itself gets state 2 in place of state 1.
					forceSpriteState(2 + livesLeft, (byte) 2);
					if (livesLeft > 0) {
						--livesLeft;
					}
				}
			}

		}

		public void updateBalance() {
			if (transitionX == 0) {
				byte sideBase = (byte) (side << 3);
				int windBonus = 0;
				int windSide = -1;
				if (windActive) {
					windSide = windDirection;
				}

				if (level < 6) {
					// Pressing against the current side drains the meter by 3 + comboBonus + wind,
					// where wind is windStrength when it blows the pressed way and -1 otherwise;
					// e.g. comboBonus 2 and windStrength 6 drains 11.
					if (pushSide != side && pushSide != -1) {
						if (waitTicks < 10) {
							++waitTicks;
							if (comboBonus < 5) {
								++comboBonus;
							}
						} else {
							waitTicks = 0;
						}

						if (windActive) {
							if (windSide == pushSide) {
								windBonus = windStrength;
							} else {
								windBonus = -1;
							}
						}

						meter -= 3 + comboBonus + windBonus;
						if (level > 0) {
							if (meter < levelThresholds[level]) {
								--level;
								forceSpriteState(0, (byte) (level > 0 ? levelSteps[level - 1] + sideBase : 16));
							}
						} else {
							forceSpriteState(0, (byte) 16);
							if (side == 0) {
								side = 1;
							} else {
								side = 0;
							}
						}

					} else {
						if (windActive) {
							windBonus = windStrength;
						}

						// With no key held, an active wind pushing away from the current side
						// drains the meter by windStrength - 3 - comboBonus.
						if (windSide != side && windBonus > 0 && pushSide == -1) {
							meter -= windBonus - 3 - comboBonus;
							if (level > 0) {
								if (meter < levelThresholds[level]) {
									--level;
									forceSpriteState(0, (byte) (level > 0 ? levelSteps[level - 1] + sideBase : 16));
								}
							} else {
								forceSpriteState(0, (byte) 16);
								if (side == 0) {
									side = 1;
								} else {
									side = 0;
								}
							}
						} else {
							if (pushSide == -1) {
								meter += 2 + windBonus + comboBonus;
							} else {
								meter += 4 + windBonus + comboBonus;
							}

							if (level < levelThresholds.length && meter > levelThresholds[level]) {
								forceSpriteState(0, (byte) (levelSteps[level] + sideBase));
								++level;
							}
						}

						if (comboBonus > 0) {
							--comboBonus;
						}

					}
				}
			}
		}

		public void updateStage() {
			GameCanvas.roundScore += 10;
			if (GameCanvas.roundScore != 5000 && GameCanvas.roundScore != 10000 && GameCanvas.roundScore != 15000) {
				if (GameCanvas.roundScore == 1000) {
					bannerTimer = 10;
					transitionX = 32;
				}
			} else {
				bannerTimer = 10;
				transitionX = 32;
			}

			if (transitionX == 0 && GameCanvas.roundScore > 5000) {
				if (cooldown == 0) {
					if (windDirection == -1) {
						windDirection = HudIcons.randomInt(2);
					} else {
						windDirection = -1;
					}

					windDelay = 20;
					cooldown = 40 * (HudIcons.randomInt(3) + 1);
					if (GameCanvas.roundScore < 10000) {
						windLevel = 1;
					} else if (GameCanvas.roundScore < 15000) {
						windLevel = HudIcons.randomInt(2) + 1;
					} else {
						windLevel = HudIcons.randomInt(3) + 1;
					}

					// Wind strength grows with score: windLevel is 1 below 10000, 1..2 below
					// 15000 and 1..3 after that, giving windStrength 5..7.
					windStrength = 4 + windLevel;

					// Slot 3 is left alone because updateStrike owns it; slots 0..2 and 4..6 reset
					// to frames 2 and 5 before the wind's slots are marked.
					for (int i = 0; i < slots.length; ++i) {
						if (i < 3) {
							slots[i] = 2;
						} else if (i > 3) {
							slots[i] = 5;
						}
					}

					if (windDirection == 0) {
						for (int i = 3 - windLevel; i < 3; ++i) {
							slots[i] = 0;
						}
					} else if (windDirection == 1) {
						for (int i = 3 + windLevel; i > 3; --i) {
							slots[i] = 3;
						}
					}

					windActive = false;
				} else {
					--cooldown;
					--windDelay;
					if (windDirection > -1 && windDelay == 0) {
						windActive = true;
					}

				}
			}
		}

		public void updateStrike() {
			if (transitionX == 0 && GameCanvas.roundScore > 1000) {
				if (strikeTimer == 0) {
					slots[3] = 7;
					forceSpriteState(1, (byte) 1);
					// The next lightning strike comes 100 to 500 ticks later, in steps of 100.
					strikeTimer = 100 * (HudIcons.randomInt(5) + 1);
				} else {
					--strikeTimer;
					// During the final 50 ticks before the strike, slot 3 blinks between
					// frames 7 and 6 on alternate ticks.
					if (strikeTimer > 0 && strikeTimer <= 50) {
						if (strikeTimer % 2 == 0) {
							slots[3] = 7;
						} else {
							slots[3] = 6;
						}
					}
				}

			}
		}

		public void drawBalance(Graphics graphics) {
			int balanceWidth = 69;
			if (level < 6) {
				if (side == 0) {
					swayOffset = -level;
				} else {
					swayOffset = level;
				}
			}

			graphics.setClip(0, 0, 320, 240);
			graphics.setClip(320 - balanceWidth >> 1, 60, balanceWidth, balanceBarImage.getHeight());
			graphics.drawImage(balanceBarImage, 320 - balanceWidth >> 1, 60, 0);
			graphics.setClip((320 - (balanceBarImage.getWidth() - balanceWidth) >> 1) + 2 + (swayOffset << 2),
					55, balanceBarImage.getWidth() - balanceWidth, balanceBarImage.getHeight());
			graphics.drawImage(balanceBarImage,
					(320 - (balanceBarImage.getWidth() - balanceWidth) >> 1) + 2 + (swayOffset << 2)
							- balanceWidth,
					55, 0);
		}

		public void drawCountdown(Graphics graphics) {
			graphics.setClip(0, 0, 320, 240);

			for (int i = 0; i < 7; ++i) {
				graphics.setClip(125 + i * 10, 40, 8, warningSlotsImage.getHeight());
				// warningSlotsImage is a strip of 8-pixel frames; the slot value selects the frame
				// through the x shift inside an 8-pixel clip.
				graphics.drawImage(warningSlotsImage, 125 + i * 10 - (slots[i] << 3), 40, 0);
			}

			if (strikeTimer > 0 && strikeTimer < 50) {
				if (strikeTimer % 10 == 9) {
					GameCanvas.textRenderer.drawText(graphics, strikeTimer / 10 + 1 + "", 160, 5, 17,
							game.fontImageX, 17, 30);
				} else {
					GameCanvas.textRenderer.drawText(graphics, strikeTimer / 10 + 1 + "", 160, 15, 17,
							game.fontImageLarge, 13, 23);
				}
			}
		}

		public void drawRain(Graphics graphics) {
			graphics.setClip(0, 0, 320, 240);
			graphics.setColor(16777215);
			int slant = 0;
			if (windActive) {
				if (windDirection == 1) {
					slant = windStrength;
				} else if (windDirection == 0) {
					slant = -windStrength;
				}
			}

			for (int i = 0; i < 15; ++i) {
				int dropX = HudIcons.randomInt(320 + 20);
				int dropY = HudIcons.randomInt(240 + 20);
				graphics.drawLine(dropX - 10, dropY - 20, dropX - 10 + (slant << 1), dropY);
			}

		}

		public void drawScore(Graphics graphics) {
			GameCanvas.textRenderer.drawText(graphics, GameCanvas.roundScore + "",
					320 - 6, 7, 24, game.fontImageLarge, 13, 23);
		}

		public void drawTransition(Graphics graphics) {
			if (bannerTimer > 0 || transitionX != 0) {
				graphics.setClip(0, 0, 320, 240);
				if (bannerTimer > 0) {
					if (transitionX < 320) {
						transitionX += 32;
					} else {
						transitionX = 320;
						--bannerTimer;
					}
				} else if (transitionX < 640) {
					transitionX += 32;
				} else {
					transitionX = 0;
				}

				graphics.drawImage(levelUpImage,
						(320 - levelUpImage.getWidth() >> 1) + 320 - transitionX,
						240 - levelUpImage.getHeight() >> 1, 0);
			}

		}
	}

    public final class LevelState {

        // start positions of the sprites, x and y for each
        public int[] layoutPositions = {352, 10, -32, 170, 352, 170, 160, 120, 160, 120, 4, 9, 20, 9, 36, 9};
        public Image tileImage;
        public Image boardBackImage;
        public Image cursorImage;
        public Image markImage;
        public int slideIndex;
        public boolean reverse;
        public int[] answer = new int[9];
        public int[] board = new int[9];
        public int delay;
        public int levelSize;
        public int revealIndex;
        public byte phase;
        public int cursor;
        public int[] marks = new int[9];
        public int matchCount;
        public boolean mismatch;
        public int blinkTimer;
        public int startDelay;
        public int completedLevels;
        public Image characterImage;

        public void unloadImages() {
            if (loader != null) {
                loader.release();
            }
            sprites = null;
            actorTypes = null;
            mapImage = null;
            nuqiImage = null;
            readyImage = null;
            goImage = null;
            gameOverImage = null;
            perfectImage = null;
            awesomeImage = null;
            goodImage = null;
            tileImage = null;
            boardBackImage = null;
            cursorImage = null;
            markImage = null;
            levelUpImage = null;
            characterImage = null;
            System.gc();
        }

        public void applyStateChange() {
            if (nextState == currentState || nextState < 40) {
                return;
            }
            GameCanvas.frameCounter = 0;
            switch (nextState) {
                case 40:
                    initIntro();
                    break;
                case 41:
                    resetStepCounter();
                    break;
            }
            currentState = nextState;
        }

        public int updateState() {
            pendingState = -1;
            switch (currentState) {
                case 40:
                    runLoadingSteps();
                    break;
                case 41:
                    updateGame();
                    break;
            }
            // states below 40 are handed back to the caller
            if (nextState < 40) {
                pendingState = nextState;
                nextState = currentState;
            }
            return pendingState;
        }

        public void paintState(Graphics g) {
            switch (currentState) {
                case 40:
                    paintLoadingBar(g);
                    break;
                case 41:
                    paintGame(g);
                    break;
            }
        }

        public void handleKey(int key) {
            switch (currentState) {
                case 40:
                    onKeyPressed(key);
                    break;
                case 41:
                    handleInput(key);
                    break;
            }
        }

        public void handleKeyReleased(int key) {
            switch (currentState) {
                case 40:
                    onKeyReleased(key);
                    break;
                case 41:
                    handleEvent(key);
                    break;
            }
        }

        public void resetStepCounter() {
            loadingStep = 0;
        }

        public void updateGame() {
            if (GameView.this.game.soundOn && GameView.this.game.soundState != 1) {
                GameView.this.game.reloadSound();
                GameCanvas.soundPlayer.load(5);
                GameCanvas.soundPlayer.setVolume(GameView.this.game.soundLevel);
                GameCanvas.soundPlayer.start(-1);
                GameView.this.game.soundState = 1;
            }
            if (GameView.this.running && !GameView.roundOver) {
                animateActors();
                advanceLevel();
                updateGameOver();
            }
            for (int i = 0; i < GameView.this.actorTypes.length; i++) {
                GameView.this.sprites[i].update();
            }
        }

        public void paintGame(Graphics g) {
            g.setClip(0, 0, 320, 240);
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            paintBackground(g);
            paintPreview(g);
            for (int i = 1; i < 3; i++) {
                GameView.this.sprites[i].draw(g, GameView.this.sprites[i].offsetX, GameView.this.sprites[i].offsetY + 15);
            }
            paintCountdown(g);
            paintBoard(g);
            paintScore(g);
            for (int i = 5; i < 8; i++) {
                GameView.this.sprites[i].draw(g, GameView.this.sprites[i].offsetX, GameView.this.sprites[i].offsetY);
            }
            paintLevelSlide(g);
            GameView.this.paintScene(g);
            HudIcons.drawIcon(g, GameView.this.game.uiImage, UiStrings.blankPair[0], 1);
            HudIcons.drawIcon(g, GameView.this.game.uiImage, UiStrings.blankPair[1], 2);
        }

        public void paintBackground(Graphics g) {
            g.setClip(0, 0, 320, 240);
            g.drawImage(mapImage, 0, 0, 0);
        }

        // cursor moves over the 3x3 board only once it is filled and no mismatch is shown
        public void handleInput(int key) {
            switch (key) {
                case 2:
                case 50: {
                    if (levelSize == matchCount || GameView.filledCount < board.length || mismatch || cursor / 3 <= 0) {
                        break;
                    }
                    cursor -= 3;
                    break;
                }
                case 3: {
                    GameCanvas.nextState = -23;
                    break;
                }
                case 4:
                case 52: {
                    if (levelSize == matchCount || GameView.filledCount < board.length || mismatch || cursor <= 0) {
                        break;
                    }
                    cursor--;
                    break;
                }
                case 5:
                    if (levelSize == matchCount || GameView.filledCount < board.length) {
                        break;
                    }
                    int pickCol = cursor % 3;
                    int pickRow = cursor / 3;
                    if (mismatch || marks[cursor] != -1) {
                        break;
                    }
                    movePenTo((320 - (tileImage.getWidth() >> 2) * 3 >> 1) + pickCol * (tileImage.getWidth() >> 2), (240 - tileImage.getHeight() >> 1) + pickRow * (tileImage.getHeight() / 3));
                    checkMatch(cursor, matchCount);
                    break;
                case 6:
                case 54:
                    if (levelSize == matchCount || GameView.filledCount < board.length || mismatch || cursor >= 8) {
                        break;
                    }
                    cursor++;
                    break;
                case 8:
                case 56: {
                    if (levelSize == matchCount || GameView.filledCount < board.length || mismatch || cursor / 3 >= 2) {
                        break;
                    }
                    cursor += 3;
                    break;
                }
                case 10: {
                    GameView.this.game.resetPending = true;
                    GameCanvas.nextState = -13;
                    break;
                }
                default:
                    break;
            }
         }

        public void handleEvent(int key) {
            switch (key) {
                default:
                    return;
            }
        }

        private void initIntro() {
            totalSteps = 34;
            GameView.loadingStep = 0;
        }

        // loads the level in steps, one per frame
        private void runLoadingSteps() {
            // loadingStep counts frames for the loading bar. For the first 25 frames (loadingStep 0 to 24,
            // with totalSteps 34) nothing happens except the bar filling. After that, one loading
            // step runs per frame, and at loadingStep == totalSteps the state switches to 41.
            if (GameView.loadingStep <= totalSteps - 10) {
                GameView.loadingStep++;
            } else if (GameView.loadingStep == totalSteps - 9) {
                loader = new Graph();
                GameView.this.sprites = new Actor[8];
                GameView.this.actorTypes = new short[8];
                int i;
                for (i = 0; i < GameView.this.actorTypes.length; i++) {
                    if (i < 5) {
                        GameView.this.actorTypes[i] = (short) i;
                        GameView.this.sprites[i] = new Actor((short) i);
                    } else {
                        GameView.this.actorTypes[i] = 5;
                        GameView.this.sprites[i] = new Actor((short) 5);
                    }
                }
                GameView.this.loader.load(GameView.this.actorTypes.length, GameView.this.actorTypes);
                for (i = 0; i < GameView.this.actorTypes.length; i++) {
                    GameView.this.sprites[i].attach(loader);
                    if (i == 4 || i == 3) {
                        GameView.this.setSpriteState(i, (byte)0);
                    } else {
                        GameView.this.setSpriteState(i, (byte) 1);
                    }
                    GameView.this.sprites[i].action = (byte) i;
                    GameView.this.sprites[i].baseOffsetX = layoutPositions[i * 2];
                    GameView.this.sprites[i].offsetX = GameView.this.sprites[i].baseOffsetX;
                    GameView.this.sprites[i].baseOffsetY = layoutPositions[i * 2 + 1];
                    GameView.this.sprites[i].offsetY = GameView.this.sprites[i].baseOffsetY;
                }
                GameView.loadingStep++;
            } else if (GameView.loadingStep == totalSteps - 8) {
                mapImage = GameCanvas.assetLoader.loadImage("map10");
                nuqiImage = GameCanvas.assetLoader.loadImage("nuqi");
                readyImage = GameCanvas.assetLoader.loadImage("ready");
                goImage = GameCanvas.assetLoader.loadImage("go");
                gameOverImage = GameCanvas.assetLoader.loadImage("gameover" + GameView.this.game.regionIndex);
                perfectImage = GameCanvas.assetLoader.loadImage("Perfect" + GameView.this.game.regionIndex);
                awesomeImage = GameCanvas.assetLoader.loadImage("Awesome" + GameView.this.game.regionIndex);
                goodImage = GameCanvas.assetLoader.loadImage("good" + GameView.this.game.regionIndex);
                GameView.loadingStep++;
            } else if (GameView.loadingStep == totalSteps - 7) {
                GameCanvas.roundScore = 0;
                GameView.gaugeFill = 0;
                GameView.this.phase = 0;
                GameView.this.introBannerSlide = -64;
                GameView.this.bannerHold = 0;
                GameView.this.running = false;
                GameView.roundOver = false;
                GameView.this.resultBannerSlide = -64;
                GameView.loadingStep++;
            } else if (GameView.loadingStep == totalSteps - 6) {
                tileImage = GameCanvas.assetLoader.loadImage("quanshu");
                boardBackImage = GameCanvas.assetLoader.loadImage("zhujuan1");
                cursorImage = GameCanvas.assetLoader.loadImage("maobi");
                markImage = GameCanvas.assetLoader.loadImage("duicuo");
                characterImage = GameCanvas.assetLoader.loadImage("lee9");
                slideIndex = 0;
                reverse = false;
                delay = 0;
                levelSize = 1;
                revealIndex = 0;
                int i;
                for (i = 0; i < board.length; i++) {
                    board[i] = -1;
                    answer[i] = -1;
                    marks[i] = -1;
                }
                fillRandomUnique(answer, levelSize);
                phase = 0;
                GameView.filledCount = 0;
                cursor = 0;
                matchCount = 0;
                mismatch = false;
                blinkTimer = 10;
                transitionX = 0;
                startDelay = 0;
                livesLeft = 3;
                completedLevels = 0;
                levelUpImage = GameCanvas.assetLoader.loadImage("levelup" + GameView.this.game.regionIndex);
                GameView.loadingStep++;
            } else if (GameView.loadingStep == totalSteps - 5) {
                GameView.loadingStep++;
            } else if (GameView.loadingStep == totalSteps - 4) {
                GameView.loadingStep++;
            } else if (GameView.loadingStep == totalSteps - 3) {
                GameView.loadingStep++;
            } else if (GameView.loadingStep == totalSteps - 2) {
                GameView.loadingStep++;
            } else if (GameView.loadingStep == totalSteps - 1) {
                GameView.loadingStep++;
            } else {
                nextState = 41;
            }
        }

        private void paintLoadingBar(Graphics g) {
            g.setClip(0, 0, 320, 240);
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            g.setColor(16777215);
            g.drawRect(90, 122, 139, 12);
            for (int i = 0; i < GameView.loadingStep; i++) {
                int color = 64 + (Math.abs(32 - (i << 2 & 0x3F)) << 2);
                g.setColor(color, color, color);
                g.fillRect(92 + (i << 2), 124, 4, 9);
            }
            if (GameView.this.game.regionIndex == 0) {
                GameCanvas.textRenderer.drawText(g, UiStrings.loadingText[GameView.this.game.regionIndex], 160, 210, 17, GameCanvas.fontImage, 9, 17);
            } else {
                g.setClip(0, 0, 320, 240);
                g.setColor(16777215);
                g.drawString(UiStrings.loadingText[GameView.this.game.regionIndex], 160, 210, 17);
            }
        }

        private void onKeyPressed(int key) {
        }

        private void onKeyReleased(int key) {
        }

        public void paintLevelSlide(Graphics g) {
            if (bannerTimer > 0 || transitionX != 0) {
                g.setClip(0, 0, 320, 240);
                if (bannerTimer > 0) {
                    if (transitionX < 320) {
                        transitionX += 32;
                    } else {
                        transitionX = 320;
                        bannerTimer--;
                    }
                } else if (transitionX < 640) {
                    transitionX += 32;
                } else {
                    transitionX = 0;
                }
                g.drawImage(levelUpImage, 320 + ((320 - levelUpImage.getWidth()) >> 1) - transitionX, 240 - levelUpImage.getHeight() >> 1, 0);
            }
        }

        public void updateGameOver() {
            if (livesLeft == 0) {
                // livesLeft == 0 means every life is gone. The end sequence plays the board back out,
                // waits 30 frames, and then sets roundOver, which stops all further updates in
                // updateGame.
                if (startDelay == 0 && GameView.this.sprites[3].state == 0) {
                    reverse = true;
                    phase = 2;
                    matchCount = 0;
                    setSpriteState(1, (byte) 5);
                    setSpriteState(2, (byte) 5);
                    startDelay = 30;
                }
                if (startDelay > 0) {
                    startDelay--;
                    // roundOver is the last thing set, because animateActors, advanceLevel and this
                    // method all stop running once it is true.
                    if (startDelay == 0) {
                        roundOver = true;
                    }
                }
            }
        }

        public void advanceLevel() {
            if (livesLeft > 0) {
                if (GameView.this.sprites[3].state == 0 && matchCount == levelSize) {
                    reverse = true;
                    phase = 2;
                    matchCount = 0;
                    GameCanvas.roundScore += levelSize * 50;
                    delay = 0;
                    completedLevels++;
                    if (completedLevels % 5 == 0 && levelSize < 6) {
                        levelSize++;
                        bannerTimer = 10;
                        transitionX = 32;
                    }
                    revealIndex = 0;
                    int i;
                    for (i = 0; i < board.length; i++) {
                        board[i] = -1;
                        answer[i] = -1;
                        marks[i] = -1;
                    }
                    fillRandomUnique(answer, levelSize);
                    filledCount = 0;
                    cursor = 0;
                    matchCount = 0;
                    setSpriteState(1, (byte) 4);
                    setSpriteState(2, (byte) 4);
                    startDelay = 30;
                }
                if (startDelay > 0) {
                    startDelay--;
                    if (startDelay == 0) {
                        setSpriteState(1, (byte) 2);
                        setSpriteState(2, (byte) 2);
                    }
                }
            }
        }

        public void paintMarks(Graphics g) {
            g.setClip(0, 0, 320, 240);
            int i;
            int boardX = (320 - (tileImage.getWidth() >> 2) * 3 >> 1);
            int boardY = (240 - tileImage.getHeight() >> 1);
            int cellOffsetX = 12;
            int cellOffsetY = 20;
            for (i = 0; i < marks.length; i++) {
                if (marks[i] > -1) {
                    int tileX = (marks[i] % 3);
                    int tileY = (marks[i] / 3);
                    // The clip shows only the left half of markImage, which seems to hold two
                    // frames side by side: a mark and a cross. The mismatch blink shifts the image
                    // left by half its width to show the right frame.
                    g.setClip(boardX + (tileX * (tileImage.getWidth() >> 2)) + cellOffsetX, boardY + (tileY * (tileImage.getHeight() / 3)) + cellOffsetY, markImage.getWidth() >> 1, markImage.getHeight());
                    g.drawImage(markImage, boardX + (tileX * (tileImage.getWidth() >> 2)) + cellOffsetX, boardY + (tileY * (tileImage.getHeight() / 3)) + cellOffsetY, 0);
                }
            }
            if (mismatch) {
                if (blinkTimer > 0) {
                    blinkTimer--;
                } else {
                    mismatch = false;
                    blinkTimer = 10;
                }
                int cx = (cursor % 3);
                int cy = (cursor / 3);
                if (blinkTimer % 2 == 0) {
                    g.setClip(boardX + (cx * (tileImage.getWidth() >> 2)) + cellOffsetX, boardY + (cy * (tileImage.getHeight() / 3)) + cellOffsetY, markImage.getWidth() >> 1, markImage.getHeight());
                    g.drawImage(markImage, (boardX + (cx * (tileImage.getWidth() >> 2)) + cellOffsetX) - (markImage.getWidth() >> 1), boardY + (cy * (tileImage.getHeight() / 3)) + cellOffsetY, 0);
                }
            }
        }

        public void checkMatch(int cell, int index) {
            if (board[cell] == answer[index]) {
                marks[cell] = cell;
                if (matchCount < levelSize) {
                    matchCount++;
                }
            } else {
                // livesLeft is the number of lives left, 3 to 1 here. Sprite 4 + livesLeft is the life
                // icon for the life being lost, sprites 7 to 5, so livesLeft must stay at 1 or more
                // when this runs. Once livesLeft reaches 0, updateGameOver ends the game.
                if (GameView.this.sprites[4 + livesLeft].state == 1) {
                    setSpriteState(4 + livesLeft, (byte) 2);
                }
                // No guard is needed for livesLeft going below 0, because at 0 advanceLevel stops and
                // updateGameOver shows the end sequence, and that path never calls checkMatch.
                livesLeft--;
                mismatch = true;
            }
        }

        public void paintCursorSprite(Graphics g, int x, int y) {
            if (GameView.this.sprites[3].state == 0) {
                g.setClip(0, 0, 320, 240);
                g.drawImage(cursorImage, x + 24, y, 0);
            }
        }

        public void movePenTo(int x, int y) {
            GameView.this.sprites[3].offsetX = x + 32;
            GameView.this.sprites[3].offsetY = y + 40;
            if (GameView.this.sprites[3].state == 0) {
                setSpriteState(3, (byte) 1);
            }
        }

        // fills the -1 entries of the first length slots with values that do not repeat
        public void fillRandomUnique(int[] array, int length) {
            for (int i = 0; i < length; i++) {
                if (array[i] == -1) {
                    array[i] = HudIcons.randomInt(12);
                    int step = -1;
                    while (step < length - 1) {
                        step++;
                        if (i != step && array[i] == array[step]) {
                            array[i] = HudIcons.randomInt(12);
                            step = -1;
                        }
                    }
                }
            }
        }

        public void assignTiles() {
            int cell = 0;
            int i = 0;
            while (i < levelSize) {
                cell = HudIcons.randomInt(9);
                while (board[cell] > -1) {
                    cell = HudIcons.randomInt(9);
                }
                board[cell] = answer[i];
                i++;
            }
            fillRandomUnique(board, board.length);
        }

        public void paintSequence(Graphics g) {
            if (phase == 3) {
                for (int i = 0; i < filledCount; i++) {
                    int tileCol = (board[i] % 4);
                    int tileRow = (board[i] / 4);
                    int bx = (i % 3);
                    int by = (i / 3);
                    g.setClip((320 - (tileImage.getWidth() >> 2) * 3 >> 1) + (bx * (tileImage.getWidth() >> 2)), (240 - tileImage.getHeight() >> 1) + (by * (tileImage.getHeight() / 3)), tileImage.getWidth() >> 2, tileImage.getHeight() / 3);
                    g.drawImage(tileImage, ((320 - (tileImage.getWidth() >> 2) * 3 >> 1) + (bx * (tileImage.getWidth() >> 2))) - ((tileImage.getWidth() >> 2) * tileCol), ((240 - tileImage.getHeight() >> 1) + (by * (tileImage.getHeight() / 3))) - ((tileImage.getHeight() / 3) * tileRow), 0);
                }
                int cx = (cursor % 3);
                int cy = (cursor / 3);
                if (filledCount < board.length && GameView.this.sprites[4].state == 0) {
                    int nextCol = (filledCount % 3);
                    int nextRow = (filledCount / 3);
                    GameView.this.sprites[4].offsetX = (320 - (tileImage.getWidth() >> 2) * 3 >> 1) + (nextCol * (tileImage.getWidth() >> 2)) + 25 + 4;
                    GameView.this.sprites[4].offsetY = (240 - tileImage.getHeight() >> 1) + (nextRow * (tileImage.getHeight() / 3)) + 28 + 8;
                    setSpriteState(4, (byte) 1);
                }
                if (filledCount >= board.length) {
                    paintMarks(g);
                    paintCursorSprite(g, (320 - (tileImage.getWidth() >> 2) * 3 >> 1) + (cx * (tileImage.getWidth() >> 2)), (240 - tileImage.getHeight() >> 1) + (cy * (tileImage.getHeight() / 3)));
                    GameCanvas.textRenderer.drawText(g, String.valueOf(levelSize - matchCount), 160, 220, 33, GameCanvas.fontImageX, 17, 30);
                }
                GameView.this.sprites[4].draw(g, GameView.this.sprites[4].offsetX, GameView.this.sprites[4].offsetY);
            }
        }

        public void paintCountdown(Graphics g) {
            if (phase == 1) {
                g.setClip(0, 0, 320, 240);
                if (delay == 0) {
                    if (GameView.this.sprites[1].state == 2) {
                        setSpriteState(1, (byte) 3);
                        setSpriteState(2, (byte) 3);
                        if (GameView.this.sprites[0].state != 1) {
                            setSpriteState(0, (byte) 1);
                        }
                        if (revealIndex < levelSize) {
                            revealIndex++;
                            delay = 50;
                        } else {
                            phase = 2;
                        }
                    }
                } else {
                    delay--;
                    if (delay == 30 && GameView.this.sprites[1].state == 3) {
                        setSpriteState(1, (byte) 2);
                        setSpriteState(2, (byte) 2);
                    }
                }
                if (delay > 30) {
                    GameCanvas.textRenderer.drawText(g, revealIndex + "", 158, 140, 17, GameCanvas.fontImageX, 17, 30);
                }
            }
        }

        public void animateActors() {
            if (phase == 0) {
                GameView.this.sprites[1].offsetX += 8;
                if (GameView.this.sprites[1].offsetX > 102) {
                    GameView.this.sprites[1].offsetX = 102;
                    if (GameView.this.sprites[1].state == 1) {
                        setSpriteState(1, (byte) 2);
                        phase = 1;
                    }
                }
                GameView.this.sprites[2].offsetX -= 8;
                if (GameView.this.sprites[2].offsetX < 218) {
                    GameView.this.sprites[2].offsetX = 218;
                    if (GameView.this.sprites[2].state == 1) {
                        setSpriteState(2, (byte) 2);
                    }
                }
            }
        }

        public void paintPreview(Graphics g) {
            if (delay <= 0 || delay > 30) {
                g.setClip(0, 0, 320, 240);
                g.drawImage(characterImage, (320 - characterImage.getWidth() >> 1) + 4, 192 - characterImage.getHeight(), 0);
                return;
            }
            g.setClip(0, 0, 320, 240);
            int sx = (answer[revealIndex - 1] % 4);
            int sy = (answer[revealIndex - 1] / 4);
            g.setClip((160 - (tileImage.getWidth() >> 3)) + 4, 192 - (tileImage.getHeight() / 3), tileImage.getWidth() >> 2, tileImage.getHeight() / 3);
            g.drawImage(tileImage, ((160 - (tileImage.getWidth() >> 3)) + 4) - ((tileImage.getWidth() >> 2) * sx), (188 - (tileImage.getHeight() / 3)) - ((tileImage.getHeight() / 3) * sy), 0);
        }

        public void paintBoard(Graphics g) {
            if (phase >= 2) {
                g.setClip(0, 0, 320, 240);
                if (phase == 2) {
                    if (!reverse) {
                        if (slideIndex < 352 / boardBackImage.getWidth()) {
                            slideIndex++;
                        } else {
                            assignTiles();
                            GameView.filledCount = 0;
                            phase = 3;
                        }
                    } else if (slideIndex > 0) {
                        slideIndex--;
                    } else {
                        reverse = false;
                        phase = 1;
                    }
                }
                for (int i = 352 / boardBackImage.getWidth() - slideIndex; i < 352 / boardBackImage.getWidth(); i++) {
                    g.drawImage(boardBackImage, i * boardBackImage.getWidth(), 240 - boardBackImage.getHeight() >> 1, 0);
                }
                GameView.this.sprites[0].draw(g, GameView.this.sprites[0].offsetX, GameView.this.sprites[0].offsetY);
                if (!reverse) {
                    GameView.this.sprites[0].offsetX = (352 / boardBackImage.getWidth() - slideIndex - 1) * boardBackImage.getWidth();
                } else {
                    GameView.this.sprites[0].offsetX = (352 / boardBackImage.getWidth() - slideIndex + 1) * boardBackImage.getWidth();
                }
                GameView.this.sprites[0].offsetY = 240 - boardBackImage.getHeight() >> 1;
                paintSequence(g);
                GameView.this.sprites[3].draw(g, GameView.this.sprites[3].offsetX, GameView.this.sprites[3].offsetY);
            }
        }

        public void paintScore(Graphics g) {
            GameCanvas.textRenderer.drawText(g, GameCanvas.roundScore + "", 314, 7, 24, GameCanvas.fontImageLarge, 13, 23);
        }
    }

    public final class Overlay
    {
        public Image aimImage;
        public Image xuliImage;
        public Image xuli2Image;
        public Image touxiangImage;
        public Image digitImage;
        public Image tileImage;
        public Image tile2Image;
        public Image tile3Image;
        public Image suishiImage;
        public Image secondRoundImage;
        public Image finalImage;
        public int aimBoxWidth;
        public int aimBoxHeight;
        public int panelWidth;
        public int panelHeight;
        public int viewWidth; // 固定遮罩宽度
        public int viewHeight; // 固定遮罩高度
        public int aimLineX;
        public boolean aimMovingLeft;
        public int aimLineY;
        public int gaugeLevel;
        public int chargeLevel;
        public int filledCount;
        public int levelUpDelay;
        public int levelUpTicks;
        public int[] gaugeColors = {16766977, 16761857, 16755713, 16749570, 16744706};
        public int shakeDirection;
        public int countdown;
        public int scrollStep;
        public int[] rollYs = new int[10];
        public int[] pieceFrames = new int[2];
        public int shownScore;
        public int phase;
        public boolean timeUp;
        public byte roundIndex;
        public int roundsTotal;
        public byte nextRoundDelay;
        public Image lee10Image;

        public void releaseImages()
        {
            if(loader != null)
                loader.release();

            sprites = null;

            actorTypes = null;

            mapImage = null;

            nuqiImage = null;
            readyImage = null;
            goImage = null;
            gameOverImage = null;
            perfectImage = null;
            awesomeImage = null;
            goodImage = null;
            aimImage = null;
            xuliImage = null;
            xuli2Image = null;
            touxiangImage = null;
            digitImage = null;
            tileImage = null;
            tile2Image = null;
            tile3Image = null;
            suishiImage = null;
            secondRoundImage = null;
            finalImage = null;
            lee10Image = null;
            System.gc();
        }

        public void update()
        {
            if(nextState != currentState && nextState >= 40)
            {
                game.frameCounter = 0;

                switch (nextState)
                {
                    case 40: // STATE_LOADING
                        beginLoading();
                        break;

                    case 41: // STATE_GAME
                        initGameScene();
                        break;

                    default:
                        break;
                }

                currentState = nextState;
                return;
            }
        }

        public int switchState()
        {
            pendingState = -1;

            switch (currentState)
            {
                case 40: // STATE_LOADING
                    updateLoading();
                    break;

                case 41: // STATE_GAME
                    updateGame();
                    break;

                default:
                    break;
            }

            if(nextState < 40)
            {
                pendingState = nextState;
                nextState = currentState;
            }

            return pendingState;
        }

        public void paint(Graphics graphics)
        {
            switch (currentState)
            {
                case 40: // STATE_LOADING
                    paintLoading(graphics);
                    break;

                case 41: // STATE_GAME
                    paintGame(graphics);
                    break;

                default:
                    break;
            }
        }

        public void onKeyDown(int key)
        {
            switch (currentState)
            {
                case 40: // STATE_LOADING
                    onLoadingKeyDown(key);
                    break;

                case 41: // STATE_GAME
                    onGameKeyDown(key);
                    break;

                default:
                    break;
            }
        }

        public void onKeyUp(int key)
        {
            switch (currentState)
            {
                case 40: // STATE_LOADING
                    onLoadingKeyUp(key);
                    break;

                case 41: // STATE_GAME
                    onGameKeyUp(key);
                    break;

                default:
                    break;
            }
        }

        public void initGameScene()
        {
            loadingStep = 0;
        }

        /**
         * On the first tick after game.soundOn is set, background sound 4 starts looping (-1) at
         * the chosen volume. soundState 1 stops it from restarting on every later tick.
         */
        public void updateGame()
        {
            if(game.soundOn && game.soundState != 1)
            {
                game.reloadSound();
                GameCanvas.soundPlayer.load(4);
                GameCanvas.soundPlayer.setVolume(game.soundLevel);
                GameCanvas.soundPlayer.start(-1);
                game.soundState = 1;
            }

            for(int i = 0 ; i < actorTypes.length; i++)
                sprites[i].update();
        }

        public void paintGame(Graphics graphics)
        {
            int i;
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, 320, 240);
            paintBackground(graphics);
            graphics.setClip(320 - (lee10Image.getWidth() >> 1) >> 1, 220 - lee10Image.getHeight(), lee10Image.getWidth() >> 1, lee10Image.getHeight());

            // Left or right half of the two-frame image
            if(!ended)
                graphics.drawImage(lee10Image, 320 - (lee10Image.getWidth() >> 1) >> 1, 220 - lee10Image.getHeight(), 0);
            else
                graphics.drawImage(lee10Image, (320 - (lee10Image.getWidth() >> 1) >> 1) - (lee10Image.getWidth() >> 1), 220 - lee10Image.getHeight(), 0);

            // The aim box, gauge and target drawing run only when transitionX is 0.
            if(transitionX == 0)
            {
                drawAimBox(graphics);
                drawGaugeBar(graphics);
            }

            for(i = 0; i < actorTypes.length; i++)
                sprites[i].draw(graphics, sprites[i].offsetX, sprites[i].offsetY);

            if(transitionX == 0)
                drawTarget(graphics);

            paintSlideIn(graphics);
            paintScore(graphics);
            paintScene(graphics);

            HudIcons.drawIcon(graphics, game.uiImage, UiStrings.blankPair[0], 1);
            HudIcons.drawIcon(graphics, game.uiImage, UiStrings.blankPair[1], 2);
        }

        public void paintBackground(Graphics graphics)
        {
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, 320, 240);
            graphics.drawImage(mapImage, 0, 240, 36);
            paintScore(graphics);
        }

        public void onGameKeyDown(int key)
        {
            switch (key)
            {
                case 3:
                    GameCanvas.nextState = -23;
                    break;

                case 5:
                    // Key 5 locks the aim in two presses. Phase 0 to 1 fixes the lines, and 1 to 2
                    // scores. It only works while running and the round is not over, and before any score
                    // exists, so a countdown score cannot be overwritten.
                    if(running && !roundOver)
                    {
                        if(GameCanvas.roundScore == 0 && phase < 2)
                        {
                            phase++;
                            if(phase == 2)
                                computeScore();
                        }
                    }
                    break;

                case 10:
                    game.resetPending = true;
                    GameCanvas.nextState = -13;
                    break;

                default:
                    break;
            }
        }

        public void onGameKeyUp(int key)
        {
        }

        private void beginLoading()
        {
            totalSteps = 34;
            loadingStep = 0;
        }

        private void updateLoading()
        {
            // loadingStep is static, so the progress value is shared across all instances.
            if(loadingStep <= totalSteps - 10)
            {
                loadingStep++;
            }
            else if(loadingStep == totalSteps - 9)
            {
                int i;

                loader = new Graph();
                sprites = new Actor[10];
                actorTypes = new short[10];

                for(i = 0; i < actorTypes.length; i++)
                {
                    actorTypes[i] = 0;
                    sprites[i] = new Actor((short)0);
                }

                loader.load(actorTypes.length, actorTypes);

                for(i = 0; i < actorTypes.length; i++)
                {
                    sprites[i].attach(loader);
                    setSpriteState(i, (byte)0);
                    sprites[i].action = (byte)i;
                    sprites[i].baseOffsetX = 0;
                    sprites[i].offsetX = sprites[i].baseOffsetX;
                    sprites[i].baseOffsetY = 0;
                    sprites[i].offsetY = sprites[i].baseOffsetY;
                }

                loadingStep++;
            }
            else if(loadingStep == totalSteps - 8)
            {
                // Background
                mapImage = GameCanvas.assetLoader.loadImage("map11");

                nuqiImage = GameCanvas.assetLoader.loadImage("nuqi");

                readyImage = GameCanvas.assetLoader.loadImage("ready");
                goImage = GameCanvas.assetLoader.loadImage("go");
                gameOverImage = GameCanvas.assetLoader.loadImage("gameover" + game.regionIndex);
                perfectImage = GameCanvas.assetLoader.loadImage("Perfect" + game.regionIndex);
                awesomeImage = GameCanvas.assetLoader.loadImage("Awesome" + game.regionIndex);
                goodImage = GameCanvas.assetLoader.loadImage("good" + game.regionIndex);

                loadingStep++;
            }
            else if(loadingStep == totalSteps - 7)
            {
                GameCanvas.roundScore = 0; // 目标得分
                gaugeFill = 0;
                GameView.this.phase = 0;
                introBannerSlide = -64;
                bannerHold = 0;
                running = false;
                roundOver = false;
                resultBannerSlide = -64;
                loadingStep++;
            }
            else if(loadingStep == totalSteps - 6)
            {
                int i;

                aimImage = GameCanvas.assetLoader.loadImage("miaozhun");
                xuliImage = GameCanvas.assetLoader.loadImage("xuli"); // 蓄力
                xuli2Image = GameCanvas.assetLoader.loadImage("xuli2");
                touxiangImage = GameCanvas.assetLoader.loadImage("touxiang");

                digitImage = GameCanvas.assetLoader.loadImage("word2");
                tileImage = GameCanvas.assetLoader.loadImage("zhuantou"); // 砖头
                tile2Image = GameCanvas.assetLoader.loadImage("zhuantou2");
                tile3Image = GameCanvas.assetLoader.loadImage("zhuantou3");
                suishiImage = GameCanvas.assetLoader.loadImage("suishi");
                secondRoundImage = GameCanvas.assetLoader.loadImage("second" + game.regionIndex);
                finalImage = GameCanvas.assetLoader.loadImage("final" + game.regionIndex);
                lee10Image = GameCanvas.assetLoader.loadImage("lee10");

                aimBoxWidth = 190;
                aimBoxHeight = 84;
                panelWidth = 190;
                panelHeight = 62;
                viewWidth = 85;
                viewHeight = 121;
                aimLineX = 0;
                // The horizontal aim line starts at the bottom of the box (aimBoxHeight 84) and moves
                // up.
                aimLineY = aimBoxHeight;
                aimMovingLeft = false; // 上升或下降
                gaugeLevel = 0;
                chargeLevel = 0;
                filledCount = 0;
                levelUpDelay = -1;
                levelUpTicks = 0;
                shakeDirection = 0;
                countdown = 12;

                for(i = 0; i < rollYs.length; i++)
                    rollYs[i] = (240 - viewHeight >> 1) + viewHeight +
                            i * (tileImage.getHeight() >> 1);

                pieceFrames[0] = 1;
                pieceFrames[1] = 3;
                scrollStep = 0;
                shownScore = 0;
                phase = 0;
                timeUp = false;
                roundIndex = 0;
                roundsTotal = 0;
                nextRoundDelay = 10;

                loadingStep++;
            }
            else if(loadingStep == totalSteps - 5)
            {
                loadingStep++;
            }
            else if(loadingStep == totalSteps - 4)
            {
                loadingStep++;
            }
            else if(loadingStep == totalSteps - 3)
            {
                loadingStep++;
            }
            else if(loadingStep == totalSteps - 2)
            {
                loadingStep++;
            }
            else if(loadingStep == totalSteps - 1)
            {
                loadingStep++;
            }
            else
            {
                nextState = 41;
            }
        }

        private void paintLoading(Graphics graphics)
        {
            int i;

            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, 320, 240);
            graphics.setColor(0xffffff);
            graphics.drawRect(90, 122, 139, 12);

            for(i = 0; i < loadingStep; i++)
            {
                int grey = 64 + (Math.abs(0x20 - ((i << 2) & 0x3f)) << 2);

                graphics.setColor(grey, grey, grey);
                graphics.fillRect(92 + (i << 2), 124, 4, 9);
            }

            if(game.regionIndex == 0)
            {
                GameCanvas.textRenderer.drawText(graphics, UiStrings.loadingText[game.regionIndex], 160, 210, 17, game.fontImage, 9, 17);
            }
            else
            {
                graphics.setClip(0, 0, 320, 240);
                graphics.setColor(0xffffff);
                graphics.drawString(UiStrings.loadingText[game.regionIndex], 160, 210, 17);
            }
        }

        private void onLoadingKeyDown(int key)
        {
            // Loading is non-interactive
        }

        private void onLoadingKeyUp(int key)
        {
            // Loading is non-interactive
        }

        /**
         * Sets GameCanvas.roundScore and marks the round ended. When countdown has run out, a
         * random score replaces the aimed one.
         */
        public void computeScore()
        {
            // Weights by position of the aim lines inside the aim box
            int[] xWeights = {1, 1, 3, 5, 7, 10, 7, 5, 3, 1, 1};
            int[] yWeights = {1, 3, 5, 7, 10, 7, 5, 3, 1};
            // With aimBoxWidth 190 and aimBoxHeight 84, xStep = 19 and yStep = 10. aimLineX runs 0 to 190
            // in steps of 19, giving index 0 to 10 (11 x weights). aimLineY / 10 gives at most
            // 84 / 10 = 8 (9 y weights). A small negative aimLineY truncates to index 0.
            int xStep = aimBoxWidth / 10;
            int yStep = aimBoxHeight / 8;

            if(countdown <= 0)
                GameCanvas.roundScore = 5 + HudIcons.randomInt(10);
            else
                GameCanvas.roundScore = (xWeights[aimLineX / xStep] + yWeights[aimLineY / yStep] + filledCount + gaugeLevel) * 5 + chargeLevel * 10;

            ended = true;
        }

        public int[] pickDirectionOffset(int x, int y, int radius)
        {
            int[] offsets = new int[2];
            int previous;

            offsets[0] = x;
            offsets[1] = y;

            previous = shakeDirection;

            while(shakeDirection == previous)
                shakeDirection = HudIcons.randomInt(9);

            switch(shakeDirection)
            {
                case 0:
                    offsets[0] = x - radius;
                    offsets[1] = y - radius;
                    break;

                case 1:
                    offsets[0] = x + radius;
                    offsets[1] = y + radius;
                    break;

                case 2:
                    offsets[0] = x - radius;
                    offsets[1] = y + radius;
                    break;

                case 3:
                    offsets[0] = x + radius;
                    offsets[1] = y - radius;
                    break;

                case 4:
                    offsets[0] = x - radius;
                    break;

                case 5:
                    offsets[0] = x + radius;
                    break;

                case 6:
                    offsets[1] = y - radius;
                    break;

                case 7:
                    offsets[1] = y + radius;
                    break;

                default:
                    break;
            }

            return offsets;
        }

        public void drawPanel(Graphics graphics, int x, int y, int w, int h, int borderColor, int fillColor)
        {
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(borderColor);
            graphics.fillRect(x - 1, y - 1, w + 2, h + 2);
            graphics.setColor(fillColor);
            graphics.fillRect(x, y, w, h);
        }

        public void drawAimBox(Graphics graphics)
        {
            // Each frame moves the vertical line one xStep (19 px) and bounces it at 0 and aimBoxWidth.
            // The horizontal line rises yStep / 2 = 5 px per frame and wraps back to the bottom
            // after passing 0: 84, 79, …, 4, -1, then 84.
            if(running)
            {
                int top = 10;
                int xStep = aimBoxWidth / 10;
                int yStep = aimBoxHeight / 8;

                if(phase == 0 && !timeUp)
                {
                    // Vertical line sweeps back and forth, horizontal line moves up
                    if(!aimMovingLeft)
                    {
                        if(aimLineX < aimBoxWidth)
                        {
                            aimLineX += xStep;
                            // Equality holds only because 190 is an exact multiple of 19. Other
                            // aimBoxWidth values would need a change to this test.
                            if(aimLineX == aimBoxWidth)
                                aimMovingLeft = true;
                        }
                    }
                    else if(aimLineX > 0)
                    {
                        aimLineX -= xStep;
                        if(aimLineX == 0)
                            aimMovingLeft = false;
                    }

                    if(aimLineY > 0)
                        aimLineY -= yStep >> 1;
                    else
                        aimLineY = aimBoxHeight;
                }

                drawPanel(graphics, 320 - aimBoxWidth >> 1, top, aimBoxWidth, aimBoxHeight, 0xffffff, 0);
                graphics.setColor(0xff0000);
                graphics.drawImage(aimImage, 320 - aimImage.getWidth() >> 1, top + aimBoxHeight, 36);
                graphics.drawLine(320 - aimBoxWidth >> 1, top + aimLineY, 320 - (320 - aimBoxWidth >> 1) - 1, top + aimLineY);
                graphics.drawLine((320 - aimBoxWidth >> 1) + aimLineX, top, (320 - aimBoxWidth >> 1) + aimLineX, top + aimBoxHeight - 1);

                if(phase > 0)
                {
                    graphics.fillArc((320 - aimBoxWidth >> 1) + aimLineX - 5, top + aimLineY - 5, 10, 10, 0, 360);
                    graphics.setColor(0xffff00);
                    graphics.fillArc((320 - aimBoxWidth >> 1) + aimLineX - 3, top + aimLineY - 3, 6, 6, 0, 360);
                }
            }
        }

        public void drawGaugeBar(Graphics graphics)
        {
            if(phase > 0)
            {
                int top = 85;
                int gaugeTop = top + panelHeight + 10;
                int[] panelPos = new int[2];

                // From charge level 2 onward, the panel shakes while charging is still in progress.
                if(chargeLevel >= 2 && phase <= 1 && !timeUp)
                {
                    panelPos = pickDirectionOffset(320 - panelWidth >> 1, top, 1);
                }
                else
                {
                    panelPos[0] = 320 - panelWidth >> 1;
                    panelPos[1] = top;
                }

                drawPanel(graphics, panelPos[0], panelPos[1], panelWidth, panelHeight, 0xffffff, 0);

                if(phase == 1)
                    graphics.drawImage(touxiangImage, panelPos[0], panelPos[1] + panelHeight, 36);

                if(levelUpTicks > 0)
                {
                    levelUpTicks--;
                    // levelUpTicks was set to 10, so "LEVEL UP" shows for 10 frames.
                    GameCanvas.textRenderer.drawText(graphics, "LEVEL UP", 175, top + 15, 17, game.fontImageLarge, 13, 23);
                }

                graphics.setClip(0, 0, 320, 240);
                graphics.drawImage(xuli2Image, 320 - ((320 - panelWidth >> 1) + 10), top + panelHeight - 4, 40);

                if(phase == 1 && !timeUp)
                {
                    for(int i = 0; i < filledCount; i++)
                    {
                        // The state is set only when the sprite is in state 0, so an animation
                        // already running is not restarted every frame. A higher chargeLevel picks
                        // a stronger state (2, 3 or 4).
                        if(sprites[i].state == 0)
                        {
                            if(chargeLevel < 1)
                                setSpriteState(i, (byte)2);
                            else if(chargeLevel < 3)
                                setSpriteState(i, (byte)3);
                            else
                                setSpriteState(i, (byte)4);
                        }

                        sprites[i].offsetX = 320 - ((320 - panelWidth >> 1) + 10) - 5 - xuli2Image.getWidth() / 10 * i;
                        sprites[i].offsetY = top + panelHeight - 8;
                    }

                    if(filledCount < 10)
                    {
                        if(game.frameCounter % 3 == 0)
                            filledCount++;
                    }
                    else if(levelUpDelay < 1)
                    {
                        levelUpDelay++;
                    }
                    else
                    {
                        // All slots filled: reset them and level up
                        for(int i = 0; i < filledCount; i++)
                            setSpriteState(i, (byte)0);

                        filledCount = 0;
                        chargeLevel++;
                        levelUpDelay = -1;
                        levelUpTicks = 10;
                    }
                }
                else if(levelUpDelay < 2)
                {
                    levelUpDelay++;
                }

                int[] gaugePos = new int[2];

                if(chargeLevel >= 2 && phase <= 1 && !timeUp)
                {
                    gaugePos = pickDirectionOffset(320 - panelWidth >> 1, gaugeTop, 1);
                }
                else
                {
                    gaugePos[0] = 320 - panelWidth >> 1;
                    gaugePos[1] = gaugeTop;
                }

                for(int i = 0; i < gaugeColors.length - 1; i++)
                {
                    graphics.setColor(gaugeColors[i]);
                    graphics.fillRect(gaugePos[0], gaugePos[1] + i * (xuliImage.getHeight() / 5), xuliImage.getWidth(),
                            xuliImage.getHeight() / 5);
                }

                graphics.setColor(gaugeColors[gaugeColors.length - 1]);
                graphics.fillRect(gaugePos[0], gaugePos[1] + (gaugeColors.length - 1) * (xuliImage.getHeight() / 5), xuliImage.getWidth(),
                        xuliImage.getHeight() - (gaugeColors.length - 1) * (xuliImage.getHeight() / 5));

                if(phase == 1 && !timeUp)
                {
                    gaugeLevel += 10;
                    if(gaugeLevel > xuliImage.getHeight())
                        gaugeLevel = 0;
                }

                graphics.setColor(0xff0000);
                graphics.drawLine(gaugePos[0], gaugePos[1] + xuliImage.getHeight() - 1 - gaugeLevel, gaugePos[0] + xuliImage.getWidth() - 1,
                        gaugePos[1] + xuliImage.getHeight() - 1 - gaugeLevel);
                graphics.drawImage(xuliImage, gaugePos[0], gaugePos[1], 0);
            }
        }

        /**
         * Moves the tile column up by scrollStep px per call, capped at 20 once scrollStep
         * reaches 5. When the top tile reaches limit, the entries shift up one slot and the last
         * one moves down half a tile.
         */
        public void scrollTiles(int limit)
        {
            if(rollYs[0] > limit)
            {
                for(int i = rollYs.length - 1; i > -1; i--)
                {
                    if(scrollStep / 5 > 0)
                        rollYs[i] -= 20;
                    else
                        rollYs[i] -= scrollStep;
                }
            }
            else
            {
                // Shift the column up by one tile
                for(int i = 0; i < rollYs.length - 1; i++)
                    rollYs[i] = rollYs[i + 1];

                rollYs[rollYs.length - 1] += tileImage.getHeight() >> 1;
            }
        }

        public void drawQuarterFrame(Graphics graphics, Image image, int x, int y, int frame)
        {
            graphics.setClip(x, y, image.getWidth() >> 2, image.getHeight());
            graphics.drawImage(image, x - frame * (image.getWidth() >> 2), y, 0);
        }

        public void drawTarget(Graphics graphics)
        {
            int viewX = 320 - viewWidth >> 1;
            int viewY = 240 - viewHeight >> 1;
            int numberY = 80 + panelHeight + 30 - 5;

            if(running && countdown > 0)
            {
                if(countdown > 0 && phase < 2)
                {
                    if(game.frameCounter % 16 == 0)
                        countdown--;
                }

                // At zero, the round scores itself through the random branch, and timeUp stops
                // the charging animations.
                if(countdown == 0)
                {
                    computeScore();
                    timeUp = true;
                }

                paintNumber(graphics, countdown, 320 - ((320 - panelWidth >> 1) + 40) + 20, numberY, false);
            }

            if(phase == 2 || timeUp)
            {
                updateAnimation();
                int[] pos = new int[2];

                if(!timeUp)
                {
                    if(shownScore < GameCanvas.roundScore - 15 && !roundOver)
                    {
                        pos = pickDirectionOffset(viewX, viewY, 1);
                    }
                    else
                    {
                        pos[0] = viewX;
                        pos[1] = viewY;
                    }
                }
                else
                {
                    pos[0] = viewX;
                    pos[1] = viewY;
                }

                drawPanel(graphics, pos[0], pos[1], viewWidth, viewHeight, 0xffffff, 0);
                graphics.drawImage(suishiImage, pos[0], pos[1] + (viewHeight - suishiImage.getHeight() >> 1), 0);

                if(!roundOver)
                {
                    if(shownScore != GameCanvas.roundScore)
                        scrollTiles(viewY + 80 - scrollStep);
                }

                graphics.setClip(viewX, viewY, viewWidth, viewHeight);

                for(int i = 9; i > -1; i--)
                {
                    if(i % 2 == 0)
                        graphics.drawImage(tileImage, viewX + (viewWidth >> 1) - 1, rollYs[i], 17);
                    else
                        graphics.drawImage(tileImage, viewX + (viewWidth >> 1) + 1, rollYs[i], 17);
                }

                drawQuarterFrame(graphics, tile2Image, viewX + (viewWidth - (tile2Image.getWidth() >> 2) >> 1), viewY + 80 - 20 - scrollStep, pieceFrames[1]);
                drawQuarterFrame(graphics, tile3Image, viewX + (viewWidth - (tile3Image.getWidth() >> 2) >> 1), viewY + 80 - 40 - scrollStep, pieceFrames[0]);

                if(shownScore < GameCanvas.roundScore - 15 && !roundOver)
                    paintNumber(graphics, shownScore, viewX + (viewWidth >> 1) + 8, viewY - 10, true);
                else
                    paintNumber(graphics, shownScore, viewX + (viewWidth >> 1) + 8, viewY - 10, false);
            }
        }

        public void updateAnimation()
        {
            if(GameView.roundOver)
            {
                return;
            }
            // The shown value chases GameCanvas.roundScore. It moves 2 per frame when more than 15
            // behind, 1 every 4 frames when 6..15 behind, and 1 every 8 frames when closer, so big
            // gains count fast and small ones tick.
            if(shownScore < GameCanvas.roundScore - 15)
            {
                for(int i = 0; i < 2; i++)
                {
                    if(i == 1)
                    {
                        if(pieceFrames[i] == 3)
                        {
                            pieceFrames[i] = 2;
                        } else
                        {
                            pieceFrames[i] = 3;
                        }
                    } else
                    if(pieceFrames[i] == 1)
                    {
                        pieceFrames[i] = 3;
                    } else
                    {
                        pieceFrames[i] = 1;
                    }
                }

                scrollStep = 15;
                shownScore += 2;
            } else
            if(shownScore < GameCanvas.roundScore - 5)
            {
                for(int j = 0; j < 2; j++)
                {
                    if(pieceFrames[j] < 3)
                    {
                        pieceFrames[j]++;
                    } else
                    {
                        pieceFrames[j] = 0;
                    }
                }

                scrollStep = 5;
                if(GameCanvas.frameCounter % 4 == 0)
                {
                    shownScore++;
                }
            } else
            if(shownScore < GameCanvas.roundScore)
            {
                if(GameCanvas.frameCounter % 2 == 0)
                {
                    for(int k = 0; k < 2; k++)
                    {
                        if(pieceFrames[k] < 3)
                        {
                            pieceFrames[k]++;
                        } else
                        {
                            pieceFrames[k] = 0;
                        }
                    }

                }
                scrollStep = 2;
                if(GameCanvas.frameCounter % 8 == 0)
                {
                    shownScore++;
                }
            } else
            {
                for(int l = 0; l < 2; l++)
                {
                    pieceFrames[l] = -1;
                }

                // Once caught up with a positive score: in roundIndex 2 (the final round) the score is folded
                // into roundsTotal and play pauses. Otherwise, after nextRoundDelay has
                // counted down from 10, a new round starts.
                if(GameCanvas.roundScore > 0)
                {
                    if(roundIndex >= 2)
                    {
                        GameView.roundOver = true;
                        roundsTotal += GameCanvas.roundScore;
                        GameCanvas.roundScore = roundsTotal;
                    } else
                    {
                        if(nextRoundDelay == 0)
                        {
                            GameView.this.bannerTimer = 10;
                            GameView.this.transitionX = 32;
                            roundIndex++;
                            roundsTotal += GameCanvas.roundScore;
                            for(int i = 0; i < GameView.this.actorTypes.length; i++)
                            {
                                GameView.this.setSpriteState(i, (byte)0);
                            }

                            aimLineX = 0;
                            aimLineY = aimBoxHeight;
                            aimMovingLeft = false;
                            gaugeLevel = 0;
                            chargeLevel = 0;
                            filledCount = 0;
                            levelUpDelay = -1;
                            levelUpTicks = 0;
                            shakeDirection = 0;
                            countdown = 12;
                            for(int i = 0; i < rollYs.length; i++)
                            {
                                // Rows are spaced by half the tile height, starting midway between
                                // viewHeight and the bottom edge. For example, with viewHeight=40 and tile
                                // height 20, row 0 is at 140 and row 1 at 150.
                                rollYs[i] = ((240 - viewHeight) >> 1) + viewHeight + (i * (tileImage.getHeight() >> 1));
                            }

                            pieceFrames[0] = 1;
                            pieceFrames[1] = 3;
                            scrollStep = 0;
                            shownScore = 0;
                            phase = 0;
                            timeUp = false;
                            GameCanvas.roundScore = 0;
                            nextRoundDelay = 10;
                            GameView.ended = false;
                        } else
                        {
                            nextRoundDelay--;
                        }
                    }
                }
            }
        }

        public void paintSlideIn(Graphics graphics)
        {
            if(GameView.this.bannerTimer <= 0 && GameView.this.transitionX == 0)
            {
                return;
            }
            graphics.setClip(0, 0, 320, 240);
            if(GameView.this.bannerTimer > 0)
            {
                if(GameView.this.transitionX < 320)
                {
                    GameView.this.transitionX += 32;
                } else
                {
                    GameView.this.transitionX = 320;
                    GameView.this.bannerTimer--;
                }
            } else
            if(GameView.this.transitionX < 640)
            {
                GameView.this.transitionX += 32;
            } else
            {
                GameView.this.transitionX = 0;
            }
            if(roundIndex == 1)
            {
                graphics.drawImage(secondRoundImage, ((320 - secondRoundImage.getWidth()) >> 1) + 320 - GameView.this.transitionX, (240 - secondRoundImage.getHeight()) >> 1, 0);
            } else
            if(roundIndex == 2)
            {
                graphics.drawImage(finalImage, ((320 - finalImage.getWidth()) >> 1) + 320 - GameView.this.transitionX, (240 - finalImage.getHeight()) >> 1, 0);
            }
        }

        public void paintNumber(Graphics graphics, int value, int anchorX, int anchorY, boolean useOffset)
        {
            int digits[] = new int[4];
            digits[0] = value / 1000;
            digits[1] = (value % 1000) / 100;
            digits[2] = (value % 100) / 10;
            digits[3] = value % 10;
            // leading zeros are skipped until the first non-zero digit
            boolean started = false;
            for(int i = 0; i < digits.length; i++)
            {
                for(int j = i; j > -1; j--)
                {
                    if(digits[j] > 0)
                    {
                        started = true;
                        break;
                    }
                }

                if(!started)
                {
                    continue;
                }
                int position[] = new int[2];
                if(!useOffset)
                {
                    position[0] = anchorX - ((digits.length - 1 - i) * (digitImage.getWidth() / 10));
                    position[1] = anchorY;
                } else
                {
                    position = pickDirectionOffset(anchorX - ((digits.length - 1 - i) * (digitImage.getWidth() / 10)), anchorY, 1);
                }
                graphics.setClip(position[0], position[1], digitImage.getWidth() / 10, digitImage.getHeight());
                graphics.drawImage(digitImage, position[0] - (digits[i] * (digitImage.getWidth() / 10)), position[1], 0);
            }

        }

        public void paintScore(Graphics graphics)
        {
            GameCanvas.textRenderer.drawText(graphics, roundsTotal + "", 314, 0, 24, GameCanvas.fontImageLarge, 13, 23);
        }
    }

    public final class Lanes {

        public void release()
        {
            if(GameView.this.loader != null)
            {
                GameView.this.loader.release();
            }
            GameView.this.sprites = null;
            GameView.this.actorTypes = null;
            GameView.this.mapImage = null;
            GameView.this.nuqiImage = null;
            GameView.this.comboDigitsImage = null;
            GameView.this.readyImage = null;
            GameView.this.goImage = null;
            GameView.this.gameOverImage = null;
            GameView.this.perfectImage = null;
            GameView.this.awesomeImage = null;
            GameView.this.goodImage = null;
            skyImage = null;
            cloudA = null;
            bottomImage = null;
            cloudC = null;
            GameView.this.levelUpImage = null;
            System.gc();
        }

        public void changeState()
        {
            if(GameView.this.nextState == GameView.this.currentState || GameView.this.nextState < 40)
            {
                return;
            }
            // Clears the shared frame counter, so timing that uses frameCounter modulo something
            // starts fresh in each state.
            GameCanvas.frameCounter = 0;
            switch(GameView.this.nextState)
            {
            case 40:
                startLoading();
                break;

            case 41:
                resetPhase();
                break;
            }
            GameView.this.currentState = GameView.this.nextState;
        }

        public int runState()
        {
            GameView.this.pendingState = -1;
            switch(GameView.this.currentState)
            {
            case 40:
                loadStep();
                break;

            case 41:
                updateGame();
                break;
            }
            if(GameView.this.nextState < 40)
            {
                GameView.this.pendingState = GameView.this.nextState;
                GameView.this.nextState = GameView.this.currentState;
            }
            return GameView.this.pendingState;
        }

        public void paint(Graphics graphics)
        {
            switch(GameView.this.currentState)
            {
            case 40:
                paintLoading(graphics);
                return;

            case 41:
                paintGame(graphics);
                break;
            }
        }

        public void keyPressed(int keyCode)
        {
            switch(GameView.this.currentState)
            {
            case 40:
                onLoadKeyDown(keyCode);
                return;

            case 41:
                onKeyDown(keyCode);
                break;
            }
        }

        public void keyReleased(int keyCode)
        {
            switch(GameView.this.currentState)
            {
            case 40:
                onLoadKeyUp(keyCode);
                return;

            case 41:
                onKeyUp(keyCode);
                break;
            }
        }

        public void resetPhase()
        {
            GameView.loadingStep = 0;
        }

        public void updateGame()
        {
            // Starts the looping track once, on the first game tick. soundState 1 marks it as
            // playing, so the player is not restarted every frame.
            if(GameView.this.game.soundOn && GameView.this.game.soundState != 1)
            {
                GameView.this.game.reloadSound();
                GameCanvas.soundPlayer.load(3);
                GameCanvas.soundPlayer.setVolume(GameView.this.game.soundLevel);
                GameCanvas.soundPlayer.start(-1);
                GameView.this.game.soundState = 1;
            }
            if(GameView.this.running && !GameView.roundOver)
            {
                advanceLevel();
                updateFrog();
                scrollBackground(climbSpeed);
                steerFrog(leftHeld, rightHeld);
                for(int i = 0; i < laneSprites.length; i++)
                {
                    moveLane(laneSprites[i], climbSpeed);
                    if(GameView.livesLeft > 0)
                    {
                        checkCollision(0, laneSprites[i], i);
                    }
                }

                // Slots 26 and up are the +200 items. Each one that reaches state 0 is respawned in
                // the same tick.
                for(int j = 26; j < GameView.this.sprites.length; j++)
                {
                    moveItem(j, climbSpeed);
                    // Reads the lastItemIndex slot, not j, so every pass stores the same sprite's Y.
                    lastItemY = GameView.this.sprites[lastItemIndex].offsetY;
                    if(GameView.this.sprites[j].state == 0)
                    {
                        respawnItem(j);
                    }
                    if(GameView.livesLeft > 0)
                    {
                        checkCollision(0, j, 0);
                    }
                }

                // Adds 1 point every second frame while falling is false.
                if(!falling && climbDistance % 2 == 0)
                {
                    GameCanvas.roundScore++;  // increment by 1 when playing
                }
            }
            for(int k = 0; k < GameView.this.actorTypes.length; k++)
            {
                if(GameView.this.sprites[k].offsetX > 0 && GameView.this.sprites[k].offsetX < 320 && GameView.this.sprites[k].offsetY > 0 && GameView.this.sprites[k].offsetY < 240)
                {
                    GameView.this.sprites[k].update();
                }
            }

            // Freezes play once livesLeft has reached 0, slot 1 is idle and the player has dropped
            // below y=272, past the 240-pixel screen.
            if(GameView.livesLeft == 0 && GameView.this.sprites[GameView.livesLeft + 1].state == 0 && GameView.this.sprites[0].offsetY > 272)
            {
                GameView.roundOver = true;
            }
        }

        public void paintGame(Graphics graphics)
        {
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, 240);
            paintBackground(graphics);
            for(int i = GameView.this.actorTypes.length - 1; i > 0; i--)
            {
                if(GameView.this.sprites[i].offsetX > 0 && GameView.this.sprites[i].offsetX < 320 && GameView.this.sprites[i].offsetY > 0 && GameView.this.sprites[i].offsetY < 240)
                {
                    GameView.this.sprites[i].draw(graphics, GameView.this.sprites[i].offsetX, GameView.this.sprites[i].offsetY);
                }
            }

            if(flashTimer > 0)
            {
                if(flashTimer % 2 == 0)
                {
                    GameView.this.sprites[0].draw(graphics, GameView.this.sprites[0].offsetX, GameView.this.sprites[0].offsetY);
                }
                flashTimer--;
            } else
            {
                GameView.this.sprites[0].draw(graphics, GameView.this.sprites[0].offsetX, GameView.this.sprites[0].offsetY);
            }
            drawScore(graphics);
            drawTransition(graphics);
            if(bonusTicks > 0)
            {
                drawLabel(graphics, bonusX, bonusY, "+200", bonusTicks, false);
                bonusTicks--;
            }

            GameView.this.paintScene(graphics);
            HudIcons.drawIcon(graphics, GameView.this.game.uiImage, UiStrings.blankPair[0], 1);
            HudIcons.drawIcon(graphics, GameView.this.game.uiImage, UiStrings.blankPair[1], 2);
        }

        public void paintBackground(Graphics graphics)
        {
            if(GameView.this.sprites[0].state == 2 || GameView.this.sprites[0].state == 1)
            {
                if(scrollOffset < 320)
                {
                    scrollOffset++;
                } else
                {
                    scrollOffset = 0;
                }
            } else
            if(scrollOffset > 0)
            {
                scrollOffset--;
            } else
            {
                scrollOffset = 320;
            }
            graphics.setClip(0, 0, 320, 240);
            if(bgOffsetY < 74)
            {
                graphics.drawImage(skyImage, 0, -74 + bgOffsetY, 0);
            } else
            {
                graphics.drawImage(skyImage, 0, 0, 0);
            }
            graphics.drawImage(GameView.this.mapImage, 0, 240 - GameView.this.mapImage.getHeight() + bgOffsetY, 0);
            if(bgOffsetY == GameView.this.mapImage.getHeight())
            {
                for(int i = 0; i < 2; i++)
                {
                    if(cloudY < 0)
                    {
                        graphics.drawImage(cloudA, i * 320 - scrollOffset, cloudY, 0);
                    } else
                    if(cloudY < cloudA.getHeight())
                    {
                        // Clips so only the part of cloudA below cloudY shows as the cloud layer moves
                        // down through it.
                        graphics.setClip(0, cloudY, 320, cloudA.getHeight() - cloudY);
                        graphics.drawImage(cloudA, i * 320 - scrollOffset, 0, 0);
                    } else
                    if(cloudY > 240 - bottomImage.getHeight() && cloudY < 240 + (cloudC.getHeight() >> 1))
                    {
                        graphics.setClip(0, 240 - bottomImage.getHeight(), 320, cloudY - (240 - bottomImage.getHeight()));
                        graphics.drawImage(bottomImage, i * 320 - scrollOffset, 240 - bottomImage.getHeight(), 0);
                    } else
                    if(cloudY >= 240 + (cloudC.getHeight() >> 1))
                    {
                        graphics.drawImage(bottomImage, i * 320 - scrollOffset, cloudY - (240 + (cloudC.getHeight() >> 1)) + (240 - bottomImage.getHeight()), 0);
                    }
                    graphics.setClip(0, 0, 320, 240);
                    graphics.drawImage(cloudC, i * 320 - scrollOffset, -(cloudC.getHeight() >> 1) + cloudY, 0);
                }

            }
        }

        public void onKeyDown(int keyId)
        {
            switch(keyId)
            {
            default:
                break;

            case 4:
            case 52: // '4'
                leftHeld = true;
                break;

            case 6:
            case 54: // '6'
                rightHeld = true;
                break;

            // Negative nextState values are picked up by GameCanvas.
            case 10:
                GameView.this.game.resetPending = true;
                GameCanvas.nextState = -13;
                break;

            case 3:
                GameCanvas.nextState = -23;
                break;
            }
        }

        public void onKeyUp(int keyId)
        {
            switch(keyId)
            {
            default:
                break;

            case 4:
            case 52: // '4'
                leftHeld = false;
                break;

            case 6:
            case 54: // '6'
                rightHeld = false;
                break;
            }
        }

        private void startLoading()
        {
            GameView.this.totalSteps = 34;
            GameView.loadingStep = 0;
        }

        private void loadStep()
        {
            if(GameView.loadingStep <= GameView.this.totalSteps - 10)
            {
                GameView.loadingStep++;
            } else
            if(GameView.loadingStep == GameView.this.totalSteps - 9)
            {
                GameView.this.loader = new Graph();
                GameView.this.sprites = new Actor[30];
                GameView.this.actorTypes = new short[30];
                for(int i = 0; i < GameView.this.actorTypes.length; i++)
                {
                    if(i == 0)
                    {
                        GameView.this.actorTypes[i] = (short)i;
                        GameView.this.sprites[i] = new Actor((short)i);
                    } else
                    if(i < 4)
                    {
                        GameView.this.actorTypes[i] = 1;
                        GameView.this.sprites[i] = new Actor((short)1);
                    } else
                    if(i < 14)
                    {
                        GameView.this.actorTypes[i] = 2;
                        GameView.this.sprites[i] = new Actor((short)2);
                    } else
                    if(i < 24)
                    {
                        GameView.this.actorTypes[i] = 3;
                        GameView.this.sprites[i] = new Actor((short)3);
                    } else
                    if(i == 24 || i == 26 || i == 27 || i == 28 || i == 29)
                    {
                        GameView.this.actorTypes[i] = 4;
                        GameView.this.sprites[i] = new Actor((short)4);
                    } else
                    if(i == 25)
                    {
                        GameView.this.actorTypes[i] = 5;
                        GameView.this.sprites[i] = new Actor((short)5);
                    }
                }

                GameView.this.loader.load(GameView.this.actorTypes.length, GameView.this.actorTypes);
                for(int j = 0; j < GameView.this.actorTypes.length; j++)
                {
                    GameView.this.sprites[j].attach(GameView.this.loader);
                    GameView.this.setSpriteState(j, (byte)1);
                    if(j == 0)
                    {
                        GameView.this.sprites[j].action = (byte)j;
                    } else
                    if(j < 4)
                    {
                        GameView.this.sprites[j].action = 1;
                    } else
                    if(j < 14)
                    {
                        GameView.this.sprites[j].action = 2;
                    } else
                    if(j < 24)
                    {
                        GameView.this.sprites[j].action = 3;
                    } else
                    if(j == 24 || j == 26 || j == 27 || j == 28 || j == 29)
                    {
                        GameView.this.sprites[j].action = 4;
                    } else
                    {
                        GameView.this.sprites[j].action = 5;
                    }
                    if(j < 4)
                    {
                        GameView.this.sprites[j].baseOffsetX = spawnPoints[j * 2];
                        GameView.this.sprites[j].offsetX = GameView.this.sprites[j].baseOffsetX;
                        GameView.this.sprites[j].baseOffsetY = spawnPoints[j * 2 + 1];
                        GameView.this.sprites[j].offsetY = GameView.this.sprites[j].baseOffsetY;
                    } else
                    {
                        GameView.this.sprites[j].baseOffsetX = -32;
                        GameView.this.sprites[j].offsetX = GameView.this.sprites[j].baseOffsetX;
                        GameView.this.sprites[j].baseOffsetY = -32;
                        GameView.this.sprites[j].offsetY = GameView.this.sprites[j].baseOffsetY;
                    }
                }

                GameView.loadingStep++;
            } else
            if(GameView.loadingStep == GameView.this.totalSteps - 8)
            {
                GameView.this.mapImage = GameCanvas.assetLoader.loadImage("map12");
                GameView.this.nuqiImage = GameCanvas.assetLoader.loadImage("nuqi");
                GameView.this.readyImage = GameCanvas.assetLoader.loadImage("ready");
                GameView.this.goImage = GameCanvas.assetLoader.loadImage("go");
                GameView.this.gameOverImage = GameCanvas.assetLoader.loadImage("gameover" + GameView.this.game.regionIndex);
                GameView.this.perfectImage = GameCanvas.assetLoader.loadImage("Perfect" + GameView.this.game.regionIndex);
                GameView.this.awesomeImage = GameCanvas.assetLoader.loadImage("Awesome" + GameView.this.game.regionIndex);
                GameView.this.goodImage = GameCanvas.assetLoader.loadImage("good" + GameView.this.game.regionIndex);
                GameView.this.comboDigitsImage = GameCanvas.assetLoader.loadImage("word2");
                GameView.loadingStep++;
            } else
            if(GameView.loadingStep == GameView.this.totalSteps - 7)
            {
                GameCanvas.roundScore = 0; // reset
                GameView.gaugeFill = 0;
                GameView.this.phase = 0;
                GameView.this.introBannerSlide = -64;
                GameView.this.bannerHold = 0;
                GameView.this.running = false;
                GameView.roundOver = false;
                GameView.this.resultBannerSlide = -64;
                GameView.comboDisplayTimer = 0;
                GameView.comboStep = 0;
                GameView.comboCount = 0;
                GameView.this.transitionX = 0;
                GameView.loadingStep++;
            } else
            if(GameView.loadingStep == GameView.this.totalSteps - 6)
            {
                skyImage = GameCanvas.assetLoader.loadImage("sky8");
                cloudA = GameCanvas.assetLoader.loadImage("yun3");
                bottomImage = GameCanvas.assetLoader.loadImage("yun4");
                cloudC = GameCanvas.assetLoader.loadImage("yun5");
                GameView.this.levelUpImage = GameCanvas.assetLoader.loadImage("levelup" + GameView.this.game.regionIndex);
                scrollOffset = 0;
                // The cloud layer starts one image height above the top, so it slides in from off
                // screen.
                cloudY = -cloudA.getHeight(); // cloudA = yun3
                falling = false;
                climbDistance = 0;
                spawnDelay = 0;
                rightHeld = false;
                leftHeld = false;
                climbSpeed = 16;
                peakDistance = 720;
                landingDistance = 0;
                // Must be set before the state switches to 41, because collisions are only checked
                // while livesLeft > 0.
                GameView.livesLeft = 3;
                currentSection = 0;
                fillSlots(levelData[currentSection * 5 + 1], levelData[currentSection * 5 + 2], levelData[currentSection * 5 + 3], levelData[currentSection * 5 + 4]);
                bonusTicks = 0;
                bonusX = 0;
                bonusY = 0;
                resetItems();
                GameView.loadingStep++;
            } else if (GameView.loadingStep == GameView.this.totalSteps - 5) {
                GameView.loadingStep++;
            } else if (GameView.loadingStep == GameView.this.totalSteps - 4) {
                GameView.loadingStep++;
            } else if (GameView.loadingStep == GameView.this.totalSteps - 3) {
                GameView.loadingStep++;
            } else if (GameView.loadingStep == GameView.this.totalSteps - 2) {
                GameView.loadingStep++;
            } else if (GameView.loadingStep == GameView.this.totalSteps - 1) {
                GameView.loadingStep++;
            } else {
                GameView.this.nextState = 41;
            }
        }

        private void paintLoading(Graphics graphics)
        {
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, 240);
            graphics.setColor(0xffffff);
            graphics.drawRect(90, 122, 139, 12);
            for(int i = 0; i < GameView.loadingStep; i++)
            {
                // Brightness pulses with the block index: (i<<2)&0x3f cycles 0..60, its distance
                // from 32 ranges 0..32, and times 4 gives 0..128, so grey runs 64..192. For example,
                // i=8 gives 32&0x3f=32, distance 0, grey=64; i=0 gives distance 32, grey=192.
                int grey = 64 + (Math.abs(32 - (i << 2 & 0x3f)) << 2);
                graphics.setColor(grey, grey, grey);
                graphics.fillRect(92 + (i << 2), 124, 4, 9);
            }

            if(GameView.this.game.regionIndex == 0)
            {
                GameCanvas.textRenderer.drawText(graphics, UiStrings.loadingText[GameView.this.game.regionIndex], 160, 210, 17, GameCanvas.fontImage, 9, 17);
            } else
            {
                graphics.setClip(0, 0, 320, 240);
                graphics.setColor(0xffffff);
                graphics.drawString(UiStrings.loadingText[GameView.this.game.regionIndex], 160, 210, 17);
            }
        }

        private void onLoadKeyDown(int keyId)
        {
        }

        private void onLoadKeyUp(int keyId)
        {
        }
        public Image skyImage;
        public Image cloudA;
        public Image bottomImage;
        public Image cloudC;
        public int scrollOffset;
        public int[] spawnPoints = {
            160, 304, 4, 9, 20, 9, 36, 9
        };
        public int bgOffsetY;
        public int cloudY;
        public boolean falling;
        public int climbDistance;
        public int spawnDelay;
        public boolean rightHeld;
        public boolean leftHeld;
        public int climbSpeed;
        public int peakDistance;
        public int landingDistance;
        public int[] laneSprites;
        public int currentSection;
        public int[] levelData = {
            4000, 10, 0, 0, 0, 5000, 9, 1, 3, 1, 6000, 8, 2, 5, 1, 7000, 8, 2, 4, 1,
            6000, 7, 3, 1, 1, 8000, 6, 4, 3, 1, 8000, 5, 5, 4, 1, 9000, 5, 5, 2, 1,
            9000, 5, 5, 5, 1
        };
        public int flashTimer;
        public int bonusX;
        public int bonusY;
        public int bonusTicks;
        public int lastItemY;
        public int lastItemIndex;
        public int spawnCounts[];

        public Lanes(){
            this.laneSprites = new int[10];
            this.spawnCounts = new int[4];
        }

        public void checkCollision(int playerIndex, int touchedIndex, int passedCount){
            // Nothing happens unless the two bounds overlap, that is, unless overlap returns
            // a positive result.
            if (HudIcons.overlap(sprites[playerIndex].computeBounds(1), sprites[touchedIndex].computeBounds(0)) <= 0){
                return;
            }

            if ((sprites[playerIndex].state == 2 || sprites[playerIndex].state == 10)
                    && (sprites[touchedIndex].action == 2 || sprites[touchedIndex].action == 3)){
                // After a hit, landingDistance and peakDistance are set so the rewind runs for 720
                // frames, and the scroll stops and reverses until then.
                this.landingDistance = this.climbDistance;
                this.peakDistance = this.climbDistance + 720;
                setSpriteState(touchedIndex, (byte)2);

                if (sprites[touchedIndex].action == 3){
                    // GameView.livesLeft is used here both as a sprite index and as the number of
                    // lives left, so the life icon being removed is sprite[livesLeft].
                    setSpriteState(GameView.livesLeft, (byte)2);
                    GameView.livesLeft--;
                    this.flashTimer = 10;
                }

                if (GameView.livesLeft > 0){
                    if (sprites[playerIndex].state == 2){
                        setSpriteState(playerIndex, (byte)1);
                    } else if (sprites[playerIndex].state == 10){
                        setSpriteState(playerIndex, (byte)9);
                    }
                    this.falling = false;

                    if (passedCount > 0){
                        refillSlots(passedCount);
                    }
                    removeOffscreen();
                }
            }

            if (sprites[touchedIndex].action == 4 || sprites[touchedIndex].action == 5){
                setSpriteState(touchedIndex, (byte)2);
                if (sprites[touchedIndex].action == 4){
                    GameCanvas.roundScore += 200;
                    this.bonusTicks = 10;
                    this.bonusX = sprites[touchedIndex].offsetX;
                    this.bonusY = sprites[touchedIndex].offsetY;
                }
                // Restoring a life only works while livesLeft is below 3. This keeps livesLeft within the
                // three icon sprites, 1..3.
                if (sprites[touchedIndex].action == 5 && GameView.livesLeft < 3){
                    GameView.livesLeft++;
                    setSpriteState(GameView.livesLeft, (byte)1);
                }
            }
        }

        public void moveLane(int spriteIndex, int speed){
            if (spriteIndex > 0){
                Actor actor = sprites[spriteIndex];

                // lane sprites bounce between the screen edges
                if (spriteIndex < 24 && actor.state == 1){
                    if (actor.direction == 0){
                        actor.offsetX -= actor.velocity;
                        if (actor.offsetX < 16){
                            actor.direction = 1;
                        }
                    } else {
                        actor.offsetX += actor.velocity;
                        if (actor.offsetX > 304){
                            actor.direction = 0;
                        }
                    }
                }

                if (!this.falling){
                    if (this.climbDistance >= this.landingDistance){
                        actor.offsetY += speed;
                    }
                } else {
                    actor.offsetY -= speed;
                    // While rewinding, a sprite snaps back to its saved baseOffsetY once
                    // climbDistance drops to landingDistance.
                    if (this.climbDistance <= this.landingDistance){
                        actor.offsetY = actor.baseOffsetY;
                    }
                }
            }

        }

        public void fillSlots(int cloudCount, int thunderCount, int itemCount, int lifeCount){
            this.spawnCounts[0] = cloudCount;
            this.spawnCounts[1] = thunderCount;
            this.spawnCounts[2] = itemCount;
            this.spawnCounts[3] = lifeCount;

            int group;
            // Only the first two counts are placed here. spawnCounts[2] and [3] are used up later
            // by refillSlots.
            for (group = 0; group < this.spawnCounts.length - 2; group++){
                for (int i = 0; i < this.spawnCounts[group]; i++){
                    int k = HudIcons.randomInt(10);
                    while (this.laneSprites[k] > 0){
                        k = HudIcons.randomInt(10);
                    }

                    if (group == 0){
                        this.laneSprites[k] = k + 4;
                    } else if (group == 1){
                        this.laneSprites[k] = k + 14;
                    }
                }
            }

            for (int i = 0; i < this.laneSprites.length; i++){
                if (this.laneSprites[i] > 0){
                    sprites[this.laneSprites[i]].direction = (byte)HudIcons.randomInt(2);
                    sprites[this.laneSprites[i]].velocity = 2 * (HudIcons.randomInt(3) + 1);
                    sprites[this.laneSprites[i]].offsetX = 16 * (HudIcons.randomInt(10) + 1);
                    sprites[this.laneSprites[i]].offsetY = -128 * i - 240;
                    sprites[this.laneSprites[i]].baseOffsetY = sprites[this.laneSprites[i]].offsetY;
                }
            }
        }

        public void resetItems(){
            for (int i = 26; i < sprites.length; i++){
                if (sprites[i].state == 0){
                    setSpriteState(i, (byte)1);
                }

                sprites[i].offsetX = (1 + HudIcons.randomInt(20)) * 16;
                // Each background sprite from index 26 on is stacked 224 pixels above the previous
                // one, starting at -240. The last one sets lastItemY, which respawnItem builds on
                // from there.
                sprites[i].offsetY = -(i - 26) * 224 - 240;
                sprites[i].baseOffsetY = sprites[i].offsetY;
            }
            this.lastItemIndex = sprites.length - 1;
            this.lastItemY = sprites[this.lastItemIndex].offsetY;
        }

        public void respawnItem(int spriteIndex){
            setSpriteState(spriteIndex, (byte)1);
            sprites[spriteIndex].offsetX = (1 + HudIcons.randomInt(20)) * 16;
            sprites[spriteIndex].offsetY = this.lastItemY - 224;
            sprites[spriteIndex].baseOffsetY = sprites[spriteIndex].offsetY;
            this.lastItemIndex = spriteIndex;
            this.lastItemY = sprites[spriteIndex].offsetY;
        }

        public void removeOffscreen(){
            for (int i = 26; i < sprites.length; i++){
                if (sprites[i].offsetY > 240){
                    setSpriteState(i, (byte)0);
                }
            }
        }

        public void moveItem(int spriteIndex, int speed){
            if (!this.falling){
                if (this.climbDistance >= this.landingDistance){
                    sprites[spriteIndex].offsetY += speed;
                }
            } else if (this.climbDistance >= this.landingDistance){
                sprites[spriteIndex].offsetY -= speed;
            }

        }

        public void refillSlots(int passedCount){
            int slot;
            int candidate;
            int remainingCount = this.spawnCounts[1];

            // park the passed sprites off screen
            for (slot = 0; slot < passedCount; slot++){
                // Only values above 3 are sprite indices. 0 marks an empty slot, and indices 1..3
                // are never stored in laneSprites.
                if (this.laneSprites[slot] > 3){
                    sprites[this.laneSprites[slot]].baseOffsetX = -32;
                    sprites[this.laneSprites[slot]].offsetX = sprites[this.laneSprites[slot]].baseOffsetX;
                    sprites[this.laneSprites[slot]].baseOffsetY = -32;
                    sprites[this.laneSprites[slot]].offsetY = sprites[this.laneSprites[slot]].baseOffsetY;
                    if (sprites[this.laneSprites[slot]].action == 3){
                        remainingCount--;
                    }
                    this.laneSprites[slot] = 0;
                }
            }

            // The surviving entries move down by passedCount so the nearest sprites stay at the
            // front. baseOffsetY is reset to the current Y, so a later rewind returns them here
            // and not to their spawn point.
            for (slot = passedCount; slot < this.laneSprites.length; slot++){
                if (this.laneSprites[slot] > 0){
                    this.laneSprites[slot - passedCount] = this.laneSprites[slot];
                    sprites[this.laneSprites[slot - passedCount]].baseOffsetY = sprites[this.laneSprites[slot - passedCount]].offsetY;
                    this.laneSprites[slot] = 0;
                }
            }

            slot = HudIcons.randomInt(2);

            if (this.spawnCounts[2 + slot] > 0 && sprites[24 + slot].baseOffsetY == -32){
                this.laneSprites[this.laneSprites.length - passedCount] = 24 + slot;
                sprites[24 + slot].direction = (byte)HudIcons.randomInt(2);
                sprites[24 + slot].velocity = 2 * (HudIcons.randomInt(3) + 1);
                sprites[24 + slot].offsetX = 16 * (HudIcons.randomInt(10) + 1);
                sprites[24 + slot].offsetY = sprites[this.laneSprites[this.laneSprites.length - passedCount - 1]].offsetY - 128;
                sprites[24 + slot].baseOffsetY = sprites[24 + slot].offsetY;
                if (sprites[24 + slot].state != 1){
                    setSpriteState(24 + slot, (byte)1);
                }
                // Spawning one of sprites 24 or 25 uses up one unit of that sprite's count in
                // spawnCounts[2] or spawnCounts[3], which fillSlots set from the stage table.
                this.spawnCounts[2 + slot]--;
            }

            for (slot = 0; slot < this.laneSprites.length; slot++){
                candidate = 14;
                if (this.laneSprites[slot] == 0 && remainingCount < this.spawnCounts[1]){
                    while (sprites[candidate].baseOffsetY != -32){
                        candidate = 14 + HudIcons.randomInt(10);
                    }

                    this.laneSprites[slot] = candidate;
                    sprites[candidate].direction = (byte)HudIcons.randomInt(2);
                    sprites[candidate].velocity = 2 * (HudIcons.randomInt(3) + 1);
                    sprites[candidate].offsetX = 16 * (HudIcons.randomInt(10) + 1);
                    // The new sprite is placed 128 pixels above the previous slot's sprite, so
                    // slot 0 must never be empty here. With slot 0 empty this would read
                    // laneSprites[-1].
                    sprites[candidate].offsetY = sprites[this.laneSprites[slot - 1]].offsetY - 128;
                    sprites[candidate].baseOffsetY = sprites[candidate].offsetY;
                    if (sprites[candidate].state != 1){
                        setSpriteState(candidate, (byte)1);
                    }
                    remainingCount++;
                }
            }

            for (slot = 0; slot < this.laneSprites.length; slot++){
                candidate = 4;
                if (this.laneSprites[slot] == 0){
                    // This is the same random search over 4..13. It is the last fill pass, so
                    // every slot in laneSprites ends up holding a sprite index.
                    while(sprites[candidate].baseOffsetY != -32){
                        candidate = 4 + HudIcons.randomInt(10);
                    }
                    this.laneSprites[slot] = candidate;
                    sprites[candidate].direction = (byte)HudIcons.randomInt(2);
                    sprites[candidate].velocity = 2 * (HudIcons.randomInt(3) + 1);
                    sprites[candidate].offsetX = 16 * (HudIcons.randomInt(10) + 1);
                    sprites[candidate].offsetY = sprites[this.laneSprites[slot - 1]].offsetY - 128;
                    sprites[candidate].baseOffsetY = sprites[candidate].offsetY;
                    if (sprites[candidate].state != 1){
                        setSpriteState(candidate, (byte)1);
                    }
                }
            }

        }

        public void scrollBackground(int bgSpeed){
            // The map first scrolls until bgOffsetY reaches its height, clamped so it equals the
            // height exactly. After that, the cloud layer loops and climbDistance counts the
            // distance travelled.
            if (this.bgOffsetY != GameView.this.mapImage.getHeight()){
                if (!this.falling){
                    if (sprites[0].offsetY == 120){
                        this.bgOffsetY += bgSpeed;
                        if (this.bgOffsetY >= GameView.this.mapImage.getHeight()){
                            this.bgOffsetY = GameView.this.mapImage.getHeight();
                        }
                    }
                } else {
                    this.climbDistance = 0;
                    this.bgOffsetY -= bgSpeed;
                    if (this.bgOffsetY < 0){
                        this.bgOffsetY = 0;
                    }
                }
                return;
            }

            if (!this.falling){
                if (sprites[0].offsetY == 120){
                    this.cloudY += bgSpeed;
                    // The cloud layer wraps to just above the top once it has passed the bottom edge by
                    // the yun4 height plus half the yun5 height.
                    if (this.cloudY >= 240 + this.bottomImage.getHeight() + (this.cloudC.getHeight() >> 1)){
                        this.cloudY = -this.cloudA.getHeight();
                    }
                    this.climbDistance += bgSpeed;
                }
                return;
            }

            if (this.climbDistance > this.landingDistance){
                this.cloudY = this.cloudY - bgSpeed;
                if (this.cloudY <= -this.cloudA.getHeight()){
                    this.cloudY = 240 + this.bottomImage.getHeight() + (cloudC.getHeight() >> 1);
                    if (this.climbDistance <= GameView.this.mapImage.getHeight()){
                        this.bgOffsetY -= bgSpeed;
                    }
                }
                this.climbDistance -= bgSpeed;
            }

        }

        public void updateFrog(){
            updateClimbSpeed();
            if (sprites[0].state == 1 || sprites[0].state == 9){
                if (this.climbDistance < this.peakDistance){
                    sprites[0].offsetY -= this.climbSpeed << 1;
                    if (sprites[0].offsetY < 120){
                        sprites[0].offsetY = 120;
                    }
                } else {
                    this.falling = true;
                    if (sprites[0].state == 1){
                        setSpriteState(0, (byte)2);
                    } else if (sprites[0].state == 9){
                        setSpriteState(0, (byte)10);
                    }
                }
            }

            // The sinking fall only runs in states 2 and 10, and only after the rewind has brought
            // climbDistance back down to landingDistance.
            if ((sprites[0].state != 2 && sprites[0].state != 10) || this.climbDistance > this.landingDistance){
                return;
            }

            sprites[0].offsetY += 32;
            if (sprites[0].offsetY > 304 && GameView.livesLeft > 0){
                setSpriteState(GameView.livesLeft, (byte)2);
                GameView.livesLeft--;
                if (GameView.livesLeft <= 0){
                    return;
                }
                this.falling = false;

                removeOffscreen();
                if (sprites[0].state == 2){
                    setSpriteState(0, (byte)1);
                } else if (sprites[0].state == 10){
                    setSpriteState(0, (byte)9);
                }
            }

        }

        public void updateClimbSpeed(){
            // The frog climbs in steps of 32, then 24, then 16 pixels per frame as climbDistance
            // nears peakDistance. This gives an easing approach to y 120.
            if (this.climbDistance < this.peakDistance - 120){
                this.climbSpeed = 16;
            } else if (this.climbDistance < this.peakDistance - 45){
                this.climbSpeed = 12;
            } else {
                this.climbSpeed = 8;
            }
        }

        public void steerFrog(boolean moveLeft, boolean moveRight){
            if (moveRight){
                if (sprites[0].state == 10){
                    setSpriteState(0, (byte)2);
                } else if (sprites[0].state == 9){
                    setSpriteState(0, (byte)1);
                }
                sprites[0].offsetX += 8;
                if (sprites[0].offsetX > 312){
                    sprites[0].offsetX = 312;
                }
            }

            if (moveLeft){
                if (sprites[0].state == 2){
                    setSpriteState(0, (byte)10);
                } else if (sprites[0].state == 1){
                    setSpriteState(0, (byte)9);
                }
                sprites[0].offsetX -= 8;
                if (sprites[0].offsetX < 8){
                    sprites[0].offsetX = 8;
                }
            }

        }

        public void advanceLevel(){
            // levelData holds five ints per section. The first is the climbDistance at which the level
            // ends, and the next four are the counts passed to fillSlots.
            if (this.climbDistance < levelData[currentSection * 5]){
                return;
            }
            this.climbDistance = 240;
            this.landingDistance = this.climbDistance;
            this.peakDistance = this.climbDistance + 720;
            if (this.currentSection < levelData.length / 5 - 1){
                this.currentSection++;
            }
            GameView.this.bannerTimer = 10;
            GameView.this.transitionX = 32;
            resetItems();
            for (int i = 0; i < this.laneSprites.length; i++){
                sprites[this.laneSprites[i]].baseOffsetX = -32;
                sprites[this.laneSprites[i]].offsetX = sprites[this.laneSprites[i]].baseOffsetX;
                sprites[this.laneSprites[i]].baseOffsetY = -32;
                sprites[this.laneSprites[i]].offsetY = sprites[this.laneSprites[i]].baseOffsetY;
                this.laneSprites[i] = 0;
            }
            fillSlots(levelData[currentSection * 5 + 1], levelData[currentSection * 5 + 2], levelData[currentSection * 5 + 3], levelData[currentSection * 5 + 4]);
        }

        public void drawTransition(Graphics g){
            if (GameView.this.bannerTimer > 0 || GameView.this.transitionX != 0){
                g.setClip(0, 0, 320, 240);
                if (GameView.this.bannerTimer > 0){
                    if (GameView.this.transitionX < 320){
                        GameView.this.transitionX += 32;
                    } else {
                        GameView.this.transitionX = 320;
                        GameView.this.bannerTimer--;
                    }
                } else if (GameView.this.transitionX < 640){
                    GameView.this.transitionX += 32;
                } else {
                    GameView.this.transitionX = 0;
                }

                g.drawImage(GameView.this.levelUpImage, (320 - GameView.this.levelUpImage.getWidth() >> 1) + 320 - GameView.this.transitionX, 240 - GameView.this.levelUpImage.getHeight() >> 1, 0);
            }

        }

        public void drawLabel(Graphics g, int centerX, int y, String text, int phase, boolean largeFont){
            g.setClip(0, 0, 320, 240);
            if (phase % 2 == 0){
                if (largeFont){
                    GameCanvas.textRenderer.drawText(g, text, centerX, y - (20 - 2 * phase), 17, GameCanvas.fontImageLarge, 13, 23);
                } else {
                    GameCanvas.textRenderer.drawText(g, text, centerX, y - (20 - 2 * phase), 17, GameCanvas.fontImage, 9, 17);
                }
            }

        }

        public void drawScore(Graphics g){
            GameCanvas.textRenderer.drawText(g, GameCanvas.roundScore + "", 314, 7, 24, GameCanvas.fontImageLarge, 13, 23);
        }
    }

    public final class Board {
		public int[] cursorStart = { 59, 20 };
		public int comboCount;
		public Image boardImage;
		public Image tileSheet;
		public int gridSize = 7;
		public int[][] refillTiles = new int[gridSize][gridSize];
		public int[][] boardTiles = new int[gridSize][gridSize];
		public int[][] flashFrames = new int[gridSize][gridSize];
		public int flashTimer;
		public boolean boardFull;
		public int originX;
		public int originY;
		public int cursorGridX;
		public int cursorGridY;
		public int cellSize;
		public boolean swapping;
		public int[][] slidingTiles = new int[2][7];
		public int[][] matchedCells = new int[gridSize][gridSize];
		public int comboTimer;
		public int bonusPoints;
		public int lastHundreds;
		public int timeHundreds;
		public int framesPerTick;

		public int timeLeft;
		public int tileKinds;
		public int levelIndex;
		public boolean exiting;
		public Image bannerImage;
		public int bannerX;
		public int barY;

        public void release(){
            if (GameView.this.loader != null) GameView.this.loader.release();
            if (sprites != null) sprites = null;
            if (actorTypes != null) actorTypes = null;
            if (mapImage != null) mapImage = null;
            if (nuqiImage != null) nuqiImage = null;
            if (readyImage != null) readyImage = null;
            if (goImage != null) goImage = null;
            if (gameOverImage != null) gameOverImage = null;
            if (perfectImage != null) perfectImage = null;
            if (awesomeImage != null) awesomeImage = null;
            if (goodImage != null) goodImage = null;
            boardImage = null;
            tileSheet = null;
            if (levelUpImage != null) levelUpImage = null;
            bannerImage = null;
            System.gc();
        }

        public void update(){
            if (GameView.this.nextState != GameView.this.currentState && GameView.this.nextState >= 40){
                GameCanvas.frameCounter = 0;
                switch (GameView.this.nextState){
                    case 40:
                        initLoading();
                        break;
                    case 41:
                        resetTimer();
                        break;
                    default:
                        break;
                }
                GameView.this.currentState = GameView.this.nextState;
            }
        }

        public int runState(){
            GameView.this.pendingState = -1;
            switch (GameView.this.currentState){
                case 40:
                    stepLoading();
                    break;
                case 41:
                    tick();
                    break;
                default:
                    break;
            }
            if (GameView.this.nextState < 40){
                GameView.this.pendingState = GameView.this.nextState;
                GameView.this.nextState = GameView.this.currentState;
            }
            return GameView.this.pendingState;
        }

        public void render(Graphics g){
            switch (GameView.this.currentState){
                case 40:
                    onLoading(g);
                    break;
                case 41:
                    drawScene(g);
                    break;
                default:
                    break;
            }
        }

        public void stepInput(int key){
            switch (GameView.this.currentState){
                case 40:
                    onLoadingKeyPressed(key);
                    break;
                case 41:
                    onKey(key);
                    break;
                default:
                    break;
            }
        }

        public void handleKeyRelease(int key){
            switch (GameView.this.currentState){
                case 40:
                    onKeyRelease(key);
                    break;
                case 41:
                    onPlayKeyReleased(key);
                    break;
                default:
                    break;
            }
        }

        public void resetTimer(){
            GameView.loadingStep = 0;
        }

        public void tick(){
            if (running && !GameView.roundOver){
                settleTiles();
                resetAfterAnimation();
                updateTimer();
                // Every 100 frames, while boardFull is on, the flash is restarted for 12 frames.
                if (GameCanvas.frameCounter % 100 == 0 && boardFull){
                    flashTimer = 12;
                }
                sprites[0].update();
            }
        }

        public void drawScene(Graphics g){
            g.setClip(0, 0, 320, 240);
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            g.drawImage(boardImage, 320 - boardImage.getWidth() >> 1, 223, 36);
            drawBoard(g);
            drawScore(g);
            drawBackground(g);
            drawGradientBar(g, 56, 5, 21, 20, 7, timeHundreds);
            if (running){
                sprites[0].draw(g, sprites[0].offsetX, sprites[0].offsetY);
            }
            drawSwap(g);
            // bonus points float up, then are added to the score
            if (comboTimer > 0){
                drawBlinkingText(g, 160, 120, bonusPoints + "", comboTimer, true);
                comboTimer--;
                if (comboTimer == 0){
                    GameCanvas.roundScore += bonusPoints;
                }
            }
            drawSlideIn(g);
            collectMatches(g);
            GameView.this.paintScene(g);
            HudIcons.drawIcon(g, game.uiImage, UiStrings.blankPair[0], 1);
            HudIcons.drawIcon(g, game.uiImage, UiStrings.blankPair[1], 2);
        }

        public void drawBackground(Graphics g){
            g.setClip(0, 0, 320, 240);
            if (GameCanvas.lastState != -5){
                g.drawImage(boardImage, 320 - boardImage.getWidth() >> 1, 223, 36);
            }
            g.drawImage(mapImage, 0, 240 - mapImage.getHeight(), 0);
        }

        public void drawSlideIn(Graphics g) {
            if (bannerTimer > 0 || transitionX != 0) {
                g.setClip(0, 0, 320, 240);
                if (bannerTimer > 0) {
                    if (transitionX < 320) {
                        transitionX += 32;
                    } else {
                        transitionX = 320;
                        bannerTimer--;
                    }
                } else {
                    if (transitionX < 640) {
                        transitionX += 32;
                    } else {
                        transitionX = 0;
                    }
                    if (transitionX == 0) {
                        if (framesPerTick > 1) {
                            framesPerTick--;
                        }
                        if (GameCanvas.roundScore > 8000) {
                            tileKinds = 6;
                        } else if (GameCanvas.roundScore > 5000) {
                            tileKinds = 5;
                        }
                        // timeLeft is reset to 599, and lastHundreds and timeHundreds both become 599/100
                        // = 5.
                        lastHundreds = timeHundreds = (timeLeft = 599) / 100;
                        levelIndex++;
                        exiting = false;
                        bannerX = (320 - bannerImage.getWidth()) >> 1;
                    }
                }
                g.drawImage(levelUpImage, ((320 - levelUpImage.getWidth()) >> 1) + 320 - transitionX, (240 - levelUpImage.getHeight()) >> 1, 0);
            }
        }

        public void drawBlinkingText(Graphics g, int x, int y, String msg, int framesLeft, boolean largeFont) {
            g.setClip(0, 0, 320, 240);
            // The text is drawn on even framesLeft only, which gives the blinking. It rises by 2 px per
            // framesLeft unit, starting 20 px above y at framesLeft 0.
            if (framesLeft % 2 == 0) {
                if (largeFont) {
                    GameCanvas.textRenderer.drawText(g, msg + "", x, y - (20 - 2 * framesLeft), 17, GameCanvas.fontImageLarge, 13, 23);
                } else {
                    GameCanvas.textRenderer.drawText(g, msg + "", x, y - (20 - 2 * framesLeft), 17, GameCanvas.fontImage, 9, 17);
                }
            }
        }

        public void drawScore(Graphics g) {
            GameCanvas.textRenderer.drawText(g, GameCanvas.roundScore + "", 314, 7, 24, GameCanvas.fontImageLarge, 13, 23);
        }

		public void onKey(int key) {
			switch (key) {
				case 2:
				case 50:
					// Input is ignored during a swap, while matching runs (matchState not 0),
					// during the exit transition, or before the board has settled.
					if (swapping || GameView.matchState != 0 || GameView.this.transitionX != 0 || !boardFull) {
						break;
					}
					// In sprite state 1 the arrow keys move the cursor one cell (cellSize pixels)
					// within the 7 by 7 grid; otherwise they swap the tile under the cursor.
					if (GameView.this.sprites[0].state == 1) {
						if (GameView.this.sprites[0].offsetY > GameView.this.sprites[0].baseOffsetY) {
							GameView.this.sprites[0].offsetY -= cellSize;
							cursorGridY--;
						}
						break;
					}
					beginSwap(cursorGridX, cursorGridY, 0);
					break;
				case 4:
				case 52:
					if (swapping || GameView.matchState != 0 || GameView.this.transitionX != 0 || !boardFull) {
						break;
					}
					if (GameView.this.sprites[0].state == 1) {
						if (GameView.this.sprites[0].offsetX > GameView.this.sprites[0].baseOffsetX) {
							GameView.this.sprites[0].offsetX -= cellSize;
							cursorGridX--;
						}
						break;
					}
					beginSwap(cursorGridX, cursorGridY, 2);
					break;
				case 6:
				case 54:
					if (swapping || GameView.matchState != 0 || GameView.this.transitionX != 0 || !boardFull) {
						break;
					}
					if (GameView.this.sprites[0].state == 1) {
						if (GameView.this.sprites[0].offsetX < GameView.this.sprites[0].baseOffsetX + cellSize * (gridSize - 1)) {
							GameView.this.sprites[0].offsetX += cellSize;
							cursorGridX++;
						}
						break;
					}
					beginSwap(cursorGridX, cursorGridY, 3);
					break;
				case 8:
				case 56:
					if (swapping || GameView.matchState != 0 || GameView.this.transitionX != 0 || !boardFull) {
						break;
					}
					if (GameView.this.sprites[0].state == 1) {
						if (GameView.this.sprites[0].offsetY < GameView.this.sprites[0].baseOffsetY + cellSize * (gridSize - 1)) {
							GameView.this.sprites[0].offsetY += cellSize;
							cursorGridY++;
						}
						break;
					}
					beginSwap(cursorGridX, cursorGridY, 1);
					break;
				case 5: {
					if (swapping || GameView.matchState != 0 || GameView.this.transitionX != 0 || !boardFull) {
						break;
					}
					if (GameView.this.sprites[0].state == 1) {
						GameView.this.setSpriteState(0, (byte) 2);
						break;
					}
					GameView.this.setSpriteState(0, (byte) 1);
					break;
				}
				case 3: {
					GameCanvas.nextState = -23;
					break;
				}
				case 10: {
					GameView.this.game.resetPending = true;
					GameCanvas.nextState = -13;
					break;
				}
			}
		}

		public void onPlayKeyReleased(int key) {
			switch (key) {
				default: {
					break;
				}
			}
		}

		private void initLoading() {
			GameView.this.totalSteps = 34;
			GameView.loadingStep = 0;
		}

		// Loads the stage one step per call; the final call switches to state 41.
		private void stepLoading() {
			if (GameView.loadingStep <= GameView.this.totalSteps - 10) {
				++GameView.loadingStep;
			} else if (GameView.loadingStep == GameView.this.totalSteps - 9) {
				GameView.this.loader = new Graph();
				GameView.this.sprites = new Actor[1];
				GameView.this.actorTypes = new short[1];
				for (int i = 0; i < GameView.this.actorTypes.length; ++i) {
					GameView.this.actorTypes[i] = (short) i;
					GameView.this.sprites[i] = new Actor((short) i);
				}
				GameView.this.loader.load(GameView.this.actorTypes.length, GameView.this.actorTypes);
				for (int i = 0; i < GameView.this.actorTypes.length; ++i) {
					GameView.this.sprites[i].attach(GameView.this.loader);
					GameView.this.setSpriteState(i, (byte) 1);
					GameView.this.sprites[i].action = (byte) i;
					// cursorStart holds the sprite's base x then y; only index 0 exists, so this
					// works for one sprite.
					GameView.this.sprites[i].baseOffsetX = cursorStart[i * 2];
					GameView.this.sprites[i].offsetX = GameView.this.sprites[i].baseOffsetX;
					GameView.this.sprites[i].baseOffsetY = cursorStart[i * 2 + 1];
					GameView.this.sprites[i].offsetY = GameView.this.sprites[i].baseOffsetY;
				}
				++GameView.loadingStep;
			} else if (GameView.loadingStep == GameView.this.totalSteps - 8) {
				GameView.this.mapImage = GameCanvas.assetLoader.loadImage("map13");
				GameView.this.nuqiImage = GameCanvas.assetLoader.loadImage("nuqi");
				GameView.this.readyImage = GameCanvas.assetLoader.loadImage("ready");
				GameView.this.goImage = GameCanvas.assetLoader.loadImage("go");
				GameView.this.gameOverImage = GameCanvas.assetLoader.loadImage("gameover" + GameView.this.game.regionIndex);
				GameView.this.perfectImage = GameCanvas.assetLoader.loadImage("Perfect" + GameView.this.game.regionIndex);
				GameView.this.awesomeImage = GameCanvas.assetLoader.loadImage("Awesome" + GameView.this.game.regionIndex);
				GameView.this.goodImage = GameCanvas.assetLoader.loadImage("good" + GameView.this.game.regionIndex);
				++GameView.loadingStep;
			} else if (GameView.loadingStep == GameView.this.totalSteps - 7) {
				GameCanvas.roundScore = 0;
				GameView.gaugeFill = 0;
				GameView.this.phase = 0;
				GameView.this.introBannerSlide = -64;
				GameView.this.bannerHold = 0;
				GameView.this.running = false;
				GameView.roundOver = false;
				GameView.this.resultBannerSlide = -64;
				++GameView.loadingStep;
			} else if (GameView.loadingStep == GameView.this.totalSteps - 6) {
				boardImage = GameCanvas.assetLoader.loadImage("gezi");
				tileSheet = GameCanvas.assetLoader.loadImage("baoshi");
				GameView.this.levelUpImage = GameCanvas.assetLoader.loadImage("levelup" + GameView.this.game.regionIndex);
				bannerImage = GameCanvas.assetLoader.loadImage("lee12");
				bannerX = 320 - bannerImage.getWidth() >> 1;
				barY = 70 - bannerImage.getHeight() - 20 - 28;
				originX = 58;
				originY = 20;
				cellSize = 29;
				comboCount = 0;
				cursorGridX = 0;
				cursorGridY = 0;
				tileKinds = 4;
				GameView.this.transitionX = 0;
				levelIndex = 0;
				for (int row = 0; row < boardTiles.length; ++row) {
					for (int col = 0; col < boardTiles[row].length; ++col) {
						refillTiles[row][col] = HudIcons.randomInt(tileKinds);
						boardTiles[row][col] = -1;
						flashFrames[row][col] = 0;
						matchedCells[row][col] = -1;
					}
				}

				GameView.matchState = 0;
				findMatches(refillTiles);
				// Refill matched tiles until the starting board has no ready-made match.
				while (GameView.matchState == 2) {
					for (int row = 0; row < refillTiles.length; ++row) {
						for (int col = 0; col < refillTiles[row].length; ++col) {
							if (matchedCells[row][col] <= -1) {
								continue;
							}
							refillTiles[row][col] = HudIcons.randomInt(tileKinds);
						}
					}
					findMatches(refillTiles);
				}
				flashTimer = -1;
				boardFull = false;
				slidingTiles[0][0] = -1;
				slidingTiles[1][0] = -1;
				swapping = false;
				comboTimer = 0;
				bonusPoints = 0;
				framesPerTick = 5;
				// The board starts empty of settled tiles only in the sense that boardFull is
				// false; settleTiles then feeds boardTiles from refillTiles.
				timeLeft = 599;
				timeHundreds = timeLeft / 100;
				lastHundreds = timeHundreds;
				exiting = false;
				++GameView.loadingStep;
			} else if (GameView.loadingStep == GameView.this.totalSteps - 5) {
				++GameView.loadingStep;
			} else if (GameView.loadingStep == GameView.this.totalSteps - 4) {
				++GameView.loadingStep;
			} else if (GameView.loadingStep == GameView.this.totalSteps - 3) {
				++GameView.loadingStep;
			} else if (GameView.loadingStep == GameView.this.totalSteps - 2) {
				++GameView.loadingStep;
			} else if (GameView.loadingStep == GameView.this.totalSteps - 1) {
				++GameView.loadingStep;
			} else {
				GameView.this.nextState = 41;
			}
		}

		private void onLoading(Graphics graphics) {
			graphics.setClip(0, 0, 320, 240);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 320, 240);
			graphics.setColor(16777215);
			graphics.drawRect(90, 122, 139, 12);
			for (int i = 0; i < GameView.loadingStep; ++i) {
				int shade = 64 + (Math.abs(32 - (i << 2 & 63)) << 2);
				graphics.setColor(shade, shade, shade);
				graphics.fillRect(92 + (i << 2), 124, 4, 9);
			}
			if (GameView.this.game.regionIndex == 0) {
				GameCanvas.textRenderer.drawText(graphics, UiStrings.loadingText[GameView.this.game.regionIndex], 160, 210, 17, GameCanvas.fontImage, 9, 17);
				return;
			}
			graphics.setClip(0, 0, 320, 240);
			graphics.setColor(16777215);
			graphics.drawString(UiStrings.loadingText[GameView.this.game.regionIndex], 160, 210, 17);
		}

		private void onLoadingKeyPressed(int key) {
		}

		private void onKeyRelease(int key) {
		}

		public void resetAfterAnimation() {
			if (GameView.matchState == 3) {
				boardFull = false;
				GameView.matchState = 0;
			}
		}

		/**
		 * Runs only while matchState is 2. Each matched cell empties its boardTiles slot and adds 5 to
		 * timeLeft, e.g. a 3-match adds 15 and sets bonusPoints to 60. matchState 3 is then cleared by
		 * resetAfterAnimation, which also clears boardFull so settleTiles starts dropping again.
		 */
		public void collectMatches(Graphics graphics) {
			if (GameView.matchState == 2) {
				int count = 0;
				for (int row = 0; row < matchedCells.length; ++row) {
					for (int col = 0; col < matchedCells[row].length; ++col) {
						if (matchedCells[row][col] != -1) {
							boardTiles[row][col] = -1;
							++count;
						}
					}
				}
				comboTimer = 10;
				bonusPoints = count * 20;
				timeLeft += count * 5;
				GameView.matchState = 3;
			}
		}

		// Marks runs of three or more equal tiles in matchedCells and sets matchState to 2 if any were found.
		public void findMatches(int[][] board) {
			int runValue = -1;
			int runLength = 0;
			int[][] rowRuns = new int[gridSize][gridSize];
			int[][] colRuns = new int[gridSize][gridSize];
			for (int row = 0; row < board.length; ++row) {
				for (int col = 0; col < board[row].length; ++col) {
					rowRuns[row][col] = -1;
					colRuns[row][col] = -1;
					matchedCells[row][col] = -1;
				}
			}
			for (int row = 0; row < board.length; ++row) {
				runValue = -1;
				runLength = 0;
				for (int col = 0; col < board[row].length; ++col) {
					if (board[row][col] != runValue) {
						if (runLength >= 3) {
							for (int k = 0; k < runLength; ++k) {
								rowRuns[row][col - 1 - k] = board[row][col - 1 - k];
							}
						}
						runValue = board[row][col];
						runLength = 1;
					} else {
						++runLength;
					}
					if (col == board[row].length - 1 && runLength >= 3) {
						for (int k = 0; k < runLength; ++k) {
							rowRuns[row][col - k] = board[row][col - k];
						}
					}
				}
				for (int col = 0; col < board[row].length; ++col) {
					if (rowRuns[row][col] <= -1) {
						continue;
					}
					if (row > 0) {
						int prevRow = row - 1;
						if (board[prevRow][col] == rowRuns[row][col] && rowRuns[prevRow][col] == -1) {
							rowRuns[prevRow][col] = rowRuns[row][col];
						}
					}
					if (row >= board.length - 1) {
						continue;
					}
					int nextRow = row + 1;
					if (board[nextRow][col] == rowRuns[row][col] && rowRuns[nextRow][col] == -1) {
						rowRuns[nextRow][col] = rowRuns[row][col];
					}
				}
			}
			for (int col = 0; col < board.length; ++col) {
				runValue = -1;
				runLength = 0;
				for (int row = 0; row < board[col].length; ++row) {
					if (board[row][col] != runValue) {
						if (runLength >= 3) {
							for (int k = 0; k < runLength; ++k) {
								colRuns[row - 1 - k][col] = board[row - 1 - k][col];
							}
						}
						runValue = board[row][col];
						runLength = 1;
					} else {
						++runLength;
					}
					if (row == board[col].length - 1 && runLength >= 3) {
						for (int k = 0; k < runLength; ++k) {
							colRuns[row - k][col] = board[row - k][col];
						}
					}
				}
				for (int row = 0; row < board[col].length; ++row) {
					if (colRuns[row][col] <= -1) {
						continue;
					}
					if (col > 0) {
						int prevCol = col - 1;
						if (board[row][prevCol] == colRuns[row][col] && colRuns[row][prevCol] == -1) {
							colRuns[row][prevCol] = colRuns[row][col];
						}
					}
					if (col >= board.length - 1) {
						continue;
					}
					int nextCol = col + 1;
					if (board[row][nextCol] == colRuns[row][col] && colRuns[row][nextCol] == -1) {
						colRuns[row][nextCol] = colRuns[row][col];
					}
				}
			}
			boolean found = false;
			for (int row = 0; row < matchedCells.length; ++row) {
				for (int col = 0; col < matchedCells[row].length; ++col) {
					if (rowRuns[row][col] > -1) {
						found = true;
						matchedCells[row][col] = rowRuns[row][col];
						continue;
					}
					if (colRuns[row][col] <= -1) {
						continue;
					}
					found = true;
					matchedCells[row][col] = colRuns[row][col];
				}
			}
			if (found) {
				GameView.matchState = 2;
			} else {
				GameView.matchState = 0;
			}
		}

		/**
		 * timeLeft drops by one every framesPerTick frames; with 599 and framesPerTick 5 that is about
		 * 3000 frames. timeHundreds is the hundreds digit; each change in it shifts bannerX by 16.
		 */
		public void updateTimer() {
			if (!exiting) {
				if (timeLeft > 0) {
					if (GameCanvas.frameCounter % framesPerTick == 0) {
						--timeLeft;
					}
					timeHundreds = timeLeft / 100;
					if (timeHundreds < lastHundreds) {
						lastHundreds = timeHundreds;
						bannerX -= 16;
					} else if (timeHundreds > lastHundreds) {
						lastHundreds = timeHundreds;
						bannerX += 16;
					}
				}
				if (lastHundreds == 0) {
					GameView.roundOver = true;
				}
				if (timeHundreds >= 10) {
					GameView.this.bannerTimer = 10;
					GameView.this.transitionX = 32;
					exiting = true;
				}
			}
		}

		public void drawGradientBar(Graphics g, int x, int y, int step, int w, int h, int count) {
			g.setClip(0, 0, 320, 240);
			for (int i = 0; i < count; ++i) {
				g.setColor(255 - 25 * i, 25 * i, 0);
				g.fillRect(x + step * i, y, w, h);
			}
		}

		public void drawSwap(Graphics g) {
			boolean stillMoving = false;
			for (int i = 0; i < slidingTiles.length; ++i) {
				drawTile(g, slidingTiles[i]);
				if (slidingTiles[i][0] > -1) {
					stillMoving = true;
				}
			}
			if (swapping && slidingTiles[0][0] == -1 && slidingTiles[1][0] == -1) {
				findMatches(boardTiles);
				if (GameView.matchState == 0) {
					boardTiles[slidingTiles[0][1]][slidingTiles[0][2]] = slidingTiles[0][5];
					boardTiles[slidingTiles[1][1]][slidingTiles[1][2]] = slidingTiles[1][5];
				} else {
					GameView.this.setSpriteState(0, (byte) 1);
				}
			}
			swapping = stillMoving;
		}

		/**
		 * Moves one tile 6 px per call until it passes one cell; with cellSize 29 that is 0, 6, ...,
		 * 30, so five steps and a 1 px overshoot on the last drawn frame.
		 */
		public void drawTile(Graphics g, int[] slidingTile) {
			if (slidingTile[0] > -1) {
				switch (slidingTile[0]) {
					case 0: {
						if (slidingTile[4] > -cellSize) {
							slidingTile[4] -= 6;
						} else {
							slidingTile[0] = -1;
						}
						break;
					}
					case 1: {
						if (slidingTile[4] < cellSize) {
							slidingTile[4] += 6;
						} else {
							slidingTile[0] = -1;
						}
						break;
					}
					case 2: {
						if (slidingTile[3] > -cellSize) {
							slidingTile[3] -= 6;
						} else {
							slidingTile[0] = -1;
						}
						break;
					}
					case 3: {
						if (slidingTile[3] < cellSize) {
							slidingTile[3] += 6;
						} else {
							slidingTile[0] = -1;
						}
						break;
					}
				}
				if (slidingTile[0] == -1) {
					boardTiles[slidingTile[1]][slidingTile[2]] = slidingTile[6];
				}
				g.setClip(originX + slidingTile[1] * cellSize + slidingTile[3], originY + slidingTile[2] * cellSize + slidingTile[4], cellSize, cellSize);
				// tileSheet is a sheet of tiles stacked vertically; shifting it up by value *
				// cellSize and clipping to one cell picks the tile for that value.
				g.drawImage(tileSheet, originX + slidingTile[1] * cellSize + slidingTile[3], originY + slidingTile[2] * cellSize + slidingTile[4] - slidingTile[5] * cellSize, 0);
			}
		}

		/**
		 * col is the first array index and row the second, matching boardTiles[col][row] and drawBoard.
		 * A move off the edge leaves slidingTiles[1][0] untouched, so no swap starts; this relies on
		 * slidingTiles[1][0] being -1 between swaps.
		 */
		public void beginSwap(int col, int row, int dir) {
			int otherCol = 0;
			int otherRow = 0;
			int ownValue = 0;
			int otherValue = 0;
			switch (dir) {
				case 0: {
					if (row - 1 >= 0) {
						otherCol = col;
						otherRow = row - 1;
						ownValue = boardTiles[col][row];
						otherValue = boardTiles[col][row - 1];
						slidingTiles[1][0] = 1;
						boardTiles[col][row] = -1;
						boardTiles[col][row - 1] = -1;
					}
					break;
				}
				case 1: {
					if (row + 1 <= gridSize - 1) {
						otherCol = col;
						otherRow = row + 1;
						ownValue = boardTiles[col][row];
						otherValue = boardTiles[col][row + 1];
						slidingTiles[1][0] = 0;
						boardTiles[col][row] = -1;
						boardTiles[col][row + 1] = -1;
					}
					break;
				}
				case 2: {
					if (col - 1 >= 0) {
						otherCol = col - 1;
						otherRow = row;
						ownValue = boardTiles[col][row];
						otherValue = boardTiles[col - 1][row];
						slidingTiles[1][0] = 3;
						boardTiles[col][row] = -1;
						boardTiles[col - 1][row] = -1;
					}
					break;
				}
				case 3: {
					if (col + 1 <= gridSize - 1) {
						otherCol = col + 1;
						otherRow = row;
						ownValue = boardTiles[col][row];
						otherValue = boardTiles[col + 1][row];
						slidingTiles[1][0] = 2;
						boardTiles[col][row] = -1;
						boardTiles[col + 1][row] = -1;
					}
					break;
				}
			}
			// slidingTiles[i] layout: 0 direction or -1 when idle, 1 and 2 grid position, 3 and 4 pixel
			// offset, 5 tile value drawn while moving, 6 value written into boardTiles on arrival. Each
			// tile carries the other's value in slot 6, which is what performs the exchange.
			if (slidingTiles[1][0] > -1) {
				slidingTiles[0][0] = dir;
				slidingTiles[0][1] = col;
				slidingTiles[0][2] = row;
				slidingTiles[0][3] = 0;
				slidingTiles[0][4] = 0;
				slidingTiles[0][5] = ownValue;
				slidingTiles[0][6] = otherValue;
				slidingTiles[1][1] = otherCol;
				slidingTiles[1][2] = otherRow;
				slidingTiles[1][3] = 0;
				slidingTiles[1][4] = 0;
				slidingTiles[1][5] = otherValue;
				slidingTiles[1][6] = ownValue;
				swapping = true;
			}
		}

		public void dropTiles(int[][] grid, int kindCount) {
			for (int col = 0; col < grid.length; ++col) {
				for (int row = grid[col].length - 1; row > 0; --row) {
					if (grid[col][row] == -1) {
						grid[col][row] = grid[col][row - 1];
						grid[col][row - 1] = -1;
					}
				}
			}
			for (int col = 0; col < grid.length; ++col) {
				if (grid[col][0] == -1) {
					grid[col][0] = HudIcons.randomInt(kindCount);
				}
			}
		}

		/**
		 * Drops every column by at most one cell per call; a hole at row 0 is filled from the
		 * bottom of the preview grid refillTiles[col][6], which dropTiles then refills. matchState 1 is
		 * only set once no hole remains, so matching waits for a settled board.
		 */
		public void settleTiles() {
			if (!boardFull) {
				for (int col = 0; col < boardTiles.length; ++col) {
					for (int row = boardTiles[col].length - 1; row > -1; --row) {
						if (boardTiles[col][row] != -1) {
							continue;
						}
						if (row == 0) {
							boardTiles[col][row] = refillTiles[col][6];
							refillTiles[col][6] = -1;
							dropTiles(refillTiles, tileKinds);
							continue;
						}
						boardTiles[col][row] = boardTiles[col][row - 1];
						boardTiles[col][row - 1] = -1;
					}
				}
				boardFull = true;
				for (int col = 0; col < boardTiles.length; ++col) {
					for (int row = 0; row < boardTiles[col].length; ++row) {
						if (boardTiles[col][row] == -1) {
							boardFull = false;
						}
					}
				}

				if (boardFull) {
					GameView.matchState = 1;
				}
			}
			if (GameView.matchState == 1) {
				findMatches(boardTiles);
			}
		}

		public void advanceFlash() {
			for (int col = 0; col < flashFrames.length; ++col) {
				if (flashTimer - col <= 6 && flashTimer - col >= 0) {
					flashFrames[col][flashTimer - col] = 4;
				}
			}
			if (flashTimer > -1) {
				--flashTimer;
			}
		}

		public void drawBoard(Graphics g) {
			g.setClip(0, 0, 320, 240);
			for (int col = 0; col < boardTiles.length; ++col) {
				for (int row = 0; row < boardTiles[col].length; ++row) {
					g.setClip(originX + col * cellSize, originY + row * cellSize, cellSize, cellSize);
					if (flashFrames[col][row] > 0) {
						--flashFrames[col][row];
					}
					// A nonzero flashFrames value shifts the sheet sideways by whole cells, selecting
					// another column of the sheet for the highlight.
					g.drawImage(tileSheet, originX + col * cellSize - flashFrames[col][row] * cellSize, originY + row * cellSize - boardTiles[col][row] * cellSize, 0);
				}
			}
			advanceFlash();
		}
    }

    public final class PuzzleBoard {

        /**
         * nodePos holds x,y pairs indexed by sprite: pair 0 is the cursor sprite's start and pairs
         * 1..15 are the board nodes, so node n (1-based) sits at nodePos[2n], nodePos[2n+1].
         * landingNodes and jumpedNodes are indexed by node-1 and run in parallel: for node i,
         * landingNodes[i][k] is the landing node and jumpedNodes[i][k] is the node jumped over, both
         * 0-based.
         */
        public int[] nodePos = { 143, 35, 143, 35, 127, 63, 159, 63, 111, 91, 143, 91, 175, 91, 95, 119, 127, 119, 159, 119, 191, 119, 79, 147, 111, 147, 143, 147, 175, 147, 207, 147 }, landingNodes[] = { { 3, 5 }, { 6, 8 }, { 7, 9 }, { 0, 5, 10, 12 }, { 11, 13 }, { 0, 3, 12, 14 }, { 1, 8 }, { 2, 9 }, { 1, 6 }, { 2, 7 }, { 3, 12 }, { 4, 13 }, { 3, 5, 10, 14 }, { 4, 11 }, { 5, 12 } }, jumpedNodes[] = { { 1, 2 }, { 3, 4 }, { 4, 5 }, { 1, 4, 6, 7 }, { 7, 8 }, { 2, 4, 8, 9 }, { 3, 7 }, { 4, 8 }, { 4, 7 }, { 5, 8 }, { 6, 11 }, { 7, 12 }, { 7, 8, 11, 13 }, { 8, 12 }, { 9, 13 } };

        /**
         * rowStart gives the first cursor (1-based node) of each row, so row r holds nodes
         * rowStart[r]+1 .. rowStart[r+1]; currentRow tracks the cursor's row, 0 to 4. nodeState is
         * 0-based per node: 1 means occupied, -1 means empty.
         */
        public int cursor, selectedPeg, currentRow, secondsLeft, secondsUnit, rowStart[] = { 0, 4, 7, 11, 16 }, nodeState[] = new int[15];

        public boolean armed;
        public Image startImage;

        public void releaseImages() {
            if (loader != null) {
                loader.release();
            }
            sprites = null;
            actorTypes = null;
            mapImage = null;
            nuqiImage = readyImage = goImage = gameOverImage = perfectImage = awesomeImage = goodImage = startImage = null;
            System.gc();
        }

        public void update() {
            // The state switches at most once per call. On entering it, frameCounter is reset and
            // the state's init step runs before currentState is updated.
            if (nextState != currentState && nextState >= 40) {
                GameCanvas.frameCounter = 0;
                switch (nextState) {
                    case 40:
                        initState();
                        break;
                    case 41:
                        resetTimer();
                        break;
                }
                currentState = nextState;
                return;
            }
        }

        public int tick() {
            pendingState = -1;
            switch (currentState) {
                case 40:
                    stepInit();
                    break;
                case 41:
                    updateRound();
                    break;
            }
            if (nextState < 40) {
                pendingState = nextState;
                nextState = currentState;
            }
            return pendingState;
        }

        public void paintState(Graphics g) {
            switch (currentState) {
                case 40:
                    paintLoading(g);
                    break;
                case 41:
                    paintPlay(g);
                    break;
            }
        }

        public void handleKey(int keyCode) {
            switch (currentState) {
                case 40:
                    onIdle(keyCode);
                    break;
                case 41:
                    handleCommand(keyCode);
                    break;
            }
        }

        public void handleInput(int keyCode) {
            switch (currentState) {
                case 40:
                    onBegin(keyCode);
                    break;
                case 41:
                    ignoreKey(keyCode);
                    break;
            }
        }

        public void resetTimer() {
            loadingStep = 0;
        }

        public void updateRound() {
            if (game.soundOn && game.soundState != 1) {
                game.reloadSound();
                GameCanvas.soundPlayer.load(5);
                GameCanvas.soundPlayer.setVolume(game.soundLevel);
                GameCanvas.soundPlayer.start(-1);
                game.soundState = 1;
            }
            if (running) {
                if (sprites[0].state == 0) {
                    setSpriteState(0, (byte) 1);
                    setSpriteState(cursor, (byte) 3);
                }
                if (sprites[cursor].state == 2 && !armed && !roundOver) {
                    checkWin();
                    armed = true;
                }
                for (int i = 0; i < actorTypes.length; i++) {
                    sprites[i].update();
                }
            }
        }

        public void paintPlay(Graphics g) {
            g.setClip(0, 0, 320, 240);
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            paintBackground(g);
            for (int i = actorTypes.length - 1; i > -1; i--) {
                sprites[i].draw(g, sprites[i].offsetX, sprites[i].offsetY);
            }
            paintHud(g);
            paintScene(g);
            HudIcons.drawIcon(g, game.uiImage, UiStrings.blankPair[0], 1);
            HudIcons.drawIcon(g, game.uiImage, UiStrings.blankPair[1], 2);
        }

        public void paintBackground(Graphics g) {
            g.setClip(0, 0, 320, 240);
            g.drawImage(mapImage, 0, 240 - mapImage.getHeight(), 0);
            g.drawImage(startImage, (320 - startImage.getWidth() >> 1) + 4, 240 - startImage.getHeight() + 2, 0);
        }

        public void handleCommand(int keyCode) {
            switch (keyCode) {
                case 2:
                case 50:
                    moveCursor(2);
                    break;
                case 3:
                    GameCanvas.nextState = -23;
                    break;
                case 4:
                case 52:
                    moveCursor(1);
                    break;
                case 5:
                    if (running && !roundOver && armed) {
                        if (nodeState[cursor - 1] == 1) {
                            if (cursor != selectedPeg) {
                                if (selectedPeg > -1) {
                                    setSpriteState(selectedPeg, (byte) 2);
                                }
                                setSpriteState(cursor, (byte) 4);
                                selectedPeg = cursor;
                            } else {
                                setSpriteState(cursor, (byte) 2);
                                selectedPeg = -1;
                            }
                        } else {
                            tryMatch();
                        }
                    }
                    break;
                case 6:
                case 54:
                    moveCursor(0);
                    break;
                case 8:
                case 56:
                    moveCursor(3);
                    break;
                case 10:
                    game.resetPending = true;
                    GameCanvas.nextState = -13;
                    break;
            }
        }

        public void ignoreKey(int keyCode) {
            switch (keyCode) {
            }
        }

        private void initState() {
            totalSteps = 34;
            loadingStep = 0;
        }

        // Loading is spread over several frames, one step per call.
        private void stepInit() {
            // With totalSteps 34, loadingStep counts 0..24 as pure delay frames, then one load step per
            // frame from 25 to 33, and state 41 is requested at 34. The loading bar in
            // paintLoading draws one segment per loadingStep value.
            if (loadingStep <= totalSteps - 10) {
                loadingStep++;
            } else if (loadingStep == totalSteps - 9) {
                loader = new Graph();
                sprites = new Actor[16];
                actorTypes = new short[16];
                for (int i = 0; i < actorTypes.length; i++) {
                    if (i < 1) {
                        actorTypes[i] = (short) i;
                        sprites[i] = new Actor((short) i);
                    } else {
                        actorTypes[i] = 1;
                        sprites[i] = new Actor((short) 1);
                    }
                }
                loader.load(actorTypes.length, actorTypes);
                for (int i = 0; i < actorTypes.length; i++) {
                    sprites[i].attach(loader);
                    setSpriteState(i, (byte) 1);
                    if (i < 1) {
                        sprites[i].action = (byte) i;
                    } else {
                        sprites[i].action = 1;
                    }
                    sprites[i].baseOffsetX = nodePos[2 * i];
                    sprites[i].offsetX = sprites[i].baseOffsetX;
                    sprites[i].baseOffsetY = nodePos[2 * i + 1];
                    sprites[i].offsetY = sprites[i].baseOffsetY;
                }
                loadingStep++;
            } else if (loadingStep == totalSteps - 8) {
                mapImage = GameCanvas.assetLoader.loadImage("map14");
                nuqiImage = GameCanvas.assetLoader.loadImage("nuqi");
                readyImage = GameCanvas.assetLoader.loadImage("ready");
                goImage = GameCanvas.assetLoader.loadImage("go");
                gameOverImage = GameCanvas.assetLoader.loadImage("gameover" + game.regionIndex);
                perfectImage = GameCanvas.assetLoader.loadImage("Perfect" + game.regionIndex);
                awesomeImage = GameCanvas.assetLoader.loadImage("Awesome" + game.regionIndex);
                goodImage = GameCanvas.assetLoader.loadImage("good" + game.regionIndex);
                loadingStep++;
            } else if (loadingStep == totalSteps - 7) {
                GameCanvas.roundScore = 0;
                introBannerSlide = resultBannerSlide = gaugeFill = phase = bannerHold = 0;
                // introBannerSlide and resultBannerSlide end at -64; the zeroing on the line above is overwritten for
                // both.
                introBannerSlide = -64;
                roundOver = running = false;
                resultBannerSlide = -64;
                loadingStep++;
            } else if (loadingStep == totalSteps - 6) {
                // emptyNode is a 0-based node index in 0..14 and marks the one empty node; every
                // other node is filled. Its sprite is emptyNode+1 because sprite 0 is the cursor.
                int emptyNode = HudIcons.randomInt(15);
                // The cursor starts on node 1 unless node 1 is the empty one (emptyNode 0), in which
                // case it starts on node 2.
                if (emptyNode != 0) {
                    cursor = 1;
                } else {
                    cursor = 2;
                }
                sprites[0].baseOffsetX = nodePos[2 * cursor];
                sprites[0].offsetX = sprites[0].baseOffsetX;
                sprites[0].baseOffsetY = nodePos[2 * cursor + 1];
                sprites[0].offsetY = sprites[0].baseOffsetY;
                selectedPeg = -1;
                currentRow = 0;
                setSpriteState(0, (byte) 0);
                for (int i = 0; i < nodeState.length; i++) {
                    if (i != emptyNode) {
                        nodeState[i] = 1;
                    } else {
                        nodeState[i] = -1;
                        setSpriteState(i + 1, (byte) 0);
                    }
                }
                armed = true;
                secondsUnit = 0;
                secondsLeft = 30;
                startImage = GameCanvas.assetLoader.loadImage("lee13");
                loadingStep++;
            } else if (loadingStep == totalSteps - 5) {
                loadingStep++;
            } else if (loadingStep == totalSteps - 4) {
                loadingStep++;
            } else if (loadingStep == totalSteps - 3) {
                loadingStep++;
            } else if (loadingStep == totalSteps - 2) {
                loadingStep++;
            } else if (loadingStep == totalSteps - 1) {
                loadingStep++;
            } else {
                nextState = 41;
            }
        }

        private void paintLoading(Graphics g) {
            g.setClip(0, 0, 320, 240);
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            g.setColor(16777215);
            g.drawRect(90, 122, 139, 12);
            for (int i = 0; i < loadingStep; i++) {
                int color = 64 + (Math.abs(32 - (i * 4 & 63)) * 4);
                g.setColor(color, color, color);
                g.fillRect(92 + i * 4, 124, 4, 9);
            }
            if (game.regionIndex == 0) {
                GameCanvas.textRenderer.drawText(g, UiStrings.loadingText[game.regionIndex], 160, 210, 17, game.fontImage, 9, 17);
            } else {
                g.setClip(0, 0, 320, 240);
                g.setColor(16777215);
                g.drawString(UiStrings.loadingText[game.regionIndex], 160, 210, 17);
            }
        }

        private void onIdle(int keyCode) {
        }

        private void onBegin(int keyCode) {
        }

        public void paintTimer(Graphics g) {
            int highTens = secondsLeft / 10, highOnes = secondsLeft % 10, lowTens = secondsUnit / 10, lowOnes = secondsUnit % 10;
            if (running && !roundOver && sprites[0].state == 1) {
                if (secondsUnit > 0) {
                    secondsUnit--;
                } else {
                    secondsUnit = 59;
                    secondsLeft--;
                }
                // On 00:00 input is disarmed, the cursor actor is switched to state 3 and play
                // ends.
                if (secondsLeft == 0 && secondsUnit == 0) {
                    armed = false;
                    setSpriteState(0, (byte) 3);
                    roundOver = true;
                }
            }
            GameCanvas.textRenderer.drawText(g, highTens + "", 4, 7, 20, game.fontImageLarge, 13, 23);
            GameCanvas.textRenderer.drawText(g, highOnes + "", 20, 7, 20, game.fontImageLarge, 13, 23);
            GameCanvas.textRenderer.drawText(g, ":", 36, 7, 20, game.fontImageLarge, 13, 23);
            GameCanvas.textRenderer.drawText(g, lowTens + "", 52, 7, 20, game.fontImageLarge, 13, 23);
            GameCanvas.textRenderer.drawText(g, lowOnes + "", 68, 7, 20, game.fontImageLarge, 13, 23);
        }

        // When no move is left, the remaining time is added to the score and the round ends.
        public void checkWin() {
            boolean noMoveLeft = true;
            for (int i = 0; i < landingNodes.length; i++) {
                if (nodeState[i] == 1) {
                    for (int j = 0; j < landingNodes[i].length; j++) {
                        // The landing node (landingNodes) must be empty and the jumped-over node
                        // (jumpedNodes) occupied. The peg then jumps from node i across
                        // the occupied node into the empty one, and the occupied node is the one consumed.
                        if (nodeState[landingNodes[i][j]] == -1 && nodeState[jumpedNodes[i][j]] == 1) {
                            noMoveLeft = false;
                            break;
                        }
                    }
                }
                if (!noMoveLeft) {
                    break;
                }
            }
            if (noMoveLeft) {
                GameCanvas.roundScore += secondsLeft * 100;
                GameCanvas.roundScore += secondsUnit * 10;
                roundOver = true;
            }
        }

        public void tryMatch() {
            if (selectedPeg > -1) {
                // targetNode and pegNode convert the 1-based cursor and selectedPeg to 0-based indices for
                // the tables.
                int targetNode = cursor - 1, pegNode = selectedPeg - 1;
                for (int k = 0; k < landingNodes[pegNode].length; k++) {
                    if (landingNodes[pegNode][k] == targetNode && nodeState[jumpedNodes[pegNode][k]] == 1) {
                        // A match clears the selected node and the jumped-over node, fills the
                        // cursor node, scores 150, and disarms input until updateRound sees the
                        // cursor sprite back in state 2 and runs checkWin.
                        setSpriteState(jumpedNodes[pegNode][k] + 1, (byte) 5);
                        nodeState[jumpedNodes[pegNode][k]] = -1;
                        setSpriteState(selectedPeg, (byte) 5);
                        nodeState[selectedPeg - 1] = -1;
                        selectedPeg = -1;
                        setSpriteState(cursor, (byte) 1);
                        nodeState[cursor - 1] = 1;
                        GameCanvas.roundScore += 150;
                        armed = false;
                        break;
                    }
                }
            }
        }

        /**
         * This maps a 1-based node to its row using rowStart: node 1 is row 0, 2-3 row 1, 4-6 row
         * 2, 7-10 row 3, 11-15 row 4. Left and right wrapping across rows keep currentRow in sync this
         * way.
         */
        public void setRowFor(int nodeNumber) {
            if (nodeNumber == 1) {
                currentRow = 0;
            } else if (nodeNumber <= 3) {
                currentRow = 1;
            } else if (nodeNumber <= 6) {
                currentRow = 2;
            } else if (nodeNumber <= 10) {
                currentRow = 3;
            } else if (nodeNumber <= 15) {
                currentRow = 4;
            }
        }

        public void moveCursor(int direction) {
            if (running && !roundOver && armed) {
                if (sprites[cursor].state == 3) {
                    setSpriteState(cursor, (byte) 2);
                }
                switch (direction) {
                    case 0:
                        if (cursor < 15) {
                            cursor++;
                        } else {
                            cursor = 1;
                        }
                        setRowFor(cursor);
                        break;
                    case 1:
                        if (cursor > 1) {
                            cursor--;
                        } else {
                            cursor = 15;
                        }
                        setRowFor(cursor);
                        break;
                    case 2:
                        if (cursor == rowStart[currentRow]) {
                            currentRow = 0;
                            cursor = 1;
                        } else if (currentRow > 0) {
                            cursor -= currentRow;
                            currentRow--;
                        } else {
                            currentRow = 4;
                            cursor = 11;
                        }
                        break;
                    case 3:
                        if (currentRow < 4) {
                            currentRow++;
                            cursor += currentRow;
                        } else {
                            currentRow = 0;
                            cursor = 1;
                        }
                        break;
                }
                if (sprites[cursor].state == 2) {
                    setSpriteState(cursor, (byte) 3);
                }
                sprites[0].offsetX = nodePos[2 * cursor];
                sprites[0].offsetY = nodePos[2 * cursor + 1];
            }
        }

        public void paintHud(Graphics g) {
            paintTimer(g);
            GameCanvas.textRenderer.drawText(g, GameCanvas.roundScore + "", 314, 7, 24, game.fontImageLarge, 13, 23);
        }

    }

    // Scene with three rings of balls; states 40 (loading) and 41 (playing).
    public final class ReelScene {
        public int[] actorStart = {-50, -80, -50, -80, -50, -80};
        // Twelve (x, y) points per ring, outer ring first.
        public int[][] ringPoints = {{71, 28, 116, 3, 179, 3, 222, 28, 245, 72, 245, 129, 222, 171, 181, 195, 114, 195, 73, 170,
                47, 130, 47, 73},
                {93, 50, 127, 31, 169, 31, 200, 50, 217, 81, 217, 120, 200, 150, 171, 168, 125, 168, 94, 149, 76, 119,
                76, 82},
                {116, 71, 136, 57, 159, 57, 179, 71, 191, 89, 191, 110, 178, 128, 159, 141, 136, 141, 116, 128, 103,
                111, 103, 90}};
        public Image ballImage;
        public Image arrowImage;
        public Image taijiImage;
        public Image footerImage;
        public int[][] ballFrame = new int[3][4];
        public int[][] ballType = new int[3][4];
        public int[][] ballX = new int[3][4];
        public int[][] ballY = new int[3][4];
        public int[][] slotOrder = new int[3][4];
        public int[] positionIndex = new int[12];
        public int[] arrowPositions = {151, 58, 151, 143, 111, 99, 194, 99};
        public int selectedRing;
        public int rotateSteps;
        public boolean fastSpin;
        public int baseSpeed;
        public int pointerAngle;
        public int timeHigh;
        public int timeLow;
        public int matchCount;
        public int level;

        public void release() {
            if (GameView.this.loader != null) {
                GameView.this.loader.release();
            }
            GameView.this.sprites = null;
            GameView.this.actorTypes = null;
            GameView.this.mapImage = null;
            GameView.this.nuqiImage = null;
            GameView.this.readyImage = null;
            GameView.this.goImage = null;
            GameView.this.gameOverImage = null;
            GameView.this.perfectImage = null;
            GameView.this.awesomeImage = null;
            GameView.this.goodImage = null;
            GameView.this.levelUpImage = null;
            ballImage = null;
            arrowImage = null;
            taijiImage = null;
            footerImage = null;
            System.gc();
        }

        public void changeState() {
            if (GameView.this.nextState != GameView.this.currentState && GameView.this.nextState >= 40) {
                GameCanvas.frameCounter = 0;
                switch (GameView.this.nextState) {
                    case 40:
                        startLoading();
                        break;
                    case 41:
                        startPlay();
                        break;
                    default:
                        break;
                }
                GameView.this.currentState = GameView.this.nextState;
                return;
            }
        }

        public int update() {
            GameView.this.pendingState = -1;
            switch (GameView.this.currentState) {
                case 40:
                    updateLoading();
                    break;
                case 41:
                    updatePlay();
                    break;
                default:
                    break;
            }
            // A target below 40 leaves this scene. It is returned once, and nextState is reset
            // so the request does not repeat.
            if (GameView.this.nextState < 40) {
                GameView.this.pendingState = GameView.this.nextState;
                GameView.this.nextState = GameView.this.currentState;
            }
            return GameView.this.pendingState;
        }

        public void paint(Graphics graphics) {
            switch (GameView.this.currentState) {
                case 40:
                    paintLoading(graphics);
                    break;
                case 41:
                    paintPlay(graphics);
                    break;
                default:
                    break;
            }
        }

        public void keyPressed(int key) {
            switch (GameView.this.currentState) {
                case 40:
                    loadingKeyPressed(key);
                    break;
                case 41:
                    playKeyPressed(key);
                    break;
                default:
                    break;
            }
        }

        public void keyReleased(int key) {
            switch (GameView.this.currentState) {
                case 40:
                    loadingKeyReleased(key);
                    break;
                case 41:
                    playKeyReleased(key);
                    break;
                default:
                    break;
            }
        }

        public void startPlay() {
            GameView.loadingStep = 0;
        }

        public void updatePlay() {
            // Music is started only once per play session. soundState 1 marks that it is running.
            if (GameView.this.game.soundOn && GameView.this.game.soundState != 1) {
                GameView.this.game.reloadSound();
                GameCanvas.soundPlayer.load(5);
                GameCanvas.soundPlayer.setVolume(GameView.this.game.soundLevel);
                GameCanvas.soundPlayer.start(-1);
                GameView.this.game.soundState = 1;
            }
            if (GameView.this.running) {
                for (int i = 0; i < GameView.this.actorTypes.length; i++) {
                    GameView.this.sprites[i].update();
                }
            }
            if (GameView.this.running && !GameView.roundOver) {
                checkMatch();
                updateRotation();
            }
            // Every ten matches the level rises and the level-up banner slides in.
            if (this.matchCount >= 10) {
                GameView.this.transitionX = 32;
                GameView.this.bannerTimer = 10;
                this.matchCount = 0;
                level++;
            }
        }

        public void paintPlay(Graphics graphics) {
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, 240);
            paintMap(graphics);
            paintPointer(graphics);
            paintTaiji(graphics);
            paintBalls(graphics);
            paintArrows(graphics);
            for (int i = 0; i < GameView.this.actorTypes.length; i++) {
                GameView.this.sprites[i].draw(graphics, GameView.this.sprites[i].offsetX, GameView.this.sprites[i].offsetY);
            }
            paintTimer(graphics);
            drawFrame(graphics, footerImage, 0, 320 - footerImage.getWidth() >> 1, 236 - footerImage.getHeight(), 0, 1, 1);
            paintLevelUp(graphics);
            paintScore(graphics);
            GameView.this.paintScene(graphics);
            HudIcons.drawIcon(graphics, GameView.this.game.uiImage, UiStrings.blankPair[0], 1);
            HudIcons.drawIcon(graphics, GameView.this.game.uiImage, UiStrings.blankPair[1], 2);
        }

        public void paintMap(Graphics graphics) {
            graphics.setClip(0, 0, 320, 240);
            graphics.drawImage(GameView.this.mapImage, 0, 240 - GameView.this.mapImage.getHeight(), 0);
        }

        public void playKeyPressed(int key) {
            switch (key) {
                case 2:
                case 50:
                    if (GameView.this.running && !GameView.roundOver && GameView.this.transitionX == 0 && rotateSteps == 0 && selectedRing < 2) {
                        selectedRing++;
                    }
                    break;
                case 3:
                    GameCanvas.nextState = -23;
                    break;
                case 4:
                case 52:
                    if (GameView.this.running && !GameView.roundOver && GameView.this.transitionX == 0 && rotateSteps == 0) {
                        rotateSteps = -3;
                    }
                    break;
                case 5:
                    if (GameView.this.running && !GameView.roundOver && GameView.this.transitionX == 0) {
                        fastSpin = true;
                        if (pointerAngle > 75 && pointerAngle < 90) {
                            pointerAngle = 90;
                        } else if (pointerAngle > 165 && pointerAngle < 180) {
                            pointerAngle = 180;
                        } else if (pointerAngle > 255 && pointerAngle < 270) {
                            pointerAngle = 270;
                        }
                    }
                    break;
                case 6:
                case 54:
                    if (GameView.this.running && !GameView.roundOver && GameView.this.transitionX == 0 && rotateSteps == 0) {
                        rotateSteps = 3;
                    }
                    break;
                case 8:
                case 56:
                    if (GameView.this.running && !GameView.roundOver && GameView.this.transitionX == 0 && rotateSteps == 0 && selectedRing > 0) {
                        selectedRing--;
                    }
                    break;
                case 10:
                    GameView.this.game.resetPending = true;
                    GameCanvas.nextState = -13;
                    break;
                default:
                    break;
            }
        }

        public void playKeyReleased(int key) {
            switch (key) {
                case 5:
                    fastSpin = false;
                    break;
                default:
                    break;
            }
        }

        private void startLoading() {
            GameView.this.totalSteps = 34;
            GameView.loadingStep = 0;
        }

        // Loads the scene one step per frame so the progress bar can advance.
        private void updateLoading() {
            // totalSteps is 34, so steps 0..24 only advance the bar. The real work happens in steps
            // 25..29, steps 30..33 are idle, and step 34 switches to play.
            if (GameView.loadingStep <= GameView.this.totalSteps - 10) {
                GameView.loadingStep++;
            } else if (GameView.loadingStep == GameView.this.totalSteps - 9) {
                GameView.this.loader = new Graph();
                GameView.this.sprites = new Actor[3];
                GameView.this.actorTypes = new short[3];
                for (int i = 0; i < GameView.this.actorTypes.length; i++) {
                    GameView.this.actorTypes[i] = 0;
                    GameView.this.sprites[i] = new Actor((short) 0);
                }
                GameView.this.loader.load(GameView.this.actorTypes.length, GameView.this.actorTypes);
                for (int i = 0; i < GameView.this.actorTypes.length; i++) {
                    GameView.this.sprites[i].attach(GameView.this.loader);
                    GameView.this.setSpriteState(i, (byte) 0);
                    GameView.this.sprites[i].action = 1;
                    GameView.this.sprites[i].baseOffsetX = actorStart[i * 2];
                    GameView.this.sprites[i].offsetX = GameView.this.sprites[i].baseOffsetX;
                    GameView.this.sprites[i].baseOffsetY = actorStart[i * 2 + 1];
                    GameView.this.sprites[i].offsetY = GameView.this.sprites[i].baseOffsetY;
                }
                GameView.loadingStep++;
            } else if (GameView.loadingStep == GameView.this.totalSteps - 8) {
                GameView.this.mapImage = GameCanvas.assetLoader.loadImage("map16");
                GameView.this.nuqiImage = GameCanvas.assetLoader.loadImage("nuqi");
                GameView.this.readyImage = GameCanvas.assetLoader.loadImage("ready");
                GameView.this.goImage = GameCanvas.assetLoader.loadImage("go");
                GameView.this.gameOverImage = GameCanvas.assetLoader.loadImage("gameover" + GameView.this.game.regionIndex);
                GameView.this.perfectImage = GameCanvas.assetLoader.loadImage("Perfect" + GameView.this.game.regionIndex);
                GameView.this.awesomeImage = GameCanvas.assetLoader.loadImage("Awesome" + GameView.this.game.regionIndex);
                GameView.this.goodImage = GameCanvas.assetLoader.loadImage("good" + GameView.this.game.regionIndex);
                GameView.this.levelUpImage = GameCanvas.assetLoader.loadImage("levelup" + GameView.this.game.regionIndex);
                GameView.loadingStep++;
            } else if (GameView.loadingStep == GameView.this.totalSteps - 7) {
                GameCanvas.roundScore = 0;
                GameView.gaugeFill = 0;
                GameView.this.phase = 0;
                GameView.this.introBannerSlide = -64;
                GameView.this.bannerHold = 0;
                GameView.this.running = false;
                GameView.roundOver = false;
                GameView.this.resultBannerSlide = -64;
                GameView.loadingStep++;
            } else if (GameView.loadingStep == GameView.this.totalSteps - 6) {
                ballImage = GameCanvas.assetLoader.loadImage("ball2");
                arrowImage = GameCanvas.assetLoader.loadImage("xuanzhuan2");
                taijiImage = GameCanvas.assetLoader.loadImage("taiji");
                footerImage = GameCanvas.assetLoader.loadImage("lee14");
                for (int ring = 0; ring < ballType.length; ring++) {
                    for (int slot = 0; slot < ballType[ring].length; slot++) {
                        ballType[ring][slot] = HudIcons.randomInt(5);
                        slotOrder[ring][slot] = slot;
                        ballX[ring][slot] = ringPoints[ring][slot * 6];
                        ballY[ring][slot] = ringPoints[ring][slot * 6 + 1];
                        ballFrame[ring][slot] = -10;
                        positionIndex[ring * ballType[ring].length + slot] = slot * 3;
                    }
                }
                ensureMatchable(0);
                rotateSteps = 0;
                selectedRing = 0;
                fastSpin = false;
                baseSpeed = 5;
                pointerAngle = 0;
                timeHigh = 20;
                timeLow = 0;
                matchCount = 0;
                level = 0;
                GameView.loadingStep++;
            } else if (GameView.loadingStep == GameView.this.totalSteps - 5) {
                GameView.loadingStep++;
            } else if (GameView.loadingStep == GameView.this.totalSteps - 4) {
                GameView.loadingStep++;
            } else if (GameView.loadingStep == GameView.this.totalSteps - 3) {
                GameView.loadingStep++;
            } else if (GameView.loadingStep == GameView.this.totalSteps - 2) {
                GameView.loadingStep++;
            } else if (GameView.loadingStep == GameView.this.totalSteps - 1) {
                GameView.loadingStep++;
            } else {
                GameView.this.nextState = 41;
            }
        }

        private void paintLoading(Graphics graphics) {
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, 240);
            graphics.setColor(16777215);
            graphics.drawRect(90, 122, 139, 12);
            for (int i = 0; i < GameView.loadingStep; i++) {
                int shade = 64 + (Math.abs(32 - (i << 2 & 0x3f)) << 2);
                graphics.setColor(shade, shade, shade);
                graphics.fillRect(92 + (i << 2), 124, 4, 9);
            }
            if (GameView.this.game.regionIndex == 0) {
                GameCanvas.textRenderer.drawText(graphics, UiStrings.loadingText[GameView.this.game.regionIndex], 160, 210, 17, GameCanvas.fontImage, 9, 17);
            } else {
                graphics.setClip(0, 0, 320, 240);
                graphics.setColor(16777215);
                graphics.drawString(UiStrings.loadingText[GameView.this.game.regionIndex], 160, 210, 17);
            }
        }

        private void loadingKeyPressed(int key) {}

        private void loadingKeyReleased(int key) {}

        public void paintTimer(Graphics graphics) {
            int highTens = timeHigh / 10;
            int highOnes = timeHigh % 10;
            int lowTens = timeLow / 10;
            int lowOnes = timeLow % 10;
            if (GameView.this.running && !GameView.roundOver && GameView.this.transitionX == 0) {
                // Higher levels make the clock run faster.
                int step;
                if (level <= 2) {
                    step = 1;
                } else if (level <= 5) {
                    step = 2;
                } else if (level <= 8) {
                    step = 3;
                } else {
                    step = 4;
                }
                timeLow -= step;
                if (timeLow < 0 && timeHigh > 0) {
                    timeLow = 59;
                    timeHigh--;
                }
                if (timeHigh == 0 && timeLow <= 0) {
                    timeLow = 0;
                    GameView.roundOver = true;
                }
            }
            GameCanvas.textRenderer.drawText(graphics, highTens + "", 4, 7, 20, GameCanvas.fontImageLarge, 13, 23);
            GameCanvas.textRenderer.drawText(graphics, highOnes + "", 20, 7, 20, GameCanvas.fontImageLarge, 13, 23);
            GameCanvas.textRenderer.drawText(graphics, ":", 36, 7, 20, GameCanvas.fontImageLarge, 13, 23);
            GameCanvas.textRenderer.drawText(graphics, lowTens + "", 52, 7, 20, GameCanvas.fontImageLarge, 13, 23);
            GameCanvas.textRenderer.drawText(graphics, lowOnes + "", 68, 7, 20, GameCanvas.fontImageLarge, 13, 23);
        }

        public void paintPointer(Graphics graphics) {
            graphics.setClip(0, 0, 320, 240);
            if (GameView.this.running && !GameView.roundOver && GameView.this.transitionX == 0) {
                if (!fastSpin) {
                    pointerAngle += 5;
                    if (pointerAngle > 355) {
                        pointerAngle = 0;
                    }
                } else {
                    pointerAngle += 15;
                    if (pointerAngle > 75 && pointerAngle < 90) {
                        pointerAngle = 90;
                    } else if (pointerAngle > 165 && pointerAngle < 180) {
                        pointerAngle = 180;
                    } else if (pointerAngle > 255 && pointerAngle < 270) {
                        pointerAngle = 270;
                    }
                    if (pointerAngle > 345) {
                        pointerAngle = 0;
                    }
                }
            }
            graphics.setColor(15240703);
            graphics.fillArc(60, 13, 200, 200, 133 - pointerAngle, 6);
            graphics.setColor(10223871);
            graphics.fillArc(60, 13, 200, 200, 135 - pointerAngle, 4);
            graphics.setColor(6488735);
            graphics.fillArc(60, 13, 200, 200, 137 - pointerAngle, 3);
        }

        // Scores when the pointer rests on a slot whose balls match on all three rings.
        public void checkMatch() {
            // This only fires when the pointer sits exactly on 0, 90, 180 or 270, so pointerAngle
            // / 90 lies in 0..3 and picks the slot. The third comparison adds nothing, since the
            // first two already imply it. It is skipped while a ring is still turning, because
            // slotOrder is only updated once the turn finishes, and while the level-up banner
            // holds the pointer still.
            if (rotateSteps == 0 && GameView.this.transitionX == 0 && pointerAngle % 90 == 0 && ballType[0][slotOrder[0][pointerAngle / 90]] == ballType[1][slotOrder[1][pointerAngle / 90]]
                    && ballType[1][slotOrder[1][pointerAngle / 90]] == ballType[2][slotOrder[2][pointerAngle / 90]]
                    && ballType[0][slotOrder[0][pointerAngle / 90]] == ballType[2][slotOrder[2][pointerAngle / 90]]) {
                for (int i = 0; i < 3; i++) {
                    // Matched balls get a new random type and restart their pop-in at frame -10.
                    // ensureMatchable(1) relies on that frame to find the renewed outer ball.
                    ballType[i][slotOrder[i][pointerAngle / 90]] = HudIcons.randomInt(5);
                    ballFrame[i][slotOrder[i][pointerAngle / 90]] = -10;
                    GameView.this.sprites[i].offsetX = ballX[i][slotOrder[i][pointerAngle / 90]] + 12;
                    GameView.this.sprites[i].offsetY = ballY[i][slotOrder[i][pointerAngle / 90]] + 12;
                    if (GameView.this.sprites[i].state == 0) {
                        GameView.this.setSpriteState(i, (byte) 1);
                    }
                }
                ensureMatchable(1);
                if (level <= 2) {
                    GameCanvas.roundScore += 30;
                } else if (level <= 5) {
                    GameCanvas.roundScore += 50;
                } else if (level <= 8) {
                    GameCanvas.roundScore += 80;
                } else {
                    GameCanvas.roundScore += 100;
                }
                matchCount++;
                timeHigh++;
                if (timeHigh > 11) {
                    timeHigh = 12;
                    timeLow = 0;
                }
            }
        }

        // Makes sure a ball type of the outer ring also exists on the other two rings.
        public void ensureMatchable(int mode) {
            int found = 0;
            int freeSlot = HudIcons.randomInt(4);
            int source = 0;
            int renewed = 0;
            if (mode == 1) {
                for (; ballFrame[0][source] < 0; source++) {}
                for (; ballFrame[0][renewed] > -10; renewed++) {}
                while (ballType[0][source] == ballType[0][renewed]) {
                    ballType[0][renewed] = HudIcons.randomInt(5);
                }
            }
            for (int slot = 0; slot < 4; slot++) {
                if (ballType[0][source] == ballType[1][slot]) {
                    found = 1;
                }
            }
            if (found == 0) {
                for (; ballFrame[1][freeSlot] > 0; freeSlot = HudIcons.randomInt(4)) {}
                ballType[1][freeSlot] = ballType[0][source];
            }
            int foundInner = 0;
            int innerSlot = HudIcons.randomInt(4);
            for (int slot = 0; slot < 4; slot++) {
                if (ballType[0][source] == ballType[2][slot]) {
                    foundInner = 1;
                }
            }
            if (foundInner == 0) {
                for (; ballFrame[2][innerSlot] > 0; innerSlot = HudIcons.randomInt(4)) {}
                ballType[2][innerSlot] = ballType[0][source];
            }
        }

        public void paintTaiji(Graphics graphics) {
            drawFrame(graphics, taijiImage, 0, 118, 70, 0, 1, 1);
        }

        public void paintArrows(Graphics graphics) {
            drawFrame(graphics, arrowImage, 0, arrowPositions[0], arrowPositions[1] - 30 * selectedRing, 0, 3, 1);
            drawFrame(graphics, arrowImage, 0, arrowPositions[2], arrowPositions[3] + 30 * selectedRing, 0, 3, 1);
            drawFrame(graphics, arrowImage, 0, arrowPositions[4] - 30 * selectedRing, arrowPositions[5], 1, 3, 1);
            drawFrame(graphics, arrowImage, 0, arrowPositions[6] + 30 * selectedRing, arrowPositions[7], 2, 3, 1);
        }

        // Turns the selected ring one position per frame; the slot order shifts once the turn ends.
        public void updateRotation() {
            if (rotateSteps != 0) {
                int direction = 0;
                if (rotateSteps > 0) {
                    direction = 1;
                    for (int i = (2 - selectedRing) * 4; i < positionIndex.length - selectedRing * 4; i++) {
                        if (positionIndex[i] < positionIndex.length - 1) {
                            positionIndex[i]++;
                        } else {
                            positionIndex[i] = 0;
                        }
                    }
                    rotateSteps--;
                } else if (rotateSteps < 0) {
                    direction = 2;
                    for (int i = (2 - selectedRing) * 4; i < positionIndex.length - selectedRing * 4; i++) {
                        if (positionIndex[i] > 0) {
                            positionIndex[i]--;
                        } else {
                            positionIndex[i] = positionIndex.length - 1;
                        }
                    }
                    rotateSteps++;
                }
                for (int slot = 0; slot < 4; slot++) {
                    ballX[2 - selectedRing][slot] = ringPoints[2 - selectedRing][positionIndex[(2 - selectedRing) * 4 + slot] << 1];
                    ballY[2 - selectedRing][slot] = ringPoints[2 - selectedRing][(positionIndex[(2 - selectedRing) * 4 + slot] << 1) + 1];
                }
                if (rotateSteps == 0) {
                    if (direction == 1) {
                        int last = slotOrder[2 - selectedRing][3];
                        for (int slot = 3; slot > 0; slot--) {
                            slotOrder[2 - selectedRing][slot] = slotOrder[2 - selectedRing][slot - 1];
                        }
                        slotOrder[2 - selectedRing][0] = last;
                    } else if (direction == 2) {
                        int first = slotOrder[2 - selectedRing][0];
                        for (int slot = 0; slot < 3; slot++) {
                            slotOrder[2 - selectedRing][slot] = slotOrder[2 - selectedRing][slot + 1];
                        }
                        slotOrder[2 - selectedRing][3] = first;
                    }
                }
            }
        }

        public void paintBalls(Graphics graphics) {
            int[] frames = {0, 1, 2, 3, 4, 3};
            graphics.setClip(0, 0, 320, 240);
            for (int ring = 0; ring < ballType.length; ring++) {
                for (int slot = 0; slot < ballType[ring].length; slot++) {
                    if (ballFrame[ring][slot] < 5) {
                        ballFrame[ring][slot]++;
                    }
                    if (ballFrame[ring][slot] > -1) {
                        drawFrame(graphics, ballImage, ballType[ring][slot], ballX[ring][slot], ballY[ring][slot], frames[ballFrame[ring][slot]], 5, 5);
                    }
                }
            }
        }

        // Draws one cell of an image split into columns x rows frames.
        public void drawFrame(Graphics graphics, Image image, int row, int x, int y, int column, int columns, int rows) {
            graphics.setClip(x, y, image.getWidth() / columns, image.getHeight() / rows);
            graphics.drawImage(image, x - column * (image.getWidth() / columns), y - row * (image.getHeight() / rows), 0);
        }

        public void paintLevelUp(Graphics graphics) {
            // The banner slides in by 32 per frame until transitionX reaches 320. It holds there for
            // bannerTimer frames, then slides out until 640 and resets to 0. While transitionX is
            // non-zero, input, the timer and matching are all paused.
            if (GameView.this.bannerTimer > 0 || GameView.this.transitionX != 0) {
                graphics.setClip(0, 0, 320, 240);
                if (GameView.this.bannerTimer > 0) {
                    if (GameView.this.transitionX < 320) {
                        GameView.this.transitionX += 32;
                    } else {
                        GameView.this.transitionX = 320;
                        GameView.this.bannerTimer--;
                    }
                } else if (GameView.this.transitionX < 640) {
                    GameView.this.transitionX += 32;
                } else {
                    GameView.this.transitionX = 0;
                }
                // The image is centered when transitionX is 320. It enters from the right and leaves
                // to the left.
                graphics.drawImage(GameView.this.levelUpImage, (320 - GameView.this.levelUpImage.getWidth() >> 1) + 320 - GameView.this.transitionX,
                        240 - GameView.this.levelUpImage.getHeight() >> 1, 0);
            }
        }

        public void paintScore(Graphics graphics) {
            GameCanvas.textRenderer.drawText(graphics, GameCanvas.roundScore + "", 314, 7, 24, GameCanvas.fontImageLarge, 13, 23);
        }
    }
}
