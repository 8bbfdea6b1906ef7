/*
 * Holds a moving object's position, velocity, heading and step counters, and the three lookup
 * tables the constructor fills for sprite drawing. Movement works in one of two ways. fitRect or
 * fillRect splits a distance into per-step velocities and a step limit, which advance then applies
 * once per tick. steerToward instead turns heading in 15 degree increments and moves toward a
 * Player2 each call, using the same maxSteps limit. applyTurn and setPriority write knockback,
 * jumpHeight and moveState on a Player2, and applyTurn takes the sign of knockback from direction
 * as set by updateDirection.
 */
package game3;

// Moving game object: steering toward a target, hit reactions on a target and sprite frame lookup
public class Entity
{
    public int frameCount;
    public int speed;
    public int maxSteps;
    public int posX;
    public int posY;
    public int offsetX;
    public int offsetY;
    public int tick;
    public int spin;
    public int baseSize;
    public int velX;
    public int velY;
    public int turnRate;
    public int parent;
    public int rank;
    public int phase;
    public int flags;
    public int lastSpeed;
    public byte layer;
    public int minZoom;
    public int maxZoom;
    public short penalty;
    public byte direction;
    public int limit;
    public int hold;
    public long startTime;
    public int[] pathBuf;
    public boolean paused;
    public boolean done;
    public boolean active;
    public Sprite headSprite;
    public Sprite bodySprite;
    public Sprite tailSprite;
    public Sprite shadowSprite;
    public Sprite glowSprite;
    public Player2 targetView;
    public Player2 sourceView;
    public boolean reversed;
    public byte sign;
    public ObjectList listener;
    /**
     * Incremented by steerToward on every call with a non-null target and compared against
     * maxSteps to end the pursuit.
     */
    public int steps;
    /**
     * Angle in degrees that steerToward rotates toward the target and feeds to MathUtil.cos and
     * MathUtil.sin.
     */
    public int heading;
    public int deltaX;
    public int deltaY;
    /**
     * Grows by 2048 per steerToward call until it reaches baseSize, so the object speeds up over
     * the first calls.
     */
    public int stepSpeed;
    /**
     * Indexed 0 to 23 by drawSprite. Each table is filled only at the listed slots, and slots not
     * set stay 0.
     */
    private int[] frameTable;
    private int[] lengthTable;
    private int[] angleTable;

    public Entity()
    {
        frameCount = 0;
        flags = 0;
        layer = 0;
        limit = 0;
        active = false;
        sign = 1;
        steps = 0;

        frameTable = new int[24];

        // Only the values 1 and 2 are written here, so every other index selects frame 0.
        frameTable[2] = frameTable[5] = frameTable[8] = frameTable[11] = 2;
        frameTable[14] = frameTable[17] = frameTable[20] = frameTable[23] = 2;
        frameTable[3] = frameTable[4] = frameTable[9] = frameTable[10] = 1;
        frameTable[15] = frameTable[16] = frameTable[21] = frameTable[22] = 1;

        lengthTable = new int[24];

        lengthTable[0] = lengthTable[1] = 2;
        lengthTable[2] = lengthTable[3] = lengthTable[4] = 3;
        lengthTable[5] = 4;
        lengthTable[6] = lengthTable[7] = lengthTable[8] = lengthTable[9] = lengthTable[10] = 5;
        lengthTable[11] = 1;
        lengthTable[17] = 7;
        lengthTable[18] = lengthTable[19] = lengthTable[20] = lengthTable[21] = lengthTable[22] = 6;
        lengthTable[23] = 2;

        angleTable = new int[24];

        // Indices 0 to 11 map to 12 down to 1, and indices 13 to 23 map to 23 down to 13. Index 12
        // is left at 0.
        angleTable[0] = 12;
        angleTable[1] = 11;
        angleTable[2] = 10;
        angleTable[3] = 9;
        angleTable[4] = 8;
        angleTable[5] = 7;
        angleTable[6] = 6;
        angleTable[7] = 5;
        angleTable[8] = 4;
        angleTable[9] = 3;
        angleTable[10] = 2;
        angleTable[11] = 1;
        angleTable[13] = 23;
        angleTable[14] = 22;
        angleTable[15] = 21;
        angleTable[16] = 20;
        angleTable[17] = 19;
        angleTable[18] = 18;
        angleTable[19] = 17;
        angleTable[20] = 16;
        angleTable[21] = 15;
        angleTable[22] = 14;
        angleTable[23] = 13;
    }

    public void draw(Graphics canvas)
    {
    }

    public void drawAt(Graphics canvas, int x, int y)
    {
    }

    public boolean canUpdate()
    {
        return true;
    }

    public void advance()
    {
        // Applies the per-step velocity that fitRect stores when it is called without a shot.
        tick++;
        posX += velX;
        posY += velY;
    }

    public void attachListener(ObjectList listener1)
    {
    }

    // Splits the distance into steps of about baseSize; fills the shot, or this entity when shot is null
    public final Shot fitRect(int width, int height, Shot shot)
    {
        // A zero width or height is raised to 1, and a zero step count is raised to 1 so the
        // divisions below cannot divide by zero.
        int i = 0;
        int j = 0;
        if (height == 0)
        {
            height = 1;
        }
        if (width == 0)
        {
            width = 1;
        }

        int stepCount;

        // Example: if Player2.hypot returns 5000 for width 3000 and height 4000 and baseSize is
        // 1000, stepCount is 5, giving steps of 600 and 800.
        if ((stepCount = Player2.hypot(width, height) / baseSize) == 0)
        {
            stepCount = 1;
        }
        int stepX = width / stepCount;
        int stepY = height / stepCount;
        if (MathUtil.abs(stepX) > MathUtil.abs(width))
        {
            stepX = width;
        }
        if (MathUtil.abs(stepY) > MathUtil.abs(height))
        {
            stepY = height;
        }
        if (shot != null)
        {
            shot.posX = posX;
            shot.posY = posY;
            shot.velX = stepX;
            shot.velY = stepY;
            shot.offsetX = offsetX;
            shot.offsetY = offsetY;
            shot.maxSteps = stepCount;
            return shot;
        }
        else
        {
            // With no shot the velocity is written into this entity and null is returned.
            maxSteps = stepCount;
            velX = stepX;
            velY = stepY;
            return shot;
        }
    }

    /**
     * Uses the same step split as fitRect, but always writes into the given shot and takes its
     * start and end from the arguments. shot must not be null.
     */
    public final Shot fillRect(int width, int height, Shot shot, int startX, int startY, int endX, int endY)
    {
        if (height == 0)
        {
            height = 1;
        }
        if (width == 0)
        {
            width = 1;
        }

        int i = 0;
        int j = 0;
        int stepCount;

        if ((stepCount = Player2.hypot(width, height) / baseSize) == 0)
        {
            stepCount = 1;
        }
        int stepX = width / stepCount;
        int stepY = height / stepCount;
        if (MathUtil.abs(stepX) > MathUtil.abs(width))
        {
            stepX = width;
        }
        if (MathUtil.abs(stepY) > MathUtil.abs(height))
        {
            stepY = height;
        }
        shot.posX = startX;
        shot.posY = startY;
        shot.velX = stepX;
        shot.velY = stepY;
        shot.offsetX = endX;
        shot.offsetY = endY;
        shot.maxSteps = stepCount;
        return shot;
    }

    // Turns the heading by up to 15 degrees toward the target and moves; true once arrived or out of steps
    public final boolean steerToward(Player2 target, int i)
    {
        if (target == null)
        {
            onArrive();
            return true;
        }

        int dx = target.worldX - posX;
        // Aims at worldY raised by half of bodyHeight rather than at worldY itself.
        int dy = (target.worldY - (target.bodyHeight >> 1)) - posY;
        steps++;
        // Arrival needs both axis distances below baseSize/1000. The step cap ends the pursuit
        // even if the target is never reached.
        if ((MathUtil.abs(dx) < baseSize / 1000
                && MathUtil.abs(dy) < baseSize / 1000)
                || steps > maxSteps)
        {
            onArrive();
            return true;
        }

        int angle;

        // The heading only changes when the target lies within 90 degrees of it or the squared
        // distance is above 4096. Otherwise the current heading is kept.
        if (Math.abs((angle = MathUtil.atan2(dx, dy)) - heading) < 90
                || dx * dx + dy * dy > 4096)
        {
            if (Math.abs(angle - heading) < 15)
            {
                heading = angle;
            }
            else if ((angle - heading >= 0 && angle - heading < 180)
                     || angle - heading < -180)
            {
                heading = MathUtil.wrapAngle(heading + 15);
            }
            else
            {
                heading = MathUtil.wrapAngle(heading - 15);
            }
        }
        if (stepSpeed < baseSize)
        {
            stepSpeed += 2048;
        }
        // Shifting right by 10 divides by 1024 and rounds toward negative infinity.
        deltaX = (stepSpeed * MathUtil.cos(heading)) >> 10;
        deltaY = (stepSpeed * MathUtil.sin(heading)) >> 10;
        // The movement adds the target offset as well as the heading delta before scaling, so a
        // distant target pulls the position harder.
        int moveX = (dx += deltaX) >> 10;
        posX += moveX;
        int moveY = (dy += deltaY) >> 10;
        posY += moveY;
        return false;
    }

    public void onArrive()
    {
    }

    /**
     * Does nothing when the target is null or canMove returns true. i of 0, 1 or 2 sets increasing
     * jumpHeight, only if jumpHeight is still 0, and knockback of 0, 4 or 6. i of -1 only clears
     * knockback.
     */
    public final void applyTurn(int i, Player2 target)
    {
        if (target == null || target.canMove())
        {
            return;
        }
        if (i == -1)
        {
            target.knockback = 0;
        }
        if (i == 0)
        {
            if (target.jumpHeight == 0)
            {
                target.jumpHeight = 12;
            }
        }
        else if (i == 1)
        {
            // direction 0 gives negative knockback, and any other value, such as the 2 from
            // updateDirection, gives positive knockback.
            if (direction == 0)
            {
                target.knockback = -4;
            }
            else
            {
                target.knockback = 4;
            }
            if (target.jumpHeight == 0)
            {
                target.jumpHeight = 16;
            }
        }
        else if (i == 2)
        {
            if (direction == 0)
            {
                target.knockback = -6;
            }
            else
            {
                target.knockback = 6;
            }
            if (target.jumpHeight == 0)
            {
                target.jumpHeight = 20;
            }
        }
        // These overrides run after the cases above, so they cancel any knockback just set.
        if (GameData.gameMode == 4)
        {
            target.knockback = 0;
        }
        if (target.kind == 1
                && (target.getKind() == 9
                    || target.getKind() == 8
                    || target.getKind() == 19))
        {
            target.knockback = 0;
        }
        // In moveState 4 or 2, or with no hp left, both effects are cleared. Otherwise the target
        // enters moveState 3 from frame 0 and resetMove is called.
        if (target.moveState == 4 || target.moveState == 2 || target.hp <= 0)
        {
            target.knockback = 0;
            target.jumpHeight = 0;
            return;
        }
        else
        {
            target.moveState = 3;
            target.frameIndex = 0;
            target.resetMove();
            return;
        }
    }

    /**
     * Unlike applyTurn, this overwrites jumpHeight with i even when it is non-zero, and it does
     * not call resetMove.
     */
    public static void setPriority(int i, Player2 target)
    {
        if (target == null || target.canMove())
        {
            return;
        }
        target.jumpHeight = i;
        if (target.moveState == 4 || target.moveState == 2)
        {
            return;
        }
        else
        {
            target.moveState = 3;
            target.frameIndex = 0;
            return;
        }
    }

    public final void drawSprite(Graphics canvas, Sprite sprite, int i, int j,
                                 int l)
    {
        // i must be 0 to 23, because it indexes both tables. The length comes from lengthTable
        // while 3 is passed as a fixed argument.
        sprite.drawFrame(frameTable[i], j, l, lengthTable[i], 3, canvas);
    }

    // Maps an angle in degrees to a frame index in 15 degree sectors
    public final int lookupAngle(int i)
    {
        // Example: i of 100 gives (85/15)+1, which is 6, and angleTable[6] is 6. i of 16 gives
        // index 1, and i of 345 gives index 23. Angles from 0 to 15, above 345, or negative return
        // 12.
        if (i > 15 && i <= 345)
        {
            int l;
            return angleTable[(l = (i - 15) / 15 + 1) <= 24 ? l : 24];
        }
        return 12;
    }

    public final void updateDirection()
    {
        // Sets direction to 2 when the position is left of offsetX and to 0 otherwise.
        direction = 0;
        if (posX < offsetX)
        {
            direction = 2;
        }
    }
}
