package game11;

public final class BattleAnimation extends Scene2
{
    /** Shots and particles driven by the current animation. */
    private ObjectList effects;
    /** Secondary particle layer (trails, smoke, sparks). */
    private ObjectList debris;
    /** Main target fighter; effects are placed on it. */
    private Fighter target;
    /**
     * Not read by any of the update methods here; skill variants are chosen by skillId instead.
     */
    private int attackType;
    /** Index of the next entry in targets to hit. */
    private int spawnIndex;

    private void updateLevelEarly()
    {
        int i = 0;
        while (i < debris.size())
        {
            Particle particle = (Particle)debris.get(i);
            particle.update();

            if (particle.age >= particle.life)
            {
                debris.remove(particle);
                // The index steps back after a removal so that the element shifted into slot i is
                // not skipped.
                --i;
            }

            ++i;
        }

        i = 0;
        Particle spark;

        while (i < effects.size())
        {
            Shot shot = (Shot)effects.get(i);
            shot.update();

            // Skill 234 adds a short-lived extra spark (life 3, frame 1) behind each shot on every
            // tick.
            if (this.skillId == 234 && !Game.frozen)
            {
                spark = new Particle();
                spark.x = shot.x;
                spark.y = shot.y;
                spark.life = 3;
                spark.frame = 1;
                debris.add(spark);
            }

            spark = new Particle();
            spark.x = shot.x;
            spark.y = shot.y;
            spark.vx = 0;
            spark.vy = -Rand.range(1, 3);
            spark.life = Rand.range(3, 6);
            debris.add(spark);

            if (shot.step >= shot.steps)
            {
                // Runs once for each shot that lands, so several shots landing on the same tick
                // stack the offset and the three impact effects.
                this.applyAimOffset(5, 6, 12, true);
                Flags2.shake = Rand.range(6, 12);
                GameState.spawnEffect((short) 18, 0, shot.x, shot.y, this.facing, this.anchor);
                GameState.spawnEffect((short) 63, 0, shot.x, shot.y, this.facing, this.anchor);
                GameState.spawnEffect((short) 110, 0, shot.x, shot.y, this.facing, this.anchor);
                this.effects.remove(shot);
                --i;
            }

            ++i;
        }

        if (this.tick <= 5 && Rand.below(3) == 0)
        {
            spark = new Particle();
            spark.x = this.originX + Rand.spread(15);
            spark.y = this.originY + Rand.below(20);
            spark.vx = Rand.spread(3);
            spark.vy = -Rand.range(3, 7);
            spark.life = Rand.range(6, 10);
            debris.add(spark);
        }

        // The caster is hidden on tick 8, lifted on tick 10 and restored on tick 26; the checks
        // are skipped if the caster is gone.
        if (this.tick == 8 && !this.targetGone(1))
        {
            this.caster.visible = false;
        }

        if (this.tick == 10 && !this.targetGone(1))
        {
            this.caster.airborne = true;
        }

        // The && binds tighter than ||, so ticks 15 and 20 always fire a volley, while ticks 12
        // and 17 fire only for skill 234 when the game is not frozen.
        if (this.tick == 15 || this.tick == 20 || (this.tick == 12 || this.tick == 17) && this.skillId == 234 && !Game.frozen)
        {
            // i is reused to hold the shot start X; it is behind the caster by 40 px along
            // direction, plus up to 30 px of jitter.
            i = this.originX - this.direction * 40 + Rand.spread(30);
            int startY = this.originY - 160 + Rand.spread(20);

            for (int index = 0; index < this.targets.size(); ++index)
            {
                SpawnEntry entry;
                Fighter fighter;

                if ((entry = (SpawnEntry)this.targets.get(index)) != null && (fighter = Fighter.findByServerId((int) entry.serverId, entry.subId)) != null)
                {
                    Shot shot = new Shot();
                    int jitterX = Rand.spread(15);
                    int jitterY = Rand.spread(10);
                    // The first two arguments are deltas from the start to the jittered aim point;
                    // the jitter is added once so that the delta and the end point agree.
                    Shot aimed = this.aimShot(fighter.x + jitterX - i, fighter.y + jitterY - startY, shot, i, startY, fighter.x + jitterX, fighter.y + jitterY);
                    this.effects.add(aimed);
                }
            }
        }

        // Resets altitude along with the flags so that the caster lands back at ground level.
        if (this.tick == 26 && !this.targetGone(1))
        {
            this.caster.altitude = 0;
            this.caster.airborne = false;
            this.caster.visible = true;
        }

        // Hits are resolved only after the timer runs out and every shot and particle has expired,
        // so the visuals finish before damage is applied.
        if (this.tick >= this.duration && this.effects.size() == 0 && this.debris.size() == 0)
        {
            this.resolveHits();
        }
    }

    private void updateLevelMid()
    {
        int i = 0;
        while (i < this.debris.size())
        {
            Particle particle = (Particle)this.debris.get(i);
            particle.update();

            if (particle.age >= particle.life)
            {
                this.debris.remove(particle);
                --i;
            }

            ++i;
        }

        i = 0;
        Particle spark;

        while (i < this.effects.size())
        {
            Shot shot = (Shot)this.effects.get(i);
            shot.update();
            spark = new Particle();
            spark.x = shot.x;
            spark.y = shot.y;
            spark.vx = 0;
            spark.vy = -Rand.range(1, 3);
            spark.life = Rand.range(3, 6);
            this.debris.add(spark);

            if (shot.step >= shot.steps)
            {
                this.applyAimOffset(5, 5, 10, false);
                GameState.spawnEffect((short) 18, 0, shot.x, shot.y, this.facing, this.anchor);
                this.effects.remove(shot);
                --i;
            }

            ++i;
        }

        if (this.tick <= 7 && Rand.below(4) == 0)
        {
            spark = new Particle();
            spark.x = this.originX + Rand.spread(15);
            spark.y = this.originY + Rand.below(20);
            spark.vx = Rand.spread(3);
            spark.vy = -Rand.range(3, 7);
            spark.life = Rand.range(6, 10);
            this.debris.add(spark);
        }

        if (this.tick == 9 && !this.targetGone(1))
        {
            this.caster.visible = false;
        }

        if (this.tick == 11 && !this.targetGone(1))
        {
            this.caster.airborne = true;
        }

        if (this.tick == 15)
        {
            // i is reused to hold the shot start Y, 160 px above the origin.
            i = this.originY - 160 + Rand.spread(20);

            for (int index = 0; index < this.targets.size(); ++index)
            {
                SpawnEntry entry;
                Fighter fighter;

                if ((entry = (SpawnEntry)this.targets.get(index)) != null && (fighter = Fighter.findByServerId((int) entry.serverId, entry.subId)) != null)
                {
                    Shot shot = new Shot();
                    int jitterX = Rand.spread(15);
                    int jitterY = Rand.spread(10);
                    // Shots start straight above each fighter, so the X delta reduces to the
                    // jitter alone.
                    Shot aimed = this.aimShot(fighter.x + jitterX - fighter.x, fighter.y + jitterY - i, shot, fighter.x, i, fighter.x + jitterX, fighter.y + jitterY);
                    this.effects.add(aimed);
                }
            }
        }

        if (this.tick == 18 && !this.targetGone(1))
        {
            this.caster.altitude = 0;
            this.caster.airborne = false;
            this.caster.visible = true;
        }

        if (this.tick >= this.duration && this.effects.size() == 0 && this.debris.size() == 0)
        {
            this.resolveHits();
        }
    }

    private void updateLevelHoming()
    {
        int i = 0;
        while (i < this.debris.size())
        {
            Particle particle = (Particle)this.debris.get(i);
            Particle current = particle;
            ++particle.age;

            // Debris here is timed by the large sprite sheet, not by life; each frame lasts two
            // ticks, so with frameCount 8 a trail lives 16 ticks.
            if (current.age / 2 >= SpriteSheetLarge.frameCount)
            {
                this.debris.remove(current);
                --i;
            }

            ++i;
        }

        i = 0;
        Particle trail;

        while (i < this.effects.size())
        {
            Shot shot = (Shot)this.effects.get(i);
            shot.update();

            // A trail is dropped only on even ticks, which halves the trail density.
            if (this.tick % 2 == 0)
            {
                trail = new Particle();
                trail.x = shot.x;
                trail.y = shot.y;
                this.debris.add(trail);
            }

            // Equality test, unlike the >= used by the other levels; a shot that steps past steps
            // would never be removed.
            if (shot.step == shot.steps)
            {
                GameState.spawnEffect((short) 18, 0, shot.x, shot.y, this.facing, this.anchor);
                this.effects.remove(shot);
                --i;
            }

            ++i;
        }

        if (this.tick == 8)
        {
            for (i = 0; i < this.targets.size(); ++i)
            {
                SpawnEntry entry;
                Fighter fighter;

                if ((entry = (SpawnEntry)this.targets.get(i)) != null && (fighter = Fighter.findByServerId((int) entry.serverId, entry.subId)) != null)
                {
                    Shot shot = new Shot();
                    // Aimed at half the fighter's height above its feet.
                    Shot aimed = this.aimShot(fighter.x - this.originX, fighter.y - fighter.height / 2 - this.originY, shot, this.originX, this.originY, fighter.x, fighter.y - fighter.height / 2);
                    this.effects.add(aimed);
                }
            }
        }

        if (this.tick >= this.duration && this.effects.size() == 0 && this.debris.size() == 0)
        {
            this.resolveHits();
        }
    }

    private void updateIdleAlert()
    {
        if (this.tick == 3 && !this.targetGone(1))
        {
            // The effect is placed 20 px in front of the caster, mirrored when facing is 0.
            int offset = 20;

            if (this.facing == 0)
            {
                offset = -20;
            }

            GameState.spawnEffect((short) 72, 2, this.originX + offset, this.caster.y - this.caster.height / 2, this.facing, this.anchor);
        }

        if (this.tick >= this.duration)
        {
            if (!this.targetGone(1))
            {
                this.caster.alerted = true;
            }

            GameState.spawnEffect((short) 1, 0, this.targetX + Rand.spread(15), this.targetY + Rand.spread(15), this.facing, this.anchor);
            this.resolveHits();
        }
    }

    private void updateHealBurst()
    {
        if (this.tick == 16)
        {
            for (int i = 0; i < this.targets.size(); ++i)
            {
                SpawnEntry entry;
                Fighter fighter;

                if ((entry = (SpawnEntry)this.targets.get(i)) != null && (fighter = Fighter.findByServerId((int) entry.serverId, entry.subId)) != null)
                {
                    GameState.spawnEffect((short) 63, 0, fighter.x, fighter.y, this.facing, this.anchor);
                    GameState.spawnEffect((short) 59, 0, fighter.x, fighter.y, this.facing, this.anchor);
                    this.hitTarget(1, fighter);
                }
            }

            Flags2.shake = 10;

            if (!this.targetGone(1))
            {
                // Nudges the caster down 4 px once, at the moment of impact.
                this.caster.y += 4;
            }
        }

        if (this.tick >= this.duration)
        {
            this.resolveHits();
        }
    }

    private void updateGlowEffects()
    {
        if (this.tick >= this.duration)
        {
            // Hits are resolved before the per-target effects and hitTarget calls run in the same
            // tick.
            this.resolveHits();

            for (int i = 0; i < this.targets.size(); ++i)
            {
                SpawnEntry entry;
                Fighter fighter;

                if ((entry = (SpawnEntry)this.targets.get(i)) != null && (fighter = Fighter.findByServerId((int) entry.serverId, entry.subId)) != null)
                {
                    GameState.spawnEffect((short) 4, 0, fighter.x + Rand.spread(15), fighter.y - Rand.range(0, fighter.height / 4 * 3) - 10, this.facing, this.anchor);
                    this.hitTarget(1, fighter);
                }
            }
        }
    }

    private void updateRaidLevel()
    {
        int i = 0;
        while (i < this.debris.size())
        {
            Particle particle = (Particle)this.debris.get(i);
            particle.update();

            if (particle.age >= particle.life)
            {
                this.debris.removeAt(i);
                --i;
            }

            ++i;
        }

        i = 0;

        while (i < this.effects.size())
        {
            Shot shot = (Shot)this.effects.get(i);
            shot.update();

            if (shot.step % 2 == 0)
            {
                Particle trail = new Particle(shot.x, shot.y);
                trail.life = 4;
                this.debris.add(trail);
            }

            if (shot.step >= shot.steps)
            {
                this.effects.removeAt(i);
                --i;
            }

            ++i;
        }

        Fighter fighter;

        if (this.tick == 9 && !this.targetGone(2))
        {
            if (this.skillId == 235 && !Game.frozen)
            {
                int dx = this.target.x - this.direction * 48 - this.caster.x;
                int dy = this.target.y - this.caster.y;
                // Shot coordinates are scaled by 10 here, but the last argument passes target.y
                // unscaled while the other end points are scaled.
                Shot shot = new Shot(this.caster.x * 10, this.caster.y * 10);
                this.aimShot(dx * 10, dy * 10, shot, this.caster.x * 10, this.caster.y * 10, (this.target.x - this.direction * 48) * 10, this.target.y);
                this.effects.add(shot);
            }

            // Move the caster right in front of the target
            this.caster.x = this.target.x - this.direction * 48;
            this.caster.y = this.target.y;
        }

        if (this.tick == 12 && !this.targetGone(1))
        {
            this.caster.airborne = false;
        }

        if (this.tick == 15)
        {
            if (!this.targetGone(2))
            {
                this.applyAimOffset(10, 5, 10, true);

                // With several targets each one gets its own burst and hit; a single target gets a
                // larger cluster around target instead, and its hit comes only from the
                // hitTarget(2, target) call after this block.
                if (this.targets.size() > 1)
                {
                    for (i = 0; i < this.targets.size(); ++i)
                    {
                        SpawnEntry entry;

                        if ((entry = (SpawnEntry)this.targets.get(i)) != null && (fighter = Fighter.findByServerId((int) entry.serverId, entry.subId)) != null)
                        {
                            GameState.spawnEffect((short) 63, 0, fighter.x + 10, fighter.y, this.facing, fighter);
                            GameState.spawnEffect((short) 98, 0, fighter.x, fighter.y + 5, this.facing, fighter);
                            GameState.spawnEffect((short) 110, 0, fighter.x, fighter.y + 5, this.facing, fighter);
                            GameState.spawnEffect((short) 108, 5, fighter.x, fighter.y - fighter.height / 2, this.facing, fighter);
                            this.hitTarget(1, fighter);
                        }
                    }
                }
                else
                {
                    GameState.spawnEffect((short) 63, 0, this.target.x, this.target.y, this.facing, this.anchor);
                    GameState.spawnEffect((short) 63, 0, this.target.x - 10, this.target.y, this.facing, this.anchor);
                    GameState.spawnEffect((short) 63, 0, this.target.x + 10, this.target.y, this.facing, this.anchor);
                    GameState.spawnEffect((short) 98, 0, this.target.x, this.target.y + 5, this.facing, this.anchor);
                    GameState.spawnEffect((short) 59, 0, this.target.x, this.target.y + 5, this.facing, this.anchor);
                    GameState.spawnEffect((short) 110, 0, this.target.x, this.target.y + 5, this.facing, this.anchor);
                    GameState.spawnEffect((short) 108, 5, this.target.x, this.target.y - this.target.height / 2, this.facing, this.anchor);
                }

                if (this.skillId == 235 && !Game.frozen)
                {
                    GameState.spawnEffect((short) 54, 10, this.target.x, this.target.y, this.facing, this.anchor);
                }
            }

            // Runs on tick 15 even when targetGone(2) is true, so the main target is always passed
            // to hitTarget once here.
            this.hitTarget(2, this.target);
        }

        if (this.tick >= this.duration)
        {
            if (!this.targetGone(1))
            {
                this.caster.airborne = false;
            }

            this.resolveHits();
        }
    }

    private void updateHomingSwarm()
    {
        // Emission stops three ticks before duration, which gives the last particles time to
        // expire so the resolve check can pass.
        if (this.tick % 2 == 0 && this.tick <= this.duration - 3)
        {
            Particle particle = new Particle(this.originX + Rand.spread(10), this.originY + 10 + Rand.spread(10));
            particle.vx = Rand.spread(3);
            particle.vy = -Rand.range(3, 5);
            particle.life = Rand.range(10, 14);
            this.effects.add(particle);
        }

        // This check runs before this tick's particles age, so resolving can lag one tick behind
        // the last removal.
        if (this.tick >= this.duration && this.effects.size() == 0)
        {
            this.resolveHits();
        }

        for (int i = 0; i < this.effects.size(); ++i)
        {
            Particle particle;
            (particle = (Particle)this.effects.get(i)).update();

            if (particle.age >= particle.life)
            {
                this.effects.remove(particle);
                --i;
            }
        }

        if (this.tick == 13 && !this.targetGone(1))
        {
            int variant = 1;

            if (this.skillId == 236 && !Game.frozen)
            {
                variant = 11;
            }

            GameState.spawnEffect((short) 54, variant, this.caster.x, this.caster.y - this.caster.height / 2, this.facing, this.anchor);
        }

        if (this.tick == 15)
        {
            for (int i = 0; i < this.targets.size(); ++i)
            {
                SpawnEntry entry;

                if ((entry = (SpawnEntry)this.targets.get(i)) != null)
                {
                    Fighter fighter = Fighter.findByServerId((int) entry.serverId, entry.subId);

                    if (fighter != null)
                    {
                        // The effect is placed at target, not at fighter, so with N targets N
                        // copies stack on the main target.
                        GameState.spawnEffect((short) 63, 0, this.target.x, this.target.y, this.facing, this.anchor);
                        GameState.spawnEffect((short) 99, 0, fighter.x, fighter.y, this.facing, this.anchor);
                        GameState.spawnEffect((short) 59, 0, fighter.x, fighter.y, this.facing, this.anchor);
                        this.hitTarget(1, fighter);
                    }
                }
            }
        }
    }

    private void updateWarnFlash()
    {
        if (this.tick == 5 && !this.targetGone(2))
        {
            GameState.spawnEffect((short) 57, 0, this.target.x, this.target.y - this.target.height / 2, this.facing, this.anchor);
            this.hitTarget(1, this.target);
        }

        if (this.tick == 8)
        {
            this.shiftX = 0;
        }

        if (this.tick >= this.duration)
        {
            this.resolveHits();
        }
    }

    private void updateBurstShots()
    {
        // Fires on every third tick after tick 10 (12, 15, 18 and so on), one listed target per
        // firing; once all have fired, random misses land around target half of the time.
        if (this.tick > 10 && this.tick % 3 == 0)
        {
            int i = 0;

            // i selects the effect variant: 1 for skill 240, 0 otherwise.
            if (this.skillId == 240)
            {
                i = 1;
            }

            if (this.spawnIndex < this.targets.size())
            {
                SpawnEntry entry = (SpawnEntry)this.targets.get(this.spawnIndex);
                ++this.spawnIndex;

                if (entry != null)
                {
                    Fighter fighter = Fighter.findByServerId((int) entry.serverId, entry.subId);

                    if (fighter != null)
                    {
                        GameState.spawnEffect((short) 113, i, fighter.x, fighter.y, this.facing, this.anchor);
                        this.hitTarget(2, fighter);
                    }
                }
            }
            else if (Rand.below(2) == 0)
            {
                GameState.spawnEffect((short) 113, i, this.target.x + Rand.spread(160), this.target.y + Rand.spread(80), this.facing, this.anchor);
            }

            this.applyAimOffset(3, 5, 10, false);
        }

        if (this.tick >= this.duration)
        {
            this.resolveHits();
        }
    }

    private void updateSparkles()
    {
        // Hits land on every fourth tick until duration; no hits are made on the resolving tick
        // itself.
        if (this.tick >= this.duration)
        {
            this.resolveHits();
        }
        else if (this.tick % 4 == 0)
        {
            for (int i = 0; i < this.targets.size(); ++i)
            {
                SpawnEntry entry;

                if ((entry = (SpawnEntry)this.targets.get(i)) != null)
                {
                    Fighter fighter = Fighter.findByServerId((int) entry.serverId, entry.subId);

                    if (fighter != null)
                    {
                        this.hitTarget(1, fighter);

                        // This check is on the main target, not on the fighter being hit, so every
                        // target's effect depends on it.
                        if (!this.targetGone(2))
                        {
                            GameState.spawnEffect((short) 1, 0, fighter.x + Rand.spread(10), fighter.y - fighter.height / 2 + Rand.spread(10), this.facing, this.anchor);
                        }
                    }
                }
            }
        }
    }

    private void updateLaserSweep()
    {
        int i = 0;
        Shot shot;

        while (i < this.effects.size())
        {
            shot = (Shot)this.effects.get(i);
            shot.update();

            // Equality means the effect and the hit on shot.target fire on exactly one tick; if a
            // shot could skip past steps, it would never hit.
            if (shot.step == shot.steps)
            {
                GameState.spawnEffect((short) 1, 0, shot.x + Rand.spread(10), shot.y + Rand.spread(10), this.facing, this.anchor);
                this.hitTarget(1, shot.target);
            }

            // A shot stays six ticks past arrival, so with steps 10 it lingers until step 16
            // before removal.
            if (shot.step >= shot.steps + 6)
            {
                this.effects.remove(shot);
                --i;
            }

            ++i;
        }

        if (this.tick == 2)
        {
            for (i = 0; i < this.targets.size(); ++i)
            {
                SpawnEntry entry;
                Fighter fighter;

                if ((entry = (SpawnEntry)this.targets.get(i)) != null && (fighter = Fighter.findByServerId((int) entry.serverId, entry.subId)) != null)
                {
                    shot = new Shot();
                    shot.x = this.originX;
                    shot.y = this.originY;
                    // launchShot gets deltas toward the middle of the fighter's height, so the
                    // shot lands at chest level rather than at the feet.
                    Shot aimed = this.launchShot(fighter.x - shot.x, fighter.y - fighter.height / 2 - shot.y, shot);
                    aimed.target = fighter;
                    aimed.frame = 0;

                    // Frame 2 is used when the target lies to the right of the origin, frame 0
                    // otherwise.
                    if (this.originX < fighter.x)
                    {
                        aimed.frame = 2;
                    }

                    this.effects.add(aimed);
                }
            }
        }

        if (this.tick >= this.duration && this.effects.size() == 0)
        {
            this.resolveHits();
        }
    }

    private void updateHealthRegen()
    {
        // The caster moves on ticks 4 to 10 and is held still otherwise.
        if (!this.targetGone(1))
        {
            if (this.tick >= 4 && this.tick <= 10)
            {
                this.caster.velocityX = this.speed * this.direction;
            }
            else
            {
                this.caster.velocityX = 0;
            }
        }

        if (this.tick >= this.duration)
        {
            if (!this.targetGone(2))
            {
                GameState.spawnEffect((short) 10, 0, this.target.x, this.target.y - this.target.altitude - this.target.height / 2, this.facing, this.anchor);
            }

            this.resolveHits();
        }
    }

    private void updateSmoke()
    {
        int i = 0;
        Particle particle;

        while (i < this.effects.size())
        {
            particle = (Particle)this.effects.get(i);
            particle.update();

            // Fade in, hold, then fade out over the particle's life
            if (particle.age < 4)
            {
                particle.frame = particle.age / 2;
            }
            else if (particle.age >= 4 && particle.age <= particle.life - 2)
            {
                particle.frame = 2;
            }
            else
            {
                particle.frame = particle.life - particle.age;
            }

            if (particle.age >= particle.life)
            {
                this.effects.removeAt(i);
                --i;
            }

            ++i;
        }

        if (this.tick == 2)
        {
            for (i = 0; i < this.targets.size(); ++i)
            {
                SpawnEntry entry;
                Fighter fighter;

                if ((entry = (SpawnEntry)this.targets.get(i)) != null && (fighter = Fighter.findByServerId((int) entry.serverId, entry.subId)) != null)
                {
                    particle = new Particle();
                    particle.x = fighter.x;
                    particle.y = fighter.y + 4;
                    particle.life = 30 + Rand.below(12);
                    GameState.spawnEffect((short) 10, 0, fighter.x, fighter.y - fighter.altitude - fighter.height / 2, this.facing, this.anchor);
                    this.effects.add(particle);
                }
            }

            // Four ambient puffs within 160 by 80 px of the main target, whatever the target
            // count.
            if (this.target != null)
            {
                for (i = 0; i < 4; ++i)
                {
                    Particle mist = new Particle();
                    mist.x = this.target.x + Rand.spread(160);
                    mist.y = this.target.y + 4 + Rand.spread(80);
                    mist.life = 30 + Rand.below(12);
                    this.effects.add(mist);
                }
            }
        }

        if (this.tick >= this.duration && this.effects.size() == 0)
        {
            this.resolveHits();
        }
    }

    private void updateRingLaser()
    {
        if (this.tick == 10 && !this.targetGone(2))
        {
            this.shiftX = this.direction * this.speed;
        }

        if (this.tick == 15)
        {
            // Four stacked beams step 10 px down and 10 px forward each, all ending at shiftX
            // times 20 from the origin; shiftX is set on tick 10, or stays at its prior value if
            // the target was gone.
            GameState.spawnBeam((short) 62, 0, this.originX, this.originY - 30, this.originX + this.shiftX * 20, this.originY - 30, this.facing, this.anchor);
            GameState.spawnBeam((short) 62, 0, this.originX + 10 * this.direction, this.originY - 20, this.originX + this.shiftX * 20, this.originY - 20, this.facing, this.anchor);
            GameState.spawnBeam((short) 62, 0, this.originX + 20 * this.direction, this.originY - 10, this.originX + this.shiftX * 20, this.originY - 10, this.facing, this.anchor);
            GameState.spawnBeam((short) 62, 0, this.originX + 30 * this.direction, this.originY, this.originX + this.shiftX * 20, this.originY, this.facing, this.anchor);
        }

        // phase is left unchanged from tick 35 onward.
        if (this.tick < 10)
        {
            this.phase = -1;
        }
        else if (this.tick < 14)
        {
            this.phase = 0;
        }
        else if (this.tick < 30)
        {
            this.phase = 1;
        }
        else if (this.tick < 35)
        {
            this.phase = 2;
        }

        if (this.tick >= this.duration)
        {
            this.resolveHits();

            for (int i = 0; i < this.targets.size(); ++i)
            {
                SpawnEntry entry;

                if ((entry = (SpawnEntry)this.targets.get(i)) != null)
                {
                    Fighter fighter = Fighter.findByServerId((int) entry.serverId, entry.subId);

                    if (fighter != null)
                    {
                        this.hitTarget(2, fighter);
                    }
                }
            }
        }
    }

    private void updateWindBurst()
    {
        // Forced every tick, so the caster is airborne exactly on ticks 2 to 25.
        if (this.tick > 1 && this.tick < 26)
        {
            this.caster.airborne = true;
        }
        else
        {
            this.caster.airborne = false;
        }

        int i = 0;
        Particle particle;

        while (i < this.debris.size())
        {
            particle = (Particle)this.debris.get(i);
            particle.update();

            if (this.phase == 1)
            {
                particle.frame = Rand.below(2);
            }

            if (particle.age >= particle.life)
            {
                this.debris.remove(particle);
                --i;
            }

            ++i;
        }

        i = 0;

        while (i < this.effects.size())
        {
            particle = (Particle)this.effects.get(i);
            particle.update();

            // Only skill 241 leaves trails; phase 1 gives two rising trails per tick, other phases
            // one short flicker.
            if (this.skillId == 241)
            {
                Particle trail = new Particle(particle.x, particle.y);

                if (this.phase == 1)
                {
                    trail.x = particle.x + particle.vx + Rand.spread(5);
                    trail.y = particle.y + particle.vy + 5 + Rand.spread(15);
                    trail.life = 10;
                    trail.vx = Rand.spread(2);
                    trail.vy = -Rand.between(2, 5);
                    Particle extra;
                    (extra = new Particle(particle.x + particle.vx + Rand.spread(5), particle.y + particle.vy + 5 + Rand.spread(15))).life = 10;
                    extra.vx = Rand.spread(2);
                    extra.vy = -Rand.between(2, 5);
                    this.debris.add(extra);
                }
                else
                {
                    trail.life = 3;
                    trail.frame = Rand.below(3);
                }

                this.debris.add(trail);
            }

            // Upward acceleration doubles after age 10.
            if (particle.age > 10)
            {
                particle.vy -= 2;
            }
            else
            {
                --particle.vy;
            }

            // Each main particle hits once, at age 10; every particle alive at that age causes a
            // hit.
            if (particle.age == 10 && !this.targetGone(2))
            {
                if (this.phase == 1)
                {
                    GameState.spawnEffect((short) 118, 0, this.target.x, this.target.y - this.target.height / 2, this.facing, this.anchor);
                    GameState.spawnEffect((short) 54, 0, this.target.x, this.target.y - this.target.height / 2, this.facing, this.anchor);
                }
                else
                {
                    GameState.spawnEffect((short) 1, 0, this.target.x, this.target.y - this.target.height / 2, this.facing, this.anchor);
                }

                this.hitTarget(2, this.target);
            }

            if (particle.age >= particle.life)
            {
                this.effects.remove(particle);
                --i;
            }

            ++i;
        }

        if (this.tick == 4)
        {
            particle = new Particle();
            int aimX = this.targetX;
            int aimY = this.targetY;

            // Falls back to the stored targetX and targetY when the target is gone.
            if (!this.targetGone(2))
            {
                aimX = this.target.x;
                aimY = this.target.y - this.target.height / 2;
            }

            // Starts 240 px behind the aim point, moving 24 px per tick, so it reaches the aim
            // point X at age 10, matching the hit.
            particle.x = aimX - this.direction * 240;
            particle.vx = 24 * this.direction;
            particle.y = aimY - 55;
            particle.vy = 9;
            particle.facing = this.facing;
            particle.life = 20;
            this.effects.add(particle);
        }

        if (this.tick >= this.duration && this.effects.size() == 0)
        {
            this.resolveHits();
        }
    }

    private void updateSpawnGrid()
    {
        int i = 0;

        while (i < this.effects.size())
        {
            Particle particle = (Particle)this.effects.get(i);
            particle.update();

            if (particle.age >= particle.life)
            {
                this.effects.removeAt(i);
                --i;
            }

            ++i;
        }

        SpawnEntry entry;
        Fighter fighter;

        if (this.tick > 10 && this.tick < this.duration && this.tick % 2 == 0)
        {
            if (this.spawnIndex < this.targets.size())
            {
                for (i = 0; i < this.targets.size(); ++i)
                {
                    // This reads targets at spawnIndex, not at i, and spawnIndex rises on every
                    // pass of the loop. With three targets and spawnIndex 0, one tick handles
                    // entries 0, 1 and 2 and leaves spawnIndex at 3, so later even ticks take the
                    // else branch.
                    if ((entry = (SpawnEntry)this.targets.get(this.spawnIndex)) != null)
                    {
                        fighter = Fighter.findByServerId((int) entry.serverId, entry.subId);

                        if (fighter != null)
                        {
                            Particle particle = new Particle();
                            // Particles in this method hold positions and velocities scaled by 10,
                            // so fighter coordinates are multiplied here; a fighter at x 25 starts
                            // at 250.
                            particle.x = fighter.x * 10;
                            particle.y = (fighter.y + 4) * 10;
                            particle.vx = Rand.spread(30);
                            particle.vy = Rand.spread(30);
                            particle.life = 15 + Rand.below(6);
                            GameState.spawnEffect((short) 10, 0, fighter.x, fighter.y - fighter.altitude - fighter.height / 2, this.facing, this.anchor);
                            this.hitTarget(2, fighter);
                            this.effects.add(particle);
                        }
                    }

                    // Advanced even when the entry is null or its fighter is not found, so a
                    // missing fighter is skipped and never retried.
                    ++this.spawnIndex;
                }
            }
            else
            {
                Particle particle = new Particle();
                // The same scaling by 10 applies to ambient particles once every target has been
                // handled.
                particle.x = (this.target.x + Rand.spread(100)) * 10;
                particle.y = (this.target.y + Rand.spread(80)) * 10;
                particle.vx = Rand.spread(30);
                particle.vy = Rand.spread(30);
                particle.life = 10 + Rand.below(6);
                this.effects.add(particle);
            }
        }

        if (this.tick >= this.duration && this.effects.size() == 0)
        {
            this.resolveHits();
        }
    }
}
