/*
 * Draws one battle animation in several variants, each a private method that reads the two effect
 * lists, the inherited position, facing and tick fields, and issues sprite, piece or region draws
 * through the given graphics object. The lists are only read here, never changed. Their elements
 * are cast to Bullet in some methods and to Particle in others, so each list must hold the type
 * the chosen variant expects. Many variants add extra frames only inside tickCount windows, so the
 * output depends on the tick at which they are called.
 */
package game4;

// Drawing routines of the battle scene: entities, blocks, backdrop, frame, digits,
// foreground, labels, sprites, effects and banner.
public final class BattleScene extends Actor2 {
    /**
     * Cast to Bullet in drawEntities and drawLabels and to Particle elsewhere, so a wrong element
     * type throws ClassCastException.
     */
    private ObjectList effects;
    private ObjectList effects2;
    /**
     * Screen offset of the Config backdrop image, added to BaseScreen.origin the same way posX and
     * posY place the SpriteSheet image.
     */
    private int anchorX;
    private int anchorY;

    private void drawEntities(GameGraphics gfx) {
        for (int i = 0; i < effects.size(); i++) {
            Bullet bl = (Bullet) effects.get(i);
            // Bullets are drawn before particles, so particles overlap them.
            SpriteSheet.drawFrame(0, bl.x, bl.y, 0, 3, gfx);
        }
        for (int i = 0; i < effects2.size(); i++) {
            Particle st = (Particle) effects2.get(i);
            SpriteSheet.drawFrame(st.frame, st.x, st.y, 0, 3, gfx);
        }
    }

    private void drawBlocks(GameGraphics gfx) {
        for (int i = 0; i < effects2.size(); i++) {
            Particle st;
            // The assignment inside the condition fetches the particle. Only kind 0 particles,
            // while this scene's kind is 244, use Config pieces. Frame 7 with a frameCount of 2
            // gives 7 / 3 = 2, and 2 % 2 = 0.
            if ((st = (Particle) effects2.get(i)).kind == 0 && kind == 244) {
                Config.drawPiece(st.frame / 3 % Config.frameCount, st.x, st.y, side, 33, gfx);
                continue;
            }
            SpriteSheet.drawPiece(st.frame / 3 % SpriteSheet.frameCount, st.x, st.y, side, 33, gfx);
        }
    }

    // Widens both backdrop images from their centre over the first ticks.
    private void drawBackdrop(GameGraphics gfx) {
        // Nothing is drawn through tick 20 or while the image is missing.
        if (tickCount <= 20 || SpriteSheet.image() == null) {
            return;
        }
        int scale = 1;
        int offsetX = 0;
        int drawW = 0;
        // With a width of 90, ticks 21 to 23 give drawW 30 and offsetX 30, the middle third. Ticks
        // 24 to 26 give drawW 45 and offsetX 23. From tick 27 the full width is drawn at offset 0.
        if (tickCount < 24) {
            scale = 3;
            drawW = (SpriteSheet.width / scale);
            offsetX = SpriteSheet.width / 2 - drawW / 2;
        } else if (tickCount < 27) {
            scale = 2;
            drawW = (SpriteSheet.width / scale);
            offsetX = SpriteSheet.width / 2 - drawW / 2;
        } else {
            drawW = SpriteSheet.width;
        }
        gfx.drawRegion(SpriteSheet.image(), offsetX, 0, drawW, SpriteSheet.height, 0,
                BaseScreen.origin.x + posX,
                BaseScreen.origin.y + posY, 3);
        // scale still holds the value picked above, so both images widen in step.
        if (tickCount < 24) {
            drawW = (Config.width / scale);
            offsetX = Config.width / 2 - drawW / 2;
        } else if (tickCount < 27) {
            drawW = (Config.width / scale);
            offsetX = Config.width / 2 - drawW / 2;
        } else {
            drawW = Config.width;
        }
        gfx.drawRegion(Config.image(), offsetX, 0, drawW, Config.height, 0,
                BaseScreen.origin.x + anchorX,
                BaseScreen.origin.y + anchorY, 3);
    }

    private void drawFrame(GameGraphics gfx) {
        // The base frame shows only while tickCount is at most frameCount.
        if (tickCount <= frameCount) {
            SpriteSheet.drawFrame(0, posX, posY, 0, 3, gfx);
        }
        for (int i = 0; i < effects.size(); i++) {
            Particle st = (Particle) effects.get(i);
            SpriteSheet.drawFrame(st.frame, st.x, st.y, 0, 3, gfx);
        }
    }

    private void drawDigits(GameGraphics gfx) {
        if (phase == 0) {
            // sign mirrors every horizontal offset: sign << 2 is 4 * sign and sign << 3 is 8 *
            // sign. The y terms stagger the four pieces downward.
            SpriteSheet.drawPiece(4, posX - (sign << 2), posY + 14 - 4 - 8, side, 33, gfx);
            SpriteSheet.drawPiece(4, posX + (sign << 2), posY + 14 - 2 - 8, side, 33, gfx);
            SpriteSheet.drawPiece(5, posX + (sign << 3), posY + 14 - 8, side, 33, gfx);
            SpriteSheet.drawPiece(5, posX + sign * 12, posY + 14 + 2 - 8, side, 33, gfx);
        } else if (phase == 1) {
            SpriteSheet.drawPiece(2, posX - sign * 5, posY - 6 - 24, side, 33, gfx);
            SpriteSheet.drawPiece(2, posX + sign * 5, posY - 3 - 16, side, 33, gfx);
            SpriteSheet.drawPiece(3, posX + sign * 15, posY + 2 - 10, side, 33, gfx);
            SpriteSheet.drawPiece(3, posX + sign * 25, posY + 13 - 10, side, 33, gfx);
        } else if (phase == 2) {
            SpriteSheet.drawPiece(0, posX - sign * 5, posY - 6 - 24, side, 33, gfx);
            SpriteSheet.drawPiece(0, posX + sign * 5, posY - 3 - 6 - 10, side, 33, gfx);
            SpriteSheet.drawPiece(0, posX + sign * 15, posY + 2 - 10, side, 33, gfx);
            SpriteSheet.drawPiece(0, posX + sign * 25, posY + 13 - 10, side, 33, gfx);
        }
        // Over ticks 10 to 13, (tickCount - 10) / 2 gives 0, 0, 1, 1, so pieces 2, 2, 3, 3 are
        // drawn.
        if (tickCount >= 10 && tickCount < 14 && !isIdle(1)) {
            Config.drawPiece(2 + (tickCount - 10) / 2, Camera.focusX + sign * 20,
                    Camera.focusY - 50, side, 3, gfx);
        }
    }

    private void drawForeground(GameGraphics gfx) {
        // Reverse order draws the last element first, so earlier elements end up on top.
        for (int i = effects.size() - 1; i >= 0; i--) {
            Particle st = (Particle) effects.get(i);
            SpriteSheet.drawFrame(st.kind, st.x, st.y, side, 33, gfx);
        }
    }

    private void drawLabels(GameGraphics gfx) {
        int flag = 0;
        // flag takes the place of side for the Config piece and is 0 unless both conditions hold.
        if (!isIdle(1) && Camera.mode == 2) {
            flag = 2;
        }
        if (tickCount < 6) {
            // Ticks 0 to 5 give indices 0, 0, 1, 1, 2, 2, wrapped by frameCount.
            Config.drawPiece(tickCount / 2 % Config.frameCount, posX - 10 * sign, posY, flag, 3, gfx);
        }
        for (int i = effects.size() - 1; i >= 0; i--) {
            Bullet bl = (Bullet) effects.get(i);
            SpriteSheet.drawFrame(bl.frame / 2 % SpriteSheet.frameCount, bl.x, bl.y, side, 3, gfx);
        }
    }

    private void drawSprites(GameGraphics gfx) {
        for (int i = 0; i < effects.size(); i++) {
            Particle st = (Particle) effects.get(i);
            // frame % 3 cycles the frame index through 2, 3, 4.
            SpriteSheet.drawFrame(2 + st.frame % 3, st.x, st.y, side, 33, gfx);
        }
    }

    private void drawEffects(GameGraphics gfx) {
        for (int i = 0; i < effects2.size(); i++) {
            Particle st = (Particle) effects2.get(i);
            // Particle coordinates are divided by 10 before drawing, and integer division
            // truncates toward zero.
            Config.drawFrame(st.frame % Config.frameCount, st.x / 10, st.y / 10, 0, 33, gfx);
        }
        // Frames 0, 1, 2 play over ticks 0 to 2, then play backwards over ticks 10 to 12.
        if (tickCount <= 2) {
            SpriteSheet.drawFrame(tickCount, posX, posY, 0, 33, gfx);
        }
        if (tickCount >= 10 && tickCount <= 12) {
            SpriteSheet.drawFrame(12 - tickCount, posX, posY, 0, 33, gfx);
        }
    }

    private void drawBanner(GameGraphics gfx) {
        // Each window subtracts its own constant, so ticks 3 and 4, 13 and 14, and 19 and 20 all
        // give frame indices -10 and -9.
        if (tickCount > 2 && tickCount < 5) {
            SpriteSheet.drawFrame(tickCount - 13, Camera.focusX,
                    Camera.focusY - 10, side, 33, gfx);
        } else if (tickCount > 12 && tickCount < 15) {
            SpriteSheet.drawFrame(tickCount - 23, Camera.focusX,
                    Camera.focusY - 10, side, 33, gfx);
        } else if (tickCount > 18 && tickCount < 21) {
            SpriteSheet.drawFrame(tickCount - 29, Camera.focusX,
                    Camera.focusY - 10, side, 33, gfx);
        }
    }

}
