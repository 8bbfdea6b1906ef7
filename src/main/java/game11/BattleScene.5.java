package game11;

public final class BattleScene extends Actor2 {

    private byte variant = 0;
    private ObjectList sprites = new ObjectList();
    private ObjectList effects = new ObjectList();
    private Fighter target;
    private boolean active = true;
    private long startTime;
    private int delay;
    private int flags = 0;
    private static int[][] cache;
    private int[] colors;
    private int burst;
    private int cooldown;
    private int count;

    /**
     * Moves the shot, pins posX back to originX at phases 2, 4 and 6, and speeds it up by 2*dir
     * per frame from phase 7 until velX passes 20. It then ages its particles and spawns a new
     * column while phase is below phaseEnd.
     */
    private void advanceShots() {
        posX += velX;
        posY += velY;
        if (phase == 2 || phase == 4 || phase == 6) {
            posX = originX - (dir * 24);
        }
        if (phase >= 7 && velX <= 20) {
            velX += dir << 1;
        }
        // After a remove the index is stepped back so the element that shifted into slot i is not
        // skipped. Every removal loop in this class relies on this.
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle;
            particle = (Particle) sprites.get(i);
            particle.update();
            if ((mode == 0) && (particle.age == 2)) {
                particle.kind = 0;
            }
            if (particle.age >= particle.lifetime) {
                sprites.remove(particle);
                i--;
            }
        }
        if (phase < phaseEnd) {
            if (mode == 1) {
                // spread[phase]+1 particles are spaced 20 apart and centred on posY. Example:
                // spread 2 puts them at posY-20, posY and posY+20.
                for (int k = 0; k <= spread[phase]; k++) {
                    Particle particle = new Particle();
                    particle.x = posX;
                    particle.y = (posY - (spread[phase] * 10)) + (k * 20);
                    // The middle particles live longest: spread 2 gives 2,4,2; spread 3 gives
                    // 2,4,4,2; larger spreads give 2,4,6,4,2 for the first five. Spread 0 or 1
                    // gives every particle 2.
                    if (spread[phase] >= 2) {
                        if (spread[phase] == 2) {
                            if (k == 1) {
                                particle.lifetime = 4;
                            } else {
                                particle.lifetime = 2;
                            }
                        } else if (spread[phase] == 3) {
                            if (k == 1 || k == 2) {
                                particle.lifetime = 4;
                            } else {
                                particle.lifetime = 2;
                            }
                        } else if (k == 2) {
                            particle.lifetime = 6;
                        } else if (k == 1 || k == 3) {
                            particle.lifetime = 4;
                        } else {
                            particle.lifetime = 2;
                        }
                    } else {
                        particle.lifetime = 2;
                    }
                    sprites.add(particle);
                }
            } else if (spread[phase] == 2) {
                Particle p2 = new Particle();
                p2.x = posX;
                p2.y = posY;
                p2.kind = 1;
                p2.lifetime = 4;
                sprites.add(p2);
            }
        }
        // The scene ends only after the last particle has expired, not when the phases run out.
        if (phase >= phaseEnd && sprites.size() == 0) {
            finish();
        }
    }

    private void advanceDrops() {
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle = (Particle) sprites.get(i);
            particle.age++;
            if (particle.age >= 3) {
                sprites.remove(particle);
                i--;
            }
        }
        // Once the phases are over, no new drops spawn; the scene waits for the remaining ones to
        // age out at 3.
        if (phase >= phaseEnd) {
            if (sprites.size() == 0) {
                finish();
            }
            return;
        }
        if (variant == 2 || variant == 3) {
            if (phase % 2 == 0) {
                Particle particle2 = new Particle(posX + Rand.jitter(15), posY + Rand.jitter(20));
                sprites.add(particle2);
            }
        }
    }

    private void advanceRing() {
        // On the last phase the scene locks onto the target and fires its hit effects. This runs
        // before the finish check below, so the hit shows on the same frame.
        if (phase == phaseEnd) {
            {
                lockOn(1, target);
                if (variant == 1) {
                    screen.makeEffectC((short) 25, 0, targetX, targetY, facing, tint);
                } else {
                    screen.makeEffectC((short) 8, 0, targetX, targetY, facing, tint);
                }
                screen.makeEffectC((short) 93, 2, targetX, targetY, facing, tint);
            }
        }
        if (phase >= phaseEnd) {
            if (sprites.size() == 0) {
                finish();
            }
        } else if (phase >= 1) {
            if (variant == 1) {
                Particle p2 = new Particle(posX, posY);
                sprites.add(p2);
            }
            posX += velX;
            posY += velY;
        }
        // At phase 1 the scene aims at the target's mid-height (when a target exists) and
        // launches. phaseEnd grows by 2 so the flight has time to arrive.
        if (phase == 1) {
            if (target != null) {
                targetY = target.posY - (target.height / 2);
            }
            int dx = targetX - posX;
            int dy = targetY - posY;
            spokeWidth = 14;
            launchAt(dx, dy, null);
            phaseEnd += 2;
        }
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle = (Particle) sprites.get(i);
            particle.age++;
            if (particle.age >= 4) {
                sprites.remove(particle);
                i--;
            }
        }
    }

    private void advanceBubbles() {
        if (phase < phaseEnd) {
            if (phase % 2 == 0) {
                Particle particle = new Particle();
                particle.x = posX + Rand.jitter(20);
                particle.y = posY + Rand.jitter(20);
                if (stageKind == 138) {
                    particle.kind = Rand.nextInt(2);
                }
                sprites.add(particle);
            }
        }
        // Uses a strict comparison, so this kind of scene runs one frame past phaseEnd before it
        // can end.
        if (phase > phaseEnd && sprites.size() == 0) {
            finish();
        }
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle2 = (Particle) sprites.get(i);
            particle2.age++;
            if (particle2.age >= 6) {
                sprites.remove(particle2);
                i--;
            }
        }
    }

    /**
     * Rings of particles go out on ellipses at phases 0, 3, 6 and 10. Cos and sin are scaled by
     * the radius and divided by 1000. Example: the phase 0 ring has 8 points 45 degrees apart on a
     * 45 by 35 ellipse.
     */
    private void advanceBurst() {
        if (phase >= phaseEnd) {
            finish();
        }
        if (phase == 0) {
            int angle = 0;
            for (int i = 0; i < 8; i++) {
                Particle p = new Particle(posX + ((Rand.cos(angle) * 45) / 1000), posY + ((Rand.sin(angle) * 35) / 1000));
                sprites.add(p);
                angle += 45;
            }
        }
        // Counts particles across the phase 6 and 10 rings so effect 110 is emitted for only every
        // second one that qualifies.
        int createdThisFrame = 0;
        if (phase == 3) {
            int angle2 = 0;
            for (int i = 0; i < 12; i++) {
                Particle p2 = new Particle(posX + ((Rand.cos(angle2) * 75) / 1000), posY + ((Rand.sin(angle2) * 45) / 1000));
                sprites.add(p2);
                if (variant == 11 || variant == 12) {
                    // tiles 0 and 2 can hold a lingering effect
                    int tile = Game.tileMap.tileAt(p2.x, p2.y);
                    if (tile == 0 || tile == 2) {
                        effects.add(p2);
                        screen.makeEffectC((short) 110, 0, p2.x, p2.y, facing, tint);
                    }
                }
                angle2 += 30;
            }
        }
        // 24 points 15 degrees apart close a full circle. The phase 10 ring below uses 32 points
        // 11 degrees apart, which spans 341 degrees.
        if (phase == 6 && variant != 12) {
            int angle3 = 0;
            for (int i = 0; i < 24; i++) {
                createdThisFrame++;
                Particle p3 = new Particle(posX + ((Rand.cos(angle3) * 85) / 1000), posY + ((Rand.sin(angle3) * 55) / 1000));
                sprites.add(p3);
                if (variant == 1) {
                    int tile2 = Game.tileMap.tileAt(p3.x, p3.y);
                    if (tile2 == 0 || tile2 == 2) {
                        effects.add(p3);
                        if (createdThisFrame % 2 == 0) {
                            screen.makeEffectC((short) 110, 0, p3.x, p3.y, facing, tint);
                        }
                    }
                }
                angle3 += 15;
            }
        }
        if (phase == 10 && variant == 11) {
            int angle4 = 0;
            for (int i = 0; i < 32; i++) {
                createdThisFrame++;
                Particle p4 = new Particle(posX + ((Rand.cos(angle4) * 115) / 1000), posY + ((Rand.sin(angle4) * 80) / 1000));
                sprites.add(p4);
                if (variant == 11) {
                    int tile3 = Game.tileMap.tileAt(p4.x, p4.y);
                    if (tile3 == 0 || tile3 == 2) {
                        effects.add(p4);
                        if (createdThisFrame % 2 == 0) {
                            screen.makeEffectC((short) 110, 0, p4.x, p4.y, facing, tint);
                        }
                    }
                }
                angle4 += 11;
            }
        }
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle = (Particle) sprites.get(i);
            particle.age++;
            if (particle.age >= 3) {
                sprites.remove(particle);
                i--;
            }
        }
        // Lingering particles in effects are aged separately and removed at age 8. Only every
        // second removal in a frame emits effect 63.
        int extraParticlePairs = 0;
        for (int j = 0; j < effects.size(); j++) {
            Particle p5 = (Particle) effects.get(j);
            p5.age++;
            if (p5.age >= 8) {
                if (extraParticlePairs % 2 == 0) {
                    screen.makeEffectC((short) 63, 0, p5.x, p5.y, facing, tint);
                }
                extraParticlePairs++;
                effects.remove(p5);
                j--;
            }
        }
    }

    /**
     * When its phases end, the scene re-arms with a fresh phaseEnd of 4..6 and new spokes until
     * delay has passed since startTime. The B variant differs only in passing colorBase 10 so
     * spokes pick random color indexes.
     */
    private void advanceSpinA() {
        for (int i = 0; i < sprites.size(); i++) {
            Quad particle3;
            particle3 = (Quad) sprites.get(i);
            particle3.update();
            if (phase >= phaseEnd) {
                sprites.remove(particle3);
                i--;
            }
        }
        if (phase >= phaseEnd) {
            // Compares elapsed game time with delay; startTime and delay must be set before this
            // runs.
            if (Game.time - startTime >= delay) {
                sprites.clear();
                finish();
            } else {
                phaseEnd = Rand.between(4, 6);
                phase = 0;
                spawnSpokes(spokeWidth, cooldown, count, 0, flags);
            }
        }
    }

    private void advanceSpinB() {
        for (int i = 0; i < sprites.size(); i++) {
            Quad particle2;
            particle2 = (Quad) sprites.get(i);
            particle2.update();
            if (phase >= phaseEnd) {
                sprites.remove(particle2);
                i--;
            }
        }
        if (phase >= phaseEnd) {
            if (Game.time - startTime >= delay) {
                sprites.clear();
                finish();
            } else {
                phaseEnd = Rand.between(4, 6);
                phase = 0;
                spawnSpokes(spokeWidth, cooldown, count, 10, flags);
            }
        }
    }

    private void advanceBeam() {
        if (phase == phaseEnd) {
            {
                lockOn(1, target);
                screen.makeEffectC((short) 25, 0, targetX, targetY, facing, tint);
            }
        }
        if (phase >= phaseEnd) {
            if (sprites.size() == 0) {
                finish();
            }
        } else if (phase >= 1) {
            Particle particle = new Particle(posX, posY);
            sprites.add(particle);
            posX += velX;
            posY += velY;
        }
        if (phase == 1) {
            if (target != null) {
                targetY = target.posY - (target.height / 2);
            }
            int dx = targetX - posX;
            int dy = targetY - posY;
            spokeWidth = 14;
            launchAt(dx, dy, null);
            phaseEnd += 2;
        }
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle2 = (Particle) sprites.get(i);
            particle2.age++;
            if (particle2.age >= 4) {
                sprites.remove(particle2);
                i--;
            }
        }
    }

    private void advanceCharge() {
        // The target check comes first, so without a target the charge just ends without a hit
        // effect.
        if (phase == phaseEnd && target != null) {
            {
                lockOn(1, target);
                screen.makeEffectC((short) 25, 0, targetX, targetY, facing, tint);
            }
        }
        if (phase >= phaseEnd) {
            if (phase == phaseEnd && target != null) {
                screen.makeEffectC((short) 93, 0, posX, posY, facing, tint);
            }
            if (sprites.size() == 0) {
                finish();
            }
        } else {
            if (variant == 1 || variant == 2 || variant == 3 || variant == 4) {
                Particle p2 = new Particle(posX, posY);
                sprites.add(p2);
            }
            posX += velX;
            posY += velY;
        }
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle = (Particle) sprites.get(i);
            particle.age++;
            if (particle.age >= 3) {
                sprites.remove(particle);
                i--;
            }
        }
    }

    private void advanceTwin() {
        if (phase == phaseEnd) {
            {
                lockOn(1, target);
                if (target != null) {
                    // Effect 19 gets argument 0 when phase is below 3, and 1 otherwise.
                    screen.makeEffectC((short) 19, phase / 3 == 0 ? 0 : 1, target.posX, target.posY - (target.height / 2), facing, tint);
                    screen.makeEffectC((short) 93, 0, target.posX, target.posY - (target.height / 2), facing, tint);
                    if (variant == 2) {
                        screen.makeEffectC((short) 108, 6, target.posX, target.posY - (target.height / 2), facing, tint);
                    }
                }
            }
        }
        if (phase >= phaseEnd) {
            if (sprites.size() == 0) {
                finish();
            }
        } else {
            if (variant == 2) {
                // Variant 2 leaves a trail of two particles, 16 above and 16 below the path.
                Particle particle = new Particle(posX, posY - 16);
                sprites.add(particle);
                Particle particle2 = new Particle(posX, posY + 16);
                sprites.add(particle2);
            }
            posX += velX;
            posY += velY;
        }
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle3 = (Particle) sprites.get(i);
            particle3.age++;
            if (particle3.age >= 3) {
                sprites.remove(particle3);
                i--;
            }
        }
    }

    private void followTarget() {
        if (target != null) {
            posX = target.posX;
            if (variant == 0) {
                posY = target.posY - (target.height / 2);
            } else if (variant == 1) {
                posY = (target.posY - target.height) - 8;
            }
        }
        if (phase >= phaseEnd) {
            finish();
        }
    }

    private void advanceFade() {
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle2;
            particle2 = (Particle) sprites.get(i);
            particle2.update();
            particle2.tick++;
        }
        if (phase >= phaseEnd) {
            finish();
        }
    }

    private void advanceHoming() {
        // Phase 10 clears marker by setting it to -1.
        if (phase == 10) {
            marker = -1;
        }
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle;
            particle = (Particle) sprites.get(i);
            particle.update();
            // A particle counts ticks until holdAt, then stops there. If it stops on a tile other
            // than 0 or 2, its age is set to 100, and the check below removes it on the same
            // frame.
            if (particle.age < particle.holdAt) {
                particle.tick++;
            } else if (particle.age == particle.holdAt) {
                particle.speed = 0;
                particle.tick = 0;
                // particles stopping outside tiles 0 and 2 are expired at once
                int tile = Game.tileMap.tileAt(particle.x, particle.y);
                if (tile != 0 && tile != 2) {
                    particle.age = 100;
                }
            }
            // Age 100 works as an immediate expiry signal, independent of lifetime.
            if (particle.age >= 100 || particle.age >= particle.lifetime) {
                sprites.remove(particle);
                i--;
            }
        }
        if (phase >= phaseEnd) {
            finish();
        }
    }

    private void advanceAimed() {
        if (phase == 10) {
            marker = -1;
        }
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle2;
            particle2 = (Particle) sprites.get(i);
            particle2.update();
            if (particle2.state == 1) {
                // In state 1 the kind steps up over the final frames. Example: lifetime 10 and age
                // 9 give kind 1; age 10 gives kind 2. The value is then held to 0..2.
                if (particle2.age > particle2.lifetime - 2) {
                    particle2.kind = 2 - (particle2.lifetime - particle2.age);
                }
                if (particle2.kind > 2 || particle2.kind < 0) {
                    particle2.kind = 2;
                }
            }
            if (particle2.age < particle2.holdAt) {
                particle2.tick++;
            } else if (particle2.age == particle2.holdAt) {
                particle2.speed = 0;
                particle2.tick = 0;
                int tile = Game.tileMap.tileAt(particle2.x, particle2.y);
                if (tile == 0 || tile == 2) {
                    // On a tile that holds effects, a kind 2 or 3 particle switches to state 1
                    // with a coin flip, except when stageKind is 115.
                    if (stageKind != 115 && Rand.nextInt(2) == 0 && (particle2.kind == 2 || particle2.kind == 3)) {
                        particle2.state = 1;
                        particle2.kind = 0;
                    }
                } else {
                    particle2.age = 100;
                }
            }
            if (particle2.age >= 100 || particle2.age >= particle2.lifetime) {
                sprites.remove(particle2);
                i--;
            }
        }
        // Phase 80 is a hard cap, so the scene ends then even if particles remain.
        if ((phase >= phaseEnd && sprites.size() == 0) || phase >= 80) {
            finish();
        }
    }

    private void advanceRain() {
        // Unlike the other movers, this one still moves and emits on the phaseEnd frame itself,
        // then fires effect 1 at the target.
        if (phase <= phaseEnd) {
            for (int l = 0; l < 3; l++) {
                Particle particle = new Particle(posX + Rand.jitter(4), posY + Rand.jitter(4));
                // Random starting ages of 0..2 stagger expiry so the trail does not vanish all at
                // once.
                particle.age = Rand.nextInt(3);
                sprites.add(particle);
            }
            posX += velX;
            posY += velY;
        }
        if (phase == phaseEnd) {
            screen.makeEffectC((short) 1, 0, targetX, targetY, facing, tint);
        }
        if (phase >= phaseEnd && sprites.size() == 0) {
            finish();
        }
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle2 = (Particle) sprites.get(i);
            particle2.y += 2;
            particle2.age++;
            if (particle2.age >= 4) {
                sprites.remove(particle2);
                i--;
            }
        }
    }

    private void advanceShooter() {
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle2 = (Particle) sprites.get(i);
            particle2.age++;
            if (particle2.age >= particle2.lifetime) {
                sprites.remove(particle2);
                i--;
            }
        }
        if (phase == 2) {
            Particle particle = new Particle();
            particle.x = posX;
            particle.y = posY;
            particle.lifetime = 6;
            particle.sprite = new Sprite(variant + 1, 55, 55);
            sprites.add(particle);
        }
        if (phase >= phaseEnd && sprites.size() == 0) {
            finish();
        }
    }

    /**
     * While active, the scene trails particles and moves for phases 0..5, then stops. At phase 10
     * it switches to orbiting the target for up to 60 phases. After cancel clears active, it waits
     * for the trail to drain and then emits effect 91.
     */
    private void advanceFinale() {
        if (active) {
            if (phase % 2 == 0) {
                for (int i = 0; i < 3; i++) {
                    Particle particle = new Particle(posX + Rand.jitter(4), posY + Rand.jitter(4));
                    particle.age = Rand.nextInt(3);
                    sprites.add(particle);
                }
            }
            if (phase <= 5) {
                posX += velX;
                posY += velY;
            }
            if (phase == 5) {
                velX = 0;
                velY = 0;
            }
            if (phase == 10) {
                phaseEnd = 60;
                spokeWidth = 10000;
                moveMode = 2;
                angle = 0;
                // Facing 0 points the orbit start at 180 degrees. Facing 2 and any other value use
                // 0.
                switch (facing) {
                    case 0:
                        angle = 180;
                        break;
                    case 2:
                        angle = 0;
                        break;
                }
                scale = 4096;
                velX = 0;
                velY = 0;
                spin = 0;
                // scale 4096 shifted right by 10 makes dirX and dirY equal to 4 times Rand.cos and
                // Rand.sin of the angle.
                dirX = (scale * Rand.cos(angle)) >> 10;
                dirY = (scale * Rand.sin(angle)) >> 10;
            }
            if (phase >= 10) {
                orbit(target, 0);
            }
        } else if (sprites.size() == 0) {
            finish();
            screen.makeEffectC((short) 91, 0, posX, posY, facing, tint);
        }
        for (int i2 = 0; i2 < sprites.size(); i2++) {
            Particle particle2 = (Particle) sprites.get(i2);
            particle2.y += 2;
            particle2.age++;
            if (particle2.age >= 6) {
                sprites.remove(particle2);
                i2--;
            }
        }
    }

    /**
     * Stage kind 22 is not cut off. Clearing active lets advanceFinale drain its particles and
     * play its closing effect. Every other kind finishes immediately.
     */
    public final void cancel() {
        if (stageKind == 22) {
            active = false;
        } else {
            finish();
        }
    }

    /**
     * phase -1 also tells spawnSpokes to drop old sprites if it is called afterwards.
     */
    private void finish() {
        finished = true;
        phase = -1;
    }

    /**
     * target must be non-null here, because its position is read directly. Variants other than 0
     * and 1 only copy posX.
     */
    private void setupTarget() {
        posX = target.posX;
        if (variant == 0) {
            {
                sprite = new Sprite(55, 32, 30);
                phaseEnd = 6;
                moveMode = 1;
                posY = target.posY - (target.height / 2);
            }
            return;
        }
        if (variant == 1) {
            {
                sprite = new Sprite(56, 28, 15);
                phaseEnd = 8;
                moveMode = 2;
                posY = (target.posY - target.height) - 8;
            }
        }
    }

    private void initBoss() {
        haloSprite = new Sprite(50, 48, 48, 32, 32);
        moveMode = 2;
        sprite = new Sprite(0, 14, 14);
        tipSprite = new Sprite(52, 5, 5);
        originX = posX;
        originY = posY;
    }

    private void initShooter() {
        switch (variant) {
            case 0:
                {
                    sprite = new Sprite(51, 9, 9);
                    tipSprite = new Sprite(52, 5, 5);
                }
                break;
            case 1:
                {
                    sprite = new Sprite(53, 9, 9);
                    tipSprite = new Sprite(54, 5, 5);
                }
                break;
        }
        // velX is 2..7 away from the facing direction (negative when facing is 0). velY is 6..10
        // upward.
        velX = Rand.between(2, 7);
        if (facing == 0) {
            velX = -velX;
        }
        velY = -Rand.between(6, 10);
        phaseEnd = 30;
    }

    private void initSwarm() {
        // When the game is already over, the swarm ends before creating any particles.
        if (Game.isOver()) {
            finish();
            return;
        }
        moveMode = 2;
        sprite = new Sprite(48, 12, 11);
        tipSprite = new Sprite(30, 38, 38);
        this.phaseEnd = Rand.between(12, 16);
        int total = Rand.between(3, 7);
        for (int i = 0; i < total; i++) {
            Particle p = new Particle();
            p.x = posX + Rand.jitter(5);
            p.y = posY + Rand.jitter(7);
            // sprite must be assigned first because the frame count bounds the random kind.
            p.kind = Rand.nextInt(sprite.frames);
            p.spin = Rand.nextInt(2);
            // A negative tick of -6..-9 delays each particle's start. Speeds alternate in sign,
            // starting with the first one going negative.
            p.tick = -Rand.between(6, 9);
            p.speed = Rand.between(1, 4);
            if (i % 2 == 0) {
                p.speed = -p.speed;
            }
            sprites.add(p);
        }
    }

    private void initSpeed() {
        int bias = 0;
        if (variant == 1) {
            bias = 50;
        }
        // Variant 1 adds a bias of 50. Example: velX becomes 200..500 instead of 150..400, and
        // velY becomes -(750..1100) instead of -(700..1000).
        velX = Rand.randomBetween(bias + 150, 400 + (bias << 1));
        velY = -Rand.between(bias + 700, 1000 + (bias << 1));
    }

    /**
     * Builds count pairs of opposite spokes around originX/originY. The callers pass flags as
     * count, so the number of pairs comes from that field. Spoke k takes a random angle inside its
     * own 180/count degree sector, with 5 degrees trimmed off each side. Example: count 6 gives
     * sectors 30 wide, so k=0 lands in 5..25 and k=1 in 35..55.
     */
    private void spawnSpokes(int width, int minRadius, int maxRadius, int colorBase, int count) {
        // A finished scene has phase -1, so its old spokes are dropped before new ones are added.
        if (phase == -1) {
            sprites.clear();
        }
        colors = new int[count];
        // Rand.between would otherwise get an empty or inverted range. Equal radii become
        // min..min+1.
        if (maxRadius <= minRadius) {
            maxRadius = minRadius + 1;
        }
        for (int i = 0; i < count; i++) {
            if (Rand.nextInt(2) == 0) {
                colors[i] = cache[burst][Rand.nextInt(3)];
            } else {
                colors[i] = cache[burst][2];
            }
        }
        for (int k = 0; k < count; k++) {
            Quad quadA = new Quad();
            // Integer division: with count 7, 180/7 is 25, so the sectors cover only 175 degrees.
            int angle1a = 5 + ((180 / count) * k);
            int angle1b = ((180 / count) + ((180 / count) * k)) - 5;
            // A very narrow sector (count over 18) would invert the bounds, so the range is forced
            // open by one degree.
            if (angle1b <= angle1a) {
                angle1b = angle1a + 1;
            }
            int radius1 = Rand.between(minRadius, maxRadius);
            int length1 = Rand.between(width, width + 3);
            int angle1 = Rand.between(angle1a, angle1b);
            int inner = Rand.between(13, 23);
            // Eight pairs start further from the origin: inner 50..70 instead of 13..23.
            if (count == 8) {
                inner = Rand.between(50, 70);
            }
            boolean fast1 = Rand.nextInt(4) == 0;
            int a1 = angle1 % 360;
            a1 = Rand.wrapAngle(a1);
            // Each spoke runs from radius inner+radius1 inward to inner along angle a1. Both ends
            // use the same fast1 flag and length1.
            quadA.init((originX - (Rand.sin(a1) * (radius1 + inner))), (originY - (Rand.cos(a1) * (radius1 + inner))), (originX - (Rand.sin(a1) * inner)), (originY - (Rand.cos(a1) * inner)), Rand.sin(a1) * length1, Rand.cos(a1) * length1, fast1);
            if (colorBase > 1) {
                quadA.colorIndex = Rand.nextInt(colorBase);
            }
            sprites.add(quadA);
            // second spoke points roughly the opposite way
            Quad quadB = new Quad();
            // The partner is turned 182..185 degrees, so the pair is not exactly symmetric.
            int a2 = a1 + (180 + Rand.randomBetween(2, 5));
            a2 %= 360;
            a2 = Rand.wrapAngle(a2);
            quadB.init((originX - (Rand.sin(a2) * (radius1 + inner))), (originY - (Rand.cos(a2) * (radius1 + inner))), (originX - (Rand.sin(a2) * inner)), (originY - (Rand.cos(a2) * inner)), Rand.sin(a2) * length1, Rand.cos(a2) * length1, fast1);
            if (colorBase > 1) {
                quadB.colorIndex = Rand.nextInt(colorBase);
            }
            sprites.add(quadB);
        }
    }

    /**
     * The scene's old position is kept as targetX/targetY, and the scene then moves onto the
     * target, which must not be null. Particles start 0..29 above it with a kind of 3..5.
     */
    private void spawnVolley(int count) {
        sprite = new Sprite(179, 54, 25);
        for (int k = 0; k < count; k++) {
            Particle p = new Particle();
            p.y = -Rand.nextInt(30);
            p.tick = Rand.randomBetween(3, 8);
            p.kind = 3 + Rand.nextInt(3);
            sprites.add(p);
        }
        targetX = posX;
        targetY = posY;
        posX = target.posX;
        posY = target.posY;
    }
}
