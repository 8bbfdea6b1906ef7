/*
 * Sets up the state of a short-lived visual effect tied to a target player, using one of several
 * private setup routines. Each routine picks sprites, a lifetime and a position, and some fill the
 * shared particle list or a frame table. Later per-frame code reads these fields, so each routine
 * leaves the entity ready to draw.
 */
package game3;

public final class Particle2 extends Entity {
    private byte variant = 0;
    private ObjectList particles = new ObjectList();
    private int baseIndex = 0;
    private int frameIndex = 0;
    private int extraCount;
    private Player2 target;
    private int[][] frameTable;
    private int[] angles;

    /**
     * Puts the target into move state 2 with a new actor state, and clears Player.idle when the
     * target is the local player. It then shifts the center 30 left and 60 up, after saving the
     * old center in prevX and offY, and starts effect 163 at the target's position.
     */
    private void initLayout() {
        GameScreen.spawnParticles();
        MapCell cell = new MapCell((short) 9999, (short) 265);
        target.moveState = 2;
        target.speech = new ActorState(cell, target, null);
        if (target == GameScreen.localPlayer) {
            Player.idle = false;
        }
        this.mainSprite = new Sprite(396, 20, 20);
        this.subSprite = new Sprite(393, 110, 110);
        this.glowSprite = new Sprite(394, 126, 41);
        this.flashSprite = new Sprite(395, 69, 32);
        this.anchorX = Game.x;
        this.lifetime = 190;
        this.prevX = this.centerX;
        this.offY = this.centerY + 24;
        this.centerX -= 30;
        this.centerY -= 60;
        this.layer = -2;
        this.velX = 0;
        GameScreen.createEffect((short) 163, 0, target.posX, target.posY, target.playerId, target.kind, (byte) 0, target);
    }

    private void initShapes() {
        this.mainSprite = new Sprite(388, 8, 7, 4);
        this.subSprite = new Sprite(389, 11, 11, 2);
        this.kind = MathUtil.randomIndex(2);

        // four on/off patterns of different lengths
        int[][] t = new int[4][];
        int[] r0 = new int[16]; r0[0]=1; r0[1]=1; r0[2]=1; r0[3]=1; r0[5]=1; r0[7]=1; r0[8]=1; r0[9]=1; r0[10]=1; r0[11]=1; r0[13]=1; r0[15]=1;
        t[0] = r0;
        int[] r1 = new int[8]; r1[0]=1; r1[1]=1; r1[2]=1; r1[3]=1; r1[5]=1; r1[7]=1;
        t[1] = r1;
        int[] r2 = new int[13]; r2[0]=1; r2[1]=1; r2[2]=1; r2[4]=1; r2[6]=1; r2[7]=1; r2[8]=1; r2[10]=1; r2[12]=1;
        t[2] = r2;
        int[] r3 = new int[25]; r3[0]=1; r3[1]=1; r3[2]=1; r3[4]=1; r3[6]=1; r3[7]=1; r3[8]=1; r3[10]=1; r3[12]=1; r3[13]=1; r3[14]=1; r3[16]=1; r3[18]=1; r3[19]=1; r3[20]=1; r3[22]=1; r3[24]=1;
        t[3] = r3;
        this.frameTable = t;

        // The effect starts near the target's horizontal position and above its feet by half the
        // body height plus a random amount.
        this.centerX = target.posX + MathUtil.randomOffset(10);
        this.centerY = target.posY - target.bodyHeight / 2 - MathUtil.randomIndex(10);
        this.layer = -2;
        this.velX = MathUtil.randomOffset(3);
        this.baseIndex = -3 + MathUtil.randomIndex(6);
        // For example, if index 3 is drawn, extraCount is 25 and lifetime is 25 + 25 = 50.
        this.frameIndex = MathUtil.randomIndex(this.frameTable.length);
        this.extraCount = this.frameTable[this.frameIndex].length;
        this.lifetime = 25 + this.frameTable[this.frameIndex].length;
        if (MathUtil.randomIndex(5) == 0) {
            this.offsetX = -1;
        }
    }

    /**
     * Creates four particles stacked about 10 pixels apart down the target's body. The frameCount
     * % 5 * 3 term shifts the whole stack by 0 to 12 pixels from frame to frame.
     */
    private void spawnParticles() {
        this.mainSprite = new Sprite(388, 8, 7, 4);
        for (int i = 0; i < 4; ++i) {
            Particle particle;
            (particle = new Particle()).x = target.posX + MathUtil.randomOffset(5);
            particle.y = target.posY - target.bodyHeight + 3 + i * 10 + MathUtil.randomOffset(3) + Game.frameCount % 5 * 3;
            particle.vx = -(2 + MathUtil.randomIndex(2));
            particle.mode = 0;
            // When facing is 0, particles drift right with mode 2. Otherwise they drift left with
            // mode 0.
            if (target.facing == 0) {
                particle.vx = 2 + MathUtil.randomIndex(2);
                particle.mode = 2;
            }

            // Moves the start four steps along the velocity, so vx = -3 shifts x by -12.
            particle.x += particle.vx << 2;
            if (MathUtil.randomIndex(4) == 0) {
                particle.life = MathUtil.randomIndex(4);
            } else {
                particle.life = 2 + MathUtil.randomIndex(2);
            }

            // Gives the particle a slot of -1 before it is added to the list.
            particle.slot = -1;
            this.particles.add(particle);
        }

        this.lifetime = 17;
        if (MathUtil.randomIndex(5) != 0) {
            this.offsetX = -1;
        }
    }

    private void initRing() {
        // Each entry in angles is one of seven fixed int values.
        this.angles = new int[]{-1436848, -2322885, -462555, -12913881, -14176781, -15437743, -3595841};
        this.radius = 40;
        this.lifetime = 20;
        this.offsetX = -1;
        int angle = 270;

        // Places five particles evenly around a circle, 72 degrees apart, starting at 270. Each
        // offset is radius * cosine or sine divided by 1000 from the center.
        for (int i = 0; i < 5; ++i) {
            Particle particle;
            (particle = new Particle()).mode = angle;
            particle.x = MathUtil.cosineAt(MathUtil.normalizeAngle(particle.mode)) * this.radius / 1000 + this.centerX;
            particle.y = MathUtil.sineAt(MathUtil.normalizeAngle(particle.mode)) * this.radius / 1000 + this.centerY;
            this.particles.add(particle);
            angle += 72;
        }

        if (levelId == 155) {
            this.mainSprite = new Sprite(220, 9, 9, 4);
        }
    }

    /**
     * dir is -1 for side 2 and 1 otherwise. The entity moves 12 per step in that direction and
     * starts 24 behind prevX. For side 2, centerX becomes prevX + 24.
     */
    private void initFrames() {
        this.dir = 1;
        if (this.side == 2) {
            this.dir = -1;
        }

        this.mainSprite = new Sprite(274, 23, 74, 3);
        this.kind = 0;
        this.velX = this.dir * 12;
        this.prevX = this.centerX;
        this.centerX = this.prevX - this.dir * 24;
        this.lifetime = 20;
        if (this.variant == 1) {
            this.subSprite = new Sprite(273, 24, 24, 4);
            this.kind = 1;
        }

        // The shape sequence has 23 entries for kind 0 and 20 for kind 1.
        if (this.kind == 0) {
            this.shape = new int[]{1, 0, 1, 0, 1, 0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        } else {
            this.shape = new int[]{1, 0, 1, 0, 1, 0, 0, 1, 2, 2, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4};
        }
    }
}
