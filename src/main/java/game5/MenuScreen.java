/*
 * A singleton side menu that slides in from the left, shows one button for each allowed row of a
 * fixed layout table, and opens the matching screen when a button is chosen. init must run first,
 * because it builds the buttons, the scroll bar and the geometry that render, update and
 * handleInput read. slide is the per-frame step: while open it moves offsetX toward 0 and then
 * handles scrolling and pointer input; once closing it moves the panel back out until the screen
 * goes inactive. A pointer tap and a key press both choose a button through click, then deactivate
 * the menu.
 */
package game5;

public final class MenuScreen extends Screen {

    /**
     * Created lazily by getInstance and reset to null by clears, so the next call builds a fresh
     * menu.
     */
    private static MenuScreen instance;

    public static Animation[] icons;
    public static ResourceLoader background;
    public static ResourceLoader cursorImage;

    /**
     * Vertical scroll over the button column; its offset is in content pixels.
     */
    private ScrollBar scroll;
    /**
     * Set by the back action or by a tap outside the panel; slide then moves the panel out.
     */
    private boolean closing = false;
    private int scrollSpeed = 10;

    /**
     * Horizontal slide position: init sets it to -40, and it reaches 0 when the panel is fully
     * open.
     */
    private int offsetX;
    /**
     * Rows of {action id, icon index}; the action id also picks the label and the onAction case.
     */
    private static int[][] layout;
    /**
     * Two color pairs for the divider lines: pair 0 while fully open, pair 1 while sliding.
     */
    private int[] panelColors = { -7387904, -1, -1, -5360 };


    static {
// Registers the class id before filling layout; clears nulls layout, and cinitclone can rebuild
// it.
Static.regClass(31);
cinitclone();
    }

    public static void cinitclone() {
layout = new int[][] { new int[2], { 12, 12 }, { 7, 7 }, { 2, 2 }, { 13, 13 }, { 3, 3 }, { 5, 5 }, { 6, 6 }, { 9, 8 }, { 11, 11 }, { 8, 9 } };
    }

    public static MenuScreen getInstance() {
        if (instance == null)
            return instance = new MenuScreen();
        return instance;
    }

    public final void init() {
prepare();
        this.closing = false;
        // The back button carries action -1, the id that onAction treats as close.
        this.backButton = new Button("", -1, this);
        // Key mode starts with the first button highlighted; pointer mode starts with none (-1).
        if (Game.isKeyMode())
            this.selected = 0;
        else
            this.selected = -1;
        this.buttons = new ObjectList();
        // Ids 5 and below and ids 7, 8, 9, 11, 12 and 13 always get a button; id 6 needs a
        // non-empty party list and id 10 needs group info. Ids outside menuLabels get
        // defaultLabel.
        for (int i = 0; i < layout.length; i++)
            if (layout[i][0] <= 5 || (layout[i][0] == 6 && Player2.vecParty.size() > 0) || layout[i][0] == 7 || layout[i][0] == 8 || layout[i][0] == 9 || layout[i][0] == 12 || layout[i][0] == 11 || (layout[i][0] == 10 && GameScreen.player.groupInfo != null) || layout[i][0] == 13) {
                Button button = new Button((layout[i][0] >= 0 && layout[i][0] < Strings.menuLabels.length) ? Strings.menuLabels[layout[i][0]] : Strings.defaultLabel, layout[i][0], this);
                button.setIcon(icons[layout[i][1]]);
                this.buttons.add(button);
            }
        colWidth = 60;
        this.offsetX = -40;
        this.rowHeight = 50;
        this.baseX = 0;
        if (Game.wideMode)
            this.baseX = 30;
        this.baseY = 0;
        // The scroll range is the total button height minus the display height; for example, 11
        // buttons of 50 on a display 320 high give 230.
        this.scroll = new ScrollBar(this.baseX, this.baseY, this.rowHeight, Display.height, 0, 0, this.buttons.size() * this.rowHeight - Display.height, true);
        finishLayout();
        this.active = true;
        Game.addScreen(getInstance());
        this.focusedButton = this.backButton;
    }

    /**
     * Maps an action id to its screen; ids 0 and 3 open a two-tab host whose second tab can also
     * be opened on its own through ids 1 and 4.
     */
    public final void onAction(int action, int arg) {
        switch (action) {
        case -1:
            this.closing = true;
            break;
        
        case 0:
            ObjectList menus = new ObjectList();
            menus.add(Game.screens.entryZeroScreen);
            menus.add(Game.screens.entryOneScreen);
            Game.tabHost.show(menus, 2, Strings.entryZeroTitle);
            break;
        
        case 1:
            Game.screens.entryOneScreen.open();
            break;
        
        case 2:
            Game.screens.entryTwoScreen.open();
            break;
        
        case 3:
            ObjectList mails = new ObjectList();
            mails.add(Game.screens.entryThreeScreen);
            mails.add(Game.screens.entryFourScreen);
            Game.tabHost.show(mails, 2, Strings.entryThreeTitle);
            break;
        
        case 4:
            Game.screens.entryFourScreen.open();
            break;
        
        case 5:
            Game.screens.entryFiveScreen.open();
            break;
        
        case 6:
            Game.screens.partyScreen.open();
            break;
        
        case 7:
            Game.screens.entrySevenScreen.open();
            break;
        
        case 8:
            Game.screens.entryEightScreen.open();
            break;
        
        case 9:
            Game.screens.entryNineScreen.open();
            break;
        
        case 10:
            Game.screens.entryTenScreen.open();
            break;
        
        case 11:
            Game.screens.entryElevenScreen.open();
            break;
        
        case 12:
            Game.screens.entryTwelveScreen.open();
            break;
        
        case 13:
            Game.screens.entryThirteenScreen.open();
            break;
        
        }
    }

    public final void render(Canvas g) {
        Game.drawBackground(g);
        int startX = this.baseX + this.offsetX;
        // Background tiles are stacked every colWidth pixels, one more than fits; for example,
        // height 320 with colWidth 60 draws six tiles covering 360.
        for (int i = 0; i <= Display.height / this.colWidth; i++)
            g.drawImage(background, startX, i * colWidth, 0);

        if (Game.wideMode)
            for (int i = 0; i <= Display.height / this.colWidth; i++)
                g.drawImage(background, startX - 60, i * colWidth, 0);

        int index = 0;
        // index is 0 only when the panel is fully open; it picks the cursor image row (24 pixels
        // each) and the divider color pair.
        if (this.offsetX != 0)
            index++;
        g.drawRegion(cursorImage, 0, index * 24, 13, 24, 0, startX + this.colWidth, Display.height / 2 - 12, 0);
        g.setColor(this.panelColors[index << 1]);
        // Each divider is split around the 24-pixel cursor centered on the screen, with one color
        // at x+1 and the other at x.
        g.fillRect(startX + this.colWidth + 1, 0, 1, Display.height / 2 - 12);
        g.fillRect(startX + this.colWidth + 1, Display.height / 2 + 12, 1, Display.height / 2 - 12);
        g.setColor(this.panelColors[(index << 1) + 1]);
        g.fillRect(startX + this.colWidth, 0, 1, Display.height / 2 - 11);
        g.fillRect(startX + this.colWidth, Display.height / 2 + 11, 1, Display.height / 2 - 11);
        // Buttons are placed in content coordinates; translating by the scroll offset moves them
        // up as the list scrolls.
        g.translate(0, -this.scroll.offset);
        for (int i = 0; i < this.buttons.size(); i++) {
            Button button = (Button) this.buttons.get(i);
            int index2 = 0;
            if (this.selected == i)
                index2++;
            // Button centers sit 20 pixels into each 50-pixel row (25 minus 5) and labels sit 32
            // pixels in; for example, row 2 centers at 120 and its label at 132.
            button.draw(g, startX + this.colWidth / 2, this.baseY + this.rowHeight / 2 + i * this.rowHeight - 5, (byte) index2);
            Fonts.small.drawString(g, button.label, startX + this.colWidth / 2, this.baseY + this.rowHeight / 2 + 7 + i * this.rowHeight, 2);
        }
    }

    /**
     * While opening, offsetX rises by scrollSpeed from -40 to 0 in four frames, and input is
     * handled during and after that. While closing, offsetX falls again and the screen deactivates
     * once it passes -colWidth, which takes seven frames from 0.
     */
    public final void slide() {
        if (!this.closing) {
            if (this.offsetX < 0)
                this.offsetX += this.scrollSpeed;
            this.scroll.animate();
            update();
        } else {
            this.offsetX -= this.scrollSpeed;
            if (this.offsetX < -this.colWidth)
                this.active = false;
        }
    }

    public final void update() {
        // Any release outside the panel strip starts closing.
        if (Game.pointerReleased)
            if (!Game.isPointerIn(this.baseX, this.baseY, this.rowHeight, Display.height))
                this.closing = true;
            else {
                // This gives the row under the pointer in content coordinates; for example, scroll
                // offset 30 and pointerY 120 give row 3. A tap below the last button does nothing.
                int index = (this.scroll.offset + Game.pointerY) / this.rowHeight;
                if (index >= 0 && index < this.buttons.size()) {
                    Button button = (Button) this.buttons.get(index);
                    // A chosen button deactivates the menu at once, without the slide-out.
                    button.click();
                    this.active = false;
                }
            }
        this.scroll.handlePointer();
        super.update();
    }

    public final void handleInput() {
        int prev = this.selected;
        // Keys 0 and 1 move up and keys 2 and 3 move down; clearing them makes a held key step
        // only once.
        if (Game.isKeyDown(0) || Game.isKeyDown(1)) {
            this.selected--;
            Game.clearKey(0);
            Game.clearKey(1);
        } else if (Game.isKeyDown(2) || Game.isKeyDown(3)) {
            this.selected++;
            Game.clearKey(2);
            Game.clearKey(3);
        }
        this.selected = PacketHandlerBase.clamp(this.selected, this.buttons.size() - 1, false);
        if (Game.keysPressed[5]) {
            Game.consumeKey(5);
            // Key 5 clicks the selected button; a selection of -1 from pointer mode is ignored.
            if (this.selected < this.buttons.size() && this.selected >= 0) {
                Button button = (Button) this.buttons.get(this.selected);
                button.click();
                this.active = false;
            }
        }
        // In key mode the list scrolls so the bottom of the selected row sits mid-screen; for
        // example, selection 4 on a display 320 high scrolls to 90.
        if (prev != this.selected && Game.isKeyMode())
            this.scroll.scrollTo((this.selected + 1) * this.rowHeight - Display.height / 2);
        afterInput();
    }

    /**
     * Drops the instance and the shared images; cinitclone restores layout, and getInstance builds
     * a new menu.
     */
    public static void clears() {
        instance = null;
        icons = null;
        background = null;
        cursorImage = null;
        layout = null;
    }


}
