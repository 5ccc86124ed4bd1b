import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the game canvas, shows it and runs it on its own thread.
 */
public class Main extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        // startApp runs again after a pause, so the canvas and its thread are made only once.
        if (canvas != null) {
            return;
        }
        Display display = Display.getDisplay(this);
        canvas = new GameCanvas(this, display);
        GameCanvas.networkCheck = new NetworkCheck(display, canvas);
        display.setCurrent(canvas);
        new Thread(canvas).start();
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // Tells the application manager the MIDlet has ended.
        notifyDestroyed();
    }
}
