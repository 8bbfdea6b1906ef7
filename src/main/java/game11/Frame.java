package game11;

/**
 * A numbered image kept in a ResourceCache table. Icons hold square frames stacked in a column;
 * load() counts them.
 */
public final class Frame {
    public ResourceLoader image;
    public int width;
    public int height;
    /** Square frame size and number of frames; -1 until load() has run. */
    public int frameSize;
    public int frameCount = -1;
    public int index = -1;

    public Frame(ResourceLoader image) {
        this.image = image;
        if (image != null) {
            this.width = image.width;
            this.height = image.height;
        }
    }

    public void load() {
        frameSize = width;
        frameCount = width > 0 ? height / width : 0;
        index = frameCount;
    }
}
