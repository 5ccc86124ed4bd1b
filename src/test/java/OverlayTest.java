/*
 * Plays the brick-strike stage through GameCanvas.stageScene.overlay, where one strike is two fire
 * presses with charge frames between them. strike works out the expected score just before the
 * second press, from the weight tables and the overlay's aim, fill, gauge and charge fields, so
 * tests can compare it with roundScore. The tests cover three rounds summed into roundsTotal, a
 * centred strike scored once, and the countdown running out.
 */
import static org.junit.Assert.*;

import java.util.Random;
import org.junit.Test;

/** Part 3 (slot 5): aim, charge and strike the bricks, three rounds. */
public class OverlayTest extends GameHarness {
    /**
     * Weight per column band, indexed by aimLineX / 19; x 95 is band 5, which has the top weight
     * 10.
     */
    static final int[] X_WEIGHTS = {1, 1, 3, 5, 7, 10, 7, 5, 3, 1, 1};
    /**
     * Weight per row band, indexed by aimLineY / 10; band 4 (y 40..49) has the top weight 10.
     */
    static final int[] Y_WEIGHTS = {1, 3, 5, 7, 10, 7, 5, 3, 1};

    /** A fresh round: play(slot) would reuse a stage an earlier test left running. */
    GameView.Overlay start(long seed) {
        GameCanvas.random = new Random(seed);
        play(5);
        return GameCanvas.stageScene.overlay;
    }

    /** Fire locks the aim, charge frames pass, fire strikes; returns what the rule says it scores. */
    static int strike(GameView.Overlay o, int charge) {
        press(-5);
        frames(charge);
        // (x weight + y weight + filledCount + gaugeLevel) * 5 + chargeLevel * 10. A centred aim
        // with filledCount 3, gauge 0 and level 1 gives 23 * 5 + 10 = 125.
        int value = (X_WEIGHTS[o.aimLineX / 19] + Y_WEIGHTS[o.aimLineY / 10] + o.filledCount
                + o.gaugeLevel) * 5 + o.chargeLevel * 10;
        press(-5);
        return value;
    }

    @Test
    public void threeStrikesAddUpThenTalkAndResult() {
        GameView.Overlay o = start(3);
        GameView view = GameCanvas.stageScene;
        int total = 0;
        for (int round = 0; round < 3; round++) {
            assertEquals(round, o.roundIndex);
            assertEquals("a round starts unscored", 0, GameCanvas.roundScore);
            frames(3);
            // Each round charges 10 frames longer: 20, 30, then 40.
            int value = strike(o, 20 + 10 * round);
            assertEquals("aim weights plus charge", value, GameCanvas.roundScore);
            total += value;
            // Waits until roundIndex passes this round and the banner has closed (transitionX 0),
            // or until the round ends.
            for (int i = 0; i < 600 && !GameView.roundOver
                    && !(o.roundIndex > round && view.transitionX == 0); i++) {
                frames(1);
            }
            assertEquals("rounds so far are kept in the total", total, o.roundsTotal);
            assertEquals("only the third round ends play", round == 2, GameView.roundOver);
            if (round < 2) {
                // A new round starts again at countdown 12 in phase 0.
                assertEquals(12, o.countdown);
                assertEquals(0, o.phase);
            }
        }
        assertEquals("the round score is the sum of the three strikes", total, GameCanvas.roundScore);
        talkThenResult();
    }

    @Test
    public void aCentredStrikeScoresTopWeightsPlusChargeOnceOnly() {
        GameView.Overlay o = start(5);
        // Waits for the aim to reach x 95 in row band 4, where both weights are 10.
        for (int i = 0; i < 100 && (o.aimLineX != 95 || o.aimLineY / 10 != 4); i++) {
            frames(1);
        }
        press(-5);
        assertEquals(1, o.phase);
        assertEquals("aimed at the centre", 95, o.aimLineX);
        int y = o.aimLineY;
        frames(15);
        assertEquals("the aim stays locked while charging", 95, o.aimLineX);
        assertEquals(y, o.aimLineY);
        assertEquals("no level before the gauge is full", 0, o.chargeLevel);
        // 40 charge frames in all reach level 1; after 15 the level was still 0.
        frames(25);
        assertEquals("ten charge slots make a level", 1, o.chargeLevel);
        int charge = o.filledCount + o.gaugeLevel;
        press(-5);
        assertEquals((10 + 10 + charge) * 5 + 10, GameCanvas.roundScore);
        assertTrue(GameView.ended);
        int filled = o.filledCount;
        // A further fire plus 6 frames must add nothing and leave filledCount unchanged.
        press(-5);
        frames(6);
        assertEquals("a strike scores only once", (10 + 10 + charge) * 5 + 10, GameCanvas.roundScore);
        assertEquals("charging stopped", filled, o.filledCount);
    }

    @Test
    public void timeRunningOutScoresAFewRandomPoints() {
        GameView.Overlay o = start(7);
        press(-5);
        // After one fire starts charging, countdown 2 lasts 32 frames.
        o.countdown = 2;
        frames(16);
        assertEquals("one count per 16 frames", 1, o.countdown);
        assertEquals(0, GameCanvas.roundScore);
        frames(16);
        assertEquals(0, o.countdown);
        assertTrue(o.timeUp);
        int score = GameCanvas.roundScore;
        // Running out of time scores a random 5 to 14 points, inclusive.
        assertTrue("5..14 points, got " + score, score >= 5 && score <= 14);
        int filled = o.filledCount;
        press(-5);
        frames(6);
        assertEquals("no strike after time is up", score, GameCanvas.roundScore);
        assertEquals("charging stopped", filled, o.filledCount);
    }
}
