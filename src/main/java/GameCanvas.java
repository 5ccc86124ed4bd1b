/*
 * Runs the whole game as a state machine on a full-screen MIDP canvas, using negative state codes
 * held in nextState (requested) and lastState (running). A background loop in run asks for a paint
 * about every 72 ms. Each paint call does five things in order: it calls the exit handler of the
 * state being left, feeds the buffered key events to the current state's handlers, calls the new
 * state's enter handler, ticks the state, and draws it. Stage play is handed to a GameView part
 * chosen through sceneOrder[currentScene], and the main menu to MenuView. Sound goes through
 * SoundPlayer, and record 1 (sound level), record 2 (save data) and records 3 to 10 (score tables)
 * are kept through recordStore. Overlay pages share one fade handshake through overlayOpen,
 * fadeStep and menuReady, and the map, talk and result pages share slide offsets and three
 * reusable ScrollText buffers.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏主画布。
// 负责：
// 1、管理游戏主循环、状态机与画面帧循环。
// 2、加载背景、字体、图标等图片资源。
// 3、维护各界面运行时需要的中间状态与存档。
// 4、处理按键输入并绘制文字与界面元素。
public class GameCanvas extends Canvas implements Runnable {

    /**
     * Owning MIDlet; the ending page calls destroyApp and platformRequest on it.
     */
    Main midlet;

    Display display;

    /**
     * Created in loadAssets, so it is null until loading has run.
     */
    public static Random random;

    /**
     * Loop condition of run; stopRunning clears it so the loop ends after the current frame.
     */
    public boolean running;

    /**
     * While true, run skips repaint, so no key, enter, tick or draw work happens; hideNotify sets
     * it and showNotify or resumeRunning clears it.
     */
    public boolean paused;

    /**
     * Counts ticks from 0 to 2520 and then restarts at 0; update also resets it to 0 whenever a
     * new state is entered. Blink and mouth animations test it modulo 2, 3 and 20.
     */
    public static int frameCounter;

    /**
     * Per-state counter reused with different meanings: logo frame count, welcome blink phase,
     * ending marker value, scroll position in pixels, result blink phase. Each enter method sets
     * it before its state uses it.
     */
    public static int stateTimer;

    public Image logoImage;

    public Image logoImageAlt;

    /**
     * drawLogo draws the logo only while this is below 8.
     */
    public int logoAlpha;

    public Image titleImage;

    /**
     * With showTitleHint, makes drawWelcome fill the screen white on exactly one frame, the first
     * frame after the title has slid fully in.
     */
    public byte titleShown;

    public boolean showTitleHint;

    /**
     * Welcome page phase: tickWelcome moves it from 0 to 2 on its first frame, and the title
     * slides only in phase 2.
     */
    public byte transitionPhase;

    public int screenHeight;

    /**
     * Horizontal offset of the welcome title; loadAssets starts it at 320 (fully off to the right)
     * and tickWelcome lowers it 32 px per frame to 0.
     */
    public int slideOffset;

    public Image anyKeyImage;

    public Image uiImage;

    public Image sceneImage;

    public Image talkImage;

    public Image npcImage;

    /**
     * Set to 1 by welcomeKey once the title is in place; tickWelcome then returns -4 to open the
     * menu.
     */
    public byte exitRequested;

    /**
     * Requested state code, applied by exitState and update at the start of the next paint. Tick
     * methods return -1 for "no change", so -1 never reaches this field through tick.
     */
    public static int nextState;

    /**
     * State whose key, tick and draw handlers run; it is -1 after construction, so the first
     * update always enters -2.
     */
    public static int lastState;

    /**
     * State to resume after the resume prompt (-16); resumePromptKey copies it back into
     * nextState.
     */
    public int returnState;

    public static EffectPart assetLoader;

    /**
     * The GameView for the current stage, or null outside a stage; every call passes
     * sceneOrder[currentScene] to select the part.
     */
    public static GameView stageScene;

    /**
     * The main menu; handleDialogKey replaces it with a fresh instance when a stage is abandoned.
     */
    public static MenuView menuView;

    public static SoundPlayer soundPlayer;

    /**
     * Record helper opened in loadAssets; read and write take record numbers 1 (sound), 2 (save)
     * and 3 plus a part index (score tables).
     */
    public static Animator recordStore;

    /**
     * Number of advanceLoad steps in loadAssets, used as the divisor for loadProgress.
     */
    public int loadTotal;

    public int loadDone;

    /**
     * Filled width of the loading bar in pixels, from 0 to 292.
     */
    public int loadProgress;

    private int keyIndex;

    /**
     * Number of events buffered since the last processKeys call, capped at 5.
     */
    private int keyCount;

    /**
     * Up to five buffered key events; [n][0] is 1 for a press or 2 for a release, and [n][1] is
     * the code returned by KeyMap.mapKeyCode.
     */
    private int[][] keyEvents;

    public boolean unusedFlag;

    /**
     * Whether music should play; stage, result and option screens check it before starting or
     * stopping soundPlayer.
     */
    public boolean soundOn;

    /**
     * 0 when music is stopped, 1 when a track has been started, 2 after a stage ends; any value
     * other than 1 makes the next music-screen tick rebuild the player and start its track.
     */
    public byte soundState;

    /**
     * Saved volume from record 1; a stored 0 turns sound off at load, and the options page moves
     * it in steps of 2 between 0 and 10.
     */
    public byte soundLevel;

    /**
     * Volume being edited on the sound options page; copied into soundLevel only when key 10
     * confirms.
     */
    public byte volumeLevel;

    /**
     * True from enterStage until the stage is abandoned or finished. It decides whether overlays
     * draw the stage or the menu behind them and whether they return to -13 or -4.
     */
    public static boolean inGameScene;

    /**
     * Start time of the current frame in milliseconds, used by run to pace frames.
     */
    private static long lastFrameTime;

    public int unusedInt;

    public int unusedIntB;

    public int startIndex;

    /**
     * The three ScrollText buffers are shared by many pages; each enter method resets the text and
     * size it needs, so none of them keeps content across states.
     */
    public ScrollText scrollMenu;

    public ScrollText scrollTitle;

    public ScrollText scrollInfo;

    /**
     * Pause menu selection from 0 to 3; pauseMenuKey rotates it in step with
     * menuView.optionIndices.
     */
    public int menuIndex;

    public int unusedIntC;

    /**
     * Set by tickSoundCheck from Settings.soundEnabled.
     */
    public boolean soundAvailable;

    public int savedIndex;

    /**
     * Sound options row: 0 is the volume row and 1 is the on/off row.
     */
    public byte soundCursor;

    /**
     * On/off value being edited on the sound options page; copied into soundOn when key 10
     * confirms.
     */
    public boolean savedSoundOn;

    /**
     * Eight boards of five names, indexed by part index (a sceneOrder value) and then rank;
     * loadScoreTable overwrites these defaults from records 3 to 10.
     */
    public String[][] scoreNames;

    public String playerName;

    /**
     * Three indexes into ButtonPart.letterSet, one per name letter.
     */
    public int[] nameLetters;

    /**
     * Name letter being edited, from 0 to 2.
     */
    public int nameCursor;

    /**
     * Eight boards of five scores in descending order, indexed like scoreNames; enterResult keeps
     * the order by inserting and shifting.
     */
    public int[][] scoreTable;

    public int newScore;

    /**
     * Board row taken by newScore, or -1 when the score did not beat any row.
     */
    public int newScoreRank;

    public static TextRenderer textRenderer;

    public static Image fontImage;

    public static Image fontImageLarge;

    public static Image fontImageX;

    public static Image fontImageAlt;

    public static Image fontImageAlt2;

    /**
     * Vertical bob, 0 or 2 px, of the name cursor markers; tickNameInput toggles it.
     */
    public int nameBlink;

    /**
     * Written to the save record; set to true when a name has been entered.
     */
    public boolean saveFlag;

    /**
     * Number of unlocked slots; slot s is playable when s < levelProgress, and resultKey raises it
     * to at most 8.
     */
    public int levelProgress;

    public Image wordImage;

    /**
     * Selects one of two presentation paths: 0 draws text through TextRenderer and the bitmap
     * fonts, while 1 draws system-font strings and rows cut from pre-rendered word images. Several
     * image loads depend on it.
     */
    public int regionIndex;

    /**
     * Held-key flags, set by key presses and cleared by releases; advanceScroll moves 10 px per
     * frame while one is set.
     */
    public boolean scrollUp;

    public boolean scrollDown;

    /**
     * Scrollbar thumb length computed by startScroll; drawScrollArea and the talk keys allow
     * scrolling only when 0 < thumbLength < scrollSpan.
     */
    public int thumbLength;

    /**
     * Visible height of the current scroll window; enterAbout reuses it as the pause length at the
     * end of the credits loop.
     */
    public int scrollSpan;

    /**
     * Overlay handshake: overlayOpen true makes drawFade grow fadeStep to 3 and then set
     * menuReady. Closing clears both flags, and the tick methods leave once fadeStep is back at 0.
     */
    public boolean overlayOpen;

    public int fadeStep;

    public boolean menuReady;

    /**
     * When set, enterPauseMenu resets the pause wheel to its first option and clears this flag.
     */
    public boolean resetPending;

    /**
     * Play slot from 0 to 7; sceneOrder turns it into the part index used by GameView, the score
     * tables, sliderPoints and the word strips, while sceneStars is indexed by the slot itself.
     */
    public static int currentScene;

    /**
     * Slot being browsed on the score board when it is opened from the menu.
     */
    public int boardSlot;

    /**
     * Horizontal offset of the map title, icon and landmark name; 320 places them fully off screen
     * and 0 places them in position.
     */
    public int slideX;

    /**
     * Cursor travel direction toward the target: sliderDirRight true means x increases, and
     * sliderDirDown true means y increases.
     */
    public boolean sliderDirDown;

    public boolean sliderDirRight;

    /**
     * The eight map icons; the third value of a sliderPoints triple, minus 1, selects one.
     */
    public Image[] iconImages;

    public Image lockImage;

    public Image hopImage;

    /**
     * Half of the hidden map height in units of 5 px: drawMap clips the map to start 5*mapScrollY
     * lower and to be 10*mapScrollY shorter, so 0 shows the whole map.
     */
    public int mapScrollY;

    public Image worldImage;

    /**
     * Eight triples (x, y, icon number) indexed by part index; x and y are relative to the map's
     * top-left corner. For example, part 7 uses entries 21 to 23: 209, 36, 8.
     */
    public int[] sliderPoints;

    /**
     * Maps play slot to part index; for example, slot 1 plays part 7 and slot 4 plays part 6.
     */
    public static int[] sceneOrder = { 0, 7, 1, 2, 6, 3, 4, 5 };

    /**
     * Per play slot, the worst 1-based board rank that still unlocks the next slot; slot 0 needs
     * rank 3 or better, and slot 7 has 0, so no rank meets it.
     */
    public static int[] sceneStars = { 3, 5, 4, 5, 5, 4, 4, 0 };

    public int sliderX;

    public int sliderY;

    public int sliderTargetX;

    public int sliderTargetY;

    /**
     * Diameter of the pulse ring at the cursor, cycling 0, 8, 12 once the cursor has reached its x
     * target.
     */
    public int pulseSize;

    /**
     * Map phase: 0 opens the map, 1 lets the player browse, 2 closes the map and leaves.
     */
    public byte slidePhase;

    /**
     * Set when the cursor reaches its x or y target; only the x flag gates slot changes and the
     * pulse ring.
     */
    public boolean sliderXReached;

    public boolean sliderYReached;

    /**
     * First of the three result options to list; with 0, all three rows are shown and rowCursor
     * can go up to 2.
     */
    public int scoreRowIndex;

    public Image resultImage;

    public Image unusedImageA;

    public Image unusedImageB;

    /**
     * Rank badge loaded for ranks 1 to 3, as image "yaodai" plus the rank index.
     */
    public Image yaodaiImage;

    /**
     * Result animation: resultSlide is the x offset of the result image, hidden at 320. tickResult
     * moves it and resultX by 32 px per frame once resultDelay has counted down.
     */
    public int resultFrame;

    public int resultX;

    public int resultDelay;

    public int resultSlide;

    public int accumulator;

    /**
     * Selected result option, limited to 0 through 2 - scoreRowIndex.
     */
    public int rowCursor;

    /**
     * Chooses between browsing the boards from the menu (false) and showing the slot just played
     * with its new entry highlighted (true).
     */
    public boolean fromResults;

    public int highlightIndex;

    /**
     * Score of the stage just finished; enterResult adds it to totalScore and ranks it.
     */
    public static int roundScore;

    /**
     * Horizontal band image; the fade bars stack copies of it, and pause, board and quit layouts
     * are placed relative to its height.
     */
    public Image bandImage;

    /**
     * Talk animation: talkSlide is the box offset (320 off screen, 0 in place), talkFrame picks
     * one half of the npc sprite, and talkFrames counts the mouth toggles still to play.
     */
    public int talkFrames;

    public int talkSlide;

    public int talkFrame;

    /**
     * Set once the talk box starts sliding out; afterwards key input is ignored and backingOut
     * decides where the state goes.
     */
    public boolean talkAdvance;

    /**
     * True to return toward the menu or map after the talk or map page closes; key 10 clears it to
     * move forward.
     */
    public boolean backingOut;

    /**
     * New-game confirmation choice; false means the second label is highlighted.
     */
    public boolean yesSelected;

    /**
     * Medal sprite with a 3 by 3 grid: rows are ranks 1 to 3 and columns are animation frames.
     */
    public Image jiangbeiImage;

    /**
     * Current animation column of each of the three medals, from 0 to 2.
     */
    public int[] frameCounters;

    public boolean unusedFlagB;

    public boolean unusedFlagC;

    public boolean skipUpdate;

    /**
     * Extra height added to the talk boxes and scroll windows; loadAssets sets it to 30.
     */
    public int titleOffset;

    /**
     * Word images cut into rows; wordFrames and wordFrames2 have 11 rows each and wordStrip and
     * wordStrip2 have 8, and each row is drawn by clipping to one row height.
     */
    public Image wordFrames;

    public Image wordFrames2;

    public Image wordStrip;

    public Image wordStrip2;

    public Image yayunImage;

    /**
     * Checked every frame by run; while it reports a block, nothing is painted and the music is
     * stopped.
     */
    public static NetworkCheck networkCheck;

    /**
     * Running total of round scores; it is stored in the save record and sent by
     * networkCheck.report.
     */
    public static int totalScore;

    Image unusedImage;

    /**
     * Switches the ending state from the quote page to the final page with two choices.
     */
    boolean secondPageShown;

    /**
     * Releases the stage part only when no stage is marked active; the ending path calls this
     * before shutting the app down.
     */
    public void leaveStage() {
        if (!inGameScene && stageScene != null) {
            stageScene.destroyPart(sceneOrder[currentScene]);
            stageScene = null;
        }
    }

    public void resumeRunning() {
        running = true;
        paused = false;
    }

    public void stopRunning() {
        running = false;
    }

    /**
     * The logo (-2) and title (-21) states keep their music and are not redirected when the screen
     * is hidden. For other states, the state that was requested becomes returnState, unless the
     * resume prompt itself was showing; in that case the earlier target is kept.
     */
    protected void hideNotify() {
        paused = true;
        if (nextState != -2 && nextState != -21 && soundOn) {
            if (soundPlayer != null) {
                soundPlayer.stop();
            }
            soundState = 0;
        }
        if (nextState != -16) {
            returnState = nextState;
        }
        // skipUpdate tells enterSoundOptions that it is being re-entered after an interruption of
        // its own page, so the unsaved edits to volume and sound on/off survive.
        skipUpdate = returnState == -10;
    }

    /**
     * Every return to the screen, except during the logo or title, goes through the resume prompt.
     * resumePromptKey then restores returnState.
     */
    protected void showNotify() {
        if (nextState != -2 && nextState != -21) {
            nextState = -16;
        }
        paused = false;
    }

    /**
     * Sets up the idle tables and the first state; lastState -1 differs from nextState -2, so the
     * first paint enters the logo state.
     */
    public GameCanvas(Main midletApp, Display display) {
        // Default board names; loadScoreTable replaces them with any stored records.
        scoreNames = new String[][] {
                { "com", "com", "com", "com", "com" },
                { "com", "com", "com", "com", "com" },
                { "com", "com", "com", "com", "com" },
                { "com", "com", "com", "com", "com" },
                { "com", "com", "com", "com", "com" },
                { "com", "com", "com", "com", "com" },
                { "com", "com", "com", "com", "com" },
                { "com", "com", "com", "com", "com" }
        };
        nameLetters = new int[] { 0, 0, 0 };
        // Default board scores, each row in descending order, because enterResult's insertion
        // relies on that order.
        scoreTable = new int[][] {
                { 6000, 5000, 3000, 2000, 1500 },
                { 9000, 6000, 4000, 2500, 2000 },
                { 1000, 900, 800, 600, 400 },
                { 600, 550, 500, 400, 300 },
                { 8000, 7000, 5000, 3000, 2000 },
                { 40000, 30000, 25000, 20000, 15000 },
                { 4300, 4000, 3500, 2500, 2000 },
                { 1500, 1200, 1000, 800, 600 }
        };
        // Eight icons, one per map slot; enterMap fills them and releaseIcons clears them.
        iconImages = new Image[8];
        frameCounters = new int[3];
        sliderPoints = new int[] { 146, 49, 1, 201, 41, 2, 130, 45, 3, 90, 40, 4, 80, 30, 5, 82, 58, 6, 123, 39, 7, 209,
                36, 8 };

        this.display = display;
        midlet = midletApp;
        startIndex = 0;
        lastState = -1;
        nextState = -2;
        keyCount = 0;
        // Five buffered key events per frame; keyPressed and keyReleased drop any further events
        // until processKeys empties the buffer.
        keyEvents = new int[5][2];
        assetLoader = new EffectPart();
        scrollMenu = new ScrollText(7, 11);
        scrollTitle = new ScrollText(7, 11);
        scrollInfo = new ScrollText(7, 11);
        soundPlayer = new SoundPlayer();
        // Track 0 is the looping menu music that the screen ticks restart later.
        soundPlayer.load(0);
        inGameScene = false;
        setFullScreenMode(true);
        soundState = 0;
        skipUpdate = false;
        resumeRunning();
    }

    /**
     * Paces the game: each pass records its start time, requests a paint and waits until at least
     * 62 ms have passed. It then sleeps a further 10 ms, so one frame takes at least about 72 ms.
     */
    public void run() {
        while (running) {
            lastFrameTime = System.currentTimeMillis();
            if (!networkCheck.isNetworkBlocked()) {
                if (!paused) {
                    repaint();
                    // serviceRepaints blocks until the paint has finished, so state changes happen
                    // within the frame; the ending state (-7) only queues the paint.
                    if (lastState != -7) {
                        serviceRepaints();
                    }
                }
            } else if (soundOn) {
                if (soundPlayer != null) {
                    soundPlayer.stop();
                }
                soundState = 0;
            }
            // Busy-waits with yields rather than one sleep, so the frame length tracks the clock.
            while (System.currentTimeMillis() - lastFrameTime < 62L) {
                Thread.yield();
            }
            try {
                Thread.sleep(10L);
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Runs the stage part's update every frame while the stage is the requested state, then calls
     * the enter handler only when the state changes.
     */
    public void update() {
        if (nextState == -5 && stageScene != null) {
            stageScene.updatePart(sceneOrder[currentScene]);
        }
        if (nextState == lastState) {
            return;
        }
        // Every newly entered state starts its animations from frame 0.
        frameCounter = 0;
        switch (nextState) {
            case -24:
                enterNewGameConfirm();
                break;
            case -23:
                enterTalkScene();
                break;
            case -22:
                enterTalk();
                break;
            case -21:
                enterTitle();
                break;
            case -20:
                enterResult();
                break;
            case -18:
                enterScoreBoard();
                break;
            case -17:
                enterNameInput();
                break;
            case -16:
                enterResumePrompt();
                break;
            case -15:
                enterMap();
                break;
            case -14:
                markSoundReady();
                break;
            case -13:
                enterPauseMenu();
                break;
            case -11:
                enterScrollPage();
                break;
            case -10:
                enterSoundOptions();
                break;
            case -9:
                enterWelcome();
                break;
            case -8:
                enterAbout();
                break;
            case -7:
                enterEnding();
                break;
            case -6:
                enterQuitDialog();
                break;
            case -5:
                enterStage();
                break;
            case -4:
                menuView.loadImages();
                break;
            case -3:
                initLoading();
                break;
            case -2:
                resetTimer();
                break;
        }
        // The new code becomes the running state even if it has no enter case, such as -12 or -19.
        lastState = nextState;
    }

    /**
     * A tick method either returns the next state or returns -1 and writes nextState itself; both
     * paths take effect at the next paint.
     */
    public void tick() {
        int next = -1;
        if (frameCounter < 2520) {
            frameCounter++;
        } else {
            frameCounter = 0;
        }
        switch (lastState) {
            case -24:
                next = tickNewGameConfirm();
                break;
            case -23:
                next = tickTalkScene();
                break;
            case -22:
                next = tickTalk();
                break;
            case -21:
                next = tickTitle();
                break;
            case -20:
                next = tickResult();
                break;
            case -18:
                next = tickScoreBoard();
                break;
            case -17:
                next = tickNameInput();
                break;
            case -16:
                next = tickNothing();
                break;
            case -15:
                next = tickMap();
                break;
            case -14:
                next = tickSoundCheck();
                break;
            case -13:
                next = tickPauseMenu();
                break;
            case -11:
                next = tickScroll();
                break;
            case -10:
                next = tickSoundOptions();
                break;
            case -9:
                next = tickWelcome();
                break;
            case -8:
                next = tickAbout();
                break;
            case -7:
                next = tickEnding();
                break;
            case -6:
                next = tickQuitDialog();
                break;
            case -5:
                next = stageTick();
                break;
            case -4:
                next = menuView.updateScene();
                break;
            case -3:
                next = finishLoading();
                break;
            case -2:
                next = logoTick();
                break;
        }
        if (next != -1) {
            nextState = next;
        }
    }

    /**
     * The order of steps matters. exitState frees the old state's images before the new state
     * loads its own, and processKeys still delivers this frame's keys to the old state. update
     * then enters the new state, which tick and the draw switch use in the same frame.
     */
    protected void paint(Graphics graphics) {
        exitState();
        processKeys();
        update();
        tick();
        // Resets the clip to the 320 by 240 screen, because the draw methods leave their own clips
        // set.
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(1971015);
        graphics.drawRect(0, 0, 320, 240);
        // Proportional face, plain style, small size, from the MIDP Font constants; the
        // system-font text paths use this font.
        graphics.setFont(Font.getFont(64, 0, 8));
        switch (lastState) {
            case -24:
                drawNewGameConfirm(graphics);
                break;
            case -23:
                drawTalkScene(graphics);
                break;
            case -22:
                drawTalk(graphics);
                break;
            case -21:
                drawTitle(graphics);
                break;
            case -20:
                drawResult(graphics);
                break;
            case -18:
                drawScoreBoard(graphics);
                break;
            case -17:
                drawNameInput(graphics);
                break;
            case -16:
                drawResumePrompt(graphics);
                break;
            case -15:
                drawMap(graphics);
                break;
            case -14:
                drawEmpty(graphics);
                break;
            case -13:
                drawPauseMenu(graphics);
                break;
            case -11:
                drawScrollScene(graphics);
                break;
            case -10:
                drawSoundOptions(graphics);
                break;
            case -9:
                drawWelcome(graphics);
                break;
            case -8:
                drawAbout(graphics);
                break;
            case -7:
                drawEnding(graphics);
                break;
            case -6:
                drawQuitDialog(graphics);
                break;
            case -5:
                drawStage(graphics);
                break;
            case -4:
                menuView.paint(graphics);
                break;
            case -3:
                drawLoading(graphics);
                break;
            case -2:
                drawLogo(graphics);
                break;
        }
    }

    /**
     * Only the states listed here release resources when left; states without a case keep their
     * images until another exit or release method frees them.
     */
    public void exitState() {
        if (nextState == lastState) {
            return;
        }
        switch (lastState) {
            case -23:
                exitTalkScene();
                break;
            case -22:
                exitTalk();
                break;
            case -18:
                releaseScoreBoard();
                break;
            case -15:
                releaseIcons();
                break;
            case -13:
                releaseWords();
                break;
            case -7:
                exitEnding();
                break;
            case -6:
                exitQuitDialog();
                break;
            case -5:
                exitStage();
                break;
            case -3:
                exitLoading();
                break;
            case -2:
                unloadLogo();
                break;
        }
    }

    /**
     * Events arrive on the platform's input thread and are buffered for processKeys, which runs
     * inside paint.
     */
    public void keyPressed(int key) {
        if (keyCount < 5) {
            keyEvents[keyCount][0] = 1;
            keyEvents[keyCount++][1] = KeyMap.mapKeyCode(key);
        }
    }

    public void keyReleased(int key) {
        if (keyCount < 5) {
            keyEvents[keyCount][0] = 2;
            keyEvents[keyCount++][1] = KeyMap.mapKeyCode(key);
        }
    }

    /**
     * Replays the buffered events in arrival order to the running state's press or release
     * handler. Events that arrive while the state has no case here, such as loading (-3), are
     * still cleared.
     */
    public void processKeys() {
        keyIndex = 0;
        switch (lastState) {
            case -24:
                while (keyIndex < keyCount) {
                    if (keyEvents[keyIndex][0] == 1) {
                        newGameConfirmKey(keyEvents[keyIndex++][1]);
                    } else {
                        newGameConfirmKeyRelease(keyEvents[keyIndex++][1]);
                    }
                }
                break;
            case -23:
                while (keyIndex < keyCount) {
                    if (keyEvents[keyIndex][0] == 1) {
                        talkSceneKey(keyEvents[keyIndex++][1]);
                    } else {
                        talkSceneKeyRelease(keyEvents[keyIndex++][1]);
                    }
                }
                break;
            case -22:
                while (keyIndex < keyCount) {
                    if (keyEvents[keyIndex][0] == 1) {
                        talkKey(keyEvents[keyIndex++][1]);
                    } else {
                        talkKeyRelease(keyEvents[keyIndex++][1]);
                    }
                }
                break;
            case -21:
                while (keyIndex < keyCount) {
                    if (keyEvents[keyIndex][0] == 1) {
                        titleMenuKey(keyEvents[keyIndex++][1]);
                    } else {
                        titleMenuKeyRelease(keyEvents[keyIndex++][1]);
                    }
                }
                break;
            case -20:
                while (keyIndex < keyCount) {
                    if (keyEvents[keyIndex][0] == 1) {
                        resultKey(keyEvents[keyIndex++][1]);
                    } else {
                        resultKeyRelease(keyEvents[keyIndex++][1]);
                    }
                }
                break;
            case -18:
                while (keyIndex < keyCount) {
                    if (keyEvents[keyIndex][0] == 1) {
                        scoreBoardKey(keyEvents[keyIndex++][1]);
                    } else {
                        scoreBoardKeyRelease(keyEvents[keyIndex++][1]);
                    }
                }
                break;
            case -17:
                while (keyIndex < keyCount) {
                    if (keyEvents[keyIndex][0] == 1) {
                        nameInputKey(keyEvents[keyIndex++][1]);
                    } else {
                        nameInputKeyRelease(keyEvents[keyIndex++][1]);
                    }
                }
                break;
            case -16:
                while (keyIndex < keyCount) {
                    if (keyEvents[keyIndex][0] == 1) {
                        resumePromptKey(keyEvents[keyIndex++][1]);
                    } else {
                        resumePromptKeyRelease(keyEvents[keyIndex++][1]);
                    }
                }
                break;
            case -15:
                while (keyIndex < keyCount) {
                    if (keyEvents[keyIndex][0] == 1) {
                        mapKey(keyEvents[keyIndex++][1]);
                    } else {
                        mapKeyRelease(keyEvents[keyIndex++][1]);
                    }
                }
                break;
            case -14:
                while (keyIndex < keyCount) {
                    if (keyEvents[keyIndex][0] == 1) {
                        emptyKey(keyEvents[keyIndex++][1]);
                    } else {
                        emptyKeyRelease(keyEvents[keyIndex++][1]);
                    }
                }
                break;
            case -13:
                while (keyIndex < keyCount) {
                    if (keyEvents[keyIndex][0] == 1) {
                        pauseMenuKey(keyEvents[keyIndex++][1]);
                    } else {
                        pauseMenuKeyRelease(keyEvents[keyIndex++][1]);
                    }
                }
                break;
            case -11:
                while (keyIndex < keyCount) {
                    if (keyEvents[keyIndex][0] == 1) {
                        scrollKey(keyEvents[keyIndex++][1]);
                    } else {
                        scrollKeyRelease(keyEvents[keyIndex++][1]);
                    }
                }
                break;
            case -10:
                while (keyIndex < keyCount) {
                    if (keyEvents[keyIndex][0] == 1) {
                        soundOptionKey(keyEvents[keyIndex++][1]);
                    } else {
                        soundOptionKeyRelease(keyEvents[keyIndex++][1]);
                    }
                }
                break;
            case -9:
                while (keyIndex < keyCount) {
                    if (keyEvents[keyIndex][0] == 1) {
                        welcomeKey(keyEvents[keyIndex++][1]);
                    } else {
                        welcomeKeyRelease(keyEvents[keyIndex++][1]);
                    }
                }
                break;
            case -8:
                while (keyIndex < keyCount) {
                    if (keyEvents[keyIndex][0] == 1) {
                        aboutKey(keyEvents[keyIndex++][1]);
                    } else {
                        aboutKeyRelease(keyEvents[keyIndex++][1]);
                    }
                }
                break;
            case -7:
                while (keyIndex < keyCount) {
                    if (keyEvents[keyIndex][0] == 1) {
                        endingKey(keyEvents[keyIndex++][1]);
                    } else {
                        endingKeyRelease(keyEvents[keyIndex++][1]);
                    }
                }
                break;
            case -6:
                while (keyIndex < keyCount) {
                    if (keyEvents[keyIndex][0] == 1) {
                        handleDialogKey(keyEvents[keyIndex++][1]);
                    } else {
                        unusedKey(keyEvents[keyIndex++][1]);
                    }
                }
                break;
            case -5:
                while (keyIndex < keyCount) {
                    if (keyEvents[keyIndex][0] == 1) {
                        stageKey(keyEvents[keyIndex++][1]);
                    } else {
                        stageKeyRelease(keyEvents[keyIndex++][1]);
                    }
                }
                break;
            case -4:
                while (keyIndex < keyCount) {
                    if (keyEvents[keyIndex][0] == 1) {
                        menuView.handleKey(keyEvents[keyIndex++][1]);
                    } else {
                        menuView.handleKeyReleased(keyEvents[keyIndex++][1]);
                    }
                }
                break;
            case -2:
                while (keyIndex < keyCount) {
                    if (keyEvents[keyIndex][0] == 1) {
                        logoKey(keyEvents[keyIndex++][1]);
                    } else {
                        logoKeyRelease(keyEvents[keyIndex++][1]);
                    }
                }
                break;
        }
        keyCount = 0;
    }

    /**
     * Entering the logo state only resets the frame count; logoTick loads the image on the first
     * tick.
     */
    private void resetTimer() {
        stateTimer = 0;
    }

    /**
     * Loads the logo on the first tick and shows it for 21 ticks, or leaves at once if the image
     * is missing. It then loads the title images through enterTitle, switches to region 1 and goes
     * straight to loading (-3).
     */
    private int logoTick() {
        if (stateTimer == 0) {
            logoImage = assetLoader.loadImage("Logo3");
        }
        // With stateTimer starting at 0 and increasing after this check, the condition first holds
        // on the 22nd tick.
        if (logoImage == null || stateTimer > 20) {
            enterTitle();
            regionIndex = 1;
            nextState = -3;
        }
        stateTimer++;
        return -1;
    }

    private void drawLogo(Graphics graphics) {
        if (logoImage == null) {
            return;
        }
        // Fills the screen white behind the logo.
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 320, 240);
        if (logoAlpha < 8) {
            // The shift happens after the subtraction, so the logo is centred: for example, a 200
            // px wide logo is drawn at x = 60.
            graphics.drawImage(logoImage, 320 - logoImage.getWidth() >> 1, 240 - logoImage.getHeight() >> 1, 20);
        }
    }

    /**
     * Runs from exitState on the paint after logoTick requests loading.
     */
    private void unloadLogo() {
        logoImage = null;
        logoImageAlt = null;
        System.gc();
    }

    private void logoKey(int key) {
    }

    private void logoKeyRelease(int key) {
    }

    /**
     * loadAssets calls advanceLoad eight times, so the bar fills exactly when the last step is
     * done.
     */
    private void initLoading() {
        loadTotal = 8;
        loadDone = 0;
        loadProgress = 0;
    }

    /**
     * The whole load runs inside one tick, after which the state goes to the sound check (-14).
     */
    private int finishLoading() {
        loadAssets();
        return -14;
    }

    private void drawLoading(Graphics graphics) {
        graphics.setColor(1971015);
        graphics.fillRect(0, 0, 320, 240);
        graphics.setColor(16777215);
        // The outline is 296 px wide starting at x 12, leaving room for the 292 px fill that
        // starts at x 14.
        graphics.drawRect(12, 122, 296, 12);
        for (int i = 0; i < loadProgress; i++) {
            // A triangle wave over each 64 px: (i & 0x3f) runs from 0 to 63, and its distance from
            // 32, times 4, plus 64, gives a grey from 192 at i = 0 down to 64 at i = 32 and back
            // up.
            int shade = 64 + (Math.abs(32 - (i & 0x3f)) << 2);
            graphics.setColor(shade, shade, shade);
            graphics.fillRect(14 + i, 124, 1, 9);
        }
    }

    private void exitLoading() {
    }

    public void advanceLoad() {
        loadDone++;
        // For example, after 3 of 8 steps the fill is 3 * 292 / 8 = 109 px, using integer
        // division.
        loadProgress = loadDone * 292 / loadTotal;
        repaint();
    }

    /**
     * Loads every asset and setting needed after the logo, in a fixed order. The record helper
     * must exist before the sound and save records are read, and menuView is built after the score
     * tables and settings it may use.
     */
    public void loadAssets() {
        advanceLoad();
        releaseTitle();
        titleOffset = 30;
        logoImage = null;
        // logoImage is reused here as the full-screen backdrop that drawWelcome draws at 0,0.
        logoImage = assetLoader.loadImage("title");
        titleImage = assetLoader.loadImage("kungfu" + regionIndex);
        // Prepares the welcome page: title off screen to the right (slideOffset 320) and a white
        // flash pending.
        titleShown = 0;
        showTitleHint = true;
        transitionPhase = 0;
        screenHeight = 240;
        slideOffset = 320;
        advanceLoad();
        advanceLoad();
        recordStore = new Animator("Game");
        sceneImage = assetLoader.loadImage("aj1");
        bandImage = assetLoader.loadImage("xuantiao");
        for (int i = 0; i < frameCounters.length; i++) {
            frameCounters[i] = 0;
        }
        accumulator = 0;
        advanceLoad();
        textRenderer = new TextRenderer();
        fontImage = assetLoader.loadImage(ButtonPart.imageNames[0]);
        fontImageLarge = assetLoader.loadImage(ButtonPart.imageNames[0] + "L");
        fontImageAlt = assetLoader.loadImage(ButtonPart.imageNames[0] + "1");
        fontImageX = assetLoader.loadImage(ButtonPart.imageNames[0] + "XL");
        // Only region 0 draws the pause wheel with this font, so other regions skip loading it.
        if (regionIndex == 0) {
            fontImageAlt2 = assetLoader.loadImage(ButtonPart.imageNames[0] + "L1");
        }
        // Glyph cells are 9 by 17 px for the normal fonts; the larger fonts are drawn elsewhere
        // with 13 by 23 cells.
        textRenderer.setFontImage(fontImage, 9, 17);
        textRenderer.setLabel(0, 26, 36, ButtonPart.labels[0]);
        if (regionIndex == 1) {
            anyKeyImage = assetLoader.loadImage("anykey");
            yayunImage = assetLoader.loadImage("iconyayun");
        }
        advanceLoad();
        currentScene = 0;
        advanceLoad();
        // Record 1 holds one byte, the volume. A missing record means first run: sound on at level
        // 4, and the record is written.
        byte[] soundData = recordStore.read(1);
        if (soundData == null) {
            byte[] soundWrite = new byte[1];
            soundOn = true;
            soundLevel = 4;
            soundWrite[0] = soundLevel;
            soundPlayer.setVolume(soundLevel);
            recordStore.write(1, soundWrite);
        } else {
            soundLevel = soundData[0];
            // A stored level of 0 means sound off; the sound check may later turn sound back on at
            // level 4.
            if (soundLevel > 0) {
                soundOn = true;
                soundPlayer.setVolume(soundLevel);
            } else {
                soundOn = false;
            }
        }
        advanceLoad();
        // Record 2 layout: boolean saveFlag, UTF name, int levelProgress, int currentScene, int
        // totalScore. enterResult writes the same layout, and a read that fails partway keeps the
        // fields read so far.
        byte[] saveData = recordStore.read(2);
        if (saveData != null) {
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(saveData));
            try {
                saveFlag = stream.readBoolean();
                playerName = stream.readUTF();
                levelProgress = stream.readInt();
                currentScene = stream.readInt();
                totalScore = stream.readInt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no save record, a default name is used, and the current field values (progress
            // and slot 0) are written so later reads find a record.
            playerName = "AAA";
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            try {
                dataStream.writeBoolean(saveFlag);
                dataStream.writeUTF(playerName);
                dataStream.writeInt(levelProgress);
                dataStream.writeInt(currentScene);
                dataStream.writeInt(totalScore);
                dataStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            byte[] saveBytes = byteStream.toByteArray();
            recordStore.write(2, saveBytes);
        }
        // Each board is read from records 3 to 10 and then written back, so all eight records
        // exist after loading.
        for (int i = 0; i < sceneOrder.length; i++) {
            loadScoreTable(i);
        }
        savedIndex = startIndex;
        random = new Random();
        menuView = new MenuView(this);
        for (int i = 0; i < sceneOrder.length; i++) {
            saveScoreTable(i);
        }
        advanceLoad();
    }

    /**
     * Returning from the pause menu keeps the running stage, because inGameScene is still true.
     * Otherwise any old part is destroyed, the menu music is stopped, and a new GameView part is
     * built and updated once.
     */
    private void enterStage() {
        // Frees the result page images first, because the result page can lead directly to a
        // replay.
        releaseResult();
        if (inGameScene) {
            return;
        }
        if (stageScene != null) {
            stageScene.destroyPart(sceneOrder[currentScene]);
            stageScene = null;
            System.gc();
        }
        if (soundOn && soundState != 0) {
            soundPlayer.stop();
            soundState = 0;
        }
        stageScene = new GameView(this);
        stageScene.updatePart(sceneOrder[currentScene]);
        inGameScene = true;
    }

    /**
     * The stage part returns -1 to stay or a state code such as the pause or result state.
     */
    private int stageTick() {
        return stageScene.getPartState(sceneOrder[currentScene]);
    }

    private void drawStage(Graphics graphics) {
        stageScene.paintPart(sceneOrder[currentScene], graphics);
    }

    /**
     * While inGameScene is true, the stage is kept so that the pause, help, sound and quit pages
     * can draw it behind them and return to it.
     */
    private void exitStage() {
        if (inGameScene) {
            return;
        }
        stageScene.destroyPart(sceneOrder[currentScene]);
        stageScene = null;
    }

    private void stageKey(int key) {
        stageScene.partKeyPressed(sceneOrder[currentScene], key);
    }

    private void stageKeyRelease(int key) {
        stageScene.partKeyReleased(sceneOrder[currentScene], key);
    }

    public void enterQuitDialog() {
    }

    /**
     * Once the confirm dialog has faded out (overlayOpen false, fadeStep 0), control goes back to
     * the in-game pause menu.
     */
    public int tickQuitDialog() {
        if (!overlayOpen && fadeStep == 0) {
            nextState = -13;
        }
        return -1;
    }

    public void exitQuitDialog() {
    }

    /**
     * The stage is drawn behind the fade bands, and the prompt and soft-key icons appear only
     * after the fade has finished opening.
     */
    public void drawQuitDialog(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(1971015);
        graphics.fillRect(0, 0, 320, 240);
        stageScene.drawPartBackground(sceneOrder[currentScene], graphics);
        drawFade(graphics, overlayOpen);
        if (menuReady) {
            if (regionIndex == 0) {
                textRenderer.drawText(graphics, UiStrings.quitConfirmPrompt[regionIndex], 160, 100, 17, fontImage, 9, 17);
            } else {
                graphics.drawString(UiStrings.quitConfirmPrompt[regionIndex], 160, 100, 17);
            }
            HudIcons.drawIcon(graphics, uiImage, UiStrings.blankPair[0], 1);
            HudIcons.drawIcon(graphics, uiImage, UiStrings.blankPair[1], 2);
        }
    }

    /**
     * Key 3 starts the fade out, after which tickQuitDialog returns to the pause menu. Key 10
     * abandons the stage and goes to the main menu.
     */
    public void handleDialogKey(int key) {
        switch (key) {
            case 3:
                if (menuReady) {
                    overlayOpen = false;
                    menuReady = false;
                }
                break;
            case 10:
                if (inGameScene) {
                    if (stageScene != null) {
                        stageScene.destroyPart(sceneOrder[currentScene]);
                        stageScene = null;
                    }
                    inGameScene = false;
                }
                // A new MenuView is built so the menu starts from a clean state; selectedOption is
                // reset with it.
                menuView = null;
                menuView = new MenuView(this);
                menuIndex = 0;
                MenuView.selectedOption = 0;
                nextState = -4;
                break;
        }
    }

    public void unusedKey(int key) {
    }

    /**
     * stateTimer is set to 20 as a marker that tickEnding compares against every frame.
     */
    private void enterEnding() {
        logoImage = assetLoader.loadImage("last");
        stateTimer = 20;
        scrollMenu.setText(UiStrings.philosophyQuote[regionIndex]);
        scrollMenu.setSize(320, 240);
    }

    /**
     * On the quote page, this stops the music, shuts the app down if stateTimer has moved from 20,
     * and returns to the menu once the fade has fully closed.
     */
    private int tickEnding() {
        if (!secondPageShown) {
            if (soundOn && soundState != 0) {
                soundPlayer.stop();
                soundState = 0;
            }
            if (stateTimer != 20) {
                leaveStage();
                stopRunning();
                midlet.destroyApp(true);
            }
            menuView.advanceScroll();
            if (!overlayOpen && fadeStep == 0 && stateTimer == 20) {
                nextState = -4;
            }
        }
        return -1;
    }

    /**
     * Two pages share this state. secondPageShown switches from the fading quote page to a full-screen
     * page with two soft-key choices.
     */
    private void drawEnding(Graphics graphics) {
        // Layout uses MIDP anchors: 17 is top and horizontal centre, 36 is bottom left and 40 is
        // bottom right, so the two choices sit in the lower corners.
        if (secondPageShown) {
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(1841947);
            graphics.fillRect(0, 0, 320, 240);
            graphics.drawImage(logoImage, 160, 240 - logoImage.getHeight() >> 1, 17);
            graphics.setColor(16777215);
            graphics.drawString("更多精彩游戏", 160, 70, 17);
            graphics.drawString("尽在游戏频道", 160, 100, 17);
            graphics.drawString("wap.games.example", 160, 130, 17);
            graphics.setColor(16711680);
            graphics.drawString("确认", 1, 239, 36);
            graphics.setColor(16777215);
            graphics.drawString("退出", 319, 239, 40);
        } else {
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(1971015);
            graphics.fillRect(0, 0, 320, 240);
            menuView.drawBackground(graphics);
            drawFade(graphics, overlayOpen);
            if (menuReady) {
                if (regionIndex == 0) {
                    scrollMenu.drawText(graphics, 0, 0, 16777215, 0, fontImage);
                } else {
                    scrollMenu.drawText(graphics, 0, 0, 16777215, 0);
                }
                HudIcons.drawIcon(graphics, uiImage, UiStrings.blankPair[0], 1);
                HudIcons.drawIcon(graphics, uiImage, UiStrings.blankPair[1], 2);
            }
        }
    }

    private void exitEnding() {
    }

    /**
     * On the final page, key 3 quits directly. Key 10 first passes a fixed address to
     * platformRequest, ignores any exception from it and then quits. On the quote page, key 3
     * closes the overlay and key 10 moves to the final page.
     */
    private void endingKey(int key) {
        if (secondPageShown) {
            switch (key) {
                case 3:
                    stopRunning();
                    midlet.destroyApp(true);
                    break;
                case 10:
                    try {
                        midlet.platformRequest("http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel");
                    } catch (Exception e) {
                        e.toString();
                    }
                    stopRunning();
                    midlet.destroyApp(true);
                    break;
            }
        } else {
            switch (key) {
                case 3:
                    if (menuReady) {
                        overlayOpen = false;
                        menuReady = false;
                    }
                    break;
                case 10:
                    secondPageShown = true;
                    break;
            }
        }
    }

    private void endingKeyRelease(int key) {
    }

    /**
     * The credits scroll from stateTimer 0, and scrollSpan is reused as an extra 100-frame gap
     * before the loop restarts.
     */
    private void enterAbout() {
        scrollMenu.setText(UiStrings.aboutText[regionIndex]);
        scrollMenu.setSize(300, scrollMenu.heightFor(regionIndex));
        stateTimer = 0;
        scrollSpan = 100;
    }

    /**
     * While the overlay is open, the credits move up 1 px per frame and wrap after text height
     * plus 100 frames; for example, 300 px of text repeats every 401 frames.
     */
    private int tickAbout() {
        // Restarts the menu music when it is not marked as playing: rebuild the player, load track
        // 0, set the volume and loop with start(-1). The other music screens repeat this sequence.
        if (soundOn && soundState != 1) {
            reloadSound();
            soundPlayer.load(0);
            soundPlayer.setVolume(soundLevel);
            soundPlayer.start(-1);
            soundState = 1;
        }
        if (menuReady) {
            if (stateTimer < scrollMenu.heightFor(regionIndex) + scrollSpan) {
                stateTimer++;
            } else {
                stateTimer = 0;
            }
        }
        menuView.advanceScroll();
        if (!overlayOpen && fadeStep == 0) {
            nextState = -4;
        }
        return -1;
    }

    private void drawAbout(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(1971015);
        graphics.fillRect(0, 0, 320, 240);
        menuView.drawBackground(graphics);
        drawFade(graphics, overlayOpen);
        if (menuReady) {
            if (regionIndex == 0) {
                // The text top is at 169 - stateTimer, and the last two arguments limit drawing to
                // the 70 to 180 band.
                scrollMenu.drawText(graphics, 10, 184 - stateTimer - 15, fontImage, 70, 180);
            } else {
                scrollMenu.drawText(graphics, 10, 184 - stateTimer - 15, 16777215, 70, 180);
            }
            HudIcons.drawIcon(graphics, uiImage, UiStrings.blankPair[0], 1);
        }
        HudIcons.drawIcon(graphics, uiImage, UiStrings.blankPair[0], 1);
    }

    private void aboutKey(int key) {
        switch (key) {
            case 10:
                if (menuReady) {
                    overlayOpen = false;
                    menuReady = false;
                }
                break;
        }
    }

    private void aboutKeyRelease(int key) {
    }

    /**
     * Gives each music start a fresh player; callers always follow it with load, setVolume and
     * start.
     */
    public void reloadSound() {
        if (soundPlayer != null) {
            soundPlayer.close();
        }
        soundPlayer = null;
        soundPlayer = new SoundPlayer();
    }

    private void enterWelcome() {
        stateTimer = 0;
        exitRequested = 0;
    }

    public void releaseLogo() {
        logoImage = null;
        anyKeyImage = null;
        yayunImage = null;
        System.gc();
    }

    /**
     * The title slides in 32 px per frame, reaching 0 after 10 frames from 320. stateTimer then
     * cycles from 0 to 10, and the prompt shows while it is below 5.
     */
    private int tickWelcome() {
        if (soundOn && soundState != 1) {
            reloadSound();
            soundPlayer.load(0);
            soundPlayer.setVolume(soundLevel);
            soundPlayer.start(-1);
            soundState = 1;
        }
        if (transitionPhase == 0) {
            transitionPhase = 2;
        } else if (transitionPhase == 2) {
            if (slideOffset > 0) {
                slideOffset -= 32;
            } else {
                slideOffset = 0;
                if (stateTimer < 10) {
                    stateTimer++;
                } else {
                    stateTimer = 0;
                }
            }
        }
        // Leaves for the menu only after welcomeKey has accepted a key, which it does only once
        // the slide has finished.
        if (exitRequested == 1) {
            return -4;
        }
        return -1;
    }

    private void drawWelcome(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 320, 240);
        if (logoImage == null) {
            return;
        }
        graphics.setClip(0, 0, 320, 240);
        graphics.drawImage(logoImage, 0, 0, 0);
        graphics.drawImage(titleImage, 160 + slideOffset, 13, 17);
        // The press-any-key prompt blinks through stateTimer and appears only after the title has
        // stopped moving.
        if (stateTimer < 5 && slideOffset == 0) {
            if (regionIndex == 0) {
                textRenderer.drawText(graphics, UiStrings.pressAnyKeyPrompt[regionIndex], 160, 200, 17, fontImageLarge, 13, 23);
            } else {
                graphics.drawImage(anyKeyImage, 320 - anyKeyImage.getWidth() >> 1, 200, 0);
            }
        }
        if (slideOffset == 0) {
            graphics.drawImage(yayunImage, 5, 240 - yayunImage.getHeight() - 5, 0);
        }
        // Draws a white screen over everything once: titleShown counts the flash and showTitleHint
        // blocks repeats.
        if (showTitleHint && titleShown == 0 && slideOffset <= 0) {
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 320, 240);
            titleShown++;
            showTitleHint = false;
        }
    }

    private void welcomeKey(int key) {
        // A mapped code of -1 is not accepted as a key press here.
        if (slideOffset == 0 && key != -1) {
            exitRequested = 1;
        }
    }

    private void welcomeKeyRelease(int key) {
    }

    /**
     * A help page in the shared scroll layout; the text width depends on the region, and the
     * scroll window is 120 px high.
     */
    public void enterScrollPage() {
        scrollMenu.setText(UiStrings.pressLeftSoftkeyPrompt[regionIndex]);
        if (regionIndex == 0) {
            scrollMenu.setSize(250, scrollMenu.heightFor(regionIndex));
        } else {
            scrollMenu.setSize(110, scrollMenu.heightFor(regionIndex));
        }
        startScroll(scrollMenu, 120);
    }

    /**
     * Sets up a scroll window of height span over text of height heightFor. thumbLength becomes
     * the scrollbar thumb length. For example height 200 and span 120: overflow 80, 80/10 = 8 px
     * of track per step, step = 120/8 = 15, thumb = 120%8 + 14*8 = 112. When the overflow is 10 or
     * less, the thumb is span minus the overflow, and it may reach span or more, which means no
     * bar is needed.
     */
    public void startScroll(ScrollText text, int span) {
        // Each new scroll page starts at the top with no scroll key held.
        stateTimer = 0;
        thumbLength = 0;
        scrollSpan = span;
        scrollDown = false;
        scrollUp = false;
        if (text.heightFor(regionIndex) - scrollSpan > 10) {
            int step = scrollSpan / ((text.heightFor(regionIndex) - scrollSpan) / 10);
            thumbLength = scrollSpan % ((text.heightFor(regionIndex) - scrollSpan) / 10) + (step - 1) * ((text.heightFor(regionIndex) - scrollSpan) / 10);
        } else {
            thumbLength = scrollSpan - (text.heightFor(regionIndex) - scrollSpan);
        }
    }

    /**
     * Moves 10 px per frame while a key is held, limited to 0 through text height minus window;
     * for example, 200 px of text in a 120 px window stops at 80 after 8 frames.
     */
    public void advanceScroll(ScrollText text) {
        if (scrollDown) {
            stateTimer += 10;
            if (stateTimer > text.heightFor(regionIndex) - scrollSpan) {
                stateTimer = text.heightFor(regionIndex) - scrollSpan;
            }
        }
        if (scrollUp) {
            stateTimer -= 10;
            if (stateTimer < 0) {
                stateTimer = 0;
            }
        }
    }

    /**
     * A scrollbar appears only when the thumb is shorter than the track (0 < thumbLength < span);
     * otherwise the text is centred vertically between y and bottom. The text is clipped to the
     * window height; the thumb moves 1 px for every 10 px scrolled in the long case.
     */
    public void drawScrollArea(Graphics graphics, ScrollText text, int x, int y, int barX, int barY, int barWidth, int top, int bottom) {
        if (thumbLength > 0 && thumbLength < scrollSpan) {
            if (regionIndex == 0) {
                graphics.setClip(0, y, 320, scrollSpan);
                text.drawText(graphics, x, y - stateTimer, fontImage, top, bottom);
            } else {
                graphics.setClip(0, y, 320, scrollSpan);
                text.drawText(graphics, x, y - stateTimer, 16777215, top, bottom);
            }
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(16777215);
            graphics.drawRect(barX, barY, barWidth, scrollSpan);
            if (text.heightFor(regionIndex) - scrollSpan > 10) {
                // With a long text, the thumb moves 1 px for every 10 px scrolled, which matches
                // the step count used by startScroll.
                graphics.fillRect(barX, barY + stateTimer / 10, barWidth, thumbLength);
            } else {
                graphics.fillRect(barX, barY + stateTimer % 10, barWidth, thumbLength);
            }
        } else {
            graphics.setClip(0, 0, 320, 240);
            if (regionIndex == 0) {
                // Short text is centred: for example, y 42, bottom 220 and 100 px of text give 42
                // + (183 - 100 >> 1) = 83.
                text.drawText(graphics, x, y + (bottom - y + 5 - text.heightFor(regionIndex) >> 1), fontImage, top, bottom);
            } else {
                text.drawText(graphics, x, y + (bottom - y + 5 - text.heightFor(regionIndex) >> 1), 16777215, top, bottom);
            }
        }
    }

    /**
     * The help page can be opened from the main menu or the pause menu; music and the menu
     * backdrop run only in the menu case, and the fade-out returns to whichever menu opened it.
     */
    public int tickScroll() {
        if (!inGameScene && soundOn && soundState != 1) {
            reloadSound();
            soundPlayer.load(0);
            soundPlayer.setVolume(soundLevel);
            soundPlayer.start(-1);
            soundState = 1;
        }
        advanceScroll(scrollMenu);
        if (!inGameScene) {
            menuView.advanceScroll();
        }
        if (!overlayOpen && fadeStep == 0) {
            if (!inGameScene) {
                nextState = -4;
            } else {
                nextState = -13;
            }
        }
        return -1;
    }

    /**
     * The backdrop is the menu or the paused stage, chosen by inGameScene, with the fade bands on
     * top.
     */
    public void drawScrollScene(Graphics graphics) {
        if (!inGameScene) {
            menuView.drawBackground(graphics);
        } else {
            stageScene.drawPartBackground(sceneOrder[currentScene], graphics);
        }
        drawFade(graphics, overlayOpen);
        if (menuReady) {
            if (regionIndex == 0) {
                drawScrollArea(graphics, scrollMenu, 35, 42, 312, 100, 4, 50, 220);
            } else {
                drawScrollArea(graphics, scrollMenu, 105, 42, 312, 100, 4, 50, 220);
            }
            HudIcons.drawIcon(graphics, uiImage, UiStrings.blankPair[0], 1);
        }
    }

    /**
     * Keys only set held flags here; advanceScroll does the moving on each tick, and the release
     * handler clears the flags.
     */
    public void scrollKey(int key) {
        switch (key) {
            case 2:
            case 50:
                if (menuReady) {
                    scrollUp = true;
                }
                break;
            case 8:
            case 56:
                if (menuReady) {
                    scrollDown = true;
                }
                break;
            case 10:
                if (menuReady) {
                    overlayOpen = false;
                    menuReady = false;
                }
                break;
        }
    }

    public void scrollKeyRelease(int key) {
        switch (key) {
            case 2:
            case 50:
                scrollUp = false;
                break;
            case 8:
            case 56:
                scrollDown = false;
                break;
        }
    }

    /**
     * Edit copies are taken from the saved settings unless the page is being re-entered, so key 10
     * can later commit them in one step.
     */
    public void enterSoundOptions() {
        if (!skipUpdate) {
            soundCursor = 0;
            savedSoundOn = soundOn;
            volumeLevel = soundLevel;
        }
        if (skipUpdate) {
            skipUpdate = false;
        }
        // Starts the music from the edited on/off value, using the saved volume.
        if (savedSoundOn && soundState != 1) {
            reloadSound();
            soundPlayer.load(0);
            soundPlayer.setVolume(soundLevel);
            soundPlayer.start(-1);
            soundState = 1;
        }
    }

    /**
     * Like tickScroll, this waits for the fade-out and returns to the main menu or the pause menu
     * depending on inGameScene.
     */
    public int tickSoundOptions() {
        if (!inGameScene) {
            menuView.advanceScroll();
        }
        if (!overlayOpen && fadeStep == 0) {
            if (!inGameScene) {
                nextState = -4;
            } else {
                nextState = -13;
            }
        }
        return -1;
    }

    public void drawSoundOptions(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(1971015);
        graphics.fillRect(0, 0, 320, 240);
        if (!inGameScene) {
            menuView.drawBackground(graphics);
        } else {
            stageScene.drawPartBackground(sceneOrder[currentScene], graphics);
        }
        drawFade(graphics, overlayOpen);
        if (menuReady) {
            // The selected row is drawn in the brighter font or colour, and its arrow markers in
            // the brighter marker colour.
            if (soundCursor == 0) {
                if (regionIndex == 0) {
                    textRenderer.drawText(graphics, UiStrings.soundOptionLabels[regionIndex][1], 80, 90, 0, fontImage, 9, 17);
                    textRenderer.drawText(graphics, UiStrings.soundOptionLabels[regionIndex][2], 80, 140, 0, fontImageAlt, 9, 17);
                } else {
                    graphics.setColor(16777215);
                    graphics.drawString(UiStrings.soundOptionLabels[regionIndex][1], 80, 90, 0);
                    graphics.setColor(7829367);
                    graphics.drawString(UiStrings.soundOptionLabels[regionIndex][2], 80, 140, 0);
                }
                HudIcons.drawMarker(graphics, 160, 95, 0, 16776960);
                HudIcons.drawMarker(graphics, 235, 95, 1, 16776960);
                HudIcons.drawMarker(graphics, 160, 145, 0, 9737364);
                HudIcons.drawMarker(graphics, 235, 145, 1, 9737364);
                if (regionIndex == 0) {
                    if (savedSoundOn) {
                        textRenderer.drawText(graphics, UiStrings.soundOptionLabels[regionIndex][3], 200, 140, 17, fontImageAlt, 9, 17);
                    } else {
                        textRenderer.drawText(graphics, UiStrings.soundOptionLabels[regionIndex][4], 200, 140, 17, fontImageAlt, 9, 17);
                    }
                } else {
                    graphics.setColor(7829367);
                    if (savedSoundOn) {
                        graphics.drawString(UiStrings.soundOptionLabels[regionIndex][3], 200, 140, 17);
                    } else {
                        graphics.drawString(UiStrings.soundOptionLabels[regionIndex][4], 200, 140, 17);
                    }
                }
                // The volume is shown times 10, and the x position shifts with the digit count:
                // "0" at 196, two digits at 192, "100" at 188.
                if (volumeLevel > 0 && volumeLevel < 10) {
                    textRenderer.drawText(graphics, String.valueOf(volumeLevel * 10), 192, 90, 0, fontImage, 9, 17);
                } else if (volumeLevel == 0) {
                    textRenderer.drawText(graphics, String.valueOf(volumeLevel * 10), 196, 90, 0, fontImage, 9, 17);
                } else if (volumeLevel == 10) {
                    textRenderer.drawText(graphics, String.valueOf(volumeLevel * 10), 188, 90, 0, fontImage, 9, 17);
                }
            } else {
                if (regionIndex == 0) {
                    textRenderer.drawText(graphics, UiStrings.soundOptionLabels[regionIndex][1], 80, 90, 0, fontImageAlt, 9, 17);
                    textRenderer.drawText(graphics, UiStrings.soundOptionLabels[regionIndex][2], 80, 140, 0, fontImage, 9, 17);
                } else {
                    graphics.setColor(7829367);
                    graphics.drawString(UiStrings.soundOptionLabels[regionIndex][1], 80, 90, 0);
                    graphics.setColor(16777215);
                    graphics.drawString(UiStrings.soundOptionLabels[regionIndex][2], 80, 140, 0);
                }
                HudIcons.drawMarker(graphics, 160, 95, 0, 9737364);
                HudIcons.drawMarker(graphics, 235, 95, 1, 9737364);
                HudIcons.drawMarker(graphics, 160, 145, 0, 16776960);
                HudIcons.drawMarker(graphics, 235, 145, 1, 16776960);
                if (regionIndex == 0) {
                    if (savedSoundOn) {
                        textRenderer.drawText(graphics, UiStrings.soundOptionLabels[regionIndex][3], 200, 140, 17, fontImage, 9, 17);
                    } else {
                        textRenderer.drawText(graphics, UiStrings.soundOptionLabels[regionIndex][4], 200, 140, 17, fontImage, 9, 17);
                    }
                } else {
                    graphics.setColor(16777215);
                    if (savedSoundOn) {
                        graphics.drawString(UiStrings.soundOptionLabels[regionIndex][3], 200, 140, 17);
                    } else {
                        graphics.drawString(UiStrings.soundOptionLabels[regionIndex][4], 200, 140, 17);
                    }
                }
                if (volumeLevel > 0 && volumeLevel < 10) {
                    textRenderer.drawText(graphics, String.valueOf(volumeLevel * 10), 192, 90, 0, fontImageAlt, 9, 17);
                } else if (volumeLevel == 0) {
                    textRenderer.drawText(graphics, String.valueOf(volumeLevel * 10), 196, 90, 0, fontImageAlt, 9, 17);
                } else if (volumeLevel == 10) {
                    textRenderer.drawText(graphics, String.valueOf(volumeLevel * 10), 188, 90, 0, fontImageAlt, 9, 17);
                }
            }
            HudIcons.drawIcon(graphics, uiImage, UiStrings.blankPair[0], 1);
        }
    }

    /**
     * Left and right change the volume by 2 within 0 to 10, or toggle sound on the second row, and
     * the player is updated immediately so the change can be heard. Key 10 commits both values and
     * writes only the volume to record 1.
     */
    public void soundOptionKey(int key) {
        switch (key) {
            case 2:
            case 50:
                if (menuReady && soundCursor == 1) {
                    soundCursor = 0;
                }
                break;
            case 4:
            case 52:
                if (menuReady) {
                    if (soundCursor == 1) {
                        if (!savedSoundOn) {
                            savedSoundOn = true;
                            soundPlayer.start(-1);
                            soundState = 1;
                        } else {
                            savedSoundOn = false;
                            soundPlayer.stop();
                            soundState = 0;
                        }
                    } else if (volumeLevel > 0) {
                        volumeLevel -= 2;
                        soundPlayer.setVolume(volumeLevel);
                    }
                }
                break;
            case 6:
            case 54:
                if (menuReady) {
                    if (soundCursor == 1) {
                        if (savedSoundOn) {
                            savedSoundOn = false;
                            soundPlayer.stop();
                            soundState = 0;
                        } else {
                            savedSoundOn = true;
                            soundPlayer.start(-1);
                            soundState = 1;
                        }
                    } else if (volumeLevel < 10) {
                        volumeLevel += 2;
                        soundPlayer.setVolume(volumeLevel);
                    }
                }
                break;
            case 8:
            case 56:
                if (menuReady && soundCursor == 0) {
                    soundCursor = 1;
                }
                break;
            case 10:
                if (menuReady) {
                    soundLevel = volumeLevel;
                    soundOn = savedSoundOn;
                    byte[] soundBytes = new byte[1];
                    soundBytes[0] = soundLevel;
                    recordStore.write(1, soundBytes);
                    overlayOpen = false;
                    menuReady = false;
                }
                break;
        }
    }

    public void soundOptionKeyRelease(int key) {
    }

    /**
     * The pause wheel images are needed only in region 1 and are loaded once. resetPending puts
     * the wheel back to rows 3, 0, 1, so the selection is option 0.
     */
    private void enterPauseMenu() {
        if (regionIndex == 1 && wordFrames == null) {
            wordFrames = assetLoader.loadImage("word4");
            wordFrames2 = assetLoader.loadImage("word41");
        }
        if (resetPending) {
            menuView.optionIndices[0] = 3;
            menuView.optionIndices[1] = 0;
            menuView.optionIndices[2] = 1;
            menuIndex = 0;
            resetPending = false;
        }
    }

    public void releaseWords() {
        wordFrames = null;
        wordFrames2 = null;
        System.gc();
    }

    /**
     * Keeps the music stopped for as long as the pause menu is showing.
     */
    private int tickPauseMenu() {
        if (soundOn) {
            soundPlayer.stop();
            soundState = 0;
        }
        return -1;
    }

    /**
     * A wheel of three rows: the middle one is the selection, drawn in the brighter font. In the
     * image variant, each row clips one of 11 equal-height bands of the word image, picked through
     * pauseWordRows.
     */
    public void drawPauseMenu(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 320, 240);
        stageScene.drawPartBackground(sceneOrder[currentScene], graphics);
        // A count of 0 draws only the centre band, so the pause menu has no fade animation.
        drawFadeBars(graphics, 0);
        if (regionIndex == 0) {
            textRenderer.drawText(graphics, UiStrings.gameOverMenuItems[regionIndex][menuView.optionIndices[0]], 160, (240 - bandImage.getHeight() >> 1) - 25 - 1, 17, fontImageAlt2, 13, 23);
            textRenderer.drawText(graphics, UiStrings.gameOverMenuItems[regionIndex][menuView.optionIndices[1]], 160, (240 - bandImage.getHeight() >> 1) - 1, 17, fontImageLarge, 13, 23);
            textRenderer.drawText(graphics, UiStrings.gameOverMenuItems[regionIndex][menuView.optionIndices[2]], 160, (240 - bandImage.getHeight() >> 1) + 27 - 1, 17, fontImageAlt2, 13, 23);
        } else {
            // Each row clips to one eleventh of the word image and shifts the image up by
            // pauseWordRows of the option times that height, showing just that row.
            graphics.setClip(320 - wordFrames.getWidth() >> 1, (240 - bandImage.getHeight() >> 1) - 25, wordFrames.getWidth(), wordFrames.getHeight() / 11);
            graphics.drawImage(wordFrames2, 320 - wordFrames.getWidth() >> 1, (240 - bandImage.getHeight() >> 1) - 25 - ButtonPart.pauseWordRows[menuView.optionIndices[0]] * wordFrames.getHeight() / 11, 0);
            graphics.setClip(320 - wordFrames.getWidth() >> 1, 240 - bandImage.getHeight() >> 1, wordFrames.getWidth(), wordFrames.getHeight() / 11);
            graphics.drawImage(wordFrames, 320 - wordFrames.getWidth() >> 1, (240 - bandImage.getHeight() >> 1) - ButtonPart.pauseWordRows[menuView.optionIndices[1]] * wordFrames.getHeight() / 11, 0);
            graphics.setClip(320 - wordFrames.getWidth() >> 1, (240 - bandImage.getHeight() >> 1) + 27, wordFrames.getWidth(), wordFrames.getHeight() / 11);
            graphics.drawImage(wordFrames2, 320 - wordFrames.getWidth() >> 1, (240 - bandImage.getHeight() >> 1) + 27 - ButtonPart.pauseWordRows[menuView.optionIndices[2]] * wordFrames.getHeight() / 11, 0);
        }
        HudIcons.drawIcon(graphics, uiImage, UiStrings.blankPair[0], 1);
        HudIcons.drawIcon(graphics, uiImage, UiStrings.blankPair[1], 2);
    }

    /**
     * The selection and all three wheel rows rotate together modulo 4: for example, up from
     * menuIndex 0 with rows 3,0,1 gives menuIndex 3 and rows 2,3,0. Key 3 resumes the stage, and
     * key 10 acts on menuIndex.
     */
    private void pauseMenuKey(int key) {
        switch (key) {
            case 2:
            case 50:
                if (menuIndex > 0) {
                    menuIndex--;
                } else {
                    menuIndex = 3;
                }
                for (int row = 0; row < 3; row++) {
                    if (menuView.optionIndices[row] > 0) {
                        menuView.optionIndices[row]--;
                    } else {
                        menuView.optionIndices[row] = 3;
                    }
                }
                break;
            case 3:
                nextState = -5;
                break;
            case 8:
            case 56:
                if (menuIndex < 3) {
                    menuIndex++;
                } else {
                    menuIndex = 0;
                }
                for (int row = 0; row < 3; row++) {
                    if (menuView.optionIndices[row] < 3) {
                        menuView.optionIndices[row]++;
                    } else {
                        menuView.optionIndices[row] = 0;
                    }
                }
                break;
            case 10:
                switch (menuIndex) {
                    case 0:
                        nextState = -5;
                        break;
                    case 1:
                        // Options 1 to 3 open an overlay page (help, sound options, quit
                        // confirmation) with its fade starting at step 0.
                        overlayOpen = true;
                        fadeStep = 0;
                        menuReady = false;
                        nextState = -11;
                        break;
                    case 2:
                        overlayOpen = true;
                        fadeStep = 0;
                        menuReady = false;
                        nextState = -10;
                        break;
                    case 3:
                        overlayOpen = true;
                        fadeStep = 0;
                        menuReady = false;
                        nextState = -6;
                        break;
                }
                break;
        }
    }

    private void pauseMenuKeyRelease(int key) {
    }

    private void markSoundReady() {
        soundAvailable = true;
    }

    /**
     * A saved level above 0 turns sound on only if sound is available; a saved 0 becomes level 4
     * and on when sound is available, and otherwise soundOn is left unchanged. The state then
     * moves to the welcome page.
     */
    private int tickSoundCheck() {
        if (Settings.soundEnabled) {
            soundAvailable = true;
        } else {
            soundAvailable = false;
        }
        if (soundLevel > 0) {
            soundOn = soundAvailable;
        } else if (soundAvailable) {
            soundLevel = 4;
            soundOn = soundAvailable;
        }
        nextState = -9;
        return -1;
    }

    public void drawEmpty(Graphics graphics) {
    }

    private void emptyKey(int key) {
    }

    private void emptyKeyRelease(int key) {
    }

    /**
     * lockImage doubles as the "map images loaded" marker, so the icons and world image are read
     * only once until releaseIcons. The cursor starts on the current slot's waypoint, with the map
     * closed and the title off screen.
     */
    private void enterMap() {
        menuView.releaseImages();
        if (lockImage == null) {
            for (int i = 0; i < iconImages.length; i++) {
                iconImages[i] = assetLoader.loadImage("icon" + (i + 1));
            }
            lockImage = assetLoader.loadImage("lock");
            hopImage = assetLoader.loadImage("liangdian");
            worldImage = assetLoader.loadImage("world");
        }
        if (regionIndex == 1 && wordStrip2 == null) {
            wordStrip = assetLoader.loadImage("word6");
            wordStrip2 = assetLoader.loadImage("word5");
        }
        sliderDirDown = false;
        sliderDirRight = false;
        pulseSize = 0;
        sliderX = sliderPoints[3 * sceneOrder[currentScene]];
        sliderY = sliderPoints[3 * sceneOrder[currentScene] + 1];
        sliderTargetX = sliderX;
        sliderTargetY = sliderY;
        // The closed value is half the map height in fifths plus 2, so the clip height is
        // negative: for example, a 150 px map gives 17, a clip 85 px lower and 170 px shorter, so
        // nothing shows.
        mapScrollY = (worldImage.getHeight() / 5 >> 1) + 2;
        slideX = 320;
        sliderXReached = false;
        sliderYReached = false;
        slidePhase = 0;
        backingOut = true;
        if (regionIndex == 0) {
            scrollMenu.setText(UiStrings.kungfuSkillNames[regionIndex][sceneOrder[currentScene]]);
            scrollMenu.setSize(320, 32);
            scrollTitle.setText(UiStrings.landmarkNames[regionIndex][sceneOrder[currentScene]]);
            scrollTitle.setSize(160, 32);
        }
    }

    /**
     * Frees the map images and word strips on leaving the map; the next enterMap reloads them
     * because lockImage is null again.
     */
    public void releaseIcons() {
        for (int i = 0; i < iconImages.length; i++) {
            iconImages[i] = null;
        }
        lockImage = null;
        hopImage = null;
        worldImage = null;
        wordStrip = null;
        wordStrip2 = null;
        System.gc();
    }

    /**
     * Phase 0 slides the title in (32 px per frame) and opens the map (mapScrollY down by 2 per
     * frame). Phase 1 moves the cursor toward the target waypoint, 10 px per frame in x and 5 px
     * in y, clamped at the target. Phase 2 reverses phase 0, then leaves for the menu if backing
     * out (backingOut true) or for the level briefing (-23).
     */
    private int tickMap() {
        // Map music restarts in the same way as on the other menu pages whenever it is not marked
        // as playing.
        if (soundOn && soundState != 1) {
            reloadSound();
            soundPlayer.load(0);
            soundPlayer.setVolume(soundLevel);
            soundPlayer.start(-1);
            soundState = 1;
        }
        if (slidePhase == 0) {
            if (slideX > 0) {
                slideX -= 32;
            } else {
                slideX = 0;
            }
            // Closing in steps of 2 from an odd start passes -1 once before the clamp to 0, which
            // briefly shows the map 10 px taller.
            if (mapScrollY > 0) {
                mapScrollY -= 2;
            } else {
                mapScrollY = 0;
                slidePhase = 1;
            }
        } else if (slidePhase == 1) {
            if (slideX > 0) {
                slideX -= 32;
            } else {
                slideX = 0;
            }
            // sliderDirRight means x moves up toward the target and sliderDirDown means y moves down.
            // Both are set in mapKey from which side of the target the cursor is on.
            if (sliderDirRight) {
                sliderX += 10;
                if (sliderX > sliderTargetX) {
                    sliderX = sliderTargetX;
                    sliderXReached = true;
                }
            } else {
                sliderX -= 10;
                if (sliderX < sliderTargetX) {
                    sliderX = sliderTargetX;
                    sliderXReached = true;
                }
            }
            if (sliderDirDown) {
                sliderY += 5;
                if (sliderY > sliderTargetY) {
                    sliderY = sliderTargetY;
                    sliderYReached = true;
                }
            } else {
                sliderY -= 5;
                if (sliderY < sliderTargetY) {
                    sliderY = sliderTargetY;
                    sliderYReached = true;
                }
            }
        } else if (slidePhase == 2) {
            if (slideX < 320) {
                slideX += 32;
            } else {
                slideX = 320;
            }
            if (mapScrollY < (worldImage.getHeight() / 5 >> 1) + 2) {
                mapScrollY += 2;
            } else {
                mapScrollY = (worldImage.getHeight() / 5 >> 1) + 2;
                if (backingOut) {
                    nextState = -4;
                } else {
                    nextState = -23;
                }
            }
        }
        return -1;
    }

    public void drawMap(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(1246799);
        graphics.fillRect(0, 0, 320, 240);
        // Fixed layout: the map sits 40 px from the top, and the icon and landmark row sit 7 px
        // below it.
        int mapX = 0;
        int baseY = 40;
        int titleY = 0;
        int iconX = 20;
        int iconY = baseY + worldImage.getHeight() + 40 - 33;
        int landmarkX = 155;
        int landmarkY = iconY;
        // The clip is a horizontal window centred on the map; it grows as mapScrollY falls, which
        // gives the opening and closing effect.
        graphics.setClip(mapX, baseY + mapScrollY * 5, worldImage.getWidth(), worldImage.getHeight() - (mapScrollY << 1) * 5);
        graphics.drawImage(worldImage, mapX, baseY, 0);
        if (slidePhase == 1) {
            // In the browse phase, the highlight image marks every slot below levelProgress at its
            // waypoint.
            for (int slot = 0; slot < sliderPoints.length / 3; slot++) {
                if (slot < levelProgress) {
                    graphics.drawImage(hopImage, sliderPoints[3 * sceneOrder[slot]] - (hopImage.getWidth() >> 1), sliderPoints[3 * sceneOrder[slot] + 1] + baseY - (hopImage.getHeight() >> 1), 0);
                }
            }
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(16711680);
            // A red crosshair through the cursor, spanning the map's height and width.
            graphics.drawLine(sliderX, baseY, sliderX, baseY + worldImage.getHeight());
            graphics.drawLine(mapX, baseY + sliderY, worldImage.getWidth(), baseY + sliderY);
        }
        if (sliderXReached && slidePhase == 1) {
            graphics.setClip(0, 0, 320, 240);
            // Once the cursor reaches its x target, the ring cycles 0, 8, 12 px, one step per
            // drawn frame, and a lock is drawn beside it if the slot is still locked.
            if (pulseSize == 0) {
                pulseSize = 8;
            } else if (pulseSize == 8) {
                pulseSize = 12;
            } else if (pulseSize == 12) {
                pulseSize = 0;
            }
            graphics.drawArc(sliderX - (pulseSize >> 1), baseY + sliderY - (pulseSize >> 1), pulseSize, pulseSize, 0, 360);
            if (currentScene >= levelProgress) {
                graphics.drawImage(lockImage, sliderX + 4, baseY + sliderY + 4, 0);
            }
        }
        if (regionIndex == 0) {
            scrollMenu.drawText(graphics, 0, titleY - slideX, 0, 0, fontImage);
        } else {
            // The title is row sceneOrder[currentScene] of the 8-row word strip, cut out by
            // clipping.
            graphics.setClip(320 - wordStrip.getWidth() >> 1, titleY + 8 - slideX, wordStrip.getWidth(), wordStrip.getHeight() / 8);
            graphics.drawImage(wordStrip, 320 - wordStrip.getWidth() >> 1, titleY + 8 - slideX - sceneOrder[currentScene] * wordStrip.getHeight() / 8, 0);
        }
        // The clip keeps only half of the icon's width: an unlocked slot shows the left half, and
        // a locked slot shifts the image left to show the right half.
        graphics.setClip(iconX - slideX, iconY, iconImages[sliderPoints[3 * sceneOrder[currentScene] + 2] - 1].getWidth() >> 1, iconImages[sliderPoints[3 * sceneOrder[currentScene] + 2] - 1].getHeight());
        if (currentScene < levelProgress) {
            graphics.drawImage(iconImages[sliderPoints[3 * sceneOrder[currentScene] + 2] - 1], iconX - slideX, iconY, 0);
        } else {
            graphics.drawImage(iconImages[sliderPoints[3 * sceneOrder[currentScene] + 2] - 1], iconX - slideX - (iconImages[sliderPoints[3 * sceneOrder[currentScene] + 2] - 1].getWidth() >> 1), iconY, 0);
        }
        graphics.setClip(0, 0, 320, 240);
        if (regionIndex == 0) {
            scrollTitle.drawText(graphics, landmarkX + slideX, landmarkY, 0, 0, fontImage);
        } else {
            graphics.setClip(landmarkX + 10 + slideX, landmarkY + 20, wordStrip2.getWidth(), wordStrip2.getHeight() / 8);
            graphics.drawImage(wordStrip2, landmarkX + 10 + slideX, landmarkY + 20 - sceneOrder[currentScene] * wordStrip2.getHeight() / 8, 0);
        }
        // The arrows appear only in the browse phase and are hidden at the first and last slot.
        if (slidePhase == 1) {
            if (currentScene > 0) {
                HudIcons.drawMarker(graphics, 10, titleY + 15, 0, 12840432);
            }
            if (currentScene < sceneOrder.length - 1) {
                HudIcons.drawMarker(graphics, 305, titleY + 15, 1, 12840432);
            }
        }
        HudIcons.drawIcon(graphics, uiImage, UiStrings.blankPair[0], 1);
        HudIcons.drawIcon(graphics, uiImage, UiStrings.blankPair[1], 2);
    }

    /**
     * Key 3 starts closing the map with backingOut still true from enterMap, which returns to the
     * menu. Left and right move one slot only after the cursor has reached its x target, then aim
     * the cursor at the new waypoint and slide the title in again from 320.
     */
    private void mapKey(int key) {
        switch (key) {
            case 3:
                slidePhase = 2;
                break;
            case 4:
            case 52:
                if (sliderXReached && sliderXReached && slidePhase == 1 && currentScene > 0) {
                    currentScene--;
                    scrollMenu.setText(UiStrings.kungfuSkillNames[regionIndex][sceneOrder[currentScene]]);
                    scrollTitle.setText(UiStrings.landmarkNames[regionIndex][sceneOrder[currentScene]]);
                    sliderTargetX = sliderPoints[3 * sceneOrder[currentScene]];
                    sliderTargetY = sliderPoints[3 * sceneOrder[currentScene] + 1];
                    // The directions are chosen once per move from the side of the target the
                    // cursor is on, and tickMap clamps at the target.
                    if (sliderX < sliderTargetX) {
                        sliderDirRight = true;
                    } else {
                        sliderDirRight = false;
                    }
                    if (sliderY < sliderTargetY) {
                        sliderDirDown = true;
                    } else {
                        sliderDirDown = false;
                    }
                    sliderXReached = false;
                    sliderYReached = false;
                    slideX = 320;
                }
                break;
            case 6:
            case 54:
                if (sliderXReached && sliderXReached && slidePhase == 1 && currentScene < sceneOrder.length - 1) {
                    currentScene++;
                    scrollMenu.setText(UiStrings.kungfuSkillNames[regionIndex][sceneOrder[currentScene]]);
                    scrollTitle.setText(UiStrings.landmarkNames[regionIndex][sceneOrder[currentScene]]);
                    sliderTargetX = sliderPoints[3 * sceneOrder[currentScene]];
                    sliderTargetY = sliderPoints[3 * sceneOrder[currentScene] + 1];
                    if (sliderX < sliderTargetX) {
                        sliderDirRight = true;
                    } else {
                        sliderDirRight = false;
                    }
                    if (sliderY < sliderTargetY) {
                        sliderDirDown = true;
                    } else {
                        sliderDirDown = false;
                    }
                    sliderXReached = false;
                    sliderYReached = false;
                    slideX = 320;
                }
                break;
            // Only unlocked slots can be entered. backingOut false sends phase 2 on to the
            // briefing instead of the menu.
            case 10:
                if (currentScene < levelProgress) {
                    slidePhase = 2;
                    backingOut = false;
                }
                break;
        }
    }

    private void mapKeyRelease(int key) {
    }

    /**
     * The resume prompt is a full-screen text page; resumePromptKey leaves it with key 10 to
     * returnState.
     */
    private void enterResumePrompt() {
        scrollMenu.setText(UiStrings.pressLeftSoftkeyPrompt[regionIndex]);
        scrollMenu.setSize(280, 240);
    }

    private int tickNothing() {
        return -1;
    }

    public void drawResumePrompt(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(1971015);
        graphics.fillRect(0, 0, 320, 240);
        if (regionIndex == 0) {
            scrollMenu.drawText(graphics, 20, 0, 16777215, 0, fontImage);
        } else {
            scrollMenu.drawText(graphics, 20, 0, 16777215, 0);
        }
    }

    private void resumePromptKey(int key) {
        switch (key) {
            case 10:
                nextState = returnState;
                break;
        }
    }

    private void resumePromptKeyRelease(int key) {
    }

    /**
     * Starts each name entry from letter 0 in all three places with an empty name, which key 10
     * then builds.
     */
    private void enterNameInput() {
        menuView.releaseImages();
        nameBlink = 0;
        nameCursor = 0;
        playerName = new String();
        for (int i = 0; i < 3; i++) {
            nameLetters[i] = 0;
        }
        scrollMenu.setText(UiStrings.nameInputPrompt[regionIndex]);
        if (regionIndex == 0) {
            scrollMenu.setSize(300, 30);
        } else {
            scrollMenu.setSize(240, 30);
        }
    }

    private int tickNameInput() {
        if (soundOn && soundState != 1) {
            reloadSound();
            soundPlayer.load(0);
            soundPlayer.setVolume(soundLevel);
            soundPlayer.start(-1);
            soundState = 1;
        }
        // nameBlink toggles on every even frame, so the markers bob between 0 and 2 px.
        if (frameCounter % 2 == 0) {
            if (nameBlink == 0) {
                nameBlink = 2;
            } else {
                nameBlink = 0;
            }
        }
        return -1;
    }

    public void drawNameInput(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(1246799);
        graphics.fillRect(0, 0, 320, 240);
        if (regionIndex == 0) {
            scrollMenu.drawText(graphics, 10, 70, 16777215, 0, fontImage);
        } else {
            scrollMenu.drawText(graphics, 40, 70, 16777215, 0);
        }
        if (nameCursor <= 2) {
            graphics.setColor(11842740);
        }
        for (int i = 0; i < 3; i++) {
            // The letters are 12 px apart starting at x 145, and the markers above and below
            // follow nameCursor on the same 12 px grid.
            textRenderer.drawText(graphics, ButtonPart.letterSet[nameLetters[i]], 145 + 12 * i, 137, 20, fontImage, 9, 17);
        }
        HudIcons.drawMarkerAlt(graphics, 147 + 12 * nameCursor, 127 - nameBlink + 3, 0, 16777215);
        HudIcons.drawMarkerAlt(graphics, 147 + 12 * nameCursor, 147 + nameBlink + 6, 1, 16777215);
        HudIcons.drawIcon(graphics, uiImage, UiStrings.blankPair[0], 1);
    }

    /**
     * Up and down cycle the current letter through ButtonPart.letterSet with wrap-around; keys 3,
     * 4 and 52 move left and 6 and 54 move right, also wrapping. Each branch ends with a break, so
     * no case falls through.
     */
    private void nameInputKey(int key) {
        switch (key) {
            case 2:
            case 50:
                if (nameCursor <= 2) {
                    if (nameLetters[nameCursor] > 0) {
                        nameLetters[nameCursor]--;
                        break;
                    } else {
                        nameLetters[nameCursor] = ButtonPart.letterSet.length - 1;
                        break;
                    }
                }
                break;
            case 3:
            case 4:
            case 52:
                if (nameCursor > 0) {
                    nameCursor--;
                    break;
                } else {
                    nameCursor = 2;
                    break;
                }
            case 6:
            case 54:
                if (nameCursor < 2) {
                    nameCursor++;
                    break;
                } else {
                    nameCursor = 0;
                    break;
                }
            case 8:
            case 56:
                if (nameCursor <= 2) {
                    if (nameLetters[nameCursor] < ButtonPart.letterSet.length - 1) {
                        nameLetters[nameCursor]++;
                        break;
                    } else {
                        nameLetters[nameCursor] = 0;
                        break;
                    }
                }
                break;
            case 10:
                // Key 10 joins the three letters into the name, unlocks only slot 0 and opens the
                // intro talk (-22).
                for (int i = 0; i < 3; i++) {
                    playerName = playerName + ButtonPart.letterSet[nameLetters[i]];
                }
                levelProgress = 1;
                currentScene = 0;
                saveFlag = true;
                menuView.optionIndices[0] = 6;
                menuView.optionIndices[1] = 0;
                menuView.optionIndices[2] = 1;
                MenuView.selectedOption = 0;
                nextState = -22;
                break;
        }
    }

    private void nameInputKeyRelease(int key) {
    }

    /**
     * Shows a score board. When fromResults is false it is browsed from the menu starting at slot
     * 0; when it is true it shows the board of the slot just played, with the new entry
     * highlighted.
     */
    private void enterScoreBoard() {
        boardSlot = 0;
        if (regionIndex == 0) {
            if (!fromResults) {
                scrollMenu.setText(UiStrings.kungfuSkillNames[regionIndex][sceneOrder[boardSlot]]);
            } else {
                scrollMenu.setText(UiStrings.kungfuSkillNames[regionIndex][sceneOrder[currentScene]]);
            }
            scrollMenu.setSize(320, 32);
        }
        // The medal sprite and title strip are loaded every time, and releaseScoreBoard frees them
        // on exit.
        jiangbeiImage = assetLoader.loadImage("jiangbei");
        wordStrip = assetLoader.loadImage("word6");
    }

    public void releaseScoreBoard() {
        jiangbeiImage = null;
        wordStrip = null;
        System.gc();
    }

    /**
     * Only a board browsed from the menu plays music and closes through the fade; a board shown
     * from the results stays until key 10 returns to the result page.
     */
    private int tickScoreBoard() {
        if (!fromResults) {
            menuView.advanceScroll();
            if (soundOn && soundState != 1) {
                reloadSound();
                soundPlayer.load(0);
                soundPlayer.setVolume(soundLevel);
                soundPlayer.start(-1);
                soundState = 1;
            }
        }
        if (!overlayOpen && fadeStep == 0 && !fromResults) {
            nextState = -4;
        }
        return -1;
    }

    public void drawScoreBoard(Graphics graphics) {
        if (!fromResults) {
            menuView.drawBackground(graphics);
            drawFade(graphics, overlayOpen);
        } else {
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(1246799);
            graphics.fillRect(0, 0, 320, 240);
        }
        if (fromResults || menuReady) {
            // The board's top edge is three band heights above the centre band; for example, a 20
            // px band gives 110 - 60 - 5 = 45, and row r sits at 45 + 40 + 20r.
            int boardY = (240 - bandImage.getHeight() >> 1) - 3 * bandImage.getHeight() - 5;
            if (regionIndex == 0) {
                scrollMenu.drawText(graphics, 0, boardY + 10, 0, 0, fontImage);
            } else {
                graphics.setClip(320 - wordStrip.getWidth() >> 1, boardY + 10, wordStrip.getWidth(), wordStrip.getHeight() / 8);
                if (!fromResults) {
                    graphics.drawImage(wordStrip, 320 - wordStrip.getWidth() >> 1, boardY + 10 - sceneOrder[boardSlot] * wordStrip.getHeight() / 8, 0);
                } else {
                    graphics.drawImage(wordStrip, 320 - wordStrip.getWidth() >> 1, boardY + 10 - sceneOrder[currentScene] * wordStrip.getHeight() / 8, 0);
                }
            }
            if (fromResults) {
                for (int rank = 0; rank < scoreTable[sceneOrder[currentScene]].length; rank++) {
                    if (highlightIndex == rank) {
                        // Ranks 1-3 get the animated medal from drawMedal, so a number is printed
                        // only from rank 4 on.
                        if (rank > 2) {
                            textRenderer.drawText(graphics, String.valueOf(rank + 1), 35, boardY + 40 + 20 * rank, 0, fontImage, 9, 17);
                        }
                        textRenderer.drawText(graphics, scoreNames[sceneOrder[currentScene]][rank], 50, boardY + 40 + 20 * rank, 0, fontImage, 9, 17);
                        textRenderer.drawText(graphics, String.valueOf(scoreTable[sceneOrder[currentScene]][rank]), 285, boardY + 40 + 20 * rank, 24, fontImage, 9, 17);
                    } else {
                        if (rank > 2) {
                            textRenderer.drawText(graphics, String.valueOf(rank + 1), 35, boardY + 40 + 20 * rank, 0, fontImageAlt, 9, 17);
                        }
                        textRenderer.drawText(graphics, scoreNames[sceneOrder[currentScene]][rank], 50, boardY + 40 + 20 * rank, 0, fontImageAlt, 9, 17);
                        textRenderer.drawText(graphics, String.valueOf(scoreTable[sceneOrder[currentScene]][rank]), 285, boardY + 40 + 20 * rank, 24, fontImageAlt, 9, 17);
                    }
                }
            } else {
                for (int rank = 0; rank < scoreTable[sceneOrder[boardSlot]].length; rank++) {
                    if (rank > 2) {
                        textRenderer.drawText(graphics, String.valueOf(rank + 1), 35, boardY + 40 + 20 * rank, 0, fontImage, 9, 17);
                    }
                    textRenderer.drawText(graphics, scoreNames[sceneOrder[boardSlot]][rank], 50, boardY + 40 + 20 * rank, 0, fontImage, 9, 17);
                    textRenderer.drawText(graphics, String.valueOf(scoreTable[sceneOrder[boardSlot]][rank]), 285, boardY + 40 + 20 * rank, 24, fontImage, 9, 17);
                }
                HudIcons.drawMarker(graphics, 10, 120, 0, 16777215);
                HudIcons.drawMarker(graphics, 305, 120, 1, 16777215);
            }
            // The medals for ranks 1 to 3 are drawn after the rows so they sit where those rows
            // have no number.
            for (int rank = 0; rank < 3; rank++) {
                drawMedal(graphics, rank, 30, boardY + 37 + 20 * rank);
            }
        }
        HudIcons.drawIcon(graphics, uiImage, UiStrings.blankPair[0], 1);
    }

    /**
     * Left and right cycle boardSlot through 0 to 7 with wrap-around and load that slot's title;
     * they work only for a board browsed from the menu.
     */
    private void scoreBoardKey(int key) {
        switch (key) {
            case 4:
            case 52:
                if (menuReady && !fromResults) {
                    if (boardSlot > 0) {
                        boardSlot--;
                    } else {
                        boardSlot = sceneOrder.length - 1;
                    }
                    scrollMenu.setText(UiStrings.kungfuSkillNames[regionIndex][sceneOrder[boardSlot]]);
                }
                break;
            case 6:
            case 54:
                if (menuReady && !fromResults) {
                    if (boardSlot < sceneOrder.length - 1) {
                        boardSlot++;
                    } else {
                        boardSlot = 0;
                    }
                    scrollMenu.setText(UiStrings.kungfuSkillNames[regionIndex][sceneOrder[boardSlot]]);
                }
                break;
            case 10:
                if (!fromResults) {
                    if (menuReady) {
                        overlayOpen = false;
                        menuReady = false;
                    }
                } else {
                    nextState = -20;
                }
                break;
        }
    }

    private void scoreBoardKeyRelease(int key) {
    }

    /**
     * Writes one table as five pairs of (int score, UTF name) into record 3+part; part is a part index,
     * 0..7. loadScoreTable reads the same layout; a short or broken record leaves the remaining
     * entries as they were.
     */
    public void saveScoreTable(int part) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(stream);
        try {
            for (int rank = 0; rank < scoreTable[part].length; rank++) {
                dataOut.writeInt(scoreTable[part][rank]);
                dataOut.writeUTF(scoreNames[part][rank]);
            }
            dataOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] scoreBytes = stream.toByteArray();
        recordStore.write(3 + part, scoreBytes);
    }

    public void loadScoreTable(int part) {
        byte[] scoreBytes = recordStore.read(3 + part);
        if (scoreBytes != null) {
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(scoreBytes));
            try {
                for (int rank = 0; rank < scoreTable[part].length; rank++) {
                    scoreTable[part][rank] = stream.readInt();
                    scoreNames[part][rank] = stream.readUTF();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws a box of the given size from a 3 by 3 nine-slice image whose square tiles are a third
     * of its width. Middle cells repeat the centre tiles, and the last column and row are shifted
     * back so the box ends exactly at x + width and y + height.
     */
    public void drawTiled(Graphics graphics, Image image, int x, int y, int width, int height) {
        graphics.setClip(0, 0, 320, 240);
        int tile = image.getWidth() / 3;
        int cols = width / tile;
        // colOffset is how far the last partial tile must be pulled back; for example, tile 10 and
        // width 312 give 32 columns, and the last column shows only the 2 rightmost pixels of the
        // right-edge tile.
        int colOffset = tile - width % tile;
        if (colOffset == tile) {
            colOffset = 0;
        } else {
            cols++;
        }
        int rows = height / tile;
        int rowOffset = tile - height % tile;
        if (rowOffset == tile) {
            rowOffset = 0;
        } else {
            rows++;
        }
        for (int col = 0; col < cols; col++) {
            for (int row = 0; row < rows; row++) {
                if (col == 0) {
                    if (row == 0) {
                        graphics.setClip(x, y, tile, tile);
                        graphics.drawImage(image, x, y, 0);
                    } else if (row == rows - 1) {
                        graphics.setClip(x, y + row * tile, tile, tile);
                        graphics.drawImage(image, x, y + row * tile - rowOffset - (tile << 1), 0);
                    } else {
                        graphics.setClip(x, y + row * tile, tile, tile);
                        graphics.drawImage(image, x, y + row * tile - tile, 0);
                    }
                } else if (col < cols - 1) {
                    if (row == 0) {
                        graphics.setClip(x + col * tile, y, tile, tile);
                        graphics.drawImage(image, x + col * tile - tile, y, 0);
                    } else if (row == rows - 1) {
                        graphics.setClip(x + col * tile, y + row * tile, tile, tile);
                        graphics.drawImage(image, x + col * tile - tile, y + row * tile - rowOffset - (tile << 1), 0);
                    } else {
                        graphics.setClip(x + col * tile, y + row * tile, tile, tile);
                        graphics.drawImage(image, x + col * tile - tile, y + row * tile - tile, 0);
                    }
                } else if (col == cols - 1) {
                    if (row == 0) {
                        graphics.setClip(x + col * tile, y, tile, tile);
                        graphics.drawImage(image, x + col * tile - colOffset - (tile << 1), y, 0);
                    } else if (row == rows - 1) {
                        graphics.setClip(x + col * tile, y + row * tile, tile, tile);
                        graphics.drawImage(image, x + col * tile - colOffset - (tile << 1), y + row * tile - rowOffset - (tile << 1), 0);
                    } else {
                        graphics.setClip(x + col * tile, y + row * tile, tile, tile);
                        graphics.drawImage(image, x + col * tile - colOffset - (tile << 1), y + row * tile - tile, 0);
                    }
                }
            }
        }
    }

    /**
     * Works only when a stage has just ended. It destroys the stage, ranks roundScore into that
     * part's board, chooses the win or lose art, and prepares the message and unlock texts.
     */
    private void enterResult() {
        if (inGameScene) {
            if (soundOn) {
                soundPlayer.stop();
                soundState = 2;
            }
            if (stageScene != null) {
                stageScene.destroyPart(sceneOrder[currentScene]);
                stageScene = null;
            }
            inGameScene = false;
            totalScore += roundScore;
            newScore = roundScore;
            newScoreRank = -1;
            int rank = 0;
            // The new score takes the first row it strictly beats, so a tie goes below the
            // existing entry; lower rows shift down and the last is dropped. For example, 4000
            // into 6000,5000,3000,2000,1500 gives 6000,5000,4000,3000,2000.
            while (rank < scoreTable[sceneOrder[currentScene]].length) {
                if (newScore <= scoreTable[sceneOrder[currentScene]][rank]) {
                    rank++;
                } else {
                    for (int j = scoreTable[sceneOrder[currentScene]].length - 1; j > rank; j--) {
                        scoreTable[sceneOrder[currentScene]][j] = scoreTable[sceneOrder[currentScene]][j - 1];
                        scoreNames[sceneOrder[currentScene]][j] = scoreNames[sceneOrder[currentScene]][j - 1];
                    }
                    scoreTable[sceneOrder[currentScene]][rank] = newScore;
                    newScoreRank = rank;
                    break;
                }
            }
            stateTimer = 0;
            rowCursor = 0;
            if (newScoreRank == -1) {
                scoreRowIndex = 0;
                resultImage = assetLoader.loadImage("lose");
                resultSlide = 0;
                resultX = -160;
            } else {
                scoreRowIndex = 0;
                highlightIndex = newScoreRank;
                resultImage = assetLoader.loadImage("win");
                // A ranked score stores the player's name, then writes the board and the save
                // record right away.
                scoreNames[sceneOrder[currentScene]][newScoreRank] = playerName;
                saveScoreTable(sceneOrder[currentScene]);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(stream);
                try {
                    dataOut.writeBoolean(saveFlag);
                    dataOut.writeUTF(playerName);
                    dataOut.writeInt(levelProgress);
                    dataOut.writeInt(currentScene);
                    dataOut.writeInt(totalScore);
                    dataOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                byte[] saveBytes = stream.toByteArray();
                recordStore.write(2, saveBytes);
                // Ranks 1 to 3 get a badge: the result image stays hidden for 50 frames and then
                // slides in.
                if (highlightIndex < 3) {
                    yaodaiImage = assetLoader.loadImage("yaodai" + highlightIndex);
                    resultFrame = 0;
                    resultX = 320 - yaodaiImage.getWidth() >> 1;
                    resultSlide = 320;
                    resultDelay = 50;
                } else {
                    resultSlide = 0;
                    resultX = -160;
                }
            }
            if (scoreRowIndex == 0) {
                // Option row 0 adds the 1-based rank to its message.
                scrollTitle.setText(UiStrings.resultMessages[regionIndex][scoreRowIndex] + (newScoreRank + 1));
            } else {
                scrollTitle.setText(UiStrings.resultMessages[regionIndex][scoreRowIndex]);
            }
            if (regionIndex == 0) {
                scrollTitle.setSize(310, 30);
            } else {
                scrollTitle.setSize(280, 30);
            }
            // The unlock text is set only when the rank is within sceneStars for this slot and the
            // slot is the newest unlocked one; for example, slot 0 with levelProgress 1 unlocks on
            // rank 1, 2 or 3.
            if (newScoreRank + 1 <= sceneStars[currentScene] && currentScene == levelProgress - 1 && newScoreRank != -1) {
                scrollInfo.setText(UiStrings.unlockMessages[regionIndex][2]);
                if (regionIndex == 0) {
                    scrollInfo.setSize(310, 30);
                } else {
                    scrollInfo.setSize(280, 30);
                }
            }
            if (regionIndex == 1 && wordFrames == null) {
                wordFrames = assetLoader.loadImage("word4");
                wordFrames2 = assetLoader.loadImage("word41");
                return;
            }
        }
    }

    /**
     * Plays the result jingle once with start(1): track 1 for a ranked score and track 2
     * otherwise. After resultDelay counts down, the image slides 32 px per frame into place.
     */
    private int tickResult() {
        if (soundOn && soundState != 1) {
            reloadSound();
            if (newScoreRank == -1) {
                soundPlayer.load(2);
            } else {
                soundPlayer.load(1);
            }
            soundPlayer.setVolume(soundLevel);
            soundPlayer.start(1);
            soundState = 1;
        }
        if (resultDelay > 0) {
            resultDelay--;
        } else {
            resultSlide -= 32;
            if (resultSlide < 0) {
                resultSlide = 0;
            }
            resultX -= 32;
            if (resultX < -160) {
                resultX = -160;
            }
        }
        return -1;
    }

    /**
     * Called on entering a stage so that result and word images from the last round are freed
     * before the stage loads.
     */
    public void releaseResult() {
        resultImage = null;
        yaodaiImage = null;
        wordFrames = null;
        wordFrames2 = null;
        unusedImageA = null;
        unusedImageB = null;
        System.gc();
    }

    private void drawResult(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(1246799);
        graphics.fillRect(0, 0, 320, 240);
        if (resultSlide < 320) {
            graphics.drawImage(resultImage, 160 + resultSlide, 75, 17);
        }
        if (newScoreRank + 1 <= sceneStars[currentScene] && currentScene == levelProgress - 1 && newScoreRank != -1) {
            if (stateTimer < 10) {
                stateTimer++;
            } else {
                stateTimer = 0;
            }
            if (stateTimer > 5) {
            }
        }
        if (regionIndex == 0) {
            // All option rows are drawn in the dim font first, then the selected row is drawn over
            // them in the bright font.
            for (int t = scoreRowIndex; t < 3; t++) {
                textRenderer.drawText(graphics, UiStrings.gameOverPhrases[regionIndex][t], 160, 155 + 20 * (t - scoreRowIndex), 17, fontImageAlt, 9, 17);
            }
            textRenderer.drawText(graphics, UiStrings.gameOverPhrases[regionIndex][scoreRowIndex + rowCursor], 160, 155 + 20 * rowCursor, 17, fontImage, 9, 17);
        } else {
            // Band indexes into the 11-row word images for the three option labels.
            int[] wordRows = { 2, 9, 8 };
            for (int t = scoreRowIndex; t < 3; t++) {
                graphics.setClip(320 - wordFrames.getWidth() >> 1, 155 + 30 * (t - scoreRowIndex), wordFrames.getWidth(), wordFrames.getHeight() / 11);
                graphics.drawImage(wordFrames2, 320 - wordFrames.getWidth() >> 1, 155 + 30 * (t - scoreRowIndex) - wordFrames.getHeight() / 11 * wordRows[t], 0);
            }
            graphics.setClip(320 - wordFrames.getWidth() >> 1, 155 + 30 * rowCursor, wordFrames.getWidth(), wordFrames.getHeight() / 11);
            graphics.drawImage(wordFrames, 320 - wordFrames.getWidth() >> 1, 155 + 30 * rowCursor - wordFrames.getHeight() / 11 * wordRows[scoreRowIndex + rowCursor], 0);
        }
        HudIcons.drawIcon(graphics, uiImage, UiStrings.blankPair[0], 1);
    }

    /**
     * Up and down move rowCursor within the listed options. Each option on key 10 first applies
     * the unlock check, capping levelProgress at 8. Option 0 reports totalScore and sets
     * returnState to the map, option 1 replays the stage, and option 2 stops the music and opens
     * the map.
     */
    private void resultKey(int key) {
        switch (key) {
            case 2:
            case 50:
                if (rowCursor > 0) {
                    rowCursor--;
                    break;
                }
                break;
            case 8:
            case 56:
                if (rowCursor < 2 - scoreRowIndex) {
                    rowCursor++;
                    break;
                }
                break;
            case 10:
                switch (rowCursor) {
                    case 0:
                        if (newScoreRank + 1 <= sceneStars[currentScene] && currentScene == levelProgress - 1 && newScoreRank != -1 && levelProgress < 8) {
                            levelProgress++;
                        }
                        networkCheck.report(0, totalScore);
                        returnState = -15;
                        return;
                    case 1:
                        if (newScoreRank + 1 <= sceneStars[currentScene] && currentScene == levelProgress - 1 && newScoreRank != -1 && levelProgress < 8) {
                            levelProgress++;
                        }
                        nextState = -5;
                        return;
                    case 2:
                        if (soundOn) {
                            soundPlayer.stop();
                            soundState = 2;
                        }
                        if (newScoreRank + 1 <= sceneStars[currentScene] && currentScene == levelProgress - 1 && newScoreRank != -1 && levelProgress < 8) {
                            levelProgress++;
                        }
                        nextState = -15;
                        return;
                }
                break;
        }
    }

    private void resultKeyRelease(int key) {
    }

    /**
     * Loads the soft-key image used by every page and the two-label title image, and selects
     * region 0.
     */
    private void enterTitle() {
        uiImage = assetLoader.loadImage("aj");
        wordImage = assetLoader.loadImage("word3");
        regionIndex = 0;
    }

    private int tickTitle() {
        return -1;
    }

    private void releaseTitle() {
        wordImage = null;
        System.gc();
    }

    private void drawTitle(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(1971015);
        graphics.fillRect(0, 0, 320, 240);
        // The title image holds two labels, one above the other; each half is clipped and drawn in
        // turn, and the marker points at the label for the current region.
        graphics.setClip(320 - wordImage.getWidth() >> 1, 120 - (wordImage.getHeight() >> 1) - 15, wordImage.getWidth(), wordImage.getHeight() >> 1);
        graphics.drawImage(wordImage, 320 - wordImage.getWidth() >> 1, 120 - (wordImage.getHeight() >> 1) - 15, 0);
        graphics.setClip(320 - wordImage.getWidth() >> 1, 135, wordImage.getWidth(), wordImage.getHeight() >> 1);
        graphics.drawImage(wordImage, 320 - wordImage.getWidth() >> 1, 135 - (wordImage.getHeight() >> 1), 0);
        if (regionIndex == 0) {
            HudIcons.drawMarker(graphics, (320 - wordImage.getWidth() >> 1) - 10, 120 - (wordImage.getHeight() >> 1) - 8, 1, 16777215);
        } else {
            HudIcons.drawMarker(graphics, (320 - wordImage.getWidth() >> 1) - 10, 142, 1, 16777215);
        }
        HudIcons.drawIcon(graphics, uiImage, "0", 1);
    }

    /**
     * Up selects region 0, down selects region 1, and key 10 starts loading with that choice.
     */
    private void titleMenuKey(int key) {
        switch (key) {
            case 2:
            case 50:
                if (regionIndex == 1) {
                    regionIndex = 0;
                }
                break;
            case 8:
            case 56:
                if (regionIndex == 0) {
                    regionIndex = 1;
                }
                break;
            case 10:
                nextState = -3;
                break;
        }
    }

    private void titleMenuKeyRelease(int key) {
    }

    /**
     * Without a stage this is the intro talk; inside a stage it shows the text picked by the
     * stage's result rank. The talk images are loaded only if npcImage is missing.
     */
    private void enterTalk() {
        if (npcImage == null) {
            talkImage = assetLoader.loadImage("talk");
            npcImage = assetLoader.loadImage("npc");
        }
        if (stageScene == null) {
            scrollTitle.setText(UiStrings.worldTourIntro[regionIndex]);
        } else {
            scrollTitle.setText(UiStrings.resultMessages[regionIndex][stageScene.resultRank]);
        }
        if (regionIndex == 0) {
            scrollTitle.setSize(230, scrollTitle.heightFor(regionIndex));
        } else {
            scrollTitle.setSize(100, scrollTitle.heightFor(regionIndex));
        }
        startScroll(scrollTitle, 65 + titleOffset);
        talkFrames = 20;
        talkSlide = 320;
        talkFrame = 0;
        talkAdvance = false;
        backingOut = true;
    }

    public void exitTalk() {
        talkImage = null;
        npcImage = null;
        System.gc();
    }

    /**
     * The intro talk plays menu music, while a talk inside a stage keeps music stopped. The box
     * slides 32 px per frame, and once it is out past 320 the state goes to the menu, the map or
     * the result page.
     */
    private int tickTalk() {
        if (stageScene == null) {
            if (soundOn && soundState != 1) {
                reloadSound();
                soundPlayer.load(0);
                soundPlayer.setVolume(soundLevel);
                soundPlayer.start(-1);
                soundState = 1;
            }
        } else if (soundOn && soundState != 0) {
            soundPlayer.stop();
            soundState = 0;
        }
        if (talkAdvance) {
            talkSlide += 32;
            if (talkSlide > 320) {
                if (backingOut) {
                    nextState = -4;
                } else if (stageScene == null) {
                    nextState = -15;
                } else {
                    nextState = -20;
                }
            }
        } else if (talkSlide > 0) {
            talkSlide -= 32;
        } else {
            talkSlide = 0;
            // Mouth animation: while talkFrames is above 0 the sprite toggles every third frame
            // and counts down; at 0, every 20th frame starts a new run of (randomInt(3) + 1) * 10
            // toggles.
            if (talkFrames > 0) {
                if (frameCounter % 3 == 0) {
                    if (talkFrame == 0) {
                        talkFrame = 1;
                    } else {
                        talkFrame = 0;
                    }
                    talkFrames--;
                }
            } else {
                talkFrame = 0;
                if (frameCounter % 20 == 0) {
                    talkFrames = (HudIcons.randomInt(3) + 1) * 10;
                }
            }
        }
        advanceScroll(scrollTitle);
        return -1;
    }

    private void drawTalk(Graphics graphics) {
        int boxX = 4;
        // With titleOffset 30, the box top is at y 110 and the box is 116 px high.
        int baseY = 140 - titleOffset;
        int npcX = 4;
        int npcY = baseY - npcImage.getHeight();
        graphics.setClip(0, 0, 320, 240);
        if (stageScene == null) {
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(1246799);
            graphics.fillRect(0, 0, 320, 240);
        } else {
            stageScene.drawPartBackground(sceneOrder[currentScene], graphics);
        }
        drawTiled(graphics, talkImage, boxX + talkSlide, baseY, 312, 86 + titleOffset);
        if (talkSlide == 0) {
            if (regionIndex == 0) {
                drawScrollArea(graphics, scrollTitle, boxX + 35, baseY + 5, 306, baseY + 7, 4, baseY, baseY + 60 + titleOffset);
            } else {
                drawScrollArea(graphics, scrollTitle, boxX + 70 + 30, baseY + 5, 306, baseY + 7, 4, baseY, baseY + 60 + titleOffset);
            }
        }
        // The npc sprite holds two frames side by side; the clip shows half its width and
        // talkFrame shifts the image by that half.
        graphics.setClip(npcX - talkSlide, npcY, npcImage.getWidth() >> 1, npcImage.getHeight());
        graphics.drawImage(npcImage, npcX - talkSlide - talkFrame * (npcImage.getWidth() >> 1), npcY, 0);
        HudIcons.drawIcon(graphics, uiImage, "0", 1);
        if (stageScene == null) {
            HudIcons.drawIcon(graphics, uiImage, "1", 2);
        }
    }

    /**
     * Scroll keys work only once the box is in place and the text is longer than the window. Key 3
     * backs out only when there is no stage; key 10 moves forward (backingOut false).
     */
    private void talkKey(int key) {
        switch (key) {
            case 2:
            case 50:
                if (talkSlide == 0 && !talkAdvance && thumbLength > 0 && thumbLength < scrollSpan) {
                    scrollUp = true;
                }
                break;
            case 3:
                if (stageScene == null && talkSlide == 0 && !talkAdvance) {
                    talkAdvance = true;
                }
                break;
            case 8:
            case 56:
                if (talkSlide == 0 && !talkAdvance && thumbLength > 0 && thumbLength < scrollSpan) {
                    scrollDown = true;
                }
                break;
            case 10:
                if (talkSlide == 0 && !talkAdvance) {
                    talkAdvance = true;
                    backingOut = false;
                }
                break;
        }
    }

    private void talkKeyRelease(int key) {
        switch (key) {
            case 2:
            case 50:
                scrollUp = false;
                break;
            case 8:
            case 56:
                scrollDown = false;
                break;
        }
    }

    /**
     * Sets up the level briefing: the skill title, the help text and, for the newest unlocked or
     * later slot other than slot 7, the rank needed to unlock the next slot taken from sceneStars.
     */
    private void enterTalkScene() {
        if (npcImage == null) {
            talkImage = assetLoader.loadImage("talk");
            npcImage = assetLoader.loadImage("npc");
            wordStrip = assetLoader.loadImage("word6");
            jiangbeiImage = assetLoader.loadImage("jiangbei");
        }
        if (regionIndex == 0) {
            scrollMenu.setText(UiStrings.kungfuSkillNames[regionIndex][sceneOrder[currentScene]]);
            scrollMenu.setSize(320, 32);
        }
        if (currentScene >= levelProgress - 1 && currentScene != 7) {
            scrollTitle.setText(UiStrings.gameHelpTexts[regionIndex][sceneOrder[currentScene]] + "/n" + UiStrings.unlockMessages[regionIndex][0] + sceneStars[currentScene] + "  " + UiStrings.unlockMessages[regionIndex][1]);
        } else {
            scrollTitle.setText(UiStrings.gameHelpTexts[regionIndex][sceneOrder[currentScene]]);
        }
        if (regionIndex == 0) {
            scrollTitle.setSize(230, scrollTitle.heightFor(regionIndex));
        } else {
            scrollTitle.setSize(100, scrollTitle.heightFor(regionIndex));
        }
        startScroll(scrollTitle, 65 + titleOffset);
        talkFrames = 20;
        talkSlide = 320;
        talkFrame = 0;
        talkAdvance = false;
        backingOut = true;
    }

    public void exitTalkScene() {
        talkImage = null;
        npcImage = null;
        wordStrip = null;
        jiangbeiImage = null;
        unusedImageA = null;
        unusedImageB = null;
        System.gc();
    }

    /**
     * On leaving, outside a stage backingOut goes back to the map and otherwise starts the stage;
     * inside a stage it always returns to the stage.
     */
    private int tickTalkScene() {
        if (soundOn && soundState != 1) {
            reloadSound();
            soundPlayer.load(0);
            soundPlayer.setVolume(soundLevel);
            soundPlayer.start(-1);
            soundState = 1;
        }
        if (talkAdvance) {
            talkSlide += 32;
            if (talkSlide > 320) {
                if (!inGameScene) {
                    if (backingOut) {
                        nextState = -15;
                    } else {
                        nextState = -5;
                    }
                } else {
                    nextState = -5;
                }
            }
        } else if (talkSlide > 0) {
            talkSlide -= 32;
        } else {
            talkSlide = 0;
            if (talkFrames > 0) {
                if (frameCounter % 3 == 0) {
                    if (talkFrame == 0) {
                        talkFrame = 1;
                    } else {
                        talkFrame = 0;
                    }
                    talkFrames--;
                }
            } else {
                talkFrame = 0;
                if (frameCounter % 20 == 0) {
                    talkFrames = (HudIcons.randomInt(3) + 1) * 10;
                }
            }
        }
        advanceScroll(scrollTitle);
        return -1;
    }

    private void drawTalkScene(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(1246799);
        graphics.fillRect(0, 0, 320, 240);
        int boxX = 4;
        // The briefing box sits 23 px lower than the talk box (y 133 with titleOffset 30) to leave
        // room for the title strip.
        int baseY = 140 - titleOffset + 8 + 15;
        int npcX = 4;
        int npcY = baseY - npcImage.getHeight();
        int titleY = 23;
        drawTiled(graphics, talkImage, boxX + talkSlide, baseY, 312, 76 + titleOffset);
        if (talkSlide == 0) {
            if (regionIndex == 0) {
                drawScrollArea(graphics, scrollTitle, boxX + 30 + 10, baseY + 5, 306, baseY + 7, 4, baseY, baseY + 60 + titleOffset);
            } else {
                drawScrollArea(graphics, scrollTitle, boxX + 65 + 40, baseY + 5, 306, baseY + 7, 4, baseY, baseY + 60 + titleOffset);
            }
        }
        graphics.setClip(npcX - talkSlide, npcY, npcImage.getWidth() >> 1, npcImage.getHeight());
        graphics.drawImage(npcImage, npcX - talkSlide - talkFrame * (npcImage.getWidth() >> 1), npcY, 0);
        graphics.setClip(0, 0, 320, 240);
        if (regionIndex == 0) {
            scrollMenu.drawText(graphics, 0, titleY - 25 - talkSlide, 0, 0, fontImage);
        } else {
            graphics.setClip(320 - wordStrip.getWidth() >> 1, titleY - 25 + 8 - talkSlide, wordStrip.getWidth(), wordStrip.getHeight() / 8);
            graphics.drawImage(wordStrip, 320 - wordStrip.getWidth() >> 1, titleY - 25 + 8 - talkSlide - sceneOrder[currentScene] * wordStrip.getHeight() / 8, 0);
        }
        HudIcons.drawIcon(graphics, uiImage, "0", 1);
        if (!inGameScene) {
            HudIcons.drawIcon(graphics, uiImage, "1", 2);
        }
    }

    /**
     * Same rules as talkKey, except key 3 can back out only when no stage is active.
     */
    private void talkSceneKey(int key) {
        switch (key) {
            case 2:
            case 50:
                if (talkSlide == 0 && !talkAdvance && thumbLength > 0 && thumbLength < scrollSpan) {
                    scrollUp = true;
                }
                break;
            case 3:
                if (!inGameScene && talkSlide == 0 && !talkAdvance) {
                    talkAdvance = true;
                }
                break;
            case 8:
            case 56:
                if (talkSlide == 0 && !talkAdvance && thumbLength > 0 && thumbLength < scrollSpan) {
                    scrollDown = true;
                }
                break;
            case 10:
                if (talkSlide == 0 && !talkAdvance) {
                    talkAdvance = true;
                    backingOut = false;
                }
                break;
        }
    }

    private void talkSceneKeyRelease(int key) {
        switch (key) {
            case 2:
            case 50:
                scrollUp = false;
                break;
            case 8:
            case 56:
                scrollDown = false;
                break;
        }
    }

    /**
     * A new-game confirmation. yesSelected false highlights the second label (No); key 10 then returns to
     * the menu. Otherwise it goes to name entry, which resets progress.
     */
    private void enterNewGameConfirm() {
        menuView.releaseImages();
        yesSelected = false;
        scrollTitle.setText(UiStrings.deleteDataPrompt[regionIndex]);
        if (regionIndex == 0) {
            scrollTitle.setSize(240, 48);
        } else {
            scrollTitle.setSize(140, 48);
        }
    }

    /**
     * Only keeps the menu music running; all changes come from newGameConfirmKey.
     */
    private int tickNewGameConfirm() {
        if (soundOn && soundState != 1) {
            reloadSound();
            soundPlayer.load(0);
            soundPlayer.setVolume(soundLevel);
            soundPlayer.start(-1);
            soundState = 1;
        }
        return -1;
    }

    public void drawNewGameConfirm(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(1246799);
        graphics.fillRect(0, 0, 320, 240);
        graphics.setClip(0, 0, 320, 240);
        if (regionIndex == 0) {
            scrollTitle.drawText(graphics, 40, 60, 16777215, 0, fontImage);
        } else {
            scrollTitle.drawText(graphics, 90, 60, 16777215, 0);
        }
        // The selected label is drawn in the bright font or colour, and the other in the dim one.
        if (!yesSelected) {
            if (regionIndex == 0) {
                textRenderer.drawText(graphics, UiStrings.yesLabel[regionIndex], 160, 130, 17, fontImageAlt, 9, 17);
                textRenderer.drawText(graphics, UiStrings.noLabel[regionIndex], 160, 160, 17, fontImage, 9, 17);
            } else {
                graphics.setColor(7829367);
                graphics.drawString(UiStrings.yesLabel[regionIndex], 160, 130, 17);
                graphics.setColor(16777215);
                graphics.drawString(UiStrings.noLabel[regionIndex], 160, 160, 17);
            }
        } else if (regionIndex == 0) {
            textRenderer.drawText(graphics, UiStrings.yesLabel[regionIndex], 160, 130, 17, fontImage, 9, 17);
            textRenderer.drawText(graphics, UiStrings.noLabel[regionIndex], 160, 160, 17, fontImageAlt, 9, 17);
        } else {
            graphics.setColor(16777215);
            graphics.drawString(UiStrings.yesLabel[regionIndex], 160, 130, 17);
            graphics.setColor(7829367);
            graphics.drawString(UiStrings.noLabel[regionIndex], 160, 160, 17);
        }
        HudIcons.drawIcon(graphics, uiImage, "0", 1);
    }

    /**
     * Up selects the first label and down the second. Key 10 on the first goes to name entry, and
     * on the second returns to the menu.
     */
    private void newGameConfirmKey(int key) {
        switch (key) {
            case 2:
            case 50:
                if (!yesSelected) {
                    yesSelected = true;
                }
                break;
            case 8:
            case 56:
                if (yesSelected) {
                    yesSelected = false;
                }
                break;
            case 10:
                if (yesSelected) {
                    nextState = -17;
                } else {
                    nextState = -4;
                }
                break;
        }
    }

    private void newGameConfirmKeyRelease(int key) {
    }

    /**
     * Runs the overlay fade one band per frame: opening counts fadeStep up to 3 and only then sets
     * menuReady; closing counts it down to 0. The tick methods wait for overlayOpen false and
     * fadeStep 0 before leaving, so this has to be called every frame while an overlay shows.
     */
    public void drawFade(Graphics graphics, boolean fadeIn) {
        if (fadeIn) {
            if (fadeStep < 3) {
                fadeStep++;
            } else {
                menuReady = true;
            }
        } else if (fadeStep > 0) {
            fadeStep--;
        }
        drawFadeBars(graphics, fadeStep);
    }

    /**
     * The centre band is always drawn; then count bands are stacked above it (anchor 36, bottom
     * left) and count below it (anchor 20, top left). For example, 20 px bands with count 3 cover
     * y 50 to 190.
     */
    public void drawFadeBars(Graphics graphics, int count) {
        graphics.setClip(0, 0, 320, 240);
        graphics.drawImage(bandImage, 0, 240 - bandImage.getHeight() >> 1, 0);
        for (int band = 0; band < count; band++) {
            graphics.drawImage(bandImage, 0, (240 - bandImage.getHeight() >> 1) - band * bandImage.getHeight(), 36);
            graphics.drawImage(bandImage, 0, (240 - bandImage.getHeight() >> 1) + (band + 1) * bandImage.getHeight(), 20);
        }
    }

    /**
     * Each call advances that medal's frame every second frame, so it must be called once per
     * medal per paint. The clip cuts one cell: column frameCounters[index], row index.
     */
    public void drawMedal(Graphics graphics, int index, int x, int y) {
        if (frameCounter % 2 == 0) {
            if (frameCounters[index] < 2) {
                frameCounters[index]++;
            } else {
                frameCounters[index] = 0;
            }
        }
        graphics.setClip(x, y, jiangbeiImage.getWidth() / 3, jiangbeiImage.getHeight() / 3);
        graphics.drawImage(jiangbeiImage, x - jiangbeiImage.getWidth() / 3 * frameCounters[index], y - jiangbeiImage.getHeight() / 3 * index, 0);
    }
}
