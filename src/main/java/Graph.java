import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animation data of the actors of one scene, read from "/graph" + part + ".txt". Each line is one
 * animation: type, state, frame count, frame duration, then the body box (x, y, w, h relative to
 * the actor) and an optional second box. The sprite sheet of type t is "s" + part + "_" + t: one
 * row per animation in file order, one column per frame, each cell as large as the type's
 * largest body box; a frame is drawn in its body box.
 */
public final class Graph {
    private short[] typeIds;
    private int[][][] anims;
    private Image[] sheets;
    private int[] cellW;
    private int[] cellH;

    /** Keeps the distinct types among the first count entries of types and loads their sheets. */
    public void load(int count, short[] types) {
        // Data and sheet names follow the sceneOrder entry of the current scene, not the scene
        // index itself.
        int part = GameCanvas.sceneOrder[GameCanvas.currentScene];
        short[] ids = new short[count];
        int n = 0;
        // Keeps each type once, in first-seen order: types {4, 2, 4} give typeIds {4, 2}.
        for (int i = 0; i < count; i++) {
            int k = 0;
            while (k < n && ids[k] != types[i]) {
                k++;
            }
            if (k == n) {
                ids[n++] = types[i];
            }
        }
        typeIds = new short[n];
        System.arraycopy(ids, 0, typeIds, 0, n);
        int[][] rows = readRows("/graph" + part + ".txt");
        anims = new int[n][][];
        sheets = new Image[n];
        cellW = new int[n];
        cellH = new int[n];
        for (int t = 0; t < n; t++) {
            int m = 0;
            // First pass counts the type's rows to size anims[t]; the second fills it.
            for (int r = 0; r < rows.length; r++) {
                if (rows[r][0] == typeIds[t]) {
                    m++;
                }
            }
            anims[t] = new int[m][];
            m = 0;
            for (int r = 0; r < rows.length; r++) {
                if (rows[r][0] == typeIds[t]) {
                    // Rows keep file order, so animIndex is also the row of the sprite sheet that
                    // drawFrame reads.
                    anims[t][m++] = rows[r];
                    // A cell is as large as the type's widest and tallest body box (fields 6 and
                    // 7).
                    cellW[t] = Math.max(cellW[t], rows[r][6]);
                    cellH[t] = Math.max(cellH[t], rows[r][7]);
                }
            }
            sheets[t] = GameCanvas.assetLoader.loadImage("s" + part + "_" + typeIds[t]);
        }
    }

    /** The lines of the data file as numbers; empty lines and lines from '#' on are skipped. */
    private static int[][] readRows(String name) {
        StringBuffer text = new StringBuffer();
        try {
            InputStream in = Graph.class.getResourceAsStream(name);
            int c;
            while ((c = in.read()) != -1) {
                text.append((char) c);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every kept line has at least one character, so the text length bounds the row count.
        int[][] rows = new int[text.length()][];
        int n = 0;
        // A line holds at most 12 numbers: four head fields and two boxes of four.
        int[] row = new int[12];
        int fields = 0;
        int value = 0;
        boolean inNumber = false;
        boolean negative = false;
        boolean comment = false;
        // One step past the end reads a virtual '\n', so a last line without a newline is still
        // kept.
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : '\n';
            // Tested before the digits, so nothing from '#' to the end of the line is read.
            if (c == '#') {
                comment = true;
            }
            if (!comment && (c == '-' || (c >= '0' && c <= '9'))) {
                if (c == '-') {
                    negative = true;
                } else {
                    value = value * 10 + c - '0';
                }
                inNumber = true;
            } else if (inNumber) {
                row[fields++] = negative ? -value : value;
                value = 0;
                inNumber = false;
                negative = false;
            }
            if (c == '\n') {
                if (fields > 0) {
                    rows[n] = new int[fields];
                    System.arraycopy(row, 0, rows[n++], 0, fields);
                }
                fields = 0;
                comment = false;
            }
        }
        int[][] result = new int[n][];
        System.arraycopy(rows, 0, result, 0, n);
        return result;
    }

    public void release() {
        typeIds = null;
        anims = null;
        sheets = null;
    }

    public int findTypeIndex(int typeId) {
        // -1 when the type was not among those loaded.
        for (int t = 0; t < typeIds.length; t++) {
            if (typeIds[t] == typeId) {
                return t;
            }
        }
        return -1;
    }

    public int findAnimIndex(int typeIndex, int state) {
        for (int a = 0; a < anims[typeIndex].length; a++) {
            if (anims[typeIndex][a][1] == state) {
                return a;
            }
        }
        return -1;
    }

    public short getFrameDuration(int typeIndex, int animIndex) {
        return (short) anims[typeIndex][animIndex][3];
    }

    public int getFrameLimit(int typeIndex, int animIndex) {
        return anims[typeIndex][animIndex][2];
    }

    /**
     * frame is not used; box 0 is the body box, box 1 the second, so box 1's x is field 8.
     */
    public int getOffsetX(int typeIndex, int animIndex, int frame, int box) {
        return anims[typeIndex][animIndex][4 + 4 * box];
    }

    public int getOffsetY(int typeIndex, int animIndex, int frame, int box) {
        return anims[typeIndex][animIndex][5 + 4 * box];
    }

    public int getWidth(int typeIndex, int animIndex, int frame, int box) {
        return anims[typeIndex][animIndex][6 + 4 * box];
    }

    public int getHeight(int typeIndex, int animIndex, int frame, int box) {
        return anims[typeIndex][animIndex][7 + 4 * box];
    }

    /** Draws frame of the animation in its body box, the actor standing at (x, y). */
    public void drawFrame(Graphics g, int x, int y, int typeIndex, int animIndex, int frame) {
        int[] a = anims[typeIndex][animIndex];
        // The clip shows one cell. The sheet moves left by frame cells and up by animIndex cells:
        // frame 2 with cellW 40 starts it 80 px left of the box.
        g.setClip(x + a[4], y + a[5], a[6], a[7]);
        g.drawImage(sheets[typeIndex], x + a[4] - frame * cellW[typeIndex], y + a[5] - animIndex * cellH[typeIndex], 20);
        // Back to the full 320x240 screen for later drawing.
        g.setClip(0, 0, 320, 240);
    }
}
