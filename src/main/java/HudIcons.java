import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Soft-key icons, arrow markers, random numbers and the overlap test of actor boxes.
 */
public final class HudIcons {

    /**
     * Draws one icon of the soft-key sheet, whose icons stand side by side: slot 1 at the bottom
     * left, slot 2 at the bottom right. A label "0" or "1" picks the icon; an empty label takes
     * the icon of the slot.
     */
    public static void drawIcon(Graphics g, Image keys, String label, int slot) {
        int w = keys.getWidth() / 2;
        int h = keys.getHeight();
        // "1" gives icon 1, "0" icon 0; an empty label gives icon 0 for slot 1 and 1 for slot 2.
        int icon = label.length() > 0 ? label.charAt(0) - '0' : slot - 1;
        // Two pixels in from the left or right edge, bottom at y 238.
        int x = slot == 1 ? 2 : 318 - w;
        g.setClip(x, 238 - h, w, h);
        // The sheet moves left by icon widths so only the chosen icon falls in the clip.
        g.drawImage(keys, x - icon * w, 238 - h, 20);
        g.setClip(0, 0, 320, 240);
    }

    /** A small filled arrow pointing left (dir 0) or right (dir 1), its tip at (x, y). */
    public static void drawMarker(Graphics g, int x, int y, int dir, int rgb) {
        g.setClip(0, 0, 320, 240);
        g.setColor(rgb);
        int back = dir == 0 ? x + 6 : x - 6;
        g.fillTriangle(x, y, back, y - 5, back, y + 5);
    }

    /** A small filled arrow pointing up (dir 0) or down (dir 1), its tip at (x, y). */
    public static void drawMarkerAlt(Graphics g, int x, int y, int dir, int rgb) {
        g.setClip(0, 0, 320, 240);
        g.setColor(rgb);
        int back = dir == 0 ? y + 6 : y - 6;
        g.fillTriangle(x, y, x - 5, back, x + 5, back);
    }

    /** A number from 0 to n - 1. */
    public static int randomInt(int n) {
        // >>> 1 clears the sign bit, so the remainder is never negative; n must be above 0.
        return (GameCanvas.random.nextInt() >>> 1) % n;
    }

    /**
     * 1 when the boxes {x, y, w, h} meet, edges included, else 0; a box of size 0 is a point or a
     * line.
     */
    public static int overlap(int[] a, int[] b) {
        // <= makes boxes that only touch count as meeting.
        if (a[0] <= b[0] + b[2] && b[0] <= a[0] + a[2] && a[1] <= b[1] + b[3] && b[1] <= a[1] + a[3]) {
            return 1;
        }
        return 0;
    }
}
