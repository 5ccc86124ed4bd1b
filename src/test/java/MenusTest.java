/*
 * Walks the menu and overlay screens with key presses and host visibility calls. Each screen is
 * told by the GameCanvas state that runUntil waits for: -13 pause, -11 help, -10 sound options, -6
 * quit dialog, -16 resume prompt and -4 the menu. Sound settings are checked on the game's fields
 * and on record 1 of GameCanvas.recordStore. A SoundPlayer is loaded, closed and loaded again.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import org.junit.Test;

/** The pause menu, sound options, help, about and exit pages, High Score and interruptions. */
public class MenusTest extends GameHarness {

    @Test
    public void pauseMenuResumesOpensHelpAndSoundAndQuitsThroughItsDialog() {
        play(0);
        press(KeyMap.KEY_LEFT_SOFT);
        assertTrue("pause", runUntil(-13, 5));
        // Fire on the first pause entry resumes play. On each later visit the cursor is expected
        // to stay put, so one more -2 reaches help, then sound, then quit.
        press(-5);
        assertTrue("resume", runUntil(-5, 5));
        press(KeyMap.KEY_LEFT_SOFT);
        runUntil(-13, 5);
        press(-2);
        press(-5);
        assertTrue("help", runUntil(-11, 5));
        // Each page gets 20 frames before fire closes it, and runUntil then waits up to 40 frames
        // for the way back.
        frames(20);
        press(-5);
        assertTrue(runUntil(-13, 40));
        press(-2);
        press(-5);
        assertTrue("sound", runUntil(-10, 5));
        frames(20);
        press(-5);
        assertTrue(runUntil(-13, 40));
        press(-2);
        press(-5);
        assertTrue("quit dialog", runUntil(-6, 5));
        frames(20);
        press(-5);
        assertTrue(runUntil(-4, 40));
        assertNull(GameCanvas.stageScene);
        assertFalse(GameCanvas.inGameScene);
    }

    @Test
    public void soundOptionsStepTheVolumeAndStoreItOnConfirm() {
        toMenu(false);
        choose(4);
        assertTrue(runUntil(-10, 5));
        frames(20);
        int level = game.soundLevel;
        // Each -3 lowers volumeLevel by 2, so two presses give soundLevel - 4.
        press(-3);
        press(-3);
        assertEquals(level - 4, game.volumeLevel);
        // On the next row, -3 toggles savedSoundOn: the first press turns it off, the second turns
        // it on again.
        press(-2);
        press(-3);
        assertFalse(game.savedSoundOn);
        press(-3);
        assertTrue(game.savedSoundOn);
        // Record 1's first byte keeps the old level until fire confirms.
        assertEquals("nothing stored before confirming", level, GameCanvas.recordStore.read(1)[0]);
        press(-5);
        assertTrue(runUntil(-4, 40));
        assertEquals(level - 4, game.soundLevel);
        assertEquals(level - 4, GameCanvas.recordStore.read(1)[0]);
    }

    @Test
    public void helpAndAboutPagesOpenAndCloseFromTheMenu() {
        toMenu(false);
        choose(5);
        assertTrue("help", runUntil(-11, 5));
        frames(20);
        press(-2);
        press(-5);
        assertTrue(runUntil(-4, 40));
        choose(6);
        assertTrue("about", runUntil(-8, 5));
        frames(20);
        press(-5);
        assertTrue(runUntil(-4, 40));
    }

    @Test
    public void exitPagesEndTheProgram() throws Exception {
        toMenu(false);
        choose(7);
        assertTrue(runUntil(-7, 5));
        frames(20);
        // Cleared first, so the assert proves that this fire press showed the second page.
        game.secondPageShown = false;
        press(-5);
        assertTrue("second page", game.secondPageShown);
        // The right soft key must clear running; restart is called afterwards because running is
        // now false.
        game.resumeRunning();
        press(KeyMap.KEY_RIGHT_SOFT);
        assertFalse(game.running);
        restart();
    }

    @Test
    public void highScoreShowsTheTotalAndTheResumePromptReturnsToTheMenu() {
        toMenu(false);
        GameCanvas.totalScore = 1234;
        choose(2);
        // High Score keeps -4 as the state to return to and makes an Alert with the total the
        // display's current screen.
        assertEquals(-4, game.returnState);
        Alert alert = (Alert) Display.getDisplay(game.midlet).getCurrent();
        assertEquals("1234", alert.getString());
        // the host hides the canvas under the alert and shows it again after
        game.hideNotify();
        game.showNotify();
        assertTrue(runUntil(-16, 5));
        press(KeyMap.KEY_LEFT_SOFT);
        assertTrue(runUntil(-4, 5));
    }

    @Test
    public void anInterruptedStageResumesThroughThePrompt() {
        play(0);
        game.hideNotify();
        assertTrue(game.paused);
        game.showNotify();
        assertTrue(runUntil(-16, 5));
        press(-5);
        assertEquals("fire does not leave the prompt", -16, GameCanvas.lastState);
        // Only the left soft key leaves the prompt, back to the stage (-5), with the stage scene
        // kept.
        press(KeyMap.KEY_LEFT_SOFT);
        assertTrue(runUntil(-5, 5));
        assertNotNull(GameCanvas.stageScene);
    }

    @Test
    public void soundOptionsShowTheSettingsAfterAnotherScreenWasInterruptedButKeepTheirOwnEdits() {
        toMenu(false);
        game.soundLevel = 4; // setup: level 4 with sound on, the copies as a new start leaves them
        game.soundOn = true;
        game.volumeLevel = 0;
        game.savedSoundOn = false;
        // The interruption happens on the menu, not on the sound page, so opening the page later
        // must copy the current settings.
        game.hideNotify();
        game.showNotify();
        assertTrue(runUntil(-16, 5));
        press(KeyMap.KEY_LEFT_SOFT);
        assertTrue(runUntil(-4, 5));
        choose(4);
        assertTrue(runUntil(-10, 5));
        // Opening the page copies soundLevel into volumeLevel and soundOn into savedSoundOn.
        assertEquals(game.soundLevel, game.volumeLevel);
        assertEquals(game.soundOn, game.savedSoundOn);
        frames(20);
        // One -3 leaves volumeLevel at soundLevel - 2, and the interruption that follows must not
        // reset it.
        press(-3);
        game.hideNotify();
        game.showNotify();
        assertTrue(runUntil(-16, 5));
        press(KeyMap.KEY_LEFT_SOFT);
        assertTrue(runUntil(-10, 5));
        assertEquals("the page's own edit survives", game.soundLevel - 2, game.volumeLevel);
    }

    @Test
    public void aClosedPlayerLoadsTheSameTrackAgain() {
        SoundPlayer player = new SoundPlayer();
        assertTrue(player.load(0));
        player.close();
        assertTrue("the same track loads after close", player.load(0));
        player.close();
    }
}
