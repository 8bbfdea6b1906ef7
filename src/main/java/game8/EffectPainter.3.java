/*
 * Configures an Entity as one of several visual effects drawn around a target Character: each
 * private setup routine picks sprite frames, a lifetime and position or motion values in inherited
 * fields, and some also fill the particle list or pick a grid row. The routines that read target
 * (setupPlayer, buildShapes, spawnParticles) need it set before they run. spawnOrbit2 and
 * buildMask instead work from the current originX/originY, mirror and variant.
 */
package game8;

public final class EffectPainter extends Entity {

    /**
     * Read by buildMask, where 1 adds a second frame and switches to mode 1 with the longer-valued
     * shape.
     */
    private byte variant = 0;
    /**
     * Filled with four particles by spawnParticles and five by spawnOrbit2.
     */
    private ObjectList particles = new ObjectList();
    private int frameTick = 0;
    private int frameIndex = 0;
    private int baseY;
    private Character target;
    /**
     * Rows have different lengths (16, 8, 13 and 25), and buildShapes uses the chosen row's length
     * for both baseY and lifetime.
     */
    private int[][] cellGrid;
    private int[] palette;

    private void setupPlayer() {
        GameScreen.startRain();
        Attack attack = new Attack((short) 9999, (short) 265);
        target.state = 2;
        target.controller = new Controller(attack, target, null);

        // The map flag is cleared only when the target is the player itself.
        if (target == GameScreen.player) {
            Player.mapInitialized = false;
        }

        frameA = new SpriteFrame(396, 20, 20);
        frameB = new SpriteFrame(393, 110, 110);

        frameC = new SpriteFrame(394, 126, 41);

        frameD = new SpriteFrame(395, 69, 32);

        shade = Game.x;

        // Sums to 190.
        lifetime = 50 + 100 + 20 + 20;
        // Order matters: savedX and labelY copy the position before it is shifted 30 left and 60
        // up.
        savedX = originX;

        labelY = originY + 24;

        originX -= 30;
        originY -= 60;

        phase = -2;
        drift = 0;

        // Spawns a companion effect at the target's position, carrying its id, kind and the target
        // itself.
        GameScreen.addEffect((short) 163, 0, target.posX, target.posY, target.entityId, target.kind,
                (byte) 0, target);
    }

    private void buildShapes() {
        frameA = new SpriteFrame(388, 8, 7, 4);
        frameB = new SpriteFrame(389, 11, 11, 2);

        mode = MathUtil.randomInt(2);

        int[][] grid = new int[4][];
        grid[0] = new int[]{1, 1, 1, 1, 0, 1, 0, 1, 1, 1, 1, 1, 0, 1, 0, 1};
        grid[1] = new int[]{1, 1, 1, 1, 0, 1, 0, 1};
        grid[2] = new int[]{1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1};
        grid[3] = new int[]{1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1};
        cellGrid = grid;

        /** start near the middle of the target's body */
        originX = target.posX + MathUtil.randomSpan(10);
        originY = target.posY - target.bodyHeight / 2 - MathUtil.randomInt(10);

        phase = -2;

        drift = MathUtil.randomSpan(3);

        /** pick one of the grids at random */
        frameTick = -3 + MathUtil.randomInt(6);
        frameIndex = MathUtil.randomInt(cellGrid.length);
        baseY = cellGrid[frameIndex].length;

        // For example, row 3 with 25 entries gives lifetime 50.
        lifetime = 25 + cellGrid[frameIndex].length;

        // This condition is the reverse of the one in spawnParticles.
        if (MathUtil.randomInt(5) == 0) {
            turn = -1;
        }
    }

    private void spawnParticles() {
        frameA = new SpriteFrame(388, 8, 7, 4);
        for (int i = 0; i < 4; i++) {
            Particle p = new Particle();
            p.posX = target.posX + MathUtil.randomSpan(5);
            // Each successive particle sits 10 pixels lower, starting just below the top of the
            // body.
            p.posY = target.posY - target.bodyHeight + 3 + i * 10 + MathUtil.randomSpan(3) + Game.D % 5 * 3;

            /** move 2-3 pixels per step, direction depends on the target's facing */
            p.velX = -(2 + MathUtil.randomInt(2));
            p.angle = 0;
            // Facing 0 flips the motion to the positive direction and uses angle 2.
            if (target.facing == 0) {
                p.velX = +(2 + MathUtil.randomInt(2));
                p.angle = 2;
            }

            /** start four steps ahead */
            p.posX += p.velX << 2;

            // One branch draws from the full frame range, the other only from frame 2 upward.
            if (MathUtil.randomInt(4) == 0) {
                p.frame = MathUtil.randomInt(4);
            } else {
                p.frame = 2 + MathUtil.randomInt(2);
            }
            p.stage = -1;
            particles.add(p);
        }
        lifetime = 17;

        if (MathUtil.randomInt(5) != 0) {
            turn = -1;
        }
    }

    private void spawnOrbit2() {

        // Seven colours, each with alpha byte 0xFF.
        palette = new int[]{0xFFEA1350, 0xFFDC8E3B,
                0xFFF8F125,
                0xFF3AF327, 0xFF27ADF3, 0xFF147051, 0xFFC921BF,};
        scale = 40;
        lifetime = 20;

        turn = -1;

        /** five particles evenly spaced on a circle around the origin */
        int angle = 270;
        for (int i = 0; i < 5; i++) {
            Particle p = new Particle();
            p.angle = angle;
            // Angles run 270, 342, 414, 486, 558, and each is passed through toAngle before
            // cos/sin; radius is scale, 40.
            p.posX = scale * MathUtil.cos(MathUtil.toAngle(p.angle)) / 1000 + originX;
            p.posY = scale * MathUtil.sin(MathUtil.toAngle(p.angle)) / 1000 + originY;

            particles.add(p);

            /** 360/5 */
            angle += 72;
        }

        // Level 155 replaces frameA with a different sprite.
        if (levelId == 155) {
            frameA = new SpriteFrame(220, 9, 9, 4);
        }
    }

    private void buildMask() {
        direction = +1;
        // Mirror 2 reverses the direction; any other value keeps +1.
        if (mirror == 2) {
            direction = -1;
        }

        frameA = new SpriteFrame(274, 23, 74, 3);

        mode = 0;
        drift = (direction * +12);
        savedX = originX;
        // With direction -1, drift is -12 and the start moves to savedX + 24, behind the motion.
        originX = savedX - direction * 24;
        lifetime = 20;
        if (variant == 1) {
            frameB = new SpriteFrame(273, 24, 24, 4);

            mode = 1;
        }

        // Mode 0 uses a 23-entry shape, mode 1 a 20-entry shape.
        if (mode == 0) {
            shape = new int[]{1, 0, 1, 0, 1, 0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        } else {
            shape = new int[]{1, 0, 1, 0, 1, 0, 0, 1, 2, 2, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4,};
        }
    }
}
