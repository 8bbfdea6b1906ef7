/*
 * Shows a singleton side menu as a 60-pixel column that slides in from the left, with a scrollable
 * list of icon buttons in it. enter() loads the images once and builds one button per menuIds row
 * that passes its condition. It then sets up the scroller and shows the form. Each tick, update()
 * moves offsetX toward 0 while the menu is open, or toward -itemSpacing while it is closing, and
 * only reads input while open. Taps, keys and button presses all end in handleAction, which opens
 * the panel or tab dialog for the button's id. clears() drops every static, so cinitclone() must
 * refill menuIds before enter() runs again.
 */
package game11;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TeamMenu extends MenuScreen
{

    /**
     * Created on first use by getInstance and set back to null by clears.
     */
    private static TeamMenu instance;
    public static Sprite sprites[];
    public static Image tileImage;
    public static Image cursorImage;
    private Scroller scroller;
    /**
     * When true, update slides the column out instead of reading input, and clears active once it
     * is off screen.
     */
    private boolean closing;
    private int scrollSpeed;
    private int offsetX;
    // each row: menu entry id, icon index
    private static int menuIds[][];
    private int colors[] = {
        -7387904, -1, -1, -5360
    };
   

    static 
    {
        Static.regClass(31);
        // Fills menuIds; enter() reads menuIds.length, so the table must be rebuilt this way after
        // clears has nulled it.
        cinitclone();
    }

    public static void cinitclone()
    {
        // The first row, new int[2], is id 0 with icon 0; ids 8 and 9 use each other's icon index.
        menuIds = (new int[][] {
            new int[2], {
                12, 12
            }, {
                7, 7
            }, {
                2, 2
            }, {
                13, 13
            }, {
                3, 3
            }, {
                5, 5
            }, {
                6, 6
            }, {
                9, 8
            }, {
                11, 11
            }, {
                8, 9
            }
        });
    }

    public static TeamMenu getInstance()
    {
        if(instance == null)
        {
            instance = new TeamMenu();
            return instance;
        } else
        {
            return instance;
        }
    }

    public TeamMenu()
    {
        closing = false;
        scrollSpeed = 10;
    }

    public final void enter()
    {
        // sprites stays loaded across enter calls until clears nulls it.
        if(sprites == null)
            loadImages();
        resetMenu();
        closing = false;
        closeButton = new Button("", -1, this);
        // With a keypad the first entry starts highlighted; on touch devices -1 leaves nothing
        // highlighted until a tap.
        if(Game.hasKeypad())
            selectedIndex = 0;
        else
            selectedIndex = -1;
        items = new ObjectList();
        for(int i = 0; i < menuIds.length; i++)
        {
            // Ids 0 to 5 and 7, 8, 9, 11, 12, 13 are always shown; 6 only while the party list is
            // non-empty; 10 only when the player has titleInfo.
            if(menuIds[i][0] <= 5 || menuIds[i][0] == 6 && Player.partyList.size() > 0 || menuIds[i][0] == 7 || menuIds[i][0] == 8 || menuIds[i][0] == 9 || menuIds[i][0] == 12 || menuIds[i][0] == 11 || menuIds[i][0] == 10 && GameScreen.player.titleInfo != null || menuIds[i][0] == 13)
            {
                int id = menuIds[i][0];
                // Ids outside menuLabels fall back to the default label rather than throwing.
                Button button = new Button(id >= 0 && id < Strings.menuLabels.length ? Strings.menuLabels[id] : Strings.defaultLabel, menuIds[i][0], this);
                // Icon indices in menuIds run from 0 to 13, which fits the 14 sheets loaded by
                // loadImages.
                button.setIcon(sprites[menuIds[i][1]]);
                items.add(button);
            }
        }

        // itemSpacing matches the 60-pixel column tile. offsetX starts at -40 so the column slides
        // in, reaching 0 after four ticks at scrollSpeed 10.
        itemSpacing = 60;
        offsetX = -40;
        itemHeight = 50;
        listX = 0;
        // Moves the list 30 pixels right on wide screens; draw fills the gap with a second tile
        // column.
        if(Game.wideLayout)
            listX += 30;
        listY = 0;
        // The last argument range is the list height minus the screen height: 10 items of 50 on a
        // 320-pixel screen give 500 - 320 = 180 pixels of scroll.
        scroller = new Scroller(listX, listY, itemHeight, Layout.screenHeight, 0, 0, items.size() * itemHeight - Layout.screenHeight, true);
        layoutItems();
        active = true;
        Game.showForm(getInstance());
        // closeButton carries id -1, which handleAction turns into closing, so back starts the
        // slide-out.
        backButton = closeButton;
    }

    @Override
    public final void handleAction(int action, int arg)
    {
        switch(action)
        {
        default:
            break;

        // Only starts the slide-out; update clears active once the column has left the screen.
        case -1:
            closing = true;
            break;

        case 13:
            Game.panels.entry13Panel.open();
            break;

        case 12:
            Game.panels.entry12Panel.open();
            break;

        case 11:
            Game.panels.entry11Panel.open();
            break;

        case 10:
            Game.panels.titlePanel.open();
            break;

        case 6:
            // The party panel is given the current party list each time, just before it opens.
            Game.panels.partyPanel.items = Player.partyList;
            Game.panels.partyPanel.open();
            break;

        case 7:
            Game.panels.entry7Panel.open();
            break;

        case 9:
            Game.panels.entry9Panel.open();
            break;

        case 8:
            Game.panels.entry8Panel.open();
            break;

        // Id 0 opens a two-tab dialog over both tabs, while id 1 opens the second tab alone; ids 3
        // and 4 pair the same way.
        case 0:
            ObjectList entry0Tabs = new ObjectList();
            entry0Tabs.add(Game.panels.entry0FirstTab);
            entry0Tabs.add(Game.panels.entry0SecondTab);
            Game.tabDialog.show(entry0Tabs, 2, Strings.entry0Title);
            break;

        case 1:
            Game.panels.entry0SecondTab.open();
            break;

        case 2:
            Game.panels.entry2Panel.open();
            break;

        case 3:
            ObjectList entry3Tabs = new ObjectList();
            entry3Tabs.add(Game.panels.entry3FirstTab);
            entry3Tabs.add(Game.panels.entry3SecondTab);
            Game.tabDialog.show(entry3Tabs, 2, Strings.entry3Title);
            break;

        case 4:
            Game.panels.entry3SecondTab.open();
            break;

        case 5:
            Game.panels.entry5Panel.open();
            break;
        }
    }

    @Override
    public final void draw(Graphics g)
    {
        Game.drawBackdrop(g);
        // All column drawing is relative to x, so changing offsetX slides the tiles, the divider
        // and the buttons together.
        int x = listX + offsetX;
        // The loop is inclusive, so one extra tile covers the remainder: a 320-pixel screen gives
        // 320/60 = 5, and six tiles cover 360 pixels.
        for(int i = 0; i <= Layout.screenHeight / itemSpacing; i++)
            g.drawImage(tileImage, x, i * itemSpacing, 0);

        if(Game.wideLayout)
        {
            for(int j = 0; j <= Layout.screenHeight / itemSpacing; j++)
                g.drawImage(tileImage, x - 60, j * itemSpacing, 0);

        }
        // Row 1 of the cursor image and the second colour pair are used while the column is
        // sliding; row 0 and the first pair once it has settled.
        int colorRow = 0;
        if(offsetX != 0)
            colorRow = 1;
        // The 13 x 24 cursor sits on the column's right edge, centred vertically, with 12 being
        // half its height.
        g.drawRegion(cursorImage, 0, colorRow * 24, 13, 24, 0, x + itemSpacing, Layout.screenHeight / 2 - 12, 0);
        // colors holds two pairs, one per colorRow: index 2*colorRow is the outer line color and
        // 2*colorRow+1 is the inner one.
        g.setColor(colors[colorRow << 1]);
        // Outer divider line, one pixel right of the cursor edge, with a 24-pixel gap left for the
        // cursor.
        g.fillRect(x + itemSpacing + 1, 0, 1, Layout.screenHeight / 2 - 12);
        g.fillRect(x + itemSpacing + 1, Layout.screenHeight / 2 + 12, 1, Layout.screenHeight / 2 - 12);
        g.setColor(colors[(colorRow << 1) + 1]);
        // Inner line at the edge itself; its gap is 22 pixels, so it reaches one pixel further
        // toward the cursor at each end.
        g.fillRect(x + itemSpacing, 0, 1, Layout.screenHeight / 2 - 11);
        g.fillRect(x + itemSpacing, Layout.screenHeight / 2 + 11, 1, Layout.screenHeight / 2 - 11);
        // Everything drawn before this point stays fixed, and only the buttons and captions below
        // move with the scroll offset.
        g.translate(0, -scroller.offset);
        for(int i = 0; i < items.size(); i++)
        {
            Button menuItem = (Button)items.get(i);
            int selected = 0;
            if(selectedIndex == i)
                selected = 1;
            // Each button is centred in its 50-pixel row, lifted 5 pixels; its caption sits 12
            // pixels below that centre. For row 2 that gives y 70 and 82.
            menuItem.draw(g, x + itemSpacing / 2, listY + itemHeight / 2 + i * itemHeight - 5, selected);
            Fonts.menuFont.drawString(g, menuItem.caption, x + itemSpacing / 2, listY + itemHeight / 2 + 7 + i * itemHeight, 2);
        }

    }

    @Override
    public final void update()
    {
        if(!closing)
        {
            if(offsetX < 0)
                offsetX += scrollSpeed;
            scroller.update();
            moveCursor();
        } else
        {
            offsetX -= scrollSpeed;
            // From 0 at 10 per tick, offsetX reaches -70 after seven ticks, which is past -60, and
            // the menu then deactivates.
            if(offsetX < -itemSpacing)
                active = false;
        }
    }

    @Override
    public final void moveCursor()
    {

        if(Game.pointerClicked)
        {
            // A tap outside the column closes the menu with the slide-out.
            if(!Game.isPointerIn(listX, listY, itemHeight, Layout.screenHeight)) {
                closing = true;
            } else
                {
                    // Maps the tap to a row by adding the scroll offset, which works because listY
                    // is 0 here: offset 100 and pointerY 130 give 230 / 50 = row 4.
                    int i = (scroller.offset + Game.pointerY) / itemHeight;
                    if(i >= 0 && i < items.size()) {
                        Button menuItem = (Button)items.get(i);
                        menuItem.press();
                        // Choosing an entry deactivates the menu at once, without the slide-out.
                        active = false;
                    }
                }
        }
        scroller.handlePointer();
        super.moveCursor();
    }

    @Override
    public final void handleInput()
    {
        int previousIndex = selectedIndex;
        // Keys 0/1 move up and 2/3 move down. They are released here so that one press moves one
        // step.
        if(Game.isKeyPressed(0) || Game.isKeyPressed(1))
        {
            selectedIndex--;
            Game.releaseKey(0);
            Game.releaseKey(1);
        } else
        if(Game.isKeyPressed(2) || Game.isKeyPressed(3))
        {
            selectedIndex++;
            Game.releaseKey(2);
            Game.releaseKey(3);
        }
        selectedIndex = Assets.clamp(selectedIndex, items.size() - 1, false);
        if(Game.keyStates[5])
        {
            Game.releaseKey(5);
            // This bounds check also guards the -1 index that touch devices start with.
            if(selectedIndex < items.size() && selectedIndex >= 0)
            {
                Button menuItem = (Button)items.get(selectedIndex);
                menuItem.press();
                active = false;
            }
        }
        // Keypad only: scrolls so the row below the selection is at mid-screen. Index 3 on a
        // 320-pixel screen gives 4 * 50 - 160 = 40.
        if(previousIndex != selectedIndex && Game.hasKeypad())
            scroller.scrollTo((selectedIndex + 1) * itemHeight - Layout.screenHeight / 2);
        afterKeyInput();
    }

    /**
     * The icons (one 32 x 32 image per icon index), the 60 x 60 column tile and the two-row
     * 13 x 24 divider cursor.
     */
    private static void loadImages()
    {
        // Loads menu0.png to menu13.png, each as a 32 x 32 sheet.
        sprites = new Sprite[14];
        for(int i = 0; i < sprites.length; i++)
            sprites[i] = ResourceLoader.loadSheet("/interface/menu" + i + ".png", 32, 32);
        tileImage = ResourceLoader.load("/interface/menutile.png");
        cursorImage = ResourceLoader.load("/interface/menucursor.png");
    }

    /**
     * Also nulls menuIds, which cinitclone must rebuild before the menu is entered again.
     */
    public static void clears()
    {
        instance = null;
        sprites = null;
        tileImage = null;
        cursorImage = null;
        menuIds = null;
    }

}
