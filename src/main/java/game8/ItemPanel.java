/*
 * Shows a centred 220×200 panel of item slots, one slot per row of a layout table, and tracks how
 * many of each required item have been collected. open() must run before render or consumeItems,
 * because it installs the layout and sizes the collected counts to match it. consumeItems matches
 * incoming item ids against the slot rows and fills each row's count up to its required amount.
 * Once every row is satisfied it switches on bonus mode. In bonus mode render draws a different
 * set of rows and update spawns and ages sparkle effects, while the two arrow buttons send the
 * panel id and a direction through Camera.
 */
package game8;

public final class ItemPanel extends Screen3 {
	private byte panelId;
	// per row: icon id, frame count, x offset, y offset, anchor, required count, text x offset, text y offset
	private short slots[][];
	/**
	 * Count collected per slot row, at the same index as slots; open() recreates it at zero and
	 * consumeItems caps each entry at the row's required count.
	 */
	private byte collected[];
	private Button rightButton;
	private Button leftButton;
	/**
	 * True once every row's count reaches its required count; it selects which rows render draws
	 * and lets update spawn new effects.
	 */
	private boolean bonusActive;
	private ObjectList effects;

	static
	{
		Static.regClass(59);
		cinitclone();
	}

	public static void cinitclone()
	{
	}

	public ItemPanel() {
		bonusActive = false;
		effects = new ObjectList();
		panelId = 0;
	}

	public ItemPanel(byte id) {
		bonusActive = false;
		effects = new ObjectList();
		panelId = id;
	}

	/**
	 * The panel is centred on the display, so left and top depend on Display.centerX and centerY
	 * at call time; for example, centerX 120 gives left 120 - 110 = 10.
	 */
	public final void open(short layout[][]) {
		width = 220;
		height = 200;
		left = Display.centerX - width / 2;
		top = Display.centerY - height / 2;
		slots = layout;
		controls.clear();
		// A new array here means reopening the panel starts all progress again from zero.
		collected = new byte[layout.length];
		rightButton = new Button(Strings.nextLabel, 0, this);
		leftButton = new Button(Strings.prevLabel, 1, this);
		closeButton = new Button(Strings.closeLabel, -1, this);
		// On touch devices the buttons become tappable controls at the bottom corners and the
		// close icon sits in the panel's top-right corner; otherwise they are only bound to the
		// navigation keys and are not added to controls.
		if (Game.touch) {
			closeButton.place(left + width - 13, top + 11, DisplayConfig.closeIcon, "");
			controls.add(closeButton);
			if (leftButton != null) {
				leftButton.place(Game.margin - 3, (Display.screenHeight - Button.buttonSize / 2) + 2, null, leftButton.icon);
				controls.add(leftButton);
			}
			if (rightButton != null) {
				rightButton.place((Display.screenWidth - Game.margin) + 3, (Display.screenHeight - Button.buttonSize / 2) + 2, null, rightButton.icon);
				controls.add(rightButton);
			}
			touchClose = closeButton;
			touchLeft = leftButton;
			touchRight = rightButton;
		} else {
			navRight = rightButton;
			navLeft = leftButton;
			navClose = closeButton;
		}
		effects.clear();
		bonusActive = false;
	}

	public final void handleCommand(int i, int j) {
		switch (i) {
		case -1:
			Game.closeScreen();
			break;

		// Commands 0 and 1 are the next and previous buttons; each forwards this panel's id with 0
		// or 1 as the direction.
		case 0:
			Camera.get().sendSlot(panelId, (byte) 0);
			break;

		case 1:
			Camera.get().sendSlot(panelId, (byte) 1);
			break;
		}
	}

	public final void render(Graphics g) {
		Game.paint(g);
		int centerY = top + height / 2;
		int centerX = left + width / 2;
		Art.drawPanel(g, left, top, width, height);
		if (bonusActive) {
			for (int i = 0; i < effects.size(); i++) {
				EffectPainter effect;
				(effect = (EffectPainter) effects.get(i)).render(g);
			}

		}
		Icon icon;
		int frameHeight;
		// Rows are drawn from last to first, so row 0 is painted on top of any overlap.
		for (int row = slots.length - 1; row >= 0; row--)
			if ((icon = (Sound.getIcon(slots[row][0], Sound.iconSet, (short) 9000))) != null && icon.image != null)
				if (bonusActive && slots[row][5] < 0) {
					// The icon's sheetWidth is split evenly by the frame count to get the step
					// between frames in the source. For example, sheetWidth 60 with 3 frames gives
					// a step of 20, and Game.frame 7 picks 7 % 3 = 1, so source offset 20.
					frameHeight = icon.sheetWidth / slots[row][1];
					g.drawRegion(icon.image, 0, Game.frame % slots[row][1] * frameHeight, icon.srcY, frameHeight, 0, centerX + slots[row][2], centerY + slots[row][3], slots[row][4]);
				} else if (!bonusActive && slots[row][5] >= 0)
					if (slots[row][1] > 2) {
						frameHeight = icon.sheetWidth / slots[row][1];
						g.drawRegion(icon.image, 0, Game.frame % slots[row][1] * frameHeight, icon.srcY, frameHeight, 0, centerX + slots[row][2], centerY + slots[row][3], slots[row][4]);
					} else {
						frameHeight = icon.sheetWidth / slots[row][1];
						int o = 0;
						// A two-frame icon shows its second frame once the row is complete and its
						// first frame until then.
						if (slots[row][1] == 2 && collected[row] == slots[row][5])
							o = 1;
						g.drawRegion(icon.image, 0, o * frameHeight, icon.srcY, frameHeight, 0, centerX + slots[row][2], centerY + slots[row][3], slots[row][4]);
						// Progress text such as "2/5" appears only for rows that need more than
						// one item and are not yet complete.
						if (slots[row][5] > 1 && collected[row] < slots[row][5])
							Hud.text.drawText(g, (new StringBuffer(String.valueOf(collected[row]))).append("/").append(slots[row][5]).toString(), centerX + slots[row][2] + slots[row][6], centerY + slots[row][3] + slots[row][7], 2);
					}

		// In bonus mode the same icon is drawn at fixed offsets on both sides of the centre,
		// switching frame every 2 game frames.
		if (bonusActive && (icon = Sound.getIcon((short) 192, Sound.bigIconSet, (short) 24000)) != null && icon.image != null) {
			frameHeight = icon.sheetWidth / 2;
			g.drawRegion(icon.image, 0, Game.frame / 2 % 2 * frameHeight, icon.srcY, frameHeight, 0, centerX - 71, centerY - 58, 3);
			g.drawRegion(icon.image, 0, Game.frame / 2 % 2 * frameHeight, icon.srcY, frameHeight, 0, centerX + 70, centerY - 58, 3);
		}
		Game.paint(g);
		if (controls != null) {
			for (int j = 0; j < controls.size(); j++) {
				Button button;
				(button = (Button) controls.get(j)).draw(g, button.posX, button.posY);
			}

		}
		renderChildren(g);
	}

	public final void update() {
		super.update();
		// Every sixth tick in bonus mode, MathUtil.randomUpTo(5) new effects are placed at random
		// points at least 50 pixels inside the panel.
		if (bonusActive && Game.tick % 6 == 0) {
			int i = MathUtil.randomUpTo(5);
			for (int j = 0; j < i; j++) {
				int k = MathUtil.randomBetween(left + 50, (left + width) - 50);
				int l = MathUtil.randomBetween(top + 50, (top + width) - 50);
				effects.add(new EffectPainter((short) 169, (byte) 0, k, l, (byte) 0));
			}

		}
		// Runs even outside bonus mode, so effects already spawned play out. A dead effect is
		// removed and the index stepped back so the element that shifted into its slot is not
		// skipped.
		for (int i1 = 0; i1 < effects.size(); i1++) {
			EffectPainter painter;
			EffectPainter effectpainter = painter = (EffectPainter) effects.get(i1);
			painter.update();
			if (effectpainter.dead) {
				effects.remove(effectpainter);
				i1--;
			}
		}

	}

	/**
	 * itemIds and counts are parallel arrays, and counts is decremented in place, so the caller's
	 * array changes. An empty id list switches bonus mode off without touching the collected
	 * counts.
	 */
	public final void consumeItems(short itemIds[], byte counts[]) {
		if (itemIds.length == 0) {
			bonusActive = false;
			return;
		}
		for (int i = 0; i < itemIds.length; i++) {
			for (int j = 0; j < slots.length; j++)
				if (slots[j][0] == itemIds[i]) {
					if (counts[i] > slots[j][5])
						collected[j] = (byte) slots[j][5];
					else
						collected[j] = counts[i];
					counts[i] -= collected[j];
					if (counts[i] == 0)
						break;
				}

		}

		// Bonus mode needs every row to be complete; a row whose required count is zero or
		// negative already counts as complete with nothing collected.
		boolean flag = true;
		for (int k = 0; k < slots.length; k++)
			if (collected[k] < slots[k][5]) {
				flag = false;
				break;
			}

		bonusActive = flag;
	}

	public static void clears()
	{
	}

}
