/*
 * Drives slot 2's balance stage frame by frame with a seeded Random, reading the stage's level,
 * side, pushSide and strikeTimer and the sprite states. hold keeps at most one key down, balance
 * pushes against the tilt from level 2 up, and idleUntilPaused runs frames until
 * GameView.roundOver. The held key is static, so leave releases it after each test and the next
 * test starts with no key down.
 */
import static org.junit.Assert.*;

import java.util.Random;
import org.junit.After;
import org.junit.Test;

/** Slot 2, part 1 (Stage): balance on two fingers, jump the lightning. */
public class StageTest extends GameHarness {
    static GameView v;
    static GameView.Stage s;
    /**
     * Key code held down now, or 0 for none; shared by every test.
     */
    static int held;

    static void hold(int key) {
        // Asking for the same key sends nothing; otherwise the old key is released before the new
        // one is pressed, so two keys are never down together.
        if (held == key) return;
        if (held != 0) game.keyReleased(held);
        if (key != 0) game.keyPressed(key);
        held = key;
    }

    /** n frames of play: push against the tilt from level 2. */
    static void balance(int n) {
        for (int i = 0; i < n; i++) {
            // Side 0 is answered with key -4 and side 1 with -3; below level 2 no key is held.
            hold(s.level >= 2 ? (s.side == 0 ? -4 : -3) : 0);
            frames(1);
        }
        hold(0);
    }

    /** Plays slot 2 afresh with a seeded random. */
    static void start(long seed) {
        // Replacing the shared Random with a seeded one gives each test the same random sequence
        // on every run.
        GameCanvas.random = new Random(seed);
        v = play(2);
        s = v.stagePart;
        assertTrue(v.running);
    }

    @After
    public void leave() {
        hold(0);
    }

    static boolean idleUntilPaused(int max) {
        // Stops as soon as the round is over; the result tells whether that happened within max
        // frames.
        for (int i = 0; i < max && !GameView.roundOver; i++) frames(1);
        return GameView.roundOver;
    }

    @Test
    public void balancingScoresThenTheFingersTipAndTheResultFollows() {
        start(1);
        int before = GameCanvas.roundScore;
        // At ten a frame, 80 frames would give 800; the bound of 700 leaves room for frames
        // without score.
        balance(80);
        // idle, the fingers would tip at about 400
        assertTrue("balancing scores", GameCanvas.roundScore >= before + 700);
        assertFalse(GameView.roundOver);
        assertTrue("let go, it tips over", idleUntilPaused(200));
        assertEquals(6, s.level);
        talkThenResult();
    }

    @Test
    public void scoreIsTenATickButNoneInTheAirAndTheBannerAtAThousandBlocksKeys() {
        start(2);
        int score = GameCanvas.roundScore;
        balance(10);
        // Ten points a frame: 10 frames give 100.
        assertEquals(score + 100, GameCanvas.roundScore);
        press(-5);
        assertEquals("jump", 8, v.sprites[0].state);
        score = GameCanvas.roundScore;
        balance(10);
        assertEquals("no score in the air", score, GameCanvas.roundScore);
        balance(12);
        assertNotEquals("landed", 8, v.sprites[0].state);
        score = GameCanvas.roundScore;
        balance(5);
        assertEquals(score + 50, GameCanvas.roundScore);
        // 990 plus one frame's 10 reaches 1000, which raises the banner.
        GameCanvas.roundScore = 990;
        balance(1);
        assertTrue("level-up banner", v.transitionX > 0);
        press(-5);
        assertNotEquals("no jump under the banner", 8, v.sprites[0].state);
    }

    @Test
    public void pushingAgainstTheTiltRightsItThenFlipsItAndLettingGoTipsOver() {
        start(3);
        for (int i = 0; i < 40 && s.level < 3; i++) frames(1);
        int level = s.level, side = s.side;
        // The pose is level + 8 * side, so level 3 on side 1 shows 11.
        assertEquals("pose shows level and side", level + 8 * side, v.sprites[0].state);
        hold(side == 0 ? -4 : -3);
        for (int i = 0; i < 10 && s.level == level; i++) frames(1);
        assertTrue("pushing against lowers the tilt", s.level < level);
        assertEquals(side, s.side);
        for (int i = 0; i < 20 && s.side == side; i++) frames(1);
        hold(0);
        assertEquals("past level 0 the side flips", 1 - side, s.side);
        assertEquals(16, v.sprites[0].state);
        assertTrue(idleUntilPaused(200));
        // Tipping shows 6 + 8 * side, for example 14 on side 1.
        assertEquals("tipped to the new side", 6 + 8 * (1 - side), v.sprites[0].state);
        int score = GameCanvas.roundScore;
        frames(5);
        assertEquals("no more score", score, GameCanvas.roundScore);
    }

    @Test
    public void lightningCostsALifeUnlessJumpedAndTheLastLifeEndsTheRound() {
        start(4);
        GameCanvas.roundScore = 2000;
        // A short strikeTimer brings the strike within a few frames, and the jump is pressed at
        // once so the strike finds the player in the air.
        s.strikeTimer = 5;
        press(-5);
        for (int i = 0; i < 10 && v.sprites[1].state != 1; i++) frames(1);
        assertEquals("strike", 1, v.sprites[1].state);
        balance(12);
        assertEquals("jumped it", 3, GameView.livesLeft);
        // Sprite 5 shows 1 with three lives and 2 after one is lost.
        assertEquals(1, v.sprites[5].state);

        s.strikeTimer = 3;
        // balance(1) each pass keeps pushing against the tilt while waiting for the hit.
        for (int i = 0; i < 10 && v.sprites[0].state != 0; i++) balance(1);
        assertEquals("hit", 0, v.sprites[0].state);
        assertEquals(2, GameView.livesLeft);
        assertEquals("a life icon goes", 2, v.sprites[5].state);
        int score = GameCanvas.roundScore;
        frames(5);
        assertEquals("no score while shocked", score, GameCanvas.roundScore);
        balance(20);
        assertNotEquals("back on the fingers", 0, v.sprites[0].state);
        assertFalse(GameView.roundOver);

        // With one life left, the next strike ends the round.
        GameView.livesLeft = 1;
        s.strikeTimer = 3;
        assertTrue("last life gone", idleUntilPaused(60));
        assertEquals(0, GameView.livesLeft);
        assertEquals(0, v.sprites[0].state);
    }

    @Test
    public void lettingGoOfADigitKeyStopsThePush() {
        start(5);
        // Key code 52 sets pushSide to 0 and 54 sets it to 1; releasing either returns it to -1.
        game.keyPressed(52);
        frames(1);
        assertEquals(0, s.pushSide);
        game.keyReleased(52);
        frames(1);
        assertEquals("no push with no key down", -1, s.pushSide);
        game.keyPressed(54);
        frames(1);
        assertEquals(1, s.pushSide);
        game.keyReleased(54);
        frames(1);
        assertEquals(-1, s.pushSide);
    }
}
