/*
 * Options dialog that lets the player toggle music and sound effects, either with the up, down and
 * select keys or by tapping a row, and saves both flags when OK is pressed. initScreen must run
 * first to set the layout and create the single OK button. After that, update drives the opening
 * and closing animations and routes input each tick, and render draws the title, the two checkbox
 * rows and the key-mode marker. Both input paths and the marker share the column field, and
 * toggles change the Settings flags at once, while OK only stores them.
 */
package game4;

public final class OptionsScreen extends MoveAction {
	/** Sound toggle */
	private boolean soundEnabled;

	/**
	 * Set up the screen layout and buttons
	 */
	public final void initScreen() {
		titleFont = Fonts.large;
		resetLayout();
		// Buttons
		buttons = new ObjectList();
		MenuItem okMI = new MenuItem(Strings.ok, 12, this);
		buttons.add(okMI);
		focusRef = okMI;

		// Calculate screen
		innerWidth = 100;
		width = innerWidth;
		dividerWidth = 5;
		rowHeight = 28;
		height = 130 + 0;
		left = Display.centerX - width / 2;
		top = Display.centerY - height / 2 - 5;

		soundEnabled = Settings.musicOn;

		// Selected
		setSelection(-2, false);
	}

	/**
	 * Button action handler
	 *
	 * @param actionId
	 * @param press
	 */
	public final void onAction(int actionId, int press) {
		switch (actionId) {
			case 12: {
				// Record layout under "MAIN_SOUND": byte 0 is the music flag and byte 1 the
				// effects flag, each 1 for on and 0 for off.
				byte[] buf = new byte[2];
				buf[0] = (byte)(Settings.musicOn ? 1 : 0);
				buf[1] = (byte)(Settings.effectsOn ? 1 : 0);
				MathUtil.saveRecord("MAIN_SOUND", buf);
				closeCurrent();
			}
				break;
		}
	}

	/**
	 * Rendering
	 *
	 * @param g Graphics interface
	 */
	public final void render(RenderContext g) {
		Game.resetClip(g);

		int y = top;
		int x = left + 20;

		// Draw divider
		drawFrame(g, Display.centerX - dividerWidth / 2, y, dividerWidth, height, 0);
		g.fillRect(Display.centerX - dividerWidth / 2, 0, dividerWidth, Display.screenHeight);

		y += 12;

		//
		// Title
		//
		// Draw back rect
		g.setColor(0xfff3b74e);
		g.fillRoundRect(left + 10, y, width - 20, 16, 4, 4);
		y += 3;

		// Text
		BaseHandler.drawTitle(g, Strings.soundTitle, left + width/2, y, 2, 6, 5);
		y += rowHeight;

		// Draw the selection marker
		if (Game.isKeyMode()) {
			// column 0 puts the marker on the music row and column 1 one rowHeight lower on the
			// effects row; with rowHeight 28 the marker is 58 + 28 = 86 wide.
			int markerY = y - rowHeight / 4 - 1;
			int markerWidth = 58 + rowHeight;
			g.setColor(0xfffff666);
			g.drawHighlight(x - rowHeight / 2 + selectionPadding / 2, markerY + column * rowHeight, markerWidth - selectionPadding / 2, rowHeight);
		}
		g.drawImage(BaseHandler.checkBox, x, y + 5, 3);//Draw Checkbox Border
		Fonts.normal.drawString(g, Strings.musicOption, x + 12, y, 0);
		if (Settings.musicOn) {
			BaseHandler.checkMark.paintFrame(2, x, y + 5, 0, 3, g);
		}
		y += rowHeight;
		g.drawImage(BaseHandler.checkBox, x, y + 5, 3);//Draw Checkbox Border
		if (Settings.effectsOn) {
			BaseHandler.checkMark.paintFrame(2, x, y + 5, 0, 3, g);
		}
		Fonts.normal.drawString(g, Strings.effectsOption, x + 12, y, 0);

		//
		// Draw buttons
		//
		if (buttons != null) {
			for (int i = 0; i < buttons.size(); i++) {
				MenuItem mi = (MenuItem) buttons.get(i);
				mi.paint(g, mi.drawX, mi.drawY);
			}
		}
	}

	/**
	 * Timer update
	 */
	public final void update() {
		preUpdate();
		if (closing) {
			updateClosing();
		} else {
			updateOpening();
			if (Game.isKeyMode()) {
				handleInput();
			}
			handleClick();
		}
	}

	/**
	 * Handle User Input
	 */
	public final void handleInput() {

		// Key - Up, decrement selection
		if (Game.isKeyDown(1)) {
			if (column > 0)
				column--;

			// Acknowledge
			Game.releaseKey(1);
		}
		// Key - Down, increment selection
		else if (Game.isKeyDown(3)) {
			// column stays within 0..1, one index per option row, so up and down stop at the ends
			// instead of wrapping.
			if (column < 1)
				column++;

			// Acknowledge
			Game.releaseKey(3);
		}
		// Key - Select
		else if (Game.isKeyDown(0) || Game.isKeyDown(2)) {
			if (column == 0) {
				Settings.musicOn = !Settings.musicOn;
			} else if (column == 1) {
				Settings.effectsOn = !Settings.effectsOn;
			}

			// Acknowledge
			Game.releaseKey(0);
			Game.releaseKey(2);
		}
		// Key - Closing
		else if (Game.keyPressed[5]) {
			Game.consumeKey(5);
			// selectedIndex is checked against the list size before it is used, since the list
			// holds only the OK button.
			if (buttons != null && selectedIndex < buttons.size()) {
				MenuItem mi = (MenuItem) buttons.get(selectedIndex);
				mi.activate();
			}
		}
		finishInput();
	}

	/**
	 * Handle Touch Input
	 */
	public final void handleClick() {
		int y = top;
		int x = left;

		// With rowHeight 28 this gives y = top + 15 + 28 - 7 = top + 36 and x = left + 10, so the
		// music hit box is 80 by 28 there and the effects box sits just below at top + 64.
		y += 15 + rowHeight - (rowHeight/4);
		x += 10;

		// The else-if lets a single tap toggle at most one option.
		if (Game.isTapped(x, y, 80, rowHeight)) {
			Settings.musicOn = !Settings.musicOn;
		} else if (Game.isTapped(x, y+rowHeight, 80, rowHeight)) {
			Settings.effectsOn = !Settings.effectsOn;
		}

		super.handleClick();
	}
}
