package game11;

import javax.microedition.lcdui.Graphics;

/**
 * One page of a tabbed window (TabPanel, the icon menu's tab dialog): a title, a list of text
 * lines (Item3) drawn one per row, and the scroll state over them.
 */
public class Tab implements ButtonListener
{
    public String title;
    public byte type;
    public int x;
    public int y;
    public int width;
    public int height;
    public int padding;
    public int rows;
    public ObjectList items = new ObjectList();
    // visible height and how far the lines run past it
    public int viewHeight;
    public int overflow;
    public Item3 header;
    public Scroller scrollBar;
    // alert mark on the tab header; hasNew stays set until the tab is shown
    public boolean highlighted;
    public boolean hasNew;
    public int selectedIndex;

    public Tab(String title, byte type)
    {
        this.title = title;
        this.type = type;
        this.x = 0;
        this.y = 0;
        this.width = Layout.screenWidth;
        this.height = Layout.screenHeight;
        this.scrollBar = new Scroller(x, y, width, height, Game.lineHeight, 0, 0, true);
    }

    public void setSelection(int index, byte mode)
    {
        this.selectedIndex = index;
    }

    /**
     * Recomputes the visible height and the overflow after items changed.
     */
    public void relayout()
    {
        viewHeight = height;
        int visible = viewHeight;
        if(header != null)
            visible -= header.extent;
        overflow = items.size() * Game.lineHeight - visible;
        scrollBar = new Scroller(x, y, width, viewHeight, Game.lineHeight, 0, overflow, true);
    }

    /**
     * Scrolls by count lines; mode 1 scrolls to the last line.
     */
    public void addLines(int count, byte mode)
    {
        if(mode == 1)
            scrollBar.scrollTo(overflow);
        else
            scrollBar.scrollTo(scrollBar.offset + count * Game.lineHeight);
    }

    /**
     * One Item3 per wrapped line, or null when there are no lines.
     */
    public static Item3[] buildItems(String lines[], byte lineType)
    {
        if(lines == null || lines.length == 0)
            return null;
        Item3 result[] = new Item3[lines.length];
        for(int i = 0; i < lines.length; i++)
            result[i] = new Item3(lines[i], lineType);
        return result;
    }

    public void activate()
    {
        hasNew = false;
        relayout();
    }

    /**
     * Shows this tab on its own in the shared tab dialog.
     */
    public void open()
    {
        ObjectList list = new ObjectList();
        list.add(this);
        Game.tabDialog.show(list, 1, title);
    }

    public void paint(Graphics g)
    {
        g.setClip(x, y, width, height);
        int lineY = y - scrollBar.offset;
        for(int i = 0; i < items.size(); i++)
        {
            Item3 item = (Item3)items.get(i);
            if(lineY + Game.lineHeight > y && lineY < y + height)
                Fonts.textFont.drawString(g, item.text, x + padding, lineY, 0);
            lineY += Game.lineHeight;
        }
        g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
    }

    public void tick()
    {
        scrollBar.update();
    }

    public void handleKeys()
    {
        if(Game.isKeyPressed(1))
        {
            scrollBar.scrollTo(scrollBar.offset - Game.lineHeight);
            Game.releaseKey(1);
        } else
        if(Game.isKeyPressed(3))
        {
            scrollBar.scrollTo(scrollBar.offset + Game.lineHeight);
            Game.releaseKey(3);
        }
    }

    public void handlePointer()
    {
        scrollBar.handlePointer();
    }

    public void handleAction(int action, int index)
    {
    }
}
