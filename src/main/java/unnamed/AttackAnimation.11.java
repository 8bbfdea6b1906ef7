/*
 * Builds and resolves the on-screen part of a skill or attack. Each private setup method prepares
 * the animation from the caster's position and side: it shifts posX/posY, picks the sprite layers,
 * sets maxSteps and scaleBase, and may queue Projectile or Particle objects into effects2 or fire
 * one-off Screen effects. drawEffects fires timed effects at fixed ticks; once ticks reaches
 * maxSteps it calls applyEffects, which update3 also calls directly. applyEffects walks the
 * listener's Spawn records, applies each hit to its resolved Character, shows floating numbers,
 * then clears effects2/effects3 and sets ticks to -1. Most offsets use side: 0 shifts toward
 * negative x, any other value toward positive x.
 */
package unnamed;

// Attack animation played when a character uses a skill or attack.
public final class AttackAnimation extends Entity {
    /**
     * Start point saved before the animation shifts posX: the original posX in setupBeam and
     * setupSummon, the shifted posX in setupArrow, and a point half the shift in setupRecoil.
     */
    private int savedX2;
    private int savedY2;
    private int[] angles;
    private int counter;
    private int elapsed;
    private int attackTicks;
    private int index;
    private int burstCount;
    private Projectile extraA;
    private Projectile extraB;
    private int dodgeCount;
    private int cooldown2;
    private int bounceSpeed;
    private int damage;
    private int limit;
    /**
     * Filled with three sprites only by setupTriple; no other setup method here sets it.
     */
    private Sprite[] effects;
    /**
     * Dereferenced without a null check in drawEffects, setupDash, setupCharge and setupSeek, so
     * those paths need a target set beforehand.
     */
    private Character target; // attack target
    /**
     * Holds the Projectile objects queued by setupProjectile and setupDescend and the Particles
     * from setupBurst; applyEffects empties it.
     */
    private ObjectList effects2;
    /**
     * Only cleared here, in applyEffects, alongside effects2.
     */
    private ObjectList effects3;

    /**
     * Runs once per tick and fires effects at exact tick values, so a skipped tick skips its
     * effect. Ticks 1 and 4 play effect 16 at the caster's mid-body, tick 4 shifted by 10 (−10
     * when side is 0); ticks 2 and 5 play effect 26 on the target. When ticks reaches maxSteps,
     * applyEffects resolves the hits and sets ticks to -1, so the resolution runs once unless
     * ticks is reset.
     */
    private void drawEffects() {
        byte sym;
        if (this.ticks == 1) {
            Screen.playEffect((short)16, 0, this.caster.x, this.caster.y - this.caster.lift - this.caster.height / 2, this.side, this.owner);
        }
        if (this.ticks == 2) {
            Screen.playEffect((short)26, 1, this.target.x, this.target.y, (byte)0, this.owner);
        }
        if (this.ticks == 4) {
            sym = 10;
            if (this.side == 0) {
                sym = -10;
            }
            Screen.playEffect((short)16, 1, this.caster.x + sym, this.caster.y - this.caster.lift - this.caster.height / 2, this.side, this.owner);
        }
        if (this.ticks == 5) {
            Screen.playEffect((short)26, 1, this.target.x, this.target.y, (byte)2, this.owner);
        }
        if (this.ticks >= this.maxSteps) {
            this.applyEffects();
        }
    }


    /**
     * Resolves the attack at once, skipping any remaining steps of the animation.
     */
    public final void update3() {
        this.applyEffects();
    }

    private void applyEffects() {
        ObjectList cast_list;
        Spawn p;
        boolean crit;
        int sym;
        Character target;
        int flag;
        // The effect flags are reset only when the local player casts while bubbleMode is 1.
        if (this.caster == Screen.localPlayer && Screen.bubbleMode == 1) {
            Screen.resetEffectFlags();
        }
        // When paused, or when the listener is null or empty, no hits are applied, but the lists
        // are still cleared and ticks still reset below.
        if (!this.paused && (cast_list = this.listener) != null && cast_list.size() != 0) {
            AttackAnimation self_entity = this;
            for (int iter_idx = 0; iter_idx < cast_list.size(); iter_idx++) {
                // Each Spawn names its target by objectId and slot; a target that can't be found,
                // or whose isFree() is true, is skipped without a number shown.
                if ((target = Character.find((int)(p = (Spawn) cast_list.get(iter_idx)).objectId, p.slot)) == null || target.isFree()) continue;
                // applyEffect applies the Spawn to the target; its boolean result marks a critical
                // hit and only changes the number style below.
                crit = AttackAnimation.applyEffect(p, target, self_entity.caster, self_entity.owner);
                // A target that dropped to 0 hp or below and is not yet in state 4 is hit with the
                // caster as source.
                if (target.hp <= 0 && target.state != 4) {
                    target.hit(self_entity.caster);
                }
                // Number style: 15 by default, 13 when the local player cast and targetGone(1) is
                // false, 14 with the value negated when the caster is in faction 1 (this overrides
                // 13). A nonzero effect that crit uses 16 and a zero effect uses 17. Example: a
                // faction-1 caster dealing 30 with a crit shows -30 in style 16.
                sym = 15;
                if (!self_entity.targetGone(1) && self_entity.caster == Screen.localPlayer) {
                    sym = 13;
                }
                int effect_value = p.effect;
                if (self_entity.caster.faction == 1) {
                    sym = 14;
                    effect_value = -p.effect;
                }
                // Numbers appear only when the local player is the caster or the target, or when
                // Game.frozen is false; the hit itself was already applied above either way.
                if (self_entity.caster == Screen.localPlayer || target == Screen.localPlayer || !Game.frozen) {
                    if (p.effect == 0) {
                        Screen.showHit(effect_value, p.delay, target.x, target.y - target.height, (byte)17);
                    } else {
                        if (crit) {
                            sym = 16;
                        }
                        Screen.showHit(effect_value, p.delay, target.x, target.y - target.height, (byte)sym);
                    }
                    Character target2 = self_entity.caster;
                    Character character_a = self_entity.owner;
                    Character character_b = target2;
                    Character character_c = target;
                    Spawn spawn_param = p;
                    flag = -1;
                    // look for the first code 1058 and play its effect
                    if (spawn_param != null && character_c != null && character_b != null) {
                        int i = 0;
                        search:
                        while (i < ((Spawn)spawn_param).codes.length) {
                            switch (((Spawn)spawn_param).codes[i]) {
                                case 1058:
                                    Screen.playEffect((short)20, 0, character_c.x, character_c.y - character_c.height / 2, (byte)character_c.direction, character_a);
                                    flag = i;
                                    break search;
                                default: {
                                    ++i;
                                }
                            }
                        }
                    }
                    // values is read at the same index as codes, so the two arrays run in
                    // parallel. The extra number shows in style 25 only when that value is
                    // positive.
                    if (flag >= 0 && p.values[flag] > 0) {
                        Screen.showHit(p.values[flag], p.delay, target.x, target.y - target.height, (byte)25);
                    }
                }
            }
            // After all targets are handled, a caster other than the local player whose hp fell to
            // 0 or below and who is not in state 4 is hit with itself as source.
            if (self_entity.caster != Screen.localPlayer && self_entity.caster.hp <= 0 && self_entity.caster.state != 4) {
                self_entity.caster.hit(self_entity.caster);
            }
        }
        // Clearing the lists, making the entity visible and setting ticks to -1 happen on every
        // call, including when no hits were applied.
        this.effects2.clear();
        this.effects3.clear();
        this.visible = true;
        this.ticks = -1;
    }

    /**
     * Sets up a straight flight along the caster's facing: 60 steps at speed 4096. Only damage 0
     * gets a front sprite.
     */
    private void initAim() {
        this.maxSteps = 60;
        switch (this.damage) {
            case 0: {
                this.frontLayer = new Sprite(0, 14, 14);
                break;
            }
        }
        this.scaleBase = 8000;
        this.stage = 2;
        if (this.caster != null) {
            // Direction 0 to 3 maps to heading 180, 270, 0 and 90. Any other direction leaves
            // heading as it was.
            switch (this.caster.direction) {
                case 0: {
                    this.heading = 180;
                    break;
                }
                case 1: {
                    this.heading = 270;
                    break;
                }
                case 2: {
                    this.heading = 0;
                    break;
                }
                case 3: {
                    this.heading = 90;
                    break;
                }
            }
        } else {
            this.heading = 0;
        }
        this.speed = 4096;
        this.velocityX = 0;
        this.velocityY = 0;
        this.stepCount = 0;
        // The per-step delta is speed times the trig value shifted right by 10. With speed 4096
        // that is four times the value RandomUtil.cos or sin returns.
        this.deltaX = this.speed * RandomUtil.cos(this.heading) >> 10;
        this.deltaY = this.speed * RandomUtil.sin(this.heading) >> 10;
    }

    private void setupSlash() {
        this.posY -= 6;
        // The compound assignment inside the conditional already moves posX by 30; assigning its
        // result back leaves a single shift of 30.
        this.posX = this.side == 0 ? (this.posX -= 30) : (this.posX += 30);
        this.maxSteps = 20;
        this.scaleBase = 10;
        this.stage = 2;
        this.frontLayer = new Sprite(111, 40, 30, 40, 30);
        Screen.playEffect((short)30, 0, this.posX, this.caster.y - this.caster.height / 2 - 3, 300, this.side, this.owner);
    }

    private void setupImpact() {
        this.posY -= 6;
        // The offset grows with waitTicks and ignores side, e.g. waitTicks 2 moves posX 60 in
        // positive x.
        this.posX += 30 * this.waitTicks;
        this.maxSteps = 20;
        this.scaleBase = 10;
        this.stage = 2;
        this.frontLayer = new Sprite(ResourceLoader.load("/eff/g111_a.png"), 6);
        Screen.playEffect((short)53, 0, this.posX, this.caster.y - this.caster.height / 2 - 3, 300, this.side, this.owner);
        Screen.playEffect((short)30, 0, this.posX, this.caster.y - this.caster.height / 2 - 3, 300, this.side, this.owner);
    }

    private void setupBarrier() {
        // Three steps per listed target plus six, with a floor of 12. One target gives 9, raised
        // to 12; three targets give 15.
        this.maxSteps = this.listener.size() * 3 + 6;
        if (this.maxSteps < 12) {
            this.maxSteps = 12;
        }
        this.frontLayer = new Sprite(1, 80, 40);
        if (this.pendingState == 37) {
            this.backLayer = new Sprite(27, 24, 32);
        }
        if (this.side == 0) {
            this.posX -= 20;
        } else {
            this.posX += 20;
        }
    }

    /**
     * Only moves posY down to the caster's ground y and sets 12 steps; the sprite layers are not
     * set here.
     */
    private void setupDrop() {
        this.posY = this.caster.y;
        this.maxSteps = 12;
    }

    private void setupDash() {
        this.frontLayer = new Sprite(10, 40, 47);
        // Splits on distance to the target. Above 50 it runs a fixed 5 steps at (|diff|−24)/5
        // each, e.g. diff 100 gives speed 15 and covers 75. From 25 to 50 it moves at speed 5 for
        // (|diff|−24)/5 steps, e.g. 40 gives 3 steps; 25 to 28 give 0 steps. Up to 24 it stands
        // still for one step.
        int diff = this.caster.x - this.target.x;
        if (RandomUtil.abs(diff) > 50) {
            this.maxSteps = 5;
            this.velocityX = (RandomUtil.abs(diff) - 24) / 5;
        } else if (RandomUtil.abs(diff) > 24) {
            this.velocityX = 5;
            this.maxSteps = (RandomUtil.abs(diff) - 24) / 5;
        } else {
            this.maxSteps = 1;
            this.velocityX = 0;
        }
        // Side 0 mirrors the motion toward negative x and puts spanX on the positive side.
        if (this.side == 0) {
            this.spanX = 20;
            this.velocityX = -this.velocityX;
        } else {
            this.spanX = -20;
        }
    }

    private void setupCharge() {
        this.frontLayer = new Sprite(10, 40, 47);
        this.backLayer = new Sprite(11, 40, 50);
        this.maxSteps = 7;
        // spanY is half the target's height, read from target with no null check.
        this.spanY = this.target.height / 2;
        if (this.caster != null) {
            // Marks the caster isDead and starts its script with mode 1, if it has one, before the
            // charge plays.
            this.caster.isDead = true;
            if (this.caster.script != null) {
                this.caster.script.start((byte)1);
            }
        }
        if (this.side == 0) {
            // Side 0 moves limitX 30 toward positive x, the opposite of the usual side-0 shift.
            this.limitX += 30;
        } else {
            this.limitX -= 30;
        }
    }

    private void setupFlash() {
        this.frontLayer = new Sprite(12, 15, 15);
        this.scaleBase = 24;
        this.maxSteps = 15;
        this.posY -= 6;
        if (this.side == 0) {
            this.posX -= 20;
        } else {
            this.posX += 20;
        }
        Screen.playEffect((short)30, 0, this.posX, this.caster.y - this.caster.height / 2, 300, this.side, this.owner);
    }

    private void setupSpin() {
        this.frontLayer = new Sprite(196, 15, 15);
        this.scaleBase = 24;
        this.maxSteps = 20;
        this.posY -= 6;
        if (this.side == 0) {
            this.posX -= 20;
        } else {
            this.posX += 20;
        }
    }

    private void setupBolt() {
        this.frontLayer = new Sprite(197, 15, 10);
        // side is taken from the caster's facing, so this animation ignores whatever side it was
        // given.
        this.side = (byte)this.caster.facing;
        this.scaleBase = 12;
        this.maxSteps = 20;
        this.posY -= 6;
        if (this.side == 0) {
            this.posX -= 20;
        } else {
            this.posX += 20;
        }
        Screen.playEffect((short)30, 0, this.posX, this.caster.y - this.caster.height / 2, 600, this.side, this.owner);
    }

    private void setupHomingShot() {
        this.frontLayer = new Sprite(20, 10, 10);
        this.scaleBase = 24;
        // States 206 and 207 call initHopState and swap in their own layers at scale 16; only 206
        // replaces the front sprite.
        if (this.pendingState == 206) {
            this.initHopState();
            this.frontLayer = new Sprite(305, 16, 12);
            this.backLayer = new Sprite(304, 10, 7);
            this.scaleBase = 16;
        } else if (this.pendingState == 207) {
            this.initHopState();
            this.frontLayer = new Sprite(20, 10, 10);
            this.backLayer = new Sprite(304, 10, 7);
            this.scaleBase = 16;
        }
        this.maxSteps = 5;
        this.posY -= 6;
        if (this.side == 0) {
            this.posX -= 30;
        } else {
            this.posX += 30;
        }
        int dist_x = this.limitX - this.posX;
        int dist_y = this.limitY - this.posY;
        // configure is given the vector from the shifted start to the limit point; no Projectile
        // is passed, so nothing is queued into effects2.
        this.configure(dist_x, dist_y, null);
        if (this.pendingState == 206) {
            // For state 206 the flight angle, in degrees, is turned into repeatCount through
            // lookupValue.
            int rand_angle = RandomUtil.atan2Degrees(dist_x, dist_y);
            this.repeatCount = this.lookupValue(rand_angle);
        }
        Screen.playEffect((short)3, 0, this.posX, this.posY, this.side, this.owner);
        // attackTicks keeps maxSteps as it stands after configure, before the floor of 5 is
        // applied on the next lines.
        this.attackTicks = this.maxSteps;
        if (this.maxSteps < 5) {
            this.maxSteps = 5;
        }
    }

    private void setupProjectile() {
        this.frontLayer = new Sprite(53, 9, 9);
        this.backLayer = new Sprite(20, 10, 10);
        this.scaleBase = 24;
        this.maxSteps = 5;
        this.posY -= 6;
        Projectile proj = null;
        if (this.side == 0) {
            this.posX -= 30;
        } else {
            this.posX += 30;
        }
        int dist_x = this.limitX - this.posX;
        int dist_y = this.limitY - this.posY;
        // configure returns the Projectile it was given, set up for the vector to the limit point;
        // it is given mode 1 and queued into effects2.
        proj = this.configure(dist_x, dist_y, new Projectile());
        ((Projectile)proj).mode = 1;
        Screen.playEffect((short)1, 0, this.posX, this.posY, this.side, this.owner);
        this.effects2.add(proj);
    }

    private void setupDescend() {
        this.frontLayer = new Sprite(22, 70, 50);
        this.backLayer = new Sprite(298, 24, 24, 6);
        this.maxSteps = 10;
        // States 53 and 163 add a shadow layer. lifetime follows the caster's hitTimer, so the
        // animation lasts as long as the caster's hit timer.
        if (this.pendingState == 53 || this.pendingState == 163) {
            this.shadowLayer = new Sprite(27, 24, 24);
        }
        this.lifetime = this.caster.hitTimer;
        this.scaleBase = 12;
        this.posY += 5;
        Projectile proj = null;
        int dist_x = this.limitX - this.posX;
        int dist_y = this.limitY - this.posY;
        // Same queuing as setupProjectile but with mode 0, and the start is moved 5 down instead
        // of toward the side.
        proj = this.configure(dist_x, dist_y, new Projectile());
        ((Projectile)proj).mode = 0;
        this.effects2.add(proj);
    }

    private void setupRaise() {
        this.frontLayer = new Sprite(22, 70, 50);
        this.backLayer = new Sprite(298, 24, 24, 6);
        // States 190 and 222 swap the back layer; 222 also replaces the front sprite and adds a
        // glow layer.
        if (this.pendingState == 190 || this.pendingState == 222) {
            this.backLayer = new Sprite(299, 26, 26, 2);
            if (this.pendingState == 222) {
                this.frontLayer = new Sprite(324, 70, 50);
                this.glowLayer = new Sprite(326, 26, 26, 3);
            }
        }
        this.lifetime = this.caster.hitTimer;
        this.maxSteps = 24;
        this.shadowLayer = new Sprite(27, 24, 24);
        this.scaleBase = 12;
        short sym = 0;
        // The effect is offset 15 toward positive x for side 0 and toward negative x otherwise,
        // while posX itself is left where it was.
        if (this.side == 0) {
            sym = 15;
        } else {
            sym = -15;
        }
        Screen.playEffect((short)30, 0, this.posX + sym, this.caster.y - this.caster.height / 2, 500, this.side, this.owner);
    }

    private void setupSpear() {
        // spanY keeps the original posY before the animation drops by half the caster's height.
        // spanX sits 20 from the original x and posX 30, both on the same side.
        this.spanY = this.posY;
        this.posY += this.caster.height / 2;
        this.scaleBase = 12;
        this.frontLayer = new Sprite(28, 46, 50, 46, 50);
        this.backLayer = new Sprite(29, 28, 30, 28, 30);
        this.shadowLayer = new Sprite(298, 24, 24, 6);
        this.lifetime = this.caster.hitTimer;
        if (this.side == 0) {
            this.spanX = this.posX - 20;
        } else {
            this.spanX = this.posX + 20;
        }
        if (this.side == 0) {
            this.posX -= 30;
        } else {
            this.posX += 30;
        }
        // State 139 uses a different glow sprite and passes 500 instead of 300 as the effect's
        // delay argument.
        if (this.pendingState == 139) {
            this.glowLayer = new Sprite(27, 24, 24);
            Screen.playEffect((short)30, 0, this.posX, this.caster.y - this.caster.height / 2, 500, this.side, this.owner);
        } else {
            this.glowLayer = new Sprite(13, 24, 24);
            Screen.playEffect((short)30, 0, this.posX, this.caster.y - this.caster.height / 2, 300, this.side, this.owner);
        }
    }

    /**
     * Same placement as setupSpear with the state-139 glow and delay always used, plus three extra
     * sprites stored in effects.
     */
    private void setupTriple() {
        this.spanY = this.posY;
        this.posY += this.caster.height / 2;
        this.scaleBase = 12;
        this.shadowLayer = new Sprite(298, 24, 24, 6);
        this.lifetime = this.caster.hitTimer;
        if (this.side == 0) {
            this.spanX = this.posX - 20;
        } else {
            this.spanX = this.posX + 20;
        }
        if (this.side == 0) {
            this.posX -= 30;
        } else {
            this.posX += 30;
        }
        this.glowLayer = new Sprite(27, 24, 24);
        Screen.playEffect((short)30, 0, this.posX, this.caster.y - this.caster.height / 2, 500, this.side, this.owner);
        this.effects = new Sprite[3];
        this.effects[0] = new Sprite(25, 80, 40, 60, 30);
        this.effects[1] = new Sprite(24, 15, 60);
        this.effects[2] = new Sprite(81, 24, 24);
    }

    private void setupBeam() {
        this.stage = 2;
        this.scaleBase = 16;
        this.maxSteps = 16;
        this.frontLayer = new Sprite(31, 70, 70);
        // side comes from the caster's facing. States 12, 188 and 220 lengthen the beam to 24
        // steps and the effect delay to 600; 49 and 50 only change layers.
        this.side = (byte)this.caster.facing;
        int delay = 300;
        if (this.pendingState == 12) {
            this.backLayer = new Sprite(77, 64, 75, 43, 50);
            this.shadowLayer = new Sprite(224, 22, 28);
            this.glowLayer = new Sprite(78, 22, 28);
            this.maxSteps = 24;
            delay = 600;
        } else if (this.pendingState == 188 || this.pendingState == 220) {
            this.backLayer = new Sprite(282, 64, 75);
            if (this.pendingState == 220) {
                this.shadowLayer = new Sprite(325, 32, 31);
                this.overlayLayer = new Sprite(224, 22, 28);
            } else {
                this.shadowLayer = new Sprite(224, 22, 28);
            }
            this.glowLayer = new Sprite(283, 22, 28);
            this.frontLayer = new Sprite(284, 70, 70);
            this.maxSteps = 24;
            delay = 600;
        } else if (this.pendingState == 49) {
            this.backLayer = new Sprite(78, 22, 28);
            this.shadowLayer = new Sprite(102, 35, 19);
        } else if (this.pendingState == 50) {
            this.shadowLayer = new Sprite(103, 35, 19, 35, 19);
            this.backLayer = new Sprite(78, 22, 28);
        }
        // The start point is saved before posX moves 16 toward the side; savedY2 is the caster's
        // ground y.
        this.savedX2 = this.posX;
        this.savedY2 = this.caster.y;
        if (this.side == 0) {
            this.posX -= 16;
        } else {
            this.posX += 16;
        }
        // (height/3)<<1 places the effect two thirds of the caster's height above its feet, e.g.
        // height 30 gives 20.
        Screen.playEffect((short)30, 0, this.posX, this.caster.y - (this.caster.height / 3 << 1), delay, this.side, this.owner);
    }

    /**
     * A pure wait: no sprite is set, and state 15 holds 15 steps instead of 12.
     */
    private void setupDelay() {
        this.maxSteps = 12;
        if (this.pendingState == 15) {
            this.maxSteps = 15;
        }
    }

    private void setupRoar() {
        this.shadowLayer = new Sprite(71, 64, 25);
        this.frontLayer = new Sprite(88, 32, 70);
        this.maxSteps = 20;
        this.scaleBase = 12;
    }

    /**
     * Only sets the scale and moves posY 5 below the caster's y; maxSteps and the sprite layers
     * are not set here.
     */
    private void setupFall() {
        this.scaleBase = 12;
        this.posY = this.caster.y + 5;
    }

    private void setupSeek() {
        this.frontLayer = new Sprite(8, 40, 47, 40, 47);
        // The caster is marked isDead and its script, if any, is started with mode 1 before the
        // move is planned.
        this.caster.isDead = true;
        if (this.caster.script != null) {
            this.caster.script.start((byte)1);
        }
        this.posX = this.caster.x;
        this.posY = this.caster.y;
        this.limitX = this.target.x;
        this.limitY = this.target.y;
        this.scaleBase = 20;
        int x = 0;
        int y = 0;
        int angle = 0;
        int r = 90;
        // Aims at the target, then replaces the limit with the point 90 units from the caster
        // along that angle, using r*cos/1000 and r*sin/1000, so the move length is fixed whatever
        // the target's distance.
        angle = RandomUtil.atan2Degrees(this.limitX - this.posX, this.limitY - this.posY);
        this.limitX = this.posX + r * RandomUtil.cos(angle) / 1000;
        this.limitY = this.posY + r * RandomUtil.sin(angle) / 1000;
        // A zero x or y is bumped to 1 so each axis has a nonzero vector to divide into steps.
        if ((y = this.limitY - this.posY) == 0) {
            y = 1;
        }
        if ((x = this.limitX - this.posX) == 0) {
            x = 1;
        }
        int dx = 0;
        int dy = 0;
        int count = 0;
        // Steps are the path length divided by scaleBase 20, at least 1. A 90-unit path gives 4
        // steps of x/4 and y/4, and baseX becomes 2, half the step count.
        if ((count = Character.distance(x, y) / this.scaleBase) == 0) {
            count = 1;
        }
        dx = x / count;
        dy = y / count;
        // The clamps keep a single step from moving farther than the whole path on either axis.
        if (RandomUtil.abs(dx) > RandomUtil.abs(x)) {
            dx = x;
        }
        if (RandomUtil.abs(dy) > RandomUtil.abs(y)) {
            dy = y;
        }
        this.velocityX = dx;
        this.velocityY = dy;
        this.maxSteps = count;
        if (this.maxSteps > 0) {
            this.baseX = (byte)(this.maxSteps / 2);
        }
    }

    private void setupStomp() {
        // The camera is locked only when the local player is the caster.
        if (this.caster == Screen.localPlayer) {
            Screen.setCameraLocked(true);
        }
        this.maxSteps = 11;
        // Unless targetGone(3) holds, the caster is moved onto the target's row at stepSize*21 to
        // the positive side, or to the negative side when side is 2.
        if (!targetGone(3)) {
            this.caster.x = this.target.x + this.caster.stepSize * 3 * 7;
            if (this.side == 2) {
                this.caster.x = this.target.x - this.caster.stepSize * 3 * 7;
            }
            this.caster.y = this.target.y;
        }
        this.frontLayer = new Sprite(4, 20, 20);
        this.backLayer = new Sprite(8, 40, 47, 40, 47);
    }

    private void setupBurst() {
        // side comes from the caster's facing. The two particles are scattered around posX before
        // it is shifted below.
        this.side = (byte)this.caster.facing;
        for (int i = 0; i < 2; ++i) {
            int ry = 25;
            // The vertical scatter is half the caster's height, or 25 when the height is 1 or
            // less.
            if (this.caster.height > 1) {
                ry = this.caster.height / 2;
            }
            Particle particle = new Particle(this.posX + RandomUtil.randomNonZero(20), this.posY + RandomUtil.randomNonZero(ry));
            this.effects2.add(particle);
        }
        this.maxSteps = 16;
        if (this.side == 0) {
            this.posX -= 20;
        } else {
            this.posX += 20;
        }
        this.backLayer = new Sprite(299, 26, 26, 2);
        this.frontLayer = new Sprite(273, 24, 24, 4);
        this.lifetime = this.caster.hitTimer;
    }

    private void setupSummon() {
        this.maxSteps = 20;
        this.scaleBase = 10;
        this.savedX2 = this.posX;
        // Uses caster.direction instead of side for the shift, and savedX2 keeps posX from before
        // the shift.
        if (this.caster.direction == 0) {
            this.posX -= 20;
        } else {
            this.posX += 20;
        }
        this.lifetime = this.caster.hitTimer;
        if (this.pendingState == 31) {
            this.frontLayer = new Sprite(83, 14, 14);
            this.backLayer = new Sprite(298, 24, 24, 6);
        } else if (this.pendingState == 55 || this.pendingState == 56 || this.pendingState == 191 || this.pendingState == 223) {
            this.frontLayer = new Sprite(81, 24, 24);
            this.backLayer = new Sprite(299, 26, 26, 2);
            this.shadowLayer = new Sprite(27, 24, 24);
            if (this.pendingState == 56 || this.pendingState == 191 || this.pendingState == 223) {
                Screen.playEffect((short)30, 0, this.posX, this.caster.y - (this.caster.height / 3 << 1), 1000, this.side, this.owner);
                this.maxSteps = 26;
            }
        }
    }

    private void setupGuard() {
        this.maxSteps = 16;
        if (this.side == 0) {
            this.posX -= 20;
        } else {
            this.posX += 20;
        }
        this.lifetime = this.caster.hitTimer;
        this.backLayer = new Sprite(298, 24, 24, 6);
        // Only state 51 gets a front layer; otherwise just the back layer is drawn.
        if (this.pendingState == 51) {
            this.frontLayer = new Sprite(299, 26, 26, 2);
        }
    }

    private void setupThrow() {
        if (this.side == 0) {
            this.posX -= 30;
        } else {
            this.posX += 30;
        }
        this.posY -= 15;
        this.frontLayer = new Sprite(116, 38, 53);
        this.backLayer = new Sprite(117, 38, 22);
        this.maxSteps = 10;
        // The effect point is 45 back toward the caster from the shifted posX, so for side 0 it
        // lands 15 to the positive side of the original x.
        int sym = this.posX;
        if (this.side == 0) {
            sym += 45;
        } else {
            sym -= 45;
        }
        Screen.playEffect((short)30, 0, sym, this.posY - 30, 300, this.side, this.owner);
    }

    /**
     * Same placement as setupThrow but with a shift of 26, a single layer and only 2 steps.
     */
    private void setupPull() {
        if (this.side == 0) {
            this.posX -= 26;
        } else {
            this.posX += 26;
        }
        this.posY -= 15;
        this.frontLayer = new Sprite(116, 38, 53);
        this.maxSteps = 2;
    }

    private void setupJab() {
        if (this.side == 0) {
            this.posX -= 14;
        } else {
            this.posX += 14;
        }
        this.posY -= 10;
        this.maxSteps = 6;
        // State 73 chooses the other jab sprite; placement and the 6-step length are the same.
        if (this.pendingState == 73) {
            this.frontLayer = new Sprite(115, 34, 27);
        } else {
            this.frontLayer = new Sprite(35, 34, 27);
        }
    }

    private void setupArrow() {
        if (this.side == 0) {
            this.posX -= 14;
        } else {
            this.posX += 14;
        }
        // The launch point, 10 above the shifted position, is saved before configure plans the
        // flight to the limit point.
        this.savedX2 = this.posX;
        this.savedY2 = this.posY - 10;
        this.scaleBase = 14;
        this.frontLayer = new Sprite(47, 41, 14);
        this.backLayer = new Sprite(35, 34, 27);
        this.configure(this.limitX - this.posX, this.limitY - this.posY, null);
        // repeatCount starts on a random frame of the back layer's frames.
        this.repeatCount = RandomUtil.randomInt(this.backLayer.frames);
    }

    private void setupSpark() {
        if (this.side == 0) {
            this.posX -= 25;
        } else {
            this.posX += 25;
        }
        this.scaleBase = 14;
        this.frontLayer = new Sprite(20, 10, 10);
        // configure plans the flight from the shifted start to the limit point; effect 3 marks the
        // launch point.
        this.configure(this.limitX - this.posX, this.limitY - this.posY, null);
        Screen.playEffect((short)3, 0, this.posX, this.posY, this.side, this.owner);
    }

    private void setupWhirl() {
        this.scaleBase = 12;
        // Sprite by state: 145, 146, 147 and 148 each have their own, 148 also uses stage 2 and
        // scale 14, and any other state uses a default sprite.
        if (this.pendingState == 145) {
            this.frontLayer = new Sprite(60, 15, 15);
        } else if (this.pendingState == 146) {
            this.frontLayer = new Sprite(59, 23, 23);
        } else if (this.pendingState == 147) {
            this.frontLayer = new Sprite(20, 10, 10);
        } else if (this.pendingState == 148) {
            this.frontLayer = new Sprite(73, 20, 20);
            this.stage = 2;
            this.scaleBase = 14;
        } else {
            this.frontLayer = new Sprite(114, 21, 14);
        }
        this.configure(this.limitX - this.posX, this.limitY - this.posY, null);
        // The caster can't act while the whirl plays; canAct is not set back to true anywhere
        // here.
        this.caster.canAct = false;
    }

    private void setupRush() {
        this.maxSteps = 44;
        this.scaleBase = 12;
        this.frontLayer = new Sprite(8, 40, 47, 40, 47);
        Screen.playEffect((short)30, 0, this.posX, this.posY, 300, this.side, this.owner);
        // Only state 282 adds the loaded running layer with 3 passed as the frame argument.
        if (this.pendingState == 282) {
            this.backLayer = new Sprite(ResourceLoader.load("/eff/eff_run.png"), 3);
        }
    }

    private void setupDive() {
        this.maxSteps = 50;
        this.scaleBase = 12;
        this.frontLayer = new Sprite(88, 32, 70);
        this.posY = this.caster.y;
    }

    private void setupSweep() {
        this.maxSteps = 16;
        // States 183 and 215 run 18 steps instead of 16; 215 also swaps the front sprite.
        if (this.pendingState == 183 || this.pendingState == 215) {
            this.maxSteps = 18;
        }
        this.scaleBase = 12;
        this.frontLayer = new Sprite(88, 32, 70);
        if (this.pendingState == 215) {
            this.frontLayer = new Sprite(319, 32, 70);
        }
        this.posY = this.caster.y;
    }

    private void setupCombo() {
        this.maxSteps = 20;
        this.scaleBase = 12;
        this.frontLayer = new Sprite(319, 32, 70);
        this.posY = this.caster.y;
        this.backLayer = new Sprite(ResourceLoader.load("/eff/eff_zoro_3.png"), 9);
        // Twenty entries, one for each of the 20 steps, each choosing a frame from 0 to 8,
        // matching the 9 passed when loading backLayer.
        int[] atkindex = new int[]{0, 0, 1, 1, 2, 2, 2, 3, 3, 4, 5, 5, 6, 7, 7, 8, 8, 8, 8, 8};
        this.frameSequence = atkindex;
    }

    private void setupAura() {
        // variant stays -1 except for state 214, which sets it to 0; states 182 and 214 pick their
        // own front sprites.
        this.variant = -1;
        this.maxSteps = 30;
        if (this.pendingState == 182) {
            this.frontLayer = new Sprite(276, 90, 50);
        } else if (this.pendingState == 214) {
            this.frontLayer = new Sprite(317, 90, 50);
            this.variant = 0;
        } else {
            this.frontLayer = new Sprite(1, 80, 40);
        }
        this.backLayer = new Sprite(27, 24, 32);
        this.shadowLayer = new Sprite(8, 40, 47, 40, 47);
        this.side = (byte)this.caster.facing;
    }


    private void setupLunge() {
        if (this.caster == Screen.localPlayer) {
            Screen.setCameraLocked(true);
        }
        // Unless targetGone(3) holds, the caster is moved 30 from the target, to the negative side
        // when side is 2, and onto the target's y.
        if (!targetGone(3)) {
            this.caster.x = this.target.x + 30;
            if (this.side == 2) {
                this.caster.x = this.target.x - 30;
            }
            this.caster.y = this.target.y;
        }
        // The effect sits 15 toward positive x for side 0 and 15 toward negative x otherwise.
        int dx = -15;
        if (this.side == 0) {
            dx = 15;
        }
        Screen.playEffect((short)30, 0, this.posX + dx, this.posY, 300, this.side, this.owner);
        this.frontLayer = new Sprite(4, 20, 20);
        this.backLayer = new Sprite(8, 40, 47, 40, 47);
        this.shadowLayer = new Sprite(11, 40, 50);
        this.maxSteps = 34;
    }

    private void setupStrike() {
        if (this.caster == Screen.localPlayer) {
            Screen.setCameraLocked(true);
        }
        // Same repositioning as setupLunge; state 213 adds a glow layer, and the strike runs 24
        // steps instead of 34.
        if (!targetGone(3)) {
            this.caster.x = this.target.x + 30;
            if (this.side == 2) {
                this.caster.x = this.target.x - 30;
            }
            this.caster.y = this.target.y;
        }
        this.frontLayer = new Sprite(4, 20, 20);
        this.backLayer = new Sprite(8, 40, 47, 40, 47);
        this.shadowLayer = new Sprite(11, 40, 50);
        if (this.pendingState == 213) {
            this.glowLayer = new Sprite(316, 44, 47);
        }
        this.maxSteps = 24;
    }

    private void setupRecoil() {
        // savedX2 sits half as far from the start as posX (10 versus 20) and 12 above it.
        if (this.side == 0) {
            this.savedX2 = this.posX - 10;
            this.posX -= 20;
        } else {
            this.savedX2 = this.posX + 10;
            this.posX += 20;
        }
        this.savedY2 = this.posY - 12;
        this.frontLayer = new Sprite(114, 16, 13);
        this.backLayer = new Sprite(35, 34, 27);
        this.maxSteps = 6;
        // The speed grows with waitTicks and is not mirrored by side, e.g. waitTicks 2 gives 6
        // toward positive x.
        this.velocityX = 3 * this.waitTicks;
    }

    private void setupRoll() {
        this.maxSteps = 5;
        this.frontLayer = new Sprite(120, 50, 25);
        // States 143 and 149 swap the sprite; the roll moves 8 per step toward the side over 5
        // steps.
        if (this.pendingState == 143) {
            this.frontLayer = new Sprite(2, 53, 29);
        }
        if (this.pendingState == 149) {
            this.frontLayer = new Sprite(68, 28, 44);
        }
        this.stage = 1;
        if (this.side == 0) {
            this.posX -= 10;
        } else {
            this.posX += 10;
        }
        if (this.side == 0) {
            this.velocityX = -8;
        } else {
            this.velocityX = 8;
        }
    }

    private void setupSlide() {
        this.stage = 1;
        if (this.side == 0) {
            this.posX -= 10;
        } else {
            this.posX += 10;
        }
        if (this.side == 0) {
            // deltaX of ±12 is set before configure plans the path to the limit point; state 144
            // swaps the sprite.
            this.deltaX = -12;
        } else {
            this.deltaX = 12;
        }
        this.scaleBase = 12;
        this.frontLayer = new Sprite(120, 50, 25);
        if (this.pendingState == 144) {
            this.frontLayer = new Sprite(2, 53, 29);
        }
        this.configure(this.limitX - this.posX, this.limitY - this.posY, null);
    }

}
