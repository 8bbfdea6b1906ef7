package game11;

/**
 * Handles incoming game packets.
 */
public final class PacketHandler extends Assets {

	public static byte menuState;
	
	/** Vertical offset that staggers the floating health and mana text. */
	private int textOffset = 0;

	public static int connectTime;

	public static int lastIndex;
	
	/**
	 * Reads an item.
	 *
	 * @param packet The packet to handle.
	 * @param flag the bound flag
	 * @param source the item source (4 or 8)
	 * @return    the item template
	 */
	private static ItemTemplate readItem(Packet packet, boolean flag,
			byte source) {
		ItemTemplate item = null;
		try {
			// Fields are read in wire order: item id, then stack size, each a short; reordering
			// these reads shifts every later field in the packet.
			short itemId = packet.input().readShort();
			short stack = packet.input().readShort();
			ItemTemplate def = null;
			// Only sources 4 and 8 resolve a template; any other source leaves def null, the next
			// dereference throws, and the catch returns null.
			if (source == 4) {
				def = ItemTemplate.byId(itemId);
			}
			if (source == 8) {
				def = (ItemTemplate) Actor.templateCache.get(new StringBuffer()
						.append(itemId).toString());
			}
			item = null;
			// A loaded template is copied field by field into a new instance; an unloaded one gets
			// a placeholder built from id and stack only, registered so it can be filled in later.
			if (def.loaded) {
				item = new ItemTemplate(source, itemId, def.category,
						def.group, def.slots);
				item.copyStats(def.width, def.height, def.price,
						def.maxStack, def.weight, def.level,
						def.durability);
				item.quantity = stack;
				item.bound = flag;
				if (source == 8)
					item.extra = def.extra;
				// Copies whose source differs from the template's are queued on the pending list.
				if (!item.hasSource(def.source))
					ItemTemplate.pending.add(item);
			} else {
				item = new ItemTemplate(source, itemId, stack, flag);
				ItemTemplate.registry.add(item);
			}

			// Receiving either of these two item ids marks the lucky screen for refresh.
			if (itemId == 232)
				LuckyScreen.dirty = true;
			if (itemId == 441)
				LuckyScreen.dirty = true;
			// Runs for both the loaded and the placeholder path, so every item read here is stored
			// in a slot.
			Slot.store(item);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return item;
	}

	/**
	 * Reads a player effect.
	 *
	 * @param packet The packet to handle.
	 * @return The player effect definition.
	 */
	private static EffectDef readPlayerEffect(Packet packet) {
		EffectDef def = null;
		try {
			byte id = packet.input().readByte();
			String name = packet.input().readUTF();
			byte amount = packet.input().readByte();
			short durability = packet.input().readShort();
			short time = packet.input().readShort();
			def = new EffectDef(id, time, durability, name, amount);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return def;
	}

	/**
	 * Reads an effect.
	 *
	 * @param packet The packet to handle.
	 * @param count the count
	 * @return The effect definition.
	 */
	private static FxEffect readEffect(Packet packet, byte count) {
		FxEffect def = null;
		try {
			byte id = packet.input().readByte();
			// The unnamed byte and the second short are read only to keep the stream aligned with
			// the player effect layout, which carries an amount and a time in those positions.
			String name = packet.input().readUTF();
			packet.input().readByte();
			short level = packet.input().readShort();
			packet.input().readShort();
			def = new FxEffect(id, level, name, count);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return def;
	}

	/**
	 * Reads a spawn group.
	 *
	 * @param packet The packet to handle.
	 * @return The spawn group definition.
	 */
	private static PrizeSlot readSpawnGroup(Packet packet) {
		PrizeSlot spawnGroup = null;
		try {
			byte id = packet.input().readByte();
			String name = packet.input().readUTF();
			String description = packet.input().readUTF();
			short level = packet.input().readShort();
			// The count is a signed byte, so at most 127 ids; a negative count makes the array
			// constructor throw and the method returns null.
			short[] spawnIds = new short[packet.input().readByte()];
			for (int i = 0; i < spawnIds.length; i++)
				spawnIds[i] = packet.input().readShort();
			spawnGroup = new PrizeSlot(id, level, name, description, spawnIds);
			spawnGroup.bound = true;
			spawnGroup.applyExtra(spawnGroup.extra);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return spawnGroup;
	}

	/**
	 * Reads a spell.
	 *
	 * @param packet The packet to handle.
	 * @param flag the bound flag
	 * @return The spell definition.
	 */
	private static ItemInfo readSpell(Packet packet, boolean flag) {
		ItemInfo spell = null;
		try {
			byte id = packet.input().readByte();
			short level = packet.input().readShort();
			// The cached info is looked up by the decimal string of the id; a missing entry leaves
			// orig null and the method returns null through the catch.
			Actor orig = (ItemInfo) Actor.infoCache.get(new StringBuffer()
					.append(id).toString());
			spell = new ItemInfo((byte) 7, id, orig.group, orig.rarity,
					(byte) orig.category, level, orig.width, orig.height,
					orig.slots);
			spell.bound = flag;
			spell.applyExtra(orig.extra);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return spell;
	}

	/**
	 * Reads an NPC.
	 *
	 * @param packet The packet to handle.
	 * @return The NPC definition.
	 */
	private static NpcDef readNpc(Packet packet) {
		NpcDef def = null;
		try {
			short id = packet.input().readShort();
			String name = packet.input().readUTF();
			byte id2 = packet.input().readByte();
			byte id3 = packet.input().readByte();
			short offX = packet.input().readShort();
			short offY = packet.input().readShort();
			byte x = packet.input().readByte();
			byte y = packet.input().readByte();
			byte rangeX = packet.input().readByte();
			byte respawn = packet.input().readByte();
			byte mode = packet.input().readByte();
			int exp = packet.input().readInt();
			short queue = packet.input().readShort();
			byte firstDrop = packet.input().readByte();
			byte lastDrop = packet.input().readByte();
			byte count = packet.input().readByte();
			// Drops use the first count entries of items below; extra items follow at offset
			// count, so items.length is count + extraCount.
			InventorySlot[] drops = new InventorySlot[count];
			for (int i = 0; i < count; i++) {
				byte itemSource = packet.input().readByte();
				short itemId = packet.input().readShort();
				drops[i] = new InventorySlot(itemSource, itemId);
				drops[i].slot = ObjectBlock.defaultState;
			}
			byte extraCount = packet.input().readByte();
			InventorySlot[] items = new InventorySlot[count + extraCount];
			for (int i = 0; i < count; i++)
				items[i] = new InventorySlot(drops[i].kind, drops[i].amount,
						drops[i].slot);
			for (int i = 0; i < extraCount; i++) {
				byte itemSource = packet.input().readByte();
				short itemId = packet.input().readShort();
				items[i + count] = new InventorySlot(itemSource, itemId);
				// Extra items take their slot from the item definition's tier, falling back to 4
				// when the tier is 0.
				if (Actor.itemDefs[itemSource].tier != 0)
					items[i + count].slot = Actor.itemDefs[itemSource].tier;
				else
					items[i + count].slot = 4;
			}
			byte spawnFlag = packet.input().readByte();
			short[] portraitIds = new short[packet.input().readByte()];
			for (int i = 0; i < portraitIds.length; i++)
				portraitIds[i] = packet.input().readShort();
			// The wire order differs from the constructor order: offX and rangeX go to the
			// constructor, while offY, id2, y and the rest go to setStats.
			def = new NpcDef((byte) 3, id, offX, name, rangeX);
			def.setStats(offY, id2, y, exp, id3, x, spawnFlag,
					portraitIds, queue, firstDrop, lastDrop);
			def.spriteId = id;
			def.mode = respawn;
			// Respawn value 1 also forces spawn mode 1; other values leave the spawn mode
			// unchanged.
			if (def.mode == 1)
				def.spawnMode = 1;
			def.group = mode;
			// count tells setDrops where the drop entries end and the extra items begin.
			def.setDrops(items, count);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return def;
	}

	/**
	 * Reads a message.
	 *
	 * @param packet The packet to handle.
	 * @return The message definition.
	 */
	private static ShopItemSlot readStatus(Packet packet) {
		ShopItemSlot message = null;
		try {
			short level = packet.input().readShort();
			String message2 = packet.input().readUTF();
			short earnedExp = packet.input().readShort();
			message = new ShopItemSlot((byte) 5, level, message2);
			message.quantity = earnedExp;
			message.setLabel(Strings.DEFAULT_LABEL);
		} catch (Exception ex) {
		}
		return message;
	}

	/**
	 * Reads an object list into the inventory.
	 *
	 * @param packet the packet
	 */
	public final void readInventoryAdd(Packet packet) {
		// 100 and 99 are the markers readObjectList receives to tell the inventory list from the
		// chest list.
		readObjectList(packet, Player.inventory, (byte) 100);
	}

	/**
	 * Reads an object list into the chest.
	 *
	 * @param packet the packet
	 */
	public final void readInventoryRemove(Packet packet) {
		readObjectList(packet, Player.chest, (byte) 99);
	}

	/**
	 * Updates the quantity of an inventory item and removes it once none is left.
	 *
	 * @param packet The packet to handle.
	 */
	public static void readObjectRemove(Packet packet) {
		try {
			short objId = packet.input().readShort();
			Actor itemWrapper;
			// The quantity short is read only when the item is found; for an unknown id the rest
			// of the packet is left unread.
			if ((itemWrapper = Actor.find((byte) 4, objId, Player.inventory)) != null) {
				short amount = packet.input().readShort();
				itemWrapper.quantity = amount;
				// Only level 1 and 2 items are pushed to the world view on a quantity change.
				if (itemWrapper.level == 1 || itemWrapper.level == 2)
					GameWorld.updateActor(itemWrapper);

				// Zero or a negative amount removes the item; both targets are cleared first so
				// the player no longer points at it.
				if (amount <= 0) {
					GameScreen.localPlayer.nearTarget = null;
					GameScreen.localPlayer.farTarget = null;
					Player.inventory.remove(itemWrapper);

					if (Player.hasWaited) {
						int itemCount = Player.inventory.size();

						// The waited flag clears once the inventory shrinks below the visible
						// range.
						if (itemCount < Player.visibleRange)
							Player.hasWaited = false;
					}

					// Every slot that shows this item id is emptied, in every slot row.
					for (int i = 0; i < Player.itemSlots.length; i++) {
						for (int i2 = 0; i2 < Player.itemSlots[i].length; i2++) {
							Slot slot;
							if ((slot = Player.itemSlots[i][i2]).item != null)
								if (slot.item.itemId == objId)
									slot.item = null;
						}

					}

					if (Game.state == Game.STATE_ACTIVE) {
						Game.screen.refresh();
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Reads health changes.
	 *
	 * @param packet The packet to handle.
	 */
	public final void readHealthChange(Packet packet) {
		try {
			short entityId = packet.input().readShort();
			byte entityType = packet.input().readByte();
			Fighter fighter;
			if ((fighter = Fighter.findByServerId((int) entityId, entityType)) != null) {
				// When canMove() is true the packet is dropped before maxHp and the values after
				// it are read.
				if (fighter.canMove())
					return;
				fighter.maxHp = packet.input().readInt();
				int health = packet.input().readInt();
				int change = packet.input().readInt();
				if (change != 0) {
					String message = new StringBuffer().append(change)
							.toString();
					if (change > 0)
						message = new StringBuffer("+").append(change)
								.toString();
					if (fighter == GameScreen.localPlayer) {
						GameScreen.addTextLine(message, fighter.posX - 12,
								fighter.posY - fighter.spriteHeight / 4 * 3
										- textOffset, (byte) 3);
					}
				}
				fighter.hpChange = health;
				// A fighter in move state 4 is reset as soon as positive health arrives.
				if ((fighter.moveState == 4) && fighter.hpChange > 0)
					fighter.reset();
				if (entityType == 0) {
					for (int i = 0; i < Player.partyList.size(); i++) {
						EntityInfo hp;
						if ((hp = (EntityInfo) Player.partyList.get(i)).serverId == entityId)
							if (entityType == 0)
								hp.applyHpChange(health, fighter.maxHp,
										fighter.level);
					}
				}
				// Type 1 entities send no mana block; for every other type three more ints follow,
				// and the reads must match what the sender writes.
				if (entityType != 1) {
					fighter.maxMp = packet.input().readInt();
					int mana = packet.input().readInt();
					change = packet.input().readInt();
					if (change != 0) {
						String message = new StringBuffer().append(change)
								.toString();
						if (change > 0)
							message = new StringBuffer("+").append(change)
									.toString();
						if (fighter == GameScreen.localPlayer) {
							GameScreen.addTextLine(message, fighter.posX + 12,
									fighter.posY - fighter.spriteHeight / 4 * 3
											- textOffset, (byte) 4);
						}
					}
					fighter.mpChange = mana;
				}
				// The offset cycles 0, 10, 20, 0 so that successive changes do not overlap on
				// screen.
				textOffset += 10;
				if (textOffset > 20)
					textOffset = 0;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Reads character state changes.
	 *
	 * @param packet The packet to handle.
	 */
	public static void readCharState(Packet packet) {
		try {
			short charId = packet.input().readShort();
			byte mode = packet.input().readByte();
			byte subMode = packet.input().readByte();
			byte flags = packet.input().readByte();
			Fighter fighter;
			if ((fighter = Fighter.findByServerId((int) charId, (byte) 0)) != null) {
				if (fighter.canMove())
					return;
				byte oldMode = fighter.mode;
				fighter.mode = mode;
				fighter.subMode = subMode;
				fighter.flags = flags;
				if (fighter == GameScreen.localPlayer) {
					Game.screenMgr.hud.label = Strings.STATUS_IDLE;
					// Mode 0 shows the busy label; every other mode shows idle.
					if (mode == 0)
						Game.screenMgr.hud.label = Strings.STATUS_BUSY;
					if (GameData.mode == 1)
						Network.instance().sendStatus(mode, (byte) 1);
					// A safe-mode message appears only when leaving or entering mode 0; both
					// checks use the mode saved before it was overwritten.
					if (oldMode == 0)
						GameWorld.showMessage(Strings.MSG_SAFE_ON,
								Fonts.normal);
					else if (mode == 0)
						GameWorld.showMessage(Strings.MSG_SAFE_OFF,
								Fonts.normal);
				}

				// This short is skipped to reach the direction and animation bytes.
				packet.input().readShort();
				fighter.dirIndex = packet.input().readByte();
				fighter.animType = packet.input().readByte();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	

	/**
	 * Reads the pending cooldown list.
	 *
	 * @param packet The packet to handle.
	 */
	public static void readTileIndices(Packet packet) {
		try {
			// The length is a signed byte, so the list holds at most 127 entries.
			Player.pendingCooldowns = new short[packet.input().readByte()];
			for (int i = 0; i < Player.pendingCooldowns.length; i++)
				Player.pendingCooldowns[i] = packet.input().readShort();
		} catch (Exception ex) {
		}
	}

	/**
	 * Reads entity actions.
	 *
	 * @param packet The packet to handle.
	 */
	public final void readEntityAction(Packet packet) {
		try {
			byte id = packet.input().readByte();
			short entityId = packet.input().readShort();
			
			byte entityType = packet.input().readByte();
			short areaLevel = packet.input().readShort();
			Fighter fighter;
			// Actions 16 to 18 do not need the acting entity.
			if (((fighter = Fighter.findByServerId((int) entityId, entityType)) == null
					|| fighter.canMove())
					&& (id < 16 || id > 18))
				return;

			switch (id) {
			case 0:
				if (fighter == GameScreen.localPlayer) {
					if (GameScreen.stageIndex == 13)
						GameScreen.addMessage(13, 0);
					else if (GameScreen.localPlayer.level == 20)
						GameScreen.addMessage(19, 0);
					for (int i = 0; i < Player.inventory.size(); i++) {
						Actor item = (Actor) Player.inventory.get(i);
						if (item.kind == 3
								&& item.requiredLevel == GameScreen.localPlayer.level)
							for (int i2 = 0; i2 < item.blocks.size(); i2++) {
								ObjectBlock block = (ObjectBlock) item.blocks
										.get(i2);
								if (block.type == ObjectBlock.typeChest)
									block.state = 4;
							}
					}
				}
				GameScreen.spawnEffectC((short) 28, 0, fighter.posX,
						fighter.posY, fighter.serverId, fighter.faction,
						(byte) fighter.moveDir, fighter);
				return;
			case 1:
				if (fighter == GameScreen.localPlayer)
					if (Game.state == Game.STATE_ACTIVE
							|| Game.state == Game.STATE_PAUSED)
						Game.screenMgr.dismiss();
				fighter.performAction((byte) 3, (short) 165, (short) 0);
				return;
			case 2: {
				// The server sends tile coordinates; times 24 converts them to pixels, for example
				// tile 5 becomes 120. The short cast wraps for tiles above 1365.
				short x = (short) (packet.input().readShort() * 24);
				short y = (short) (packet.input().readShort() * 24);
				fighter.posX = x;
				fighter.posY = y;
				fighter.performAction((byte) 3, (short) 17, areaLevel);
				return;
			}
			case 3:
				// The only case that checks fighter for null, although the guard above already
				// returns for a null fighter here.
				if (fighter != null)
					GameScreen.spawnEffectC((short) 46, 0, fighter.posX,
							fighter.posY, fighter.serverId, fighter.faction,
							(byte) fighter.moveDir, fighter);
				return;
			case 4: {
				short skillLevel = packet.input().readShort();
				byte index = packet.input().readByte();
				GameScreen.spawnEffectE((short) 96, 0, fighter.posX,
						fighter.posY, skillLevel, index, (byte) fighter.moveDir,
						fighter, areaLevel);
				return;
			}
			case 5: {
				short skillLevel = packet.input().readShort();
				byte index = packet.input().readByte();
				GameScreen.spawnEffectE((short) 97, 0, fighter.posX,
						fighter.posY, skillLevel, index, (byte) fighter.moveDir,
						fighter, areaLevel);
				return;
			}
			case 6: {
				Fighter target;
				// Id and type of the target are always read, even when no target is found, so the
				// stream stays aligned.
				if ((target = Fighter.findByServerId((int) packet.input()
						.readShort(), packet.input().readByte())) != null)
					GameScreen.spawnEffectC((short) 101, 0, target.posX,
							target.posY, target.serverId, target.faction,
							(byte) 0, fighter);
				fighter.stopMotion();
				return;
			}
			case 7:
				GameScreen.spawnEffectC((short) 101, 0, fighter.posX,
						fighter.posY, fighter.serverId, fighter.faction,
						(byte) 0, fighter);
				return;
			case 8:
				GameScreen.spawnEffectC((short) 104,
						packet.input().readByte(), fighter.posX,
						fighter.posY, fighter.serverId, fighter.faction,
						(byte) 0, fighter);
				return;
			case 9:
				GameScreen.spawnEffectC((short) 105, packet
						.input().readByte(), fighter.posX, fighter.posY,
						fighter.serverId, fighter.faction, (byte) 0, fighter);
				return;
			case 10:
				GameScreen.spawnEffectC((short) 106, 0, fighter.posX,
						fighter.posY, fighter.serverId, fighter.faction,
						(byte) 0, fighter);
				return;
			case 11:
				GameScreen.spawnEffectA((short) 115, 0, fighter.posX,
						fighter.posY, 0, (byte) 0, fighter);
				return;
			case 12: {
				short serverId = packet.input().readShort();
				byte sType = packet
						.input().readByte();
				short skillLevel = packet.input().readShort();
				int params = 0;
				// Maps the seven known skill levels to effect variants 0 to 6; any other level
				// keeps variant 0. Case 13 uses the same table shifted to 10 to 16.
				if (skillLevel == 180)
					params = 0;
				else if (skillLevel == 181)
					params = 1;
				else if (skillLevel == 182)
					params = 2;
				else if (skillLevel == 193)
					params = 3;
				else if (skillLevel == 233)
					params = 4;
				else if (skillLevel == 234)
					params = 5;
				else if (skillLevel == 235)
					params = 6;
				GameScreen.spawnEffectC((short) 127, params, fighter.posX,
						fighter.posY, serverId, sType, (byte) 0, fighter);
				return;
			}
			case 13: {
				short serverId = packet.input().readShort();
				byte sType = packet
						.input().readByte();
				short skillLevel = packet.input().readShort();
				int params = 10;
				if (skillLevel == 180)
					params = 10;
				else if (skillLevel == 181)
					params = 11;
				else if (skillLevel == 182)
					params = 12;
				else if (skillLevel == 193)
					params = 13;
				else if (skillLevel == 233)
					params = 14;
				else if (skillLevel == 234)
					params = 15;
				else if (skillLevel == 235)
					params = 16;
				GameScreen.spawnEffectC((short) 127, params, fighter.posX,
						fighter.posY, serverId, sType, (byte) 0, fighter);
				return;
			}
			case 14:
				GameScreen.spawnEffectE((short) 130, 0, fighter.posX,
						fighter.posY, entityId, entityType, (byte) 0, fighter,
						areaLevel);
				return;
			case 15:
				GameScreen.spawnEffectE((short) 131, 0, fighter.posX,
						fighter.posY, entityId, entityType, (byte) 0, fighter,
						areaLevel);
				return;
			case 16: {
				short titleId = packet.input().readShort();
				for (int i = 0; i < GameScreen.onPhaseDone.size(); i++) {
					Fighter arena;
					// Only faction 0 fighters are affected: 16 and 17 hit those without the given
					// title, 18 hits those with it.
					if ((arena = (Fighter) GameScreen.onPhaseDone.get(i)).faction == 0
							&& (arena.titleInfo == null || titleId != arena.titleInfo.id)) {
						arena.addHitEffect((short) 1, areaLevel);

						GameScreen.spawnEffectE((short) 149, 0, arena.posX,
								arena.posY, arena.serverId, arena.faction,
								(byte) 0, arena, areaLevel);
					}
				}
				return;
			}
			case 17: {
				short titleId = packet.input().readShort();
				for (int i = 0; i < GameScreen.onPhaseDone.size(); i++) {
					Fighter arena;
					if ((arena = (Fighter) GameScreen.onPhaseDone.get(i)).faction == 0
							&& (arena.titleInfo == null || arena.titleInfo.id != titleId)) {
						GameScreen.spawnEffectE((short) 151, 0, arena.posX,
								arena.posY, arena.serverId, arena.faction,
								(byte) 0, arena, areaLevel);
						GameScreen.spawnEffectE((short) 150, 0, arena.posX,
								arena.posY, arena.serverId, arena.faction,
								(byte) 0, arena, areaLevel / 10);
					}
				}
				return;
			}
			case 18: {
				short titleId = packet.input().readShort();
				for (int i = 0; i < GameScreen.onPhaseDone.size(); i++) {
					Fighter arena;
					if ((arena = (Fighter) GameScreen.onPhaseDone.get(i)).faction == 0
							&& arena.titleInfo != null
							&& arena.titleInfo.id == titleId) {
						GameScreen.spawnEffectE((short) 151, 1, arena.posX,
								arena.posY, arena.serverId, arena.faction,
								(byte) 0, arena, areaLevel);
						arena.addHitEffect((short) 11, areaLevel);
					}
				}
				return;
			}
			case 19:
				GameScreen.spawnEffectB((short) 80, 0, fighter.posX,
						fighter.posY - fighter.spriteHeight / 2, (byte) 0, null);
				GameScreen.spawnEffectE((short) 152, 0, fighter.posX,
						fighter.posY, entityId, entityType, (byte) 0, fighter,
						areaLevel / 10);
				return;
			case 20:
				if (Game.state == Game.STATE_ACTIVE
						|| Game.state == Game.STATE_PAUSED)
					Game.screenMgr.dismiss();
				GameScreen.spawnEffectC((short) 153, 0, fighter.posX,
						fighter.posY, fighter.serverId, fighter.faction,
						(byte) 0, fighter);
				return;
			case 21:
				GameScreen.spawnEffectE((short) 156, 0, fighter.posX,
						fighter.posY, fighter.serverId, fighter.faction,
						(byte) 0, fighter, areaLevel);
				return;
			case 22:
				GameScreen.spawnEffectC((short) 159, 0, fighter.posX,
						fighter.posY, fighter.serverId, fighter.faction,
						(byte) fighter.moveDir, fighter);
				return;
			case 23:
				if (Game.state == Game.STATE_ACTIVE
						|| Game.state == Game.STATE_PAUSED)
					Game.screenMgr.dismiss();
				GameScreen.spawnEffectC((short) 158, 0, fighter.posX,
						fighter.posY, fighter.serverId, fighter.faction,
						(byte) 0, fighter);
				return;
			case 24:
				GameScreen.spawnEffectC((short) 162, 0, fighter.posX,
						fighter.posY - 2, fighter.serverId, fighter.faction,
						(byte) 0, fighter);
				return;
			default:
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
 
	/**
	 * Reads the game objects.
	 *
	 * @param packet the packet
	 */
	public static void readGameObjects(Packet packet) {
		// Existing objects are cleared before the list is read, so this packet replaces
		// everything; a read failure leaves the list partly rebuilt.
		GameScreen.clearAll();
		try {
			byte count = packet.input().readByte();
			boolean load = false;
			for (int i = 0; i < count; i++) {
				// Construct a new spawn.
				short id = packet.input().readShort();
				String name = packet.input().readUTF();
				String name2 = packet.input().readUTF();
				String mapName = packet.input().readUTF();
				short respawnDelay = packet.input().readShort();
				short activateId = packet.input().readShort();
				byte spawnTier = packet.input().readByte();
				byte dir = packet.input().readByte();
				byte count2 = packet.input().readByte();
				byte changeable = packet.input().readByte();
				byte pathOffset = packet.input().readByte();
				MobSpawn spawn = new MobSpawn(name, name2, id, respawnDelay,
						activateId, count2, changeable, pathOffset);
				spawn.tier = spawnTier;
				spawn.mapName = mapName;
				spawn.dir = dir;
				// A nonzero path offset means an offset pair and a slot list follow; otherwise
				// only two range bytes follow.
				if (pathOffset != 0) {
					spawn.setOffsetX(packet.input().readShort());
					spawn.setOffsetY(packet.input().readShort());
					spawn.spriteHeight = 52;
					spawn.spriteWidth = 26;
					if (GameData.mode == 4)
						spawn.spriteWidth = 100;
					// Slots default to -1 and take a short id only when their flag byte is 1, so a
					// slot with no id sends no short.
					short[] spawnIds = new short[packet.input().readByte()];
					for (int i2 = 0; i2 < spawnIds.length; i2++)
						spawnIds[i2] = -1;
					for (int i2 = 0; i2 < spawnIds.length; i2++) {
						byte op = packet.input().readByte();
						if (op == 1)
							spawnIds[i2] = packet.input().readShort();
					}
					spawn.setIds(spawnIds);
				} else {
					spawn.setRange(packet.input().readByte(), packet.input()
							.readByte());
				}
				spawn.visible = false;
				spawn.active = true;
				// The spawn is removed before spawn() so it is never registered twice for drawing.
				GameScreen.removeDrawable(spawn);
				spawn.spawn();
				// The network is flushed once per packet, at the first spawn of tier 98.
				if (spawnTier == 98)
					if (!load) {
						Network.instance().flush();
						load = true;
					}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
