/*
 * Runs a prize-wheel screen: the constructor lays out a centred panel, the wheel centre and the
 * buttons, and paint redraws panel, wheel, slot icons and buttons each frame. A button press
 * reaches handleAction, which sends the choice to ClientState and sets the spin direction and
 * stage. setTargetIndex then starts the animation, and repeated advanceState calls step a phase
 * counter through states 1 to 5 until the pointer stops on the target slot and a popup shows the
 * prize. slotTaken, remainingChances, spinOffset and the spinners list are shared by the drawing
 * and stepping code.
 */
package game11;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WheelPanel extends LuckyScreen {
    public static WheelPanel instance;

    private Button leftButton;
    private Button rightButton;
    // a screen opened over the wheel, if any
    private BaseScreen subScreen;
    private Button selectedButton;
    private int focusIndex;
    private Image cachedImage;
    /**
     * Slot index chosen by the server; -1 until setTargetIndex first receives one.
     */
    private byte targetIndex = -1;
    /**
     * Direction advanceSelection steps in; flipped on each choice press.
     */
    private boolean spinForward = false;
    private static Image highlightImage;
    private static Image markerImage;
    /**
     * One entry per spinner position, 1 marking a slot already won; drawReels and advanceSelection
     * index it by spinner position, so it must be at least as long as spinners.
     */
    private byte[] slotTaken;
    public String title = "";
    /**
     * Untaken slots counted by setSlotTaken, less one per new target; below 1, state 1 jumps
     * straight to the final slow spin.
     */
    private int remainingChances = 0;
    private Actor pointerItem;

    static {
        Static.regClass(96);
        cinitclone();
    }

    public WheelPanel() {
        width = 280;
        height = 230;
        // Height is clamped to the screen, so on a 200-pixel screen rowHeight becomes (200-25)/5+5
        // = 40 instead of 46.
        if (height > Layout.screenHeight) {
            height = Layout.screenHeight;
        }
        left = Layout.centerX - width / 2;
        top = Layout.centerY - height / 2;

        // The wheel centre sits 110 pixels in from the left, leaving the right side for the prize
        // counter and the two choice buttons.
        centerX = left + 110;
        centerY = top + height / 2 + 6;

        // With the full 230 height, rowHeight = 205/5+5 = 46, so the counter sits at top+68.
        rowHeight = (height - 25) / 5 + 5;
        panelX = left + width - 50;
        panelY = top + 22 + rowHeight;

        loadImages();

        closeButton = new Button(Strings.closeLabel, -1, this);
        leftButton = new Button("", 1, 4, this);
        rightButton = new Button("", 1, 3, this);
        leftButton.place(panelX, panelY + rowHeight + 30, backImage, "");
        rightButton.place(panelX, panelY + (rowHeight << 1) + 25, lowerImage, "");

        buttons = new ObjectList();
        buttons.add(leftButton);
        buttons.add(rightButton);
        buttons.add(closeButton);

        // Touch mode puts the close icon at the top-right, kept 9 pixels inside the screen edge;
        // otherwise close becomes soft key 2, takes focus and the right button starts disabled.
        if (Game.touchMode) {
            int closeX = left + width - 13;
            if (closeX > Layout.screenWidth - 9) {
                closeX = Layout.screenWidth - 9;
            }
            closeButton.place(closeX, top + 13, Assets.closeIcon, "");
        } else {
            Assets.toSoftKey(closeButton, 2);
            selectedButton = closeButton;
            focusIndex = 1;
            rightButton.disabled = true;
        }

        refreshSpinState();
        cachedImage = null;
        spinForward = false;
    }

    /**
     * Action -1 closes any sub screen before the panel itself; action 1 sends the argument to the
     * server, flips the spin direction, and records stage 4 for argument 4 or stage 3 otherwise,
     * which picks the button the state-1 effect flies from.
     */
    public final void handleAction(int index, int arg) {
        switch (index) {
            case -1:
                if (subScreen != null) {
                    subScreen.returnTo(subScreen.parentScreen);
                    return;
                }
                close();
                return;

            case 1:
                ClientState.getInstance().sendChoice((byte) arg);
                spinForward = !spinForward;
                if (arg == 4) {
                    stage = 4;
                } else {
                    stage = 3;
                    return;
                }
                return;

            default:
                return;

        }

    }

    /**
     * First 16 spinners go on an outer ring of radius 66, the rest on an inner ring; trig results
     * are multiplied by the radius and divided by 1000, and for i = 4 the angle is 4*360/16 = 90.
     */
    public final void layoutSpinners() {
        for (int i = 0; i < spinners.size(); i++) {
            Actor item = (Actor) spinners.get(i);
            if (i < 16) {
                // outer ring of 16 slots
                item.drawX = centerX + (Rand.cos(Rand.wrapAngle(i * 360 / 16)) * 66 / 1000);
                item.drawY = centerY + (Rand.sin(Rand.wrapAngle(i * 360 / 16)) * 66 / 1000);
                continue;
            }
            // Inner spinners use 60-degree steps offset by 30 and sit one pixel right; i = 16
            // gives 30 + 960 before wrapAngle.
            item.drawX = 1 + centerX + (Rand.cos(Rand.wrapAngle(30 + i * 360 / 6)) * 32 / 1000);
            item.drawY = centerY + (Rand.sin(Rand.wrapAngle(30 + i * 360 / 6)) * 32 / 1000);
        }

    }

    /**
     * Each group loads only while still null, and backImage guards all three sprites together.
     */
    public final void loadImages() {
        if (images == null) {
            images = new Image[6];
            for (int i = 0; i < images.length; i++) {
                images[i] = ResourceLoader.load("/interface/lucky" + i + ".png");
            }
        }
        if (backImage == null) {
            backImage = new Sprite(ResourceLoader.load("/interface/oc_sen.png"), 28, 27);
            lowerImage = new Sprite(ResourceLoader.load("/interface/lucky6.png"), 40, 42);
            upperImage = new Sprite(ResourceLoader.load("/interface/lucky7.png"), 40, 42);
        }
    }

    /**
     * Draws back to front: sub screen, overlay, panel unless paused, title 20 pixels above the
     * panel, wheel, buttons, badge, and effects last so they sit on top.
     */
    public final void paint(Graphics graphics) {
        if (subScreen != null) {
            subScreen.paint(graphics);
        }
        Game.paintOverlay(graphics);

        if (!Game.paused) {
            Assets.drawPanel(graphics, left, top, width, height, 0);
        }

        Fonts.title.drawString(graphics, title, Layout.centerX, top - 20, 2);
        drawReels(graphics);

        for (int index = 0; index < buttons.size(); index++) {
            Button button;
            (button = (Button) buttons.get(index)).draw(graphics, button.x, button.y);
        }

        Assets.drawBadge(graphics, Layout.screenWidth - 78, 4 + GameScreen.hudOffsetY, false);
        drawEffects(graphics, 0);
    }

    public final void drawReels(Graphics graphics) {
        // Missing images are loaded and the wheel is skipped for this frame.
        if (images == null) {
            loadImages();
            return;
        }
        Frame highlightFrame;
        // Fetched once into a static field and kept until clears(); while the cache has no frame,
        // the highlight is skipped.
        if (highlightImage == null && (highlightFrame = ResourceCache.get((short) 800, ResourceCache.bank, (short) 23000)) != null) {
            highlightImage = highlightFrame.image.handle;
        }
        if (highlightImage != null) {
            graphics.drawImage(highlightImage, panelX, panelY, Graphics.HCENTER | Graphics.VCENTER);
        }
        Assets.drawText(graphics, "" + getPrize(), panelX + 1, panelY + 13, 2, 5);

        // While spinning, the current item and its neighbours form a column at the hub, wrapping
        // the list: with 22 spinners and spinOffset 0, index 21 is drawn below and index 1 above.
        if ((state == 3 || state == 4) && spinners != null) {
            for (int i = -1; i < 2; i++) {
                int index = spinOffset + i;
                int mod = spinners.size();
                if (index < 0) {
                    index = mod + index;
                } else if (index >= mod) {
                    index -= mod;
                }
                ((Actor) spinners.get(index)).drawIcon(graphics, centerX, centerY - i * 14, 24, 0, (byte) 0);
            }

        }

        int frameColumn = 0;
        int frameRow = 0;
        if (state == 5) {
            frameColumn = frameSeqB[symbolIndex];
            frameRow = frameSeqC[symbolIndex];
        }

        // The 95 by 190 left half is drawn as is, then mirrored with transform 2 for the right
        // half; in state 5 the column and hub row follow frameSeqB and frameSeqC.
        graphics.drawRegion(images[0], 95 * frameColumn, 0, 95, 190, 0, centerX - 94, centerY - 94, 0);
        graphics.drawRegion(images[0], 95 * frameColumn, 0, 95, 190, 2, centerX, centerY - 94, 0);
        graphics.drawRegion(images[1], 0, 99 * frameRow, 99, 99, 0, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);

        // Hub art: the second 33-pixel cell of images[4] in states 0 and 1, the frameSeqA
        // animation through phase 23 of state 2 then both cells stacked, and the first cell
        // otherwise.
        if (state == 1 || state == 0) {
            graphics.drawRegion(images[4], 0, 33, 33, 33, 0, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
        } else if (state == 2) {
            if (phase <= 23) {
                graphics.drawRegion(images[2], 0, 33 * frameSeqA[symbolIndex], 33, 33, 0, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                graphics.drawRegion(images[4], 0, 33, 33, 33, 0, centerX, 1 + centerY, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawRegion(images[4], 0, 0, 33, 33, 0, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
            }
        } else {
            graphics.drawRegion(images[4], 0, 0, 33, 33, 0, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
        }

        // Outside state 5 each slot is drawn at its ring position: odd outer slots get a dot, the
        // pointer slot gets the marker, and won slots show images[3] instead of their icon.
        if (state != 5) {
            for (int i = 0; i < spinners.size(); i++) {
                Actor item;
                item = (Actor) spinners.get(i);
                if (i < 16 && i % 2 != 0) {
                    Assets.slotDot.drawFrame(0, item.drawX, item.drawY, 0, Graphics.HCENTER | Graphics.VCENTER, graphics);
                }

                if (i == spinOffset) {
                    Frame markerFrame;
                    if (markerImage == null && (markerFrame = ResourceCache.get((short) 801, ResourceCache.bank, (short) 23000)) != null) {
                        markerImage = markerFrame.image.handle;
                    }
                    if (markerImage != null) {
                        graphics.drawRegion(markerImage, 0, 0, 27, 27, 0, item.drawX, item.drawY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                if (slotTaken != null && slotTaken[i] == 1) {
                    graphics.drawRegion(images[3], 0, 0, 33, 33, 0, item.drawX, item.drawY, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    item.drawIcon(graphics, item.drawX, item.drawY, 24, 0, (byte) 0);
                }
            }

        }

        // The marker blinks behind the won item on even symbolIndex values, and the item at
        // spinOffset is drawn at the hub.
        if (state == 5) {
            graphics.drawRegion(images[2], 0, 33 * frameSeqA[symbolIndex], 33, 33, 0, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
            if (symbolIndex % 2 == 0) {
                Frame centerFrame;
                if (markerImage == null && (centerFrame = ResourceCache.get((short) 801, ResourceCache.bank, (short) 23000)) != null) {
                    markerImage = centerFrame.image.handle;
                }
                if (markerImage != null) {
                    graphics.drawImage(markerImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            ((Actor) spinners.get(spinOffset)).drawIcon(graphics, centerX, centerY, 24, 0, (byte) 0);
        }
    }

    /**
     * Called once per tick; phase counts ticks within a state, and the negative phase set at a
     * transition delays that state's stepping.
     */
    public final void advanceState() {
        phase++;
        if (state == 1) {
            // Entering state 4 at phase 20 is already past its 15-phase minimum, so the pointer
            // stops as soon as it reaches the target.
            if (remainingChances < 1) {
                state = 4;
                phase = 20;
                return;
            }
            if (phase == 5) {
                if (stage == 4) {
                    effects.add(new BattleScene((short) 78, (byte) 1, leftButton.x, leftButton.y, centerX - 5, centerY - 5, (byte) 0, GameScreen.player));
                } else {
                    effects.add(new BattleScene((short) 78, (byte) 2, rightButton.x, rightButton.y, centerX - 5, centerY - 5, (byte) 0, GameScreen.player));
                }
            }
            // Phase 33 moves to state 2 with a 10-tick delay before symbolIndex advances.
            if (phase == 33) {
                state = 2;
                phase = -10;
                symbolIndex = 0;
                effects.add(new BattleScene((short) 53, (byte) 0, centerX, centerY, centerX, centerY, (byte) 0, GameScreen.player));
            }
            if (phase >= 100) {
                state = 2;
                phase = -10;
                symbolIndex = 0;
                effects.add(new BattleScene((short) 53, (byte) 0, centerX, centerY, centerX, centerY, (byte) 0, GameScreen.player));
            }
        } else if (state == 2) {
            if (phase >= 0) {
                symbolIndex++;
            }
            // Holding symbolIndex at the last frameSeqA entry keeps drawReels inside the sequence.
            if (symbolIndex >= frameSeqA.length) {
                symbolIndex = frameSeqA.length - 1;
            }
            if (phase >= 30) {
                state = 3;
                phase = -5;
                symbolIndex = 0;
            }

        } else if (state == 3) {
            // fast spin that slows down step by step
            if (phase >= 0) {
                // The pointer steps at phases 0 and 6, then 12 and 16, then every third phase from
                // 21 to 99, after which state 4 takes over.
                if (phase < 12) {
                    if (phase % 6 == 0) {
                        advanceSelection();

                    }
                } else if (phase < 20) {
                    if (phase % 4 == 0) {
                        advanceSelection();

                    }
                } else if (phase % 3 == 0) {
                    advanceSelection();

                }
            }

            if (phase >= 100) {
                state = 4;
                phase = 0;

            }
        } else if (state == 4) {
            if (phase >= 0) {
                // Steps at phases 0, 4 and 8, then every sixth phase from 12.
                if (phase < 10) {
                    if (phase % 4 == 0) {
                        advanceSelection();

                    }
                } else if (phase % 6 == 0) {
                    advanceSelection();

                }
            }

            // stop once the pointer reaches the slot chosen by the server
            if (phase > 15 && spinOffset == targetIndex) {
                Actor prize;
                effects.add(new BattleScene((short) 53, (byte) 0, (prize = (Actor) spinners.get(targetIndex)).drawX, prize.drawY, prize.drawX, prize.drawY, (byte) 0, GameScreen.player));
                state = 5;
                effects.add(new BattleScene((short) 78, (byte) 1, prize.drawX, prize.drawY, centerX, centerY, (byte) 0, GameScreen.player));
                phase = 0;

            }
            if (symbolIndex % 15 == 0) {

            }
        } else if (state == 5) {
            if (phase >= 0 && phase % 4 == 0) {
                symbolIndex++;
            }

            if (symbolIndex >= frameSeqB.length) {
                symbolIndex = frameSeqB.length - 1;
            }

            if (phase == 24) {
                effects.add(new BattleScene((short) 53, (byte) 0, centerX, centerY, centerX, centerY, (byte) 0, GameScreen.player));
            }
            Actor prize;
            Frame prizeFrame;
            // At phase 34 the won item's frame is loaded if needed and a popup shows its amount
            // beside its icon.
            if (phase == 34 && (prizeFrame = (prize = (Actor) spinners.get(targetIndex)).getItemFrame()) != null && prizeFrame.image != null) {
                if (prizeFrame.index == -1) {
                    prizeFrame.load();
                }
                showPopup(" x " + Assets.formatGold(prize.amount), centerX, centerY, (byte) 3, new Sprite(prizeFrame.image.handle, prizeFrame.index), 0);
            }

            // At phase 70 the wheel idles again, the won slot is marked taken, and if chances
            // remain the pointer moves off it.
            if (phase == 70) {
                state = 0;
                phase = 0;
                if (targetIndex >= 0 && targetIndex < slotTaken.length) {
                    slotTaken[targetIndex] = 1;

                }
                if (remainingChances > 0) {
                    advanceSelection();

                }
            }
        }
        // Keeps spinOffset inside the spinner list after every tick.
        if (spinners != null) {
            if (spinOffset >= spinners.size()) {
                spinOffset = 0;

            }
            if (spinOffset < 0) {
                spinOffset = spinners.size() - 1;

            }
        }
    }

    /**
     * Adds one chance per 0 entry to the current count rather than resetting it: [0,1,0,0] adds 3.
     */
    public final void setSlotTaken(byte[] slots) {
        slotTaken = slots;
        for (int i = 0; i < slotTaken.length; i++) {
            if (slotTaken[i] == 0) {
                remainingChances++;
            }
        }
    }

    /**
     * A repeated index is ignored, so the same server answer cannot spend a second chance; a new
     * one spends a chance and restarts at state 1, phase 0.
     */
    public final void setTargetIndex(byte targetIdx) {
        if (targetIndex == targetIdx) {
            return;
        }
        targetIndex = targetIdx;
        remainingChances--;

        state = 1;
        phase = 0;
    }

    /**
     * Appends when findInsertIndex returns the list end, otherwise inserts at that position.
     */
    public final void showPopup(String text, int x, int y, byte align, Sprite sprite, int delay) {
        TextLineFx popup = new TextLineFx(text, x, y, align, sprite, delay);
        int index;
        if ((index = GameScreen.findInsertIndex(effects)) == effects.size()) {
            effects.add(popup);
            return;
        }
        effects.insertAt(popup, index);
    }

    // moves the pointer one slot, skipping slots already won
    private void advanceSelection() {
        // Steps in spinForward's direction with wraparound and repeats while the slot is taken:
        // moving forward from 4 with 5 and 6 taken lands on 7.
        do {
            spinOffset += spinForward ? 1 : -1;
            if (spinOffset >= spinners.size()) {
                spinOffset = 0;
            }
            if (spinOffset < 0) {
                spinOffset = spinners.size() - 1;
            }
        } while (slotTaken[spinOffset] == 1);
    }

    /**
     * Rescans the inventory when dirty is set or no item was found, caching the first category-4
     * item with id 441; returns its quantity, or 0 when none exists.
     */
    public final int getPrize() {
        if (pointerItem == null || dirty) {
            pointerItem = null;
            dirty = false;
            for (int i = 0; i < Player.inventory.size(); i++) {
                Actor item;
                if ((item = (Actor) Player.inventory.get(i)).category == 4 && item.itemId == 441) {
                    pointerItem = item;
                    break;
                }
            }
        }
        if (pointerItem != null) {
            return pointerItem.quantity;
        }
        return 0;
    }

    public static void cinitclone() {
    }

    /**
     * Drops the singleton and both cached images so the next panel fetches them again.
     */
    public static void clears() {
        instance = null;
        highlightImage = null;
        markerImage = null;
    }
}
