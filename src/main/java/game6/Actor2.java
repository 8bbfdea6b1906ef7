/*
 * Holds the position, velocity and steering state of a moving game object, with the shared math
 * for sending it or a Shot toward a point and for homing on a Player3. fillBounds splits an offset
 * into per-tick steps and writes them either into a Shot or into this actor's velocity and scale.
 * advance then applies that velocity each tick, and seekTarget uses scale as its step budget.
 * applyAction and applyGraphic put a live player into state 3, and lookupFrame maps an angle to
 * one of 24 frames.
 */
package game6;

public class Actor2 {
   public int frameCount = 0;
   public int radius;
   /**
    * Step count stored by fillBounds when it gets no Shot; seekTarget gives up once stepCounter
    * passes it.
    */
   public int scale;
   public int posX;
   public int posY;
   public int originX;
   public int originY;
   public int ageTicks;
   public int frameWidth;
   /**
    * Divides the distance in fillBounds, so zero throws ArithmeticException. It also caps speed in
    * seekTarget, and range / 1000 is the arrival tolerance there.
    */
   public int range;
   public int velocityX;
   public int velocityY;
   public int hitRadius;
   public int parent;
   public int flags;
   public int priority;
   public int state = 0;
   public int anchor;
   public byte alpha = 0;
   public int layer;
   public int zIndex;
   public short angleStep;
   /**
    * 0 makes applyAction push the player toward negative x; any other value pushes toward positive
    * x.
    */
   public byte turnDirection;
   public int baseAngle = 0;
   public int phase;
   public long timeStamp;
   public int[] pathPoints;
   public boolean visible;
   public boolean active;
   public boolean dirty = false;
   public Sprite imageUp;
   public Sprite imageDown;
   public Sprite imageLeft;
   public Sprite imageRight;
   public Sprite imageIdle;
   public Player3 target;
   public Player3 chaser;
   public boolean locked;
   public byte dampingFactor = 1;
   public ObjectList listener;
   public int stepCounter = 0;
   public int heading;
   public int thrustX;
   public int thrustY;
   public int speed;

    /**
     * Empty here, like handleEvent and onArrive, so subclasses supply the behaviour.
     */
    public void draw(Graphics graphics) {
    }

    public void drawFrame(Graphics graphics, int x, int y) {
    }

    public boolean isActive() {
        return true;
    }

    /**
     * Moves by the per-tick velocity that fillBounds stores when it is called without a Shot.
     */
    public void advance() {
        ++this.ageTicks;
        this.posX += this.velocityX;
        this.posY += this.velocityY;
    }

    public void handleEvent(ObjectList list) {
    }

    /**
     * Zero offsets become 1 so the step math has a nonzero base. steps is the distance divided by
     * range, at least 1; for example, if distance gives 500 and range is 100, steps is 5 and a
     * (300, 400) offset yields steps of (60, 80). When shot is null the result goes into this
     * actor and null is returned.
     */
    public final Shot fillBounds(int dx, int dy, Shot shot) {
        if (dy == 0) {
            dy = 1;
        }

        if (dx == 0) {
            dx = 1;
        }

        int stepX = 0;
        int stepY = 0;
        int steps;
        if ((steps = Player3.distance(dx, dy) / this.range) == 0) {
            steps = 1;
        }

        stepX = dx / steps;
        stepY = dy / steps;
        if (Rng.abs(stepX) > Rng.abs(dx)) {
            stepX = dx;
        }

        if (Rng.abs(stepY) > Rng.abs(dy)) {
            stepY = dy;
        }

        if (shot != null) {
            shot.x = this.posX;
            shot.y = this.posY;
            shot.stepX = stepX;
            shot.stepY = stepY;
            shot.originX = this.originX;
            shot.originY = this.originY;
            shot.steps = steps;
        } else {
            this.scale = steps;
            this.velocityX = stepX;
            this.velocityY = stepY;
        }

        return shot;
    }

    /**
     * Same step split as fillBounds, but shot must be non-null and its start and origin come from
     * the arguments instead of this actor.
     */
    public final Shot fillBoundsExact(int dx, int dy, Shot shot, int x, int y, int originX, int originY) {
        if (dy == 0) {
            dy = 1;
        }

        if (dx == 0) {
            dx = 1;
        }

        int stepX = 0;
        int stepY = 0;
        int steps;
        if ((steps = Player3.distance(dx, dy) / this.range) == 0) {
            steps = 1;
        }

        stepX = dx / steps;
        stepY = dy / steps;
        if (Rng.abs(stepX) > Rng.abs(dx)) {
            stepX = dx;
        }

        if (Rng.abs(stepY) > Rng.abs(dy)) {
            stepY = dy;
        }

        shot.x = x;
        shot.y = y;
        shot.stepX = stepX;
        shot.stepY = stepY;
        shot.originX = originX;
        shot.originY = originY;
        shot.steps = steps;
        return shot;
    }

    public final boolean seekTarget(Player3 player, int unused) {
        if (player == null) {
            this.onArrive();
            return true;
        } else {
            int dx = player.posX - this.posX;
            // Aims at the vertical middle of the player's hitbox, half its height above posY.
            int dy = player.posY - (player.hitboxHeight >> 1) - this.posY;
            ++this.stepCounter;
            // Arrives when both axes are within range / 1000, or when the step budget in scale
            // runs out.
            if (Rng.abs(dx) < this.range / 1000 && Rng.abs(dy) < this.range / 1000 || this.stepCounter > this.scale) {
                this.onArrive();
                return true;
            } else {
                // Turn towards the target by at most 15 degrees per step
                int targetAngle;
                // Steering is skipped only when the target is 90 degrees or more off the heading
                // and within 64 units (squared distance 4096).
                if (Math.abs((targetAngle = Rng.angle(dx, dy)) - this.heading) < 90 || dx * dx + dy * dy > 4096) {
                    if (Math.abs(targetAngle - this.heading) < 15) {
                        this.heading = targetAngle;
                    } else if (targetAngle - this.heading >= 0 && targetAngle - this.heading < 180 || targetAngle - this.heading < -180) {
                        this.heading = Rng.normalizeAngle(this.heading + 15);
                    } else {
                        this.heading = Rng.normalizeAngle(this.heading - 15);
                    }
                }

                if (this.speed < this.range) {
                    // Speed grows by 2048 per call until it reaches range, so it can end up to
                    // 2047 above it.
                    this.speed += 2048;
                }

                this.thrustX = this.speed * Rng.cos(this.heading) >> 10;
                this.thrustY = this.speed * Rng.sin(this.heading) >> 10;
                dx += this.thrustX;
                // Each step moves 1/1024 of the remaining offset plus thrust. The arithmetic shift
                // rounds toward negative infinity.
                this.posX += dx >> 10;
                dy += this.thrustY;
                this.posY += dy >> 10;
                return false;
            }
        }
    }

    public void onArrive() {
    }

    public final void applyAction(int action, Player3 player) {
        if (player != null && !player.isDead()) {
            // -1 only clears knockback; it matches none of the branches below.
            if (action == -1) {
                player.knockbackX = 0;
            }

            if (action == 0) {
                // Jump is only started when the player is not already airborne (jumpHeight 0).
                if (player.jumpHeight == 0) {
                    player.jumpHeight = 12;
                }
            } else if (action == 1) {
                if (this.turnDirection == 0) {
                    player.knockbackX = -4;
                } else {
                    player.knockbackX = 4;
                }

                if (player.jumpHeight == 0) {
                    player.jumpHeight = 16;
                }
            } else if (action == 2) {
                if (this.turnDirection == 0) {
                    player.knockbackX = -6;
                } else {
                    player.knockbackX = 6;
                }

                if (player.jumpHeight == 0) {
                    player.jumpHeight = 20;
                }
            }

            if (GameData.gameMode == 4) {
                player.knockbackX = 0;
            }

            if (player.teamType == 1) {
                if (player.getKind() == 9 || player.getKind() == 8 || player.getKind() == 19) {
                    player.knockbackX = 0;
                }
            }

            // Players in state 4 or 2, or with no levelHpBase left, take no hit, and their
            // knockback and jump are both cleared.
            if (player.state != 4 && player.state != 2 && player.levelHpBase > 0) {
                player.state = 3;
                player.frameIndex = 0;
                player.onHit();
            } else {
                player.knockbackX = 0;
                player.jumpHeight = 0;
            }
        }
    }

    /**
     * Unlike applyAction, this overwrites jumpHeight even mid-air, never calls onHit and ignores
     * levelHpBase.
     */
    public static void applyGraphic(int jumpHeight, Player3 player) {
        if (player != null && !player.isDead()) {
            player.jumpHeight = jumpHeight;
            if (player.state != 4 && player.state != 2) {
                player.state = 3;
                player.frameIndex = 0;
            }
        }
    }

    public final void drawSprite(Graphics graphics, Sprite sprite, int index, int x, int y) {
        // index must be 0 to 23, the length of both tables.
        sprite.drawFrame(this.frameIndexTable[index], x, y, this.timeTable[index], 3, graphics);
    }

    private int[] frameIndexTable = new int[]{0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2};
    private int[] timeTable = new int[]{2, 2, 3, 3, 3, 4, 5, 5, 5, 5, 5, 1, 0, 0, 0, 0, 0, 7, 6, 6, 6, 6, 6, 2};
    private int[] angleTable = new int[]{12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 23, 22, 21, 20, 19, 18, 17, 16, 15, 14, 13};
    /**
     * Angles in (15, 345] map to index (angle - 15) / 15 + 1, which is 1 to 23. For example, 90
     * gives index 6 and frame 6, and 180 gives index 12 and frame 0. All other angles, negatives
     * included, give 12, the same as angleTable[0].
     */
    public final int lookupFrame(int angle) {
        int frame;
        if (angle > 15 && angle <= 345) {
            int index;
            if ((index = (angle - 15) / 15 + 1) > 24) {
                index = 24;
            }

            frame = this.angleTable[index];
        } else {
            frame = 12;
        }

        return frame;
    }

    /**
     * Sets 2 only when the actor is left of its origin; otherwise it is 0.
     */
    public final void updateDirection() {
        this.turnDirection = 0;
        if (this.posX < this.originX) {
            this.turnDirection = 2;
        }

    }
}
