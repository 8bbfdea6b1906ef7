/*
 * Decodes server messages into client state. handleCharacterLoad resets the whole client on the
 * first load and then reads the character record and the slot table. handleDialog opens menus or
 * screens, and handleObjectList spawns dropped items around a source entity. handleAttackAction
 * and handleTargetSelect link actors to targets and count quest kills, and handleStatePacket adds
 * to, replaces, resets or updates item pools and player counters. Every handler reads fields from
 * msg.reader() in a fixed order, so the order of reads is the message format. The handlers share
 * static state in GameScreen, Player, Game and ChatLog.
 */
package game10;

public final class ServerPacketHandler extends BaseCanvas {
	public short pendingId = 0;
	/**
	 * Static, so the id of the most recent dialog outlives this handler instance; it is
	 * overwritten by each dialog message that is not ignored.
	 */
	private static short activeMenuId;

	public static int count;

	private static byte[] buffer;

	/**
	 * The reset block runs only when there is no player yet. Every call then reads the record
	 * fields in order, and a failed read is printed and stops the rest of the record.
	 */
	public final void handleCharacterLoad(Message msg) {
		try {
			if (GameScreen.player == null) {
				GameScreen.player = new Player();
				// Saves whatever text is in the login fields when the first record arrives.
				Settings.saveAccount(Game.serverConfig.userField.getText(), Game.serverConfig.passwordField.getText());
				GameScreen.players.add(GameScreen.player);
				Game.screenManager.stack.clear();
				Player.activeEffects.clear();
				Player.pathCopy = new short[0];
				Game.stateTrade.selectedIndex = 0;
				Game.stateTrade.reset();
				Game.stateTrade.grid.clear();
				ChatLog.messages.clear();
				ChatLog.whispers.clear();
				ChatLog.selected = null;
				ChatLog.lastSender = null;
				ChatLog.draft = null;
				ChatLog.popup = null;
				StatusPanel.current = null;
				GameData.events.reset();
				GameData.eventCount = 0;
				Player.partyMembers.clear();
				Player.chest.clear();
				Player.inventory.clear();
				Player.clanInventory.clear();
				Player.pendingTarget = null;
				Player.tmpMode = 0;
				Player.ghostMode = false;
				Player.clock = 0L;
				Animator.hpGauge.setValue(0);
				Animator.mpGauge.setValue(0);
				Animator.expGauge.setValue(0);
				Animator.extraGauge.setValue(0);
				GameData.zoneType = 0;
				GameScreen.phase = -1;
				GameScreen.lastDialog = null;
				Game.screenManager.show(Strings.mainTitle,
						"",
						Strings.mainHint, (byte) 1,
						false);
				Game.screenManager.setTab(0);
				Game.screenManager.refresh();
				GameScreen.readyCount = 0;
				Flags.active = false;
				Player.canAttack2 = true;
				Player.canMove2 = true;
				Player.lockedMode = 1;
				Player.targetMode = 0;
				Player.cachedKind = -1;
				// Empties each equipment slot but keeps the array and its length.
				for (int i = 0; i < Player.equipment.length; i++) {
					Player.equipment[i] = null;
				}
				GameScreen.player.lastInteraction = null;
				Game.activePopup = null;
				Cache.current = null;
				Panel.current = null;
				Player.setAttackTarget(false);
				// Sends eight type-0 requests with subcodes 1, 8, then 2 through 7, before the
				// record below is parsed.
				Network.getInstance().request((byte) 0, (byte) 1, null);
				Network.getInstance().request((byte) 0, (byte) 8, null);
				Network.getInstance().request((byte) 0, (byte) 2, null);
				Network.getInstance().request((byte) 0, (byte) 3, null);
				Network.getInstance().request((byte) 0, (byte) 4, null);
				Network.getInstance().request((byte) 0, (byte) 5, null);
				Network.getInstance().request((byte) 0, (byte) 6, null);
				Network.getInstance().request((byte) 0, (byte) 7, null);
				if (Player.gameMode == 1) {
					ChatLog.add(Strings.modeNotice,
							MoveType.defaultType);
				}
			}
			// From here the code runs on every call, whether the player was just created or
			// reused.
			GameScreen.player.id = msg.reader().readShort();
			GameScreen.player.displayName = msg.reader().readUTF();
			Settings.saveCharacterName(GameScreen.player.displayName);
			GameScreen.player.baseHp = msg.reader().readInt();
			GameScreen.player.baseMp = msg.reader().readInt();
			GameScreen.player.realHp = msg.reader().readInt();
			GameScreen.player.savedMp = msg.reader().readInt();
			GameScreen.player.levelNumber = msg.reader().readShort();
			GameScreen.player.killCount = msg.reader().readShort();
			GameScreen.player.titleLevel = msg.reader().readShort();
			GameScreen.player.honor = msg.reader().readShort();
			GameScreen.player.buffStage = msg.reader().readInt();
			GameScreen.player.jobType = msg.reader().readByte();
			// Set to true on every load, whatever the message holds.
			GameScreen.player.cannotEnter = true;
			GameScreen.player.partyScore = msg.reader().readInt();
			Player.maxLevel = msg.reader().readShort();
			GameScreen.player.guildBadge = msg.reader().readByte();
			// This byte is read and dropped so that the fields after it stay aligned.
			msg.reader().readByte();
			Player.mode = msg.reader().readByte();
			GameScreen.player.auraLevel = msg.reader().readByte();
			// Reset before the effects are read, so it stays 0 unless an effect of type 25
			// arrives.
			Player.bonusAttr = 0;
			// readItemTable throws a RuntimeException on failure, and the outer catch receives it,
			// so nothing after the slot table is read.
			readItemTable(msg);
			Player.unusedCounter = msg.reader().readShort();
			// A negative length makes the array allocation throw, and the outer catch ends the
			// load.
			byte dataLen = msg.reader().readByte();
			Player.buffA = new byte[dataLen];
			Player.buffB = new byte[dataLen];
			for (int i = 0; i < Player.buffA.length; i++) {
				Player.buffA[i] = msg.reader().readByte();
			}
			for (int i = 0; i < Player.buffB.length; i++) {
				Player.buffB[i] = msg.reader().readByte();
			}
			// Cleared first, so a repeated load replaces the effect list instead of appending to
			// it.
			GameScreen.player.effectsList.clear();
			byte count = msg.reader().readByte();
			for (int i = 0; i < count; i++) {
				// Java evaluates the arguments from left to right, so the type byte is read before
				// the value int, as the format needs.
				StatusEffect se = new StatusEffect(msg.reader().readByte(), msg.reader().readInt());
				// Types 5 to 9 are left out of the visible list, but they still fill slot values
				// below.
				if (se.type <= 4 || se.type >= 10) {
					GameScreen.player.effectsList.add(se);
				}
				// Row 0 of slotTypes holds the effect type for each column and row 1 holds its
				// value; a later effect of the same type overwrites an earlier one.
				for (int j = 0; j < Player.slotTypes[0].length; j++) {
					if (se.type == Player.slotTypes[0][j]) {
						Player.slotTypes[1][j] = se.value;
					}
				}
				// The value is cast to short, so only its low 16 bits are kept.
				if (se.type == 25) {
					Player.bonusAttr = (short) se.value;
				}
			}
			// Called after every effect has been applied, so the bonus sees the final slot values.
			Player.refreshBonus();
			// Names 3 to 5 come from columns 4 to 6, and column 3 is used only as the multiplier
			// for name 2.
			Player.slotNames[0] = Item.formatStat(Player.slotTypes[1][0], (byte) 0);
			Player.slotNames[1] = Item.formatStat(Player.slotTypes[1][1], (byte) 1);
			// Column 2 raised by column 3 per mille, with integer division: values 200 and 150
			// give 200 + 200*150/1000 = 230.
			Player.slotNames[2] = new StringBuffer().append(Player.slotTypes[1][2] + Player.slotTypes[1][2] * Player.slotTypes[1][3] / 1000).toString();
			Player.slotNames[3] = Item.formatStat(Player.slotTypes[1][4], (byte) 1);
			Player.slotNames[4] = Item.formatStat(Player.slotTypes[1][5], (byte) 1);
			Player.slotNames[5] = Item.formatStat(Player.slotTypes[1][6], (byte) 1);
			// the trailing effect ids are optional; a missing one reads as -1
			short bay0;
			try {
				bay0 = msg.reader().readShort();
			} catch (Exception e) {
				bay0 = -1;
			}
			GameScreen.player.setSkillFx(bay0);
			int i = 0;
			short bay1;
			try {
				bay1 = msg.reader().readShort();
			} catch (Exception e) {
				bay1 = -1;
			}
			GameScreen.player.setMoveFx(bay1);
			i = 0;
			short bay2;
			try {
				bay2 = msg.reader().readShort();
			} catch (Exception e) {
				bay2 = -1;
			}
			GameScreen.player.setSpecialFx(bay2);
			new StringBuffer("Main_char_Info name = ").append(GameScreen.player.displayName)
				.append(" bay : ")
				.append(bay0)
				.append(" ")
				.append(bay1)
				.append(" ")
				.append(bay2)
				.toString();
		} catch (Exception e) {
			Exception e2 = e;
			e.printStackTrace();
		}
	}

	/**
	 * Each entry is read as name, cost, key, effect count and then (type, value) pairs, and an
	 * entry's slot index is its position in the table.
	 */
	public static void readItemTable(Message msg) {
		try {
			byte total = msg.reader().readByte();
			// A negative count makes the allocation throw, which is wrapped and rethrown below.
			Slot[] table = new Slot[total];
			for (int i = 0; i < total; i++) {
				String name = msg.reader().readUTF();
				short cost = msg.reader().readShort();
				short slotKey = msg.reader().readShort();
				byte fxCount = msg.reader().readByte();
				StatusEffect[] fx = new StatusEffect[fxCount];
				for (int idx = 0; idx < fx.length; idx++) {
					fx[idx] = new StatusEffect(msg.reader().readByte(), msg.reader().readInt());
				}
				// The loop index becomes the slot id, cast to byte.
				table[i] = new Slot((byte) i, cost, slotKey, name, fx);
			}
			// Slots are replaced only when the whole table parses; a failure part way leaves the
			// previous slots and is passed on to the caller.
			SlotManager.setSlots(table);
		} catch (Exception e) {
			// Wraps only the exception's text, so the caller's catch sees the failure as a
			// RuntimeException.
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * In the offline state this clears the pending menu and dialog and reads nothing more from the
	 * message.
	 */
	public final void handleDialog(Message msg) {
		if (Game.state == Game.stateOffline) {
			Game.pendingMenu = null;
			Game.pendingDialog = null;
			return;
		}
		try {
			// The first field of every dialog is its id.
			activeMenuId = msg.reader().readShort();
			byte dialogType = msg.reader().readByte();
			String title = msg.reader().readUTF();
			String body = msg.reader().readUTF();
			ObjectList opts = new ObjectList();
			byte count = msg.reader().readByte();
			for (int i = 0; i < count; i++) {
				final String optText = msg.reader().readUTF();
				byte optType = msg.reader().readByte();
				// Each option is built with this handler passed in.
				ActionTrigger opt = new ActionTrigger(optText, 0, optType, this);
				byte extra = msg.reader().readByte();
				// A negative extra byte means no item; 0 or more attaches an item of type 100 with
				// that id.
				if (extra >= 0) {
					opt.addItem(new Item((byte) 100, extra, (short) 0));
				}
				opts.add(opt);
			}
			// Types 0 and 2 both open the option menu and differ only in the flag; type 1 shows
			// title and body and drops the options; type 3 reads one more int; other types read
			// everything and show nothing.
			if (dialogType == 0) {
				Game.openMenu(body, opts, true);
			} else if (dialogType == 1) {
				Screens screen = new Screens();
				screen.init(body, title);
				Game.openScreen(screen);
			} else if (dialogType == 2) {
				Game.openMenu(body, opts, false);
			} else if (dialogType == 3) {
				Game.openChoice(body, false, msg.reader().readInt(), opts);
			}
		} catch (Exception e) {
			Exception e2 = e;
			e.printStackTrace();
		}
	}

	/**
	 * Entries are read as id, type, amount, status and owner. The drop position comes from the
	 * primary entity, or else from the backup id as a type-0 entity.
	 */
	public static void handleObjectList(Message msg) {
		try {
			ObjectList items = new ObjectList();
			byte total = msg.reader().readByte();
			for (int i = 0; i < total; i++) {
				short itemId = msg.reader().readShort();
				byte itemType = msg.reader().readByte();
				short amount = msg.reader().readShort();
				byte status = msg.reader().readByte();
				String ownerName = msg.reader().readUTF();
				Item it = new Item(itemType, itemId, amount, ownerName, (byte) 0);
				// The status byte is stored as the item's grade.
				it.grade = status;
				items.add(it);
			}
			int x = 0;
			int y = 0;
			short primaryId = msg.reader().readShort();
			byte primaryType = msg.reader().readByte();
			short backupId = msg.reader().readShort();
			PlayerEntity src = PlayerEntity.findById((int) primaryId, primaryType);
			if (src != null) {
				x = src.x;
				y = src.y;
			} else {
				src = PlayerEntity.findById((int) backupId, (byte) 0);
				if (src != null) {
					x = src.x;
					y = src.y;
				}
			}
			// Position (0, 0) counts as no source, so nothing spawns when an entity really stands
			// at the origin.
			if (x == 0 && y == 0) {
				return;
			}
			// Three or fewer items spawn at the source itself with no spread target.
			if (items.size() <= 3) {
				for (int i = 0; i < items.size(); i++) {
					Item it = (Item) items.get(i);
					MenuItem fx = new MenuItem(it.itemId, it.sprite, it.amount, x, y, it.flags, it.grade);
					GameScreen.addEntity(fx);
				}
				return;
			}
			// larger drops are spread over rings that widen as the count grows
			int spreadRadius = 40;
			// Ring sizes fill one turn each: items 0-7 step 45 at radius 40, items 8-19 step 30 at
			// radius 60, items 20-35 step 22 at radius 80, and from 36 on step 15 at radius 100.
			int angleStart = 45;
			// Each ring starts at a random angle so that drops do not line up.
			int currentAngle = RandomUtil.random(angleStart);
			for (int i = 0; i < items.size(); i++) {
				if (i == 8) {
					spreadRadius = 60;
					angleStart = 30;
					currentAngle = RandomUtil.random(angleStart);
				} else if (i == 20) {
					spreadRadius = 80;
					angleStart = 22;
					currentAngle = RandomUtil.random(angleStart);
				} else if (i == 36) {
					spreadRadius = 100;
					angleStart = 15;
					currentAngle = RandomUtil.random(angleStart);
				}
				// The trig result is scaled by the radius and divided by 1000: a value of 500 at
				// radius 60 moves the target 30 units.
				int dx = x + RandomUtil.cos(RandomUtil.wrapAngle(currentAngle)) * spreadRadius / 1000;
				int dy = y + RandomUtil.sin(RandomUtil.wrapAngle(currentAngle)) * spreadRadius / 1000;
				Item it = (Item) items.get(i);
				// The item spawns at the source and is given the ring point as its destination.
				MenuItem fx = new MenuItem(it.itemId, it.sprite, it.amount, x, y, it.flags, it.grade, dx, dy);
				GameScreen.addEntity(fx);
				currentAngle += angleStart;
			}
		} catch (Exception e) {
			Exception e2 = e;
			e.printStackTrace();
		}
	}

	/**
	 * The actor id is looked up with the actor type and cast to MenuItem, while the target is
	 * always looked up as type 0. A failure is swallowed without printing.
	 */
	public static void handleAttackAction(Message msg) {
		try {
			short actorId = msg.reader().readShort();
			byte actorType = msg.reader().readByte();
			short targetId = msg.reader().readShort();
			MenuItem actor = (MenuItem) PlayerEntity.findById((int) actorId, actorType);
			if (actor == null) {
				return;
			}
			// An actor whose canInteract() is true is left untouched.
			if (actor.canInteract()) {
				return;
			}
			PlayerEntity target = PlayerEntity.findById((int) targetId, (byte) 0);
			// A missing target, or one whose canInteract() is true, marks the actor removed.
			if (target == null) {
				actor.removed = true;
				return;
			}
			if (target.canInteract()) {
				actor.removed = true;
				return;
			}
			if (target == GameScreen.player) {
				if (GameScreen.phase == 9) {
					Cursor.setVisible(false);
				}
				Cursor.setMode(8);
			}
			// While Game.frozen is set, text is shown only for hits on the local player.
			if (!Game.frozen || target == GameScreen.player) {
				// Kind 4 with stateFlag 5 uses style 10; kinds 3 and 4 with a positive flag use
				// the negated flag (flag 2 gives style -2); all other cases use style 5. The text
				// sits half a body height above the target.
				if (actor.kind == 4 && actor.stateFlag == 5) {
					GameScreen.showText(actor.displayName, target.x, target.y - target.bodyHeight / 2, (byte) 10, BaseCanvas.textFont, 0);
				} else if ((actor.kind == 3 || actor.kind == 4) && actor.stateFlag > 0) {
					GameScreen.showText(actor.displayName, target.x, target.y - target.bodyHeight / 2, (byte) -actor.stateFlag);
				} else {
					GameScreen.showText(actor.displayName, target.x, target.y - target.bodyHeight / 2, (byte) 5);
				}
			}
			actor.ownerCharacter = target;
			// Quest progress counts only when an actor of type 5 targets the local player.
			if (target == GameScreen.player && actorType == 5) {
				// pick the active quest with the lowest priority that still needs this kill
				short monsterId = actor.templateId;
				Quest chosen = null;
				boolean done = false;
				for (int i = 0; i < Player.quests.size() && !done; i++) {
					Quest quest = (Quest) Player.quests.get(i);
					// The <= priority test lets a later quest with equal priority replace an
					// earlier one: matching quests with priorities 3, 2, 2 end on the third.
					// Priority 1 stops the search at once.
					if (quest.status == 1 && (chosen == null || chosen.priority >= quest.priority)) {
						for (int j = 0; j < quest.tasks.size(); j++) {
							QuestTask task = (QuestTask) quest.tasks.get(j);
							if (task.type == 2 && task.targetId == monsterId && task.progress < task.required) {
								chosen = quest;
								if (quest.priority == 1) {
									done = true;
								}
								break;
							}
						}
					}
				}
				// Only the first unfinished matching task of the chosen quest gains one point.
				if (chosen != null) {
					for (int i = 0; i < chosen.tasks.size(); i++) {
						QuestTask task = (QuestTask) chosen.tasks.get(i);
						if (task.type == 2 && task.targetId == monsterId && task.progress < task.required) {
							task.progress++;
							return;
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Outside zone type 7 the message is ignored before anything is read. The actor is linked to
	 * the first Buff in GameScreen.tasks whose slotId matches, or else marked removed.
	 */
	public static void handleTargetSelect(Message msg) {
		try {
			if (GameData.zoneType != 7) {
				return;
			}
			short actorId = msg.reader().readShort();
			byte actorType = msg.reader().readByte();
			byte slotIdx = msg.reader().readByte();
			MenuItem actor = (MenuItem) PlayerEntity.findById((int) actorId, actorType);
			if (actor == null) {
				return;
			}
			if (actor.canInteract()) {
				return;
			}
			Buff target = null;
			for (int i = 0; i < GameScreen.tasks.size(); i++) {
				Buff t = (Buff) GameScreen.tasks.get(i);
				if (t.slotId == slotIdx) {
					target = t;
					break;
				}
			}
			if (target != null) {
				actor.mountRef = target;
			} else {
				actor.removed = true;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The local player, unknown ids and entities already marked removed are skipped, so an
	 * existing reviveTimer is never restarted.
	 */
	public static void handleUnitStatus(Message msg) {
		try {
			short entityId = msg.reader().readShort();
			byte entityType = msg.reader().readByte();
			PlayerEntity target = PlayerEntity.findById((int) entityId, entityType);
			if (target == GameScreen.player) {
				return;
			}
			if (target == null) {
				return;
			}
			if (target.removed) {
				return;
			}
			target.removed = true;
			target.reviveTimer = 2;
		} catch (Exception e) {
			Exception e2 = e;
			e.printStackTrace();
		}
	}

	/**
	 * Reads an operation byte and a pool byte. Op 0 refills a pool, 1 inserts or replaces one
	 * entry, 2 resets one entry, 3 updates counters and 6 updates capacity values. Pools 4 and 8
	 * hold item templates, 3 NPC definitions, 5 map items and 7 spells.
	 */
	private void handleStatePacket(Message msg, ObjectList dest, byte sourceType) {
		try {
			byte opType = msg.reader().readByte();
			byte poolType = msg.reader().readByte();
			if (opType == 0) {
				// Item.update gets the pool and the destination list before the entry count is
				// read.
				Item.update(poolType, dest);
				// The count is a signed byte, so a count above 127 arrives negative and the loop
				// reads nothing.
				byte amount = msg.reader().readByte();
				if (poolType == 4 || poolType == 8) {
					for (int i = 0; i < amount; i++) {
						ItemTemplate spell = readItem(msg, false, poolType);
						if (spell != null) {
							dest.add(spell);
						}
					}
				} else if (poolType == 3) {
					for (int i = 0; i < amount; i++) {
						ItemCache npc = readNpcDef(msg);
						if (npc != null) {
							dest.add(npc);
						}
					}
				} else if (poolType == 5) {
					for (int i = 0; i < amount; i++) {
						TradeItem loc = readMapItem(msg);
						if (loc != null) {
							dest.add(loc);
						}
					}
				} else if (poolType == 7) {
					for (int i = 0; i < amount; i++) {
						SpellTemplate skill = readSpell(msg, false);
						if (skill != null) {
							dest.add(skill);
						}
					}
				}
			} else if (opType == 1) {
				// Unknown pool types read nothing more, but the view is still marked dirty.
				if (poolType == 4 || poolType == 8) {
					ItemTemplate spell = readItem(msg, false, poolType);
					if (spell == null) {
						return;
					}
					Item rawItem = Item.find(poolType, spell.itemId, dest);
					if (rawItem == null) {
						dest.add(spell);
					} else {
						// The new entry takes the old entry's index, keeping list order, and the
						// old entry is removed.
						dest.insert(spell, dest.indexOf(rawItem));
						dest.remove(rawItem);
					}
				} else if (poolType == 3) {
					ItemCache npc = readNpcDef(msg);
					if (npc == null) {
						return;
					}
					Item rawItem = Item.find(poolType, npc.itemId, dest);
					if (rawItem == null) {
						dest.add(npc);
					} else {
						dest.insert(npc, dest.indexOf(rawItem));
						dest.remove(rawItem);
					}
				} else if (poolType == 5) {
					TradeItem loc = readMapItem(msg);
					if (loc == null) {
						return;
					}
					Item rawItem = Item.find(poolType, loc.itemId, dest);
					if (rawItem == null) {
						dest.add(loc);
					} else {
						dest.insert(loc, dest.indexOf(rawItem));
						dest.remove(rawItem);
					}
				} else if (poolType == 7) {
					SpellTemplate skill = readSpell(msg, false);
					if (skill == null) {
						return;
					}
					Item rawItem = Item.find(poolType, skill.itemId, dest);
					if (rawItem == null) {
						dest.add(skill);
					} else {
						dest.insert(skill, dest.indexOf(rawItem));
						dest.remove(rawItem);
					}
				}
				// Only this operation sets ItemView.dirty, so the refresh at the end applies only
				// after op 1.
				ItemView.dirty = true;
			} else if (opType == 2) {
				// The entry's x is reset to 0 and it is marked ready, if it exists in dest.
				short itemId = msg.reader().readShort();
				Item it = Item.find(poolType, itemId, dest);
				if (it != null) {
					it.x = 0;
					it.ready = true;
					dest.replace(it);
				}
				// For player pool 4, every shortcut slot that refers to this id is cleared, even
				// if no entry was found in dest.
				if (sourceType == 100 && poolType == 4) {
					for (int i = 0; i < Player.skillSlots.length; i++) {
						for (int j = 0; j < Player.skillSlots[i].length; j++) {
							ShortcutSlot skillSlot = Player.skillSlots[i][j];
							if (skillSlot.item != null && skillSlot.item.itemId == itemId) {
								skillSlot.item = null;
							}
						}
					}
				}
				if (Game.state == Game.stateTrade) {
					Game.screen.rebuild();
				}
			} else if (opType == 3) {
				// Fields are read as joinTime and gold; for source 100 they continue with statA,
				// statD, statC, statF, statB and statE; for every source they end with tradeCount
				// and joinOrder.
				long joinTime = msg.reader().readLong();
				int tradeGold = msg.reader().readInt();
				if (sourceType == 100) {
					boolean shouldAlert = false;
					short statA = msg.reader().readShort();
					short statD = statA;
					int tradeGold2 = tradeGold;
					long joinTime2 = joinTime;
					// The signed difference is shown first: an old 150 and a new 120 show "-30".
					// The position depends on the current state.
					if (GameScreen.player.joinTime != joinTime2) {
						String delta;
						if (GameScreen.player.joinTime > joinTime2) {
							delta = new StringBuffer("-").append(GameScreen.player.joinTime - joinTime2).toString();
						} else {
							delta = new StringBuffer("+").append(joinTime2 - GameScreen.player.joinTime).toString();
						}
						if (Game.state == Game.stateTrade || Game.state == Game.stateParty) {
							Screen.show(delta, Animator.centerX - 20, Animator.centerY + 10, (byte) 10, BaseCanvas.textFont, 0);
						} else if (Game.state == Game.statePlay) {
							GameScreen.showText(delta, GameScreen.player.x, GameScreen.player.y - GameScreen.player.bodyHeight, (byte) 10, BaseCanvas.textFont, 0);
						}
					}
					// Gold changes are drawn 13 units lower than the joinTime change in the trade
					// and party screens. During play they also start a bubble with mode 0.
					if (GameScreen.player.tradeGold != tradeGold2) {
						String delta;
						if (GameScreen.player.tradeGold > tradeGold2) {
							delta = new StringBuffer("-").append(GameScreen.player.tradeGold - tradeGold2).toString();
						} else {
							delta = new StringBuffer("+").append(tradeGold2 - GameScreen.player.tradeGold).toString();
						}
						if (Game.state == Game.stateTrade || Game.state == Game.stateParty) {
							Screen.show(delta, Animator.centerX - 20, Animator.centerY + 23, (byte) 10, BaseCanvas.textFont, 1);
						} else if (Game.state == Game.statePlay) {
							GameScreen.showText(delta, GameScreen.player.x, GameScreen.player.y - GameScreen.player.bodyHeight, (byte) 10, BaseCanvas.textFont, 1);
							ChatLog.bubbleTimer = 40;
							ChatLog.bubbleMode = 0;
						} else if (Game.state == LuckyWheel.instance) {
							LuckyWheel.instance.showPopup(delta, Animator.centerX - 10, Animator.centerY + 36, (byte) 10, BaseCanvas.textFont, 1);
						}
					}
					// Only a drop in statA is shown, and only during play.
					if (Player.statA > statD && Game.state == Game.statePlay) {
						GameScreen.showText(new StringBuffer("-").append(Player.statA - statD).toString(), GameScreen.player.x, GameScreen.player.y - GameScreen.player.bodyHeight, (byte) 10, BaseCanvas.textFont, 2);
						ChatLog.bubbleTimer = 40;
						ChatLog.bubbleMode = 1;
					}
					// Stored after the comparisons, so the next message is compared against these
					// values.
					GameScreen.player.joinTime = joinTime2;
					GameScreen.player.tradeGold = tradeGold2;
					Player.statA = statD;
					Player.statD = msg.reader().readShort();
					byte statN = msg.reader().readByte();
					// A change in statC or statB starts a bubble with mode 1.
					if (statN != Player.statC) {
						shouldAlert = true;
					}
					Player.statF = msg.reader().readByte();
					Player.statC = statN;
					byte statM = msg.reader().readByte();
					if (statM != Player.statB) {
						shouldAlert = true;
					}
					Player.statB = statM;
					Player.statE = msg.reader().readByte();
					if (shouldAlert) {
						ChatLog.bubbleTimer = 40;
						ChatLog.bubbleMode = 1;
					}
				}
				int tradeCount = msg.reader().readInt();
				// The tradeCount difference is shown only on the menu screen, but the new value is
				// always stored.
				if (tradeCount != GameScreen.player.tradeCount && Game.stateMenu != null && Game.state == Game.stateMenu) {
					String delta;
					if (GameScreen.player.tradeCount > tradeCount) {
						delta = new StringBuffer("-").append(GameScreen.player.tradeCount - tradeCount).toString();
					} else {
						delta = new StringBuffer("+").append(tradeCount - GameScreen.player.tradeCount).toString();
					}
					Screen.show(delta, Animator.centerX - 20, Animator.centerY + 36, (byte) 10, BaseCanvas.textFont, 7);
				}
				GameScreen.player.tradeCount = tradeCount;
				int tradeCount2 = msg.reader().readInt();
				// The joinOrder difference is shown only in the Room state.
				if (tradeCount2 != GameScreen.player.joinOrder && Game.state == Room.instance) {
					String delta;
					if (GameScreen.player.joinOrder > tradeCount2) {
						delta = new StringBuffer("-").append(GameScreen.player.joinOrder - tradeCount2).toString();
					} else {
						delta = new StringBuffer("+").append(tradeCount2 - GameScreen.player.joinOrder).toString();
					}
					Room.showText(delta, Animator.centerX - 10, Animator.centerY + 36, (byte) 10, BaseCanvas.textFont, 8);
				}
				GameScreen.player.joinOrder = tradeCount2;
			} else if (opType == 6) {
				// Source 100 reads the pick range and resizes the trade grid. Source 99 reads the
				// pick count into every kind-7 animator on the party screen. Other sources read
				// nothing.
				if (sourceType == 100) {
					Player.pickRange = msg.reader().readShort();
					Game.stateTrade.grid.setSize(Player.pickRange);
				} else if (sourceType == 99) {
					Player.pickCount = msg.reader().readShort();
					if (Game.state == Game.stateParty) {
						for (int i = 0; i < Game.stateParty.elements.size(); i++) {
							Animator anim = (Animator) Game.stateParty.elements.get(i);
							if (anim.kind == 7) {
								anim.value = Player.pickCount;
							}
						}
					}
				}
			}
			// Reached after every operation, including unknown ones.
			Screen.dirty = true;
			// This only clears the full flag, once the inventory is smaller than the pick range;
			// it never sets the flag.
			if (sourceType == 100 && Player.inventoryFull) {
				int size = Player.inventory.size();
				if (size < Player.pickRange) {
					Player.inventoryFull = false;
				}
			}
			// Lists are refreshed only while the trade or party screen is showing. Otherwise the
			// dirty flag stays set for a later message.
			if (ItemView.dirty && (Game.state == Game.stateTrade || Game.state == Game.stateParty)) {
				Item.refreshAll(dest);
				ItemView.dirty = false;
			}
		} catch (Exception e) {
			Exception e2 = e;
			e.printStackTrace();
		}
	}

}
