/*
 * Decodes server messages from a NetMessage stream and turns them into client state and UI:
 * shop-style item lists shown in a popup, custom menu windows, the player's quest list, buffs and
 * notices, NPC dialog emotes, and speech and chat lines. Each handler reads fields in the exact
 * order the message carries them, so adding or dropping one read shifts every later field. Results
 * are written into shared static state such as Game.popup, Game.menuWindow, Player2.quests,
 * Player2.buffs and Game.chatLog, not returned. Most handlers catch any exception and print its
 * stack trace, while updateNpcDialog and showChatMessage swallow it silently.
 */
package unnamed;

import com.silvershield.onepiece.GameMidlet;

// Handles server packets for item lists, menus, quests, buffs, NPC dialogs and chat.
public final class PacketHandler extends BaseCanvas {

    public short pendingFlag = 0;
    public static byte currentState;
    public static int tickCount;
    public static int selectedIndex;

    /**
     * Reads a list of items and opens either a list menu or an NPC dialog for it.
     *
     * @param msg
     */
    public final void applyItemUpdate(final NetMessage msg) {
        // A read failure while parsing the items jumps to the catch before Game.popup is replaced,
        // so the previous popup stays as it was; only failures after the popup is created can
        // leave it half built.
        try {
            // actionType shapes the popup below: 110 puts a modal dialog box first, 99 shows an
            // NPC dialog instead of the parsed list, 101 activates the list once shown, and 114
            // keeps type 105 entries from being marked equipped.
            final byte actionType = msg.input().readByte();
            final String title = msg.input().readUTF(); // dialog title
            final byte listType = msg.input().readByte(); // determines item type
            // The count is a signed short, so a negative value makes every loop below run zero
            // times and yields an empty list.
            final short itemCount = msg.input().readShort();

            Item2 item;
            final ObjectList itemList = new ObjectList();
            // Each branch reads a different per-item record layout, so listType must match what
            // the server wrote; an unrecognised listType reads no records and, unless actionType
            // is 99, still opens an empty list menu.
            if (listType == 4
                    || listType == 8) {
                for (int i = 0; i < itemCount; i++) {
                    // Entries for which loadItemDefinition returns null are left out of the list,
                    // which can then be shorter than itemCount.
                    if ((item = loadItemDefinition(msg, true, listType)) != null) {
                        // price wins over altPrice, and when neither is positive no info line is
                        // set; for example price 0 and altPrice 50 shows the price label, 50 and
                        // the secondary currency.
                        if (item.price > 0) {
                            item.setInfo(Strings.priceLabel + " " + item.price + " " //$NON-NLS-1$//$NON-NLS-2$
                                    + Strings.primaryCurrency, (byte) 5);
                        } else if (item.altPrice > 0) {
                            item.setInfo(Strings.priceLabel + " " + item.altPrice + " " //$NON-NLS-1$//$NON-NLS-2$
                                    + Strings.secondaryCurrency, (byte) 5);
                        }
                        itemList.add(item);
                    }
                }
            } else if (listType == 3) {
                for (int i = 0; i < itemCount; i++) {
                    // Status and price are read even when readNpcDefinition returns null, so the
                    // next record still starts at the right offset.
                    item = readNpcDefinition(msg);
                    // selects the currency shown with the price
                    final byte status = msg.input().readByte();
                    final int price = msg.input().readInt();
                    if (item != null) {
                        item.price = price;
                        // A status of 0 selects the primary currency and any other value the
                        // secondary one.
                        item.setInfo(Strings.priceLabel + " " + item.price + " " + (status == 0 ? Strings.primaryCurrency : Strings.secondaryCurrency), (byte) 5);//$NON-NLS-1$//$NON-NLS-2$

                        itemList.add(item);
                    }
                }

            } else if (listType == 7) {
                for (int i = 0; i < itemCount; i++) {
                    if ((item = readSlotItem(msg, true)) != null) {

                        // Unlike types 4 and 8, a non-positive price always falls back to
                        // altPrice, so price 0 and altPrice 0 still show a price line reading 0 in
                        // the secondary currency.
                        if (item.price > 0) {
                            item.setInfo(Strings.priceLabel + " " + item.price + " " //$NON-NLS-1$//$NON-NLS-2$
                                    + Strings.primaryCurrency, (byte) 5);

                        } else {
                            item.setInfo(Strings.priceLabel + " " + item.altPrice + " " //$NON-NLS-1$//$NON-NLS-2$
                                    + Strings.secondaryCurrency, (byte) 5);
                        }
                        itemList.add(item);
                    }
                }
            } else if (listType == 102) {
                for (int i = 0; i < itemCount; i++) {
                    item = readSpellDefinition(msg);
                    // Each spell record is followed by a four-byte price and a two-byte alternate
                    // price.
                    item.price = msg.input().readInt();
                    item.altPrice = msg.input().readShort();

                    if (item != null) {

                        if (item.price > 0) {
                            item.setInfo(Strings.priceLabel + " " + item.price + " " //$NON-NLS-1$//$NON-NLS-2$
                                    + Strings.primaryCurrency, (byte) 5);

                        } else if (item.altPrice > 0) {
                            item.setInfo(Strings.priceLabel + " " + item.altPrice + " " //$NON-NLS-1$//$NON-NLS-2$
                                    + Strings.secondaryCurrency, (byte) 5);
                        } else {
                            // Free spells are marked equipped only if the hero's skill bar holds
                            // this spell's code at the spell's own slot index.
                            boolean exist = false;

                            // marks the item when it sits in its slot of the hero's skill bar
                            if (GameScreen.hero.skillSlots != null) {
                                for (int k = 0; k < GameScreen.hero.skillSlots.length; k++) {
                                    // Only the slot whose index equals item.slotIndex is compared;
                                    // a slotIndex outside the array never matches, so the spell
                                    // falls through to not equipped.
                                    if (k == item.slotIndex) {
                                        if (item.code == GameScreen.hero.skillSlots[k]) {
                                            item.setInfo(Strings.equippedLabel,
                                                    (byte) 4);
                                            // Both outcomes set state 1 here; only the info kind
                                            // (4 for equipped, 1 for not) tells them apart.
                                            item.state = 1;
                                            exist = true;
                                        }
                                    }
                                }
                            }

                            if (!exist) {
                                item.setInfo(Strings.notEquippedLabel,
                                        (byte) 1);
                                item.state = 1;
                            }
                        }

                        itemList.add(item);
                    }
                }
                // Called once after the whole type 102 list is built, not per item.
                Network.getInstance().refresh();
            }
            else if (listType == 103
                    || listType == 108) {
                for (int i = 0; i < itemCount; i++) {
                    // 108 compares against the hero's selected orb and 103 against the selected
                    // weapon; the value does not change between iterations.
                    final short selectedWeap = listType == 108 ? GameScreen.hero.selectedOrb
                            : GameScreen.hero.selectedWeapon;

                    item = readSkillDefinition(msg, listType);
                    // An item whose id is 0x0304 gets the arena join requirement text attached
                    // before its prices are read.
                    if (item.id == 0x0304) {
                        item.hasRequirement = true;

                        item.setRequirement(Strings.arenaJoinRequirement);
                    }

                    item.price = msg.input().readInt();
                    item.altPrice = msg.input().readShort();

                    if (item != null) {

                        if (item.price > 0) {
                            item.setInfo(Strings.priceLabel + " " + item.price + " " //$NON-NLS-1$//$NON-NLS-2$
                                    + Strings.primaryCurrency, (byte) 5);

                        } else if (item.altPrice > 0) {
                            item.setInfo(Strings.priceLabel + " " + item.altPrice + " " //$NON-NLS-1$//$NON-NLS-2$
                                    + Strings.secondaryCurrency, (byte) 5);
                        } else if (item.id == selectedWeap) // currently selected one
                        {
                            item.setInfo(Strings.equippedLabel, (byte) 4);
                            // Here the equipped entry gets state 4, where type 102 uses state 1
                            // for both cases.
                            item.state = 4;
                        } else {
                            item.setInfo(Strings.notEquippedLabel,
                                    (byte) 1);
                            item.state = 1;
                        }

                        itemList.add(item);
                    }
                }
            } else if (listType == 105) {
                for (int i = 0; i < itemCount; i++) {

                    item = readAnimationDefinition(msg);
                    item.price = msg.input().readInt();
                    item.altPrice = msg.input().readShort();
                    if (item != null) {

                        if (item.price > 0) {
                            item.setInfo(Strings.priceLabel + " " + item.price + " " //$NON-NLS-1$//$NON-NLS-2$
                                    + Strings.primaryCurrency, (byte) 5);

                        } else if (item.altPrice > 0) {
                            item.setInfo(Strings.priceLabel + " " + item.altPrice + " " //$NON-NLS-1$//$NON-NLS-2$
                                    + Strings.secondaryCurrency, (byte) 5);

                        } else {

                            // Reached only when neither price is positive, so the negative price
                            // values act as markers: -2 shows unavailable, -1 shows locked with
                            // state 6.
                            if (item.price == -2) {
                                item.setInfo(Strings.unavailableLabel,
                                        (byte) 5);
                            } else if (item.price == -1) {
                                item.setInfo(Strings.lockedLabel,
                                        (byte) 6);
                                item.state = 6;
                            } else if (item.type == Player2.equippedType
                                    && actionType != 114) {
                                item.setInfo(Strings.equippedLabel,
                                        (byte) 4);
                                item.state = 4;
                            } else {
                                item.setInfo(Strings.notEquippedLabel,
                                        (byte) 1);
                                item.state = 1;
                            }
                        }

                        itemList.add(item);
                    }
                }
            } else if (listType == 107) {
                for (int i = 0; i < itemCount; i++) {
                    // Type 107 records are read inline in this order: two shorts, name, tooltip,
                    // then a two-byte price, and wrapped in a PotionLoader.
                    final short mptt = msg.input().readShort();
                    final short spGain = msg.input().readShort();
                    final String name = msg.input().readUTF();
                    final String tooltip = msg.input().readUTF();
                    final short price = msg.input().readShort();

                    item = new PotionLoader(mptt, spGain, name, tooltip, price);

                    if (item.price > 0) {
                        item.setInfo(Strings.priceLabel + " " + item.price + " " + Strings.primaryCurrency, (byte) 5);//$NON-NLS-1$
                    } else if (item.altPrice > 0) {
                        item.setInfo(Strings.priceLabel + " " + item.altPrice + " " + Strings.secondaryCurrency, (byte) 5);//$NON-NLS-1$
                    }

                    itemList.add(item);
                }
            } else if (listType == 11) {
                for (int i = 0; i < itemCount; i++) {
                    // Type 11 records carry type, a one-byte count, name, id and a class
                    // requirement string, which is always attached as the entry's requirement.
                    item = new Item2();

                    item.type = msg.input().readShort();
                    item.count = msg.input().readByte();
                    item.name = msg.input().readUTF();
                    item.id = msg.input().readShort();
                    final String classReq = msg.input().readUTF();
                    item.hasRequirement = true;

                    item.setRequirement(classReq);
                    itemList.add(item);
                }
            }

            // Remains null when the NPC dialog branch is taken, which also skips the activate call
            // at the end.
            MenuPanel list = null;
            // A new FloatingText replaces any previous popup on every call.
            Game.popup = new FloatingText(
                    ScreenView.width, (byte) 0);

            // entries shown in the popup
            final ObjectList actionList = new ObjectList();
            // Leading entry: action 110 adds a modal dialog box, other actions add the side menu,
            // except type 107, which gets no leading entry and is made modal instead.
            if (actionType == 110) {
                Game.popup.modal = true;
                Game.dialogBox = new DialogBox(Strings.dialogTitle,
                        Player2.dialogIcon, (byte) 4, ScreenView.width);
                Game.dialogBox.build();
                actionList.add(Game.dialogBox);

            } else if (listType != 107) {
                actionList.add(Game.sideMenu);
            } else {
                Game.popup.modal = true;
            }

            // Action 99 ignores the parsed item list and builds an NPC dialog whose options are
            // Attribute entries with fixed ids; buy and sell share the shop label and differ only
            // by id 4 versus 11.
            if (actionType == 99) {
                Game.sideMenu.close((byte) 2);
                final DialogPanel npcDialog = new DialogPanel(title, Player2.npcIcon,
                        ScreenView.width);
                new Attribute(Strings.talkOption, 2, npcDialog);
                // These static DialogPanel fields are overwritten on each action 99 message, so
                // they always refer to the latest NPC dialog; the talk option is not stored.
                DialogPanel.buyItem = new Attribute(Strings.shopOption, 4, npcDialog);
                DialogPanel.sellItem = new Attribute(Strings.shopOption, 11, npcDialog);
                DialogPanel.questItem = new Attribute(Strings.questOption, 7, npcDialog);
                DialogPanel.tradeItem = new Attribute(Strings.tradeOption, 9, npcDialog);
                npcDialog.closeItem = new Attribute(Strings.closeOption, 10, npcDialog);
                DialogPanel.infoItem = new Attribute(Strings.infoOption, 13, npcDialog);
                actionList.add(npcDialog);

            } else {

                // All other actions close the side menu with mode 1 and show the parsed items in a
                // ListMenu under the received title.
                Game.sideMenu.close((byte) 1);

                list = new ListMenu(title, itemList, actionType,
                        ScreenView.width);

                actionList.add(list);
            }

            Game.popup.setContent(actionList);

            // Every list type except 107 uses layout mode 1; the potion list uses 0.
            if (listType != 107) {
                Game.popup.layoutMode = 1;
            } else {
                Game.popup.layoutMode = 0;
            }

            Game.popup.setArea(Game.popupArea);

            // Selection 0 is the NPC dialog. Selection 1 is the entry after the leading dialog box
            // or side menu, that is, the list. Type 107 with a non-99 action has no leading entry,
            // so it selects index 0, the single list entry.
            if (actionType == 99 || actionList.size() == 1) {
                Game.popup.selection = 0;
            } else {
                Game.popup.selection = 1;
            }
            Game.popup.show();

            // Activation needs both action 101 and a list menu, which exists whenever action 99
            // did not take the NPC dialog path.
            if (actionType == 101 && list != null) {
                list.activate();
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens a new menu window.
     *
     * @param msg
     */
    public final void openMenuWindow(final NetMessage msg) {
        try {
            // The header holds menu type, an item id, a dialog type, the cancel text and an entry
            // count, in that order; each entry then carries a label plus fields chosen by
            // menuType.
            final byte menuType = msg.input().readByte(); // type
            final short itemID = msg.input().readShort(); // item id
            final byte dialogType = msg.input().readByte(); // dialog type

            final String cancelText = msg.input().readUTF(); // close text
            final byte count = msg.input().readByte();

            final ObjectList itemList = new ObjectList();
            Attribute item;

            // count is a signed byte, so a negative value builds an empty menu.
            for (int i = 0; i < count; i++) {

                item = new Attribute(msg.input().readUTF(), null);

                // Type 1 entries read a status and an icon id; a negative status leaves the
                // default style, but the icon is attached either way.
                if (menuType == 1) {
                    final byte status = msg.input().readByte();
                    final byte iconID = msg.input().readByte();

                    if (menuType == 1 && status >= 0) {
                        item.setStyle(BaseCanvas.optionStyle,
                                1, status, 0);
                    }

                    item.attach(BaseCanvas.iconFor(iconID));

                } else if (menuType == 3) {
                    // Type 3 entries always read a cell id and a kind, even when nothing gets
                    // attached, so the stream stays aligned.
                    final short cellID = msg.input().readShort();

                    final byte kind = msg.input().readByte();
                    if (kind == 7) {
                        Item3 remoteItem = null;
                        // Kind 7 looks the cell id up in the Item2 cache as a decimal string key
                        // and attaches an item only on a hit.
                        if ((remoteItem = ((Item3) Item2.cache.lookup(String.valueOf(cellID)))) != null) {
                            item.attach(new Item2(kind,
                                    remoteItem.id,
                                    (short) 0));
                        }

                    } else if (kind == 4) {
                        final PotionLoader pItem = PotionLoader
                                .byId(cellID);
                        // Kind 4 attaches the potion only when it is found and enabled; any other
                        // kind attaches nothing.
                        if (pItem != null && pItem.enabled) {
                            item.attach(new Item2(
                                    kind, pItem.id, (short) 0));
                        }
                    }

                } else if (menuType == 4) // info box
                {
                    final short infoID = msg.input().readShort();
                    // Info box entries wrap the received id in an Item2 of kind 104.
                    item.attach(new Item2((byte) 104,
                            infoID, (short) 0));

                } else if (menuType == 5) {
                    final short mobID = msg.input().readShort();
                    // The loop index i is passed as the second argument, so each mob entry carries
                    // its position in the menu along with the mob id.
                    item.attach(new Item2((byte) 100,
                            (short) i, mobID, (short) 0, (byte) 0, (byte) 0));

                } else if (menuType == 6) {
                    final short mobID = msg.input().readShort();
                    final byte bioIcon = msg.input().readByte();
                    item.attach(new Item2((byte) 100,
                            (short) i, mobID, (short) 0, (byte) 0, (byte) 0));

                    item.attach(BaseCanvas.iconFor(bioIcon));
                }

                itemList.add(item);
            }

            // Type 2 shows a plain list with an empty title and stores dialogType as the window
            // mode; other types read only the label unless handled above.
            if (menuType == 2) {
                Game.menuWindow.showList(itemList, "", itemID,
                        (byte) 2, false, 0, true);
                Game.menuWindow.mode = dialogType;
            } else {
                // custom menu
                int itemStyle = 2;
                // Type 1 entries, which carry styles and icons, use item style 4; every other
                // custom menu uses 2.
                if (menuType == 1) {
                    itemStyle = 4;

                }
                Game.menuWindow.showMenu(itemList, itemStyle, dialogType,
                        itemID, cancelText);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates this player's quest list.
     *
     * @param msg
     */
    public final void updateQuests(final NetMessage msg) {
        try {

            final ObjectList questList = new ObjectList();

            Quest quest = null;
            // updateType 0 replaces the whole list, 1 replaces one quest, 2 removes one, and 5
            // shows a completion notice; after any of them the NPC icons and the pending flag are
            // recomputed.
            final byte updateType = msg.input().readByte();
            byte count = 0;
            // initial update
            if (updateType == 0) {

                // The full list arrives as three groups in fixed order, state 0, then 1, then 2,
                // each preceded by its own byte count.
                count = msg.input().readByte();

                for (int i = 0; i < count; i++) {
                    quest = readQuestStepZero(msg);
                    questList.add(quest);
                }

                count = msg.input().readByte();
                for (int i = 0; i < count; i++) {
                    quest = readQuestStepOne(msg);
                    questList.add(quest);
                }

                count = msg.input().readByte();
                for (int i = 0; i < count; i++) {
                    quest = readQuestStepTwo(msg);
                    questList.add(quest);
                }

                // The list is swapped in whole, so quests missing from this message are dropped.
                Player2.quests = questList;
                // updates one quest
            } else if (updateType == 1) {
                Quest oldQuest = null;
                final byte type = msg.input().readByte();

                // type picks the record layout, which must match the one the server used for this
                // quest.
                if (type == 0) {
                    quest = readQuestStepZero(msg);
                    // A state 0 quest becomes the tracked quest unless its story type is 2.
                    if (quest.storyType != 2) {
                        Player2.trackedQuest = quest;
                    }
                } else if (type == 1) {
                    quest = readQuestStepOne(msg);
                    // The hint call happens only while GameScreen.hintStep is 14.
                    if (GameScreen.hintStep == 14) {
                        GameScreen.showHint(14, 1);
                    }
                } else if (type == 2) {
                    quest = readQuestStepTwo(msg);
                    if (GameScreen.hintStep == 14) {
                        GameScreen.showHint(14, 1);
                    }

                }

                // replace the stored copy of this quest
                oldQuest = Quest.find(quest.id);
                // The quest that Quest.find returns for this id is taken out of Player2.quests
                // before the new record is appended at the end.
                if (oldQuest != null) {
                    Player2.quests.remove(oldQuest);
                }

                if (quest != null) {
                    Player2.quests.add(quest);
                }

            } else if (updateType == 2) // remove quest
            {
                final short questID = msg.input().readShort();
                Quest remove = null;
                remove = Quest.find(questID);
                if (remove != null) {
                    Player2.quests.remove(remove);
                }
            } else if (updateType == 5) // show completed panel
            {
                final short questID = msg.input().readShort();

                Quest showResults = null;
                showResults = Quest.find(questID);

                if (showResults != null) {

                    // Open windows are closed before the results notice opens, and nothing happens
                    // when the quest id is not found.
                    Game.closeWindows();
                    final Notice results = new Notice();
                    results.showQuest(showResults, true);
                    Game.openNotice(results);
                }
            }

            // update all npcs icons for quests
            for (int i = 0; i < GameScreen.characters.size(); i++) {
                final Character character = (Character) GameScreen.characters
                        .get(i);
                // Only characters of kind 2 refresh their quest icon, and this runs after every
                // update type, removals included.
                if (character.kind == 2) {
                    character.refreshQuestIcon();
                }
            }

            // The flag is cleared, then set as soon as any quest is in state 0 or 2; for states
            // [1, 1, 2] it ends true after the third check.
            Notifier.questPending = false;

            for (int i = 0; i < Player2.quests.size(); i++) {

                quest = (Quest) Player2.quests.get(i);

                if (quest.state == 0
                        || quest.state == 2) {
                    Notifier.questPending = true;
                    break;
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads a state 2 quest record: id, story type, one ignored byte, name, level, color,
     * requirements, a single condition type, then intro, completed and reward texts. If the id
     * read fails it returns null, and a later failure returns the partly filled quest.
     */
    private static Quest readQuestStepTwo(final NetMessage msg) {

        Quest quest = null;

        try {
            final short questID = msg.input().readShort(); // this id
            quest = new Quest(questID);
            quest.state = 2;

            quest.storyType = msg.input().readByte();
            msg.input().readByte(); // skipped

            final String questName = msg.input().readUTF();
            quest.name = questName;

            final short levelRequired = msg.input().readShort();
            quest.level = levelRequired;
            quest.color = msg.input().readShort();


            quest.requirements = msg.input().readUTF(); // requirements

            final byte conditionType = msg.input().readByte();
            final Condition condition = new Condition(
                    conditionType);
            quest.conditions.add(condition);

            // dialog/result/rewards text
            quest.introText = msg.input().readUTF(); // init dialog
            quest.completedText = msg.input().readUTF(); // completed
            quest.rewardText = msg.input().readUTF(); // rewards
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return quest;
    }

    /**
     * Reads a state 1 quest record: id, story type, an ignored byte, name, level, reward then
     * intro text, a byte count of conditions, completed text and the target NPC id. The reward
     * text comes before the intro here, the reverse of the state 2 layout.
     */
    private static Quest readQuestStepOne(final NetMessage msg) {

        Quest quest = null;

        try {

            final short questID = msg.input().readShort();
            quest = new Quest(questID);
            quest.state = 1;

            quest.storyType = msg.input().readByte();
            msg.input().readByte(); // skipped

            final String questName = msg.input().readUTF();
            quest.name = questName;

            final short levelRequired = msg.input().readShort();
            quest.level = levelRequired;

            quest.rewardText = msg.input().readUTF(); // rewards
            quest.introText = msg.input().readUTF(); // init dialog

            final byte count = msg.input().readByte(); // condition count
            for (int i = 0; i < count; i++) {
                final byte conditionType = msg.input().readByte();
                final Condition condition = new Condition(
                        conditionType);
                // Only condition types 1 and 2 carry three extra shorts; other types are a single
                // byte, so the loop must branch to stay aligned.
                if (conditionType == 2
                        || conditionType == 1) {

                    // Java evaluates arguments left to right, so the three shorts reach setTarget
                    // in stream order.
                    condition.setTarget(msg.input().readShort(), msg.input()
                                    .readShort(),
                            msg.input().readShort());
                }

                quest.conditions.add(condition);
            }

            // dialog/result/rewards text
            quest.completedText = msg.input().readUTF(); // completed
            quest.targetNpcId = msg.input().readShort();
            return quest;
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

        return quest;
    }

    /**
     * Reads a state 0 quest record: id, story type, an ignored byte, name, level, requirements, a
     * condition type, intro and completed texts, and the start NPC id. Partial results follow the
     * same rules as the other readers.
     */
    private static Quest readQuestStepZero(final NetMessage msg) {
        Quest quest = null;

        try {

            final short questID = msg.input().readShort();
            quest = new Quest(questID);
            quest.state = 0;
            quest.storyType = msg.input().readByte();
            msg.input().readByte(); // skipped

            final String questName = msg.input().readUTF();

            quest.name = questName;

            final short levelRequired = msg.input().readShort();
            quest.level = levelRequired;

            quest.requirements = msg.input().readUTF(); // requirements
            // The condition type sits before the intro text in the stream, so it is read here and
            // only turned into a Condition afterwards.
            final byte conditionType = msg.input().readByte();

            quest.introText = msg.input().readUTF(); // init dialog

            final Condition condition = new Condition(
                    conditionType);
            quest.conditions.add(condition);

            // dialog/result/rewards text

            quest.completedText = msg.input().readUTF(); // completed
            quest.startNpcId = msg.input().readShort();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

        return quest;
    }

    /**
     * Updates an NPC's dialog data and plays its animation on the map.
     *
     * @param msg
     */
    public static void updateNpcDialog(final NetMessage msg) {
        try {
            final short objectID = msg.input().readShort();

            // When no kind 2 character matches, the first field write throws and the empty catch
            // ends the handler with the rest of the message unread.
            final Character character = Character.find(
                    (int) objectID, (byte) 2);
            character.dialogId = msg.input().readShort();
            character.dialogText = msg.input().readUTF();

            final byte facing = msg.input().readByte();
            final byte cel = msg.input().readByte();

            // The emote is played at the character's current map position using the received
            // facing and cel bytes.
            Game.tileMap.showEmote(character.x,
                    character.y, facing, cel);
        } catch (final Exception ex) {
        }
    }

    /**
     * Adds, updates or removes buffs and notices.
     *
     * @param msg
     */
    public static void updateBuffs(final NetMessage msg) {
        try {
            // The size before the update decides at the end whether the buff view needs a refresh.
            final int oldSize = Player2.buffs.size();
            final byte updateType = msg.input().readByte();

            short buffID;
            short duration;
            String infoMsg;

            byte stackCount;
            byte stackMax;

            Player3 buff;

            // Type 5 replaces all buffs; each record holds id, info text, duration, stack count
            // and stack maximum.
            if (updateType == 5) {

                Player2.buffs.clear();
                final byte count = msg.input().readByte();
                for (int i = 0; i < count; i++) {
                    buffID = msg.input().readShort();
                    buff = new Player3(buffID);
                    infoMsg = msg.input().readUTF();
                    duration = msg.input().readShort();
                    stackCount = msg.input().readByte();
                    stackMax = msg.input().readByte();

                    buff.update(infoMsg, duration, stackCount,
                            stackMax);

                    Player2.buffs.add(buff);
                }

                // hook the stored buffs to the matching players
                for (int i = 0; i < GameScreen.characters.size(); i++) {
                    final Character character = (Character) GameScreen.characters
                            .get(i);

                    for (int k = 0; k < Player2.buffs.size(); k++) {
                        buff = (Player3) Player2.buffs.get(k);
                        if (buff.ownerId == character.objectId
                                && character.kind == 0) {
                            buff.bindStats(character.hp,
                                    character.maxHp,
                                    character.mp);
                        }
                    }
                }

            } else if (updateType == 1) {
                buffID = msg.input().readShort();

                // Type 1 updates the buff with this id, or creates and appends one when none
                // exists.
                buff = Player3.find(buffID,
                        Player2.buffs);

                if (buff == null) {
                    buff = new Player3(buffID);
                    Player2.buffs.add(buff);
                }

                infoMsg = msg.input().readUTF();
                duration = msg.input().readShort();
                stackCount = msg.input().readByte();
                stackMax = msg.input().readByte();

                buff.update(infoMsg, duration, stackCount,
                        stackMax);

                // hook the buff to the matching player
                for (int i = 0; i < GameScreen.characters.size(); i++) {
                    final Character character = (Character) GameScreen.characters
                            .get(i);

                    if (buffID == character.objectId
                            && character.kind == 0) {
                        buff.bindStats(character.hp,
                                character.maxHp,
                                character.mp);
                    }
                }
                // remove
            } else if (updateType == 2) {
                buffID = msg.input().readShort();

                buff = Player3.find(buffID,
                        Player2.buffs);

                if (buff != null) {
                    Player2.buffs.remove(buff);
                }

            } else if (updateType == 3) // empties
            {
                Player2.buffs.clear();
            }

            else if (updateType == 0) {
                // Types 0 and 7 only announce a notice and do not change the buff list; 0 uses
                // kind 1 with the quest title, 7 uses kind 5 with the boss title.
                buffID = msg.input().readShort();

                infoMsg = msg.input().readUTF();

                Player3.announce(buffID, (byte) 1,
                        infoMsg, Strings.questBuffTitle, 0, 0);
            } else if (updateType == 7) {
                buffID = msg.input().readShort();

                infoMsg = msg.input().readUTF();

                Player3.announce(buffID, (byte) 5,
                        infoMsg, Strings.bossBuffTitle, 0, 0);

            }

            // The refresh is skipped whenever the count is unchanged; for example, updating an
            // existing buff, or a type 5 message replacing three buffs with three others,
            // refreshes nothing.
            if (Player2.buffs.size() == oldSize) {
                return;
            }
            // The controller is refreshed only when it is the active screen.
            if (Game.activeScreen == Controller.getInstance()) {
                Controller.getInstance().refresh();
            }

        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showPlayerSpeech(final NetMessage msg) {
        try {
            // The character is looked up by id and the type byte from the message; when none
            // matches, the handler returns without reading the text.
            final short objectID = msg.input().readShort();
            final byte type = msg.input().readByte();
            final Character character = Character.find(
                    (int) objectID, type);

            if (character == null) {
                return;
            }

            // The filtered text becomes the character's speech bubble for any kind, but only kind
            // 0 characters also get a line in the chat log.
            final String text = GameMidlet.filterText(msg.input().readUTF());
            character.speech = text;

            if (character.kind != 0) {
                return;
            }

            // also show the speech in the chat log
            Game.chatLog.addMessage(
                    Strings.localChannel, "",
                    character.displayName + ": " + text, (byte) 1, false);//$NON-NLS-1$

        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    // - Communication
    public static void showChatMessage(final NetMessage msg) {
        try {

            // The message carries the channel name first, then the text, which is filtered before
            // use.
            final String talkType = msg.input().readUTF();
            final String talkMsg = GameMidlet.filterText(msg.input().readUTF());

            // Null, empty or whitespace-only text is dropped before any channel is matched.
            if (talkMsg == null || talkMsg.trim().length() == 0) {
                return;
            }

            // compareTo returning 0 means the strings match exactly; the local channel line is
            // prefixed with the self label.
            if (talkType.compareTo(Strings.localChannel) == 0) {
                Game.chatLog.addMessage(talkType, Strings.selfLabel
                        + ": ", talkMsg, (byte) 1, false);//$NON-NLS-1$
                return;
            }

            // Party, guild, world and system lines carry no prefix and pass 1 as the style byte,
            // while notice and event lines pass 0.
            if (talkType.compareTo(Strings.partyChannel) == 0) {
                Game.chatLog.addMessage(talkType, "", talkMsg, (byte) 1, false);//$NON-NLS-1$
                return;
            }

            if (talkType.compareTo(Strings.guildChannel) == 0) {
                Game.chatLog.addMessage(talkType, "", talkMsg, (byte) 1, false);//$NON-NLS-1$
                return;
            }

            if (talkType.compareTo(Strings.worldChannel) == 0) {
                Game.chatLog.addMessage(talkType, "", talkMsg, (byte) 1, false);//$NON-NLS-1$
                return;
            }

            if (talkType.compareTo(Strings.systemChannel) == 0) {
                Game.chatLog.addMessage(talkType, "", talkMsg, (byte) 1, false);//$NON-NLS-1$
                return;
            }

            if (talkType.compareTo(Strings.noticeChannel) == 0) {
                Game.chatLog.addMessage(talkType, "", talkMsg, (byte) 0, false);//$NON-NLS-1$
                return;
            }

            if (talkType.compareTo(Strings.eventChannel) == 0) {
                Game.chatLog.addMessage(talkType, "", talkMsg, (byte) 0, false);//$NON-NLS-1$
                return;
            }

            // Any channel name not matched above goes through addChannelMessage, with the channel
            // name and a colon as the prefix.
            Game.chatLog.addChannelMessage(talkType,
                    talkType + ": ", talkMsg, (byte) 0, false);//$NON-NLS-1$
            return;
        } catch (final Exception ex) {
        }
    }

}
