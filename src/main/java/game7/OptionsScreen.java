/*
 * Shows a small dialog with sound and music check rows and a confirm button. Keys or taps flip
 * Settings.soundOn and Settings.musicOn directly. Confirming saves both flags as a two-byte record
 * and applies them. initScreen must run first to set the geometry, font and button.
 */
package game7;

public final class OptionsScreen extends ItemWindow {
    private boolean savedSound;

    /**
     * Sets up a 100×130 window a little above center, with 28 px rows. It records the sound flag
     * at open in savedSound.
     */
    public final void initScreen() {
        this.font = MessageType.menuFont;
        this.clearWidgets();
        this.widgets = new ObjectList();
        BulletinEntry confirmButton = new BulletinEntry(Strings.optionsConfirm, 12, this);
        this.widgets.add(confirmButton);
        this.touchLeftButton = confirmButton;
        this.width = 100;
        this.contentWidth = this.width;
        this.barWidth = 5;
        this.rowHeight = 28;
        this.height = 130;
        this.left = Config2.centerX - this.width / 2;
        this.top = Config2.centerY - this.height / 2 - 5;
        this.savedSound = Settings.soundOn;
        this.setFocus(-2, false);
    }

    public final void handleAction(int action, int value) {
        switch (action) {
            // Each flag is stored as 1 or 0, sound first and music second, under "MAIN_SOUND", and
            // then applied through applySettings.
            case 12:
                byte[] flags;
                (flags = new byte[2])[0] = (byte) (Settings.soundOn ? 1 : 0);
                flags[1] = (byte) (Settings.musicOn ? 1 : 0);
                RandomUtil.saveRecord("MAIN_SOUND", flags);
                ItemWindow.applySettings();
            default:
        }
    }

    /**
     * Layout from the top: a title bar 12 px down, the title 3 px lower, then the sound row one
     * rowHeight further and the music row one more. The key-mode highlight moves by selectedRow ×
     * rowHeight.
     */
    public final void draw(Graphics g) {
        Client.dimScreen(g);
        int rowY = this.top;
        int boxX = this.left + 20;
        this.drawPanel(g, Config2.centerX - this.barWidth / 2, rowY, this.barWidth, this.height, 0);
        g.paintStrip(Config2.centerX - this.barWidth / 2, 0, this.barWidth, Config2.screenHeight);
        rowY += 12;
        g.setColor(-805042);
        g.fillRoundRect(this.left + 10, rowY, this.width - 20, 16, 4, 4);
        rowY += 3;
        Assets.drawTitle(g, Strings.optionsTitle, this.left + this.width / 2, rowY, 2, 6, 5);
        rowY += this.rowHeight;
        if (Client.isKeyMode()) {
            g.setColor(-2458);
            g.fillRect(boxX - this.rowHeight / 2 + this.highlightInset / 2, rowY - this.rowHeight / 4 - 1 + this.selectedRow * this.rowHeight, 58 + this.rowHeight - this.highlightInset / 2, this.rowHeight);
        }

        g.drawImage(Assets.checkBox, boxX, rowY + 5, 3);
        MessageType.textFont.drawString(g, Strings.soundOption, boxX + 12, rowY, 0);
        if (Settings.soundOn) {
            Assets.checkMark.drawFrame(2, boxX, rowY + 5, 0, 3, g);
        }

        rowY += this.rowHeight;
        g.drawImage(Assets.checkBox, boxX, rowY + 5, 3);
        if (Settings.musicOn) {
            Assets.checkMark.drawFrame(2, boxX, rowY + 5, 0, 3, g);
        }

        MessageType.textFont.drawString(g, Strings.musicOption, boxX + 12, rowY, 0);
        if (this.widgets != null) {
            for (int i = 0; i < this.widgets.size(); ++i) {
                BulletinEntry button = (BulletinEntry) this.widgets.get(i);
                button.paint(g, button.posX, button.posY);
            }

        }
    }

    /**
     * While the window is closing, no input is read; it only finishes closing.
     */
    public final void update() {
        this.updateTimers();
        if (this.closing) {
            this.finishClose();
        } else {
            this.updateWidgets();
            if (Client.isKeyMode()) {
                this.handleInput();
            }

            this.handleTouch();
        }
    }

    /**
     * selectedRow is kept at 0 or 1. Keys 0 and 2 flip the flag of that row, and key 5 activates
     * the focused widget only when focusIndex is within range.
     */
    public final void handleInput() {
        if (Client.isKeyPressed(1)) {
            if (this.selectedRow > 0) {
                --this.selectedRow;
            }

            Client.clearKey(1);
        } else if (Client.isKeyPressed(3)) {
            if (this.selectedRow < 1) {
                ++this.selectedRow;
            }

            Client.clearKey(3);
        } else if (Client.isKeyPressed(0) || Client.isKeyPressed(2)) {
            if (this.selectedRow == 0) {
                Settings.soundOn = !Settings.soundOn;
            } else if (this.selectedRow == 1) {
                Settings.musicOn = !Settings.musicOn;
            }

            Client.clearKey(0);
            Client.clearKey(2);
        } else if (Client.keyStates[5]) {
            Client.releaseKey(5);
            if (this.widgets != null && this.focusIndex < this.widgets.size()) {
                ((BulletinEntry) this.widgets.get(this.focusIndex)).activate();
            }
        }

        this.applyFocus();
    }

    public final void handleTouch() {
        // The first hit row starts at top + 15 + 28 − 7 = top + 36, close to the drawn highlight.
        // Each hit area is 80 px wide and one rowHeight tall, starting 10 px inside the left edge.
        int firstRowY = this.top + (15 + this.rowHeight - this.rowHeight / 4);
        int rowX = this.left;
        if (Client.isTouched(rowX + 10, firstRowY, 80, this.rowHeight)) {
            Settings.soundOn = !Settings.soundOn;
        } else if (Client.isTouched(rowX + 10, firstRowY + this.rowHeight, 80, this.rowHeight)) {
            Settings.musicOn = !Settings.musicOn;
        }

        // Row taps are handled before the base class gets the touch, so a tap on a row both flips
        // the flag and reaches the widgets.
        super.handleTouch();
    }
}
