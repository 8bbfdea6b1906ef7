/*
 * Side menu of shortcuts to the game's panels, kept as one shared instance. initMenu builds labels
 * from the layout table, sizes a Scroller and shows the screen. update then slides the panel in
 * and out, animate and handleInput turn a touch or key press into a label activation, and the
 * label calls handleAction with its id to open the matching panel.
 */
package game6;

public final class SelectMenu extends Screen
{

    /**
     * Starts open, sliding 10 px per update.
     */
    public SelectMenu()
    {
        closing = false;
        scrollSpeed = 10;
    }

    /**
     * Creates the menu on first use and reuses it until clears sets it to null.
     */
    public static SelectMenu getInstance()
    {
        if(instance == null)
            return instance = new SelectMenu();
        else
            return instance;
    }

    /**
     * Rebuilds the menu each time it opens; showScreen is called only after the labels and
     * scroller are ready.
     */
    public final void initMenu()
    {
        reset();
        closing = false;
        // The back label carries id -1, which handleAction turns into closing the menu; it is also
        // registered as the cancel button.
        backButton = new Label("", -1, this);
        // In key mode the first item starts selected; pointer mode starts with no selection (-1).
        if(Game.isKeyMode())
            selectedIndex = 0;
        else
            selectedIndex = -1;
        items = new ObjectList();
        // Ids 0 to 5, 7, 8, 9, 11, 12 and 13 are always shown. Id 6 appears only when the party is
        // not empty, and id 10 only when the session has clan info.
        for(int i = 0; i < layout.length; i++)
            if(layout[i][0] <= 5 || layout[i][0] == 6 && Player2.party.size() > 0 || layout[i][0] == 7 || layout[i][0] == 8 || layout[i][0] == 9 || layout[i][0] == 12 || layout[i][0] == 11 || layout[i][0] == 10 && GameScreen.session.clanInfo != null || layout[i][0] == 13)
            {
                int id;
                // An id outside menuLabels falls back to the default label text.
                Label label = new Label((id = layout[i][0]) >= 0 && id < Strings.menuLabels.length ? Strings.menuLabels[id] : Strings.defaultLabel, layout[i][0], this);
                // The icon comes from the row's second value, not from the id; for example, row
                // {9, 8} shows icon 8.
                label.setIcon(images[layout[i][1]]);
                items.addElement(label);
            }

        panelWidth = 60;
        // The panel starts 40 px off screen to the left, so update slides it in over four steps of
        // 10.
        scrollOffset = -60 + 20;
        itemHeight = 40 + 10;
        panelX = 0;
        if(Game.wideScreen)
            panelX = 0 + 30;
        panelY = 0;
        // The scroll range is the total item height minus the screen height; for example, 11 items
        // at 50 px on a 320 px screen give 230.
        scroller = new Scroller(panelX, panelY, itemHeight, Display.height, 0, 0, items.size() * itemHeight - Display.height, true);
        prepare();
        visible = true;
        Game.showScreen(getInstance());
        cancelButton = backButton;
    }

    public final void handleAction(int id, int arg)
    {
        switch(id)
        {
        // The back label does not hide the menu at once; it starts the slide-out that update
        // completes.
        case -1: 
            closing = true;
            break;

        // Ids 0 and 3 open two-tab views; every other id opens a single panel.
        case 0:
            ObjectList tabs;
            (tabs = new ObjectList()).addElement(Game.panels.characterPanel);
            tabs.addElement(Game.panels.equipmentPanel);
            Game.tabView.show(tabs, 2, Strings.characterTitle);
            break;

        case 1:
            Game.panels.equipmentPanel.open();
            break;

        case 2:
            Game.panels.inventoryPanel.open();
            break;

        case 3:
            (tabs = new ObjectList()).addElement(Game.panels.skillPanel);
            tabs.addElement(Game.panels.skillTreePanel);
            Game.tabView.show(tabs, 2, Strings.skillTitle);
            break;

        case 4:
            Game.panels.skillTreePanel.open();
            break;

        case 5:
            Game.panels.questPanel.open();
            break;

        case 6:
            Game.panels.partyPanel.open();
            break;

        case 7:
            Game.panels.friendPanel.open();
            break;

        case 8:
            Game.panels.mailPanel.open();
            break;

        case 9:
            Game.panels.shopPanel.open();
            break;

        case 10:
            Game.panels.clanPanel.open();
            break;

        case 11:
            Game.panels.mapPanel.open();
            break;

        case 12:
            Game.panels.settingsPanel.open();
            break;

        case 13:
            Game.panels.helpPanel.open();
            break;
        }
    }

    /**
     * Draws the sliding background column, a cursor tab with two one-pixel edge lines, then the
     * scrolled items with their captions.
     */
    public final void draw(Graphics g)
    {
        Game.paintBackground(g);
        int left = panelX + scrollOffset;
        int j = 0;
        int i;
        // The background image is repeated every 60 px down the screen, with one extra tile so the
        // bottom is covered.
        for(i = 0; i <= Display.height / panelWidth; i++)
            g.drawImage(backImage, left, i * panelWidth, 0);

        if(Game.wideScreen)
        {
            for(j = 0; j <= Display.height / panelWidth; j++)
                g.drawImage(backImage, left - 60, j * panelWidth, 0);

        }
        j = 0;
        // Frame 0 of the cursor image is used when the panel is fully open, frame 1 while it is
        // sliding.
        if(scrollOffset != 0)
            j = 1;
        g.drawRegion(cursorImage, 0, j * 24, 13, 24, 0, left + panelWidth, Display.height / 2 - 12, 0);
        int[] palette = colors;
        // The same flag picks the colour pair: entries 0 and 1 when open, 2 and 3 while sliding.
        i = j << 1;
        g.setColor(palette[i]);
        // Each edge line stops short of the 24 px cursor, so the cursor sits in a gap at
        // mid-screen.
        g.fillRect(left + panelWidth + 1, 0, 1, Display.height / 2 - 12);
        g.fillRect(left + panelWidth + 1, Display.height / 2 + 12, 1, Display.height / 2 - 12);
        g.setColor(colors[(j << 1) + 1]);
        g.fillRect(left + panelWidth, 0, 1, Display.height / 2 - 11);
        g.fillRect(left + panelWidth, Display.height / 2 + 11, 1, Display.height / 2 - 11);
        // Items are shifted up by the scroller offset, so item j is drawn at its unscrolled y
        // minus that offset.
        g.translate(0, -scroller.offset);
        for(j = 0; j < items.size(); j++)
        {
            Label label = (Label)items.elementAt(j);
            i = 0;
            if(selectedIndex == j)
                i = 1;
            // The icon sits 5 px above the item's centre and the caption 7 px below it; the
            // selected item is drawn with flag 1.
            label.draw(g, left + panelWidth / 2, panelY + itemHeight / 2 + j * itemHeight - 5, (byte)i);
            Fonts.normal.drawString(g, label.caption, left + panelWidth / 2, panelY + itemHeight / 2 + 7 + j * itemHeight, 2);
        }

    }

    /**
     * While open the panel slides in until scrollOffset reaches 0. While closing it slides out
     * until it passes -60; from 0 that takes seven steps.
     */
    public final void update()
    {
        if(!closing)
        {
            if(scrollOffset < 0)
                scrollOffset += scrollSpeed;
            scroller.update();
            animate();
        } else
        {
            scrollOffset -= scrollSpeed;
            if(scrollOffset < -panelWidth)
                visible = false;
        }
    }

    /**
     * A press outside the 50 px wide item column starts closing. A press inside picks an item from
     * the scrolled y; for example, offset 0 and pointerY 120 give item 2.
     */
    public final void animate()
    {
        Label label;
        if(Game.pointerPressed)
        {
            if(!Game.isPointerInside(panelX, panelY, itemHeight, Display.height))
                closing = true;
            else
            {
                int i;
                if((i = (scroller.offset + Game.pointerY) / itemHeight) >= 0 && i < items.size())
                {
                    label = (Label)items.elementAt(i);
                    label.activate();
                    // An activated item hides the menu at once, without the slide-out.
                    visible = false;
                }
            }
        }
        scroller.handlePointer();
        super.animate();
    }

    /**
     * Keys 0 and 1 move the selection up and keys 2 and 3 move it down, once per press, since the
     * keys are cleared. Key 5 activates the selected item.
     */
    public final void handleInput()
    {
        int i = selectedIndex;
        if(Game.isKeyDown(0) || Game.isKeyDown(1))
        {
            selectedIndex--;
            Game.clearKey(0);
            Game.clearKey(1);
        }
        else
        if(Game.isKeyDown(2) || Game.isKeyDown(3))
        {
            selectedIndex++;
            Game.clearKey(2);
            Game.clearKey(3);
        }
        // The selection is clamped to the last item index after every move.
        selectedIndex = PacketHandler2.clampIndex(selectedIndex, items.size() - 1, false);
        if(Game.keys[5])
        {
            Game.releaseKey(5);
            if(selectedIndex < items.size() && selectedIndex >= 0)
            {
                Label label = (Label)items.elementAt(selectedIndex);
                label.activate();
                visible = false;
            }
        }
        if(i != selectedIndex && Game.isKeyMode())
            scroller.scrollTo((selectedIndex + 1) * itemHeight - Display.height / 2);
        afterInput();
    }

    /**
     * Releases the shared instance and images; cinitclone must run again before initMenu can read
     * the layout.
     */
    public static void clears()
    {
        instance = null;
        images = null;
        backImage = null;
        cursorImage = null;
        layout = null;
    }

    /**
     * The class registers itself with Static under 31, then builds its layout.
     */
    static 
    {
        Static.regClass(31);
        cinitclone();
    }

    /**
     * The first row is new int[2], so it holds {0, 0}: menu id 0 with icon 0.
     */
    public static void cinitclone()
    {
        // each row: {menu item id, icon index}
        SelectMenu.layout = new int[][] {
            new int[2], new int[] {
                12, 12
            }, new int[] {
                7, 7
            }, new int[] {
                2, 2
            }, new int[] {
                13, 13
            }, new int[] {
                3, 3
            }, new int[] {
                5, 5
            }, new int[] {
                6, 6
            }, new int[] {
                9, 8
            }, new int[] {
                11, 11
            }, new int[] {
                8, 9
            }
        };
    }

    public static Sprite[] images;
    public static ResourceLoader backImage;
    public static ResourceLoader cursorImage;
    private static SelectMenu instance;
    private static int[][] layout;
    private Scroller scroller;
    private boolean closing;
    private int scrollSpeed;
    private int scrollOffset;
    /**
     * Two colour pairs for the edge lines, chosen by whether the panel is fully open.
     */
    private int[] colors = {
        -7387904, -1, -1, -5360
    };
}
