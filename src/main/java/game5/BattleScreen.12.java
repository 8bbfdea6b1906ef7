/*
 * Sets up battle effects. Each private init method prepares one effect by choosing its sprites,
 * duration and frame time, and shifting the position by an offset that depends on facing. Some
 * also spawn timed effects through gameScreen, launch a projectile, or queue particles in effects.
 * The fields anchorX/anchorY, anchorPoints, trackX/trackY and stepX hold positions or offsets
 * worked out from posX, posY, targetX, targetY and the caster and target actors. Initializers that
 * read caster or target need them set before the call. initTeleportStrike instead skips moving the
 * caster when isActorGone(3) reports that either actor is missing or dead.
 */
package game5;

public final class BattleScreen extends ActorBase {
  /**
   * Start point kept for tracked effects. initArcThrowTracked stores the shifted effect position
   * here, while the two tracked volleys store the caster's own x and y.
   */
  private int trackX;
  private int trackY;
  /**
   * List of {dx, dy} offset pairs from posX/posY. initTwinPointBurst fills two pairs,
   * initTripleAnchor three and initMultiPointBarrage five.
   */
  private int[][] anchorPoints;
  /**
   * Read for its y (and x in initTeleportStrike). Every initializer that reads it needs it set
   * first.
   */
  private Player3 target;
  /**
   * Particles and projectiles queued by the initializers, such as two teleport sparks, five debris
   * pieces or one launched projectile.
   */
  private ObjectList effects;
  /**
   * Meaning depends on the effect. It is a relative offset in initChargeAtTarget, initWideBlast
   * and initChargedBlast, an absolute position in initAnchoredBurst, initFastThrow and
   * initPillarStrike, and posX scaled by 1000 in initLeapArc.
   */
  private int anchorX;
  private int anchorY;
  /**
   * Read by spawnRing, which spawns one effect per angle at distance ringRadius.
   */
  private int[] ringAngles;
  private int ringRadius;

  private void initDashShot() {
    // A facing of 0 goes left (posX -10, velX -12), and any other facing goes right. The
    // projectile then aims from the shifted point, so with posX 100 facing 0 and targetX 150 it
    // starts at 90 with a dx of 60.
    this.moveMode = 1;
    if (this.facing == 0) this.posX -= 10;
     else this.posX += 10;
    if (this.facing == 0) this.velX = -12;
     else this.velX = 12;
    this.frameTime = 12;
    this.mainSprite = new Animation(120, 50, 25);
    if (this.levelId == 144) this.mainSprite = new Animation(2, 53, 29);
    launchProjectile(this.targetX - this.posX, this.targetY - this.posY, null);
  }

  private void initTeleportStrike() {
    // Level 227 uses its own pair of sprites; every other level shares the default pair.
    this.duration = 26;
    if (this.levelId == 227) {
      this.mainSprite = new Animation(317, 90, 50);
      this.sprite2 = new Animation(334, 75, 42);
    } else {
      this.mainSprite = new Animation(1, 80, 40);
      this.sprite2 = new Animation(62, 48, 34);
    }
    // place the caster right behind the target
    if (!isActorGone(3)) {
      // With target.x 200 and dir 1, the caster lands at x 152. posY is then set to the caster's
      // mid-height, because caster.y is reduced by half its height.
      this.caster.x = this.target.x - this.dir * 48;
      this.caster.y = this.target.y;
      this.posX = this.caster.x;
      this.posY = this.caster.y - this.caster.height / 2;
    }
    // Two sparks start 15 ahead along dir and fly the same way. If the move above was skipped,
    // they use the unchanged posX/posY.
    for (int i = 0; i < 2; i++) {
      Particle p;
      (p = new Particle()).x = this.posX + this.dir * 15;
      p.y = this.posY;
      p.vx = this.dir * (5 + MathUtil.random(2));
      p.vy = MathUtil.randomSigned(2);
      p.life = 6 + MathUtil.random(3);
      p.mode = MathUtil.random(3) == 0 ? 0 : 1;
      this.effects.add(p);
    }
  }

  private void initQuickFlash() {
    int range = 20;
    // The spawn sits 20 right of posX, or 20 left when facing is 2. posX itself stays put.
    if (this.facing == 2) range = -20;
    this.gameScreen.spawnTimedEffect((short) 30, 0, this.posX + range, this.posY, 300, this.facing, this.owner);
    this.duration = 8;
  }

  private void initTripleSpriteSlash() {
    this.duration = 5;
    this.mainSprite = new Animation(186, 19, 22);
    this.sprite2 = new Animation(187, 20, 20);
    this.sprite3 = new Animation(120, 50, 25);
    this.frameTime = 14;
    // Moves 14 left, or 14 right for facing 2. initSparkSlash and initShortSwing use the same
    // rule.
    int dx = -14;
    if (this.facing == 2) dx = 14;
    this.posX += dx;
  }

  private void initAnchoredBurst() {
    this.mainSprite = new Animation(125, 60, 44, 60, 44);
    this.sprite2 = new Animation(126, 45, 45);
    this.sprite3 = new Animation(3, 30, 50);
    this.sprite4 = new Animation(128, 16, 16);
    this.frameTime = 24;
    int dx = -14;
    if (this.facing == 2) dx = 14;
    // The anchor is absolute and is taken before any move: 14 toward facing and 14 down. posX and
    // posY stay unchanged.
    this.anchorX = this.posX + dx;
    this.anchorY = this.posY + 14;
    this.duration = 49;
  }

  private void initForwardJab() {
    this.duration = 5;
    // A longer 25-unit step than the slashes. initLowSwing repeats it and also drops 10.
    int dx = -25;
    if (this.facing == 2) dx = 25;
    this.posX += dx;
    this.mainSprite = new Animation(124, 27, 22);
    this.frameTime = 10;
  }

  private void initLowSwing() {
    this.duration = 8;
    this.mainSprite = new Animation(120, 50, 25);
    int dx = -25;
    if (this.facing == 2) dx = 25;
    this.posX += dx;
    this.posY += 10;
  }

  private void initGroundLock() {
    this.mainSprite = new Animation(45, 80, 25);
    this.sprite2 = new Animation(8, 40, 47, 40, 47);
    this.duration = 18;
    // Locks the caster and snaps posY to the caster's y, keeping the target's y for later use.
    // initGroundLockAnchored does not set this lock.
    this.caster.locked = true;
    this.targetY = this.target.y;
    this.posY = this.caster.y;
  }

  private void initSparkSlash() {
    this.duration = 5;
    this.mainSprite = new Animation(131, 20, 10);
    this.sprite2 = new Animation(27, 12, 12);
    this.sprite3 = new Animation(120, 50, 25);
    this.frameTime = 14;
    int dx = -14;
    if (this.facing == 2) dx = 14;
    this.posX += dx;
  }

  private void initChargeAtTarget() {
    this.mainSprite = new Animation(120, 50, 25);
    this.duration = 27;
    this.anchorX = -15;
    if (this.facing == 2) this.anchorX = 15;
    // stepX is a fifth of the gap from the offset point to the target, and integer division
    // truncates it. With posX 100, facing 2 (anchorX 15) and targetX 201, the result is 86 / 5 =
    // 17.
    this.stepX = (this.targetX - (this.posX + this.anchorX)) / 5;
  }

  private void initRushToTarget() {
    this.mainSprite = new Animation(130, 48, 39);
    this.duration = 12;
    // Truncates toward zero, so a gap of -12 gives a stepX of -2, not -3.
    this.stepX = (this.targetX - this.posX) / 5;
  }

  private void initShortSwing() {
    this.duration = 10;
    this.mainSprite = new Animation(120, 50, 25);
    int dx = -14;
    if (this.facing == 2) dx = 14;
    this.posX += dx;
  }

  private void initTallPillar() {
    this.mainSprite = new Animation(129, 40, 80);
    this.sprite2 = new Animation(76, 32, 70);
    this.targetY = this.target.y;
    this.duration = 15;
  }

  private void initWideBlast() {
    this.duration = 32;
    this.mainSprite = new Animation(144, 37, 55);
    this.anchorX = -30;
    // anchorX stays a relative ±30. The timed effect is spawned at posX after the 5-unit lift.
    if (this.facing == 2) this.anchorX = 30;
    this.posY -= 5;
    this.gameScreen.spawnTimedEffect((short) 30, 0, this.posX, this.posY, 300, this.facing, this.owner);
  }

  private void initLongOrbCast() {
    this.frameTime = 14;
    this.mainSprite = new Animation(20, 10, 10);
    this.duration = 40;
    this.posY -= 5;
    int dx = 10;
    // The orb casts shift +10 unless facing is 2. This is the opposite sign rule from the slashes.
    // The long variant differs only in its 40 duration and its timed spawn.
    if (this.facing == 2) dx = -10;
    this.posX += dx;
    this.gameScreen.spawnTimedEffect((short) 30, 0, this.posX, this.posY, 300, this.facing, this.owner);
  }

  private void initOrbCast() {
    this.frameTime = 14;
    this.mainSprite = new Animation(20, 10, 10);
    this.duration = 20;
    this.posY -= 5;
    int dx = 10;
    if (this.facing == 2) dx =  -10;
    this.posX += dx;
  }

  private void initOrbVariant() {
    this.frameTime = 14;
    this.mainSprite = new Animation(81, 24, 24);
    // Levels 150 to 153 swap the sprite. Levels 151 to 153 also pick variant 0, 1 or 2 on a shared
    // sprite.
    if (this.levelId == 150) this.mainSprite = new Animation(83, 14, 14);
     else if (this.levelId == 151) {
      this.mainSprite = new Animation(80, 30, 15);
      this.variant = 0;
    } else if (this.levelId == 152) {
      this.mainSprite = new Animation(80, 30, 15);
      this.variant = 1;
    } else if (this.levelId == 153) {
      this.mainSprite = new Animation(80, 30, 15);
      this.variant = 2;
    }
    this.duration = 24;
    this.posY -= 10;
    int dx = 10;
    if (this.facing == 2) dx = -10;
    // Only level 113 keeps the duration of 24 and spawns the 600 timed effect. Every other level
    // is cut to duration 8 and frameTime 16. The spawn uses posX before the 10-unit shift below.
    if (this.levelId == 113) this.gameScreen.spawnTimedEffect((short) 30, 0, this.posX, this.posY, 600, this.facing, this.owner);
     else {
      this.duration = 8;
      this.frameTime = 16;
    }
    this.posX += dx;
  }

  private void initTwinPointBurst() {
    this.duration = 30;
    this.mainSprite = new Animation(137, 75, 65);
    this.anchorPoints = new int[2][];
    this.anchorPoints[0] = new int[2];
    this.anchorPoints[1] = new int[2];
    this.anchorPoints[0][0] = 0;
    this.anchorPoints[0][1] = -37;
    this.anchorPoints[1][0] = -28;
    this.anchorPoints[1][1] = -28;
    int icon = 25;
    // Only the second point mirrors (to +28) for facing 2, since the first has x 0. The spawn
    // moves to posX-25 on that side, and posX+25 otherwise.
    if (this.facing == 2) {
      this.anchorPoints[1][0] = 28;
      icon = -25;
    }
    this.gameScreen.spawnTimedEffect((short) 30, 0, this.posX + icon, this.posY, 300, this.facing, this.owner);
  }

  private void initArcThrow() {
    this.mainSprite = new Animation(134, 30, 42);
    this.sprite2 = new Animation(135, 20, 20);
    this.frameTime = 12;
    int dx = 10;
    this.anchorX = 15;
    this.accelY = -10;
    // A facing of 0 flips the signs of dx, anchorX and accelY together. Any other facing keeps
    // +10, +15 and -10.
    if (this.facing == 0) {
      dx = -10;
      this.anchorX = -15;
      this.accelY = 10;
    }
    this.posX += dx;
    this.posY -= 5;
    this.duration = 22;
  }

  private void initArcThrowTracked() {
    this.mainSprite = new Animation(134, 30, 42);
    this.sprite2 = new Animation(136, 16, 12);
    this.sprite3 = new Animation(131, 20, 10);
    this.frameTime = 8;
    int dx = 10;
    this.anchorX = 15;
    this.accelY = -10;
    if (this.facing == 0) {
      dx = -10;
      this.anchorX = -15;
      this.accelY = 10;
    }
    this.posX += dx;
    this.posY -= 5;
    this.duration = 22;
    // Records the shifted start position, after the ±10 move and the 5-unit lift.
    this.trackX = this.posX;
    this.trackY = this.posY;
  }

  private void initSplitParticles() {
    // Deactivates the caster. Two mode-4 particles, with frames 0 and 1, sit 15 either side of
    // posX with opposite vertical offsets: the left one at +3 and the right at -3, swapped for
    // facing 2. stepX is -8, or +8 for facing 2.
    this.caster.active = false;
    this.duration = 30;
    this.mainSprite = new Animation(133, 36, 44);
    int offset = 3;
    this.stepX = -8;
    if (this.facing == 2) {
      offset = -3;
      this.stepX = 8;
    }
    Particle p;
    (p = new Particle(this.posX - 15, this.posY + offset)).frame = 0;
    p.mode = 4;
    this.effects.add(p);
    (p = new Particle(this.posX + 15, this.posY - offset)).frame = 1;
    p.mode = 4;
    this.effects.add(p);
  }

  private void initLungeStrike() {
    this.mainSprite = new Animation(132, 60, 35);
    int dx = 25;
    int dy = 10;
    if (this.facing == 0) dx = -25;
    // Levels 65 and 70 use a different sprite, a longer 28/13 offset and a fadeMode of -1. Level
    // 70 also adds sprite2 and a frame time of 16.
    if (this.levelId == 65 || this.levelId == 70) {
      this.mainSprite = new Animation(215, 60, 35);
      if (this.levelId == 70) {
        this.frameTime = 16;
        this.sprite2 = new Animation(216, 18, 18);
      }
      dx = 28;
      if (this.facing == 0) dx = -28;
      dy = 13;
      this.fadeMode = -1;
    }
    this.duration = 6;
    this.posX += dx;
    this.posY += dy;
  }

  private void initTwinSparks() {
    this.duration = 34;
    this.frameTime = 12;
    this.mainSprite = new Animation(78, 22, 28);
    this.sprite2 = new Animation(20, 10, 10);
    Particle p;
    (p = new Particle(this.posX - 18, this.posY - 10)).frame = MathUtil.random(3);
    this.effects.add(p);
    (p = new Particle(this.posX + 18, this.posY - 10)).frame = MathUtil.random(3);
    this.effects.add(p);
  }

  private void initBackFlash() {
    this.duration = 10;
    int heightOffset = 15;
    if (this.facing == 0) heightOffset = -15;
    // The effect spawns on one side and the actor moves to the other, so they end 30 apart. With
    // posX 100 and a facing other than 0, the spawn is at 85 and posX becomes 115.
    this.gameScreen.spawnTimedEffect((short) 30, 0, this.posX - heightOffset, this.posY, 300, this.facing, this.owner);
    this.posX += heightOffset;
  }

  private void initGroundLockAnchored() {
    this.mainSprite = new Animation(45, 80, 25);
    this.sprite2 = new Animation(8, 40, 47, 40, 47);
    this.duration = 38;
    this.posY = this.caster.y;
    // Both anchors copy the position after posY has been moved to the caster's y.
    this.anchorX = this.posX;
    this.anchorY = this.posY;
  }

  private void initMultiPointBarrage() {
    this.mainSprite = new Animation(148, 104, 85);
    this.sprite2 = new Animation(149, 73, 73);
    this.sprite3 = new Animation(150, 66, 70, 42, 45);
    this.caster.locked = false;
    this.anchorPoints = new int[5][];
    this.anchorPoints[0] = new int[2];
    this.anchorPoints[1] = new int[2];
    this.anchorPoints[2] = new int[2];
    this.anchorPoints[3] = new int[2];
    this.anchorPoints[4] = new int[2];
    this.anchorPoints[0][0] = -15;
    this.anchorPoints[0][1] = -30;
    this.anchorPoints[1][0] = -30;
    this.anchorPoints[1][1] = 10;
    this.anchorPoints[2][0] = 38;
    this.anchorPoints[2][1] = -30;
    this.anchorPoints[3][0] = -30;
    this.anchorPoints[3][1] = -20;
    this.anchorPoints[4][0] = -20;
    this.anchorPoints[4][1] = 20;
    if (this.facing == 2) {
      // The mirror must come before the spawn below, which reads point 2. For facing 2 the spawn
      // lands at posX-38; otherwise it lands at posX+38, in both cases at posY-30.
      for (int i = 0; i < this.anchorPoints.length; i++) {
        this.anchorPoints[i][0] = -this.anchorPoints[i][0];
      }
    }
    this.gameScreen.spawnTimedEffect((short) 30, 0, this.posX + this.anchorPoints[2][0], this.posY + this.anchorPoints[2][1], 350, this.facing, this.owner);
    this.duration = 20;
  }

  private void initBeamSweep() {
    this.mainSprite = new Animation(146, 96, 24);
    this.sprite2 = new Animation(147, 48, 12);
    this.sprite3 = new Animation(256, 80, 40);
    this.caster.locked = false;
    this.duration = 40;
    this.frameTime = 30;
  }

  private void initMultiTargetHit() {
    this.mainSprite = new Animation(145, 80, 80, 60, 60);
    this.duration = 12;
    this.caster.locked = false;
    // With more than one entry, each entry that resolves through Player3.find gets a particle at
    // that player's mid-height. Mode 2 marks a player right of posX and mode 0 the rest, and
    // unresolved entries are skipped. With zero or one entry, the actor instead shifts 15 toward
    // facing and rises 10.
    if (this.targetList.count() > 1) {
      for (int i = 0; i < this.targetList.count(); i++) {
        SpawnEntry entry;
        Player3 target;
        if ((entry = (SpawnEntry) this.targetList.get(i)) != null && (target = Player3.find((int) entry.id, entry.slot)) != null) {
          Particle p = new Particle(target.x, target.y - target.height / 2);
          if (this.posX < p.x) p.mode = 2;
           else p.mode = 0;
          this.effects.add(p);
        }
      }
    } else {
      int xOffset = -15;
      if (this.facing == 2) xOffset = 15;
      this.posX += xOffset;
      this.posY -= 10;
    }
  }

  private void initChargedBlast() {
    this.mainSprite = new Animation(144, 37, 55);
    this.duration = 30;
    this.anchorX = -25;
    this.anchorY = -25;
    if (this.facing == 2) this.anchorX = 25;
    // Same stepping as initChargeAtTarget, plus an anchorY of -25 and a timed spawn at the
    // unshifted position.
    this.stepX = (this.targetX - (this.posX + this.anchorX)) / 5;
    this.gameScreen.spawnTimedEffect((short) 30, 0, this.posX, this.posY, 300, this.facing, this.owner);
  }

  private void initFallingDebris() {
    this.duration = 40;
    this.mainSprite = new Animation(179, 54, 25);
    // Five debris particles start at a random negative y. Each gets a fall speed from
    // MathUtil.randomRange(3, 8) and a random frame.
    for (int j = 0; j < 5; j++) {
      Particle p;
      (p = new Particle()).y = -MathUtil.random(30);
      p.vy = MathUtil.randomRange(3, 8);
      p.frame = MathUtil.random(3);
      this.effects.add(p);
    }
  }

  private void initLeapArc() {
    this.accelY = 4;
    this.riseSteps = 6;
    int mod = 0;
    // mod starts as minus the total rise: 4 × (1+…+6) = -84. This matches velY of -24 decreasing
    // by 4 each tick.
    for (int j = 1; j <= this.riseSteps; j++) {
      mod -= j * this.accelY;
    }
    this.mainSprite = new Animation(83, 14, 14);
    this.sprite2 = new Animation(51, 9, 9);
    this.sprite3 = new Animation(52, 5, 5);
    this.posX = this.caster.x;
    this.posY = this.caster.y - this.caster.height / 2;
    // Horizontal motion is fixed point with a ×1000 scale. anchorX holds posX × 1000, and velX
    // below uses the same scale.
    this.anchorX = this.posX * 1000;
    this.anchorY = this.posY;
    // Subtracting the vertical gap gives the extra drop still needed. With a target 50 below, mod
    // is -134. With a target more than 84 above, mod is already at least 0 and the loop is
    // skipped.
    mod = mod - (this.targetY - this.posY);
    int ticks = this.riseSteps - 1;
    // extend the flight until the fall brings it down to the target height
    if (mod < 0) {
      // Falling distances 4, 8, 12, … add up to 144 at i = 8, which covers 134, so ticks becomes 5
      // + 8 = 13. If 59 steps do not reach zero, ticks stays 5.
      for (int i = 1; i < 60; i++) {
        mod += i * this.accelY;
        if (mod >= 0) {
          ticks += i;
          break;
        }
      }
    }
    this.velY = -(this.accelY * this.riseSteps);
    // ticks is at least 5, so the division is safe. A horizontal gap of 130 over 13 ticks gives a
    // velX of 10000, which is 10 units per tick.
    this.velX = (this.targetX - this.posX) * 1000 / ticks;
    this.duration = ticks;
  }

  private void initPillarStrike() {
    this.mainSprite = new Animation(165, 27, 50);
    this.sprite2 = new Animation(167, 78, 22);
    this.sprite3 = new Animation(166, 50, 60);
    this.duration = 36;
    this.frameTime = 12;
    this.gameScreen.spawnTimedEffect((short) 30, 0, this.posX, this.posY, 500, this.facing, this.owner);
    int localX = -15;
    // The anchor is absolute, at posX+15, or posX-63 for facing 2, taken before posX shifts 15 the
    // other way. The spawn also uses the unshifted position.
    this.anchorX = this.posX + 15;
    this.anchorY = this.caster.y - 22;
    if (this.facing == 2) {
      localX = 15;
      this.anchorX = this.posX - 63;
    }
    this.posX += localX;
    this.posY -= 5;
  }

  private void initPillarFlash() {
    this.mainSprite = new Animation(165, 27, 50);
    this.duration = 30;
    this.gameScreen.spawnTimedEffect((short) 30, 0, this.posX, this.posY, 400, this.facing, this.owner);
    int localX = -15;
    if (this.facing == 2) localX = 15;
    this.posX += localX;
    this.posY -= 5;
  }

  private void initAimedBolt() {
    this.mainSprite = new Animation(188, 9, 16);
    this.frameTime = 12;
    // Starts at the caster's mid-height, 15 toward facing, then aims the projectile at the target
    // from there.
    this.posY = this.caster.y - this.caster.height / 2;
    if (this.facing == 0) this.posX -= 15;
     else this.posX += 15;
    launchProjectile(this.targetX - this.posX, this.targetY - this.posY, null);
  }

  private void initSummonCombo() {
    this.frameTime = 12;
    this.duration = 34;
    // The timed effect sits 25 ahead along dir, 5 up.
    this.gameScreen.spawnTimedEffect((short) 30, 0, this.posX + this.dir * 25, this.posY - 5, 400, this.facing, this.owner);
    this.mainSprite = new Animation(185, 55, 25);
    // Levels 193, 225 and 302 use a four-step cycle 0, 1, 2, 1. Other levels use 0, 1. Level 225
    // also lengthens the duration to 40.
    if (this.levelId == 193) {
      this.sprite2 = new Animation(285, 111, 90);
      this.cycle = new int[4];
      cycle[1] = 1;
      cycle[2] = 2;
      cycle[3] = 1;
    } else if (this.levelId == 225) {
      this.duration = 40;
      this.mainSprite = new Animation(333, 55, 25);
      this.sprite2 = new Animation(332, 111, 90);
      this.cycle = new int[4];
      cycle[1] = 1;
      cycle[2] = 2;
      cycle[3] = 1;
    } else if (this.levelId == 302) {
      this.mainSprite = new Animation(ResourceLoader.loadImage("/eff/g185_a.png"), 2);
      this.sprite2 = new Animation(ResourceLoader.loadImage("/eff/phoenix.png"), 3);
      this.cycle = new int[4];
      cycle[1] = 1;
      cycle[2] = 2;
      cycle[3] = 1;
      this.sprite4 = new Animation(ResourceLoader.loadImage("/eff/sogeking.png"), 3);
      // Level 302 fires a purely horizontal projectile toward a point 50 units behind along dir
      // (dy 0) and queues it.
      int mod = this.posX - 50 * this.dir;
      Projectile proj = launchProjectileFrom(mod - this.posX, 0, new Projectile(), this.posX, this.posY, mod, this.posY);
      this.effects.add(proj);
    } else {
      this.sprite2 = new Animation(184, 111, 70, 79, 50);
      this.cycle = new int[2];
      this.cycle[1] = 1;
    }
    this.sprite3 = new Animation(251, 52, 21);
  }

  private void initTrackedVolley() {
    this.mainSprite = new Animation(53, 9, 9);
    this.sprite2 = new Animation(183, 20, 54);
    this.frameTime = 24;
    this.duration = 25;
    this.posY -= 6;
    if (this.facing == 0) this.posX -= 30;
     else this.posX += 30;
    Projectile proj;
    (proj = launchProjectile(this.targetX - this.posX, this.targetY - this.posY, new Projectile())).kind = 1;
    this.gameScreen.spawnEffect((short) 1, 0, this.posX, this.posY, this.facing, this.owner);
    this.effects.add(proj);
    this.trackX = this.caster.x;
    this.trackY = this.caster.y;
  }

  private void initShortTrackedVolley() {
    this.mainSprite = new Animation(53, 9, 9);
    this.sprite2 = new Animation(183, 20, 54);
    this.frameTime = 24;
    this.duration = 16;
    this.posY -= 6;
    if (this.facing == 0) this.posX -= 30;
     else this.posX += 30;
    Projectile proj;
    (proj = launchProjectile(this.targetX - this.posX, this.targetY - this.posY, new Projectile())).kind = 1;
    this.gameScreen.spawnEffect((short) 1, 0, this.posX, this.posY, this.facing, this.owner);
    this.effects.add(proj);
    this.trackX = this.caster.x;
    this.trackY = this.caster.y;
  }

  private void initRisingColumn() {
    // posY moves to the caster's y, and the timed effect spawns at the caster's mid-height.
    this.posY = this.caster.y;
    this.mainSprite = new Animation(183, 20, 54);
    this.duration = 44;
    this.gameScreen.spawnTimedEffect((short) 30, 0, this.posX, this.posY - this.caster.height / 2, 300, this.facing, this.owner);
  }

  private void initColumnHold() {
    this.posY = this.caster.y;
    this.mainSprite = new Animation(183, 20, 54);
    this.duration = 24;
  }

  private void initFlashColumn() {
    this.mainSprite = new Animation(183, 20, 54);
    // Level 177 swaps in another column sprite.
    if (this.levelId == 177) this.mainSprite = new Animation(265, 20, 54);
    this.duration = 50;
    this.gameScreen.spawnTimedEffect((short) 30, 0, this.posX, this.posY, 300, this.facing, this.owner);
  }

  private void initColumnFade() {
    this.mainSprite = new Animation(183, 20, 54);
    this.duration = 16;
  }

  // 1 checks the caster, 2 the target, 3 both; true when a checked actor is missing or dead
  private boolean isActorGone(int which) {
    // A which outside 1 to 3 matches no clause and returns false. Null is tested before isDead in
    // each clause, so a missing actor is reported without a call on it.
    return ((which == 1) && (this.caster == null || this.caster.isDead())) || ((which == 2) && (this.target == null || this.target.isDead())) || ((which == 3) && (this.caster == null || this.caster.isDead() || this.target == null || this.target.isDead()));
  }

  private void initColorBeam() {
    // Levels 259 to 261 map to colorVariant 1 to 3 and build every sprite with the tinted
    // constructor. Other levels use the plain sprite, and level 228 adds two more.
    if (this.levelId != 259 && this.levelId != 260 && this.levelId != 261) {
      this.mainSprite = new Animation(7, 34, 64, 2);
      if (this.levelId == 228) {
        this.sprite2 = new Animation(336, 74, 30, 3);
        this.sprite3 = new Animation(78, 22, 28, 5);
      }
    } else {
      if (this.levelId == 259) this.colorVariant = 1;
       else if (this.levelId == 260) this.colorVariant = 2;
       else if (this.levelId == 261) this.colorVariant = 3;
      this.sprite2 = new Animation(336, 74, 30, (byte)3, this.colorVariant);
      this.sprite3 = new Animation(78, 22, 28, (byte)5, this.colorVariant);
      this.mainSprite = new Animation(7, 34, 64, (byte)2, this.colorVariant);
    }
    this.duration = 30;
    this.gameScreen.spawnTimedEffect((short) 30, 0, this.posX, this.posY, 250, this.facing, this.owner);
    this.targetY = this.target.y;
  }

  private void initTintedStorm() {
    this.colorVariant = 0;
    // Levels 262 to 264 give colorVariant 1 to 3. Any other level resets it to 0, the untinted
    // value passed to all four sprites.
    if (this.levelId == 262) this.colorVariant = 1;
     else if (this.levelId == 263) this.colorVariant = 2;
     else if (this.levelId == 264) this.colorVariant = 3;
    this.mainSprite = new Animation(32, 45, 45,(byte)5, this.colorVariant);
    this.sprite2 = new Animation(78, 22, 28,(byte)5, this.colorVariant);
    this.sprite3 = new Animation(224, 22, 28,(byte)5, this.colorVariant);
    this.sprite4 = new Animation(38, 50, 80,(byte)3, this.colorVariant);
    this.duration = 30;
    this.frameTime = 12;
    this.posY = this.caster.y;
    this.gameScreen.spawnTimedEffect((short) 30, 0, this.posX, this.posY - this.caster.height / 2, 1200, this.facing, this.owner);
  }

  private void spawnRing() {
    SpawnEntry entry;
    Player3 target;
    // Centers on the first target entry when it resolves to a player. Otherwise the current
    // posX/posY is kept.
    if ((entry = (SpawnEntry) this.targetList.get(0)) != null && (target = Player3.find((int) entry.id, entry.slot)) != null) {
      this.posX = target.x;
      this.posY = target.y;
    }
    // an ellipse twice as wide as high, in 1/1024 fixed point
    for (int i = 0; i < this.ringAngles.length; i++) {
      // The x term is doubled. If cos returns 1024 for an angle and ringRadius is 20, the effect
      // lands 40 right of posX and at posY.
      this.gameScreen.spawnEffect((short) 166, 0, (2 * (MathUtil.cos(this.ringAngles[i]) * this.ringRadius)) / 1024 + this.posX, (MathUtil.sin(this.ringAngles[i]) * this.ringRadius) / 1024 + this.posY, this.facing, this.owner);
    }
  }

  private void initPulseWave() {
    this.mainSprite = new Animation(37, 31, 74);
    this.sprite3 = new Animation(40, 63, 20);
    this.sprite4 = new Animation(41, 40, 40);
    this.posY = this.caster.y;
    this.gameScreen.spawnTimedEffect((short) 30, 0, this.posX, this.posY - this.caster.height / 2, 1200, this.facing, this.owner);
    // Forty-one steps that rise and fall: -1 for 0–3, 0 for 4–7, 1 for 8–11, 2 for 12–15, 3 for
    // 16–30, 2 for 31–34, 1 for 35–37, then 0 to the end.
    this.cycle = new int[41];
    cycle[0] = -1;
    cycle[1] = -1;
    cycle[2] = -1;
    cycle[3] = -1;
    cycle[8] = 1;
    cycle[9] = 1;
    cycle[10] = 1;
    cycle[11] = 1;
    cycle[12] = 2;
    cycle[13] = 2;
    cycle[14] = 2;
    cycle[15] = 2;
    cycle[16] = 3;
    cycle[17] = 3;
    cycle[18] = 3;
    cycle[19] = 3;
    cycle[20] = 3;
    cycle[21] = 3;
    cycle[22] = 3;
    cycle[23] = 3;
    cycle[24] = 3;
    cycle[25] = 3;
    cycle[26] = 3;
    cycle[27] = 3;
    cycle[28] = 3;
    cycle[29] = 3;
    cycle[30] = 3;
    cycle[31] = 2;
    cycle[32] = 2;
    cycle[33] = 2;
    cycle[34] = 2;
    cycle[35] = 1;
    cycle[36] = 1;
    cycle[37] = 1;
    this.duration = 30;
  }

  private void initTripleAnchor() {
    this.mainSprite = new Animation(5, 80, 50);
    this.sprite4 = new Animation(41, 40, 40);
    this.sprite2 = new Animation(43, 84, 110);
    this.anchorPoints = new int[3][];
    this.anchorPoints[0] = new int[2];
    this.anchorPoints[1] = new int[2];
    this.anchorPoints[2] = new int[2];
    this.anchorPoints[0][0] = -40;
    // Points 0 and 2 follow the caster's headOffset. None of the three x values mirror with
    // facing.
    this.anchorPoints[0][1] = -35 + this.caster.headOffset;
    this.anchorPoints[1][0] = 20;
    this.anchorPoints[1][1] = -67;
    this.anchorPoints[2][0] = 47;
    this.anchorPoints[2][1] = -50 + this.caster.headOffset;
    this.duration = 30;
    this.frameTime = 10;
    this.posY = this.caster.y;
    this.gameScreen.spawnTimedEffect((short) 30, 0, this.posX, this.posY - this.caster.height / 2, 1200, this.facing, this.owner);
  }

  private void initOrbSequence() {
    this.mainSprite = new Animation(58, 40, 27);
    this.sprite2 = new Animation(57, 42, 50, 32, 38);
    this.sprite3 = new Animation(61, 24, 30);
    // Level 232 adds a fourth sprite. initBigOrbSequence does the same with a fifth sprite for
    // level 234.
    if (this.levelId == 232) {
      this.sprite4 = new Animation(85, 34, 34, 28, 28);
    }
    this.duration = 30;
    this.frameTime = 12;
  }

  private void initBigOrbSequence() {
    this.mainSprite = new Animation(64, 50, 45);
    this.sprite2 = new Animation(63, 71, 60, 50, 40);
    this.sprite3 = new Animation(65, 59, 65);
    this.sprite4 = new Animation(61, 24, 30);
    if (this.levelId == 234) {
      this.sprite5 = new Animation(85, 34, 34, 28, 28);
    }
    this.duration = 30;
    this.frameTime = 26;
  }

  private void initBigOrbFlash() {
    this.mainSprite = new Animation(64, 50, 45);
    this.sprite2 = new Animation(63, 71, 60, 51, 43);
    this.sprite3 = new Animation(86, 32, 79);
    this.sprite4 = new Animation(61, 24, 30);
    this.gameScreen.spawnTimedEffect((short) 30, 0, this.posX, this.posY, 100, this.facing, this.owner);
    this.duration = 20;
    this.frameTime = 26;
  }

  private void initOrbBurst() {
    this.mainSprite = new Animation(86, 32, 79);
    this.sprite2 = new Animation(87, 35, 35, 28, 28);
    this.gameScreen.spawnTimedEffect((short) 30, 0, this.posX, this.posY, 100, this.facing, this.owner);
    this.variant = 5;
    // Variant 5 is used, or 6 for facing 2.
    if (this.facing == 2) this.variant = 6;
    this.duration = 20;
    this.frameTime = 14;
  }

  private void initBriefPause() {
    this.duration = 6;
  }

  private void initFlatSlash() {
    this.mainSprite = new Animation(212, 33, 24);
    this.duration = 24;
  }

  private void initCrossSlash() {
    this.mainSprite = new Animation(211, 35, 22);
    this.sprite2 = new Animation(32, 45, 45, 34, 34);
    this.sprite3 = new Animation(160, 9, 14);
    this.duration = 20;
    this.frameTime = 16;
  }

  private void initCrossFlash() {
    this.mainSprite = new Animation(211, 35, 22);
    this.gameScreen.spawnTimedEffect((short) 30, 0, this.posX, this.posY, 300, this.facing, this.owner);
    this.duration = 20;
    this.frameTime = 16;
  }

  private void initFastThrow() {
    this.mainSprite = new Animation(20, 10, 10);
    if (this.facing == 0) {
      this.posX -= 25;
      this.stepX = -48;
    } else {
      this.posX += 25;
      this.stepX = 48;
    }
    this.posY += 7;
    // Records the launch x after the 25-unit shift. stepX is ±48 in the same direction.
    this.anchorX = this.posX;
    this.duration = 20;
  }

  private void initShortThrow() {
    this.mainSprite = new Animation(20, 10, 10);
    if (this.facing == 0) {
      this.posX -=  5;
    } else {
      this.posX += 5;
    }
    this.posY += 7;
    this.duration = 25;
    this.frameTime = 14;
  }

  private void initHop() {
    this.mainSprite = new Animation(209, 32, 46);
    if (this.facing == 0) this.posX -= 10;
     else this.posX += 10;
    this.posY -= 5;
    // moveMode 2 with a drift of -3 for four ticks, starting 10 toward facing and 5 up.
    this.moveMode = 2;
    this.drift = -3;
    this.duration = 4;
  }

  private void initTargetStrike() {
    this.fadeMode = -1;
    this.mainSprite = new Animation(208, 50, 57);
    this.sprite2 = new Animation(144, 37, 55);
    this.frameTime = 14;
    this.posY = this.caster.y;
    this.targetY = this.target.y;
    // Puts the caster's aura, when present, into state 1. The projectile then aims from the
    // caster's feet level toward the target's y.
    if (this.caster.auraEffect != null) this.caster.auraEffect.setState((byte) 1);
    launchProjectile(this.targetX - this.posX, this.targetY - this.posY, null);
  }
}
