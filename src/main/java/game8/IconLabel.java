/*
 * Item that paints a frame image, then the inherited item drawing, then an overlay; its text step
 * adds a 20 by 20 icon and text lines placed to the right of it.
 */
package game8;

public final class IconLabel extends Item {

    public String[] lines = null;
    public int columns;
    public int rows;
    public int gap;

    public IconLabel(String menuText, byte index, short x, short y, byte align) {
        this.text = menuText;
        this.kind = index;
        this.left = x;
        this.top = y;
        this.align = align;
    }

    public final void draw(Graphics g, int a, int b, int cl) {

        g.drawImage(BaseHandler.frameImage, a, b, 3);
        super.draw(g, a, b, cl);
        drawOverlay(g, a, b, 3);
    }

    public final void drawText(Graphics g, int a, int b) {
        Icon ic = getIcon();
        if (ic != null && ic.image != null) {
            g.drawRegion(ic.image, 0, 0, 20, 20, 0, a + 4, b + 4, 0);
        }
        if (lines != null) {
            // A single line sits 4 pixels lower than the first of several; several lines step down
            // 13 pixels each, e.g. three lines land at b+4, b+17 and b+30.
            if (lines.length == 1) {
                BaseHandler.drawString(g, lines[0], a + 2 * 15, b + 4 + 4, 0, align);
            } else {
                int yy = b + 4;
                for (int i = 0; i < lines.length; i++) {
                    BaseHandler.drawString(g, lines[i], a + 2 * 15, yy, 0, align);
                    yy += 13;
                }
            }
        }
    }
}
