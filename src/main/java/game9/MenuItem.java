/*
 * Draws a menu slot: the slot image behind, the base item on top of it, and a frame over both, all
 * anchored with mode 3. drawLines draws a 20×20 icon at the top left, with the text lines beside
 * it in the item's color.
 */
package game9;

public final class MenuItem extends Item2 {

    public String[] lines;
    public int minWidth;
    public int maxWidth;
    public int padding;

    public MenuItem(String s, byte style, short w, short h, byte color) {
        lines = null;
        text = s;
        this.style = style;
        itemWidth = w;
        itemHeight = h;
        this.color = color;
    }

    public final void draw(Canvas g, int x, int y, int state) {
        g.drawImage(BaseHandler.slotImage, x, y, 3);
        super.draw(g, x, y, state);
        drawFrame(g, x, y, 3);
    }

    public final void drawLines(Canvas g, int x, int y) {
        ImageHolder image = getIcon();
        if (image != null && image.image != null) {
            g.drawRegion(image.image, 0, 0, 20, 20, 0, x + 4, y + 4, 0);
        }
        // A single line is drawn 4 lower than the first of several lines. Several lines are
        // stacked 13 apart starting at y + 4.
        if (lines != null) {
            if (lines.length == 1) {
                BaseHandler.drawText(g, lines[0], x + 30, y + 4 + 4, 0, color);
            } else {
                int posy = y + 4;
                for (int i = 0; i < lines.length; i++) {
                    BaseHandler.drawText(g, lines[i], x + 30, posy, 0, color);
                    posy += 13;
                }
            }
        }
    }
}
