/*
 * Shows a vertical menu strip that slides in from the left. A single instance is kept. init builds
 * buttons from menuLayout, filtered by party and guild state, and sets up a scroll list. update
 * slides the strip in, or back out when closing until fully hidden. A tap or the fire key
 * activates a button, and onMenuSelect maps its option code to a panel or choice dialog.
 */
package game7;

public final class StageScreen extends Screen
{

	public StageScreen()
	{
		closing = false;
	}

	/**
	 * Created lazily and reused until clears() drops it.
	 */
	public static StageScreen getInstance()
	{
		if (instance == null)
		{
			instance = new StageScreen();
		}
		return instance;
	}

	public static void cinitclone()
	{
		// each row: menu option code, icon index into itemImages
		menuLayout = new int[][]
		{
			{
				0, 0
			}, {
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
		};
	}

	public final void init()
	{
		resetScreen();
		closing = false;
		closeButton = new BulletinEntry("", -1, this);
		// Keypad devices start with the first button highlighted; touch devices start with none
		// (-1).
		if (Client.hasKeypad())
		{
			selectedIndex = 0;
		}
		else
		{
			selectedIndex = -1;
		}
		items = new ObjectList();
		for (int i = 0; i < menuLayout.length; i++)
		{
			// Codes 0-5, 7, 8, 9, 11, 12 and 13 always appear. 6 appears only with a non-empty
			// party, and 10 only when the local player has guild info.
			if (menuLayout[i][0] <= 5 || (menuLayout[i][0] == 6 && Player.party.size() > 0) || menuLayout[i][0] == 7 || menuLayout[i][0] == 8 || menuLayout[i][0] == 9 || menuLayout[i][0] == 12 || menuLayout[i][0] == 11 || (menuLayout[i][0] == 10 && GameScreen.localPlayer.guildInfo != null) || menuLayout[i][0] == 13)
			{
				// Codes outside menuLabels get the default label instead of indexing out of range.
				BulletinEntry button = new BulletinEntry(menuLayout[i][0] >= 0 && menuLayout[i][0] < Strings.menuLabels.length ? Strings.menuLabels[menuLayout[i][0]] : Strings.defaultLabel, menuLayout[i][0], this);
				button.setIcon(itemImages[menuLayout[i][1]]);
				items.add(button);
			}
		}
		panelWidth = 60;
		slideOffset = -40;
		itemHeight = 50;
		left = 0;
		if (Client.landscape)
		{
			left = 30;
		}
		top = 0;
		// Scroll range is the total list height minus the screen: 11 buttons of 50 px on a 320 px
		// screen give 230.
		listView = new ScrollBar(left, top, itemHeight, Config2.screenHeight, 0, 0, itemHeight * items.size() - Config2.screenHeight, true);
		updateLayout();
		active = true;
		Client.setScreen(getInstance());
		// closeButton carries option -1, which onMenuSelect turns into the slide-out.
		backButton = closeButton;
	}

	/**
	 * -1 starts closing. Codes 0 and 3 open a two-entry choice dialog, and the other listed codes
	 * open one panel each. Unlisted codes do nothing.
	 */
	public final void onMenuSelect(int option, int arg)
	{
		switch (option)
		{
			case -1:
				closing = true;
				break;

			case 9: // '\t'
				Client.panels.mapPanel.open();
				break;

			case 12: // '\f'
				Client.panels.chatPanel.open();
				break;

			case 11: // '\013'
				Client.panels.rankPanel.open();
				break;

			case 7: // '\007'
				Client.panels.shopPanel.open();
				break;

			case 10: // '\n'
				Client.panels.guildPanel.open();
				break;

			case 8: // '\b'
				Client.panels.mailPanel.open();
				break;

			case 5: // '\005'
				Client.panels.friendPanel.open();
				break;

			case 6: // '\006'
				Client.panels.partyPanel.open();
				break;

			case 2: // '\002'
				Client.panels.itemPanel.open();
				break;

			case 13: // '\r'
				Client.panels.optionPanel.open();
				break;

			case 0: // '\0'
				ObjectList buttons = new ObjectList();
				buttons.add(Client.panels.statusPanel);
				buttons.add(Client.panels.skillPanel);
				Client.choiceDialog.show(buttons, 2, Strings.statusMenuTitle);
				break;

			case 4: // '\004'
				Client.panels.missionPanel.open();
				break;

			case 3: // '\003'
				buttons = new ObjectList();
				buttons.add(Client.panels.questPanel);
				buttons.add(Client.panels.missionPanel);
				Client.choiceDialog.show(buttons, 2, Strings.questMenuTitle);
				break;

			case 1: // '\001'
				Client.panels.skillPanel.open();
				break;
		}
	}

	public final void draw(Graphics g)
	{
		Client.drawBackground(g);
		int x = left + slideOffset;
		// One extra tile covers the remainder: a 320 px screen gives 320/60 = 5, so six tiles are
		// drawn, down to y 300.
		for (int i = 0; i <= Config2.screenHeight / panelWidth; i++)
		{
			g.drawImage(tileImage, x, i * panelWidth, 0);
		}

		if (Client.landscape)
		{
			// In landscape, a second column 60 px further left fills the 30 px margin.
			for (int i = 0; i <= Config2.screenHeight / panelWidth; i++)
			{
				g.drawImage(tileImage, x - 60, i * panelWidth, 0);
			}
		}
		int k = 0;
		// k picks the second 24 px row of edgeImage and the second colour pair while the strip is
		// still sliding.
		if (slideOffset != 0)
		{
			k = 1;
		}
		g.drawRegion(edgeImage, 0, k * 24, 13, 24, 0, x + panelWidth, Config2.screenHeight / 2 - 12, 0);
		g.setColor(borderColors[k << 1]);
		g.fillRect(x + panelWidth + 1, 0, 1, Config2.screenHeight / 2 - 12);
		g.fillRect(x + panelWidth + 1, Config2.screenHeight / 2 + 12, 1, Config2.screenHeight / 2 - 12);
		g.setColor(borderColors[(k << 1) + 1]);
		g.fillRect(x + panelWidth, 0, 1, Config2.screenHeight / 2 - 11);
		g.fillRect(x + panelWidth, Config2.screenHeight / 2 + 11, 1, Config2.screenHeight / 2 - 11);
		g.translate(0, -listView.offset);
		for (int i = 0; i < items.size(); i++)
		{
			BulletinEntry button = (BulletinEntry)items.get(i);
			int selected = 0;
			if (selectedIndex == i)
			{
				selected = 1;
			}
			// The icon is centred in the strip 5 px above each slot's middle, and the label sits 7
			// px below it.
			button.draw(g, x + panelWidth / 2, top + itemHeight / 2 + i * itemHeight - 5, (byte) selected);
			MessageType.font.drawString(g, button.label, x + panelWidth / 2, top + itemHeight / 2 + 7 + i * itemHeight, 2);
		}

	}

	/**
	 * Each frame moves the strip by scrollSpeed. Once closing has pushed it past -panelWidth, the
	 * screen deactivates.
	 */
	public final void update()
	{
		if (!closing)
		{
			if (slideOffset < 0)
			{
				slideOffset += scrollSpeed;
			}
			listView.update();
			updateMenu();
		}
		else
		{
			slideOffset -= scrollSpeed;
			if (slideOffset < -panelWidth)
			{
				active = false;
			}
		}
	}

	public final void updateMenu()
	{
		if (Client.pointerPressed)
		{
			// A press outside the strip closes the menu instead of selecting.
			if (!Client.isPointerIn(left, top, itemHeight, Config2.screenHeight))
			{
				closing = true;
			}
			else
			{
				// The scroll offset is added so the tap maps to list coordinates: offset 100 and
				// pointerY 30 give 130 / 50, which selects index 2.
				int index = (listView.offset + Client.pointerY) / itemHeight;
				if (index >= 0 && index < items.size())
				{
					BulletinEntry button = (BulletinEntry)items.get(index);
					button.activate();
					active = false;
				}
			}
		}
		listView.handleDrag();
		super.updateMenu();
	}

	public final void handleInput()
	{
		int last = selectedIndex;
		// Keys 0/1 step up and keys 2/3 step down; the keys are released so each press moves one
		// step.
		if(Client.isKeyDown(0)|| Client.isKeyDown(1))
		{
			selectedIndex--;
			Client.releaseKey(0);
			Client.releaseKey(1);
		}
		else if(Client.isKeyDown(2)|| Client.isKeyDown(3))
		{
			selectedIndex++;
			Client.releaseKey(2);
			Client.releaseKey(3);
		}
		selectedIndex = Assets.clamp(selectedIndex, items.size() - 1, false);
		if (Client.keyHits[5])
		{
			Client.clearKeyHit(5);
			if (selectedIndex < items.size() && selectedIndex >= 0)
			{
				BulletinEntry button = (BulletinEntry)items.get(selectedIndex);
				button.activate();
				active = false;
			}
		}
		if (last != selectedIndex)
		{
			if (Client.hasKeypad())
			{
				// Keeps the selection near mid-screen: index 5 gives 300 - 160 = 140 on a 320 px
				// screen.
				listView.scrollTo((selectedIndex + 1) * itemHeight - Config2.screenHeight / 2);
			}
		}
		updateSoftKeys();
	}

	public static void clears()
	{
		instance = null;
		itemImages = null;
		tileImage = null;
		edgeImage = null;
		menuLayout = null;
	}

	private static StageScreen instance;
	public static Sprite itemImages[];
	public static ImageLoader tileImage;
	public static ImageLoader edgeImage;
	/**
	 * At 10 px per frame, the initial -40 offset slides fully in after four frames.
	 */
	private int scrollSpeed = 10;
	private boolean closing;
	private int slideOffset;
	private ScrollBar listView;
	private static int menuLayout[][];
	/**
	 * Pairs of outer and inner edge-line colours, indexed by k * 2 in draw.
	 */
	private int borderColors[] =
	{
		0xff8f4500, 0xffffffff, 0xffffffff, 0xffffEB10
	};

	/**
	 * Registers the class with Static under id 31, then builds menuLayout.
	 */
	static
	{
		Static.regClass(31);
		cinitclone();
	}
}
