/*
 * Drives the cloud-climbing stage through a shared static view and one held arrow key, and checks
 * scoring, lives, landings and the level-up thunder cloud. start seeds GameCanvas.random and plays
 * slot 6. steerTo turns a target x into a key press, releasing any key held before, runs one frame
 * and checks the jumper's x step. nearest, dodge and climb pick that target from actor slots. The
 * held key is static and outlives a test, so letGo releases it after each one.
 */
import static org.junit.Assert.*;

import java.util.Random;
import org.junit.After;
import org.junit.Test;

/** Part 4 (slot 6): the jumper climbs from cloud to cloud, steered left and right; items, lives. */
public class LanesTest extends GameHarness {
    static GameView v;
    /**
     * Arrow key now held: -4 moves right, -3 left, 0 none. A key is pressed only when it changes,
     * and the old one is released first.
     */
    static int held;

    static Actor jumper() { return v.sprites[0]; }
    /**
     * Jumper states 2 and 10 count as falling; any other state counts as climbing in the steering
     * and the score checks.
     */
    static boolean falling() { return jumper().state == 2 || jumper().state == 10; }

    /** Plays slot 6 afresh with a seeded random. */
    static void start(long seed) {
        GameCanvas.random = new Random(seed);
        v = play(6);
        assertEquals(3, GameView.livesLeft);
    }

    /** A frame holding the arrow toward x (x < 0: none); in play each moves the jumper 8 px, within 8..312. */
    static void steerTo(int x) {
        // Within 4 px of the target no key is held, since one 8 px step would carry the jumper
        // past it. For example, with x0 = 100, a target of 150 gives -4 and a target of 103 gives
        // 0.
        int x0 = jumper().offsetX, key = x < 0 || Math.abs(x - x0) <= 4 ? 0 : x > x0 ? -4 : -3;
        if (key != held) {
            // Releasing before pressing keeps at most one arrow down at a time.
            if (held != 0) game.keyReleased(held);
            if (key != 0) game.keyPressed(key);
            held = key;
        }
        // Sampled before the frame, so the step is still checked on the frame in which the round
        // ends.
        boolean on = !GameView.roundOver;
        frames(1);
        // Expected x clamps the 8 px step to 8..312. For example, x0 = 308 with right held gives
        // min(312, 316) = 312.
        if (on) assertEquals(Math.max(8, Math.min(312, x0 + (key == -4 ? 8 : key == -3 ? -8 : 0))), jumper().offsetX);
    }

    /** x of the nearest actor of slots from..to-1 up (state 1) below or above the jumper, or -1. */
    static int nearest(int from, int to, boolean below) {
        // best starts above any real gap, and x stays -1 when no slot in range is up.
        int x = -1, best = 9999;
        for (int k = from; k < to; k++) {
            Actor a = v.sprites[k];
            // d is the gap in the asked direction. Gaps down to -15 still count, so an actor
            // overlapping the jumper a little is found, and the smallest gap wins.
            int d = below ? a.offsetY - jumper().offsetY : jumper().offsetY - a.offsetY;
            if (a.state == 1 && d > -16 && d < best) { best = d; x = a.offsetX; }
        }
        return x;
    }

    /** Falling, steers hard to the side away from the next cloud below, to miss it. */
    static void dodge() {
        // Clouds (slots 4..23) are looked for only while falling; climbing holds no key.
        int x = falling() ? nearest(4, 24, true) : -1;
        // A cloud right of x 160 sends the jumper toward 0, clamped at 8; otherwise toward 320,
        // clamped at 312.
        steerTo(x < 0 ? -1 : x > 160 ? 0 : 320);
    }

    /** Falling, steers onto the next cloud below; climbing, toward the next item (slots from..to-1). */
    static void climb(int from, int to) {
        // Falling searches only slots 4..13, so slots 14 and up are never aimed at. Climbing
        // searches above among the given item slots.
        steerTo(falling() ? nearest(4, 14, true) : nearest(from, to, false));
    }

    @After
    public void letGo() {
        // held is static, so a key left down would carry over into the next test.
        if (held != 0) game.keyReleased(held);
        held = 0;
    }

    @Test
    public void catchAnItemThenLoseTheLastLifeToTheResultScreen() {
        start(1);
        int score = 0;
        // score is read at the start of each pass, so the loop stops on the first frame whose own
        // gain reaches 200, or after 300 frames.
        for (int i = 0; i < 300 && GameCanvas.roundScore - score < 200; i++) {
            score = GameCanvas.roundScore;
            climb(24, 30);
        }
        assertTrue("an item caught scores", GameCanvas.roundScore - score >= 200);
        // With one life left, the next missed cloud must end the round.
        GameView.livesLeft = 1;
        for (int i = 0; i < 1000 && !GameView.roundOver; i++) dodge();
        assertTrue("the last life lost ends the round", GameView.roundOver);
        talkThenResult();
    }

    @Test
    public void climbingScoresOnePerFrameAndAnItemTwoHundred() {
        start(2);
        int items = 0, landings = 0;
        for (int i = 0; i < 600; i++) {
            int score = GameCanvas.roundScore, lives = GameView.livesLeft, caught = 0;
            boolean fell = falling();
            // Item slots 24..29 that are up before the frame; an item counts as caught when it
            // goes from state 1 to 2 within that frame.
            boolean[] up = new boolean[30];
            for (int k = 24; k < 30; k++) up[k] = v.sprites[k].state == 1;
            climb(24, 30);
            // Slot 25 is left out of the 200-point count; the thunder-cloud test climbs to it to
            // get a life back.
            for (int k = 24; k < 30; k++) if (k != 25 && up[k] && v.sprites[k].state == 2) caught++;
            items += caught;
            // A landing is a frame that starts falling and ends climbing with no life lost, which
            // tells meeting a cloud apart from the restart after a miss.
            if (fell && !falling() && GameView.livesLeft == lives) landings++;
            // Expected gain is 1 for a climbing frame and 0 for a falling one, plus 200 per item.
            // Climbing while catching one item gives 201.
            assertEquals("frame " + i, (falling() ? 0 : 1) + 200 * caught, GameCanvas.roundScore - score);
        }
        assertTrue(items > 1);
        assertTrue("a falling jumper that meets a cloud climbs again", landings > 1);
    }

    @Test
    public void aMissCostsALifeAndTheLastOneEndsTheRound() {
        start(3);
        for (int i = 0; i < 25; i++) steerTo(0); // to the left edge, and no further
        int lost = 0, i = 0, end = 0;
        for (; i < 1500 && !GameView.roundOver; i++) {
            int lives = GameView.livesLeft;
            dodge();
            if (GameView.livesLeft != lives) {
                lost++;
                // end keeps the frame of the latest miss, so the end of the round can be timed
                // from the third one.
                end = i;
                assertEquals("one life a miss", lives - 1, GameView.livesLeft);
                assertEquals("on falling off the bottom", 312, jumper().offsetY);
                // Life icons sit in actor slots 1..3, indexed by the life count before the miss.
                // Losing the third life empties slot 3.
                assertEquals("its icon empties", 2, v.sprites[lives].state);
                assertEquals("climbs again while lives are left", GameView.livesLeft > 0, !falling());
            }
            assertFalse("no end with lives left", GameView.roundOver && GameView.livesLeft > 0);
        }
        assertEquals(3, lost);
        // The round must end within 10 frames of the last miss.
        assertTrue("ends as the last icon empties", GameView.roundOver && i - end < 10);
        int score = GameCanvas.roundScore;
        frames(20);
        assertEquals("nothing scores after the end", score, GameCanvas.roundScore);
    }

    @Test
    public void aLevelUpBringsAThunderCloudThatCostsALifeAndAnExtraLife() {
        start(7);
        GameView.Lanes lanes = v.lanes;
        // A shorter first section lets currentSection reach 1 within the 600-frame wait.
        lanes.levelData[0] = 800; // setup: a short first stretch (4000)
        for (int i = 0; i < 600 && lanes.currentSection == 0; i++) frames(1);
        assertEquals(1, lanes.currentSection);
        assertTrue("level-up banner", v.transitionX > 0);
        int clouds = 0, thunder = 0;
        // laneSprites holds actor slot numbers: 4..13 count as clouds, 14 and up as thunder
        // clouds.
        for (int k : lanes.laneSprites) if (k >= 14) thunder++; else if (k >= 4) clouds++;
        assertEquals("section 1: 9 clouds", 9, clouds);
        assertEquals("and 1 thunder cloud", 1, thunder);
        // While falling, steers onto the nearest thunder cloud below (slots 14..23); while
        // climbing, holds no key. Stops once a life is lost.
        for (int i = 0; i < 300 && GameView.livesLeft == 3; i++) steerTo(falling() ? nearest(14, 24, true) : -1);
        assertEquals("a thunder cloud costs a life", 2, GameView.livesLeft);
        assertTrue("throws the jumper up, blinking", !falling() && jumper().offsetY == 120 && lanes.flashTimer > 0);
        // climb(25, 26) aims only at slot 25 while climbing.
        for (int i = 0; i < 300 && GameView.livesLeft == 2; i++) climb(25, 26);
        assertEquals("the extra-life item gives it back", 3, GameView.livesLeft);
    }
}
