/*
 * Builds and runs a four-tab modal window for one friend entry: an event log with a text input, a
 * summary bar, a scrollable item detail list and a footer. The constructor sizes the window to the
 * screen, gives every tab the same content rectangle and then binds the friend's data to the tabs.
 * Key and pointer input change selectedIndex, and selectTab then makes that tab current, rebuilds
 * the widget list and activates the tab. flagItem and the static changed flag record updates to
 * background tabs, and the static helpers search or edit GameScreen.instance.friends.items by id
 * or name.
 */
package game7;

public final class TabPanel extends BaseScreen
{
    /**
     * Shared close button, recreated by every constructor and nulled by clears; handleCommand
     * treats its id 5 as close.
     */
    private static BulletinEntry titleBar;
    
    private FriendEntry owner;
    
    public EventLog listPanel;
    
    public HeaderBar summaryBar;
    
    public ItemList itemList;
    
    public FooterBar footerBar;
    
    /**
     * Set by flagItem and reset to false by cinitclone and clears.
     */
    public static boolean changed;
    
    /**
     * Entries drawn by paint and fed pointer events; resetWidgets refills it with titleBar alone.
     */
    private ObjectList widgets;
    
    static
    {
        Static.regClass(106);
        cinitclone();
    }
    
    public static void cinitclone()
    {
        changed = false;
    }
    
    public TabPanel(final FriendEntry friend) {
        this.widgets = new ObjectList();
        this.owner = friend;
        this.width = 240;
        this.height = 220;
        this.selectedIndex = 0;
        if (this.width > Config2.maxWidth) {
            this.width = Config2.maxWidth;
        }
        // Leaves room for the soft-key bar plus 10px, e.g. maxHeight 240 and softKeyHeight 20 cap
        // the height at 210.
        if (this.height > Config2.maxHeight - Client.softKeyHeight - 10) {
            this.height = Config2.maxHeight - Client.softKeyHeight - 10;
        }
        this.x = Config2.centerX - this.width / 2;
        if (Client.touchScreen) {
            this.y = Config2.centerY - this.height / 2;
        }
        else {
            // Without a touch screen the window is raised by half the soft-key height so the key
            // bar does not cover it.
            this.y = Config2.centerY - this.height / 2 - Client.softKeyHeight / 2;
        }
        this.headerHeight = 24;
        this.contentX = this.x + this.headerHeight + this.padding;
        this.contentY = this.y + this.headerHeight + this.padding;
        // The bottom keeps two paddings and the top one, e.g. height 220, header 24 and padding 4
        // give 220-24-12 = 184.
        this.contentHeight = this.height - this.headerHeight - this.padding - (this.padding << 1);
        this.innerWidth = this.width - (this.headerHeight << 1) - (this.padding << 1);
        // Splits the strip into four equal tabs, then shrinks innerWidth to match; width 230 with
        // padding 4 gives innerWidth 174, tabWidth (174+8)/4 = 45 and innerWidth 180-8 = 172.
        this.tabWidth = (this.innerWidth + (this.padding << 1)) / 4;
        this.innerWidth = (this.tabWidth << 2) - (this.padding << 1);
        this.visibleRows = this.contentHeight / Client.lineHeight + 2;
        this.listPanel = new EventLog(Strings.logTitle, (byte)3);
        final EventLog log = this.listPanel;
        log.x = this.contentX;
        log.y = this.contentY;
        log.width = this.innerWidth;
        log.height = this.contentHeight;
        log.padding = this.padding;
        log.visibleRows = this.visibleRows;
        // input line sits at the bottom of the log, right of a 60px margin
        log.inputField = new TextInput(log.x + 60, log.y + log.height - TextInput.getHeight(), log.width - 60);
        log.inputField.setText(Strings.inputLabel);
        log.inputField.setEnabled(true);
        log.setSelection(0, (byte)0);
        log.firstButton = new BulletinEntry(Strings.logFirstAction, 0, log);
        log.secondButton = new BulletinEntry(Strings.logSecondAction, 1, log);
        log.thirdButton = new BulletinEntry(Strings.logThirdAction, 2, log);
        log.fourthButton = new BulletinEntry(Strings.logTitle, 3, log);
        if (!Client.touchScreen) {
            log.softButton = log.fourthButton;
        }
        // Insertion order fixes each tab's index, which selectedIndex, the tab-strip position and
        // the label frame all use.
        this.tabs.add(this.listPanel);
        this.summaryBar = new HeaderBar(Strings.summaryTitle, (byte)4);
        this.summaryBar.setBounds(this.contentX, this.contentY, this.innerWidth, this.contentHeight, this.padding, this.visibleRows);
        this.tabs.add(this.summaryBar);
        this.itemList = new ItemList(Strings.itemsTitle, (byte)5, GameScreen.instance.friends);
        final ItemList list = this.itemList;
        list.x = this.contentX;
        list.y = this.contentY;
        list.width = this.innerWidth;
        list.height = this.contentHeight;
        list.padding = this.padding;
        list.visibleRows = this.visibleRows;
        list.rowHeight = Client.lineHeight + 4;
        ItemList.font = Fonts.primary;
        ItemList.secondaryFont = Fonts.secondary;
        // Caches the primary-font pixel width of each field label, one per entry in
        // itemFieldLabels.
        list.labelWidths = new int[Strings.itemFieldLabels.length];
        for (int i = 0; i < Strings.itemFieldLabels.length; ++i) {
            list.labelWidths[i] = ItemList.font.stringWidth(Strings.itemFieldLabels[i]);
        }
        list.entry = friend;
        list.lines = null;
        if (list.entry != null) {
            // Leaves list.lines null when there is no entry, so the next lines fall back to two
            // description rows.
            list.wrapText(list.entry.description, list.width - 6);
        }
        // Counts the labels, three fixed rows, the extra lines and then the description lines.
        int rows = Strings.itemFieldLabels.length + 3 + Strings.itemExtraLines.length;
        // reserve at least two rows for the wrapped description
        list.lineCount = 2;
        if (list.lines != null) {
            list.lineCount = list.lines.length;
        }
        if (list.lineCount < 2) {
            list.lineCount = 2;
        }
        rows += list.lineCount;
        // The scroll limit is the content height plus 5 minus the view height, e.g. 12 rows of
        // 16px in a 150px view give 192+5-150 = 47.
        list.scrollBar = new ScrollBar(list.x, list.y, list.width, list.height, list.rowHeight, 0, rows * list.rowHeight + 5 - list.height, true);
        list.scrollOffset = 0;
        list.firstButton = new BulletinEntry(Strings.itemFirstAction, 1, list);
        list.secondButton = new BulletinEntry(Strings.itemSecondAction, 2, list);
        list.thirdButton = new BulletinEntry(Strings.itemThirdAction, 3, list);
        this.tabs.add(this.itemList);
        this.footerBar = new FooterBar(Strings.itemsTitle, (byte)5);
        final Tab footer = this.footerBar;
        footer.x = this.contentX;
        footer.y = this.contentY;
        footer.width = this.innerWidth;
        footer.height = this.contentHeight;
        footer.padding = this.padding;
        footer.visibleRows = this.visibleRows;
        footer.setSelection(0, (byte)0);
        this.tabs.add(this.footerBar);
        this.tabs.size();
        this.tabs.size();
        this.selectedIndex = 0;
        TabPanel.titleBar = new BulletinEntry(Strings.closeLabel, 5, this);
        // On touch screens the close button sits near the top-right corner; otherwise it is turned
        // into soft key 2 and also stored as closeButton.
        if (Client.touchScreen) {
            TabPanel.titleBar.setPosition(this.x + this.width - 13, this.y + 13, Layout.closeIcon, "");
        }
        else {
            TabPanel.titleBar = Assets.toSoftKey(TabPanel.titleBar, 2);
            this.closeButton = TabPanel.titleBar;
        }
        this.resetWidgets(null, (byte)(-1));
        // Data is bound after all tabs exist, so every tab shows the friend passed to the
        // constructor.
        this.summaryBar.content = friend.summary;
        this.itemList.entry = friend;
        this.listPanel.content = friend.events;
        this.footerBar.content = friend.footer;
        this.defaultButton = TabPanel.titleBar;
    }
    
    /**
     * Only command 5, the close button, pops this screen; any other id does nothing.
     */
    public final void handleCommand(final int n, final int n2) {
        switch (n) {
            case 5: {
                Client.screenStack.pop();
            }
            default: {
            }
        }
    }
    
    /**
     * Draws in this order: the overlay first, then the window and frame, the clipped tab strip,
     * the current tab, and finally the widgets.
     */
    public final void paint(final Graphics graphics) {
        if (this.overlay != null) {
            this.overlay.paint(graphics);
        }
        Client.resetClip(graphics);
        Layout.drawWindow(graphics, this.x, this.y, this.width, this.height);
        Assets.drawFrame(graphics, this.contentX - this.padding, this.contentY - this.padding, this.innerWidth + (this.padding << 1) - 1, this.contentHeight + (this.padding << 1), (byte)0, 4);
        // Limits drawing to the header band, inset by half the header height on each side.
        graphics.setClip(this.x + this.headerHeight / 2, this.y, this.width - this.headerHeight, this.headerHeight + (this.padding << 1));
        for (int i = 0; i < this.tabs.size(); ++i) {
            final Tab tab = (Tab)this.tabs.get(i);
            int selected = 0;
            if (i == this.selectedIndex) {
                selected = 1;
            }
            // tabImage rows are 19px tall, with row 0 for idle and row 1 for selected. The left
            // cap is drawn at the tab's left edge, and the mirrored copy (transform 2) ends at its
            // right edge.
            graphics.drawRegion(Assets.tabImage, 0, selected * 19, 25, 19, 0, this.contentX - this.padding + i * this.tabWidth, this.y + this.headerHeight - 18, 0);
            graphics.drawRegion(Assets.tabImage, 0, selected * 19, 25, 19, 2, this.contentX - this.padding + i * this.tabWidth + this.tabWidth - 25, this.y + this.headerHeight - 18, 0);
            // Each tab owns two label frames, so the frame is 2*i+selected; a selected tab 2 uses
            // frame 5.
            Assets.tabLabels.draw((i << 1) + selected, this.contentX - this.padding + i * this.tabWidth + this.tabWidth / 2, this.y + this.headerHeight / 2 + 3, 0, 3, graphics);
            if (tab.marked) {
                graphics.drawImage(Icons.markerIcon, this.contentX - this.padding + i * this.tabWidth + 5, this.y + 7, 0);
            }
        }
        Client.resetClip(graphics);
        if (this.currentTab != null) {
            Client.resetClip(graphics);
            this.currentTab.paint(graphics);
        }
        // While a popup is open the widgets are not drawn.
        if (Client.hasPopup()) {
            return;
        }
        for (int i = 0; i < this.widgets.size(); ++i) {
            final BulletinEntry bulletinEntry;
            (bulletinEntry = (BulletinEntry)this.widgets.get(i)).paint(graphics, bulletinEntry.x, bulletinEntry.y);
        }
    }
    
    public final void update() {
        if (this.overlay != null) {
            this.overlay.update();
        }
        if (this.currentTab != null) {
            this.currentTab.update();
            // Viewing a tab clears its marker, so markers stay only on tabs that changed while in
            // the background.
            if (this.currentTab.marked) {
                this.currentTab.marked = false;
            }
        }
        Layout.animation.tick();
    }
    
    public final void handleInput() {
        final int previous = this.selectedIndex;
        // Keys 4 and 6 move one tab left or right, stopping at the ends. releaseKey consumes the
        // press so that one press moves only one tab.
        if (Client.keyDown[4]) {
            Client.releaseKey(4);
            if (this.selectedIndex > 0) {
                --this.selectedIndex;
            }
        }
        else if (Client.keyDown[6]) {
            Client.releaseKey(6);
            if (this.selectedIndex < this.tabs.size() - 1) {
                ++this.selectedIndex;
            }
        }
        // selectTab runs only when the index really changed.
        if (previous != this.selectedIndex) {
            this.selectTab(this.selectedIndex);
        }
        if (this.currentTab != null) {
            this.currentTab.handleInput();
        }
        this.processSoftKeys();
        this.processShortcuts();
    }
    
    public final void handlePointer() {
        if (this.widgets != null) {
            for (int i = 0; i < this.widgets.size(); ++i) {
                ((BulletinEntry)this.widgets.get(i)).handlePointer();
            }
        }
        if (this.currentTab != null) {
            this.currentTab.handlePointer();
        }
        // The hit area is the tab strip, 28px tall, starting 24px above the header's bottom edge.
        if (Client.pointerPressed && Client.pointerIn(this.contentX - this.padding, this.y + this.headerHeight - 24, this.innerWidth + (this.padding << 1), 28)) {
            final int n;
            // The tab comes from the offset divided by tabWidth, e.g. 100px in with tabWidth 45
            // gives tab 2.
            if ((n = (Client.pointerX - (this.contentX - this.padding)) / this.tabWidth) >= 0 && n <= this.tabs.size()) {
                this.selectedIndex = n;
                this.selectTab(this.selectedIndex);
            }
            // Consumes the press after any click inside the strip.
            Client.pointerPressed = false;
        }
    }
    
    public final void selectTab(final int n) {
        // selectedIndex is stored before the range check, so it keeps the value even when no tab
        // is switched.
        this.selectedIndex = n;
        if (n < 0 || n > this.tabs.size()) {
            return;
        }
        this.currentTab = (Tab)this.tabs.get(n);
        // Rebuilds the widget list before activate, so the new tab starts with only the close
        // button.
        this.resetWidgets(null, (byte)(-1));
        this.currentTab.activate();
    }
    
    private void resetWidgets(final BulletinEntry bulletinEntry, final byte b) {
        // Both arguments are ignored; the list always ends up holding titleBar alone.
        this.widgets.clear();
        this.widgets.add(TabPanel.titleBar);
    }
    
    /**
     * Walks the list in order and returns the first entity whose id is not -1 and equals n. It
     * returns null when the friends object is absent or nothing matches.
     */
    public static Entity findItemById(final short n) {
        if (GameScreen.instance.friends == null) {
            return null;
        }
        for (int i = 0; i < GameScreen.instance.friends.items.size(); ++i) {
            final Entity entity;
            if ((entity = (Entity)GameScreen.instance.friends.items.get(i)).id != -1 && entity.id == n) {
                return entity;
            }
        }
        return null;
    }
    
    /**
     * Returns the first entity whose name compares exactly equal to s, or null otherwise.
     */
    public static Entity findItemByName(final String s) {
        if (GameScreen.instance.friends == null) {
            return null;
        }
        for (int i = 0; i < GameScreen.instance.friends.items.size(); ++i) {
            final Entity entity;
            if (s.compareTo((entity = (Entity)GameScreen.instance.friends.items.get(i)).name) == 0) {
                return entity;
            }
        }
        return null;
    }
    
    /**
     * Removes only the first entity with a matching name. The break stops the loop before the
     * shifted indices matter.
     */
    public static void removeItemByName(final String s) {
        if (GameScreen.instance.friends == null) {
            return;
        }
        for (int i = 0; i < GameScreen.instance.friends.items.size(); ++i) {
            if (((Entity)GameScreen.instance.friends.items.get(i)).name.compareTo(s) == 0) {
                GameScreen.instance.friends.items.removeAt(i);
                break;
            }
        }
    }
    
    /**
     * Marks the given tab only when a different tab is current; changed is set in every case.
     */
    public final void flagItem(final Tab tab) {
        if (this.currentTab != null && this.currentTab != tab) {
            tab.marked = true;
        }
        TabPanel.changed = true;
    }
    
    /**
     * Drops the shared close button and resets the changed flag, so the next TabPanel starts from
     * a clean static state.
     */
    public static void clears() {
        TabPanel.titleBar = null;
        TabPanel.changed = false;
    }
}
