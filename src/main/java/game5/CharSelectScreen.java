/*
 * Runs the character selection screen, with up to three character slots around the bottom centre,
 * an avatar figure, a bobbing selection arrow, and soft buttons rebuilt from the current mode.
 * Buttons built with this screen as listener send ids 0 to 5 to handleCommand. Choosing a
 * character sets a pickup animation. update then walks that unit to the avatar and hops it on, and
 * the instance field state moves from 0 to 1 to 2 as one and then a second character is picked.
 * The static confirmMode switches to a delete/edit mode, where tapping a slot presses
 * confirmButton instead of primaryButton. handleInput and checkTouch move selectedIndex, and paint
 * draws backdrop layers, slots, arrow and labels in a fixed order.
 */
package game5;

public final class CharSelectScreen extends Screen3 {
    /**
     * Slot under the arrow, 0 to 2. handleInput bounds it with wrapIndex against 2, or against the
     * last character index while confirmMode is on.
     */
    private int selectedIndex;
    /**
     * Characters on show; entry i is cast to Player3 and drawn at slotPositions[i].
     */
    public static ObjectList charList;
    private int[][] slotPositions;
    private Button primaryButton;
    private Button secondaryButton;
    private Button confirmButton;
    private Button backButton;
    /**
     * Slot chosen by the first pick in state 0; set to -1 by cinitclone and 0 by clears.
     */
    public static byte selectedSlot;
    /**
     * Id of the first picked character, sent with every later selection request.
     */
    private static short selectedCharId;
    private static boolean confirmMode;
    private int frameCounter = 0;
    private ObjectList buttons = new ObjectList("ListChar_Screen.vecDelButton");
    /**
     * 0 means nothing picked, 1 means one character picked and carried to the avatar, 2 means a
     * second pick is under way; handleInput and checkTouch ignore input in state 2.
     */
    private byte state = 0;
    /**
     * Poses for the pickup animation (animState 2); its 15 entries make the pickup last 15 ticks
     * before the unit starts walking.
     */
    private int[] animFrames = new int[]{8, 8, 8, 9, 9, 9, 10, 10, 10, 10, 10, 10, 10, 10, 10};
    /**
     * Placed at four sevenths of the screen width (width/7 shifted left by 2); e.g. width 280
     * gives x 160, 105 px above the bottom edge.
     */
    private Avatar avatar = new Avatar((short) 0, (Display.screenWidth / 7 << 2), Display.screenHeight - 105, 0, (byte) 2);
    /**
     * Current frame of the arrow sprite sheet, stepped between 0 and frameCount-1 in paint.
     */
    private static int bobOffset;
    private static boolean bobDirectionUp;
    private int hitWidth = 40;
    private int hitHeight = 80;
    private int slideStep = 4;
    /**
     * Kept in tenths; update and paint divide it by 10 to get a small vertical shift for the
     * avatar.
     */
    private int slideOffset;
        
    /**
     * Resets every static field; called from the static initialiser and available to callers that
     * need a fresh list.
     */
    public static void cinitclone() {
        charList = new ObjectList("ListChar_Screen.vecListChar");
        selectedSlot = -1;
        selectedCharId = 0;
        confirmMode = false;
        bobOffset = 0;
        bobDirectionUp = true;
    }
    
    /**
     * Lazily creates the one screen and keeps it in Game.charSelect, so later calls share its
     * instance state.
     */
    public static CharSelectScreen getInstance() {
        if (Game.charSelect == null) {
            Game.charSelect = new CharSelectScreen();
        }
        return Game.charSelect;
    }
    
    public final void goBack() {
        Game.screenMode = 2;
    }
    
    /**
     * Ids come from the buttons built in onEnter and refreshButtons: 0 select/change/edit, 1
     * cancel, 2 delete, 3 the dialog's Ok, 4 a per-slot request carrying the slot in param, 5
     * enter. Each case except an out-of-range id 4 then falls through to super.handleCommand.
     */
    public final void handleCommand(int id, int param) {
        switch (id) {
            case 0:
                // In confirmMode id 0 is the edit button, which only leaves confirm mode.
                if (confirmMode) {
                    confirmMode = false;
                    refreshButtons();
                } else if (selectedIndex > charList.size() - 1) {
                    ScreenManager.instance().open(this);
                } else {
                    Actor unit = (Player3) charList.get(selectedIndex);
                    // A kind 1 unit (labelled with Strings.deletingLabel in update) sends request
                    // 1 with its id instead of being picked.
                    if (unit.kind == 1) {
                        ClientState2.instance().send((byte) 1, unit.id);
                    } else if (state == 0) {
                        selectedSlot = (byte) selectedIndex;
                        selectedCharId = unit.id;
                        unit.animState = 2;
                        unit.frame = 0;
                        state = 1;
                        refreshButtons();
                    } else if (state == 1) {
                        // Picking the already carried character again does nothing; another one
                        // starts its own pickup, and when that ends update presses primaryButton,
                        // which re-enters here with state 2.
                        if (unit.id != selectedCharId) {
                            unit.animState = 2;
                            unit.frame = 0;
                            state = 2;
                            unit.label = Strings.waiting;
                        }
                    } else if (state == 2) {
                        // Second pick: sends the first id together with the second unit's id, then
                        // request 3, and restores the login screen state from its text fields.
                        ClientState2.instance().send(selectedCharId, (byte) 1, unit.id);
                        ClientState2.instance().send((byte) 3);
                        Game.showNotice(Strings.loading, false);
                        ScreenState.restore(Game.currentScreen.userInput.getText(), Game.currentScreen.passInput.getText());
                    }
                }
                break;
            case 1:
                Game.currentScreen.onEnter();
                break;
            case 2:
                if (confirmMode) {
                    // In confirmMode the delete button requests the highlighted slot through case
                    // 4, but only when not running as server; otherwise a dialog asks first, and
                    // its Ok button sends id 3.
                    if (!Game.isServer) {
                        handleCommand(4, this.selectedIndex);
                    }
                } else {
                    Game.showDialog(Strings.deleteConfirm, new Button("Ok", 3, this), true);
                }
                break;
            case 3:
                confirmMode = true;
                refreshButtons();
                Game.hideDialog();
                break;
            case 4:
                // An out-of-range slot returns early, skipping super.handleCommand; a valid one
                // sends request 0 with that unit's id.
                this.selectedIndex = param;
                if (this.selectedIndex >= 0 && this.selectedIndex < charList.size()) {
                    Actor unit = (Player3) charList.get(this.selectedIndex);
                    ClientState2.instance().send((byte) 0, unit.id);
                    Game.showNotice(Strings.loading, true);
                    break;
                }
                return;
            case 5:
                // Enter sends selectedCharId with 0 in place of a second id.
                ClientState2.instance().send(selectedCharId, (byte) 0, (short) 0);
                ClientState2.instance().send((byte) 3);
                ScreenState.restore(Game.currentScreen.userInput.getText(), Game.currentScreen.passInput.getText());
                break;
        }
        super.handleCommand(id, param);
    }
    
    /**
     * Resets the pick state and lays out slot 0 at the centre 50 px above the bottom and slots 1
     * and 2 60 px to each side 40 px above it; e.g. centerX 120, height 320 gives (120,270),
     * (60,280), (180,280).
     */
    public final void onEnter() {
        leftButton = null;
        rightButton = null;
        centerButton = null;
        extraButton = null;
        state = 0;
        confirmMode = false;
        frameCounter = 0;
        slotPositions = ArrayFactory.create(3, 2);
        slotPositions[0][0] = Display.centerX;
        slotPositions[0][1] = Display.screenHeight - 50;
        slotPositions[1][0] = Display.centerX - 60;
        slotPositions[1][1] = Display.screenHeight - 40;
        slotPositions[2][0] = Display.centerX + 60;
        slotPositions[2][1] = Display.screenHeight - 40;
        primaryButton = new Button(Strings.select, 0, this);
        secondaryButton = new Button(Strings.cancel, 1, this);
        secondaryButton = PacketHandlerBase.styleButton(secondaryButton, 1);
        backButton = new Button(Strings.enter, 5, this);
        backButton = PacketHandlerBase.styleButton(backButton, 0);
        if (!Game.isServer) {
            backButton = PacketHandlerBase.styleButton(backButton, 2);
        }
        confirmButton = new Button(Strings.delete, 2, this);
        confirmButton = PacketHandlerBase.styleButton(confirmButton, 2);
        refreshButtons();
        // charList may hold at most three units here, because slotPositions has three rows.
        for (int i = 0; i < charList.size(); i++) {
            Actor unit = (Player3) charList.get(i);
            unit.x = slotPositions[i][0];
            unit.y = slotPositions[i][1];
        }
        Holder.current = null;
        if (Game.backdrop == null) {
            Game.backdrop = new Backdrop();
        }
        // The backdrop is reset only when arriving from neither currentScreen nor the
        // ScreenManager screen, so returning from those keeps its state.
        if (Game.activeScreen != Game.currentScreen && Game.activeScreen != ScreenManager.instance()) {
            Game.backdrop.reset();
        }
        // Selection goes back to slot 0 only when coming from currentScreen.
        if (Game.activeScreen == Game.currentScreen) {
            selectedIndex = 0;
        }
        avatar.visible = true;
        if (Camera.mode != 0) {
            Camera.mode = 0;
            ViewState.reset();
        }
        super.onEnter();
        Game.refresh();
    }
    
    /**
     * Layer order: backdrop back and middle, background, slot buttons, avatar while visible, units
     * or empty-slot markers, arrow, backdrop front, labels, then centerButton last so it sits on
     * top.
     */
    public final void paint(Canvas g) {
        try {
            if (Game.backdrop != null) {
                Game.backdrop.paintBack(g);
                Game.backdrop.paintMiddle(g);
            }
        } catch (Exception e) {
        }
        Drawing.paintBackground(g, Display.centerX);
        for (int i = 0; i < buttons.size(); i++) {
            Button btn = (Button) buttons.get(i);
            btn.draw(g, btn.posX, btn.posY);
        }
        if (avatar.visible) {
            avatar.paintBack(g);
            avatar.paintShadow(g);
            avatar.paintFront(g, Game.palette);
        }
        for (int i = 0; i < 3; i++) {
            if (i < charList.size()) {
                Actor unit = (Player3) charList.get(i);
                unit.paintBase(g, unit.x);
                int drawY = unit.y - unit.lift;
                // A unit that has taken over the avatar draws it behind and in front of itself,
                // and bobs with slideOffset/10 instead of its lift.
                if (unit.avatarRef != null) {
                    unit.avatarRef.paintBack(g);
                    unit.avatarRef.paintShadow(g);
                    drawY = unit.y - slideOffset / 10;
                }
                unit.paintBody(g, unit.x, drawY, unit.facing, unit.pose);
                if (unit.avatarRef != null) {
                    unit.avatarRef.paintFront(g, Game.palette);
                }
            } else if (!confirmMode) {
                g.drawImage(Actor.cursorImage, slotPositions[i][0] + 1, slotPositions[i][1], 3);
                if (i < 2 || charList.size() > 1) {
                    PacketHandlerBase.drawPanel(g, slotPositions[i][0] - 18, slotPositions[i][1] - 32, 36, 16, (byte) 1, 4);
                    Fonts.font.drawString(g, Strings.emptySlot, slotPositions[i][0], slotPositions[i][1] - 30, 2);
                }
            }
            // The arrow is drawn only while online; in confirmMode a lock icon replaces it.
            if (i == selectedIndex && Game.isOnline()) {
                if (confirmMode) {
                    g.drawImage(PacketHandlerBase.lockIcon, slotPositions[i][0], slotPositions[i][1] - 52, 3);
                } else {
                    int arrowX = slotPositions[i][0];
                    int arrowY = slotPositions[i][1] - 52;
                    // A one-frame sheet is bobbed by position instead, rising 0 to 4 px as
                    // Game.frame counts modulo 5.
                    if (PacketHandlerBase.spriteSheet.frameCount == 1) {
                        g.drawImage(PacketHandlerBase.spriteSheet.image, arrowX, arrowY - Game.frame % 5, 3);
                    } else {
                        // step the arrow frame back and forth, one step every third tick
                        if (bobDirectionUp) {
                            if (Game.frame % 3 == 0) {
                                bobOffset++;
                            }
                            // e.g. with 4 frames the offset runs 0,1,2,3,2,1,0, one step every
                            // third frame, so a full sweep takes about 18 frames.
                            if (bobOffset >= PacketHandlerBase.spriteSheet.frameCount - 1) {
                                bobDirectionUp = false;
                            }
                        } else {
                            if (Game.frame % 3 == 0) {
                                bobOffset--;
                            }
                            if (bobOffset <= 0) {
                                bobDirectionUp = true;
                            }
                        }
                        PacketHandlerBase.spriteSheet.paintFrame(bobOffset, arrowX, arrowY - 3, 0, 3, g);
                    }
                }
            }
        }
        if (Game.backdrop != null) {
            Game.backdrop.paintFront(g);
        }
        for (int i = 0; i < charList.size(); i++) {
            if (i < charList.size()) {
                Actor unit = (Player3) charList.get(i);
                // Labels and status are shifted by 6 for kind 1 units, 3 for kind 2, and 0
                // otherwise.
                byte offset = 0;
                if (unit.kind == 1) {
                    offset = 6;
                } else if (unit.kind == 2) {
                    offset = 3;
                }
                unit.paintLabel(g, offset, -1);
                unit.paintStatus(g, offset);
                if (unit.overlay != null) {
                    unit.overlay.paint(g);
                }
            }
        }
        if (centerButton != null) {
            centerButton.draw(g, centerButton.posX, centerButton.posY);
        }
    }
    
    public final void update() {
        Drawing.select(Drawing.defaultStyle);
        // slideStep flips at random with odd 1 in 40 each tick; with the clamp below the offset
        // stays between -54 and 4, so slideOffset/10 moves the avatar between -5 and 0.
        avatar.moveTo(Display.screenWidth / 7 << 2, Display.screenHeight - 105, slideOffset / 10, (byte) avatar.frameState);
        if (MathUtil.random(40) == 0) {
            if (MathUtil.random(2) == 0) {
                slideStep = 4;
            } else {
                slideStep = -4;
            }
        }
        // keep the slide between -50 and 0
        if (slideOffset > 0 && slideStep > 0) {
            slideStep = -4;
        } else if (slideOffset < -50 && slideStep < 0) {
            slideStep = 4;
        }
        slideOffset += slideStep;
        if (Game.backdrop != null) {
            Game.backdrop.update();
        }
        // Every 100 ticks one slot, cycling 0,1,2, refreshes its label with a prefix and formatted
        // value. A plain unit instead adds 90, so after frameCounter 100 on slot 1 the counter
        // becomes 191 and slot 2 comes up at 200.
        if (frameCounter % 100 == 0) {
            int idx = (frameCounter / 100) % 3;
            if (idx < charList.size()) {
                Actor unit = (Player3) charList.get(idx);
                if (unit.kind == 1) {
                    unit.label = new StringBuffer(String.valueOf(Strings.deletingLabel)).append(" ").append(MathUtil.formatNumber((int) unit.value)).toString();
                } else if (unit.kind == 2) {
                    unit.label = new StringBuffer(String.valueOf(Strings.lockedLabel)).append(" ").append(MathUtil.formatNumber((int) unit.value)).toString();
                } else {
                    frameCounter += 90;
                }
            }
        }
        // Per-unit animation: 0 idles through idleFrames, 2 runs the pickup, 1 walks, 5 hops onto
        // the avatar. frame is advanced before the state is checked.
        for (int i = 0; i < charList.size(); i++) {
            Actor unit = (Player3) charList.get(i);
            unit.prevY = unit.y;
            unit.setDepth(14);
            unit.updateAnim();
            unit.frame++;
            if (unit.animState == 0) {
                if (unit.frame > unit.idleFrames.length - 1) {
                    unit.frame = 0;
                }
                unit.pose = unit.idleFrames[unit.frame];
            } else if (unit.animState == 2) {
                if (unit.frame > animFrames.length - 1) {
                    unit.frame = 0;
                    unit.animState = 1;
                    unit.targetX = avatar.x - 10;
                    unit.targetY = avatar.y + 24;
                    // In state 2 the end of the second pickup presses primaryButton, running case
                    // 0 to send both ids.
                    if (state == 2) {
                        primaryButton.press();
                    }
                } else {
                    unit.pose = animFrames[unit.frame];
                }
            } else if (unit.animState == 1) {
                if (unit.frame > unit.walkFrames.length - 1) {
                    unit.frame = 0;
                }
                unit.pose = unit.walkFrames[unit.frame];
                unit.x += unit.vx;
                unit.y += unit.vy;
                // Within 12 px of the target, the hop starts with a velocity that covers the
                // remaining distance in six steps. In state 1 it aims at the avatar itself,
                // otherwise 2 px higher.
                if (Actor.distance(unit.x, unit.y, unit.targetX, unit.targetY) < 12) {
                    unit.vx = 0;
                    unit.vy = 0;
                    unit.animState = 5;
                    if (state == 1) {
                        unit.vx = (avatar.x - 10 - unit.x) / 6;
                        unit.vy = (avatar.y - unit.y) / 6;
                    } else {
                        unit.vx = (avatar.x - 10 - unit.x) / 6;
                        unit.vy = (avatar.y - 2 - unit.y) / 6;
                    }
                    unit.frame = 0;
                    unit.facing = 2;
                    unit.frameState = 2;
                } else {
                    unit.advanceMove();
                }
            } else if (unit.animState == 5) {
                unit.x += unit.vx;
                unit.y += unit.vy;
                unit.pose = 60;
                // Since frame is 0 when the hop begins and is incremented first, lift goes 10, 12,
                // 12, 7, 2 over frames 1 to 5, and frame 5 lands.
                if (unit.frame < 2) {
                    unit.lift = (unit.frame + 1) * 5;
                } else if (unit.frame == 2 || unit.frame == 3) {
                    unit.lift = 12;
                } else if (unit.lift > 3) {
                    unit.lift = 12 - (unit.frame - 3) * 5;
                }
                if (unit.frame == 5) {
                    unit.lift = 0;
                    unit.animState = 0;
                    unit.vx = 0;
                    unit.vy = 0;
                    // The first picked unit takes the avatar's place, hides it and carries it via
                    // avatarRef; the second lands 20 px further left.
                    if (state == 1) {
                        unit.x = avatar.x - 10;
                        unit.y = avatar.y;
                        avatar.visible = false;
                        unit.avatarRef = avatar;
                        if (charList.size() > 1) {
                            unit.label = Strings.selectedLabel;
                        }
                    } else {
                        unit.x = avatar.x - 30;
                        unit.y = avatar.y - 2;
                    }
                    // With only one character, landing sends the selection at once, since no
                    // second pick is possible.
                    if (charList.size() == 1) {
                        ClientState2.instance().send(selectedCharId, (byte) 0, unit.id);
                        ClientState2.instance().send((byte) 3);
                        Game.showNotice(Strings.loading, false);
                    }
                    // Leaves the unit loop, so remaining units skip their update this tick.
                    break;
                }
            }
        }
        frameCounter++;
        // While one character is carried, the selection steps one slot per tick off the picked
        // slot or an out-of-range index; handleInput then wraps it.
        if (state == 1 && charList.size() > 1) {
            if (selectedIndex < 0 || selectedIndex >= charList.size() || selectedIndex == selectedSlot) {
                selectedIndex++;
            }
        }
    }
    
    public final void handleInput() {
        if (state == 2) {
            return;
        }
        // Key 0 cycles 0→1→2→0. In state 1 with slot 1 picked it only moves 2 to 0, so the arrow
        // alternates between 0 and 2. With one character it only moves from slot 0.
        if (Game.isKeyDown(0)) {
            if (state == 1 && selectedSlot == 1) {
                if (selectedIndex == 2) {
                    selectedIndex = 0;
                }
            } else if (selectedIndex == 0 || charList.size() > 1) {
                if (selectedIndex == 0) {
                    selectedIndex = 1;
                } else if (selectedIndex == 1) {
                    selectedIndex = 2;
                } else if (selectedIndex == 2) {
                    selectedIndex = 0;
                }
            }
            Game.consumeKey(0);
        } else if (Game.isKeyDown(2)) {
            if (state == 1 && selectedSlot == 0) {
                if (selectedIndex == 1) {
                    selectedIndex = 2;
                }
            } else if (selectedIndex == 1 || charList.size() > 1) {
                if (selectedIndex == 0) {
                    selectedIndex = 2;
                } else if (selectedIndex == 1) {
                    selectedIndex = 0;
                } else if (selectedIndex == 2) {
                    selectedIndex = 1;
                }
            }
            Game.consumeKey(2);
        }
        int max;
        if (confirmMode) {
            max = charList.size() - 1;
        } else {
            max = 2;
        }
        selectedIndex = PacketHandlerBase.wrapIndex(selectedIndex, max, true);
        super.handleInput();
    }
    
    /**
     * Each slot's hit box is hitWidth wide, centred, and hitHeight tall ending 10 px below the
     * slot point; slot (120,270) gives x 100 to 140, y 200 to 280.
     */
    public final void checkTouch() {
        if (state == 2) {
            return;
        }
        if (Game.touched) {
            for (int i = 0; i < slotPositions.length; i++) {
                if (Game.isInside(slotPositions[i][0] - hitWidth / 2, slotPositions[i][1] - hitHeight + 10, hitWidth, hitHeight)) {
                    if (confirmMode) {
                        // Confirm mode accepts only occupied slots, while normal mode also accepts
                        // the first empty slot (i equal to the count). The touch is consumed
                        // either way.
                        if (i < charList.size()) {
                            selectedIndex = i;
                            confirmButton.press();
                        }
                    } else if (i <= charList.size()) {
                        selectedIndex = i;
                        primaryButton.press();
                    }
                    Game.touched = false;
                    break;
                }
            }
        }
        // Per-slot buttons are updated on every call, touched or not.
        for (int i = 0; i < buttons.size(); i++) {
            Button btn = (Button) buttons.get(i);
            btn.update();
        }
        super.checkTouch();
    }
    
    /**
     * Rebuilds the soft buttons for the current mode. Confirm mode puts delete on the left when
     * online, edit in the centre, cancel on the right, and, when running as server, a button 92 px
     * above each character sending id 4 with its slot.
     */
    private void refreshButtons() {
        buttons.clear();
        if (confirmMode) {
            if (Game.isOnline()) {
                confirmButton = new Button(Strings.delete, 2, this);
                leftButton = confirmButton;
            }
            primaryButton = new Button(Strings.edit, 0, this);
            primaryButton = PacketHandlerBase.styleButton(primaryButton, 2);
            centerButton = primaryButton;
            rightButton = secondaryButton;
            if (Game.isServer) {
                for (int i = 0; i < charList.size(); i++) {
                    Actor unit = (Player3) charList.get(i);
                    Button eb = new Button(Strings.slot, 4, i, this);
                    eb.place(unit.x, unit.y - 92, null, eb.anchor);
                    eb.priority = 3;
                    buttons.add(eb);
                }
            }
        } else if (state == 0) {
            primaryButton = new Button(Strings.select, 0, this);
            if (Game.isOnline()) {
                leftButton = primaryButton;
            }
        } else if (state == 1) {
            // With a single character, state 1 shows no buttons because update sends the selection
            // itself on landing.
            if (charList.size() > 1) {
                primaryButton = new Button(Strings.change, 0, this);
                if (Game.isOnline()) {
                    leftButton = primaryButton;
                }
                rightButton = null;
                centerButton = backButton;
            } else {
                leftButton = null;
                rightButton = null;
                centerButton = null;
            }
        } else if (state == 2) {
            leftButton = null;
            rightButton = null;
            centerButton = null;
        }
    }
    
    /**
     * Leaves charList null, so the list must be set again before paint, update or input use it.
     */
    public static void clears() {
        charList = null;
        selectedSlot = 0;
        selectedCharId = 0;
        confirmMode = false;
        bobOffset = 0;
        bobDirectionUp = false;
    }
    
    static {
        // Registers the class under id 8, then sets the static defaults.
        Static.regClass(8);
        cinitclone();
    }
}
