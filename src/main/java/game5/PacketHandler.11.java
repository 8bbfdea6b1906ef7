/*
 * Turns server packets into client state. Each method reads fields from packet.reader() in a fixed
 * wire order and writes them into shared static game state (Player2, Player3 units, BattleState,
 * GameScreen, the lucky screens) or opens a menu, dialog or screen. Reads must keep the order the
 * sender writes them, because each field is taken from the stream one after another. Any exception
 * ends a handler early: some print it and some drop it silently. The instance field counter2
 * carries over between calls to showDamageNumbers, and the static direction and authToken fields
 * are filled by setServerInfo.
 */
package game5;

import game5.com.silvershield.onepiece.GameMidlet;
import java.util.Enumeration;

public final class PacketHandler extends PacketHandlerBase {
	/**
	 * Pixel offset subtracted from the y of floating HP/MP text so that numbers in quick
	 * succession don't overlap; it cycles 0, 10, 20, 0.
	 */
	private int counter2 = 0;

	public static int count = 0;

	public static ResourceLoader[] entries = null;

	public static byte lastState = 0;

	public static int counter = 0;

	/**
	 * Set only by setServerInfo, from the first byte of its packet.
	 */
	public static byte direction;

	/**
	 * Read by setServerInfo as the string that follows the direction byte.
	 */
	public static String authToken;

	/**
	 * Reads short id and byte kind, then (only for a found, enabled unit) a byte flag, int max HP,
	 * int HP and int HP change; units of any kind other than 1 then also send int max MP, int MP
	 * and int MP change. A change of 0 shows nothing and leaves hp or mp unchanged, though max HP
	 * and max MP are still stored.
	 */
	public final void showDamageNumbers(final Packet packet) {
		try {
			final short id = packet.reader().readShort();
			final byte kind = packet.reader().readByte();
			Player3 actor = Player3.find(id, kind);
			// Returning here leaves the rest of the packet unread.
			if (actor == null || actor.isDisabled()) {
				return;
			}

			// A flag of 1 picks the numeric notice style 20; any other value shows the change as a
			// text message.
			final boolean local = packet.reader().readByte() == 1;
			final int hp = packet.reader().readInt();
			actor.maxHp = hp;
			int amount = packet.reader().readInt();
			int chakra;
			if ((chakra = packet.reader().readInt()) != 0) {
				String text;
				if (chakra > 0) {
					text = "+" + chakra;
				} else {
					// Negative numbers already carry their minus sign, so only positive ones get a
					// "+": 35 gives "+35", -12 gives "-12".
					text = "" + chakra;
				}

				actor.hp = amount;
				if (local) {
					GameScreen.addNotice(chakra, 0, actor.posX, actor.posY
							- actor.height, (byte) 20);
				} else {
					// HP text is placed 12 px left of the unit and MP text 12 px right, both three
					// quarters of the height up, so the two numbers sit side by side.
					GameScreen.addMessage(text,
							actor.posX - 12, actor.posY
									- actor.height / 4 * 3 - counter2,
							(byte) 3);
				}
			}

			if (actor.state == 4 && actor.hp > 0) {
				actor.checkDeath();
			}

			// Only kind-0 units are matched against party entries; the first entry with the same
			// ownerId receives the HP value read from the packet, even when the change was 0.
			for (int i = 0; i < Player2.vecParty.size(); i++) {
				BuddyEntry entry = (BuddyEntry) Player2.vecParty.get(i);
				if (entry.ownerId == id && kind == 0) {
					entry.applyHealth(amount, actor.maxHp, actor.level);
					break;
				}
			}

			// Kind-1 packets end after the HP fields, so reading MP for them would consume bytes
			// that aren't there.
			if (kind != 1) {
				actor.maxMp = packet.reader().readInt();
				amount = packet.reader().readInt();
				if ((chakra = packet.reader().readInt()) != 0) {
					String text;
					if (chakra > 0) {
						text = "+" + chakra;
					} else {
						text = "" + chakra;
					}
					actor.mp = amount;
					GameScreen.addMessage(text, actor.posX
							+ 12, actor.posY
							- actor.height / 4 * 3 - counter2,
							(byte) 4);
				}
			}

			// staggers consecutive numbers vertically
			counter2 += 10;
			// After += 10 the offset goes 0→10→20→30; 30 resets to 0, so only 0, 10 and 20 are
			// ever used.
			if (counter2 > 20) {
				counter2 = 0;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The first byte picks the action: 0 fills a menu with buttons, 4 shows a text, 5 shows a
	 * bubble for one entry and 6 builds a ChatLog list; any other value reads nothing more.
	 */
	public final void showChatLog(final Packet packet) {
		try {
			final ObjectList skills = new ObjectList();
			byte index2;
			if ((index2 = packet.reader().readByte()) == 0) {
				final int amount = packet.reader().readByte();
				for (int i = 0; i < amount; i++) {
					final short id = packet.reader().readShort();
					String title = packet.reader().readUTF();
					// Titles of 15 or more characters are cut to their first 12 plus "...": a
					// 20-character title becomes 15 characters, and a 14-character one is kept
					// whole.
					if (title.length() >= 15) {
						title = title.substring(0, 12) + "...";
					}
					final short index = packet.reader().readShort();
					final short review = packet.reader().readShort();
					// The second short is shown after Strings.levelLabel, and the first short
					// becomes the button's target.
					final Button button = new Button(title
							+ " " + Strings.levelLabel + " " + review, 11, id,
							this);
					button.setTarget(index);
					skills.add(button);
				}
				Game.menu.show(skills, 2, Strings.menuTitle);
			} else if (index2 == 4) {
				final String title = packet.reader().readUTF();
				Game.showText(title);
			} else if (index2 == 5) {
				final short id = packet.reader().readShort();
				String name = packet.reader().readUTF();
				if (name.length() >= 15) {
					name = name.substring(0, 12) + "...";
				}
				final short power = packet.reader().readShort();
				final byte occurrence = packet.reader().readByte();
				BuddyEntry.showBubble(id, (byte) 7, name
						+ " " + Strings.levelLabel + " " + power,
						Strings.chatTitle, 5, occurrence);
			} else if (index2 == 6) {
				final int amount = packet.reader().readByte();
				for (int i = 0; i < amount; i++) {
					final short id = packet.reader().readShort();
					final String name = packet.reader().readUTF();
					final short power = packet.reader().readShort();
					final BuddyEntry object = new BuddyEntry(id);
					object.name = name;
					object.label = Strings.levelLabel
							+ String.valueOf(power);
					object.index = i;
					skills.add(object);
				}
				// The list is built, entered into the game and then hidden, so it exists without
				// being drawn.
				ChatLog.instance = new ChatLog((byte) 15, skills,
						Strings.listTitle, (byte) 0);
				ChatLog.instance.enter(Game.game);
				ChatLog.instance.visible = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Packet layout: title, description, a count byte, then for each option a code byte, text,
	 * short cost, rank byte, short value and extra byte. The dialog is configured in mode 0 with
	 * no item.
	 */
	public static void openNpcDialog(final Packet packet) {
		try {
			DialogState state = new DialogState();
			final String title = packet.reader().readUTF();
			final String description = packet.reader().readUTF();
			// The count is a signed byte: a negative value makes the array allocation throw, which
			// is caught and printed, and no dialog is shown.
			final int amount = packet.reader().readByte();
			final DialogOption[] options = new DialogOption[amount];
			for (int i = 0; i < options.length; i++) {
				final byte code = packet.reader().readByte();
				final String text = packet.reader().readUTF();
				final short costMoney = packet.reader().readShort();
				final byte rank = packet.reader().readByte();
				options[i] = new DialogOption((short) i, code, text, 0, 0,
						costMoney, rank);
				options[i].value = packet.reader().readShort();
				options[i].extra = packet.reader().readByte();
			}
			state.configure((byte) 0, title, options, (byte) 0, description,
					null);
			Game.showDialog(state);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same layout as openNpcDialog, followed by a short and a byte that build an Item titled like
	 * the dialog; the dialog is configured in mode 1 and shown as a choice.
	 */
	public static void openQuestDialog(final Packet packet) {
		try {
			DialogState state = new DialogState();
			final String title = packet.reader().readUTF();
			final String description = packet.reader().readUTF();
			final int amount = packet.reader().readByte();
			final DialogOption[] options = new DialogOption[amount];
			for (int i = 0; i < options.length; i++) {
				final byte code = packet.reader().readByte();
				final String text = packet.reader().readUTF();
				final short costMoney = packet.reader().readShort();
				final byte rank = packet.reader().readByte();
				options[i] = new DialogOption((short) i, code, text, 0, 0,
						costMoney, rank);
				options[i].value = packet.reader().readShort();
				options[i].extra = packet.reader().readByte();
			}
			final short cardId = packet.reader().readShort();
			final byte gender = packet.reader().readByte();
			Item item = new Item(gender, (short) -1, cardId);
			item.title = title;
			state.configure((byte) 1, title, options, (byte) 0, description,
					item);
			Game.showChoice(state);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void restartGame() {
		GameMidlet.restart();
	}

	/**
	 * Packets are dropped while CameraState.active is false. While the game is frozen and more
	 * than 20 objects are queued, trim(1) is called before the new packet is handed to
	 * firingObjects.
	 */
	public static void handleChatPacket(final Packet packet) {
		try {
			if (!CameraState.active) {
				return;
			}

			if (Game.frozen && GameScreen.firingObjects.size() > 20) {
				GameScreen.firingObjects.trim(1);
			}

			GameScreen.firingObjects.handlePacket(packet);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A first byte of 4 sets the local player's gold from an int. Any other value creates the
	 * CounterHandler on first use; 5 passes a following int to update, and every other value
	 * passes the byte itself.
	 */
	public static void applyCounter(final Packet packet) {
		try {
			byte index;
			if ((index = packet.reader().readByte()) == 4) {
				Player3 player = GameScreen.localPlayer;
				player.gold = packet.reader().readInt();
			} else {
				if (CounterHandler.instance == null) {
					CounterHandler.instance = new CounterHandler();
				}
				if (index == 5) {
					final int id = packet.reader().readInt();
					CounterHandler.instance.update(id);
				} else {
					CounterHandler.instance.update(index);
				}
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * Action 0 stores a new ItemDefinition at the slot given by its first byte; action 1 clears
	 * that slot. A slot outside itemDefs throws, which is caught and printed.
	 */
	public static void applyItemDefinition(final Packet packet) {
		try {
			byte action;
			if ((action = packet.reader().readByte()) == 0) {
				final byte index = packet.reader().readByte();
				final short id = packet.reader().readShort();
				final short itemId = packet.reader().readShort();
				final byte rank = packet.reader().readByte();
				final String title = packet.reader().readUTF();
				final short types = packet.reader().readShort();
				final short durationMs = packet.reader().readShort();
				final short maxAmount = packet.reader().readShort();
				final ItemDefinition definition = new ItemDefinition(rank, id,
						itemId, title, durationMs, types, maxAmount);
				Player2.itemDefs[index] = definition;
			}

			if (action == 1) {
				final byte index = packet.reader().readByte();
				Player2.itemDefs[index] = null;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public static void resetMenuState() {
		Player2.autoMode = 6;
	}

	/**
	 * The season short is stored before the mode is checked, so every mode updates it. Mode 0
	 * replaces the ranking list, mode 1 changes one entry's value and mode 2 resets and re-enters
	 * the current screen.
	 */
	public static void applyRankList(final Packet packet) {
		try {
			final byte mode = packet.reader().readByte();
			short season;
			Player2.season = (season = packet.reader().readShort());
			if (mode == 0) {
				// The old list is emptied before the new one replaces it, so anything still
				// holding the old reference sees an empty list.
				if (Player2.vecMaxLevelAttri != null) {
					Player2.vecMaxLevelAttri.clear();
				}
				final ObjectList entries = new ObjectList();
				final int amount = packet.reader().readByte();
				for (int i = 0; i < amount; i++) {
					final short id = packet.reader().readShort();
					final String name = packet.reader().readUTF();
					final short rank = packet.reader().readShort();
					final short value = packet.reader().readShort();
					final RankEntry entry = new RankEntry(id, name, rank, value);
					entries.add(entry);
				}
				Player2.vecMaxLevelAttri = entries;
			} else if (mode == 1) {
				// One value short is read for each entry whose id matches, so the packet must
				// carry as many values as there are matches.
				final short id = packet.reader().readShort();
				if (Player2.vecMaxLevelAttri == null) {
					return;
				}
				for (int i = 0; i < Player2.vecMaxLevelAttri.size(); i++) {
					RankEntry entry;
					if ((entry = (RankEntry) Player2.vecMaxLevelAttri.get(i)).id == id) {
						entry.value = packet.reader().readShort();
					}
				}
				return;
			} else if (mode == 2) {
				ScreenManager.getCurrent().reset();
				ScreenManager.getCurrent().enter(Game.game);
				return;
			}
		} catch (final Exception e) {
		}
	}

	public static void openMainScreen() {
		// 设置到主界面
		Game.screens.setMode(1);
		Game.screens.show(Game.mainScreen);
	}

	/**
	 * Reads a unit id, a kind and an index into Strings.messageTexts. An unknown unit or an index
	 * out of range ends the handler; otherwise the text, passed through GameMidlet.textOf, becomes
	 * the unit's chat line.
	 */
	public static void applyLabelUpdate(final Packet packet) {
		try {
			final short id = packet.reader().readShort();
			final byte kind = packet.reader().readByte();
			final byte review = packet.reader().readByte();
			final Player3 actor = Player3.find(id, kind);
			if (actor == null || review < 0
					|| review >= Strings.messageTexts.length) {
				return;
			}

			String text = Strings.messageTexts[review];
			text = GameMidlet.textOf(text);
			actor.chatLine = text;

			// Only team-0 units also post "name: text" to the chat messages.
			if (actor.team != 0) {
				return;
			}

			Game.screens.addChatMessage(Strings.noticeTitle, "", actor.name
					+ ": " + text, (byte) 1, false);
		} catch (final Exception e) {
		}
	}

	/**
	 * The first byte selects the update: 0 slot values, 1 facings of kind-1 units, 2 a tagged chat
	 * line, 3 the view rectangle, 4 the battle mode. Other values read nothing more.
	 */
	public static void applyStatusUpdate(final Packet packet) {
		try {
			byte id;
			if ((id = packet.reader().readByte()) == 0) {
				byte index = packet.reader().readByte();
				for (int i = 0; i < index; i++) {
					// Indices past the end of slotTable skip without reading their byte, so those
					// bytes stay unread in the stream.
					if (i >= BattleState.slotTable.length) {
						continue;
					}

					// Only column 1 of each row is written, widened from a signed byte.
					BattleState.slotTable[i][1] = (short) packet.reader()
							.readByte();
				}

				return;
			}

			if (id == 1) {
				byte index = packet.reader().readByte();
				for (int i = 0; i < index; i++) {
					final short owner = packet.reader().readShort();
					// This local shadows the static direction field, which is left unchanged.
					final byte direction = packet.reader().readByte();
					// Both fields are read before the lookup, so a missing unit doesn't shift the
					// records after it.
					final Player3 creature = Player3.find(owner,
							(byte) 1);
					if (creature != null) {
						creature.facing = direction;
					}
				}

				return;
			}

			if (id == 2) {
				final byte tag = packet.reader().readByte();
				final byte style = packet.reader().readByte();
				String name = packet.reader().readUTF();
				// A tag outside Strings.chatTags throws, and the exception is dropped silently.
				final ChatMessage2 entry = new ChatMessage2(name	+ ": " + Strings.chatTags[tag], style);
				BattleState.chatLog.add(entry, 0);
				return;
			}

			if (id == 3) {
				BattleState.viewX = packet.reader().readShort();
				BattleState.viewY = packet.reader().readShort();
				BattleState.viewW = packet.reader().readShort();
				BattleState.viewH = packet.reader().readShort();
				return;
			}

			if (id == 4) {
				BattleState.mode = packet.reader().readByte();
				return;
			}
		} catch (final Exception e) {
		}
	}

	public static void applyNotice(final Packet packet) {
		try {
			final short index = packet.reader().readShort();
			final String text = packet.reader().readUTF();
			// The text is stored under the decimal form of the index, e.g. index 7 under key "7",
			// before update is told of it.
			ItemTemplate2.names.put(index	+ "", text);
			ItemTemplate2.update(index, text);
		} catch (Exception e) {

		}
	}

	/**
	 * The new list is read in full before the old one is cleared, so a failed read leaves the old
	 * friends list untouched.
	 */
	public static void applyFriendList(final Packet packet) {
		try {
			final ObjectList friends = new ObjectList();
			final byte amount = packet.reader().readByte();
			for (int i = 0; i < amount; i++) {
				final FriendEntry entry = new FriendEntry();

				entry.name = packet.reader().readUTF();
				entry.level = packet.reader().readShort();
				entry.score = packet.reader().readInt();
				friends.add(entry);
			}
			BattleState.friends.clear();
			BattleState.friends = friends;
		} catch (final Exception e) {
		}
	}

	public static void applyPlayerInfo(final Packet packet) {
		try {
			// A new object replaces pendingAlert before it is filled, so a read that fails partway
			// leaves a partly filled object.
			GameScreen.pendingAlert = new FriendEntry();
			GameScreen.pendingAlert.id = packet.reader().readShort();
			GameScreen.pendingAlert.level = packet.reader().readShort();
			GameScreen.pendingAlert.name = packet.reader().readUTF();
			GameScreen.pendingAlert.info = packet.reader().readUTF();
			GameScreen.pendingAlert.rank = packet.reader().readShort();
			GameScreen.pendingAlert.kind = packet.reader().readByte();
			GameScreen.pendingAlert.flags = packet.reader().readByte();
			GameScreen.pendingAlert.exp = packet.reader().readInt();
		} catch (final Exception e) {
		}
	}

	/**
	 * Copies three status bytes onto a found, enabled unit; otherwise the bytes are not read.
	 */
	public static void applyUnitFlags(final Packet packet) {
		try {
			final short id = packet.reader().readShort();
			final byte kind = packet.reader().readByte();
			final Player3 creature = Player3.find(id, kind);
			if (creature == null || creature.isDisabled()) {
				return;
			}

			final byte codeA = packet.reader().readByte();
			final byte codeB = packet.reader().readByte();
			final byte codeC = packet.reader().readByte();
			creature.stateA = codeA;
			creature.stateB = codeB;
			creature.stateC = codeC;
		} catch (final Exception e) {
		}
	}

	/**
	 * Each record holds a short owner, short, byte and short. All are read before the null check,
	 * so records for unknown units are skipped without losing sync.
	 */
	public static void applyUnitUpdates(final Packet packet) {
		try {
			final byte amount = packet.reader().readByte();
			for (int i = 0; i < amount; i++) {
				final short owner = packet.reader().readShort();
				final Player3 creature = Player3.find(
						owner, (byte) 0);
				final short teamIndex = packet.reader().readShort();
				final byte clientId = packet.reader().readByte();
				final short state = packet.reader().readShort();
				if (creature == null) {
					continue;
				}

				creature.applyState(teamIndex, clientId, state);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets effect type and position on a kind-0 unit; when there is no such unit the three fields
	 * stay unread.
	 */
	public static void applyEffectState(final Packet packet) {
		try {
			final short id = packet.reader().readShort();
			final Player3 actor = Player3.find(
					id, (byte) 0);
			if (actor == null) {
				return;
			}

			actor.effectType = packet.reader().readByte();
			actor.effectX = packet.reader().readShort();
			actor.effectY = packet.reader().readShort();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Header: action code, owner short, target id and kind, a byte, and an int amount. A second
	 * group (unit id, kind, direction, int) is always read after the header, whatever happens to
	 * the target, and the switch then chooses the display.
	 */
	public static void handleBattleAction(final Packet packet) {
		try {
			final byte code = packet.reader().readByte();
			final short owner = packet.reader().readShort();
			final short targetId = packet.reader().readShort();
			final byte targetKind = packet.reader().readByte();
			final byte review = packet.reader().readByte();
			final int amount = packet.reader().readInt();
			Player3 target = Player3.find(targetId, targetKind);
			// Code 11 skips the shared effect; for any other code a found target gets effect 143
			// drawn 50 px above it.
			if (target != null && code != 11) {
				GameScreen.addEffectSimple((short) 143, code, target.posX,
						target.posY - 50, (byte) 0, target);
				if (target == GameScreen.localPlayer) {
					Item buff;
					// The buff id is the code plus 400, e.g. code 5 gives 405, with a value of
					// 1500.
					BattleState.add(buff = new UnitActor((short) (code + 400),
							code, 1500));
					// The owner short is scaled by 1000, e.g. 3 becomes 3000; even 32767 gives
					// 32767000, well within int range.
					Player2.applyBuff(buff.itemId, owner * 1000, true,
							(byte) 0);
				}
			}

			final short serverId = packet.reader().readShort();
			final byte kind = packet.reader().readByte();
			final byte direction = packet.reader().readByte();
			final int customId = packet.reader().readInt();
			Player3 unit = Player3.find(serverId, kind);
			UnitEffect effect;
			switch (code) {
			case 0:
				if (target != null) {
					// The int amount is cast to short, so values outside ±32767 wrap around.
					effect = new UnitEffect(target,
							(short) 11, (short) amount);
					target.effectList.add(effect);
				}
				break;
			case 5:
				if (target != null) {
					effect = new UnitEffect(target,
							(short) 12, (short) amount);
					target.effectList.add(effect);
				}
				break;
			case 3:
				if (unit != null) {
					// customId is negated for the notice, e.g. 250 becomes -250. Code 3 uses style
					// 22, while code 4 below uses 21.
					GameScreen.addNotice(-customId, 0, unit.posX, unit.posY
							- unit.height, (byte) 22);
				}
				break;
			case 1:
				if (target != null) {
					GameScreen.addNotice(amount, 0, target.posX, target.posY
							- target.height, (byte) 21);
				}
				break;
			case 4:
				if (unit != null) {
					GameScreen.addNotice(-customId, 0, unit.posX, unit.posY
							- unit.height, (byte) 21);
				}
				break;
			case 6:
				if (target != null) {
					GameScreen.addNotice(amount, 0, target.posX, target.posY
							- target.height, (byte) 21);
				}
				break;
			case 11:
				if (target != null) {
					GameScreen.addNotice(amount, 0, target.posX, target.posY
							- target.height, (byte) 21);
				}
				break;
			case 2:
			case 10:
				if (unit != null) {
					unit.hit(direction, (short) customId);
				}
				break;
			case 8:
			case 9:
				// For codes 8 and 9 every attribute of kind 1 is zeroed, but only when the target
				// is the local player.
				if (target != null && target == GameScreen.localPlayer) {
					for (final Enumeration params = Player2.attriTable
							.keys(); params.hasMoreElements();) {
						final String key = (String) params.nextElement();
						final Variable attri = (Variable) Player2.attriTable
								.get(key);
						if (attri.kind == 1) {
							attri.amount = 0;
						}
					}
				}
				break;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the 20-slot summons array on first use. Scanning from slot 0, the first empty slot
	 * gets a new actor (id kind+400), but a slot met earlier with the same kind only has its slot
	 * byte updated. When all 20 slots hold other kinds, nothing changes.
	 */
	public static void applyLpContribution(final Packet packet) {
		try {
			if (BattleState.summons == null) {
				BattleState.summons = new UnitActor[20];
			}
			final byte kind = packet.reader().readByte();
			final byte slot = packet.reader().readByte();

			for (int i = 0; i < BattleState.summons.length; i++) {
				if (BattleState.summons[i] == null) {
					BattleState.summons[i] = new UnitActor((short) (kind + 400),
							kind, 1500);
					BattleState.summons[i].slot = slot;
					// Kinds 9 and 10 start with state code 1; all others start with 6.
					if (BattleState.summons[i].kind == 9
							|| BattleState.summons[i].kind == 10) {
						BattleState.summons[i].stateCode = 1;
					} else {
						BattleState.summons[i].stateCode = 6;
					}
					return;
				} else if (BattleState.summons[i].kind == kind) {
					BattleState.summons[i].slot = slot;
					return;
				}
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * Mode 0 opens a new LuckyScreen, requests room 3 and resets the ball list. Modes 1–3 use that
	 * instance and list, so before a mode 0 they throw, and the exception is printed.
	 */
	public static void applyRoomState(final Packet packet) {
		try {
			byte mode;
			if ((mode = packet.reader().readByte()) == 0) {
				LuckyScreen.instance = new LuckyScreen();
				LuckyScreen.instance.enter(Game.game);
				LuckyScreen.instance.rewards = null;
				ClientState2.get().requestRoom((byte) 3);
				LuckyScreen.balls = new ObjectList();
			} else if (mode == 1 || mode == 2) {
				final byte amount = packet.reader().readByte();
				LuckyScreen.instance.luckyIndex = 0;
				// Exactly 9 rewards sets luckyIndex to 1; any other count sets 0.
				if (amount == 9) {
					LuckyScreen.instance.luckyIndex = 1;
				}
				LuckyScreen.instance.phase = 1;
				LuckyScreen.instance.timer = 0;
				final DialogOption[] rewards = new DialogOption[amount];
				// Rewards are filled from the last index down, so the first record on the wire
				// lands in the last slot: with 3 rewards they go to 2, 1, 0.
				for (int i = rewards.length - 1; i >= 0; i--) {
					final byte rank = packet.reader().readByte();
					final String name = packet.reader().readUTF();
					final short costMoney = packet.reader().readShort();
					final int value = packet.reader().readInt();
					final byte extra = packet.reader().readByte();
					rewards[i] = new DialogOption((short) i, rank, name, 0, 0,
							costMoney, extra);
					rewards[i].value = value;
				}
				LuckyScreen.instance.setRewards(rewards);
			} else if (mode == 3) {
				LuckyScreen.balls.clear();
				final byte amount = packet.reader().readByte();
				for (short i = 0; i < amount; i++) {
					final byte rank = packet.reader().readByte();
					final short costMoney = packet.reader().readShort();
					// Each ball gets its loop index as the third Item argument.
					final Item ball = new Item(rank, costMoney, i);
					LuckyScreen.balls.add(ball);
				}
				LuckyScreen.instance.layoutBalls();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mode 0 opens a LuckyWheelScene titled from the packet, requests trade 1 and resets the
	 * shared LuckyScreen.balls list. Mode 1 refills that list, and mode 2 selects a ball by byte.
	 */
	public static void applyTradeState(final Packet packet) {
		try {
			byte mode;
			if ((mode = packet.reader().readByte()) == 0) {
				LuckyWheelScene.instance = new LuckyWheelScene();
				LuckyWheelScene.instance.title = packet.reader().readUTF();
				LuckyWheelScene.instance.enter(Game.game);
				LuckyWheelScene.instance.rewards = null;
				ClientState2.get().requestTrade((byte) 1);
				LuckyScreen.balls = new ObjectList();
			} else if (mode == 1) {
				LuckyScreen.balls.clear();
				final byte amount = packet.reader().readByte();
				final byte[] opened = new byte[amount];
				for (short i = 0; i < amount; i++) {
					final byte slot = packet.reader().readByte();
					final byte rank = packet.reader().readByte();
					final short id = packet.reader().readShort();
					final int value = packet.reader().readInt();
					final Item ball = new Item(rank, id, slot, value);
					LuckyScreen.balls.add(ball);
					// Each record ends with an opened flag, kept in a parallel array at the same
					// index as its ball.
					opened[i] = packet.reader().readByte();
				}
				LuckyWheelScene.instance.setOpenedFlags(opened);
				LuckyWheelScene.instance.layoutBalls();
			} else if (mode == 2) {
				final byte selected = packet.reader().readByte();
				LuckyWheelScene.instance.select(selected);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Consumes one UTF string and discards it.
	 */
	public static void skipText(final Packet packet) {
		try {
			packet.reader().readUTF();
		} catch (final Exception e) {
		}
	}

	/**
	 * Consumes one byte and discards it.
	 */
	public static void skipByte(final Packet packet) {
		try {
			packet.reader().readByte();
		} catch (final Exception e) {
		}
	}

	/**
	 * Reads a byte into direction and then a string into authToken, in that order.
	 */
	public static void setServerInfo(final Packet packet) {
		try {
			direction = packet.reader().readByte();
			authToken = packet.reader().readUTF();
		} catch (final Exception e) {
		}
	}

}
