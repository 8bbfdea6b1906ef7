/*
 * Shows a prize collection panel. setGrid sizes a 220x200 centered panel, installs a row table
 * with two choice buttons and a close button, and resets progress. applyWinnings fills per-row
 * counts from won item ids and amounts and sets won once every requirement is met. That switches
 * draw from the progress rows to the won rows, a flashing overlay, and particles that update
 * spawns. Choices go to Battle.selectPrize with the constructor's slot, and setGrid must run
 * before draw or applyWinnings, which read grid and counts.
 */
package game3;

public final class PrizeScreen extends ItemWindow {

    // Index sent along with the player's choice
    private byte slot = (byte) 0;

    // Prize rows: [0] image id, [1] frame count, [2..3] offset from the center, [4] anchor,
    // [5] required amount, [6..7] offset of the progress text
    private short[][] grid;

    // Collected amount per prize row
    private byte[] counts;

    private Button leftButton;

    private Button rightButton;

    // True once every prize row is fully collected
    private boolean won = false;

    // Celebration particles
    private ObjectList effects = new ObjectList();

    public PrizeScreen(byte slotNum) {
        this.slot = slotNum;
    }

    public PrizeScreen() {
    }

    /**
     * Replaces the controls and allocates fresh counts, so earlier progress is discarded. In touch
     * mode, close sits at the top-right corner, rightButton near the left edge at softKeyInset -
     * 3, and leftButton near the right edge, both at screenHeight - buttonHeight / 2 + 2. In key
     * mode the buttons are bound as soft-key and default targets.
     */
    public final void setGrid(short[][] prizeGrid) {
        this.width = 220;
        this.height = 200;
        this.left = Layout.screenCenterX - this.width / 2;
        this.top = Layout.screenCenterY - this.height / 2;

        this.grid = prizeGrid;
        this.controls.removeAllElements();
        this.counts = new byte[this.grid.length];
        this.leftButton = new Button(Strings.choiceFirst, 0, this);
        this.rightButton = new Button(Strings.choiceSecond, 1, this);
        this.backButton = new Button(Strings.close, -1, this);

        if (Game.touchScreen) {
            // touch mode: place the buttons on screen
            this.backButton.place(this.left + this.width - 13,
                    this.top + 11,
                    Actor.closeIcon, "");
            this.controls.addElement(this.backButton);

            if (this.rightButton != null) {
                this.rightButton.place(Game.softKeyInset - 3,
                        Layout.screenHeight - Button.buttonHeight / 2 + 2,
                        null, this.rightButton.label);
                this.controls.addElement(this.rightButton);
            }

            if (this.leftButton != null) {
                this.leftButton.place(
                        Layout.screenWidth - Game.softKeyInset + 3,
                        Layout.screenHeight - Button.buttonHeight / 2 + 2,
                        null, this.leftButton.label);
                this.controls.addElement(this.leftButton);
            }

            this.activeBack = this.backButton;
            this.activeRight = this.rightButton;
            this.activeLeft = this.leftButton;
        } else {
            // key mode: bind the buttons to the soft keys
            this.leftTarget = this.leftButton;
            this.rightTarget = this.rightButton;
            this.defaultTarget = this.backButton;
        }

        // reset state
        this.effects.removeAllElements();
        this.won = false;
    }

    @Override
    public final void onAction(int arg2, int arg3) {
        // Choice 0 or 1 is sent together with slot, and -1 closes the window.
        switch (arg2) {
            case -1:
                // back
                Game.closeWindow();
                break;
            case 0:
                Battle.getInstance().selectPrize(this.slot, (byte) 0);
                break;
            case 1:
                Battle.getInstance().selectPrize(this.slot, (byte) 1);
                break;
        }
    }

    @Override
    public final void draw(Graphics g) {
        Game.resetGraphics(g);

        int centerY = this.top + this.height / 2;
        int centerX = this.left + this.width / 2;

        // panel background
        BaseHandler.drawPanel(g, this.left, this.top,
                this.width, this.height);

        // particle effects once won
        if (this.won) {
            for (int i = 0; i < this.effects.size(); i++) {
                Animation particle = (Animation) this.effects.elementAt(i);
                particle.draw(g);
            }
        }

        // prize cards
        for (int i = this.grid.length - 1; i >= 0; i--) {
            ImageData icon = ImageLoader.get(
                    this.grid[i][0], ImageLoader.itemImages,
                    (short) 9000);

            if (icon == null || icon.image == null) {
                continue;
            }

            // rows with a negative amount are only shown once won, the others only before
            if (this.won && this.grid[i][5] < 0) {
                // Frame height is the image height divided by the row's frame count. The frame
                // shown is Game.animFrame modulo that count, so a 4-frame icon cycles through 0 to
                // 3.
                int frameH = icon.height / this.grid[i][1];
                g.drawRegion(icon.image, 0,
                        frameH * (Game.animFrame % this.grid[i][1]),
                        icon.width, frameH, 0,
                        centerX + this.grid[i][2],
                        centerY + this.grid[i][3],
                        this.grid[i][4]);
            } else if (!this.won && this.grid[i][5] >= 0) {
                if (this.grid[i][1] > 2) {
                    // animated multi-frame icon
                    int frameH = icon.height / this.grid[i][1];
                    g.drawRegion(icon.image, 0,
                            frameH * (Game.animFrame % this.grid[i][1]),
                            icon.width, frameH, 0,
                            centerX + this.grid[i][2],
                            centerY + this.grid[i][3],
                            this.grid[i][4]);
                } else {
                    // 2-frame icon: second frame once complete
                    int frameH = icon.height / this.grid[i][1];
                    // Frame 1 marks a completed 2-frame row. Single-frame rows use frame 0, which
                    // is the whole image.
                    int frame = 0;
                    if (this.grid[i][1] == 2
                            && this.counts[i] == this.grid[i][5]) {
                        frame = 1;
                    }
                    g.drawRegion(icon.image, 0, frame * frameH,
                            icon.width, frameH,
                            0,
                            centerX + this.grid[i][2],
                            centerY + this.grid[i][3],
                            this.grid[i][4]);
                    // progress text
                    if (this.grid[i][5] > 1
                            && this.counts[i] < this.grid[i][5]) {
                        // Example: a count of 2 out of 5 draws "2/5" at the icon position shifted
                        // by grid[i][6] and grid[i][7]. Rows needing 1, or already complete, show
                        // no text.
                        Region.labelFont.drawString(g,
                                counts[i] + "/" + grid[i][5],
                                centerX + this.grid[i][2] + this.grid[i][6],
                                centerY + this.grid[i][3] + this.grid[i][7],
                                2);
                    }
                }
            }
        }

        // overlay shown once won
        ImageData specialOverlay;
        if (this.won && (specialOverlay = ImageLoader.get(
                (short) 192, ImageLoader.effectImages, (short) 24000)) != null) {
                if (specialOverlay.image != null) {
                // frameW holds half the image height. (animFrame / 2) % 2 shows the top half for
                // two frames and the bottom half for the next two, drawn at centerX - 71 and
                // centerX + 70, 58 pixels above the center.
                int frameW = specialOverlay.height / 2;
                // left and right overlay
                g.drawRegion(specialOverlay.image, 0,
                        frameW * ((Game.animFrame / 2) % 2), specialOverlay.width, frameW, 0,
                        centerX - 71, centerY - 58,
                        3);
                g.drawRegion(specialOverlay.image, 0,
                        frameW * ((Game.animFrame / 2) % 2),
                        specialOverlay.width, frameW, 0,
                        centerX + 70, centerY - 58,
                        3);
            }
        }

        Game.resetGraphics(g);

        // buttons
        if (this.controls != null) {
            for (int i = 0; i < this.controls.size(); i++) {
                Button btn = (Button) this.controls.elementAt(i);
                btn.paint(g, btn.posX, btn.posY);
            }
        }

        super.drawBase(g);
    }

    @Override
    public final void update() {
        super.update();

        // spawn celebration particles when won
        if (this.won && (Game.tickCount % 6) == 0) {
            int count = MathUtil.random(5);
            for (int i = 0; i < count; i++) {
                int px = MathUtil.randomBetween(this.left + 50, this.left + this.width - 50);
                // The upper bound for y is computed from height, keeping the same margin.
                int py = MathUtil.randomBetween(this.top + 50, this.top + this.height - 50);
                this.effects.addElement(
                        new Animation((short) 169, (byte) 0, px, py, (byte) 0));
            }
        }

        // update particles, drop finished ones
        for (int i = 0; i < this.effects.size(); i++) {
            // Finished particles are removed in place, and i is stepped back so the next one is
            // not skipped.
            Animation part = (Animation) this.effects.elementAt(i);
            AnimationData effect = part;
            part.update();
            if (effect.finished) {
                this.effects.removeElement(effect);
                i--;
            }
        }
    }

    /**
     * An empty list clears won and leaves counts untouched. Each won amount is assigned, not
     * added, to the matching rows, capped at each row's requirement, with the remainder carried to
     * the next matching row. prizeAmounts is the caller's array and is reduced in place. Example:
     * an amount of 7 over rows needing 3 and 5 gives counts 3 and 4, leaving 0.
     */
    public final void applyWinnings(short[] prizeSlots, byte[] prizeAmounts) {
        if (prizeSlots.length == 0) {
            this.won = false;
            return;
        }
        // spread each won amount over the matching rows, capped at the required amount
        for (int i = 0; i < prizeSlots.length; i++) {
            for (int j = 0; j < this.grid.length; j++) {
                if (this.grid[j][0] == prizeSlots[i]) {
                    if (prizeAmounts[i] > this.grid[j][5]) {
                        counts[j] = (byte) this.grid[j][5];
                    } else {
                        counts[j] = prizeAmounts[i];
                    }
                    prizeAmounts[i] = (byte) (prizeAmounts[i] - counts[j]);
                    if (prizeAmounts[i] == 0) {
                        break;
                    }
                }
            }
        }

        // check if all collected
        boolean allCollected = true;
        // A row is done once its count reaches its required amount, so rows with a negative
        // required amount are already done at count 0.
        for (int i = 0; i < this.grid.length; i++) {
            if (counts[i] < this.grid[i][5]) {
                allCollected = false;
                break;
            }
        }
        this.won = allCollected;
    }

    public static void clears() {
    }

    public static void cinitclone() {
    }

    static {
        Static.regClass(59);
        cinitclone();
    }
}
