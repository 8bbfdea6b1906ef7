/*
 * Runs a lucky-draw screen: a 260×215 box with a dial, the items of sharedItems placed around it,
 * a counter taken from the player's inventory, and credit, bet, line and close buttons. Button
 * commands go out through Camera.sendAction, and the items won arrive through setResults. Each
 * update ages the effects and then calls advanceState, a timer-driven state machine. In state 1 an
 * effect flies from the bet or line button to the dial. In state 2 the items vanish one by one as
 * the pointer animates, and in state 3 a strip of items scrolls over the reel art. State 4 shows a
 * reward dialog and returns to the idle state 0, the only state that accepts taps. The images are
 * static and shared by all instances until clears() runs.
 */
package game8;

public class LuckyScreen extends ScreenBase {

	public static LuckyScreen instance;
	public ObjectList buttons;
	public ObjectList effects;
	protected int left;
	protected int top;
	protected int width;
	protected int height;
	protected int selected;
	protected int frameIndex;
	protected int centerX;
	protected int centerY;
	protected int textX;
	protected int textY;
	protected int lineHeight;
	protected int scrollIndex;
	public int timer;
	public int choice;
	public int state;
	protected Button spinButton;
	protected Button betButton;
	protected SpriteFrame image8;
	protected SpriteFrame image6;
	protected SpriteFrame image7;
	public static ImageLoader images[];
	/**
	 * Per-tick source row (0 or 1) for the dial pointer during state 2; its 38 entries also cap
	 * frameIndex in that state.
	 */
	protected int reelWeights[] = {
		0,0,0,0,0,1,1,0,0,0,
		0,0,1,1,0,0,0,1,1,1,
		0,0,1,1,0,0,0,0,0,0,
		0,0,0,0,0,0,0,0
	};
	/**
	 * Column of the lucky0 background strip used in state 3, chosen by frameIndex; frameIndex is
	 * capped at this array's last index.
	 */
	protected int reelSymbols[] = {
		0,0,0,1,1,1,0,0,1,1,
		0,0,1,1,0,0,1,1,0,0,
		1,1,0,0,1,1,0,0,0,1,
		0,1,0,1,0,1,0,1,0,1,
		0,1,0,1,0,1,0,1,0,1,
		0,1,0,1,0,1,0,1,0,1,
		0,1,0,1,0,1,0,1,0,1,
		0,1,0,1,0,1,0,1,0,1,
		0,1,0,1,0,1,0,1,0,1,
		0,1,0,1,0,1,0,1,0,1,
		0,1,0,1,0,1,0,1,0,1,
		0,1,0,1,0,1,0,1,0,1,
		0,1,0,1,0,1,0,1,0,1,
		0,1,0,1,0,1,0,1,0
	};
	/**
	 * Row of the lucky1 dial frame used in state 3, read at the same frameIndex as reelSymbols;
	 * this array is longer, so that index stays inside it.
	 */
	protected int reelFrames[] = {
		0,0,0,1,1,1,0,0,1,1,
		0,0,1,1,0,0,1,1,0,0,
		1,1,0,0,1,1,0,0,1,1,
		0,0,1,1,0,0,1,1,0,0,
		1,1,0,0,1,1,0,0,1,1,
		0,0,1,1,0,0,1,1,0,0,
		1,1,0,0,1,1,0,0,1,1,
		0,0,1,1,0,0,1,1,0,0,
		1,1,0,0,1,1,0,0,1,1,
		0,0,1,1,0,0,1,1,0,0,
		1,1,0,0,1,1,0,0,1,1,
		0,0,1,1,0,0,1,1,0,0,
		1,1,0,0,1,1,0,0,1,1,
		0,0,1,1,0,0,1,1,0,0,
		1,1,0,0,1,1,0,0,1,1,
		0,0,1,1,0,0,1,1,0,0,
		1,1,0,0,1,1,0,0,1,1,
		0,0,1,1,0,0,1,1,0,0,
		1,1,0,0,1,1
	};
	public static ObjectList sharedItems;
	/**
	 * Number of leading sharedItems no longer drawn in states 0 to 2; it grows during state 2 and
	 * is reset on entering state 2 and in state 4.
	 */
	private int stopCount;
	private Button lineButton;
	private Button creditButton;
	/**
	 * Cached inventory item whose amount is shown as the counter; it is looked up again when it is
	 * null or when luckyDirty is set.
	 */
	private Item luckyActor;
	public static boolean luckyDirty;
	public ItemSlot results[];

	/**
	 * lineHeight works out to (215 - 25) / 5 + 5 = 43, so the credit, bet and line buttons sit at
	 * textY + 48, textY + 86 and textY + 129.
	 */
	public LuckyScreen() {
		buttons = new ObjectList();
		effects = new ObjectList("LuckyScreen.vecEff");
		selected = -1;
		frameIndex = 0;
		scrollIndex = 0;
		timer = 0;
		stopCount = 0;
		state = 0;
		width = 260;
		height = 215;
		left = Display.centerX - width / 2;
		top = Display.centerY - height / 2;
		centerX = left + 100;
		centerY = top + height / 2 + 12;
		lineHeight = (height - 25) / 5 + 5;
		textX = left + width - 40;
		textY = top + 15 + lineHeight;
		loadImages();
		// Command -1 closes the screen.
		spinButton = new Button(Strings.closeLabel, -1, this);
		creditButton = new Button("", 1, this);
		betButton = new Button("", 2, 1, this);
		lineButton = new Button("", 2, 2, this);
		creditButton.place(textX, textY + lineHeight + 5, image8, "");
		betButton.place(textX, textY + (lineHeight << 1), image6, "");
		lineButton.place(textX, textY + lineHeight * 3, image7, "");
		// handleInput indexes this list by selected, so the order matters: 0 credit, 1 bet, 2
		// line. The close button at index 3 cannot be reached with up and down.
		buttons = new ObjectList();
		buttons.add(creditButton);
		buttons.add(betButton);
		buttons.add(lineButton);
		buttons.add(spinButton);
		if (Game.touch) {
			int i = left + width - 13;
			// The close icon is clamped to stay at least 9 pixels inside the right edge of the
			// screen.
			spinButton.place(i=(i > Display.screenWidth - 9 ? Display.screenWidth - 9 : i), top + 13, DisplayConfig.closeIcon, "");
		} else {
			Art.setupButton(spinButton, 2);
			navClose = spinButton;
			// Keyboard mode starts with the bet button selected and focused.
			selected = 1;
			betButton.focused = true;
		}
		checkReady();
		results = null;
	}

	public void handleCommand(int i, int j) {
		switch (i) {
		case -1:
			if (subScreen != null)
				subScreen.resume(subScreen.subScreen);
			else
				Game.screenStack.pop();
			break;

		case 1:
			Camera.get().sendAction((byte) 4);
			break;

		case 2:
			// Buttons with command 2 forward their j value as the action code.
			Camera.get().sendAction((byte) j);
			break;
		}
	}

	// scans the inventory for a kind-4 item with id 0 and stops there; nothing is changed
	public final void checkReady() {
		for (int i = 0; i < Player.inventory.size(); i++) {
			Item gameitem;
			if ((gameitem = (Item) Player.inventory.get(i)).kind == 4 && gameitem.itemId == 0)
				return;
		}
	}

	/**
	 * Puts the first 8 items on a ring of radius 66 at 360/8-degree steps and any further items on
	 * an inner ring of radius 32 at 30 + i*60 degrees; the cosOf and sinOf values are divided by
	 * 1000. For example, item 9 uses 30 + 9*360/6 = 570 degrees.
	 */
	public void layoutReels() {
		for (int i = 0; i < sharedItems.size(); i++) {
			Item gameitem = (Item) sharedItems.get(i);
			if (i < 8) {
				gameitem.screenX = centerX + (MathUtil.cosOf(MathUtil.toIndex(i * 360
						/ 8)) * 66) / 1000;
				gameitem.screenY = centerY + (MathUtil.sinOf(MathUtil.toIndex(i * 360
						/ 8)) * 66) / 1000;
			} else {
				gameitem.screenX = (centerX + 1) + (MathUtil.cosOf(MathUtil.toIndex(30 + (i * 360)
						/ 6)) << 5) / 1000;
				gameitem.screenY = centerY + (MathUtil.sinOf(MathUtil.toIndex(30 + (i * 360)
						/ 6)) << 5) / 1000;
			}
		}
	}

	public void render(Graphics g) {
		if (subScreen != null)
			subScreen.render(g);
		Game.paint(g);
		if (!Game.hideFrame)
			Art.drawBox(g, left, top, width, height);
		drawReels(g);
		for (int i = 0; i < buttons.size(); i++) {
			Button button;
			(button = (Button) buttons.get(i)).draw(g, button.posX, button.posY);
		}

		renderEffects(g, 0);
	}

	public void drawReels(Graphics g) {
		// Images load lazily; the frame that triggers the load draws nothing else.
		if (images == null) {
			loadImages();
			return;
		}
		g.drawImage(images[5], textX, textY, 3);
		Art.drawText(g, (new StringBuffer()).append(getLuckyX()).toString(), textX, textY + 12, 2, 5);
		// State 3 draws three neighbouring items in a vertical strip 14 pixels apart, wrapping
		// around the list. For example, with 10 items and scrollIndex 0, the entry for i = -1 is
		// item 9, drawn 14 pixels below centre.
		if (state == 3 && sharedItems != null) {
			for (int i = -1; i < 2; i++) {
				int k;
				if ((k = scrollIndex + i) < 0)
					k = sharedItems.size() + k;
				else if (k >= sharedItems.size())
					k -= sharedItems.size();
				Item gameitem;
				(gameitem = (Item) sharedItems.get(k)).draw(g, centerX, centerY - i * 14, 24, 0, (byte) 0);
			}

		}
		int j = 0;
		int l = 0;
		if (state == 3) {
			j = reelSymbols[frameIndex];
			l = reelFrames[frameIndex];
		}

		// The dial background is the same 95×190 region drawn twice, the right copy with transform
		// 2.
		g.drawRegion(images[0], j * 95, 0, 95, 190, 0, centerX - 94, centerY - 94, 0);
		g.drawRegion(images[0], j * 95, 0, 95, 190, 2, centerX, centerY - 94, 0);
		g.drawRegion(images[1], 0, l * 99, 99, 99, 0, centerX, centerY, 3);
		if (state == 1 || state == 0)
			g.drawRegion(images[3], 0, 0, 33, 33, 0, centerX, centerY, 3);
		else if (state == 2) {
			int k1 = centerY;
			// During state 2 the pointer follows reelWeights while timer ≤ 23, then switches to a
			// two-layer final image.
			if (timer <= 23)
				g.drawRegion(images[2], 0, reelWeights[frameIndex] * 33, 33, 33, 0, centerX, k1, 3);
			else {
				g.drawRegion(images[4], 0, 33, 33, 33, 0, centerX, centerY + 1, 3);
				g.drawRegion(images[4], 0, 0, 33, 33, 0, centerX, centerY, 3);
			}
		} else
			g.drawRegion(images[4], 0, 0, 33, 33, 0, centerX, centerY, 3);
		if (state == 2 || state == 0 || state == 1) {
			for (int i1 = 0; i1 < sharedItems.size(); i1++) {
				Item gameitem1;
				// Items before stopCount are skipped, so they disappear one at a time, starting
				// from index 0.
				if (i1 < stopCount)
					continue;
				(gameitem1 = (Item) sharedItems.get(i1)).draw(g, gameitem1.screenX, gameitem1.screenY, 24, 0, (byte) 0);
			}

			return;
		}
	}

	/**
	 * Only entities with layer -1 or above are drawn.
	 */
	public final void renderEffects(Graphics g, int i) {
		for (int j = 0; j < effects.size(); j++) {
			Entity splode;
			if ((splode = (Entity) effects.get(j)).layer > -1)
				splode.render(g);
			else if (splode.layer == -1)
				splode.render(g);
		}

	}

	/**
	 * The six lucky0..lucky5 images load once into the static array until clears(); the three
	 * button sprite sheets load once per instance.
	 */
	public void loadImages() {
		if (images == null) {
			images = new ImageLoader[6];
			for (int i = 0; i < images.length; i++)
				images[i] = ImageLoader.load((new StringBuffer("/interface/lucky")).append(i).append(".png").toString());

		}
		if (image8 == null) {
			image8 = new SpriteFrame(ImageLoader.load("/interface/lucky8.png"), 37, 27);
			image6 = new SpriteFrame(ImageLoader.load("/interface/lucky6.png"), 40, 42);
			image7 = new SpriteFrame(ImageLoader.load("/interface/lucky7.png"), 40, 42);
		}
	}

	public final void update() {
		if (subScreen != null)
			subScreen.update();
		for (int i = 0; i < effects.size(); i++) {
			Entity splode1;
			Entity splode = splode1 = (Entity) effects.get(i);
			splode1.update();
			if (splode.dead) {
				effects.remove(splode);
				i--;
			}
		}

		advanceState();
	}

	public void advanceState() {
		timer++;
		if (state == 1) {
			// Tick 5 launches an effect from the bet button when choice is 0 and from the line
			// button otherwise. At tick 33, state 2 starts with timer -10, which gives a 10-tick
			// pause before frames advance.
			if (timer == 5) {
				if (choice == 0)
					effects.add(GameScreen.spawnEffect((short) 78, 1, betButton.posX, betButton.posY, centerX - 5, centerY - 5));
				else
					effects.add(GameScreen.spawnEffect((short) 78, 2, lineButton.posX, lineButton.posY, centerX - 5, centerY - 5));
			}
			if (timer == 33) {
				state = 2;
				timer = -10;
				frameIndex = 0;
				effects.add(GameScreen.spawnEffect((short) 53, 0, centerX, centerY, centerX, centerY));
				stopCount = 0;
			}
			if (timer >= 100) {
				state = 2;
				timer = -10;
				frameIndex = 0;
				effects.add(GameScreen.spawnEffect((short) 53, 0, centerX, centerY, centerX, centerY));
				stopCount = 0;
				return;
			}
		} else if (state == 2) {
			// frameIndex advances only once the negative start delay has run out.
			if (timer >= 0)
				frameIndex++;
			if (frameIndex >= reelWeights.length)
				frameIndex = reelWeights.length - 1;
			// At timer 30, state 3 starts after a 5-tick delay.
			if (timer >= 30) {
				state = 3;
				timer = -5;
				frameIndex = 0;
			}
			// Items drop off at a quickening pace: every 5 ticks before tick 6, every 3 before
			// tick 16, then every 2. For example, ticks 0 and 5 drop two items, then ticks 6, 9,
			// 12 and 15 drop four more.
			if (timer >= 0) {
				int i = stopCount;
				if (timer < 6) {
					if (timer % 5 == 0)
						stopCount++;
				} else if (timer < 16) {
					if (timer % 3 == 0)
						stopCount++;
				} else if (timer % 2 == 0)
					stopCount++;
				if (stopCount != i)
					return;
			}
		} else if (state == 3) {
			// The strip scrolls one item every second game tick and wraps to 0 past the end; after
			// 100 ticks state 4 begins.
			if (Game.tick % 2 == 0)
				scrollIndex++;
			if (sharedItems != null && scrollIndex >= sharedItems.size())
				scrollIndex = 0;
			if (timer >= 0)
				frameIndex++;
			if (frameIndex >= reelSymbols.length)
				frameIndex = reelSymbols.length - 1;
			if (timer >= 100) {
				state = 4;
				timer = 0;
				return;
			}
		} else if (state == 4) {
			stopCount = 0;
			// The dialog is pushed once, on the first tick of state 4; the state returns to 0
			// after 5 ticks.
			if (timer >= 5) {
				state = 0;
				timer = 0;
			}
			if (timer == 1) {
				Dialog2 dialog2;
				(dialog2 = new Dialog2()).show((byte) 20, Strings.rewardTitle, "", results, (short) -1);
				Game.pushScreen(dialog2);
			}
		}
	}

	/**
	 * Keys 1 and 3 move selected within 0..2, and key 5 activates the selected button. The focus
	 * flags are rewritten only when the selection moved.
	 */
	public final void handleInput() {
		boolean flag = false;
		if (Game.isPressed(1)) {
			if (selected > 0)
				selected--;
			Game.consumeKey(1);
			flag = true;
		} else if (Game.isPressed(3)) {
			if (selected < 2)
				selected++;
			Game.consumeKey(3);
			flag = true;
		}
		if (Game.keys[5]) {
			if (selected != -1) {
				Game.releaseKey(5);
				Button button;
				(button = (Button) buttons.get(selected)).activate();
			}
		}
		if (flag) {
			for (int i = 0; i < buttons.size(); i++) {
				Button button1;
				if (i == selected)
					(button1 = (Button) buttons.get(i)).focused = true;
				else
					(button1 = (Button) buttons.get(i)).focused = false;
			}

		}
		super.handleInput();
	}

	public final void handlePointer() {
		// Taps are ignored while a draw is in progress.
		if (state != 0)
			return;
		if (buttons != null) {
			for (int i = 0; i < buttons.size(); i++) {
				Button button;
				(button = (Button) buttons.get(i)).checkTap();
			}

		}
		super.handlePointer();
	}

	/**
	 * Returns the amount of the first kind-4 inventory item with id 0xe8, or 0 when there is none;
	 * the search result is cached until luckyDirty is set.
	 */
	public int getLuckyX() {
		if (luckyActor == null || luckyDirty) {
			luckyActor = null;
			luckyDirty = false;
			for (int i = 0; i < Player.inventory.size(); i++) {
				Item gameitem;
				if ((gameitem = (Item) Player.inventory.get(i)).kind == 4 && gameitem.itemId == 0xe8) {
					luckyActor = gameitem;
					luckyDirty = false;
					break;
				}
			}

		}
		if (luckyActor != null)
			return luckyActor.amount;
		else
			return 0;
	}

	public final void setResults(ItemSlot slots[]) {
		results = null;
		results = slots;
	}

	/**
	 * Resets the static state, so the next loadImages call reloads every image.
	 */
	public static void clears() {
		instance = null;
		images = null;
		sharedItems = null;
		luckyDirty = false;
	}

	static
	{
		Static.regClass(60);
		cinitclone();
	}

	public static void cinitclone()
	{
		sharedItems = null;
		luckyDirty = false;
	}
}
