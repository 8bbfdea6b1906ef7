/*
 * Draws and updates a character identified by a server id. The constructor fixes the frame size by
 * view mode and starts position, target and start point at the same spot. setAction picks an
 * animation table and frame count, and zeroes the frame width so that draw measures the frame size
 * again from the loaded sheet. On each tick, update steps pending moves, queued skill actions and
 * the off-screen reset before handing off to Actor.update. draw renders a sheet frame, a morph
 * sprite or the death effect, then the name tag. The input hooks send selection and keys either to
 * the local player's attack or to talk and message handling.
 */
package game9;

public final class ShipSprite extends Actor {

        /**
         * Position, target and start point all begin at (x, y). update later jumps back to the
         * start point once the sprite, its target and its start are all out of view. heightOffset
         * is the row stride into the vertically stacked sheet, since draw reads
         * animFrames[row][tick] * heightOffset.
         */
        public ShipSprite(short serverId, byte charType, String displayName, int x, int y) {
                new ObjectList("Other_Player.vecEffShip");
                this.heightOffset = 52;
                // View mode 4 uses a 4x3 tile footprint with 100-wide frames; every other mode
                // uses 7x7 with 26-wide frames.
                if (GameData.viewMode == 4) {
                        this.setTileSize(4, 3);
                        this.frameWidth = 100;
                } else {
                        this.setTileSize(7, 7);
                        this.frameWidth = 26;
                }
                this.charType = charType;
                this.displayName = displayName;
                this.serverId = serverId;
                this.posX = x;
                this.posY = y;
                this.targetX = x;
                this.targetY = y;
                this.startX = x;
                this.startY = y;
                this.frameTimer = 0;
                // The starting tick comes from RandomUtil over frameSequence.length, so sprites
                // built together need not share an animation phase.
                this.animTick = RandomUtil.random(this.frameSequence.length);
                this.state = 0;
                // drawState 5 is the default name-tag state; draw replaces it with 4 for party
                // members and 6 for selected targets.
                this.drawState = 5;
                this.measureName();
        }

        public final void setAction(byte action) {
                // Zeroing frameWidth makes the next draw measure width and height again from the
                // sheet, dividing by the frameCount chosen below. For example, a 260-tall sheet
                // with frameCount 5 gives 52-high rows.
                this.frameWidth = 0;
                this.action = action;
                // Only actions 0, 1, 2, 4, 13 and 19 have their own table; any other action falls
                // back to five default frames.
                switch (action) {
                case 0: {
                        this.frameCount = 5;
                        this.animFrames = AnimFrames.idleFrames;
                        return;
                }
                case 1: {
                        this.frameCount = 7;
                        this.animFrames = AnimFrames.walkFrames;
                        return;
                }
                case 2: {
                        this.frameCount = 8;
                        this.animFrames = AnimFrames.attackFrames;
                        return;
                }
                case 4: {
                        this.frameCount = 7;
                        this.animFrames = AnimFrames.castFrames;
                        return;
                }
                case 13: {
                        this.frameCount = 9;
                        this.animFrames = ObjectSpawn.specialFrames;
                        return;
                }
                case 19: {
                        // Action 19 also resets frameIndex to 0, which draw passes to drawAt while
                        // state is 4.
                        this.frameCount = 2;
                        this.animFrames = AnimFrames.deathFrames;
                        this.frameIndex = 0;
                        return;
                }
                default: {
                        this.frameCount = 5;
                        this.animFrames = AnimFrames.defaultFrames;
                        return;
                }
                }
        }

        public final void draw(Canvas canvas) {
                if (!this.visible) {
                        return;
                }
                // Party membership is matched by exact display name and sets 4. The target check
                // runs after it and does not break, so a party member who is also among the
                // selected ids shows state 6.
                byte currState = this.drawState;
                int index = 0;
                if (Player.partyList.size() > 0) {
                        for (index = 0; index < Player.partyList.size(); ++index) {
                                Buff currEffect;
                                if ((currEffect = (Buff) Player.partyList
                                        .get(index)).playerName
                                        .compareTo(this.displayName) == 0) {
                                        currState = 4;
                                        break;
                                }
                        }
                }
                if (Player.selectedTargets.length > 0) {
                        for (int targetIndex = 0; targetIndex < Player.selectedTargets.length; ++targetIndex) {
                                if (this.serverId == Player.selectedTargets[targetIndex]) {
                                        currState = 6;
                                }
                        }
                }
                if (this.canTrade()) {
                        // When trading is possible, state 4 draws the shadow at the knock-back
                        // start point until deathDone, then the looping death effect; every other
                        // state goes through drawCharacter.
                        if (this.state == 4) {
                                if (!this.deathDone) {
                                        canvas.drawImage(Character.shadowImage,
                                                this.knockStartX + 1,
                                                this.knockStartY, 3);
                                        this.drawShadow(canvas, this.knockStartX,
                                                this.knockStartY - this.hoverOffset);
                                } else {
                                        if (GameData.viewMode != 4) {
                                                this.drawFrame(canvas, this.posX);
                                        }
                                        // The effect frame advances every 5 ticks and wraps. With
                                        // animTick 12 and 4 frames, 12 / 5 = 2 and 2 % 4 = 2, so
                                        // the source y is 2 * frameHeight. The drawn height grows
                                        // by jumpVelocity / 10.
                                        canvas.drawRegion(BaseHandler.deathEffect.image, 0,
                                                this.animTick / 5
                                                        % BaseHandler.deathEffect.frameCount
                                                        * BaseHandler.deathEffect.frameHeight,
                                                BaseHandler.deathEffect.frameWidth,
                                                BaseHandler.deathEffect.frameHeight - 2
                                                        + this.jumpVelocity / 10,
                                                0, this.posX - 4, this.posY
                                                        - this.jumpHeight, 36);
                                }
                        } else {
                                this.drawCharacter(canvas, 0);
                        }
                } else {
                        // In state 4, action 19 draws frameIndex when it is non-negative, plus the
                        // sheet row for the current tick, mirrored when moveDirection is 2.
                        // jumpHeight is zeroed for action 19 in every state.
                        if (this.action == 19) {
                                ImageHolder holder = null;
                                if (this.state == 4) {
                                        if (this.frameIndex >= 0) {
                                                this.drawAt(canvas, this.posX,
                                                        0,
                                                        this.frameIndex);
                                        }
                                        if ((holder = ResourceCache.fetch(
                                                this.serverIdAlt,
                                                ResourceCache.spriteGroup,
                                                (short) 1000)) != null
                                                && holder.image != null) {
                                                canvas.drawRegion(
                                                        holder.image,
                                                        0,
                                                        this.animFrames[this.state][this.animTick]
                                                                * this.heightOffset,
                                                        this.frameWidth,
                                                        this.heightOffset,
                                                        (this.moveDirection == 2) ? 2
                                                                : 0, this.posX,
                                                        this.posY
                                                                - this.jumpHeight,
                                                        33);
                                        }
                                }
                                this.jumpHeight = 0;
                        }
                        if (this.state != 4) {
                                if (this.animFrames != null) {
                                        ImageHolder sprite = ResourceCache.fetch(this.serverIdAlt,
                                                ResourceCache.spriteGroup, (short) 1000);
                                        // The row follows state. A state-1 sprite with a morph
                                        // sprite, in view mode 4 or with a pending move, uses row
                                        // 0 instead. An out-of-range row falls back to 0 and an
                                        // out-of-range tick restarts at 0, which keeps the lookup
                                        // below inside the table.
                                        int row = this.state;
                                        if ((GameData.viewMode == 4 || this.pendingFlag != 0)
                                                && this.morphSprite != null && this.state == 1) {
                                                row = 0;
                                        }
                                        if (row > this.animFrames.length - 1) {
                                                row = 0;
                                        }
                                        if (this.animTick > this.animFrames[row].length - 1) {
                                                this.animTick = 0;
                                        }
                                        // Sprites whose serverIdAlt is 999 get no ground shadow.
                                        if (this.serverIdAlt != 999) {
                                                canvas.drawImage(BaseHandler.groundShadow, this.posX,
                                                        this.posY - 3, 3);
                                        }
                                        if (sprite != null && sprite.image != null) {
                                                // Measured only while a size is zero or negative,
                                                // which is the case after setAction or before any
                                                // size is known.
                                                if (this.frameWidth <= 0 || this.heightOffset <= 0) {
                                                        // frames are stacked vertically in the sheet
                                                        this.heightOffset = ResourceLoader
                                                                .getHeight(sprite.image.source)
                                                                / this.frameCount;
                                                        this.frameWidth = ResourceLoader
                                                                .getWidth(sprite.image.source);
                                                }
                                                int drawY = this.posY - this.jumpHeight;
                                                // Because && binds tighter than ||, the sheet frame
                                                // is drawn unless three things all hold: a morph
                                                // sprite exists, its serverId equals this one, and
                                                // the view mode is 4 or a move is pending. In that
                                                // case the morph sprite is drawn in four layers,
                                                // body first and overlay last.
                                                if (GameData.viewMode != 4 && this.pendingFlag == 0
                                                        || this.morphSprite == null
                                                        || this.morphSprite.serverId != this.serverId) {
                                                        canvas.drawRegion(sprite.image, 0,
                                                                this.animFrames[row][this.animTick]
                                                                        * this.heightOffset,
                                                                this.frameWidth, this.heightOffset,
                                                                this.flipMode, this.posX, drawY, 33);
                                                } else {
                                                        this.morphSprite.drawBody(canvas);
                                                        this.morphSprite.drawHead(canvas);
                                                        this.morphSprite.drawWeapon(canvas);
                                                        this.morphSprite.drawOverlay(canvas);
                                                }
                                        }
                                }
                        }
                }
                // The name tag is drawn for every visible sprite, even when no image was loaded,
                // using the state chosen at the top.
                this.drawNameTag(canvas, currState, 0);
        }

        public final void update() {
                // In state 4 only the trade update runs before Actor.update; all of the movement,
                // queue and reset logic below is skipped.
                if (this.state == 4) {
                        if (this.canTrade()) {
                                this.updateTrade();
                        }
                } else {
                        // A pending move steps toward its tile first; movement integration is
                        // skipped while state is 5.
                        if (this.pendingFlag != 0) {
                                this.stepToPendingTile();
                                if (this.state != 5) {
                                        this.updateMovement();
                                }
                        }
                        this.tryReturn();
                        if (GameData.viewMode == 3) {
                                this.moveVertical();
                        }
                        // An invisible sprite asks for player info only on ticks divisible by 20,
                        // and only once the whole seconds since lastActionTime exceed 10, which
                        // means at least 11000 ms. The timestamp is set before the request, so the
                        // next request waits the full interval again.
                        if (!this.visible
                                && Game.tickCount % 20 == 0
                                && (Game.currentTime - this.lastActionTime) / 1000L > 10L) {
                                this.lastActionTime = Game.currentTime;
                                ClientState.getInstance().requestPlayerInfo(this.serverId);
                        }
                        // Without trade, the idle, facing and combat updates run in that order,
                        // and combat is skipped in state 2.
                        if (this.canTrade()) {
                                this.updateTrade();
                        } else {
                                this.updateIdle(false);
                                this.updateFacing();
                                if (this.state != 2) {
                                        this.updateCombat();
                                }
                        }
                        // Entries from vecSkillFires are taken one at a time. The head becomes
                        // chatTarget only when none is active; movement then stops and its target
                        // is loaded before the entry is removed.
                        if (this.chatTarget == null
                                && this.vecSkillFires.size() > 0) {
                                this.chatTarget = (Action) this.vecSkillFires.get(0);
                                this.stopMoving();
                                this.loadTargetFromServer();
                                this.vecSkillFires.removeAt(0);
                        }
                        if (this.chatTarget != null) {
                                if (this.chatTarget.finished) {
                                        this.chatTarget = null;
                                } else {
                                        final int distX = RandomUtil
                                                .abs(this.posX
                                                        - this.targetX);
                                        final int distY = RandomUtil
                                                .abs(this.posY
                                                        - this.targetY);
                                        // Within moveRange on both axes, the sprite snaps to its
                                        // target and perform is called. This repeats on every
                                        // update until the action reports finished. With moveRange
                                        // 8, offsets (5, 7) trigger it and (5, 8) do not.
                                        if (distX < this.moveRange && distY < this.moveRange) {
                                                this.snapToTarget();
                                                this.chatTarget.perform();
                                        }
                                }
                        }
                        // off screen at both ends of the move: jump back to the start point
                        if (!Character.isInView(this)
                                && !Character.isRectInView(this.targetX, this.targetY,
                                        this.frameWidth, this.heightOffset)
                                && !Character.isRectInView(this.startX, this.startY,
                                        this.frameWidth, this.heightOffset)) {
                                this.targetX = this.startX;
                                this.targetY = this.startY;
                                this.posX = this.targetX;
                                this.posY = this.targetY;
                                this.velX = 0;
                                this.velY = 0;
                                // State 4 is kept and anything else returns to state 0. The early
                                // return skips the terrain step and Actor.update for this tick.
                                if (this.state != 4) {
                                        this.state = 0;
                                }
                                return;
                        }
                        if (this.pendingFlag == 0 && this.state != 2) {
                                this.clearTargetIfReached();
                                // Terrain comes from the tile at the next position, position plus
                                // velocity, not from the current tile.
                                this.applyTerrain(Game.tileMap.tileAt(this.posX + this.velX, this.posY + this.velY));
                        }
                }
                super.update();
        }

        @Override
        public final void onAttach() {
                // charType 2 moves horizontally instead of talking. Otherwise talkType 0 opens the
                // talk menu, 1 and 2 show their fixed text, and any other value does nothing.
                if (this.charType == 2) {
                        this.moveHorizontal();
                        return;
                }
                if (this.talkType == 0) {
                        this.openTalkMenu();
                        return;
                }
                if (this.talkType == 1) {
                        this.showMessage(Strings.talkTypeOneText, true);
                        return;
                }
                if (this.talkType == 2) {
                        this.showMessage(Strings.talkTypeTwoText, true);
                }
        }

        @Override
        public final void onSelect() {
                // inputLocked is cleared on both paths; the local player starts an attack only
                // when this sprite is attackable.
                if (GameScreen.player.isAttackable(this)) {
                        Game.inputLocked = false;
                        GameScreen.player.startAttack();
                        return;
                }
                Game.inputLocked = false;
        }

        @Override
        public final void onKey(final int key) {
                // Keys go to the local player while this sprite is attackable and the map is not
                // scrolling; otherwise key 2 acts like attaching.
                if (GameScreen.player.isAttackable(this)
                        && !Game.tileMap.isScrolling()) {
                        GameScreen.player.handleKey(key);
                        return;
                }
                if (key == 2) {
                        this.onAttach();
                }
        }
}
