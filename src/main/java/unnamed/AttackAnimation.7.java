/*
 * Animates several attack effects one tick at a time. Each private update method handles one kind
 * of attack and reads the inherited ticks counter to decide what happens on that tick. Every
 * method keeps two particle lists: effects2 holds the main moving effects (drops, projectiles,
 * bursts), and effects3 holds short-lived sparks and trails that those main effects leave behind.
 * Particles are aged and removed inside index-adjusted loops, and visuals are spawned through
 * GameScreen.spawnEffect. Player and target state change in fixed tick windows, and applyEffects
 * is called once the attack is over, or every fifth call in the swirl. Values such as anchorX and
 * anchorY are captured on one tick and read on later ticks.
 */
package unnamed;

public final class AttackAnimation extends Entity {
  /**
   * Character the attack aims at; its x, y, height and escaped flag are read each tick.
   */
  private Character target;
  private ObjectList effects2;
  private ObjectList effects3;
  /**
   * Player position recorded at tick 14 by the wave-one and wave-two updates, together with the
   * anchor.
   */
  private int savedX2;
  private int savedY2;
  /**
   * In the homing update this holds the x velocity component, scaleBase times the cosine of the
   * heading shifted right by 10 bits.
   */
  private int endX;
  /**
   * In the homing update this holds the y velocity component, built the same way as endX but with
   * the sine.
   */
  private int cooldown;
  /**
   * Heading of the homing missile in degrees; it turns by at most 15 degrees per step.
   */
  private int angle;
  /**
   * Spoke angles of the swirl; each one advances 15 degrees on every other swirl call.
   */
  private int[] angles;
  /**
   * Swirl radius; it grows by 5 on each swirl call, so the spokes spiral outward.
   */
  private int counter;
  /**
   * Counts swirl calls so that applyEffects runs on every fifth one.
   */
  private int elapsed;
  /**
   * Counts swirl calls so that swirl visuals are spawned only on even counts.
   */
  private int attackTicks;

  /**
   * Steers toward the target's middle and drops one trail particle per moving tick. The drop comes
   * before the move when pendingState is -1 and after the move otherwise. Setting ticks to
   * maxSteps is how every exit path ends the flight.
   */
  private void updateHomingMissile() {
    if (pendingState == -1) {
      Particle effect = new Particle();
      effect.posX = this.posX;
      effect.posY = this.posY;
      this.effects2.add(effect);
    }

    // The missile keeps flying only while a target exists, has not escaped and ticks is below
    // maxSteps; in every other case ticks jumps to maxSteps at the end of the method.
    if (target != null && !target.escaped && ticks < maxSteps) {
      int dx = target.x - this.posX;
      // Aims at the target's vertical middle: target.y minus half its height, since >>1 halves.
      int dy = target.y - (target.height >> 1) - this.posY;
      ++stepCount;

      // The missile stops when it is within 16 units on both axes, or when stepCount, a counter
      // separate from ticks, passes maxSteps.
      if ((RandomUtil.abs(dx) < 16 && RandomUtil.abs(dy) < 16) || stepCount > maxSteps) {
        this.ticks = this.maxSteps;
        return;
      }

      // turn towards the target by at most 15 degrees per step
      int targetAngle = RandomUtil.atan2Degrees(dx, dy);
      // The heading changes only if the target is within 90 degrees of it or more than 64 units
      // away; the squared distance is compared with 64*64 so no square root is needed. A close
      // target that sits behind the missile leaves the heading unchanged.
      if ((Math.abs(targetAngle - this.angle) < 90) || (dx*dx + dy*dy > 64*64)) {
        if (Math.abs(targetAngle - this.angle) < 15) {
          this.angle = targetAngle;
        } else {
          // Chooses the shorter turn direction on a raw difference. For example, angle 350 and
          // targetAngle 10 give -340, which is below -180, so the missile turns +15 to 365,
          // normalized to 5.
          if (((targetAngle - this.angle >= 0) && (targetAngle - this.angle < 180)) ||
            (targetAngle - this.angle < -180)) {
            this.angle = RandomUtil.normalizeAngle(this.angle + 15);
          } else {
            this.angle = RandomUtil.normalizeAngle(this.angle - 15);
          }
        }
      }

      // Speed ramp: each step adds 3096 while scaleBase is below 8192. Starting from 0, it goes
      // 3096, 6192, 9288 and then stops growing.
      if (this.scaleBase < 8*1024) {
        this.scaleBase += 3*1024 + 24;
      }

      this.endX = (this.scaleBase * RandomUtil.cos(this.angle)) >> 10;
      this.cooldown = (this.scaleBase * RandomUtil.sin(this.angle)) >> 10;

      // The step is the target offset plus the velocity, shifted right 10 bits. For example, dx
      // 200 and endX 3000 give 3200>>10 = 3 units this tick.
      int nextX = (dx + this.endX) >> 10;
      this.posX += nextX;

      int deltaY = (dy + this.cooldown) >> 10;
      this.posY += deltaY;

      if (pendingState != -1) {
        Particle auxEffect = new Particle();
        auxEffect.posX = this.posX;
        auxEffect.posY = this.posY;
        this.effects2.add(auxEffect);
      }

      return;
    }

    this.ticks = this.maxSteps;
  }

  /**
   * Moves the projectiles in effects2, and each one leaves a 5-tick particle at its current spot
   * in effects3. When a projectile's age reaches its lifetime, it spawns effect 25 with its own
   * variant and is removed. The attack finishes only once ticks has reached maxSteps and effects3
   * is empty; effects2 is not checked.
   */
  private void updateProjectiles3() {
    for (int i = 0; i < this.effects3.size(); i++) {
      Particle effect = (Particle) this.effects3.get(i);

      ++effect.age;
      if (effect.age >= effect.maxAge) {
        this.effects3.removeAt(i);
        // Stepping i back after removeAt makes the loop revisit the slot that the next element
        // shifted into; without it that element would be skipped this tick. Every removal loop
        // below relies on the same rule.
        --i;
      }
    }

    Particle effect;
    for (int i = 0; i < this.effects2.size(); i++) {
      Projectile auxEffect = (Projectile) this.effects2.get(i);
      auxEffect.advance();

      if (auxEffect.age >= auxEffect.lifetime) {
        GameScreen.spawnEffect((short) 25, 4, auxEffect.posX, auxEffect.posY, (byte) auxEffect.variant, owner);

        this.effects2.removeAt(i);
        --i;
        effect = null;
      } else {
        effect = new Particle(auxEffect.posX, auxEffect.posY);
        effect.maxAge = 5;

        this.effects3.add(effect);
        effect = null;
      }
    }

    if (this.ticks >= this.maxSteps && this.effects3.size() == 0) {
      this.applyEffects();
    }
  }

  /**
   * Builds expanding arcs of ground particles around posX/posY on even ticks from 12 to 30,
   * alternating between two opposite arcs, then waits for them to fade before calling
   * applyEffects.
   */
  private void updateRingBurst() {
    int radius;

    int waveSize;
    int startX;
    for (int i = 0; i < this.effects3.size(); i++) {
      Particle effect = (Particle) this.effects3.get(i);
      ++effect.age;
      // Particles marked kind 1 (created when pendingState is 244) restart at age 0 as kind 0
      // after 6 ticks, so they last 6 ticks longer.
      if (effect.kind == 1 && effect.age >= 6) {
        effect.kind = 0;
        effect.age = 0;
      }

      // Frame index is age/3, and the particle is removed when that reaches 4, so kind 0 lives 12
      // ticks and kind 1 lives 18.
      radius = effect.age / 3;
      if (radius >= 4) {
        this.effects3.remove(effect);
        --i;
      }
    }

    // Ring index is (ticks-12)/4, giving count = 4+ring points at radius 30+35*ring, spaced
    // 100/count degrees apart. For example, tick 20 gives ring 2, 6 points, radius 100 and a step
    // of 16.
    if (this.ticks >= 12 && this.ticks % 2 == 0 && this.ticks <= 30) {
      radius = (this.ticks - 12) / 4;
      int count = 4 + radius;
      int maxRadius = 30 + radius * 35;
      int angleStep = 100 / count;

      Particle particle;
      int angle;
      if (this.ticks % 4 == 0) {
        // On multiples of 4 the arc sweeps downward from 180 plus half its span. With 6 points and
        // a step of 16 the angles are 228, 212, down to 148.
        angle = 180 + count * angleStep / 2;

        for (waveSize = 0; waveSize < count; ++waveSize) {
          particle = new Particle();
          // Cosine and sine times the radius are divided by 1000 to give the offset from the
          // attack origin.
          particle.posX = this.posX + (RandomUtil.cos(RandomUtil.normalizeAngle(angle)) * maxRadius) / 1000;
          particle.posY = this.posY + (RandomUtil.sin(RandomUtil.normalizeAngle(angle)) * maxRadius) / 1000;
          if (this.pendingState == 244) {
            particle.kind = 1;
          }

          // only on tiles 0 and 2
          startX = game.TileMap.tileAt(particle.posX, particle.posY);
          // A point on any other tile is discarded with no visual, but angle still advances below,
          // so the spacing of the kept points does not change.
          if (startX == 0 || startX == 2) {
            this.effects3.add(particle);
            // Only every other kept point spawns effect 110, while every kept point spawns effect
            // 63 five units lower.
            if (waveSize % 2 == 0) {
              GameScreen.spawnEffect((short) 110, 0, particle.posX, particle.posY, this.Effect, this.owner);
            }

            GameScreen.spawnEffect((short) 63, 0, particle.posX, particle.posY + 5, this.Effect, this.owner);
          }

          angle -= angleStep;
        }
      }

      // On ticks ≡ 2 mod 4 the arc is drawn 15 units farther out and sweeps upward from 360 minus
      // half its span. With 6 points and a step of 16 it runs 312, 328 and on to 392, which is
      // normalized to 32.
      if (this.ticks % 4 == 2) {
        maxRadius += 15;
        angle = 360 - count * angleStep / 2;

        for (waveSize = 0; waveSize < count; ++waveSize) {
          particle = new Particle();
          particle.posX = this.posX + (RandomUtil.cos(RandomUtil.normalizeAngle(angle)) * maxRadius) / 1000;
          particle.posY = this.posY + (RandomUtil.sin(RandomUtil.normalizeAngle(angle)) * maxRadius) / 1000;
          if (this.pendingState == 244) {
            particle.kind = 1;
          }

          startX = game.TileMap.tileAt(particle.posX, particle.posY);
          if (startX == 0 || startX == 2) {
            this.effects3.add(particle);
            if (waveSize % 2 == 0) {
              GameScreen.spawnEffect((short) 110, 0, particle.posX, particle.posY, this.Effect, this.owner);
            }

            GameScreen.spawnEffect((short) 63, 0, particle.posX, particle.posY + 5, this.Effect, this.owner);
          }

          angle += angleStep;
        }
      }
    }

    if (this.ticks >= this.maxSteps && this.effects3.size() == 0) {
      this.applyEffects();
    }
  }

  /**
   * Runs a timed sequence on the player and target: slowAmount ramps up over ticks 7–12, and the
   * player is held with isDead over ticks 14–26 while particles drop around a fixed anchor and the
   * target is hit twice. The player is released at tick 27, slowAmount winds down through tick 30,
   * and isDead is cleared again at the end.
   */
  private void updateWaveOne() {
    for (int index = 0; index < effects2.size(); index++) {
      Particle auxEffect = (Particle) this.effects2.get(index);
      auxEffect.advance();
      if (auxEffect.age >= auxEffect.maxAge) {
        int spawnChance = RandomUtil.randomInt(2);
        this.effects2.remove(auxEffect);

        GameScreen.spawnEffect((short) 2, 0, auxEffect.posX, auxEffect.posY, this.Effect, this.owner);

        // When randomInt(4) returns 0, a landing particle also spawns effects 110 and 63, the
        // second five units lower.
        spawnChance = RandomUtil.randomInt(4);
        if (spawnChance == 0) {
          GameScreen.spawnEffect((short) 110, 1, auxEffect.posX, auxEffect.posY, this.Effect, this.owner);
          GameScreen.spawnEffect((short) 63, 0, auxEffect.posX, auxEffect.posY + 5, this.Effect, this.owner);
        }

        --index;
      }
    }

    if (this.ticks >= 7 && this.ticks <= 12 && !this.targetGone(1)) {
      // slowAmount goes 30, 60, up to 180 over ticks 7 to 12, unless targetGone(1) reports true.
      player.slowAmount = (this.ticks - 6) * 30;
    }

    if (this.ticks >= 14 && this.ticks <= 26) {
      // The anchor is captured once at tick 14, so later drops land where the target stood then
      // rather than following it.
      if (this.ticks == 14 && !this.targetGone(3)) {
        this.anchorX = target.x;
        this.anchorY = target.y;
        this.savedX2 = player.x;
        this.savedY2 = player.y;
      }

      if (!this.targetGone(1)) {
        // isDead is set on every tick of the 14–26 window and is only cleared at tick 27 or when
        // the attack ends.
        player.isDead = true;
      }

      // Odd ticks from 17 to 25 (five ticks) each add 2 to 4 particles. Each one sits within ±50
      // of the anchor's x and starts 3×velY above it, with ±20 jitter plus 5. For example, velY 30
      // starts about 85 above the anchor.
      if (this.ticks > 15 && this.ticks % 2 == 1 && this.ticks <= 25) {
        int spawnCount = RandomUtil.randomInRange(2, 4);

        for (int index = 0; index < spawnCount; index++) {
          Particle auxEffect = new Particle();
          auxEffect.velY = RandomUtil.randomInRange(25, 35);

          auxEffect.posX = this.anchorX + RandomUtil.randomSigned(0, 50);
          auxEffect.posY = this.anchorY - auxEffect.velY*3 + RandomUtil.randomSigned(0, 20) + 5;

          auxEffect.kind = RandomUtil.randomInt(EffectSheet.variants);
          auxEffect.maxAge = 3;

          effects2.add(auxEffect);
        }
      }

      // Within the 14–26 window this is true only on ticks 19 and 25, so the target is hit twice.
      if (this.ticks % 6 == 1) {
        applyMode(0, target);
        setEffectRange(1, 6, 12, false);
      }
    }

    if (this.ticks == 27 && !this.targetGone(1)) {
      player.slowAmount = 80;
      player.isDead = false;
    }

    if (this.ticks > 27 && this.ticks <= 30 && !this.targetGone(1)) {
      // After the release at tick 27, slowAmount drops to 60, 40 and 20 on ticks 28 to 30.
      player.slowAmount = 80 - (this.ticks - 27) * 20;
    }

    if (this.ticks >= this.maxSteps) {
      // Clears isDead again in case the attack ends before tick 27, so the player is not left
      // held.
      if (!this.targetGone(1)) {
        player.isDead = false;
      }
      this.applyEffects();
    }
  }

  /**
   * Same timed hold-and-drop sequence as wave one, with three differences: each falling particle
   * leaves a rising trail in effects3, landings pick between two effects, and the player's stunned
   * flag is cleared through ticks 4–26 and set again at tick 27.
   */
  private void updateWaveTwo() {
    for (int index = 0; index < effects3.size(); index++) {
      Particle auxEffect = (Particle) this.effects3.get(index);
      ++auxEffect.age;
      auxEffect.posY += auxEffect.velY;
      // Trail particles move by velY here, not by advance, and expire at Difficulty.lifetime.
      if (auxEffect.age >= Difficulty.lifetime) {
        this.effects3.removeAt(index);
        --index;
      }
    }

    for (int index = 0; index < effects2.size(); index++) {
      Particle auxEffect = (Particle) this.effects2.get(index);
      // Each falling particle leaves a trail particle 30 units above itself that rises 4 per tick.
      Particle trailEffect = new Particle(auxEffect.posX, auxEffect.posY - 30);
      trailEffect.velY = -4;
      this.effects3.add(trailEffect);
      auxEffect.advance();

      if (auxEffect.age >= auxEffect.maxAge) {
        RandomUtil.randomInt(2);
        this.effects2.remove(auxEffect);

        // About half the landings spawn effect 141 with variant mode+1 (0 when pendingState is
        // 228); the rest spawn effect 2.
        if (RandomUtil.randomInt(2) == 0) {
          byte variant = (byte) (this.mode + 1);
          if (this.pendingState == 228)
            variant = 0;

          GameScreen.spawnEffect((short) 141, variant, auxEffect.posX, auxEffect.posY, this.Effect, this.owner);
        } else {
          GameScreen.spawnEffect((short) 2, 0, auxEffect.posX, auxEffect.posY, this.Effect, this.owner);
        }

        if (RandomUtil.randomInt(2) == 0) {
          GameScreen.spawnEffect((short) 110, 1, auxEffect.posX, auxEffect.posY, this.Effect, this.owner);
          GameScreen.spawnEffect((short) 63, 0, auxEffect.posX, auxEffect.posY + 5, this.Effect, this.owner);
        }

        --index;
      }
    }

    if (this.ticks >= 4 && this.ticks <= 26) {
      player.stunned = false;
    }

    if (this.ticks >= 7 && this.ticks <= 12 && !this.targetGone(1)) {
      // slowAmount rises faster than in wave one, going 40, 80, up to 240 over ticks 7 to 12.
      player.slowAmount = (this.ticks - 6) * 40;
    }

    if (this.ticks >= 14 && this.ticks <= 26) {
      if (this.ticks == 14 && !this.targetGone(3)) {
        this.anchorX = target.x;
        this.anchorY = target.y;
        this.savedX2 = player.x;
        this.savedY2 = player.y;
      }

      if (!this.targetGone(1)) {
        player.isDead = true;
      }

      if (this.ticks > 15 && this.ticks % 2 == 1 && this.ticks <= 25) {
        int spawnCount = RandomUtil.randomInRange(2, 4);

        for (int index = 0; index < spawnCount; index++) {
          Particle auxEffect = new Particle();
          auxEffect.velY = RandomUtil.randomInRange(25, 35);

          auxEffect.posX = this.anchorX + RandomUtil.randomSigned(0, 50);
          auxEffect.posY = this.anchorY - auxEffect.velY*3 + RandomUtil.randomSigned(0, 20) + 5;

          auxEffect.kind = RandomUtil.randomInt(EffectSheet.variants);
          auxEffect.maxAge = 3;

          effects2.add(auxEffect);
        }
      }

      if (this.ticks % 6 == 1) {
        applyMode(0, target);
        setEffectRange(1, 6, 12, false);
      }
    }

    if (this.ticks == 27 && !this.targetGone(1)) {
      player.slowAmount = 80;
      player.isDead = false;
      player.stunned = true;
    }

    if (this.ticks > 27 && this.ticks <= 30 && !this.targetGone(1)) {
      player.slowAmount = 80 - (this.ticks - 27) * 20;
    }

    if (this.ticks >= this.maxSteps) {
      if (!this.targetGone(1)) {
        player.isDead = false;
      }
      this.applyEffects();
    }
  }

  /**
   * Fires up to three expanding rings from the attack origin: rings at ticks 15 and 20, plus one
   * at tick 23 unless pendingState is 3. Before that, rising sparks appear through tick 10.
   * Characters at every Spawn are hit at tick 26, and the method ends once both lists are empty
   * after maxSteps.
   */
  private void updateWaveThree() {
    int startX;
    int baseOffset;

    for (int i = 0; i < this.effects3.size(); i++) {
      Particle effect = (Particle) this.effects3.get(i);
      effect.advance();

      if (effect.kind == 0) {
        // Kind 0 sparks use age/2 as their frame and are removed at frame 5, which is age 10;
        // other sparks live until maxAge.
        startX = effect.age / 2;
        if (startX >= 5) {
          this.effects3.remove(effect);
          --i;
        }
      } else if (effect.age >= effect.maxAge) {
        this.effects3.remove(effect);
        --i;
      }
    }

    Particle effect, newEffect;
    for (int i = 0; i < this.effects2.size(); i++) {
      effect = (Particle) this.effects2.get(i);
      effect.advance();

      if (effect.kind == 1) {
        if (this.ticks % 4 == 0) {
          // positions of the moving particles are kept multiplied by 1000
          newEffect = new Particle();
          newEffect.posX = effect.posX / 1000;
          newEffect.posY = effect.posY / 1000;
          newEffect.kind = 1;
          // Starting age is random from 0 to 2 and maxAge rises by the same amount, so every spark
          // still lives 8 to 10 ticks but begins on a different frame.
          newEffect.maxAge = RandomUtil.randomInRange(8, 10);

          newEffect.age = RandomUtil.randomInt(3);
          newEffect.maxAge += newEffect.age;

          this.effects3.add(newEffect);
          newEffect = null;
        }
      }

      if (effect.age >= effect.maxAge) {
        this.effects2.remove(effect);
        --i;

        effect = null;
      }
    }

    // Through tick 10, roughly one tick in two adds a rising spark within 10 units of posX and 10
    // to 29 units above posY.
    if (this.ticks <= 10) {
      startX = RandomUtil.randomInt(2);
      if (startX == 0) {
        newEffect = new Particle();
        newEffect.posX = this.posX + RandomUtil.randomNonZero(10);
        newEffect.posY = this.posY - 10 - RandomUtil.randomInt(20);
        newEffect.velX = RandomUtil.randomNonZero(3);
        newEffect.velY = -RandomUtil.randomInRange(3, 7);

        this.effects3.add(newEffect);
        newEffect = null;
      }
    }

    if (this.ticks == 15) {
      // Points are spread evenly: 360/12 gives 30 degrees apart, 360/16 gives 22. Vertical speed
      // uses half of burstSpeed, so the ring spreads as a flattened ellipse.
      int effectCount = (this.pendingState == 3) ? 12 : 16;
      int angle = 0;

      for (startX = 0; startX < effectCount; ++startX) {
        baseOffset = angle % 360;
        // Position is multiplied by 1000 to match the scaled positions that the kind 1 handler
        // divides back down.
        newEffect = new Particle(this.posX * 1000, this.posY * 1000);
        newEffect.velX = RandomUtil.cos(baseOffset) * this.burstSpeed;
        newEffect.velY = RandomUtil.sin(baseOffset) * (this.burstSpeed / 2);
        newEffect.maxAge = 7;
        newEffect.kind = 0;

        this.effects2.add(newEffect);
        newEffect = null;
        angle = baseOffset + 360 / effectCount;
      }
    }

    if (this.ticks == 20) {
      this.setEffectRange(1, 6, 12, true);
      // The second ring starts at 15 degrees with 16 or 20 points (18 degrees apart for 20), lives
      // 12 ticks and is kind 1, so it drops sparks as it travels.
      int effectCount = (this.pendingState == 3) ? 16 : 20;
      int angle = 15;

      for (startX = 0; startX < effectCount; ++startX) {
        baseOffset = angle % 360;
        newEffect = new Particle(this.posX * 1000, this.posY * 1000);
        newEffect.velX = RandomUtil.cos(baseOffset) * this.burstSpeed;
        newEffect.velY = RandomUtil.sin(baseOffset) * (this.burstSpeed / 2);
        newEffect.maxAge = 12;
        newEffect.delay = RandomUtil.randomInt(EffectSheet.variants);
        newEffect.kind = 1;

        this.effects2.add(newEffect);
        newEffect = null;
        angle = baseOffset + 360 / effectCount;
      }
    }

    // The third ring, 24 points 15 degrees apart starting at 30, lives 16 ticks and is skipped
    // when pendingState is 3.
    if (this.pendingState != 3 && this.ticks == 23) {
      this.setEffectRange(1, 6, 12, true);
      int angle = 30;

      for (startX = 0; startX < 24; ++startX) {
        baseOffset = angle % 360;
        newEffect = new Particle(this.posX * 1000, this.posY * 1000);
        newEffect.velX = RandomUtil.cos(baseOffset) * this.burstSpeed;
        newEffect.velY = RandomUtil.sin(baseOffset) * (this.burstSpeed / 2);
        newEffect.maxAge = 16;
        newEffect.delay = RandomUtil.randomInt(EffectSheet.variants);
        newEffect.kind = 1;

        this.effects2.add(newEffect);
        newEffect = null;
        angle = baseOffset + 15;
      }
    }

    if (this.ticks == 26) {

      // Every non-null Spawn in EntityList is hit through applyMode(1) on the character found at
      // its spawn position.
      for (int i = 0; i < EntityList.size(); i++) {
        Spawn spawn = (Spawn) EntityList.get(i);
        if (spawn != null) {
          this.applyMode(1, Character.findAt((int) spawn.spawnX, spawn.spawnY));
        }
      }
    }

    if (this.ticks >= this.maxSteps && this.effects2.size() == 0 && this.effects3.size() == 0) {
      if (!this.targetGone(1)) {
        player.isDead = false;
      }
      this.applyEffects();
    }
  }

  /**
   * Spirals outward: every other call spawns effect 166 at each spoke, using the current radius
   * and angle. The x offset is doubled, so the spiral is twice as wide as it is tall. applyEffects
   * runs every fifth call instead of once at the end.
   */
  private void updateSwirl() {
    counter += 5;
    attackTicks++;


    if(attackTicks%2==0){
      for(int i=0; i<this.angles.length; i++) {
        GameScreen.spawnEffect((short) 166, 0, (2*(RandomUtil.cos(angles[i])*counter)/1024)+posX, (RandomUtil.sin(angles[i])*counter/1024)+posY, this.Effect, this.owner);
        this.angles[i] += 15;
        if(this.angles[i]>360){
          this.angles[i] -= 360;
        }
      }
    }
    ++this.elapsed;
    if (this.elapsed % 5 == 0) {
      this.applyEffects();
    }
  }

  /**
   * Drops fall onto characters at Spawn points and around the player. Each drop waits out its
   * delay, falls until its maxAge, lands and lingers for 10 to 12 ticks, then bursts and is
   * removed. Sparks fill effects3, and characters at spawns are hit at tick 24.
   */
  private void updateWaveFour() {
    for (int i = 0; i < this.effects3.size(); i++) {
      Particle effect = (Particle) this.effects3.get(i);
      effect.advance();
      if (effect.age >= effect.maxAge) {
        this.effects3.remove(effect);
        --i;

        effect = null;
      }
    }

    Particle effect, newEffect;
    for (int i = 0; i < this.effects2.size(); i++) {
      effect = (Particle) this.effects2.get(i);
      // Until age reaches delay, a drop only ages and does not move. Once moving, and only when
      // pendingState is 230, it leaves a rising trail particle 25 units above itself.
      if (effect.age >= effect.delay) {
        if (this.pendingState == 230) {
          newEffect = new Particle(effect.posX, effect.posY - 25);
          newEffect.velY = -4;

          newEffect.age = RandomUtil.randomInt(2);
          newEffect.maxAge = 6;
          this.effects3.add(newEffect);
          newEffect = null;
        }

        effect.advance();
      } else {
        ++effect.age;
      }

      // Kind 0 is the falling phase. At maxAge the drop stops, becomes kind 1 with a fresh age and
      // a 10–12 tick linger, and spawns effect 17 with a random 20–30 argument, plus effect 110
      // half the time.
      if (effect.kind == 0) {
        if (effect.age >= effect.maxAge) {
          effect.velY = 0;
          effect.kind = 1;
          effect.maxAge = RandomUtil.randomInRange(10, 12);
          effect.age = 0;
          GameScreen.spawnEffect((short) 17, RandomUtil.randomInRange(20, 30), effect.posX, effect.posY, this.Effect, this.owner);
          if (RandomUtil.randomInt(2) == 0) {
            GameScreen.spawnEffect((short) 110, 2, effect.posX, effect.posY, this.Effect, this.owner);
          }
        }
      } else if (effect.kind == 1) {
        // The lingering drop bursts into effect 14 when age equals maxAge exactly and is then
        // removed.
        if (effect.age == effect.maxAge) {
          GameScreen.spawnEffect((short) 14, 0, effect.posX, effect.posY, this.Effect, this.owner);
          effects2.remove(effect);
          --i;
          effect = null;
        }
      }
    }

    if (this.ticks <= 25 && RandomUtil.randomInt(4) == 0) {
      newEffect = new Particle();
      newEffect.posX = this.posX + RandomUtil.randomNonZero(15);
      newEffect.posY = this.posY - RandomUtil.randomInt(20);

      newEffect.velX = RandomUtil.randomNonZero(3);
      newEffect.velY = -RandomUtil.randomInRange(3, 7);
      newEffect.maxAge = 10;

      this.effects3.add(newEffect);
      newEffect = null;
    }

    // When pendingState is 230, ticks 16–19 each add one drop within half the scaled screen width
    // of the player. It starts 4×velY+60 above the player and has a delay of 10. For example, velY
    // 35 starts 200 above, and maxAge 15–17 gives 5–7 ticks of fall after the delay.
    if (this.pendingState == 230 && this.ticks >= 16 && this.ticks < 20) {
      effect = new Particle();
      effect.velY = RandomUtil.randomInRange(30, 40);
      effect.spin = RandomUtil.randomInRange(25, 35);
      effect.delay = 10;
      effect.posX = player.x + RandomUtil.randomNonZero(Config.scaledWidth / 2);
      effect.posY = player.y - (effect.velY << 2) - 60;
      effect.kind = 0;
      effect.maxAge = 5 + effect.delay + RandomUtil.randomInt(3);

      effects2.add(effect);
      effect = null;
    }
    if (this.ticks == 20) {
      for (int i = 0; i < EntityList.size(); i++) {
        Spawn spawn = (Spawn) EntityList.get(i);
        if (spawn == null) continue;
        // Each character found at a spawn gets a drop with no delay that starts velY×4 above it,
        // less up to 4 of jitter, so its 4-tick fall ends near the character.
        Character alvo = Character.findAt((int) spawn.spawnX, spawn.spawnY);
        if (alvo != null) {
          effect = new Particle();
          effect.velY = RandomUtil.randomInRange(30, 40);
          effect.spin = RandomUtil.randomInRange(25, 35);

          effect.maxAge = 4;
          effect.posX = alvo.x;
          effect.posY = alvo.y - effect.velY * effect.maxAge + RandomUtil.randomInt(5);

          effect.kind = 0;
          effects2.add(effect);
          effect = null;
        }
      }
      if (!this.targetGone(1)) {
        // Five drops near the player are staggered with delays 0, 3, 6, 9 and 12, so they land one
        // after another.
        for (int i = 0; i < 5; i++) {
          effect = new Particle();
          effect.velY = RandomUtil.randomInRange(30, 40);
          effect.spin = RandomUtil.randomInRange(25, 35);

          effect.delay = i * 3;
          effect.posX = player.x + RandomUtil.randomNonZero(Config.scaledWidth / 2);
          effect.posY = player.y - (effect.velY << 2) - 60;
          effect.kind = 0;
          effect.maxAge = 5 + effect.delay + RandomUtil.randomInt(3);

          effects2.add(effect);
          effect = null;
        }
      }

    }

    if (this.ticks == 24) {
      this.setEffectRange(1, 6, 12, true);
      for (int i = 0; i < EntityList.size(); i++) {
        Spawn spawn = (Spawn) EntityList.get(i);

        if (spawn != null) {
          this.applyMode(1, Character.findAt((int) spawn.spawnX, spawn.spawnY));
        }
      }
    }

    // Only effects2 is checked, so sparks still in effects3 do not delay the end.
    if (this.ticks >= this.maxSteps && this.effects2.size() == 0) {
      this.applyEffects();
    }
  }

  /**
   * Launches one projectile at tick 18 from a point offset by waitTicks×75 toward the target's
   * position. It sheds a rising spark every tick, and on arrival it hits the target, spawns impact
   * effects and widens the effect range. The method ends after maxSteps once the sparks are gone.
   */
  private void updateWaveFive() {
    Particle effect;

    for (int i = 0; i < this.effects3.size(); i++) {
      effect = (Particle) this.effects3.get(i);

      effect.advance();
      // Sparks are removed once age/2 reaches 5, which is age 10.
      if (effect.age / 2 >= 5) {
        this.effects3.remove(effect);
        --i;
        effect = null;
      }
    }

    for (int i = 0; i < this.effects2.size(); i++) {
      Projectile auxEffect = (Projectile) this.effects2.get(i);
      auxEffect.advance();

      effect = new Particle(auxEffect.posX, auxEffect.posY);
      effect.velX = RandomUtil.randomNonZero(3);
      effect.velY = -RandomUtil.randomInRange(3, 7);
      this.effects3.add(effect);
      effect = null;

      // Impact happens only when age equals lifetime exactly, and the projectile is removed there.
      if (auxEffect.age == auxEffect.lifetime) {
        if (!this.targetGone(2)) {
          applyMode(1, target);
        }
        if (this.pendingState == 231) {
          // When pendingState is 231 and the target is gone or the player is at least 60 away from
          // it, two effect-142 pieces trail behind along waitTicks. They tilt by the sign of velY:
          // -1 when rising, 0 when flat, 1 when falling. For example, waitTicks 1 and a falling
          // shot put them at x-40, y-7 and x-20, y+1. Otherwise the two pieces sit 30 units to
          // each side.
          if (this.targetGone(3) || Character.distance(player.x, player.y, target.x, target.y) >= 60) {
            int kind = 1;
            if (auxEffect.velY < 0) {
              kind = -1;
            }

            if (auxEffect.velY == 0) {
              kind = 0;
            }

            GameScreen.spawnEffect((short) 142, 0, auxEffect.posX - 40 * this.waitTicks, auxEffect.posY + 8 - kind * 15, this.Effect, this.owner);
            GameScreen.spawnEffect((short) 142, 1, auxEffect.posX - 20 * this.waitTicks, auxEffect.posY + 8 - kind * 7, this.Effect, this.owner);
          } else {
            GameScreen.spawnEffect((short) 142, 1, auxEffect.posX - 30, auxEffect.posY + 8, this.Effect, this.owner);
            GameScreen.spawnEffect((short) 142, 1, auxEffect.posX + 30, auxEffect.posY + 8, this.Effect, this.owner);
          }
        }
        GameScreen.spawnEffect((short) 88, 0, auxEffect.posX, auxEffect.posY + 8, this.Effect, this.owner);
        this.setEffectRange(2, 6, 12, true);
        this.effects2.remove(auxEffect);
        --i;
      }
    }

    // Through tick 15, about one tick in four adds a rising spark near the origin.
    if (this.ticks <= 15 && RandomUtil.randomInt(4) == 0) {
      effect = new Particle();
      effect.posX = this.posX + RandomUtil.randomNonZero(15);
      effect.posY = this.posY - RandomUtil.randomInt(20);

      effect.velX = RandomUtil.randomNonZero(3);
      effect.velY = -RandomUtil.randomInRange(3, 7);
      this.effects3.add(effect);
      effect = null;
    }

    Projectile newAuxEffect;
    Projectile auxEffect;
    if (this.ticks == 18) {
      // When the target is gone, the previously stored anchor is kept as the aim point.
      if (!this.targetGone(2)) {
        this.anchorX = target.x;
        this.anchorY = target.y;
      }

      newAuxEffect = new Projectile();
      // The projectile is set up with the offset from its launch point to the anchor, the launch
      // point itself and the anchor.
      auxEffect = this.configureWith(anchorX - (this.posX + this.waitTicks * 75), anchorY - this.posY, newAuxEffect, this.posX + this.waitTicks * 75, this.posY, this.anchorX, this.anchorY);
      this.effects2.add(auxEffect);
      newAuxEffect = null;

      this.setEffectRange(2, 6, 12, true);
      GameScreen.spawnEffect((short) 110, 2, auxEffect.posX, auxEffect.posY, this.Effect, this.owner);
      GameScreen.spawnEffect((short) 110, 2, auxEffect.posX, auxEffect.posY, this.Effect, this.owner);
    }

    if (this.ticks >= this.maxSteps && this.effects3.size() == 0) {
      this.applyEffects();
    }
  }

  /**
   * Launches one projectile at tick 24 toward the target's middle. It trails embers, and after
   * arriving it waits until its timer reaches Constants.limit, then hits the target and spawns
   * impact effects at its position and at the anchor. Embers around the origin follow a tick
   * schedule, and the method ends once both lists are empty after maxSteps.
   */
  private void updateWaveSix() {
    for (int i = 0; i < this.effects3.size(); i++) {
      Particle effect = (Particle) this.effects3.get(i);
      effect.advance();

      if (effect.age >= effect.maxAge) {
        this.effects3.remove(effect);
        --i;
        effect = null;
      }
    }

    Particle effect;
    for (int i = 0; i < this.effects2.size(); i++) {
      Projectile auxEffect = (Projectile) this.effects2.get(i);
      auxEffect.advance();

      // When pendingState is 232 and the game is not frozen, each projectile also drops a 7-tick
      // kind 1 particle on even ticks.
      if (this.pendingState == 232 && this.ticks % 2 == 0 && !game.frozen) {
        effect = new Particle();
        effect.posX = auxEffect.posX;
        effect.posY = auxEffect.posY;
        effect.maxAge = 7;
        effect.kind = 1;

        this.effects3.add(effect);
        effect = null;
      }

      effect = new Particle();
      effect.posX = auxEffect.posX + RandomUtil.randomNonZero(5);
      effect.posY = auxEffect.posY;
      effect.velX = 0;
      effect.velY = -RandomUtil.randomInRange(1, 4);
      effect.maxAge = RandomUtil.randomInRange(4, 7);

      this.effects3.add(effect);
      effect = null;

      // timer counts ticks since launch. While the projectile is flying, timer is capped at
      // (limit-1)*2, so timer/2 never exceeds limit-1. For example, with a limit of 5 the cap is
      // 8, so a long flight bursts on its arrival tick, while one arriving at timer 3 waits until
      // the timer reaches 5.
      ++auxEffect.timer;
      if (auxEffect.age >= auxEffect.lifetime) {
        // arrived: stay at the destination
        auxEffect.velX = 0;
        auxEffect.velY = 0;
        auxEffect.posX = auxEffect.homeX;
        auxEffect.posY = auxEffect.homeY;
      } else if (auxEffect.timer / 2 > Constants.limit - 1) {
        auxEffect.timer = (Constants.limit - 1) << 1;
      }

      if (auxEffect.age >= auxEffect.lifetime && auxEffect.timer >= Constants.limit) {
        // The hit goes through applyMode(2) unless targetGone(2) reports true. Effects 18 and 108
        // play at the projectile and 54 at the anchor, plus 146 when pendingState is 232.
        if (!this.targetGone(2)) {
          this.applyMode(2, target);
        }

        GameScreen.spawnEffect((short) 18, 0, auxEffect.posX, auxEffect.posY, this.Effect, this.owner);
        GameScreen.spawnEffect((short) 108, 4, auxEffect.posX, auxEffect.posY, this.Effect, this.owner);
        GameScreen.spawnEffect((short) 54, 3, this.anchorX, this.anchorY, this.Effect, this.owner);
        if (this.pendingState == 232) {
          GameScreen.spawnEffect((short) 146, 0, this.anchorX, this.anchorY, this.Effect, this.owner);
        }

        this.effects2.remove(auxEffect);
        --i;
      }

    }

    // Ember schedule: on ticks 11–20, half the ticks add a larger ember shifted back by
    // waitTicks×10. On ticks up to 10 and from 21 to 25, a quarter of the ticks add a smaller one.
    // From tick 26 on, no embers are added.
    if (this.ticks > 10 && (this.ticks <= 20 || this.ticks >= 26)) {
      if (this.ticks <= 20) {
        if (RandomUtil.randomInt(2) == 0) {
          effect = new Particle();
          effect.posX = this.posX + RandomUtil.randomNonZero(15) - this.waitTicks * 10;
          effect.posY = this.posY + RandomUtil.randomInt(20);

          effect.velX = RandomUtil.randomNonZero(4);
          effect.velY = -RandomUtil.randomInRange(4, 8);
          effect.maxAge = RandomUtil.randomInRange(8, 14);
          this.effects3.add(effect);
          effect = null;
        }
      }
    } else if (RandomUtil.randomInt(4) == 0) {
      effect = new Particle();
      effect.posX = this.posX + RandomUtil.randomNonZero(15);
      effect.posY = this.posY + RandomUtil.randomInt(20);
      effect.velX = RandomUtil.randomNonZero(3);

      effect.velY = -RandomUtil.randomInRange(3, 7);
      effect.maxAge = RandomUtil.randomInRange(6, 10);

      this.effects3.add(effect);
      effect = null;
    }

    if (this.ticks == 24) {
      if (!this.targetGone(2)) {
        this.anchorX = target.x;
        // Aims at the target's vertical middle, as the homing missile does.
        this.anchorY = target.y - target.height / 2;
      }
      Projectile newAuxEffect = new Projectile();
      Projectile auxEffect = this.configureWith(anchorX - this.posX, anchorY - this.posY, newAuxEffect, this.posX, this.posY, this.anchorX, this.anchorY);
      this.effects2.add(auxEffect);
      newAuxEffect = null;

      this.setEffectRange(5, 6, 12, true);
    }

    if (this.ticks >= this.maxSteps && this.effects2.size() == 0 && this.effects3.size() == 0) {
      this.applyEffects();
    }
  }

}
