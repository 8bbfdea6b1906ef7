/*
 * Decodes server messages from a PacketReader's stream into client state and on-screen UI: shop
 * and list dialogs, selector menus, the quest list, the party list, NPC status and chat lines.
 * Each handler reads its fields in one fixed wire order, so skipping or reordering a read
 * misaligns every later field of that message. Results go into shared static state such as
 * Player.questList, Player.party, Game.popup, Game.selector and Game.chatLog. Every method catches
 * any Exception; most print it, two drop it silently, and either way whatever was applied before
 * the failure stays.
 */
package game8;

import game8.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends Art {
	public short counter = 0;
	public static byte mode;
	public static int tickCount;
	public static int counter2;

	/**
	 * Reads a header of dialog type, title, category and entry count, then count entries whose
	 * layout depends on category, turning each into a labelled Item in list; an unrecognised
	 * category reads no entries but still opens a dialog with an empty list.
	 */
	public final void handleInventoryUpdate(PacketReader reader) {
		try {
			byte dialogType = reader.stream().readByte();
			String title = reader.stream().readUTF();
			byte category = reader.stream().readByte();
			short count = reader.stream().readShort();
			ObjectList list = new ObjectList();
			// Categories 4 and 8 label with the primary price if positive, else the secondary
			// price if positive; an item with neither keeps no price label.
			if (category == 4 || category == 8) {
				for (int index = 0; index < count; index++) {
					Item item;
					if ((item = readItemDef(reader, true, category)) != null) {
						if (item.price > 0) {
							item.setLabel(String.valueOf(Strings.priceLabel) + " "
									+ item.price + " " + Strings.primaryCurrency, (byte) 5);
						} else if (item.secondPrice > 0) {
							item.setLabel(String.valueOf(Strings.priceLabel) + " "
									+ item.secondPrice + " " + Strings.secondaryCurrency, (byte) 5);
						}
						list.add(item);
					}
				}
			} else if (category == 3) {
				for (int index = 0; index < count; index++) {
					Item item = readNpcDef(reader);
					// The currency flag and price are read before the null check so the stream
					// stays aligned even when readNpcDef yields nothing; for example flag 0 and
					// price 50 give priceLabel, " 50 " and the primary currency.
					byte readByte2 = reader.stream().readByte();
					int readInt = reader.stream().readInt();
					if (item != null) {
						item.price = readInt;
						item.setLabel(String.valueOf(Strings.priceLabel) + " "
								+ item.price + " "
								+ ((readByte2 == 0) ? Strings.primaryCurrency
										: Strings.secondaryCurrency), (byte) 5);
						list.add(item);
					}
				}
			} else if (category == 7) {
				for (int index = 0; index < count; index++) {
					Item item;
					if ((item = readSpellDef(reader, true)) != null) {
						if (item.price > 0) {
							item.setLabel(String.valueOf(Strings.priceLabel) + " "
									+ item.price + " " + Strings.primaryCurrency, (byte) 5);
						} else {
							item.setLabel(String.valueOf(Strings.priceLabel) + " "
									+ item.secondPrice + " " + Strings.secondaryCurrency, (byte) 5);
						}
						list.add(item);
					}
				}
			} else if (category == 102) {
				for (int index = 0; index < count; index++) {
					Item item;
					item = readProjectileDef(reader);
					// Both prices follow the definition on the wire and are consumed whether or
					// not the item is null.
					int price = reader.stream().readInt();
					short secondPrice = reader.stream().readShort();
					if (item != null) {
						item.price = price;
						item.secondPrice = secondPrice;
						if (item.price > 0) {
							item.setLabel(String.valueOf(Strings.priceLabel) + " "
									+ item.price + " " + Strings.primaryCurrency, (byte) 5);
						} else if (item.secondPrice > 0) {
							item.setLabel(String.valueOf(Strings.priceLabel) + " "
									+ item.secondPrice + " " + Strings.secondaryCurrency, (byte) 5);
						} else {
							// An item with no positive price is already owned; it counts as
							// equipped only when equippedIds at index item.slot equals its
							// modelId, and a null array or a slot outside the array leaves it as
							// plain owned.
							boolean found = false;
							if (GameScreen.player.equippedIds != null) {
								for (int slot = 0; slot < GameScreen.player.equippedIds.length; ++slot) {
									if (slot == item.slot
											&& item.modelId == GameScreen.player.equippedIds[slot]) {
										item.setLabel(Strings.equippedText, (byte) 4);
										item.state = 1;
										found = true;
									}
								}
							}
							if (!found) {
								item.setLabel(Strings.ownedText, (byte) 1);
								item.state = 1;
							}
						}
						list.add(item);
					}
				}
				Camera.getInstance().refresh();
			} else if (category == 103 || category == 108) {
				for (int index = 0; index < count; index++) {
					// Unpriced entries are compared with the player's skin for category 103 and
					// mount for 108; a match is shown as equipped with state 4, anything else as
					// owned with state 1.
					short baseId = GameScreen.player.skinId;
					if (category == 108) {
						baseId = GameScreen.player.mountId;
					}
					Item item = readPrayerDef(reader, category);
					int price = reader.stream().readInt();
					short secondPrice = reader.stream().readShort();
					if (item != null) {
						if (item.templateId == 772) {
							item.hasText = true;
							item.setText(Strings.specialText);
						}
						item.price = price;
						item.secondPrice = secondPrice;
						if (item.price > 0) {
							item.setLabel(String.valueOf(Strings.priceLabel) + " "
									+ item.price + " " + Strings.primaryCurrency, (byte) 5);
						} else if (item.secondPrice > 0) {
							item.setLabel(String.valueOf(Strings.priceLabel) + " "
									+ item.secondPrice + " " + Strings.secondaryCurrency, (byte) 5);
						} else if (item.templateId == baseId) {
							item.setLabel(Strings.equippedText, (byte) 4);
							item.state = 4;
						} else {
							item.setLabel(Strings.ownedText, (byte) 1);
							item.state = 1;
						}
						list.add(item);
					}
				}
			} else if (category == 105) {
				for (int index = 0; index < count; index++) {
					Item item = readInventoryDef(reader);
					int price = reader.stream().readInt();
					short secondPrice = reader.stream().readShort();
					if (item != null) {
						item.price = price;
						item.secondPrice = secondPrice;
						if (item.price > 0) {
							item.setLabel(String.valueOf(Strings.priceLabel) + " "
									+ item.price + " " + Strings.primaryCurrency, (byte) 5);
						} else if (item.secondPrice > 0) {
							item.setLabel(String.valueOf(Strings.priceLabel) + " "
									+ item.secondPrice + " " + Strings.secondaryCurrency, (byte) 5);
						} else if (item.price == -2) {
							item.setLabel(Strings.soldOutText, (byte) 5);
						} else if (item.price == -1) {
							item.setLabel(Strings.lockedText, (byte) 6);
							item.state = 6;
						} else if (item.id == Player.selectedSkill
								&& dialogType != 114) {
							item.setLabel(Strings.equippedText, (byte) 4);
							item.state = 4;
						} else {
							item.setLabel(Strings.ownedText, (byte) 1);
							item.state = 1;
						}
						list.add(item);
					}
				}
			} else if (category == 107) {
				for (int index = 0; index < count; ++index) {
					// Category 107 entries are five raw fields handed to NameRegistry; there is no
					// null check, so every entry is added, and its price label uses the prices the
					// constructor sets.
					final short codeA = reader.stream().readShort();
					final short codeB = reader.stream().readShort();
					final String textA = reader.stream().readUTF();
					final String textB = reader.stream().readUTF();
					final short codeC = reader.stream().readShort();

					final NameRegistry registry;
					if ((registry = new NameRegistry(codeA, codeB, textA,
							textB, codeC)).price > 0) {
						registry.setLabel(String.valueOf(Strings.priceLabel) + " " + registry.price
								+ " " + Strings.primaryCurrency, (byte) 5);
					} else if (registry.secondPrice > 0) {
						registry.setLabel(String.valueOf(Strings.priceLabel) + " " + registry.secondPrice
								+ " " + Strings.secondaryCurrency, (byte) 5);
					}
					list.add(registry);
				}
			} else if (category == 11) {
				for (int index = 0; index < count; ++index) {
					Item item;
					(item = new Item()).id = reader.stream().readShort();
					item.grade = reader.stream().readByte();
					item.name = reader.stream().readUTF();
					item.templateId = reader.stream().readShort();
					final String text = reader.stream().readUTF();
					item.hasText = true;
					item.setText(text);
					list.add(item);
				}
			}
			// Stays null on the type 99 path, which is why the activation below checks it.
			Panel dialog = null;
			Game.popup = new Screen(MissionView.theme, (byte) 0);
			ObjectList list2 = new ObjectList();
			// list2 holds what precedes the main panel: the chest box for dialog type 110, the tab
			// bar for every other category except 107, where nothing precedes it and the popup
			// goes full screen.
			if (dialogType == 110) {
				Game.popup.fullScreen = true;
				(Game.chestBox = new DialogBox(Strings.chestTitle, Player.chest,
						(byte) 4, MissionView.theme)).build();
				list2.add(Game.chestBox);
			} else if (category != 107) {
				list2.add(Game.tabBar);
			} else {
				Game.popup.fullScreen = true;
			}
			// Type 99 ignores the parsed entries and shows Player.storage in a DialogPanel with
			// its own menu items; the confirm item is created without keeping a reference.
			if (dialogType == 99) {
				Game.tabBar.setMode((byte) 2);
				DialogPanel shop;
				Panel shopPanel = shop = new DialogPanel(title,
						Player.storage, MissionView.theme);
				new MenuItem(Strings.confirmText, 2, shopPanel);
				DialogPanel.actionOption = new MenuItem(
						Strings.actionText, 4, shopPanel);
				DialogPanel.bulkOption = new MenuItem(
						Strings.actionText, 11, shopPanel);
				DialogPanel.removeOption = new MenuItem(
						Strings.removeText, 7, shopPanel);
				DialogPanel.infoOption = new MenuItem(
						Strings.infoText, 9, shopPanel);
				shopPanel.closeOption = new MenuItem(Strings.closeText,
						10, shopPanel);
				DialogPanel.sortOption = new MenuItem(
						Strings.sortText, 13, shopPanel);
				list2.add(shop);
			} else {
				Game.tabBar.setMode((byte) 1);
				dialog = new ListMenu(title, list, dialogType,
						MissionView.theme);
				list2.add(dialog);
			}
			// Content must be set before the popup is attached and opened so focusIndex can
			// address list2.
			Game.popup.setContent(list2);
			if (category != 107) {
				Game.popup.listMode = 1;
			} else {
				Game.popup.listMode = 0;
			}
			Game.popup.attach(Game.mainView);
			// Focus goes to the first element for type 99 and to the last otherwise; that is
			// the dialog.
			if (dialogType == 99) {
				Game.popup.focusIndex = 0;
			} else {
				Game.popup.focusIndex = list2.size() - 1;
			}
			Game.popup.open();
			// Only dialog type 101 activates the list menu at once, and only on the non-99 path
			// where dialog was assigned.
			if (dialogType == 101 && dialog != null) {
				dialog.activate();
			}
		} catch (Exception error) {
			final Exception exception2 = error;
			error.printStackTrace();
		}
	}

	/**
	 * Reads kind, value, option, title and an entry count; each entry is a label followed by
	 * trailing fields that depend on kind, and kind 2 has none.
	 */
	public final void handleMenuOptions(final PacketReader reader) {
		try {
			final byte kind = reader.stream().readByte();
			final short value = reader.stream().readShort();
			final byte option = reader.stream().readByte();
			final String title = reader.stream().readUTF();
			final byte count = reader.stream().readByte();

			ObjectList list = new ObjectList();
			for (int index = 0; index < count; ++index) {
				MenuItem item = new MenuItem(reader.stream().readUTF(),
						null);
				if (kind == 1) {
					// Kind 1 carries an icon index and a colour code; a negative index leaves the
					// item without an icon, but the colour is always applied.
					final byte subtype = reader.stream().readByte();
					final byte extra = reader.stream().readByte();

					MenuItem item2 = item;
					byte sub = subtype;
					byte kind2 = kind;

					if (kind == 1 && sub >= 0) {
						item2.setIcon(Art.iconSheet, 1, sub, 0);
					}

					item = item2;
					item2.setColor(Art.colorFor(extra));
				} else if (kind == 3) {
					final short itemId = reader.stream().readShort();
					final byte subtype2;
					// Subtype 7 looks up an ItemTemplate keyed by the id in decimal text, so id 42
					// uses key "42"; subtype 4 uses an enabled NameRegistry entry; any other
					// subtype or failed lookup leaves a text-only item.
					if ((subtype2 = reader.stream().readByte()) == 7) {
						ItemTemplate template = null;
						Item newItem;
						if ((template = (ItemTemplate) Item.templates
								.get(new StringBuffer().append(itemId).toString())) != null) {
							newItem = new Item(subtype2,
									template.templateId, (short) 0);
							item.setItem(newItem);
						}
					} else {
						NameRegistry registry;
						if (subtype2 == 4
								&& (registry = NameRegistry.find(itemId)) != null
								&& registry.enabled) {
							final Item newItem = new Item(subtype2,
									registry.templateId, (short) 0);
							item.setItem(newItem);
						}
					}
				} else if (kind == 4) {
					final short itemId = reader.stream().readShort();
					// Kind 4 wraps the id in an Item of type 104.
					final Item newItem = new Item((byte) 104, itemId,
							(short) 0);
					item.setItem(newItem);
				} else if (kind == 5) {
					final short itemId = reader.stream().readShort();
					// Kinds 5 and 6 build a type 100 Item with the entry index as its second
					// argument; kind 6 also reads a colour code.
					final Item newItem = new Item((byte) 100,
							(short) index, itemId, (short) 0, (byte) 0,
							(byte) 0);
					item.setItem(newItem);
				} else if (kind == 6) {
					final short itemId = reader.stream().readShort();
					final byte subtype3 = reader.stream().readByte();
					final Item newItem = new Item((byte) 100,
							(short) index, itemId, (short) 0, (byte) 0,
							(byte) 0);
					item.setItem(newItem);
					item.setColor(Art.colorFor(subtype3));
				}
				list.add(item);
			}
			// Kind 2 shows a titleless list and keeps option as the selector context; other kinds
			// go to showOptions with type 4 for kind 1 and 2 otherwise.
			if (kind == 2) {
				Game.selector.showList(list, "", value, (byte) 2,
						false, 0, true);
				Game.selector.context = option;
			} else {
				int type = 2;
				if (kind == 1) {
					type = 4;
				}
				Game.selector.showOptions(list, type, option, value,
						title);
			}
		} catch (Exception error) {
			final Exception exception = error;
			error.printStackTrace();
		}
	}

	/**
	 * The leading byte selects the operation: 0 replaces the whole quest list, 1 inserts or
	 * replaces one quest, 2 removes one by id, 5 opens a quest window; after any of these, kind-2
	 * characters refresh their quest icons and the quest alert flag is recomputed.
	 */
	public final void handleTaskList(PacketReader reader) {
		try {

			ObjectList taskList = new ObjectList();
			byte type;
			// The full list arrives as three counted sections in fixed order, kinds 0, 1 and 2,
			// and replaces Player.questList outright.
			if ((type = reader.stream().readByte()) == 0) {
				byte countA = reader.stream().readByte();
				for (int index = 0; index < countA; ++index) {
					taskList.add(readTaskTypeA(reader));
				}
				byte countB = reader.stream().readByte();
				for (int index = 0; index < countB; ++index) {
					taskList.add(readTaskTypeB(reader));
				}
				byte countC = reader.stream().readByte();
				for (int index = 0; index < countC; ++index) {
					taskList.add(readTaskTypeC(reader));
				}
				Player.questList = taskList;
			} else if (type == 1) {
				final byte subtype = reader.stream().readByte();
				NameData task = null;
				if (subtype == 0) {
					// A kind-0 quest becomes the active quest only when its state is not 2, but it
					// is added to the list either way.
					if ((task = readTaskTypeA(reader))
							.state != 2) {
						Player.activeQuest = task;
					}
				} else if (subtype == 1) {
					task = readTaskTypeB(reader);
					// While the guide is at step 14, an update to a kind-1 or kind-2 quest raises
					// alert 14.
					if (GameScreen.guideStep == 14) {
						GameScreen.addAlert(14, 1);
					}
				} else if (subtype == 2) {
					task = readTaskTypeC(reader);
					if (GameScreen.guideStep == 14) {
						GameScreen.addAlert(14, 1);
					}
				}
				// replace any entry already held under the same id
				NameData existing;
				if (task != null && (existing = NameData
						.find(task.id)) != null) {
					Player.questList.remove(existing);
				}
				if (task != null) {
					Player.questList.add(task);
				}
			} else if (type == 2) {
				final short id = reader.stream().readShort();
				NameData task2;
				if ((task2 = NameData
						.find(id)) != null) {
					Player.questList.remove(task2);
				}
			} else if (type == 5) {
				// Closes open windows before showing the quest; an id with no stored quest does
				// nothing.
				final short id = reader.stream().readShort();
				NameData task2;
				if ((task2 = NameData
						.find(id)) != null) {
					Game.closeWindows();
					final ItemWindow view = new ItemWindow();
					view.showQuest(task2, true);
					Game.openWindow(view);
				}
			}
			// Runs for every type, including ones that changed nothing.
			for (int index = 0; index < GameScreen.players.size(); ++index) {
				final Character player = (Character) GameScreen.players
						.get(index);
				if (player.kind == 2) {
					player.refreshQuestIcon();
				}
			}
			// The alert is raised when any quest is of kind 0 or 2; kind-1 quests never raise it.
			Notifier.hasQuestAlert = false;
			for (int index = 0; index < Player.questList.size(); ++index) {
				NameData task3;
				if ((task3 = (NameData) Player.questList.get(index)).kind == 0
						|| task3.kind == 2) {
					Notifier.hasQuestAlert = true;
					break;
				}
			}
		} catch (Exception error) {
			final Exception exception2 = error;
			error.printStackTrace();
		}
	}

	/**
	 * Fields run id, state, an ignored byte, title, start and end NPC, description, objective
	 * count, reward, summary and hint; only one NameTable sized by that count is built, with no
	 * per-objective data read, and a failed read returns the task filled so far or null.
	 */
	private static NameData readTaskTypeC(PacketReader reader) {
		NameData task = null;
		try {
			final short id = reader.stream().readShort();
			(task = new NameData(id)).kind = 2;
			task.state = reader.stream().readByte();
			// Consumed only to keep the following fields aligned.
			reader.stream().readByte();
			task.title = reader.stream().readUTF();
			task.startNpc = reader.stream().readShort();
			task.endNpc = reader.stream().readShort();
			task.description = reader.stream().readUTF();
			byte countB = reader.stream().readByte();

			NameTable objective = new NameTable(countB);
			task.objectives.add(objective);
			task.reward = reader.stream().readUTF();
			task.summary = reader.stream().readUTF();
			task.hint = reader.stream().readUTF();
		} catch (Exception error) {
			final Exception exception2 = error;
			error.printStackTrace();
		}
		return task;
	}

	/**
	 * Hint and reward precede the objectives; each objective starts with a byte, and only values 1
	 * or 2 carry three shorts for setTarget, so byte 1 reads three shorts while byte 0 reads none;
	 * summary and limit follow.
	 */
	private static NameData readTaskTypeB(PacketReader reader) {
		NameData task = null;
		try {
			final short id = reader.stream().readShort();
			(task = new NameData(id)).kind = 1;
			task.state = reader.stream().readByte();
			reader.stream().readByte();
			task.title = reader.stream().readUTF();
			task.startNpc = reader.stream().readShort();
			task.hint = reader.stream().readUTF();
			task.reward = reader.stream().readUTF();
			byte countC = reader.stream().readByte();
			for (int j = 0; j < countC; ++j) {
				final byte objCount;
				final NameTable objective = new NameTable((objCount = reader
						.stream().readByte()));
				if (objCount == 2 || objCount == 1) {
					objective.setTarget(reader.stream().readShort(),
							reader.stream().readShort(),
							reader.stream().readShort());
				}
				task.objectives.add(objective);
			}
			task.summary = reader.stream().readUTF();
			task.limit = reader.stream().readShort();
		} catch (Exception error) {
			final Exception exception2 = error;
			error.printStackTrace();
		}
		return task;
	}

	/**
	 * Same shape as the kind-2 reader without an end NPC: reward sits between the objective count
	 * and the table, and a level short closes the record.
	 */
	private static NameData readTaskTypeA(PacketReader reader) {
		NameData task = null;
		try {
			final short id = reader.stream().readShort();
			(task = new NameData(id)).kind = 0;
			task.state = reader.stream().readByte();
			reader.stream().readByte();
			task.title = reader.stream().readUTF();
			task.startNpc = reader.stream().readShort();
			task.description = reader.stream().readUTF();
			byte countB = reader.stream().readByte();
			task.reward = reader.stream().readUTF();
			NameTable objective = new NameTable(countB);
			task.objectives.add(objective);
			task.summary = reader.stream().readUTF();
			task.level = reader.stream().readShort();
		} catch (Exception error) {
			final Exception exception2 = error;
			error.printStackTrace();
		}
		return task;
	}

	/**
	 * An id with no kind-2 character makes npc null; the resulting exception is dropped silently
	 * and the remaining fields stay unread.
	 */
	public static void handleNpcStatus(PacketReader reader) {
		try {
			final short id = reader.stream().readShort();
			final Character npc = Character.findByIdAndKind((int) id, (byte) 2);
			npc.status = reader.stream().readShort();
			npc.statusText = reader.stream().readUTF();
			byte cellIdA = reader.stream().readByte();
			byte cellIdB = reader.stream().readByte();
			Game.tileMap.setCell(npc.posX, npc.posY, cellIdA, cellIdB);
		} catch (Exception error) {
			
		}
	}

	/**
	 * The leading byte selects the operation: 5 replaces the party, 1 inserts or updates one
	 * member, 2 removes one, 3 clears, 0 and 7 show a request.
	 */
	public static void handleFriendList(PacketReader reader) {
		try {
			final int countBefore = Player.party.size();
			final byte action;
			// After a full replace, members are matched against visible kind-0 players by id to
			// copy current hp, max hp and energy.
			if ((action = reader.stream().readByte()) == 5) {
				Player.party.clear();
				final byte count = reader.stream().readByte();
				for (int j = 0; j < count; ++j) {
					final short friendId = reader.stream().readShort();
					final Dialogs friend;
					(friend = new Dialogs(friendId)).setInfo(reader
							.stream().readUTF(), reader.stream().readShort(),
							reader.stream().readByte(), reader.stream().readByte());
					Player.party.add(friend);
				}
				for (int index = 0; index < GameScreen.players.size(); ++index) {
					final Character player = (Character) GameScreen.players
							.get(index);
					for (int k = 0; k < Player.party.size(); ++k) {
						final Dialogs f;
						if ((f = (Dialogs) Player.party.get(k)).id == player.entityId
								&& player.kind == 0) {
							f.updateStats(player.hp, player.maxHp,
									player.energy);
						}
					}
				}
			} else if (action == 1) {
				// setInfo arguments are evaluated left to right, so the name, short and two bytes
				// are read in that wire order.
				final short friendId3 = reader.stream().readShort();
				Dialogs friend2;
				if ((friend2 = Dialogs.find(friendId3,
						Player.party)) == null) {
					friend2 = new Dialogs(friendId3);
					Player.party.add(friend2);
				}
				friend2.setInfo(reader.stream().readUTF(), reader
						.stream().readShort(), reader.stream().readByte(), reader
						.stream().readByte());
				for (int index2 = 0; index2 < GameScreen.players.size(); ++index2) {
					final Character player2 = (Character) GameScreen.players
							.get(index2);
					if (friendId3 == player2.entityId
							&& player2.kind == 0) {
						friend2.updateStats(player2.hp, player2.maxHp,
								player2.energy);
					}
				}
			} else if (action == 2) {
				final short friendId3 = reader.stream().readShort();
				final Dialogs friend2;
				if ((friend2 = Dialogs.find(friendId3,
						Player.party)) != null) {
					Player.party.remove(friend2);
				}
			} else if (action == 3) {
				Player.party.clear();
			} else if (action == 0) {
				// Requests read an id then a name and show request code 1 for action 0 or 5 for
				// action 7; the party is unchanged.
				Dialogs.showRequest(reader.stream().readShort(),
						(byte) 1, reader.stream().readUTF(), Strings.inviteText, 0, 0);
			} else if (action == 7) {
				Dialogs.showRequest(reader.stream().readShort(),
						(byte) 5, reader.stream().readUTF(),
						Strings.requestText, 0, 0);
			}
			// Refreshes only when the member count changed and the controller view is showing, so
			// an update to an existing member does not refresh.
			if (Player.party.size() != countBefore
					&& Game.activeView == Controller.getInstance()) {
				Controller.getInstance().refresh();
			}
		} catch (Exception error) {
			final Exception exception = error;
			error.printStackTrace();
		}
	}

	/**
	 * The speaker is looked up by id short then kind byte, in argument order; an unknown speaker
	 * returns before the text is read.
	 */
	public static void handleChatMessage(final PacketReader reader) {
		try {
			final Character npc;
			if ((npc = Character.findByIdAndKind(
					(int) reader.stream().readShort(), reader.stream().readByte())) == null) {
				return;
			}
			final String raw = reader.stream().readUTF();
			final String text = GameMidlet.filterText(raw);
			npc.chatText = text;
			// The filtered text is set as the character's chat text for every kind, but only kind
			// 0 is also logged to the local channel with its display name.
			if (npc.kind != 0) {
				return;
			}
			Game.chatLog.addLine(Strings.localChannel,
					"", String.valueOf(npc.displayName) + ": " + text,
					(byte) 1, false);
		} catch (Exception error) {
			final Exception exception = error;
			error.printStackTrace();
		}
	}

	/**
	 * Reads channel name and text; text that filters to null or to whitespace only is dropped.
	 */
	public static void handleChatBroadcast(final PacketReader reader) {
		try {
			final String channel = reader.stream().readUTF();
			final String rawText = reader.stream().readUTF();
			String text;
			if ((text = GameMidlet.filterText(rawText)) == null
					|| text.trim().length() == 0) {
				return;
			}
			// compareTo equal to 0 means exact string equality; the local channel adds the local
			// speaker prefix, and the other known channels log with no prefix.
			if (channel.compareTo(Strings.localChannel) == 0) {
				Game.chatLog.addLine(channel,
						String.valueOf(Strings.localSpeaker) + ": ",
						text, (byte) 1, false);
			} else if (channel.compareTo(Strings.worldChannel) == 0) {
				Game.chatLog.addLine(channel,
						"", text, (byte) 1, false);
			} else if (channel.compareTo(Strings.guildChannel) == 0) {
				Game.chatLog.addLine(channel,
						"", text, (byte) 1, false);
			} else if (channel.compareTo(Strings.partyChannel) == 0) {
				Game.chatLog.addLine(channel,
						"", text, (byte) 1, false);
			} else if (channel.compareTo(Strings.tradeChannel) == 0) {
				Game.chatLog.addLine(channel,
						"", text, (byte) 1, false);
			} else if (channel.compareTo(Strings.systemChannel) == 0) {
				// System and notice lines pass 0 instead of 1 as the line code.
				Game.chatLog.addLine(channel,
						"", text, (byte) 0, false);
			} else if (channel.compareTo(Strings.noticeChannel) == 0) {
				Game.chatLog.addLine(channel,
						"", text, (byte) 0, false);
			} else {
				// Channels with no match go through addChannelLine, prefixed by the channel name.
				Game.chatLog.addChannelLine(
						channel, String.valueOf(channel) + ": ", text,
						(byte) 0, false);
			}
		} catch (Exception error) {
		}
	}
}
