/*
 * Opens a set of Tab pages in one framed window over the screen it was shown from, and routes
 * input to them. show copies the first count pages, computes the frame and an even tab width,
 * gives each page the area under the title row and tab strip, and selects page 0. Each frame, the
 * selected page ticks and gets keys and touches before the dialog handles page switching and
 * closing.
 */
package game11;

import javax.microedition.lcdui.Graphics;

/**
 * The window the icon main menu opens its pages in: a title, a header strip with one tab per
 * page (left/right keys or a tap switch them) and the selected page below; fire or the back key
 * closes it.
 */
public final class TabDialog extends BaseScreen
{
    public ObjectList tabs = new ObjectList();
    public String title = "";
    public int selectedIndex;
    private int x;
    private int y;
    private int width;
    private int height;
    private int tabWidth;
    /**
     * The title row and the tab strip are each one headerHeight tall, so pages start two headers
     * below the top.
     */
    private static final int headerHeight = 24;

    /**
     * Opens the dialog over the current screen with the first count pages of tabs.
     */
    public void show(ObjectList pages, int count, String title)
    {
        this.title = title;
        tabs = new ObjectList();
        for(int i = 0; i < count && i < pages.size(); i++)
            tabs.add(pages.get(i));
        width = Layout.screenWidth - 20;
        height = Layout.screenHeight - 40;
        x = (Layout.screenWidth - width) / 2;
        y = (Layout.screenHeight - height) / 2;
        // Splits the width evenly: 220 pixels with 3 pages gives 73 each; with no pages it falls
        // back to the full width.
        tabWidth = tabs.size() > 0 ? width / tabs.size() : width;
        for(int i = 0; i < tabs.size(); i++)
        {
            Tab tab = (Tab)tabs.get(i);
            tab.x = x + 4;
            tab.y = y + headerHeight * 2;
            tab.width = width - 8;
            tab.height = height - headerHeight * 2 - 4;
        }
        // Skips show(...) when the dialog is already current, so it is never put over itself.
        if(Game.currentScreen != this)
            show(Game.currentScreen);
        selectTab(0);
    }

    public void selectTab(int i)
    {
        // Out-of-range indices are ignored, so left on the first page or right on the last does
        // nothing.
        if(i >= 0 && i < tabs.size())
        {
            selectedIndex = i;
            ((Tab)tabs.get(i)).activate();
        }
    }

    public Tab selectedTab()
    {
        // Returns null when there are no pages.
        return selectedIndex < tabs.size() ? (Tab)tabs.get(selectedIndex) : null;
    }

    public void paint(Graphics g)
    {
        if(parentScreen != null)
            parentScreen.paint(g);
        g.setColor(0x203050);
        g.fillRect(x, y, width, height);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, width - 1, height - 1);
        Fonts.normal.drawString(g, title, x + width / 2, y + 4, 2);
        for(int i = 0; i < tabs.size(); i++)
        {
            Tab tab = (Tab)tabs.get(i);
            g.setColor(i == selectedIndex ? 0x6080C0 : 0x304060);
            g.fillRect(x + i * tabWidth, y + headerHeight, tabWidth - 1, headerHeight);
            Fonts.normal.drawString(g, tab.title, x + i * tabWidth + tabWidth / 2, y + headerHeight + 4, 2);
        }
        Tab tab = selectedTab();
        if(tab != null)
            tab.paint(g);
    }

    public void update()
    {
        Tab tab = selectedTab();
        if(tab != null)
            tab.tick();
    }

    public void updateKeys()
    {
        // The page sees the keys first, so up/down scroll it before left/right switch pages.
        Tab tab = selectedTab();
        if(tab != null)
            tab.handleKeys();
        if(Game.isKeyPressed(0))
        {
            Game.releaseKey(0);
            selectTab(selectedIndex - 1);
        } else
        if(Game.isKeyPressed(2))
        {
            Game.releaseKey(2);
            selectTab(selectedIndex + 1);
        } else
        if(Game.keys[5] || Game.keys[13])
        {
            Game.releaseKey(5);
            Game.releaseKey(13);
            close();
        }
    }

    public void handleTouch()
    {
        if(Game.pointerClicked && Game.isPointerIn(x, y + headerHeight, width, headerHeight))
        {
            // With x 10, tabWidth 73 and a tap at 100, (100 - 10) / 73 = 1 selects the second
            // page.
            selectTab((Game.pointerX - x) / tabWidth);
            Game.pointerClicked = false;
        } else
        if(Game.pointerClicked && !Game.isPointerIn(x, y, width, height))
        {
            Game.pointerClicked = false;
            close();
            return;
        }
        Tab tab = selectedTab();
        if(tab != null)
            tab.handlePointer();
    }
}
