/*
 * Runs a prize wheel screen: entries from the shared player list sit on two rings, a target given
 * to selectTarget starts a timed animation, and claimed entries are marked and skipped.
 * selectTarget sets state 1. advanceState, called once per tick, then steps through states 1 to 5.
 * In state 3 the cursor speeds up, and in state 4 it slows until it lands on the target, after
 * which the state returns to 0. paint draws the panel and buttons, paintWheel picks images from
 * the current state and frame, and handleCommand sends the player's choice and reverses the cursor
 * direction.
 */
package game9;

public final class LuckyWheel extends LuckyScreen {
    public static LuckyWheel instance5;
    private MenuItem2 yesButton;
    /**
     * -1 until a target arrives; selectTarget ignores a repeat of the current value.
     */
    private byte targetIndex;
    /**
     * Direction advanceCursor steps in; every choice command reverses it.
     */
    private boolean clockwise;
    /**
     * Both images are fetched lazily from the resource cache by paintWheel and reset by clears.
     */
    private static ResourceLoader highlightImage;
    private static ResourceLoader backgroundImage;
    /**
     * One byte per list entry; 1 marks a claimed entry that the cursor skips and that is drawn
     * with the claimed image.
     */
    private byte[] claimedFlags;
    public String caption;
    /**
     * Count of unclaimed entries left; setClaimedFlags adds to it and selectTarget reduces it
     * before the spin starts.
     */
    private int remainingClaims;
    /**
     * Cached world item whose x field feeds the jackpot counter.
     */
    private DataLoader cursorItem;

    static {
        Static.regClass(96);
        cinitclone();
    }

    /**
     * Sizes and centres a 280 by 230 panel, clamped to the screen height, and derives the wheel
     * centre and info column from it. At full height the row height is (230 - 25) / 5 + 5 = 46, so
     * the info column sits 50 left of the panel's right edge and 68 below its top.
     */
    public LuckyWheel() {
        this.targetIndex = -1;
        this.clockwise = false;
        this.caption = "";
        this.remainingClaims = 0;
        super.panelWidth = 280;
        super.panelHeight = 230;
        if (super.panelHeight > Layout.screenHeight) {
            super.panelHeight = Layout.screenHeight;
        }
        super.panelX = Layout.screenCenterX - super.panelWidth / 2;
        super.panelY = Layout.screenCenterY - super.panelHeight / 2;
        super.centerX = super.panelX + 110;
        super.centerY = super.panelY + super.panelHeight / 2 + 6;
        super.rowHeight = (super.panelHeight - 25) / 5 + 5;
        super.infoX = super.panelX + super.panelWidth - 50;
        super.infoY = super.panelY + 22 + super.rowHeight;
        loadImages();
        super.closeButton = new MenuItem2(Strings.closeText, -1, this);
        this.yesButton = new MenuItem2("", 1, 4, this);
        super.secondButton = new MenuItem2("", 1, 3, this);
        // The yes button goes one row plus 30 below the info point, and the second button two rows
        // plus 25 below it.
        this.yesButton.setLayout(super.infoX, super.infoY + super.rowHeight + 30, LuckyScreen.sprite8, "");
        super.secondButton.setLayout(super.infoX, super.infoY + (super.rowHeight << 1) + 25, LuckyScreen.sprite6, "");
        super.buttons = new ObjectList();
        super.buttons.add(this.yesButton);
        super.buttons.add(super.secondButton);
        super.buttons.add(super.closeButton);
        // On touch screens the close button sits in the panel's top-right corner, but no closer
        // than 9 pixels to the screen edge. Otherwise it is bound to a key and takes focus, and
        // the second button is locked.
        if (App.touchEnabled) {
            int i;
            if ((i = super.panelX + super.panelWidth - 13) > Layout.screenWidth - 9) {
                i = Layout.screenWidth - 9;
            }
            super.closeButton.setLayout(i, super.panelY + 13, Display2.closeSprite, "");
        } else {
            BaseHandler.registerButton(super.closeButton, 2);
            super.focusedButton = super.closeButton;
            super.selectedIndex = 1;
            super.secondButton.locked = true;
        }
        checkJackpot();
        // Reset after checkJackpot runs, so the first spin steps the cursor backwards through the
        // list.
        super.prizes = null;
        this.clockwise = false;
    }

    @Override
    public final void handleCommand(final int n, final int choice) {
        switch (n) {
            case -1: {
                if (super.subScreen != null) {
                    super.subScreen.returnTo(super.subScreen.subScreen);
                    break;
                }
                App.screens.pop();
                break;
            }
            case 1: {
                ClientState.instance().sendChoice((byte) choice);
                this.clockwise = !this.clockwise;
                if (choice == 4) {
                    super.choice = 4;
                    break;
                }
                super.choice = 3;
                break;
            }
        }
    }

    @Override
    public final void layoutPlayers() {
        for (int i = 0; i < LuckyScreen.playerList.size(); ++i) {
            final DataLoader dataLoader = (DataLoader) LuckyScreen.playerList.get(i);
            // The first 16 entries sit on the outer ring, the rest on a six-slot inner ring.
            if (i < 16) {
                dataLoader.posX = super.centerX + RandomUtil.cos(RandomUtil.toIndex(i * 360 / 16)) * 66 / 1000;
                dataLoader.posY = super.centerY + RandomUtil.sin(RandomUtil.toIndex(i * 360 / 16)) * 66 / 1000;
            }
            else {
                dataLoader.posX = super.centerX + 1 + (RandomUtil.cos(RandomUtil.toIndex(30 + i * 360 / 6)) << 5) / 1000;
                dataLoader.posY = super.centerY + (RandomUtil.sin(RandomUtil.toIndex(30 + i * 360 / 6)) << 5) / 1000;
            }
        }
    }

    @Override
    public final void loadImages() {
        if (LuckyScreen.images == null) {
            LuckyScreen.images = new ResourceLoader[6];
            for (int i = 0; i < LuckyScreen.images.length; ++i) {
                LuckyScreen.images[i] = ResourceLoader.load("/interface/lucky" + i + ".png");
            }
        }
        if (LuckyScreen.sprite8 == null) {
            LuckyScreen.sprite8 = new Animation(ResourceLoader.load("/interface/oc_sen.png"), 28, 27);
            LuckyScreen.sprite6 = new Animation(ResourceLoader.load("/interface/lucky6.png"), 40, 42);
            LuckyScreen.sprite7 = new Animation(ResourceLoader.load("/interface/lucky7.png"), 40, 42);
        }
    }

    @Override
    public final void paint(final Canvas canvas) {
        if (super.subScreen != null) {
            super.subScreen.paint(canvas);
        }
        App.drawBase(canvas);
        if (!App.hidePanel) {
            BaseHandler.drawPanel(canvas, super.panelX, super.panelY, super.panelWidth, super.panelHeight, 0);
        }
        Fonts.defaultFont.drawText(canvas, this.caption, Layout.screenCenterX, super.panelY - 20, 2);
        this.paintWheel(canvas);
        for (int i = 0; i < super.buttons.size(); ++i) {
            final MenuItem2 menuItem2;
            (menuItem2 = (MenuItem2) super.buttons.get(i)).draw(canvas, menuItem2.posX, menuItem2.posY);
        }
        Display2.drawHeader(canvas, Layout.screenWidth - 78, 4 + GameScreen.hudOffset, false);
        this.paintEffects(canvas, 0);
    }

    public final void paintWheel(final Canvas canvas) {
        // While images are still null it only starts loading and draws nothing this frame.
        if (LuckyScreen.images == null) {
            this.loadImages();
            return;
        }
        if (LuckyWheel.backgroundImage == null) {
            final ImageHolder cachedImage = ResourceCache.get((short) 800, ResourceCache.group, (short) 23000);
            if (cachedImage != null) {
                LuckyWheel.backgroundImage = cachedImage.image;
            }
        }
        if (LuckyWheel.backgroundImage != null) {
            canvas.drawImage(LuckyWheel.backgroundImage, super.infoX, super.infoY, 3);
        }
        // Counter shows the jackpot item's x value.
        BaseHandler.drawCounter(canvas, new StringBuffer().append(this.getJackpotX()).toString(), super.infoX + 1, super.infoY + 13, 2, 5);
        // In states 3 and 4 the previous, current and next entries are stacked at the hub, 14
        // pixels apart with the next one above, and the index wraps at both ends of the list.
        if ((super.state == 3 || super.state == 4) && LuckyScreen.playerList != null) {
            for (int i = -1; i < 2; ++i) {
                int index2 = super.rotation + i;
                int n = LuckyScreen.playerList.size();
                if (index2 < 0) {
                    index2 += n;
                }
                else if (index2 >= n) {
                    index2 -= n;
                }
                final DataLoader dataLoader;
                (dataLoader = (DataLoader) LuckyScreen.playerList.get(index2)).drawIcon(canvas, super.centerX, super.centerY - i * 14, 24, 0, (byte) 0);
            }
        }
        // Outside state 5, column and row zero are used; in state 5 the frame picks the wheel
        // column from symbolIndexB and the hub row from symbolIndexC.
        int n2 = 0;
        int n3 = 0;
        if (super.state == 5) {
            n2 = LuckyWheel.symbolIndexB[this.frame];
            n3 = LuckyWheel.symbolIndexC[this.frame];
        }
        // The left half is a 95 by 190 region placed left of centre; the same region is drawn
        // again with transform 2 starting at the centre line.
        canvas.drawRegion(LuckyScreen.images[0], n2 * 95, 0, 95, 190, 0, super.centerX - 94, super.centerY - 94, 0);
        canvas.drawRegion(LuckyScreen.images[0], n2 * 95, 0, 95, 190, 2, super.centerX, super.centerY - 94, 0);
        canvas.drawRegion(LuckyScreen.images[1], 0, n3 * 99, 99, 99, 0, super.centerX, super.centerY, 3);
        // Centre symbol: a fixed tile in states 0 and 1. In state 2 it plays the symbolIndexA
        // animation until stateTimer passes 23, then shows two stacked tiles. Any other state
        // shows a single tile.
        if (super.state == 1 || super.state == 0) {
            canvas.drawRegion(LuckyScreen.images[4], 0, 33, 33, 33, 0, super.centerX, super.centerY, 3);
        }
        else if (super.state == 2) {
            final int centerY = super.centerY;
            if (super.stateTimer <= 23) {
                canvas.drawRegion(LuckyScreen.images[2], 0, LuckyWheel.symbolIndexA[this.frame] * 33, 33, 33, 0, super.centerX, centerY, 3);
            }
            else {
                canvas.drawRegion(LuckyScreen.images[4], 0, 33, 33, 33, 0, super.centerX, super.centerY + 1, 3);
                canvas.drawRegion(LuckyScreen.images[4], 0, 0, 33, 33, 0, super.centerX, super.centerY, 3);
            }
        }
        else {
            canvas.drawRegion(LuckyScreen.images[4], 0, 0, 33, 33, 0, super.centerX, super.centerY, 3);
        }
        // Ring pass: odd outer-ring slots get a backing frame, the cursor entry gets the
        // highlight, and claimed entries show the claimed image instead of their icon.
        if (super.state != 5) {
            for (int j = 0; j < LuckyScreen.playerList.size(); ++j) {
                final DataLoader dataLoader2 = (DataLoader) LuckyScreen.playerList.get(j);
                if (j < 16 && j % 2 != 0) {
                    BaseHandler.iconSet.drawFrame(0, dataLoader2.posX, dataLoader2.posY, 0, 3, canvas);
                }
                if (j == super.rotation) {
                    if (LuckyWheel.highlightImage == null) {
                        final ImageHolder cachedImage2 = ResourceCache.get((short) 801, ResourceCache.group, (short) 23000);
                        if (cachedImage2 != null) {
                            LuckyWheel.highlightImage = cachedImage2.image;
                        }
                    }
                    if (LuckyWheel.highlightImage != null) {
                        canvas.drawRegion(LuckyWheel.highlightImage, 0, 0, 27, 27, 0, dataLoader2.posX, dataLoader2.posY, 3);
                    }
                }
                if (this.claimedFlags != null && this.claimedFlags[j] == 1) {
                    canvas.drawRegion(LuckyScreen.images[3], 0, 0, 33, 33, 0, dataLoader2.posX, dataLoader2.posY, 3);
                }
                else {
                    dataLoader2.drawIcon(canvas, dataLoader2.posX, dataLoader2.posY, 24, 0, (byte) 0);
                }
            }
        }
        // In state 5 the highlight blinks on even frames, and the entry under the cursor, which is
        // the target by now, is drawn at the hub.
        if (super.state == 5) {
            canvas.drawRegion(LuckyScreen.images[2], 0, LuckyWheel.symbolIndexA[this.frame] * 33, 33, 33, 0, super.centerX, super.centerY, 3);
            if (this.frame % 2 == 0) {
                if (LuckyWheel.highlightImage == null) {
                    final ImageHolder cachedImage3 = ResourceCache.get((short) 801, ResourceCache.group, (short) 23000);
                    if (cachedImage3 != null) {
                        LuckyWheel.highlightImage = cachedImage3.image;
                    }
                }
                if (LuckyWheel.highlightImage != null) {
                    canvas.drawImage(LuckyWheel.highlightImage, super.centerX, super.centerY, 3);
                }
            }
            ((DataLoader) LuckyScreen.playerList.get(super.rotation)).drawIcon(canvas, super.centerX, super.centerY, 24, 0, (byte) 0);
        }
    }

    @Override
    public final void advanceState() {
        super.stateTimer++;
        if (super.state == 1) {
            // When selectTarget has used up the last claim, the spin is skipped. State 4 at timer
            // 20 already passes the stop test, so the cursor stops as soon as it reaches the
            // target.
            if (this.remainingClaims < 1) {
                super.state = 4;
                super.stateTimer = 20;
                return;
            }
            // At tick 5 an effect runs from the pressed button to near the hub; at tick 33 the
            // wheel moves to state 2 with a 10-tick pause.
            if (super.stateTimer == 5) {
                if (super.choice == 4) {
                    super.vecEff.add(GameScreen.createFxQuad((short) 78, 1, this.yesButton.posX, this.yesButton.posY, super.centerX - 5, super.centerY - 5));
                }
                else {
                    super.vecEff.add(GameScreen.createFxQuad((short) 78, 2, super.secondButton.posX, super.secondButton.posY, super.centerX - 5, super.centerY - 5));
                }
            }
            if (super.stateTimer == 33) {
                super.state = 2;
                super.stateTimer = -10;
                this.frame = 0;
                super.vecEff.add(GameScreen.createFxQuad((short) 53, 0, super.centerX, super.centerY, super.centerX, super.centerY));
            }
            if (super.stateTimer >= 100) {
                super.state = 2;
                super.stateTimer = -10;
                this.frame = 0;
                super.vecEff.add(GameScreen.createFxQuad((short) 53, 0, super.centerX, super.centerY, super.centerX, super.centerY));
            }
        }
        else if (super.state == 2) {
            // Frames advance only once the timer reaches 0 and hold at the last symbolIndexA
            // entry. At tick 30 the cursor phase starts after a 5-tick pause.
            if (super.stateTimer >= 0) {
                this.frame++;
            }
            if (this.frame >= LuckyWheel.symbolIndexA.length) {
                this.frame = LuckyWheel.symbolIndexA.length - 1;
            }
            if (super.stateTimer >= 30) {
                super.state = 3;
                super.stateTimer = -5;
                this.frame = 0;
            }
        }
        else if (super.state == 3) {
            // Cursor speeds up: it steps every 6 ticks below 12, every 4 below 20, then every 3
            // until tick 100 hands over to state 4.
            if (super.stateTimer >= 0) {
                int n = 0;
                if (super.stateTimer < 12) {
                    if (super.stateTimer % 6 == 0) {
                        this.advanceCursor();
                    }
                }
                else if (super.stateTimer < 20) {
                    if (super.stateTimer % 4 == 0) {
                        this.advanceCursor();
                    }
                }
                else if (super.stateTimer % 3 == 0) {
                    this.advanceCursor();
                }
            }
            if (super.stateTimer >= 100) {
                super.state = 4;
                super.stateTimer = 0;
            }
        }
        else if (super.state == 4) {
            // Cursor slows: it steps every 4 ticks below 10, then every 6. After tick 15 it stops
            // on reaching the target, fires effects from that entry and moves to state 5.
            if (super.stateTimer >= 0) {
                int n2 = 0;
                if (super.stateTimer < 10) {
                    if (super.stateTimer % 4 == 0) {
                        this.advanceCursor();
                    }
                }
                else if (super.stateTimer % 6 == 0) {
                    this.advanceCursor();
                }
            }
            if (super.stateTimer > 15 && super.rotation == this.targetIndex) {
                final DataLoader dataLoader = (DataLoader) LuckyScreen.playerList.get(this.targetIndex);
                super.vecEff.add(GameScreen.createFxQuad((short) 53, 0, dataLoader.posX, dataLoader.posY, dataLoader.posX, dataLoader.posY));
                super.state = 5;
                super.vecEff.add(GameScreen.createFxQuad((short) 78, 1, dataLoader.posX, dataLoader.posY, super.centerX, super.centerY));
                super.stateTimer = 0;
            }
            if (this.frame % 15 == 0) {
            }
        }
        else if (super.state == 5) {
            // Frames advance every 4 ticks up to the last symbolIndexB entry. Tick 24 fires an
            // effect, tick 34 shows the prize count with the target's icon, and tick 70 marks the
            // target claimed, returns to state 0 and moves the cursor off it if claims remain.
            if (super.stateTimer >= 0 && super.stateTimer % 4 == 0) {
                this.frame++;
            }
            if (this.frame >= LuckyWheel.symbolIndexB.length) {
                this.frame = LuckyWheel.symbolIndexB.length - 1;
            }
            if (super.stateTimer == 24) {
                super.vecEff.add(GameScreen.createFxQuad((short) 53, 0, super.centerX, super.centerY, super.centerX, super.centerY));
            }
            if (super.stateTimer == 34) {
                final DataLoader dataLoader2;
                final ImageHolder icon;
                if ((icon = (dataLoader2 = (DataLoader) LuckyScreen.playerList.get(this.targetIndex)).getIcon()) != null && icon.image != null) {
                    // ensureLoaded is called when frameIndex is -1, before the animation is built
                    // from that index.
                    if (icon.frameIndex == -1) {
                        icon.ensureLoaded();
                    }
                    this.showMessage(" x " + Hud.formatCount(dataLoader2.count), super.centerX, super.centerY, (byte) 3, new Animation(icon.image, icon.frameIndex), 0);
                }
            }
            if (super.stateTimer == 70) {
                super.state = 0;
                super.stateTimer = 0;
                if (this.targetIndex >= 0 && this.targetIndex < this.claimedFlags.length) {
                    this.claimedFlags[this.targetIndex] = 1;
                }
                if (this.remainingClaims > 0) {
                    this.advanceCursor();
                }
            }
        }
        // Keeps rotation inside the list after every tick, wrapping past either end.
        if (LuckyScreen.playerList != null) {
            if (super.rotation >= LuckyScreen.playerList.size()) {
                super.rotation = 0;
            }
            if (super.rotation < 0) {
                super.rotation = LuckyScreen.playerList.size() - 1;
            }
        }
    }

    /**
     * Stores the given array itself and adds the number of entries equal to 0 to the existing
     * count rather than replacing it; state 5 later writes into this array.
     */
    public final void setClaimedFlags(final byte[] claimedFlags) {
        this.claimedFlags = claimedFlags;
        for (int i = 0; i < this.claimedFlags.length; ++i) {
            if (this.claimedFlags[i] == 0) {
                ++this.remainingClaims;
            }
        }
    }

    /**
     * A repeat of the current target is ignored; otherwise one claim is used up and the spin
     * starts at state 1 with timer 0.
     */
    public final void selectTarget(final byte b) {
        if (this.targetIndex == b) {
            return;
        }
        this.targetIndex = b;
        --this.remainingClaims;
        super.state = 1;
        super.stateTimer = 0;
    }

    /**
     * Puts the notice at the slot findFreeSlot returns, or appends it when that slot equals the
     * list size.
     */
    public final void showMessage(final String s, final int n, final int n2, final byte b, final Animation animation, final int n3) {
        final Notice notice;
        int freeSlot;
        if ((freeSlot = GameScreen.findFreeSlot(super.vecEff)) == super.vecEff.size()) {
            super.vecEff.add(notice = new Notice(s, n, n2, b, animation, n3));
        }
        else {
            super.vecEff.add(notice = new Notice(s, n, n2, b, animation, n3), freeSlot);
        }
    }

    /**
     * Steps one entry in the current direction, wrapping at both ends, and repeats while the entry
     * is claimed. It ends only on an entry whose flag is not 1, so claimedFlags must be set and
     * must hold such an entry.
     */
    private void advanceCursor() {
        do {
            super.rotation += (this.clockwise ? 1 : -1);
            if (super.rotation >= LuckyScreen.playerList.size()) {
                super.rotation = 0;
            }
            if (super.rotation < 0) {
                super.rotation = LuckyScreen.playerList.size() - 1;
            }
        } while (this.claimedFlags[super.rotation] == 1);
    }

    /**
     * Rescans the world items when nothing is cached or jackpotDirty is set. It caches the first
     * item of kind 4 with itemId 441 and clears the flag only when one is found. Returns that
     * item's x, or 0 when none exists.
     */
    public final int getJackpotX() {
        if (this.cursorItem == null || LuckyScreen.jackpotDirty) {
            for (int i = 0; i < World.items.size(); ++i) {
                final DataLoader cursorItem;
                if ((cursorItem = (DataLoader) World.items.get(i)).kind == 4 && cursorItem.itemId == 441) {
                    this.cursorItem = cursorItem;
                    LuckyScreen.jackpotDirty = false;
                    break;
                }
            }
        }
        if (this.cursorItem != null) {
            return this.cursorItem.x;
        }
        return 0;
    }

    public static void cinitclone() {
    }

    /**
     * Drops the static instance and both cached images so the next paint fetches the images again
     * from the resource cache.
     */
    public static void clears() {
        instance5 = null;
        LuckyWheel.highlightImage = null;
        LuckyWheel.backgroundImage = null;
    }
}
