/*
 * Configures a visual effect actor when it starts. configureState switches on kindId and, for each
 * effect type, sets up to four sprite layers, a lifetime in ticks, a draw mode, a velocity, a
 * position and a step, with the byte field kind choosing a variant within the type. Some types
 * scale their position into fixed-point units (×100 or ×1000) before spawning particles or shards.
 * Others aim at targetX/targetY through aimAt, and several chain further effects through
 * Screen.addEffect. Types that read target or owner need those set before the call, and many types
 * hand their setup to a dedicated initKind method.
 */
package game6;

public final class EffectPainter extends Actor2 {
	/**
	 * Variant within the effect type. Most cases branch on it. Case 17 uses it directly as the
	 * lifetime, case 123 clamps it to at most 3, and case 11 overwrites it with the sprite id it
	 * picks.
	 */
	private byte kind = 0;
	/**
	 * Per-instance particle list that cases 11, 95, 111 and 146 fill during setup; each Particle
	 * carries its own position, velocity, lifetime or frame.
	 */
	private ParticleList particles = new ParticleList();
	private ParticleList effects = new ParticleList();
	/**
	 * Starting frame offset. Case 13 randomises it within the primary sprite's frame count and
	 * case 20 uses Rng.nextInt(8); other types leave it at 0.
	 */
	private int frameOffset = 0;
	private int gridIndex = 0;
	private int anchor;
	/**
	 * Player the effect attaches to. Cases 13, 27, 39, 40, 55 and 56 check it for null. Cases 149
	 * to 153, 156 and 158 dereference it unchecked, so those types require it to be set
	 * beforehand.
	 */
	private Player3 target;
	private boolean active = true;
	/**
	 * Per-tick frame list. Where lifetime is set to its length (cases 88, 124, 125, 139, 142),
	 * each tick of life maps to exactly one entry.
	 */
	private int[] frameSequence;
	/**
	 * Rows of frame indices, one row per tick, used by case 136; an empty row lists no frame for
	 * that tick.
	 */
	private int[][] patterns;
	private long startTime;
	private int counter;
	private int[] cells;
	private int colorIndex = 0;
	private int[] frameTable;
	private int frame;
	private static int[][] angleTable;
	private int[] palette;
	/**
	 * For the shard types 30, 85, 144 and 145, paletteIndex copies kind, and count, limit and
	 * colorIndex hold the values passed on to spawnShards.
	 */
	private int paletteIndex;
	private int count;
	private int limit;

	// Sets sprites, lifetime and motion for the current effect kind.
	private void configureState() {
		// deltaX and deltaY are taken before the switch, so case 23 aims with the offset from the
		// position as it was on entry, not from any position initKind23 sets. Cases 13 and 27
		// compute their own offsets after refreshing the target point.
		int deltaX = targetX - posX;
		int deltaY = targetY - posY;
		// Each case either returns or breaks after its setup. Nothing follows the switch, so both
		// exits behave alike. Types 43, 67, 94 and 165, and any value outside 0 to 170, reach
		// default and change nothing, as does case 129.
		switch (kindId) {
			case 0:
				drawMode = 2;
				this.lifetime = 6;
				primary = new Sprite(3, 30, 50);
				return;
			case 1:
				drawMode = 1;
				this.lifetime = 4;
				primary = new Sprite(6, 38, 38);
				return;
			case 2:
				primary = new Sprite(195, 40, 27, 40, 27);
				secondary = new Sprite(32, 45, 45, 34, 34);
				this.lifetime = 5;
				return;
			case 3:
				primary = new Sprite(18, 20, 21);
				drawMode = 1;
				this.lifetime = 4;
				return;
			case 4:
				primary = new Sprite(19, 50, 54, 35, 38);
				// Any positive kind swaps to sprite 107 and spawns effect 47 at the same spot with
				// kind reduced by one, so kind 3 passes 2. A kind of 0 or below keeps sprite 19
				// and spawns nothing.
				if (kind > 0) {
					primary = new Sprite(107, 50, 54, 38, 41);
					Screen.addEffect((short) 47, (byte) (kind - 1), posX, posY, facing, owner);
				}
				drawMode = 1;
				this.lifetime = 5;
				return;
			case 5:
				primary = new Sprite(21, 20, 21);
				drawMode = 1;
				this.lifetime = 4;
				return;
			case 6:
				// step 100 matches the scaling below, where posX and posY are multiplied by 100
				// (37 becomes 3700), so initPattern2 and later motion work in hundredths of the
				// original unit.
				step = 100;
				primary = new Sprite(298, 24, 24, 6);
				// Kind 1 adds a secondary layer. Kinds 2 and 3 also switch the primary to sprite
				// 299, and kind 3 adds a tertiary layer. Every other kind keeps only sprite 298.
				if (kind == 1 || kind == 2 || kind == 3) {
					if (kind == 2 || kind == 3) {
						primary = new Sprite(299, 26, 26, 2);
					}
					secondary = new Sprite(27, 24, 24);
					if (kind == 3) {
						tertiary = new Sprite(326, 26, 26, 3);
					}
				}
				// variant is copied only when an owner exists; otherwise it keeps whatever value
				// it already had.
				if (owner != null) {
					variant = owner.effectVariant;
				}
				drawMode = 1;
				this.lifetime = Rng.range(12, 20);
				posX *= 100;
				posY *= 100;
				initPattern2();
				return;
			case 7:
				// player comes from owner and is dereferenced below without a check, so this type
				// needs a non-null owner. The final posY is the player's mid-height, e.g. y 200
				// and height 40 give 180.
				player = owner;
				primary = new Sprite(12, 15, 15);
				step = 24;
				this.lifetime = 20;
				posY -= 6;
				// The effect is shifted 20 to the left for facing 0 and 20 to the right for any
				// other facing.
				if (facing == 0) {
					posX -= 20;
				} else {
					posX += 20;
				}
				posY = player.y - player.height / 2;
				return;
			case 8:
				primary = new Sprite(30, 38, 38);
				drawMode = 2;
				this.lifetime = 6;
				return;
			case 9:
				primary = new Sprite(34, 62, 64, 45, 46);
				drawMode = 2;
				this.lifetime = 6;
				return;
			case 10:
				primary = new Sprite(15 + Rng.nextInt(3), 55, 55, 40, 40);
				drawMode = 2;
				this.lifetime = 6;
				return;
			case 11: {
				// Picks sprite 14 or 16 depending on whether Rng.nextInt(2) yields 0 or 1, and
				// stores the id in kind, replacing the caller's variant. Sprite 14 uses the
				// three-argument Sprite form and 16 the five-argument one. The sprite goes on a
				// particle rather than on primary, and effect 93 is spawned alongside it.
				kind = (byte) (14 + (Rng.nextInt(2) << 1));
				Particle particle = new Particle();
				particle.x = posX;
				particle.y = posY;
				particle.lifetime = 6;
				if (kind == 14) {
					particle.sprite = new Sprite(kind, 55, 55);
				} else {
					particle.sprite = new Sprite(kind, 55, 55, 40, 40);
				}
				particles.add(particle);
				drawMode = 2;
				this.lifetime = 6;
				Screen.addEffect((short) 93, 0, posX, posY, facing, owner);
				return;
			}
			case 12:
				primary = new Sprite(36, 28, 28);
				if (kind == 1) {
					primary = new Sprite(106, 28, 28);
					Screen.addEffect((short) 36, 0, posX, posY, facing, owner);
				}
				drawMode = 2;
				this.lifetime = 6;
				return;
			case 13: {
				// Refreshes the target point to the target's mid-height before aiming, so aimAt
				// receives the live offset. Without a target, the stored targetX/targetY are used.
				if (target != null) {
					targetX = target.x;
					targetY = target.y - target.height / 2;
				}
				int dx = targetX - posX;
				int dy = targetY - posY;
				// Kinds 3 and 4 get three layers, and kind 4 swaps the primary to sprite 318.
				// Kinds 1 and 2 add a secondary layer, kind 2 also a tertiary one, and all other
				// kinds get only sprite 44.
				if (kind == 3 || kind == 4) {
					secondary = new Sprite(69, 14, 48);
					tertiary = new Sprite(27, 24, 32);
					primary = new Sprite(275, 35, 25);
					if (kind == 4) {
						primary = new Sprite(318, 35, 25);
					}
				} else {
					if (kind == 1 || kind == 2) {
						secondary = new Sprite(69, 14, 48);
						if (kind == 2) {
							tertiary = new Sprite(27, 24, 32);
						}
					}
					primary = new Sprite(44, 25, 15);
				}
				drawMode = 1;
				step = 12;
				aimAt(dx, dy, null);
				// Every branch above assigns primary, so frameCount is available here to pick a
				// random starting frame.
				frameOffset = Rng.nextInt(primary.frameCount);
				return;
			}
			case 14:
				primary = new Sprite(42, 53, 48);
				vy = 4;
				this.lifetime = 4;
				drawMode = 2;
				return;
			case 15:
				player = owner;
				this.lifetime = 15;
				return;
			case 16:
				this.lifetime = 3;
				// A negative kind selects the taller sprite 301; zero and positive kinds use
				// sprite 300.
				if (kind < 0) {
					primary = new Sprite(301, 80, 32, 3);
				} else {
					primary = new Sprite(300, 80, 25, 3);
				}
				if (owner != null) {
					variant = owner.effectVariant;
				}
				drawMode = 2;
				// Moves left at speed 4 by default and right only when facing is 2.
				vx = -4;
				if (facing == 2) {
					vx = 4;
					return;
				}
				break;
			case 17:
				primary = new Sprite(39, 53, 28);
				// Lifetime equals kind, so the caller's kind is the duration in ticks; a zero or
				// negative kind gives a non-positive lifetime.
				this.lifetime = kind;
				flip = -1;
				return;
			case 18:
				primary = new Sprite(33, 62, 42, 40, 27);
				this.lifetime = 10;
				drawMode = 2;
				vy = -2;
				return;
			case 19:
				// Only kinds 0 and 1 assign sprites here; any other kind leaves both layers as
				// they were.
				if (kind == 0) {
					primary = new Sprite(14, 55, 55);
					secondary = new Sprite(15, 55, 55, 40, 40);
				} else if (kind == 1) {
					primary = new Sprite(16, 55, 55, 40, 40);
					secondary = new Sprite(17, 55, 55, 40, 40);
				}
				this.lifetime = 8;
				drawMode = 2;
				return;
			case 20:
				primary = new Sprite(49, 70, 70, 50, 50);
				drawMode = 2;
				this.lifetime = 6;
				frameOffset = Rng.nextInt(8);
				return;
			case 21:
				initKind21();
				return;
			case 22:
				initKind22();
				return;
			case 23: {
				// step is set before initKind23 and aimAt run, and the aim uses the entry offsets
				// deltaX/deltaY.
				step = 14;
				initKind23();
				aimAt(deltaX, deltaY, null);
				return;
			}
			case 24:
				initKind24();
				return;
			case 25:
				if (kind == 4) {
					primary = new Sprite(281, 29, 50);
				} else {
					primary = new Sprite(68, 28, 44);
					if (kind == 1 || kind == 2 || kind == 3) {
						secondary = new Sprite(69, 14, 48);
						if (kind == 2 || kind == 3) {
							tertiary = new Sprite(27, 24, 32);
						}
					}
				}
				// startX sits 5 to one side: posX 100 gives 95, or 105 when facing is 0.
				startX = posX - 5;
				if (facing == 0) {
					startX = posX + 5;
				}
				drawMode = 2;
				this.lifetime = 6;
				if (kind == 3) {
					this.lifetime = 4;
					return;
				}
				break;
			case 26: {
				if (kind == 2) {
					primary = new Sprite(278, 70, 70);
				} else if (kind == 3) {
					primary = new Sprite(279, 70, 70);
				} else {
					primary = new Sprite(70, 52, 60, 36, 41);
				}
				drawMode = 1;
				this.lifetime = 6;
				// Five frame entries against a lifetime of 6; kind 1 shortens both, to three
				// entries and 4 ticks.
				frameSequence = new int[]{0, 1, 2, 0, 3};
				if (kind == 1) {
					this.lifetime = 4;
					frameSequence = new int[]{0, 2, 0};
					return;
				}
				break;
			}
			case 27: {
				// Unlike case 13, the target point is the target's y itself, with no height
				// offset.
				if (target != null) {
					targetX = target.x;
					targetY = target.y;
				}
				int dx = targetX - posX;
				int dy = targetY - posY;
				primary = new Sprite(72, 32, 60);
				secondary = new Sprite(27, 24, 32);
				drawMode = 2;
				step = 12;
				aimAt(dx, dy, null);
				return;
			}
			case 28:
				drawMode = 1;
				primary = new Sprite(9, 63, 21);
				this.lifetime = 24;
				vy = -3;
				// This case reads the player field, not owner, and guards it; with no player, the
				// spawn position stays as given.
				if (player != null) {
					posX = player.x;
					posY = player.y - player.height / 2;
				}
				Screen.addEffect((short) 50, 0, posX, posY, facing, owner);
				return;
			case 29:
				startX = posX;
				startY = posY;
				this.lifetime = 20;
				primary = new Sprite(74, 60, 74);
				secondary = new Sprite(75, 82, 25);
				tertiary = new Sprite(18, 20, 21);
				return;
			case 30:
				paletteIndex = kind;
				// Shard types keep their origin in thousandths, so posX 12 gives startX 12000.
				// spawnShards then receives step, count, limit, an extra argument (0 here, 10 in
				// case 85) and colorIndex.
				startX = posX * 1000;
				startY = posY * 1000;
				this.lifetime = Rng.range(4, 6);
				step = 5;
				count = 10;
				limit = 20;
				colorIndex = 4;
				spawnShards(step, count, limit, 0, colorIndex);
				return;
			case 31:
				initKind31();
				return;
			case 32:
				initKind32();
				return;
			case 33:
				this.lifetime = 8;
				player = owner;
				return;
			case 34:
				primary = new Sprite(104, 30, 30);
				drawMode = 2;
				this.lifetime = 6;
				return;
			case 35:
				primary = new Sprite(89, 28, 44);
				drawMode = 2;
				this.lifetime = 6;
				return;
			case 36:
				if (kind == 1) {
					primary = new Sprite(283, 22, 28);
				} else {
					primary = new Sprite(78, 22, 28);
				}
				vx = Rng.nextSigned(2);
				vy = -3;
				this.lifetime = Rng.range(7, 12);
				return;
			case 37:
				startX = posX;
				startY = posY;
				this.lifetime = 20;
				primary = new Sprite(69, 14, 48);
				if (kind == 1) {
					secondary = new Sprite(103, 35, 19, 35, 19);
					tertiary = new Sprite(18, 20, 21);
					return;
				}
				secondary = new Sprite(102, 35, 19);
				return;
			case 38:
				this.lifetime = 5;
				if (kind == 1) {
					primary = new Sprite(104, 30, 30);
					return;
				}
				if (kind == 2) {
					primary = new Sprite(243, 36, 36);
					return;
				}
				if (kind == 3) {
					primary = new Sprite(82, 30, 30);
					return;
				}
				primary = new Sprite(82, 30, 30);
				return;
			case 39:
				this.lifetime = 8;
				if (target != null) {
					// Places the effect 20 above the target's head: y 150 and height 40 give posY
					// 90.
					posX = target.x;
					posY = target.y - target.height - 20;
				}
				if (kind == 2) {
					primary = new Sprite(328, 38, 27);
					return;
				}
				primary = new Sprite(95, 32, 27);
				return;
			case 40:
				this.lifetime = 6;
				if (target != null) {
					posX = target.x;
					posY = target.y - target.height - 20;
				}
				if (kind == 2) {
					primary = new Sprite(328, 38, 27);
					secondary = new Sprite(329, 56, 31);
				} else {
					primary = new Sprite(95, 32, 27);
					secondary = new Sprite(97, 56, 31);
				}
				tertiary = new Sprite(96, 28, 79, 1);
				return;
			case 41:
				this.lifetime = 4;
				primary = new Sprite(93, 64, 48, 41, 31);
				return;
			case 42:
				this.lifetime = 4;
				primary = new Sprite(98, 78, 70, 56, 50);
				return;
			case 44:
				this.lifetime = 9;
				player = owner;
				return;
			case 45:
				flip = -1;
				primary = new Sprite(168, 112, 69, 89, 55);
				this.lifetime = 8;
				drawMode = 2;
				return;
			case 46:
			case 159:
				initKind46();
				return;
			case 47:
				initKind47();
				return;
			case 48:
				initKind48();
				return;
			case 49:
				initKind49();
				return;
			case 50:
				initKind50();
				return;
			case 51:
				player = owner;
				this.lifetime = 16;
				if (facing == 0) {
					posX -= 20;
				} else {
					posX += 20;
				}
				posY = player.y - player.height / 2;
				secondary = new Sprite(23, 24, 24);
				primary = new Sprite(27, 24, 24);
				return;
			case 52:
				primary = new Sprite(118, 62, 64, 47, 48);
				this.lifetime = 8;
				drawMode = 2;
				Screen.addEffect((short) 63, 0, posX, posY, facing, owner);
				return;
			case 53:
				primary = new Sprite(121, 32, 32);
				this.lifetime = 12;
				drawMode = 2;
				return;
			case 54:
				initKind54();
				return;
			case 55:
				primary = new Sprite(100, 15, 20);
				this.lifetime = 10;
				drawMode = 2;
				if (target != null) {
					posX = target.x;
					posY = target.y;
					return;
				}
				break;
			case 56:
				primary = new Sprite(8, 40, 47, 40, 47);
				this.lifetime = 4;
				// Marks the target dead unless its state is 4. With no target, only the sprite and
				// lifetime are set.
				if (target != null && target.state != 4) {
					target.dead = true;
					return;
				}
				break;
			case 57:
				primary = new Sprite(107, 50, 54, 38, 41);
				this.lifetime = 10;
				drawMode = 2;
				return;
			case 58:
				primary = new Sprite(138, 62, 64, 47, 48);
				this.lifetime = 8;
				drawMode = 2;
				Screen.addEffect((short) 63, 0, posX, posY, facing, owner);
				return;
			case 59:
				initKind59();
				return;
			case 60:
				initKind60();
				return;
			case 61:
				drawMode = 1;
				this.lifetime = 4;
				primary = new Sprite(143, 38, 38);
				return;
			case 62:
				flip = -1;
				if (GameData.mode == 2) {
					primary = new Sprite(154, 20, 15);
				} else {
					primary = new Sprite(151, 20, 15);
				}
				// Lifetime grows with horizontal distance and is forced odd. A distance of 55
				// gives 5 + 20 = 25, which stays. A distance of 60 gives 26, which becomes 27.
				this.lifetime = Rng.abs(targetX - posX) / 10 + 20;
				if (this.lifetime % 2 == 0) {
					this.lifetime++;
				}
				vx = 10;
				if (targetX < posX) {
					vx = -10;
					return;
				}
				break;
			case 63:
				flip = -1;
				// Kinds up to 2, negatives included, get a random level from Rng.nextInt(3);
				// higher kinds use kind itself as the level.
				if (kind <= 2) {
					this.level = Rng.nextInt(3);
				} else {
					this.level = kind;
				}
				primary = new Sprite(245, 25, 21, 3);
				this.lifetime = Rng.range(30, 50);
				return;
			case 64:
				if (kind == 1) {
					primary = new Sprite(279, 70, 70);
				} else {
					primary = new Sprite(169, 52, 60, 40, 46);
				}
				drawMode = 1;
				this.lifetime = 4;
				return;
			case 65:
				primary = new Sprite(171, 153, 84, 100, 54);
				drawMode = 2;
				this.lifetime = 8;
				flip = -1;
				return;
			case 66:
				flip = -1;
				primary = new Sprite(226, 13, 11, 3);
				this.lifetime = Rng.range(15, 20);
				return;
			case 68:
				primary = new Sprite(177, 48, 56, 40, 47);
				this.lifetime = 8;
				drawMode = 2;
				Screen.addEffect((short) 59, 0, posX, posY - 10, facing, owner);
				return;
			case 69:
				// sourceId records Game.time at setup, and timeLimit is set to 3000 after the
				// sparks are spawned.
				sourceId = Game.time;
				spawnSparks(2);
				timeLimit = 3000;
				return;
			case 70:
				this.lifetime = 40;
				spawnSparks(5);
				return;
			case 71:
				primary = new Sprite(190, 30, 30);
				this.lifetime = 6;
				drawMode = 2;
				return;
			case 72:
				this.lifetime = 3;
				primary = new Sprite(191, 60, 17);
				drawMode = 2;
				vx = -3;
				if (facing == 2) {
					vx = 3;
					return;
				}
				break;
			case 73:
				step = 2;
				// Lifetime is the horizontal distance divided by step, plus one. An offset of -9
				// gives 4 + 1 = 5, and a zero distance still gives 1.
				this.lifetime = Rng.abs(targetX - posX) / step + 1;
				return;
			case 74:
				step = 2;
				this.lifetime = Rng.abs(targetX - posX) / step + 1;
				flip = -1;
				return;
			case 75: {
				step = 5;
				primary = new Sprite(192, 25, 25);
				secondary = new Sprite(51, 9, 9);
				tertiary = new Sprite(52, 5, 5);
				aimAt(targetX - posX, targetY - posY, null);
				return;
			}
			case 76:
				initKind76();
				return;
			case 77:
				drawMode = 2;
				primary = new Sprite(85, 34, 34, 28, 28);
				this.lifetime = 12;
				return;
			case 78: {
				step = 8;
				primary = new Sprite(192, 25, 25);
				secondary = new Sprite(51, 9, 9);
				tertiary = new Sprite(52, 5, 5);
				aimAt(targetX - posX, targetY - posY, null);
				return;
			}
			case 79:
				// The level-up image is loaded once into SpriteCache.levelUp and then shared by
				// every later instance of this type.
				if (SpriteCache.levelUp == null) {
					SpriteCache.levelUp = new Sprite(ResourceLoader.load("/interface/levelup.png"), 115, 35);
				}
				primary = SpriteCache.levelUp;
				vy = -3;
				// Java's remainder keeps the sign, so a negative odd kind such as -1 fails this
				// test and keeps vy at -3.
				if (kind % 2 == 1) {
					vy = -2;
				}
				this.lifetime = 18;
				this.level = kind;
				return;
			case 80:
				primary = new Sprite(11, 40, 50);
				this.lifetime = 4;
				drawMode = 2;
				return;
			case 81:
				primary = new Sprite(106, 28, 28);
				this.lifetime = 6;
				drawMode = 2;
				return;
			case 82:
				primary = new Sprite(198, 40, 40);
				secondary = new Sprite(85, 34, 34, 28, 28);
				this.lifetime = 6;
				drawMode = 2;
				return;
			case 83:
				initKind83();
				return;
			case 84:
				initKind84();
				return;
			case 85:
				paletteIndex = kind;
				startX = posX * 1000;
				startY = posY * 1000;
				this.lifetime = Rng.range(4, 6);
				step = 5;
				count = 10;
				limit = 20;
				colorIndex = 4;
				spawnShards(step, count, limit, 10, colorIndex);
				// Unlike case 30, this variant also assigns two sprite layers after spawning its
				// shards.
				primary = new Sprite(51, 9, 9);
				secondary = new Sprite(52, 5, 5);
				return;
			case 86:
				drawMode = 2;
				this.lifetime = 6;
				primary = new Sprite(84, 64, 40);
				return;
			case 87:
				step = 100;
				primary = new Sprite(80, 30, 15);
				drawMode = 2;
				this.lifetime = Rng.range(6, 12);
				posX *= 100;
				posY *= 100;
				initPattern2();
				return;
			case 88:
				primary = new Sprite(46, 70, 100, 49, 70);
				// Twenty-one entries give a lifetime of 21, with frame 2 held for seven ticks in
				// the middle.
				frameSequence = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4, 4, 4};
				this.lifetime = frameSequence.length;
				Screen.addEffect((short) 17, Rng.range(20, 30), posX, posY, facing, owner);
				return;
			case 89:
				primary = new Sprite(34, 62, 64, 45, 46);
				this.lifetime = 6;
				drawMode = 2;
				return;
			case 90:
				if (kind == 1) {
					primary = new Sprite(195, 40, 27, 40, 27);
				} else {
					primary = new Sprite(26, 40, 20);
				}
				drawMode = 2;
				this.lifetime = 4;
				return;
			case 91:
				this.lifetime = 4;
				frameSequence = new int[]{4, 3, 2, 0};
				primary = new Sprite(121, 32, 32);
				return;
			case 92:
				this.lifetime = 4;
				frameSequence = new int[]{4, 4, 5, 5};
				primary = new Sprite(85, 34, 34, 28, 28);
				return;
			case 93:
				initKind93();
				return;
			case 95: {
				int particleCount = Rng.range(5, 8);
				for (int n = 0; n < particleCount; n++) {
					Particle particle = new Particle(Rng.nextSigned(20), Rng.nextInt(10));
					particle.baseY = particle.y;
					particle.vy = -Rng.range(2, 4);
					particles.add(particle);
				}
				return;
			}
			case 96:
				initKind96();
				return;
			case 97:
				initKind97();
				return;
			case 98:
				primary = new Sprite(92, 64, 126, 45, 89, 1);
				secondary = new Sprite(99, 32, 32);
				this.lifetime = 16;
				return;
			case 99:
				primary = new Sprite(201, 64, 50, 45, 35);
				secondary = new Sprite(202, 40, 92, 30, 69, 1);
				tertiary = new Sprite(99, 32, 32);
				this.lifetime = 12;
				return;
			case 100:
				primary = new Sprite(144, 37, 55);
				drawMode = 3;
				this.lifetime = 6;
				return;
			case 101:
				initKind101();
				return;
			case 102:
				initKind102();
				return;
			case 103:
				initKind103();
				return;
			case 104:
				initKind104();
				return;
			case 105:
				initKind105();
				return;
			case 106:
				this.lifetime = 10;
				primary = new Sprite(101, 40, 47);
				return;
			case 107:
				initKind59();
				return;
			case 108:
				// finished is set when Game.skipEffects() is true, but the setup below still runs
				// in full.
				if (Game.skipEffects()) {
					finished = true;
				}
				initKind108();
				return;
			case 109:
				if (Game.skipEffects()) {
					finished = true;
				}
				primary = new Sprite(223, 19, 15);
				drawMode = 2;
				// Lifetime is the frame count times drawMode 2, so 5 frames give 10 ticks. posY is
				// raised by the sprite height, and posX moves left by the sprite width only when
				// facing is 2.
				this.lifetime = primary.frameCount * drawMode;
				posY -= primary.height;
				if (facing == 2) {
					posX -= primary.width;
					return;
				}
				break;
			case 110:
			case 115:
				if (Game.skipEffects()) {
					finished = true;
				}
				initKind59();
				return;
			case 111:
				this.lifetime = 60;
				primary = new Sprite(238, 30, 73);
				secondary = new Sprite(67, 3, 25, 1);
				tertiary = new Sprite(239, 38, 22, 38, 22);
				for (int n = 0; n < 3; n++) {
					// secondary is assigned above, before this loop, because each of the three
					// particles reads its frame count to pick a random starting frame.
					Particle particle = new Particle(Rng.nextSigned(20), -5 + Rng.nextInt(10));
					particle.vy = -Rng.range(12, 20);
					particle.frame = Rng.nextInt(secondary.frameCount);
					particles.add(particle);
				}
				return;
			case 112:
				flip = -1;
				primary = new Sprite(246, 49, 21, 35, 15, 4);
				this.lifetime = 40;
				return;
			case 113:
				primary = new Sprite(252, 62, 64, 40, 41);
				secondary = new Sprite(174, 40, 40, 4);
				step = 12;
				// Kind 2 uses a step of 14 instead of 12. phase starts at a random
				// Rng.nextInt(90).
				if (kind == 2) {
					step = 14;
				}
				this.lifetime = 10;
				phase = Rng.nextInt(90);
				return;
			case 114:
				// Unlike cases 16, 72, 132 and 135, which test facing == 2, this test is on facing
				// == 0. Any facing other than 0 and 2 therefore moves right here but left there.
				vx = 3;
				if (facing == 0) {
					vx = -3;
				}
				primary = new Sprite(259, 30, 14);
				this.lifetime = 4;
				drawMode = 2;
				return;
			case 116:
				if (kind == 1) {
					flip = -1;
				}
				primary = new Sprite(268, 24, 32);
				this.lifetime = 20;
				return;
			case 117:
				flip = -1;
				primary = new Sprite(269, 24, 10);
				if (Rng.nextInt(3) == 0) {
					this.level = 1;
				}
				this.lifetime = Rng.range(16, 30);
				return;
			case 118:
				primary = new Sprite(144, 37, 55);
				drawMode = 3;
				this.lifetime = 6;
				return;
			case 119:
				initKind119();
				return;
			case 120:
				initKind120();
				return;
			case 121:
				frameSequence = new int[]{-1448732, -659216, -198408, -1, -1};
				this.lifetime = 16;
				return;
			case 122:
				this.lifetime = 10;
				drawMode = 2;
				primary = new Sprite(289, 60, 60, 3);
				return;
			case 123:
				this.lifetime = 8;
				drawMode = 2;
				primary = new Sprite(290, 60, 60, 4);
				// Kinds above 3 are clamped to 3; lower values, negatives included, pass through
				// unchanged.
				if (kind > 3) {
					kind = 3;
					return;
				}
				break;
			case 124:
				primary = new Sprite(246, 49, 21, 4);
				// Twenty-eight entries, so the lifetime is 28 ticks, with frame 5 held through the
				// middle.
				frameSequence = new int[]{3, 1, 0, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 0, 1, 2, 3};
				this.lifetime = frameSequence.length;
				flip = -1;
				return;
			case 125:
				frameSequence = new int[]{0, 1, 2, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 2, 1, 0};
				this.lifetime = frameSequence.length;
				primary = new Sprite(294, 57, 57, 3);
				return;
			case 126:
				initKind126();
				return;
			case 127:
				initKind127();
				return;
			case 128:
				initKind128();
				return;
			case 129:
				return;
			case 130:
				initKind130();
				return;
			case 131:
				primary = new Sprite(306, 38, 22, 3);
				return;
			case 132:
				primary = new Sprite(309, 78, 70, 4);
				if (kind == 0) {
					this.lifetime = 4;
					drawMode = 1;
					vx = -6;
					if (facing == 2) {
						vx = 6;
						return;
					}
					break;
				}
				this.lifetime = 16;
				drawMode = 1;
				vx = -16;
				if (facing == 2) {
					vx = 16;
					return;
				}
				break;
			case 133:
				if (kind == 1) {
					primary = new Sprite(314, 96, 39);
				} else {
					primary = new Sprite(312, 121, 77);
				}
				this.lifetime = 30;
				flip = -1;
				return;
			case 134:
				primary = new Sprite(314, 96, 39);
				secondary = new Sprite(315, 77, 54, 3);
				this.lifetime = 30;
				flip = -1;
				return;
			case 135:
				primary = new Sprite(320, 62, 44);
				this.lifetime = 4;
				drawMode = 2;
				vx = -20;
				if (facing == 2) {
					vx = 20;
					return;
				}
				break;
			case 136:
				primary = new Sprite(321, 52, 70, 3);
				drawMode = 1;
				// Twenty rows give a lifetime of 20; each tick draws the frames listed in its row.
				patterns = new int[][]{
					{0}, {3}, {}, {}, {}, {1}, {4}, {}, {}, {}, {2}, {5}, {},
					{3, 2, 1}, {0, 2, 4}, {3, 5, 4}, {},
					{3, 2, 1}, {0, 2, 4}, {3, 5, 4}
				};
				this.lifetime = patterns.length;
				return;
			case 137:
				initKind137();
				return;
			case 138:
				this.lifetime = 5;
				primary = new Sprite(243, 36, 36, 4);
				return;
			case 139:
				primary = new Sprite(327, 38, 198, 1);
				// Nine entries, one per tick, with -1 entries placed among frame indices 0 to 3.
				frameSequence = new int[]{0, 0, -1, 1, -1, 2, 2, -1, 3};
				this.lifetime = frameSequence.length;
				return;
			case 140:
			case 167:
				initKind140();
				return;
			case 141:
				// kind is stored as spriteVariant and passed into the Sprite constructor.
				spriteVariant = kind;
				primary = new Sprite(335, 80, 80, (byte) 2, spriteVariant);
				this.lifetime = 8;
				drawMode = 2;
				return;
			case 142:
				primary = new Sprite(46, 70, 100, 49, 70);
				if (kind == 1) {
					frameSequence = new int[]{0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 4};
				} else {
					frameSequence = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4};
				}
				this.lifetime = frameSequence.length;
				Screen.addEffect((short) 17, Rng.range(20, 30), posX, posY, facing, owner);
				return;
			case 143:
				// Only kinds 0 to 11 map to a sprite, e.g. kind 5 gives sprite 343. Any other kind
				// marks the effect finished at once.
				if (kind >= 0 && kind <= 11) {
					primary = new Sprite(338 + kind, 1);
					this.lifetime = 30;
					vy = -9 + Rng.nextSigned(3);
					return;
				}
				finished = true;
				return;
			case 144:
				paletteIndex = kind;
				flip = -1;
				startX = posX * 1000;
				startY = posY * 1000;
				this.lifetime = Rng.range(4, 6);
				step = 7;
				count = 15;
				limit = 20;
				colorIndex = 8;
				spawnShards(step, count, limit, 0, colorIndex);
				return;
			case 145:
				paletteIndex = kind;
				flip = -1;
				startX = posX * 1000;
				startY = posY * 1000;
				this.lifetime = Rng.range(4, 6);
				step = 5;
				count = 10;
				limit = 15;
				colorIndex = 4;
				spawnShards(step, count, limit, 0, colorIndex);
				return;
			case 146: {
				primary = new Sprite(85, 34, 34, 28, 28);
				// Four particles spread at speed 7: angle starts at 30 and grows by 120, 60, then
				// 120, giving 30, 150, 210 and 330. The second loop adds four at speed 12 along 0,
				// 90, 180 and 270.
				int angle = 30;
				for (int n = 0; n < 4; n++) {
					Particle particle = new Particle(posX * 1000, posY * 1000);
					particle.vx = Rng.cos(angle) * 7;
					particle.vy = Rng.sin(angle) * 7;
					particles.add(particle);
					if (n != 0 && n != 2) {
						angle += 60;
					} else {
						angle += 120;
					}
				}
				int crossAngle = 0;
				for (int n = 0; n < 4; n++) {
					Particle particle = new Particle(posX * 1000, posY * 1000);
					particle.vx = Rng.cos(crossAngle) * 12;
					particle.vy = Rng.sin(crossAngle) * 12;
					particles.add(particle);
					crossAngle += 90;
				}
				this.lifetime = 10;
				return;
			}
			case 147:
				initKind147();
				return;
			case 148:
				primary = new Sprite(312, 121, 77);
				this.lifetime = 20;
				flip = -1;
				return;
			case 149:
				primary = new Sprite(327, 38, 198, 1);
				this.lifetime = 4;
				drawMode = 1;
				// target is read without a null check here and in the next few types.
				posY = target.y;
				return;
			case 150:
				primary = new Sprite(367, 35, 14);
				this.lifetime = 1000;
				drawMode = 2;
				posY = target.y - target.height;
				return;
			case 151:
				primary = new Sprite(87, 35, 35, 5);
				this.lifetime = 5;
				drawMode = 1;
				posY = target.y - target.height / 2;
				return;
			case 152:
				primary = new Sprite(368, 56, 92);
				this.lifetime = 1000;
				frameSequence = new int[]{-1, -1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1};
				posY = target.y + 4;
				return;
			case 153: {
				primary = new Sprite(369, 37, 59);
				secondary = new Sprite(370, 14, 16);
				tertiary = new Sprite(221, 5, 5, 4);
				this.lifetime = 250;
				// Sets the target's state to 2 and replaces its skillCast with a new one bound to
				// the target. posX sits 3 to the right of the target, or 3 to the left when the
				// target's direction is 0.
				target.state = 2;
				Skill skill = new Skill((short) 9999, (short) 256);
				target.skillCast = new SkillCast(skill, target, null);
				posX = target.x + 3;
				if (target.direction == 0) {
					posX = target.x - 3;
					return;
				}
				break;
			}
			case 154:
			case 155:
				initKind154();
				return;
			case 156:
				primary = new Sprite(381, 64, 35);
				vy = -6;
				posY = target.y - target.height;
				startY = 0;
				this.lifetime = 1000;
				return;
			case 157:
				primary = new Sprite(382, 58, 80, 3);
				vx = Rng.nextInt(3);
				if (facing == 0) {
					vx = -vx;
				}
				// % binds tighter than <<, so posY drops by twice (frameCounter % 10); a
				// frameCounter of 27 gives 7 << 1 = 14.
				posY -= Game.frameCounter % 10 << 1;
				this.lifetime = 15;
				spin = Rng.nextInt(4);
				flip = -1;
				return;
			case 158: {
				// Facing is copied from the target. Target x 100 and facing 2 give posX 125 and
				// startX 111, while facing 0 gives posX 75 and startX 89.
				facing = (byte) target.direction;
				primary = new Sprite(385, 15, 27);
				secondary = new Sprite(386, 12, 22);
				tertiary = new Sprite(221, 5, 5, 4);
				quaternary = new Sprite(18, 20, 21);
				this.lifetime = 130;
				target.state = 2;
				Skill skill = new Skill((short) 9999, (short) 257);
				posY -= 15;
				target.skillCast = new SkillCast(skill, target, null);
				posX = target.x + 25;
				startX = posX - 14;
				if (facing == 0) {
					posX = target.x - 25;
					startX = posX + 14;
				}
				startY = posY;
				// sideSign is -1 only when facing is 2; every other facing gives 1.
				sideSign = 1;
				if (facing == 2) {
					sideSign = -1;
					return;
				}
				break;
			}
			case 160:
				initKind160();
				return;
			case 161:
				initKind161();
				return;
			case 162:
				initKind162();
				return;
			case 163:
				primary = new Sprite(392, 101, 44);
				flip = -1;
				this.lifetime = 190;
				// startY sits 24 below posY, and sourceId records Game.time at setup.
				startX = posX;
				startY = posY + 24;
				sourceId = Game.time;
				break;
			case 164:
				// Loads the image directly from a resource path instead of using a numeric sprite
				// id.
				primary = new Sprite(ResourceLoader.load("/eff/n0.png"), 40, 31);
				spawnRadial2();
				flip = -1;
				return;
			case 166:
				primary = new Sprite(ResourceLoader.load("/eff/g42.png"), 24, 24);
				return;
			case 168:
				initKind168();
				return;
			case 169:
				initKind169();
				return;
			case 170:
				primary = new Sprite(ResourceLoader.load("/eff/eff_zoro_1a.png"), 8);
				this.lifetime = 16;
				flip = -1;
				return;
			default:
				break;
		}
	}

}
