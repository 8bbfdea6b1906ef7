/*
 * A wheel-of-fortune screen drawn over its parent screen and the game scene. The constructor sizes
 * and centres the panel, places two option buttons and a back button, and loads the wheel images.
 * An option press sends the choice through NetClient and flips the spin direction. select then
 * starts the animation, and update steps it through phases 1 to 5 (launch effect, wheel start,
 * fast travel, slowing to the selected slot, reveal) before returning to phase 0 and marking the
 * slot won. drawSpinner renders from the same phase, timer, frame and cursor state. setDoneFlags
 * must run before any cursor step, since advanceSelection reads doneFlags.
 */
package game4;

public final class WheelScreen extends BattleScreen {
    public static WheelScreen instance;

    private MenuItem                       firstButton;
    /**
     * -1 means nothing is selected yet, so the first select call with any other index starts a
     * spin.
     */
    private byte                           selectedIndex = -1;
    /**
     * True moves the cursor by +1 per step and false by -1; each option press toggles it.
     */
    private boolean                        forward       = false;
    /**
     * Cached static images are loaded on first draw from resources 801 and 800, and clears resets
     * them.
     */
    private static ImageLoader       highlightImage;
    private static ImageLoader       panelImage;
    // 1 marks a slot that has already been won
    private byte[]               doneFlags;
    public  String               title         = "";
    /**
     * Unwon slots left: setDoneFlags adds one per zero flag, and each new select subtracts one;
     * phase 1 skips straight to phase 4 when this is below 1.
     */
    private int                            remaining     = 0;
    /**
     * Cached entity whose count getAnchorX shows; it is rescanned when null or when the ring is
     * marked dirty.
     */
    private Item                          anchorSprite;

    public WheelScreen() {
        width = 280;
        height = 230;
        // On short displays the panel shrinks; at maxHeight 200, itemSpacing becomes (175 / 5) + 5
        // = 40 instead of the 46 given by height 230.
        if (height > Display.maxHeight) {
            height = Display.maxHeight;
        }
        left = Display.centerX - (width / 2);
        top = Display.centerY - (height / 2);
        centerX = left + 110;
        centerY = top + (height / 2) + 6;
        itemSpacing = ((height - 25) / 5) + 5;
        labelX = left + width - 50;
        labelY = top + 22 + itemSpacing;
        loadImages();
        backButton = new MenuItem(Strings.cancel, -1, this);
        firstButton = new MenuItem("", 1, 4, this);
        secondButton = new MenuItem("", 1, 3, this);
        // The second button sits itemSpacing lower, less 5, than the first: labelY + 2 × spacing +
        // 25 against labelY + spacing + 30.
        firstButton.init(labelX, labelY + itemSpacing + 30, senFrame, "");
        secondButton.init(labelX, labelY + (itemSpacing << 1) + 25, lucky6Frame, "");
        widgets = new ObjectList();
        widgets.add(firstButton);
        widgets.add(secondButton);
        widgets.add(backButton);
        // With a pointer, the close icon goes 13 px inside the right edge, clamped to maxX - 9.
        // Without one, the back button is bound to key 2 and focused, and the second option is
        // hidden.
        if (Game.hasMouse) {
            int x;
            if ((x = left + width - 13) > Display.maxX - 9) {
                x = Display.maxX - 9;
            }
            backButton.init(x, top + 13, Config2.closeIcon, "");
        } else {
            BaseHandler.bindButton(backButton, 2);
            focusButton = backButton;
            focusMode = 1;
            secondButton.hidden = true;
        }
        setupButtons();
        nextScreen = null;
        forward = false;
    }

    /**
     * Command -1 closes the screen and command 1 picks a spin option; other commands are ignored.
     */
    public final void onCommand(int param0, int param1) {
        switch (param0) {
            case -1: {
                // Returning goes to the parent's own parent, or pops the screen stack when there
                // is no parent.
                if (parentScreen != null) {
                    parentScreen.show(parentScreen.parentScreen);
                } else {
                    Game.screens.pop();
                }
                return;
            }
            case 1: {
                NetClient.instance().sendOption((byte) param1);
                forward = !forward;
                // choice is 4 only for param1 4 and 3 for any other value; phase 1 of update uses
                // it to pick the button the launch effect starts from.
                if (param1 == 4) {
                    choice = 4;
                } else {
                    choice = 3;
                }
                return;
            }
            default: {
                return;
            }
        }
    }

    // the first 16 items sit on the outer ring, the rest on the inner ring
    public final void layoutSprites() {
        Item sprite;
        int i;
        for (i = 0; i < itemRing.size(); i++) {
            sprite = (Item) itemRing.get(i);
            if (i < 16) {
                sprite.posX = centerX + ((MathUtil.cos(MathUtil.toAngle((i * 360) / 16)) * 66) / 1000);
                sprite.posY = centerY + ((MathUtil.sin(MathUtil.toAngle((i * 360) / 16)) * 66) / 1000);
            } else {
                sprite.posX = centerX + 1 + ((MathUtil.cos(MathUtil.toAngle(30 + ((i * 360) / 6))) << 5) / 1000);
                sprite.posY = centerY + ((MathUtil.sin(MathUtil.toAngle(30 + ((i * 360) / 6))) << 5) / 1000);
            }
        }
    }

    /**
     * Each group loads only while its field is null, so repeated calls reuse the images. The six
     * wheel images come from lucky0.png to lucky5.png.
     */
    public final void loadImages() {
        if (luckyImages == null) {
            luckyImages = new ImageLoader[6];
            for (int i = 0; i < luckyImages.length; i++) {
                luckyImages[i] = ImageLoader.load(new StringBuffer("/interface/lucky").append(i).append(".png").toString());
            }
        }
        if (senFrame == null) {
            senFrame = new Frame(ImageLoader.load("/interface/oc_sen.png"), 28, 27);
            lucky6Frame = new Frame(ImageLoader.load("/interface/lucky6.png"), 40, 42);
            lucky7Frame = new Frame(ImageLoader.load("/interface/lucky7.png"), 40, 42);
        }
    }

    public final void render(Graphics param0) {
        int i;
        i = 0;
        // The parent and the scene are drawn first, so the wheel panel appears on top of them.
        if (parentScreen != null) {
            parentScreen.render(param0);
        }
        Game.drawScene(param0);
        // The background panel is skipped while the game is paused; the title is drawn 20 px above
        // the panel.
        if (!Game.isPaused) {
            BaseHandler.drawPanel(param0, left, top, width, height, 0);
        }
        Fonts.font.drawString(param0, title, Display.centerX, top - 20, 2);
        drawSpinner(param0);
        while (i < widgets.size()) {
            MenuItem button;
            (button = (MenuItem) widgets.get(i)).draw(param0, button.x, button.y);
            i++;
        }
        Config2.drawHint(param0, (Display.maxX - 78), 4 + GameScreen.topMargin, false);
        drawAt(param0, 0);
    }

    public final void drawSpinner(Graphics param0) {
        // On the first draw without images, they are loaded and this frame is skipped.
        if (BattleScreen.luckyImages == null) {
            loadImages();
            return;
        }

        ImageRef ref;
        if (panelImage == null && (ref = Resources.load((short) 800, Resources.bank, (short) 23000)) != null) {
            panelImage = ref.image;
        }

        int column = 0;
        int row = 0;
        int anchorY;
        if (panelImage != null) {
            param0.drawImage(panelImage, labelX, labelY, 3);
        }
        // The number shown under the panel image is the anchor entity's count from getAnchorX, or
        // 0 when no such entity exists.
        BaseHandler.drawText(param0, new StringBuffer().append(this.getAnchorX()).toString(), labelX + 1, labelY + 13, 2, 5);
        if (phase == 3 || phase == 4)
            if (BattleScreen.itemRing != null) {
                // During phases 3 and 4, the cursor item and its two neighbours are stacked 14 px
                // apart at the centre, with wrap-around. With 22 items and cursor 0, i = -1 gives
                // target 21.
                for (int i = -1; i < 2; i++) {
                    int target = cursor + i;
                    int count = BattleScreen.itemRing.size();
                    if (target < 0) {
                        target += count;
                    } else if (target >= count) {
                        target -= count;
                    }
                    Item item = (Item) BattleScreen.itemRing.get(target);
                    item.draw(param0, centerX, this.centerY - (i * 14), 24, 0, (byte) 0);
                }
            }
        // Only in phase 5 do the wheel column and hub row follow the frame index, animating the
        // body; otherwise both stay at cell 0.
        if (phase == 5) {
            column = columns[frame];
            row = rows[frame];
        }
        // The 95 × 190 strip is drawn twice: once at centerX - 94 with transform 0, and once at
        // centerX with transform 2.
        param0.drawImage(luckyImages[0], column * 95, 0, 95, 190, 0, centerX - 94, this.centerY - 94, 0);
        param0.drawImage(luckyImages[0], column * 95, 0, 95, 190, 2, centerX, this.centerY - 94, 0);
        param0.drawImage(luckyImages[1], 0, row * 99, 99, 99, 0, centerX, this.centerY, 3);

        // Phases 0 and 1 show the lower 33 px pointer cell. Phase 2 plays the frameRows animation
        // until timer 23, then overlays both cells 1 px apart. Later phases show the upper cell.
        if (phase != 1 && phase != 0) {
            if (phase == 2) {
                anchorY = this.centerY;
                if (timer <= 23) {
                    param0.drawImage(luckyImages[2], 0, frameRows[frame] * 33, 33, 33, 0, centerX, anchorY, 3);
                } else {
                    param0.drawImage(luckyImages[4], 0, 33, 33, 33, 0, centerX, this.centerY + 1, 3);
                    param0.drawImage(luckyImages[4], 0, 0, 33, 33, 0, centerX, this.centerY, 3);
                }
            } else {
                param0.drawImage(luckyImages[4], 0, 0, 33, 33, 0, centerX, this.centerY, 3);
            }
        } else {
            param0.drawImage(luckyImages[4], 0, 33, 33, 33, 0, centerX, this.centerY, 3);
        }
        // Ring items are hidden during phase 5. Odd outer-ring indices get an overlay, the cursor
        // slot gets the highlight, and won slots show the won image instead of their item.
        if (phase != 5)
            for (int i = 0; i < BattleScreen.itemRing.size(); i++) {
                Item item = (Item) BattleScreen.itemRing.get(i);
                if (i < 16 && i % 2 != 0) {
                    BaseHandler.overlaySheet.draw(0, item.posX, item.posY, 0, 3, param0);
                }
                if (i == cursor) {
                    ImageRef ref2;
                    if (highlightImage == null && (ref2 = Resources.load((short) 801, Resources.bank, (short) 23000)) != null) {
                        highlightImage = ref2.image;
                    }
                    if (highlightImage != null) {
                        param0.drawImage(highlightImage, 0, 0, 27, 27, 0, item.posX, item.posY, 3);
                    }
                }
                if (doneFlags != null && doneFlags[i] == 1) {
                    param0.drawImage(luckyImages[3], 0, 0, 33, 33, 0, item.posX, item.posY, 3);
                } else {
                    item.draw(param0, item.posX, item.posY, 24, 0, (byte) 0);
                }

            }
        // The highlight blinks on even frames behind the selected item, which is drawn large at
        // the wheel centre.
        if (phase == 5) {
            param0.drawImage(luckyImages[2], 0, frameRows[frame] * 33, 33, 33, 0, centerX, this.centerY, 3);

            if (frame % 2 == 0) {
                ImageRef ref2;
                if (highlightImage == null && (ref2 = Resources.load((short) 801, Resources.bank, (short) 23000)) != null) {
                    highlightImage = ref2.image;
                }
                if (highlightImage != null) {
                    param0.drawImage(highlightImage, centerX, this.centerY, 3);
                }

            }
            Item item = (Item) BattleScreen.itemRing.get(cursor);
            item.draw(param0, centerX, this.centerY, 24, 0, (byte) 0);
        }
    }

    // advances the spin animation one tick, driven by the current phase
    public final void update() {
        timer++;
        if (phase == 1) {
            if (remaining < 1) {
                phase = 4;
                timer = 20;
                return;
            }
            // At tick 5, an effect of type 78 travels from the chosen button to the wheel centre,
            // variant 1 for choice 4 and variant 2 otherwise.
            if (timer == 5) {
                if (choice == 4) {
                    actionQueue.add(GameScreen.createAction((short) 78, 1, firstButton.x, firstButton.y, centerX - 5, centerY - 5));
                } else {
                    actionQueue.add(GameScreen.createAction((short) 78, 2, secondButton.x, secondButton.y, centerX - 5, centerY - 5));
                }
            }
            if (timer == 33) {
                phase = 2;
                // A negative timer delays the next phase; here frames only start advancing 10
                // ticks after phase 2 begins.
                timer = -10;
                frame = 0;
                actionQueue.add(GameScreen.createAction((short) 53, 0, centerX, centerY, centerX, centerY));
            }
            if (timer >= 100) {
                phase = 2;
                timer = -10;
                frame = 0;
                actionQueue.add(GameScreen.createAction((short) 53, 0, centerX, centerY, centerX, centerY));
            }
        } else if (phase == 2) {
            if (timer >= 0) {
                frame++;
            }
            // The frame index is clamped so the last frameRows entry holds until timer 30 switches
            // to phase 3.
            if (frame >= frameRows.length) {
                frame = frameRows.length - 1;
            }
            if (timer >= 30) {
                phase = 3;
                timer = -5;
                frame = 0;
            }
        } else if (phase == 3) {
            // The step interval shrinks as timer grows. Steps come at 0 and 6, then at 12 and 16,
            // then every third tick (21, 24, …) until timer 100 starts phase 4.
            if (timer >= 0) {
                int step = 0;
                if (timer < 12) {
                    if (timer % 6 == 0) {
                        advanceSelection();
                    }
                } else if (timer < 20) {
                    if (timer % 4 == 0) {
                        advanceSelection();
                    }
                } else if (timer % 3 == 0) {
                    advanceSelection();
                }
            }
            if (timer >= 100) {
                phase = 4;
                timer = 0;
            }
        } else if (phase == 4) {
            // Phase 4 steps at timer 0, 4 and 8, then every 6 ticks. After tick 15 it stops on the
            // first step that lands on selectedIndex, queues the burst and the fly-to-centre
            // effects, and starts phase 5.
            if (timer >= 0) {
                int step = 0;
                if (timer < 10) {
                    if (timer % 4 == 0) {
                        advanceSelection();
                    }
                } else if (timer % 6 == 0) {
                    advanceSelection();
                }
            }
            if (timer > 15) {
                Item item;
                if (cursor == selectedIndex) {
                    item = (Item) BattleScreen.itemRing.get(selectedIndex);
                    actionQueue.add(GameScreen.createAction((short) 53, 0, item.posX, item.posY, item.posX, item.posY));
                    phase = 5;
                    actionQueue.add(GameScreen.createAction((short) 78, 1, item.posX, item.posY, centerX, centerY));
                    timer = 0;
                }
            }
            if (frame % 15 == 0) {
                ;
            }
        } else if (phase == 5) {
            // Wheel frames advance every 4 ticks and hold on the last columns entry.
            if (timer >= 0 && timer % 4 == 0) {
                frame++;
            }
            if (frame >= columns.length) {
                frame = columns.length - 1;
            }
            if (timer == 24) {
                actionQueue.add(GameScreen.createAction((short) 53, 0, centerX, centerY, centerX, centerY));
            }

            Item item;
            ImageRef ref;
            // At tick 34, a floating " x count" label with the prize icon appears; an icon with
            // index -1 is loaded first.
            if (timer == 34) {
                item = (Item) BattleScreen.itemRing.get(selectedIndex);
                ref = item.getIcon();
                if (ref != null && ref.image != null) {
                    if (ref.index == -1) {
                        ref.load();
                    }
                    showFloatingText(" x " + IconSet.formatCount(item.amount), centerX, centerY, (byte) 3, new Frame(ref.image, ref.index), 0);
                }
            }
            // At tick 70 the wheel rests. The prize slot is marked won, and while spins remain the
            // cursor steps off it onto an unwon slot.
            if (timer == 70) {
                phase = 0;
                timer = 0;
                if (selectedIndex >= 0 && selectedIndex < doneFlags.length) {
                    doneFlags[selectedIndex] = 1;
                }
                if (remaining > 0) {
                    advanceSelection();
                }
            }
        }
        // Wraps any out-of-range cursor so the drawing code can index itemRing directly.
        if (BattleScreen.itemRing != null) {
            if (cursor >= BattleScreen.itemRing.size()) {
                cursor = 0;
            }
            if (cursor < 0) {
                cursor = BattleScreen.itemRing.size() - 1;
            }
        }

    }

    /**
     * Stores the array itself and adds its zero entries to remaining without resetting it; {1, 0,
     * 0} adds 2.
     */
    public final void setDoneFlags(byte[] param0) {
        doneFlags = param0;
        for (int i = 0; i < doneFlags.length; i++) {
            if (doneFlags[i] == 0) {
                remaining++;
            }
        }
    }

    public final void select(byte param0) {
        // Repeating the current index is ignored, so remaining drops once per distinct selection.
        if (selectedIndex == param0) {
            return;
        }
        selectedIndex = param0;
        remaining--;
        phase = 1;
        timer = 0;
    }

    public final void showFloatingText(String param0, int param1, int param2, byte param3, Frame param4, int param5) {
        FloatingText floating = new FloatingText(param0, param1, param2, param3, param4, param5);
        int slot;
        // The text is appended when findFreeSlot returns the queue size, and otherwise inserted at
        // the free slot.
        if ((slot = GameScreen.findFreeSlot(actionQueue)) == actionQueue.size()) {
            actionQueue.add(floating);
            return;
        }
        actionQueue.insert(floating, slot);
    }

    // moves the cursor around the ring, skipping slots already won
    private void advanceSelection() {
        // The cursor always moves at least one slot. doneFlags must cover every ring index and
        // hold at least one value other than 1, or the loop never exits.
        do {
            cursor += forward ? 1 : -1;
            if (cursor >= BattleScreen.itemRing.size()) {
                cursor = 0;
            }
            if (cursor < 0) {
                cursor = BattleScreen.itemRing.size() - 1;
            }
        } while (doneFlags[cursor] == 1);
    }

    public final int getAnchorX() {
        Item sprite;
        int i;
        // Rescans entities only when nothing is cached or the ring is marked dirty. It takes the
        // first category-4 entity with id 441 and clears the dirty flag.
        if (anchorSprite == null || BattleScreen.ringDirty) {
            anchorSprite = null;
            BattleScreen.ringDirty = false;
            i = 0;
            while (i < World.entities.size()) {
                if ((sprite = (Item) World.entities.get(i)).category == 4 && sprite.id == 441) {
                    anchorSprite = sprite;
                    BattleScreen.ringDirty = false;
                    break;
                }
                i++;
            }
        }
        if (anchorSprite != null) {
            return anchorSprite.count;
        }
        return 0;
    }

    static {
        Static.regClass(96);
        cinitclone();
    }

    public static void cinitclone() {
    }

    /**
     * Resetting the static image caches and the instance forces them to reload when the next
     * screen draws.
     */
    public static void clears() {
        instance = null;
        highlightImage = null;
        panelImage = null;
    }
}
