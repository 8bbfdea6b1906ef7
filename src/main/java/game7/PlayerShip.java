/*
 * Models a ship character on the map and how it animates, moves and responds to input. The
 * constructor sets a shared home and spawn point, and onMode picks the animation rows for a pose.
 * tick runs scripted roaming, queued actions and off-screen resets each frame, then hands off to
 * the superclass. drawBase renders the ship according to its state and pose. Frame size is kept in
 * height (the frame width) and mapIdx (the frame height). onMode zeroes height, so the next draw
 * measures both again from the loaded sprite sheet. Tap and action handlers go either to the local
 * player's attack code or to this ship's menus.
 */
package game7;

public final class PlayerShip extends PlayerCharacter {
    /**
     * The fourth and fifth arguments are used as the x and y coordinates. The current, spawn and
     * home positions all start there, and tick snaps the ship back to the spawn point later.
     */
    public PlayerShip(final short dwID, final byte bPKFlag, final String szName, final int dwColor, final int dwHeadImg) {
        super();
        new ObjectList("Other_Player.vecEffShip");
        // These starting frame sizes stay in effect until onMode zeroes height. Mode 4 uses a
        // frame 100 wide; every other mode uses 26.
        this.mapIdx = 52;
        if (GameData.mode == 4) {
            this.setCombat(4, 3);
            this.height = 100;
        }
        else {
            this.setCombat(7, 7);
            this.height = 26;
        }
        this.side = bPKFlag;
        this.displayName = szName;
        this.serial = dwID;
        final int x = dwColor;
        this.posX = x;
        this.spawnX = x;
        this.homeX = x;
        final int y = dwHeadImg;
        this.posY = y;
        this.spawnY = y;
        this.homeY = y;
        this.gold = 0;
        // Starts the animation at a random step within idleFrames' length, so ships created
        // together do not step in unison.
        this.stepIndex = RandomUtil.randomInt(PlayerShip.idleFrames.length);
        this.state = 0;
        // Default name-tag level. drawBase can raise it for one frame without changing this field.
        this.vipLevel = 5;
        this.initState();
    }
    
    /**
     * Zeroing height makes drawBase measure the frame again from the sheet, using the new
     * frameCount. Each pose picks a row table and the number of frames stacked vertically in the
     * sheet.
     */
    public final void onMode(final byte b) {
        this.height = 0;
        this.pose = b;
        switch (b) {
            case 19: {
                this.frameCount = 2;
                this.frameSeqs = FrameSets.pose19Frames;
                // Pose 19 sets team to 0, so drawBase draws the level badge for this pose.
                this.team = 0;
                break;
            }
            case 13: {
                this.frameCount = 9;
                this.frameSeqs = ObjectSpawn.stand;
                break;
            }
            case 1: {
                this.frameCount = 7;
                this.frameSeqs = FrameSets.pose1Frames;
                break;
            }
            case 0: {
                this.frameCount = 5;
                this.frameSeqs = FrameSets.pose0Frames;
                break;
            }
            case 2: {
                this.frameCount = 8;
                this.frameSeqs = FrameSets.pose2Frames;
                break;
            }
            case 4: {
                this.frameCount = 7;
                this.frameSeqs = FrameSets.pose4Frames;
                break;
            }
            default: {
                this.frameCount = 5;
                this.frameSeqs = FrameSets.stand;
                break;
            }
        }
    }
    
    public final void drawBase(final Graphics graphics) {
        // Nothing is drawn, not even the name tag, until the ship's info has arrived; tick
        // requests it.
        if (!this.infoLoaded) {
            return;
        }
        // The tag level starts from the field. A party member with the same display name gets 4. A
        // matching target id gets 6, which wins over 4 because it is checked second.
        byte vipLevel = this.vipLevel;
        if (Player.party.size() > 0) {
            for (int n = 0; n < Player.party.size(); ++n) {
                final Entity entity = (Entity)Player.party.get(n);
                if (entity.name.compareTo(this.displayName) == 0) {
                    vipLevel = 4;
                    break;
                }
            }
        }
        if (Player.targetIds.length > 0) {
            for (int n2 = 0; n2 < Player.targetIds.length; ++n2) {
                if (this.serial == Player.targetIds[n2]) {
                    vipLevel = 6;
                }
            }
        }
        if (this.isGhost()) {
            // In state 4 the sprites either follow the knock-back target, lifted by knockLift, or
            // the ship draws a looping effect sheet once dismounted.
            if (this.state == 4) {
                if (!this.dismounted) {
                    graphics.drawImage(Player2.shadowImage, this.knockTargetX + 1, this.knockTargetY, 3);
                    this.drawSpritesAt(graphics, this.knockTargetX, this.knockTargetY - this.knockLift);
                }
                else {
                    if (GameData.mode != 4) {
                        this.drawShadow(graphics, this.posX);
                    }
                    // The effect frame advances every five steps: stepIndex 12 with frameCount 4
                    // gives 12 / 5 = 2, so row 2 is drawn. The drawn height is the frame height
                    // minus 2 plus hpBar / 10.
                    graphics.drawRegion(Assets.effectSprite.image, 0, this.stepIndex / 5 % Assets.effectSprite.frameCount * Assets.effectSprite.frameHeight, Assets.effectSprite.width, Assets.effectSprite.frameHeight - 2 + this.hpBar / 10, 0, this.posX - 4, this.posY - this.fallSpeed, 36);
                }
            }
            else {
                this.drawGhost(graphics, 0);
            }
        }
        else {
            if (this.pose == 19) {
                if (this.state == 4) {
                    if (this.team >= 0) {
                        this.drawLevel(graphics, this.posX, 0, this.team);
                    }
                    final Icon icon;
                    if ((icon = ResourceCache.get(this.attackStyle, ResourceCache.pool, (short)1000)) != null && icon.image != null) {
                        // Frame size is measured once from the sheet: an image 40 wide and 180
                        // tall with frameCount 9 gives mapIdx 20 and height 40.
                        if (this.height <= 0 || this.mapIdx <= 0) {
                            this.mapIdx = ImageLoader.heightOf(icon.image.bitmap) / this.frameCount;
                            this.height = ImageLoader.widthOf(icon.image.bitmap);
                        }
                        // The frame is mirrored when moveDir is 2.
                        graphics.drawRegion(icon.image, 0, this.frameSeqs[this.state][this.stepIndex] * this.mapIdx, this.height, this.mapIdx, (this.moveDir == 2) ? 2 : 0, this.posX, this.posY - this.fallSpeed, 33);
                    }
                }
                // For pose 19 the fall offset is cleared here, so the standard draw below uses no
                // vertical offset.
                this.fallSpeed = 0;
            }
            if (this.state != 4) {
                final Graphics graphics2 = graphics;
                final Player2 self = this;
                if (self.frameSeqs != null) {
                    final Icon icon2 = ResourceCache.get(self.attackStyle, ResourceCache.pool, (short)1000);
                    int state = self.state;
                    // With a pet attached, in mode 4 or auto mode, state 1 is shown using row 0.
                    if ((GameData.mode == 4 || self.autoMode != 0) && self.petRef != null && self.state == 1) {
                        state = 0;
                    }
                    // Keeps the row and the step inside frameSeqs so a state or step beyond the
                    // table falls back to 0.
                    if (state > self.frameSeqs.length - 1) {
                        state = 0;
                    }
                    if (self.stepIndex > self.frameSeqs[state].length - 1) {
                        self.stepIndex = 0;
                    }
                    final int n3 = state;
                    final Graphics graphics3 = graphics2;
                    final Player2 self2 = self;
                    // attackStyle 999 draws without the ground shadow.
                    if (self.attackStyle != 999) {
                        graphics3.drawImage(Assets.shadowFx, self2.posX, self2.posY - 3, 3);
                    }
                    if (icon2 != null && icon2.image != null) {
                        if (self.height <= 0 || self.mapIdx <= 0) {
                            self.mapIdx = ImageLoader.heightOf(icon2.image.bitmap) / self.frameCount;
                            self.height = ImageLoader.widthOf(icon2.image.bitmap);
                        }
                        final int n4 = self.posY - self.fallSpeed;
                        // When the pet has this ship's serial, the pet draws its body, HUD,
                        // sprites and rank in place of the sheet frame.
                        if ((GameData.mode == 4 || self.autoMode != 0) && self.petRef != null && self.petRef.serial == self.serial) {
                            self.petRef.drawBody(graphics2);
                            self.petRef.drawHud(graphics2);
                            self.petRef.drawSprites(graphics2);
                            self.petRef.drawRank(graphics2);
                        }
                        else {
                            graphics2.drawRegion(icon2.image, 0, self.frameSeqs[n3][self.stepIndex] * self.mapIdx, self.height, self.mapIdx, self.facing, self.posX, n4, 33);
                        }
                    }
                }
            }
        }
        this.drawNameTag(graphics, vipLevel, 0);
    }
    
    public final void tick() {
        // State 4 only advances the ghost effect. Movement, actions and resets are skipped, but
        // super.tick still runs.
        if (this.state == 4) {
            if (this.isGhost()) {
                this.updateGhost();
            }
        }
        else {
            if (this.autoMode != 0) {
                this.updateScripted();
                // In state 5, scripted updates continue but roaming is paused.
                if (this.state != 5) {
                    this.updateRoam();
                }
            }
            this.checkTimeout();
            if (GameData.mode == 3) {
                this.moveVertical();
            }
            final Player2 self = this;
            // While info is missing, a request goes out on every 20th frame, but only after more
            // than ten whole seconds. lastAttackTime serves as the time of the last request. With
            // 10.5 s elapsed, 10500 / 1000 = 10, which is not above 10, so it waits; at 11 s it
            // sends.
            if (!self.infoLoaded && Client.frameCount % 20 == 0 && (Client.timeMillis - self.lastAttackTime) / 1000L > 10L) {
                self.lastAttackTime = Client.timeMillis;
                DataRegistry.getInstance().sendInfoRequest(self.serial);
            }
            if (this.isGhost()) {
                this.updateGhost();
            }
            else {
                this.advanceFrame(false);
                this.updateFacing();
                if (this.state != 2) {
                    this.updateKnockback();
                }
            }
            // Takes the head of the queued actions when none is pending, prepares it, then removes
            // it from the queue.
            if (this.pendingTrade == null && this.skillFires.size() > 0) {
                this.pendingTrade = (Action)this.skillFires.get(0);
                this.startAction();
                this.loadSpawn();
                this.skillFires.removeAt(0);
            }
            if (this.pendingTrade != null) {
                if (this.pendingTrade.done) {
                    this.pendingTrade = null;
                }
                else if (RandomUtil.abs(this.posX - this.homeX) < this.tileSize && RandomUtil.abs(this.posY - this.homeY) < this.tileSize) {
                    this.checkSpawnDistance();
                    this.pendingTrade.execute();
                }
            }
            // When the ship, its home and its spawn are all out of view, it snaps to spawn and
            // stops. The early return skips targeting and super.tick for this frame.
            if (!Player2.isOnScreen(this) && !Player2.isInView(this.homeX, this.homeY, this.height, this.mapIdx) && !Player2.isInView(this.spawnX, this.spawnY, this.height, this.mapIdx)) {
                final int x = this.spawnX;
                this.homeX = x;
                this.posX = x;
                final int y = this.spawnY;
                this.homeY = y;
                this.posY = y;
                this.moveDx = 0;
                this.moveDy = 0;
                if (this.state != 4) {
                    this.state = 0;
                }
                return;
            }
            // Targeting and tile-based teleport apply only to non-scripted ships that are not in
            // state 2.
            if (this.autoMode == 0 && this.state != 2) {
                this.updateTarget();
                this.teleport(Client.tileMap.tileAt(this.posX + this.moveDx, this.posY + this.moveDy));
            }
        }
        super.tick();
    }
    
    public final void onActivate() {
        // Side 2 opens the player menu. Otherwise busyFlag 0 opens the NPC menu, and 1 and 2 show
        // busy messages; any other value does nothing.
        if (this.side == 2) {
            this.showPlayerMenu();
        }
        else if (this.busyFlag == 0) {
            this.showNpcMenu();
        }
        else if (this.busyFlag == 1) {
            this.showChat(Strings.busyMessage, true);
        }
        else if (this.busyFlag == 2) {
            this.showChat(Strings.tradeBusyMessage, true);
        }
    }
    
    public final void onHit() {
        // Input is unlocked in both cases; the skill fires only when the local player may attack
        // this ship.
        if (GameScreen.localPlayer.canAttack(this)) {
            Client.inputLocked = false;
            GameScreen.localPlayer.autoUseSkill();
        }
        else {
            Client.inputLocked = false;
        }
    }
    
    public final void onAction(final int n) {
        // Attacks with skill n when allowed and the tile map is not blocked; otherwise only action
        // 2 falls back to onActivate.
        if (GameScreen.localPlayer.canAttack(this) && !Client.tileMap.isBlocked()) {
            GameScreen.localPlayer.useSkillAt(n);
        }
        else if (n == 2) {
            this.onActivate();
        }
    }
}
