/*
 * Advances one timed visual effect by one tick. advance() bumps the shared frame counter and then
 * switches on the effect's kind. Most kinds move the effect by its velocity, age or spawn entries
 * in the particles list, or follow a target player, and they call finish() once frame passes a
 * limit. Many of them also wait for the particle list to empty. Several kinds chain into further
 * effects through GameScreen or GameFlags, and some hand the whole tick to a helper method. Many
 * branches test exact frame numbers, so each call stands for exactly one step of the effect's
 * timeline.
 */
package game3;

public final class Animation extends Entity
{
	/**
	 * Picks a sub-behaviour in several kinds. Value 3 turns on the smoke trail in kind 6, it picks
	 * the slide direction in kinds 73/74, and it picks the rune count in kind 113. In kind 127 its
	 * ones digit and whether it is 10 or more choose the ending.
	 */
	private byte variant = 0;
	/**
	 * Children owned by this effect. Most kinds store Particle objects here, while kinds 7, 96 and
	 * 126 cast their entries to Shot. Many kinds call finish() only once this list is empty.
	 */
	private ObjectList particles = new ObjectList();
	/**
	 * Read only by kind 161, together with extraCount, to shift the frame where its drift stops
	 * flipping and the frame where its burst spawns.
	 */
	private int baseIndex = 0;
	private int extraCount;
	/**
	 * Player that kinds such as 28, 39, 55, 96, 102, 111 and 150 follow or act on. Most of them
	 * test it for null before use.
	 */
	private Player2 target;
	/**
	 * Kind 88 indexes this array with the current frame, and kind 119 uses its length as each
	 * wave's lifetime.
	 */
	private int[] frameIds;
	/**
	 * Base for the clock timers of kinds 96, 130, 131, 150, 152 and 156. Each compares Game.clock
	 * minus this value against phase: unscaled in kind 96, divided by 1000 in kinds
	 * 130/131/150/152, and divided by 100 in kind 156.
	 */
	private long startTime;
	private int phase;
	/**
	 * Kind 166 steps through this array with groupCount, copying entries into cycle.
	 */
	private int[] frameGroups;
	private int groupCount;

	public final void advance()
	{
		// Incremented before the switch, so every frame test below sees the new count.
		this.frame++;
		switch (kind)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 8:
			case 9:
			case 10:
			case 12:
			case 19:
			case 20:
			case 26:
			case 34:
			case 42:
			case 45:
			case 46:
			case 52:
			case 53:
			case 57:
			case 58:
			case 61:
			case 63:
			case 64:
			case 65:
			case 66:
			case 68:
			case 71:
			case 77:
			case 80:
			case 81:
			case 82:
			case 86:
			case 89:
			case 90:
			case 91:
			case 92:
			case 100:
			case 109:
			case 118:
			case 121:
			case 122:
			case 123:
			case 124:
			case 125:
			case 133:
			case 134:
			case 136:
			case 139:
			case 141:
			case 148:
			case 149:
			case 151:
			case 159:
			case 170:
				// Plain timed kinds: they only end once frame reaches duration. With duration 12,
				// for example, the twelfth call finishes.
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 6:
				// Variant 3 keeps a trail of smoke particles that age independently of the effect.
				if (this.variant == 3)
				{
					// After removeAt(k), k is stepped back so the element that slides into slot k
					// is not skipped. The same pattern recurs in the loops below.
					for (int k = 0; k < this.particles.size(); k++)
					{
						Particle smoke = (Particle)this.particles.get(k);
						smoke.age++;
						if (smoke.age >= Tuning.particleLife)
						{
							this.particles.removeAt(k);
							k--;
						}
					}
					// While the effect is still live and the game is not frozen, a new puff starts
					// at the current position on every third frame.
					if ((this.frame < this.duration) && (this.frame % 3 == 0) && (!Game.frozen))
					{
						this.particles.add(new Particle(this.posX, this.posY));
					}
				}
				// Ballistic motion: position moves by velocity, then gravity is added to velY for
				// the next tick.
				this.posX += this.velX;
				this.posY += this.velY;
				this.velY += this.gravity; //accelerating fall
				// Variant 3 also waits until every smoke puff has aged out, so the trail can fade
				// after the body stops.
				if ((this.frame >= this.duration) && ((this.variant != 3) || (this.particles.size() == 0)))
				{
					if (kind == 128)
					{
						GameScreen.spawnEffect((short)92, 0, this.posX / 100, this.posY / 100, this.facing, this.owner);
					}
					finish();
					return;
				}
				break;
			case 7:
			{
				// A while loop whose k-- followed by k++ leaves the index unchanged after a
				// removal, so the next meteor is still visited.
				int k = 0;
				while (k < this.particles.size())
				{
					Shot meteor = (Shot)this.particles.get(k);
					meteor.advance();
					if (meteor.elapsed >= meteor.duration)
					{
						this.particles.remove(meteor);
						// Each meteor that reaches its duration is dropped and spawns effect 1 at
						// its hit point.
						GameFlags.spawnEffect((short)1, 0, meteor.hitX, meteor.hitY, this.facing, this.owner);
						k--;
					}
					k++;
				}
				// Four throws, on frames 10, 13, 16 and 19.
				if (((this.frame == 10) || (this.frame == 13) || (this.frame == 16)) || (this.frame == 19))
				{
					// The aim is set 140 units ahead of the effect, to the left when the player's
					// moveDir is 0 and to the right otherwise.
					this.aimX = this.posX + (this.player.moveDir == 0 ? -140 : 140);
					this.aimY = this.posY;
					this.applyTemplate();
					int dx = this.aimX - this.posX;
					int dy = this.aimY - this.posY;
					// The aim distance is passed to speedFor, which sets the new shot's kind.
					int scale = MathUtil.length(dx, dy);
					Shot rock = new Shot();
					rock = this.aimShot(dx, dy, rock);
					rock.kind = this.speedFor(scale);
					this.particles.add(rock);
					GameFlags.spawnEffect((short)3, 0, this.posX, this.posY, this.facing, this.owner);
				}
				// Finishes only after duration and once every thrown meteor has landed.
				if ((this.frame >= this.duration) && (this.particles.size() == 0))
				{
					finish();
					return;
				}
				break;
			}
			case 11:
				// This and the other one-line cases below hand the whole tick to a helper and
				// return, so any end-of-life handling for those kinds lives in the helper.
				updateSpawnWave();
				return;
			case 13:
				updateFall();
				return;
			case 14:
			case 18:
				// Vertical drift only, ending at duration.
				this.posY += this.velY;
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 15: //timed sequence of hit effects around the target
				// Three hits on frames 5, 10 and 15 at about half the body height. The horizontal
				// offset is mirrored when facing is 0: for example, +20 becomes -20.
				if (this.frame == 5)
				{
					int xOf = 20;
					if (this.facing == 0)
					{
						xOf = -20;
					}
					GameFlags.spawnEffect((short)16, 1, this.posX + xOf, this.owner.posY - (this.player.bodyHeight / 2) - 10 + 5, this.facing, this.owner);
				}
				if (this.frame == 10)
				{
					int xOf = 30;
					if (this.facing == 0)
					{
						xOf = -30;
					}
					GameFlags.spawnEffect((short)16, 2, this.posX + xOf, this.player.posY - (this.player.bodyHeight / 2) + 5, this.facing, this.owner);
				}
				if (this.frame == 15)
				{
					int xOf = 20;
					if (this.facing == 0)
					{
						xOf = -20;
					}
					GameFlags.spawnEffect((short)16, 1, this.posX + xOf, this.player.posY - (this.player.bodyHeight / 2) - 10 + 5, this.facing, this.owner);
				}
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 16:
			case 72:
				this.posX += this.velX;
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 17:
				// Lingers six frames past duration before finishing.
				if (this.frame >= this.duration + 6)
				{
					finish();
					return;
				}
				break;
			case 21:
			case 105:
				updateAging();
				return;
			case 22:
				updateSprites();
				return;
			case 23:
				updateFalling();
				return;
			case 24:
				updateBubbles();
				return;
			case 25:
				tickDrops();
				return;
			case 27:
				updateSpark();
				return;
			case 28:
				this.posY += this.velY;
				if (this.frame >= this.duration)
				{
					// There is no return after finish() here, so the spawn and follow steps below
					// still run on the final tick.
					finish();
				}
				// Spawns effect 50 on frames 3, 9 and 15 only, because frame % 6 == 3 and frame <
				// 16.
				if ((this.frame % 6 == 3) && (this.frame < 16))
				{
					GameScreen.spawnEffect((short)50, 0, this.posX + MathUtil.randUpTo(20), this.posY, this.facing, this.owner);
				}
				// Rides along with the target unless its moveState is 4. In that case the effect
				// keeps its own drift.
				if ((this.target != null) && (this.target.moveState != 4))
				{
					this.posX = this.target.posX;
					this.posY = this.target.posY - (this.target.bodyHeight / 2);
					return;
				}
				break;
			case 29:
				updateDust();
				return;
			case 30:
			case 144:
			case 145:
				resetCycleShort();
				return;
			case 31:
				this.posY += this.velY;
				// On frame 6 a tag-1 particle is added. The loop below keeps its velY copied from
				// the effect, so it moves with the body.
				if (this.frame == 6)
				{
					Particle spawn = new Particle(this.posX, this.posY);
					spawn.velY = 0;
					spawn.tag = 1;
					spawn.done = 0;
					spawn.lifetime = 10;
					this.particles.add(spawn);
				}
				if (this.frame == 8)
				{
					this.velY = -25;
				}
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle drop = (Particle)this.particles.get(k);
					drop.advance();
					if (drop.tag == 1)
					{
						drop.velY = this.velY;
					}
					if (drop.age >= drop.lifetime)
					{
						this.particles.remove(drop);
						k--;
					}
				}
				// Bursts of four drops on frames 2, 5 and 8 (frame < 10 and frame % 3 == 2).
				if ((this.frame < 10) && (this.frame % 3 == 2))
				{
					for (int p = 0; p < 4; p++)
					{
						Particle drop = new Particle(this.posX + MathUtil.randUpTo(20), this.posY - MathUtil.randBelow(30) + 10);
						drop.velY = -2 - MathUtil.randBelow(4);
						drop.tag = 0;
						drop.done = MathUtil.randBelow(AnimationData.typeCount);
						drop.lifetime = MathUtil.randBetween(12, 20);
						this.particles.add(drop);
					}
				}
				// Lasts until duration and until every drop has run out its lifetime.
				if ((this.frame >= this.duration) && (this.particles.size() == 0))
				{
					finish();
					return;
				}
				break;
			case 32:
				// Snaps onto the target only after frame 5, so the first frames play at the spawn
				// position.
				if ((this.target != null) && (this.frame > 5))
				{
					this.posX = this.target.posX;
					this.posY = this.target.posY;
				}
				// Four drops per burst on frames 1 and 2, and then on every frame where frame % 3
				// == 2, while frame < duration.
				if ((this.frame < this.duration) && ((this.frame % 3 == 2) || (this.frame < 3)))
				{
					for (int p = 0; p < 4; p++)
					{
						Particle drop = new Particle(this.posX + MathUtil.randUpTo(20), this.posY + MathUtil.randBelow(30) - 72);
						drop.velY = 2 + MathUtil.randBelow(4);
						drop.tag = 0;
						drop.done = MathUtil.randBelow(AnimationData.typeCount);
						drop.lifetime = MathUtil.randBetween(12, 20);
						this.particles.add(drop);
					}
				}
				// Vertical motion stops at frame 5, right before the target-follow above takes
				// over.
				if (this.frame == 5)
				{
					this.velY = 0;
				}
				this.posY += this.velY;
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle drop = (Particle)this.particles.get(k);
					drop.advance();
					if (drop.tag == 1)
					{
						drop.velY = this.velY;
					}
					if (drop.age >= drop.lifetime)
					{
						this.particles.remove(drop);
						k--;
					}
				}
				if ((this.frame >= this.duration) && (this.particles.size() == 0))
				{
					finish();
					return;
				}
				break;
			case 33:
				if (this.frame % 5 == 0)
				{
					int xOf = 28;
					if (this.facing == 0)
					{
						xOf = -28;
					}
					int yOf = 0;
					GameFlags.spawnEffect((short)25, 2, this.owner.posX + xOf, this.owner.posY - this.owner.jumpHeight - (this.owner.bodyHeight / 3 * 2) + 10, this.facing, this.owner);
				}
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 35:
				if ((this.frame >= this.duration) && (this.particles.size() == 0))
				{
					finish();
					return;
				}
				break;
			case 36:
				// Motion stops after frame equals duration, and finish() waits one more frame for
				// frame > duration.
				if (this.frame <= this.duration)
				{
					this.posX += this.velX;
					this.posY += this.velY;
				}
				if (this.frame > this.duration)
				{
					finish();
					return;
				}
				break;
			case 37:
				updateBurst();
				return;
			case 38:
			case 138:
				updateTrail();
				return;
			case 39:
				// Kept 20 units above the target's head every tick.
				if (this.target != null)
				{
					this.posX = this.target.posX;
					this.posY = this.target.posY - this.target.bodyHeight - 20;
				}
				// On expiry this chains into effect 40 at the target's head, plus effect 108 at
				// mid-body. If there is no target, effect 40 is spawned where the effect last
				// stood.
				if (this.frame > this.duration)
				{
					finish();
					if (this.target != null)
					{
						GameScreen.createEffect((short)40, this.variant, this.target.posX, this.target.posY - this.target.bodyHeight - 20, this.target.playerId, this.target.kind, this.variant, this.owner);
						GameScreen.spawnEffect((short)108, 8, this.target.posX, this.target.posY - (this.target.bodyHeight / 2), (byte)0, this.owner);
						return;
					}
					GameScreen.spawnEffect((short)40, this.variant, this.posX, this.posY, this.facing, this.owner);
					return;
				}
				break;
			case 40:
				if (this.target != null)
				{
					this.posX = this.target.posX;
					this.posY = this.target.posY - this.target.bodyHeight - 20;
					// On frame 4 effect 38 is spawned at the target's mid-body.
					if (this.frame == 4)
					{
						GameScreen.spawnEffect((short)38, 0, this.target.posX, this.target.posY - (this.target.bodyHeight / 2), this.facing, this.owner);
					}
				}
				// Also on frame 4, unless frozen, the tile 85 units below is tested. Tile values 0
				// and 2 get three ground effects 10 units apart.
				if ((this.frame == 4) && (!Game.frozen))
				{
					int tile = Game.tileMap.tileAt(this.posX, this.posY + 85);
					if ((tile == 0) || (tile == 2))
					{
						GameScreen.spawnEffect((short)63, 0, this.posX - 10, this.posY + 75, this.facing, this.owner);
						GameScreen.spawnEffect((short)110, 0, this.posX, this.posY + 75, this.facing, this.owner);
						GameScreen.spawnEffect((short)63, 0, this.posX + 10, this.posY + 75, this.facing, this.owner);
					}
				}
				if (this.frame > this.duration)
				{
					finish();
					return;
				}
				break;
			case 41:
				// Variant 1 snaps onto the target on its first frame and creates effect 39, which
				// on expiry creates effect 40 as handled above.
				if ((this.variant == 1) && (this.frame == 1) && (this.target != null))
				{
					this.posX = this.target.posX;
					this.posY = this.target.posY - this.target.bodyHeight - 20;
					GameScreen.createEffect((short)39, 0, this.target.posX, this.target.posY - this.target.bodyHeight - 20, this.target.playerId, this.target.kind, (byte)0, this.owner);
				}
				if (this.frame > this.duration)
				{
					finish();
					return;
				}
				break;
			case 44:
				// Every fourth frame an effect 35 appears 25 units ahead of the player, mirrored
				// when facing is 0, at the same raised height as kind 33.
				if (this.frame % 4 == 0)
				{
					int xOf = 25;
					if (this.facing == 0)
					{
						xOf = -25;
					}
					GameFlags.spawnEffect((short)35, 0, this.player.posX + xOf, this.player.posY - this.player.jumpHeight - (this.player.bodyHeight / 3 * 2) + 10, this.facing, this.owner);
				}
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 47:
				// There is no duration check: the effect lives exactly as long as its particles.
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle mote = (Particle)this.particles.get(k);
					mote.advance();
					if (mote.age >= mote.lifetime)
					{
						this.particles.remove(mote);
						k--;
					}
				}
				if (this.particles.size() == 0)
				{
					finish();
					return;
				}
				break;
			case 48:
			case 50:
			case 120:
				// Particles are never removed here. Each gains one unit of downward speed per tick
				// until the effect ends at duration.
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle bolt = (Particle)this.particles.get(k);
					bolt.advance();
					bolt.velY++;
				}
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 49:
				this.posX += this.velX;
				this.posY += this.velY;
				if (this.frame >= this.duration)
				{
					// On arrival, effect 50 is spawned at the target and the target is attached
					// with mode 2 before finishing. This branch reads target without a null check.
					GameScreen.spawnEffect((short)50, 0, this.target.posX, this.target.posY - (this.target.bodyHeight / 2), this.facing, this.owner);
					this.attachTarget(2, this.target);
					finish();
					return;
				}
				break;
			case 51:
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 54:
				updateGrowth();
				return;
			case 55:
				if (this.target != null)
				{
					this.posX = this.target.posX;
					this.posY = this.target.posY;
				}
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 56:
				// On frame 3 a target that is not in moveState 4 is pinned to the effect's
				// position, including its rest coordinates.
				if ((this.frame == 3) && (this.target != null) && (this.target.moveState != 4))
				{
					this.target.posX = this.posX;
					this.target.posY = this.posY;
					this.target.restX = this.posX;
					this.target.restY = this.posY;
				}
				if (this.frame >= this.duration)
				{
					// The target's grabbed flag is cleared when the effect ends.
					if (this.target != null)
					{
						this.target.grabbed = false;
					}
					finish();
					return;
				}
				break;
			case 59:
				resetCycleLong();
				return;
			case 60:
			case 107:
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle p = (Particle)this.particles.get(k);
					p.advance();
				}
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 62:
				// One link on each odd frame up to duration - 20. Frame 1 gets done 0, frame
				// duration - 20 gets done 2 and the rest get done 1. With duration 31, links land
				// on frames 1, 3, …, 11, and frame 11 is the end piece.
				if ((this.frame <= this.duration - 20) && (this.frame % 2 == 1))
				{
					Particle link = new Particle(this.posX, this.posY);
					if (this.frame == 1)
					{
						link.done = 0;
					}
					else if (this.frame == this.duration - 20)
					{
						link.done = 2;
					}
					else
					{
						link.done = 1;
					}
					this.particles.add(link);
				}
				this.posX += this.velX;
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 69:
			case 83:
				// Lifetime is measured in clock ticks from startTick. finish() is not followed by
				// return, so the particles still move on the final tick.
				if (Game.clock - this.startTick >= this.lifeTicks)
				{
					finish();
				}
				//bob each particle between 0 and -30
				for (int k = 0; k < this.particles.size(); k++)
				{
					// Each dot turns at y 0 when moving down and at y -30 when moving up. With
					// velY 5 from y -30, for example, it climbs to 0 and then heads back.
					Particle dot = (Particle)this.particles.get(k);
					if (((dot.velY > 0) && (dot.y >= 0)) || ((dot.velY < 0) && (dot.y <= -30)))
					{
						dot.velY = -dot.velY;
					}
					dot.y += dot.velY;
				}
				return;
			case 70:
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle dot = (Particle)this.particles.get(k);
					if (((dot.velY > 0) && (dot.y >= 0)) || ((dot.velY < 0) && (dot.y <= -30)))
					{
						dot.velY = -dot.velY;
					}
					dot.y += dot.velY;
				}
				// On frame 30 the target is moved to the stored aim point.
				if (this.frame == 30)
				{
					this.target.posX = this.aimX;
					this.target.posY = this.aimY;
				}
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 73:
			case 74:
				//the variant picks the direction of the slide
				if (this.variant == 3)
				{
					// Here gravity serves as a per-tick step. Each variant moves one coordinate of
					// the position and one of the aim point, so the two ends slide apart or
					// together.
					this.posX += this.gravity;
					this.aimY += this.gravity;
				}
				else if (this.variant == 0)
				{
					this.aimX -= this.gravity;
					this.posY += this.gravity;
				}
				else if (this.variant == 1)
				{
					this.posX -= this.gravity;
					this.aimY -= this.gravity;
				}
				else if (this.variant == 2)
				{
					this.aimX += this.gravity;
					this.posY -= this.gravity;
				}
				else if (this.variant == 4)
				{
					this.aimX += this.gravity;
					this.posY += this.gravity;
				}
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 75:
			case 78:
				// Motion only begins after frame 10.
				if (this.frame > 10)
				{
					this.posX += this.velX;
					this.posY += this.velY;
				}
				// Variant 1 spawns no embers, variant 0 spawns one per tick, and other variants
				// spawn a random count from randBetween(1, 4).
				if ((this.variant != 1) && (this.frame < (this.duration + 10)))
				{
					int count = MathUtil.randBetween(1, 4);
					if (this.variant == 0)
					{
						count = 1;
					}
					for (int p = 0; p < count; p++)
					{
						Particle ember = new Particle(this.posX + MathUtil.randUpTo(4), this.posY + MathUtil.randUpTo(4));
						ember.done = MathUtil.randBelow(3);
						ember.velY = -1 + MathUtil.randBelow(3);
						ember.velX = MathUtil.randUpTo(2);
						ember.lifetime = 8 + MathUtil.randBelow(4);
						this.particles.add(ember);
					}
				}
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle ember = (Particle)this.particles.get(k);
					ember.advance();
					ember.velY += 1;
					if (ember.age >= ember.lifetime)
					{
						this.particles.remove(ember);
						k--;
					}
				}
				// Lingers until ten frames past duration and until every ember has expired.
				if ((this.frame >= this.duration + 10) && (this.particles.size() == 0))
				{
					finish();
					return;
				}
				break;
			case 76:
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle mote = (Particle)this.particles.get(k);
					mote.advance();
					if (mote.age >= mote.lifetime)
					{
						this.particles.remove(mote);
						k--;
					}
				}
				if (this.particles.size() == 0)
				{
					finish();
					return;
				}
				break;
			case 79:
				this.posY += this.velY;
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 84:
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle spark = (Particle)this.particles.get(k);
					spark.advance();
					// Past its lifetime a spark runs a short fade: done becomes 2 two ticks over,
					// 3 at four ticks over, and the spark is removed at six ticks over. With
					// lifetime 5, that is ages 7, 9 and 11.
					if (spark.age > spark.lifetime)
					{
						if (spark.age - spark.lifetime == 2)
						{
							spark.done = 2;
						}
						if (spark.age - spark.lifetime == 4)
						{
							spark.done = 3;
						}
						if (spark.age - spark.lifetime == 6)
						{
							this.particles.remove(spark);
							k--;
						}
					}
				}
				if ((this.particles.size() == 0) && (this.frame >= this.duration))
				{
					finish();
					return;
				}
				break;
			case 85:
				updateRope();
				return;
			case 87:
			case 128:
				this.posX += this.velX;
				this.posY += this.velY;
				this.velY += this.gravity;
				if (this.frame >= this.duration)
				{
					if (kind == 128)
					{
						GameScreen.spawnEffect((short)92, 0, this.posX / 100, this.posY / 100, this.facing, this.owner);
					}
					finish();
					return;
				}
				break;
			case 88:
				this.posY += this.velY;
				// When at rest and the frame table shows entry 4 for this frame, the effect starts
				// falling at 3 units per tick.
				if ((this.velY == 0) && (this.frameIds[this.frame] == 4))
				{
					this.velY = 3;
				}
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 93:
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle particle = (Particle)this.particles.get(k);
					particle.advance();
					particle.velY++;
					if (particle.age >= particle.lifetime)
					{
						this.particles.remove(particle);
						k--;
					}
				}
				// Ends once every particle has expired, with no duration check.
				if ((this.frame > 0) && (this.particles.size() == 0))
				{
					finish();
					return;
				}
				break;
			case 95:
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle leaf = (Particle)this.particles.get(k);
					leaf.advance();
					// A leaf that rises more than 60 above its floor is put back on the floor, so
					// this kind loops until something else ends it.
					if (leaf.y < (leaf.floor - 60))
					{
						leaf.y = leaf.floor;
					}
				}
				return;
			case 96:
				for (int k = 0; k < this.particles.size(); k++)
				{
					Shot bolt = (Shot)this.particles.get(k);
					// Bolts fly by dx/dy for their duration and then stick to the target's
					// mid-body.
					bolt.elapsed++;
					if (bolt.elapsed < bolt.duration)
					{
						bolt.x += bolt.dx;
						bolt.y += bolt.dy;
					}
					else
					{
						if (this.target != null)
						{
							bolt.dx = 0;
							bolt.dy = 0;
							bolt.x = this.target.posX;
							bolt.y = this.target.posY - (this.target.bodyHeight / 2);
						}
						// Once a bolt has landed, the whole effect ends if the target is gone, in
						// moveState 4, or able to move again.
						if ((this.target == null) || (this.target.moveState == 4) || (this.target.canMove()))
						{
							this.particles.clear();
							finish();
						}
					}
				}
				// When the phase timer runs out, each remaining bolt bursts into three effect 4
				// hits. The offsets are (-20,-20), (0,0) and (+20,-20), because p % 2 alternates
				// the vertical step.
				if (Game.clock - this.startTime >= this.phase)
				{
					for (int k = 0; k < this.particles.size(); k++)
					{
						Shot bolt = (Shot)this.particles.get(k);
						for (int p = 0; p < 3; p++)
						{
							GameScreen.spawnEffect((short)4, 0, bolt.x - 20 + (p * 20), bolt.y - 20 + ((p % 2) * 20), this.facing, this.owner);
						}
					}
					this.particles.clear();
					finish();
					return;
				}
				break;
			case 97:
				this.posX += this.velX;
				this.posY += this.velY;
				if ((this.frame == this.duration) && (this.target != null))
				{
					GameScreen.spawnEffect((short)35, 0, this.target.posX, this.target.posY - (this.target.bodyHeight / 2), this.facing, this.owner);
				}
				if (this.frame >= this.duration + 5)
				{
					finish();
					return;
				}
				break;
			case 98:
			case 99:
				// One drop every third frame until five frames before duration.
				if ((this.frame % 3 == 0) && (this.frame <= this.duration - 5))
				{
					Particle rain = new Particle(this.posX + MathUtil.randUpTo(30), this.posY + MathUtil.randUpTo(10));
					this.particles.add(rain);
				}
				// There is no return after finish(), so the aging loop below still runs this tick.
				if ((this.frame >= this.duration) && (this.particles.size() == 0))
				{
					finish();
				}
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle p = (Particle)this.particles.get(k);
					p.age++;
					// Each drop lives a fixed five ticks, counted by age.
					if (p.age >= 5)
					{
						this.particles.remove(p);
						k--;
					}
				}
				return;
			case 101:
			case 104:
				// Two bursts of leaves, on frames 3 and 6, each with a random count from
				// randBetween(4, 7).
				if (this.frame == 3 || this.frame == 6)
				{
					int am = MathUtil.randBetween(4, 7);
					for (int q = 0; q < am; q++)
					{
						Particle leaf = new Particle(this.posX + MathUtil.randUpTo(20), this.posY + MathUtil.randUpTo(10));
						leaf.lifetime = MathUtil.randBetween(8, 11);
						leaf.velY = -MathUtil.randBetween(5, 7);
						this.particles.add(leaf);
					}
				}
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle leaf = (Particle)this.particles.get(k);
					leaf.advance();
					if (leaf.age > leaf.lifetime)
					{
						this.particles.remove(leaf);
						k--;
					}
				}
				if ((this.particles.size() == 0) && (this.frame >= this.duration))
				{
					finish();
					return;
				}
				break;
			case 102: //anchored at a shoulder offset of the target
				if (this.target != null)
				{
					// Anchored 6 units to one side of the target, chosen by variant, and 14 below
					// its mid-body.
					if (this.variant == 0)
					{
						this.posX = this.target.posX + 6;
					}
					else
					{
						this.posX = this.target.posX - 6;
					}
					this.posY = this.target.posY - (this.target.bodyHeight / 2) + 14;
				}
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 103:
				if (this.frame == 15)
				{
					this.spin = -1;
				}
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 106:
				// A target in moveState 4 is forced into moveState 2 at currentFrame 10.
				if ((this.target != null) && (this.target.moveState == 4))
				{
					this.target.moveState = 2;
					this.target.currentFrame = 10;
				}
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 108:
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle ember = (Particle)this.particles.get(k);
					// Embers gain downward speed only on even ages, which gives a slower fall than
					// kind 48.
					if ((ember.age % 2) == 0)
					{
						ember.velY++;
					}
					ember.advance();
				}
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 110:
			case 115:
				updateAndSpawn();
				return;
			case 111:
				if (this.target != null)
				{
					this.posX = this.target.posX;
					this.posY = this.target.posY;
				}
				// Dots are stored relative to the effect, which sits on the target.
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle dot = (Particle)this.particles.get(k);
					dot.advance();
					// Dots are removed once they climb past -210.
					if (dot.y < -210)
					{
						this.particles.removeAt(k);
						k--;
					}
				}
				// Three new dots are added on every odd frame.
				if (this.frame % 2 == 1)
				{
					for (int q = 0; q < 3; q++)
					{
						Particle dot = new Particle(MathUtil.randUpTo(20), -5 + MathUtil.randBelow(10));
						dot.velY = -MathUtil.randBetween(12, 20);
						dot.done = MathUtil.randBelow(AnimationData.typeCount);
						this.particles.add(dot);
					}
				}
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 112:
				if (this.frame >= (this.duration - 6))
				{
					// stage ramps from 0 to 3 over the last six frames. With duration 20: frame 14
					// gives 0, frames 15 and 16 give 1, frames 17 and 18 give 2, and frames 19 and
					// 20 give 3.
					this.stage = 3 - ((this.duration - this.frame) / 2);
				}
				else
				{
					this.stage = 0;
				}
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 113:
				if (this.frame == 1)
				{
					GameScreen.spawnEffect((short)63, 3, this.posX, this.posY, this.facing, this.owner);
				}
				// New runes are added only on frames 1 to 7. The aging loop below keeps running
				// until the list empties.
				if (this.frame < 8)
				{
					//a ring of runes spiralling outward from the centre
					int corner = 4;
					// first is the index of the single marked rune. It is -1 by default, so only
					// variant 1 marks one (rune 0), while variant 2 marks every even rune.
					int first = -1;
					if (this.variant == 1)
					{
						corner = 5;
						first = 0;
					}
					else if (this.variant == 2)
					{
						corner = 8;
					}
					// The runes are spaced evenly from a random start angle. Variant 1 has 5
					// runes, so step is 72 and the angles are a, a+72, …, a+288.
					int step = 360 / corner;
					int angle = MathUtil.randBelow(step);
					for (int p = 0; p < corner; p++)
					{
						Particle rune = new Particle();
						// The radius grows with frame times gravity horizontally and frame times
						// (gravity - 4) vertically, which gives a flattened ring. Each frame also
						// adds 5 to the angle index, so the ring turns. Coordinates are held
						// ×1000.
						rune.x = this.posX * 1000 + MathUtil.cosOf(MathUtil.toIndex(angle + step * p) + this.frame * 5) * this.frame * this.gravity;
						rune.y = this.posY * 1000 + MathUtil.sinOf(MathUtil.toIndex(angle + step * p) + this.frame * 5) * this.frame * (this.gravity - 4);
						rune.tag = this.frame;
						rune.tag = 0;
						rune.mode = 1;
						// done 1 marks runes that later spawn sub-variant 0 of effects 66 and 110.
						if (this.variant == 2)
						{
							if ((p % 2) == 0)
							{
								rune.done = 1;
							}
						}
						else if (first == p)
						{
							rune.done = 1;
						}
						this.particles.add(rune);
					}
				}
				for (int q = 0; q < this.particles.size(); q++)
				{
					Particle rune = (Particle)this.particles.get(q);
					rune.age++;
					// On its first tick each rune checks the map tile. Tiles other than 0 and 2
					// kill it, and otherwise it spawns effect 66. In addition, a rune spawns
					// effect 110 when randBelow(6) returns 0.
					if (rune.age == 1)
					{
						if (rune.tag == 0)
						{
							int tile = Game.tileMap.tileAt(rune.x / 1000, rune.y / 1000);
							if ((tile != 0) && (tile != 2))
							{
								rune.dead = true;
							}
							else
							{
								GameScreen.spawnEffect((short)66, rune.done == 1 ? 0 : 1, rune.x / 1000, rune.y / 1000, this.facing, this.owner);
							}
						}
						if (MathUtil.randBelow(6) == 0)
						{
							GameScreen.spawnEffect((short)110, rune.done == 1 ? 0 : 1, rune.x / 1000, rune.y / 1000, this.facing, this.owner);
						}
					}
					// Runes are removed once age / 3 reaches AnimationData.maxLife, or at once if
					// they died on a tile.
					if ((rune.age / 3 >= AnimationData.maxLife) || (rune.dead))
					{
						this.particles.remove(rune);
						q--;
					}
				}
				if ((this.frame >= this.duration) && (this.particles.size() == 0))
				{
					finish();
					return;
				}
				break;
			case 114:
				this.posX += this.velX;
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 116:
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle shard = (Particle)this.particles.get(k);
					shard.advance();
					if (shard.age >= shard.lifetime)
					{
						this.particles.remove(shard);
						k--;
					}
				}
				// Long-lived shards are added on frames 1, 6, 11, … but only when randBelow(2)
				// returns 0.
				if ((this.frame % 5 == 1) && (this.frame < this.duration) && (MathUtil.randBelow(2) == 0))
				{
					Particle shard = new Particle();
					shard.x = this.posX + MathUtil.randUpTo(10);
					shard.y = this.posY + MathUtil.randBelow(20);
					shard.velX = MathUtil.randUpTo(3);
					shard.velY = -MathUtil.randBetween(3, 7);
					shard.lifetime = MathUtil.randBetween(12, 18);
					this.particles.add(shard);
				}
				// Short-lived shards are added on frames 1, 5, 9, … on every such frame.
				if ((this.frame % 4 == 1) && (this.frame < this.duration))
				{
					Particle shard = new Particle();
					shard.x = this.posX + MathUtil.randUpTo(15);
					shard.y = this.posY + MathUtil.randBelow(20);
					shard.velX = MathUtil.randUpTo(3);
					shard.velY = -MathUtil.randBetween(3, 7);
					shard.lifetime = MathUtil.randBetween(4, 7);
					this.particles.add(shard);
				}
				if ((this.frame >= this.duration) && (this.particles.size() == 0))
				{
					finish();
					return;
				}
				break;
			case 117:
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 119:
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle wave = (Particle)this.particles.get(k);
					wave.advance();
					if (wave.age >= wave.lifetime)
					{
						this.particles.removeAt(k);
						k--;
					}
				}
				if ((this.frame % 3 == 0) && (this.frame < this.duration))
				{
					Particle wave = new Particle();
					wave.x = this.posX;
					wave.y = this.posY;
					// Each wave travels 6 units per tick in the facing direction, leftward when
					// facing is 0.
					if (this.facing == 0)
					{
						wave.velX = -6;
					}
					else
					{
						wave.velX = 6;
					}
					// A wave's lifetime equals the number of entries in frameIds.
					wave.lifetime = this.frameIds.length;
					this.particles.add(wave);
				}
				if ((this.frame >= this.duration) && (this.particles.size() == 0))
				{
					finish();
					return;
				}
				break;
			case 126:
				for (int k = 0; k < this.particles.size(); k++)
				{
					Shot shot = (Shot)this.particles.get(k);
					shot.advance();
					if (shot.elapsed >= shot.duration)
					{
						this.particles.removeAt(k);
						k--;
					}
				}
				// State 2 → 3: once the beam shot has expired, a drop shot and two effect 108 hits
				// are placed at the effect. Positions here are held ×100, hence the division by
				// 100.
				if ((this.burstState == 2) && (this.particles.size() == 0))
				{
					this.burstState = 3;
					Shot drop = new Shot();
					drop.kind = 1;
					drop.duration = 8;
					drop.x = this.posX / 100;
					drop.y = this.posY / 100;
					drop.dy = -4;
					this.particles.add(drop);
					GameScreen.spawnEffect((short)108, 7, this.posX / 100 - 4, this.posY / 100, this.facing, this.owner);
					GameScreen.spawnEffect((short)108, 7, this.posX / 100 + 4, this.posY / 100, this.facing, this.owner);
				}
				// State 1 counts eight ticks in stage. On the eighth, a beam shot runs from 15
				// above the owner to the effect, the owner is marked struck and the state becomes
				// 2.
				if (this.burstState == 1)
				{
					this.stage++;
					if (this.stage == 8)
					{
						this.burstState = 2;
						this.anchorX = this.owner.posX;
						this.anchorY = this.owner.posY - 15;
						Shot beam = new Shot();
						int dx = this.posX / 100 - this.anchorX;
						int dy = this.posY / 100 - this.anchorY;
						beam.kind = 0;
						this.fillShotPath(dx, dy, beam, this.anchorX, this.anchorY, this.posX / 100, this.posY / 100);
						this.particles.add(beam);
						this.owner.struck = true;
					}
				}
				// State 0 rises ballistically until velY reaches 0 at the apex. There the effect
				// stops, gravity is reset to 6, a timed effect 85 starts and the state becomes 1.
				// Because this check comes last, the state-1 count starts on the next tick.
				if (this.burstState == 0)
				{
					this.posX += this.velX;
					this.posY += this.velY;
					this.velY += this.gravity;
					if (this.velY >= 0)
					{
						this.velX = 0;
						this.velY = 0;
						this.gravity = 6;
						this.burstState = 1;
						GameScreen.spawnTimedEffect((short)85, 0, this.posX / 100, this.posY / 100, 500, this.facing, this.owner);
						this.stage = 0;
					}
				}
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 127:
				// For the first three frames the owner is held at currentFrame 33 and turned to
				// the effect's facing.
				if (this.frame < 4)
				{
					this.owner.currentFrame = 33;
					int targetX = this.target.posX;
					int ownerX = this.owner.posX;
					this.owner.facing = this.facing;
				}
				this.posX += this.velX;
				this.posY += this.velY;
				if (this.frame >= this.duration)
				{
					// Ending choice: when variant % 10 exceeds 3 the target only gets a new look,
					// strong when variant is at least 10. Otherwise effect 128 is spawned for
					// variant ≥ 10, or effect 126 for smaller values. Variant 14 gives strongLook,
					// and variant 12 spawns 128.
					if (this.variant % 10 > 3)
					{
						if (this.target != null)
						{
							if (this.variant >= 10)
							{
								this.target.look = Sprites.strongLook;
							}
							else
							{
								this.target.look = Sprites.weakLook;
							}
						}
					}
					else if (this.variant >= 10)
					{
						GameScreen.spawnEffect((short)128, this.stage, this.posX, this.posY, (byte)0, this.target);
					}
					else
					{
						GameScreen.spawnEffect((short)126, this.stage, this.posX, this.posY, (byte)0, this.target);
					}
					finish();
					return;
				}
				break;
			case 130:
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle blob = (Particle)this.particles.get(k);
					blob.x += blob.velX;
					blob.y += blob.velY;
					// Blobs rise by their own velocity and are dropped at y -60 or above.
					if (blob.y <= -60)
					{
						this.particles.removeAt(k);
						k--;
					}
				}
				// Five new blobs every tenth frame.
				if (this.frame % 10 == 0)
				{
					for (int n = 0; n < 5; n++)
					{
						Particle blob = new Particle();
						blob.x = MathUtil.randUpTo(15);
						blob.y = 10 - MathUtil.randBelow(40);
						blob.tag = 1 + MathUtil.randBelow(3);
						blob.velY = -4;
						blob.done = MathUtil.randBelow(12);
						this.particles.add(blob);
					}
				}
				// Keeps running while elapsed clock / 1000 is below phase and the target exists.
				// Otherwise it finishes.
				if (((Game.clock - this.startTime) / 1000L < this.phase) && (this.target != null))
				{
					break;
				}
				finish();
				return;
			case 131:
			case 152:
				if (((Game.clock - this.startTime) / 1000L < this.phase) && (this.target != null))
				{
					break;
				}
				finish();
				return;
			case 132:
				this.posX += this.velX;
				// For variant 1, velX drops by 2 per tick once it is 20 or less. When facing is 2,
				// the +2 cancels this, so the speed stays constant.
				if ((this.variant == 1) && (this.velX <= 20))
				{
					this.velX -= 2;
					if (this.facing == 2)
					{
						this.velX += 2;
					}
				}
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 135:
				this.posX += this.velX;
				// Speed halves each tick with integer division: 16 moves 16, 8, 4, 2 and 1, then
				// stops.
				this.velX /= 2;
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 137:
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle p = (Particle)this.particles.get(k);
					// Particles slide with the effect's velX rather than their own.
					p.x += this.velX;
					p.age++;
					if (p.age >= p.lifetime)
					{
						this.particles.removeAt(k);
						k--;
					}
				}
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 140:
			case 167:
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle smoke = (Particle)this.particles.get(k);
					// Each particle has a random chance per tick to jump to a spot near the
					// effect, which gives a flicker.
					if (MathUtil.randBelow(3) == 0)
					{
						smoke.x = this.posX + MathUtil.randUpTo(3);
						smoke.y = this.posY + MathUtil.randUpTo(3);
					}
				}
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 143:
				this.posY += this.velY;
				// An upward speed decays by 1 per tick. Starting at -4, the effect moves 4, 3, 2,
				// 1 and then holds.
				if (this.velY < 0)
				{
					this.velY++;
				}
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 146:
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle p = (Particle)this.particles.get(k);
					p.advance();
				}
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 147:
				followTarget();
				return;
			case 150:
				if (this.target != null)
				{
					this.posX = this.target.posX;
					this.posY = this.target.posY - this.target.bodyHeight;
				}
				if (((Game.clock - this.startTime) / 1000L < this.phase) && (this.target != null))
				{
					break;
				}
				finish();
				return;
			case 153:
				// Timeline: stage 1 at frame 20, stage 2 at frame 40, rising at 1 from frame 50
				// and at 2 from frame 60.
				if (this.frame == 20)
				{
					this.stage = 1;
				}
				else if (this.frame == 40)
				{
					this.stage = 2;
				}
				else if (this.frame == 50)
				{
					this.velY = -1;
				}
				else if (this.frame == 60)
				{
					this.velY = -2;
				}
				// Random sideways jitter, tested with randBelow(6) from frame 50 on and with
				// randBelow(10) before that.
				if (this.frame >= 50)
				{
					if (MathUtil.randBelow(6) == 0)
					{
						this.velX = MathUtil.rollSigned(1, 2);
					}
					else
					{
						this.velX = 0;
					}
				}
				else if (MathUtil.randBelow(10) == 0)
				{
					this.velX = MathUtil.rollSigned(1, 2);
				}
				else
				{
					this.velX = 0;
				}
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle leaf = (Particle)this.particles.get(k);
					leaf.advance();
					//wrap around the visible area horizontally
					if (leaf.x < GameAssets.area.x)
					{
						leaf.x += Screen2.width;
					}
					else if (leaf.x > GameAssets.area.x + Screen2.width)
					{
						leaf.x -= Screen2.width;
					}
					if (leaf.age >= leaf.lifetime)
					{
						this.particles.removeAt(k);
						k--;
					}
				}
				// From frame 140 to 180 leaves may start in columns 10 units apart across the
				// screen. With a width of 240 that is 23 columns, at area.x + 5 through area.x +
				// 225.
				if ((this.frame >= 140) && (this.frame <= 180))
				{
					for (int q = 0; q < (Screen2.width / 10) - 1; q++)
					{
						if (MathUtil.randBelow(4) == 0)
						{
							Particle leaf = new Particle(GameAssets.area.x + 5 + (q * 10) + MathUtil.randBelow(3), this.posY);
							leaf.velY = 5;
							leaf.velX = MathUtil.randUpTo(2);
							leaf.lifetime = Screen2.height / 5 + MathUtil.randUpTo(10);
							leaf.done = MathUtil.randBelow(9);
							this.particles.add(leaf);
						}
					}
				}
				this.posX += this.velX;
				this.posY += this.velY;
				if ((this.frame >= this.duration) && (this.particles.size() == 0))
				{
					finish();
					return;
				}
				break;
			case 154:
			case 155:
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle dot = (Particle)this.particles.get(k);
					// Dots circle the effect at radius gravity (scaled by /1000). Each tick the
					// angle grows by 30 and the radius shrinks by 2, which gives an inward spiral.
					dot.x = ((MathUtil.cosOf(MathUtil.toIndex(dot.tag)) * this.gravity) / 1000) + this.posX;
					dot.y = ((MathUtil.sinOf(MathUtil.toIndex(dot.tag)) * this.gravity) / 1000) + this.posY;
					dot.tag += 30;
				}
				this.gravity -= 2;
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 156:
				// The timer here counts elapsed clock / 100 against phase. There is no return
				// after finish(), so the follow step still runs.
				if (((Game.clock - this.startTime) / 100L >= this.phase) || (this.target == null))
				{
					finish();
				}
				if (this.target != null)
				{
					this.posX = this.target.posX;
					this.posY = this.target.posY - this.target.bodyHeight;
				}
				// anchorY drifts by velY, and velY decays toward 0 by 1 per tick.
				this.anchorY += this.velY;
				if (this.velY < 0)
				{
					this.velY++;
					return;
				}
				break;
			case 157:
				this.posX += this.velX;
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 158:
				// Sparkles behind the effect on every third frame, then on every frame from frame
				// 30, and from frame 30 a second stream appears in front.
				if (this.frame % 3 == 0 || this.frame >= 30)
				{
					GameScreen.spawnEffect((short)108, (byte)MathUtil.randBetween(7, 9), this.posX - (this.swing * 5), this.posY + 5, (byte)0, this.owner);
				}
				if (this.frame >= 30)
				{
					GameScreen.spawnEffect((short)108, (byte)MathUtil.randBetween(7, 9), this.posX + (this.swing * 5), this.posY - 5, (byte)0, this.owner);
				}
				// From frame 30 to 36 the effect is kicked upward by 3 per tick and sideways by
				// swing.
				if (this.frame >= 30 && this.frame <= 36)
				{
					this.velY -= 3;
					this.velX -= this.swing;
				}
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle leaf = (Particle)this.particles.get(k);
					leaf.advance();
					if (leaf.x < GameAssets.area.x)
					{
						leaf.x += Screen2.width;
					}
					else if (leaf.x > GameAssets.area.x + Screen2.width)
					{
						leaf.x -= Screen2.width;
					}
					if (leaf.age >= leaf.lifetime)
					{
						this.particles.removeAt(k);
						k--;
					}
				}
				if (this.frame == 50)
				{
					this.spin = 0;
				}
				// Effect 120 on frames 40, 42, …, 48 at five points a fifth of the screen apart,
				// mirrored from the right edge when facing is 2. With a width of 240: area.x + 20,
				// 68, 116, 164, 212.
				if (this.frame >= 40 && this.frame <= 48 && this.frame % 2 == 0 && !Game.frozen)
				{
					int spawnX = GameAssets.area.x + 20 + ((this.frame - 40) / 2) * (Screen2.width / 5);
					if (this.facing == 2)
					{
						spawnX = GameAssets.area.x + Screen2.width - 20 - ((this.frame - 40) / 2) * (Screen2.width / 5);
					}
					GameScreen.spawnEffect((short)120, 0, spawnX, GameAssets.area.y + 50, this.facing, this.owner);
				}
				// Then on frames 50, 52 and 54, at three points a third of the screen apart,
				// slightly higher.
				if (this.frame >= 50 && this.frame <= 54 && this.frame % 2 == 0)
				{
					int spawnX = GameAssets.area.x + 40 + ((this.frame - 50) / 2) * (Screen2.width / 3);
					if (this.facing == 2)
					{
						spawnX = GameAssets.area.x + Screen2.width - 20 - ((this.frame - 50) / 2) * (Screen2.width / 3);
					}
					GameScreen.spawnEffect((short)120, 0, spawnX, GameAssets.area.y + 30, this.facing, this.owner);
				}
				// Leaf rain from just above the visible area on frames 40 to 90.
				if (this.frame >= 40 && this.frame <= 90)
				{
					for (int q = 0; q < (Screen2.width / 10) - 1; q++)
					{
						if (MathUtil.randBelow(4) == 0)
						{
							Particle leaf = new Particle(GameAssets.area.x + 5 + (q * 10) + MathUtil.randBelow(3), GameAssets.area.y - 10);
							leaf.velY = 5;
							leaf.velX = MathUtil.randUpTo(2);
							leaf.lifetime = Screen2.height / 5 + MathUtil.randUpTo(10);
							leaf.done = MathUtil.randBelow(9);
							this.particles.add(leaf);
						}
					}
				}
				this.posX += this.velX;
				this.posY += this.velY;
				if ((this.frame >= this.duration) && (this.particles.size() == 0))
				{
					finish();
					return;
				}
				break;
			case 160:
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle spore = (Particle)this.particles.get(k);
					spore.x += spore.velX;
					spore.y += spore.velY;
					// Spores sink at 1 per tick during frames 6 to 12 and rise at 1 per tick
					// otherwise.
					if ((this.frame >= 6) && (this.frame <= 12))
					{
						spore.velY = 1;
					}
					else
					{
						spore.velY = -1;
					}
					// After frame 10 the first and last spores are marked dead, and the rest
					// switch to done 2 or 3.
					if (this.frame > 10)
					{
						if ((k == 0) || (k == this.particles.size() - 1))
						{
							spore.dead = true;
						}
						else
						{
							spore.done = 2 + MathUtil.randBelow(2);
						}
					}
					else if (this.frame > 14)
					{
						if (k == 1)
						{
							spore.dead = true;
						}
					}
				}
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 161:
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle particle = (Particle)this.particles.get(k);
					particle.advance();
					if (particle.age >= particle.lifetime)
					{
						this.particles.removeAt(k);
						k--;
					}
				}
				// Before frame 20 - baseIndex, velX may flip sign on any tick. After that, both
				// velocities decay toward 0 by 1 per tick.
				if (this.frame < (20 - this.baseIndex))
				{
					if (MathUtil.randBelow(4) == 0)
					{
						this.velX = -this.velX;
					}
				}
				else
				{
					if (this.velX > 0)
					{
						this.velX--;
					}
					if (this.velX < 0)
					{
						this.velX++;
					}
					if (this.velY < 0)
					{
						this.velY++;
					}
				}
				// One burst on frame 20 + extraCount - baseIndex. With baseIndex 4 and extraCount
				// 2, flipping stops after frame 15 and the burst lands on frame 18. Burst
				// particles are held ×100.
				if (this.frame == (20 + this.extraCount) - this.baseIndex)
				{
					int am = 7 + MathUtil.randBelow(3);
					for (int p = 0; p < am; p++)
					{
						Particle particle1 = new Particle();
						particle1.x = this.posX * 100 + MathUtil.randUpTo(200);
						particle1.y = this.posY * 100 + MathUtil.randUpTo(200);
						particle1.velX = MathUtil.randUpTo(200);
						particle1.velY = MathUtil.randUpTo(200);
						particle1.done = 2 + MathUtil.randBelow(2);
						particle1.lifetime = 6 + MathUtil.randBelow(3);
						this.particles.add(particle1);
					}
				}
				this.posX += this.velX;
				this.posY += this.velY;
				if ((this.frame >= this.duration) && (this.particles.size() == 0))
				{
					finish();
					return;
				}
				break;
			case 162:
				// Falling stops at frame 20.
				if (this.frame == 20)
				{
					this.velY = 0;
				}
				if (this.frame == 100 || this.frame == 105 || this.frame == 110)
				{
					GameScreen.spawnEffect((short)10, 0, this.target.posX, this.target.posY - this.target.jumpHeight - (this.target.bodyHeight / 2), this.facing, this.target);
				}
				// From frame 31 to 119 the target's jumpHeight is set to (frame - 20) / 10, rising
				// from 1 at frame 31 to 9 at frame 119.
				if (this.frame > 30 && this.frame < 120)
				{
					this.target.jumpHeight = (this.frame - 20) / 10;
				}
				this.posY += this.velY;
				this.posX += this.velX;
				// At frame 114 the effect jumps to the target in ×100 coordinates and flies off at
				// 50 per tick against the target's facing, slightly upward.
				if (this.frame == 114)
				{
					this.posX = this.target.posX * 100;
					this.posY = (this.target.posY - this.target.jumpHeight - (this.target.bodyHeight / 2)) * 100;
					this.velX = 50;
					if (this.target.facing == 0)
					{
						this.velX = -50;
					}
					this.velY = -15;
				}
				if (this.frame >= this.duration)
				{
					// If the target is the local player, its end resets the game back to the start
					// map. Every active effect is then cleared.
					if (this.target == GameScreen.localPlayer)
					{
						Player.idle = true;
						Game.action.step = 1;
						Game.action.load(Game.startMap);
						Game.action.index = 0;
						GameScreen.localPlayer.resetMove();
						Game.reset();
					}
					GameScreen.clearEffects();
					finish();
					return;
				}
				break;
			case 163:
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			case 164:
			{
				// cycle loops through 0, 1 and 2, one step per tick.
				this.cycle++;
				if (this.cycle > 2)
				{
					this.cycle = 0;
				}
				boolean finished = true;
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle particle = (Particle)this.particles.get(k);
					// A particle at age 0 moves until duration and then starts aging. Aging
					// particles are removed once (age - 1) / 2 reaches 5, which is at age 11.
					if (particle.age == 0)
					{
						finished = false;
						if (this.frame >= this.duration)
						{
							particle.age = 1;
						}
						else
						{
							particle.x += particle.velX;
							particle.y += particle.velY;
						}
					}
					else if (particle.age > 0)
					{
						particle.age += 1;
						if ((particle.age - 1) / 2 >= 5)
						{
							particle.age = -1;
							this.particles.remove(particle);
							k--;
						}
						finished = false;
					}
				}
				// Finishes when no particle is at age 0 or higher, including when the list is
				// empty.
				if (finished)
				{
					finish();
					return;
				}
				break;
			}
			case 165:
				// cycle steps through 0 to 3, advancing only on even Game.ticks.
				if (Game.ticks % 2 == 0)
				{
					this.cycle++;
				}
				if (this.cycle > 3)
				{
					this.cycle = 0;
				}
				// The effect lasts only while the owner's actionMode is 5.
				if (this.owner.actionMode != 5)
				{
					finish();
					return;
				}
				break;
			case 166:
				// With four groups: groupCount 1 and 2 copy entries 1 and 2 into cycle, 3 and 4
				// leave cycle alone, and 5 resets the count to 0 and finishes. On that last tick
				// entry 0 is then copied.
				this.groupCount++;
				if (this.groupCount > this.frameGroups.length)
				{
					this.groupCount = 0;
					finish();
				}
				if (this.groupCount < (this.frameGroups.length - 1))
				{
					this.cycle = this.frameGroups[this.groupCount];
					return;
				}
				break;
			case 168:
				for (int k = 0; k < this.particles.size(); k++)
				{
					Particle dot = (Particle)this.particles.get(k);
					dot.advance();
					// Particles are never removed here, and each gains one unit of downward speed
					// per tick until duration.
					dot.velY++;
				}
				if (this.frame >= this.duration)
				{
					finish();
					return;
				}
				break;
			default:
				// Any other kind simply ends at duration.
				if (this.frame >= this.duration)
				{
					finish();
				}
				break;
		}
	}
}
