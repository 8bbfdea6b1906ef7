/*
 * Decodes server packets into client state and screens: reward and result dialogs, chat-box menus,
 * the player's quest list, the party list, NPC labels and chat lines. Each handler reads fields
 * from p.reader() in the exact order the server writes them, so changing the order or width of any
 * read shifts every later field of the same packet. Handlers write straight into shared static
 * state on App, Player, GameScreen and Flags, and each one catches its own exceptions. A malformed
 * packet therefore leaves whatever was assigned before the failure in place. The three private
 * quest readers are helpers used only by updateQuestList.
 */
package game9;

import game9.com.silvershield.onepiece.GameMidlet;

// Reads incoming server packets and updates the game's lists and screens.
public final class PacketHandler extends BaseHandler
{

    /**
     * Reads a header (screen type, title, dialog type, record count) and then count records whose
     * layout depends on dialogType. Each record becomes a list entry whose status text and status
     * code come from its amount, points or comparison fields. It then replaces App.screen with a
     * new FloatingText and stacks the windows chosen by screenType. An unrecognised dialogType
     * reads no records, but the screen is still built with an empty list.
     */
    public final void openDialog(Packet p)
    {
        try
        {
            byte screenType = p.reader().readByte();
            String title = p.reader().readUTF();
            byte dialogType = p.reader().readByte();
            // Count is a signed short, so a negative value makes every record loop run zero times.
            short count = p.reader().readShort();
			
            ObjectList itemList = new ObjectList();
            DataLoader item;
			
            if(dialogType == 4 || dialogType == 8)
            {
                for(int idx = 0; idx < count; idx++)
                {
                    if((item = readItem(p, true, dialogType)) != null)
                    {
                        // Amount is tested before points, so an entry with both positive shows
                        // only the gained text, e.g. amount 5 and points 3 gives "<itemLabel> 5
                        // <gainedText>" with status 5.
                        if(item.amount > 0)
                        {
                            item.setStatus((new StringBuffer()).append(Strings.itemLabel).append(" ").append(item.amount).append(" ").append(Strings.gainedText).toString(), (byte)5);
                        } else
                        if(item.points > 0)
                        {
                            item.setStatus((new StringBuffer()).append(Strings.itemLabel).append(" ").append(item.points).append(" ").append(Strings.lostText).toString(), (byte)5);
                        }
                        itemList.add(item);
                    }
                }

            } else
            if(dialogType == 3)
            {
                for(int idx = 0; idx < count; idx++)
                {
                    // Sign and value are read even when readDialog returns null, so the reader
                    // stays on the next record's boundary.
                    item = readDialog(p);
                    // 0 means gained, anything else lost
                    byte sign = p.reader().readByte();
                    int value = p.reader().readInt();
                    if(item != null)
                    {
                        item.amount = value;
                        // The value is printed unchanged and only the sign byte picks the word,
                        // e.g. sign 0 and value 20 gives gained 20, while sign 1 and value 20
                        // gives lost 20.
                        item.setStatus((new StringBuffer()).append(Strings.itemLabel).append(" ").append(item.amount).append(" ").append(sign == 0 ? Strings.gainedText : Strings.lostText).toString(), (byte)5);
                        itemList.add(item);
                    }
                }

            } else
            if(dialogType == 7)
            {
                for(int idx = 0; idx < count; idx++)
                {
                    if((item = readTrap(p, true)) != null)
                    {
                        // Unlike the other types, any entry whose amount is not positive gets the
                        // lost text with its points, even when points is 0.
                        if(item.amount > 0)
                        {
                            item.setStatus((new StringBuffer()).append(Strings.itemLabel).append(" ").append(item.amount).append(" ").append(Strings.gainedText).toString(), (byte)5);
                        } else
                        {
                            item.setStatus((new StringBuffer()).append(Strings.itemLabel).append(" ").append(item.points).append(" ").append(Strings.lostText).toString(), (byte)5);
                        }
                        itemList.add(item);
                    }
                }

            } else
            if(dialogType == 102)
            {
                // Each type 102 record is an effect followed by an int amount and a short points
                // value. When neither is positive, the entry is checked against the player's
                // requiredIds.
                for(int idx = 0; idx < count; idx++)
                {
                    (item = readEffect(p)).amount = p.reader().readInt();
                    item.points = p.reader().readShort();
						
                    if(item != null)
                    {	
                        if(item.amount > 0)
                        {
                            item.setStatus((new StringBuffer()).append(Strings.itemLabel).append(" ").append(item.amount).append(" ").append(Strings.gainedText).toString(), (byte)5);
                        } else
                        if(item.points > 0)
                        {
                            item.setStatus((new StringBuffer()).append(Strings.itemLabel).append(" ").append(item.points).append(" ").append(Strings.lostText).toString(), (byte)5);
                        } else
                        {	
                            boolean found = false;
                            if(GameScreen.player.requiredIds != null)
							{
                                // Only the element at index slotIndex can match, e.g. slotIndex 2
                                // and expected 40 with requiredIds[2] == 40 gives the ready text
                                // with status 4. A slotIndex outside the array never matches and
                                // falls to the fail branch.
                                for(int i = 0; i < GameScreen.player.requiredIds.length; i++)
								{
									if(i == ((DataLoader) (item)).slotIndex && ((DataLoader) (item)).expected == GameScreen.player.requiredIds[i])
									{
                                        item.setStatus(Strings.readyText, (byte)4);
                                        item.resultCode = 1;
                                        found = true;
									}
								}
                            }
                            // Both the ready and fail outcomes here set resultCode 1; only the
                            // status code passed to setStatus tells them apart.
                            if(!found)
                            {
                                item.setStatus(Strings.failText, (byte)1);
                                item.resultCode = 1;
                            }
                        }
                        itemList.add(item);
                    }
                }

                // The flush runs once after all type 102 records are decoded, and only for this
                // dialog type.
                ClientState.instance().flush();
				
            } else
            if(dialogType == 103 || dialogType == 108)
            {
                for(int idx = 0; idx < count; idx++)
                {
                    // The id an entry must equal to be ready is the player's defaultItemId for
                    // type 103 and weaponId for type 108.
                    short ownedItemId = GameScreen.player.defaultItemId;
                    if(dialogType == 108)
                    {
                        ownedItemId = GameScreen.player.weaponId;
                    }
                    // Item 772 is flagged and relabelled before its amount and points are read, so
                    // this happens whatever those values turn out to be.
                    if((item = readTile(p, dialogType)).itemId == 772)
                    {
                        item.flagged = true;
                        item.setLabel(Strings.equippedText);
                    }
                    item.amount = p.reader().readInt();
                    item.points = p.reader().readShort();
						
                    if(item != null)
                    {
                        if(item.amount > 0)
                        {
                            item.setStatus((new StringBuffer()).append(Strings.itemLabel).append(" ").append(item.amount).append(" ").append(Strings.gainedText).toString(), (byte)5);
                        } else
                        if(item.points > 0)
                        {
                            item.setStatus((new StringBuffer()).append(Strings.itemLabel).append(" ").append(item.points).append(" ").append(Strings.lostText).toString(), (byte)5);
                        } else
                        if(item.itemId == ownedItemId)
                        {
                            item.setStatus(Strings.readyText, (byte)4);
                            item.resultCode = 4;
                        } else
                        {
                            item.setStatus(Strings.failText, (byte)1);
                            item.resultCode = 1;
                        }
                        itemList.add(item);
                    }
                }

            } else
            if(dialogType == 105)
            {
                // Each type 105 record is a group, an int amount and a short points value. The
                // checks run in order: gained, lost, amount -2 (expired), amount -1 (broken, code
                // 6), kind match (ready, code 4), else fail. For example, amount -2 with points 0
                // shows the expired text with status 5 and leaves resultCode as it was.
                for(int idx = 0; idx < count; idx++)
                {
                    (item = readGroup(p)).amount = p.reader().readInt();
                    item.points = p.reader().readShort();
                    if(item != null)
                    {
                        if(item.amount > 0)
                        {
                            item.setStatus((new StringBuffer()).append(Strings.itemLabel).append(" ").append(item.amount).append(" ").append(Strings.gainedText).toString(), (byte)5);
                        } else
                        if(item.points > 0)
                        {
                            item.setStatus((new StringBuffer()).append(Strings.itemLabel).append(" ").append(item.points).append(" ").append(Strings.lostText).toString(), (byte)5);
                        } else
                        if(((DataLoader) (item)).amount == -2)
                        {
                            item.setStatus(Strings.expiredText, (byte)5);
                        }  else
                        if(item.amount == -1)
                        {
                            item.setStatus(Strings.brokenText, (byte)6);
                            item.resultCode = 6;
                        } else
                        if(((DataLoader) (item)).kind == Player.ownerKind && screenType != 114)
                        {
                            item.setStatus(Strings.readyText, (byte)4);
                            item.resultCode = 4;
                        } else
                        {
                            item.setStatus(Strings.failText, (byte)1);
                            item.resultCode = 1;
                        }
                        itemList.add(item);
                    }
                }

            } else if(dialogType == 107)
            {
                // A type 107 record has the wire layout short, short, UTF, UTF, short, and it is
                // built into an Item3 rather than a DataLoader.
                for(int idx = 0; idx < count; idx++)
                {
                    short levelId = p.reader().readShort();
                    short offerId = p.reader().readShort();
                    String levelName = p.reader().readUTF();
                    String offerName = p.reader().readUTF();
                    short levelReq = p.reader().readShort();
					Item3 levelItem = new Item3(levelId, offerId, levelName, offerName, levelReq);
                    if(levelItem.amount > 0)
                    {
                        levelItem.setStatus((new StringBuffer()).append(Strings.itemLabel).append(" ").append(levelItem.amount).append(" ").append(Strings.gainedText).toString(), (byte)5);
                    } else
                    if(levelItem.points > 0)
                    {
                        levelItem.setStatus((new StringBuffer()).append(Strings.itemLabel).append(" ").append(levelItem.points).append(" ").append(Strings.lostText).toString(), (byte)5);
                    }
                    itemList.add(levelItem);
                }

            } else if(dialogType == 11)
            {
                for(int idx = 0; idx < count; idx++)
                {
					// A type 11 record has the wire layout short kind, byte subType, UTF label,
					// short itemId, UTF. The second string is passed to setLabel after the entry
					// is flagged.
					item = new DataLoader();
                    item.kind = p.reader().readShort();
                    item.subType = p.reader().readByte();
                    item.label = p.reader().readUTF();
                    item.itemId = p.reader().readShort();
                    String myItem = p.reader().readUTF();
                    ((DataLoader) (item)).flagged = true;
                    item.setLabel(myItem);
                    itemList.add(item);
                }

            }
            // levelScreen is assigned only in the non-99 branch below, so the explicit show at the
            // end can only apply to a MessageScreen.
            Screen levelScreen = null;
            App.screen = new FloatingText(Display2.theme, (byte)0);
            ObjectList levelWindows = new ObjectList();
            // The first window depends on screenType and dialogType. Screen type 110 puts a
            // settings dialog over the clan inventory first and makes the screen modal. Any other
            // dialog type except 107 puts the shared overlay first. Type 107 adds no overlay and
            // makes the screen modal instead.
            if(screenType == 110)
            {
                App.screen.modal = true;
                App.settingsDialog = new Settings2(Strings.menuTitle, Player.clanInventoryList, (byte)4, Display2.theme);
                App.settingsDialog.init();
                levelWindows.add(App.settingsDialog);
            } else
            if(dialogType != 107)
            {
                levelWindows.add(App.overlay);
            } else
            {
                App.screen.modal = true;
            }
            // Screen type 99 opens a conversation over Player.chestList in overlay mode 2 instead
            // of a MessageScreen over the decoded list in mode 1.
            if(screenType == 99)
            {
                App.overlay.setMode((byte)2);
                ConversationScreen actiInfo = new ConversationScreen(title, Player.chestList, Display2.theme);
                // The buttons bind action codes 2, 4, 11, 7, 9, 10 and 13 to the conversation.
                // Most are kept in static fields of ConversationScreen, while btnNo is kept on the
                // instance.
                new MenuItem2(Strings.okLabel, 2, actiInfo);
                ConversationScreen.btnCancel = new MenuItem2(Strings.cancelLabel, 4, actiInfo);
                ConversationScreen.btnBack = new MenuItem2(Strings.cancelLabel, 11, actiInfo);
                ConversationScreen.btnNext = new MenuItem2(Strings.nextLabel, 7, actiInfo);
                ConversationScreen.btnClose = new MenuItem2(Strings.closeLabel, 9, actiInfo);
                actiInfo.btnNo = new MenuItem2(Strings.noLabel, 10, actiInfo);
                ConversationScreen.btnYes = new MenuItem2(Strings.yesLabel, 13, actiInfo);
                levelWindows.add(actiInfo);
            } else
            {
                App.overlay.setMode((byte)1);
                levelScreen = new MessageScreen(title, itemList, screenType, Display2.theme);
                levelWindows.add(levelScreen);
            }
            // Windows, layout mode, the HUD layer and alignment are all set before layout() runs,
            // so the layout sees the final configuration.
            App.screen.setItems(levelWindows);
            if(dialogType != 107)
            {
                App.screen.layoutMode = 1;
            } else
            {
                App.screen.layoutMode = 0;
            }
            App.screen.addLayer(App.hud);
            if(screenType == 99)
            {
                App.screen.alignment = 0;
            } else
            {
                App.screen.alignment = 1;
            }
            App.screen.layout();
            // Only screen type 101 explicitly shows the message screen after layout.
            if(screenType == 101)
            {
                if(levelScreen != null)
                {
                    levelScreen.show();
                }
            }
        }
        catch(Exception ex2)
        {
            // Anything assigned to App before the exception (for example App.screen) keeps its new
            // value.
            ex2.printStackTrace();
        }
    }

    /**
     * Reads mode, menu id, menu type, prompt text and a byte row count, then one row per count.
     * Each row is a label plus extra fields whose layout depends on mode. Mode 2 rows carry only
     * the label and go to a different chat-box list call than every other mode.
     */
    public final void openMenu(Packet p)
    {
        try
        {
            byte mode = p.reader().readByte();
            short menuId = p.reader().readShort();
            byte menuType = p.reader().readByte();
            String menuText = p.reader().readUTF();
            byte rowSize = p.reader().readByte();
            ObjectList rows = new ObjectList();
            for(int idx = 0; idx < rowSize; idx++)
            {
                MenuItem2 row = new MenuItem2(p.reader().readUTF(), null) ;
                // Modes 1 and 3 to 6 each read their own extra fields; mode 2 and unknown modes
                // read none, so for them the next label follows immediately.
                if(mode == 1)
                {
                    byte iconFrame = p.reader().readByte();
                    byte itemId = p.reader().readByte();
                    // A negative icon frame means the row gets no icon, but the bonus item byte
                    // has already been read and is still attached.
                    if(mode == 1 && iconFrame >= 0)
                    {
                        row.setParam(BaseHandler.rowIcon, 1, iconFrame, 0);
                    }
                    row.addItem(bonusOf(itemId));
                } else
                if(mode == 3)
                {
                    short entryId = p.reader().readShort();
                    byte itemType = p.reader().readByte();
                    ItemInfo2 info;
                    Item3 item;
                    if(itemType == 7)
                    {
                        ItemInfo2 info1 = null;
                        // The registry is keyed by the decimal text of the entry id, e.g. entryId
                        // 15 looks up "15". A miss leaves the row with no item, while its bytes
                        // are already consumed.
                        if((info = (ItemInfo2)DataLoader.registry.get((new StringBuffer()).append(entryId).toString())) != null)
                        {
                            row.addItem(new DataLoader(itemType, info.itemId, (short)0));
                        }
                    } else
                    if(itemType == 4 && (item = Item3.find(entryId)) != null && item.usable)
                    {
                        row.addItem(new DataLoader(itemType, item.itemId, (short)0));
                    }
                } else if(mode == 4)
                {
                    short itemId = p.reader().readShort();
                    row.addItem(new DataLoader((byte)104, itemId, (short)0));
                } else
                if(mode == 5)
                {
                    short itemId = p.reader().readShort();
                    // Mode 5 passes the row's own index as the second argument, so rows are
                    // numbered by their position in the packet.
                    row.addItem(new DataLoader((byte)100, (short)idx, itemId, (short)0, (byte)0, (byte)0));
                } else
                if(mode == 6)
                {
                    short utf = p.reader().readShort();
                    byte bonusType = p.reader().readByte();
                    row.addItem(new DataLoader((byte)100, (short)idx, utf, (short)0, (byte)0, (byte)0));
                    row.addItem(bonusOf(bonusType));
                }
                rows.add(row);
            }
            if(mode == 2)
            {
                App.chatBox.showList(rows, "", menuId, (byte)2, false, 0, true);
                App.chatBox.mode = menuType;
            } else
            {
                // Mode 1 rows carry an icon and use row height 4; every other non-2 mode uses 2.
                int rowHeight = 2;
                if(mode == 1)
                {
                    rowHeight = 4;
                }
                App.chatBox.showList(rows, rowHeight, menuType, menuId, menuText);
            }
        }
        catch(Exception ex2)
        {
            ex2.printStackTrace();
        }
    }

    /**
     * Mode 0 replaces the whole quest list, mode 1 inserts or replaces one quest, mode 2 removes
     * one quest by id, and mode 5 opens a window for one quest. After any mode, including unknown
     * ones, trade state is refreshed on every character of type 2. The quest alert flag is then
     * recomputed from the resulting list.
     */
    public final void updateQuestList(Packet p)
    {
        try
        {
            ObjectList results = new ObjectList();
            byte mode;
            if((mode = p.reader().readByte()) == 0)
            {
                // full list: basic, conditional and full entries in that order
                byte index = p.reader().readByte();
                // The three counts are signed bytes, and each section uses its own reader because
                // the three record layouts differ.
                for(int i = 0; i < index; i++)
                {
                    Quest quest = readQuestBasic(p);
                    results.add(quest);
                }

                index = p.reader().readByte();
                for(int i = 0; i < index; i++)
                {
                    Quest quest = readQuestConditional(p);
                    results.add(quest);
                }

                index = p.reader().readByte();
                for(int i = 0; i < index; i++)
                {
                    Quest quest = readQuestFull(p);
                    results.add(quest);
                }

                // The old list is dropped rather than merged, so quests missing from the packet
                // disappear.
                Player.questList = results;
            } else if(mode == 1)
            {
                Quest result = null;
                byte status = p.reader().readByte();
                // The status byte chooses the record layout. A basic quest also becomes
                // Player.activeTrade unless its own status is 2. Any other status byte leaves
                // result null, and the list is then unchanged.
                if(status == 0)
                {
                    result = readQuestBasic(p);
                    if(result.status != 2)
                    {
                        Player.activeTrade = result;
                    }
                } else
                if(status == 1)
                {
                    result = readQuestConditional(p);
                    if(GameScreen.lastScene == 14)
                    {
                        GameScreen.addMarker(14, 1);

                    }
                } else
                if(status == 2)
                {
                    result = readQuestFull(p);
                    if(GameScreen.lastScene == 14)
                    {
                        GameScreen.addMarker(14, 1);
                    }
                }
                // replace an older entry with the same key
                Quest existing;
                // An update removes the entry with the same key and appends the new one, so an
                // updated quest always moves to the end of the list.
                if(result != null && (existing = Quest.findById(result.key)) != null)
                {
                    Player.questList.remove(existing);
                }
                if(result != null)
                {
                    Player.questList.add(result);
                }

            } else
            if(mode == 2)
            {
                Quest existing;
                if((existing = Quest.findById(p.reader().readShort())) != null)
                {
                    Player.questList.remove(existing);
                }
            } else
            if(mode == 5)
            {
                Quest existing;
                if((existing = Quest.findById(p.reader().readShort())) != null)
                {
                    // All windows are closed before the quest window is pushed, so it opens alone
                    // on top.
                    App.closeAllWindows();
                    ItemWindow window;
                    (window = new ItemWindow()).setQuest(existing, true);
                    App.pushWindow(window);
                }
            }
            for(int idx = 0; idx < GameScreen.players.size(); idx++)
            {
                Character ch;
                if((ch = (Character)GameScreen.players.get(idx)).charType == 2)
                {
                    ch.updateTradeState();
                }
            }

            // The flag is true exactly when some quest has type 0 or type 2. The return on the
            // first match ends the method, since nothing follows the loop.
            Flags.hasQuestAlert = false;
            for(int idx = 0; idx < Player.questList.size(); idx++)
            {
                Quest quest;
                if((quest = (Quest)Player.questList.get(idx)).questType == 0 || quest.questType == 2)
                {
                    Flags.hasQuestAlert = true;
                    return;
                }
            }

        }
        catch(Exception ex2)
        {
            Exception ex1 = ex2;
            ex2.printStackTrace();
        }
    }

    /**
     * Wire layout: short id, byte status, one ignored byte, UTF title, short min level, short max
     * level, UTF description, byte objective type, UTF progress, UTF end, UTF start. On an
     * exception it returns the quest filled so far, or null if the id itself failed to read.
     */
    private static Quest readQuestFull(Packet p)
    {
        Quest quest = null;
        try
        {
            short id = p.reader().readShort();
            (quest = new Quest(id)).questType = 2;
            quest.status = p.reader().readByte();
            p.reader().readByte();
            quest.title = p.reader().readUTF();
            quest.minLevel = p.reader().readShort();
            quest.maxLevel = p.reader().readShort();
            quest.description = p.reader().readUTF();
			
            byte questType = p.reader().readByte();
            Objective condition = new Objective(questType);
            quest.conditions.add(condition);
            quest.progressText = p.reader().readUTF();
            quest.endText = p.reader().readUTF();
            quest.startText = p.reader().readUTF();

        }
        catch(Exception ex2)
        {
            Exception ex1 = ex2;
            ex2.printStackTrace();
        }
        return quest;
    }

    /**
     * Wire layout: short id, byte status, one ignored byte, UTF title, short min level, UTF start,
     * UTF progress, byte objective count and the objectives, UTF end, short reward id. Start text
     * comes before progress here, unlike the other two layouts.
     */
    private static Quest readQuestConditional(Packet packet)
	{
        Quest quest = null;
        try
        {
            short id = packet.reader().readShort();
            (quest = new Quest(id)).questType = 1;
            quest.status = packet.reader().readByte();
            packet.reader().readByte();
            quest.title = packet.reader().readUTF();
            quest.minLevel = packet.reader().readShort();
            quest.startText = packet.reader().readUTF();
            quest.progressText = packet.reader().readUTF();

            byte conditionCount = packet.reader().readByte();
            for(int idx = 0; idx < conditionCount; idx++)
            {
                byte questType = packet.reader().readByte();
                Objective condition = new Objective(questType);
                // Only objective types 1 and 2 carry three extra shorts; other types are just the
                // type byte, so they must not read parameters.
                if(questType == 2 || questType == 1)
                {
                    // Java evaluates arguments left to right, so the three shorts reach setParams
                    // in wire order.
                    condition.setParams(packet.reader().readShort(), packet.reader().readShort(), packet.reader().readShort());
                }
                quest.conditions.add(condition);
            }

            quest.endText = packet.reader().readUTF();
            quest.rewardId = packet.reader().readShort();

        }
        catch(Exception ex2)
        {
            Exception ex1 = ex2;
            ex2.printStackTrace();
        }
        return quest;
    }

    /**
     * Wire layout: short id, byte status, one ignored byte, UTF title, short min level, UTF
     * description, byte objective type, UTF progress, UTF end, short reward count. The progress
     * text sits between the objective type and the end text.
     */
    private static Quest readQuestBasic(Packet packet)
	{
        Quest quest = null;
        try
        {
            short id = packet.reader().readShort();
            (quest = new Quest(id)).questType = 0;
            quest.status = packet.reader().readByte();
            packet.reader().readByte();
            quest.title = packet.reader().readUTF();
            quest.minLevel = packet.reader().readShort();
            quest.description = packet.reader().readUTF();

            byte questType = packet.reader().readByte();
            quest.progressText = packet.reader().readUTF();
            Objective condition = new Objective(questType);
            quest.conditions.add(condition);
            quest.endText = packet.reader().readUTF();
            quest.rewardCount = packet.reader().readShort();
        }
        catch(Exception ex1)
        {
            ex1.printStackTrace();
        }
        return quest;
    }

    /**
     * Looks up a type 2 character by a short id, then sets its alternate id and talk text. It
     * applies two tile layer bytes at the character's position on the tile map. Every exception is
     * dropped silently, including when no character is found.
     */
    public static void updateEntityLabel(Packet packet)
	{
        try
        {
            Character ch;
            (ch = Character.find((int)packet.reader().readShort(), (byte)2)).serverIdAlt = packet.reader().readShort();
            ch.talkText = packet.reader().readUTF();
            byte layerA = packet.reader().readByte();
            byte layerB = packet.reader().readByte();
            App.tileMap.applyTile(ch.posX, ch.posY, layerA, layerB);
        }
        catch(Exception ignored) { }
    }

    /**
     * Mode 5 rebuilds the party list, 1 inserts or updates one member, 2 removes one, and 3 clears
     * the list. Modes 0 and 7 only post friend online or offline notices. The current scene is
     * refreshed only when the list size changed, so for example an update to an existing member
     * leaves the size the same and triggers no refresh.
     */
    public static void updateStatusEffects(Packet packet)
	{
        try
        {
            int sizeBefore = Player.partyList.size();
            byte itemType = packet.reader().readByte();
            Buff member;
            if(itemType == 5)
            {
                Player.partyList.clear();
                byte damageCount = packet.reader().readByte();
                for(int idx = 0; idx < damageCount; idx++)
                {
                    short ownerId = packet.reader().readShort();
                    (member = new Buff(ownerId)).setInfo(packet.reader().readUTF(), packet.reader().readShort(), packet.reader().readByte(), packet.reader().readByte());
                    Player.partyList.add(member);
                }

                // Only visible characters of type 0 whose server id matches a member copy their
                // current hp, max hp and level into that member.
                for(int idx = 0; idx < GameScreen.players.size(); idx++)
                {
                    Character ch = (Character)GameScreen.players.get(idx);
                    for(int j = 0; j < Player.partyList.size(); j++)
                    {
                        if((member = (Buff)Player.partyList.get(j)).ownerId == ch.serverId && ch.charType == 0)
                        {
                            member.setStats(ch.hpCurrent, ch.maxHp, ch.level);
                        }
                    }
                }

            } else if(itemType == 1)
            {
                short ownerId;
                if((member = Buff.find(ownerId = packet.reader().readShort(), Player.partyList)) == null)
                {
                    member = new Buff(ownerId);
                    Player.partyList.add(member);
                }
                member.setInfo(packet.reader().readUTF(), packet.reader().readShort(), packet.reader().readByte(), packet.reader().readByte());
                for(int idx = 0; idx < GameScreen.players.size(); idx++)
                {
                    Character ch = (Character)GameScreen.players.get(idx);
                    if(ownerId == ch.serverId && ch.charType == 0)
                    {
                        member.setStats(ch.hpCurrent, ch.maxHp, ch.level);
                    }
                }

            } else if(itemType == 2)
            {
                short ownerId;
                if((member = Buff.find(ownerId = packet.reader().readShort(), Player.partyList)) != null)
                {
                    Player.partyList.remove(member);
                }

            } else if(itemType == 3)
            {
                Player.partyList.clear();
            } else if(itemType == 0)
            {
                // Online and offline notices differ only in the type code (1 or 5) and the text
                // constant; both read a short id and a name.
                Buff.notifyFriend(packet.reader().readShort(), (byte)1, packet.reader().readUTF(), Strings.friendOnlineText, 0, 0);

            } else if(itemType == 7)
            {
                Buff.notifyFriend(packet.reader().readShort(), (byte)5, packet.reader().readUTF(), Strings.friendOfflineText, 0, 0);
            }
            if(Player.partyList.size() != sizeBefore && App.currentScene == Scene.current())
            {
                Scene.current().refresh();
            }
        }
        catch(Exception ex2)
        {
            Exception ex1 = ex2;
            ex2.printStackTrace();
        }
    }

    /**
     * The character is found by a short id and a byte type; if none is found, the method returns
     * before the text is read. The decoded text is stored as pending speech for any character
     * type, but only type 0 characters also echo it to the notice board as "name: text".
     */
    public static void showChatBubble(Packet packet)
	{
        try
        {
            Character ch;
            if((ch = Character.find((int)packet.reader().readShort(), packet.reader().readByte())) == null)
            {
                return;
            }
            String text;
            String decoded = GameMidlet.decodeText(text = packet.reader().readUTF());
            ch.pendingSpeech = decoded;
            if(ch.charType != 0)
            {
                return;
            }
            App.noticeBoard.addChatLine(Strings.channelTalk, "", (new StringBuffer()).append(ch.displayName).append(": ").append(decoded).toString(), (byte)1, false);
        }
        catch(Exception ex2)
        {
            Exception ex1 = ex2;
            ex2.printStackTrace();
        }
    }

    /**
     * The message is decoded after reading, and null or whitespace-only text is dropped. Channels
     * are matched by exact string equality. The talk channel gets the sender prefix, system and
     * whisper use style 0, and the party, clan, trade and shout channels use style 1 with no
     * prefix. Any other channel goes through addChatLineTo with "<channel>: " as the prefix, e.g.
     * channel "X" gives "X: ".
     */
    public static void showChatMessage(Packet packet)
	{
        try
        {
            String channel = packet.reader().readUTF();
            String rawText;
            String text;
            if((text = GameMidlet.decodeText(rawText = packet.reader().readUTF())) == null || text.trim().length() == 0)
            {
                return;
            }
            if(channel.compareTo(Strings.channelTalk) == 0)
            {
                App.noticeBoard.addChatLine(channel, (new StringBuffer()).append(Strings.senderPrefix).append(": ").toString(), text, (byte)1, false);
            } else
            if(channel.compareTo(Strings.channelParty) == 0)
            {
                App.noticeBoard.addChatLine(channel, "", text, (byte)1, false);
            } else
            if(channel.compareTo(Strings.channelClan) == 0)
            {
                App.noticeBoard.addChatLine(channel, "", text, (byte)1, false);
            } else
            if(channel.compareTo(Strings.channelTrade) == 0)
            {
                App.noticeBoard.addChatLine(channel, "", text, (byte)1, false);
            } else
            if(channel.compareTo(Strings.channelShout) == 0)
            {
                App.noticeBoard.addChatLine(channel, "", text, (byte)1, false);
            } else
            if(channel.compareTo(Strings.channelSystem) == 0)
            {
                App.noticeBoard.addChatLine(channel, "", text, (byte)0, false);
            } else
            if(channel.compareTo(Strings.channelWhisper) == 0)
            {
                App.noticeBoard.addChatLine(channel, "", text, (byte)0, false);
            } else
            {
                App.noticeBoard.addChatLineTo(channel, (new StringBuffer()).append(channel).append(": ").toString(), text, (byte)0, false);
            }
        }
        catch(Exception ignored) { }
    }
	
	/**
	 * counter belongs to each instance, while phase, counter2 and counter3 are static and so
	 * shared by every PacketHandler.
	 */
	public short counter = 0;
	public static byte phase;
	public static int counter2;
	public static int counter3;
	
}
