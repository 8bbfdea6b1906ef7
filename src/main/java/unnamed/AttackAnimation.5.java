/*
 * Draws a staged attack animation in separate passes, each reading state inherited from Entity
 * (ticks, posX, posY, side, waitTicks, repeatCount) and the two effect lists. Tick thresholds
 * choose which frames appear, so one counter drives several overlapping effects. Passes cast
 * effects2 entries to Projectile in some places and to Particle in others, so the list must hold
 * the type the calling pass expects.
 */
package unnamed;

public final class AttackAnimation extends Entity {
    /**
     * Read as Projectile by drawBase and drawFrontItems, and as Particle by every other pass.
     */
    private ObjectList effects2;
    private ObjectList effects3;
    /**
     * Position of the second sprite in drawHud, offset by Arena.origin like posX and posY.
     */
    private int savedX2, savedY2;

    private void drawBase(final Canvas canvas) {
        for (int i = 0; i < this.effects2.size(); i++) {
            final Projectile projectile = (Projectile)this.effects2.get(i);
            EffectSheet.draw(0, projectile.x, projectile.y, 0, 3, canvas);
        }
        for (int i = 0; i < this.effects3.size(); i++) {
            final Particle particle = (Particle)this.effects3.get(i);
            EffectSheet.draw(particle.frame, particle.x, particle.y, 0, 3, canvas);
        }
    }

    private void drawOverlay(final Canvas canvas) {
        for (int i = 0; i < this.effects3.size(); i++) {
            final Particle particle = (Particle)this.effects3.get(i);
            // Kind-0 particles use the Constants sheet only while pendingState is 244; all others
            // use EffectSheet.
            if (particle.kind == 0 && this.pendingState == 244) {
                // Dividing by 3 advances one animation frame every three particle frames, wrapping
                // by frameCount; e.g. frame 10 with frameCount 4 gives 10 / 3 = 3 and 3 % 4 = 3.
                Constants.drawFrame(particle.frame / 3 % Constants.frameCount, particle.x, particle.y, this.side, 33, canvas);
            }
            else {
                EffectSheet.drawFrame(particle.frame / 3 % EffectSheet.frameCount, particle.x, particle.y, this.side, 33, canvas);
            }
        }
    }

    // Reveals both sprites from their centre outward: a third, then half, then the full width.
    private void drawHud(final Canvas canvas) {
        // Nothing is drawn until tick 21 or while the sheet image is absent. With a sheetWidth of
        // 90 at tick 22, divisor is 3, sourceWidth is 30 and sourceX is 45 - 15 = 30, so the strip
        // from 30 to 60 is shown.
        if (this.ticks > 20 && EffectSheet.image() != null) {
            int divisor;
            int sourceWidth;
            int sourceX;
            int sourceY;
            if (this.ticks < 24) {
                divisor = 3;
                sourceWidth = EffectSheet.sheetWidth / 3;
                sourceX = EffectSheet.sheetWidth / 2 - sourceWidth / 2;
                sourceY = 0;
            }
            else if (this.ticks < 27) {
                divisor = 2;
                sourceWidth = EffectSheet.sheetWidth / 2;
                sourceX = EffectSheet.sheetWidth / 2 - sourceWidth / 2;
                sourceY = 0;
            }
            else {
                divisor = 1;
                sourceWidth = EffectSheet.sheetWidth;
                sourceX = 0;
                sourceY = 0;
            }
            canvas.drawImage(EffectSheet.image(), sourceX, sourceY, sourceWidth, EffectSheet.sheetHeight, 0, Arena.origin.x + this.posX, Arena.origin.y + this.posY, 3);
            // The second sprite reuses divisor from the first, so both are cropped by the same
            // fraction even if the two sheets differ in width.
            int overlaySourceWidth;
            int overlaySourceX;
            int overlaySourceY;
            // The first two branches compute the same thing and differ only through divisor.
            if (this.ticks < 24) {
                overlaySourceWidth = Constants.sheetWidth / divisor;
                overlaySourceX = Constants.sheetWidth / 2 - overlaySourceWidth / 2;
                overlaySourceY = 0;
            }
            else if (this.ticks < 27) {
                overlaySourceWidth = Constants.sheetWidth / divisor;
                overlaySourceX = Constants.sheetWidth / 2 - overlaySourceWidth / 2;
                overlaySourceY = 0;
            }
            else {
                overlaySourceWidth = Constants.sheetWidth;
                overlaySourceX = 0;
                overlaySourceY = 0;
            }
            canvas.drawImage(Constants.image(), overlaySourceX, overlaySourceY, overlaySourceWidth, Constants.sheetHeight, 0, Arena.origin.x + this.savedX2, Arena.origin.y + this.savedY2, 3);
        }
    }

    private void drawForeground(final Canvas canvas) {
        // The base sprite is shown only until ticks passes maxSteps.
        if (this.ticks <= this.maxSteps) {
            EffectSheet.draw(0, this.posX, this.posY, 0, 3, canvas);
        }
        for (int i = 0; i < this.effects2.size(); i++) {
            final Particle particle = (Particle)this.effects2.get(i);
            EffectSheet.draw(particle.frame, particle.x, particle.y, 0, 3, canvas);
        }
    }

    private void drawIndicators(final Canvas canvas) {
        // Each repeatCount value draws its own set of four frames, and other values draw none.
        // waitTicks scales the horizontal spread. With waitTicks 1 in case 0, the x offsets are
        // -4, +4, +8 and +12.
        if (this.repeatCount == 0) {
            EffectSheet.drawFrame(4, this.posX - (this.waitTicks << 2), this.posY + 14 - 4 - 8, this.side, 33, canvas);
            EffectSheet.drawFrame(4, this.posX + (this.waitTicks << 2), this.posY + 14 - 2 - 8, this.side, 33, canvas);
            EffectSheet.drawFrame(5, this.posX + (this.waitTicks << 3), this.posY + 14 - 8, this.side, 33, canvas);
            EffectSheet.drawFrame(5, this.posX + this.waitTicks * 12, this.posY + 14 + 2 - 8, this.side, 33, canvas);
        }
        else if (this.repeatCount == 1) {
            EffectSheet.drawFrame(2, this.posX - this.waitTicks * 5, this.posY - 6 - 24, this.side, 33, canvas);
            EffectSheet.drawFrame(2, this.posX + this.waitTicks * 5, this.posY - 3 - 16, this.side, 33, canvas);
            EffectSheet.drawFrame(3, this.posX + this.waitTicks * 15, this.posY + 2 - 10, this.side, 33, canvas);
            EffectSheet.drawFrame(3, this.posX + this.waitTicks * 25, this.posY + 13 - 10, this.side, 33, canvas);
        }
        else if (this.repeatCount == 2) {
            EffectSheet.drawFrame(0, this.posX - this.waitTicks * 5, this.posY - 6 - 24, this.side, 33, canvas);
            EffectSheet.drawFrame(0, this.posX + this.waitTicks * 5, this.posY - 3 - 6 - 10, this.side, 33, canvas);
            EffectSheet.drawFrame(0, this.posX + this.waitTicks * 15, this.posY + 2 - 10, this.side, 33, canvas);
            EffectSheet.drawFrame(0, this.posX + this.waitTicks * 25, this.posY + 13 - 10, this.side, 33, canvas);
        }
        // For ticks 10 to 13, 2 + (ticks - 10) / 2 gives frames 2, 2, 3, 3.
        if (this.ticks >= 10 && this.ticks < 14 && !this.targetGone(1)) {
            Constants.drawFrame(2 + (this.ticks - 10) / 2, Player.x + this.waitTicks * 20, Player.y - 50, this.side, 3, canvas);
        }
    }

    private void drawBackItems(final Canvas canvas) {
        // Reverse order draws earlier entries last, so they end up on top.
        for (int i = this.effects2.size() - 1; i >= 0; --i) {
            final Particle particle = (Particle)this.effects2.get(i);
            EffectSheet.draw(particle.kind, particle.x, particle.y, this.side, 33, canvas);
        }
    }

    private void drawFrontItems(final Canvas canvas) {
        // Transform 2 is used only while the target remains and Player.mode is 2. Otherwise it is
        // 0.
        final int transform = (this.targetGone(1) || Player.mode != 2) ? 0 : 2;
        if (this.ticks < 6) {
            // Ticks 0 to 5 give frames 0, 0, 1, 1, 2, 2, wrapped by frameCount.
            Constants.drawFrame(this.ticks / 2 % Constants.frameCount, this.posX - 10 * this.waitTicks, this.posY, transform, 3, canvas);
        }
        for (int i = this.effects2.size() - 1; i >= 0; --i) {
            final Projectile projectile = (Projectile)this.effects2.get(i);
            EffectSheet.draw(projectile.frame / 2 % EffectSheet.frameCount, projectile.x, projectile.y, this.side, 3, canvas);
        }
    }

    private void drawHighlights(final Canvas canvas) {
        for (int i = 0; i < this.effects2.size(); i++) {
            final Particle particle = (Particle)this.effects2.get(i);
            // Cycles through frames 2, 3 and 4 as the particle frame advances.
            EffectSheet.draw(2 + particle.frame % 3, particle.x, particle.y, this.side, 33, canvas);
        }
    }

    private void drawEffectsLayer(final Canvas canvas) {
        for (int i = 0; i < this.effects3.size(); i++) {
            final Particle particle = (Particle)this.effects3.get(i);
            // Positions are divided by 10 before drawing, so these particles hold ten times the
            // pixel coordinate.
            Constants.draw(particle.frame % Constants.frameCount, particle.x / 10, particle.y / 10, 0, 33, canvas);
        }
        if (this.ticks <= 2) {
            // Ticks 0 to 2 play frames 0, 1, 2. The check below plays them back in reverse: tick
            // 10 gives 2, 11 gives 1 and 12 gives 0.
            EffectSheet.draw(this.ticks, this.posX, this.posY, 0, 33, canvas);
        }
        if (this.ticks >= 10 && this.ticks <= 12) {
            EffectSheet.draw(12 - this.ticks, this.posX, this.posY, 0, 33, canvas);
        }
    }

    private void drawPhaseText(final Canvas canvas) {
        // Each two-tick window maps to the same pair of indices. Ticks 3 and 4, 13 and 14, and 19
        // and 20 all give -10 then -9.
        if (this.ticks > 2 && this.ticks < 5) {
            EffectSheet.draw(this.ticks - 13, Player.x, Player.y - 10, this.side, 33, canvas);
        }
        else if (this.ticks > 12 && this.ticks < 15) {
            EffectSheet.draw(this.ticks - 23, Player.x, Player.y - 10, this.side, 33, canvas);
        }
        else if (this.ticks > 18 && this.ticks < 21) {
            EffectSheet.draw(this.ticks - 29, Player.x, Player.y - 10, this.side, 33, canvas);
        }
    }

}
