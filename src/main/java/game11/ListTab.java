package game11;

import javax.microedition.lcdui.Graphics;

/**
 * The guild member tab, and the icon menu's party page: one row per member (EntityInfo) with
 * name, level and rank; the cursor marks the selected member, and its action asks for that
 * member's info.
 */
public class ListTab extends Tab
{
    public ListTab(String title, byte type)
    {
        super(title, type);
    }

    public void setBounds(int x, int y, int width, int height, int padding, int rows)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.padding = padding;
        this.rows = rows;
        relayout();
    }

    /**
     * Called after a member was added, changed or removed.
     */
    public void refresh()
    {
        if(selectedIndex >= items.size())
            selectedIndex = items.size() - 1;
        relayout();
    }

    public void paint(Graphics g)
    {
        g.setClip(x, y, width, height);
        int lineY = y - scrollBar.offset;
        for(int i = 0; i < items.size(); i++)
        {
            EntityInfo member = (EntityInfo)items.get(i);
            if(i == selectedIndex)
            {
                g.setColor(0xFFE0A0);
                g.fillRect(x, lineY, width, Game.lineHeight);
            }
            Fonts.textFont.drawString(g, member.name, x + padding, lineY, 0);
            Fonts.textFont.drawString(g, "" + member.level, x + width * 2 / 3, lineY, 0);
            Fonts.textFont.drawString(g, EntityInfo.rankName(member.rank), x + width - padding, lineY, 1);
            lineY += Game.lineHeight;
        }
        g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
    }

    public void handleKeys()
    {
        if(Game.isKeyPressed(1))
        {
            if(selectedIndex > 0)
                selectedIndex--;
            Game.releaseKey(1);
        } else
        if(Game.isKeyPressed(3))
        {
            if(selectedIndex < items.size() - 1)
                selectedIndex++;
            Game.releaseKey(3);
        }
    }

    /**
     * Asks for the info of the member in row index, as the entity list does for a name.
     */
    public void handleAction(int action, int index)
    {
        if(index >= 0 && index < items.size())
            GameScreen.requestPlayerInfo(((EntityInfo)items.get(index)).name);
    }
}
