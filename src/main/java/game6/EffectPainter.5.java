/*
 * Drives one visual effect per frame. update advances the inherited tick counter and switches on
 * effectType. Each branch moves the effect, ages or spawns sprites in the shared particles list,
 * launches follow-up effects through Screen.spawnFx or EffectSpawner.spawn, and calls markDone
 * once its end condition holds. Most branches end at tick >= duration, while others also wait for
 * particles to empty, compare Game.time with startTime and counter, or follow a target player each
 * tick. Some branches keep positions in hundredths or thousandths and divide before spawning, and
 * each branch casts every particles entry to the sprite type it adds.
 */
package game6;

public final class EffectPainter extends Actor2
{
    // time limit checked against Game.time - startTime
    private int counter;
    /**
     * Base timestamp for Game.time comparisons. Case 96 compares the raw difference with counter,
     * cases 130, 131, 150 and 152 divide it by 1000 first, and case 156 divides it by 100.
     */
    private long startTime;
    /**
     * Player that the effect follows or acts on. Many branches null-check it, and several treat
     * state 4 as a case where they leave the target alone.
     */
    private Player3 target;

    /**
     * Per-tick table. Case 88 indexes it directly by tick, and case 119 uses its length as each
     * particle's life.
     */
    private int[]             frameTable;
    /**
     * Extra delay in case 161: the burst fires at tick 20 + anchor - frameOffset.
     */
    private int anchor;
    /**
     * Moves case 161's phases earlier. With frameOffset 5, wandering stops at tick 15 instead of
     * 20, and the burst tick shifts by the same 5.
     */
    private int frameOffset = 0;
    // display frames played back by effect 166
    private int[]             frameSequence;
    /**
     * Contents depend on effectType. Each branch casts entries to FlameSprite or BombSprite, so
     * one effect must keep a single sprite type in the list or the cast throws.
     */
    private ObjectList particles = new ObjectList();
    /**
     * Variant selector read by several branches, among them 6, 39, 41, 73/74, 75/78, 102, 113 and
     * 127. Each branch gives the values its own meaning.
     */
    private byte kind = 0;
    /**
     * Playback index for case 166, advanced once per update.
     */
    private int frame;

    /**
     * Advances tick and then runs the branch for effectType. The return and break exits behave the
     * same because nothing follows the switch.
     */
    public final void update()
    {
        // part and shot are reused across branches as the current FlameSprite or BombSprite being
        // created or updated.
        FlameSprite part;
        BombSprite shot;

        // Incremented before dispatch, so every tick test below sees the advanced value. If tick
        // starts at 0, a branch testing tick == 1 runs on the first update, and a duration of 10
        // ends the plain timer cases on the tenth update.
        tick++;
        switch (effectType)
        {
            // Timer-only types. Nothing moves or spawns here, and each ends on the first update
            // where tick reaches duration, just like the default branch.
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
                if (tick >= duration) { markDone(); }
                break;

            case 6:
                // With kind 3 a trail is kept. Each FlameSprite ages by one and is dropped once
                // its age reaches trailSheet.frameCount, and removeAt followed by i-- keeps the
                // loop from skipping the element that slides into the freed index.
                if (kind == 3)
                {
                    for (int i = 0; i < particles.size(); i++)
                    {
                        part = (FlameSprite)particles.get(i);
                        part.age++;
                        if (part.age >= trailSheet.frameCount) { particles.removeAt(i); i--; }
                    }
                    // New trail sprites appear on every third tick (3, 6, 9, ...) before duration,
                    // and only while Game.lowDetail is false.
                    if (tick < duration && tick % 3 == 0 && !Game.lowDetail)
                    {
                        part = new FlameSprite(posX, posY);
                        particles.add(part);
                    }
                }
                // Ballistic step: the position moves by the old velocity first, then speed is
                // added to velY as gravity. With velY -10 and speed 2, the effect rises 10, then
                // 8, then 6.
                posX += velX;
                posY += velY;
                velY += speed;
                // Kind 3 outlives duration until its trail has fully aged out, so the last trail
                // sprites finish their frames. Other kinds end exactly at duration.
                if (tick >= duration && (kind != 3 || particles.size() == 0))
                {
                    if (effectType == 128)
                    {
                        Screen.spawnFx((short)92, 0, posX / 100, posY / 100, direction, owner);
                    }
                    markDone();
                }
                break;

            // fires four aimed shots, each exploding when its life runs out
            case 7:
                // Each shot runs its own update. One whose age reaches life explodes through
                // EffectSpawner type 1 at its impact point, and i-- compensates for the removal so
                // the next shot is not skipped.
                for (int i = 0; i < particles.size(); i++)
                {
                    shot = (BombSprite)particles.get(i);
                    shot.update();
                    if (shot.age >= shot.life)
                    {
                        particles.remove(shot);
                        EffectSpawner.spawn((short)1, 0, shot.impactX, shot.impactY, direction, owner);
                        i--;
                    }
                }
                // The shots are three ticks apart. Each reuses the inherited aim fields, so their
                // values after the last shot are left from tick 19.
                if (tick == 10 || tick == 13 || tick == 16 || tick == 19)
                {
                    // The aim starts 140 units in front of the caster: to the left when
                    // caster.direction is 0, otherwise to the right. computeAim runs before dx and
                    // dy are read, so any change it makes to aimX or aimY decides the shot's path.
                    aimX = posX + (caster.direction == 0 ? -140 : 140);
                    aimY = posY;
                    computeAim();
                    int dx = aimX - posX;
                    int dy = aimY - posY;
                    int angle = Rng.angleTo(dx, dy);
                    shot = aimShot(dx, dy, new BombSprite());
                    shot.speed = speedFor(angle);
                    particles.add(shot);
                    EffectSpawner.spawn((short)3, 0, posX, posY, direction, owner);
                }
                // Ending waits for every shot to have exploded, so shots launched at tick 19 still
                // finish even if duration is shorter.
                if (tick >= duration && particles.size() == 0) { markDone(); }
                break;

            case 11:
                updateWithFrame();
                return;

            case 13:
                updateSpark();
                return;

            case 14:
            // Vertical drift only. velY is not changed here, so the speed stays constant.
            case 18:
                posY += velY;
                if (tick >= duration) { markDone(); }
                break;

            case 15:
                // Three type-16 spawns. At ticks 5 and 15 variant 1 goes 20 ahead and 10 higher;
                // at tick 10 variant 2 goes 30 ahead. Offsets flip sign when direction is 0. With
                // caster.posY 200 and hitboxHeight 60, the y values are 165, 175 and 165.
                if (tick == 5)
                {
                    int i = 20;
                    if (direction == 0) { i = -20; }
                    EffectSpawner.spawn((short)16, 1, posX + i, caster.posY - caster.hitboxHeight / 2 - 10 + 5, direction, owner);
                }
                if (tick == 10)
                {
                    int i = 30;
                    if (direction == 0) { i = -30; }
                    EffectSpawner.spawn((short)16, 2, posX + i, caster.posY - caster.hitboxHeight / 2 + 5, direction, owner);
                }
                if (tick == 15)
                {
                    int i = 20;
                    if (direction == 0) { i = -20; }
                    EffectSpawner.spawn((short)16, 1, posX + i, caster.posY - caster.hitboxHeight / 2 - 10 + 5, direction, owner);
                }
                if (tick >= duration) { markDone(); }
                break;

            case 16:
            case 72:
                // Horizontal drift at a constant velX until duration.
                posX += velX;
                if (tick >= duration) { markDone(); }
                break;

            case 17:
                // Lingers six ticks past duration before ending.
                if (tick >= duration + 6) { markDone(); }
                break;

            case 21:
            case 105:
                ageDebris();
                return;

            case 22:
                updateLaunch();
                return;

            case 23:
                updateDrop();
                return;

            case 24:
                followTarget();
                return;

            case 25:
                ageParticles();
                return;

            case 27:
                updateBeam();
                return;

            case 28:
                // The rise step runs before the target check below, which overwrites posY whenever
                // it applies.
                posY += velY;
                if (tick >= duration) { markDone(); }
                // Effect 50 spawns on ticks 3, 9 and 15 (tick % 6 == 3 below 16), with x jittered
                // by Rng.nextInt(20).
                if (tick % 6 == 3 && tick < 16) { Screen.spawnFx((short)50, 0, posX + Rng.nextInt(20), posY, direction, owner); }
                // Sticks to the target's mid height while the target is present and not in state
                // 4. Otherwise the effect keeps its own drift.
                if (target != null && target.state != 4)
                {
                    posX = target.posX;
                    posY = target.posY - target.hitboxHeight / 2;
                }
                break;

            case 29:
                updateFlash();
                return;

            case 30:
            case 144:
            case 145:
                fadeShards();
                return;

            case 31:
                posY += velY;
                if (tick == 6)
                {
                    // The tick-6 sprite uses mode 1, which the loop below treats as a follower
                    // that copies velY every tick.
                    part = new FlameSprite(posX, posY);
                    part.vy = 0;
                    part.mode = 1;
                    part.variant = 0;
                    part.life = 10;
                    particles.add(part);
                }
                // From tick 8 the effect rises 25 per tick. The mode 1 sprite copies this velY in
                // the loop and rises with it, while mode 0 sprites keep their own vy.
                if (tick == 8) { velY = -25; }
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    part.update();
                    if (part.mode == 1) { part.vy = velY; }
                    if (part.age >= part.life) { particles.remove(part); i--; }
                }
                // Bursts of four rising mode 0 sprites on ticks 2, 5 and 8 (tick below 10 with
                // tick % 3 == 2). Their lives come from Rng.nextRange(12, 20) and their variants
                // from sheet.variantCount.
                if (tick < 10 && tick % 3 == 2)
                {
                    for (int i = 0; i < 4; i++)
                    {
                        part = new FlameSprite(posX + Rng.nextInt(20), posY - Rng.nextBelow(30) + 10);
                        part.vy = -2 - Rng.nextBelow(4);
                        part.mode = 0;
                        part.variant = Rng.nextBelow(sheet.variantCount);
                        part.life = Rng.nextRange(12, 20);
                        particles.add(part);
                    }
                }
                // Ends only after duration and once every sprite has reached its life.
                if (tick >= duration && particles.size() == 0) { markDone(); }
                break;

            case 32:
                // After tick 5 the effect sits on the target's feet instead of moving by velY.
                if (target != null && tick > 5) { posX = target.posX; posY = target.posY; }
                // Spawn ticks are 1 and 2, then every tick with tick % 3 == 2 (5, 8, ...) until
                // duration. Sprites start about 72 units above posY with a positive vy, so they
                // fall toward the effect.
                if (tick < duration && (tick % 3 == 2 || tick < 3))
                {
                    for (int i = 0; i < 4; i++)
                    {
                        part = new FlameSprite(posX + Rng.nextInt(20), posY + Rng.nextBelow(30) - 72);
                        part.vy = 2 + Rng.nextBelow(4);
                        part.mode = 0;
                        part.variant = Rng.nextBelow(sheet.variantCount);
                        part.life = Rng.nextRange(12, 20);
                        particles.add(part);
                    }
                }
                // velY is zeroed at tick 5, so the effect's own motion stops just before target
                // following takes over at tick 6.
                if (tick == 5) { velY = 0; }
                posY += velY;
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    part.update();
                    if (part.mode == 1) { part.vy = velY; }
                    if (part.age >= part.life) { particles.remove(part); i--; }
                }
                if (tick >= duration && particles.size() == 0) { markDone(); }
                break;

            case 33:
                // Every fifth tick spawns type 25 variant 2 in front of the owner at two thirds of
                // its height, raised by jumpHeight. With hitboxHeight 60, (60 / 3 << 1) is 40, and
                // the +10 puts the point 30 above posY - jumpHeight.
                if (tick % 5 == 0)
                {
                    int i = 28;
                    if (direction == 0) { i = -28; }
                    int offsetY = 0;
                    EffectSpawner.spawn((short)25, 2, owner.posX + i, owner.posY - owner.jumpHeight - (owner.hitboxHeight / 3 << 1) + 10, direction, owner);
                }
                if (tick >= duration) { markDone(); }
                break;

            case 35:
                if (tick >= duration && particles.size() == 0) { markDone(); }
                break;

            case 36:
                // Moves while tick <= duration and ends on the next update, when tick is duration
                // + 1.
                if (tick <= duration)
                {
                    posX += velX;
                    posY += velY;
                }
                if (tick > duration) { markDone(); }
                break;

            case 37:
                updateTrail();
                return;

            case 38:
            case 138:
                updateRing();
                return;

            case 39:
                // Hovers 20 units above the target's head each tick.
                if (target != null)
                {
                    posX = target.posX;
                    posY = target.posY - target.hitboxHeight - 20;
                }
                // On ending, hands off to effect 40 with the same kind. With a target, it uses the
                // spawnFx form that also passes heading, layer and kind, and adds effect 108
                // variant 8 at mid body.
                if (tick > duration)
                {
                    markDone();
                    if (target != null)
                    {
                        Screen.spawnFx((short)40, kind, target.posX, target.posY - target.hitboxHeight - 20, target.heading, target.layer, kind, owner);
                        Screen.spawnFx((short)108, 8, target.posX, target.posY - target.hitboxHeight / 2, (byte)0, owner);
                        return;
                    }
                    Screen.spawnFx((short)40, kind, posX, posY, direction, owner);
                    return;
                }
                break;

            case 40:
                {
                    if (target != null)
                    {
                        posX = target.posX;
                        posY = target.posY - target.hitboxHeight - 20;
                        if (tick == 4)
                        {
                            Screen.spawnFx((short)38, 0, target.posX, target.posY - target.hitboxHeight / 2, direction, owner);
                        }
                    }
                    int tile;
                    // On tick 4, unless lowDetail is set, three splash effects go 75 below posY if
                    // the tile 85 below is 0 or 2. Case 113 treats those same two tile values as
                    // open. The tile is only read when lowDetail is false.
                    if (tick == 4 && !Game.lowDetail && ((tile = Game.map.tileAt(posX, posY + 85)) == 0 || tile == 2))
                    {
                        Screen.spawnFx((short)63, 0, posX - 10, posY + 75, direction, owner);
                        Screen.spawnFx((short)110, 0, posX, posY + 75, direction, owner);
                        Screen.spawnFx((short)63, 0, posX + 10, posY + 75, direction, owner);
                    }
                    if (tick > duration) { markDone(); }
                    break;
                }

            case 41:
                // Only kind 1 snaps above the target on the first update and spawns effect 39,
                // which hands off to effect 40 when it ends.
                if (kind == 1 && tick == 1 && target != null)
                {
                    posX = target.posX;
                    posY = target.posY - target.hitboxHeight - 20;
                    Screen.spawnFx((short)39, 0, target.posX, target.posY - target.hitboxHeight - 20, target.heading, target.layer, (byte)0, owner);
                }
                if (tick > duration) { markDone(); }
                break;

            case 44:
                // Every fourth tick spawns type 35 25 units in front of the caster (negated when
                // direction is 0), at two thirds of the caster's height above posY - jumpHeight.
                if (tick % 4 == 0)
                {
                    int i = 25;
                    if (direction == 0) { i = -25; }
                    EffectSpawner.spawn((short)35, 0, caster.posX + i, caster.posY - caster.jumpHeight - (caster.hitboxHeight / 3 << 1) + 10, direction, owner);
                }
                if (tick >= duration) { markDone(); }
                break;

            case 47:
                // Ends as soon as the list is empty, regardless of duration. If no sprites were
                // added, that happens on the first update.
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    part.update();
                    if (part.age >= part.life) { particles.remove(part); i--; }
                }
                if (particles.size() == 0) { markDone(); }
                break;

            case 48:
            case 50:
            case 120:
                // vy grows by one after each update, so sprites accelerate downward. None are
                // removed here, and the effect ends at duration.
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    part.update();
                    part.vy++;
                }
                if (tick >= duration) { markDone(); }
                break;

            case 49:
                // Travels by velX and velY. On arrival it spawns effect 50 at the target's mid
                // height and calls attachEffect(2, target) before ending.
                posX += velX;
                posY += velY;
                if (tick >= duration)
                {
                    Screen.spawnFx((short)50, 0, target.posX, target.posY - target.hitboxHeight / 2, direction, owner);
                    attachEffect(2, target);
                    markDone();
                }
                break;

            case 51:
                if (tick >= duration) { markDone(); }
                break;

            case 54:
                spawnBurst2();
                return;

            case 55:
                // Pinned to the target's feet until duration.
                if (target != null) { posX = target.posX; posY = target.posY; }
                if (tick >= duration) { markDone(); }
                break;

            case 56:
                // At tick 3, a target not in state 4 is moved onto the effect, with targetX and
                // targetY set to the same point so its position and destination agree.
                if (tick == 3 && target != null && target.state != 4)
                {
                    target.posX = posX;
                    target.posY = posY;
                    target.targetX = posX;
                    target.targetY = posY;
                }
                // Clears target.dead when the effect ends.
                if (tick >= duration) { if (target != null) { target.dead = false; } markDone(); }
                break;

            case 59:
                updateBubbles();
                return;

            case 60:
            case 107:
                // Sprites move without being removed, and the effect ends at duration.
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    part.update();
                }
                if (tick >= duration) { markDone(); }
                break;

            case 62:
                // Odd ticks up to duration - 20 add a sprite: tick 1 gets variant 0, tick duration
                // - 20 gets variant 2, and the rest get variant 1. With duration 41, sprites
                // appear on ticks 1, 3, ..., 21, and tick 21 gets variant 2. An even duration - 20
                // gets no variant 2.
                if (tick <= duration - 20 && tick % 2 == 1)
                {
                    part = new FlameSprite(posX, posY);
                    if (tick == 1) { part.variant = 0; }
                    else if (tick == duration - 20) { part.variant = 2; }
                    else { part.variant = 1; }
                    particles.add(part);
                }
                posX += velX;
                if (tick >= duration) { markDone(); }
                break;

            // particles bob between heights 0 and -30
            case 69:
            case 83:
                // Ends on elapsed Game.time measured from waitStart against waitLimit rather than
                // on tick. The bobbing below still runs on the final update.
                if (Game.time - waitStart >= waitLimit) { markDone(); }
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    // Reverses vy at the bounds before stepping. A sprite at py -30 with vy -3
                    // flips to 3 and moves to -27.
                    if ((part.vy > 0 && part.py >= 0) || (part.vy < 0 && part.py <= -30)) { part.vy = -part.vy; }
                    part.py += part.vy;
                }
                return;

            case 70:
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    if ((part.vy > 0 && part.py >= 0) || (part.vy < 0 && part.py <= -30)) { part.vy = -part.vy; }
                    part.py += part.vy;
                }
                // At tick 30 the target is moved to the aim point. This branch does not null-check
                // target.
                if (tick == 30)
                {
                    target.posX = aimX;
                    target.posY = aimY;
                }
                if (tick >= duration) { markDone(); }
                break;

            case 73:
            case 74:
                // Each kind shifts one coordinate of the effect and one of the aim point by speed,
                // in the signs shown. A kind outside 0 to 4 leaves both still.
                if (kind == 3) { posX += speed; aimY += speed; }
                else if (kind == 0) { aimX -= speed; posY += speed; }
                else if (kind == 1) { posX -= speed; aimY -= speed; }
                else if (kind == 2) { aimX += speed; posY -= speed; }
                else if (kind == 4) { aimX += speed; posY += speed; }
                if (tick >= duration) { markDone(); }
                break;

            case 75:
            case 78:
                // Motion starts after tick 10. Kind 1 emits nothing, kind 0 emits one sprite per
                // tick, and other kinds emit Rng.nextRange(1, 4) per tick. Emission continues
                // until duration + 10.
                if (tick > 10) { posX += velX; posY += velY; }
                if (kind != 1 && tick < duration + 10)
                {
                    int count = Rng.nextRange(1, 4);
                    if (kind == 0) { count = 1; }
                    for (int i = 0; i < count; i++)
                    {
                        part = new FlameSprite(posX + Rng.nextInt(4), posY + Rng.nextInt(4));
                        part.variant = Rng.nextBelow(3);
                        part.vy = -1 + Rng.nextBelow(3);
                        part.vx = Rng.nextInt(2);
                        part.life = 8 + Rng.nextBelow(4);
                        particles.add(part);
                    }
                }
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    part.update();
                    // Gravity is applied after each sprite's own update, so the change in vy shows
                    // up on the next tick.
                    part.vy++;
                    if (part.age >= part.life) { particles.remove(part); i--; }
                }
                // Ends only 10 ticks past duration and once every sprite has expired, matching the
                // emission window above.
                if (tick >= duration + 10 && particles.size() == 0) { markDone(); }
                break;

            case 76:
                for (int i = 0; i < particles.size(); i++)
                {
                    // Same ageing as case 47: the effect ends once the list is empty, whatever
                    // duration is.
                    part = (FlameSprite)particles.get(i);
                    part.update();
                    if (part.age >= part.life) { particles.remove(part); i--; }
                }
                if (particles.size() == 0) { markDone(); }
                break;

            case 79:
                posY += velY;
                if (tick >= duration) { markDone(); }
                break;

            case 84:
                // Past its life a sprite plays a short fade. With life 10 it switches to variant 2
                // at age 12 and variant 3 at age 14, and is removed at age 16. Because the test is
                // age > life, age 11 changes nothing.
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    part.update();
                    if (part.age > part.life)
                    {
                        if (part.age - part.life == 2) { part.variant = 2; }
                        if (part.age - part.life == 4) { part.variant = 3; }
                        if (part.age - part.life == 6) { particles.remove(part); i--; }
                    }
                }
                if (particles.size() == 0 && tick >= duration) { markDone(); }
                break;

            case 85:
                fadeShardsLate();
                return;

            case 87:
            case 128:
                // Same ballistic step as case 6, but position is in hundredths here, which is why
                // type 128 spawns effect 92 at posX / 100. For example, 12345 becomes 123.
                posX += velX;
                posY += velY;
                velY += speed;
                if (tick >= duration)
                {
                    if (effectType == 128)
                    {
                        Screen.spawnFx((short)92, 0, posX / 100, posY / 100, direction, owner);
                    }
                    markDone();
                }
                break;

            case 88:
                posY += velY;
                // While the effect is at rest, it starts falling at 3 per tick the first time
                // frameTable[tick] is 4. The lookup runs before the end check, so it can read
                // index duration and the table needs duration + 1 entries.
                if (velY == 0 && frameTable[tick] == 4) { velY = 3; }
                if (tick >= duration) { markDone(); }
                break;

            case 93:
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    part.update();
                    // Gravity after update, the same as case 75, but the effect ends as soon as
                    // every sprite has expired.
                    part.vy++;
                    if (part.age >= part.life) { particles.remove(part); i--; }
                }
                if (tick > 0 && particles.size() == 0) { markDone(); }
                break;

            case 95:
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    part.update();
                    // A sprite that has risen more than 60 above restY snaps back to restY and
                    // loops. This branch has no markDone call.
                    if (part.py < part.restY - 60)
                    {
                        part.py = part.restY;
                    }
                }
                return;

            // shots fly out, then stick to the target until the time limit runs out
            case 96:
                for (int i = 0; i < particles.size(); i++)
                {
                    shot = (BombSprite)particles.get(i);
                    shot.age++;
                    // A shot flies by its velocity for life ticks. After that it is pinned to the
                    // target's mid height on every update.
                    if (shot.age < shot.life)
                    {
                        shot.shotX += shot.velX;
                        shot.shotY += shot.velY;
                    }
                    else
                    {
                        if (target != null)
                        {
                            shot.velX = 0;
                            shot.velY = 0;
                            shot.shotX = target.posX;
                            shot.shotY = target.posY - target.hitboxHeight / 2;
                        }
                        // If the target is missing, in state 4 or done, all shots are cleared and
                        // the effect ends. The empty list then stops the loop.
                        if (target == null || target.state == 4 || target.isDone()) { particles.clear(); markDone(); }
                    }
                }
                // When the time limit passes, each remaining shot becomes three type-4 bursts in a
                // zigzag. j = 0, 1, 2 give offsets (-20, -20), (0, 0) and (20, -20).
                if (Game.time - startTime >= counter)
                {
                    for (int i = 0; i < particles.size(); i++)
                    {
                        shot = (BombSprite)particles.get(i);
                        for (int j = 0; j < 3; j++)
                        {
                            Screen.spawnFx((short)4, 0, shot.shotX - 20 + j * 20, shot.shotY - 20 + j % 2 * 20, direction, owner);
                        }
                    }
                    particles.clear();
                    markDone();
                }
                break;

            case 97:
                posX += velX;
                posY += velY;
                // Effect 35 hits the target exactly at duration, and the effect itself ends five
                // ticks later.
                if (tick == duration && target != null)
                {
                    Screen.spawnFx((short)35, 0, target.posX, target.posY - target.hitboxHeight / 2, direction, owner);
                }
                if (tick >= duration + 5) { markDone(); }
                break;

            case 98:
            case 99:
                // Emits every third tick up to duration - 5. The end check runs before ageing, so
                // the effect ends only on an update that starts with an empty list.
                if (tick % 3 == 0 && tick <= duration - 5)
                {
                    part = new FlameSprite(posX + Rng.nextInt(30), posY + Rng.nextInt(10));
                    particles.add(part);
                }
                if (tick >= duration && particles.size() == 0) { markDone(); }
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    part.age++;
                    // Each sprite lives five updates and is removed when its age reaches 5.
                    if (part.age >= 5) { particles.remove(part); i--; }
                }
                return;

            case 101:
            case 104:
                // Two upward bursts, on ticks 3 and 6, with Rng.nextRange(4, 7) sprites each.
                // Removal uses age > life, so a sprite survives one update longer than in the
                // cases that use >=.
                if (tick == 3 || tick == 6)
                {
                    int count = Rng.nextRange(4, 7);
                    for (int i = 0; i < count; i++)
                    {
                        part = new FlameSprite(posX + Rng.nextInt(20), posY + Rng.nextInt(10));
                        part.life = Rng.nextRange(8, 11);
                        part.vy = -Rng.nextRange(5, 7);
                        particles.add(part);
                    }
                }
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    part.update();
                    if (part.age > part.life) { particles.remove(part); i--; }
                }
                if (particles.size() == 0 && tick >= duration) { markDone(); }
                break;

            case 102:
                if (target != null)
                {
                    // Kind 0 sits 6 units right of the target and any other kind 6 units left,
                    // both 14 below the target's mid height.
                    if (kind == 0) { posX = target.posX + 6; }
                    else { posX = target.posX - 6; }
                    posY = target.posY - target.hitboxHeight / 2 + 14;
                }
                if (tick >= duration) { markDone(); }
                break;

            case 103:
                // drawMode is set to -1 at tick 15 and stays that way until the effect ends.
                if (tick == 15) { drawMode = -1; }
                if (tick >= duration) { markDone(); }
                break;

            case 106:
                // While active, a target found in state 4 is put back into state 2 with
                // currentFrame 10, checked on every update.
                if (target != null && target.state == 4) { target.state = 2; target.currentFrame = 10; }
                if (tick >= duration) { markDone(); }
                break;

            case 108:
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    // vy grows only on even ages (0, 2, 4, ...), so these sprites fall at half the
                    // rate of the cases that add one every tick.
                    if (part.age % 2 == 0) { part.vy++; }
                    part.update();
                }
                if (tick >= duration) { markDone(); }
                break;

            case 110:
            case 115:
                updateSparks();
                return;

            case 111:
                // The effect follows the target's feet. Sprites are spawned around the origin
                // rather than at posX/posY, and are removed once py drops below -210.
                if (target != null) { posX = target.posX; posY = target.posY; }
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    part.update();
                    if (part.py < -210) { particles.removeAt(i); i--; }
                }
                // Three fast rising sprites on every odd tick, each with vy -Rng.nextRange(12,
                // 20).
                if (tick % 2 == 1)
                {
                    for (int i = 0; i < 3; i++)
                    {
                        part = new FlameSprite(Rng.nextInt(20), -5 + Rng.nextBelow(10));
                        part.vy = -Rng.nextRange(12, 20);
                        part.variant = Rng.nextBelow(sheet.variantCount);
                        particles.add(part);
                    }
                }
                if (tick >= duration) { markDone(); }
                break;

            case 112:
                // Over the last six ticks, phase ramps toward 3. With duration 20, tick 14 gives 3
                // - 6 / 2 = 0, ticks 15 and 16 give 1, ticks 17 and 18 give 2, and ticks 19 and 20
                // give 3.
                if (tick >= duration - 6) { phase = 3 - (duration - tick) / 2; }
                else { phase = 0; }
                if (tick >= duration) { markDone(); }
                break;

            // rings of particles spiral outward; those landing on blocked tiles are dropped
            case 113:
                // Effect 63 variant 3 marks the centre once, on the first update.
                if (tick == 1) { Screen.spawnFx((short)63, 3, posX, posY, direction, owner); }
                // Each tick below 8 adds one ring. There are 4 sprites by default, kind 1 has 5
                // with the first highlighted, and kind 2 has 8 with every even one highlighted.
                // step divides 360 evenly (90, 72 or 45), and a random offset within one step
                // rotates the ring.
                if (tick < 8)
                {
                    int first = 0;
                    int count = 4;
                    int highlighted = -1;
                    if (kind == 1) { count = 5; highlighted = 0; }
                    else if (kind == 2) { count = 8; }
                    int step = 360 / count;
                    int offset = Rng.nextBelow(step);
                    for (int k = 0; k < count; k++)
                    {
                        part = new FlameSprite();
                        // Positions are kept in thousandths. The radius grows with tick, scaled by
                        // speed horizontally and by speed - 4 vertically, so each ring is wider
                        // than it is tall. The angle advances 5 per tick, which gives the spiral.
                        part.px = posX * 1000 + Rng.cos(Rng.wrapAngle(offset + step * k) + tick * 5) * tick * speed;
                        part.py = posY * 1000 + Rng.sin(Rng.wrapAngle(offset + step * k) + tick * 5) * tick * (speed - 4);
                        int spawnTick = tick;
                        part.mode = 0;
                        part.style = 1;
                        if (kind == 2)
                        {
                            if (k % 2 == 0) { part.variant = 1; }
                        }
                        else if (highlighted == k) { part.variant = 1; }
                        particles.add(part);
                    }
                }
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    part.age++;
                    // On a sprite's first aged update, a mode 0 sprite over a tile other than 0 or
                    // 2 is flagged expired. Otherwise it spawns effect 66, variant 0 when
                    // highlighted and 1 when not. Any sprite also spawns effect 110 when
                    // Rng.nextBelow(6) returns 0.
                    if (part.age == 1)
                    {
                        if (part.mode == 0)
                        {
                            int tile;
                            if ((tile = Game.map.tileAt(part.px / 1000, part.py / 1000)) != 0 && tile != 2) { part.expired = true; }
                            else
                            {
                                Screen.spawnFx((short)66, (part.variant == 1) ? 0 : 1, part.px / 1000, part.py / 1000, direction, owner);
                            }
                        }
                        if (Rng.nextBelow(6) == 0)
                        {
                            Screen.spawnFx((short)110, (part.variant == 1) ? 0 : 1, part.px / 1000, part.py / 1000, direction, owner);
                        }
                    }
                    // A sprite shows each sheet frame for three updates. With frameCount 4 it is
                    // removed at age 12, and expired sprites go at once.
                    if ((part.age / 3) >= sheet.frameCount || part.expired)
                    {
                        particles.remove(part);
                        i--;
                    }
                }
                if (tick >= duration && particles.size() == 0) { markDone(); }
                break;

            case 114:
                posX += velX;
                if (tick >= duration) { markDone(); }
                break;

            case 116:
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    part.update();
                    if (part.age >= part.life) { particles.remove(part); i--; }
                }
                // Two emitters. On ticks 1, 6, 11, ... a longer-lived sprite (life 12 to 18 via
                // nextRange) appears when a Rng.nextBelow(2) roll is 0. On ticks 1, 5, 9, ... a
                // short-lived one (life 4 to 7) always appears.
                if (tick % 5 == 1 && tick < duration && Rng.nextBelow(2) == 0)
                {
                    part = new FlameSprite();
                    part.px = posX + Rng.nextInt(10);
                    part.py = posY + Rng.nextBelow(20);
                    part.vx = Rng.nextInt(3);
                    part.vy = -Rng.nextRange(3, 7);
                    part.life = Rng.nextRange(12, 18);
                    particles.add(part);
                }
                if (tick % 4 == 1 && tick < duration)
                {
                    part = new FlameSprite();
                    part.px = posX + Rng.nextInt(15);
                    part.py = posY + Rng.nextBelow(20);
                    part.vx = Rng.nextInt(3);
                    part.vy = -Rng.nextRange(3, 7);
                    part.life = Rng.nextRange(4, 7);
                    particles.add(part);
                }
                if (tick >= duration && particles.size() == 0) { markDone(); }
                break;

            case 117:
                if (tick >= duration) { markDone(); }
                break;

            case 119:
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    part.update();
                    if (part.age >= part.life) { particles.removeAt(i); i--; }
                }
                // Every third tick before duration, a sprite moves 6 per tick toward the facing
                // side (negative when direction is 0), and lives as many updates as frameTable has
                // entries.
                if (tick % 3 == 0 && tick < duration)
                {
                    part = new FlameSprite();
                    part.px = posX;
                    part.py = posY;
                    if (direction == 0) { part.vx = -6; }
                    else { part.vx = 6; }
                    part.life = frameTable.length;
                    particles.add(part);
                }
                if (tick >= duration && particles.size() == 0) { markDone(); }
                break;

            // stage 0: rise and slow down, 1: wait, 2: shot flies from the owner, 3: final shot
            case 126:
                for (int i = 0; i < particles.size(); i++)
                {
                    shot = (BombSprite)particles.get(i);
                    shot.update();
                    if (shot.age >= shot.life) { particles.removeAt(i); i--; }
                }
                // The stages are tested from 2 down to 0, so a stage set in one block is not acted
                // on by a later block in the same update. Stage 3 begins once the stage 2 shot has
                // expired: a slow rising shot plus two effect-108 variant 7 sparks 4 units either
                // side.
                if (stage == 2 && particles.size() == 0)
                {
                    stage = 3;
                    shot = new BombSprite();
                    shot.speed = 1;
                    shot.life = 8;
                    shot.shotX = posX / 100;
                    shot.shotY = posY / 100;
                    shot.velY = -4;
                    particles.add(shot);
                    Screen.spawnFx((short)108, 7, posX / 100 - 4, posY / 100, direction, owner);
                    Screen.spawnFx((short)108, 7, posX / 100 + 4, posY / 100, direction, owner);
                }
                if (stage == 1)
                {
                    // Waits 8 updates after stopping (phase 1 through 8). It then fires a shot
                    // from 15 above the owner's feet toward the effect and sets owner.deathDone.
                    phase++;
                    if (phase == 8)
                    {
                        stage = 2;
                        startX = owner.posX;
                        startY = owner.posY - 15;
                        shot = new BombSprite();
                        // Effect coordinates are in hundredths here, so they are divided by 100 to
                        // match the owner's units before the deltas are taken.
                        int dx = posX / 100 - startX;
                        int dy = posY / 100 - startY;
                        shot.speed = 0;
                        setShotVelocity(dx, dy, shot, startX, startY, posX / 100, posY / 100);
                        particles.add(shot);
                        owner.deathDone = true;
                    }
                }
                if (stage == 0)
                {
                    posX += velX;
                    posY += velY;
                    velY += speed;
                    // The effect rises with velY pulled toward zero by speed. When velY reaches 0
                    // or above, it stops, speed is reset to 6, and effect 85 spawns with an extra
                    // 500 argument.
                    if (velY >= 0)
                    {
                        velX = 0;
                        velY = 0;
                        speed = 6;
                        stage = 1;
                        Screen.spawnFx((short)85, 0, posX / 100, posY / 100, 500, direction, owner);
                        phase = 0;
                    }
                }
                if (tick >= duration) { markDone(); }
                break;

            case 127:
                if (tick < 4)
                {
                    // For the first three updates, the owner holds frame 33 and faces the effect's
                    // direction.
                    owner.currentFrame = 33;
                    int targetX = target != null ? target.posX : 0;
                    int ownerX = owner.posX;
                    owner.facing = direction;
                }
                posX += velX;
                posY += velY;
                if (tick >= duration)
                {
                    // If kind's last digit is above 3, the target gets an overlay, the heavy one
                    // when kind >= 10. Otherwise the effect hands off to 128 (kind >= 10) or 126,
                    // passing phase and the target as owner. For example, kind 14 gives the heavy
                    // overlay, kind 12 gives effect 128, and kind 2 gives effect 126.
                    if (kind % 10 > 3)
                    {
                        if (target != null)
                        {
                            if (kind >= 10) { target.overlay = Assets.overlayHeavy; }
                            else { target.overlay = Assets.overlayLight; }
                        }
                    }
                    else if (kind >= 10)
                    {
                        Screen.spawnFx((short)128, phase, posX, posY, (byte)0, target);
                    }
                    else
                    {
                        Screen.spawnFx((short)126, phase, posX, posY, (byte)0, target);
                    }
                    markDone();
                }
                break;

            case 130:
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    // Sprites move by their own velocity and are removed once py reaches -60.
                    // Every tenth tick, five new ones start with vy -4.
                    part.px += part.vx;
                    part.py += part.vy;
                    if (part.py <= -60) { particles.removeAt(i); i--; }
                }
                if (tick % 10 == 0)
                {
                    for (int i = 0; i < 5; i++)
                    {
                        part = new FlameSprite();
                        part.px = Rng.nextInt(15);
                        part.py = 10 - Rng.nextBelow(40);
                        part.mode = 1 + Rng.nextBelow(3);
                        part.vy = -4;
                        part.variant = Rng.nextBelow(12);
                        particles.add(part);
                    }
                }
                // Stays alive while the elapsed Game.time divided by 1000 is below counter and a
                // target exists. With counter 3, it lasts until the difference reaches 3000.
                if ((Game.time - startTime) / 1000L < counter && target != null) { break; }
                markDone();
                break;

            case 131:
            case 152:
                if ((Game.time - startTime) / 1000L < counter && target != null) { break; }
                markDone();
                break;

            case 132:
                posX += velX;
                // Kind 1 subtracts 2 from velX per tick while velX <= 20. Direction 2 adds the 2
                // back, so its speed does not change.
                if (kind == 1 && velX <= 20)
                {
                    velX -= 2;
                    if (direction == 2) { velX += 2; }
                }
                if (tick >= duration) { markDone(); }
                break;

            case 135:
                posX += velX;
                // velX halves each tick with integer division. Starting at 40, the effect moves
                // 40, 20, 10, 5, 2 and 1, travelling 78 before velX reaches 0.
                velX /= 2;
                if (tick >= duration) { markDone(); }
                break;

            case 137:
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    // Sprites shift by the effect's velX rather than their own velocity, and age
                    // out at their life.
                    part.px += velX;
                    part.age++;
                    if (part.age >= part.life) { particles.removeAt(i); i--; }
                }
                if (tick >= duration) { markDone(); }
                break;

            case 140:
            case 167:
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    // Sprites do not move on their own. Each update, a sprite jumps to a fresh
                    // spot near the effect when Rng.nextBelow(3) returns 0.
                    if (Rng.nextBelow(3) == 0)
                    {
                        part.px = posX + Rng.nextInt(3);
                        part.py = posY + Rng.nextInt(3);
                    }
                }
                if (tick >= duration) { markDone(); }
                break;

            case 143:
                posY += velY;
                // An upward velY decays by one per tick until it reaches zero. A downward velY is
                // left unchanged.
                if (velY < 0) { velY++; }
                if (tick >= duration) { markDone(); }
                break;

            case 146:
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    part.update();
                }
                if (tick >= duration) { markDone(); }
                break;

            case 147:
                updateEmitter();
                return;

            case 150:
                // Sits on top of the target's head and uses the same seconds-style limit as case
                // 131.
                if (target != null) { posX = target.posX; posY = target.posY - target.hitboxHeight; }
                if ((Game.time - startTime) / 1000L < counter && target != null) { break; }
                markDone();
                break;

            // particles wrap around horizontally inside the visible area
            case 153:
                // Timeline: phase becomes 1 at tick 20 and 2 at tick 40, and the effect starts
                // rising at 1 per tick from tick 50 and at 2 per tick from tick 60.
                if (tick == 20) { phase = 1; }
                else if (tick == 40) { phase = 2; }
                else if (tick == 50) { velY = -1; }
                else if (tick == 60) { velY = -2; }
                // Sideways jitter: after tick 50 a new Rng.nextRangeSigned(1, 2) velocity is drawn
                // when nextBelow(6) is 0, and before that when nextBelow(10) is 0. Otherwise velX
                // is 0 for the update.
                if (tick >= 50)
                {
                    if (Rng.nextBelow(6) == 0) { velX = Rng.nextRangeSigned(1, 2); }
                    else { velX = 0; }
                }
                else if (Rng.nextBelow(10) == 0) { velX = Rng.nextRangeSigned(1, 2); }
                else { velX = 0; }
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    part.update();
                    // Sprites leaving the visible area wrap to the other side by one
                    // Display.width.
                    if (part.px < BaseScreen.bounds.left) { part.px += Display.width; }
                    else if (part.px > BaseScreen.bounds.left + Display.width) { part.px -= Display.width; }
                    if (part.age >= part.life) { particles.removeAt(i); i--; }
                }
                // From tick 140 to 180, each 10-unit column across the screen may drop a sprite
                // from posY with a 1-in-4 roll. Display.width 240 gives 23 columns. With vy 5 and
                // life about Display.height / 5, a sprite falls roughly one screen height.
                if (tick >= 140 && tick <= 180)
                {
                    for (int i = 0; i < Display.width / 10 - 1; i++)
                    {
                        if (Rng.nextBelow(4) == 0)
                        {
                            part = new FlameSprite(BaseScreen.bounds.left + 5 + i * 10 + Rng.nextBelow(3), posY);
                            part.vy = 5;
                            part.vx = Rng.nextInt(2);
                            part.life = Display.height / 5 + Rng.nextInt(10);
                            part.variant = Rng.nextBelow(9);
                            particles.add(part);
                        }
                    }
                }
                posX += velX;
                posY += velY;
                if (tick >= duration && particles.size() == 0) { markDone(); }
                break;

            // particles circle around the effect while the radius shrinks
            case 154:
            case 155:
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    // part.mode is reused as each sprite's angle and grows by 30 per tick, so a
                    // full circle takes 12 updates. speed scales the radius.
                    part.px = Rng.cos(Rng.wrapAngle(part.mode)) * speed / 1000 + posX;
                    part.py = Rng.sin(Rng.wrapAngle(part.mode)) * speed / 1000 + posY;
                    part.mode += 30;
                }
                speed -= 2;
                if (tick >= duration) { markDone(); }
                break;

            case 156:
                // Ends when the elapsed Game.time divided by 100 reaches counter, or when the
                // target is gone. With counter 50, that means a difference of 5000. startY rises
                // by velY, and velY decays toward zero.
                if ((Game.time - startTime) / 100L >= counter || target == null) { markDone(); }
                if (target != null) { posX = target.posX; posY = target.posY - target.hitboxHeight; }
                startY += velY;
                if (velY < 0) { velY++; }
                break;

            case 157:
                posX += velX;
                if (tick >= duration) { markDone(); }
                break;

            case 158:
                // Stream one spawns every third tick before tick 30 and every tick from 30 on.
                // Stream two is mirrored to the other side of the drift and runs from tick 30.
                if (tick % 3 == 0 || tick >= 30)
                {
                    Screen.spawnFx((short)108, (byte)Rng.nextRange(7, 9), posX - drift * 5, posY + 5, (byte)0, owner);
                }
                if (tick >= 30)
                {
                    Screen.spawnFx((short)108, (byte)Rng.nextRange(7, 9), posX + drift * 5, posY - 5, (byte)0, owner);
                }
                // During ticks 30 to 36, the effect accelerates upward by 3 per tick and sideways
                // by -drift per tick.
                if (tick >= 30 && tick <= 36)
                {
                    velY -= 3;
                    velX -= drift;
                }
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    part.update();
                    if (part.px < BaseScreen.bounds.left) { part.px += Display.width; }
                    else if (part.px > BaseScreen.bounds.left + Display.width) { part.px -= Display.width; }
                    if (part.age >= part.life) { particles.removeAt(i); i--; }
                }
                // drawMode is set to 0 at tick 50.
                if (tick == 50) { drawMode = 0; }
                if (tick >= 40 && tick <= 48 && tick % 2 == 0 && !Game.lowDetail)
                {
                    // Five effect-120 spawns on even ticks 40 to 48, a fifth of the screen apart,
                    // starting 20 in from the left edge or mirrored from the right when direction
                    // is 2. With width 240, the x offsets are 20, 68, 116, 164 and 212.
                    int spawnX = BaseScreen.bounds.left + 20 + (tick - 40) / 2 * (Display.width / 5);
                    if (direction == 2)
                    {
                        spawnX = BaseScreen.bounds.left + Display.width - 20 - (tick - 40) / 2 * (Display.width / 5);
                    }
                    Screen.spawnFx((short)120, 0, spawnX, BaseScreen.bounds.top + 50, direction, owner);
                }
                if (tick >= 50 && tick <= 54 && tick % 2 == 0)
                {
                    // Three more on ticks 50, 52 and 54, a third of the screen apart and 30 below
                    // the top.
                    int spawnX = BaseScreen.bounds.left + 40 + (tick - 50) / 2 * (Display.width / 3);
                    if (direction == 2)
                    {
                        spawnX = BaseScreen.bounds.left + Display.width - 20 - (tick - 50) / 2 * (Display.width / 3);
                    }
                    Screen.spawnFx((short)120, 0, spawnX, BaseScreen.bounds.top + 30, direction, owner);
                }
                // From tick 40 to 90, the same column rain as case 153 starts 10 above the top of
                // the screen.
                if (tick >= 40 && tick <= 90)
                {
                    for (int i = 0; i < Display.width / 10 - 1; i++)
                    {
                        if (Rng.nextBelow(4) == 0)
                        {
                            part = new FlameSprite(BaseScreen.bounds.left + 5 + i * 10 + Rng.nextBelow(3), BaseScreen.bounds.top - 10);
                            part.vy = 5;
                            part.vx = Rng.nextInt(2);
                            part.life = Display.height / 5 + Rng.nextInt(10);
                            part.variant = Rng.nextBelow(9);
                            particles.add(part);
                        }
                    }
                }
                posX += velX;
                posY += velY;
                if (tick >= duration && particles.size() == 0) { markDone(); }
                break;

            case 160:
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    part.px += part.vx;
                    part.py += part.vy;
                    // vy is set after the move, so it applies on the next update: down 1 during
                    // ticks 6 to 12 and up 1 otherwise. After tick 10 the first and last sprites
                    // expire, and inner ones flicker between variants 2 and 3.
                    if (tick >= 6 && tick <= 12) { part.vy = 1; }
                    else { part.vy = -1; }
                    if (tick > 10)
                    {
                        if (i != 0 && i != particles.size() - 1) { part.variant = 2 + Rng.nextBelow(2); }
                        else { part.expired = true; }
                    }
                    else if (tick > 14 && i == 1) { part.expired = true; }
                }
                if (tick >= duration) { markDone(); }
                break;

            case 161:
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    part.update();
                    if (part.age >= part.life) { particles.removeAt(i); i--; }
                }
                // Before tick 20 - frameOffset, velX may flip sign when Rng.nextBelow(4) is 0.
                // After that, both velocities decay by one per tick, with velY decaying only while
                // it is negative.
                if (tick < 20 - frameOffset)
                {
                    if (Rng.nextBelow(4) == 0) { velX = -velX; }
                }
                else
                {
                    if (velX > 0) { velX--; }
                    if (velX < 0) { velX++; }
                    if (velY < 0) { velY++; }
                }
                // One burst at tick 20 + anchor - frameOffset. Sprite positions are in hundredths
                // (posX * 100), and each sprite lives 6 + Rng.nextBelow(3) updates.
                if (tick == 20 + anchor - frameOffset)
                {
                    int count = 7 + Rng.nextBelow(3);
                    for (int i = 0; i < count; i++)
                    {
                        part = new FlameSprite();
                        part.px = posX * 100 + Rng.nextInt(200);
                        part.py = posY * 100 + Rng.nextInt(200);
                        part.vx = Rng.nextInt(200);
                        part.vy = Rng.nextInt(200);
                        part.variant = 2 + Rng.nextBelow(2);
                        part.life = 6 + Rng.nextBelow(3);
                        particles.add(part);
                    }
                }
                posX += velX;
                posY += velY;
                if (tick >= duration && particles.size() == 0) { markDone(); }
                break;

            case 162:
                // Vertical motion stops at tick 20. Effect 10 appears over the target at ticks
                // 100, 105 and 110.
                if (tick == 20) { velY = 0; }
                if (tick == 100 || tick == 105 || tick == 110)
                {
                    Screen.spawnFx((short)10, 0, target.posX, target.posY - target.jumpHeight - target.hitboxHeight / 2, direction, target);
                }
                // For ticks 31 to 119, target.jumpHeight is (tick - 20) / 10, rising from 1 to 9.
                if (tick > 30 && tick < 120) { target.jumpHeight = (tick - 20) / 10; }
                posY += velY;
                posX += velX;
                // At tick 114 the effect relaunches from the target's mid height in hundredths,
                // with velX 50 (or -50 when the target faces 0) and velY -15.
                if (tick == 114)
                {
                    posX = target.posX * 100;
                    posY = (target.posY - target.jumpHeight - target.hitboxHeight / 2) * 100;
                    velX = 50;
                    if (target.facing == 0) { velX = -50; }
                    velY = -15;
                }
                if (tick >= duration)
                {
                    // If the target is the session player, the menu opens on the root page with
                    // mode 1 and selection 0, the player's motion is reset, and the game
                    // refreshes. The rain stops in either case.
                    if (target == Screen.session)
                    {
                        Player2.started = true;
                        Game.menu.mode = 1;
                        Game.menu.open(Game.rootPage);
                        Game.menu.selection = 0;
                        Screen.session.resetMotion();
                        Game.refresh();
                    }
                    Screen.stopRain();
                    markDone();
                }
                break;

            case 163:
                if (tick >= duration) { markDone(); }
                break;

            case 164:
                {
                    // displayFrame cycles through 0, 1 and 2 on every update.
                    displayFrame++;
                    if (displayFrame > 2) { displayFrame = 0; }
                    boolean finished = true;
                    for (int i = 0; i < particles.size(); i++)
                    {
                        part = (FlameSprite)particles.get(i);
                        // Age 0 marks a moving sprite. At duration it is switched to age 1 to
                        // start a fade, which removes it when (age - 1) / 2 reaches 5, at age 11.
                        // Sprites with negative age block nothing, so the effect ends once every
                        // sprite is negative or the list is empty.
                        if (part.age == 0)
                        {
                            finished = false;
                            if (tick >= duration) { part.age = 1; }
                            else
                            {
                                part.px += part.vx;
                                part.py += part.vy;
                            }
                        }
                        else if (part.age > 0)
                        {
                            part.age++;
                            if ((part.age - 1) / 2 >= 5)
                            {
                                part.age = -1;
                                particles.remove(part);
                                i--;
                            }
                            finished = false;
                        }
                    }
                    if (finished) { markDone(); }
                    break;
                }

            case 165:
                // displayFrame cycles 0 to 3, advancing on even Game.frameCount values. The effect
                // ends once owner.specialState is no longer 5.
                if (Game.frameCount % 2 == 0) { displayFrame++; }
                if (displayFrame > 3) { displayFrame = 0; }
                if (owner.specialState != 5)
                {
                    markDone();
                }
                break;

            case 166:
                frame++;
                // frame runs up to frameSequence.length, one past the last index, before the
                // effect ends. The guard below keeps frameSequence from being read with an index
                // beyond length - 1.
                if (frame > frameSequence.length) { frame = 0; markDone(); }
                if (frame < frameSequence.length) { displayFrame = frameSequence[frame]; }
                break;

            case 168:
                // Same gravity pattern as case 48: vy grows after each update, and the effect ends
                // at duration without removing sprites.
                for (int i = 0; i < particles.size(); i++)
                {
                    part = (FlameSprite)particles.get(i);
                    part.update();
                    part.vy++;
                }
                if (tick >= duration) { markDone(); }
                break;

            default:
                // Any type without its own branch acts as a plain timer ending at duration.
                if (tick >= duration) { markDone(); }
                break;
        }
    }
}
