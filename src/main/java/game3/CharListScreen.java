/*
 * Runs a character-select screen over a shared list of up to three sprites placed on fixed slots.
 * enter must run before drawing or input, because it builds the slot coordinates and the buttons
 * those methods read. onCommand takes the button commands and moves mode from 0 (nothing picked)
 * to 1 (first sprite heading for the slot box) to 2 (second sprite picked, then sent).
 * updateScreen drives each sprite through pick animation, walk, jump and idle, and a landing
 * either mounts the slot box or triggers the send. drawScreen, handleInput and handleTouch read
 * the same selectedIndex, mode and confirmMode, while the static fields outlive instances and are
 * reset by cinitclone.
 */
package game3;

public final class CharListScreen extends GameAssets {
    /**
     * Cursor slot, 0 to 2; it may point at an empty slot, which command 0 handles by pushing this
     * screen onto the Navigator.
     */
    private int selectedIndex;
    /**
     * Shared across instances and holds MonsterSprite entries in slot order; enter and drawScreen
     * index buttonPositions by list position, so the list must hold at most three entries.
     */
    public static ObjectList charList;
    /**
     * Counts update ticks; every 100 ticks one slot gets a level or job caption, see updateScreen.
     */
    private int frameCounter = 0;
    /**
     * One {x, y} pair per slot, set in enter: slot 0 is centred 50 px above the bottom, slots 1
     * and 2 sit 60 px left and right of it and 10 px lower.
     */
    private int[][] buttonPositions;
    /**
     * Per-character buttons, filled only in host mode while confirming; rebuilt by refreshButtons,
     * drawn in drawScreen and updated in handleTouch.
     */
    private ObjectList buttonList = new ObjectList("ListChar_Screen.vecDelButton");
    private Button primaryButton;
    private Button secondaryButton;
    private Button confirmButton;
    private Button deleteButton;
    /**
     * Pick progress: 0 nothing chosen, 1 first sprite chosen, 2 second sprite chosen; input and
     * touch are ignored in 2.
     */
    private byte mode = 0;
    /**
     * Frame ids of the 15-tick pick animation played in moveState 2 before the sprite walks.
     */
    private int[] animFrames = {8, 8, 8, 9, 9, 9, 10, 10, 10, 10, 10, 10, 10, 10, 10};
    /**
     * Box the first picked sprite jumps onto; once mounted it is hidden here and drawn through
     * that sprite's mount instead.
     */
    private Drop slotBox;
    /**
     * Slot index of the first pick, -1 after cinitclone; handleInput and updateScreen use it to
     * steer the cursor off that slot.
     */
    public static byte lastSelected;
    /**
     * playerId of the first pick, passed as the first argument of every sendCommand in this class.
     */
    private static short selectedId;
    /**
     * True while choosing a slot through the confirm prompt; it limits the cursor to filled slots
     * and changes the buttons and drawing.
     */
    private static boolean confirmMode;
    /**
     * Current frame of the ping-pong pointer animation, shared by all instances.
     */
    private static int pulseStep;
    private static boolean pulseUp;
    /**
     * Size of the touch box around each slot; see handleTouch.
     */
    private int hitWidth;
    private int hitHeight;
    /**
     * Bob velocity, +4 or -4, added to scrollOffset each tick.
     */
    private int scrollStep;
    /**
     * Bob offset; starting at 0 in steps of 4 it stays between -52 and 4, so scrollOffset / 10
     * shifts the slot box and a mounted sprite by 0 to 5 px.
     */
    private int scrollOffset;

    static {
        // Registers this class under id 8, then sets the static fields to their start values.
        Static.regClass(8);
	cinitclone();
    }

    /**
     * Resets the shared static state; it must run again after clears, which leaves charList null
     * while every method here dereferences it.
     */
    public static void cinitclone() {
		charList = new ObjectList("ListChar_Screen.vecListChar");
		lastSelected = -1;
		selectedId = 0;
		confirmMode = false;
		pulseStep = 0;
		pulseUp = true;
    }

    /**
     * Lazily creates the single screen kept in Game.instance.
     */
    public static CharListScreen getInstance() {
        if (Game.instance == null) {
            Game.instance = new CharListScreen();
        }
        return Game.instance;
    }

    public CharListScreen() {
        // Slot box x is (screenW / 7) * 4, because / binds tighter than <<; for screenW 240 that
        // is 34 * 4 = 136.
        this.slotBox = new Drop((short)0, Screen2.screenW / 7 << 2, Screen2.screenH - 105, 0, (byte)2);
        this.hitWidth = 40;
        this.hitHeight = 80;
        this.scrollStep = 4;
    }

    @Override
    public void resetState() {
        Game.nextState = 2;
    }

    /**
     * Commands come from this screen's buttons: 0 primary, 1 cancel, 2 confirm, 3 prompt OK, 4
     * slot chosen with its index in value, 5 the delete footer. Every case except an out-of-range
     * 4 ends in super.onCommand.
     */
    @Override
    public void onCommand(int command, int value) {
        switch (command) {
            case 0: {
                // In confirm mode the primary button is the back button, so here it only leaves
                // confirm mode.
                if (confirmMode) {
                    confirmMode = false;
                    refreshButtons();
                    break;
                }
                // Cursor on an empty slot.
                if (this.selectedIndex > charList.size() - 1) {
                    Navigator.getInstance().push(this);
                    break;
                }
                MonsterSprite mon = (MonsterSprite)charList.get(this.selectedIndex);
                // slotType 1 entries are not picked; their info is requested instead.
                if (mon.slotType == 1) {
                    Battle.getInstance().requestInfo((byte)1, mon.playerId);
                    break;
                }
                // Mode 0 to 1: remembers the chosen index and id and starts the pick animation,
                // after which the sprite mounts the slot box.
                if (mode == 0) {
                    lastSelected = (byte)this.selectedIndex;
                    selectedId = mon.playerId;
                    mon.moveState = 2;
                    mon.frameIndex = 0;
                    mode = 1;
                    refreshButtons();
                    break;
                }
                if (mode == 1) {
                    // Picking the already chosen sprite again does nothing.
                    if (mon.playerId == selectedId) break;
                    mon.moveState = 2;
                    mon.frameIndex = 0;
                    mode = 2;
                    mon.pendingText = Strings.selectHint;
                    break;
                }
                // Mode 2 sends both ids with state 3; updateScreen activates primaryButton, built
                // with command 0, once the second pick animation ends.
                if (mode != 2) break;
                Battle.getInstance().sendCommand(selectedId, (byte)1, mon.playerId);
                Battle.getInstance().sendState((byte)3);
                Game.showMessage(Strings.loadingText, false);
                DataChecksum.verify(Game.landing.leftPane.getId(), Game.landing.rightPane.getId());
                break;
            }
            case 1: {
                Game.landing.enter();
                break;
            }
            case 2: {
                if (confirmMode) {
                    // Outside host mode, confirming acts on the cursor slot at once; in host mode
                    // the per-slot buttons issue command 4 instead.
                    if (!Game.hostMode) {
                        this.onCommand(4, this.selectedIndex);
                    }
                    break;
                }
                // The prompt's OK button issues command 3, which enters confirm mode.
                Game.showPrompt(Strings.confirmPrompt, new Button("Ok", 3, this), true);
                break;
            }
            case 3: {
                confirmMode = true;
                refreshButtons();
                Game.refresh();
                break;
            }
            case 4: {
                this.selectedIndex = value;
                // Out-of-range indexes return before super.onCommand runs.
                if (this.selectedIndex < 0 || this.selectedIndex >= charList.size()) {
                    return;
                }
                MonsterSprite mon = (MonsterSprite)charList.get(this.selectedIndex);
                Battle.getInstance().requestInfo((byte)0, mon.playerId);
                Game.showMessage(Strings.loadingText, true);
                break;
            }
            case 5: {
                // Sends the first pick with 0 as both remaining arguments, followed by the same
                // state 3 and checksum step as the two-pick path.
                Battle.getInstance().sendCommand(selectedId, (byte)0, (short)0);
                Battle.getInstance().sendState((byte)3);
                DataChecksum.verify(Game.landing.leftPane.getId(), Game.landing.rightPane.getId());
                break;
            }
        }
        super.onCommand(command, value);
    }

    @Override
    public void enter() {
        // Clears the focus slots so that refreshButtons sets only those the current mode needs.
        this.defaultFocus = null;
        this.secondaryFocus = null;
        this.footerButton = null;
        this.extraFocus = null;
        this.mode = 0;
        confirmMode = false;
        this.frameCounter = 0;
        this.buttonPositions = ArrayFactory.newGrid(3, 2);
        this.buttonPositions[0][0] = Screen2.centerX;
        this.buttonPositions[0][1] = Screen2.screenH - 50;
        this.buttonPositions[1][0] = Screen2.centerX - 60;
        this.buttonPositions[1][1] = Screen2.screenH - 40;
        this.buttonPositions[2][0] = Screen2.centerX + 60;
        this.buttonPositions[2][1] = Screen2.screenH - 40;
        this.primaryButton = new Button(Strings.enterLabel, 0, this);
        this.secondaryButton = new Button(Strings.cancelLabel, 1, this);
        this.secondaryButton = UiUtil.wrapButton(this.secondaryButton, 1);
        this.deleteButton = new Button(Strings.deleteLabel, 5, this);
        this.deleteButton = UiUtil.wrapButton(this.deleteButton, 0);
        // Outside host mode the delete button gets one more wrap, with 2.
        if (!Game.hostMode) {
            this.deleteButton = UiUtil.wrapButton(this.deleteButton, 2);
        }
        this.confirmButton = new Button(Strings.confirmLabel, 2, this);
        this.confirmButton = UiUtil.wrapButton(this.confirmButton, 2);
        // Must follow the button construction, since it reuses secondaryButton and deleteButton.
        this.refreshButtons();
        // Places each character on its slot; a fourth entry would overrun buttonPositions.
        for (int i = 0; i < charList.size(); ++i) {
            MonsterSprite mon = (MonsterSprite)charList.get(i);
            mon.posX = this.buttonPositions[i][0];
            mon.posY = this.buttonPositions[i][1];
        }
        GameScreen.localPlayer = null;
        if (Game.overlay == null) {
            Game.overlay = new Overlay();
        }
        // The overlay keeps its state when returning from the landing screen or the Navigator.
        if (Game.currentScreen != Game.landing && Game.currentScreen != Navigator.getInstance()) {
            Game.overlay.reset();
        }
        // The cursor restarts at slot 0 only when arriving from the landing screen; otherwise the
        // previous slot is kept.
        if (Game.currentScreen == Game.landing) {
            this.selectedIndex = 0;
        }
        this.slotBox.visible = true;
        // Leaving a nonzero scroll mode also clears the sprite cache.
        if (PlayerState.scrollMode != 0) {
			PlayerState.scrollMode = 0;
			SpriteCache.reset();
		}
		super.enter();
        Game.syncHud();
    }

    @Override
    public void drawScreen(Graphics gfx) {
        // Any exception from the overlay is swallowed so the rest of the screen still draws.
        try {
            if (Game.overlay != null) {
                Game.overlay.drawBack(gfx);
                Game.overlay.drawFront(gfx);
            }
        }
        catch (Exception ignored) {
        }
        EffectSpawner.drawAll(gfx, Screen2.centerX);
        int i = 0;
        while (i < this.buttonList.size()) {
            Button button = (Button)this.buttonList.get(i);
            button.draw(gfx, button.x, button.y);
            ++i;
        }
        if (this.slotBox.visible) {
            this.slotBox.draw(gfx);
            this.slotBox.drawOverlay(gfx);
            this.slotBox.drawAt(gfx, Game.view);
        }
        // Visits all three slots: filled ones draw their sprite, empty ones a placeholder, and the
        // selected one also gets a pointer.
        for (int i2 = 0; i2 < 3; ++i2) {
            if (i2 < charList.size()) {
                MonsterSprite mon = (MonsterSprite)charList.get(i2);
                mon.drawShadow(gfx, mon.posX);
                // Lifted by jumpHeight during the jump; a mounted sprite instead bobs with the
                // slot box, e.g. scrollOffset -52 gives posY - (-5), 5 px lower.
                int drawY = mon.posY - mon.jumpHeight;
                if (mon.mount != null) {
                    mon.mount.draw(gfx);
                    mon.mount.drawOverlay(gfx);
                    drawY = mon.posY - this.scrollOffset / 10;
                }
                mon.drawLookFrame(gfx, mon.posX, drawY, mon.facing, mon.currentFrame);
                if (mon.mount != null) {
                    mon.mount.drawAt(gfx, Game.view);
                }
            } else if (!confirmMode) {
                gfx.drawImage(Player2.nameFont, this.buttonPositions[i2][0] + 1, this.buttonPositions[i2][1], 3);
                // The third empty slot gets its label only when two characters exist; with zero or
                // one, slot 2 shows just the image.
                if (i2 < 2 || charList.size() > 1) {
                    UiUtil.drawPanel(gfx, this.buttonPositions[i2][0] - 18, this.buttonPositions[i2][1] - 32, 36, 16, (byte)1, 4);
                    Region.font.drawString(gfx, Strings.emptySlot, this.buttonPositions[i2][0], this.buttonPositions[i2][1] - 30, 2);
                }
            }
            // The pointer is drawn only on the selected slot and only when Game.hasPointer()
            // holds.
            if (i2 != this.selectedIndex || !Game.hasPointer()) continue;
            if (confirmMode) {
                gfx.drawImage(UiUtil.selectIcon, this.buttonPositions[i2][0], this.buttonPositions[i2][1] - 52, 3);
                continue;
            }
            int x = this.buttonPositions[i2][0];
            int y = this.buttonPositions[i2][1] - 52;
            if (UiUtil.pointerAnim.frameCount == 1) {
                // A single-frame pointer bobs up 0 to 4 px with frameTick.
                gfx.drawImage(UiUtil.pointerAnim.image, x, y - Game.frameTick % 5, 3);
            } else {
                // step the pointer frame back and forth every third tick
                if (pulseUp) {
                    if (Game.frameTick % 3 == 0) {
                        ++pulseStep;
                    }
                    // Reverses at the last frame; with frameCount 4 the steps run 0, 1, 2, 3, 2,
                    // 1, 0.
                    if (pulseStep >= UiUtil.pointerAnim.frameCount - 1) {
                        pulseUp = false;
                    }
                } else {
                    if (Game.frameTick % 3 == 0) {
                        --pulseStep;
                    }
                    if (pulseStep <= 0) {
                        pulseUp = true;
                    }
                }
                UiUtil.pointerAnim.drawFrame(pulseStep, x, y - 3, 0, 3, gfx);
            }
        }
        if (Game.overlay != null) {
            Game.overlay.drawTop(gfx);
        }
        // Names are drawn after the overlay's top layer so they stay above it.
        for (int i3 = 0; i3 < charList.size(); ++i3) {
            if (i3 >= charList.size()) continue;
            MonsterSprite mon = (MonsterSprite)charList.get(i3);
            // Style 6 for slotType 1, 3 for slotType 2, else 0; the level text uses the same
            // style.
            byte nameStyle = 0;
            if (mon.slotType == 1) {
                nameStyle = 6;
            } else if (mon.slotType == 2) {
                nameStyle = 3;
            }
            mon.drawName(gfx, nameStyle, -1);
            mon.drawLevelText(gfx, nameStyle);
            if (mon.accessory == null) continue;
            mon.accessory.paint(gfx);
        }
        // The footer button is drawn last, over everything else.
        if (footerButton != null) {
            footerButton.draw(gfx, footerButton.x, footerButton.y);
        }
    }

    @Override
    public void updateScreen() {
        EffectSpawner.setLayer(EffectSpawner.layer);
        // Keeps the slot box at its base position, lowered by the same bob amount a mounted sprite
        // uses.
        this.slotBox.updatePosition(Screen2.screenW / 7 << 2, Screen2.screenH - 105, this.scrollOffset / 10, (byte)this.slotBox.phase);
        CharListScreen scr = this;
        // About one tick in 40 picks a random direction; the bounds check below overrides it.
        if (MathUtil.nextInt(40) == 0) {
            scr.scrollStep = MathUtil.nextInt(2) == 0 ? 4 : -4;
        }
        if (scr.scrollOffset > 0 && scr.scrollStep > 0) {
            scr.scrollStep = -4;
        } else if (scr.scrollOffset < -50 && scr.scrollStep < 0) {
            scr.scrollStep = 4;
        }
        scr.scrollOffset += scr.scrollStep;
        if (Game.overlay != null) {
            Game.overlay.tick();
        }
        int i;
        // Every 100 ticks slot (frameCounter / 100) % 3 gets a caption, e.g. tick 400 gives slot
        // 1. A slot that gets no caption adds 90, so after the ++ below the next check comes 9
        // ticks later, at the next slot.
        if (this.frameCounter % 100 == 0 && (i = this.frameCounter / 100 % 3) < charList.size()) {
            MonsterSprite mon = (MonsterSprite)charList.get(i);
            if (mon.slotType == 1) {
                mon.pendingText = String.valueOf(Strings.levelLabel) + " " + MathUtil.formatNumber((int)mon.animTimer);
            } else if (mon.slotType == 2) {
                mon.pendingText = String.valueOf(Strings.jobLabel) + " " + MathUtil.formatNumber((int)mon.animTimer);
            } else {
                this.frameCounter += 90;
            }
        }
        i = 0;
        // Per-sprite state machine: 2 plays animFrames, 1 walks toward the slot box, 5 jumps onto
        // or beside it, 0 idles.
        while (i < charList.size()) {
            MonsterSprite mon = (MonsterSprite)charList.get(i);
            // prevPosY keeps the position from before this tick's move.
            mon.prevPosY = mon.posY;
            mon.updateChatBubble(14);
            mon.updateFacing();
            ++mon.frameIndex;
            if (mon.moveState == 0) {
                if (mon.frameIndex > mon.idleFrames.length - 1) {
                    mon.frameIndex = 0;
                }
                mon.currentFrame = mon.idleFrames[mon.frameIndex];
            } else if (mon.moveState == 2) {
                // Pick animation done: the sprite walks to 10 px left of and 24 px below the slot
                // box, and in mode 2 primaryButton is activated.
                if (mon.frameIndex > animFrames.length - 1) {
                    mon.frameIndex = 0;
                    mon.moveState = 1;
                    mon.targetX = this.slotBox.posX - 10;
                    mon.targetY = this.slotBox.posY + 24;
                    if (mode == 2) {
                        primaryButton.activate();
                    }
                } else {
                    mon.currentFrame = animFrames[mon.frameIndex];
                }
            } else if (mon.moveState == 1) {
                if (mon.frameIndex > mon.walkFrames.length - 1) {
                    mon.frameIndex = 0;
                }
                mon.currentFrame = mon.walkFrames[mon.frameIndex];
                mon.posX += mon.velX;
                mon.posY += mon.velY;
                // Within 12 px the jump starts, covering a sixth of the remaining gap per tick;
                // the first pick aims at the box's y, the second at 2 px above it.
                if (Player2.distanceBetween(mon.posX, mon.posY, mon.targetX, mon.targetY) < 12) {
                    mon.velX = 0;
                    mon.velY = 0;
                    mon.moveState = 5;
                    if (mode == 1) {
                        mon.velX = (this.slotBox.posX - 10 - mon.posX) / 6;
                        mon.velY = (this.slotBox.posY - mon.posY) / 6;
                    } else {
                        mon.velX = (this.slotBox.posX - 10 - mon.posX) / 6;
                        mon.velY = (this.slotBox.posY - 2 - mon.posY) / 6;
                    }
                    mon.frameIndex = 0;
                    mon.facing = 2;
                    mon.moveDir = 2;
                } else {
                    // Otherwise the sprite keeps steering toward its target.
                    mon.updateTargetMovement();
                }
            } else if (mon.moveState == 5) {
                mon.posX += mon.velX;
                mon.posY += mon.velY;
                mon.currentFrame = 60;
                // frameIndex is bumped before this point, so the jump runs frames 1 to 5 with
                // heights 10, 12, 12, 7 and then 0 on landing; five sixth-steps cover 5/6 of the
                // gap and landing snaps the rest.
                if (mon.frameIndex < 2) {
                    mon.jumpHeight = (mon.frameIndex + 1) * 5;
                } else if (mon.frameIndex == 2 || mon.frameIndex == 3) {
                    mon.jumpHeight = 12;
                } else if (mon.jumpHeight > 3) {
                    mon.jumpHeight = 12 - (mon.frameIndex - 3) * 5;
                }
                if (mon.frameIndex == 5) {
                    mon.jumpHeight = 0;
                    mon.moveState = 0;
                    mon.velX = 0;
                    mon.velY = 0;
                    // The first pick takes the slot box as its mount and hides the standalone box;
                    // the second pick lands beside it, at the box's x - 30.
                    if (mode == 1) {
                        mon.posX = this.slotBox.posX - 10;
                        mon.posY = this.slotBox.posY;
                        this.slotBox.visible = false;
                        mon.mount = this.slotBox;
                        if (charList.size() > 1) {
                            mon.pendingText = Strings.multiHint;
                        }
                    } else {
                        mon.posX = this.slotBox.posX - 30;
                        mon.posY = this.slotBox.posY - 2;
                    }
                    // With a single character there is no second pick, so the send happens on
                    // landing and pairs the id with itself.
                    if (charList.size() == 1) {
                        Battle.getInstance().sendCommand(selectedId, (byte)0, mon.playerId);
                        Battle.getInstance().sendState((byte)3);
                        Game.showMessage(Strings.loadingText, false);
                    }
                    // break leaves the sprite loop, so later sprites skip this tick's update.
                    break;
                }
            }
            ++i;
        }
        ++this.frameCounter;
        // In mode 1 the cursor is pushed off the first pick or an invalid slot, one slot per tick.
        if (mode == 1 && charList.size() > 1 && (this.selectedIndex < 0 || this.selectedIndex >= charList.size() || this.selectedIndex == lastSelected)) {
            ++this.selectedIndex;
        }
    }

    @Override
    public void handleInput() {
        // Locked while the second pick plays out.
        if (mode == 2) {
            return;
        }
        // Key 0 cycles slots 0 to 1 to 2 to 0, and key 2 runs the reverse.
        if (Game.isPressed(0)) {
            // With slot 1 already picked, key 0 only jumps from slot 2 to slot 0, skipping the
            // picked slot.
            if (mode == 1 && lastSelected == 1) {
                if (this.selectedIndex == 2) {
                    this.selectedIndex = 0;
                }
            } else if (this.selectedIndex == 0 || charList.size() > 1) {
                // Reached with more than one character, or with one only from slot 0, which moves
                // to the empty slot 1.
                if (this.selectedIndex == 0) {
                    this.selectedIndex = 1;
                } else if (this.selectedIndex == 1) {
                    this.selectedIndex = 2;
                } else if (this.selectedIndex == 2) {
                    this.selectedIndex = 0;
                }
            }
            Game.consumeKey(0);
        } else if (Game.isPressed(2)) {
            // With slot 0 picked, key 2 only moves from slot 1 to slot 2.
            if (mode == 1 && lastSelected == 0) {
                if (this.selectedIndex == 1) {
                    this.selectedIndex = 2;
                }
            } else if (this.selectedIndex == 1 || charList.size() > 1) {
                // Reached with more than one character, or with one only from slot 1, which moves
                // back to slot 0.
                if (this.selectedIndex == 0) {
                    this.selectedIndex = 2;
                } else if (this.selectedIndex == 1) {
                    this.selectedIndex = 0;
                } else if (this.selectedIndex == 2) {
                    this.selectedIndex = 1;
                }
            }
            Game.consumeKey(2);
        }
        // Confirm mode limits the cursor to filled slots; otherwise all three slots are reachable.
        if (confirmMode) {
            this.selectedIndex = UiUtil.clampIndex(this.selectedIndex, charList.size() - 1, true);
        } else {
            this.selectedIndex = UiUtil.clampIndex(this.selectedIndex, 2, true);
        }
        super.handleInput();
    }

    @Override
    public void handleTouch() {
        if (mode == 2) {
            return;
        }
        if (Game.clicked) {
            int i = 0;
            while (i < this.buttonPositions.length) {
                // The box is hitWidth wide, centred on the slot, and hitHeight tall, ending 10 px
                // below it; slot 0 at centerX 120 spans x 100 to 140.
                if (Game.isInside(this.buttonPositions[i][0] - this.hitWidth / 2, this.buttonPositions[i][1] - this.hitHeight + 10, this.hitWidth, this.hitHeight)) {
                    // Confirm mode accepts only filled slots; otherwise it accepts filled slots
                    // plus the first empty one, e.g. one character allows slots 0 and 1.
                    if (confirmMode) {
                        if (i < charList.size()) {
                            this.selectedIndex = i;
                            confirmButton.activate();
                        }
                    } else if (i <= charList.size()) {
                        this.selectedIndex = i;
                        primaryButton.activate();
                    }
                    // Clearing clicked lets one tap select only one slot.
                    Game.clicked = false;
                    break;
                }
                ++i;
            }
        }
        int i = 0;
        while (i < this.buttonList.size()) {
            Button button = (Button)this.buttonList.get(i);
            button.update();
            ++i;
        }
        super.handleTouch();
    }

    /**
     * Rebuilds the buttons and focus slots for the current confirmMode and mode; call it after
     * either changes.
     */
    private void refreshButtons() {
        this.buttonList.clear();
        if (confirmMode) {
            // The confirm button is rebuilt without a wrap and takes focus only when a pointer
            // exists.
            if (Game.hasPointer()) {
                this.confirmButton = new Button(Strings.confirmLabel, 2, this);
                this.defaultFocus = this.confirmButton;
            }
            // Primary becomes the back button, still command 0, which leaves confirm mode.
            this.primaryButton = new Button(Strings.backLabel, 0, this);
            this.primaryButton = UiUtil.wrapButton(this.primaryButton, 2);
            this.footerButton = this.primaryButton;
            this.secondaryFocus = this.secondaryButton;
            // Host mode adds one command 4 button per character, 92 px above it and carrying its
            // index.
            if (Game.hostMode) {
                int i = 0;
                while (i < charList.size()) {
                    MonsterSprite mon = (MonsterSprite)charList.get(i);
                    Button btn = new Button(Strings.slotLabel, 4, i, this);
                    btn.place(mon.posX, mon.posY - 92, null, btn.anchor);
                    btn.kind = 3;
                    this.buttonList.add(btn);
                    ++i;
                }
            }
        } else if (mode == 0) {
            this.primaryButton = new Button(Strings.enterLabel, 0, this);
            if (Game.hasPointer()) {
                this.defaultFocus = this.primaryButton;
            }
        } else if (mode == 1) {
            // A second choice exists only with more than one character; the footer becomes the
            // delete button, command 5.
            if (charList.size() > 1) {
                this.primaryButton = new Button(Strings.chooseLabel, 0, this);
                if (Game.hasPointer()) {
                    this.defaultFocus = this.primaryButton;
                }
                this.secondaryFocus = null;
                this.footerButton = this.deleteButton;
            } else {
                // A single character lands and sends by itself, so no buttons are offered.
                this.defaultFocus = null;
                this.secondaryFocus = null;
                this.footerButton = null;
            }
        } else if (mode == 2) {
            this.defaultFocus = null;
            this.secondaryFocus = null;
            this.footerButton = null;
        }
    }

    /**
     * Leaves lastSelected at 0 and pulseUp false, unlike the -1 and true that cinitclone sets.
     */
    public static void clears() {
        charList = null;
        lastSelected = 0;
        selectedId = 0;
        confirmMode = false;
        pulseStep = 0;
        pulseUp = false;
    }
}
