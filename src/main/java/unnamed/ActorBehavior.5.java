package unnamed;

// One visual effect. effectType selects how advance() moves and ages it each tick.
public final class ActorBehavior extends Entity
{
    private byte mode = 0;
    private ObjectList particles = new ObjectList();
    private int offsetX = 0;
    private int baseY;
    private Player target;
    private int[] frameDelays;
    private long startTime;
    private int randomInt;
    private int[] angles;
    private int level;

    // Advances the effect by one tick; most types end themselves once tick reaches duration.
    public final void advance()
    {
        tick++;
        switch (effectType) {
            // default lifetime check: tick reaches duration => kill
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
                if (tick >= duration) kill();
                break;

            // falls under gravity; in mode 3 it leaves a trail of particles
            case 6:
                if (mode == 3) {
                    // A trail particle is dropped once its age reaches the trail sprite's frame
                    // count, so each one shows every trail frame once.
                    for (int i=0; i<particles.size(); i++) {
                        Particle pt = (Particle)particles.get(i);
                        pt.age++;
                        if (pt.age >= trailSprite.frameCount) particles.removeAt(i);
                    }
                    // spawn sub-particle every 3 ticks to create a trailing line
                    if (tick < duration && tick % 3 == 0 && !Game.frozen) {
                        Particle pt = new Particle(posX, posY);
                        particles.add(pt);
                    }
                }
                // Gravity is added to stepY after the move, so the fall speeds up from the next
                // tick on.
                posX += stepX; posY += stepY; stepY += gravity;
                // In mode 3 the effect waits for its trail to empty before it dies, so the trail
                // never vanishes mid-fade.
                if (tick >= duration && (mode != 3 || particles.size() == 0)) {
                    if (effectType == 128) GameScreen.spawnEffect((short)92, 0, posX / 100, posY / 100, faction, partner);
                    kill();
                }
                break;

            // fires four projectiles in front of the player
            case 7: {
                // Each projectile that has outlived its lifetime is removed and plays effect 1 at
                // its last drawn spot. The i-- keeps the index on the element that slid into the
                // removed slot.
                for (int i=0; i<particles.size(); i++) {
                    Projectile pr = (Projectile)particles.get(i);
                    pr.advance();
                    if (pr.age >= pr.lifetime) {
                        particles.remove(pr);
                        EffectPlayer.play((short)1, 0, pr.drawX, pr.drawY, faction, partner);
                        i--;
                    }
                }
                // Four shots are fired, three ticks apart, at ticks 10, 13, 16 and 19.
                if (tick == 10 || tick == 13 || tick == 16 || tick == 19) {
                    // The aim point lies 140 units ahead of the player on the side given by
                    // heading. Heading 0 aims to the left.
                    aimX = posX + (player.heading == 0 ? -140 : 140);
                    aimY = posY;
                    refreshAim();
                    int dx = aimX - posX;
                    int dy = aimY - posY;
                    int a1 = RandomUtil.angleOf(dx, dy);
                    Projectile shot = configure(dx, dy, new Projectile());
                    shot.heading = headingFor(a1);
                    particles.add(shot);
                    EffectPlayer.play((short)3, 0, posX, posY, faction, partner);
                }
                // The effect outlives its duration until every shot fired has expired.
                if (tick >= duration && particles.size() == 0) kill();
                break;
            }

            case 11:
                updateCore();
                return;

            case 13:
                updateSpark();
                return;

            case 14:
            case 18:
                posY += stepY;
                if (tick >= duration) kill();
                break;

            // three timed bursts beside the player
            case 15:
                if (tick == 5) {
                    // The x offset is mirrored for faction 0. Example: it is posX - 20 for faction
                    // 0 and posX + 20 otherwise.
                    int dx = 20; if (faction == 0) dx = -20;
                    // This first burst takes its height from partner.y, while the later two use
                    // player.y.
                    EffectPlayer.play((short)16, 1, posX + dx, partner.y - player.bodyHeight / 2 - 10 + 5, faction, partner);
                }
                if (tick == 10) {
                    int dx = 30; if (faction == 0) dx = -30;
                    EffectPlayer.play((short)16, 2, posX + dx, player.y - player.bodyHeight / 2 + 5, faction, partner);
                }
                if (tick == 15) {
                    int dx = 20; if (faction == 0) dx = -20;
                    EffectPlayer.play((short)16, 1, posX + dx, player.y - player.bodyHeight / 2 - 10 + 5, faction, partner);
                }
                if (tick >= duration) kill();
                break;

            case 16:
            case 72:
                posX += stepX;
                if (tick >= duration) kill();
                break;

            case 17:
                // This type lingers six ticks past its duration before it dies.
                if (tick >= duration + 6) kill();
                break;

            case 21: case 105:
                followTarget(); return;

            case 22:
                updateWhirl();
                return;

            case 23:
                updateRise();
                return;

            case 24:
                updateBeam();
                return;

            case 25:
                agePuffs();
                return;

            case 27:
                updateFlash();
                return;

            // rises, dripping every 6 ticks, and sticks to a living target
            case 28:
                posY += stepY;
                if (tick >= duration) kill();
                // Drips fall at ticks 3, 9 and 15 only, because tick % 6 == 3 and tick < 16.
                if (tick % 6 == 3 && tick < 16) {
                    GameScreen.spawnEffect((short)50, 0, posX + RandomUtil.nextSigned(20), posY, faction, partner);
                }
                // State 4 marks a target this effect no longer sticks to. The effect stays where
                // it was last placed.
                if (target != null && target.state != 4) {
                    posX = target.x; posY = target.y - target.bodyHeight / 2;
                }
                break;

            case 29:
                updateSkillFlash();
                return;

            case 30: case 144: case 145: updateTrail(); return;

            case 31: {
                posY += stepY;
                if (tick == 6) {
                    Particle pt = new Particle(posX, posY);
                    pt.velY = 0; pt.variant = 1; pt.frame = 0; pt.lifetime = 10;
                    particles.add(pt);
                }
                // Particles of variant 1 copy stepY every tick, so this change also moves the
                // particle spawned at tick 6.
                if (tick == 8) stepY = -25;
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    if (pt.variant == 1) pt.velY = stepY;
                    if (pt.age >= pt.lifetime) { particles.remove(pt); i--; }
                }
                // Bursts of four particles appear at ticks 2, 5 and 8.
                if (tick < 10 && tick % 3 == 2) {
                    for (int i=0; i<4; i++) {
                        Particle pt = new Particle(posX + RandomUtil.nextSigned(20), posY - RandomUtil.nextInt(30) + 10);
                        pt.velY = -2 - RandomUtil.nextInt(4); pt.variant = 0;
                        pt.frame = RandomUtil.nextInt(sprite.variantCount); pt.lifetime = RandomUtil.nextRange(12, 20);
                        particles.add(pt);
                    }
                }
                if (tick >= duration && particles.size() == 0) kill();
                break;
            }

            case 32: {
                // For the first five ticks the effect keeps its own position. After that it is
                // pinned to the target.
                if (target != null && tick > 5) { posX = target.x; posY = target.y; }
                // Bursts appear at ticks 0 to 2 and then every third tick (2, 5, 8, ...) until the
                // duration ends.
                if (tick < duration && (tick % 3 == 2 || tick < 3)) {
                    for (int i=0; i<4; i++) {
                        Particle pt = new Particle(posX + RandomUtil.nextSigned(20), posY + RandomUtil.nextInt(30) - 72);
                        pt.velY = 2 + RandomUtil.nextInt(4); pt.variant = 0;
                        pt.frame = RandomUtil.nextInt(sprite.variantCount); pt.lifetime = RandomUtil.nextRange(12, 20);
                        particles.add(pt);
                    }
                }
                if (tick == 5) stepY = 0;
                posY += stepY;
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    if (pt.variant == 1) pt.velY = stepY;
                    if (pt.age >= pt.lifetime) { particles.remove(pt); i--; }
                }
                if (tick >= duration && particles.size() == 0) kill();
                break;
            }

            case 33: {
                if (tick % 5 == 0) {
                    int dx = 28; if (faction == 0) dx = -28;
                    int dy = 0;
                    // The height sits two thirds of bodyHeight above partner.y, less bodyLift,
                    // plus 10. Example: with bodyHeight 60 and bodyLift 0, that is partner.y - 30.
                    // The shift binds looser than the minus, so this is (bodyHeight / 3) * 2.
                    EffectPlayer.play((short)25, 2, partner.x + dx, partner.y - partner.bodyLift - (partner.bodyHeight / 3 << 1) + 10, faction, partner);
                }
                if (tick >= duration) kill();
                break;
            }

            case 35: {
                if (tick >= duration && particles.size() == 0) kill();
                break;
            }

            case 36: {
                // The move stops once tick passes duration, and the effect dies on that same tick.
                if (tick <= duration) { posX += stepX; posY += stepY; }
                if (tick > duration) kill();
                return;
            }

            case 37:
                updateBurst();
                return;

            case 38: case 138:
                updateGlow();
                return;

            // When this effect expires, a target makes it hand off to effect 40 and effect 108 at
            // the target's head and middle. Without a target, only effect 40 is spawned at the
            // last position.
            case 39: if (target != null) { posX = target.x; posY = target.y - target.bodyHeight - 20; } if (tick > duration) { kill(); if (target != null) { GameScreen.spawnEffect((short)40, mode, target.x, target.y - target.bodyHeight - 20, target.objectId, target.kind, mode, partner); GameScreen.spawnEffect((short)108, 8, target.x, target.y - target.bodyHeight / 2, (byte)0, partner); } else { GameScreen.spawnEffect((short)40, mode, posX, posY, faction, partner); } } return;

            case 40: {
                if (target != null) {
                    posX = target.x; posY = target.y - target.bodyHeight - 20;
                    if (tick == 4) GameScreen.spawnEffect((short)38, 0, target.x, target.y - target.bodyHeight / 2, faction, partner);
                }
                // Ground fire is spawned once, at tick 4, and never while Game.frozen is set.
                if (tick == 4 && !Game.frozen) {
                    // fire on the ground below, only over tile types 0 and 2
                    int cell = Game.tileMap.typeAt(posX, posY + 85);
                    if (cell == 0 || cell == 2) {
                        GameScreen.spawnEffect((short)63, 0, posX - 10, posY + 75, faction, partner);
                        GameScreen.spawnEffect((short)110, 0, posX, posY + 75, faction, partner);
                        GameScreen.spawnEffect((short)63, 0, posX + 10, posY + 75, faction, partner);
                    }
                }
                if (tick > duration) kill();
                break;
            }

            case 41: {
                // In mode 1 the effect snaps onto the target on its first tick and chains into
                // effect 39 there.
                if (mode == 1 && tick == 1 && target != null) {
                    posX = target.x; posY = target.y - target.bodyHeight - 20;
                    GameScreen.spawnEffect((short)39, 0, target.x, target.y - target.bodyHeight - 20, target.objectId, target.kind, (byte)0, partner);
                }
                if (tick > duration) kill();
                break;
            }

            case 44:
                // A puff appears every fourth tick beside the player, mirrored for faction 0.
                if (tick % 4 == 0) {
                    int dx = 25;
                    if (faction == 0) dx = -25;
                    EffectPlayer.play((short)35, 0, player.x + dx, player.y - player.bodyLift - (player.bodyHeight / 3 << 1) + 10, faction, partner);
                }
                if (tick >= duration) kill();
                break;

            case 47: {
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    if (pt.age >= pt.lifetime) { particles.remove(pt); i--; }
                }
                // This type has no timer. It dies the first tick its particle list is empty,
                // including a list that was empty from the start.
                if (particles.size() == 0) kill();
                break;
            }

            case 48: case 50: case 120: {
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    // The extra velY increment each tick acts as gravity on top of advance().
                    pt.velY++;
                }
                if (tick >= duration) kill();
                return;
            }

            // flies to the target, then hits it
            case 49: {
                posX += stepX; posY += stepY;
                // On arrival the hit is applied to target, with no null check here, so this type
                // expects a target to be set.
                if (tick >= duration) {
                    GameScreen.spawnEffect((short)50, 0, target.x, target.y - target.bodyHeight / 2, faction, partner);
                    applyHit(2, target);
                    kill();
                }
                return;
            }

            case 51: if (tick >= duration) kill(); return;

            case 54:
                updateSwim();
                return;

            case 55: {
                if (target != null) {
                    posX = target.x; posY = target.y;
                }
                if (tick >= duration) { kill(); }
                return;
            }

            // moves a living target to this effect's position
            case 56:
                if (tick == 3) {
                    // prevX and prevY are set as well so the teleport does not read as movement
                    // from the old spot. Targets in state 4 are not moved.
                    if (target != null) { if (target.state != 4) { target.x = posX; target.y = posY; target.prevX = posX; target.prevY = posY; } }
                }
                if (tick >= duration) {
                    // target is used here without a null check, unlike at tick 3.
                    target.isDead = false;
                    kill();
                }
                return;

            case 59:
                updateCoreFlash();
                return;

            case 60: case 107: {
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                }
                if (tick >= duration) kill();
                return;
            }

            case 62:
                if (tick <= duration - 20) {
                    if (tick % 2 == 1) {
                        Particle pt = new Particle(posX, posY);
                        if (tick == 1) pt.frame = 0;
                        else if (tick == duration - 20) pt.frame = 2;
                        else pt.frame = 1;
                        particles.add(pt);
                    }
                }
                posX += stepX;
                if (tick >= duration) kill();
                return;

            // particles bob between y 0 and -30 until the timeout passes
            case 69: case 83:
                // This type ends on wall-clock time. It dies once Game.clock has run timeout past
                // smallInt, whatever the tick count.
                if (Game.clock - smallInt >= timeout) kill();
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    // velY flips at the ends, so y bounces between 0 and -30. A particle that
                    // starts outside that band moves back into it first.
                    if ((pt.velY > 0 && pt.y >= 0) || (pt.velY < 0 && pt.y <= -30)) pt.velY = -pt.velY;
                    pt.y += pt.velY;
                }
                return;

            case 70: {
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    if ((pt.velY > 0 && pt.y >= 0) || (pt.velY < 0 && pt.y <= -30)) pt.velY = -pt.velY;
                    pt.y += pt.velY;
                }
                // At tick 30 the target is placed at the stored aim point. target must be set by
                // then.
                if (tick == 30) { target.x = aimX; target.y = aimY; }
                if (tick >= duration) kill();
                return;
            }

            // mode picks the direction in which the two ends move
            case 73: case 74:
                // gravity is used here as a per-tick step. Each mode moves one coordinate of the
                // start point and one of the aim point.
                if (mode == 3) { posX += gravity; aimY += gravity; }
                else if (mode == 0) { aimX -= gravity; posY += gravity; }
                else if (mode == 1) { posX -= gravity; aimY -= gravity; }
                else if (mode == 2) { aimX += gravity; posY -= gravity; }
                else if (mode == 4) { aimX += gravity; posY += gravity; }
                if (tick >= duration) kill();
                return;

            case 75: case 78: {
                // The first ten ticks only emit particles; movement starts at tick 11.
                if (tick > 10) {
                    posX += stepX;
                    posY += stepY;
                }
                // Mode 1 never emits, mode 0 emits one particle per tick, and other modes emit a
                // random 1 to 4 (from nextRange). Emission runs ten ticks past the duration, and
                // death waits for that too.
                if (mode != 1 && tick < duration + 10) {
                    int spawnCount = RandomUtil.nextRange(1, 4);
                    if (mode == 0) spawnCount = 1;
                    for (int i=0; i<spawnCount; i++) {
                        Particle pt = new Particle(posX + RandomUtil.nextSigned(4), posY + RandomUtil.nextSigned(4));
                        pt.frame = RandomUtil.nextInt(3);
                        pt.velY = -1 + RandomUtil.nextInt(3); pt.velX = RandomUtil.nextSigned(2);
                        pt.lifetime = 8 + RandomUtil.nextInt(4);
                        particles.add(pt);
                    }
                }
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    pt.velY++;
                    if (pt.age >= pt.lifetime) { particles.remove(pt); i--; }
                }
                if (tick >= duration + 10 && particles.size() == 0) kill();
                return;
            }

            case 76: {
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    if (pt.age >= pt.lifetime) { particles.remove(pt); i--; }
                }
                if (particles.size() == 0) kill();
                return;
            }

            case 79:
                posY += stepY;
                if (tick >= duration) kill();
                return;

            // expired particles step through two more frames before removal
            case 84: {
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    // After its lifetime a particle shows frame 2 two ticks later and frame 3 at
                    // four. It is removed at six.
                    if (pt.age > pt.lifetime) {
                        if (pt.age - pt.lifetime == 2) pt.frame = 2;
                        if (pt.age - pt.lifetime == 4) pt.frame = 3;
                        if (pt.age - pt.lifetime == 6) { particles.remove(pt); i--; }
                    }
                }
                if (particles.size() == 0 && tick >= duration) kill();
                return;
            }

            case 85:
                updateFade();
                return;

            case 87: case 128: {
                posX += stepX; posY += stepY; stepY += gravity;
                if (tick >= duration) {
                    // Effect 128 works in hundredths. Its end effect 92 gets whole units, so posX
                    // 12345 becomes 123.
                    if (effectType == 128) GameScreen.spawnEffect((short)92, 0, posX / 100, posY / 100, faction, partner);
                    kill();
                }
                return;
            }

            case 88:
                posY += stepY;
                // frameDelays is read at index tick, so it needs at least duration + 1 entries.
                // The drop starts once, at the first frame whose delay is 4.
                if (stepY == 0 && frameDelays[tick] == 4) stepY = 3;
                if (tick >= duration) kill();
                return;

            case 93: {
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    pt.velY++;
                    if (pt.age >= pt.lifetime) { particles.remove(pt); i--; }
                }
                // The tick > 0 test can never fail here, because tick was already incremented. In
                // effect it dies on the first empty list.
                if (tick > 0 && particles.size() == 0) kill();
                return;
            }

            // particles wrap back to their base height after rising 60
            case 95: {
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    // The particles never die and the effect has no timeout of its own here.
                    if (pt.y < pt.baseY - 60) pt.y = pt.baseY;
                }
                return;
            }

            // projectiles travel to the target and stay on it until the time runs out
            case 96: {
                for (int i=0; i<particles.size(); i++) {
                    Projectile pr = (Projectile)particles.get(i);
                    pr.age++;
                    // An expired projectile is pinned to the target's middle. The whole effect
                    // ends as soon as the target is gone, in state 4, or able to move.
                    if (pr.age >= pr.lifetime) {
                        if (target != null) {
                            pr.velX = pr.velY = 0; pr.x = target.x; pr.y = target.y - target.bodyHeight / 2;
                        }
                        if (target == null || target.state == 4 || target.canMove()) {
                            particles.clear(); kill(); }
                    }
                    else { pr.x += pr.velX; pr.y += pr.velY; }
                }
                // randomInt is compared against raw Game.clock units here. The cases 130, 131 and
                // 150 below divide by 1000 first.
                if (Game.clock - startTime >= randomInt) {
                    for (int i=0; i<particles.size(); i++) {
                        Projectile pr = (Projectile)particles.get(i);
                        // At timeout each projectile leaves three effect-4 hits, 20 units apart,
                        // in a zigzag. The y offset is -20, 0, -20 for j = 0, 1, 2.
                        for (int j=0; j<3; j++) GameScreen.spawnEffect((short)4, 0, pr.x - 20 + j * 20, pr.y - 20 + j % 2 * 20, faction, partner);
                    }
                    particles.clear(); kill();
                }
                return;
            }

            case 97:
                posX += stepX; posY += stepY;
                // The impact is spawned exactly at the duration, and the effect lingers five more
                // ticks.
                if (tick == duration && target != null) GameScreen.spawnEffect((short)35, 0, target.x, target.y - target.bodyHeight / 2, faction, partner);
                if (tick >= duration + 5) kill();
                return;

            case 98: case 99: {
                // Spawning stops five ticks before the duration. Each particle lives five ticks,
                // so the list can be empty by the end.
                if (tick % 3 == 0 && tick <= duration - 5) {
                    Particle pt = new Particle(posX + RandomUtil.nextSigned(30), posY + RandomUtil.nextSigned(10));
                    particles.add(pt);
                }
                if (tick >= duration && particles.size() == 0) kill();
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.age++;
                    if (pt.age >= 5) { particles.remove(pt); i--; }
                }
                return;
            }

            case 101: case 104: {
                if (tick == 3 || tick == 6) {
                    int spawnCount = RandomUtil.nextRange(4, 7);
                    for (int i=0; i<spawnCount; i++) {
                        Particle pt = new Particle(posX + RandomUtil.nextSigned(20), posY + RandomUtil.nextSigned(10));
                        pt.lifetime = RandomUtil.nextRange(8, 11);
                        pt.velY = -RandomUtil.nextRange(5, 7);
                        particles.add(pt);
                    }
                }
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    // Removal uses > rather than >=, so each particle lives one tick past its
                    // lifetime.
                    if (pt.age > pt.lifetime) { particles.remove(pt); i--; }
                }
                if (particles.size() == 0 && tick >= duration) kill();
                return;
            }

            // anchored beside the target at a fixed offset
            case 102:
                if (target != null) {
                    // Mode 0 sits 6 to the right of the target and other modes 6 to the left, 14
                    // below its middle.
                    if (mode == 0) posX = target.x + 6;
                    else posX = target.x - 6;
                    posY = target.y - target.bodyHeight / 2 + 14;
                }
                if (tick >= duration) kill();
                return;

            case 103: {
                if (tick == 15) spinSpeed = -1;
                if (tick >= duration) kill();
                return;
            }

            // brings a target out of state 4
            case 106:
                if (target != null) {
                    // Setting state 2 with frame 10 lifts the target out of state 4. Targets in
                    // other states are left alone.
                    if (target.state == 4) { target.state = 2; target.frame = 10; }
                }
                if (tick >= duration) kill();
                return;

            case 108: {
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    // Gravity is added on even ages only, half the pull of the cases that add it
                    // every tick.
                    if (pt.age % 2 == 0) pt.velY++;
                    pt.advance();
                }
                if (tick >= duration) kill();
                return;
            }

            case 110: case 115:
                updateHoming();
                return;

            case 111: {
                // Particles here are stored relative to the effect (spawned near 0,0), which
                // follows the target. They are dropped once above y -210.
                if (target != null) { posX = target.x; posY = target.y; }
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    if (pt.y < -210) { particles.removeAt(i); i--; }
                }
                if (tick % 2 == 1) {
                    for (int i=0; i<3; i++) {
                        Particle pt = new Particle(RandomUtil.nextSigned(20), -5 + RandomUtil.nextInt(10));
                        pt.velY = -RandomUtil.nextRange(12, 20);
                        pt.frame = RandomUtil.nextInt(sprite.variantCount);
                        particles.add(pt);
                    }
                }
                if (tick >= duration) kill();
                return;
            }

            // stage climbs to 3 over the last 6 ticks
            case 112:
                // Example with duration 20: ticks 14 and 15 give stage 0, 16 and 17 give 1, 18 and
                // 19 give 2, and tick 20 gives 3.
                if (tick >= duration - 6) stage = 3 - (duration - tick) / 2;
                else stage = 0;
                if (tick >= duration) kill();
                return;

            // spiral of particles spreading outward from the center
            case 113: {
                if (tick == 1) GameScreen.spawnEffect((short)63, 3, posX, posY, faction, partner);
                if (tick < 8) {
                    int segments = 4; int zigzag = -1;
                    if (mode == 1) { segments = 5; zigzag = 0; }
                    else if (mode == 2) segments = 8;
                    // Example: mode 2 gives 8 arms 45 degrees apart, and the random start angle
                    // stays below one arm's step.
                    int step = 360 / segments;
                    int offsetAngle = RandomUtil.nextInt(step);
                    for (int i=0; i<segments; i++) {
                        Particle pt = new Particle();
                        // radius grows each tick for outward scatter
                        pt.x = posX * 1000 + RandomUtil.sin(RandomUtil.wrapAngle(offsetAngle + step * i) + tick * 5) * tick * gravity;
                        pt.y = posY * 1000 + RandomUtil.cos(RandomUtil.wrapAngle(offsetAngle + step * i) + tick * 5) * tick * (gravity - 4);
                        int s = tick;
                        pt.variant = 0; pt.layer = 1;
                        if (mode == 2) { if (i % 2 == 0) pt.frame = 1; }
                        else if (zigzag == i) pt.frame = 1;
                        particles.add(pt);
                    }
                }
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.age++;
                    // Each particle checks the ground once, on its first aged tick. Over tile
                    // types other than 0 and 2 it is flagged for removal instead of spawning
                    // effect 66.
                    if (pt.age == 1) {
                        if (pt.variant == 0) {
                            int cell = Game.tileMap.typeAt(pt.x / 1000, pt.y / 1000);
                            if (cell != 0 && cell != 2) pt.removed = true;
                            else GameScreen.spawnEffect((short)66, pt.frame == 1 ? 0 : 1, pt.x / 1000, pt.y / 1000, faction, partner);
                        }
                        if (RandomUtil.nextInt(6) == 0) GameScreen.spawnEffect((short)110, pt.frame == 1 ? 0 : 1, pt.x / 1000, pt.y / 1000, faction, partner);
                    }
                    // Each sprite frame is held for three ages.
                    if (pt.age / 3 >= sprite.frameCount || pt.removed) { particles.remove(pt); i--; }
                }
                if (tick >= duration && particles.size() == 0) kill();
                return;
            }

            case 114: posX += stepX; if (tick >= duration) kill(); return;

            case 116: {
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    if (pt.age >= pt.lifetime) { particles.remove(pt); i--; }
                }
                // Large puffs may appear on ticks 1, 6, 11 and so on, with a 50% chance. Small
                // short puffs appear every fourth tick from tick 1.
                if (tick % 5 == 1 && tick < duration) {
                    if (RandomUtil.nextInt(2) == 0) {
                        Particle pt = new Particle();
                        pt.x = posX + RandomUtil.nextSigned(10);
                        pt.y = posY + RandomUtil.nextInt(20);
                        pt.velX = RandomUtil.nextSigned(3);
                        pt.velY = -RandomUtil.nextRange(3, 7);
                        pt.lifetime = RandomUtil.nextRange(12, 18);
                        particles.add(pt);
                    }
                }
                if (tick % 4 == 1 && tick < duration) {
                    Particle pt = new Particle();
                    pt.x = posX + RandomUtil.nextSigned(15);
                    pt.y = posY + RandomUtil.nextInt(20);
                    pt.velX = RandomUtil.nextSigned(3);
                    pt.velY = -RandomUtil.nextRange(3, 7);
                    pt.lifetime = RandomUtil.nextRange(4, 7);
                    particles.add(pt);
                }
                if (tick >= duration && particles.size() == 0) kill();
                return;
            }

            case 117: if (tick >= duration) kill(); return;

            case 119: {
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    if (pt.age >= pt.lifetime) { particles.removeAt(i); i--; }
                }
                if (tick % 3 == 0 && tick < duration) {
                    Particle pt = new Particle();
                    pt.x = posX; pt.y = posY;
                    if (faction == 0) pt.velX = -6; else pt.velX = 6;
                    // frameDelays.length sets the lifetime, so each particle plays the whole delay
                    // table once.
                    pt.lifetime = frameDelays.length;
                    particles.add(pt);
                }
                if (tick >= duration && particles.size() == 0) kill();
                return;
            }

            // rises until it stops, waits 8 ticks, then fires at the player
            case 126: {
                for (int i=0; i<particles.size(); i++) {
                    Projectile pr = (Projectile)particles.get(i);
                    pr.advance();
                    if (pr.age >= pr.lifetime) { particles.removeAt(i); i--; }
                }
                // Phase 3 begins once the rising projectile has expired. It fires a short upward
                // shot from posX and posY, which are in hundredths.
                if (phase == 2 && particles.size() == 0) {
                    phase = 3;
                    Projectile pr = new Projectile();
                    pr.heading = 1; pr.lifetime = 8; pr.x = posX / 100; pr.y = posY / 100; pr.velY = -4;
                    particles.add(pr);
                    GameScreen.spawnEffect((short)108, 7, posX / 100 - 4, posY / 100, faction, partner);
                    GameScreen.spawnEffect((short)108, 7, posX / 100 + 4, posY / 100, faction, partner);
                }
                // Phase 1 counts eight ticks before launching at the partner. partner.targeted is
                // set at that moment.
                if (phase == 1) {
                    stage++;
                    if (stage == 8) {
                        phase = 2; launchX = partner.x; launchY = partner.y - 15;
                        Projectile pr = new Projectile();
                        int dx = posX / 100 - launchX, dy = posY / 100 - launchY;
                        pr.heading = 0;
                        launchArc(dx, dy, pr, launchX, launchY, posX / 100, posY / 100);
                        particles.add(pr);
                        partner.targeted = true;
                    }
                }
                if (phase == 0) {
                    posX += stepX; posY += stepY; stepY += gravity;
                    // Phase 0 ends when the upward speed runs out, at the peak. gravity is then
                    // reused as a fixed value of 6.
                    if (stepY >= 0) {
                        stepX = 0; stepY = 0; gravity = 6; phase = 1;
                        // posX and posY are in hundredths for this type, so they are divided by
                        // 100 for spawned effects.
                        GameScreen.spawnEffect((short)85, 0, posX / 100, posY / 100, 500, faction, partner);
                        stage = 0;
                    }
                }
                if (tick >= duration) kill();
                return;
            }

            case 127:
                if (tick < 4) {
                    partner.frame = 33;
                    int d1 = target.x;
                    int d2 = partner.x;
                    partner.facing = faction;
                }
                posX += stepX; posY += stepY;
                if (tick >= duration) {
                    // mode % 10 picks the outcome: values above 3 set a label on the target, the
                    // rest spawn effect 126 or 128. mode of 10 and up picks the revive label, or
                    // effect 128.
                    if (mode % 10 > 3) {
                        if (target != null) {
                            if (mode >= 10) target.label = Labels.reviveLabel;
                            else target.label = Labels.moveLabel;
                        }
                    } else {
                        if (mode >= 10) GameScreen.spawnEffect((short)128, stage, posX, posY, (byte)0, target);
                        else GameScreen.spawnEffect((short)126, stage, posX, posY, (byte)0, target);
                    }
                    kill();
                }
                return;

            case 130: {
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.x += pt.velX; pt.y += pt.velY;
                    if (pt.y <= -60) { particles.removeAt(i); i--; }
                }
                if (tick % 10 == 0) {
                    for (int i=0; i<5; i++) {
                        Particle pt = new Particle();
                        pt.x = RandomUtil.nextSigned(15);
                        pt.y = 10 - RandomUtil.nextInt(40);
                        pt.variant = 1 + RandomUtil.nextInt(3);
                        pt.velY = -4;
                        pt.frame = RandomUtil.nextInt(12);
                        particles.add(pt);
                    }
                }
                if ((Game.clock - startTime) / 1000L >= randomInt || target == null) kill();
                return;
            }

            // lasts randomInt seconds, or until the target is gone
            case 131: case 152:
                if ((Game.clock - startTime) / 1000L >= randomInt || target == null) kill(); return;

            case 132:
                posX += stepX;
                if (mode == 1) {
                    // In mode 1 stepX shrinks by 2 per tick while it is 20 or below. For faction 2
                    // the change cancels out.
                    if (stepX <= 20) { stepX -= 2; if (faction == 2) stepX += 2; }
                }
                if (tick >= duration) kill();
                return;

            case 135:
                posX += stepX;
                // Integer halving brings the step to zero. Example: 40, 20, 10, 5, 2, 1, 0.
                stepX /= 2;
                if (tick >= duration) kill();
                return;

            case 137: {
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    // The particles drift by the effect's own stepX, not their own velocity.
                    pt.x += stepX; pt.age++;
                    if (pt.age >= pt.lifetime) { particles.removeAt(i); i--; }
                }
                if (tick >= duration) kill();
                return;
            }

            // particles jitter around the center
            case 140: case 167:
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    if (RandomUtil.nextInt(3) == 0) { pt.x = posX + RandomUtil.nextSigned(3); pt.y = posY + RandomUtil.nextSigned(3); }
                }
                if (tick >= duration) kill();
                return;

            case 143:
                posY += stepY;
                if (stepY < 0) stepY++;
                if (tick >= duration) kill();
                return;

            case 146: {
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                }
                if (tick >= duration) kill();
                return;
            }

            case 147:
                updateParticles();
                return;

            // follows the target, lasts randomInt seconds
            case 150:
                if (target != null) { posX = target.x; posY = target.y - target.bodyHeight; }
                if ((Game.clock - startTime) / 1000L >= randomInt || target == null) kill();
                return;

            // shakes and rises while particles fall across the whole arena width
            case 153: {
                // The stage is raised at ticks 20 and 40, and the climb starts at tick 50 (speed
                // -1) and speeds up at 60 (speed -2).
                if (tick == 20) { stage = 1; }
                else if (tick == 40) { stage = 2; }
                else if (tick == 50) stepY = -1;
                else if (tick == 60) stepY = -2;
                // The shake is a random sideways step of 1 to 2 (nextSpan). It comes one tick in
                // six after tick 50 and one in ten before.
                if (tick >= 50) {
                    if (RandomUtil.nextInt(6) == 0) stepX = RandomUtil.nextSpan(1, 2);
                    else stepX = 0;
                }
                else {
                    if (RandomUtil.nextInt(10) == 0) stepX = RandomUtil.nextSpan(1, 2);
                    else stepX = 0;
                }
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    // wrap horizontally inside the arena
                    if (pt.x < Arena.bounds.left) pt.x += Config.arenaWidth;
                    else if (pt.x > Arena.bounds.left + Config.arenaWidth) pt.x -= Config.arenaWidth;
                    if (pt.age >= pt.lifetime) { particles.removeAt(i); i--; }
                }
                if (tick >= 140 && tick <= 180) {
                    // The width is split into 10-unit columns. Example: an arena 240 wide gives 23
                    // columns, each with a 1-in-4 chance of a particle per tick.
                    int cnt = Config.arenaWidth / 10 - 1;
                    for (int i=0; i<cnt; i++) {
                        if (RandomUtil.nextInt(4) == 0) {
                            Particle pt = new Particle(Arena.bounds.left + 5 + i * 10 + RandomUtil.nextInt(3), posY);
                            pt.velY = 5; pt.velX = RandomUtil.nextSigned(2);
                            pt.lifetime = Config.spawnInterval / 5 + RandomUtil.nextSigned(10); pt.frame = RandomUtil.nextInt(9);
                            particles.add(pt);
                        }
                    }
                }
                posX += stepX; posY += stepY;
                if (tick >= duration && particles.size() == 0) kill();
                return;
            }

            // particles circle the center on a shrinking radius
            case 154: case 155: {
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    // gravity serves as the radius in thousandths of the sine scale and shrinks by
                    // 2 per tick. variant holds each particle's angle and turns 30 degrees per
                    // tick.
                    pt.x = RandomUtil.sin(RandomUtil.wrapAngle(pt.variant)) * gravity / 1000 + posX;
                    pt.y = RandomUtil.cos(RandomUtil.wrapAngle(pt.variant)) * gravity / 1000 + posY;
                    pt.variant += 30;
                }
                gravity -= 2;
                if (tick >= duration) kill();
                return;
            }

            case 156: {
                // randomInt counts Game.clock / 100 units here, unlike the /1000 checks of the
                // neighbouring types.
                if ((Game.clock - startTime) / 100L >= randomInt || target == null) kill();
                if (target != null) { posX = target.x; posY = target.y - target.bodyHeight; }
                launchY += stepY;
                if (stepY < 0) stepY++;
                return;
            }

            case 157: posX += stepX; if (tick >= duration) kill(); return;

            case 158: {
                // turnOffset sets both the side offset of the trail puffs and, during ticks 30 to
                // 36, the sideways turn.
                if (tick % 3 == 0 || tick >= 30) GameScreen.spawnEffect((short)108, (byte)RandomUtil.nextRange(7, 9), posX - turnOffset * 5, posY + 5, (byte)0, partner);
                if (tick >= 30) GameScreen.spawnEffect((short)108, (byte)RandomUtil.nextRange(7, 9), posX + turnOffset * 5, posY - 5, (byte)0, partner);
                if (tick >= 30 && tick <= 36) { stepY -= 3; stepX -= turnOffset; }
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i); pt.advance();
                    if (pt.x < Arena.bounds.left) pt.x += Config.arenaWidth;
                    else if (pt.x > Arena.bounds.left + Config.arenaWidth) pt.x -= Config.arenaWidth;
                    if (pt.age >= pt.lifetime) { particles.removeAt(i); i--; }
                }
                if (tick == 50) spinSpeed = 0;
                if (tick >= 40 && tick <= 48 && tick % 2 == 0 && !Game.frozen) {
                    // Five columns are struck across the arena from ticks 40 to 48, one every two
                    // ticks. Faction 2 mirrors them from the right edge.
                    int x1 = Arena.bounds.left + 20 + (tick - 40) / 2 * (Config.arenaWidth / 5);
                    if (faction == 2) x1 = Arena.bounds.left + Config.arenaWidth - 20 - (tick - 40) / 2 * (Config.arenaWidth / 5);
                    GameScreen.spawnEffect((short)120, 0, x1, Arena.bounds.top + 50, faction, partner);
                }
                if (tick >= 50 && tick <= 54 && tick % 2 == 0) {
                    int x1 = Arena.bounds.left + 40 + (tick - 50) / 2 * (Config.arenaWidth / 3);
                    if (faction == 2) x1 = Arena.bounds.left + Config.arenaWidth - 20 - (tick - 50) / 2 * (Config.arenaWidth / 3);
                    GameScreen.spawnEffect((short)120, 0, x1, Arena.bounds.top + 30, faction, partner);
                }
                if (tick >= 40 && tick <= 90) {
                    int cnt = Config.arenaWidth / 10 - 1;
                    for (int i=0; i<cnt; i++) {
                        if (RandomUtil.nextInt(4) == 0) {
                            Particle pt = new Particle(Arena.bounds.left + 5 + i * 10 + RandomUtil.nextInt(3), Arena.bounds.top - 10);
                            pt.velY = 5; pt.velX = RandomUtil.nextSigned(2);
                            pt.lifetime = Config.spawnInterval / 5 + RandomUtil.nextSigned(10); pt.frame = RandomUtil.nextInt(9);
                            particles.add(pt);
                        }
                    }
                }
                posX += stepX; posY += stepY;
                if (tick >= duration && particles.size() == 0) kill();
                return;
            }

            case 160: {
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.x += pt.velX; pt.y += pt.velY;
                    if (tick >= 6 && tick <= 12) pt.velY = 1; else pt.velY = -1;
                    if (tick > 10) {
                        if (i == 0 || i == particles.size() - 1) pt.removed = true;
                        else pt.frame = 2 + RandomUtil.nextInt(2);
                    }
                    else if (tick > 14) { if (i == 1) pt.removed = true; }
                }
                if (tick >= duration) kill();
                return;
            }

            // wobbles, slows down, then bursts into particles
            case 161: {
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    if (pt.age >= pt.lifetime) { particles.removeAt(i); i--; }
                }
                // offsetX shortens the wobble phase, and baseY delays the burst. The burst comes
                // at tick 20 + baseY - offsetX.
                if (tick < 20 - offsetX) {
                    if (RandomUtil.nextInt(4) == 0) stepX = -stepX;
                } else {
                    if (stepX > 0) stepX--;
                    if (stepX < 0) stepX++;
                    if (stepY < 0) stepY++;
                }
                int t = 20 + baseY - offsetX;
                if (tick == t) {
                    int c = 7 + RandomUtil.nextInt(3);
                    for (int i=0; i<c; i++) {
                        Particle pt = new Particle();
                        // Burst particles work in hundredths, so a spread of 200 is 2 whole units.
                        pt.x = posX * 100 + RandomUtil.nextSigned(200);
                        pt.y = posY * 100 + RandomUtil.nextSigned(200);
                        pt.velX = RandomUtil.nextSigned(200); pt.velY = RandomUtil.nextSigned(200);
                        pt.frame = 2 + RandomUtil.nextInt(2); pt.lifetime = 6 + RandomUtil.nextInt(3);
                        particles.add(pt);
                    }
                }
                posX += stepX; posY += stepY;
                if (tick >= duration && particles.size() == 0) kill();
                return;
            }

            // lifts the target, then throws it; the local player is respawned at the end
            case 162: {
                if (tick == 20) { stepY = 0; }
                if (tick == 100 || tick == 105 || tick == 110) GameScreen.spawnEffect((short)10, 0, target.x, target.y - target.bodyLift - target.bodyHeight / 2, faction, target);
                // The lift height grows by one every ten ticks between ticks 31 and 119. Example:
                // tick 50 gives 3.
                if (tick > 30 && tick < 120) target.bodyLift = (tick - 20) / 10;
                posY += stepY; posX += stepX;
                // At tick 114 the throw starts from the target's lifted middle, in hundredths,
                // heading toward its facing.
                if (tick == 114) {
                    posX = target.x * 100; posY = (target.y - target.bodyLift - target.bodyHeight / 2) * 100;
                    stepX = 50;
                    if (target.facing == 0) stepX = -50;
                    stepY = -15;
                }
                if (tick >= duration) {
                    // Only the local player is respawned and has the game state reset. The scene
                    // ends for any target.
                    if (target == GameScreen.localPlayer) {
                        Session.wasIdle = true;
                        Game.action.mode = 1;
                        Game.action.setSpawn(Game.playerSpawn);
                        Game.action.step = 0;
                        GameScreen.localPlayer.respawn();
                        Game.reset();
                    }
                    GameScreen.endScene();
                    kill();
                }
                return;
            }

            case 163: if (tick >= duration) kill(); return;

            // particles move until the duration ends, then play a 5-step fade each
            case 164:
                spriteIndex++; if (spriteIndex > 2) spriteIndex = 0;
                boolean bt = true;
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    // Age 0 means a particle is still moving. At the duration each one switches to
                    // its fade, which runs two ticks per step, five steps.
                    if (pt.age == 0) {
                        bt = false;
                        if (tick >= duration) pt.age = 1;
                        else { pt.x += pt.velX; pt.y += pt.velY; }
                    }
                    else if (pt.age > 0) {
                        pt.age++;
                        // remove(pt) without i-- skips the next particle this tick. bt stays
                        // false, so the effect still survives until a pass sees no live particles.
                        if ((pt.age - 1) / 2 >= 5) { pt.age = -1; particles.remove(pt); }
                        bt = false;
                    }
                }
                if (bt) kill();
                return;

            // 4-frame cycle while the partner stays in stance 5
            case 165:
                // The cycle advances every other game frame. It ends the first tick the partner
                // leaves stance 5.
                if (Game.frameCount % 2 == 0) spriteIndex++;
                if (spriteIndex > 3) spriteIndex = 0;
                if (partner.stance != 5) kill();
                return;

            // plays the frame sequence in angles once
            case 166:
                // level counts the frames played. The effect dies once level passes angles.length,
                // and level is reset to 0.
                level++; if (level > angles.length) { level = 0; kill(); }
                if (level < angles.length - 1) spriteIndex = angles[level];
                return;

            case 168: {
                for (int i=0; i<particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    pt.velY++;
                }
                if (tick >= duration) kill();
                return;
            }

            default:
                if (tick >= duration) kill(); return;
        }
    }
}
