/*
 * Shows a dialog of requirement rows filled by applyCounts, whose two buttons send reel requests
 * for the mode given at construction. initReels must run before paint or applyCounts, because it
 * creates the rows' counts array. Once every row meets its required count, paint switches to the
 * completed look. update() then spawns bullet effects, which paint draws behind the rows.
 */
package game9;

public final class ReelScreen extends Dialog3 {

	// each row: image id, frame count, x offset, y offset, anchor, required count, label x offset, label y offset
	private short[][] reels;
	/**
	 * Progress per row, parallel to reels.
	 */
	private byte[] counts;
	private ObjectList effects = new ObjectList();
	private MenuItem2 rightButton, leftButton;
	private boolean complete = false;
	private byte mode = 0;

	static {
		Static.regClass(59);
		cinitclone();
	}

	public static void cinitclone() {
	}

	public ReelScreen() {
	}

	public ReelScreen(byte mode) {
		this.mode = mode;
	}

	public final void initReels(short[][] rows) {

		width = 220;

		height = 200;

		x = Display.centerX - width / 2;

		y = Display.centerY - height / 2;

		reels = rows;

		items.clear();

		counts = new byte[reels.length];

		rightButton = new MenuItem2(Strings.reelRightText, 0, this);

		leftButton = new MenuItem2(Strings.reelLeftText, 1, this);

		exitButton = new MenuItem2(Strings.closeText, -1, this);

		// Touch mode puts the close icon at the window's top-right and the two labelled buttons at
		// the bottom display corners. Key mode only binds the buttons to the soft-key slots.
		if (App.isTouch) {

			exitButton.place(x + width - 13, y + 11, Display2.closeIcon, "");

			items.add(exitButton);

			if (leftButton != null) {

				leftButton.place(App.softButtonOffset - 3, Display.height - MenuItem2.buttonHeight / 2 + 2, null, leftButton.label);

				items.add(leftButton);

			}

			if (rightButton != null) {

				rightButton.place(Display.width - App.softButtonOffset + 3, Display.height - MenuItem2.buttonHeight / 2 + 2, null, rightButton.label);

				items.add(rightButton);

			}

			touchCloseButton = exitButton;

			touchLeftButton = leftButton;

			touchRightButton = rightButton;

		} else {

			keyRightButton = rightButton;

			keyLeftButton = leftButton;

			keyCloseButton = exitButton;

		}

		effects.clear();

		complete = false;

	}

	/**
	 * Command 0 comes from rightButton and command 1 from leftButton; each is passed to
	 * requestReel with the mode.
	 */
	public final void handleCommand(int commandType, int param) {

		switch (commandType) {

		case -1:

			App.closeDialog();

			return;

		case 0:

			ClientState.getInstance().requestReel(mode, (byte) 0);

			return;

		case 1:

			ClientState.getInstance().requestReel(mode, (byte) 1);

			return;

		}

	}

	public final void paint(Canvas g2) {

		App.paintDim(g2);

		int cY = y + height / 2,
			cX = x + width / 2;

		BaseHandler.drawWindow(g2, x, y, width, height);

		ImageHolder frameImage;

		if (complete)

			for (int i2 = 0; i2 < effects.size(); i2++) {

				Bullet bullet = (Bullet) effects.get(i2);

				bullet.paint(g2);

			}

		// Rows are drawn last to first, so row 0 ends on top.
		for (int i = reels.length - 1; i >= 0; i--) {

			if ((frameImage = ResourceCache.getImage(reels[i][0], ResourceCache.reelGroup, (short) 9000)) == null || frameImage.image == null) continue;

			// Rows with a negative required count appear only after completion; the other rows
			// appear only before it. Frames stack vertically, each being the image height divided
			// by the frame count.
			if (complete && reels[i][5] < 0) {

				int l = frameImage.height / reels[i][1];

				g2.drawRegion(frameImage.image, 0, (App.animFrame % reels[i][1]) * l, frameImage.width, l, 0, cX + reels[i][2], cY + reels[i][3], reels[i][4]);

			}
			else if (!complete && reels[i][5] >= 0)

				if (reels[i][1] > 2) {

					int l = frameImage.height / reels[i][1];

					g2.drawRegion(frameImage.image, 0, (App.animFrame % reels[i][1]) * l, frameImage.width, l, 0, cX + reels[i][2], cY + reels[i][3], reels[i][4]);

				} else {

					int l = frameImage.height / reels[i][1];

					// A two-frame row shows its second frame when its count equals the
					// requirement. Rows needing more than one show progress such as 1/3 until the
					// requirement is met.
					int n = 0;

					if (reels[i][1] == 2

							&& counts[i] == reels[i][5]) n = 1;

					g2.drawRegion(frameImage.image, 0, n * l, frameImage.width, l, 0, cX + reels[i][2], cY + reels[i][3], reels[i][4]);

					if (reels[i][5] > 1 && counts[i] < reels[i][5]) ChatWindow.defaultFont.drawString(g2, counts[i] + "/" + reels[i][5], cX + reels[i][2] + reels[i][6], cY + reels[i][3] + reels[i][7], 2);

				}

		}

		if (complete && (frameImage = ResourceCache.getImage((short) 192, ResourceCache.effectGroup, (short) 24000)) != null && frameImage.image != null) {

			int frameHeight = frameImage.height / 2;

			g2.drawRegion(frameImage.image, 0, (App.animFrame / 2 % 2) * frameHeight, frameImage.width, frameHeight, 0, cX - 71, cY - 58, 3);

			g2.drawRegion(frameImage.image, 0, (App.animFrame / 2 % 2) * frameHeight, frameImage.width, frameHeight, 0, cX + 70, cY - 58, 3);

		}

		App.paintDim(g2);

		if (items != null)

			for (int i2 = 0; i2 < items.size(); i2++) {

				MenuItem2 button = (MenuItem2) items.get(i2);

				button.paintAt(g2, button.posX, button.posY);

			}

		super.paintSoftKeys(g2);

	}

	public final void update() {

		super.update();

		if (complete && App.tick % 6 == 0) {

			// Every sixth tick after completion, adds RandomUtil.nextInt(5) bullets at random
			// points inset 50 pixels from x and y.
			int count = RandomUtil.nextInt(5);

			for (int l = 0; l < count; l++) {

				int i2 = RandomUtil.range(x + 50, x + width - 50);

				int j2 = RandomUtil.range(y + 50, y + width - 50);

				Bullet bullet = new Bullet((short) 169, (byte) 0, i2, j2, (byte) 0);

				effects.add(bullet);

			}

		}

		for (int i = 0; i < effects.size(); i++) {

			Bullet bullet = (Bullet) effects.get(i);

			bullet.update();

			if (bullet.finished) {

				effects.remove(bullet);

				i--;

			}

		}

	}

	/**
	 * s holds image ids and bs their amounts. Each amount fills the matching rows in order, capped
	 * per row, and is reduced in place in bs. For example, two rows with id 7 needing 2 each and
	 * an amount of 3 get counts 2 and 1. Rows not named keep their earlier counts.
	 */
	public final void applyCounts(short[] s, byte[] bs) {

		if (s.length == 0) {

			complete = false;

			return;

		}

		for (int i = 0; i < s.length; i++)

			for (int l = 0; l < reels.length; l++)

				if (reels[l][0] == s[i]) {

					if (bs[i] > reels[l][5])

						counts[l] = (byte) reels[l][5];

					else counts[l] = bs[i];

					bs[i] -= counts[l];

					if (bs[i] == 0) break;

				}

		// Complete only when every row has reached its requirement; a negative requirement always
		// passes.
		boolean flag = true;

		for (int i = 0; i < reels.length; i++)

			if (counts[i] < reels[i][5]) {

				flag = false;

				break;

			}

		complete = flag;

	}

	public static void clears() {

	}

}
