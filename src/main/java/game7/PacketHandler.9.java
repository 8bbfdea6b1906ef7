/*
 * Decodes server packets for the game client. Each public handler reads a leading sub-operation
 * byte and then reads that operation's fields in a fixed order. The results go into static state
 * held by other classes: room members, data bundles, task progress, guild info, the trade dialog
 * and buffs. Because the stream is read in sequence, the order of reads must match the server's
 * layout exactly. Every public handler catches its own exceptions, so a short or malformed packet
 * stops decoding and keeps any fields already assigned. Guild handling passes member rows to
 * readItemEntry and messages to handleMessageEntry.
 */
package game7;

import f.com.silvershield.onepiece.GameMidlet;
import java.io.IOException;

// Handles incoming server packets; each handler first reads a sub-operation byte.
public final class PacketHandler extends BaseHandler {

	public PacketReader connection = null;
	public short pendingId = 0;
	public static byte mode;
	public static boolean loading;
	private static short lastSeq;
	public static int timer;
	private static byte[] buffer;
	/**
	 * Set from the short that follows the op byte of every room-list packet, before any branch
	 * runs.
	 */
	public static short targetMapId;
	/**
	 * Holds the images decoded from the bundles of the last data-sync packet; the refuse and reset
	 * answers set it back to null.
	 */
	public static ImageLoader[] shopItems;
	/**
	 * Item ids placed into trade slots 0 and 1 by handleDialog op 1; actionTargetB holds slot 1.
	 */
	private static short actionTargetA;
	private static short actionTargetB;
	/**
	 * Takes the byte that follows the title in handleDialog op 3.
	 */
	public static byte flag;
	public static int counter;
	public static byte chatChannel;

	// Member list of a room
	//   0: full list refresh
	//   1: mark one member as ready
	//   2: list closed, show a message
	//   3: mark one member as left
	public static void handleRoomList(PacketReader packet) {
		try {
			byte op = packet.input().readByte();
			// The map id comes before the branch, so it is part of the header of every room-list
			// op, including unknown ones.
			targetMapId = packet.input().readShort();

			if (op == 0) {
				// Reset first, so leadership is granted again only when the local player's serial
				// heads the new list.
				PlayerList.isLeader = false;
				PlayerList.members.clear();

				String roomName = packet.input().readUTF();
				byte playerCount = packet.input().readByte();

				for (int pi = 0; pi < playerCount; pi++) {
					short playerId = packet.input().readShort();
					Entity playerEntry = new Entity(playerId);
					// Java evaluates arguments left to right, so the name is read from the stream
					// before the short.
					playerEntry.setInfo(packet.input().readUTF(), packet.input().readShort(), (byte)0, (byte)0);

					// Only the first entry starts with status 1, the ready state that op 1 also
					// uses.
					if (pi == 0) {
						playerEntry.status = 1;
						// the local player heads the list
						if (playerEntry.id == GameScreen.localPlayer.serial) {
							PlayerList.isLeader = true;
						}
					}
					PlayerList.members.add(playerEntry);
				}

				PlayerList.current = new PlayerList((byte)-4, PlayerList.members, roomName);
				PlayerList.current.show(Client.mainView);

			} else if (op == 1) {
				short updatedPlayerId = packet.input().readShort();

				// Linear search that updates only the first entry with a matching id; an unknown
				// id changes nothing.
				if (PlayerList.members != null) {
					for (int pi = 0; pi < PlayerList.members.size(); pi++) {
						Entity entry = (Entity)PlayerList.members.get(pi);
						if (entry.id == updatedPlayerId) {
							entry.status = 1;
							return;
						}
					}
				}

			} else if (op == 2) {
				String newRoomName = packet.input().readUTF();

				PlayerList.members.clear();

				// The main view is activated only when another view is on screen, and then the
				// message is shown.
				if (Client.currentView != Client.mainView) {
					Client.mainView.activate();
				}

				Client.showMessage(newRoomName);

			} else if (op == 3) {
				short leavingPlayerId = packet.input().readShort();

				if (PlayerList.members != null) {
					for (int pi = 0; pi < PlayerList.members.size(); pi++) {
						Entity leavingEntry = (Entity)PlayerList.members.get(pi);
						if (leavingEntry.id == leavingPlayerId) {
							// A member who leaves keeps their row and is only marked with status
							// 2.
							leavingEntry.status = 2;
							return;
						}
					}
				}
			}

		} catch (Exception ignored) {}
	}

	// Data bundle transfer
	//   0: bundles received, start loading
	//   1, 2: load refused
	//   3: bundles received while waiting
	//   4, 5: reset answers
	public static void handleDataSync(PacketReader packet) {
		try {
			byte op = packet.input().readByte();

			if (op == 0) {
				// The count is a signed byte, so a negative value makes the array allocation below
				// throw, and the catch handles it.
				byte numSpecs = packet.input().readByte();

				// The loader state is set before the bundles are read. If a bundle read fails, the
				// state stays 0 and shopItems is only partly filled.
				DataLoader.setState((byte)0);

				// each bundle: int size, then raw bytes
				shopItems = new ImageLoader[numSpecs];
				for (int si = 0; si < numSpecs; si++) {
					byte[] buf = readBundle(packet);
					shopItems[si] = ImageLoader.load(buf);
				}

				// After the bundles comes one int total size; loadStage records the client tick at
				// which loading began.
				DataLoader.dataSize = packet.input().readInt();
				DataLoader.loadStage = Client.tick;

				// Every branch resets pendingIndex to -1 to clear the request that was waiting for
				// this answer.
				Player.pendingIndex = -1;
				DataLoader.loadIndex = 0;

			} else if (op == 1) {
				shopItems = null;

				BattleState2.showNotice(Strings.loadRejected, Fonts.highlight);

				Player.pendingIndex = -1;
				DataLoader.setState((byte)1);

			} else if (op == 2) {
				shopItems = null;

				BattleState2.showNotice(Strings.loadFailed, Fonts.highlight);

				Player.pendingIndex = -1;
				DataLoader.setState((byte)2);

			} else if (op == 3) {
				// Op 3 has the same layout as op 0, but it marks the local player as waiting
				// instead of changing the DataLoader state.
				byte numSpecs = packet.input().readByte();

				GameScreen.localPlayer.waitingState = 1;

				shopItems = new ImageLoader[numSpecs];
				for (int si = 0; si < numSpecs; si++) {
					byte[] buf = readBundle(packet);
					shopItems[si] = ImageLoader.load(buf);
				}

				DataLoader.dataSize = packet.input().readInt();
				DataLoader.loadStage = Client.tick;

				Player.pendingIndex = -1;
				DataLoader.loadIndex = 0;

			} else if (op == 5) {
				shopItems = null;

				BattleState2.showNotice(Strings.resetRejected, Fonts.highlight);
				Player.pendingIndex = -1;
				SceneFlow.setScene((byte)3);

			} else if (op == 4) {
				shopItems = null;

				BattleState2.showNotice(Strings.resetDone, Fonts.highlight);
				Player.pendingIndex = -1;
				SceneFlow.setScene((byte)2);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Reads one bundle: int size, then that many raw bytes from the packet
	private static byte[] readBundle(PacketReader packet) throws IOException {
		// A size that is negative or larger than the bytes still in the stream raises IOException,
		// which aborts the calling handler. For example, a size of 10 with 6 bytes left is
		// rejected.
		int size = packet.input().readInt();
		if (size < 0 || size > packet.input().available()) {
			throw new IOException("bundle size " + size);
		}
		byte[] buf = new byte[size];
		packet.input().read(buf);
		return buf;
	}

	// Task status
	//   0, 2: primary task text
	//   1: points
	//   3: secondary task text
	//   4, 5: primary task progress
	public static void handleStatusUpdate(PacketReader packet) {
		try {
			byte op = packet.input().readByte();

			// Ops 0 and 2 share one layout, and the op itself is stored as the task state so
			// readers can tell them apart.
			if (op == 0 || op == 2) {
				short taskId = packet.input().readShort();
				String text = packet.input().readUTF();
				BattleState2.primaryTask.setId(taskId);
				BattleState2.primaryTask.description = text;
				BattleState2.primaryTask.state = op;
				return;
			}
			if (op == 1) {
				BattleState2.points = packet.input().readInt();
				BattleState2.maxPoints = packet.input().readInt();
				return;
			}
			if (op == 3) {
				short taskId = packet.input().readShort();
				String text = packet.input().readUTF();
				BattleState2.secondaryTask.setId(taskId);
				BattleState2.secondaryTask.description = text;
				BattleState2.secondaryTask.state = op;
				return;
			}
			// The state is set before the fields are read, so a short packet leaves state 4 with
			// the old id and progress.
			if (op == 4) {
				BattleState2.primaryTask.state = op;
				short taskId = packet.input().readShort();
				byte progress = packet.input().readByte();
				byte goal = packet.input().readByte();
				BattleState2.primaryTask.setId(taskId);
				BattleState2.primaryTask.progress = progress;
				BattleState2.primaryTask.goal = goal;
				return;
			}
			// Unknown ops return without reading further.
			if (op != 5) {
				return;
			}

			// Completion counts only when the player has at least 300 points. With 299 points the
			// state drops to 4 and rewardReady is left as it was. Either way the same fields are
			// read, followed by the reward type byte.
			if (PlayerStats.points >= 300) {
				GameScreen.rewardReady = true;
				BattleState2.primaryTask.state = op;
			} else {
				BattleState2.primaryTask.state = 4;
			}
			short taskId = packet.input().readShort();
			byte progress = packet.input().readByte();
			byte goal = packet.input().readByte();
			BattleState2.primaryTask.setId(taskId);
			BattleState2.primaryTask.progress = progress;
			BattleState2.primaryTask.goal = goal;
			BattleState2.rewardType = packet.input().readByte();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * loadRegion runs after the map and region ids are set but before regionState is read, so it
	 * sees the new ids together with the previous region state.
	 */
	public static void handleMapSetup(PacketReader packet) {
		try {
			Player.mapId = packet.input().readShort();
			Player.regionId = packet.input().readShort();
			Player.loadRegion();
			Player.regionState = packet.input().readShort();
		} catch (Exception ignored) {}
	}

	// Guild state
	//   0: guild header         1: member rank          2: full guild info
	//   3: member list          4: guild skills         5: guild of a nearby player
	//   7: invitation           8: one message          9: all messages
	//   10: player left guild   11: remove messages     12: member added/removed
	//   13: funds and own contribution                  14: notice text
	//   15: skill levels        16: funds               17: two counters
	//   19: item list           20: chat messages       21: close with message
	public final void handleCharacterUpdate(PacketReader packet) {
		try {
			byte op = packet.input().readByte();

			// Both paths read the id before the name, the constructor because its arguments are
			// evaluated left to right.
			if (op == 0) {
				if (GameScreen.localPlayer.guildInfo == null) {
					GameScreen.localPlayer.guildInfo = new FriendEntry(packet.input().readShort(), packet.input().readUTF());
				} else {
					GameScreen.localPlayer.guildInfo.id = packet.input().readShort();
					GameScreen.localPlayer.guildInfo.name = packet.input().readUTF();
				}
				return;

			} else if (op == 1) {
				// Ops 1 to 4 need guild info. Without it, a request with code 9 and empty
				// arguments is sent and the rest of the packet is left unread.
				if (GameScreen.localPlayer.guildInfo == null) {
					Connection.getInstance().send((byte)9, "", 0, (byte)0);
					return;
				}

				String memberName = packet.input().readUTF();
				byte newTier = packet.input().readByte();

				// The member is found by name. When the name matches the local player's display
				// name, the rank is also copied to Player.guildRank.
				Entity unit = TabPanel.findItemByName(memberName);
				if (unit != null) {
					unit.rank = newTier;

					if (unit.name.compareTo(GameScreen.localPlayer.displayName) == 0) {
						Player.guildRank = newTier;
					}
				}
				return;

			} else if (op == 2) {
				if (GameScreen.localPlayer.guildInfo == null) {
					Connection.getInstance().send((byte)9, "", 0, (byte)0);
					return;
				}

				// The guild fields are read in this fixed order; the notice text passes through
				// GameMidlet.formatText.
				FriendEntry guild = GameScreen.localPlayer.guildInfo;
				guild.level = packet.input().readShort();
				guild.leaderName = packet.input().readUTF();
				guild.memberCount = packet.input().readShort();
				guild.funds = packet.input().readInt();
				guild.experience = packet.input().readInt();
				guild.joinMode = packet.input().readByte();
				guild.memberLimit = packet.input().readByte();
				guild.contributionTotal = packet.input().readInt();
				guild.notice = GameMidlet.formatText(packet.input().readUTF());

				// open the guild panel the first time
				if (Player.guildPanelState == 0) {
					if (Client.guildPanel == null) {
						Client.guildPanel = new TabPanel(GameScreen.localPlayer.guildInfo);
					}
					Client.guildPanel.show(Client.mainView);
					Player.guildPanelState = 1;
				}

				// These two fields follow the notice in the stream, so they must be read after the
				// panel step and in this order.
				GameScreen.localPlayer.guildInfo.buildingLevel = packet.input().readByte();
				GameScreen.localPlayer.guildInfo.nextLevelFunds = packet.input().readInt();

				return;

			} else if (op == 3) {
				if (GameScreen.localPlayer.guildInfo == null) {
					Connection.getInstance().send((byte)9, "", 0, (byte)0);
					return;
				}

				byte memberCount = packet.input().readByte();

				for (int ri = 0; ri < memberCount; ri++) {
					readItemEntry(packet);
				}

				Scene.pendingFrames = 10;

				return;

			} else if (op == 4) {
				if (GameScreen.localPlayer.guildInfo == null) {
					Connection.getInstance().send((byte)9, "", 0, (byte)0);
					return;
				}

				short skillPoints = packet.input().readShort();
				short skillLevel = packet.input().readShort();
				// Exactly five skill levels are always read, whatever the guild holds.
				short[] skillLevels = new short[5];

				for (int si = 0; si < skillLevels.length; si++) {
					skillLevels[si] = packet.input().readShort();
				}

				GameScreen.localPlayer.guildInfo.skillLevel = skillLevel;
				GameScreen.localPlayer.guildInfo.skillPoints = skillPoints;
				GameScreen.localPlayer.guildInfo.skillLevels = skillLevels;

				return;

			} else if (op == 5) {
				short membId = packet.input().readShort();

				// Op 5 updates any player found with type 0. If nobody matches, the remaining
				// fields are not read.
				Player2 presentP2 = Player2.findByTypeAndId(membId, (byte)0);

				if (presentP2 != null) {
					short guildId = packet.input().readShort();
					short guildLevel = packet.input().readShort();
					byte memberRank = packet.input().readByte();

					if (presentP2.guildInfo == null) {
						presentP2.guildInfo = new FriendEntry(guildId, guildLevel, memberRank);
					} else {
						presentP2.guildInfo.id = guildId;
						presentP2.guildInfo.level = guildLevel;
						presentP2.guildInfo.rank = memberRank;
					}

					// The local player's own rank is copied into Player.guildRank so it matches
					// the guild entry.
					if (presentP2 == GameScreen.localPlayer) {
						Player.guildRank = memberRank;
					}

					byte badge = packet.input().readByte();
					presentP2.guildInfo.badge = badge;
				}

				if (presentP2 != null && presentP2.petRef != null) {
					presentP2.petRef.refresh();
				}

				return;

			} else if (op == 8) {
				if (GameScreen.localPlayer.guildInfo != null && Client.guildPanel != null) {
					// Without guild info or an open guild panel, nothing is read. Otherwise one
					// message is appended and the list tab is selected.
					handleMessageEntry(packet, 0);
					Client.guildPanel.selectTab(Client.guildPanel.listPanel);
				}
				return;

			} else if (op == 7) {
				Entity.showMessage(packet.input().readInt(), (byte)6, packet.input().readUTF(), Strings.inviteTitle, 0, 0);
				return;

			} else if (op == 9) {
				if (GameScreen.localPlayer.guildInfo != null && Client.guildPanel != null) {
					// A full message refresh clears the old list and then reads the number of
					// entries given by the short count.
					GameScreen.localPlayer.guildInfo.messages.clear();

					short packCount = packet.input().readShort();

					for (int ri = 0; ri < packCount; ri++) {
						handleMessageEntry(packet, 0);
					}
				}
				return;

			} else if (op == 11) {
				if (GameScreen.localPlayer.guildInfo != null && Client.guildPanel != null) {
					short expireId = packet.input().readShort();

					ChatPanel panel = Client.guildPanel.listPanel;
					short expireKey = expireId;
					{
						ChatPanel comp = panel;

						// remove the consecutive rows of this message
						int found = 0;
						for (int ri = 0; ri < comp.rows.size(); ri++) {
							ChatLine note = (ChatLine)comp.rows.get(ri);
							if (note.id == expireKey) {
								comp.rows.remove(ri);
								// Stepping back one index compensates for the shift left that
								// remove causes.
								--ri;
								found = 1;
							} else if (found != 0) {
								break;
							}
						}
						// recalculate the scroll range
						int eHeight = comp.height;
						if (comp.scrollbar != null) {
							eHeight -= comp.scrollbar.size;
						}
						comp.contentHeight = (comp.rows.size() * Client.lineHeight) - eHeight;
						if (comp.contentHeight > 0) {
							if (comp.contentHeight != comp.scroll.max) {
								comp.scroll.max = comp.contentHeight;
							}
						}
					}
				}
				return;

			} else if (op == 10) {
				short leaverId = packet.input().readShort();

				Player2 frDropped = Player2.findByTypeAndId(leaverId, (byte)0);

				// Any player found with type 0 loses their guild info, whether local or not.
				if (frDropped != null && frDropped.guildInfo != null) {
					frDropped.guildInfo = null;
				}

				// The guild panel is dropped only when the local player leaves while the panel is
				// the current view.
				if (frDropped == GameScreen.localPlayer) {
					if (Client.currentView == Client.guildPanel) {
						Client.mainView.activate();
						Client.guildPanel = null;

						Player.guildPanelState = -1;
					}
				}
				return;

			} else if (op == 12) {
				if (GameScreen.localPlayer.guildInfo != null && Client.guildPanel != null) {
					byte arcSub = packet.input().readByte();

					// Sub 0 adds or updates a member and sub 1 removes one by name; any other sub
					// only selects the summary tab.
					if (arcSub == 0) {
						readItemEntry(packet);
					} else if (arcSub == 1) {
						String unitName = packet.input().readUTF();
						TabPanel.removeItemByName(unitName);
					}

					Client.guildPanel.selectTab(Client.guildPanel.summaryBar);
				}
				return;

			} else if (op == 13) {
				int funds = packet.input().readInt();

				Layout.guildFunds.setValue(funds);

				int contribution = packet.input().readInt();

				// The contribution goes to the local player's member entry, found by serial rather
				// than by name.
				Entity dropEntry = TabPanel.findItemById(GameScreen.localPlayer.serial);
				if (dropEntry != null) {
					dropEntry.contribution = contribution;
				}

				return;

			} else if (op == 14) {
				if (GameScreen.localPlayer.guildInfo != null && Client.guildPanel != null) {
					String title = packet.input().readUTF();
					GameScreen.localPlayer.guildInfo.notice = title;
					Client.guildPanel.noticePanel.setText(title, Client.guildPanel.noticePanel.width - 6);
					Client.guildPanel.selectTab(Client.guildPanel.noticePanel);
				}
				return;

			} else if (op == 15) {
				// Five shorts are always read and copied into the first five spells; spells beyond
				// five keep their levels.
				short[] spellFlags = new short[5];
				for (int si = 0; si < 5; si++) {
					spellFlags[si] = packet.input().readShort();
				}

				for (int si = 0; si < Player.spells.length; si++) {
					Slot spell = Player.spells[si];
					if (si < spellFlags.length) {
						spell.level = spellFlags[si];
					}
				}

				return;

			} else if (op == 16) {
				if (GameScreen.localPlayer.guildInfo == null) {
					return;
				}

				// The funds type byte comes before the funds value in the stream.
				GameScreen.localPlayer.guildInfo.fundsType = packet.input().readByte();
				GameScreen.localPlayer.guildInfo.funds = packet.input().readInt();

				return;

			} else if (op == 17) {
				if (GameScreen.localPlayer.guildInfo == null) {
					return;
				}

				GameScreen.localPlayer.guildInfo.warWins = packet.input().readInt();
				GameScreen.localPlayer.guildInfo.warLosses = packet.input().readInt();

				return;

			} else if (op == 19) {
				// Reading the list is handed to readItemList with the clan inventory and the code
				// 110.
				readItemList(packet, Player.clanInventory, (byte)110);
				return;

			} else if (op == 20) {
				if (GameScreen.localPlayer.guildInfo != null && Client.guildPanel != null) {
					Client.guildPanel.footerBar.rows.clear();

					// There is no count here; entries are read until the stream has no bytes left.
					while (packet.input().available() > 0) {
						handleMessageEntry(packet, 1);
					}

					Client.guildPanel.selectTab(Client.guildPanel.footerBar);
				}
				return;

			} else if (op == 21) {
				String closeMessage = packet.input().readUTF();

				// The guild list view is left before the closing message is shown.
				if (Client.currentView == Client.guildListView) {
					Client.mainView.activate();
				}
				Client.showMessage(closeMessage);

				return;
			}

		} catch (Exception ignored) { ignored.printStackTrace(); }
	}

	// Reads one guild member entry; new members are added to the guild's member list
	private static void readItemEntry(PacketReader packet) {
		try {
			short iid = packet.input().readShort();
			String unitName = packet.input().readUTF();

			// The lookup uses the name. The id is used only when a new entry has to be created.
			Entity unit = TabPanel.findItemByName(unitName);

			boolean isNew = false;
			if (unit == null) {
				unit = new Entity(iid);
				isNew = true;
			}

			short level = packet.input().readShort();
			byte rank = packet.input().readByte();
			short contribution = packet.input().readShort();
			short totalContribution = packet.input().readShort();
			short job = packet.input().readShort();

			unit.name = unitName;
			unit.level = level;
			unit.rank = rank;
			unit.contribution = contribution;
			unit.totalContribution = totalContribution;
			unit.job = job;

			short headId = packet.input().readShort();
			short bodyId = packet.input().readShort();
			short weaponId = packet.input().readShort();

			unit.headId = headId;
			unit.bodyId = bodyId;
			unit.weaponId = weaponId;

			unit.status = packet.input().readByte();

			// A new entry is added only after all its fields are read, so a failed read never adds
			// a partial member. Callers make sure guildInfo is not null.
			if (isNew) {
				GameScreen.localPlayer.guildInfo.members.add(unit);
			}

			if (unitName.compareTo(GameScreen.localPlayer.displayName) == 0) {
				Player.guildRank = unit.rank;
			}

			if (Client.guildPanel == null) {
				return;
			}

			Client.guildPanel.summaryBar.refresh();

		} catch (Exception ignored) { ignored.printStackTrace(); }
	}

	// Reads one guild message; mode 0 adds it to the message list, mode 1 to the chat panel
	private static void handleMessageEntry(PacketReader packet, int mode) {
		try {
			// Both modes read the whole record, so the stream stays aligned for the next entry
			// even when nothing is shown.
			byte cflag = packet.input().readByte();
			short chType = packet.input().readShort();
			short origType = packet.input().readShort();
			String sugName = packet.input().readUTF();
			String message = packet.input().readUTF();
			// convert server time to local time
			long tTime = packet.input().readLong();
			// Subtracting serverTimeOffset turns the server timestamp into local time.
			tTime -= Client.serverTimeOffset;

			if (mode == 0) {
				ChatPanel chat = Client.guildPanel.listPanel;

				// The sender's rank description is used when the sender is in the member list;
				// otherwise it is empty.
				Entity sugEntity = TabPanel.findItemByName(sugName);
				String faction = "";
				if (sugEntity != null) {
					faction = Entity.describe(sugEntity.rank);
				}

				byte otherType = cflag;

				// The flag selects the sender label and style bytes. Flag -1 separates the local
				// player's own posts by comparing origType with the local serial. Any other flag
				// adds nothing, but the record is still consumed.
				if (otherType == -1) {
					if (origType == GameScreen.localPlayer.serial) {
						chat.addMessage(chType, message, sugName, faction, (byte)1, (byte)-1, origType, tTime);
					} else {
						chat.addMessage(chType, message, sugName, faction, (byte)0, (byte)-1, origType, tTime);
					}
				} else if (otherType == 1) {
					chat.addMessage(chType, message, sugName, "", (byte)3, (byte)1, origType, tTime);
				} else if (otherType == -2) {
					chat.addMessage(chType, message, sugName, "", (byte)2, (byte)-1, origType, tTime);
				} else if (otherType == -3) {
					chat.addMessage(chType, message, Strings.systemName, sugName, (byte)3, (byte)-1, origType, tTime);
				} else if (otherType == -4) {
					chat.addMessage(chType, message, sugName, faction, (byte)5, (byte)-1, origType, tTime);
				}
			}

			else if (mode == 1) {
				ChatPanel chat = Client.guildPanel.footerBar;

				TabPanel.findItemByName(sugName);

				// An empty message adds no rows and does not scroll.
				if (message.length() > 0) {
					// Name and message are joined with a newline and wrapped to the canvas width
					// minus 12.
					String msgText = new StringBuffer(String.valueOf(sugName)).append("\n").append(message).toString();

					String[] wrappedLines = Fonts.normal.splitLines(msgText, Client.canvas.width - 12);
					ChatLine[] ncLogs = ChatPanel.wrap(wrappedLines, (byte)0);
					if (ncLogs != null) {
						for (int ri = 0; ri < ncLogs.length; ++ri) {
							if (ri == 0) {
								// The first row gets style 9 and a lineCount that includes the
								// timestamp row. For example, 3 wrapped lines give a lineCount of
								// 4.
								ncLogs[0].lineCount = (byte)(ncLogs.length + 1);
								ncLogs[0].style = 9;
							}
							chat.rows.add(ncLogs[ri]);
						}

						// time stamp line below the message
						ChatLine ncLog = new ChatLine("", (byte)0);
						ncLog.time = tTime;
						ncLog.formatTime();
						chat.rows.add(ncLog);
					}

					chat.updateLayout();

					// The panel scrolls by the number of wrapped lines only when the content is
					// taller than the view.
					if (chat.contentHeight > 0) {
						chat.scrollBy(wrappedLines.length, (byte)1);
					}
				}
			}

		} catch (Exception ignored) { ignored.printStackTrace(); }
	}

	// Trade dialog
	//   0: open a new dialog
	//   1: put an item into a slot
	//   2: ask to confirm the amount
	//   3: set the title
	public final void handleDialog(PacketReader packet) {
		try {
			byte op = packet.input().readByte();

			// Ops other than 0 create a dialog if none exists but do not show it.
			if (op != 0 && Trade.current == null) {
				Trade.current = new Trade((byte)7);
			}

			if (op == 0) {
				Trade.current = new Trade((byte)7);
				Trade.current.show(Client.mainView);

			} else if (op == 1) {
				byte slotIndex = packet.input().readByte();
				short eId = packet.input().readShort();

				// Only items found in inventory3 with type 3 are placed; an unknown id changes
				// nothing.
				Item buddyEntry = Item.find((byte)3, eId, Player.inventory3);
				if (buddyEntry != null) {
					if (slotIndex == 0) {
						actionTargetA = eId;
					} else if (slotIndex == 1) {
						actionTargetB = eId;
					}

					// The slot receives a copy with quantity 1 that keeps the original's slot, id,
					// tier and price.
					Item itemCopy = new Item((byte)3,
							buddyEntry.slot,
							buddyEntry.itemId,
							(short)1,
							buddyEntry.tier,
							buddyEntry.price);

					Menu2.items[slotIndex] = itemCopy;
				}

			} else if (op == 3) {
				String title = packet.input().readUTF();

				Trade.current.title = title;

				// The byte is widened to int here and narrowed back when stored in flag.
				int bubbleIdx = packet.input().readByte();
				{
					flag = (byte) bubbleIdx;
				}

				// titleSet becomes 1 only after both the title and the byte were read.
				Trade.current.titleSet = 1;

			} else if (op == 2) {
				Trade.current.amount = packet.input().readShort();

				ObjectList clabsList = new ObjectList();

				// The confirm entry's label is the amount itself; a cancel entry follows it.
				BulletinEntry yesEntry = new BulletinEntry(new StringBuffer().append(Trade.current.amount).toString(), 4, this);
				yesEntry.setStyle(BaseHandler.defaultStyle, 1, 1, 0);
				clabsList.add(yesEntry);

				clabsList.add(new BulletinEntry(Strings.cancel, 1, 0, this));

				// The prompt reads as spendPrefix, the amount, a space, currencyUnit and a
				// question mark. For example, an amount of 250 yields the prefix followed by
				// "250", a space, the unit and "?".
				Client.showDialog(new StringBuffer().append(Strings.spendPrefix).append(Trade.current.amount).append(" ").append(Strings.currencyUnit).append("?").toString(),
						clabsList, false);

			}

		} catch (Exception ignored) {}
	}

	// Buff status
	//   0: add a buff (id, value, duration)
	//   1: update value and duration
	//   2: set remaining time
	//   3: end a buff
	public static void handleEffectUpdate(PacketReader packet) {
		try {
			byte op = packet.input().readByte();

			if (op == 0) {
				byte spellId = packet.input().readByte();
				int potency = packet.input().readInt();
				int durationMs = packet.input().readInt();

				// New buffs are appended without a duplicate check. Because ops 1 to 3 stop at the
				// first match, they only ever change the earliest buff with a given id.
				Buff buff = new Buff(spellId);
				buff.value = potency;
				buff.duration = durationMs;
				GameScreen.buffs.add(buff);

			} else if (op == 1) {
				byte spellId = packet.input().readByte();
				int potency = packet.input().readInt();
				int durationMs = packet.input().readInt();

				for (int bi = 0; bi < GameScreen.buffs.size(); bi++) {
					Buff buff = (Buff)GameScreen.buffs.get(bi);
					if (buff.id == spellId) {
						// The new values go into the updated fields; value and duration keep their
						// current numbers.
						buff.updatedValue = potency;
						buff.updatedDuration = durationMs;

						break;
					}
				}

			} else if (op == 2) {
				byte spellId = packet.input().readByte();
				int durationMs = packet.input().readInt();

				for (int bi = 0; bi < GameScreen.buffs.size(); bi++) {
					Buff buff = (Buff)GameScreen.buffs.get(bi);
					if (buff.id == spellId) {
						// Sets state 1 and the remaining time; an id with no buff is ignored.
						buff.setState((byte)1);
						buff.remaining = durationMs;

						break;
					}
				}

			} else if (op == 3) {
				byte spellId = packet.input().readByte();

				for (int bi = 0; bi < GameScreen.buffs.size(); bi++) {
					Buff buff = (Buff)GameScreen.buffs.get(bi);
					if (buff.id == spellId) {
						// An ended buff stays in the list and is only moved to state 3.
						buff.setState((byte)3);

						break;
					}
				}

			}

		} catch (Exception ignored) {}
	}
}
