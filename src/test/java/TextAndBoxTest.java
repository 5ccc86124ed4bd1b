/*
 * Checks HudIcons.overlap on boxes given as x, y, width and height, and counts ScrollText's lines
 * through heightFor.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The overlap test that every collision rests on, and the wrapping of texts with "/n". */
public class TextAndBoxTest extends GameHarness {

    @Test
    public void boxesMeetWhenTheyTouchAndAZeroSizeBoxIsAPoint() {
        // Box a covers 10 to 30 on each axis, so a box starting at 30 touches it and counts, while
        // one starting at 31 does not.
        int[] a = {10, 10, 20, 20};
        assertTrue(HudIcons.overlap(a, new int[] {25, 25, 20, 20}) > 0);
        assertTrue("edges touching", HudIcons.overlap(a, new int[] {30, 10, 5, 5}) > 0);
        assertFalse(HudIcons.overlap(a, new int[] {31, 10, 5, 5}) > 0);
        assertFalse(HudIcons.overlap(a, new int[] {10, 31, 5, 5}) > 0);
        assertTrue("a point inside", HudIcons.overlap(a, new int[] {15, 15, 0, 0}) > 0);
        assertFalse("a point outside", HudIcons.overlap(a, new int[] {5, 15, 0, 0}) > 0);
    }

    @Test
    public void slashNBreaksALineAndLongLinesWrapToTheWidth() {
        ScrollText text = new ScrollText(7, 11);
        text.setSize(320, 240);
        text.setText("AB");
        // Height of one line, the unit for the counts below.
        int line = text.heightFor(0);
        text.setText("AB/nCD/nEF");
        assertEquals(3 * line, text.heightFor(0));
        // At 67 pixels wide, the first text breaks at its space, and the text without a space is
        // still cut into two lines.
        text.setSize(11 * 2 + 9 * 5, 240);
        text.setText("ABCDE FGHIJ");
        assertEquals("wraps at the space", 2 * line, text.heightFor(0));
        text.setText("ABCDEFGHIJ");
        assertEquals(2 * line, text.heightFor(0));
    }
}
