/*
 * Draws one list entry. draw lays a slot frame, the base Item2 drawing and an overlay on top of
 * each other; drawLines paints a 20 by 20 icon and the entry's text lines beside it in the entry's
 * colour.
 */
package game6;

public final class ListItemView extends Item2
{

    public ListItemView(String name, byte kind, short itemId, short count, byte color)
    {
        lines = null;
        this.name = name;
        this.kind = kind;
        this.itemId = itemId;
        this.count = count;
        this.color = color;
    }

    public final void draw(Graphics g, int x, int y, int k)
    {
        g.drawImage(PacketHandler2.slotFrame, x, y, 3);
        super.draw(g, x, y, k);
        drawOverlay(g, x, y, 3);
    }

    public final void drawLines(Graphics g, int x, int y)
    {
        Icon icon;
        if((icon = getIcon()) != null && icon.image != null)
            g.drawRegion(icon.image, 0, 0, 20, 20, 0, x + 4, y + 4, 0);
        // With one line the text sits at y + 8; with several, each line is 13 px below the one
        // before, starting at y + 4, so three lines land at y + 4, 17 and 30.
        if(lines != null)
            if(lines.length == 1)
            {
                PacketHandler2.drawText(g, lines[0], x + 30, y + 4 + 4, 0, color);
            } else
            {
                int lineY = y + 4;
                for(int k = 0; k < lines.length; k++)
                {
                    PacketHandler2.drawText(g, lines[k], x + 30, lineY, 0, color);
                    lineY += 13;
                }

            }
    }

    public String lines[];
    public int width;
    public int height;
    public int padding;
}
