/*
 * Decodes server messages from a Packet's input stream and applies them to shared static game
 * state: character HP and skill effects, progress notices, save records, shortcut slots, unit
 * info, map data, gold, menu overlays, and the shop, store and trade dialogs. Each handler reads
 * its fields in a fixed order that must match the order the server writes them, so one extra or
 * missing read shifts every later field. Each handler wraps its reads in a catch of Exception that
 * either prints or drops the error, so a short packet keeps whatever state was set before the
 * failing read. The shop, store and trade handlers share Menu.current, Menu.slots and the static
 * limit field. They pass this handler to each MenuItem they build.
 */
package game4;

import game4.com.silvershield.onepiece.GameMidlet;

/* Handlers for incoming server messages. */
public final class ServerPacketHandler extends BaseHandler {
	public static boolean active;
	/**
	 * Holds the last limit short read by a type 1 shop or store message; each such message
	 * overwrites it.
	 */
	private static short limit;
	public static int counter;
	public static int selection;

	/**
	 * Reads base value, sub type, current and max in that order. The full font is used once
	 * current reaches max, so 5/5 or 6/5 gets Fonts.full and 4/5 gets Fonts.normal. Sub types
	 * other than 1 and 5 are read but show nothing.
	 */
	public static void showProgressMessage(Packet data) {
		try {
			short baseValue = data.input().readShort();
			byte subType = data.input().readByte();
			short currentValue = data.input().readShort();
			short maxValue = data.input().readShort();
			
			Fonts fontType = Fonts.normal;
			if (currentValue >= maxValue) {
				fontType = Fonts.full;
			}
			
			if (subType == 1) {
				// Only the low byte of baseValue picks the spec, so a base value of 300 looks up
				// spec 44.
				ObjectSpec detail = ItemInfo.findSpec((int)(byte)baseValue);
				StringBuffer messageBuffer = new StringBuffer(String.valueOf(Strings.monsterStatLabel));
				messageBuffer.append(" ").append(detail.name).append(": ").append(currentValue).append("/").append(maxValue);
				String displayMessage;
				displayMessage = messageBuffer.toString();
				IconSet.addMessage(displayMessage, fontType);
			} else if (subType == 5 && baseValue < Attribute.names.length) {
				StringBuffer messageBuffer = new StringBuffer(String.valueOf(Strings.attributeStatLabel));
				messageBuffer.append(" ").append(Attribute.names[baseValue]).append(": ").append(currentValue).append("/").append(maxValue);
				String displayMessage;
				displayMessage = messageBuffer.toString();
				IconSet.addMessage(displayMessage, fontType);
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	/**
	 * Plays effect 56 at the packet's x and y, facing the target's moveDir. Unknown or
	 * input-locked targets are skipped after all four fields are read, and any error is dropped
	 * silently.
	 */
	public static void applySkillEffect(Packet data) {
		try {
			short targetId = data.input().readShort();
			byte targetType = data.input().readByte();
			short x = data.input().readShort();
			short y = data.input().readShort();

			Character target;
			target = Character.findById((int)targetId, targetType);
			if (target != null && !target.isInputLocked()) {
				GameScreen.addEffect((short)56, 0, x, y, targetId, targetType, (byte)target.moveDir, target);
			}
		} catch (Exception error) {
		}
	}

	/**
	 * Reads the source id and kind, and reads the rest only when that source exists and is not
	 * input-locked. The skill id then picks one of three paths. Skill 10014 plays an effect on the
	 * source. Skill 10016 plays one effect per target point. Every other skill becomes an Action
	 * queued on the source.
	 */
	public static void applySkillUse(Packet data) {
		try {
			short sourceId = data.input().readShort();
			byte sourceType = data.input().readByte();
			StringBuffer typeMessage = new StringBuffer("SkillSpec cat = ");
			String typeText;
			typeText = typeMessage.append(sourceType).toString();

			Character sourceBody;
			sourceBody = Character.findById((int)sourceId, sourceType);
			if (sourceBody != null && !sourceBody.isInputLocked()) {
				short skillId = data.input().readShort();
				// The Cell built from the source's id and kind becomes the only entry in sourceIds
				// for the queued action.
				Cell sourceKey = new Cell(sourceBody.id, sourceBody.kind);
				byte targetCount;
				ObjectList sourceIds = new ObjectList();
				ObjectList targetPoints = new ObjectList();
				
				short effectX = data.input().readShort();
				byte broadcastMode = data.input().readByte();
				
				int targetIndex;
				Bullet targetPoint;
				
				switch (skillId) {
				case 10014: {
				        // Skill 10014 reads nothing past the broadcast mode, so any later bytes in
				        // the packet stay unread.
				        GameScreen.addEffect((short)69, 0, 0, 0, sourceId, sourceType, (byte)sourceBody.moveDir, sourceBody);
				        break;
				    }
				
				case 10016:
				    {
				        // These two shorts sit where the default path reads its start X and Y, so
				        // they must be consumed to reach the target count.
				        data.input().readShort();
				        data.input().readShort();
				        targetCount = data.input().readByte();

				        for (int i = 0; i < targetCount; ++i) {
				            targetPoint = new Bullet(data.input().readShort(), data.input().readShort());
				            // Each target point gets its own effect 70 at its tile, all attributed
				            // to the source and facing its moveDir.
				            GameScreen.addEffect((short)70, 0, targetPoint.tileX, targetPoint.tileY, sourceId, sourceType, (byte)sourceBody.moveDir, sourceBody);
				        }

				        return;
				    }
				
				default:
				    {
				        // Only modes 0 and 2 are kept; for example a mode of 1 or 3 is turned into
				        // 0.
				        if (broadcastMode != 0 && broadcastMode != 2) {
				            broadcastMode = 0;
				        }

				        // Id -1 with the skill id; the first configure sets values 2 and 0 plus
				        // the effect X read earlier, and the second adds start point, targets and
				        // mode.
				        Action queuedAction = new Action((short)-1, skillId);
				        queuedAction.configure((byte)2, (short)0, effectX);
				        int startX = data.input().readShort();
				        int startY = data.input().readShort();
				        targetCount = data.input().readByte();

				        // A count of zero or less leaves targetPoints empty, and the action is
				        // still queued.
				        for (targetIndex = 0; targetIndex < targetCount; ++targetIndex) {
				            Bullet point = new Bullet(data.input().readShort(), data.input().readShort());
				            targetPoints.add(point);
				        }

				        queuedAction.configure((short)startX, (short)startY, targetPoints, broadcastMode);
				        sourceIds.add(sourceKey);
				        sourceBody.queueAction(queuedAction, sourceIds);
				    }
				}
			}
		} catch (Exception error) {
		}
	}

	/**
	 * Reads id, kind, new hp, max hp and an x and y pair. It shows the HP change as floating text,
	 * stores the new HP, and optionally runs an action. If the target is the local player, it then
	 * reports the player's position to the server.
	 */
	public static void updateHp(Packet data) {
		try {
			short targetId = data.input().readShort();
			byte targetKind = data.input().readByte();
			int hp = data.input().readInt();
			int Maxhp = data.input().readInt();
			short x = data.input().readShort();
			short y = data.input().readShort();

			Character target;
			target = Character.findById((int)targetId, targetKind);
			if (target != null && !target.isInputLocked()) {
				// Max HP is stored before the delta is worked out, and the delta uses curHp as it
				// stood before this packet.
				target.maxHp = Maxhp;
				StringBuffer debugMessage = new StringBuffer("add hp eff name=");
				debugMessage.append(target.displayName).append(" maxhp=").append(target.maxHp);
				String debugText;
				debugText = debugMessage.toString();
				String deltaText;
				// A plain difference already carries its minus sign: hp 80 against curHp 100 gives
				// "-20", while hp 120 gives "+20" from the branch below.
				deltaText = (new StringBuffer()).append(hp - target.curHp).toString();
				
				if (hp > target.curHp) {
					StringBuffer deltaBuffer = new StringBuffer("+");
					deltaBuffer.append(hp - target.curHp);
					deltaText = deltaBuffer.toString();
				}

				if (hp - target.curHp != 0) {
					// The text floats three quarters of the height above posY, using integer
					// division; a height of 50 gives 50/4*3 = 36.
					GameScreen.addFloatingText(deltaText, target.posX, target.posY - target.height / 4 * 3, (byte)3);
				}

				// This must come after the delta text, which reads the old curHp.
				target.curHp = hp;
				// An x of -1 means there is no action; any other value runs performAction with x
				// and y.
				if (x != -1) {
					target.performAction(x, y);
				}

				if (target == GameScreen.localPlayer) {
					NetClient.getInstance().sendPosition((short)target.posX, (short)target.posY);
				}

				debugMessage = new StringBuffer("nhan update HP=");
				debugMessage.append(hp).append("  ").append(Maxhp).append(" ideff = ").append(x);
				debugText = debugMessage.toString();
			}
		} catch (Exception error) {
		}
	}

	/**
	 * The receive counter goes up before any read, so it counts packets that later fail. The
	 * record name comes first, and every byte still available becomes the payload stored under
	 * that name.
	 */
	public static void receiveSaveData(Packet data) {
		try {
			Notifier.receiveCount++;
			String recordName = data.input().readUTF();
			byte[] payload = new byte[data.input().available()];
			data.input().read(payload);
			Storage.instance.save(new Record(recordName, payload));
		} catch (Exception error) {
		}
	}

	/**
	 * The shown text is the message prefix followed by either the server text or its translation.
	 * A short read after display goes into Notifier slot 0, so a packet without it still shows the
	 * notice.
	 */
	public static void showNotice(Packet data) {
		try {
			String message = data.input().readUTF();
			
			// A matching key is replaced by the entry that follows it
			for (int i = 0; i + 1 < Strings.keyPairs.length; i += 2) {
				if (message.compareTo(Strings.keyPairs[i]) == 0) {
					message = Strings.keyPairs[i + 1];
					break;
				}
			}

			StringBuffer noticeBuffer = new StringBuffer(String.valueOf(Strings.messagePrefix));
			String noticeText;
			noticeText = noticeBuffer.append(message).toString();
			Notifier.show(noticeText);
			Notifier.setValue(0, data.input().readShort());
		} catch (Exception error) {
		}
	}

	/**
	 * Takes no packet. It shows the loading text, sets mode 3, and takes a snapshot of every
	 * stored record into savedData before the loader starts.
	 */
	public static void reloadResources() {
		try {
			Notifier.show(Strings.loadingMessage);
			Notifier.mode = 3;
			Notifier.savedData = Storage.instance.readAll();
			Game.loader.start();
		} catch (Exception error) {
		}
	}

	/**
	 * A count of zero or less turns the shortcut icons off. A positive count (at most 127, as a
	 * byte) builds a new equipIds array of that size and fills it from the packet, then sets the
	 * icon timer to 30. Both paths clear the pending map id and the selected index.
	 */
	public static void setShortcutSlots(Packet data) {
		try {
			byte slotCount = data.input().readByte();
			if (slotCount <= 0) {
				IconSet.enabled = false;
				Player.pendingMapId = -1;
				IconSet.selectedIndex = -1;
			} else {
				IconSet.enabled = true;
				Player.pendingMapId = -1;
				Player.equipIds = new short[slotCount];

				for (int i = 0; i < slotCount; ++i) {
					Player.equipIds[i] = data.input().readShort();
				}

				IconSet.timer = 30;
				IconSet.selectedIndex = -1;
			}
		} catch (Exception error) {
		}
	}

	/**
	 * Builds a new Character from the packet in a fixed field order. The finished unit goes to
	 * Game.queueUnit inside a UnitUpdate instead of being applied here. An error at any read is
	 * printed and nothing is queued.
	 */
	public final void receiveUnitInfo(Packet data) {
		try {
			Character unit = new Character();
			unit.displayName = data.input().readUTF();
			unit.maxHp = data.input().readInt();
			unit.maxMp = data.input().readInt();
			unit.curHp = data.input().readInt();
			unit.curMp = data.input().readInt();
			unit.attack = data.input().readShort();
			unit.defense = data.input().readShort();
			unit.setLevel(data.input().readShort());
			unit.setExp(data.input().readShort());
			int i = data.input().readShort();
			String label;
			// A negative id means no extra block follows, and the value, label and extra are all
			// skipped; otherwise the label is passed through GameMidlet.decodeString.
			if (i >= 0) {
				unit.extra = new Extra();
				unit.extra.id = (short)i;
				unit.extra.value = data.input().readShort();
				String raw = data.input().readUTF();
				label = GameMidlet.decodeString(raw);
				unit.extra.label = label;
			}

			i = data.input().readByte();
			// A negative slot count throws while the array is allocated, so the unit is never
			// queued.
			short[] itemsIds = new short[i];

			int index;
			// Every slot starts at -1, so slots whose flag is not 1 stay empty.
			for (index = 0; index < itemsIds.length; ++index) {
				itemsIds[index] = -1;
			}

			for (index = 0; index < i; ++index) {
				short itemId = data.input().readByte();
				// Only flag 1 is followed by data: a drop entry stored under the slot index as
				// text ("0", "1", ...), then the slot's item id.
				if (itemId == 1) {
					DropEntry entry = readMonsterInfo(data);
					StringBuffer buffer = new StringBuffer();
					label = buffer.append(index).toString();
					unit.dropMap.put(label, entry);
					itemId = (short)data.input().readShort();
					itemsIds[index] = (short)itemId;
				}
			}

			unit.setSlotIds(itemsIds);
			byte isOutfit = data.input().readByte();
			short Outfit = (short)data.input().readShort();
			// The outfit short is always read to keep the stream aligned, but it is applied only
			// when the preceding byte is 0.
			if (isOutfit == 0) {
				unit.outfit = Outfit;
			}

			unit.flags = data.input().readByte();

			UnitUpdate packet;
			packet = new UnitUpdate(unit);
			Game.queueUnit(packet);
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	/**
	 * Everything left in the packet is handed to Unpacker in one block, with the flag set to true.
	 */
	public static void receiveMapData(Packet data) {
		try {
			byte[] bytes = new byte[data.input().available()];
			data.input().read(bytes);
			Unpacker.unpack(bytes, true);
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	public static void updateGold(Packet data) {
		try {
			GameScreen.localPlayer.gold = data.input().readInt();
		} catch (Exception error) {
		}
	}

	/**
	 * While loading or busy, the message is ignored without reading anything. A negative map id
	 * clears mapTarget. Any other id sets mapTarget first, then 9 opens the overlay, 8 closes it,
	 * and 1 refreshes it.
	 */
	public static void handleMenuState(Packet data) {
		if (Game.loading || Session.busy) {
			return;
		}

		try {
			byte mapId = data.input().readByte();
			byte screenId = data.input().readByte();
			if (mapId < 0) {
				GameScreen.mapTarget = null;
				return;
			}

			GameScreen.mapTarget = new MapTarget(mapId, screenId);
			if (mapId == 9) {
				Game.overlay.open();
				// Setting busy makes later calls return at the first check, so menu-state messages
				// are ignored until busy is cleared elsewhere.
				Session.busy = true;
				return;
			}

			if (mapId == 8) {
				if (Game.overlay != null) {
					Game.overlay.close();
				}

				return;
			}

			if (mapId == 1 && Game.overlay != null) {
				Game.overlay.refresh();
			}
		} catch (Exception error) {
		}
	}

	/**
	 * The first byte picks the action. Every type except 7 first makes sure a type 5 Menu exists,
	 * while type 7 always builds a new one and shows it. Types 2 to 6 change Menu.current and its
	 * slots. Type 15 opens the Notice, and types 16 and 17 add text to it. Any other type reads
	 * nothing more.
	 */
	public final void handleShopMessage(Packet data) {
		try {
			byte type = data.input().readByte();
			ObjectList nodes;
			String title;
			String body;
			if (type != 7 && Menu.current == null) {
				Menu.current = new Menu((byte)5);
			}

			String message;
			if (type == 0) {
				message = data.input().readUTF();
				Game.showMessage(message);
			} else {
				int copper;
				short silver;
				if (type == 1) {
					title = data.input().readUTF();
					copper = data.input().readInt();
					silver = data.input().readShort();
					limit = data.input().readShort();
					nodes = new ObjectList();
					MenuItem copperItem;
					StringBuffer copperBuffer;
					// An amount of zero or less adds no item, so the menu can hold only the back
					// entry; copper is item 1,1 and silver 1,2, both with icons from the shared
					// sheet.
					if (copper > 0) {
						copperBuffer = new StringBuffer(String.valueOf(copper));
						String copperText;
						copperText = copperBuffer.toString();
						copperItem = new MenuItem(copperText, 1, 1, this);
						copperItem.setIcon(BaseHandler.iconSheet, 1, 0, 0);
						nodes.add(copperItem);
					}

					if (silver > 0) {
						copperBuffer = new StringBuffer(String.valueOf(silver));
						String silverText;
						silverText = copperBuffer.toString();
						copperItem = new MenuItem(silverText, 1, 2, this);
						copperItem.setIcon(BaseHandler.iconSheet, 1, 1, 0);
						nodes.add(copperItem);
					}

					copperItem = new MenuItem(Strings.backLabel, 1, 0, this);
					nodes.add(copperItem);
					body = title;
					Game.showMenu(body, nodes, false);
				} else if (type == 2) {
					title = data.input().readUTF();
					Menu.current.title = title;
					Menu.current.state = 1;
				} else if (type == 3) {
					title = data.input().readUTF();
					Menu.current.title = title;
					Menu.current.state = 2;
				} else if (type == 4) {
					silver = data.input().readShort();
					// The matching category 3 inventory item is copied into slot 0 with a count of
					// 1. The menu refreshes even when nothing matches.
					Item itemRecord = Item.find((byte)3, silver, Player.inventory);
					if (itemRecord != null) {
						Item itemCopy = new Item((byte)3, itemRecord.kind, itemRecord.code, (short)1, itemRecord.quality, itemRecord.stackable);
						Menu.slots[0] = itemCopy;
						Menu.refreshSlots();
					}

					Menu.current.refresh();
				} else if (type == 5) {
					copper = data.input().readByte();
					short equipCode = data.input().readShort();
					// A flag of 0 clears slot 1 and resets the layout to 1. Otherwise a sub type
					// of 4 selects layout 10, 2 selects 20, and any other sub type leaves the
					// layout unchanged.
					if (copper == 0) {
						Menu.slots[1] = null;
						Menu.layout = 1;
					} else {
						Item scrollRecord = Item.find((byte)7, equipCode, Player.inventory);
						if (scrollRecord != null) {
							if (scrollRecord.subType == 4) {
								Menu.layout = 10;
							} else if (scrollRecord.subType == 2) {
								Menu.layout = 20;
							}

							Item scrollCopy = new Item((byte)7, scrollRecord.kind, scrollRecord.code, (short)1, scrollRecord.quality, scrollRecord.stackable);
							Menu.slots[1] = scrollCopy;
						}
					}

					Menu.current.refresh();
				} else if (type == 6) {
					copper = data.input().readByte();
					silver = data.input().readShort();
					if (copper == 0) {
						Menu.slots[2] = null;
					} else {
						Item scrollRecord = Item.find((byte)7, silver, Player.inventory);
						if (scrollRecord != null) {
							Item scrollCopy = new Item((byte)7, scrollRecord.kind, scrollRecord.code, (short)1, scrollRecord.quality, scrollRecord.stackable);
							Menu.slots[2] = scrollCopy;
						}
					}

					Menu.current.refresh();
				} else if (type == 7) {
					Menu.current = new Menu((byte)5);
					Menu.current.show(Game.owner);
				} else if (type == 15) {
					if (Notice.instance == null) {
						Notice.instance = new Notice();
					}

					Notice.instance.open(Game.owner);
				} else if (type != 16 && type != 17) {
				} else {
					body = data.input().readUTF();
					Notice.instance.addMessage(type, body);
				}
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	/**
	 * Works like the shop handler but with a type 15 Menu, item ids of 12 for the copper and
	 * silver entries, and different slot layouts. Type 4 fills three slots. Type 6 also carries a
	 * count. Type 14 fills slot 3. There is no Notice handling.
	 */
	public final void handleStoreMessage(Packet data) {
		try {

			byte type = data.input().readByte();
			ObjectList nodes;
			String title;
			String body;
			if (type != 7 && Menu.current == null) {
				Menu.current = new Menu((byte)15);
			}

			String message;
			if (type == 0) {
				message = data.input().readUTF();
				Game.showMessage(message);
			} else {
				int copper;
				short silver;
				if (type == 1) {
					title = data.input().readUTF();
					copper = data.input().readInt();
					silver = data.input().readShort();
					limit = data.input().readShort();
					nodes = new ObjectList();
					MenuItem copperItem;
					StringBuffer copperBuffer;
					if (copper > 0) {
						copperBuffer = new StringBuffer(String.valueOf(copper));
						String copperText;
						copperText = copperBuffer.toString();
						copperItem = new MenuItem(copperText, 12, 1, this);
						copperItem.setIcon(BaseHandler.iconSheet, 1, 0, 0);
						nodes.add(copperItem);
					}

					if (silver > 0) {
						copperBuffer = new StringBuffer(String.valueOf(silver));
						String silverText;
						silverText = copperBuffer.toString();
						copperItem = new MenuItem(silverText, 12, 2, this);
						copperItem.setIcon(BaseHandler.iconSheet, 1, 1, 0);
						nodes.add(copperItem);
					}

					copperItem = new MenuItem(Strings.backLabel, 1, 0, this);
					nodes.add(copperItem);
					body = title;
					Game.showMenu(body, nodes, false);
				} else if (type == 2) {
					title = data.input().readUTF();
					Menu.current.title = title;
					Menu.current.state = 1;
				} else if (type == 3) {
					title = data.input().readUTF();
					Menu.current.title = title;
					Menu.current.state = 2;
				} else if (type == 4) {
					silver = data.input().readShort();
					Item itemRecord = Item.find((byte)3, silver, Player.inventory);
					if (itemRecord != null) {
						Item itemCopy = new Item((byte)3, itemRecord.kind, itemRecord.code, (short)1, itemRecord.quality, itemRecord.stackable);
						Menu.slots[0] = itemCopy;
					}

					copper = data.input().readShort();
					short Qcopper = data.input().readShort();
					// itemTable is keyed by the decimal text of the code, so code 8 looks up "8";
					// the quantity that follows goes into the copy's x.
					ItemRecord Equiprecord = (ItemRecord) Item.itemTable.get((new StringBuffer()).append(copper).toString());
					Item itemCopy;
					if (Equiprecord != null) {
						itemCopy = new Item((byte)7, Equiprecord.code, (short)copper);
						itemCopy.x = Qcopper;
						Menu.slots[4] = itemCopy;
					}

					// Type 4 does not refresh the menu, unlike types 5, 6 and 14.
					silver = data.input().readShort();
					short Qsilver = data.input().readShort();
					Equiprecord = (ItemRecord) Item.itemTable.get((new StringBuffer()).append(silver).toString());
					if (Equiprecord != null) {
						itemCopy = new Item((byte)7, Equiprecord.code, silver);
						itemCopy.x = Qsilver;
						Menu.slots[5] = itemCopy;
					}
				} else if (type == 5) {
					copper = data.input().readByte();
					silver = data.input().readShort();
					if (copper == 0) {
						Menu.slots[1] = null;
						Menu.layout = 1;
					} else {
						Item scrollRecord = Item.find((byte)7, silver, Player.inventory);
						if (scrollRecord != null) {
							if (scrollRecord.subType == 4) {
								Menu.layout = 10;
							} else if (scrollRecord.subType == 2) {
								Menu.layout = 20;
							}

							Item scrollCopy = new Item((byte)7, scrollRecord.kind, scrollRecord.code, (short)1, scrollRecord.quality, scrollRecord.stackable);
							Menu.slots[1] = scrollCopy;
						}
					}

					Menu.current.refresh();
				} else if (type == 6) {
					copper = data.input().readByte();
					silver = data.input().readShort();
					// This extra byte is read even when the flag is 0, and it becomes the x of the
					// copy placed in slot 2.
					byte stackCount = data.input().readByte();
					if (copper == 0) {
						Menu.slots[2] = null;
					} else {
						Item scrollRecord = Item.find((byte)7, silver, Player.inventory);
						if (scrollRecord != null) {
							Item scrollCopy = new Item((byte)7, scrollRecord.kind, scrollRecord.code, (short)1, scrollRecord.quality, scrollRecord.stackable);
							scrollCopy.x = stackCount;
							Menu.slots[2] = scrollCopy;
						}
					}

					Menu.current.refresh();
				} else if (type == 14) {
					copper = data.input().readByte();
					silver = data.input().readShort();
					if (copper == 0) {
						Menu.slots[3] = null;
					} else {
						Item scrollRecord = Item.find((byte)7, silver, Player.inventory);
						if (scrollRecord != null) {
							Item scrollCopy = new Item((byte)7, scrollRecord.kind, scrollRecord.code, (short)1, scrollRecord.quality, scrollRecord.stackable);
							Menu.slots[3] = scrollCopy;
						}
					}

					Menu.current.refresh();
				} else if (type == 7) {
					Menu.current = new Menu((byte)15);
					Menu.current.show(Game.owner);
				}
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	/**
	 * The first byte picks between a trade session (0) and an item menu (1). Each branch has its
	 * own catch: trade errors are dropped silently, while item menu errors are printed.
	 */
	public final void handleTradeMessage(Packet data) {
		try {
			Packet boundData = data;
			byte type = data.input().readByte();
			if (type == 0) {
				try {
					byte subtype = boundData.input().readByte();
					// Every subtype except 3 makes sure a session exists, and subtype 3 always
					// replaces it with a new one and opens it.
					if (subtype != 3 && TradeSession.instance == null) {
						TradeSession.instance = new TradeSession((byte)0);
					}

					Item itemCopy;
					short itemCode;
					short itemId;
					byte category;
					byte quality;
					Item itemRecord;
					String message;
					// Subtype 0 puts the player's own offer in slot 0, with the packet's count as
					// its amount, and clears the other side's slot 1. If no inventory item
					// matches, nothing changes.
					if (subtype == 0) {
						itemCode = boundData.input().readShort();
						category = boundData.input().readByte();
						itemId = boundData.input().readShort();
						itemRecord = Item.find(category, itemCode, Player.inventory);
						if (itemRecord == null) {
							return;
						}

						quality = itemRecord.quality;
						// Only category 3 keeps its own quality; for example a category 7 item
						// with quality 2 is shown with 5.
						if (category != 3) {
							quality = 5;
						}

						itemCopy = new Item(category, itemRecord.kind, itemRecord.code, (short)itemId, quality, itemRecord.stackable);
						Menu.slots[0] = itemCopy;
						Menu.slots[1] = null;
					} else if (subtype == 1) {
						message = boundData.input().readUTF();
						TradeSession.instance.partner = message;
						itemCode = boundData.input().readShort();
						category = boundData.input().readByte();
						itemId = boundData.input().readShort();
						itemRecord = Item.find(category, itemCode, Player.inventory);
						if (itemRecord == null) {
							return;
						}

						quality = itemRecord.quality;
						if (category != 3) {
							quality = 5;
						}

						itemCopy = new Item(itemRecord.category, itemRecord.kind, itemRecord.code, (short)itemId, quality, itemRecord.stackable);
						Menu.slots[1] = itemCopy;
						Menu.slots[1].selected = true;
						TradeSession.instance.state = 1;
					} else if (subtype == 3) {
						TradeSession.instance = new TradeSession((byte)0);
						TradeSession.instance.open(Game.owner);
						return;
					} else if (subtype == 2) {
						message = boundData.input().readUTF();
						Game.showMessage(message);
						return;
					}
				} catch (Exception error) {
				}
			} else if (type == 1) {
				try {
					byte menuType = boundData.input().readByte();
					if (menuType == 0) {
						String message = boundData.input().readUTF();
						byte count = boundData.input().readByte();
						// Each option starts as a blank Item, and only category 7 codes found in
						// itemTable replace it. Other categories keep the blank Item, and for
						// replaced ones the quality rule below always gives 5.
						Item[] options = new Item[count];

						for (int index = 0; index < count; ++index) {
							options[index] = new Item();
							short itemCode = boundData.input().readShort();
							byte category = boundData.input().readByte();
							short itemId = boundData.input().readShort();
							ItemRecord itemRecord = null;
							if (category == 7) {
								itemRecord = (ItemRecord) Item.itemTable.get((new StringBuffer()).append(itemCode).toString());
							}

							if (itemRecord != null) {
								byte quality = itemRecord.quality;
								if (category != 3) {
									quality = 5;
								}

								options[index] = new Item(category, itemRecord.kind, itemRecord.code, (short)itemId, quality, itemRecord.stackable);
							}
						}

						if (ItemMenu.instance == null) {
							ItemMenu.instance = new ItemMenu();
						}

						ItemMenu.instance.setItems(message, options);
						ItemMenu.instance.open(Game.owner);
						return;
					}

					if (menuType == 1) {
						// Menu type 1 resets the dialog and skips one text field. Then it adds a
						// single item to the shared ItemMenu, and that item is flagged 1 only for
						// kind 7 with code 8. If nothing matches, the ItemMenu is still created
						// but nothing is added.
						Game.resetDialog();
						byte sourceId = 0;
						boundData.input().readUTF();
						short sourceCode = boundData.input().readShort();
						byte sourceKind = boundData.input().readByte();
						if (sourceKind == 7 && sourceCode == 8) {
							sourceId = 1;
						}

						short sourceStackValue = boundData.input().readShort();
						ItemRecord sourceRecord = null;
						Item option = null;
						if (sourceKind == 7) {
							sourceRecord = (ItemRecord) Item.itemTable.get((new StringBuffer()).append(sourceCode).toString());
						}

						if (sourceRecord != null) {
							byte quality = sourceRecord.quality;
							if (sourceKind != 3) {
								quality = 5;
							}

							option = new Item(sourceKind, sourceRecord.kind, sourceRecord.code, (short)sourceStackValue, quality, sourceRecord.stackable);
						}

						if (ItemMenu.instance == null) {
							ItemMenu.instance = new ItemMenu();
						}

						if (option != null) {
							ItemMenu.instance.addItem(option, sourceId);
							return;
						}
					} else if (menuType == 2) {
						String popupMessage = boundData.input().readUTF();
						Game.showMessage(popupMessage);
						return;
					}
				} catch (Exception error) {
					error.printStackTrace();
				}
			}
		} catch (Exception error) {
		}
	}

}
