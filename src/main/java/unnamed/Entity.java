/*
 * Holds position, velocity and homing state for a moving game object, and applies hit effects to
 * Character targets. configure and configureWith split an offset into a per-step velocity and a
 * step count. advance then moves by that velocity each tick, while steerToward instead homes on a
 * target, using maxSteps as a cap and calling onArrive when it stops. applyMode and setPhase write
 * stun, knockback and state onto the target. drawLayer and lookupValue read three fixed 24-entry
 * tables filled by the instance initializer, so every index passed to them must stay within 0..23.
 */
package unnamed;

/**
 * Base class for moving game objects. Subclasses override the render,
 * update and arrival hooks.
 */
public class Entity {

    public int pendingState;
    public int heightHint;
    public int maxSteps;
    public int posX, posY, limitX, limitY;
    public int ticks;
    public int repeatCount;
    public int scaleBase;
    public int velocityX, velocityY;
    public int baseX;
    public int hitCount;
    public int baseY;
    public int retryCount;
    public int waitTicks;
    /**
     * Holds degrees: steerToward changes it in 15-degree turns through RandomUtil.wrapAngle and
     * compares it with RandomUtil.angle results.
     */
    public int turnRate;
    public byte mode;
    public int spanX;
    public int spanY;
    public short speedLevel;
    /**
     * updateSide sets it to 0 or 2, and applyMode gives knockback a negative sign for 0 and a
     * positive sign for any other value.
     */
    public byte side;
    public int lifetime;
    public long timestamp;
    public int[] buffer;
    public boolean visible;
    public boolean finished;
    public boolean dirty;
    public Sprite frontLayer, backLayer, shadowLayer, glowLayer, overlayLayer;
    public Character target, owner;
    public boolean paused;
    public byte stage;
    public ObjectList listener;
    public int stepCount;
    /**
     * heading is the current direction; deltaX and deltaY are the last speed-scaled components;
     * speed grows in steerToward.
     */
    public int heading, deltaX, deltaY, speed;
    private int[] stepTable;
    private int[] bandTable;
    private int[] levelTable;

    {
        pendingState = 0;
        waitTicks = 0;
        mode = 0;
        stage = 1;
        stepCount = 0;
        phase = 0;
        dirty = false;
        // Within each group of six indices this table repeats 0, 0, 2, 1, 1, 2.
        stepTable = new int[24];
        stepTable[2] = 2;
        stepTable[3] = 1;
        stepTable[4] = 1;
        stepTable[5] = 2;
        stepTable[8] = 2;
        stepTable[9] = 1;
        stepTable[10] = 1;
        stepTable[11] = 2;
        stepTable[14] = 2;
        stepTable[15] = 1;
        stepTable[16] = 1;
        stepTable[17] = 2;
        stepTable[20] = 2;
        stepTable[21] = 1;
        stepTable[22] = 1;
        stepTable[23] = 2;
        bandTable = new int[24];
        bandTable[0] = 2;
        bandTable[1] = 2;
        bandTable[2] = 3;
        bandTable[3] = 3;
        bandTable[4] = 3;
        bandTable[5] = 4;
        bandTable[6] = 5;
        bandTable[7] = 5;
        bandTable[8] = 5;
        bandTable[9] = 5;
        bandTable[10] = 5;
        bandTable[11] = 1;
        bandTable[17] = 7;
        bandTable[18] = 6;
        bandTable[19] = 6;
        bandTable[20] = 6;
        bandTable[21] = 6;
        bandTable[22] = 6;
        bandTable[23] = 2;
        // Index 12 is left at 0, and lookupValue returns that value for angles 180 to 194.
        levelTable = new int[24];
        levelTable[0] = 12;
        levelTable[1] = 11;
        levelTable[2] = 10;
        levelTable[3] = 9;
        levelTable[4] = 8;
        levelTable[5] = 7;
        levelTable[6] = 6;
        levelTable[7] = 5;
        levelTable[8] = 4;
        levelTable[9] = 3;
        levelTable[10] = 2;
        levelTable[11] = 1;
        levelTable[13] = 23;
        levelTable[14] = 22;
        levelTable[15] = 21;
        levelTable[16] = 20;
        levelTable[17] = 19;
        levelTable[18] = 18;
        levelTable[19] = 17;
        levelTable[20] = 16;
        levelTable[21] = 15;
        levelTable[22] = 14;
        levelTable[23] = 13;
    }

    public int phase;

    public Entity() {
    }

    public void render(Canvas c) {
    }

    public void renderAt(Canvas c, int offsetX, int offsetY) {
    }

    public boolean isActive() {
        return true;
    }

    /**
     * Plain Euler step: position moves by the velocity that configure stored, with no bounds check
     * against limitX or limitY.
     */
    public void advance() {
        ticks++;
        posX += velocityX;
        posY += velocityY;
    }

    public void attachListener(ObjectList list) {
    }

    public final Projectile configure(int dx, int dy, Projectile p) {
        int qi;
        // Zero components are replaced by 1, so a purely horizontal or vertical offset still gets
        // a nonzero step on both axes.
        if (dy == 0) {
            dy = 1;
        }
        if (dx == 0) {
            dx = 1;
        }
        // scaleBase must be nonzero or this division throws. For example, a quotient of 5 with
        // dx=300 and dy=400 gives steps of 60 and 80. Because the division truncates, dx=7 with a
        // quotient of 2 moves only 6.
        if ((((qi = Character.distance(dx, dy) / scaleBase)) != 0) == false) {
            qi = 1;
        }
        int stepX = dx / qi;
        int stepY = dy / qi;
        if (RandomUtil.abs(stepX) > RandomUtil.abs(dx)) {
            stepX = dx;
        }
        if (RandomUtil.abs(stepY) > RandomUtil.abs(dy)) {
            stepY = dy;
        }
        // With a projectile, it is launched from this entity's position toward its limits. Without
        // one, the entity configures itself and null is returned.
        if (p != null) {
            p.x = posX;
            p.y = posY;
            p.velocityX = stepX;
            p.velocityY = stepY;
            p.limitX = limitX;
            p.limitY = limitY;
            p.maxSteps = qi;
        } else {
            maxSteps = qi;
            velocityX = stepX;
            velocityY = stepY;
        }
        return p;
    }

    /**
     * Same step calculation as configure, but p must be non-null and the start and end points come
     * from the arguments.
     */
    public final Projectile configureWith(int dx, int dy, Projectile p, int x, int y, int endX, int endY) {
        int qi;
        if (dy == 0) {
            dy = 1;
        }
        if (dx == 0) {
            dx = 1;
        }
        if ((((qi = Character.distance(dx, dy) / scaleBase)) != 0) == false) {
            qi = 1;
        }
        int stepX = dx / qi;
        int stepY = dy / qi;
        if (RandomUtil.abs(stepX) > RandomUtil.abs(dx)) {
            stepX = dx;
        }
        if (RandomUtil.abs(stepY) > RandomUtil.abs(dy)) {
            stepY = dy;
        }
        p.x = x;
        p.y = y;
        p.velocityX = stepX;
        p.velocityY = stepY;
        p.limitX = endX;
        p.limitY = endY;
        p.maxSteps = qi;
        return p;
    }

    /**
     * Turns toward the target by at most 15 degrees per step and accelerates
     * up to scaleBase; returns true once the target is reached or gone.
     */
    public final boolean steerToward(Character target, int speed) {
        // A missing target counts as arrival, so callers can stop on a true result in either case.
        if (target == null) {
            onArrive();
            return true;
        }
        int dx, dy;
        dx = target.x - posX;
        // Aims at the target's vertical midpoint rather than its base.
        dy = target.y - (target.height >> 1) - posY;
        stepCount++;
        // The arrival radius is scaleBase/1000 on each axis. The stepCount limit ends the chase
        // even if the target is never reached.
        if (RandomUtil.abs(dx) < scaleBase / 1000 && RandomUtil.abs(dy) < scaleBase / 1000 || stepCount > maxSteps) {
            onArrive();
            return true;
        }
        int targetAngle = RandomUtil.angle(dx, dy);
        int diff = Math.abs(targetAngle - heading);
        // The raw angle difference is not wrapped, so 350 against 10 counts as 340. Close targets
        // that far off-heading therefore keep the current heading.
        if (diff < 90 || dx * dx + dy * dy > 4096) {
            if (Math.abs(targetAngle - heading) < 15) {
                heading = targetAngle;
            } else if (targetAngle - heading >= 0 && targetAngle - heading < 180 || targetAngle - heading < -180) {
                heading = RandomUtil.wrapAngle(heading + 15);
            } else {
                heading = RandomUtil.wrapAngle(heading - 15);
            }
        }
        if (this.speed < scaleBase) {
            // Speed can pass scaleBase by up to 2047 before growth stops.
            this.speed += 2048;
        }
        deltaX = this.speed * RandomUtil.cos(heading) >> 10;
        deltaY = this.speed * RandomUtil.sin(heading) >> 10;
        dx += deltaX;
        dy += deltaY;
        // Movement is (remaining offset + delta) >> 10. For example, dx=10240 with deltaX=2048
        // gives 12288 >> 10 = 12.
        dx >>= 10;
        posX += dx;
        dy >>= 10;
        posY += dy;
        return false;
    }

    public void onArrive() {
    }

    public final void applyMode(int mode, Character target) {
        if (target == null || target.isImmune()) {
            return;
        }
        // Mode -1 only clears knockback and sets no stun, yet the target still enters state 3
        // below.
        if (mode == -1) {
            target.knockbackX = 0;
        }
        if (mode == 0) {
            // An existing stun is kept rather than extended.
            if (target.stunTime == 0) {
                target.stunTime = 12;
            }
        } else if (mode == 1) {
            if (side == 0) {
                target.knockbackX = -4;
            } else {
                target.knockbackX = 4;
            }
            if (target.stunTime == 0) {
                target.stunTime = 16;
            }
        } else if (mode == 2) {
            if (side == 0) {
                target.knockbackX = -6;
            } else {
                target.knockbackX = 6;
            }
            if (target.stunTime == 0) {
                target.stunTime = 20;
            }
        }
        if (GameData.gameMode == 4) {
            target.knockbackX = 0;
        }
        // Kind-1 targets whose attack range is 8, 9 or 19 never receive knockback.
        if (target.kind == 1 && ((target.getAttackRange() == 9 || target.getAttackRange() == 8) || target.getAttackRange() == 19)) {
            target.knockbackX = 0;
        }
        // Targets in states 4 or 2, or with no hp left, keep their state and lose any knockback
        // and stun set above.
        if (target.state != 4 && target.state != 2 && target.hp > 0) {
            target.state = 3;
            target.stateTime = 0;
            target.onStateChanged();
        } else {
            target.knockbackX = 0;
            target.stunTime = 0;
        }
    }

    /**
     * Unlike applyMode, this overwrites stunTime unconditionally, ignores hp and does not call
     * onStateChanged.
     */
    public static void setPhase(int duration, Character target) {
        if (target == null || target.isImmune()) {
            return;
        }
        target.stunTime = duration;
        if (target.state == 4 || target.state == 2) {
            return;
        }
        target.state = 3;
        target.stateTime = 0;
    }

    public final void drawLayer(Canvas c, Sprite s, int index, int x, int y) {
        // index selects the values from stepTable and bandTable. Indices outside 0..23 throw.
        s.draw(stepTable[index], x, y, bandTable[index], 3, c);
    }

    /** Maps an angle to a table entry in 15-degree bands. */
    public final int lookupValue(int value) {
        int index;
        int result;
        // For example, 100 gives (85/15)+1 = 6, which reads levelTable[6] = 6. Values of 15 or
        // less, above 345, or negative read levelTable[0] = 12.
        if (value > 15 && value <= 345) {
            index = (value - 15) / 15 + 1;
            if (index > 24) {
                index = 24;
            }
            // The pre-increment followed by -1 reads the same index that was computed above.
            result = levelTable[++index - 1];
        } else {
            result = levelTable[0];
        }
        return result;
    }

    public final void updateSide() {
        side = 0;
        // side is 2 when the entity is left of limitX, and 0 when it is at or right of it.
        if (posX < limitX) {
            side = 2;
        }
    }
}
