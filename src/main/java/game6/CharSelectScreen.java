/*
 * Runs the character-selection screen: up to three slots, a bobbing companion sprite, and a
 * pick-then-pair flow that ends in a network selection request. onEnter lays out slot positions,
 * rebuilds the buttons and places each character. handleKeys and handleClick move `selected` and
 * click labels whose ids come back through onButton, which advances `state` from 0 to 1 to 2 and
 * starts the characters' animations. update runs each character's animation state machine and,
 * when the second pick's animation ends, clicks actionButton again to send the request. The static
 * fields (charList, listMode, pendingId, pendingIndex, cursor pulse) outlive instances and are
 * reset by clears or cinitclone.
 */
package game6;

public final class CharSelectScreen extends BaseScreen
{
    /**
     * Counts update calls; every 100th value picks a slot whose status message is refreshed.
     */
    private int tick = 0;

    /**
     * Per-character remove labels, filled by refreshButtons only in list mode with touch input,
     * then drawn in render and polled in handleClick.
     */
    private ObjectList deleteButtons = new ObjectList("ListChar_Screen.vecDelButton");

    /**
     * Characters shown on the screen; index i is drawn at row i of buttonPos.
     */
    public static ObjectList charList;

    /**
     * Highlighted slot index; a value equal to charList.size() points at the first empty slot,
     * which makes action 0 go back.
     */
    private int selected;

    /**
     * Frame sequence for a character in state 2; its 15 entries make that animation last 15
     * updates before the character switches to state 1.
     */
    private int[] walkFrames;

    private Label actionButton;

    private Label leftButton;

    private Label confirmButton;

    private Label extraButton;

    /**
     * Selection phase: 0 nothing picked, 1 first character picked and walking to the companion, 2
     * second character picked and its send pending.
     */
    private byte state;

    /**
     * True while deleting characters; the action button then reads cancel and clicks target
     * deletion.
     */
    private static boolean listMode;

    /**
     * Entity id of the first pick, sent as the first argument of every sendSelectChar call.
     */
    private static short pendingId;

    /**
     * Slot of the first pick; update moves `selected` off it and handleKeys limits navigation
     * around it.
     */
    public static byte pendingIndex;

    /**
     * Companion sprite that a picked character walks to; after the first pick it is hidden and
     * drawn as that character's petEntity instead.
     */
    private Companion heroSprite;

    /**
     * Current frame of the multi-frame cursor, moved back and forth by render.
     */
    private static int cursorPulse;

    private static boolean pulseUp;

    /**
     * Click box size for each slot, centred horizontally on the slot's x.
     */
    private int buttonWidth;

    private int buttonHeight;

    /**
     * Three rows of {x, y} slot anchor points, set in onEnter.
     */
    private int[][] buttonPos;

    /**
     * Vertical bob step of plus or minus 4; scrollOffset moves between -52 and 4 when it starts at
     * 0, and render and update use scrollOffset / 10.
     */
    private int scrollStep;

    private int scrollOffset;

    public static CharSelectScreen getInstance()
    {
        if(Game.instance == null)
            Game.instance = new CharSelectScreen();
        return Game.instance;
    }

    /**
     * Places the companion at four sevenths of the screen width, since (w / 7) << 2 is (w / 7) *
     * 4; a 240-wide screen gives x = 136.
     */
    public CharSelectScreen()
    {
        state = 0;
        walkFrames = new int[] {
            8, 8, 8, 9, 9, 9, 10, 10, 10, 10, 
            10, 10, 10, 10, 10
        };
        buttonWidth = 40;
        buttonHeight = 80;
        scrollStep = 4;
        heroSprite = new Companion((short)0, Display.screenWidth / 7 << 2, Display.screenHeight - 105, 0, (byte)2);
    }

    public final void closeScreen()
    {
        Game.gameState = 2;
    }

    /**
     * Ids: 0 action, 1 back, 2 delete, 3 enter list mode, 4 delete request for slot `category`, 5
     * skip pairing; every path except an invalid id 4 ends in super.onButton.
     */
    public final void onButton(int id, int category)
    {
        switch(id)
        {
        default:
            break;

        case 0: // '\0'
            // In list mode the action label reads cancel, so it only leaves list mode.
            if(listMode)
            {
                listMode = false;
                refreshButtons();
            } else
            if(selected > charList.size() - 1)
                Navigator.getInstance().goBack(this);
            else
            {
                // Reached only when `selected` holds a character; the empty-slot index goes back
                // through Navigator instead.
                Player3 pc = (ShipActor)charList.get(selected);
                // A character with pvpFlag 1 is not picked; request 1 with its id is sent instead.
                if(pc.pvpFlag == 1)
                {
                    Network.getInstance().sendRequest((byte)1, pc.entityId);
                    break;
                }
                // First pick: remember its slot and id, then start its state-2 animation from
                // frame 0.
                if(state == 0)
                {
                    pendingIndex = (byte)selected;
                    pendingId = pc.entityId;
                    pc.state = 2;
                    pc.frameIndex = 0;
                    state = 1;
                    refreshButtons();
                } else
                if(state == 1)
                {
                    // The second pick must differ from the first; choosing the same character
                    // again does nothing.
                    if(pc.entityId != pendingId)
                    {
                        pc.state = 2;
                        pc.frameIndex = 0;
                        state = 2;
                        pc.pendingMessage = Strings.secondPickText;
                    }
                } else
                if(state == 2)
                {
                    // Pairing request: first id, mode 1, second id; case 5 and update use mode 0
                    // instead.
                    Network.getInstance().sendSelectChar(pendingId, (byte)1, pc.entityId);
                    Network.getInstance().sendRequest((byte)3);
                    Game.showDialog(Strings.waitText, false);
                    DataChecksum.verify(Game.screenStack.accountField.getText(), Game.screenStack.passwordField.getText());
                }
            }
            break;

        case 1: // '\001'
            Game.screenStack.onEnter();
            break;

        case 2: // '\002'
            if(listMode)
            {
                // Without touch input the delete key deletes the highlighted slot directly; touch
                // users get per-character remove labels instead.
                if(!Game.touchMode)
                    onButton(4, selected);
            } else
            {
                // The warning's Ok label has id 3, so confirming it switches to list mode.
                Game.showDialog(Strings.deleteWarning, new Label("Ok", 3, this), true);
            }
            break;

        case 3: // '\003'
            listMode = true;
            refreshButtons();
            Game.refresh();
            break;

        case 4: // '\004'
        {
            // `category` carries the slot index; the remove labels are built with their slot i.
            selected = category;
            if(selected >= 0 && selected < charList.size())
            {
                Player3 pc = (ShipActor)charList.get(selected);
                Network.getInstance().sendRequest((byte)0, pc.entityId);
                Game.showDialog(Strings.waitText, true);
                break;
            }
            // An out-of-range slot returns without calling super.onButton.
            return;
        }

        case 5: // '\005'
            Network.getInstance().sendSelectChar(pendingId, (byte)0, (short)0);
            Network.getInstance().sendRequest((byte)3);
            DataChecksum.verify(Game.screenStack.accountField.getText(), Game.screenStack.passwordField.getText());
            break;
        }
        super.onButton(id, category);
    }

    /**
     * Resets focus, phase and tick, lays out slots and buttons, and snaps each character to its
     * slot, so any walk left from a previous visit is undone.
     */
    public final void onEnter()
    {
        focusButton = null;
        leftFocus = null;
        footerButton = null;
        extraFocus = null;
        state = 0;
        listMode = false;
        tick = 0;
        // Slot 0 sits centred 50 px above the bottom; slots 1 and 2 sit 60 px to either side and
        // 10 px lower.
        buttonPos = ArrayFactory.create(3, 2);
        buttonPos[0][0] = Display.centerX;
        buttonPos[0][1] = Display.screenHeight - 50;
        buttonPos[1][0] = Display.centerX - 60;
        buttonPos[1][1] = Display.screenHeight - 40;
        buttonPos[2][0] = Display.centerX + 60;
        buttonPos[2][1] = Display.screenHeight - 40;
        actionButton = new Label(Strings.selectLabel, 0, this);
        leftButton = new Label(Strings.backLabel, 1, this);
        leftButton = PacketHandler2.configure(leftButton, 1);
        extraButton = new Label(Strings.skipLabel, 5, this);
        extraButton = PacketHandler2.configure(extraButton, 0);
        if(!Game.touchMode)
            extraButton = PacketHandler2.configure(extraButton, 2);
        confirmButton = new Label(Strings.deleteLabel, 2, this);
        confirmButton = PacketHandler2.configure(confirmButton, 2);
        refreshButtons();
        for(int i = 0; i < charList.size(); i++)
        {
            Player3 pc = (ShipActor)charList.get(i);
            pc.posX = buttonPos[i][0];
            pc.posY = buttonPos[i][1];
        }

        Renderer.session = null;
        if(Game.effects == null)
            Game.effects = new EffectLayer();
        // Effects restart only when arriving from neither screenStack nor Navigator, and the
        // selection resets to slot 0 only when coming from screenStack.
        if(Game.previousScreen != Game.screenStack && Game.previousScreen != Navigator.getInstance())
            Game.effects.reset();
        if(Game.previousScreen == Game.screenStack)
            selected = 0;
        heroSprite.visible = true;
        if(Camera.mode != 0)
        {
            Camera.mode = 0;
            Viewport.reset();
        }
        super.onEnter();
        Game.refreshScreen();
    }

    /**
     * Draw order: effect background, spawned effects, remove labels, companion, three slots with
     * the cursor, effect foreground, character overlays, and the footer button last so it lies on
     * top.
     */
    public final void render(Graphics g)
    {
        // An exception from the effect layer is swallowed so the rest of the screen still draws.
        try
        {
            if(Game.effects != null)
            {
                Game.effects.drawBackground(g);
                Game.effects.drawLayer(g);
            }
        }
        catch(Exception ex) { }
        EffectSpawner.drawEffects(g, Display.centerX);
        for(int i = 0; i < deleteButtons.size(); i++)
        {
            Label btn = (Label)deleteButtons.get(i);
            btn.draw(g, btn.posX, btn.posY);
        }

        if(heroSprite.visible)
        {
            heroSprite.draw(g);
            heroSprite.drawOverlay(g);
            heroSprite.drawShadow(g, Game.viewOffset);
        }
        for(int i = 0; i < 3; i++)
        {
            if(i < charList.size())
            {
                Player3 pc = (ShipActor)charList.get(i);
                pc.drawIcon(g, pc.posX);
                // During the hop of state 5, jumpHeight lifts the character off its y.
                int drawY = pc.posY - pc.jumpHeight;
                // A paired character draws the companion with it and bobs with scrollOffset / 10
                // instead of jumping.
                if(pc.petEntity != null)
                {
                    pc.petEntity.draw(g);
                    pc.petEntity.drawOverlay(g);
                    drawY = pc.posY - scrollOffset / 10;
                }
                pc.draw(g, pc.posX, drawY, pc.facing, pc.currentFrame);
                if(pc.petEntity != null)
                    pc.petEntity.drawShadow(g, Game.viewOffset);
            } else
            if(!listMode)
            {
                g.drawImage(Player3.sharedSprite, buttonPos[i][0] + 1, buttonPos[i][1], 3);
                // Slots 0 and 1 always label an empty slot; slot 2 is labelled only when two
                // characters exist, so with one character slot 2 shows the bare sprite.
                if(i < 2 || charList.size() > 1)
                {
                    PacketHandler2.drawPanel(g, buttonPos[i][0] - 18, buttonPos[i][1] - 32, 36, 16, (byte)1, 4);
                    Fonts.smallFont.drawText(g, Strings.emptySlotLabel, buttonPos[i][0], buttonPos[i][1] - 30, 2);
                }
            }
            if(i == selected && Game.canAct())
            {
                if(listMode)
                {
                    g.drawImage(PacketHandler2.cursorSprite, buttonPos[i][0], buttonPos[i][1] - 52, 3);
                } else
                {
                    int x = buttonPos[i][0];
                    int y = buttonPos[i][1] - 52;
                    Graphics g2 = g;
                    int cursorX = x;
                    int cursorY = y;
                    // A one-frame cursor bounces up by frameCounter % 5, that is 0 to 4 px.
                    if(PacketHandler2.cursorAnim.frameCount == 1)
                    {
                        g2.drawImage(PacketHandler2.cursorAnim.image, cursorX, cursorY - Game.frameCounter % 5, 3);
                    } else
                    {
                        // ping-pong through the cursor animation frames
                        if(pulseUp)
                        {
                            // The frame advances only when frameCounter is a multiple of 3; with 4
                            // frames the index runs 0,1,2,3,2,1,0 and repeats.
                            if(Game.frameCounter % 3 == 0)
                                cursorPulse++;
                            if(cursorPulse >= PacketHandler2.cursorAnim.frameCount - 1)
                                pulseUp = false;
                        } else
                        {
                            if(Game.frameCounter % 3 == 0)
                                cursorPulse--;
                            if(cursorPulse <= 0)
                                pulseUp = true;
                        }
                        PacketHandler2.cursorAnim.drawFrame(cursorPulse, cursorX, cursorY - 3, 0, 3, g2);
                    }
                }
            }
        }

        if(Game.effects != null)
            Game.effects.drawForeground(g);
        for(int i = 0; i < charList.size(); i++)
        {
            if(i < charList.size())
            {
                Player3 pc = (ShipActor)charList.get(i);
                // pvpFlag 1 draws with palette 6, pvpFlag 2 with palette 3, all others with 0.
                int palette = 0;
                if(pc.pvpFlag == 1)
                    palette = 6;
                else
                if(pc.pvpFlag == 2)
                    palette = 3;
                pc.draw(g, (byte)palette, -1);
                pc.draw(g, (byte)palette);
                if(pc.chatBubble != null)
                    pc.chatBubble.render(g);
            }
        }

        if(footerButton != null)
            footerButton.draw(g, footerButton.posX, footerButton.posY);
    }

    public final void update()
    {
        EffectSpawner.update(EffectSpawner.activeEffects);
        // The companion is repositioned each frame at its fixed anchor plus the bob offset
        // scrollOffset / 10.
        heroSprite.setPosition(Display.screenWidth / 7 << 2, Display.screenHeight - 105, scrollOffset / 10, (byte)heroSprite.animIndex);
        // random vertical bobbing of the hero sprite
        if(RandomUtil.nextInt(40) == 0)
            if(RandomUtil.nextInt(2) == 0)
                scrollStep = 4;
            else
                scrollStep = -4;
        // Turn the step around at the limits: from 0 upward the offset reaches 4 then falls; going
        // down it reaches -52 then rises.
        if(scrollOffset > 0 && scrollStep > 0)
            scrollStep = -4;
        else
        if(scrollOffset < -50 && scrollStep < 0)
            scrollStep = 4;
        scrollOffset += scrollStep;
        if(Game.effects != null)
            Game.effects.update();
        // Slot tick / 100 % 3 is checked, e.g. tick 400 gives slot 1; a flagged character gets its
        // prefix and formatted riseTicks, while an unflagged one adds 90 so the next slot comes 10
        // updates later.
        if(tick % 100 == 0)
        {
            int idx = tick / 100 % 3;
            if(idx < charList.size())
            {
                Player3 pc = (ShipActor)charList.get(idx);
                if(pc.pvpFlag == 1)
                    pc.pendingMessage = (new StringBuffer(String.valueOf(Strings.deletingPrefix))).append(" ").append(RandomUtil.formatDuration((int)pc.riseTicks)).toString();
                else
                if(pc.pvpFlag == 2)
                    pc.pendingMessage = (new StringBuffer(String.valueOf(Strings.lockedPrefix))).append(" ").append(RandomUtil.formatDuration((int)pc.riseTicks)).toString();
                else
                    tick += 90;
            }
        }
        // Character states: 0 loops idleFrames; 2 plays walkFrames once, then aims beside the
        // companion as state 1; 1 walks until within 12 units, then hops as state 5; 5 lands and
        // returns to 0.
        for(int i = 0; i < charList.size(); i++)
        {
            Player3 pc = (ShipActor)charList.get(i);
            pc.prevPosY = pc.posY;
            pc.updateTimer(14);
            pc.updateStatus();
            pc.frameIndex++;
            if(pc.state == 0)
            {
                if(pc.frameIndex > pc.idleFrames.length - 1)
                    pc.frameIndex = 0;
                pc.currentFrame = pc.idleFrames[pc.frameIndex];
            } else
            if(pc.state == 2)
            {
                if(pc.frameIndex > walkFrames.length - 1)
                {
                    pc.frameIndex = 0;
                    pc.state = 1;
                    pc.targetX = heroSprite.posX - 10;
                    pc.targetY = heroSprite.posY + 24;
                    // When the second pick's animation ends, actionButton re-enters onButton(0)
                    // with state 2, which sends the pairing request.
                    if(state == 2)
                        actionButton.click();
                } else
                {
                    pc.currentFrame = walkFrames[pc.frameIndex];
                }
            } else
            if(pc.state == 1)
            {
                // State 1 uses the character's own walkFrames, not this screen's.
                if(pc.frameIndex > pc.walkFrames.length - 1)
                    pc.frameIndex = 0;
                pc.currentFrame = pc.walkFrames[pc.frameIndex];
                pc.posX += pc.velocityX;
                pc.posY += pc.velocityY;
                if(Player3.distance(pc.posX, pc.posY, pc.targetX, pc.targetY) < 12)
                {
                    pc.velocityX = 0;
                    pc.velocityY = 0;
                    pc.state = 5;
                    if(state == 1)
                    {
                        // Velocity is one sixth of the gap, so the hop covers it in about six
                        // updates; a 60 px gap moves 10 px per update, with integer division
                        // dropping remainders.
                        pc.velocityX = (heroSprite.posX - 10 - pc.posX) / 6;
                        pc.velocityY = (heroSprite.posY - pc.posY) / 6;
                    } else
                    {
                        pc.velocityX = (heroSprite.posX - 10 - pc.posX) / 6;
                        pc.velocityY = (heroSprite.posY - 2 - pc.posY) / 6;
                    }
                    pc.frameIndex = 0;
                    pc.facing = 2;
                    pc.moveDirection = 2;
                } else
                {
                    pc.moveToTarget();
                }
            } else
            if(pc.state == 5)
            {
                pc.posX += pc.velocityX;
                pc.posY += pc.velocityY;
                pc.currentFrame = 60;
                // With frameIndex already incremented, the hop heights are 10, 12, 12 and 7 for
                // frames 1 to 4, and the character lands at frame 5.
                if(pc.frameIndex < 2)
                    pc.jumpHeight = (pc.frameIndex + 1) * 5;
                else
                if(pc.frameIndex == 2 || pc.frameIndex == 3)
                    pc.jumpHeight = 12;
                else
                if(pc.jumpHeight > 3)
                    pc.jumpHeight = 12 - (pc.frameIndex - 3) * 5;
                if(pc.frameIndex == 5)
                {
                    pc.jumpHeight = 0;
                    pc.state = 0;
                    pc.velocityX = 0;
                    pc.velocityY = 0;
                    // First pick: snap beside the companion, hide it and attach it as petEntity;
                    // second pick: stand 30 px left and 2 px above it.
                    if(state == 1)
                    {
                        pc.posX = heroSprite.posX - 10;
                        pc.posY = heroSprite.posY;
                        heroSprite.visible = false;
                        pc.petEntity = heroSprite;
                        if(charList.size() > 1)
                            pc.pendingMessage = Strings.pairedText;
                    } else
                    {
                        pc.posX = heroSprite.posX - 30;
                        pc.posY = heroSprite.posY - 2;
                    }
                    // With a single character there is no second pick, so the request is sent here
                    // in mode 0 with that character's id.
                    if(charList.size() == 1)
                    {
                        Network.getInstance().sendSelectChar(pendingId, (byte)0, pc.entityId);
                        Network.getInstance().sendRequest((byte)3);
                        Game.showDialog(Strings.waitText, false);
                    }
                    // Leaves the character loop, so the later characters skip this update.
                    break;
                }
            }
        }

        tick++;
        // While pairing, `selected` is pushed off the first pick or an out-of-range index; e.g.
        // pendingIndex 0 and selected 0 give 1, and handleKeys wraps it later.
        if(state == 1 && charList.size() > 1 && (selected < 0 || selected >= charList.size() || selected == pendingIndex))
            selected++;
    }

    public final void handleKeys()
    {
        // Input is ignored while the second pick animates and its request is pending.
        if(state == 2)
            return;
        if(Game.isKeyPressed(0))
        {
            // With the first pick in slot 1, key 0 may only move from slot 2 to slot 0.
            if(state == 1 && pendingIndex == 1)
            {
                if(selected == 2)
                    selected = 0;
            } else
            if(selected == 0 || charList.size() > 1)
            {
                // Key 0 cycles 0→1→2→0; with one character it moves only from slot 0, so it
                // reaches the empty slot 1 and stops.
                if(selected == 0)
                    selected = 1;
                else
                if(selected == 1)
                    selected = 2;
                else
                if(selected == 2)
                    selected = 0;
            }
            Game.consumeKey(0);
        } else
        if(Game.isKeyPressed(2))
        {
            if(state == 1 && pendingIndex == 0)
            {
                if(selected == 1)
                    selected = 2;
            } else
            if(selected == 1 || charList.size() > 1)
            {
                // Key 2 cycles 0→2→1→0; in phase 1 with the first pick in slot 0, only the move
                // from slot 1 to slot 2 is allowed.
                if(selected == 0)
                    selected = 2;
                else
                if(selected == 1)
                    selected = 0;
                else
                if(selected == 2)
                    selected = 1;
            }
            Game.consumeKey(2);
        }
        // Passes the upper bound to wrapIndex: the last character index in list mode, slot 2
        // otherwise.
        if(listMode)
            selected = PacketHandler2.wrapIndex(selected, charList.size() - 1, true);
        else
            selected = PacketHandler2.wrapIndex(selected, 2, true);
        super.handleKeys();
    }

    public final void handleClick()
    {
        if(state == 2)
            return;
        if(Game.mouseClicked)
        {
            for(int i = 0; i < buttonPos.length; i++)
            {
                // Hit box: 40 px wide around x, from 70 px above y to 10 px below it.
                if(!Game.isInside(buttonPos[i][0] - buttonWidth / 2, (buttonPos[i][1] - buttonHeight) + 10, buttonWidth, buttonHeight))
                    continue;
                if(listMode)
                {
                    if(i < charList.size())
                    {
                        selected = i;
                        confirmButton.click();
                    }
                } else
                if(i <= charList.size())
                {
                    selected = i;
                    actionButton.click();
                }
                // The click is consumed so the parent handler does not act on it as well.
                Game.mouseClicked = false;
                break;
            }

        }
        for(int i = 0; i < deleteButtons.size(); i++)
        {
            Label btn = (Label)deleteButtons.get(i);
            btn.updateTouch();
        }

        super.handleClick();
    }

    /**
     * Rebuilds the remove labels and the focus, left and footer buttons for the current mode and
     * phase; onButton calls it after each change of listMode or state.
     */
    private void refreshButtons()
    {
        deleteButtons.clear();
        if(listMode)
        {
            if(Game.canAct())
            {
                confirmButton = new Label(Strings.deleteLabel, 2, this);
                focusButton = confirmButton;
            }
            actionButton = new Label(Strings.cancelLabel, 0, this);
            actionButton = PacketHandler2.configure(actionButton, 2);
            footerButton = actionButton;
            leftFocus = leftButton;
            if(Game.touchMode)
            {
                for(int i = 0; i < charList.size(); i++)
                {
                    Player3 pc = (ShipActor)charList.get(i);
                    Label btn = new Label(Strings.removeLabel, 4, i, this);
                    // Each remove label sits 92 px above its character.
                    btn.setPosition(pc.posX, pc.posY - 92, null, btn.anchor);
                    btn.alignment = 3;
                    deleteButtons.add(btn);
                }

            }
        } else
        if(state == 0)
        {
            actionButton = new Label(Strings.selectLabel, 0, this);
            if(Game.canAct())
                focusButton = actionButton;
        } else
        if(state == 1)
        {
            // Pairing needs a second character; with one there is nothing to choose, so all
            // buttons are cleared.
            if(charList.size() > 1)
            {
                actionButton = new Label(Strings.chooseLabel, 0, this);
                if(Game.canAct())
                    focusButton = actionButton;
                leftFocus = null;
                footerButton = extraButton;
            } else
            {
                focusButton = null;
                leftFocus = null;
                footerButton = null;
            }
        } else
        if(state == 2)
        {
            focusButton = null;
            leftFocus = null;
            footerButton = null;
        }
    }

    /**
     * Resets the shared static state: charList becomes null, pendingIndex and pendingId 0, the
     * cursor frame 0 and pulseUp false.
     */
    public static void clears()
    {
        charList = null;
        pendingIndex = 0;
        pendingId = 0;
        listMode = false;
        cursorPulse = 0;
        pulseUp = false;
    }

    static 
    {
        // Registers the class through Static.regClass(8), then sets the static defaults.
        Static.regClass(8);
        cinitclone();
    }

    /**
     * Sets the static defaults: a fresh empty character list, pendingIndex -1 so no slot is
     * pending, and a cursor starting upward from frame 0.
     */
    public static void cinitclone() {

  charList = new ObjectList("ListChar_Screen.vecListChar");
pendingIndex = -1;
pendingId = 0;
listMode = false;
cursorPulse = 0;
pulseUp = true;
}


}
