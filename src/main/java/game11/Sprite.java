package game11;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sheet of equal frames cut from one image, laid out in rows of columns. The image is either
 * given, or a numbered image that the server sends (effect sprites, cache 24000); until that one
 * has arrived the sprite draws nothing. A sprite also stands in a map layer, drawn at x, y.
 */
public class Sprite {
    public Image image;
    public int imageId = -1;
    public int frameWidth;
    public int frameHeight;
    /** Frame size used when the image is the smaller copy of the sheet. */
    private int smallWidth;
    private int smallHeight;
    public int frameCount = 1;
    public int columns;
    /** Frames stacked in one column when no frame size is given. */
    public int frames;
    public int palette;
    public int width;
    public int height;

    public int x;
    public int y;
    public int kind;
    public int frame;
    public boolean visible = true;

    public Sprite() {
    }

    public Sprite(int imageId, int frames) {
        this.imageId = imageId;
        this.frames = frames;
        getImage();
    }

    public Sprite(int imageId, int frameWidth, int frameHeight) {
        this(imageId, frameWidth, frameHeight, 0);
    }

    public Sprite(int imageId, int frameWidth, int frameHeight, int columns) {
        this.imageId = imageId;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.columns = columns;
        getImage();
    }

    public Sprite(int imageId, int frameWidth, int frameHeight, byte columns, int palette) {
        this(imageId, frameWidth, frameHeight, columns);
        this.palette = palette;
    }

    public Sprite(int imageId, int frameWidth, int frameHeight, int smallWidth, int smallHeight) {
        this(imageId, frameWidth, frameHeight, smallWidth, smallHeight, 0);
    }

    public Sprite(int imageId, int frameWidth, int frameHeight, int smallWidth, int smallHeight, int columns) {
        this.smallWidth = smallWidth;
        this.smallHeight = smallHeight;
        this.imageId = imageId;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.columns = columns;
        getImage();
    }

    public Sprite(Image image, int frames) {
        this.frames = frames;
        setImage(image);
    }

    public Sprite(Image image, int frameWidth, int frameHeight) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        setImage(image);
    }

    public Sprite(Image image, int imageId, int frameWidth, int frameHeight, int columns) {
        this.imageId = imageId;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.columns = columns;
        setImage(image);
    }

    /**
     * The sheet's image; a numbered image is looked up until the server has sent it.
     */
    public Image getImage() {
        if (image == null && imageId >= 0) {
            Frame entry = ResourceCache.get((short) imageId, ResourceCache.effectSprites, (short) 24000);
            if (entry != null && entry.image != null && entry.image.handle != null) {
                setImage(entry.image.handle);
            }
        }
        return image;
    }

    private void setImage(Image image) {
        this.image = image;
        if (image == null) {
            return;
        }
        width = image.getWidth();
        height = image.getHeight();
        if (frames > 0) {
            frameWidth = width;
            frameHeight = height / frames;
        } else if (smallWidth > 0 && (width < frameWidth || height < frameHeight)) {
            frameWidth = smallWidth;
            frameHeight = smallHeight;
        } else if (frameWidth <= 0 || frameHeight <= 0) {
            frameWidth = width;
            frameHeight = height;
        }
        frameWidth = Math.max(1, Math.min(frameWidth, width));
        frameHeight = Math.max(1, Math.min(frameHeight, height));
        if (columns <= 0 || columns * frameWidth > width) {
            columns = Math.max(1, width / frameWidth);
        }
        frameCount = Math.max(1, columns * (height / frameHeight));
    }

    /**
     * Draws frame number frame (counted along the rows) with a MIDP transform and anchor.
     */
    public void drawFrame(int frame, int x, int y, int transform, int anchor, Graphics g) {
        if (getImage() == null) {
            return;
        }
        // A frame past the sheet's end wraps round to its start.
        frame %= frameCount;
        if (frame < 0) {
            frame += frameCount;
        }
        int col = frame % columns;
        int row = frame / columns;
        g.drawRegion(image, col * frameWidth, row * frameHeight, frameWidth, frameHeight, transform, x, y, anchor);
    }

    /**
     * Draws the cell at index cell of the sheet's grid.
     */
    public void drawCell(int cell, int x, int y, int transform, int anchor, Graphics g) {
        drawFrame(cell, x, y, transform, anchor, g);
    }

    public boolean isVisible() {
        return visible;
    }

    /** Steps the layer's animation one frame. */
    public void update() {
        frame = (frame + 1) % frameCount;
    }

    /** Draws the layer's current frame at its place. */
    public void paint(Graphics g) {
        drawFrame(frame, x, y, 0, Graphics.HCENTER | Graphics.BOTTOM, g);
    }
}
