/*
 * Steps a set of attack animations one tick at a time. Each routine compares the inherited ticks
 * counter with fixed tick numbers to move the attacker and target, change their jumpHeight, call
 * applyMode and setEffectRange, and spawn effects through GameScreen. Each routine also ages the
 * entries in effects2 and effects3 and drops the old ones. Most routines run their timeline only
 * while ticks is below maxSteps and targetGone reports false. Otherwise they reset the attacker's
 * motion where allowed and call applyEffects. State carried across ticks lives in bounceSpeed (the
 * target's bounce), spawnIndex (the walk through entityList) and side, which the slide routines
 * flip partway through.
 */
package unnamed;

// Per-tick update routines of several attack animations.
public final class AttackAnimation extends Entity {
    /**
     * Next entry of entityList to read. The shoot and fire routines advance it by one per volley,
     * and once it reaches entityList.size() they switch from targeted volleys to random aimed
     * shots.
     */
    private int spawnIndex;
    /**
     * Character that the throw, kick, boomerang, slide and jump routines move, bounce, pass to
     * applyMode and use as the anchor for effects.
     */
    private Character target;
    /**
     * Short-lived entries that are aged each tick and removed past a fixed age. The throw, kick
     * and boomerang routines store Projectile objects here; the shoot, fire, slide and jump
     * routines read entries back as Particle.
     */
    private ObjectList effects2;
    /**
     * Particles used as extra firing points by the shoot and fire routines, which only increment
     * their age and never remove them. When pendingState is 213, the jump routine also keeps trail
     * particles here.
     */
    private ObjectList effects3;
    private int counter;
    /**
     * Per-tick amount added to the target's jumpHeight. It starts at 12 and drops by 2 on each of
     * six ticks, adding 12+10+8+6+4+2 = 42 in total before the routines overwrite the target's
     * jumpHeight with 45.
     */
    private int bounceSpeed;

    /**
     * Throw timeline. Ticks 5, 10, 22, 37, 42 and 47 spawn paired hit effects on the target and in
     * front of the attacker. Ticks 21–26 bounce the target, tick 24 sends the attacker toward it,
     * and from tick 27 both are pinned in the air. One projectile is created at tick 22 and pinned
     * to the target.
     */
    private void updateThrowState() {
        // The timeline runs only while ticks is under maxSteps and targetGone(3) is false. Any
        // other tick goes to the ending branch.
        if (this.ticks < this.maxSteps && !this.targetGone(3)) {
            Projectile p;
            // Uses an index loop because entries are removed while looping. The decrement after
            // each removal makes the next entry, which shifts into slot i, get visited.
            for(int i = 0; i < this.effects2.size(); ++i) {
                (p = (Projectile)this.effects2.get(i)).update();
                // One tick after a projectile starts, it is stopped and placed on the target, so
                // it appears at the target's position instead of travelling.
                if (p.age == p.startAge + 1) {
                    p.velX = 0;
                    p.velY = 0;
                    p.x = this.target.x;
                    p.y = this.target.y;
                }

                // A projectile is dropped once it is more than ten ticks past its start age.
                if (p.age > p.startAge + 10) {
                    this.effects2.remove(p);
                    --i;
                }
            }

            if (this.ticks <= this.maxSteps) {
                // At tick 21 the bounce restarts at 12. Ticks 21 through 26 then add 12, 10, 8, 6,
                // 4 and 2 to the target's jumpHeight.
                if (this.ticks == 21) {
                    this.bounceSpeed = 12;
                }

                if (this.ticks >= 21 && this.ticks <= 26) {
                    this.target.jumpHeight += this.bounceSpeed;
                    this.bounceSpeed -= 2;
                }

                // From tick 27 the pose is forced on every tick. The attacker is moved onto the
                // target's row, stopped and held at jumpHeight 40, and the target is held at 45,
                // replacing whatever height the bounce left.
                if (this.ticks > 26) {
                    this.bounceSpeed = 0;
                    this.applyMode(-1, this.target);
                    this.attacker.y = this.target.y;
                    this.attacker.velX = 0;
                    this.attacker.jumpHeight = 40;
                    this.target.jumpHeight = 45;
                } else if (this.ticks == 24) {
                    this.applyMode(-1, this.target);
                    int dx = this.target.x - 10;
                    if (this.side == 0) {
                        dx = this.target.x + 10;
                    }

                    dx -= this.attacker.x;
                    this.attacker.velX = dx / 4;
                } else if (this.ticks >= 22) {
                    this.applyMode(-1, this.target);
                }
            }

            // Ticks 5 and 37 spawn the same two effects, but only tick 5 also calls applyMode(0).
            if (this.ticks == 5 || this.ticks == 37) {
                this.setEffectRange(5, 5, 10, true);
                if (this.ticks == 5) {
                    this.applyMode(0, this.target);
                }

                // The attacker-side effect goes 20 units to the left when side is 0 and 20 to the
                // right otherwise.
                int offset = 20;
                if (this.side == 0) {
                    offset = -20;
                }

                // The target effect sits at half the target's height above its feet, raised by its
                // current jumpHeight.
                GameScreen.spawnEffect((short)10, 0, this.target.x, this.target.y - this.target.jumpHeight - this.target.height / 2, this.side, this.owner);
                GameScreen.spawnEffect((short)16, 1, this.attacker.x + offset, this.attacker.y - this.attacker.jumpHeight - this.attacker.height / 2 - 10 + 5, this.side, this.owner);
            }

            // Ticks 10 and 42 repeat the 5/37 pattern with a 30-unit offset and without
            // setEffectRange. Only tick 10 calls applyMode(0).
            if (this.ticks == 10 || this.ticks == 42) {
                if (this.ticks == 10) {
                    this.applyMode(0, this.target);
                }

                int offset = 30;
                if (this.side == 0) {
                    offset = -30;
                }

                GameScreen.spawnEffect((short)10, 0, this.target.x, this.target.y - this.target.jumpHeight - this.target.height / 2, this.side, this.owner);
                GameScreen.spawnEffect((short)16, 2, this.attacker.x + offset, this.attacker.y - this.attacker.jumpHeight - this.attacker.height / 2 + 5, this.side, this.owner);
            }

            // Tick 47 spawns one more effect pair without applyMode or setEffectRange.
            if (this.ticks == 47) {
                int offset = 20;
                if (this.side == 0) {
                    offset = -20;
                }

                GameScreen.spawnEffect((short)19, 0, this.target.x, this.target.y - this.target.jumpHeight - this.target.height / 2, this.side, this.owner);
                GameScreen.spawnEffect((short)16, 1, this.attacker.x + offset, this.attacker.y - this.attacker.jumpHeight - this.attacker.height / 2 - 10 + 5, this.side, this.owner);
            }

            // Tick 12 spawns a timed effect at the attacker's mid-height, passing 300 as the timed
            // argument.
            if (this.ticks == 12) {
                GameScreen.spawnTimedEffect((short)30, 0, this.attacker.x, this.attacker.y - this.attacker.height / 2, 300, this.side, this.owner);
            }

            // Tick 22 creates the only projectile. It is configured from the target's offset to
            // posX/posY, added to effects2, and placed on the target one tick later by the loop
            // above. This attacker-side effect is offset from posX rather than attacker.x.
            if (this.ticks == 22) {
                this.setEffectRange(5, 5, 10, true);
                int offset = 20;
                if (this.side == 0) {
                    offset = -20;
                }

                this.applyMode(0, this.target);
                GameScreen.spawnEffect((short)19, 0, this.target.x, this.target.y - this.target.jumpHeight - this.target.height / 2, this.side, this.owner);
                GameScreen.spawnEffect((short)16, 1, this.posX + offset, this.attacker.y - this.attacker.jumpHeight - this.attacker.height / 2 - 10 + 5, this.side, this.owner);
                p = this.configure(this.target.x - this.posX, this.target.y - this.posY, new Projectile());
                this.effects2.add(p);
            }
        } else {
            // Ending branch. The attacker's velocity and height are reset only when targetGone(1)
            // is false, but applyEffects always runs.
            if (!this.targetGone(1)) {
                this.attacker.velX = 0;
                this.attacker.jumpHeight = 0;
            }

            this.applyEffects();
        }
    }

    /**
     * Kick timeline. This is the throw bounce-and-pin sequence moved to ticks 1–14, with two hits
     * at ticks 8 and 12. pendingState 183 and 215 change the projectile's motion and lifetime and
     * the effects spawned.
     */
    private void updateKickState() {
        if (this.ticks < this.maxSteps && !this.targetGone(3)) {
            Projectile p;
            for(int i = 0; i < this.effects2.size(); ++i) {
                (p = (Projectile)this.effects2.get(i)).update();
                if (p.age == p.startAge + 1) {
                    p.velX = 0;
                    p.velY = 0;
                    // For pendingState 183 or 215, the projectile placed on the target keeps an
                    // upward velY of -4.
                    if (this.pendingState == 183 || this.pendingState == 215) {
                        p.velY = -4;
                    }

                    p.x = this.target.x;
                    p.y = this.target.y;
                }

                // The projectile is removed after five ticks, or after seven ticks for
                // pendingState 183 or 215, which also gives those states their longer rise.
                if (this.pendingState != 183 && this.pendingState != 215) {
                    if (p.age > p.startAge + 5) {
                        this.effects2.remove(p);
                        --i;
                    }
                } else if (p.age > p.startAge + 7) {
                    this.effects2.remove(p);
                    --i;
                }
            }

            // Ticks 1–6 add 12 down to 2 to the target's jumpHeight. Tick 4 sends the attacker
            // toward a point 10 units beside the target. Ticks 7–14 hold the attacker at 40 and
            // the target at 45.
            if (this.ticks <= 14) {
                if (this.ticks == 1) {
                    this.bounceSpeed = 12;
                }

                if (this.ticks >= 1 && this.ticks <= 6) {
                    this.target.jumpHeight += this.bounceSpeed;
                    this.bounceSpeed -= 2;
                }

                if (this.ticks > 6) {
                    this.bounceSpeed = 0;
                    this.applyMode(-1, this.target);
                    this.attacker.y = this.target.y;
                    this.attacker.velX = 0;
                    this.attacker.jumpHeight = 40;
                    this.target.jumpHeight = 45;
                } else if (this.ticks == 4) {
                    this.applyMode(-1, this.target);
                    int dx = this.target.x - 10;
                    if (this.side == 0) {
                        dx = this.target.x + 10;
                    }

                    dx -= this.attacker.x;
                    this.attacker.velX = dx / 4;
                } else if (this.ticks >= 2) {
                    this.applyMode(-1, this.target);
                }
            }

            // Each hit calls applyMode(1) on the target and spawns one effect on the target and
            // two in front of the attacker.
            if (this.ticks == 8 || this.ticks == 12) {
                this.setEffectRange(5, 5, 10, true);
                this.applyMode(1, this.target);
                int offset = 20;
                if (this.side == 0) {
                    offset = -20;
                }

                // impactSubtype is -1 for pendingState 183 and 1 otherwise. It is used only in the
                // effect 16 call, and pendingState 215 replaces that call with effect 135.
                int impactSubtype = 1;
                if (this.pendingState == 183) {
                    impactSubtype = -1;
                }

                GameScreen.spawnEffect((short)10, 0, this.target.x, this.target.y - this.target.jumpHeight - this.target.height / 2, this.side, this.owner);
                GameScreen.spawnEffect((short)108, 2, this.attacker.x + offset, this.attacker.y - this.attacker.jumpHeight - this.attacker.height / 2 - 10 + 5, this.side, this.owner);
                if (this.pendingState == 215) {
                    GameScreen.spawnEffect((short)135, 0, this.attacker.x + offset, this.attacker.y - this.attacker.jumpHeight - this.attacker.height / 2 - 5 + 5, this.side, this.owner);
                } else {
                    GameScreen.spawnEffect((short)16, impactSubtype, this.attacker.x + offset, this.attacker.y - this.attacker.jumpHeight - this.attacker.height / 2 - 10 + 5, this.side, this.owner);
                }
            }

            // Tick 1 creates the projectile. From the next tick, the loop above moves it onto the
            // target.
            if (this.ticks == 1) {
                p = this.configure(this.target.x - this.posX, this.target.y - this.posY, new Projectile());
                this.effects2.add(p);
            }
        } else {
            // Ending branch. The attacker's motion is reset only when targetGone(1) is false, but
            // applyEffects always runs.
            if (!this.targetGone(1)) {
                this.attacker.velX = 0;
                this.attacker.jumpHeight = 0;
            }

            this.applyEffects();
        }
    }

    /**
     * Boomerang timeline. It uses the same bounce, pin and two hits as the kick. In addition, tick
     * 1 sets the attacker's isDead flag, starts a rising projectile on the target and spawns an
     * extra effect at the attacker.
     */
    private void updateBoomerangState() {
        if (this.ticks < this.maxSteps && !this.targetGone(3)) {
            Projectile p;
            for(int i = 0; i < this.effects2.size(); ++i) {
                (p = (Projectile)this.effects2.get(i)).update();
                // This projectile is not moved onto the target here because tick 1 already placed
                // it there. From its second tick it rises at velY -4 until it is removed after
                // seven ticks.
                if (p.age == p.startAge + 1) {
                    p.velX = 0;
                    p.velY = -4;
                }

                if (p.age > p.startAge + 7) {
                    this.effects2.remove(p);
                    --i;
                }
            }

            // Same bounce and pin sequence as the kick: ticks 1–6 bounce, tick 4 closes the gap,
            // and ticks 7–14 hold the poses.
            if (this.ticks <= 14) {
                if (this.ticks == 1) {
                    this.bounceSpeed = 12;
                }

                if (this.ticks >= 1 && this.ticks <= 6) {
                    this.target.jumpHeight += this.bounceSpeed;
                    this.bounceSpeed -= 2;
                }

                if (this.ticks > 6) {
                    this.bounceSpeed = 0;
                    this.applyMode(-1, this.target);
                    this.attacker.y = this.target.y;
                    this.attacker.velX = 0;
                    this.attacker.jumpHeight = 40;
                    this.target.jumpHeight = 45;
                } else if (this.ticks == 4) {
                    this.applyMode(-1, this.target);
                    int dx = this.target.x - 10;
                    if (this.side == 0) {
                        dx = this.target.x + 10;
                    }

                    dx -= this.attacker.x;
                    this.attacker.velX = dx / 4;
                } else if (this.ticks >= 2) {
                    this.applyMode(-1, this.target);
                }
            }

            // Two hits at ticks 8 and 12, each calling applyMode(1) and spawning a target effect
            // plus one effect in front of the attacker.
            if (this.ticks == 8 || this.ticks == 12) {
                this.setEffectRange(5, 5, 10, true);
                this.applyMode(1, this.target);
                int offset = 20;
                if (this.side == 0) {
                    offset = -20;
                }

                int impactSubtype = 0;
                GameScreen.spawnEffect((short)10, 0, this.target.x, this.target.y - this.target.jumpHeight - this.target.height / 2, this.side, this.owner);
                GameScreen.spawnEffect((short)108, 2, this.attacker.x + offset, this.attacker.y - this.attacker.jumpHeight - this.attacker.height / 2 - 10 + 5, this.side, this.owner);
            }

            if (this.ticks == 1) {
                // isDead stays true for the rest of the timeline. It is cleared only in the ending
                // branch, and only when targetGone(1) is false.
                this.attacker.isDead = true;
                (p = this.configure(0, this.target.y - this.posY, new Projectile())).x = this.target.x;
                p.y = this.target.y;
                this.effects2.add(p);
                // Offset is +5 for side 0 and -5 otherwise. The effect is placed 22 units below
                // attacker.y.
                int offX = this.side == 0 ? 5 : -5;
                GameScreen.spawnEffect((short)170, 0, this.attacker.x + offX, this.attacker.y + 22, this.side, this.owner);
            }
        } else {
            // Ending branch. Motion and isDead are reset only when targetGone(1) is false, and
            // applyEffects always runs.
            if (!this.targetGone(1)) {
                this.attacker.velX = 0;
                this.attacker.jumpHeight = 0;
                this.attacker.isDead = false;
            }

            this.applyEffects();
        }
    }

    /**
     * Shoot timeline. Ticks 5, 10 and 15 add firing points to effects3. From tick 18, every third
     * tick fires a volley from the attacker and from each firing point. A volley either targets
     * the next character from entityList or, once the list is used up, fires random aimed shots.
     */
    private void updateShootState() {
        // Unlike the melee routines, this keeps running past maxSteps while effects2 still holds
        // entries, and it checks targetGone(1) instead of targetGone(3).
        if ((this.ticks < this.maxSteps || this.effects2.size() != 0) && !this.targetGone(1)) {
            Particle p;
            int offset;
            // Tick 5 adds a firing point 30 units beside the attacker at its own y. Ticks 10 and
            // 15 add points 35 units above and below, offset 10 the other way.
            if (this.ticks == 5) {
                offset = 30;
                if (this.side == 2) {
                    offset = -30;
                }

                p = new Particle(this.attacker.x + offset, this.attacker.y);
                this.effects3.add(p);
            }

            if (this.ticks == 10) {
                offset = -10;
                if (this.side == 2) {
                    offset = 10;
                }

                p = new Particle(this.attacker.x + offset, this.attacker.y - 35);
                this.effects3.add(p);
            }

            if (this.ticks == 15) {
                offset = -10;
                if (this.side == 2) {
                    offset = 10;
                }

                p = new Particle(this.attacker.x + offset, this.attacker.y + 35);
                this.effects3.add(p);
            }

            // Volleys fire on ticks 18, 21, 24 and so on. setEffectRange(15, 5, 10, true) runs on
            // every tick from 18, not only on volley ticks.
            if (this.ticks >= 18) {
                if (this.ticks % 3 == 0) {
                    // Random aimed shots are used only once spawnIndex has passed every entry of
                    // entityList. Before that, each volley takes one Spawn from the list.
                    if (this.spawnIndex >= this.entityList.size()) {
                        offset = 12;
                        if (this.side == 0) {
                            offset = -12;
                        }

                        // Subtype 3 is used for pendingState 182, otherwise 0.
                        int subtype = 0;
                        if (this.pendingState == 182) {
                            subtype = 3;
                        }

                        // The attacker and each firing point fire independently, each only when
                        // randomInt(3) returns 0, so a volley can spawn any number of shots,
                        // including none.
                        if (RandomUtil.randomInt(3) == 0) {
                            // The aim point is pushed waitTicks*120 units horizontally from the
                            // muzzle, with jitter from randomNonZero(20).
                            int xcap = this.attacker.x + offset + this.waitTicks * 120 + RandomUtil.randomNonZero(20);
                            // Muzzle height is the attacker's y minus jumpHeight minus twice
                            // height/3, plus 10. With height 60 that is y − jumpHeight − 30, and
                            // the aim point then drops a further height/2 plus jitter from
                            // randomNonZero(80).
                            int ycap = this.attacker.y - this.attacker.jumpHeight - (this.attacker.height / 3 << 1) + 10 - this.attacker.height / 2 + RandomUtil.randomNonZero(80);
                            GameScreen.spawnAimedEffect((short)13, (byte)subtype, this.attacker.x + offset, this.attacker.y - this.attacker.jumpHeight - (this.attacker.height / 3 << 1) + 10, xcap, ycap, this.side, this.owner);
                        }

                        for(int i = 0; i < this.effects3.size(); ++i) {
                            p = (Particle)this.effects3.get(i);
                            if (RandomUtil.randomInt(3) == 0) {
                                int sideOffset = -20;
                                if (this.side == 2) {
                                    sideOffset = 20;
                                }

                                int xcap = p.x + offset + sideOffset + this.waitTicks * 120 + RandomUtil.randomNonZero(20);
                                int ycap = p.y - this.attacker.height / 2 + RandomUtil.randomNonZero(80);
                                GameScreen.spawnAimedEffect((short)13, (byte)subtype, p.x + offset + sideOffset, p.y - this.attacker.height / 2, xcap, ycap, this.side, this.owner);
                            }
                        }
                    } else {
                        // The index advances even when the Spawn is null or Character.find returns
                        // null, so that volley spawns nothing and the entry is not retried.
                        Spawn spawn = (Spawn)this.entityList.get(this.spawnIndex);
                        ++this.spawnIndex;
                        Character other;
                        if (spawn != null && (other = Character.find((int)spawn.objectId, spawn.kind)) != null) {
                            // dir becomes 2 when the other character is to the right of the
                            // attacker, else 0. It is passed as the direction of every targeted
                            // effect in this volley.
                            int dir = 0;
                            if (this.attacker.x < other.x) {
                                dir = 2;
                            }

                            offset = 12;
                            if (this.side == 0) {
                                offset = -12;
                            }

                            // The targeted subtype is 2, or 3 for pendingState 182.
                            int drainSubtype = 2;
                            if (this.pendingState == 182) {
                                drainSubtype = 3;
                            }

                            GameScreen.spawnTargetedEffect((short)13, drainSubtype, this.attacker.x + offset, this.attacker.y - this.attacker.jumpHeight - (this.attacker.height / 3 << 1) + 10, other.objectId, other.kind, (byte)dir, this.owner);

                            // Every firing point fires at the same character, using the same dir
                            // as the attacker's own shot.
                            for(int i = 0; i < this.effects3.size(); ++i) {
                                p = (Particle)this.effects3.get(i);
                                int sideOffset = -20;
                                if (this.side == 2) {
                                    sideOffset = 20;
                                }

                                GameScreen.spawnTargetedEffect((short)13, drainSubtype, p.x + offset + sideOffset, p.y - this.attacker.height / 2, other.objectId, other.kind, (byte)dir, this.owner);
                            }
                        }
                    }
                }

                this.setEffectRange(15, 5, 10, true);
            }

            // Firing points only age here and are never removed by this routine.
            for(int i = 0; i < this.effects3.size(); ++i) {
                p = (Particle)this.effects3.get(i);
                ++p.age;
            }

            // effects2 entries are dropped once their age reaches 3.
            for(int i = 0; i < this.effects2.size(); ++i) {
                p = (Particle)this.effects2.get(i);
                ++p.age;
                if (p.age >= 3) {
                    this.effects2.remove(p);
                    --i;
                }
            }
        } else {
            // The ending branch only calls applyEffects. No attacker motion is reset here.
            this.applyEffects();
        }
    }

    /**
     * Fire timeline. The attacker rises and hovers while firing. Firing points and volleys work as
     * in the shoot timeline, except that entityList is used first and random volleys are skipped
     * while Game.frozen is set.
     */
    private void updateFireState() {
        if ((this.ticks < this.maxSteps || this.effects2.size() != 0) && !this.targetGone(1)) {
            Particle p;
            int offset;
            // Ticks 0–3 move the attacker at -(waitTicks*7) and add 20, 17, 14 and 11 to its
            // height (62 in total). It then hovers at 60 until three ticks before maxSteps and
            // sinks after that.
            if (this.ticks < 4) {
                this.attacker.velX = -(this.waitTicks * 7);
                this.attacker.jumpHeight += 20 - this.ticks * 3;
            } else if (this.ticks < this.maxSteps - 3) {
                this.attacker.jumpHeight = 60;
                this.attacker.velX = 0;
            } else {
                // Descent divides jumpHeight by 3 each tick and sets it to 0 once it is at or
                // below 10. From 60 it goes 20, 6, then 0.
                if (this.attacker.jumpHeight <= 10) {
                    this.attacker.jumpHeight = 0;
                }

                if (this.attacker.jumpHeight != 0) {
                    this.attacker.jumpHeight /= 3;
                }
            }

            // Firing points are taken relative to the attacker's current jumpHeight: ticks 5, 10
            // and 15 place them 40 beside it, and 15 beside it at 45 above and 45 below.
            if (this.ticks == 5) {
                offset = 40;
                if (this.side == 2) {
                    offset = -40;
                }

                p = new Particle(this.attacker.x + offset, this.attacker.y - this.attacker.jumpHeight);
                this.effects3.add(p);
            }

            if (this.ticks == 10) {
                offset = 15;
                if (this.side == 2) {
                    offset = -15;
                }

                p = new Particle(this.attacker.x + offset, this.attacker.y - this.attacker.jumpHeight - 45);
                this.effects3.add(p);
            }

            if (this.ticks == 15) {
                offset = 15;
                if (this.side == 2) {
                    offset = -15;
                }

                p = new Particle(this.attacker.x + offset, this.attacker.y - this.attacker.jumpHeight + 45);
                this.effects3.add(p);
            }

            if (this.ticks >= 18) {
                if (this.ticks % 3 == 0) {
                    // Here the targeted branch comes first. Each volley consumes one entityList
                    // entry while any remain, and a missing Spawn or character leaves that volley
                    // empty.
                    if (this.spawnIndex < this.entityList.size()) {
                        Spawn spawn = (Spawn)this.entityList.get(this.spawnIndex);
                        ++this.spawnIndex;
                        Character other;
                        if (spawn != null && (other = Character.find((int)spawn.objectId, spawn.kind)) != null) {
                            int dir = 0;
                            if (this.attacker.x < other.x) {
                                dir = 2;
                            }

                            offset = 12;
                            if (this.side == 0) {
                                offset = -12;
                            }

                            int drainSubtype = 0;
                            // Every targeted shot in this routine uses subtype 4. The local
                            // drainSubtype is never passed on.
                            GameScreen.spawnTargetedEffect((short)13, 4, this.attacker.x + offset, this.attacker.y - this.attacker.jumpHeight - (this.attacker.height / 3 << 1) + 10, other.objectId, other.kind, (byte)dir, this.owner);

                            for(int i = 0; i < this.effects3.size(); ++i) {
                                p = (Particle)this.effects3.get(i);
                                int sideOffset = -20;
                                if (this.side == 2) {
                                    sideOffset = 20;
                                }

                                GameScreen.spawnTargetedEffect((short)13, 4, p.x + offset + sideOffset, p.y - this.attacker.height / 2, other.objectId, other.kind, (byte)dir, this.owner);
                            }
                        }
                    } else if (!Game.frozen) {
                        offset = 12;
                        if (this.side == 0) {
                            offset = -12;
                        }

                        int fireSubtype = 0;
                        // As in the shoot routine, the attacker and each firing point fire only
                        // when randomInt(3) returns 0, aiming waitTicks*120 ahead with jitter.
                        if (RandomUtil.randomInt(3) == 0) {
                            int xcap = this.attacker.x + offset + this.waitTicks * 120 + RandomUtil.randomNonZero(20);
                            int ycap = this.attacker.y - this.attacker.jumpHeight - (this.attacker.height / 3 << 1) + 10 - this.attacker.height / 2 + RandomUtil.randomNonZero(80);
                            GameScreen.spawnAimedEffect((short)13, (byte)4, this.attacker.x + offset, this.attacker.y - this.attacker.jumpHeight - (this.attacker.height / 3 << 1) + 10, xcap, ycap, this.side, this.owner);
                        }

                        for(int i = 0; i < this.effects3.size(); ++i) {
                            p = (Particle)this.effects3.get(i);
                            if (RandomUtil.randomInt(3) == 0) {
                                int sideOffset = -20;
                                if (this.side == 2) {
                                    sideOffset = 20;
                                }

                                int xcap = p.x + offset + sideOffset + this.waitTicks * 120 + RandomUtil.randomNonZero(20);
                                int ycap = p.y - this.attacker.height / 2 + RandomUtil.randomNonZero(80);
                                GameScreen.spawnAimedEffect((short)13, (byte)4, p.x + offset + sideOffset, p.y - this.attacker.height / 2, xcap, ycap, this.side, this.owner);
                            }
                        }
                    }
                }

                this.setEffectRange(15, 5, 10, true);
            }

            // Firing points age but stay in effects3.
            for(int i = 0; i < this.effects3.size(); ++i) {
                p = (Particle)this.effects3.get(i);
                ++p.age;
            }

            // effects2 entries are removed at age 3.
            for(int i = 0; i < this.effects2.size(); ++i) {
                p = (Particle)this.effects2.get(i);
                ++p.age;
                if (p.age >= 3) {
                    this.effects2.remove(p);
                    --i;
                }
            }
        } else {
            this.applyEffects();
        }
    }

    /**
     * Slide timeline. The attacker is flagged isDead for ticks 12–20, and tick 16 moves it 220
     * units and flips side. Ticks 21–26 dash with trail particles, and the strike lands at tick
     * 29. For the local player, Player2.wasIdle is cleared and set around the dash, and controls
     * are turned back on at the end.
     */
    private void updateSlideState() {
        if (this.ticks < this.maxSteps && !this.targetGone(1)) {
            // isDead is true only for ticks 12–20 and is cleared on every other tick. For the
            // local player, Player2.wasIdle is cleared during the same window.
            if (this.ticks >= 12 && this.ticks <= 20) {
                this.attacker.isDead = true;
                if (this.attacker == GameScreen.localPlayer) {
                    Player2.wasIdle = false;
                }
            } else {
                this.attacker.isDead = false;
            }

            int offset;
            // Tick 16 moves the attacker 220 units (-220 when side is 0) and moves posX with it.
            // It then flips side between 0 and 2 and copies it to facing, so every later offset
            // and velocity uses the flipped side.
            if (this.ticks == 16) {
                offset = 220;
                if (this.side == 0) {
                    offset = -220;
                }

                this.attacker.x += offset;
                this.posX = this.attacker.x;
                this.side = (byte)(this.side == 0 ? 2 : 0);
                this.attacker.facing = this.side;
            }

            // Tick 12 runs before the move: it calls Entity.setPhase(-10) on the target and spawns
            // an effect beside the attacker.
            if (this.ticks == 12) {
                Entity.setPhase(-10, this.target);
                offset = 20;
                if (this.side == 0) {
                    offset = -20;
                }

                GameScreen.spawnEffect((short)0, 0, this.attacker.x + offset, this.attacker.y - this.attacker.height / 2 + 2, this.side, this.owner);
            }

            // Tick 29 is the strike: setEffectRange, then applyMode(2) on the target, a target
            // effect only when targetGone(2) is false, and an effect beside the attacker.
            if (this.ticks == 29) {
                this.setEffectRange(5, 5, 10, true);
                this.applyMode(2, this.target);
                offset = 20;
                if (this.side == 0) {
                    offset = -20;
                }

                if (!this.targetGone(2)) {
                    GameScreen.spawnEffect((short)8, 0, this.target.x, this.target.y - this.target.height / 2, this.side, this.owner);
                }

                GameScreen.spawnEffect((short)0, 0, this.attacker.x + offset, this.attacker.y - this.attacker.height / 2 + 2, this.side, this.owner);
            }

            // Ticks 21–26 set velX to four times the attacker's speed in the facing direction. For
            // example, speed 3 gives velX -12 when side is 0 and 12 otherwise.
            if (this.ticks > 20) {
                if (this.ticks < 27) {
                    if (this.side == 0) {
                        this.attacker.velX = -this.attacker.speed << 2;
                    } else {
                        this.attacker.velX = this.attacker.speed << 2;
                    }

                    // A trail particle is dropped half a velocity step behind the attacker on even
                    // ticks, or on every dash tick for pendingState 35.
                    if (this.ticks % 2 == 0 || this.pendingState == 35) {
                        Particle p = new Particle(this.attacker.x - this.attacker.velX / 2, this.attacker.y);
                        this.effects2.add(p);
                    }
                } else {
                    // From tick 27 the attacker stops, and the local player's wasIdle flag is set
                    // again.
                    if (this.attacker == GameScreen.localPlayer) {
                        Player2.wasIdle = true;
                    }

                    this.attacker.velX = 0;
                }

                // A trail particle is removed once age/2 reaches 3, that is, at age 6.
                for(int i = 0; i < this.effects2.size(); ++i) {
                    Particle p = (Particle)this.effects2.get(i);
                    ++p.age;
                    if (p.age / 2 >= 3) {
                        this.effects2.remove(p);
                        --i;
                    }
                }
            }
        } else {
            // Ending branch. applyEffects runs, and controls are re-enabled only when the attacker
            // is the local player.
            this.applyEffects();
            if (this.attacker == GameScreen.localPlayer) {
                GameScreen.setControlEnabled(true);
            }
        }

    }

    /**
     * Jump attack timeline. It is the slide timeline moved nine ticks earlier: isDead for ticks
     * 4–11, move at tick 7, dash on ticks 12–17, strike at tick 20. pendingState 181 and 213 add
     * extra effects, and 213 also leaves a trail of framed particles in effects3.
     */
    private void updateJumpAttackState() {
        // For pendingState 213 the routine keeps running after maxSteps until the trail in
        // effects3 has emptied.
        if ((this.ticks < this.maxSteps || this.pendingState == 213 && this.effects3.size() != 0) && !this.targetGone(1)) {
            // isDead is true only for ticks 4–11. During that window the local player's wasIdle
            // flag is cleared.
            if (this.ticks >= 4 && this.ticks <= 11) {
                this.attacker.isDead = true;
                if (this.attacker == GameScreen.localPlayer) {
                    Player2.wasIdle = false;
                }
            } else {
                this.attacker.isDead = false;
            }

            int offset2;
            // Tick 7 moves the attacker 220 units in its facing direction, moves posX with it, and
            // flips side and facing between 0 and 2.
            if (this.ticks == 7) {
                offset2 = 220;
                if (this.side == 0) {
                    offset2 = -220;
                }

                this.attacker.x += offset2;
                this.posX = this.attacker.x;
                this.side = (byte)(this.side == 0 ? 2 : 0);
                this.attacker.facing = this.side;
            }

            // Tick 3 calls Entity.setPhase(-10) on the target and spawns an effect beside the
            // attacker before the move.
            if (this.ticks == 3) {
                Entity.setPhase(-10, this.target);
                offset2 = 20;
                if (this.side == 0) {
                    offset2 = -20;
                }

                GameScreen.spawnEffect((short)0, 0, this.attacker.x + offset2, this.attacker.y - this.attacker.height / 2 + 2, this.side, this.owner);
            }

            // Tick 20 is the strike. The target effects need targetGone(2) to be false, and the
            // attacker effects need targetGone(1) to be false.
            if (this.ticks == 20) {
                this.setEffectRange(5, 5, 10, true);
                this.applyMode(2, this.target);
                offset2 = 20;
                if (this.side == 0) {
                    offset2 = -20;
                }

                if (!this.targetGone(2)) {
                    GameScreen.spawnEffect((short)8, 0, this.target.x, this.target.y - this.target.height / 2, this.side, this.owner);
                    GameScreen.spawnEffect((short)108, 5, this.target.x, this.target.y - this.target.height / 2, this.side, this.owner);
                }

                if (!this.targetGone(1)) {
                    GameScreen.spawnEffect((short)0, 0, this.attacker.x + offset2, this.attacker.y - this.attacker.height / 2 + 2, this.side, this.owner);
                    // pendingState 181 and 213 add effect 119 10 units beside the attacker, with
                    // subtype 3 for 213 and 0 for 181.
                    if (this.pendingState == 181 || this.pendingState == 213) {
                        int offX = 10;
                        if (this.side == 0) {
                            offX = -10;
                        }

                        GameScreen.spawnEffect((short)119, this.pendingState == 213 ? 3 : 0, this.attacker.x + offX, this.attacker.y - this.attacker.height / 2 + 2, this.side, this.owner);
                    }
                }
            }

            // Ticks 12–17 dash at four times speed, spawn effect 109 under the attacker while
            // targetGone(1) is false, and drop trail particles. From tick 18 the attacker stops
            // and wasIdle is set again for the local player.
            if (this.ticks > 11) {
                if (this.ticks < 18) {
                    if (this.side == 0) {
                        this.attacker.velX = -this.attacker.speed << 2;
                    } else {
                        this.attacker.velX = this.attacker.speed << 2;
                    }

                    if (this.ticks % 2 == 0 || this.pendingState == 35) {
                        Particle p = new Particle(this.attacker.x - this.attacker.velX / 2, this.attacker.y);
                        this.effects2.add(p);
                    }

                    if (!this.targetGone(1)) {
                        GameScreen.spawnEffect((short)109, 0, this.attacker.x, this.attacker.y + 5, this.side, this.owner);
                    }

                    // For pendingState 213 each dash tick adds a particle whose frame advances
                    // every two ticks from 0, capped at impactSheet.count − 1. For example, tick
                    // 17 gives (17 − 12) / 2 = 2.
                    if (this.pendingState == 213) {
                        Particle p;
                        (p = new Particle(this.attacker.x, this.attacker.y + 2)).frame = (this.ticks - 12) / 2;
                        if (p.frame >= this.impactSheet.count) {
                            p.frame = this.impactSheet.count - 1;
                        }

                        this.effects3.add(p);
                    }
                } else {
                    if (this.attacker == GameScreen.localPlayer) {
                        Player2.wasIdle = true;
                    }

                    this.attacker.velX = 0;
                }

                // offset2 is reused as the loop index. The slide-style trail particles are removed
                // when age/2 reaches 3.
                for(offset2 = 0; offset2 < this.effects2.size(); ++offset2) {
                    Particle p = (Particle)this.effects2.get(offset2);
                    ++p.age;
                    if (p.age / 2 >= 3) {
                        this.effects2.remove(p);
                        --offset2;
                    }
                }

                if (this.pendingState == 213) {
                    // The 213 trail is removed by index once age reaches 5. Since this aging runs
                    // only while ticks is above 11, it is what lets the timeline empty effects3
                    // after maxSteps.
                    for(offset2 = 0; offset2 < this.effects3.size(); ++offset2) {
                        Particle p = (Particle)this.effects3.get(offset2);
                        ++p.age;
                        if (p.age >= 5) {
                            this.effects3.removeAt(offset2);
                            --offset2;
                        }
                    }
                }
            }
        } else {
            // Ending branch. applyEffects runs, and controls return to the local player.
            this.applyEffects();
            if (this.attacker == GameScreen.localPlayer) {
                GameScreen.setControlEnabled(true);
            }
        }

    }

    /**
     * Hit timeline. The attacker moves at deltaX for ticks 0–1, at -deltaX for ticks 2–4, and then
     * stops. At tick maxSteps an impact effect spawns around limitX/limitY. applyEffects runs at
     * maxSteps when maxSteps is at least 4, otherwise at tick 4.
     */
    private void updateHitState() {
        // Velocity is applied only while targetGone(1) is false. The ending checks below run
        // regardless.
        if (!this.targetGone(1)) {
            if (this.ticks < 2) {
                this.attacker.velX = this.deltaX;
            } else if (this.ticks < 5) {
                this.attacker.velX = -this.deltaX;
            } else {
                this.attacker.velX = 0;
            }
        }

        if (this.ticks == this.maxSteps) {
            if (!this.targetGone(1)) {
                this.attacker.velX = 0;
            }

            // pendingState 144 spawns effect 11 with jitter from randomNonZero(5) and
            // randomNonZero(10) and calls applyMode(0). Other states spawn effect 1 with jitter
            // from randomNonZero(15) on both axes and do not call applyMode.
            if (this.pendingState == 144) {
                GameScreen.spawnEffect((short)11, 0, this.limitX + RandomUtil.randomNonZero(5), this.limitY + RandomUtil.randomNonZero(10), this.side, this.owner);
                this.applyMode(0, this.target);
            } else {
                GameScreen.spawnEffect((short)1, 0, this.limitX + RandomUtil.randomNonZero(15), this.limitY + RandomUtil.randomNonZero(15), this.side, this.owner);
            }

            // When maxSteps is at least 4, the animation ends on the impact tick. For example,
            // with maxSteps 2 the impact spawns at tick 2, but applyEffects waits for tick 4.
            if (this.maxSteps >= 4) {
                if (!this.targetGone(1)) {
                    this.attacker.velX = 0;
                }

                this.applyEffects();
            }
        }

        // Short timelines end at tick 4 so that the back-and-forth movement, which ends with the
        // stop at tick 5, still plays.
        if (this.maxSteps < 4 && this.ticks == 4) {
            if (!this.targetGone(1)) {
                this.attacker.velX = 0;
            }

            this.applyEffects();
        }

    }

    /**
     * Run timeline. The attacker moves at velocityX for ticks 0–1 and at -velocityX after that.
     * Once ticks reaches maxSteps, an impact effect chosen by pendingState spawns near
     * limitX/limitY and applyEffects runs.
     */
    private void updateRunState() {
        if (!this.targetGone(1)) {
            if (this.ticks < 2) {
                this.attacker.velX = this.velocityX;
            } else {
                this.attacker.velX = -this.velocityX;
            }
        }

        // The check uses >=, so the ending also runs on any later tick that still reaches this
        // routine, each time spawning an effect and calling applyEffects.
        if (this.ticks >= this.maxSteps) {
            if (!this.targetGone(1)) {
                this.attacker.velX = 0;
            }

            // pendingState 149 spawns effect 8 and pendingState 143 spawns effect 11, both with
            // small jitter and a call to applyMode(0). Any other state spawns effect 1 with wider
            // jitter and does not call applyMode.
            if (this.pendingState == 149) {
                GameScreen.spawnEffect((short)8, 0, this.limitX + RandomUtil.randomNonZero(5), this.limitY + RandomUtil.randomNonZero(10), this.side, this.owner);
                this.applyMode(0, this.target);
            } else if (this.pendingState == 143) {
                GameScreen.spawnEffect((short)11, 0, this.limitX + RandomUtil.randomNonZero(5), this.limitY + RandomUtil.randomNonZero(10), this.side, this.owner);
                this.applyMode(0, this.target);
            } else {
                GameScreen.spawnEffect((short)1, 0, this.limitX + RandomUtil.randomNonZero(15), this.limitY + RandomUtil.randomNonZero(15), this.side, this.owner);
            }

            this.applyEffects();
        }
    }
}
