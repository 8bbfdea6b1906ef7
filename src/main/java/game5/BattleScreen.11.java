/*
 * Builds the visual effects of battle actions and resolves their hits when they end. The init
 * methods each prepare one kind of effect: they choose sprites, a lifetime in life, a draw delay
 * and a draw layer, and an offset from the caster along facing. Many also spawn a follow-up effect
 * through GameScreen.addEffect, and some aim a projectile with aimBullet or lock the caster's
 * input. drawOverlay spawns extra effects at stages 1, 2, 4 and 5 and ends the effect once stage
 * reaches life. finishLevel, also reached through step, applies each pending SpawnEntry to the
 * player it names and shows the damage notices. It then clears effects and particles and marks the
 * actor finished with stage -1.
 */
package game5;

public final class BattleScreen extends ActorBase {

    private int effectType;
    /**
     * Set in initSeek to life as aimBullet left it, before life is raised to at least 5.
     */
    private int hitCount;
    /**
     * Filled only by initArc, with three animations.
     */
    private Animation[] animations;
    private Player3 target;
    /**
     * Receives the projectiles from initBlade and initDrop and the particles from initDouble;
     * finishLevel empties it together with particles.
     */
    private ObjectList effects;
    private ObjectList particles;
    /**
     * initSummon and initHeal store posX before their forward shift, initBomb stores it after its
     * 14-unit shift, and initRecoil stores it 10 units ahead of the original spawn.
     */
    private int anchorX;
    private int anchorY;
    private int[] frameOrder;
    private int animTimer;
    private int bounceCount;
    private int bounceSpeed;
    private int playerX;
    private int playerY;
    private Projectile focusProjectile;
    private Projectile beamShot;
    private int casterId;
    private int spinTimer;
    private int flashTimer;

    /**
     * Spawns effect 16 at the caster's mid-height (y minus offsetY minus half the height) on stage
     * 1. At stages 2 and 5 it spawns effect 26 on the target with direction bytes 0 and 2. At
     * stage 4 it spawns a second effect 16, nudged -10 for facing 0 and +10 otherwise. Once stage
     * reaches life, it hands over to finishLevel.
     */
    private void drawOverlay() {
        if (this.stage == 1) {
            GameScreen.addEffectSimple((short) 16, 0, this.player.x, (this.player.y - this.player.offsetY) - (this.player.height / 2), this.facing, this.caster);
        }
        if (this.stage == 2) {
            GameScreen.addEffectSimple((short) 26, 1, this.target.x, this.target.y, (byte) 0, this.caster);
        }
        if (this.stage == 4) {
            int i = 10;
            if (this.facing == 0) {
                i = -10;
            }
            GameScreen.addEffectSimple((short) 16, 1, this.player.x + i, (this.player.y - this.player.offsetY) - (this.player.height / 2), this.facing, this.caster);
        }
        if (this.stage == 5) {
            GameScreen.addEffectSimple((short) 26, 1, this.target.x, this.target.y, (byte) 2, this.caster);
        }
        if (this.stage >= this.life) {
            finishLevel();
        }
    }

    /**
     * Every call resolves pending hits and finishes the effect at once, whatever stage it has
     * reached.
     */
    public final void step() {
        finishLevel();
    }

    /**
     * Resolves the hits queued in pending against live players, shows their notices, and then
     * tears the effect down; the teardown runs even when done is already set.
     */
    private void finishLevel() {
        // When the local player cast this and particleMode is 1, on-screen effects are cleared
        // before any hit is resolved.
        if (this.player == GameScreen.localPlayer && GameScreen.particleMode == 1) {
            GameScreen.clearEffects();
        }
        if (!this.done) {
            if (this.pending != null && this.pending.size() != 0) {
                for (int i = 0; i < this.pending.size(); i++) {
                    SpawnEntry spawnEntry = (SpawnEntry) this.pending.get(i);
                    // Looks up the struck player by kind and id; an entry whose player is missing
                    // or dead is skipped entirely, notices included.
                    Player3 hitPlayer = Player3.findById((int) spawnEntry.kind, spawnEntry.id);
                    if (!(hitPlayer == null || hitPlayer.isDead())) {
                        // effectApplied only decides the notice style further down: true turns a
                        // nonzero value into style 16.
                        boolean effectApplied = applyEffect(spawnEntry, hitPlayer, this.player, this.caster);
                        // A struck player who is not stunned and not in state 4 has attack called
                        // with the caster.
                        if (hitPlayer.stun <= 0 && hitPlayer.state != 4) {
                            hitPlayer.attack(this.player);
                        }
                        // Notice style is 15 by default, 13 when checkTargetsGone(1) is false and
                        // the caster is local, and 14 whenever the caster's dir is 1, which also
                        // flips the shown value's sign. It becomes 16 if applyEffect returned
                        // true, and a zero value always uses 17. Example: dir 1, value 30 and no
                        // effect applied show -30 in style 14.
                        int i2 = 15;
                        if (!checkTargetsGone(1) && this.player == GameScreen.localPlayer) {
                            i2 = 13;
                        }
                        int i3 = spawnEntry.value;
                        if (this.player.dir == 1) {
                            i2 = 14;
                            i3 = -i3;
                        }
                        // Notices appear when the local player is the caster or the one struck;
                        // for anyone else they appear only while Game.frozen is false.
                        if (this.player == GameScreen.localPlayer || hitPlayer == GameScreen.localPlayer || !Game.frozen) {
                            if (spawnEntry.value == 0) {
                                GameScreen.addNotice(i3, spawnEntry.posY, hitPlayer.x, hitPlayer.y - hitPlayer.height, (byte) 17);
                            } else {
                                if (effectApplied) {
                                    i2 = 16;
                                }
                                GameScreen.addNotice(i3, spawnEntry.posY, hitPlayer.x, hitPlayer.y - hitPlayer.height, (byte) i2);
                            }
                            Player3 attacker = this.player;
                            Player3 owner = this.caster;
                            Player3 source = attacker;
                            Player3 struck = hitPlayer;
                            SpawnEntry entry = spawnEntry;
                            // i4 stays -1 when the entry, the struck player or the caster is null,
                            // or when no id equals 1058, and that skips the follow-up notice.
                            int i4 = -1;
                            // Find the first 1058 effect on the entry and show its effect on the struck player
                            if (!(entry == null || struck == null || source == null)) {
                                int i5 = 0;
                                while (true) {
                                    if (i5 >= entry.effectIds.length) {
                                        break;
                                    } else if (entry.effectIds[i5] == 1058) {
                                        GameScreen.addEffectSimple((short) 20, 0, struck.x, struck.y - (struck.height / 2), (byte) struck.facing, owner);
                                        i4 = i5;
                                        break;
                                    } else {
                                        i5++;
                                    }
                                }
                            }
                            int i6 = i4;
                            // values is read at the position of the 1058 slot in effectIds; only a
                            // positive value there shows the style-25 notice.
                            if (i4 >= 0 && spawnEntry.values[i6] > 0) {
                                GameScreen.addNotice(spawnEntry.values[i6], spawnEntry.posY, hitPlayer.x, hitPlayer.y - hitPlayer.height, (byte) 25);
                            }
                        }
                    }
                }
                if (this.player != GameScreen.localPlayer && this.player.stun <= 0 && this.player.state != 4) {
                    this.player.attack(this.player);
                }
            }
        }
        // Runs whether or not hits were resolved: both lists are emptied, finished is set and
        // stage becomes -1, which matches none of drawOverlay's stage cases.
        this.effects.clear();
        this.particles.clear();
        this.finished = true;
        this.stage = -1;
    }

    /**
     * Sets up a 60-tick motion whose angle follows the caster's facing: 0 gives 180, 1 gives 270,
     * 2 gives 0 and 3 gives 90. Any other facing leaves angle as it was, and no caster gives 0.
     * Only effectType 0 gets a sprite here.
     */
    private void initMotion() {
        this.life = 60;
        switch (this.effectType) {
            case 0:
                this.sprite = new Animation(0, 14, 14);
                break;
        }
        this.delay = 8000;
        this.layer = 2;
        if (this.player != null) {
            switch (this.player.facing) {
                case 0:
                    this.angle = 180;
                    break;
                case 1:
                    this.angle = 270;
                    break;
                case 2:
                    this.angle = 0;
                    break;
                case 3:
                    this.angle = 90;
                    break;
            }
        } else {
            this.angle = 0;
        }
        this.scale = 4096;
        this.velX = 0;
        this.velY = 0;
        this.spin = 0;
        // Shifting right by 10 divides by 1024, so a scale of 4096 makes dirX and dirY four times
        // the cos and sin values.
        this.dirX = (this.scale * MathUtil.cos(this.angle)) >> 10;
        this.dirY = (this.scale * MathUtil.sin(this.angle)) >> 10;
    }

    /**
     * Raises the spawn 6 units and moves it 30 forward. It then spawns effect 30 with argument 300
     * at the new x, 3 units above the caster's mid-height.
     */
    private void initSpark() {
        this.posY -= 6;
        if (this.facing == 0) {
            this.posX -= 30;
        } else {
            this.posX += 30;
        }
        this.life = 20;
        this.delay = 10;
        this.layer = 2;
        this.sprite = new Animation(111, 40, 30, 40, 30);
        GameScreen.addEffect((short) 30, 0, this.posX, (this.player.y - (this.player.height / 2)) - 3, 300, this.facing, this.caster);
    }

    /**
     * Works like initSpark, but dirSign sets the direction of the 30-unit shift instead of a
     * facing check. Effect 53 is spawned before effect 30 at the same point.
     */
    private void initBurst() {
        this.posY -= 6;
        this.posX += this.dirSign * 30;
        this.life = 20;
        this.delay = 10;
        this.layer = 2;
        this.sprite = new Animation(ResourceLoader.load("/eff/g111_a.png"), 6);
        GameScreen.addEffect((short) 53, 0, this.posX, (this.player.y - (this.player.height / 2)) - 3, 300, this.facing, this.caster);
        GameScreen.addEffect((short) 30, 0, this.posX, (this.player.y - (this.player.height / 2)) - 3, 300, this.facing, this.caster);
    }

    private void initCharge() {
        // life is 3 per pending entry plus 6, with a floor of 12: one entry gives 9, which is
        // raised to 12, and four entries give 18.
        this.life = (this.pending.size() * 3) + 6;
        if (this.life < 12) {
            this.life = 12;
        }
        this.sprite = new Animation(1, 80, 40);
        // Only action 37 adds the second sprite; the 20-unit shift follows facing as in the other
        // init methods.
        if (this.actionId == 37) {
            this.sprite2 = new Animation(27, 24, 32);
        }
        if (this.facing == 0) {
            this.posX -= 20;
        } else {
            this.posX += 20;
        }
    }

    private void initTrack() {
        this.posY = this.player.y;
        this.life = 12;
    }

    /**
     * Moves the caster toward the target so that it stops about 24 units away. The speed and life
     * come from the horizontal gap between the two.
     */
    private void initApproach() {
        this.sprite = new Animation(10, 40, 47);
        int i = this.player.x - this.target.x;
        // A gap over 50 always takes 5 ticks at speed (gap - 24) / 5: a gap of 84 gives velX 12,
        // which covers 60 units. A gap of 25 to 50 uses speed 5 and life (gap - 24) / 5, so 44
        // gives life 4. Gaps of 25 to 28 round life down to 0.
        if (MathUtil.abs(i) > 50) {
            this.life = 5;
            this.velX = (MathUtil.abs(i) - 24) / 5;
        } else if (MathUtil.abs(i) > 24) {
            this.velX = 5;
            this.life = (MathUtil.abs(i) - 24) / 5;
        } else {
            this.life = 1;
            this.velX = 0;
        }
        // The sign of velX follows facing and not the sign of the gap. Facing 0 makes velX
        // negative with swing 20; any other facing keeps it positive with swing -20.
        if (this.facing == 0) {
            this.swing = 20;
            this.velX = -this.velX;
            return;
        }
        this.swing = -20;
    }

    /**
     * Sets up a 7-tick guard pose. baseY is half the target's height, the caster's input is locked
     * and its effect is put in state 1. targetX moves 30 toward positive x for facing 0 and toward
     * negative x otherwise.
     */
    private void initGuard() {
        this.sprite = new Animation(10, 40, 47);
        this.sprite2 = new Animation(11, 40, 50);
        this.life = 7;
        this.baseY = this.target.height / 2;
        if (this.player != null) {
            this.player.lockInput = true;
            if (this.player.effect != null) {
                this.player.effect.setState((byte) 1);
            }
        }
        if (this.facing == 0) {
            this.targetX += 30;
        } else {
            this.targetX -= 30;
        }
    }

    /**
     * Raises the spawn 6 units, moves it 20 forward, and spawns effect 30 with argument 300 at the
     * caster's mid-height.
     */
    private void initSlash() {
        this.sprite = new Animation(12, 15, 15);
        this.delay = 24;
        this.life = 15;
        this.posY -= 6;
        if (this.facing == 0) {
            this.posX -= 20;
        } else {
            this.posX += 20;
        }
        GameScreen.addEffect((short) 30, 0, this.posX, this.player.y - (this.player.height / 2), 300, this.facing, this.caster);
    }

    /**
     * Same placement as initSlash, with a different sprite and a life of 20, and no follow-up
     * effect.
     */
    private void initDash() {
        this.sprite = new Animation(196, 15, 15);
        this.delay = 24;
        this.life = 20;
        this.posY -= 6;
        if (this.facing == 0) {
            this.posX -= 20;
        } else {
            this.posX += 20;
        }
    }

    private void initShot() {
        this.sprite = new Animation(197, 15, 10);
        // facing is copied from the caster's side before the offset, so the 20-unit shift and
        // effect 30 (argument 600) follow side.
        this.facing = (byte) this.player.side;
        this.delay = 12;
        this.life = 20;
        this.posY -= 6;
        if (this.facing == 0) {
            this.posX -= 20;
        } else {
            this.posX += 20;
        }
        GameScreen.addEffect((short) 30, 0, this.posX, this.player.y - (this.player.height / 2), 600, this.facing, this.caster);
    }

    /**
     * Sets up an aimed shot from a point 30 units ahead and 6 up, with a muzzle effect 3 at that
     * point.
     */
    private void initSeek() {
        this.sprite = new Animation(20, 10, 10);
        this.delay = 24;
        if (this.actionId == 206) {
            // Actions 206 and 207 clear the default sprites and swap in their own pair with delay
            // 16.
            clearSprites();
            this.sprite = new Animation(305, 16, 12);
            this.sprite2 = new Animation(304, 10, 7);
            this.delay = 16;
        } else if (this.actionId == 207) {
            clearSprites();
            this.sprite = new Animation(20, 10, 10);
            this.sprite2 = new Animation(304, 10, 7);
            this.delay = 16;
        }
        this.life = 5;
        this.posY -= 6;
        if (this.facing == 0) {
            this.posX -= 30;
        } else {
            this.posX += 30;
        }
        // The aim vector runs from the shifted muzzle point to the target, so the offsets above
        // must be applied first.
        int i = this.targetX - this.posX;
        int i2 = this.targetY - this.posY;
        aimBullet(i, i2, null);
        if (this.actionId == 206) {
            // Only action 206 stores a frame index for the aim direction in distance.
            this.distance = angleFrame(MathUtil.angleTo(i, i2));
        }
        GameScreen.addEffectSimple((short) 3, 0, this.posX, this.posY, this.facing, this.caster);
        this.hitCount = this.life;
        // Applied after hitCount was copied, so hitCount can end up below the final life.
        if (this.life < 5) {
            this.life = 5;
        }
    }

    /**
     * Fires a type-1 projectile from 30 units ahead and 6 up, aimed at the target. It adds the
     * projectile to effects and spawns effect 1 at the muzzle.
     */
    private void initBlade() {
        this.sprite = new Animation(53, 9, 9);
        this.sprite2 = new Animation(20, 10, 10);
        this.delay = 24;
        this.life = 5;
        this.posY -= 6;
        if (this.facing == 0) {
            this.posX -= 30;
        } else {
            this.posX += 30;
        }
        Projectile shot = aimBullet(this.targetX - this.posX, this.targetY - this.posY, new Projectile());
        shot.type = 1;
        GameScreen.addEffectSimple((short) 1, 0, this.posX, this.posY, this.facing, this.caster);
        this.effects.add(shot);
    }

    /**
     * Aims a type-0 projectile from 5 units below the spawn and adds it to effects. Actions 53 and
     * 163 add a third sprite, and tint comes from the caster.
     */
    private void initDrop() {
        this.sprite = new Animation(22, 70, 50);
        this.sprite2 = new Animation(298, 24, 24, 6);
        this.life = 10;
        if (this.actionId == 53 || this.actionId == 163) {
            this.sprite3 = new Animation(27, 24, 24);
        }
        this.tint = this.player.effectTint;
        this.delay = 12;
        this.posY += 5;
        Projectile shot = aimBullet(this.targetX - this.posX, this.targetY - this.posY, new Projectile());
        shot.type = 0;
        this.effects.add(shot);
    }

    private void initWave() {
        this.sprite = new Animation(22, 70, 50);
        this.sprite2 = new Animation(298, 24, 24, 6);
        // Actions 190 and 222 swap sprite2; 222 also replaces sprite and adds sprite4.
        if (this.actionId == 190 || this.actionId == 222) {
            this.sprite2 = new Animation(299, 26, 26, 2);
            if (this.actionId == 222) {
                this.sprite = new Animation(324, 70, 50);
                this.sprite4 = new Animation(326, 26, 26, 3);
            }
        }
        this.tint = this.player.effectTint;
        this.life = 24;
        this.sprite3 = new Animation(27, 24, 24);
        this.delay = 12;
        // The follow-up effect is offset +15 for facing 0 and -15 otherwise, at the caster's
        // mid-height, with argument 500.
        int i = 0;
        if (this.facing == 0) {
            i = 15;
        } else {
            i = -15;
        }
        GameScreen.addEffect((short) 30, 0, this.posX + i, this.player.y - (this.player.height / 2), 500, this.facing, this.caster);
    }

    private void initRoar() {
        // baseY keeps the spawn y from before posY drops by half the caster's height.
        this.baseY = this.posY;
        this.posY += this.player.height / 2;
        this.delay = 12;
        this.sprite = new Animation(28, 46, 50, 46, 50);
        this.sprite2 = new Animation(29, 28, 30, 28, 30);
        this.sprite3 = new Animation(298, 24, 24, 6);
        this.tint = this.player.effectTint;
        // swing is taken before the 30-unit shift below, so it ends 10 behind the shifted posX.
        // With posX 100 and facing 0, swing is 80 and posX becomes 70.
        if (this.facing == 0) {
            this.swing = this.posX - 20;
        } else {
            this.swing = this.posX + 20;
        }
        if (this.facing == 0) {
            this.posX -= 30;
        } else {
            this.posX += 30;
        }
        // Action 139 uses sprite 27 and effect argument 500 and returns early; any other action
        // gets sprite 13 and argument 300.
        if (this.actionId == 139) {
            this.sprite4 = new Animation(27, 24, 24);
            GameScreen.addEffect((short) 30, 0, this.posX, this.player.y - (this.player.height / 2), 500, this.facing, this.caster);
            return;
        }
        this.sprite4 = new Animation(13, 24, 24);
        GameScreen.addEffect((short) 30, 0, this.posX, this.player.y - (this.player.height / 2), 300, this.facing, this.caster);
    }

    /**
     * Repeats the action-139 setup of initRoar without its sprite and sprite2. It then fills the
     * animations array with three entries.
     */
    private void initArc() {
        this.baseY = this.posY;
        this.posY += this.player.height / 2;
        this.delay = 12;
        this.sprite3 = new Animation(298, 24, 24, 6);
        this.tint = this.player.effectTint;
        if (this.facing == 0) {
            this.swing = this.posX - 20;
        } else {
            this.swing = this.posX + 20;
        }
        if (this.facing == 0) {
            this.posX -= 30;
        } else {
            this.posX += 30;
        }
        this.sprite4 = new Animation(27, 24, 24);
        GameScreen.addEffect((short) 30, 0, this.posX, this.player.y - (this.player.height / 2), 500, this.facing, this.caster);
        this.animations = new Animation[3];
        this.animations[0] = new Animation(25, 80, 40, 60, 30);
        this.animations[1] = new Animation(24, 15, 60);
        this.animations[2] = new Animation(81, 24, 24);
    }

    private void initSummon() {
        this.layer = 2;
        this.delay = 16;
        this.life = 16;
        this.sprite = new Animation(31, 70, 70);
        this.facing = (byte) this.player.side;
        // Effect argument is 300 unless action 12, 188 or 220 raises it to 600. Those actions also
        // get four sprites and life 24; action 220 gets a fifth sprite.
        int i = 300;
        if (this.actionId == 12) {
            this.sprite2 = new Animation(77, 64, 75, 43, 50);
            this.sprite3 = new Animation(224, 22, 28);
            this.sprite4 = new Animation(78, 22, 28);
            this.life = 24;
            i = 600;
        } else if (this.actionId == 188 || this.actionId == 220) {
            this.sprite2 = new Animation(282, 64, 75);
            if (this.actionId == 220) {
                this.sprite3 = new Animation(325, 32, 31);
                this.sprite5 = new Animation(224, 22, 28);
            } else {
                this.sprite3 = new Animation(224, 22, 28);
            }
            this.sprite4 = new Animation(283, 22, 28);
            this.sprite = new Animation(284, 70, 70);
            this.life = 24;
            i = 600;
        } else if (this.actionId == 49) {
            this.sprite2 = new Animation(78, 22, 28);
            this.sprite3 = new Animation(102, 35, 19);
        } else if (this.actionId == 50) {
            this.sprite3 = new Animation(103, 35, 19, 35, 19);
            this.sprite2 = new Animation(78, 22, 28);
        }
        // The anchor keeps the spawn x and the caster's y from before the 16-unit shift.
        this.anchorX = this.posX;
        this.anchorY = this.player.y;
        if (this.facing == 0) {
            this.posX -= 16;
        } else {
            this.posX += 16;
        }
        // (height / 3) << 1 gives two thirds of the height, each step rounded down: a height of 47
        // gives 15 << 1 = 30.
        GameScreen.addEffect((short) 30, 0, this.posX, this.player.y - ((this.player.height / 3) << 1), i, this.facing, this.caster);
    }

    private void initDelay() {
        this.life = 12;
        // Action 15 gets 15 ticks instead of 12.
        if (this.actionId == 15) {
            this.life = 15;
        }
    }

    private void initBeam() {
        this.sprite3 = new Animation(71, 64, 25);
        this.sprite = new Animation(88, 32, 70);
        this.life = 20;
        this.delay = 12;
    }

    private void initLink() {
        this.delay = 12;
        this.posY = this.player.y + 5;
    }

    private void initTrajectory() {
        this.sprite = new Animation(8, 40, 47, 40, 47);
        // Locks the caster's input and puts its effect in state 1 before the leap is planned from
        // the caster's position to the target's.
        this.player.lockInput = true;
        if (this.player.effect != null) {
            this.player.effect.setState((byte) 1);
        }
        this.posX = this.player.x;
        this.posY = this.player.y;
        this.targetX = this.target.x;
        this.targetY = this.target.y;
        this.delay = 20;
        int i = 0;
        int i2 = 0;
        // Clamp the target to 90 units along the line towards it
        int angle = MathUtil.angleTo(this.targetX - this.posX, this.targetY - this.posY);
        this.targetX = this.posX + ((MathUtil.cos(angle) * 90) / 1000);
        this.targetY = this.posY + ((MathUtil.sin(angle) * 90) / 1000);
        int i5 = this.targetX - this.posX;
        int i6 = this.targetY - this.posY;
        // A zero delta becomes 1, so a target straight above or level still gives a nonzero
        // component on each axis.
        if (i6 == 0) {
            i6 = 1;
        }
        if (i5 == 0) {
            i5 = 1;
        }
        int i7 = 0;
        int i8 = 0;
        // steps counts legs of about delay (20) units each and is at least 1, which keeps the
        // divisions below from dividing by zero. A horizontal distance of 90 gives 4 steps and
        // velX 90 / 4 = 22.
        int steps = Player3.distance(i5, i6) / this.delay;
        if (steps == 0) {
            steps = 1;
        }
        int i9 = i5 / steps;
        int i10 = i6 / steps;
        if (MathUtil.abs(i9) > MathUtil.abs(i5)) {
            i9 = i5;
        }
        if (MathUtil.abs(i10) > MathUtil.abs(i6)) {
            i10 = i6;
        }
        this.velX = i9;
        this.velY = i10;
        // life is the step count, and tickRate is half of it.
        this.life = steps;
        if (this.life > 0) {
            this.tickRate = (byte) (this.life / 2);
        }
    }

    private void initSpawn() {
        // A local caster pauses the game while it is moved next to the target.
        if (this.player == GameScreen.localPlayer) {
            GameScreen.setPaused(true);
        }
        this.life = 11;
        if (!checkTargetsGone(3)) {
            // Unless checkTargetsGone(3) is true, the caster moves stepX * 21 units right of the
            // target, or left when facing is 2, level with it. A stepX of 2 gives 42.
            this.player.x = this.target.x + ((this.player.stepX * 3) * 7);
            if (this.facing == 2) {
                this.player.x = this.target.x - ((this.player.stepX * 3) * 7);
            }
            this.player.y = this.target.y;
        }
        this.sprite = new Animation(4, 20, 20);
        this.sprite2 = new Animation(8, 40, 47, 40, 47);
    }

    private void initDouble() {
        this.facing = (byte) this.player.side;
        // Two particles scatter around the spawn before the 20-unit shift, so they stay centered
        // on the original point. Vertical spread is half the caster's height, or 25 when the
        // height is 1 or less.
        for (int i = 0; i < 2; i++) {
            int i2 = 25;
            if (this.player.height > 1) {
                i2 = this.player.height / 2;
            }
            this.effects.add(new Particle(this.posX + MathUtil.randomSpread(20), this.posY + MathUtil.randomSpread(i2)));
        }
        this.life = 16;
        if (this.facing == 0) {
            this.posX -= 20;
        } else {
            this.posX += 20;
        }
        this.sprite2 = new Animation(299, 26, 26, 2);
        this.sprite = new Animation(273, 24, 24, 4);
        this.tint = this.player.effectTint;
    }

    /**
     * Uses the caster's facing, not this.facing, for the 20-unit shift; anchorX keeps the
     * unshifted x.
     */
    private void initHeal() {
        this.life = 20;
        this.delay = 10;
        this.anchorX = this.posX;
        if (this.player.facing == 0) {
            this.posX -= 20;
        } else {
            this.posX += 20;
        }
        this.tint = this.player.effectTint;
        if (this.actionId == 31) {
            this.sprite = new Animation(83, 14, 14);
            this.sprite2 = new Animation(298, 24, 24, 6);
        } else if (this.actionId == 55 || this.actionId == 56 || this.actionId == 191 || this.actionId == 223) {
            this.sprite = new Animation(81, 24, 24);
            this.sprite2 = new Animation(299, 26, 26, 2);
            this.sprite3 = new Animation(27, 24, 24);
            if (this.actionId == 56 || this.actionId == 191 || this.actionId == 223) {
                GameScreen.addEffect((short) 30, 0, this.posX, this.player.y - ((this.player.height / 3) << 1), 1000, this.facing, this.caster);
                this.life = 26;
            }
        }
    }

    /**
     * Shifts 20 forward for 16 ticks with the caster's tint; only action 51 sets a main sprite.
     */
    private void initSurge() {
        this.life = 16;
        if (this.facing == 0) {
            this.posX -= 20;
        } else {
            this.posX += 20;
        }
        this.tint = this.player.effectTint;
        this.sprite2 = new Animation(298, 24, 24, 6);
        if (this.actionId == 51) {
            this.sprite = new Animation(299, 26, 26, 2);
        }
    }

    private void initWheel() {
        if (this.facing == 0) {
            this.posX -= 30;
        } else {
            this.posX += 30;
        }
        this.posY -= 15;
        this.sprite = new Animation(116, 38, 53);
        this.sprite2 = new Animation(117, 38, 22);
        this.life = 10;
        // The effect sits 45 units back from the shifted posX, which is 15 behind the original
        // spawn, and 30 above the raised posY. With posX 100 and facing 0, posX becomes 70 and the
        // effect x is 115.
        int i = this.posX;
        if (this.facing == 0) {
            i += 45;
        } else {
            i -= 45;
        }
        GameScreen.addEffect((short) 30, 0, i, this.posY - 30, 300, this.facing, this.caster);
    }

    /**
     * Places a 2-tick spike 26 units forward and 15 up.
     */
    private void initSpike() {
        if (this.facing == 0) {
            this.posX -= 26;
        } else {
            this.posX += 26;
        }
        this.posY -= 15;
        this.sprite = new Animation(116, 38, 53);
        this.life = 2;
    }

    private void initDrift() {
        if (this.facing == 0) {
            this.posX -= 14;
        } else {
            this.posX += 14;
        }
        this.posY -= 10;
        this.life = 6;
        // Action 73 draws sprite 115; any other action draws sprite 35.
        if (this.actionId == 73) {
            this.sprite = new Animation(115, 34, 27);
        } else {
            this.sprite = new Animation(35, 34, 27);
        }
    }

    private void initBomb() {
        if (this.facing == 0) {
            this.posX -= 14;
        } else {
            this.posX += 14;
        }
        // The anchor is taken after the 14-unit shift and 10 units above it.
        this.anchorX = this.posX;
        this.anchorY = this.posY - 10;
        this.delay = 14;
        this.sprite = new Animation(47, 41, 14);
        this.sprite2 = new Animation(35, 34, 27);
        aimBullet(this.targetX - this.posX, this.targetY - this.posY, null);
        // distance gets a random value from randomInt over sprite2's frame count, so sprite2 has
        // to be built first.
        this.distance = MathUtil.randomInt(this.sprite2.frameCount);
    }

    /**
     * Aims at the target from 25 units ahead and spawns muzzle effect 3 at that point.
     */
    private void initPierce() {
        if (this.facing == 0) {
            this.posX -= 25;
        } else {
            this.posX += 25;
        }
        this.delay = 14;
        this.sprite = new Animation(20, 10, 10);
        aimBullet(this.targetX - this.posX, this.targetY - this.posY, null);
        GameScreen.addEffectSimple((short) 3, 0, this.posX, this.posY, this.facing, this.caster);
    }

    /**
     * Actions 145 to 148 each pick a sprite, and any other action gets sprite 114. Action 148 also
     * draws on layer 2 with delay 14. The shot is aimed from the unshifted spawn and clears the
     * caster's ready flag.
     */
    private void initHit() {
        this.delay = 12;
        if (this.actionId == 145) {
            this.sprite = new Animation(60, 15, 15);
        } else if (this.actionId == 146) {
            this.sprite = new Animation(59, 23, 23);
        } else if (this.actionId == 147) {
            this.sprite = new Animation(20, 10, 10);
        } else if (this.actionId == 148) {
            this.sprite = new Animation(73, 20, 20);
            this.layer = 2;
            this.delay = 14;
        } else {
            this.sprite = new Animation(114, 21, 14);
        }
        aimBullet(this.targetX - this.posX, this.targetY - this.posY, null);
        this.player.ready = false;
    }

    private void initRun() {
        this.life = 44;
        this.delay = 12;
        this.sprite = new Animation(8, 40, 47, 40, 47);
        GameScreen.addEffect((short) 30, 0, this.posX, this.posY, 300, this.facing, this.caster);
        // Only action 282 adds a second sprite, built from the run image.
        if (this.actionId == 282) {
            this.sprite2 = new Animation(ResourceLoader.load("/eff/eff_run.png"), 3);
        }
    }

    private void initWait() {
        this.life = 50;
        this.delay = 12;
        this.sprite = new Animation(88, 32, 70);
        this.posY = this.player.y;
    }

    private void initWaitLong() {
        this.life = 16;
        // Actions 183 and 215 last 18 ticks instead of 16; 215 also swaps sprite.
        if (this.actionId == 183 || this.actionId == 215) {
            this.life = 18;
        }
        this.delay = 12;
        this.sprite = new Animation(88, 32, 70);
        if (this.actionId == 215) {
            this.sprite = new Animation(319, 32, 70);
        }
        this.posY = this.player.y;
    }

    private void initArrows() {
        this.life = 20;
        this.delay = 12;
        this.sprite = new Animation(319, 32, 70);
        this.posY = this.player.y;
        this.sprite2 = new Animation(ResourceLoader.load("/eff/eff_zoro_3.png"), 9);
        // angleSteps has 20 entries, one per tick of the 20-tick life. The values rise from 0 to 8
        // and stay at 8 for the last five.
        this.angleSteps = new int[]{0, 0, 1, 1, 2, 2, 2, 3, 3, 4, 5, 5, 6, 7, 7, 8, 8, 8, 8, 8};
    }

    private void initAim() {
        // counter starts at -1, or 0 for action 214. The main sprite depends on action 182, 214 or
        // any other, and facing comes from the caster's side.
        this.counter = -1;
        this.life = 30;
        if (this.actionId == 182) {
            this.sprite = new Animation(276, 90, 50);
        } else if (this.actionId == 214) {
            this.sprite = new Animation(317, 90, 50);
            this.counter = 0;
        } else {
            this.sprite = new Animation(1, 80, 40);
        }
        this.sprite2 = new Animation(27, 24, 32);
        this.sprite3 = new Animation(8, 40, 47, 40, 47);
        this.facing = (byte) this.player.side;
    }

    /**
     * Pauses for a local caster and, unless checkTargetsGone(3) is true, places the caster 30
     * units from the target. It spawns effect 30 offset +15 for facing 0 and -15 otherwise, and
     * lasts 34 ticks.
     */
    private void initTwin() {
        if (this.player == GameScreen.localPlayer) {
            GameScreen.setPaused(true);
        }
        if (!checkTargetsGone(3)) {
            this.player.x = this.target.x + 30;
            if (this.facing == 2) {
                this.player.x = this.target.x - 30;
            }
            this.player.y = this.target.y;
        }
        int i = -15;
        if (this.facing == 0) {
            i = 15;
        }
        GameScreen.addEffect((short) 30, 0, this.posX + i, this.posY, 300, this.facing, this.caster);
        this.sprite = new Animation(4, 20, 20);
        this.sprite2 = new Animation(8, 40, 47, 40, 47);
        this.sprite3 = new Animation(11, 40, 50);
        this.life = 34;
    }

    /**
     * Same pause and placement as initTwin without the effect; action 213 adds sprite4, and life
     * is 24.
     */
    private void initFlank() {
        if (this.player == GameScreen.localPlayer) {
            GameScreen.setPaused(true);
        }
        if (!checkTargetsGone(3)) {
            this.player.x = this.target.x + 30;
            if (this.facing == 2) {
                this.player.x = this.target.x - 30;
            }
            this.player.y = this.target.y;
        }
        this.sprite = new Animation(4, 20, 20);
        this.sprite2 = new Animation(8, 40, 47, 40, 47);
        this.sprite3 = new Animation(11, 40, 50);
        if (this.actionId == 213) {
            this.sprite4 = new Animation(316, 44, 47);
        }
        this.life = 24;
    }

    /**
     * The anchor sits 10 ahead of and 12 above the spawn while posX moves 20 ahead; velX is 3 in
     * the dirSign direction.
     */
    private void initRecoil() {
        if (this.facing == 0) {
            this.anchorX = this.posX - 10;
            this.posX -= 20;
        } else {
            this.anchorX = this.posX + 10;
            this.posX += 20;
        }
        this.anchorY = this.posY - 12;
        this.sprite = new Animation(114, 16, 13);
        this.sprite2 = new Animation(35, 34, 27);
        this.life = 6;
        this.velX = 3 * this.dirSign;
    }

    /**
     * Sets up a 5-tick pulse that starts 10 units forward with velX 8 toward the facing side.
     * Actions 143 and 149 replace the default sprite, and it is drawn on layer 1.
     */
    private void initPulse() {
        this.life = 5;
        this.sprite = new Animation(120, 50, 25);
        if (this.actionId == 143) {
            this.sprite = new Animation(2, 53, 29);
        }
        if (this.actionId == 149) {
            this.sprite = new Animation(68, 28, 44);
        }
        this.layer = 1;
        if (this.facing == 0) {
            this.posX -= 10;
        } else {
            this.posX += 10;
        }
        if (this.facing == 0) {
            this.velX = -8;
        } else {
            this.velX = 8;
        }
    }
}
