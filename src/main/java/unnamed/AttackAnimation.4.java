/*
 * Paints the visual effects of one attack onto a Canvas on each call, choosing what to draw from
 * the numeric state in pendingState through one large switch. Most states take frames from a few
 * sprite sheets and place them at the attack's own point (posX, posY), at its owner or target, or
 * at each entry of the effects2, effects3 and bullets lists, whose entries are read as Particle or
 * Projectile depending on the state. Frame numbers, and the tick windows in which each part
 * appears, come from ticks, Game.clock, per-entry counters and RandomUtil, so the same state can
 * look different from one call to the next. Within a state, later draw calls cover earlier ones,
 * so the order of the loops decides which layer is on top. draw expects the lists, tables and
 * saved coordinates to already hold what the active state reads.
 */
package unnamed;

public final class AttackAnimation extends Entity {
	/**
	 * Per-step table read only by state 168: row ticks / 2 (rows 0 to 5 while ticks is below 12)
	 * gives an x offset in column 1 and a y offset in column 2; column 0 is not read in this
	 * method.
	 */
	private int[][] bendTable;
	/**
	 * Rows of x,y offsets from posX,posY. States 5 and 231 read rows 0 to 2 and multiply the x
	 * part by direction; state 120 reads rows 0 to 4 and adds them unscaled.
	 */
	private int[][] offsets;
	/**
	 * Row table whose layout depends on the state: in 224 and 301 a row is an x,y pair picked by
	 * (ticks - 2) / 2; in 245, 251, 249 and 252 a row is a frame number, an x offset and a y
	 * offset.
	 */
	private int[][] offsets2;
	/**
	 * Tick cutoff for the main sprite of states 23, 57, 64, 66, 206 and 207; once ticks reaches it
	 * that sprite stops drawing, while any particle loop in the same state keeps running.
	 */
	private int limit;
	/**
	 * Three extra sheets used only by state 140: index 2 for its projectiles, index 1 for the
	 * random strikes near the target and index 0 for the overlay above the target.
	 */
	private Sprite[] effects;
	/**
	 * Character followed by states 59, 60 and 140. Sprites are placed at target.x and at a y taken
	 * from target.y less half or a fixed part of its height.
	 */
	private Character target;
	/**
	 * Main per-state entry list. Some states cast its entries to Particle and others to
	 * Projectile, so its contents must match what the active state casts to; a wrong type throws
	 * and the catch ends the draw.
	 */
	private ObjectList effects2;
	/**
	 * Second entry list, cast like effects2 according to the state. Whether it is painted before
	 * or after effects2 differs between states, which decides which set appears on top.
	 */
	private ObjectList effects3;
	/**
	 * Projectile list drawn only by states 10006, 10007, 10011 and 10024; the other states ignore
	 * it.
	 */
	private ObjectList bullets;
	/**
	 * Second x value whose meaning changes with the state: an absolute point in 30, 75, 122, 123,
	 * 167 and 219, the far end of the beam in 40, an offset from posX or the owner in 101 and 116,
	 * and a value scaled by 1000 in 205 and 10012.
	 */
	private int savedX2;
	/**
	 * Companion y value: an absolute point in the point-based states, the amount the beam column
	 * is shifted or stretched in 169, 171 and 10028, and scaled by 1000 in 205.
	 */
	private int savedY2;
	/**
	 * Extra anchor for state 303, which draws the same sheet at posX,posY and again at extraA and
	 * extraB.
	 */
	private Projectile extraA;
	private Projectile extraB;
	/**
	 * Frame index used for the sprite drawn at extraA in state 303.
	 */
	private int dodgeCount;
	/**
	 * Frame index used for the sprite drawn at extraB in state 303.
	 */
	private int cooldown2;

   // Draws the sprites and particles of the current attack state.
   public final void draw(Canvas canvas) {
      // All drawing runs inside this try. An Exception thrown partway, such as a wrong cast, an
      // out-of-range index or a null reference, ends the call without reaching the caller; sprites
      // already painted stay on the canvas and the rest are skipped for this call.
      try {
         // Each case names one or more state numbers that share a drawing routine; several shared
         // cases test pendingState again inside to change a detail for one member of the group.
         switch(this.pendingState) {
         // Each particle holds a frame for two counts: frame / 2 wraps at the sheet's frameCount,
         // so particle frames 0 to 7 on a 2-frame sheet give 0,0,1,1,0,0,1,1.
         case -1:
            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               this.constants.draw(particle.frame / 2 % this.constants.frameCount, particle.x, particle.y, 0, 3, canvas);
            }
            break;
         // Plain looping animation at the attack point. ticks / framesPerStep slows the loop; with
         // framesPerStep 2 and frameCount 4, ticks 9 gives 9 / 2 = 4, and 4 % 4 = 0, so the loop
         // is back at frame 0.
         case 0:
         case 36:
         case 61:
         case 71:
         case 76:
         case 81:
         case 143:
         case 145:
         case 146:
         case 148:
            this.effectSheet.draw(this.ticks / this.framesPerStep % this.effectSheet.frameCount, this.posX, this.posY, this.side, 3, canvas);
            break;
         // Same looping main sprite as the group above; the particles are then painted over it and
         // use particle.frame without halving, so they advance twice as fast as in state -1.
         case 1:
         case 37:
            this.effectSheet.draw(this.ticks / this.framesPerStep % this.effectSheet.frameCount, this.posX, this.posY, this.side, 3, canvas);

            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               this.constants.draw(particle.frame % this.constants.frameCount, particle.x, particle.y, this.side, 3, canvas);
            }
            break;
         // Each particle's kind picks a fixed stacked frame, so these particles do not animate
         // here; only their positions change between calls.
         case 2:
            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               this.effectSheet.drawStacked(particle.kind, particle.x, particle.y, 0, 33, canvas);
            }
            break;
         // Particles in effects2 carry positions scaled by 1000, which are divided back before
         // drawing. Each particle loops a short cycle and then plays the last frames of its row as
         // its life runs out.
         case 3:
         case 229:
         case 262:
         case 263:
         case 264:
            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               int frame;
               // Kind 0 alternates frames 0 and 1 until the last three counts of its duration,
               // then counts up to the row's end: with duration 10 and framesPerRow 5, frame 8
               // fails 8 < 7 and draws 5 - (10 - 8) = 3.
               if(particle.kind == 0) {
                  if(particle.frame < particle.duration - 3) {
                     frame = particle.frame % 2;
                  } else {
                     frame = this.constants.framesPerRow - (particle.duration - particle.frame);
                  }

                  this.constants.drawRowFrame(frame, particle.x / 1000, particle.y / 1000, 0, 3, canvas);
               } else {
                  if(particle.frame < particle.duration - 3) {
                     // Other kinds cycle three frames, offset by particle.phase so that particles
                     // created together do not animate in step.
                     frame = (particle.frame + particle.phase) % 3;
                  } else {
                     frame = this.effectSheet.framesPerRow - (particle.duration - particle.frame);
                  }

                  this.effectSheet.drawRowFrame(frame, particle.x / 1000, particle.y / 1000, 0, 3, canvas);
               }
            }

            // Secondary particles use plain screen coordinates, unlike the scaled ones above; kind
            // 0 loops constants and kind 1 loops difficulty with halved speed, and any other kind
            // draws nothing.
            for(int i = 0; i < this.effects3.size(); ++i) {
               Particle particle = (Particle)this.effects3.get(i);
               if(particle.kind == 0) {
                  this.constants.drawRowFrame(particle.frame % this.constants.framesPerRow, particle.x, particle.y, 0, 3, canvas);
               } else if(particle.kind == 1) {
                  this.difficulty.drawRowFrame(particle.frame / 2 % 3, particle.x, particle.y, 0, 33, canvas);
               }
            }

            // The else-if gives the impact loop priority: ticks 13 to 23 show only impactSheet,
            // while ticks 8 to 12 and 24 to 28 show the five-frame effectSheet loop just below the
            // point.
            if(this.ticks >= 13 && this.ticks <= 23) {
               this.impactSheet.drawRowFrame(this.ticks / 2 % 3, this.posX, this.posY + 8, 0, 33, canvas);
            } else if(this.ticks >= 8 && this.ticks <= 28) {
               this.effectSheet.drawRowFrame(this.ticks % 5, this.posX, this.posY + 3, 0, 33, canvas);
            }
            break;
         case 4:
         case 230:
            // The range test keeps ticks inside stepValues, whose entries are the frame numbers to
            // draw; once ticks runs past the table the sprite simply stops appearing.
            if(this.ticks >= 0 && this.ticks < stepValues.length) {
               this.difficulty.draw(stepValues[this.ticks], this.posX, this.posY + 4, 0, 33, canvas);
            }

            for(int i = 0; i < this.effects3.size(); ++i) {
               Particle particle = (Particle)this.effects3.get(i);
               this.impactSheet.draw(particle.frame / 2 % this.impactSheet.frameCount, particle.x, particle.y, 0, 3, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               // A particle stays hidden until its frame reaches its phase, which lets one list
               // hold entries that appear one after another.
               if(particle.frame >= particle.phase) {
                  if(particle.kind == 0) {
                     this.effectSheet.draw(0, particle.x, particle.y, 0, 3, canvas);
                  } else if(particle.kind == 1 && this.effectSheet.getImage() != null) {
                     // Kind 1 draws the first frame with particle.tint rows cut from the bottom
                     // through drawImage, so a larger tint shows a shorter sprite; a null image
                     // skips it.
                     canvas.drawImage(this.effectSheet.getImage(), 0, 0, this.effectSheet.frameWidth, this.effectSheet.frameHeight - particle.tint, 0, particle.x, particle.y, 33);
                  }
               }
            }
            break;
         // Three timed pieces at offsets from the point, with each x offset multiplied by
         // direction: frame 0 for ticks 10 to 15, frame 1 for 16 and 17, then constants frames 0
         // to 2 for ticks 18 to 26 as (ticks - 18) / 3.
         case 5:
         case 231:
            for(int i = 0; i < this.effects3.size(); ++i) {
               Particle particle = (Particle)this.effects3.get(i);
               this.impactSheet.draw(particle.frame / 2 % this.impactSheet.frameCount, particle.x, particle.y, 0, 3, canvas);
            }

            if(this.ticks >= 10 && this.ticks <= 15) {
               this.effectSheet.draw(0, this.posX + this.offsets[0][0] * this.direction, this.posY + this.offsets[0][1], this.side, 3, canvas);
            }

            if(this.ticks > 15 && this.ticks <= 17) {
               this.effectSheet.draw(1, this.posX + this.offsets[1][0] * this.direction, this.posY + this.offsets[1][1], this.side, 3, canvas);
            }

            if(this.ticks > 17 && this.ticks <= 26) {
               this.constants.draw((this.ticks - 18) / 3, this.posX + this.offsets[2][0] * this.direction, this.posY + this.offsets[2][1], this.side, 3, canvas);
            }
            break;
         // Secondary entries split by kind: kind 1 cycles impactSheet frames 3, 4 and 5, and every
         // other kind loops difficulty.
         case 6:
         case 232:
            if(this.ticks >= 20 && this.ticks <= 24) {
               this.effectSheet.draw((this.ticks - 20) / 2, this.posX, this.posY, this.side, 3, canvas);
            }

            for(int i = 0; i < this.effects3.size(); ++i) {
               Particle particle = (Particle)this.effects3.get(i);
               if(particle.kind == 1) {
                  this.impactSheet.draw(3 + particle.frame % 3, particle.x, particle.y, 0, 3, canvas);
               } else {
                  this.difficulty.draw(particle.frame % this.difficulty.frameCount, particle.x, particle.y, 0, 3, canvas);
               }
            }

            // In this state projectile.sprite counts at double rate, so it is halved to get the
            // constants frame.
            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               this.constants.draw(projectile.sprite / 2, projectile.x, projectile.y, this.side, 3, canvas);
            }
            break;
         // Each projectile is drawn through drawFrame with its own sprite index and position.
         case 7:
         case 141:
            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               this.drawFrame(canvas, this.effectSheet, projectile.sprite, projectile.x, projectile.y);
            }
            break;
         // For the first three ticks the launch frames 0 to 2 are shown at the point; from tick 3
         // only the projectiles are drawn.
         case 9:
         case 53:
         case 163:
            if(this.ticks < 3) {
               this.effectSheet.draw(this.ticks, this.posX, this.posY, this.side, 3, canvas);
            } else {
               for(int i = 0; i < this.effects2.size(); ++i) {
                  Projectile projectile = (Projectile)this.effects2.get(i);
                  // Row-based indexing: lifetime picks the row and age loops inside it. With
                  // lifetime 2, framesPerRow 4 and age 5, the frame is 2 * 4 + 5 % 4 = 9.
                  this.constants.drawStacked(this.lifetime * this.constants.framesPerRow + projectile.age % this.constants.framesPerRow, projectile.x, projectile.y, 0, 3, canvas);
                  // States 53 and 163 add a random difficulty frame on each projectile every call,
                  // giving a flicker; state 9 leaves it out.
                  if(this.pendingState != 9) {
                     this.difficulty.draw(RandomUtil.nextInt(this.difficulty.frameCount), projectile.x, projectile.y, 0, 3, canvas);
                  }
               }
            }
            break;
         // The owner-relative sprites are skipped once targetGone(1) is true; the particle and
         // projectile loops below still run.
         case 10:
         case 234:
            if(!this.targetGone(1)) {
               if(this.ticks >= 7) {
                  this.effectSheet.draw((this.ticks - 7) / 2, this.owner.x, this.owner.y, this.side, 33, canvas);
               }

               if(this.ticks >= 7 && this.ticks <= 16) {
                  this.constants.draw((this.ticks - 7) / 2 % this.constants.frameCount, this.owner.x, this.owner.y - this.owner.lift + 5, this.side, 33, canvas);
               }

               if(this.ticks >= 24 && this.ticks <= 29) {
                  this.constants.draw((2 - (this.ticks - 34)) / 2 % this.constants.frameCount, this.owner.x, this.owner.y - this.owner.lift + 5, this.side, 33, canvas);
               }
            }

            // Kind 1 cycles shockSheet frames 3 to 5 and every other kind loops impactSheet, both
            // at plain particle positions.
            for(int i = 0; i < this.effects3.size(); ++i) {
               Particle particle = (Particle)this.effects3.get(i);
               if(particle.kind == 1) {
                  this.shockSheet.draw(3 + particle.frame % 3, particle.x, particle.y, 0, 3, canvas);
               } else {
                  this.impactSheet.draw(particle.frame % this.impactSheet.frameCount, particle.x, particle.y, 0, 3, canvas);
               }
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               this.difficulty.draw(projectile.age / 2 % this.difficulty.frameCount, projectile.x, projectile.y, this.side, 3, canvas);
            }
            break;
         // For ticks 4 to 11 three layers are drawn: a row-based loop at headX,headY, a random
         // impact frame at the same point, and a constants loop at posX,posY.
         case 11:
            if(this.ticks > 3 && this.ticks < 12) {
               this.difficulty.drawStacked(this.lifetime * this.difficulty.framesPerRow + this.ticks % this.difficulty.framesPerRow, this.headX, this.headY, this.side, 3, canvas);
               this.impactSheet.draw(RandomUtil.nextInt(this.impactSheet.frameCount), this.headX, this.headY, this.side, 3, canvas);
               this.constants.draw(this.ticks % this.constants.frameCount, this.posX, this.posY, 0, 33, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               this.effectSheet.draw(projectile.age % this.effectSheet.frameCount, projectile.x, projectile.y, 0, 33, canvas);
            }
            break;
         // These states share their whole drawing in drawState12.
         case 12:
         case 49:
         case 50:
         case 188:
         case 220:
            this.drawState12(canvas);
            break;
         // While targetGone(1) is false, owner sprites are timed: effectSheet frames 0 to 2 for
         // ticks 7 to 12 and constants frames 0 to 2 for ticks 9 to 11, then the same three in
         // reverse for ticks 18 to 20.
         case 13:
         case 258:
            if(!this.targetGone(1)) {
               if(this.ticks >= 7 && this.ticks <= 12) {
                  this.effectSheet.draw((this.ticks - 7) / 2, this.owner.x, this.owner.y, this.side, 33, canvas);
               }

               if(this.ticks >= 9 && this.ticks <= 11) {
                  this.constants.draw((this.ticks - 9) % this.constants.frameCount, this.owner.x, this.owner.y - this.owner.lift + 5, this.side, 33, canvas);
               }

               if(this.ticks >= 18 && this.ticks <= 20) {
                  this.constants.draw((2 - (this.ticks - 18)) % this.constants.frameCount, this.owner.x, this.owner.y - this.owner.lift + 5, this.side, 33, canvas);
               }
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               // State 13 draws frame 0 of difficulty on each projectile; state 258 instead copies
               // a strip 62 pixels tall from the top of the sheet image, skipped if the image is
               // null.
               if(this.pendingState == 13) {
                  this.difficulty.draw(0, projectile.x, projectile.y, this.side, 3, canvas);
               } else if(this.difficulty.getImage() != null) {
                  canvas.drawImage(this.difficulty.getImage(), 0, 0, this.difficulty.frameWidth, 62, 0, projectile.x, projectile.y, 33);
               }
            }

            for(int i = 0; i < this.effects3.size(); ++i) {
               Particle particle = (Particle)this.effects3.get(i);
               this.impactSheet.draw(particle.frame % this.impactSheet.frameCount, particle.x, particle.y, 0, 3, canvas);
            }
            break;
         // While ticks is below maxSteps a row-based constants loop is drawn, and when effectSheet
         // is present a random frame from the same row is laid over it.
         case 16:
         case 51:
            if(this.ticks < this.maxSteps) {
               this.constants.drawStacked(this.lifetime * this.constants.framesPerRow + this.ticks % this.constants.framesPerRow, this.posX, this.posY, this.side, 3, canvas);
               if(this.effectSheet != null) {
                  this.effectSheet.drawStacked(this.lifetime * this.effectSheet.framesPerRow + RandomUtil.nextInt(this.effectSheet.framesPerRow), this.posX, this.posY, this.side, 3, canvas);
               }
            }
            break;
         // Projectiles here use repeatCount as the transform argument rather than side, so that
         // field decides their orientation.
         case 18:
            for(int i = 0; i < this.effects3.size(); ++i) {
               Particle particle = (Particle)this.effects3.get(i);
               this.constants.draw(particle.frame / 2 % this.constants.frameCount, particle.x, particle.y, this.side, 3, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               this.effectSheet.draw(0, projectile.x, projectile.y, this.repeatCount, 3, canvas);
            }
            break;
         // Loop at the owner for ticks 1 to 12 only, drawn at half speed and skipped when
         // targetGone(1) is true.
         case 19:
            if(!this.targetGone(1) && this.ticks >= 1 && this.ticks <= 12) {
               this.effectSheet.draw(this.ticks / 2 % this.effectSheet.frameCount, this.owner.x, this.owner.y, 0, 33, canvas);
            }
            break;
         // Short burst for ticks 17 to 24: (ticks - 17) / 2 gives frames 0,0,1,1,2,2,3,3.
         case 20:
            if(this.ticks >= 17 && this.ticks <= 24) {
               this.effectSheet.draw((this.ticks - 17) / 2, this.posX, this.posY, this.side, 33, canvas);
            }
            break;
         // Two timed owner sprites offset by owner.lift: constants frames 0 to 4 while ticks is
         // below 5, and effectSheet frames for ticks 10 to 14.
         case 22:
         case 98:
            if(!this.targetGone(1)) {
               if(this.ticks < 5) {
                  this.constants.draw(this.ticks % this.constants.frameCount, this.owner.x, this.owner.y - this.owner.lift, 0, 33, canvas);
               }

               if(this.ticks >= 10 && this.ticks <= 14) {
                  this.effectSheet.draw(this.ticks % this.effectSheet.frameCount, this.owner.x, this.owner.y - this.owner.lift, 0, 33, canvas);
               }
            }
            break;
         // Fixed frame 3 at the point until ticks reaches limit.
         case 23:
            if(this.ticks < this.limit) {
               this.effectSheet.draw(3, this.posX, this.posY, 0, 3, canvas);
            }
            break;
         case 25:
         case 235:
            this.drawState25(canvas);
            break;
         case 26:
         case 236:
            this.drawState26(canvas);
            break;
         // Sheets swap every two ticks: ticks % 4 of 0 or 1 uses effectSheet and 2 or 3 uses
         // constants, both with repeatCount as the frame.
         case 27:
            if(this.ticks % 4 < 2) {
               this.drawFrame(canvas, this.effectSheet, this.repeatCount, this.posX, this.posY);
            } else {
               this.drawFrame(canvas, this.constants, this.repeatCount, this.posX, this.posY);
            }
            break;
         case 28:
            this.effectSheet.draw(this.ticks / 2 % this.effectSheet.frameCount, this.posX, this.posY, 0, 3, canvas);
            break;
         // Full-speed loop drawn 5 pixels below the owner's y.
         case 29:
            this.effectSheet.draw(this.ticks % this.effectSheet.frameCount, this.owner.x, this.owner.y + 5, this.side, 33, canvas);
            break;
         // The first three ticks animate at the point; from tick 3 a single constants frame is
         // held at savedX2,savedY2.
         case 30:
            if(this.ticks < 3) {
               this.effectSheet.draw(this.ticks / this.framesPerStep % this.effectSheet.frameCount, this.posX, this.posY, this.side, 3, canvas);
            } else {
               this.constants.draw(0, this.savedX2, this.savedY2, this.side, 3, canvas);
            }
            break;
         // Row-based loop at the point until maxSteps. The optional difficulty overlay is skipped
         // when that sheet is null, both at the point and on each projectile below.
         case 31:
         case 55:
         case 56:
         case 191:
         case 223:
            if(this.ticks < this.maxSteps) {
               this.constants.drawStacked(this.lifetime * this.constants.framesPerRow + this.ticks % this.constants.framesPerRow, this.posX, this.posY, this.side, 3, canvas);
               if(this.difficulty != null) {
                  this.difficulty.draw(this.ticks % this.constants.frameCount, this.posX, this.posY, this.side, 3, canvas);
               }
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               this.effectSheet.draw(projectile.age % this.effectSheet.frameCount, projectile.x, projectile.y, this.side, 3, canvas);
               if(this.difficulty != null) {
                  this.difficulty.draw(projectile.age % this.difficulty.frameCount, projectile.x, projectile.y, this.side, 3, canvas);
               }
            }
            break;
         // Kind 0 particles draw a fixed frame; every other kind loops constants at half speed.
         case 32:
            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               if(particle.kind == 0) {
                  this.effectSheet.draw(0, particle.x, particle.y, this.side, 33, canvas);
               } else {
                  this.constants.draw(particle.frame / 2 % this.constants.frameCount, particle.x, particle.y, this.side, 33, canvas);
               }
            }
            break;
         // Both parts check owner for null. At tick 0 frame 0 is drawn at the point, lowered by
         // half the owner's height; at tick 1 frame 1 is drawn at the owner's position.
         case 34:
            if(this.ticks <= 1 && this.owner != null) {
               if(this.ticks == 0) {
                  this.constants.draw(this.ticks, this.posX, this.posY + this.owner.height / 2, this.side, 33, canvas);
               } else {
                  this.constants.draw(this.ticks, this.owner.x, this.owner.y, this.side, 33, canvas);
               }
            }

            // From tick 7 on, frame 2 sits 16 pixels to one side of the owner's centre; the offset
            // is negative when side is 0 and positive for any other side.
            if(this.ticks >= 7 && this.owner != null) {
               int offsetX = 16;
               if(this.side == 0) {
                  offsetX = -16;
               }

               this.effectSheet.draw(2, this.owner.x + offsetX, this.owner.y - this.owner.height / 2 + 2, this.side, 3, canvas);
            }
            break;
         // Like state 34 but with a single opening frame at tick 0 and the side sprite from tick
         // 5; particles then loop constants at half speed with no wrap against frameCount.
         case 35:
            if(this.ticks == 0 && this.owner != null) {
               this.constants.draw(0, this.posX, this.posY + this.owner.height / 2, this.side, 33, canvas);
            }

            if(this.ticks >= 5 && this.owner != null) {
               int offsetX = 16;
               if(this.side == 0) {
                  offsetX = -16;
               }

               this.effectSheet.draw(2, this.owner.x + offsetX, this.owner.y - this.owner.height / 2 + 2, this.side, 3, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               this.constants.draw(particle.frame / 2, particle.x, particle.y, this.side, 33, canvas);
            }
            break;
         // Each projectile shows the same fixed frame 2.
         case 39:
            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               this.effectSheet.draw(2, projectile.x, projectile.y, this.side, 33, canvas);
            }
            break;
         // Beam of three filled bands between posX and savedX2, with heights 6, 4 and 2 centred on
         // posY and each painted over the last. Side 0 starts at posX with width savedX2 - posX;
         // any other side starts at savedX2 with width posX - savedX2.
         case 40:
            if(this.side == 0) {
               canvas.setColor(-820712);
               canvas.fillRect(this.posX, this.posY - 3, this.savedX2 - this.posX, 6);
               canvas.setColor(-791797);
               canvas.fillRect(this.posX, this.posY - 2, this.savedX2 - this.posX, 4);
               canvas.setColor(-1);
               canvas.fillRect(this.posX, this.posY - 1, this.savedX2 - this.posX, 2);
            } else {
               canvas.setColor(-820712);
               canvas.fillRect(this.savedX2, this.posY - 3, this.posX - this.savedX2, 6);
               canvas.setColor(-791797);
               canvas.fillRect(this.savedX2, this.posY - 2, this.posX - this.savedX2, 4);
               canvas.setColor(-1);
               canvas.fillRect(this.savedX2, this.posY - 1, this.posX - this.savedX2, 2);
            }
            break;
         // Each projectile uses its own flip as the transform, so projectiles in one list can face
         // different ways.
         case 45:
            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               this.effectSheet.draw(1, projectile.x, projectile.y, projectile.flip, 3, canvas);
            }
            break;
         // While ticks is below maxSteps, a row-based constants loop at the point is covered by a
         // random effectSheet frame from 12 on; state 221 moves that frame back four places half
         // the time.
         case 52:
         case 189:
         case 221:
            if(this.ticks < this.maxSteps) {
               this.constants.drawStacked(this.lifetime * this.constants.framesPerRow + this.ticks % this.constants.framesPerRow, this.posX, this.posY, this.side, 3, canvas);
               int frame = 12 + RandomUtil.nextInt(this.effectSheet.framesPerRow);
               if(this.pendingState == 221 && RandomUtil.nextInt(2) == 0) {
                  frame -= 4;
               }

               this.effectSheet.drawStacked(frame, this.posX, this.posY, this.side, 3, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               // Particles pick frames by kind: 12 - kind * 4 + frame, so kind 0 with frame 1
               // gives 13 and kind 1 with frame 2 gives 10.
               this.effectSheet.drawStacked(12 - (particle.kind << 2) + particle.frame, particle.x, particle.y, this.side, 3, canvas);
            }
            break;
         // Projectiles with sprite 0 show a fixed frame and the others cycle difficulty frames 0
         // to 2 at half speed.
         case 54:
            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               if(projectile.sprite == 0) {
                  this.effectSheet.draw(0, projectile.x, projectile.y, projectile.flip, 3, canvas);
               } else {
                  this.difficulty.draw(projectile.age / 2 % 3, projectile.x, projectile.y, projectile.flip, 3, canvas);
               }
            }

            for(int i = 0; i < this.effects3.size(); ++i) {
               Particle particle = (Particle)this.effects3.get(i);
               // Secondary particles follow their attached target and are drawn only while
               // target.canMove() is false, at half its height above target.y; particle.tint is
               // used as the transform.
               if(particle.target != null && !particle.target.canMove()) {
                  if(particle.kind == 0) {
                     this.effectSheet.draw(2, particle.target.x, particle.target.y - particle.target.height / 2, particle.tint, 3, canvas);
                  } else if(particle.kind == 1) {
                     this.constants.draw(particle.frame / 2 % this.constants.frameCount, particle.target.x, particle.target.y - particle.target.height / 2 + 5, particle.tint, 33, canvas);
                  }
               }
            }
            break;
         // Fixed frame 0 at the point until ticks reaches limit.
         case 57:
         case 64:
         case 66:
            if(this.ticks < this.limit) {
               this.effectSheet.draw(0, this.posX, this.posY, 0, 3, canvas);
            }
            break;
         case 58:
            this.effectSheet.draw(2, this.posX, this.posY, 0, 3, canvas);
            break;
         // While targetGone(2) is false: frames 0,0,1,1,2,2 for ticks 0 to 5, then frame 3
         // blinking two ticks on and two off, centred on the target.
         case 59:
            if(!this.targetGone(2)) {
               if(this.ticks < 6) {
                  this.effectSheet.draw(this.ticks / 2, this.target.x, this.target.y - this.target.height / 2, 0, 3, canvas);
               } else if(this.ticks % 4 < 2) {
                  this.effectSheet.draw(3, this.target.x, this.target.y - this.target.height / 2, 0, 3, canvas);
               }
            }
            break;
         // Same pattern with frames 4 to 6, one every three ticks for ticks 0 to 8, then frame 7
         // shown three ticks out of four.
         case 60:
            if(!this.targetGone(2)) {
               if(this.ticks < 9) {
                  this.effectSheet.draw(4 + this.ticks / 3, this.target.x, this.target.y - this.target.height / 2, 0, 3, canvas);
               } else if(this.ticks % 4 < 3) {
                  this.effectSheet.draw(7, this.target.x, this.target.y - this.target.height / 2, 0, 3, canvas);
               }
            }
            break;
         // Loop placed at centerX,centerY instead of posX,posY.
         case 62:
            this.effectSheet.draw(this.ticks / this.framesPerStep % this.effectSheet.frameCount, this.centerX, this.centerY, 0, 33, canvas);
            break;
         // The point flash appears only in ticks 10 to 12 and 20 to 22; ticks % 10 gives frames 0
         // to 2 in both windows.
         case 63:
         case 190:
         case 222:
            if(this.ticks >= 20 && this.ticks < 23 || this.ticks >= 10 && this.ticks < 13) {
               this.effectSheet.draw(this.ticks % 10, this.posX, this.posY, this.side, 3, canvas);
            }

            // Only state 222 draws the secondary particles, at half speed.
            if(this.pendingState == 222) {
               for(int i = 0; i < this.effects3.size(); ++i) {
                  Particle particle = (Particle)this.effects3.get(i);
                  this.impactSheet.draw(particle.frame / 2, particle.x, particle.y, 0, 3, canvas);
               }
            }

            // Every projectile draws a row-based loop plus a random difficulty frame each call.
            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               this.constants.drawStacked(this.lifetime * this.constants.framesPerRow + projectile.age % this.constants.framesPerRow, projectile.x, projectile.y, 0, 3, canvas);
               this.difficulty.draw(RandomUtil.nextInt(this.difficulty.frameCount), projectile.x, projectile.y, 0, 3, canvas);
            }
            break;
         // Two frames at half speed for ticks 0 to 3, then nothing.
         case 65:
         case 107:
            if(this.ticks < 4) {
               this.effectSheet.draw(this.ticks / 2, this.posX, this.posY, this.side, 33, canvas);
            }
            break;
         // From tick 10 through maxSteps inclusive, drawFrame shows frame repeatCount at the
         // point.
         case 67:
         case 68:
         case 69:
         case 194:
         case 226:
            if(this.ticks >= 10 && this.ticks <= this.maxSteps) {
               this.drawFrame(canvas, this.effectSheet, this.repeatCount, this.posX, this.posY);
            }
            break;
         // Opening frames 0,0,1,1 from effectSheet for ticks 0 to 3, then a looping constants
         // animation for every later tick.
         case 70:
            if(this.ticks < 4) {
               this.effectSheet.draw(this.ticks / 2, this.posX, this.posY, this.side, 33, canvas);
            } else {
               this.constants.draw(this.ticks % this.constants.frameCount, this.posX, this.posY, this.side, 33, canvas);
            }
            break;
         case 72:
         case 92:
            this.effectSheet.draw(3, this.posX, this.posY, this.side, 3, canvas);
            break;
         // Frame 0 at the point for the first two ticks only.
         case 73:
         case 74:
            if(this.ticks < 2) {
               this.effectSheet.draw(0, this.posX, this.posY, this.side, 3, canvas);
            }
            break;
         // constants frame 0 appears at savedX2,savedY2 for the first two ticks; the effectSheet
         // frame repeatCount at the point is drawn on every call.
         case 75:
            if(this.ticks < 2) {
               this.constants.draw(0, this.savedX2, this.savedY2, this.side, 3, canvas);
            }

            this.effectSheet.draw(this.repeatCount, this.posX, this.posY, this.side, 3, canvas);
            break;
         // After tick 7 two fixed sprites are stacked, the constants one 15 pixels below the
         // effectSheet one.
         case 77: {
            int x = this.posX;
            int y = this.posY;
            if(this.ticks > 7) {
               this.effectSheet.draw(0, x, y, this.side, 3, canvas);
               y += 15;
               this.constants.draw(0, x, y, this.side, 3, canvas);
            }
            break;
         }
         // Looping sprite at the point through maxSteps inclusive.
         case 82:
         case 144:
            if(this.ticks <= this.maxSteps) {
               this.effectSheet.draw(this.ticks / this.framesPerStep % this.effectSheet.frameCount, this.posX, this.posY, this.side, 3, canvas);
            }
            break;
         case 84:
         case 181:
         case 213:
            this.drawState84(canvas);
            break;
         case 85:
         case 182:
         case 214:
            this.drawState85(canvas);
            break;
         // Each projectile grows upward over three ages through a cropped drawImage. With
         // frameHeight 30, height is 10, 20, then 30, held at 30 afterwards; the source y is 30 -
         // height plus (age % frameCount) * 30, so only the bottom part of the current frame is
         // copied.
         case 86:
         case 157:
         case 183:
         case 215:
            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               int height = projectile.age * this.effectSheet.frameHeight / 3 + this.effectSheet.frameHeight / 3;
               if(height > this.effectSheet.frameHeight) {
                  height = this.effectSheet.frameHeight;
               }

               if(this.effectSheet.getImage() != null) {
                  canvas.drawImage(this.effectSheet.getImage(), 0, this.effectSheet.frameHeight - height + projectile.age % this.effectSheet.frameCount * this.effectSheet.frameHeight, this.effectSheet.frameWidth, height, 0, projectile.x, projectile.y, 33);
               }
            }
            break;
         // Four short windows (ticks 13-14, 23-24, 29-30 and 35-36) each play frames 0 and 1 ten
         // pixels above the owner's y.
         case 87:
         case 184:
         case 216:
         case 282:
            if(this.ticks > 12 && this.ticks < 15) {
               this.effectSheet.draw(this.ticks - 13, this.owner.x, this.owner.y - 10, this.side, 33, canvas);
            } else if(this.ticks > 22 && this.ticks < 25) {
               this.effectSheet.draw(this.ticks - 23, this.owner.x, this.owner.y - 10, this.side, 33, canvas);
            } else if(this.ticks > 28 && this.ticks < 31) {
               this.effectSheet.draw(this.ticks - 29, this.owner.x, this.owner.y - 10, this.side, 33, canvas);
            } else if(this.ticks > 34 && this.ticks < 37) {
               this.effectSheet.draw(this.ticks - 35, this.owner.x, this.owner.y - 10, this.side, 33, canvas);
            }
            break;
         // Ticks 3 to 5 play frames 0 to 2, ticks 9 to 11 play them back as 11 - ticks (2, 1, 0),
         // and ticks 27 and 28 play frames 0 and 1.
         case 93:
            if(this.ticks > 2 && this.ticks < 6) {
               this.effectSheet.draw(this.ticks - 3, this.owner.x, this.owner.y - 10, this.side, 33, canvas);
            }

            if(this.ticks > 8 && this.ticks < 12) {
               this.effectSheet.draw(11 - this.ticks, this.owner.x, this.owner.y - 10, this.side, 33, canvas);
            }

            if(this.ticks > 26 && this.ticks < 29) {
               this.effectSheet.draw(this.ticks - 27, this.owner.x, this.owner.y - 10, this.side, 33, canvas);
            }
            break;
         // Ticks 0 to 3 show frames 0,0,1,1 with side as the transform; ticks 4 to 7 repeat them
         // with transform 2 when side is 0 and 0 for any other side.
         case 94:
            if(this.ticks <= 3) {
               this.effectSheet.draw(this.ticks / 2, this.posX, this.posY, this.side, 33, canvas);
            }

            if(this.ticks > 3 && this.ticks <= 7) {
               this.effectSheet.draw((this.ticks - 4) / 2, this.posX, this.posY, this.side == 0?2:0, 33, canvas);
            }
            break;
         // The first two ticks show frames 0 and 1 three pixels below the point; each projectile
         // then draws the frame stored in its sprite field.
         case 95:
            if(this.ticks < 2) {
               this.effectSheet.draw(this.ticks, this.posX, this.posY + 3, this.side, 3, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               this.effectSheet.draw(projectile.sprite, projectile.x, projectile.y, this.side, 3, canvas);
            }
            break;
         case 96:
            this.drawState96(canvas);
            break;
         // Opening difficulty frames 0 to 3; each projectile then loops effectSheet when its
         // sprite is 0 and constants otherwise, both timed by ticks rather than by age.
         case 97:
            if(this.ticks < 4) {
               this.difficulty.draw(this.ticks, this.posX, this.posY, this.side, 3, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               if(projectile.sprite == 0) {
                  this.effectSheet.draw(this.ticks % this.effectSheet.frameCount, projectile.x, projectile.y, this.side, 3, canvas);
               } else {
                  this.constants.draw(this.ticks % this.constants.frameCount, projectile.x, projectile.y, this.side, 3, canvas);
               }
            }
            break;
         // ticks % 4 never exceeds 3, so the first test always holds and only ticks below 8
         // decides. Two copies are drawn 20 pixels apart and both rise 2 pixels per frame: frame 2
         // puts them at posY + 1 and posY - 19.
         case 99: {
            int frame;
            if((frame = this.ticks % 4) < 4 && this.ticks < 8) {
               this.effectSheet.draw(frame, this.posX, this.posY - (frame << 1) + 5, this.side, 3, canvas);
               int mirror = 1;
               // The upper copy uses transform 1, or 3 when side is 2.
               if(this.side == 2) {
                  mirror = 3;
               }

               this.effectSheet.draw(frame, this.posX, this.posY - (frame << 1) - 15, mirror, 3, canvas);
            }
            break;
         }
         // Frame 0 on the owner for ticks 5 to 11.
         case 100:
            if(this.ticks >= 5 && this.ticks <= 11) {
               this.effectSheet.draw(0, this.owner.x, this.owner.y, this.side, 33, canvas);
            }
            break;
         // Like state 99 but anchored at the owner shifted by savedX2 and lifted by half its
         // height; (ticks - 2) % 4 gives frames 0,1,2,3,0 for ticks 6 to 10.
         case 101:
            if(this.ticks >= 6 && this.ticks <= 15) {
               int frame = (this.ticks - 2) % 4;
               this.effectSheet.draw(frame, this.owner.x + this.savedX2, this.owner.y - this.owner.height / 2 - (frame << 1) + 5, this.side, 3, canvas);
               int mirror = 1;
               if(this.side == 2) {
                  mirror = 3;
               }

               this.effectSheet.draw(frame, this.owner.x + this.savedX2, this.owner.y - this.owner.height / 2 - (frame << 1) - 15, mirror, 3, canvas);
            }
            break;
         // Opening difficulty frames, then projectiles looping by age and secondary particles
         // looping constants with kind added to frame as a phase offset.
         case 102:
            if(this.ticks < 4) {
               this.difficulty.draw(this.ticks, this.posX, this.posY, this.side, 3, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               this.effectSheet.draw(projectile.age % this.effectSheet.frameCount, projectile.x, projectile.y, this.side, 3, canvas);
            }

            for(int i = 0; i < this.effects3.size(); ++i) {
               Particle particle = (Particle)this.effects3.get(i);
               this.constants.draw((particle.frame + particle.kind) % this.constants.frameCount, particle.x, particle.y, this.side, 3, canvas);
            }
            break;
         // constants frame 0 for the first four ticks; each particle then uses its kind as the
         // frame, and kind 2 switches the transform to 5.
         case 103:
            if(this.ticks < 4) {
               this.constants.draw(0, this.posX, this.posY, this.side, 33, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               byte transform = this.side;
               if(particle.kind == 2) {
                  transform = 5;
               }

               this.effectSheet.draw(particle.kind, particle.x, particle.y, transform, 3, canvas);
            }
            break;
         // constants frame 0 blinks on odd ticks below 8.
         case 104:
            if(this.ticks < 8 && this.ticks % 2 == 1) {
               this.constants.draw(0, this.posX, this.posY, this.side, 33, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               // Kind 4 draws constants frame 0; kind 2 uses frame 2 with transform 5; kind 3 uses
               // frame 2 with its tint as transform; other kinds use kind as frame and tint as
               // transform.
               if(particle.kind == 4) {
                  this.constants.draw(0, particle.x, particle.y, this.side, 33, canvas);
               } else {
                  int transform = particle.tint;
                  int frame = particle.kind;
                  if(particle.kind == 2) {
                     transform = 5;
                  } else if(particle.kind == 3) {
                     frame = 2;
                  }

                  this.effectSheet.draw(frame, particle.x, particle.y, transform, 3, canvas);
               }
            }
            break;
         // Particles show for the first 10 ticks, then only when ticks % 4 is 2 or 3, a two-on
         // two-off blink; kind shifts each particle's three-frame cycle.
         case 106:
            if(this.ticks < 10 || this.ticks % 4 > 1) {
               for(int i = 0; i < this.effects2.size(); ++i) {
                  Particle particle = (Particle)this.effects2.get(i);
                  this.effectSheet.draw((this.ticks / 2 + particle.kind) % 3, particle.x, particle.y, this.side, 3, canvas);
               }
            }

            // Entries in effects3 are projectiles here, drawn 4 pixels up, with a constants frame
            // 4 pixels down added on even ages only.
            for(int i = 0; i < this.effects3.size(); ++i) {
               Projectile projectile = (Projectile)this.effects3.get(i);
               this.effectSheet.draw((this.ticks + projectile.sprite) % 3, projectile.x, projectile.y - 4, this.side, 3, canvas);
               if(projectile.age % 2 == 0) {
                  this.constants.draw(0, projectile.x, projectile.y + 4, this.side, 3, canvas);
               }
            }
            break;
         // tint is the number of ticks each frame lasts: with tint 3 and kind 1, ticks 0 to 2 show
         // frame 1 and ticks 3 to 5 frame 2, wrapping at frameCount.
         case 108:
            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               this.effectSheet.draw((particle.kind + this.ticks / particle.tint) % this.effectSheet.frameCount, particle.x, particle.y, this.side, 3, canvas);
            }
            break;
         case 109:
            this.drawState109(canvas);
            break;
         case 110:
            this.drawState110(canvas);
            break;
         case 111:
            this.drawState111(canvas);
            break;
         // Looping sprite at the point timed by framesPerStep.
         case 112:
            this.effectSheet.draw(this.ticks / this.framesPerStep % this.effectSheet.frameCount, this.posX, this.posY, this.side, 3, canvas);
            break;
         // Every projectile draws the same tick-driven frame, so they animate in step.
         case 113:
         case 150:
            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               this.effectSheet.draw(this.ticks % this.effectSheet.frameCount, projectile.x, projectile.y, this.side, 3, canvas);
            }
            break;
         // Every projectile shows fixed frame 4.
         case 114:
         case 115:
            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               this.effectSheet.draw(4, projectile.x, projectile.y, this.side, 3, canvas);
            }
            break;
         // Two windows, ticks 11 to 16 and 26 to 31, each play frames 0 and 1 for three ticks
         // apiece at posX + savedX2.
         case 116:
            if(this.ticks >= 11 && this.ticks <= 16) {
               this.effectSheet.draw((this.ticks - 11) / 3, this.posX + this.savedX2, this.posY, this.side, 3, canvas);
            } else if(this.ticks >= 26 && this.ticks <= 31) {
               this.effectSheet.draw((this.ticks - 26) / 3, this.posX + this.savedX2, this.posY, this.side, 3, canvas);
            }
            break;
         case 117:
            this.drawState117(canvas);
            break;
         // When entities holds more than one element, each particle draws at half speed with its
         // tint as transform; otherwise one sprite plays at the point.
         case 118:
            if(this.entities.size() > 1) {
               for(int i = 0; i < this.effects2.size(); ++i) {
                  Particle particle = (Particle)this.effects2.get(i);
                  this.effectSheet.draw(particle.frame / 2, particle.x, particle.y, particle.tint, 3, canvas);
               }
            } else {
               this.effectSheet.draw(this.ticks / 2, this.posX, this.posY, this.side, 3, canvas);
            }
            break;
         // Each projectile draws two fixed frames 30 pixels apart. On even ticks a random one of
         // two difficulty frames is added 25 pixels behind it: to the left for flip 0, to the
         // right with transform 2 for flip 2, and nowhere for other flips.
         case 119:
            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               this.effectSheet.draw(0, projectile.x, projectile.y, projectile.flip, 3, canvas);
               this.constants.draw(0, projectile.x, projectile.y + 30, projectile.flip, 3, canvas);
               if(this.ticks % 2 == 0) {
                  if(projectile.flip == 0) {
                     this.difficulty.draw(RandomUtil.nextInt(2), projectile.x - 25, projectile.y, 0, 3, canvas);
                  } else if(projectile.flip == 2) {
                     this.difficulty.draw(RandomUtil.nextInt(2), projectile.x + 25, projectile.y, 2, 3, canvas);
                  }
               }
            }
            break;
         // Offsets are added without direction. Ticks up to 9 show constants frame 0 at row 2;
         // ticks 10 and 11 pair effectSheet frame 0 at row 0 with constants frame 1 at row 3;
         // ticks 12 and 13 pair frame 1 at row 1 with frame 2 at row 4.
         case 120:
            if(this.ticks <= 9) {
               this.constants.draw(0, this.posX + this.offsets[2][0], this.posY + this.offsets[2][1], this.side, 3, canvas);
            } else if(this.ticks >= 10 && this.ticks <= 11) {
               this.effectSheet.draw(0, this.posX + this.offsets[0][0], this.posY + this.offsets[0][1], this.side, 3, canvas);
               this.constants.draw(1, this.posX + this.offsets[3][0], this.posY + this.offsets[3][1], this.side, 3, canvas);
            } else if(this.ticks >= 12 && this.ticks <= 13) {
               this.effectSheet.draw(1, this.posX + this.offsets[1][0], this.posY + this.offsets[1][1], this.side, 3, canvas);
               this.constants.draw(2, this.posX + this.offsets[4][0], this.posY + this.offsets[4][1], this.side, 3, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               this.difficulty.draw(particle.kind, particle.x, particle.y, this.side, 33, canvas);
            }
            break;
         // Half-speed loop at the point starting from tick 13.
         case 121:
            if(this.ticks >= 13) {
               this.effectSheet.draw(this.ticks / 2 % this.effectSheet.frameCount, this.posX, this.posY, this.side, 3, canvas);
            }
            break;
         // From tick 16 the point loop is joined by a two-frame constants flicker at
         // savedX2,savedY2; each projectile loops difficulty by age.
         case 122:
            if(this.ticks >= 16) {
               this.effectSheet.draw(this.ticks / 2 % this.effectSheet.frameCount, this.posX, this.posY, this.side, 3, canvas);
               this.constants.draw(this.ticks / 2 % 2, this.savedX2, this.savedY2, this.side, 0, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               this.difficulty.draw(projectile.age % this.difficulty.frameCount, projectile.x, projectile.y, this.side, 33, canvas);
            }
            break;
         // The shockSheet flash on the owner shows for ticks 9 to 11 and 24 to 26.
         case 123:
         case 185:
         case 217:
            if(this.ticks >= 9 && this.ticks <= 11 || this.ticks >= 24 && this.ticks <= 26) {
               this.shockSheet.draw(0, this.owner.x, this.owner.y, this.side, 33, canvas);
            }

            // The point sprite and the flicker at savedX2,savedY2 are hidden for ticks 12 to 25.
            if(this.ticks <= 11 || this.ticks >= 26) {
               if(this.pendingState != 185 && this.pendingState != 217) {
                  this.effectSheet.draw(this.ticks / 2 % this.effectSheet.frameCount, this.posX, this.posY, this.side, 3, canvas);
               } else {
                  // States 185 and 217 switch to stacked frames moved 5 pixels along direction;
                  // 217 adds 2 to the frame number.
                  int frame = this.ticks / 2 % this.effectSheet.frameCount;
                  if(this.pendingState == 217) {
                     frame += 2;
                  }

                  this.effectSheet.drawStacked(frame, this.posX + this.direction * 5, this.posY, this.side, 3, canvas);
               }

               this.constants.draw(this.ticks / 2 % 2, this.savedX2, this.savedY2, this.side, 0, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               // difficulty plays frames 0 to 2 for particle frames 3 to 8, and impactSheet plays
               // frames 0 to 2 for particle frames 0 to 5; at frame 4 both show, difficulty frame
               // 0 and impact frame 2.
               if(particle.frame >= 3 && (particle.frame - 3) / 2 < 3) {
                  this.difficulty.draw((particle.frame - 3) / 2, particle.x, particle.y, this.side, 3, canvas);
               }

               if(particle.frame / 2 < 3) {
                  this.impactSheet.draw(particle.frame / 2, particle.x, particle.y, this.side, 3, canvas);
               }
            }
            break;
         // Frame 0 on the owner, offset by lift, for ticks 0 to 5.
         case 124:
         case 186:
         case 218:
            if(this.ticks >= 0 && this.ticks <= 5) {
               this.effectSheet.draw(0, this.owner.x, this.owner.y - this.owner.lift, this.side, 33, canvas);
            }
            break;
         // Frame 0 on the owner only while owner.isDead is true.
         case 125:
         case 162:
         case 187:
            if(this.owner.isDead) {
               this.effectSheet.draw(0, this.owner.x, this.owner.y - this.owner.lift, this.side, 33, canvas);
            }
            break;
         // Fixed frame 2 at the point is drawn once per effects2 entry; the constants sprite on
         // the owner depends on owner.isDead.
         case 126:
         case 159:
         case 192:
            for(int i = 0; i < this.effects2.size(); ++i) {
               this.effectSheet.draw(2, this.posX, this.posY, 0, 3, canvas);
            }

            if(this.owner.isDead) {
               this.constants.draw(0, this.owner.x, this.owner.y - this.owner.lift, this.side, 33, canvas);
            }
            break;
         case 127:
         case 193:
         case 225:
         case 302:
            // Only state 302 reads the first effects2 entry, between ticks 3 and 14. ticks / 3 is
            // held at the last frame: with frameCount 3, ticks 9 gives 3, which is replaced by 2.
            // side ^ 2 toggles the transform between 0 and 2.
            if(this.pendingState == 302 && this.ticks > 2 && this.ticks < 15) {
               Projectile projectile = (Projectile)this.effects2.get(0);
               this.impactSheet.draw(this.ticks / 3 < this.impactSheet.frameCount?this.ticks / 3:this.impactSheet.frameCount - 1, projectile.x, projectile.y, this.side ^ 2, 3, canvas);
            }

            // Ticks 7 to 15 loop frames 40 pixels ahead of the owner along direction.
            if(this.ticks >= 7 && this.ticks <= 15) {
               this.effectSheet.draw(this.ticks / 2 % this.effectSheet.frameCount, this.owner.x + this.direction * 40, this.owner.y - this.owner.height / 2 - 10, this.side, 3, canvas);
            }

            // From tick 15, difficulty frame 0 sits 50 pixels below the point, and constants
            // frames come from stepValues with ticks / 2 wrapped to the table's length.
            if(this.ticks >= 15) {
               this.difficulty.draw(0, this.posX, this.posY + 50, this.side, 3, canvas);
               this.constants.draw(stepValues[this.ticks / 2 % stepValues.length], this.posX, this.posY, this.side, 3, canvas);
            }
            break;
         // Each projectile is jittered by RandomUtil.nextOffset(3) on both axes on every call, and
         // its sprite field offsets its animation.
         case 133:
            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               this.effectSheet.draw((projectile.sprite + projectile.age / 2) % this.effectSheet.frameCount, projectile.x + RandomUtil.nextOffset(3), projectile.y + RandomUtil.nextOffset(3), projectile.flip, 3, canvas);
            }

            if(this.ticks >= 2 && this.ticks <= 4) {
               this.constants.draw(this.ticks - 7, this.posX + this.direction * 17, this.posY, this.side == 2?0:2, 3, canvas);
            }

            if(this.ticks >= 10 && this.ticks <= 12) {
               this.constants.draw(this.ticks - 15, this.posX + this.direction * 17, this.posY, this.side == 2?0:2, 3, canvas);
            }
            break;
         // impactSheet is optional here; when it is null the secondary particles are skipped.
         case 134:
         case 135:
            if(this.impactSheet != null) {
               for(int i = 0; i < this.effects3.size(); ++i) {
                  Particle particle = (Particle)this.effects3.get(i);
                  this.impactSheet.draw(1 + particle.frame / 2, particle.x, particle.y, 0, 3, canvas);
               }
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               // A projectile with size 1 draws a stacked difficulty frame; any other size loops
               // effectSheet. Both get a fresh random offset from nextOffset(5) on each call.
               if(projectile.size == 1) {
                  this.difficulty.drawStacked(projectile.sprite % this.difficulty.frameCount, projectile.x + RandomUtil.nextOffset(5), projectile.y + RandomUtil.nextOffset(5), projectile.flip, 3, canvas);
               } else {
                  this.effectSheet.draw((projectile.sprite + projectile.age / 2) % this.effectSheet.frameCount, projectile.x + RandomUtil.nextOffset(5), projectile.y + RandomUtil.nextOffset(5), projectile.flip, 3, canvas);
               }
            }

            if(this.ticks >= 2 && this.ticks <= 4) {
               this.constants.draw(this.ticks - 7, this.posX + this.direction * 17, this.posY, this.side == 2?0:2, 3, canvas);
            }

            if(this.ticks >= 5 && this.ticks <= 7) {
               this.constants.draw(this.ticks - 15, this.posX + this.direction * 17, this.posY, this.side == 2?0:2, 3, canvas);
            }

            // Only this third window reads owner.lift, so only it is guarded by targetGone(1).
            if(!this.targetGone(1) && this.ticks >= 10 && this.ticks <= 13) {
               this.constants.draw(this.ticks - 15, this.posX + this.direction * 17, this.posY - this.owner.lift, this.side == 2?0:2, 3, canvas);
            }
            break;
         // Single-tick flashes on the owner: constants on ticks 4, 10 and 14, and effectSheet on
         // ticks 1, 3, 11 and 13.
         case 136:
            if(this.ticks == 4 || this.ticks == 10 || this.ticks == 14) {
               this.constants.draw(0, this.owner.x, this.owner.y, this.side, 33, canvas);
            }

            if(this.ticks == 1 || this.ticks == 3 || this.ticks == 11 || this.ticks == 13) {
               this.effectSheet.draw(0, this.owner.x, this.owner.y, 0, 33, canvas);
            }
            break;
         // Same idea on different ticks: constants on 2, 13 and 18, and effectSheet on 3, 12 and
         // 19.
         case 137:
         case 138:
            if(this.ticks == 2 || this.ticks == 13 || this.ticks == 18) {
               this.constants.draw(0, this.owner.x, this.owner.y, this.side, 33, canvas);
            }

            if(this.ticks == 3 || this.ticks == 12 || this.ticks == 19) {
               this.effectSheet.draw(0, this.owner.x, this.owner.y, 0, 33, canvas);
            }
            break;
         // Like state 11 but lasting ticks 3 to 15, and each projectile also gets a random impact
         // frame up to 10 pixels around it.
         case 139:
            if(this.ticks > 2 && this.ticks < 16) {
               this.difficulty.drawStacked(this.lifetime * this.difficulty.framesPerRow + this.ticks % this.difficulty.framesPerRow, this.headX, this.headY, this.side, 3, canvas);
               this.impactSheet.draw(RandomUtil.nextInt(this.impactSheet.frameCount), this.headX, this.headY, this.side, 3, canvas);
               this.constants.draw(this.ticks % this.constants.frameCount, this.posX, this.posY, 0, 33, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               this.effectSheet.draw(projectile.age % this.effectSheet.frameCount, projectile.x, projectile.y, 0, 33, canvas);
               this.impactSheet.draw(RandomUtil.nextInt(this.impactSheet.frameCount), projectile.x + RandomUtil.nextOffset(10), projectile.y - RandomUtil.nextInt(10), 0, 33, canvas);
            }
            break;
         // Row-based loop with random impact at headX,headY for ticks 3 to 17; projectiles use
         // sheet effects[2].
         case 140:
            if(this.ticks > 2 && this.ticks < 18) {
               this.difficulty.drawStacked(this.lifetime * this.difficulty.framesPerRow + this.ticks % this.difficulty.framesPerRow, this.headX, this.headY, this.side, 3, canvas);
               this.impactSheet.draw(RandomUtil.nextInt(this.impactSheet.frameCount), this.headX, this.headY, this.side, 3, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               this.effects[2].draw(projectile.age % this.effects[2].frameCount, projectile.x, projectile.y, 0, 3, canvas);
            }

            // For ticks 32 to 36, and with a three-in-four chance from RandomUtil.nextInt(4), a
            // random number of strikes from RandomUtil.nextInRange(1, 5) is scattered from the
            // target's x, 70 pixels above its y.
            if(this.ticks >= 32 && this.ticks <= 36 && !this.targetGone(2) && RandomUtil.nextInt(4) != 0) {
               int count = RandomUtil.nextInRange(1, 5);

               for(int i = 0; i < count; ++i) {
                  int x = RandomUtil.nextBetween(0, 25) + this.target.x;
                  this.effects[1].draw(RandomUtil.nextInt(this.effects[1].frameCount), x, this.target.y - 70, 0, 0, canvas);
               }
            }

            // Overlay above the target through ticks 20 to 38: frame 0 for 20 to 23, frame 1 for
            // 24 to 27, frame 2 for 28 to 35, then frame 0 again for 36 to 38.
            if(this.ticks >= 20 && this.ticks <= 38) {
               if(this.ticks >= 24 && this.ticks < 36) {
                  if(this.ticks < 28) {
                     this.effects[0].draw(1, this.target.x, this.target.y - 60, 0, 33, canvas);
                  } else if(this.ticks < 36) {
                     this.effects[0].draw(2, this.target.x, this.target.y - 60, 0, 33, canvas);
                  }
               } else {
                  this.effects[0].draw(0, this.target.x, this.target.y - 60, 0, 33, canvas);
               }
            }
            break;
         // Projectile positions here are kept at ten times screen scale and divided by 10 before
         // drawing; sprite offsets the tick-driven loop.
         case 142:
            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               this.effectSheet.draw((projectile.sprite + this.ticks) % this.effectSheet.frameCount, projectile.x / 10, projectile.y / 10, projectile.flip, 3, canvas);
            }
            break;
         case 147:
            this.effectSheet.draw(5, this.posX, this.posY, this.side, 3, canvas);
            break;
         // The frame follows ticks up to 2 and then holds at 2.
         case 149: {
            int frame;
            if((frame = this.ticks) > 2) {
               frame = 2;
            }

            this.effectSheet.draw(frame, this.posX, this.posY, this.side, 3, canvas);
            break;
         }
         // repeatCount selects a group of three frames and the first two alternate every two
         // ticks: repeatCount 2 gives frame 6 at tick 5 and frame 7 at tick 6.
         case 151:
         case 152:
         case 153:
            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               this.effectSheet.draw(this.repeatCount * 3 + this.ticks / 2 % 2, projectile.x, projectile.y, this.side, 3, canvas);
            }
            break;
         case 154:
            this.effectSheet.draw(this.ticks % this.effectSheet.frameCount, this.posX, this.posY, this.side, 3, canvas);
            break;
         // The two sheets take turns: effectSheet for ticks 0, 1 and from 6 on; constants for
         // ticks 2 to 5 with frames 0, 1, 1, 0, since ticks above 3 add 1 before the % 2.
         case 155:
            if(this.ticks < 2 || this.ticks > 5) {
               this.effectSheet.draw(this.ticks % this.effectSheet.frameCount, this.posX + this.headX, this.posY, this.side, 3, canvas);
            }

            if(this.ticks < 6 && this.ticks > 1) {
               this.constants.draw((this.ticks + (this.ticks > 3?1:0)) % 2, this.posX + this.headX, this.posY, 0, 3, canvas);
            }
            break;
         // Frame 0 on the owner, offset by lift, for ticks 20 to 25.
         case 158:
         case 177:
            if(this.ticks >= 20 && this.ticks <= 25) {
               this.effectSheet.draw(0, this.owner.x, this.owner.y - this.owner.lift, this.side, 33, canvas);
            }
            break;
         case 160:
            this.drawState160(canvas);
            break;
         case 161:
            this.drawState161(canvas);
            break;
         // tint picks the sheet, effectSheet when 0 and constants otherwise, and kind picks the
         // frame.
         case 164:
         case 227:
            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               if(particle.tint == 0) {
                  this.effectSheet.draw(particle.kind, particle.x, particle.y, this.side, 3, canvas);
               } else {
                  this.constants.draw(particle.kind, particle.x, particle.y, this.side, 3, canvas);
               }
            }
            break;
         // ticks / 2 % 6 is below 2 for only 4 ticks in each 12, so frames 0 and 1 show at ticks 0
         // to 3 and the sprite is hidden for ticks 4 to 11.
         case 165:
         case 166: {
            int frame;
            if((frame = this.ticks / 2 % 6) < 2) {
               this.effectSheet.draw(frame, this.posX, this.posY, this.side, 33, canvas);
            }
            break;
         }
         // Secondary particles show their kind frame, and main particles step through stacked
         // impact frames every three counts.
         case 167:
            for(int i = 0; i < this.effects3.size(); ++i) {
               Particle particle = (Particle)this.effects3.get(i);
               this.difficulty.draw(particle.kind, particle.x, particle.y, 0, 33, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               this.impactSheet.drawStacked(particle.frame / 3, particle.x, particle.y, 0, 33, canvas);
            }

            if(this.ticks >= 4 && this.ticks <= 5) {
               // For ticks 4 and 5 the shock image is copied with its height divided by (ticks -
               // 3): a 40-pixel frame shows 40 rows, then 20.
               canvas.drawImage(this.shockSheet.getImage(), 0, 0, this.shockSheet.frameWidth, this.shockSheet.frameHeight / (this.ticks - 3), 0, this.savedX2, this.savedY2, 33);
            }

            if(this.ticks > 4) {
               // From tick 5 difficulty holds frame 3, then counts down in the last four ticks:
               // with maxSteps 20, ticks 17 to 20 give frames 3, 2, 1 and 0.
               if(this.ticks > this.maxSteps - 4) {
                  this.difficulty.draw(this.maxSteps - this.ticks, this.savedX2, this.savedY2, 0, 33, canvas);
               } else {
                  this.difficulty.draw(3, this.savedX2, this.savedY2, 0, 33, canvas);
               }
            }

            // constants frames 0 to 3 at half speed for the first eight ticks.
            if(this.ticks < 8) {
               this.constants.draw(this.ticks / 2, this.savedX2, this.savedY2, 0, 33, canvas);
            }
            break;
         // For the first 12 ticks the stacked frame ticks / 2 is offset by bendTable row ticks /
         // 2. When the owner is present and its variant is 2, the transform becomes 2 and the x
         // offset is negated, so the sprite sits on the other side.
         case 168:
            if(this.ticks < 12) {
               int offsetX = this.bendTable[this.ticks / 2][1];
               int offsetY = this.bendTable[this.ticks / 2][2];
               int transform = 0;
               if(!this.targetGone(1) && this.owner.variant == 2) {
                  transform = 2;
                  offsetX = -this.bendTable[this.ticks / 2][1];
               }

               this.effectSheet.drawStacked(this.ticks / 2 % this.effectSheet.frameCount, this.posX + offsetX, this.posY + offsetY, transform, 3, canvas);
            }
            break;
         // Flickering random shock frame on the owner's middle for the first 20 ticks.
         case 169:
         case 237:
            if(this.ticks <= 20 && !this.targetGone(1)) {
               this.shockSheet.draw(RandomUtil.nextInt(this.shockSheet.frameCount), this.owner.x, this.owner.y - this.owner.height / 2 + 3, 0, 3, canvas);
            }

            // Odd-indexed secondary entries are drawn before the column and even-indexed ones
            // after it, so half appear behind the column and half in front. Their positions are at
            // ten times screen scale, and each adds four copies of its row's first frame stacked
            // 73 pixels apart, each randomly given transform 0 or 2.
            for(int i = 0; i < this.effects3.size(); ++i) {
               if(i % 2 == 1) {
                  Particle particle = (Particle)this.effects3.get(i);
                  this.constants.drawStacked(particle.kind * this.constants.framesPerRow + Game.clock / 2 % this.constants.framesPerRow, particle.x / 10, particle.y / 10, 0, 3, canvas);

                  for(int j = 0; j < 4; ++j) {
                     this.effectSheet.drawStacked(particle.kind * this.effectSheet.framesPerRow, particle.x / 10, particle.y / 10 - j * 73, RandomUtil.nextInt(2) == 0?0:2, 33, canvas);
                  }
               }
            }

            if(this.ticks > 16) {
               // shift is 0 on even clock values and 2 on odd ones, so the three inner bands
               // narrow by 2 pixels on each side every other call, while the outer bands stay
               // still.
               int shift = Game.clock % 2 << 1;
               if(this.savedY2 == 0) {
                  this.impactSheet.drawStacked(Game.clock / 3 % this.impactSheet.frameCount, this.posX, this.posY + 7, 0, 3, canvas);
               }

               canvas.setColor(-16369695);
               // Six nested filled bands form a column 360 pixels tall, from posY - 350 - savedY2
               // down. The outer band spans posX - 16 to posX + 16; each following band is 2
               // pixels narrower on each side. A base sprite is added only when savedY2 is 0.
               canvas.fillRect(this.posX - 20 - -4, this.posY - 350 - this.savedY2, 32, 360);
               canvas.setColor(-16745233);
               canvas.fillRect(this.posX - 18 - -4, this.posY - 350 - this.savedY2, 28, 360);
               canvas.setColor(-5116164);
               canvas.fillRect(this.posX - 16 - -4, this.posY - 350 - this.savedY2, 24, 360);
               canvas.setColor(-16745233);
               canvas.fillRect(this.posX - 14 - -4 + shift, this.posY - 350 - this.savedY2, 20 - (shift << 1), 360);
               canvas.setColor(-5116164);
               canvas.fillRect(this.posX - 12 - -4 + shift, this.posY - 350 - this.savedY2, 16 - (shift << 1), 360);
               canvas.setColor(-262402);
               canvas.fillRect(this.posX - 10 - -4 + shift, this.posY - 350 - this.savedY2, 12 - (shift << 1), 360);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               this.difficulty.draw(particle.frame / 2, particle.x, particle.y, 0, 3, canvas);
            }

            // Even-indexed entries, drawn after the column so they cover it.
            for(int i = 0; i < this.effects3.size(); ++i) {
               if(i % 2 == 0) {
                  Particle particle = (Particle)this.effects3.get(i);
                  this.constants.drawStacked(particle.kind * this.constants.framesPerRow + Game.clock / 2 % this.constants.framesPerRow, particle.x / 10, particle.y / 10, 0, 3, canvas);

                  for(int j = 0; j < 4; ++j) {
                     this.effectSheet.drawStacked(particle.kind * this.effectSheet.framesPerRow, particle.x / 10, particle.y / 10 - j * 73, RandomUtil.nextInt(2) == 0?0:2, 33, canvas);
                  }
               }
            }
            break;
         // Projectile sprites blink by skipping ages where age % 5 is 2. Before startAge a full
         // stacked frame is drawn from the column and sprite row; from startAge on, for eight
         // ages, drawImage copies a strip projectile.size rows tall, after which the projectile
         // disappears.
         case 170:
         case 238:
            if(this.ticks <= 20 && !this.targetGone(1)) {
               this.shockSheet.draw(RandomUtil.nextInt(this.shockSheet.frameCount), this.owner.x, this.owner.y - this.owner.height / 2 + 3, 0, 3, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               int transform = 0;
               if(this.side == 2) {
                  transform = 2;
               }

               if(projectile.age >= projectile.startAge) {
                  if(this.effectSheet.getImage() != null && projectile.age % 5 != 2 && projectile.age < projectile.startAge + 8) {
                     canvas.drawImage(this.effectSheet.getImage(), projectile.column * this.effectSheet.frameWidth, projectile.sprite * this.effectSheet.frameHeight, this.effectSheet.frameWidth, projectile.size, transform, projectile.x, projectile.y, 33);
                  }
               } else if(projectile.age % 5 != 2) {
                  this.effectSheet.drawStacked(projectile.column * this.effectSheet.framesPerRow + projectile.sprite, projectile.x, projectile.y, transform, 3, canvas);
               }
            }

            // Each secondary entry, at ten times screen scale, adds four copies of difficulty
            // stacked 73 pixels apart with random transforms, as in state 169.
            for(int i = 0; i < this.effects3.size(); ++i) {
               Particle particle = (Particle)this.effects3.get(i);
               this.impactSheet.drawStacked(particle.kind * this.impactSheet.framesPerRow + Game.clock / 2 % this.impactSheet.framesPerRow, particle.x / 10, particle.y / 10, 0, 3, canvas);

               for(int j = 0; j < 4; ++j) {
                  this.difficulty.drawStacked(particle.kind * this.difficulty.framesPerRow, particle.x / 10, particle.y / 10 - j * 73, RandomUtil.nextInt(2) == 0?0:2, 33, canvas);
               }
            }
            break;
         // The shared random shock on the owner pauses for ticks 9 to 12.
         case 171:
         case 239:
            if(this.ticks < 20 && !this.targetGone(1) && (this.ticks <= 8 || this.ticks >= 13)) {
               this.impactSheet.draw(this.ticks / 2 % this.impactSheet.frameCount, this.owner.x, this.owner.y + this.owner.lift, this.side, 33, canvas);
            }

            // Particles with kind 0 and phase 2 or more, or with kind 1 and phase 3, are drawn
            // before the column so they sit behind it; the loop runs from last to first and
            // positions are divided by 1000.
            for(int i = this.effects2.size() - 1; i >= 0; --i) {
               Particle particle = (Particle)this.effects2.get(i);
               if(particle.kind == 0 && particle.phase >= 2) {
                  this.effectSheet.draw(particle.frame / 2 % this.effectSheet.frameCount, particle.x / 1000, particle.y / 1000, 0, 33, canvas);
               } else if(particle.kind == 1 && particle.phase == 3) {
                  this.constants.draw(particle.frame / 2 % this.constants.frameCount, particle.x / 1000, particle.y / 1000, 0, 33, canvas);
               }
            }

            if(this.ticks > 6 && this.ticks < this.maxSteps) {
               int shift = Game.clock % 2 << 1;
               this.difficulty.draw(Game.clock / 3 % this.difficulty.frameCount, this.posX, this.posY - 3, 0, 3, canvas);
               canvas.setColor(-54784);
               // Same six-band layout as state 169, but each band starts at posY - savedY2 and is
               // savedY2 tall, so the column ends at posY and grows only as savedY2 grows.
               canvas.fillRect(this.posX - 20 - -4, this.posY - this.savedY2, 32, this.savedY2);
               canvas.setColor(-31744);
               canvas.fillRect(this.posX - 18 - -4, this.posY - this.savedY2, 28, this.savedY2);
               canvas.setColor(-12032);
               canvas.fillRect(this.posX - 16 - -4, this.posY - this.savedY2, 24, this.savedY2);
               canvas.setColor(-31744);
               canvas.fillRect(this.posX - 14 - -4 + shift, this.posY - this.savedY2, 20 - (shift << 1), this.savedY2);
               canvas.setColor(-12032);
               canvas.fillRect(this.posX - 12 - -4 + shift, this.posY - this.savedY2, 16 - (shift << 1), this.savedY2);
               canvas.setColor(-131);
               canvas.fillRect(this.posX - 10 - -4 + shift, this.posY - this.savedY2, 12 - (shift << 1), this.savedY2);
            }

            // The remaining particles, with kind 0 and phase below 2 or kind 1 with any other
            // phase, are drawn after the column so they appear in front of it.
            for(int i = this.effects2.size() - 1; i >= 0; --i) {
               Particle particle = (Particle)this.effects2.get(i);
               if(particle.kind == 0 && particle.phase < 2) {
                  this.effectSheet.draw(particle.frame / 2 % this.effectSheet.frameCount, particle.x / 1000, particle.y / 1000, 0, 33, canvas);
               } else if(particle.kind == 1 && particle.phase != 3) {
                  this.constants.draw(particle.frame / 2 % this.constants.frameCount, particle.x / 1000, particle.y / 1000, 0, 33, canvas);
               }
            }
            break;
         // Owner loop with the same timing as state 171's shock: ticks below 20 except 9 to 12.
         case 172:
         case 240:
            if(this.ticks < 20 && !this.targetGone(1) && (this.ticks <= 8 || this.ticks >= 13)) {
               this.effectSheet.draw(this.ticks / 2 % this.effectSheet.frameCount, this.owner.x, this.owner.y + this.owner.lift, this.side, 33, canvas);
            }
            break;
         case 173:
            this.drawState173(canvas);
            break;
         // From tick 4 through maxSteps, frame 0 for ticks 4 and 5 and frame 1 after, 36 pixels
         // ahead of the owner and using the owner's facing as transform.
         case 174:
            if(this.ticks >= 4 && this.ticks <= this.maxSteps && !this.targetGone(1)) {
               int frame = 1;
               if(this.ticks < 6) {
                  frame = 0;
               }

               this.effectSheet.draw(frame, this.owner.x + this.direction * 36, this.owner.y - 25, this.owner.facing, 3, canvas);
            }
            break;
         case 175:
            this.drawState175(canvas);
            break;
         case 178:
            this.drawState178(canvas);
            break;
         // Point flashes at ticks 1-2 and 24-25. repeatCount 1 selects the richer variant in all
         // three loops below; secondary kind 0 entries draw first and kind 1 entries last, so the
         // main particles sit between them.
         case 179:
         case 241:
            if(this.ticks >= 1 && this.ticks <= 2 || this.ticks >= 24 && this.ticks <= 25) {
               this.effectSheet.draw(0, this.posX + this.direction * 5, this.posY, this.side, 3, canvas);
            }

            for(int i = 0; i < this.effects3.size(); ++i) {
               Particle particle = (Particle)this.effects3.get(i);
               if(particle.kind == 0) {
                  if(this.repeatCount == 1) {
                     this.shockSheet.drawStacked(particle.frame / 2 % this.shockSheet.frameCount, particle.x, particle.y, particle.tint, 3, canvas);
                  } else {
                     this.constants.drawStacked((particle.frame + particle.kind) % this.constants.frameCount, particle.x, particle.y, particle.tint, 3, canvas);
                  }
               }
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               // In the repeatCount 1 variant each particle adds an impact frame 60 pixels below
               // it, and on even frames a difficulty row chosen by retryCount, 10 pixels ahead
               // along direction.
               if(this.repeatCount == 1) {
                  this.constants.draw(particle.frame % this.constants.frameCount, particle.x, particle.y, particle.tint, 3, canvas);
                  this.impactSheet.draw(0, particle.x, particle.y + 60, particle.tint, 3, canvas);
                  if(particle.frame % 2 == 0) {
                     this.difficulty.drawStacked(this.retryCount * this.difficulty.framesPerRow + particle.frame / 3 % this.difficulty.framesPerRow, particle.x + this.direction * 10, particle.y + 5, particle.tint, 3, canvas);
                  }
               } else {
                  this.constants.drawStacked(particle.frame % this.constants.frameCount, particle.x, particle.y, particle.tint, 3, canvas);
               }
            }

            for(int i = 0; i < this.effects3.size(); ++i) {
               Particle particle = (Particle)this.effects3.get(i);
               if(particle.kind == 1 && this.repeatCount == 1) {
                  this.shockSheet.drawStacked(particle.frame / 2 % this.shockSheet.frameCount, particle.x, particle.y, particle.tint, 3, canvas);
               }
            }
            break;
         // Positions are at ten times screen scale. Each particle draws four copies of frame 0 at
         // 73, 146, 219 and 292 pixels above it, each with a random transform 0 or 2, plus a
         // half-speed loop 15 pixels to its right.
         case 195:
            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);

               for(int j = 0; j < 4; ++j) {
                  this.effectSheet.draw(0, particle.x / 10, particle.y / 10 - 73 - j * 73, RandomUtil.nextInt(2) << 1, 0, canvas);
               }

               this.constants.draw(particle.frame / 2 % this.constants.frameCount, particle.x / 10 + 15, particle.y / 10 + 4, RandomUtil.nextInt(2) << 1, 33, canvas);
            }
            break;
         // Secondary entries with kind 0 loop difficulty; other kinds draw a pair 50 pixels above,
         // one at x - 50 with transform 0 and one at x with transform 2.
         case 196:
            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               this.effectSheet.draw(particle.frame % this.effectSheet.frameCount, particle.x, particle.y, this.side, 3, canvas);
            }

            for(int i = 0; i < this.effects3.size(); ++i) {
               Particle particle = (Particle)this.effects3.get(i);
               if(particle.kind == 0) {
                  this.difficulty.draw(particle.frame % this.difficulty.frameCount, particle.x, particle.y, this.side, 3, canvas);
               } else {
                  this.constants.draw(particle.frame / 2 % this.constants.frameCount, particle.x - 50, particle.y - 50, 0, 0, canvas);
                  this.constants.draw(particle.frame / 2 % this.constants.frameCount, particle.x, particle.y - 50, 2, 0, canvas);
               }
            }
            break;
         // The strip widens 15 pixels every two ticks, from 30 and held at 76: ticks 0, 2, 4, 6
         // and 8 give 30, 45, 60, 75 and 76. When side is 0 the destination x is posX - width;
         // otherwise it is posX.
         case 197: {
            int width = 30 + this.ticks / 2 * 15;
            int shiftX = 0;
            if(width > 76) {
               width = 76;
            }

            if(this.side == 0) {
               shiftX = width;
            }

            if(this.effectSheet.getImage() != null) {
               canvas.drawImage(this.effectSheet.getImage(), 0, 0, width, 27, this.side, this.posX - shiftX, this.posY - 13, 0);
            }
            break;
         }
         // Opening frames 0 and 1, four ticks each; each projectile then draws the frame held in
         // its sprite field.
         case 198:
            if(this.ticks < 8) {
               this.effectSheet.draw(this.ticks / 4, this.posX, this.posY, this.side, 3, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               this.effectSheet.draw(projectile.sprite, projectile.x, projectile.y, 0, 3, canvas);
            }
            break;
         // Frame 0 at the point while the owner is present and owner.isDead is true.
         case 199:
            if(!this.targetGone(1) && this.owner.isDead) {
               this.effectSheet.draw(0, this.posX, this.posY, this.side, 33, canvas);
            }
            break;
         // For the first 20 ticks the constants sprite bobs: ticks % 4 / 2 * 3 is 0 or 3, so y is
         // posY + 2 for two ticks and posY - 1 for the next two.
         case 200:
            if(this.ticks < 20) {
               this.constants.draw(this.ticks / 2 % this.constants.frameCount, this.posX + 4 * this.direction, this.posY - this.ticks % 4 / 2 * 3 + 2, this.side, 3, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               this.effectSheet.draw((projectile.sprite + projectile.age) % this.effectSheet.frameCount, projectile.x, projectile.y, this.side, 3, canvas);
            }
            break;
         // Projectiles alternate frames 0 and 1 every two ages. While the owner is present, frames
         // 0 to 4 play above its head for ticks 0 to 9, then frame 2 sits 20 pixels ahead for
         // ticks 10 and 11.
         case 202:
            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               this.effectSheet.draw(projectile.age / 2 % 2, projectile.x, projectile.y, 0, 3, canvas);
            }

            if(!this.targetGone(1)) {
               if(this.ticks < 10) {
                  this.effectSheet.draw(this.ticks / 2, this.posX, this.owner.y - this.owner.height - 15, 0, 3, canvas);
               } else if(this.ticks < 12) {
                  this.effectSheet.draw(2, this.posX + this.direction * 20, this.owner.y - this.owner.height / 2 - 20, 0, 3, canvas);
               }
            }
            break;
         // Same rule as state 199: drawn only while the owner is present and dead.
         case 203:
            if(!this.targetGone(1) && this.owner.isDead) {
               this.effectSheet.draw(0, this.posX, this.posY, this.side, 33, canvas);
            }
            break;
         // Each particle uses its tint as transform and adds difficulty frame 0 sixty pixels below
         // it.
         case 204:
            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               this.constants.draw(particle.frame % this.constants.frameCount, particle.x, particle.y, particle.tint, 3, canvas);
               this.difficulty.draw(0, particle.x, particle.y + 60, particle.tint, 3, canvas);
            }
            break;
         // savedX2 and savedY2 are offsets at 1000 times screen scale; frame 0 shows there from
         // tick 11 through maxSteps. Particles play frames from 1 upward every three counts.
         case 205:
            if(this.ticks > 10 && this.ticks <= this.maxSteps) {
               this.effectSheet.draw(0, this.posX + this.savedX2 / 1000, this.posY + this.savedY2 / 1000, 0, 3, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               this.effectSheet.draw(1 + particle.frame / 3, particle.x, particle.y, 0, 3, canvas);
            }
            break;
         // drawFrame shows frame repeatCount at the point until limit; particles loop constants at
         // half speed.
         case 206:
            if(this.ticks < this.limit) {
               this.drawFrame(canvas, this.effectSheet, this.repeatCount, this.posX, this.posY);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               this.constants.draw(particle.frame / 2 % this.constants.frameCount, particle.x, particle.y, 0, 3, canvas);
            }
            break;
         // Fixed frame 3 until limit, then the same half-speed particle loop as state 206.
         case 207:
            if(this.ticks < this.limit) {
               this.effectSheet.draw(3, this.posX, this.posY, 0, 3, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               this.constants.draw(particle.frame / 2 % this.constants.frameCount, particle.x, particle.y, 0, 3, canvas);
            }
            break;
         case 208:
            this.drawState208(canvas);
            break;
         case 209:
         case 242:
            // State 242 repeats the owner's current frame 120 pixels ahead along direction for the
            // first 11 ticks, with the facing flipped (0 becomes 2, any other becomes 0).
            if(this.pendingState == 242 && this.owner != null && this.ticks < 11) {
               this.owner.draw(canvas, this.owner.x + this.direction * 120, this.owner.y, this.owner.frame, this.owner.facing == 0?2:0, true);
            }

            // With repeatCount 1 each particle also gets a random constants frame, when that sheet
            // and its frameData exist; in both variants the particle shows stacked frame 6 + kind.
            if(this.repeatCount == 1) {
               for(int i = 0; i < this.effects2.size(); ++i) {
                  Particle particle = (Particle)this.effects2.get(i);
                  if(this.constants != null && this.constants.frameData != null) {
                     this.constants.drawStacked(RandomUtil.nextInt(this.constants.framesPerRow), particle.x, particle.y, 0, 3, canvas);
                  }

                  this.effectSheet.drawStacked(6 + particle.kind, particle.x, particle.y, 0, 3, canvas);
               }
            } else {
               for(int i = 0; i < this.effects2.size(); ++i) {
                  Particle particle = (Particle)this.effects2.get(i);
                  this.effectSheet.drawStacked(6 + particle.kind, particle.x, particle.y, 0, 3, canvas);
               }
            }

            // The point frame is 6 plus the stepValues entry for the current tick, read only while
            // ticks is below maxSteps.
            if(this.ticks < this.maxSteps) {
               this.effectSheet.drawStacked(6 + stepValues[this.ticks], this.posX, this.posY, this.side, 3, canvas);
            }
            break;
         case 210:
         case 243:
            this.drawState210(canvas);
            break;
         case 211:
         case 244:
            this.drawState211(canvas);
            break;
         // Secondary particles loop effectSheet frames.
         case 212:
         case 271:
            for(int i = 0; i < this.effects3.size(); ++i) {
               Particle particle = (Particle)this.effects3.get(i);
               this.effectSheet.draw(particle.frame % this.effectSheet.frameCount, particle.x, particle.y, 0, 3, canvas);
            }
            break;
         // One-tick flashes: constants at the point on tick 4 and at savedX2,savedY2 on tick 24.
         // stepValues is indexed by ticks without a bound check, and a negative entry means no
         // effectSheet frame on that tick.
         case 219:
         case 292:
            if(this.ticks == 4) {
               this.constants.draw(0, this.posX, this.posY, this.side, 3, canvas);
            }

            if(this.ticks == 24) {
               this.constants.draw(0, this.savedX2, this.savedY2, this.side, 33, canvas);
            }

            if(stepValues[this.ticks] >= 0) {
               this.effectSheet.draw(stepValues[this.ticks], this.posX, this.posY + 5, this.side, 33, canvas);
            }
            break;
         // Frame 0 flashes on ticks 1 and 15. While owner.isDead, a constants loop follows
         // offsets2 row (ticks - 2) / 2, so ticks 2 and 3 use row 0 and ticks 4 and 5 use row 1.
         case 224:
            if(this.ticks == 1 || this.ticks == 15) {
               this.effectSheet.draw(0, this.posX, this.posY, 0, 33, canvas);
            }

            if(this.owner.isDead) {
               this.constants.draw(this.ticks / 2 % this.constants.frameCount, this.posX + this.offsets2[(this.ticks - 2) / 2][0], this.posY + this.offsets2[(this.ticks - 2) / 2][1], this.side, 33, canvas);
            }
            break;
         // Every sprite here goes through drawRowFrame; secondary particles use their frame, main
         // particles their kind, and the owner sprite trails 20 pixels behind along direction for
         // ticks 4 to 12.
         case 228:
         case 259:
         case 260:
         case 261:
            for(int i = 0; i < this.effects3.size(); ++i) {
               Particle particle = (Particle)this.effects3.get(i);
               this.difficulty.drawRowFrame(particle.frame, particle.x, particle.y, 0, 3, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               this.effectSheet.drawRowFrame(particle.kind, particle.x, particle.y, 0, 33, canvas);
            }

            if(!this.targetGone(1) && this.ticks >= 4 && this.ticks <= 12) {
               this.constants.drawRowFrame(this.ticks % this.constants.framesPerRow, this.owner.x - this.direction * 20, this.owner.y - this.owner.lift - 15, this.owner.facing, 3, canvas);
            }
            break;
         // State 233 draws nothing.
         case 233:
            break;
         // For ticks 8 to 19, and only while ticks - 8 is a valid offsets2 row, that row gives the
         // stacked frame, a forward offset (plus 20 pixels, times direction) and a height above
         // the owner's middle.
         case 245:
         case 251:
            if(!this.targetGone(1) && this.ticks >= 8 && this.ticks <= 19 && this.ticks - 8 < this.offsets2.length) {
               this.effectSheet.drawStacked(this.offsets2[this.ticks - 8][0], this.owner.x + this.direction * (this.offsets2[this.ticks - 8][1] + 20), this.owner.y - this.owner.height / 2 - this.offsets2[this.ticks - 8][2] - this.owner.lift, this.owner.facing, 3, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               this.constants.draw(particle.frame / 2 % this.constants.frameCount, particle.x, particle.y, particle.tint, 3, canvas);
            }
            break;
         // The constants sprite shows from tick 10 to four ticks before maxSteps, skipping ticks
         // where ticks % 3 is 2.
         case 246:
         case 253:
            if(this.ticks >= 10 && this.ticks <= this.maxSteps - 4 && this.ticks % 3 != 2) {
               this.constants.draw(this.ticks / 2 % this.constants.frameCount, this.posX, this.posY + 3, this.side, 3, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               // Kind 0 draws a fixed frame. Kinds 1 to 3 copy rows 0, 1 or 2 of the sheet through
               // drawImage with particle.tint rows cut from the bottom, skipped when the image is
               // null.
               if(particle.kind == 0) {
                  this.effectSheet.draw(0, particle.x, particle.y, 0, 3, canvas);
               } else if(particle.kind == 1) {
                  if(this.effectSheet.getImage() != null) {
                     canvas.drawImage(this.effectSheet.getImage(), 0, 0, this.effectSheet.frameWidth, this.effectSheet.frameHeight - particle.tint, 0, particle.x, particle.y, 33);
                  }
               } else if((particle.kind == 2 || particle.kind == 3) && this.effectSheet.getImage() != null) {
                  canvas.drawImage(this.effectSheet.getImage(), 0, (particle.kind - 1) * this.effectSheet.frameHeight, this.effectSheet.frameWidth, this.effectSheet.frameHeight - particle.tint, 0, particle.x, particle.y, 33);
               }
            }
            break;
         // For ticks 5 to 7 the copied width grows by a quarter of frameWidth each tick: a
         // 40-pixel frame gives 10, 20, then 30.
         case 247:
         case 254:
            if(this.ticks >= 5 && this.ticks <= 7) {
               if(this.effectSheet.getImage() != null) {
                  canvas.drawImage(this.effectSheet.getImage(), 0, 0, this.effectSheet.frameWidth / 4 * (this.ticks - 4), this.effectSheet.frameHeight, this.side, this.posX, this.posY, 3);
               }

               if(!this.targetGone(1)) {
                  this.difficulty.draw(0, this.posX - this.direction * 10, this.owner.y - this.owner.height + 10, this.side, 3, canvas);
               }
            }

            // A full frame 14 pixels behind along direction shows on ticks 7, 8, 14 and 15.
            if(this.ticks == 7 || this.ticks == 8 || this.ticks == 14 || this.ticks == 15) {
               this.effectSheet.draw(this.ticks / 2 % this.effectSheet.frameCount, this.posX - this.direction * 14, this.posY, this.side, 3, canvas);
               if(!this.targetGone(1)) {
                  this.difficulty.draw(0, this.posX - this.direction * 10, this.owner.y - this.owner.height + 10, this.side, 3, canvas);
               }
            }

            // Projectile positions are at ten times screen scale. In state 254, each projectile
            // gets up to two random impact frames per call, 5 and 20 pixels ahead along direction,
            // each with a one-in-two chance.
            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               if(this.pendingState == 254 && RandomUtil.nextInt(2) == 0) {
                  this.impactSheet.draw(RandomUtil.nextInt(5), projectile.x / 10 + RandomUtil.nextOffset(5) + this.direction * 5, projectile.y / 10 - 8, projectile.transform, 3, canvas);
               }

               this.effectSheet.draw(projectile.age / 2 % this.effectSheet.frameCount, projectile.x / 10, projectile.y / 10, projectile.transform, 3, canvas);
               if(this.pendingState == 254 && RandomUtil.nextInt(2) == 0) {
                  this.impactSheet.draw(RandomUtil.nextInt(5), projectile.x / 10 + RandomUtil.nextOffset(5) + this.direction * 20, projectile.y / 10 - 8, projectile.transform, 3, canvas);
               }
            }

            // Secondary particles with a duration of exactly 5 use impactSheet and all others use
            // constants.
            for(int i = 0; i < this.effects3.size(); ++i) {
               Particle particle = (Particle)this.effects3.get(i);
               if(particle.duration == 5) {
                  this.impactSheet.draw(particle.frame % this.impactSheet.frameCount, particle.x, particle.y, 0, 3, canvas);
               } else {
                  this.constants.draw(particle.frame % this.constants.frameCount, particle.x, particle.y, 0, 3, canvas);
               }
            }
            break;
         // On the owner: constants frame 0 on ticks 5, 6, 10, 11 and 14, and an effectSheet loop
         // for ticks 15 to 19.
         case 248:
         case 255:
            if(!this.targetGone(1)) {
               if(this.ticks == 5 || this.ticks == 6 || this.ticks == 10 || this.ticks == 11 || this.ticks == 14) {
                  this.constants.draw(0, this.owner.x, this.owner.y - this.owner.lift, 0, 33, canvas);
               }

               if(this.ticks >= 15 && this.ticks <= 19) {
                  this.effectSheet.draw(this.ticks / 2 % this.effectSheet.frameCount, this.owner.x, this.owner.y - this.owner.lift, 0, 33, canvas);
               }
            }
            break;
         // difficulty frame 0 on the owner at ticks 6, 8, 19 and 21.
         case 249:
         case 252:
            if(!this.targetGone(1) && (this.ticks == 6 || this.ticks == 8 || this.ticks == 19 || this.ticks == 21)) {
               this.difficulty.draw(0, this.owner.x, this.owner.y, 0, 33, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               // The offsets2 row cycles with frame plus kind, so kind acts as a phase. That row
               // gives the stacked frame, the forward offset (plus 20, times particle.phase) and
               // the height, and both sprites are raised by particle.offsetY.
               int row = (particle.frame + particle.kind) % this.offsets2.length;
               this.constants.drawStacked(particle.frame % this.constants.frameCount, particle.x, particle.y - particle.offsetY, particle.tint, 3, canvas);
               this.effectSheet.drawStacked(this.offsets2[row][0], particle.x + particle.phase * (this.offsets2[row][1] + 20), particle.y - this.offsets2[row][2] - particle.offsetY, particle.tint, 3, canvas);
            }
            break;
         case 250:
            this.drawState250(canvas);
            break;
         // stepValues indexed by ticks picks the constants frame, with a negative entry skipping
         // it; the projectiles then grow upward exactly as in state 86.
         case 281:
            if(stepValues[this.ticks] >= 0) {
               this.constants.draw(stepValues[this.ticks], this.posX, this.posY, this.side, 33, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Projectile projectile = (Projectile)this.effects2.get(i);
               int height = projectile.age * this.effectSheet.frameHeight / 3 + this.effectSheet.frameHeight / 3;
               if(height > this.effectSheet.frameHeight) {
                  height = this.effectSheet.frameHeight;
               }

               if(this.effectSheet.getImage() != null) {
                  canvas.drawImage(this.effectSheet.getImage(), 0, this.effectSheet.frameHeight - height + projectile.age % this.effectSheet.frameCount * this.effectSheet.frameHeight, this.effectSheet.frameWidth, height, 0, projectile.x, projectile.y, 33);
               }
            }
            break;
         // Same flash and offsets2 walk as state 224.
         case 301:
            if(this.ticks == 1 || this.ticks == 15) {
               this.effectSheet.draw(0, this.posX, this.posY, 0, 33, canvas);
            }

            if(this.owner.isDead) {
               this.constants.draw(this.ticks / 2 % this.constants.frameCount, this.posX + this.offsets2[(this.ticks - 2) / 2][0], this.posY + this.offsets2[(this.ticks - 2) / 2][1], this.side, 33, canvas);
            }

            for(int i = 0; i < this.effects3.size(); ++i) {
               // Secondary entry i appears only once ticks exceeds 4 * i, so entry 0 shows from
               // tick 1, entry 1 from tick 5 and entry 2 from tick 9; the transform is 2 when side
               // is 0.
               if(this.ticks > i << 2) {
                  Projectile projectile = (Projectile)this.effects3.get(i);
                  int transform = 0;
                  if(this.side == 0) {
                     transform = 2;
                  }

                  this.difficulty.draw(this.ticks % this.difficulty.frameCount, projectile.x, projectile.y, transform, 3, canvas);
               }
            }
            break;
         // From tick 10 through maxSteps, three drawFrame calls show frames repeatCount,
         // dodgeCount and cooldown2 at the point, extraA and extraB.
         case 303:
            if(this.ticks >= 10 && this.ticks <= this.maxSteps) {
               this.drawFrame(canvas, this.effectSheet, this.repeatCount, this.posX, this.posY);
               this.drawFrame(canvas, this.effectSheet, this.dodgeCount, this.extraA.x, this.extraA.y);
               this.drawFrame(canvas, this.effectSheet, this.cooldown2, this.extraB.x, this.extraB.y);
            }
            break;
         case 401:
            break;
         case 10001:
            this.drawState10001(canvas);
            break;
         // effectSheet loop for the first six ticks and a constants loop on the owner for ticks 13
         // to 18, both offset by owner.lift.
         case 10002:
            if(this.ticks < 6) {
               this.effectSheet.draw(this.ticks % this.effectSheet.frameCount, this.posX, this.posY - this.owner.lift, this.side, 33, canvas);
            }

            if(this.ticks >= 13 && this.ticks <= 18) {
               this.constants.draw(this.ticks % this.constants.frameCount, this.owner.x, this.owner.y - this.owner.lift, this.side, 33, canvas);
            }
            break;
         case 10003:
            this.drawState10003(canvas);
            break;
         // Half-speed constants loop for ticks 0 to 3, then particles loop effectSheet at half
         // speed.
         case 10004:
            if(this.ticks < 4) {
               this.constants.draw(this.ticks / 2 % this.constants.frameCount, this.posX, this.posY, this.side, 3, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               this.effectSheet.draw(particle.frame / 2 % this.effectSheet.frameCount, particle.x, particle.y, this.side, 33, canvas);
            }
            break;
         // Each bullet alternates sprite and sprite + 1 every three ages (ages 0 to 2 give sprite,
         // 3 to 5 give sprite + 1). That frame is drawn four times at the same point with
         // transform/anchor pairs 0/40, 2/36, 1/24 and 3/0, then a 3 by 3 fill in colour 0 is
         // centred on the point.
         case 10006:
         case 10011:
            for(int i = 0; i < this.bullets.size(); ++i) {
               Projectile projectile = (Projectile)this.bullets.get(i);
               this.constants.draw(projectile.sprite + projectile.age / 3 % 2, projectile.x, projectile.y, 0, 40, canvas);
               this.constants.draw(projectile.sprite + projectile.age / 3 % 2, projectile.x, projectile.y, 2, 36, canvas);
               this.constants.draw(projectile.sprite + projectile.age / 3 % 2, projectile.x, projectile.y, 1, 24, canvas);
               this.constants.draw(projectile.sprite + projectile.age / 3 % 2, projectile.x, projectile.y, 3, 0, canvas);
               canvas.setColor(0);
               canvas.fillRect(projectile.x - 1, projectile.y - 1, 3, 3);
            }
            break;
         // Each bullet draws both sheets at half speed from its age.
         case 10007:
            for(int i = 0; i < this.bullets.size(); ++i) {
               Projectile projectile = (Projectile)this.bullets.get(i);
               this.effectSheet.draw(projectile.age / 2 % this.effectSheet.frameCount, projectile.x, projectile.y, this.side, 33, canvas);
               this.constants.draw(projectile.age / 2 % this.constants.frameCount, projectile.x, projectile.y, this.side, 3, canvas);
            }
            break;
         // Secondary particles show their kind as the frame.
         case 10008:
            for(int i = 0; i < this.effects3.size(); ++i) {
               Particle particle = (Particle)this.effects3.get(i);
               this.effectSheet.draw(particle.kind, particle.x, particle.y, this.side, 3, canvas);
            }
            break;
         // Timed by Game.clock instead of ticks, so the loop does not restart with the state, and
         // centred at half the owner's height above its y.
         case 10010:
         case 10013:
            this.effectSheet.draw(Game.clock / this.framesPerStep % this.effectSheet.frameCount, this.owner.x, this.owner.y - this.owner.height / 2, this.side, 3, canvas);
            break;
         // The main sprite uses savedX2 divided by 1000 but savedY2 unscaled, through maxSteps;
         // each particle carries its own effect sheet and plays it at half speed.
         case 10012:
            if(this.ticks <= this.maxSteps) {
               this.effectSheet.draw(1, this.savedX2 / 1000, this.savedY2, this.side, 3, canvas);
            }

            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               particle.effect.draw(particle.frame / 2, particle.x, particle.y, this.side, 3, canvas);
            }
            break;
         // Particles are placed on the owner's x; only their y is used, as an offset from owner.y,
         // and kind picks the frame.
         case 10015:
            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               this.effectSheet.draw(particle.kind, this.owner.x, this.owner.y + particle.y, this.side, 33, canvas);
            }
            break;
         // Clock-timed loop placed a quarter of the owner's height above its y.
         case 10017:
            this.effectSheet.draw(Game.clock / this.framesPerStep % this.effectSheet.frameCount, this.owner.x, this.owner.y - this.owner.height / 4, this.side, 3, canvas);
            break;
         // Each particle shows its kind as a fixed frame.
         case 10018:
            for(int i = 0; i < this.effects2.size(); ++i) {
               Particle particle = (Particle)this.effects2.get(i);
               this.effectSheet.draw(particle.kind, particle.x, particle.y, this.side, 33, canvas);
            }
            break;
         // Clock-timed loop at the owner's middle, as in states 10010 and 10013.
         case 10020:
         case 10021:
         case 10022:
         case 10026:
            this.effectSheet.draw(Game.clock / this.framesPerStep % this.effectSheet.frameCount, this.owner.x, this.owner.y - this.owner.height / 2, this.side, 3, canvas);
            break;
         // The clock-timed owner loop plus the bullets drawn four ways as in state 10006, without
         // the small centre fill.
         case 10024:
            this.effectSheet.draw(Game.clock / this.framesPerStep % this.effectSheet.frameCount, this.owner.x, this.owner.y - this.owner.height / 2, this.side, 3, canvas);

            for(int i = 0; i < this.bullets.size(); ++i) {
               Projectile projectile = (Projectile)this.bullets.get(i);
               this.constants.draw(projectile.sprite + projectile.age / 3 % 2, projectile.x, projectile.y, 0, 40, canvas);
               this.constants.draw(projectile.sprite + projectile.age / 3 % 2, projectile.x, projectile.y, 2, 36, canvas);
               this.constants.draw(projectile.sprite + projectile.age / 3 % 2, projectile.x, projectile.y, 1, 24, canvas);
               this.constants.draw(projectile.sprite + projectile.age / 3 % 2, projectile.x, projectile.y, 3, 0, canvas);
            }
            break;
         case 10025:
            this.effectSheet.draw(this.ticks / 2 % this.effectSheet.frameCount, this.posX, this.posY, this.side, 3, canvas);
            break;
         // Same geometry and timing as state 169's column with a different set of colours and none
         // of its particle loops.
         case 10028:
            if(this.ticks > 16) {
               int shift = Game.clock % 2 << 1;
               if(this.savedY2 == 0) {
                  this.impactSheet.drawStacked(Game.clock / 3 % this.impactSheet.frameCount, this.posX, this.posY + 7, 0, 3, canvas);
               }

               canvas.setColor(-15263716);
               canvas.fillRect(this.posX - 20 - -4, this.posY - 350 - this.savedY2, 32, 360);
               canvas.setColor(-14868960);
               canvas.fillRect(this.posX - 18 - -4, this.posY - 350 - this.savedY2, 28, 360);
               canvas.setColor(-9736336);
               canvas.fillRect(this.posX - 16 - -4, this.posY - 350 - this.savedY2, 24, 360);
               canvas.setColor(-14276565);
               canvas.fillRect(this.posX - 14 - -4 + shift, this.posY - 350 - this.savedY2, 20 - (shift << 1), 360);
               canvas.setColor(-7236459);
               canvas.fillRect(this.posX - 12 - -4 + shift, this.posY - 350 - this.savedY2, 16 - (shift << 1), 360);
               canvas.setColor(-262402);
               canvas.fillRect(this.posX - 10 - -4 + shift, this.posY - 350 - this.savedY2, 12 - (shift << 1), 360);
            }
            break;
         // State 10030 and any unlisted state return at once; nothing follows the switch, so this
         // matches a break.
         case 10030:
            return;
         default:
            return;
         }
      } catch (Exception ignored) {
      }

   }

}
