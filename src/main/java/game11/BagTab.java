package game11;

import javax.microedition.lcdui.Graphics;

/**
 * The bag page of the icon menu, the one the Inventory soft key leads to: one row per item the
 * player holds (Player.inventory) with its name and quantity; fire opens the item's window.
 */
public class BagTab extends ListTab
{
    public BagTab(String title, byte type)
    {
        super(title, type);
    }

    /** Shown again: the rows are the bag as it is now. */
    public void activate()
    {
        items = Player.inventory;
        refresh();
        super.activate();
    }

    public void paint(Graphics g)
    {
        g.setClip(x, y, width, height);
        int lineY = y - scrollBar.offset;
        for(int i = 0; i < items.size(); i++)
        {
            Actor item = (Actor)items.get(i);
            if(i == selectedIndex)
            {
                g.setColor(0xFFE0A0);
                g.fillRect(x, lineY, width, Game.lineHeight);
            }
            Fonts.textFont.drawString(g, item.label != null ? item.label : Strings.defaultLabel, x + padding, lineY, 0);
            Fonts.textFont.drawString(g, "x" + item.quantity, x + width - padding, lineY, 1);
            lineY += Game.lineHeight;
        }
        g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
    }

    /** Up and down move the selection; fire opens the selected item's window. */
    public void handleKeys()
    {
        super.handleKeys();
        if(Game.keys[5] && selectedIndex >= 0 && selectedIndex < items.size())
        {
            Game.releaseKey(5);
            ItemEvent window = new ItemEvent();
            window.setItem(items.get(selectedIndex));
            Game.showWindow(window);
        }
    }
}
