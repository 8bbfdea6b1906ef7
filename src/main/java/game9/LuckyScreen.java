/*
 * Runs a lucky-draw wheel panel painted over its parent screen. The constructor lays out the panel
 * and four buttons, and the button commands ask ClientState for a draw. On each tick, update()
 * advances the effects and then advanceState(), which steps state from 1 through 4 on stateTimer.
 * paint() draws the wheel from the same state, frame, revealedCount and playerOffset fields. The
 * class never moves state from 0 to 1 and never fills playerList itself; those, like choice and
 * prizes, come in through public members.
 */
package game9;

public class LuckyScreen extends BaseScreen {

	public static LuckyScreen instance;
	public ObjectList buttons = new ObjectList();
	public ObjectList vecEff  = new ObjectList("LuckyScreen.vecEff");
	protected int  panelX,panelY,panelWidth,panelHeight;
	/**
	 * Index into buttons of the key-focused button. It starts at -1 in touch mode, where key 5
	 * presses nothing until an arrow key selects a button.
	 */
	protected int selectedIndex  = -1;
	protected int frame;
	protected int centerX,centerY;
	protected int infoX,infoY;
	protected int rowHeight;
	protected int playerOffset = 0;
	/**
	 * Counts ticks since the current state began. The negative restarts (-10 and -5) hold the
	 * frame counters still for that many ticks in states 2 and 3.
	 */
	public int stateTimer;
	public int choice;
	// 0 idle, 1-3 animation phases, 4 shows the result dialog
	public int state;
	protected MenuItem2 closeButton, choiceButton;
	private MenuItem2 infoButton, secondButton;
	protected Animation sprite8;
	protected Animation sprite6;
	protected Animation sprite7;
	/**
	 * Shared by all instances and loaded once by loadImages. clears() nulls it, so the next
	 * paintWheel loads it again.
	 */
	public static ResourceLoader []   images;

	// animation frame tables, indexed by frame
	protected int[]   symbolIndexA  = new int[] {
		0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 1, 1, 1,
		0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	/**
	 * In state 3, symbolIndexB picks the 95-pixel column of the wheel halves and symbolIndexC
	 * picks the 99-pixel row of the hub. symbolIndexA picks the centre-piece row during the first
	 * 23 ticks of state 2.
	 */
	protected int[]   symbolIndexB  = new int[] {
		0, 0, 0, 1, 1, 1, 0, 0,
		1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0,
		0,
		1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0,
		1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0,
		1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0,
		1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0,
		1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0,
		1, 0, 1, 0, 1, 0, 1, 0, 1, 0
	};
	protected int[]   symbolIndexC  = new int[] {
		0, 0, 0, 1, 1, 1, 0, 0,
		1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0,
		1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0,
		1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0,
		1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0,
		1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0,
		1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0,
		1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0,
		1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0,
		1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0,
		1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0,
		1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0,
		1, 1
	};

	public static ObjectList playerList   = null;
	/**
	 * Number of leading playerList entries hidden from the wheel during state 2. It is reset on
	 * entering state 2 and throughout state 4.
	 */
	private int revealedCount;
	private DataLoader jackpotItem;
	/**
	 * Setting this makes getJackpotX rescan the inventory. It is cleared only once a matching item
	 * is found.
	 */
	public static boolean jackpotDirty  = false;
	public Npc[] prizes;

	static {
		Static.regClass(60);
		cinitclone();
	}

	public static void cinitclone() {
		playerList = null;
		jackpotDirty = false;
	}
	
	public LuckyScreen() {
		super();
		revealedCount = 0;
		state = 0;
		panelWidth  = 260;
		panelHeight = 215;
		panelX  = Display.centerX - (panelWidth  / 2);
		panelY  = Display.centerY - (panelHeight  / 2);
		centerX   = (panelX + 100);
		centerY   = (panelY + (panelHeight >> 1) + 12);
		// (215 - 25) / 5 + 5 = 43 pixels per button row; infoY sits one row plus 15 below the
		// panel top.
		rowHeight   = ((panelHeight - 25) / 5) + 5;
		infoX   = panelX + panelWidth - 40;
		infoY   = panelY + 15 + (rowHeight);
		loadImages();
		closeButton = new MenuItem2(Strings.closeText, -1, this);
		secondButton    = new MenuItem2("",1, this);
		choiceButton  = new MenuItem2("",2,1, this);
		infoButton = new MenuItem2("",2,2,this);
		// The three draw buttons stack under the jackpot counter at infoX: one row plus 5, two
		// rows, and three rows below infoY.
		secondButton.place(infoX,infoY + rowHeight + 5, sprite8, "");
		choiceButton.place(infoX,infoY + (rowHeight << 1), sprite6,"");
		infoButton.place(infoX,infoY + (rowHeight << 1) + rowHeight ,
								sprite7,"");
		this.buttons  = new ObjectList();
		buttons.add(secondButton);
		buttons.add(choiceButton);
		buttons.add(infoButton);
		buttons.add(closeButton);

		// Touch mode pins the close icon to the panel's top-right, clamped to 9 pixels in from the
		// display edge. Key mode makes it the close soft key and starts focus on choiceButton,
		// which is index 1 in buttons.
		if(App.isTouch) {
			int i=panelX+panelWidth-13;
			if(i>Display.width-9){
				i=Display.width-9;
			}
			closeButton.place(i, panelY + 13, Display2.closeIcon  , "");
		}
		else {
			BaseHandler.styleButton(closeButton,2);
			keyCloseButton = closeButton;
			selectedIndex   = 1;
			choiceButton.focused = true;
		}
		checkJackpot();
		prizes  = null;
	}

	/**
	 * Command -1 returns the parent to its own parent, or closes the current screen when there is
	 * no parent. Command 1 requests draw type 4, and command 2 passes the button's param as the
	 * type.
	 */
	public void handleCommand(int commandType, int param) {
		switch(commandType) {
		case -1:
			if(parent   !=null) {
				parent   .returnTo(parent.parent);
			} else {
				App.currentScreen.close();
			}
			break;
			
		case 1:
			ClientState.getInstance().requestLucky((byte)4);
			break;
			
		case 2:
			ClientState.getInstance().requestLucky((byte)param);
			break;
			
		default:
			break;
		}
	}

	public final void checkJackpot() {
		for(int i=0; i<Player.inventoryList.size(); i++) {
			DataLoader item = (DataLoader)Player.inventoryList.get(i);
			if(item.kind == 4 && item.itemId == 0) {
				return;
			}
		}
	}
	
	/**
	 * Places the first eight entries on a 66-pixel ring at 45-degree steps, and later entries on a
	 * 32-pixel ring (the shift by 5) at 30 degrees plus 60-degree steps. The trig values are
	 * divided by 1000, so a value of 1000 gives the full radius.
	 */
	public void layoutPlayers() {
		for(int i=0; i<playerList.size(); i++) {
			DataLoader item = (DataLoader)playerList.get(i);
			if(i<8) {
				item.posX  = centerX+RandomUtil.cos(RandomUtil.toAngle(i*360/8))*66/1000;
				item.posY   = centerY+RandomUtil.sin(RandomUtil.toAngle(i*360/8))*66/1000;
			} else {
				item.posX  = centerX+1+(RandomUtil.cos(RandomUtil.toAngle(30+i*360/6))<<5)/1000;
				item.posY  = centerY+(RandomUtil.sin(RandomUtil.toAngle(30+i*360/6))<<5)/1000;
			}
		}
	}
	
	public void paint(Canvas g2) {
		if(parent   !=null) {
			parent   .paint(g2);
		}
		App.paintDim(g2);
		if(!App.panelHidden) {
			BaseHandler.drawPanel(g2,panelX, panelY, panelWidth, panelHeight);
		}
		paintWheel(g2);
		for(int i=0; i<buttons.size(); i++) {
			MenuItem2 button = (MenuItem2)buttons.get(i);
			button.paintAt(g2, button.posX, button.posY);
		}
		paintEffects(g2, 0);
	}

	public void paintWheel(Canvas g2) {
		// When the images are missing, this loads them and skips drawing for this frame.
		if(images== null) {
			loadImages();
			return;
		}
		g2.drawImage(images[5], infoX, infoY, 3);
		BaseHandler.drawBorderText(g2, "" + getJackpotX(), infoX, infoY+12, 2, 5);
		if(state  == 3 && playerList!=null){
			// State 3 stacks three entries 14 pixels apart: playerOffset - 1, playerOffset and
			// playerOffset + 1, each wrapped once. With five entries and offset 0, that gives 4, 0
			// and 1.
			for(int c1 = -1; c1 < 2; c1++) {
				int index = playerOffset + c1;
				int size = playerList.size();
				if(index < 0) {
					index = size + index;
				}else if( index >= size) {
					index = index - size;
				}
				DataLoader pos =(DataLoader) playerList.get(index);
				pos.paintIcon(g2, centerX,centerY - c1* 14,24,0,(byte)0);
			}
		}
		int anim1 = 0;
		int anim2 = 0;
		if(state == 3) {
			anim1 = symbolIndexB[frame];
			anim2 = symbolIndexC[frame];
		}
		// Both wheel halves use the same 95-by-190 column, the second drawn with transform 2.
		// Outside state 3, anim1 and anim2 stay 0.
		g2.drawRegion(images[0], 95 * anim1, 0, 95, 190, 0, centerX - 94, centerY - 94, 0);
		g2.drawRegion(images[0], 95 * anim1, 0, 95, 190, 2, centerX, centerY - 94, 0);
		g2.drawRegion(images[1], 0, 99 * anim2, 99, 99, 0, centerX, centerY, 3);
		if(state == 1 || state == 0) {
			g2.drawRegion(images[3], 0, 0, 33, 33, 0, centerX, centerY, 3);
		}
		else if(state == 2) {
			int yOffset = centerY;
			// The centre piece animates from images[2] until stateTimer passes 23. After that it
			// shows both images[4] frames, one pixel apart.
			if(stateTimer <= 23) {
				g2.drawRegion(images[2], 0, symbolIndexA[frame]*33, 33,33, 0, centerX, yOffset, 3);
			}
			else {
				g2.drawRegion(images[4], 0,33, 33,33, 0, centerX, centerY+1, 3);
				g2.drawRegion(images[4], 0,0, 33,33, 0, centerX, centerY, 3);
			}
		}
		else {
			g2.drawRegion(images[4], 0,0, 33,33, 0, centerX, centerY, 3);
		}
		// Only entries at or past revealedCount are drawn, so icons vanish from the start of the
		// list as the reveal proceeds.
		if(state == 2 || state == 0 || state == 1) {
			for(int i=0; i<playerList.size(); i++) {
				DataLoader pos = (DataLoader)playerList.get(i);
				if(i >= revealedCount) {
					pos.paintIcon(g2, pos.posX,pos.posY,24,0,(byte)0);
				}
			}
		}
	}

	public final void paintEffects(Canvas g2, int i) {
		for(int i2 = 0; i2 < vecEff.size(); i2++) {
			Actor2 effect = (Actor2)vecEff.get(i2);
			if(effect.layer > -1) {
				effect.paint(g2);
			}
			else if(effect.layer == -1) {
				effect.paint(g2);
			}
		}
	}
	
	public void loadImages() {
		if(images   == null) {
			images   = new ResourceLoader[6];
			for(int i = 0; i <images.length;i++) {
				images[i]=ResourceLoader.load("/interface/lucky"+i+".png");
			}
		}
		if(sprite8 == null) {
			sprite8= new Animation(ResourceLoader.load("/interface/lucky8.png"), 37,27);
			sprite6= new Animation(ResourceLoader.load("/interface/lucky6.png"),40,42);
			sprite7= new Animation(ResourceLoader.load("/interface/lucky7.png"),40,42);
		}
	}

	public final void update() {
		if(parent   !=null) {
				parent   .update();
		}
		// Removing an effect shifts the later ones down, so i-- keeps the next effect from being
		// skipped.
		for(int i = 0; i < vecEff.size(); i++) {
			Actor2 effect = (Actor2)vecEff.get(i);
			effect.update();
			if(effect.finished) {
				vecEff.remove(effect);
				i--;
			}
		}
		advanceState();
	}
	
	public void advanceState() {
		stateTimer++;
		if(state == 1) {
			// At tick 5, the effect flies from choiceButton when choice is 0 and from infoButton
			// otherwise.
			if(stateTimer == 5) {
				if(choice == 0) {
					vecEff.add(GameScreen.createEffect(((short)78),1,choiceButton.posX,choiceButton.posY,centerX-5,centerY-5));
				}
				else {
					vecEff.add(GameScreen.createEffect(((short)78),2,infoButton.posX,infoButton.posY,centerX-5,centerY-5));
				}
			}
			// Tick 33 enters state 2 with stateTimer at -10. The tick-100 branch does the same
			// when state 1 began with the timer already past 33.
			if(stateTimer == 33) {
				state = 2;
				stateTimer = -10;
				frame = 0;
				vecEff.add(GameScreen.createEffect(((short)53),0,centerX,centerY,centerX,centerY));
				revealedCount=0;
			}
			if(stateTimer >= 100) {
				state = 2;
				stateTimer = -10;
				frame = 0;
				vecEff.add(GameScreen.createEffect(((short)53),0,centerX,centerY,centerX,centerY));
				revealedCount=0;
			}
		}
		else if(state == 2) {
			if(stateTimer >= 0) {
				frame++;
				
			}
			if(frame >= symbolIndexA.length){
				frame = symbolIndexA.length-1;
			}
			if(stateTimer >= 30) {
				state = 3;
				stateTimer = -5;
				frame = 0;
			}
			// revealedCount grows at ticks 0 and 5, then at 6, 9, 12 and 15, then at every even
			// tick from 16 to 28. That hides 13 icons before tick 30 switches to state 3.
			if(stateTimer>=0){
				int before=revealedCount;
				if(stateTimer<6){
					if(stateTimer%5==0){
						revealedCount++;
					}
				}
				else if(stateTimer<16){
					if(stateTimer%3==0){
						revealedCount++;
					}
				}
				else if(stateTimer%2==0){
					revealedCount++;
				}
				if(revealedCount!=before){
					return;
				}
			}
		}
		else if(state == 3) {
			// The centre list scrolls one entry every second App.tick and wraps at the list size.
			if(App.tick%2 == 0) playerOffset++;
			if(playerList!= null && playerOffset >= playerList.size()) {
				playerOffset = 0;

			}
			if(stateTimer >= 0) {
				frame++;

			}
			if(frame >= symbolIndexB.length) {
				frame = symbolIndexB.length-1;

			}
			// State 4 restarts the timer at 0, so the next tick reads 1 and shows the dialog.
			if(stateTimer >= 100) {
				state = 4;
				stateTimer = 0;

			}
		}
		else if(state == 4) {
			revealedCount = 0;
			if(stateTimer >= 5) {
				state = 0;
				stateTimer = 0;
			}

			// The dialog is shown on the first state-4 tick only, and state returns to 0 after 5
			// ticks.
			if(stateTimer == 1) {
				Dialog2 dialog = new Dialog2();
				dialog.setContent((byte)20,Strings.luckyResultTitle,"",prizes,(short)-1);
				App.showDialog(dialog);
			}
		}
	}

	public final void handleInput() {
		boolean keyPressed = false;
		// Keys 1 and 3 keep selectedIndex within 0 to 2, so the close button at index 3 is reached
		// only as keyCloseButton. The focus flags are rewritten only after a move.
		if(App.isKeyDown(1)) {
			if(selectedIndex > 0) selectedIndex--;
			keyPressed = true;
			App.resetKey(1);
		}
		else if(App.isKeyDown(3)) {
			if(selectedIndex < 2) selectedIndex++;
			keyPressed = true;
			App.resetKey(3);
		}     
		if(App.keyStates[5] ) {
			if(selectedIndex != -1) {
				App.consumeKey(5);
				MenuItem2 ele= (MenuItem2)buttons.get(selectedIndex);
				ele.press();
			}
		}
		if(keyPressed) {
			for(int i=0; i<buttons.size(); i++) {
				MenuItem2 ele= (MenuItem2)buttons.get(i);
				if(i == selectedIndex) {
					ele.focused = true;
				}
				else {
					ele.focused = false;
				}
			}
		}
		super.handleInput();
	}

	public final void handleTouch() {
		// In any state but 0, every touch is ignored while the draw animates.
		if(state != 0)return;
		if(buttons!=null){
			for(int i=0; i<buttons.size(); i++) {
				MenuItem2 ele= (MenuItem2)buttons.get(i);
				ele.checkTouch();
			}
		}
		super.handleTouch();
	}
	
	/**
	 * Caches the first inventory item with kind 4 and itemId 232 and returns its amount, or 0 if
	 * there is none. Until such an item is found, every call rescans the inventory.
	 */
	public int getJackpotX() {
		if(jackpotItem==null || jackpotDirty) {
			for(int i=0; i<Player.inventoryList.size(); i++) {
				DataLoader item = (DataLoader)Player.inventoryList.get(i);
				if(item.kind == 4 && item.itemId == 232) {
					jackpotItem= item;
					jackpotDirty= false;
					break;
				}
			}
		}
		if(jackpotItem !=null) {
			return jackpotItem.amount;
		}
		return 0;
	}
	
	public final void setPrizes(Npc[] prizeList) {
		prizes   = null;
		prizes  = prizeList;
	}
	
	/**
	 * Resets the shared statics, so the next screen reloads images and needs playerList set again.
	 */
	public static void clears() {
		instance = null;
		images = null;
		playerList = null;
		jackpotDirty = false;
	}
}
