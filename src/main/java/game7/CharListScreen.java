/*
 * Runs a character-selection screen. Up to three characters from the shared charList stand in
 * fixed slots, and the player picks them with keys or touch. A pick starts a per-character state
 * machine in update (states 0, 2, 1, 5) that plays an animation, walks the character to the
 * swaying mount and hops it on. The screen's own state (0, 1, 2) counts the picks, and
 * rebuildButtons must run after any change to state or partyMode so the soft buttons match. While
 * partyMode is set, the same slots and commands drive the delete-labelled buttons instead.
 * initScreen must run before render, update or input, because it builds slotPositions and the
 * buttons they use.
 */
package game7;

public final class CharListScreen extends BaseScreen {
    /**
     * Index of the highlighted slot, 0 to 2. It may point past the last character, which marks an
     * empty slot that opens the Navigator.
     */
    private int selected;
    /**
     * Shared characters, where list index equals slot index. At most three entries fit
     * slotPositions, and update re-sorts the list every frame when it holds more than one.
     */
    public static ObjectList charList;
    /**
     * Three [x, y] anchors built in initScreen: slot 0 is centred 50 px above the bottom, and
     * slots 1 and 2 sit 60 px to either side and 40 px up.
     */
    private int[][] slotPositions;
    /**
     * Soft buttons created in initScreen; rebuildButtons replaces primary and confirm as the modes
     * change.
     */
    private BulletinEntry primaryButton;
    private BulletinEntry secondaryButton;
    private BulletinEntry confirmButton;
    private BulletinEntry swapButton;
    /**
     * Slot and serial of the first character picked while state is 1 or 2. pendingIndex is -1
     * after cinitclone but 0 after clears.
     */
    public static byte pendingIndex;
    private static short pendingId;
    /**
     * When true, commands 0 and 2 and touches change meaning, and only occupied slots can be
     * selected.
     */
    private static boolean partyMode;
    /**
     * Frame counter that paces the rotating timer bubbles in update.
     */
    private int tick = 0;
    /**
     * Per-character delete buttons, filled by rebuildButtons only in partyMode with touch input
     * and emptied on every rebuild.
     */
    private final ObjectList delButtons = new ObjectList("ListChar_Screen.vecDelButton");
    /**
     * Pick progress: 0 means nothing picked, 1 means the first character is heading to the mount,
     * 2 means a second character is picked; input is ignored in 2.
     */
    private byte state = 0;
    /**
     * Frames played while a character is in animation state 2; once stepIndex passes these 15
     * entries, the character starts walking.
     */
    private final int[] animFrames = {8, 8, 8, 9, 9, 9, 10, 10, 10, 10, 10, 10, 10, 10, 10};
    /**
     * Mount drawn at four sevenths of the screen width, 105 px above the bottom; it stops drawing
     * itself once a character rides it through petRef.
     */
    private final MapObject portrait = new MapObject((short) 0, (Layout.width / 7) << 2, Layout.height - 105, 0, (byte) 2);
    /**
     * Current frame of a multi-frame selection arrow, moving between 0 and the last frame as
     * blinkUp flips.
     */
    private static int blinkOffset;
    private static boolean blinkUp;
    /**
     * Size of the touch box around each slot anchor, used by handleTouch.
     */
    private final int hitWidth = 40;
    private final int hitHeight = 80;
    /**
     * Vertical sway of the mount: swayStep is added to swayOffset each update, and drawing uses
     * swayOffset / 10, so the mount and its rider shift by up to about 5 px.
     */
    private int swayStep = 4;
    private int swayOffset;

    static {
        Static.regClass(8);
        cinitclone();
    }

    /**
     * Restores static defaults with a fresh empty charList and no pending pick; the static block
     * runs it when the class loads.
     */
    public static void cinitclone() {
        charList = new ObjectList("ListChar_Screen.vecListChar");
        pendingIndex = -1;
        pendingId = 0;
        partyMode = false;
        blinkOffset = 0;
        blinkUp = true;
    }

    /**
     * Lazily creates the screen and keeps it in Client.charListScreen, so every caller shares one
     * instance and its selection.
     */
    public static CharListScreen getInstance() {
        if (Client.charListScreen == null) {
            Client.charListScreen = new CharListScreen();
        }
        return Client.charListScreen;
    }

    /**
     * Drops the static state. charList becomes null, so the screen cannot be initialised, drawn or
     * updated again until cinitclone runs.
     */
    public static void clears() {
        charList = null;
        pendingIndex = 0;
        pendingId = 0;
        partyMode = false;
        blinkOffset = 0;
        blinkUp = false;
    }

    @Override
    public void activate() {
        Client.softkeyMode = 2;
    }

    @Override
    public void handleCommand(int cmd, int data) {
        switch (cmd) {
            case 0: {
                PlayerShip player;
                // In partyMode, command 0 comes from the cancel button, so it only leaves that
                // mode.
                if (partyMode) {
                    partyMode = false;
                    rebuildButtons();
                    break;
                }
                // A slot past the last character is empty, so selecting it opens the Navigator
                // with this screen passed in.
                if (selected > charList.size() - 1) {
                    Navigator.getInstance().open(this);
                    break;
                } else {
                    player = (PlayerShip) charList.get(selected);
                    // Characters with pkFlag 1 skip pairing; command 0 sends sendCharCommand type
                    // 1 for their serial at once.
                    if (player.pkFlag == 1) {
                        DataRegistry.getInstance().sendCharCommand((byte) 1, player.serial);
                        break;
                    } else {
                        // On the first pick, the slot and serial are stored, the 15-frame
                        // animation starts, and the buttons switch to the pair layout. Pressing
                        // again on the same character in state 1 does nothing.
                        if (state == 0) {
                            pendingIndex = (byte) selected;
                            CharListScreen.pendingId = player.serial;
                            player.state = 2;
                            player.stepIndex = 0;
                            state = 1;
                            rebuildButtons();
                        } else if (state == 1) {
                            // The second pick must be a different character. When its animation
                            // ends, update presses the primary button again, which reaches the
                            // state 2 branch.
                            if (player.serial != CharListScreen.pendingId) {
                                player.state = 2;
                                player.stepIndex = 0;
                                state = 2;
                                player.chatText = Strings.pairTargetHint;
                            }
                        } else if (state == 2) {
                            // State 2 sends the pair request (pending serial, mode 1, second
                            // serial), then command 3. It also shows a waiting message and stores
                            // the login fields.
                            DataRegistry.getInstance().sendPairCommand(CharListScreen.pendingId, (byte) 1, player.serial);
                            DataRegistry.getInstance().sendCommand((byte) 3);
                            Client.showWaiting(Strings.waitMessage, false);
                            Storage.saveLogin(Client.loginScreen.userField.getText(), Client.loginScreen.passField.getText());
                        }
                        break;
                    }
                }
            }
            case 1:
                Client.loginScreen.initScreen();
                break;
            case 2:
                // With keys, the delete button acts on the highlighted character directly through
                // command 4. With touch it does nothing here, because the per-character buttons
                // send command 4 themselves.
                if (partyMode) {
                    if (!Client.touchMode) {
                        handleCommand(4, selected);
                    }
                } else {
                    // Outside partyMode, the button shows a warning whose Ok button issues command
                    // 3.
                    Client.showDialog(Strings.deleteWarning, new BulletinEntry("Ok", 3, this), true);
                }
                break;
            case 3:
                partyMode = true;
                rebuildButtons();
                Client.closeDialog();
                break;
            case 4:
                selected = data;
                // An out-of-range index returns before BaseScreen sees the command, so nothing is
                // sent; for example, data 2 with two characters is ignored.
                if (selected < 0 || selected >= charList.size()) {
                    return;
                } else {
                    PlayerShip player;
                    player = (PlayerShip) charList.get(selected);
                    DataRegistry.getInstance().sendCharCommand((byte) 0, player.serial);
                    Client.showWaiting(Strings.waitMessage, true);
                    break;
                }
            case 5:
                // The swap button's command sends the pair request for the pending character with
                // mode 0 and serial 0, then command 3. It stores the login fields but shows no
                // waiting message.
                DataRegistry.getInstance().sendPairCommand(CharListScreen.pendingId, (byte) 0, (short) 0);
                DataRegistry.getInstance().sendCommand((byte) 3);
                Storage.saveLogin(Client.loginScreen.userField.getText(), Client.loginScreen.passField.getText());
                break;
            default:
                break;
        }
        super.handleCommand(cmd, data);
    }

    @Override
    public void initScreen() {
        // Clears all soft buttons and pick progress, so the screen starts with no picks and
        // outside partyMode.
        centerButton = null;
        leftButton = null;
        rightButton = null;
        extraButton = null;
        state = 0;
        partyMode = false;
        tick = 0;
        slotPositions = ArrayFactory.createIntGrid(3, 2);
        slotPositions[0][0] = Layout.centerX;
        slotPositions[0][1] = Layout.height - 50;
        slotPositions[1][0] = Layout.centerX - 60;
        slotPositions[1][1] = Layout.height - 40;
        slotPositions[2][0] = Layout.centerX + 60;
        slotPositions[2][1] = Layout.height - 40;
        primaryButton = new BulletinEntry(Strings.selectLabel, 0, this);
        secondaryButton = new BulletinEntry(Strings.backLabel, 1, this);
        secondaryButton = Assets.alignButton(secondaryButton, 1);
        swapButton = new BulletinEntry(Strings.swapLabel, 5, this);
        swapButton = Assets.alignButton(swapButton, 0);
        if (!Client.touchMode) {
            swapButton = Assets.alignButton(swapButton, 2);
        }
        confirmButton = new BulletinEntry(Strings.deleteLabel, 2, this);
        confirmButton = Assets.alignButton(confirmButton, 2);
        rebuildButtons();
        // Places each character on its slot; more than three characters would index past
        // slotPositions.
        for (int i = 0; i < charList.size(); i++) {
            PlayerShip player = (PlayerShip) charList.get(i);
            player.posX = slotPositions[i][0];
            player.posY = slotPositions[i][1];
        }
        GameScreen.localPlayer = null;
        if (Client.backdrop == null) {
            Client.backdrop = new Backdrop();
        }
        // The backdrop keeps its state when the screen still current is the login screen or the
        // Navigator, and is reset otherwise. Selection returns to slot 0 only when coming from
        // login.
        if (Client.currentScreen != Client.loginScreen && Client.currentScreen != Navigator.getInstance()) {
            Client.backdrop.reset();
        }
        if (Client.currentScreen == Client.loginScreen) {
            selected = 0;
        }
        portrait.visible = true;
        // Leaving any non-zero Player3 mode also resets StateSync.
        if (Player3.activeMode != 0) {
            Player3.activeMode = 0;
            StateSync.reset();
        }
        super.initScreen();
        Client.resetInput();
    }

    @Override
    public void render(Gfx g) {
        try {
            if (Client.backdrop != null) {
                Client.backdrop.drawBack(g);
                Client.backdrop.drawMiddle(g);
            }
        } catch (Exception ex) {
        }
        EffectSpawner.drawLayer(g, Layout.centerX);
        for (int i = 0; i < delButtons.size(); i++) {
            BulletinEntry btn = (BulletinEntry) delButtons.get(i);
            btn.paint(g, btn.x, btn.y);
        }
        if (portrait.visible) {
            portrait.drawShadow(g);
            portrait.drawBody(g);
            portrait.drawOverlay(g, Client.frameState);
        }
        for (int i = 0; i < 3; i++) {
            if (i < charList.size()) {
                PlayerShip player = (PlayerShip) charList.get(i);
                player.drawBase(g, player.posX);
                // Rider height: fallSpeed lifts a hopping character, while a mounted one follows
                // the mount's sway instead.
                int drawY = player.posY - player.fallSpeed;
                if (player.petRef != null) {
                    player.petRef.drawShadow(g);
                    player.petRef.drawBody(g);
                    drawY = player.posY - swayOffset / 10;
                }
                player.drawModelFrame(g, player.posX, drawY, player.facing, player.frame);
                if (player.petRef != null) {
                    player.petRef.drawOverlay(g, Client.frameState);
                }
            } else if (!partyMode) {
                g.drawImage(Player2.shadowImage, slotPositions[i][0] + 1, slotPositions[i][1], 3);
                if (i < 2 || charList.size() > 1) {
                    Assets.drawPanel(g, slotPositions[i][0] - 18, slotPositions[i][1] - 32, 36, 16, (byte) 1, 4);
                    MessageType.labelFont.drawString(g, Strings.newCharLabel, slotPositions[i][0], slotPositions[i][1] - 30, 2);
                }
            }
            // The cursor is drawn only in key mode. In partyMode it is the delete cursor;
            // otherwise it is the arrow, which bobs 0 to 4 px if it has a single frame.
            if (i == selected && Client.isKeyMode()) {
                if (partyMode) {
                    g.drawImage(Assets.deleteCursor, slotPositions[i][0], slotPositions[i][1] - 52, 3);
                } else if (Assets.selectArrow.frameCount == 1) {
                    g.drawImage(Assets.selectArrow.image, slotPositions[i][0], slotPositions[i][1] - 52 - (Client.frameCount % 5), 3);
                } else {
                    // bounce the arrow frame back and forth
                    if (blinkUp) {
                        // The frame advances every third frame count, so an arrow with four frames
                        // climbs from 0 to 3 and back in about 18 frames.
                        if (Client.frameCount % 3 == 0) {
                            blinkOffset++;
                        }
                        if (blinkOffset >= Assets.selectArrow.frameCount - 1) {
                            blinkUp = false;
                        }
                    } else {
                        if (Client.frameCount % 3 == 0) {
                            blinkOffset--;
                        }
                        if (blinkOffset <= 0) {
                            blinkUp = true;
                        }
                    }
                    Assets.selectArrow.drawFrame(blinkOffset, slotPositions[i][0], slotPositions[i][1] - 52 + 3 - 6, 0, 3, g);
                }
            }
        }
        if (Client.backdrop != null) {
            Client.backdrop.drawFront(g);
        }
        for (int i = 0; i < charList.size(); i++) {
            if (i < charList.size()) {
                PlayerShip player = (PlayerShip) charList.get(i);
                int flag = 0;
                // Name tag style is 6 for pkFlag 1, 3 for pkFlag 2 and 0 otherwise.
                if (player.pkFlag == 1) {
                    flag = 6;
                } else if (player.pkFlag == 2) {
                    flag = 3;
                }
                player.drawNameTag(g, (byte) flag, -1);
                player.drawLevel(g, (byte) flag);
                if (player.speechBubble != null) {
                    player.speechBubble.draw(g);
                }
            }
        }
        if (rightButton != null) {
            rightButton.paint(g, rightButton.x, rightButton.y);
        }
    }

    @Override
    public void update() {
        EffectSpawner.step(EffectSpawner.idleMode);
        if (charList.size() > 1) {
            // Sorting can reorder charList every frame, and list index is slot index, so slots
            // follow the sort order.
            RandomUtil.sortList(charList);
        }
        portrait.place((Layout.width / 7) << 2, Layout.height - 105, swayOffset / 10, (byte) portrait.moveDir);
        // About once in 40 frames the sway direction is re-chosen at random; the checks below keep
        // swayOffset between about -54 and 4.
        if (RandomUtil.nextInt(40) == 0) {
            if (RandomUtil.nextInt(2) == 0) {
                swayStep = 4;
            } else {
                swayStep = -4;
            }
        }
        if (swayOffset > 0 && swayStep > 0) {
            swayStep = -4;
        } else if (swayOffset < -50 && swayStep < 0) {
            swayStep = 4;
        }
        swayOffset += swayStep;
        if (Client.backdrop != null) {
            Client.backdrop.update();
        }
        int cycleMode;
        // Every 100 ticks, one slot in turn (tick / 100 % 3) shows its remaining time if pkFlag is
        // 1 or 2. A character without a timer adds 90, so the next slot is tried 10 frames later;
        // for example, tick 0 jumps to 91 and reaches slot 1 at 100.
        if (tick % 100 == 0 && (cycleMode = tick / 100 % 3) < charList.size()) {
            PlayerShip player = (PlayerShip) charList.get(cycleMode);
            if (player.pkFlag == 1) {
                player.chatText = Strings.pkTimeLabel + " " + RandomUtil.formatTime((int) player.floatTicks);
            } else if (player.pkFlag == 2) {
                player.chatText = Strings.pkLockTimeLabel + " " + RandomUtil.formatTime((int) player.floatTicks);
            } else {
                tick += 90;
            }
        }
        PlayerShip player;
        for (int i = 0; i < charList.size(); i++) {
            player = (PlayerShip) charList.get(i);
            player.swingTimer = player.posY;
            player.updateBubble(14);
            player.updateFacing();
            // stepIndex counts frames within the current character state: 0 idle, 2 pick
            // animation, 1 walking to the mount, 5 hopping.
            player.stepIndex++;
            if (player.state == 0) {
                if (player.stepIndex > player.idleFrames.length - 1) {
                    player.stepIndex = 0;
                }
                player.frame = player.idleFrames[player.stepIndex];
            } else if (player.state == 2) {
                if (player.stepIndex <= animFrames.length - 1) {
                    player.frame = animFrames[player.stepIndex];
                    continue;
                }
                // When the animation ends, the character walks toward a point 10 px left of and 24
                // px below the mount. After a second pick, pressing the primary button sends the
                // pair request through command 0.
                player.stepIndex = 0;
                player.state = 1;
                player.homeX = portrait.posX - 10;
                player.homeY = portrait.posY + 24;
                if (state == 2) {
                    primaryButton.press();
                    continue;
                } else {
                    continue;
                }
            } else if (player.state == 1) {
                if (player.stepIndex > player.walkFrames.length - 1) {
                    player.stepIndex = 0;
                }
                player.frame = player.walkFrames[player.stepIndex];
                player.posX += player.moveDx;
                player.posY += player.moveDy;
                // Within 12 px of home, the hop starts with a step of one sixth of the gap to the
                // landing spot: level with the mount for the first pick, 2 px higher for a later
                // one.
                if (Player2.distance(player.posX, player.posY, player.homeX, player.homeY) < 12) {
                    player.moveDx = 0;
                    player.moveDy = 0;
                    player.state = 5;
                    if (state == 1) {
                        player.moveDx = (portrait.posX - 10 - player.posX) / 6;
                        player.moveDy = (portrait.posY - player.posY) / 6;
                    } else {
                        player.moveDx = (portrait.posX - 10 - player.posX) / 6;
                        player.moveDy = (portrait.posY - 2 - player.posY) / 6;
                    }
                    player.stepIndex = 0;
                    player.facing = 2;
                    player.moveDir = 2;
                    continue;
                } else {
                    player.updateMovement();
                    continue;
                }
            } else if (player.state == 5) {
                // hop onto the mount
                player.posX += player.moveDx;
                player.posY += player.moveDy;
                player.frame = 60;
                // Hop height for steps 1 to 5 is 10, 12, 12, 7, then 0 on landing.
                if (player.stepIndex < 2) {
                    player.fallSpeed = (player.stepIndex + 1) * 5;
                } else if (player.stepIndex == 2 || player.stepIndex == 3) {
                    player.fallSpeed = 12;
                } else if (player.fallSpeed > 3) {
                    player.fallSpeed = 12 - ((player.stepIndex - 3) * 5);
                }
                // Landing snaps the position: the first pick rides the mount, which then stops
                // drawing itself, while a later one stands 30 px to its left.
                if (player.stepIndex == 5) {
                    player.fallSpeed = 0;
                    player.state = 0;
                    player.moveDx = 0;
                    player.moveDy = 0;
                    if (state == 1) {
                        player.posX = portrait.posX - 10;
                        player.posY = portrait.posY;
                        portrait.visible = false;
                        player.petRef = portrait;
                        if (charList.size() > 1) {
                            player.chatText = Strings.pairedHint;
                        }
                    } else {
                        player.posX = portrait.posX - 30;
                        player.posY = portrait.posY - 2;
                    }
                    // A lone character cannot get a second pick, so its landing sends the pair
                    // request with mode 0 right away.
                    if (charList.size() == 1) {
                        DataRegistry.getInstance().sendPairCommand(CharListScreen.pendingId, (byte) 0, player.serial);
                        DataRegistry.getInstance().sendCommand((byte) 3);
                        Client.showWaiting(Strings.waitMessage, false);
                    }
                    // This ends the loop, so characters after the one that landed skip this frame.
                    break;
                } else {
                    continue;
                }
            }
        }
        tick++;
        // While the first pick is pending, the selection steps off that slot or an invalid index
        // by one slot per frame; processInput then bounds it with wrapIndex.
        if (state == 1 && charList.size() > 1 && (selected < 0 || selected >= charList.size() || selected == pendingIndex)) {
            selected++;
        }
    }

    @Override
    public void processInput() {
        if (state == 2) {
            return;
        }
        if (Client.isKeyDown(0)) {
            // With slot 1 pending, key 0 only jumps from 2 to 0 and never lands on 1.
            if (state == 1 && pendingIndex == 1) {
                if (selected == 2) {
                    selected = 0;
                }
            } else if (selected == 0 || charList.size() > 1) {
                if (selected == 0) {
                    selected = 1;
                } else if (selected == 1) {
                    selected = 2;
                } else if (selected == 2) {
                    selected = 0;
                }
            }
            Client.releaseKey(0);
        } else if (Client.isKeyDown(2)) {
            if (state == 1 && pendingIndex == 0) {
                if (selected == 1) {
                    selected = 2;
                }
            } else if (selected == 1 || charList.size() > 1) {
                if (selected == 0) {
                    selected = 2;
                } else if (selected == 1) {
                    selected = 0;
                } else if (selected == 2) {
                    selected = 1;
                }
            }
            Client.releaseKey(2);
        }
        // partyMode limits the range to occupied slots; otherwise all three slots are allowed,
        // empty ones included.
        if (partyMode) {
            selected = Assets.wrapIndex(selected, charList.size() - 1, true);
        } else {
            selected = Assets.wrapIndex(selected, 2, true);
        }
        super.processInput();
    }

    @Override
    public void handleTouch() {
        if (state == 2) {
            return;
        }
        if (Client.pointerPressed) {
            for (int i = 0; i < slotPositions.length; i++) {
                // The box spans 20 px on either side of the anchor, from 70 px above it to 10 px
                // below.
                if (Client.isPointerIn(slotPositions[i][0] - hitWidth / 2, slotPositions[i][1] - hitHeight + 10, hitWidth, hitHeight)) {
                    // In partyMode only occupied slots react. Otherwise an occupied slot or the
                    // first empty one reacts, and the empty one leads to the Navigator through
                    // command 0.
                    if (partyMode) {
                        if (i < charList.size()) {
                            selected = i;
                            confirmButton.press();
                        }
                    } else if (i <= charList.size()) {
                        selected = i;
                        primaryButton.press();
                    }
                    // The press is cleared, and the scan stops at the first slot hit.
                    Client.pointerPressed = false;
                    break;
                }
            }
        }
        for (int i = 0; i < delButtons.size(); i++) {
            ((BulletinEntry) delButtons.get(i)).handlePointer();
        }
        super.handleTouch();
    }

    private void rebuildButtons() {
        // Rebuilds the soft buttons from partyMode and state; call it after any change to either.
        delButtons.clear();
        if (partyMode) {
            if (Client.isKeyMode()) {
                confirmButton = new BulletinEntry(Strings.deleteLabel, 2, this);
                centerButton = confirmButton;
            }
            // In partyMode, the primary button becomes cancel (command 0), which leaves the mode.
            primaryButton = new BulletinEntry(Strings.cancelLabel, 0, this);
            primaryButton = Assets.alignButton(primaryButton, 2);
            rightButton = primaryButton;
            leftButton = secondaryButton;
            if (Client.touchMode) {
                for (int i = 0; i < charList.size(); i++) {
                    PlayerShip player = (PlayerShip) charList.get(i);
                    // Each touch delete button carries its slot index as data for command 4 and
                    // sits 92 px above its character.
                    BulletinEntry btn = new BulletinEntry(Strings.deleteCharLabel, 4, i, this);
                    btn.setBounds(player.posX, player.posY - 92, null, btn.width);
                    btn.alignment = 3;
                    delButtons.add(btn);
                }
            }
        } else if (state == 0) {
            primaryButton = new BulletinEntry(Strings.selectLabel, 0, this);
            if (Client.isKeyMode()) {
                centerButton = primaryButton;
            }
        } else if (state == 1) {
            // A single character gets no buttons, because its landing sends the pair request by
            // itself.
            if (charList.size() > 1) {
                primaryButton = new BulletinEntry(Strings.pairLabel, 0, this);
                if (Client.isKeyMode()) {
                    centerButton = primaryButton;
                }
                leftButton = null;
                rightButton = swapButton;
            } else {
                centerButton = null;
                leftButton = null;
                rightButton = null;
            }
        } else if (state == 2) {
            centerButton = null;
            leftButton = null;
            rightButton = null;
        }
    }
}
