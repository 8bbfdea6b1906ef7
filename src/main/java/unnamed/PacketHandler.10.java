/*
 * Decodes server messages and applies them to game state that is mostly held in static fields of
 * other classes, such as Game, GameScreen, Config2 and the hotbar and shop panels. Each handler
 * reads fields from msg.reader() in a fixed order, so a handler's read order must match the layout
 * the server sends, and a branch that reads too little or too much misaligns the fields after it.
 * Most handlers catch every exception and return, so a short or malformed message leaves whatever
 * state was already written. Only handleMapChange, loadMap and handleInventoryPacket use the
 * instance, and only handleMapChange touches the instance fields: it keeps a deferred map change
 * in them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Reads server messages and applies them to the game state.
 */
public final class PacketHandler extends BaseCanvas {

	/** Map change message held back until the map can be loaded */
	public NetMessage currentMessage = null;
	
	/** Id of the map whose load was held back */
	public short pendingFlag = 0;
	
	/** Reset to 0 on every map change */
	public static byte mode;
	
	/** Set when a map load was held back */
	public static boolean ready;
	
	public static int count;
	
	/** Set to 30 after map data has been received */
	public static int counter2;
	
	public static byte mode2;

	/**
	 * Passes a flag byte on to the ship state.
	 *
	 * @param msg the message
	 */
	public static void setFlagByte(NetMessage msg) {
		try {
			// One byte is read and passed on; if the read fails, ShipState is not called.
			final byte v = msg.reader().readByte();
			ShipState.setFlagByte(v);
		} catch (Exception _ex) {
			return;
		}
	}

	/**
	 * Updates a map object, or spawns it if it is not known yet.
	 *
	 * @param msg the message
	 */
	public static void readObjectUpdate(NetMessage msg) {
		try {
			// The first byte selects the action: 0 updates or spawns an object, 1 marks one as
			// escaped, and any other value reads nothing more.
			final byte by = msg.reader().readByte();
			if (by == 0) {
				final short map_id = msg.reader().readShort();
				final short object_id = msg.reader().readShort();
				final short type = msg.reader().readShort();
				final byte value = msg.reader().readByte();
				// The lookup uses only the object id; map_id is passed along but plays no part in
				// finding the object.
				final Character o = Character.findById(object_id);

				if (o == null) {
					// An object that is not known yet is queued through GameScreen.addSpawn
					// instead of being created here.
					final ObjectSpawn buff = new ObjectSpawn(map_id, object_id, type, value);
					GameScreen.addSpawn(buff);

				} else {
					o.update(map_id, type, value);
				}
			} else if (by == 1) {
				// The map id is read and dropped only to move the reader on to the object id.
				msg.reader().readShort();
				final short object_id = msg.reader().readShort();
				final Character o = Character.findById(object_id);
				if (o == null) {
					return;
				}
				o.escaped = true;
			}
		} catch (Exception _ex) {
			return;
		}
	}

	/**
	 * Builds an option menu from a title and a list of options.
	 *
	 * @param msg the message
	 */
	public static void handleOptionMenu(NetMessage msg) {
		try {
			final short menuId = msg.reader().readShort();
			final String title = msg.reader().readUTF();
			// The count is a signed byte, so at most 127 options; a negative count makes the array
			// creation throw, and the catch leaves Game.optionMenu unchanged.
			final String[] options = new String[msg.reader().readByte()];
			for (int i = 0; i < options.length; i++) {
				options[i] = msg.reader().readUTF();
			}
			Game.optionMenu = Game.createOptionMenu(options, title, menuId);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Opens the prompt dialog, with an extra option when the flag is 1.
	 *
	 * @param msg the message
	 */
	public static void handlePrompt(NetMessage msg) {
		try {
			// Only this flag byte comes from the message; title, text, icon and button labels all
			// come from Strings.
			final byte withExtra = msg.reader().readByte();
			Prompt.icon = new IconImage(Strings.promptIcon, 3, Game.mainFont);
			Prompt.dialog = new PromptDialog();
			Prompt.dialog.init(Strings.promptTitle, Strings.promptText, (short) 0, Prompt.icon, Strings.promptOk);
			if (withExtra == 1) {
				Prompt.dialog.addButton(Strings.promptExtra);
			}
			Game.openDialog(Prompt.dialog);
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Handles a map change, holding it back when the map cannot be loaded yet.
	 *
	 * @param msg the message
	 */
	public final void handleMapChange(NetMessage msg) {
		try {
			// mode is reset before anything is read, so it is 0 even when reading the map id
			// fails.
			mode = 0;
			// lastMapId is copied before the new id is read, so it holds the map being left
			// whether the change is loaded now or deferred.
			Game.world.lastMapId = Game.world.mapId;
			final short mapId = msg.reader().readShort();
			// When deferred, the stored message has already had its map id read, so its reader
			// sits where loadMap starts reading, and the id is kept in pendingFlag.
			if (shouldDeferMap(mapId)) {
				pendingFlag = mapId;
				this.currentMessage = msg;
				ready = true;
				return;
			}
			loadMap(msg, mapId);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Enters the given map and reads the player's position, stats and map settings.
	 *
	 * @param msg the message
	 * @param mapId the map id
	 */
	public final void loadMap(NetMessage msg, short mapId) {
		try {
			// Zone and entities are cleared before the map info lookup, so even when the map is
			// unknown the old entities are gone.
			Game.zone.reset();
			GameScreen.clearEntities();
			// Maps are keyed by the decimal text of the id, for example id 42 looks up "42".
			final MapInfo info = (MapInfo) MapInfo.maps.get(new StringBuffer().append(mapId).toString());
			if (info == null) {
				// For an unknown map the data is requested and the rest of the message is left
				// unread; Game.world.mapId keeps its old value.
				EventBus.getInstance().requestMap(mapId);
				return;
			}
			Game.world.mapId = mapId;
			ShipState.title = "";
			// Read order from here on: zone index, view mode, x, y, hp, maxHp, mp, maxMp, object
			// flag, map type, two marker bytes, layer, and for map type 3 the goal data.
			Game.zone.zoneIndex = msg.reader().readByte();
			final byte viewMode = msg.reader().readByte();
			GameScreen.player.moveTarget = null;
			GameScreen.player.posX = msg.reader().readShort();
			GameScreen.player.posY = msg.reader().readShort();
			// The destination is set to the new position, so the player starts with no distance
			// left to its destination.
			GameScreen.player.destX = GameScreen.player.posX;
			GameScreen.player.destY = GameScreen.player.posY;
			GameScreen.player.hp = msg.reader().readInt();
			GameScreen.player.maxHp = msg.reader().readInt();
			GameScreen.player.mp = msg.reader().readInt();
			GameScreen.player.maxMp = msg.reader().readInt();
			final byte hasObjects = msg.reader().readByte();
			// leaving the previous map type
			if (Config2.mapType == 3) {
				// Config2.mapType still holds the previous map's type here; it is overwritten by
				// the read in the next condition.
				GameScreen.player.canAct = false;
			} else if (Config2.mapType == 4) {
				Scene.leave(Scene.current);
			}
			// Because of short-circuit evaluation, shouldPauseOnEnter is called only when the new
			// map type is 1.
			if ((Config2.mapType = msg.reader().readByte()) == 1 && shouldPauseOnEnter()) {
				GameScreen.waitTicks = 60;
			}
			if (hasObjects == 1) {
				Config2.showObjects = true;
				Game.world.load(info.tiles);
				Game.zone.tileSet = info.tileSet;
				// The list is cleared before copying so no objects of the previous map remain; for
				// map ids 157, 159 and 161 it stays empty.
				Config2.mapObjects.clear();
				if (Game.world.mapId != 157 && Game.world.mapId != 159 && Game.world.mapId != 161) {
					for (int i = 0; i < info.objects.size(); i++) {
						final MapObject object = (MapObject) info.objects.get(i);
						Config2.mapObjects.add(object);
					}
				}
			}
			// An object flag other than 0 or 1 runs neither block, so showObjects keeps its
			// previous value.
			if (hasObjects == 0) {
				Config2.showObjects = false;
				if (Config2.mapType == 5) {
					toggleEventMode(false);
				} else if (Config2.mapType == 8) {
					EventMap.enter();
				}
			}
			MapView.width = info.viewWidth;
			MapView.height = info.viewHeight;
			MapView.dirty = true;
			if (hasObjects == 1) {
				// The view mode byte is always consumed at the start, but it is applied only when
				// the map shows objects.
				Game.mainScreen.setViewMode(viewMode);
			}
			final byte markerX = msg.reader().readByte();
			final byte markerY = msg.reader().readByte();
			MapView.layer = msg.reader().readByte();
			// A negative marker x means no entry marker; the y byte is still read, and hideHints
			// also suppresses the marker.
			if (markerX >= 0 && !Game.hideHints) {
				GameScreen.entryMarker = new Marker(markerX, markerY);
			} else {
				GameScreen.entryMarker = null;
			}
			// Only map type 3 carries goal data: a count byte, two bytes per goal, then a text;
			// for example a count of 2 reads four bytes into a 2 by 2 goalPoints table.
			if (Config2.mapType == 3) {
				EventBus.getInstance().setState((byte) 0);
				Player2.phase = Player2.readyPhase;
				final byte goalCount = msg.reader().readByte();
				Character.goalPoints = ArrayUtil.create2D(goalCount, 2);
				for (int i = 0; i < goalCount; i++) {
					for (int j = 0; j < 2; j++) {
						Character.goalPoints[i][j] = msg.reader().readByte();
					}
				}
				Player2.goalText = msg.reader().readUTF();
			}
			// The title is set only here; if an earlier read throws, it stays the empty text set
			// at the start.
			ShipState.title = info.title;
			// Map type 4 gives the player a companion and returns before the companion and guide
			// marker resets below.
			if (Config2.mapType == 4) {
				GameScreen.player.companion = new Companion(GameScreen.player.look, GameScreen.player.posX,
						GameScreen.player.posY, 0, (byte) GameScreen.player.facing);
				GameScreen.player.setAction(4, 3);
				GameScreen.player.actionState = 4;
				if (!Game.hideHints) {
					GameScreen.guideMarker = new Marker((byte) 4, (byte) 0);
				}
				return;
			}
			// Without objects, or on map type 5, the player's companion, action and guide marker
			// keep their values.
			if (!Config2.showObjects || Config2.mapType == 5) {
				return;
			}
			GameScreen.player.companion = null;
			GameScreen.player.setAction(7, 7);
			GameScreen.guideMarker = null;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Opens an item table, or updates the status of one of its entries.
	 *
	 * @param msg the message
	 */
	public static void handleItemList(NetMessage msg) {
		try {
			// Type 0 opens a new table and type 1 changes one entry's status; other types read
			// nothing more.
			final byte type = msg.reader().readByte();
			if (type == 0) {
				final String uid = msg.reader().readUTF();
				final byte itemCount = msg.reader().readByte();
				final ObjectList items = new ObjectList();
				for (int i = 0; i < itemCount; i++) {
					// Java evaluates arguments left to right, so each entry is read as two texts,
					// two ints, a short and a byte.
					items.add(new ItemDef(msg.reader().readUTF(), msg.reader().readUTF(), msg.reader().readInt(), msg.reader().readInt(), msg.reader().readShort(), msg.reader().readByte()));
				}

				final ItemTable dialog = Game.createItemTable(uid, items);
				Game.openDialog(dialog);
			} else if (type == 1) {
				final byte idx = msg.reader().readByte();
				// An update with no open table or an index out of range returns without reading
				// its status byte.
				if (ItemTable.current == null || idx < 0 || idx >= ItemTable.current.size()) {
					return;
				}
				final ItemDef item = (ItemDef) ItemTable.current.get(idx);
				item.status = msg.reader().readByte();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			return;
		}
	}

	/**
	 * Reads info entries and opens the info window after each one.
	 *
	 * @param msg the message
	 */
	public static void handleInfoList(NetMessage msg) {
		try {
			final ObjectList entries = new ObjectList();
			final byte entryCount = msg.reader().readByte();
			for (int i = 0; i < entryCount; i++) {
				final InfoEntry entry = new InfoEntry();
				entry.type = msg.reader().readByte();
				// Types 0 and 2 carry two lines and type 1 four; any other type carries none and
				// keeps lines null, but a style byte follows in every case.
				if (entry.type != 0 && entry.type != 2) {
					if (entry.type == 1) {
						entry.lines = new String[4];
						entry.lines[0] = msg.reader().readUTF();
						entry.lines[1] = msg.reader().readUTF();
						entry.lines[2] = msg.reader().readUTF();
						entry.lines[3] = msg.reader().readUTF();
					}
				} else {
					entry.lines = new String[2];
					entry.lines[0] = msg.reader().readUTF();
					entry.lines[1] = msg.reader().readUTF();
				}
				entry.style = msg.reader().readByte();
				entries.add(entry);
				// The window is built and opened inside the loop, so with three entries three
				// windows open, holding one, two and three entries.
				final InfoWindow window = Game.createInfoWindow(entries);
				Game.openDialog(window);
			}
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Reads a frame set and stores it in the frame cache under its id.
	 *
	 * @param msg the message
	 */
	public static void handleFrameSet(NetMessage msg) {
		try {
			final short setId = msg.reader().readShort();
			// Each frame takes four bytes: a short image id and two offset bytes; a negative count
			// makes the set creation throw.
			final byte frameCount = msg.reader().readByte();
			final FrameSet set = new FrameSet(frameCount);
			for (int i = 0; i < set.frames.length; i++) {
				set.frames[i] = new Frame();
				set.frames[i].imageId = msg.reader().readShort();
				set.frames[i].offsetX = msg.reader().readByte();
				set.frames[i].offsetY = msg.reader().readByte();
			}
			// The cache key is the decimal text of the set id, the same scheme used for map
			// lookups.
			FrameCache.table.put(new StringBuffer().append(setId).toString(), set);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Shows a message box, an item window or a plain message.
	 *
	 * @param msg the message
	 */
	public static void handleDialog(NetMessage msg) {
		try {
			final byte box = msg.reader().readByte();
			final String text = msg.reader().readUTF();
			// Box 0 shows the text with OK and Cancel, 1 an item window, 2 a plain message; any
			// other value only consumes the text.
			if (box == 0) {
				final ObjectList buttons = new ObjectList();
				buttons.add(DialogBox.okButton);
				buttons.add(DialogBox.cancelButton);
				Game.showMessageBox(text, buttons, true);
			} else if (box == 1) {
				final ObjectList list = new ObjectList();
				final byte n = msg.reader().readByte();
				for (int i = 0; i < n; i++) {
					final byte type = msg.reader().readByte();
					final String uid = msg.reader().readUTF();
					final short count = msg.reader().readShort();
					// The loop index becomes the item's index, so items are numbered by their
					// position in the message.
					final Item2 item = new Item2(type, (short) i, count, (short) 0, (byte) 0, (byte) '\0');
					item.name = uid;
					list.add(item);
				}
				final ItemWindow dialog = new ItemWindow();
				dialog.a(text, list, null, true);
				Game.pushWindow(dialog);
			} else if (box == 2) {
				// The main screen is activated first so the message appears on it.
				if (Game.currentScreen != Game.mainScreen) {
					Game.mainScreen.activate();
				}
				Game.showMessage(text);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Sets the state of a player entity.
	 *
	 * @param msg the message
	 */
	public static void handleEntityState(NetMessage msg) {
		try {
			final short id = msg.reader().readShort();
			// Only entities of kind 0 are looked up; when none matches, the rest of the message is
			// not read.
			final Character e = Character.find(id, (byte) 0);
			if (e == null) {
				return;
			}
			// The state is reset before the code byte is read; code 1 gives state 6, 2 or 3 give
			// 1, codes above 10 keep 0, and every other code, negatives included, gives 4.
			e.state = 0;
			e.stateTime = msg.reader().readInt();
			final byte state = msg.reader().readByte();
			if (state == 1) {
				e.state = 6;
			} else if (state == 2 || state == 3) {
				e.state = 1;
			} else if (state > 10) {
				return;
			} else {
				e.state = 4;
			}
		} catch (Exception exception) {
			return;
		}
	}

	/**
	 * Sets the flag of an entity of type 2.
	 *
	 * @param msg the message
	 */
	public static void handleEntityFlag(NetMessage msg) {
		try {
			final short id = msg.reader().readShort();
			// Unlike handleEntityPart, the flag byte is read before the null check, so the whole
			// message is consumed even for an unknown entity.
			final Character e = Character.find(id, (byte) 2);
			final byte bId = msg.reader().readByte();
			if (e == null) {
				return;
			}
			e.flag = bId;
			e.refreshFlag();
		} catch (Exception exception) {
			return;
		}
	}

	/**
	 * Sets the target of an entity.
	 *
	 * @param msg the message
	 */
	public static void handleEntityTarget(NetMessage msg) {
		try {
			final short id = msg.reader().readShort();
			final byte type = msg.reader().readByte();
			final Character q = Character.find(id, type);
			final short target = msg.reader().readShort();
			if (q == null) {
				return;
			}
			q.targetId = target;
			// The target time records the frame count at which the target was set.
			q.targetTime = Game.frameCount;
		} catch (Exception exception) {
			return;
		}
	}

	/**
	 * Updates a body part of an entity.
	 *
	 * @param msg the message
	 */
	public static void handleEntityPart(NetMessage msg) {
		try {
			final short id = msg.reader().readShort();
			final byte t = msg.reader().readByte();
			final Character ca = Character.find(id, t);
			if (ca == null) {
				return;
			}
			final byte part = msg.reader().readByte();
			final short value = msg.reader().readShort();
			if (ca.charId == GameScreen.player.charId) {
				new StringBuffer("vao chuannnnnnnnnnnnn ").append(part).append("  part=").append(value).toString();
			}
			// Only part 0, which sets bodyPart, and part 6, which goes through applyPart, have an
			// effect; other parts are ignored.
			switch (part) {
				case 0: {
					ca.bodyPart = value;
					break;
				}
				case 6: {
					ca.applyPart(value);
					break;
				}
			}
		} catch (Exception exception) {
			return;
		}
	}

	/**
	 * Opens the store panel or fills one of its pages.
	 *
	 * @param msg the message
	 */
	public final void handleInventoryPacket(NetMessage msg) {
		try {
			final byte type = msg.reader().readByte();
			if (type == 2) {
				// The panel is centred vertically with 130 pixels added to its height; for example
				// a 320 high screen and a 150 high panel give (320 - 280) / 2 = 20, and a negative
				// result is clamped to 0.
				int y = (Config.screenHeight - (ScreenView.panelHeight + 130)) / 2;
				if (y < 0) {
					y = 0;
				}
				Game.storePanel = new FloatingText(y, (byte) 0);
				
				final ObjectList buttons = new ObjectList();
				buttons.add(new Button2(Strings.storeOption0, null, Game.storePanel, (byte) 0));
				Game.storePanel.setButtons(buttons);
				buttons.add(new Button2(Strings.storeOption1, null, Game.storePanel, (byte) 1));
				buttons.add(new Button2(Strings.storeOption2, null, Game.storePanel, (byte) 2));
				buttons.add(new Button2(Strings.storeOption5, null, Game.storePanel, (byte) 5));
				buttons.add(new Button2(Strings.storeOption6, null, Game.storePanel, (byte) 6));
				buttons.add(new Button2(Strings.storeOption3, null, Game.storePanel, (byte) 3));
				// The title box shows Player2.items and is added as the last entry of the button
				// list.
				Game.storeTitleBox = new DialogBox(Strings.storeTitle, Player2.items, (byte) 5, y);
				Game.storeTitleBox.layout();
				buttons.add(Game.storeTitleBox);
				Game.storePanel.selectedIndex = 0;
				Game.storePanel.setParent(Game.mainScreen);
				Game.storePanel.open();
			} else if (type == 3) {
				// Page data is ignored until a type 2 message has created the store panel.
				if (Game.storePanel == null) {
					return;
				}
				final byte page = msg.reader().readByte();
				final short count = msg.reader().readShort();
				final ObjectList items = new ObjectList();
				for (int i = 0; i < count; i++) {
					// Each entry is the data read by readBuff followed by an int price, an int
					// icon id and a currency byte.
					final Item2 item = readBuff(msg);
					item.price = msg.reader().readInt();
					item.loadIcon(msg.reader().readInt());
					item.currencyType = msg.reader().readByte();
					items.add(item);
				}
				Game.storePanel.setPage(page, items);
			} else if (type == 8) {
				final byte num = msg.reader().readByte();
				// Only the count comes from the message; every entry of the array is 0.
				final byte[] iids = new byte[num];
				for (int i = 0; i < num; i++) {
					iids[i] = 0;
				}
				final Buffer dialog = new Buffer();
				dialog.setup(iids, (byte) 1);
				Game.pushWindow(dialog);
			} else if (type == 9) {
				if (Game.storePanel == null) {
					return;
				}
				final byte page = msg.reader().readByte();
				final short count = msg.reader().readShort();
				final ObjectList items = new ObjectList();
				for (int i = 0; i < count; i++) {
					final byte sub = msg.reader().readByte();
					Item2 item = null;
					// A sub type of 3 is read with readBuff and any other with readItem, and each
					// is followed by the same price, icon and currency fields.
					if (sub == 3) {
						item = readBuff(msg);
					} else {
						item = readItem(msg, sub);
					}
					item.price = msg.reader().readInt();
					item.loadIcon(msg.reader().readInt());
					item.currencyType = msg.reader().readByte();
					items.add(item);
				}
				Game.storePanel.setPage(page, items);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
	}

	/**
	 * Reads an item of type 4 or 7 from the message.
	 *
	 * @param msg the message
	 * @param type the item type
	 * @return the item, or null for other types or on a read error
	 */
	private static Item2 readItem(NetMessage msg, byte type) {
		try {
			// All three shorts are read whatever the type, so the reader advances by six bytes
			// even when no item is built.
			final short idx = msg.reader().readShort();
			final short iid = msg.reader().readShort();
			final short count = msg.reader().readShort();
			Item2 item = null;
			if (type == 4) {
				final PotionLoader res = PotionLoader.get(iid);
				item = new Item2(type, res.iconIndex, iid);
				item.slot = idx;
				item.quantity = count;
				item.name = res.name;
				item.label = res.name;
				// Resources with an icon key load their icon by key; the others use the image the
				// resource already holds.
				if (res.hasIconKey) {
					// icons that are not loaded yet are queued
					if (!item.loadIcon(res.iconKey)) {
						PotionLoader.pendingIcons.add(item);
					}
				} else {
					item.setImage(res.image);
				}
			} else if (type == 7) {
				// Templates are keyed by the decimal text of the item id.
				final Item2 iData = (ItemTemplate) Item2.templates.get(iid + "");
				item = new Item2(type, iData.iconIndex, iid);
				item.slot = idx;
				item.quantity = count;
				item.name = iData.name;
				item.label = iData.name;
				item.setImage(iData.image);
			}
			return item;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Updates the hotbar and the shop and music panels.
	 *
	 * @param msg the message
	 */
	public static void handleHotbarUpdate(NetMessage msg) {
		try {
			// Codes 13, 14, 15, 16, 17 and 19 belong to the shop group and 8 to 12 to the music
			// group; 14 and 9 set a hotbar slot, 15 and 10 clear the hotbar, 16 and 11 show a
			// text.
			final byte type = msg.reader().readByte();
			if (type == 13) {
				ShopState.current = new ShopState((byte) 8);
				ShopState.current.show(Game.mainScreen);
			} else if (type == 14) {
				final byte pos = msg.reader().readByte();
				final short idx = msg.reader().readShort();
				final byte type2 = msg.reader().readByte();
				final short count = msg.reader().readShort();
				final Item2 item = Item2.find(type2, idx, Player2.items);

				if (item != null) {
					byte color = item.color;
					// The item's own colour is kept only for type 3; every other type gets colour
					// 5.
					if (type2 != 3) {
						color = 5;
					}

					final Item2 newItem = new Item2(type2, item.index, item.iconIndex, count, color, item.level);
					// The new item copies index, icon and level from the player's item with the
					// message's count; when no item matches, the slot is left as it was.
					Hotbar.slots[pos] = newItem;
				}
			} else if (type == 15) {
				for (int i = 0; i < Hotbar.slots.length; i++) {
					Hotbar.slots[i] = null;
				}
			} else if (type == 16) {
				final String uid = msg.reader().readUTF();
				Game.showMessage(uid);
			} else if (type == 17) {
				final byte num = msg.reader().readByte();
				final String coin = msg.reader().readUTF();
				ShopState.current.message = coin;
				// A result of 1 sets status 1; any other value sets status 3.
				if (num == 1) {
					ShopState.current.status = 1;
				} else {
					ShopState.current.status = 3;
				}
			} else if (type == 19) {
				final byte num2 = msg.reader().readByte();
				ShopState.current.step = num2;
			} else if (type == 8) {
				Music.current = new Music();
				Music.current.init();
				Music.current.show(Game.mainScreen);
			} else if (type == 9) {
				final byte pos = msg.reader().readByte();
				final short IID = msg.reader().readShort();
				final byte type2 = msg.reader().readByte();
				final short count = msg.reader().readShort();
				// Type 104 is looked up through Item.get instead of the player's items and always
				// gets colour 0.
				if (type2 == 104) {
					final Item2 item = Item.get(IID);
					final Item2 newItem = new Item2(type2, item.index, item.iconIndex, count, (byte) 0, item.level);
					Hotbar.slots[pos] = newItem;
				} else {
					final Item2 item = Item2.find(type2, IID, Player2.items);
					if (item != null) {
						byte color = item.color;
						if (type2 != 3) {
							color = 5;
						}

						final Item2 newItem = new Item2(type2, item.index, item.iconIndex, count, color, item.level);
						Hotbar.slots[pos] = newItem;
					}
				}
			} else if (type == 10) {
				for (int i = 0; i < Hotbar.slots.length; i++) {
					Hotbar.slots[i] = null;
				}
			} else if (type == 11) {
				final String uid = msg.reader().readUTF();
				Game.showMessage(uid);
			} else if (type == 12) {
				final byte num = msg.reader().readByte();
				final String coin = msg.reader().readUTF();
				Music.current.message = coin;
				if (num == 1) {
					Music.current.status = 1;
				} else {
					Music.current.status = 3;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Fills, opens or closes the bitmap view.
	 *
	 * @param msg the message
	 */
	public static void handleDataBytes(NetMessage msg) {
		try {
			final byte type = msg.reader().readByte();
			if (type == 2) {
				// The view is reset only when first created, so later type 2 messages feed data
				// into the same view.
				if (Game.bitmapView == null) {
					Game.bitmapView = new Bitmap();
					Game.bitmapView.reset();
				}
				final byte n = msg.reader().readByte();
				final byte[] bits = new byte[n];
				for (int i = 0; i < n; i++) {
					bits[i] = msg.reader().readByte();
				}
				Game.bitmapView.setData(bits);
			} else if (type == 3) {
				if (Game.bitmapView == null) {
					Game.bitmapView = new Bitmap();
				}
				// Type 3 resets the view every time before opening it.
				Game.bitmapView.reset();
				Game.openDialog(Game.bitmapView);
			} else if (type == 1) {
				Game.closeTopDialog();
			}
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Fills, opens or closes the collision grid view.
	 *
	 * @param msg the message
	 */
	public static void handleTableData(NetMessage msg) {
		try {
			// The radius comes before the type, so it is read even for a close message.
			final byte radius = msg.reader().readByte();
			final byte type = msg.reader().readByte();
			if (type == 2) {
				if (Game.collisionGrid == null) {
					// The radius is used only when the grid is first created.
					Game.collisionGrid = new Collision(radius);
					Game.collisionGrid.setRows((short[][]) null);
				}
				final byte n = msg.reader().readByte();
				final short[] value = new short[n];
				final byte[] v2 = new byte[n];
				// Cells are interleaved in the message, a short value then a byte, for each of the
				// n cells.
				for (int i = 0; i < n; i++) {
					value[i] = msg.reader().readShort();
					v2[i] = msg.reader().readByte();
				}
				Game.collisionGrid.setCells(value, v2);
			} else if (type == 3) {
				if (Game.collisionGrid == null) {
					Game.collisionGrid = new Collision(radius);
				}
				final short n2 = msg.reader().readShort();
				// Rows can differ in length, each prefixed by its size; for example 2 rows of
				// sizes 3 and 1 read 4 values after their sizes.
				final short[][] bits2 = new short[n2][];
				for (int j = 0; j < n2; j++) {
					final short size = msg.reader().readShort();
					bits2[j] = new short[size];
					for (int m = 0; m < size; m++) {
						bits2[j][m] = msg.reader().readShort();
					}
				}
				Game.collisionGrid.setRows(bits2);
				Game.openDialog(Game.collisionGrid);
			} else if (type == 1) {
				Game.closeTopDialog();
			}
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Hands the rest of the message to the loader selected by its first byte.
	 *
	 * @param msg the message
	 */
	public static void handleCommandPacket(NetMessage msg) {
		try {
			final byte type = msg.reader().readByte();
			// available() sizes the buffer to the bytes left, and the copy gives the selected
			// loader its own stream.
			final byte[] data = new byte[msg.reader().available()];
			msg.reader().read(data);
			final ByteArrayInputStream bais = new ByteArrayInputStream(data);
			final DataInputStream dis = new DataInputStream(bais);
			if (type == 4) {
				PotionLoader.load(dis, (byte) 4);
				PotionLoader.refresh();
			} else if (type == 1) {
				MonsterData.load(dis);
			} else if (type == 98) {
				Config2.load(dis);
				// Config data also sets counter2 to 30 and lowers the pending load count.
				counter2 = 30;
				Config2.pendingLoads--;
			} else if (type == 97) {
				Effect.load(dis);
			} else if (type == 96) {
				final byte iid = dis.readByte();
				final String buffName = dis.readUTF();
				// Buff names are keyed by the decimal text of the id, and the names are refreshed
				// right after the change.
				Item2.buffNames.put(iid + "", buffName);
				Buff.refreshNames();
			}
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Stores the new display name and notifies the event bus.
	 *
	 * @param msg the message
	 */
	public static void handleNameUpdate(NetMessage msg) {
		try {
			final String uid = msg.reader().readUTF();
			// The name is stored before the event bus is notified.
			Game.displayName = uid;
			EventBus.getInstance().onNameChanged();
		} catch (Exception e) {
			return;
		}
	}

}
