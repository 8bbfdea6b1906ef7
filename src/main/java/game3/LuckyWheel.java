/*
 * Runs a prize-wheel popup. The constructor lays out the panel, the wheel centre and the side
 * buttons. draw and drawWheel render it each frame, and advanceAnimation steps a tick-driven state
 * machine that moves a cursor around the ring of seats. A side button sends the choice through
 * Battle and flips the spin direction. selectCell then supplies the winning index and starts the
 * spin at state 1. The cursor walks only over cells not flagged in cellRevealed and stops on
 * selectedIndex, after which the prize label floats up and that cell is flagged, so
 * setCellRevealed must run before any spin.
 */
package game3;

public final class LuckyWheel extends LuckyScreen {
    public static LuckyWheel instance;
    private Button leftChoice;
    /**
     * Index of the winning seat from selectCell; -1 until one arrives, so a first real index is
     * never taken for a repeat.
     */
    private byte selectedIndex;
    /**
     * Per-seat flags where 1 means already won; such cells are drawn with a cover and skipped by
     * the cursor.
     */
    private byte[] cellRevealed;
    /**
     * Zero entries counted from cellRevealed minus spins already started; when it reaches zero the
     * intro of a spin is skipped.
     */
    private int unopenedCount;
    /**
     * Cached inventory item whose quantity is shown as the jackpot; refreshed by getJackpot.
     */
    private Item pointerCell;
    public String message;

    /**
     * Direction for advanceCursor: true steps forward through seats, false backward; flipped on
     * every choice.
     */
    private boolean clockwise;

    private static ResourceLoader backgroundImage;
    private static ResourceLoader highlightImage;

    public LuckyWheel() {
        this.selectedIndex = -1;
        this.message = "";
        this.unopenedCount = 0;
        this.clockwise = false;
        this.width = 280;
        this.height = 230;
        // Clamp the panel to short screens; rowHeight and the side column below follow the clamped
        // height.
        if (this.height > Screen2.screenHeight) {
            this.height = Screen2.screenHeight;
        }
        this.left = Screen2.centerX - this.width / 2;
        this.top = Screen2.centerY - this.height / 2;
        this.wheelX = this.left + 110;
        this.wheelY = this.top + this.height / 2 + 6;
        // With height 230 this gives 205 / 5 + 5 = 46, so sideY is top + 68.
        this.rowHeight = (this.height - 25) / 5 + 5;
        this.sideX = this.left + this.width - 50;
        this.sideY = this.top + 22 + this.rowHeight;
        this.loadImages();
        // The back button carries action -1; the choice buttons carry action 1 with param 4 (left)
        // and 3 (right), which onAction forwards.
        this.spinButton = new Button(Strings.back, -1, this);
        this.leftChoice = new Button("", 1, 4, this);
        this.rightChoice = new Button("", 1, 3, this);
        this.leftChoice.setup(this.sideX, this.sideY + this.rowHeight + 30, LuckyScreen.symbolImage, "");
        this.rightChoice.setup(this.sideX, this.sideY + (this.rowHeight << 1) + 25, LuckyScreen.spinImage, "");
        this.buttons = new ObjectList();
        this.buttons.add(this.leftChoice);
        this.buttons.add(this.rightChoice);
        this.buttons.add(this.spinButton);
        if (Game.touchScreen) {
            // Keep the close icon at least 9 pixels inside the right screen edge when the panel
            // reaches past it.
            int x = this.left + this.width - 13 > Screen2.screenWidth - 9 ? (Screen2.screenWidth - 9) : (this.left + this.width - 13);
            this.spinButton.setup(x, this.top + 13, Actor.closeIcon, "");
        }
        else {
            UiUtil.setButtonStyle(this.spinButton, 2);
            this.focusedButton = this.spinButton;
            // Index 1 in buttons is rightChoice, so without touch the right choice starts focused.
            this.selectedButton = 1;
            this.rightChoice.focused = true;
        }
        this.checkCompleted();
        this.prizes = null;
        this.clockwise = false;
    }
    
    public final void onAction(int action, int param) {
        switch(action) {
            case -1: {
                // Back returns to the screen beneath the parent, or closes the top screen when
                // there is no parent.
                if (this.parentScreen != null) {
                    this.parentScreen.showScreen(this.parentScreen.parentScreen);
                    return;
                }
                Game.screens.close();
                return;
            }
            case 1: {
                // After forwarding the choice, direction flips so consecutive spins alternate;
                // selected records which button the intro effect later flies from.
                Battle.getInstance().sendLuckyChoice((byte)param);
                this.clockwise = !this.clockwise;
                if (param == 4) {
                    this.selected = 4;
                    return;
                }
                this.selected = 3;
                break;
            }
        }
    }

    public final void layoutRing() {
        for (int i = 0; i < seats.size(); ++i) {
            Item item = (Item)seats.get(i);
            if (i < 16) {
                // The first 16 seats sit on a circle scaled by 66/1000 around the wheel centre, at
                // angles i * 360 / 16 with integer division: i = 1 gives 22, i = 4 gives 90.
                item.posX = this.wheelX + MathUtil.cos(MathUtil.toAngle(i * 360 / 16)) * 66 / 1000;
                item.posY = this.wheelY + MathUtil.sin(MathUtil.toAngle(i * 360 / 16)) * 66 / 1000;
            }
            else {
                // Seats from index 16 on form an inner ring scaled by 32 (the shift by 5), 60
                // degrees apart and offset by 30, nudged one pixel right.
                item.posX = this.wheelX + 1 + (MathUtil.cos(MathUtil.toAngle(30 + i * 360 / 6)) << 5) / 1000;
                item.posY = this.wheelY + (MathUtil.sin(MathUtil.toAngle(30 + i * 360 / 6)) << 5) / 1000;
            }
        }
    }

    public final void loadImages() {
        // Loaded only when missing: the six wheel parts come from lucky0 to lucky5.
        if (images == null) {
            images = new ResourceLoader[6];
            for (int i = 0; i < images.length; ++i) {
                images[i] = ResourceLoader.load("/interface/lucky" + i + ".png");
            }
        }
        // All three sprites are guarded by symbolImage alone.
        if (symbolImage == null) {
            symbolImage = new Sprite(ResourceLoader.load("/interface/oc_sen.png"), 28, 27);
            spinImage = new Sprite(ResourceLoader.load("/interface/lucky6.png"), 40, 42);
            lightImage = new Sprite(ResourceLoader.load("/interface/lucky7.png"), 40, 42);
        }
    }
    
    public final void draw(Graphics graphics) {
        // The parent is drawn first so this popup overlays it.
        if (this.parentScreen != null) {
            this.parentScreen.draw(graphics);
        }
        Game.drawBackground(graphics);
        if (!Game.hidePanels) {
            UiUtil.drawPanel(graphics, this.left, this.top, this.width, this.height, 0);
        }
        Region.titleFont.drawString(graphics, this.message, Screen2.centerX, this.top - 20, 2);
        this.drawWheel(graphics);
        for (int i = 0; i < this.buttons.size(); ++i) {
            final Button button;
            (button = (Button)this.buttons.get(i)).draw(graphics, button.posX, button.posY);
        }
        Actor.drawStatus(graphics, Screen2.screenWidth - 78, 4 + GameScreen.topMargin, false);
        this.drawEffects(graphics, 0);
    }


    public final void drawWheel(Graphics graphics) {
        // Until images exist, this frame only starts loading and draws none of the wheel.
        if (images == null) {
            this.loadImages();
            return;
        }
        // The background may not be ready yet; the load is retried each frame until ImageLoader
        // returns data.
        if (backgroundImage == null) {
            final ImageData background = ImageLoader.load((short)800, ImageLoader.uiPack, (short)23000);
            if (background != null) {
                backgroundImage = background.image;
            }
        }
        if (backgroundImage != null) {
            graphics.drawImage(backgroundImage, this.sideX, this.sideY, 3);
        }
        UiUtil.drawText(graphics, new StringBuffer().append(getJackpot()).toString(), this.sideX + 1, this.sideY + 13, 2, 5);

        // While spinning, three neighbouring seats are stacked 14 pixels apart at the centre,
        // wrapping around the ring: with 20 seats and ringOffset 0, offset -1 becomes 19.
        if ((this.state == 3 || this.state == 4) && seats != null) {
            for (int i = -1; i < 2; ++i) {
                int ringOffset = this.ringOffset + i;
                int count = seats.size();
                if (ringOffset < 0) {
                    ringOffset = count + ringOffset;
                } else if (ringOffset >= count) {
                    ringOffset -= count;
                }
                final Item item = (Item) seats.get(ringOffset);
                item.drawAt(graphics, this.wheelX, this.wheelY - i * 14, 24, 0, (byte) 0);
            }

        }

        int rotIndex = 0;
        int angleIndex = 0;
        // Only the reveal state animates the rim and inner disc from the frame tables; every other
        // state uses frame 0 of each.
        if (this.state == 5) {
            rotIndex = LuckyScreen.lightFrames[this.frame];
            angleIndex = LuckyScreen.spinFrames[this.frame];
        }

        // The rim is one 95x190 half, drawn as is left of centre and again with transform 2 right
        // of centre.
        graphics.drawRegion(images[0], rotIndex * 95, 0, 95, 190, 0, this.wheelX - 94, this.wheelY - 94, 0);
        graphics.drawRegion(images[0], rotIndex * 95, 0, 95, 190, 2, this.wheelX, this.wheelY - 94, 0);
        graphics.drawRegion(images[1], 0, angleIndex * 99, 99, 99, 0, this.wheelX, this.wheelY, 3);
        if (this.state == 1 || this.state == 0) {
            graphics.drawRegion(images[4], 0, 33, 33, 33, 0, this.wheelX, this.wheelY, 3);
        } else if (this.state == 2) {
            int y = this.wheelY;
            // State 2 starts at -10, so the pointer symbol animates through tick 23, then settles
            // on the two hub layers drawn a pixel apart.
            if (this.phaseTicks <= 23) {
                graphics.drawRegion(images[2], 0, symbolFrames[this.frame] * 33, 33, 33, 0, this.wheelX, y, 3);
            } else {
                graphics.drawRegion(images[4], 0, 33, 33, 33, 0, this.wheelX, this.wheelY + 1, 3);
                graphics.drawRegion(images[4], 0, 0, 33, 33, 0, this.wheelX, this.wheelY, 3);
            }
        } else {
            graphics.drawRegion(images[4], 0, 0, 33, 33, 0, this.wheelX, this.wheelY, 3);
        }
        if (this.state != 5) {
            for (int i = 0; i < seats.size(); ++i) {
                final Item item2 = (Item) seats.get(i);
                // Every odd seat of the outer ring gets a spark.
                if (i < 16 && i % 2 != 0) {
                     UiUtil.sparkAnim.drawFrame(0, item2.posX, item2.posY, 0, 3, graphics);
                }
                if (i == this.ringOffset) {
                    if (highlightImage == null) {
                        final ImageData highlight = ImageLoader.load((short) 801, ImageLoader.uiPack, (short) 23000);
                        if (highlight != null) {
                             highlightImage = highlight.image;
                        }
                    }
                    if (highlightImage != null) {
                        graphics.drawRegion(highlightImage, 0, 0, 27, 27, 0, item2.posX, item2.posY, 3);
                    }
                }


                // Won cells show the cover from images[3] instead of the prize.
                if (this.cellRevealed != null && this.cellRevealed[i] == 1) {
                    graphics.drawRegion(images[3], 0, 0, 33, 33, 0, item2.posX, item2.posY, 3);
                } else {
                    item2.drawAt(graphics, item2.posX, item2.posY, 24, 0, (byte) 0);
                }
            }
        }


        // During the reveal the centre shows the won seat over the symbol animation, with a
        // highlight on even frames; ringOffset equals selectedIndex here because state 5 is
        // entered only on that match.
        if (this.state == 5) {
            graphics.drawRegion(images[2], 0, symbolFrames[this.frame] * 33, 33, 33, 0, this.wheelX, this.wheelY, 3);
            if (this.frame % 2 == 0) {
                if (highlightImage == null) {
                    final ImageData highlight = ImageLoader.load((short)801, ImageLoader.uiPack, (short)23000);
                    if (highlight != null) {
                         highlightImage = highlight.image;
                    }
                }
                if (highlightImage != null) {
                    graphics.drawImage(highlightImage, this.wheelX, this.wheelY, 3);
                }
            }


            final Item item3 = (Item) seats.get(this.ringOffset);

            item3.drawAt(graphics, this.wheelX, this.wheelY, 24, 0, (byte) 0);
        }
    }
    // states: 0 idle, 1 spin requested, 2 pointer appears, 3 fast spin, 4 slowing down, 5 prize reveal
    public final void advanceAnimation() {
        ++this.phaseTicks;

        // State 1: at tick 5 an effect flies from the chosen button to the wheel, and at tick 33
        // the pointer phase starts.
        if (this.state == 1) {
            // selectCell has already decremented the count, so this holds when the chosen cell was
            // the last unopened one: the intro is skipped and slowing starts at tick 20, where the
            // stop check is already active.
            if (this.unopenedCount < 1) {
                this.state = 4;
                this.phaseTicks = 20;
                return;
            }

            if (this.phaseTicks == 5) {
                if (this.selected == 4) {
                    this.effects.add(GameScreen.createEffect((short) 78, 1, this.leftChoice.posX, this.leftChoice.posY, this.wheelX - 5, this.wheelY - 5));
                }
                else {
                    this.effects.add(GameScreen.createEffect((short) 78, 2, this.rightChoice.posX, this.rightChoice.posY, this.wheelX - 5, this.wheelY - 5));
                }
            }

            if (this.phaseTicks == 33) {
                this.state = 2;
                // A negative phaseTicks acts as a delay: the symbol frames start moving only after
                // 10 ticks.
                this.phaseTicks = -10;
                this.frame = 0;
                this.effects.add(GameScreen.createEffect((short) 53, 0, this.wheelX, this.wheelY, this.wheelX, this.wheelY));
            }

            if (this.phaseTicks >= 100) {
                this.state = 2;
                this.phaseTicks = -10;
                this.frame = 0;
                this.effects.add(GameScreen.createEffect((short) 53, 0, this.wheelX, this.wheelY, this.wheelX, this.wheelY));
            }

        }
        else if (this.state == 2) {
            if (this.phaseTicks >= 0) {
                ++this.frame;
            }

            // Hold the last symbol frame instead of running past the table.
            if (this.frame >= LuckyScreen.symbolFrames.length) {
                this.frame = LuckyScreen.symbolFrames.length - 1;
            }

            if (this.phaseTicks >= 30) {
                this.state = 3;
                this.phaseTicks = -5;
                this.frame = 0;
            }
        }
        else if (this.state == 3) {
            // The cursor speeds up: a step every 6 ticks before 12, every 4 before 20, then every
            // 3, giving 31 steps by tick 99 (ticks 0 and 6, 12 and 16, then 21 to 99).
            if (this.phaseTicks >= 0) {
                int interval = 0;
                if (this.phaseTicks < 12) {
                    if (this.phaseTicks % 6 == 0) {
                        this.advanceCursor();
                    }
                }
                else if (this.phaseTicks < 20) {
                    if (this.phaseTicks % 4 == 0) {
                        this.advanceCursor();
                    }
                }
                else {
                    if (this.phaseTicks % 3 == 0) {
                        this.advanceCursor();
                    }
                }
            }
            if (this.phaseTicks >= 100) {
                this.state = 4;
                this.phaseTicks = 0;
            }
        }
        else if (this.state == 4) {
            // Slowing: a step every 4 ticks at ticks 0, 4 and 8, then every 6.
            if (this.phaseTicks >= 0) {
                int interval = 0;
                if (this.phaseTicks < 10) {
                    if (this.phaseTicks % 4 == 0) {
                        this.advanceCursor();
                    }
                }
                else {
                    if (this.phaseTicks % 6 == 0) {
                        this.advanceCursor();
                    }
                }
            }
            // After tick 15 the spin stops on the first tick whose cursor sits on the winning
            // seat; two effects mark the seat and fly from it to the centre.
            if (this.phaseTicks > 15 && this.ringOffset == this.selectedIndex) {
                final Item reward = (Item) seats.get(this.selectedIndex);
                this.effects.add(GameScreen.createEffect((short) 53, 0, reward.posX, reward.posY, reward.posX, reward.posY));
                this.state = 5;
                this.effects.add(GameScreen.createEffect((short) 78, 1, reward.posX, reward.posY, this.wheelX, this.wheelY));
                this.phaseTicks = 0;
            }

            if (this.frame % 15 == 0) {
            }
        }
        else if (this.state == 5) {
            // frame advances every 4 ticks and is clamped at the last lightFrames entry; drawWheel
            // also uses it for the rim and disc.
            if (this.phaseTicks >= 0 && this.phaseTicks % 4 == 0) {
                ++this.frame;
            }
            if (this.frame >= LuckyScreen.lightFrames.length) {
                this.frame = LuckyScreen.lightFrames.length - 1;
            }
            if (this.phaseTicks == 24) {
                this.effects.add(GameScreen.createEffect((short) 53, 0, this.wheelX, this.wheelY, this.wheelX, this.wheelY));
            }
            // At tick 34 a floating " x amount" label appears with the prize icon, whose frame
            // size is computed first when still -1.
            if (this.phaseTicks == 34) {
                final Item item = (Item) seats.get(this.selectedIndex);
                final ImageData icon = item.getIcon();
                if (icon != null && icon.image != null) {
                    if (icon.frameSize == -1) {
                        icon.computeFrameSize();
                    }
                    this.showText(new StringBuffer(" x ").append(Menus.formatAmount(item.amount)).toString(),
                            this.wheelX, this.wheelY, (byte) 3, new Sprite(icon.image, icon.frameSize), 0);
                }
            }
            // At tick 70 the cell is flagged as won and the cursor moves off it; the unopenedCount
            // guard matters because advanceCursor would loop forever once every cell is flagged.
            if (this.phaseTicks == 70) {
                this.state = 0;
                this.phaseTicks = 0;
                if (this.selectedIndex >= 0 && this.selectedIndex < this.cellRevealed.length) {
                    this.cellRevealed[this.selectedIndex] = 1;
                }
                if (this.unopenedCount > 0) {
                    this.advanceCursor();
                }
            }
        }

        // Keep ringOffset within the seat list even if its size changed.
        if (seats != null) {
            if (this.ringOffset >= seats.size()) {
                this.ringOffset = 0;
            }
            if (this.ringOffset < 0) {
                this.ringOffset = seats.size() - 1;
            }
        }
    }

    public final void setCellRevealed(final byte[] cellRevealed) {
        // Adds the number of zero flags to unopenedCount rather than resetting it: {1, 0, 0} adds
        // 2.
        this.cellRevealed = cellRevealed;
        for (int i = 0; i < this.cellRevealed.length; ++i) {
            if (this.cellRevealed[i] == 0) {
                ++this.unopenedCount;
            }
        }
    }

    public final void selectCell(final byte selectedIndex) {
        // A repeated index is ignored, so a duplicate call cannot restart the spin or decrement
        // the count twice.
        if (this.selectedIndex == selectedIndex) {
            return;
        }
        this.selectedIndex = selectedIndex;
        --this.unopenedCount;
        this.state = 1;
        this.phaseTicks = 0;
    }

    public final void showText(final String text, final int x, final int y, final byte style, final Sprite sprite, final int frame) {
        final FloatingText floatingText = new FloatingText(text, x, y, style, sprite, frame);
        // The label goes where effectInsertIndex points; insert is used only when that is not the
        // end of the list.
        final int index = GameScreen.effectInsertIndex(this.effects);
       
        if (index == this.effects.size()) {
            this.effects.add(floatingText);
        }
        else {
            this.effects.insert(floatingText, index);
        }
    }

    // moves the cursor one cell in the current direction, skipping revealed cells
    private void advanceCursor() {
        // Needs cellRevealed set and at least one unflagged seat: with 5 seats, clockwise and
        // ringOffset 4, the step wraps to 0, and to 1 if seat 0 is flagged.
        do {
            this.ringOffset += (this.clockwise ? 1 : -1);
            if (this.ringOffset >= seats.size()) {
                this.ringOffset = 0;
            }
            if (this.ringOffset < 0) {
                this.ringOffset = seats.size() - 1;
            }
        } while (this.cellRevealed[this.ringOffset] == 1);
    }

    public final int getJackpot() {
        // Rescans the inventory when nothing is cached or jackpotStale is set, clearing the flag;
        // the first item of type 4 with id 441 wins. If there is none, every call rescans and
        // returns 0.
        if (this.pointerCell == null || LuckyScreen.jackpotStale) {
            this.pointerCell = null;
            LuckyScreen.jackpotStale = false;
            for (int i = 0; i < Player.inventory.size(); ++i) {
                final Item pointerCell = (Item) Player.inventory.get(i);
                if (pointerCell.type == 4 && pointerCell.id == 441) {
                    this.pointerCell = pointerCell;
                    break;
                }
            }
        }
        if (this.pointerCell != null) {
            return this.pointerCell.quantity;
        }
        return 0;
    }

    public static void cinitclone() {
    }

    public static void clears() {
        // Clearing the static images makes drawWheel reload them on its next call.
        LuckyWheel.instance = null;
        highlightImage = null;
        backgroundImage = null;
    }

    static {
        Static.regClass(96);
        LuckyWheel.cinitclone();
    }
}
