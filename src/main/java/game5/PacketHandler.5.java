/*
 * Decodes server packets for a game client and applies them to shared static UI and player state.
 * Item and shop batches become priced entry lists shown in a rebuilt Menu or in the shop view.
 * Quest packets replace or patch Player2.vecQuest, party packets maintain Player2.vecParty, and
 * chat packets are filtered and routed into the chat log. Every handler reads fields from
 * packet.getInput() in the exact order the stream carries them, so skipping or reordering one read
 * shifts every later field. Exceptions are caught inside each handler, so a malformed packet can
 * leave state partly applied.
 */
package game5;

import game5.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends BaseHandler {

	public short sequence = 0;

	public static byte mode;
	public static int count;
	public static int counter;

	/**
	 * Reads a target byte, a title string, an entry kind and an entry count, then decodes the
	 * count entries with a kind-specific layout into ls. It then builds a fresh Game.menu whose
	 * screens depend on target and kind, and shows it.
	 */
	public final void onItemBatch(Packet packet) {
		Item item = null;
		try {
			byte target = packet.getInput().readByte();
			String s = packet.getInput().readUTF();
			byte kind = packet.getInput().readByte();
			// Despite its name, this value is only the number of entries; zero or a negative value
			// makes every loop below run zero times.
			short min_money = packet.getInput().readShort();
			ObjectList ls = new ObjectList();
			// Price tagging in most branches prefers price: an entry with price 30 and altPrice 5
			// is tagged with 30 in the main currency, and an entry with both at zero gets no price
			// tag.
			if (kind == 4 || kind == 8) {
				for (int i = 0; i < min_money; i++) {
					item = this
							.readItemDef(packet, true, kind);
					if (item != null) {
						if (item.price > 0) {
							item.setTag(Strings.priceLabel + " " + item.price + " "
									+ Strings.currencyName, (byte) 5);
						} else if (item.altPrice > 0) {
							item.setTag(Strings.priceLabel + " " + item.altPrice + " "
									+ Strings.altCurrencyName, (byte) 5);
						}
						ls.add(item);
					}
				}
			} else if (kind == 3) {
				for (int i = 0; i < min_money; i++) {
					item = this.readObjectDef(packet);
					// The money type and price follow each object definition and are read even
					// when the object is null, so the next entry starts at the right offset;
					// money_type 0 selects the main currency name and any other value selects the
					// alternate one.
					byte money_type = packet.getInput().readByte();
					int price = packet.getInput().readInt();
					if (item != null) {
						item.price = price;
						item.setTag(Strings.priceLabel + " " + item.price + " "
								+ (money_type == 0 ? Strings.currencyName : Strings.altCurrencyName),
								(byte) 5);
						ls.add(item);
					}
				}
			} else if (kind == 7) {
				for (int i = 0; i < min_money; i++) {
					item = this
							.readSpellDef(packet, true);
					if (item != null) {
						if (item.price > 0) {
							item.setTag(Strings.priceLabel + " " + item.price + " "
									+ Strings.currencyName, (byte) 5);
						} else {
							// Any spell whose price is not positive gets the alternate-currency
							// tag, including when altPrice is 0.
							item
									.setTag(Strings.priceLabel + " " + item.altPrice + " " + Strings.altCurrencyName,
											(byte) 5);
						}
						ls.add(item);
					}
				}
			} else if (kind == 102) {
				for (int i = 0; i < min_money; i++) {
					item = this.readTileDef(packet);
					// Price and alt price follow the tile definition in the stream and are read
					// before the null check, keeping the stream aligned when the tile is null.
					int price = packet.getInput().readInt();
					short altPrice = packet.getInput().readShort();
					if (item != null) {
						item.price = price;
						item.altPrice = altPrice;
						if (item.price > 0) {
							item.setTag(Strings.priceLabel + " " + item.price + " "
									+ Strings.currencyName, (byte) 5);
						} else if (item.altPrice > 0) {
							item.setTag(Strings.priceLabel + " " + item.altPrice + " "
									+ Strings.altCurrencyName, (byte) 5);
						} else {
							// A tile with no positive price is tagged equipped (style 4) only when
							// its slot indexes an equippedCodes entry equal to its equipCode, for
							// example slot 2 with equippedCodes[2] == equipCode; otherwise it is
							// tagged available (style 1). Both outcomes set status 1.
							boolean exist = false;
							if (GameScreen.localPlayer.equippedCodes != null) {
								for (int j = 0; j < GameScreen.localPlayer.equippedCodes.length; j++) {
									if (j == item.slot
											&& item.equipCode == GameScreen.localPlayer.equippedCodes[j]) {
										item.setTag(Strings.equippedText, (byte) 4);
										item.status = 1;
										exist = true;
									}
								}
							}
							if (!exist) {
								item.setTag(Strings.availableText, (byte) 1);
								item.status = 1;
							}
						}
						ls.add(item);
					}
				}
				// Runs once after all tiles are decoded, not once per tile.
				ClientState2.getInstance().refresh();
			} else if (kind == 103 || kind == 108) {
				for (int i = 0; i < min_money; i++) {
					// Kind 103 compares entries against the worn code and kind 108 against the
					// alternate worn code.
					short equipType = GameScreen.localPlayer.wornCode;
					if (kind == 108)
						equipType = GameScreen.localPlayer.wornAltCode;
					// Price fields are read after the entry itself, even when the entry is null,
					// keeping the stream aligned.
					item = this.readItemEntry(packet, kind);
					// Entry code 772 gets a fixed description before its price fields are read.
					if (item != null && item.code == 772) {
						item.hasDescription = true;
						item.setDescription(Strings.specialItemText);
					}
					int price = packet.getInput().readInt();
					short altPrice = packet.getInput().readShort();
					if (item != null) {
						item.price = price;
						item.altPrice = altPrice;
						if (item.price > 0) {
							item.setTag(Strings.priceLabel + " " + item.price + " "
									+ Strings.currencyName, (byte) 5);
						} else if (item.altPrice > 0) {
							item.setTag(Strings.priceLabel + " " + item.altPrice + " "
									+ Strings.altCurrencyName, (byte) 5);
						} else {
							// A free entry whose code equals the chosen worn code gets status 4
							// and the equipped tag; every other free entry gets status 1.
							if (item.code == equipType) {
								item.setTag(Strings.equippedText, (byte) 4);
								item.status = 4;
							} else {
								item.setTag(Strings.availableText, (byte) 1);
								item.status = 1;
							}
						}
						ls.add(item);
					}
				}
			} else if (kind == 105) {
				for (int i = 0; i < min_money; i++) {
					item = this.readRecipeDef(packet);
					int price = packet.getInput().readInt();
					short altPrice = packet.getInput().readShort();
					if (item != null) {
						item.price = price;
						item.altPrice = altPrice;
						if (item.price > 0) {
							item.setTag(Strings.priceLabel + " " + item.price + " "
									+ Strings.currencyName, (byte) 5);
						} else if (item.altPrice > 0) {
							item.setTag(Strings.priceLabel + " " + item.altPrice + " "
									+ Strings.altCurrencyName, (byte) 5);
						} else {
							// This branch is reached only when price and altPrice are both at most
							// 0. Price -2 tags the entry unavailable and leaves its status
							// unchanged, and -1 locks it with status 6. Any other value is
							// equipped when typeCode matches Player2.equippedType, except when
							// target is 114, where it is always available.
							if (item.price == -2) {
								item.setTag(Strings.unavailableText, (byte) 5);
							} else if (item.price == -1) {
								item.setTag(Strings.lockedText, (byte) 6);
								item.status = 6;
							} else {
								if (item.typeCode == Player2.equippedType
										&& target != 114) {
									item.setTag(Strings.equippedText, (byte) 4);
									item.status = 4;
								} else {
									item.setTag(Strings.availableText, (byte) 1);
									item.status = 1;
								}
							}
						}
						ls.add(item);
					}
				}
			} else if (kind == 107) {
				for (int i = 0; i < min_money; i++) {
					// Kind 107 builds each template directly from five stream fields, so there is
					// no null entry to skip.
					short itemTpeCode = packet.getInput().readShort();
					short itemCode = packet.getInput().readShort();
					String itemName = packet.getInput().readUTF();
					String iconName = packet.getInput().readUTF();
					short itemPrice = packet.getInput().readShort();
					item = new ItemTemplate2(itemTpeCode, itemCode, itemName,
							iconName, itemPrice);
					if (item.price > 0) {
						item.setTag(Strings.priceLabel + " " + item.price + " " + Strings.currencyName,
								(byte) 5);
					} else if (item.altPrice > 0) {
						item.setTag(Strings.priceLabel + " " + item.altPrice + " " + Strings.altCurrencyName,
								(byte) 5);
					}
					ls.add(item);
				}
			} else if (kind == 11) {
				for (int i = 0; i < min_money; i++) {
					// Kind 11 entries carry a name and a description but no price, so they receive
					// no tag.
					item = new Item();
					item.typeCode = packet.getInput().readShort();
					item.subType = packet.getInput().readByte();
					item.name = packet.getInput().readUTF();
					item.code = packet.getInput().readShort();
					String s2 = packet.getInput().readUTF();
					item.hasDescription = true;
					item.setDescription(s2);
					ls.add(item);
				}
			}
			Screen2 screen2 = null;
			// The menu is rebuilt on every call. cmdListener lists its screens in order: first the
			// clan screen (target 110), nothing (kind 107), or the shared inventory view, then the
			// chest dialog or the list screen.
			Game.menu = new Menu(Messages.current, (byte) 0);
			ObjectList cmdListener = new ObjectList();
			// Target 110 is checked first, so it wins over kind 107.
			if (target == 110) {
				Game.menu.fullScreen = true;
				Game.clanScreen = new TextScreen(
						Strings.clanInventoryTitle,
						Player2.vecInvenClan, (byte) 4, Messages.current);
				Game.clanScreen.build();
				cmdListener.add(Game.clanScreen);
			} else if (kind == 107) {
				Game.menu.fullScreen = true;
			} else {
				cmdListener.add(Game.inventoryView);
			}

			// Target 99 shows Player2.vecChest in a Dialog, so the decoded ls is not displayed.
			// Each button registers with screen2, and the chest buttons are also stored in static
			// Dialog fields, replacing those from any earlier call.
			if (target == 99) {
				Game.inventoryView.setMode((byte) 2);
				screen2 = new Dialog(s, Player2.vecChest, Messages.current);
				new Button(Strings.backText, 2, screen2);
				Dialog.takeButton = new Button(Strings.takeText, 4,
						screen2);
				Dialog.takeAltButton = new Button(Strings.takeText, 11,
						screen2);
				Dialog.takeAllButton = new Button(Strings.takeAllText, 7,
						screen2);
				Dialog.dropButton = new Button(Strings.dropText, 9,
						screen2);
				((Screen2) screen2).detailButton = new Button(Strings.detailText, 10,
						screen2);
				Dialog.storeButton = new Button(Strings.storeText, 13,
						screen2);

				cmdListener.add(screen2);
			} else {
				Game.inventoryView.setMode((byte) 1);
				ListScreen viewScreen2 = new ListScreen(s, ls, target, Messages.current);
				screen2 = viewScreen2;
				cmdListener.add(screen2);
			}
			Game.menu.setScreens(cmdListener);
			// Kind 107 has no first screen unless target is 110. For example, with kind 107 and
			// target 5, cmdListener is [ListScreen], so tab 0 is the only valid choice; every
			// other kind opens on the second screen.
			if(kind!=107)
				Game.menu.tabIndex=1;
			else
				Game.menu.tabIndex=0;

			Game.menu.setReturnView(Game.mainView);
			// The chest dialog gets focus index 0; every other layout gets 1.
			if (target == 99) {
				Game.menu.focusIndex = 0;
			} else {
				Game.menu.focusIndex = 1;
			}
			Game.menu.show();
			// screen2 is assigned in both branches above, so for target 101 the list screen is
			// always activated after the menu is shown.
			if (target == 101 && screen2 != null) {
				((Screen2) screen2).activate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a listing type, shop id, minimum-money byte, shop name and a byte entry count, then
	 * decodes each entry as a button label followed by type-specific fields, and opens
	 * Game.shopView.
	 */
	public final void onShopList(Packet packet) {
		try {
			byte type = packet.getInput().readByte();
			short shop_id = packet.getInput().readShort();
			byte min_money = packet.getInput().readByte();
			String name = packet.getInput().readUTF();
			// The count is a signed byte, so at most 127 entries are decoded, and a negative count
			// yields an empty list.
			int itemCnt = packet.getInput().readByte();
			ObjectList ls = new ObjectList();
			for (int i = 0; i < itemCnt; i++) {
				Button button = new Button(packet.getInput().readUTF(), null);
				if (type == 1) {
					byte object_type = packet.getInput().readByte();
					byte object_level = packet.getInput().readByte();
					// A negative object type means the button gets no icon, but the level tag is
					// still attached.
					if (object_type >= 0) {
						button.setIcon(BaseHandler.iconImage, 1, object_type, 0);
					}
					button.attach(BaseHandler
							.levelTag(object_level));
				} else if (type == 3) {
					short itemCode = packet.getInput().readShort();
					byte itemTpeCode = packet.getInput().readByte();
					// Only type codes 7 and 4 attach an item: 7 looks up Item.templates by the
					// code as a string key, and 4 needs an enabled ItemTemplate2. Any other code
					// leaves a bare button, but both fields have already been consumed.
					if (itemTpeCode == 7) {
						ItemTemplate tpl = (ItemTemplate) Item.templates
								.get(itemCode + "");
						if (tpl != null) {
							Item item1 = new Item(itemTpeCode, tpl.code, (short) 0);
							button.attach(item1);
						}
					} else if (itemTpeCode == 4) {
						ItemTemplate2 tpl2 = ItemTemplate2.find(itemCode);
						if (tpl2 != null && tpl2.enabled) {
							Item item1 = new Item(itemTpeCode, tpl2.code, (short) 0);
							button.attach(item1);
						}
					}

				} else if (type == 4) {
					short itemCode = packet.getInput().readShort();
					Item item = new Item((byte) 104, itemCode, (short) 0);
					button.attach(item);
				} else if (type == 5) {
					short itemCode = packet.getInput().readShort();
					// Types 5 and 6 pass the loop index as the item's second constructor argument,
					// so entries are numbered by their position in the list.
					Item item = new Item((byte) 100, (short) i, itemCode,
							(short) 0, (byte) 0, (byte) 0);
					button.attach(item);
				} else if (type == 6) {
					short itemCode = packet.getInput().readShort();
					byte object_level = packet.getInput().readByte();
					Item item = new Item((byte) 100, (short) i, itemCode,
							(short) 0, (byte) 0, (byte) 0);
					button.attach(item);
					button.attach(BaseHandler
							.levelTag(object_level));
				}
				ls.add(button);
			}
			// Type 2 opens with an empty title and assigns minMoney afterwards. The other types
			// use the five-argument open, with view type 4 for type 1 and 2 otherwise.
			if (type == 2) {
				Game.shopView.open(ls, "", shop_id, (byte) 2, false,
						0, true);
				Game.shopView.minMoney = min_money;
			} else {
				int viewType = 2;
				if (type == 1) {
					viewType = 4;
				}
				Game.shopView.open(ls, viewType, min_money, shop_id, name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Action 0 replaces the whole quest list, 1 inserts or replaces one task, 2 removes a task by
	 * id, and 5 opens a detail window for a known task. Markers and the quest flag are recomputed
	 * after every action, including unknown ones.
	 */
	public final void onQuestUpdate(Packet packet) {
		try {

			ObjectList vecQuest = new ObjectList();
			byte action = packet.getInput().readByte();
			if (action == 0) {
				// The full list arrives as three counted sections in a fixed order: basic, group,
				// then daily tasks.
				byte itemCount = packet.getInput().readByte();
				for (int i = 0; i < itemCount; i++)
					vecQuest.add(readTaskBasic(packet));

				itemCount = packet.getInput().readByte();
				for (int i = 0; i < itemCount; i++)
					vecQuest.add(readTaskGroup(packet));

				itemCount = packet.getInput().readByte();
				for (int i = 0; i < itemCount; i++) {
					vecQuest.add(readTaskDaily(packet));
				}
				// The list reference is swapped rather than merged, so tasks absent from this
				// packet disappear.
				Player2.vecQuest = vecQuest;
			} else if (action == 1) {
				Task newTask = null;
				byte header = packet.getInput().readByte();
				if (header == 0) {
					newTask = readTaskBasic(packet);
					// A basic task becomes the current quest unless its state is 2.
					if (newTask.state != 2)
						Player2.currentQuest = newTask;
				} else if (header == 1) {
					newTask = readTaskGroup(packet);
					if (GameScreen.phase == 14)
						GameScreen.addOverlay(14, 1);
				} else if (header == 2) {
					newTask = readTaskDaily(packet);
					if (GameScreen.phase == 14)
						GameScreen.addOverlay(14, 1);
				}

				Task oldTask;
				// Replacing removes the task that Task.find returns for the same id and appends
				// the new one, so an updated task moves to the end of Player2.vecQuest.
				if (newTask != null && (oldTask = Task
						.find(newTask.id)) != null)
					Player2.vecQuest.remove(oldTask);

				if (newTask != null)
					Player2.vecQuest.add(newTask);
			} else if (action == 2) {
				short taskId = packet.getInput().readShort();
				Task task = Task
						.find(taskId);
				if (task != null) {
					Player2.vecQuest.remove(task);
				}
			} else if (action == 5) {
				short taskId = packet.getInput().readShort();
				Task task = Task
						.find(taskId);
				if (task != null) {
					Game.closeWindows();
					ItemWindow viewItemWindow = new ItemWindow();
					viewItemWindow.show(task, true);
					Game.openWindow(viewItemWindow);
				}
			}

			// Only players of kind 2 have their markers refreshed.
			for (int i = 0; i < GameScreen.players.size(); i++) {
				Player3 player = (Player3) GameScreen.players
						.get(i);
				if (player.kind == 2)
					player.refreshMarker();
			}

			// The flag is true when at least one basic (kind 0) or daily (kind 2) task remains;
			// group tasks alone leave it false.
			Notifier.hasQuest = false;
			for (int i = 0; i < Player2.vecQuest.size(); i++) {
				Task task;
				if ((task = (Task) Player2.vecQuest.get(i)).kind == 0
						|| task.kind == 2) {
					Notifier.hasQuest = true;
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * read daily
	 */
	private static Task readTaskDaily(Packet packet) {
		// Returns null if reading fails before the Task is built, or a partly filled task if it
		// fails later. The daily layout carries exactly one condition, which holds only its type.
		Task task = null;
		try {
			short questId = packet.getInput().readShort();
			task = new Task(questId);
			task.kind = 2;
			task.state = packet.getInput().readByte();

			// This byte is read and discarded so that the name that follows starts at the right
			// offset; the group and basic readers do the same.
			packet.getInput().readByte();

			task.name = packet.getInput().readUTF();

			task.npcCode = packet.getInput().readShort();
			task.targetCode = packet.getInput().readShort();

			task.detail = packet.getInput().readUTF();

			byte itemType = packet.getInput().readByte();
			Condition con = new Condition(itemType);
			task.conditions.add(con);

			task.hint = packet.getInput().readUTF();
			task.reward = packet.getInput().readUTF();
			task.summary = packet.getInput().readUTF();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return task;
	}

	/**
	 * read group
	 */
	private static Task readTaskGroup(Packet packet) {
		Task task = null;
		try {
			short questId = packet.getInput().readShort();
			task = new Task(questId);
			task.kind = 1;
			task.state = packet.getInput().readByte();

			packet.getInput().readByte();

			task.name = packet.getInput().readUTF();

			task.npcCode = packet.getInput().readShort();

			task.summary = packet.getInput().readUTF();
			task.hint = packet.getInput().readUTF();

			byte con_container = packet.getInput().readByte();
			// Only condition types 1 and 2 carry an item type, code and count; any other type has
			// no payload after its type byte.
			for (int i = 0; i < con_container; i++) {
				byte con_type = packet.getInput().readByte();
				Condition con = new Condition(con_type);
				if (con_type == 2 || con_type == 1) {
					short itemType = packet.getInput().readShort();
					short itemCode = packet.getInput().readShort();
					short count = packet.getInput().readShort();
					con.set(itemType, itemCode, count);
				}
				task.conditions.add(con);
			}
			task.reward = packet.getInput().readUTF();
			task.groupParam = packet.getInput().readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return task;
	}

	/**
	 * read basic
	 */
	private static Task readTaskBasic(Packet packet) {
		Task task = null;
		try {
			short questId = packet.getInput().readShort();
			task = new Task(questId);
			task.kind = 0;
			task.state = packet.getInput().readByte();

			packet.getInput().readByte();

			task.name = packet.getInput().readUTF();

			task.npcCode = packet.getInput().readShort();
			task.detail = packet.getInput().readUTF();

			// In the basic layout the condition type comes before the hint string, unlike the
			// daily layout, where it follows the detail.
			byte con_type = packet.getInput().readByte();
			task.hint = packet.getInput().readUTF();
			Condition con = new Condition(con_type);
			task.conditions.add(con);

			task.reward = packet.getInput().readUTF();
			task.basicParam = packet.getInput().readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return task;
	}

	/**
	 * Looks up the player by id with kind 2, stores the new map id and name, and moves the tile
	 * map from the player's current position to the received start cell. Any exception, including
	 * a missing player, is silently ignored.
	 */
	public static void onPlayerState(Packet packet) {
		try {
			short characterId = packet.getInput().readShort();
			Player3 player = Player3.find(
					characterId, (byte) 2);

			player.mapId = packet.getInput().readShort();
			player.mapName = packet.getInput().readUTF();

			byte startX = packet.getInput().readByte();
			byte startY = packet.getInput().readByte();

			Game.TileMap.moveTo(
					player.x, player.y, startX, startY);
		} catch (Exception e) {
		}
	}

	/**
	 * Opcode 5 rebuilds the party, 1 adds or updates one member, 2 removes one, 3 clears all, and
	 * 0 and 7 show request prompts with request types 1 and 5.
	 */
	public static void onBuddyList(Packet packet) {
		try {
			int sizeBefore = Player2.vecParty.size();
			byte opcode = packet.getInput().readByte();
			if (opcode == 5) {
				Player2.vecParty.clear();
				byte count = packet.getInput().readByte();
				for (int i = 0; i < count; i++) {
					short memberId = packet.getInput().readShort();
					GameObject buddy = new GameObject(
							memberId);
					// Java evaluates arguments left to right, so the name, short and two bytes are
					// read in stream order.
					buddy.setInfo(packet.getInput().readUTF(), packet.getInput()
							.readShort(), packet.getInput().readByte(),
							packet.getInput().readByte());
					Player2.vecParty.add(buddy);
				}
				// After a full rebuild, each member who is also a visible player of kind 0 copies
				// that player's hp, max hp and level.
				for (int i = 0; i < GameScreen.players.size(); i++) {
					Player3 player = (Player3) GameScreen.players
							.get(i);
					for (int j = 0; j < Player2.vecParty.size(); j++) {
						GameObject member = (GameObject) Player2.vecParty
								.get(j);
						if (member.id == player.id) {
							if (player.kind == 0) {
								member.updateStatus(player.hp,
										player.maxHp, player.level);
							}
						}
					}
				}
			} else if (opcode == 1) {
				short memberId = packet.getInput().readShort();
				GameObject buddy = GameObject.find(memberId,
						Player2.vecParty);
				if (buddy == null) {
					buddy = new GameObject(memberId);
					Player2.vecParty.add(buddy);
				}
				buddy.setInfo(packet.getInput().readUTF(), packet.getInput().readShort(),
						packet.getInput().readByte(), packet.getInput().readByte());
				for (int i = 0; i < GameScreen.players.size(); i++) {
					Player3 player = (Player3) GameScreen.players
							.get(i);
					if (memberId == player.id) {
						if (player.kind == 0) {
							buddy.updateStatus(player.hp, player.maxHp,
									player.level);
						}
					}
				}
			} else if (opcode == 2) {
				short memberId = packet.getInput().readShort();
				GameObject buddy = GameObject.find(memberId,
						Player2.vecParty);
				if (buddy != null) {
					Player2.vecParty.remove(buddy);
				}
			} else if (opcode == 3) {
				Player2.vecParty.clear();
			} else if (opcode == 0) {
				GameObject.showRequest(
						packet.getInput().readShort(), (byte) 1,
						packet.getInput().readUTF(), Strings.buddyApplyText, 0, 0);
			} else if (opcode == 7) {
				GameObject.showRequest(
						packet.getInput().readShort(), (byte) 5,
						packet.getInput().readUTF(), Strings.buddyInviteText, 0, 0);
			}
			// The controller is refreshed only when the party size changed. Updating an existing
			// member via opcode 1, say in a party of 3, keeps the size at 3, so no refresh
			// happens.
			int sizeAfter = Player2.vecParty.size();
			if (sizeBefore != sizeAfter) {
				if (Game.currentView == Controller.getInstance()) {
					Controller.getInstance().refresh();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns before reading the message when the player is unknown. Any found player gets the
	 * bubble text, but only kind 0 players are also logged to the nearby channel.
	 */
	public static void onPlayerChat(Packet packet) {
		try {
			short characterID = packet.getInput().readShort();
			byte characterType = packet.getInput().readByte();
			Player3 player = Player3.find(
					characterID, characterType);

			if (player == null)
				return;

			String message = packet.getInput().readUTF();
			message = GameMidlet.filterText(message);
			player.chatText = message;

			if (player.kind != 0) {
				return;
			} else {

				Game.chatLog.addMessage(Strings.nearbyChannel,
						"", player.name + ": " + message,
						(byte) 1, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first string is compared against the known channel names. System and notice messages use
	 * style 0 and the named public channels use style 1, while any unmatched name is treated as
	 * the sender of a whisper.
	 */
	public static void onChatMessage(Packet packet) {
		try {
			String name = packet.getInput().readUTF();
			String message = packet.getInput().readUTF();
			message = GameMidlet.filterText(message);
			// Messages that are null or only whitespace after filtering are dropped before
			// routing.
			if (message == null || message.trim().length() == 0)
				return;

			if (name.compareTo(Strings.nearbyChannel) == 0) {
				Game.chatLog.addMessage(name, Strings.nearbyPrefix
						+ ": ", message, (byte) 1, false);
			} else if (name.compareTo(Strings.partyChannel) == 0) {
				Game.chatLog.addMessage(name, "", message,
						(byte) 1, false);
			} else if (name.compareTo(Strings.guildChannel) == 0) {
				Game.chatLog.addMessage(name, "", message,
						(byte) 1, false);
			} else if (name.compareTo(Strings.tradeChannel) == 0) {
				Game.chatLog.addMessage(name, "", message,
						(byte) 1, false);
			} else if (name.compareTo(Strings.worldChannel) == 0) {
				Game.chatLog.addMessage(name, "", message,
						(byte) 1, false);
			} else if (name.compareTo(Strings.systemChannel) == 0) {
				Game.chatLog.addMessage(name, "", message,
						(byte) 0, false);
			} else if (name.compareTo(Strings.noticeChannel) == 0) {
				Game.chatLog.addMessage(name, "", message,
						(byte) 0, false);
			} else {
				Game.chatLog.addWhisper(name, name
						+ ": ", message, (byte) 0, false);
			}
		} catch (Exception e) {
		}
	}
}
