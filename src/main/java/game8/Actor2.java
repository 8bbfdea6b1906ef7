/*
 * Base for moving game elements, which keep a position, a per-tick velocity and a turning heading.
 * fillView splits a distance into a per-step velocity and a step count, and advance then adds that
 * velocity to the position each tick. seek steers toward a Character until it is close or the step
 * count runs out, then calls onFinished. applyPose and setFrame put a hit reaction on another
 * Character, and drawLayer and lookupByAngle read fixed 24-entry tables filled in the constructor.
 */
package game8;

/*
 * 动态元素类
 * 位置、移动、跟踪与朝向的处理
 */

public class Actor2 {

    // 管理数据
    public int posX, posY; // 当前位置
    /**
     * Copied into a Shot by fillView, and compared with posX by updateFacing.
     */
    public int boundX, boundY; // 目标位置
    public ObjectList eventSink; // 和该动态元素有联系的事件
    public int biasA = 0;
    public int spareB; // 保留变量B
    public boolean spareFlagB; // 保留变量B
    public boolean spareFlagC; // 保留变量C
    public boolean spareFlagD = false; // 保留变量D
    public Character trackedSprite; // 跟随的角色
    public Character anchorSprite; // 基于的角色
    /**
     * Divisor in fillView and fillViewWith, so a zero value makes them throw; seek also uses it as
     * its speed cap and its arrival threshold (maxSpeed / 1000).
     */
    public int maxSpeed; // 最大速度
    public int speed; // 当前速度
    public int steps = 0; // 已经移动的步数
    /**
     * Step budget written by fillView; seek ends once steps goes past it.
     */
    public int scale; // 移动总步数
    public boolean spareFlagL; // 保留变量L
    public byte spareM = 1; // 保留变量M
    /**
     * Angle that seek turns toward the target by at most 15 per call.
     */
    public int heading; // 跟踪方向角
    public int tick; // 动画计时
    public int velX, velY; // 移动速度
    public int spareI; // 保留变量I
    public int spareM2; // 保留变量M
    public int spareN; // 保留变量N
    public int spareO; // 保留变量O
    public int spareP; // 保留变量P
    public int spareQ = 0; // 保留变量Q
    public int spareR; // 保留变量R
    public byte spareS = 0; // 保留变量S
    public int spareT; // 保留变量T
    public int spareU; // 保留变量U
    public short spareV; // 保留变量V
    public int stepX, stepY; // 跟踪位移分量
    /**
     * Zero means pushes in applyPose go toward negative X; any other value sends them positive.
     */
    public byte facing; // X轴方向
    public int spareX = 0; // 保留变量X
    public int mode; // 工作模式
    public long startTime; // 启动时间
    public int[] history;

    // 模型数据
    public SpriteFrame layerE; // 绘图层E
    public SpriteFrame layerF; // 绘图层F
    public SpriteFrame layerG; // 绘图层G
    public SpriteFrame layerH; // 绘图层H
    public SpriteFrame layerI; // 绘图层I
    /**
     * Holds the frame index for each of 24 entries, repeating every 6 as 0, 0, 2, 1, 1, 2; entries
     * left unset stay 0.
     */
    private int[] indexTable = new int[24];
    private int[] paramTable = new int[24];
    /**
     * Entries 0 to 11 run from 12 down to 1 and entries 13 to 23 from 23 down to 13; lookupByAngle
     * reads this table.
     */
    private int[] distanceTable = new int[24];

    public Actor2() {
        indexTable[2] = indexTable[8] = indexTable[14] = indexTable[20] = 2;
        indexTable[3] = indexTable[9] = indexTable[15] = indexTable[21] = 1;
        indexTable[4] = indexTable[10] = indexTable[16] = indexTable[22] = 1;
        indexTable[5] = indexTable[11] = indexTable[17] = indexTable[23] = 2;

        paramTable[0] = 2;
        paramTable[1] = 2;
        paramTable[2] = 3;
        paramTable[3] = 3;
        paramTable[4] = 3;
        paramTable[5] = 4;
        paramTable[6] = 5;
        paramTable[7] = 5;
        paramTable[8] = 5;
        paramTable[9] = 5;
        paramTable[10] = 5;
        paramTable[11] = 1;
        paramTable[17] = 7;
        paramTable[18] = 6;
        paramTable[19] = 6;
        paramTable[20] = 6;
        paramTable[21] = 6;
        paramTable[22] = 6;
        paramTable[23] = 2;

        distanceTable[0] = 12;
        distanceTable[1] = 11;
        distanceTable[2] = 10;
        distanceTable[3] = 9;
        distanceTable[4] = 8;
        distanceTable[5] = 7;
        distanceTable[6] = 6;
        distanceTable[7] = 5;
        distanceTable[8] = 4;
        distanceTable[9] = 3;
        distanceTable[10] = 2;
        distanceTable[11] = 1;
        distanceTable[13] = 23;
        distanceTable[14] = 22;
        distanceTable[15] = 21;
        distanceTable[16] = 20;
        distanceTable[17] = 19;
        distanceTable[18] = 18;
        distanceTable[19] = 17;
        distanceTable[20] = 16;
        distanceTable[21] = 15;
        distanceTable[22] = 14;
        distanceTable[23] = 13;
    }

    public void render(Graphics g) {
    }

    public void renderAt(Graphics g, int posX, int posY) {
    }

    public boolean isActive() {
        return true;
    }

    // 动画动作
    public void advance() {
        // velX and velY are the per-step values set by fillView when it gets no frame.
        tick++;
        posX += velX;
        posY += velY;
    }

    // 事件响应动画
    public void handleEvent(ObjectList eventSink) {
    }

    // 按距离拆分出每步位移；frame为空时写入自身
    public final Shot fillView(int distX, int distY, Shot frame) {
        // A zero axis becomes 1, so both components passed to Character.distance are nonzero.
        if (distY == 0)
            distY = 1;
        if (distX == 0)
            distX = 1;
        int distance, relX = 0, relY = 0;
        // The step count is the distance divided by maxSpeed, floored, and never below 1. If the
        // distance were 100 and maxSpeed 8, there would be 12 steps and relX = 100 / 12 = 8.
        if ((distance = Character.distance(distX, distY) / maxSpeed) == 0)
            distance = 1;
        relX = distX / distance;
        relY = distY / distance;
        if (MathUtil.abs(relX) > MathUtil.abs(distX))
            relX = distX;
        if (MathUtil.abs(relY) > MathUtil.abs(distY))
            relY = distY;
        // A frame given here gets this actor's position and bounds; with a null frame the result
        // goes into this actor's scale and velocity, and null is returned.
        if (frame != null) {
            frame.posX = posX;
            frame.posY = posY;
            frame.velX = relX;
            frame.velY = relY;
            frame.boundX = boundX;
            frame.boundY = boundY;
            frame.scale = distance;
        } else {
            this.scale = distance;
            velX = relX;
            velY = relY;
        }
        return frame;
    }

    /**
     * Works out the steps like fillView, but takes the frame's position from the speed and
     * sceneTick arguments and its bounds from boundX and boundY. The frame must not be null.
     */
    public final Shot fillViewWith(int distX, int distY, Shot frame, int speed, int sceneTick, int boundX, int boundY) {
        if (distY == 0)
            distY = 1;
        if (distX == 0)
            distX = 1;
        int relX = 0, relY = 0;
        int distance;
        if ((distance = Character.distance(distX, distY) / maxSpeed) == 0)
            distance = 1;
        relX = distX / distance;
        relY = distY / distance;
        if (MathUtil.abs(relX) > MathUtil.abs(distX))
            relX = distX;
        if (MathUtil.abs(relY) > MathUtil.abs(distY))
            relY = distY;
        frame.posX = speed;
        frame.posY = sceneTick;
        frame.velX = relX;
        frame.velY = relY;
        frame.boundX = boundX;
        frame.boundY = boundY;
        frame.scale = distance;
        return frame;
    }

    // 跟踪动画
    public final boolean seek(Character target, int maxSpeed) {
        if (target == null) {
            onFinished();
            return true;
        }
        int relX = target.posX - this.posX;
        // Aims at the target's vertical middle, its posY less half its height.
        int relY = target.posY - (target.height >> 1) - this.posY;
        steps++;
        // The move ends when both offsets fall below maxSpeed / 1000, or when steps passes the
        // scale budget set by fillView.
        if ((MathUtil.abs(relX) < this.maxSpeed / 1000 && MathUtil.abs(relY) < this.maxSpeed / 1000) || steps > this.scale) {
            onFinished();
            return true;
        } else {
            int angle = MathUtil.angle(relX, relY);
            // The heading only turns when the target is within 90 of it or more than 64 units away
            // (squared distance over 4096).
            if (Math.abs(angle - heading) < 90 || (relX * relX) + (relY * relY) > 4096) {
                if (Math.abs(angle - heading) < 15) {
                    heading = angle;
                } else {
                    // Turns the short way around the circle. With heading 350 and angle 10 the
                    // difference is -340, which is below -180, so the heading gains 15.
                    if ((angle - heading) >= 0 && (angle - heading) < 180 || angle - heading < -180) {
                        heading = MathUtil.normalize(heading + 15);
                    } else {
                        heading = MathUtil.normalize(heading - 15);
                    }
                }
            }
            // Speed grows by 2048 each call while below maxSpeed, so it can pass the cap by up to
            // 2047.
            if (speed < this.maxSpeed) {
                speed = speed + 2048;
            }
            stepX = speed * MathUtil.cos(heading) >> 10;
            stepY = speed * MathUtil.sin(heading) >> 10;
            // Moves by the offset plus the heading step, shifted down by 10 bits; a relX of 2048
            // with stepX 0 moves posX by 2.
            posX += (relX + stepX) >> 10;
            posY += (relY + stepY) >> 10;
        }
        return false;
    }

    public void onFinished() {
    }

    // 按动作等级设置目标的滑动位移和动作时间
    public final void applyPose(int pose, Character target) {
        if (target == null)
            return;
        // A target for which canMove() is true is left untouched.
        if (target.canMove())
            return;
        if (pose == -1) {
            target.pushX = 0;
        }
        // Poses 0, 1 and 2 set actionTime to 12, 16 or 20, but only when it is 0, so a reaction
        // already running keeps its time. Pose -1 sets no time.
        if (pose == 0) {
            if (target.actionTime == 0)
                target.actionTime = 12;
        } else if (pose == 1) {
            // Pushes 4 in the direction of facing: negative when facing is 0, positive otherwise.
            // Pose 2 does the same with 6.
            if (facing == 0) {
                target.pushX = -4;
            } else {
                target.pushX = 4;
            }
            if (target.actionTime == 0)
                target.actionTime = 16;
        } else if (pose == 2) {
            if (facing == 0) {
                target.pushX = -6;
            } else {
                target.pushX = 6;
            }
            if (target.actionTime == 0)
                target.actionTime = 20;
        }
        if (GameData.sceneMode == 4) { // 该模式下禁用滑步
            target.pushX = 0;
        }

        // Kind 1 targets with subtype 9, 8 or 19 are never pushed.
        if (target.kind == 1 && (
                target.getSubtype() == 9 ||
                        target.getSubtype() == 8 ||
                        target.getSubtype() == 19
        )) {
            target.pushX = 0;
        }

        // Targets in state 4 or 2, or with no hp left, lose both push and actionTime and do not
        // enter state 3.
        if (target.state == 4 || target.state == 2 || target.hp <= 0) {
            target.pushX = 0;
            target.actionTime = 0;
            return;
        }
        target.state = 3;
        target.frameTick = 0;
        target.updateState();
    }

    public static void setFrame(int value, Character target) {
        if (target == null)
            return;
        if (target.canMove())
            return;
        // Unlike applyPose, this sets actionTime even when it is nonzero, and it leaves pushX
        // alone and does not call updateState.
        target.actionTime = value;
        if (target.state == 4 || target.state == 2)
            return;
        target.state = 3;
        target.frameTick = 0;
    }

    public final void drawLayer(Graphics g, SpriteFrame layer, int index, int posX, int posY) {
        // The index must lie in 0 to 23, or the table reads throw.
        layer.draw(indexTable[index], posX, posY, paramTable[index], 3, g);
    }

    public final int lookupByAngle(int value) {
        int result;
        if (value > 15 && value <= 345) {
            int index;
            // An angle of 100 gives (100 - 15) / 15 + 1 = 6, which reads distanceTable[6] = 6.
            if ((index = (value - 15) / 15 + 1) > 24)
                index = 24;
            result = distanceTable[index];
        } else
            result = 12;
        return result;
    }

    // 根据目标位置决定朝向
    public final void updateFacing() {
        // Faces 2 only when the target X is to the right of posX, and 0 otherwise, equal positions
        // included.
        facing = 0;
        if (posX < boundX)
            facing = 2;
    }

}
