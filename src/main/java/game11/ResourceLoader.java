package game11;

import javax.microedition.lcdui.Image;

/**
 * Images: loads them from the resources by path or from the bytes the server sends. An instance
 * is one image the server sent (its MIDP image and size).
 */
public final class ResourceLoader {
    public Image handle;
    public int width;
    public int height;

    public ResourceLoader(Image handle) {
        this.handle = handle;
        this.width = getWidth(handle);
        this.height = getHeight(handle);
    }

    /** The image at a resource path, or null when it cannot be read. */
    public static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A sheet of frameWidth x frameHeight frames from a resource path. */
    public static Sprite loadSheet(String path, int frameWidth, int frameHeight) {
        return new Sprite(load(path), frameWidth, frameHeight);
    }

    /** The image coded in bytes (PNG), or null when they hold no image. */
    public static ResourceLoader fromBytes(byte[] bytes) {
        try {
            return new ResourceLoader(Image.createImage(bytes, 0, bytes.length));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getWidth(Image image) {
        return image == null ? 0 : image.getWidth();
    }

    public static int getHeight(Image image) {
        return image == null ? 0 : image.getHeight();
    }
}
