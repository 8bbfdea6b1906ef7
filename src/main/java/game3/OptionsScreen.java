/*
 * Shows a small options dialog with two checkboxes bound directly to Settings.soundOn and
 * Settings.effectsOn. Keys or taps flip the settings at once. Only the done button (action 12)
 * writes both to the MAIN_SOUND record, as two bytes of 1 or 0, and then closes the window. update
 * drives focus and input until closing starts, then finishes the close.
 */
package game3;

// Options screen with two sound toggles
public final class OptionsScreen extends ItemWindow {

    // Sound setting at the time the screen was opened
    private boolean soundOn;

    /**
     * Builds a 100x130 window centered on screen and raised 5 pixels, with the done button as its
     * only control and right soft-key target, then opens it.
     */
    public final void initScreen()  {
        this.font = Region.menuFont;
        this.initLayout();
        this.controls = new ObjectList();

        Button done = new Button(Strings.ok, 12, this);
        this.controls.addElement(done);
        this.activeRight = done;
        this.width = 100;
        this.innerWidth = this.width;
        this.barWidth = 5;
        this.rowHeight = 28;
        this.height = 130;
        this.left = Layout.screenCenterX - this.width / 2;
        this.top = Layout.screenCenterY - this.height / 2 - 5;

        this.soundOn = Settings.soundOn;
        this.openAt(-2, false);
    }

    public final void onAction(int actionId, int index) {
        switch (actionId) {
            case 12: // done: store both toggles and close
                MathUtil.saveRecord("MAIN_SOUND", new byte[]{(byte) (Settings.soundOn ? 1 : 0), (byte) (Settings.effectsOn ? 1 : 0)});
                ItemWindow.closeCurrent();
                break;
        }
    }

    public final void draw(Graphics gfx) {
        Game.resetGraphics(gfx);
        // The title bar is at top + 12 with its text 3 pixels lower; the first checkbox row is at
        // top + 43 and the second at top + 71, since rowHeight is 28.
        int rowTop = this.top;
        int rowLeft = this.left + 20;
        this.drawBox(gfx, Layout.screenCenterX - this.barWidth / 2, this.top, this.barWidth, this.height, 0);
        gfx.drawRect(Layout.screenCenterX - this.barWidth / 2, 0, this.barWidth, Layout.screenHeight); // vertical strip at the screen center

        rowTop = rowTop + 12; // title row
        gfx.setColor(-805042);
        gfx.fillRoundRect(this.left + 10, rowTop, this.width - 20, 16, 4, 4); // title bar
        rowTop = rowTop + 3;
        BaseHandler.drawTitle(gfx, Strings.optionsTitle, this.left + this.width / 2, rowTop, 2, 6, 5);
        rowTop = rowTop + this.rowHeight; // next row

        if (Game.keyNavigation()) { // keyboard cursor highlight
            // The cursor highlight spans 86 pixels (58 + rowHeight) and moves down one rowHeight
            // per cursor step from just above the first row.
            int h = 58 + this.rowHeight;
            int y = rowTop - this.rowHeight / 4 - 1;
            int x = rowLeft;
            Graphics g = gfx;
            ItemWindow sc = this;
            g.setColor(-2458);
            g.fillRect(x - sc.rowHeight / 2 + sc.scrollBarWidth / 2, y + sc.cursor * sc.rowHeight, h - sc.scrollBarWidth / 2, sc.rowHeight);
        }

        gfx.drawImage(BaseHandler.checkboxImage, rowLeft, rowTop + 5, 3); // first checkbox
        Region.labelFont.drawString(gfx, Strings.soundOption, rowLeft + 12, rowTop, 0);
        if (Settings.soundOn) {
            BaseHandler.checkMarks.drawFrame(2, rowLeft, rowTop + 5, 0, 3, gfx); // checkmark
        }

        rowTop = rowTop + this.rowHeight; // next row
        gfx.drawImage(BaseHandler.checkboxImage, rowLeft, rowTop + 5, 3); // second checkbox
        if (Settings.effectsOn) {
            BaseHandler.checkMarks.drawFrame(2, rowLeft, rowTop + 5, 0, 3, gfx); // checkmark
        }

        Region.labelFont.drawString(gfx, Strings.effectsOption, rowLeft + 12, rowTop, 0);

        if (this.controls != null) { // done button
            int bs = this.controls.size();
            for (int i = 0; i < bs; i = i + 1) {
                Button b = (Button) this.controls.elementAt(i);
                b.paint(gfx, b.posX, b.posY);
            }
        }
    }

    public final void update() {
        this.updateFocus();
        // Input is read only while not closing. Keys are handled only in key navigation mode,
        // while touch is checked on every tick.
        if (!this.closing) {
            this.updateMouse();
            if (Game.keyNavigation()) {
                this.handleInput();
            }
            this.handleTouch();
            return;
        }
        this.finishClose();
    }

    public final void handleInput() {
        // cursor stays in 0..1, one value per checkbox row. Keys 0 and 2 both toggle the row under
        // the cursor and are both cleared, key 5 activates controls[focusIndex], and syncSelection
        // runs after every call.
        if (Game.isKeyDown(1)) { // up
            if (this.cursor > 0) {
                this.cursor = this.cursor - 1;
            }
            Game.clearKey(1);
        } else if (Game.isKeyDown(3)) { // down
            if (this.cursor < 1) {
                this.cursor = this.cursor + 1;
            }
            Game.clearKey(3);
        } else if (Game.isKeyDown(0) || Game.isKeyDown(2)) { // toggle the row under the cursor
            if (this.cursor == 0) {
                Settings.soundOn = !Settings.soundOn;
            } else if (this.cursor == 1) {
                Settings.effectsOn = !Settings.effectsOn;
            }
            Game.clearKey(0);
            Game.clearKey(2);
        } else if (Game.keys[5]) { // press the focused button
            Game.releaseKey(5);
            if (this.controls != null && this.focusIndex < this.controls.size()) {
                ((Button) this.controls.elementAt(this.focusIndex)).activate();
            }
        }
        this.syncSelection();
    }

    public final void handleTouch() {
        // With rowHeight 28, the first tap area starts at top + 36 and the second at top + 64.
        // Each is 80 wide from left + 10, lining up with the drawn rows at top + 43 and top + 71.
        int y = this.top + 15 + this.rowHeight - this.rowHeight / 4; // first row y
        int x = this.left;
        if (Game.isTapped(x + 10, y, 80, this.rowHeight)) { // first toggle
            Settings.soundOn = !Settings.soundOn;
        } else if (Game.isTapped(x + 10, y + this.rowHeight, 80, this.rowHeight)) { // second toggle
            Settings.effectsOn = !Settings.effectsOn;
        }
        super.handleTouch();
    }
}
