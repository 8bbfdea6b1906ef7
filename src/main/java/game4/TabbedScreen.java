/*
 * Builds and runs a centred window with four tabs (a log panel, a header bar, an item list and a
 * footer bar) that all share one content rectangle and are registered in ScreenStack in that
 * order, so a tab's position on the stack is its tab index. The constructor sizes the window,
 * builds each tab, binds the owner's data and then selects tab 0. After that, tick, handleInput,
 * handleClick and draw act only on the selected tab plus a widget list that holds just the shared
 * close button. onSelect flags other tabs as unseen and sets the static changed flag. A few static
 * helpers search and edit the friends list held by Renderer.instance.
 */
package game4;

public final class TabbedScreen
    extends BaseScreen
{
    // Widgets
    private static Button closeButton;

    // Data
    private StatusEffect owner;

    // Components
    public EventLog panel;
    public HeaderBar scrollBar;
    public ItemList itemList;
    public FooterBar bottomBar;

    // State
    public static boolean changed;
    /**
     * Buttons that draw and handleClick walk; refresh rebuilds it.
     */
    private ObjectList widgets = new ObjectList();


    public TabbedScreen(StatusEffect p) {
        this.owner = p;

        // Window size
        this.width = 240;
        this.height = 220;

        this.selectedIndex = 0;

        // Center and crop to fit clipping region
		if (this.width > Layout.screenWidth)
			this.width = Layout.screenWidth;
		// Leaves room for the soft key row plus 10 pixels; for example, with a screen 240 high and
		// soft keys 20 high the height is cut from 220 to 210.
		if (this.height > Layout.screenHeight - Game.softKeyHeight - 10)
			this.height = Layout.screenHeight - Game.softKeyHeight - 10;

        this.x = Layout.centerX - this.width / 2;
		// Without touch the window is raised by half the soft key height so it sits centred above
		// the soft keys.
		if (Game.isTouch)
			this.y = Layout.centerY - this.height / 2;
		else
			this.y = Layout.centerY - this.height / 2 - Game.softKeyHeight / 2;

        this.headerHeight = 24;
        this.contentX = x + this.headerHeight + padding;
        this.contentY = y + this.headerHeight + padding;
        // Takes off the header and three paddings: one above the content and two below it.
        this.contentHeight = this.height - this.headerHeight - padding - (padding << 1);
        this.contentWidth = this.width - (this.headerHeight << 1) - (padding << 1);
        // Width minus both headers is always contentWidth plus two paddings, so a 240 wide window
        // gives tabWidth (240 - 48) / 4 = 48 whatever the padding. Recomputing contentWidth from
        // tabWidth then makes four tabs fill the strip exactly, absorbing any remainder from the
        // division.
        this.tabWidth = (this.contentWidth + (padding << 1)) / 4;
        this.contentWidth = (this.tabWidth << 2) - (padding << 1);

        this.rowCount = this.contentHeight / Game.lineHeight + 2;

        // Init components
		{
			int X = this.contentX;
			int Y = this.contentY;
		    int w = this.contentWidth;
		    int h = this.contentHeight;
		    int pad = padding;

			// Init panel
			this.panel = new EventLog(Strings.logTitle, (byte)3);
			this.panel.x = X;
			this.panel.y = Y;
			this.panel.width = w;
			this.panel.height = h;
			this.panel.padding = pad;
			this.panel.rowCount = this.rowCount;
			this.panel.input = new InputLine(X + 60, Y + h - InputLine.lineHeight(), w - 60);
			this.panel.input.setLabel(Strings.logInputLabel);
			this.panel.input.setActive(true);
			this.panel.setSelection(0, (byte)0);
			this.panel.primaryButton = new Button(Strings.logPrimaryLabel, 0, this.panel);
			this.panel.secondaryButton = new Button(Strings.logSecondaryLabel, 1, this.panel);
			this.panel.tertiaryButton = new Button(Strings.logTertiaryLabel, 2, this.panel);
			this.panel.menuButton = new Button(Strings.logTitle, 3, this.panel);
			// On non-touch devices the menu button doubles as the panel's soft key.
			if (!Game.isTouch)
				this.panel.softKey = this.panel.menuButton;
			ScreenStack.add(this.panel);

			// Init top bar
			this.scrollBar = new HeaderBar(Strings.headerTitle, (byte)4);
			this.scrollBar.initXYWH(X, Y, w, h, pad, this.rowCount);
			ScreenStack.add(this.scrollBar);

			// Init list
			this.itemList = new ItemList(Strings.listTitle, (byte)5, Renderer.instance.friends);
			this.itemList.x = X;
			this.itemList.y = Y;
			this.itemList.width = w;
			this.itemList.height = h;
			this.itemList.padding = pad;
			this.itemList.rowCount = this.rowCount;
			this.itemList.itemHeight = Game.lineHeight + 4;
			ItemList.labelFont = Fonts.boldFont;
			ItemList.textFont = Fonts.plainFont;
			// Label widths are measured once with the bold font that is set just above, so the
			// font must be assigned before this loop.
			this.itemList.labelWidths = new int[Strings.listFieldLabels.length];
			for (int i = 0; i < Strings.listFieldLabels.length; i++) {
				this.itemList.labelWidths[i] = ItemList.labelFont.stringWidth(Strings.listFieldLabels[i]);
			}
			this.itemList.owner = this.owner;
			// Cleared so that, with no owner, no old wrapped lines are counted and lineCount falls
			// back to 2.
			this.itemList.lines = null;
			if (this.itemList.owner != null) {
				this.itemList.wrapText(this.itemList.owner.text, w - 6);
			}
			// The scroll height counts the field labels, three fixed rows, the extra labels and at
			// least two text lines. For example, 4 field labels, 2 extra labels and 5 wrapped
			// lines give 14 rows; the scroll limit is 14 * itemHeight + 5 - h.
			int rowTotal = Strings.listFieldLabels.length + 3 + Strings.listExtraLabels.length;
			this.itemList.lineCount = 2;
			if (this.itemList.lines != null) {
				this.itemList.lineCount = this.itemList.lines.length;
			}
			if (this.itemList.lineCount < 2) {
				this.itemList.lineCount = 2;
			}
			rowTotal += this.itemList.lineCount;
			this.itemList.scroller = new Scroller(X, Y, w, h, this.itemList.itemHeight, 0, rowTotal * this.itemList.itemHeight + 5 - h, true);
			this.itemList.scrollOffset = 0;
			this.itemList.primaryButton = new Button(Strings.listPrimaryLabel, 1, this.itemList);
			this.itemList.secondaryButton = new Button(Strings.listSecondaryLabel, 2, this.itemList);
			this.itemList.tertiaryButton = new Button(Strings.listTertiaryLabel, 3, this.itemList);
			ScreenStack.add(this.itemList);

			// Init bottom bar
			this.bottomBar = new FooterBar(Strings.listTitle, (byte)5);
			this.bottomBar.x = X;
			this.bottomBar.y = Y;
			this.bottomBar.width = w;
			this.bottomBar.height = h;
			this.bottomBar.padding = pad;
			this.bottomBar.rowCount = this.rowCount;
			this.bottomBar.setSelection(0, (byte)0);
			ScreenStack.add(this.bottomBar);
		}

        ScreenStack.size();
        ScreenStack.size();

        // Init first tab
        this.selectedIndex = 0;
		// On touch screens the button sits 13 pixels in from the top right corner; otherwise it
		// becomes the right soft key.
		closeButton = new Button(Strings.closeLabel, 5, this);
		if (Game.isTouch) {
	    closeButton.place(this.x + this.width - 13, this.y + 13, DisplayConfig.closeIcon, "");
        } else {
        	TabbedScreen.closeButton = BaseHandler.toSoftKey(TabbedScreen.closeButton, 2);
            rightSoftKey = closeButton;
        }

        // Fill the widget list with the close button before the first draw. The first tab is made
        // current below, once the owner data is bound.
        refresh(null, (byte) -1);

        // Bind owner data to tabs
        this.scrollBar.data = this.owner.headerData;
        this.itemList.owner = this.owner;
        this.panel.data = this.owner.logData;
        this.bottomBar.data = this.owner.footerData;
        selectTab(0);

		defaultButton = TabbedScreen.closeButton;
    }

    public final void onPress(int x, int ptr) {
        switch (x) {
            // Close 
            case 5:
                Game.navigator.back();
                break;
            default:
        }
    }

    /**
     * Draws in layers: overlay, window, content frame, tab strip, selected tab, then buttons.
     * Buttons are hidden while the game menu is shown.
     */
    public final void draw(Painter g) {
        if (overlay != null) {
            overlay.draw(g);
        }
        Game.resetClip(g);

        // Draw main window outline
        DisplayConfig.drawWindow(g, this.x, this.y, this.width, this.height);

        // Draw frame around the content
        BaseHandler.drawFrame(g, this.contentX - padding, this.contentY - padding, this.contentWidth + (padding << 1) - 1, this.contentHeight + (padding << 1), (byte) 0, 4);

        // Blank the tabs area
        g.fillRect(this.x + (this.headerHeight >> 1), this.y, this.width - this.headerHeight, this.headerHeight + (padding << 1));

        // Draw tabs boxes
        {
            int i;
            for (i = 0; i < ScreenStack.size(); i++) {
                Tab t = (Tab) ScreenStack.get(i);

                // Left and right parts
                int fr = (i == this.selectedIndex) ? 1 : 0;
                g.drawRegion(BaseHandler.tabImage, 0, fr * 19, 25, 19, 0, this.contentX - padding + i * this.tabWidth, this.y + this.headerHeight - 18, 0);
                // The right edge uses the same image with transform 2 and is placed 25 pixels in
                // from the tab's right end.
                g.drawRegion(BaseHandler.tabImage, 0, fr * 19, 25, 19, 2, this.contentX - padding + i * this.tabWidth + this.tabWidth - 25, this.y + this.headerHeight - 18, 0);

                // Tab str
                BaseHandler.tabLabels.draw((i << 1) + fr,
                                  this.contentX - padding
                                  + i * this.tabWidth + (this.tabWidth >> 1),
                                  this.y + (this.headerHeight >> 1) + 3, 0, 3, g);

                // Draw unseen icon
                if (t.unseen) {
                    g.drawImage(Icons.unseen,
                                          this.contentX - padding + i * this.tabWidth + 5,
                                          this.y + 7, 0);
                }
            }
        }

        // Draw tab
        Game.resetClip(g);
        if (this.selectedTab != null) {
            Game.resetClip(g);
            this.selectedTab.draw(g);
        }

        // Draw buttons
        if (!Game.isMenuShown()) {
            int i;
            for (i = 0; i < this.widgets.size(); i++) {
                Button b = (Button) this.widgets.get(i);
                b.draw(g, b.posX, b.posY);
            }

        }
    }

    public final void tick() {
        if (overlay != null) {
            overlay.tick();
        }

        // Update tab
        if (this.selectedTab != null) {
            this.selectedTab.tick();
            // Tabs that the selected tab covers lose their unseen marker while it ticks.
            if (this.selectedTab.unseen) {
                this.selectedTab.unseen = false;
            }
        }

        DisplayConfig.timer.update();
    }

    public final void handleInput() {
        // The old index is kept so selectTab runs only when the index actually changes.
        int t = this.selectedIndex;

        // Navigation
        if (Game.keys[4]) {
            Game.clearKey(4);
            if (this.selectedIndex > 0) {
                this.selectedIndex--;
            }
        } else if (Game.keys[6]) {
            Game.clearKey(6);
            if (this.selectedIndex < ScreenStack.size() - 1) {
                this.selectedIndex++;
            }
        }

        if (t != this.selectedIndex) {
            selectTab(this.selectedIndex);
        }

        // Handle tabs
        if (this.selectedTab != null) {
            this.selectedTab.handleInput();
        }

        // Global keys and commands run after the tab has had its own input.
        processKeys();
        processCommands();
    }

    public final void handleClick() {
        // Handle widgets
        if (this.widgets != null) {
            int i;
            for (i = 0; i < this.widgets.size(); i++) {
                Button b = (Button) this.widgets.get(i);
                b.processClick();
            }
        }

        // Handle tab
        if (this.selectedTab != null) {
            this.selectedTab.handleClick();
        }

        // Handle tab list
        if (Game.pointerPressed && Game.pointerIn(this.contentX - padding, this.y + this.headerHeight - 24, this.contentWidth + (padding << 1), 28)) {
            int t = (Game.pointerX - (this.contentX - padding)) / this.tabWidth;
            if (t >= 0 && t <= ScreenStack.size()) {
                this.selectedIndex = t;
                selectTab(this.selectedIndex);
            }

            // The press is consumed so later handlers in the same frame do not act on it again.
            Game.pointerPressed = false;
        }
    }

    /**
     * The index is stored before the range check, so selectedIndex changes even when selectedTab
     * does not.
     */
    public final void selectTab(int t) {
        this.selectedIndex = t;
        if (t < 0 || t > ScreenStack.size())
            return;
        this.selectedTab = (Tab) ScreenStack.get(t);

        // Update buttons for current tab
        refresh(null, (byte) -1);

        this.selectedTab.activate();
    }

    /**
     * Both parameters are ignored; the list is rebuilt holding only the close button.
     */
    private void refresh(Button b, byte c) {
        // Create buttons list
        this.widgets.clear();
        this.widgets.add(closeButton);
    }

    /**
     * Linear search that returns the first entry with a matching id. Entries whose id is -1 are
     * skipped, so asking for -1 returns null. A null friends list also returns null.
     */
    public static Friend findItemById(short id) {
		if ( Renderer.instance.friends == null )
			return null;
			
		for( int i = 0; i < Renderer.instance.friends.entries.size(); i++ ) {
			Friend friend;
			
			if ( ((friend = (Friend)Renderer.instance.friends.entries.get(i)).id != -1) && (friend.id == id) )
				return friend;
		}
		return null;
	}

	/**
	 * Returns the first entry whose name compares equal to n, or null.
	 */
	public static Friend findItemByName(String n) {
		if ( Renderer.instance.friends == null )
			return null;
			
		for( int i = 0; i < Renderer.instance.friends.entries.size(); i++ ) {
			Friend friend;
			
			if ( n.compareTo((friend = (Friend)Renderer.instance.friends.entries.get(i)).name) == 0 )
				return friend;
		}
		return null;
	}

	/**
	 * Removes only the first match; breaking straight after removeAt avoids walking indices that
	 * the removal has shifted.
	 */
	public static void removeItemByName( String n ) {
		if ( Renderer.instance.friends != null ) {
			for( int i = 0; i < Renderer.instance.friends.entries.size(); i++ ) {
				Friend friend;
				
				if ( (friend = (Friend)Renderer.instance.friends.entries.get(i)).name.compareTo(n) == 0 ) {
					Renderer.instance.friends.entries.removeAt(i);
					break;
				}
			}
		}
	}


    // Listeners

    public final void onSelect(Tab t) {
        // Mark a tab other than the current one as unseen
        if ((this.selectedTab != null) && (this.selectedTab != t)) {
            t.unseen = true;
        }

        // Screen changed
		changed = true;    

    }

    /**
     * Resets the static state that outlives instances, so the next screen builds a fresh close
     * button.
     */
    public static void clears() {
		// Widgets
		closeButton = null;

		changed = false;
	}
    
    static {
      	Static.regClass(106);
        cinitclone();
    }
    
    public static void cinitclone() {
        changed = false;
    }
}
