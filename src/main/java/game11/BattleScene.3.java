package game11;

// Set-up routines for the scene's effect variants: the owner link, the falling patterns,
// the particle spray, the particle orbit and the tile sequences.
public final class BattleScene extends Actor2 {
    private static final int EFF_OWNER_LINK = 9999;
    private static final int EFF_OWNER_A = 265;
    private static final int EFF_OWNER_B = 163;
    private static final int EFF_ORBIT = 155;
    private static final int EFF_TILES_A = 274;
    private static final int EFF_TILES_B = 273;
    private static final int ANIM_PATTERN = 388;
    private static final int ANIM_TILES_A = 389;
    private static final int ANIM_TILES_B = 393;
    private static final int ANIM_TILES_C = 394;
    private static final int ANIM_TILES_D = 395;
    private static final int ANIM_ORBIT = 220;
    private static final int ANIM_OWNER = 396;
    private static final int ANIM_OWNER_C = 20;
    private static final int ANIM_OWNER_D = 110;
    private static final int ANIM_OWNER_E = 126;
    private static final int ANIM_OWNER_F = 41;
    private static final int ANIM_OWNER_G = 69;
    private static final int ANIM_OWNER_H = 32;

    private byte style = 0;
    private ObjectList particles = new ObjectList();
    private int drift = 0;
    private int patternIndex = 0;
    private int patternLength;
    private Fighter owner;
    private int[][] patterns;
    private int[] colors;

    private void setupOwnerLink() {
        GameScreen.startRain();
        Packet packet = new Packet((short) EFF_OWNER_LINK, (short) EFF_OWNER_A);
        owner.moveState = 2;
        owner.pendingAction = new PendingAction(packet, owner, null);
        if (owner == GameScreen.localPlayer) {
            Player.firstTick = false;
        }
        sprite1 = new Sprite(ANIM_OWNER, ANIM_OWNER_C, ANIM_OWNER_C);
        sprite2 = new Sprite(ANIM_TILES_B, ANIM_OWNER_D, ANIM_OWNER_D);
        sprite3 = new Sprite(ANIM_TILES_C, ANIM_OWNER_E, ANIM_OWNER_F);
        sprite4 = new Sprite(ANIM_TILES_D, ANIM_OWNER_G, ANIM_OWNER_H);

        overlay = Game.defaultOverlay;
        duration = 190;
        prevX = baseX;
        targetY = baseY + 24;
        baseX -= 30;
        baseY -= 60;
        dropSpeed = -2;
        vertOffset = 0;
        GameScreen.spawnEffectD((short) EFF_OWNER_B, 0, owner.posX, owner.posY, owner.serverId, owner.facing, (byte) 0, owner);
    }

    private void setupPattern() {
        sprite1 = new Sprite(ANIM_PATTERN, 8, 7, 4);
        sprite2 = new Sprite(ANIM_TILES_A, 11, 11, 2);
        mode = Rand.below(2);
        int[][] tiles;
        ((tiles = new int[4][])[0] = new int[16])[0] = 1;
        tiles[0][1] = 1;
        tiles[0][2] = 1;
        tiles[0][3] = 1;
        tiles[0][5] = 1;
        tiles[0][7] = 1;
        tiles[0][8] = 1;
        tiles[0][9] = 1;
        tiles[0][10] = 1;
        tiles[0][11] = 1;
        tiles[0][13] = 1;
        tiles[0][15] = 1;
        (tiles[1] = new int[8])[0] = 1;
        tiles[1][1] = 1;
        tiles[1][2] = 1;
        tiles[1][3] = 1;
        tiles[1][5] = 1;
        tiles[1][7] = 1;
        (tiles[2] = new int[13])[0] = 1;
        tiles[2][1] = 1;
        tiles[2][2] = 1;
        tiles[2][4] = 1;
        tiles[2][6] = 1;
        tiles[2][7] = 1;
        tiles[2][8] = 1;
        tiles[2][10] = 1;
        tiles[2][12] = 1;
        (tiles[3] = new int[25])[0] = 1;
        tiles[3][1] = 1;
        tiles[3][2] = 1;
        tiles[3][4] = 1;
        tiles[3][6] = 1;
        tiles[3][7] = 1;
        tiles[3][8] = 1;
        tiles[3][10] = 1;
        tiles[3][12] = 1;
        tiles[3][13] = 1;
        tiles[3][14] = 1;
        tiles[3][16] = 1;
        tiles[3][18] = 1;
        tiles[3][19] = 1;
        tiles[3][20] = 1;
        tiles[3][22] = 1;
        tiles[3][24] = 1;
        this.patterns = tiles;
        baseX = owner.posX + Rand.spread(10);
        baseY = owner.posY - owner.height / 2 - Rand.below(10);
        dropSpeed = -2;
        vertOffset = Rand.spread(3);
        drift = -3 + Rand.below(6);
        // pick one of the patterns at random
        patternIndex = Rand.below(patterns.length);
        patternLength = patterns[patternIndex].length;
        duration = 25 + patterns[patternIndex].length;
        if (Rand.below(5) == 0) {
            flashTimer = -1;
        }
    }

    private void spawnParticles() {
        Particle particle;
        sprite1 = new Sprite(ANIM_PATTERN, 8, 7, 4);
        for (int index = 0; index < 4; ++index) {
            (particle = new Particle()).x = owner.posX + Rand.spread(5);
            particle.y = this.owner.posY - this.owner.height + 3 + index * 10 + Rand.spread(3) + Game.tick % 5 * (2 + 1);
            particle.velocityX = -(2 + Rand.below(2));
            particle.heading = 0;
            if (owner.direction == 0) {
                particle.velocityX = 2 + Rand.below(2);
                particle.heading = 2;
            }
            particle.x += particle.velocityX << 2;
            if (Rand.below(4) == 0) {
                particle.variant = Rand.below(4);
            } else {
                particle.variant = 2 + Rand.below(2);
            }
            particle.lifetime = -1;
            particles.add(particle);
        }
        duration = 5 * 3 + 2;
        if (Rand.below(5) != 0) {
            flashTimer = -1;
        }
    }

    private void spawnOrbit() {
        this.colors = new int[]{-1436848, -2322885, -462555, -12913881, -14176781, -15437743, -3595841};
        this.radius = 40;
        duration = 20;
        flashTimer = -1;
        int angle = 270;
        Particle particle;
        // five particles spaced evenly around the circle
        for (int count = 0; count < 5; ++count) {
            (particle = new Particle()).heading = angle;
            particle.x = Rand.cos(Rand.wrapAngle(particle.heading)) * radius / 1000 + baseX;
            particle.y = Rand.sin(Rand.wrapAngle(particle.heading)) * radius / 1000 + baseY;
            particles.add(particle);
            angle += 72;
        }
        if (stage == EFF_ORBIT) {
            sprite1 = new Sprite(ANIM_ORBIT, 9, 9, 4);
        }
    }

    private void setupTiles() {
        dir = 1;
        if (phase == 2) {
            dir = -1;
        }
        sprite1 = new Sprite(EFF_TILES_A, 23, 74, 3);
        mode = 0;
        vertOffset = dir * 12;
        prevX = baseX;
        baseX -= dir * 24;
        duration = 5 * 4;
        if (style == 1) {
            sprite2 = new Sprite(EFF_TILES_B, 24, 24, 4);
            mode = 1;
        }
        if (mode == 0) {
            (sequence = new int[23])[0] = 1;
            sequence[2] = 1;
            sequence[4] = 1;
            sequence[7] = 1;
            sequence[8] = 1;
            sequence[9] = 2;
            sequence[10] = 2;
            sequence[11] = 2;
            sequence[12] = 2;
            sequence[13] = 2;
            sequence[14] = 2;
            sequence[15] = 2;
            sequence[16] = 2;
            sequence[17] = 2;
            sequence[18] = 2;
            sequence[19] = 2;
            sequence[20] = 2;
            sequence[21] = 2;
            sequence[22] = 2;
            return;
        }
        (sequence = new int[20])[0] = 1;
        sequence[2] = 1;
        sequence[4] = 1;
        sequence[7] = 1;
        sequence[8] = 2;
        sequence[9] = 2;
        sequence[10] = 3;
        sequence[11] = 3;
        sequence[12] = 4;
        sequence[13] = 4;
        sequence[14] = 4;
        sequence[15] = 4;
        sequence[16] = 4;
        sequence[17] = 4;
        sequence[18] = 4;
        sequence[19] = 4;
    }

}
