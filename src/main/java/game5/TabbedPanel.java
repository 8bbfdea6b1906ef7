/*
 * Builds a centered window screen holding four panels (chat log, header, item list, footer), which
 * it registers on ScreenStack in that order and switches between as tabs. The constructor sizes
 * the window to the screen, splits the header into four equal tab slots and binds each panel to
 * data from the friend entry. Left/right keys or a touch on the header change selectedTab, and
 * selectTab then loads activeTab from ScreenStack by that index. Rendering and input are passed on
 * to activeTab. Any panel change reported through markChanged sets the static dirty flag.
 */
package game5;

public final class TabbedPanel extends BaseScreen {
	/**
	 * Buttons drawn by render and touched in updateTouch; rebuildButtons refills it with only
	 * closeButton.
	 */
	private ObjectList	buttons = new ObjectList();

	private FriendEntry	owner;

	public EventLog		mainPanel;
	public HeaderBar	scrollBar;
	public ItemList		itemList;
	public FooterBar	footer;

	/**
	 * Static, so it is shared across instances; each constructor replaces it and clears drops it.
	 */
	private static Button	closeButton;

	/**
	 * Set by markChanged on every reported change; only cinitclone and clears reset it.
	 */
	public static boolean dirty;

	static {
		Static.regClass(106);
		cinitclone();
	}

	public static void cinitclone() {
		dirty = false;
	}

	public TabbedPanel(FriendEntry friend) {
		owner = friend;

		width = 240;
		height = 220;

		selectedTab = 0;

		// Clamps the fixed 240x220 size so the window fits the screen, keeping the soft bar and 10
		// px free below.
		if (width > Layout.screenWidth) {
			width = Layout.screenWidth;
		}

		if (height > Layout.screenHeight - Game.softBarHeight - 10) {
			height = Layout.screenHeight - Game.softBarHeight - 10;
		}

		x = Layout.centerX - width / 2;
		// Without touch, the window is raised by half the soft bar so it centers in the space
		// above the soft keys.
		if (Game.touchMode)
			y = Layout.centerY - height / 2;
		else
			y = Layout.centerY - height / 2 - Game.softBarHeight / 2;

		headerHeight = 24;
		contentX = x + headerHeight + padding;
		contentY = y + headerHeight + padding;
		// Padding is taken once for the top and twice for the bottom.
		contentHeight = height - headerHeight - padding - (padding << 1);
		contentWidth = width - (headerHeight << 1) - (padding << 1);
		// four tabs share the header width
		tabWidth = (contentWidth + (padding << 1)) / 4;
		// Rounds the content width down to a whole multiple of the tab width. For example, width
		// 240 gives contentWidth + 2*padding = 192, so tabWidth is 48 for any padding and
		// contentWidth becomes 192 - 2*padding.
		contentWidth = (tabWidth << 2) - (padding << 1);
		visibleRows = contentHeight / Game.lineHeight + 2;

		mainPanel = new EventLog(Strings.chatLabel, (byte) 3);
		mainPanel.x = contentX;
		mainPanel.y = contentY;
		mainPanel.width = contentWidth;
		mainPanel.height = contentHeight;
		mainPanel.padding = padding;
		mainPanel.visibleRows = visibleRows;
		// input line along the bottom of the panel
		mainPanel.inputField = new InputField(contentX + 60, contentY + contentHeight - InputField.getHeight(), contentWidth - 60);
		mainPanel.inputField.setHint(Strings.inputHint);
		mainPanel.inputField.setEnabled(true);
		mainPanel.select(0, (byte) 0);
		mainPanel.sendButton = new Button(Strings.sendLabel, 0, mainPanel);
		mainPanel.clearButton = new Button(Strings.clearLabel, 1, mainPanel);
		mainPanel.historyButton = new Button(Strings.historyLabel, 2, mainPanel);
		mainPanel.chatButton = new Button(Strings.chatLabel, 3, mainPanel);

		if (!Game.touchMode)
			mainPanel.softKey = mainPanel.chatButton;
		ScreenStack.add(mainPanel);
		scrollBar = new HeaderBar(Strings.headerTitle, (byte) 4);
		scrollBar.setBounds(contentX, contentY, contentWidth, contentHeight, padding, visibleRows);
		ScreenStack.add(scrollBar);

		itemList = new ItemList(Strings.itemsTitle, (byte) 5, Renderer.localPlayer.itemStore);
		itemList.x = contentX;
		itemList.y = contentY;
		itemList.width = contentWidth;
		itemList.height = contentHeight;
		itemList.padding = padding;
		itemList.visibleRows = visibleRows;
		itemList.rowHeight = Game.lineHeight + 4;
		ItemList.textFont = Fonts.normal;
		ItemList.titleFont = Fonts.bold;
		// Each column starts as wide as its heading text in the normal font.
		itemList.columnWidths = new int[Strings.itemColumns.length];
		for (int col = 0; col < Strings.itemColumns.length; col++) {
			itemList.columnWidths[col] = ItemList.textFont.stringWidth(Strings.itemColumns[col]);
		}
		itemList.descriptionLines = null;
		itemList.owner = owner;
		if (itemList.owner != null) {
			itemList.wrapDescription(itemList.owner.description, contentWidth - 6);
		}
		// The row total counts the columns, the detail lines, three further rows and at least two
		// description rows. For example, 3 columns, 4 details and 5 wrapped lines give 15 rows.
		// With rowHeight 16 and contentHeight 150, the scroll range is 15*16+5-150 = 95.
		int rowCount = Strings.itemColumns.length + 3 + Strings.itemDetails.length;
		itemList.descriptionLineCount = 2;
		if (itemList.descriptionLines != null) {
			itemList.descriptionLineCount = itemList.descriptionLines.length;
		}
		if (itemList.descriptionLineCount < 2) {
			itemList.descriptionLineCount = 2;
		}
		int totalRows = rowCount + itemList.descriptionLineCount;
		itemList.scroller = new Scroller(contentX, contentY, contentWidth, contentHeight, itemList.rowHeight, 0,
				totalRows * itemList.rowHeight + 5 - contentHeight, true);
		itemList.scrollTop = 0;
		itemList.useButton = new Button(Strings.useLabel, 1, itemList);
		itemList.dropButton = new Button(Strings.dropLabel, 2, itemList);
		itemList.infoButton = new Button(Strings.infoLabel, 3, itemList);
		ScreenStack.add(itemList);

		footer = new FooterBar(Strings.itemsTitle, (byte) 5);
		footer.x = contentX;
		footer.y = contentY;
		footer.width = contentWidth;
		footer.height = contentHeight;
		footer.padding = padding;
		footer.visibleRows = visibleRows;
		footer.select(0, (byte) 0);
		ScreenStack.add(footer);
		ScreenStack.size();
		ScreenStack.size();
		selectedTab = 0;
		// Action id 5 matches the only case in handleAction, which goes back a screen.
		closeButton = new Button(Strings.closeLabel, 5, this);

		if (Game.touchMode) {
			// With touch, the icon sits 13 px in from the top-right corner; otherwise it becomes
			// the right soft key.
			closeButton.place(x + width - 13, y + 13, DisplayConfig.closeIcon, "");
		} else {
			closeButton = BaseHandler.asSoftKey(closeButton, 2);
			rightSoftKey = closeButton;
		}

		rebuildButtons(null, (byte) -1);

		// Setup user data changes
		scrollBar.source = owner.headerData;
		itemList.owner = owner;
		mainPanel.source = owner.logData;
		footer.source = owner.footerData;

		backButton = closeButton;
	}

	/**
	 * Only id 5 from the close button is handled; other ids are ignored.
	 */
	public final void handleAction(int mod, int action) {

		switch (mod) {
			case 5:
				Game.screenManager.back();
				break;
		}
	}

	/**
	 * Draws the popup first, then the frame, the content box, the header strip, the tab row, the
	 * active panel and, unless a menu is open, the buttons.
	 */
	public final void render(Graphics g) {

		if (popup != null)
			popup.render(g);

		Game.resetClip(g);
		DisplayConfig.drawWindow(g, x, y, width, height);
		BaseHandler.drawBox(g, contentX - padding, contentY - padding, contentWidth + (padding << 1) - 1, contentHeight + (padding << 1), (byte) 0, 4);
		g.fillRect(x + headerHeight / 2, y, width - headerHeight, headerHeight + (padding << 1));

		// Title
		for (int i = 0; i < ScreenStack.size(); ++i) {
			Tab tab = (Tab) ScreenStack.get(i);

			int offY = 0;
			if (i == selectedTab)
				offY = 1;
			// Each tab is built from two 25x19 slices: the second is mirrored and placed at the
			// tab's right end. Row 19 of the image holds the selected look.
			g.drawRegion(BaseHandler.tabImage, 0, offY * 19, 25, 19, 0, contentX - padding + i * tabWidth, y + headerHeight - 18, 0);
			g.drawRegion(BaseHandler.tabImage, 0, offY * 19, 25, 19, 2, contentX - padding + i * tabWidth + tabWidth - 25, y + headerHeight - 18, 0);
			// Two label frames per tab, normal then selected; tab 2 selected draws frame 5.
			BaseHandler.tabLabels.draw((i << 1) + offY, contentX - padding + i * tabWidth + tabWidth / 2, y + headerHeight / 2 + 3, 0, 3, g);

			// The marker shows on tabs that changed while another tab was active.
			if (tab.changed) {
				g.drawImage(Icons.changedMarker, contentX - padding + i * tabWidth + 5, y + 7, 0);
			}
		}
		Game.resetClip(g);

		// Panel
		if (activeTab != null) {
			Game.resetClip(g);
			activeTab.render(g);
		}
		if (!Game.isMenuOpen()) {
			for (int i = 0; i < buttons.size(); i++) {
				Button button = (Button) buttons.get(i);
				button.draw(g, button.x, button.y);
			}
		}
	}

	public final void dispose() {
		if (popup != null)
			popup.dispose();

		if (activeTab != null) {
			activeTab.dispose();
			// Opening the panel clears its own changed marker.
			if (activeTab.changed)
				activeTab.changed = false;
		}

		DisplayConfig.tooltip.reset();
	}

	public final void handleInput() {
		int prevTab = selectedTab;

		// Key input
		if (Game.keys[4]) {
			// The key is released so one press moves one tab. The index stays between 0 and the
			// last stack entry.
			Game.releaseKey(4);

			if (selectedTab > 0)
				--selectedTab;
		} else if (Game.keys[6]) {
			Game.releaseKey(6);

			if (selectedTab < ScreenStack.size() - 1)
				++selectedTab;
		}

		// The panel is reloaded only when the index actually moved.
		if (prevTab != selectedTab)
			selectTab(selectedTab);

		// Panel
		if (activeTab != null) {
			activeTab.handleInput();
		}

		// update and postUpdate run after the panel's own input on every call.
		update();
		postUpdate();
	}

	public final void updateTouch() {
		if (buttons != null)
			for (int i = 0; i < buttons.size(); i++) {
				Button button = (Button) buttons.get(i);
				button.handleTouch();
			}

		if (activeTab != null) {
			activeTab.updateTouch();
		}

		// The hit box runs from 24 px above the header bottom and is 28 px tall over the whole tab
		// row.
		if (Game.pointerPressed) {
			// Select tab
			if (Game.pointerIn(contentX - padding, y + headerHeight - 24,
					contentWidth + (padding << 1), 28)) {
				// For example, a touch 110 px right of the row start with tabWidth 48 selects tab
				// 2.
				int clickedTab = (Game.pointerX - (contentX - padding)) / tabWidth;

				if (clickedTab >= 0 && clickedTab <= ScreenStack.size()) {
					selectedTab = clickedTab;
					selectTab(selectedTab);
				}

				// Consumes the press so later handlers ignore it.
				Game.pointerPressed = false;
			}
		}
	}

	/**
	 * Called whenever the tab index changes, after the index is stored. onShow runs after the
	 * button list is rebuilt.
	 */
	public final void selectTab(int index) {
		this.selectedTab = index;

		if (index >= 0 && index <= ScreenStack.size()) {
			activeTab = (Tab) ScreenStack.get(index);
			rebuildButtons(null, (byte) -1);
			activeTab.onShow();
		}
	}

	/**
	 * Only the close button stays in the list, whichever tab is active.
	 */
	private void rebuildButtons(Button button, byte reason) {
		buttons.clear();

		buttons.add(closeButton);
	}

	/**
	 * Scans in order and skips entries with id -1. Returns the first match, or null if the store
	 * is missing or nothing matches.
	 */
	public static Friend findItemById(short id) {
		if (Renderer.localPlayer.itemStore == null) {
			return null;
		}
		for (int i = 0; i < Renderer.localPlayer.itemStore.entries.size(); i++) {
			Friend item;

			if (((item = (Friend) Renderer.localPlayer.itemStore.entries.get(i)).id != -1) && (item.id == id)) {
				return item;
			}
		}
		return null;
	}

	public static Friend findItemByName(String name) {
		if (Renderer.localPlayer.itemStore == null) {
			return null;
		}
		for (int i = 0; i < Renderer.localPlayer.itemStore.entries.size(); ++i) {
			Friend item = (Friend) Renderer.localPlayer.itemStore.entries.get(i);
			// name must not be null, because compareTo is called on it.
			if (name.compareTo(item.name) == 0) {
				return item;
			}
		}
		return null;
	}

	public static void removeItemByName(String name) {
		if (Renderer.localPlayer.itemStore != null) {
			for (int i = 0; i < Renderer.localPlayer.itemStore.entries.size(); ++i) {
				Friend item;

				// Only the first entry with that name is removed, because the method returns right
				// after removeAt.
				if (((item = (Friend) Renderer.localPlayer.itemStore.entries.get(i)).name.compareTo(name) == 0) ) {
					Renderer.localPlayer.itemStore.entries.removeAt(i);
					return;
				}
			}
		}
	}

	/**
	 * Only a tab other than the active one gets the marker, and nothing is marked while no tab is
	 * active. dirty is set in every case.
	 */
	public final void markChanged(Tab tab) {
		if (activeTab != null && activeTab != tab) {
			tab.changed = true;
		}

		dirty = true;
	}

	/**
	 * Drops the shared close button and resets the flag.
	 */
	public static void clears() {
		closeButton = null;
		dirty = false;
	}
}
