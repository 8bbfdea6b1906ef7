/*
 * Each private method runs one attack style per call, keyed on tickCount: it spawns particles or
 * bullets, moves the owner, shows effects, and calls applyTurn on targets taken from EntityList.
 * Spawned objects sit in effects (and effects2 for the ring style). At the start of each call they
 * are aged or updated, and removed once past their lifetime or duration. Targets are resolved
 * again on every call through Actor.findById from SpawnPoint entries, and most paths skip a null
 * result. Every style calls applyHits once tickCount reaches stepScale, and most also wait until
 * effects is empty.
 */
package game4;

// Steps the tick-driven attack animations of an actor.
public final class BattleScene extends Actor2  {
    // Particles and shots of the running attack.
    private ObjectList effects;
    private boolean finished;
    /**
     * Second particle list, filled only by updateTopSweepShapes with the two centre particles,
     * which use their own lifetime.
     */
    private ObjectList effects2;
    /**
     * Scratch coordinates whose meaning depends on the style: the owner's saved position in the
     * warp styles, a spiral offset scaled by 1000, the base position in updateCoaShotTracks, or a
     * jittered spot in updateRainStrikes.
     */
    private int anchorX;
    private int anchorY;
    private int offsets[][];
    private int offsets2[][];
    private int offsetTable[][];
    private int stepCount;
    // Number of target slots already served by the current volley.
    private int spawnIndex;
    /**
     * Tick at which updateBonusShakeParticles stops its trail and shows its burst.
     */
    private int frameLimit;
    private Sprite frames[];
    /**
     * Single target of the one-target styles; updateDarkVsCamera, updateWarpStrike and
     * updateCoaShotTracks dereference it without a null check.
     */
    private Actor target;
    private int damage;
    private int savedX;
    private int savedY;

    // Expands rings of particles around the actor and strikes every listed target on tick 22.
    private void updateTopSweepShapes() {
        // This style does not wait for effects to empty: applyHits is called on every tick at or
        // past stepScale.
        if (tickCount >= stepScale) {
            applyHits();
        }
        // Ring particles all live exactly three ticks, so a ring fades before the next appears; i
        // steps back after a removal so the element shifted into slot i is not skipped.
        for (int i = 0; i < effects.size(); i++) {
            var p = (Particle)effects.get(i);
            p.age++;
            if (p.age >= 3) {
                effects.remove(p);
                i--;
            }
        }
        // Centre particles expire by the lifetime of 4 set when they are created.
        for (int i = 0; i < effects2.size(); i++) {
            var p = (Particle)effects2.get(i);
            p.age++;
            if (p.age >= p.lifetime) {
                effects2.remove(p);
                i--;
            }
        }
        // Ring offsets divide cos and sin by 1000, as the scaled values require; at angle 0 the
        // first particle sits 30 units right of posX, and the vertical radius of 25 flattens the
        // ring into an ellipse.
        if (tickCount == 0 || tickCount == 9) {
            int angle = 0;
            for (int n = 0; n < 8; n++) {
                var p = new Particle(posX + RandomUtil.cos(angle) * 30 / 1000, posY + RandomUtil.sin(angle) * 25 / 1000);
                effects.add(p);
                angle += 45;
            }
        }
        if (tickCount == 3 || tickCount == 12) {
            int angle = 0;
            for (int n = 0; n < 12; n++) {
                var p = new Particle(posX + RandomUtil.cos(angle) * 40 / 1000, posY + RandomUtil.sin(angle) * 30 / 1000);
                effects.add(p);
                angle += 30;
            }
        }
        if (tickCount == 15) {
            int angle = 0;
            // Sixteen steps of 22 degrees end at 330, so the gap back to angle 0 is 30 degrees
            // rather than 22.
            for (int n = 0; n < 16; n++) {
                var p = new Particle(posX + RandomUtil.cos(angle) * 55 / 1000, posY + RandomUtil.sin(angle) * 35 / 1000);
                effects.add(p);
                angle += 22;
            }
            // A variant 0 centre particle appears on tick 15 and a variant 1 one on tick 18; with
            // lifetime 4 the first is removed on tick 19, so both exist only after tick 18.
            var p = new Particle(posX, posY);
            p.variant = 0;
            p.lifetime = 4;
            effects2.add(p);
        }
        if (tickCount == 18) {
            var p = new Particle(posX, posY);
            p.variant = 1;
            p.lifetime = 4;
            effects2.add(p);
        }
        if (tickCount == 22) {
            // Every non-null SpawnPoint is resolved by type and id and passed to applyTurn with 2;
            // effect 121 then shows once at the actor's own position, not at each target.
            for (int i = 0; i < EntityList.size(); i++) {
                var b = (SpawnPoint)EntityList.get(i);
                if (b != null) {
                    applyTurn(2, Actor.findById((int)b.type, b.id));
                }
            }
            GameScreen.spawnEffect((short)121, 0, posX, posY, side, effectAnchor);
            return;
        }
    }

    // Strikes every listed target at once on tick 4.
    private void updateStrikeAll() {
        if (tickCount == 4) {
            // Shifting left by 3 multiplies by 8, so a headingOffset of 1 gives velX 8 and -1
            // gives -8.
            velX = headingOffset << 3;
            for (int i = 0; i < EntityList.size(); i++) {
                var b = (SpawnPoint)EntityList.get(i);
                Actor t;
                // The assignment inside the condition means t is read only when b is non-null and
                // findById found an actor, so missing targets get neither the turn nor effect 42.
                if (b != null && (t = Actor.findById((int)b.type, b.id)) != null) {
                    applyTurn(2, t);
                    GameScreen.spawnEffect((short)42, 0, t.posX, t.posY, side, t);
                }
            }
        }
        if (tickCount >= stepScale) {
            applyHits();
        }
    }

    // Fires a shot at each target on tick 8 and pads the volley to five shots.
    private void updateMissileBlocks() {
        int i = 0;
        // removeAt(i--) followed by i++ leaves i unchanged, so the element moved into slot i is
        // checked next.
        while (i < effects.size()) {
            var p = (Bullet)effects.get(i);
            p.update();
            // The sprite alternates 2 and 3 with frame parity; once frame reaches duration, effect
            // 122 shows and the shot is dropped.
            p.sprite = 2 + (p.frame % 2);
            if (p.frame >= p.duration) {
                GameScreen.spawnEffect((short)122, 0, p.x, p.y, side, effectAnchor);
                effects.removeAt(i--);
            }
            i++;
        }
        if (tickCount == 8) {
            // spawnIndex is bumped for every slot, including null or unresolved ones, so the
            // padding loop tops the volley up to 5; from zero, three entries get 2 padding shots
            // and five or more get none.
            for (i = 0; i < EntityList.size(); i++) {
                var b = (SpawnPoint)EntityList.get(i);
                if (b != null) {
                    var t = Actor.findById((int)b.type, b.id);
                    if (t != null) {
                        var a = new Bullet();
                        a.x = posX;
                        a.y = posY;
                        // The offset passed is from the shot to the target's middle, half its
                        // height above posY; the Bullet returned by fitToBounds replaces a.
                        a = fitToBounds(t.posX - a.x, t.posY - t.height / 2 - a.y, a);
                        a.target = t;
                        a.sprite = 1;
                        // Whatever duration fitToBounds leaves is raised to at least 3 frames.
                        if (a.duration < 3) {
                            a.duration = 3;
                        }
                        effects.add(a);
                    }
                }
                spawnIndex++;
            }
            for (i = spawnIndex; i < 5; i++) {
                var a = new Bullet();
                a.x = posX;
                a.y = posY;
                // Padding shots aim 110 units along the heading with randomOffset jitter on both
                // axes, and carry a null target.
                a = fitToBounds(110 * headingOffset + RandomUtil.randomOffset(50), RandomUtil.randomOffset(40), a);
                a.target = null;
                a.sprite = 1;
                if (a.duration < 3) {
                    a.duration = 3;
                }
                effects.add(a);
            }
        }
        // Waiting for an empty list lets applyHits run later than stepScale while shots are still
        // flying.
        if (tickCount >= stepScale && effects.size() == 0) {
            applyHits();
        }
    }

    // Moves the owner next to the target and back, hitting the target on tick 7.
    private void updateDarkVsCamera() {
        // The owner is hidden on ticks 0 to 3 and 9 to 12, which covers the jump on tick 2 and the
        // return on tick 11.
        if (tickCount < 4 || (tickCount >= 9 && tickCount < 13)) {
            owner.invisible = true;
        }
        else {
            owner.invisible = false;
        }
        // The jump and the return are both gated by isIdle(3); when it holds, the owner stays put
        // and only the hit on tick 7 happens.
        if (tickCount == 2 && !isIdle(3)) {
            // Remember where the owner stood so it can return on tick 11.
            anchorX = owner.posX;
            anchorY = owner.posY;
            // The owner lands 30 units short of the target along headingOffset, and the scene
            // position follows so later effects spawn there.
            owner.posX = target.posX - headingOffset * 30;
            owner.posY = target.posY;
            posX = owner.posX;
            posY = owner.posY;
        }
        if (tickCount == 11 && !isIdle(3)) {
            owner.posX = anchorX;
            owner.posY = anchorY;
            posX = owner.posX;
            posY = owner.posY;
        }
        if (tickCount == 7) {
            // Effect 123 is jittered by 15 around a point 10 above the target's middle.
            GameScreen.spawnEffect((short)123, 1, target.posX + RandomUtil.randomOffset(15), target.posY - target.height / 2 - 10 + RandomUtil.randomOffset(15), side, effectAnchor);
            applyTurn(2, target);
        }
        if (tickCount >= stepScale) {
            applyHits();
        }
    }

    // Fires a shot every second tick from 10 to 18, hitting on arrival.
    private void updateBottomHits() {
        int i = 0;
        while (i < effects.size()) {
            var p = (Bullet)effects.get(i);
            p.update();
            // The hit lands only on the arrival frame; the shot then lingers three more frames
            // before removal.
            if (p.frame == p.duration && p.target != null) {
                GameScreen.spawnEffect((short)123, 3, p.x, p.y, side, effectAnchor);
                applyTurn(2, p.target);
            }
            if (p.frame >= p.duration + 3) {
                effects.removeAt(i--);
            }
            i++;
        }
        // Volleys fire on ticks 10, 12, 14, 16 and 18.
        if (tickCount >= 10 && tickCount % 2 == 0 && tickCount < 20) {
            // spawnIndex counts only non-null entries here; with three entries, one of them null,
            // tick 10 raises it to 2, tick 12 still aims at targets and raises it to 4, and tick
            // 14 takes the untargeted branch.
            if (spawnIndex < EntityList.size()) {
                for (i = 0; i < EntityList.size(); i++) {
                    var b = (SpawnPoint)EntityList.get(i);
                    if (b != null) {
                        var t = Actor.findById((int)b.type, b.id);
                        if (t != null) {
                            var a = new Bullet();
                            a.x = posX;
                            a.y = posY;
                            a = fitToBounds(t.posX - a.x, t.posY - t.height / 2 - a.y, a);
                            a.target = t;
                            a.sprite = RandomUtil.nextInt(4);
                            effects.add(a);
                        }
                        spawnIndex++;
                    }
                }
            }
            else {
                // Every target is served, so the shot flies off without one.
                var a = new Bullet();
                a.x = posX;
                a.y = posY;
                a = fitToBounds(150 * headingOffset + RandomUtil.randomOffset(50), RandomUtil.randomOffset(40), a);
                a.target = null;
                a.sprite = RandomUtil.nextInt(4);
                // Untargeted shots fly 5 frames longer and, with a null target, strike nothing on
                // arrival.
                a.duration += 5;
                effects.add(a);
            }
        }
        // attackDone is set on tick 20, after the last volley on 18, whether or not shots have
        // landed.
        if (tickCount == 20) {
            owner.attackDone = true;
        }
        if (tickCount >= stepScale && effects.size() == 0) {
            applyHits();
        }
    }

    // Fires falling shots on tick 10 that hit their targets and break certain tiles where they land.
    private void updateMissileDiveShapes() {
        int i = 0;
        while (i < effects.size()) {
            var p = (Bullet)effects.get(i);
            p.update();
            // Trail effect 66 shows on every odd frame of flight.
            if (p.frame % 2 == 1) {
                GameScreen.spawnEffect((short)66, 0, p.x, p.y, side, effectAnchor);
            }
            if (p.frame == p.duration) {
                int tile;
                // Only tile ids 0 and 2 under the landing point get effects 124 and 125, the
                // second 8 units lower.
                if ((tile = Game.tileMap.tileAt(p.x, p.y)) == 0 || tile == 2) {
                    GameScreen.spawnEffect((short)124, 0, p.x, p.y, side, effectAnchor);
                    GameScreen.spawnEffect((short)125, 0, p.x, p.y + 8, side, effectAnchor);
                }
                // Padding shots carry no target, so only aimed shots call applyTurn; every shot is
                // removed on its landing frame.
                if (p.target != null) {
                    applyTurn(2, p.target);
                }
                effects.removeAt(i--);
            }
            i++;
        }
        if (tickCount == 10) {
            for (i = 0; i < EntityList.size(); i++) {
                var b = (SpawnPoint)EntityList.get(i);
                if (b != null) {
                    var t = Actor.findById((int)b.type, b.id);
                    if (t != null) {
                        var a = new Bullet();
                        a.x = posX;
                        a.y = posY;
                        a = fitToBounds(t.posX - a.x, t.posY - t.height / 2 - a.y, a);
                        a.target = t;
                        a.sprite = 1;
                        if (a.duration < 3) {
                            a.duration = 3;
                        }
                        effects.add(a);
                    }
                }
                spawnIndex++;
            }
            for (i = spawnIndex; i < 5; i++) {
                var a = new Bullet();
                a.x = posX;
                a.y = posY;
                // Padding x comes from randomBetween(60, 140) without headingOffset, unlike
                // updateMissileBlocks.
                a = fitToBounds(RandomUtil.randomBetween(60, 140), RandomUtil.randomOffset(60), a);
                a.target = null;
                a.sprite = 1;
                if (a.duration < 3) {
                    a.duration = 3;
                }
                effects.add(a);
            }
        }
        if (tickCount >= stepScale && effects.size() == 0) {
            applyHits();
        }
    }

    // Fires shots from beside the owner on tick 11 that stick to their targets before hitting.
    private void updateHomingShots() {
        // A shot removed by the duration + 5 check cannot also pass the frame == duration check in
        // the same pass, because the two frames differ.
        for (int i = 0; i < effects.size(); i++) {
            var p = (Bullet)effects.get(i);
            p.update();
            // After arrival the shot is pinned to the target's middle every frame, so it follows a
            // moving target until frame duration + 6, when effect 123 shows and applyTurn fires.
            if (p.frame > p.duration && p.target != null) {
                p.x = p.target.posX;
                p.y = p.target.posY - p.target.height / 2;
            }
            if (p.frame > p.duration + 5) {
                GameScreen.spawnEffect((short)123, 0, p.x, p.y, side, effectAnchor);
                applyTurn(2, p.target);
                effects.removeAt(i);
                i--;
            }
            // On arrival an untargeted shot ends with effect 123; a targeted one has its velocity
            // zeroed and snaps to the target.
            if (p.frame == p.duration) {
                if (p.target == null) {
                    GameScreen.spawnEffect((short)123, 0, p.x, p.y, side, effectAnchor);
                    effects.removeAt(i);
                    i--;
                }
                else {
                    p.vx = 0;
                    p.vy = 0;
                    p.x = p.target.posX;
                    p.y = p.target.posY - p.target.height / 2;
                }
            }
        }
        // Shots start 30 units ahead of the owner and 10 above its middle, not at posX, posY, and
        // are spawned only when isIdle(1) is false.
        if (tickCount == 11 && !isIdle(1)) {
            for (int i = 0; i < EntityList.size(); i++) {
                var b = (SpawnPoint)EntityList.get(i);
                Actor t;
                if (b != null && (t = Actor.findById((int)b.type, b.id)) != null) {
                    var a = new Bullet();
                    a.x = owner.posX + headingOffset * 30;
                    a.y = owner.posY - owner.height / 2 - 10;
                    a = fitToBounds(t.posX - a.x, t.posY - t.height / 2 - a.y, a);
                    a.target = t;
                    a.sprite = 1;
                    effects.add(a);
                }
                spawnIndex++;
            }
            // Padding shots use sprite 0 and the 3-frame minimum; aimed shots keep the duration
            // fitToBounds gave.
            for (int i = spawnIndex; i < 5; i++) {
                var a = new Bullet();
                a.x = owner.posX + headingOffset * 30;
                a.y = owner.posY - owner.height / 2 - 10;
                a = fitToBounds(RandomUtil.randomBetween(60, 140), RandomUtil.randomOffset(60), a);
                a.target = null;
                a.sprite = 0;
                if (a.duration < 3) {
                    a.duration = 3;
                }
                effects.add(a);
            }
        }
        if (tickCount >= stepScale && effects.size() == 0) {
            applyHits();
        }
    }

    // Moves the owner next to the target on tick 2 and hits the target on tick 14.
    private void updateWarpStrike() {
        if (tickCount < 4) {
            owner.invisible = true;
        }
        else {
            owner.invisible = false;
        }
        // isIdle(3) gates saving the anchor and showing effect 30; isIdle(2) gates the jump as
        // well, so when only the jump is skipped, the effect shows at the unmoved position.
        if (tickCount == 2 && !isIdle(3)) {
            anchorX = owner.posX;
            anchorY = owner.posY;
            if (!isIdle(2)) {
                owner.posX = target.posX - headingOffset * 30;
                owner.posY = target.posY;
                posX = owner.posX;
                posY = owner.posY;
            }
            // The effect sits 10 units above the owner's middle and gets 140 as its extra value.
            GameScreen.spawnEffectWithValue((short)30, 0, posX, posY - owner.height / 2 - 10, 140, side, effectAnchor);
        }
        // The hit comes on tick 14, ten ticks after the owner reappears on tick 4.
        if (tickCount == 14) {
            GameScreen.spawnEffect((short)123, 0, target.posX + RandomUtil.randomOffset(15), target.posY - target.height / 2 - 15 + RandomUtil.randomOffset(15), side, effectAnchor);
            applyTurn(2, target);
        }
        if (tickCount >= stepScale) {
            applyHits();
        }
    }

    // Throws one particle in an arc toward the target on tick 10; it hits when ten ticks old.
    private void updateArcParticle() {
        for (int i = 0; i < effects.size(); i++) {
            var p = (Particle)effects.get(i);
            // vy drops by 1 per tick while age is 10 or less, and by 2 after that.
            p.update();
            if (p.age > 10) {
                p.vy -= 2;
            }
            else {
                p.vy--;
            }
            // The hit is tied to the particle's age, not to tickCount, and needs isIdle(2) false
            // because it reads target.
            if (p.age == 10 && !isIdle(2)) {
                GameScreen.spawnEffect((short)123, 0, target.posX, target.posY - target.height / 2, side, effectAnchor);
                applyTurn(2, target);
            }
            if (p.age >= p.lifetime) {
                effects.remove(p);
                i--;
            }
        }
        if (tickCount == 10) {
            var p = new Particle();
            // The aim point is limitX, limitY unless isIdle(2) is false, in which case it is the
            // target's middle.
            int targetX = limitX;
            int targetY = limitY;
            if (!isIdle(2)) {
                targetX = target.posX;
                targetY = target.posY - target.height / 2;
            }
            // The launch point is 240 units behind the aim point and 55 above it; at 24 per tick
            // the horizontal gap closes in 10 ticks, matching the hit at age 10, provided update
            // adds vx once per tick.
            p.x = targetX - headingOffset * 240;
            p.vx = 24 * headingOffset;
            p.y = targetY - 55;
            p.vy = 9;
            p.side = side;
            p.lifetime = 20;
            effects.add(p);
        }
        if (tickCount >= stepScale && effects.size() == 0) {
            applyHits();
        }
    }

    // Leaves particles along a widening spiral after tick 10 and hits every target on tick 20.
    private void updateSpiralParticles() {
        for (int i = 0; i < effects.size(); i++) {
            var p = (Particle)effects.get(i);
            p.age++;
            if (p.age >= p.lifetime) {
                effects.removeAt(i);
                i--;
            }
        }
        if (tickCount == 10) {
            // On tick 10 the centre moves 20 along the heading, then 30 left on side 0; with
            // heading 1 on side 0 the net move is -10.
            posX += headingOffset * 20;
            if (side == 0) {
                posX -= 30;
            }
            // velX takes speed 5 signed by the heading.
            speed = 5;
            velX = headingOffset * speed;
        }
        if (tickCount > 10) {
            // The angle steps back 30 degrees per tick over a 12-tick cycle: tick 11 gives 30 and
            // tick 12 gives 360. The radius grows by 3 every 4 ticks, so tick 11 gives 32 and a
            // horizontal radius of 64 / 3 = 21.
            int angle = 360 - tickCount % 12 * 30;
            int radius = 26 + tickCount / 4 * 3;
            // Offsets are kept scaled by 1000 and divided down when the particle is placed.
            anchorX = RandomUtil.cos(RandomUtil.normalizeAngle(angle)) * ((radius << 1) / 3);
            anchorY = RandomUtil.sin(RandomUtil.normalizeAngle(angle)) * radius;
            // No particles are added from stepScale on, so the trail drains and applyHits can run.
            if (tickCount < stepScale) {
                var p = new Particle(posX + anchorX / 1000, posY + anchorY / 1000);
                p.lifetime = 12;
                effects.add(p);
            }
        }
        if (tickCount == 20) {
            // Every resolvable target gets applyTurn with 1 here, where the other styles pass 2.
            for (int i = 0; i < EntityList.size(); i++) {
                var b = (SpawnPoint)EntityList.get(i);
                Actor t;
                if (b != null && (t = Actor.findById((int)b.type, b.id)) != null) {
                    applyTurn(1, t);
                }
            }
        }
        if (tickCount >= stepScale && effects.size() == 0) {
            applyHits();
        }
    }

    // Leaves a particle trail until frameLimit, then shows a burst near the limit point.
    private void updateBonusShakeParticles() {
        int i = 0;
        while (i < effects.size()) {
            var p = (Particle)effects.get(i);
            p.update();
            if (p.age >= p.lifetime) {
                effects.removeAt(i--);
            }
            i++;
        }
        // Burst effect 1 shows only on the tick equal to frameLimit, jittered by 12 around the
        // limit point; before that, each tick drops a 6-tick particle at the current position.
        if (tickCount == frameLimit) {
            GameScreen.spawnEffect((short)1, 0, limitX + RandomUtil.randomOffset(12), limitY + RandomUtil.randomOffset(12), side, effectAnchor);
        }
        else if (tickCount < frameLimit) {
            var p = new Particle();
            p.x = posX;
            p.y = posY;
            p.lifetime = 6;
            effects.add(p);
        }
        if (tickCount >= stepScale && effects.size() == 0) {
            applyHits();
        }
    }

    // Leaves a particle trail until the last tick, then shows a burst at the limit point.
    private void updateBonusSparks() {
        int i = 0;
        while (i < effects.size()) {
            var p = (Particle)effects.get(i);
            p.age++;
            if (p.age >= p.lifetime) {
                effects.removeAt(i--);
            }
            i++;
        }
        // The last trail particle is added on tick stepScale - 1 and removed when its age reaches
        // 5, so applyHits first runs at stepScale + 4.
        if (tickCount < stepScale) {
            var p = new Particle(posX, posY);
            p.lifetime = 5;
            effects.add(p);
        }
        if (tickCount == stepScale) {
            GameScreen.spawnEffect((short)25, 4, limitX, limitY, side, effectAnchor);
        }
        if (tickCount >= stepScale && effects.size() == 0) {
            applyHits();
        }
    }

    // Steps back and forth, then hits the target on tick 8 while drawing shot particles.
    private void updateCoaShotTracks() {
        // Ticks 2, 4 and 6 reset posX to 24 units behind anchorX along the heading.
        if (tickCount == 2 || tickCount == 4 || tickCount == 6) {
            posX = anchorX - headingOffset * 24;
        }
        // From tick 7, velX gains twice headingOffset per tick while its speed along the heading
        // is 20 or less.
        if (tickCount >= 7 && velX * headingOffset <= 20) {
            velX = velX + (headingOffset << 1);
        }
        if (tickCount == 8) {
            applyTurn(2, target);
            // phase is passed as the effect's variant byte.
            GameScreen.spawnEffectWithValue((short)132, (byte)phase, posX + headingOffset * 10, owner.posY - owner.height / 2 - 5, 0, side, effectAnchor);
        }
        int i = 0;
        while (i < effects.size()) {
            var p = (Particle)effects.get(i);
            p.update();
            // In phase 0, particles switch to variant 0 at age 2.
            if (phase == 0 && p.age == 2) {
                p.variant = 0;
            }
            if (p.age >= p.lifetime) {
                effects.remove(p);
                i--;
            }
            i++;
        }
        // burstSizes is indexed by tickCount below stepScale, so it needs at least stepScale
        // entries.
        if (tickCount < stepScale) {
            if (phase == 1) {
                // A column of burstSizes[tickCount] + 1 particles; the middle ones last longest.
                for (i = 0; i <= burstSizes[tickCount]; i++) {
                    var p = new Particle();
                    p.x = posX;
                    // Particles are spaced 20 apart and centred on posY; for size 2, i = 0 to 2
                    // gives offsets -20, 0 and 20, and for size 4 the middle one at i = 2 lasts 6
                    // ticks.
                    p.y = posY - burstSizes[tickCount] * 10 + i * 20;
                    if (burstSizes[tickCount] >= 2) {
                        if (burstSizes[tickCount] == 2) {
                            if (i == 1) {
                                p.lifetime = 4;
                            }
                            else {
                                p.lifetime = 2;
                            }
                        }
                        else if (burstSizes[tickCount] == 3) {
                            if (i == 1 || i == 2) {
                                p.lifetime = 4;
                            }
                            else {
                                p.lifetime = 2;
                            }
                        }
                        else if (i == 2) {
                            p.lifetime = 6;
                        }
                        else if (i == 1 || i == 3) {
                            p.lifetime = 4;
                        }
                        else {
                            p.lifetime = 2;
                        }
                    }
                    else {
                        p.lifetime = 2;
                    }
                    effects.add(p);
                }
            }
            else if (burstSizes[tickCount] == 2) {
                // Outside phase 1, only ticks whose burstSizes value is 2 add one variant 1
                // particle.
                var p = new Particle();
                p.x = posX;
                p.y = posY;
                p.variant = 1;
                p.lifetime = 4;
                effects.add(p);
            }
        }
        if (tickCount >= stepScale && effects.size() == 0) {
            applyHits();
        }
    }

    // Moves the owner to a viewport-relative spot and rains hits on the targets every second tick from 22 to 32.
    private void updateRainStrikes() {
        // applyBurst runs on every tick from 2 to 22 inclusive.
        if (tickCount >= 2 && tickCount <= 22) {
            applyBurst(2, 5, 12, true);
        }
        if (tickCount == 15) {
            // The new spot keeps the owner's offset from focusActor, with the vertical part
            // halved, measured from the viewport origin plus 30 and jittered by 10.
            int dx = owner.posX - GameScreen.focusActor.posX;
            int dy = (owner.posY - GameScreen.focusActor.posY) / 2;
            posX = Viewport.originX + 30 + RandomUtil.randomOffset(10) + dx;
            posY = Viewport.originY + RandomUtil.randomOffset(10) + dy;
            anchorX = posX - 90 + RandomUtil.randomOffset(10);
            anchorY = posY + RandomUtil.randomOffset(10);
        }
        if (tickCount == 22) {
            GameScreen.spawnEffect((short)133, 0, owner.posX, owner.posY, side, effectAnchor);
            // actionId 243 adds effect 113 here and lets the rain effects below take variant 1
            // with even odds.
            if (actionId == 243) {
                GameScreen.spawnEffect((short)113, 2, owner.posX, owner.posY, side, effectAnchor);
            }
            owner.posY += 3;
        }
        int variant = 0;
        if (tickCount >= 22 && tickCount % 2 == 0 && tickCount <= 32) {
            // From spawnIndex zero, tick 22 strikes every listed slot; ticks 24 to 32 find
            // spawnIndex at the list size and drop one untargeted effect 110 to 140 units along +x
            // from the owner.
            if (spawnIndex < EntityList.size()) {
                // Entries are read at spawnIndex rather than i; once variant turns 1 it stays 1
                // for the rest of this tick's loop, because it is reset only once per call.
                for (int i = 0; i < EntityList.size(); i++) {
                    var b = (SpawnPoint)EntityList.get(spawnIndex);
                    if (actionId == 243 && RandomUtil.nextInt(2) == 0) {
                        variant = 1;
                    }
                    Actor t;
                    if (b != null && (t = Actor.findById((int)b.type, b.id)) != null) {
                        applyTurn(2, t);
                        GameScreen.spawnEffect((short)134, variant, t.posX, t.posY, side, effectAnchor);
                    }
                    spawnIndex++;
                }
            }
            else {
                if (actionId == 243 && RandomUtil.nextInt(2) == 0) {
                    variant = 1;
                }
                GameScreen.spawnEffect((short)134, variant, owner.posX + RandomUtil.randomBetween(110, 140), owner.posY + RandomUtil.randomBetween(10, 40), side, effectAnchor);
            }
        }
        if (tickCount >= stepScale && effects.size() == 0) {
            applyHits();
        }
    }

}
