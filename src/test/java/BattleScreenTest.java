import static org.junit.Assert.*;

import java.util.Random;
import org.junit.Before;
import org.junit.Test;

/** Part 0, BattleScreen (slot 0): press the arrow key of each note as it scrolls in; a miss costs a life. */
public class BattleScreenTest extends GameHarness {
    /** Device key for each note kind: 0 up, 1 down, 2 right, 3 left. */
    static final int[] KEY = {-1, -2, -4, -3};
    GameView v;
    GameView.BattleScreen b;

    @Before
    public void start() {
        // A fixed seed gives the same note kinds every run.
        GameCanvas.random = new Random(3);
        v = play(0);
        b = v.battleScreen;
        assertTrue(v.running);
        assertEquals(3, GameView.livesLeft);
    }

    /** Waits until the next note is on screen and play takes keys, then presses its key (turn 0) or another. */
    void hit(int turn) {
        // Waits until the note is at x 288 or less, no banner slides, the miss pose (7) is over
        // and the flash step has reached 3; 300 frames at most.
        for (int i = 0; i < 300 && (b.noteX[b.currentNote] > 288 || v.transitionX != 0
                || v.sprites[0].state == 7 || b.flashStep != 3); i++) {
            frames(1);
        }
        // Turn 1 takes the next kind round the four, so the key is always wrong.
        press(KEY[(b.noteKinds[b.currentNote] + turn) % 4]);
    }

    @Test
    public void aRightKeyScoresThenMissedNotesTakeTheLivesAndEndTheRound() {
        hit(0);
        // A right key is 50 points.
        assertEquals(50, GameCanvas.roundScore);
        assertTrue(b.noteHit[0]);
        // the player stops: each note that scrolls off unhit costs one of the three lives
        for (int lives = 2; lives >= 0; lives--) {
            for (int i = 0; i < 200 && GameView.livesLeft > lives; i++) {
                frames(1);
            }
            assertEquals(lives, GameView.livesLeft);
            assertFalse(GameView.roundOver);
        }
        // The round ends only after the knock-down, within 40 more frames.
        for (int i = 0; i < 40 && !GameView.roundOver; i++) {
            frames(1);
        }
        assertTrue("knocked down with no life left", GameView.roundOver);
        assertEquals(50, GameCanvas.roundScore);
        talkThenResult();
    }

    @Test
    public void aWrongKeyScoresNothingCostsALifeAndRestartsTheRow() {
        hit(0);
        hit(0);
        assertEquals(100, GameCanvas.roundScore);
        assertEquals(2, b.hitCount);
        hit(1);
        assertEquals(100, GameCanvas.roundScore);
        assertEquals("one life lost", 2, GameView.livesLeft);
        assertEquals("its icon goes", 2, v.sprites[5].state);
        assertEquals("miss pose", 7, v.sprites[0].state);
        assertEquals(0, b.currentNote);
        assertTrue("the row starts again off the right edge", b.noteX[0] > 320);
        b.noteX[0] = 200; // setup: the first note on screen while the miss pose plays
        press(KEY[b.noteKinds[0]]);
        assertEquals("keys do nothing during the miss pose", 100, GameCanvas.roundScore);
        hit(0);
        assertEquals(150, GameCanvas.roundScore);
        assertEquals(2, GameView.livesLeft);
        assertFalse(GameView.roundOver);
    }

    @Test
    public void everySixteenthHitLevelsUpFasterAndCloserWithoutCostingALife() {
        for (int i = 0; i < 16; i++) {
            hit(0);
        }
        // 16 hits of 50 points.
        assertEquals(800, GameCanvas.roundScore);
        assertTrue("level-up banner", v.transitionX > 0);
        // After the level-up the notes scroll at 7 and are spaced 96 apart.
        assertEquals(7, b.scrollSpeed);
        assertEquals(96, b.noteSpacing);
        assertEquals("the new row uses the new spacing", 96, b.noteX[1] - b.noteX[0]);
        assertEquals("a level-up costs no life", 3, GameView.livesLeft);
        hit(0);
        assertEquals(850, GameCanvas.roundScore);
        assertEquals(17, b.hitCount);
    }

    @Test
    public void aFullGaugeStartsFeverWhereOnlyTheRightKeyScoresDoubleAndNothingCostsALife() {
        GameView.gaugeFill = 116; // setup: one hit (4 px of the 120 px gauge) short of full
        // 116 + 4 fills the 120 px gauge.
        hit(0);
        assertEquals(50, GameCanvas.roundScore);
        assertTrue(b.feverMode);
        hit(0);
        // The fever hit adds 100, twice the usual 50.
        assertEquals(150, GameCanvas.roundScore);
        hit(1);
        assertEquals("a wrong key in fever scores nothing", 150, GameCanvas.roundScore);
        assertTrue("but takes the note", b.noteHit[b.currentNote - 1]);
        assertEquals("and costs no life", 3, GameView.livesLeft);
        // Only the hit before fever counts.
        assertEquals("fever hits do not count to a level-up", 1, b.hitCount);
        int gauge = GameView.gaugeFill;
        frames(10);
        assertEquals("the gauge drains a pixel a frame", gauge - 10, GameView.gaugeFill);
        for (int i = 0; i < 200 && b.feverMode; i++) {
            frames(1);
        }
        assertFalse("fever ends with the gauge empty", b.feverMode);
        assertEquals(0, GameView.gaugeFill);
        assertEquals("unhit notes pass freely in fever", 3, GameView.livesLeft);
    }

    @Test
    public void aPressAfterTheWholeRowIsHitInFeverCountsForNothing() {
        GameView.gaugeFill = 116; // setup: fever after one more hit
        hit(0);
        assertTrue(b.feverMode);
        for (int i = 0; i < 10; i++) {
            // 18 px apart from x 130, all before x 288, so hit never waits.
            b.noteX[i] = 130 + 18 * i; // setup: the whole row on screen
        }
        for (int i = 1; i < 10; i++) {
            hit(0);
        }
        assertEquals("every note of the row is hit", 10, b.currentNote);
        int score = GameCanvas.roundScore;
        // -1 is the up key.
        press(-1);
        assertEquals(score, GameCanvas.roundScore);
        for (int i = 0; i < 20 && b.currentNote == 10; i++) {
            frames(1);
        }
        assertEquals("the first note leaves and the row moves on", 9, b.currentNote);
    }
}
