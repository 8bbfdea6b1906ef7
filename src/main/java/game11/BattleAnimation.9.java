package game11;

public final class BattleAnimation extends Scene2 {
    private int[][] kickTable;
    private int shotTimer;
    private int spawnIndex;
    private int startTime;
    private int damage;
    private int[][] offsets;
    private int[][] frameTable;
    private int bossPhase;
    private Layer[] layers;
    private boolean paused;
    private Fighter target;
    private ObjectList effects;
    private ObjectList debris;
    private int savedX;
    private int savedY;
    private int counter;

    private void spawnRings() {

        // resolveHits is called before this frame's updates run, so the updates below still happen
        // on the last frame.
        if (frame >= duration) {
            resolveHits();
        }

        for (int i = 0; i < effects.size(); i++) {
            Particle current;

            current = (Particle) effects.get(i);
            current.age++;
            // Ring particles always last exactly 3 frames, whatever their life field says.
            if (current.age >= 3) {
                effects.remove(current);
                i--;
            }
        }

        for (int i = 0; i < debris.size(); i++) {
            Particle current;

            current = (Particle) debris.get(i);
            current.age++;
            if (current.age >= current.life) {
                debris.remove(current);
                i--;
            }
        }
        // Rings of particles around the position; trig values are scaled by 1000
        if (frame == 0 || frame == 9) {
            int angle;
            Particle current;

            angle = 0;
            for (int i = 0; i < 8; i++) {
                current = new Particle(
                        posX + (Rand.cos(angle) * 30) / 1000,
                        posY + (Rand.sin(angle) * 25) / 1000);
                effects.add(current);
                angle += 45;
            }
        }
        if (frame == 3 || frame == 12) {
            int angle;
            Particle current;

            angle = 0;
            for (int i = 0; i < 12; i++) {
                current = new Particle(
                        posX + (Rand.cos(angle) * 40) / 1000,
                        posY + (Rand.sin(angle) * 30) / 1000);
                effects.add(current);
                angle += 30;
            }
        }
        if (frame == 15) {
            int angle;
            Particle current;
            angle = 0;
            // Sixteen steps of 22 degrees cover 352 degrees, leaving a small gap before 360.
            for (int i = 0; i < 16; i++) {
                current = new Particle(
                        posX + (Rand.cos(angle) * 55) / 1000,
                        posY + (Rand.sin(angle) * 35) / 1000);
                effects.add(current);
                angle += 22;
            }
            current = new Particle(posX, posY);
            current.kind = 0;
            current.life = 4;
            debris.add(current);
        }
        if (frame == 18) {
            Particle current;
            current = new Particle(posX, posY);
            current.kind = 1;
            current.life = 4;
            debris.add(current);
        }
        if (frame == 22) {
            for (int i = 0; i < targets.size(); i++) {
                SpawnEntry spawn;

                if ((spawn = (SpawnEntry) targets.get(i)) != null) {
                    triggerEffect(2, Fighter.find((int) spawn.group, spawn.index));
                }
            }
            EffectSystem.spawn((short) 121, 0, posX, posY, side, owner);
        }
    }

    private void updateCharge() {
        // From frame 4 the actor moves at eight times its direction per frame.
        if (frame == 4) {
            velocityX = direction << 3;
            for (int i = 0; i < targets.size(); i++) {
                SpawnEntry spawn;
                Fighter fighter;

                if ((spawn = (SpawnEntry) targets.get(i)) != null) {
                    if ((fighter = Fighter.find((int) spawn.group, spawn.index)) != null) {
                        triggerEffect(2, fighter);
                        EffectSystem.spawn((short) 42, 0, fighter.x,
                                fighter.y, side, fighter);
                    }
                }
            }
        }
        if (frame >= duration) {
            resolveHits();
        }
    }

    private void fireVolley() {
        for (int i = 0; i < effects.size(); i++) {
            Shot current;

            current = (Shot) effects.get(i);
            current.update();
            // Kind alternates between 2 and 3 on even and odd ages, making the shot flicker.
            current.kind = 2 + (current.age % 2);
            if (current.age >= current.duration) {
                EffectSystem.spawn((short) 122, 0, current.x, current.y, side, owner);
                effects.removeAt(i);
                i--;
            }
        }
        if (frame == 8) {
            for (int i = 0; i < targets.size(); i++) {
                SpawnEntry spawn;
                Fighter fighter;

                if ((spawn = (SpawnEntry) targets.get(i)) != null
                        && (fighter = Fighter.find((int) spawn.group, spawn.index)) != null) {
                    Shot current;

                    current = new Shot();
                    current.x = posX;
                    current.y = posY;
                    current = launchShot(fighter.x - current.x,
                            fighter.y - fighter.height / 2 - current.y, current);
                    current.target = fighter;
                    current.kind = 1;
                    // Shots live at least 3 frames, so the alternating kind below has time to show
                    // both values.
                    if (current.duration < 3) {
                        current.duration = 3;
                    }
                    effects.add(current);
                }
                // spawnIndex counts every list entry, including null or missing ones, so the
                // filler loop below only adds shots up to a total of five.
                spawnIndex++;
            }
            // Missing targets are made up with shots into empty space
            for (int i = spawnIndex; i < 5; i++) {
                Shot current;

                current = new Shot();
                current.x = posX;
                current.y = posY;
                // Filler shots fly about 110 units forward, with 50 and 40 units of random spread
                // in x and y.
                current = launchShot(110 * direction + Rand.jitter(50), Rand.jitter(40), current);
                current.target = null;
                current.kind = 1;
                if (current.duration < 3) {
                    current.duration = 3;
                }
                effects.add(current);
            }
        }
        if (frame >= duration && effects.size() == 0) {
            resolveHits();
        }
    }

    private void updateCamera() {
        // The actor is hidden on frames 4 to 8 and again from frame 13 on; it reappears only for
        // frames 9 to 12, around the return at frame 11.
        if (frame >= 4 && (frame < 9 || frame >= 13)) {
            actor.visible = false;
        } else {
            actor.visible = true;
        }
        // The start position is stored before the actor jumps beside the target, so frame 11 can
        // put it back.
        if (frame == 2 && !targetGone(3)) {
            savedX = actor.x;
            savedY = actor.y;
            actor.x = target.x - (direction * 30);
            actor.y = target.y;
            posX = actor.x;
            posY = actor.y;
        }
        if (frame == 11 && !targetGone(3)) {
            actor.x = savedX;
            actor.y = savedY;
            posX = actor.x;
            posY = actor.y;
        }
        // This uses target without a targetGone check, unlike frames 2 and 11.
        if (frame == 7) {
            EffectSystem.spawn((short) 123, 1, target.x + Rand.jitter(15), target.y
                    - target.height / 2 - 10
                    + Rand.jitter(15), side, owner);
            triggerEffect(2, target);
        }
        if (frame >= duration) {
            resolveHits();
        }
    }

    private void spawnWave() {
        for (int i = 0; i < effects.size(); i++) {
            Shot current;

            current = (Shot) effects.get(i);
            current.update();
            // The hit lands once, at the exact frame of arrival; the shot then stays 3 more frames
            // before removal.
            if ((current.age == current.duration) && (current.target != null)) {
                EffectSystem.spawn((short) 123, 3, current.x, current.y, side,
                        owner);
                triggerEffect(2, current.target);
            }
            if (current.age >= current.duration + 3) {
                effects.removeAt(i);
                i--;
            }
        }
        if ((frame >= 10) && (frame % 2 == 0) && (frame < 20)) {

            // Even frames 10 to 18 aim at targets while spawnIndex is below the list size; later
            // frames fire untargeted shots 150 units forward that live 5 frames longer.
            if (spawnIndex < targets.size()) {
                for (int i = 0; i < targets.size(); i++) {
                    SpawnEntry spawn;

                    if ((spawn = (SpawnEntry) targets.get(i)) != null) {
                        Fighter fighter;

                        if ((fighter = Fighter.find((int) spawn.group, spawn.index)) != null) {
                            Shot current;

                            current = new Shot();
                            current.x = posX;
                            current.y = posY;
                            current = launchShot(fighter.x - current.x,
                                    fighter.y - fighter.height / 2 - current.y, current);
                            current.target = fighter;
                            current.kind = Rand.nextInt(4);
                            effects.add(current);
                        }
                        spawnIndex++;
                    }
                }
            } else {
                Shot current;

                current = new Shot();
                current.x = posX;
                current.y = posY;
                current = launchShot(150 * direction + Rand.jitter(50), Rand.jitter(40), current);
                current.target = null;
                current.kind = Rand.nextInt(4);
                current.duration += 5;
                effects.add(current);
            }
        }
        // actionDone is raised at frame 20, possibly before the remaining shots have finished and
        // resolveHits runs.
        if (frame == 20) {
            actor.actionDone = true;
        }
        if (frame >= duration && effects.size() == 0) {
            resolveHits();
        }
    }

    private void spawnBurst() {
        for (int i = 0; i < effects.size(); i++) {
            Shot current;

            current = (Shot) effects.get(i);
            current.update();
            // Odd ages leave a trail effect behind the shot.
            if (current.age % 2 == 1) {
                EffectSystem.spawn((short) 66, 0, current.x, current.y, side, owner);
            }
            // The landing effects are spawned only where the map attribute is 0 or 2.
            if (current.age == current.duration) {
                int attr;

                if (((attr = game.map.attributeAt(current.x, current.y)) == 0)
                        || (attr == 2)) {
                    EffectSystem.spawn((short) 124, 0, current.x, current.y, side, owner);
                    EffectSystem.spawn((short) 125, 0, current.x, current.y + 8, side, owner);
                }
                if (current.target != null) {
                    triggerEffect(2, current.target);
                }
                effects.removeAt(i);
                i--;
            }
        }
        if (frame == 10) {
            for (int i = 0; i < targets.size(); i++) {
                SpawnEntry spawn;
                Fighter fighter;

                if ((spawn = (SpawnEntry) targets.get(i)) != null
                        && (fighter = Fighter.find((int) spawn.group, spawn.index)) != null) {
                    Shot current;

                    current = new Shot();
                    current.x = posX;
                    current.y = posY;
                    current = launchShot(fighter.x - current.x,
                            fighter.y - fighter.height / 2 - current.y, current);
                    current.target = fighter;
                    current.kind = 1;
                    if (current.duration < 3) {
                        current.duration = 3;
                    }
                    effects.add(current);
                }
                spawnIndex++;
            }
            for (int i = spawnIndex; i < 5; i++) {
                Shot current;

                current = new Shot();
                current.x = posX;
                current.y = posY;
                current = launchShot(Rand.range(60, 140), Rand.jitter(60), current);
                current.target = null;
                current.kind = 1;
                if (current.duration < 3) {
                    current.duration = 3;
                }
                effects.add(current);
            }
        }
        if (frame >= duration && effects.size() == 0) {
            resolveHits();
        }
    }

    private void spawnFromPlayer() {
        for (int i = 0; i < effects.size(); i++) {
            Shot current;

            current = (Shot) effects.get(i);
            current.update();
            // After arriving, the shot sticks to its target
            if ((current.age > current.duration) && (current.target != null)) {
                current.x = current.target.x;
                current.y = current.target.y - current.target.height / 2;
            }
            if (current.age > current.duration + 5) {
                EffectSystem.spawn((short) 123, 0, current.x, current.y,
                        side, owner);
                // This call can receive a null target: shots without a target are removed at age
                // == duration, but the check above runs first within the same pass.
                triggerEffect(2, current.target);
                effects.removeAt(i);
                i--;
            }
            // A targetless shot vanishes on arrival with its hit effect; a targeted one stops dead
            // on the target instead.
            if (current.age == current.duration) {
                if (current.target == null) {
                    EffectSystem.spawn((short) 123, 0, current.x, current.y,
                            side, owner);
                    effects.removeAt(i);
                    i--;
                } else {
                    current.vx = 0;
                    current.vy = 0;
                    current.x = current.target.x;
                    current.y = current.target.y - current.target.height / 2;
                }
            }
        }
        if (frame == 11) {
            if (!targetGone(1)) {

                for (int i = 0; i < targets.size(); i++) {
                    SpawnEntry spawn;
                    Fighter fighter;

                    if ((spawn = (SpawnEntry) targets.get(i)) != null
                            && (fighter = Fighter.find((int) spawn.group, spawn.index)) != null) {
                        Shot current;

                        current = new Shot();
                        current.x = actor.x + direction * 30;
                        current.y = actor.y - actor.height / 2 - 10;
                        current = launchShot(fighter.x - current.x,
                                fighter.y - fighter.height / 2 - current.y, current);
                        current.target = fighter;
                        current.kind = 1;
                        effects.add(current);
                    }
                    spawnIndex++;
                }
                for (int i = spawnIndex; i < 5; i++) {
                    Shot current;

                    current = new Shot();
                    current.x = actor.x + direction * 30;
                    current.y = actor.y - actor.height / 2 - 10;
                    current = launchShot(
                            Rand.range(60, 140), Rand.jitter(60), current);
                    current.target = null;
                    current.kind = 0;
                    if (current.duration < 3) {
                        current.duration = 3;
                    }
                    effects.add(current);
                }
            }
        }
        if (frame >= duration && effects.size() == 0) {
            resolveHits();
        }
    }

    private void updateIntro() {
        // The actor is visible only on frames 0 to 3 and never reappears during this animation.
        if (frame < 4) {
            actor.visible = true;
        } else {
            actor.visible = false;
        }
        if (frame == 2 && !targetGone(3)) {
            savedX = actor.x;
            savedY = actor.y;
            // The start position is saved even when targetGone(2) keeps the actor in place, and
            // the effect then spawns at the current posX and posY.
            if (!targetGone(2)) {
                actor.x = target.x - (direction * 30);
                actor.y = target.y;
                posX = actor.x;
                posY = actor.y;
            }
            EffectSystem.spawnEx((short) 30, 0, posX, posY - actor.height / 2
                    - 10, 140, side, owner);
        }
        if (frame == 14) {
            EffectSystem.spawn((short) 123, 0, target.x + Rand.jitter(15), target.y
                    - target.height / 2 - 15 + Rand.jitter(15), side, owner);
            triggerEffect(2, target);
        }
        if (frame >= duration) {
            resolveHits();
        }
    }

    private void updateDrops() {
        for (int i = 0; i < effects.size(); i++) {
            Particle current;

            current = (Particle) effects.get(i);
            current.update();
            // Drops fall faster upward in screen terms: vy drops by 1 per frame, then by 2 after
            // age 10.
            if (current.age > 10) {
                current.vy -= 2;
            } else {
                current.vy--;
            }
            // The hit is timed to the particle's age, so every live drop reaching age 10 triggers
            // it.
            if (current.age == 10 && !targetGone(2)) {

                EffectSystem.spawn((short) 123, 0, target.x, target.y
                        - target.height / 2, side, owner);
                triggerEffect(2, target);
            }
            if (current.age >= current.life) {
                effects.remove(current);
                i--;
            }
        }
        if (frame == 10) {
            Particle current;

            current = new Particle();
            int startX = targetX;
            int startY = targetY;
            // Without a target the drop starts from the stored targetX and targetY.
            if (!targetGone(2)) {
                startX = target.x;
                startY = target.y - target.height / 2;
            }
            // The drop starts 240 units behind the aim point moving 24 per frame, so it reaches
            // the aim column after 10 frames, matching the hit at age 10.
            current.x = startX - direction * 240;
            current.vx = 24 * direction;
            current.y = startY - 55;
            current.vy = 9;
            current.side = side;
            current.life = 20;
            effects.add(current);
        }
        if (frame >= duration && effects.size() == 0) {
            resolveHits();
        }
    }

    private void updateTrail() {
        int angle;
        int radius;

        for (int i = 0; i < effects.size(); i++) {
            Particle current;

            current = (Particle) effects.get(i);
            current.age++;
            if (current.age >= current.life) {
                effects.removeAt(i);
                i--;
            }
        }
        if (frame == 10) {
            posX += direction * 20;
            // Side 0 is shifted a further 30 units left.
            if (side == 0) {
                posX -= 30;
            }
            speed = 5;
            velocityX = direction * speed;
        }
        // Spiral of particles with a radius growing over time
        if (frame > 10) {
            // Angle steps back 30 degrees per frame and wraps every 12 frames; at frame 14 it is
            // 360 - 2 * 30 = 300.
            angle = 360 - (frame % 12) * 30;
            // Radius grows by 3 every 4 frames: frame 14 gives 26 + 3 * 3 = 35, and the horizontal
            // reach is two thirds of it, (35 << 1) / 3 = 23.
            radius = 26 + (frame / 4) * 3;
            // savedX and savedY hold the offsets still scaled by 1000; they are divided down only
            // when the particle is placed.
            savedX = Rand.cos(Rand.normalizeAngle(angle)) * ((radius << 1) / 3);
            savedY = Rand.sin(Rand.normalizeAngle(angle)) * radius;
            if (frame < duration) {
                Particle current;

                current = new Particle(posX + savedX / 1000, posY + savedY / 1000);
                current.life = 12;
                effects.add(current);
            }
        }
        if (frame == 20) {
            for (int i = 0; i < targets.size(); i++) {
                SpawnEntry spawn;
                Fighter fighter;

                if ((spawn = (SpawnEntry) targets.get(i)) != null) {
                    if ((fighter = Fighter.find((int) spawn.group, spawn.index)) != null) {
                        triggerEffect(1, fighter);
                    }
                }
            }
        }
        if (frame >= duration && effects.size() == 0) {
            resolveHits();
        }
    }

    private void updateBeam() {
        for (int i = 0; i < effects.size(); i++) {
            Particle current;

            current = (Particle) effects.get(i);
            current.update();
            if (current.age >= current.life) {
                effects.removeAt(i);
                i--;
            }
        }
        // bossPhase marks the frame of the impact; before it a trail particle is left each frame,
        // after it nothing is spawned.
        if (frame == bossPhase) {
            EffectSystem.spawn((short) 1, 0, targetX + Rand.jitter(12), targetY
                    + Rand.jitter(12), side, owner);
        } else if (frame < bossPhase) {
            Particle current;

            current = new Particle();
            current.x = posX;
            current.y = posY;
            current.life = 6;
            effects.add(current);
        }
        if (frame >= duration && effects.size() == 0) {
            resolveHits();
        }
    }

    private void updateSparks() {
        for (int i = 0; i < effects.size(); i++) {
            Particle current;

            current = (Particle) effects.get(i);
            current.age++;
            if (current.age >= current.life) {
                effects.removeAt(i);
                i--;
            }
        }
        if (frame < duration) {
            Particle current;

            current = new Particle(posX, posY);
            current.life = 5;
            effects.add(current);
        }
        // The impact effect fires only on the exact frame equal to duration; frame must pass
        // through that value for it to appear.
        if (frame == duration) {
            EffectSystem.spawn((short) 25, 4, targetX, targetY, side, owner);
        }
        if (frame >= duration && effects.size() == 0) {
            resolveHits();
        }
    }

    private void updateStreams() {
        {
            // On frames 2, 4 and 6 posX is reset to 24 units behind savedX, opposite to direction.
            if ((frame == 2)
                    || (frame == 4)
                    || (frame == 6)) {
                posX = savedX
                        - (direction * 24);
            }
            // From frame 7 the speed grows by 2 per frame toward direction, stopping once
            // velocityX exceeds 20.
            if ((frame >= 7) && (velocityX <= 20)) {
                velocityX = velocityX + (direction << 1);
            }
        }
        if (frame == 8) {
            // The target gets its hit effect at frame 8 whether or not it is still present; no
            // targetGone check guards this call.
            triggerEffect(2, target);
            EffectSystem.spawnEx((short) 132, (byte) this.variant,
                    posX + direction * 10, actor.y
                    - actor.height / 2 - 5, 0, side, owner);
        }
        for (int i = 0; i < effects.size(); i++) {
            Particle current;

            current = (Particle) effects.get(i);
            current.update();
            {
                // In variant 0 particles switch to kind 0 at age 2.
                if ((this.variant == 0) && (current.age == 2)) {
                    current.kind = 0;
                }
            }
            if (current.age >= current.life) {
                effects.remove(current);
                i--;
            }
        }
        if (frame < duration) {
            {
                if (this.variant == 1) {
                    // A column of pattern[frame] + 1 particles; the middle ones last longer
                    for (int i = 0; i <= pattern[frame]; i++) {
                        Particle current;

                        current = new Particle();
                        current.x = posX;
                        current.y = posY - pattern[frame] * 10 + i * 20;
                        if (pattern[frame] >= 2) {
                            if (pattern[frame] == 2) {
                                if (i == 1) {
                                    current.life = 4;
                                } else {
                                    current.life = 2;
                                }
                            } else {
                                if (pattern[frame] == 3) {
                                    if (i == 1
                                            || i == 2) {
                                        current.life = 4;
                                    } else {
                                        current.life = 2;
                                    }
                                } else {
                                    // Values above 3 make the third particle (i == 2) last 6
                                    // frames, its neighbours 4 and the ends 2.
                                    if (i == 2) {
                                        current.life = 6;
                                    } else {
                                        if (i == 1 || i == 3) {
                                            current.life = 4;
                                        } else {
                                            current.life = 2;
                                        }
                                    }
                                }
                            }
                        } else {
                            current.life = 2;
                        }
                        effects.add(current);
                    }
                } else if (pattern[frame] == 2) {
                    Particle current;

                    current = new Particle();
                    current.x = posX;
                    current.y = posY;
                    current.kind = 1;
                    current.life = 4;
                    effects.add(current);
                }
            }
        }
        if (frame >= duration && effects.size() == 0) {
            resolveHits();
        }
    }

    private void updateFinale() {
        int dx, dy;
        // Aim offset is applied every frame from 2 to 22 inclusive.
        if (frame >= 2 && frame <= 22) {
            applyAimOffset(2, 5, 12, true);
        }
        if (frame == 15) {
            dx = actor.x - EffectSystem.focus.x;
            dy = (actor.y - EffectSystem.focus.y) / 2;
            // The endpoint is placed relative to the stage base, shifted by the actor's offset
            // from the effect focus, with half the vertical offset.
            posX = Stage.baseX + 30 + Rand.jitter(10) + dx;
            posY = Stage.baseY + Rand.jitter(10) + dy;
            savedX = posX - 90 + Rand.jitter(10);
            savedY = posY + Rand.jitter(10);
        }
        if (frame == 22) {
            EffectSystem.spawn((short) 133, 0, actor.x, actor.y, side, owner);
            if (skillId == 243) {
                EffectSystem.spawn((short) 113, 2, actor.x, actor.y, side, owner);
            }
            // The actor is nudged down 3 units at the moment of the blast.
            actor.y += 3;
        }
        if ((frame >= 22) && ((frame % 2) == 0) && (frame <= 32)) {

            int type = 0;

            // Each even frame from 22 to 32 either works through the target list or, once
            // spawnIndex has passed its end, drops a random hit ahead of the actor.
            if (spawnIndex < targets.size()) {

                for (int i = 0; i < targets.size(); i++) {

                    SpawnEntry spawn;

                    // The entry is read at spawnIndex, not at i, so the loop walks forward from
                    // where earlier frames stopped; spawnIndex is bumped each pass and the loop
                    // runs targets.size() times, so it is at or past the end of the list
                    // afterwards.
                    spawn = (SpawnEntry) targets.get(spawnIndex);

                    // Skill 243 picks type 1 with one chance in two; the type stays 1 for the rest
                    // of this frame's loop once chosen.
                    if (skillId == 243) {
                        if (Rand.nextInt(2) == 0) {
                            type = 1;
                        }
                    }

                    Fighter fighter;

                    if (spawn != null) {
                        if ((fighter = Fighter.find((int) spawn.group, spawn.index)) != null) {

                            triggerEffect(2, fighter);
                            EffectSystem.spawn((short) 134, type,
                                    fighter.x, fighter.y, side, owner);
                        }
                    }
                    spawnIndex++;
                }
            } else {
                if (skillId == 243) {
                    if (Rand.nextInt(2) == 0) {
                        type = 1;
                    }
                }
                EffectSystem.spawn((short) 134, type, actor.x
                        + Rand.range(110,
                        140),
                        actor.y
                        + Rand.range(10, 40),
                        side, owner);
            }
        }
        if (frame >= duration && effects.size() == 0) {
            resolveHits();
        }
    }
}
