/*
 * Draws a list entry: the base item inside a frame, plus an optional icon with one or more text
 * lines beside it.
 */
package game5;

public final class ListItem extends Item {

    public String[] lines = null;
    public int width, height, padding;

    public ListItem(String text, byte align, short color, short width, byte cell) {
        super.text = text;
        super.align = align;
        super.primaryColor = color;
        super.secondaryColor = width;
        super.cellSize = cell;
    }

    public final void draw(Canvas g, int arg, int arg2, int index) {
        g.drawImage(PacketHandlerBase.iconFrame, arg, arg2, 3);
        super.draw(g, arg, arg2, index);
        drawFrame(g, arg, arg2, 3);
    }

    public final void drawLines(Canvas g, int arg, int arg2) {
        Icon icon = getIcon();
        // Only the icon's top-left 20 by 20 pixels are drawn, inset 4; text starts at x+30 to
        // clear it.
        if (icon != null && icon.image != null)
            g.drawRegion(icon.image, 0, 0, 20, 20, 0, arg + 4, arg2 + 4, 0);
        // One line sits at y+8; several start at y+4 and step 13, so three lines land at y+4, y+17
        // and y+30.
        if (this.lines != null)
            if (this.lines.length == 1)
                PacketHandlerBase.drawText(g, this.lines[0], arg + 30, arg2 + 4 + 4, 0, super.cellSize);
            else {
                int posY = arg2 + 4;
                for (int i = 0; i < this.lines.length; i++) {
                    PacketHandlerBase.drawText(g, this.lines[i], arg + 30, posY, 0, super.cellSize);
                    posY += 13;
                }
            }
    }

}
