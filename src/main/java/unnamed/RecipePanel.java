/*
 * Shows a crafting panel of item slots whose requirements are filled in by applyItems, drawn by
 * render and animated by update. initSlots must run first: it sizes and centers the panel,
 * allocates the per-slot counts and wires the accept, decline and close buttons. Once every
 * requirement is met, the drawing switches from requirement icons to the slots marked with a
 * negative count, and update spawns sparkle effects that render draws behind them. Accept and
 * decline send the stored action id with choice 0 or 1.
 */
package unnamed;

public final class RecipePanel extends Notice {
    // Per slot: icon id, frame count, x offset, y offset, anchor, required count
    // (negative: drawn only once every slot is filled), counter x offset, counter y offset.
    private short[][] slotData;
    /**
     * Items currently assigned to each slot, indexed like slotData and capped at that slot's
     * required count by applyItems.
     */
    private byte[]    slotCounts;
    private Attribute rightArrow;
    private Attribute leftArrow;
    /**
     * True once every slot's count reaches its required count; it selects which slots render and
     * enables the sparkle effects.
     */
    private boolean   allSatisfied = false;
    private byte      actionId     = 0;
    /**
     * Live sparkle effects; update adds and removes them, and render draws them only while
     * allSatisfied holds.
     */
    private ObjectList effects     = new ObjectList();

    public static void clears() {}

    public RecipePanel() {}

    public RecipePanel(byte craftId) { this.actionId = craftId; }

    static {
        Static.regClass(59);
        cinitclone();
    }

    public static void cinitclone() {}

    public final void initSlots(short[][] slots) {
        this.width = 220;
        this.height = 200;
        this.x = ((ScreenMetrics.centerX - (width / 2)));
        this.y = ((ScreenMetrics.centerY - (height / 2)));
        this.slotData = slots;
        buttons.clear();
        // A fresh array, so every slot count starts at zero on each call.
        this.slotCounts = new byte[slotData.length];
        this.rightArrow = new Attribute(Texts.acceptLabel, 0, this);
        this.leftArrow = new Attribute(Texts.declineLabel, 1, this);
        this.closeButton = new Attribute(Texts.closeLabel, ((-1)), this);
        // Touch mode positions the buttons on screen and registers them as tappable; otherwise
        // they are only bound to soft keys, so nothing is added to buttons.
        if (((GameCore.touchMode))) {
            this.closeButton.place(((x + width - 13)), ((y + 11)), ScreenView.closeIcon, "");
            buttons.add(((closeButton)));
            if (((leftArrow != null))) {
                leftArrow.place((((GameCore.softKeyInset - 3))), ((ScreenMetrics.scaledHeight - (Attribute.buttonHeight / 2) + 2)), null, ((leftArrow.label)));
                buttons.add(((leftArrow)));
            }
            if (((rightArrow != null))) {
                rightArrow.place((((ScreenMetrics.scaledWidth - (GameCore.softKeyInset) + 3))), ((ScreenMetrics.scaledHeight - (Attribute.buttonHeight / 2) + 2)), null, ((rightArrow.label)));
                buttons.add(((rightArrow)));
            }
            backTouchKey = closeButton;
            leftTouchKey = leftArrow;
            rightTouchKey = rightArrow;
        } else {
            primarySoftKey = rightArrow;
            secondarySoftKey = leftArrow;
            backSoftKey = closeButton;
        }
        // Drops sparkles left from an earlier recipe so a reused panel starts unanimated.
        effects.clear();
        allSatisfied = false;
    }

    /**
     * Action ids match those given to the buttons in initSlots: -1 close, 0 accept, 1 decline.
     */
    public final void handleAction(int action, int value) {
        switch (action) {
            case -1:
            GameCore.closeDialog();
            break;
            case 0:
            EventBus.getInstance().sendChoice(((actionId)), ((byte) (0)));
            break;
            case 1:
            EventBus.getInstance().sendChoice(((actionId)), ((byte) (1)));
            break;
        }
    }

    public final void render(Canvas gfx) {
        GameCore.resetClip(gfx);
        int panelCenterY = y + (height / 2);
        int panelCenterX = x + (width / 2);
        Painter.drawPanel(gfx, ((x)), ((y)), ((width)), ((height)));
        // Effects are drawn before the slots so item icons appear on top of the sparkles.
        if (((allSatisfied))) {
            for (int i = 0; i < effects.size(); i++) {
                ActorBehavior effect;
                ((effect = (ActorBehavior) effects.get(i))).draw(gfx);
            }
        }
        // Slots are drawn last to first, so earlier entries in slotData end up on top where they
        // overlap.
        for (int i = ((slotData).length - 1); i >= 0; i--) {
            Icon icon;
            if ((((icon = ResourceCache.getIcon(((slotData[i][0])), ResourceCache.itemIcons, ((short) (9000))))) != null && icon.image != null)) {
                // Slots with a negative required count appear only after completion, and the
                // others only before it, so the two sets never show together.
                if ((((allSatisfied && slotData[i][5] < 0)))) {
                    // The icon image holds frames stacked vertically; for example height 64 with 4
                    // frames gives fw 16, and frameCount 7 picks frame 7 % 4 = 3 at source y 48.
                    int fw = icon.height / slotData[i][1];
                    gfx.drawRegion(((icon.image)), ((0)), ((fw * (GameCore.frameCount % slotData[i][1]))), ((icon.width)), ((fw)), ((0)), ((panelCenterX + slotData[i][2])), ((panelCenterY + slotData[i][3])), ((slotData[i][4])));
                } else if ((((!allSatisfied && slotData[i][5] >= 0)))) {
                    // More than two frames means a looping animation regardless of progress.
                    if ((((slotData[i][1] > 2)))) {
                        int fw = icon.height / slotData[i][1];
                        gfx.drawRegion(((icon.image)), ((0)), ((fw * (GameCore.frameCount % slotData[i][1]))), ((icon.width)), ((fw)), ((0)), ((panelCenterX + slotData[i][2])), ((panelCenterY + slotData[i][3])), ((slotData[i][4])));
                    } else {
                        int fw = icon.height / slotData[i][1];
                        int func = 0;
                        // With exactly two frames, the second frame marks a slot that has reached
                        // its required count.
                        if ((((slotData[i][1] == 2 && slotCounts[i] == slotData[i][5])))) func = 1;
                        gfx.drawRegion(((icon.image)), ((0)), ((fw * func)), ((icon.width)), ((fw)), ((0)), ((panelCenterX + slotData[i][2])), ((panelCenterY + slotData[i][3])), ((slotData[i][4])));
                        // The "have/need" counter shows only when more than one item is needed and
                        // the slot is still short, e.g. "1/3".
                        if ((((slotData[i][5] > 1 && slotCounts[i] < slotData[i][5]))) ) Fonts.normal.drawString(((gfx)), (((new StringBuffer()).append(slotCounts[i]).append("/").append(slotData[i][5]).toString())), ((panelCenterX + slotData[i][2] + slotData[i][6])), ((panelCenterY + slotData[i][3] + slotData[i][7])), ((2)));
                    }
                }
            }
        }
        Icon starIcon;
        // Two copies of a two-frame star flank the panel, switching frame every two frames.
        if ((((allSatisfied && (starIcon = ResourceCache.getIcon(((short) (192)), ResourceCache.effectIcons, ((short) (24000)))) != null && starIcon.image != null)))) {
            int fw = starIcon.height / 2;
            gfx.drawRegion(((starIcon.image)), ((0)), ((fw * ((GameCore.frameCount / 2) % 2))), ((starIcon.width)), ((fw)), ((0)), ((panelCenterX - 71)), ((panelCenterY - 58)), ((3)));
            gfx.drawRegion(((starIcon.image)), ((0)), ((fw * ((GameCore.frameCount / 2) % 2))), ((starIcon.width)), ((fw)), ((0)), ((panelCenterX + 70)), ((panelCenterY - 58)), ((3)));
        }
        // Clip is reset again so the buttons, which may sit outside the panel, are not cut off.
        GameCore.resetClip(gfx);
        if ((((buttons != null)))) {
            for (int j = 0; j < ((buttons)).size(); j++) {
                Attribute button;
                ((button = (Attribute) ((buttons)).get(j))).draw(((gfx)), ((button.drawX)), ((button.drawY)));
            }
        }
        super.renderFrame(gfx);
    }

    public final void update() {
        super.update();
        // New sparkles spawn every sixth tick, up to four at a time, placed at least 50 pixels
        // inside the panel edges.
        if ((((allSatisfied && ((GameCore.tickCount % 6) == 0))))) {
            int particleCount = Util.random(5);
            for (int i = 0; i < particleCount; i++) {
                int x = Util.randomBetween((((this.x + 50))), ((((this.x + width) - 50))));
                int y = Util.randomBetween((((this.y + 50))), ((((this.y + height) - 50))));
                effects.add((((new ActorBehavior(((short) (169)), ((byte) (0)), ((x)), ((y)), ((byte) (0)))))));
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            ActorBehavior b;
            ((b = (ActorBehavior) effects.get(i))).update();
            // Finished effects are removed in place; i is stepped back so the element shifted into
            // this index is not skipped.
            if ((((b.finished))) ) {
                effects.remove((((b))));
                i--;
            }
        }
    }

    /**
     * Distributes the given items over matching slots, capping each slot at its requirement, then
     * recomputes allSatisfied; itemCounts is decremented in place.
     */
    public final void applyItems(short[] itemIds, byte[] itemCounts) {
        // An empty list clears completion without touching the existing slot counts.
        if ((((itemIds.length == 0)))) {
            allSatisfied = false;
            return;
        }
        for (int i = 0; i < itemIds.length; i++) {
            // One item id can feed several slots: with 5 items and two matching slots needing 3
            // each, the first slot gets 3 and the second gets the remaining 2.
            for (int func = 0; func < ((slotData)).length; func++) {
                if ((((slotData[func][0] == itemIds[i])))) {
                    if ((((itemCounts[i] > slotData[func][5])))) slotCounts[func] = ((byte) (slotData[func][5]));
                    else slotCounts[func] = ((byte) (itemCounts[i]));
                    itemCounts[i] -= slotCounts[func];
                    // Once an item is used up, later matching slots keep their previous counts.
                    if ((((itemCounts[i] == 0)))) break;
                }
            }
        }
        // Slots with a negative requirement never block completion, since their counts are never
        // below it.
        boolean complete = true;
        for (int i = 0; i < ((slotData)).length; i++) {
            if ((((slotCounts[i] < slotData[i][5])))) {
                complete = false;
                break;
            }
        }
        allSatisfied = complete;
    }
}
