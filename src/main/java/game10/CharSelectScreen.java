/*
 * Runs the character-selection screen. Up to three characters from the shared static charList
 * stand at three fixed slots, and the player picks one with keys or touch. The chosen character
 * plays a short animation, walks to the avatar object, jumps beside or onto it, and the choice is
 * then sent over the network. Buttons and touch hits route action codes into handleAction, which
 * changes state and the static confirmMode (delete mode). rebuildButtons then installs the
 * matching buttons, and updateScreen drives the per-tick animation. onEnter must run before paint,
 * updateScreen or input, because it creates buttonPositions and the buttons.
 */
package game10;

public final class CharSelectScreen extends Arena {

    /**
     * Highlighted slot index, used for both charList and buttonPositions; when it equals
     * charList.size() it points at the first empty slot, and action 0 then opens the Navigator.
     */
    private int cursor;

    /**
     * Counts updateScreen ticks; every 100 ticks one of the three characters gets its status text
     * refreshed.
     */
    private int tickCounter = 0;

    /**
     * Per-character delete buttons, filled only in touch delete mode; painted and touch-updated
     * every frame and emptied by each rebuildButtons call.
     */
    private ObjectList buttons = new ObjectList("ListChar_Screen.vecDelButton");

    /**
     * Selection step: 0 before a pick and 2 once a pick animation has started (input is then
     * ignored); branches for 1 change buttons, cursor skipping and the landing.
     */
    private byte state = 0;

    /**
     * Frame indices played one per tick while a character is in actionState 2; after these 15
     * entries it starts walking.
     */
    private int[] animFrames = new int[]{8, 8, 8, 9, 9, 9, 10, 10, 10, 10, 10, 10, 10, 10, 10};

    /**
     * x is (screenWidth / 7) shifted left by 2, e.g. width 240 gives 34 * 4 = 136; y sits 105 px
     * above the bottom edge.
     */
    private MapObject avatar = new MapObject((short) 0, Layout.screenWidth / 7 << 2, Layout.screenHeight - 105, 0, (byte) 2);

    /**
     * Touch box around a slot is cellWidth wide and cellHeight tall, reaching 10 px below the slot
     * point, e.g. x-20..x+20 and y-70..y+10.
     */
    private int cellWidth = 40;

    private int cellHeight = 80;

    /**
     * Change applied to swayOffset each tick, always +4 or -4.
     */
    private int swayStep = 4;

    /**
     * Swings between 4 and -52 in steps of 4; divided by 10 it gives a vertical shift of 0 to -5
     * px for the avatar and any rider.
     */
    private int swayOffset = 0;
    /**
     * Shared characters; entries are read as Ship, and list index equals slot index.
     */
    public static ObjectList charList;

    /**
     * Slot coordinates as [slot][0 = x, 1 = y], built in onEnter.
     */
    private int[][] buttonPositions;

    /**
     * Action 0 button: Select, Continue or Cancel depending on what rebuildButtons last installed.
     */
    private Button primaryButton;

    private Button secondaryButton;

    private Button confirmButton;

    private Button tertiaryButton;

    /**
     * List index of the first character picked; -1 after cinitclone. In state 1 the cursor skips
     * it.
     */
    public static byte lockedIndex;

    /**
     * Id of the first character picked; sent as the first argument of every sendSelect.
     */
    private static short pendingId;

    /**
     * True while the player is choosing a character to delete.
     */
    private static boolean confirmMode;

    /**
     * Frame of a multi-frame cursor sprite, bouncing between 0 and frameCount - 1.
     */
    private static int pulseCounter;

    private static boolean pulseUp;

    // ============================================
    // Lifecycle: Initialization & cleanup
    // ============================================
    static {
        // Class registration comes first, then the statics get their starting values through
        // cinitclone.
        Static.regClass(8);
        cinitclone();
    }

    /**
     * Puts all statics back to a fresh empty list and no pick; can be called again to reuse the
     * screen after clears.
     */
    public static void cinitclone() {
        charList = new ObjectList("ListChar_Screen.vecListChar");
        lockedIndex = -1;
        pendingId = 0;
        confirmMode = false;
        pulseCounter = 0;
        pulseUp = true;
    }

    /**
     * Lazily creates the one instance and keeps it in Game.charSelectScreen.
     */
    public static CharSelectScreen getInstance() {
        if (Game.charSelectScreen == null) {
            Game.charSelectScreen = new CharSelectScreen();
        }
        return Game.charSelectScreen;
    }

    public final void goBack() {
        Game.menuState = 2;
    }

    /**
     * After the switch, every action also reaches super.handleAction; only action 4 with an
     * out-of-range index returns early.
     */
    public final void handleAction(int action, int param) {
        switch (action) {
            case 0:
                // In delete mode, action 0 comes from the Cancel button and simply leaves delete
                // mode.
                if (confirmMode) {
                    confirmMode = false;
                    this.rebuildButtons();
                } else if (cursor > charList.size() - 1) {
                    Navigator.getInstance().open(this);
                } else {
                    PlayerEntity sel = (Ship) charList.get(cursor);
                    // A character with lootStatus 1 cannot be picked; instead, a type 1 request
                    // for its id is sent.
                    if (sel.lootStatus == 1) {
                        Network.getInstance().sendCharRequest((byte) 1, sel.id);
                    } else if (state == 0) {
                        lockedIndex = (byte) cursor;
                        pendingId = sel.id;
                        sel.actionState = 2;
                        sel.frameTick = 0;
                        state = 2;
                        this.rebuildButtons();
                    } else if (state == 1) {
                        // Picking a different character than the pending one restarts the
                        // animation on it and shows the switch text.
                        if (sel.id != pendingId) {
                            sel.actionState = 2;
                            sel.frameTick = 0;
                            state = 2;
                            sel.chatText = Strings.switchText;
                        }
                    } else if (state == 2) {
                        Network.getInstance().sendSelect(pendingId, (byte) 1, sel.id);
                        Network.getInstance().sendCommand((byte) 3);
                        Game.showMessage(Strings.waitText, false);
                        Settings.save(Game.loginScreen.firstField.getText(), Game.loginScreen.secondField.getText());
                    }
                }
                break;

            case 1:
                Game.loginScreen.onEnter();
                break;

            case 2:
                // Delete in key mode reuses action 4 on the cursor slot; in touch mode the
                // per-character buttons send action 4 themselves.
                if (confirmMode) {
                    if (!Game.touchMode) {
                        this.handleAction(4, cursor);
                    }
                } else {
                    // Outside delete mode, an Ok button with action 3 is offered first, so delete
                    // mode needs a confirmation.
                    Game.showDialog(Strings.deleteConfirmText, new Button("Ok", 3, this), true);
                }
                break;

            case 3:
                confirmMode = true;
                this.rebuildButtons();
                Game.closeDialog();
                break;

            case 4:
                // param is the slot index carried by a per-character delete button or passed from
                // action 2.
                cursor = param;
                if (cursor >= 0 && cursor < charList.size()) {
                    PlayerEntity sel = (Ship) charList.get(cursor);
                    Network.getInstance().sendCharRequest((byte) 0, sel.id);
                    Game.showMessage(Strings.waitText, true);
                    break;
                }
                return;
            case 5:
                // Skip sends the pending id with type 0 and id 0, then command 3, and saves the
                // login fields like a normal selection.
                Network.getInstance().sendSelect(pendingId, (byte) 0, (short) 0);
                Network.getInstance().sendCommand((byte) 3);
                Settings.save(Game.loginScreen.firstField.getText(), Game.loginScreen.secondField.getText());
                break;
        }

        super.handleAction(action, param);
    }

    // ============================================
    // Arena lifecycle
    // ============================================

    public final void onEnter() {
        // Clear button slots
        activeButton = null;
        sideButton = null;
        focusButton = null;
        extraButton = null;
        // Each entry restarts at the pick step with delete mode off and the status-text timer at
        // zero.
        state = 0;
        confirmMode = false;
        tickCounter = 0;

        // 3-slot button/position layout: center, left, right
        this.buttonPositions = ArrayFactory.newIntArray2D(3, 2);
        // Center slot sits 10 px higher than the side slots, e.g. centerX 120 and height 320 give
        // (120,270), (60,280), (180,280).
        this.buttonPositions[0][0] = Layout.centerX;         // center
        this.buttonPositions[0][1] = Layout.screenHeight - 50;
        this.buttonPositions[1][0] = Layout.centerX - 60;   // left
        this.buttonPositions[1][1] = Layout.screenHeight - 40;
        this.buttonPositions[2][0] = Layout.centerX + 60;   // right
        this.buttonPositions[2][1] = Layout.screenHeight - 40;

        this.primaryButton = new Button(Strings.selectText, 0, this);
        this.secondaryButton = new Button(Strings.returnText, 1, this);
        this.secondaryButton = BaseHandler.anchorButton(this.secondaryButton, 1);
        this.tertiaryButton = new Button(Strings.skipText, 5, this);
        // anchorButton returns the button to keep, so each result is stored back; in key mode the
        // skip button is anchored a second time with 2.
        this.tertiaryButton = BaseHandler.anchorButton(this.tertiaryButton, 0);

        if (!Game.touchMode) {
            this.tertiaryButton = BaseHandler.anchorButton(this.tertiaryButton, 2);
        }

        this.confirmButton = new Button(Strings.deleteText, 2, this);
        this.confirmButton = BaseHandler.anchorButton(this.confirmButton, 2);

        // Must follow the button creation, since rebuildButtons reads secondaryButton and
        // tertiaryButton.
        this.rebuildButtons();

        // Position characters at slot positions
        for (int i = 0; i < charList.size(); i++) {
            // The i-th character stands on slot i, so each entry starts back at its slot
            // regardless of earlier walks.
            PlayerEntity ch = (Ship) charList.get(i);
            ch.x = this.buttonPositions[i][0];
            ch.y = this.buttonPositions[i][1];
        }

        // Clear panel
        Renderer.activePanel = null;

        // Init background for charselect
        if (Game.background == null) {
            Game.background = new SceneBackground();
        }
        // Returning from the login screen or the Navigator keeps the background as it was; other
        // origins reset it.
        if (Game.currentArena != Game.loginScreen && Game.currentArena != Navigator.getInstance()) {
            Game.background.reset();
        }

        // Reset cursor when coming from the login screen
        if (Game.currentArena == Game.loginScreen) {
            // Cursor is reset only when arriving from login, so coming back from the Navigator
            // keeps the highlighted slot.
            cursor = 0;
        }

        avatar.visible = true;

        // Reset camera offset
        if (Camera.offset != 0) {
            // The view cache is invalidated only when the offset actually changes.
            Camera.offset = 0;
            ViewCache.invalidate();
        }

        super.onEnter();

        // Keys are cleared after super.onEnter, so a press from the previous screen does not act
        // here.
        Game.clearKeys();
    }

    // ============================================
    // Rendering
    // ============================================

    public final void paint(Canvas g) {
        // Draw background
        try {
            // Errors from background painting are swallowed, so the slots and buttons still draw.
            if (Game.background != null) {
                Game.background.paintMap(g);
                Game.background.paintEffects(g);
            }
        } catch (Exception ignored) {
        }
        EffectSpawner.paint(g, Layout.centerX);

        // Draw buttons
        for (int i = 0; i < buttons.size(); i++) {
            Button btn = (Button) buttons.get(i);
            btn.paint(g, btn.x, btn.y);
        }

        // Draw avatar/NPC
        if (avatar.visible) {
            avatar.paintShadow(g);
            avatar.paintBack(g);
            avatar.paintFront(g, Game.frameTime);
        }

        // Draw characters at slot positions
        for (int i = 0; i < 3; i++) {
            if (i < charList.size()) {
                PlayerEntity ch = (Ship) charList.get(i);
                ch.paintShadowAt(g, ch.x);
                // jumpOffset lifts the body during the mount jump; a mounted character instead
                // bobs with the avatar sway.
                int chY = ch.y - ch.jumpOffset;

                if (ch.mount != null) {
                    ch.mount.paintShadow(g);
                    ch.mount.paintBack(g);
                    chY = ch.y - swayOffset / 10;
                }

                ch.paintBody(g, ch.x, chY, ch.facingState, ch.frameIndex);

                if (ch.mount != null) {
                    ch.mount.paintFront(g, Game.frameTime);
                }
            } else if (!confirmMode) {
                // Draw empty slot
                g.drawImage(PlayerEntity.sharedImage, this.buttonPositions[i][0] + 1,
                        this.buttonPositions[i][1], 3);
                // Empty slots 0 and 1 always get the label; slot 2 gets it only with at least two
                // characters, e.g. with one character, slot 1 is labelled and slot 2 shows only
                // the image.
                if (i < 2 || charList.size() > 1) {
                    BaseHandler.fillBox(g, this.buttonPositions[i][0] - 18,
                            this.buttonPositions[i][1] - 32, 36, 16, (byte) 1, 4);
                    Fonts.normal.drawString(g, Strings.emptySlotText,
                            this.buttonPositions[i][0],
                            this.buttonPositions[i][1] - 30, 2);
                }
            }

            // Selection arrow
            if (i == cursor && Game.isKeyMode()) {
                if (confirmMode) {
                    g.drawImage(BaseHandler.arrowImage,
                            this.buttonPositions[i][0],
                            this.buttonPositions[i][1] - 52, 3);
                } else if (BaseHandler.cursorSprite.frameCount == 1) {
                    // A single-frame cursor bobs up by Game.tick % 5 pixels.
                    g.drawImage(BaseHandler.cursorSprite.firstFrame,
                            this.buttonPositions[i][0],
                            this.buttonPositions[i][1] - 52 - Game.tick % 5, 3);
                } else {
                    // Multi-frame cursor ping-pongs, one frame step every third tick, reversing at
                    // either end.
                    if (pulseUp) {
                        if (Game.tick % 3 == 0) {
                            pulseCounter++;
                        }
                        if (pulseCounter >= BaseHandler.cursorSprite.frameCount - 1) {
                            pulseUp = false;
                        }
                    } else {
                        if (Game.tick % 3 == 0) {
                            pulseCounter--;
                        }
                        if (pulseCounter <= 0) {
                            pulseUp = true;
                        }
                    }
                    BaseHandler.cursorSprite.paintFrame(pulseCounter,
                            this.buttonPositions[i][0],
                            this.buttonPositions[i][1] - 52 - 3,
                            0, 3, g);
                }
            }
        }

        // Background overlay
        if (Game.background != null) {
            Game.background.paintOverlay(g);
        }

        // Status effects and chat bubbles
        for (int i = 0; i < charList.size(); i++) {
            if (i < charList.size()) {
                PlayerEntity ch = (Ship) charList.get(i);
                int weaponId = 0;
                // lootStatus 1 maps to 6 and 2 to 3, otherwise 0; the value is passed to both
                // effect and status painting.
                if (ch.lootStatus == 1) {
                    weaponId = 6;
                } else if (ch.lootStatus == 2) {
                    weaponId = 3;
                }
                ch.paintEffects(g, (byte) weaponId, -1);
                ch.paintStatus(g, (byte) weaponId);

                if (ch.chatBubble != null) {
                    ch.chatBubble.paint(g);
                }
            }
        }

        // Focused button on top
        if (focusButton != null) {
            // Painted last so it sits above characters and bubbles.
            focusButton.paint(g, focusButton.x, focusButton.y);
        }
    }

    // ============================================
    // Update tick
    // ============================================

    public final void updateScreen() {
        EffectSpawner.update(EffectSpawner.defaultMode);

        if (charList.size() > 1) {
            // Sorting reorders the list, so slot positions and cursor follow list order after this
            // call.
            RandomUtil.sort(charList);
        }

        // Update avatar position
        avatar.setPosition(Layout.screenWidth / 7 << 2, Layout.screenHeight - 105,
                swayOffset / 10, (byte) avatar.layer);

        // Sway effect
        if (RandomUtil.nextInt(40) == 0) {
            if (RandomUtil.nextInt(2) == 0) {
                this.swayStep = 4;
            } else {
                this.swayStep = -4;
            }
        }
        // Bounds reverse the step: 0 → 4 turns it negative, and -48 → -52 turns it positive.
        if (this.swayOffset > 0 && this.swayStep > 0) {
            this.swayStep = -4;
        } else if (this.swayOffset < -50 && this.swayStep < 0) {
            this.swayStep = 4;
        }
        this.swayOffset += this.swayStep;

        if (Game.background != null) {
            Game.background.update();
        }

        // Rotate character status texts
        if (this.tickCounter % 100 == 0) {
            // Ticks 0, 100 and 200 pick indexes 0, 1 and 2 in turn; an index past the list does
            // nothing until the next multiple of 100.
            int idx = this.tickCounter / 100 % 3;
            if (idx < charList.size()) {
                PlayerEntity ch = (Ship) charList.get(idx);
                if (ch.lootStatus == 1) {
                    ch.chatText = Strings.statusOneText + " "
                            + RandomUtil.formatTime((int) ch.stateTicks);
                } else if (ch.lootStatus == 2) {
                    ch.chatText = Strings.statusTwoText + " "
                            + RandomUtil.formatTime((int) ch.stateTicks);
                } else {
                    // With no status to show, adding 90 makes the next pick come 10 ticks later,
                    // e.g. 100 becomes 190, then 191 at the end of the tick, and 200 is reached 9
                    // ticks on.
                    this.tickCounter += 90;
                }
            }
        }

        // Update characters
        for (int i = 0; i < charList.size(); i++) {
            PlayerEntity ch = (Ship) charList.get(i);
            ch.smokeParticles = ch.y;
            ch.updateAnimation(14);
            ch.updateEffects();
            ++ch.frameTick;

            if (ch.actionState == 0) {
                // Idle
                if (ch.frameTick > ch.idleSeq.length - 1) {
                    ch.frameTick = 0;
                }
                ch.frameIndex = ch.idleSeq[ch.frameTick];
            } else if (ch.actionState == 2) {
                // Play animFrames, then walk to the avatar
                if (ch.frameTick > animFrames.length - 1) {
                    ch.frameTick = 0;
                    ch.actionState = 1;
                    ch.destX = this.avatar.x - 10;
                    ch.destY = this.avatar.y + 24;
                    if (this.state == 2) {
                        this.primaryButton.press();
                    }
                } else {
                    ch.frameIndex = animFrames[ch.frameTick];
                }
            } else if (ch.actionState == 1) {
                // Walking
                if (ch.frameTick > ch.walkSeq.length - 1) {
                    ch.frameTick = 0;
                }
                ch.frameIndex = ch.walkSeq[ch.frameTick];
                ch.x += ch.moveDx;
                ch.y += ch.moveDy;
                if (PlayerEntity.distance(ch.x, ch.y, ch.destX, ch.destY) < 12) {
                    ch.moveDx = 0;
                    ch.moveDy = 0;
                    ch.actionState = 5;

                    // On arrival, each step is set to one sixth of the gap to a point beside the
                    // avatar; the y target is 2 px higher outside state 1.
                    if (this.state == 1) {
                        ch.moveDx = (this.avatar.x - 10 - ch.x) / 6;
                        ch.moveDy = (this.avatar.y - ch.y) / 6;
                    } else {
                        ch.moveDx = (this.avatar.x - 10 - ch.x) / 6;
                        ch.moveDy = (this.avatar.y - 2 - ch.y) / 6;
                    }

                    ch.frameTick = 0;
                    ch.facingState = 2;
                    ch.moveDirection = 2;
                } else {
                    ch.updateDestination();
                }
            } else if (ch.actionState == 5) {
                // Mounting
                ch.x += ch.moveDx;
                ch.y += ch.moveDy;
                ch.frameIndex = 60;

                if (ch.frameTick < 2) {
                    ch.jumpOffset = (ch.frameTick + 1) * 5;
                } else if (ch.frameTick == 2 || ch.frameTick == 3) {
                    ch.jumpOffset = 12;
                } else if (ch.jumpOffset > 3) {
                    ch.jumpOffset = 12 - (ch.frameTick - 3) * 5;
                }

                if (ch.frameTick == 5) {
                    ch.jumpOffset = 0;
                    ch.actionState = 0;
                    ch.moveDx = 0;
                    ch.moveDy = 0;

                    // In state 1 the avatar is hidden and becomes the character's mount, which
                    // paint then draws under it.
                    if (this.state == 1) {
                        ch.x = this.avatar.x - 10;
                        ch.y = this.avatar.y;
                        this.avatar.visible = false;  // hide NPC
                        ch.mount = this.avatar;

                        if (charList.size() > 1) {
                            ch.chatText = Strings.mountedText;
                        }
                    } else {
                        ch.x = this.avatar.x - 30;
                        ch.y = this.avatar.y - 2;
                    }

                    // With only one character, the choice is sent as soon as it lands; no further
                    // button is needed.
                    if (charList.size() == 1) {
                        Network.getInstance().sendSelect(pendingId, (byte) 0, ch.id);
                        Network.getInstance().sendCommand((byte) 3);
                        Game.showMessage(Strings.waitText, false);
                    }

                    // Breaks out of the character loop, so characters after the one that landed
                    // skip their update this tick.
                    break;
                }
            }
        }

        ++this.tickCounter;

        // In state 1, the cursor is pushed one step per tick off the locked slot or out-of-range
        // values.
        if (this.state == 1 && charList.size() > 1
                && (cursor < 0 || cursor >= charList.size() || cursor == lockedIndex)) {
            ++cursor;
        }
    }

    // ============================================
    // Keyboard input
    // ============================================

    public final void processKeys() {
        // Input is ignored while a pick animation or selection is in progress.
        if (this.state == 2) {
            return;
        }

        if (Game.isKeyDown(0)) {
            // Key 0 cycles 0→1→2→0. With the locked slot 1 in state 1 it only moves 2→0, and with
            // one character it only moves from 0.
            if (this.state == 1 && lockedIndex == 1) {
                if (cursor == 2) cursor = 0;
            } else if (cursor == 0 || charList.size() > 1) {
                if (cursor == 0) {
                    cursor = 1;
                } else if (cursor == 1) {
                    cursor = 2;
                } else if (cursor == 2) {
                    cursor = 0;
                }
            }
            // Releasing the key makes one press move the cursor once.
            Game.releaseKey(0);
        } else if (Game.isKeyDown(2)) {
            // Key 2 cycles 0→2→1→0. With the locked slot 0 in state 1 it only moves 1→2, and with
            // one character it only moves 1→0.
            if (this.state == 1 && lockedIndex == 0) {
                if (cursor == 1) cursor = 2;
            } else if (cursor == 1 || charList.size() > 1) {
                if (cursor == 0) {
                    cursor = 2;
                } else if (cursor == 1) {
                    cursor = 0;
                } else if (cursor == 2) {
                    cursor = 1;
                }
            }
            Game.releaseKey(2);
        }

        if (confirmMode) {
            // Delete mode limits the cursor to existing characters; otherwise any of the three
            // slots is allowed.
            cursor = BaseHandler.wrapIndex(cursor, charList.size() - 1, true);
        } else {
            cursor = BaseHandler.wrapIndex(cursor, 2, true);
        }

        super.processKeys();
    }

    // ============================================
    // Touch input
    // ============================================

    public final void processTouch() {
        if (this.state == 2) {
            return;
        }

        if (Game.pointerDown) {
            // In delete mode only occupied slots react and trigger delete; otherwise occupied
            // slots and the first empty one react, e.g. one character enables slots 0 and 1.
            for (int i = 0; i < this.buttonPositions.length; i++) {
                if (Game.isPointerIn(this.buttonPositions[i][0] - this.cellWidth / 2,
                        this.buttonPositions[i][1] - this.cellHeight + 10,
                        this.cellWidth, this.cellHeight)) {
                    if (confirmMode) {
                        if (i < charList.size()) {
                            cursor = i;
                            this.confirmButton.press();
                        }
                    } else if (i <= charList.size()) {
                        cursor = i;
                        this.primaryButton.press();
                    }
                    // Consuming the press keeps a single tap from acting again on the next frame.
                    Game.pointerDown = false;
                    break;
                }
            }
        }

        for (int i = 0; i < buttons.size(); i++) {
            Button btn = (Button) buttons.get(i);
            btn.updateTouch();
        }

        super.processTouch();
    }

    // ============================================
    // Rebuild buttons based on state
    // ============================================

    private void rebuildButtons() {
        // Clearing first means per-character delete buttons exist only while touch delete mode is
        // active.
        buttons.clear();

        if (confirmMode) {
            if (Game.isKeyMode()) {
                this.confirmButton = new Button(Strings.deleteText, 2, this);
                activeButton = this.confirmButton;
            }

            // Cancel keeps action 0, which handleAction treats as leaving delete mode.
            this.primaryButton = new Button(Strings.cancelText, 0, this);
            this.primaryButton = BaseHandler.anchorButton(this.primaryButton, 2);
            focusButton = this.primaryButton;
            sideButton = this.secondaryButton;

            if (Game.touchMode) {
                for (int i = 0; i < charList.size(); i++) {
                    PlayerEntity ch = (Ship) charList.get(i);
                    // Each delete button carries its slot index for action 4 and floats 92 px
                    // above its character.
                    Button btn = new Button(Strings.deleteCharText, 4, i, this);
                    btn.place(ch.x, ch.y - 92, null, btn.image);
                    btn.anchor = 3;
                    buttons.add(btn);
                }
            }
        } else if (this.state == 0) {
            // Waiting for selection
            this.primaryButton = new Button(Strings.selectText, 0, this);
            focusButton = null;
            if (Game.isKeyMode()) {
                activeButton = this.primaryButton;
            }
        } else if (this.state == 1) {
            // Mounted
            if (charList.size() > 1) {
                this.primaryButton = new Button(Strings.continueText, 0, this);
                if (Game.isKeyMode()) {
                    activeButton = this.primaryButton;
                }
                sideButton = null;
                focusButton = this.tertiaryButton;
            } else {
                activeButton = null;
                sideButton = null;
                focusButton = null;
            }
        } else if (this.state == 2) {
            // Sending selection
            activeButton = null;
            sideButton = null;
            focusButton = null;
        }
    }

    // ============================================
    // Cleanup
    // ============================================

    public static void clears() {
        // charList becomes null here, so cinitclone has to run before this screen is used again.
        charList = null;
        lockedIndex = 0;
        pendingId = 0;
        confirmMode = false;
        pulseCounter = 0;
        pulseUp = false;
    }
}
