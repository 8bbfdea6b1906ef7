/*
 * Runs the locally controlled character: static fields hold state shared across the session (bags,
 * skill slot grid, cooldown map, auto-play settings, quest list). `cinitclone` fills these fields
 * with defaults when the class loads, and `clears` nulls them again. Each frame `tick` handles
 * blocking statuses, path following and position sync to the server. It then picks a target,
 * drinks potions, auto-attacks with retreat to an anchor point, picks up drops, decays cooldowns,
 * animates gold and steps a small AI state machine before `super.tick`. `handleInput` turns keys
 * into velocity, skill slot use and menu commands. Manual and automatic skill use both end in
 * `castSkill`, which builds a target list and runs an `Action` held in `pendingTrade`.
 */
package game7;

import java.util.Enumeration;

public final class Player extends PlayerCharacter {
	/**
	 * Set true when the class loads and cleared by `clears`. `tick` sets it back to true on the
	 * first frame without a path and records the sync origin there; `handleInput` moves the player
	 * only while it is true.
	 */
	public static boolean initialized;
	/**
	 * While true, `useSkillSlot` queues and sends ghost inputs instead of acting, all automation
	 * in `tick` is skipped, the name tag is hidden and `idleFrame` pins the idle frame to 0.
	 */
	public static boolean inputLocked;
	/**
	 * 0 turns auto-play off; `setAutoMode(true)` copies `defaultMode` in. A value of 2 makes the
	 * auto-attack loop try a single slot per pass.
	 */
	public static byte autoMode;
	/**
	 * Row of `skillSlots` that every slot lookup in this class indexes.
	 */
	public static byte activeRow;
	/**
	 * When 1, `tick` scans `Loader.skillTable` every fifth frame and casts the first usable
	 * enabled skill.
	 */
	public static byte mode3;
	public static byte defaultMode;
	/**
	 * When nonzero and health is zero, `tick` sends a revive request each time `ghostTimer` runs
	 * out.
	 */
	public static byte ghostMode;
	public static byte lastSelection;
	/**
	 * Counts `moveVertical2` scans that found no target; reset to 0 when one is found.
	 */
	private int noTargetTicks = 0;
	public static int attackRange;
	public static int pendingCount;
	public static int levelLimit;
	public static int statusFlag;
	public static ObjectList inventory3;
	public static ObjectList chest;
	public static ObjectList clanInventory;
	public static ObjectList maxLevelAttributes;
	/**
	 * `canAttack` checks these serials when own `pvpMode` is 1. `tick` replaces the array with a
	 * copy of `pendingTargetIds` whenever that field is set.
	 */
	public static short[] targetIds;
	public static short[] pendingTargetIds;
	public static byte[] buttonStates;
	public static byte[] axisStates;
	/**
	 * Two rows of six tiles, built in the constructor; each tile holds a skill or an item.
	 */
	public static MapTile[][] skillSlots;
	/**
	 * Six touch-mode slots filled by `rebuildQuickSlots` with self-targeted skills.
	 */
	public static MapTile[] quickSlots;
	/**
	 * Maps keys to `PlayerFlags` cooldowns whose `remaining` time `tick` decreases by the wall
	 * time elapsed.
	 */
	public static VariableMap variables;
	public static Slot[] spells;
	public static short[] levelCaps;
	public static ObjectList skillList;
	public static ObjectList questList;
	public static ObjectList ghostInputs;
	public static ObjectList uniforms;
	public static byte cooldownState;
	public static byte sceneLevel;
	public static byte unusedByte;
	public static String playerName;
	public static String logText;
	public static boolean disconnected;
	public static short targetIndex;
	public static short selectedIndex;
	public static Task activeQuest;
	public static ItemSlot[] hotkeys;
	public static int mapSlot;
	public static int inventorySize;
	public static int actionCooldown;
	public static int equipSlot;
	public static int bonusHp;
	public static short bonusMp;
	public static short bonusAtk;
	public static short bonusDef;
	public static short bonusAgi;
	public static short bonusInt;
	public static short bonusSpare;
	public static ObjectList party;
	public static ObjectList friends;
	public static ObjectList events;
	private static boolean warmedUp;
	private static int warmupTicks;
	public static int[][] slotCategories;
	public static String[] labels;
	public static boolean autoSkills;
	public static boolean autoAttack;
	/**
	 * Anchor position saved by `setAutoMode` when auto-play turns on. Auto-play retreats toward
	 * it, and `aiState` walks back to it.
	 */
	public static int targetX5;
	public static int targetY5;
	/**
	 * True while auto-play walks back to the anchor; the attack loop pauses meanwhile.
	 */
	private static boolean retreating;
	/**
	 * Base distance from the anchor, in pixels, beyond which auto-play considers retreating.
	 */
	private static int aggroRange;
	public static short bonusBase;
	public static short bonusExtra;
	/**
	 * Parts per thousand cut from non-fixed cooldowns, recomputed by `updateBonuses`.
	 */
	private static short discountPermille;
	/**
	 * Countdown in ticks between revive requests while dead in ghost mode.
	 */
	private static short ghostTimer;
	/**
	 * Parts per thousand added to every mana cost through `applyLevelBoost`.
	 */
	public static short levelBoost;
	/**
	 * Follower built by `moveHorizontal` from the first party member's actor and drawn around the
	 * player.
	 */
	public static Follower pet;
	/**
	 * Lane indices used by `updateMovement2`. `facing3` is the lane wanted and `lastFacing` the
	 * lane reached; the turn logic keeps both within 0..3.
	 */
	public int facing3 = 2;
	public int lastFacing = 2;
	private int moveTimer = 0;
	private int turnCooldown = 0;
	public int idleTicks = 0;
	public int walkState = 0;
	public static boolean turnPending;
	/**
	 * Progress of the lane and runner modes. The values used are 0, 1, 2, 11, 12 and 22, advanced
	 * by `updateMovement2` and `moveMovement`.
	 */
	public static int patrolPhase;
	public int actionState = 0;
	/**
	 * Cached potions for kind 1 (health) and kind 2 (mana). Each is searched again when it runs
	 * out or after 500 ticks.
	 */
	public Item summonOne;
	public Item summonTwo;
	private int summonTimerOne = 0;
	private int summonTimerTwo = 0;
	public static boolean inventoryFull;
	public boolean targetLocked = false;
	private int gestureCounter = 0;
	/**
	 * For each direction key, the press order at which it went down, or -1 while it is up.
	 */
	private int[] buttonHold = { -1, -1, -1, -1 };
	private int targetScanIndex = 0;
	/**
	 * Time of the last auto-cast. Auto-attack waits 1000 ms after it.
	 */
	private long lastTargetTime = 0L;
	public static int skillRotation;
	/**
	 * Target of the last offensive cast. The retreat check is skipped while this is still the
	 * current target.
	 */
	private Actor lastAttacker = null;
	/**
	 * Counts throttled auto passes spent retreating; past 200, retreating is dropped.
	 */
	private int waitTicks = 0;
	private static int targetDistance;
	/**
	 * Gold figure shown on screen. Each tick moves it toward `lastRespawn` by `goldStep`.
	 */
	public static long displayedGold;
	private static long goldStep;
	/**
	 * State of the walk-back-and-resume machine at the end of `tick`. States 3, 4 and 6 are idle
	 * there.
	 */
	public static byte aiState;
	private static int aiTicks;

	static {
		// Registers the class and applies the defaults at load time, so the statics are usable
		// before any instance exists.
		Static.regClass(21);
		cinitclone();
	}

	/**
	 * Restores every static to its starting value and builds fresh lists. `clears` nulls many of
	 * these, so this must run again before a `Player` is used after `clears`.
	 */
	public static void cinitclone() {
		initialized = true;
		inputLocked = false;
		autoMode = 0;
		activeRow = 0;
		mode3 = 0;
		defaultMode = 1;
		ghostMode = 0;
		lastSelection = -1;
		attackRange = 140;
		levelLimit = 10;
		statusFlag = 0;
		inventory3 = new ObjectList("Player.vecInventory");
		chest = new ObjectList("Player.vecChest");
		clanInventory = new ObjectList("Player.vecInvenClan");
		maxLevelAttributes = new ObjectList("Player.vecMaxLevelAttri");
		targetIds = new short[5];
		buttonStates = new byte[4];
		axisStates = new byte[4];
		variables = new VariableMap();
		spells = new Slot[5];
		skillList = new ObjectList("Player.vecListSkill");
		questList = new ObjectList("Player.vecQuest");
		ghostInputs = new ObjectList("Player.vecGhostInput");
		uniforms = new ObjectList("Player.vecUniform");
		cooldownState = 0;
		sceneLevel = 10;
		playerName = "";
		logText = "";
		disconnected = false;
		targetIndex = 0;
		selectedIndex = -1;
		activeQuest = null;
		hotkeys = new ItemSlot[2];
		mapSlot = 0;
		inventorySize = 40;
		actionCooldown = 10;
		equipSlot = -1;
		bonusHp = -1;
		bonusMp = 0;
		bonusAtk = 0;
		bonusDef = 0;
		bonusAgi = 0;
		bonusInt = 0;
		bonusSpare = 0;
		party = new ObjectList("Player.vecParty");
		friends = new ObjectList("Player.vecFriendList");
		events = new ObjectList("Player.vecEvent");
		// First row holds seven category ids; the second row holds seven zeros.
		slotCategories = new int[][] { { 0, 2, 3, 4, 10, 11, 14 }, new int[7] };
		labels = new String[] { "", "", "", "", "", "" };
		autoSkills = true;
		autoAttack = true;
		retreating = false;
		aggroRange = 200;
		bonusBase = 0;
		bonusExtra = 0;
		discountPermille = 0;
		ghostTimer = 100;
		levelBoost = 0;
		pet = null;
		turnPending = false;
		patrolPhase = 0;
		inventoryFull = false;
		skillRotation = 0;
		targetDistance = 0;
		aiState = 0;
		aiTicks = 0;
	}

	/**
	 * `maxHp` and `hp` are used throughout as the x and y map position, so a new player starts at
	 * the centre of the screen. `maxDisplayHp` and `maxHpCap` act as current and maximum health,
	 * `prevDisplayHp` and `damageReduce` as current and maximum mana, and all four start at 100.
	 */
	public Player() {
		this.nameHeight = 52;
		this.hitRadius = 26;
		this.setCombat(7, 7);
		this.maxHp = Config.screenWidth / 2;
		this.hp = Config.screenHeight / 2;
		this.maxDisplayHp = 100;
		this.prevDisplayHp = 100;
		this.maxHpCap = 100;
		this.damageReduce = 100;
		this.xpNeeded = 0;
		this.gold = 0;
		this.actionAnimation = 0;
		// `skillSlots` and `quickSlots` are static, so constructing a player replaces the shared
		// grid with empty tiles.
		skillSlots = new MapTile[2][];
		quickSlots = new MapTile[6];

		for (int row = 0; row < skillSlots.length; ++row) {
			skillSlots[row] = new MapTile[6];

			for (int column = 0; column < skillSlots[row].length; ++column) {
				skillSlots[row][column] = new MapTile();
			}
		}

		this.taskFlags = new short[] { 4, 5, 6, 7 };
		this.areaLabel = new int[2];
		this.rewardTimer = 0;
	}

	/**
	 * Nothing is drawn in screen mode 1. `render` is used unless `actionAnimation` is 4, the state
	 * `tick` treats as dead.
	 */
	public final void drawBase(Graphics g) {
		if (GameScreen.screenMode == 1) {
			return;
		}

		// In state 4 a mounted player draws the death image at the corpse position. A dismounted
		// one draws the mount sheet, advancing one frame every 5 steps: with stepIndex 17 and 3
		// frames, 17/5 = 3 and 3 % 3 = 0 gives the top frame.
		if (this.actionAnimation == 4) {
			if (!this.dismounted) {
				g.drawImage(Actor.deathImage, this.corpseX + 1, this.corpseY, 3);
				this.drawSprites(g, this.corpseX, this.corpseY - this.mp);
			} else {
				if (GameData.mapType != 4) {
					this.drawShadow(g, this.maxHp);
				}

				g.drawRegion(BaseHandler.mountSprite.image, 0,
						this.stepIndex / 5 % BaseHandler.mountSprite.frameCount * BaseHandler.mountSprite.frameHeight,
						BaseHandler.mountSprite.frameWidth,
						BaseHandler.mountSprite.frameHeight - 2 + this.bobOffset / 10, 0, this.maxHp - 4,
						this.hp - this.jumpHeight, 36);
			}
		} else {
			this.render(g, 0);
		}

		// The name tag is skipped while input is locked or name tags are set to mode 1.
		if (!inputLocked && GameScreen.nameTagMode != 1) {
			this.drawNameTag(g, (byte) 0, 0);
		}

		// Debug overlay printing the position as "x - y", 5 pixels below the player.
		if (GameScreen.showCoordinates) {
			MessageType.normal.drawString(g,
					new StringBuffer(String.valueOf(this.maxHp)).append(" - ").append(this.hp).toString(),
					this.maxHp, this.hp + 5, 2);
		}

	}

	/**
	 * Layers are drawn back to front: selection, pet back and middle or the shadow, buffs and top
	 * effects, then other actors, own sprites, pet front, and finally effects and bottom effects.
	 */
	public final void renderSprites(Graphics g) {
		this.drawSelection(g, 0);
		// The body is lifted by the jump height. While riding the pet on the ground, the smaller
		// `bobOffset/10` lift is used instead.
		int drawY = this.hp - this.jumpHeight;
		if (pet != null) {
			pet.paintBack(g);
			if (this.jumpHeight == 0) {
				drawY = this.hp - this.bobOffset / 10;
			}

			pet.paintMiddle(g);
		} else if (!this.dead) {
			this.drawShadow(g, this.maxHp - this.drawOffset);
		}

		if (!this.dead) {
			this.drawBuffs(g, this.maxHp - this.drawOffset, drawY);
			this.drawTopFx(g);
			int slot = GameScreen.actors.size();

			// Every other actor is drawn at the player's position, facing the player's way and
			// shifted `slot*7` px, with `slot` counting down from the list size. With three actors
			// and the player at index 0, the other two are offset 21 and 14.
			for (int i = GameScreen.actors.size() - 1; i >= 0; --i) {
				Actor other;
				if ((other = (Actor) GameScreen.actors.get(i)) != this) {
					other.facing = this.facing;
					other.drawBody(g, this.maxHp - this.drawOffset + slot * 7, drawY);
					--slot;
				}
			}

			this.drawSprites(g, this.maxHp - this.drawOffset, drawY);
		}

		if (pet != null) {
			pet.paintFront(g);
		}

		if (!this.dead) {
			this.drawEffects(g, this.maxHp - this.drawOffset, drawY);
			this.drawBottomFx(g);
		}

	}

	/**
	 * The order matters. Status handling, movement and path steps come first; the position sync
	 * uses the new position; automation then sees the updated target; the engine's own
	 * `super.tick` runs last.
	 */
	public final void tick() {
		// Particles advance only during a duel.
		if (this.inDuel != 0) {
			this.tickParticles();
		}
		this.tickBuffTimers();
		// A blocking status (effect type 1 or 8, or a status in state 1) freezes the player. It
		// stops walking, cancels any pending action, drops the path and, under buff 1, forces
		// `moveDir` from `labelOffset`.
		if (this.hasActiveStatus()) {
			this.velocityX = 0;
			this.velocityY = 0;
			if (this.actionAnimation == 1) {
				this.actionAnimation = 0;
			}

			if (this.pendingTrade != null) {
				if (this.pendingTrade.finished) {
					this.pendingTrade = null;
				} else {
					this.pendingTrade.cancel();
					// `overrideFrame` is set only when the player was not already busy, so
					// repeated cancels don't restart it; the busy time is refreshed to 150 each
					// time.
					if (this.busyTicks <= 0) {
						this.overrideFrame = 20;
					}

					this.busyTicks = 150;
				}
			}

			if (this.pathX != null) {
				this.pathX = null;
			}

			if (this.hasBuff((short) 1)) {
				this.moveDir = this.labelOffset;
			}
		}

		this.updateState();
		// Manual movement is skipped in action state 2 and while `hasPath` is true, because
		// `followPath` moves the player later in the tick.
		if (this.actionAnimation != 2 && !this.hasPath) {
			this.updateMovement(true);
		}

		if (GameData.mapType == 3) {
			this.moveVertical();
		}

		// At zero health, health and mana are clamped to 0. Until state 4 is reached, the
		// interaction, action and path are dropped, auto-play is turned off and effect icons are
		// cleared. After 40 such ticks `die` is called.
		if (this.maxDisplayHp <= 0) {
			this.maxDisplayHp = 0;
			this.prevDisplayHp = 0;
			if (this.actionAnimation != 4) {
				if (this.interaction != null) {
					this.interaction = null;
				}

				if (this.pendingTrade != null) {
					this.pendingTrade.finished = true;
				}

				if (this.pathX != null) {
					this.pathX = null;
				}

				setAutoMode(false);
				ChatState.effectIcons.clear();
				this.syncUiState();
				this.floatTicks += 1L;
				if (this.floatTicks >= 40L) {
					this.die((Actor) null);
				}
			}

			// `ghostTimer` counts 100 down to 0 and the next tick sends the request, so one revive
			// request goes out every 101 ticks.
			if (ghostMode != 0) {
				if (ghostTimer <= 0) {
					Network.getInstance().sendRevive((byte) 1);
					ghostTimer = 100;
				} else {
					--ghostTimer;
				}
			}
		}

		// A waypoint counts as reached when both axes are within `actionCount` pixels. The next
		// path step then becomes the centre of its tile: with tileSize 24, step 0x0305 gives tile
		// (3,5) and destination (84,132). Past the last step the path is cleared.
		if (this.pathX != null) {
			if (RandomUtil.abs(this.maxHp - this.destX) <= this.actionCount
					&& RandomUtil.abs(this.hp - this.destY) <= this.actionCount) {
				if (this.pathIndex > this.pathX.length - 1) {
					this.pathIndex = 0;
					this.pathX = null;
					this.pathDeltaX = 0;
					this.pathDeltaY = 0;
				} else {
					// each path step packs the tile column in the high byte and the row in the low byte
					byte tileX = (byte) (this.pathX[this.pathIndex] >> 8);
					byte tileY = (byte) this.pathX[this.pathIndex];
					this.destX = tileX * GameData.tileSize + GameData.tileSize / 2;
					this.destY = tileY * GameData.tileSize + GameData.tileSize / 2;
					++this.pathIndex;
				}
			}

			this.planMove();
		} else if (!initialized) {
			initialized = true;
			this.lastSyncX = this.maxHp;
			this.lastSyncY = this.hp;
		}

		// Position is sent after moving 50 px from the last sync, after more than 20 idle frames,
		// or when `maxStamina` hits 0. `syncTimer` becomes -1 so `handleInput` stops counting
		// until the next move. `maxStamina` becomes -1 so the forced sync fires once per countdown
		// started by `setTargetSpot2`.
		if (Actor.distance(this.lastSyncX, this.lastSyncY, this.maxHp, this.hp) >= 50 || this.syncTimer > 20
				|| this.maxStamina == 0) {
			this.lastSyncX = this.maxHp;
			this.lastSyncY = this.hp;
			if (this.syncTimer > 20) {
				this.syncTimer = -1;
			}

			if (this.maxStamina == 0) {
				this.maxStamina = -1;
			}

			// No position is sent while blocked, on map type 3 or in a duel. The origin still
			// moves, so the next send needs another 50 px.
			if (initialized && !this.hasActiveStatus() && GameData.mapType != 3 && this.inDuel == 0) {
				Network.getInstance().sendPosition((short) this.maxHp, (short) this.hp);
			}
		}

		// Incoming target ids are copied element by element, then the pending array is dropped so
		// the copy happens once.
		if (pendingTargetIds != null) {
			targetIds = new short[pendingTargetIds.length];

			for (int i = 0; i < pendingTargetIds.length; ++i) {
				targetIds[i] = pendingTargetIds[i];
			}

			pendingTargetIds = null;
		}

		// On map type 4, every 20 frames, the player's own mount is stopped and other riders'
		// mounts that overlap it are nudged apart.
		if (GameData.mapType == 4 && this.petRef != null && this.petRef.ownerId == this.serial
				&& Game.frameCounter % 20 == 0) {
			this.petRef.setVelocity(0, 0);

			for (int i = 0; i < GameScreen.actors.size(); ++i) {
				Actor other;
				if ((other = (Actor) GameScreen.actors.get(i)) != this && other.petRef != null
						&& other.petRef.ownerId == other.serial && other.velocityX == 0 && other.velocityY == 0) {
					other.petRef.setVelocity(0, 0);
					// A rider that has moved 48 px or more since its last recorded spot gets a
					// random destination 24 to 48 px away. Up to four tries look for an unblocked
					// tile, and the fourth is kept if all are blocked. Otherwise the rider is sent
					// back to its recorded spot; either way the current spot is recorded.
					if (RandomUtil.overlaps(this.petRef, other.petRef)) {
						if (RandomUtil.abs(other.prevHp - other.maxHp) >= 48
								|| RandomUtil.abs(other.prevHpY - other.hp) >= 48) {
							int newX = 0;
							int newY = 0;

							for (int attempt = 0; attempt < 4; ++attempt) {
								newX = other.maxHp + RandomUtil.between(24, 48);
								newY = other.hp + RandomUtil.between(24, 48);
								if (!GameData.isBlocked(Game.map.tileAt(newX, newY))) {
									break;
								}
							}

							other.destX = newX;
							other.destY = newY;
							other.prevHp = other.maxHp;
							other.prevHpY = other.hp;
							continue;
						}

						other.destX = other.prevHp;
						other.destY = other.prevHpY;
						other.prevHp = other.maxHp;
						other.prevHpY = other.hp;
					}
				}
			}
		}

		// The target is refreshed before automation runs so the attack loop sees the current
		// target.
		this.pickTarget(false);
		this.syncUiState();
		++this.summonTimerOne;
		++this.summonTimerTwo;
		autoBlock: {
			// Automation runs only while alive and unlocked; otherwise auto-play is switched off.
			if (this.actionAnimation != 4 && this.maxDisplayHp > 0 && !inputLocked) {
				if (autoSkills) {
					// Kind 1 fires when health falls to the HP threshold percentage and kind 2
					// when mana falls to the MP threshold. The cached potion is replaced when
					// empty or older than 500 ticks, then used once per tick.
					if (this.canAutoUse((byte) 1)) {
						if (this.summonOne == null || this.summonOne.count <= 0 || this.summonTimerOne >= 500) {
							this.summonOne = findSummon((byte) 1);
							this.summonTimerOne = 0;
						}

						if (this.summonOne != null && this.summonOne.count > 0) {
							this.summonOne.use();
						}
					}

					if (this.canAutoUse((byte) 2)) {
						if (this.summonTwo == null || this.summonTwo.count <= 0 || this.summonTimerTwo >= 500) {
							this.summonTwo = findSummon((byte) 2);
							this.summonTimerTwo = 0;
						}

						if (this.summonTwo != null && this.summonTwo.count > 0) {
							this.summonTwo.use();
						}
					}
				}

				// Auto-combat needs auto mode on, no action-2 animation and the chat-side auto
				// switch enabled.
				if (autoMode >= 1 && this.actionAnimation != 2 && ChatState.autoEnabled) {
					int singleSlot = autoMode == 2 ? 1 : 0;
					attackBlock: {
						// Passes run only on every fifth frame, at least one second after the last
						// auto-cast, and with no action pending.
						if (Game.frameCounter % 5 == 0 && Game.currentTime - this.lastTargetTime > 1000L
								&& this.pendingTrade == null) {
							// Retreat ends within two tiles of the anchor. While standing idle
							// without a path, a path back to the anchor is requested; paths over
							// 80 steps are discarded and retried on a later pass.
							if (retreating) {
								if (Actor.distance(this.maxHp, this.hp, targetX5, targetY5) <= GameData.tileSize << 1) {
									retreating = false;
								}

								if (this.pathX == null && this.actionAnimation == 0) {
									GameScreen.player.destX = GameScreen.player.maxHp;
									GameScreen.player.destY = GameScreen.player.hp;
									this.pathX = Game.map.findPath(targetX5 / GameData.tileSize,
											targetY5 / GameData.tileSize, this.maxHp / GameData.tileSize,
											this.hp / GameData.tileSize, 80, this);
									if (this.pathX != null && this.pathX.length > 80) {
										this.pathX = null;
									}
								}
							} else if (this.lastAttacker == null || GameScreen.target == null
									|| this.lastAttacker != GameScreen.target) {
								// Retreat thresholds around `aggroRange`: past +200 the player
								// always retreats. Past +100 it retreats unless the target is down
								// to 10% health and in combat. Past the range itself it retreats
								// unless the target is at or under 95%. With aggroRange 200 and
								// distance 250, a target at 96% triggers retreat; one at 90% keeps
								// the fight going.
								if ((targetDistance = Actor.distance(this.maxHp, this.hp, targetX5,
										targetY5)) <= aggroRange + 200) {
									if (targetDistance > aggroRange + 100 && (GameScreen.target == null
											|| GameScreen.target.maxDisplayHp > GameScreen.target.maxHpCap / 10
											|| GameScreen.target.combatState == 0)) {
										retreating = true;
									} else if (targetDistance > aggroRange && (GameScreen.target == null
											|| GameScreen.target.maxDisplayHp > GameScreen.target.maxHpCap
													- GameScreen.target.maxHpCap / 20
											|| GameScreen.target.combatState == 0)) {
										retreating = true;
									}
								} else {
									retreating = true;
								}
							}

							// A side-0 target whose last attacker is also side 0 must pass
							// `canAttack`, or auto mode is turned off. Otherwise the nearest
							// side-1 actor is sought and marked, and the pass ends unless the
							// target is side 1.
							if (!retreating) {
								this.waitTicks = 0;
								Actor target;
								if ((target = GameScreen.target) != null && target.side == 0
										&& (this.lastAttacker == null || this.lastAttacker.side == 0)) {
									if (!this.canAttack(target)) {
										autoMode = 0;
										break attackBlock;
									}
								} else {
									if (target == null || target.isProtected() || target.side != 1
											|| target.dismounted || target.maxDisplayHp <= 0) {
										this.moveVertical2();
										if (GameScreen.target != null) {
											if (GameScreen.target.side != 1) {
												break attackBlock;
											}

											GameScreen.addMarker((short) 24, 0, GameScreen.target.maxHp,
													GameScreen.target.hp, GameScreen.target.serial,
													GameScreen.target.side, (byte) 0, null);
											ChatState.targetMarked = true;
										}
									}

									Actor current;
									if ((current = GameScreen.target) == null || current.side != 1) {
										break attackBlock;
									}
								}

								// Slots are tried in turn from `skillRotation`, wrapping around,
								// and the first ready, non-self, affordable skill is cast. With 6
								// slots and rotation 4 the order is 4,5,0,1,2,3; a cast at 5 sets
								// rotation to 6, so the next pass starts at slot 0.
								int slotCount = skillSlots[0].length;

								for (int i = 0; i < slotCount; ++i) {
									int slot = (i + skillRotation) % slotCount;
									// In single-slot mode only one slot is tried. The first pass
									// uses the old rotation and then fixes it at 2, so later
									// passes always try slot 2.
									if (singleSlot != 0) {
										slot = skillRotation % slotCount;
										skillRotation = 2;
									}

									MapTile tile;
									MapItem skill;
									if ((tile = skillSlots[activeRow][slot]).skill != null
											&& PlayerFlags.get(tile.skill.cooldownGroup).isReady()
											&& (skill = MapItem.get(tile.skill.skillId)) != null
											&& skill.targetType != 2
											&& applyLevelBoost(skill.manaCost) <= this.prevDisplayHp) {
										GameScreen.target.useSlot(slot);
										this.lastTargetTime = Game.currentTime;
										if (singleSlot == 0) {
											skillRotation = slot + 1;
										}
										break;
									}

									if (singleSlot != 0) {
										break;
									}
								}
							} else {
								// While retreating, each throttled pass adds to the wait; after
								// 200 passes retreating is dropped.
								++this.waitTicks;
								if (this.waitTicks > 200) {
									retreating = false;
								}
							}
						}
					}

					// `castSkill` also switches auto mode on, so this scan keeps auto-play
					// enabled. Rows are read as skill id in column 0 and an enabled flag of 1 in
					// column 1.
					if (mode3 == 1 && Loader.skillTable != null && Game.frameCounter % 5 == 1) {
						MapItem skill;
						// stops at the first enabled skill that could be cast
						for (int i = 0; i < Loader.skillTable.length && (Loader.skillTable[i][1] != 1
								|| (skill = MapItem.get(Loader.skillTable[i][0])) == null
								|| applyLevelBoost(skill.manaCost) > this.prevDisplayHp
								|| !PlayerFlags.get(skill.cooldownGroup).isReady() || !this.castSkill(skill)); ++i) {
						}
					}
				}

				// Every 200 frames the bag is checked. Once it is full a warning is shown on those
				// frames and the rest of this block, pickup included, is skipped. Pickup still
				// runs on the other frames, but the full-bag rule then stops side-3 drops.
				if (autoAttack) {
					if (Game.frameCounter % 200 == 0) {
						if (inventoryFull) {
							ChatState.showMessage(Strings.bagFull, MessageType.warning);
							break autoBlock;
						}

						if (inventory3.size() >= inventorySize) {
							inventoryFull = true;
						}
					}

					for (int i = 0; i < GameScreen.actors.size(); ++i) {
						Actor drop;
						if ((drop = (Actor) GameScreen.actors.get(i)) != null && !drop.collected
								&& drop.owner == null) {
							// Drops of side 5 or 7 are taken unconditionally. Side 4 with subtype
							// 5 follows `filters[2]` (0 = take). Other side-4 drops follow
							// `filters[1]`: 0 all, 1 subtype 6, 2 subtype 4, 3 none.
							boolean pickUp = false;
							if (drop.side != 5 && drop.side != 7) {
								if (drop.side == 4 || drop.side == 3) {
									boolean allowed;
									if (drop.side == 4) {
										if (drop.subtype == 5) {
											allowed = PickupSettings.filters[2] == 0;
										} else if (PickupSettings.filters[1] != 3) {
											if (PickupSettings.filters[1] == 0) {
												allowed = true;
											} else if (drop.subtype == 4 && PickupSettings.filters[1] == 2) {
												allowed = true;
											} else if (drop.subtype == 6 && PickupSettings.filters[1] == 1) {
												allowed = true;
											} else {
												allowed = false;
											}
										} else {
											allowed = false;
										}
									} else if (drop.side == 3 && !inventoryFull && PickupSettings.filters[0] != 3) {
										// Side-3 drops need a bag with room and `filters[0]` other
										// than 3. 0 takes all; otherwise only subtypes above the
										// filter are taken, so a filter of 1 takes subtype 2 and
										// up.
										if (PickupSettings.filters[0] == 0) {
											allowed = true;
										} else {
											allowed = drop.subtype > PickupSettings.filters[0];
										}
									} else {
										allowed = false;
									}

									if (allowed) {
										pickUp = true;
									}
								}
							} else {
								pickUp = true;
							}

							// Drops within `attackRange` are requested from the server and marked
							// collected so the request is not repeated.
							if (pickUp && Actor.distance(this.maxHp, this.hp, drop.maxHp, drop.hp) < attackRange) {
								Network.getInstance().sendPickUp(drop.serial, drop.side);
								drop.collected = true;
							}
						}
					}
				}
			} else {
				setAutoMode(false);
			}
		}

		// `followPath` drives movement here, and `pathX` is cleared so the waypoint code above
		// stays idle. The flag clears once both axes are strictly within `actionCount`.
		if (this.hasPath) {
			this.followPath();
			if (this.pathX != null) {
				this.pathX = null;
			}

			if (RandomUtil.abs(this.maxHp - this.destX) < this.actionCount
					&& RandomUtil.abs(this.hp - this.destY) < this.actionCount) {
				this.hasPath = false;
			}
		} else if (this.pathX == null && this.pendingTrade != null) {
			// A pending action advances only when no tile path is active; a finished one is
			// dropped.
			if (this.pendingTrade.finished) {
				this.pendingTrade = null;
			} else {
				this.pendingTrade.update();
			}
		}

		// Each cooldown loses the wall time since its last update: remaining 500, started at 1000
		// and now 1300 gives 200 with start 1300. Decay stops once remaining is at or below -150.
		Enumeration keys = variables.keys();

		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			PlayerFlags cooldown;
			if ((cooldown = (PlayerFlags) variables.get(key)).remaining > -150) {
				cooldown.remaining = (int) (cooldown.remaining - (Game.currentTime - cooldown.startTime));
				cooldown.startTime = Game.currentTime;
			}
		}

		// Warm-up completes on the 61st tick.
		if (!warmedUp && ++warmupTicks > 60) {
			warmedUp = true;
			warmupTicks = 0;
		}

		if (GameScreen.needsRefresh && this.actionAnimation != 2) {
			GameScreen.needsRefresh = false;
		}

		// The shown gold counts down toward `lastRespawn`. The first tick picks a step of a tenth
		// of the gap, at least 100; later ticks subtract it until the value clamps to the target.
		// A gap of 2000 takes 10 steps of 200; a gap of 500 takes 5 steps of 100. A shown value
		// below the target snaps up at once.
		if (displayedGold > this.lastRespawn) {
			ChatState.goldFlashTicks = 60;
			ChatState.goldFlashPhase = 0;
			if (goldStep == 0L) {
				if ((goldStep = (displayedGold - this.lastRespawn) / 10L) < 100L) {
					goldStep = 100L;
				}
			} else if ((displayedGold -= goldStep) <= this.lastRespawn) {
				displayedGold = this.lastRespawn;
				goldStep = 0L;
			}
		} else {
			displayedGold = this.lastRespawn;
			goldStep = 0L;
		}

		// State 0 goes to 1 when the map is not peaceful and an anchor is set, otherwise to 4.
		// State 1 requests a path to the anchor (limit 200) and moves to 2.
		if (aiState != 4 && aiState != 3 && aiState != 6) {
			if (aiState == 0) {
				aiTicks = 0;
				if (!Game.map.isPeaceful()) {
					if (targetX5 != 0 && targetY5 != 0) {
						aiState = 1;
					} else {
						aiState = 4;
					}
				} else {
					aiState = 4;
				}
			} else if (aiState == 1) {
				GameScreen.player.destX = GameScreen.player.maxHp;
				GameScreen.player.destY = GameScreen.player.hp;
				this.pathX = Game.map.findPath(targetX5 / GameData.tileSize, targetY5 / GameData.tileSize,
						this.maxHp / GameData.tileSize, this.hp / GameData.tileSize, 200, this);
				aiState = 2;
			} else if (aiState == 2) {
				// When the path ends, or no path was found, the nearest enemy is sought, auto-play
				// resumes, a stop line is logged with the time and the log dialog opens; the state
				// becomes 5.
				if (this.pathX == null) {
					this.moveVertical2();
					setAutoMode(true);
					aiState = 5;
					String previous = logText;
					logText = new StringBuffer(String.valueOf(previous)).append(Strings.autoStopped)
							.append(Game.timeString()).append("\n").toString();
					Game.dialog.show(Strings.autoLogTitle, "", logText, (byte) 1, false);
				}
			} else if (aiState == 5 && ++aiTicks % 200 == 0) {
				// Every 200 ticks, if auto mode has drifted from the default, up to 10 target
				// scans run until a side-1 target is held, then auto-play is re-enabled. Once it
				// matches the default the machine parks in state 4.
				if (autoMode != defaultMode) {
					int attempts = 0;

					do {
						++attempts;
						this.moveVertical2();
					} while (attempts != 10 && (GameScreen.target == null || GameScreen.target.side != 1));

					setAutoMode(true);
					aiTicks = 0;
				} else {
					aiState = 4;
				}
			}
		}

		// The engine's own per-frame update runs after all player logic.
		super.tick();
	}

	/**
	 * Lane-runner movement, used only with a mount. Lanes are 24 px apart from `laneTop - 48`, and
	 * a lane change slides 4 px per tick for 6 ticks, exactly one lane. Each lane change starts a
	 * 50-tick cooldown on random lane changes.
	 */
	public final void updateMovement2() {
		if (this.petRef != null) {
			this.hp += this.velocityY;
			this.maxHp += this.velocityX;
			if (this.turnCooldown > 0) {
				--this.turnCooldown;
			}

			if (this.facing3 != this.lastFacing) {
				this.moveTimer = 6;
				if (this.facing3 > this.lastFacing) {
					this.velocityY = 4;
				} else {
					this.velocityY = -4;
				}

				this.lastFacing = this.facing3;
				this.turnCooldown = 50;
			}

			// A pending turn first snaps y onto the current lane when not sliding, then picks an
			// adjacent lane: 0 goes to 1, 3 goes to 2, and middle lanes move up or down at random.
			if (turnPending) {
				if (this.moveTimer == 0) {
					this.hp = Layout.laneTop - 48 + this.lastFacing * 24;
				}

				if (this.facing3 == 0) {
					this.facing3 = 1;
				} else if (this.facing3 == 3) {
					this.facing3 = 2;
				} else if (RandomUtil.nextInt(2) == 0) {
					++this.facing3;
				} else {
					--this.facing3;
				}

				turnPending = false;
			}

			if (this.petRef != null) {
				this.petRef.moveTo(this.maxHp, this.hp, 0, (byte) this.facing);
			}

			if (this.velocityY != 0) {
				this.petRef.animate();
			}

			// When the slide ends, vertical speed stops and y is snapped to the lane to absorb any
			// drift.
			if (this.moveTimer > 0) {
				--this.moveTimer;
				if (this.moveTimer == 0) {
					this.velocityY = 0;
					this.hp = Layout.laneTop - 48 + this.lastFacing * 24;
				}
			}

			// Trail particles: one every 8 frames, one with a 1-in-4 chance per tick on the
			// opposite side, and one every 6 frames.
			if (Game.frameCounter % 8 == 0) {
				this.petRef.emitParticle(this.maxHp, this.hp, -1, (byte) this.facing, -3);
			}

			if (RandomUtil.nextInt(4) == 0) {
				this.petRef.emitParticle(this.maxHp, this.hp, 0, (byte) (this.facing == 0 ? 2 : 0), -3);
			}

			if (Game.frameCounter % 6 == 0) {
				this.petRef.emitParticle(this.maxHp, this.hp, 2, (byte) this.facing, -3);
			}

			if (this.petRef != null) {
				this.petRef.update();
			}

			// Random lane changes happen with a 1-in-120 chance per tick, only after the cooldown,
			// when not sliding and in walk state 0.
			if (this.turnCooldown <= 0 && RandomUtil.nextInt(120) == 0 && this.lastFacing == this.facing3
					&& this.walkState == 0) {
				if (this.facing3 == 0) {
					this.facing3 = 1;
				} else if (this.facing3 == 3) {
					this.facing3 = 2;
				} else if (RandomUtil.nextInt(2) == 0) {
					++this.facing3;
				} else {
					--this.facing3;
				}
			}

			// An obstacle in the current lane 80 to 120 px ahead of the scroll position schedules
			// a turn and ends the update, skipping the phase logic this tick.
			if (this.walkState == 0 || this.walkState == 2) {
				for (int i = 0; i < Layout.obstacles.size(); ++i) {
					Particle obstacle;
					if ((obstacle = (Particle) Layout.obstacles.get(i)).lane == this.facing3
							&& obstacle.posX + obstacle.offset > Layout.scrollX + 80
							&& obstacle.posX + obstacle.offset < Layout.scrollX + 120) {
						turnPending = true;
						return;
					}
				}

				// In phase 2, once obstacles run out or 100 idle ticks pass, scrolling stops and
				// the player runs right at 5 px per tick (phase 12). Phase 12 finishes the layout
				// once x passes `screenWidth - 50`.
				if (patrolPhase == 2) {
					++this.idleTicks;
					if (Layout.obstacles.size() == 0 || this.idleTicks > 100) {
						patrolPhase = 12;
						Layout.scrollSpeed = 0;
						GameScreen.player.velocityX = 5;
					}
				}

				if (patrolPhase == 12 && this.maxHp > Config.screenWidth - 50) {
					Layout.finish();
				}
			} else if (this.walkState == 1) {
				// In walk state 1, an obstacle 50 to 65 px ahead stops scrolling and backs the
				// player off at 3 px per tick, drifting toward the middle lanes. Lanes 0 and 1
				// drift by +1, the others by -1.
				if (patrolPhase == 0) {
					for (int i = 0; i < Layout.obstacles.size(); ++i) {
						Particle obstacle;
						if ((obstacle = (Particle) Layout.obstacles.get(i)).lane == this.facing3
								&& obstacle.posX + obstacle.offset > Layout.scrollX + 50
								&& obstacle.posX + obstacle.offset < Layout.scrollX + 65) {
							patrolPhase = 1;
							Layout.scrollSpeed = 0;
							GameScreen.player.velocityX = -3;
							if (this.lastFacing < 2) {
								GameScreen.player.velocityY = 1;
								return;
							}

							GameScreen.player.velocityY = -1;
							return;
						}
					}
				} else if (patrolPhase == 1 && this.maxHp < 0) {
					// Leaving the left edge in phase 1 reports race state 1 once by moving to
					// phase 11.
					Network.getInstance().sendRaceState((byte) 1, (byte) 0);
					patrolPhase = 11;
				}
			}
		}

		// Bubble and animation update even without a mount.
		this.updateBubble2();
		this.setAnimation(this.animationId);
	}

	/**
	 * Auto-run movement at 3 px per tick. Every tenth frame, a 1-in-4 chance toggles a 1 px per
	 * tick vertical drift.
	 */
	public final void moveMovement() {
		this.velocityX = 3;
		if (Game.frameCounter % 10 == 0 && RandomUtil.nextInt(4) == 0) {
			if (this.velocityY == 0) {
				this.velocityY = 1;
			} else {
				this.velocityY = 0;
			}
		}

		this.hp += this.velocityY;
		this.maxHp += this.velocityX;
		if (this.petRef != null) {
			this.petRef.moveTo(this.maxHp, this.hp, 0, (byte) this.facing);
		}

		if (this.velocityY != 0) {
			this.petRef.animate();
		}

		if (Game.frameCounter % 8 == 0) {
			this.petRef.emitParticle(this.maxHp, this.hp, -1, (byte) this.facing, -3);
		}

		if (RandomUtil.nextInt(4) == 0) {
			this.petRef.emitParticle(this.maxHp, this.hp, 0, (byte) (this.facing == 0 ? 2 : 0), -3);
		}

		if (Game.frameCounter % 6 == 0) {
			this.petRef.emitParticle(this.maxHp, this.hp, 2, (byte) this.facing, -3);
		}

		if (this.petRef != null) {
			this.petRef.update();
		}

		this.updateBubble2();
		this.setAnimation(this.animationId);
		// Passing `screenWidth - 50` in phase 12 reports race state 2 once, by moving to phase 22.
		if (patrolPhase == 12 && this.maxHp > Config.screenWidth - 50) {
			Network.getInstance().sendRaceState((byte) 2, (byte) 0);
			patrolPhase = 22;
		}

	}

	/**
	 * Until the follower is marked ready, the actor of the first party member is looked up each
	 * tick.
	 */
	public final void moveHorizontal() {
		if (pet == null || !pet.ready) {
			for (int i = GameScreen.actors.size() - 1; i >= 0; --i) {
				Actor member = (Actor) GameScreen.actors.get(i);
				// `ready` becomes true only when the call that creates the follower also finds
				// body parts and a clan.
				if (party.size() > 0 && ((Entity) party.get(0)).memberId == member.serial) {
					boolean complete = true;
					if (pet == null) {
						pet = new Follower(member.serial, member.maxHp, member.hp, 0, (byte) member.facing);
					} else {
						complete = false;
					}

					if (member.taskFlags != null) {
						pet.setParts(member.taskFlags, member.faction);
					} else {
						complete = false;
					}

					if (member.clan != null) {
						pet.emblem = member.clan.emblem;
					} else {
						complete = false;
					}

					pet.ready = complete;
				}
			}
		}

		if (pet != null) {
			if (pet != null) {
				pet.moveTo(this.maxHp, this.hp, 0, (byte) this.facing);
			}

			if (this.velocityY != 0) {
				pet.animate();
			}

			// Trail particles are skipped in action state 2.
			if (this.actionState != 2) {
				if (Game.frameCounter % 8 == 0) {
					pet.emitParticle(this.maxHp, this.hp, -1, (byte) this.facing, -3);
				}

				if (RandomUtil.nextInt(4) == 0) {
					pet.emitParticle(this.maxHp, this.hp, 0, (byte) (this.facing == 0 ? 2 : 0), -3);
				}

				if (Game.frameCounter % 6 == 0) {
					pet.emitParticle(this.maxHp, this.hp, 2, (byte) this.facing, -3);
				}
			}

			pet.update();
		}

		// Action states 0, 1 and 3 follow the path and then apply velocity.
		if (this.actionState == 0) {
			this.followPath();
			this.hp += this.velocityY;
			this.maxHp += this.velocityX;
		} else if (this.actionState == 1) {
			this.followPath();
			this.hp += this.velocityY;
			this.maxHp += this.velocityX;
		} else if (this.actionState == 2) {
			// State 2 falls: vertical speed grows by 1 per tick up to 10.
			this.hp += this.velocityY;
			this.maxHp += this.velocityX;
			if (this.velocityY < 10) {
				++this.velocityY;
			}
		} else if (this.actionState == 3) {
			this.followPath();
			this.hp += this.velocityY;
			this.maxHp += this.velocityX;
		}

		// Unless the dialog is open, the camera centres the player horizontally and places them
		// two thirds down. With screenHeight 320 that is 106 << 1 = 212 px from the top.
		if (!Dialog2.open) {
			SceneView.camera.lookAt(GameScreen.player.maxHp - Config.screenWidth / 2,
					GameScreen.player.hp - (Config.screenHeight / 3 << 1));
		}

		this.updateBubble2();
		this.updateMovement3();
		this.updateMovement4();
	}

	private boolean canAutoUse(byte kind) {
		// Kind 1 compares the health percentage and is disabled on two fixed map ids. Kind 2
		// compares the mana percentage. Integer division rounds down: 37 of 120 health gives 30%,
		// which passes a threshold of 30.
		if (kind == 1) {
			if (Game.map.mapId == 986 || Game.map.mapId == 985) {
				return false;
			}

			if (this.maxDisplayHp * 100 / this.maxHpCap <= Settings.hpThreshold) {
				return true;
			}
		} else if (kind == 2 && this.prevDisplayHp * 100 / this.damageReduce <= Settings.mpThreshold) {
			return true;
		}

		return false;
	}

	/**
	 * Only bag items of category 4 with the given potion kind and a nonzero count qualify. Potion
	 * order 0 keeps the lowest value and 1 the highest; any other order keeps the first match.
	 * Values 50, 200 and 100 under order 0 pick 50.
	 */
	private static Item findSummon(byte kind) {
		Item best = null;

		for (int i = 0; i < inventory3.size(); ++i) {
			Item item;
			if ((item = (Item) inventory3.get(i)).category == 4 && kind == item.potionKind && item.count > 0
					&& (best == null || Settings.potionOrder == 0 && item.value < best.value
							|| Settings.potionOrder == 1 && item.value > best.value)) {
				best = item;
			}
		}

		return best;
	}

	/**
	 * Event-map automation, run from `tick` on map type 3. Event soft keys are restored, a
	 * keep-alive goes out every 125 frames, and the player wanders between points from
	 * `Actor.lookupTable`.
	 */
	public final void moveVertical() {
		if (Game.playScreen.leftCommand != Game.playScreen.eventLeftCommand
				|| Game.playScreen.rightCommand != Game.playScreen.eventRightCommand) {
			Game.playScreen.leftCommand = Game.playScreen.eventLeftCommand;
			Game.playScreen.rightCommand = Game.playScreen.eventRightCommand;
			this.softCommand = null;
		}

		if (Game.frameCounter % 125 == 0) {
			Network.getInstance().sendKeepAlive((byte) 0);
		}

		// A new wander point is chosen on every 75th frame, or while not locked, with a 1-in-3
		// chance. Ten draws look for an entry other than the current one; with a single-entry
		// table the slot stays unchanged.
		if ((Game.frameCounter % 75 == 0 || !this.targetLocked) && RandomUtil.nextInt(3) == 0
				&& this.actionAnimation != 2) {
			GameScreen.player.destX = GameScreen.player.maxHp;
			GameScreen.player.destY = GameScreen.player.hp;
			if (GameScreen.player.pathX != null) {
				GameScreen.player.pathIndex = 1;
			}

			for (int attempt = 0; attempt < 10; ++attempt) {
				int slot;
				if ((slot = RandomUtil.nextInt(Actor.lookupTable.length)) != mapSlot) {
					mapSlot = slot;
					break;
				}
			}

			this.pathX = Game.map.findPath(Actor.lookupTable[mapSlot][0], Actor.lookupTable[mapSlot][1],
					GameScreen.player.maxHp / GameData.tileSize, GameScreen.player.hp / GameData.tileSize, 200,
					this);
			autoMode = 0;
			this.targetLocked = true;
		}

		// Without a path, whether arrived or none was found, auto-play is switched back on.
		if (this.pathX == null) {
			setAutoMode(true);
		}

	}

	public final void handleInput() {
		// Manual input is ignored on event maps and during duels.
		if (GameData.mapType == 3 || this.inDuel != 0) {
			return;
		}
		if (!inputLocked) {
			boolean moved = false;
			// Walking is possible only when not in action states 2, 3 or 4, after initialisation,
			// with no path and while alive. Velocity is reset each frame, so releasing all keys
			// stops the player.
			if (this.actionAnimation != 4 && this.actionAnimation != 2 && this.actionAnimation != 3 && initialized
					&& this.pathX == null && this.maxDisplayHp > 0) {
				this.velocityX = 0;
				this.velocityY = 0;

				// Each key is stamped with a rising counter when first held. Holding key 0 then
				// key 1 gives [0,1,-1,-1], so key 1 wins below.
				for (int key = 0; key < 4; ++key) {
					if (Game.isKeyHeld(key)) {
						if (this.buttonHold[key] == -1) {
							this.buttonHold[key] = this.gestureCounter;
							++this.gestureCounter;
						}
					} else {
						this.buttonHold[key] = -1;
					}
				}

				// the most recently pressed direction key wins
				int latest = -1;
				int direction = -1;

				for (int key = 0; key < this.buttonHold.length; ++key) {
					if (this.buttonHold[key] > latest) {
						latest = this.buttonHold[key];
						direction = key;
					}
				}

				if (direction > -1) {
					// Only one axis moves at a time. Keys 0 and 2 move along x at `actionCount`
					// and set `moveDir`; keys 1 and 3 move along y, using `actionPriority` as the
					// speed on map type 4.
					switch (direction) {
					case 0:
						this.actionAnimation = 1;
						this.moveDir = 0;
						this.velocityX = -this.actionCount;
						this.velocityY = 0;
						break;
					case 1:
						this.actionAnimation = 1;
						if (GameData.mapType == 4) {
							this.velocityY = -this.actionPriority;
						} else {
							this.velocityY = -this.actionCount;
						}

						this.velocityX = 0;
						break;
					case 2:
						this.actionAnimation = 1;
						this.moveDir = 2;
						this.velocityX = this.actionCount;
						this.velocityY = 0;
						break;
					case 3:
						this.actionAnimation = 1;
						if (GameData.mapType == 4) {
							this.velocityY = this.actionPriority;
						} else {
							this.velocityY = this.actionCount;
						}

						this.velocityX = 0;
						break;
					default:
						break;
					}
				} else {
					// The press counter restarts only when no direction is held.
					this.gestureCounter = 0;
				}

				// Idle frames feed the sync timer used by `tick`. Any movement resets it and turns
				// auto-play off.
				if (this.velocityX == 0 && this.velocityY == 0) {
					if (this.syncTimer != -1) {
						++this.syncTimer;
					}
				} else {
					moved = true;
					this.syncTimer = 0;
					setAutoMode(false);
				}
			}

			// Moving drops the pending action without cancelling it.
			if (moved) {
				this.pendingTrade = null;
			}
			// Key 6 with a target opens panel 2, except on peaceful maps.
			if (Game.isKeyPressed(6) && GameScreen.target != null) {
				Game.releaseKey(6);
				if (!Game.map.isPeaceful()) {
					GameScreen.hud.showPanel(2);
				}
			}
			if (Game.isKeyPressed(8)) {
				Game.releaseKey(8);
				Game.playScreen.mapCommand.execute();
			}

		}
		// Slot keys are handled even while input is locked, where `useSkillSlot` turns them into
		// ghost inputs. Only the first pressed key is handled, and `useSkillSlot` clears all keys.
		if (Game.isKeyPressed(1)) {
			this.useSkillSlot(0);
		} else if (Game.isKeyPressed(3)) {
			this.useSkillSlot(1);
		} else if (Game.isKeyPressed(5)) {
			this.useSkillSlot(2);
		} else if (Game.isKeyPressed(7)) {
			this.useSkillSlot(3);
		} else if (Game.isKeyPressed(9)) {
			this.useSkillSlot(4);
		}
		if (Game.isKeyPressed(10)) {
			Game.releaseKey(10);
			Game.playScreen.questCommand.execute();
		}

		// The menu soft keys are 40 and 41, or 12 and 13 in touch mode. Both codes are cleared so
		// one press fires once.
		if (Game.keyStates[40] || Game.touchMode && Game.keyStates[12]) {
			Game.clearKey(40);
			Game.clearKey(12);
			Game.playScreen.leftMenuCommand.execute();
		}
		if (Game.keyStates[41] || Game.touchMode && Game.keyStates[13]) {
			Game.clearKey(41);
			Game.clearKey(13);
			Game.playScreen.rightMenuCommand.execute();
		}
		if (Game.isKeyPressed(4)) {
			Game.releaseKey(4);
			if (Game.touchMode) {
				ChatState.open();
			} else {
				this.openMenu((byte) 4);
			}
		}

		// Each shortcut opens the menu and returns, so at most one shortcut is handled per frame;
		// chat log comes last.
		if (Game.hasShortcutKeys()) {
			if (Game.isKeyPressed(11)) {
				Game.releaseKey(11);
				this.openMenu((byte) 11);
				return;
			}
			if (Game.isKeyPressed(12)) {
				Game.releaseKey(12);
				this.openMenu((byte) 12);
				return;
			}
			if (Game.isKeyPressed(13)) {
				Game.releaseKey(13);
				this.openMenu((byte) 13);
				return;
			}
			if (Game.isKeyPressed(14)) {
				Game.releaseKey(14);
				this.openMenu((byte) 14);
				return;
			}
			if (Game.isKeyPressed(16)) {
				Game.releaseKey(16);
				this.openMenu((byte) 16);
				return;
			}
			if (Game.isKeyPressed(15)) {
				Game.releaseKey(15);
				Game.playScreen.chatLogCommand.execute();
			}
		}
	}

	/**
	 * The menu opens from the play screen and the player stops. The tab is chosen only if the menu
	 * actually became the current screen: 11 gives tab 0, 16 tab 1, 13 tab 2, 14 tab 3, 12 tab 4,
	 * and 4 gives tab 5 when six tabs exist.
	 */
	private void openMenu(byte key) {
		Network.getInstance().sendCloseMenu();
		Game.overlay.setState((byte) 0);
		Game.menuScreen.open(Game.playScreen);
		this.stop();
		Game.clearKeys();
		if (Game.currentScreen == Game.menuScreen) {
			if (key == 11) {
				Game.menuScreen.tab = 0;
			} else if (key == 12) {
				Game.menuScreen.tab = 4;
			} else if (key == 13) {
				Game.menuScreen.tab = 2;
			} else if (key == 14) {
				Game.menuScreen.tab = 3;
			} else if (key == 16) {
				Game.menuScreen.tab = 1;
			} else if (key == 4 && Game.menuScreen.tabs.size() == 6) {
				Game.menuScreen.tab = 5;
			}

			Game.menuScreen.refresh();
			Game.menuScreen.selectCommand.execute();
		}
	}

	public final void pickTarget(boolean skipNpcs) {
		// A target is dropped when a side-1 target is dead or dismounted, or is farther than
		// `attackRange + 60`. With the default 140, a target is picked within 140 px and kept out
		// to 200 px.
		if (GameScreen.target != null && (GameScreen.target.side == 1
				&& (GameScreen.target.actionAnimation == 4 || GameScreen.target.dismounted)
				|| Actor.distance(GameScreen.target.maxHp, GameScreen.target.hp, this.maxHp, this.hp) > attackRange
						+ 60)) {
			GameScreen.target = null;
			Game.playScreen.centerCommand = null;
			if (ChatState.targetMarked) {
				ChatState.targetMarked = false;
			}
		}

		// A new target is sought only when none is held and the player is not in action state 2 or
		// 4.
		if (this.actionAnimation != 2 && this.actionAnimation != 4) {
			if (GameScreen.target == null) {
				int count = GameScreen.actors.size();
				// The start index is clamped to the last actor so the rotating scan stays in range
				// when the list shrinks.
				if (this.targetScanIndex > count - 1) {
					this.targetScanIndex = count - 1;
				}

				int bestDistance = 1000;
				int bestPriority = -1;
				Actor best = null;

				for (int i = 0; i < count; ++i) {
					Actor candidate;
					int distance;
					if ((distance = Actor.distance(
							(candidate = (Actor) GameScreen.actors.get((i + this.targetScanIndex) % count)).maxHp,
							candidate.hp, this.maxHp, this.hp)) <= attackRange) {
						byte side = candidate.side;
						int priority = -1;
						// Priority by side: 0 gives 0, 1 gives 1, 3 and 4 give 2, and 2 gives 3.
						// Other sides get -1 and are passed over once anything better is found.
						switch (side) {
						case 0:
							priority = 0;
							break;
						case 1:
							priority = 1;
							break;
						case 2:
							priority = 3;
							break;
						case 3:
						case 4:
							priority = 2;
							break;
						default:
							break;
						}

						// A candidate wins with a higher priority, or with the same priority and a
						// shorter distance. Side 2 is left out when `skipNpcs` is true.
						if (priority >= bestPriority && !isInvalidTarget(candidate)
								&& (candidate.side != 2 || !skipNpcs)
								&& (distance < bestDistance || priority > bestPriority)) {
							best = candidate;
							bestDistance = distance;
							this.targetScanIndex = i;
							bestPriority = priority;
						}
					}
				}

				if (best != null) {
					GameScreen.target = best;
					if (!Game.touchMode) {
						Game.playScreen.centerCommand = GameScreen.target.getInfoCommand();
					}
				}
			}
		}

	}

	/**
	 * Returns false for a usable candidate: not the player, not hidden, not the current target,
	 * not side 10, and either alive and mounted or side 0. Side-0 actors stay usable even when
	 * dead or dismounted.
	 */
	private static boolean isInvalidTarget(Actor candidate) {
		if (candidate != GameScreen.player && (candidate.actionAnimation != 4 && !candidate.dismounted
				|| candidate.side == 0) && !candidate.hidden
				&& (GameScreen.target == null || candidate != GameScreen.target) && candidate.side != 10) {
			return false;
		}
		return true;
	}

	/**
	 * Cycles targets through the actor list starting at the current target, within `attackRange`
	 * (strict). Auto-play is turned off first.
	 */
	public final void selectNextTarget() {
		setAutoMode(false);
		if (this.actionAnimation == 2) {
			return;
		}

		int start = -1;
		if (GameScreen.target != null) {
			for (int i = 0; i < GameScreen.actors.size(); ++i) {
				if ((Actor) GameScreen.actors.get(i) == GameScreen.target) {
					start = i;
					break;
				}
			}
		}

		// In `pvpMode` 0, side-0 actors from the current position onward are tried first. With no
		// target, `start` becomes the list size, so only the wrap-around scan below runs.
		if (this.pvpMode == 0) {
			if (start >= 0) {
				for (int i = start; i < GameScreen.actors.size(); ++i) {
					Actor candidate;
					if ((candidate = (Actor) GameScreen.actors.get(i)).side == 0 && !isInvalidTarget(candidate)
							&& Actor.distance(candidate.maxHp, candidate.hp, this.maxHp, this.hp) < attackRange) {
						GameScreen.target = candidate;
						if (!Game.touchMode) {
							Game.playScreen.centerCommand = GameScreen.target.getInfoCommand();
						}

						return;
					}
				}
			} else {
				start = GameScreen.actors.size();
			}
		}

		// Next, the actors from the current position to the end are tried. Side 0 is allowed only
		// when `pvpMode` is nonzero.
		if (start >= 0) {
			for (int i = start; i < GameScreen.actors.size(); ++i) {
				Actor candidate;
				if (!isInvalidTarget(candidate = (Actor) GameScreen.actors.get(i))
						&& (this.pvpMode != 0 || candidate.side != 0)
						&& Actor.distance(candidate.maxHp, candidate.hp, this.maxHp, this.hp) < attackRange) {
					GameScreen.target = candidate;
					if (!Game.touchMode) {
						Game.playScreen.centerCommand = GameScreen.target.getInfoCommand();
					}

					return;
				}
			}
		} else {
			start = GameScreen.actors.size();
		}

		// Finally, the scan wraps to the actors before the starting position.
		for (int i = 0; i < start; ++i) {
			Actor candidate;
			if (!isInvalidTarget(candidate = (Actor) GameScreen.actors.get(i))
					&& (this.pvpMode != 0 || candidate.side != 0)
					&& Actor.distance(candidate.maxHp, candidate.hp, this.maxHp, this.hp) < attackRange) {
				GameScreen.target = candidate;
				if (!Game.touchMode) {
					Game.playScreen.centerCommand = GameScreen.target.getInfoCommand();
				}

				return;
			}
		}

	}

	/**
	 * Finds the nearest live, uncollected side-1 actor within 1.5 times `attackRange` (210 px with
	 * the default 140). A miss leaves the target unchanged and adds one to the miss counter.
	 */
	private void moveVertical2() {
		int attRange = attackRange * 3 / 2;
		Actor hero = null;
		for (int i = 0; i < GameScreen.actors.size(); i++) {
			Actor tar = (Actor) GameScreen.actors.get(i);
			if (tar != null) {
				if ((tar.actionAnimation != 4) && (!tar.collected) && (tar.side != 10)) {
					if (tar.side == 1) {
						int dis = Actor.distance(maxHp, hp, tar.maxHp, tar.hp);
						if (dis < attRange) {
							attRange = dis;
							hero = tar;
						}
					}
				}
			}
		}
		if (hero != null) {
			GameScreen.target = hero;
			noTargetTicks = 0;
			return;
		}
		noTargetTicks += 1;
	}

	public final void useSkillSlot(int slot) {
		Game.clearKeys();
		// While locked, the slot is queued as a ghost input, only the last four are kept, and the
		// slot is sent to the server.
		if (inputLocked) {
			Bullet input;
			(input = new Bullet()).slot = slot;
			ghostInputs.add(input);

			if (ghostInputs.size() > 4) {
				ghostInputs.remove(0);
			}

			Network.getInstance().sendGhostInput((byte) slot);
			return;
		}
		if (this.actionAnimation != 2 && this.actionAnimation != 4 && this.maxDisplayHp > 0) {
			MapTile tile;
			// An item in the slot is used directly. A quick-cast self skill is cast at once off
			// peaceful maps. Otherwise the slot is handed to the current target.
			if ((tile = skillSlots[activeRow][slot]).item != null) {
				tile.item.use();
				return;
			}

			if (tile.skill != null && tile.skill.quickCast && !Game.map.isPeaceful() && this.canUseSlot(tile)) {
				this.useSlotItem(tile);
				return;
			}

			if (GameScreen.target != null) {
				GameScreen.target.useSlot(slot);
			}
		}
	}

	/**
	 * Touch quick slots cast only self-targeted skills that pass `canUseSlot`, and never on
	 * peaceful maps; empty slots are ignored.
	 */
	public final void useQuickSlot(int slot) {
		Game.clearKeys();
		if (this.actionAnimation != 2 && this.actionAnimation != 4 && this.maxDisplayHp > 0) {
			MapTile tile;
			if ((tile = quickSlots[slot]) == null) {
				return;
			}

			if (tile.skill != null && !Game.map.isPeaceful() && this.canUseSlot(tile)) {
				this.useSlotItem(tile);
			}

		}
	}

	/**
	 * True only for self-targeted skills (target type 2): modes 1 and 2 always, and mode 3 when
	 * the current target can be attacked.
	 */
	private boolean canUseSlot(MapTile tile) {
		MapItem skill;
		if ((skill = MapItem.get(tile.skill.skillId)).targetType == 2) {
			if (skill.targetMode == 1 || skill.targetMode == 2) {
				return true;
			}

			if (skill.targetMode == 3) {
				return this.canAttack(GameScreen.target);
			}
		}

		return false;
	}

	/**
	 * Casts the first ready, affordable skill of the active row and stops there.
	 */
	public final void autoUseSkill() {
		if (this.actionAnimation != 4 && this.maxDisplayHp > 0) {
			for (int i = 0; i < skillSlots[0].length; ++i) {
				// checks the third slot first, then the first and second
				int slot = i;
				// With six slots the order is 2, 0, 1, 3, 4, 5.
				if (i == 0) {
					slot = 2;
				} else if (i <= 2) {
					slot = i - 1;
				}

				MapTile tile;
				MapItem skill;
				if ((tile = skillSlots[activeRow][slot]).skill != null
						&& PlayerFlags.get((skill = MapItem.get(tile.skill.skillId)).cooldownGroup).isReady()
						&& this.prevDisplayHp >= applyLevelBoost(skill.manaCost)) {
					this.useSlotItem(tile);
					return;
				}
			}

		}
	}

	private boolean castSkill(MapItem skillItem) {
		if (skillItem == null) {
			return false;
		}
		// Auto-play is switched on before any check, so even a failed cast enables it.
		setAutoMode(true);
		if (!PlayerFlags.get(skillItem.cooldownGroup).isReady()) {
			return false;
		}

		// A skill type that does not suit the map only triggers a warning; the cast continues.
		if (GameData.mapType == 4 && skillItem.targetType == 1 || GameData.mapType != 4 && skillItem.targetType == 4) {
			ChatState.showMessage(Strings.skillNotAllowed, MessageType.warning);
		}

		// The mana check uses the boosted cost, matching what `consumeMana` later deducts.
		if (this.prevDisplayHp < applyLevelBoost(skillItem.manaCost)) {
			ChatState.showMessage(Strings.notEnoughMana, MessageType.warning);
			return false;
		}

		// Casting is blocked by effect types 1 or 5 or a status in state 1. This set differs from
		// the freeze check in `hasActiveStatus`, which uses types 1 and 8.
		boolean blocked = false;

		for (int i = 0; i < this.effSpecs.size(); ++i) {
			CombatEffect effect;
			if ((effect = (CombatEffect) this.effSpecs.get(i)).type == 1 || effect.type == 5) {
				blocked = true;
				break;
			}
		}

		if (!blocked) {
			for (int i = 0; i < this.effectList.size(); ++i) {
				StatusEffect status;
				if ((status = (StatusEffect) this.effectList.get(i)) != null && status.state == 1) {
					blocked = true;
					break;
				}
			}
		}

		if (blocked) {
			return false;
		}

		if (skillItem.targetType != 2 && GameScreen.target == null) {
			return false;
		}

		new ObjectList();
		ObjectList targets = new ObjectList();
		// Offensive skills hit the target plus attackable actors of the same side within 120 px of
		// it, up to `maxTargets`. With maxTargets 3, that is the target and two neighbours. The
		// target itself is always added, even when `maxTargets` is below 1.
		if (skillItem.targetType != 2) {
			targets.add(new SpawnEntry(GameScreen.target.serial, GameScreen.target.side));
			byte side = GameScreen.target.side;

			for (int i = 0; i < GameScreen.actors.size() && targets.size() < skillItem.maxTargets; ++i) {
				Actor other;
				if ((other = (Actor) GameScreen.actors.get(i)).side == side && other != GameScreen.target
						&& this.canAttack(other)
						&& Actor.distance(GameScreen.target.maxHp, GameScreen.target.hp, other.maxHp, other.hp) <= 120) {
					targets.add(new SpawnEntry(other.serial, side));
				}
			}
		} else {
			// Self skills in modes 1 and 2 include the player. Mode 2 adds a side-0 target and
			// mode 3 adds any target.
			if (skillItem.targetMode == 1 || skillItem.targetMode == 2 || skillItem.targetMode == 2) {
				targets.add(new SpawnEntry(this.serial, this.side));
			}

			if (GameScreen.target != null
					&& (skillItem.targetMode == 2 && GameScreen.target.side == 0 || skillItem.targetMode == 3)) {
				targets.add(new SpawnEntry(GameScreen.target.serial, GameScreen.target.side));
			}
		}

		// On event maps, each resolved entry gets a tenth of the actor's maximum health and its
		// health minus that tenth. Maximum 500 and health 300 give (50, 250, 0).
		if (GameData.mapType == 3) {
			for (int i = 0; i < targets.size(); ++i) {
				SpawnEntry entry;
				Actor actor;
				if ((actor = Actor.findByTypeAndId((entry = (SpawnEntry) targets.get(i)).id, entry.side)) != null) {
					entry.setValues(actor.maxHpCap / 10, actor.maxDisplayHp - actor.maxHpCap / 10, 0);
				}
			}
		}

		MapObject action;
		if (skillItem == null) {
			action = null;
		} else {
			action = new MapObject(skillItem.iconId, skillItem.skillId);
			// Self-targeted actions get a fixed effect; the rest of the fields are copied from the
			// skill.
			if (skillItem.targetType == 2) {
				action.setEffect((byte) 1, (short) 46, (short) 0);
			}

			action.range = skillItem.range;
			action.power = skillItem.power;
			action.cooldownGroup = skillItem.cooldownGroup;
			action.manaCost = skillItem.manaCost;
			action.castDelay = skillItem.castDelay;
			action.effectId = skillItem.effectId;
		}

		// Offensive casts record the target as last attacker for the retreat check. The action
		// starts updating at once; under buff 8 it is marked finished immediately.
		if (action != null && targets.size() != 0) {
			if (skillItem.targetType == 1 || skillItem.targetType == 4) {
				this.lastAttacker = GameScreen.target;
			}

			this.pendingTrade = new Action(this, targets, action);
			this.pendingTrade.update();
			if (this.hasBuff((short) 8)) {
				this.pendingTrade.finished = true;
			}

			return true;
		}
		return false;
	}

	/**
	 * Adds `levelBoost` parts per thousand with integer division: cost 40 with boost 250 gives 40
	 * + 10 = 50.
	 */
	private static int applyLevelBoost(int cost) {
		return cost + cost * levelBoost / 1000;
	}

	/**
	 * Casts whatever skill sits in the given slot of the active row; an empty or item-only tile
	 * does nothing.
	 */
	public final void useSkillAt(int slot) {
		this.useSlotItem(skillSlots[activeRow][slot]);
	}

	private void useSlotItem(MapTile tile) {
		if (tile.skill == null) {
			return;
		}
		this.castSkill(MapItem.get(tile.skill.skillId));
	}

	/**
	 * Keeps the soft-key commands in line with the current mode, and returns right after the first
	 * change it makes.
	 */
	private void syncUiState() {
		if (GameScreen.screenMode == 0) {
			if (Game.currentScreen == Game.playScreen) {
				// Event maps use the event commands and drop any soft command.
				if (GameData.mapType == 3) {
					if (Game.playScreen.leftCommand != Game.playScreen.eventLeftCommand
							|| Game.playScreen.rightCommand != Game.playScreen.eventRightCommand) {
						Game.playScreen.leftCommand = Game.playScreen.eventLeftCommand;
						Game.playScreen.rightCommand = Game.playScreen.eventRightCommand;
						this.softCommand = null;
						return;
					}
				} else if (this.actionAnimation == 4) {
					// When dead on map types other than 1, 2, 10 and 11, revive is offered on the
					// left key, or in the centre on touch, where the command is also rebuilt.
					boolean canRevive = GameData.mapType != 1 && GameData.mapType != 2 && GameData.mapType != 10
							&& GameData.mapType != 11;
					if (canRevive) {
						if (!Game.touchMode) {
							if (Game.playScreen.leftCommand != Game.playScreen.reviveCommand) {
								Game.playScreen.leftCommand = Game.playScreen.reviveCommand;
								return;
							}
						} else if (Game.playScreen.centerCommand != Game.playScreen.reviveCommand) {
							Game.playScreen.centerCommand = Game.playScreen.reviveCommand;
							Game.playScreen.reviveCommand = BaseHandler.rebuild(Game.playScreen.reviveCommand, 0);
							return;
						}
					}
				} else if (!Game.touchMode) {
					if (Game.playScreen.leftCommand != Game.playScreen.leftMenuCommand) {
						Game.playScreen.leftCommand = Game.playScreen.leftMenuCommand;
					}

					if (Game.playScreen.rightCommand != Game.playScreen.rightMenuCommand) {
						Game.playScreen.rightCommand = Game.playScreen.rightMenuCommand;
						return;
					}
				} else if (Game.playScreen.centerCommand == Game.playScreen.reviveCommand
						|| Game.playScreen.centerCommand == Game.playScreen.respawnCommand) {
					// In touch mode, a leftover revive or respawn centre command is cleared once
					// alive.
					Game.playScreen.centerCommand = null;
					return;
				}
			}
		} else if (GameScreen.screenMode == 1) {
			// Screen mode 1 uses the alternate left and right commands with no centre command.
			if (Game.playScreen.leftCommand != Game.playScreen.altLeftCommand) {
				Game.playScreen.leftCommand = Game.playScreen.altLeftCommand;
			}

			if (Game.playScreen.rightCommand != Game.playScreen.altRightCommand) {
				Game.playScreen.rightCommand = Game.playScreen.altRightCommand;
			}

			if (Game.playScreen.centerCommand != null) {
				Game.playScreen.centerCommand = null;
			}
		}

	}

	/**
	 * Rules are checked in order and the first match decides. Missing, protected or dead targets
	 * and peaceful maps always refuse.
	 */
	public final boolean canAttack(Actor target) {
		if (target != null && !target.isProtected() && target.actionAnimation != 4) {
			if (Game.map.isPeaceful()) {
				return false;
			}
			// Side-1 targets are attackable unless summoned with the same `pvpMode`; side 2 never
			// is.
			if (target.side == 1) {
				if (target.isSummoned() && this.pvpMode == target.pvpMode) {
					return false;
				}
				return true;
			}
			if (target.side == 2) {
				return false;
			}
			// Faction rules apply when the player has one. A same-faction target owned by the
			// player is refused. Factions 0 and 1 may hit faction 2, and faction 2 may hit any
			// faction.
			if (this.faction != -1) {
				if (target.faction == this.faction && target.ownerSerial == this.serial) {
					return false;
				}

				if ((this.faction == 0 || this.faction == 1) && target.faction == 2) {
					return true;
				}

				if (this.faction == 2 && target.faction != -1) {
					return true;
				}
			}

			// A negative alignment refuses. After that, `pvpMode` 0 on either side, or a target in
			// mode 1, allows the attack.
			if (target.alignment < 0) {
				return false;
			}
			if (this.pvpMode == 0) {
				return true;
			}
			if (target.pvpMode == 0) {
				return true;
			}
			if (target.pvpMode == 1) {
				return true;
			}
			// Mode 2 hits any non-negative mode. Mode 3 spares the same clan. Modes 4 and up hit
			// other modes unless the target's duel state is 2 or 3. Mode 1 hits only serials
			// listed in `targetIds`.
			if (this.pvpMode == 2 && target.pvpMode >= 0) {
				return true;
			}
			if (this.pvpMode == 3) {
				boolean sameClan = this.clan != null && target.clan != null && this.clan.id == target.clan.id;
				if (!sameClan && target.pvpMode >= 0) {
					return true;
				}
			}

			if (this.pvpMode >= 4 && target.pvpMode >= 0 && target.pvpMode != this.pvpMode && target.duelState != 2
					&& target.duelState != 3) {
				return true;
			}
			if (this.pvpMode == 1) {
				for (int i = 0; i < targetIds.length; ++i) {
					if (target.serial == targetIds[i]) {
						return true;
					}
				}

				return false;
			}
			return false;
		}
		return false;
	}

	public final void setTargetSpot2(MapObject action, ObjectList targets) {
		// Starts the 70-frame countdown in `idleFrame` that forces one position sync in `tick`.
		this.maxStamina = 70;
		if (GameScreen.vibrationMode == 2) {
			Effects.setEnabled(false);
		}

		SpawnEntry entry;
		// Only the leading run of side-1 entries is examined; the loop stops at the first entry of
		// another side.
		for (int i = 0; i < targets.size() && (entry = (SpawnEntry) targets.get(i)).side == 1; ++i) {
			// For entries with damage at or below zero, one unmet kill goal matching the monster's
			// template gains progress. Exceptions are swallowed, so a lookup failure skips only
			// that entry.
			if (entry.damage <= 0) {
				try {
					MonsterDb monster;
					if ((monster = (MonsterDb) Actor.findByTypeAndId(entry.id, (byte) 1)) != null) {
						Task found = null;
						boolean mainQuest = false;

						// The search goes through active quests (state 1). The last matching quest
						// is kept, unless a kind-1 quest matches first, which ends the search.
						for (int q = 0; q < questList.size() && !mainQuest; ++q) {
							Task task;
							if ((task = (Task) questList.get(q)).state == 1) {
								for (int g = 0; g < task.goals.size(); ++g) {
									Names goal;
									if ((goal = (Names) task.goals.get(g)).type == 1
											&& goal.targetId == monster.templateId && goal.progress < goal.required) {
										found = task;
										if (task.kind == 1) {
											mainQuest = true;
										}
										break;
									}
								}
							}
						}

						if (found != null) {
							for (int g = 0; g < found.goals.size(); ++g) {
								Names goal;
								if ((goal = (Names) found.goals.get(g)).type == 1
										&& goal.targetId == monster.templateId && goal.progress < goal.required) {
									++goal.progress;
									break;
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}

		// The first unapplied stage-0 effect cast by this player with the same type and no target
		// slot takes the targets and is hidden. If none matches, the results are shown in the
		// default way.
		boolean showDefault = true;

		for (int i = 0; i < GameScreen.skillEffects.size(); ++i) {
			SkillEffect effect;
			if ((effect = (SkillEffect) GameScreen.skillEffects.get(i)).stage == 0 && !effect.applied
					&& !effect.cancelled && effect.type == action.type && effect.targetSlot == -1
					&& effect.caster != null && effect.caster == GameScreen.player) {
				effect.setTargets(targets);
				effect.visible = false;
				effect.applied = true;
				showDefault = false;
				break;
			}
		}

		BossController.showResults(targets, this, showDefault);
	}

	/**
	 * A skill takes precedence over an item. Slots are saved to storage except on map type 4.
	 */
	public static void setSlot(int slot, MapObject action, Item item) {
		if (action != null) {
			skillSlots[activeRow][slot].setSkill(action, action.level);
		} else if (item != null) {
			skillSlots[activeRow][slot].setItem(item);
		}

		if (GameData.mapType != 4) {
			Storage.save();
		}

	}

	/**
	 * Touch mode only: up to six learned self-targeted skills fill the quick slots in list order,
	 * and the rest stay null.
	 */
	public static void rebuildQuickSlots() {
		if (!Game.touchMode) {
			return;
		}
		if (skillList == null) {
			return;
		}
		if (quickSlots == null) {
			quickSlots = new MapTile[6];
		}

		for (int i = 0; i < quickSlots.length; ++i) {
			quickSlots[i] = null;
		}

		int count = 0;

		for (int i = 0; i < skillList.size(); ++i) {
			MapItem skill;
			if ((skill = (MapItem) skillList.get(i)).learnedLevel >= 0 && skill.targetType == 2) {
				MapObject action = new MapObject(skill.iconId, skill.skillId);
				quickSlots[count] = new MapTile();
				action.cooldownGroup = skill.cooldownGroup;
				quickSlots[count].setSkill(action, skill.level);
				++count;
			}
			if (count == 6) {
				return;
			}
		}
	}

	/**
	 * Unless `fixed`, buff 8 adds half the duration and the discount then removes its parts per
	 * thousand. The floor is 1000 ms. Example: 4000 with buff 8 gives 6000; a discount of 100
	 * gives 5400; a fixed 800 becomes 1000.
	 */
	public static void setCooldownTimer(int group, int duration, boolean fixed, byte type) {
		PlayerFlags cooldown = PlayerFlags.get(group);
		if (!fixed) {
			if (GameScreen.player.hasBuff((short) 8)) {
				duration += duration / 2;
			}

			duration -= duration * discountPermille / 1000;
		}

		if (duration < 1000) {
			duration = 1000;
		}

		cooldown.startTime = Game.currentTime;
		cooldown.remaining = duration;
		cooldown.duration = duration;
		cooldown.type = type;
	}

	/**
	 * Deducts the same boosted cost that `castSkill` checks.
	 */
	public final void consumeMana(int cost) {
		this.prevDisplayHp -= applyLevelBoost(cost);
	}

	/**
	 * The anchor is recorded only when the mode actually changes, so repeated enables keep the
	 * first anchor.
	 */
	public static void setAutoMode(boolean enable) {
		if (enable) {
			if (autoMode != defaultMode) {
				autoMode = defaultMode;
				targetX5 = GameScreen.player.maxHp;
				targetY5 = GameScreen.player.hp;
			}
		} else if (autoMode >= 1) {
			autoMode = 0;
		}

	}

	private boolean hasBuff(short type) {
		for (int i = 0; i < this.effSpecs.size(); ++i) {
			if (((CombatEffect) this.effSpecs.get(i)).type == type) {
				return true;
			}
		}

		return false;
	}

	/**
	 * True for effect types 1 or 8, or any status in state 1. `tick` freezes the player and skips
	 * position sync while this holds.
	 */
	private boolean hasActiveStatus() {
		for (int i = 0; i < this.effSpecs.size(); ++i) {
			CombatEffect effect;
			if ((effect = (CombatEffect) this.effSpecs.get(i)).type == 1 || effect.type == 8) {
				return true;
			}
		}

		for (int i = 0; i < this.effectList.size(); ++i) {
			StatusEffect status;
			if ((status = (StatusEffect) this.effectList.get(i)) != null && status.state == 1) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Paths next to the point at (`attackPower`, `defense`), with a 20-step limit. Duel state 1
	 * tries 24 px left then right, 24 px down in y; state 3 uses 48 px up. If both fail, the
	 * player is placed at the left spot directly.
	 */
	public final void moveTarget() {
		this.destX = this.maxHp;
		this.destY = this.hp;
		if (this.inDuel == 1) {
			int leftX = this.attackPower - 24;
			int leftY = this.defense + 24;
			this.pathX = Game.map.findPath(leftX / GameData.tileSize, leftY / GameData.tileSize,
					this.maxHp / GameData.tileSize, this.hp / GameData.tileSize, 20, this);
			if (this.pathX == null || this.pathX.length > 20) {
				int rightX = this.attackPower + 24;
				int rightY = this.defense + 24;
				this.pathX = Game.map.findPath(rightX / GameData.tileSize, rightY / GameData.tileSize,
						this.maxHp / GameData.tileSize, this.hp / GameData.tileSize, 20, this);
			}

			if (this.pathX == null || this.pathX.length > 20) {
				this.pathX = null;
				this.maxHp = this.attackPower - 24;
				this.hp = this.defense + 24;
				return;
			}
		} else if (this.inDuel == 3) {
			int leftX = this.attackPower - 24;
			int leftY = this.defense - 48;
			this.pathX = Game.map.findPath(leftX / GameData.tileSize, leftY / GameData.tileSize,
					this.maxHp / GameData.tileSize, this.hp / GameData.tileSize, 20, this);
			if (this.pathX == null || this.pathX.length > 20) {
				int rightX = this.attackPower + 24;
				int rightY = this.defense - 48;
				this.pathX = Game.map.findPath(rightX / GameData.tileSize, rightY / GameData.tileSize,
						this.maxHp / GameData.tileSize, this.hp / GameData.tileSize, 20, this);
			}

			if (this.pathX == null || this.pathX.length > 20) {
				this.pathX = null;
				this.maxHp = this.attackPower - 24;
				this.hp = this.defense - 48;
			}
		}

	}

	/**
	 * Paths to the point at (`attackPower`, `defense`) within 20 steps; otherwise the player is
	 * placed there directly. Following starts from the second path entry.
	 */
	public final void resetTarget2() {
		this.destX = this.maxHp;
		this.destY = this.hp;
		int goalX = this.attackPower;
		int goalY = this.defense;
		this.pathX = Game.map.findPath(goalX / GameData.tileSize, goalY / GameData.tileSize,
				this.maxHp / GameData.tileSize, this.hp / GameData.tileSize, 20, this);
		GameScreen.player.pathIndex = 1;
		if (this.pathX == null || this.pathX.length > 20) {
			this.pathX = null;
			this.maxHp = this.attackPower;
			this.hp = this.defense;
		}

	}

	/**
	 * Pauses or resumes the current track to match the mute setting, and resets the shake counter.
	 */
	public final void onTimer() {
		if (SoundSettings.muted) {
			Game.music.pause(Game.music.track, Game.music.volume);
		} else {
			Game.music.resume(Game.music.track, Game.music.volume);
		}

		this.shakeCounter = 0;
	}

	/**
	 * Requests a path of at most 30 steps to the pixel point; following starts from the second
	 * entry.
	 */
	public final void setTarget(int x, int y) {
		destX = maxHp;
		destY = hp;
		pathX = Game.map.findPath(x / GameData.tileSize, y / GameData.tileSize, maxHp / GameData.tileSize,
				hp / GameData.tileSize, 30, this);
		GameScreen.player.pathIndex = 1;
	}

	/**
	 * Sends a use request for every category-7 item in the bag, with source 1. The byte parameter
	 * is not read.
	 */
	public static void useBagItems(byte unused) {
		for (int i = 0; i < inventory3.size(); ++i) {
			Item item;
			if ((item = (Item) inventory3.get(i)).category == 7) {
				Network.getInstance().sendUseItem((byte) 1, item.templateId, item.category, item.count);
			}
		}

	}

	/**
	 * Same as the bag version but over the chest, with source 2.
	 */
	public static void useChestPotions(byte unused) {
		for (int i = 0; i < chest.size(); ++i) {
			Item item;
			if ((item = (Item) chest.get(i)).category == 7) {
				Network.getInstance().sendUseItem((byte) 2, item.templateId, item.category, item.count);
			}
		}

	}

	/**
	 * Sends use requests, source 1, for bag items of category 4 with template ids 44 to 79.
	 */
	public static void isRiding() {
		for (int i = 0; i < inventory3.size(); ++i) {
			Item item;
			if ((item = (Item) inventory3.get(i)).category == 4 && item.templateId >= 44 && item.templateId <= 79) {
				Network.getInstance().sendUseItem((byte) 1, item.templateId, item.category, item.count);
			}
		}

	}

	/**
	 * Same selection over the chest, with source 2.
	 */
	public static void pairProjectiles() {
		for (int i = 0; i < chest.size(); ++i) {
			Item item;
			if ((item = (Item) chest.get(i)).category == 4 && item.templateId >= 44 && item.templateId <= 79) {
				Network.getInstance().sendUseItem((byte) 2, item.templateId, item.category, item.count);
			}
		}

	}

	/**
	 * Forgets the press order so direction priority is rebuilt from keys still held on the next
	 * frame.
	 */
	public final void stop() {
		this.buttonHold = new int[] { -1, -1, -1, -1 };
		super.stop();
	}

	/**
	 * Counts down the sync countdown started by `setTargetSpot2`, which stops at 0. The step index
	 * wraps to 0 past the last idle frame and is pinned to 0 while input is locked.
	 */
	public final void idleFrame() {
		if (this.maxStamina > 0) {
			--this.maxStamina;
		}

		if (this.stepIndex > this.idleFrames.length - 1) {
			this.stepIndex = 0;
		}

		if (inputLocked) {
			this.stepIndex = 0;
		}

		this.frame = this.idleFrames[this.stepIndex];
	}

	/**
	 * The extra bonus counts only while in a party. The cooldown discount is the sum of both
	 * bonuses, in parts per thousand.
	 */
	public static void updateBonuses() {
		if (party.size() == 0) {
			bonusExtra = 0;
		}

		discountPermille = (short) (bonusExtra + bonusBase);
	}

	/**
	 * At most one unit is removed per tick, and the start moves forward exactly 1000 ms, so a lag
	 * is caught up over several ticks. Start 0 and now 3500 gives three decrements on three ticks,
	 * then a wait.
	 */
	public final void expireSafe() {
		int elapsed;
		if (this.safeRemaining > 0 && (elapsed = (int) (Game.currentTime - this.safeStart)) > 1000) {
			--this.safeRemaining;
			this.safeStart += 1000L;
		}
	}

	/**
	 * Cancels any pending action and applies a single effect to the player alone, using current
	 * health as the entry value.
	 */
	public final void applyStatus(byte kind, short effectId, short value) {
		if (this.pendingTrade != null) {
			this.pendingTrade.cancel();
		}

		ObjectList targets = new ObjectList();
		SpawnEntry entry;
		(entry = new SpawnEntry(this.serial, this.side)).setValues(0, this.maxDisplayHp, 0);
		targets.add(entry);
		MapObject action;
		(action = new MapObject((short) -1, effectId)).setEffect(kind, effectId, value);
		this.applyResult(action, targets);
	}

	/**
	 * Buffs of the same type are replaced. Their effect icons are marked expired, and the index
	 * steps back after each removal so no element is skipped.
	 */
	public final void addEffect(BuffEffect effect) {
		for (int i = 0; i < this.effBuffs.size(); ++i) {
			if (((BuffEffect) this.effBuffs.get(i)).type == effect.type) {
				this.effBuffs.remove(i);
				short type = effect.type;

				for (int j = 0; j < ChatState.effectIcons.size(); ++j) {
					Item icon;
					if ((icon = (Item) ChatState.effectIcons.get(j)).category == 9 && icon.templateId == type) {
						icon.expired = true;
					}
				}

				--i;
			}
		}

		effect.attach(this);
		this.effBuffs.add(effect);
		Item icon;
		ChatState.addIcon(icon = new Monster2(effect.iconId, effect.type, 1000));
		// The new icon's cooldown uses the buff duration as a fixed timer, so discounts don't
		// apply but the 1000 ms floor does.
		setCooldownTimer(icon.cooldownGroup, effect.duration, true, (byte) 0);
	}

	/**
	 * Zeroes or nulls every static, including defaults such as `attackRange` and `defaultMode`.
	 * `tick` and the targeting code use the nulled lists, so `cinitclone` must run before the next
	 * `Player` is used.
	 */
	public static void clears() {
		initialized = false;
		inputLocked = false;
		autoMode = 0;
		activeRow = 0;
		mode3 = 0;
		defaultMode = 0;
		ghostMode = 0;
		lastSelection = 0;
		attackRange = 0;
		pendingCount = 0;
		levelLimit = 0;
		statusFlag = 0;
		inventory3 = null;
		chest = null;
		clanInventory = null;
		maxLevelAttributes = null;
		targetIds = null;
		pendingTargetIds = null;
		buttonStates = null;
		axisStates = null;
		skillSlots = null;
		quickSlots = null;
		variables = null;
		spells = null;
		levelCaps = null;
		skillList = null;
		questList = null;
		ghostInputs = null;
		uniforms = null;
		cooldownState = 0;
		sceneLevel = 0;
		unusedByte = 0;
		playerName = null;
		logText = null;
		disconnected = false;
		targetIndex = 0;
		selectedIndex = 0;
		activeQuest = null;
		hotkeys = null;
		mapSlot = 0;
		inventorySize = 0;
		actionCooldown = 0;
		equipSlot = 0;
		bonusHp = 0;
		bonusMp = 0;
		bonusAtk = 0;
		bonusDef = 0;
		bonusAgi = 0;
		bonusInt = 0;
		bonusSpare = 0;
		party = null;
		friends = null;
		events = null;
		warmedUp = false;
		warmupTicks = 0;
		slotCategories = null;
		labels = null;
		autoSkills = false;
		autoAttack = false;
		targetX5 = 0;
		targetY5 = 0;
		retreating = false;
		aggroRange = 0;
		bonusBase = 0;
		bonusExtra = 0;
		discountPermille = 0;
		ghostTimer = 0;
		levelBoost = 0;
		pet = null;
		turnPending = false;
		patrolPhase = 0;
		inventoryFull = false;
		skillRotation = 0;
		targetDistance = 0;
		displayedGold = 0L;
		goldStep = 0L;
		aiState = 0;
		aiTicks = 0;
	}
}
