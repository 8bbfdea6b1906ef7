package game11;

import game11.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends Assets {
	public short pendingId = (short) 0;

	public static byte menuState;

	public static int connectTime;

	public static int lastIndex;

	/**
	 * Reads a typed list of entries, attaches a status message to each one, and opens the resulting list or panel in
	 * {@link Game#screenManager}. Each amount message is built from the matching label in {@link Strings}.
	 */
	public final void handleItemList(final Packet2 p) {
		try {
			byte mode = p.input().readByte();
			String title = p.input().readUTF();
			byte listType = p.input().readByte();
			short count = p.input().readShort();
			ObjectList actors = new ObjectList();
			if (listType == 4 || listType == 8) {
				for (int i = 0; i < count; ++i) {
					Actor actor;
					// Entries for which readItem returns null are dropped from the list, so the
					// list can hold fewer than count entries.
					if ((actor = readItem(p, true, listType)) != null) {
						if (actor.amountHp > 0) {
							actor.addMessage(
									new StringBuffer(String.valueOf(Strings.statLabel)).append(" ").append(actor.amountHp)
											.append(" ").append(Strings.hpSuffix).toString(),
									(byte) 5);
						} else if (actor.amountMp > 0) {
							actor.addMessage(
									new StringBuffer(String.valueOf(Strings.statLabel)).append(" ").append(actor.amountMp)
											.append(" ").append(Strings.mpSuffix).toString(),
									(byte) 5);
						}
						actors.add(actor);
					}
				}
			} else if (listType == 3) {
				for (int i = 0; i < count; ++i) {
					Actor actor = readNpc(p);
					// The suffix type and amount are read before the null check, so the stream
					// stays aligned with the next entry even when readNpc returns null.
					byte suffixType = p.input().readByte();
					int amount = p.input().readInt();
					if (actor != null) {
						actor.amountHp = amount;
						actor.addMessage(
								new StringBuffer(String.valueOf(Strings.statLabel)).append(" ").append(actor.amountHp)
										.append(" ").append(suffixType == 0 ? Strings.hpSuffix : Strings.mpSuffix).toString(),
								(byte) 5);
						actors.add(actor);
					}
				}
			} else if (listType == 7) {
				for (int i = 0; i < count; ++i) {
					Actor actor;
					if ((actor = readSpell(p, true)) != null) {
						if (actor.amountHp > 0) {
							actor.addMessage(
									new StringBuffer(String.valueOf(Strings.statLabel)).append(" ").append(actor.amountHp)
											.append(" ").append(Strings.hpSuffix).toString(),
									(byte) 5);
						} else {
							actor.addMessage(
									new StringBuffer(String.valueOf(Strings.statLabel)).append(" ").append(actor.amountMp)
											.append(" ").append(Strings.mpSuffix).toString(),
									(byte) 5);
						}
						actors.add(actor);
					}
				}
			} else if (listType == 102) {
				for (int i = 0; i < count; ++i) {
					Actor actor;
					(actor = readPlayerEffect(p)).amountHp = p.input().readInt();
					actor.amountMp = p.input().readShort();
					// The field reads above already dereference actor, so this check never stops a
					// null from readPlayerEffect; a null surfaces as an exception caught at the
					// end of the method.
					if (actor != null) {
						if (actor.amountHp > 0) {
							actor.addMessage(
									new StringBuffer(String.valueOf(Strings.statLabel)).append(" ").append(actor.amountHp)
											.append(" ").append(Strings.hpSuffix).toString(),
									(byte) 5);
						} else if (actor.amountMp > 0) {
							actor.addMessage(
									new StringBuffer(String.valueOf(Strings.statLabel)).append(" ").append(actor.amountMp)
											.append(" ").append(Strings.mpSuffix).toString(),
									(byte) 5);
						} else {
							boolean found = false;
							if (GameScreen.localPlayer.skillIds != null) {
								for (int slot = 0; slot < GameScreen.localPlayer.skillIds.length; ++slot) {
									// A skill counts as a hit only when the actor's index equals
									// the slot and its expected ID matches the skill stored in
									// that slot; otherwise the miss text is used.
									if (slot == actor.index && actor.expectedId == GameScreen.localPlayer.skillIds[slot]) {
										actor.addMessage(Strings.hitText, (byte) 4);
										actor.msgType = 1;
										found = true;
									}
								}
							}
							if (!found) {
								actor.addMessage(Strings.missText, (byte) 1);
								actor.msgType = 1;
							}
						}
						actors.add(actor);
					}
				}
				// Only list type 102 refreshes the client state after building its list.
				ClientState.get().refresh();
			} else if (listType == 103 || listType == 108) {
				for (int i = 0; i < count; ++i) {
					// List type 103 compares each entry against the player's default unit, and
					// list type 108 against the current unit.
					short unitId = GameScreen.localPlayer.defaultUnit;
					if (listType == 108) {
						unitId = GameScreen.localPlayer.currentUnit;
					}
					Actor actor;
					// Item ID 772 is flagged and renamed to the wear text before the amounts are
					// read.
					if ((actor = readEffect(p, listType)).itemId == 772) {
						actor.flagged = true;
						actor.setName(Strings.wearText);
					}
					actor.amountHp = p.input().readInt();
					actor.amountMp = p.input().readShort();
					// As with the list type 102 branch, actor has already been dereferenced here,
					// so this check cannot catch a null from readEffect.
					if (actor != null) {
						if (actor.amountHp > 0) {
							actor.addMessage(
									new StringBuffer(String.valueOf(Strings.statLabel)).append(" ").append(actor.amountHp)
											.append(" ").append(Strings.hpSuffix).toString(),
									(byte) 5);
						} else if (actor.amountMp > 0) {
							actor.addMessage(
									new StringBuffer(String.valueOf(Strings.statLabel)).append(" ").append(actor.amountMp)
											.append(" ").append(Strings.mpSuffix).toString(),
									(byte) 5);
						} else if (actor.itemId == unitId) {
							actor.addMessage(Strings.hitText, (byte) 4);
							actor.msgType = 4;
						} else {
							actor.addMessage(Strings.missText, (byte) 1);
							actor.msgType = 1;
						}
						actors.add(actor);
					}
				}
			} else if (listType == 105) {
				for (int i = 0; i < count; ++i) {
					Actor actor;
					(actor = readSpawnGroup(p)).amountHp = p.input().readInt();
					actor.amountMp = p.input().readShort();
					// The reads above dereference actor first, so this check does not guard
					// against a null from readSpawnGroup.
					if (actor != null) {
						if (actor.amountHp > 0) {
							actor.addMessage(
									new StringBuffer(String.valueOf(Strings.statLabel)).append(" ").append(actor.amountHp)
											.append(" ").append(Strings.hpSuffix).toString(),
									(byte) 5);
						} else if (actor.amountMp > 0) {
							actor.addMessage(
									new StringBuffer(String.valueOf(Strings.statLabel)).append(" ").append(actor.amountMp)
											.append(" ").append(Strings.mpSuffix).toString(),
									(byte) 5);
						} else if (actor.amountHp == -2) {
							actor.addMessage(Strings.fullText, (byte) 5);
						} else if (actor.amountHp == -1) {
							actor.addMessage(Strings.deadText, (byte) 6);
							actor.msgType = 6;
						} else if (actor.kind == Player.selectedIndex && mode != 114) {
							actor.addMessage(Strings.hitText, (byte) 4);
							actor.msgType = 4;
						} else {
							actor.addMessage(Strings.missText, (byte) 1);
							actor.msgType = 1;
						}
						actors.add(actor);
					}
				}
			} else if (listType == 107) {
				for (int i = 0; i < count; ++i) {
					short potionId = p.input().readShort();
					short potionKind = p.input().readShort();
					String potionName = p.input().readUTF();
					String potionText = p.input().readUTF();
					short potionValue = p.input().readShort();
					PotionData potion;
					// Potions are built straight from the stream and never come back null, so
					// every one of the count entries is added.
					if ((potion = new PotionData(potionId, potionKind, potionName, potionText, potionValue)).amountHp > 0) {
						potion.addMessage(
								new StringBuffer(String.valueOf(Strings.statLabel)).append(" ").append(potion.amountHp)
										.append(" ").append(Strings.hpSuffix).toString(),
								(byte) 5);
					} else if (potion.amountMp > 0) {
						potion.addMessage(
								new StringBuffer(String.valueOf(Strings.statLabel)).append(" ").append(potion.amountMp)
										.append(" ").append(Strings.mpSuffix).toString(),
								(byte) 5);
					}
					actors.add(potion);
				}
			} else if (listType == 11) {
				for (int i = 0; i < count; ++i) {
					Actor actor;
					(actor = new Actor()).kind = p.input().readShort();
					actor.quality = p.input().readByte();
					actor.label = p.input().readUTF();
					actor.itemId = p.input().readShort();
					String name = p.input().readUTF();
					actor.flagged = true;
					actor.setName(name);
					actors.add(actor);
				}
			}
			Dialog3 listMenu = null;
			// A new screen manager replaces the previous one on every call, so earlier state such
			// as focus and layout is not carried over.
			Game.screenManager = new Flags(Effect.dialogStyle, (byte) 0);
			ObjectList panels = new ObjectList();
			// Mode 110 puts a timer dialog first. List type 107 puts nothing first, and every
			// other list type puts Game.flags first. This choice sets which index the focus below
			// points at.
			if (mode == 110) {
				Game.screenManager.isOpen = true;
				(Game.activeDialog = new TimerConfig(Strings.dialogTitle, Player.chest, (byte) 4, Effect.dialogStyle)).prepare();
				panels.add(Game.activeDialog);
			} else if (listType != 107) {
				panels.add(Game.flags);
			} else {
				Game.screenManager.isOpen = true;
			}
			// Mode 99 opens a trade panel instead of the item list, so the actors read above are
			// not shown in this case.
			if (mode == 99) {
				Game.flags.setMode((byte) 2);
				Dialog3 panel = new DialogPanel(title, Player.tradeChest, Effect.dialogStyle);
				new Button(Strings.btnCancel, 2, panel);
				DialogPanel.okBtn = new Button(Strings.btnOk, 4, panel);
				DialogPanel.cancelBtn = new Button(Strings.btnOk, 11, panel);
				DialogPanel.tradeBtn = new Button(Strings.btnAccept, 7, panel);
				DialogPanel.giftBtn = new Button(Strings.btnGive, 9, panel);
				panel.footer = new Button(Strings.btnClose, 10, panel);
				DialogPanel.closeBtn = new Button(Strings.btnTake, 13, panel);
				panels.add(panel);
			} else {
				Game.flags.setMode((byte) 1);
				listMenu = new ListMenu(title, actors, mode, Effect.dialogStyle);
				panels.add(listMenu);
			}
			Game.screenManager.setItems(panels);
			// Focus 1 skips the leading panel that list types other than 107 add. List type 107
			// has no leading panel unless the mode is 110, so it focuses index 0.
			if (listType != 107) {
				Game.screenManager.focusIndex = 1;
			} else {
				Game.screenManager.focusIndex = 0;
			}
			Game.screenManager.attach(Game.playerData);
			if (mode == 99) {
				Game.screenManager.layoutMode = 0;
			} else {
				Game.screenManager.layoutMode = 1;
			}
			Game.screenManager.open();
			// Only mode 101 activates the list menu after opening; listMenu is null when mode is
			// 99.
			if (mode != 101 || listMenu == null) {
				return;
			}
			listMenu.activate();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Builds an option list from the packet. The leading byte selects how each option is tagged; type 2 opens the list
	 * in {@link Game#itemWindow} with fixed settings, every other type opens it with the title and a layout value.
	 */
	public final void handleMenuOptions(Packet2 p) {
		try {
			byte type = p.input().readByte();
			short listId = p.input().readShort();
			byte mode = p.input().readByte();
			String title = p.input().readUTF();
			byte count = p.input().readByte();
			ObjectList options = new ObjectList();
			for (int i = 0; i < count; ++i) {
				Button option = new Button(p.input().readUTF(), null);
				// Each option type has its own extra fields after the label, so the type has to
				// match what the sender wrote or every later option will be misread.
				if (type == 1) {
					byte iconIndex = p.input().readByte();
					byte styleId = p.input().readByte();
					if (type == 1 && iconIndex >= 0) {
						option.setIcon(Assets.iconSheet, 1, iconIndex, 0);
					}
					option.setTag(Assets.styleOf(styleId));
				} else if (type == 3) {
					short itemKey = p.input().readShort();
					byte itemType;
					if ((itemType = p.input().readByte()) == 7) {
						Actor record;
						// Item records are keyed by the decimal string of the key, so 12 looks up
						// "12".
						if ((record = (ItemInfo) Actor.itemRecords.get(new StringBuffer().append(itemKey).toString())) != null) {
							option.setTag(new Actor(itemType, record.itemId, (short) 0));
						}
					} else {
						PotionData potion;
						// Only visible potions of item type 4 get a tag; other item types read
						// their key and type but stay untagged.
						if (itemType == 4 && (potion = PotionData.find(itemKey)) != null && potion.visible) {
							option.setTag(new Actor(itemType, potion.itemId, (short) 0));
						}
					}
				} else if (type == 4) {
					short itemId = p.input().readShort();
					option.setTag(new Actor((byte) 104, itemId, (short) 0));
				} else if (type == 5) {
					short itemId = p.input().readShort();
					option.setTag(new Actor((byte) 100, (short) i, itemId, (short) 0, (byte) 0, (byte) 0));
				} else if (type == 6) {
					short itemId = p.input().readShort();
					byte styleId = p.input().readByte();
					// The second setTag call runs after the Actor tag, so whether the style
					// replaces it depends on how setTag stores tags.
					option.setTag(new Actor((byte) 100, (short) i, itemId, (short) 0, (byte) 0, (byte) 0));
					option.setTag(Assets.styleOf(styleId));
				}
				options.add(option);
			}
			if (type == 2) {
				Game.itemWindow.open(options, "", listId, (byte) 2, false, 0, true);
				Game.itemWindow.mode = mode;
				return;
			}
			// Every type other than 1 and 2 uses layout 2; type 1 uses layout 4 because its
			// options carry icons.
			int layout = 2;
			if (type == 1) {
				layout = 4;
			}
			Game.itemWindow.open(options, layout, mode, listId, title);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Handles quest-list packets. The leading byte picks the branch: 0 = full quest list replace, 1 = single quest
	 * add/update (by simple/options/end reader), 2 = remove by ID, 5 = open quest detail window. After updating
	 * {@link Player#questList}, updates fighter crown status and the quest alert flag.
	 */
	public final void handleTaskList(Packet2 p) {
		try {
			ObjectList quests = new ObjectList();
			byte action;
			// Action 0 rebuilds the list in the order simple, options, end. Each group has its own
			// byte count, so a count above 127 reads as negative and that group is skipped.
			if ((action = p.input().readByte()) == 0) {
				byte simpleCount = p.input().readByte();
				for (int i = 0; i < simpleCount; ++i) {
					quests.add(readQuestSimple(p));
				}
				byte optionsCount = p.input().readByte();
				for (int i = 0; i < optionsCount; ++i) {
					quests.add(readQuestOptions(p));
				}
				byte endCount = p.input().readByte();
				for (int i = 0; i < endCount; ++i) {
					quests.add(readQuestEnd(p));
				}
				Player.questList = quests;
			} else if (action == 1) {
				byte questKind = p.input().readByte();
				NameData quest = null;
				if (questKind == 0) {
					// Only a kind 0 quest whose status is not 2 becomes the player hint.
					if ((quest = readQuestSimple(p)).status != 2) {
						Player.hint = quest;
					}
				} else if (questKind == 1) {
					quest = readQuestOptions(p);
					if (GameScreen.stageIndex == 14) {
						GameScreen.addMessage(14, 1);
					}
				} else if (questKind == 2) {
					quest = readQuestEnd(p);
					if (GameScreen.stageIndex == 14) {
						GameScreen.addMessage(14, 1);
					}
				}
				NameData existing;
				// quest stays null when questKind is not 0, 1 or 2, and quest.id then throws
				// before the null check below. The exception is caught and the crown and alert
				// updates are skipped.
				if ((existing = NameData.find(quest.id)) != null) {
					Player.questList.remove(existing);
				}
				if (quest != null) {
					Player.questList.add(quest);
				}
			} else if (action == 2) {
				short questId;
				NameData quest;
				if ((quest = NameData.find(questId = p.input().readShort())) != null) {
					Player.questList.remove(quest);
				}
			} else {
				short questId;
				NameData quest;
				if (action == 5 && (quest = NameData.find(questId = p.input().readShort())) != null) {
					Game.reset();
					ItemWindow window;
					(window = new ItemWindow()).setQuest(quest, true);
					Game.openWindow(window);
				}
			}
			// This cast assumes every entry in GameScreen.entities is a Fighter.
			for (int i = 0; i < GameScreen.entities.size(); ++i) {
				Fighter fighter;
				if ((fighter = (Fighter) GameScreen.entities.get(i)).group == 2) {
					fighter.updateCrownStatus();
				}
			}
			// The alert is set when any quest of kind 0 or kind 2 remains in the list; returning
			// at the first match is enough.
			Notifier.alert = false;
			for (int i = 0; i < Player.questList.size(); ++i) {
				NameData quest;
				if ((quest = (NameData) Player.questList.get(i)).kind == 0 || quest.kind == 2) {
					Notifier.alert = true;
					return;
				}
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/** Reads a quest entry of kind 2 with a single condition and returns it. */
	private static NameData readQuestEnd(Packet2 p) {
		NameData quest = null;
		try {
			short questId = p.input().readShort();
			(quest = new NameData(questId)).kind = 2;
			quest.status = p.input().readByte();
			// This byte is read only to keep the stream aligned, and its value is dropped. The two
			// other quest readers do the same.
			p.input().readByte();
			quest.title = p.input().readUTF();
			quest.level = p.input().readShort();
			quest.count = p.input().readShort();
			quest.desc = p.input().readUTF();
			byte conditionType = p.input().readByte();
			QuestCondition condition = new QuestCondition(conditionType);
			quest.conditions.add(condition);
			quest.giver = p.input().readUTF();
			quest.reward = p.input().readUTF();
			quest.hint = p.input().readUTF();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When a read fails, a partly filled quest is returned rather than null, as long as its
		// construction succeeded.
		return quest;
	}

	/**
	 * Reads a quest entry of kind 1 with a variable number of conditions; conditions of type 1 or 2 carry three extra
	 * values.
	 */
	private static NameData readQuestOptions(Packet2 p) {
		NameData quest = null;
		try {
			short questId = p.input().readShort();
			(quest = new NameData(questId)).kind = 1;
			quest.status = p.input().readByte();
			p.input().readByte();
			quest.title = p.input().readUTF();
			quest.level = p.input().readShort();
			quest.hint = p.input().readUTF();
			quest.giver = p.input().readUTF();
			byte conditionCount = p.input().readByte();
			for (int i = 0; i < conditionCount; ++i) {
				byte conditionType = p.input().readByte();
				QuestCondition condition = new QuestCondition(conditionType);
				if (conditionType == 2 || conditionType == 1) {
					condition.set(p.input().readShort(), p.input().readShort(), p.input().readShort());
				}
				quest.conditions.add(condition);
			}
			quest.reward = p.input().readUTF();
			quest.itemId = p.input().readShort();
			return quest;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return quest;
	}

	/** Reads a quest entry of kind 0 with a single condition and returns it. */
	private static NameData readQuestSimple(Packet2 p) {
		NameData quest = null;
		try {
			short questId = p.input().readShort();
			(quest = new NameData(questId)).kind = 0;
			quest.status = p.input().readByte();
			p.input().readByte();
			quest.title = p.input().readUTF();
			quest.level = p.input().readShort();
			quest.desc = p.input().readUTF();
			byte conditionType = p.input().readByte();
			// In this layout the giver comes between the condition type and the condition object,
			// unlike readQuestEnd, so the read order must match the sender's order exactly.
			quest.giver = p.input().readUTF();
			QuestCondition condition = new QuestCondition(conditionType);
			quest.conditions.add(condition);
			quest.reward = p.input().readUTF();
			quest.rewardId = p.input().readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return quest;
	}

	public static void handlePlayerInfo(Packet2 p) {
		try {
			short serverId;
			Fighter fighter;
			(fighter = Fighter.findByServerId(serverId = p.input().readShort(), (byte) 2)).param = p.input().readShort();
			fighter.tooltip = p.input().readUTF();
			byte cueX = p.input().readByte();
			byte cueY = p.input().readByte();
			Game.tileMap.playCue(fighter.posX, fighter.posY, cueX, cueY);
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Handles party-list packets. The action byte selects replace-all (5), add or update (1), remove (2), clear (3) or
	 * a notice (0 and 7). Stats of visible fighters from {@link GameScreen#entities} are copied into matching entries.
	 * The active controller is refreshed only when the list size changed.
	 */
	public static void handleFriendUpdate(Packet2 p) {
		try {
			int previousSize = Player.partyList.size();
			byte action;
			if ((action = p.input().readByte()) == 5) {
				Player.partyList.clear();
				byte count = p.input().readByte();
				for (int i = 0; i < count; ++i) {
					short serverId = p.input().readShort();
					EntityInfo entry;
					(entry = new EntityInfo(serverId))
							.setInfo(p.input().readUTF(), p.input().readShort(), p.input().readByte(), p.input().readByte());
					Player.partyList.add(entry);
				}
				for (int i = 0; i < GameScreen.entities.size(); ++i) {
					Fighter fighter = (Fighter) GameScreen.entities.get(i);
					for (int j = 0; j < Player.partyList.size(); ++j) {
						EntityInfo entry;
						// Stats are copied only from fighters in group 0 that share the entry's
						// server ID.
						if ((entry = (EntityInfo) Player.partyList.get(j)).serverId == fighter.serverId && fighter.group == 0) {
							entry.setStats(fighter.atk, fighter.def, fighter.luck);
						}
					}
				}
			} else if (action == 1) {
				short serverId;
				EntityInfo entry;
				if ((entry = EntityInfo.find(serverId = p.input().readShort(), Player.partyList)) == null) {
					entry = new EntityInfo(serverId);
					Player.partyList.add(entry);
				}
				entry.setInfo(p.input().readUTF(), p.input().readShort(), p.input().readByte(), p.input().readByte());
				for (int i = 0; i < GameScreen.entities.size(); ++i) {
					Fighter fighter = (Fighter) GameScreen.entities.get(i);
					if (serverId == fighter.serverId && fighter.group == 0) {
						entry.setStats(fighter.atk, fighter.def, fighter.luck);
					}
				}
			} else if (action == 2) {
				short serverId;
				EntityInfo entry;
				if ((entry = EntityInfo.find(serverId = p.input().readShort(), Player.partyList)) != null) {
					Player.partyList.remove(entry);
				}
			} else if (action == 3) {
				Player.partyList.clear();
			} else if (action == 0) {
				EntityInfo.add(p.input().readShort(), (byte) 1, p.input().readUTF(), Strings.welcomeText, 0, 0);
			} else if (action == 7) {
				EntityInfo.add(p.input().readShort(), (byte) 5, p.input().readUTF(), Strings.kickText, 0, 0);
			}
			// A refresh happens only when the list size changed and the active controller is
			// current, so an in-place update through action 1 does not trigger one.
			if (Player.partyList.size() == previousSize || Game.activeController != Controller.current()) {
				return;
			}
			Controller.current().refresh();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public static void handleSpeechBubble(Packet2 p) {
		try {
			Fighter fighter;
			if ((fighter = Fighter.findByServerId(p.input().readShort(), p.input().readByte())) == null) {
				return;
			}
			String rawText;
			String text = GameMidlet.filterText(rawText = p.input().readUTF());
			fighter.pendingChat = text;
			// Every fighter gets the bubble text, but only group 0 fighters also echo it to the
			// whisper channel of the chat log.
			if (fighter.group != 0) {
				return;
			}
			Game.chatLog.post(Strings.chanWhisper, "",
					new StringBuffer(String.valueOf(fighter.displayName)).append(": ").append(text).toString(), (byte) 1, false);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Handles a chat-line packet. Reads the channel name and message body, passes the message through
	 * {@link GameMidlet#filterText}, and routes it to the matching {@link Game#chatLog} channel; unknown channels get the
	 * channel name as prefix.
	 */
	public static void handleChatChannel(Packet2 p) {
		try {
			String channel = p.input().readUTF();
			String rawText;
			String text;
			// Messages that are empty after filtering, or contain only whitespace, are dropped.
			if ((text = GameMidlet.filterText(rawText = p.input().readUTF())) == null || text.trim().length() == 0) {
				return;
			}
			if (channel.compareTo(Strings.chanWhisper) == 0) {
				Game.chatLog.post(channel, new StringBuffer(String.valueOf(Strings.whisperPrefix)).append(": ").toString(), text, (byte) 1,
						false);
				return;
			}
			if (channel.compareTo(Strings.chanParty) == 0) {
				Game.chatLog.post(channel, "", text, (byte) 1, false);
				return;
			}
			if (channel.compareTo(Strings.chanClan) == 0) {
				Game.chatLog.post(channel, "", text, (byte) 1, false);
				return;
			}
			if (channel.compareTo(Strings.chanGuild) == 0) {
				Game.chatLog.post(channel, "", text, (byte) 1, false);
				return;
			}
			if (channel.compareTo(Strings.chanTrade) == 0) {
				Game.chatLog.post(channel, "", text, (byte) 1, false);
				return;
			}
			if (channel.compareTo(Strings.chanShout) == 0) {
				// Shout and say use style 0 while whisper, party, clan, guild and trade use style
				// 1.
				Game.chatLog.post(channel, "", text, (byte) 0, false);
				return;
			}
			if (channel.compareTo(Strings.chanSay) == 0) {
				Game.chatLog.post(channel, "", text, (byte) 0, false);
				return;
			}
			// Unknown channels go through insert instead of post, with the channel name as the
			// prefix.
			Game.chatLog.insert(channel, new StringBuffer(String.valueOf(channel)).append(": ").toString(), text, (byte) 0, false);
			return;
		} catch (Exception e) {
			return;
		}
	}
}
