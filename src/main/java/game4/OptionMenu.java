/*
 * A side menu that slides in from the left edge, lists buttons for game screens and opens the one
 * chosen. setUp, called on the shared instance from getInstance, filters itemTable into buttons,
 * resets scroll and selection, and shows the widget. update slides the panel in or out and, while
 * it is open, forwards input. processInput and moveSelection turn pointer presses or keys into a
 * button press, and handleCommand maps an option id (the ids given to the buttons) to a screen.
 */
package game4;

public final class OptionMenu extends Widget
{
	/**
	 * Shared instance created by getInstance; clears resets it to null.
	 */
	private static OptionMenu instance = null;
	public static Sprite [] sprites;
	public static ResourceLoader background;
	public static ResourceLoader cursorImage;
	private ScrollBar scroller;
	/**
	 * Set when the menu should slide out; update then deactivates the widget once the panel is
	 * fully off-screen.
	 */
	private boolean closing = false;
	private int scrollSpeed = 10;
	/**
	 * Horizontal panel offset: negative while hidden or sliding, and 0 once fully shown.
	 */
	private int scrollOffset;

	static
	{
		Static.regClass(31);
		cinitclone();
	}

	// each entry: option id, sprite index
	public static void cinitclone()
	{
		// Rows are in display order and setUp may skip some; the first row is {0, 0}.
		itemTable = new int[][]{
				new int[2],
				new int[]{12,12},
				new int[]{7,7},
				new int[]{2,2},
				new int[]{13,13},
				new int[]{3,3},
				new int[]{5,5},
				new int[]{6,6},
				new int[]{9,8},
				new int[]{11,11},
				new int[]{8,9}
		};
	}
	
	public OptionMenu()
	{
		super();
	}
	public static OptionMenu getInstance()
	{
		if(instance == null)
		{
			instance = new OptionMenu();
			return instance;
		}
		else
		{
			return instance;
		}
	}
	public final void setUp()
	{
		this.reset();
		closing = false;
		// Id -1 makes handleCommand slide the menu closed.
		cancelButton = new  Button("",-1,this);
		if(Game.isKeyMode())
		{
			// In key mode the first row starts selected; in pointer mode no row is selected.
			selectedIndex = 0; 		
		}
		else
		{
			selectedIndex = -1;
		}
		items = new ObjectList();

		for(int i = 0; i < itemTable.length; i++)
		{
			// Ids 0 to 5, 7, 8, 9, 11, 12 and 13 are always listed; id 6 only when World.notices
			// is non-empty, and id 10 only when the local player has a clan.
			if (itemTable[i][0] <=5 || (itemTable[i][0] == 6 && World.notices.size() > 0) || itemTable[i][0]==7 || itemTable[i][0]==8||itemTable[i][0] == 9 || itemTable[i][0] == 12||itemTable[i][0] == 11
			||(itemTable[i][0] == 10 && Renderer.localPlayer.clan!=null)|| itemTable[i][0] == 13)
			{
				Button button;
				int index = itemTable[i][0];
				// Ids past the end of Strings.optionNames get the default label.
				if(index >=0 && index < Strings.optionNames.length)
				{
					button = new  Button(Strings.optionNames[index],itemTable[i][0],this);
				}
				else
				{
					button = new  Button(Strings.defaultLabel,itemTable[i][0],this);
				}
                button.setIcon(sprites[itemTable[i][1]]);
				items.add(button);
			}
		}
		panelWidth = 60;
		
		// The slide starts 40 pixels to the left; at 10 per update it reaches 0 after 4 updates.
		scrollOffset = - panelWidth + 20;
		
		itemHeight = 50;
		left = 0;
		if(Game.wideScreen)
		{
        	left = 30;
			
		}
		
		top = 0;
		
		// The scroll range is the total row height minus the screen height, e.g. 11 rows of 50 on
		// a 320-pixel screen gives 230.
		scroller = new  ScrollBar(left, top, itemHeight, Layout.screenHeight, 0, 0,items.size()*itemHeight-Layout.screenHeight, true);
		layout();
		active = true;
		Game.showWidget(OptionMenu.getInstance());	
		focusedButton=cancelButton;	
	}
	private int[] borderColors = new  int[]{0xff8f4500, 0xffffffff, 0xffffffff, 0xffffeb10};
	private static int [][]itemTable;

	public final void render(Graphics g)
	{
		Game.drawScene(g);
        
		int yAxisRepeatings;
		int xAxisRepeatings;	
		
		int x1= left + scrollOffset;
		// Tiles the background every panelWidth pixels down the screen, with one extra tile to
		// cover the remainder.
		for(int i = 0; i <= Layout.screenHeight/panelWidth; i++)
		{
			g.drawImage(background,x1,i*panelWidth,0);		
		}
		if(Game.wideScreen)
		{
			// On wide screens, a second column of tiles is drawn 60 pixels further left.
			for(int i = 0; i <= Layout.screenHeight/panelWidth; i++)
			{
				g.drawImage(background,x1-60,i*panelWidth,0);		
			}			
		}
		
		
		yAxisRepeatings = 0;

		// Frame 1 while the panel is sliding and 0 once it has settled; the frame picks the cursor
		// image row (24 pixels high) and the border colour pair, entries 0 and 1 or 2 and 3.
		if (scrollOffset != 0)
		{
			yAxisRepeatings = 1;
		}
		
		g.drawRegion(cursorImage, 0, yAxisRepeatings * 24, 13, 24, 0, x1 + panelWidth, Layout.screenHeight / 2 -12, 0);
 
		g.setColor(borderColors[yAxisRepeatings << 1]);
		// The border lines stop short of the cursor image at mid-screen, leaving a gap above and
		// below its centre.
		g.fillRect(x1 + panelWidth + 1, 0, 1, Layout.screenHeight / 2 - 12);
		g.fillRect(x1 + panelWidth + 1, Layout.screenHeight / 2 + 12, 1, Layout.screenHeight / 2 - 12);

		g.setColor(borderColors[(yAxisRepeatings << 1) + 1]);
		g.fillRect(x1 + panelWidth, 0, 1, Layout.screenHeight / 2 - 11);
		g.fillRect(x1 + panelWidth, Layout.screenHeight / 2 + 11, 1, Layout.screenHeight / 2 - 11);
	
		// The rows below are shifted up by the scroll offset.
		g.translate(0,-scroller.offset);
				
		for(int i = 0; i < items.size(); i++)
		{
			Button button = (Button)items.get(i);
			xAxisRepeatings = 0;
			if(selectedIndex == i)
			{
				xAxisRepeatings = 1;
			}
			
			// Each button is centred in its 50-pixel row with its label 12 pixels lower; the
			// selected row is drawn with state 1.
			button.draw(g, x1+panelWidth/2, top+itemHeight/2+ i*itemHeight - 5, (byte)xAxisRepeatings);
			Fonts.small.drawString(g, button.label,x1+panelWidth/2, top +7+itemHeight/2+ i*itemHeight   ,2);
		}
	}
	public final void update()
	{
		if(closing)
		{
			scrollOffset -= scrollSpeed;
			// Deactivates once the offset passes -panelWidth, e.g. from 0 it reaches -70 after
			// seven updates.
			if(scrollOffset < -panelWidth)
			{
				active = false;
			}
		}
		else
		{
			if(scrollOffset < 0)
			{
				scrollOffset+=scrollSpeed;
			}
			// Input is handled only while the panel is not closing.
			scroller.update();
			processInput();
		}
	}
	public final void processInput()
	{
		if(Game.pointerPressed)
		{
			// The hit area is the strip starting at left, itemHeight wide and the full screen
			// height; a press outside it starts closing.
			if(!Game.isPointerInside(left, top, itemHeight, Layout.screenHeight))
			{
				closing = true;
			}
			else
			{
				// The row comes from the scroll offset plus the pointer y, e.g. offset 30 and y
				// 120 give row 3; rows past the end of the list are ignored.
				int temp =(scroller.offset +Game.pointerY ) / itemHeight ;
				if (temp >= 0 && temp < items.size())
				{
					Button button = (Button)items.get(temp);
					button.press();
					active = false;
				}
			}
        }
    
    	scroller.handlePointer();
        super.processInput();
	}
	public final void moveSelection()
	{
		int prev = selectedIndex;
		// Keys 0/1 move up and keys 2/3 move down; the keys are released at once, so a held key
		// moves one row per press.
		if(Game.isKeyPressed(0) || Game.isKeyPressed(1) )
		{
			selectedIndex--;
			Game.releaseKey(0);
			Game.releaseKey(1);
		}
		else if(Game.isKeyPressed(2) || Game.isKeyPressed(3) )
		{
			selectedIndex++;	
			Game.releaseKey(2);
			Game.releaseKey(3);
		}
		// Passes the last valid index to wrapIndex to keep the selection within the list.
		selectedIndex = BaseHandler.wrapIndex(selectedIndex, items.size() - 1 , false);
		if(Game.keyStates[5])
		{
			Game.consumeKey(5);
			if( selectedIndex < items.size() && selectedIndex >= 0)
			{
				Button button = (Button)items.get(selectedIndex);
				button.press();
				active = false;
			}			
		}
		if(prev!=selectedIndex && Game.isKeyMode())
		{
			// Centres the selected row, e.g. row 3 on a 320-pixel screen scrolls to 4*50 - 160 =
			// 40.
			scroller.scrollTo((selectedIndex+1)*itemHeight-Layout.screenHeight/2);
		}
		updateHighlight();		
	}
	public final void handleCommand(int id,int type)
	{
		switch(id)
		{
			// -1 is the cancel button's id.
			case -1:
				closing = true;
			break;
			case 0:
			{
				// Ids 0 and 3 open a tab host with two screens instead of a single screen.
				ObjectList vec = new  ObjectList();
				vec.add(Game.screens.statusScreen);
				vec.add(Game.screens.attributeScreen);
				Game.tabHost.show(vec, 2,Strings.characterTitle);
			}
			break;
			case 1:
				Game.screens.attributeScreen.open();
			break;
			case 2:
				Game.screens.skillScreen.open();
			break;	
			case 3:
			{
				ObjectList vec = new  ObjectList();
				vec.add(Game.screens.friendScreen);
				vec.add(Game.screens.partyScreen);
				Game.tabHost.show(vec, 2,Strings.socialTitle);
			}
			break;	
			case 4:
				Game.screens.partyScreen.open();
			break;	
			case 5:
				Game.screens.mailScreen.open();
			break;	
			case 6:
				Game.screens.noticeScreen.open();
			break;
			case 7:
				Game.screens.settingsScreen.open();
			break;
			case 8:
				Game.screens.mapScreen.open();
			break;
			case 9:
				Game.screens.rankingScreen.open();
			break;
			case 10:
				Game.screens.clanScreen.open();
			break;
			case 11:
				Game.screens.helpScreen.open();
			break;				
			case 12:
				Game.screens.systemScreen.open();
			break;
			case 13:
				Game.screens.eventScreen.open();
			break;					
		}
	}
	/**
	 * After this call, setUp needs sprites and itemTable assigned again, since cinitclone runs
	 * only from the static block or an explicit call.
	 */
	public static void clears() {
		instance = null;
		sprites = null;
		background = null;
		cursorImage = null;
		itemTable = null;
	}
}
