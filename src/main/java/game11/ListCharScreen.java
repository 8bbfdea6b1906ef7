/*
 * Runs the character-selection screen, which shows the characters in the shared static charList at
 * three fixed slot positions beside an avatar. onEnter lays out the slots and buttons, and
 * handleAction drives a small state machine. In state 0 nothing is picked, in state 1 the first
 * pick has mounted the avatar, and in state 2 a second character is joining; selections and
 * deletions go out through ClientState. update moves each ship through its modes: idle, a short
 * lead-in, walking to the avatar, then a jump back to idle, and a landing can send the selection
 * itself. paint, updateKeys and handleTouch draw the slots and move the cursor between them.
 */
package game11;

import javax.microedition.lcdui.Graphics;

public final class ListCharScreen extends BaseScreen {

    /**
     * Slot index under the cursor; updateKeys keeps it within 0..2, or within the existing
     * characters while confirmMode is on.
     */
    private int cursor;
    /**
     * Static and shared by every instance; cinitclone gives it a fresh list and clears sets it to
     * null.
     */
    public static ObjectList charList;

    /**
     * Three [x, y] slot centres set in onEnter: slot 0 at the centre 50 px above the bottom, slots
     * 1 and 2 sixty pixels to either side and 40 px above the bottom.
     */
    private int[][] buttonPos;
    private Button primaryButton;
    private Button backButton;
    private Button deleteButton;
    private Button skipButton;
    /**
     * Slot of the first character picked in state 0; it is -1 after cinitclone and 0 after clears.
     */
    public static byte pickedSlot;
    /**
     * charId of the first picked character, sent as the first id of every sendSelectChar call.
     */
    private static short pickedId;
    /**
     * Delete mode: the primary button becomes Cancel and the cursor is limited to occupied slots.
     */
    private static boolean confirmMode;

    /**
     * Per-screen frame counter; every 100 ticks update posts a countdown chat for slot tick / 100
     * % 3.
     */
    private int tick = 0;
    private ObjectList buttons;
    /**
     * Selection state: 0 nothing picked, 1 first character picked, 2 second character joining.
     */
    private byte state;
    /**
     * Frame sequence played while a ship's mode is 2; once frameIndex runs past its last entry the
     * ship switches to walking toward the avatar.
     */
    private int[] animFrames = {8, 8, 8, 9, 9, 9, 10, 10, 10, 10, 10, 10, 10, 10, 10};
    /**
     * Avatar that the first picked character walks to and mounts; it is hidden once mounted.
     */
    private Avatar avatar;
    /**
     * Frame index of the multi-frame cursor arrow, ping-ponged between 0 and frameCount - 1 and
     * shared across instances.
     */
    private static int arrowOffset;
    private static boolean arrowUp;
    /**
     * Touch hit box for each slot: hitWidth wide, centred on the slot x, running from 70 px above
     * the slot y to 10 px below it.
     */
    private int hitWidth;
    private int hitHeight;
    /**
     * bobStep is added to bobOffset each update, and the bounds in update keep the offset between
     * -52 and 4. It is divided by 10 for drawing, so the avatar and a mounted ship shift by 0 to
     * -5.
     */
    private int bobStep;
    private int bobOffset;

    static {
        // Registers the class under id 8 before the static fields are reset.
        Static.regClass(8);
        cinitclone();
    }

    /**
     * Resets every static field to its starting values; clears leaves charList null, and this
     * restores a new empty list.
     */
    public static void cinitclone() {
        charList = new ObjectList("ListChar_Screen.vecListChar");
        pickedSlot = -1;
        pickedId = 0;
        confirmMode = false;
        arrowOffset = 0;
        arrowUp = true;
    }

    /**
     * Lazily creates the single instance and keeps it in Game.listCharScreen.
     */
    public static ListCharScreen getInstance() {
        if(Game.listCharScreen == null) {
            Game.listCharScreen = new ListCharScreen();
        }
        return Game.listCharScreen;
    }

    public ListCharScreen() {
        this.tick = this.cursor = 0;
        this.buttons = new ObjectList("ListChar_Screen.vecDelButton");
        this.state = 0;
        this.animFrames = new int[]{8, 8, 8, 9, 9, 9, 10, 10, 10, 10, 10, 10, 10, 10, 10};
        // Avatar x is screenWidth / 7 shifted left by 2, about 4/7 of the width; for example a
        // width of 240 gives 34 << 2 = 136.
        this.avatar = new Avatar((short)0,  Layout.screenWidth / 7 << 2, Layout.screenHeight - 65 - 40, 0, (byte)2);
        this.hitWidth = 40;
        this.hitHeight = 80;
        this.bobStep = 4;
        this.bobOffset = 0;
    }

    @Override
    public void goBack() {
        Game.screenTransition = 2;
    }

    @Override
    public void handleAction(int action, int arg) {
        // Action codes: 0 primary (Select, Choose or Cancel), 1 back, 2 delete, 3 delete
        // confirmed, 4 remove a slot given by arg, 5 skip the second pick.
        switch(action) {
            case 0:
            // In confirm mode the primary button is Cancel, so action 0 only leaves delete mode
            // and restores the normal buttons.
            if(ListCharScreen.confirmMode) {
                ListCharScreen.confirmMode = false;
                rebuildButtons();
            } else if(this.cursor > ListCharScreen.charList.size() - 1) {
                Navigator.getInstance().open(this);
            } else {
                PlayerShip ship = (PlayerShip)ListCharScreen.charList.get(this.cursor);
                // A ship with buffFlag 1, shown with the locked countdown, sends command 1 for its
                // charId instead of being selected.
                if(ship.buffFlag == 1){
                    ClientState.getInstance().sendCharCommand((byte)1, ship.charId);
                } else if(this.state == 0) {
                    // First pick: remember the slot and id and start the mode-2 lead-in. update
                    // then walks the ship to the avatar and mounts it.
                    ListCharScreen.pickedSlot = (byte)this.cursor;
                    pickedId = ship.charId;
                    ship.mode = 2;
                    ship.frameIndex = 0;
                    this.state = 1;
                    this.rebuildButtons();
                } else {
                    if(this.state == 1) {
                        // The second pick must be a different character; once its lead-in ends in
                        // state 2, update presses primaryButton and re-enters here with state 2.
                        if(ship.charId != pickedId) {
                            ship.mode = 2;
                            ship.frameIndex = 0;
                            this.state = 2;
                            ship.pendingChat = Strings.chatJoin;
                        }
                    } else if(this.state == 2) {
                        // Sends both ids with flag 1, switches to mode 3, shows the waiting dialog
                        // and stores the login fields.
                        ClientState.getInstance().sendSelectChar(pickedId, (byte)1, ship.charId);
                        ClientState.getInstance().sendMode((byte)3);
                        Game.showWaiting(Strings.textWaiting, false);
                        DataSaver.saveLogin(Game.loginScreen.userField.getString(), Game.loginScreen.passwordField.getString());
                    }
                }
            }
            break;
            case 1:
            Game.loginScreen.switchToMe();
            break;
            case 2:
            if (ListCharScreen.confirmMode) {
                // With a keypad, Delete in confirm mode removes the cursor slot at once; touch
                // mode uses the per-slot Remove buttons instead.
                if(!Game.touchMode) {
                    this.handleAction(4, this.cursor);
                }
            } else {
                // Outside confirm mode Delete only asks first, and the dialog's Ok button posts
                // action 3.
                Game.showConfirm(Strings.textConfirmDelete, new Button("Ok", 3, this), true);
            }
            break;
            case 3:
            // Enters delete mode and closes the confirmation dialog.
            ListCharScreen.confirmMode = true;
            this.rebuildButtons();
            Game.closeDialog();
            break;
            case 4:
            // Here arg carries the slot index from the Remove button or the cursor; out of range
            // returns early and skips the base handler.
            this.cursor = arg;
            if(this.cursor >= 0 && this.cursor < ListCharScreen.charList.size()) {
                PlayerShip ship = (PlayerShip)ListCharScreen.charList.get(this.cursor);
                ClientState.getInstance().sendCharCommand((byte)0, ship.charId);
                Game.showWaiting(Strings.textWaiting, true);
            } else {
                return;
            }
            break;
            case 5:
            // Skip sends the first pick alone, with flag 0 and a second id of 0.
            ClientState.getInstance().sendSelectChar(pickedId, (byte)0, (short)0);
            ClientState.getInstance().sendMode((byte)3);
            DataSaver.saveLogin(Game.loginScreen.userField.getString(), Game.loginScreen.passwordField.getString());
            break;
            default:
            break;
        }
        // The base handler runs for every action except a case-4 slot index that is out of range.
        super.handleAction(action, arg);
    }

    @Override
    public void onEnter() {
        // Soft keys are cleared first so that rebuildButtons alone decides which ones are shown.
        centerCommand = leftCommand = rightCommand = null;
        this.state = 0;
        ListCharScreen.confirmMode = false;
        this.tick = 0;
        this.buttonPos = ArrayUtil.create(3, 2);
        this.buttonPos[0][0] = Layout.centerX;
        this.buttonPos[0][1] = Layout.screenHeight - 50;
        this.buttonPos[1][0] = Layout.centerX - 60;
        this.buttonPos[1][1] = Layout.screenHeight - 40;
        this.buttonPos[2][0] = Layout.centerX + 60;
        this.buttonPos[2][1] = Layout.screenHeight - 40;
        this.primaryButton = new Button(Strings.textSelect, 0, this);
        this.backButton = new Button(Strings.textBack, 1, this);
        // toSoftKey returns the button to use, so its result is stored back in the field.
        this.backButton = Assets.toSoftKey(this.backButton, 1);
        this.skipButton = new Button(Strings.textSkip, 5, this);
        this.skipButton = Assets.toSoftKey(this.skipButton, 0);
        if(!Game.touchMode) {
            this.skipButton = Assets.toSoftKey(this.skipButton, 2);
        }
        this.deleteButton = new Button(Strings.textDelete, 2, this);
        this.deleteButton = Assets.toSoftKey(this.deleteButton, 2);
        this.rebuildButtons();
        // Places each character at its slot; charList must hold at most three entries because
        // buttonPos has three rows.
        for(int i = 0; i < ListCharScreen.charList.size(); ++i) {
            PlayerShip ship = (PlayerShip)ListCharScreen.charList.get(i);
            ship.posX = this.buttonPos[i][0];
            ship.posY = this.buttonPos[i][1];
        }

        GameScreen.player = null;
        if(Game.dialog == null) {
            Game.dialog = new Dialog();
        }
        // The dialog is reset unless the screen is entered from the login screen or from the
        // Navigator.
        if(Game.currentScreen != Game.loginScreen && Game.currentScreen != Navigator.getInstance()) {
            Game.dialog.reset();
        }
        // The cursor returns to slot 0 only when arriving from the login screen; coming back from
        // the Navigator keeps the slot it was on.
        if(Game.currentScreen == Game.loginScreen) {
            this.cursor = 0;
        }
        this.avatar.visibleFlag = true;
        // A pending client error is consumed here: it is cleared and ClientState is closed.
        if(ClientState.pendingError != 0) {
            ClientState.pendingError = 0;
            ClientState.getInstance().close();
        }
        super.onEnter();
        Game.clearInput();
    }

    @Override
    public void paint(Graphics g) {
        // Failures while painting the dialog background are swallowed, so the screen below is
        // still drawn.
        try {
            if(Game.dialog != null) {
                Game.dialog.paintBackground(g);
                Game.dialog.paintMiddle(g);
            }
        } catch(Exception ex) {
        }
        Painter.paintBackground(g, Layout.centerX);
        for(int i = 0; i < this.buttons.size(); ++i) {
            Button button = (Button)this.buttons.get(i);
            button.draw(g, button.x, button.y);
        }
        if(this.avatar.visibleFlag) {
            this.avatar.paintShadow(g);
            this.avatar.paintBody(g);
            this.avatar.paintLayer(g, Game.paintMode);
        }
        int y;
        // Each of the three slots draws either its character or, outside confirm mode, a
        // placeholder for creating one.
        for(int i = 0; i < 3; ++i) {
            if(i < ListCharScreen.charList.size()) {
                PlayerShip ship = (PlayerShip)ListCharScreen.charList.get(i);
                ship.drawShadow(g, ship.posX);
                // A jumping ship is raised by jumpHeight. A mounted ship instead follows the
                // avatar's bob, so bobOffset -52 gives y = posY + 5.
                y = ship.posY - ship.jumpHeight;
                if(ship.mount != null) {
                    ship.mount.paintShadow(g);
                    ship.mount.paintBody(g);
                    y = ship.posY - (this.bobOffset / 10);
                }
                ship.drawParts(g, ship.posX, y, ship.spriteFrame, ship.facing, true);
                if(ship.mount != null) {
                    ship.mount.paintLayer(g, Game.paintMode);
                }
            } else if (!ListCharScreen.confirmMode) {
                g.drawImage(Fighter.bodyImage, this.buttonPos[i][0] + 1, this.buttonPos[i][1], Graphics.HCENTER | Graphics.VCENTER);
                // The Create label appears on slots 0 and 1 always, but on slot 2 only when more
                // than one character exists. With one character, slot 1 is labelled and slot 2 is
                // not.
                if(i < 2 || ListCharScreen.charList.size() > 1) {
                    Assets.drawBox(g, this.buttonPos[i][0] - 18, this.buttonPos[i][1] - 32, 36, 16, (byte)1, 4);
                    Fonts.smallFont.drawString(g, Strings.textCreate, this.buttonPos[i][0], this.buttonPos[i][1] - 30, 2);
                }
            }
            // The cursor arrow is drawn only on devices with a keypad; confirm mode uses the
            // delete arrow.
            if(i == this.cursor && Game.hasKeypad()) {
                if(ListCharScreen.confirmMode) {
                    g.drawImage(Assets.deleteArrow, this.buttonPos[i][0], this.buttonPos[i][1] - 52, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    int arrowX = this.buttonPos[i][0];
                    int arrowY = this.buttonPos[i][1] - 52;
                    // A single-frame cursor just bounces 0 to 4 pixels using Game.tick modulo 5.
                    if(Assets.cursorAnim.frameCount == 1) {
                        g.drawImage(Assets.cursorAnim.image, arrowX, arrowY - Game.tick % 5, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        // step the arrow frame back and forth every third tick
                        if(ListCharScreen.arrowUp) {
                            if(Game.tick % 3 == 0) {
                                ++ListCharScreen.arrowOffset;
                            }
                            // With frameCount 3 the offset runs 0, 1, 2, 1, 0, and so on.
                            if(ListCharScreen.arrowOffset >= Assets.cursorAnim.frameCount - 1) {
                                ListCharScreen.arrowUp = false;
                            }
                        } else {
                            if(Game.tick % 3 == 0) {
                                --ListCharScreen.arrowOffset;
                            }
                            if(ListCharScreen.arrowOffset <= 0) {
                                ListCharScreen.arrowUp = true;
                            }
                        }
                        Assets.cursorAnim.drawFrame(ListCharScreen.arrowOffset, arrowX, arrowY - 3, 0, Graphics.HCENTER | Graphics.VCENTER, g);
                    }
                }
            }
        }
        if (Game.dialog != null){
             Game.dialog.paintForeground(g);
        }
        // Names, chat bubbles and effects are drawn in a second pass, after the dialog foreground,
        // so they stay on top.
        for(int i = 0; i < ListCharScreen.charList.size(); ++i) {
            if (i < ListCharScreen.charList.size()) {
                PlayerShip ship = (PlayerShip)ListCharScreen.charList.get(i);
                y = 0;
                // The byte passed to drawName and paintChat is 6 for buffFlag 1, 3 for buffFlag 2
                // and 0 otherwise.
                if(ship.buffFlag == 1){
                    y = 6;
                }else if(ship.buffFlag == 2){
                    y = 3;
                }

                ship.drawName(g, (byte)y, -1);
                ship.paintChat(g, (byte)y);
                if(ship.effect != null) {
                    ship.effect.paint(g);
                }
            }
        }

        // Only the left and right commands are drawn here.
        if(leftCommand != null){
            leftCommand.draw(g, leftCommand.x, leftCommand.y);
        }
        if(rightCommand != null){
            rightCommand.draw(g, rightCommand.x, rightCommand.y);
        }
    }

    @Override
    public void update() {
        Painter.setBackground(Painter.listCharBackground);
        // The avatar stands near 4/7 of the screen width, 105 px above the bottom, and bobOffset /
        // 10 is passed as its bob.
        this.avatar.place(Layout.screenWidth / 7 << 2, Layout.screenHeight - 105, this.bobOffset / 10, (byte)this.avatar.facing);
                
        // Roughly once in 40 updates the bob direction is chosen again at random.
        if(Rand.nextInt(40) == 0) {
            if(Rand.nextInt(2) == 0) {
                this.bobStep = 4;
            } else {
                this.bobStep = -4;
            }
        }

        // Reverses the bob at the bounds: above 0 it heads down, and below -50 it heads up.
        if(this.bobOffset > 0 && this.bobStep > 0) {
            this.bobStep = -4;
        } else if(this.bobOffset < -50 && this.bobStep < 0) {
            this.bobStep = 4;
        }
        this.bobOffset += this.bobStep;

        if(Game.dialog != null) {
            Game.dialog.update();
        }

        int slot;
        PlayerShip ship;
        // Every 100 ticks the slot tick / 100 % 3 is checked if it exists; at tick 500, slot 2 is
        // checked.
        if(this.tick % 100 == 0 && this.tick / 100 % 3 < ListCharScreen.charList.size()) {
            slot = this.tick / 100 % 3;
            ship = (PlayerShip)ListCharScreen.charList.get(slot);
            if(ship.buffFlag == 1) {
                ship.pendingChat = Strings.textLockedPrefix + " " + Rand.formatDuration((int)ship.buffTime);
            } else if(ship.buffFlag == 2) {
                ship.pendingChat = Strings.textPendingPrefix + " " + Rand.formatDuration((int)ship.buffTime);
            }else{
                // A slot with no countdown moves the next check 90 ticks sooner. For example, tick
                // 500 becomes 591 after the increment below, so slot 0 is checked at 600.
                this.tick += 90;
            }
        }

        for(int i = 0; i < ListCharScreen.charList.size(); ++i) {
            ship = (PlayerShip)ListCharScreen.charList.get(i);
            ship.prevY = ship.posY;
            ship.updateBubble(14);
            ship.updateFacing();
            // frameIndex advances before the mode is handled, so a mode that resets it to 0 starts
            // its next frame at 1.
            ++ship.frameIndex;
            if(ship.mode == 0) {
                if(ship.frameIndex > ship.idleFrames.length - 1) {
                    ship.frameIndex = 0;
                }
                ship.spriteFrame = ship.idleFrames[ship.frameIndex];
            } else if(ship.mode == 2) {
                // After the 15 lead-in frames the ship starts walking to 10 px left of the avatar
                // and 24 px below it.
                if(ship.frameIndex > this.animFrames.length - 1) {
                    ship.frameIndex = 0;
                    ship.mode = 1;
                    ship.targetX = this.avatar.posX - 10;
                    ship.targetY = this.avatar.posY + 24;
                    if(this.state == 2) {
                        // In state 2, reaching this point completes the second pick through
                        // primaryButton, which is built with action 0.
                        this.primaryButton.press();
                    }
                } else {
                    ship.spriteFrame = this.animFrames[ship.frameIndex];
                }
            } else if(ship.mode == 1) {
                if(ship.frameIndex > ship.walkFrames.length - 1) {
                    ship.frameIndex = 0;
                }
                ship.spriteFrame = ship.walkFrames[ship.frameIndex];
                ship.posX += ship.velX;
                ship.posY += ship.velY;
                // Within 12 px of the target the walk ends in a jump. Each frame the velocity
                // covers a sixth of the gap to the avatar, aimed 2 px higher when not mounting.
                if(Fighter.distance(ship.posX, ship.posY, ship.targetX, ship.targetY) < 12) {
                    ship.velX = 0;
                    ship.velY = 0;
                    ship.mode = 5;
                    if(this.state == 1) {
                        ship.velX = (this.avatar.posX - 10 - ship.posX) / 6;
                        ship.velY = (this.avatar.posY - ship.posY) / 6;
                    } else {
                        ship.velX = (this.avatar.posX - 10 - ship.posX) / 6;
                        ship.velY = (this.avatar.posY - 2 - ship.posY) / 6;
                    }
                    ship.frameIndex = 0;
                    ship.facing = 2;
                } else {
                    ship.moveToTarget();
                }
            } else if(ship.mode == 5) {
                ship.posX += ship.velX;
                ship.posY += ship.velY;
                ship.spriteFrame = 60;
                // Since frameIndex is 1 on the first jump frame, heights run 10, 12, 12, 7, and
                // then 0 on landing at frame 5.
                if(ship.frameIndex < 2) {
                    ship.jumpHeight = (ship.frameIndex + 1) * 5;
                } else if(ship.frameIndex != 2 && ship.frameIndex != 3) {
                    if(ship.jumpHeight > 3) {
                        ship.jumpHeight = 12 - (ship.frameIndex - 3) * 5;
                    }
                } else {
                    ship.jumpHeight = 12;
                }

                if(ship.frameIndex == 5) {
                    ship.jumpHeight = 0;
                    ship.mode = 0;
                    ship.velX = 0;
                    ship.velY = 0;
                    // In state 1 the ship snaps onto the avatar and mounts it, and the avatar is
                    // hidden; a second joining ship stands 30 px left of the avatar instead.
                    if(this.state == 1) {
                        ship.posX = this.avatar.posX - 10;
                        ship.posY = this.avatar.posY;
                        this.avatar.visibleFlag = false;
                        ship.mount = this.avatar;
                        if(ListCharScreen.charList.size() > 1) {
                            ship.pendingChat = Strings.chatReady;
                        }
                    } else {
                        ship.posX = this.avatar.posX - 30;
                        ship.posY = this.avatar.posY - 2;
                    }
                    // With only one character there is nothing more to choose, so the landing
                    // sends the selection itself with flag 0.
                    if(ListCharScreen.charList.size() == 1) {
                        ClientState.getInstance().sendSelectChar(pickedId, (byte)0, ship.charId);
                        ClientState.getInstance().sendMode((byte)3);
                        Game.showWaiting(Strings.textWaiting, false);
                    }
                    // After a landing, the remaining ships are not updated in this frame.
                    break;
                }
            }
        }
        ++this.tick;
        if(this.state == 1) {
            if(ListCharScreen.charList.size() > 1) {
                // In state 1 with several characters, the cursor moves one slot each update while
                // it is out of range or on the picked slot.
                if(this.cursor < 0 || this.cursor >= ListCharScreen.charList.size() || this.cursor == ListCharScreen.pickedSlot) {
                    ++this.cursor;
                }
            }
        }
    }

    @Override
    public void updateKeys() {
        // Input is ignored while the second pick is being sent.
        if(this.state == 2) {
            return;
        }
        if(Game.isKeyPressed(0)) {
            // With slot 1 picked, key 0 only jumps from 2 to 0, so the cursor never lands on the
            // picked slot.
            if(this.state == 1 && ListCharScreen.pickedSlot == 1){
                if(this.cursor == 2){
                    this.cursor = 0;
                }
            }else if(this.cursor == 0 || ListCharScreen.charList.size() > 1) {
                if (cursor == 0){
                    cursor = 1;
                } else if (cursor == 1) {
                    cursor = 2;
                } else if (cursor == 2) {
                    cursor = 0;
                }
            }

            // The key is released after one step, so holding it moves the cursor only once.
            Game.releaseKey(0);
        } else if(Game.isKeyPressed(2)) {
            // With slot 0 picked, key 2 only steps from 1 to 2; otherwise key 2 cycles in reverse.
            if(this.state == 1 && pickedSlot == 0) {
                if(this.cursor == 1) {
                    this.cursor = 2;
                }
            } else if(this.cursor == 1 || ListCharScreen.charList.size() > 1) {
                if (cursor == 0){
                    cursor = 2;
                } else if (cursor == 1) {
                    cursor = 0;
                } else if (cursor == 2) {
                    cursor = 1;
                }
            }
            Game.releaseKey(2);
        }

        // Confirm mode limits the cursor to existing characters; otherwise all three slots can be
        // reached.
        if(ListCharScreen.confirmMode)
            this.cursor = Assets.clamp(this.cursor, ListCharScreen.charList.size() - 1, true);
        else
            this.cursor = Assets.clamp(this.cursor, 2, true);
        super.updateKeys();
    }

    @Override
    public void handleTouch() {
        if(this.state == 2) {
            return;
        }
        if(Game.pointerClicked) {
            for(int i = 0; i < this.buttonPos.length; ++i) {
                if(Game.isPointerIn(this.buttonPos[i][0] - this.hitWidth / 2, this.buttonPos[i][1] - this.hitHeight + 10, this.hitWidth, this.hitHeight)) {
                    // A tap in confirm mode deletes only occupied slots. Otherwise slots up to
                    // index size can be selected, so with one character slots 0 and 1 respond and
                    // slot 2 does not.
                    if(ListCharScreen.confirmMode) {
                        if(i < ListCharScreen.charList.size()) {
                            this.cursor = i;
                            this.deleteButton.press();
                        }
                    } else if(i <= ListCharScreen.charList.size()) {
                        this.cursor = i;
                        this.primaryButton.press();
                    }
                    // The click is consumed so that one tap hits at most one slot.
                    Game.pointerClicked = false;
                    break;
                }
            }
        }
        // Pointer handling for the extra buttons, which are the Remove buttons in touch mode.
        for(int i = 0; i < this.buttons.size(); ++i) {
            Button button = (Button)this.buttons.get(i);
            button.handlePointer();
        }
        super.handleTouch();
    }

    private void rebuildButtons() {

        // Removes the per-slot Remove buttons before the soft keys are reassigned.
        this.buttons.clear();

        if(ListCharScreen.confirmMode) {
            if(Game.hasKeypad()) {
                this.deleteButton = new Button(Strings.textDelete, 2, this);
                this.centerCommand = this.deleteButton;
            }
            // In confirm mode the primary button is Cancel, since action 0 leaves confirm mode.
            this.primaryButton = new Button(Strings.textCancel, 0, this);
            this.primaryButton = Assets.toSoftKey(this.primaryButton, 2);
            this.rightCommand = this.primaryButton;
            this.leftCommand = this.backButton;
            if(Game.touchMode) {
                for(int i = 0; i < ListCharScreen.charList.size(); ++i) {
                    PlayerShip ship = (PlayerShip)ListCharScreen.charList.get(i);

                    // Each Remove button carries its slot index as arg for action 4 and sits 92 px
                    // above its character.
                    Button delButton = new Button(Strings.textRemove, 4, i, this);
                    delButton.place(ship.posX, ship.posY - 92, null, delButton.caption);
                    delButton.anchor = Graphics.HCENTER | Graphics.VCENTER;
                    this.buttons.add(delButton);
                }
            }
            return;
        } else if(this.state == 0) {
            this.primaryButton = new Button(Strings.textSelect, 0, this);
            if(Game.hasKeypad()) {
                this.centerCommand = this.primaryButton;
            }
            this.leftCommand = this.backButton;
            this.rightCommand = Assets.toSoftKey(this.deleteButton, 2);
        } else if(this.state == 1) {
            // With several characters, state 1 offers Choose and Skip; with one, no commands are
            // shown because the landing sends the selection.
            if(ListCharScreen.charList.size() > 1) {
                this.primaryButton = new Button(Strings.textChoose, 0, this);
                if(Game.hasKeypad()) {
                    this.centerCommand = this.primaryButton;
                }
                this.leftCommand = null;
                this.rightCommand = this.skipButton;
            } else {
                this.centerCommand = null;
                this.leftCommand = null;
                this.rightCommand = null;
            }
        } else if(this.state == 2){
            this.centerCommand = null;
            this.leftCommand = null;
            this.rightCommand = null;
        }

        return;
    }

    /**
     * Nulls charList, so cinitclone must run again before the screen uses the list.
     */
    public static void clears() {
        charList = null;
        pickedSlot = 0;
        pickedId = 0;
        confirmMode = false;
        arrowOffset=0;
        arrowUp= false;
    }
}
