/*
 * A four-tab item window sits centred over a parent screen, with the player's buffs and a
 * WindowData record feeding the tabs. The constructor derives every layout size from the window
 * width and height, builds the four tabs and puts them in super.tabs, which sets the tab order.
 * Each tick handles left/right keys, then updates the current tab, scrolling and soft keys.
 * Pointer presses go first to the command list, then to the current tab, then to the tab strip.
 * The static helpers look up or remove buffs by id or name, and the static changed flag records
 * that some tab was updated.
 */
package game9;

public final class ItemWindow extends Widget {
    public Panel overlay;
    public Footer footer;
    /**
     * Static, so every window shares one close command; each constructor replaces it and clears()
     * drops it.
     */
    private static MenuItem2 closeButton;
    /**
     * Holds the window's command menu items, not tabs; rebuildCommands refills it, draw paints it
     * and handleClick passes pointer input to it.
     */
    private ObjectList tabList = new ObjectList();
    private WindowData data;
    public ScrollBar scrollBar;
    public TabList listTab;
    /**
     * Set by markUpdated and reset only by cinitclone and clears.
     */
    public static boolean changed;

    public ItemWindow(WindowData data) {
        this.data = data;
        // super.left holds the window width and totalHeight its height; both are clamped to the
        // screen just below.
        super.left = 240;
        this.totalHeight = 220;
        this.selectedTab = 0;
        if (super.left > Display.screenWidth) {
            super.left = Display.screenWidth;
        }
        if (this.totalHeight > Display.screenHeight - App.softKeyHeight - 10) {
            this.totalHeight = Display.screenHeight - App.softKeyHeight - 10;
        }
        // On non-touch devices the window is lifted by half a soft-key height so it stays clear of
        // the soft-key bar.
        super.x = Display.centerX - super.left / 2;
        if (App.touchScreen) {
            super.y = Display.centerY - this.totalHeight / 2;
        } else {
            super.y = Display.centerY - this.totalHeight / 2 - App.softKeyHeight / 2;
        }
        super.top = 24;
        // contentX and contentY both use super.top, the tab-strip height, so the content inset
        // equals the strip height plus the margin.
        this.contentX = super.x + super.top + super.marginTop;
        this.contentY = super.y + super.top + super.marginTop;
        // super.width becomes the content height and super.bottom the content width.
        super.width = this.totalHeight - super.top - super.marginTop - (super.marginTop << 1);
        super.bottom = super.left - (super.top << 1) - (super.marginTop << 1);
        // The four tab widths are rounded down, and the content width is then recomputed so it
        // spans exactly four tabs. For example, with width 230, top 24 and marginTop 5: bottom =
        // 230-48-10 = 172, tabWidth = (172+10)/4 = 45, and bottom becomes 180-10 = 170.
        this.tabWidth = (super.bottom + (super.marginTop << 1)) / 4;
        super.bottom = (this.tabWidth << 2) - (super.marginTop << 1);
        // Visible rows = whole lines that fit in the content height, plus 2.
        super.right = super.width / App.lineHeight + 2;
        // first tab: panel with a text field at the bottom and four commands
        this.overlay = new Panel(Strings.panelTitle, (byte) 3);
        final Panel panel = this.overlay;
        final int panelX = this.contentX;
        final int panelY = this.contentY;
        final int panelWidth = super.bottom;
        final int panelHeight = super.width;
        panel.x = panelX;
        panel.y = panelY;
        panel.width = panelWidth;
        panel.height = panelHeight;
        panel.padding = super.marginTop;
        panel.visibleRows = super.right;
        panel.textField = new TextField(panelX + 60, panelY + panelHeight - TextField.defaultHeight(), panelWidth - 60);
        panel.textField.setText(Strings.panelHint);
        panel.textField.setEnabled(true);
        panel.setSelection(0, (byte) 0);
        panel.firstCommand = new MenuItem2(Strings.panelFirstCommand, 0, panel);
        panel.secondCommand = new MenuItem2(Strings.panelSecondCommand, 1, panel);
        panel.thirdCommand = new MenuItem2(Strings.panelThirdCommand, 2, panel);
        panel.fourthCommand = new MenuItem2(Strings.panelTitle, 3, panel);
        if (!App.touchScreen) {
            panel.defaultCommand = panel.fourthCommand;
        }
        super.tabs.addElement(this.overlay);
        this.scrollBar = new ScrollBar(Strings.scrollTabTitle, (byte) 4);
        this.scrollBar.layout(this.contentX, this.contentY, super.bottom, super.width, super.marginTop, super.right);
        super.tabs.addElement(this.scrollBar);
        this.listTab = new TabList(Strings.listTabTitle, (byte) 5, GameScreen.player.buffs);
        final TabList tabList = this.listTab;
        final int offsetX = this.contentX;
        final int offsetY = this.contentY;
        final int width = super.bottom;
        final int totalHeight = super.width;
        final int n = super.marginTop;
        final int n2 = super.right;
        tabList.x = offsetX;
        tabList.y = offsetY;
        tabList.width = width;
        tabList.height = totalHeight;
        tabList.padding = n;
        tabList.visibleRows = n2;
        tabList.rowHeight = App.lineHeight + 4;
        TabList.labelFont = Fonts.primary;
        TabList.textFont = Fonts.secondary;
        // Label widths are measured once with the label font so the list can line up its values.
        tabList.labelWidths = new int[Strings.listLabels.length];
        for (int i = 0; i < Strings.listLabels.length; ++i) {
            tabList.labelWidths[i] = TabList.labelFont.stringWidth(Strings.listLabels[i]);
        }
        tabList.lines = null;
        tabList.data = this.data;
        if (tabList.data != null) {
            tabList.wrapText(tabList.data.description, width - 6);
        }
        // Row count = labels + 3 + extra labels + description lines. lineCount falls back to 2
        // when lines stays null or has fewer than two entries.
        int n3 = Strings.listLabels.length + 3 + Strings.listExtraLabels.length;
        tabList.lineCount = 2;
        if (tabList.lines != null) {
            tabList.lineCount = tabList.lines.length;
        }
        if (tabList.lineCount < 2) {
            tabList.lineCount = 2;
        }
        int calculatedHeight = n3 + tabList.lineCount;
        // Max scroll is the full row height plus 5, minus the visible height. For example, 12 rows
        // of 16 px in a 150 px view give 192+5-150 = 47.
        tabList.scrollState = new ScrollState(offsetX, offsetY, width, totalHeight, tabList.rowHeight, 0, calculatedHeight * tabList.rowHeight + 5 - totalHeight, true);
        tabList.scrollOffset = 0;
        tabList.firstCommand = new MenuItem2(Strings.listFirstCommand, 1, tabList);
        tabList.secondCommand = new MenuItem2(Strings.listSecondCommand, 2, tabList);
        tabList.thirdCommand = new MenuItem2(Strings.listThirdCommand, 3, tabList);
        super.tabs.addElement(this.listTab);
        this.footer = new Footer(Strings.listTabTitle, (byte) 5);
        final Item2 footerTab = this.footer;
        footerTab.x = this.contentX;
        footerTab.y = this.contentY;
        footerTab.width = super.bottom;
        footerTab.height = super.width;
        footerTab.padding = super.marginTop;
        footerTab.visibleRows = super.right;
        footerTab.setSelection(0, (byte) 0);
        super.tabs.addElement(this.footer);
        super.tabs.size();
        super.tabs.size();
        this.selectedTab = 0;
        // Command id 5 here matches the case that onCommand handles.
        ItemWindow.closeButton = new MenuItem2(Strings.closeLabel, 5, this);
        if (App.touchScreen) {
            // On touch screens the close command becomes an icon at the window's top-right corner;
            // otherwise it becomes a soft key.
            ItemWindow.closeButton.layout(super.x + super.left - 13, super.y + 13, Display2.closeIcon, "");
        } else {
            ItemWindow.closeButton = BaseHandler.asSoftKey(ItemWindow.closeButton, 2);
            softKey = ItemWindow.closeButton;
        }
        this.rebuildCommands(null, (byte) (-1));
        // These lines dereference data, so the constructor needs a non-null WindowData even though
        // the wrapText step above checks for null.
        this.scrollBar.content = this.data.scrollContent;
        this.listTab.data = this.data;
        this.overlay.content = this.data.panelContent;
        this.footer.content = this.data.footerContent;
        backCommand = ItemWindow.closeButton;
    }

    public final void onCommand(final int i, final int n) {
        switch (i) {
            case 5: {
                // Only the close command (id 5) does anything: it returns to the previous screen.
                App.navigator.back();
                break;
            }
            default:
                break;
        }
    }

    public final void draw(final Canvas canvas) {
        if (super.parentScreen != null) {
            // The parent screen is drawn first so the window appears over it.
            super.parentScreen.draw(canvas);
        }
        App.resetClip(canvas);
        Display2.drawWindowFrame(canvas, super.x, super.y, super.left, this.totalHeight);
        BaseHandler.drawPanel(canvas, this.contentX - super.marginTop, this.contentY - super.marginTop, super.bottom + (super.marginTop << 1) - 1, super.width + (super.marginTop << 1), (byte) 0, 4);
        // The clip is limited to the tab strip so the tab graphics cannot spill into the content
        // area.
        canvas.setClip(super.x + super.top / 2, super.y, super.left - super.top, super.top + (super.marginTop << 1));
        for (int j = 0; j < super.tabs.size(); ++j) {
            final Item2 tab = (Item2) super.tabs.get(j);
            if (j == this.selectedTab) {
                // A tab is drawn from two 25x19 pieces of tabImage, the selected look at source y
                // 19 and the normal look at y 0. The second piece uses transform 2 and is shifted
                // so it ends at the tab's right edge.
                canvas.drawRegion(BaseHandler.tabImage, 0, 19, 25, 19, 0, this.contentX - super.marginTop + j * this.tabWidth, super.y + super.top - 18, 0);
                canvas.drawRegion(BaseHandler.tabImage, 0, 19, 25, 19, 2, this.contentX - super.marginTop + j * this.tabWidth + this.tabWidth - 25, super.y + super.top - 18, 0);
                // Sprite frames come in pairs per tab: 2j for normal and 2j+1 for selected.
                BaseHandler.tabSprite.drawFrame((j << 1) + 1, this.contentX - super.marginTop + j * this.tabWidth + this.tabWidth / 2, super.y + super.top / 2 + 3, 0, 3, canvas);
            }
            else {
                canvas.drawRegion(BaseHandler.tabImage, 0, 0, 25, 19, 0, this.contentX - super.marginTop + j * this.tabWidth, super.y + super.top - 18, 0);
                canvas.drawRegion(BaseHandler.tabImage, 0, 0, 25, 19, 2, this.contentX - super.marginTop + j * this.tabWidth + this.tabWidth - 25, super.y + super.top - 18, 0);
                BaseHandler.tabSprite.drawFrame(j << 1, this.contentX - super.marginTop + j * this.tabWidth + this.tabWidth / 2, super.y + super.top / 2 + 3, 0, 3, canvas);
            }
            if (tab.hasNotice) {
                canvas.drawImage(Icons.notice, this.contentX - super.marginTop + j * this.tabWidth + 5, super.y + 7, 0);
            }
        }
        App.resetClip(canvas);
        if (super.currentTab != null) {
            App.resetClip(canvas);
            super.currentTab.draw(canvas);
        }
        // Commands are hidden while a dialog is open.
        if (!App.isDialogOpen()) {
            for (int k = 0; k < this.tabList.size(); ++k) {
                final MenuItem2 menuItem = (MenuItem2)this.tabList.get(k);
                menuItem.draw(canvas, menuItem.x, menuItem.y);
            }
        }
    }

    public final void dispose() {
        if (super.parentScreen != null) {
            super.parentScreen.dispose();
        }
        if (super.currentTab != null) {
            super.currentTab.dispose();
            // Leaving the tab clears its notice badge.
            if (super.currentTab.hasNotice) {
                super.currentTab.hasNotice = false;
            }
        }
        Display2.imageCache.release();
    }

    public final void tick() {
        final int selectedTab = this.selectedTab;
        // Key 4 moves left and key 6 moves right, clamped to the first and last tab. clearKey
        // consumes the press so one press moves one tab.
        if (App.keys[4]) {
            App.clearKey(4);
            if (this.selectedTab > 0) {
                --this.selectedTab;
            }
        }
        else if (App.keys[6]) {
            App.clearKey(6);
            if (this.selectedTab < super.tabs.size() - 1) {
                ++this.selectedTab;
            }
        }
        // selectTab runs only when the index really changed, which avoids re-activating the same
        // tab every tick.
        if (selectedTab != this.selectedTab) {
            this.selectTab(this.selectedTab);
        }
        if (super.currentTab != null) {
            super.currentTab.tick();
        }
        this.updateScroll();
        this.updateSoftKeys();
    }

    public final void handleClick() {
        // Commands get the pointer before the current tab and the tab strip.
        if (this.tabList != null) {
            for (int i = 0; i < this.tabList.size(); ++i) {
                ((MenuItem2)this.tabList.get(i)).handlePointer();
            }
        }
        if (super.currentTab != null) {
            super.currentTab.handleClick();
        }
        // pointer press on the tab strip above the content area
        if (App.pointerPressed && App.pointerIn(this.contentX - super.marginTop, super.y + super.top - 24, super.bottom + (super.marginTop << 1), 28)) {
            // Tab index = horizontal offset / tabWidth. For example, 100 px in with tabWidth 45
            // gives tab 2.
            final int n = (App.pointerX - (this.contentX - super.marginTop)) / this.tabWidth;
            if (n >= 0 && n <= super.tabs.size()) {
                this.selectTab(this.selectedTab = n);
            }
            // Clearing pointerPressed consumes the press so nothing else reacts to it.
            App.pointerPressed = false;
        }
    }

    public final void selectTab(final int selectedTab) {
        // The index is stored before the range check, so an out-of-range call still changes
        // selectedTab without switching tabs.
        this.selectedTab = selectedTab;
        if (selectedTab < 0 || selectedTab > super.tabs.size()) {
            return;
        }
        super.currentTab = (Item2)super.tabs.get(selectedTab);
        this.rebuildCommands(null, (byte) (-1));
        // rebuildCommands runs before activate, so the new tab starts with the command list
        // holding only the close command.
        super.currentTab.activate();
    }

    private void rebuildCommands(final MenuItem2 menuItem2, final byte b) {
        // Both arguments are ignored; the list is always reset to just the close command.
        this.tabList.removeAllElements();
        this.tabList.addElement(ItemWindow.closeButton);
    }

    public static Buff findItemById(final short n) {
        if (GameScreen.player.buffs == null) {
            return null;
        }
        for (int i = 0; i < GameScreen.player.buffs.list.size(); ++i) {
            final Buff buff = (Buff) GameScreen.player.buffs.list.get(i);
            // Buffs with id -1 never match; the first buff with an equal id is returned.
            if (buff.id != -1 && buff.id == n) {
                return buff;
            }
        }
        return null;
    }

    public static Buff findItemByName(final String s) {
        if (GameScreen.player.buffs == null) {
            return null;
        }
        for (int i = 0; i < GameScreen.player.buffs.list.size(); ++i) {
            final Buff buff = (Buff) GameScreen.player.buffs.list.get(i);
            // Exact, case-sensitive name match via compareTo; s must not be null, and the first
            // match wins.
            if (s.compareTo(buff.name) == 0) {
                return buff;
            }
        }
        return null;
    }

    public static void removeItemByName(final String s) {
        if (GameScreen.player.buffs == null) {
            return;
        }
        for (int i = 0; i < GameScreen.player.buffs.list.size(); ++i) {
            if (((Buff)GameScreen.player.buffs.list.get(i)).name.compareTo(s) == 0) {
                // Only the first buff with that name is removed; the break also avoids the index
                // shift left by removeElementAt.
                GameScreen.player.buffs.list.removeElementAt(i);
                break;
            }
        }
    }

    public final void markUpdated(final Item2 tab) {
        // The notice badge goes only on a tab other than the one shown; when no tab is current, no
        // badge is set.
        if (super.currentTab != null && super.currentTab != tab) {
            tab.hasNotice = true;
        }
        ItemWindow.changed = true;
    }

    /**
     * Resets the shared changed flag; the static initializer calls it when the class loads.
     */
    public static void cinitclone() {
        ItemWindow.changed = false;
    }

    public static void clears() {
        ItemWindow.closeButton = null;
        ItemWindow.changed = false;
    }

    static {
        // Registers this class under 106 with Static, then resets the shared flag.
        Static.regClass(106);
        cinitclone();
    }
}
