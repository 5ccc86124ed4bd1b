/*
 * Plays the pose-memory stage through the static view v and its LevelState l, choosing cells by
 * reading the board and answer arrays directly. waitBoard runs frames until the board is ready.
 * pick walks the cursor to a cell and fires, and cellOf and wrongCell decide which cell. Each test
 * calls start first, which seeds the random before playing slot 3, so every run is repeatable.
 */
import static org.junit.Assert.*;

import java.util.Random;
import org.junit.Test;

/** Slot 3, part 2 (LevelState): memorize the poses shown, then find them in order on a 3x3 board. */
public class LevelStateTest extends GameHarness {
    static GameView v;
    static GameView.LevelState l;

    /** Plays slot 3 afresh with a seeded random. */
    static void start(long seed) {
        GameCanvas.random = new Random(seed);
        v = play(3);
        l = v.levelState;
    }

    /** Watches the poses and waits until the board is filled and ready for a pick. */
    static void waitBoard() {
        // Ready means phase 3, nine filled cells, no mismatch pending and actor 3 in state 0.
        // After 400 frames only the phase and the fill are asserted.
        for (int i = 0; i < 400 && !(l.phase == 3 && GameView.filledCount == 9 && !l.mismatch
                && v.sprites[3].state == 0); i++) frames(1);
        assertTrue("board ready", l.phase == 3 && GameView.filledCount == 9);
    }

    static int cellOf(int pose) {
        int cell = -1;
        // Fails if the pose sits on two cells, since the pick must be unambiguous.
        for (int c = 0; c < 9; c++) if (l.board[c] == pose) { assertEquals("pose once on the board", -1, cell); cell = c; }
        assertTrue(cell >= 0);
        return cell;
    }

    /**
     * Moves rows first with -2 (down, +3) and -1 (up, -3), then steps with -4 and -3, which wrap
     * across rows, then fires with -5. From 0 to cell 7: two downs reach 6, one right reaches 7.
     */
    static void pick(int cell) {
        while (l.cursor / 3 < cell / 3) press(-2);
        while (l.cursor / 3 > cell / 3) press(-1);
        while (l.cursor < cell) press(-4);
        while (l.cursor > cell) press(-3);
        press(-5);
    }

    static int wrongCell() {
        // Takes the first cell from 0 that holds neither the next expected pose,
        // answer[matchCount], nor a mark (marks != -1).
        int c = 0;
        while (l.board[c] == l.answer[l.matchCount] || l.marks[c] != -1) c++;
        return c;
    }

    @Test
    public void findingThePoseScoresThenLosingTheLastLifeEndsTheRound() {
        start(1);
        waitBoard();
        pick(cellOf(l.answer[0]));
        frames(10);
        // One correct tile scores 50.
        assertEquals(50, GameCanvas.roundScore);
        waitBoard();
        // With one life, the single wrong pick below must end the round.
        GameView.livesLeft = 1;
        pick(wrongCell());
        for (int i = 0; i < 80 && !GameView.roundOver; i++) frames(1);
        assertTrue("out of lives", GameView.roundOver);
        talkThenResult();
    }

    @Test
    public void roundScoresFiftyATileInOrderAndEveryFifthRoundAddsATile() {
        start(2);
        waitBoard();
        // Four completed levels make the round finished next the fifth, which the asserts expect
        // to raise levelSize to 2.
        l.completedLevels = 4;
        pick(cellOf(l.answer[0]));
        frames(10);
        assertEquals(50, GameCanvas.roundScore);
        assertEquals("fifth round: one more tile", 2, l.levelSize);
        assertTrue("level-up banner", v.transitionX > 0);
        waitBoard();
        int first = cellOf(l.answer[0]), second = cellOf(l.answer[1]);
        // Picking the second tile first is out of order, so matchCount stays 0 and a life goes.
        pick(second);
        assertEquals("out of order costs a life", 2, GameView.livesLeft);
        assertEquals(0, l.matchCount);
        waitBoard();
        pick(first);
        assertEquals(1, l.matchCount);
        frames(10);
        // An already found tile picked again changes neither lives nor matchCount.
        pick(first);
        assertEquals("a found tile cannot be picked again", 2, GameView.livesLeft);
        assertEquals(1, l.matchCount);
        pick(second);
        frames(10);
        // 50 from the first round, plus 50 for each of this round's two tiles.
        assertEquals(50 + 2 * 50, GameCanvas.roundScore);
    }

    @Test
    public void eachWrongPickCostsALifeAndBlocksKeysWhileItBlinksTheThirdEndsTheRound() {
        start(3);
        waitBoard();
        for (int life = 3; life > 0; life--) {
            int cell = wrongCell();
            pick(cell);
            assertEquals(life - 1, GameView.livesLeft);
            // Life icons are actor slots 5..7, and the one at 4 + the lives before the miss
            // empties.
            assertEquals("its icon goes", 2, v.sprites[4 + life].state);
            assertTrue(l.mismatch);
            // A cursor move away from the cell (left on the last cell 8, right elsewhere) and a
            // fire, both during the blink, must be ignored.
            press(cell == 8 ? -3 : -4);
            press(-5);
            assertEquals("keys wait for the blink", cell, l.cursor);
            assertEquals(life - 1, GameView.livesLeft);
            assertFalse(GameView.roundOver);
            // After the third miss no further board is awaited.
            if (life > 1) waitBoard();
        }
        for (int i = 0; i < 80 && !GameView.roundOver; i++) frames(1);
        assertTrue(GameView.roundOver);
        // No correct pick was made, so the round ends unscored.
        assertEquals(0, GameCanvas.roundScore);
    }

    @Test
    public void cursorMovesOnlyOnTheFilledBoardAndStaysOnIt() {
        start(4);
        // Waits only for phase 3, not a full board, so the next press lands while cells are still
        // filling.
        for (int i = 0; i < 400 && l.phase != 3; i++) frames(1);
        press(-4);
        assertEquals("not while filling", 0, l.cursor);
        waitBoard();
        // Up and left from cell 0 keep the cursor at 0.
        press(-1);
        press(-3);
        assertEquals(0, l.cursor);
        press(-4);
        press(-4);
        press(-4);
        assertEquals("right wraps to the next row", 3, l.cursor);
        press(-2);
        press(-2);
        assertEquals("no row below the last", 6, l.cursor);
        press(-4);
        press(-4);
        press(-4);
        assertEquals(8, l.cursor);
        // Up moves back one row, from 8 to 5.
        press(-1);
        assertEquals(5, l.cursor);
    }
}
