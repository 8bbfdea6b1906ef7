/*
 * ActorBehavior is an Entity whose private setup methods each prepare one visual effect by writing
 * inherited fields such as the sprite slots, timer, origin, phase, drift and pending. Some methods
 * also push particles into the shared particles list. setupIntro, setupShapes and doSpawnParticles
 * read target, so it must be set before they run. buildLevelTable instead depends on mode and
 * direction.
 */
package unnamed;

public final class ActorBehavior extends Entity {
    // 1 selects the alternate sprite set in buildLevelTable
    private byte mode = 0;
    /**
     * The spawn methods append to this list without resetting it, so repeated calls add up.
     */
    private ObjectList particles = new ObjectList();
    private int offsetX = 0;
    private int counter = 0;
    private int baseY;
    private Actor target;
    /**
     * Replaces the target's script with an Effect built from a fixed Packet and loads four sprite
     * slots. The origin is saved before it shifts: an origin of (100,200) gives prevX 100, savedY
     * 224 and a new origin of (70,140).
     */
    private void setupIntro() {
        renderer.clearBubbles();
        Packet packet = new Packet((short)9999, (short)265);
        this.target.state = 2;
        this.target.script = new Effect(packet, this.target, null);
        // The idle flag is cleared only when the target is the local player.
        if (this.target == renderer.localPlayer) {
            Player2.wasIdle = false;
        }

        sprite = new Sprite(396, 20, 20);
        sprite2 = new Sprite(393, 110, 110);
        sprite3 = new Sprite(394, 126, 41);
        sprite4 = new Sprite(395, 69, 32);
        statusEffect = Game.currentStatusEffect;
        timer = 190;
        prevX = originX;
        savedY = originY + 24;
        originX -= 30;
        originY -= 60;
        phase = -2;
        drift = 0;
        renderer.addEffect((short) 163, 0, target.x, target.y, target.objectId, target.kind, (byte)0, target);
    }

    private int[][] colorTable;
    
    private int[] palette;

    /**
     * Picks one of four 0/1 patterns at random and stores all four in colorTable. counter is the
     * chosen index, baseY its length, and timer is 25 plus that length. For example, pattern 2 has
     * 13 entries, giving a timer of 38.
     */
    private void setupShapes() {
        sprite = new Sprite(388, 8, 7, 4);
        sprite2 = new Sprite(389, 11, 11, 2);

        variant = RandomUtil.nextInt(2);

        int[][] shapes = new int[4][];
        
        shapes[0] = new int[] { 
            1, 1, 1, 1,
            0, 1, 0, 1,
            1, 1, 1, 1,
            0, 1, 0, 1,
        };

        shapes[1] = new int[] {
            1, 1, 1, 1,
            0, 1, 0, 1,
        };

        shapes[2] = new int[] {
            1, 1, 1,
            0, 1, 0,
            1, 1, 1,
            0, 1, 0,
            1,
        };

        shapes[3] = new int[] {
            1, 1, 1,
            0, 1, 0,
            1, 1, 1,
            0, 1, 0,
            1, 1, 1,
            0, 1, 0,
            1, 1, 1,
            0, 1, 0,
            1,
        };

        colorTable = shapes;

        // The origin starts above the target, at least half its height up, with random jitter on
        // both axes.
        originX = target.x + RandomUtil.nextRange(10);
        originY = target.y - target.height / 2 - RandomUtil.nextInt(10);

        phase = -2;
        drift = RandomUtil.nextRange(3);

        offsetX = -3 + RandomUtil.nextInt(6);

        counter = RandomUtil.nextInt(colorTable.length);
        baseY = colorTable[counter].length;

        timer = 25 + colorTable[counter].length;

        // pending becomes -1 only when the draw is 0.
        if (RandomUtil.nextInt(5) == 0) {
            pending = -1;
        }
    }

    /**
     * Adds four particles stacked 10 apart from near the target's top, all shifted by Game.frame %
     * 5 * 3 (0 to 12). Facing 0 gives positive speed and angle 2; otherwise speed is negative.
     */
    private void doSpawnParticles() {
        sprite = new Sprite(388, 8, 7, 4);

        for (int i = 0; i < 4; i++) {
            Particle pt = new Particle();
            pt.x = target.x + RandomUtil.nextRange(5);
            pt.y = target.y - target.height + 3 + i * 10 + RandomUtil.nextRange(3) + (Game.frame % 5 * 3);
            pt.speedX = -(2 + RandomUtil.nextInt(2));
            pt.angle = 0;

            if (target.facing == 0) {
                pt.speedX = 2 + RandomUtil.nextInt(2);
                pt.angle = 2;
            }

            // Moves each particle ahead by four steps of its speed, so a speed of -3 moves x by
            // -12.
            pt.x += pt.speedX << 2;

            if (RandomUtil.nextInt(4) == 0) {
                pt.life = RandomUtil.nextInt(4);
            } else {
                pt.life = 2 + RandomUtil.nextInt(2);
            }

            pt.bounce = -1;

            particles.add(pt);
        }

        timer = 17;

        // Unlike setupShapes, pending is set here when the draw is nonzero.
        if (RandomUtil.nextInt(5) != 0) {
            pending = -1;
        }
    }

    /**
     * The angles passed to toIndex are 270, 342, 414, 486 and 558 without wrapping. Each cos/sin
     * value is multiplied by scale and then divided by 1000.
     */
    private void doSpawnRing2() {
        palette = new int[] { -1436848, -2322885, -462555, -12913881, -14176781, -15437743, -3595841 };
        int angle = 270;
        scale = 40;
        timer = 20;
        pending = -1;

        // five particles spaced 72 degrees apart on a circle of radius scale
        int i = 0;
        while (i < 5) {
            Particle part = new Particle();
            part.angle = angle;
            part.x = originX + RandomUtil.cosIndex(RandomUtil.toIndex(part.angle)) * scale / 1000;
            part.y = originY + RandomUtil.sinIndex(RandomUtil.toIndex(part.angle)) * scale / 1000;
            particles.add(part);

            i++;
            angle += 72;
        }

        if (effectId == 155) {
            sprite = new Sprite(220, 9, 9, 4);
        }
    }

    /**
     * direction 2 makes dir -1, so drift becomes -12 and originX moves 24 right after prevX is
     * saved.
     */
    private void buildLevelTable() {
        dir = 1;
        if (this.direction == 2) {
            dir = -1;
        }

        sprite = new Sprite(274, 23, 74, 3);
        variant = 0;
        drift = this.dir * 12;
        prevX = originX;
        originX -= this.dir * 24;
        timer = 20;
        if (mode == 1) {
            sprite2 = new Sprite(273, 24, 24, 4);
            variant = 1;
        }

        // variant was reset to 0 above, so the 20-entry table is used only when mode is 1.
        if (variant == 0) {
            this.levels = new int[] {
                1, 0, 1, 0, 1, 0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2
            };
        } else {
            this.levels = new int[] {
                1, 0, 1, 0, 1, 0, 0, 1, 2, 2, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4
            };
        }
    }

}
