/*
 * Solves and probes the peg-jump stage on GameCanvas.stageScene.puzzleBoard. node maps a (row,
 * column) of the 5-row triangle to a 0-based index, and move searches nodeState for a jump over a
 * peg into an empty node. moveTo and fireOn walk the 1-based cursor to a node and fire; a jump is
 * one fire on the peg and one on the target. In nodeState 1 is a peg and -1 an empty node, and
 * armed shows when input is taken again.
 */
import static org.junit.Assert.*;

import java.util.Random;
import org.junit.Test;

/** Part 6 (slot 4): jump pegs on a 15-node triangle against the clock. */
public class PuzzleBoardTest extends GameHarness {
    /**
     * Six neighbour steps in (row, column): along the row either way, down to the same or the next
     * column, and up to the same or the previous column.
     */
    static final int[][] DIRS = {{0, 1}, {0, -1}, {1, 0}, {1, 1}, {-1, 0}, {-1, -1}};

    GameView.PuzzleBoard start(long seed) {
        GameCanvas.random = new Random(seed);
        play(4);
        frames(2);
        return GameCanvas.stageScene.puzzleBoard;
    }

    static int node(int r, int c) {
        // Row r starts at index r(r+1)/2, so (2, 1) is 3 + 1 = 4. Positions off the triangle give
        // -1.
        return r < 0 || r > 4 || c < 0 || c > r ? -1 : r * (r + 1) / 2 + c;
    }

    /** A legal jump {from, over, to} (0-based) found from the triangle's geometry, or null. */
    static int[] move(int[] state) {
        for (int r = 0; r < 5; r++) {
            for (int c = 0; c <= r; c++) {
                for (int[] d : DIRS) {
                    int over = node(r + d[0], c + d[1]), to = node(r + 2 * d[0], c + 2 * d[1]);
                    // to >= 0 also keeps over on the triangle, since the midpoint of two nodes two
                    // steps apart in a line is a node. The first jump found in row order is
                    // returned.
                    if (to >= 0 && state[node(r, c)] == 1 && state[over] == 1 && state[to] == -1) {
                        return new int[] {node(r, c), over, to};
                    }
                }
            }
        }
        return null;
    }

    /** Moves the cursor left or right, the shorter way round, to a 1-based node. */
    static void moveTo(GameView.PuzzleBoard p, int node) {
        for (int i = 0; i < 15 && p.cursor != node; i++) {
            // (node - cursor + 15) % 15 is the distance going right round the 15 nodes: up to 7
            // presses right (-4), otherwise left (-3). From 14 to 2 that is 3, so right. The loop
            // stops after at most 15 presses.
            press((node - p.cursor + 15) % 15 <= 7 ? -4 : -3);
        }
    }

    /** Moves the cursor to a 1-based node and presses fire there. */
    static void fireOn(GameView.PuzzleBoard p, int node) {
        moveTo(p, node);
        press(-5);
    }

    @Test
    public void jumpsScoreUntilNoMoveIsLeftThenTalkAndResult() {
        GameView.PuzzleBoard p = start(6);
        int jumps = 0;
        // Runs while any legal jump is left, searching nodeState again after each one.
        for (int[] m = move(p.nodeState); m != null; m = move(p.nodeState)) {
            assertFalse("a move is left, play goes on", GameView.roundOver);
            fireOn(p, m[0] + 1);
            fireOn(p, m[2] + 1);
            // Waits up to 60 frames for armed to come back before the next jump.
            for (int i = 0; i < 60 && !p.armed && !GameView.roundOver; i++) {
                frames(1);
            }
            jumps++;
            // The last jump also brings the time bonus, so the 150-per-jump check skips it.
            if (!GameView.roundOver) {
                assertEquals("150 a jump", 150 * jumps, GameCanvas.roundScore);
            }
        }
        assertTrue("no move left ends the round", GameView.roundOver);
        // The clock in units is secondsLeft * 60 + secondsUnit. The bonus is 100 per secondsLeft
        // and 10 per secondsUnit.
        int clock = p.secondsLeft * 60 + p.secondsUnit;
        assertEquals("time bonus", 150 * jumps + p.secondsLeft * 100 + p.secondsUnit * 10,
                GameCanvas.roundScore);
        frames(5);
        assertEquals("the clock stops", clock, p.secondsLeft * 60 + p.secondsUnit);
        talkThenResult();
    }

    @Test
    public void onlyAJumpOverAPegIntoAnEmptyNodeCounts() {
        GameView.PuzzleBoard p = start(1);
        GameView view = GameCanvas.stageScene;
        // set up: nodes 1 and 2 empty, every other node holds a peg
        for (int i = 0; i < 15; i++) {
            p.nodeState[i] = i < 2 ? -1 : 1;
            // Actor slots 1..15 are set to match: state 0 for an empty node, 2 for a peg.
            view.setSpriteState(i + 1, (byte) (i < 2 ? 0 : 2));
        }
        int[] board = p.nodeState.clone();
        // Node 4 is (2, 0), and node 2 between it and node 1 is empty, so that jump must fail.
        fireOn(p, 4);
        assertEquals("fire on a peg selects it", 4, p.selectedPeg);
        fireOn(p, 1);
        assertArrayEquals("4 over the empty 2 is no jump", board, p.nodeState);
        // Node 11 is (4, 0), four steps from node 1 rather than two.
        fireOn(p, 11);
        assertEquals("another peg takes the selection", 11, p.selectedPeg);
        fireOn(p, 1);
        assertArrayEquals("11 is not in line with 1", board, p.nodeState);
        // Node 6 is (2, 2), and node 3 between it and node 1 holds a peg, making this the legal
        // jump; the second fire drops the selection first.
        fireOn(p, 6);
        press(-5);
        assertEquals("a second fire drops the selection", -1, p.selectedPeg);
        fireOn(p, 1);
        assertArrayEquals("nothing selected, nothing jumps", board, p.nodeState);
        assertEquals(0, GameCanvas.roundScore);
        fireOn(p, 6);
        fireOn(p, 1);
        assertEquals("6 over 3 into 1", 1, p.nodeState[0]);
        assertEquals(-1, p.nodeState[2]);
        assertEquals(-1, p.nodeState[5]);
        assertEquals(150, GameCanvas.roundScore);
        assertFalse("input waits for the jump", p.armed);
        // Right is ignored while armed is false.
        press(-4);
        assertEquals(1, p.cursor);
        frames(20);
        assertTrue(p.armed);
        assertFalse(GameView.roundOver);
    }

    @Test
    public void clockRunsOneUnitAFrameAndAtZeroEndsTheRound() {
        GameView.PuzzleBoard p = start(2);
        int t = p.secondsLeft * 60 + p.secondsUnit;
        frames(10);
        assertEquals(t - 10, p.secondsLeft * 60 + p.secondsUnit);
        // 1:00 is 60 units, so one unit is left after 59 frames.
        p.secondsLeft = 1;
        p.secondsUnit = 0;
        frames(59);
        assertFalse(GameView.roundOver);
        assertEquals(1, p.secondsUnit);
        frames(1);
        assertTrue("time out ends the round", GameView.roundOver);
        assertEquals(0, p.secondsLeft + p.secondsUnit);
        assertEquals("no bonus", 0, GameCanvas.roundScore);
        assertFalse(p.armed);
        int cursor = p.cursor;
        press(-4);
        assertEquals("the board is locked", cursor, p.cursor);
        assertTrue(runUntil(-22, 100));
    }
}
