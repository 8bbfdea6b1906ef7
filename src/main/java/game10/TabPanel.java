/*
 * Builds a centred, tabbed panel showing one StatusEffect, with four tab screens (an EventLog, a
 * HeaderBar, an ItemList and a FooterBar). The constructor pushes them onto ScreenStack in that
 * order, gives each the same content rectangle, and only then binds each to its part of the
 * StatusEffect. Arrow keys or clicks on the tab strip change selectedIndex, and selectTab makes
 * that stack entry the overlay that receives paint, update and input. The static closeButton and
 * changed flag are shared by all instances, and clears resets them. Static helpers search, or
 * remove from, Renderer.game.friendList.
 */
package game10;

public final class TabPanel extends BaseScreen {


	/**
	 * Static, so a new panel replaces the button of any earlier one; it is the only entry
	 * rebuildButtons puts in buttonList.
	 */
	private static Button	closeButton;
	private StatusEffect	statusEffect;
	public EventLog			tabBar;
	public HeaderBar		infoBar;
	public ItemList			itemList;
	public FooterBar		detailPanel;
	public static boolean	changed		= false;
	private ObjectList		buttonList	= new ObjectList();


	/**
	 * Resets changed, and is called from the static initializer.
	 */
	public static void cinitclone() {
		changed = false;
	}

	static {
		Static.regClass(106);
		cinitclone();
	}


	public TabPanel(StatusEffect statusEffect) {
		this.statusEffect = statusEffect;
		// The requested 240x220 size is clamped to the layout, leaving the status bar plus 10 px
		// of height free.
		this.width = 240;
		this.height = 220;
		this.selectedIndex = 0;
		if (this.width > Layout.maxWidth) {
			this.width = Layout.maxWidth;
		}
		if (this.height > Layout.maxHeight - Game.statusBarHeight - 10) {
			this.height = Layout.maxHeight - Game.statusBarHeight - 10;
		}
		this.left = Layout.centerX - this.width / 2;
		if (Game.fullScreen) {
			this.top = Layout.centerY - this.height / 2;
		} else {
			// When not full screen the panel moves up by half the status bar height, so it stays
			// centred in the area above the bar.
			this.top = Layout.centerY - this.height / 2 - Game.statusBarHeight / 2;
		}
		this.headerHeight = 24;
		// contentLeft is offset by the full header height, so the content area has a header-sized
		// inset on each side (see contentWidth).
		this.contentLeft = this.left + this.headerHeight + this.margin;
		this.contentTop = this.top + this.headerHeight + this.margin;
		this.contentHeight = this.height - this.headerHeight
		        - this.margin - (this.margin << 1);
		this.contentWidth = this.width - (this.headerHeight << 1)
		        - (this.margin << 1);
		// Tabs split the content width plus both margins into quarters, and contentWidth is then
		// snapped to a multiple of four tabs. At width 240, tabWidth is (240 - 48) / 4 = 48
		// whatever the margin, and contentWidth becomes 192 minus twice the margin.
		this.tabWidth = (this.contentWidth + (this.margin << 1)) / 4;
		this.contentWidth = (this.tabWidth << 2) - (this.margin << 1);
		// Two rows are added to the rows that fully fit in contentHeight.
		this.visibleRows = this.contentHeight / Game.rowHeight + 2;
		this.tabBar = new EventLog(Strings.logTitle, (byte) 3);
		EventLog log = this.tabBar;
		int x = this.contentLeft;
		int y = this.contentTop;
		int w = this.contentWidth;
		int h = this.contentHeight;
		log.left = x;
		log.top = y;
		log.width = w;
		log.height = h;
		log.margin = this.margin;
		log.visibleRows = this.visibleRows;
		// The hint label fills the bottom line of the log, starting 60 px in from its left edge.
		log.label = new TextLabel(x + 60, y + h
		        - TextLabel.getLineHeight(), w - 60);
		log.label.setText(Strings.logHint);
		log.label.setActive(true);
		log.setSelected(0, (byte) 0);
		log.firstButton = new Button(Strings.logFirstAction, 0, log);
		log.secondButton = new Button(Strings.logSecondAction, 1, log);
		log.thirdButton = new Button(Strings.logThirdAction, 2, log);
		log.fourthButton = new Button(Strings.logTitle, 3, log);
		if (!Game.fullScreen) {
			// Without full screen, the log's fourth button also acts as its soft button.
			log.softButton = log.fourthButton;
		}
		ScreenStack.push(this.tabBar);
		this.infoBar = new HeaderBar(Strings.infoTitle, (byte) 4);
		this.infoBar.setBounds(this.contentLeft, this.contentTop,
		        this.contentWidth, this.contentHeight, this.margin,
		        this.visibleRows);
		ScreenStack.push(this.infoBar);
		this.itemList = new ItemList(Strings.listTitle, (byte) 5, Renderer.game.friendList);
		ItemList list = this.itemList;
		x = this.contentLeft;
		y = this.contentTop;
		w = this.contentWidth;
		h = this.contentHeight;
		list.left = x;
		list.top = y;
		list.width = w;
		list.height = h;
		list.margin = this.margin;
		list.visibleRows = this.visibleRows;
		list.lineHeight = Game.rowHeight + 4;
		ItemList.entryFont = Fonts.listFont;
		ItemList.titleFont = Fonts.titleFont;
		// Despite the field name, each slot holds the pixel width of the matching list entry in
		// entryFont.
		list.itemIds = new int[Strings.listEntries.length];
		for (int i = 0; i < Strings.listEntries.length; ++i) {
			list.itemIds[i] = ItemList.entryFont
			        .stringWidth(Strings.listEntries[i]);
		}
		// extraItems is cleared before wrapText, so rowCount falls back to 2 unless wrapText
		// leaves extraItems set. It is also kept at no less than 2.
		list.extraItems = null;
		if (list.owner != null) {
			list.wrapText(list.owner.description, w - 6);
		}
		// Total rows are the entries, the extra entries, 3 more, and rowCount. The scroll range is
		// that many lines, plus 5 px, less the visible height.
		int rows = Strings.listEntries.length + 3 + Strings.listExtraEntries.length;
		list.rowCount = 2;
		if (list.extraItems != null) {
			list.rowCount = list.extraItems.length;
		}
		if (list.rowCount < 2) {
			list.rowCount = 2;
		}
		rows += list.rowCount;
		list.scrollBar = new ScrollBar(x, y, w, h,
		        list.lineHeight, 0, rows * list.lineHeight + 5 - h, true);
		list.scrollOffset = 0;
		list.button1 = new Button(Strings.listFirstAction, 1, list);
		list.button2 = new Button(Strings.listSecondAction, 2, list);
		list.button3 = new Button(Strings.listThirdAction, 3, list);
		ScreenStack.push(this.itemList);
		this.detailPanel = new FooterBar(Strings.listTitle, (byte) 5);
		Tab footer = this.detailPanel;
		footer.left = this.contentLeft;
		footer.top = this.contentTop;
		footer.width = this.contentWidth;
		footer.height = this.contentHeight;
		footer.margin = this.margin;
		footer.visibleRows = this.visibleRows;
		footer.setSelected(0, (byte) 0);
		ScreenStack.push(this.detailPanel);
		ScreenStack.size();
		ScreenStack.size();
		this.selectedIndex = 0;
		// Id 5 is the action handleAction treats as close.
		closeButton = new Button(Strings.closeLabel, 5,
		        this);
		if (Game.fullScreen) {
			// Full screen places the close icon 13 px in from the panel's top-right corner.
			// Otherwise the wrapped button becomes the back button.
			closeButton.place(this.left + this.width - 13, this.top
			        + 13, DisplayConfig.closeIcon, "");
		} else {
			closeButton = BaseHandler.wrapButton(
			        closeButton, 2);
			this.backButton = closeButton;
		}
		this.rebuildButtons((Button) null, (byte) -1);
		// Each tab is bound to its StatusEffect data only after all tabs are pushed and the
		// buttons are built.
		this.infoBar.source = this.statusEffect.infoData;
		this.itemList.owner = this.statusEffect;
		this.tabBar.source = this.statusEffect.logData;
		this.detailPanel.source = this.statusEffect.detailData;
		this.defaultButton = closeButton;
	}


	public final void handleAction(int action, int param) {
		switch (action) {
		case 5:
			// Action 5 comes from closeButton. Any other action is ignored.
			Game.screenManager.reset();
			break;
		}
	}


	public final void paint(Canvas canvas) {
		if (this.parentScreen != null) {
			this.parentScreen.paint(canvas);
		}
		Game.paint(canvas);
		DisplayConfig.drawFrame(canvas, this.left, this.top, this.width,
		        this.height);
		BaseHandler.drawPanel(canvas, this.contentLeft - this.margin,
		        this.contentTop - this.margin,
		        this.contentWidth + (this.margin << 1) - 1,
		        this.contentHeight + (this.margin << 1), (byte) 0, 4);
		canvas
		        .fillRect(this.left + this.headerHeight / 2, this.top,
		                this.width - this.headerHeight, this.headerHeight + (this.margin << 1));
		// Each tab is drawn from two 25x19 regions of tabImage, one at the tab's left edge and
		// one, with transform 2, at its right edge. A selected tab uses the region 19 px lower,
		// and label frame (i * 2 + frame).
		for (int i = 0; i < ScreenStack.size(); ++i) {
			Tab tab = (Tab) ScreenStack.get(i);
			int frame = 0;
			if (i == this.selectedIndex) {
				frame = 1;
			}
			canvas.drawRegion(BaseHandler.tabImage, 0, frame * 19, 25, 19,
			        0, this.contentLeft - this.margin + i * this.tabWidth, this.top
			                + this.headerHeight - 18, 0);
			canvas.drawRegion(BaseHandler.tabImage, 0, frame * 19, 25, 19,
			        2, this.contentLeft - this.margin + i * this.tabWidth +
			                this.tabWidth - 25, this.top + this.headerHeight - 18, 0);
			BaseHandler.tabLabels.drawFrame((i << 1) + frame,
			        this.contentLeft - this.margin + i * this.tabWidth + this.tabWidth / 2,
			        this.top + this.headerHeight / 2 + 3, 0, 3, canvas);
			// Tabs flagged through flagSelected show a marker near their top-left corner.
			if (tab.selected) {
				canvas.drawImage(Icons.selectedMark, this.contentLeft
				        - this.margin + i * this.tabWidth + 5, this.top + 7, 0);
			}
		}
		Game.paint(canvas);
		if (this.overlay != null) {
			Game.paint(canvas);
			this.overlay.paint(canvas);
		}
		// Buttons are drawn only while the game is not paused.
		if (!Game.isPaused()) {
			int count = this.buttonList.size();
			for (int i = 0; i < count; ++i) {
				Button button = (Button) this.buttonList.get(i);
				button.draw(canvas, button.x, button.y);
			}
		}
	}


	public final void update() {
		if (this.parentScreen != null) {
			this.parentScreen.update();
		}
		if (this.overlay != null) {
			this.overlay.update();
			// The overlay's selected flag is cleared after each update.
			if (this.overlay.selected) {
				this.overlay.selected = false;
			}
		}
		DisplayConfig.buttonSound.update();
	}


	public final void handleInput() {
		int previousIndex = this.selectedIndex;
		// Key 4 moves one tab left and key 6 one tab right, staying within 0 and the stack size
		// minus one. The tab is switched only if the index changed.
		if (Game.keys[4]) {
			Game.consumeKey(4);
			if (this.selectedIndex > 0) {
				--this.selectedIndex;
			}
		} else if (Game.keys[6]) {
			Game.consumeKey(6);
			if (this.selectedIndex < ScreenStack.size() - 1) {
				++this.selectedIndex;
			}
		}
		if (previousIndex != this.selectedIndex) {
			this.selectTab(this.selectedIndex);
		}
		if (this.overlay != null) {
			this.overlay.handleInput();
		}
		this.updateButtons();
		this.refreshMainMenu();
	}


	public final void checkClick() {
		// Buttons are ticked first, then the overlay, then the tab strip, so a click is seen by
		// each before it is consumed here.
		if (this.buttonList != null) {
			int count = this.buttonList.size();
			for (int i = 0; i < count; ++i) {
				Button button = (Button) this.buttonList
				        .get(i);
				button.tick();
			}
		}
		if (this.overlay != null) {
			this.overlay.checkClick();
		}
		// The hit area is the tab strip: 28 px high, starting 24 px above the header's lower edge
		// and spanning the content width plus both margins.
		if (Game.clicked
		        && Game.isInside(this.contentLeft - this.margin, this.top
		                + this.headerHeight - 24, this.contentWidth
		                + (this.margin << 1), 28)) {
			// map the click position on the tab strip to a tab index
			int tabIndex;
			// With a tabWidth of 48, a click 100 px right of the strip's left edge gives 100 / 48
			// = 2, the third tab.
			if ((tabIndex = (Game.clickX - (this.contentLeft - this.margin))
			        / this.tabWidth) >= 0 && tabIndex <= ScreenStack.size()) {
				this.selectedIndex = tabIndex;
				this.selectTab(this.selectedIndex);
			}
			// The click is cleared, so later handlers in the same frame do not act on it.
			Game.clicked = false;
		}
	}


	public final void selectTab(int index) {
		this.selectedIndex = index;
		if (index >= 0 && index <= ScreenStack.size()) {
			// The chosen tab becomes the overlay, the button list goes back to just closeButton,
			// and the tab is reset.
			this.overlay = (Tab) ScreenStack.get(index);
			this.rebuildButtons((Button) null, (byte) -1);
			this.overlay.reset();
		}
	}


	private void rebuildButtons(Button button, byte mode) {
		this.buttonList.clear();
		this.buttonList.add(closeButton);
	}


	public static Friend findItemById(short id) {
		if (Renderer.game.friendList == null) {
			return null;
		}
		Friend friend;
		for (int i = 0; i < Renderer.game.friendList.items
		        .size(); ++i) {
			friend = (Friend) Renderer.game.friendList.items
			        .get(i);
			// A search for id -1 never matches. The first friend with the id is returned.
			if (friend.id != -1 && friend.id == id) {
				return friend;
			}
		}
		return null;
	}


	public static Friend findItemByName(String name) {

		if (Renderer.game.friendList == null) {
			return null;
		}
		for (int i = 0; i < Renderer.game.friendList.items
		        .size(); ++i) {
			Friend friend = (Friend) Renderer.game.friendList.items
			        .get(i);
			// Returns the first friend whose name compares equal.
			if (name.compareTo(friend.name) == 0) {
				return friend;
			}
		}
		return null;
	}


	public static void removeItemByName(String name) {
		int i;
		if (Renderer.game.friendList == null) {
			return;
		}
		for (i = 0; i < Renderer.game.friendList.items
		        .size(); ++i) {
			Friend friend;
			// Only the first friend with the name is removed, and the method returns at once.
			if ((friend = (Friend) Renderer.game.friendList.items
			        .get(i)).name.compareTo(name) == 0) {
				Renderer.game.friendList.items
				        .remove(i);
				return;
			}
		}
	}


	public final void flagSelected(Tab tab) {
		// The tab is marked only when an overlay exists and is a different tab. changed is set in
		// every case.
		if (this.overlay != null && this.overlay != tab) {
			int marker = 1;
			Tab target = tab;
			target.selected = true;
		}
		changed = true;
	}


	public static void clears() {
		// Drops the shared close button and clears changed.
		closeButton = null;
		changed = false;
	}

}
