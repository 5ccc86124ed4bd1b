import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Stand-in for the operator's online score and ranking service, which cannot be had: it never
 * blocks the game, and a report only shows the score it was given in a plain Alert, then hands
 * the screen back to the game. It keeps nothing and sends nothing.
 */
public class NetworkCheck {
    private final Display display;
    private final Displayable canvas;

    public NetworkCheck(Display display, Displayable canvas) {
        this.display = display;
        this.canvas = canvas;
    }

    public boolean isNetworkBlocked() {
        return false;
    }

    public void report(int kind, int score) {
        display.setCurrent(new Alert("Score", String.valueOf(score), null, null), canvas);
    }
}
