/*
 * Ends whole rounds through the result screen and checks what it leaves behind: the rank in
 * newScoreRank, the arrays in scoreTable, and the records in recordStore. Each test sets
 * levelProgress or playerName, calls finish with a chosen score, then reads records back or
 * presses keys to follow a choice. Score tables are stored in record 3 plus the table index, the
 * save in record 2 and settings in record 1.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Display;
import org.junit.Test;

/** The result screen: score tables, the save, unlocking, its choices, and a restart. */
public class ResultTest extends GameHarness {

    /** Plays a slot's stage, ends its round with score and opens the result screen. */
    private static void finish(int slot, int score) {
        // The round score is overwritten after the stage starts, so the result screen reached
        // through state -20 ranks exactly this value; the 30 frames let it store and settle.
        play(slot);
        GameCanvas.roundScore = score;
        goTo(-20);
        frames(30);
    }

    private static DataInputStream record(int id) {
        return new DataInputStream(new ByteArrayInputStream(GameCanvas.recordStore.read(id)));
    }

    @Test
    public void aTopScoreIsSavedUnlocksTheNextSlotAndEachChoiceLeadsOn() throws Exception {
        game.levelProgress = 1;
        game.playerName = "ABC";
        int score = game.scoreTable[0][0] + 100;
        finish(0, score);
        assertEquals(0, game.newScoreRank);
        DataInputStream table = record(3);
        assertEquals(score, table.readInt());
        assertEquals("ABC", table.readUTF());
        // The leading boolean is skipped; these fields are read before any key is pressed, and
        // levelProgress is checked as 2 only after the choices below.
        DataInputStream save = record(2);
        save.readBoolean();
        assertEquals("ABC", save.readUTF());
        assertEquals(1, save.readInt());
        assertEquals(0, save.readInt());
        assertEquals(GameCanvas.totalScore, save.readInt());
        // Two presses of -2 select the choice that leads to state -15; a single press leads back
        // to state -5.
        press(-2);
        press(-2);
        press(-5);
        assertTrue("back to the map", runUntil(-15, 5));
        assertEquals(2, game.levelProgress);

        finish(1, 0);
        press(-2);
        press(-5);
        assertTrue("play again", runUntil(-5, 5));

        finish(1, 0);
        // With no move, the choice sets returnState to -15 and shows an Alert first, as
        // NetworkCheck.report does.
        press(-5);
        assertEquals("ranking, then the map", -15, game.returnState);
        assertTrue(Display.getDisplay(game.midlet).getCurrent() instanceof javax.microedition.lcdui.Alert);
    }

    @Test
    public void scoresGoBelowTiesDropTheLastAndUnrankedOnesChangeNothing() throws Exception {
        int part = GameCanvas.sceneOrder[2];
        int[] before = game.scoreTable[part].clone();
        // Equal to the entry at index 2, the new score goes just below it at rank 3, so the old
        // index 3 moves to 4 and the old last entry drops.
        finish(2, before[2]);
        assertEquals("a tie keeps the older entry ahead", 3, game.newScoreRank);
        assertEquals(before[2], game.scoreTable[part][2]);
        assertEquals(before[3], game.scoreTable[part][4]);

        int[] full = game.scoreTable[part].clone();
        // Ties rank below, so matching the last entry changes nothing, in memory or in the stored
        // table.
        finish(2, full[4]);
        assertEquals(-1, game.newScoreRank);
        assertArrayEquals(full, game.scoreTable[part]);
        assertEquals(full[0], record(3 + part).readInt());
    }

    @Test
    public void onlyAQualifyingRankOnTheNewestSlotUnlocks() {
        // slot 0 needs one of the top 3 places
        game.levelProgress = 1;
        int[] scores = game.scoreTable[GameCanvas.sceneOrder[0]];
        // One above the entry at index 3 lands at rank 3, outside the top three, so levelProgress
        // stays at 1.
        finish(0, scores[3] + 1);
        assertEquals(3, game.newScoreRank);
        press(-5);
        assertEquals(1, game.levelProgress);
        // a slot behind the newest one never unlocks
        game.levelProgress = 3;
        finish(0, game.scoreTable[GameCanvas.sceneOrder[0]][0] + 1);
        press(-5);
        assertEquals(3, game.levelProgress);
    }

    @Test
    public void settingsSaveAndTablesAreReadBackAfterARestart() {
        game.levelProgress = 1;
        game.playerName = "XYZ";
        finish(0, game.scoreTable[0][0] + 50);
        int top = game.scoreTable[0][0];
        int total = GameCanvas.totalScore;
        GameCanvas.recordStore.write(1, new byte[] {6});
        GameCanvas fresh = new GameCanvas(game.midlet, Display.getDisplay(game.midlet));
        // These values are zeroed, including the static totalScore shared by every GameCanvas, so
        // the assertions below can only pass if they are read back from records.
        fresh.scoreTable[0][0] = 0;
        GameCanvas.totalScore = 0;
        game = fresh;
        assertTrue(runUntil(-9, 200));
        assertEquals(6, fresh.soundLevel);
        assertEquals("XYZ", fresh.playerName);
        assertEquals(1, fresh.levelProgress);
        assertEquals(total, GameCanvas.totalScore);
        assertEquals(top, fresh.scoreTable[0][0]);
    }
}
