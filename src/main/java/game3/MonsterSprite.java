/*
 * Draws and updates another player's sprite in the world. The constructor sets speed and frame
 * width by game mode and pins position, target and home to the spawn point. onStateChange swaps in
 * a frame-sequence table. paint picks a marker style from the party and ally lists, then draws the
 * dead form, a chant pose or the regular or mounted frame. update runs movement, server pings,
 * queued skill effects and the idle animation each tick, and snaps the sprite home when it drifts
 * out of view. onLeave, onReset and onHit route interaction into menus, chat and the hero's
 * dialog.
 */
package game3;

public final class MonsterSprite extends Creature {
    /**
     * @param i the player ID
     * @param b the player type
     * @param s the player name
     * @param x the player's X coordinate
     * @param y the player's Y coordinate
     */
    public MonsterSprite(short i, byte b, String s, int x, int y)
    {
        new ObjectList("Other_Player.vecEffShip");
        frameHeight = 52;
        // Mode 4 uses setSpeed(4, 3) with 100-pixel frames; every other mode uses setSpeed(7, 7)
        // with 26-pixel frames.
        if(GameData.mode == 4)
        {
            setSpeed(4, 3);
            frameWidth = 100;
        } else
        {
            setSpeed(7, 7);
            frameWidth = 26;
        }
        kind = b;
        displayName = s;
        playerId = i;
        this.posX = x;
        this.posY = y;
        // Target and home both start at the spawn point, so update has a fixed place to snap back
        // to.
        targetX = x;
        targetY = y;
        homeX = x;
        homeY = y;
        stepCount = 0;
        // A random starting index keeps sprites created together from animating in step.
        frameIndex = MathUtil.randomInt(idleFrames.length);
        moveState = 0;
        shadowType = 5;
        updateNameWidth();
    }

    /**
     * Sets the player's sprite data for a specific animation state (e.g. stance, walking, etc).
     * @param state the state number
     */
    public final void onStateChange(byte state)
    {
        // Zeroing frameWidth makes paint re-measure the frame from the next loaded sheet, because
        // paint recomputes both sizes whenever either one is zero or less.
        frameWidth = 0;
        mode = state;
        // Each state sets the number of rows the sheet is split into and the table of row indices
        // to step through; for example, state 1 splits the sheet height into 7 rows. Unknown
        // states fall back to 5 rows of IDLE.
        switch(mode)
        {
        case 0:
            frameRows = 5;
            frameSeqs = Anim.STAND;
            return;

        case 1:
            frameRows = 7;
            frameSeqs = Anim.WALK;
            return;

        case 2:
            frameRows = 8;
            frameSeqs = Anim.ATTACK;
            return;

        case 4:
            frameRows = 7;
            frameSeqs = Anim.HURT;
            return;

        case 13:
            frameRows = 9;
            frameSeqs = ObjectSpawn.DIE;
            return;

        case 19:
            frameRows = 2;
            frameSeqs = Anim.CHANT;
            // paint draws the chant effect only while chantFrame is non-negative, so it starts at
            // 0 here.
            chantFrame = 0;
            return;

        default:
            frameRows = 5;
            frameSeqs = Anim.IDLE;
            return;
        }
    }

    public final void paint(Graphics g)
    {
        if(!visible) return;
        // The style defaults to shadowType. It becomes 4 for a party member with the same name,
        // and then 6 for a matching ally ID, so ally status wins when both match.
        byte shadow = shadowType;
        if(World.party.size() > 0)
        {
            for(int i = 0; i < World.party.size(); i++) // check party
            {
                Member member; 
                if((member = (Member)World.party.get(i)).name.compareTo(displayName) == 0)
                {
                    shadow = 4;
                    break;
                }
            }
        }
        if(World.allyIds.length > 0) // check if player is an ally
            for(int i = 0; i < World.allyIds.length; i++)
                if(playerId == World.allyIds[i])
                    shadow = 6;

        // Dead sprites in moveState 4 draw either a name image plus the body at the label
        // position, or, when selected, a cycling bubble region; any other dead state goes to
        // drawWithEffects.
        if(isDead())
        {
            if(moveState == 4)
            {
                if(!selected)
                {
                    g.drawImage(Player2.nameFont, labelX + 1, labelY, 3);
                    drawPlayer(g, labelX, labelY - labelOffset);
                } else
                {
                    if(GameData.mode != 4)
                        drawShadow(g, posX);
                    // The source row cycles every 5 frames; for example, frameIndex 12 with
                    // frameCount 2 gives 12 / 5 = 2, and 2 % 2 = 0, so row 0 is used.
                    g.drawRegion(UiUtil.chatBubble.image, 0, frameIndex / 5 % UiUtil.chatBubble.frameCount * UiUtil.chatBubble.cellWidth, UiUtil.chatBubble.width, (UiUtil.chatBubble.cellWidth - 2) + bobOffset / 10, 0, posX - 4, posY - jumpHeight, 36);
                }
            } else
            {
                drawWithEffects(g, 0);
            }
        } else
        {
            ImageData img;
            // In chant mode with moveState 4, the chant effect and one effect-set frame are drawn,
            // mirrored when moveDir is 2; jumpHeight is reset for any chant state.
            if (mode == 19) {
                if ((moveState) == 4) {
                    if (chantFrame >= 0) {
                        this.drawChantEffect(g, this.posX, 0, chantFrame);
                    }
                    img = ImageLoader.load(ownerId, ImageLoader.EFFECT_SET, (short) 1000);
                    if (img != null && img.image != null) {
                        g.drawRegion(img.image, 0, frameSeqs[this.moveState][this.frameIndex] * this.frameHeight, this.frameWidth, this.frameHeight, this.moveDir != 2 ? 0 : 2, this.posX, this.posY - this.jumpHeight, 33);
                    }
                } 
                jumpHeight = 0;
            }
            if(moveState != 4){
                Graphics gg = g;
                Player2 instance = this;
                 if (instance.frameSeqs != null) {
                  img = ImageLoader.load(instance.ownerId, ImageLoader.EFFECT_SET, (short) 1000);
                  int st = instance.moveState;
                  // When mounted in mode 4 or while linked, state 1 reuses the state-0 sequence.
                  // An out-of-range state or frame index falls back to 0 so the lookups below stay
                  // in bounds.
                  if ((GameData.mode == 4 || instance.linked != 0) && instance.mount != null && instance.moveState == 1) {
                    st = 0;
                  }
                  if ((st) > instance.frameSeqs.length - 1) {
                    st = 0;
                  }
                  if (instance.frameIndex > instance.frameSeqs[st].length - 1) {
                    instance.frameIndex = 0;
                  }
                  Graphics gg2 = gg;
                  Player2 instance2 = instance;
                  // Owner ID 999 gets no ground shadow.
                  if (instance.ownerId != 999) {
                    gg2.drawImage(UiUtil.groundShadow, instance2.posX, instance2.posY - 3, 3);
                  }
                  if (img != null && img.image != null) {
                    // Sizes are taken from the sheet itself: a 364-pixel-tall image with frameRows
                    // 7 gives frameHeight 52, and the width is the full image width.
                    if (instance.frameWidth <= 0 || instance.frameHeight <= 0) {
                      instance.frameHeight = ResourceLoader.heightOf(img.image.data) / instance.frameRows;
                      instance.frameWidth = ResourceLoader.widthOf(img.image.data);
                    }
                    int op = instance.posY - instance.jumpHeight;
                    // The sprite's own frame is drawn unless it rides a mount with the same
                    // playerId; in that case the mount's four layers are painted instead, base
                    // first.
                    if ((GameData.mode != 4 && instance.linked == 0) || instance.mount == null || instance.mount.playerId != instance.playerId) {
                      g.drawRegion(img.image, 0, instance.frameSeqs[st][instance.frameIndex] * instance.frameHeight, instance.frameWidth, instance.frameHeight, instance.facing, instance.posX, op, 33);
                    } else {
                      instance.mount.drawBase(g);
                      instance.mount.drawAuraLayer(g);
                      instance.mount.drawOverlay(g);
                      instance.mount.drawTop(g);
                    }
                  }
                }
            }
            
        }
        // Reached by every visible sprite, dead or alive, with the style chosen above.
        drawShadowType(g, shadow, 0);
    }

    public final void update()
    {
        // In moveState 4 only the dead update runs before super.update.
        if(moveState == 4)
        {
            if(isDead())
                updateDead();
        } else
        {
            // Linked sprites follow their mode and move toward the target, except in moveState 5,
            // which holds them.
            if(linked != 0)
            {
                updateMode();
                if(moveState != 5)
                    updateTargetMovement();
            }
            checkReset();
            if(GameData.mode == 3)
                updateVertical();
            Player2 player1 = this;
            // While invisible, every 20th frame checks whether more than 10 seconds have passed
            // since stamp; if so, it pings for this playerId and restarts the timer. For example,
            // stamp 5000 and time 16500 give 11 seconds, so a ping is sent.
            if(!visible && Game.frameCount % 20 == 0 && (Game.time - player1.stamp) / 1000L > 10L)
            {
                player1.stamp = Game.time;
                Battle.instance().sendPing(player1.playerId);
            }
            if(isDead())
                updateDead();
            else
            {
                advanceFrame(false);
                updateFacing();
                if(moveState != 2)
                    updateIdle();
            }
            // Queued effects run one at a time: the head of skillFires becomes activeSkill,
            // movement stops and a spawn is loaded before the entry leaves the queue.
            if(activeSkill == null && skillFires.size() > 0)
            {
                activeSkill = (Effect)skillFires.get(0);
                stopAll();
                loadSpawn();
                skillFires.removeAt(0);
            }
            // A finished skill is dropped so the next one can start on a later tick. A running
            // skill acts only once the sprite is within moveSpeed of its target on both axes.
            if(activeSkill != null)
                if(activeSkill.finished)
                    activeSkill = null;
                else
                if(MathUtil.abs(posX - targetX) < moveSpeed && MathUtil.abs(posY - targetY) < moveSpeed)
                {
                    checkSpawnDistance();
                    activeSkill.run();
                }
            // When the sprite, its target area and its home area are all out of view, it teleports
            // home with its motion cleared and returns before super.update.
            if(!Player2.isOnScreen(this) && !Player2.isInRange(targetX, targetY, frameWidth, frameHeight) && !Player2.isInRange(homeX, homeY, frameWidth, frameHeight))
            {
                targetX = homeX;
                targetY = homeY;
                posX = targetX;
                posY = targetY;
                moveHorizontal = 0;
                moveVertical = 0;
                if(moveState != 4)
                    moveState = 0;
                return;
            }
            // Unlinked sprites outside moveState 2 check their return home and apply the tile at
            // their position plus the pending step.
            if(linked == 0 && moveState != 2)
            {
                returnIfNear();
                applyTile(Game.tileMap.tileAt(posX + moveHorizontal, posY + moveVertical));
            }
        }
        super.update();
    }

    public final void onLeave()
    {
        // kind 2 opens the name menu. Otherwise chatState 0, 1 or 2 opens the party menu, the
        // greeting or the farewell; any other chatState does nothing.
        if(kind == 2)
            openNameMenu();
        else
        if(chatState == 0)
            openPartyMenu();
        else
        if(chatState == 1)
            showChat(Strings.greetingText, true);
        else
        if(chatState == 2)
            showChat(Strings.farewellText, true);
    }

    /**
     * inDialog is cleared in both branches; the hero's dialog closes only when this sprite is on
     * top of it.
     */
    public final void onReset()
    {
        if(Hero.instance.isTop(this))
        {
            Game.inDialog = false;
            Hero.instance.close();
        } else
        {
            Game.inDialog = false;
        }
    }

    /**
     * Input goes to the hero while this sprite is on top and the tile map is not blocked;
     * otherwise only code 2 acts, by calling onLeave.
     */
    public final void onHit(int i)
    {
        if(Hero.instance.isTop(this) && !Game.tileMap.isBlocked())
            Hero.instance.onHit(i);
        else
            if(i == 2)
            onLeave();
    }
}
