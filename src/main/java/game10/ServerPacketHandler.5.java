/*
 * Turns server messages into client state and screens. Shop and item lists become a list screen,
 * menu payloads become button menus, task messages rebuild the quest list and party messages
 * rebuild the party list. Chat messages go to entity bubbles and the chat log. Each handler reads
 * fields from msg.input() in the exact order the server wrote them, so reading one field too few
 * or too many shifts every later field. Handlers write shared static state such as
 * Game.currentScreen, Player.questList, Player.partyList and Game.chatLog, and a caught exception
 * leaves any changes already made in place.
 */
package game10;

import game10.com.silvershield.onepiece.GameMidlet;

// Handlers for item lists, menus, quests, party and chat messages.
public final class ServerPacketHandler extends BaseHandler
{
	public short pendingId = 0;

	public static byte mode;
	public static int count;

	/**
	 * Reads a header of list type, title, item type and entry count, then that many entries whose
	 * layout depends on the item type, and finally replaces Game.currentScreen with a screen that
	 * shows the list. The usual price label rule is that a positive price shows in the main
	 * currency, otherwise a positive altPrice shows in the alt currency. For example, price 0 and
	 * altPrice 50 give the label "priceLabel 50 altCurrencyName".
	 */
	public final void handleItemUpdate(Message msg)
	{
		String title = "";
		ObjectList items = null;
		try
		{
			byte listType = msg.input().readByte();
			title = msg.input().readUTF();
			byte itemType = msg.input().readByte();
			short itemCount = msg.input().readShort();
			items = new ObjectList();
			// Types 4 and 8 share readItem, which is also given the item type. An entry for which
			// readItem returns null is left out, and an entry with neither price positive gets no
			// status label.
			if (itemType == 4 || itemType == 8)
			{
				for (int i = 0; i < itemCount; i++)
				{
					Item item;
					if ((item = readItem(msg, true, itemType)) != null)
					{
						if (item.price > 0)
						{
							item.setStatus(String.valueOf(Strings.priceLabel) + " " + item.price + " " + Strings.currencyName, (byte) 5);
						}
						else if (item.altPrice > 0)
						{
							item.setStatus(String.valueOf(Strings.priceLabel) + " " + item.altPrice + " " + Strings.altCurrencyName, (byte) 5);
						}
						items.add(item);
					}
				}
			}
			else if (itemType == 3)
			{
				// each entry carries its currency flag and price after the item
				for (int i = 0; i < itemCount; i++)
				{
					// The purchase flag and cost follow the definition and are read even when the
					// definition comes back null, so the next entry still starts at the right
					// byte.
					Item item = readNpcDef(msg);
					byte purchaseType = msg.input().readByte();
					int cost = msg.input().readInt();
					if (item != null)
					{
						item.price = cost;
						// A purchase flag of 0 selects the main currency name, and any other value
						// selects the alt currency name.
						item.setStatus(String.valueOf(Strings.priceLabel) + " " + item.price + " " + (purchaseType == 0 ? Strings.currencyName : Strings.altCurrencyName), (byte) 5);
						items.add(item);
					}
				}
			}
			else if (itemType == 7)
			{
				for (int i = 0; i < itemCount; i++)
				{
					Item item;
					// For spells, any price that is not positive falls to the alt currency label,
					// even when altPrice is 0.
					if ((item = readSpell(msg, true)) != null)
					{
						if (item.price > 0)
						{
							item.setStatus(String.valueOf(Strings.priceLabel) + " " + item.price + " " + Strings.currencyName, (byte) 5);
						}
						else
						{
							item.setStatus(String.valueOf(Strings.priceLabel) + " " + item.altPrice + " " + Strings.altCurrencyName, (byte) 5);
						}
						items.add(item);
					}
				}
			}
			else if (itemType == 102)
			{
				for (int i = 0; i < itemCount; i++)
				{
					// Each type 102 entry is the projectile data followed by an int price and a
					// short alt price.
					Item item;
					(item = readProjectile(msg)).price = msg.input().readInt();
					item.altPrice = msg.input().readShort();
					if (item != null)
					{
						if (item.price > 0)
						{
							item.setStatus(String.valueOf(Strings.priceLabel) + " " + item.price + " " + Strings.currencyName, (byte) 5);
						}
						else if (item.altPrice > 0)
						{
							item.setStatus(String.valueOf(Strings.priceLabel) + " " + item.altPrice + " " + Strings.altCurrencyName, (byte) 5);
						}
						else
						{
							// free items: mark the one the player already has in this slot
							boolean canEquip = false;
							// Only the idleFrames element at index item.slot can match, so a free
							// entry is marked equipped, with status byte 4, when its equipId
							// equals that element. Every other free entry gets the equip label.
							// Both cases set statusType 1.
							if (GameScreen.player.idleFrames != null)
							{
								for (int j = 0; j < GameScreen.player.idleFrames.length; j++)
								{
									if (j == item.slot && item.equipId == GameScreen.player.idleFrames[j])
									{
										item.setStatus(Strings.equippedLabel, (byte) 4);
										item.statusType = 1;
										canEquip = true;
									}
								}
							}
							if (!canEquip)
							{
								item.setStatus(Strings.equipLabel, (byte) 1);
								item.statusType = 1;
							}
						}
						items.add(item);
					}
				}
				// The refresh runs once, after all type 102 entries have been read.
				Network.getInstance().refresh();
			}
			else if (itemType == 103 || itemType == 108)
			{
				for (int i = 0; i < itemCount; i++)
				{
					// For type 103, the equipped check compares against activeStyleId; for type
					// 108, it compares against activeAltStyleId.
					short weaponId = GameScreen.player.activeStyleId;
					if (itemType == 108)
					{
						weaponId = GameScreen.player.activeAltStyleId;
					}
					Item item;
					// Entry id 772 is given the special icon instead of its own.
					if ((item = readAnimation(msg, itemType)).id == 772)
					{
						item.customIcon = true;
						item.setIcon(Strings.specialIcon);
					}
					item.price = msg.input().readInt();
					item.altPrice = msg.input().readShort();
					if (item != null)
					{
						if (item.price > 0)
						{
							item.setStatus(String.valueOf(Strings.priceLabel) + " " + item.price + " " + Strings.currencyName, (byte) 5);
						}
						else
						{
							if (item.altPrice > 0)
							{

								item.setStatus(String.valueOf(Strings.priceLabel) + " " + item.altPrice + " " + Strings.altCurrencyName, (byte) 5);
							}
							else
							{
								// A free entry whose id matches the chosen style id is shown as
								// equipped with statusType 4, and any other free entry gets the
								// equip label with statusType 1.
								if (item.id == weaponId)
								{
									item.setStatus(Strings.equippedLabel, (byte) 4);
									item.statusType = 4;
								}
								else
								{
									item.setStatus(Strings.equipLabel, (byte) 1);
									item.statusType = 1;
								}
							}
						}
						items.add(item);
					}
				}
			}
			else if (itemType == 105)
			{
				for (int i = 0; i < itemCount; i++)
				{
					// Type 105 checks cases in this order: positive price, positive altPrice,
					// price -2 as unavailable, price -1 as locked, then equipped or equip. For
					// example, price -1 with altPrice 0 shows the locked label with statusType 6.
					Item item;
					(item = readSpellGraphic(msg)).price = msg.input().readInt();
					item.altPrice = msg.input().readShort();
					if (item != null)
					{
						if (item.price > 0)
						{
							item.setStatus(String.valueOf(Strings.priceLabel) + " " + item.price + " " + Strings.currencyName, (byte) 5);
						}
						else
						{
							if (item.altPrice > 0)
							{
								item.setStatus(String.valueOf(Strings.priceLabel) + " " + item.altPrice + " " + Strings.altCurrencyName, (byte) 5);
							}
							else
							{
								if (item.price == -2)
								{
									item.setStatus(Strings.unavailableLabel, (byte) 5);
								}
								else if (item.price == -1)
								{
									item.setStatus(Strings.lockedLabel, (byte) 6);
									item.statusType = 6;
								}
								else
								{
									// In list type 114, no entry is shown as equipped. Every free
									// entry there gets the equip label.
									if (item.classId == Player.classId && listType != 114)
									{
										item.setStatus(Strings.equippedLabel, (byte) 4);
										item.statusType = 4;
									}
									else
									{
										item.setStatus(Strings.equipLabel, (byte) 1);
										item.statusType = 1;
									}
								}
							}
						}
						items.add(item);
					}
				}
			}
			else if (itemType == 107)
			{
				for (int i = 0; i < itemCount; i++)
				{
					// Type 107 entries are five plain fields passed to ItemTemplate, so the price
					// checks depend on what that constructor sets.
					short id = msg.input().readShort();
					short type = msg.input().readShort();
					String name = msg.input().readUTF();
					String description = msg.input().readUTF();
					short amount = msg.input().readShort();
					Item item;
					if ((item = new ItemTemplate(id, type, name, description, amount)).price > 0)
					{
						item.setStatus(String.valueOf(Strings.priceLabel) + " " + item.price + " " + Strings.currencyName, (byte) 5);
					}
					else if (item.altPrice > 0)
					{
						item.setStatus(String.valueOf(Strings.priceLabel) + " " + item.altPrice + " " + Strings.altCurrencyName, (byte) 5);
					}
					items.add(item);
				}
			}
			else if (itemType == 11)
			{
				for (int i = 0; i < itemCount; i++)
				{
					// Type 11 entries carry class id, grade, name, id and an icon name, and they
					// get no status label.
					Item item = new Item();
					item.classId = msg.input().readShort();
					item.grade = msg.input().readByte();
					item.name = msg.input().readUTF();
					item.id = msg.input().readShort();
					String iconName = msg.input().readUTF();
					item.customIcon = true;
					item.setIcon(iconName);
					items.add(item);
				}
			}
			// build the screen that shows the list
			DialogReader dialog = null;
			// The new screen replaces whatever screen was current.
			Game.currentScreen = new Screen(DisplayConfig.defaultStyle, (byte) 0);
			ObjectList visible = new ObjectList();
			// List type 110 places the clan inventory box first. Item type 107 adds nothing before
			// the list and makes the screen modal. Every other case puts the menu bar first.
			if (listType == 110)
			{
				Game.currentScreen.modal = true;
				Game.clanBox = new DialogBox(Strings.clanInventoryTitle, Player.clanInventory, (byte) 4, DisplayConfig.defaultStyle);
				Game.clanBox.init();
				visible.add(Game.clanBox);
			}
			else if (itemType != 107)
			{
				visible.add(Game.menuBar);
			}
			else
			{
				Game.currentScreen.modal = true;
			}
			// List type 99 does not display the items just parsed. It shows Player.chest in a
			// DialogPanel, and it rebuilds the panel's static button fields on every call.
			if (listType == 99)
			{
				Game.menuBar.setMode((byte) 2);
				DialogPanel panel;
				dialog = panel = new DialogPanel(title, Player.chest, DisplayConfig.defaultStyle);
				new Button(Strings.selectLabel, 2, dialog);
				DialogPanel.moveButton = new Button(Strings.moveLabel, 4, dialog);
				DialogPanel.moveBackButton = new Button(Strings.moveLabel, 11, dialog);
				DialogPanel.detailButton = new Button(Strings.detailLabel, 7, dialog);
				DialogPanel.sortButton = new Button(Strings.sortLabel, 9, dialog);
				dialog.rightCommand = new Button(Strings.closeLabel, 10, dialog);
				DialogPanel.optionButton = new Button(Strings.optionLabel, 13, dialog);
				visible.add(panel);
			}
			else
			{
				Game.menuBar.setMode((byte) 1);
				dialog = new ListMenu(title, items, listType, DisplayConfig.defaultStyle);
				visible.add(dialog);
			}
			Game.currentScreen.setContents(visible);
			// The list dialog is normally added after the menu bar, at index 1. Type 107 adds no
			// menu bar, so focus goes to index 0.
			if (itemType != 107)
			{
				Game.currentScreen.focusIndex = 1;
			}
			else
			{
				Game.currentScreen.focusIndex = 0;
			}
			Game.currentScreen.setLayout(Game.defaultLayout);
			// The chest panel uses layout mode 0, and every other list uses mode 1.
			if (listType == 99)
			{
				Game.currentScreen.layoutMode = 0;
			}
			else
			{
				Game.currentScreen.layoutMode = 1;
			}
			Game.currentScreen.show();
			// Only list type 101 activates its dialog right after the screen is shown.
			if (listType == 101 && dialog != null)
			{
				dialog.activate();
				return;
			}
		}
		catch (Exception e)
		{
			Exception error = e;
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Reads a header of menu kind, id, type, title and a byte entry count, then one label per
	 * entry followed by kind-specific fields. Kind 1 adds an image index and a badge, kind 3 an
	 * item id and item kind, kinds 4 and 5 an item id, and kind 6 an item id and a badge. Other
	 * kinds add nothing.
	 */
	public final void handleMenuData(Message msg)
	{
		try
		{
			byte menuKind = msg.input().readByte();
			short menuId = msg.input().readShort();
			byte menuType = msg.input().readByte();
			String menuTitle = msg.input().readUTF();
			byte entryCount = msg.input().readByte();
			ObjectList entries = new ObjectList();
			for (int i = 0; i < entryCount; i++)
			{
				Button entry = new Button(msg.input().readUTF(), null);
				if (menuKind == 1)
				{
					byte imageIndex = msg.input().readByte();
					byte badgeId = msg.input().readByte();
					Button button = entry;
					byte index = imageIndex;
					byte kind = menuKind;
					// A negative image index leaves the button without an image, but its badge is
					// still set.
					if (menuKind == 1 && index >= 0)
					{
						button.setImage(iconSheet, 1, index, 0);
					}
					entry = button;
					button.setBadge(badgeFor(badgeId));
				}
				else if (menuKind == 3)
				{
					short itemId = msg.input().readShort();
					byte itemKind;
					// Item kind 7 looks up the spell registry by the decimal string form of
					// itemId. Kind 4 needs a template that exists and is marked available. In
					// every other case, the entry stays without an item.
					if ((itemKind = msg.input().readByte()) == 7)
					{
						Object found = null;
						Item spell;
						if ((spell = (SpellItem) Item.registry.get(itemId + "")) != null)
						{
							entry.setItem(new Item(itemKind, spell.id, (short) 0));
						}
					}
					else
					{
						if (itemKind == 4)
						{
							ItemTemplate template;
							if ((template = ItemTemplate.findById(itemId)) != null && template.available)
							{
								entry.setItem(new Item(itemKind, template.id, (short) 0));
							}
						}
					}
				}
				else if (menuKind == 4)
				{
					short itemId = msg.input().readShort();
					entry.setItem(new Item((byte) 104, itemId, (short) 0));
				}
				else if (menuKind == 5)
				{
					short itemId = msg.input().readShort();
					// Kinds 5 and 6 pass the loop index i as the item's second constructor
					// argument, and pass the item id third.
					entry.setItem(new Item((byte) 100, (short) i, itemId, (short) 0, (byte) 0, (byte) 0));
				}
				else if (menuKind == 6)
				{
					short itemId = msg.input().readShort();
					byte badgeId = msg.input().readByte();
					entry.setItem(new Item((byte) 100, (short) i, itemId, (short) 0, (byte) 0, (byte) 0));
					entry.setBadge(badgeFor(badgeId));
				}
				entries.add(entry);
			}
			// Kind 2 shows the entries as a list with an empty title. Every other kind shows a
			// grid with 4 columns for kind 1 and 2 columns otherwise.
			if (menuKind == 2)
			{
				Game.menuPanel.showList(entries, "", menuId, (byte) 2, false, 0, true);
				Game.menuPanel.menuType = menuType;
			}
			else
			{
				int columns = 2;
				if (menuKind == 1)
				{
					columns = 4;
				}
				Game.menuPanel.showMenu(entries, columns, menuType, menuId, menuTitle);
			}
		}
		catch (Exception e)
		{
			Exception error = e;
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Action 0 replaces the whole quest list with three groups, read in type 0, type 1, type 2
	 * order, each preceded by a byte count. Action 1 upserts one task, action 2 removes one by id,
	 * and action 5 opens the quest window for a stored task. Every successful call then refreshes
	 * quest markers and recomputes the active-quest flag.
	 */
	public final void handleTaskUpdate(Message msg)
	{
		try
		{
			ObjectList tasks = new ObjectList();
			byte action;
			if ((action = msg.input().readByte()) == 0)
			{
				byte firstCount = msg.input().readByte();
				for (int i = 0; i < firstCount; i++)
				{
					tasks.add(readTaskType0(msg));
				}
				byte secondCount = msg.input().readByte();
				for (int i = 0; i < secondCount; i++)
				{
					tasks.add(readTaskType1(msg));
				}
				byte thirdCount = msg.input().readByte();
				for (int i = 0; i < thirdCount; i++)
				{
					tasks.add(readTaskType2(msg));
				}
				Player.questList = tasks;
			}
			else
			{
				NameData task = null;
				short taskId;
				if (action == 1)
				{
					byte taskType;
					if ((taskType = msg.input().readByte()) == 0)
					{
						// A type 0 task becomes the active quest unless its state is 2.
						if ((task = readTaskType0(msg)).state != 2)
						{
							Player.activeQuest = task;
						}
					}
					else if (taskType == 1)
					{
						task = readTaskType1(msg);
						// Receiving a type 1 or type 2 task while the tutorial is at step 14
						// advances it.
						if (GameScreen.tutorialStep == 14)
						{
							GameScreen.advanceTutorial(14, 1);
						}
					}
					else if (taskType == 2)
					{
						task = readTaskType2(msg);
						if (GameScreen.tutorialStep == 14)
						{
							GameScreen.advanceTutorial(14, 1);
						}
					}
					// replace any older entry with the same id
					NameData previous;
					// Removing the stored task with the same id before adding keeps one entry per
					// id in the list.
					if ((previous = NameData.find(task.id)) != null)
					{
						Player.questList.remove(previous);
					}
					if (task != null)
					{
						Player.questList.add(task);
					}
				}
				else if (action == 2)
				{
					NameData removed;
					if ((removed = NameData.find(taskId = msg.input().readShort())) != null)
					{
						Player.questList.remove(removed);
					}
				}
				else
				{
					NameData shown;
					if (action == 5 && (shown = NameData.find(taskId = msg.input().readShort())) != null)
					{
						// Open dialogs are closed before the quest window opens.
						Game.closeDialogs();
						ItemWindow window;
						(window = new ItemWindow()).showQuest(shown, true);
						Game.openWindow(window);
					}
				}
			}
			// Only entities of kind 2 get their quest marker updated.
			for (int i = 0; i < GameScreen.players.size(); i++)
			{
				PlayerEntity entity;
				if ((entity = (PlayerEntity) GameScreen.players.get(i)).kind == 2)
				{
					entity.updateQuestMarker();
				}
			}
			// The flag is true when at least one stored task has type 0 or 2. The loop stops at
			// the first such task.
			Notifier.hasActiveQuest = false;
			for (int i = 0; i < Player.questList.size(); i++)
			{
				NameData task;
				if ((task = (NameData) Player.questList.get(i)).taskType == 0 || task.taskType == 2)
				{
					Notifier.hasActiveQuest = true;
					return;
				}
			}
			return;
		}
		catch (Exception e)
		{
			Exception error = e;
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Wire order is id, state, one skipped byte, title, npc id, target id, description, a single
	 * condition type, hint, reward and detail. If an exception occurs, the partly filled task is
	 * returned, or null if construction never happened.
	 */
	private static NameData readTaskType2(Message msg)
	{
		NameData task = null;
		try
		{
			short taskId = msg.input().readShort();
			(task = new NameData(taskId)).taskType = 2;
			task.state = msg.input().readByte();
			msg.input().readByte();
			task.title = msg.input().readUTF();
			task.npcId = msg.input().readShort();
			task.targetId = msg.input().readShort();
			task.description = msg.input().readUTF();
			byte conditionType = msg.input().readByte();
			QuestCondition condition = new QuestCondition(conditionType);
			task.conditions.add(condition);
			task.hint = msg.input().readUTF();
			task.reward = msg.input().readUTF();
			task.detail = msg.input().readUTF();
		}
		catch (Exception e)
		{
			Exception error = e;
			e.printStackTrace();
			return task;
		}
		return task;
	}

	/**
	 * Wire order is id, state, one skipped byte, title, npc id, detail, hint, a byte condition
	 * count, the conditions, reward and required count. Only condition types 1 and 2 carry three
	 * extra shorts, which are read in argument order and passed to setTarget.
	 */
	private static NameData readTaskType1(Message msg)
	{
		NameData task = null;
		try
		{
			short taskId = msg.input().readShort();
			(task = new NameData(taskId)).taskType = 1;
			task.state = msg.input().readByte();
			msg.input().readByte();
			task.title = msg.input().readUTF();
			task.npcId = msg.input().readShort();
			task.detail = msg.input().readUTF();
			task.hint = msg.input().readUTF();
			byte conditionCount = msg.input().readByte();
			for (int i = 0; i < conditionCount; i++)
			{
				byte conditionType = msg.input().readByte();
				QuestCondition condition = new QuestCondition(conditionType);
				if (conditionType == 2 || conditionType == 1)
				{
					condition.setTarget(msg.input().readShort(), msg.input().readShort(), msg.input().readShort());
				}
				task.conditions.add(condition);
			}
			task.reward = msg.input().readUTF();
			task.requiredCount = msg.input().readShort();
		}
		catch (Exception e)
		{
			Exception error = e;
			e.printStackTrace();
			return task;
		}
		return task;
	}

	/**
	 * Wire order is id, state, one skipped byte, title, npc id, description, condition type, hint,
	 * reward and time limit. The condition type is read before the hint, but the condition is
	 * built afterward.
	 */
	private static NameData readTaskType0(Message msg)
	{
		NameData task = null;
		try
		{
			short taskId = msg.input().readShort();
			(task = new NameData(taskId)).taskType = 0;
			task.state = msg.input().readByte();
			msg.input().readByte();
			task.title = msg.input().readUTF();
			task.npcId = msg.input().readShort();
			task.description = msg.input().readUTF();
			byte conditionType = msg.input().readByte();
			task.hint = msg.input().readUTF();
			QuestCondition condition = new QuestCondition(conditionType);
			task.conditions.add(condition);
			task.reward = msg.input().readUTF();
			task.timeLimit = msg.input().readShort();
		}
		catch (Exception e)
		{
			Exception error = e;
			e.printStackTrace();
			return task;
		}
		return task;
	}

	/**
	 * Looks up the kind 2 entity by id, stores its group id and title text, and plays an effect at
	 * its position using the two trailing bytes. Any exception is discarded without printing.
	 */
	public static void handlePlayerInfo(Message msg)
	{
		try
		{
			short entityId;
			PlayerEntity entity;
			(entity = PlayerEntity.findById((int) (entityId = msg.input().readShort()), (byte) 2)).groupId = msg.input().readShort();
			entity.titleText = msg.input().readUTF();
			byte first = msg.input().readByte();
			byte second = msg.input().readByte();
			Game.TileMap.showEffect(entity.x, entity.y, first, second);
			return;
		}
		catch (Exception e)
		{
			return;
		}
	}

	/**
	 * Keeps Player.partyList in step with the server. Action 5 replaces the list, 1 adds or
	 * updates one member, 2 removes one, 3 clears it, and 0 and 7 show invite and join prompts.
	 * Members that match a visible kind 0 entity copy that entity's hp and level.
	 */
	public static void handleSkillBarUpdate(Message msg)
	{
		try
		{
			int oldSize = Player.partyList.size();
			byte action;
			if ((action = msg.input().readByte()) == 5)
			{
				Player.partyList.clear();
				byte memberCount = msg.input().readByte();
				for (int i = 0; i < memberCount; i++)
				{
					short memberId = msg.input().readShort();
					// Java evaluates arguments left to right, so the name, short and two bytes are
					// read in wire order.
					Player2 member;
					(member = new Player2(memberId)).setInfo(msg.input().readUTF(), msg.input().readShort(), msg.input().readByte(), msg.input().readByte());
					Player.partyList.add(member);
				}
				for (int i = 0; i < GameScreen.players.size(); i++)
				{
					PlayerEntity entity = (PlayerEntity) GameScreen.players.get(i);
					for (int j = 0; j < Player.partyList.size(); j++)
					{
						Player2 member;
						if ((member = (Player2) Player.partyList.get(j)).playerId == entity.id && entity.kind == 0)
						{
							member.setStats(entity.realHp, entity.baseHp, entity.levelNumber);
						}
					}
				}
			}
			else if (action == 1)
			{
				short memberId;
				Player2 member;
				// An unknown member id creates a new member, and a known one is updated in place.
				if ((member = Player2.find(memberId = msg.input().readShort(), Player.partyList)) == null)
				{
					member = new Player2(memberId);
					Player.partyList.add(member);
				}
				member.setInfo(msg.input().readUTF(), msg.input().readShort(), msg.input().readByte(), msg.input().readByte());
				for (int i = 0; i < GameScreen.players.size(); i++)
				{
					PlayerEntity entity = (PlayerEntity) GameScreen.players.get(i);
					if (memberId == entity.id && entity.kind == 0)
					{
						member.setStats(entity.realHp, entity.baseHp, entity.levelNumber);
					}
				}
			}
			else
			{
				Player2 member;
				if (action == 2)
				{
					short memberId;
					if ((member = Player2.find(memberId = msg.input().readShort(), Player.partyList)) != null)
					{
						Player.partyList.remove(member);
					}
				}
				else if (action == 3)
				{
					Player.partyList.clear();
				}
				else if (action == 0)
				{
					// The sender id and name are read in argument order. Prompt type 1 is used for
					// an invite and type 5 for a join request.
					Player2.showRequest(msg.input().readShort(), (byte) 1, msg.input().readUTF(), Strings.partyInviteText, 0, 0);
				}
				else if (action == 7)
				{
					Player2.showRequest(msg.input().readShort(), (byte) 5, msg.input().readUTF(), Strings.partyRequestText, 0, 0);
				}
			}
			// The controller refreshes only when the member count changed and it is the active
			// view. An info-only update under action 1 therefore does not refresh it.
			if (Player.partyList.size() != oldSize && Game.activeView == Controller.getInstance())
			{
				Controller.getInstance().refresh();
			}
		}
		catch (Exception e)
		{
			Exception error = e;
			e.printStackTrace();
			return;
		}
	}

	public static void handleChatBubble(Message msg)
	{
		try
		{
			PlayerEntity entity;
			// The id short is read before the kind byte, as the arguments are evaluated. An
			// unknown entity returns before its text is read.
			if ((entity = PlayerEntity.findById((int) msg.input().readShort(), msg.input().readByte())) == null)
			{
				return;
			}
			String text = GameMidlet.filterText(msg.input().readUTF());
			entity.chatText = text;
			// Every found entity gets the bubble text, but only kind 0 entities also log it to the
			// public channel as "name: text".
			if (entity.kind != 0)
			{
				return;
			}
			Game.chatLog.addMessage(Strings.publicChannel, "", String.valueOf(entity.displayName) + ": " + text, (byte) 1, false);
			return;
		}
		catch (Exception e)
		{
			Exception error = e;
			e.printStackTrace();
			return;
		}
	}

	public static void handleChatMessage(Message msg)
	{
		try
		{
			String channel = msg.input().readUTF();
			String text;
			// Text that is null or only whitespace after filtering is dropped.
			if ((text = GameMidlet.filterText(msg.input().readUTF())) == null || text.trim().length() == 0)
			{
				return;
			}
			// Each compareTo == 0 test is an exact string match against a known channel name. The
			// public channel gets the announcer prefix. Party, clan, trade and system messages
			// pass byte 1, while notice and event messages pass byte 0.
			if (channel.compareTo(Strings.publicChannel) == 0)
			{
				Game.chatLog.addMessage(channel, String.valueOf(Strings.announcerName) + ": ", text, (byte) 1, false);
			}
			else if (channel.compareTo(Strings.partyChannel) == 0)
			{
				Game.chatLog.addMessage(channel, "", text, (byte) 1, false);
			}
			else if (channel.compareTo(Strings.clanChannel) == 0)
			{
				Game.chatLog.addMessage(channel, "", text, (byte) 1, false);
			}
			else if (channel.compareTo(Strings.tradeChannel) == 0)
			{
				Game.chatLog.addMessage(channel, "", text, (byte) 1, false);
			}
			else if (channel.compareTo(Strings.systemChannel) == 0)
			{
				Game.chatLog.addMessage(channel, "", text, (byte) 1, false);
			}
			else if (channel.compareTo(Strings.noticeChannel) == 0)
			{
				Game.chatLog.addMessage(channel, "", text, (byte) 0, false);
			}
			else if (channel.compareTo(Strings.eventChannel) == 0)
			{
				Game.chatLog.addMessage(channel, "", text, (byte) 0, false);
			}
			else
			{
				// An unrecognised channel name goes through addChannelMessage with "channel: " as
				// its prefix.
				Game.chatLog.addChannelMessage(channel, String.valueOf(channel) + ": ", text, (byte) 0, false);
			}
		}
		catch (Exception e)
		{
			return;
		}
	}

}
