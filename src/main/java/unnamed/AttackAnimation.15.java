/*
 * Runs scripted attack sequences one tick at a time. Each private method reads ticks and, at fixed
 * tick values, moves the attacker (hit) and the target, sets their elevations, calls applyMode on
 * the target and asks gameScreen to draw numbered effects on effectLayer. Horizontal offsets
 * depend on side: side 0 negates them, so one routine serves both directions. Particles kept in
 * effects3 are aged and pruned every tick, and some sequences wait for that list to empty before
 * they finish. Every sequence ends by calling applyEffects once ticks reaches maxSteps, and the
 * motion routines share bounceSpeed across ticks to lift the target.
 */
package unnamed;

/**
 * AttackAnimation - scripted attack motions. Each step moves the attacker and the
 * target, spawns particles and draws the hit effects for the current tick.
 */
public final class AttackAnimation extends Entity {
   /**
    * The character the attack is aimed at
    */
   private Character target;

   /**
    * Particle effects spawned during the attack
    */
   private ObjectList effects3;

   private int counter;

   /**
    * Step added to the target's elevation while it is lifted; halved every tick
    */
   private int bounceSpeed;

   /**
    * Charge attack: hit effects on ticks 4 and 5, then move-specific hits
    * (with rising particles for move 212). Finishes once the steps are done
    * and, for move 212, all particles are gone.
    */
   private void renderChargePhase()
   {
      // plus is the horizontal offset from the attacker to its hit effects: +28 normally, -28 when
      // side is 0. With side 0 the effect is drawn at hit.x - 28.
      int t;
      int plus = 28;
      if (side == 0) {
      plus = -28;
      }
      // On tick 4, a target that is still present gets phase -6. A type 1 target that is not in
      // state 4 is forced into state 3, and a hit effect is drawn at half of hit.height above the
      // target's y.
      if (ticks == 4) {
      if (!targetGone(2)) {
         Entity.setPhase(-6, target);
         if (target.type == 1 && target.state != 4) {
            target.state = 3;
         }
         gameScreen.drawEffect((short)8, 0,
            target.x, target.y - hit.height / 2, side,
            effectLayer);
      }
      // The y value is hit.y minus elevation, minus two thirds of the height, plus 10. With height
      // 60, (60 / 3) << 1 is 40, so the effect sits 30 above hit.y - hit.elevation.
      if (!targetGone(1)) {
         gameScreen.drawEffect((short)25, 2, hit.x + plus,
            hit.y - hit.elevation - ((hit.height / 3) << 1) + 10,
            side, effectLayer);
      }
      }

      // t uses the opposite sign from plus: +15 for side 0 and -15 otherwise. The tick 5 effect is
      // therefore placed on the other side of posX from the hit effects.
      t = -15;
      if (side == 0) {
      t = 15;
      }
      if (ticks == 5) {
      gameScreen.drawEffect((short)30, 0, posX + t, posY, 150, side,
         effectLayer);
      }
      // pendingState picks the extra hits. 83 hits once on tick 15, while 212 and 180 hit on ticks
      // 13 and 17. Any other value adds nothing beyond ticks 4 and 5.
      switch(pendingState) {
         case 83:
         if (ticks == 15) {
            setEffectRange(5, 5, 10, true);
            applyMode(2, target);
            plus = 28;
            if (side == 0) {
               plus = -28;
            }
            if (!targetGone(2)) {
               gameScreen.drawEffect((short)8, 0, target.x,
                  target.y - hit.height / 2, side,
                  effectLayer);
               gameScreen.drawEffect((short)108, 0, target.x,
                  target.y - hit.height / 2, side,
                  effectLayer);
            }
            if (!targetGone(1)) {
               gameScreen.drawEffect((short)25, 2, hit.x + plus,
                  hit.y - hit.elevation
                     - ((hit.height / 3) << 1) + 10, side,
                  effectLayer);
               gameScreen.drawEffect((short)54, 0, hit.x + plus,
                  hit.y - hit.elevation
                     - ((hit.height / 3) << 1) + 10, side,
                  effectLayer);
            }
         }
         break;
         case 212:
         {
            Particle particle;
            // Each particle is updated, and expired ones are removed. i-- keeps the loop on the
            // element that shifted into the freed slot, so removing index 2 of 5 still visits the
            // old index 3.
            for (int i = 0; i < effects3.size(); ++i) {
               particle = (Particle)effects3.get(i);
               particle.update();
               if (particle.age >= particle.lifetime) {
                  effects3.remove(particle);
                  i--;
               }
            }
            // A new particle is added on every third tick (0, 3, 6, ...) before maxSteps, and none
            // while game.frozen. Its velY is negated from a positive random value, so particles
            // start by moving up the screen.
            if (ticks < maxSteps && ticks % 3 == 0 && !game.frozen) {
               particle = new Particle();
               particle.x = posX
                  + RandomUtil.randomNonZero(15);
               particle.y = posY + 15
                  + RandomUtil.randomNonZero(5);
               particle.velX = RandomUtil.randomNonZero(2);
               particle.velY = -RandomUtil.randomInRange(1, 4);
               particle.lifetime = RandomUtil.randomInRange(10, 14);
               effects3.add(particle);
            }
            // Both strikes use the same placement. Only the second argument of the final effect
            // differs between them: 7 on tick 13 and 9 on tick 17.
            if (ticks == 13 || ticks == 17) {
               setEffectRange(5, 5, 10, true);
               applyMode(2, target);
               plus = 28;
               if (side == 0) {
                  plus = -28;
               }
               if (!targetGone(2)) {
                  gameScreen.drawEffect((short)8, 0, target.x,
                     target.y - hit.height / 2, side,
                     effectLayer);
                  gameScreen.drawEffect((short)108, 0, target.x,
                     target.y - hit.height / 2, side,
                     effectLayer);
               }
               if (!targetGone(1)) {
                  gameScreen.drawEffect((short)25, 2, hit.x + plus,
                     hit.y - hit.elevation
                        - ((hit.height / 3) << 1) + 10, side,
                     effectLayer);
                  gameScreen.drawEffect((short)54,
                     ticks == 13 ? 7 : 9, hit.x + plus,
                     hit.y - hit.elevation
                        - ((hit.height / 3) << 1) + 10, side,
                     effectLayer);
               }
            }
            break;
         }
         case 180:
         if (ticks == 13 || ticks == 17) {
            setEffectRange(5, 5, 10, true);
            applyMode(2, target);
            plus = 28;
            if (side == 0) {
               plus = -28;
            }
            if (!targetGone(2)) {
               gameScreen.drawEffect((short)8, 0, target.x,
                  target.y - hit.height / 2, side,
                  effectLayer);
               gameScreen.drawEffect((short)108, 0, target.x,
                  target.y - hit.height / 2, side,
                  effectLayer);
            }
            if (!targetGone(1)) {
               gameScreen.drawEffect((short)25, 2, hit.x + plus,
                  hit.y - hit.elevation
                     - ((hit.height / 3) << 1) + 10, side,
                  effectLayer);
               // Move 180 matches 212 except for the variant at tick 17 (6 instead of 9). It also
               // spawns no particles.
               gameScreen.drawEffect((short)54,
                  ticks == 13 ? 7 : 6, hit.x + plus,
                  hit.y - hit.elevation
                     - ((hit.height / 3) << 1) + 10, side,
                  effectLayer);
            }
         }
      }// END switch(pendingState)

      // Move 212 finishes only when ticks has reached maxSteps and its particle list is empty.
      // Spawning stops at maxSteps, so the list can only shrink from then on. Other moves finish
      // as soon as ticks reaches maxSteps.
      if (ticks >= maxSteps && (pendingState != 212
         || effects3.size() == 0)) {
      applyEffects();
      }
   }
   /**
    * Does the same work as the 212 branch of renderChargePhase, but without checking pendingState.
    * The finish test comes first, so on the tick where it passes, applyEffects runs before that
    * tick's particle update and effects.
    */
   private void renderEffectPhase()
   {
      int t;
      // Unlike renderChargePhase, this test comes before the rest of the tick's steps. The rest of
      // the method still runs after applyEffects.
      if (ticks >= maxSteps && effects3.size() == 0) {
      applyEffects();
      }
      int plus = 28;
      if (side == 0) {
      plus = -28;
      }
      if (ticks == 4) {
      if (!targetGone(2)) {
         Entity.setPhase(-6, target);
         if (target.type == 1 && target.state != 4) {
            target.state = 3;
         }
         gameScreen.drawEffect((short)8, 0,
            target.x, target.y - hit.height / 2, side,
            effectLayer);
      }
      if (!targetGone(1)) {
         gameScreen.drawEffect((short)25, 2, hit.x + plus,
            hit.y - hit.elevation - ((hit.height / 3) << 1) + 10,
            side, effectLayer);
      }
      }

      t = -15;
      if (side == 0) {
      t = 15;
      }
      if (ticks == 5) {
      gameScreen.drawEffect((short)30, 0, posX + t, posY, 150, side,
         effectLayer);
      }
      Particle particle;
      for (int i = 0; i < effects3.size(); ++i) {
      particle = (Particle)effects3.get(i);
      particle.update();
      if (particle.age >= particle.lifetime) {
      effects3.remove(particle);
      i--;
      }
      }
      if (ticks < maxSteps && ticks % 3 == 0 && !game.frozen) {
      particle = new Particle();
      particle.x = posX
         + RandomUtil.randomNonZero(15);
      particle.y = posY + 15
         + RandomUtil.randomNonZero(5);
      particle.velX = RandomUtil.randomNonZero(2);
      particle.velY = -RandomUtil.randomInRange(1, 4);
      particle.lifetime = RandomUtil.randomInRange(10, 14);
      effects3.add(particle);
      }
      if (ticks == 13 || ticks == 17) {
      setEffectRange(5, 5, 10, true);
      applyMode(2, target);
      plus = 28;
      if (side == 0) {
      plus = -28;
      }
      if (!targetGone(2)) {
      gameScreen.drawEffect((short)8, 0, target.x,
         target.y - hit.height / 2, side,
         effectLayer);
      gameScreen.drawEffect((short)108, 0, target.x,
         target.y - hit.height / 2, side,
         effectLayer);
      }
      if (!targetGone(1)) {
      gameScreen.drawEffect((short)25, 2, hit.x + plus,
         hit.y - hit.elevation - ((hit.height / 3) << 1) + 10,
         side, effectLayer);
      // The final effect uses variant 4 on tick 13 and 9 on tick 17, where the 212 branch above
      // uses 7 and 9.
      gameScreen.drawEffect((short)54,
         ticks == 13 ? 4 : 9, hit.x + plus,   hit.y - hit.elevation - ((hit.height / 3) << 1) + 10,
         side, effectLayer);
      }
      }
   }

   /**
    * Does nothing before maxSteps. From then on it draws three copies of effect 16 (variant 1) at
    * offsets 20, 13 and 5 toward the side, applies mode 1 to the target and calls applyEffects.
    */
   private void renderTripleBurst()
   {
      if (ticks >= maxSteps) {
         int plus;
         if (!targetGone(1)) {
            plus = 20;
            if (side == 0) {
               plus = -20;
            }
            gameScreen.drawEffect((short)16, 1, hit.x + plus,
               hit.y - hit.elevation
                  - hit.height / 2 - 10, side,
               effectLayer);
            plus = 13;
            if (side == 0) {
               plus = -13;
            }
            gameScreen.drawEffect((short)16, 1, hit.x + plus,
               hit.y - hit.elevation
                  - hit.height / 2 - 10, side,
               effectLayer);
            plus = 5;
            if (side == 0) {
               plus = -5;
            }
            gameScreen.drawEffect((short)16, 1, hit.x + plus,
               hit.y - hit.elevation
                  - hit.height / 2 - 10, side,
               effectLayer);
         }
         if (!targetGone(2)) {
            // This routine passes false as the last argument of setEffectRange, where the other
            // routines pass true.
            setEffectRange(3, 5, 10, false);
            applyMode(1, target);
            gameScreen.drawEffect((short)10, 0, target.x,
               target.y - target.elevation - target.height / 2, side,
               effectLayer);
         }
         applyEffects();
      }
   }
   /**
    * Follows the same shape as renderTripleBurst, with variant 0 and no setEffectRange call. Here
    * each copy sits higher than the last: the y offsets are -10, -7 and -4 below half height.
    */
   private void renderTripleBurstLow()
   {
      if (ticks >= maxSteps) {
         int plus;
         if (!targetGone(1)) {
            plus = 20;
            if (side == 0) {
               plus = -20;
            }
            gameScreen.drawEffect((short)16, 0, hit.x + plus,
               hit.y - hit.elevation
                  - hit.height / 2 - 10, side,
               effectLayer);
            // Side 0 gives -20, -13 and -5, and any other side gives 20, 13 and 5.
            plus = 13;
            if (side == 0) {
               plus = -13;
            }
            gameScreen.drawEffect((short)16, 0, hit.x + plus,
               hit.y - hit.elevation - hit.height / 2
                  - 7, side, effectLayer);
            plus = 5;
            if (side == 0) {
               plus = -5;
            }
            gameScreen.drawEffect((short)16, 0, hit.x + plus,
               hit.y - hit.elevation - hit.height / 2
                  - 4, side, effectLayer);
         }
         if (!targetGone(2)) {
            applyMode(1, target);
            gameScreen.drawEffect((short)10, 0, target.x,
               target.y - target.elevation - target.height / 2, side,
               effectLayer);
         }
         applyEffects();
      }
   }

   /**
    * Lifts the target in steps while the attacker strikes it from alternating
    * sides, then sends the attacker back. Moves 184 and 216 use their own
    * effect variants.
    */
   private void updateAttackMotion()
   {
      // Move upward and downward
      if (ticks < maxSteps && !targetGone(3)) {
         // hit.isDead is true during ticks 13-19, 23-25, 29-31 and 35-37. It is false on every
         // other tick, including the strike ticks 20, 26, 32 and 38.
         if ((ticks > 12 && ticks < 20) || (ticks > 22 && ticks < 26)
            || (ticks > 28 && ticks < 32)
            || (ticks > 34 && ticks < 38)) {
            hit.isDead = true;
         }
         else {
            hit.isDead = false;
         }
         // On tick 17 the attacker is moved level with the target's y, and the lift starts at
         // speed 8.
         if (ticks == 17) {
            hit.y = target.y;
            bounceSpeed = 8;
         }
         // On ticks 17, 18 and 19, the target's elevation grows by 8, 4 and 2, so it gains 14 in
         // total. bounceSpeed ends at 1 and is then cleared on tick 20.
         if (ticks < 20 && ticks >= 17) {
            target.elevation += bounceSpeed;
            bounceSpeed /= 2;
         }
         // During ticks 20-25, fixed elevations replace the bounce: 20 for the target and 15 for
         // the attacker.
         if (ticks >= 20 && ticks < 26) {
            bounceSpeed = 0;
            target.elevation = 20;
            hit.elevation = 15;
         }
         // First strike. The attacker is placed plus away from limitX on the side opposite its
         // facing offset (limitX - 20 for side 1, limitX + 20 for side 0). Its y is set half the
         // target's height below limitY.
         if (ticks == 20) {
            setEffectRange(5, 5, 10, true);
            int plus = 20;
            if (side == 0) {
               plus = -20;
            }
            hit.x = limitX - plus;
            hit.y = limitY + target.height / 2;
            applyMode(0, target);
            gameScreen.drawEffect((short)10, 0, target.x,
               target.y - target.elevation - target.height / 2, side,
               effectLayer);
            // The effect variant is 1 by default. Move 184 uses -1 and halves the offset to 10.
            int patchKey = 1;
            if (pendingState == 184) {
               patchKey = -1;
               plus = 10;
               if (side == 0) {
                  plus = -10;
               }
            }
            gameScreen.drawEffect((short)16, patchKey, hit.x + plus,
               hit.y - hit.elevation - hit.height / 2 - 10 + 5, side,
               effectLayer);
            // Move 216 draws an extra effect 136 at the same point as the strike effect.
            if (pendingState == 216) {
               gameScreen.drawEffect((short)136, 0, hit.x + plus,
                  hit.y - hit.elevation - hit.height / 2 - 10 + 5, side,
                  effectLayer);
            }

         }
         if (ticks >= 26 && ticks < 32) {

            target.elevation = 30;
            hit.elevation = 25;
         }
         // plus is computed after toggleDirection and hit.facing is copied from side, so both the
         // placement and the effect offset follow whatever side that call leaves.
         if (ticks == 26) {
            setEffectRange(5, 5, 10, true);
            toggleDirection();
            hit.facing = side;
            int plus = 30;
            if (side == 0) {
               plus = -30;
            }
            hit.x = limitX - plus;
            hit.y = limitY + target.height / 2;
            applyMode(0, target);
            gameScreen.drawEffect((short)10, 0, target.x,
               target.y - target.elevation - target.height / 2, side,
               effectLayer);
            // The second strike uses variant 2 (-2 for move 184, with an offset of 15), and its
            // effect sits 10 lower than the first strike's.
            int patchKey = 2;
            if (pendingState == 184) {
               patchKey = -2;
               plus = 15;
               if (side == 0) {
                  plus = -15;
               }
            }
            gameScreen.drawEffect((short)16, patchKey, hit.x + plus,
               hit.y - hit.elevation - hit.height / 2 + 5, side,
               effectLayer);

         }
         // Third strike. The elevations are raised to 40 and 35 after applyMode, and the target
         // effect switches to 19.
         if (ticks == 32) {
            toggleDirection();
            hit.facing = side;
            int plus = 20;
            if (side == 0) {
               plus = -20;
            }
            hit.x = limitX - plus;
            hit.y = limitY + target.height / 2;
            applyMode(0, target);
            target.elevation = 40;
            hit.elevation = 35;
            gameScreen.drawEffect((short)19, 0, target.x,
               target.y - target.elevation - target.height / 2, side,
               effectLayer);
            int patchKey = 1;
            if (pendingState == 184) {
               patchKey = -1;
               plus = 10;
               if (side == 0) {
                  plus = -10;
               }
            }
            gameScreen.drawEffect((short)16, patchKey, hit.x + plus,
               hit.y - hit.elevation - hit.height / 2 - 10 + 5, side,
               effectLayer);
         }
         // On tick 38, posX/posY and limitX/limitY swap. The attacker starts at the old limit and
         // heads back toward its old position. For example, posX 100, limitX 200 and plus 20 give
         // hit.x = 180 and tx = 100 - 180 = -80.
         if (ticks == 38) {
            toggleDirection();
            hit.facing = side;
            Projectile move = new Projectile();
            int plus = 20;
            if (side == 0) {
               plus = -20;
            }
            int tx = limitX, ty = limitY;
            limitX = posX;
            limitY = posY;
            posX = tx;
            posY = ty;
            tx = limitX - (posX - plus);
            ty = limitY - posY;
            hit.x = posX - plus;
            hit.y = posY;
            hit.elevation = 0;
            target.elevation = 0;
            // configure fills move from the displacement (tx, ty). Its velY is negated when copied
            // to hit, and its end point becomes the attacker's target.
            configure(tx, ty, move);
            hit.velX = move.velX;
            hit.velY = -move.velY;
            hit.targetX = move.endX;
            hit.targetY = move.endY;
         }
         // Once the attacker comes within scaleBase of its target point, its velocity is zeroed
         // and the target point is pinned to where it stands.
         if (ticks > 38
            && Character.distanceTo(hit.x, hit.y, hit.targetX,
               hit.targetY) < scaleBase) {
            hit.velX = 0;
            hit.velY = 0;
            hit.targetX = hit.x;
            hit.targetY = hit.y;
         }
      }
      else  {
         // The ending runs when ticks reaches maxSteps or targetGone(3) is true. It gives the
         // target a final mode 2 hit, draws the end effect, stops the attacker and clears
         // hit.isDead.
         if ( !targetGone(2)) {
            applyMode(2, target);
            gameScreen.drawEffect((short)19, 0, target.x,
               target.y - target.elevation - target.height / 2, side,
               effectLayer);
         }
         if ( !targetGone(1)) {
            int plus = 30;
            int t = 0;
            if (side == 0) {
               plus = -30;
            }
            // The end effect uses variant 0 by default, 2 for move 184 and 3 for move 216. The
            // last two are also drawn 10 lower.
            int patchKey = 0;
            if (pendingState == 184) {
               patchKey = 2;
               t = 10;
            }
            else if (pendingState == 216) {
               patchKey = 3;
               t = 10;
            }
            gameScreen.drawEffect((short)26, patchKey, hit.x + plus,
               hit.y - 5 + t, side, effectLayer);
            hit.velX = 0;
            hit.velY = 0;
            hit.targetX = hit.x;
            hit.targetY = hit.y;
            hit.isDead = false;
         }
         applyEffects();
      }
   }
   /**
    * Follows the same tick script as updateAttackMotion, with the move 216 effects always on. It
    * also adds strike particles, and it keeps running past maxSteps while particles remain.
    */
   private void updateAttackMotionWithEffects()
   {
      // Because the list is also checked, the tick script keeps running after maxSteps until every
      // strike particle has been removed.
      if ((ticks < maxSteps || effects3.size() != 0) && !targetGone(3)) {
         if ((ticks > 12 && ticks < 20) || (ticks > 22 && ticks < 26)
            || (ticks > 28 && ticks < 32)
            || (ticks > 34 && ticks < 38)) {
            hit.isDead = true;
         }
         else {
            hit.isDead = false;
         }
         if (ticks == 17) {
            hit.y = target.y;
            bounceSpeed = 8;
         }
         if (ticks < 20 && ticks >= 17) {
            target.elevation += bounceSpeed;
            bounceSpeed /= 2;
         }
         if (ticks >= 20 && ticks < 26) {
            bounceSpeed = 0;
            target.elevation = 20;
            hit.elevation = 15;
         }
         if (ticks == 20) {
            setEffectRange(5, 5, 10, true);
            int plus = 20;
            if (side == 0) {
               plus = -20;
            }
            hit.x = limitX - plus;
            hit.y = limitY + target.height / 2;
            applyMode(0, target);
            gameScreen.drawEffect((short)10, 0, target.x,
               target.y - target.elevation - target.height / 2, side,
               effectLayer);
            int patchKey = 0;
            gameScreen.drawEffect((short)16, 1, hit.x + plus,
               hit.y - hit.elevation - hit.height / 2 - 10 + 5, side,
               effectLayer);
            gameScreen.drawEffect((short)136, 0, hit.x + plus,
               hit.y - hit.elevation - hit.height / 2 - 10 + 5, side,
               effectLayer);
         }
         if (ticks >= 26 && ticks < 32) {
            target.elevation = 30;
            hit.elevation = 25;
         }
         if (ticks == 26) {
            setEffectRange(5, 5, 10, true);
            toggleDirection();
            hit.facing = side;
            int plus = 30;
            if (side == 0) {
               plus = -30;
            }
            hit.x = limitX - plus;
            hit.y = limitY + target.height / 2;
            applyMode(0, target);
            gameScreen.drawEffect((short)10, 0, target.x,
               target.y - target.elevation - target.height / 2, side,
               effectLayer);
            int patchKey = 0;
            gameScreen.drawEffect((short)16, 2, hit.x + plus,
               hit.y - hit.elevation - hit.height / 2 + 5, side,
               effectLayer);
         }
         if (ticks == 32) {
            toggleDirection();
            hit.facing = side;
            int plus = 20;
            if (side == 0) {
               plus = -20;
            }
            hit.x = limitX - plus;
            hit.y = limitY + target.height / 2;
             applyMode(0, target);
            target.elevation = 40;
            hit.elevation = 35;
            gameScreen.drawEffect((short)19, 0, target.x,
               target.y - target.elevation - target.height / 2, side,
               effectLayer);
             int patchKey = 0;
            gameScreen.drawEffect((short)16, 1, hit.x + plus,
               hit.y - hit.elevation - hit.height / 2 - 10 + 5, side,
               effectLayer);
         }
         if (ticks == 38) {
            toggleDirection();
            hit.facing = side;
            Projectile move = new Projectile();
            int plus = 20;
            if (side == 0) {
               plus = -20;
            }
            int tx = limitX, ty = limitY;
            limitX = posX;
            limitY = posY;
            posX = tx;
            posY = ty;
            tx = limitX - (posX - plus);
            ty = limitY - posY;
            hit.x = posX - plus;
            hit.y = posY;
            hit.elevation = 0;
            target.elevation = 0;
            configure(tx, ty, move);
            hit.velX = move.velX;
            hit.velY = -move.velY;
            hit.targetX = move.endX;
            hit.targetY = move.endY;
         }
         if (ticks > 38
            && Character.distanceTo(hit.x, hit.y, hit.targetX,
               hit.targetY) < scaleBase) {
            hit.velX = 0;
            hit.velY = 0;
            hit.targetX = hit.x;
            hit.targetY = hit.y;
         }
         // Each tick just before a strike (12-15, 22-25, 28-31, 34-37) spawns a strike particle
         // and pushes the attacker forward.
         if (ticks >= 12 && ticks <= 15) {
            spawnStrikeEffect();
         }
         else if (ticks >= 22 && ticks <= 25) {
            spawnStrikeEffect();
         }
         else if (ticks >= 28 && ticks <= 31) {
            spawnStrikeEffect();
         }
         else if (ticks >= 34 && ticks <= 37) {
            spawnStrikeEffect();
         }
         Particle particle;
         // Here a particle's age goes up by one per tick, and it is dropped once age reaches 5.
         // removeAt(i--) steps back so the element that shifts into slot i is not skipped.
         for (int i = 0; i < effects3.size(); ++i) {

            particle = (Particle)effects3.get(i);
            if ( ++particle.age >= 5) {
                effects3.removeAt(i--);
            }
         }
      }
      else  {
         if ( !targetGone(2)) {
            applyMode(2, target);
            gameScreen.drawEffect((short)19, 0, target.x,
               target.y - target.elevation - target.height / 2, side,
               effectLayer);
         }
         if ( !targetGone(1)) {
            int plus = 30;
            int patchKey = 0;
            if (side == 0) {
               plus = -30;
            }
            int t = 0;
            // The end effect always uses variant 3 shifted 10 down, matching the move 216 case of
            // updateAttackMotion.
            gameScreen.drawEffect((short)26, 3, hit.x + plus,
               hit.y - 5 + 10, side, effectLayer);
            hit.velX = 0;
            hit.velY = 0;
            hit.targetX = hit.x;
            hit.targetY = hit.y;
            hit.isDead = false;
         }
         // Debug message that is built but never used
         new StringBuffer("vecSubEff size = ").append(effects3.size()).toString();

         applyEffects();
      }
   }

   /**
    * Adds a particle 2 below the attacker. Its frame advances every two ticks from tick 12: tick
    * 15 gives frame 1 and tick 37 gives 12, clamped to Constants.frameCount - 1.
    */
   private void spawnStrikeEffect()
   {
      Particle particle = new Particle(hit.x, hit.y + 2);
      particle.frame = (ticks - 12) / 2;
      if (particle.frame >= Constants.frameCount) {
         particle.frame = Constants.frameCount - 1;
      }
      effects3.add(particle);
      // Push the attacker along its facing side
      if (side == 0) {
         // Unary minus binds before the shift, so this is (-speed) << 2, or -4 times speed. A
         // speed of 3 gives -12.
         hit.velX = -hit.speed << 2;
      }
      else {
         hit.velX = (hit.speed << 2);
      }
   }

   /**
    * Runs a shorter form of the lift-and-strike script, 10 ticks earlier: the bounce starts on
    * tick 7 and strikes land on ticks 10, 16 and 22. There is no tick 38 return trip, so posX and
    * limitX are never swapped.
    */
   private void updateSpecialMotion()
   {
      // Move upward and downward
      if (ticks < maxSteps && !targetGone(3)) {
         // hit.isDead is true during ticks 3-9, 13-15 and 19-21.
         if ((ticks > 2 && ticks < 10) || (ticks > 12 && ticks < 16)
            || (ticks > 18 && ticks < 22)) {
            hit.isDead = true;
         }
         else {
            hit.isDead = false;
         }
         if (ticks == 7) {
            hit.y = target.y;
            bounceSpeed = 8;
         }
         // On ticks 7, 8 and 9 the target gains 8, 4 and 2 elevation, as in the longer script.
         if (ticks < 10 && ticks >= 7) {
            target.elevation += bounceSpeed;
            bounceSpeed /= 2;
         }
         if (ticks >= 10 && ticks < 16) {
            bounceSpeed = 0;
            target.elevation = 20;
            hit.elevation = 15;
         }
         if (ticks == 10) {
            setEffectRange(5, 5, 10, true);
            int plus = 20;
            if (side == 0) {
               plus = -20;
            }
            hit.x = limitX - plus;
            hit.y = limitY + target.height / 2;
            applyMode(0, target);
            gameScreen.drawEffect((short)10, 0, target.x,
               target.y - target.elevation - target.height / 2, side,
               effectLayer);
            gameScreen.drawEffect((short)16, 1, hit.x + plus,
               hit.y - hit.elevation - hit.height / 2 - 10 + 5, side,
               effectLayer);
         }
         if (ticks >= 16 && ticks < 22) {
            target.elevation = 30;
            hit.elevation = 25;
         }
         if (ticks == 16) {
            setEffectRange(5, 5, 10, true);
            toggleDirection();
            hit.facing = side;
            int plus = 30;
            if (side == 0) {
               plus = -30;
            }
            hit.x = limitX - plus;
            hit.y = limitY + target.height / 2;
            applyMode(0, target);
            gameScreen.drawEffect((short)10, 0, target.x,
               target.y - target.elevation - target.height / 2, side,
               effectLayer);
            gameScreen.drawEffect((short)16, 2, hit.x + plus,
               hit.y - hit.elevation - hit.height / 2 + 5, side,
               effectLayer);
         }
         if (ticks == 22) {
            toggleDirection();
            hit.facing = side;
            int plus = 20;
            if (side == 0) {
               plus = -20;
            }
            hit.x = limitX - plus;
            hit.y = limitY + target.height / 2;
            applyMode(0, target);
            target.elevation = 40;
            hit.elevation = 35;
            gameScreen.drawEffect((short)19, 0, target.x,
               target.y - target.elevation - target.height / 2, side,
               effectLayer);
            gameScreen.drawEffect((short)16, 1, hit.x + plus,
               hit.y - hit.elevation - hit.height / 2 - 10 + 5, side,
               effectLayer);
            // On the third strike, a target that is still present is hit with mode 0 and then at
            // once with mode 2. The closing hit therefore lands here, not in the ending branch.
            if ( !targetGone(2)) {
               applyMode(2, target);
               gameScreen.drawEffect((short)19, 0, target.x,
                  target.y - target.elevation - target.height / 2, side,
                  effectLayer);

            }
         }
         // After tick 23, the attacker stops once it is within scaleBase of hit.targetX/targetY.
         // This method never sets those fields itself.
         if (ticks > 23
            && Character.distanceTo(hit.x, hit.y, hit.targetX,
               hit.targetY) < scaleBase) {
            hit.velX = 0;
            hit.velY = 0;
            hit.targetX = hit.x;
            hit.targetY = hit.y;
         }
      }
      else  {
         // The ending draws effect 26 (variant 2 for move 184, otherwise 0) and effect 108 variant
         // 3 higher up at y - 35. It then stops the attacker and clears hit.isDead before
         // applyEffects.
         if ( !targetGone(1)) {
            int plus = 30;
            if (side == 0) {
               plus = -30;
            }
            int patchKey = 0;
            if (pendingState == 184) {
               patchKey = 2;
            }
            gameScreen.drawEffect((short)26, patchKey, hit.x + plus,
               hit.y - 5, side, effectLayer);
            gameScreen.drawEffect((short)108, 3, hit.x + plus,
               hit.y - 35, side, effectLayer);
            hit.velX = 0;
            hit.velY = 0;
            hit.targetX = hit.x;
            hit.targetY = hit.y;
            hit.isDead = false;
         }
         applyEffects();
      }
   }
}
