/**
 * Static tables: font and glyph names, the name-entry letters, the pause rows of the word strips,
 * the sound formats and the stars of the menu sky.
 */
public final class ButtonPart {
    /** Base name of the bitmap fonts: name, name + "1", "L", "L1" and "XL". */
    public static String[] imageNames = {"font"};
    /** Glyph order of the fonts: 26 capitals, 10 digits, then small letters and punctuation. */
    public static String[] labels = {"ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvwxyz:.,!?'-/%()+"};
    /** Letters offered by the name entry, one glyph each. */
    public static String[] letterSet = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    /** Rows of the 11-row word strips for the pause entries Resume, Help, Sound and Main menu. */
    public static int[] pauseWordRows = {0, 5, 4, 10};
    /** Format of each sound 0..5 for SoundPlayer: 0 amr, 1 midi, 2 wav. */
    public static int[] soundFormats = {2, 2, 2, 2, 2, 2};
    /** (x, y) of each blinking star on the menu sky. */
    public static int[] points = {12, 20, 47, 63, 81, 14, 118, 41, 150, 9, 177, 72, 203, 30, 236, 55, 262, 17, 289, 66, 309, 38, 30, 95};
}
