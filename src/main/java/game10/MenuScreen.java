/*
 * Builds and runs a singleton slide-in menu column. init fills the item list from the static
 * layout table, filtering entries by game state, and hands the singleton to Game.setScreen. Each
 * frame, update slides the column in by scrollSpeed until slideOffset reaches 0, or out while
 * closing until it passes -columnWidth, which clears alive. Touch in updateMotion and keys in
 * handleInput activate the chosen ActionTrigger, and selectItem maps an action code to a panel
 * option or, for -1, starts closing. clears drops the instance, the static assets and the layout,
 * so cinitclone must run again before the next init.
 */
package game10;

public final class MenuScreen extends Widget {
	public static SpriteSheet[] sprites;
	public static ImageLoader backdrop, cursor;
	private static MenuScreen instance;

	private ScrollBar scroller;
	private int[] borderColors = {0xff8f4500, 0xffffffff, 0xffffffff, 0xffffeb10};
	private boolean closing = false;
	private int scrollSpeed = 10;
	private int slideOffset;

	/**
	 * Each row is {action code, sprite index}: the first value picks the label, filters the entry
	 * and becomes the trigger's code, the second indexes sprites; for example {9, 8} gives code 9
	 * drawn with sprite 8.
	 */
	private static int[][] menuLayout;
	static {
		Static.regClass(31);
		cinitclone();
	}
	public static void cinitclone() {
	menuLayout = new int[][] {
			{0, 0},
			{12, 12},
			{7, 7},
			{2, 2},
			{13, 13},
			{3, 3},
			{5, 5},
			{6, 6},
			{9, 8},
			{11, 11},
			{8, 9}};
	}

	public static MenuScreen getInstance() {
		if (instance == null) return instance = new MenuScreen();
		return instance;
	}

	public final void init() {
		resetState();
		closing = false;
		rootButton = new ActionTrigger("", -1, this);
		// Keyboard mode starts with the first item highlighted; pointer mode starts with none
		// (-1).
		if (Game.isKeyboardMode()) selected = 0;
		else selected = -1;
		items = new ObjectList();

		// Codes up to 5 and 7, 8, 9, 11, 12, 13 always show; 6 only when Player.partyList is
		// non-empty, 10 only when the player has a membership. Codes outside Strings.labels fall
		// back to Strings.fallbackLabel.
		for (int i = 0; i < menuLayout.length; i++)
			if (menuLayout[i][0] <= 5 || (menuLayout[i][0] == 6 && Player.partyList.size() > 0) || menuLayout[i][0] == 7 || menuLayout[i][0] == 8 || menuLayout[i][0] == 9 || menuLayout[i][0] == 12 || menuLayout[i][0] == 11 || (menuLayout[i][0] == 10 && GameScreen.player.membership != null) || menuLayout[i][0] == 13) {
				ActionTrigger button = new ActionTrigger(menuLayout[i][0] >= 0 && menuLayout[i][0] < Strings.labels.length ? Strings.labels[menuLayout[i][0]] : Strings.fallbackLabel, menuLayout[i][0], this);
				button.setSprite(sprites[menuLayout[i][1]]);
				items.add(button);
			}

		columnWidth = 60;
		// The column starts 40 pixels out (-60 + 20); update adds scrollSpeed while it is
		// negative, so at speed 10 it is fully in after 4 frames.
		slideOffset = -columnWidth + 20;
		itemHeight = 50;

		originX = 0;
		if (Game.leftPanel) originX = 30;
		originY = 0;
		// ClientInfo.width serves as the column's vertical extent in this class, so the last range
		// argument is the total item height minus that extent.
		scroller = new ScrollBar(originX, originY, itemHeight, ClientInfo.width, 0, 0, items.size() * itemHeight - ClientInfo.width, true);
		layoutItems();
		alive = true;
		Game.setScreen(getInstance());
		focus = rootButton;
	}

	public final void selectItem(int index, int parentIndex) {
		switch (index) {
			case -1: {
				// Code -1 belongs to rootButton; it only starts the slide-out, and update clears
				// alive once the column has left.
				closing = true;
			} break;
			case 0: {
				ObjectList list = new ObjectList();
				list.add(Game.panel.option1);
				list.add(Game.panel.option2);
				// Codes 0 and 3 open a two-entry list instead of activating one option directly.
				Game.screens.showList(list, 2, Strings.titleOptions);
			} break;
			case 1: {
				Game.panel.option2.activate();
			} break;
			case 2: {
				Game.panel.option3.activate();
			} break;
			case 3: {
				ObjectList list = new ObjectList();
				list.add(Game.panel.option4);
				list.add(Game.panel.option5);
				Game.screens.showList(list, 2, Strings.titleSettings);
			} break;
			case 4: {
				Game.panel.option5.activate();
			} break;
			case 5: {
				Game.panel.option6.activate();
			} break;
			case 6: {
				Game.panel.option7.activate();
			} break;
			case 7: {
				Game.panel.option8.activate();
			} break;
			case 8: {
				Game.panel.option9.activate();
			} break;
			case 9: {
				Game.panel.option10.activate();
			} break;
			case 10: {
				Game.panel.option11.activate();
			} break;
			case 11: {
				Game.panel.option12.activate();
			} break;
			case 12: {
				Game.panel.option13.activate();
			} break;
			case 13: {
				Game.panel.option14.activate();
			}
		}
	}

	public final void render(Canvas g) {
		Game.drawScene(g);
		int x = originX + slideOffset;

		// Tiles backdrop down the column every columnWidth pixels; the <= draws one extra tile so
		// a partial last tile still covers the bottom edge.
		for (int i = 0; i <= ClientInfo.width / columnWidth; i++)
			g.drawImage(backdrop, x, i * columnWidth, 0);

		// With the left panel on, a second strip is drawn 60 pixels left of the first.
		if (Game.leftPanel)
			for (int i = 0; i <= ClientInfo.width / columnWidth; i++)
				g.drawImage(backdrop, x - 60, i * columnWidth, 0);

		int spriteIndex = 0;
		// Cursor row 1 and the second pair of borderColors (indices 2 and 3) mark the column while
		// it is still sliding; row 0 and indices 0 and 1 when it is at rest.
		if (slideOffset != 0) spriteIndex = 1;
		g.drawImageRegion(cursor, 0, spriteIndex * 24, 13, 24, 0, x + columnWidth, ClientInfo.width / 2 - 12, 0);

		g.setColor(borderColors[spriteIndex << 1]);
		// Each edge line is split around the 24-pixel cursor centred at ClientInfo.width / 2.
		g.fillRect(x + columnWidth + 1, 0, 1, ClientInfo.width / 2 - 12);
		g.fillRect(x + columnWidth + 1, ClientInfo.width / 2 + 12, 1, ClientInfo.width / 2 - 12);

		g.setColor(borderColors[(spriteIndex << 1) + 1]);
		g.fillRect(x + columnWidth, 0, 1, ClientInfo.width / 2 - 11);
		g.fillRect(x + columnWidth, ClientInfo.width / 2 + 11, 1, ClientInfo.width / 2 - 11);

		// Everything drawn after this shifts by the scroll offset; the scene and backdrop above
		// stay unscrolled.
		g.translate(0, -scroller.offset);
		for (int i = 0; i < items.size(); i++) {
			ActionTrigger button = (ActionTrigger) items.get(i);
			int selectState = 0;
			if (selected == i) selectState = 1;
			// Each item is centred in its 50-pixel row, sprite 5 above centre and label 7 below;
			// item 2 at originY 0 has its sprite at y 120 and its label at y 132.
			button.draw(g, x + columnWidth / 2, originY + itemHeight / 2 + (i * itemHeight) - 5, (byte) selectState);
			MoveType.font.drawText(g, button.labelIcon, x + columnWidth / 2, originY + itemHeight / 2 + 7 + i * itemHeight, 2);
		}
	}

	public final void update() {
		if (! closing) {
			if (slideOffset < 0) slideOffset += scrollSpeed;
			scroller.step();
			updateMotion();
		} else {
			slideOffset -= scrollSpeed;
			// From 0 at speed 10 this takes 7 frames, since -60 is not below -columnWidth and -70
			// is.
			if (slideOffset < -columnWidth) alive = false;
		}
	}

	public final void updateMotion() {
		if (Game.touched) {
			// A touch outside the menu's area closes it; a touch inside picks the row under
			// Game.scrollY.
			if (! Game.isPointerIn(originX, originY, itemHeight, ClientInfo.width)) closing = true;
			else {
				// With scroll offset 30 and scrollY 80, (30 + 80) / 50 = 2, the third item.
				int index = (scroller.offset + Game.scrollY) / itemHeight;

				if (index >= 0 && index < items.size()) {
					ActionTrigger button = (ActionTrigger) items.get(index);
					button.activate();
					// Activating an item ends the menu at once, skipping the slide-out.
					alive = false;
				}
			}
		}

		scroller.refresh();
		super.updateMotion();
	}

	public final void handleInput() {
		int old = selected;

		// Keys 0 or 1 move up, 2 or 3 down; both keys of a pair are consumed so one press moves
		// one step.
		if (Game.isKeyDown(0) || Game.isKeyDown(1)) {
			selected--;
			Game.consumeKey(0);
			Game.consumeKey(1);
		} else if (Game.isKeyDown(2) || Game.isKeyDown(3)) {
			selected++;
			Game.consumeKey(2);
			Game.consumeKey(3);
		}

		selected = BaseCanvas.clamp(selected, items.size() - 1, false);

		if (Game.keyPressed[5]) {
			Game.clearKey(5);

			// Activation happens only for an index inside the list, so a -1 selection does
			// nothing.
			if (selected < items.size() && selected >= 0) {
				ActionTrigger button = (ActionTrigger) items.get(selected);
				button.activate();
				alive = false;
			}
		}

		// Scrolls so the chosen item's lower edge sits mid-column: item 5 with width 320 scrolls
		// to 6 * 50 - 160 = 140.
		if (old != selected && Game.isKeyboardMode()) scroller.scrollTo((selected + 1) * itemHeight - ClientInfo.width / 2);
		refreshLayout();
	}

	/**
	 * menuLayout is cleared with the assets, so cinitclone must run before the next init.
	 */
	public static void clears() {
		instance = null;
		sprites = null;
		backdrop = null;
		cursor = null;
		menuLayout = null;
	}
}
