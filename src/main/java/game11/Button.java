package game11;

import javax.microedition.lcdui.Graphics;

/**
 * A button of a screen, menu or dialog: a caption (or an image) centred on x, y, an action id
 * and a sub id. Pressing it calls the listener's handleAction(action id, sub id).
 */
public class Button {
    public static int defaultWidth = 60;
    public static int defaultHeight = 20;

    public String caption;
    public int actionId;
    public int index;
    public ButtonListener listener;
    public int x;
    public int y;
    public int width = defaultWidth;
    public int height = defaultHeight;
    public int anchor = Graphics.HCENTER | Graphics.VCENTER;
    public boolean focused;
    public boolean checked;
    public boolean disabled;
    public boolean showBadge;
    /** The image drawn instead of the frame (place). */
    public Sprite image;
    /** An icon drawn left of the caption: frames from iconFrame on, animated over iconFrames. */
    public Sprite icon;
    private int iconFrames = 1;
    private int iconFrame;
    /** A font and colour set by setStyle. */
    public Fonts font;
    public int style;
    /** Anything the listener keeps with the button (an item, a style ...). */
    public Object tag;
    public int value;

    public Button(String caption, int actionId, ButtonListener listener) {
        this(caption, actionId, 0, listener);
    }

    public Button(String caption, int actionId, int index, ButtonListener listener) {
        this.caption = caption;
        this.actionId = actionId;
        this.index = index;
        this.listener = listener;
    }

    public void press() {
        if (!disabled && listener != null) {
            listener.handleAction(actionId, index);
        }
    }

    /** Centres the button on x, y, with an image (or none) and a caption. */
    public void place(int x, int y, Sprite image, String caption) {
        this.x = x;
        this.y = y;
        this.image = image;
        this.caption = caption;
        if (image != null && image.getImage() != null) {
            width = image.frameWidth;
            height = image.frameHeight;
        }
    }

    /** Like place, aligned on x: 0 from x to the right, 1 ending at x, 2 centred. */
    public void place(int x, int y, Sprite image, String caption, int align) {
        place(x, y, image, caption);
        this.anchor = align == 0 ? Graphics.LEFT | Graphics.VCENTER : align == 1 ? Graphics.RIGHT | Graphics.VCENTER : Graphics.HCENTER | Graphics.VCENTER;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setIcon(Sprite icon) {
        setIcon(icon, 1, 0, 0);
    }

    public void setIcon(Sprite icon, int frames, int frame, int offset) {
        this.icon = icon;
        this.iconFrames = frames < 1 ? 1 : frames;
        this.iconFrame = frame;
    }

    public void setStyle(Fonts font, int style, int frame, int offset) {
        this.font = font;
        this.style = style;
        this.iconFrame = frame;
    }

    /** Presses the button when the pointer was clicked on it. */
    public void handlePointer() {
        if (Game.isPointerIn(left(x), y - height / 2, width, height)) {
            press();
        }
    }

    /** The left edge of a button drawn at x with its anchor. */
    private int left(int x) {
        return (anchor & Graphics.LEFT) != 0 ? x : (anchor & Graphics.RIGHT) != 0 ? x - width : x - width / 2;
    }

    /** Draws the button focused (state 1) or not (state 0). */
    public void draw(Graphics g, int x, int y, int state) {
        focused = state == 1;
        draw(g, x, y);
    }

    public void draw(Graphics g, int x, int y) {
        if (image != null) {
            image.drawFrame(focused ? Math.min(1, image.frameCount - 1) : 0, x, y, 0, anchor, g);
        } else {
            Assets.drawPanel(g, left(x), y - height / 2, width, height, focused ? 1 : 0);
        }
        int textX = left(x) + width / 2;
        if (icon != null) {
            int frame = iconFrame + (int) (System.currentTimeMillis() / 150 % iconFrames);
            icon.drawFrame(frame, left(x) + icon.frameWidth / 2 + 2, y, 0, Graphics.HCENTER | Graphics.VCENTER, g);
            textX += icon.frameWidth / 2;
        }
        if (caption != null && caption.length() > 0) {
            (font != null ? font : Fonts.normal).drawString(g, caption, textX, y - Fonts.normal.getHeight() / 2, 2);
        }
    }
}
