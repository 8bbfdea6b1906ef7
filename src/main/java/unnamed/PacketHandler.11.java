/*
 * Each handler takes one server message and reads its fields in a fixed order from the message's
 * reader, so every read must match the server's layout or later fields come out shifted. Most
 * handlers first read a type byte and branch on it to pick a sub-message. Results go straight into
 * static state held elsewhere (Player2, ShipState, GameScreen, Screen, MapData) or open a screen
 * or dialog. Exceptions are caught inside each handler, either dropped or printed, so a short or
 * malformed message stops that handler partway without reaching the caller. Only applyDamage and
 * handleChatList need an instance.
 */
package unnamed;

import com.silvershield.onepiece.GameMidlet;
import java.util.Enumeration;

// Reads incoming server packets and applies them to the game: catalogs, status, buffs, characters,
// dialogs and lists.
public final class PacketHandler extends BaseCanvas {
	/**
	 * Vertical shift for floating HP/MP texts in applyDamage; it steps 0, 10, 20 and back to 0, so
	 * three hits in a row draw at three heights.
	 */
	private int statusTextOffset = 0;
	public static int counter;
	public static ResourceLoader[] resources;
	public static byte flag;
	public static int index;
	/**
	 * Written by setStatus together with lastMessage; both keep the values from the most recent
	 * status message.
	 */
	public static byte mode2;
	public static String lastMessage;

	/**
	 * Type 0 replaces the whole catalog, type 1 changes one price, and type 2 resets the screen
	 * manager and shows the game display; the short after the type byte is always stored as server
	 * time first.
	 */
	public static void updateCatalog(NetMessage p) {
		try {
			byte type = p.reader().readByte();
			Player2.serverTime = p.reader().readShort();

			if (type == 0) {
				Player2.maxLevelAttri.clear();
				// The new list is built fully before it is assigned, but the old list was already
				// cleared above, so a read failure leaves an empty catalog.
				ObjectList entries = new ObjectList();
				byte count = p.reader().readByte();
				for (int i = 0; i < count; i++) {
					short id = p.reader().readShort();
					String name = p.reader().readUTF();
					short amount = p.reader().readShort();
					short price = p.reader().readShort();

					ShopItem shopItem = new ShopItem(id, name, amount, price);
					entries.add(shopItem);
				}
				Player2.maxLevelAttri = entries;
			} else if (type == 1) {
				short id = p.reader().readShort();

				if (Player2.maxLevelAttri != null) {
					// The price short is read once for each entry whose id matches; when no entry
					// matches, nothing more is read.
					for (int i = 0; i < Player2.maxLevelAttri.size(); i++) {
						ShopItem shopItem = (ShopItem) Player2.maxLevelAttri.get(i);
						if (shopItem.id == id) {
							shopItem.price = p.reader().readShort();
						}
					}
				}
			} else if (type == 2) {
				ScreenManager.getInstance().reset();
				ScreenManager.getInstance().setCurrent(Game.display);
			}
		} catch (Exception e) {}
	}

	/**
	 * Type 4 only sets the local player's stat and returns before MapData is touched; every other
	 * type makes sure MapData exists first.
	 */
	public static void handleStatusUpdate2(NetMessage p) {
		try {
			byte dataType = p.reader().readByte();

			if (dataType == 4) {
				GameScreen.localPlayer.statValue = p.reader().readInt();
				return;
			}

			if (MapData.instance == null) {
				MapData.instance = new MapData();
			}
			// Type 5 carries a following int that is passed to update; for any other type the type
			// byte itself is passed, so update gets either a time value or a small code.
			if (dataType == 5) {
				int time = p.reader().readInt();
				MapData.instance.update(time);
				return;
			}
			MapData.instance.update(dataType);
		} catch (Exception e) {}
	}

	/**
	 * Type 0 builds a buff from seven fields and puts it at the given slot; type 1 clears that
	 * slot. An index outside the buffs array throws and is printed.
	 */
	public static void updateSlot(NetMessage p) {
		try {
			byte type = p.reader().readByte();

			if (type == 0) {
				byte index = p.reader().readByte();
				short iconId = p.reader().readShort();
				short skillId = p.reader().readShort();
				byte duration = p.reader().readByte();
				String tooltipText = p.reader().readUTF();
				short id = p.reader().readShort();
				short latency = p.reader().readShort();
				short amplitude = p.reader().readShort();

				Buff slot = new Buff(duration, iconId, skillId, tooltipText, latency, id, amplitude);

				Player2.buffs[index] = slot;
			} else if (type == 1) {
				byte index = p.reader().readByte();
				Player2.buffs[index] = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void resetView() {
		Game.messageBox.setMode(1);
		Game.messageBox.setContent(Game.mainContent);
	}

	/**
	 * Sub-types 0 to 4 cover team slot values, member codes, canned team chat, team totals and the
	 * team label; other types read nothing further.
	 */
	public static void applyTeamData(NetMessage p) {
		try {
			byte type = p.reader().readByte();

			if (type == 0) {
				byte size = p.reader().readByte();

				// Values beyond the known slots are left unread
				for (int k = 0; k < size; k++) {
					if (k < ShipState.teamSlots.length) {
						ShipState.teamSlots[k][1] = p.reader().readByte();
					}
				}
			} else if (type == 1) {
				byte size = p.reader().readByte();

				for (int k = 0; k < size; k++) {
					short id = p.reader().readShort();
					byte code = p.reader().readByte();
					// Members are looked up with kind 1; an unknown id is skipped, but its code
					// byte has already been read, so the next record stays aligned.
					Character member = Character.find(id, (byte) 1);
					if (member != null) {
						member.teamCode = code;
					}
				}
			} else if (type == 2) {
				byte index = p.reader().readByte();
				byte color = p.reader().readByte();
				String name = p.reader().readUTF();
				// The index selects a canned phrase from Strings.speechKinds, so a chat line has
				// the form "name: phrase".
				String message = name + ": " + Strings.speechKinds[index];

				// Inserting at position 0 keeps the newest chat entry first.
				ShipState.chatLog.insert(new ChatMessage(message, color), 0);
			} else if (type == 3) {
				ShipState.teamScore = p.reader().readShort();
				ShipState.teamLevel = p.reader().readShort();
				ShipState.teamCount = p.reader().readShort();
				ShipState.teamLimit = p.reader().readShort();
			} else if (type == 4) {
				ShipState.teamLabel = p.reader().readByte();
			}
		} catch (Exception e) {}
	}

	/**
	 * Queues the raw message in firingObjectsList for later processing instead of parsing it here;
	 * nothing is queued while the camera is inactive.
	 */
	public static void handleQueuedPacket(NetMessage p) {
		try {

			if (!Camera.active) {
				return;
			}
			// While frozen, an entry is dropped once more than 20 are queued
			if (Game.frozen && GameScreen.firingObjectsList.size() > 20) {
				// Index 1 is removed rather than 0, so the first queued entry stays at the front
				// of the list.
				GameScreen.firingObjectsList.remove(1);
			}
			GameScreen.firingObjectsList.add(p);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void enterState() {
		Player2.mapState = 6;
	}

	/**
	 * The label index is checked against Strings.labels before use; the localized label is stored
	 * on the character, and only characters of kind 0 also get a message box line.
	 */
	public static void updateItemName(NetMessage p) {

		try {
			short id = p.reader().readShort();
			byte kind = p.reader().readByte();
			byte label = p.reader().readByte();
			Character character = Character.find(id, kind);
			if (character == null || label < 0 || label >= Strings.labels.length) {
				return;
			}
			String labelText = Strings.labels[label];

			String charLabel = GameMidlet.localize(labelText);
			character.label = charLabel;

			if (character.kind != 0) {
				return;
			}

			Game.messageBox.addMessage(Strings.title, "",
					character.displayName + ": " + charLabel, (byte) 1, false);
		} catch (Exception e) {}
	}

	/**
	 * The name is stored twice: in PotionLoader.instance keyed by the number written as text, and
	 * through registerName keyed by the number itself.
	 */
	public static void handleNameChange(NetMessage p) {
		try {
			short actorNumber = p.reader().readShort();
			String name = p.reader().readUTF();
			PotionLoader.instance.put(actorNumber + "", name);
			PotionLoader.registerName(actorNumber, name);
		} catch (Exception e) {}
	}

	/**
	 * Only kind-0 characters are looked up; when none is found, the direction and target fields
	 * are left unread.
	 */
	public static void updateMoveData(NetMessage p) {

		try {
			short id = p.reader().readShort();
			Character unit = Character.find(id, (byte) 0);
			if (unit == null) {
				return;
			}
			unit.moveDir = p.reader().readByte();
			unit.targetX = p.reader().readShort();
			unit.targetY = p.reader().readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads HP data and, unless the unit type is 1, MP data. Units that are missing or for which
	 * canMove() is true are skipped before the rest of the message is read.
	 */
	public final void applyDamage(NetMessage p) {
		try {
			short id = p.reader().readShort();
			byte type = p.reader().readByte();
			Character unit = Character.find(id, type);

			if (unit == null || unit.canMove()) {
				return;
			}

			byte damage_type = p.reader().readByte();

			unit.maxHp = p.reader().readInt();

			int oldHP = p.reader().readInt();
			int changeHP = p.reader().readInt();
			if (changeHP != 0) {
				// The change is shown with its sign: 15 becomes "+15", and -15 already reads
				// "-15".
				String changeString = "" + changeHP;
				if (changeHP > 0) {
					changeString = "+" + changeHP;
				}

				// The value stored as hp is the one the message sends before the change amount.
				unit.hp = oldHP;
				// Damage type 1 draws a number at head height; other types draw text 12 pixels to
				// the left at three quarters of the height. With height 40 that is 40 / 4 * 3 = 30
				// above y, then moved up by statusTextOffset.
				if (damage_type == 1) {
					GameScreen.showNumber(changeHP, 0, unit.x,
							unit.y - unit.height, (byte) 20);
				} else
					GameScreen.showText(changeString,
							unit.x - 12, unit.y - unit.height
							/ 4 * 3 - statusTextOffset, (byte) 3);
			}

			// State 4 with positive hp makes the unit call resetState.
			if (unit.state == 4 && unit.hp > 0) {
				unit.resetState();
			}

			// Party members are matched by id only for unit type 0; the party entry gets the same
			// HP values as the unit.
			for (int i = 0; i < Player2.party.size(); i++) {
				Player3 member = (Player3) Player2.party.get(i);
				if (member.id == id && type == 0) {
					member.updateHp(oldHP, unit.maxHp, unit.statusIcon);
					break;
				}
			}

			// MP fields are sent only for unit types other than 1; the MP text goes 12 pixels to
			// the right of the unit with style 4 so it does not overlap the HP text.
			if (type != 1) {
				unit.maxMp = p.reader().readInt();
				int oldMP = p.reader().readInt();

				int changeMP = p.reader().readInt();
				if (changeMP != 0) {
					String changeString = "" + changeMP;
					if (changeMP > 0) {
						changeString = "+" + changeMP;
					}

					unit.mp = oldMP;
					GameScreen.showText(changeString,
							unit.x + 12, unit.y - unit.height
							/ 4 * 3 - statusTextOffset, (byte) 4);
				}
			}

			// Staggers consecutive status texts so they do not overlap
			statusTextOffset += 10;
			if (statusTextOffset > 20) {
				statusTextOffset = 0;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The message has two blocks: a target block (effect type, duration, target id and kind, one
	 * skipped byte, value) and an actor block (id, kind, buff type, value). Both are always read,
	 * and then the effect type picks what is applied.
	 */
	public static void applyEffect(NetMessage p) {
		try {
			byte effectType = p.reader().readByte();
			short duration = p.reader().readShort();
			short targetId = p.reader().readShort();
			byte targetKind = p.reader().readByte();
			p.reader().readByte();
			int targetValue = p.reader().readInt();
			Character targetCharacter = Character.find(targetId, targetKind);
			// For any effect type except 11, effect 143 is spawned 50 pixels above the target. For
			// the local player an item with id effectType + 400 is also added and its cooldown
			// started at duration * 1000, so a duration of 5 gives 5000.
			if (targetCharacter != null && effectType != 11) {
				GameScreen.spawnEffect((short) 143, effectType, targetCharacter.x, targetCharacter.y - 50,
						(byte) 0, targetCharacter);
				if (targetCharacter == GameScreen.localPlayer) {
					Item2 item = new Summon((short) (effectType + 400), effectType, 1500);
					ShipState.addItem(item);
					Player2.startCooldown(item.id, duration * 1000, true, (byte) 0);
				}
			}
			short actorId = p.reader().readShort();
			byte actorKind = p.reader().readByte();
			byte buffType = p.reader().readByte();
			int actorValue = p.reader().readInt();
			Character actorCharacter = Character.find(actorId, actorKind);

			Effect effect;

			// Types 0 and 5 add Effect 11 or 12 to the target; 1, 6 and 11 show the target value
			// with style 21; 2 and 10 apply a buff to the actor; 3 and 4 show the negated actor
			// value with style 22 or 21; 8 and 9 zero the local player's type-1 timers. Any other
			// type, 7 among them, returns.
			switch (effectType) {
			case 0:
				if (targetCharacter != null) {
					effect = new Effect(targetCharacter, (short) 11, (short) targetValue);

					targetCharacter.skillFires.add(effect);
					return;
				}
				break;
			case 1:
				if (targetCharacter != null) {
					GameScreen.showNumber(targetValue, 0, targetCharacter.x,
							targetCharacter.y - targetCharacter.height,
							(byte) 21);
					return;
				}
				break;
			case 2:
			case 10:
				if (actorCharacter != null) {
					actorCharacter.applyBuff(buffType, (short) actorValue);
					return;
				}
				break;
			case 3:
				if (actorCharacter != null) {
					GameScreen.showNumber(-actorValue, 0, actorCharacter.x,
							actorCharacter.y - actorCharacter.height,
							(byte) 22);
					return;
				}
				break;
			case 4:
				if (actorCharacter != null) {
					GameScreen.showNumber(-actorValue, 0, actorCharacter.x,
							actorCharacter.y - actorCharacter.height,
							(byte) 21);
					return;
				}
				break;
			case 5:
				if (targetCharacter != null) {
					effect = new Effect(targetCharacter, (short) 12, (short) targetValue);

					targetCharacter.skillFires.add(effect);
					return;
				}
				break;
			case 6:
				if (targetCharacter != null) {
					GameScreen.showNumber(targetValue, 0, targetCharacter.x,
							targetCharacter.y - targetCharacter.height,
							(byte) 21);
					return;
				}
				break;
			case 8:
			case 9:
				if (targetCharacter != null
						&& targetCharacter == GameScreen.localPlayer) {
					// Only timers whose type is 1 are zeroed; timers of other types keep their
					// values.
					Enumeration en = Player2.timers.keys();
					while (en.hasMoreElements()) {
						String timer = (String) en.nextElement();
						Variable timerData = (Variable) Player2.timers.get(timer);
						if (timerData.type == 1) {
							timerData.value = 0;
						}
					}
					return;
				}
				break;
			case 11:
				if (targetCharacter != null) {
					GameScreen.showNumber(targetValue, 0, targetCharacter.x,
							targetCharacter.y - targetCharacter.height,
							(byte) 21);
					return;
				}
				break;
			default:
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The 20-slot summon array is created on first use. The scan puts a new summon with id type +
	 * 400 in the first empty slot, or stops at the first existing summon of the same kind and
	 * updates its slot.
	 */
	public static void addSummon(NetMessage p) {
		try {
			if (ShipState.summons == null) {
				ShipState.summons = new Summon[20];
			}
			byte type = p.reader().readByte();
			byte slot = p.reader().readByte();
			for (int i = 0; i < ShipState.summons.length; i++) {
				if (ShipState.summons[i] == null) {
					ShipState.summons[i] = new Summon((short) (type + 400), type, 1500);
					ShipState.summons[i].slot = slot;

					Item2 item = ShipState.summons[i];
					// Kinds 9 and 10 get mode 1 and every other kind gets mode 6.
					if (item.kind == 9
							|| item.kind == 10) {
						item.mode = 1;
					} else {
						item.mode = 6;
					}
					return;
				} else if (ShipState.summons[i].kind == type) {
					ShipState.summons[i].slot = slot;
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	public static void setStatus(NetMessage p) {
		try {

			mode2 = p.reader().readByte();

			lastMessage = p.reader().readUTF();
		} catch (Exception e) {}
	}

	/**
	 * Type 0 creates and shows a new Screen and starts with a fresh object list; types 1 to 3 fill
	 * that screen, so Screen.instance and Screen.objects must already exist.
	 */
	public static void handleBattleStart2(NetMessage p) {
		try {
			byte type = p.reader().readByte();
			if (type == 0) {

				(Screen.instance = new Screen()).show(Game.display);
				Screen.instance.dialog = null;
				EventBus.getInstance().setState((byte) 3);
				Screen.objects = new ObjectList();
			} else if (type == 1 || type == 2) {

				byte dataCount = p.reader().readByte();

				Screen.instance.mode = 0;
				// A count of exactly 9 switches the screen to mode 1; any other count uses mode 0.
				if (dataCount == 9) {
					Screen.instance.mode = 1;
				}
				Screen.instance.columns = 1;
				Screen.instance.cursor = 0;

				Npc[] npcs = new Npc[dataCount];

				// Records are stored from the end: with a count of 3 the first record goes to
				// npcs[2] and the last to npcs[0], and each Npc's id is its array index.
				for (int i = dataCount - 1; i >= 0; i--) {
					byte kind = p.reader().readByte();
					String name = p.reader().readUTF();
					short key = p.reader().readShort();
					int itemCount = p.reader().readInt();
					byte level = p.reader().readByte();

					npcs[i] = new Npc((short) i, kind, name, 0, 0,
							key, level);
					npcs[i].value = itemCount;
				}
				Screen.instance.setNpcs(npcs);
			} else if (type == 3) {

				Screen.objects.clear();
				byte lootSize = p.reader().readByte();
				// Loot items get their loop position as their third argument, so they are numbered
				// 0, 1, 2 in the order they arrive.
				for (short s = 0; s < lootSize; s++) {
					byte itemKind = p.reader().readByte();
					short number = p.reader().readShort();
					Item2 item = new Item2(itemKind, number, s);

					Screen.objects.add(item);
				}
				Screen.instance.refresh();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Type 0 opens the lucky wheel with its message, type 1 fills its items and rewards, and type
	 * 2 sets the chosen index.
	 */
	public static void handleBattleData(NetMessage p) {

		try {
			byte type = p.reader().readByte();

			if (type == 0) {

				(LuckyWheelScreen.instance = new LuckyWheelScreen()).message = p.reader().readUTF();
				LuckyWheelScreen.instance.show(Game.display);
				LuckyWheelScreen.instance.dialog = null;
				EventBus.getInstance().setMode((byte) 1);
				Screen.objects = new ObjectList();
			} else if (type == 1) {

				Screen.objects.clear();
				byte count = p.reader().readByte();
				byte[] rewards = new byte[count];

				for (short s = 0; s < count; s++) {
					byte slot = p.reader().readByte();
					byte itemKind = p.reader().readByte();
					short number = p.reader().readShort();
					int amount = p.reader().readInt();
					Item2 item = new Item2(itemKind, number, slot, amount);
					Screen.objects.add(item);
					// Each record ends with a reward byte, so rewards[s] matches the item added to
					// Screen.objects in the same step.
					rewards[s] = p.reader().readByte();
				}
				LuckyWheelScreen.instance.setRewards(rewards);
				LuckyWheelScreen.instance.layoutItems();
			} else if (type == 2) {

				byte i = p.reader().readByte();
				LuckyWheelScreen.instance.setSelection(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An instance method because each list entry in type 0 is built with this. Types 0, 4, 5 and 6
	 * are handled; types 1 to 3 read nothing after the type byte.
	 */
	public final void handleChatList(NetMessage p) {

		try {
			byte type;
			byte n;
			ObjectList list = new ObjectList();
			if ((type = p.reader().readByte()) == 0) {
				n = p.reader().readByte();
				for (int i = 0; i < n; i++) {
					short id = p.reader().readShort();
					String name = p.reader().readUTF();
					// Long names are cut to 12 characters
					if (name.length() >= 15) {
						name = name.substring(0, 12) + "...";
					}
					short level = p.reader().readShort();
					// The entry's text shows the second level value, while setLevel gets the first
					// one.
					short shownLevel = p.reader().readShort();
					Attribute member = new Attribute(
							name + " " + Strings.levelLabel + " " + shownLevel, 11, id,
									this);
					member.setLevel(level);
					list.add(member);
				}

				Game.menu.open(list, 2, Strings.listTitle);
			} else if (type == 4) {

				Game.showMessage(p.reader().readUTF());
			} else if (type == 5) {

				short id = p.reader().readShort();
				String name = p.reader().readUTF();
				if (name.length() >= 15) {
					name = name.substring(0, 12) + "...";
				}
				short level2 = p.reader().readShort();
				byte option = p.reader().readByte();
				// A single entry opens a menu for that id with kind 7; the option byte is passed
				// on unchanged.
				Player3.showMenu(id, (byte) 7,
						name + " " + Strings.levelLabel + " " + level2, Strings.menuTitle, 5, option);
			} else if (type == 6) {

				n = p.reader().readByte();
				for (int i = 0; i < n; i++) {
					short id = p.reader().readShort();
					String name = p.reader().readUTF();
					short description = p.reader().readShort();
					Player3 friend = new Player3(id);
					friend.name = name;
					friend.label = Strings.levelLabel + description;
					friend.index = i;
					list.add(friend);
				}

				(Dialog.current = new Dialog((byte) 15, list, Strings.dialogTitle, (byte) 0)).show(Game.display);
				Dialog.current.active = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each option record holds kind, title, icon and slot, then value and extra, and option ids
	 * are their positions. A negative count makes the array creation throw, which is caught and
	 * printed.
	 */
	public static void openDialog(NetMessage p) {
		try {
			ChoiceDialog dialog = new ChoiceDialog();
			String name = p.reader().readUTF();
			String text = p.reader().readUTF();
			byte count = p.reader().readByte();
			Npc[] options = new Npc[count];
			for (int i = 0; i < count; i++) {
				byte kind = p.reader().readByte();
				String title = p.reader().readUTF();
				short icon = p.reader().readShort();
				byte slot = p.reader().readByte();

				options[i] = new Npc((short) i, kind, title, 0, 0, icon,
						slot);
				options[i].value = p.reader().readShort();
				options[i].extra = p.reader().readByte();
			}
			dialog.setup((byte) 0, name, options, (byte) 0, text, null);

			Game.showChoice(dialog);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same option records as openDialog, then a trailing short and byte that make a
	 * target item named after the dialog; setup is called with mode 1 instead of 0.
	 */
	public static void openTargetDialog(NetMessage p) {
		try {
			ChoiceDialog dialog = new ChoiceDialog();
			String name = p.reader().readUTF();
			String text = p.reader().readUTF();
			byte count = p.reader().readByte();
			Npc[] options = new Npc[count];

			for (int i = 0; i < count; i++) {
				byte kind = p.reader().readByte();
				String title = p.reader().readUTF();
				short icon = p.reader().readShort();
				byte slot = p.reader().readByte();

				options[i] = new Npc((short) i, kind, title, 0, 0, icon,
						slot);
				options[i].value = p.reader().readShort();
				options[i].extra = p.reader().readByte();
			}

			short hp = p.reader().readShort();
			byte itemKind = p.reader().readByte();

			Item2 targetItem = new Item2(itemKind, (short) -1, hp);
			targetItem.name = name;

			dialog.setup((byte) 1, name, options, (byte) 0, text, targetItem);

			Game.showTargetChoice(dialog);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void refreshMidlet() {
		GameMidlet.refresh();
	}

	public static void updateFriendList(NetMessage p) {
		try {
			// The new list is filled completely before friendList is replaced, so a read failure
			// partway keeps the old list.
			ObjectList list = new ObjectList();
			byte size = p.reader().readByte();
			for (int i = 0; i < size; i++) {
				StatusEffect friend = new StatusEffect();
				friend.name = p.reader().readUTF();
				friend.level = p.reader().readShort();
				friend.duration = p.reader().readInt();
				list.add(friend);
			}
			ShipState.friendList.clear();
			ShipState.friendList = list;
		} catch (Exception e) {}
	}

	public static void setPlayerInfo(NetMessage p) {
		try {
			// The new object is assigned before any field is read, so a failed read leaves
			// playerInfo partly filled.
			GameScreen.playerInfo = new StatusEffect();

			GameScreen.playerInfo.id = p.reader().readShort();
			GameScreen.playerInfo.level = p.reader().readShort();
			GameScreen.playerInfo.name = p.reader().readUTF();
			GameScreen.playerInfo.description = p.reader().readUTF();
			GameScreen.playerInfo.amount = p.reader().readShort();
			GameScreen.playerInfo.kind = p.reader().readByte();
			GameScreen.playerInfo.slot = p.reader().readByte();
			GameScreen.playerInfo.value = p.reader().readInt();

		} catch (Exception e) {}
	}

	public static void updateUnitFlags(NetMessage p) {
		try {
			short id = p.reader().readShort();
			byte type = p.reader().readByte();
			Character unit = Character.find(id, type);
			// Uses the same skip rule as applyDamage: missing units and units for which canMove()
			// is true are left alone.
			if (unit == null || unit.canMove()) {
				return;
			}

			unit.faceStyle = p.reader().readByte();
			unit.hairStyle = p.reader().readByte();
			unit.bodyEffect = p.reader().readByte();

		} catch (Exception e) {
		}
	}

	public static void updateUnitStats(NetMessage p) {
		try {
			byte size = p.reader().readByte();
			for (int k = 0; k < size; k++) {
				short id = p.reader().readShort();
				Character unit = Character.find(id, (byte) 0);

				// All three fields are read even when the unit is missing, so the next record in
				// the loop stays aligned.
				short lb = p.reader().readShort();
				byte hs = p.reader().readByte();
				short s = p.reader().readShort();

				if (unit != null) {
					unit.setEquipment(lb, hs, s);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * skipString and skipByte read one field and discard it, so the message advances without
	 * changing any state.
	 */
	public static void skipString(NetMessage p) {
		try {
			p.reader().readUTF();
		} catch (Exception e) {}
	}

	public static void skipByte(NetMessage p) {
		try {
			p.reader().readByte();
		} catch (Exception e) {}
	}
}
