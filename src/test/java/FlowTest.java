import static org.junit.Assert.*;

import org.junit.Test;

/** Start, the main menu wheel and the world map, played with keys. */
public class FlowTest extends GameHarness {

    @Test
    public void startShowsWelcomeThenMenuAfterAKey() {
        // startGame waited for the logo, the loading bar and the sound check to pass
        assertEquals(-9, startState);
        // Back to the logo so the whole start is played again.
        GameCanvas.nextState = -2;
        frames(1);
        assertEquals("logo", -2, GameCanvas.lastState);
        assertTrue("loading, then the welcome screen", runUntil(-9, 100));
        frames(15);
        press(-5);
        assertTrue(runUntil(-4, 5));
    }

    @Test
    public void startGoesThroughTheIntroTalkToTheMap() {
        toMenu(false);
        assertEquals(1, MenuView.selectedOption);
        press(-5);
        assertTrue(runUntil(-22, 5));
        assertTrue(game.saveFlag);
        assertEquals(8, game.levelProgress);
        frames(30);
        // The left soft key leaves the talk once it has slid in over the 30 frames.
        press(KeyMap.KEY_LEFT_SOFT);
        assertTrue(runUntil(-15, 100));
    }

    @Test
    public void continueGoesStraightToTheMap() {
        toMenu(true);
        // with a save the wheel starts on Start (0); Continue is the next entry
        press(-2);
        assertEquals(1, MenuView.selectedOption);
        press(-5);
        assertTrue(runUntil(-15, 5));
    }

    @Test
    public void mapMovesRefusesALockedSlotAndEntersAnOpenOne() {
        // Progress 1 opens only slot 0, so slot 1 stays locked.
        GameCanvas.currentScene = 0;
        game.levelProgress = 1;
        goTo(-15);
        frames(60);
        // Right goes to scene 1; left, below, comes back to 0.
        press(-4);
        frames(40);
        assertEquals(1, GameCanvas.currentScene);
        press(-5);
        frames(40);
        assertEquals("a locked slot stays on the map", -15, GameCanvas.lastState);
        press(-3);
        frames(40);
        assertEquals(0, GameCanvas.currentScene);
        press(-5);
        assertTrue("briefing", runUntil(-23, 100));
        frames(40);
        press(KeyMap.KEY_LEFT_SOFT);
        assertTrue("stage", runUntil(-5, 100));
        // Entering slot 0 builds the battle screen.
        assertNotNull(GameCanvas.stageScene.battleScreen);
    }
}
