package game11;

public final class BattleAnimation extends Actor2 {
   private int spawnIndex;
   private int[][] offsets;
   private Actor target;
   private ObjectList effects;
   private ObjectList debris;
   private ObjectList extraItems;
   private int savedX2;
   private int savedY2;
   private int auxCounter;

   /**
    * Steps 0 to 4 lift the player from 0 to 160 while it slides. Step 5 snaps it to centerX at
    * height 100, and step 6 lands it with the hit effects. Steps 5 to 7 hold the animation lock.
    */
   private void updateOpening() {
      if (this.step <= this.endStep && !this.targetGone(1)) {
         if (this.step < 5) {
            this.player.elevation = 40 * this.step;
            this.player.slideSpeed = this.speed;
         } else if (this.step < 8) {
            this.player.animLocked = true;
         }

         if (this.step == 5) {
            this.player.x = this.centerX;
            this.player.slideSpeed = 0;
            this.player.elevation = 100;
         }

         if (this.step == 6) {
            this.shakeScreen(2, 5, 10, false);
            this.player.elevation = 0;
            this.applyAimOffset(1, this.target);
            Renderer.addSpriteK((short)1, 0, this.centerX + RandomUtil.nextRange(5),
                    this.target.y - this.target.height / 2 + RandomUtil.nextRange(5), this.mode, this.owner);
            Renderer.addSpriteK((short)90, 0, this.centerX, this.target.y + 10, this.mode, this.owner);
         }

         return;
      }

      // The player fields are reset only while the player still exists. Hits are resolved either
      // way.
      if (!this.targetGone(1)) {
         this.player.restX = this.startX;
         this.player.animLocked = false;
         this.player.elevation = 0;
      }

      this.applyAimOffset(0, this.target);
      this.resolveHits();
   }

   /**
    * The second hop begins once the turnaround at step 17 has flipped both facing and speed.
    */
   private void updateSwayStep() {
      if (this.step > this.endStep || this.targetGone(1)) {
         if (!this.targetGone(1)) {
            this.player.restX = this.startX;
            this.player.elevation = 0;
            this.player.slideSpeed = 0;
         }

         this.resolveHits();
      }

      // Steps 0 to 2 rise by 0, 10, 20, and steps 3 to 5 fall by 30, 20, 10, so step 6 can land at
      // zero.
      if (this.step < 3) {
         this.player.elevation = 10 * this.step;
         this.player.slideSpeed = this.speed;
      } else if (this.step < 6) {
         this.player.elevation = 10 * (6 - this.step);
         this.player.slideSpeed = this.speed;
      }

      if (this.step == 6) {
         this.player.elevation = 0;
         this.player.slideSpeed = 0;
      }

      if (this.step == 17) {
         // turn around and slide the other way
         this.player.facing = this.player.facing == 0 ? 2 : 0;
         // The slide speed sign follows the new facing: -20 when facing is 0, otherwise 20.
         this.speed = 20;
         if (this.player.facing == 0) {
            this.speed = -20;
         }

         this.applyAimOffset(0, this.target);
      }

      if (this.step == 8 || this.step == 13) {
         Renderer.addSpriteK((short)1, 0, this.centerX + RandomUtil.nextRange(5),
                 this.target.y - this.target.height / 2 + RandomUtil.nextRange(5), this.mode, this.owner);
      }

      // Steps 18 to 21 rise by 5, 10, 15, 20, and steps 22 to 25 fall by 15, 10, 5, 0.
      if (this.step > 17) {
         if (this.step < 22) {
            this.player.elevation = 5 * (this.step - 17);
            this.player.slideSpeed = this.speed;
         } else if (this.step < 26) {
            this.player.elevation = 5 * (25 - this.step);
            this.player.slideSpeed = this.speed;
         }
      }

   }

   /**
    * Each live bullet drops one trail particle per tick and explodes on its owner actor when it
    * expires.
    */
   private void updateHomingShots() {
      int index;
      Bullet bullet;
      for (index = 0; index < this.effects.size(); ++index) {
         bullet = (Bullet) this.effects.get(index);
         // The trail frame is picked at random from the main sprite's frames.
         Particle trail = new Particle(bullet.x, bullet.y);
         trail.frame = RandomUtil.nextInt(this.mainSprite.frameCount);
         this.debris.add(trail);
         bullet.update();
         if (bullet.age >= bullet.maxLife) {
            Renderer.addSpriteK((short)1, 0, bullet.owner.x + RandomUtil.nextRange(5),
                    bullet.owner.y - bullet.owner.height / 2 + RandomUtil.nextRange(5), this.mode, this.owner);
            // The current bullet has just been removed, so the index steps back. Otherwise the
            // element that shifted into this slot would be skipped.
            this.effects.remove(bullet);
            --index;
         }
      }

      for (index = 0; index < this.debris.size(); ++index) {
         Particle particle = (Particle) this.debris.get(index);
         ++particle.age;
         // Trail particles last two ticks.
         if (particle.age >= 2) {
            this.debris.remove(particle);
            --index;
         }
      }

      // All homing bullets launch together at step 2, one per spawn entry. Null entries and ids
      // that resolve to no actor get no bullet.
      if (this.step == 2) {
         for (index = 0; index < this.spawns.size(); ++index) {
            SpawnEntry entry;
            Actor actor;
            if ((entry = (SpawnEntry) this.spawns.get(index)) != null
                    && (actor = Actor.findByServerId((int) entry.serverId, entry.actorType)) != null) {
               bullet = new Bullet();
               bullet = this.spawnBullets(actor.x - this.startX,
                       actor.y - actor.height / 2 - this.startY, bullet);
               bullet.owner = actor;
               this.effects.add(bullet);
            }
         }
      }

      // The attack ends only after the last step and after every bullet has expired.
      if (this.step >= this.endStep && this.effects.size() == 0) {
         this.resolveHits();
      }

   }

   /**
    * Elevation runs 0, 70 to 280, holds 330 for steps 5 to 10, then falls by 110 per step to 0 at
    * step 13.
    */
   private void updateChargeAttack() {
      if (this.step < this.endStep && !this.targetGone(1)) {
         if (this.step < 5) {
            this.player.elevation = 70 * this.step;
         } else if (this.step >= 5 && this.step <= 10) {
            this.player.elevation = 330;
         } else if (this.step <= 13) {
            this.player.elevation = (13 - this.step) * 110;
         }

         // The player is moved onto the target at the top of the arc, so the descent lands there.
         if (this.step == 10) {
            this.player.x = this.centerX;
            this.player.y = this.centerY;
         }

         if (this.step == 13) {
            this.shakeScreen(3, 5, 10, false);
            this.player.elevation = 0;
            // The target check uses level 2 here, unlike the level-1 check around the whole block.
            if (!this.targetGone(2)) {
               Renderer.addSpriteK((short)1, 0, this.centerX + RandomUtil.nextRange(5),
                       this.target.y - this.target.height / 2 + RandomUtil.nextRange(5), this.mode, this.owner);
            }

            Renderer.addSpriteK((short)9, 0, this.centerX, this.centerY, this.mode, this.owner);
            this.applyAimOffset(2, this.target);
            // Attack 22 adds one more impact sprite below the center.
            if (this.attackId == 22) {
               Renderer.addSpriteK((short)45, 0, this.centerX, this.centerY + 20, this.mode, this.owner);
            }
         }

         return;
      }

      if (!this.targetGone(1)) {
         this.player.restX = this.startX;
      }

      this.resolveHits();
   }

   private void updateWaveShots() {
      int index;
      Actor actor;
      // With several spawn entries, every resolvable actor takes the aim offset. With one or none,
      // only the main target does.
      if (this.step == 12) {
         if (this.spawns.size() > 1) {
            for (index = 0; index < this.spawns.size(); ++index) {
               SpawnEntry entry;
               if ((entry = (SpawnEntry) this.spawns.get(index)) != null
                       && (actor = Actor.findByServerId((int) entry.serverId, entry.actorType)) != null) {
                  this.applyAimOffset(1, actor);
               }
            }
         } else {
            this.applyAimOffset(1, this.target);
         }

         Renderer.addSpriteK((short)8, 0, this.centerX, this.centerY, this.mode, this.owner);
         Particle wave;
         (wave = new Particle(this.startX + this.offsets[4][0], this.startY + 30)).dx = -10;
         if (this.mode == 2) {
            wave.dx = 10;
         }

         wave.lifetime = 12;
         this.effects.add(wave);
      }

      if (this.step == 13) {
         this.shakeScreen(1, 6, 12, false);
         // The index doubles as the direction here. The line sprite ends 12 times 10 = 120 pixels
         // from its start.
         index = -10;
         if (this.mode == 2) {
            index = 10;
         }

         Renderer.addSpriteK((short)62, 0, this.startX + this.offsets[4][0], this.startY + 30,
                 this.startX + this.offsets[4][0] + index * 12, this.startY + 30, this.mode, this.owner);
      }

      // Frames flicker between 0 and 1 until the last two ticks of life, then stay on 2.
      for (index = 0; index < this.effects.size(); ++index) {
         Particle particle;
         (particle = (Particle) this.effects.get(index)).update();
         if (particle.age < particle.lifetime - 2) {
            particle.frame = RandomUtil.nextInt(2);
         } else {
            particle.frame = 2;
         }

         // A trail sprite is left every third step.
         if (this.step % 3 == 0) {
            Renderer.addSpriteK((short)59, 0, particle.x, particle.y, this.mode, this.owner);
         }

         if (particle.age >= particle.lifetime) {
            this.effects.remove(particle);
            --index;
         }
      }

      if (this.step >= this.endStep && this.effects.size() == 0) {
         this.resolveHits();
      }

   }

   private void updateTrackingShots() {
      // The attack also ends early once the target passes the level-3 gone check. The linked
      // effect is reset only while the player is still present.
      if (this.step >= this.endStep && this.effects.size() == 0 || this.targetGone(3)) {
         if (!this.targetGone(1) && this.player.linkedEffect != null) {
            this.player.linkedEffect.setState((byte)0);
         }

         this.resolveHits();
      }

      // Step 2 fires the outgoing shot of kind 0 toward the target's mid-height, in the attack's
      // own colour.
      if (this.step == 2) {
         this.shakeScreen(3, 5, 10, false);
         this.player.animLocked = true;
         if (this.player.linkedEffect != null) {
            this.player.linkedEffect.setState((byte)1);
         }

         Bullet bullet = new Bullet();
         int deltaX = this.target.x - this.startX;
         int deltaY = this.target.y - this.target.height / 2 - this.startY;
         bullet.owner = this.target;
         bullet = this.spawnBullets(deltaX, deltaY, bullet);
         bullet.kind = 0;
         bullet.color = this.mode;
         this.effects.add(bullet);
      }

      for (int index = 0; index < this.effects.size(); ++index) {
         Bullet current;
         (current = (Bullet) this.effects.get(index)).update();
         // A returning shot of kind 2 ends the attack's hold on the player. Other kinds show the
         // hit sprite only on the exact tick age reaches maxLife, so it shows once.
         if (current.age >= current.maxLife) {
            if (current.kind == 2) {
               this.player.animLocked = false;
               if (this.player.linkedEffect != null) {
                  this.player.linkedEffect.setState((byte)0);
               }

               this.effects.remove(current);
               --index;
            } else if (current.age == current.maxLife) {
               Renderer.addSpriteK((short)8, 0, this.centerX, this.centerY, this.mode, this.owner);
               this.applyAimOffset(1, this.target);
            }
         }

         // kind 0 flies out, kind 1 hits the target, kind 2 returns to the start
         if (current.kind == 0 && current.age >= 8) {
            Bullet hitShot = new Bullet();
            int deltaX = this.target.x - current.x;
            int deltaY = this.target.y - this.target.height / 2 - current.y;
            hitShot.owner = this.target;
            hitShot = this.spawnBulletFrom(deltaX, deltaY, hitShot, current.x, current.y, this.target.x,
                    this.target.y - this.target.height / 2);
            hitShot.kind = 1;
            // The hit shot takes the opposite colour: 2 when mode is 0, otherwise 0.
            hitShot.color = this.mode == 0 ? 2 : 0;
            this.effects.add(hitShot);
            this.effects.remove(current);
            --index;
         } else if (current.age >= 22 && current.kind == 1) {
            this.delayTicks = 20;
            Bullet returnShot = new Bullet();
            returnShot = this.spawnBulletFrom(this.startX - current.x, this.startY - current.y, returnShot,
                    current.x, current.y, this.startX, this.startY);
            returnShot.kind = 2;
            returnShot.color = this.mode;
            this.effects.add(returnShot);
            this.effects.remove(current);
            --index;
         }
      }

   }

   private void updateVolley2() {
      int index;
      Particle particle;
      // Particles here only age. Nothing removes them.
      for (index = 0; index < this.effects.size(); ++index) {
         particle = (Particle) this.effects.get(index);
         ++particle.age;
      }

      if (this.step == 6) {
         this.shakeScreen(3, 5, 10, false);
         // With several spawn entries, each resolvable actor gets its own hit sprite and aim
         // offset.
         if (this.spawns.size() > 1) {
            for (index = 0; index < this.spawns.size(); ++index) {
               SpawnEntry entry;
               Actor actor;
               if ((entry = (SpawnEntry) this.spawns.get(index)) != null
                       && (actor = Actor.findByServerId((int) entry.serverId, entry.actorType)) != null) {
                  Renderer.addSpriteK((short)8, 0, actor.x, actor.y - actor.height / 2,
                          this.mode, this.owner);
                  this.applyAimOffset(1, actor);
               }
            }
         } else {
            Renderer.addSpriteK((short)8, 0, this.centerX, this.centerY, this.mode, this.owner);
            this.applyAimOffset(1, this.target);
         }
      }

      if (this.step >= this.endStep) {
         this.resolveHits();
      }

   }

   private void updateBounceFlash() {
      if (this.step < this.endStep && !this.targetGone(1)) {
         if (this.step >= 10 && this.step <= 16) {
            if (this.step < 13) {
               this.player.elevation = 10 * (this.step - 10);
               this.player.slideSpeed = this.speed;
            } else if (this.step < 16) {
               this.player.elevation = 10 * (16 - this.step);
               this.player.slideSpeed = this.speed;
            }

            if (this.step == 16) {
               if (!this.targetGone(2)) {
                  Renderer.addSpriteK((short)25, 0, this.target.x,
                          this.target.y - (this.target.height / 3 << 1) + 10, this.mode, this.owner);
               }

               this.player.elevation = 0;
               this.player.slideSpeed = 0;
               this.applyAimOffset(1, this.target);
            }
         }

         if (this.step == 18) {
            Renderer.addSpriteK((short)30, 0, this.startX, this.startY + 10, 200, this.mode, this.owner);
         }

         if (this.step == 26) {
            if (!this.targetGone(2)) {
               this.shakeScreen(2, 5, 10, false);
               Renderer.addSpriteK((short)25, 0, this.target.x,
                       this.target.y - (this.target.height / 3 << 1) + 5, this.mode, this.owner);
            }

            this.player.elevation = 0;
            this.player.slideSpeed = 0;
            this.applyAimOffset(1, this.target);
         }

         return;
      }

      this.resolveHits();
   }

   private void updateBurstFlash() {
      if ((this.step == 12 || this.step == 27) && !this.targetGone(2)) {
         this.shakeScreen(2, 5, 10, false);
         Renderer.addSpriteK((short)25, 0, this.target.x,
                 this.target.y - (this.target.height / 3 << 1) + 10, this.mode, this.owner);
         this.applyAimOffset(0, this.target);
      }

      if (this.step == 15) {
         Renderer.addSpriteK((short)30, 0, this.startX, this.startY, 300, this.mode, this.owner);
      }

      if (this.step >= this.endStep && this.effects.size() == 0) {
         this.resolveHits();
      }

   }

   private void updateRainShots() {
      int index;
      Actor actor;
      // From step 10 until the end, something fires every fourth step. Multiples of 8 launch an
      // aimed shot at the next spawn entry. The steps between launch two stray shots.
      if (this.step >= 10 && this.step < this.endStep && this.step % 4 == 0) {
         if (this.step % 8 == 0 && this.spawnIndex < this.spawns.size()) {
            SpawnEntry entry = (SpawnEntry) this.spawns.get(this.spawnIndex);
            // The index advances even when the entry is null or unresolved, so each entry is used
            // at most once.
            ++this.spawnIndex;
            if (entry != null && (actor = Actor.findByServerId((int) entry.serverId, entry.actorType)) != null) {
               Bullet aimed = new Bullet();
               index = actor.x - this.startX;
               int deltaY = actor.y - actor.height / 2 - this.startY;
               aimed.owner = actor;
               aimed = this.spawnBullets(index, deltaY, aimed);
               this.effects.add(aimed);
            }

            this.shakeScreen(3, 5, 10, false);
         } else {
            for (index = 0; index < 2; ++index) {
               Bullet stray = new Bullet();
               // Strays start at 120 plus a random spread and are mirrored to the left when mode
               // is 0.
               int deltaX = 120 + RandomUtil.nextRange(30);
               int deltaY = RandomUtil.nextRange(50);
               if (this.mode == 0) {
                  deltaX = -deltaX;
               }

               stray = this.spawnBullets(deltaX, deltaY, stray);
               this.effects.add(stray);
            }
         }
      }

      for (index = 0; index < this.effects.size(); ++index) {
         Bullet bullet;
         (bullet = (Bullet) this.effects.get(index)).update();
         if (bullet.age >= bullet.maxLife) {
            Renderer.addSpriteK((short)61, 0, bullet.x, bullet.y, this.mode, this.owner);
            // Stray shots have no owner, so only aimed shots apply an aim offset on impact.
            if (bullet.owner != null) {
               this.applyAimOffset(0, bullet.owner);
            }

            this.effects.remove(bullet);
            --index;
         }
      }

      if (this.step >= this.endStep && this.effects.size() == 0) {
         this.resolveHits();
      }

   }

   private void updateTargetShots() {
      if ((this.step == 10 || this.step == 14 || this.step == 18) && !this.targetGone(2)) {
         Bullet shot = new Bullet();
         shot = this.spawnBullets(this.target.x - this.startX,
                 this.target.y - this.target.height / 2 - this.startY, shot);
         this.effects.add(shot);
      }

      for (int index = 0; index < this.effects.size(); ++index) {
         Bullet bullet;
         (bullet = (Bullet) this.effects.get(index)).update();
         if (bullet.age >= bullet.maxLife) {
            Renderer.addSpriteK((short)61, 0, bullet.x, bullet.y, this.mode, this.owner);
            // Roughly one impact in three jostles the target.
            if (RandomUtil.nextInt(3) == 0) {
               this.applyAimOffset(0, this.target);
            }

            this.effects.remove(bullet);
            --index;
         }
      }

      if (this.step >= this.endStep && this.effects.size() == 0) {
         this.resolveHits();
      }

   }

   private void updateDropShots() {
      int impactStyle;
      // A single shot is fired four steps before the end, so it can land before the attack
      // finishes.
      if (this.step == this.endStep - 4 && !this.targetGone(2)) {
         Bullet shot = new Bullet();
         shot = this.spawnBullets(this.target.x - this.startX,
                 this.target.y - this.target.height / 2 - this.startY, shot);
         this.effects.add(shot);
      }

      for (int index = 0; index < this.effects.size(); ++index) {
         Bullet bullet;
         (bullet = (Bullet) this.effects.get(index)).update();
         // Attack 113 gives impact style 0 and attack 150 gives style 1. Any other attack uses the
         // two-sprite impact below.
         impactStyle = 0;
         if (this.attackId == 150) {
            impactStyle = 1;
         } else if (this.attackId != 113) {
            impactStyle = 2;
         }

         if (bullet.age >= bullet.maxLife) {
            if (impactStyle < 2) {
               Renderer.addSpriteK((short)60, impactStyle, bullet.x, bullet.y, this.mode, this.owner);
            } else {
               Renderer.addSpriteK((short)34, 0, bullet.x, bullet.y, this.mode, this.owner);
               Renderer.addSpriteK((short)87, this.effectVariant, bullet.x, bullet.y, this.mode, this.owner);
            }

            this.effects.remove(bullet);
            --index;
         }
      }

      if (this.step >= this.endStep && this.effects.size() == 0) {
         this.resolveHits();
      }

   }

   private void updateRingFire() {
      // The target is hit on steps 0, 3, 6 and 9.
      if (this.step < 10 && this.step % 3 == 0) {
         this.applyAimOffset(0, this.target);
         Renderer.addSpriteK((short)1, 0, this.centerX + RandomUtil.nextRange(15),
                 this.centerY + RandomUtil.nextRange(15), this.mode, this.owner);
         this.shakeScreen(3, 5, 10, false);
      }

      if (this.step >= this.endStep) {
         this.resolveHits();
      }

   }

   private void updateSweepPattern() {
      int index;
      Particle particle;
      if (this.step == 4) {
         for (index = 0; index < this.effects.size(); ++index) {
            (particle = (Particle) this.effects.get(index)).phase = 2;
         }
      }

      if (this.step == 12) {
         // At step 12 the particles are lined up in front of the player, 20 pixels toward the
         // facing side. They are stacked 4 pixels apart from 28 above its feet and then slide at
         // the attack speed.
         for (int row = 0; row < this.effects.size(); ++row) {
            Particle rowParticle;
            (rowParticle = (Particle) this.effects.get(row)).x = this.startX;
            // If the player is gone, the row stays at startX.
            if (!this.targetGone(1)) {
               if (this.mode == 0) {
                  rowParticle.x = this.player.x + 20;
               } else {
                  rowParticle.x = this.player.x - 20;
               }
            }

            rowParticle.y = this.player.y - 28 + row * 4;
            rowParticle.dx = this.speed;
         }
      }

      for (index = 0; index < this.effects.size(); ++index) {
         (particle = (Particle) this.effects.get(index)).update();
         // Only the first particle checks for contact, every fourth step, within 30 pixels of the
         // target.
         if (!this.targetGone(2)
                 && index == 0 && this.step % 4 == 0
                 && RandomUtil.abs(particle.x - this.target.x) < 30) {
            Renderer.addSpriteK((short)1, 0, this.target.x + RandomUtil.nextRange(5),
                    this.target.y - this.target.height / 2 + RandomUtil.nextRange(5), this.mode, this.owner);
            this.applyAimOffset(0, this.target);
         }
      }

      if (this.step >= this.endStep) {
         if (!this.targetGone(1)) {
            this.player.needsReset = true;
            this.player.slideSpeed = 0;
         }

         this.resolveHits();
      } else if (this.step >= 12 && !this.targetGone(1)) {
         this.player.slideSpeed = this.speed;
      }

   }

   /**
    * After step 10, a seeker is launched every fourth step. Spawn entries are used first, and once
    * they run out, random shots land around the target.
    */
   private void updateSeekerSpawns() {
      if (this.step > 10 && this.step < this.endStep && this.step % 4 == 0) {
         if (this.spawnIndex < this.spawns.size()) {
            SpawnEntry entry = (SpawnEntry) this.spawns.get(this.spawnIndex);
            ++this.spawnIndex;
            if (entry != null) {
               Actor actor = Actor.findByServerId((int) entry.serverId, entry.actorType);
               Bullet seeker;
               (seeker = this.spawnBullets(actor.x - this.startX, actor.y - actor.height / 2 - this.startY, new Bullet())).kind = RandomUtil.nextInt(3);
               seeker.owner = actor;
               this.debris.add(seeker);
            }
         } else if (!this.targetGone(2)) {
            Bullet seeker;
            (seeker = this.spawnBullets(this.target.x + RandomUtil.nextRange(30) - this.startX,
                    this.target.y + RandomUtil.nextRange(30) - this.target.height
                            / 2 - this.startY, new Bullet())).kind = RandomUtil.nextInt(3);
            this.debris.add(seeker);
         }
      }

      for (int index = 0; index < this.debris.size(); ++index) {
         Bullet bullet;
         (bullet = (Bullet) this.debris.get(index)).update();
         // Owned seekers explode on their owner actor, using the owner's layer and team. Unowned
         // seekers explode where they are.
         if (bullet.age >= bullet.maxLife) {
            if (bullet.owner != null) {
               Renderer.addSpriteK((short)55, 0, bullet.owner.x,
                       bullet.owner.y - bullet.owner.height / 2, bullet.owner.layer, bullet.owner.teamId, this.mode, this.owner);
            } else {
               Renderer.addSpriteK((short)55, 0, bullet.x, bullet.y, this.mode, this.owner);
            }

            this.debris.remove(bullet);
            --index;
         }
      }

      if (this.step >= this.endStep && this.debris.size() == 0) {
         this.resolveHits();
      }

   }

   private void updateBounceMotion() {
      for (int index = 0; index < this.effects.size(); ++index) {
         Particle particle;
         // reverse direction at the top (-30) and bottom (0) of the bounce
         if (((particle = (Particle) this.effects.get(index)).dy <= 0 || particle.y < 0)
                 && (particle.dy >= 0 || particle.y > -30)) {
            particle.y += particle.dy;
         } else {
            particle.dy = -particle.dy;
            particle.y += particle.dy;
         }
      }

      // At step 30 the player is placed on the target center.
      if (this.step == 30 && !this.targetGone(1)) {
         this.player.x = this.centerX;
         this.player.y = this.centerY;
      }

      if (this.step >= this.endStep) {
         this.resolveHits();
      }

   }

   private void updateFallingShots() {
      // The emitter moves ballistically, with gravity added to the vertical speed every tick.
      this.speedY += this.gravity;
      this.savedX2 += this.speedX;
      this.savedY2 += this.speedY;
      if (this.step == this.endStep) {
         // x is kept in thousandths
         this.savedX2 = this.centerX * 1000;
         this.savedY2 = this.centerY;
         Renderer.addSpriteK((short)68, 0, this.centerX, this.centerY + 10, this.mode, this.owner);
      }

      int index;
      // One particle is emitted per tick until the end step. About one in three uses the main
      // sprite.
      if (this.step < this.endStep) {
         for (index = 0; index < 1; ++index) {
            Particle particle;
            (particle = new Particle()).x = this.savedX2 / 1000;
            particle.y = this.savedY2;
            if (RandomUtil.nextInt(3) == 0) {
               particle.sprite = this.mainSprite;
            } else {
               particle.sprite = this.altSprite;
            }

            this.effects.add(particle);
         }
      } else if (this.effects.size() == 0) {
         this.resolveHits();
      }

      for (index = 0; index < this.effects.size(); ++index) {
         Particle particle;
         ++(particle = (Particle) this.effects.get(index)).age;
         if (particle.age >= 8) {
            this.effects.remove(particle);
            --index;
         }
      }

   }

   private void updateTimedRise() {
      int index;
      Bullet bullet;
      if (this.step > 10) {
         for (index = 0; index < this.extraItems.size(); ++index) {
            ++(bullet = (Bullet) this.extraItems.get(index)).age;
         }
      }

      // This attack ends on elapsed game ticks since startTime, not on the step count.
      if (Game.ticks - this.startTime >= this.duration) {
         this.resolveHits();
      }

   }

   private void updateTimerBurst() {
      if (this.step == 5 && !this.targetGone(1)) {
         // The countdown value is the remaining time less 200 ticks, narrowed to short.
         Renderer.addSpriteK((short)30, 2, this.player.x, this.player.y - this.player.height / 2,
                 (short)(int)(this.duration - (Game.ticks - this.startTime) - 200L),
                 this.mode, this.owner);
      }

      if (Game.ticks - this.startTime >= this.duration) {
         this.resolveHits();
      }

   }

   private void updateCrossBurst() {
      if (this.step == 5 && !this.targetGone(1)) {
         Renderer.addSpriteK((short)30, 2, this.player.x, this.player.y - this.player.height / 2,
                 (short)(int)(this.duration - (Game.ticks - this.startTime) - 200L),
                 this.mode, this.owner);
         // The burst origin is the player's position at step 5. If the player is gone by then, the
         // old start is kept.
         this.startX = this.player.x;
         this.startY = this.player.y;
      }

      int index;
      // Steps 20 and 40 each launch four particles in rows 20 apart, 20 pixels out along dirX.
      if (this.step == 20 || this.step == 40) {
         for (index = 0; index < 4; ++index) {
            Particle particle;
            (particle = new Particle()).x = this.startX + this.dirX * 20;
            particle.y = this.startY - 30 + index * 20;
            particle.dx = this.dirX * 40;
            this.effects.add(particle);
         }
      }

      for (index = 0; index < this.debris.size(); ++index) {
         Particle trail;
         ++(trail = (Particle) this.debris.get(index)).age;
         // Trails advance one frame on even ages after 6 and are dropped once the frame passes 2.
         if (trail.age > 6 && trail.age % 2 == 0) {
            ++trail.frame;
         }

         if (trail.frame > 2) {
            this.debris.remove(trail);
            --index;
         }
      }

      for (index = 0; index < this.effects.size(); ++index) {
         Particle particle;
         ++(particle = (Particle) this.effects.get(index)).age;
         // A particle leaves a trail and jumps dirX*40 on ages 1, 4, 7, 10 and 13. It is removed
         // once age passes 13, so it jumps five times.
         if (particle.age % 3 == 1) {
            Particle trail;
            (trail = new Particle()).x = particle.x;
            trail.y = particle.y;
            this.debris.add(trail);
            particle.x += particle.dx;
         }

         if (particle.age > 13) {
            this.effects.remove(particle);
            --index;
         }
      }

      if (Game.ticks - this.startTime >= this.duration) {
         this.resolveHits();
      }

   }

   private void updateRadialSpread() {
      // Steps 3, 9, 15, 21 and 27 place a column of four sprites. Column k, equal to step/6, sits
      // 20+40k pixels along dirX.
      if (this.step < 30 && this.step % 6 == 3) {
         this.shakeScreen(3, 5, 10, false);

         for (int row = 0; row < 4; ++row) {
            Renderer.addSpriteK((short)52, 0,
                    this.startX + this.dirX * 20 + this.dirX * (this.step / 6) * 40,
                    this.startY - 30 + row * 20, this.mode, this.owner);
         }
      }

      if (this.step >= this.endStep) {
         this.resolveHits();
      }

   }

   private void updateRingRepeat() {
      for (int index = 0; index < this.extraItems.size(); ++index) {
         Bullet bullet;
         // Age 0 marks a newly added item, so its effects and shake play once.
         if ((bullet = (Bullet) this.extraItems.get(index)).age == 0) {
            this.shakeScreen(2, 6, 10, false);
            Renderer.addSpriteK((short)63, 0, bullet.x, bullet.y, this.mode, this.owner);
            Renderer.addSpriteK((short)59, 0, bullet.x, bullet.y, this.mode, this.owner);
         }

         ++bullet.age;
         if (bullet.age >= 8) {
            this.extraItems.remove(bullet);
            --index;
         }
      }

      if (this.step >= this.endStep && this.extraItems.size() == 0) {
         this.resolveHits();
      }

   }

   private void updateDelayedMove() {
      int index;
      Bullet bullet;
      // Extra items start aging only after step 25. The end is decided by elapsed ticks.
      if (this.step > 25) {
         for (index = 0; index < this.extraItems.size(); ++index) {
            ++(bullet = (Bullet) this.extraItems.get(index)).age;
         }
      }

      if (Game.ticks - this.startTime >= this.duration) {
         this.resolveHits();
      }

   }

   private void updateAimedTarget() {
      if (this.step == 5) {
         Renderer.addSpriteK((short)30, 2, this.player.x, this.player.y - this.player.height / 2,
                 (short)(int)(this.duration - (Game.ticks - this.startTime) - 200L),
                 this.mode, this.owner);
      }

      // On about one tick in six, the next actor within 220 of the player, other than the player
      // itself, is marked.
      if (RandomUtil.nextInt(6) == 0) {
         // resume the scan after the last actor that was hit
         for (int index = this.spawnIndex; index < Renderer.actors.size(); ++index) {
            Actor actor = (Actor) Renderer.actors.get(index);
            if (this.spawnIndex == Renderer.actors.size() - 1) {
               this.spawnIndex = 0;
            }

            if (actor != this.player && Actor.distance(this.player.x, this.player.y, actor.x, actor.y) <= 220) {
               // The next scan starts after the marked actor and wraps to 0 past the end of the
               // list.
               this.spawnIndex = index + 1;
               if (this.spawnIndex >= Renderer.actors.size()) {
                  this.spawnIndex = 0;
               }

               Renderer.addSpriteK((short)22, 0, actor.x, actor.y - actor.height / 2,
                       this.player.layer, this.player.teamId, (byte)this.player.facing,
                       this.owner);
               break;
            }
         }
      }

      // This attack ends on elapsed ticks, or as soon as the player passes the level-1 gone check.
      if (Game.ticks - this.startTime >= this.duration
              || this.targetGone(1)) {
         this.resolveHits();
      }

   }
}
