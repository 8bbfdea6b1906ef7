/*
 * Runs the character-list screen: up to three slots at fixed anchors, a bobbing portrait, a
 * two-step pick that swaps a first character with an optional second one, and a delete mode. Soft
 * keys, touch boxes and tick all feed onAction, which moves state from 0 (first pick) to 1 (second
 * pick) to 2 (waiting) and sends requests through ClientState. tick animates each picked character
 * through its own states, walking it to the portrait and hopping it on, and performs the primary
 * button once the second pick is done. refreshButtons rebinds the keys when the mode changes, and
 * init must run first because it builds the anchors and buttons.
 */
package game9;

public final class ListCharScreen extends BaseScreen {

    /**
     * Highlighted slot, 0 to 2; a value equal to charList.size() points at an empty slot, which
     * onAction 0 turns into opening the Navigator.
     */
    private int         selectedIndex;
    /**
     * Characters shown, at most three since init places entry i at buttonPositions[i]. It is
     * static, so it outlives the instance; cinitclone refills it with an empty list and clears
     * sets it to null.
     */
    public static ObjectList charList;
    /**
     * Three [x, y] anchors built in init: slot 0 at the centre, 10 px higher than slots 1 and 2,
     * which sit 60 px to either side. They place characters, draw empty slots and the cursor, and
     * define the touch boxes.
     */
    private int[][]     buttonPositions;
    private MenuItem2   primaryButton;
    private MenuItem2   secondaryButton;
    private MenuItem2   okButton;
    private MenuItem2   tertiaryButton;
    /**
     * Tick count; every 100 ticks, tick shows a timer speech bubble for slot (frameCounter / 100)
     * % 3.
     */
    private int frameCounter = 0;
    private ObjectList deleteButtonList = new ObjectList("ListChar_Screen.vecDelButton");
    // 0: picking a character, 1: picking a second character, 2: waiting
    private byte        state   = 0;
    /**
     * Frames of the picked animation (character state 2); once animTick passes the fifteenth
     * entry, the character starts walking to the portrait.
     */
    private int[]       animFrames = {8, 8, 8, 9, 9, 9, 10, 10, 10, 10, 10, 10, 10, 10, 10};
    /**
     * The portrait x is four sevenths of the width: a 240 px screen gives (240 / 7) << 2 = 34 * 4
     * = 136. It is hidden once a character mounts it, and from then on that character draws it.
     */
    private Layer       portrait   = new Layer((short)0, (Display.screenWidth / 7) << 2, Display.screenHeight - 105, 0, (byte)2);

    /**
     * Slot picked in the first step, -1 until set; tick and handleInput steer the cursor off this
     * slot during the second step.
     */
    public static byte lastSlot;
    /**
     * serverId of the first pick, sent with every swap request.
     */
    private static short  selectedCharId;
    /**
     * True while the screen is in delete mode.
     */
    private static boolean listMode;

    /**
     * Frame index of the ping-pong cursor animation; blinkUp gives its direction.
     */
    private static int blinkPhase;

    private static boolean blinkUp;

    /**
     * Touch box size per slot: 40 px wide, centred on the slot x, spanning from 70 px above the
     * slot y to 10 px below it.
     */
    private int buttonWidth  = 40;
    private int buttonHeight = 80;
    /**
     * Vertical bob of the portrait and of any mounted character, applied as scrollOffset / 10.
     * tick reverses the step at the ends, so the offset runs from -54 to 4, which is about -5 to 0
     * px on screen.
     */
    private int scrollStep = 4;
    private int scrollOffset;

    /**
     * Resets all static state; runs from the static initializer and can run again after clears.
     */
    public static void cinitclone() {
        charList = new ObjectList("ListChar_Screen.vecListChar");
        lastSlot = -1;
        selectedCharId = 0;
        listMode = false;
        blinkPhase = 0;
        blinkUp = true;
    }

    /**
     * Lazily creates the single instance held in App.listCharScreen.
     */
    public static ListCharScreen getInstance() {
        if (App.listCharScreen == null) {
            App.listCharScreen = new ListCharScreen();
        }

        return App.listCharScreen;
    }

    public void openSelectScreen() {
        App.nextScreenId = 2 ;
    }

    /**
     * Central handler for soft keys, touch buttons and tick. Codes: 0 select or confirm, 1 back to
     * login, 2 delete key, 3 enter delete mode, 4 delete request for the character at index param,
     * 5 skip the second pick. Every path except an invalid index in case 4 ends in super.onAction.
     */
    public void onAction(int action, int param) {
        switch (action) {
        case 0:
            // In delete mode the primary key is Cancel, so here it only leaves delete mode.
            if (listMode) {
                listMode = false;
                refreshButtons();
            } else if (selectedIndex > charList.size() - 1) {
                Navigator.getInstance().open(this);
            } else {
                Character character = (ShipSprite)charList.get(selectedIndex);

                // A character with deleteState 1 gets charRequest code 1 instead of being picked;
                // case 4 sends code 0.
                if (character.deleteState == 1) {
                    ClientState.getInstance().sendCharRequest((byte)1, character.serverId);
                } else if (state == 0) {
                    lastSlot = (byte)selectedIndex;
                    selectedCharId = character.serverId;
                    character.state = 2;
                    character.animTick = 0;
                    state = 1;
                    refreshButtons();
                } else if (state == 1) {
                    // Picking the first character again is ignored; a different one starts its
                    // animation and locks input by entering state 2.
                    if (character.serverId != selectedCharId) {
                        character.state = 2;
                        character.animTick = 0;
                        state = 2;
                        character.pendingSpeech = Strings.swapHint;
                    }
                } else if (state == 2) {
                    ClientState.getInstance().sendCharSwap(selectedCharId, (byte)1, character.serverId);
                    ClientState.getInstance().sendCommand((byte)3);
                    App.showWaiting(Strings.pleaseWait, false);
                    DataCache.saveLogin(App.loginScreen.userField.getText(), App.loginScreen.passwordField.getText());
                }
            }
            break;

        case 1:
            App.loginScreen.init();
            break;

        case 2:
            // In delete mode with hardware keys, this deletes the highlighted character; with
            // touch, the per-character buttons do that instead. Outside delete mode it asks first,
            // and the dialog's Ok fires action 3.
            if (listMode) {
                if (!App.touchMode) {
                    onAction(4, selectedIndex);
                }
            } else {
                App.showConfirm(Strings.deleteConfirm, new MenuItem2("Ok", 3, this), true);
            }
            break;

        case 3:
            listMode = true;
            refreshButtons();
            App.closeDialog();
            break;

        case 4:
            // Stores param even when it is out of range; only a valid index sends the request, and
            // an invalid one returns without calling super.onAction.
            selectedIndex = param;

            if (selectedIndex >= 0 && selectedIndex < charList.size()) {
                Character character = (ShipSprite)charList.get(selectedIndex);
                ClientState.getInstance().sendCharRequest((byte)0, character.serverId);
                App.showWaiting(Strings.pleaseWait, true);
                break;
            }
            return;

        case 5:
            // Skip: sends the swap with mode 0 and no second id, then saves the login fields.
            ClientState.getInstance().sendCharSwap(selectedCharId, (byte)0, (short)0);
            ClientState.getInstance().sendCommand((byte)3);
            DataCache.saveLogin(App.loginScreen.userField.getText(), App.loginScreen.passwordField.getText());
            break;

        default:
        }

        super.onAction(action, param);
    }

    /**
     * Resets the screen for display. It must run before render, tick or input, since it allocates
     * buttonPositions and the buttons that refreshButtons binds to keys.
     */
    public void init() {
        centerKey = null ;
        rightKey = null ;
        leftKey = null ;
        extraKey = null ;
        state               = 0;
        listMode            = false;
        frameCounter        = 0;
        buttonPositions     = ArrayFactory.newIntArray2D(3, 2);
        buttonPositions[0][0] = Display.centerX;
        buttonPositions[0][1] = Display.screenHeight - 50;
        buttonPositions[1][0] = Display.centerX - 60;
        buttonPositions[1][1] = Display.screenHeight - 40;
        buttonPositions[2][0] = Display.centerX + 60;
        buttonPositions[2][1] = Display.screenHeight - 40;
        primaryButton       = new MenuItem2(Strings.select, 0, this);
        secondaryButton     = new MenuItem2(Strings.back, 1, this);
        // Back sits at key position 1; Skip at 0, moved to 2 without touch; the delete-mode button
        // at 2.
        secondaryButton = BaseHandler.setKeyPosition(secondaryButton, 1);
        tertiaryButton      = new MenuItem2(Strings.skip, 5, this);
        tertiaryButton = BaseHandler.setKeyPosition(tertiaryButton, 0);

        if (!App.touchMode){
             tertiaryButton = BaseHandler.setKeyPosition(tertiaryButton, 2);
        }
        
        okButton = new MenuItem2(Strings.deleteMode, 2, this);
        okButton = BaseHandler.setKeyPosition(okButton, 2);
        refreshButtons();

        // Puts each character on its slot anchor; more than three characters would overrun
        // buttonPositions.
        for (int i = 0; i < charList.size(); i++) {
            Character character = (ShipSprite)charList.get(i);
            character.posX = buttonPositions[i][0];
            character.posY = buttonPositions[i][1];
        }

        GameScreen.player = null;

        if (App.background == null) {
            App.background = new SceneBackground();
        }

        // The background restarts unless the screen is entered from login or from the Navigator.
        if ((App.currentScreen != App.loginScreen) && (App.currentScreen != Navigator.getInstance())) {
            App.background.reset();
        }

        // The cursor resets only when coming from login; other entries keep the last highlighted
        // slot.
        if (App.currentScreen == App.loginScreen) {
            selectedIndex = 0;
        }

        portrait.visible = true;

        // Forces Config2.mode back to 0, and resets ModeManager only when the mode changed.
        if (Config2.mode != 0) {
            Config2.mode = 0;
            ModeManager.reset();
        }

        super.init();
        App.resetKeys();
    }

    /**
     * Draws back to front: background back and middle layers, effects, delete buttons, the free
     * portrait, then the slots with the cursor. After that come the background front layer, then
     * status, names and speech on top, and last the left key.
     */
    public void render(Canvas canvas) {
        try {
            // Exceptions from background painting are swallowed so the rest of the frame still
            // draws.
            if (App.background != null) {
                App.background.paintBack(canvas);
                App.background.paintMiddle(canvas);
            }
        } catch (Exception e1) {
        }

        EffectSpawner.paint(canvas, Display.centerX);

        for (int i = 0; i < deleteButtonList.size(); i++) {
            MenuItem2 mi = (MenuItem2)deleteButtonList.get(i);
            mi.paint(canvas, mi.x, mi.y);
        }

        if (portrait.visible) {
            portrait.paintBack(canvas);
            portrait.paintBody(canvas);
            portrait.paintExtra(canvas, App.tickCount);
        }

        for (int i = 0; i < 3; i++) {
            if (i < charList.size()) {
                Character character = (ShipSprite)charList.get(i);
                character.paintExtra(canvas, character.posX);
                // A hopping character is raised by jumpHeight; a mounted one instead follows the
                // portrait bob, the same scrollOffset / 10 that tick passes to updatePosition.
                int charY = character.posY - character.jumpHeight;

                if (character.mount != null) {
                    character.mount.paintBack(canvas);
                    character.mount.paintBody(canvas);
                    charY = character.posY - scrollOffset / 10;
                }

                character.paint(canvas, character.posX, charY, character.facing,
                               character.frame);

                if (character.mount != null) {
                    character.mount.paintExtra(canvas, App.tickCount);
                }
            } else if (!listMode) {
                canvas.drawImage(Character.shadowImage,
                           buttonPositions[i][0] + 1,
                           buttonPositions[i][1], 3);

                if ((i < 2) || (charList.size() > 1)) {
                    BaseHandler.drawBox(canvas,
                                   buttonPositions[i][0] - 18,
                                   buttonPositions[i][1] - 32, 36, 16, (byte)1,
                                   4);
                    ChatWindow.font.drawString(canvas, Strings.newChar,
                                       buttonPositions[i][0],
                                       buttonPositions[i][1] - 30, 2);
                }
            }

            // Cursor over the highlighted slot, only on devices with soft keys: a still arrow in
            // delete mode, otherwise the cursor animation 52 px above the slot.
            if ((i == selectedIndex) && App.hasSoftKeys()) {
                if (listMode) {
                    canvas.drawImage(BaseHandler.selectArrow,
                               buttonPositions[i][0],
                               buttonPositions[i][1] - 52, 3);
                } else {
                    int imgX = buttonPositions[i][0];
                    int imgY = buttonPositions[i][1] - 52;
                    int ax = imgX;
                    imgX = imgY;

                    // A single-frame cursor bobs up 0 to 4 px with frameCount % 5. Otherwise
                    // blinkPhase moves one frame on every third frame, between 0 and the last
                    // frame.
                    if (BaseHandler.cursorAnim.frameCount == 1) {
                        canvas.drawImage(BaseHandler.cursorAnim.singleFrame, ax, imgX - (App.frameCount % 5), 3);
                    } else {
                        // cursor animation runs forward and back
                        if (blinkUp) {
                            if (App.frameCount % 3 == 0) {
                                blinkPhase++;
                            }

                            if (blinkPhase >= BaseHandler.cursorAnim.frameCount - 1) {
                                blinkUp = false;
                            }
                        } else {
                            if (App.frameCount % 3 == 0) {
                                blinkPhase--;
                            }

                            if (blinkPhase <= 0) {
                                blinkUp = true;
                            }
                        }

                        BaseHandler.cursorAnim.drawFrame(blinkPhase, ax, imgX - 3, 0, 3, canvas);
                    }
                }
            }
        }

        // The front layer is drawn over the characters.
        if (App.background != null) {
            App.background.paintFront(canvas);
        }

        for (int i = 0; i < charList.size(); i++) {
            if (i < charList.size()) {
                Character character = (ShipSprite)charList.get(i);
                // Status and name use effect type 6 for deleteState 1, 3 for deleteState 2, else
                // 0.
                int effectType = 0;

                if (character.deleteState == 1) {
                    effectType = 6;
                } else if (character.deleteState == 2) {
                    effectType = 3;
                }

                character.paintStatus(canvas, (byte)effectType, -1);
                character.paintName(canvas, (byte)effectType);

                if (character.speechBubble != null) {
                    character.speechBubble.paint(canvas);
                }
            }
        }

        if (leftKey != null) {
            leftKey.paint(canvas, leftKey.x, leftKey.y);
        }
    }

    /**
     * Per-frame update: portrait bob, timer bubbles, character animation states, and cursor
     * correction during the second pick.
     */
    public void tick() {
        EffectSpawner.update(EffectSpawner.ambient);

        if (charList.size() > 1) {
            Random.sortByY(charList);
        }

        portrait.updatePosition((Display.screenWidth / 7) << 2, Display.screenHeight - 105,
                          scrollOffset / 10, (byte)portrait.moveDirection);
        ListCharScreen screen = this;

        // the portrait bobs up and down, changing direction at random
        if (Random.nextInt(40) == 0) {
            if (Random.nextInt(2) == 0) {
                screen.scrollStep = 4;
            } else {
                screen.scrollStep = -4;
            }
        }

        // This check runs after the random flip, so it wins. An offset above 0 turns the step
        // down, and one below -50 turns it up. From 0 with step 4 the offset goes 4, 0, -4, ...,
        // -52, then back up.
        if ((screen.scrollOffset > 0) && (screen.scrollStep > 0)) {
            screen.scrollStep = -4;
        } else if ((screen.scrollOffset < -50) && (screen.scrollStep < 0)) {
            screen.scrollStep = 4;
        }

        screen.scrollOffset = screen.scrollOffset + screen.scrollStep;

        if (App.background != null) {
            App.background.update();
        }

        int idx;

        // Every 100 ticks one slot in turn shows its deathTimer with a delete or lock prefix. A
        // character with neither state adds 90, so the next slot is checked 10 ticks later: at 100
        // with slot 1 idle the counter becomes 191, and slot 2 is checked at 200.
        if (frameCounter % 100 == 0) {
            idx = (frameCounter / 100) % 3;

            if (idx < charList.size()) {
                Character character = (ShipSprite)charList.get(idx);

                if (character.deleteState == 1) {
                    character.pendingSpeech = (new StringBuffer(String.valueOf(Strings.deletePrefix))).append(" ").append(Random.formatTime((int)character.deathTimer)).toString();
                } else if (character.deleteState == 2) {
                    character.pendingSpeech = (new StringBuffer(String.valueOf(Strings.lockPrefix))).append(" ").append(Random.formatTime((int)character.deathTimer)).toString();
                } else {
                    frameCounter += 90;
                }
            }
        }

        // character states: 0 idle, 2 picked, 1 walking to the portrait, 5 hopping on
        for (int i = 0; i < charList.size(); i++) {
            Character character = (ShipSprite)charList.get(i);
            // Each tick first records posY, updates effects and speech and advances animTick, then
            // runs the step for the character's state.
            character.lastPosY = character.posY;
            character.updateEffects(14);
            character.updateSpeech();
            character.animTick++;

            if (character.state == 0) {
                if (character.animTick > character.standFrames.length - 1) {
                    character.animTick = 0;
                }

                character.frame = character.standFrames[character.animTick];
            } else if (character.state == 2) {
                // After animFrames the character heads to a point 24 px below the portrait. If
                // this was the second pick (screen state 2), performing primaryButton sends the
                // swap.
                if (character.animTick > animFrames.length - 1) {
                    character.animTick = 0;
                    character.state = 1;
                    character.targetX = portrait.posX - 10;
                    character.targetY = portrait.posY + 24;

                    if (state == 2) {
                        primaryButton.perform();
                    }
                } else {
                    character.frame = animFrames[character.animTick];
                }
            } else if (character.state == 1) {
                if (character.animTick > character.walkFrames.length - 1) {
                    character.animTick = 0;
                }

                character.frame = character.walkFrames[character.animTick];
                character.posX += character.velX;
                character.posY += character.velY;

                // Within 12 px of the target, the walk turns into a hop that covers a sixth of the
                // remaining distance per tick: onto the portrait for the first pick, 2 px above it
                // for the second. Five ticks cover five sixths, and landing snaps the rest.
                if (Character.distance(character.posX, character.posY,
                                                    character.targetX, character.targetY) < 12) {
                    character.velX = 0;
                    character.velY = 0;
                    character.state = 5;

                    if (state == 1) {
                        character.velX = (((portrait.posX - 10) - character.posX) / 6);
                        character.velY = ((portrait.posY - character.posY) / 6);
                    } else {
                        character.velX = (((portrait.posX - 10) - character.posX) / 6);
                        character.velY = (((portrait.posY - 2) - character.posY) / 6);
                    }

                    character.animTick = 0;
                    character.facing = 2;
                    character.moveDirection = 2;
                } else {
                    character.updateMovement();
                }
            } else if (character.state == 5) {
                character.posX += character.velX;
                character.posY += character.velY;
                character.frame = 60;

                // Hop height by animTick: 1 gives 10, 2 and 3 give 12, and 4 gives 12 - 5 = 7; at
                // 5 it lands at 0.
                if (character.animTick < 2) {
                    character.jumpHeight = (character.animTick + 1) * 5;
                } else if ((character.animTick != 2) && (character.animTick != 3)) {
                    if (character.jumpHeight > 3) {
                        character.jumpHeight = 12 - ((character.animTick - 3) * 5);
                    }
                } else {
                    character.jumpHeight = 12;
                }

                if (character.animTick == 5) {
                    character.jumpHeight = 0;
                    character.state = 0;
                    character.velX = 0;
                    character.velY = 0;

                    // The first pick lands on the portrait and takes it as its mount, hiding the
                    // free portrait; the second pick stands 30 px left of it.
                    if (state == 1) {
                        character.posX = portrait.posX - 10;
                        character.posY = portrait.posY;
                        portrait.visible = false;
                        character.mount = portrait;

                        if (charList.size() > 1) {
                            character.pendingSpeech = Strings.mountHint;
                        }
                    } else {
                        character.posX = portrait.posX - 30;
                        character.posY = portrait.posY - 2;
                    }

                    // With one character there is no second pick, so landing sends the swap with
                    // mode 0 and that character's id.
                    if (charList.size() == 1) {
                        ClientState.getInstance().sendCharSwap(selectedCharId, (byte)0, character.serverId);
                        ClientState.getInstance().sendCommand((byte)3);
                        App.showWaiting(Strings.pleaseWait, false);
                    }

                    // Leaves the loop, so characters later in the list skip their update this
                    // tick.
                    break;
                }
            }
        }

        frameCounter++;

        // During the second pick, the cursor moves off the first pick's slot, or off an
        // out-of-range index, one step per tick; handleInput bounds it afterwards.
        if ((state == 1) && (charList.size() > 1) &&
                ((selectedIndex < 0) || (selectedIndex >= charList.size()) ||
                (selectedIndex == lastSlot))) {
            selectedIndex++;
        }
    }

    /**
     * Key 0 and key 2 cycle the cursor in opposite directions over the three slots; both are
     * ignored while waiting in state 2.
     */
    public void handleInput() {
        if (state == 2) {
            return;
        }

        if (App.isKeyPressed(0)) {
            // In the second step with slot 1 picked, key 0 moves only from 2 to 0, so it never
            // lands on slot 1.
            if ((state == 1) && (lastSlot == 1)) {
                if (selectedIndex == 2) {
                    selectedIndex = 0;
                }
            } else if ((selectedIndex == 0) || (charList.size() > 1)) {
                if (selectedIndex == 0) {
                    selectedIndex = 1;
                } else if (selectedIndex == 1) {
                    selectedIndex = 2;
                } else if (selectedIndex == 2) {
                    selectedIndex = 0;
                }
            }

            App.clearKey(0);
        } else if (App.isKeyPressed(2)) {
            // Mirror case: with slot 0 picked, key 2 moves only from 1 to 2.
            if ((state == 1) && (lastSlot == 0)) {
                if (selectedIndex == 1) {
                    selectedIndex = 2;
                }
            } else if ((selectedIndex == 1) || (charList.size() > 1)) {
                if (selectedIndex == 0) {
                    selectedIndex = 2;
                } else if (selectedIndex == 1) {
                    selectedIndex = 0;
                } else if (selectedIndex == 2) {
                    selectedIndex = 1;
                }
            }

            App.clearKey(2);
        }

        // Bounds the index through BaseHandler.wrap: up to the last character in delete mode, up
        // to slot 2 otherwise.
        if (listMode) {
            selectedIndex = BaseHandler.wrap(selectedIndex, charList.size() - 1, true);
        } else {
            selectedIndex = BaseHandler.wrap(selectedIndex, 2, true);
        }

        super.handleInput();
    }

    /**
     * Touch input: the first slot box that is hit selects that slot and consumes the press, so
     * super.handleClick does not see it.
     */
    public void handleClick() {
        if (state == 2) {
            return;
        }

        if (App.pointerPressed) {
            for (int i = 0; i < buttonPositions.length; i++) {
                if (App.isPointerIn(buttonPositions[i][0] - (buttonWidth / 2),
                                                    buttonPositions[i][1] - buttonHeight + 10,
                                                    buttonWidth,
                                                    buttonHeight)) {
                    // In delete mode only occupied slots respond, through okButton; otherwise
                    // occupied slots and the first empty one (i <= size) go through primaryButton.
                    if (listMode) {
                        if (i < charList.size()) {
                            selectedIndex = i;
                            okButton.perform();
                        }
                    } else if (i <= charList.size()) {
                        selectedIndex = i;
                        primaryButton.perform();
                    }

                    App.pointerPressed = false;
                    break;
                }
            }
        }

        for (int i = 0; i < deleteButtonList.size(); i++) {
            MenuItem2 mi = (MenuItem2)deleteButtonList.get(i);
            mi.update();
        }

        super.handleClick();
    }

    /**
     * Rebuilds the key bindings and the touch delete buttons for the current mode and state;
     * called from init and onAction.
     */
    private void refreshButtons() {
        deleteButtonList.clear();

        if (listMode) {
            // Delete mode: Cancel (action 0) on the left key leaves it, and Back is on the right.
            // With touch, each character gets a delete button 92 px above it that fires action 4
            // with its index.
            if (App.hasSoftKeys()) {
                okButton = new MenuItem2(Strings.deleteMode, 2, this);
                centerKey = okButton ;
            }

            primaryButton = new MenuItem2(Strings.cancel, 0, this);
            primaryButton = BaseHandler.setKeyPosition(primaryButton, 2);
            leftKey = primaryButton ;
            rightKey = secondaryButton ;

            if (App.touchMode) {
                for (int i = 0; i < charList.size(); i++) {
                    Character character = (ShipSprite)charList.get(i);
                    MenuItem2 mi = new MenuItem2(Strings.deleteChar, 4, i, this);
                    mi.setup(character.posX, character.posY - 92, null, mi.icon);
                    mi.anchor = 3;
                    deleteButtonList.add(mi);
                }
            }
        } else if (state == 0) {
            primaryButton = new MenuItem2(Strings.select, 0, this);
            leftKey = null ;

            if (App.hasSoftKeys()) {
                centerKey = primaryButton ;
            }
        } else if (state == 1) {
            // In the second step, Confirm and Skip appear only with more than one character. With
            // one character there are no keys, since tick sends the swap once the hop lands.
            if (charList.size() > 1) {
                primaryButton = new MenuItem2(Strings.confirm, 0, this);

                if (App.hasSoftKeys()) {
                    centerKey = primaryButton ;
                }

                rightKey = null ;
                leftKey = tertiaryButton ;
            } else {
                centerKey = null ;
                rightKey = null ;
                leftKey = null ;
            }
        } else if (state == 2) {
            centerKey = null ;
            rightKey = null ;
            leftKey = null ;
        }
    }

    /**
     * Releases the static list; cinitclone must run before the screen is used again.
     */
    public static void clears() {
        charList = null;
        lastSlot = 0;
        selectedCharId = 0;
        listMode = false;
        blinkPhase = 0;
        blinkUp = false;
    }

    static {
        // Registers class id 8 with Static, then sets the static defaults.
        Static.regClass(8);
        cinitclone();
    }
}
