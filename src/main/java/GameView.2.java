import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView {
	GameCanvas game;
	public BattleScreen battleScreen;
	public MenuScreen menuScreen;
	public SelectScreen selectScreen;
	public OptionScreen optionScreen;
	public ResultScreen resultScreen;
	public static int loadStep;
	private int pendingState;
	protected int nextState;
	protected int currentState;
	public int totalSteps;
	public Actor[] sprites;
	public StageCatalog catalog;
	public short[] spriteTypes;
	public Image mapImage;
	public Image gaugeImage;
	public Image readyImage;
	public Image goImage;
	public Image gameOverImage;
	public Image perfectImage;
	public Image awesomeImage;
	public Image goodImage;
	public static int gaugeFill;
	public int readyStep;
	public int readyY;
	public int goStep;
	public boolean started;
	public static boolean roundOver;
	public int goY;
	public static int comboTimer;
	public static int comboSlide;
	public static int comboCount;
	public int[] comboWordIndex = { 5, 2, 3, 4 };
	public Image digitsImage;
	public static int lives;
	public int levelUpX;
	public int levelUpHold;
	public Image levelUpImage;
	public static int shakeTimer;
	public static int shakeOffset;
	public static boolean resumed;
	public static byte stageId;

	public final class BattleScreen {
		public int[] spriteOffsets = { 111, 205, 190, 205, 4, 13, 4, 29, 20, 29, 36, 29 };
		public Image iconSheet;
		public Image hitEffectImage;
		public int[] inputQueue = new int[2];
		public int queueSize;
		public int[] noteKinds = new int[10];
		public int[] noteX = new int[10];
		public int scrollSpeed;
		public int hitCount;
		public int noteSpacing;
		public boolean[] noteHit = new boolean[10];
		public int currentNote;
		public boolean showEffect;
		public int effectX;
		public int effectY;
		public int effectFrame;
		public boolean feverMode;
		public int feverStep;
		public int feverKey;
		public int flashStep;
		// Pose pairs for the two fighters, indexed by action.
		public int[] comboPoses = { 1, 1, 2, 3, 3, 2, 4, 4, 5, 2, 6, 3, 7, 5, 8, 1 };
		public int[] frameSequence = { 0, 1, 2, 1 };
		public int[] normalLayers = { 0, 1 };
		public int[] feverLayers = { 0, 1, 2 };
		public boolean resetRound;
		public int[] animSequence = { 1, 3, 4, 3 };
		public int blinkFrame;
		public Image comboWordsImage;

		public void release() {
			if (GameView.this.catalog != null) {
				GameView.this.catalog.release();
			}
			GameView.this.sprites = null;
			GameView.this.spriteTypes = null;
			GameView.this.mapImage = null;
			GameView.this.gaugeImage = null;
			GameView.this.readyImage = null;
			GameView.this.goImage = null;
			GameView.this.gameOverImage = null;
			GameView.this.perfectImage = null;
			GameView.this.awesomeImage = null;
			GameView.this.goodImage = null;
			GameView.this.digitsImage = null;
			iconSheet = null;
			hitEffectImage = null;
			GameView.this.levelUpImage = null;
			comboWordsImage = null;
			// Every image and actor reference is dropped first, so the collection can reclaim
			// them.
			System.gc();
		}

		public void updateState() {
			// Only states 40 and above belong to this screen; the tick counter restarts on each
			// change, so entry work runs once per transition.
			if (GameView.this.nextState != GameView.this.currentState && GameView.this.nextState >= 40) {
				GameCanvas.tick = 0;
				switch (GameView.this.nextState) {
				case 40:
					initCountdown();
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
			// -1 means stay on this screen; any other return value is a state for the caller to
			// switch to.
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
				// nextState is set back to the current state, so updateState does not try to enter
				// a state this screen cannot handle.
				GameView.this.nextState = GameView.this.currentState;
			}
			return GameView.this.pendingState;
		}

		public void paintState(Graphics graphics) {
			switch (GameView.this.currentState) {
			case 40:
				drawCountdown(graphics);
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
				onStart(keyCode);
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
				onStop(keyCode);
				break;
			case 41:
				ignoreKey(keyCode);
				break;
			default:
				break;
			}
		}

		public void resetCounter() {
			GameView.loadStep = 0;
		}

		public void update() {
			// Music track 3 is started once, looped, when play begins, and is tracked as
			// currentMusic 1.
			if (GameView.this.game.soundEnabled && GameView.this.game.currentMusic != 1) {
				GameView.this.game.stopMusic();
				GameCanvas.sound.prepare(3);
				GameCanvas.sound.setVolume(GameView.this.game.volume);
				GameCanvas.sound.play(-1);
				GameView.this.game.currentMusic = 1;
			}
			if (resetRound) {
				for (int i = 0; i < inputQueue.length; i++) {
					inputQueue[i] = 0;
				}
				queueSize = 0;
				currentNote = 0;
				for (int i = 0; i < noteKinds.length; i++) {
					noteKinds[i] = HudIcons.random(4);
					// A round reset, after a miss or a level-up, rebuilds the whole note row off
					// screen.
					noteX[i] = 320 + (iconSheet.getWidth() >> 2) + noteSpacing * i;
					noteHit[i] = false;
				}
				// A life is lost only when the reset is not due to a level-up; sprites 3 to 5 are
				// the life icons, used from index 5 down.
				if (GameView.this.levelUpX == 0 && GameView.lives > 0) {
					GameView.this.sprites[2 + GameView.lives].setStage(2);
					GameView.this.sprites[2 + GameView.lives].state = 2;
					GameView.lives--;
				}
				resetRound = false;
			}
			for (int i = 0; i < GameView.this.spriteTypes.length; i++) {
				GameView.this.sprites[i].update();
			}
			processInput();
		}

		public void drawScene(Graphics graphics) {
			graphics.setClip(0, 0, 320, 240);
			graphics.setColor(16733184);
			graphics.fillRect(0, 0, 320, 240);
			if (!feverMode) {
				if (GameView.shakeTimer > 0) {
					if (GameView.shakeOffset == -2) {
						GameView.shakeOffset = 2;
					} else {
						GameView.shakeOffset = -2;
					}
					GameView.shakeTimer--;
				} else {
					GameView.shakeOffset = 0;
				}
				// The shake swaps between -2 and +2 each frame around the map's -2 base offset.
				graphics.drawImage(GameView.this.mapImage, GameView.shakeOffset - 2, 0, 0);
				for (int i = 0; i < normalLayers.length; i++) {
					GameView.this.sprites[normalLayers[i]].draw(graphics, GameView.this.sprites[normalLayers[i]].offsetX,
							GameView.this.sprites[normalLayers[i]].offsetY);
				}
			} else {
				updateFever(graphics);
				for (int i = 0; i < feverLayers.length; i++) {
					GameView.this.sprites[feverLayers[i]].draw(graphics, GameView.this.sprites[feverLayers[i]].offsetX,
							GameView.this.sprites[feverLayers[i]].offsetY);
				}
			}
			// Sprites 3 and up are the life icons and are drawn over either background.
			for (int i = 3; i < GameView.this.spriteTypes.length; i++) {
				GameView.this.sprites[i].draw(graphics, GameView.this.sprites[i].offsetX, GameView.this.sprites[i].offsetY);
			}
			drawNotes(graphics);
			drawGauge(graphics);
			drawCombo(graphics);
			drawLevelUp(graphics);
			drawFlash(graphics);
			GameView.this.drawHud(graphics);
			HudIcons.drawSoftKey(graphics, GameView.this.game.softKeyImage, UiStrings.softKeys[0], 1);
			HudIcons.drawSoftKey(graphics, GameView.this.game.softKeyImage, UiStrings.softKeys[1], 2);
		}

		public void drawBackground(Graphics graphics) {
			graphics.setClip(0, 0, 320, 240);
			graphics.drawImage(GameView.this.mapImage, -2, 0, 0);
		}

		public void handleKey(int keyCode) {
			switch (keyCode) {
			case 2:
			case 50:
				hitNote(0);
				break;
			case 3:
				GameCanvas.requestedState = -23;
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
				GameView.this.game.backPressed = true;
				GameCanvas.requestedState = -13;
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

		private void initCountdown() {
			GameView.this.totalSteps = 34;
			GameView.loadStep = 0;
		}

		// Spreads loading over several frames, one step per call.
		private void loadAssets() {
			// Steps up to totalSteps - 10 only advance the bar; with totalSteps 34 the real work
			// runs at steps 25 to 29, and nextState switches to 41 once loadStep passes 33.
			if (GameView.loadStep <= GameView.this.totalSteps - 10) {
				GameView.loadStep++;
			} else if (GameView.loadStep == GameView.this.totalSteps - 9) {
				GameView.this.catalog = new StageCatalog();
				GameView.this.sprites = new Actor[6];
				GameView.this.spriteTypes = new short[6];
				for (int i = 0; i < GameView.this.spriteTypes.length; i++) {
					// Sprites 0 to 2 get their own types, while 3 to 5 share type 3; offsets come
					// in x,y pairs from spriteOffsets.
					if (i < 3) {
						GameView.this.spriteTypes[i] = (short) i;
						GameView.this.sprites[i] = new Actor((short) i);
					} else {
						GameView.this.spriteTypes[i] = 3;
						GameView.this.sprites[i] = new Actor((short) 3);
					}
				}
				GameView.this.catalog.prepare(GameView.this.spriteTypes.length, GameView.this.spriteTypes);
				for (int i = 0; i < GameView.this.spriteTypes.length; i++) {
					GameView.this.sprites[i].attach(GameView.this.catalog);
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
				GameView.loadStep++;
			} else if (GameView.loadStep == GameView.this.totalSteps - 8) {
				GameView.this.mapImage = GameCanvas.images.load("map1");
				GameView.this.gaugeImage = GameCanvas.images.load("nuqi");
				GameView.this.readyImage = GameCanvas.images.load("ready");
				GameView.this.goImage = GameCanvas.images.load("go");
				GameView.this.gameOverImage = GameCanvas.images.load("gameover" + GameView.this.game.language);
				GameView.this.perfectImage = GameCanvas.images.load("Perfect" + GameView.this.game.language);
				GameView.this.awesomeImage = GameCanvas.images.load("Awesome" + GameView.this.game.language);
				GameView.this.goodImage = GameCanvas.images.load("good" + GameView.this.game.language);
				GameView.this.digitsImage = GameCanvas.images.load("word2");
				GameView.loadStep++;
			} else if (GameView.loadStep == GameView.this.totalSteps - 7) {
				GameCanvas.score = 0;
				GameView.gaugeFill = 0;
				GameView.this.readyStep = 0;
				GameView.this.readyY = -64;
				GameView.this.goStep = 0;
				GameView.this.started = false;
				GameView.roundOver = false;
				GameView.this.goY = -64;
				GameView.comboTimer = 0;
				GameView.comboSlide = 0;
				GameView.comboCount = 0;
				GameView.loadStep++;
			} else if (GameView.loadStep == GameView.this.totalSteps - 6) {
				iconSheet = GameCanvas.images.load("tekken");
				hitEffectImage = GameCanvas.images.load("texiao");
				comboWordsImage = GameCanvas.images.load("word7");
				for (int i = 0; i < inputQueue.length; i++) {
					inputQueue[i] = 0;
				}
				queueSize = 0;
				scrollSpeed = 6;
				noteSpacing = 106;
				currentNote = 0;
				for (int i = 0; i < noteKinds.length; i++) {
					noteKinds[i] = HudIcons.random(4);
					// Notes start just off the right edge, one quarter of the sheet width past
					// 320, and are spaced noteSpacing apart, so note 9 begins 954 px beyond that
					// at the initial spacing of 106.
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
				GameView.lives = 3;
				resetRound = false;
				GameView.shakeTimer = 0;
				GameView.shakeOffset = 0;
				GameView.this.levelUpX = 0;
				GameView.this.levelUpImage = GameCanvas.images.load("levelup" + GameView.this.game.language);
				blinkFrame = 0;
				GameView.loadStep++;
			} else if (GameView.loadStep == GameView.this.totalSteps - 5) {
				GameView.loadStep++;
			} else if (GameView.loadStep == GameView.this.totalSteps - 4) {
				GameView.loadStep++;
			} else if (GameView.loadStep == GameView.this.totalSteps - 3) {
				GameView.loadStep++;
			} else if (GameView.loadStep == GameView.this.totalSteps - 2) {
				GameView.loadStep++;
			} else if (GameView.loadStep == GameView.this.totalSteps - 1) {
				GameView.loadStep++;
			} else {
				GameView.this.nextState = 41;
			}
		}

		private void drawCountdown(Graphics graphics) {
			graphics.setClip(0, 0, 320, 240);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 320, 240);
			graphics.setColor(16777215);
			graphics.drawRect(90, 122, 139, 12);
			for (int i = 0; i < GameView.loadStep; i++) {
				// Bar segments are 4 px wide and shade from 192 down to 64 and back every 16
				// segments; e.g. i=0 gives 64 + (32 << 2) = 192, and i=8 gives 64 + 0 = 64.
				int color = 64 + (Math.abs(32 - (i << 2 & 0x3f)) << 2);
				graphics.setColor(color, color, color);
				graphics.fillRect(92 + (i << 2), 124, 4, 9);
			}
			if (GameView.this.game.language == 0) {
				GameCanvas.font.drawText(graphics, UiStrings.loadingText[GameView.this.game.language], 160, 210, 17,
						GameCanvas.smallFont, 9, 17);
			} else {
				graphics.setClip(0, 0, 320, 240);
				graphics.setColor(16777215);
				graphics.drawString(UiStrings.loadingText[GameView.this.game.language], 160, 210, 17);
			}
		}

		private void onStart(int keyCode) {
		}

		private void onStop(int keyCode) {
		}

		public void playPose(int action) {
			// comboPoses holds one pair per action: sprite 0's pose, then sprite 1's.
			GameView.this.sprites[0].setStage(comboPoses[action * 2]);
			GameView.this.sprites[1].setStage(comboPoses[action * 2 + 1]);
			GameView.this.sprites[0].state = (byte) comboPoses[action * 2];
			GameView.this.sprites[1].state = (byte) comboPoses[action * 2 + 1];
		}

		public void performAction(int action) {
			if (!GameView.this.sprites[0].acting && action > 0) {
				playPose(action);
				GameView.this.sprites[0].acting = true;
				dequeueInput();
			}
		}

		public void enqueueInput(int action) {
			// The queue holds at most two entries. Once one is queued, each later write overwrites
			// slot 1 instead of growing the queue, so the newest action replaces any older pending
			// one.
			inputQueue[queueSize] = action;
			if (queueSize < 1) {
				queueSize++;
			}
		}

		public void dequeueInput() {
			// Shifting left drops slot 0; the last slot keeps its old value, which is harmless
			// because queueSize bounds what is read.
			for (int i = 0; i < inputQueue.length - 1; i++) {
				inputQueue[i] = inputQueue[i + 1];
			}
			if (queueSize > 0) {
				queueSize--;
			}
		}

		public void processInput() {
			// State 7 freezes fighter input, note scrolling and the note drawing.
			if (GameView.this.sprites[0].state != 7) {
				if (queueSize > 0) {
					// The newest queued action is the one performed; sprite 0 must not already be
					// acting, and 0 means no action.
					performAction(inputQueue[queueSize - 1]);
				} else if (!GameView.this.sprites[0].acting && GameView.this.sprites[0].state != 1) {
					GameView.this.sprites[0].setStage(1);
					GameView.this.sprites[1].setStage(1);
					GameView.this.sprites[0].state = 1;
				}
			}
		}

		public void drawNotes(Graphics graphics) {
			if (GameView.this.sprites[0].state != 7) {
				if (GameView.this.levelUpX == 0) {
					for (int i = 0; i < noteKinds.length; i++) {
						if (flashStep == 3 && GameView.this.started && GameView.this.sprites[0].state != 7) {
							// A note scrolls until its left edge would pass one icon width plus 5
							// px off screen. After that, an unhit note outside fever costs a life
							// through resetRound, and a hit note is dropped by shifting the
							// arrays.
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
								shiftNotes();
								noteX[i] -= scrollSpeed;
							}
						}
						// The icon sheet is a 4x4 grid. Columns select the note kind, and rows
						// select the blink frame or the hit look.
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
				drawHitEffect(graphics, showEffect, effectX, effectY, effectFrame);
			}
		}

		public void shiftNotes() {
			for (int i = 0; i < noteKinds.length - 1; i++) {
				noteKinds[i] = noteKinds[i + 1];
				noteX[i] = noteX[i + 1];
				noteHit[i] = noteHit[i + 1];
			}
			noteKinds[noteKinds.length - 1] = HudIcons.random(4);
			// The new last note goes one current spacing behind the previous one, so a spacing
			// change after a level-up applies only to notes added later.
			noteX[noteKinds.length - 1] = noteX[noteKinds.length - 2] + noteSpacing;
			noteHit[noteKinds.length - 1] = false;
			// currentNote follows its note down one slot, so the note the player must hit next
			// stays the same.
			if (currentNote > 0) {
				currentNote--;
			}
		}

		public void drawGauge(Graphics graphics) {
			graphics.setClip(4, 13, GameView.this.gaugeImage.getWidth(), GameView.this.gaugeImage.getHeight() >> 1);
			graphics.drawImage(GameView.this.gaugeImage, 4, 13, 0);
			graphics.setClip(4, 13, GameView.gaugeFill, GameView.this.gaugeImage.getHeight() >> 1);
			graphics.drawImage(GameView.this.gaugeImage, 4, 13 - (GameView.this.gaugeImage.getHeight() >> 1), 0);
			String scoreText = GameCanvas.score + "";
			GameCanvas.font.drawText(graphics, scoreText, 314, 7, 24, GameCanvas.largeFont, 13, 23);
		}

		public void hitNote(int key) {
			// Presses count only once play is running, the flash has ended, no level-up banner is
			// showing, and the current note is at least partly on screen.
			if (flashStep == 3 && GameView.this.started && GameView.this.sprites[0].state != 7 && GameView.this.levelUpX == 0
					&& noteX[currentNote] > -(iconSheet.getWidth() >> 2)
					&& noteX[currentNote] < 320 + (iconSheet.getWidth() >> 2)) {
				// In fever any key counts as a hit, but only a matching key scores 100; a wrong
				// key in fever marks the note without scoring.
				if (noteKinds[currentNote] != key && !feverMode) {
					if (!feverMode && GameView.this.sprites[0].state != 7) {
						playPose(6);
						resetRound = true;
						GameView.comboTimer = 0;
					}
				} else {
					noteHit[currentNote] = true;
					if (!feverMode) {
						GameCanvas.score += 50;
						GameView.comboCount++;
						// The combo wraps to 0 after 98, so the two-digit combo display never
						// needs a third digit.
						if (GameView.comboCount > 98) {
							GameView.comboCount = 0;
						}
						GameView.comboTimer = 10;
						GameView.comboSlide = 0;
					} else if (noteKinds[currentNote] == key) {
						GameCanvas.score += 100;
						GameView.comboCount++;
						if (GameView.comboCount > 98) {
							GameView.comboCount = 0;
						}
						GameView.comboTimer = 10;
						GameView.comboSlide = 0;
					}
					showEffect = true;
					effectX = noteX[currentNote] - 18;
					effectY = 52;
					effectFrame = noteKinds[currentNote];
					currentNote++;
					// Level-ups stop at 112 hits, which is 7 levels, with speed capped at 12 and
					// spacing floored at 36; 106 - 7*10 = 36.
					if (!feverMode && hitCount < 112) {
						hitCount++;
						// Every 16 hits the stage levels up and speeds up.
						if (hitCount % 16 == 0) {
							GameView.this.levelUpX = 32;
							GameView.this.levelUpHold = 10;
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
						if (GameView.gaugeFill < GameView.this.gaugeImage.getWidth()) {
							// Each normal hit adds 1/30 of the gauge width. Fever starts only when
							// the fill lands exactly on the width, so a width that is not a
							// multiple of 30 can overshoot and never trigger it.
							GameView.gaugeFill += GameView.this.gaugeImage.getWidth() / 30;
						}
						if (GameView.gaugeFill == GameView.this.gaugeImage.getWidth()) {
							feverMode = true;
							feverStep = 0;
							flashStep = 0;
						}
						// The fighter poses use actions 1 to 5; action 0 is the resting pose and 6
						// the miss pose.
						enqueueInput(HudIcons.random(5) + 1);
					}
				}
			}
		}

		public void drawHitEffect(Graphics graphics, boolean visible, int x, int y, int frame) {
			if (visible) {
				graphics.setClip(x, y, hitEffectImage.getWidth() >> 2, hitEffectImage.getHeight());
				graphics.drawImage(hitEffectImage, x - frame * (hitEffectImage.getWidth() >> 2), y, 0);
				// The effect is drawn for a single frame per hit.
				showEffect = false;
			}
		}

		public void updateFever(Graphics graphics) {
			// Fever drains the gauge by 1 px per drawn frame and ends when it is empty. Meanwhile
			// it cycles through actions 1 to 5 automatically.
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
			// flashStep runs 0 to 3 once per frame: dots, solid fill, dots, then done. Other code
			// treats 3 as flash finished.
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
					// With shift 2, the grid covers 80x60 cells, each holding a 2x2 square 4 px
					// apart.
					graphics.fillRect(1 + (col << shift), 1 + (row << shift), shift, shift);
				}
			}
		}

		public void drawCombo(Graphics graphics) {
			graphics.setClip(0, 0, 320, 240);
			if (GameView.comboTimer > 0) {
				// The combo word shows only from 3 hits up. The word grows every 10 hits, capped
				// at index 3.
				if (GameView.comboCount > 2) {
					if (GameView.comboSlide < 2) {
						GameView.comboSlide++;
					}
					// comboCount is always above 2 at this point, so the branch below is never
					// taken.
					if (GameView.comboCount > 0) {
						int wordIndex = GameView.comboCount / 10;
						if (wordIndex > 3) {
							wordIndex = 3;
						}
						if (GameView.this.game.language == 0) {
							String word = UiStrings.comboWords[GameView.this.game.language][GameView.this.comboWordIndex[wordIndex]];
							int wordX = 310 - GameView.comboSlide * 30;
							GameCanvas.font.drawText(graphics, word, wordX, 50, 20, GameCanvas.largeFont, 13, 23);
						} else {
							graphics.setClip(310 - GameView.comboSlide * 30, 50, comboWordsImage.getWidth(),
									comboWordsImage.getHeight() / 6);
							graphics.drawImage(comboWordsImage, 310 - GameView.comboSlide * 30,
									50 - GameView.this.comboWordIndex[wordIndex] * comboWordsImage.getHeight() / 6, 0);
						}
						int tens = GameView.comboCount / 10;
						int ones = GameView.comboCount % 10;
						// Digits come from a strip of 10 glyphs; the tens glyph is drawn only from
						// 10 hits upward.
						if (GameView.comboCount >= 10) {
							graphics.setClip(215, 45, GameView.this.digitsImage.getWidth() / 10,
									GameView.this.digitsImage.getHeight());
							graphics.drawImage(GameView.this.digitsImage,
									215 - tens * (GameView.this.digitsImage.getWidth() / 10), 45, 0);
						}
						graphics.setClip(215 + GameView.this.digitsImage.getWidth() / 10, 45,
								GameView.this.digitsImage.getWidth() / 10, GameView.this.digitsImage.getHeight());
						graphics.drawImage(GameView.this.digitsImage, 215 + GameView.this.digitsImage.getWidth() / 10
								- ones * (GameView.this.digitsImage.getWidth() / 10), 45, 0);
					} else if (GameView.this.game.language == 0) {
						String word = UiStrings.comboWords[GameView.this.game.language][0];
						int wordX = 320 - GameView.comboSlide * 30;
						GameCanvas.font.drawText(graphics, word, wordX, 50, 20, GameCanvas.largeFont, 13, 23);
					} else {
						graphics.setClip(320 - GameView.comboSlide * 30, 50, comboWordsImage.getWidth(),
								comboWordsImage.getHeight() / 6);
						graphics.drawImage(comboWordsImage, 320 - GameView.comboSlide * 30, 50, 0);
					}
				}
				GameView.comboTimer--;
			} else {
				// The combo resets once its display timer runs out, so a 10-frame gap between hits
				// breaks the chain.
				GameView.comboCount = 0;
			}
		}

		public void drawLevelUp(Graphics graphics) {
			// The banner slides in by 32 px per frame, holds at 320 for levelUpHold frames, then
			// slides off to 640. Resetting to 0 re-enables note input and scrolling.
			if (GameView.this.levelUpHold > 0 || GameView.this.levelUpX != 0) {
				graphics.setClip(0, 0, 320, 240);
				if (GameView.this.levelUpHold > 0) {
					if (GameView.this.levelUpX < 320) {
						GameView.this.levelUpX += 32;
					} else {
						GameView.this.levelUpX = 320;
						GameView.this.levelUpHold--;
					}
				} else if (GameView.this.levelUpX < 640) {
					GameView.this.levelUpX += 32;
				} else {
					GameView.this.levelUpX = 0;
					playPose(0);
				}
				graphics.drawImage(GameView.this.levelUpImage,
						(320 - GameView.this.levelUpImage.getWidth() >> 1) + 320 - GameView.this.levelUpX,
						240 - GameView.this.levelUpImage.getHeight() >> 1, 0);
			}
		}
	}
}
