/*
 * Draws the visuals of a timed battle actor onto a Canvas from two sprite sheets, Options and
 * Config. Each private helper reads the effects and particles lists, the timer inherited from
 * ActorBase, and the actor's position, facing and transform. Timer windows decide which frames and
 * overlays appear. None of the helpers assigns a field, so calling them in a different order only
 * changes which sprites end up on top.
 */
package game5;

public final class BattleScreen extends ActorBase {
    /**
     * Each draw method casts elements to the type it expects: Projectile in drawSprites and
     * drawEffects, Particle elsewhere. A list holding the other type throws ClassCastException
     * there.
     */
    private ObjectList effects;
    private ObjectList particles;
    private int anchorX;
    private int anchorY;

    private void drawSprites(Canvas graphics) {
        int index;
        Projectile projectile;
        for(index = 0; index < this.effects.size(); ++index) {
            projectile = (Projectile)this.effects.get(index);
            Options.drawFrame(0, projectile.x, projectile.y, 0, 3, graphics);
        }

        Particle particle;
        for(index = 0; index < this.particles.size(); ++index) {
            particle = (Particle)this.particles.get(index);
            Options.drawFrame(particle.frame, particle.x, particle.y, 0, 3, graphics);
        }

    }

    private void drawShadows(Canvas graphics) {
        for(int index = 0; index < this.particles.size(); ++index) {
            Particle particle;
            // The Config sheet is used only for variant-0 particles when typeId is 244. Dividing
            // frame by 3 holds each animation frame for three ticks, so frame 7 gives 2 modulo
            // frameCount.
            if ((particle = (Particle)this.particles.get(index)).variant == 0 && this.typeId == 244) {
                Config.drawTransformed(particle.frame / 3 % Config.frameCount, particle.x, particle.y, this.transform, 33, graphics);
            } else {
                Options.drawTransformed(particle.frame / 3 % Options.frameCount, particle.x, particle.y, this.transform, 33, graphics);
            }
        }

    }

    private void drawHud(Canvas graphics) {
        // The overlay starts at timer 21 and needs the Options image to be loaded.
        if (this.timer > 20) {
            if (Options.getImage() != null) {
                int width;
                int offset;
                byte divisor;
                // The visible slice widens from a third to the full image as the timer advances
                if (this.timer < 24) {
                    divisor = 3;
                    width = Options.width / divisor;
                    // This centres the slice: for a width of 90, the slice is 30 wide starting at
                    // 45 - 15 = 30.
                    offset = Options.width / 2 - width / 2;
                } else if (this.timer < 27) {
                    divisor = 2;
                    width = Options.width / divisor;
                    offset = Options.width / 2 - width / 2;
                } else {
                    divisor = 1;
                    offset = 0;
                    width = Options.width;
                }

                // Adding Screen3.origin turns actor coordinates into screen coordinates. The first
                // image sits at the actor, and the second sits at anchorX/anchorY.
                graphics.drawRegion(Options.getImage(), offset, 0, width, Options.height, 0, Screen3.origin.x + this.posX, Screen3.origin.y + this.posY, 3);
                // The same width schedule is applied separately to the Config image, since its
                // width can differ.
                if (this.timer < 24) {
                    divisor = 3;
                    width = Config.width / divisor;
                    offset = Config.width / 2 - width / 2;
                } else if (this.timer < 27) {
                    divisor = 2;
                    width = Config.width / divisor;
                    offset = Config.width / 2 - width / 2;
                } else {
                    divisor = 1;
                    offset = 0;
                    width = Config.width;
                }

                graphics.drawRegion(Config.getImage(), offset, 0, width, Config.height, 0, Screen3.origin.x + this.anchorX, Screen3.origin.y + this.anchorY, 3);
            }
        }
    }

    private void drawFlash(Canvas graphics) {
        // Frame 0 is shown at the actor for every tick up to and including flashDuration.
        if (this.timer <= this.flashDuration) {
            Options.drawFrame(0, this.posX, this.posY, 0, 3, graphics);
        }

        for(int index = 0; index < this.effects.size(); ++index) {
            Particle particle = (Particle)this.effects.get(index);
            Options.drawFrame(particle.frame, particle.x, particle.y, 0, 3, graphics);
        }

    }

    private void drawDecor(Canvas graphics) {
        // decorStyle 0, 1 or 2 picks a layout of four sprites; any other value draws none.
        // Horizontal offsets are multiples of facing, and facing << 2 equals facing * 4.
        if (this.decorStyle == 0) {
            Options.drawTransformed(4, this.posX - (this.facing << 2), this.posY + 14 - 4 - 8, this.transform, 33, graphics);
            Options.drawTransformed(4, this.posX + (this.facing << 2), this.posY + 14 - 2 - 8, this.transform, 33, graphics);
            Options.drawTransformed(5, this.posX + (this.facing << 3), this.posY + 14 - 8, this.transform, 33, graphics);
            Options.drawTransformed(5, this.posX + this.facing * 12, this.posY + 14 + 2 - 8, this.transform, 33, graphics);
        } else if (this.decorStyle == 1) {
            Options.drawTransformed(2, this.posX - this.facing * 5, this.posY - 6 - 24, this.transform, 33, graphics);
            Options.drawTransformed(2, this.posX + this.facing * 5, this.posY - 3 - 16, this.transform, 33, graphics);
            Options.drawTransformed(3, this.posX + this.facing * 15, this.posY + 2 - 10, this.transform, 33, graphics);
            Options.drawTransformed(3, this.posX + this.facing * 25, this.posY + 13 - 10, this.transform, 33, graphics);
        } else if (this.decorStyle == 2) {
            Options.drawTransformed(0, this.posX - this.facing * 5, this.posY - 6 - 24, this.transform, 33, graphics);
            Options.drawTransformed(0, this.posX + this.facing * 5, this.posY - 3 - 6 - 10, this.transform, 33, graphics);
            Options.drawTransformed(0, this.posX + this.facing * 15, this.posY + 2 - 10, this.transform, 33, graphics);
            Options.drawTransformed(0, this.posX + this.facing * 25, this.posY + 13 - 10, this.transform, 33, graphics);
        }

        // For timer 10 to 13, (timer - 10) / 2 gives frames 2, 2, 3, 3 over the player. They are
        // skipped once checkTargetsGone(1) reports true.
        if (this.timer >= 10 && this.timer < 14) {
            if (!this.checkTargetsGone(1)) {
                Config.drawTransformed(2 + (this.timer - 10) / 2, Player.x + this.facing * 20, Player.y - 50, this.transform, 3, graphics);
            }

        }
    }

    private void drawFrontSprites(Canvas graphics) {
        // Walking backwards draws element 0 last, so the earliest element is on top. The frame
        // comes from variant, not frame.
        for(int index = this.effects.size() - 1; index >= 0; --index) {
            Particle particle = (Particle)this.effects.get(index);
            Options.drawFrame(particle.variant, particle.x, particle.y, this.transform, 33, graphics);
        }

    }

    private void drawEffects(Canvas graphics) {
        int flashTransform = 0;
        // The flash uses transform 2 only while targets remain and the player is in mode 2;
        // otherwise it is untransformed.
        if (!this.checkTargetsGone(1) && Player.mode == 2) {
            flashTransform = 2;
        }

        if (this.timer < 6) {
            // Timer 0 to 5 gives frames 0, 0, 1, 1, 2, 2 modulo frameCount, drawn 10 units behind
            // the facing direction.
            Config.drawTransformed(this.timer / 2 % Config.frameCount, this.posX - 10 * this.facing, this.posY, flashTransform, 3, graphics);
        }

        for(int index = this.effects.size() - 1; index >= 0; --index) {
            Projectile projectile = (Projectile)this.effects.get(index);
            // age / 2 advances the projectile animation every second tick.
            Options.drawFrame(projectile.age / 2 % Options.frameCount, projectile.x, projectile.y, this.transform, 3, graphics);
        }

    }

    private void drawRings(Canvas graphics) {
        for(int index = 0; index < this.effects.size(); ++index) {
            Particle particle = (Particle)this.effects.get(index);
            // frame % 3 cycles the drawn frame through 2, 3 and 4.
            Options.drawFrame(2 + particle.frame % 3, particle.x, particle.y, this.transform, 33, graphics);
        }

    }

    private void drawDigits(Canvas graphics) {
        int index;
        for(index = 0; index < this.particles.size(); ++index) {
            Particle particle = (Particle)this.particles.get(index);
            // Particle coordinates are stored in tenths and truncated by integer division, so x =
            // 257 draws at 25.
            Config.drawFrame(particle.frame % Config.frameCount, particle.x / 10, particle.y / 10, 0, 33, graphics);
        }

        if (this.timer <= 2) {
            Options.drawFrame(this.timer, this.posX, this.posY, 0, 33, graphics);
        }

        // Frames 2, 1, 0 for timer 10 to 12 play the opening sequence of timer 0 to 2 in reverse.
        if (this.timer >= 10 && this.timer <= 12) {
            Options.drawFrame(12 - this.timer, this.posX, this.posY, 0, 33, graphics);
        }

    }

    private void drawLabels(Canvas graphics) {
        // Each two-tick window maps timer to the same pair of values: timer 3 and 4 give -10 and
        // -9, as do 13 and 14, and 19 and 20.
        if (this.timer > 2 && this.timer < 5) {
            Options.drawFrame(this.timer - 13, Player.x, Player.y - 10, this.transform, 33, graphics);
        } else if (this.timer > 12 && this.timer < 15) {
            Options.drawFrame(this.timer - 23, Player.x, Player.y - 10, this.transform, 33, graphics);
        } else if (this.timer > 18 && this.timer < 21) {
            Options.drawFrame(this.timer - 29, Player.x, Player.y - 10, this.transform, 33, graphics);
        }

    }
}
