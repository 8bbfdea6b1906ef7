/*
 * Configures one battle effect at a time: each private setup method sets the sprite layers
 * (bodyLayer, headLayer, tailLayer), start position, speed and stepScale on the inherited Effect
 * state, and some also spawn helper effects through GameScreen. Several read shared fields that
 * must already be set: target, mode, headingOffset, limitX and limitY, plus aimTarget, bullets and
 * extraBullets, which nothing here assigns. The bullet setups compute each shot's start point and
 * delta and pass them to setBounds, adding the result to one of the two bullet lists.
 */
package game4;

public final class BattleScene extends Effect {

    private int[][] offsets2;
    private Actor aimTarget;
    private ObjectList bullets;
    private ObjectList extraBullets;
    private int anchorX;
    private int stepX;
    private int stepY;
    private int angle;

    // Picks one of four directions at random and derives the step per axis from it.
    private void setupRandomDirection() {
        switch (Util.random(4)) {
            case 0:
                angle = 90;
                break;
            case 1:
                angle = 270;
                break;
            case 2:
                angle = 180;
                break;
            case 3:
                angle = 0;
                break;
            default:
                break;
        }
        // 4096 >> 10 is exactly 4, so each step is four times the Util value; for example, angle 0
        // gives stepX = 4 * Util.cos(0) and stepY = 4 * Util.sin(0). Any switch value other than 0
        // to 3 leaves angle unchanged.
        magnitude = 4096;
        velX = 0;
        velY = 0;
        accel = 0;
        stepX = magnitude * Util.cos(angle) >> 10;
        stepY = magnitude * Util.sin(angle) >> 10;
    }

    // Launches one bullet at each referenced actor that can still be found.
    private void setupMultiTarget() {
        bodyLayer = new Frame(100, 15, 20);
        posY = this.target.posY - 55;
        // Kind 58 swaps the frame and starts 25 pixels higher, 80 instead of 55 above the target.
        if (this.target.kind == 58) {
            bodyLayer = new Frame(366, 15, 20);
            posY = this.target.posY - 80;
        }
        speed = 20;
        for (int i = 0; i < targetRefs.size(); i++) {
            TargetRef ref;
            Actor actor;
            // Null refs and ids that Actor.find cannot resolve are skipped, so bullets may end up
            // with fewer shots than targetRefs has entries.
            if ((ref = (TargetRef) targetRefs.elementAt(i)) != null && (actor = Actor.find((int) ref.id, ref.type)) != null) {
                Bullet bullet = new Bullet(posX, posY);
                // Each shot aims at the actor's vertical middle, posY - height / 2.
                setBounds(actor.posX - posX, actor.posY - actor.height / 2 - posY, bullet, posX, posY, actor.posX, actor.posY - actor.height / 2);
                bullet.facing = 0;
                // Facing stays 0 unless the actor is strictly to the right; an actor at the same x
                // keeps 0.
                if (actor.posX > posX) {
                    bullet.facing = 2;
                }
                bullets.add(bullet);
            }
        }
    }

    private void setupAnimation() {
        bodyLayer = new Frame(356, 40, 80);
        headLayer = new Frame(183, 20, 54);
        // aimTarget must be set before this call, or this line throws.
        limitY = aimTarget.posY;
        stepScale = 22;
    }

    private void setupStage() {
        stepScale = 20;
        posY = this.target.posY;
        this.bodyLayer = new Frame(200, 54, 70, 40, 52);
        this.target.invisible = true;
        if (this.mode == 235) {
            speed = 120;
            headLayer = new Frame(118, 62, 64);
        }
    }

    private void setupBoss() {
        bodyLayer = new Frame(183, 20, 54);
        headLayer = new Frame(330, 46, 49);
        offsets2 = new int[][]{{-5, -15}, {5, 15}, {15, -5}, {-15, 5}, {-10, -10}, {10, 10}};
        posY = this.target.posY;
        stepScale = 18;
        speed = 24;
        if (this.mode == 301) {
            // Both extra shots travel a horizontal delta of 30 * headingOffset with no vertical
            // change.
            anchorX = posX + 30 * headingOffset;
            tailLayer = new Frame(ImageLoader.loadImage("/eff/g_dan2.png"), 4);
            int i = anchorX - posX;
            // Integer division runs first, so a target height of 50 gives 50 / 4 * 3 = 36, not 37.
            extraBullets.add(setBounds(i, 0, new Bullet(), posX, posY - target.height / 4 * 3, limitX, limitY));
            extraBullets.add(setBounds(i, 0, new Bullet(), posX, posY - target.height / 2, limitX, limitY));
        }
    }

    private void setupFireMode() {
        bodyLayer = new Frame(118, 62, 64);
        if (this.mode == 244) {
            headLayer = new Frame(138, 62, 64);
        }
        stepScale = 30;
        GameScreen.spawnEffect((short) 30, 0, posX + 10, this.target.posY - this.target.height / 2, 600, this.side, this.anchor);
        GameScreen.spawnEffect((short) 30, 0, posX - 10, this.target.posY - this.target.height / 2, 600, this.side, this.anchor);
        posY = this.target.posY;
    }

    private void setupSpinMode() {
        bodyLayer = new Frame(310, 73, 59);
        headLayer = new Frame(311, 149, 179);
        GameScreen.spawnEffect((short) 30, 0, posX + 10, this.target.posY - this.target.height / 2, 400, this.side, this.anchor);
        GameScreen.spawnEffect((short) 30, 0, posX - 10, this.target.posY - this.target.height / 2, 400, this.side, this.anchor);
        stepScale = 50;
        // Identity comparison: only the local player's own effect gets the larger scale of 70.
        if (this.target == GameScreen.localPlayer) {
            stepScale = 70;
        }
    }

    private void setupTableLayout() {
        bodyLayer = new Frame(274, 23, 74, 3);
        this.variant = 0;
        velX = 12 * headingOffset;
        // The original x is saved before posX moves back 24 * headingOffset, so the helper effect
        // below still appears 20 * headingOffset ahead of the starting point.
        anchorX = posX;
        GameScreen.spawnEffect((short) 30, 0, posX + headingOffset * 20, this.target.posY - this.target.height / 2, 400, this.side, this.anchor);
        posX = anchorX - headingOffset * 24;
        stepScale = 20;
        if (this.target.items != null) {
            for (int i = 0; i < this.target.items.size(); i++) {
                GameObject item = (GameObject) this.target.items.elementAt(i);
                // Only the first item with mode 2040 matters, because the loop breaks after it
                // sets variant 1.
                if (item.mode != 2040) {
                    continue;
                }
                this.headLayer = new Frame(273, 24, 24, 4);
                this.variant = 1;
                break;
            }

        }
        // Frame sequence; a different one is used when the target carries item 2040.
        if (this.variant == 0) {
            frameSequence = new int[]{1, 0, 1, 0, 1, 0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        } else {
            frameSequence = new int[]{1, 0, 1, 0, 1, 0, 0, 1, 2, 2, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4};
        }
        if (this.mode == 242) {
            // The variant is passed along so the spawned effect matches the chosen frame sequence.
            GameScreen.spawnEffect((short) 147, (byte) this.variant, posX + headingOffset * 120, this.target.posY - this.target.height / 2, 400, this.side, this.anchor);
        }
    }

    private void setupTracking() {
        bodyLayer = new Frame(100, 15, 20);
        speed = 20;
        // posY is set before fitToBounds so the vertical delta is measured from the raised start
        // point.
        posY = this.target.posY - 55;
        fitToBounds(limitX - posX, limitY - posY, null);
    }

    private void setupAnchored() {
        bodyLayer = new Frame(118, 62, 64, 47, 48);
        // Aims 5 pixels below aimTarget, which must already be set.
        limitY = aimTarget.posY + 5;
        frameStep = 2;
        stepScale = 8;
    }

    private void setupAimed() {
        speed = 16;
        bodyLayer = new Frame(213, 15, 15);
        fitToBounds(limitX - posX, limitY - posY, null);
    }
}
