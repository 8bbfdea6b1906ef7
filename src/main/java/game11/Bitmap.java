/*
 * Holds an image decoded from bytes the server sent for a window; init clears it, and load
 * replaces it, leaving it null when decoding fails.
 */
package game11;

import javax.microedition.lcdui.Image;

/** A window showing an image the server sent. */
public class Bitmap extends ItemEvent {

    public Image image;

    public void init() {
        image = null;
        setup(null, null, null, true);
    }

    public void load(byte[] data) {
        try {
            image = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            image = null;
        }
    }
}
