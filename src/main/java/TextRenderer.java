import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap-font writer. A font image holds its glyphs in a grid of equal cells, in the order of the
 * label string: glyph k sits at column k % cols and row k / cols.
 */
public final class TextRenderer {
    private String glyphs = "";

    /** Nothing to keep: every drawText call names its own font image and cell size. */
    public void setFontImage(Image font, int cellW, int cellH) {
    }

    /** Sets the glyph order shared by all font images. */
    public void setLabel(int id, int a, int b, String chars) {
        this.glyphs = chars;
    }

    /**
     * Writes s with the given font image and cell size; the anchor is a MIDP anchor (LEFT,
     * HCENTER or RIGHT with TOP or BOTTOM). Characters without a glyph leave a blank cell. The
     * clip is left at the full screen.
     */
    public void drawText(Graphics g, String s, int x, int y, int anchor, Image font, int cellW, int cellH) {
        // Glyph k sits at column k % cols, row k / cols: with 10 columns glyph 23 is column 3, row
        // 2.
        int cols = font.getWidth() / cellW;
        if ((anchor & Graphics.HCENTER) != 0) {
            // All cells are equally wide, so the width is the character count times cellW.
            x -= s.length() * cellW / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= s.length() * cellW;
        }
        // BOTTOM moves up one cell; any other vertical anchor draws as TOP.
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= cellH;
        }
        for (int i = 0; i < s.length(); i++) {
            int k = glyphs.indexOf(s.charAt(i));
            if (k >= 0) {
                // x comes from i, not from glyphs drawn, so a missing glyph still leaves its cell
                // blank.
                int cx = x + i * cellW;
                g.setClip(cx, y, cellW, cellH);
                g.drawImage(font, cx - (k % cols) * cellW, y - (k / cols) * cellH, 20);
            }
        }
        g.setClip(0, 0, 320, 240);
    }
}
