/*
 * Shows a centered 220×200 board of item icons, each with a collected count against a required
 * quota, plus two choice buttons and a close button. setItems must run first because it allocates
 * counts and builds the buttons. updateCounts then fills counts from incoming amounts and sets
 * ready once every row meets its quota. draw uses ready to decide which rows appear and whether
 * particles and the flashing effect show, while update spawns and retires the particles. Each
 * button action either closes the dialog or sends the choice with slotIndex through DataRegistry.
 */
package game7;

public final class BoardScreen extends ItemWindow {
    private short[][] items;     // [id, frames, dx, dy, anchor, required, labelDx, labelDy]
    /**
     * One entry per row of items, at the same index. updateCounts caps each entry at that row's
     * required quota, so it stays within byte range whenever the quotas do.
     */
    private byte[] counts;
    private BulletinEntry leftButton;
    private BulletinEntry rightButton;
    /**
     * Sent with every board choice so the receiver knows which slot the choice applies to.
     */
    private byte slotIndex = 0;
    /**
     * True only after updateCounts finds every row's count at or above its quota; an empty update
     * resets it to false.
     */
    private boolean ready = false;
    private ObjectList particles = new ObjectList();

    static {
        // Registers the class under id 59, then runs cinitclone, which sets no state here.
        Static.regClass(59);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public BoardScreen() {
    }

    public BoardScreen(byte slotIndex) {
        this.slotIndex = slotIndex;
    }

    /**
     * Rebuilds the dialog for a new board. It re-centers the window, zeroes counts to match the
     * new row count, and creates buttons whose action codes (0, 1, -1) are the cases in
     * handleAction.
     */
    public final void setItems(short[][] items) {
        this.width = 220;
        this.height = 200;
        this.left = Config2.centerX - this.width / 2;
        this.top = Config2.centerY - this.height / 2;
        this.items = items;
        this.widgets.clear();
        this.counts = new byte[this.items.length];
        this.rightButton = new BulletinEntry(Strings.boardRightButton, 0, this);
        this.leftButton = new BulletinEntry(Strings.boardLeftButton, 1, this);
        this.closeButton = new BulletinEntry(Strings.close, -1, this);
        // Touch mode places the buttons on screen and registers them as widgets; key mode only
        // binds them to the soft keys.
        if (Client.touchScreen) {
            this.closeButton.place(this.left + this.width - 13, this.top + 11, Layout.closeIcon, "");
            this.widgets.add(this.closeButton);
            if (this.leftButton != null) {
                // Both soft buttons sit at the bottom of the screen, pulled 3 px toward the center
                // from the soft-key margin on each side.
                this.leftButton.place(Client.softKeyMargin - 3, Config2.screenHeight - BulletinEntry.buttonHeight / 2 + 2, null, this.leftButton.label);
                this.widgets.add(this.leftButton);
            }
            if (this.rightButton != null) {
                this.rightButton.place(Config2.screenWidth - Client.softKeyMargin + 3, Config2.screenHeight - BulletinEntry.buttonHeight / 2 + 2, null, this.rightButton.label);
                this.widgets.add(this.rightButton);
            }
            this.touchCloseButton = this.closeButton;
            this.touchLeftButton = this.leftButton;
            this.touchRightButton = this.rightButton;
        } else {
            this.keyRightButton = this.rightButton;
            this.keyLeftButton = this.leftButton;
            this.keyCloseButton = this.closeButton;
        }
        // Clearing particles and ready means a reused screen starts out incomplete, with no
        // leftover celebration.
        this.particles.clear();
        this.ready = false;
    }

    /**
     * Action -1 closes the dialog; 0 and 1 send that choice byte together with slotIndex.
     */
    public final void handleAction(int action, int value) {
        switch (action) {
            case -1:
                Client.closeDialog();
                break;
            case 0:
                DataRegistry.getInstance().sendBoardChoice(this.slotIndex, (byte) 0);
                break;
            case 1:
                DataRegistry.getInstance().sendBoardChoice(this.slotIndex, (byte) 1);
        }
    }

    /**
     * Draws in back-to-front order: dimmed backdrop, frame, particles (only when ready), item
     * icons, the flashing effect, buttons, then the base class extras.
     */
    public final void draw(Graphics g) {
        Client.dimScreen(g);
        int centerY = this.top + this.height / 2;
        int centerX = this.left + this.width / 2;
        Assets.drawBoardFrame(g, this.left, this.top, this.width, this.height);
        AnimatedSprite particle;
        if (this.ready) {
            for (int i = 0; i < this.particles.size(); ++i) {
                (particle = (AnimatedSprite) this.particles.get(i)).paintEffect(g);
            }
        }

        int index;
        QuestInfo icon;
        // Rows are drawn in reverse, so lower-index rows paint last and end up on top where they
        // overlap.
        for (index = this.items.length - 1; index >= 0; --index) {
            // An icon that is not cached yet, or has no image, is skipped; its row simply stays
            // invisible until it loads.
            if ((icon = ResourceCache.get(this.items[index][0], ResourceCache.itemGroup, (short) 9000)) != null && icon.image != null) {
                int frameHeight;
                // negative quotas are only shown once the board is complete
                if (this.ready && this.items[index][5] < 0) {
                    // Column 1 is the frame count and must be at least 1, since it divides the
                    // image height. For example, a 120 px strip with 4 frames gives 30 px frames,
                    // and frameCounter 7 selects frame 7 % 4 = 3, at y 90.
                    frameHeight = icon.height / this.items[index][1];
                    g.drawRegion(icon.image, 0, Client.frameCounter % this.items[index][1] * frameHeight, icon.width, frameHeight, 0, centerX + this.items[index][2], centerY + this.items[index][3], this.items[index][4]);
                } else if (!this.ready && this.items[index][5] >= 0) {
                    // Strips with more than two frames loop as an animation, whatever the count.
                    if (this.items[index][1] > 2) {
                        frameHeight = icon.height / this.items[index][1];
                        g.drawRegion(icon.image, 0, Client.frameCounter % this.items[index][1] * frameHeight, icon.width, frameHeight, 0, centerX + this.items[index][2], centerY + this.items[index][3], this.items[index][4]);
                    } else {
                        frameHeight = icon.height / this.items[index][1];
                        int frame = 0;
                        // A two-frame icon switches to its second frame once its count equals the
                        // quota; one-frame icons always use frame 0.
                        if (this.items[index][1] == 2 && this.counts[index] == this.items[index][5]) {
                            frame = 1;
                        }

                        g.drawRegion(icon.image, 0, frame * frameHeight, icon.width, frameHeight, 0, centerX + this.items[index][2], centerY + this.items[index][3], this.items[index][4]);
                        // The "count/quota" text, for example "3/5", appears only for quotas above
                        // 1 that are not yet met. It is placed at the label offsets in columns 6
                        // and 7.
                        if (this.items[index][5] > 1 && this.counts[index] < this.items[index][5]) {
                            MessageType.textFont.drawString(g, (new StringBuffer(String.valueOf(this.counts[index]))).append("/").append(this.items[index][5]).toString(), centerX + this.items[index][2] + this.items[index][6], centerY + this.items[index][3] + this.items[index][7], 2);
                        }
                    }
                }
            }
        }

        BulletinEntry button;
        // When ready, effect 192 is split into two half-height frames and drawn at two mirrored
        // spots above the center.
        if (this.ready && (icon = ResourceCache.get((short) 192, ResourceCache.effectGroup, (short) 24000)) != null && icon.image != null) {
            index = icon.height / 2;
            // frameCounter / 2 % 2 yields 0,0,1,1,…, so the frame flips every two frames.
            g.drawRegion(icon.image, 0, Client.frameCounter / 2 % 2 * index, icon.width, index, 0, centerX - 71, centerY - 58, 3);
            g.drawRegion(icon.image, 0, Client.frameCounter / 2 % 2 * index, icon.width, index, 0, centerX + 70, centerY - 58, 3);
        }

        // Translation and clip are reset before the buttons are drawn.
        Client.resetClip(g);
        if (this.widgets != null) {
            for (index = 0; index < this.widgets.size(); ++index) {
                button = (BulletinEntry) this.widgets.get(index);
                button.paint(g, button.posX, button.posY);
            }
        }

        super.drawExtras(g);
    }

    public final void update() {
        super.update();
        // While ready, a batch of sprite-169 particles is added every sixth tick, at random points
        // kept 50 px inside the window's left and top edges.
        if (this.ready && Client.tickCounter % 6 == 0) {
            int count = RandomUtil.nextInt(5);

            for (int i = 0; i < count; ++i) {
                int px = RandomUtil.between(this.left + 50, this.left + this.width - 50);
                int py = RandomUtil.between(this.top + 50, this.top + this.width - 50);
                this.particles.add(new AnimatedSprite((short) 169, (byte) 0, px, py, (byte) 0));
            }
        }

        // After each particle advances, finished ones are removed and the index steps back so the
        // element that shifts into place is not skipped.
        for (int i = 0; i < this.particles.size(); ++i) {
            BaseScene particle = (BaseScene) this.particles.get(i);
            ((AnimatedSprite) particle).advance();
            if (particle.finished) {
                this.particles.remove(particle);
                --i;
            }
        }

    }

    /**
     * An empty id list only clears ready and leaves counts unchanged. Otherwise each id fills
     * matching rows in order, and each row takes at most its quota from the remaining amount. For
     * example, two rows with quotas 3 and 2 for the same id and an amount of 4 receive 3 and 1.
     */
    public final void updateCounts(short[] itemIds, byte[] amounts) {
        if (itemIds.length == 0) {
            this.ready = false;
        } else {
            for (int i = 0; i < itemIds.length; ++i) {
                for (int slot = 0; slot < this.items.length; ++slot) {
                    if (this.items[slot][0] == itemIds[i]) {
                        if (amounts[i] > this.items[slot][5]) {
                            this.counts[slot] = (byte) this.items[slot][5];
                        } else {
                            this.counts[slot] = amounts[i];
                        }

                        // This decrements the caller's amounts array in place, so the caller sees
                        // the leftover amounts afterwards.
                        amounts[i] -= this.counts[slot];
                        // Once an id's amount is used up, its later matching rows are not visited,
                        // so they keep their previous counts.
                        if (amounts[i] == 0) {
                            break;
                        }
                    }
                }
            }

            boolean complete = true;

            // A row with a negative quota never blocks completion, because any larger amount is
            // capped to that negative quota.
            for (int slot = 0; slot < this.items.length; ++slot) {
                if (this.counts[slot] < this.items[slot][5]) {
                    complete = false;
                    break;
                }
            }

            this.ready = complete;
        }
    }

    public static void clears() {
    }
}
