package game11;

public final class BattleAnimation extends Scene2 {

    // kind of straight projectile
    private int shotType;

    // step count worked out when a seeking bolt is aimed
    private int seekFrames;

    // per-frame sprite table
    private Sprite[] frames;

    // the fighter the animation is aimed at
    private Fighter target;

    // shots and particles spawned by the animation
    private ObjectList effects;

    private ObjectList extraEffects;

    // position kept from the setup
    private int savedX2;

    private int savedY2;

    private int[] table;

    private int counter;

    private int timer;

    private int markX;

    private int markY;

    private int step;

    private Shot firstShot;

    private Shot secondShot;

    private int extraX;

    private int extraY;

    private int extraTimer;

    private void drawState() {
        if (this.frame == 1) {
            BattleScene.spawnEffect((short)16, 0, this.owner.posX, this.owner.posY - this.owner.altitude - this.owner.height / 2, this.dir, this.other);
        }
        if (this.frame == 2) {
            BattleScene.spawnEffect((short)26, 1, this.target.posX, this.target.posY, (byte)0, this.other);
        }
        if (this.frame == 4) {
            int offset = 10;
            if (this.dir == 0) {
                offset = -10;
            }
            BattleScene.spawnEffect((short)16, 1, this.owner.posX + offset, this.owner.posY - this.owner.altitude - this.owner.height / 2, this.dir, this.other);
        }
        if (this.frame == 5) {
            BattleScene.spawnEffect((short)26, 1, this.target.posX, this.target.posY, (byte)2, this.other);
        }
        // Hits resolve once the last frame is reached, and the same call is what finish uses to
        // end early.
        if (this.frame >= this.frameCount) {
            this.resolveHits();
        }
    }

    // Ends the animation at once and applies its hits.
    public final void finish() {
        this.resolveHits();
    }

    // Applies the collected hits, shows their numbers and effects, then clears the animation.
    private void resolveHits() {
        // The camera is reset only for the local player's own animation while view mode 1 is
        // active.
        if (this.owner == BattleScene.localPlayer && BattleScene.viewMode == 1) {
            BattleScene.resetView();
        }
        // For a synthetic hit no damage or numbers are applied, but the effect lists are still
        // cleared and the animation is still marked finished.
        if (!this.syntheticHit) {
            ObjectList spawned = this.hits;
            BattleAnimation anim = this;
            if (spawned != null && spawned.size() != 0) {
                for (int i = 0; i < spawned.size(); ++i) {
                    SpawnEntry spawn = (SpawnEntry)spawned.get(i);
                    Fighter entity;
                    // Hits on fighters that can no longer be found, or have been removed, are
                    // skipped without being applied.
                    if ((entity = Fighter.find((int)spawn.fighterId, spawn.fighterType)) == null || entity.isRemoved()) {
                        continue;
                    }
                    boolean applied = BattleAnimation.applyEffect(spawn, entity, anim.owner, anim.other);
                    // Death is triggered here only once and is skipped when lifeState is already
                    // 4. The owner is credited with the kill.
                    if (entity.hp <= 0 && entity.lifeState != 4) {
                        entity.die(anim.owner);
                    }
                    int color = 15;
                    if (!anim.targetGone(1) && anim.owner == BattleScene.localPlayer) {
                        color = 13;
                    }
                    int value = spawn.amount;
                    // Number mode 1 shows the value negated in color 14. That color is then
                    // overridden by 16 if the effect applied.
                    if (anim.owner.numberMode == 1) {
                        color = 14;
                        value = -value;
                    }
                    // When the game is frozen, only hits that involve the local player show
                    // numbers.
                    if (anim.owner == BattleScene.localPlayer || entity == BattleScene.localPlayer || !Game.frozen) {
                        // A zero amount always shows in style 17, whatever color was chosen above.
                        if (spawn.amount == 0) {
                            BattleScene.showNumber(value, spawn.numberStyle, entity.posX, entity.posY - entity.height, (byte)17);
                        } else {
                            if (applied) {
                                color = 16;
                            }
                            BattleScene.showNumber(value, spawn.numberStyle, entity.posX, entity.posY - entity.height, (byte)color);
                        }
                        // find the first effect code 1058 and show its effect on the hit fighter
                        Fighter caster = anim.owner;
                        Fighter partner = anim.other;
                        Fighter source = caster;
                        Fighter hit = entity;
                        SpawnEntry checked = spawn;
                        int slot;
                        if (spawn != null && hit != null && source != null) {
                            int j = 0;
                            // The scan stops at the first effect code 1058 and spawns its effect
                            // once. slot stays -1 when no such code is found.
                            while (true) {
                                if (j >= checked.effectCodes.length) {
                                    slot = -1;
                                    break;
                                }
                                switch (checked.effectCodes[j]) {
                                    case 1058:
                                        BattleScene.spawnEffect((short)20, 0, hit.posX, hit.posY - hit.height / 2, (byte)hit.moveDir, partner);
                                        slot = j;
                                        break;
                                    default:
                                        j++;
                                        continue;
                                }
                                break;
                            }
                        } else {
                            slot = -1;
                        }
                        int effectSlot = slot;
                        // A secondary number is shown only for a positive value in the matched
                        // slot.
                        if (slot >= 0 && spawn.effectValues[effectSlot] > 0) {
                            BattleScene.showNumber(spawn.effectValues[effectSlot], spawn.numberStyle, entity.posX, entity.posY - entity.height, (byte)25);
                        }
                    }
                }
                // A non-local owner whose hp has reached 0 or less dies after its own hits are
                // applied, for example from recoil.
                if (anim.owner != BattleScene.localPlayer && anim.owner.hp <= 0 && anim.owner.lifeState != 4) {
                    anim.owner.die(anim.owner);
                }
            }
        }
        // Both lists are emptied, and frame -1 marks the animation as done.
        this.effects.clear();
        this.extraEffects.clear();
        this.finished = true;
        this.frame = -1;
    }

    // Straight projectile fired along the owner's move direction.
    private void initProjectile() {
        this.frameCount = 60;
        switch (this.shotType) {
            case 0: {
                this.mainSprite = new Sprite(0, 14, 14);
                break;
            }
        }
        this.stepSize = 8000;
        this.moveMode = 2;
        Fighter caster = this.owner;
        Scene2 base = this;
        if (caster != null) {
            // Move direction maps to an angle: 0 gives 180, 1 gives 270, 2 gives 0 and 3 gives 90.
            // Any other direction leaves the angle as it was.
            switch (caster.moveDir) {
                case 0: {
                    base.angle = 180;
                    break;
                }
                case 1: {
                    base.angle = 270;
                    break;
                }
                case 2: {
                    base.angle = 0;
                    break;
                }
                case 3: {
                    base.angle = 90;
                    break;
                }
            }
        } else {
            base.angle = 0;
        }
        base.speed = 4096;
        base.velX = 0;
        base.velY = 0;
        base.travel = 0;
        // Fixed-point step: speed times cos/sin is shifted right by 10, dividing by 1024. For
        // angle 0, with cos returning 1024, speedX is 4096 and speedY is 0.
        base.speedX = base.speed * Rand.cos(base.angle) >> 10;
        base.speedY = base.speed * Rand.sin(base.angle) >> 10;
    }

    private void initShockwave() {
        this.curY -= 6;
        if (this.dir == 0) {
            this.curX -= 30;
        } else {
            this.curX += 30;
        }
        this.frameCount = 20;
        this.stepSize = 10;
        this.moveMode = 2;
        this.mainSprite = new Sprite(111, 40, 30, 40, 30);
        BattleScene.spawnTimedEffect((short)30, 0, this.curX, this.owner.posY - this.owner.height / 2 - 3, 300, this.dir, this.other);
    }

    private void initWave() {
        this.curY -= 6;
        // dirSign replaces the explicit direction branch that the other setups use.
        this.curX += 30 * this.dirSign;
        this.frameCount = 20;
        this.stepSize = 10;
        this.moveMode = 2;
        this.mainSprite = new Sprite(ResourceLoader.loadImage("/eff/g111_a.png"), 6);
        BattleScene.spawnTimedEffect((short)53, 0, this.curX, this.owner.posY - this.owner.height / 2 - 3, 300, this.dir, this.other);
        BattleScene.spawnTimedEffect((short)30, 0, this.curX, this.owner.posY - this.owner.height / 2 - 3, 300, this.dir, this.other);
    }

    // Length grows with the number of hits, at least 12 frames.
    private void initRush() {
        // Three frames per hit plus 6. Two hits give 12 frames, and an empty hit list also gives
        // 12 through the floor below.
        this.frameCount = this.hits.size() * 3 + 6;
        if (this.frameCount < 12) {
            this.frameCount = 12;
        }
        this.mainSprite = new Sprite(1, 80, 40);
        if (this.skillId == 37) {
            this.trailSprite = new Sprite(27, 24, 32);
        }
        if (this.dir == 0) {
            this.curX -= 20;
        } else {
            this.curX += 20;
        }
    }

    private void initDrop() {
        this.curY = this.owner.posY;
        this.frameCount = 12;
    }

    // Speed and length depend on the horizontal gap to the target.
    private void initCharge() {
        this.mainSprite = new Sprite(10, 40, 47);
        int dx = this.owner.posX - this.target.posX;
        // Gaps over 50 always take 5 frames and cover all but 24 units; a gap of 74 moves 10 per
        // frame. Gaps of 25 to 50 move 5 per frame for (gap-24)/5 frames, which comes to 0 frames
        // for gaps of 25 to 28. Gaps of 24 or less stand still for a single frame.
        if (Rand.abs(dx) > 50) {
            this.frameCount = 5;
            this.velX = (Rand.abs(dx) - 24) / 5;
        } else if (Rand.abs(dx) > 24) {
            this.velX = 5;
            this.frameCount = (Rand.abs(dx) - 24) / 5;
        } else {
            this.frameCount = 1;
            this.velX = 0;
        }
        // Speed is computed as a positive value and made negative for direction 0, and the anchor
        // sits on the opposite side.
        if (this.dir == 0) {
            this.anchorX = 20;
            this.velX = -this.velX;
        } else {
            this.anchorX = -20;
        }
    }

    private void initGuard() {
        this.mainSprite = new Sprite(10, 40, 47);
        this.trailSprite = new Sprite(11, 40, 50);
        this.frameCount = 7;
        this.anchorY = this.target.height / 2;
        if (this.owner != null) {
            this.owner.busy = true;
            if (this.owner.avatar != null) {
                this.owner.avatar.setAction((byte)1);
            }
        }
        if (this.dir == 0) {
            this.destX += 30;
        } else {
            this.destX -= 30;
        }
    }

    private void initBlast() {
        this.mainSprite = new Sprite(12, 15, 15);
        this.stepSize = 24;
        this.frameCount = 15;
        this.curY -= 6;
        if (this.dir == 0) {
            this.curX -= 20;
        } else {
            this.curX += 20;
        }
        BattleScene.spawnTimedEffect((short)30, 0, this.curX, this.owner.posY - this.owner.height / 2, 300, this.dir, this.other);
    }

    private void initSpin() {
        this.mainSprite = new Sprite(196, 15, 15);
        this.stepSize = 24;
        this.frameCount = 20;
        this.curY -= 6;
        if (this.dir == 0) {
            this.curX -= 20;
        } else {
            this.curX += 20;
        }
    }

    private void initDash() {
        this.mainSprite = new Sprite(197, 15, 10);
        // The direction is overwritten from the owner's facing before the offset is chosen.
        this.dir = (byte)this.owner.facing;
        this.stepSize = 12;
        this.frameCount = 20;
        this.curY -= 6;
        if (this.dir == 0) {
            this.curX -= 20;
        } else {
            this.curX += 20;
        }
        BattleScene.spawnTimedEffect((short)30, 0, this.curX, this.owner.posY - this.owner.height / 2, 600, this.dir, this.other);
    }

    private void initSeek() {
        this.mainSprite = new Sprite(20, 10, 10);
        this.stepSize = 24;
        if (this.skillId == 206) {
            // prepare runs before the sprites are replaced, so these skills end with their own
            // sprites and step size.
            this.prepare();
            this.mainSprite = new Sprite(305, 16, 12);
            this.trailSprite = new Sprite(304, 10, 7);
            this.stepSize = 16;
        } else if (this.skillId == 207) {
            this.prepare();
            this.mainSprite = new Sprite(20, 10, 10);
            this.trailSprite = new Sprite(304, 10, 7);
            this.stepSize = 16;
        }
        this.frameCount = 5;
        this.curY -= 6;
        if (this.dir == 0) {
            this.curX -= 30;
        } else {
            this.curX += 30;
        }
        int ndx = this.destX - this.curX;
        int ndy = this.destY - this.curY;
        this.aim(ndx, ndy, null);
        if (this.skillId == 206) {
            // Skill 206 picks its sprite frame from the aim angle, using the delta measured after
            // the 30-unit offset.
            this.spriteFrame = this.frameForAngle(Rand.angle(ndx, ndy));
        }
        BattleScene.spawnEffect((short)3, 0, this.curX, this.curY, this.dir, this.other);
        // The step count computed by aim is kept before the 5-frame floor, so seekFrames can be
        // lower than frameCount.
        this.seekFrames = this.frameCount;
        // Even a very short aim lasts at least 5 frames.
        if (this.frameCount < 5) {
            this.frameCount = 5;
        }
    }

    private void initThrow() {
        this.mainSprite = new Sprite(53, 9, 9);
        this.trailSprite = new Sprite(20, 10, 10);
        this.stepSize = 24;
        this.frameCount = 5;
        this.curY -= 6;
        if (this.dir == 0) {
            this.curX -= 30;
        } else {
            this.curX += 30;
        }
        // aim fills and returns the given Shot. The throw's shot is kind 1, while the leap uses
        // kind 0.
        Shot shot = this.aim(this.destX - this.curX, this.destY - this.curY, new Shot());
        shot.kind = 1;
        BattleScene.spawnEffect((short)1, 0, this.curX, this.curY, this.dir, this.other);
        this.effects.add(shot);
    }

    private void initLeap() {
        this.mainSprite = new Sprite(22, 70, 50);
        this.trailSprite = new Sprite(298, 24, 24, 6);
        this.frameCount = 10;
        // Only skills 53 and 163 get the extra glow.
        if (this.skillId == 53 || this.skillId == 163) {
            this.glowSprite = new Sprite(27, 24, 24);
        }
        this.appearance = this.owner.appearance;
        this.stepSize = 12;
        this.curY += 5;
        Shot shot = this.aim(this.destX - this.curX, this.destY - this.curY, new Shot());
        shot.kind = 0;
        this.effects.add(shot);
    }

    private void initSlash() {
        this.mainSprite = new Sprite(22, 70, 50);
        this.trailSprite = new Sprite(298, 24, 24, 6);
        // Skill 222 also takes the 190 trail and then adds its own main and extra sprites.
        if (this.skillId == 190 || this.skillId == 222) {
            this.trailSprite = new Sprite(299, 26, 26, 2);
            if (this.skillId == 222) {
                this.mainSprite = new Sprite(324, 70, 50);
                this.extraSprite = new Sprite(326, 26, 26, 3);
            }
        }
        this.appearance = this.owner.appearance;
        this.frameCount = 24;
        this.glowSprite = new Sprite(27, 24, 24);
        this.stepSize = 12;
        int offset = 0;
        if (this.dir == 0) {
            offset = 15;
        } else {
            offset = -15;
        }
        BattleScene.spawnTimedEffect((short)30, 0, this.curX + offset, this.owner.posY - this.owner.height / 2, 500, this.dir, this.other);
    }

    private void initRoar() {
        this.anchorY = this.curY;
        this.curY += this.owner.height / 2;
        this.stepSize = 12;
        this.mainSprite = new Sprite(28, 46, 50, 46, 50);
        this.trailSprite = new Sprite(29, 28, 30, 28, 30);
        this.glowSprite = new Sprite(298, 24, 24, 6);
        this.appearance = this.owner.appearance;
        if (this.dir == 0) {
            this.anchorX = this.curX - 20;
        } else {
            this.anchorX = this.curX + 20;
        }
        if (this.dir == 0) {
            this.curX -= 30;
        } else {
            this.curX += 30;
        }
        // Skill 139 uses a 500 ms effect and returns early, so the default sprite and the 300 ms
        // effect are skipped.
        if (this.skillId == 139) {
            this.extraSprite = new Sprite(27, 24, 24);
            BattleScene.spawnTimedEffect((short)30, 0, this.curX, this.owner.posY - this.owner.height / 2, 500, this.dir, this.other);
            return;
        }
        this.extraSprite = new Sprite(13, 24, 24);
        BattleScene.spawnTimedEffect((short)30, 0, this.curX, this.owner.posY - this.owner.height / 2, 300, this.dir, this.other);
    }

    private void initTriple() {
        this.anchorY = this.curY;
        this.curY += this.owner.height / 2;
        this.stepSize = 12;
        this.glowSprite = new Sprite(298, 24, 24, 6);
        this.appearance = this.owner.appearance;
        if (this.dir == 0) {
            this.anchorX = this.curX - 20;
        } else {
            this.anchorX = this.curX + 20;
        }
        if (this.dir == 0) {
            this.curX -= 30;
        } else {
            this.curX += 30;
        }
        this.extraSprite = new Sprite(27, 24, 24);
        BattleScene.spawnTimedEffect((short)30, 0, this.curX, this.owner.posY - this.owner.height / 2, 500, this.dir, this.other);
        // Three sprites used by the per-frame table.
        this.frames = new Sprite[3];
        this.frames[0] = new Sprite(25, 80, 40, 60, 30);
        this.frames[1] = new Sprite(24, 15, 60);
        this.frames[2] = new Sprite(81, 24, 24);
    }

    private void initMorph() {
        this.moveMode = 2;
        this.stepSize = 16;
        this.frameCount = 16;
        this.mainSprite = new Sprite(31, 70, 70);
        this.dir = (byte)(this.owner.facing);
        int duration = 300;
        // Skills 12, 188 and 220 run 24 frames and keep the spawned effect for 600 instead of 300.
        if (this.skillId == 12) {
            this.trailSprite = new Sprite(77, 64, 75, 43, 50);
            this.glowSprite = new Sprite(224, 22, 28);
            this.extraSprite = new Sprite(78, 22, 28);
            this.frameCount = 24;
            duration = 600;
        } else if (this.skillId == 188 || this.skillId == 220) {
            this.trailSprite = new Sprite(282, 64, 75);
            if (this.skillId == 220) {
                this.glowSprite = new Sprite(325, 32, 31);
                this.overlaySprite = new Sprite(224, 22, 28);
            } else {
                this.glowSprite = new Sprite(224, 22, 28);
            }
            this.extraSprite = new Sprite(283, 22, 28);
            this.mainSprite = new Sprite(284, 70, 70);
            this.frameCount = 24;
            duration = 600;
        } else if (this.skillId == 49) {
            this.trailSprite = new Sprite(78, 22, 28);
            this.glowSprite = new Sprite(102, 35, 19);
        } else if (this.skillId == 50) {
            this.glowSprite = new Sprite(103, 35, 19, 35, 19);
            this.trailSprite = new Sprite(78, 22, 28);
        }
        // The start point is saved before the 16-unit forward offset is applied.
        this.savedX2 = this.curX;
        this.savedY2 = this.owner.posY;
        if (this.dir == 0) {
            this.curX -= 16;
        } else {
            this.curX += 16;
        }
        // The effect sits at two thirds of the owner's height above its feet.
        BattleScene.spawnTimedEffect((short)30, 0, this.curX, this.owner.posY - (this.owner.height / 3 << 1), duration, this.dir, this.other);
    }

    private void initIdle() {
        this.frameCount = 12;
        if (this.skillId == 15) {
            this.frameCount = 15;
        }
    }

    private void initPounce() {
        this.glowSprite = new Sprite(71, 64, 25);
        this.mainSprite = new Sprite(88, 32, 70);
        this.frameCount = 20;
        this.stepSize = 12;
    }

    private void initDrift() {
        this.stepSize = 12;
        this.curY = this.owner.posY + 5;
    }

    // Moves 90 units from the owner toward the target in equal steps.
    private void initHoming() {
        this.mainSprite = new Sprite(8, 40, 47, 40, 47);
        this.owner.busy = true;
        if (this.owner.avatar != null) {
            this.owner.avatar.setAction((byte)1);
        }
        this.curX = this.owner.posX;
        this.curY = this.owner.posY;
        this.destX = this.target.posX;
        this.destY = this.target.posY;
        this.stepSize = 20;
        int angle = 0;
        int spare = 0;
        angle = Rand.angle(this.destX - this.curX, this.destY - this.curY);
        // The aim point is cut to 90 units along the angle, so the travel never depends on how far
        // away the target stands. The divide by 1000 assumes cos and sin return values scaled by
        // 1000.
        this.destX = this.curX + 90 * Rand.cos(angle) / 1000;
        this.destY = this.curY + 90 * Rand.sin(angle) / 1000;
        int dx = this.destX - this.curX;
        int dy = this.destY - this.curY;
        // Both deltas are kept non-zero so the step split below never produces an all-zero move.
        if (dy == 0) {
            dy = 1;
        }
        if (dx == 0) {
            dx = 1;
        }
        int spareX = 0;
        int spareY = 0;
        // Step count is the distance over the step size, at least 1. For dx 90 and dy 1, the
        // distance is about 90, giving 4 steps of 22 on x.
        int steps = Fighter.distance(dx, dy) / this.stepSize;
        if (steps == 0) {
            steps = 1;
        }
        int stepX = dx / steps;
        int stepY = dy / steps;
        // Each step is clamped so that one frame never moves further than the whole delta.
        if (Rand.abs(stepX) > Rand.abs(dx)) {
            stepX = dx;
        }
        if (Rand.abs(stepY) > Rand.abs(dy)) {
            stepY = dy;
        }
        this.velX = stepX;
        this.velY = stepY;
        // One frame per step, with the middle frame recorded for later use.
        this.frameCount = steps;
        if (this.frameCount > 0) {
            this.midFrame = (byte)(this.frameCount / 2);
        }
    }

    private void initCall() {
        // Pausing is applied only when the local player is the owner.
        if (this.owner == BattleScene.localPlayer) {
            BattleScene.setPaused(true);
        }
        this.frameCount = 11;
        // place the owner beside the target
        if (!this.targetGone(3)) {
            // The owner is moved beside the target at 21 times its move speed, on the side set by
            // direction 2. A gone target leaves the owner where it is.
            this.owner.posX = this.target.posX + this.owner.moveSpeed * 3 * 7;
            if (this.dir == 2) {
                this.owner.posX = this.target.posX - this.owner.moveSpeed * 3 * 7;
            }
            this.owner.posY = this.target.posY;
        }
        this.mainSprite = new Sprite(4, 20, 20);
        this.trailSprite = new Sprite(8, 40, 47, 40, 47);
    }

    private void initSummon() {
        this.dir = (byte)this.owner.facing;
        for (int i = 0; i < 2; ++i) {
            int j = 25;
            // The vertical spread is half the owner's height when that height is above 1, and 25
            // otherwise.
            if (this.owner.height > 1) {
                j = this.owner.height / 2;
            }
            Particle particle = new Particle(this.curX + Rand.spread(20), this.curY + Rand.spread(j));
            this.effects.add(particle);
        }
        this.frameCount = 16;
        if (this.dir == 0) {
            this.curX -= 20;
        } else {
            this.curX += 20;
        }
        this.trailSprite = new Sprite(299, 26, 26, 2);
        this.mainSprite = new Sprite(273, 24, 24, 4);
        this.appearance = this.owner.appearance;
    }

    private void initRaise() {
        this.frameCount = 20;
        this.stepSize = 10;
        this.savedX2 = this.curX;
        // The side is taken from moveDir here, whereas most setups use dir.
        if (this.owner.moveDir == 0) {
            this.curX -= 20;
        } else {
            this.curX += 20;
        }
        this.appearance = this.owner.appearance;
        if (this.skillId == 31) {
            this.mainSprite = new Sprite(83, 14, 14);
            this.trailSprite = new Sprite(298, 24, 24, 6);
        } else if (this.skillId == 55 || this.skillId == 56 || this.skillId == 191 || this.skillId == 223) {
            this.mainSprite = new Sprite(81, 24, 24);
            this.trailSprite = new Sprite(299, 26, 26, 2);
            this.glowSprite = new Sprite(27, 24, 24);
            // Skills 56, 191 and 223 run 26 frames and add a 1000 ms effect.
            if (this.skillId == 56 || this.skillId == 191 || this.skillId == 223) {
                BattleScene.spawnTimedEffect((short)30, 0, this.curX, this.owner.posY - (this.owner.height / 3 << 1), 1000, this.dir, this.other);
                this.frameCount = 26;
            }
        }
    }

    private void initBrace() {
        this.frameCount = 16;
        if (this.dir == 0) {
            this.curX -= 20;
        } else {
            this.curX += 20;
        }
        this.appearance = this.owner.appearance;
        this.trailSprite = new Sprite(298, 24, 24, 6);
        if (this.skillId == 51) {
            this.mainSprite = new Sprite(299, 26, 26, 2);
        }
    }

    private void initCast() {
        if (this.dir == 0) {
            this.curX -= 30;
        } else {
            this.curX += 30;
        }
        this.curY -= 15;
        this.mainSprite = new Sprite(116, 38, 53);
        this.trailSprite = new Sprite(117, 38, 22);
        this.frameCount = 10;
        int handX = this.curX;
        // The effect is placed 45 units back toward the owner from the shifted position.
        if (this.dir == 0) {
            handX += 45;
        } else {
            handX -= 45;
        }
        BattleScene.spawnTimedEffect((short)30, 0, handX, this.curY - 30, 300, this.dir, this.other);
    }

    private void initPrep() {
        if (this.dir == 0) {
            this.curX -= 26;
        } else {
            this.curX += 26;
        }
        this.curY -= 15;
        this.mainSprite = new Sprite(116, 38, 53);
        this.frameCount = 2;
    }

    private void initKick() {
        if (this.dir == 0) {
            this.curX -= 14;
        } else {
            this.curX += 14;
        }
        this.curY -= 10;
        this.frameCount = 6;
        if (this.skillId == 73) {
            this.mainSprite = new Sprite(115, 34, 27);
        } else {
            this.mainSprite = new Sprite(35, 34, 27);
        }
    }

    private void initArrow() {
        if (this.dir == 0) {
            this.curX -= 14;
        } else {
            this.curX += 14;
        }
        this.savedX2 = this.curX;
        this.savedY2 = this.curY - 10;
        this.stepSize = 14;
        this.mainSprite = new Sprite(47, 41, 14);
        this.trailSprite = new Sprite(35, 34, 27);
        this.aim(this.destX - this.curX, this.destY - this.curY, null);
        // The trail starts on a random frame.
        this.spriteFrame = Rand.nextInt(this.trailSprite.frameCount);
    }

    private void initSnap() {
        if (this.dir == 0) {
            this.curX -= 25;
        } else {
            this.curX += 25;
        }
        this.stepSize = 14;
        this.mainSprite = new Sprite(20, 10, 10);
        this.aim(this.destX - this.curX, this.destY - this.curY, null);
        BattleScene.spawnEffect((short)3, 0, this.curX, this.curY, this.dir, this.other);
    }

    private void initSpawn() {
        this.stepSize = 12;
        if (this.skillId == 145) {
            this.mainSprite = new Sprite(60, 15, 15);
        } else if (this.skillId == 146) {
            this.mainSprite = new Sprite(59, 23, 23);
        } else if (this.skillId == 147) {
            this.mainSprite = new Sprite(20, 10, 10);
        } else if (this.skillId == 148) {
            this.mainSprite = new Sprite(73, 20, 20);
            this.moveMode = 2;
            this.stepSize = 14;
        } else {
            this.mainSprite = new Sprite(114, 21, 14);
        }
        this.aim(this.destX - this.curX, this.destY - this.curY, null);
        // The owner cannot act while this projectile is out.
        this.owner.canAct = false;
    }

    private void initRun() {
        this.frameCount = 44;
        this.stepSize = 12;
        this.mainSprite = new Sprite(8, 40, 47, 40, 47);
        BattleScene.spawnTimedEffect((short)30, 0, this.curX, this.curY, 300, this.dir, this.other);
        if (this.skillId == 282) this.trailSprite = new Sprite(ResourceLoader.loadImage("/eff/eff_run.png"), 3);
    }

    private void initSink() {
        this.frameCount = 50;
        this.stepSize = 12;
        this.mainSprite = new Sprite(88, 32, 70);
        this.curY = this.owner.posY;
    }

    private void initRise() {
        this.frameCount = 16;
        if (this.skillId == 183 || this.skillId == 215) {
            this.frameCount = 18;
        }
        this.stepSize = 12;
        this.mainSprite = new Sprite(88, 32, 70);
        if (this.skillId == 215) {
            this.mainSprite = new Sprite(319, 32, 70);
        }
        this.curY = this.owner.posY;
    }

    private void initCombo() {
        this.frameCount = 20;
        this.stepSize = 12;
        this.mainSprite = new Sprite(319, 32, 70);
        this.curY = this.owner.posY;
        this.trailSprite = new Sprite(ResourceLoader.loadImage("/eff/eff_zoro_3.png"), 9);
        // sprite frame shown on each animation frame
        int[] map = new int[20];
        map[2] = 1;
        map[3] = 1;
        map[4] = 2;
        map[5] = 2;
        map[6] = 2;
        map[7] = 3;
        map[8] = 3;
        map[9] = 4;
        map[10] = 5;
        map[11] = 5;
        map[12] = 6;
        map[13] = 7;
        map[14] = 7;
        map[15] = 8;
        map[16] = 8;
        map[17] = 8;
        map[18] = 8;
        map[19] = 8;
        this.frameIds = map;
    }

    private void initAim() {
        // -1 is the default bounce value, and skill 214 sets it to 0.
        this.bounceSpeed = -1;
        this.frameCount = 30;
        if (this.skillId == 182) {
            this.mainSprite = new Sprite(276, 90, 50);
        } else if (this.skillId == 214) {
            this.mainSprite = new Sprite(317, 90, 50);
            this.bounceSpeed = 0;
        } else {
            this.mainSprite = new Sprite(1, 80, 40);
        }
        this.trailSprite = new Sprite(27, 24, 32);
        this.glowSprite = new Sprite(8, 40, 47, 40, 47);
        this.dir = (byte)(this.owner.facing);
    }

    private void initStrike() {
        if (this.owner == BattleScene.localPlayer) {
            BattleScene.setPaused(true);
        }
        // The owner is placed 30 units from the target on the side set by direction 2.
        if (!this.targetGone(3)) {
            this.owner.posX = this.target.posX + 30;
            if (this.dir == 2) {
                this.owner.posX = this.target.posX - 30;
            }
            this.owner.posY = this.target.posY;
        }
        int dif = -15;
        if (this.dir == 0) {
            dif = 15;
        }
        BattleScene.spawnTimedEffect((short)30, 0, this.curX + dif, this.curY, 300, this.dir, this.other);
        this.mainSprite = new Sprite(4, 20, 20);
        this.trailSprite = new Sprite(8, 40, 47, 40, 47);
        this.glowSprite = new Sprite(11, 40, 50);
        this.frameCount = 34;
    }

    private void initSlam() {
        if (this.owner == BattleScene.localPlayer) {
            BattleScene.setPaused(true);
        }
        if (!this.targetGone(3)) {
            this.owner.posX = this.target.posX + 30;
            if (this.dir == 2) {
                this.owner.posX = this.target.posX - 30;
            }
            this.owner.posY = this.target.posY;
        }
        this.mainSprite = new Sprite(4, 20, 20);
        this.trailSprite = new Sprite(8, 40, 47, 40, 47);
        this.glowSprite = new Sprite(11, 40, 50);
        if (this.skillId == 213) {
            this.extraSprite = new Sprite(316, 44, 47);
        }
        this.frameCount = 24;
    }

    private void initFlurry() {
        if (this.dir == 0) {
            this.savedX2 = this.curX - 10;
            this.curX -= 20;
        } else {
            this.savedX2 = this.curX + 10;
            this.curX += 20;
        }
        this.savedY2 = this.curY - 12;
        this.mainSprite = new Sprite(114, 16, 13);
        this.trailSprite = new Sprite(35, 34, 27);
        this.frameCount = 6;
        // Drifts 3 units per frame in the facing direction, 18 units over the 6 frames.
        this.velX = 3 * this.dirSign;
    }

    private void initSwipe() {
        this.frameCount = 5;
        this.mainSprite = new Sprite(120, 50, 25);
        if (this.skillId == 143) {
            this.mainSprite = new Sprite(2, 53, 29);
        }
        if (this.skillId == 149) {
            this.mainSprite = new Sprite(68, 28, 44);
        }
        // Mode 1 moves 8 per frame along x for 5 frames, 40 units in all.
        this.moveMode = 1;
        if (this.dir == 0) {
            this.curX -= 10;
        } else {
            this.curX += 10;
        }
        if (this.dir == 0) {
            this.velX = -8;
        } else {
            this.velX = 8;
        }
    }

    private void initArc() {
        this.moveMode = 1;
        if (this.dir == 0) {
            this.curX -= 10;
        } else {
            this.curX += 10;
        }
        if (this.dir == 0) {
            this.speedX = -12;
        } else {
            this.speedX = 12;
        }
        this.stepSize = 12;
        this.mainSprite = new Sprite(120, 50, 25);
        if (this.skillId == 144) {
            this.mainSprite = new Sprite(2, 53, 29);
        }
        this.aim(this.destX - this.curX, this.destY - this.curY, null);
    }
}
