/*
 * Builds a centered tabbed window over the shared ScreenStack. The constructor sizes the frame,
 * creates four panels with identical inner bounds, pushes them onto ScreenStack and binds them to
 * data held by the host StatusEffect. The index in selected picks a panel from ScreenStack;
 * setSelected stores it as activeTab, and update, draw, handleInput and release forward to that
 * panel. The close button is static, so every instance shares it and clears drops it. The static
 * helpers search the friend entries held by Renderer.instance.
 */
package game3;

public final class TabbedMenu extends BaseScreen {

    private StatusEffect host;
    public EventLog headerPanel;
    public HeaderBar scrollPanel;
    public ItemList contentPanel;
    public FooterBar footerBar;
    public static boolean visible;
    /**
     * Static and shared by all instances; each constructor replaces it and clears sets it back to
     * null.
     */
    private static Button closeButton = null;
    private ObjectList buttons;

    static {
        Static.regClass(106);
        cinitclone();
    }

    /**
     * Resets the shared visible flag; it runs from the static initializer and can be called again
     * to reset it.
     */
    public static void cinitclone() {
        visible = false;
    }

    public TabbedMenu(StatusEffect themax_health) {
        this.buttons = new ObjectList();
        this.host = themax_health;
        this.width = 240;
        this.height = 220;
        this.selected = 0;
        if (this.width > Layout.screenWidth) {
            this.width = Layout.screenWidth;
        }
        // Keeps the window above the softkey bar with a 10 pixel margin.
        if (this.height > Layout.screenHeight - Game.softkeyHeight - 10) {
            this.height = Layout.screenHeight - Game.softkeyHeight - 10;
        }
        this.left = Layout.centerX - this.width / 2;
        if (Game.touchScreen) {
            this.top = Layout.centerY - this.height / 2;
        } else {
            // Without a touch screen the window is lifted by half the softkey height, which
            // centers it in the area above the softkeys.
            this.top = Layout.centerY - this.height / 2 - Game.softkeyHeight / 2;
        }
        this.titleH = 24;
        this.innerX = this.left + this.titleH + this.pad;
        this.innerY = this.top + this.titleH + this.pad;
        this.innerH = this.height - this.titleH - this.pad - (this.pad << 1);
        this.innerW = this.width - (this.titleH << 1) - (this.pad << 1);
        // Tab width is chosen so that four tabs span the inner width plus both pads. With width
        // 240 and titleH 24, innerW is 192 - 2*pad, so tabW is 192 / 4 = 48 for any pad. The next
        // line then trims innerW to a multiple of four tabs: a width clamped to 230 gives tabW 45
        // and innerW 180 - 2*pad.
        this.tabW = (this.innerW + (this.pad << 1)) / 4;
        this.innerW = (this.tabW << 2) - (this.pad << 1);
        this.rows = this.innerH / Game.lineHeight + 2;
        this.headerPanel = new EventLog(Strings.logTitle, (byte) 3);
        this.headerPanel.setBounds(this.innerX, this.innerY, this.innerW, this.innerH, this.pad, this.rows);
        ScreenStack.add(this.headerPanel);
        this.scrollPanel = new HeaderBar(Strings.headerTitle, (byte) 4);
        this.scrollPanel.setBounds(this.innerX, this.innerY, this.innerW, this.innerH, this.pad, this.rows);
        ScreenStack.add(this.scrollPanel);
        this.contentPanel = new ItemList(Strings.listTitle, (byte) 5, Renderer.instance.friends);
        this.contentPanel.setBounds(this.innerX, this.innerY, this.innerW, this.innerH, this.pad, this.rows);
        ScreenStack.add(this.contentPanel);
        this.footerBar = new FooterBar(Strings.listTitle, (byte) 5);
        this.footerBar.setBounds(this.innerX, this.innerY, this.innerW, this.innerH, this.pad, this.rows);
        ScreenStack.add(this.footerBar);
        ScreenStack.size();
        ScreenStack.size();
        this.selected = 0;
        // Command id 5 is the one onCommand maps to navigating back.
        closeButton = new Button(Strings.close, 5, this);
        if (Game.touchScreen) {
            closeButton.setup(this.left + this.width - 13, this.top + 13, DisplayConfig.closeIcon, "");
        } else {
            // On non-touch devices the close action becomes softkey 2 instead of an on-screen
            // icon.
            closeButton = BaseHandler.toSoftkey(closeButton, 2);
            wrappedClose = closeButton;
        }
        rebuildButtons(null, (byte) -1);
        this.scrollPanel.data = this.host.scrollData;
        this.contentPanel.owner = this.host;
        this.headerPanel.data = this.host.headerData;
        this.footerBar.data = this.host.footerData;
        this.setSelected(0);
        // Close starts with focus, so a softkey or key press reaches it before any tab content.
        focus = closeButton;

    }

    @Override
    public void onCommand(int i, int i2) {
        switch (i) {
            case 5:
                Game.navigator.back();
                break;
        }
    }

    @Override
    public void draw(Graphics g) {
        // The overlay is drawn first, so the window is painted on top of it.
        if (overlayScreen != null) {
            overlayScreen.draw(g);
        }
        Game.resetClip(g);
        DisplayConfig.drawWindow(g, this.left, this.top, this.width, this.height);
        BaseHandler.drawFrame(g, this.innerX - this.pad, this.innerY - this.pad, this.innerW + (this.pad << 1) - 1, this.innerH + (this.pad << 1), (byte) 0, 4);
        g.fillRect(this.left + this.titleH / 2, this.top, this.width - this.titleH, this.titleH + (this.pad << 1));
        for (int i = 0; i < ScreenStack.size(); i++) {
            Tab t = (Tab) ScreenStack.get(i);
            int oo = 0;
            if (i == this.selected) {
                oo = 1;
            }
            // Row oo * 19 of the tab image picks the plain or selected look. The second call uses
            // transform 2, the mirror transform of the J2ME drawRegion, to draw the same edge
            // flipped at the right end of the tab.
            g.drawRegion(BaseHandler.tabImage, 0, oo * 19, 25, 19, 0, this.innerX - this.pad + i * this.tabW, this.top + this.titleH - 18, 0);
            g.drawRegion(BaseHandler.tabImage, 0, oo * 19, 25, 19, 2, this.innerX - this.pad + i * this.tabW + this.tabW - 25, this.top + this.titleH - 18, 0);
            // Each tab has two label frames, plain and selected. Tab 2 while selected uses frame
            // (2 << 1) + 1 = 5.
            BaseHandler.tabLabels.drawFrame((i << 1) + oo, this.innerX - this.pad + i * this.tabW + this.tabW / 2, this.top + this.titleH / 2 + 3, 0, 3, g);
            if (t.flagged) {
                g.drawImage(Icons.marker, this.innerX - this.pad + i * this.tabW + 5, this.top + 7, 0);
            }
        }
        Game.resetClip(g);
        if (this.activeTab != null) {
            Game.resetClip(g);
            this.activeTab.draw(g);
        }
        if (!Game.buttonsHidden()) {
            for (int i2 = 0; i2 < this.buttons.size(); i2++) {
                Button b = (Button) this.buttons.get(i2);
                b.draw(g, b.x, b.y);
            }
        }
    }

    @Override
    public void release() {
        if (overlayScreen != null) {
            overlayScreen.release();
        }
        if (this.activeTab != null) {
            this.activeTab.release();
            // Viewing a tab clears the marker that markSelected set on it.
            if (this.activeTab.flagged) {
                this.activeTab.flagged = false;
            }
        }
        DisplayConfig.cache.clear();
    }

    @Override
    public void update() {
        int oldSelected = this.selected;
        // Key 4 steps to the tab on the left and key 6 to the tab on the right, clamped at both
        // ends. Because left is checked first, it wins when both keys are down.
        if (Game.keyPressed[4]) {
            Game.releaseKey(4);
            if (this.selected > 0) {
                --this.selected;
            }
        } else if (Game.keyPressed[6]) {
            Game.releaseKey(6);
            if (this.selected < ScreenStack.size() - 1) {
                ++this.selected;
            }
        }
        // The panel is switched only when the index moved, so onShow is not called again on every
        // frame.
        if (oldSelected != this.selected) {
            this.setSelected(this.selected);
        }
        if (this.activeTab != null) {
            this.activeTab.update();
        }
        updateScreen();
        updateSoftkeys();
    }

    @Override
    public void handleInput() {
        if (this.buttons != null) {
            for (int i = 0; i < this.buttons.size(); ++i) {
                Button b = (Button) this.buttons.get(i);
                b.handleInput();
            }
        }
        if (this.activeTab != null) {
            this.activeTab.handleInput();
        }
        // The hit strip starts at top + titleH - 24, which equals top when titleH is 24, and is 28
        // pixels tall, covering the tab headers.
        if (Game.pointerPressed && Game.pointerInside(this.innerX - this.pad, this.top + this.titleH - 24, this.innerW + (this.pad << 1), 28)) {
            // index of the tab under the pointer
            int tt = (Game.pointerX - (this.innerX - this.pad)) / this.tabW;
            if (tt >= 0 && tt <= ScreenStack.size()) {
                this.selected = tt;
                this.setSelected(this.selected);
            }
            // Clearing the flag stops the same tap from being read as pressed again.
            Game.pointerPressed = false;
        }
    }

    /**
     * The index is stored even when it is out of range. In that case the method returns early, and
     * activeTab and the buttons stay unchanged.
     */
    public void setSelected(int selected) {
        this.selected = selected;
        if (selected < 0) {
            return;
        }
        if (selected > ScreenStack.size()) {
            return;
        }
        this.activeTab = (Tab) ScreenStack.get(selected);
        this.rebuildButtons(null, (byte) -1);
        this.activeTab.onShow();
    }

    private void rebuildButtons(Button but, byte param) {
        this.buttons.clear();
        this.buttons.add(closeButton);
    }

    public static Friend findItemById(short entryId) {
        if (Renderer.instance.friends == null) {
            return null;
        }
        for (int i = 0; i < Renderer.instance.friends.entries.size(); ++i) {
            Friend e = (Friend) Renderer.instance.friends.entries.get(i);
            // Entries with id -1 never match, so a search for -1 returns null.
            if (e.id != -1 && e.id == entryId) {
                return e;
            }
        }
        return null;
    }

    public static Friend findItemByName(String Name) {
        if (Renderer.instance.friends == null) {
            return null;
        }
        for (int i = 0; i < Renderer.instance.friends.entries.size(); ++i) {
            Friend e = (Friend) Renderer.instance.friends.entries.get(i);
            // The match is exact and case-sensitive, and the first entry that matches is returned.
            if (Name.compareTo(e.name) == 0) {
                return e;
            }
        }
        return null;
    }

    public static void removeItemByName(String Name) {
        if (Renderer.instance.friends == null) {
            return;
        }
        for (int i = 0; i < Renderer.instance.friends.entries.size(); ++i) {
            Friend e = (Friend) Renderer.instance.friends.entries.get(i);
            if (e.name.compareTo(Name) == 0) {
                // Only the first matching entry is removed. Returning right away avoids stepping
                // past the entry that shifts into index i.
                Renderer.instance.friends.entries.remove(i);
                return;
            }
        }
    }

    // flags a tab other than the active one so its marker is drawn
    public void markSelected(Tab le) {
        if (this.activeTab != null) {
            if (this.activeTab != le) {
                le.flagged = true;
            }
        }
        // Set whether or not a tab was flagged, and also when no tab is active.
        visible = true;
    }

    /**
     * Drops the shared close button and resets visible; a new TabbedMenu creates the button again.
     */
    public static void clears() {
        closeButton = null;
        visible = false;
    }
}
