/*
 * Runs a prize wheel screen. The constructor sizes and centers the panel, loads the images and
 * builds a close trigger plus two action triggers. onButton sends the chosen action over the
 * network. Callers then pass per-slot flags to setRevealed and the chosen slot to select. select
 * starts a state machine that advanceState steps once per tick: flying effects, a hub roll, a
 * cursor that circles faster and then slower, a stop on the chosen slot, a prize popup, and a
 * return to state 0. paintWheel draws from the same state, timer and frame, using slot positions
 * that layoutWheel computes.
 */
package game10;

public final class LuckyWheel extends LuckyScreen {

    /**
     * Created with 1 and 4, the type and argument that onButton checks. Its position is where the
     * state 1 effect starts when choice is 4.
     */
    private ActionTrigger confirmButton;

    /**
     * Index of the slot passed to select, or -1 before any select. State 4 stops the cursor on it,
     * and state 5 marks it revealed.
     */
    private byte selectedSlot     = -1;
    /**
     * Direction of advanceCursor: +1 when true and -1 when false. It flips on every action press,
     * so successive spins alternate.
     */
    private boolean clockwise      = false;
    /**
     * Lazily fetched through Ui.loadIcon with id 801 and drawn on the cursor slot. It is static,
     * so it is shared between instances until clears runs.
     */
    private static ImageLoader markerImage;
    /**
     * Lazily fetched with id 800 and drawn behind the prize count. It is also static and reset by
     * clears.
     */
    private static ImageLoader backgroundImage;

    /**
     * Per-slot flags indexed like wheelItems. A 1 means the slot was already won: it is drawn
     * covered and advanceCursor skips it.
     */
    private byte[] revealed;
    public  String message       = "";

    /**
     * Incremented for each 0 flag in setRevealed and decremented by select. If it is below 1 when
     * state 1 runs, the wheel skips straight to state 4.
     */
    private int unrevealedCount = 0;
    /**
     * Cached inventory entry whose amount is shown as the prize count.
     */
    private Item cursorItem;

    static {
        Static.regClass(96);
        cinitclone();
    }

    /**
     * Sizes come from the screen. With height 230, rowGap = (230-25)/5+5 = 46, labelY = top+68,
     * the first action trigger sits at top+144 and the second at top+185.
     */
    public LuckyWheel() {
        super();

        width  = 280;
        height = 230;

        // On short screens height shrinks, so rowGap and every button position derived from it
        // shrink too.
        if (height > ClientInfo.maxHeight) {
            height = ClientInfo.maxHeight;
        }

        left = ClientInfo.centerX - width / 2;
        top  = ClientInfo.centerY - height / 2;

        // The wheel center is 110 px from the left edge and 6 px below the vertical middle,
        // leaving the right column for the label and buttons.
        centerX = left + 110;
        centerY = top + height / 2 + 6;

        rowGap = (height - 25) / 5 + 5;

        labelX = left + width - 50;
        labelY = top  + 22 + rowGap;

        loadImages();

        // This trigger has type -1, which onButton treats as close.
        spinButton   = new ActionTrigger(Strings.closeText,  -1, this);       // close
        confirmButton = new ActionTrigger("", 1, 4, this);
        secondButton  = new ActionTrigger("", 1, 3, this);

        confirmButton.setup(labelX, labelY + rowGap + 30, marker, "");
        secondButton.setup(labelX, labelY + (rowGap << 1) + 25, coinIcon, "");

        buttons = new ObjectList();
        buttons.add(confirmButton);
        buttons.add(secondButton);
        buttons.add(spinButton);

        // Touch mode pins the close icon near the top-right corner, kept at least 9 px inside the
        // screen. Key mode registers it with BaseCanvas and gives it focus instead.
        if (Game.touchMode) {
            int closeX = left + width - 13;
            if (closeX > ClientInfo.screenWidth - 9) closeX = ClientInfo.screenWidth - 9;

            spinButton.setup(closeX, top + 13, Animator.closeIcon, "");
        }
        else {
            BaseCanvas.addButton(spinButton, 2);
            focusButton = spinButton;
            selected    = 1;
            secondButton.enabled = true;
        }

        checkReady();
        prizes      = null;
        clockwise   = false;
    }

    /**
     * Type -1 returns to the parent screen or the navigator. Type 1 sends arg as a byte and
     * records choice: 4 for arg 4, and 3 for any other arg.
     */
    public void onButton(int buttonType, int arg) {

        switch (buttonType) {
            case -1:                                // close

                if (parent != null) {
                    parent.close(parent.backTarget);
                }
                else {
                    Game.navigator.back();
                }
                break;

            case 1:
                Network.instance().send((byte) arg);

                clockwise = !clockwise;

                if (arg == 4) {
                    choice = 4;
                }
                else {
                    choice = 3;
                }
                break;
        }
    }

    /**
     * Slots 0-15 form an outer ring of radius 66, and later slots form an inner ring of radius 32
     * (<<5) at 60-degree steps offset by 30. The trig results are divided by 1000. Multiplying
     * before dividing keeps integer steps: slot 1 gets 22 degrees and slot 3 gets 67.
     */
    public void layoutWheel() {
        for (int i = 0; i < wheelItems.size(); i++) {
            Item slot = (Item) wheelItems.get(i);

            if (i < 16) {
                slot.posX = centerX + RandomUtil.cosine(RandomUtil.toAngle(i * 360 / 16)) * 66 / 1000;
                slot.posY = centerY + RandomUtil.sine(RandomUtil.toAngle(i * 360 / 16)) * 66 / 1000;
            }
            else {
                slot.posX = centerX + 1 + (RandomUtil.cosine(RandomUtil.toAngle(30 + i * 360 / 6)) << 5) / 1000;
                slot.posY = centerY + (RandomUtil.sine(RandomUtil.toAngle(30 + i * 360 / 6)) << 5) / 1000;
            }
        }
    }

    /**
     * Each group loads only while its field is null, so repeated calls from paintWheel do no
     * reloading.
     */
    public void loadImages() {
        if (images == null) {
            images = new ImageLoader[6];

            for (int i = 0; i < images.length; i++) {
                images[i] = ImageLoader.load("/interface/lucky" + i + ".png");
            }
        }

        if (marker == null) {
            marker    = new SpriteSheet(ImageLoader.load("/interface/oc_sen.png"), 28, 27);
            coinIcon = new SpriteSheet(ImageLoader.load("/interface/lucky6.png"), 40, 42);
            gemIcon = new SpriteSheet(ImageLoader.load("/interface/lucky7.png"), 40, 42);
        }
    }

    /**
     * The parent screen is painted first so that this panel overlays it. The effects layer is
     * drawn last, on top of the buttons and HUD.
     */
    public void paint(Canvas canvas) {
        ActionTrigger trigger;
        if (parent != null) {
            parent.paint(canvas);
        }

        Game.draw(canvas);

        if (!Game.noFrame) {
            BaseCanvas.drawBackground(canvas, left, top, width, height, 0);
        }

        Fonts.titleFont.drawText(canvas, message, ClientInfo.centerX, top - 20, 2);
        paintWheel(canvas);

        for (int i = 0; i < buttons.size(); i++) {
            trigger = ((ActionTrigger) buttons.get(i));
            trigger.draw(canvas, trigger.x, trigger.y);
        }

        Animator.drawHud(canvas, ClientInfo.screenWidth - 78, 4 + GameScreen.hudOffset, false);

        paintEffects(canvas, 0);
    }

    /**
     * If images is still null, it is loaded and this frame draws nothing of the wheel. The text
     * below shows getPrize, the count of the tracked inventory item.
     */
    public void paintWheel(Canvas canvas) {
        if (images == null) {
            loadImages();
            return;
        }

        Icon icon;

        if (backgroundImage == null && ((icon = Ui.loadIcon((short) 800, Ui.atlas, (short) 23000)) != null)) {
            backgroundImage = icon.image;
        }

        if (backgroundImage != null) {
            canvas.drawImage(backgroundImage, labelX, labelY, 3);
        }

        BaseCanvas.drawText(canvas, "" + getPrize(), labelX + 1, labelY + 13, 2, 5);

        if ((state == 3) || (state == 4)) {
            if (wheelItems != null) {
                // States 3 and 4 show three items stacked at the hub. i = -1 is drawn 14 px below
                // and uses the previous index, wrapped: with 22 items and offset 0, index 21. One
                // wrap step is enough because offset is kept in range.
                for (int i = -1; i < 2; i++) {
                    int index = wheelOffset + i;
                    int size = wheelItems.size();

                    if (index < 0) {
                        index = size + index;
                    }
                    else if (index >= size) {
                        index -= size;
                    }

                    Item slot = (Item) wheelItems.get(index);
                    slot.draw(canvas, centerX, centerY - i * 14, 24, 0, (byte) 0);
                }
            }
        }

        // Outside state 5 both frame indices stay 0. In state 5 they follow spinFrames and
        // rowFrames through frame.
        int col = 0;
        int row = 0;

        if (state == 5) {
            col = spinFrames[frame];
            row = rowFrames[frame];
        }

        // The same 95x190 strip is drawn twice. The second copy uses transform 2 and is placed at
        // centerX, so the two together make the 190 px disc.
        canvas.drawRegion(images[0], col * 95, 0, 95, 190, 0, centerX - 94, centerY - 94, 0);
        canvas.drawRegion(images[0], col * 95, 0, 95, 190, 2, centerX, centerY - 94, 0);
        canvas.drawRegion(images[1], 0, row * 99, 99, 99, 0, centerX, centerY, 3);

        // Hub sprite: states 0-1 use the second 33 px cell of images[4]. State 2 plays the roll
        // frames until timer 23 and then stacks both cells. All other states use the first cell.
        if ((state == 0) || (state == 1)) {
            canvas.drawRegion(images[4], 0, 33, 33, 33, 0, centerX, centerY, 3);
        } else if (state == 2) {
            int y = centerY;
            if (timer <= 23) {
                canvas.drawRegion(images[2], 0, rollFrames[frame] * 33, 33, 33, 0, centerX, y, 3);
            } else {
                canvas.drawRegion(images[4], 0, 33, 33, 33, 0, centerX, centerY + 1, 3);
                canvas.drawRegion(images[4], 0, 0, 33, 33, 0, centerX, centerY, 3);
            }
        } else {
            canvas.drawRegion(images[4], 0, 0, 33, 33, 0, centerX, centerY, 3);
        }

        if (state != 5) {
            for (int i = 0; i < wheelItems.size(); i++) {
                Item slot = (Item) wheelItems.get(i);

                // Odd outer-ring slots get a sparkle. Revealed slots show the images[3] cover
                // instead of their item.
                if ((i < 16) && ((i % 2) != 0)) {
                    BaseCanvas.sparkle.draw(0, slot.posX, slot.posY, 0, 3, canvas);
                }

                if (i == wheelOffset) {
                    if (markerImage == null) {
                        Icon icon2;
                        if ((icon2 = Ui.loadIcon((short) 801, Ui.atlas, (short) 23000)) != null) {
                            markerImage = icon2.image;
                        }
                    }

                    if (markerImage != null) {
                        canvas.drawRegion(markerImage, 0, 0, 27, 27, 0, slot.posX, slot.posY, 3);
                    }
                }

                if ((revealed != null) && (revealed[i] == 1)) {
                    canvas.drawRegion(images[3], 0, 0, 33, 33, 0, slot.posX, slot.posY, 3);
                }
                else {
                    slot.draw(canvas, slot.posX, slot.posY, 24, 0, (byte) 0);
                }
            }
        }

        // State 4 leaves only when wheelOffset equals selectedSlot, so the item drawn at the hub
        // here is the won one. The marker blinks on even frames.
        if (state == 5) {
            canvas.drawRegion(images[2], 0, rollFrames[frame] * 33, 33, 33, 0, centerX, centerY, 3);

            if ((frame % 2) == 0) {
                Icon icon2;
                if (markerImage == null && (icon2 = Ui.loadIcon((short) 801, Ui.atlas, (short) 23000)) != null) {
                    markerImage = icon2.image;
                }

                if (markerImage != null) {
                    canvas.drawImage(markerImage, centerX, centerY, 3);
                }
            }

            Item slot2 = (Item) wheelItems.get(wheelOffset);
            slot2.draw(canvas, centerX, centerY, 24, 0, (byte) 0);
        }
    }

    /**
     * Called once per tick, and timer rises before any check. Example run: state 1 fires the
     * button effect at 5 and enters state 2 at 33. State 2 waits 10 ticks and then rolls for 30.
     * State 3 goes until 100. State 4 runs until the cursor lands on the chosen slot after timer
     * 15. State 5 ends at 70.
     */
    public void advanceState() {
        timer++;
        if (state == 1) {
            if (unrevealedCount < 1) {
                state = 4;
                // Timer 20 already exceeds 15, so state 4 can stop at the next tick that the
                // cursor sits on selectedSlot.
                timer = 20;
                return;
            }
            else {
                if (timer == 5) {
                    if (choice == 4) {
                        screenManager.push(GameScreen.createEffect((short) 78, 1, confirmButton.x, confirmButton.y, centerX - 5, centerY - 5));
                    }
                    else {
                        screenManager.push(GameScreen.createEffect((short) 78, 2, secondButton.x, secondButton.y, centerX - 5, centerY - 5));
                    }
                }

                if (timer == 33) {
                    state = 2;
                    timer = -10;
                    frame = 0;

                    screenManager.push(GameScreen.createEffect((short) 53, 0, centerX, centerY, centerX, centerY));
                }

                if (timer >= 100) {
                    state = 2;
                    timer = -10;
                    frame = 0;

                    screenManager.push(GameScreen.createEffect((short) 53, 0, centerX, centerY, centerX, centerY));
                }
            }
        } else if (state == 2) {
            // The negative timer set on entry delays the frame advance. Frame is clamped so
            // rollFrames is never overrun.
            if (timer >= 0) {
                frame++;

            }

            if (frame >= rollFrames.length) {
                frame = rollFrames.length - 1;
            }

            if (timer >= 30) {
                state = 3;
                timer = -5;
                frame = 0;
            }
        } else if (state == 3) {
            if (timer >= 0) {
                int counter = 0;
                // The interval shrinks, so the cursor speeds up. It steps at 0 and 6, then at 12
                // and 16, then every 3 ticks from 20 to 98: 31 steps in all.
                if (timer < 12) {
                    if ((timer % 6) == 0) {
                        advanceCursor();
                    }
                }
                else if (timer < 20) {
                    if ((timer % 4) == 0) {
                        advanceCursor();
                    }
                }
                else {
                    if ((timer % 3) == 0) {
                        advanceCursor();
                    }
                }
            }

            if (timer >= 100) {
                state = 4;
                timer = 0;
            }
        } else if (state == 4) {
            if (timer >= 0) {
                int counter = 0;
                // The interval grows to slow the cursor: steps at 0, 4 and 8, then every 6 ticks
                // from 12. The landing check runs after this tick's step.
                if (timer < 10) {
                    if ((timer % 4) == 0) {
                        advanceCursor();
                    }
                }
                else {
                    if ((timer % 6) == 0) {
                        advanceCursor();
                    }
                }
            }

            if (timer > 15) {
                if (wheelOffset == selectedSlot) {
                    Item slot = (Item) wheelItems.get(selectedSlot);
                    screenManager.push(GameScreen.createEffect((short) 53, 0, slot.posX, slot.posY, slot.posX, slot.posY));

                    state = 5;
                    screenManager.push(GameScreen.createEffect((short) 78, 1, slot.posX, slot.posY, centerX, centerY));
                    timer = 0;
                }
            }

            if ((frame % 15) == 0) {
            }
        } else if (state == 5) {
            // State 5 advances frame every 4 ticks. The burst fires at 24, the popup at 34 with
            // the item's icon and count, and the reset at 70.
            if ((timer >= 0) && ((timer % 4) == 0)) {
                frame++;
            }

            if (frame >= spinFrames.length) {
                frame = spinFrames.length - 1;
            }

            if (timer == 24) {
                screenManager.push(GameScreen.createEffect((short) 53, 0, centerX, centerY, centerX, centerY));
            }

            Item slot;
            Icon icon;

            if (timer == 34 && (icon = (slot = (Item) wheelItems.get(selectedSlot)).getIcon()) != null && icon.image != null) {
                if (icon.frame == -1) {
                    icon.load();
                }

                showPopup(" x " + ChatLog.formatCount(slot.count), centerX, centerY, (byte) 3, new SpriteSheet(icon.image, icon.frame), 0);
            }

            if (timer == 70) {
                state = 0;
                timer = 0;

                // The slot is flagged as won. If any slots remain, the cursor then moves off it so
                // it never rests on a covered slot.
                if ((selectedSlot >= 0) && (selectedSlot < revealed.length)) {
                    revealed[selectedSlot] = 1;
                }

                if (unrevealedCount > 0) {
                    advanceCursor();
                }
            }
        }

        // wheelOffset is brought back into range after every tick, whatever the state did.
        if (wheelItems != null) {
            if (wheelOffset >= wheelItems.size()) {
                wheelOffset = 0;
            }

            if (wheelOffset < 0) {
                wheelOffset = wheelItems.size() - 1;
            }
        }
    }

    /**
     * The array itself is stored, so the later win flags are written into the caller's array.
     * Counts are added, not reset: [0,1,0] adds 2.
     */
    public void setRevealed(byte[] data) {
        revealed = data;
        for (int i = 0; i < revealed.length; i++) {
            if (revealed[i] == 0) {
                unrevealedCount++;
            }
        }
    }

    /**
     * Selecting the slot already selected is ignored. Otherwise one unrevealed slot is consumed
     * and the sequence restarts at state 1, timer 0.
     */
    public void select(byte choice) {
        if (selectedSlot == choice) {
            return;
        }

        selectedSlot = choice;

        unrevealedCount--;

        state = 1;
        timer = 0;
    }

    /**
     * The popup is inserted at the index GameScreen.findIndex returns, or pushed on top when that
     * index equals the list size.
     */
    public void showPopup(String text, int x, int y, byte align, SpriteSheet effect, int delay) {
        Dialog2 popup = new Dialog2(text, x, y, align, effect, delay);

        int index;
        if ((index = GameScreen.findIndex(screenManager)) == screenManager.size()) {
            screenManager.push(popup);
        }
        else {
            screenManager.insert(popup, index);
        }
    }

    // moves the cursor in the spin direction, skipping already revealed slots
    private void advanceCursor() {
        // Needs revealed at least as long as wheelItems, with some flag other than 1. Example with
        // 22 items: offset 21 clockwise becomes 22, wraps to 0, and moves on to 1 if slot 0 is
        // revealed.
        do {
            wheelOffset += (clockwise ? 1 : -1);

            if (wheelOffset >= wheelItems.size()) {
                wheelOffset = 0;
            }

            if (wheelOffset < 0) {
                wheelOffset = wheelItems.size() - 1;
            }

        } while (revealed[wheelOffset] == 1);
    }

    /**
     * The inventory is rescanned when nothing is cached or bonusCached is set. The first kind-4
     * entry with id 441 is cached and the flag cleared. With no match it returns 0 and scans again
     * next call.
     */
    public int getPrize() {
        Item item;

        if ((cursorItem == null) || bonusCached) {
            for (int i = 0; i < Player.inventory4.size(); i++) {
                if (((item = (Item) Player.inventory4.get(i)).kind == 4) && (item.itemId == 441)) {
                    cursorItem  = item;
                    bonusCached = false;
                    break;
                }
            }
        }

        if (cursorItem != null) {
            return cursorItem.amount;
        }

        return 0;
    }

    public static void cinitclone() {}

    /**
     * Nulling the static images makes the next paint fetch them again through Ui.loadIcon.
     */
    public static void clears() {
        instance6 = null;
        markerImage = null;
        backgroundImage = null;
    }

    public static LuckyWheel instance6;
}
