/**
 * Run-time settings read by the sound check after loading.
 */
public final class Settings {
    /** False keeps the whole run silent, whatever volume the sound record holds. */
    public static boolean soundEnabled = true;
}
