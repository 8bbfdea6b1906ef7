/*
 * Decodes server packets for several game features and writes the results into static state held
 * by other classes: party membership, a timed resource or cutscene sequence, friend and chat
 * details, player bonuses, clan events, a trade gauge and timed tasks. Most handlers read a
 * leading sub-type byte and then consume fields from packet.reader() in a fixed order, so each
 * read must match the sender's layout or every later field is misread. Each handler catches its
 * own exceptions, so a short or malformed packet ends decoding of that packet and keeps whatever
 * was already assigned. Clan handling shares two helpers, one for member records and one for
 * message records.
 */
package game5;

import game.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends PacketHandlerBase {

	public Packet currentPacket = null;
	public short sequence = 0;

	public static byte mode;
	public static boolean pending;
	private static short lastStatus;
	public static int count;
	private static byte[] buffer;

	/**
	 * Set from the second field of every map update, before the status switch, so it changes even
	 * when the status matches no case.
	 */
	public static short activeSlot;

	public static int pendingValue;
	/**
	 * Item id last placed in hotbar slot 0 by trade sub-op 1.
	 */
	private static short slot0Id;
	/**
	 * Item id last placed in hotbar slot 1 by trade sub-op 1.
	 */
	private static short selectedIndex;
	/**
	 * Byte read with the message in trade sub-op 3.
	 */
	public static byte lastState;

	public static byte direction;

	/**
	 * Filled by resource sync sub-types 0 and 3, one entry per length-prefixed chunk, and set to
	 * null by sub-types 1, 2, 4 and 5.
	 */
	public static ResourceLoader[] entries;

	/**
	 * Reads a status byte and a slot short, then dispatches on status: 0 rebuilds the whole party
	 * list, 1 and 3 mark one existing member by id with state 1 or 2, and 2 clears the list and
	 * shows a message. Any exception is swallowed, so an unknown status or a truncated packet
	 * leaves the party as far as it was updated.
	 */
	public static void handleMapUpdate(Packet packet) {
		// Read status
		try {
			byte status = packet.reader().readByte();
			activeSlot = packet.reader().readShort();

			switch (status) {
			// Case 0: Party update
			case 0:
				// Reset before rebuilding, so a repeated list neither duplicates members nor keeps
				// a leader flag from the previous party.
				Party.isLeader = false;
				Party.members.clear();

				String partyName = packet.reader().readUTF();
				byte partyMemberCount = packet.reader().readByte();

				for (int i = 0; i < partyMemberCount; i++) {
					short memberId = packet.reader().readShort();

					// Create the member entry
					GameObject member = new GameObject(memberId);
					// Java evaluates arguments left to right, so the name string is read before
					// the short, matching the wire order.
					member.setInfo(packet.reader().readUTF(), packet.reader().readShort(), (byte) 0,
							(byte) 0);

					// The first member is the party leader
					if (i == 0) {
						member.state = 1;
						// Check if the local player is the party leader
						if (member.id == (GameScreen.player.id)) {
							Party.isLeader = true;
						}
					}

					// Add to party member list
					Party.members.add(member);
				}

				// Create a new Party instance
				Party.current = new Party((byte) -4, Party.members, partyName);
				// The new party is shown on the main screen regardless of which screen is current.
				Party.current.show(Game.mainScreen);
				break;

			// Case 1: Party leader update
			case 1:
				short memberId = packet.reader().readShort();

				// Find the member and make them the leader
				if (Party.members != null) {
					// Only the first member with a matching id is changed; an id not in the list
					// changes nothing.
					for (int i = 0; i < Party.members.size(); i++) {
						GameObject member = (GameObject) Party
								.members.get(i);
						if (member.id == (memberId)) {
							member.state = 1;
							break;
						}
					}
				}
				break;

			// Case 2: Clear the party and show a message
			case 2:
				String disbandReason = packet.reader().readUTF();

				Party.members.clear();

				// Switches back to the main screen first so the message is shown over it.
				if (Game.currentScreen != Game.mainScreen) {
					Game.mainScreen.activate();
				}
				Game.showMessage(disbandReason);

				break;

			// Case 3: Set member state 2
			case 3:
				// Same lookup as case 1, but the match gets state 2 instead of the leader state 1.
				short removeMemberId = packet.reader().readShort();

				if (Party.members != null) {
					for (int i = 0; i < Party.members.size(); i++) {
						GameObject member = (GameObject) Party
								.members.get(i);
						if (member.id == (removeMemberId)) {
							member.state = 2;
							break;
						}
					}
				}

				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sub-types 0 and 3 load a list of length-prefixed chunks followed by an int duration; 1, 2, 4
	 * and 5 drop the entries, show an info line and move the background or cutscene to a new
	 * state. Every case resets Player2.requestState to -1.
	 */
	public static void handleResourceSync(Packet packet) {
		try {
			byte subType = packet.reader().readByte();

			switch (subType) {
			// Case 0: Resource list, background state 0
			case 0: {
				// Read entry (frame) count
				byte numFrames = packet.reader().readByte();

				// The background state is set before any chunk is read, so a failed chunk read
				// still leaves state 0 with a partial entries array.
				Background.setState((byte) 0);

				entries = new ResourceLoader[numFrames];

				for (int i = 0; i < numFrames; i++) {
					// Read chunk size, allocate the chunk and read chunk data
					byte[] chunk = readSizedChunk(packet);

					// Parse the frame
					entries[i] = ResourceLoader.load(chunk);
				}

				// Read duration
				Background.duration = packet.reader().readInt();
				// Stamping the start time with the arrival time and clearing elapsed makes the
				// duration count from when this packet is handled.
				Background.startTime = Game.time;
				Player2.requestState = -1;
				Background.elapsed = 0;
				break;
			}

			// Case 1
			case 1:
				// Release the entries
				entries = null;

				// Sub-types 1 and 2 differ only in the message shown and the background state set.
				ChatState.showInfo(Strings.syncStoppedText, Fonts.infoFont);

				Player2.requestState = -1;

				// Set background state 1
				Background.setState((byte) 1);
				break;

			// Case 2
			case 2:
				// Release the entries
				entries = null;

				ChatState.showInfo(Strings.syncEndedText, Fonts.infoFont);

				Player2.requestState = -1;

				// Set background state 2
				Background.setState((byte) 2);
				break;

			// Case 3: Resource list, player action state 1
			case 3: {
				// Read entry count
				byte numEntries = packet.reader().readByte();

				// Set actionState to 1
				GameScreen.player.actionState = 1;

				// Same layout as case 0, but it changes the player's action state instead of the
				// background state.
				entries = new ResourceLoader[numEntries];

				for (int i = 0; i < numEntries; i++) {
					// Read entry data
					byte[] entryData = readSizedChunk(packet);

					// Create and process the entry
					entries[i] = ResourceLoader.load(entryData);
				}

				// Read duration
				Background.duration = packet.reader().readInt();
				Background.startTime = Game.time;
				Player2.requestState = -1;
				Background.elapsed = 0;
				break;
			}

			// Case 5
			case 5:
				// Release the entries
				entries = null;

				ChatState.showInfo(Strings.cutsceneEndedText, Fonts.infoFont);

				Player2.requestState = -1;
				// Sub-type 5 moves the cutscene to state 3 and sub-type 4 to state 2, each with
				// its own message.
				Cutscene.setState((byte) 3);
				break;

			// Case 4
			case 4:
				// Release the entries
				entries = null;

				ChatState.showInfo(Strings.cutsceneStoppedText, Fonts.infoFont);

				Player2.requestState = -1;
				Cutscene.setState((byte) 2);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads an int length and that many bytes. The length is checked against the bytes still
	 * available before allocating, so a negative or oversized value fails early; for example a
	 * size of 10 with 6 bytes left throws, and the exception reaches the caller's catch, which
	 * abandons the rest of that packet.
	 */
	private static byte[] readSizedChunk(Packet packet) throws Exception {
		int size = packet.reader().readInt();
		if (size < 0 || size > packet.reader().available()) {
			throw new IllegalArgumentException("chunk size " + size);
		}
		byte[] data = new byte[size];
		packet.reader().read(data);
		return data;
	}

	/**
	 * Writes friend or player details into ChatState: sub-types 0, 2 and 3 carry an id and name, 1
	 * carries two counters, and 4 and 5 carry id, level and class, with 5 adding a request type.
	 */
	public static void handleFriendInfo(Packet packet) {
		try {
			byte subType = packet.reader().readByte();

			switch (subType) {
			// Case 0 and case 2: id and name into ChatState.friendInfo
			case 0:
			case 2: {
				// Read friend ID
				short friendId = packet.reader().readShort();

				// Read friend name and set it in ChatState.friendInfo
				String friendName = packet.reader().readUTF();
				// friendInfo receives sub-types 0 and 2; only sub-type 3 goes to otherInfo.
				ChatState.friendInfo.setId(friendId);
				ChatState.friendInfo.name = friendName;
				ChatState.friendInfo.type = subType; // Use the subtype as the type
				break;
			}

			// Case 1: Two counters
			case 1:
				ChatState.onlineCount = packet.reader().readInt();
				ChatState.totalCount = packet.reader().readInt();
				break;

			// Case 3: id and name into ChatState.otherInfo
			case 3: {
				// Read friend ID
				short friendId = packet.reader().readShort();

				// Read friend name and set it in ChatState.otherInfo
				String friendName = packet.reader().readUTF();
				ChatState.otherInfo.setId(friendId);
				ChatState.otherInfo.name = friendName;
				ChatState.otherInfo.type = subType; // Use the subtype as the type
				break;
			}

			// Case 4: Player info
			case 4: {
				// Set the type to subtype
				ChatState.friendInfo.type = subType;

				// Read player ID and info
				short playerId = packet.reader().readShort();
				byte level = packet.reader().readByte();
				// The second byte is stored as the class id.
				byte char3 = packet.reader().readByte();

				// Set player information
				ChatState.friendInfo.setId(playerId);
				ChatState.friendInfo.level = level;
				ChatState.friendInfo.classId = char3;
				break;
			}

			// Case 5: Player info with request type
			case 5: {
				// Use type 5 only when the screen width is at least 300
				if (Layout.screenWidth >= 300) {
					GameScreen.notifyIcon = true;
					ChatState.friendInfo.type = subType; // Use the subtype as the type
				} else {
					// Narrow screens fall back to type 4; with a width of 240 the type becomes 4,
					// with 320 it stays 5 and the notify icon is set.
					ChatState.friendInfo.type = 4;
				}

				// Read player information
				short playerId = packet.reader().readShort();
				byte level = packet.reader().readByte();
				byte char3 = packet.reader().readByte();

				// Set player information
				ChatState.friendInfo.setId(playerId);
				ChatState.friendInfo.level = level;
				ChatState.friendInfo.classId = char3;

				// Read on both branches, so the stream advances the same way whatever the screen
				// width.
				ChatState.requestType = packet.reader().readByte();
				break;
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads three bonus shorts in order.
	 */
	public static void handlePlayerStats(Packet packet) {
		try {
			// Read player stats
			Player2.bonusA = packet.reader().readShort(); // Set bonusA
			Player2.bonusB = packet.reader().readShort(); // Set bonusB
			// Called after A and B are updated but before C is read, so it sees the new A and B
			// and the previous C.
			Player2.updateRegen();
			Player2.bonusC = packet.reader().readShort(); // Set bonusC
		} catch (Exception e) {
			// Ignored
		}
	}

	/**
	 * Dispatches clan sub-ops. Cases 1 to 4 send request 9 and read nothing more when the local
	 * player has no clan; several later cases instead return quietly unless both the clan and the
	 * clan panel exist. Member records go through readItemEntry2 and message records through
	 * readMessageEntry.
	 */
	public final void handleClanEvent(Packet packet) {
		try {
			byte subOpcode = packet.reader().readByte();

			switch (subOpcode) {
			case 0: {
				// Create the local player's clan, or update its id and name
				if (GameScreen.player.clan == null) {
					// Arguments are read left to right, so the id short comes before the name
					// string, as in the else branch.
					GameScreen.player.clan = new FriendEntry(packet.reader().readShort(), packet.reader().readUTF());
				} else {
					GameScreen.player.clan.id = packet.reader().readShort();
					GameScreen.player.clan.name = packet.reader().readUTF();
				}
				break;
			}
			case 1: {
				if (GameScreen.player.clan == null) {
					// Sends request 9 with empty fields instead of reading the payload, so the
					// rest of this packet is left unread.
					Network.getInstance().send((byte) 9,
							"", 0, (byte) 0);
					break;
				}

				String targetPlayerName = packet.reader().readUTF();
				byte newRole = packet.reader().readByte();

				GameObject targetPlayer = TabbedPanel.findMember(targetPlayerName);
				if (targetPlayer != null) {
					targetPlayer.role = newRole;

					// Compares by name, so a role change for the local player also updates the
					// cached clan role.
					if (targetPlayer.name.compareTo(GameScreen.player.name) == 0) {
						byte playerRole = newRole;
						Player2.clanRole = playerRole;
					}

				}
				break;
			}
			case 2: {
				if (GameScreen.player.clan == null) {
					Network.getInstance().send((byte) 9,
							"", 0, (byte) 0);
					break;
				}

				FriendEntry clan = GameScreen.player.clan;

				short emblemId = packet.reader().readShort();
				String leaderName = packet.reader().readUTF();
				short clanLevel = packet.reader().readShort();
				int funds = packet.reader().readInt();
				int experience = packet.reader().readInt();
				byte memberCount = packet.reader().readByte();
				byte maxMembers = packet.reader().readByte();
				int reputation = packet.reader().readInt();

				String extra = packet.reader().readUTF();

				clan.emblemId = emblemId;
				clan.leaderName = leaderName;
				clan.level = clanLevel;
				clan.funds = funds;
				clan.experience = experience;
				clan.memberCount = memberCount;
				clan.maxMembers = maxMembers;
				clan.reputation = reputation;
				// The last string is passed through GameMidlet.decodeText before being stored as
				// the notice.
				clan.notice = GameMidlet.decodeText(extra);

				// The panel is created and rendered only while the state is 0; afterwards the
				// state is 1, so later info packets update the data without rendering again.
				if (Player2.clanPanelState == 0) {
					if (Game.clanPanel == null) {
						Game.clanPanel = new TabbedPanel(GameScreen.player.clan);
					}

					Game.clanPanel.render(Game.mainScreen);
					Player2.clanPanelState = 1;
				}

				// Rank and score are read after the panel renders, so a first render shows the
				// values held before this packet.
				GameScreen.player.clan.rank = packet.reader().readByte();
				GameScreen.player.clan.score = packet.reader().readInt();
				break;
			}
			case 3: {

				if (GameScreen.player.clan == null) {
					Network.getInstance().send((byte) 9, "", 0, (byte) 0);
					break;
				}

				byte count = packet.reader().readByte();

				int i = 0;
				while (i < count) {
					readItemEntry2(packet);
					i++;
				}

				// Set after all member entries are read.
				HeaderBar.refreshTimer = 10;
				break;
			}

			case 4: {

				if (GameScreen.player.clan == null) {
					Network.getInstance().send((byte) 9, "", 0, (byte) 0);
					break;
				}

				short skillId = packet.reader().readShort();
				short durationSeconds = packet.reader().readShort();

				// Exactly five effect values follow the duration; the array replaces the previous
				// one.
				short[] effect = new short[5];

				for (int i = 0; i < effect.length; i++) {
					effect[i] = packet.reader().readShort();
				}

				GameScreen.player.clan.skillTime = durationSeconds;
				GameScreen.player.clan.skillId = skillId;
				GameScreen.player.clan.skillEffects = effect;
				break;
			}
			case 5: {

				short playerId = packet.reader().readShort();

				// Find the player by id
				Player3 player = Player3.find((int) playerId, (byte) 0);
				if (player != null) {
					short clanId = packet.reader().readShort();
					short emblemId = packet.reader().readShort();
					byte role = packet.reader().readByte();

					if (player.clan == null) {
						player.clan = new FriendEntry(clanId, emblemId, role);
					} else {
						player.clan.id = clanId;
						player.clan.emblemId = emblemId;
						player.clan.role = role;
					}

					if (player == GameScreen.player) {
						byte playerRole = role;
						Player2.clanRole = playerRole;
					}

					// The title is read after the role and stored on the clan entry created or
					// updated above.
					byte title = packet.reader().readByte();
					player.clan.title = title;
				}

				if (player != null && player.clanIcon != null) {
					player.clanIcon.refresh();
				}

				break;
			}
			case 8: {

				if (GameScreen.player.clan == null || Game.clanPanel == null) {
					break;
				}

				// Mode 0 adds the single message through the main panel path of readMessageEntry.
				readMessageEntry(packet, 0);

				Game.clanPanel.markChanged(Game.clanPanel.mainPanel);
				break;
			}
			case 7: {

				int noticeId = packet.reader().readInt();
				String noticeText = packet.reader().readUTF();
				// The popup uses the notice id, type 6 and the notice title string.
				GameObject.showPopup(noticeId, (byte) 6, noticeText, Strings.noticeTitle, 0, 0);

				break;
			}
			case 9: {

				if (GameScreen.player.clan == null || Game.clanPanel == null) {
					break;
				}

				// Reset the message list
				GameScreen.player.clan.messages.clear();

				// A short count of message records follows the cleared list.
				short messageCount = packet.reader().readShort();
				int index2 = 0;
				while (index2 < messageCount) {
					readMessageEntry(packet, 0);
					index2++;
				}
				break;
			}
			case 11: {

				if (GameScreen.player.clan == null || Game.clanPanel == null) {
					break;
				}

				short something = packet.reader().readShort();
				int removed = 0;

				Tab log = Game.clanPanel.mainPanel;

				// Removes the first contiguous run of items whose messageId matches. The i-- after
				// removeAt revisits the index that now holds the next item, and the first
				// non-match after a removal stops the scan, so matches further down are kept.
				for (int i = 0; i < log.items.size(); i++) {
					Item3 msg = (Item3) log.items.get(i);

					if (msg.messageId == (something)) {
						log.items.removeAt(i);
						i--;
						removed = 1;
					} else if (removed != 0) {
						// If we already removed previous items and current doesn't match, stop
						break;
					}
				}

				// Recompute the scroll range
				int visibleHeight = log.height;
				if (log.header != null) {
					visibleHeight -= log.header.height;
				}

				// Example: 12 items with a line height of 15 in a visible height of 150 gives an
				// overflow of 30. If the overflow is zero or negative, maxScroll is set to 0.
				log.overflow = log.items.size() * Game.lineHeight - visibleHeight;

				// maxScroll is written only when it differs from the overflow.
				if (log.overflow > 0) {
					if (log.overflow != log.scroller.maxScroll) {
						log.scroller.maxScroll = log.overflow;
					}

				} else {
					log.scroller.maxScroll = 0;
				}
				break;
			}
			case 10: {

				// Get player from manager
				short playerId = packet.reader().readShort();
				Player3 clanPlayer = Player3.find((int) playerId, (byte) 0);

				// Drops the clan of any found player, not just the local one.
				if (clanPlayer != null && clanPlayer.clan != null) {
					clanPlayer.clan = null;
				}

				// If the local player is involved
				if ((clanPlayer == (GameScreen.player)) && (Game.currentScreen == Game.clanPanel)) {
					Game.mainScreen.activate();
					Game.clanPanel = null;
					Player2.clanPanelState = -1;
				}
				break;
			}
			case 12: { // Clan member list update

				if (GameScreen.player.clan == null || Game.clanPanel == null) {
					break;
				}

				// 0 adds or updates one member record, 1 removes a member by name; any other value
				// reads nothing more but still marks the scroll bar changed.
				byte sub5 = packet.reader().readByte();
				if (sub5 == 0) {
					readItemEntry2(packet);
				} else if (sub5 == 1) {
					String memberName = packet.reader().readUTF();
					TabbedPanel.removeItemByName(memberName);
				}

				Game.clanPanel.markChanged(Game.clanPanel.scrollBar);
				break;
			}
			case 13: { // Clan points and own contribution

				int receivedPoints = packet.reader().readInt();
				DisplayConfig.clanPoints.setValue(receivedPoints);

				int contribution = packet.reader().readInt();

				// The local player's contribution is updated only if it is present in the member
				// list.
				GameObject self = TabbedPanel.findMemberById(GameScreen.player.id);
				if (self != null) {
					self.contribution = contribution;
				}

				break;
			}

			case 14: { // Clan notice update

				if (GameScreen.player.clan == null || Game.clanPanel == null) {
					break;
				}

				String notice = packet.reader().readUTF();
				GameScreen.player.clan.notice = notice;

				// The notice is laid out six pixels narrower than the item list.
				Game.clanPanel.itemList.setText(notice, Game.clanPanel.itemList.width - 6);
				Game.clanPanel.markChanged(Game.clanPanel.itemList);
				break;
			}
			case 15: { // Clan shop update (5 shorts)

				short[] tempi = new short[5];

				for (int index = 0; index < 5; ++index) {
					tempi[index] = packet.reader().readShort();
				}

				// Copies the five values into the first five shop slots; with eight slots, indexes
				// 0 to 4 change and 5 to 7 keep their values.
				for (int index = 0; index < Player2.shopItems.length; ++index) {
					Slot ccientry = Player2.shopItems[index];

					if (index < tempi.length) {
						ccientry.value = tempi[index];
					}
				}

				break;
			}
			case 16: { // Clan contribution (byte + int)

				if (GameScreen.player.clan == null) {
					break;
				}

				GameScreen.player.clan.donationCount = packet.reader().readByte();
				GameScreen.player.clan.funds = packet.reader().readInt();
				break;
			}
			case 17: { // Two clan counters (int + int)

				if (GameScreen.player.clan == null) {
					break;
				}

				GameScreen.player.clan.wins = packet.reader().readInt();
				GameScreen.player.clan.losses = packet.reader().readInt();
				break;
			}
			case 19: { // Update clan items

				// Passes the clan inventory list and the constant 110 to the base class item
				// reader.
				readItemUpdate(packet, Player2.vecInvenClan, (byte) 110);

				break;
			}
			case 20: { // Message log update

				if (GameScreen.player.clan == null || Game.clanPanel == null) {
					break;
				}

				Game.clanPanel.footer.items.clear();

				// No count is sent; records are read until the stream is empty, after the footer
				// is cleared.
				while (packet.reader().available() > 0) {
					readMessageEntry(packet, 1);
				}

				Game.clanPanel.markChanged(Game.clanPanel.footer);
				break;
			}
			case 21: {

				// Read message string and show it
				String messageText = packet.reader().readUTF();

				// Leaves the notice screen before the message is shown.
				if (Game.currentScreen == Game.noticeScreen) {
					Game.mainScreen.activate();
				}

				Game.showMessage(messageText);

				break;
			}
			default:
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads one member record: id, name, level, role, contribution, gender, class, three
	 * appearance parts and a state byte. An existing member is matched by name and updated in
	 * place, and the id read is used only when a new entry must be created and appended.
	 */
	private static void readItemEntry2(Packet packet) {
		try {

			// Read the member id
			short itemId = packet.reader().readShort();

			// Read the player's name
			String
					playerName = packet.reader().readUTF();

			// Try to locate an existing entry for this player
			GameObject member = TabbedPanel.findMember(playerName);

			boolean isNew = false;
			if (member == null) {
				member = new GameObject(itemId);
				isNew = true;
			}

			// Read short, byte and three shorts
			short level = packet.reader().readShort();

			byte role = packet.reader().readByte();

			short contribution = packet.reader().readShort();
			short gender = packet.reader().readShort();
			short classId = packet.reader().readShort();

			member.name = playerName;
			member.level = level;
			member.role = role;

			member.contribution = contribution;
			member.gender = gender;
			member.classId = classId;

			short headPart = packet.reader().readShort();
			short bodyPart = packet.reader().readShort();
			short legPart = packet.reader().readShort();

			member.head = headPart;
			member.body = bodyPart;
			member.leg = legPart;

			// Read state byte
			member.state = packet.reader().readByte();

			// Insert into the clan member list
			if (isNew) {
				GameScreen.player.clan.members.add(member);
			}

			// Keeps the cached clan role in step when the record is the local player's.
			if (playerName.compareTo(GameScreen.player.name) == 0) {
				Player2.clanRole = member.role;
			}

			if (Game.clanPanel == null)
				return;
			Game.clanPanel.scrollBar.refresh();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads one message record (style code, a short, sender id, sender name, text, timestamp)
	 * before switching, so the stream advances the same way in both modes. Mode 0 adds it to the
	 * clan panel's main message tab; mode 1 appends wrapped lines and a time line to the footer.
	 */
	private static void readMessageEntry(Packet packet, int val) {
		try {
			byte color = packet.reader().readByte();
			short unread = packet.reader().readShort();
			short playerId = packet.reader().readShort();
			String username = packet.reader().readUTF();
			String msg = packet.reader().readUTF();
			// The server timestamp is shifted by Game.timeOffset before use.
			long time = packet.reader().readLong() - Game.timeOffset;

			switch (val) {
			case 0:
				MessageTab log = Game.clanPanel.mainPanel;

				String name = "";

				// The role label is filled only for senders found in the member list.
				GameObject player = TabbedPanel.findMember(username);

				if (player != null) {
					name = GameObject.roleName(player.role);
				}

				// Style code -1 splits own messages (style 1) from others (style 0); 1, -2 and -4
				// map to styles 3, 2 and 5, -3 shows the system name as sender with the username
				// in the label slot, and any other code is read but not added.
				if (color == ((byte) -1)) {
					if (playerId == (GameScreen.player.id)) {
						log.addMessage(unread, msg, username, name, (byte) 1, (byte) -1, playerId, time);
					} else {
						log.addMessage(unread, msg, username, name, (byte) 0, (byte) -1, playerId, time);
					}
				} else if (color == ((byte) 1)) {
					log.addMessage(unread, msg, username, "", (byte) 3, (byte) 1, playerId, time);
				} else if (color == ((byte) -2)) {
					log.addMessage(unread, msg, username, "", (byte) 2, (byte) -1, playerId, time);
				} else if (color == ((byte) -3)) {
					log.addMessage(unread, msg, Strings.systemName, username, (byte) 3, (byte) -1,
							playerId, time);
				} else if (color == ((byte) -4)) {
					log.addMessage(unread, msg, username, name, (byte) 5, (byte) -1, playerId, time);
				}

				break;

			case 1:

				Tab log2 = Game.clanPanel.footer;

				TabbedPanel.findMember(username);

				// An empty text adds nothing, not even the sender line.
				if (msg.length() > 0) {
					username = new StringBuffer(String.valueOf(username)).append("\n")
							.append(msg).toString();

					// Sender and text are joined by a newline and wrapped to the chat box width
					// minus twelve.
					String[] lines = Fonts.chatFont.wrap(username, Game.chatBox.width - 12);

					Item3[] cwentries = Tab.createLines(lines, (byte) 0);

					if (cwentries != null) {

						for (int i2 = 0; i2 < cwentries.length; ++i2) {
							if (i2 == 0) {
								Item3 each = cwentries[0];
								// The count includes the time line appended after the loop; three
								// wrapped lines give a lineCount of 4 on the first line, which is
								// also coloured 9.
								each.lineCount = (byte) (cwentries.length + 1);
								each.color = 9;
							}

							log2.items.add(cwentries[i2]);
						}

						Item3 timeEntry = new Item3("", (byte) 0);

						timeEntry.time = time;
						timeEntry.formatTime();
						log2.items.add(timeEntry);
					}

					// Layout runs before the overflow check, so the scroll uses the size after the
					// new lines are added.
					log2.layout();

					if (log2.overflow > 0) {
						log2.scroll(lines.length, (byte) 1);
					}
				}
				break;

			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sub-op 0 always creates and shows a new gauge; any other sub-op first creates an unshown
	 * gauge if none exists, so the field writes below have an instance to use.
	 */
	public final void handleTradeUpdate(Packet packet) {
		try {
			byte subOpcode = packet.reader().readByte();
			if ((subOpcode != 0) && (Gauge.instance == null)) {
				Gauge.instance = new Gauge((byte) 7);
			}
			switch (subOpcode) {
			case 0:
				Gauge.instance = new Gauge((byte) 7);
				Gauge.instance.show(Game.mainScreen);
				break;
			case 1: {

				// Hotbar slot and item id
				byte slotData = packet.reader().readByte();
				short slotId = packet.reader().readShort();

				// The item must be found in the inventory by type 3 and id; otherwise neither the
				// slot nor the stored id changes.
				Item bote = Item.find((byte) 3,
						slotId, Player2.vecInventory);

				if (bote != null) {
					if (slotData == 0) {
						slot0Id = slotId;
					} else if (slotData == 1) {
						selectedIndex = slotId;
					}

					// The hotbar holds a new item built from the inventory item's template,
					// upgrade, options and expiry with a count of 1.
					Item hotbarItem = new Item((byte) 3,
							bote.templateId, bote.upgrade, (short) 1,
							bote.options, bote.expiry);

					// Put a copy of the item into the hotbar slot
					Hotbar.slots[slotData] = hotbarItem;
				}
				break;
			}
			case 3: {

				// Read the message and set the state
				String message = packet.reader().readUTF();
				Gauge.instance.message = message;
				lastState = packet.reader().readByte();
				// The gauge enters state 1 after the message and state byte are stored.
				Gauge.instance.state = 1;
				break;
			}
			case 2: {
				// Read the amount and ask for confirmation
				Gauge.instance.amount = packet.reader().readShort();
				ObjectList skills = new ObjectList();
				// The confirm button is labelled with the amount and gets the default style; both
				// buttons receive this handler.
				Button menu = new Button(new StringBuffer(String.valueOf(Gauge.instance.amount)).toString(), 4, this);
				menu.setStyle(PacketHandlerBase.defaultStyle, 1, 1, 0);
				skills.add(menu);
				skills.add(new Button(Strings.cancelText, 1, 0, this));

				// For an amount of 50 the text is the confirm prefix, then 50, a space, the unit
				// string and a question mark.
				Game.showDialog(new StringBuffer(String.valueOf(Strings.confirmPrefix)).append(Gauge.instance.amount)
						.append(" ").append(Strings.confirmUnit).append("?").toString(),
						skills, false);

				break;
			}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Keeps the task list in step by slot byte: sub-op 0 appends a new task, and 1 to 3 update the
	 * first task in list order whose slot matches, ignoring slots with no task. A repeated slot in
	 * sub-op 0 adds a second task that the later sub-ops never reach.
	 */
	public static void handleEffectUpdate(Packet packet) {
		try {
			byte subOpcode = packet.reader().readByte();

			switch (subOpcode) {
			case 0: {
				byte slotId = packet.reader().readByte();

				// Read two int values
				int timerValue = packet.reader().readInt();
				int additionalValue = packet.reader().readInt();

				Task task = new Task(slotId);
				task.target = timerValue;
				task.timeLimit = additionalValue;
				GameScreen.tasks.add(task);
				break;
			}

			case 1: {
				byte slotId = packet.reader().readByte();
				int newDuration = packet.reader().readInt();
				int newTimeLeft = packet.reader().readInt();

				for (int i = 0; i < GameScreen.tasks.size(); i++) {
					Task task = (Task) GameScreen.tasks.get(i);
					// Sub-op 1 replaces progress and time left.
					if (task.slot == (slotId)) {
						task.progress = newDuration;
						task.timeLeft = newTimeLeft;
						break;
					}
				}
				break;
			}

			case 2: {
				byte slotId = packet.reader().readByte();
				int additionalTime = packet.reader().readInt();

				for (int i = 0; i < GameScreen.tasks.size(); i++) {
					Task task = (Task) GameScreen.tasks.get(i);
					if (task.slot == (slotId)) {
						// Sub-op 2 sets state 1 and stores the int as the reward.
						task.setState((byte) 1);
						task.reward = (additionalTime);
						break;
					}
				}
				break;
			}

			case 3: {
				byte slotId = packet.reader().readByte();

				for (int i = 0; i < GameScreen.tasks.size(); i++) {
					Task task = (Task) GameScreen.tasks.get(i);
					if (task.slot == (slotId)) {
						// Sub-op 3 only sets state 3 and reads no further fields.
						task.setState((byte) 3);
						break;
					}
				}
				break;
			}

			default:
				break;
			}
		} catch (Exception e) {
		}
	}
}
