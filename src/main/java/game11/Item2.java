package game11;

import javax.microedition.lcdui.Graphics;

/**
 * An entry of a list window: a text with an icon, drawn in a box width x selectable. The
 * highlight draws the coloured frame around a selected entry or icon.
 */
public class Item2 {
    public static final Item2 highlight = new Item2();

    public String text;
    public byte labelAlignment;
    public int width;
    /** The entry's height. */
    public short selectable;
    public int textStyle;

    /** The entry's icon; none for a plain entry. */
    public Frame getFrame() {
        return null;
    }

    /** Draws the entry centred on x, y: its lines inside the box. */
    public void drawItem(Graphics g, int x, int y, int w) {
        drawLines(g, x - width / 2, y - selectable / 2);
    }

    /** Draws the entry's icon and text from its top left corner. */
    public void drawLines(Graphics g, int contentX, int contentY) {
        if (text != null) {
            Assets.drawText(g, text, contentX + 4, contentY + 4, 0, textStyle);
        }
    }

    /** The entry's border, centred on x, y. */
    public void drawBorder(Graphics g, int x, int y, int anchor) {
        draw(x - width / 2, y - selectable / 2, 8, Math.max(width, selectable), g, 0, false);
    }

    /**
     * A frame of size x size in colour number color from x, y (anchor 0) or centred on it
     * (anchor 3); thick draws it two pixels wide.
     */
    public void draw(int x, int y, int color, int size, Graphics g, int anchor, boolean thick) {
        if (anchor == 3) {
            x -= size / 2;
            y -= size / 2;
        }
        g.setColor(Assets.COLORS[color < 0 || color >= Assets.COLORS.length ? 0 : color]);
        g.drawRect(x, y, size - 1, size - 1);
        if (thick) {
            g.drawRect(x + 1, y + 1, size - 3, size - 3);
        }
    }
}
