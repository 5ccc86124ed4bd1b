import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Starts the real MIDlet once per test run in MicroEmulator's Headless host, waits for the
 * welcome screen, then stops the canvas's own frame loop and hides it from the host, so that
 * each test steps frames itself.
 */
public abstract class GameHarness {
    static GameCanvas game;
    static Graphics screen;
    /** The state the canvas had reached when startGame stopped its frame loop. */
    static int startState;

    @BeforeClass
    public static void startGame() throws Exception {
        // game is static, so the MIDlet starts only once however many test classes run.
        if (game != null) {
            return;
        }
        try {
            // Drops a volume or save from an earlier run; a missing store throws, which is
            // ignored.
            RecordStore.deleteRecordStore("Game");
        } catch (Exception e) {
        }
        new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "Main"});
            }
        }).start();
        // Polls up to 400 times 50 ms, 20 seconds in all, for the welcome state -9.
        for (int i = 0; i < 400 && (MenuView.game == null || GameCanvas.lastState != -9); i++) {
            Thread.sleep(50);
        }
        game = MenuView.game;
        startState = GameCanvas.lastState;
        game.stopRunning();
        // Lets the canvas thread see the stop before tests paint on their own.
        Thread.sleep(300);
        // the host no longer shows the canvas, so only the tests paint it
        Display.getDisplay(game.midlet).setCurrent(new Form(""));
        Thread.sleep(300);
        // An off-screen 320x240 target, so test frames need no display.
        screen = Image.createImage(320, 240).getGraphics();
    }

    /** Starts the MIDlet again, as after the program has ended. */
    static void restart() throws Exception {
        game = null;
        MenuView.game = null;
        startGame();
    }

    /** Every test starts on the map with no stage left running by an earlier one. */
    @Before
    public void endLeftOverStage() {
        endStage();
    }

    /** Runs n frames: each is one paint, which exits, handles keys, enters, ticks and draws. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            game.paint(screen);
        }
    }

    /** Presses and releases a device key, one frame each. */
    static void press(int key) {
        // Press and release fall in separate frames, so one frame sees the key held down.
        game.keyPressed(key);
        frames(1);
        game.keyReleased(key);
        frames(1);
    }

    /** Puts the canvas on state as a setup step and runs frames until it is shown. */
    static void goTo(int state) {
        GameCanvas.nextState = state;
        frames(2);
    }

    /** Opens the main menu afresh, its wheel set for a game with or without a save. */
    static void toMenu(boolean saveFlag) {
        goTo(-15);
        game.saveFlag = saveFlag;
        // A new MenuView, so the wheel is built from the save flag just set.
        GameCanvas.menuView = new MenuView(game);
        goTo(-4);
    }

    /** Turns the main menu wheel down to entry index and confirms it. */
    static void choose(int index) {
        // At most 8 presses, so an index not on the wheel cannot loop forever.
        for (int i = 0; i < 8 && MenuView.selectedOption != index; i++) {
            press(-2);
        }
        press(-5);
    }

    /** Goes to the map and ends any stage left running there. */
    static void endStage() {
        goTo(-15);
        GameCanvas.inGameScene = false;
        game.leaveStage();
    }

    /** Enters a slot's stage afresh as the briefing does, and plays on until the round runs. */
    static GameView play(int slot) {
        endStage();
        GameCanvas.currentScene = slot;
        goTo(-5);
        // At most 200 frames, so a stage that never starts cannot hang the test.
        for (int i = 0; i < 200 && !GameCanvas.stageScene.running; i++) {
            frames(1);
        }
        return GameCanvas.stageScene;
    }

    /** After a round has ended: the coach talk, then a key once it has slid in, the result screen. */
    static void talkThenResult() {
        org.junit.Assert.assertTrue("coach talk", runUntil(-22, 100));
        frames(30);
        press(KeyMap.KEY_LEFT_SOFT);
        org.junit.Assert.assertTrue("result screen", runUntil(-20, 100));
    }

    /** Runs frames until the canvas shows state, at most max frames; returns whether it did. */
    static boolean runUntil(int state, int max) {
        for (int i = 0; i < max && GameCanvas.lastState != state; i++) {
            frames(1);
        }
        return GameCanvas.lastState == state;
    }
}
