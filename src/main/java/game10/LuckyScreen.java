/*
 * Runs a lucky-draw window: the player presses one of three draw buttons, the request goes out
 * through HudPanel, and a timed state machine animates a wheel before listing the prizes in a
 * dialog. update() ticks the effect actors and calls advanceState(), which moves state from 1
 * through 2 (wheel items vanish one by one while the hub rolls), 3 (a three-item strip scrolls)
 * and 4 (prize dialog) back to 0. paint() reads the same state, frame, ticks and wheelOffset
 * fields to decide what to draw. Nothing here sets state to 1 or fills wheelItems or choice;
 * callers set them through the public fields, and prizes through setPrizes(). wheelItems must be
 * non-null before painting in states 0 to 2.
 */
package game10;

public class LuckyScreen extends Arena {
    public static LuckyScreen instance;
    public ObjectList buttons = new ObjectList();
    public ObjectList effects = new ObjectList("LuckyScreen.vecEff");
    /**
     * Layout fields are fixed once in the constructor from the screen center. frame indexes
     * rollFrames in state 2 and spinFrames and rowFrames in state 3. selected is an index into
     * buttons, or -1 in touch mode.
     */
    protected int left, top, width, height, selected = -1, frame, centerX, centerY, labelX, labelY, rowGap;
    protected int wheelOffset = 0;
    // state: 0 idle, 1 waiting for the draw, 2 rolling, 3 spinning, 4 showing the result
    public int timer, choice, state;
    protected ActionTrigger spinButton, secondButton;
    private ActionTrigger thirdButton, firstButton;
    protected SpriteSheet marker, coinIcon, gemIcon;
    /**
     * Shared by every instance; paintWheel reloads the array if clears() has dropped it.
     */
    public static ImageLoader[] images;
    /**
     * One entry per rolling frame, choosing which 33-pixel row of images[2] the hub shows;
     * advanceState clamps frame to the last entry.
     */
    protected int[] rollFrames = new int[] {
            0, 0, 0, 0, 0, 1, 1, 0, 0, 0,
            0, 0, 1, 1, 0, 0, 0, 1, 1, 1,
            0, 0, 1, 1, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Per spinning frame, selects the 95-pixel column of images[0] used for both dial halves.
     */
    protected int[] spinFrames = new int[] {
            0, 0, 0, 1, 1, 1, 0, 0, 1, 1,
            0, 0, 1, 1, 0, 0, 1, 1, 0, 0,
            1, 1, 0, 0, 1, 1, 0, 0, 0, 1,
            0, 1, 0, 1, 0, 1, 0, 1, 0, 1,
            0, 1, 0, 1, 0, 1, 0, 1, 0, 1,
            0, 1, 0, 1, 0, 1, 0, 1, 0, 1,
            0, 1, 0, 1, 0, 1, 0, 1, 0, 1,
            0, 1, 0, 1, 0, 1, 0, 1, 0, 1,
            0, 1, 0, 1, 0, 1, 0, 1, 0, 1,
            0, 1, 0, 1, 0, 1, 0, 1, 0, 1,
            0, 1, 0, 1, 0, 1, 0, 1, 0, 1,
            0, 1, 0, 1, 0, 1, 0, 1, 0, 1,
            0, 1, 0, 1, 0, 1, 0, 1, 0, 1,
            0, 1, 0, 1, 0, 1, 0, 1, 0};
    /**
     * Per spinning frame, selects the 99-pixel row of images[1] for the inner disc; it is indexed
     * with the same frame as spinFrames, so it needs at least as many entries.
     */
    protected int[] rowFrames = new int[] {
            0, 0, 0, 1, 1, 1, 0, 0, 1, 1,
            0, 0, 1, 1, 0, 0, 1, 1, 0, 0,
            1, 1, 0, 0, 1, 1, 0, 0, 1, 1,
            0, 0, 1, 1, 0, 0, 1, 1, 0, 0,
            1, 1, 0, 0, 1, 1, 0, 0, 1, 1,
            0, 0, 1, 1, 0, 0, 1, 1, 0, 0,
            1, 1, 0, 0, 1, 1, 0, 0, 1, 1,
            0, 0, 1, 1, 0, 0, 1, 1, 0, 0,
            1, 1, 0, 0, 1, 1, 0, 0, 1, 1,
            0, 0, 1, 1, 0, 0, 1, 1, 0, 0,
            1, 1, 0, 0, 1, 1, 0, 0, 1, 1,
            0, 0, 1, 1, 0, 0, 1, 1, 0, 0,
            1, 1, 0, 0, 1, 1, 0, 0, 1, 1,
            0, 0, 1, 1, 0, 0, 1, 1, 0, 0,
            1, 1, 0, 0, 1, 1, 0, 0, 1, 1,
            0, 0, 1, 1, 0, 0, 1, 1, 0, 0,
            1, 1, 0, 0, 1, 1, 0, 0, 1, 1,
            0, 0, 1, 1, 0, 0, 1, 1, 0, 0,
            1, 1, 0, 0, 1, 1};
    /**
     * Count of wheel items already removed in state 2; paintWheel skips every item whose index is
     * below it.
     */
    private int ticks = 0;
    private Item bonusItem;
    public static ObjectList wheelItems;
    /**
     * When true, the next getPrize() call rescans the inventory even if an item is already
     * remembered.
     */
    public static boolean bonusCached;
    /**
     * Prize entries shown by the state-4 dialog; setPrizes() supplies them.
     */
    public MenuItem[] prizes;

    static {
        Static.regClass(60);
        cinitclone();
    }

    public static void cinitclone() {
        wheelItems = null;
        bonusCached = false;
    }

    public LuckyScreen() {
        state = 0;
        width = 260;
        height = 215;
        // Example: the window is 260 by 215, so rowGap = (215 - 25) / 5 + 5 = 43 and the draw
        // buttons sit at labelY + 48, + 86 and + 129 under the prize label.
        left = ClientInfo.centerX - width / 2;
        top = ClientInfo.centerY - height / 2;
        centerX = left + 100;
        centerY = top + height / 2 + 12;
        rowGap = (height - 25) / 5 + 5;
        labelX = left + width - 40;
        labelY = top + 15 + rowGap;
        loadImages();
        spinButton = new ActionTrigger(Strings.closeLabel, -1, this);
        firstButton = new ActionTrigger("", 1, this);
        secondButton = new ActionTrigger("", 2, 1, this);
        thirdButton = new ActionTrigger("", 2, 2, this);
        firstButton.place(labelX, labelY + rowGap + 5, marker, "");
        secondButton.place(labelX, labelY + (rowGap << 1), coinIcon, "");
        thirdButton.place(labelX, labelY + (rowGap << 1) + rowGap, gemIcon, "");
        // Order matters: handleInput reaches indexes 0 to 2 only, and selected = 1 below
        // highlights secondButton, so spinButton at index 3 is reached by touch or the back key.
        buttons = new ObjectList();
        buttons.add(firstButton);
        buttons.add(secondButton);
        buttons.add(thirdButton);
        buttons.add(spinButton);
        // In touch mode the close icon is placed at the top-right corner, pulled in so it stays at
        // least 9 pixels from the right screen edge; in key mode it becomes the back-key action
        // instead.
        if (Game.touchMode) {
            int btnX = left + width - 13;
            if (btnX > ClientInfo.screenWidth - 9) {
                btnX = ClientInfo.screenWidth - 9;
            }
            spinButton.place(btnX, top + 13, Animator.closeIcon, "");
        } else {
            BaseCanvas.setButtonStyle(spinButton, 2);
            backKeyButton = spinButton;
            selected = 1;
            secondButton.highlighted = true;
        }
        checkReady();
        prizes = null;
    }

    /**
     * Id -1 closes, returning to the parent's parent when the window is stacked on another screen.
     * secondButton and thirdButton are built with id 2 and args 1 and 2, so the arg goes out as
     * the draw code; firstButton always sends 4.
     */
    public void onButton(int id, int arg) {
        switch (id) {
            case -1:
                if (parent != null) {
                    parent.returnTo(parent.parent);
                    return;
                }
                Game.activeScreen.close();
                return;
            case 1:
                HudPanel.getInstance().sendLuckyDraw((byte) 4);
                break;
            case 2:
                HudPanel.getInstance().sendLuckyDraw((byte) arg);
                break;
        }
    }

    public final void checkReady() {
        for (int i = 0; i < Player.inventory.size(); i++) {
            Item item;
            if ((item = (Item) Player.inventory.get(i)).category == 4) {
                if (item.typeId == 0) {
                    return;
                }
            }
        }
    }

    /**
     * Places the first eight items on a ring of radius 66 at 45-degree steps around the wheel
     * center; the trigonometric results are divided by 1000, so they are treated as thousandths.
     * Later items go on an inner ring of radius 32 (shift by 5), starting at 30 degrees and
     * stepping 60, one pixel right of center.
     */
    public void layoutWheel() {
        for (int i = 0; i < wheelItems.size(); i++) {
            Item item = (Item) wheelItems.get(i);
            if (i < 8) {
                item.screenX = centerX + RandomUtil.cos(RandomUtil.toAngleIndex((45 * i))) * 66 / 1000;
                item.screenY = centerY + RandomUtil.sin(RandomUtil.toAngleIndex((45 * i))) * 66 / 1000;
           } else {
                item.screenX = centerX + 1 + (RandomUtil.cos(RandomUtil.toAngleIndex(30 + (60 * i))) << 5) / 1000;
                item.screenY = centerY + (RandomUtil.sin(RandomUtil.toAngleIndex(30 + (60 * i))) << 5) / 1000;
            }
        }
    }

    /**
     * The parent screen is painted first so this window appears over it.
     */
    public void paint(Canvas canvas) {
        if (parent != null) {
            parent.paint(canvas);
        }
        Game.prepareCanvas(canvas);
        if (!Game.skipFrames) {
            BaseCanvas.drawWindowFrame(canvas, left, top, width, height);
        }
        paintWheel(canvas);
        ActionTrigger btn;
        for (int i = 0; i < buttons.size(); i++) {
            (btn = (ActionTrigger) buttons.get(i)).paint(canvas, btn.posX, btn.posY);
        }
        paintEffects(canvas, 0);
    }

    /**
     * When images is missing it is loaded and this frame skips the wheel entirely. The prize label
     * always shows getPrize().
     */
    public void paintWheel(Canvas canvas) {
        if (images == null) {
            loadImages();
            return;
        }
        canvas.drawImage(images[5], labelX, labelY, 3);
        BaseCanvas.drawValue(canvas, "" + getPrize(), labelX, labelY + 12, 2, 5);
        // In state 3 three consecutive items around wheelOffset are stacked 14 pixels apart, the
        // next one above; indexes wrap once at either end, e.g. with 10 items and offset 0 the
        // lower slot shows item 9.
        if (state == 3 && wheelItems != null) {
            for (int i = -1; i < 2; i++) {
                int idx = wheelOffset + i;
                int count = wheelItems.size();
                if (idx < 0) {
                    idx = count + idx;
                } else if (idx >= count) {
                    idx -= count;
                }
                Item item;
                (item = (Item) wheelItems.get(idx)).paintIcon(canvas, centerX, centerY - i * 14, 24, 0, (byte)0);
            }
        }
        int dialY = 0;
        int innerX = 0;
        if (state == 3) {
            dialY = spinFrames[frame];
            innerX = rowFrames[frame];
        }
        // The dial is one 95-by-190 strip drawn as the left half and then mirrored (transform 2)
        // as the right half, meeting at centerX.
        canvas.drawRegion(images[0], 95 * dialY, 0, 95, 190, 0, centerX - 94, centerY - 94, 0);
        canvas.drawRegion(images[0], 95 * dialY, 0, 95, 190, 2, centerX, centerY - 94, 0);
        canvas.drawRegion(images[1], 0, 99 * innerX, 99, 99, 0, centerX, centerY, 3);
        // The hub: a still image while idle or waiting, rolling frames of images[2] for the first
        // 23 timer ticks of state 2, then a two-layer image from images[4], which also stays for
        // states 3 and 4.
        if (state == 1 || state == 0) {
            canvas.drawRegion(images[3], 0, 0, 33, 33, 0, centerX, centerY, 3);
        } else if (state == 2) {
            int cy = centerY;
            if (timer <= 23) {
                canvas.drawRegion(images[2], 0, 33 * rollFrames[frame], 33, 33, 0, centerX, cy, 3);
            } else {
                canvas.drawRegion(images[4], 0, 33, 33, 33, 0, centerX, centerY + 1, 3);
                canvas.drawRegion(images[4], 0, 0, 33, 33, 0, centerX, centerY, 3);
            }
        } else {
            canvas.drawRegion(images[4], 0, 0, 33, 33, 0, centerX, centerY, 3);
        }
        if (state == 2 || state == 0 || state == 1) {
           for (int i = 0; i < wheelItems.size(); i++) {
                Item item = (Item) wheelItems.get(i);
                if (i >= ticks) {
                    item.paintIcon(canvas, item.screenX, item.screenY, 24, 0, (byte)0);
                }
            }
        }
    }

    /**
     * Draws effects whose x is -1 or more; layer is not read.
     */
    public final void paintEffects(Canvas canvas, int layer) {
        for (int i = 0; i < effects.size(); i++) {
            Actor actor;
            if ((actor = (Actor) effects.get(i)).x > -1) {
                actor.paint(canvas);
            } else if (actor.x == -1) {
                actor.paint(canvas);
            }
        }
    }

    public void loadImages() {
        int i;
        if (images == null) {
            images = new ImageLoader[6];
            for (i = 0; i < images.length; i++) {
                images[i] = ImageLoader.load("/interface/lucky" + i + ".png");
            }
        }
        if (marker == null) {
            marker = new SpriteSheet(ImageLoader.load("/interface/lucky8.png"), 37, 27);
            coinIcon = new SpriteSheet(ImageLoader.load("/interface/lucky6.png"), 40, 42);
            gemIcon = new SpriteSheet(ImageLoader.load("/interface/lucky7.png"), 40, 42);
        }
    }

    /**
     * Stepping back one after removing keeps the loop from skipping the element that moved into
     * the freed slot.
     */
    public final void update() {
        if (parent != null) {
            parent.update();
        }
        for (int i = 0; i < effects.size(); i++) {
            Actor actor;
            (actor = (Actor) effects.get(i)).update();
            if (actor.finished) {
                effects.remove(actor);
                --i;
            }
        }
        advanceState();
    }

    /**
     * timer is reset to -10 and -5 on entering states 2 and 3, so those frames hold still for a
     * short lead-in before frame starts to advance.
     */
    public void advanceState() {
        timer++;
        if (state == 1) {
            // Choice 0 sends the flying effect from secondButton, any other choice from
            // thirdButton, toward the wheel center.
            if (timer == 5) {
                if (choice == 0) {
                    effects.add(GameScreen.createEffect((short) 78, 1, secondButton.posX, secondButton.posY, centerX - 5, centerY - 5));
                } else {
                    effects.add(GameScreen.createEffect((short) 78, 2, thirdButton.posX, thirdButton.posY, centerX - 5, centerY - 5));
                }
            }
            if (timer == 33) {
                state = 2;
                timer = -10;
                frame = 0;
                effects.add(GameScreen.createEffect((short) 53, 0, centerX, centerY, centerX, centerY));
                ticks = 0;
            }
            if (timer >= 100) {
                state = 2;
                timer = -10;
                frame = 0;
                effects.add(GameScreen.createEffect((short) 53, 0, centerX, centerY, centerX, centerY));
                ticks = 0;
                return;
            }
        } else if (state == 2) {
            // Items vanish every 5 ticks up to timer 5, every 3 up to 15, then every 2: timer 0
            // and 5, then 6, 9, 12, 15, then the even values 16 to 28, give 13 removals before
            // timer 30 switches to state 3.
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
            if (timer >= 0) {
                int prevTicks = ticks;
                if (timer < 6) {
                    if (timer % 5 == 0) {
                        ticks++;
                    }
                } else if (timer < 16) {
                    if (timer % 3 == 0) {
                        ticks++;
                    }
                } else if (timer % 2 == 0) {
                    ticks++;
                }
                if (ticks != prevTicks) {
                    return;
                }
            }
        } else if (state == 3) {
            // The strip moves one item every other game tick and wraps to the first item at the
            // end of wheelItems.
            if (Game.tickCounter % 2 == 0) {
                wheelOffset++;
            }
            if (wheelItems != null && wheelOffset >= wheelItems.size()) {
                wheelOffset = 0;
            }
            if (timer >= 0) {
                frame++;
            }
            if (frame >= spinFrames.length) {
                frame = spinFrames.length - 1;
            }
            if (timer >= 100) {
                state = 4;
                timer = 0;
                return;
            }
        } else if (state == 4) {
            // A dialog with the prizes is built and shown on each call while in state 4, including
            // the call that returns to state 0 once timer reaches 5.
            ticks = 0;
            if (timer >= 5) {
                state = 0;
                timer = 0;
            }
            Dialog2 dialog2 = new Dialog2();
            dialog2.setup((byte) 20, Strings.prizeTitle, "", prizes, (short) -1);
            Game.showDialog(dialog2);
        }
    }

    /**
     * Up and down keys move selected within 0 to 2. The fire key is released after one press so a
     * held key fires the button once. Highlights are only rewritten when the selection moved.
     */
    public final void handleInput() {
        ActionTrigger btn;
        boolean changed = false;
        if (Game.isKeyPressed(1)) {
            if (selected > 0) {
                selected--;
            }
            Game.clearKey(1);
            changed = true;
        } else if (Game.isKeyPressed(3)) {
            if (selected < 2) {
                selected++;
            }
            Game.clearKey(3);
            changed = true;
        }
        if (Game.keyHeld[5] && selected != -1) {
            Game.releaseKey(5);
            (btn = (ActionTrigger) buttons.get(selected)).press();
        }
        if (changed) {
            for (int i = 0; i < buttons.size(); i++) {
                btn = (ActionTrigger) buttons.get(i);
                if (i == selected) {
                    btn.highlighted = true;
                } else {
                    btn.highlighted = false;
                }
            }
        }
        super.handleInput();
    }

    /**
     * Touch is ignored unless the machine is idle, so no button can be pressed during a draw.
     */
    public final void handleTouch() {
        if (state != 0) {
            return;
        }
        int i = 0;
        if (buttons != null) {
            while (i < buttons.size()) {
                ((ActionTrigger) buttons.get(i)).checkTouch();
                i++;
            }
        }
        super.handleTouch();
    }

    /**
     * The inventory is scanned for the first category-4 item with type 232 only when none is
     * remembered or bonusCached asks for a rescan; the remembered item's quantity is read each
     * call, and 0 is returned if none exists.
     */
    public int getPrize() {
        if (bonusItem == null || bonusCached) {
            for (int i = 0; i < Player.inventory.size(); i++) {
                Item item;
                if ((item = (Item) Player.inventory.get(i)).category == 4) {
                    if (item.typeId == 232) {
                        bonusItem = item;
                        bonusCached = false;
                        break;
                    }
                }
            }
        }
        if (bonusItem != null) {
            return bonusItem.quantity;
        }
        return 0;
    }

    public final void setPrizes(MenuItem[] items) {
        prizes = null;
        prizes = items;
    }

    /**
     * Resets all static state, including the shared instance and images, so the next window starts
     * from scratch.
     */
    public static void clears() {
        instance = null;
        images = null;
        wheelItems = null;
        bonusCached = false;
    }
}
