/*
 * Runs the character selection scene, where up to three characters stand at fixed slots. A first
 * pick waves, walks to a pet sprite and jumps on. With more than one character, a second pick or
 * the merge button then sends the choice to the server; a lone character is sent as soon as it
 * lands. The static charList holds the PlayerCharacter entries and is read by other code.
 * selectedSlot and selectedId remember the first pick between calls. handleAction dispatches menu
 * action codes and update advances every character's animation state machine each frame. The
 * screen state goes from 0 (no pick) to 1 (first pick made) to 2 (second pick confirmed), and
 * refreshButtons must run after each change so the commands match.
 */
package game4;

public final class CharSelectScreen extends BaseScreen {
    /**
     * Drives the rotating status text: a slot's chat text is rewritten every 100 frames, and the
     * counter jumps ahead by 90 when that slot has no status to show.
     */
    private int frameCounter = 0;
    /**
     * Cursor slot 0 to 2; it may equal charList.size() to point at the first empty slot, and in
     * delete mode it is clamped to the last existing character.
     */
    private int selectedIndex;
    public static ObjectList charList;
    /**
     * Per-character delete buttons, filled by refreshButtons only in touch mode while deleteMode
     * is on.
     */
    private ObjectList deleteButtons = new ObjectList("ListChar_Screen.vecDelButton");
    private MenuItem startButton;
    private MenuItem cancelButton;
    private MenuItem confirmButton;
    private MenuItem mergeButton;
    /**
     * Screen phase: 0 before any pick, 1 after the first pick, 2 once a second character is
     * confirmed; handleInput and handleTouch ignore all input in phase 2.
     */
    private byte state;
    /**
     * Frame indices for a character's wave (character state 2); the 15 entries set how many ticks
     * the wave lasts before walking starts.
     */
    private int[] waveFrames;
    /**
     * Slot anchors filled in initScreen as [slot][0] = x and [slot][1] = y; three rows, so
     * charList must hold at most three entries.
     */
    private int[][] positions;
    /**
     * List index of the first pick, -1 until one is made; handleInput and update use it to keep
     * the cursor off that slot.
     */
    public static byte selectedSlot;
    private static short selectedId;
    private static boolean deleteMode;
    /**
     * Shared frame index of the key-mode arrow animation; blinkUp says whether it is currently
     * counting up or down.
     */
    private static int blinkPhase;
    private static boolean blinkUp;
    /**
     * Pet the chosen character walks to and mounts; hidden once it becomes a character's mount in
     * phase 1.
     */
    private Pet targetSprite;
    /**
     * Touch box size around each slot anchor, used by handleTouch.
     */
    private int hitWidth;
    private int hitHeight;
    /**
     * Vertical bob of the pet in tenths of a pixel; swayOffset is divided by 10 before use and
     * kept roughly between -54 and 4.
     */
    private int swayStep;
    private int swayOffset;

    /**
     * Resets all statics to their start values; clears leaves charList null, so this must run
     * again before the screen is used after clears.
     */
    public static void cinitclone() {
        CharSelectScreen.charList = new ObjectList("ListChar_Screen.vecListChar");
        CharSelectScreen.selectedSlot = -1;
        CharSelectScreen.selectedId = 0;
        CharSelectScreen.deleteMode = false;
        CharSelectScreen.blinkPhase = 0;
        CharSelectScreen.blinkUp = true;
    }

    /**
     * Lazily creates the single instance and stores it in Game.charSelectScreen.
     */
    public static CharSelectScreen getInstance() {
        if (Game.charSelectScreen == null) {
            Game.charSelectScreen = new CharSelectScreen();
        }
        return Game.charSelectScreen;
    }

    public CharSelectScreen() {
        this.state = 0;
        this.waveFrames = new int[] { 8, 8, 8, 9, 9, 9, 10, 10, 10, 10, 10, 10, 10, 10, 10 };
        // Division binds before the shift, so x is (Display.av / 7) * 4, for example 240 / 7 = 34,
        // then 34 * 4 = 136; update reapplies the same anchor every frame.
        this.targetSprite = new Pet((short)0, Display.av / 7 << 2, Display.aw - 105, 0, (byte)2);
        this.hitWidth = 40;
        this.hitHeight = 80;
        this.swayStep = 4;
    }

    /**
     * Handles MenuItem action codes: 0 start or continue, 1 back to login, 2 delete-mode button, 3
     * confirmed entry to delete mode, 4 delete the given slot, 5 send the first pick alone. Every
     * case reaches super.handleAction except an out-of-range slot in case 4, which returns early.
     */
    public void handleAction(final int action, final int slotIndex) {
        switch (action) {
            case 0: {
                // While delete mode is on, action 0 comes from the finish button, so it only
                // leaves delete mode.
                if (CharSelectScreen.deleteMode) {
                    CharSelectScreen.deleteMode = false;
                    this.refreshButtons();
                    break;
                }
                // Cursor on an empty slot: control passes to the Navigator screen instead of
                // selecting.
                if (this.selectedIndex > CharSelectScreen.charList.size() - 1) {
                    Navigator.getInstance().show(this);
                    break;
                }
                final PlayerCharacter character = (PlayerCharacter)CharSelectScreen.charList.get(this.selectedIndex);
                // A character with status 1 cannot be picked; a request with code 1 and its id
                // goes to the server instead.
                if (character.status == 1) {
                    NetClient.getInstance().sendCharRequest((byte)1, character.id);
                    break;
                }
                // First pick: store slot and id, start the character's wave, and move to phase 1;
                // refreshButtons then offers continue and merge.
                if (this.state == 0) {
                    CharSelectScreen.selectedSlot = (byte)this.selectedIndex;
                    CharSelectScreen.selectedId = character.id;
                    character.state = 2;
                    character.animTick = 0;
                    this.state = 1;
                    this.refreshButtons();
                    break;
                }
                if (this.state == 1) {
                    // A second, different character starts its own wave and moves the screen to
                    // phase 2. When that wave ends, update calls startButton.perform, which lands
                    // in the phase 2 branch below. Picking the same id again does nothing.
                    if (character.id != CharSelectScreen.selectedId) {
                        character.state = 2;
                        character.animTick = 0;
                        this.state = 2;
                        character.chatText = Strings.charChosenText;
                        break;
                    }
                    break;
                }
                else if (this.state == 2) {
                    // Sends both ids with code 1 and then command 3, shows the wait dialog, and
                    // feeds the login fields to DataChecksum.
                    NetClient.getInstance().sendSelectChar(CharSelectScreen.selectedId, (byte)1, character.id);
                    NetClient.getInstance().sendCommand((byte)3);
                    Game.showWait(Strings.waitText, false);
                    DataChecksum.update(Game.loginScreen.userInput.getText(), Game.loginScreen.passInput.getText());
                    break;
                }
                break;
            }
            case 1: {
                Game.loginScreen.initScreen();
                break;
            }
            case 3: {
                CharSelectScreen.deleteMode = true;
                this.refreshButtons();
                Game.closeDialog();
                break;
            }
            case 2: {
                // In delete mode, key users delete the cursor slot at once through action 4, while
                // touch users go through the per-slot buttons. Outside delete mode a confirmation
                // is shown, whose Ok item fires action 3.
                if (CharSelectScreen.deleteMode) {
                    if (!Game.touchMode) {
                        this.handleAction(4, this.selectedIndex);
                    }
                    break;
                }
                Game.showConfirm(Strings.deleteConfirmText, new MenuItem("Ok", 3, this), true);
                break;
            }
            case 4: {
                // slotIndex comes from a per-slot delete button or from the cursor; an index
                // outside the list returns before super.handleAction.
                this.selectedIndex = slotIndex;
                if (this.selectedIndex < 0 || this.selectedIndex >= CharSelectScreen.charList.size()) {
                    return;
                }
                final Character charData = (PlayerCharacter)CharSelectScreen.charList.get(this.selectedIndex);
                // Sends a code 0 request with the character id and waits; charList itself is not
                // changed here.
                NetClient.getInstance().sendCharRequest((byte)0, charData.id);
                Game.showWait(Strings.waitText, true);
                break;
            }
            case 5: {
                // Sends the stored first pick with code 0 and a zero second id, the same code used
                // when a lone character is sent from update.
                NetClient.getInstance().sendSelectChar(CharSelectScreen.selectedId, (byte)0, (short)0);
                NetClient.getInstance().sendCommand((byte)3);
                DataChecksum.update(Game.loginScreen.userInput.getText(), Game.loginScreen.passInput.getText());
                break;
            }
        }
        super.handleAction(action, slotIndex);
    }

    /**
     * Resets commands, phase and delete mode, then lays out the slots, rebuilds the buttons,
     * places each character on its slot, and prepares background and camera.
     */
    public void initScreen() {
        this.leftCommand = null;
        this.rightCommand = null;
        this.centerCommand = null;
        this.extraCommand = null;
        this.state = 0;
        CharSelectScreen.deleteMode = false;
        this.frameCounter = 0;
        // Slot 0 sits at Display.ax, 50 above Display.aw; slots 1 and 2 are 60 to its left and
        // right and 10 further down.
        this.positions = ArrayUtil.create2D(3, 2);
        this.positions[0][0] = Display.ax;
        this.positions[0][1] = Display.aw - 50;
        this.positions[1][0] = Display.ax - 60;
        this.positions[1][1] = Display.aw - 40;
        this.positions[2][0] = Display.ax + 60;
        this.positions[2][1] = Display.aw - 40;
        this.startButton = new MenuItem(Strings.startText, 0, this);
        this.cancelButton = new MenuItem(Strings.backText, 1, this);
        // placeButton returns the positioned item, so its result replaces the field.
        this.cancelButton = BaseHandler.placeButton(this.cancelButton, 1);
        this.mergeButton = new MenuItem(Strings.mergeText, 5, this);
        this.mergeButton = BaseHandler.placeButton(this.mergeButton, 0);
        // In key mode the merge button is placed again at position 2, replacing the position-0
        // placement.
        if (!Game.touchMode) {
            this.mergeButton = BaseHandler.placeButton(this.mergeButton, 2);
        }
        this.confirmButton = new MenuItem(Strings.deleteModeText, 2, this);
        this.confirmButton = BaseHandler.placeButton(this.confirmButton, 2);
        this.refreshButtons();
        // Index i addresses positions directly, so a fourth character would run past the three
        // rows.
        for (int i = 0; i < CharSelectScreen.charList.size(); ++i) {
            final PlayerCharacter character = (PlayerCharacter)CharSelectScreen.charList.get(i);
            character.posX = this.positions[i][0];
            character.posY = this.positions[i][1];
        }
        GameScreen.localPlayer = null;
        if (Game.background == null) {
            Game.background = new Background();
        }
        // The background keeps its state when arriving from login or the Navigator screen.
        if (Game.currentScreen != Game.loginScreen && Game.currentScreen != Navigator.getInstance()) {
            Game.background.reset();
        }
        // Only arrival from login resets the cursor; other arrivals keep the last slot.
        if (Game.currentScreen == Game.loginScreen) {
            this.selectedIndex = 0;
        }
        this.targetSprite.visible = true;
        // Camera mode is forced to 0, and MapCache is cleared only when the mode actually changes.
        if (Camera.mode != 0) {
            Camera.mode = 0;
            MapCache.clear();
        }
        super.initScreen();
        Game.refreshScreen();
    }

    /**
     * Draws, in order, the back and middle background layers, effects, delete buttons, the pet,
     * each slot with its cursor, and the front layer. Name tags and chat bubbles come next, and
     * the center command is drawn last.
     */
    public void paint(final Graphics g) {
        // Exceptions from the back layers are swallowed so the rest of the frame still draws.
        try {
            if (Game.background != null) {
                Game.background.paintBack(g);
                Game.background.paintMiddle(g);
            }
        }
        catch (Exception ex) {}
        EffectSpawner.paint(g, Display.ax);
        for (int i = 0; i < this.deleteButtons.size(); ++i) {
            final MenuItem menuItem = (MenuItem)this.deleteButtons.get(i);
            menuItem.paint(g, menuItem.x, menuItem.y);
        }
        if (this.targetSprite.visible) {
            this.targetSprite.paintShadow(g);
            this.targetSprite.paintBody(g);
            this.targetSprite.paintOverlay(g, Game.instance);
        }
        for (int i = 0; i < 3; ++i) {
            if (i < CharSelectScreen.charList.size()) {
                final Character charData = (PlayerCharacter)CharSelectScreen.charList.get(i);
                charData.paintShadow(g, charData.posX);
                // jumpOffset lifts a character during its jump onto the pet.
                int drawY = charData.posY - charData.jumpOffset;
                if (charData.mount != null) {
                    charData.mount.paintShadow(g);
                    charData.mount.paintBody(g);
                    // A mounted rider follows the pet's sway: with swayOffset -30, drawY is posY +
                    // 3.
                    drawY = charData.posY - this.swayOffset / 10;
                }
                charData.paintBody(g, charData.posX, drawY, charData.facing, charData.frame);
                if (charData.mount != null) {
                    charData.mount.paintOverlay(g, Game.instance);
                }
            }
            else if (!CharSelectScreen.deleteMode) {
                // Empty slots get a shadow and, except as noted below, a create label; delete mode
                // hides both.
                g.drawImage(Character.shadowImage, this.positions[i][0] + 1, this.positions[i][1], 3);
                // With zero or one character, slot 2 shows only a shadow, because only the first
                // empty slot can be tapped to create.
                if (i < 2 || CharSelectScreen.charList.size() > 1) {
                    BaseHandler.paintFrame(g, this.positions[i][0] - 18, this.positions[i][1] - 32, 36, 16, (byte)1, 4);
                    Fonts.normal.drawString(g, Strings.createText, this.positions[i][0], this.positions[i][1] - 30, 2);
                }
            }
            // The cursor arrow is drawn only in key mode; delete mode swaps it for the delete
            // cursor.
            if (i == this.selectedIndex && Game.isKeyMode()) {
                if (CharSelectScreen.deleteMode) {
                    g.drawImage(BaseHandler.deleteCursor, this.positions[i][0], this.positions[i][1] - 52, 3);
                }
                else {
                    final int arrowX = this.positions[i][0];
                    final int arrowY = this.positions[i][1] - 52;
                    if (BaseHandler.arrowAnim.frameCount == 1) {
                        // A one-frame arrow bobs by Game.tick % 5 pixels instead of animating.
                        g.drawImage(BaseHandler.arrowAnim.firstFrame, arrowX, arrowY - Game.tick % 5, 3);
                    }
                    else {
                        // step the arrow animation back and forth every third tick
                        if (CharSelectScreen.blinkUp) {
                            if (Game.tick % 3 == 0) {
                                ++CharSelectScreen.blinkPhase;
                            }
                            // Ping-pong through the frames: with frameCount 4 the phase climbs 0
                            // to 3, then falls back to 0, stepping every third tick.
                            if (CharSelectScreen.blinkPhase >= BaseHandler.arrowAnim.frameCount - 1) {
                                CharSelectScreen.blinkUp = false;
                            }
                        }
                        else {
                            if (Game.tick % 3 == 0) {
                                --CharSelectScreen.blinkPhase;
                            }
                            if (CharSelectScreen.blinkPhase <= 0) {
                                CharSelectScreen.blinkUp = true;
                            }
                        }
                        BaseHandler.arrowAnim.paint(CharSelectScreen.blinkPhase, arrowX, arrowY - 3, 0, 3, g);
                    }
                }
            }
        }
        if (Game.background != null) {
            Game.background.paintFront(g);
        }
        // Labels are drawn after the front layer so they stay on top.
        for (int i = 0; i < CharSelectScreen.charList.size(); ++i) {
            if (i < CharSelectScreen.charList.size()) {
                final Character charData2 = (PlayerCharacter)CharSelectScreen.charList.get(i);
                byte icon = 0;
                // Icon 6 for status 1, 3 for status 2, otherwise 0.
                if (charData2.status == 1) {
                    icon = 6;
                }
                else if (charData2.status == 2) {
                    icon = 3;
                }
                charData2.paintNameTag(g, icon, -1);
                charData2.paintChatBubble(g, icon);
                if (charData2.effect != null) {
                    charData2.effect.paint(g);
                }
            }
        }
        if (this.centerCommand != null) {
            this.centerCommand.paint(g, this.centerCommand.x, this.centerCommand.y);
        }
    }

    /**
     * Advances effects, pet sway, background, the status text rotation and each character's state
     * machine, then nudges the cursor in phase 1.
     */
    public void update() {
        EffectSpawner.update(EffectSpawner.currentEffect);
        if (CharSelectScreen.charList.size() > 1) {
            MathUtil.sortByDepth(CharSelectScreen.charList);
        }
        this.targetSprite.updatePosition(Display.av / 7 << 2, Display.aw - 105, this.swayOffset / 10, (byte)this.targetSprite.direction);
        // random up/down sway of the pet, kept between -50 and 0
        if (MathUtil.random(40) == 0) {
            // Each frame has a 1 in 40 chance of picking a new random bob direction.
            if (MathUtil.random(2) == 0) {
                this.swayStep = 4;
            }
            else {
                this.swayStep = -4;
            }
        }
        // Direction flips only once the offset is already past a bound, so it can overshoot by one
        // step: from 0 with +4 it reaches 4, then turns; from -52 with -4 it turns at once, and
        // from -50 it reaches -54 first.
        if (this.swayOffset > 0 && this.swayStep > 0) {
            this.swayStep = -4;
        }
        else if (this.swayOffset < -50 && this.swayStep < 0) {
            this.swayStep = 4;
        }
        this.swayOffset += this.swayStep;
        if (Game.background != null) {
            Game.background.update();
        }
        // The slot is (frameCounter / 100) % 3, so 300 checks slot 0 and 400 checks slot 1. A slot
        // with no status adds 90, so the next slot is checked about 10 frames later instead of
        // 100.
        if (this.frameCounter % 100 == 0) {
            final int charIndex = this.frameCounter / 100 % 3;
            if (charIndex < CharSelectScreen.charList.size()) {
                final Character charData = (PlayerCharacter)CharSelectScreen.charList.get(charIndex);
                if (charData.status == 1) {
                    charData.chatText = Strings.pendingText + " " + MathUtil.formatTime((int)charData.remainTime);
                }
                else if (charData.status == 2) {
                    charData.chatText = Strings.lockedText + " " + MathUtil.formatTime((int)charData.remainTime);
                }
                else {
                    this.frameCounter += 90;
                }
            }
        }
        for (int i = 0; i < CharSelectScreen.charList.size(); ++i) {
            final Character charData2 = (PlayerCharacter)CharSelectScreen.charList.get(i);
            // Character states: 0 idle loop, 2 wave, 1 walk to the pet, 5 jump onto it.
            charData2.lastY = charData2.posY;
            charData2.updateBubbles(14);
            charData2.updateFacing();
            ++charData2.animTick;
            if (charData2.state == 0) {
                // animTick wraps so the idle frames loop.
                if (charData2.animTick > charData2.idleFrames.length - 1) {
                    charData2.animTick = 0;
                }
                charData2.frame = charData2.idleFrames[charData2.animTick];
            }
            else if (charData2.state == 2) {
                // After the last wave frame the character starts walking to a point 10 left of the
                // pet and 24 below it; in phase 2 this also performs the start button to send the
                // selection.
                if (charData2.animTick > this.waveFrames.length - 1) {
                    charData2.animTick = 0;
                    charData2.state = 1;
                    charData2.targetX = this.targetSprite.posX - 10;
                    charData2.targetY = this.targetSprite.posY + 24;
                    if (this.state == 2) {
                        this.startButton.perform();
                    }
                }
                else {
                    charData2.frame = this.waveFrames[charData2.animTick];
                }
            }
            else if (charData2.state == 1) {
                if (charData2.animTick > charData2.walkFrames.length - 1) {
                    charData2.animTick = 0;
                }
                charData2.frame = charData2.walkFrames[charData2.animTick];
                final Character character = charData2;
                character.posX += charData2.velX;
                final Character character2 = charData2;
                character2.posY += charData2.velY;
                // Within 12 units of the target the character starts a jump whose velocity covers
                // a sixth of the remaining gap each tick. For example, posX 100 with the pet at
                // 150 gives velX (140 - 100) / 6 = 6 by integer division.
                if (Character.distance(charData2.posX, charData2.posY, charData2.targetX, charData2.targetY) < 12) {
                    charData2.velX = 0;
                    charData2.velY = 0;
                    charData2.state = 5;
                    // The first pick aims at the pet's own y; a second pick aims 2 above it.
                    if (this.state == 1) {
                        charData2.velX = (this.targetSprite.posX - 10 - charData2.posX) / 6;
                        charData2.velY = (this.targetSprite.posY - charData2.posY) / 6;
                    }
                    else {
                        charData2.velX = (this.targetSprite.posX - 10 - charData2.posX) / 6;
                        charData2.velY = (this.targetSprite.posY - 2 - charData2.posY) / 6;
                    }
                    charData2.animTick = 0;
                    charData2.facing = 2;
                    charData2.moveDir = 2;
                }
                else {
                    charData2.moveToTarget();
                }
            }
            else if (charData2.state == 5) {
                final Character character3 = charData2;
                character3.posX += charData2.velX;
                final Character character4 = charData2;
                character4.posY += charData2.velY;
                charData2.frame = 60;
                // jump arc onto the pet
                if (charData2.animTick < 2) {
                    charData2.jumpOffset = (charData2.animTick + 1) * 5;
                }
                else if (charData2.animTick == 2 || charData2.animTick == 3) {
                    charData2.jumpOffset = 12;
                }
                else if (charData2.jumpOffset > 3) {
                    charData2.jumpOffset = 12 - (charData2.animTick - 3) * 5;
                }
                // Landing: in phase 1 the character snaps onto the pet, the pet is hidden and
                // becomes its mount; in phase 2 it stands 30 left of the pet.
                if (charData2.animTick == 5) {
                    charData2.jumpOffset = 0;
                    charData2.state = 0;
                    charData2.velX = 0;
                    charData2.velY = 0;
                    if (this.state == 1) {
                        charData2.posX = this.targetSprite.posX - 10;
                        charData2.posY = this.targetSprite.posY;
                        this.targetSprite.visible = false;
                        charData2.mount = this.targetSprite;
                        if (CharSelectScreen.charList.size() > 1) {
                            charData2.chatText = Strings.mountedText;
                        }
                    }
                    else {
                        charData2.posX = this.targetSprite.posX - 30;
                        charData2.posY = this.targetSprite.posY - 2;
                    }
                    // With a single character no second pick exists, so the selection is sent as
                    // soon as it lands.
                    if (CharSelectScreen.charList.size() == 1) {
                        NetClient.getInstance().sendSelectChar(CharSelectScreen.selectedId, (byte)0, charData2.id);
                        NetClient.getInstance().sendCommand((byte)3);
                        Game.showWait(Strings.waitText, false);
                    }
                    // Leaves the character loop, so characters after this one skip their update
                    // for this frame.
                    break;
                }
            }
        }
        ++this.frameCounter;
        // In phase 1 the cursor steps forward one slot per frame while it is on the first pick or
        // outside the list, for example from 0 to 1 when slot 0 was picked. clampIndex in
        // handleInput brings values past the end back into range.
        if (this.state == 1 && CharSelectScreen.charList.size() > 1 && (this.selectedIndex < 0 || this.selectedIndex >= CharSelectScreen.charList.size() || this.selectedIndex == CharSelectScreen.selectedSlot)) {
            ++this.selectedIndex;
        }
    }

    /**
     * Key 0 cycles the cursor forward 0, 1, 2, 0 and key 2 cycles it backward. With fewer than two
     * characters, only slots 0 and 1 are reachable. In phase 1 with the first pick in slot 1 or
     * slot 0, the cycle skips that slot.
     */
    public void handleInput() {
        if (this.state == 2) {
            return;
        }
        if (Game.frozen(0)) {
            if (this.state == 1 && CharSelectScreen.selectedSlot == 1) {
                if (this.selectedIndex == 2) {
                    this.selectedIndex = 0;
                }
            }
            else if (this.selectedIndex == 0 || CharSelectScreen.charList.size() > 1) {
                if (this.selectedIndex == 0) {
                    this.selectedIndex = 1;
                }
                else if (this.selectedIndex == 1) {
                    this.selectedIndex = 2;
                }
                else if (this.selectedIndex == 2) {
                    this.selectedIndex = 0;
                }
            }
            Game.clearKey(0);
        }
        else if (Game.frozen(2)) {
            if (this.state == 1 && CharSelectScreen.selectedSlot == 0) {
                if (this.selectedIndex == 1) {
                    this.selectedIndex = 2;
                }
            }
            else if (this.selectedIndex == 1 || CharSelectScreen.charList.size() > 1) {
                if (this.selectedIndex == 0) {
                    this.selectedIndex = 2;
                }
                else if (this.selectedIndex == 1) {
                    this.selectedIndex = 0;
                }
                else if (this.selectedIndex == 2) {
                    this.selectedIndex = 1;
                }
            }
            Game.clearKey(2);
        }
        if (CharSelectScreen.deleteMode) {
            // In delete mode the cursor may only rest on an existing character; otherwise it
            // ranges over all three slots.
            this.selectedIndex = BaseHandler.clampIndex(this.selectedIndex, CharSelectScreen.charList.size() - 1, true);
        }
        else {
            this.selectedIndex = BaseHandler.clampIndex(this.selectedIndex, 2, true);
        }
        super.handleInput();
    }

    /**
     * A tap inside a slot's box sets the cursor and performs the slot's action once;
     * pointerPressed is cleared so the same press is not handled again.
     */
    public void handleTouch() {
        if (this.state == 2) {
            return;
        }
        if (Game.pointerPressed) {
            for (int i = 0; i < this.positions.length; ++i) {
                // The box is hitWidth wide and centered on the anchor x. It runs from 70 above the
                // anchor y to 10 below it (80 tall, shifted down 10).
                if (Game.isPointerIn(this.positions[i][0] - this.hitWidth / 2, this.positions[i][1] - this.hitHeight + 10, this.hitWidth, this.hitHeight)) {
                    if (CharSelectScreen.deleteMode) {
                        // In delete mode only occupied slots respond; under touch mode, action 2
                        // itself does nothing more.
                        if (i < CharSelectScreen.charList.size()) {
                            this.selectedIndex = i;
                            this.confirmButton.perform();
                        }
                    }
                    else if (i <= CharSelectScreen.charList.size()) {
                        this.selectedIndex = i;
                        this.startButton.perform();
                    }

                    Game.pointerPressed = false;
                    break;
                }
            }
        }
        for (int i = 0; i < this.deleteButtons.size(); ++i) {
            ((MenuItem)this.deleteButtons.get(i)).updateTouch();
        }
        super.handleTouch();
    }

    /**
     * Rebuilds the soft-key commands and delete buttons to match deleteMode and the screen phase.
     */
    private void refreshButtons() {
        this.deleteButtons.clear();
        if (CharSelectScreen.deleteMode) {
            if (Game.isKeyMode()) {
                this.confirmButton = new MenuItem(Strings.deleteModeText, 2, this);
                this.leftCommand = this.confirmButton;
            }
            // In delete mode the start button becomes the finish button at position 2, whose
            // action 0 leaves delete mode.
            this.startButton = new MenuItem(Strings.finishText, 0, this);
            this.startButton = BaseHandler.placeButton(this.startButton, 2);
            this.centerCommand = this.startButton;
            this.rightCommand = this.cancelButton;
            if (Game.touchMode) {
                for (int i = 0; i < CharSelectScreen.charList.size(); ++i) {
                    final Character charData = (PlayerCharacter)CharSelectScreen.charList.get(i);
                    final MenuItem menuItem = new MenuItem(Strings.deleteText, 4, i, this);
                    // Each delete button floats 92 above its character's anchor.
                    menuItem.setPosition(charData.posX, charData.posY - 92, null, menuItem.icon);
                    menuItem.style = 3;
                    this.deleteButtons.add(menuItem);
                }
            }
        }
        else if (this.state == 0) {
            this.startButton = new MenuItem(Strings.startText, 0, this);
            if (Game.isKeyMode()) {
                this.leftCommand = this.startButton;
            }
        }
        else if (this.state == 1) {
            // With several characters, phase 1 offers continue for a second pick and the merge
            // button; a lone character gets no commands because update sends it on landing.
            if (CharSelectScreen.charList.size() > 1) {
                this.startButton = new MenuItem(Strings.continueText, 0, this);
                if (Game.isKeyMode()) {
                    this.leftCommand = this.startButton;
                }
                this.rightCommand = null;
                this.centerCommand = this.mergeButton;
            }
            else {
                this.leftCommand = null;
                this.rightCommand = null;
                this.centerCommand = null;
            }
        }
        else if (this.state == 2) {
            this.leftCommand = null;
            this.rightCommand = null;
            this.centerCommand = null;
        }
    }

    /**
     * Drops the static list and resets the flags; cinitclone must run before the screen is used
     * again.
     */
    public static void clears() {
        CharSelectScreen.charList = null;
        CharSelectScreen.selectedSlot = 0;
        CharSelectScreen.selectedId = 0;
        CharSelectScreen.deleteMode = false;
        CharSelectScreen.blinkPhase = 0;
        CharSelectScreen.blinkUp = false;
    }

    public void onBack() {
        Game.backMode = 2;
    }

    static {
        // Registers this class under id 8, then sets the static start values.
        Static.regClass(8);
        cinitclone();
    }
}
