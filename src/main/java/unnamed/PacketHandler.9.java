/*
 * Decodes incoming server messages and applies them to shared static game state. These areas are
 * covered: the lobby roster, map loading, account and currency info, base stats, the group panel
 * with its members and chat, an item-slot dialog and the buff list. Each handler reads a leading
 * type byte from the message stream and switches on it. It then reads the remaining fields in the
 * exact order the server wrote them, so one misread field shifts every later field. Errors are
 * caught inside each handler and printed, or silently dropped in two of them. A message that fails
 * mid-read therefore leaves whatever it had already applied.
 */
package unnamed;

import com.silvershield.onepiece.GameMidlet;

import java.io.IOException;

/**
 * Two handlers are instance methods: the dialog in the item-slot handler passes this instance to
 * its attributes.
 */
public final class PacketHandler extends BaseCanvas {
	public NetMessage currentMessage = null;
	public short pendingFlag = 0;
	public static byte mode;
	public static boolean ready;
	private static short lastIndex;
	public static int count;
	private static byte[] buffer;
	/**
	 * Overwritten by the short that follows the mode byte of every lobby update.
	 */
	public static short counter;
	/**
	 * Holds one loader per length-prefixed block from the two map-loading cases, and is set to
	 * null by every notice case of that handler.
	 */
	public static ResourceLoader[] entries;
	/**
	 * Records the item id placed in slot index 0 by the item-slot handler.
	 */
	private static short slotX;
	/**
	 * Records the item id placed in slot index 1 by the item-slot handler.
	 */
	private static short resetTimer;
	/**
	 * Set from the byte that follows the title in type 3 of the item-slot handler.
	 */
	public static byte flag;
	public static int counter2;
	public static byte mode2;
	/**
	 * Each mode first reads the mode byte and a short into counter. Mode 0 rebuilds the roster,
	 * modes 1 and 3 set the state of one member to 1 or 2, and mode 2 empties the roster and shows
	 * a reason.
	 */
	public static void handleLobbyUpdate(NetMessage netmessage) {
		// This local hides the static field of the same name, so the static mode is not changed
		// here.
		byte mode;
		try{
			mode = netmessage.input().readByte();
			counter = netmessage.input().readShort();
			switch (mode) {
			case 0 :
				// Cleared before the rebuild so that it reflects only the owner in the new roster.
				Party.hasSelf = false;
				Party.members.clear();
				String title = netmessage.input().readUTF();
				// A signed byte, so wire values of 128 and above read as negative and the loop
				// adds no members.
				byte count = netmessage.input().readByte();
				for (int i = 0; i < count; i++) {
					short id = netmessage.input().readShort();
					Player3 member = new Player3(id);
					// Java evaluates arguments left to right, so the name is read before the
					// short, which matches the wire order.
					member.init(netmessage.input().readUTF(), netmessage.input().readShort(), (byte) 0, (byte) 0);
					// the first entry is the lobby owner
					if (i == 0) {
						member.state = 1;
						if (member.id == GameScreen.localPlayer.objectId) {
							Party.hasSelf = true;
						}
					}
					Party.members.add(member);
				}
				// The new Party receives the same Party.members list that was just filled.
				Party.current = new Party((byte) -4, Party.members, title);
				Party.current.open(Game.mainTab);
				break;
			case 1 :
				short targetId = netmessage.input().readShort();
				if (Party.members != null) {
					for (int i = 0; i < Party.members.size(); i++) {
						Player3 targetMember = (Player3) Party.members.get(i);
						if (targetMember.id == targetId) {
							targetMember.state = 1;
							// Returns on the first id match, so only one entry is changed even if
							// ids repeat.
							return;
						}
					}
				}
				break;
			case 2 :
				String reason = netmessage.input().readUTF();
				Party.members.clear();
				// The main tab is reset only when another screen is in front, and this happens
				// before the reason is shown.
				if (Game.currentScreen != Game.mainTab) {
					Game.mainTab.reset();
				}
				Game.showMessage(reason);
				break;
			case 3 :
				short leaverId = netmessage.input().readShort();
				if (Party.members != null) {
					for (int i = 0; i < Party.members.size(); i++) {
						Player3 leaverMember = (Player3) Party.members.get(i);
						if (leaverMember.id == leaverId) {
							leaverMember.state = 2;
							return;
						}
					}
				}
				break;
			}
		} catch (Exception exception) { exception.printStackTrace(); }
	}
	
	/**
	 * Types 0 and 3 load resource blocks and a duration. Types 1 and 2 show a notice and set the
	 * Background state. Types 4 and 5 show a notice and set the Cutscene state.
	 */
	public static void handleMapLoad(NetMessage netmessage) {
		try{
		byte type;
		switch (type = netmessage.input().readByte()) {
		case 0 :
			// Signed byte: a wire value such as 0x90 reads as -112, and allocating the array then
			// throws NegativeArraySizeException, which is caught and printed.
			byte entryCount = netmessage.input().readByte();
			Background.setState((byte) 0);
			entries = new ResourceLoader[entryCount];
				
			for (int i = 0; i < entryCount; i++) {
				byte data[] = readBlock(netmessage);
				entries[i] = ResourceLoader.load(data);
			}
			// The duration follows the last block, so every block must be fully consumed before it
			// is read.
			Background.duration = netmessage.input().readInt();
			Background.title = Game.loadStage;
			// Every case in this switch resets mapIndex to -1.
			Player2.mapIndex = -1;
			Background.progress = 0;
			break;
		case 1 :
			entries = null;
			ShipState.showMessage(Strings.disconnectNotice, Icons.noticeIcon);
			Player2.mapIndex = -1;
			Background.setState((byte) 1);
			break;
		case 2 :
			entries = null;
			ShipState.showMessage(Strings.kickNotice, Icons.noticeIcon);
			Player2.mapIndex = -1;
			Background.setState((byte) 2);
			break;
		case 3 :
			byte entryCount2 = netmessage.input().readByte();
			// Same layout as type 0, but this case sets the move mode instead of Background state
			// 0.
			GameScreen.localPlayer.moveMode = 1;
			entries = new ResourceLoader[entryCount2];
			for (int i = 0; i < entryCount2; i++) {
				byte[] data = readBlock(netmessage);
				entries[i] = ResourceLoader.load(data);
			}
			Background.duration = netmessage.input().readInt();
			Background.title = Game.loadStage;
			Player2.mapIndex = -1;
			Background.progress = 0;
			break;
		case 5 :
			entries = null;
			ShipState.showMessage(Strings.banNotice, Icons.noticeIcon);
			Player2.mapIndex = -1;
			Cutscene.setState((byte) 3);
			break;
		case 4 :
			entries = null;
			ShipState.showMessage(Strings.timeoutNotice, Icons.noticeIcon);
			Player2.mapIndex = -1;
			Cutscene.setState((byte) 2);
			break;
		}
		} catch (Exception ex) { ex.printStackTrace(); }
	}

	/**
	 * Reads an int length and then that many bytes. The length is checked against the bytes still
	 * available, so with 4 bytes left a length of 10 throws IOException before any allocation.
	 * Negative lengths are rejected the same way.
	 */
	private static byte[] readBlock(NetMessage netmessage) throws IOException {
		int length = netmessage.input().readInt();
		if (length < 0 || length > netmessage.input().available()) {
			throw new IOException("Invalid block length: " + length);
		}
		byte[] data = new byte[length];
		netmessage.input().read(data);
		return data;
	}

	/**
	 * Types 0 and 2 share one body and store the type itself as the kind. Type 1 sets the two
	 * currency values. Type 3 fills the alternate record. Types 4 and 5 set id, rank and tier on
	 * the main record.
	 */
	public static void handleAccountInfo(NetMessage netmessage) {
		try{
		byte type = netmessage.input().readByte();
		switch (type) {
		case 0 :
		case 2 :
			short i = netmessage.input().readShort();
			String s = netmessage.input().readUTF();
			ShipState.main.setId(i);
			ShipState.main.name = s;
			ShipState.main.kind = type;
			break;
		case 1 :
			ShipState.gold = netmessage.input().readInt();
			ShipState.silver = netmessage.input().readInt();
			break;
		case 3 :
			short id = netmessage.input().readShort();
			String name = netmessage.input().readUTF();
			ShipState.alt.setId(id);
			ShipState.alt.name = name;
			ShipState.alt.kind = type;
			break;
		case 4 :
			ShipState.main.kind = type;
			
			short id1 = netmessage.input().readShort();
			byte mainRank = netmessage.input().readByte();
			byte mainValue = netmessage.input().readByte();
			ShipState.main.setId(id1);
			ShipState.main.rank = mainRank;
			ShipState.main.tier = mainValue;
			break;
		case 5 :
			// kind 5 is only kept for clients at level 300 or above, others fall back to kind 4
			if( Config.clientLevel >= 300 )
			{
				// Spectator mode is switched on only in this branch; the lower-level branch leaves
				// it as it was.
				GameScreen.spectatorMode = true;
				ShipState.main.kind = type;
			}
			else
				ShipState.main.kind = 4;
			
			// Reading continues identically for both levels, so the wire layout does not depend on
			// the client level.
			short id2 = netmessage.input().readShort();
			byte rank = netmessage.input().readByte();
			byte value = netmessage.input().readByte();
			ShipState.main.setId(id2);
			ShipState.main.rank = rank;
			ShipState.main.tier = value;
			// Type 5 carries one byte more than type 4.
			ShipState.tier = netmessage.input().readByte();
			break;
		}
		}catch(Exception ex) { ex.printStackTrace(); }
	}

	/**
	 * Reads three shorts. updateBonus is called between the second and third reads, before
	 * levelBonus is replaced. Any failure is swallowed without output.
	 */
	public static void handleStatsUpdate(NetMessage netmessage) {
		try{
		Player2.baseStat = netmessage.input().readShort();
		Player2.bonusA = netmessage.input().readShort();
		Player2.updateBonus();
		Player2.levelBonus = netmessage.input().readShort();
		}catch(Exception ex) {}
	}
	/**
	 * Most types act on the local player's group info (statusEffect) or the group panel. Types 1
	 * to 4 find no group info, send event 9 and return without reading the rest. Several later
	 * types return early when the info or the panel is absent. Unknown types are ignored.
	 */
	public final void handlePlayerUpdate(NetMessage netmessage) {
		byte type;
		try {
			switch (type = netmessage.input().readByte()) {
			case 0 :
				// Creates the group info on first use and afterwards only overwrites its id and
				// name.
				if (GameScreen.localPlayer.statusEffect == null) {
					GameScreen.localPlayer.statusEffect = new StatusEffect(netmessage.input().readShort(), netmessage.input().readUTF());
				} else {
					GameScreen.localPlayer.statusEffect.id = netmessage.input().readShort();
					GameScreen.localPlayer.statusEffect.name = netmessage.input().readUTF();
				}
				break;
			case 1 :
				if (GameScreen.localPlayer.statusEffect == null) {
					EventBus.instance().send((byte) 9, "", 0, (byte) 0);
					return;
				}
				String s = netmessage.input().readUTF();
				byte kind = netmessage.input().readByte();
				Player3 member = TabbedPanel.findByName(s);
				if (member != null) {
					member.rank = kind;
					// compareTo equal to 0 means this is the local player, so that player's rank
					// is mirrored into selfRank.
					if (member.name.compareTo(GameScreen.localPlayer.displayName) == 0) {
						Player2.selfRank = kind;
					}
				}
				break;
			case 2 :
				if (GameScreen.localPlayer.statusEffect == null) {
					EventBus.instance().send((byte) 9, "", 0, (byte) 0);
					return;
				}
				// The first short is stored in level, the name in title and the second short in
				// width; all eight fields are read before any is stored.
				short partner = netmessage.input().readShort();
				String partnerName = netmessage.input().readUTF();

				short level = netmessage.input().readShort();
				int goldValue = netmessage.input().readInt();
				int hpValue = netmessage.input().readInt();
				byte kindValue = netmessage.input().readByte();
				byte flagsValue = netmessage.input().readByte();
				int mpValue = netmessage.input().readInt();
				String rawMessage = netmessage.input().readUTF();
				GameScreen.localPlayer.statusEffect.level = partner;
				GameScreen.localPlayer.statusEffect.title = partnerName;
				GameScreen.localPlayer.statusEffect.width = level;
				GameScreen.localPlayer.statusEffect.gold = goldValue;
				GameScreen.localPlayer.statusEffect.hp = hpValue;
				GameScreen.localPlayer.statusEffect.kind = kindValue;
				GameScreen.localPlayer.statusEffect.flags = flagsValue;
				GameScreen.localPlayer.statusEffect.mp = mpValue;
				GameScreen.localPlayer.statusEffect.message = GameMidlet.formatText(rawMessage);
				// The panel is built once, opened only while tabState is 0, and then marked as
				// open.
				if (Player2.tabState == 0) {
					if (Game.tabbedPanel == null) {
						Game.tabbedPanel = new TabbedPanel(GameScreen.localPlayer.statusEffect);
					}
					Game.tabbedPanel.open(Game.mainTab);
					Player2.tabState = 1;
				}
				// These two fields come after the message text on the wire, so they are read after
				// the panel has been opened.
				GameScreen.localPlayer.statusEffect.grade = netmessage.input().readByte();
				GameScreen.localPlayer.statusEffect.score = netmessage.input().readInt();
				break;
			case 3 :
				if (GameScreen.localPlayer.statusEffect == null) {
					EventBus.instance().send((byte) 9, "", 0, (byte) 0);
					return;
				}
				// Signed count: a negative value reads no records but still sets the timer.
				byte recordCount = netmessage.input().readByte();
				for (int i = 0; i < recordCount; i++) {
					readCharacterRecord(netmessage);
				}
				HeaderBar.timer = 10;
				break;
			case 4 :
				if (GameScreen.localPlayer.statusEffect == null) {
					EventBus.instance().send((byte) 9, "", 0, (byte) 0);
					return;
				}
				short primary = netmessage.input().readShort();
				short secondary = netmessage.input().readShort();
				// The slot count is fixed at five shorts, regardless of any length on the wire.
				short slots[] = new short[5];
				for (int i = 0; i < slots.length; i++) {
					slots[i] = netmessage.input().readShort();
				}
				GameScreen.localPlayer.statusEffect.secondaryValue = secondary;
				GameScreen.localPlayer.statusEffect.primaryValue = primary;
				GameScreen.localPlayer.statusEffect.slots = slots;
				break;
			
			case 5 :
				Character vital = Character.findById(netmessage.input().readShort(), (byte) 0);
				// When no character matches, the remaining fields are left unread and the rest of
				// the message is ignored.
				if (vital != null) {
					short rank = netmessage.input().readShort();
					short kindState = netmessage.input().readShort();
					byte stateFlag = netmessage.input().readByte();
					if (vital.statusEffect == null) {
						vital.statusEffect = new StatusEffect(rank, kindState, stateFlag);
					} else {
						vital.statusEffect.id = rank;
						vital.statusEffect.level = kindState;
						vital.statusEffect.state = stateFlag;
					}
					if (vital == GameScreen.localPlayer) {
						Player2.selfRank = stateFlag;
					}
					byte flagValue = netmessage.input().readByte();
					vital.statusEffect.flag = flagValue;
				}
				// Runs for a found character even when its group info was just created.
				if (vital != null && vital.pet != null) {
					vital.pet.update();
				}
				break;
			case 7 :
				// Left-to-right evaluation reads the int before the string.
				Player3.notify(netmessage.input().readInt(), (byte) 6, netmessage.input().readUTF(), Strings.noticeTitle, 0, 0);
				break;
			case 8 :
				if (GameScreen.localPlayer.statusEffect == null || Game.tabbedPanel == null) {
					return;
				}
				readChatMessage(netmessage, 0);
				Game.tabbedPanel.selectItem(Game.tabbedPanel.mainList);
				break;
			case 9 :
				if (GameScreen.localPlayer.statusEffect == null || Game.tabbedPanel == null) {
					return;
				}
				// Clears the stored messages, then reads a short count of records through
				// readChatMessage with target 0.
				GameScreen.localPlayer.statusEffect.messages.clear();
				short messageCount = netmessage.input().readShort();
				for (int i = 0; i < messageCount; i++) {
					readChatMessage(netmessage, 0);
				}
				break;
			case 10 :
				short targetId = netmessage.input().readShort();
				Character character = Character.findById(targetId, (byte) 0);
				if (character != null && character.statusEffect != null) {
					character.statusEffect = null;
				}
				// A null character never equals the local player, so the panel is torn down only
				// when the local player lost the group while the panel screen is showing.
				if (character == GameScreen.localPlayer && Game.currentScreen == Game.tabbedPanel) {
					Game.mainTab.reset();
					Game.tabbedPanel = null;
					Player2.tabState = -1;
				}
				break;
			case 11 :
				if (GameScreen.localPlayer.statusEffect == null || Game.tabbedPanel == null) {
					return;
				}
				short removeId = netmessage.input().readShort();
				Tab tab = Game.tabbedPanel.mainList;
				int found = 0;
				// matching entries are contiguous, so stop after the first run
				for (int i = 0; i < tab.items.size(); i++) {
					Item3 item = (Item3) tab.items.get(i);
					if (item.id == removeId) {
						tab.items.remove(i);
						// Steps back so that the element shifted into this index is examined next.
						i--;
						found = 1;
					} else if (found != 0) {
						break;
					}
				}
				int visibleHeight = tab.viewHeight;
				if (tab.header != null) {
					visibleHeight -= tab.header.height;
				}
				// Example: 10 items at rowHeight 20 with viewHeight 150 and a 30-high header give
				// 200 - 120 = 80. When the result is not positive, scroll.max keeps its old value.
				tab.contentHeight = tab.items.size() * Game.rowHeight - visibleHeight;
				if (tab.contentHeight > 0 && tab.contentHeight != tab.scroll.max) {
					tab.scroll.max = tab.contentHeight;
				}
				break;
			case 12 :
				if (GameScreen.localPlayer.statusEffect == null || Game.tabbedPanel == null) {
					return;
				}
				byte action;
				// Action 0 adds or updates a member record and action 1 removes one by name. Any
				// other action only reselects the status bar.
				if ((action = netmessage.input().readByte()) == 0) {
					readCharacterRecord(netmessage);
				} else if (action == 1) {
					String name = netmessage.input().readUTF();
					TabbedPanel.removeByName(name);
				}
				Game.tabbedPanel.selectItem(Game.tabbedPanel.statusBar);
				break;
			case 13 :
				int wealth = netmessage.input().readInt();
				ScreenView.listView.setOffset(wealth);
				int hpAmount = netmessage.input().readInt();
				// The hp value is applied only if the local player has an entry in the panel.
				Player3 player = TabbedPanel.findById(GameScreen.localPlayer.objectId);
				if (player != null) {
					player.hp = hpAmount;
				}
				break;
			case 14 :
				if (GameScreen.localPlayer.statusEffect == null || Game.tabbedPanel == null) {
					return;
				}
				String s1 = netmessage.input().readUTF();
				GameScreen.localPlayer.statusEffect.message = s1;
				// The text is laid out to the detail panel's height less 6.
				Game.tabbedPanel.detailPanel.setText(s1, Game.tabbedPanel.detailPanel.height - 6);
				Game.tabbedPanel.selectItem(Game.tabbedPanel.detailPanel);
				break;
			case 15 :
				short keys[] = new short[5];
				for (int i = 0; i < 5; i++) {
					keys[i] = netmessage.input().readShort();
				}
                                // Only the first five bars receive keys, and any bars after them
                                // keep their keys.
                                for (int i = 0; i < Player2.itemBars.length; i++) {
					Slot slot = Player2.itemBars[i];
					if (i < keys.length) {
						slot.key = keys[i];
					}

				}
				break;
			case 16 :
				if (GameScreen.localPlayer.statusEffect == null) {
					return;
				}
				GameScreen.localPlayer.statusEffect.rank = netmessage.input().readByte();
				GameScreen.localPlayer.statusEffect.gold = netmessage.input().readInt();
				break;
			case 17 :
				if (GameScreen.localPlayer.statusEffect == null) {
					return;
				}
				GameScreen.localPlayer.statusEffect.exp = netmessage.input().readInt();
				GameScreen.localPlayer.statusEffect.expNext = netmessage.input().readInt();
				break;
			case 19 :
				readUpdate(netmessage, Player2.invenClan, (byte) 110);
				break;
			case 20 :
				if (GameScreen.localPlayer.statusEffect == null || Game.tabbedPanel == null) {
					return;
				}
				Game.tabbedPanel.footer.items.clear();
				// Reads chat records until the stream reports no bytes available, so these records
				// must fill the rest of the message.
				for (; netmessage.input().available() > 0; readChatMessage(netmessage, 1)) {
					;
				}
				Game.tabbedPanel.selectItem(Game.tabbedPanel.footer);
				break;
			case 21 :
				String message = netmessage.input().readUTF();
				if( Game.currentScreen == Game.chatScreen  )
				    Game.mainTab.reset();
				Game.showMessage( message );
				break;

			default :
				return;
			}
		} catch (Exception exception) {
			exception.printStackTrace();	
		}
	}
	
	/**
	 * Record layout: id short, name, icon short, rank byte, hp short, two position shorts, three
	 * attribute shorts, state byte. An existing member is matched by name and keeps its original
	 * id. Only new members are appended to the group's member list, which therefore must exist.
	 */
	private static void readCharacterRecord(NetMessage netmessage) {
		try{
		boolean flag = false;
		short id = netmessage.input().readShort();
		String name = netmessage.input().readUTF();
		Player3 player = TabbedPanel.findByName(name);
		if (player == null) {
			player = new Player3(id);
			flag = true;
		}
		short iconId = netmessage.input().readShort();
		byte rank = netmessage.input().readByte();
		short hp = netmessage.input().readShort();
		short stat1 = netmessage.input().readShort();
		short state = netmessage.input().readShort();
		player.name = name;
		player.icon = iconId;
		player.rank = rank;
		player.hp = hp;
		player.lastX = stat1;
		player.lastY = state;
		short attr1 = netmessage.input().readShort();
		short attr2 = netmessage.input().readShort();
		short attr3 = netmessage.input().readShort();
		player.stat1 = attr1;
		player.stat2 = attr2;
		player.stat3 = attr3;
		player.state = netmessage.input().readByte();
		if (flag) {
			GameScreen.localPlayer.statusEffect.members.add(player);
		}
		if (name.compareTo(GameScreen.localPlayer.displayName) == 0) {
			Player2.selfRank = player.rank;
			
		}
		// The status bar is rebuilt only when the panel exists; the record is applied either way.
		if (Game.tabbedPanel == null) {
			return;
		}
		Game.tabbedPanel.statusBar.rebuild();
		}catch(Exception ex) {ex.printStackTrace(); }
	}

	/**
	 * Reads one chat record: kind byte, message id, sender id, name, text and a long time. Target
	 * 0 adds it to the main list styled by kind. Target 1 adds wrapped lines to the footer.
	 */
	private static void readChatMessage(NetMessage netmessage, int i) {
		try{
		byte kind = netmessage.input().readByte();
		short messageId = netmessage.input().readShort();
		short senderId = netmessage.input().readShort();
		String name = netmessage.input().readUTF();
		String text = netmessage.input().readUTF();
		// Stored relative to Game.timeBase rather than as the raw wire value.
		long time = netmessage.input().readLong() - Game.timeBase;
		
		if (i == 0) {
			Tab tab = Game.tabbedPanel.mainList;
			Player3 sender = TabbedPanel.findByName(name);
			// Stays empty when the sender is not found in the panel.
			String rankName = "";
			if (sender != null) {
				rankName = Player3.rankName(sender.rank);
			}
			if (kind == -1) {
				// The sender id decides the row style: 1 for the local player's own lines, 0 for
				// others.
				if (senderId == GameScreen.localPlayer.objectId) {
					tab.add(messageId, text, name, rankName, (byte) 1, (byte) -1, senderId, time);
				} else {
					tab.add(messageId, text, name, rankName, (byte) 0, (byte) -1, senderId, time);
				}
			} else if (kind == 1) {
				tab.add(messageId, text, name, "", (byte) 3, (byte) 1, senderId, time);
			} else if (kind == -2) {
				tab.add(messageId, text, name, "", (byte) 2, (byte) -1, senderId, time);
			} else if (kind == -3) {
				// For this kind, the system sender label takes the name's place and the sender
				// name goes into the rank slot.
				tab.add(messageId, text, Strings.systemSender, name, (byte) 3, (byte) -1, senderId, time);
			} else if (kind == -4) {
				tab.add(messageId, text, name, rankName, (byte) 5, (byte) -1, senderId, time);
			}
		} else if (i == 1) {
			Tab tab = Game.tabbedPanel.footer;
			TabbedPanel.findByName(name);
			int lineKind = 9;
			// Empty text adds nothing, but the record has already been consumed from the stream.
			if (text.length() > 0) {
				Item3 items[] = null;
				// The name forms the first line, and the whole text is wrapped to the chat width
				// less 12.
				String fullText = (new StringBuffer(String.valueOf(name))).append("\n").append(text).toString();
				String lines[];
				if ((items = Tab.buildItems(lines = Icons.font.wrap(fullText,	Game.chatArea.width - 12), (byte) 0)) != null) {
					for (int k = 0; k < items.length; k++) {
						if (k == 0) {
							// Example: three wrapped items give lines = 4, which counts the time
							// row appended below them.
							items[0].lines = (byte) (items.length + 1);
							items[0].kind = lineKind;
						}
						tab.items.add(items[k]);
					}
					Item3 timeItem;
					(timeItem = new Item3("", (byte) 0)).time = time;
					timeItem.init();
					tab.items.add(timeItem);
				}
				tab.refresh();
				if (tab.contentHeight > 0) {
					// Scrolls by the wrapped line count only once the content is taller than the
					// view.
					tab.scrollTo(lines.length, (byte) 1);
				}
			}
		}
		}catch(Exception ex) {ex.printStackTrace(); }
	}

	public final void handleGuildInvite(NetMessage netmessage) {
		try {
			byte type;
			// Any non-zero type first makes sure a kind-7 state exists, so types 2 and 3 can write
			// to it. Type 0 always replaces it with a new one and opens it.
			if ((type = netmessage.input().readByte()) != 0) {
				if (ShopState.current == null) {
					ShopState.current = new ShopState((byte) 7);
				}
			}
			switch (type) {
			case 0 :
				ShopState.current = new ShopState((byte) 7);
				ShopState.current.open(Game.mainTab);
				break;
			case 1 :
				byte slotIndex = netmessage.input().readByte();
				short itemId = netmessage.input().readShort();
				Item2 item = Item2.find((byte) 3, itemId, Player2.inventory);
				// The item must be in the inventory under category 3 and the index must be within
				// MenuState.slots. Otherwise the fields are consumed and nothing changes.
				if (item != null && slotIndex >= 0 && slotIndex < MenuState.slots.length) {
					if (slotIndex == 0) {
						slotX = itemId;
					} else if (slotIndex == 1) {
						resetTimer = itemId;
					}
					// Builds a separate entry from the found item's template, amount, level and
					// quality, with 1 in the fourth argument.
					Item2 ref = new Item2((byte) 3, item.templateId, item.amount, (short) 1, item.level, item.quality);
					MenuState.slots[slotIndex] = ref;
				}
				break;
			case 2 :
				ShopState.current.amount = netmessage.input().readShort();
				ObjectList attributes = new ObjectList();
				Attribute yesAttr;
				(yesAttr = new Attribute(new StringBuffer(String.valueOf(ShopState.current.amount)).toString(), 4, this)).setStyle(alignMode, 1, 1, 0);
				attributes.add(yesAttr);
				Attribute cancelAttr;
				cancelAttr = new Attribute(Strings.cancel, 1, 0, this);
				attributes.add(cancelAttr);
				// The prompt joins the prefix, the amount and the question text, then a question
				// mark; its two choices are the amount and cancel.
				Game.showDialog((new StringBuffer(String.valueOf(Strings.guildInvitePrefix))).append(ShopState.current.amount).append(" ").append(Strings.question).append("?").toString(), attributes, false);
				break;
			case 3 :
				String title = netmessage.input().readUTF();
				ShopState.current.title = title;
				flag = netmessage.input().readByte();
				ShopState.current.state = 1;
				break;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Type 0 appends a buff. Types 1 to 3 act on the first buff whose slotType matches: they
	 * update its values, set state 1 with a delay, or set state 3. Failures are swallowed without
	 * output.
	 */
	public static void handleBuffUpdate(NetMessage netmessage) {
		try {
			byte type;
			switch (type = netmessage.input().readByte()) {
			case 0 :
				byte buffType = netmessage.input().readByte();
				int dmg = netmessage.input().readInt();
				int xp = netmessage.input().readInt();
				Buff buff;
				(buff = new Buff(buffType)).startValue = dmg;
				buff.targetValue = xp;
				GameScreen.slotList.add(buff);
				 break;
			case 1 :
				byte updateType = netmessage.input().readByte();
				int dmg1 = netmessage.input().readInt();
				int xp1 = netmessage.input().readInt();
				for (int i = 0; i < GameScreen.slotList.size(); i++) {
					Buff current = (Buff) GameScreen.slotList.get(i);
					if (current.slotType == updateType) {
						current.currentValue = dmg1;
						current.updatedTarget = xp1;
						// Returning after the first match leaves any later buff of the same type
						// unchanged.
						return;
					}
				}
				break;
			case 2 :
				byte fadeType = netmessage.input().readByte();
				int delay = netmessage.input().readInt();
				for (int i = 0; i < GameScreen.slotList.size(); i++) {
					Buff current = (Buff) GameScreen.slotList.get(i);
					if (current.slotType == fadeType) {
						current.setState((byte) 1);
						current.delay = delay;
						return;
					}
				}
				 break;
			case 3 :
				byte removeType = netmessage.input().readByte();
				for (int i = 0; i < GameScreen.slotList.size(); i++) {
					Buff current = (Buff) GameScreen.slotList.get(i);
					if (current.slotType == removeType) {
						current.setState((byte) 3);
						return;
					}
				}
				 break;
			}
		} catch (Exception ex) {
		}
	}

}
