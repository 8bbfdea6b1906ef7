/*
 * Options menu with sound and music toggles, drawn as a narrow centred panel over a vertical bar.
 * setup must run first: it resets the base screen, creates the single Sound button (command 12)
 * and sizes the panel. Keys in moveSelection or taps in handlePointer flip the Settings flags
 * directly. Command 12 stores both flags as a two-byte record under "MAIN_SOUND", then calls
 * Screen3.saveAll.
 */
package game8;

public final class OptionsScreen extends Screen3 {

	private boolean soundOn;

	public final void setup() {
		titleHeight = Hud.titleHeight;
		reset();
		controls = new ObjectList();
		Button button = new Button(Strings.soundLabel, 12, this);
		controls.add(button);
		touchLeft = button;
		width = 100;
		maxWidth = width;
		barWidth = 5;
		rowHeight = 28;
		height = 130;
		left = Display.centerX - width / 2;
		top = (Display.centerY - height / 2) - 5;
		soundOn = Settings.soundOn;
		moveTo(-2, false);
	}

	public final void handleCommand(int i, int j) {
		switch (i) {
		case 12:
				byte[] opt = new byte[2];
				opt[0] = (byte) (Settings.soundOn ? 1 : 0);
				opt[1] = (byte) (Settings.musicOn ? 1 : 0);
				MathUtil.save("MAIN_SOUND", opt);
				Screen3.saveAll();
				break;

		default:
			break;
		}
	}

	public final void render(Graphics g) {
		Game.paint(g);
		int i = top;
		int j = left + 20;
		drawFrame(g, Display.centerX - barWidth / 2, i, barWidth, height, 0);
		g.fillColumn(Display.centerX - barWidth / 2, 0, barWidth,
				Display.screenHeight);
		i += 12;
		g.setColor(0xfff3b74e);
		g.fillRoundRect(left + 10, i, width - 20, 16, 4, 4);
		i += 3;
		Art.drawLabel(g, Strings.optionsTitle, left + width / 2, i, 2, 6, 5);
		i += rowHeight;
		if (Game.usesKeyboard()) {
			g.setColor(0xfffff666);
			// The highlight moves down by one rowHeight per selectedRow, so with rowHeight 28 the
			// music row's bar starts 28 pixels below the sound row's.
			g.fillRect((j - rowHeight / 2) + selectionInset / 2, ((i - rowHeight / 4) - 1) + selectedRow * rowHeight, (58 + rowHeight) - selectionInset / 2, rowHeight);
		}
		g.drawImage(Art.rowImage, j, i + 5, 3);
		Hud.text.drawText(g, Strings.soundRowLabel, j + 12, i, 0);
		if (Settings.soundOn)
			Art.checkbox.draw(2, j, i + 5, 0, 3, g);
		i += rowHeight;
		g.drawImage(Art.rowImage, j, i + 5, 3);
		if (Settings.musicOn)
			Art.checkbox.draw(2, j, i + 5, 0, 3, g);
		Hud.text.drawText(g, Strings.musicRowLabel, j + 12, i, 0);
		if (controls != null) {
			for (int k = 0; k < controls.size(); k++) {
				Button button;
				(button = (Button) controls.get(k)).draw(g, button.posX, button.posY);
			}

			return;
		}
	}

	public final void update() {
		prepare();
		if (closing) {
			finish();
			return;
		}
		layoutButtons();
		if (Game.usesKeyboard())
			moveSelection();
		handlePointer();
	}

	public final void moveSelection() {
		if (Game.isPressed(1)) {
			if (selectedRow > 0)
				selectedRow--;
			Game.consumeKey(1);
		} else if (Game.isPressed(3)) {
			// selectedRow only takes the values 0 (sound) and 1 (music).
			if (selectedRow < 1)
				selectedRow++;
			Game.consumeKey(3);
		} else if (Game.isPressed(0) || Game.isPressed(2)) {
			if (selectedRow == 0)
				Settings.soundOn = !Settings.soundOn;
			else if (selectedRow == 1)
				Settings.musicOn = !Settings.musicOn;
			Game.consumeKey(0);
			Game.consumeKey(2);
		} else if (Game.keys[5]) {
			Game.releaseKey(5);
			if (controls != null && focusIndex < controls.size())
				((Button) controls.get(focusIndex)).activate();
		}
		refreshSelection();
	}

	public final void handlePointer() {
		int i = top;
		int j = left;
		// The tap rows begin at top + 15 + 28 - 7 = top + 36 and are 80 wide and 28 tall: sound
		// first, music directly below.
		int k = i + (15 + rowHeight - rowHeight / 4);
		if (Game.hitArea(j + 10, k, 80, rowHeight))
			Settings.soundOn = !Settings.soundOn;
		else if (Game.hitArea(j + 10, k + rowHeight, 80, rowHeight))
			Settings.musicOn = !Settings.musicOn;
		super.handlePointer();
	}
}
