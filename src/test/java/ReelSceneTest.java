/*
 * Plays the three-ring stage on GameView.reelScene; start seeds the random with 5 before each
 * test. Each ring has four positions: slotOrder[ring][position] gives the ball shown there and
 * ballType[ring][ball] gives its kind. find and align read these arrays and press -1/-2 to select
 * a ring and -4 to turn it until one kind lines up on all three rings. scoreAMatch then runs
 * frames until roundScore changes, keeping the clock reading from just before the scoring frame in
 * before. Tests set time, level, matchCount and ball fields directly to reach each case.
 */
import static org.junit.Assert.*;

import java.util.Random;
import org.junit.Before;
import org.junit.Test;

/** Part 7, ReelScene (slot 1): turn the rings until the pointer finds one ball kind on all three. */
public class ReelSceneTest extends GameHarness {
    GameView v;
    GameView.ReelScene s;
    /**
     * Clock reading taken just before the frame in which scoreAMatch saw the score change.
     */
    int before;

    @Before
    public void start() {
        GameCanvas.random = new Random(5);
        v = play(1);
        s = v.reelScene;
        assertTrue(v.running);
    }

    /** The time left on the clock, in seconds. */
    int seconds() {
        // timeHigh counts minutes and timeLow seconds, so 1:02 reads 62.
        return s.timeHigh * 60 + s.timeLow;
    }

    /** Position on a ring of a ball of type t, p first. */
    int find(int ring, int t, int p) {
        // Checks four positions from p, wrapping; p = 3 checks 3, 0, 1, 2.
        for (int j = p; j < p + 4; j++) {
            if (s.ballType[ring][s.slotOrder[ring][j % 4]] == t) {
                return j % 4;
            }
        }
        return -1;
    }

    /** Selects (up/down) and turns (right) the inner rings until a position shows one type on all three. */
    int align() {
        for (int p = 0; p < 4; p++) {
            int t = s.ballType[0][s.slotOrder[0][p]];
            // q holds the position of kind t on each ring; ring 0's position is p itself.
            int[] q = {p, find(1, t, p), find(2, t, p)};
            // Used only when both inner rings carry kind t; otherwise the next outer position is
            // tried.
            for (int ring = 1; ring < 3 && q[1] >= 0 && q[2] >= 0; ring++) {
                // Array ring 1 is selectedRing 1 and array ring 2 is selectedRing 0; -1 raises the
                // selection and -2 lowers it.
                while (s.selectedRing != 2 - ring) {
                    press(s.selectedRing < 2 - ring ? -1 : -2);
                }
                // A right turn moves each ball one position on, so (p - q + 4) % 4 turns bring
                // kind t from q to p. With q = 3 and p = 1 that is two turns: 3 to 0, then 0 to 1.
                for (int i = (p - q[ring] + 4) % 4; i > 0; i--) {
                    press(-4);
                    frames(1);
                }
                if (ring == 2) {
                    return p;
                }
            }
        }
        // Reached only when no outer kind is found on both inner rings.
        throw new AssertionError("no outer ball is on both inner rings");
    }

    /** Lines up a row and lets the pointer reach it; returns what the match scored. */
    int scoreAMatch() {
        int score = GameCanvas.roundScore;
        // Tries at most three alignments, each followed by up to 80 frames for the pointer to
        // reach the row, and stops once the score moves.
        for (int k = 0; k < 3 && GameCanvas.roundScore == score; k++) {
            align();
            for (int i = 0; i < 80 && GameCanvas.roundScore == score; i++) {
                before = seconds();
                frames(1);
            }
        }
        return GameCanvas.roundScore - score;
    }

    @Test
    public void turningRingsScoresAMatchThenTheClockRunsOutAndEndsTheRound() {
        assertEquals(0, GameCanvas.roundScore);
        // A match at level 0 scores 30.
        assertEquals(30, scoreAMatch());
        s.timeHigh = 0; // setup: 20 seconds left
        s.timeLow = 20;
        // Twenty seconds, at one second a frame, run out within 40 frames.
        for (int i = 0; i < 40 && !GameView.roundOver; i++) {
            frames(1);
        }
        assertTrue("time up", GameView.roundOver);
        assertEquals(30, GameCanvas.roundScore);
        talkThenResult();
    }

    @Test
    public void aMatchScoresByLevelAddsAMinuteUpToTwelveAndRenewsItsBalls() {
        // Five minutes leave room for the added minute below the cap.
        s.timeHigh = 5;
        assertEquals(30, scoreAMatch());
        // The scoring frame also ticks one second: with before = 300 the clock reads 300 + 60 - 1
        // = 359.
        assertEquals("a minute more, less this frame's second", before + 59, seconds());
        assertEquals(1, s.matchCount);
        int fresh = 0;
        // Counts balls whose frame counter is negative, which is how renewed balls are told apart.
        for (int[] ring : s.ballFrame) {
            for (int f : ring) {
                fresh += f < 0 ? 1 : 0;
            }
        }
        assertEquals("the three matched balls pop in anew", 3, fresh);
        // 11 minutes plus one would pass 12:00, so the clock is capped, then the frame's tick
        // takes it to 719.
        s.timeHigh = 11;
        s.level = 2;
        assertEquals(30, scoreAMatch());
        assertEquals("capped at 12:00", 12 * 60 - 1, seconds());
        // Each band's ends are checked: levels 0 and 2 score 30, 3 and 5 score 50, 6 and 8 score
        // 80, and 9 scores 100.
        int[][] bands = {{3, 50}, {5, 50}, {6, 80}, {8, 80}, {9, 100}};
        for (int[] band : bands) {
            s.level = band[0];
            assertEquals("level " + band[0], band[1], scoreAMatch());
        }
    }

    @Test
    public void theTenthMatchLevelsUpAndTheBannerHoldsClockPointerAndRings() {
        s.matchCount = 9; // setup: nine matches made
        assertEquals(30, scoreAMatch());
        assertEquals(1, s.level);
        assertTrue("level-up banner", v.transitionX > 0 && s.matchCount == 0);
        // While the banner shows, the pointer, the clock and turning all stay still.
        int angle = s.pointerAngle;
        int time = seconds();
        press(-4);
        assertEquals("no turning under the banner", 0, s.rotateSteps);
        frames(5);
        assertEquals(angle, s.pointerAngle);
        assertEquals(time, seconds());
        for (int i = 0; i < 100 && v.transitionX != 0; i++) {
            frames(1);
        }
        frames(1);
        // Once the banner has closed, one frame moves the pointer 5 degrees and the clock one
        // second.
        assertEquals((angle + 5) % 360, s.pointerAngle);
        assertEquals(time - 1, seconds());
    }

    @Test
    public void keysSelectAndTurnOneRingAndFireSpinsThePointerFaster() {
        // -2 at the lowest ring stays at 0, and three -1 presses stop at 2.
        press(-2);
        assertEquals("the inner ring is the lowest", 0, s.selectedRing);
        for (int i = 0; i < 3; i++) {
            press(-1);
        }
        assertEquals("the outer ring is the highest", 2, s.selectedRing);
        // Cloned so the old orders survive the turn, which changes slotOrder rows in place.
        int[][] order = {s.slotOrder[0].clone(), s.slotOrder[1].clone(), s.slotOrder[2].clone()};
        press(-4);
        frames(1);
        assertEquals("a turn takes three frames", 0, s.rotateSteps);
        assertArrayEquals("each outer ball moves one place on",
                new int[] {order[0][3], order[0][0], order[0][1], order[0][2]}, s.slotOrder[0]);
        assertArrayEquals(order[1], s.slotOrder[1]);
        assertArrayEquals(order[2], s.slotOrder[2]);
        press(-3);
        frames(1);
        assertArrayEquals("left turns it back", order[0], s.slotOrder[0]);
        // Brings the pointer to a multiple of 90, so the held-fire step is measured from there.
        for (int i = 0; i < 20 && s.pointerAngle % 90 != 0; i++) {
            frames(1);
        }
        int angle = s.pointerAngle;
        game.keyPressed(-5);
        frames(6);
        // With fire held the pointer turns 15 degrees a frame, so six frames make 90; once fire is
        // released it goes back to 5 a frame.
        assertEquals("15 degrees a frame", (angle + 90) % 360, s.pointerAngle);
        game.keyReleased(-5);
        frames(1);
        assertEquals((angle + 95) % 360, s.pointerAngle);
    }

    @Test
    public void theClockRunsFasterAtHigherLevelsAndTimeUpStopsTurnsAndMatches() {
        s.timeHigh = 1; // setup: 1:02 left
        s.timeLow = 2;
        frames(3);
        // 62 less three frames at one second each leaves 59.
        assertEquals("a second a frame, across the minute", 59, seconds());
        s.level = 3;
        frames(1);
        // Level 3 takes 2 seconds a frame and level 9 takes 4: 59 to 57, then 57 to 53.
        assertEquals(57, seconds());
        s.level = 9;
        frames(1);
        assertEquals(53, seconds());
        s.level = 0;
        s.timeHigh = 9;
        int p = align();
        // Stops one 5-degree step before the lined-up row at p * 90.
        for (int i = 0; i < 80 && s.pointerAngle != (p * 90 + 355) % 360; i++) {
            frames(1);
        }
        s.level = 9; // setup: time runs out as the pointer reaches the lined-up row
        s.timeHigh = 0;
        s.timeLow = 3;
        frames(1);
        assertTrue(GameView.roundOver);
        // At level 9 a frame takes 4 seconds, more than the 3 left, and the clock still stops at
        // 0.
        assertEquals("a big last step stops at 0:00", 0, seconds());
        assertEquals(p * 90, s.pointerAngle);
        int score = GameCanvas.roundScore;
        press(-4);
        assertEquals("no turning once time is up", 0, s.rotateSteps);
        frames(5);
        assertEquals("nor a match on the lined-up row", score, GameCanvas.roundScore);
    }

    @Test(timeout = 10000)
    public void aMatchTenFramesAfterOneOnOuterBallZeroRenewsAnotherBall() {
        // Picks an outer position whose ball is not ball 0.
        int p = s.slotOrder[0][0] != 0 ? 0 : 1;
        int renewed = s.slotOrder[0][p];
        for (int i = 0; i < 80 && s.pointerAngle != p * 90; i++) {
            frames(1);
        }
        s.ballType[1][s.slotOrder[1][p]] = s.ballType[0][renewed]; // setup: a row lined up at p
        s.ballType[2][s.slotOrder[2][p]] = s.ballType[0][renewed];
        s.ballFrame[0][0] = 0; // setup: outer ball 0 renewed by a match ten frames ago
        int score = GameCanvas.roundScore;
        frames(1);
        // The row lined up at p matches, for 30 points.
        assertEquals(score + 30, GameCanvas.roundScore);
        // The matched outer ball's frame counter starts again at -9.
        assertEquals(-9, s.ballFrame[0][renewed]);
        assertNotEquals("the renewed ball differs from ball 0", s.ballType[0][0], s.ballType[0][renewed]);
    }
}
