/*
 * Runs the tick-by-tick scripts of battle moves, one update method per move, each called with the
 * shared tickCount and reading stepScale as its end tick. Each script places renderer effects
 * relative to the scene position (posX, posY) and the aim point (limitX, limitY), moves or hides
 * the caster, and steps Bullet or Particle objects held in effects and effects2. Targets come from
 * the SpawnPoint entries in entities, resolved through Actor.findById, and null or unresolved
 * entries are skipped. Each script ends by calling applyHits once its end condition holds, usually
 * reaching stepScale with its lists drained. Several scripts read state set on an earlier tick
 * (offsets2 at tick 1, bullets at tick 10, anchors at tick 2), so ticks must arrive in order from
 * the start.
 */
package game4;

public final class BattleScene extends Actor2 {

   /**
    * Single actor that several scripts hit through applyTurn and whose height shifts the aim point
    * upward.
    */
   private Actor target;

   /**
    * Cursor that the phase scripts use as a row index into offsets2 and that updateSwarm uses as
    * an index into entities.
    */
   private int spawnIndex;
   private int savedX;
   private int bounceCount;
   /**
    * Home position: updateBarrage2 saves it at tick 2 and puts posX and posY back to it after each
    * jittered shot, and updateMinions returns the caster to it at the end.
    */
   private int anchorX;
   private int anchorY;
   private int leftTargetX;
   private int counter;
   /**
    * Rows of {x offset, y offset, effect variant}; the x offset is played once as given and once
    * negated, giving mirrored pairs.
    */
   private int[][] offsets2;

   /**
    * Holds Bullets in some scripts and Particles in others; each loop casts every entry to its own
    * type, so it must hold only that script's type while the script runs.
    */
   private ObjectList effects;
   /**
    * Second wave of shots in updateCharge2, kept 8 ticks past their duration before removal.
    */
   private ObjectList effects2;

   /**
    * Side bullets made by updatePhaseTwo at tick 10 and stepped on each tick after that until
    * stepScale.
    */
   private Bullet leftBody;
   private Bullet partB;

   /**
    * Plays a lead-in effect at tick 7, sets velY to 6 from then on, and at stepScale plays impact
    * effects on every resolved entity before calling applyHits.
    */
   private void updateIntro() {
      //Intro
      int x1 = 0;
      int y1 = 0;

      // The effect sits 15 px left of the scene for side 0 and 15 px right otherwise, 20 px lower;
      // for example posX 100 with side 0 gives x1 85.
      if (tickCount == 7) {
         x1 = posX;
         if (side == 0) {
            x1 -= 15;
         }
         else {
            x1 += 15;
         }
         y1 = posY + 20;
         renderer.playEffect( (short) 89, 0, x1, y1, side, player2);
      }


      if (tickCount >= 7) {
         velY = 6;
      }

      // Uses >= rather than ==, so this branch runs on stepScale and on every later tick this
      // method is still called.
      if (tickCount >= stepScale) {
         setTimedShake(3, 5, 10, false);
         for (int i = 0; i < entities.size(); i++) {
            SpawnPoint point = (SpawnPoint) entities.get(i);
            if (point == null) {
               continue;
            }
            Actor actor = Actor.findById((int) point.id, point.type);
            if (actor == null) {
               continue;
            }

            x1 = actor.posX;
            y1 = actor.posY;

            renderer.playEffect( (short) 52, 0, x1, y1 + 10, side, player2);
            renderer.playEffect( (short) 8, 0, x1, y1 - actor.height / 2, side, player2);
         }
         applyHits();
         return;
      }
   }

   /**
    * Aims at the target at tick 10, pushes the end tick 10 ticks later, plays the impact at the
    * new stepScale, then on odd ticks plays one offsets2 row per tick as mirrored pairs and calls
    * applyHits after the last row.
    */
   private void updatePhaseOne() {
      int x1 = 0;
      int y1 = 0;

      // The table must exist before the odd-tick loop below reads it, so this method has to be
      // called from tick 1.
      if (tickCount == 1) {
         offsets2 = new int[][] {
            {34, -30, 1}, {67, -44, 1}, {100, -42, 2}, {126, -17, 1}
         };
      }
      if (tickCount == 10 && !isIdle(3)) {
         // Aim vector from the scene to a point target.height plus 30 px above the aim point; the
         // direction index of this vector, converted by distanceToIndex, becomes phase.
         x1 = limitX - posX;
         y1 = limitY - target.height - posY - 30;

         fitToBounds(x1, y1, null);
         phase = distanceToIndex(RandomUtil.directionIndex(x1, y1));
         // The impact below waits on the extended value; if stepScale is 20 when tick 10 runs, the
         // impact lands on tick 30.
         stepScale += 10;
      }
      if (tickCount == stepScale) {
         setTimedShake(5, 5, 10, true);
         renderer.playEffect( (short) 120, 0, posX, posY, side, player2);

         for (int i = 0; i < entities.size(); i++) {
            SpawnPoint point = (SpawnPoint) entities.get(i);
            if (point == null) {
               continue;
            }
            Actor actor = Actor.findById((int) point.id, point.type);
            if (actor == null) {
               continue;
            }
            x1 = actor.posX + RandomUtil.randomSigned(10);
            y1 = actor.posY - actor.height / 2 + RandomUtil.randomSigned(10);

            renderer.playEffect( (short) 93, 2, x1, y1, side, player2);
         }
         spawnIndex = 0;
         velY = velX = 0;
      }
      // With stepScale 30, rows 0 to 3 play on ticks 31, 33, 35 and 37, and on tick 37 spawnIndex
      // reaches 4 and applyHits runs.
      if (tickCount > stepScale) {
         if (tickCount % 2 == 1) {
            // mirrored pair of effects at each offset
            for (int i = 0; i < 2; i++) {
               // Row {34, -30, 1} gives effects at posX + 34 and posX - 34, both at posY - 30,
               // with variant 1.
               x1 = offsets2[spawnIndex][0] * (i == 0 ? 1 : -1);
               y1 = offsets2[spawnIndex][1];

               // While paused the effect is skipped, but spawnIndex still advances, so the
               // sequence finishes on the same tick either way.
               if (!game.paused) {
                  renderer.playEffect( (short) 120, offsets2[spawnIndex][2], posX + x1, posY + y1, side, player2);
               }
            }
            spawnIndex++;
            if (spawnIndex >= offsets2.length) {
               applyHits();
            }
         }

      }
   }

   /**
    * Same timing as updatePhaseOne with effect 168, random variants in offsets2, and two extra
    * bullets flying to points 80 px either side of the aim point between tick 10 and stepScale.
    */
   private void updatePhaseTwo() {
      int x1 = 0;
      int y1 = 0;

      if (tickCount == 1) {
         // Variants are drawn once at tick 1, so every mirrored pair in one run uses the same
         // randomly chosen variant per row.
         offsets2 = new int[][] {
            {40, -60, RandomUtil.randomRange(2, 4)}, {80, -25, RandomUtil.randomRange(1, 3)}, {120, -60, RandomUtil.randomRange(2, 4)}, {160, -25, RandomUtil.randomRange(2, 4)}
         };
      }
      if (tickCount == 10 && !isIdle(3)) {
         x1 = limitX - posX;
         y1 = limitY - target.height - (posY + 30);

         fitToBounds(x1, y1, null);
         phase = distanceToIndex(RandomUtil.directionIndex(x1, y1));
         stepScale += 10;

         // speed is set before the two side bullets are made, in the same way updateCharge2 sets
         // speed right before each fitToBounds call.
         speed = 14;
         leftBody = fitToBounds(limitX + 80 - posX, y1, new Bullet());
         partB = fitToBounds(limitX - 80 - posX, y1, new Bullet());

         // Direction indices of the two side vectors, stored in fields and not read by any shown
         // method.
         leftTargetX = distanceToIndex(RandomUtil.directionIndex(limitX + 80 - posX, y1));

         bounceCount = distanceToIndex(RandomUtil.directionIndex(limitX - 80 - posX, y1));
      }
      // Strict bounds: the side bullets step from tick 11 to stepScale - 1 and stop on the impact
      // tick.
      if (tickCount > 10 && tickCount < stepScale && leftBody != null) {
         leftBody.update();
         partB.update();
      }
      if (tickCount == stepScale) {
         setTimedShake(5, 5, 10, true);
         renderer.playEffect( (short) 168, 1, posX, posY, side, player2);

         for (int i = 0; i < entities.size(); i++) {
            SpawnPoint point = (SpawnPoint) entities.get(i);
            if (point == null) {
               continue;
            }
            Actor actor = Actor.findById((int) point.id, point.type);
            if (actor == null) {
               continue;
            }
            x1 = actor.posX + RandomUtil.randomSigned(10);
            y1 = actor.posY - actor.height / 2 + RandomUtil.randomSigned(10);

            renderer.playEffect( (short) 93, 2, x1, y1, side, player2);
         }
         spawnIndex = 0;
         velY = velX = 0;
      }
      if (tickCount > stepScale) {
         if (tickCount % 2 == 1) {
            // mirrored pair of effects at each offset
            for (int i = 0; i < 2; i++) {
               x1 = offsets2[spawnIndex][0] * (i == 0 ? 1 : -1);
               y1 = offsets2[spawnIndex][1];

               if (!game.paused) {
                  renderer.playEffect( (short) 168, offsets2[spawnIndex][2], posX + x1, posY + y1, side, player2);
               }
            }
            spawnIndex++;
            if (spawnIndex >= offsets2.length) {
               applyHits();
            }
         }

      }
   }

   /**
    * Aims at tick 10, then at stepScale plays the central effect 48 and applies a mode-specific
    * hit to every resolved entity before calling applyHits.
    */
   private void updateBreath() {
      int x1 = 0;
      int y1 = 0;

      if (tickCount == 10 && !isIdle(3)) {
         x1 = limitX - posX;
         y1 = limitY - target.height - posY - 30;

         fitToBounds(x1, y1, null);
         phase = distanceToIndex(RandomUtil.directionIndex(x1, y1));
         // Modes 69 and 194 skip the launch effect 5, since they play their own side effects at
         // impact.
         if (mode != 69 && mode != 194) {
            renderer.playEffect( (short) 5, 0, posX, posY, side, player2);
         }
         stepScale += 10;
      }

      if (tickCount >= stepScale) {
         // Variant of the central effect: 0 for mode 67 or any unlisted mode, 1 for mode 68, 2 for
         // modes 69 and 194.
         int currentCounter = 0;
         if (mode == 68) {
            currentCounter = 1;
         }
         else if (mode == 69) {
            setTimedShake(5, 5, 10, true);
            currentCounter = 2;
            renderer.playEffect( (short) 48, 0, posX - 30 + RandomUtil.randomSigned(10), posY - 30 + RandomUtil.randomSigned(10), side, player2);
            renderer.playEffect( (short) 48, 0, posX + 30 + RandomUtil.randomSigned(10), posY - 30 + RandomUtil.randomSigned(10), side, player2);
         }
         else if (mode == 194) {
            setTimedShake(5, 5, 10, true);
            currentCounter = 2;
            renderer.playEffect( (short) 120, 0, posX - 30 + RandomUtil.randomSigned(10), posY - 30 + RandomUtil.randomSigned(10), side, player2);
            renderer.playEffect( (short) 120, 0, posX + 30 + RandomUtil.randomSigned(10), posY - 30 + RandomUtil.randomSigned(10), side, player2);

            renderer.playEffect( (short) 120, 0, posX - 60 + RandomUtil.randomSigned(10), posY + RandomUtil.randomSigned(10), side, player2);
            renderer.playEffect( (short) 120, 0, posX + 60 + RandomUtil.randomSigned(10), posY + RandomUtil.randomSigned(10), side, player2);
         }

         renderer.playEffect( (short) 48, currentCounter, posX, posY, side, player2);
         for (int i = 0; i < entities.size(); i++) {
            SpawnPoint point = (SpawnPoint) entities.get(i);
            if (point == null) {
               continue;
            }
            Actor actor = Actor.findById((int) point.id, point.type);
            if (actor == null) {
               continue;
            }
            // Mode 67 applies turn 0 with one centred effect, mode 68 applies turn 1 with two
            // jittered effects, mode 69 handles targets as below, and mode 194 applies no turn
            // here.
            if (mode == 67) {
               applyTurn(0, actor);
               renderer.playEffect( (short) 1, 0, actor.posX, actor.posY - actor.height / 2, side, player2);
            }
            else if (mode == 68) {
               applyTurn(1, actor);
               renderer.playEffect( (short) 1, 0, actor.posX + RandomUtil.randomSigned(10), actor.posY - actor.height / 2 + RandomUtil.randomSigned(10), side, player2);
               renderer.playEffect( (short) 1, 0, actor.posX + RandomUtil.randomSigned(10), actor.posY - actor.height / 2 + RandomUtil.randomSigned(10), side, player2);
            }
            else if (mode == 69) {
               // Uses the list index rather than a count of resolved actors, so if entry 0 is null
               // or unresolved, no actor gets turn 2 and every resolved actor only gets effect 49.
               if (i == 0) {
                  applyTurn(2, actor);
               }
               else {
                  // This overload also takes the actor's id and kind, linking the effect from the
                  // scene position to that actor.
                  renderer.playEffect( (short) 49, 0, posX, posY, actor.id, actor.kind, side, player2);
               }
            }

            x1 = actor.posX + RandomUtil.randomSigned(10);
            y1 = actor.posY - actor.height / 2 + RandomUtil.randomSigned(10);

            renderer.playEffect( (short) 93, 2, x1, y1, side, player2);
         }
         applyHits();
         return;
      }
   }

   /**
    * Hides the caster, moves it beside the aim point, strikes the target once, and brings it back;
    * isIdle(1) skips the whole sequence and goes straight to applyHits.
    */
   private void updateAim2() {
      int x1 = 0;

      if (tickCount < stepScale && !isIdle(1)) {
         // The caster is hidden on ticks 3 to 11 and 26 to 30 and shown on all other ticks before
         // stepScale.
         if (tickCount >= 3 && tickCount <= 11 || tickCount >= 26 && tickCount <= 30) {
            caster.invisible = true;
         }
         else {
            caster.invisible = false;
         }

         // Placement happens while hidden: 20 px right of limitX, or 20 px left for side 2,
         // standing on limitY.
         if (tickCount == 8) {
            x1 = 20;
            if (side == 2) {
               x1 = -20;
            }

            caster.posX = limitX + x1;
            caster.posY = limitY;
         }
         if (tickCount == 12) {
            renderer.playEffect( (short) 1, 0, limitX + RandomUtil.randomSigned(10), limitY - 5 + RandomUtil.randomSigned(10), side, player2);
         }

         if (tickCount == 20) {
            renderer.playEffect( (short) 1, 0, limitX + RandomUtil.randomSigned(10), limitY - 5 + RandomUtil.randomSigned(10), side, player2);
            applyTurn(0, target);
         }
         // Tick 30 is still hidden, so the caster reappears at its home position on tick 31 if
         // stepScale allows.
         if (tickCount == 30) {
            caster.posX = posX;
            caster.posY = posY;
         }
         return;
      }
      // Past stepScale the caster is forced visible in case the hide window reached the end tick.
      if (!isIdle(1)) {
         caster.invisible = false;
      }
      applyHits();
   }

   /**
    * Two jittered hits on the target at ticks 2 and 6, then applyHits once tickCount reaches
    * stepScale.
    */
   private void updateStrike() {
      if (tickCount == 2) {
         renderer.playEffect( (short) 1, 0, limitX + RandomUtil.randomSigned(10), limitY + RandomUtil.randomSigned(10), side, player2);
         applyTurn(0, target);
      }

      if (tickCount == 6) {
         renderer.playEffect( (short) 1, 0, limitX + RandomUtil.randomSigned(10), limitY + RandomUtil.randomSigned(10), side, player2);
         applyTurn(0, target);
      }

      if (tickCount >= stepScale) {
         applyHits();
         return;
      }
   }

   /**
    * Sends a kind-1 bullet from the scene to the aim point at tick 2; when it lands it strikes the
    * target and sends a kind-2 bullet back, and the script ends once both are gone and stepScale
    * has passed.
    */
   private void updateBullets2() {
      int x1 = 0;
      int y1 = 0;

      if (tickCount == 2) {
         // Caster action state 1 is held for the whole flight and set back to 0 at the end.
         if (!isIdle(1)) {
            if (caster.activeAction != null) {
               caster.activeAction.setState( (byte) 1);
            }
         }
         Bullet bullet = new Bullet();
         x1 = limitX - posX;
         y1 = limitY - posY;

         bullet.side = side;
         bullet.kind = 1;
         fitToBounds(x1, y1, bullet);
         effects.add(bullet);
      }

      for (int i = 0; i < effects.size(); i++) {
         Bullet bullet = (Bullet) effects.get(i);

         bullet.update();

         if (bullet.timer >= bullet.duration) {
            if (bullet.kind == 1) {
               Bullet next = new Bullet();
               renderer.playEffect( (short) 1, 0, limitX, limitY, side, player2);
               applyTurn(1, target);

               // swap start and end points for the return flight
               int swap1 = posX;
               int swap2 = posY;
               posX = limitX;
               posY = limitY;
               limitX = swap1;
               limitY = swap2;
               x1 = limitX - posX;
               y1 = limitY - posY;

               next.side = side;
               next.kind = 2;
               fitToBounds(x1, y1, next);
               effects.add(next);
            }

            // The return bullet is appended before this removal, so after i-- the loop still
            // reaches it and it gets its first update on this same tick.
            effects.remove(bullet);
            i--;
         }
      }
      if (tickCount >= stepScale && effects.size() == 0) {
         if (!isIdle(1)) {
            if (caster.activeAction != null) {
               caster.activeAction.setState( (byte) 0);
            }
         }

         applyHits();
         return;
      }
   }

   /**
    * Plays a large effect at the anchor at tick 18, fires one horizontal bullet at tick 28, and
    * from tick 30 hits one entity every even tick.
    */
   private void updateSwarm() {
      int x1 = 0;

      if (tickCount == 18) {
         renderer.playEffect( (short) 30, 0, anchorX, anchorY, 300, side, player2);
      }

      if (tickCount == 28) {
         setTimedShake(2, 6, 10, false);
         Bullet bullet = new Bullet();
         // Bullet travels 260 px left, or right for side 2, with no vertical movement, and its y
         // is then pinned to anchorY.
         x1 = -260;
         if (side == 2) {
            x1 = 260;
         }

         bullet = fitToBounds(x1, 0, bullet);
         bullet.y = anchorY;
         effects.add(bullet);
      }
      // This check runs before the bullets step, so applyHits comes one tick after the last bullet
      // is removed.
      if (tickCount >= stepScale && effects.size() == 0) {
         applyHits();
      }
      for (int i = 0; i < effects.size(); i++) {
         Bullet bullet = (Bullet) effects.get(i);

         bullet.update();

         if (bullet.timer >= bullet.duration) {
            effects.remove(bullet);
            i--;
         }
      }

      // hit one entity every other tick
      if (tickCount > 28 && tickCount % 2 == 0 && spawnIndex < entities.size()) {
         SpawnPoint point = (SpawnPoint) entities.get(spawnIndex);
         spawnIndex++;
         Actor actor;

         if (point != null && (actor = Actor.findById((int) point.id, point.type)) != null) {

            applyTurn(1, actor);
            renderer.playEffect( (short) 48, 1, actor.posX, actor.posY - actor.height / 2, side, player2);
         }
      }
   }

   /**
    * Fires one bullet at the centre of each resolved entity at tick 2 and plays an impact effect
    * on each target as its bullet lands; no turn is applied here.
    */
   private void updateSpread2() {
      int x1 = 0;
      int y1 = 0;

      // Stepping comes before the spawn below, so bullets made at tick 2 get their first update on
      // tick 3.
      for (int i = 0; i < effects.size(); i++) {
         Bullet bullet = (Bullet) effects.get(i);

         bullet.update();

         if (bullet.timer >= bullet.duration) {
            // The effect is placed on the bullet's target actor, not on the bullet's own position.
            renderer.playEffect( (short) 1, 0, bullet.target.posX + RandomUtil.randomSigned(5), bullet.target.posY - bullet.target.height / 2 + RandomUtil.randomSigned(5), side, player2);

            effects.remove(bullet);
            i--;
         }
      }
      if (tickCount == 2) {
         for (int i = 0; i < entities.size(); i++) {
            SpawnPoint point = (SpawnPoint) entities.get(i);
            if (point == null) {
               continue;
            }
            Actor actor = Actor.findById((int) point.id, point.type);
            if (actor == null) {
               continue;
            }
            Bullet bullet = new Bullet();

            x1 = actor.posX - posX;
            y1 = actor.posY - actor.height / 2 - posY;

            bullet = fitToBounds(x1, y1, bullet);
            bullet.target = actor;
            // Picks a random bullet kind for each shot.
            bullet.kind = RandomUtil.randomBelow(2);
            effects.add(bullet);
         }
      }
      if (tickCount >= stepScale && effects.size() == 0) {
         applyHits();
         return;
      }
   }

   /**
    * Plays an opening effect ahead of the scene at tick 18, then on odd ticks 19 to 27 plays
    * paired effects that move outward by 30 px each time, with a small shake.
    */
   private void updateWave() {
      int x1 = 0;

      if (tickCount == 18) {
         x1 = -45;
         if (side == 2) {
            x1 = 45;
         }

         renderer.playEffect( (short) 57, 0, posX + x1, posY + 12, side, player2);
      }

      if (tickCount > 18 && tickCount < 28 && tickCount % 2 == 1) {
         // (tickCount - 18) / 2 + 1 is 1 to 5 for ticks 19, 21, 23, 25, 27, so x1 is -70, -100,
         // -130, -160, -190, mirrored for side 2.
         x1 = -40 - ( (tickCount - 18) / 2 + 1) * 30;
         if (side == 2) {
            x1 = 40 + ( (tickCount - 18) / 2 + 1) * 30;
         }

         renderer.playEffect( (short) 58, 0, posX + x1, posY + 30, side, player2);
         renderer.playEffect( (short) 59, 0, posX + x1, posY + 30, side, player2);

         setTimedShake(2, 5, 10, false);
      }

      if (tickCount >= stepScale) {
         applyHits();
         return;
      }
   }

   /**
    * Dashes the scene toward the target's centre from tick 10, and on arrival fans out a second
    * wave of shots from the landing point, one per resolved entity plus untargeted filler.
    */
   private void updateCharge2() {
      int x1 = 0;
      int y1 = 0;

      if (tickCount == 2) {
         savedX += anchorX;
      }
      if (tickCount == 10 && !isIdle(2)) {
         setTimedShake(3, 5, 10, false);
         Bullet bullet = new Bullet();
         bullet = fitToBounds(target.posX - posX, target.posY - (target.height / 2) - posY, bullet);

         renderer.playEffect( (short) 12, 1, posX, posY, side, player2);

         effects.add(bullet);
      }
      for (int i = 0; i < effects.size(); i++) {
         Bullet bullet = (Bullet) effects.get(i);

         bullet.update();

         if (bullet.timer >= bullet.duration) {
            // The scene position jumps to where the dash bullet ended, and every second-wave
            // vector is measured from there.
            posX = bullet.x;
            posY = bullet.y;
            for (int j = 0; j < entities.size(); j++) {
               SpawnPoint point = (SpawnPoint) entities.get(j);
               if (point == null) {
                  continue;
               }
               Actor actor = Actor.findById((int) point.id, point.type);
               if (actor == null) {
                  continue;
               }

               // Each shot gets its own random speed before fitToBounds is called for it.
               speed = 8 + RandomUtil.randomBelow(5);
               Bullet shot = new Bullet();
               shot = fitToBounds(actor.posX - posX, actor.posY - (actor.height / 2) - posY, shot);
               shot.target = actor;

               effects2.add(shot);
            }
            renderer.playEffect( (short) 57, 0, posX, posY, side, player2);
            // fill up with untargeted shots
            if (effects2.size() < 8) {
               for (int j = effects2.size(); j < 8; j++) {
                  speed = 8 + RandomUtil.randomBelow(5);

                  Bullet shot = new Bullet();

                  x1 = RandomUtil.randomSigned(120);
                  y1 = RandomUtil.randomSigned(50);

                  shot = fitToBounds(x1, y1, shot);
                  effects2.add(shot);
               }
            }

            effects.remove(bullet);
            i--;
         }
      }
      for (int i = 0; i < effects2.size(); i++) {
         Bullet bullet = (Bullet) effects2.get(i);

         bullet.update();

         // Equality means each targeted shot strikes exactly once, on the tick its timer matches
         // duration; untargeted filler shots only fly.
         if (bullet.timer == bullet.duration) {
            if (bullet.target != null) {
               renderer.playEffect( (short) 1, 0, bullet.x + RandomUtil.randomSigned(5), bullet.y + RandomUtil.randomSigned(5), side, player2);
               applyTurn(0, bullet.target);
            }
         }

         if (bullet.timer > bullet.duration + 8) {
            effects2.remove(bullet);
            i--;
         }
      }
      // Both lists must be empty, so the script runs at least 8 ticks past the last shot's
      // duration.
      if (tickCount >= stepScale && effects2.size() == 0 && effects.size() == 0) {
         applyHits();
         return;
      }
   }

   /**
    * From a jittered origin around the anchor, fires two shots at each resolved entity plus
    * untargeted filler at tick 10, with one hit per entity when its first shot lands.
    */
   private void updateBarrage2() {
      int x1 = 0;
      int y1 = 0;

      if (tickCount == 2) {
         // anchorX is read first as an offset and then overwritten with the new position; posX 100
         // with anchorX 30 gives posX and anchorX both 130.
         posX += anchorX;
         anchorX = posX;
         anchorY = posY;
      }
      if (tickCount == 10) {
         for (int i = 0; i < entities.size(); i++) {
            SpawnPoint point = (SpawnPoint) entities.get(i);
            if (point == null) {
               continue;
            }
            Actor actor = Actor.findById((int) point.id, point.type);
            if (actor == null) {
               continue;
            }

            for (int k = 0; k < 2; k++) {
               Bullet shot = new Bullet();
               // Each origin is moved forward (right for side 0, left otherwise) and randomly up
               // or down before the shot is aimed.
               if (side == 0) {

                  posX += RandomUtil.randomBelow(10);
               }
               else {
                  posX -= RandomUtil.randomBelow(10);
               }

               posY += RandomUtil.randomSigned(25);

               x1 = actor.posX - posX;
               y1 = actor.posY - (actor.height / 2) - posY;

               shot = fitToBounds(x1, y1, shot);
               shot.kind = distanceToIndex(RandomUtil.directionIndex(x1, y1));
               renderer.playEffect( (short) 3, 0, posX, posY, side, player2);
               // Only the first shot of each pair carries the target, so each entity takes one hit
               // and the second shot only shows.
               if (k == 0) {
                  shot.target = actor;
               }
               effects.add(shot);

               // Putting the origin back after each shot keeps the jitter from building up over
               // the loop.
               posX = anchorX;
               posY = anchorY;
            }
         }
         // fill up with untargeted shots
         if (effects.size() < 8) {
            for (int i = effects.size(); i < 8; i++) {
               Bullet shot = new Bullet();
               if (side == 0) {
                  posX += RandomUtil.randomBelow(10);
               }
               else {
                  posX -= RandomUtil.randomBelow(10);
               }

               posY += RandomUtil.randomSigned(25);

               // Untargeted shots point about 120 px sideways with vertical spread, with the
               // offset negated for side 0.
               x1 = 120 + RandomUtil.randomSigned(30);
               y1 = RandomUtil.randomSigned(50);
               if (side == 0) {
                  x1 = -x1;
               }

               shot = fitToBounds(x1, y1, shot);

               shot.kind = distanceToIndex(RandomUtil.directionIndex(x1, y1));
               renderer.playEffect( (short) 3, 0, posX, posY, side, player2);
               effects.add(shot);

               posX = anchorX;
               posY = anchorY;
            }
         }
      }
      for (int i = 0; i < effects.size(); i++) {
         Bullet bullet = (Bullet) effects.get(i);

         bullet.update();

         if (bullet.timer == bullet.duration) {
            if (bullet.target != null) {
               renderer.playEffect( (short) 1, 0, bullet.x + RandomUtil.randomSigned(5), bullet.y + RandomUtil.randomSigned(5), side, player2);
               applyTurn(0, bullet.target);
            }
         }

         // Shots stay 10 ticks past arrival before removal, so the end check waits for that.
         if (bullet.timer > bullet.duration + 10) {
            effects.remove(bullet);
            i--;
         }
      }
      if (tickCount >= stepScale && effects.size() == 0) {
         applyHits();
         return;
      }
   }

   /**
    * Jitters the caster in place for ticks 0 to 8, then until stepScale fires short particle
    * bursts at the aim point, hitting the target each burst, while the caster randomly blinks
    * around it; the caster is restored to the anchor at stepScale.
    */
   private void updateMinions() {
      // isIdle(1) ends the script at once, but there is no return, so the rest of this tick's
      // steps still run.
      if (tickCount >= stepScale && effects.size() == 0 || isIdle(1)) {
         if (!isIdle(1)) {
            caster.invisible = false;
         }
         applyHits();
      }
      if (tickCount <= 8) {
         // Ticks 0 and 4 set the caster 3 px right of posX, ticks 2 and 8 set it 3 px left, and
         // other ticks leave it.
         if (tickCount == 0 || tickCount == 4) {
            caster.posX = posX + 3;
         }
         if (tickCount == 2 || tickCount == 8) {
            caster.posX = posX - 3;
         }
      }
      else if (tickCount < stepScale) {

         // Tick 10 always fires kind 0; other multiples of 4 fire a random kind; each burst has a
         // random count from randomRange(2, 5) and is followed by a hit on the target.
         if (tickCount == 10) {
            spawnShots(0, limitX + RandomUtil.randomSigned(30), limitY - 10 + RandomUtil.randomSigned(30), RandomUtil.randomRange(2, 5));
            applyTurn(0, target);
         }
         else if (tickCount % 4 == 0) {
            spawnShots(RandomUtil.randomBelow(4), limitX + RandomUtil.randomSigned(30), limitY - 10 + RandomUtil.randomSigned(30), RandomUtil.randomRange(2, 5));
            applyTurn(0, target);
         }

         // caster blinks in and out around the target
         if (caster.invisible) {
            if (RandomUtil.randomBelow(5) == 0) {
               caster.invisible = false;

            }
         }
         else {
            if (RandomUtil.randomBelow(3) == 0) {
               caster.invisible = true;
               caster.posX = limitX + RandomUtil.randomSigned(30);
               caster.posY = limitY + RandomUtil.randomSigned(30);
            }
         }

         if (RandomUtil.randomBelow(5) == 0) {
            Particle particle = new Particle();
            particle.x = limitX + RandomUtil.randomSigned(30);
            particle.y = limitY + RandomUtil.randomSigned(30);
            particle.sprite = 4;
            particle.lifetime = 3;
            particle.variant = RandomUtil.randomBelow(2) == 0 ? 0 : 2;
            effects.add(particle);

            setTimedShake(3, 5, 10, false);
         }

      }
      // Marker particle at the anchor two ticks before the end, using side as its variant.
      if (tickCount == stepScale - 2) {
         Particle particle = new Particle();
         particle.x = anchorX;
         particle.y = anchorY;
         particle.sprite = 4;
         particle.lifetime = 2;

         particle.variant = side;
         effects.add(particle);
      }
      if (tickCount == stepScale) {
         caster.invisible = false;

         caster.posX = anchorX;
         caster.posY = anchorY;
      }
      for (int i = 0; i < effects.size(); i++) {
         Particle particle = (Particle) effects.get(i);

         particle.update();

         if (particle.age >= particle.lifetime) {
            effects.remove(particle);
            i--;
         }
      }
   }

   /**
    * Adds count particles to effects in a pattern chosen by kind; a kind outside 0 to 3 adds
    * nothing.
    */
   private void spawnShots(int kind, int x, int y, int count) {
      if (kind == 0) {
         for (int i = 0; i < count; i++) {
            Particle particle = new Particle();

            particle.x = x;
            particle.y = y;

            // Kind 0 is a horizontal row 7 px apart, spreading right for side 2 and left
            // otherwise; at x 200 with side 0 and count 3 it gives 200, 193, 186.
            if (side == 2) {
               particle.x += i * 7;
            }
            else {
               particle.x -= i * 7;
            }
            particle.velX = -7;
            particle.sprite = 2;
            particle.lifetime = 5;
            particle.variant = RandomUtil.randomBelow(2) == 0 ? 0 : 2;
            effects.add(particle);
         }
         return;
      }
      else if (kind == 1) {
         // Kind 1 is a vertical column 7 px apart moving at velY -5 with sprite 3, and kinds 2 and
         // 3 are columns moving at velY -3 (3 for side 0) with sprites 0 and 1 and lifetime 4.
         for (int i = 0; i < count; i++) {
            Particle particle = new Particle();

            particle.x = x;
            particle.y = y + i * 7;

            particle.velY = -5;
            particle.sprite = 3;
            particle.lifetime = 5;
            particle.variant = RandomUtil.randomBelow(2) == 0 ? 0 : 2;
            effects.add(particle);
         }
         return;
      }
      else if (kind == 2) {
         for (int i = 0; i < count; i++) {
            Particle particle = new Particle();

            particle.x = x;
            particle.y = y + i * 7;

            particle.velY = -3;
            if (side == 0) {
               particle.velY = 3;
            }
            particle.sprite = 0;
            particle.lifetime = 4;
            particle.variant = RandomUtil.randomBelow(2) == 0 ? 0 : 2;
            effects.add(particle);
         }
         return;
      }
      else if (kind == 3) {
         for (int i = 0; i < count; i++) {
            Particle particle = new Particle();

            particle.x = x;
            particle.y = y + i * 7;

            particle.velY = -3;
            if (side == 0) {
               particle.velY = 3;
            }
            particle.sprite = 1;
            particle.lifetime = 4;
            particle.variant = RandomUtil.randomBelow(2) == 0 ? 0 : 2;
            effects.add(particle);
         }
         return;
      }
   }

   /**
    * Places the caster beside the aim point, shows it, lifts caster and target over ticks 6 to 14
    * with hits at ticks 8 and 13, and ends with a shake and the caster's jumpOffset reset once
    * stepScale has passed and the particles are gone.
    */
   private void updateEntrance() {
      int x1 = 0;

      if (tickCount == 2) {

         // Scene sits 14 px right of limitX, or left for side 2, and half the caster's height
         // above limitY, while the caster stands on limitY.
         x1 = 14;
         if (side == 2) {
            x1 = -14;
         }
         posX = limitX + x1;
         posY = limitY - caster.height / 2;
         caster.posX = posX;
         caster.posY = limitY;
      }
      if (tickCount == 4) {
         caster.invisible = false;
      }
      if (tickCount == 5) {
         x1 = -14;
         if (side == 2) {
            x1 = 14;
         }

         // This cancels the tick-2 offset, bringing posX back to limitX (limitX + 14 - 14 for side
         // 0).
         posX += x1;
         for (int i = 0; i < 3; i++) {
            Particle particle = new Particle();

            particle.x = posX;
            particle.y = posY;
            if (side == 2) {
               particle.x += i * 7;
            }
            else {
               particle.x -= i * 7;
            }
            particle.velX = -10;
            particle.sprite = 2;
            particle.lifetime = 5;
            effects.add(particle);
         }
      }

      // Ticks 6 to 10 raise the caster by 0 to 40 and the target by 0 to 48; ticks 11 to 14 hold
      // them at 50 and 60 while the caster drifts 5 px per tick, left unless side is 0.
      if (tickCount > 5) {
         if (tickCount < 11) {
            caster.jumpOffset = 10 * (tickCount - 6);

            target.jumpOffset = 12 * (tickCount - 6);
         }
         else if (tickCount < 15) {
            caster.jumpOffset = 50;

            target.jumpOffset = 60;

            caster.velX = -5;
            if (side == 0) {
               caster.velX = 5;
            }
         }
      }
      if (tickCount == 8) {
         applyTurn(0, target);
      }

      // Stepping comes before the tick-13 spawn below, so those particles first move on tick 14.
      for (int i = 0; i < effects.size(); i++) {
         Particle particle = (Particle) effects.get(i);

         particle.update();

         if (particle.age >= particle.lifetime) {
            effects.remove(particle);
            i--;
         }
      }

      if (tickCount == 13) {
         applyTurn(1, target);

         for (int i = 0; i < 3; i++) {
            Particle particle = new Particle();

            particle.x = posX;
            // At tick 13 caster.jumpOffset is 50, so the column starts 50 px above posY and stacks
            // downward in 7 px steps.
            particle.y = posY - caster.jumpOffset + i * 7;

            particle.velY = -3;
            if (side == 0) {
               particle.velY = 3;
            }
            particle.sprite = 0;
            particle.lifetime = 4;
            effects.add(particle);
         }
      }

      if (tickCount >= stepScale && effects.size() == 0) {
         setTimedShake(3, 5, 10, false);

         caster.jumpOffset = 0;
         applyHits();
         return;
      }
   }

}
