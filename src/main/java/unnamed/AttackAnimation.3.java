/*
 * Sets up one kind of attack effect: each private routine picks the sprite layers, step limit,
 * scale and start position, and some also spawn effects through GameScreen or queue projectiles
 * aimed at characters. The routines read the inherited caster, target, pendingState, waitTicks,
 * posX and limitX/limitY, and write only fields, so whichever routine runs decides the setup. None
 * calls another. Routines that read target, effects2 or effects3 need those fields set beforehand,
 * because nothing here assigns them.
 */
package unnamed;

public final class AttackAnimation extends Entity {

    private int[][] offsets2;
    private Character target;
    private ObjectList effects2;
    private ObjectList effects3;
    private int savedX2;
    private int endX;
    private int cooldown;
    private int angle;

    private void initVelocity() {
        // One of four right angles is picked at random. Since 4096 >> 10 is a factor of 4, endX
        // gets exactly four times the RandomUtil cosine and cooldown four times the sine.
        switch (RandomUtil.randomInt(4)) {
            case 0:
                this.angle = 90;
                break;
            case 1:
                this.angle = 270;
                break;
            case 2:
                this.angle = 180;
                break;
            case 3:
                this.angle = 0;
                break;
            default:
                break;

        }
        this.speed = 4096;
        this.velocityX = 0;
        this.velocityY = 0;
        this.stepCount = 0;
        this.endX = speed * RandomUtil.cos(angle) >> 10;
        this.cooldown = speed * RandomUtil.sin(angle) >> 10;
    }

    private void layoutItems() {
        this.frontLayer = new Sprite(100, 15, 20);

        this.posY = caster.y - 55;
        // Type 58 swaps the sprite and raises the origin 25 units higher, to 80 above the caster
        // instead of 55.
        if (caster.characterType == 58) {
            this.frontLayer = new Sprite(366, 15, 20);

            this.posY = caster.y - 80;
        }
        this.scaleBase = 20;
        // Each listed Spawn whose Character can still be found gets one projectile aimed at that
        // character's vertical middle, y - height / 2. Null entries and unknown characters are
        // skipped.
        for (int i = 0; i < entityList.size(); i++) {
            Spawn spawn;
            if ((spawn = (Spawn) entityList.get(i)) != null) {
                Character character;
                if ((character = Character.find((int) spawn.id, spawn.kind)) != null) {
                    Projectile projectile = new Projectile(posX, posY);
                    configureWith(character.x - posX, character.y - character.height / 2 - posY, projectile, posX, posY, character.x, character.y - character.height / 2);
                    projectile.facing = 0;
                    // The projectile faces 2 only when the target lies strictly right of posX,
                    // otherwise 0.
                    if (character.x > posX) {
                        projectile.facing = 2;
                    }
                    this.effects2.add(projectile);
                }
            }
        }
    }

    private void initFromTarget() {
        this.frontLayer = new Sprite(356, 40, 80);
        this.backLayer = new Sprite(183, 20, 54);

        this.limitY = target.y;

        this.maxSteps = 22;
    }

    private void initCharge2() {

        this.maxSteps = 20;
        this.posY = caster.y;
        this.frontLayer = new Sprite(200, 54, 70, 40, 52);
        caster.effectActive = true;
        if (this.pendingState == 235) {

            this.scaleBase = 120;

            this.backLayer = new Sprite(118,  62, 64);

        }
    }

    private void initStrikeLayout() {
        this.frontLayer = new Sprite(183, 20, 54);
        this.backLayer = new Sprite(330, 46, 49);
        // The six offsets come in pairs of opposite sign.
        this.offsets2 = new int[][]{{-5, -15}, {5, 15}, {15, -5}, {-15, 5}, {-10, -10}, {10, 10}};

        this.posY = caster.y;

        this.maxSteps = 18;
        this.scaleBase = 24;
        if (this.pendingState == 301) {
            // For example, waitTicks of -1 puts savedX2 30 left of posX, so both projectiles below
            // travel -30 horizontally and 0 vertically.
            this.savedX2 = this.posX + 30 * this.waitTicks;
            this.shadowLayer = new Sprite(ResourceLoader.loadImage("/eff/g_dan2.png"), 4);
            int i = this.savedX2 - this.posX;
            // Integer division truncates first, so a caster height of 50 gives 12 * 3 = 36 rather
            // than 37.5.
            this.effects3.add(configureWith(i, 0, new Projectile(), this.posX, this.posY - caster.height / 4 * 3, this.limitX, this.limitY));
            this.effects3.add(configureWith(i, 0, new Projectile(), this.posX, this.posY - caster.height / 2, this.limitX, this.limitY));
        }
    }

    private void spawnDoubleShot() {
        this.frontLayer = new Sprite(118, 62, 64);
        if (this.pendingState == 244) {
            this.backLayer = new Sprite(138, 62, 64);
        }
        this.maxSteps = 30;

        // The two effects sit 20 apart, centred on posX at the caster's mid-height.
        GameScreen.spawnEffect((short) 30, 0, this.posX + 10, caster.y - caster.height / 2, 600, this.side, this.owner);
        GameScreen.spawnEffect((short) 30, 0, this.posX - 10, caster.y - caster.height / 2, 600, this.side, this.owner);

        this.posY = caster.y;
    }

    private void spawnBlast() {
        this.frontLayer = new Sprite(310, 73, 59);
        this.backLayer = new Sprite(311, 149, 179);

        GameScreen.spawnEffect((short) 30, 0, this.posX + 10, caster.y - caster.height / 2, 400, this.side, this.owner);
        GameScreen.spawnEffect((short) 30, 0, this.posX - 10, caster.y - caster.height / 2, 400, this.side, this.owner);
        this.maxSteps = 50;
        // The player's own blast lasts 70 steps instead of 50.
        if (this.caster == GameScreen.player) {
            this.maxSteps = 70;
        }
    }

    private void buildLevelTable() {
        this.frontLayer = new Sprite(274, 23, 74, 3);
        this.repeatCount = 0;
        this.velocityX = this.waitTicks * 12;
        this.savedX2 = this.posX;
        // The effect is placed from savedX2 before posX moves. With posX 100 and waitTicks 1,
        // velocityX is 12, the effect lands at 120 and posX becomes 76.
        GameScreen.spawnEffect((short) 30, 0, this.posX + this.waitTicks * 20, caster.y - caster.height / 2, 400, this.side, this.owner);
        this.posX = this.savedX2 - this.waitTicks * 24;
        this.maxSteps = 20;
        if (caster.buffs != null) {
            for (int i = 0; i < caster.buffs.size(); i++) {
                BuffEffect buff;
                // Only the first buff with id 2040 counts. It adds the second layer and sets
                // repeatCount to 1, which then picks the shorter table below.
                if ((buff = (BuffEffect) caster.buffs.get(i)).effectId == 2040) {
                    this.backLayer = new Sprite(273, 24, 24, 4);
                    this.repeatCount = 1;
                    break;
                }
            }
        }
        if (this.repeatCount == 0) {
            this.buffer = new int[]{1, 0, 1, 0, 1, 0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        } else {
            this.buffer = new int[]{1, 0, 1, 0, 1, 0, 0, 1, 2, 2, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4};
        }
        if (this.pendingState == 242) {
            // posX has already been shifted, so with the numbers above this effect lands at 76 +
            // 120 = 196, which is savedX2 + 96 * waitTicks.
            GameScreen.spawnEffect((short) 147, (byte) this.repeatCount, this.posX + this.waitTicks * 120, caster.y - caster.height / 2, 400, this.side, this.owner);
        }
    }

    private void moveToTarget() {
        this.frontLayer = new Sprite(100, 15, 20);
        this.scaleBase = 20;
        // posY is reset before configure, so the vertical delta is measured from caster.y - 55.
        this.posY = caster.y - 55;
        configure(this.limitX - this.posX, this.limitY - this.posY, null);
    }

    private void initShield() {
        this.frontLayer = new Sprite(118, 62, 64, 47, 48);

        // stage and limitY are set directly, with the end point 5 below the target.
        this.limitY = this.target.y + 5;
        this.stage = 2;
        this.maxSteps = 8;
    }

    private void initSingleShot() {
        this.scaleBase = 16;
        this.frontLayer = new Sprite(213, 15, 15);
        // Unlike moveToTarget, posY keeps its current value when the delta to the limit is
        // computed.
        configure(this.limitX - this.posX, this.limitY - this.posY, null);
    }
}
