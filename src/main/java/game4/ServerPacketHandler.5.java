/*
 * Decodes server packets into client state and screens: item batches become a dialog screen, menu
 * options feed the game menu, and quest packets update the player's quest list. Other packets
 * handle NPC movement, the party list, speech bubbles and chat lines. Each method reads fields
 * from msg.reader() in the exact order the packet lays them out, so any added or removed read
 * shifts every later field. The methods write straight into shared statics on Game, GameScreen,
 * Player and Notifications. Each method catches its own exceptions, so a malformed packet keeps
 * whatever state was changed before the failing read.
 */
package game4;

import game4.com.silvershield.onepiece.GameMidlet;

public final class ServerPacketHandler extends BaseHandler {
    public short flags = 0;
    public static int pendingCount;
    public static int count;

    /**
     * Reads a header (dialog type byte, title, item kind byte, entry count short), then decodes
     * the entries with the layout that belongs to the item kind. It then replaces
     * Game.screenContext with a new context whose scenes depend on the dialog type and item kind,
     * and opens it.
     */
    public final void readItemBatch(NetMessage msg) {
        try {
            byte dialogType = msg.reader().readByte();
            String title = msg.reader().readUTF();
            byte itemKind = msg.reader().readByte();
            // Despite its name, this value is used as the entry count by every branch below.
            short rewardId = msg.reader().readShort();
            ObjectList itemList = new ObjectList();
            // Kinds 4 and 8 use readItem, and the label shows the first positive price. For
            // example, price 50 gives priceLabel + " 50 " + currencyName with style 5. If neither
            // price is positive, no label is set.
            if (itemKind == 4 || itemKind == 8) {
                for (int i = 0; i < rewardId; i++) {
                    Item item = readItem(msg, true, itemKind);
                    if (item != null) {
                        if (item.price > 0)
                            item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ").append(item.price).append(" ").append(Strings.currencyName).toString(), (byte) 5);
                        else if (item.altPrice > 0)
                            item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ").append(item.altPrice).append(" ").append(Strings.altCurrencyName).toString(), (byte) 5);
                        itemList.add(item);
                    }
                }
            } else if (itemKind == 3) {
                for (int i = 0; i < rewardId; i++) {
                    Item item = readMonsterInfo(msg);
                    // The currency byte and the int price follow each monster record in the
                    // stream. They are read before the null check so the next entry still starts
                    // at the right offset.
                    byte currencyType = msg.reader().readByte();
                    int price = msg.reader().readInt();
                    if (item != null) {
                        item.price = price;
                        // Currency type 0 selects currencyName; any other value selects
                        // altCurrencyName.
                        item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ").append(item.price).append(" ").append(currencyType == 0 ? Strings.currencyName : Strings.altCurrencyName).toString(), (byte) 5);
                        itemList.add(item);
                    }
                }
            } else if (itemKind == 7) {
                for (int i = 0; i < rewardId; i++) {
                    Item item = readSpellEffect(msg, true);
                    if (item != null) {
                        // Unlike the other kinds, kind 7 falls back to the alternate-currency
                        // label whenever price is not positive, even when altPrice is zero too.
                        if (item.price > 0)
                            item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ").append(item.price).append(" ").append(Strings.currencyName).toString(), (byte) 5);
                        else
                            item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ").append(item.altPrice).append(" ").append(Strings.altCurrencyName).toString(), (byte) 5);
                        itemList.add(item);
                    }
                }
            } else if (itemKind == 102) {
                for (int i = 0; i < rewardId; i++) {
                    ShopEntry entry = readTypeInfo(msg);
                    // Each type-info record is followed by an int price and then a short alternate
                    // price.
                    entry.price = msg.reader().readInt();
                    entry.altPrice = msg.reader().readShort();
                    if (entry != null) {
                        if (entry.price > 0)
                            entry.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ").append(entry.price).append(" ").append(Strings.currencyName).toString(), (byte) 5);
                        else if (entry.altPrice > 0)
                            entry.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ").append(entry.altPrice).append(" ").append(Strings.altCurrencyName).toString(), (byte) 5);
                        else {
                            // With no positive price, the entry is labelled active when it is the
                            // template held in its own slot, and available otherwise. completed
                            // records whether a match was found, and both outcomes set state 1.
                            int completed = 0;
                            if (GameScreen.instance.slotTemplates != null) {
                                // Only index j == entry.slot is compared. For example, slot 2 with
                                // slotTemplates[2] equal to templateId gives the active label,
                                // while a slot outside the array never matches and falls through
                                // to available.
                                for (int j = 0; j < GameScreen.instance.slotTemplates.length; j++) {
                                    if (j == entry.slot)
                                        if (entry.templateId == GameScreen.instance.slotTemplates[j]) {
                                            entry.setLabel(Strings.activeLabel, (byte) 4);
                                            entry.state = 1;
                                            completed = 1;
                                        }
                                }
                            }
                            if (completed == 0) {
                                entry.setLabel(Strings.availableLabel, (byte) 1);
                                entry.state = 1;
                            }
                        }
                        itemList.add(entry);
                    }
                }
                NetClient.getInstance().refresh();
            } else if (itemKind == 103 || itemKind == 108) {
                for (int i = 0; i < rewardId; i++) {
                    // Kind 103 compares entries against the current map and kind 108 against the
                    // home map. A free entry whose id equals that value is shown as active with
                    // state 4.
                    short mapId = GameScreen.instance.mapId;
                    if (itemKind == 108)
                        mapId = GameScreen.instance.homeMapId;
                    Item item = readStatusInfo(msg, itemKind);
                    // Entry id 772 is flagged as having a description and is given
                    // Strings.specialItemText.
                    if (item.id == 772) {
                        item.hasDescription = true;
                        item.setDescription(Strings.specialItemText);
                    }
                    // Price and alternate price follow the status record, just as in kind 102.
                    item.price = msg.reader().readInt();
                    item.altPrice = msg.reader().readShort();
                    if (item != null) {
                        if (item.price > 0)
                            item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ").append(item.price).append(" ").append(Strings.currencyName).toString(), (byte) 5);
                        else if (item.altPrice > 0)
                            item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ").append(item.altPrice).append(" ").append(Strings.altCurrencyName).toString(), (byte) 5);
                        else if (item.id == mapId) {
                            item.setLabel(Strings.activeLabel, (byte) 4);
                            item.state = 4;
                        } else {
                            item.setLabel(Strings.availableLabel, (byte) 1);
                            item.state = 1;
                        }
                        itemList.add(item);
                    }
                }
            } else if (itemKind == 105) {
                for (int i = 0; i < rewardId; i++) {
                    WheelItem wheelItem = readMapObject(msg);
                    wheelItem.price = msg.reader().readInt();
                    wheelItem.altPrice = msg.reader().readShort();
                    if (wheelItem != null) {
                        if (wheelItem.price > 0)
                            wheelItem.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ").append(wheelItem.price).append(" ").append(Strings.currencyName).toString(), (byte) 5);
                        else if (wheelItem.altPrice > 0)
                            wheelItem.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ").append(wheelItem.altPrice).append(" ").append(Strings.altCurrencyName).toString(), (byte) 5);
                        else {
                            // This branch runs only when neither price is positive, so the
                            // sentinel -2 marks the entry pending and -1 marks it unavailable with
                            // state 6. Otherwise the entry is active if the local player owns it,
                            // except in dialog type 114, where owned entries still show as
                            // available.
                            if (wheelItem.price == -2) {
                                wheelItem.setLabel(Strings.pendingLabel, (byte) 5);
                            } else if (wheelItem.price == -1) {
                                wheelItem.setLabel(Strings.unavailableLabel, (byte) 6);
                                wheelItem.state = 6;
                            } else if (wheelItem.ownerId == Player.playerId && dialogType != 114) {
                                wheelItem.setLabel(Strings.activeLabel, (byte) 4);
                                wheelItem.state = 4;
                            } else {
                                wheelItem.setLabel(Strings.availableLabel, (byte) 1);
                                wheelItem.state = 1;
                            }
                        }
                        itemList.add(wheelItem);
                    }
                }
            } else if (itemKind == 107) {
                for (int i = 0; i < rewardId; i++) {
                    // Each kind 107 entry is five inline fields: item id, icon id, name,
                    // description and quantity.
                    short itemId = msg.reader().readShort();
                    short iconId = msg.reader().readShort();
                    String name = msg.reader().readUTF();
                    String description = msg.reader().readUTF();
                    short quantity = msg.reader().readShort();
                    ItemTemplate2 template = new ItemTemplate2(itemId, iconId, name, description, quantity);
                    if (template.price > 0)
                        template.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ").append(template.price).append(" ").append(Strings.currencyName).toString(), (byte) 5);
                    else if (template.altPrice > 0)
                        template.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ").append(template.altPrice).append(" ").append(Strings.altCurrencyName).toString(), (byte) 5);
                    itemList.add(template);
                }
            } else if (itemKind == 11) {
                for (int i = 0; i < rewardId; i++) {
                    // Each kind 11 entry is inline: owner short, kind byte, name, id short, then a
                    // description string that is always attached.
                    Item item = new Item();
                    item.ownerId = msg.reader().readShort();
                    item.kind = msg.reader().readByte();
                    item.name = msg.reader().readUTF();
                    item.id = msg.reader().readShort();
                    String s2 = msg.reader().readUTF();
                    item.hasDescription = true;
                    item.setDescription(s2);
                    itemList.add(item);
                }
            }
            Scene scene = null;
            // A fresh context is built on every call, and the order in contexts sets each scene's
            // index. The optional side scene (clan menu or inventory) comes first and the dialog
            // scene last.
            Game.screenContext = new ScreenContext(Config2.defaultFont, (byte) 0);
            ObjectList contexts = new ObjectList();
            // Dialog type 110 makes the screen modal and puts the clan inventory menu in front of
            // the dialog scene.
            if (dialogType == 110) {
                Game.screenContext.modal = true;
                Game.sceneMenu = new SceneMenu(Strings.menuTitle, Player.clanInventory, (byte) 4, Config2.defaultFont);
                Game.sceneMenu.init();
                contexts.add(Game.sceneMenu);
            } else if (itemKind == 107) {
                Game.screenContext.modal = true;
            } else
                contexts.add(Game.inventoryScene);
            // Dialog type 99 shows the chest as a MapScene with its option set, and switches the
            // inventory to mode 2. Every other dialog type uses a MessageScene over the decoded
            // list with inventory mode 1.
            if (dialogType == 99) {
                Game.inventoryScene.setMode((byte) 2);
                scene = new MapScene(title, Player.chest, Config2.defaultFont);
                new MenuItem(Strings.openLabel, 2, scene);
                // The options are stored in MapScene statics and in scene.closeOption, so each new
                // chest dialog replaces the previous references.
                MapScene.transferOption = new MenuItem(Strings.transferLabel, 4, scene);
                MapScene.transferAllOption = new MenuItem(Strings.transferLabel, 11, scene);
                MapScene.sortOption = new MenuItem(Strings.sortLabel, 7, scene);
                MapScene.detailOption = new MenuItem(Strings.detailLabel, 9, scene);
                scene.closeOption = new MenuItem(Strings.closeLabel, 10, scene);
                MapScene.discardOption = new MenuItem(Strings.discardLabel, 13, scene);
                contexts.add(scene);
            } else {
                Game.inventoryScene.setMode((byte) 1);
                scene = new MessageScene(title, itemList, dialogType, Config2.defaultFont);
                contexts.add(scene);
            }
            Game.screenContext.setScenes(contexts);
            // When item kind is 107 and dialog type is not 110, only the dialog scene was added,
            // so index 0 selects it. In the other cases the dialog scene is second and index 1
            // selects it.
            if (itemKind == 107)
                Game.screenContext.selectedIndex = 0;
            else
                Game.screenContext.selectedIndex = 1;
            Game.screenContext.setListener(Game.commandListener);
            // The chest dialog uses layout 0 and every other dialog uses layout 1.
            if (dialogType == 99)
                Game.screenContext.layoutMode = 0;
            else
                Game.screenContext.layoutMode = 1;
            Game.screenContext.open();
            // Dialog type 101 activates its scene only after the context has been opened.
            if (dialogType == 101 && scene != null)
                scene.activate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the option type, menu id, target index, title and option count, then one label per
     * option plus extra fields that depend on the option type. Type 2 options carry no extras. The
     * list is then shown through one of the Game.menu.show variants.
     */
    public final void readMenuOptions(NetMessage msg) {
        try {
            byte optionType = msg.reader().readByte();
            short menuId = msg.reader().readShort();
            byte touchTargetIdx = msg.reader().readByte();
            String title = msg.reader().readUTF();
            byte optionCount = msg.reader().readByte();
            ObjectList items = new ObjectList();
            for (int i = 0; i < optionCount; i++) {
                MenuItem menuItem = new MenuItem(msg.reader().readUTF(), null);
                if (optionType == 1) {
                    byte iconFrame = msg.reader().readByte();
                    byte styleCode = msg.reader().readByte();
                    // A negative frame byte means the option gets no icon, but the style code is
                    // always applied.
                    if (iconFrame >= 0)
                        menuItem.setIcon(BaseHandler.iconSheet, 1, iconFrame, 0);
                    menuItem.setStyle(BaseHandler.styleFor(styleCode));
                } else if (optionType == 3) {
                    // Type 3 options carry an id and a kind. Kind 7 looks up Item.cache by the
                    // decimal text of the id (id 15 uses key "15"). Kind 4 needs an available
                    // ItemTemplate2, and any other kind attaches no item.
                    short id = msg.reader().readShort();
                    byte kind = msg.reader().readByte();
                    if (kind == 7) {
                        Object o = null;
                        ItemRecord record = (ItemRecord) Item.cache.get(new StringBuffer().append(id).toString());
                        if (record != null)
                            menuItem.setItem(new Item(kind, record.id, (short) 0));
                    } else {
                        ItemTemplate2 template;
                        if (kind == 4 && (template = ItemTemplate2.find(id)) != null && template.available)
                            menuItem.setItem(new Item(kind, template.id, (short) 0));
                    }
                } else if (optionType == 4) {
                    short slot = msg.reader().readShort();
                    menuItem.setItem(new Item((byte) 104, slot, (short) 0));
                } else if (optionType == 5) {
                    short id = msg.reader().readShort();
                    // The loop index i is passed as the item's second value, so each option keeps
                    // its position in the list.
                    menuItem.setItem(new Item((byte) 100, (short) i, id, (short) 0, (byte) 0, (byte) 0));
                } else if (optionType == 6) {
                    short id = msg.reader().readShort();
                    byte cat = msg.reader().readByte();
                    menuItem.setItem(new Item((byte) 100, (short) i, id, (short) 0, (byte) 0, (byte) 0));
                    // Type 6 adds a category byte that chooses the option's style.
                    menuItem.setStyle(
                            BaseHandler.styleFor(cat));
                }
                items.add(menuItem);
            }
            // Type 2 is shown with an empty title and layout 2, and targetIndex is set after show.
            // Type 1 uses layout 4, and every other type uses layout 2.
            if (optionType == 2) {
                Game.menu.show(items, "", menuId, (byte) 2, false, 0, true);
                Game.menu.targetIndex = touchTargetIdx;
            } else if (optionType == 1)
                Game.menu.show(items, 4, touchTargetIdx, menuId, title);
            else
                Game.menu.show(items, 2, touchTargetIdx, menuId, title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * List action 0 replaces Player.questList, 1 inserts or replaces one quest, 2 removes one, and
     * 5 walks to a quest's target. After any action, the quest markers of kind 2 characters are
     * refreshed and the quest notification flag is recomputed.
     */
    public final void readQuestList(NetMessage msg) {
        try {
            ObjectList questList = new ObjectList();
            byte listAction = msg.reader().readByte();
            if (listAction == 0) {
                // The full list arrives as three groups, each led by a byte count: type zero
                // first, then type one, then type two.
                for (byte typeZeroCount = msg.reader().readByte(),
                             i = 0; i < typeZeroCount; i++)
                    questList.add(readTypeZeroInfo(msg));
                for (byte typeOneCount = msg.reader().readByte(),
                             j = 0; j < typeOneCount; j++)
                    questList.add(readTypeOneInfo(msg));
                for (byte typeTwoCount = msg.reader().readByte(),
                             k = 0; k < typeTwoCount; k++)
                    questList.add(readTypeTwoInfo(msg));
                Player.questList = questList;
            } else if (listAction == 1) {
                byte questType = msg.reader().readByte();
                Quest quest = null;
                if (questType == 0) {
                    quest = readTypeZeroInfo(msg);
                    // A type zero quest becomes the active quest unless its category is 2.
                    if (quest.category != 2)
                        Player.activeQuest = quest;
                } else if (questType == 1) {
                    quest = readTypeOneInfo(msg);
                    // While the tutorial is at step 14, receiving a type one or type two quest
                    // adds marker 14.
                    if (GameScreen.tutorialStep == 14)
                        GameScreen.addMarker(14, 1);
                } else if (questType == 2) {
                    quest = readTypeTwoInfo(msg);
                    if (GameScreen.tutorialStep == 14)
                        GameScreen.addMarker(14, 1);
                }
                // An existing quest with the same id is removed before the new one is appended, so
                // replacing a quest moves it to the end of the list.
                Quest quest2 = Quest.find(quest.id);
                if (quest2 != null)
                    Player.questList.remove(quest2);
                if (quest != null)
                    Player.questList.add(quest);
            } else {
                short questId;
                Quest target;
                if (listAction == 2) {
                    questId = msg.reader().readShort();
                    target = Quest.find(questId);
                    if (target != null)
                        Player.questList.remove(target);
                } else if (listAction == 5) if ((target = Quest.find(questId = msg.reader().readShort())) != null) {
                    Game.closeDialogs();
                    MoveAction moveAction = new MoveAction();
                    moveAction.setTarget(target, true);
                    Game.startAction(moveAction);
                }
            }
            for (int m = 0; m < GameScreen.players.size(); m++) {
                Character character = (Character) GameScreen.players.get(m);
                if (character.kind == 2)
                    character.updateQuestMarker();
            }
            Notifications.hasQuestUpdate = false;
            // The flag ends up true when any quest has status 0 or 2, which are the statuses set
            // by readTypeZeroInfo and readTypeTwoInfo.
            for (int n = 0; n < Player.questList.size(); n++) {
                Quest q = (Quest) Player.questList.get(n);
                if (q.status == 0 || q.status == 2) {
                    Notifications.hasQuestUpdate = true;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads a status 2 quest: id, category, one skipped byte, title, NPC id, target NPC id,
     * summary, a condition type byte that becomes the only condition, objective, reward text and
     * details. On a read error it returns a partly filled quest, or null if the id itself failed.
     */
    private static Quest readTypeTwoInfo(NetMessage mi) {
        Quest quest = null;
        try {
            short questId = mi.reader().readShort();
            quest = new Quest(
                    questId);
            quest.status = 2;
            quest.category = mi.reader().readByte();
            mi.reader().readByte();
            quest.title = mi.reader().readUTF();
            quest.npcId = mi.reader().readShort();
            quest.targetNpcId = mi.reader().readShort();
            quest.summary = mi.reader().readUTF();
            byte conditionType = mi.reader().readByte();
            Attribute attribute = new Attribute(
                    conditionType);
            quest.conditions.add(attribute);
            quest.objective = mi.reader().readUTF();
            quest.rewardText = mi.reader().readUTF();
            quest.details = mi.reader().readUTF();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return quest;
    }

    /**
     * Reads a status 1 quest whose conditions are counted. Condition types 1 and 2 carry three
     * shorts (key, current, target), so a type 2 condition with 3, 5 and 10 records progress 5 of
     * 10 for key 3. Other types carry no extra fields.
     */
    private static Quest readTypeOneInfo(NetMessage questNotification) {
        Quest quest = null;
        try {
            short questId = questNotification.reader().readShort();
            quest = new Quest(questId);
            quest.status = 1;
            quest.category = questNotification.reader().readByte();
            questNotification.reader().readByte();
            quest.title = questNotification.reader().readUTF();
            quest.npcId = questNotification.reader().readShort();
            quest.details = questNotification.reader().readUTF();
            quest.objective = questNotification.reader().readUTF();
            byte conditionCount = questNotification.reader().readByte();
            for (int i = 0; i < conditionCount; i++) {
                byte type = questNotification.reader().readByte();
                Attribute attr = new Attribute(type);
                if (type == 2 || type == 1) {
                    short key = questNotification.reader().readShort();
                    short current = questNotification.reader().readShort();
                    short target = questNotification.reader().readShort();
                    attr.setProgress(key, current, target);
                }
                quest.conditions.add(attr);
            }
            quest.rewardText = questNotification.reader().readUTF();
            // The trailing short is stored as the quest's overall progress.
            quest.progress = questNotification.reader().readShort();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return quest;
    }

    /**
     * Reads a status 0 quest. The condition byte comes before the objective in the stream but
     * becomes the type of the single condition. The trailing short is the level requirement.
     */
    private static Quest readTypeZeroInfo(NetMessage questStream) {
        Quest quest = null;
        try {
            short questId = questStream.reader().readShort();
            quest = new Quest(questId);
            quest.status = 0;
            quest.category = questStream.reader().readByte();
            questStream.reader().readByte();
            quest.title = questStream.reader().readUTF();
            quest.npcId = questStream.reader().readShort();
            quest.summary = questStream.reader().readUTF();
            byte conditionCount = questStream.reader().readByte();
            quest.objective = questStream.reader().readUTF();
            Attribute attr = new Attribute(conditionCount);
            quest.conditions.add(attr);
            quest.rewardText = questStream.reader().readUTF();
            quest.levelRequired = questStream.reader().readShort();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return quest;
    }

    /**
     * Looks up the kind 2 character by id, stores its target id and status text, and asks the map
     * view to move it from its current position to the target tile bytes. Read errors are dropped
     * silently.
     */
    public static void readNpcMove(NetMessage mi) {
        try {
            short id = mi.reader().readShort();
            Character npc = Character.findById((int) id, (byte) 2);
            npc.targetId = mi.reader().readShort();
            npc.statusText = mi.reader().readUTF();
            byte targetX = mi.reader().readByte();
            byte targetY = mi.reader().readByte();
            Game.mapView.moveNpc(npc.posX, npc.posY, targetX, targetY);
        } catch (Exception ex) {
        }
    }

    /**
     * Packet type 5 replaces the whole party, 1 inserts or updates one member, 2 removes one, 3
     * clears the party, and 0 and 7 show request prompts with dialog types 1 and 5.
     */
    public static void readFriendList(NetMessage mi) {
        try {
            int initialSize = Player.party.size();
            byte packetType = mi.reader().readByte();
            if (packetType == 5) {
                Player.party.clear();
                for (byte memberCount = mi.reader().readByte(),
                             count = 0; count < memberCount; count++) {
                    short id = mi.reader().readShort();
                    Actor actor = new Actor(id);
                    // Java evaluates arguments left to right, so the name, short and two bytes are
                    // consumed in stream order.
                    actor.setInfo(mi.reader().readUTF(), mi.reader().readShort(), mi.reader().readByte(), mi.reader().readByte());
                    Player.party.add(actor);
                }
                // Members that are visible as kind 0 characters take their map and tile position
                // from that character.
                for (int n = 0; n < GameScreen.players.size(); n++) {
                    Character character = (Character) GameScreen.players.get(n);
                    for (int n2 = 0; n2 < Player.party.size(); n2++) {
                        Actor actor2 = (Actor) Player.party.get(n2);
                        if (actor2.memberId == character.id && character.kind == 0)
                            actor2.setLocation(character.mapId, character.tileX, character.tileY);
                    }
                }
            } else if (packetType == 1) {
                short id = mi.reader().readShort();
                Actor member = Actor.find(id, Player.party);
                if (member == null) {
                    member = new Actor(id);
                    Player.party.add(member);
                }
                member.setInfo(mi.reader().readUTF(), mi.reader().readShort(), mi.reader().readByte(), mi.reader().readByte());
                for (int n3 = 0; n3 < GameScreen.players.size(); n3++) {
                    Character character3 = (Character) GameScreen.players.get(n3);
                    if (id == character3.id && character3.kind == 0)
                        member.setLocation(character3.mapId, character3.tileX, character3.tileY);
                }
            } else if (packetType == 2) {
                short id = mi.reader().readShort();
                Actor member = Actor.find(id, Player.party);
                if (member != null)
                    Player.party.remove(member);
            } else if (packetType == 3) {
                Player.party.clear();
            } else if (packetType == 0) {
                short id = mi.reader().readShort();
                String name = mi.reader().readUTF();
                Actor.showRequest(id, (byte) 1, name, Strings.requestText, 0, 0);
            } else if (packetType == 7) {
                short id = mi.reader().readShort();
                String name = mi.reader().readUTF();
                Actor.showRequest(id, (byte) 5, name, Strings.inviteText, 0, 0);
            }
            // Game2 is refreshed only when the party size changed and Game2 is the current screen.
            // Updating an existing member keeps the size the same, so it does not trigger a
            // refresh.
            if (Player.party.size() == initialSize || Game.currentScreen != Game2.getInstance()) {
                return;
            }
            Game2.getInstance().refresh();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    public static void readSpeechBubble(NetMessage message) {
        try {
            // The id short is read before the kind byte because arguments are evaluated left to
            // right. An unknown speaker ends the method before the message string is read.
            Character speaker = Character.findById((int) message.reader().readShort(), message.reader().readByte());
            if (speaker == null) {
                return;
            }
            String rawMessage = message.reader().readUTF();
            String filteredMessage = GameMidlet.filterText(rawMessage);
            speaker.chatText = filteredMessage;
            // Only kind 0 speakers are echoed to the chat log, as "displayName: text" on the local
            // channel. Others only get the bubble text.
            if (speaker.kind != 0) {
                return;
            }
            Game.chatLog.addLine(Strings.localChannel, "", new StringBuffer(String.valueOf(speaker.displayName)).append(": ").append(filteredMessage).toString(), (byte) 1, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads a channel title and a text, filters the text, and drops it if the result is null or
     * blank. It then routes the text by exact title match and swallows any read error.
     */
    public static void readChatLine(NetMessage mi) {
        try {
            String title = mi.reader().readUTF();
            String text = mi.reader().readUTF();
            String filteredText = GameMidlet.filterText(text);
            if (filteredText == null || filteredText.trim().length() == 0)
                return;
            // Local channel lines get the localPrefix label. Party, clan, trade and system lines
            // use style 1, while world and server lines use style 0.
            if (title.compareTo(Strings.localChannel) == 0) {
                Game.chatLog.addLine(title, new StringBuffer(String.valueOf(Strings.localPrefix)).append(": ").toString(), filteredText, (byte) 1, false);
            } else if (title.compareTo(Strings.partyChannel) == 0) {
                Game.chatLog.addLine(title, "", filteredText, (byte) 1, false);
            } else if (title.compareTo(Strings.clanChannel) == 0) {
                Game.chatLog.addLine(title, "", filteredText, (byte) 1, false);
            } else if (title.compareTo(Strings.tradeChannel) == 0) {
                Game.chatLog.addLine(title, "", filteredText, (byte) 1, false);
            } else if (title.compareTo(Strings.systemChannel) == 0) {
                Game.chatLog.addLine(title, "", filteredText, (byte) 1, false);
            } else if (title.compareTo(Strings.worldChannel) == 0) {
                Game.chatLog.addLine(title, "", filteredText, (byte) 0, false);
            } else if (title.compareTo(Strings.serverChannel) == 0) {
                Game.chatLog.addLine(title, "", filteredText, (byte) 0, false);
            } else {
                // Any unrecognised title is treated as a private sender name and used both as the
                // tab and as the "title: " prefix.
                Game.chatLog.addPrivateLine(title, new StringBuffer(String.valueOf(title)).append(": ").toString(), filteredText, (byte) 0, false);
            }
        } catch (Exception ex) {
        }
    }

}
