package game11;

import game11.Actor2;
import game11.Fighter;
import game11.GameScreen;
import game11.Shot;
import game11.Particle;
import game11.SpawnEntry;
import game11.ObjectList;
import game11.Rand;
import game11.Strings;
import game11.Game;
import game11.Graphics;

public final class BattleAnimation extends Actor2 {

    private int[][]     offsets;

    private int         savedX;

    private int         savedX2;

    private int         savedY2;

    private int         delayTicks;

    private Fighter     target;

    private ObjectList  debris;

    private ObjectList  effects;


    /**
     * Per-tick script for the attacker side. It runs until phase reaches phaseEnd or targetGone(3)
     * reports true. Phases overlap on purpose, so several blocks can run on the same tick.
     */
    private void tickAttacker() {
        // Knockback and the animating flag are reset only while the target is still present.
        // resolveHits runs in either case.
        if (this.phase >= this.phaseEnd || this.targetGone(3)) {
            if (!this.targetGone(3)) {
                gameState.animating = false;
                this.target.knockback = 0;
            }
            this.resolveHits();
        } else {
            // At phase 10 the actor is placed 30 units behind the target, on the side opposite
            // dir, at the same depth.
            if (this.phase == 10) {
                gameState.x = this.target.x - this.dir * 30;
                gameState.y = this.target.y;
            }
            if (this.phase == 12 || this.phase == 17) {
                if (this.kind == 177) {
                    // height / 3 << 1 is two thirds of the height. For example, height 60 puts the
                    // effect 40 up, plus 10 back down, measured above the current elevation.
                    GameScreen.spawnEffect((short) 19, 0, gameState.x + this.dir * 25, gameState.y - gameState.elevation - (gameState.height / 3 << 1) + 10, this.side, this.owner);
                    GameScreen.spawnEffect((short) 108, 1, gameState.x + this.dir * 25, gameState.y - gameState.elevation - (gameState.height / 3 << 1) + 10, this.side, this.owner);
                }
                else {
                    GameScreen.spawnEffect((short) 36, 0, gameState.x + this.dir * 25, gameState.y - gameState.elevation - (gameState.height / 3 << 1) + 10, this.side, this.owner);
                }
                GameScreen.spawnEffect((short) 25, 0, this.target.x - this.dir * 5, this.target.y - this.target.height / 2 + Rand.nextInt(10), this.side, this.owner);
            }
            // From phase 20 the target is lifted with a decaying speed. The steps are 35, 30, 25,
            // 20, 15, 10, 5 and 0, adding 140 to posBase over phases 20 to 27.
            if (this.phase == 20) {
                this.speed = 35;
                gameState.animating = true;
            }
            if (this.phase >= 20 && this.phase <= 27) {
                // Elevation is set before posBase advances, so the target shows the previous
                // tick's height.
                this.target.elevation = this.posBase;
                this.posBase += this.speed;
                if (this.speed > 0) {
                    this.speed -= 5;
                }
                this.updateTarget(-1, this.target);
            }
            if (this.phase == 25) {
                gameState.animating = false;
            }
            // Phase 23 lifts the actor to 105 and turns it around. dir becomes -1, or 1 for side
            // 2, and the actor is moved 30 units back from the target along the new dir.
            if (this.phase == 23) {
                gameState.elevation = 105;
                this.toggleFacing();
                this.dir = -1;
                if (this.side == 2) {
                    this.dir = 1;
                }
                gameState.facing = this.side;
                gameState.x = this.target.x - this.dir * 30;
                GameScreen.spawnTimedEffect((short) 30, 0, gameState.x - this.dir * 5, gameState.y - gameState.height / 2 - gameState.elevation, 400, this.side, this.owner);
            }
            // From phase 23 to 40 the actor is held at 105. From phase 27 the target is held there
            // too, overriding the rising code on that tick.
            if (this.phase >= 23 && this.phase <= 40) {
                gameState.elevation = 105;
                if (this.phase >= 27) {
                    this.target.elevation = 105;
                }
                this.updateTarget(-1, this.target);
            }
            if (this.phase == 40) {
                this.applyAimOffset(5, 5, 10, true);
                if (this.kind == 177) {
                    GameScreen.spawnEffect((short) 19, 0, gameState.x + this.dir * 25, gameState.y - gameState.elevation - (gameState.height / 3 << 1) + 10, this.side, this.owner);
                    GameScreen.spawnEffect((short) 108, 1, gameState.x + this.dir * 25, gameState.y - gameState.elevation - (gameState.height / 3 << 1) + 10, this.side, this.owner);
                }
                else {
                    GameScreen.spawnEffect((short) 36, 0, gameState.x + this.dir * 25, gameState.y - gameState.elevation - (gameState.height / 3 << 1) + 10, this.side, this.owner);
                    GameScreen.spawnEffect((short) 35, 0, this.target.x - this.dir * 5, this.target.y - this.target.elevation - this.target.height / 2, this.side, this.owner);
                }
                // The fall restarts from 120 with speed 10 growing by 5 each tick. The heights are
                // 110, 95, 75, 50 and 20, then -15 clamped to 0 at phase 46.
                this.speed = 10;
                this.posBase = 120;
            }
            if (this.phase >= 41 && this.phase <= 46) {
                this.posBase -= this.speed;
                this.target.elevation = this.posBase;
                this.speed += 5;
                if (this.target.elevation < 0) {
                    this.target.elevation = 0;
                }
                // Knockback is pushed along dir for every falling tick. It is cleared only after
                // phase 47, so phase 47 itself keeps the last value.
                this.target.knockback = this.dir * 15;
                gameState.updateState();
            }
            if (this.phase > 47) {
                this.target.knockback = 0;
            }
        }
    }

    /**
     * Per-tick script for the defender side, with the same end condition as the attacker.
     */
    private void tickDefender() {
        if (this.phase >= this.phaseEnd || this.targetGone(3)) {
            if (!this.targetGone(3)) {
                gameState.animating = false;
                this.target.knockback = 0;
            }
            this.resolveHits();
        } else {
            if (this.phase == 1) {
                gameState.x = this.target.x - this.dir * 30;
                gameState.y = this.target.y;
            }
            // Three strikes land at phases 7, 10 and 13.
            if (this.phase == 7 || this.phase == 10 || this.phase == 13) {
                this.updateTarget(0, this.target);
                int burstVariant = 1;
                // Variant 1 is used only for kind 218 on phases 7 and 13. Phase 10 always uses
                // variant 0.
                if (this.kind != 218 || this.phase == 10) {
                    burstVariant = 0;
                }
                GameScreen.spawnEffect((short) 36, burstVariant, gameState.x + this.dir * 25, gameState.y - gameState.elevation - (gameState.height / 3 << 1) + 10, this.side, this.owner);
                int sparkVariant = 0;
                if (this.kind == 186) {
                    sparkVariant = 4;
                }
                GameScreen.spawnEffect((short) 25, sparkVariant, this.target.x - this.dir * 5, this.target.y - this.target.height / 2 + Rand.nextInt(10), this.side, this.owner);
                // Phase 10 is the heavy strike and adds extra effects for kinds 186 and 218.
                if (this.phase == 10) {
                    GameScreen.spawnEffect((short) 108, 7, gameState.x + this.dir * 25, gameState.y - gameState.elevation - (gameState.height / 3 << 1) + 10, this.side, this.owner);
                    if (this.kind == 186) {
                        GameScreen.spawnEffect((short) 119, 1, gameState.x + this.dir * 25, gameState.y - gameState.height / 2 + 2, this.side, this.owner);
                    }
                    if (this.kind == 218) {
                        GameScreen.spawnEffect((short) 119, 4, gameState.x + this.dir * 20, gameState.y - gameState.height / 2 + 2, this.side, this.owner);
                    }
                }
            }
        }
    }

    /**
     * Both windows use three ticks per frame. Phases 15 to 20 give frames 1,1,1,2,2,2, and phases
     * 25 to 30 give frames 0,0,0,1,1,1.
     */
    private void paintSparks(final Graphics g) {
        if (this.phase >= 15 && this.phase <= 20) {
            this.mainSprite.draw((this.phase - 11) / 3, gameState.x + this.savedX2, gameState.y + this.savedY2, this.side, 3, g);
        }
        else if (this.phase >= 25 && this.phase <= 30) {
            this.mainSprite.draw((this.phase - 25) / 3, gameState.x + this.savedX2, gameState.y + this.savedY2 + 10, this.side, 3, g);
        }
    }

    private void paintBurst(final Graphics g) {
        // Frame 0 at offsets[0] for phases 11 and 12, then frame 1 at offsets[1] up to phase 17.
        // offsets needs at least two rows of two values.
        if (this.phase > 10 && this.phase < 18) {
            int drawX = this.cx + this.offsets[1][0];
            int drawY = this.cy + this.offsets[1][1];
            int frame = 1;
            if (this.phase < 13) {
                drawX = this.cx + this.offsets[0][0];
                drawY = this.cy + this.offsets[0][1];
                frame = 0;
            }
            this.mainSprite.draw(frame, drawX, drawY, this.side, 3, g);
        }
    }

    /**
     * Frame schedule: phase / 2 up to phase 3, frame 3 from 4 to 16, then counting down as 22 -
     * phase. For example, phase 17 gives 5 and phase 21 gives 1. A frame of 2 is always replaced
     * by 3, so phase 20 also draws 3.
     */
    private void paintProjectiles(final Graphics g) {
        if (this.phase < this.phaseEnd) {
            int posX = this.savedX;
            int frame = this.phase / 2;
            // After phase 18 the sprite moves one step from savedX, and after 20 it moves two.
            if (this.phase > 16) {
                frame = 22 - this.phase;
                if (this.phase > 20) {
                    posX = this.savedX + (this.step << 1);
                }
                else if (this.phase > 18) {
                    posX = this.savedX + this.step;
                }
            }
            else if (this.phase >= 4) {
                frame = 2;
            }
            if (frame == 2) {
                frame = 3;
            }
            // Phases 10 to 12 are pushed one step forward inside the otherwise still window.
            if (this.phase >= 10 && this.phase <= 12) {
                posX = this.savedX + this.step;
            }
            this.mainSprite.draw(frame, posX, this.cy, this.side, 3, g);
        }
        for (int i = 0; i < this.effects.size(); ++i) {
            final Shot shot = (Shot)this.effects.get(i);
            this.shotSprite.draw(0, shot.x, shot.y, this.side, 3, g);
        }
        for (int i = 0; i < this.debris.size(); ++i) {
            final Shot shot = (Shot)this.debris.get(i);
            this.burstSprite.draw(shot.tick % this.burstSprite.frameCount, shot.x, shot.y,
                    this.side, 3, g);
        }
    }

    /**
     * Same schedule as paintProjectiles but anchored at cx, and frame 2 is kept rather than
     * remapped.
     */
    private void paintTrail(final Graphics g) {
        if (this.phase < this.phaseEnd) {
            int posX = this.cx;
            int frame = this.phase / 2;
            if (this.phase > 16) {
                frame = 22 - this.phase;
                if (this.phase > 20) {
                    posX = this.cx + (this.step << 1);
                }
                else if (this.phase > 18) {
                    posX = this.cx + this.step;
                }
            }
            else if (this.phase >= 4) {
                frame = 2;
            }
            if (this.phase >= 10 && this.phase <= 12) {
                posX = this.cx + this.step;
            }
            this.mainSprite.draw(frame, posX, this.cy, this.side, 3, g);
        }
        for (int i = 0; i < this.effects.size(); ++i) {
            final Shot shot = (Shot)this.effects.get(i);
            this.drawFrame(
                    g,
                    this.shotSprite,
                    shot.frame,
                    shot.x, shot.y);
        }
    }

    /**
     * reach is 0 before phase 28, 5 at phase 28 with the nozzle raised 6, and 10 after that.
     */
    private void paintBlast(final Graphics g) {
        int yShift = 0;
        int reach = 5;
        if (this.phase == 28) {
            yShift = -6;
        }
        else if (this.phase > 28) {
            yShift = 0;
            reach = 10;
        }
        else {
            yShift = 0;
            reach = 0;
        }
        for (int i = 0; i < this.effects.size(); ++i) {
            final Shot shot = (Shot)this.effects.get(i);
            // three-layer beam from the origin point to the shot
            if (this.side == 2) {
                g.setColor(-820712);
                g.fillRect(this.savedX2 - reach, this.savedY2 - 7, Rand.abs(shot.x - this.savedX2) + reach, 14);
                g.setColor(-791797);
                g.fillRect(this.savedX2 - reach, this.savedY2 - 6, Rand.abs(shot.x - this.savedX2) + reach, 12);
                g.setColor(-131587);
                g.fillRect(this.savedX2 - reach, this.savedY2 - 4, Rand.abs(shot.x - this.savedX2) + reach, 8);
            }
            else {
                g.setColor(-820712);
                g.fillRect(this.savedX2 - Rand.abs(shot.x - this.savedX2), this.savedY2 - 7, Rand.abs(shot.x - this.savedX2) + reach, 14);
                g.setColor(-791797);
                g.fillRect(this.savedX2 - Rand.abs(shot.x - this.savedX2), this.savedY2 - 6, Rand.abs(shot.x - this.savedX2) + reach, 12);
                g.setColor(-131587);
                g.fillRect(this.savedX2 - Rand.abs(shot.x - this.savedX2), this.savedY2 - 4, Rand.abs(shot.x - this.savedX2) + reach, 8);
            }
            this.impactSprite.draw(0, shot.x, shot.y, this.side, 3, g);
        }
        if (this.phase > 8 && this.phase < 42) {
            if (this.side == 2) {
                // reach is mirrored for side 2 so the nozzle sits on the facing side.
                reach = -reach;
            }
            int frame = 0;
            if (this.phase < 16) {
                frame = 2;
            }
            else if (this.phase == 16 || this.phase == 17) {
                frame = 1;
            }
            this.shotSprite.draw(
                    frame,
                    this.cx + reach, this.cy + 38 + yShift,
                    this.side, 33, g);
        }
        if (this.phase >= 18 && this.phase <= 20) {
            this.burstSprite.draw(this.phase % this.burstSprite.frameCount, this.savedX2, this.savedY2, this.side, 3, g);
        }
        if (this.phase < 12) {
            // Between phases 2 and 9 this alternates frames 1 and 2 every two ticks. Otherwise
            // frame 0 is drawn.
            int frame = 1 + this.phase / 2 % 2;
            if (this.phase < 2 || this.phase > 9) {
                frame = 0;
            }
            this.mainSprite.draw(frame, this.cx, this.cy,
                    this.side, 17, g);
        }
        if (this.phase > 40) {
            int frame = 1 + this.phase / 2 % 2;
            if (this.phase > 46) {
                frame = 0;
            }
            this.mainSprite.draw(frame, this.cx, this.cy,
                    this.side, 17, g);
        }
    }

    private void paintEffects(final Graphics g) {
        for (int i = 0; i < this.debris.size(); ++i) {
            final Particle particle = (Particle)this.debris.get(i);
            // New particles count the burst down through frames 2, 1 and 0 over their first three
            // ages. After that the fighter's own pose is drawn at the particle.
            if (particle.age < 3) {
                this.burstSprite.draw(
                        2 - particle.age,
                        particle.x, particle.y,
                        this.side, 33, g);
            }
            else {
                gameState.draw(
                        g,
                        particle.x, particle.y,
                        gameState.frame,
                        gameState.facing, true);
            }
            // The side 2 mirror puts the aura 20 units on the other side of the particle.
            int offsetX = -20;
            if (this.side == 2) {
                offsetX = 20;
            }
            if (this.phase > 20) {
                this.mainSprite.draw(
                        this.phase / this.frameDiv % this.mainSprite.frameCount,
                        particle.x + offsetX, particle.y - gameState.height / 2, this.side, 3, g);
            }
        }
        // Depends on frameDiv being non-zero; paintCenter is one place that sets it.
        if (this.phase > 20) {
            this.mainSprite.draw(
                    this.phase / this.frameDiv % this.mainSprite.frameCount,
                    this.cx, this.cy, this.side, 3, g);
        }
    }

    /**
     * The gameState-relative flash is skipped when gameState is null. Sprites anchored at cx and
     * cy still draw.
     */
    private void paintHitFlash(final Graphics g) {
        if (gameState != null) {
            if (this.phase == 1) {
                this.shotSprite.draw(
                        0,
                        this.cx,
                        this.cy + gameState.height / 2, this.side, 33, g);
            }
            if ((this.phase >= 9 && this.phase <= 11) || (this.phase > 25 && this.phase < 33)) {
                int offsetX = 16;
                // The offset mirrors for side 0 so the flash stays in front of the fighter.
                if (this.side == 0) {
                    offsetX = -16;
                }
                this.mainSprite.draw(2, gameState.x + offsetX, gameState.y - gameState.height / 2 + 2, this.side, 3, g);
            }
        }
        if (this.phase >= 12 && this.phase <= 15) {
            this.shotSprite.draw((this.phase - 12) / 2, this.cx, this.cy, this.side, 3, g);
        }
        if (this.phase >= 17 && this.phase <= 20) {
            this.burstSprite.draw((this.phase - 17) / 2, this.cx, this.cy, this.side, 3, g);
        }
        for (int i = 0; i < this.effects.size(); ++i) {
            final Particle particle = (Particle)this.effects.get(i);
            this.shotSprite
                    .draw(
                            particle.age / 2,
                            particle.x, particle.y,
                            this.side, 33, g);
        }
    }

    private void paintIntro(final Graphics g) {
        if(gameState!=null){
            if (this.phase >= 2 && this.phase <= 3 || (this.phase > 16 && this.phase < 22)) {
                int i = 16;
                if (side == 0) {
                    i = -16;
                }
                mainSprite.draw(2,  gameState.x+i, gameState.y-gameState.height/2+2-gameState.elevation, side, 3, g);
            }
        }
        if (this.phase >= 3 && this.phase <= 6) {
            shotSprite.draw((this.phase - 12) / 2, this.cx,
                    this.cy,this.side, 3,g);
        }
        if (this.phase >= 8 && this.phase <= 11) {
            burstSprite.draw((this.phase - 17) / 2, this.cx, this.cy,this.side, 3,g);
        }
        for (int i = 0; i < this.effects.size(); ++i) {
            final Particle particle = (Particle)this.effects.get(i);
            shotSprite
                    .draw(
                            particle.age / 2,
                            particle.x, particle.y,
                      side, 33,g);
        }
        // Kind 213 also draws debris with impactSprite, using each particle's variant as the
        // frame.
        if (this.kind == 213) {
            for (int i = 0; i < this.debris.size(); ++i) {
                final Particle particle = (Particle)this.debris.get(i);
                this.impactSprite.draw(particle.variant,particle.x, particle.y,
                        this.side,33, g);
            }
            return;
        }
    }

    private void paintAttackSprites(final Graphics g) {
        // From phase 4 the frame advances every frameDiv ticks and loops over mainSprite's frames,
        // drawn one step back from cx.
        if (this.phase >= 4 && this.phase < this.phaseEnd) {
            this.mainSprite.draw(((this.phase - 4) / this.frameDiv)
                    % this.mainSprite.frameCount, this.cx
                    - this.step, this.cy, this.side, 3, g);
        }
        // Kinds 49 and 50 draw only the shot trail and skip debris. shotSprite may be null here,
        // and in that case only the burst is drawn.
        if (this.kind == 49 || this.kind == 50) {
            for (int i = 0; i < this.effects.size(); ++i) {
                final Shot shot = (Shot)this.effects.get(i);
                if (this.shotSprite != null) {
                    shotSprite.draw(shot.tick % shotSprite.frameCount, shot.x, shot.y, this.side,3, g);
                }
                // frame offsets the burst animation per shot, so shots spawned together do not
                // pulse in step.
                burstSprite.draw((shot.tick + shot.frame) % burstSprite.frameCount,
                        shot.x, shot.y,this.side,3, g);
            }
            return;
        }
        if (this.kind == 220) {
            // The carrier shot is hidden on the first two ticks and on the last tick before
            // phaseEnd.
            if (this.phase > 1 && this.phase < this.phaseEnd - 1 && this.shotSprite != null) {
                shotSprite
                        .draw(
                                this.phase / 2 % this.shotSprite.frameCount,
                                this.savedX2, this.savedY2 + 5, this.side, 33, g);
            }
            for (int i = 0; i < this.debris.size(); ++i) {
                final Particle particle = (Particle)this.debris.get(i);
                // Age 0 draws the launch burst. Older particles pick impactSprite for variant 0
                // and altImpactSprite for any other variant.
                if (particle.age == 0) {
                    burstSprite.draw(particle.variant, particle.x + this.dir * 5, particle.y + 4, this.side, 3, g);
                }
                else if (particle.variant == 0) {
                    this.impactSprite.draw(particle.age, particle.x, particle.y, this.side,3, g);
                }
                else {
                    this.altImpactSprite.draw(particle.age,
                            particle.x, particle.y, this.side,3, g);
                }
            }
            return;
        }

        if (this.phase > 1 && this.phase < this.phaseEnd - 1 && this.shotSprite != null) {
            shotSprite
                    .draw(this.phase / 2 % this.shotSprite.frameCount,
                            this.savedX2, this.savedY2 + 5, this.side,33, g);
        }
        for (int i = 0; i < this.debris.size(); ++i) {
            final Particle particle = (Particle)this.debris.get(i);
            if (particle.age == 0) {
                burstSprite.draw(particle.age, particle.x, particle.y, this.side,3, g);
            }
            else {
                this.impactSprite.draw(particle.age, particle.x,
                        particle.y, this.side,3, g);
            }
        }
    }

    /**
     * This writes frameDiv on every call: 4 normally and 2 after phase 40. paintEffects and
     * paintAttackSprites later read the same field.
     */
    private void paintCenter(final Graphics g) {
        int frames = 2;
        this.frameDiv = 4;
        // After phase 40 the full strip plays at double speed. Before that only frames 0 and 1
        // loop.
        if (this.phase > 40) {
            frames = this.mainSprite.frameCount;
            this.frameDiv = 2;
        }
        this.mainSprite.draw((this.phase / this.frameDiv) % frames,
                gameState.x, gameState.y - gameState.height / 2, this.side, 3, g);
    }

    /**
     * Frames 0 to 2 loop until phase 20, then the full strip plays.
     */
    private void paintOrbs(final Graphics g) {
        int frames = 3;
        if (this.phase > 20) {
            frames = this.mainSprite.frameCount;
        }
        this.mainSprite.draw((this.phase / 2) % frames,
                gameState.x, gameState.y, this.side, 3, g);
        for (int i = 0; i < this.effects.size(); ++i) {
            final Particle particle = (Particle)this.effects.get(i);
            // Each orb is drawn four times with the fixed side and mode pairs 0/40, 2/36, 1/24 and
            // 3/0. The frame alternates between variant and variant + 1 every three ages.
            shotSprite.draw(
                    particle.variant + particle.age / 3 % 2, particle.x,
                    particle.y, 0, 40, g);
            shotSprite.draw(
                    particle.variant + particle.age / 3 % 2, particle.x,
                    particle.y, 2, 36, g);
            shotSprite.draw(
                    particle.variant + particle.age / 3 % 2, particle.x,
                    particle.y, 1, 24, g);
            shotSprite
                    .draw(
                            particle.variant + particle.age / 3 % 2,
                            particle.x, particle.y, 3, 0,g);
        }
    }

    /**
     * Overwrites damage, hit type and effect arrays of each current entry with those of the first
     * entry in newList that has the same targetId. Entries with no match keep their old data.
     */
    public final void refreshEffects(final ObjectList newList) {
        for (int i = 0; i < this.entries.size(); ++i) {
            final SpawnEntry e1 = (SpawnEntry)this.entries.get(i);
            if (e1 != null) {
                for (int j = 0; j < newList.size(); ++j) {
                    final SpawnEntry e2 = (SpawnEntry)newList.get(j);
                    if (e2 != null && e1.targetId == e2.targetId) {
                        // The debug line prints the old damage, because it runs before the
                        // overwrite.
                        if (GameScreen.debugDamage) {
                            Game.chat.addMessage(Strings.systemName,
                                    "+DAM: ",
                                    new StringBuffer().append(e1.damage).toString(), (byte)1, false);
                        }
                        e1.damage = e2.damage;
                        e1.hitType = e2.hitType;
                        // All three arrays are sized from e2.effectTypes. e2.effectParams and
                        // e2.effectValues must be at least that long, or the copy throws.
                        e1.effectTypes = new int[e2.effectTypes.length];
                        e1.effectParams = new int[e2.effectTypes.length];
                        e1.effectValues = new int[e2.effectTypes.length];
                        for (int k = 0; k < e1.effectTypes.length; ++k) {
                            e1.effectTypes[k] = e2.effectTypes[k];
                            e1.effectParams[k] = e2.effectParams[k];
                            e1.effectValues[k] = e2.effectValues[k];
                        }
                        // Only the first matching entry in newList is used; later duplicates for
                        // the same target are ignored.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Applies each server damage entry to its live target. Entries whose target cannot be found
     * are removed from the list. With mode false only hit points are synced; effects, damage
     * numbers and kills are skipped.
     */
    public static void applyEffects(final ObjectList entryList, final Fighter self,
                                    final boolean mode) {
        for (int i = 0; i < entryList.size(); ++i) {
            final SpawnEntry entry = (SpawnEntry) entryList.get(i);
            final Fighter ch = Fighter.findByServerId((int)entry.targetId, entry.targetKind);
            if (ch == null) {
                // target no longer exists: drop the entry
                entryList.remove(entry);
                // Step back so the element that shifted into slot i after the removal is not
                // skipped.
                --i;
            }
            else {
                // Targets in state 4 are passed over; their entry stays in the list.
                if (ch.state == 4) {
                    continue;
                }
                // Hit points are only ever lowered here. A server value above the current hp is
                // ignored.
                if (entry.remainingHp < ch.hp) {
                    ch.hp = entry.remainingHp;
                }
                if (!mode) {
                    continue;
                }
                // self is passed as both source and owner. The returned flag decides whether a
                // non-zero hit uses the cure style 16.
                final boolean cure = applyEffect(entry, ch, self, self);
                int state = 15;
                int kind = entry.damage;
                if (self == GameScreen.localPlayer) {
                    state = 13;
                }
                // Team 1 overrides the local-player style and shows the amount negated. For
                // example, damage 30 is displayed as -30 in style 14.
                if (self.team == 1) {
                    state = 14;
                    kind = -kind;
                }
                if (self == GameScreen.localPlayer && GameScreen.debugDamage) {
                    Game.chat.addMessage(Strings.systemName,
                            "+DAM: ",
                            new StringBuffer().append(entry.damage)
                                    .toString(),(byte) 1, false);
                }
                // Numbers are shown whenever the local player deals or takes the hit. Hits between
                // other fighters are shown only while Game.frozen is false.
                if (self == GameScreen.localPlayer || ch == GameScreen.localPlayer
                        || !Game.frozen) {
                    // Zero damage always uses style 17, even when a cure effect was applied.
                    if (entry.damage == 0) {
                        GameScreen.showDamage(
                                kind, entry.hitType,
                                ch.x,
                                ch.y - ch.height,
                                (byte) 17);
                    }
                    else {
                        if (cure) {
                            state = 16;
                        }
                        GameScreen.showDamage(
                                kind, entry.hitType,
                                ch.x,
                                ch.y - ch.height,
                                (byte) state);
                    }
                }
                // The kill check runs after the number is shown, so the final hit is still
                // displayed before onKilled.
                if (ch.hp <= 0) {
                    ch.onKilled(self);
                }
            }
        }
    }

    /**
     * Returns false when any argument is null. Otherwise it returns true only if a 1010 effect
     * ran.
     */
    private static boolean applyEffect(final SpawnEntry ent,
                                       final Fighter target, final Fighter source, final Fighter owner) {
        if (ent != null && target != null && source != null) {
            boolean cure = false;
            for (int i = 0; i < ent.effectTypes.length; ++i) {
                switch (ent.effectTypes[i]) {
                    case 1010: {
                        // This returns from the whole method, not just the switch. Effects later
                        // in the array are not applied, and any cure already flagged is discarded.
                        if (ent.damage <= 1) {
                            return false;
                        }
                        GameScreen.spawnEffect(
                                (short) 20,
                                0, target.x, target.y - target.height / 2, (byte)target.facing, owner);
                        cure = true;
                        break;
                    }
                    // 1021 and 1022 share effect 22 and differ only by variant: 1021 gives 1, 1022
                    // gives 0.
                    case 1021:
                    case 1022: {
                        GameScreen.spawnTargetedEffect(
                                (short) 22,
                                (byte) (ent.effectTypes[i] == 1021 ? 1 : 0), target.x, target.y - target.height / 2,
                                source.objectId,
                                source.team, (byte)source.facing, owner);
                        break;
                    }
                    // Draws a link from the target's mid-height to the source's mid-height.
                    case 1014: {
                        GameScreen.spawnLinkEffect(
                                (short) 23,
                                0, target.x, target.y - target.height / 2, source.x, source.y - source.height / 2, (byte)target.facing, owner);
                        break;
                    }
                    // Shows the damage value followed by Strings.valueSuffix just above the
                    // target.
                    case 12: {
                        GameScreen.addTextLine(
                                new StringBuffer()
                                        .append(ent.damage)
                                        .append(Strings.valueSuffix)
                                        .toString(),
                                target.x, target.y - target.height,(byte) 11);
                        break;
                    }
                    case 1013: {
                        GameScreen.spawnEffect(
                                (short) 21,
                                0, target.x, target.y - target.height / 2, (byte)target.facing, owner);
                        break;
                    }
                    // Types 1 to 10 and 15 to 17 all forward type and value to the target,
                    // narrowed to short. Values outside the short range wrap around. Unlisted
                    // types are ignored.
                    case 1: {
                        target.addHitEffect((short) ent.effectTypes[i], (short) ent.effectValues[i]);
                        break;
                    }
                    case 2: {
                        target.addHitEffect((short) ent.effectTypes[i], (short) ent.effectValues[i]);
                        break;
                    }
                    case 3: {
                        target.addHitEffect((short) ent.effectTypes[i], (short) ent.effectValues[i]);
                        break;
                    }
                    case 4: {
                        target.addHitEffect((short) ent.effectTypes[i], (short) ent.effectValues[i]);
                        break;
                    }
                    case 5: {
                        target.addHitEffect((short) ent.effectTypes[i], (short) ent.effectValues[i]);
                        break;
                    }
                    case 6: {
                        target.addHitEffect((short) ent.effectTypes[i], (short) ent.effectValues[i]);
                        break;
                    }
                    case 7: {
                        target.addHitEffect((short) ent.effectTypes[i], (short) ent.effectValues[i]);
                        break;
                    }
                    case 8: {
                        target.addHitEffect((short) ent.effectTypes[i], (short) ent.effectValues[i]);
                        break;
                    }
                    case 9: {
                        target.addHitEffect((short) ent.effectTypes[i], (short) ent.effectValues[i]);
                        break;
                    }
                    case 10: {
                        target.addHitEffect((short) ent.effectTypes[i], (short) ent.effectValues[i]);
                        break;
                    }
                    case 15: {
                        target.addHitEffect((short) ent.effectTypes[i], (short) ent.effectValues[i]);
                        break;
                    }
                    case 16: {
                        target.addHitEffect((short) ent.effectTypes[i], (short) ent.effectValues[i]);
                        break;
                    }
                    case 17: {
                        target.addHitEffect((short) ent.effectTypes[i], (short) ent.effectValues[i]);
                        break;
                    }
                }
            }
            return cure;
        }
        return false;
    }
}
