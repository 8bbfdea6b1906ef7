package game11;

public final class BattleAnimation extends Actor2 {
   private Fighter target;
   private ObjectList effects;
   private ObjectList debris;
   private int savedX;
   private int savedY;
   private int savedX2;
   private int savedY2;
   private int spawnIndex;
   private int auxCounter;

        private void updateRingBursts() {
            int angle = 0;
            int index;
            Particle particle;
            if(this.phase == 2) {
               angle = 0;

               for(index = 0; index < 8; ++index) {
                  // The modulo keeps the angle within 0 to 359 before the trig lookup.
                  angle %= 360;
                  // Ring of 8 points 45 degrees apart; cos and sin are scaled by 1000, so the
                  // radii are 43 by 23 pixels, for example angle 0 gives centerX + 43.
                  this.effects.add(particle = new Particle(this.centerX + RandomUtil.cos(angle) * 43 / 1000, this.centerY + RandomUtil.sin(angle) * 23 / 1000));
                  this.screen.spawnEffectB((short)66, 0, particle.x, particle.y, this.facing, this.effectFlag);
                  angle += 45;
               }
            }

            if(this.phase == 8) {
               angle = 22;

               // Second ring of 12 points 30 degrees apart from 22 degrees, with radii 65 by 40.
               for(index = 0; index < 12; ++index) {
                  angle %= 360;
                  this.effects.add(particle = new Particle(this.centerX + RandomUtil.cos(angle) * 65 / 1000, this.centerY + RandomUtil.sin(angle) * 40 / 1000));
                  this.screen.spawnEffectB((short)66, 0, particle.x, particle.y, this.facing, this.effectFlag);
                  angle += 30;
               }
            }

            if(this.phase == 14) {
               angle = 45;
               this.applyAimOffset(2, 6, 12, false);

               // Third ring of 16 points 22 degrees apart from 45; 16 times 22 is 352, so the last
               // point stops short of a full turn.
               for(index = 0; index < 16; ++index) {
                  angle %= 360;
                  this.effects.add(particle = new Particle(this.centerX + RandomUtil.cos(angle) * 100 / 1000, this.centerY + RandomUtil.sin(angle) * 65 / 1000));
                  this.screen.spawnEffectB((short)66, 0, particle.x, particle.y, this.facing, this.effectFlag);
                  angle += 22;
               }
            }

            for(index = 0; index < this.effects.size(); ++index) {
               particle = (Particle)this.effects.get(index);
               ++particle.age;
               if(particle.age >= 8) {
                  // Removing the current element shifts later ones left, so the index steps back
                  // one to visit the element that took its place; each ring particle lives 8
                  // ticks.
                  this.effects.remove(particle);
                  --index;
               }
            }

            // Hits resolve once the phase reaches endPhase, even while ring particles are still
            // ageing.
            if(this.phase >= this.endPhase) {
               this.resolveHits();
            }

         }

         private void updateIntro2() {
            // The lift runs 0 to 200 in steps of 40 while phase is below 6, holds at 480 while
            // hidden for phases 6 to 12, and at phase 13 the player reappears at the origin.
            if(this.phase < this.endPhase && !this.targetGone(1)) {
               if(this.phase < 6) {
                  this.player.lift = this.phase * 40;
               }

               if(this.phase >= 6 && this.phase <= 12) {
                  this.player.lift = 480;
                  this.player.hidden = true;
               }

               if(this.phase == 13) {
                  this.player.hidden = false;
                  this.player.x = this.originX;
                  this.player.y = this.originY;
               }

               if(this.phase > 13 && this.phase < 18) {
                  // Descent from lift 360 at phase 14 down to 0 at phase 17.
                  this.player.lift = (17 - this.phase) * 120;
               }

               if(this.phase >= 18) {
                  this.player.lift = 0;
               }

               // Phase 18 is the landing frame, when the impact effects spawn.
               if(this.phase == 18) {
                  this.applyAimOffset(2, 6, 10, false);
                  this.screen.spawnEffectB((short)65, 0, this.player.x, this.player.y + 22, this.facing, this.effectFlag);
                  this.screen.spawnEffectB((short)59, 0, this.player.x + RandomUtil.randomOffset(10), this.player.y, this.facing, this.effectFlag);
                  this.screen.spawnEffectB((short)59, 0, this.player.x + RandomUtil.randomOffset(10), this.player.y, this.facing, this.effectFlag);
               }

            } else {
               this.resolveHits();
            }
         }

         private void updateCharge2() {
            int index;
            Particle particle;
            if(this.phase == 15) {
               particle = new Particle(this.originX, this.originY);
               this.effects.add(particle);
            }

            // Completion is timed by game time rather than phase, so hits can resolve before the
            // later phase steps below run.
            if(this.game.currentTime - this.startTime >= this.duration) {
               this.resolveHits();
            }

            if(this.phase == 17) {
               particle = new Particle(this.originX, this.originY);
               particle.state = 2;
               this.effects.add(particle);
            }

            // Before phase 25 the state moves 2 to 4 to 6 over phases 19 and 21; only particles
            // created in state 2 take part. From phase 26 on every particle ages, and phase 25
            // itself is never reached by this branch.
            if(this.phase == 19 || this.phase == 21 || this.phase > 25) {
               for(index = 0; index < this.effects.size(); ++index) {
                  particle = (Particle)this.effects.get(index);
                  if(this.phase >= 25) {
                     ++particle.age;
                  } else if(particle.state == 2 || particle.state == 4) {
                     particle.state += 2;
                  }
               }

            }
         }

         private void updateSequence() {
            if(this.phase < this.endPhase && !this.targetGone(1)) {
               // savedX2 gathers stepX every tick, using the step set on an earlier phase.
               this.savedX2 += this.stepX;
               if(this.phase == 6) {
                  this.stepX = 8;
                  // facing 0 means moving left, so the step is negated.
                  if(this.facing == 0) {
                     this.stepX = -8;
                  }

                  this.player.velX = this.stepX;
               }

               if(this.phase == 10 && this.kind == 217 && !this.game.frozen) {
                  this.screen.spawnEffectB((short)137, 0, this.player.x, this.player.y + 10, this.facing, this.effectFlag);
               }

               if(this.phase == 12) {
                  this.player.hidden = true;
               }

               if(this.phase == 14) {
                  this.stepX = 0;
                  this.player.velX = this.stepX;
                  this.player.hidden = true;
               }

               int i;
               SpawnEntry entry;
               Fighter fighter;
               if(this.phase == 20) {
                  for(i = 0; i < this.spawnPoints.size(); ++i) {
                     if((entry = (SpawnEntry)this.spawnPoints.get(i)) != null && (fighter = Fighter.findByServerId((int)entry.id, entry.type)) != null) {
                        this.screen.spawnEffectB((short)108, 1, fighter.x, fighter.y - fighter.height / 2, this.facing, this.effectFlag);
                        this.screen.spawnEffectC((short)24, 0, fighter.x, fighter.y, fighter.serverId, fighter.hp, (byte)0, null);
                     }
                  }
               }

               Particle particle;
               // From phase 16, one spawn entry is used every third phase; spawnIndex moves on
               // even when the fighter lookup fails, so a stale entry is skipped rather than
               // retried.
               if(this.phase >= 16 && this.phase % 3 == 0 && this.spawnIndex < this.spawnPoints.size()) {
                  entry = (SpawnEntry)this.spawnPoints.get(this.spawnIndex);
                  ++this.spawnIndex;
                  if(entry != null && (fighter = Fighter.findByServerId((int)entry.id, entry.type)) != null) {
                     particle = new Particle(fighter.x, fighter.y - fighter.height / 2);
                     particle.owner = fighter;
                     this.effects.add(particle);
                  }
               }

               for(i = 0; i < this.effects.size(); ++i) {
                  particle = (Particle)this.effects.get(i);
                  ++particle.age;
                  // Each particle follows its owner's mid-body, so it stays on a fighter that
                  // moves.
                  particle.x = particle.owner.x;
                  particle.y = particle.owner.y - particle.owner.height / 2;
               }

               // Phase 24 brings the player back to the saved spot facing the other way; savedX2
               // is the left edge of the strike area, 15 pixels left of centre, or 63 when facing
               // 2, and the centre moves 15 pixels toward the facing side.
               if(this.phase == 24) {
                  this.toggleFacing();
                  this.player.moveDir = this.facing;
                  this.player.x = this.savedX;
                  this.player.y = this.savedY;
                  this.centerX = this.player.x;
                  this.centerY = this.player.y - this.player.height / 2;
                  this.savedX2 = this.centerX - 15;
                  this.savedY2 = this.player.y - 22;
                  i = -15;
                  if(this.facing == 2) {
                     i = 15;
                     this.savedX2 = this.centerX - 63;
                  }

                  this.centerX += i;
                  this.centerY -= 5;
               }

               if(this.phase == 26) {
                  this.player.hidden = false;
               }

            } else {
               this.applyAimOffset(10, 5, 10, true);

               // On completion every tracked particle lands a hit on its owner before resolveHits.
               for(int index = 0; index < this.effects.size(); ++index) {
                  Particle hit = (Particle)this.effects.get(index);
                  int variant = 0;
                  if(this.kind == 185) {
                     variant = 1;
                  }

                  this.screen.spawnEffectB((short)64, variant, hit.x, hit.y, this.facing, this.effectFlag);
                  this.hitActor(1, hit.owner);
               }

               this.resolveHits();
            }
         }

         private void toggleFacing() {
            // Only values 0 and 2 are used; any value other than 2 becomes 2.
            this.facing = (byte)(this.facing == 2?0:2);
         }

         // Sets a random aim offset in [min, max] when randomInt(chance) rolls 0; with localOnly, only for the local player.
         private void applyAimOffset(int chance, int min, int max, boolean localOnly) {
            // When localOnly is set, the roll happens only while the player still exists and is
            // the screen's local player; the && binds before the ||.
            if((!localOnly || !this.targetGone(1) && this.player == this.screen.localPlayer) && RandomUtil.randomInt(chance) == 0) {
               this.gameData.aimOffset = RandomUtil.randRange(min, max);
            }

         }

         private void updateHomingShots2() {
            Fighter fighter;
            SpawnEntry entry;
            if(this.phase == 15) {
               for(int i = 0; i < this.spawnPoints.size(); ++i) {
                  if((entry = (SpawnEntry)this.spawnPoints.get(i)) != null && (fighter = Fighter.findByServerId((int)entry.id, entry.type)) != null) {
                     this.screen.spawnEffectC((short)24, 0, fighter.x, fighter.y, fighter.serverId, fighter.hp, (byte)0, null);
                  }
               }
            }

            // Homing shots start after phase 20 at one entry every third phase, just as
            // updateSequence does.
            if(this.phase > 20 && this.phase % 3 == 0 && this.spawnIndex < this.spawnPoints.size()) {
               entry = (SpawnEntry)this.spawnPoints.get(this.spawnIndex);
               ++this.spawnIndex;
               if(entry != null && (fighter = Fighter.findByServerId((int)entry.id, entry.type)) != null) {
                  Shot shot = new Shot();
                  int startY = this.centerY;
                  // The shot starts from the player's feet while the player exists, and from
                  // centerY otherwise.
                  if(!this.targetGone(1)) {
                     startY = this.player.y;
                  }

                  shot = this.aimShotFrom(fighter.x - this.centerX, fighter.y - startY, shot, this.centerX, startY, fighter.x, fighter.y);
                  shot.target = fighter;
                  this.effects.add(shot);
               }
            }

            int index;
            Shot current;
            for(index = 0; index < this.effects.size(); ++index) {
               current = (Shot)this.effects.get(index);
               current.advance();
               // On arrival the shot lands a hit and snaps to the target; then for 3 more ticks it
               // hits with -1 and lifts the target by 20 to 30, and it is removed 8 ticks after
               // lifetime.
               if(current.age == current.lifetime) {
                  this.hitActor(1, current.target);
                  current.velX = 0;
                  current.velY = 0;
                  current.x = current.target.x;
                  current.y = current.target.y;
               }

               if(current.age > current.lifetime) {
                  current.target.lift = RandomUtil.randRange(20, 30);
                  if(current.age < current.lifetime + 4) {
                     this.hitActor(-1, current.target);
                  }

                  if(current.age >= current.lifetime + 8) {
                     this.effects.remove(current);
                     --index;
                  }
               }
            }

            if(this.phase >= this.endPhase) {
               this.resolveHits();
            }

         }

         private void updateStrike2() {
            int i;
            SpawnEntry entry;
            Fighter fighter;
            if(this.phase == 15) {
               for(i = 0; i < this.spawnPoints.size(); ++i) {
                  if((entry = (SpawnEntry)this.spawnPoints.get(i)) != null && (fighter = Fighter.findByServerId((int)entry.id, entry.type)) != null) {
                     this.screen.spawnEffectC((short)24, 0, fighter.x, fighter.y, fighter.serverId, fighter.hp, (byte)0, null);
                  }
               }
            }

            if(this.phase == 23) {
               for(i = 0; i < this.spawnPoints.size(); ++i) {
                  if((entry = (SpawnEntry)this.spawnPoints.get(i)) != null && (fighter = Fighter.findByServerId((int)entry.id, entry.type)) != null) {
                     this.screen.spawnEffectB((short)11, 0, fighter.x, fighter.y - fighter.height / 2, this.facing, this.effectFlag);
                     this.hitActor(0, fighter);
                  }
               }
            }

            if(this.phase >= this.endPhase) {
               this.resolveHits();
            }

         }

         private void updateWarning() {
            if(this.phase == 1 || this.phase == 5 || this.phase == 10) {
               int offset = 20;
               if(this.facing == 0) {
                  offset = -20;
               }

               this.hitActor(0, this.target);
               if(!this.targetGone(2)) {
                  this.screen.spawnEffectB((short)35, 0, this.target.x, this.target.y - this.target.height / 2, this.facing, this.effectFlag);
               }

               if(!this.targetGone(1)) {
                  this.screen.spawnEffectB((short)72, this.phase == 5?2:1, this.centerX + offset, this.player.y - this.player.height / 2, this.facing, this.effectFlag);
               }
            }

            if(this.phase >= this.endPhase) {
               this.resolveHits();
            }

         }

         private void updateSpreadShots() {
            int i;
            Shot shot;
            for(i = 0; i < this.effects.size(); ++i) {
               (shot = (Shot)this.effects.get(i)).advance();
               if(shot.age >= shot.lifetime) {
                  this.screen.spawnEffectB((short)93, 0, shot.x, shot.y, this.facing, this.effectFlag);
                  this.screen.spawnEffectB((short)8, 0, shot.x, shot.y, this.facing, this.effectFlag);
                  this.effects.remove(shot);
                  --i;
               }
            }

            if((this.phase == 3 || this.phase == 11) && !this.targetGone(2)) {
               for(i = 0; i < 2; ++i) {
                  shot = new Shot(this.centerX, this.centerY);
                  shot = this.aimShot(this.target.x - this.centerX, this.target.y - this.target.height / 2 - this.centerY, shot);
                  shot.speed = RandomUtil.randomInt(3);
                  shot.facing = this.facing;
                  this.effects.add(shot);
               }
            }

            // Completion waits for every in-flight shot to expire, so the phase may pass endPhase
            // and keep going.
            if(this.phase >= this.endPhase && this.effects.size() == 0) {
               this.resolveHits();
            }

         }

         private void updateBarrage() {
            int i;
            Shot shot;
            Particle particle;
            for(i = 0; i < this.effects.size(); ++i) {
               (shot = (Shot)this.effects.get(i)).advance();
               if(shot.age >= shot.lifetime) {
                  this.screen.spawnEffectB((short)8, 0, shot.x, shot.y, this.facing, this.effectFlag);
                  this.screen.spawnEffectB((short)108, 4, shot.x, shot.y, this.facing, this.effectFlag);
                  this.effects.remove(shot);
                  --i;
               } else if(this.kind == 135) {
                  particle = new Particle(shot.x, shot.y);
                  this.debris.add(particle);
               }
            }

            for(i = 0; i < this.debris.size(); ++i) {
               particle = (Particle)this.debris.get(i);
               ++particle.age;
               if(particle.age >= 4) {
                  this.debris.remove(particle);
                  --i;
               }
            }

            if(this.phase >= 10 && this.phase <= 13 && !this.targetGone(1)) {
               // Lift rises 8, 16, 24, 32 over phases 10 to 13, holds at 32 through 16, then falls
               // 24, 16, 8, 0 over phases 17 to 20.
               this.player.lift = this.phase - 9 << 3;
            }

            if(this.phase >= 14 && this.phase <= 16 && !this.targetGone(1)) {
               this.player.lift = 32;
            }

            if(this.phase >= 17 && this.phase <= 20 && !this.targetGone(1)) {
               this.player.lift = 20 - this.phase << 3;
            }

            if((this.phase == 3 || this.phase == 6) && !this.targetGone(2)) {
               for(i = 0; i < 2; ++i) {
                  shot = new Shot(this.centerX, this.centerY);
                  shot = this.aimShot(this.target.x - this.centerX, this.target.y - this.target.height / 2 - this.centerY, shot);
                  shot.speed = RandomUtil.randomInt(3);
                  shot.facing = this.facing;
                  if(this.kind == 135) {
                     shot.tracking = 1;
                  }

                  this.effects.add(shot);
               }
            }

            if(this.phase == 15 && !this.targetGone(3)) {
               shot = new Shot(this.centerX, this.centerY);
               // The aim starts from the raised position, centerY minus lift, so the phase 15 shot
               // leaves from the player's lifted height.
               shot = this.aimShotFrom(this.target.x - this.centerX, this.target.y - this.target.height / 2 - (this.centerY - this.player.lift), shot, this.centerX, this.centerY - this.player.lift, this.target.x, this.target.y - this.target.height / 2);
               shot.tracking = 1;
               shot.speed = RandomUtil.randomInt(4);
               shot.facing = this.facing;
               this.effects.add(shot);
            }

            // Lift is reset to 0 before resolving so the player does not stay in the air.
            if(this.phase >= this.endPhase && this.effects.size() == 0) {
               if(!this.targetGone(1)) {
                  this.player.lift = 0;
               }

               this.resolveHits();
            }

         }

         private void updateDash2() {
            // The player is hidden for phases 0 to 4 and 11 to 15; while hidden it moves beside
            // the target at phase 2 and comes home at phase 12.
            if(this.phase > 4 && (this.phase < 11 || this.phase > 15)) {
               if(!this.targetGone(1)) {
                  this.player.hidden = false;
               }
            } else if(!this.targetGone(1)) {
               this.player.hidden = true;
            }

            if(this.phase == 2 && !this.targetGone(3)) {
               int posX = this.target.x - 20;
               // The player stands 20 pixels on the near side of the target, the side set by
               // facing.
               if(this.facing == 0) {
                  posX = this.target.x + 20;
               }

               this.player.x = posX;
               this.player.y = this.target.y;
            }

            if(this.phase == 12 && !this.targetGone(1)) {
               this.player.x = this.centerX;
               this.player.y = this.centerY;
            }

            // The height check keeps randRange from getting a 0 range on a target of no height,
            // since height / 4 * 3 would then be 0.
            if(this.target != null && this.target.height > 0) {
               if(this.phase == 6 || this.phase == 9) {
                  if(!this.targetGone(2)) {
                     this.screen.spawnEffectB((short)1, 0, this.target.x + RandomUtil.randomOffset(15), this.target.y - RandomUtil.randRange(0, this.target.height / 4 * 3), this.facing, this.effectFlag);
                     this.screen.spawnEffectB((short)93, 2, this.target.x + RandomUtil.randomOffset(15), this.target.y - RandomUtil.randRange(0, this.target.height / 4 * 3), this.facing, this.effectFlag);
                  }
               }
            }

            if(this.phase >= this.endPhase) {
               if(!this.targetGone(1)) {
                  this.player.x = this.centerX;
                  this.player.y = this.centerY;
               }

               this.resolveHits();
            }

         }

         private void updateSwoop() {
            // Hidden phases are 0 to 4, 8 to 13 and 19; the player appears before the target at 2,
            // behind it facing the other way at 12, and goes home at 19.
            if(this.phase > 4 && (this.phase < 8 || this.phase > 13) && this.phase != 19) {
               if(!this.targetGone(1)) {
                  this.player.hidden = false;
               }
            } else if(!this.targetGone(1)) {
               this.player.hidden = true;
            }

            if(this.phase == 2 && !this.targetGone(3)) {
               int posX = this.target.x - 20;
               if(this.facing == 0) {
                  posX = this.target.x + 20;
               }

               this.player.x = posX;
               this.player.y = this.target.y;
               this.player.moveDir = this.facing;
            }

            if(this.phase == 12 && !this.targetGone(3)) {
               int posX = this.target.x + 20;
               if(this.facing == 0) {
                  posX = this.target.x - 20;
               }

               this.player.x = posX;
               this.player.y = this.target.y;
               this.player.moveDir = this.facing == 0?2:0;
            }

            if(this.phase == 19 && !this.targetGone(1)) {
               this.player.x = this.centerX;
               this.player.y = this.centerY;
               this.player.moveDir = this.facing;
            }

            if(this.target != null && this.target.height > 0) {
               if(this.phase == 4 || this.phase == 6 || this.phase == 14 || this.phase == 16) {
                  if(!this.targetGone(3)) {
                     if(this.player.height > 0) {
                        int offset = 25;
                        if(this.player.moveDir == 0) {
                           offset = -25;
                        }

                        this.screen.spawnEffectB((short)36, 0, this.player.x + offset, this.player.y - this.player.lift - (this.player.height / 3 << 1) + 10, this.facing, this.effectFlag);
                     }

                     if(this.kind == 137) {
                        this.screen.spawnEffectB((short)1, 0, this.target.x + RandomUtil.randomOffset(15), this.target.y - RandomUtil.randRange(0, this.target.height / 4 * 3), this.facing, this.effectFlag);
                     } else {
                        this.screen.spawnEffectB((short)4, 0, this.target.x + RandomUtil.randomOffset(15), this.target.y - RandomUtil.randRange(0, this.target.height / 4 * 3) - 10, this.facing, this.effectFlag);
                        this.applyAimOffset(5, 5, 10, true);
                     }
                  }
               }
            }

            if(this.phase >= this.endPhase) {
               if(!this.targetGone(1)) {
                  this.player.x = this.centerX;
                  this.player.y = this.centerY;
                  this.player.moveDir = this.facing;
                  this.player.hidden = false;
               }

               this.resolveHits();
            }

         }

         private void updateAlarm() {
            if(this.phase == 1 && !this.targetGone(1)) {
               for(int i = 0; i < this.screen.fighters.size(); ++i) {
                  Fighter fighter;
                  if((fighter = (Fighter)this.screen.fighters.get(i)).hp == 0 && Fighter.distance(fighter.x, fighter.y, this.player.x, this.player.y) <= 60) {
                     this.hitActor(-1, fighter);
                     this.screen.spawnEffectB((short)3, 0, fighter.x, fighter.y - fighter.height / 2, this.facing, this.effectFlag);
                  }
               }
            }

            if(this.phase >= this.endPhase) {
               this.resolveHits();
            }

         }

         private void updateWindup() {
            if(this.phase >= this.endPhase) {
               this.resolveHits();
            } else {
               // Phase 15 sets the projectile's aim point on the target's mid-body and starts it
               // 30 pixels ahead and 6 up, with step signs chosen to point toward the target.
               if(this.phase == 15) {
                  this.originX = this.target.x;
                  this.originY = this.target.y - this.target.height / 2;
                  this.centerY -= 6;
                  if(this.facing == 0) {
                     this.centerX -= 30;
                  } else {
                     this.centerX += 30;
                  }

                  if(this.originX > this.centerX) {
                     this.stepX = 12;
                  } else {
                     this.stepX = -12;
                  }

                  if(this.originY > this.centerY) {
                     this.stepY = 2;
                  } else {
                     this.stepY = -2;
                  }

                  this.moveTowardTarget();
                  this.screen.spawnEffectB((short)57, 0, this.centerX, this.centerY, this.facing, this.effectFlag);
                  this.applyAimOffset(5, 5, 10, true);
               }

               if(this.phase > 15 && this.phase < this.endPhase && this.kind == 225 && !this.game.frozen) {
                  this.screen.spawnEffectB((short)140, 0, this.centerX, this.centerY + 40, this.facing, this.effectFlag);
               }

               // The hit lands 10 phases before endPhase, or 16 for kind 225.
               if(this.kind != 225 && this.phase == this.endPhase - 10 || this.kind == 225 && this.phase == this.endPhase - 16) {
                  this.hitActor(2, this.target);
                  if(!this.targetGone(2)) {
                     this.screen.spawnEffectB((short)4, 2, this.target.x + RandomUtil.randomOffset(12), this.target.y - this.target.height / 2 + RandomUtil.randomOffset(12), this.facing, this.effectFlag);
                     this.screen.spawnEffectB((short)108, 7, this.target.x, this.target.y - this.target.height / 2, this.facing, this.effectFlag);
                  }
               }

            }
         }

         private void updateLaser() {
            if(this.phase >= this.endPhase) {
               this.player.hidden = false;
               this.resolveHits();
            } else {
               if(this.phase == 15) {
                  this.originX = this.target.x;
                  this.originY = this.target.y - this.target.height / 2;
                  this.centerY -= 6;
                  if(this.facing == 0) {
                     this.centerX -= 30;
                  } else {
                     this.centerX += 30;
                  }

                  if(this.originX > this.centerX) {
                     this.stepX = 12;
                  } else {
                     this.stepX = -12;
                  }

                  if(this.originY > this.centerY) {
                     this.stepY = 2;
                  } else {
                     this.stepY = -2;
                  }

                  this.moveTowardTarget();
                  this.screen.spawnEffectB((short)168, 2, this.centerX, this.centerY, this.facing, this.effectFlag);
                  this.applyAimOffset(5, 5, 10, true);
               }

               if(this.phase > 15 && this.phase < this.endPhase && !this.game.frozen) {
                  this.screen.spawnEffectB((short)167, 0, this.centerX, this.centerY + 40, this.facing, this.effectFlag);
               }

               // Both offset phases hit here for every kind, so the target is struck twice.
               if(this.phase == this.endPhase - 10 || this.phase == this.endPhase - 16) {
                  this.hitActor(2, this.target);
                  if(!this.targetGone(2)) {
                     int variant = 0;
                     this.screen.spawnEffectB((short)4, 2, this.target.x + RandomUtil.randomOffset(12), this.target.y - this.target.height / 2 + RandomUtil.randomOffset(12), this.facing, this.effectFlag);
                     this.screen.spawnEffectB((short)108, 7, this.target.x, this.target.y - this.target.height / 2, this.facing, this.effectFlag);
                  }
               }

               if(this.phase > 2 && this.phase < 6) {
                  // Phases 3 to 5 read effects slot 0 as a Shot; this needs a shot to be present
                  // already. Velocity eases toward the target by 1 per tick, capped at plus or
                  // minus 4.
                  Shot shot = (Shot)this.effects.get(0);
                  if(shot.x < shot.targetX) {
                     if(shot.velX < 4) {
                        ++shot.velX;
                     }
                  } else if(shot.velX > -4) {
                     --shot.velX;
                  }

                  if(shot.y < shot.targetY) {
                     if(shot.velY < 4) {
                        ++shot.velY;
                     }
                  } else if(shot.velY > -4) {
                     --shot.velY;
                  }

                  int dx = shot.targetX - shot.x;
                  int dy = shot.targetY - shot.y;
                  // The shot stops once it is within tracking pixels on both axes.
                  if(RandomUtil.abs(dx) < shot.tracking && RandomUtil.abs(dy) < shot.tracking) {
                     shot.velX = 0;
                     shot.velY = 0;
                  } else {
                     shot.x += shot.velX;
                     shot.y += shot.velY;
                  }
               }

               if(this.phase > 2 && this.phase < 15) {
                  this.player.hidden = true;
               } else {
                  this.player.hidden = false;
               }

            }
         }

         private void updateBounce() {
            // A particle appears every 12 phases, starting at phase 24, offset 15 pixels in the
            // dirSign direction.
            if(this.phase > 12 && this.phase % 12 == 0) {
               Particle particle = new Particle();
               particle.offsetX = this.dirSign * 15;
               if(!this.targetGone(1)) {
                  particle.y = this.player.y;
                  particle.x = this.player.x + particle.offsetX;
               } else {
                  particle.y = this.centerY;
                  particle.x = this.centerX + particle.offsetX;
               }

               this.effects.add(particle);
            }

            int i;
            for(i = 0; i < this.effects.size(); ++i) {
               Particle current;
               (current = (Particle)this.effects.get(i)).advance();
               // Past age 6, state goes up one per tick and the particle is removed on reaching 3.
               if(current.age > 6) {
                  ++current.state;
               }

               if(current.state >= 3) {
                  this.effects.remove(current);
                  --i;
               }
            }

            if(this.game.currentTime - this.startTime >= this.duration) {
               this.resolveHits();
            }

         }

         private void updateSpinAttack() {
            if(this.phase < this.endPhase && !this.targetGone(3)) {
               // The player shows on phases ending 2 to 9, on phases up to 5 and from 35; it hides
               // only on phases ending 0 or 1 between 10 and 31.
               if(this.phase % 10 <= 9 && this.phase % 10 > 1 || this.phase <= 5 || this.phase >= 35) {
                  this.player.hidden = false;
               } else {
                  this.player.hidden = true;
               }

               // At 10, 20 and 30 the player moves 30 pixels to the side of the target; from 20 it
               // also switches sides, and dirSign tracks the facing (+1 for 2, -1 otherwise).
               if(this.phase == 10 || this.phase == 20 || this.phase == 30) {
                  if(this.phase > 10) {
                     this.toggleFacing();
                     this.dirSign = -1;
                     if(this.facing == 2) {
                        this.dirSign = 1;
                     }

                     this.player.moveDir = this.facing;
                  }

                  this.player.x = this.target.x - this.dirSign * 30;
                  this.player.y = this.target.y;
               }

               // Strikes land on phases ending 2 and 7, from 12 to 37.
               if(this.phase < 40 && this.phase >= 10 && (this.phase % 10 == 2 || this.phase % 10 == 7)) {
                  this.applyAimOffset(5, 5, 10, true);
                  this.screen.spawnEffectB((short)36, 0, this.player.x + this.dirSign * 25, this.player.y - this.player.lift - (this.player.height / 3 << 1) + 10, this.facing, this.effectFlag);
                  this.screen.spawnEffectB((short)25, 0, this.target.x - this.dirSign * 5, this.target.y - this.target.height / 2 + RandomUtil.randomOffset(10), this.facing, this.effectFlag);
                  this.hitActor(0, this.target);
               }

               // Phase 42 sends the player back home hidden and turned back.
               if(this.phase == 42) {
                  this.player.hidden = true;
                  this.toggleFacing();
                  this.dirSign = -1;
                  if(this.facing == 2) {
                     this.dirSign = 1;
                  }

                  this.player.moveDir = this.facing;
                  this.player.x = this.centerX;
                  this.player.y = this.centerY;
               }

            } else {
               if(!this.targetGone(1)) {
                  this.player.hidden = false;
               }

               this.resolveHits();
            }
         }

         private void updateDoubleSpin() {
            if(this.phase < this.endPhase && !this.targetGone(3)) {
               if(this.phase % 10 <= 9 && this.phase % 10 > 1 || this.phase <= 5 || this.phase >= 25) {
                  this.player.hidden = false;
               } else {
                  this.player.hidden = true;
               }

               // The side is toggled at phases 1, 10 and 20, so the strikes alternate sides.
               if(this.phase == 1 || this.phase == 10 || this.phase == 20) {
                  this.toggleFacing();
                  this.dirSign = -1;
                  if(this.facing == 2) {
                     this.dirSign = 1;
                  }

                  this.player.moveDir = this.facing;
                  this.player.x = this.target.x - this.dirSign * 30;
                  this.player.y = this.target.y;
               }

               // Strikes land on phases ending 2 and 7 below 24; the extra burst comes only on the
               // 2 phases, or on every strike for kind 187.
               if(this.phase < 24 && (this.phase % 10 == 2 || this.phase % 10 == 7)) {
                  if(this.phase % 10 == 2 || this.kind == 187) {
                     this.screen.spawnEffectB((short)108, 7, this.target.x - this.dirSign * 5, this.target.y - this.target.height / 2 + RandomUtil.randomOffset(10), this.facing, this.effectFlag);
                  }

                  this.applyAimOffset(5, 5, 10, true);
                  this.screen.spawnEffectB((short)36, 0, this.player.x + this.dirSign * 25, this.player.y - this.player.lift - (this.player.height / 3 << 1) + 10, this.facing, this.effectFlag);
                  int variant = 0;
                  if(this.kind == 187) {
                     variant = 4;
                  }

                  this.screen.spawnEffectB((short)25, variant, this.target.x - this.dirSign * 5, this.target.y - this.target.height / 2 + RandomUtil.randomOffset(10), this.facing, this.effectFlag);
                  if(this.kind == 187) {
                     this.screen.spawnEffectB((short)119, 2, this.player.x + this.dirSign * 25, this.player.y - this.player.height / 2 + 2, (byte)this.player.moveDir, this.effectFlag);
                  }

                  this.hitActor(0, this.target);
               }

               if(this.phase == 22) {
                  this.player.hidden = true;
                  this.toggleFacing();
                  this.dirSign = -1;
                  if(this.facing == 2) {
                     this.dirSign = 1;
                  }

                  this.player.moveDir = this.facing;
                  this.player.x = this.centerX;
                  this.player.y = this.centerY;
               }

            } else {
               if(!this.targetGone(1)) {
                  this.player.hidden = false;
               }

               this.resolveHits();
            }
         }
}
