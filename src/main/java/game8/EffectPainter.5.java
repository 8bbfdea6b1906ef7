/*
 * Runs one tick of a visual effect: advance() bumps the inherited elapsed counter, then switches
 * on the inherited type code to move the effect, age or cull its particle list, spawn follow-up
 * effects through GameScreen.addEffect or EffectSpawner.spawn, and call finish() once that type's
 * end condition holds. Many types end when elapsed reaches duration; others also wait for the
 * particle list to drain, or compare Game.clock with startTime against timeLimit. Several types
 * pin themselves to a target unit each tick, and some write back into that unit or the player.
 * Per-type progress is kept across ticks in elapsed, the position and velocity fields, the
 * particle list and counters such as phase, state and sequenceIndex.
 */
package game8;

public final class EffectPainter extends Actor2 {

  // sub-type of the effect; meaning depends on the effect type
  private byte effectType = 0;
  /**
   * Holds Particle or Shot objects depending on the type: types 7, 96 and 126 cast every entry to
   * Shot and the rest cast to Particle, so one effect must only ever hold the kind its type
   * expects.
   */
  private ObjectList particles = new ObjectList();
  /**
   * Used only by type 161: it pulls both the 20-tick jitter window and the burst tick earlier,
   * e.g. leadFrames 5 with burstDelay 3 jitters until elapsed 15 and bursts at elapsed 18.
   */
  private int leadFrames = 0;
  /**
   * Extra ticks after tick 20 (less leadFrames) before type 161 releases its particle burst.
   */
  private int burstDelay;
  /**
   * Unit the effect follows or acts on. Many types test it for null and skip following, but types
   * 49, 56, 70, 127 and 162 read its fields without a check, so those types need it set when they
   * reach those steps.
   */
  private Unit target;
  /**
   * Type 88 indexes this by elapsed before its end check, so the array must be longer than
   * duration; type 119 uses its length as each particle's lifetime.
   */
  private int[] animationCells;
  /**
   * Clock reading the timed types compare with Game.clock; the difference is divided by 1000 for
   * types 130, 131, 150 and 152, by 100 for type 156, and used raw for type 96, so timeLimit's
   * unit depends on the type.
   */
  private long startTime;
  private int timeLimit;
  /**
   * Frame numbers that type 166 steps through one per tick, with sequenceIndex as the cursor.
   */
  private int[] frameSequence;
  private int sequenceIndex;

  /**
   * Called once per tick. elapsed is incremented before the switch, so the first call sees elapsed
   * 1 and tests such as elapsed == 1 fire on that first call. The switch is the last statement, so
   * break and return end the tick the same way; cases that call finish() without returning still
   * run the rest of their case that tick.
   */
  public final void advance() {
    elapsed++;
    switch (type) {
      // plain timed effects: they end once their duration has passed
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 8:
      case 9:
      case 10:
      case 12:
      case 19:
      case 20:
      case 26:
      case 34:
      case 42:
      case 45:
      case 46:
      case 52:
      case 53:
      case 57:
      case 58:
      case 61:
      case 63:
      case 64:
      case 65:
      case 66:
      case 68:
      case 71:
      case 77:
      case 80:
      case 81:
      case 82:
      case 86:
      case 89:
      case 90:
      case 91:
      case 92:
      case 100:
      case 109:
      case 118:
      case 121:
      case 122:
      case 123:
      case 124:
      case 125:
      case 133:
      case 134:
      case 136:
      case 139:
      case 141:
      case 148:
      case 149:
      case 151:
      case 159:
      case 170:
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 6:
        // Effect type 3 leaves a trail of particles behind the moving effect; other effect types
        // skip straight to the motion step.
        if (effectType == 3) {
          // After particles.remove(i) the index is stepped back, so the next particle still ages
          // that tick.
          for (int i = 0; i < particles.size(); i++) {
            Particle p = (Particle) particles.get(i);
            p.age++;
            // A trail particle is dropped once its age reaches the trail animation's frameTicks,
            // so each one lives exactly one pass of that animation.
            if (p.age >= trailAnim.frameTicks) {
              particles.remove(i);
              i--;
            }
          }
          // A new trail particle is laid every third tick while the effect is still running and
          // the game is not frozen.
          if (elapsed < duration && elapsed % 3 == 0 && !Game.frozen) {
            Particle p = new Particle(posX, posY);
            particles.add(p);
          }
        }
        // Position is advanced with the old velocity before accel is added to velY, giving a
        // constant downward (or upward, if accel is negative) pull.
        posX += velX;
        posY += velY;
        velY += accel;
        // With a trail, the effect outlives its duration until the last trail particle has aged
        // out, so the trail fades instead of vanishing.
        if (elapsed >= duration && (effectType != 3 || particles.size() == 0)) {
          if (type == 128) {
            GameScreen.addEffect((short) 92, 0, posX / 100, posY / 100, facing, player);
          }
          finish();
          return;
        }
        break;
      case 7:
        // When a shot reaches its lifetime it is removed by identity and an effect 1 is spawned at
        // its hit point; stepping i back keeps the shot that slid into slot i from being skipped
        // this tick.
        for (int i = 0; i < particles.size(); i++) {
          Shot shot = (Shot) particles.get(i);
          shot.update();
          if (shot.age >= shot.lifetime) {
            particles.removeItem(shot);
            EffectSpawner.spawn((short) 1, 0, shot.hitX, shot.hitY, facing, player);
            i--;
          }
        }
        // Four shots are fired, at ticks 10, 13, 16 and 19, each aimed at a point 140 units ahead
        // of the caster along its heading (to the left when heading is 0).
        if (elapsed == 10 || elapsed == 13 || elapsed == 16 || elapsed == 19) {
          destX = posX + (caster.heading == 0 ? -140 : 140);
          destY = posY;
          computeHeading();
          int dx = destX - posX;
          int dy = destY - posY;
          // The angle of the aim vector picks the shot's kind, so its sprite matches the direction
          // it flies.
          int angle = MathUtil.atan2(dx, dy);
          Shot shot = aimShot(dx, dy, new Shot());
          shot.kind = angleToKind(angle);
          particles.add(shot);
          EffectSpawner.spawn((short) 3, 0, posX, posY, facing, player);
        }
        // Ending waits for every fired shot to land, so the last impact effect is never cut off.
        if (elapsed >= duration && particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 11:
        updateType11();
        return;
      case 13:
        updateType13();
        return;
      case 14:
      case 18:
        // Moves vertically only; the x position stays where the effect was created.
        posY += velY;
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 15:
        // Three spawns at ticks 5, 10 and 15 are placed ahead of the caster, mirrored to the left
        // when facing is 0; the outer two sit 20 ahead and 10 units higher than the middle one,
        // which is 30 ahead and uses variant 2.
        if (elapsed == 5) {
          int offset = 20;
          if (facing == 0) {
            offset = -20;
          }
          EffectSpawner.spawn((short) 16, 1, posX + offset, caster.posY - caster.height / 2 - 10 + 5, facing, player);
        }
        if (elapsed == 10) {
          int offset = 30;
          if (facing == 0) {
            offset = -30;
          }
          EffectSpawner.spawn((short) 16, 2, posX + offset, caster.posY - caster.height / 2 + 5, facing, player);
        }
        if (elapsed == 15) {
          int offset = 20;
          if (facing == 0) {
            offset = -20;
          }
          EffectSpawner.spawn((short) 16, 1, posX + offset, caster.posY - caster.height / 2 - 10 + 5, facing, player);
        }
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 16:
      case 72:
        posX += velX;
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 17:
        // Lingers six ticks past its duration.
        if (elapsed >= duration + 6) {
          finish();
          return;
        }
        break;
      case 21:
      case 105:
        updateType21();
        return;
      case 22:
        updateType22();
        return;
      case 23:
        updateType23();
        return;
      case 24:
        updateType24();
        return;
      case 25:
        updateType25();
        return;
      case 27:
        updateType27();
        return;
      case 28:
        posY += velY;
        // finish() here does not return, so the spawn and target-following below still run on the
        // final tick.
        if (elapsed >= duration) {
          finish();
        }
        // Spawns at ticks 3, 9 and 15 only, each at a random horizontal spread around the effect.
        if (elapsed % 6 == 3 && elapsed < 16) {
          GameScreen.addEffect((short) 50, 0, posX + MathUtil.randomSpread(20), posY, facing, player);
        }
        // While the target exists and its state is not 4, the effect is snapped to the target's
        // mid-height, overriding the vertical move made above.
        if (target != null && target.state != 4) {
          posX = target.posX;
          posY = target.posY - target.height / 2;
          return;
        }
        break;
      case 29:
        updateType29();
        return;
      case 30:
      case 144:
      case 145:
        updateType30();
        return;
      case 31:
        posY += velY;
        // At tick 6 a single mode-1 particle is created with zero speed and lifetime 10; mode-1
        // particles copy velY each tick, so from tick 8, when velY becomes -25, it rises with the
        // effect.
        if (elapsed == 6) {
          Particle p = new Particle(posX, posY);
          p.vy = 0;
          p.mode = 1;
          p.variant = 0;
          p.lifetime = 10;
          particles.add(p);
        }
        if (elapsed == 8) {
          velY = -25;
        }
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          if (p.mode == 1) {
            p.vy = velY;
          }
          if (p.age >= p.lifetime) {
            particles.removeItem(p);
            i--;
          }
        }
        // At ticks 2, 5 and 8 four mode-0 particles are scattered around the effect with random
        // upward speeds, random animation frames and random lifetimes; the effect ends only after
        // all of them expire.
        if (elapsed < 10 && elapsed % 3 == 2) {
          for (int i = 0; i < 4; i++) {
            Particle p = new Particle(posX + MathUtil.randomSpread(20), posY - MathUtil.random(30) + 10);
            p.vy = -2 - MathUtil.random(4);
            p.mode = 0;
            p.variant = MathUtil.random(mainAnim.frameCount);
            p.lifetime = MathUtil.randomBetween(12, 20);
            particles.add(p);
          }
        }
        if (elapsed >= duration && particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 32:
        // After tick 5 the effect follows the target's feet; for the first five ticks it moves on
        // its own velocity.
        if (target != null && elapsed > 5) {
          posX = target.posX;
          posY = target.posY;
        }
        // Particles are spawned on ticks 1 and 2 and then on every tick with elapsed % 3 == 2,
        // about 72 units above the effect and falling, until the duration is reached.
        if (elapsed < duration && (elapsed % 3 == 2 || elapsed < 3)) {
          for (int i = 0; i < 4; i++) {
            Particle p = new Particle(posX + MathUtil.randomSpread(20), posY + MathUtil.random(30) - 72);
            p.vy = 2 + MathUtil.random(4);
            p.mode = 0;
            p.variant = MathUtil.random(mainAnim.frameCount);
            p.lifetime = MathUtil.randomBetween(12, 20);
            particles.add(p);
          }
        }
        if (elapsed == 5) {
          velY = 0;
        }
        posY += velY;
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          if (p.mode == 1) {
            p.vy = velY;
          }
          if (p.age >= p.lifetime) {
            particles.removeItem(p);
            i--;
          }
        }
        if (elapsed >= duration && particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 33:
        // Every fifth tick a variant-2 effect 25 is spawned 28 units in front of the player
        // (behind for facing 0), at two thirds of the player's height above its lifted position;
        // for height 60, (60 / 3) << 1 is 40.
        if (elapsed % 5 == 0) {
          int offset = 28;
          if (facing == 0) {
            offset = -28;
          }
          int extraLift = 0;
          EffectSpawner.spawn((short) 25, 2, player.posX + offset,
              player.posY - player.lift - (player.height / 3 << 1) + 10, facing, player);
        }
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 35:
        if (elapsed >= duration && particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 36:
        // Moves on every tick up to and including duration, then finishes on the following tick.
        if (elapsed <= duration) {
          posX += velX;
          posY += velY;
        }
        if (elapsed > duration) {
          finish();
          return;
        }
        break;
      case 37:
        updateType37();
        return;
      case 38:
      case 138:
        updateType38();
        return;
      case 39:
        // Hovers 20 units above the target's head while the target is set.
        if (target != null) {
          posX = target.posX;
          posY = target.posY - target.height - 20;
        }
        // On expiry hands over to effect 40, passing the target's team, rank and this effect's
        // variant, plus an effect 108 variant 8 at the target's middle; without a target effect 40
        // is spawned at this effect's last position instead.
        if (elapsed > duration) {
          finish();
          if (target != null) {
            GameScreen.addEffect((short) 40, effectType, target.posX, target.posY - target.height - 20, target.team,
                target.rank, effectType, player);
            GameScreen.addEffect((short) 108, 8, target.posX, target.posY - target.height / 2, (byte) 0, player);
            return;
          }
          GameScreen.addEffect((short) 40, effectType, posX, posY, facing, player);
          return;
        }
        break;
      case 40: {
        if (target != null) {
          posX = target.posX;
          posY = target.posY - target.height - 20;
          if (elapsed == 4) {
            GameScreen.addEffect((short) 38, 0, target.posX, target.posY - target.height / 2, facing, player);
          }
        }
        // On tick 4, if the map tile 85 units below the effect is 0 or 2, three effects are
        // spawned in a row 75 units below, 10 units apart; this is skipped while the game is
        // frozen.
        if (elapsed == 4 && !Game.frozen) {
          int tile = Game.map.tileAt(posX, posY + 85);
          if (tile == 0 || tile == 2) {
            GameScreen.addEffect((short) 63, 0, posX - 10, posY + 75, facing, player);
            GameScreen.addEffect((short) 110, 0, posX, posY + 75, facing, player);
            GameScreen.addEffect((short) 63, 0, posX + 10, posY + 75, facing, player);
          }
        }
        if (elapsed > duration) {
          finish();
          return;
        }
        break;
      }
      case 41:
        // Variant 1 snaps above the target on the first tick and spawns effect 39 at the same
        // spot; other variants only wait out the duration plus one tick.
        if (effectType == 1 && elapsed == 1 && target != null) {
          posX = target.posX;
          posY = target.posY - target.height - 20;
          GameScreen.addEffect((short) 39, 0, target.posX, target.posY - target.height - 20, target.team, target.rank,
              (byte) 0, player);
        }
        if (elapsed > duration) {
          finish();
          return;
        }
        break;
      case 44:
        // Works like type 33 but follows the caster, spawns effect 35 every fourth tick and uses a
        // 25-unit forward offset.
        if (elapsed % 4 == 0) {
          int offset = 25;
          if (facing == 0) {
            offset = -25;
          }
          EffectSpawner.spawn((short) 35, 0, caster.posX + offset,
              caster.posY - caster.lift - (caster.height / 3 << 1) + 10, facing, player);
        }
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 47:
        // Has no duration check: the effect ends on the first tick its particle list is empty,
        // including the first tick if it was created with none.
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          if (p.age >= p.lifetime) {
            particles.removeItem(p);
            i--;
          }
        }
        if (particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 48:
      case 50:
      case 120:
        // Particles fall by gaining one unit of downward speed after each update; they are never
        // removed early, and the effect ends on duration alone.
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          p.vy++;
        }
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 49:
        posX += velX;
        posY += velY;
        // On arrival spawns effect 50 on the target's middle and calls pulse with 2 on the target
        // before ending.
        if (elapsed >= duration) {
          GameScreen.addEffect((short) 50, 0, target.posX, target.posY - target.height / 2, facing, player);
          pulse(2, target);
          finish();
          return;
        }
        break;
      case 51:
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 54:
        updateType54();
        return;
      case 55:
        if (target != null) {
          posX = target.posX;
          posY = target.posY;
        }
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 56:
        // On tick 3, unless the target's state is 4, the target is moved to the effect's position,
        // with both its current and previous coordinates overwritten.
        if (elapsed == 3 && target != null && target.state != 4) {
          target.posX = posX;
          target.posY = posY;
          target.prevX = posX;
          target.prevY = posY;
        }
        if (elapsed >= duration) {
          target.dirty = false;
          finish();
          return;
        }
        break;
      case 59:
        updateType59();
        return;
      case 60:
      case 107:
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
        }
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 62:
        // Lays a particle on every odd tick until duration - 20: the first one gets variant 0, the
        // one laid exactly at duration - 20 gets variant 2, and the rest get variant 1. For
        // duration 41, particles appear at ticks 1, 3 … 21 with tick 21 as variant 2; with an even
        // duration no particle gets variant 2.
        if (elapsed <= duration - 20 && elapsed % 2 == 1) {
          Particle p = new Particle(posX, posY);
          if (elapsed == 1) {
            p.variant = 0;
          } else if (elapsed == duration - 20) {
            p.variant = 2;
          } else {
            p.variant = 1;
          }
          particles.add(p);
        }
        posX += velX;
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 69:
      case 83:
        // Lifetime is measured on Game.clock from spawnClock instead of elapsed, and the bobbing
        // still runs on the tick finish() is called.
        if (Game.clock - spawnClock >= lifespan) {
          finish();
        }
        // particles bob between y = -30 and y = 0
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          if (p.vy > 0 && p.y >= 0 || p.vy < 0 && p.y <= -30) {
            p.vy = -p.vy;
          }
          p.y += p.vy;
        }
        return;
      case 70:
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          if (p.vy > 0 && p.y >= 0 || p.vy < 0 && p.y <= -30) {
            p.vy = -p.vy;
          }
          p.y += p.vy;
        }
        // At tick 30 the target is moved to the stored destination point.
        if (elapsed == 30) {
          target.posX = destX;
          target.posY = destY;
        }
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 73:
      case 74:
        // Each variant 0 to 4 moves one coordinate of the start point and one of the destination
        // point by accel per tick, in the directions chosen below; any other variant leaves both
        // points unchanged.
        if (effectType == 3) {
          posX += accel;
          destY += accel;
        } else if (effectType == 0) {
          destX -= accel;
          posY += accel;
        } else if (effectType == 1) {
          posX -= accel;
          destY -= accel;
        } else if (effectType == 2) {
          destX += accel;
          posY -= accel;
        } else if (effectType == 4) {
          destX += accel;
          posY += accel;
        }
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 75:
      case 78:
        // The effect stays put for its first 10 ticks, then moves on its velocity.
        if (elapsed > 10) {
          posX += velX;
          posY += velY;
        }
        // Variant 1 emits nothing, variant 0 emits one particle per tick, and other variants emit
        // a random count; emission and the end check both run 10 ticks past duration, and ending
        // also waits for the particles to expire.
        if (effectType != 1 && elapsed < duration + 10) {
          int num = MathUtil.randomBetween(1, 4);
          if (effectType == 0) {
            num = 1;
          }
          for (int i = 0; i < num; i++) {
            Particle p = new Particle(posX + MathUtil.randomSpread(4), posY + MathUtil.randomSpread(4));
            p.variant = MathUtil.random(3);
            p.vy = -1 + MathUtil.random(3);
            p.vx = MathUtil.randomSpread(2);
            p.lifetime = 8 + MathUtil.random(4);
            particles.add(p);
          }
        }
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          p.vy++;
          if (p.age >= p.lifetime) {
            particles.removeItem(p);
            i--;
          }
        }
        if (elapsed >= duration + 10 && particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 76:
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          if (p.age >= p.lifetime) {
            particles.removeItem(p);
            i--;
          }
        }
        if (particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 79:
        posY += velY;
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 84:
        // A particle past its lifetime switches to variant 2 two ticks later, to variant 3 four
        // ticks later, and is removed six ticks later, giving a short fade sequence.
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          if (p.age > p.lifetime) {
            if (p.age - p.lifetime == 2) {
              p.variant = 2;
            }
            if (p.age - p.lifetime == 4) {
              p.variant = 3;
            }
            if (p.age - p.lifetime == 6) {
              particles.removeItem(p);
              i--;
            }
          }
        }
        if (particles.size() == 0 && elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 85:
        updateType85();
        return;
      case 87:
      case 128:
        // Position is advanced before velocity, as in type 6. For type 128 position is kept in
        // hundredths, which is why it is divided by 100 when effect 92 is spawned at the end.
        posX += velX;
        posY += velY;
        velY += accel;
        if (elapsed >= duration) {
          if (type == 128) {
            GameScreen.addEffect((short) 92, 0, posX / 100, posY / 100, facing, player);
          }
          finish();
          return;
        }
        break;
      case 88:
        posY += velY;
        // The effect stays still until the animation cell for the current tick is 4, then falls 3
        // units per tick for the rest of its life.
        if (velY == 0 && animationCells[elapsed] == 4) {
          velY = 3;
        }
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 93:
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          p.vy++;
          if (p.age >= p.lifetime) {
            particles.removeItem(p);
            i--;
          }
        }
        // Ends as soon as every particle has expired, whatever the duration.
        if (elapsed > 0 && particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 95:
        // Particles rise until they are more than 60 units above their origin, then jump back to
        // it; this case never calls finish().
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          if (p.y < p.originY - 60) {
            p.y = p.originY;
          }
        }
        return;
      case 96:
        for (int i = 0; i < particles.size(); i++) {
          // Each shot flies on its own velocity until its lifetime, then is pinned to the target's
          // middle.
          Shot shot = (Shot) particles.get(i);
          shot.age++;
          if (shot.age < shot.lifetime) {
            shot.x += shot.vx;
            shot.y += shot.vy;
          } else {
            if (target != null) {
              shot.vx = 0;
              shot.vy = 0;
              shot.x = target.posX;
              shot.y = target.posY - target.height / 2;
            }
            // Once a shot has landed, the effect ends when there is no target, the target's state
            // is 4 or the target can move; clearing the list also ends this loop, since its size
            // drops to zero.
            if (target == null || target.state == 4 || target.canMove()) {
              particles.clear();
              finish();
            }
          }
        }
        // When the raw clock time since startTime reaches timeLimit, every remaining shot spawns
        // three effect-4 bursts at x offsets -20, 0 and +20 with y offsets -20, 0 and -20, forming
        // a V, before the effect ends.
        if (Game.clock - startTime >= timeLimit) {
          for (int i = 0; i < particles.size(); i++) {
            Shot shot = (Shot) particles.get(i);
            for (int d = 0; d < 3; d++) {
              GameScreen.addEffect((short) 4, 0, shot.x - 20 + d * 20, shot.y - 20 + d % 2 * 20, facing, player);
            }
          }
          particles.clear();
          finish();
          return;
        }
        break;
      case 97:
        posX += velX;
        posY += velY;
        // The hit effect on the target is spawned exactly at duration, and the effect lingers five
        // more ticks.
        if (elapsed == duration && target != null) {
          GameScreen.addEffect((short) 35, 0, target.posX, target.posY - target.height / 2, facing, player);
        }
        if (elapsed >= duration + 5) {
          finish();
          return;
        }
        break;
      case 98:
      case 99:
        // A particle is added every third tick until five ticks before duration; each lives five
        // ticks. The end check runs before aging, so the effect ends the tick after its last
        // particle is removed.
        if (elapsed % 3 == 0 && elapsed <= duration - 5) {
          Particle p = new Particle(posX + MathUtil.randomSpread(30), posY + MathUtil.randomSpread(10));
          particles.add(p);
        }
        if (elapsed >= duration && particles.size() == 0) {
          finish();
        }
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.age++;
          if (p.age >= 5) {
            particles.removeItem(p);
            i--;
          }
        }
        return;
      case 101:
      case 104:
        // Two bursts of rising particles, at ticks 3 and 6, each with a random count; particles
        // are removed once their age exceeds their lifetime.
        if (elapsed == 3 || elapsed == 6) {
          int num = MathUtil.randomBetween(4, 7);
          for (int i = 0; i < num; i++) {
            Particle p = new Particle(posX + MathUtil.randomSpread(20), posY + MathUtil.randomSpread(10));
            p.lifetime = MathUtil.randomBetween(8, 11);
            p.vy = -MathUtil.randomBetween(5, 7);
            particles.add(p);
          }
        }
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          if (p.age > p.lifetime) {
            particles.removeItem(p);
            i--;
          }
        }
        if (particles.size() == 0 && elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 102:
        // Keeps 6 units to the right of the target's centre line for variant 0 and 6 to the left
        // otherwise, 14 units below mid-height.
        if (target != null) {
          if (effectType == 0) {
            posX = target.posX + 6;
          } else {
            posX = target.posX - 6;
          }
          posY = target.posY - target.height / 2 + 14;
        }
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 103:
        if (elapsed == 15) {
          // glow is set to -1 at tick 15 and left there for the rest of the effect.
          glow = -1;
        }
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 106:
        // While this effect runs, a target in state 4 is put into state 2 at frame 10 on every
        // tick.
        if (target != null && target.state == 4) {
          target.state = 2;
          target.frame = 10;
        }
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 108:
        // Gravity is applied every other tick of each particle's age, so particles fall at half
        // the rate of types 48 and 168.
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          if (p.age % 2 == 0) {
            p.vy++;
          }
          p.update();
        }
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 110:
      case 115:
        updateType110();
        return;
      case 111:
        // Particle coordinates are relative to the effect, which rides on the target; particles
        // are removed once they rise above y = -210.
        if (target != null) {
          posX = target.posX;
          posY = target.posY;
        }
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          if (p.y < -210) {
            particles.remove(i);
            i--;
          }
        }
        // Three fast-rising particles are added on each odd tick with random animation frames.
        if (elapsed % 2 == 1) {
          for (int i = 0; i < 3; i++) {
            Particle p = new Particle(MathUtil.randomSpread(20), -5 + MathUtil.random(10));
            p.vy = -MathUtil.randomBetween(12, 20);
            p.variant = MathUtil.random(mainAnim.frameCount);
            particles.add(p);
          }
        }
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 112:
        // phase ramps from 0 to 3 over the last six ticks. For duration 20: tick 14 gives 3 - 6 /
        // 2 = 0, tick 15 gives 3 - 5 / 2 = 1, tick 18 gives 2 and tick 20 gives 3; earlier ticks
        // stay at 0.
        if (elapsed >= duration - 6) {
          phase = 3 - (duration - elapsed) / 2;
        } else {
          phase = 0;
        }
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 113:
        // On tick 1 an effect 63 variant 3 is spawned at the centre.
        if (elapsed == 1) {
          GameScreen.addEffect((short) 63, 3, posX, posY, facing, player);
        }
        // On ticks 1 to 7 a ring of spokes is added each tick: 4 by default, 5 for variant 1 with
        // spoke 0 highlighted, or 8 for variant 2 with even spokes highlighted, giving angle steps
        // of 90, 72 or 45.
        if (elapsed < 8) {
          int index = 0;
          int count = 4;
          int highlighted = -1;
          if (effectType == 1) {
            count = 5;
            highlighted = 0;
          } else if (effectType == 2) {
            count = 8;
          }
          int angleStep = 360 / count;
          int startAngle = MathUtil.random(angleStep);
          // spokes spreading out on an ellipse, coordinates kept in thousandths
          for (int n = 0; n < count; n++) {
            Particle p = new Particle();
            p.x = posX * 1000
                + MathUtil.cos(MathUtil.normalizeAngle(startAngle + angleStep * n) + elapsed * 5) * elapsed * accel;
            p.y = posY * 1000
                + MathUtil.sin(MathUtil.normalizeAngle(startAngle + angleStep * n) + elapsed * 5) * elapsed
                    * (accel - 4);
            int currentFrame = elapsed;
            p.mode = 0;
            p.renderMode = 1;
            if (effectType == 2) {
              if (n % 2 == 0) {
                p.variant = 1;
              }
            } else if (highlighted == n) {
              p.variant = 1;
            }
            particles.add(p);
          }
        }
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.age++;
          // On its first aged tick each mode-0 spoke checks the tile under it: a tile other than 0
          // or 2 hides it, otherwise an effect 66 is spawned there; a random roll may also add an
          // effect 110.
          if (p.age == 1) {
            if (p.mode == 0) {
              int tile = Game.map.tileAt(p.x / 1000, p.y / 1000);
              if (tile != 0 && tile != 2) {
                p.hidden = true;
              } else {
                GameScreen.addEffect((short) 66, p.variant == 1 ? 0 : 1, p.x / 1000, p.y / 1000, facing, player);
              }
            }
            if (MathUtil.random(6) == 0) {
              GameScreen.addEffect((short) 110, p.variant == 1 ? 0 : 1, p.x / 1000, p.y / 1000, facing, player);
            }
          }
          // A spoke is removed when age / 3 reaches the animation's frameTicks (each animation
          // tick lasts three updates) or as soon as it is hidden.
          if (p.age / 3 >= mainAnim.frameTicks || p.hidden) {
            particles.removeItem(p);
            i--;
          }
        }
        if (elapsed >= duration && particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 114:
        posX += velX;
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 116:
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          if (p.age >= p.lifetime) {
            particles.removeItem(p);
            i--;
          }
        }
        // Two emitters run until duration: every fifth tick from tick 1 a random roll may add a
        // long-lived particle within 10 units, and every fourth tick from tick 1 a short-lived
        // particle is added within 15 units.
        if (elapsed % 5 == 1 && elapsed < duration && MathUtil.random(2) == 0) {
          Particle p = new Particle();
          p.x = posX + MathUtil.randomSpread(10);
          p.y = posY + MathUtil.random(20);
          p.vx = MathUtil.randomSpread(3);
          p.vy = -MathUtil.randomBetween(3, 7);
          p.lifetime = MathUtil.randomBetween(12, 18);
          particles.add(p);
        }
        if (elapsed % 4 == 1 && elapsed < duration) {
          Particle p = new Particle();
          p.x = posX + MathUtil.randomSpread(15);
          p.y = posY + MathUtil.random(20);
          p.vx = MathUtil.randomSpread(3);
          p.vy = -MathUtil.randomBetween(3, 7);
          p.lifetime = MathUtil.randomBetween(4, 7);
          particles.add(p);
        }
        if (elapsed >= duration && particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 117:
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 119:
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          if (p.age >= p.lifetime) {
            particles.remove(i);
            i--;
          }
        }
        // Every third tick a particle leaves the effect at 6 units per tick in the facing
        // direction (left for facing 0); its lifetime equals the number of animation cells, so it
        // plays them once.
        if (elapsed % 3 == 0 && elapsed < duration) {
          Particle p = new Particle();
          p.x = posX;
          p.y = posY;
          if (facing == 0) {
            p.vx = -6;
          } else {
            p.vx = 6;
          }
          p.lifetime = animationCells.length;
          particles.add(p);
        }
        if (elapsed >= duration && particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 126:
        for (int i = 0; i < particles.size(); i++) {
          Shot shot = (Shot) particles.get(i);
          shot.update();
          if (shot.age >= shot.lifetime) {
            particles.remove(i);
            i--;
          }
        }
        // The stages are checked in the order 2, 1, 0, so a stage change made this tick is only
        // acted on from the next tick. Stage 2 waits for the beam shot to expire, then moves to
        // stage 3 with a rising shot and two effect 108 variant 7 sparks 4 units either side;
        // positions are in hundredths.
        if (state == 2 && particles.size() == 0) {
          state = 3;
          Shot shot = new Shot();
          shot.kind = 1;
          shot.lifetime = 8;
          shot.x = posX / 100;
          shot.y = posY / 100;
          shot.vy = -4;
          particles.add(shot);
          GameScreen.addEffect((short) 108, 7, posX / 100 - 4, posY / 100, facing, player);
          GameScreen.addEffect((short) 108, 7, posX / 100 + 4, posY / 100, facing, player);
        }
        // Stage 1 counts phase up to 8, then anchors 15 units above the player's feet and fires a
        // beam shot from that anchor to the effect.
        if (state == 1) {
          phase++;
          if (phase == 8) {
            state = 2;
            anchorX = player.posX;
            anchorY = player.posY - 15;
            Shot shot = new Shot();
            int dx = posX / 100 - anchorX;
            int dy = posY / 100 - anchorY;
            shot.kind = 0;
            pulseBeam(dx, dy, shot, anchorX, anchorY, posX / 100, posY / 100);
            particles.add(shot);
            player.needsRedraw = true;
          }
        }
        // Stage 0 falls with accel until the vertical speed stops being negative, then stops,
        // resets phase and spawns effect 85 at the resting point.
        if (state == 0) {
          posX += velX;
          posY += velY;
          velY += accel;
          if (velY >= 0) {
            velX = 0;
            velY = 0;
            accel = 6;
            state = 1;
            GameScreen.addEffect((short) 85, 0, posX / 100, posY / 100, 500, facing, player);
            phase = 0;
          }
        }
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 127:
        // For the first three ticks the player is held at frame 33 and turned to this effect's
        // facing.
        if (elapsed < 4) {
          player.frame = 33;
          int targetX = target.posX;
          int playerX = player.posX;
          player.facing = facing;
        }
        posX += velX;
        posY += velY;
        if (elapsed >= duration) {
          // At the end, variant % 10 above 3 gives the target a badge, high-tier for variants from
          // 10 up and low-tier below; otherwise effect 128 (variant ≥ 10) or 126 is spawned with
          // the current phase. Variant 14 gives the high-tier badge, variant 12 spawns 128,
          // variant 2 spawns 126.
          if (effectType % 10 > 3) {
            if (target != null) {
              if (effectType >= 10) {
                target.badge = Assets.highTierBadge;
              } else {
                target.badge = Assets.lowTierBadge;
              }
            }
          } else if (effectType >= 10) {
            GameScreen.addEffect((short) 128, phase, posX, posY, (byte) 0, target);
          } else {
            GameScreen.addEffect((short) 126, phase, posX, posY, (byte) 0, target);
          }
          finish();
          return;
        }
        break;
      case 130:
        // Particles rise 4 units per tick and are removed at y = -60; five new ones with random
        // spread, mode and variant are added every tenth tick.
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.x += p.vx;
          p.y += p.vy;
          if (p.y <= -60) {
            particles.remove(i);
            i--;
          }
        }
        if (elapsed % 10 == 0) {
          for (int i = 0; i < 5; i++) {
            Particle p = new Particle();
            p.x = MathUtil.randomSpread(15);
            p.y = 10 - MathUtil.random(40);
            p.mode = 1 + MathUtil.random(3);
            p.vy = -4;
            p.variant = MathUtil.random(12);
            particles.add(p);
          }
        }
        // Keeps running while fewer than timeLimit thousands of clock units have passed and the
        // target is set; otherwise it ends.
        if ((Game.clock - startTime) / 1000L < timeLimit && target != null) {
          break;
        }
        finish();
        return;
      case 131:
      case 152:
        if ((Game.clock - startTime) / 1000L < timeLimit && target != null) {
          break;
        }
        finish();
        return;
      case 132:
        posX += velX;
        // Variant 1 slows by 2 per tick while velX is at most 20, except that for facing 2 the two
        // adjustments cancel and the speed stays the same.
        if (effectType == 1 && velX <= 20) {
          velX -= 2;
          if (facing == 2) {
            velX += 2;
          }
        }
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 135:
        posX += velX;
        // Integer halving brings the speed to rest quickly: 40, 20, 10, 5, 2, 1, 0.
        velX /= 2;
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 137:
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          // Particles drift with the effect's own horizontal speed rather than their own.
          p.x += velX;
          p.age++;
          if (p.age >= p.lifetime) {
            particles.remove(i);
            i--;
          }
        }
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 140:
      case 167:
        // Each tick, about one particle in three is redrawn at a random spot within 3 units of the
        // centre, giving a shimmer.
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          if (MathUtil.random(3) == 0) {
            p.x = posX + MathUtil.randomSpread(3);
            p.y = posY + MathUtil.randomSpread(3);
          }
        }
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 143:
        posY += velY;
        // Upward speed decays by one each tick until it reaches zero, after which the effect stays
        // level.
        if (velY < 0) {
          velY++;
        }
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 146:
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
        }
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 147:
        updateType147();
        return;
      case 150:
        if (target != null) {
          posX = target.posX;
          posY = target.posY - target.height;
        }
        // Follows the target's head and, like types 131 and 152, lasts timeLimit thousands of
        // clock units or until the target is gone.
        if ((Game.clock - startTime) / 1000L < timeLimit && target != null) {
          break;
        }
        finish();
        return;
      case 153:
        // Scripted timeline: phase 1 at tick 20, phase 2 at tick 40, a slow rise from tick 50 and
        // a faster one from tick 60.
        if (elapsed == 20) {
          phase = 1;
        } else if (elapsed == 40) {
          phase = 2;
        } else if (elapsed == 50) {
          velY = -1;
        } else if (elapsed == 60) {
          velY = -2;
        }
        // Random sideways twitches are chosen each tick; after tick 50 the roll is out of 6
        // instead of 10, so twitches become more frequent.
        if (elapsed >= 50) {
          if (MathUtil.random(6) == 0) {
            velX = MathUtil.randomOffset(1, 2);
          } else {
            velX = 0;
          }
        } else if (MathUtil.random(10) == 0) {
          velX = MathUtil.randomOffset(1, 2);
        } else {
          velX = 0;
        }
        // particles wrap around horizontally inside the visible screen
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          if (p.x < ScreenBase.camera.x) {
            p.x += Display.width;
          } else if (p.x > ScreenBase.camera.x + Display.width) {
            p.x -= Display.width;
          }
          if (p.age >= p.lifetime) {
            particles.remove(i);
            i--;
          }
        }
        if (elapsed >= 140 && elapsed <= 180) {
          // From tick 140 to 180 particles may fall in columns 10 units apart across the screen
          // width, starting at posY; a 240-wide screen gives 23 columns, each with a random roll
          // per tick.
          for (int i = 0; i < Display.width / 10 - 1; i++) {
            if (MathUtil.random(4) == 0) {
              Particle p = new Particle(ScreenBase.camera.x + 5 + i * 10 + MathUtil.random(3), posY);
              p.vy = 5;
              p.vx = MathUtil.randomSpread(2);
              p.lifetime = Display.height / 5 + MathUtil.randomSpread(10);
              p.variant = MathUtil.random(9);
              particles.add(p);
            }
          }
        }
        posX += velX;
        posY += velY;
        if (elapsed >= duration && particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 154:
      case 155:
        // particles orbit the effect on a shrinking radius
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          // p.mode holds each particle's angle, which advances 30 degrees per tick; accel holds
          // the radius scaled by 1000 and shrinks by 2 per tick.
          p.x = MathUtil.cos(MathUtil.normalizeAngle(p.mode)) * accel / 1000 + posX;
          p.y = MathUtil.sin(MathUtil.normalizeAngle(p.mode)) * accel / 1000 + posY;
          p.mode += 30;
        }
        accel -= 2;
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 156:
        // Measures its limit in hundreds of clock units, and still follows the target on the tick
        // it finishes.
        if ((Game.clock - startTime) / 100L >= timeLimit || target == null) {
          finish();
        }
        if (target != null) {
          posX = target.posX;
          posY = target.posY - target.height;
        }
        // anchorY drifts by velY, whose negative value decays toward zero.
        anchorY += velY;
        if (velY < 0) {
          velY++;
          return;
        }
        break;
      case 157:
        posX += velX;
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 158:
        // Sparks trail behind the effect every third tick, and every tick from tick 30 on, when a
        // second trail ahead of it also starts.
        if (elapsed % 3 == 0 || elapsed >= 30) {
          GameScreen.addEffect((short) 108, (byte) MathUtil.randomBetween(7, 9), posX - dirSign * 5, posY + 5, (byte) 0,
              player);
        }
        if (elapsed >= 30) {
          GameScreen.addEffect((short) 108, (byte) MathUtil.randomBetween(7, 9), posX + dirSign * 5, posY - 5, (byte) 0,
              player);
        }
        // From tick 30 to 36 the effect accelerates upward and against dirSign.
        if (elapsed >= 30 && elapsed <= 36) {
          velY -= 3;
          velX -= dirSign;
        }
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          if (p.x < ScreenBase.camera.x) {
            p.x += Display.width;
          } else if (p.x > ScreenBase.camera.x + Display.width) {
            p.x -= Display.width;
          }
          if (p.age >= p.lifetime) {
            particles.remove(i);
            i--;
          }
        }
        if (elapsed == 50) {
          glow = 0;
        }
        // On even ticks 40 to 48 five strikes are spawned across the screen, stepping a fifth of
        // the width each time from the left (from the right for facing 2); tick 44 gives camera.x
        // + 20 + 2 * (width / 5). Ticks 50 to 54 add three more at third-width steps.
        if (elapsed >= 40 && elapsed <= 48 && elapsed % 2 == 0 && !Game.frozen) {
          int px = ScreenBase.camera.x + 20 + (elapsed - 40) / 2 * (Display.width / 5);
          if (facing == 2) {
            px = ScreenBase.camera.x + Display.width - 20 - (elapsed - 40) / 2 * (Display.width / 5);
          }
          GameScreen.addEffect((short) 120, 0, px, ScreenBase.camera.y + 50, facing, player);
        }
        if (elapsed >= 50 && elapsed <= 54 && elapsed % 2 == 0) {
          int px = ScreenBase.camera.x + 40 + (elapsed - 50) / 2 * (Display.width / 3);
          if (facing == 2) {
            px = ScreenBase.camera.x + Display.width - 20 - (elapsed - 50) / 2 * (Display.width / 3);
          }
          GameScreen.addEffect((short) 120, 0, px, ScreenBase.camera.y + 30, facing, player);
        }
        // From tick 40 to 90 particles may fall in columns across the screen from just above the
        // camera's top.
        if (elapsed >= 40 && elapsed <= 90) {
          for (int i = 0; i < Display.width / 10 - 1; i++) {
            if (MathUtil.random(4) == 0) {
              Particle p = new Particle(ScreenBase.camera.x + 5 + i * 10 + MathUtil.random(3),
                  ScreenBase.camera.y - 10);
              p.vy = 5;
              p.vx = MathUtil.randomSpread(2);
              p.lifetime = Display.height / 5 + MathUtil.randomSpread(10);
              p.variant = MathUtil.random(9);
              particles.add(p);
            }
          }
        }
        posX += velX;
        posY += velY;
        if (elapsed >= duration && particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 160:
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.x += p.vx;
          p.y += p.vy;
          // Particles sink one unit per tick from tick 6 to 12 and rise otherwise; after tick 10
          // the first and last particles are hidden and the inner ones flicker between variants 2
          // and 3.
          if (elapsed >= 6 && elapsed <= 12) {
            p.vy = 1;
          } else {
            p.vy = -1;
          }
          if (elapsed > 10) {
            if (i != 0 && i != particles.size() - 1) {
              p.variant = 2 + MathUtil.random(2);
            } else {
              p.hidden = true;
            }
          } else if (elapsed > 14 && i == 1) {
            p.hidden = true;
          }
        }
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 161:
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          if (p.age >= p.lifetime) {
            particles.remove(i);
            i--;
          }
        }
        // Before the settle point the horizontal direction is flipped at random; afterwards both
        // velocities decay toward zero one unit per tick.
        if (elapsed < 20 - leadFrames) {
          if (MathUtil.random(4) == 0) {
            velX = -velX;
          }
        } else {
          if (velX > 0) {
            velX--;
          }
          if (velX < 0) {
            velX++;
          }
          if (velY < 0) {
            velY++;
          }
        }
        // The burst particles' coordinates and speeds are in hundredths, seeded at posX * 100 and
        // posY * 100.
        if (elapsed == 20 + burstDelay - leadFrames) {
          int num = 7 + MathUtil.random(3);
          for (int i = 0; i < num; i++) {
            Particle p = new Particle();
            p.x = posX * 100 + MathUtil.randomSpread(200);
            p.y = posY * 100 + MathUtil.randomSpread(200);
            p.vx = MathUtil.randomSpread(200);
            p.vy = MathUtil.randomSpread(200);
            p.variant = 2 + MathUtil.random(2);
            p.lifetime = 6 + MathUtil.random(3);
            particles.add(p);
          }
        }
        posX += velX;
        posY += velY;
        if (elapsed >= duration && particles.size() == 0) {
          finish();
          return;
        }
        break;
      case 162:
        // Scripted sequence: the vertical drift stops at tick 20, effect 10 hits the target at
        // ticks 100, 105 and 110, and the target's lift grows as (elapsed - 20) / 10 from tick 31
        // to 119, e.g. 1 at tick 31 and 9 at tick 119.
        if (elapsed == 20) {
          velY = 0;
        }
        if (elapsed == 100 || elapsed == 105 || elapsed == 110) {
          GameScreen.addEffect((short) 10, 0, target.posX, target.posY - target.lift - target.height / 2, facing,
              target);
        }
        if (elapsed > 30 && elapsed < 120) {
          target.lift = (elapsed - 20) / 10;
        }
        posY += velY;
        posX += velX;
        // At tick 114 the effect jumps to the target's lifted middle in hundredths and flies off
        // at 50 per tick in the target's facing direction, rising.
        if (elapsed == 114) {
          posX = target.posX * 100;
          posY = (target.posY - target.lift - target.height / 2) * 100;
          velX = 50;
          if (target.facing == 0) {
            velX = -50;
          }
          velY = -15;
        }
        if (elapsed >= duration) {
          // If the target is the local player, the match is marked finished, progress is reloaded
          // from the profile and the stage ends; the round is ended in every case.
          if (target == GameScreen.localPlayer) {
            MatchState.finished = true;
            Game.progress.result = 1;
            Game.progress.load(Game.profile);
            Game.progress.step = 0;
            GameScreen.localPlayer.reset();
            Game.endStage();
          }
          GameScreen.endRound();
          finish();
          return;
        }
        break;
      case 163:
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      case 164: {
        // animFrame cycles 0, 1, 2 every tick.
        animFrame++;
        if (animFrame > 2) {
          animFrame = 0;
        }
        boolean allDone = true;
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          // Age 0 marks a moving particle; at duration each one is switched to age 1 and counts
          // up, being removed once (age - 1) / 2 reaches 5, i.e. at age 11. Particles with
          // negative age count as done, so the effect ends when none remain at age 0 or above.
          if (p.age == 0) {
            allDone = false;
            if (elapsed >= duration) {
              p.age = 1;
            } else {
              p.x += p.vx;
              p.y += p.vy;
            }
          } else if (p.age > 0) {
            p.age++;
            if ((p.age - 1) / 2 >= 5) {
              p.age = -1;
              particles.removeItem(p);
              i--;
            }
            allDone = false;
          }
        }
        if (allDone) {
          finish();
          return;
        }
        break;
      }
      case 165:
        // animFrame cycles 0 to 3, advancing on even game ticks; the effect lasts only while the
        // player's actionState is 5.
        if (Game.tick % 2 == 0) {
          animFrame++;
        }
        if (animFrame > 3) {
          animFrame = 0;
        }
        if (player.actionState != 5) {
          finish();
          return;
        }
        break;
      case 166:
        // Frames are taken only while the cursor is below length - 1, and the effect ends once the
        // cursor passes the length. For a four-entry sequence, ticks 1 and 2 show entries 1 and 2,
        // ticks 3 and 4 change nothing, and tick 5 resets the cursor and finishes, which also sets
        // animFrame to entry 0 in that tick.
        sequenceIndex++;
        if (sequenceIndex > frameSequence.length) {
          sequenceIndex = 0;
          finish();
        }
        if (sequenceIndex < frameSequence.length - 1) {
          animFrame = frameSequence[sequenceIndex];
          return;
        }
        break;
      case 168:
        for (int i = 0; i < particles.size(); i++) {
          Particle p = (Particle) particles.get(i);
          p.update();
          p.vy++;
        }
        if (elapsed >= duration) {
          finish();
          return;
        }
        break;
      default:
        // Any type not listed above simply ends once its duration has passed.
        if (elapsed >= duration) {
          finish();
        }
        break;
    }
  }
}
