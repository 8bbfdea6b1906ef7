/*
 * Shows a small sound settings window with two check rows, sound and music, plus a save button.
 * Key arrows or touch toggle Settings.soundEnabled and musicEnabled straight away; the save button
 * writes both flags under "MAIN_SOUND" and closes the window. paint() and handleTouch() derive the
 * row positions from the same y and rowHeight, so changing one means changing both.
 */
package game10;

public final class OptionsScreen extends ItemWindow {
    private boolean soundOn;

    /**
     * The window is 100 by 130, centered and raised by 5 pixels; the save button also acts as the
     * left touch button.
     */
    public final void init() {
        font = MoveType.menuFont;
        resetState();
        buttons = new ObjectList();
        ActionTrigger saveButton = new ActionTrigger(Strings.saveLabel, 12, this);
        buttons.add(saveButton);
        touchLeftButton = saveButton;
        width = 100;
        innerWidth = width;
        barWidth = 5;
        rowHeight = 28;
        height = 130;
        x = ClientInfo.centerX - width / 2;
        y = ClientInfo.centerY - height / 2 - 5;
        soundOn = Settings.soundEnabled;
        startTransition(-2, false);
    }

    public final void onButton(int id, int arg) {
        switch (id) {
            case 12:
                // One byte per flag, 1 for on and 0 for off, sound first and music second.
                byte[] data = new byte[2];
                data[0] = (byte)(Settings.soundEnabled ? 1 : 0);
                data[1] = (byte)(Settings.musicEnabled ? 1 : 0);
                RandomUtil.saveRecord("MAIN_SOUND", data);
                ItemWindow.closeTop();
                break;
            default:
                break;
        }
    }

    public final void paint(Canvas canvas) {
        Game.prepareCanvas(canvas);
        int offsetY = y;
        int labelX = x + 20;
        int centerX = ClientInfo.centerX;
        int i = centerX - barWidth / 2;
        centerX = ClientInfo.centerX - barWidth / 2;
        drawBox(canvas, i, offsetY, barWidth, height, 0);
        canvas.fillRect(centerX, 0, barWidth, ClientInfo.screenHeight);
        // Rows advance by rowHeight from y + 15, so the sound row sits at y + 43 and the music row
        // at y + 71.
        offsetY += 12;
        canvas.setColor(-805042);
        canvas.fillRoundRect(x + 10, offsetY, width - 20, 16, 4, 4);
        offsetY += 3;
        BaseCanvas.drawTitle(canvas, Strings.soundTitle, x + width / 2, offsetY, 2, 6, 5);
        offsetY += rowHeight;
        
        boolean hasFocus = Game.isKeyMode();
        // The focus rectangle is drawn only in key mode, around the row given by selectedRow.
        if (hasFocus) {
            int knobX = labelX - rowHeight / 2 + cursorInset / 2;
            int knobY = offsetY - rowHeight / 4 - 1 + (selectedRow * rowHeight);
            int knobW = 58 + rowHeight - cursorInset / 2;
            canvas.setColor(-2458);
            canvas.drawRect(knobX, knobY, knobW, rowHeight);
        }
        
        canvas.drawImage(BaseCanvas.checkBox, labelX, offsetY + 5, 3);
        MoveType.textFont.drawString(canvas, Strings.soundLabel, labelX + 12, offsetY, 0);
        if (Settings.soundEnabled) {
            BaseCanvas.checkMark.draw(2, labelX, offsetY + 5, 0, 3, canvas);
        }
        
        offsetY += rowHeight;
        canvas.drawImage(BaseCanvas.checkBox, labelX, offsetY + 5, 3);
        if (Settings.musicEnabled) {
            BaseCanvas.checkMark.draw(2, labelX, offsetY + 5, 0, 3, canvas);
        }
        MoveType.textFont.drawString(canvas, Strings.musicLabel, labelX + 12, offsetY, 0);
        if (buttons != null) {
            for (int i2 = 0; i2 < buttons.size(); i2++) {
                ActionTrigger btn;
                (btn = (ActionTrigger) buttons.get(i2)).paint(canvas, btn.posX, btn.posY);
            }
            return;
        }
    }

    /**
     * While closing, only the closing animation runs; key input is read only in key mode, while
     * touch is checked on every other tick.
     */
    public final void update() {
        updateTimers();
        if (closing) {
            updateClosing();
        } else {
            updateButtons();
            if (Game.isKeyMode()) {
                handleInput();
            }
            handleTouch();
        }
    }

    public final void handleInput() {
        // Up and down pick row 0 or 1, left or right (keys 0 and 2) flip that row's flag, and the
        // fire key presses the focused button once.
        if (Game.isKeyPressed(1)) {
            if (selectedRow > 0) {
                selectedRow--;
            }
            Game.clearKey(1);
        } else if (Game.isKeyPressed(3)) {
            if (selectedRow < 1) {
                selectedRow++;
            }
            Game.clearKey(3);
        } else if (Game.isKeyPressed(0) || Game.isKeyPressed(2)) {
            ItemWindow self = this;
            if (selectedRow == 0) {
                Settings.soundEnabled = !Settings.soundEnabled;
            } else if (self.selectedRow == 1) {
                Settings.musicEnabled = !Settings.musicEnabled;
            }
            Game.clearKey(0);
            Game.clearKey(2);
        } else if (Game.keyHeld[5]) {
            Game.releaseKey(5);
            if (buttons != null && focusedButton < buttons.size()) {
                ((ActionTrigger) buttons.get(focusedButton)).press();
            }
        }
        updateFocus();
    }

    public final void handleTouch() {
        // Each touch area is 80 pixels wide and one row tall, starting 7 pixels above the row
        // text: y + 36 for sound and y + 64 for music.
        int itemY = y + 15 + rowHeight - rowHeight / 4;
        int toggleX = x + 10;
        if (Game.isTouched(toggleX, itemY, 80, rowHeight)) {
            Settings.soundEnabled = !Settings.soundEnabled;
        } else if (Game.isTouched(toggleX, itemY + rowHeight, 80, rowHeight)) {
            Settings.musicEnabled = !Settings.musicEnabled;
        }
        super.handleTouch();
    }
}
