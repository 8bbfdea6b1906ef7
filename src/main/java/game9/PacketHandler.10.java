/*
 * Decodes server messages read from a Packet's data stream and applies them to shared client
 * state: characters, the local player, the current scene, dialogs, the shop and trade windows,
 * hotbar slots and several caches. Each handler reads its fields in a fixed order, so the reads
 * must match the sender's layout exactly, because one missing or extra read shifts every later
 * field. Most handlers catch every exception, either silently or by printing it, so a short or
 * malformed packet stops processing partway and leaves earlier assignments in place. A scene
 * request can be parked in pendingInput and later finished through enterScene, which reads the
 * rest of that same packet.
 */
package game9;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * The instance fields hold one deferred scene entry. The static fields are flags shared with other
 * code: phase, loading and counter3 are written by the handlers below.
 */
public final class PacketHandler extends BaseHandler {

	/**
	 * Holds the packet whose scene entry was deferred by onRequestPage. It is null until a
	 * deferral happens, and it is not cleared anywhere here.
	 */
	public Packet pendingInput = null;
	/**
	 * Holds the map id of the deferred packet in pendingInput, not a running count.
	 */
	public short counter = 0;
	/**
	 * Reset to 0 at the start of every scene request.
	 */
	public static byte phase;
	/**
	 * Set to true when a scene entry is deferred. Nothing here sets it back to false.
	 */
	public static boolean loading;
	public static int statusValue;
	/**
	 * Set to 30 each time a config block (kind 98) is loaded in onBinaryPacket.
	 */
	public static int counter3;
	public static byte statusFlag;

	/**
	 * The first byte selects the update. Type 0 moves a known character or spawns an object for an
	 * unknown id. Type 1 marks a known character offscreen. All other types are ignored, and read
	 * failures are swallowed.
	 */
	public static void onEntityUpdate(Packet packet) {

		try {
			byte type = packet.stream().readByte();

			short x;
			short charId;
			Character character;
			switch(type) {
			case 0:
				// The wire order is x, id, y, direction, so x is read before the id it belongs to.
				x = packet.stream().readShort();
				charId = packet.stream().readShort();
				short y = packet.stream().readShort();
				byte direction = packet.stream().readByte();
				// When no character has this id, the same four values build an ObjectSpawn instead
				// of a move. For example, id 42 that is not yet known at (100, 80) is spawned
				// there rather than moved.
				if((character = Character.findById(charId)) == null) {
					ObjectSpawn spawn = new ObjectSpawn(x, charId, y, direction);
					GameScreen.spawnObject(spawn);
					return;
				}

				character.moveTo(x, y, direction);
				return;
			case 1:
				// This short is discarded, but it must still be read so that the following id
				// lines up.
				packet.stream().readShort();
				charId = packet.stream().readShort();
				if((character = Character.findById(charId)) == null) {
					return;
				}

				character.offscreen = true;
				return;
			case 2:
			case 3:
			case 4:
			default:
				return;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The count byte is signed. A count above 127 arrives negative, the array allocation throws,
	 * the exception is printed, and dialogResult keeps its old value.
	 */
	public static void onStringList(Packet packet) {
		try {
			short id = packet.stream().readShort();
			String title = packet.stream().readUTF();
			byte count = packet.stream().readByte();
			String[] lines = new String[count];

			for(int i = 0; i < lines.length; ++i) {
				lines[i] = packet.stream().readUTF();
			}

			// Replaces any previous dialogResult with the id, title and lines read above.
			App.dialogResult = App.buildTextResult(lines, title, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new menu and dialog on every call, replacing the ones in Dialogs. A flag of 1 adds
	 * one extra line of note text before the dialog is shown.
	 */
	public static void onOpenWindow(Packet packet) {
		try {

			byte flag = packet.stream().readByte();
			// The menu must be created first because the dialog's init takes it as an argument.
			Dialogs.menu = new MenuItem2(Strings.menuHeader, 3, App.uiRoot);
			(Dialogs.dialog = new Dialog2()).init(Strings.dialogTitle, Strings.okLabel, (short) 0, Dialogs.menu, Strings.dialogClose);
			if(flag == 1) {
				Dialogs.dialog.addText(Strings.dialogNote);
			}

			App.showPanel(Dialogs.dialog);
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Starts a scene change. If matchTriggerEntry accepts the map id, the packet is parked for
	 * later. Otherwise enterScene runs immediately and continues reading the same packet.
	 */
	public final void onRequestPage(Packet packet) {
		try {
			phase = 0;
			// The map being left is copied before enterScene overwrites mapId, so prevMapId is
			// correct even when entry is deferred.
			App.tileMap.prevMapId = App.tileMap.mapId;

			short mapId;
			if(matchTriggerEntry(mapId = packet.stream().readShort())) {
				// Keep the packet until the scene can be entered
				this.counter = mapId;
				this.pendingInput = packet;
				loading = true;
				return;
			}

			this.enterScene(packet, mapId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the session and remote actors, then looks up the scene by map id. On a cache miss it
	 * requests the scene and returns without reading the rest of the packet and without changing
	 * tileMap.mapId. The resets still happen in that case.
	 */
	public final void enterScene(Packet packet, short mapId) {
		try {
			App.session.reset();
			GameScreen.resetRemoteActors();
			SceneInfo scene;
			// The cache key is the decimal text of the map id; for example, map 12 uses the key
			// "12".
			if((scene = (SceneInfo) SceneInfo.cache.get(mapId + "")) == null) {
				ClientState.instance().requestScene(mapId);
				return;
			}

			App.tileMap.mapId = mapId;
			Hud.chatText = "";
			// The remaining fields come in this order: slot, mode, x, y, four ints, the scene
			// flag, the new scene type, then the overlay bytes.
			App.session.slot = packet.stream().readByte();
			byte mode = packet.stream().readByte();
			GameScreen.player.pathPoints = null;
			GameScreen.player.posX = packet.stream().readShort();
			GameScreen.player.posY = packet.stream().readShort();
			// Setting the target equal to the position, together with the cleared pathPoints,
			// leaves no movement carried over from the previous scene.
			GameScreen.player.targetX = GameScreen.player.posX;
			GameScreen.player.targetY = GameScreen.player.posY;
			GameScreen.player.maxHp = packet.stream().readInt();
			GameScreen.player.hpCurrent = packet.stream().readInt();
			GameScreen.player.maxHpBase = packet.stream().readInt();
			GameScreen.player.prevHp = packet.stream().readInt();
			byte sceneFlag = packet.stream().readByte();
			// This still tests the type of the scene being left, because sceneType is only
			// replaced by the read that follows.
			if(GameConfig.sceneType == 3) {
				GameScreen.player.visible = false;
			} else if(GameConfig.sceneType == 4) {
				DataCache.select(DataCache.defaultEntry);
			}

			GameConfig.sceneType = packet.stream().readByte();
			if(GameConfig.sceneType == 1 ) {
				// highlightTimer is set to 60 only when the new type is 1 and isSpecialMap agrees.
				if(isSpecialMap()){
					GameScreen.highlightTimer = 60;
				}

			}

			// A flag of 1 loads the map tiles and stage and refills the particle list. A flag of 0
			// ends the transition. Any other value does neither.
			if(sceneFlag == 1) {
				GameConfig.inTransition = true;
				App.tileMap.load(scene.mapId);
				App.session.stage = scene.stage;
				// The list is cleared before copying so that the previous scene's particles don't
				// accumulate. The three listed map ids always end up with an empty list.
				GameConfig.particleList.clear();
				if(App.tileMap.mapId != 157 && App.tileMap.mapId != 159 && App.tileMap.mapId != 161) {
					for(int i = 0; i < scene.particles.size(); ++i) {
						Particle particle = (Particle) scene.particles.get(i);
						GameConfig.particleList.add(particle);
					}
				}
			}

			if(sceneFlag == 0) {
				GameConfig.inTransition = false;
				if(GameConfig.sceneType == 5) {
					setupScrollLayout(false);
				} else if(GameConfig.sceneType == 8) {
					Input.release();
				}
			}

			// The view position comes from the cached SceneInfo and is applied whatever the flag
			// is.
			Config2.viewX = scene.viewX;
			Config2.viewY = scene.viewY;
			Config2.viewReady = true;
			if(sceneFlag == 1) {
				// The mode byte was read earlier regardless of the flag so that the later fields
				// stay aligned; it is only applied when the flag is 1.
				App.mainPanel.setMode(mode);
			}

			byte overlayType = packet.stream().readByte();
			byte overlayArg = packet.stream().readByte();
			Config2.viewMode = packet.stream().readByte();
			// Both overlay bytes are always read. A negative type, or a frozen App, leaves no
			// overlay.
			if(overlayType >= 0 && !App.frozen) {
				GameScreen.overlay = new MenuState(overlayType, overlayArg);
			} else {
				GameScreen.overlay = null;
			}

			// Type 3 packets carry a trailing skill table: a count byte, then count rows of two
			// bytes, then a UTF status string. For example, a count of 2 means four skill bytes
			// follow.
			if(GameConfig.sceneType == 3) {
				ClientState.instance().setNetState((byte)0);
				Player.attackMode = Player.defaultMode;
				byte skillCount;
				Character.skillLevels = ArrayFactory.createByteMatrix(skillCount = packet.stream().readByte(), 2);

				for(int i = 0; i < skillCount; ++i) {
					for(int j = 0; j < 2; ++j) {
						Character.skillLevels[i][j] = packet.stream().readByte();
					}
				}

				Player.statusText = packet.stream().readUTF();
			}

			// The scene caption replaces the empty chat text set earlier.
			Hud.chatText = scene.caption;
			// Type 4 gives the player a mount at its current position and facing, plus weather
			// unless frozen. Outside a transition, or for type 5, mount and action are left
			// untouched. Otherwise the mount and weather are removed and the action is set to 7,
			// 7.
			if(GameConfig.sceneType == 4) {
				GameScreen.player.mount = new Layer(GameScreen.player.serverId, GameScreen.player.posX, GameScreen.player.posY, 0, (byte) GameScreen.player.facing);
				GameScreen.player.setAction(4, 3);
				GameScreen.player.gravity = 4;
				if(!App.frozen) {
					GameScreen.weather = new MenuState((byte) 4, (byte) 0);
				}

			} else if(!GameConfig.inTransition || GameConfig.sceneType == 5) {

			} else {
				GameScreen.player.mount = null;
				GameScreen.player.setAction(7, 7);
				GameScreen.weather = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A single byte becomes the HUD mode; a read failure is ignored.
	 */
	public static void onSetFlag(Packet packet) {
		try {
			Hud.setHudMode(packet.stream().readByte());
		} catch (Exception e) {
		}
	}

	/**
	 * Action 0 builds and shows a new item table. Action 1 updates one count in the table that is
	 * already open. Every other action does nothing.
	 */
	public static void onItemList(Packet packet) {

		try {
			byte action = packet.stream().readByte();
			switch(action) {
			case 0:
				String title = packet.stream().readUTF();
				byte count = packet.stream().readByte();
				ObjectList items = new ObjectList();

				for(int i = 0; i < count; ++i) {
					// Java evaluates arguments left to right, so the six reads happen in wire
					// order: two strings, two ints, a short and a byte.
					items.add(new ItemDef(packet.stream().readUTF(), packet.stream().readUTF(), packet.stream().readInt(), packet.stream().readInt(), packet.stream().readShort(), packet.stream().readByte()));
				}

				App.showPanel(App.buildItemTable(title, items));
				return;
			case 1:
				byte index = packet.stream().readByte();
				// The index byte is signed, so negative values are rejected along with
				// out-of-range ones and a missing table.
				if(ItemTable.current == null || index < 0 || index >= ItemTable.current.size()) {
					return;
				}

				((ItemDef)ItemTable.current.get(index)).count = packet.stream().readByte();
				break;
			case 2:
			default:
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each option starts with a type byte. Types 0 and 2 carry two strings, type 1 carries four,
	 * and any other type carries none. Every option ends with an id byte.
	 */
	public static void onPriceTable(Packet packet) {
		try {
			ObjectList options = new ObjectList();
			byte count = packet.stream().readByte();

			for(int i = 0; i < count; ++i) {
				DialogOption option;
				(option = new DialogOption()).type = packet.stream().readByte();
				if(option.type == 0 || option.type == 2) {
					option.lines = new String[2];
					option.lines[0] = packet.stream().readUTF();
					option.lines[1] = packet.stream().readUTF();
				} else if(option.type == 1) {
					option.lines = new String[4];
					option.lines[0] = packet.stream().readUTF();
					option.lines[1] = packet.stream().readUTF();
					option.lines[2] = packet.stream().readUTF();
					option.lines[3] = packet.stream().readUTF();
				}

				option.id = packet.stream().readByte();
				options.add(option);
				App.showPanel(App.buildResult(options));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Each entry takes four bytes: a short id, a type byte and a value byte. The group is stored
	 * under the decimal text of the key and replaces any earlier group with the same key.
	 */
	public static void onGroupData(Packet packet) {
		try {
			short key = packet.stream().readShort();
			byte count = packet.stream().readByte();
			DataGroup group = new DataGroup(count);

			for(int i = 0; i < group.entries.length; ++i) {
				group.entries[i] = new GroupEntry();
				group.entries[i].id = packet.stream().readShort();
				group.entries[i].type = packet.stream().readByte();
				group.entries[i].value = packet.stream().readByte();
			}

			GroupStore.cache.put(new StringBuffer().append(key).toString(), group);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The name colour is reset to 0 before the state is applied. State 1 gives 6, states 2 and 3
	 * give 1, any other state of 10 or less gives 4, and a state above 10 stays 0. For example,
	 * state 7 gives 4 and state 12 gives 0.
	 */
	public static void onCharState(Packet packet) {
		try {
			Character character;
			if((character = Character.findCharacter(packet.stream().readShort(), (byte)0)) == null) {
				return;
			}

			character.nameColor = 0;
			// statValue is stored before the state byte is read, so it changes even when the state
			// read fails.
			character.statValue = packet.stream().readInt();
			byte state;
			if((state = packet.stream().readByte()) == 1) {
				character.nameColor = 6;
				return;
			}

			if(state != 2 && state != 3) {
				if(state > 10) {
					return;
				}

				character.nameColor = 4;
				return;
			}

			character.nameColor = 1;
		} catch (Exception e) {
		}
	}

	/**
	 * The title is always read. Action 0 lists the two Settings2 item groups. Action 1 builds
	 * entries from count records, each a kind byte, a name and a value short. Action 2 shows the
	 * title as a message.
	 */
	public static void onMenuData(Packet packet) {
		try {
			byte action = packet.stream().readByte();
			String title = packet.stream().readUTF();
			if(action == 0) {
				ObjectList entries;
				(entries = new ObjectList()).add(Settings2.primaryItems);
				entries.add(Settings2.secondaryItems);
				App.openItemList(title, entries, true);
				return;
			}

			if(action == 1) {
				ObjectList entries = new ObjectList();
				byte count = packet.stream().readByte();

				for(int i = 0; i < count; ++i) {
					byte kind = packet.stream().readByte();
					String name = packet.stream().readUTF();
					short value = packet.stream().readShort();
					DataLoader entry;
					(entry = new DataLoader(kind, (short)i, value, (short) 0, (byte) 0, (byte) 0)).name = name;
					entries.add(entry);
				}

				Dialog3 dialog;
				(dialog = new Dialog3()).open(title, entries, null, true);
				App.showWindow(dialog);
				return;
			}

			if(action != 2) {
				return;
			}

			if(App.activePanel != App.mainPanel) {
				App.mainPanel.clear();
			}

			App.showMessage(title);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onSetCharAttr(Packet packet) {
		try {
			// The hit type is read before the null check, but nothing changes when the character
			// is unknown.
			Character character = Character.findCharacter(packet.stream().readShort(), (byte)2);
			byte hitType = packet.stream().readByte();
			if(character == null) {
				return;
			}

			character.hitType = hitType;
			character.onHit();
		} catch (Exception e) {
		}
	}

	/**
	 * The second byte selects the character group used in the lookup. lastTick records App.tick at
	 * the moment the speed changes.
	 */
	public static void onSetCharSpeed(Packet packet) {
		try {
			Character character = Character.findCharacter(packet.stream().readShort(), packet.stream().readByte());
			short speed = packet.stream().readShort();
			if(character == null) {
				return;
			}

			character.speed = speed;
			character.lastTick = App.tick;
		} catch (Exception e) {
		}
	}

	/**
	 * Part type 0 sets basePart, and type 6 passes the part to setPart. All other types are read
	 * and then ignored.
	 */
	public static void onSetCharPart(Packet packet) {
		try {
			Character character = Character.findCharacter(packet.stream().readShort(), packet.stream().readByte());
			if(character == null) {
				return;
			}

			byte partType = packet.stream().readByte();
			short part = packet.stream().readShort();
			if(character.displayName == GameScreen.player.displayName) {
				// Debug text for the local player; the result is not used
				new StringBuffer("vao chuannnnnnnnnnnnn ").append(partType).append("  part=").append(part).toString();
			}

			if(partType == 0) {
				character.basePart = part;
			}

			switch(partType) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 7:
			default:
				break;
			case 6:
				character.setPart(part);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Action 2 builds and shows the shop menu. Actions 3 and 9 fill one tab of the open menu.
	 * Action 8 shows a buffer.
	 */
	public final void onOpenShop(Packet packet) {
		try {
			byte action;
			if((action = packet.stream().readByte()) == 2) {
				int left;
				// Centres a panel of width menuWidth plus 130 and clamps it at 0. For example,
				// halfWidth 120 and menuWidth 150 give 120 - 140 = -20, which becomes 0.
				if((left = Display.halfWidth - (Display2.menuWidth + 130) / 2) < 0) {
					left = 0;
				}

				App.floatingText = new FloatingText(left, (byte)0);
				ObjectList buttons = new ObjectList();
				buttons.add(new Button2(Strings.shopBuy, null, App.floatingText, (byte)0));
				App.floatingText.setItems(buttons);
				buttons.add(new Button2(Strings.shopSell, null, App.floatingText, (byte)1));
				buttons.add(new Button2(Strings.shopRepair, null, App.floatingText, (byte)2));
				buttons.add(new Button2(Strings.shopRecover, null, App.floatingText, (byte)5));
				buttons.add(new Button2(Strings.shopExit, null, App.floatingText, (byte)6));
				buttons.add(new Button2(Strings.cancelLabel, null, App.floatingText, (byte)3));
				App.settingsBox = new Settings2(Strings.dialogHeading, Player.inventoryList, (byte) 5, left);
				App.settingsBox.layout();
				buttons.add(App.settingsBox);
				App.floatingText.scrollPos = 0;
				App.floatingText.attach(App.mainPanel);
				App.floatingText.show();
				return;
			}

			if(action == 3) {
				// Without an open shop menu the item data is left unread and nothing changes.
				if(App.floatingText == null) {
					return;
				}

				byte tab = packet.stream().readByte();
				short count = packet.stream().readShort();
				ObjectList items = new ObjectList();

				for(int i = 0; i < count; ++i) {
					DataLoader item;
					(item = readDialog(packet)).quantity = packet.stream().readInt();
					item.applyFlag(packet.stream().readInt());
					item.durability = packet.stream().readByte();
					items.add(item);
				}

				App.floatingText.updateItems(tab, items);
				return;
			}

			if(action == 8) {
				// Only the count comes from the packet; the buffer receives that many zero bytes
				// in mode 1.
				byte count = packet.stream().readByte();
				byte[] data = new byte[count];

				for(int i = 0; i < count; ++i) {
					data[i] = 0;
				}

				Buffer buffer = new Buffer();
				buffer.load(data, (byte) 1);
				App.showBuffer(buffer);
				return;
			}

			if(action == 9) {
				if(App.floatingText == null) {
					return;
				}

				byte tab = packet.stream().readByte();
				short count = packet.stream().readShort();
				ObjectList items = new ObjectList();

				for(int i = 0; i < count; ++i) {
					byte itemKind = packet.stream().readByte();
					// Kind 3 is read by readDialog and every other kind by readItem. If readItem
					// returns null, the next assignment throws, the exception is printed, and
					// updateItems is not reached.
					DataLoader item = itemKind == 3 ? readDialog(packet) : readItem(packet, itemKind);
					item.quantity = packet.stream().readInt();
					item.applyFlag(packet.stream().readInt());
					item.durability = packet.stream().readByte();
					items.add(item);
				}

				App.floatingText.updateItems(tab, items);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always reads three shorts: holder, item id and slot. Kind 4 builds the item from an Item3
	 * lookup, and kind 7 builds it from the template cache keyed by the decimal id. Any other
	 * kind, or any exception, returns null.
	 */
	private static DataLoader readItem(Packet packet, byte kind) {
		try {
			short holder = packet.stream().readShort();
			short itemId = packet.stream().readShort();
			short slot = packet.stream().readShort();
			DataLoader item = null;
			if(kind == 4) {
				Item3 source = Item3.lookup(itemId);
				(item = new DataLoader(kind, source.typeId, itemId)).holder = holder;
				item.slot = slot;
				item.name = source.label;
				item.nameTag = source.label;
				// For a flagged source the owner flag is applied, and the item is stored in
				// itemStore only when applyFlag returns false. An unflagged source gets its extra
				// data instead.
				if(source.flagged) {
					if(!item.applyFlag(source.ownerFlag)) {
						Item3.itemStore.store(item);
					}
				} else {
					item.setExtra(source.extraData);
				}
			} else if(kind == 7) {
				DataLoader template = (ItemInfo2)DataLoader.templates.get(new StringBuffer().append(itemId).toString());
				(item = new DataLoader(kind, template.itemType, itemId)).holder = holder;
				item.slot = slot;
				item.name = template.name;
				item.nameTag = template.name;
				item.setExtra(template.extraData);
			}

			return item;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Actions 13 to 19 act on TradeState.current and actions 8 to 12 on ItemBank.current, and both
	 * groups fill MessageBox.items. Actions 17, 19 and 12 need their window to exist; if it
	 * doesn't, the null dereference is caught and printed.
	 */
	public static void onSetHotbar(Packet packet) {
		try {
			byte action = packet.stream().readByte();
			if(action == 13) {
				(TradeState.current = new TradeState((byte) 8)).attach(App.mainPanel);
				return;
			}

			if(action == 14) {
				byte slot = packet.stream().readByte();
				short itemId = packet.stream().readShort();
				byte kind = packet.stream().readByte();
				short quantity = packet.stream().readShort();
				DataLoader found;
				if((found = DataLoader.find(kind, itemId, Player.inventoryList)) != null) {
					byte slotKind = found.slotKind;
					// The slot kind of the found item is kept only for kind 3; every other kind is
					// stored with slot kind 5.
					if(kind != 3) {
						slotKind = 5;
					}
					DataLoader entry = new DataLoader(kind, found.itemId, found.itemType, quantity, slotKind, found.extra);
					// The slot byte is used as an index without a range check. An out-of-range
					// slot throws, which is caught and printed.
					MessageBox.items[slot] = entry;
					return;
				}

				return;
			}

			if(action == 15) {
				for(int i = 0; i < MessageBox.items.length; ++i) {
					MessageBox.items[i] = null;
				}

				return;
			}

			if(action == 16) {
				String message;
				App.showMessage(message = packet.stream().readUTF());
				return;
			}

			if(action == 17) {
				byte style = packet.stream().readByte();
				String title = packet.stream().readUTF();
				TradeState.current.title = title;
				if(style == 1) {
					TradeState.current.titleStyle = 1;
					return;
				}

				TradeState.current.titleStyle = 3;
				return;
			}

			if(action == 19) {
				byte step = packet.stream().readByte();
				TradeState.current.step = step;
				return;
			}

			if(action == 8) {
				(ItemBank.current = new ItemBank()).init();
				ItemBank.current.attach(App.mainPanel);
				return;
			}

			if(action == 9) {
				byte slot = packet.stream().readByte();
				short itemId = packet.stream().readShort();
				byte kind = packet.stream().readByte();
				short quantity = packet.stream().readShort();
				// Kind 104 is resolved through ItemInfo rather than the inventory, and is stored
				// with slot kind 0.
				if(kind == 104) {
					DataLoader info = ItemInfo.findItem(itemId);
					DataLoader entry = new DataLoader(kind, info.itemId, info.itemType, quantity, (byte) 0, info.extra);
					MessageBox.items[slot] = entry;
					return;
				}

				DataLoader found;
				if((found = DataLoader.find(kind, itemId, Player.inventoryList)) != null) {
					byte slotKind = found.slotKind;
					if(kind != 3) {
						slotKind = 5;
					}
					DataLoader entry = new DataLoader(kind, found.itemId, found.itemType, quantity, slotKind, found.extra);
					MessageBox.items[slot] = entry;
					return;
				}

				return;
			}

			if(action == 10) {
				for(int i = 0; i < MessageBox.items.length; ++i) {
					MessageBox.items[i] = null;
				}

				return;
			}

			if(action == 11) {
				String message;
				App.showMessage(message = packet.stream().readUTF());
				return;
			}

			if(action != 12) {
				return;
			}

			byte style = packet.stream().readByte();
			String title = packet.stream().readUTF();
			ItemBank.current.title = title;
			if(style == 1) {
				ItemBank.current.titleStyle = 1;
				return;
			}

			ItemBank.current.titleStyle = 3;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Action 2 creates and initialises the cache if needed, then loads count bytes into it. Action
	 * 3 creates the cache if needed, always re-initialises it and shows it. Action 1 clears the
	 * overlays.
	 */
	public static void onCacheData(Packet packet) {
		try {
			byte action;
			if((action = packet.stream().readByte()) == 2) {
				if(App.bitmapCache == null) {
					App.bitmapCache = new Bitmap();
					App.bitmapCache.init();
				}

				byte count = packet.stream().readByte();
				byte[] data = new byte[count];

				for(int i = 0; i < count; ++i) {
					data[i] = packet.stream().readByte();
				}

				App.bitmapCache.load(data);
				return;
			}

			if(action == 3) {
				if(App.bitmapCache == null) {
					App.bitmapCache = new Bitmap();
				}

				App.bitmapCache.init();
				App.showPanel(App.bitmapCache);
				return;
			}

			if(action != 1) {
				return;
			}

			App.clearOverlays();
		} catch (Exception e) {
		}
	}

	/**
	 * The screen type byte is always read first, but it is used only when a new ReelScreen is
	 * created. Action 2 applies count pairs of a short and a byte. Action 3 reads length-prefixed
	 * reels.
	 */
	public static void onTileData(Packet packet) {
		try {
			byte screenType = packet.stream().readByte();
			byte action;
			if((action = packet.stream().readByte()) == 2) {
				if(App.reelScreen == null) {
					App.reelScreen = new ReelScreen(screenType);
					App.reelScreen.initReels((short[][])null);
				}

				byte count = packet.stream().readByte();
				short[] values = new short[count];
				byte[] counts = new byte[count];

				for(int i = 0; i < count; ++i) {
					values[i] = packet.stream().readShort();
					counts[i] = packet.stream().readByte();
				}

				App.reelScreen.applyCounts(values, counts);
				return;
			}

			if(action == 3) {
				if(App.reelScreen == null) {
					App.reelScreen = new ReelScreen(screenType);
				}

				// For example, 2 reels of lengths 3 and 1 take 2 + (2 + 6) + (2 + 2) = 14 bytes.
				short reelCount = packet.stream().readShort();
				short[][] reels = new short[reelCount][];

				for(int i = 0; i < reelCount; ++i) {
					short length = packet.stream().readShort();
					reels[i] = new short[length];

					for(int j = 0; j < length; ++j) {
						reels[i][j] = packet.stream().readShort();
					}
				}

				App.reelScreen.initReels(reels);
				App.showPanel(App.reelScreen);
				return;
			}

			if(action != 1) {
				return;
			}

			App.clearOverlays();
		} catch (Exception e) {
		}
	}

	public static void onBinaryPacket(Packet packet) {
		try {
			byte kind = packet.stream().readByte();
			// The bytes that available() reports are copied into a separate stream, so each loader
			// reads only the payload that follows the kind byte.
			byte[] data = new byte[packet.stream().available()];
			packet.stream().read(data);
			ByteArrayInputStream stream = new ByteArrayInputStream(data);
			DataInputStream input = new DataInputStream(stream);
			if(kind == 4) {
				Item3.load(input, (byte)4);
				Item3.finishLoad();
				return;
			}

			if(kind == 1) {
				TableData.load(input);
				return;
			}

			if(kind == 98) {
				GameConfig.load(input);
				// Each config block sets counter3 back to 30 and lowers GameConfig.pendingCount by
				// one.
				counter3 = 30;
				--GameConfig.pendingCount;
				return;
			}

			if(kind == 97) {
				Dialog4.load(input);
				return;
			}

			if(kind != 96) {
				return;
			}

			byte key = input.readByte();
			String value = input.readUTF();
			// The key is the decimal text of the signed byte; for example, -3 becomes "-3".
			DataLoader.registry.put(key + "", value);
			Dialog.clear();
		} catch (Exception e) {
		}
	}

	/**
	 * The name read here becomes the status message. sendPending runs only if that read succeeds.
	 */
	public static void onSetName(Packet packet) {
		try {
			String name;
			App.statusMessage = name = packet.stream().readUTF();
			ClientState.instance().sendPending();
		} catch (Exception e) {
		}
	}

}
