/*
 * Per-frame update routines for a battle actor. Each routine reads the inherited phase counter
 * (never written here) and, at chosen phase values, spawns effects through World, moves or lifts
 * the owner, builds Particle or Projectile entries in the shared effects list, and calls
 * applyDamage on the target or on spawn-list players. Every routine calls finishLevel once its own
 * end test holds: phaseEnd, elapsed ticks against duration, or phaseEnd plus an empty effects
 * list. The helpers toggleDirection and applyDelayedOffset are shared. The spawnIndex cursor and
 * the effects list persist between calls, so each routine relies on being the only one feeding and
 * ageing its entries.
 */
package game5;

public final class BattleScreen extends ActorBase {
  /**
   * Cursor into spawns, used by updateTrail and updateBubbles. It only moves forward, and it
   * advances even when the entry is null or its player is not found, so each entry is tried once.
   */
  private int spawnIndex;
  /**
   * Restored into owner.x at phase 24 of updateTrail; nothing in this class writes it.
   */
  private int savedX;
  private int savedY;
  /**
   * Dereferenced by most routines for coordinates and damage; most reads sit behind
   * checkTargetsGone(2) or checkTargetsGone(3), but several applyDamage calls pass it unguarded.
   */
  private Player3 target;
  /**
   * Holds Particle entries in some routines and Projectile entries in others; each routine casts
   * every element to its own type, so the list must only hold what the running routine created.
   */
  private ItemList effects;
  /**
   * Used only by updateSplashes, for trail particles that each live 4 calls.
   */
  private ItemList particles;
  /**
   * Advanced by speedX on every updateTrail frame and re-anchored at phase 24.
   */
  private int anchorX;
  private int anchorY;
  private int counter;

  /**
   * Emits three expanding rings at phases 2, 8 and 14, made of 8, 12 and 16 sparks. The cos/sin
   * products are divided by 1000 with a larger x multiplier than y (43/23, 65/40, 100/65), so each
   * ring is wider than it is tall.
   */
  private void spawnRingSparks() {
    int v = 0;
    int h = 0;
    if (this.phase == 2) {
      v = 0;
      // Angles 0, 45, …, 315 close the circle exactly.
      for (h = 0; h < 8; h++) {
        v %= 360;
        Particle sp = new Particle(this.baseX + (MathUtil.cos(v) * 43 / 1000), this.baseY + (MathUtil.sin(v) * 23 / 1000));
        this.effects.add(sp);
        World.addEffectSimple((short)66, 0, sp.x, sp.y, this.direction, this.layer);
        v += 45;

      }

    }
    if (this.phase == 8) {
      v = 22;
      // Starts at 22 and steps by 30, giving 22, 52, …, 352.
      for (h = 0; h < 12; h++) {
        v %= 360;
        Particle sp = new Particle(this.baseX + (MathUtil.cos(v) * 65 / 1000), this.baseY + (MathUtil.sin(v) * 40 / 1000));
        this.effects.add(sp);
        World.addEffectSimple((short)66, 0, sp.x, sp.y, this.direction, this.layer);
        v += 30;

      }

    }
    if (this.phase == 14) {
      v = 45;
      applyDelayedOffset(2, 6, 12, false);
      // Steps of 22 from 45 reach 375, which the modulo folds to 15, so the 16 sparks span 352
      // degrees rather than an exact circle.
      for (h = 0; h < 16; h++) {
        v %= 360;
        Particle sp = new Particle(this.baseX + (MathUtil.cos(v) * 100 / 1000), this.baseY + (MathUtil.sin(v) * 65 / 1000));
        this.effects.add(sp);
        World.addEffectSimple((short)66, 0, sp.x, sp.y, this.direction, this.layer);
        v += 22;

      }

    }
    // Every spark lives 8 calls. Decrementing h after a removal keeps the element that slid into
    // slot h from being skipped.
    for (h = 0; h < this.effects.size(); h++) {
      Particle p6 = (Particle)this.effects.get(h);
      p6.age++;
      if (p6.age >= 8) {
        this.effects.remove(p6);
        h--;

      }

    }
    if (this.phase >= this.phaseEnd) {
      finishLevel();

    }

  }

  /**
   * Gives the owner a lift arc: phase*40 (0 to 200) for phases 0–5, then a hover at 480 for phases
   * 6–12, a snap to targetX/targetY at 13, and a descent of (17-phase)*120 (360, 240, 120, 0) for
   * 14–17. Phase 18 and later keep lift at 0, and phase 18 also adds the landing shake and
   * effects.
   */
  private void updateBounceState() {
    // Any frame where phase reaches phaseEnd or checkTargetsGone(1) holds goes straight to
    // finishLevel.
    if (this.phase < this.phaseEnd && !checkTargetsGone(1)) {
      if (this.phase < 6) {
        this.owner.lift = this.phase * 40;

      }
      if (this.phase >= 6 && this.phase <= 12) {
        this.owner.lift = 480;
        this.owner.hovering = true;

      }
      if (this.phase == 13) {
        this.owner.hovering = false;
        this.owner.x = this.targetX;
        this.owner.y = this.targetY;

      }
      if (this.phase > 13 && this.phase < 18) {
        this.owner.lift = (17 - this.phase) * 120;

      }
      if (this.phase >= 18) {
        this.owner.lift = 0;

      }
      if (this.phase == 18) {
        applyDelayedOffset(2, 6, 10, false);
        World.addEffectSimple((short)65, 0, this.owner.x, this.owner.y + 22, this.direction, this.layer);
        World.addEffectSimple((short)59, 0, this.owner.x + MathUtil.randomSigned(10), this.owner.y, this.direction, this.layer);
        World.addEffectSimple((short)59, 0, this.owner.x + MathUtil.randomSigned(10), this.owner.y, this.direction, this.layer);

      }

    } else {
      finishLevel();

    }

  }

  /**
   * Ends on elapsed ticks, not on phase. finishLevel is called mid-method, and the phase-17 and
   * later steps still run in that same call.
   */
  private void updateStarBursts() {
    int v = 0;
    if (this.phase == 15) {
      Particle sp = new Particle(this.targetX, this.targetY);
      this.effects.add(sp);

    }
    if (Game.tick - this.startTime >= this.duration) {
      finishLevel();

    }
    if (this.phase == 17) {
      Particle sp = new Particle(this.targetX, this.targetY);
      sp.state = 2;
      this.effects.add(sp);

    }
    // At phases 19 and 21, entries whose state is 2 or 4 step up by 2, so the phase-17 particle
    // goes 2 → 4 → 6. From phase 25 every entry ages instead.
    if (this.phase == 19 || this.phase == 21 || this.phase >= 25) {
      for (v = 0; v < this.effects.size(); v++) {
        Particle sp = (Particle)this.effects.get(v);
        if (this.phase >= 25) {
          sp.age++;

        } else if (sp.state == 2 || sp.state == 4) {
          sp.state += 2;

        }

      }

    }

  }

  /**
   * Follows the spawn-list players with marker particles and moves the owner through a dash and a
   * turn-back. When phase reaches phaseEnd or checkTargetsGone(1) holds, every marker deals
   * applyDamage(1) to its player before finishLevel.
   */
  private void updateTrail() {
    Particle p2 = null;
    if (this.phase < this.phaseEnd && !checkTargetsGone(1)) {
      // The anchor moves by the speed set on the previous frame, so the phase-6 speed first shows
      // here on phase 7.
      this.anchorX += this.speedX;
      // The speed is 8 pixels per frame, negative when direction is 0, and is copied into
      // owner.velocity; phase 14 zeroes both.
      if (this.phase == 6) {
        this.speedX = 8;
        if (this.direction == 0) {
          this.speedX = -8;

        }
        this.owner.velocity = this.speedX;

      }
      if (this.phase == 10 && this.kind == 217 && !Game.frozen) {
        World.addEffectSimple((short)137, 0, this.owner.x, this.owner.y + 10, this.direction, this.layer);

      }
      if (this.phase == 12) {
        this.owner.hovering = true;

      }
      if (this.phase == 14) {
        this.speedX = 0;
        this.owner.velocity = this.speedX;
        this.owner.hovering = true;

      }
      if (this.phase == 20) {
        for (int i = 0; i < this.spawns.size(); i++) {
          SpawnEntry sd = (SpawnEntry)this.spawns.get(i);
          if (sd != null) {
            Player3 p3 = Player3.findById((int)sd.id, sd.sub);
            if (p3 != null) {
              World.addEffectSimple((short)108, 1, p3.x, p3.y - p3.height / 2, this.direction, this.layer);
              World.addEffectFull((short)24, 0, p3.x, p3.y, p3.sprite, p3.hp, (byte)0, null);

            }

          }

        }

      }
      // From phase 16, each phase divisible by 3 (18, 21, 24, …) takes the next spawn entry,
      // giving at most one new marker every three phases.
      if (this.phase >= 16 && this.phase % 3 == 0 && this.spawnIndex < this.spawns.size()) {
        int i = this.spawnIndex;
        this.spawnIndex = i + 1;
        SpawnEntry sd = (SpawnEntry)this.spawns.get(i);
        if (sd != null) {
          Player3 pt = Player3.findById((int)sd.id, sd.sub);
          if (pt != null) {
            p2 = new Particle(pt.x, pt.y - pt.height / 2);
            p2.target = pt;
            this.effects.add(p2);

          }

        }

      }
      // Markers are re-pinned every frame to their player's mid-height, so they track movement.
      // Entries added here always have a target set.
      for (int i = 0; i < this.effects.size(); i++) {
        Particle p4 = (Particle)this.effects.get(i);
        p4.age++;
        p4.x = p4.target.x;
        p4.y = p4.target.y - p4.target.height / 2;

      }
      // Turns the owner around and resets its position. For example, when direction becomes 2,
      // anchorX = baseX-63 and then baseX += 15. When it becomes 0, anchorX = baseX-15 and baseX
      // -= 15. anchorX is computed before baseX shifts.
      if (this.phase == 24) {
        toggleDirection();
        this.owner.facing = this.direction;
        this.owner.x = this.savedX;
        this.owner.y = this.savedY;
        this.baseX = this.owner.x;
        this.baseY = this.owner.y - this.owner.height / 2;
        int s = -15;
        this.anchorX = this.baseX - 15;
        this.anchorY = this.owner.y - 22;
        if (this.direction == 2) {
          s = 15;
          this.anchorX = this.baseX - 63;

        }
        this.baseX += s;
        this.baseY -= 5;

      }
      if (this.phase == 26) {
        this.owner.hovering = false;

      }

    } else {
      // The camera shake here is gated on dirOnly, so it only happens under the conditions of
      // applyDelayedOffset's early return.
      applyDelayedOffset(10, 5, 10, true);
      for (int i = 0; i < this.effects.size(); i++) {
        Particle p4 = (Particle)this.effects.get(i);
        int variant = 0;
        if (this.kind == 185) {
          variant = 1;

        }
        World.addEffectSimple((short)64, variant, p4.x, p4.y, this.direction, this.layer);
        applyDamage(1, p4.target);

      }
      finishLevel();

    }

  }

  /**
   * Maps 2 to 0 and every other value to 2, so a direction other than 0 or 2 ends up as 2.
   */
  private void toggleDirection() {
    byte b = (byte)((this.direction == 2) ? 0 : 2);
    this.direction = b;
  
  }

  // Shakes the camera with the given chance; with dirOnly set, only while the owner is present and is the local player.
  private void applyDelayedOffset(int chance, int min, int max, boolean dirOnly) {
    if (dirOnly && (checkTargetsGone(1) || this.owner != World.localPlayer)) {
      return;
    }
    if (MathUtil.randomInt(chance) == 0) {
      this.camera.shake = MathUtil.randomRange(min, max);

    }
  
  }

  /**
   * Flashes every found spawn player at phase 15. From phase 21, each phase divisible by 3 fires
   * one Projectile at the next spawn player; each projectile hits on arrival and then applies
   * follow-up effects to that player for a few frames.
   */
  private void updateBubbles() {
    Projectile pr = null;
    int v = 0;
    if (this.phase == 15) {
      for (v = 0; v < this.spawns.size(); v++) {
        SpawnEntry sd = (SpawnEntry)this.spawns.get(v);
        if (sd != null) {
          Player3 pp = Player3.findById((int)sd.id, sd.sub);
          if (pp != null) {
            World.addEffectFull((short)24, 0, pp.x, pp.y, pp.sprite, pp.hp, (byte)0, null);

          }

        }

      }

    }
    if (this.phase > 20 && this.phase % 3 == 0 && this.spawnIndex < this.spawns.size()) {
      int i = this.spawnIndex;
      this.spawnIndex = i + 1;
      SpawnEntry sd = (SpawnEntry)this.spawns.get(i);
      if (sd != null) {
        Player3 pt = Player3.findById((int)sd.id, sd.sub);
        if (pt != null) {
          pr = new Projectile();
          // Shots start at owner.y while checkTargetsGone(1) is false, otherwise at baseY.
          v = this.baseY;
          if (!checkTargetsGone(1)) {
            v = this.owner.y;

          }
          // spawnShot receives the deltas and both endpoints, and its return value replaces pr, so
          // target is set on the returned object.
          pr = spawnShot(pt.x - this.baseX, pt.y - v, pr, this.baseX, v, pt.x, pt.y);
          pr.target = pt;
          this.effects.add(pr);

        }

      }

    }
    // For a lifetime of 10: applyDamage(1) and a pin to the target at age 10, applyDamage(-1) at
    // ages 11–13, a random lift of 20–30 on the target at ages 11–18, and removal at age 18.
    for (v = 0; v < this.effects.size(); v++) {
      pr = (Projectile)this.effects.get(v);
      pr.update();
      if (pr.age == pr.lifetime) {
        applyDamage(1, pr.target);
        pr.vx = 0;
        pr.vy = 0;
        pr.x = pr.target.x;
        pr.y = pr.target.y;

      }
      if (pr.age > pr.lifetime) {
        pr.target.lift = MathUtil.randomRange(20, 30);
        if (pr.age < pr.lifetime + 4) {
          applyDamage(-1, pr.target);

        }
        if (pr.age >= pr.lifetime + 8) {
          this.effects.remove(pr);
          v--;

        }

      }

    }
    // Ends on phase alone, so projectiles still in flight at phaseEnd get no further updates from
    // this routine.
    if (this.phase >= this.phaseEnd) {
      finishLevel();

    }

  }

  /**
   * Two fixed beats: phase 15 adds an effect on each found spawn player, and phase 23 adds a
   * second effect and calls applyDamage(0) on each.
   */
  private void updateFlashes() {
    int i = 0;
    if (this.phase == 15) {
      for (int v = 0; v < this.spawns.size(); v++) {
        SpawnEntry sd = (SpawnEntry)this.spawns.get(v);
        if (sd != null) {
          Player3 pt = Player3.findById((int)sd.id, sd.sub);
          if (pt != null) {
            World.addEffectFull((short)24, 0, pt.x, pt.y, pt.sprite, pt.hp, (byte)0, null);

          }

        }

      }

    }
    if (this.phase == 23) {
      for (i = 0; i < this.spawns.size(); i++) {
        SpawnEntry sd = (SpawnEntry)this.spawns.get(i);
        if (sd != null) {
          Player3 pt = Player3.findById((int)sd.id, sd.sub);
          if (pt != null) {
            World.addEffectSimple((short)11, 0, pt.x, pt.y - pt.height / 2, this.direction, this.layer);
            applyDamage(0, pt);

          }

        }

      }

    }
    if (this.phase >= this.phaseEnd) {
      finishLevel();

    }

  }

  /**
   * Hits the target at phases 1, 5 and 10. applyDamage runs before the checkTargetsGone(2) test,
   * so it is called even when the effects are skipped. The owner-side effect sits 20 px ahead of
   * baseX (−20 when direction is 0) and uses variant 2 only on phase 5.
   */
  private void updateSpin() {
    int v = 0;
    if (this.phase == 1 || this.phase == 5 || this.phase == 10) {
      v = 20;
      if (this.direction == 0) {
        v = -20;

      }
      applyDamage(0, this.target);
      if (!checkTargetsGone(2)) {
        World.addEffectSimple((short)35, 0, this.target.x, this.target.y - this.target.height / 2, this.direction, this.layer);

      }
      if (!checkTargetsGone(1)) {
        World.addEffectSimple((short)72, (this.phase == 5) ? 2 : 1, this.baseX + v, this.owner.y - this.owner.height / 2, this.direction, this.layer);

      }

    }
    if (this.phase >= this.phaseEnd) {
      finishLevel();

    }

  }

  /**
   * Existing projectiles are updated before new ones are added, so a shot is first moved on the
   * frame after it spawns. Each landing produces two effects.
   */
  private void updateDebris() {
    int i = 0;
    Projectile pr = null;
    for (i = 0; i < this.effects.size(); i++) {
      pr = (Projectile)this.effects.get(i);
      pr.update();
      if (pr.age >= pr.lifetime) {
        World.addEffectSimple((short)93, 0, pr.x, pr.y, this.direction, this.layer);
        World.addEffectSimple((short)8, 0, pr.x, pr.y, this.direction, this.layer);
        this.effects.remove(pr);
        i--;

      }

    }
    // Phases 3 and 11 each fire two shots aimed at the target's mid-height; spin takes a random
    // value 0–2.
    if ((this.phase == 3 || this.phase == 11) && !checkTargetsGone(2)) {
      for (i = 0; i < 2; i++) {
        pr = new Projectile(this.baseX, this.baseY);
        pr = aimShot(this.target.x - this.baseX, this.target.y - this.target.height / 2 - this.baseY, pr);
        pr.spin = MathUtil.randomInt(3);
        pr.dir = this.direction;
        this.effects.add(pr);

      }

    }
    // Waits for the list to empty, so the routine can keep running after phase passes phaseEnd.
    if (this.phase >= this.phaseEnd && this.effects.size() == 0) {
      finishLevel();

    }

  }

  /**
   * Fires volleys at phases 3 and 6 and one lobbed shot at phase 15. The owner meanwhile rises and
   * falls, and kind 135 leaves a short trail behind each shot.
   */
  private void updateSplashes() {
    int i = 0;
    Projectile pr = null;
    for (i = 0; i < this.effects.size(); i++) {
      pr = (Projectile)this.effects.get(i);
      pr.update();
      if (pr.age >= pr.lifetime) {
        World.addEffectSimple((short)8, 0, pr.x, pr.y, this.direction, this.layer);
        World.addEffectSimple((short)108, 4, pr.x, pr.y, this.direction, this.layer);
        this.effects.remove(pr);
        i--;
        
      } else if (this.kind == 135) {
        Particle pa = new Particle(pr.x, pr.y);
        this.particles.add(pa);

      }

    }
    for (i = 0; i < this.particles.size(); i++) {
      Particle p5 = (Particle)this.particles.get(i);
      p5.age++;
      if (p5.age >= 4) {
        this.particles.remove(p5);
        i--;

      }

    }
    if (this.phase >= 10 && this.phase <= 13 && !checkTargetsGone(1)) {
      // Subtraction binds tighter than the shift, so lift is (phase-9)*8: 8, 16, 24, 32 over
      // phases 10–13. It holds at 32 for 14–16 and then falls as (20-phase)*8 (24, 16, 8, 0) over
      // 17–20.
      this.owner.lift = this.phase - 9 << 3;

    }
    if (this.phase >= 14 && this.phase <= 16 && !checkTargetsGone(1)) {
      this.owner.lift = 32;

    }
    if (this.phase >= 17 && this.phase <= 20 && !checkTargetsGone(1)) {
      this.owner.lift = 20 - this.phase << 3;

    }
    if ((this.phase == 3 || this.phase == 6) && !checkTargetsGone(2)) {
      for (i = 0; i < 2; i++) {
        pr = new Projectile(this.baseX, this.baseY);
        pr = aimShot(this.target.x - this.baseX, this.target.y - this.target.height / 2 - this.baseY, pr);
        pr.spin = MathUtil.randomInt(3);
        pr.dir = this.direction;
        if (this.kind == 135) {
          pr.snap = 1;

        }
        this.effects.add(pr);

      }

    }
    if (this.phase == 15 && !checkTargetsGone(3)) {
      pr = new Projectile(this.baseX, this.baseY);
      // The shot starts at baseY minus the current lift (32 at phase 15 when the lift steps ran),
      // so it leaves from the raised owner.
      pr = spawnShot(this.target.x - this.baseX, this.target.y - this.target.height / 2 - (this.baseY - this.owner.lift), pr, this.baseX, this.baseY - this.owner.lift, this.target.x, this.target.y - this.target.height / 2);
      pr.snap = 1;
      pr.spin = MathUtil.randomInt(4);
      pr.dir = this.direction;
      this.effects.add(pr);

    }
    // The lift reset happens only on the finishing frame, after every projectile has landed.
    if (this.phase >= this.phaseEnd && this.effects.size() == 0) {
      if (!checkTargetsGone(1)) {
        this.owner.lift = 0;

      }
      finishLevel();

    }

  }

  /**
   * Hovering is on for phases up to 4 and 11–15, and off for 5–10 and from 16 on. The owner jumps
   * 20 px beside the target at phase 2 (on the far side when direction is 0) and back to base at
   * phase 12.
   */
  private void updateFacing() {
    if (this.phase > 4 && (this.phase < 11 || this.phase > 15)) {
      if (!checkTargetsGone(1)) {
        this.owner.hovering = false;

      }

    } else if (!checkTargetsGone(1)) {
      this.owner.hovering = true;

    }
    if (this.phase == 2 && !checkTargetsGone(3)) {
      int v = this.target.x - 20;
      if (this.direction == 0) {
        v = this.target.x + 20;

      }
      this.owner.x = v;
      this.owner.y = this.target.y;

    }
    if (this.phase == 12 && !checkTargetsGone(1)) {
      this.owner.x = this.baseX;
      this.owner.y = this.baseY;

    }
    // Hit effects land within ±15 px of the target and up to three quarters of its height. Integer
    // division makes that 36 for a height of 50.
    if (this.target != null && this.target.height > 0 && (this.phase == 6 || this.phase == 9) && !checkTargetsGone(2)) {
      World.addEffectSimple((short)1, 0, this.target.x + MathUtil.randomSigned(15), this.target.y - MathUtil.randomRange(0, this.target.height / 4 * 3), this.direction, this.layer);
      World.addEffectSimple((short)93, 2, this.target.x + MathUtil.randomSigned(15), this.target.y - MathUtil.randomRange(0, this.target.height / 4 * 3), this.direction, this.layer);

    }
    if (this.phase >= this.phaseEnd) {
      if (!checkTargetsGone(1)) {
        this.owner.x = this.baseX;
        this.owner.y = this.baseY;

      }
      finishLevel();

    }

  }

  /**
   * Hovering is on for phases up to 4, 8–13 and 19, and off otherwise. The owner stands on one
   * side of the target at phase 2 and on the other side, facing back, at phase 12, then returns to
   * base at 19.
   */
  private void updateJump() {
    if (this.phase > 4 && (this.phase < 8 || this.phase > 13) && this.phase != 19) {
      if (!checkTargetsGone(1)) {
        this.owner.hovering = false;

      }

    } else if (!checkTargetsGone(1)) {
      this.owner.hovering = true;

    }
    if (this.phase == 2 && !checkTargetsGone(3)) {
      int v = this.target.x - 20;
      if (this.direction == 0) {
        v = this.target.x + 20;

      }
      this.owner.x = v;
      this.owner.y = this.target.y;
      this.owner.facing = this.direction;

    }
    if (this.phase == 12 && !checkTargetsGone(3)) {
      int v = this.target.x + 20;
      if (this.direction == 0) {
        v = this.target.x - 20;

      }
      this.owner.x = v;
      this.owner.y = this.target.y;
      this.owner.facing = (this.direction == 0) ? 2 : 0;

    }
    if (this.phase == 19 && !checkTargetsGone(1)) {
      this.owner.x = this.baseX;
      this.owner.y = this.baseY;
      this.owner.facing = this.direction;

    }
    // Strikes at phases 4, 6, 14 and 16. The owner-side effect sits 25 px in the facing direction
    // at two thirds of the owner's height above its lifted feet plus 10; for a height of 60 that
    // is 40 px.
    if (this.target != null && this.target.height > 0 && (this.phase == 4 || this.phase == 6 || this.phase == 14 || this.phase == 16) && !checkTargetsGone(3)) {
      int v = 0;
      if (this.owner.height > 0) {
        v = 25;
        if (this.owner.facing == 0) {
          v = -25;

        }
        World.addEffectSimple((short)36, 0, this.owner.x + v, this.owner.y - this.owner.lift - (this.owner.height / 3 << 1) + 10, this.direction, this.layer);

      }
      // Kind 137 uses a different effect and no shake. Every other kind also rolls a 1-in-5 camera
      // shake.
      if (this.kind == 137) {
        World.addEffectSimple((short)1, 0, this.target.x + MathUtil.randomSigned(15), this.target.y - MathUtil.randomRange(0, this.target.height / 4 * 3), this.direction, this.layer);

      } else {
        World.addEffectSimple((short)4, 0, this.target.x + MathUtil.randomSigned(15), this.target.y - MathUtil.randomRange(0, this.target.height / 4 * 3) - 10, this.direction, this.layer);
        applyDelayedOffset(5, 5, 10, true);

      }

    }
    if (this.phase >= this.phaseEnd) {
      if (!checkTargetsGone(1)) {
        this.owner.x = this.baseX;
        this.owner.y = this.baseY;
        this.owner.facing = this.direction;
        this.owner.hovering = false;

      }
      finishLevel();

    }

  }

  /**
   * At phase 1 only, calls applyDamage(-1) on every player in World.players with hp 0 whose
   * distance from the owner is at most 60, including the owner if it is listed.
   */
  private void updateSparkles() {
    if (this.phase == 1) {
      if (!checkTargetsGone(1)) {
        for (int i = 0; i < World.players.size(); i++) {
          Player3 pt = (Player3)World.players.get(i);
          if (pt.hp == 0 && Player3.distance(pt.x, pt.y, this.owner.x, this.owner.y) <= 60) {
            applyDamage(-1, pt);
            World.addEffectSimple((short)3, 0, pt.x, pt.y - pt.height / 2, this.direction, this.layer);

          }

        }

      }

    }
    if (this.phase >= this.phaseEnd) {
      finishLevel();

    }

  }

  /**
   * At phase 15 the shot starts 6 px up and 30 px toward the facing side. Its speed is ±12 on x
   * and ±2 on y, signed toward the target's mid-height. The single hit lands at phaseEnd-16 for
   * kind 225 and at phaseEnd-10 otherwise; with phaseEnd 40 that is phase 24 or 30.
   */
  private void updateBoomerang() {
    if (this.phase >= this.phaseEnd) {
      finishLevel();
      return;
        
    }
    if (this.phase == 15) {
      this.targetX = this.target.x;
      this.targetY = this.target.y - this.target.height / 2;
      this.baseY -= 6;
      if (this.direction == 0) {
        this.baseX -= 30;

      } else {
        this.baseX += 30;

      }
      if (this.targetX > this.baseX) {
        this.speedX = 12;

      } else {
        this.speedX = -12;

      }
      if (this.targetY > this.baseY) {
        this.speedY = 2;

      } else {
        this.speedY = -2;

      }
      startMotion();
      World.addEffectSimple((short)57, 0, this.baseX, this.baseY, this.direction, this.layer);
      applyDelayedOffset(5, 5, 10, true);

    }
    if (this.phase > 15 && this.phase < this.phaseEnd && this.kind == 225 && !Game.frozen) {
      World.addEffectSimple((short)140, 0, this.baseX, this.baseY + 40, this.direction, this.layer);

    }
    if ((this.kind != 225 && this.phase == this.phaseEnd - 10) || (this.kind == 225 && this.phase == this.phaseEnd - 16)) {
      applyDamage(2, this.target);
      if (!checkTargetsGone(2)) {
        World.addEffectSimple((short)4, 2, this.target.x + MathUtil.randomSigned(12), this.target.y - this.target.height / 2 + MathUtil.randomSigned(12), this.direction, this.layer);
        World.addEffectSimple((short)108, 7, this.target.x, this.target.y - this.target.height / 2, this.direction, this.layer);

      }

    }

  }

  /**
   * Launches like updateBoomerang, but hits on both phaseEnd-10 and phaseEnd-16. It also steers
   * the first effects entry during phases 3–5 and keeps the owner hovering from phase 3 to 14.
   */
  private void updateChase() {
    if (this.phase >= this.phaseEnd) {
      this.owner.hovering = false;
      finishLevel();
      return;
    
    }
    if (this.phase == 15) {
      this.targetX = this.target.x;
      this.targetY = this.target.y - this.target.height / 2;
      this.baseY -= 6;
      if (this.direction == 0) {
        this.baseX -= 30;

      } else {
        this.baseX += 30;

      }
      if (this.targetX > this.baseX) {
        this.speedX = 12;

      } else {
        this.speedX = -12;

      }
      if (this.targetY > this.baseY) {
        this.speedY = 2;

      } else {
        this.speedY = -2;

      }
      startMotion();
      World.addEffectSimple((short)168, 2, this.baseX, this.baseY, this.direction, this.layer);
      applyDelayedOffset(5, 5, 10, true);

    }
    if (this.phase > 15 && this.phase < this.phaseEnd && !Game.frozen) {
      World.addEffectSimple((short)167, 0, this.baseX, this.baseY + 40, this.direction, this.layer);

    }
    // Both offsets are tested for every kind, so with phaseEnd 40 the target is hit at phase 24
    // and at phase 30.
    if (this.phase == this.phaseEnd - 10 || this.phase == this.phaseEnd - 16) {
      applyDamage(2, this.target);
      if (!checkTargetsGone(2)) {
        int variant = 0;
        World.addEffectSimple((short)4, 2, this.target.x + MathUtil.randomSigned(12), this.target.y - this.target.height / 2 + MathUtil.randomSigned(12), this.direction, this.layer);
        World.addEffectSimple((short)108, 7, this.target.x, this.target.y - this.target.height / 2, this.direction, this.layer);

      }

    }
    // Reads effects index 0 with no size check, so an entry must already be in the list by phase
    // 3.
    if (this.phase > 2 && this.phase < 6) {
      Projectile pr = (Projectile)this.effects.get(0);
      Projectile b = pr;
      // Each axis speed steps by 1 toward the target and stops growing at magnitude 4. Movement
      // halts once both distances fall below snap.
      if (b.x < b.targetX) {
        if (b.vx < 4) {
          b.vx++;

        }

      } else if (b.vx > -4) {
        b.vx--;

      }
      if (b.y < b.targetY) {
        if (b.vy < 4) {
          b.vy++;

        }

      } else if (b.vy > -4) {
        b.vy--;

      }
      int dx = b.targetX - b.x;
      int dy = b.targetY - b.y;
      if (MathUtil.abs(dx) < b.snap && MathUtil.abs(dy) < b.snap) {
        b.vx = 0;
        b.vy = 0;

      } else {
        b.x += b.vx;
        b.y += b.vy;
      
      }

    }
    if (this.phase > 2 && this.phase < 15) {
      this.owner.hovering = true;

    } else {
      this.owner.hovering = false;

    }

  }

  /**
   * From phase 24, every twelfth phase (24, 36, …) drops a particle offset side*15 from the owner,
   * or from base when checkTargetsGone(1) holds. Ends on elapsed ticks.
   */
  private void updateDrops() {
    Particle pt = null;
    if (this.phase > 12 && this.phase % 12 == 0) {
      pt = new Particle();
      pt.offset = this.side * 15;
      if (!checkTargetsGone(1)) {
        pt.y = this.owner.y;
        pt.x = this.owner.x + pt.offset;

      } else {
        pt.y = this.baseY;
        pt.x = this.baseX + pt.offset;

      }
      this.effects.add(pt);

    }
    for (int i = 0; i < this.effects.size(); i++) {
      pt = (Particle)this.effects.get(i);
      pt.update();
      // Once age passes 6, state rises by one per call and the particle is removed at state 3.
      if (pt.age > 6) {
        pt.state++;

      }
      if (pt.state >= 3) {
        this.effects.remove(pt);
        i--;

      }

    }
    if (Game.tick - this.startTime >= this.duration) {
      finishLevel();
      
    }

  }

  /**
   * Three strike rounds of ten phases each. The owner takes position at phases 10, 20 and 30, then
   * strikes at 12, 17, 22, 27, 32 and 37. Hovering is on only at phases 10, 11, 20, 21, 30 and 31.
   */
  private void updateScoreTicks() {
    if (this.phase < this.phaseEnd && !checkTargetsGone(3)) {
      if ((this.phase % 10 <= 9 && this.phase % 10 > 1) || this.phase <= 5 || this.phase >= 35) {
        this.owner.hovering = false;

      } else {
        this.owner.hovering = true;

      }
      // Phase 10 keeps the current side. Phases 20 and 30 first flip direction and set side to 1
      // for direction 2, otherwise -1. The owner stands side*30 px before the target, e.g.
      // target.x-30 when side is 1.
      if (this.phase == 10 || this.phase == 20 || this.phase == 30) {
        if (this.phase > 10) {
          toggleDirection();
          this.side = -1;
          if (this.direction == 2) {
            this.side = 1;

          }
          this.owner.facing = this.direction;

        }
        this.owner.x = this.target.x - this.side * 30;
        this.owner.y = this.target.y;

      }
      if (this.phase < 40 && this.phase >= 10 && (this.phase % 10 == 2 || this.phase % 10 == 7)) {
        applyDelayedOffset(5, 5, 10, true);
        World.addEffectSimple((short)36, 0, this.owner.x + this.side * 25, this.owner.y - this.owner.lift - (this.owner.height / 3 << 1) + 10, this.direction, this.layer);
        World.addEffectSimple((short)25, 0, this.target.x - this.side * 5, this.target.y - this.target.height / 2 + MathUtil.randomSigned(10), this.direction, this.layer);
        applyDamage(0, this.target);

      }
      // Phase 42 flips direction once more and returns the owner to base, so the attack ends
      // facing away from where round three was struck.
      if (this.phase == 42) {
        this.owner.hovering = true;
        toggleDirection();
        this.side = -1;
        if (this.direction == 2) {
          this.side = 1;

        }
        this.owner.facing = this.direction;
        this.owner.x = this.baseX;
        this.owner.y = this.baseY;

      }

    } else {
      if (!checkTargetsGone(1)) {
        this.owner.hovering = false;

      }
      finishLevel();

    }

  }

}
