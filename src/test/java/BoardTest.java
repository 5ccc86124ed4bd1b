import static org.junit.Assert.*;

import java.util.Random;
import org.junit.Test;

/** Part 5 (slot 7): swap neighbouring tiles to line up three or more; the clock runs down. */
public class BoardTest extends GameHarness {
    static GameView v;
    static GameView.Board b;

    /** Plays slot 7 afresh with a seeded random. */
    static void start(long seed) {
        GameCanvas.random = new Random(seed);
        v = play(7);
        b = v.boardPart;
        waitReady();
    }

    /** Runs frames until the board has settled, no swap or match is under way and the bonus is counted in. */
    static void waitReady() {
        // At most 200 frames, so a board that never settles cannot hang the test.
        for (int i = 0; i < 200 && !(b.boardFull && !b.swapping && GameView.matchState == 0
                && v.transitionX == 0 && b.comboTimer == 0); i++) frames(1);
    }

    /** With the arrows moves the cursor to (col, row), then fire and an arrow swap that tile with its neighbour. */
    static void swap(int col, int row, int key) {
        if (v.sprites[0].state == 2) press(-5); // back to cursor mode, left on by a swap undone
        // Seven steps per axis reach any cell of the 7x7 board, which needs at most six.
        for (int i = 0; i < 7; i++) {
            if (b.cursorGridX != col) press(b.cursorGridX < col ? -4 : -3);
            if (b.cursorGridY != row) press(b.cursorGridY < row ? -2 : -1);
        }
        assertEquals(col, b.cursorGridX);
        assertEquals(row, b.cursorGridY);
        press(-5);
        press(key);
        waitReady();
    }

    static int[][] copy(int[][] m) {
        int[][] c = new int[7][];
        for (int i = 0; i < 7; i++) c[i] = m[i].clone();
        return c;
    }

    /** A swap {col, row, key} with the right or lower neighbour that lines up three, as a player finds it. */
    static int[] findMove() {
        // d 0 pairs (c, r) with its right neighbour (c + 1, r), d 1 with the lower one (c, r + 1).
        for (int c = 0; c < 7; c++) for (int r = 0; r < 7; r++) for (int d = 0; d < 2; d++) {
            int c2 = c + 1 - d, r2 = r + d;
            if (c2 > 6 || r2 > 6) continue;
            int[][] m = copy(b.boardTiles);
            m[c][r] = m[c2][r2];
            // m[c][r] is already overwritten in the copy, so the old tile comes from boardTiles.
            m[c2][r2] = b.boardTiles[c][r];
            // The board is indexed [col][row]; x < 5 and y < 5 keep the third tile inside 0..6.
            for (int x = 0; x < 7; x++) for (int y = 0; y < 7; y++)
                if (x < 5 && m[x][y] == m[x + 1][y] && m[x][y] == m[x + 2][y]
                        || y < 5 && m[x][y] == m[x][y + 1] && m[x][y] == m[x][y + 2])
                    return new int[] {c, r, d == 0 ? -4 : -2};
        }
        return null;
    }

    /**
     * Setup: no two neighbours alike ((col + 2 row) % 4), but for column 3 rows 0..2 = 3, 3, 0 and
     * (4, 2) = 3, so that only swapping (3, 2) right lines up three; the refill restores the pattern.
     */
    static int[][] setBoard() {
        // (c + 2r) % 4 makes left-right neighbours differ by 1 and up-down ones by 2, so none
        // match. refillTiles gets the same pattern, so refills keep it.
        for (int c = 0; c < 7; c++) for (int r = 0; r < 7; r++) b.boardTiles[c][r] = b.refillTiles[c][r] = (c + 2 * r) % 4;
        b.boardTiles[3][1] = 3;
        b.boardTiles[3][2] = 0;
        b.boardTiles[4][2] = 3;
        return copy(b.refillTiles);
    }

    @Test
    public void swapToLineUpThreeThenTimeRunsOutToTheResultScreen() {
        start(5);
        int[] m = findMove();
        swap(m[0], m[1], m[2]);
        assertTrue("a match scores", GameCanvas.roundScore >= 60);
        b.timeLeft = 101;
        for (int i = 0; i < 50 && !GameView.roundOver; i++) frames(1);
        assertTrue("time up ends the round", GameView.roundOver);
        talkThenResult();
    }

    @Test
    public void aMatchScoresTwentyATileAndAddsTimeAWrongSwapIsUndone() {
        start(6);
        int[][] after = setBoard();
        int[][] before = copy(b.boardTiles);
        b.framesPerTick = Integer.MAX_VALUE; // setup: the clock stands still
        int time = b.timeLeft;
        // (0, 0) holds 0 and (0, 1) holds 2; swapping them lines up nothing.
        swap(0, 0, -2);
        for (int i = 0; i < 7; i++) assertArrayEquals("no line: swapped back", before[i], b.boardTiles[i]);
        assertEquals(0, GameCanvas.roundScore);
        assertEquals(time, b.timeLeft);
        swap(3, 2, -4);
        assertEquals("3 tiles x 20", 60, GameCanvas.roundScore);
        assertEquals("3 tiles x 5", time + 15, b.timeLeft);
        for (int i = 0; i < 7; i++) assertArrayEquals(after[i], b.boardTiles[i]);
    }

    @Test
    public void theClockTakesOneEveryFiveFramesAndBelowOneHundredEndsTheRound() {
        start(7);
        b.timeLeft = 110;
        // 25 frames at 5 a tick take 5 off the clock.
        frames(25);
        assertEquals(105, b.timeLeft);
        frames(25);
        assertEquals(100, b.timeLeft);
        assertFalse(GameView.roundOver);
        // 99 is below 100, so this tick ends the round.
        frames(5);
        assertEquals(99, b.timeLeft);
        assertTrue(GameView.roundOver);
        frames(10);
        assertEquals("the clock stops", 99, b.timeLeft);
    }

    @Test
    public void reachingOneThousandIsALevelUpWithAFasterClock() {
        start(8);
        setBoard();
        // The match adds 15, taking the clock from 990 past 1000.
        b.timeLeft = 990;
        // Above 5000 points, so the new level uses five tile kinds.
        GameCanvas.roundScore = 5000;
        swap(3, 2, -4);
        assertEquals(5060, GameCanvas.roundScore);
        for (int i = 0; i < 100 && b.levelIndex == 0; i++) frames(1);
        assertEquals("level 2", 1, b.levelIndex);
        assertEquals(599, b.timeLeft);
        assertEquals("more tile kinds above 5000 points", 5, b.tileKinds);
        frames(20);
        // 20 frames at 4 a tick take 5.
        assertEquals("one every four frames", 594, b.timeLeft);
    }
}
