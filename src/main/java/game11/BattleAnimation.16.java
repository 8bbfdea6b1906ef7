package game11;

// Per-frame skill animations: they steer the fighters, spawn effects and shots,
// and finish the action once its frames have run out.
public final class BattleAnimation extends Scene2 {
    private int targetIndex;
    private Fighter target;
    private ObjectList effects;
    private ObjectList debris;
    private int stepCounter;
    private int bounceEnergy;

    /**
     * Fan pattern: runs until frame reaches duration or targetGone(3) holds, then restores the
     * player and finishes. The bounce, dash and recoil run over frames 21 to 26, with hits at 5,
     * 10, 22, 37, 42 and 47.
     */
    private void updateFanPattern() {
        if (this.frame < this.duration && !this.targetGone(3)) {
                // Each shot is updated, then snapped onto the target one frame after its delay and
                // dropped ten frames later. The index steps back after a removal so the next shot
                // is not skipped.
                for (int y = 0; y < this.effects.size(); y++) {
                    Shot shot;
                    (shot = (Shot)this.effects.get(y)).update();
                    // At age delay + 1 the shot stops moving and sits on the target, so its last
                    // frames play at the target's current spot even if the target moved.
                    if (shot.age == shot.delay + 1) {
                        shot.dx = 0;
                        shot.dy = 0;
                        shot.x = this.target.posX;
                        shot.y = this.target.posY;
                    }

                    if (shot.age > shot.delay + 10) {
                        this.effects.remove(shot);
                        y--;
                    }
                }

                if (this.frame <= this.duration) {
                    if (this.frame == 21) {
                        // Energy 12 drops by 2 per frame over frames 21 to 26, adding
                        // 12+10+8+6+4+2 = 42 to the target's height. The target goes up but never
                        // comes back down within the bounce.
                        this.bounceEnergy = 12;
                    }

                    // the target bounces up while the energy runs down
                    if (this.frame >= 21 && this.frame <= 26) {
                        this.target.height += this.bounceEnergy;
                        this.bounceEnergy -= 2;
                    }

                    // Every frame after 26 pins both fighters: the player takes the target's row
                    // at height 40 and the target holds at 45, so both stay lifted until the
                    // action ends.
                    if (this.frame > 26) {
                        this.bounceEnergy = 0;
                        this.setTargetState(-1, this.target);
                        this.player.posY = this.target.posY;
                        this.player.velX = 0;
                        this.player.height = 40;
                        this.target.height = 45;
                    } else if (this.frame == 24) {
                        this.setTargetState(-1, this.target);
                        // The dash aims 10 units short of the target on the side the player faces.
                        // Dividing the gap by 4 gives a step per frame; for example a gap of 83
                        // gives velX 20, because integer division truncates toward zero.
                        int xPos = this.target.posX - 10;
                        if (this.facing == 0) {
                            xPos = this.target.posX + 10;
                        }

                        int dx = xPos - this.player.posX;
                        this.player.velX = dx / 4;
                    } else if (this.frame >= 22) {
                        this.setTargetState(-1, this.target);
                    }
                }

                // Frames 5 and 37 share one effect pair. Only frame 5 also sets the target state,
                // so the later hit does not set it again.
                if (this.frame == 5 || this.frame == 37) {
                    this.applyAimOffset(5, 5, 10, true);
                    if (this.frame == 5) {
                        this.setTargetState(0, this.target);
                    }

                    int xPos;
                    // The assignment test is always true, so this only mirrors the offset to -20
                    // when facing is 0.
                    if ((xPos = 20) == 20 && this.facing == 0) {
                        xPos = -20;
                    }

                    Game.spawnEffect((short)10, 0, this.target.posX, this.target.posY - this.target.height - this.target.spriteHeight / 2, this.facing, this.player2);
                    Game.spawnEffect((short)16, 1, this.player.posX + xPos, this.player.posY - this.player.height - this.player.spriteHeight / 2 - 10 + 5, this.facing, this.player2);
                }

                if (this.frame == 10 || this.frame == 42) {
                    if (this.frame == 10) {
                        this.setTargetState(0, this.target);
                    }

                    int xPos;
                    if ((xPos = 30) == 30 && this.facing == 0) {
                        xPos = -30;
                    }

                    Game.spawnEffect((short)10, 0, this.target.posX, this.target.posY - this.target.height - this.target.spriteHeight / 2, this.facing, this.player2);
                    Game.spawnEffect((short)16, 2, this.player.posX + xPos, this.player.posY - this.player.height - this.player.spriteHeight / 2 + 5, this.facing, this.player2);
                }

                if (this.frame == 47) {
                    int xPos;
                    if ((xPos = 20) == 20 && this.facing == 0) {
                        xPos = -20;
                    }

                    Game.spawnEffect((short)19, 0, this.target.posX, this.target.posY - this.target.height - this.target.spriteHeight / 2, this.facing, this.player2);
                    Game.spawnEffect((short)16, 1, this.player.posX + xPos, this.player.posY - this.player.height - this.player.spriteHeight / 2 - 10 + 5, this.facing, this.player2);
                }

                if (this.frame == 12) {
                    Game.spawnTimedEffect((short)30, 0, this.player.posX, this.player.posY - this.player.spriteHeight / 2, 300, this.facing, this.player2);
                }

                if (this.frame == 22) {
                    this.applyAimOffset(5, 5, 10, true);
                    int xPos;
                    if ((xPos = 20) == 20 && this.facing == 0) {
                        xPos = -20;
                    }

                    this.setTargetState(0, this.target);
                    Game.spawnEffect((short)19, 0, this.target.posX, this.target.posY - this.target.height - this.target.spriteHeight / 2, this.facing, this.player2);
                    // This effect is placed from startX, not the player's current posX, since the
                    // player is dashing at this frame.
                    Game.spawnEffect((short)16, 1, this.startX + xPos, this.player.posY - this.player.height - this.player.spriteHeight / 2 - 10 + 5, this.facing, this.player2);
                    // The shot flies from the start point to the target. Its delta is target
                    // position minus start position.
                    Shot shot = this.initShot(this.target.posX - this.startX, this.target.posY - this.startY, new Shot());
                    this.effects.add(shot);
                }
        } else {
            // The player is reset only while the target still exists, as targetGone(1) reports.
            // finishAction runs in both cases.
            if (!this.targetGone(1)) {
                this.player.velX = 0;
                this.player.height = 0;
            }

            this.finishAction();
        }
    }

    /**
     * Aimed pattern: the same bounce and dash as the fan, shifted to frames 1 to 14, with hits at
     * 8 and 12 and a single shot launched at frame 1.
     */
    private void updateAimedPattern() {
        if (this.frame < this.duration && !this.targetGone(3)) {
                for (int y = 0; y < this.effects.size(); y++) {
                    Shot shot;
                    (shot = (Shot)this.effects.get(y)).update();
                    if (shot.age == shot.delay + 1) {
                        shot.dx = 0;
                        shot.dy = 0;
                        // Kinds 183 and 215 make the parked shot drift upward 4 per frame and keep
                        // it 7 frames after the snap. Other kinds keep it only 5 frames.
                        if (this.kind == 183 || this.kind == 215) {
                            shot.dy = -4;
                        }

                        shot.x = this.target.posX;
                        shot.y = this.target.posY;
                    }

                    if (this.kind != 183 && this.kind != 215) {
                        if (shot.age > shot.delay + 5) {
                            this.effects.remove(shot);
                            y--;
                        }
                    } else if (shot.age > shot.delay + 7) {
                        this.effects.remove(shot);
                        y--;
                    }
                }

                // This guard caps the bounce block at frame 14 no matter how long duration is, so
                // from frame 15 on neither fighter is pinned any more.
                if (this.frame <= 14) {
                    if (this.frame == 1) {
                        this.bounceEnergy = 12;
                    }

                    if (this.frame >= 1 && this.frame <= 6) {
                        this.target.height += this.bounceEnergy;
                        this.bounceEnergy -= 2;
                    }

                    if (this.frame > 6) {
                        this.bounceEnergy = 0;
                        this.setTargetState(-1, this.target);
                        this.player.posY = this.target.posY;
                        this.player.velX = 0;
                        this.player.height = 40;
                        this.target.height = 45;
                    } else if (this.frame == 4) {
                        this.setTargetState(-1, this.target);
                        int xPos = this.target.posX - 10;
                        if (this.facing == 0) {
                            xPos = this.target.posX + 10;
                        }

                        int dx = xPos - this.player.posX;
                        this.player.velX = dx / 4;
                    } else if (this.frame >= 2) {
                        this.setTargetState(-1, this.target);
                    }
                }

                if (this.frame == 8 || this.frame == 12) {
                    this.applyAimOffset(5, 5, 10, true);
                    this.setTargetState(1, this.target);
                    int xPos;
                    if ((xPos = 20) == 20 && this.facing == 0) {
                        xPos = -20;
                    }

                    // Variant -1 is passed for kind 183 and 1 otherwise. Kind 215 skips this
                    // effect and uses effect 135 instead.
                    int variant = 1;
                    if (this.kind == 183) {
                        variant = -1;
                    }

                    Game.spawnEffect((short)10, 0, this.target.posX, this.target.posY - this.target.height - this.target.spriteHeight / 2, this.facing, this.player2);
                    Game.spawnEffect((short)108, 2, this.player.posX + xPos, this.player.posY - this.player.height - this.player.spriteHeight / 2 - 10 + 5, this.facing, this.player2);
                    if (this.kind == 215) {
                        Game.spawnEffect((short)135, 0, this.player.posX + xPos, this.player.posY - this.player.height - this.player.spriteHeight / 2 - 5 + 5, this.facing, this.player2);
                    } else {
                        Game.spawnEffect((short)16, variant, this.player.posX + xPos, this.player.posY - this.player.height - this.player.spriteHeight / 2 - 10 + 5, this.facing, this.player2);
                    }
                }

                if (this.frame == 1) {
                    Shot shot = this.initShot(this.target.posX - this.startX, this.target.posY - this.startY, new Shot());
                    this.effects.add(shot);
                }
        } else {
            if (!this.targetGone(1)) {
                this.player.velX = 0;
                this.player.height = 0;
            }

            this.finishAction();
        }
    }

    /**
     * Laser pattern: the bounce and hits match the aimed pattern, but the shot starts on the
     * target and rises. The player is hidden from frame 1 until the action ends.
     */
    private void updateLaserPattern() {
        if (this.frame < this.duration && !this.targetGone(3)) {
                for (int y = 0; y < this.effects.size(); y++) {
                    Shot shot;
                    (shot = (Shot)this.effects.get(y)).update();
                    // The shot is not moved onto the target here; it already starts there and only
                    // turns to rise.
                    if (shot.age == shot.delay + 1) {
                        shot.dx = 0;
                        shot.dy = -4;
                    }

                    if (shot.age > shot.delay + 7) {
                        this.effects.remove(shot);
                        y--;
                    }
                }

                if (this.frame <= 14) {
                    if (this.frame == 1) {
                        this.bounceEnergy = 12;
                    }

                    if (this.frame >= 1 && this.frame <= 6) {
                        this.target.height += this.bounceEnergy;
                        this.bounceEnergy -= 2;
                    }

                    if (this.frame > 6) {
                        this.bounceEnergy = 0;
                        this.setTargetState(-1, this.target);
                        this.player.posY = this.target.posY;
                        this.player.velX = 0;
                        this.player.height = 40;
                        this.target.height = 45;
                    } else if (this.frame == 4) {
                        this.setTargetState(-1, this.target);
                        int xPos = this.target.posX - 10;
                        if (this.facing == 0) {
                            xPos = this.target.posX + 10;
                        }

                        int dx = xPos - this.player.posX;
                        this.player.velX = dx / 4;
                    } else if (this.frame >= 2) {
                        this.setTargetState(-1, this.target);
                    }
                }

                if (this.frame == 8 || this.frame == 12) {
                    this.applyAimOffset(5, 5, 10, true);
                    this.setTargetState(1, this.target);
                    int xPos;
                    if ((xPos = 20) == 20 && this.facing == 0) {
                        xPos = -20;
                    }

                    // variant is never read in this branch.
                    int variant = 0;
                    Game.spawnEffect((short)10, 0, this.target.posX, this.target.posY - this.target.height - this.target.spriteHeight / 2, this.facing, this.player2);
                    Game.spawnEffect((short)108, 2, this.player.posX + xPos, this.player.posY - this.player.height - this.player.spriteHeight / 2 - 10 + 5, this.facing, this.player2);
                }

                if (this.frame == 1) {
                    this.player.hidden = true;
                    // A zero x delta keeps the shot vertical. Its position is then overwritten
                    // with the target's, so it starts on the target.
                    Shot shot = this.initShot(0, this.target.posY - this.startY, new Shot());
                    shot.x = this.target.posX;
                    shot.y = this.target.posY;
                    this.effects.add(shot);
                    int xPos;
                    // Both branches of this test end with 5, so the offset is 5 whichever way the
                    // player faces.
                    if ((xPos = this.facing == 0 ? 5 : -5) == 5 || this.facing == 0) {
                        xPos = 5;
                    }

                    Game.spawnEffect((short)170, 0, this.player.posX + xPos, this.player.posY + 22, this.facing, this.player2);
                }
        } else {
            if (!this.targetGone(1)) {
                this.player.velX = 0;
                this.player.height = 0;
                // hidden is cleared only when the target is still present. If targetGone(1) holds,
                // the player stays hidden.
                this.player.hidden = false;
            }

            this.finishAction();
        }
    }

    /**
     * Sweep pattern: it does not end at duration alone. It waits until the effects list is empty,
     * or ends at once when targetGone(1) holds. Debris particles are kept for the whole action and
     * act as extra firing points.
     */
    private void updateSweepPattern2() {
        if (this.frame >= this.duration && this.effects.size() == 0 || this.targetGone(1)) {
            this.finishAction();
        } else {
            // Three debris points are placed at frames 5, 10 and 15: one ahead of the player and
            // two at 35 above and below. They mirror when facing is 2, while the shot offsets
            // below mirror when facing is 0.
            if (this.frame == 5) {
                int offset;
                if ((offset = 30) == 30 && this.facing == 2) {
                    offset = -30;
                }

                Particle p = new Particle(this.player.posX + offset, this.player.posY);
                this.debris.add(p);
            }

            if (this.frame == 10) {
                int offset;
                if ((offset = -10) == -10 && this.facing == 2) {
                    offset = 10;
                }

                Particle p = new Particle(this.player.posX + offset, this.player.posY - 35);
                this.debris.add(p);
            }

            if (this.frame == 15) {
                int offset;
                if ((offset = -10) == -10 && this.facing == 2) {
                    offset = 10;
                }

                Particle p = new Particle(this.player.posX + offset, this.player.posY + 35);
                this.debris.add(p);
            }

            if (this.frame >= 18) {
                // From frame 18 on, one volley fires every third frame: 18, 21, 24, and so on.
                // Each volley uses up one entry of targets.
                if (this.frame % 3 == 0) {
                    if (this.targetIndex >= this.targets.size()) {
                        // no targets left: fire at random spots ahead
                        int offset;
                        if ((offset = 12) == 12 && this.facing == 0) {
                            offset = -12;
                        }

                        int variant = 0;
                        if (this.kind == 182) {
                            variant = 3;
                        }

                        if (Rnd.nextInt(3) == 0) {
                            int xd = this.player.posX + offset + this.dirSign * 120 + Rnd.jitter(20);
                            // The muzzle height is player height plus two thirds of the sprite
                            // height, computed as /3 then <<1. For spriteHeight 60 that gives 40,
                            // not 40.0 from float math: 60/3 = 20, shifted left once gives 40.
                            int yd = this.player.posY - this.player.height - (this.player.spriteHeight / 3 << 1) + 10 - this.player.spriteHeight / 2 + Rnd.jitter(80);
                            Game.spawnShot((short)13, (byte)variant, this.player.posX + offset, this.player.posY - this.player.height - (this.player.spriteHeight / 3 << 1) + 10, xd, yd, this.facing, this.player2);
                        }

                        for (int index = 0; index < this.debris.size(); index++) {
                            Particle p2 = (Particle)this.debris.get(index);
                            if (Rnd.nextInt(3) == 0) {
                                int spread;
                                if ((spread = -20) == -20 && this.facing == 2) {
                                    spread = 20;
                                }

                                int xd = p2.x + offset + spread + this.dirSign * 120 + Rnd.jitter(20);
                                int yd = p2.y - this.player.spriteHeight / 2 + Rnd.jitter(80);
                                Game.spawnShot((short)13, (byte)variant, p2.x + offset + spread, p2.y - this.player.spriteHeight / 2, xd, yd, this.facing, this.player2);
                            }
                        }
                    } else {
                        SpawnEntry entry;
                        // targetIndex advances even when the entry is null or its fighter is not
                        // found, so such an entry uses up a volley without firing.
                        if ((entry = (SpawnEntry)this.targets.get(this.targetIndex++)) != null) {
                            Fighter attacker = Fighter.findByServerId((int)entry.serverId, entry.typeId);
                            if (attacker != null) {
                                int side = 0;
                                // side is 2 when the attacker is to the player's right, otherwise
                                // 0. It is passed instead of facing to the shot.
                                if (this.player.posX < attacker.posX) {
                                    side = 2;
                                }

                                int offset;
                                if ((offset = 12) == 12 && this.facing == 0) {
                                    offset = -12;
                                }

                                int variant = 2;
                                if (this.kind == 182) {
                                    variant = 3;
                                }

                                Game.spawnShot((short)13, variant, this.player.posX + offset, this.player.posY - this.player.height - (this.player.spriteHeight / 3 << 1) + 10, attacker.serverId, attacker.typeId, (byte)side, this.player2);

                                for (int index = 0; index < this.debris.size(); index++) {
                                    Particle particle = (Particle)this.debris.get(index);
                                    int spread;
                                    if ((spread = -20) == -20 && this.facing == 2) {
                                        spread = 20;
                                    }

                                    Game.spawnShot((short)13, variant, particle.x + offset + spread, particle.y - this.player.spriteHeight / 2, attacker.serverId, attacker.typeId, (byte)side, this.player2);
                                }
                            }
                        }
                    }
                }

                // The aim offset is reapplied every frame from 18 on, not only on firing frames.
                this.applyAimOffset(15, 5, 10, true);
            }

            // Debris ages here but is never removed in this pattern, so the three firing points
            // last until the action ends.
            for (int i = 0; i < this.debris.size(); i++) {
                Particle p;
                (p = (Particle)this.debris.get(i)).age++;
            }

            // Items in effects are treated as Particles that live for 3 frames. The end check
            // waits for this list to drain.
            for (int i = 0; i < this.effects.size(); i++) {
                Particle particle = (Particle)this.effects.get(i);
                particle.age++;
                if (particle.age >= 3) {
                    this.effects.remove(particle);
                    i--;
                }
            }
        }
    }

    /**
     * Burst pattern: the player rises for frames 0 to 3, hovers at height 60, then drops in the
     * last three frames. The volleys mirror the sweep pattern but always use variant 4.
     */
    private void updateBurstPattern() {
        if (this.frame >= this.duration && this.effects.size() == 0 || this.targetGone(1)) {
            this.finishAction();
        } else {
            if (this.frame < 4) {
                this.player.velX = -(this.dirSign * 7);
                // Height grows by 20, 17, 14, 11 on frames 0 to 3, a total of 62, before the hover
                // holds it at 60.
                this.player.height += 20 - this.frame * 3;
            } else if (this.frame < this.duration - 3) {
                this.player.height = 60;
                this.player.velX = 0;
            } else {
                // During the descent the height is divided by 3 each frame and snaps to 0 once it
                // is at or below 10. For example 60 becomes 20, then 6, then 0.
                if (this.player.height <= 10) {
                    this.player.height = 0;
                }

                if (this.player.height != 0) {
                    this.player.height /= 3;
                }
            }

            if (this.frame == 5) {
                int i;
                if ((i = 40) == 40 && this.facing == 2) {
                    i = -40;
                }

                // The debris points are taken from the player's lifted position, so they sit in
                // the air where the player hovers.
                Particle p = new Particle(this.player.posX + i, this.player.posY - this.player.height);
                this.debris.add(p);
            }

            if (this.frame == 10) {
                int i;
                if ((i = 15) == 15 && this.facing == 2) {
                    i = -15;
                }

                Particle p = new Particle(this.player.posX + i, this.player.posY - this.player.height - 45);
                this.debris.add(p);
            }

            if (this.frame == 15) {
                int i;
                if ((i = 15) == 15 && this.facing == 2) {
                    i = -15;
                }

                Particle p = new Particle(this.player.posX + i, this.player.posY - this.player.height + 45);
                this.debris.add(p);
            }

            if (this.frame >= 18) {
                if (this.frame % 3 == 0) {
                    if (this.targetIndex < this.targets.size()) {
                        SpawnEntry entry;
                        if ((entry = (SpawnEntry)this.targets.get(this.targetIndex++)) != null) {
                            Fighter attacker = Fighter.findByServerId((int)entry.serverId, entry.typeId);
                            if (attacker != null) {
                                int side = 0;
                                if (this.player.posX < attacker.posX) {
                                    side = 2;
                                }

                                int pa;
                                if ((pa = 12) == 12 && this.facing == 0) {
                                    pa = -12;
                                }

                                // variant is unused here; the shots pass 4 directly.
                                int variant = 0;
                                Game.spawnShot((short)13, 4, this.player.posX + pa, this.player.posY - this.player.height - (this.player.spriteHeight / 3 << 1) + 10, attacker.serverId, attacker.typeId, (byte)side, this.player2);

                                for (int index = 0; index < this.debris.size(); index++) {
                                    Particle particle = (Particle)this.debris.get(index);
                                    int pb = -20;
                                    if (this.facing == 2) {
                                        pb = 20;
                                    }

                                    Game.spawnShot((short)13, 4, particle.x + pa + pb, particle.y - this.player.spriteHeight / 2, attacker.serverId, attacker.typeId, (byte)side, this.player2);
                                }
                            }
                        }
                    } else if (!Main.frozen) {
                        // no targets left: fire at random spots ahead
                        int offset;
                        if ((offset = 12) == 12 && this.facing == 0) {
                            offset = -12;
                        }

                        int variant = 0;
                        if (Rnd.nextInt(3) == 0) {
                            int xd = this.player.posX + offset + this.dirSign * 120 + Rnd.jitter(20);
                            int yd = this.player.posY - this.player.height - (this.player.spriteHeight / 3 << 1) + 10 - this.player.spriteHeight / 2 + Rnd.jitter(80);
                            Game.spawnShot((short)13, 4, this.player.posX + offset, this.player.posY - this.player.height - (this.player.spriteHeight / 3 << 1) + 10, xd, yd, this.facing, this.player2);
                        }

                        for (int index = 0; index < this.debris.size(); index++) {
                            Particle particle = (Particle)this.debris.get(index);
                            if (Rnd.nextInt(3) == 0) {
                                int spread;
                                if ((spread = -20) == -20 && this.facing == 2) {
                                    spread = 20;
                                }

                                int xd = particle.x + offset + spread + this.dirSign * 120 + Rnd.jitter(20);
                                int yd = particle.y - this.player.spriteHeight / 2 + Rnd.jitter(80);
                                Game.spawnShot((short)13, 4, particle.x + offset + spread, particle.y - this.player.spriteHeight / 2, xd, yd, this.facing, this.player2);
                            }
                        }
                    }
                }

                this.applyAimOffset(15, 5, 10, true);
            }

            for (int i = 0; i < this.debris.size(); i++) {
                Particle p;
                (p = (Particle)this.debris.get(i)).age++;
            }

            for (int i = 0; i < this.effects.size(); i++) {
                Particle particle = (Particle)this.effects.get(i);
                particle.age++;
                if (particle.age >= 3) {
                    this.effects.remove(particle);
                    i--;
                }
            }
        }
    }

    /**
     * Dive pattern: the player is hidden for frames 12 to 20 and jumps 220 past at frame 16. The
     * player then dashes back during frames 21 to 26 and hits at 29.
     */
    private void updateDivePattern() {
        if (this.frame < this.duration && !this.targetGone(1)) {
            if (this.frame >= 12 && this.frame <= 20) {
                this.player.hidden = true;
                if (this.player == Game.localPlayer) {
                    // Only the local player's controls are locked. They are unlocked after the
                    // dash from frame 27 on, and input is refreshed at the end.
                    Controls.enabled = false;
                }
            } else {
                this.player.hidden = false;
            }

            // jump past the target and turn around
            if (this.frame == 16) {
                int i;
                if ((i = 220) == 220 && this.facing == 0) {
                    i = -220;
                }

                this.player.posX += i;
                // startX is moved to the landing spot so later effects drawn from the start point
                // follow the jump.
                this.startX = this.player.posX;
                this.facing = (byte)(this.facing == 0 ? 2 : 0);
                this.player.moveDir = this.facing;
            }

            if (this.frame == 12) {
                Scene2.pushTarget(-10, this.target);
                int i;
                if ((i = 20) == 20 && this.facing == 0) {
                    i = -20;
                }

                Game.spawnEffect((short)0, 0, this.player.posX + i, this.player.posY - this.player.spriteHeight / 2 + 2, this.facing, this.player2);
            }

            if (this.frame == 29) {
                this.applyAimOffset(5, 5, 10, true);
                this.setTargetState(2, this.target);
                int i;
                if ((i = 20) == 20 && this.facing == 0) {
                    i = -20;
                }

                if (!this.targetGone(2)) {
                    Game.spawnEffect((short)8, 0, this.target.posX, this.target.posY - this.target.spriteHeight / 2, this.facing, this.player2);
                }

                Game.spawnEffect((short)0, 0, this.player.posX + i, this.player.posY - this.player.spriteHeight / 2 + 2, this.facing, this.player2);
            }

            if (this.frame > 20) {
                if (this.frame < 27) {
                    if (this.facing == 0) {
                        // The dash speed is four times moveSpeed, negated when facing is 0. Note
                        // that unary minus binds before <<, giving (-moveSpeed)<<2.
                        this.player.velX = -this.player.moveSpeed << 2;
                    } else {
                        this.player.velX = this.player.moveSpeed << 2;
                    }

                    // A trail particle is spawned on even frames, or on every frame for kind 35.
                    // Each one is placed half a step behind the player.
                    if (this.frame % 2 == 0 || this.kind == 35) {
                        Particle p = new Particle(this.player.posX - this.player.velX / 2, this.player.posY);
                        this.effects.add(p);
                    }
                } else {
                    if (this.player == Game.localPlayer) {
                        Controls.enabled = true;
                    }

                    this.player.velX = 0;
                }

                for (int i = 0; i < this.effects.size(); i++) {
                    Particle p = (Particle)this.effects.get(i);
                    p.age++;
                    // age/2 >= 3 keeps each trail particle for 6 frames.
                    if (p.age / 2 >= 3) {
                        this.effects.remove(p);
                        i--;
                    }
                }
            }
        } else {
            this.finishAction();
            // finishAction runs first, then input is refreshed, but only for the local player.
            if (this.player == Game.localPlayer) {
                Game.updateInput(true);
            }
        }
    }

    /**
     * Charge pattern: the dive timing moved earlier, with hide at 4 to 11, the jump at 7, the dash
     * over 12 to 17 and the hit at 20. For kind 213 the end also waits for the debris trail to
     * empty.
     */
    private void updateChargePattern() {
        if (this.frame >= this.duration && (this.kind != 213 || this.debris.size() == 0) || this.targetGone(1)) {
            this.finishAction();
            if (this.player == Game.localPlayer) {
                Game.updateInput(true);
            }
        } else {
            if (this.frame >= 4 && this.frame <= 11) {
                this.player.hidden = true;
                if (this.player == Game.localPlayer) {
                    Controls.enabled = false;
                }
            } else {
                this.player.hidden = false;
            }

            // jump past the target and turn around
            if (this.frame == 7) {
                int i;
                if ((i = 220) == 220 && this.facing == 0) {
                    i = -220;
                }

                this.player.posX += i;
                this.startX = this.player.posX;
                this.facing = (byte)(this.facing == 0 ? 2 : 0);
                this.player.moveDir = this.facing;
            }

            if (this.frame == 3) {
                Scene2.pushTarget(-10, this.target);
                int i;
                if ((i = 20) == 20 && this.facing == 0) {
                    i = -20;
                }

                Game.spawnEffect((short)0, 0, this.player.posX + i, this.player.posY - this.player.spriteHeight / 2 + 2, this.facing, this.player2);
            }

            if (this.frame == 20) {
                this.applyAimOffset(5, 5, 10, true);
                this.setTargetState(2, this.target);
                int i;
                if ((i = 20) == 20 && this.facing == 0) {
                    i = -20;
                }

                if (!this.targetGone(2)) {
                    Game.spawnEffect((short)8, 0, this.target.posX, this.target.posY - this.target.spriteHeight / 2, this.facing, this.player2);
                    Game.spawnEffect((short)108, 5, this.target.posX, this.target.posY - this.target.spriteHeight / 2, this.facing, this.player2);
                }

                // The attacker's effects need the attacker present, while the target's effects
                // above need targetGone(2) to be false.
                if (!this.targetGone(1)) {
                    Game.spawnEffect((short)0, 0, this.player.posX + i, this.player.posY - this.player.spriteHeight / 2 + 2, this.facing, this.player2);
                    if (this.kind == 181 || this.kind == 213) {
                        // i is reused here and its offset drops from 20 to 10 for the extra effect
                        // of kinds 181 and 213.
                        if ((i = 10) == 10 && this.facing == 0) {
                            i = -10;
                        }

                        int variant = 0;
                        if (this.kind == 213) {
                            variant = 3;
                        }

                        Game.spawnEffect((short)119, variant, this.player.posX + i, this.player.posY - this.player.spriteHeight / 2 + 2, this.facing, this.player2);
                    }
                }
            }

            if (this.frame > 11) {
                if (this.frame < 18) {
                    if (this.facing == 0) {
                        this.player.velX = -this.player.moveSpeed << 2;
                    } else {
                        this.player.velX = this.player.moveSpeed << 2;
                    }

                    if (this.frame % 2 == 0 || this.kind == 35) {
                        Particle p = new Particle(this.player.posX - this.player.velX / 2, this.player.posY);
                        this.effects.add(p);
                    }

                    if (!this.targetGone(1)) {
                        Game.spawnEffect((short)109, 0, this.player.posX, this.player.posY + 5, this.facing, this.player2);
                    }

                    if (this.kind == 213) {
                        Particle effect;
                        (effect = new Particle(this.player.posX, this.player.posY + 2)).frame = (this.frame - 12) / 2;
                        if (effect.frame >= this.trailSprite.frameCount) {
                            effect.frame = this.trailSprite.frameCount - 1;
                        }
                        this.debris.add(effect);
                    }
                } else {
                    if (this.player == Game.localPlayer) {
                        Controls.enabled = true;
                    }

                    this.player.velX = 0;
                }

                for (int i = 0; i < this.effects.size(); i++) {
                    Particle p = (Particle)this.effects.get(i);
                    p.age++;
                    if (p.age / 2 >= 3) {
                        this.effects.remove(p);
                        i--;
                    }
                }

                if (this.kind == 213) {
                    for (int i = 0; i < this.debris.size(); i++) {
                        Particle effect = (Particle)this.debris.get(i);
                        effect.age++;
                        // Kind 213 trail pieces last 5 frames. Since they spawn only before frame
                        // 18, the end check can pass soon after.
                        if (effect.age >= 5) {
                            this.debris.removeAt(i);
                            i--;
                        }
                    }
                }
            }
        }
    }

    /**
     * Strafe pattern: the player steps forward for 2 frames and back for 3, then stops. The hit
     * lands on the frame equal to duration.
     */
    private void updateStrafePattern() {
        if (!this.targetGone(1)) {
            if (this.frame < 2) {
                this.player.velX = this.strafeSpeed;
            } else if (this.frame < 5) {
                this.player.velX = -this.strafeSpeed;
            } else {
                this.player.velX = 0;
            }
        }

        if (this.frame == this.duration) {
            if (!this.targetGone(1)) {
                this.player.velX = 0;
            }

            if (this.kind == 144) {
                Game.spawnEffect((short)11, 0, this.hitX + Rnd.jitter(5), this.hitY + Rnd.jitter(10), this.facing, this.player2);
                this.setTargetState(0, this.target);
            } else {
                Game.spawnEffect((short)1, 0, this.hitX + Rnd.jitter(15), this.hitY + Rnd.jitter(15), this.facing, this.player2);
            }

            // With a duration below 4 the hit plays early but the action runs to frame 4, so the
            // back-step finishes first.
            if (this.duration >= 4) {
                if (!this.targetGone(1)) {
                    this.player.velX = 0;
                }

                this.finishAction();
            }
        }

        if (this.duration < 4 && this.frame == 4) {
            if (!this.targetGone(1)) {
                this.player.velX = 0;
            }

            this.finishAction();
        }
    }

    /**
     * Swoop pattern: the player moves forward for 2 frames and back after that. The hit and the
     * finish come on the first frame at or past duration.
     */
    private void updateSwoopPattern() {
        if (!this.targetGone(1)) {
            if (this.frame < 2) {
                this.player.velX = this.swoopSpeed;
            } else {
                this.player.velX = -this.swoopSpeed;
            }
        }

        if (this.frame >= this.duration) {
            if (!this.targetGone(1)) {
                this.player.velX = 0;
            }

            if (this.kind == 149) {
                Game.spawnEffect((short)8, 0, this.hitX + Rnd.jitter(5), this.hitY + Rnd.jitter(10), this.facing, this.player2);
                this.setTargetState(0, this.target);
            } else if (this.kind == 143) {
                Game.spawnEffect((short)11, 0, this.hitX + Rnd.jitter(5), this.hitY + Rnd.jitter(10), this.facing, this.player2);
                this.setTargetState(0, this.target);
            } else {
                Game.spawnEffect((short)1, 0, this.hitX + Rnd.jitter(15), this.hitY + Rnd.jitter(15), this.facing, this.player2);
            }

            this.finishAction();
        }
    }
}
