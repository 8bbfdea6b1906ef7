/*
 * Decodes incoming server messages for a game client and writes their fields into shared static
 * game state: a trade window, a second item-exchange session, tutorial state, player stats,
 * counters, timers and saved login records. Each handler reads fields from the message reader in a
 * fixed order, so reads must match the layout the server writes; reading one field out of order
 * shifts every later field. Most handlers wrap all work in a try block, so a short or malformed
 * message stops the handler partway and leaves any fields already applied in place. applyUpdate
 * and handleOpenWindow are instance methods; the others are static.
 */
package game4;

import game4.com.silvershield.onepiece.GameMidlet;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/** Reads server packets and applies them to the game state. */
public final class ServerPacketHandler extends BaseHandler {
	public NetMessage pendingPacket = null;

	public short flags = 0;

	/**
	 * Overwritten by handleLoadObjects with each loaded pet's posY, so after a batch it holds the
	 * value of the last pet read.
	 */
	public static int someIndex;

	/**
	 * Replaced by readRawBytes with a new array on each call, so bytes from an earlier message are
	 * dropped.
	 */
	private static byte[] buffer;

	public static short cursor;

	public static byte flag;

	public static int count;

	/**
	 * Applies one trade-window event: the first byte picks the action and the second picks the
	 * side. Side 0 means myTrade and side 1 otherTrade; other side values are ignored by the
	 * money, accept, confirm and chat branches, but the item branch treats any nonzero side as the
	 * partner.
	 */
	public final void applyUpdate(NetMessage packet) {
		try {
			byte action = packet.reader().readByte();      // operation type
			byte playerIdx = packet.reader().readByte();   // 0 = initiator/self, 1 = partner/remote

			// Creating the window here keeps every action except 0 from dereferencing null when an
			// update arrives before an open message; action 0 replaces the window anyway.
			if (action != 0 && TradeWindow.instance == null) {
				TradeWindow.instance = new TradeWindow((byte) 6);
			}

			if (action == 0) {
				// player opened a trade with the remote party - create fresh state
				String partnerName = packet.reader().readUTF();
				TradeWindow.instance = new TradeWindow((byte) 6);
				Character target = TradeWindow.instance.otherTrade;
				target.displayName = partnerName;
				TradeWindow.instance.scrollPosition = 0;
				// With key navigation the first entry starts selected and gets focus; otherwise -1
				// leaves nothing focused.
				if (Game.hasKeyNavigation() == true) {
					TradeWindow.instance.selectedIndex = 0;
				} else {
					TradeWindow.instance.selectedIndex = -1;
				}
				if (TradeWindow.instance.selectedIndex >= 0) {
					TradeWindow.instance.setFocus(TradeWindow.instance.currentFocus());
				}
				Game screenGame = Game.mainScreen;
				TradeWindow.instance.show(screenGame);
			} else if (action == 1) {
				// an item was added to or removed from one side
				byte itemType = packet.reader().readByte();

				if (itemType == 6) {
					// item type 6: a money amount (int value follows)
					int zenValue = packet.reader().readInt();
					// The amount replaces the side's money instead of adding to it, so each
					// message carries the current total.
					if (playerIdx == 0) {
						TradeWindow.instance.myTrade.money = zenValue;
					} else if (playerIdx == 1) {
						TradeWindow.instance.otherTrade.money = zenValue;
					}
				} else {
					// The quality byte also chooses add or remove: 1 means a full item description
					// follows and the item is added, 0 means only the id follows and matching
					// items are removed.
					byte quality = packet.reader().readByte();
					Item item = null;
					if (quality == 1) {
						// Only types 3, 7 and 4 are decoded here; any other type leaves item null,
						// so nothing changes and the rest of the message stays unread.
						if (itemType == 3) item = readMonsterInfo(packet);
						if (itemType == 7) item = readSpellEffect(packet, false);
						if (itemType == 4) item = readItem(packet, false, itemType);
					} else if (quality == 0) {
						// quality 0: simplified item - only type and id are sent
						short itemId = packet.reader().readShort();
						// This item only supplies type and id for the removal match below.
						item = new Item(itemType, itemId, (short) 0, (short) 1, (byte) 0, (byte) 0);
					}

					if (item != null) {
						TradeWindow window = TradeWindow.instance;
						Character side;
						if (playerIdx == 0) {
							side = window.myTrade;
						} else {
							side = window.otherTrade;
						}
						if (quality == 0) {
							// remove every listed item with the same id and type
							for (int i = 0; i < side.tradeItems.size(); i++) {
								Item listed = (Item) side.tradeItems.get(i);
								if (listed.id == item.id && listed.type == item.type) {
									side.tradeItems.remove(listed);
									// Stepping i back rechecks the index that the next entry slid
									// into, so adjacent duplicates are all removed; for ids
									// [5,5,7] removing 5 at i=0 leaves [5,7], i goes to -1 then 0,
									// and the second 5 is removed too.
									i--;
								}
							}
						} else if (quality == 1) {
							side.tradeItems.add(item);
						}
						// Only changes to the player's own side refresh the item view here.
						if (playerIdx == 0) {
							window.refreshItems();
						}
					}
				}
			} else if (action == 3) {
				// accept trade
				if (playerIdx == 0) {
					// tradeState 1 marks acceptance and 2 marks confirmation; only the local side
					// also changes which buttons are shown.
					TradeWindow.instance.myTrade.tradeState = 1;
					TradeWindow.instance.showMainButtons();
				} else if (playerIdx == 1) {
					TradeWindow.instance.otherTrade.tradeState = 1;
				}
			} else if (action == 4) {
				// confirm trade
				if (playerIdx == 0) {
					TradeWindow.instance.myTrade.tradeState = 2;
					TradeWindow.instance.showConfirmOnly();
				} else if (playerIdx == 1) {
					TradeWindow.instance.otherTrade.tradeState = 2;
				}
			} else if (action == 2) {
				// chat message
				String message = packet.reader().readUTF();
				if (playerIdx == 0) {
					TradeWindow.instance.myTrade.chatText = message;
				} else if (playerIdx == 1) {
					TradeWindow.instance.otherTrade.chatText = message;
				}
			} else if (action == 5) {
				// close the dialogs and show the server's message
				String infoText = packet.reader().readUTF();
				Game gameScreen = Game.mainScreen;
				gameScreen.closeDialogs();
				Game.showMessage(infoText);
			} else if (action == 6) {
				// Action 6 posts a chat line from senderId with kind 4 and the system label
				// instead of changing the trade window, although the check above still creates the
				// window if it is missing.
				String color = Strings.systemLabel;
				int someFlag = 0;
				int inputId = 0;
				short senderId = packet.reader().readShort();
				String msgText = packet.reader().readUTF();
				Actor.addMessage(senderId, (byte) 4, msgText, color, someFlag, inputId);
			}
		} catch (Exception e) {
			// Any failure prints the trace and skips the rest of the event; fields set before the
			// failure stay set.
			e.printStackTrace();
		}
	}

	/**
	 * Reads a section byte and a text, then acts on the section: section 0 shows the text, reads
	 * an npc id and queues a pending item built from it; section 1 closes open dialogs when in
	 * play and then shows the text; section 2 only shows it. Any other section reads the text and
	 * shows nothing.
	 */
	public static void handleSessionInfo(NetMessage packet) {
		try {
			byte section = packet.reader().readByte();
			String text = packet.reader().readUTF();
			if (section == 0) {
				Game.showMessage(text);
				short npcId = packet.reader().readShort();
				// The pending item is stored even when the play screen is not active; only the
				// hasPendingItem flag waits for the play screen.
				Scene.pendingItem = new Item((byte) 4, (short) -1, npcId);
				if (Game.activeScreen == Game.playScreen) {
					Scene.hasPendingItem = true;
				}
			} else if (section == 1) {
				if (Game.activeScreen == Game.playScreen) {
					Game gameScreen = Game.mainScreen;
					gameScreen.closeDialogs();
				}
				Game.showMessage(text);
			} else if (section == 2) {
				Game.showMessage(text);
			}
		} catch (Exception error) {
			// malformed packets are ignored
		}
	}

	/**
	 * Opens a one-entry popup menu for the character found under this id with kind 2. The text is
	 * split on backspace characters into menuLines, the first line becomes the popup header and
	 * menuLineIndex is reset to 0. The single MenuItem uses this handler as its target. A missing
	 * or removed character stops the handler before the text is read.
	 */
	public final void handleOpenWindow(NetMessage packet) {
		try {
			short entityId = packet.reader().readShort();
			Character target = Character.find((int) entityId, (byte) 2);
			if (target != null) {
				if (target.removed) {
					return;
				}
				String text_1;
				Character.menuLines = Fonts.split(text_1 = packet.reader().readUTF(), "\b");
				Character.menuLineIndex = 0;
				ObjectList actions = new ObjectList();
				MenuItem menuItem = new MenuItem(Strings.optionLabel, 3, entityId, this);
				actions.add(menuItem);
				Game.popupMenu.open(actions, Character.menuLines[0], entityId, (byte) 2, true, 2, false);
			}
		} catch (Exception e_3) {
			// malformed packets are ignored
		}
	}

	/**
	 * A positive byte freezes the player: it stops movement, resets input, shows a waiting message
	 * and registers timed entry 999 with duration 9000. Zero or a negative byte unfreezes the
	 * player, spawns effect 84 seventy units above the player facing its move direction, and
	 * removes entry 999.
	 */
	public static void handleSetReady(NetMessage packet) {
		try {
			byte ready = packet.reader().readByte();
			if (ready > 0) {
				// Removing any existing 999 entry first keeps a repeated freeze from adding a
				// second one.
				Resources.effects.removeById("999");
				GameScreen.localPlayer.stop();

				Player.frozen = true;
				Player.inputState.reset();
				ChatMessage waitMessage = new ChatMessage(Strings.waitingText, (byte) 0);
				String text = null;
				waitMessage.setOffset(offsetFor(0));
				IconSet.add(waitMessage);
				Resources.addTimed((short) 999, Resources.effects, (short) 9000);
			} else {
				Player.frozen = false;
				GameScreen.spawnEffect((short) 84, 0, GameScreen.localPlayer.posX, GameScreen.localPlayer.posY - 70, (byte) GameScreen.localPlayer.moveDir, GameScreen.localPlayer);
				Resources.effects.removeById("999");
			}
		} catch (Exception e) {
			// malformed packets are ignored
		}
	}

	/**
	 * Reads a byte count of pets, each given by three shorts for the Pet constructor plus an
	 * optional list of effect ids, and adds each pet; a count of zero or below skips the loop. The
	 * local count hides the static field of the same name, which this method leaves unchanged.
	 */
	public static void handleLoadObjects(NetMessage packet) {
		try {
			byte count = packet.reader().readByte();
			for (int i = 0; i < count; i++) {
				Pet pet = new Pet(packet.reader().readShort(), packet.reader().readShort(), packet.reader().readShort(), 0, (byte) 2);
				someIndex = pet.posY;
				byte effectCount = packet.reader().readByte();
				// A pet with no effects keeps whatever effects the constructor set.
				if (effectCount > 0) {
					short[] effects = new short[effectCount];
					for (int j = 0; j < effects.length; j++) {
						effects[j] = packet.reader().readShort();
					}
					pet.effects = effects;
				}
				GameScreen.addPet(pet, false);
			}

			if (GameScreen.localPlayer.mount != null) {
				// The search runs over GameScreen.boats, not just the pets read here, and the
				// first id match wins.
				for (int i = 0; i < GameScreen.boats.size(); i++) {
					Pet pet = (Pet) GameScreen.boats.get(i);
					if (pet.id == GameScreen.localPlayer.mount.id) {
						GameScreen.selectPet(pet);
						break;
					}
				}
			}
			MathUtil.loadResource(Config3.resourceNames[3]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends pending outgoing data only when auto mode is 0 and the local player's state is 0;
	 * otherwise it sends nothing.
	 */
	public static void flushPending() {
		try {
			if (Player.autoMode > 0 || GameScreen.localPlayer.state != 0) {
				return;
			}
			NetClient.getInstance().sendPending();
		} catch (Exception e) {
			// failures are ignored
		}
	}

	public static void readRawBytes(NetMessage packet) {
		try {
			// available() counts only the bytes this reader has not yet consumed, so the buffer
			// holds the rest of the message.
			buffer = new byte[packet.reader().available()];
			packet.reader().read(buffer);
		} catch (Exception e) {
			// malformed packets are ignored
		}
	}

	/**
	 * Saves a record with the received username and the server id, then deletes the saved
	 * user/password and last-user records and blanks both login fields and the saved password. The
	 * record is written before any clearing, so a failure while saving skips all of the clearing.
	 */
	public static void handleSaveCredentials(NetMessage packet) {
		try {
			// store the first-login record and clear the saved credentials
			String username = packet.reader().readUTF();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			dos.writeUTF(username);
			// The cast keeps only the low 8 bits, so a server id of 200 is stored as -56.
			dos.writeByte((byte) Game.serverId);
			MathUtil.saveRecord("MAIN_frist_login", bos.toByteArray());
			dos.close();
			GameMidlet.deleteRecord("MAIN_user_pass");
			Game.loginScreen.usernameField.setText("");
			Game.loginScreen.passwordField.setText("");
			GameMidlet.deleteRecord("MAIN_user_last");
			DataChecksum.savedPassword = "";
		} catch (Exception error) {
			// malformed packets are ignored
		}
	}

	/**
	 * Builds the active menu from an entity id, a title and a byte-counted list of labels. A count
	 * of 0 gives an empty array, and a negative count throws before the menu is replaced, so the
	 * previous menu stays in place.
	 */
	public static void handleMenuOptions(NetMessage packet) {
		try {
			short entityId = packet.reader().readShort();                   // entity the menu is for
			String title = packet.reader().readUTF();                 // menu title (header text)
			String[] options = new String[packet.reader().readByte()];   // number of menu options
			for (int i = 0; i < options.length; i++) {
				options[i] = packet.reader().readUTF();               // each option's label
			}

			Game.activeMenu = Game.createMenu(options, title, entityId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Stores the received username and password, deletes the first-login record and shows both
	 * values, each on its own line under its label after the account-created text.
	 */
	public static void handleLoginError(NetMessage packet) {
		try {
			// store the received credentials and show them to the player
			String usernameHint = packet.reader().readUTF();
			String passwordHint = packet.reader().readUTF();
			DataChecksum.storeCredentials(usernameHint, passwordHint);
			GameMidlet.deleteRecord("MAIN_frist_login");
			String usernameError = Strings.usernameLabel;
			String passwordError = Strings.passwordLabel;
			Game.showMessage(Strings.accountCreatedText + "\n" + usernameError + ": " + usernameHint + "\n" + passwordError + ": " + passwordHint);
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	/**
	 * Passes the event id and byte to each panel of the play screen in list order, only while that
	 * screen is active. Each panel is cast to Config2, so a panel of another type throws and ends
	 * the loop at that point.
	 */
	public static void handleNotifyListeners(NetMessage packet) {
		try {
			short notifyId = packet.reader().readShort();                   // event id to broadcast
			byte value = packet.reader().readByte();                    // extra argument for listeners
			if (Game.activeScreen == Game.playScreen) {
				for (int i = 0; i < Game.playScreen.panels.size(); i++) {
					Config2 listener = (Config2) Game.playScreen.panels.get(i);
					listener.onEvent(notifyId, value);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sets one of four counters chosen by slotType 0 to 3; any other value reads the int and
	 * changes nothing.
	 */
	public static void handleCounterUpdate(NetMessage packet) {
		try {
			byte slotType = packet.reader().readByte();
			int newValue = packet.reader().readInt();
			if (slotType == 0) {
				Config2.counterSlot0.setValue(newValue);
			}

			if (slotType == 1) {
				Config2.counterSlot1.setValue(newValue);
			}

			if (slotType == 2) {
				Config2.counterSlot2.setValue(newValue);
			}

			if (slotType == 3) {
				Config2.counterSlot3.setValue(newValue);
			}
		} catch (Exception error) {
			// malformed packets are ignored
		}
	}

	/**
	 * Replaces the found character's target ids with a byte-counted list of shorts. If the
	 * character's mount has the same id as the character, the mount receives the same array
	 * together with the character's variant. Panels refresh only on the play screen. If no
	 * character is found, the rest of the message stays unread.
	 */
	public static void handleUpdateTargets(NetMessage packet) {
		try {
			short entityId = packet.reader().readShort();
			byte entityType = packet.reader().readByte();
			Character target = Character.find((int) entityId, entityType);
			if (target != null) {
				short[] targetIds = new short[packet.reader().readByte()];
				for (int i = 0; i < targetIds.length; i++) {
					targetIds[i] = packet.reader().readShort();
				}

				target.targetIds = targetIds;
				if (target.mount != null && target.mount.id == target.id) {
					target.mount.setTargets(targetIds, target.variant);
				}
				if (Game.activeScreen == Game.playScreen) {
					for (int i = 0; i < Game.playScreen.panels.size(); i++) {
						Config2 listener = (Config2) Game.playScreen.panels.get(i);
						listener.refresh();
					}
				}
			}
		} catch (Exception error) {
			// malformed packets are ignored
		}
	}

	public static void resetPlayState() {
		// Command 3 is sent only when a character slot is selected (index 0 or higher); the item
		// window is marked closed in every case.
		if (CharSelectScreen.selectedSlot >= 0) {
			NetClient client = NetClient.getInstance();
			client.sendCommand((byte) 3);
		}
		ItemWindow.isOpen = false;
	}

	/**
	 * Reads a step byte, creates the shared PlayerState if needed, applies any data for that step,
	 * then calls onStep for every step value, including steps with no data branch.
	 */
	public static void handleTutorialState(NetMessage packet) {
		try {
			byte step = packet.reader().readByte();

			if (PlayerState.instance == null) {
				PlayerState.instance = new PlayerState();
			}

			if (step == 3) {
				String name = packet.reader().readUTF();
				byte tutorialType = packet.reader().readByte();

				PlayerCharacter character = (new PlayerCharacter((short) 0, (byte) 0, name, 0, 0));
				character.kind = tutorialType;
				PlayerState.instance.character = character;

				// Kinds 1 to 5 each set base 0, overlay -1, and move frames at idle+2 and idle+3
				// (kind 4: idle 32, moves 34 and 35), plus effect 7, 6, -1, 5 or 180 for kinds 5,
				// 4, 1, 2 and 3. Any other kind keeps the constructor's values.
				switch (PlayerState.instance.character.kind) {
					case 5:
						PlayerState.instance.character.spriteBase = 0;
						PlayerState.instance.character.spriteIdle = 36;
						PlayerState.instance.character.spriteOverlay = -1;
						PlayerState.instance.character.spriteMoveStart = 38;
						PlayerState.instance.character.spriteMoveEnd = 39;
						PlayerState.instance.character.spriteEffect = 7;
						break;
					case 4:
						PlayerState.instance.character.spriteBase = 0;
						PlayerState.instance.character.spriteIdle = 32;
						PlayerState.instance.character.spriteOverlay = -1;
						PlayerState.instance.character.spriteMoveStart = 34;
						PlayerState.instance.character.spriteMoveEnd = 35;
						PlayerState.instance.character.spriteEffect = 6;
						break;
					case 1:
						PlayerState.instance.character.spriteBase = 0;
						PlayerState.instance.character.spriteIdle = 1;
						PlayerState.instance.character.spriteOverlay = -1;
						PlayerState.instance.character.spriteMoveStart = 3;
						PlayerState.instance.character.spriteMoveEnd = 4;
						PlayerState.instance.character.spriteEffect = -1;
						break;
					case 2:
						PlayerState.instance.character.spriteBase = 0;
						PlayerState.instance.character.spriteIdle = 24;
						PlayerState.instance.character.spriteOverlay = -1;
						PlayerState.instance.character.spriteMoveStart = 26;
						PlayerState.instance.character.spriteMoveEnd = 27;
						PlayerState.instance.character.spriteEffect = 5;
						break;
					case 3:
						PlayerState.instance.character.spriteBase = 0;
						PlayerState.instance.character.spriteIdle = 28;
						PlayerState.instance.character.spriteOverlay = -1;
						PlayerState.instance.character.spriteMoveStart = 30;
						PlayerState.instance.character.spriteMoveEnd = 31;
						PlayerState.instance.character.spriteEffect = 180;
				}
			} else if (step == 4) {
				byte choice = packet.reader().readByte();
				// Any nonzero choice sets secondChoice. Neither flag is ever cleared here, so both
				// can be true after two messages.
				if (choice == 0) {
					PlayerState.instance.firstChoice = true;
				} else {
					PlayerState.instance.secondChoice = true;
				}
			} else if (step == 6) {
				String text = packet.reader().readUTF();
				PlayerState.instance.showText(text);
			} else if (step == 0) {
				PlayerState.instance.progress = packet.reader().readShort();
			}

			PlayerState.instance.onStep(step);
		} catch (Exception error) {
			// malformed packets are ignored
		}
	}

	/**
	 * Sets the label of the character found with kind 2; the text is read only when that character
	 * exists.
	 */
	public static void handleSetLabel(NetMessage packet) {
		try {
			short entityId = packet.reader().readShort();                   // entity to label
			Character target = Character.find((int) entityId, (byte) 2);
			if (target != null) {
				String label = packet.reader().readUTF();             // text to set as the label
				target.label = label;
			}
		} catch (Exception error) {
			// malformed packets are ignored
		}
	}

	public static void handleShowPopup(NetMessage packet) {
		try {
			String text = packet.reader().readUTF();
			// The notice uses fixed arguments 0, 0 and 7 for every popup.
			Notice notice = new Notice(text, 0, 0, 7);
			ItemWindow.showNotice(notice);
		} catch (Exception error) {
			// malformed packets are ignored
		}
	}

	/**
	 * Rebuilds the player's stat entries from a byte-counted list of (type byte, value short)
	 * pairs, then recalculates. petBonus is reset to 0 first and set by each type-25 entry, so the
	 * last one wins and 0 remains if there is none. A failure partway leaves the list partly
	 * filled and skips the recalculation.
	 */
	public static void handleInventoryList(NetMessage packet) {
		try {
			Player.petBonus = 0;
			GameScreen.localPlayer.statEntries.clear();
			byte slotCount = packet.reader().readByte();        // how many entries follow
			for (int i = 0; i < slotCount; i++) {
				Drop2 entry = new Drop2(packet.reader().readByte(), packet.reader().readShort());
				GameScreen.localPlayer.statEntries.add(entry);
				if (entry.type == 25) {
					Player.petBonus = (short) entry.value;
				}
			}
			Player.recalculate();
		} catch (Exception error) {
			// malformed packets are ignored
		}
	}

	public static void handleSetStats(NetMessage packet) {
		try {
			// Three ints in order: the main balance, then sub-balances 0 and 1.
			GameScreen.localPlayer.balance = packet.reader().readInt();
			GameScreen.localPlayer.subBalances[0] = packet.reader().readInt();
			GameScreen.localPlayer.subBalances[1] = packet.reader().readInt();
		} catch (Exception error) {
			// malformed packets are ignored
		}
	}

	/**
	 * Drives the exchange session through a sub-action byte. Action 0 opens a new session, and
	 * every other action is ignored unless a session exists. Actions 1 and 2 add and remove slot
	 * items, 28 and 29 place an item in slot 0 or 1, 3 only shows text, and most of the remaining
	 * listed actions finish the session with a result text and state 1 or 3. Unlisted actions read
	 * nothing more.
	 */
	public static void handleQuestUpdate(NetMessage packet) {
		try {
			byte action = packet.reader().readByte();      // sub-operation type
			if (action == 0 || TradeSession.current != null) {
				short playerIdx_2;
				byte slotIdx;
				short itemId_1;
				byte extraInt_1;
				byte actionType_1;
				short qty;
				short extraShort_1;
				if (action == 0) {
					// open a new session
					slotIdx = packet.reader().readByte();
					TradeSession.current = new TradeSession(slotIdx);
					TradeSession sess = TradeSession.current;
					Game screen = Game.mainScreen;
					sess.show(screen);
				} else {
					byte side;
					if (action == 1) {
						// put an item into one of the slots
						side = 0;
						playerIdx_2 = packet.reader().readShort();
						slotIdx = packet.reader().readByte();
						// In modes 1, 10 and 11 an item of any type other than 3 goes to slot 1
						// instead of slot 0.
						if ((TradeSession.current.mode == 1 || TradeSession.current.mode == 10 || TradeSession.current.mode == 11) && slotIdx != 3) {
							side = 1;
						}

						short itemQty = packet.reader().readShort();
						Item found_1;
						// The offer copies the matching inventory item but uses the received
						// quantity; if nothing matches, the slot keeps its old content and the
						// session still refreshes.
						if ((found_1 = Item.find(slotIdx, playerIdx_2, Player.inventory)) != null) {
							byte grade = found_1.grade;
							// Types other than 3 always display grade 5; type 3 keeps the
							// inventory item's grade.
							if (slotIdx != 3) {
								grade = 5;
							}

							Item offer = new Item(slotIdx, found_1.id, found_1.subId, itemQty, grade, found_1.extra);
							offer.attributes = found_1.attributes;
							Menu.slots[side] = offer;
						}

						TradeSession.current.refresh();
					} else if (action == 2) {
						// remove an item from a slot
						short itemId = packet.reader().readShort();
						slotIdx = packet.reader().readByte();

						// Every slot holding an item with this id and type is cleared, not just
						// the first one.
						for (int i = 0; i < Menu.slots.length; i++) {
							if (Menu.slots[i] != null && Menu.slots[i].id == itemId && Menu.slots[i].type == slotIdx) {
								Menu.slots[i] = null;
							}
						}
					} else {
						String msg_1;
						if (action == 3) {
							msg_1 = packet.reader().readUTF();
							Game.showMessage(msg_1);
						} else if (action == 4) {
							msg_1 = packet.reader().readUTF();
							TradeSession.current.finish();
							TradeSession.current.resultText = msg_1;
							TradeSession.current.resultState = 1;
						} else {
							extraInt_1 = 0;
							if (action == 5) {
								String msg = packet.reader().readUTF();
								TradeSession.current.finish();
								playerIdx_2 = packet.reader().readShort();
								// Action 5 writes into slot 1 and marks the item as a result; the
								// lookup uses the later id and type shorts, and the item is placed
								// only when the inventory has a match and qty is above 0.
								slotIdx = 1;
								itemId_1 = packet.reader().readShort();
								qty = packet.reader().readShort();
								actionType_1 = packet.reader().readByte();
								Item found;
								if ((found = Item.find(actionType_1, itemId_1, Player.inventory)) != null && qty > 0) {
									Item offer = new Item(actionType_1, found.id, found.subId, qty, found.grade, found.extra);
									offer.isResult = true;
									Menu.slots[slotIdx] = offer;
								}

								TradeSession.current.resultText = msg;
								TradeSession.current.resultState = 1;
							} else if (action == 6) {
								msg_1 = packet.reader().readUTF();
								TradeSession.current.finish();
								TradeSession.current.resultText = msg_1;
								TradeSession.current.resultState = 1;
							} else if (action == 7) {
								msg_1 = packet.reader().readUTF();
								TradeSession.current.finish();
								TradeSession.current.resultText = msg_1;
								TradeSession.current.resultState = 1;
							} else if (action != 20 && action != 21 && action != 22 && action != 23) {
								if (action == 25) {
									msg_1 = packet.reader().readUTF();
									TradeSession.current.finish();
									TradeSession.current.resultText = msg_1;
									TradeSession.current.resultState = 1;
								} else if (action == 28 || action == 29) {
									// Action 28 fills slot 0 and 29 fills slot 1; the status byte
									// is stored even when the item is not in the inventory.
									extraInt_1 = 0;
									if (action == 29) {
										extraInt_1 = 1;
									}

									short targetId_3 = packet.reader().readShort();
									byte actionType_2 = packet.reader().readByte();
									extraShort_1 = packet.reader().readShort();
									byte extra = packet.reader().readByte();
									Item target;
									if ((target = Item.find(actionType_2, targetId_3, Player.inventory)) != null) {
										byte grade = target.grade;
										if (actionType_2 != 3) {
											grade = 5;
										}

										Item updated = new Item(actionType_2, target.id, target.subId, extraShort_1, grade, target.extra);
										Menu.slots[extraInt_1] = updated;
									}

									TradeSession.current.status = extra;
								} else if (action == 25) {
									msg_1 = packet.reader().readUTF();
									TradeSession.current.finish();
									TradeSession.current.resultText = msg_1;
									TradeSession.current.resultState = 1;
								} else if (action == 27 || action == 30) {
									msg_1 = packet.reader().readUTF();
									TradeSession.current.finish();
									TradeSession.current.resultText = msg_1;
									// Action 30 ends with state 3 and action 27 with state 1.
									if (action == 30) {
										TradeSession.current.resultState = 3;
									} else {
										TradeSession.current.resultState = 1;
									}
								} else if (action == 31) {
									msg_1 = packet.reader().readUTF();
									// Action 31 also stores an amount before finishing.
									TradeSession.current.amount = packet.reader().readShort();
									TradeSession.current.finish();
									TradeSession.current.resultText = msg_1;
									TradeSession.current.resultState = 1;
								} else if (action == 32) {
									msg_1 = packet.reader().readUTF();
									TradeSession.current.finish();
									TradeSession.current.resultText = msg_1;
									TradeSession.current.resultState = 3;
								}
							} else {
								// Actions 20 and 22 end with state 1; actions 21 and 23 end with
								// state 3.
								msg_1 = packet.reader().readUTF();
								TradeSession.current.finish();
								TradeSession.current.resultText = msg_1;
								if (action != 20 && action != 22) {
									TradeSession.current.resultState = 3;
								} else {
									TradeSession.current.resultState = 1;
								}
							}
						}
					}
				}
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	public static void handleShowDialog(NetMessage packet) {
		try {
			// Java evaluates arguments left to right, so the text is read before the short,
			// matching the message layout.
			Game.showDialog(packet.reader().readUTF(), true, packet.reader().readShort(), null);
		} catch (Exception error) {
			// malformed packets are ignored
		}
	}

	public static void handleSetFlags(NetMessage packet) {
		try {
			// Two bytes in order: the first setting, then the second.
			Config3.firstSetting = packet.reader().readByte();
			Config3.secondSetting = packet.reader().readByte();
		} catch (Exception error) {
			// malformed packets are ignored
		}
	}

	public static void handleSetTimer(NetMessage packet) {
		try {
			// Only kind 1 reads more fields; other kinds leave the rest of the message unread.
			byte timerKind = packet.reader().readByte();
			if (timerKind != 1) {
				// only kind==1 handles an entity timer (safe timer)
			} else {
				short entityId = packet.reader().readShort();
				byte entityType = packet.reader().readByte();
				int timerMs = packet.reader().readInt();
				Character target = Character.find((int) entityId, entityType);
				if (target != null) {
					// a timer on the local player also switches autoMode on
					if (target == GameScreen.localPlayer && Player.autoMode == 0) {
						// Auto mode is switched on only from 0, so any nonzero mode already set is
						// kept.
						Player.autoMode = 1;
					}

					// The timer stores both its length and Game.currentTime as its start.
					target.safeTimer = timerMs;
					target.safeTimerStart = Game.currentTime;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
