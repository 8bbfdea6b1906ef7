/*
 * Sets up different visual effects attached to a target player by filling in fields inherited from
 * Actor2 along with the particle list, pattern and palette declared here. Every initializer sets a
 * lifetime; most also set sprites, a starting position and a velocity. spawnParticles and
 * spawnRing add Particle objects to the shared particles list.
 */
package game6;

public final class EffectPainter extends Actor2 {
    private byte kind = 0;
    private ObjectList particles = new ObjectList();
    private int frameOffset = 0;
    private int gridIndex = 0;
    private int patternLength;
    private Player3 target;
    private int[][] patterns;
    private int[] palette;

    /**
     * Holds the target still by setting state 2 and giving it a Dialog move task, and clears
     * Player2.started only when the target is the local session player; then it configures a
     * 190-tick effect drifting upward.
     */
    private void setupSprites() {
        GameScreen.startRain();
        SkillCast cast = new SkillCast((short) 9999, (short) 265);
        target.state = 2;
        target.moveTask = new Dialog(cast, target, null);
        if (target == GameScreen.session) {
            Player2.started = false;
        }

        this.spriteA = new Sprite(396, 20, 20);
        this.spriteB = new Sprite(393, 110, 110);
        this.spriteC = new Sprite(394, 126, 41);
        this.spriteD = new Sprite(395, 69, 32);
        this.layer = Game.frame;
        this.lifetime = 190;
        this.startX = this.posX;
        // startY is taken before posY is moved 60 up, so it ends 84 below the new posY.
        this.startY = this.posY + 24;
        this.posX -= 30;
        this.posY -= 60;
        this.velocityY = -2;
        this.velocityX = 0;
        GameScreen.spawnEffect((short) 163, 0, target.posX, target.posY, target.entityId, target.teamType, (byte) 0, this.target);
    }

    private void initPattern2() {
        this.spriteA = new Sprite(388, 8, 7, 4);
        this.spriteB = new Sprite(389, 11, 11, 2);
        this.variant = Rng.random(2);
        // dot patterns, one of which is picked at random
        this.patterns = new int[][]{
                {1, 1, 1, 1, 0, 1, 0, 1, 1, 1, 1, 1, 0, 1, 0, 1},
                {1, 1, 1, 1, 0, 1, 0, 1},
                {1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1},
                {1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1}
        };
        this.posX = this.target.posX + Rng.randomSigned(10);
        this.posY = this.target.posY - this.target.hitboxHeight / 2 - Rng.random(10);
        this.velocityY = -2;
        this.velocityX = Rng.randomSigned(3);
        // Adds a random amount to -3.
        this.frameOffset = -3 + Rng.random(6);
        // The lifetime follows the chosen pattern: the 8-entry pattern gives 25 + 8 = 33, the
        // 25-entry one gives 50.
        this.gridIndex = Rng.random(this.patterns.length);
        this.patternLength = this.patterns[this.gridIndex].length;
        this.lifetime = 25 + this.patterns[this.gridIndex].length;
        // stopFlag is set only when Rng.random(5) returns 0.
        if (Rng.random(5) == 0) {
            this.stopFlag = -1;
        }
    }

    private void spawnParticles() {
        this.spriteA = new Sprite(388, 8, 7, 4);
        for (int slot = 0; slot < 4; slot++) {
            Particle particle;
            (particle = new Particle()).posX = this.target.posX + Rng.randomSigned(5);
            // The four particles are stacked 10 pixels apart from near the top of the hitbox, and
            // Game.tick % 5 * 3 adds a tick-based shift of 0 to 12.
            particle.posY = this.target.posY - this.target.hitboxHeight + 3 + slot * 10 + Rng.randomSigned(3) + Game.tick % 5 * 3;
            particle.velX = -(2 + Rng.random(2));
            particle.angle = 0;
            // By default particles move left with angle 0; facing 0 mirrors them to move right
            // with angle 2.
            if (this.target.facing == 0) {
                particle.velX = 2 + Rng.random(2);
                particle.angle = 2;
            }

            // Moves the start ahead by four steps of velocity, so a velX of -3 shifts posX by -12.
            particle.posX += particle.velX << 2;
            if (Rng.random(4) == 0) {
                particle.frame = Rng.random(4);
            } else {
                particle.frame = 2 + Rng.random(2);
            }

            particle.delay = -1;
            this.particles.add(particle);
        }

        this.lifetime = 17;
        // This is the reverse of initPattern2: stopFlag is set unless Rng.random(5) returns 0.
        if (Rng.random(5) != 0) {
            this.stopFlag = -1;
        }
    }

    private void spawnRing() {
        this.palette = new int[]{-1436848, -2322885, -462555, -12913881, -14176781, -15437743, -3595841};
        this.radius = 40;
        this.lifetime = 20;
        this.stopFlag = -1;
        int angle = 270;

        // Five particles are spaced 72 degrees apart starting at 270; the angle is never wrapped,
        // so it runs 270, 342, 414, 486, 558. Each cos/sin value is multiplied by radius 40,
        // divided by 1000 and added to the centre.
        for (int index = 0; index < 5; index++) {
            Particle particle;
            (particle = new Particle()).angle = angle;
            particle.posX = Rng.cos(Rng.toAngleIndex(particle.angle)) * this.radius / 1000 + this.posX;
            particle.posY = Rng.sin(Rng.toAngleIndex(particle.angle)) * this.radius / 1000 + this.posY;
            this.particles.add(particle);
            angle += 72;
        }

        if (this.kindId == 155) {
            this.spriteA = new Sprite(220, 9, 9, 4);
        }
    }

    /**
     * facing 2 gives dir -1 and any other value gives 1. The effect starts 24 behind startX and
     * moves 12 per step in dir; kind 1 adds spriteB and switches to the second shape table.
     */
    private void initShape() {
        this.dir = 1;
        if (this.facing == 2) {
            this.dir = -1;
        }

        this.spriteA = new Sprite(274, 23, 74, 3);
        this.variant = 0;
        this.velocityX = this.dir * 12;
        this.startX = this.posX;
        this.posX = this.startX - this.dir * 24;
        this.lifetime = 20;
        if (this.kind == 1) {
            this.spriteB = new Sprite(273, 24, 24, 4);
            this.variant = 1;
        }

        if (this.variant == 0) {
            this.shape = new int[]{1, 0, 1, 0, 1, 0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        } else {
            this.shape = new int[]{1, 0, 1, 0, 1, 0, 0, 1, 2, 2, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4};
        }
    }
}
