/*
 * Steps scripted skill animations one frame at a time: each private routine reads tickCount and,
 * on fixed ticks, draws sprites through CollisionMask, may set a camera shake, moves or hides the
 * caster, and calls applyTurn on targets. The routines share the effects list, which holds
 * Particle objects in some routines and Bullet objects in others, so each routine casts entries to
 * the type it adds. spawnIndex lets a routine walk the SpawnPoint entries in listener one at a
 * time. Most routines finish by calling applyHits once tickCount reaches stepScale; some also wait
 * for effects to empty, and two wait on game time since seedTime reaching originIndex instead.
 */
package game4;

/**
 * Per-frame steps of the scripted skill animations played by a battle actor.
 */
public final class BattleScene extends Actor2 {
    /**
     * Index of the next listener entry to turn into a marker or bullet; updateSummon2 and
     * updateSwarm2 advance it even when the lookup fails, so a missing actor loses its slot rather
     * than being retried.
     */
    private int spawnIndex;

    /**
     * Caster position that updateSummon2 restores at tick 24, together with savedY; neither is
     * assigned in the code here.
     */
    private int savedX;

    private int savedY;

    /**
     * Single victim of the one-target routines; only updateDash2 and updateCharge3 test it for
     * null, and the others dereference it directly.
     */
    private Actor target;

    /**
     * Live effects of the running routine, Particles or Bullets depending on which routine filled
     * it; loops that remove an entry step i back by one so the next entry is not skipped.
     */
    private ObjectList effects;

    /**
     * Short trail particles left behind by each live bullet in updateVolley3 when mode is 135,
     * each kept for four ticks.
     */
    private ObjectList trailEffects;

    /**
     * Anchor point that updateSummon2 drifts by velX every tick and resets at tick 24.
     */
    private int anchorX;

    private int anchorY;

    private int stateCounter;

    /**
     * Spawns three widening rings of particles around posX, posY at ticks 2, 8 and 14, ages every
     * particle each tick and removes it at age 8. The offsets are scaled by a radius over 1000, so
     * the rings span 43 by 23, then 65 by 40, then 100 by 65, which makes them wider than tall.
     * The first ring uses 8 steps of 45 degrees, the second 12 steps of 30 starting at 22, and the
     * third 16 steps of 22 starting at 45, ending at 375, which the modulo wraps to 15.
     */
    private void updateRingBursts() {
        int angle;
        Particle particle;
        if (tickCount == 2) {
            angle = 0;
            for (int n = 0; n < 8; n++) {
                angle %= 360;
                particle = new Particle(posX + ((Linker.cos(angle) * 43) / 1000), posY + ((Linker.sin(angle) * 23) / 1000));
                effects.add(particle);
                CollisionMask.drawSprite((short) 66, 0, particle.x, particle.y, side, anchor);
                angle += 45;
            }
        }
        if (tickCount == 8) {
            angle = 22;
            for (int n = 0; n < 12; n++) {
                angle %= 360;
                particle = new Particle(posX + ((Linker.cos(angle) * 65) / 1000), posY + ((Linker.sin(angle) * 40) / 1000));
                effects.add(particle);
                CollisionMask.drawSprite((short) 66, 0, particle.x, particle.y, side, anchor);
                angle += 30;
            }
        }
        if (tickCount == 14) {
            angle = 45;
            // Only the widest ring may trigger a shake, and this call is not limited to the local
            // player.
            setTimedShake(2, 6, 12, false);
            for (int n = 0; n < 16; n++) {
                angle %= 360;
                particle = new Particle(posX + ((Linker.cos(angle) * 100) / 1000), posY + ((Linker.sin(angle) * 65) / 1000));
                effects.add(particle);
                CollisionMask.drawSprite((short) 66, 0, particle.x, particle.y, side, anchor);
                angle += 22;
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            particle = (Particle) effects.get(i);
            particle.age++;
            if (particle.age >= 8) {
                effects.remove(particle);
                i--;
            }
        }
        if (tickCount >= stepScale) {
            applyHits();
        }
    }

    /**
     * Hop-and-land script: the caster rises, vanishes at a fixed height, reappears at limitX,
     * limitY and drops, and the landing on tick 18 draws impact sprites and may shake the camera.
     */
    private void updatePlayerDisplay() {
        if (tickCount >= stepScale || isIdle(1)) {
            applyHits();
            return;
        }

        // Ticks 0 to 5 raise jumpOffset by 40 per tick, from 0 up to 200.
        if (tickCount < 6) {
            caster.jumpOffset = tickCount * 40;
        }
        // While hidden the offset is pinned at 480, so the caster is out of view at the top of the
        // hop.
        if (tickCount >= 6 && tickCount <= 12) {
            caster.jumpOffset = 480;
            caster.invisible = true;
        }
        // The move to limitX, limitY happens only on this tick, while the caster is still at the
        // top.
        if (tickCount == 13) {
            caster.invisible = false;
            caster.posX = limitX;
            caster.posY = limitY;
        }
        // Descent covers ticks 14 to 17 as (17 - tick) * 120, giving 360, 240, 120 and 0, so the
        // landing frame at 18 starts from zero height.
        if (tickCount > 13 && tickCount < 18) {
            caster.jumpOffset = (17 - tickCount) * 120;
        }
        if (tickCount >= 18) {
            caster.jumpOffset = 0;
        }
        if (tickCount == 18) {
            setTimedShake(2, 6, 10, false);
            CollisionMask.drawSprite((short) 65, 0, caster.posX, caster.posY + 22, side, anchor);
            CollisionMask.drawSprite((short) 59, 0, caster.posX + Linker.randomOffset(10), caster.posY, side, anchor);
            CollisionMask.drawSprite((short) 59, 0, caster.posX + Linker.randomOffset(10), caster.posY, side, anchor);
        }
    }

    /**
     * Places a lock marker at limitX, limitY on tick 15 and a second one at stage 2 on tick 17. On
     * ticks 19 and 21 the stage-2 and stage-4 markers advance by two, so the second marker goes 2
     * to 4 to 6, and from tick 26 every marker ages each tick. Hits are timed by game time rather
     * than ticks, so applyHits can come before or after the marker sequence.
     */
    private void updateTargetLock() {
        if (tickCount == 15) {
            Particle particle = new Particle(limitX, limitY);
            effects.add(particle);
        }

        if (game.time - seedTime >= originIndex) {
            applyHits();
        }

        if (tickCount == 17) {
            Particle particle;
            (particle = new Particle(limitX, limitY)).stage = 2;
            effects.add(particle);
        }

        // Tick 25 itself is excluded by the outer test, so the age branch below first runs on tick
        // 26.
        if (tickCount == 19 || tickCount == 21 || tickCount > 25) {
            for (int i = 0; i < effects.size(); i++) {
                Particle particle = (Particle) effects.get(i);
                if (tickCount >= 25) {
                    particle.age++;
                } else if (particle.stage == 2 || particle.stage == 4) {
                    particle.stage += 2;
                }
            }
        }
    }

    /**
     * Dash-and-mark script: the caster slides away and hides, each listed actor is flashed and
     * then tagged by a marker that follows it, and the caster returns to its saved spot. On the
     * final tick every marker draws sprite 64, with layer 1 in mode 185, and applyTurn(1) goes to
     * the actor it follows before applyHits.
     */
    private void updateSummon2() {
        if (tickCount >= stepScale || isIdle(1)) {
            setTimedShake(10, 5, 10, true);
            for (int i = 0; i < effects.size(); i++) {
                Particle particle = (Particle) effects.get(i);
                int spriteLayer = 0;
                if (mode == 185)
                    spriteLayer = 1;
                CollisionMask.drawSprite((short) 64, spriteLayer, particle.x, particle.y, side, anchor);
                applyTurn(1, particle.follow);
            }
            applyHits();
            return;
        }

        // anchorX accumulates velX every tick, so it drifts only between tick 6, when velX is set,
        // and tick 14, when it is cleared.
        anchorX += velX;
        if (tickCount == 6) {
            // Speed is 8 pixels per tick, negative for side 0; the caster gets the same value so
            // the two move together.
            velX = 8 * ((side == 0) ? (-1) : 1);
            caster.velX = velX;
        }
        if (tickCount == 10 && mode == 217 && !game.paused)
            CollisionMask.drawSprite((short) 137, 0, caster.posX, caster.posY + 10, side, anchor);

        if (tickCount == 12) {
            caster.invisible = true;
        }

        if (tickCount == 14) {
            velX = 0;
            caster.velX = velX;
            caster.invisible = true;
        }

        if (tickCount == 20) {
            for (int i = 0; i < listener.size(); i++) {
                SpawnPoint spawn;
                Actor actor;
                // spawn.x is cast to int for the id lookup; entries with no live actor are
                // skipped.
                if ((spawn = (SpawnPoint) listener.get(i)) != null && (actor = Actor.findById((int) spawn.x, spawn.y)) != null) {
                    CollisionMask.drawSprite((short) 108, 1, actor.posX, actor.posY - (actor.height / 2), side, anchor);
                    CollisionMask.drawSprite((short) 24, 0, actor.posX, actor.posY, actor.id, actor.kind, (byte) 0, null);
                }
            }
        }

        // Since 16 % 3 is 1, markers appear on ticks 18, 21, 24 and so on, one listener entry
        // each, until spawnIndex reaches the list size.
        if (tickCount >= 16 && tickCount % 3 == 0 && spawnIndex < listener.size()) {
            SpawnPoint spawn;
            Actor actor;
            if ((spawn = (SpawnPoint) listener.get(spawnIndex)) != null && (actor = Actor.findById((int) spawn.x, spawn.y)) != null) {
                Particle particle;
                (particle = new Particle(actor.posX, actor.posY - (actor.height / 2))).follow = actor;
                effects.add(particle);
            }
            spawnIndex++;
        }

        // Each marker stays on the actor it follows.
        for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            particle.age++;
            particle.x = particle.follow.posX;
            particle.y = particle.follow.posY - (particle.follow.height / 2);
        }

        // Flips side, puts the caster back at savedX, savedY facing the new side and re-centres
        // posX, posY on its middle. anchorX is taken before the sideways shift: with caster at x
        // 100, anchorX is 85 and posX ends at 85 for side 0, while side 2 gives anchorX 37 and
        // posX 115. posY is then raised five more pixels.
        if (tickCount == 24) {
            toggleDirection();
            int offsetX = -15;
            caster.moveDir = side;
            caster.posX = savedX;
            caster.posY = savedY;
            posX = caster.posX;
            posY = caster.posY - (caster.height / 2);
            anchorX = posX - 15;
            anchorY = caster.posY - 22;
            if (side == 2) {
                offsetX = 15;
                anchorX = posX - 63;
            }
            posX += offsetX;
            posY -= 5;
        }

        if (tickCount == 26) {
            caster.invisible = false;
        }
    }

    /**
     * Maps side 2 to 0 and any other value to 2.
     */
    private void toggleDirection() {
        side = (side == 2) ? (byte) 0 : (byte) 2;
    }

    /**
     * Sets gameData.shakeStrength to a random value in lo..hi when Linker.roll(odds) returns 0, so
     * a larger odds makes a shake less likely. With localOnly set, no shake happens when isIdle(1)
     * holds or when the caster is not CollisionMask.localPlayer.
     */
    private void setTimedShake(int odds, int lo, int hi, boolean localOnly) {
        if (localOnly && (isIdle(1) || caster != CollisionMask.localPlayer))
            return;

        boolean rolled = Linker.roll(odds) == 0;
        if (rolled) {
            gameData.shakeStrength = Linker.randomInRange(lo, hi);
        }
    }

    /**
     * Marks each listed actor on tick 15, then from tick 21 fires one bullet every third tick at
     * the next listed actor. When a bullet's age reaches its lifetime it snaps onto its target,
     * stops and calls applyTurn(1). After that the target's jumpOffset is re-rolled to 20..30
     * every tick, applyTurn(-1) runs for the next three ticks, and the bullet is removed at
     * lifetime + 8.
     */
    private void updateSwarm2() {
        if (tickCount == 15) {
            for (int i = 0; i < listener.size(); i++) {
                SpawnPoint spawn;
                Actor actor;
                if ((spawn = (SpawnPoint) listener.get(i)) != null && (actor = Actor.findById((int) spawn.x, spawn.y)) != null) {
                    CollisionMask.drawSprite((short) 24, 0, actor.posX, actor.posY, actor.id, actor.kind, (byte) 0, null);
                }
            }
        }

        if (tickCount > 20 && tickCount % 3 == 0 && spawnIndex < listener.size()) {
            SpawnPoint spawn;
            Actor actor;
            if ((spawn = (SpawnPoint) listener.get(spawnIndex)) != null && (actor = Actor.findById((int) spawn.x, spawn.y)) != null) {
                Bullet bullet = new Bullet();
                // Bullets start at the caster's feet when isIdle(1) is false, otherwise at posY.
                int startY = posY;
                if (!isIdle(1))
                    startY = caster.posY;

                Bullet placed;
                (placed = setBounds(actor.posX - posX, actor.posY - startY, bullet, posX, startY, actor.posX, actor.posY)).target = actor;
                effects.add(placed);
            }
            spawnIndex++;
        }

        for (int i = 0; i < effects.size(); i++) {
            Bullet bullet;
            (bullet = (Bullet) effects.get(i)).update();
            if (bullet.age == bullet.lifetime) {
                applyTurn(1, bullet.target);
                bullet.velX = 0;
                bullet.velY = 0;
                bullet.x = bullet.target.posX;
                bullet.y = bullet.target.posY;
            }
            if (bullet.age > bullet.lifetime) {
                bullet.target.jumpOffset = Linker.randomInRange(20, 30);
                if (bullet.age < bullet.lifetime + 4) {
                    applyTurn(-1, bullet.target);
                }
                if (bullet.age >= bullet.lifetime + 8) {
                    effects.remove(bullet);
                    i--;
                }
            }
        }

        // The hit does not wait for bullets still in flight, unlike updateBursts and
        // updateVolley3.
        if (tickCount >= stepScale) {
            applyHits();
        }
    }

    /**
     * Draws sprite 24 on every listed actor at tick 15, then at tick 23 draws sprite 11 at each
     * actor's middle and calls applyTurn(0) on it.
     */
    private void updateFlashes() {
        if (tickCount == 15) {
            for (int i = 0; i < listener.size(); i++) {
                SpawnPoint spawn;
                Actor actor;
                if ((spawn = (SpawnPoint) listener.get(i)) != null && (actor = Actor.findById((int) spawn.x, spawn.y)) != null) {
                    CollisionMask.drawSprite((short) 24, 0, actor.posX, actor.posY, actor.id, actor.kind, (byte) 0, null);
                }
            }
        }

        if (tickCount == 23) {
            for (int i = 0; i < listener.size(); i++) {
                SpawnPoint spawn;
                Actor actor;
                if ((spawn = (SpawnPoint) listener.get(i)) != null && (actor = Actor.findById((int) spawn.x, spawn.y)) != null) {
                    CollisionMask.drawSprite((short) 11, 0, actor.posX, actor.posY - (actor.height / 2), side, anchor);
                    applyTurn(0, actor);
                }
            }
        }

        if (tickCount >= stepScale) {
            applyHits();
        }
    }

    /**
     * Strikes the single target on ticks 1, 5 and 10, three applyTurn(0) calls in all. The
     * caster-side sprite is drawn 20 pixels ahead, to the left for side 0, and uses frame 2 only
     * on the middle strike.
     */
    private void updateLaunch() {
        if (tickCount == 1 || tickCount == 5 || tickCount == 10) {
            int offset = 20;
            if (side == 0)
                offset = -20;

            // applyTurn runs even when isIdle(2) holds; only the sprite on the target is skipped.
            applyTurn(0, target);
            if (!isIdle(2)) {
                CollisionMask.drawSprite((short) 35, 0, target.posX, target.posY - (target.height / 2), side, anchor);
            }
            if (!isIdle(1)) {
                CollisionMask.drawSprite((short) 72, (tickCount == 5) ? 2 : 1, posX + offset, caster.posY - (caster.height / 2), side, anchor);
            }
        }

        if (tickCount >= stepScale) {
            applyHits();
        }
    }

    /**
     * Moves existing bullets before spawning new ones, so bullets added this tick first advance on
     * the next tick. A bullet that reaches its lifetime draws its impact sprites where it is and
     * is dropped.
     */
    private void updateBursts() {
        for (int i = 0; i < effects.size(); i++) {
            Bullet bullet;
            (bullet = (Bullet) effects.get(i)).update();
            if (bullet.age >= bullet.lifetime) {
                CollisionMask.drawSprite((short) 93, 0, bullet.x, bullet.y, side, anchor);
                CollisionMask.drawSprite((short) 8, 0, bullet.x, bullet.y, side, anchor);
                effects.remove(bullet);
                i--;
            }
        }

        // Two bullets per volley on ticks 3 and 11, four in all, each aimed at the target's middle
        // with speed Linker.roll(3).
        if ((tickCount == 3 || tickCount == 11) && !isIdle(2)) {
            for (int n = 0; n < 2; n++) {
                Bullet bullet;
                (bullet = fitToBounds(target.posX - posX, target.posY - (target.height / 2) - posY, new Bullet(posX, posY))).speed = Linker.roll(3);
                bullet.side = side;
                effects.add(bullet);
            }
        }

        // Hits wait for both the last tick and every bullet to land, so a slow bullet can push
        // applyHits past stepScale.
        if (tickCount >= stepScale && effects.size() == 0)
            applyHits();
    }

    /**
     * Same volley as updateBursts on ticks 3 and 6, plus a lift of the caster and one more bullet
     * fired from the raised height on tick 15. Mode 135 gives the volley bullets threshold 1 and
     * leaves trail particles behind each live bullet.
     */
    private void updateVolley3() {
        for (int i = 0; i < effects.size(); i++) {
            Bullet bullet;
            (bullet = (Bullet) effects.get(i)).update();
            if (bullet.age >= bullet.lifetime) {
                CollisionMask.drawSprite((short) 8, 0, bullet.x, bullet.y, side, anchor);
                CollisionMask.drawSprite((short) 108, 4, bullet.x, bullet.y, side, anchor);
                effects.remove(bullet);
                i--;
            } else if (mode == 135) {
                Particle particle = new Particle(bullet.x, bullet.y);
                trailEffects.add(particle);
            }
        }

        Particle trail;
        for (int i = 0; i < trailEffects.size(); i++) {
            (trail = (Particle) trailEffects.get(i)).age++;
            if (trail.age >= 4) {
                trailEffects.remove(trail);
                i--;
            }
        }

        if (tickCount >= 10 && tickCount <= 13 && !isIdle(1)) {
            // Subtraction binds tighter than the shift, so the lift is (tick - 9) * 8: 8, 16, 24,
            // 32 over ticks 10 to 13.
            caster.jumpOffset = tickCount - 9 << 3;
        }
        if (tickCount >= 14 && tickCount <= 16 && !isIdle(1)) {
            caster.jumpOffset = 32;
        }
        if (tickCount >= 17 && tickCount <= 20 && !isIdle(1))
            caster.jumpOffset = 20 - tickCount << 3;

        if ((tickCount == 3 || tickCount == 6) && !isIdle(2)) {
            for (int n = 0; n < 2; n++) {
                Bullet bullet;
                (bullet = fitToBounds(target.posX - posX, target.posY - (target.height / 2) - posY, new Bullet(posX, posY))).speed = Linker.roll(3);
                bullet.side = side;
                if (mode == 135)
                    bullet.threshold = 1;

                effects.add(bullet);
            }
        }

        // Fired at tick 15 while jumpOffset is held at 32, so the start point is raised by the
        // lift to match the drawn caster.
        if (tickCount == 15 && !isIdle(3)) {
            Bullet bullet;
            (bullet = setBounds(target.posX - posX, target.posY - (target.height / 2) - (posY - caster.jumpOffset), new Bullet(posX, posY), posX, posY - caster.jumpOffset, target.posX, target.posY - (target.height / 2))).threshold = 1;
            bullet.speed = Linker.roll(4);
            bullet.side = side;
            effects.add(bullet);
        }

        // jumpOffset is reset here as well, since the finish can come after the descent or cut the
        // lift short.
        if (tickCount >= stepScale && effects.size() == 0) {
            if (!isIdle(1)) {
                caster.jumpOffset = 0;
            }

            applyHits();
        }
    }

    /**
     * Hides the caster on ticks 0 to 4 and 11 to 15, moves it beside the target on tick 2, hits
     * twice at random points on the target on ticks 6 and 9, and returns it to posX, posY on tick
     * 12 while still hidden.
     */
    private void updateDash2() {
        if (tickCount <= 4 || (tickCount >= 11 && tickCount <= 15)) {
            if (!isIdle(1)) {
                caster.invisible = true;
            }
        } else if (!isIdle(1)) {
            caster.invisible = false;
        }

        if (tickCount == 2 && !isIdle(3)) {
            int newPosX = target.posX - 20;
            // The caster is placed 20 pixels to the right of the target for side 0 and 20 to the
            // left otherwise.
            if (side == 0) {
                newPosX = target.posX + 20;
            }
            caster.posX = newPosX;
            int newPosY = target.posY;
            caster.posY = newPosY;
        }
        if (tickCount == 12 && !isIdle(1)) {
            caster.posX = posX;
            caster.posY = posY;
        }
        if (target != null && target.height > 0 && (tickCount == 6 || tickCount == 9) && !isIdle(2)) {
            // height / 4 * 3 is integer arithmetic: a height of 40 gives 30, so the spark lands up
            // to 30 pixels above the target's feet and within 15 pixels sideways.
            CollisionMask.drawSprite((short) 1, 0, target.posX + Linker.randomOffset(15), target.posY - Linker.randomInRange(0, target.height / 4 * 3), side, anchor);
            CollisionMask.drawSprite((short) 93, 2, target.posX + Linker.randomOffset(15), target.posY - Linker.randomInRange(0, target.height / 4 * 3), side, anchor);
        }
        if (tickCount >= stepScale) {
            if (!isIdle(1)) {
                caster.posX = posX;
                caster.posY = posY;
            }
            applyHits();
        }
    }

    /**
     * Two-sided strike: the caster appears on one side of the target at tick 2, then on the
     * opposite side facing back at tick 12, and returns home at tick 19. It stays hidden on ticks
     * 0 to 4, 8 to 13 and 19. Hits fall on ticks 4, 6, 14 and 16, and the finish restores
     * position, facing and visibility.
     */
    private void updateCharge3() {
        if (tickCount <= 4 || tickCount >= 8 && tickCount <= 13 || tickCount == 19) {
            if (!isIdle(1)) {
                caster.invisible = true;
            }
        } else if (!isIdle(1)) {
            caster.invisible = false;
        }

        if (tickCount == 2 && !isIdle(3)) {
            int newPosX = target.posX - 20;
            if (side == 0) {
                newPosX = target.posX + 20;
            }
            caster.posX = newPosX;
            int newPosY = target.posY;
            caster.posY = newPosY;
            caster.moveDir = side;
        }
        if (tickCount == 12 && !isIdle(3)) {
            int newPosX = target.posX + 20;
            if (side == 0) {
                newPosX = target.posX - 20;
            }
            caster.posX = newPosX;
            int newPosY = target.posY;
            caster.posY = newPosY;
            // Facing is reversed so the caster faces the target from the far side: side 0 gives
            // moveDir 2.
            caster.moveDir = (side == 0) ? 2 : 0;
        }
        if (tickCount == 19 && !isIdle(1)) {
            caster.posX = posX;
            caster.posY = posY;
            caster.moveDir = side;
        }
        if (target != null && target.height > 0 &&
                (tickCount == 4 || tickCount == 6 || tickCount == 14 || tickCount == 16) && !isIdle(3)) {
            if (caster.height > 0) {
                int offset = 25;
                if (caster.moveDir == 0) {
                    offset = -25;
                }
                // The swing sprite is drawn 25 pixels ahead in moveDir, at two thirds of the
                // caster's height: height 45 gives 15 << 1 = 30, then 10 pixels lower.
                CollisionMask.drawSprite((short) 36, 0, caster.posX + offset, caster.posY - caster.jumpOffset - (caster.height / 3 << 1) + 10, side, anchor);
            }
            // Mode 137 draws only the spark; other modes draw sprite 4 ten pixels higher and may
            // shake the local player's camera.
            if (mode == 137) {
                CollisionMask.drawSprite((short) 1, 0, target.posX + Linker.randomOffset(15), target.posY - Linker.randomInRange(0, target.height / 4 * 3), side, anchor);
            } else {
                CollisionMask.drawSprite((short) 4, 0, target.posX + Linker.randomOffset(15), target.posY - Linker.randomInRange(0, target.height / 4 * 3) - 10, side, anchor);
                setTimedShake(5, 5, 10, true);
            }
        }
        if (tickCount >= stepScale) {
            if (!isIdle(1)) {
                caster.posX = posX;
                caster.posY = posY;
                caster.moveDir = side;
                caster.invisible = false;
            }
            applyHits();
        }
    }

    /**
     * On tick 1, when isIdle(1) is false, applies applyTurn(-1) and a sprite to every entry of
     * CollisionMask.players with kind 0 within 60 of the caster, then waits for stepScale.
     */
    private void updateSweep2() {
        if (tickCount == 1 && !isIdle(1)) {
            for (int i = 0; i < CollisionMask.players.size(); i++) {
                Actor actor;
                if ((actor = (Actor) CollisionMask.players.get(i)).kind == 0 &&
                        Actor.distanceBetween(actor.posX, actor.posY, caster.posX, caster.posY) <= 60) {
                    applyTurn(-1, actor);
                    CollisionMask.drawSprite((short) 3, 0, actor.posX, actor.posY - (actor.height / 2), side, anchor);
                }
            }
        }

        if (tickCount >= stepScale) {
            applyHits();
        }
    }

    /**
     * Projectile beam: on tick 15 it locks limitX, limitY to the target's middle, shifts the
     * origin 30 pixels forward and 6 up, and sets a velocity of 12 across and 2 down or up toward
     * the target. It hits once at stepScale - 10, or at stepScale - 16 in mode 225, which also
     * draws sprite 140 every tick in flight. For stepScale 40 that is tick 30, or tick 24 in mode
     * 225.
     */
    private void updateBeam() {
        if (tickCount >= stepScale) {
            applyHits();
            return;
        }

        if (tickCount == 15) {
            limitX = target.posX;
            limitY = target.posY - (target.height / 2);
            posY -= 6;
            if (side == 0) {
                posX -= 30;
            } else {
                posX += 30;
            }

            if (limitX > posX) {
                velX = 12;
            } else {
                velX = -12;
            }
            if (limitY > posY) {
                velY = 2;
            } else {
                velY = -2;
            }
            // The side is refreshed after the velocity is chosen, before the launch sprite takes
            // side.
            updateSide();
            CollisionMask.drawSprite((short) 57, 0, posX, posY, side, anchor);
            setTimedShake(5, 5, 10, true);
        }

        if (tickCount > 15 && tickCount < stepScale && mode == 225 && !game.paused) {
            CollisionMask.drawSprite((short) 140, 0, posX, posY + 40, side, anchor);
        }

        if ((mode != 225 && tickCount == stepScale - 10) || (mode == 225 && tickCount == stepScale - 16)) {
            applyTurn(2, target);
            if (!isIdle(2)) {
                CollisionMask.drawSprite((short) 4, 2, target.posX + Linker.randomOffset(12), target.posY - (target.height / 2) + Linker.randomOffset(12), side, anchor);
                CollisionMask.drawSprite((short) 108, 7, target.posX, target.posY - (target.height / 2), side, anchor);
            }
        }
    }

    /**
     * Beam variant with the caster hidden on ticks 3 to 14 and made visible again on the finish.
     * Unlike updateBeam it hits on both stepScale - 16 and stepScale - 10, so the target takes
     * applyTurn(2) twice.
     */
    private void updateLaser() {
        if (tickCount >= stepScale) {
            caster.invisible = false;
            applyHits();
            return;
        }

        if (tickCount == 15) {
            limitX = target.posX;
            limitY = target.posY - (target.height / 2);
            posY -= 6;
            if (side == 0) {
                posX -= 30;
            } else {
                posX += 30;
            }

            if (limitX > posX) {
                velX = 12;
            } else {
                velX = -12;
            }
            if (limitY > posY) {
                velY = 2;
            } else {
                velY = -2;
            }
            updateSide();
            CollisionMask.drawSprite((short) 168, 2, posX, posY, side, anchor);
            setTimedShake(5, 5, 10, true);
        }

        if (tickCount > 15 && tickCount < stepScale && !game.paused) {
            CollisionMask.drawSprite((short) 167, 0, posX, posY + 40, side, anchor);
        }

        if (tickCount == stepScale - 10 || tickCount == stepScale - 16) {
            applyTurn(2, target);
            if (!isIdle(2)) {
                int colorIndex = 0;
                CollisionMask.drawSprite((short) 4, 2, target.posX + Linker.randomOffset(12), target.posY - (target.height / 2) + Linker.randomOffset(12), side, anchor);
                CollisionMask.drawSprite((short) 108, 7, target.posX, target.posY - (target.height / 2), side, anchor);
            }
        }

        // Steer the first effect toward its target point, stopping once within its threshold.
        if (tickCount > 2 && tickCount < 6) {
            // Assumes effects already holds a Bullet at index 0 by tick 3; this routine never adds
            // one.
            Bullet bullet = (Bullet) effects.get(0);
            if (bullet.x < bullet.targetX) {
                // Velocity changes by one per tick and is clamped to -4..4 on each axis, so over
                // ticks 3 to 5 it reaches at most 3 in magnitude from rest.
                if (bullet.velX < 4) {
                    bullet.velX++;
                }
            } else if (bullet.velX > -4) {
                bullet.velX--;
            }

            if (bullet.y < bullet.targetY) {
                if (bullet.velY < 4) {
                    bullet.velY++;
                }
            } else if (bullet.velY > -4) {
                bullet.velY--;
            }

            int dx = bullet.targetX - bullet.x;
            int dy = bullet.targetY - bullet.y;
            // The bullet stops only when both distances are under threshold; otherwise it moves by
            // its new velocity.
            if (Linker.abs(dx) < bullet.threshold && Linker.abs(dy) < bullet.threshold) {
                bullet.velX = 0;
                bullet.velY = 0;
            } else {
                bullet.x += bullet.velX;
                bullet.y += bullet.velY;
            }
        }

        // Applied every tick, so it overrides any visibility set earlier in the frame.
        if (tickCount > 2 && tickCount < 15) {
            caster.invisible = true;
        } else {
            caster.invisible = false;
        }
    }

    /**
     * Emits a particle every 12 ticks from tick 24, offset 15 pixels ahead by facingSign from the
     * caster, or from posX, posY when isIdle(1) holds. Once a particle's age passes 6, its stage
     * rises each tick, and it is removed on reaching stage 3. Hits are timed by game time, not
     * ticks.
     */
    private void updateSpread3() {
        if (tickCount > 12 && (tickCount % 12 == 0)) {
            Particle particle = new Particle();
            particle.offset = facingSign * 15;
            if (!isIdle(1)) {
                particle.y = caster.posY;
                particle.x = caster.posX + particle.offset;
            } else {
                particle.y = posY;
                particle.x = posX + particle.offset;
            }

            effects.add(particle);
        }

        for (int i = 0; i < effects.size(); i++) {
            Particle particle;

            (particle = (Particle) effects.get(i)).update();
            if (particle.age > 6) {
                particle.stage++;
            }
            if (particle.stage >= 3) {
                effects.remove(particle);
                i--;
            }
        }

        if (game.time - seedTime >= originIndex) {
            applyHits();
        }
    }

    /**
     * Circling strikes: the caster blinks beside the target at ticks 10, 20 and 30, swapping sides
     * on the last two, and strikes twice per position. On tick 42 it hides, flips back and returns
     * to posX, posY. It ends at stepScale or as soon as isIdle(3) holds.
     */
    private void updateTeleport() {
        if (tickCount >= stepScale || isIdle(3)) {
            if (!isIdle(1)) {
                caster.invisible = false;
            }
            applyHits();
            return;
        }

        // A remainder mod 10 is at most 9, so only remainders 0 and 1 count: the caster is hidden
        // on ticks 10, 11, 20, 21, 30 and 31.
        if ((tickCount % 10 > 9 || tickCount % 10 <= 1) && tickCount > 5 && tickCount < 35) {
            caster.invisible = true;
        } else {
            caster.invisible = false;
        }
        if (tickCount == 10 || tickCount == 20 || tickCount == 30) {
            if (tickCount > 10) {
                toggleDirection();
                facingSign = -1;
                if (side == 2) {
                    facingSign = 1;
                }
                caster.moveDir = side;
            }

            // facingSign of -1 puts the caster 30 pixels right of the target, and 1 puts it 30 to
            // the left, so it always faces the target.
            caster.posX = target.posX - facingSign * 30;
            caster.posY = target.posY;
        }

        // Strikes fall on ticks 12, 17, 22, 27, 32 and 37, two per position.
        if (tickCount < 40 && tickCount >= 10 && ((tickCount % 10 == 2) || (tickCount % 10 == 7))) {
            setTimedShake(5, 5, 10, true);
            CollisionMask.drawSprite((short) 36, 0, caster.posX + facingSign * 25, caster.posY - caster.jumpOffset - ((caster.height / 3) << 1) + 10, side, anchor);
            CollisionMask.drawSprite((short) 25, 0, target.posX - facingSign * 5, target.posY - (target.height / 2) + Linker.randomOffset(10), side, anchor);
            applyTurn(0, target);
        }

        if (tickCount == 42) {
            caster.invisible = true;
            toggleDirection();
            facingSign = -1;
            if (side == 2) {
                facingSign = 1;
            }
            caster.moveDir = side;
            caster.posX = posX;
            caster.posY = posY;
        }
    }
}
