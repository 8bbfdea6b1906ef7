/*
 * Drives short-lived visual effects such as trails, homing shots, bursts, falling debris and
 * orbiting beams, each through its own per-step routine. Every routine reads the inherited step
 * and limit counters, and most age the particles list, drop expired entries, spawn new ones at
 * chosen steps, move the emitter and spawn follow-up effects through GameScreen.addEffect. Most
 * end by calling finish() once step has reached limit and the list has drained. The init methods
 * set sprites, limits, layers and start positions first. fallApart and fallApartRecover keep
 * rebuilding beams through buildBeams until the game.time window closes.
 */
package game8;

/**
 * Projectile, particle and beam effects.
 */
public final class EffectPainter extends Entity {
   /**
    * Selects the sub-behaviour inside a routine, for example which sprites initWave uses or
    * whether emitFlash leaves a trail.
    */
   private byte           variant = 0;
   /**
    * Holds Particle objects for most routines, but fallApart and fallApartRecover cast every entry
    * to Beam, so a single effect must not mix the two.
    */
   private ObjectList     particles = new ObjectList();
   /**
    * Burst particles that landed on tile 0 or 2; emitBurst ages them separately and spawns effect
    * 63 when they expire.
    */
   private ObjectList     effects = new ObjectList();
   private Character      target;
   /**
    * Only emitFountain reads this flag, and dismiss() clears it for type 22 so the fountain can
    * drain instead of stopping at once.
    */
   private boolean        active = true;
   /**
    * Start of the game.time window; the beams stop rebuilding once game.time minus this reaches
    * timerSpan.
    */
   private long           timerMark;
   private int            timerSpan;
   /**
    * Number of beam pairs passed to buildBeams as n.
    */
   private int            volume = 0;
   /**
    * Palette rows indexed by paletteIndex; buildBeams reads columns 0 to 2, so each row it uses
    * needs at least three entries.
    */
   private static int[][] cache;
   private int[]          colorSet;
   private int            paletteIndex;
   /**
    * Minimum and maximum orbit radius handed to buildBeams.
    */
   private int            elevation;
   private int            charge;

   private void emitTrail() {
      posX += velX;
      posY += velY;
      // On steps 2, 4 and 6 the trail snaps back to 24 units behind originX against dir, so its
      // early frames flicker in place.
      if (step == 2 || step == 4 || step == 6) {
         posX = originX - dir * 24;
      }
      // From step 7 the trail speeds up by 2*dir per step; the check uses the old velX, so a
      // rightward trail can go up to 22.
      if (step >= 7 && velX <= 20) {
         velX += dir << 1;
      }
      for (int i = 0; i < particles.size(); i++) {
         Particle p;
         p = (Particle) particles.get(i);
         p.update();
         if (mode == 0) {
            if (p.age == 2) {
               p.frame = 0;
            }
         }
         if (p.age >= p.life) {
            // Stepping i back after a removal keeps the next particle from being skipped; every
            // aging loop below uses the same pattern.
            particles.remove(p);
            i--;
         }
      }

      if (step < limit) {
         // levels is only indexed while step < limit. Mode 1 builds a vertical column of
         // levels[step]+1 particles spaced 20 apart and centred on posY. For levels 2 the offsets
         // are -20, 0 and +20, and the middle one lives 4 steps. For levels 3 the offsets are -30,
         // -10, 10 and 30, and the inner two live 4 steps. The outer particles live 2.
         if (mode == 1) {
            for (int i = 0; i <= levels[step]; i++) {
               Particle p;
               p = new Particle();
               p.x = posX;
               p.y = posY - levels[step] * 10 + i * 20;
               if (levels[step] >= 2) {
                  if (levels[step] == 2) {
                     if (i == 1) {
                        p.life = 4;
                     } else {
                        p.life = 2;
                     }
                  } else if (levels[step] == 3) {
                     if (i == 1 || i == 2) {
                        p.life = 4;
                     } else {
                        p.life = 2;
                     }
                  } else if (i == 2) {
                     p.life = 6;
                  } else if (i == 1 || i == 3) {
                     p.life = 4;
                  } else {
                     p.life = 2;
                  }
               } else {
                  p.life = 2;
               }
               particles.add(p);
            }
         } else if (levels[step] == 2) {
            Particle p;
            p = new Particle();
            p.x = posX;
            p.y = posY;
            p.frame = 1;
            p.life = 4;
            particles.add(p);
         }
      }

      // The trail finishes only after every spawned particle has expired, so the last column is
      // still drawn.
      if (step >= limit) {
         if (particles.size() == 0) {
            finish();
         }
      }
   }

   private void emitDrops() {
      Particle p;
      for (int i = 0; i < particles.size(); i++) {
         p = (Particle) particles.get(i);
         p.age++;
         // Drops have a fixed life of three steps.
         if (p.age >= 3) {
            particles.remove(p);
            i--;
         }
      }

      if (step >= limit) {
         if (particles.size() == 0) {
            finish();
         }
      } else if (variant == 2 || variant == 3) {
         if (step % 2 == 0) {
            p = new Particle(posX + MathUtil.randomOffset(15), posY + MathUtil.randomOffset(20));
            particles.add(p);
         }
      }
   }

   private void emitSparkle() {
      // Impact: the sparkle attaches to the target and spawns effect 25 for variant 1 or effect 8
      // otherwise, plus effect 93.
      if (step == limit) {
         attachTo(1, target);
         if (variant == 1) {
            GameScreen.addEffect((short) 25, 0, targetX, targetY, direction, owner);
         } else {
            GameScreen.addEffect((short) 8, 0, targetX, targetY, direction, owner);
         }
         GameScreen.addEffect((short) 93, 2, targetX, targetY, direction, owner);
      }
      if (step >= limit) {
         if (particles.size() == 0) {
            finish();
         }
      } else if (step >= 1) {
         if (variant == 1) {
            Particle p;
            p = new Particle(posX, posY);
            particles.add(p);
         }
         posX += velX;
         posY += velY;
      }

      if (step == 1) {
         int dx;
         int dy;
         // Only targetY follows the target, re-aimed at half its height above posY; targetX keeps
         // its earlier value.
         if (target != null) {
            targetY = target.posY - target.height / 2;
         }
         dx = targetX - posX;
         dy = targetY - posY;
         speed = 14;
         launch(dx, dy, null);
         // Adds two steps so the shot has time to travel after launch.
         limit += 2;
      }

      for (int i = 0; i < particles.size(); i++) {
         Particle p;
         p = (Particle) particles.get(i);
         p.age++;
         if (p.age >= 4) {
            particles.remove(p);
            i--;
         }
      }
   }

   private void emitBubbles() {
      if (step < limit) {
         if (step % 2 == 0) {
            Particle p;
            p = new Particle();
            p.x = posX + MathUtil.randomOffset(20);
            p.y = posY + MathUtil.randomOffset(20);
            if (type == 138) {
               p.frame = MathUtil.randomInt(2);
            }
            particles.add(p);
         }
      }
      if (step > limit) {
         if (particles.size() == 0) {
            finish();
         }
      }

      for (int i = 0; i < particles.size(); i++) {
         Particle p;
         p = (Particle) particles.get(i);
         p.age++;
         if (p.age >= 6) {
            particles.remove(p);
            i--;
         }
      }
   }

   private void emitBurst() {
      int deg;

      // finish() here does not return, so the rest of the current step still runs.
      if (step >= limit) {
         finish();
      }
      // Step 0 places 8 particles 45 degrees apart on an ellipse; the /1000 rescales MathUtil.cos
      // and sin, giving radii 45 wide and 35 tall.
      if (step == 0) {
         deg = 0;
         for (int i = 0; i < 8; i++) {
            Particle p;
            p = new Particle(posX + MathUtil.cos(deg) * 45 / 1000, posY + MathUtil.sin(deg) * 35 / 1000);
            particles.add(p);
            deg += 45;
         }
      }

      // counts ring particles so that only every second one spawns a spark
      int sparkCount = 0;
      if (step == 3) {
         deg = 0;
         // Step 3 places 12 particles 30 degrees apart on a wider ellipse. For variants 11 and 12,
         // particles landing on tile 0 or 2 are also kept in effects and spawn effect 110.
         for (int i = 0; i < 12; i++) {
            Particle p;
            p = new Particle(posX + MathUtil.cos(deg) * 75 / 1000, posY + MathUtil.sin(deg) * 45 / 1000);
            particles.add(p);
            if (variant == 11 || variant == 12) {
               int tile = game.tileMap.tileAt(p.x, p.y);
               if (tile == 0 || tile == 2) {
                  effects.add(p);
                  GameScreen.addEffect((short) 110, 0, p.x, p.y, direction, owner);
               }
            }
            deg += 30;
         }
      }

      // Step 6 places 24 particles 15 degrees apart, but not for variant 12. For variant 11,
      // sparkCount starts at 0 on each call, so the count rises from 1 to 24.
      if (step == 6 && variant != 12) {
         deg = 0;
         for (int i = 0; i < 24; i++) {
            Particle p;
            sparkCount++;
            p = new Particle(posX + MathUtil.cos(deg) * 85 / 1000, posY + MathUtil.sin(deg) * 55 / 1000);
            particles.add(p);
            if (variant == 11) {
               int tile = game.tileMap.tileAt(p.x, p.y);
               if (tile == 0 || tile == 2) {
                  effects.add(p);
                  if (sparkCount % 2 == 0) {
                     GameScreen.addEffect((short) 110, 0, p.x, p.y, direction, owner);
                  }
               }
            }
            deg += 15;
         }
      }

      // Step 10 adds a fourth ring of 32 particles 11 degrees apart, only for variant 11.
      if (step == 10 && variant == 11) {
         deg = 0;
         for (int i = 0; i < 32; i++) {
            Particle p;
            sparkCount++;
            p = new Particle(posX + MathUtil.cos(deg) * 115 / 1000, posY + MathUtil.sin(deg) * 80 / 1000);
            particles.add(p);
            if (variant == 11) {
               int tile = game.tileMap.tileAt(p.x, p.y);
               if (tile == 0 || tile == 2) {
                  effects.add(p);
                  if (sparkCount % 2 == 0) {
                     GameScreen.addEffect((short) 110, 0, p.x, p.y, direction, owner);
                  }
               }
            }
            deg += 11;
         }
      }

      for (int i = 0; i < particles.size(); i++) {
         Particle p;
         p = (Particle) particles.get(i);
         p.age++;
         if (p.age >= 3) {
            particles.remove(p);
            i--;
         }
      }

      Particle bb;
      // deg is reused here as a count of removals in this call, so effect 63 spawns for the 1st,
      // 3rd and later odd removals.
      deg = 0;
      for (int i = 0; i < effects.size(); i++) {
         bb = (Particle) effects.get(i);
         bb.age++;
         if (bb.age >= 8) {
            if (deg % 2 == 0) {
               GameScreen.addEffect((short) 63, 0, bb.x, bb.y, direction, owner);
            }
            deg++;
            effects.remove(bb);
            i--;
         }
      }
   }

   private void fallApart() {
      for (int i = 0; i < particles.size(); i++) {
         Beam b;
         b = (Beam) particles.get(i);
         b.update();
         // Once step reaches limit every beam is removed in this pass, so a new set can be built.
         if (step >= limit) {
            particles.remove(b);
            i--;
         }
      }

      if (step >= limit) {
         // If the window is still open, the cycle restarts with a random length of 4 to 6 steps
         // and fresh beams. The arguments are speed for thickness, elevation and charge for the
         // radius range, 0 colours and volume pairs.
         if (game.time - timerMark >= timerSpan) {
            particles.clear();
            finish();
         } else {
            limit = MathUtil.randomRange(4, 6);
            step = 0;
            buildBeams(speed, elevation, charge, 0, volume);
         }
      }
   }

   private void fallApartRecover() {
      for (int i = 0; i < particles.size(); i++) {
         Beam b;
         b = (Beam) particles.get(i);
         b.update();
         if (step >= limit) {
            particles.remove(b);
            i--;
         }
      }

      if (step >= limit) {
         if (game.time - timerMark >= timerSpan) {
            particles.clear();
            finish();
         } else {
            limit = MathUtil.randomRange(4, 6);
            step = 0;
            // Same cycle as fallApart, but colorCount 10 gives each beam a random tier from
            // randomInt(10).
            buildBeams(speed, elevation, charge, 10, volume);
         }
      }
   }

   private void emitRing() {
      // Like emitSparkle, but it always leaves a trail particle and always spawns effect 25 on
      // impact.
      if (step == limit) {
         attachTo(1, target);
         GameScreen.addEffect((short) 25, 0, targetX, targetY, direction, owner);
      }
      if (step >= limit) {
         if (particles.size() == 0) {
            finish();
         }
      } else if (step >= 1) {
         Particle p;
         p = new Particle(posX, posY);
         particles.add(p);
         posX += velX;
         posY += velY;
      }
      if (step == 1) {
         int dx;
         int dy;

         if (target != null) {
            targetY = target.posY - target.height / 2;
         }
         dx = targetX - posX;
         dy = targetY - posY;
         speed = 14;
         launch(dx, dy, null);
         limit += 2;
      }
      for (int i = 0; i < particles.size(); i++) {
         Particle p;
         p = (Particle) particles.get(i);
         p.age++;
         if (p.age >= 4) {
            particles.remove(p);
            i--;
         }
      }
   }

   private void emitFlash() {
      // Attachment and both impact effects happen only when a target exists; without one the flash
      // simply expires.
      if (step == limit && target != null) {
         attachTo(1, target);
         GameScreen.addEffect((short) 25, 0, targetX, targetY, direction, owner);
      }
      if (step >= limit) {
         if (step == limit) {
            if (target != null) {
               GameScreen.addEffect((short) 93, 0, posX, posY, direction, owner);
            }
         }
         if (particles.size() == 0) {
            finish();
         }
      } else {
         if (variant == 1 || variant == 2 || variant == 3 || variant == 4) {
            Particle p;
            p = new Particle(posX, posY);
            particles.add(p);
         }
         posX += velX;
         posY += velY;
      }
      for (int i = 0; i < particles.size(); i++) {
         Particle p;
         p = (Particle) particles.get(i);
         p.age++;
         if (p.age >= 3) {
            particles.remove(p);
            i--;
         }
      }
   }

   private void emitRays() {
      if (step == limit) {
         attachTo(1, target);
         if (target != null) {
            // At this point step equals limit, so the second argument is 0 only when limit is
            // below 3. For example, limit 2 gives 0 and limit 6 gives 1.
            GameScreen.addEffect((short) 19, step / 3 == 0 ? 0 : 1, target.posX, target.posY - target.height / 2, direction, owner);
            GameScreen.addEffect((short) 93, 0, target.posX, target.posY - target.height / 2, direction, owner);
            if (variant == 2) {
               GameScreen.addEffect((short) 108, 6, target.posX, target.posY - target.height / 2, direction, owner);
            }
         }
      }
      if (step >= limit) {
         if (particles.size() == 0) {
            finish();
         }
      } else {
         // Variant 2 leaves two trail particles, 16 above and 16 below the path.
         if (variant == 2) {
            Particle p;
            p = new Particle(posX, posY - 16);
            particles.add(p);
            p = new Particle(posX, posY + 16);
            particles.add(p);
         }
         posX += velX;
         posY += velY;
      }
      for (int i = 0; i < particles.size(); i++) {
         Particle p;
         p = (Particle) particles.get(i);
         p.age++;
         if (p.age >= 3) {
            particles.remove(p);
            i--;
         }
      }
   }

   private void followTarget() {
      if (target != null) {
         posX = target.posX;
         // Variant 0 holds the effect at half the target's height above its posY. Variant 1 holds
         // it height plus 8 above, the same spots initMissile sets.
         if (variant == 0) {
            posY = target.posY - target.height / 2;
         } else if (variant == 1) {
            posY = target.posY - target.height - 8;
         }
      }
      if (step >= limit) {
         finish();
      }
   }

   private void fadeParticles() {
      for (int i = 0; i < particles.size(); i++) {
         Particle p;
         p = (Particle) particles.get(i);
         p.update();
         // Adds gravity after each update. Particles are never removed here and only disappear
         // when the effect finishes.
         p.vy++;
      }
      if (step >= limit) {
         finish();
      }
   }

   private void collideTiles() {
      if (step == 10) {
         // resetFlag is set once, at step 10.
         resetFlag = -1;
      }
      for (int i = 0; i < particles.size(); i++) {
         Particle p;
         p = (Particle) particles.get(i);
         p.update();
         // Particles fall faster until stopAge, then freeze in place. If they stop on a tile other
         // than 0 or 2, age is forced to 100 so the check below removes them in the same pass.
         if (p.age < p.stopAge) {
            p.vy++;
         } else if (p.age == p.stopAge) {
            p.vx = 0;
            p.vy = 0;
            int tile = game.tileMap.tileAt(p.x, p.y);
            if (tile != 0 && tile != 2) {
               p.age = 100;
            }
         }
         if (p.age >= 100 || p.age >= p.life) {
            particles.remove(p);
            i--;
         }
      }

      if (step >= limit) {
         finish();
      }
   }

   private void updateTiles() {
      if (step == 10) {
         resetFlag = -1;
      }
      for (int i = 0; i < particles.size(); i++) {
         Particle p;
         p = (Particle) particles.get(i);
         p.update();
         if (p.state == 1) {
            // For state 1, the frame counts up over the last step. For example, with life 10, age
            // 9 gives frame 1; a frame outside 0 to 2 becomes 2.
            if (p.age > p.life - 2) {
               p.frame = 2 - (p.life - p.age);
            }
            if (p.frame > 2 || p.frame < 0) {
               p.frame = 2;
            }
         }
         if (p.age < p.stopAge) {
            p.vy++;
         } else if (p.age == p.stopAge) {
            p.vx = 0;
            p.vy = 0;
            int tile = game.tileMap.tileAt(p.x, p.y);
            if (tile != 0 && tile != 2) {
               p.age = 100;
            } else if (type != 115) {
               if (MathUtil.randomInt(2) == 0) {
                  if (p.frame == 2 || p.frame == 3) {
                     p.state = 1;
                     p.frame = 0;
                  }
               }
            }
         }
         if (p.age >= 100 || p.age >= p.life) {
            particles.remove(p);
            i--;
         }
      }

      // && binds before ||, so step 80 ends the effect even if particles remain.
      if (step >= limit && particles.size() == 0 || step >= 80) {
         finish();
      }
   }

   private void emitFloat() {
      if (step <= limit) {
         for (int i = 0; i < 3; i++) {
            Particle p;
            p = new Particle(posX + MathUtil.randomOffset(4), posY + MathUtil.randomOffset(4));
            // A random starting age staggers when the particles expire.
            p.age = MathUtil.randomInt(3);
            particles.add(p);
         }
         posX += velX;
         posY += velY;
      }

      if (step == limit) {
         GameScreen.addEffect((short) 1, 0, targetX, targetY, direction, owner);
      }

      if (step >= limit) {
         if (particles.size() == 0) {
            finish();
         }
      }

      for (int i = 0; i < particles.size(); i++) {
         Particle p;
         p = (Particle) particles.get(i);
         // Each particle drifts down 2 per step and is removed at age 4.
         p.y += 2;
         p.age++;
         if (p.age >= 4) {
            particles.remove(p);
            i--;
         }
      }
   }

   private void emitStars() {
      for (int i = 0; i < particles.size(); i++) {
         Particle p;
         p = (Particle) particles.get(i);
         p.age++;
         if (p.age >= p.life) {
            particles.remove(p);
            i--;
         }
      }
      if (step == 2) {
         Particle p;
         p = new Particle();
         p.x = posX;
         p.y = posY;
         p.life = 6;
         // The star sprite frame is variant + 1, so each variant shows its own frame.
         p.sprite = new SpriteFrame(variant + 1, 55, 55);
         particles.add(p);
      }

      if (step >= limit) {
         if (particles.size() == 0) {
            finish();
         }
      }
   }

   private void emitFountain() {
      if (active) {
         if (step % 2 == 0) {
            for (int i = 0; i < 3; i++) {
               Particle p;
               p = new Particle(posX + MathUtil.randomOffset(4), posY + MathUtil.randomOffset(4));
               p.age = MathUtil.randomInt(3);
               particles.add(p);
            }
         }
         // The emitter moves for steps 0 to 5 and then stops.
         if (step <= 5) {
            posX += velX;
            posY += velY;
         }
         if (step == 5) {
            velX = 0;
            velY = 0;
         }
         // Step 10 turns the fountain into a long-lived effect: limit becomes 60, heading becomes
         // 180 for direction 0 and stays 0 otherwise. With scale 4096, the >>10 divides by 1024,
         // so dx and dy are 4 times cos and sin of heading.
         if (step == 10) {
            limit = 60;
            speed = 10000;
            layer = 2;
            heading = 0;
            switch (direction) {
               case 0:
                  heading = 180;
                  break;
               case 2:
                  heading = 0;
                  break;
            }
            scale = 4096;
            velX = 0;
            velY = 0;
            frame = 0;

            dx = scale * MathUtil.cos(heading) >> 10;
            dy = scale * MathUtil.sin(heading) >> 10;
         }
         if (step >= 10) {
            attachTo(target, 0);
         }
      } else {
         // After dismiss() clears active, the fountain waits for its particles to drain before
         // finishing and spawning effect 91.
         if (particles.size() == 0) {
            finish();
            GameScreen.addEffect((short) 91, 0, posX, posY, direction, owner);
         }
      }

      for (int i = 0; i < particles.size(); i++) {
         Particle p;
         p = (Particle) particles.get(i);
         p.y += 2;
         p.age++;
         if (p.age >= 6) {
            particles.remove(p);
            i--;
         }
      }
   }

   public final void dismiss() {
      // Type 22 is the fountain; clearing active lets it fade out. Every other type stops at once.
      if (type == 22) {
         active = false;
      } else {
         finish();
      }
   }

   private void finish() {
      done = true;
      // A step of -1 is what buildBeams checks to clear leftover beams.
      step = -1;
   }

   private void initMissile() {
      // Reads target's fields directly, so target must be set before this runs.
      posX = target.posX;
      if (variant == 0) {
         sprite = new SpriteFrame(55, 32, 30);
         limit = 6;
         layer = 1;
         posY = target.posY - target.height / 2;
      } else if (variant == 1) {
         sprite = new SpriteFrame(56, 28, 15);
         limit = 8;
         layer = 2;
         posY = target.posY - target.height - 8;
      }
   }

   private void initBoss() {
      halo = new SpriteFrame(50, 48, 48, 32, 32);
      layer = 2;
      sprite = new SpriteFrame(0, 14, 14);
      spark = new SpriteFrame(52, 5, 5);
      // originX and originY anchor emitTrail's snap-back and the centre of every beam from
      // buildBeams.
      originX = posX;
      originY = posY;
   }

   private void initWave() {
      // Variants other than 0 and 1 keep whatever sprites were already set.
      switch (variant) {
         case 0:
            sprite = new SpriteFrame(51, 9, 9);
            spark = new SpriteFrame(52, 5, 5);
            break;
         case 1:
            sprite = new SpriteFrame(53, 9, 9);
            spark = new SpriteFrame(54, 5, 5);
            break;
      }

      velX = MathUtil.randomRange(2, 7);
      // Direction 0 throws the wave to the left; the negative velY always sends it upward first.
      if (direction == 0) {
         velX = -velX;
      }
      velY = -MathUtil.randomRange(6, 10);
      limit = 30;
   }

   private void initSwarm() {
      int n;
      Particle p;

      // No swarm is created once the game is over; the effect ends at once.
      if (game.isOver()) {
         finish();
         return;
      }
      layer = 2;
      sprite = new SpriteFrame(48, 12, 11);
      spark = new SpriteFrame(30, 38, 38);
      limit = MathUtil.randomRange(12, 16);
      n = MathUtil.randomRange(3, 7);
      for (int i = 0; i < n; i++) {
         p = new Particle();
         p.x = posX + MathUtil.randomOffset(5);
         p.y = posY + MathUtil.randomOffset(7);
         p.frame = MathUtil.randomInt(sprite.count);
         p.bounce = MathUtil.randomInt(2);
         p.vy = -MathUtil.randomRange(6, 9);
         p.vx = MathUtil.randomRange(1, 4);
         // Even-indexed particles move left and odd ones right, so the swarm spreads both ways.
         if (i % 2 == 0) {
            p.vx = -p.vx;
         }
         particles.add(p);
      }
   }

   private void randomizeVelocity() {
      int minSpread = 0;
      // Variant 1 widens both ranges: velX spans 200 to 500 instead of 150 to 400, and velY
      // magnitude 750 to 1100 instead of 700 to 1000.
      if (variant == 1) {
         minSpread = 50;
      }
      velX = MathUtil.randomSpan(150 + minSpread, 400 + minSpread * 2);
      velY = -MathUtil.randomRange(700 + minSpread, 1000 + minSpread * 2);
   }

   // Builds n pairs of opposing beams spread over a half circle around the origin.
   private void buildBeams(int orbitSpeed, int orbitRadiusMin, int orbitRadiusMax, int colorCount, int n) {
      Beam b;
      Beam b2;
      int startAngle;
      int endAngle;
      int deg;
      int deg2;
      int dist;
      int thick;
      int tail;
      boolean curved;

      if (step == -1) {
         particles.clear();
      }
      colorSet = new int[n];
      // Forces the radius range to be non-empty before randomRange uses it.
      if (orbitRadiusMax <= orbitRadiusMin) {
         orbitRadiusMax = orbitRadiusMin + 1;
      }
      for (int i = 0; i < n; i++) {
         // Half of the beams pick from the first three colours of the palette row and the rest
         // take column 2, so that colour appears most.
         if (MathUtil.randomInt(2) == 0) {
            colorSet[i] = cache[paletteIndex][MathUtil.randomInt(3)];
         } else {
            colorSet[i] = cache[paletteIndex][2];
         }
      }
      for (int i = 0; i < n; i++) {
         b = new Beam();
         // Beam i gets its own sector of 180/n degrees with 5 degrees trimmed from each side. For
         // example, with n = 4, beam 0 spans 5 to 40 and beam 1 spans 50 to 85. When the sector is
         // too narrow, for example n = 18, it is widened to one degree.
         startAngle = 5 + 180 / n * i;
         endAngle = 180 / n + 180 / n * i - 5;
         if (endAngle <= startAngle) {
            endAngle = startAngle + 1;
         }
         dist = MathUtil.randomRange(orbitRadiusMin, orbitRadiusMax);
         thick = MathUtil.randomRange(orbitSpeed, orbitSpeed + 3);
         deg = MathUtil.randomRange(startAngle, endAngle);
         tail = MathUtil.randomRange(13, 23);
         // Eight pairs get much longer tails, from 50 to 70 instead of 13 to 23.
         if (n == 8) {
            tail = MathUtil.randomRange(50, 70);
         }
         curved = MathUtil.randomInt(4) == 0;

         deg2 = MathUtil.randomUpTo(deg % 360);
         // The start point sits dist+tail from the origin and the end point sits tail from it,
         // along the chosen angle. The last two values scale that direction by thick.
         b.setGeometry(originX - MathUtil.sin(deg2) * (dist + tail), originY - MathUtil.cos(deg2) * (dist + tail), originX - MathUtil.sin(deg2) * tail, originY - MathUtil.cos(deg2) * tail, MathUtil.sin(deg2) * thick, MathUtil.cos(deg2) * thick,
                     curved);
         if (colorCount > 1) {
            b.tier = MathUtil.randomInt(colorCount);
         }
         particles.add(b);
         b2 = new Beam();
         // The partner beam sits roughly opposite, 180 plus a small random span, and shares its
         // dist, tail, thickness and curve.
         deg = deg2 + (180 + MathUtil.randomSpan(2, 5));
         deg2 = MathUtil.randomUpTo(deg % 360);
         b2.setGeometry(originX - MathUtil.sin(deg2) * (dist + tail), originY - MathUtil.cos(deg2) * (dist + tail), originX - MathUtil.sin(deg2) * tail, originY - MathUtil.cos(deg2) * tail, MathUtil.sin(deg2) * thick, MathUtil.cos(deg2) * thick,
                     curved);
         if (colorCount > 1) {
            b2.tier = MathUtil.randomInt(colorCount);
         }
         particles.add(b2);
      }
   }

   private void spawnDebris(int count) {
      Particle p;

      sprite = new SpriteFrame(179, 54, 25);
      for (int i = 0; i < count; i++) {
         p = new Particle();
         // Debris starts up to 29 units above and falls with a random positive vy.
         p.y = -MathUtil.randomInt(30);
         p.vy = MathUtil.randomSpan(3, 8);
         p.frame = 3 + MathUtil.randomInt(3);
         particles.add(p);
      }
      // Keeps the emitter's old position as the target point, then moves the emitter onto target,
      // which must be non-null.
      targetX = posX;
      targetY = posY;
      posX = target.posX;
      posY = target.posY;
   }

}
