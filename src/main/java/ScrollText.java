import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A text wrapped to the width set by setSize; the two characters "/n" break a line. Region 0
 * writes it with the 9x17 bitmap font, region 1 with the small system font.
 */
public final class ScrollText {
    /**
     * Proportional face (64), plain style (0), small size (8).
     */
    private static final Font FONT = Font.getFont(64, 0, 8);
    private final int lineGap;
    private final int margin;
    private String text = "";
    private int width;
    private int height;

    /** lineGap: pixels between two lines; margin: pixels kept free at each side of the width. */
    public ScrollText(int lineGap, int margin) {
        this.lineGap = lineGap;
        this.margin = margin;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int heightFor(int regionIndex) {
        return lines(regionIndex).size() * pitch(regionIndex);
    }

    private int pitch(int regionIndex) {
        // The bitmap font is 17 pixels high; lineGap is added under each line.
        return (regionIndex == 0 ? 17 : FONT.getHeight()) + lineGap;
    }

    private int widthOf(int regionIndex, String s) {
        // The bitmap font is 9 pixels a character, whatever the character.
        return regionIndex == 0 ? s.length() * 9 : FONT.stringWidth(s);
    }

    /** Breaks at "/n" and, where a line is too wide, at its last space, or else at any character. */
    private Vector lines(int regionIndex) {
        Vector lines = new Vector();
        // The margin is kept at both sides.
        int room = width - 2 * margin;
        String rest = text;
        while (true) {
            int br = rest.indexOf("/n");
            String para = br < 0 ? rest : rest.substring(0, br);
            // A one-character line is kept even if too wide, so the loop always ends.
            while (para.length() > 1 && widthOf(regionIndex, para) > room) {
                int end = para.length() - 1;
                // end stays above 1, so each pass takes at least one character off para.
                while (end > 1 && widthOf(regionIndex, para.substring(0, end)) > room) {
                    end--;
                }
                // Breaks at the last space at or before end; a space at 0 is ignored so no empty
                // line is made. trim drops the space from the rest.
                int space = para.lastIndexOf(' ', end);
                if (space > 0) {
                    end = space;
                }
                lines.addElement(para.substring(0, end));
                para = para.substring(end).trim();
            }
            lines.addElement(para);
            if (br < 0) {
                return lines;
            }
            // Skips both characters of "/n".
            rest = rest.substring(br + 2);
        }
    }

    /** Region 0: the lines centred in the box at (x, y); rgb and mode are not used by the image font. */
    public void drawText(Graphics g, int x, int y, int rgb, int mode, Image font) {
        Vector lines = lines(0);
        int top = y + (height - lines.size() * pitch(0) >> 1);
        for (int i = 0; i < lines.size(); i++) {
            // Anchor 17 is HCENTER | TOP at the box's middle.
            GameCanvas.textRenderer.drawText(g, (String) lines.elementAt(i), x + width / 2, top + i * pitch(0), 17, font, 9, 17);
        }
    }

    /** Region 1: the lines in colour rgb, centred in the box at (x, y). */
    public void drawText(Graphics g, int x, int y, int rgb, int mode) {
        Vector lines = lines(1);
        int top = y + (height - lines.size() * pitch(1) >> 1);
        g.setFont(FONT);
        g.setColor(rgb);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), x + width / 2, top + i * pitch(1), 17);
        }
    }

    /** Region 0, scrolling: the lines from y down, skipping those outside top..bottom. */
    public void drawText(Graphics g, int x, int y, Image font, int top, int bottom) {
        Vector lines = lines(0);
        for (int i = 0; i < lines.size(); i++) {
            int ly = y + i * pitch(0);
            // A line starting at bottom is still drawn and may reach below it.
            if (ly >= top && ly <= bottom) {
                // Anchor 20 is TOP | LEFT, inside the margin.
                GameCanvas.textRenderer.drawText(g, (String) lines.elementAt(i), x + margin, ly, 20, font, 9, 17);
            }
        }
    }

    /** Region 1, scrolling: the lines in colour rgb from y down, skipping those outside top..bottom. */
    public void drawText(Graphics g, int x, int y, int rgb, int top, int bottom) {
        Vector lines = lines(1);
        g.setFont(FONT);
        g.setColor(rgb);
        for (int i = 0; i < lines.size(); i++) {
            int ly = y + i * pitch(1);
            if (ly >= top && ly <= bottom) {
                g.drawString((String) lines.elementAt(i), x + margin, ly, 20);
            }
        }
    }
}
