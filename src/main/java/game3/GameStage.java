/*
 * Provides a singleton slide-in side menu of icon buttons. setup builds buttons from levelTable,
 * sizes a ScrollBar to them and shows the dialog. updateScroll slides the panel in from
 * slideOffset -40, runs pointer input, and on exit slides it out until active goes false. Pressing
 * a button passes its id to handleAction, which opens the matching screen. render draws the strip,
 * the arrow tab and the scrolled buttons.
 */
package game3;

public final class GameStage extends Widget
{
    private static GameStage m_inst_GameStage;
    
    public static Sprite[] icons;
    
    public static ResourceLoader stripImage;
    
    public static ResourceLoader arrowImage;
    
    private ScrollBar scroller;
    
    private boolean exiting = false;
    
    private int slideSpeed = 10;
    
    private int slideOffset;
    
    /**
     * Each row holds an action id (used as button id and label index) and an icon index. The
     * filter in setup keeps every row except id 6 without a party and id 10 without a guild.
     */
    private static int[][] levelTable;
    
    /**
     * render reads pairs by frame: entries 0 and 1 while fully open, entries 2 and 3 while
     * sliding.
     */
    private int[] colors = new int[] {-7387904, -1, -1, -5360};
    
    static 
    {
        Static.regClass(31);
		cinitclone();
    }
    
    public static void cinitclone() {
    	levelTable = (new int[][]{new int[2], {12, 12}, {7, 7}, {2, 2}, {13, 13}, {3, 3}, {5, 5}, {6, 6}, {9, 8}, {11, 11}, {8, 9}});
    }
    
    public static GameStage getInstance()
	{
		// After clears, the next call builds a fresh instance.
		return m_inst_GameStage == null ? m_inst_GameStage = new GameStage() : m_inst_GameStage;
	}
    
    public final void setup() {
		resetState();
		exiting = false;
		cancelButton = new Button("", -1, this);

		if (Game.isKeypadMode())
			selectedIndex = 0; 
		else {
			// A pointer-driven menu starts with no highlighted row.
			selectedIndex = -1;
		}
		items = new ObjectList();

		for (int i = 0; i < levelTable.length; ++i) {
			if ((levelTable[i][0] <= 5) || ((levelTable[i][0] == 6) && (World.party.size() > 0)) || (levelTable[i][0] == 7) || (levelTable[i][0] == 8) || (levelTable[i][0] == 9)
					|| (levelTable[i][0] == 12) || (levelTable[i][0] == 11) || ((levelTable[i][0] == 10) && (GameScreen.localPlayer.guild != null)) || (levelTable[i][0] == 13)) {
				// Ids outside menuLabels fall back to the default label.
				Button b = new Button(levelTable[i][0] >= 0 && levelTable[i][0] < Strings.menuLabels.length ? Strings.menuLabels[levelTable[i][0]] : Strings.defaultLabel,
						levelTable[i][0], this);
				b.setIcon(icons[levelTable[i][1]]);
				items.add(b);
			}
		}
		panelWidth = 60;
		slideOffset = -40;
		
		itemHeight = 50;
		left = 0;
		if (Game.hasSidePanel) {
			left = 30;
		}
		top = 0;
		// The scroll limit is content height minus screen height. For example, 11 rows of 50 px on
		// a 320 px screen allow a 230 px scroll.
		scroller = new ScrollBar(left, top, itemHeight, Screen2.height, 0, 0, items.size() * itemHeight - Screen2.height, true);
		

		layout();

		active = true;
		Game.showDialog(getInstance());
		focusButton = cancelButton;
	}
    
    public final void handleAction(int id, int arg)
	{
		// Ids 0 to 13 match levelTable's first column, and -1 is the cancel button created in
		// setup. Cases 0 and 3 open two screens as tabs.
		switch (id)
		{
			case -1:
				exiting = true;
				break;

			case 0:
				ObjectList pq = new ObjectList();
				pq.add(Game.screens.infoScreen);
				pq.add(Game.screens.statusScreen);
				Game.tabDialog.show(pq, 2, Strings.infoTabsTitle);
				break;

			case 1:
				Game.screens.statusScreen.open();
				break;

			case 2:
				Game.screens.skillScreen.open();
				break;

			case 3:
				ObjectList pq1 = new ObjectList();
				pq1.add(Game.screens.questScreen);
				pq1.add(Game.screens.questLogScreen);
				Game.tabDialog.show(pq1, 2, Strings.questTabsTitle);
				break;

			case 4:
				Game.screens.questLogScreen.open();
				break;

			case 5:
				Game.screens.friendScreen.open();
				break;

			case 6:
				Game.screens.partyScreen.open();
				break;

			case 7:
				Game.screens.mailScreen.open();
				break;

			case 8:
				Game.screens.shopScreen.open();
				break;

			case 9:
				Game.screens.rankingScreen.open();
				break;

			case 10:
				Game.screens.guildScreen.open();
				break;

			case 11:
				Game.screens.settingScreen.open();
				break;

			case 12:
				Game.screens.helpScreen.open();
				break;
				
			case 13:
				Game.screens.eventScreen.open();
				break;
		}
	}
    
    public final void render(Graphics g)
	{
		Game.prepareGraphics(g);
		int xOffs = left + slideOffset;

		// Tiles the strip every 60 px, drawing height/60 + 1 copies to cover the remainder. For
		// example, a height of 320 draws six tiles.
		for (int i = 0; i <= Screen2.height / panelWidth; ++i)
			g.drawImage(stripImage, xOffs, i * panelWidth, 0);

		if (Game.hasSidePanel)
		{
			for (int i = 0; i <= Screen2.height / panelWidth; ++i)
				g.drawImage(stripImage, xOffs - 60, i * panelWidth, 0);
		}

		int front = 0;

		// Frame 1 of the arrow and the second color pair are used while the panel is sliding.
		if (slideOffset != 0)
			front = 1;
		
		g.drawRegion(arrowImage, 0, front * 24, 13, 24, 0, xOffs + panelWidth, Screen2.height / 2 - 12, 0);

		g.setColor(colors[front << 1]);
		// The divider has a gap of 24 px, or 22 px for the inner column, around the arrow at
		// mid-height.
		g.fillRect(xOffs + panelWidth + 1, 0, 1, Screen2.height / 2 - 12);
		g.fillRect(xOffs + panelWidth + 1, Screen2.height / 2 + 12, 1, Screen2.height / 2 - 12);

		g.setColor(colors[(front << 1) + 1]);
		g.fillRect(xOffs + panelWidth, 0, 1, Screen2.height / 2 - 11);
		g.fillRect(xOffs + panelWidth, Screen2.height / 2 + 11, 1, Screen2.height / 2 - 11);

		// Only the button rows below are scrolled.
		g.translate(0, -scroller.offset);

		for (int i = 0; i < items.size(); ++i)
		{
			Button b = (Button)items.get(i);
			int highlight = 0;

			if (selectedIndex == i)
				highlight = 1;

			b.draw(g, xOffs + panelWidth / 2, top + itemHeight / 2 + i * itemHeight - 5, (byte)highlight);
			Region.labelFont.drawString(g, b.label, xOffs + panelWidth / 2, top + itemHeight / 2 + 7 + i * itemHeight, 2);
		}
	}
    
    public final void updateScroll()
	{
		if (exiting == false)
		{
			// Slides in 10 px per call, from -40 to 0 in four calls.
			if (slideOffset < 0)
				slideOffset += slideSpeed;

			scroller.update();
			updateCursor();
		}
		else
		{
			// Exiting from 0 takes seven calls to pass -60.
			slideOffset -= slideSpeed;

			if (slideOffset < -panelWidth)
				active = false;
		}
	}
    
    public final void updateCursor()
	{
		if (Game.pointerPressed)
		{
			// The hit area is itemHeight wide. A press outside it starts the slide-out.
			if (Game.isPointerIn(left, top, itemHeight, Screen2.height) == false)
				exiting = true;
			else
			{
				// For example, a scroll offset of 30 and pointerY 95 give (30 + 95) / 50 = row 2.
				int index = (scroller.offset + Game.pointerY) / itemHeight;

				if ((index >= 0) && (index < items.size()))
				{
					Button b = (Button)items.get(index);
					b.press();
					// A pressed button closes the menu at once, without the slide-out.
					active = false;
				}
			}
		}

		scroller.handlePointer();
		super.updateCursor();
	}
    
    public final void handleInput()
	{
		int lastCurIndex = selectedIndex;

		// Keys 0 and 1 move up, and keys 2 and 3 move down. Releasing them makes each press move
		// only one row.
		if ((Game.isKeyHeld(0)) || (Game.isKeyHeld(1)))
		{
			selectedIndex--;
			Game.releaseKey(0);
			Game.releaseKey(1);
		}
		else if ((Game.isKeyHeld(2)) || (Game.isKeyHeld(3)))
		{
			selectedIndex++;
			Game.releaseKey(2);
			Game.releaseKey(3);
		}

		selectedIndex = UiUtil.clampIndex(selectedIndex, items.size() - 1, false);

		if (Game.keyPressed[5])
		{
			Game.clearKeyPress(5);

			if ((selectedIndex < items.size()) && (selectedIndex >= 0))
			{
				((Button)items.get(selectedIndex)).press();
				active = false;
			}
		}

		if ((lastCurIndex != selectedIndex) && (Game.isKeypadMode()))
			scroller.scrollTo((selectedIndex + 1) * itemHeight - Screen2.height / 2);

		updateFocus();
	}
    
    public static void clears()
	{
		m_inst_GameStage = null;
		icons = null;
		stripImage = null;
		arrowImage = null;
		levelTable = null;
	}
}
