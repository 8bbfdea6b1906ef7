/*
 * Decodes server packets into client-side definitions and live game state. The private static
 * read*Def helpers each consume one record from a Packet's reader and build a template object. The
 * public read* handlers apply updates to inventory, units, effects and NPC spawns held in static
 * fields of Player2, GameScreen, Game and others. Every method reads fields in the exact order the
 * sender wrote them, so adding or dropping a read shifts every later field. Errors are caught
 * inside each method: some print the trace and others swallow it, and both can leave changes made
 * before the failure in place. readHitSplat keeps the instance field counter2 across calls to
 * stagger floating numbers.
 */
package game5;

public final class PacketHandler extends PacketHandlerBase {

	public static byte mode;
	/**
	 * Vertical offset in pixels subtracted from floating hit numbers in readHitSplat. It cycles 0,
	 * 10, 20 and back to 0, so consecutive splats do not overlap. It is per instance, so each
	 * PacketHandler keeps its own cycle.
	 */
	private int counter2 = 0;

	public static int count, counter;

	/**
	 * Reads an item id and amount, then resolves a template: type 4 goes through
	 * ItemTemplate2.lookup, and type 8 through Item.templates keyed by the id as a decimal string.
	 * Any other type leaves item_1 null, the field access below throws, the catch prints the trace
	 * and null is returned. A failing read also returns null.
	 */
	private static ItemTemplate2 readItemDef(Packet p, boolean custom, byte type) {
		short item_id = 0;
		short item_amount = 0;
		ItemTemplate2 item_1 = null;
		ItemTemplate2 item_2 = null;
		try {
			item_id = p.reader().readShort();

			item_amount = p.reader().readShort();

			if (type == 4) {
				item_1 = ItemTemplate2.lookup(item_id);
			}
			if (type == 8) {
				item_1 = (ItemTemplate2) Item.templates.get("" + item_id);
			}

			// With a known template, a fresh copy takes its icon, label, slot and properties plus
			// the received amount and custom flag. That copy goes into cache only if its key is
			// not already present. Without a template, a bare entry built from id and amount goes
			// into registry instead.
			if (item_1.hasTemplate) {
				// copy the known template and apply the received amount
				item_2 = new ItemTemplate2(type, item_id, item_1.icon, item_1.label, item_1.slot);
				item_2.setProperties(item_1.flagA, item_1.flagB, item_1.valueA, item_1.valueB, item_1.extra, item_1.flag, item_1.extra3);
				item_2.amount = item_amount;
				item_2.custom = custom;
				if (type == 8) {
					item_2.sub = item_1.sub;
				}

				if (!item_2.hasKey(item_1.key)) {
					ItemTemplate2.cache.addElement(item_2);
				}
			} else {
				item_2 = new ItemTemplate2(type, item_id, item_amount, custom);
				ItemTemplate2.registry.addElement(item_2);

			}
			// Either of these two ids marks LuckyScreen as stale; no other id touches the flag.
			if (item_id == 232) {
				LuckyScreen.luckyStale = true;
			}
			if (item_id == 441) {
				LuckyScreen.luckyStale = true;
			}
			// Runs after both branches, so tile cells see the new entry whether or not it came
			// from a template.
			TileCell.refreshItem(item_2);

		} catch (Exception e) {
			Exception exception = e;
			e.printStackTrace();
		}
		return item_2;
	}

	/**
	 * Wire order is type, name, rarity, count, sub, but the constructor takes type, sub, count,
	 * name, rarity, so the arguments are reordered to match. A failed read returns null.
	 */
	private static ItemLookup readTileDef(Packet p) {
		ItemLookup item = null;
		try {
			byte type = p.reader().readByte();
			String name = p.reader().readUTF();
			byte rarity = p.reader().readByte();
			short items_count = p.reader().readShort();
			short sub = p.reader().readShort();
			item = new ItemLookup(type, sub, items_count, name, rarity);
		} catch (Exception e) {
			Exception exception = e;
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * secondary comes from the caller, not from the packet.
	 */
	private static ItemFactory readNpcDef(Packet p, byte secondary) {
		ItemFactory creature = null;
		try {
			byte primary = p.reader().readByte();
			String name = p.reader().readUTF();
			// This byte and the short two lines below are read and discarded, which keeps the
			// reader aligned for whatever follows this record.
			p.reader().readByte();
			short hp = p.reader().readShort();
			p.reader().readShort();
			creature = new ItemFactory(primary, hp, name, secondary);
		} catch (Exception e) {
			Exception exception = e;
			e.printStackTrace();
		}
		return creature;
	}

	private static WheelSlot readRecipeDef(Packet p) {
		WheelSlot recipes = null;
		try {
			byte recipe_id = p.reader().readByte();
			String formula = p.reader().readUTF();
			String hint = p.reader().readUTF();
			short upgrade_id = p.reader().readShort();

			// The component count is a signed byte, so at most 127 components fit. A negative
			// count throws when the array is allocated, and the method then returns null.
			byte components_count = p.reader().readByte();
			short[] components = new short[components_count];
			for (int i = 0; i < components.length; i++) {
				components[i] = p.reader().readShort();
			}

			recipes = new WheelSlot(recipe_id, upgrade_id, formula, hint, components);
			// custom is forced true, then applySub is handed the object's own sub, so whatever sub
			// the constructor set is applied again.
			recipes.custom = true;

			recipes.applySub(recipes.sub);
		} catch (Exception e) {
			Exception exception = e;
			e.printStackTrace();
		}
		return recipes;
	}

	private static ItemRecord readSpellDef(Packet p, boolean custom) {
		ItemRecord def = null;
		try {
			byte id = p.reader().readByte();
			short experience = p.reader().readShort();
			// The id is looked up as a decimal string key, for example id 5 uses key "5". A
			// missing key yields null, the template access below throws, and null is returned.
			Item template = (ItemRecord) Item.byId.get("" + id);

			// The kind is fixed at 7, and the template's icon is narrowed to a byte, so only its
			// low eight bits survive. Label, category, flags, slot and sub come from the template,
			// while experience comes from the packet.
			def = new ItemRecord((byte) 7, id, template.label, template.category, (byte) template.icon,
					experience, template.flagA, template.flagB, template.slot);
			def.custom = custom;
			def.applySub(template.sub);

		} catch (Exception e) {
			Exception exception = e;
			e.printStackTrace();
		}
		return def;
	}

	/**
	 * Reads one object record in a long fixed order: scalar fields, two drop lists, a sub count
	 * and a short list. Each read below must line up with the sender exactly or every later field
	 * is misread.
	 */
	private static ItemDefinition readObjectDef(Packet p) {
		ItemDefinition item = null;
		try {
			short id = p.reader().readShort();
			String name = p.reader().readUTF();
			byte actions_count = p.reader().readByte();

			byte model_type = p.reader().readByte();
			short model_alpha = p.reader().readShort();
			short animation_id = p.reader().readShort();

			byte children_count = p.reader().readByte();

			byte flip_chance = p.reader().readByte();
			byte min_width = p.reader().readByte();
			byte max_width = p.reader().readByte();
			byte grade = p.reader().readByte();
			int inventory_Size = p.reader().readInt();

			short spell_cost = p.reader().readShort();
			byte resource_type = p.reader().readByte();
			byte tree_depth = p.reader().readByte();

			byte attributes_count = p.reader().readByte();
			short[] attributes = null;

			// the first list gets the default group, the second one takes it from its template group
			Drop2[] d = null;
			Drop2[] d_1 = new Drop2[attributes_count];
			for (int i = 0; i < d_1.length; i++) {
				byte attribute_id = p.reader().readByte();
				short attribute_value = p.reader().readShort();
				d_1[i] = new Drop2(attribute_id, attribute_value);
				d_1[i].group = ChatMessage.defaultType;
			}
			byte haves_count = p.reader().readByte();
			// The combined array holds copies of the first list followed by the second. For
			// example, 2 attributes and 1 extra entry give length 3, with the extra entry at index
			// 2. setDrops receives attributes_count so it can tell where the first list ends.
			d = new Drop2[attributes_count + haves_count];
			for (int i = 0; i < attributes_count; i++) {
				d[i] = new Drop2(d_1[i].type, d_1[i].value, d_1[i].group);
			}
			for (int i = 0; i < haves_count; i++) {
				byte amount_type = p.reader().readByte();
				short attribute_id = p.reader().readShort();
				d[i + attributes_count] = new Drop2(amount_type, attribute_id);
				// amount_type indexes Item.templateGroups directly, so it must lie within that
				// array. A zero default group falls back to group 4.
				if (Item.templateGroups[amount_type].defaultGroup != 0) {
					d[i + attributes_count].group = Item.templateGroups[amount_type].defaultGroup;
				} else {
					d[i + attributes_count].group = 4;
				}
			}
			// Read here because it sits between the drop lists and the short list on the wire; it
			// is later passed to setup.
			byte sub_count = p.reader().readByte();

			byte snippets_count = p.reader().readByte();
			attributes = new short[snippets_count];
			for (int i = 0; i < attributes.length; i++) {
				attributes[i] = p.reader().readShort();
			}

			// The constructor gets min_width while max_width becomes tier. A tier of 1 also forces
			// slot 1, and id is assigned again after construction.
			item = new ItemDefinition((byte) 3, id, model_alpha, name, min_width);
			item.setup(animation_id, actions_count, flip_chance, inventory_Size, model_type, children_count, sub_count, attributes, spell_cost, resource_type, tree_depth);
			item.id = id;
			item.tier = max_width;
			if (item.tier == 1) {
				item.slot = 1;
			}
			item.grade = grade;
			item.setDrops(d, attributes_count);
		} catch (Exception e) {
			Exception exception = e;
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Unlike most readers here, its catch is empty, so a failed read returns null without printing
	 * anything.
	 */
	private static InfoPanel readProjectileDef(Packet p) {
		InfoPanel projectile = null;
		try {
			short id = p.reader().readShort();
			String name = p.reader().readUTF();
			short amount_type = p.reader().readShort();

			projectile = new InfoPanel((byte) 5, id, name);
			projectile.amount = amount_type;
			projectile.setInfo(Strings.defaultInfo);
		} catch (Exception e) {
		}
		return projectile;
	}

	/**
	 * Delegates to the inherited readItemUpdate with the inventory vector and marker 100.
	 * readNpcUpdate does the same with the chest vector and 99.
	 */
	public final void readLocalPlayerUpdate(Packet p) {
		readItemUpdate(p, Player2.vecInventory, (byte) 100);
	}

	public final void readNpcUpdate(Packet p) {
		readItemUpdate(p, Player2.vecChest, (byte) 99);
	}

	/**
	 * Looks for a kind-4 entry in the inventory. If none matches, it returns before reading the
	 * amount. Otherwise the amount overwrites the stack, items with flag 1 or 2 notify
	 * BattleState, and an amount of zero or less removes the item along with the local player's
	 * caption and label.
	 */
	public static void readRemoveEntity(Packet p) {
		try {
			short item_id = p.reader().readShort();

			Item remove_item;
			if ((remove_item = Item.findItem((byte) 4, item_id, Player2.vecInventory)) == null) {
				return;
			}
			short amount = p.reader().readShort();
			remove_item.amount = amount;
			if (remove_item.flag == 1 || remove_item.flag == 2) {
				BattleState.onItemChanged(remove_item);
			}
			if (amount <= 0) {
				GameScreen.localPlayer.caption = null;
				GameScreen.localPlayer.label = null;
				Player2.vecInventory.removeElement(remove_item);
				// pendingRefresh is cleared only once the inventory has dropped below maxSize.
				if (Player2.pendingRefresh && Player2.vecInventory.size() < Player2.maxSize) {
					Player2.pendingRefresh = false;
				}
				// clear every skill slot that still points at the removed item
				for (int i = 0; i < Player2.skillSlots.length; i++) {
					for (int j = 0; j < Player2.skillSlots[i].length; j++) {
						TileCell slot = Player2.skillSlots[i][j];
						if (slot.item == null) {
							continue;
						}
						if (slot.item.itemId == item_id) {
							slot.item = null;
						}
					}
				}
				// The inventory screen is refreshed only when it is the current game state.
				if (Game.state == Game.inventoryState) {
					Game.inventoryScreen.refresh();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads health, max health and an offensive change for any unit. Units of type other than 1
	 * also carry absorption, max absorption and a defensive change. A failed lookup or a removed
	 * unit returns before any of these reads.
	 */
	public final void readHitSplat(Packet p) {
		try {
			short npc_id = p.reader().readShort();
			byte unit_type = p.reader().readByte();

			Player3 unit;
			if ((unit = Player3.find(npc_id, unit_type)) == null) {
				return;
			}
			if (unit.isRemoved()) {
				return;
			}

			unit.health = p.reader().readInt();
			int max_health2 = p.reader().readInt();

			int damage_offensive = p.reader().readInt();
			// A zero change shows nothing, and a positive one gets a plus sign: 15 becomes "+15"
			// while -15 stays "-15". Only the local player gets floating text, shifted 12 pixels
			// left here and 12 right for the defensive value.
			if (damage_offensive != 0) {
				String damage_offensive_msg = "" + damage_offensive;
				if (damage_offensive > 0) {
					damage_offensive_msg = "+" + damage_offensive;
				}
				if (unit == GameScreen.localPlayer) {
					// height / 4 * 3 divides first with integers: a height of 52 gives 13 * 3 = 39
					// pixels above posY, minus counter2.
					GameScreen.addMessage(damage_offensive_msg, unit.posX - 12, unit.posY - unit.height / 4 * 3
							- counter2, (byte) 3);
				}
			}
			unit.maxHealth = max_health2;
			// A unit in state 4 is revived once the server sends a positive max health.
			if (unit.state == 4) {
				if (unit.maxHealth > 0) {
					unit.revive();
				}
			}

			// For type-0 units, every party entry with the same unitId receives the new max
			// health, current health and class.
			if (unit_type == 0) {
				for (int i = 0; i < Player2.vecParty.size(); i++) {
					GameObject member;
					if ((member = (GameObject) Player2.vecParty.elementAt(i)).unitId == npc_id
							&& unit_type == 0) {
						member.updateStats(max_health2, unit.health, unit.classId);
					}
				}
			}

			if (unit_type != 1) {
				unit.absorption = p.reader().readInt();
				int max_absorption = p.reader().readInt();
				int damage_defensive = p.reader().readInt();
				if (damage_defensive != 0) {
					String damage_defensive_msg = "" + damage_defensive;
					if (damage_defensive > 0) {
						damage_defensive_msg = "+" + damage_defensive;
					}
					if (unit == GameScreen.localPlayer) {
						GameScreen.addMessage(damage_defensive_msg, unit.posX + 12, unit.posY - unit.height / 4
								* 3 - counter2, (byte) 4);
					}
				}
				unit.maxAbsorption = max_absorption;
			}

			// stacks the floating numbers, wrapping after three steps
			counter2 += 10;
			// Trace: 0 becomes 10, then 20, returning each time; the third splat makes 30, which
			// resets to 0. The early returns above skip this step entirely.
			if (counter2 <= 20) {
				return;
			}
			counter2 = 0;
		} catch (Exception e) {
		}
	}

	/**
	 * Reads id, state, sub-state and team before the lookup, which always uses unit type 0. It
	 * then overwrites the unit's status fields, keeping the old status for comparison.
	 */
	public static void readEntityState(Packet p) {
		try {
			short npc_id = p.reader().readShort();

			byte state = p.reader().readByte();
			byte sub_state = p.reader().readByte();
			byte team = p.reader().readByte();

			Player3 unit;
			if ((unit = Player3.find(npc_id, (byte) 0)) == null) {
				return;
			}
			if (unit.isRemoved()) {
				return;
			}

			byte previous_state = unit.status;
			unit.status = state;
			unit.subStatus = sub_state;
			unit.team = team;

			// For the local player only, the caption is chosen by state, platform 1 sends the
			// state back through Network, and a notice may be shown.
			if (unit == GameScreen.localPlayer) {
				Game.hud.session.caption = Strings.statusCaption;
				if (state == 0) {
					Game.hud.session.caption = Strings.statusCaptionNone;
				}

				if (ClientInfo.platform == 1) {
					Network.getInstance().sendStatus(state, (byte) 1);
				}

				// If the old status was 0, the restored message is shown; otherwise a new status
				// of 0 shows the lost message. Any other change shows no notice.
				if (previous_state == 0) {
					BattleState.showMessage(Strings.statusRestoredMessage, Fonts.notice);
				} else if (state == 0) {
					BattleState.showMessage(Strings.statusLostMessage, Fonts.notice);
				}
			}

			// The short is skipped; aura type and aura level follow it on the wire.
			p.reader().readShort();
			unit.auraType = p.reader().readByte();
			unit.auraLevel = p.reader().readByte();

		} catch (Exception e) {
			Exception exception = e;
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the whole ignore array with a new one of the sent length. A negative count throws
	 * before the assignment, so the old array stays. A failure partway through leaves the new
	 * array with its unread entries at zero.
	 */
	public static void readIgnoreList(Packet p) {
		try {
			byte ignore_count = p.reader().readByte();
			Player2.ignoreList = new short[ignore_count];
			for (int i = 0; i < ignore_count; i++) {
				Player2.ignoreList[i] = p.reader().readShort();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads an event id, a unit id and type, and a data short, then dispatches. Several cases read
	 * further fields, so each case must consume exactly what the sender wrote for that event.
	 */
	public final void readEntityEvent(Packet p) {
		try {
			byte event_id = p.reader().readByte();

			short unit_id1 = p.reader().readShort();

			byte unit_type1 = p.reader().readByte();

			short event_data = p.reader().readShort();

			Player3 unit1;
			// events 16 to 18 act on all players and need no unit
			if (((unit1 = Player3.find(unit_id1, unit_type1)) == null
					|| unit1.isRemoved()) && (
						event_id < 16 || event_id > 18)) {
				return;
			}

			switch (event_id) {
			case 0:
				if (unit1 == GameScreen.localPlayer) {
					if (GameScreen.phase == 13) {
						GameScreen.addOverlay(13, 0);
					} else if (GameScreen.localPlayer.classId == 20) {
						GameScreen.addOverlay(19, 0);
					}
					// After the overlay, each pending chat entry in every kind-3 inventory item
					// owned by the local player's class is set to state 4.
					for (int i = 0; i < Player2.vecInventory.size(); i++) {
						Item item;
						if ((item = (Item) Player2.vecInventory.elementAt(i)).kind != 3) {
							continue;
						}
						if (item.ownerId != GameScreen.localPlayer.classId) {
							continue;
						}
						for (int i2 = 0; i2 < item.entries.size(); i2++) {
							ChatMessage quest;
							if ((quest = (ChatMessage) item.entries
									.elementAt(i2)).type != ChatMessage.pendingType) {
								continue;
							}
							quest.state = 4;
						}
					}
				}
				GameScreen.addEffectFull((short) 28, 0,
						unit1.posX, unit1.posY, unit1.entityId, unit1.entityType, (byte) unit1.faction, unit1);
				return;
			case 1:
				if (unit1 == GameScreen.localPlayer) {
					if (Game.state == Game.inventoryState
							|| Game.state == Game.characterState) {
						Game.hud.close();
					}
				}
				unit1.startAction((byte) 3, (short) 165, (short) 0);
				return;
			case 2:
				// Coordinates are scaled by 24 and cast to short, for example 10 becomes 240.
				// Values above 1365 wrap, because 1366 * 24 exceeds 32767.
				short x2 = (short) (p.reader().readShort() * 24);
				short y2 = (short) (p.reader().readShort() * 24);
				unit1.posX = x2;
				unit1.posY = y2;
				unit1.startAction((byte) 3, (short) 17, event_data);
				return;
			case 3:
				if (unit1 != null) {
					GameScreen.addEffectFull((short) 46, 0,
							unit1.posX, unit1.posY, unit1.entityId, unit1.entityType, (byte) unit1.faction, unit1);
					return;
				}
				return;
			case 4:
				short direction = p.reader().readShort();
				byte type = p.reader().readByte();
				GameScreen.addEffectLayered((short) 96, 0,
						unit1.posX, unit1.posY, direction, type, (byte) unit1.faction, unit1, event_data);
				return;
			case 5:
				short direction_2 = p.reader().readShort();
				byte type_2 = p.reader().readByte();
				GameScreen.addEffectLayered((short) 97, 0,
						unit1.posX, unit1.posY, direction_2, type_2, (byte) unit1.faction, unit1, event_data);
				return;
			case 6:
				Player3 unit2;
				// A second unit is looked up from the packet. The effect appears at its position
				// but is tied to unit1, and unit1 stops its action whether or not the second unit
				// exists.
				if ((unit2 = Player3.find(p.reader().readShort(), p.reader().readByte())) != null) {
					GameScreen.addEffectFull((short) 101, 0,
							unit2.posX, unit2.posY, unit2.entityId, unit2.entityType, (byte) 0, unit1);
				}
				unit1.stopAction();
				return;
			case 7:
				GameScreen.addEffectFull((short) 101, 0,
						unit1.posX, unit1.posY, unit1.entityId, unit1.entityType, (byte) 0, unit1);
				return;
			case 8:
				GameScreen.addEffectFull((short) 104, p.reader().readByte(), unit1.posX,
						unit1.posY, unit1.entityId, unit1.entityType, (byte) 0, unit1);
				return;
			case 9:
				GameScreen.addEffectFull((short) 105, p.reader().readByte(), unit1.posX,
						unit1.posY, unit1.entityId, unit1.entityType, (byte) 0, unit1);
				return;
			case 10:
				GameScreen.addEffectFull((short) 106, 0,
						unit1.posX, unit1.posY, unit1.entityId, unit1.entityType, (byte) 0, unit1);
				return;
			case 11:
				GameScreen.addEffect((short) 115, 0,
						unit1.posX, unit1.posY, 0, (byte) 0, unit1);
				return;
			case 12:
				int charge_bar_id = 0;

				short missile_id = p.reader().readShort();
				byte slot = p.reader().readByte();

				short spell_id = p.reader().readShort();

				// the spell picks the animation variant
				if (spell_id == 180) {
					charge_bar_id = 0;
				} else if (spell_id == 181) {
					charge_bar_id = 1;
				} else if (spell_id == 182) {
					charge_bar_id = 2;
				} else if (spell_id == 193) {
					charge_bar_id = 3;
				} else if (spell_id == 233) {
					charge_bar_id = 4;
				} else if (spell_id == 234) {
					charge_bar_id = 5;
				} else if (spell_id == 235) {
					charge_bar_id = 6;
				}
				GameScreen.addEffectFull((short) 127, charge_bar_id, unit1.posX, unit1.posY,
						missile_id, slot, (byte) 0, unit1);
				return;
			case 13:
				// Same mapping as the case above, shifted by 10, so spell 193 gives 13; an
				// unlisted spell keeps 10.
				int charge_bar_id_2 = 10;

				short missile_id_2 = p.reader().readShort();
				byte slot_2 = p.reader().readByte();

				short spell_id_2 = p.reader().readShort();

				if (spell_id_2 == 180) {
					charge_bar_id_2 = 10;
				} else if (spell_id_2 == 181) {
					charge_bar_id_2 = 11;
				} else if (spell_id_2 == 182) {
					charge_bar_id_2 = 12;
				} else if (spell_id_2 == 193) {
					charge_bar_id_2 = 13;
				} else if (spell_id_2 == 233) {
					charge_bar_id_2 = 14;
				} else if (spell_id_2 == 234) {
					charge_bar_id_2 = 15;
				} else if (spell_id_2 == 235) {
					charge_bar_id_2 = 16;
				}
				GameScreen.addEffectFull((short) 127, charge_bar_id_2, unit1.posX, unit1.posY,
						missile_id_2, slot_2, (byte) 0, unit1);
				return;
			case 14:
				GameScreen.addEffectLayered((short) 130, 0,
						unit1.posX, unit1.posY, unit_id1, unit_type1, (byte) 0, unit1,
						event_data);
				return;
			case 15:
				GameScreen.addEffectLayered((short) 131, 0,
						unit1.posX, unit1.posY, unit_id1, unit_type1, (byte) 0, unit1,
						event_data);
				return;
			case 16:
				// Only players with entityType 0 are considered. Those without equipData, or whose
				// group differs from the sent id, get effect 1 and layered effect 149 with
				// event_data.
				short item_id = p.reader().readShort();

				for (int i = 0; i < GameScreen.players.size(); i++) {
					Player3 player;
					if ((player = (Player3) GameScreen.players.elementAt(i)).entityType != 0) {
						continue;
					}
					if (player.equipData == null || item_id != player.equipData.groupId) {
						player.applyEffect((short) 1, event_data);
						GameScreen.addEffectLayered((short) 149, 0,
								player.posX, player.posY, player.entityId, player.entityType,
								(byte) 0, player, event_data);
					}
				}

				return;
			case 17:
				short item_id2 = p.reader().readShort();

				for (int i = 0; i < GameScreen.players.size(); i++) {
					Player3 player;
					if ((player = (Player3) GameScreen.players.elementAt(i)).entityType != 0) {
						continue;
					}
					if (player.equipData == null || player.equipData.groupId != item_id2) {
						// Both effects go to players outside the sent group. The second takes
						// event_data / 10 with integer division, so 45 gives 4.
						GameScreen.addEffectLayered((short) 151,
								0, player.posX, player.posY, player.entityId,
								player.entityType, (byte) 0, player, event_data);
						GameScreen.addEffectLayered((short) 150, 0,
								player.posX, player.posY, player.entityId, player.entityType,
								(byte) 0, player, (event_data / 10));

					}
				}

				return;
			case 18:
				short item_id3 = p.reader().readShort();

				for (int i = 0; i < GameScreen.players.size(); i++) {
					Player3 player;
					if ((player = (Player3) GameScreen.players.elementAt(i)).entityType != 0) {
						continue;
					}
					// Only players whose equipData group equals the sent id are affected, the
					// reverse of the two cases above.
					if (player.equipData != null && player.equipData.groupId == item_id3) {
						GameScreen.addEffectLayered((short) 151,
								1, player.posX, player.posY, player.entityId,
								player.entityType, (byte) 0, player, event_data);
						player.applyEffect((short) 11, event_data);
					}
				}
				return;
			case 19:
				// The first effect is raised by half the unit's height and has no owning unit.
				GameScreen.addEffectSimple((short) 80, 0,
						unit1.posX, unit1.posY - unit1.height / 2, (byte) 0, null);
				GameScreen.addEffectLayered((short) 152, 0,
						unit1.posX, unit1.posY, unit_id1, unit_type1, (byte) 0, unit1,
						(event_data / 10));
				return;
			case 20:
				// Closes the inventory or character view whichever unit the event concerns, unlike
				// case 1, which closes it only for the local player.
				if (Game.state == Game.inventoryState
						|| Game.state == Game.characterState) {
					Game.hud.close();
				}
				GameScreen.addEffectFull((short) 153, 0,
						unit1.posX, unit1.posY, unit1.entityId, unit1.entityType, (byte) 0, unit1);
				return;
			case 21:
				GameScreen.addEffectLayered((short) 156, 0,
						unit1.posX, unit1.posY, unit1.entityId, unit1.entityType, (byte) 0, unit1,
						event_data);
				return;
			case 22:
				GameScreen.addEffectFull((short) 159, 0,
						unit1.posX, unit1.posY, unit1.entityId, unit1.entityType, (byte) unit1.faction, unit1);
				return;
			case 23:
				if (Game.state == Game.inventoryState
						|| Game.state == Game.characterState) {
					Game.hud.close();
				}
				GameScreen.addEffectFull((short) 158, 0,
						unit1.posX, unit1.posY, unit1.entityId, unit1.entityType, (byte) 0, unit1);
				return;
			case 24:
				GameScreen.addEffectFull((short) 162, 0,
						unit1.posX, unit1.posY - 2, unit1.entityId, unit1.entityType, (byte) 0, unit1);
				return;
			default:
				return;
			}
		} catch (Exception e) {
			Exception exception = e;
			e.printStackTrace();
		}
	}

	/**
	 * Clears the NPC list before parsing, so the packet replaces the whole set. If a read fails
	 * partway, the spawns added so far remain and the rest are lost.
	 */
	public static void readObjectDefs(Packet p) {
		GameScreen.clearNpcs();
		try {
			byte object_count = p.reader().readByte();
			boolean town_spawned = false;
			for (int i = 0; i < object_count; i++) {
				short spawn_id = p.reader().readShort();
				String name = p.reader().readUTF();
				String label = p.reader().readUTF();
				String script = p.reader().readUTF();

				short world_x = p.reader().readShort();
				short world_y = p.reader().readShort();
				byte spawn_chance = p.reader().readByte();
				byte spawn_type = p.reader().readByte();
				byte direction = p.reader().readByte();
				byte nextId = p.reader().readByte();
				byte invoked_size = p.reader().readByte();
				MobSpawn spawn;
				(spawn = new MobSpawn(name, label, spawn_id, world_x, world_y, direction, nextId,
						invoked_size)).spawnChance = spawn_chance;
				spawn.script = script;
				spawn.spawnType = spawn_type;
				// A non-zero invoked_size means a spawn with an origin, a 52-pixel-high box and a
				// path list. Zero means a single tile, read as two bytes.
				if (invoked_size != 0) {
					spawn.setOriginX(p.reader().readShort());
					spawn.setOriginY(p.reader().readShort());
					spawn.height = 52;

					spawn.width = 26;
					// Platform 4 widens the box from 26 to 100.
					if (ClientInfo.platform == 4) {
						spawn.width = 100;
					}
					byte entity_count = p.reader().readByte();
					short[] entities = new short[entity_count];

					// entries that are not sent stay -1
					for (int i2 = 0; i2 < entities.length; i2++) {
						entities[i2] = -1;
					}
					// Each slot has a flag byte, and only flag 1 is followed by an id. For
					// example, flags 1, 0, 1 produce [id, -1, id].
					for (int i2 = 0; i2 < entity_count; i2++) {
						byte entity_active = p.reader().readByte();
						if (entity_active != 1) {
							continue;
						}
						entities[i2] = p.reader().readShort();

					}
					spawn.setPath(entities);
				} else {
					spawn.setTile(p.reader().readByte(), p.reader().readByte());
				}
				spawn.hidden = false;
				spawn.active = true;
				// The spawn is added to the screen before init runs on it.
				GameScreen.addNpc(spawn);
				spawn.init();
				// The notification is sent at most once per packet, for the first spawn whose
				// chance is 98.
				if (spawn_chance == 98 && !town_spawned) {
					Network.getInstance().notifySpecialSpawn();
					town_spawned = true;

				}
			}
		} catch (Exception e) {
			Exception exception = e;
			e.printStackTrace();
		}
	}
}
