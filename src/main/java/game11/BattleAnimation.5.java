package game11;

public final class BattleAnimation extends Actor2 {

    private ObjectList effects;
    private ObjectList debris;
    private int savedX2;
    private int savedY2;

    private void drawEnemies(Renderer graphics) {
        // Effects are cast to Shot here but to Particle in other methods, so the element type must
        // match the method being used.
        for (int i = 0; i < effects.size(); i++) {
            Shot shot = (Shot) effects.get(i);
            SpriteSheetSmall.drawCell(0, shot.x, shot.y, 0, 3, graphics);
        }
        for (int i = 0; i < debris.size(); i++) {
            Particle particle = (Particle) debris.get(i);
            SpriteSheetSmall.drawCell(particle.frame, particle.x, particle.y, 0, 3, graphics);
        }
    }

    private void drawBulletsFlashing(Renderer graphics) {
        for (int i = 0; i < debris.size(); i++) {
            Particle particle;
            if ((particle = (Particle) debris.get(i)).kind == 0 && screenWidth == 244) {
                // Large sprites are used only for kind-0 particles on a 244-wide screen. The frame
                // advances once every three ticks and wraps at the sheet's count.
                SpriteSheetLarge.drawFrame(particle.frame / 3 % SpriteSheetLarge.count, particle.x, particle.y, tint, 33, graphics);
            } else {
                SpriteSheetSmall.drawFrame(particle.frame / 3 % SpriteSheetSmall.count, particle.x, particle.y, tint, 33, graphics);
            }
        }
    }

    private void drawHud(Renderer graphics) {
        // Nothing draws until phase 21 or while the small sheet has no image. After that the
        // visible region widens in steps: a third of the width (phases 21–23), half (24–26), then
        // all of it. With a 240-pixel sheet, the first step crops 80 pixels starting at x 80, and
        // the second crops 120 starting at x 60.
        if (phase > 20 && SpriteSheetSmall.getImage() != null) {
            int scale = 1;
            int unused = 0;
            int unused2 = 0;
            int width3;
            int x4;
            if (phase < 24) {
                scale = 3;
                width3 = SpriteSheetSmall.screenWidth / 3;
                x4 = (SpriteSheetSmall.screenWidth / 2) - (width3 / 2);
            } else if (phase < 27) {
                scale = 2;
                width3 = SpriteSheetSmall.screenWidth / 2;
                x4 = (SpriteSheetSmall.screenWidth / 2) - (width3 / 2);
            } else {
                width3 = SpriteSheetSmall.screenWidth;
                x4 = 0;
            }
            graphics.drawRegion(SpriteSheetSmall.getImage(), x4, 0, width3, SpriteSheetSmall.height, 0, BaseScreen.origin.x + x, BaseScreen.origin.y + y, 3);


            // The large sheet uses the same scale as the small one, so both crops widen together.
            // It is drawn at savedX2/savedY2 rather than at this actor's position.
            int width5;
            int x6;
            if (phase < 24) {
                width5 = SpriteSheetLarge.screenWidth / scale;
                x6 = (SpriteSheetLarge.screenWidth / 2) - (width5 / 2);
            } else if (phase < 27) {
                width5 = SpriteSheetLarge.screenWidth / scale;
                x6 = (SpriteSheetLarge.screenWidth / 2) - (width5 / 2);
            } else {
                width5 = SpriteSheetLarge.screenWidth;
                x6 = 0;
            }
            graphics.drawRegion(SpriteSheetLarge.getImage(), x6, 0, width5, SpriteSheetLarge.height, 0, BaseScreen.origin.x + savedX2, BaseScreen.origin.y + savedY2, 3);
        }
    }

    private void drawTopLayer(Renderer graphics) {
        // The actor's own cell stops drawing once phase passes drawLimit, while its effects keep
        // drawing.
        if (phase <= drawLimit) {
            SpriteSheetSmall.drawCell(0, x, y, 0, 3, graphics);
        }
        for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            SpriteSheetSmall.drawCell(particle.frame, particle.x, particle.y, 0, 3, graphics);
        }
    }

    private void drawStageDecor(Renderer graphics) {
        if (mode == 0) {
            SpriteSheetSmall.drawFrame(4, x - (unit << 2), (y + 14) - 4 - 8, tint, 33, graphics);
            SpriteSheetSmall.drawFrame(4, x + (unit << 2), (y + 14) - 2 - 8, tint, 33, graphics);
            SpriteSheetSmall.drawFrame(5, x + (unit << 3), (y + 14) - 8, tint, 33, graphics);
            SpriteSheetSmall.drawFrame(5, x + (unit * 12), ((y + 14) + 2) - 8, tint, 33, graphics);
        } else if (mode == 1) {
            SpriteSheetSmall.drawFrame(2, x - (unit * 5), (y - 6) - 24, tint, 33, graphics);
            SpriteSheetSmall.drawFrame(2, x + (unit * 5), (y - 3) - 16, tint, 33, graphics);
            SpriteSheetSmall.drawFrame(3, x + (unit * 15), (y + 2) - 10, tint, 33, graphics);
            SpriteSheetSmall.drawFrame(3, x + (unit * 25), (y + 13) - 10, tint, 33, graphics);
        } else if (mode == 2) {
            SpriteSheetSmall.drawFrame(0, x - (unit * 5), (y - 6) - 24, tint, 33, graphics);
            SpriteSheetSmall.drawFrame(0, x + (unit * 5), ((y - 3) - 6) - 10, tint, 33, graphics);
            SpriteSheetSmall.drawFrame(0, x + (unit * 15), (y + 2) - 10, tint, 33, graphics);
            SpriteSheetSmall.drawFrame(0, x + (unit * 25), (y + 13) - 10, tint, 33, graphics);
        }
        // Drawn only during phases 10–13 while target 1 remains. The frame steps every two phases,
        // giving frames 2, 2, 3, 3.
        if (phase >= 10 && phase < 14 && !targetGone(1)) {
            SpriteSheetLarge.drawFrame(2 + ((phase - 10) / 2), GameState.playerX + (unit * 20), GameState.playerY - 50, tint, 3, graphics);
        }
    }

    private void drawEnemiesReverse(Renderer graphics) {
        for (int i = effects.size() - 1; i >= 0; i--) {
            Particle particle = (Particle) effects.get(i);
            SpriteSheetSmall.drawCell(particle.kind, particle.x, particle.y, tint, 33, graphics);
        }
    }

    private void drawFrontLayer(Renderer graphics) {
        int i = 0;
        // The player marker uses tint 2 only when target 1 remains and the player state is 2;
        // otherwise it uses 0.
        if (!targetGone(1) && GameState.playerState == 2) {
            i = 2;
        }
        if (phase < 6) {
            // For phases 0–5 the frame advances every two phases, giving frames 0, 0, 1, 1, 2, 2,
            // wrapped by the sheet's frame count.
            SpriteSheetLarge.drawFrame((phase / 2) % SpriteSheetLarge.count, x - (10 * unit), y, i, 3, graphics);
        }
        // Walking the list backwards draws later shots first, so earlier shots end up on top.
        for (int i2 = effects.size() - 1; i2 >= 0; i2--) {
            Shot shot = (Shot) effects.get(i2);
            SpriteSheetSmall.drawCell((shot.frame / 2) % SpriteSheetSmall.count, shot.x, shot.y, tint, 3, graphics);
        }
    }

    private void drawOverlay(Renderer graphics) {
        for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            // Cycles through cells 2, 3, 4 as the particle frame increases.
            SpriteSheetSmall.drawCell(2 + (particle.frame % 3), particle.x, particle.y, tint, 33, graphics);
        }
    }

    private void drawEffects(Renderer graphics) {
        for (int i = 0; i < debris.size(); i++) {
            Particle particle = (Particle) debris.get(i);
            // Debris coordinates are divided by 10 here, so they are kept in tenths of a pixel.
            SpriteSheetLarge.drawCell(particle.frame % SpriteSheetLarge.count, particle.x / 10, particle.y / 10, 0, 33, graphics);
        }
        if (phase <= 2) {
            SpriteSheetSmall.drawCell(phase, x, y, 0, 33, graphics);
        }
        // Cells 2, 1, 0 for phases 10–12 play the opening cells 0–2 in reverse.
        if (phase >= 10 && phase <= 12) {
            SpriteSheetSmall.drawCell(12 - phase, x, y, 0, 33, graphics);
        }
    }

    /**
     * Only three phase windows draw anything: 3–4, 13–14 and 19–20. Each branch subtracts a
     * different offset so each window picks its own run of cells; every other phase returns
     * without drawing.
     */
    private void drawBanner(Renderer graphics) {
        if (phase <= 2 || phase >= 5) {
            if (phase <= 12 || phase >= 15) {
                if (phase <= 18 || phase >= 21) {
                    return;
                }
                SpriteSheetSmall.drawCell(phase - 29, GameState.playerX, GameState.playerY - 10, tint, 33, graphics);
                return;
            }
            SpriteSheetSmall.drawCell(phase - 23, GameState.playerX, GameState.playerY - 10, tint, 33, graphics);
            return;
        }
        SpriteSheetSmall.drawCell(phase - 13, GameState.playerX, GameState.playerY - 10, tint, 33, graphics);
    }
}
