/*
 * Holds the position, motion and animation state of one moving scene object and the integer maths
 * that moves it. fitSize and setDimensions split a distance into equal per-step moves, either into
 * a Bullet or into this object's own velocity; advance applies that velocity one tick at a time.
 * steerToward instead turns the heading toward a Player2 and moves along it until it arrives or
 * runs out of steps. applyMoveState and applyGroup push a Player2 into state 3 with fall and slide
 * speeds. drawSprite and angleToStep map headings and steps to sprite frames through three
 * 24-entry tables.
 */
package game7;

public class BaseScene
{
    public int turnCount;
    public int frameIndex;
    /**
     * Step count set by fitSize when it is given no bullet; steerToward also uses it as the limit
     * for steerCount.
     */
    public int speedScale;
    public int posX;
    public int posY;
    public int boundX;
    public int boundY;
    public int ticks;
    public int lastStep;
    /**
     * Distance covered per step: fitSize and setDimensions divide by it, and steerToward uses it
     * as the top speed and (divided by 1000) as the arrival radius.
     */
    public int baseScale;
    public int velX;
    public int velY;
    public int pathIndex;
    public int phaseOffset;
    public int cycleLength;
    public int stepX;
    public int startDelay;
    public int stepY;
    public byte flags;
    public int turnRate;
    public int targetHeading;
    public short sideFlag;
    public byte direction;
    public int waitTicks;
    public int timer;
    public long seed;
    public int[] pathPoints;
    public boolean blocked;
    public boolean moving;
    public boolean active;
    public Sprite walkAnim;
    public Sprite runAnim;
    public Sprite idleAnim;
    public Sprite attackAnim;
    public Sprite deathAnim;
    public Player2 anchor;
    public Player2 target;
    public boolean visible;
    public byte layer;
    public ObjectList owner;
    /**
     * Counts calls to steerToward and is never reset there, so a later steer starts from the old
     * count.
     */
    public int steerCount;
    /**
     * Current heading used by steerToward, which turns it by at most 15 per call.
     */
    public int angle;
    public int deltaX;
    public int deltaY;
    public int speed;
    /**
     * Indexed by the same step (0 to 23) as stepTableB in drawSprite; its values repeat with
     * period 6 as 0, 0, 2, 1, 1, 2.
     */
    private int[] stepTableA;
    private int[] stepTableB;
    // maps an angle bucket to a heading step
    private int[] stepTableC;
    public BaseScene() {
        turnCount = 0;
        startDelay = 0;
        flags = 0;
        waitTicks = 0;
        active = false;
        layer = 1;
        steerCount = 0;
        // Entries left unset stay 0, as in the other two tables.
        int[] tableA = new int[24];
        tableA[2] = 2;
        tableA[3] = 1;
        tableA[4] = 1;
        tableA[5] = 2;
        tableA[8] = 2;
        tableA[9] = 1;
        tableA[10] = 1;
        tableA[11] = 2;
        tableA[14] = 2;
        tableA[15] = 1;
        tableA[16] = 1;
        tableA[17] = 2;
        tableA[20] = 2;
        tableA[21] = 1;
        tableA[22] = 1;
        tableA[23] = 2;
        this.stepTableA = tableA;
        final int[] tableB = new int[24];
        tableB[0] = 2;
        tableB[1] = 2;
        tableB[2] = 3;
        tableB[3] = 3;
        tableB[4] = 3;
        tableB[5] = 4;
        tableB[6] = 5;
        tableB[7] = 5;
        tableB[8] = 5;
        tableB[9] = 5;
        tableB[10] = 5;
        tableB[11] = 1;
        tableB[17] = 7;
        tableB[18] = 6;
        tableB[19] = 6;
        tableB[20] = 6;
        tableB[21] = 6;
        tableB[22] = 6;
        tableB[23] = 2;
        this.stepTableB = tableB;
        // Each entry equals (36 - index) mod 24, so index 12 holds 0 and index 13 holds 23.
        final int[] tableC = new int[24];
        tableC[0] = 12;
        tableC[1] = 11;
        tableC[2] = 10;
        tableC[3] = 9;
        tableC[4] = 8;
        tableC[5] = 7;
        tableC[6] = 6;
        tableC[7] = 5;
        tableC[8] = 4;
        tableC[9] = 3;
        tableC[10] = 2;
        tableC[11] = 1;
        tableC[13] = 23;
        tableC[14] = 22;
        tableC[15] = 21;
        tableC[16] = 20;
        tableC[17] = 19;
        tableC[18] = 18;
        tableC[19] = 17;
        tableC[20] = 16;
        tableC[21] = 15;
        tableC[22] = 14;
        tableC[23] = 13;
        this.stepTableC = tableC;
    }

    public void onDraw(final Graphics graphics) {

    }

    public void drawFrame(final Graphics graphics, int x, int y) {
    }

    public boolean isReady() {
        return true;
    }

    /**
     * Moves by the per-tick velocity that fitSize stores when it is called without a bullet.
     */
    public void advance() {
        ++this.ticks;
        this.posX += this.velX;
        this.posY += this.velY;
    }

    public void handleEvent(final ObjectList list) {
    }

    /**
     * Without a bullet, the step count and per-step move are stored on this object; with one, they
     * go into the bullet, which runs from posX/posY toward boundX/boundY. If Player2.hypot(3000,
     * 4000) is 5000 and baseScale is 1000, steps is 5 and each step moves 600, 800.
     */
    public final Bullet fitSize(int dx, int dy, Bullet bullet) {
        // A zero component becomes 1, so it is never zero when divided.
        if (dy == 0) {
            dy = 1;
        }
        if (dx == 0) {
            dx = 1;
        }
        int steps = Player2.hypot(dx, dy) / this.baseScale;
        // At least one step, so a distance shorter than baseScale still moves in one step.
        if (steps == 0) {
            steps = 1;
        }
        int moveX = dx / steps;
        int moveY = dy / steps;
        if (RandomUtil.abs(moveX) > RandomUtil.abs(dx)) {
            moveX = dx;
        }
        if (RandomUtil.abs(moveY) > RandomUtil.abs(dy)) {
            moveY = dy;
        }
        if (bullet != null) {
            bullet.x = this.posX;
            bullet.y = this.posY;
            bullet.stepX = moveX;
            bullet.stepY = moveY;
            bullet.targetX = this.boundX;
            bullet.targetY = this.boundY;
            bullet.steps = steps;
        }
        else {
            this.speedScale = steps;
            this.velX = moveX;
            this.velY = moveY;
        }
        return bullet;
    }

    /**
     * Same step maths as fitSize, but with the start and target given by the caller; the bullet is
     * written to without a null check.
     */
    public final Bullet setDimensions(int dx, int dy, Bullet bullet, final int x, final int y, final int targetX, final int targetY) {
        if (dy == 0) {
            dy = 1;
        }
        if (dx == 0) {
            dx = 1;
        }
        int steps = Player2.hypot(dx, dy) / this.baseScale;
        if (steps == 0) {
            steps = 1;
        }
        int moveX = dx / steps;
        int moveY = dy / steps;
        if (RandomUtil.abs(moveX) > RandomUtil.abs(dx)) {
            moveX = dx;
        }
        if (RandomUtil.abs(moveY) > RandomUtil.abs(dy)) {
            moveY = dy;
        }
        bullet.x = x;
        bullet.y = y;
        bullet.stepX = moveX;
        bullet.stepY = moveY;
        bullet.targetX = targetX;
        bullet.targetY = targetY;
        bullet.steps = steps;
        return bullet;
    }

    /**
     * Returns true once steering ends: the player is null, both offsets are inside baseScale/1000,
     * or steerCount passes speedScale; onArrive runs first in each case.
     */
    public final boolean steerToward(final Player2 player, final int extra) {
        if (player == null) {
            this.onArrive();
            return true;
        }
        int dx = player.posX - this.posX;
        // Aims at half of nameHeight above the player's posY.
        int dy = player.posY - (player.nameHeight >> 1) - this.posY;
        ++this.steerCount;
        if ((RandomUtil.abs(dx) < this.baseScale / 1000 && RandomUtil.abs(dy) < this.baseScale / 1000) || this.steerCount > this.speedScale) {
            this.onArrive();
            return true;
        }
        final int heading = RandomUtil.angleTo(dx, dy);
        // turn at most 15 degrees per step toward the target
        if (Math.abs(heading - this.angle) < 90 || dx * dx + dy * dy > 4096) {
            if (Math.abs(heading - this.angle) < 15) {
                this.angle = heading;
            }
            else if ((heading - this.angle >= 0 && heading - this.angle < 180) || heading - this.angle < -180) {
                this.angle = RandomUtil.normalizeAngle(this.angle + 15);
            }
            else {
                this.angle = RandomUtil.normalizeAngle(this.angle - 15);
            }
        }
        // Speed ramps up by 2048 per call until it reaches baseScale.
        if (this.speed < this.baseScale) {
            this.speed += 2048;
        }
        this.deltaX = (this.speed * RandomUtil.cos(this.angle) >> 10);
        this.deltaY = (this.speed * RandomUtil.sin(this.angle) >> 10);
        // The position moves by the remaining offset plus the step, both shifted right by 10
        // (divided by 1024).
        dx += this.deltaX;
        this.posX += (dx >> 10);
        dy += this.deltaY;
        this.posY += (dy >> 10);
        return false;
    }

    /**
     * Empty here; steerToward calls it whenever steering ends.
     */
    public void onArrive() {
    }

    /**
     * Does nothing if the player is null or canAct() returns true. A force of 0, 1 or 2 sets a
     * larger fall speed, only if fallSpeed was 0; 1 and 2 also set a slide of 4 or 6, negative
     * when direction is 0. A force of -1 only clears the slide.
     */
    public final void applyMoveState(final int force, final Player2 player) {
        if (player == null || player.canAct()) {
            return;
        }
        if (force == -1) {
            player.slideSpeed = 0;
        }
        if (force == 0) {
            if (player.fallSpeed == 0) {
                player.fallSpeed = 12;
            }
        }
        else if (force == 1) {
            if (this.direction == 0) {
                player.slideSpeed = -4;
            }
            else {
                player.slideSpeed = 4;
            }
            if (player.fallSpeed == 0) {
                player.fallSpeed = 16;
            }
        }
        else if (force == 2) {
            if (this.direction == 0) {
                player.slideSpeed = -6;
            }
            else {
                player.slideSpeed = 6;
            }
            if (player.fallSpeed == 0) {
                player.fallSpeed = 20;
            }
        }
        // Mode 4, and subtypes 8, 9 and 19 on side 1, cancel the slide but keep the fall speed.
        if (GameData.mode == 4) {
            player.slideSpeed = 0;
        }
        if (player.side == 1 && (player.getSubType() == 9 || player.getSubType() == 8 || player.getSubType() == 19)) {
            player.slideSpeed = 0;
        }
        // A player in state 4 or 2, or with no maxDisplayHp left, keeps its state and loses both
        // speeds.
        if (player.state != 4 && player.state != 2 && player.maxDisplayHp > 0) {
            player.state = 3;
            player.stepIndex = 0;
            player.stop();
        }
        else {
            player.slideSpeed = 0;
            player.fallSpeed = 0;
        }
    }

    /**
     * Like applyMoveState but with a caller-given fall speed, no slide, no hp check and no stop()
     * call.
     */
    public static void applyGroup(final int fallSpeed, final Player2 player) {
        if (player == null || player.canAct()) {
            return;
        }
        player.fallSpeed = fallSpeed;
        if (player.state != 4 && player.state != 2) {
            player.state = 3;
            player.stepIndex = 0;
        }
    }

    /**
     * The step must be 0 to 23, the length of both tables.
     */
    public final void drawSprite(final Graphics graphics, final Sprite sprite, final int step, final int x, final int y) {
        sprite.draw(this.stepTableA[step], x, y, this.stepTableB[step], 3, graphics);
    }

    public final int angleToStep(final int angle) {
        int step;
        // Angles up to 15 and above 345 give step 12. Otherwise each 15 degrees is one bucket:
        // angle 100 gives (85/15)+1 = 6, and tableC[6] is 6.
        if (angle > 15 && angle <= 345) {
            int bucket;
            if ((bucket = (angle - 15) / 15 + 1) > 24) {
                bucket = 24;
            }
            step = this.stepTableC[bucket];
        }
        else {
            step = 12;
        }
        return step;
    }

    /**
     * Direction is 2 while posX is left of boundX and 0 otherwise; applyMoveState pushes the
     * player toward negative x only when it is 0.
     */
    public final void updateDirection() {
        this.direction = 0;
        if (this.posX < this.boundX) {
            this.direction = 2;
            return;
        }
    }
}
