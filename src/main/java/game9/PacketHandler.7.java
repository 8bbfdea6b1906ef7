/*
 * Decodes server packets and applies them to the client's shared static state. Each handler reads
 * fields from packet.stream() in a fixed order, finds the character, item or dialog they refer to,
 * and then updates Hud, Player, MessageBox, TradeState, QuestList, NetStatus or GameScreen. Reads
 * are sequential, so the field order in every handler must match the order the server writes; one
 * read too many or too few shifts every later field. Most handlers catch and swallow exceptions,
 * so a short or malformed packet leaves whatever was updated before the failing read. The instance
 * handlers pass this handler into each MenuItem2 they build.
 */
package game9;

import game9.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends BaseHandler {
	public static boolean loading;
	/**
	 * Overwritten by every message-box subtype 1 packet with the fourth field after the title, in
	 * both the basic and the extended handler.
	 */
	private static short mapWidth;

	public static int counter2 = 0;
	public static int counter3 = 0;
	
	/**
	 * Reads id, type, current and total, then builds a "label name: current/total" line. Only
	 * types 1 and 5 show anything; other types consume the fields and return silently.
	 */
	public static void showStatusMessage(Packet packet) {
		try {
			short id = packet.stream().readShort();
			byte type = packet.stream().readByte();
			short current = packet.stream().readShort();
			short total = packet.stream().readShort();
			String msg = "";
			ChatWindow style = ChatWindow.normalStyle;
			// Progress at or past the total, e.g. 3 of 3 or 4 of 3, switches to the full style.
			if (current >= total) {
				style = ChatWindow.fullStyle;
			}
			if (type == 1) {
				// A null result throws at item.name and the catch prints it.
				ItemInfo item = ItemBase.find((int) id);
				msg = new StringBuffer(String.valueOf(Strings.monsterLabel)).append(" ").append(item.name).append(": ").append(current).append("/").append(total).toString();
				Hud.addMessage(msg, style);
				return;
			}
			if (type == 5) {
				// Only the upper bound is checked; a negative id throws when indexing and is
				// caught and printed.
				if (id >= Objective.names.length) {
					return;
				}
				msg = new StringBuffer(String.valueOf(Strings.objectiveLabel)).append(" ").append(Objective.names[id]).append(": ").append(current).append("/").append(total).toString();
				Hud.addMessage(msg, style);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Spawns effect 56 at the packet's target point, facing the attacker's moveDirection. It
	 * returns without effect when the character is not found or when canMove() is true for it.
	 */
	public static void onSkillEffect(Packet packet) {
		try {
			short attackerId = packet.stream().readShort();
			byte attackerType = packet.stream().readByte();
			short targetX = packet.stream().readShort();
			short targetY = packet.stream().readShort();
			Character attacker = Character.find((int) attackerId, attackerType);
			if (attacker == null) {
				return;
			}
			if (attacker.canMove()) {
				return;
			}
			GameScreen.spawnFxTimed((short) 56, 0, targetX, targetY, attackerId, attackerType, (byte) attacker.moveDirection, attacker);
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the caster, skill id, duration and skill type, then either plays one of two
	 * special-cased effects or builds an Attribute from the target data and queues it on the
	 * caster.
	 */
	public static void handleSkillAction(Packet packet) {
		try {
			Shot pos;
			short targetX;
			short targetY;
			int i;

			short attackerId = packet.stream().readShort();
			byte attackerType = packet.stream().readByte();
			new StringBuffer("SkillSpec cat = ").append(attackerType).toString();

			ObjectList actions = new ObjectList();
			ObjectList targets = new ObjectList();
			// An early return here leaves skillId and everything after it unread.
			Character attacker = Character.find((int) attackerId, attackerType);
			if (attacker == null) {
				return;
			}
			if (attacker.canMove()) {
				return;
			}
			short skillId = packet.stream().readShort();
			// The caster's server id and type are wrapped so they can travel as the only entry of
			// the actions list.
			SpawnPoint caster = new SpawnPoint(attacker.serverId, attacker.charType);

			// Duration and skill type are read before the switch, so the special cases below start
			// reading at the field that follows them.
			short duration = packet.stream().readShort();
			byte skillType = packet.stream().readByte();
			switch (skillId) {
				// Skill 10014 spawns effect 69 on the attacker with zero coordinates and ignores
				// any remaining fields.
				case 10014: {
					GameScreen.spawnFxTimed((short) 69, 0, 0, 0, attackerId, attackerType, (byte) attacker.moveDirection, attacker);
					return;
				}
				// Skill 10016 skips two shorts, the slot of the target point in the general
				// layout, then reads count (x, y) pairs and spawns effect 70 at each.
				case 10016: {
					packet.stream().readShort();
					packet.stream().readShort();
					byte count = packet.stream().readByte();
					for (byte c = 0; c < count; c++) {
						pos = new Shot(packet.stream().readShort(), packet.stream().readShort());
						GameScreen.spawnFxTimed((short) 70, 0, pos.x, pos.y, attackerId, attackerType, (byte) attacker.moveDirection, attacker);
					}
					return;
				}
			}
			byte mode = skillType;

			// only modes 0 and 2 are known; anything else falls back to 0
			if (mode != 0 && mode != 2) {
				mode = 0;
			}
			// The action is created with id -1 and the skill id, and init runs before apply.
			Attribute action = new Attribute((short) -1, skillId);
			action.init((byte) 2, (short) 0, duration);
			targetX = packet.stream().readShort();
			targetY = packet.stream().readShort();
			// targetCount is a signed byte, so a value above 127 reads as negative, the loop runs
			// zero times and the pairs stay unread.
			byte targetCount = packet.stream().readByte();
			for (i = 0; i < targetCount; ++i) {
				targets.add(new Shot(packet.stream().readShort(), packet.stream().readShort()));
			}
			action.apply(targetX, targetY, targets, mode);
			actions.add(caster);
			// The action is queued on the caster, together with the list that holds only the
			// caster's wrapper.
			attacker.queueAction(action, actions);
			return;
		} catch (Exception e) {
		}
	}

	/**
	 * The first short and byte identify the character whose HP changes. The handler shows a
	 * floating delta, stores the new maximum and current HP, and may trigger an item event.
	 */
	public static void updateHp(Packet packet) {
		try {
			short attacker = packet.stream().readShort();
			byte type = packet.stream().readByte();
			int newHp = packet.stream().readInt();
			int maxHp = packet.stream().readInt();
			short itemId = packet.stream().readShort();
			short itemNum = packet.stream().readShort();
			Character target = Character.find((int) attacker, type);
			if (target == null) {
				return;
			}
			if (target.canMove()) {
				return;
			}
			target.maxHp = maxHp;
			new StringBuffer("add hp eff name=").append(target.displayName).append(" maxhp=").append(target.maxHp).toString();
			// The delta's own sign supplies the minus for losses, e.g. 100 to 70 gives "-30";
			// gains get an explicit plus below, e.g. 80 to 100 gives "+20".
			String str = new StringBuffer().append(newHp - target.hpCurrent).toString();
			if (newHp > target.hpCurrent) {
				str = new StringBuffer("+").append(newHp - target.hpCurrent).toString();
			}
			// A zero delta shows no notice, but maxHp has already been updated above.
			if ((newHp - target.hpCurrent) != 0) {
				// heightOffset / 4 * 3 divides first, so a height of 50 gives 12 * 3 = 36 rather
				// than 37.
				GameScreen.addNotice(str, target.posX, target.posY - target.heightOffset / 4 * 3, (byte) 3);
			}
			// hpCurrent is overwritten only after the delta has been computed from the old value.
			target.hpCurrent = newHp;
			// An item id of -1 means no item event comes with the change; the count is read either
			// way.
			if (itemId != -1) {
				target.handleEvent(itemId, itemNum);

			}
			// When the updated character is the local player, its current position is sent back.
			if (target == GameScreen.player) {
				ClientState.get().sendPosition((short) target.posX, (short) target.posY);
			}
			new StringBuffer("nhan update HP=").append(newHp).append("  ").append(maxHp).append(" ideff = ").append(itemId).toString();
		} catch (Exception e) {
		}
	}

	public static void receiveSaveData(Packet packet) {
		try {
			// The counter rises before any read, so it also counts packets that fail to parse.
			NetStatus.packetCount++;
			String params = packet.stream().readUTF();
			// available() sizes the buffer to every byte left after the UTF string, so the payload
			// is always the packet's whole tail.
			byte[] data = new byte[packet.stream().available()];
			packet.stream().read(data);
			SaveStore.instance.add(new SaveRecord2(params, data));
		} catch (Exception e) {
		}
	}

	/**
	 * Shows a prefixed notice text, swapping the received key for its paired replacement when one
	 * matches, and then reads a short that becomes the second argument of setProgress.
	 */
	public static void showLocalizedText(Packet packet) {
		try {
			int i;
			String msg = packet.stream().readUTF();
			i = 0;
			// messagePairs holds key/replacement pairs side by side
			while (i + 1 < Strings.messagePairs.length) {
				// The scan steps one pair at a time, compares only keys and takes the replacement
				// of the first exact match.
				if (msg.compareTo(Strings.messagePairs[i]) == 0) {
					msg = Strings.messagePairs[i + 1];
					break;
				}
				i += 2;
			}
			// Without a match, the received text is shown unchanged after the prefix.
			NetStatus.setText(new StringBuffer(String.valueOf(Strings.noticePrefix)).append(msg).toString());
			NetStatus.setProgress(0, packet.stream().readShort());
			return;
		} catch (Exception e) {
			return;
		}
	}

	public static void resetConnection() {
		try {
			NetStatus.setText(Strings.saveStartText);
			NetStatus.state = 3;
			// saveData is assigned before App.loader.start(), so it is already set when the loader
			// starts.
			NetStatus.saveData = SaveStore.instance.load();
			App.loader.start();
			return;
		} catch (Exception e) {
			return;
		}
	}
	
	/**
	 * A count of zero or less clears targeting. Otherwise it reads count shorts into a fresh path
	 * buffer and restarts the timer. targetId and targetIndex are reset to -1 in both cases.
	 */
	public static void setItemSlots(Packet packet) {
		try {
			// count is a signed byte, so a wire value of 128 or more arrives negative and takes
			// the clearing branch.
			byte count = packet.stream().readByte();
			if (count <= 0) {
				Hud.hasTargets = false;
				Player.targetId = -1;
				Hud.targetIndex = -1;
				return;
			}

			Hud.hasTargets = true;
			Player.targetId = -1;
			// A new array sized exactly to count replaces the previous buffer on every packet.
			Player.pathBuffer = new short[count];
			for (byte b = 0; b < count; ++b) {
				Player.pathBuffer[b] = packet.stream().readShort();
			}

			Hud.targetTimer = 30;
			Hud.targetIndex = -1;
			return;
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Builds a fresh Character from the packet and opens a PlayerView for it. The view is created
	 * only after every field has been read, so an exception keeps the current view.
	 */
	public final void readPlayerInfo(Packet packet) {
		try {
			byte j;
			Character pi = new Character();
			pi.displayName = packet.stream().readUTF();
			pi.maxHp = packet.stream().readInt();
			pi.maxHpBase = packet.stream().readInt();
			pi.hpCurrent = packet.stream().readInt();
			pi.prevHp = packet.stream().readInt();
			pi.level = packet.stream().readShort();
			pi.mp = packet.stream().readShort();
			pi.setWeaponId(packet.stream().readShort());
			pi.setHelmetId(packet.stream().readShort());
			// A negative number means no party block follows. When it is 0 or more, an effect
			// level and an encoded label follow, in that order.
			short number = packet.stream().readShort();
			if (number >= 0) {
				pi.party = new GameContext();
				pi.party.effectId = number;
				pi.party.effectLevel = packet.stream().readShort();
				String params = packet.stream().readUTF();
				pi.party.label = GameMidlet.decodeText(params);
			}
			byte j2 = packet.stream().readByte();
			// Every slot starts at -1, so slots without an item pass -1 to the skin layers.
			short[] artIds = new short[j2];
			for (int i = 0; i < artIds.length; i++) {
				artIds[i] = -1;
			}
			// Each slot begins with a flag, and only flag 1 is followed by a dialog record and a
			// short art id, so the stream layout depends on the flags. Inventory keys are the slot
			// index as decimal text, e.g. "3".
			for (j = 0; j < j2; j = (byte) (j + 1)) {
				byte flag = packet.stream().readByte();
				if (flag == 1) {
					Dialog dialog = readDialog(packet);
					pi.inventory.put(new StringBuffer().append(j).toString(), dialog);
					artIds[j] = packet.stream().readShort();
				}
			}
			pi.setSkinLayers(artIds);
			byte t = packet.stream().readByte();
			// The short is always read, but it becomes styleId only when t is 0.
			short i2 = packet.stream().readShort();
			if (t == 0) {
				pi.styleId = i2;
			}
			pi.fightLevel = packet.stream().readByte();
			App.setView(new PlayerView(pi));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void loadData(Packet packet) {
		try {
			byte[] array2 = new byte[packet.stream().available()];
			packet.stream().read(array2);
			// The whole remaining payload goes to Bar.load along with true.
			Bar.load(array2, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setCoinCount(Packet packet) {
		try {
			// If there is no player yet, the assignment throws and the value is dropped silently.
			GameScreen.player.coins = packet.stream().readInt();
		} catch (Exception e) {
		}
	}

	/**
	 * Ignored entirely while the app is frozen or locked. A negative type clears the overlay; any
	 * other type installs a MenuState built from the type and value.
	 */
	public static void handleMenuState(Packet packet) {
		if ((App.frozen) || (Config2.locked)) {
			return;
		}
		try {
			byte t = packet.stream().readByte();
			int value = packet.stream().readByte();
			if (t < 0) {
				GameScreen.overlay = null;
			} else {
				GameScreen.overlay = new MenuState((byte) t, (byte) value);
				if (t == 9) {
					App.menu.show();
					// Setting locked here means every later call returns at the first check until
					// the flag is cleared.
					Config2.locked = true;
				} else if (t == 8) {
					if (App.menu != null) {
						App.menu.hide();
					} else {
						return;
					}
				} else if (t == 1) {
					if (App.menu != null) {
						App.menu.update();
					} else {
						return;
					}
				} else {
					return;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The first byte selects the subtype. Subtype 7 always builds and opens a new box with mode 5;
	 * the other subtypes lazily create one if it is missing. Subtypes 4 to 6 fill item slots 0 to
	 * 2 with copies of inventory entries, and subtypes 15 to 17 drive NpcDialog.
	 */
	public final void handleMessageBox(Packet packet) {
		try {
			ObjectList items;
			byte j = packet.stream().readByte();
			// Subtype 7 replaces the box outright, so only the other subtypes need the lazy
			// creation.
			if (j != (byte) 7) {
				if (MessageBox.current == null) {
					MessageBox.current = new MessageBox((byte) 5);
				}
			}
			if (j == 0) {
				App.showMessage(packet.stream().readUTF());
			} else if (j == 1) {
				String left = packet.stream().readUTF();
				int l = packet.stream().readInt();
				short n = packet.stream().readShort();
				mapWidth = packet.stream().readShort();
				items = new ObjectList();
				// Each amount option appears only when it is positive and is labelled with the
				// number itself, e.g. l = 500 yields an option "500" with second number 1. The
				// option for n uses 2, and close, always last, uses 0.
				if (l > 0) {
					String item = new StringBuffer().append(l).toString();
					String nameLeft = item;
					MenuItem2 mi = new MenuItem2(nameLeft, 1, 1, this);
					mi.setStyle(BaseHandler.menuFont, 1, 0, 0);
					items.add(mi);
				}
				if (n > 0) {
					String item2 = new StringBuffer().append(n).toString();
					String nameRight = item2;
					MenuItem2 mi2 = new MenuItem2(nameRight, 1, 2, this);
					mi2.setStyle(BaseHandler.menuFont, 1, 1, 0);
					items.add(mi2);
				}
				items.add(new MenuItem2(Strings.closeLabel, 1, 0, this));
				App.openMenu(left, items, false);
			} else if (j == 2) {
				String cont = packet.stream().readUTF();
				MessageBox.current.text = cont;
				MessageBox.current.mode = (byte) 1;
			} else if (j == 3) {
				String cont2 = packet.stream().readUTF();
				MessageBox.current.text = cont2;
				MessageBox.current.mode = (byte) 2;
			} else if (j == 4) {
				DataLoader slot = DataLoader.find((byte) 3, packet.stream().readShort(), Player.inventoryList);
				if (slot != null) {
					// A new entry with count 1 goes into items[0] rather than the inventory entry
					// itself.
					DataLoader dead = new DataLoader((byte) 3, slot.itemId, slot.iconId, (short) 1, slot.category, slot.extra);
					MessageBox.items[0] = dead;
					MessageBox.refresh();
				}
				MessageBox.current.update();
			} else if (j == 5) {
				byte slotIndex = packet.stream().readByte();
				short extra = packet.stream().readShort();
				// Slot index 0 clears slot 1 and resets stage to 1. Otherwise stage becomes 10 for
				// kind 4 or 20 for kind 2, and stays as it was for other kinds.
				if (slotIndex == 0) {
					MessageBox.items[1] = null;
					MessageBox.stage = 1;
				} else {
					DataLoader slot2 = DataLoader.find((byte) 7, extra, Player.inventoryList);
					if (slot2 != null) {
						if (slot2.kind == 4) {
							MessageBox.stage = 10;
						} else if (slot2.kind == 2) {
							MessageBox.stage = 20;
						}
						DataLoader dataLoader = new DataLoader((byte) 7, slot2.itemId, slot2.iconId, (short) 1, slot2.category, slot2.extra);
						MessageBox.items[1] = dataLoader;
					}
				}
				MessageBox.current.update();
			} else if (j == 6) {
				byte slotIndex2 = packet.stream().readByte();
				short extra2 = packet.stream().readShort();
				if (slotIndex2 == 0) {
					MessageBox.items[2] = null;
				} else {
					DataLoader slot3 = DataLoader.find((byte) 7, extra2, Player.inventoryList);
					if (slot3 != null) {
						DataLoader dataLoader = new DataLoader((byte) 7, slot3.itemId, slot3.iconId, (short) 1, slot3.category, slot3.extra);
						MessageBox.items[2] = dataLoader;
					}
				}
				MessageBox.current.update();
			} else if (j == 7) {
				MessageBox.current = new MessageBox((byte) 5);
				MessageBox.current.open(App.listener);
			} else if (j == 15) {
				if (NpcDialog.instance == null) {
					NpcDialog.instance = new NpcDialog();
				}
				NpcDialog.instance.open(App.listener);
			} else if (j == 16 || j == 17) {
				String gray = packet.stream().readUTF();
				// NpcDialog.instance must already exist from a subtype 15 packet; otherwise this
				// call throws and the catch prints it.
				NpcDialog.instance.addEntry(j, gray);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors the basic message-box handler with box mode 15 and 12 as the menu number for the
	 * amount options. It adds two reward entries in subtype 4, a count byte in subtype 6, and
	 * subtype 14 for slot 3.
	 */
	public final void handleExtendedMessageBox(Packet packet) {
		try {
			ObjectList items;
			byte j = packet.stream().readByte();
			if (j != (byte) 7) {
				if (MessageBox.current == null) {
					MessageBox.current = new MessageBox((byte) 15);
				}
			}
			if (j == 0) {
				App.showMessage(packet.stream().readUTF());
			} else if (j == 1) {
				String left = packet.stream().readUTF();
				int l = packet.stream().readInt();
				short n = packet.stream().readShort();
				mapWidth = packet.stream().readShort();
				items = new ObjectList();
				if (l > 0) {
					String item = new StringBuffer().append(l).toString();
					String nameLeft = item;
					MenuItem2 mi = new MenuItem2(nameLeft, 12, 1, this);
					mi.setStyle(BaseHandler.menuFont, 1, 0, 0);
					items.add(mi);
				}
				if (n > 0) {
					String item2 = new StringBuffer().append(n).toString();
					String nameRight = item2;
					MenuItem2 mi2 = new MenuItem2(nameRight, 12, 2, this);
					mi2.setStyle(BaseHandler.menuFont, 1, 1, 0);
					items.add(mi2);
				}
				// Close keeps 1 as its second number, unlike the 12 used for the two amount
				// options.
				items.add(new MenuItem2(Strings.closeLabel, 1, 0, this));
				App.openMenu(left, items, false);
			} else if (j == 2) {
				String cont = packet.stream().readUTF();
				MessageBox.current.text = cont;
				MessageBox.current.mode = (byte) 1;
			} else if (j == 3) {
				String cont2 = packet.stream().readUTF();
				MessageBox.current.text = cont2;
				MessageBox.current.mode = (byte) 2;
			} else if (j == 4) {
				DataLoader dead;
				DataLoader info2;
				DataLoader slot = DataLoader.find((byte) 3, packet.stream().readShort(), Player.inventoryList);
				if (slot != null) {
					dead = new DataLoader((byte) 3, slot.itemId, slot.iconId, (short) 1, slot.category, slot.extra);
					MessageBox.items[0] = dead;
				}
				// Both reward entries are read even when slot 0 was not found, so the stream stays
				// aligned.
				short itemId = packet.stream().readShort();
				short itemCount = packet.stream().readShort();
				// The item table is keyed by the id as decimal text; a missing id leaves info2
				// null, and reading its iconId throws into the catch.
				info2 = (ItemInfo2) DataLoader.table.get(new StringBuffer().append(itemId).toString());
				dead = new DataLoader((byte) 7, info2.iconId, itemId);
				dead.count = itemCount;
				MessageBox.items[4] = dead;
				itemId = packet.stream().readShort();
				itemCount = packet.stream().readShort();
				info2 = (ItemInfo2) DataLoader.table.get(new StringBuffer().append(itemId).toString());
				dead = new DataLoader((byte) 7, info2.iconId, itemId);
				dead.count = itemCount;
				MessageBox.items[5] = dead;
			} else if (j == 5) {
				byte slotIndex = packet.stream().readByte();
				short extra = packet.stream().readShort();
				if (slotIndex == 0) {
					MessageBox.items[1] = null;
					MessageBox.stage = 1;
				} else {
					DataLoader slot2 = DataLoader.find((byte) 7, extra, Player.inventoryList);
					if (slot2 != null) {
						if (slot2.kind == 4) {
							MessageBox.stage = 10;
						} else if (slot2.kind == 2) {
							MessageBox.stage = 20;
						}
						DataLoader dataLoader = new DataLoader((byte) 7, slot2.itemId, slot2.iconId, (short) 1, slot2.category, slot2.extra);
						MessageBox.items[1] = dataLoader;
					}
				}
				MessageBox.current.update();
			} else if (j == 6) {
				byte idx = packet.stream().readByte();
				short id = packet.stream().readShort();
				// This variant carries a count byte after the id, and the count is applied to the
				// new entry in slot 2.
				byte count = packet.stream().readByte();
				if (idx == 0) {
					MessageBox.items[2] = null;
				} else {
					DataLoader slot3 = DataLoader.find((byte) 7, id, Player.inventoryList);
					if (slot3 != null) {
						DataLoader item = new DataLoader((byte) 7, slot3.itemId, slot3.iconId, (short) 1, slot3.category, slot3.extra);
						item.count = count;
						MessageBox.items[2] = item;
					}
				}
				MessageBox.current.update();
			} else if (j == 14) {
				// Subtype 14 fills or clears slot 3 the same way subtype 6 of the basic handler
				// does for slot 2.
				byte slotIndex = packet.stream().readByte();
				short extra = packet.stream().readShort();
				if (slotIndex == 0) {
					MessageBox.items[3] = null;
				} else {
					DataLoader slot2 = DataLoader.find((byte) 7, extra, Player.inventoryList);
					if (slot2 != null) {
						DataLoader dataLoader = new DataLoader((byte) 7, slot2.itemId, slot2.iconId, (short) 1, slot2.category, slot2.extra);
						MessageBox.items[3] = dataLoader;
					}
				}
				MessageBox.current.update();
			} else if (j == 7) {
				MessageBox.current = new MessageBox((byte) 15);
				MessageBox.current.open(App.listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first byte splits trade packets (type 0) from item-list packets (type 1); any other type
	 * returns.
	 */
	public final void handleShopPacket(Packet packet) {
		try {
			byte type = packet.stream().readByte();
			if (type == 0) {
				// The labelled block lets each trade subtype leave early with break. Nothing
				// follows the block, so break ends the handler.
				block18 : {
					byte j = packet.stream().readByte();
					try {
						// Subtype 3 always replaces and opens the trade state, so only the other
						// subtypes create it lazily.
						if (j != (byte) 3) {
							if (TradeState.instance == null) {
								TradeState.instance = new TradeState((byte) 0);
							}
						}
						if (j == 0) {
							short id2 = packet.stream().readShort();
							byte cat4 = packet.stream().readByte();
							short n4 = packet.stream().readShort();
							DataLoader slot4 = DataLoader.find(cat4, id2, Player.inventoryList);
							if (slot4 != null) {
								byte c3 = slot4.category;
								// The looked-up category is kept only for category 3; any other
								// category is stored as 5, e.g. a category 7 item becomes 5.
								if (cat4 != 3) {
									c3 = 5;
								}
								DataLoader dead4 = new DataLoader((byte) cat4, slot4.itemId, slot4.iconId, (short) n4, (byte) c3, slot4.extra);
								MessageBox.items[0] = dead4;
								// Placing a new item in slot 0 clears slot 1.
								MessageBox.items[1] = null;
							} else {
								break block18;
							}
						} else if (j == 1) {
							String name = packet.stream().readUTF();
							TradeState.instance.name = name;
							short id3 = packet.stream().readShort();
							byte cat2 = packet.stream().readByte();
							short n3 = packet.stream().readShort();
							DataLoader slot3 = DataLoader.find(cat2, id3, Player.inventoryList);
							if (slot3 != null) {
								byte c2 = slot3.category;
								if (cat2 != 3) {
									c2 = 5;
								}
								// This entry keeps slot3.type instead of the packet's category and
								// is flagged equipped; the state becomes 1 only when the item is
								// found.
								DataLoader dead3 = new DataLoader(slot3.type, slot3.itemId, slot3.iconId, (short) n3, (byte) c2, slot3.extra);
								MessageBox.items[1] = dead3;
								MessageBox.items[1].equipped = true;
								TradeState.instance.state = (byte) 1;
							} else {
								break block18;
							}
						} else {
							if (j == 3) {
								TradeState.instance = new TradeState((byte) 0);
								TradeState.instance.open(App.listener);
								break block18;
							}
							if (j == 2) {
								App.showMessage(packet.stream().readUTF());
								break block18;
							}
						}
					} catch (Exception e) {
						break block18;
					}
				}
			} else if (type == 1) {
				try {
					byte j3 = packet.stream().readByte();
					if (j3 == 0) {
						DataLoader[] items;
						String left = packet.stream().readUTF();
						// l is a signed byte, so 128 or more gives a negative array size, which
						// throws and is caught below.
						int l = packet.stream().readByte();
						items = new DataLoader[l];
						for (byte i = 0; i < l; ++i) {
							DataLoader slot5;
							// Each entry starts as an empty DataLoader and is replaced only when
							// its category is 7 and its id is in the table, so other entries stay
							// blank in the list.
							items[i] = new DataLoader();
							int id4 = packet.stream().readShort();
							byte cat3 = packet.stream().readByte();
							short n2 = packet.stream().readShort();
							slot5 = null;
							if (cat3 == 7) {
								slot5 = (ItemInfo2) DataLoader.table.get(new StringBuffer().append(id4).toString());
							}
							if (slot5 != null) {
								byte c = slot5.category;
								if (cat3 != 3) {
									c = 5;
								}
								items[i] = new DataLoader((byte) cat3, slot5.itemId, slot5.iconId, (short) n2, (byte) c, slot5.extra);
							}
						}
						if (QuestList.instance == null) {
							QuestList.instance = new QuestList();
						}
						QuestList.instance.load(left, items);
						QuestList.instance.open(App.listener);
					} else if (j3 == 1) {
						// The app state is reset before the rest of the entry is read.
						App.resetState();
						byte lvl = 0;
						packet.stream().readUTF();
						int id = (int) packet.stream().readShort();
						byte cat = packet.stream().readByte();
						// lvl becomes 1 only for category 7 with id 8, and it is passed to add
						// together with the entry.
						if (cat == 7 && id == 8) {
							lvl = 1;
						}
						short n = packet.stream().readShort();
						DataLoader info = null;
						DataLoader errorIcon = null;
						if (cat == 7) {
							info = (ItemInfo2) DataLoader.table.get(new StringBuffer().append(id).toString());
						}
						if (info != null) {
							byte c = info.category;
							if (cat != 3) {
								c = 5;
							}
							errorIcon = new DataLoader((byte) cat, info.itemId, info.iconId, (short) n, (byte) c, info.extra);
						}
						if (QuestList.instance == null) {
							QuestList.instance = new QuestList();
						}
						if (errorIcon != null) {
							QuestList.instance.add(errorIcon, (byte) lvl);
						}
					} else {
						// Subtypes other than 0, 1 and 2 end the handler without reading further.
						if (j3 != 2) {
							return;
						}
						App.showMessage(packet.stream().readUTF());
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			} else {
				return;
			}
		} catch (Exception e) {
		}
	}
}
