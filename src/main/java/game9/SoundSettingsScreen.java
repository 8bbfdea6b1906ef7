/*
 * A dialog with two check rows that toggle Settings.soundEnabled and Settings.musicEnabled
 * directly, by key or touch, plus one OK button. The toggles apply at once, but only the OK
 * command stores them, as two bytes, and then closes. update() skips all input while the dialog is
 * closing.
 */
package game9;

public final class SoundSettingsScreen extends Dialog3 {

	private boolean soundAtOpen;

	public final void initMenu() {

		font = ChatWindow.menuFont;

		resetState();

		items = new ObjectList();

		MenuItem2 okButton = new MenuItem2(Strings.confirmText, 12, this);

		items.add(okButton);

		touchLeftButton = okButton;

		width = 100;

		innerWidth = width;

		stripWidth = 5;

		rowHeight = 28;

		height = 130;

		x = Display.centerX - width / 2;

		y = Display.centerY - height / 2;

		y -= 5;

		soundAtOpen = Settings.soundEnabled;

		setSelection(-2, false);

	}

	public final void handleCommand(int commandType, int param) {

		switch (commandType) {

		case 12:

			// Byte 0 is the sound flag and byte 1 the music flag, each 1 for on and 0 for off.
			byte abyte0[] = new byte[2];

			if (Settings.soundEnabled) abyte0[0] = 1;

			else abyte0[0] = 0;

			if (Settings.musicEnabled) abyte0[1] = 1;

			else abyte0[1] = 0;

			RandomUtil.saveRecord("MAIN_SOUND", abyte0);

			closeCurrent();

			return;

		}

	}

	public final void paint(Canvas g2) {

		App.paintDim(g2);

		int j2 = y;

		int i2 = x + 20;

		paintFrame(g2, Display.centerX - stripWidth / 2, j2, stripWidth, height, 0);

		g2.drawRect(Display.centerX - stripWidth / 2, 0, stripWidth, Display.height);

		j2 += 12;

		g2.setColor(-805042);

		g2.fillRoundRect(x + 10, j2, width - 20, 16, 4, 4);

		j2 += 3;

		BaseHandler.drawOutlinedText(g2, Strings.soundTitle, x + width / 2, j2, 2, 6, 5);

		j2 += rowHeight;

		// The bar starts one quarter row above the sound row and moves down rowHeight (28) per
		// selected row.
		if (App.isKeyMode()) {

			// highlight behind the selected row
			int top = j2 - rowHeight / 4 - 1;

			g2.setColor(-2458);

			g2.fillRect(i2 - rowHeight / 2 + highlightInset / 2, top + selectedRow * rowHeight, 58 + rowHeight - highlightInset / 2, rowHeight);

		}

		g2.drawImage(BaseHandler.checkBoxImage, i2, j2 + 5, 3);

		ChatWindow.defaultFont.drawString(g2, Strings.soundText, i2 + 12, j2, 0);

		if (Settings.soundEnabled) {

			BaseHandler.checkMark.drawFrame(2, i2, j2 + 5, 0, 3, g2);

		}

		j2 += rowHeight;

		g2.drawImage(BaseHandler.checkBoxImage, i2, j2 + 5, 3);

		if (Settings.musicEnabled) {

			BaseHandler.checkMark.drawFrame(2, i2, j2 + 5, 0, 3, g2);

		}

		ChatWindow.defaultFont.drawString(g2, Strings.musicText, i2 + 12, j2, 0);

		if (items != null)

			for (int i3 = 0; i3 < items.size(); i3++) {

				MenuItem2 button = (MenuItem2) items.get(i3);

				button.paintAt(g2, button.posX, button.posY);

			}

	}

	public final void update() {

		advanceAnimation();

		if (closing) {

			processClose();

			return;

		}

		processLayout();

		if (App.isKeyMode()) {

			handleInput();

		}

		handleTouch();

	}

	public final void handleInput() {

		// Keys 1 and 3 keep selectedRow at 0 for sound or 1 for music, and keys 0 and 2 toggle
		// that row. Key 5 presses the item at focusIndex, and since items holds only the OK
		// button, that is OK.
		if (App.isKeyDown(1)) {

			if (selectedRow > 0) selectedRow--;

			App.resetKey(1);

		} else if (App.isKeyDown(3)) {

			if (selectedRow < 1) selectedRow++;

			App.resetKey(3);

		} else if (App.isKeyDown(0) || App.isKeyDown(2)) {

			if (selectedRow == 0) Settings.soundEnabled = !Settings.soundEnabled;

			else if (selectedRow == 1) Settings.musicEnabled = !Settings.musicEnabled;

			App.resetKey(0);

			App.resetKey(2);

		} else if (App.keyStates[5]) {

			App.consumeKey(5);

			if (items != null && focusIndex < items.size()) {

				MenuItem2 button = (MenuItem2) items.get(focusIndex);

				button.press();

			}

		}

		refreshFocus();

	}

	public final void handleTouch() {

		int j2 = y;

		int i2 = x;

		// The touch rows start at y + 15 + 28 - 7 = y + 36, each 80 by 28 pixels: sound first,
		// then music.
		j2 += 15 + rowHeight - rowHeight / 4;

		if (App.isTouchedIn(i2 + 10, j2, 80, rowHeight)) {

			Settings.soundEnabled = !Settings.soundEnabled;

		} else if (App.isTouchedIn(i2 + 10, j2 + rowHeight, 80, rowHeight)) {

			Settings.musicEnabled = !Settings.musicEnabled;

		}

		super.handleTouch();

	}

}
