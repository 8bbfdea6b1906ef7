/*
 * Shows a board of icon cells for one slot, each cell requiring a count of some item, with two
 * choice buttons that send the slot and 0 or 1 through HudPanel. consumeItems() fills hits from
 * item counts and switches bonusActive on once every cell meets its requirement. While bonusActive
 * is set, paint() draws only the bonus cells plus a decoration, and update() spawns sparkle
 * effects. loadCells() must be called before painting, since it sets the cells, hits and buttons.
 */
package game10;

public final class SlotBoard extends ItemWindow {
    
    /**
     * Slot number passed with every choice sent by the two buttons.
     */
    private byte slot = 0;
    // per cell: [0] icon id, [1] frame count, [2]/[3] offset from the center, [4] anchor,
    // [5] required count (negative: drawn only while the bonus is active), [6]/[7] counter offset
    private short[][] cells;
    /**
     * One entry per cell: how many of its required items are counted.
     */
    private byte[] hits;
    private ActionTrigger prevButton;
    private ActionTrigger nextButton;
    private boolean bonusActive = false;
    private ObjectList effects = new ObjectList();

    static {
        Static.regClass(59);
        cinitclone();
    }

    public static void cinitclone() {
    }
    
    public SlotBoard() {
    }
    
    public SlotBoard(byte slot) {
        this.slot = slot;
    }

    /**
     * Sets a 220 by 200 centered window, rebuilds the buttons and clears hits, effects and the
     * bonus flag. In touch mode nextButton goes at the bottom left and prevButton at the bottom
     * right; in key mode they become the left and right key actions.
     */
    public final void loadCells(short[][] cells) {
        width = 220;
        height = 200;
        x = ClientInfo.centerX - width / 2;
        y = ClientInfo.centerY - height / 2;
        this.cells = cells;
        buttons.clear();
        hits = new byte[this.cells.length];
        prevButton = new ActionTrigger(Strings.choiceOneLabel, 0, this);
        nextButton = new ActionTrigger(Strings.choiceTwoLabel, 1, this);
        closeButton = new ActionTrigger(Strings.closeLabel, -1, this);
        if (Game.touchMode) {
            closeButton.place(x + width - 13, y + 11, Animator.closeIcon, "");
            buttons.add(closeButton);
            if (nextButton != null) {
                nextButton.place(Game.softButtonInset - 3, ClientInfo.screenHeight - ActionTrigger.buttonHeight / 2 + 2, null, nextButton.label);
                buttons.add(nextButton);
            }
            if (prevButton != null) {
                prevButton.place(ClientInfo.screenWidth - Game.softButtonInset + 3, ClientInfo.screenHeight - ActionTrigger.buttonHeight / 2 + 2, null, prevButton.label);
                buttons.add(prevButton);
            }
            touchCloseButton = closeButton;
            touchLeftButton = nextButton;
            touchRightButton = prevButton;
        } else {
            leftKeyButton = prevButton;
            rightKeyButton = nextButton;
            backKeyButton = closeButton;
        }
        effects.clear();
        bonusActive = false;
    }

    public final void onButton(int id, int arg) {
        switch (id) {
            case -1:
                Game.closeWindow();
                break;
            case 0:
                HudPanel.getInstance().sendSlotChoice(slot, (byte) 0);
                break;
            case 1:
                HudPanel.getInstance().sendSlotChoice(slot, (byte) 1);
                break;
        }
    }

    public final void paint(Canvas canvas) {
        Game.prepareCanvas(canvas);
        int baseY = y + (height / 2);
        int baseX = x + (width / 2);
        BaseCanvas.drawPanel(canvas, x, y, width, height);
        if (bonusActive) {
            for (int i = 0; i < effects.size(); i++) {
               EffectAnimation anim;
               (anim = (EffectAnimation) effects.get(i)).paint(canvas);
            }
        }
        // Cells are drawn from last to first, so earlier cells end up on top. Without the bonus
        // only cells with a required count of 0 or more are drawn; with it only the negative ones,
        // always animated.
        for (int idx = cells.length - 1; idx >= 0; --idx) {
            Icon img;
            if ((img = Ui.getIcon(cells[idx][0], Ui.itemIcons, (short) 9000)) != null && img.image != null) {
                if (!bonusActive || cells[idx][5] >= 0) {
                    if (!bonusActive && cells[idx][5] >= 0) {
                        // With more than two frames the icon strip cycles with the frame counter;
                        // each frame's height is the image height divided by the frame count.
                        if (cells[idx][1] > 2) {
                            int frameW = img.height / cells[idx][1];
                            canvas.drawRegion(img.image, 0, frameW * (Game.frameCounter % cells[idx][1]), img.width, frameW, 0, baseX + cells[idx][2], baseY + cells[idx][3], cells[idx][4]);
                        } else {
                            int frameW = img.height / cells[idx][1];
                            int frame = 0;
                            // A two-frame icon switches to its second frame once hits equals the
                            // requirement. A counter such as "1/3" is drawn while a requirement
                            // above 1 is still unmet.
                            if (cells[idx][1] == 2 && hits[idx] == cells[idx][5]) {
                               frame = 1;
                            }
                            canvas.drawRegion(img.image, 0, frameW * frame, img.width, frameW, 0, baseX + cells[idx][2], baseY + cells[idx][3], cells[idx][4]);
                            if (cells[idx][5] > 1 && hits[idx] < cells[idx][5]) {
                                MoveType.textFont.drawString(canvas, hits[idx] + "/" + cells[idx][5], baseX + cells[idx][2] + cells[idx][6], baseY + cells[idx][3] + cells[idx][7], 2);
                            }
                        }
                    }
                } else {
                    int frameW = img.height / cells[idx][1];
                    canvas.drawRegion(img.image, 0, frameW * (Game.frameCounter % cells[idx][1]), img.width, frameW, 0, baseX + cells[idx][2], baseY + cells[idx][3], cells[idx][4]);
                }
            }
        }
        Icon img;
        // Two alternating frames, switching every 2 frames, drawn at fixed spots on both sides of
        // the board.
        if (bonusActive && (img = Ui.getIcon((short) 192, Ui.effectIcons, (short) 24000)) != null && img.image != null) {
            int frameW = img.height / 2;
            canvas.drawRegion(img.image, 0, frameW * ((Game.frameCounter / 2) % 2), img.width, frameW, 0, baseX - 71, baseY - 58, 3);
            canvas.drawRegion(img.image, 0, frameW * ((Game.frameCounter / 2) % 2), img.width, frameW, 0, baseX + 70, baseY - 58, 3);
        }
        Game.prepareCanvas(canvas);
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); ++i) {
                ActionTrigger btn;
                (btn = (ActionTrigger) buttons.get(i)).paint(canvas, btn.posX, btn.posY);
            }
        }
        super.paintOverlay(canvas);
    }

    public final void update() {
        super.update();
        if (bonusActive) {
            // Every sixth tick during the bonus a random number of sparkles, from
            // RandomUtil.random(5), is spawned inside the window inset by 50 pixels.
            if (Game.tickCounter % 6 == 0) {
                int count = RandomUtil.random(5);
                for (int i = 0; i < count; ++i) {
                    int x2 = RandomUtil.randomBetween(x + 50, x + width - 50);
                    int y2 = RandomUtil.randomBetween(y + 50, y + width - 50);
                    effects.add(new EffectAnimation((short) 169, (byte) 0, x2, y2, (byte) 0));
                }
            }
        }
        for (int i = 0; i < effects.size(); ++i) {
            EffectAnimation eff;
            (eff = (EffectAnimation) effects.get(i)).update();
            // Stepping back one after removing keeps the next effect from being skipped.
            if (eff.finished) {
                effects.remove(eff);
                --i;
            }
        }
    }

    /**
     * An empty list switches the bonus off. Otherwise each count fills matching cells in order,
     * each capped at its requirement, and is reduced as it goes, so the caller's counts array is
     * changed. Example: a count of 5 against two cells needing 3 each gives hits 3 and 2. Cells
     * whose id is absent keep their earlier hits.
     */
    public final void consumeItems(short[] ids, byte[] counts) {
        if (ids.length == 0) {
            bonusActive = false;
            return;
        }
        for (int i = 0; i < ids.length; ++i) {
            for (int j = 0; j < cells.length; ++j) {
                if (cells[j][0] == ids[i]) {
                    if (counts[i] > cells[j][5]) {
                        hits[j] = (byte) cells[j][5];
                    } else {
                        hits[j] = counts[i];
                    }
                    counts[i] -= hits[j];
                    if (counts[i] == 0) {
                        break;
                    }
                }
            }
        }
        boolean complete = true;
        // The bonus turns on only if every cell has hits at or above its requirement; cells with a
        // negative requirement always pass because hits starts at 0.
        for (int i = 0; i < cells.length; ++i) {
            if (hits[i] < cells[i][5]) {
                complete = false;
                break;
            }
        }
        bonusActive = complete;
    }

    public static void clears() {
    }
}
