import javax.microedition.lcdui.Image;

/**
 * Image loader (GameCanvas.assetLoader): every image is the resource "/" + name + ".png".
 */
public final class EffectPart {

    /** Returns null when the image is missing or cannot be decoded. */
    public Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (Exception e) {
            // createImage throws on a missing or undecodable resource; both become null.
            return null;
        }
    }
}
