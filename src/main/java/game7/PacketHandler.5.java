/*
 * Decodes server packets from a PacketReader's stream and applies them to shared static client
 * state: reward lists shown in a freshly built dialog screen, entry lists for the chat panel, the
 * player's quest list, the party roster, NPC labels and map cells, and chat log lines. Each
 * handler reads its fields in a fixed order, so every read must match the packet layout exactly,
 * because one misread shifts all later fields. Task records are parsed by three private readers,
 * one per task type, which serve both full list loads and single-task updates. Every method
 * catches its own exceptions, so a malformed packet can leave state partly updated instead of
 * failing the caller.
 */
package game7;

import game7.com.silvershield.onepiece.GameMidlet;

/*
 * Part of PacketHandler: applies item, property list, task, party and chat
 * packets received from the server, and reads tasks from a packet.
 */
public final class PacketHandler extends Assets {
    public short state = 0;
    public static byte mode;
    public static int counter;
    public static int index;

    /**
     * Reads a header (target, content text, slotType, record count), then parses count records
     * with the reader chosen by slotType, gives each record a gain or ownership message and
     * collects it in itemsList. It then builds a new dialog screen: target 99 shows an NpcDialog
     * over Player.chest, while any other target shows a ScriptedDialog over itemsList. An
     * unrecognised slotType parses no records but still builds the screen, with an empty item
     * list.
     */
    public final void updateInventory(PacketReader reader) {
        try {
            // target selects the presentation: 110 adds the clan inventory menu, 99 builds the NPC
            // chest dialog, 101 opens the scripted dialog right after showing, and 114 turns off
            // the already-owned check for slotType 105.
            byte target = reader.stream().readByte();
            String content = reader.stream().readUTF();
            byte slotType = reader.stream().readByte();
            short itemsCount = reader.stream().readShort();
            ObjectList itemsList = new ObjectList();
            // Types 4 and 8 share readItem; the message uses primaryAmount when it is positive and
            // falls back to secondaryAmount, so an item with both at zero gets no message.
            // Example: primary 0 and secondary 30 give "gainPrefix 30 secondaryUnit".
            if(slotType == 4 || slotType == 8) {
                for(int i = 0; i < itemsCount; ++i) {
                    Item item = readItem(reader, true, slotType);
                    if(item == null) continue;
                    if(item.primaryAmount > 0) {
                        item.showMessage(new StringBuffer(String.valueOf(Strings.gainPrefix)).append(" ").append(item.primaryAmount).append(" ").append(Strings.primaryUnit).toString(), (byte)5);
                    } else if(item.secondaryAmount > 0) {
                        item.showMessage(new StringBuffer(String.valueOf(Strings.gainPrefix)).append(" ").append(item.secondaryAmount).append(" ").append(Strings.secondaryUnit).toString(), (byte)5);
                    }
                    itemsList.add(item);
                }
            } else if(slotType == 3) {
                for(int i = 0; i < itemsCount; ++i) {
                    Item item = readNpcSpawn(reader);
                    byte unit = reader.stream().readByte();//0 selects the primary unit, anything else the secondary one
                    // The amount is read before the null check, so the stream stays aligned even
                    // when the record is skipped.
                    int amount = reader.stream().readInt();
                    if(item == null) continue;
                    // The amount always lands in primaryAmount; the unit byte only picks the label
                    // in the message.
                    item.primaryAmount = amount;
                    item.showMessage(new StringBuffer(String.valueOf(Strings.gainPrefix)).append(" ").append(item.primaryAmount).append(" ").append((unit == 0 ? Strings.primaryUnit : Strings.secondaryUnit)).toString(), (byte)5);
                    itemsList.add(item);
                }
            } else if(slotType == 7) {
                for(int i = 0; i < itemsCount; ++i) {
                    Item item = readSpellRecord(reader, true);
                    if(item == null) continue;
                    // Unlike types 4 and 8, the else branch always shows the secondary message,
                    // even when secondaryAmount is zero, so every type 7 record gets a message.
                    if(item.primaryAmount > 0) {
                        item.showMessage(new StringBuffer(String.valueOf(Strings.gainPrefix)).append(" ").append(item.primaryAmount).append(" ").append(Strings.primaryUnit).toString(), (byte)5);
                    } else {
                        item.showMessage(new StringBuffer(String.valueOf(Strings.gainPrefix)).append(" ").append(item.secondaryAmount).append(" ").append(Strings.secondaryUnit).toString(), (byte)5);
                    }
                    itemsList.add(item);
                }
            } else if(slotType == 102) {
                for(int i = 0; i < itemsCount; ++i) {
                    Item item = readSpellInfo(reader);
                    // Each record carries a trailing int and short for the two amounts, read right
                    // after the spell info.
                    item.primaryAmount = reader.stream().readInt();
                    item.secondaryAmount = reader.stream().readShort();
                    if(item == null) continue;
                    if(item.primaryAmount > 0) {
                        item.showMessage(new StringBuffer(String.valueOf(Strings.gainPrefix)).append(" ").append(item.primaryAmount).append(" ").append(Strings.primaryUnit).toString(), (byte)5);
                    } else if(item.secondaryAmount > 0) {
                        item.showMessage(new StringBuffer(String.valueOf(Strings.gainPrefix)).append(" ").append(item.secondaryAmount).append(" ").append(Strings.secondaryUnit).toString(), (byte)5);
                    } else {
                        // With no amount, only the hitFrames entry at item.slotIndex is compared
                        // with item.hitValue; a match marks the item as already owned (result code
                        // 4), otherwise it is obtained (result code 1). Example: slotIndex 2 and
                        // hitFrames[2] equal to hitValue give code 4.
                        int found = 0;
                        if(GameScreen.localPlayer.hitFrames != null) {
                            for(int j = 0; j < GameScreen.localPlayer.hitFrames.length; ++j) {
                                if(j != item.slotIndex || item.hitValue != GameScreen.localPlayer.hitFrames[j]) continue;
                                item.showMessage(Strings.alreadyOwnedText, (byte)4);
                                item.resultCode = 4;
                                found = 1;
                            }
                        }
                        if(found == 0) {
                            item.showMessage(Strings.obtainedText, (byte)1);
                            item.resultCode = 1;
                        }
                    }
                    itemsList.add(item);
                }
                // The registry is refreshed once, after the whole batch has been read.
                DataRegistry.getInstance().refresh();
            } else if(slotType == 103 || slotType == 108) {
                for(int i = 0; i < itemsCount; ++i) {
                    // The comparison id is the equipped armorId for slotType 103 and the weaponId
                    // for 108.
                    short itemId = GameScreen.localPlayer.armorId;
                    if(slotType == 108) {
                        itemId = GameScreen.localPlayer.weaponId;
                    }
                    Item item = readAmbientInfo(reader, slotType);
                    // Item id 772 is marked bound and given boundText before the amounts are read.
                    if(item.itemId == 772) {
                        item.bound = true;
                        item.setText(Strings.boundText);
                    }
                    item.primaryAmount = reader.stream().readInt();
                    item.secondaryAmount = reader.stream().readShort();
                    if(item == null) continue;
                    if(item.primaryAmount > 0) {
                        item.showMessage(new StringBuffer(String.valueOf(Strings.gainPrefix)).append(" ").append(item.primaryAmount).append(" ").append(Strings.primaryUnit).toString(), (byte)5);
                    } else if(item.secondaryAmount > 0) {
                        item.showMessage(new StringBuffer(String.valueOf(Strings.gainPrefix)).append(" ").append(item.secondaryAmount).append(" ").append(Strings.secondaryUnit).toString(), (byte)5);
                    } else if(item.itemId == itemId) {
                        item.showMessage(Strings.alreadyOwnedText, (byte)4);
                        item.resultCode = 4;
                    } else {
                        item.showMessage(Strings.obtainedText, (byte)1);
                        item.resultCode = 1;
                    }
                    itemsList.add(item);
                }
            } else if(slotType == 105) {
                for(int i = 0; i < itemsCount; ++i) {
                    Item item = readGroupDef(reader);
                    item.primaryAmount = reader.stream().readInt();
                    item.secondaryAmount = reader.stream().readShort();
                    if(item == null) continue;
                    if(item.primaryAmount > 0) {
                        item.showMessage(new StringBuffer(String.valueOf(Strings.gainPrefix)).append(" ").append(item.primaryAmount).append(" ").append(Strings.primaryUnit).toString(), (byte)5);
                    } else if(item.secondaryAmount > 0) {
                        item.showMessage(new StringBuffer(String.valueOf(Strings.gainPrefix)).append(" ").append(item.secondaryAmount).append(" ").append(Strings.secondaryUnit).toString(), (byte)5);
                    } else if(item.primaryAmount == -2) {
                        item.showMessage(Strings.unavailableText, (byte)5);
                    } else if(item.primaryAmount == -1) {
                        item.showMessage(Strings.failedText, (byte)6);
                        item.resultCode = 6;
                    } else if(item.typeId == Player.selectedIndex && target != 114) {
                        item.showMessage(Strings.alreadyOwnedText, (byte)4);
                        item.resultCode = 4;
                    } else {
                        item.showMessage(Strings.obtainedText, (byte)1);
                        item.resultCode = 1;
                    }
                    itemsList.add(item);
                }
            } else if(slotType == 107) {
                for(int i = 0; i < itemsCount; ++i) {
                    // Type 107 records are read field by field into an ItemTemplate; the amounts
                    // tested below come from the template itself, not from the stream.
                    short templateId = reader.stream().readShort();
                    short appearance = reader.stream().readShort();
                    String displayName = reader.stream().readUTF();
                    String rawName = reader.stream().readUTF();
                    short price = reader.stream().readShort();
                    ItemTemplate tpl = new ItemTemplate(templateId, appearance, displayName, rawName, price);
                    if(tpl.primaryAmount > 0) {
                        tpl.showMessage(new StringBuffer(String.valueOf(Strings.gainPrefix)).append(" ").append(tpl.primaryAmount).append(" ").append(Strings.primaryUnit).toString(), (byte)5);
                    } else if(tpl.secondaryAmount > 0) {
                        tpl.showMessage(new StringBuffer(String.valueOf(Strings.gainPrefix)).append(" ").append(tpl.secondaryAmount).append(" ").append(Strings.secondaryUnit).toString(), (byte)5);
                    }
                    itemsList.add(tpl);
                }
            } else if(slotType == 11) {
                for(int i = 0; i < itemsCount; ++i) {
                    // Type 11 records are built directly, always marked bound with the detail
                    // string as their text, and get no gain message.
                    Item item = new Item();
                    item.typeId = reader.stream().readShort();
                    item.kind = reader.stream().readByte();
                    item.note = reader.stream().readUTF();
                    item.itemId = reader.stream().readShort();
                    String detail = reader.stream().readUTF();
                    item.bound = true;
                    item.setText(detail);
                    itemsList.add(item);
                }
            }
            NpcDialog npcDialog;
            // A new screen is built for every packet and published through Client.dialogScreen
            // before configuration, so each later step reaches it through that static field.
            GameState dialogScreen = new GameState(Layout.defaultLayout, (byte)0);
            Dialog2 dialog = null;
            Client.dialogScreen = dialogScreen;
            ObjectList screenWidgets = new ObjectList();
            // Widget order: target 110 puts the clan inventory menu first; other targets put the
            // main panel first, except for slotType 107, where the screen holds only the dialog
            // and closes itself.
            if(target == 110) {
                Client.dialogScreen.autoClose = true;
                Client.dialogBox = new MenuPanel(Strings.menuTitle, Player.clanInventory, (byte)4, Layout.defaultLayout);
                Client.dialogBox.init();
                screenWidgets.add(Client.dialogBox);
            } else if(slotType != 107) {
                screenWidgets.add(Client.mainPanel);
            } else {
                Client.dialogScreen.autoClose = true;
            }
            if(target == 99) {
                // The main panel is put in mode 2 for the NPC chest dialog and mode 1 for the
                // scripted dialog.
                Client.mainPanel.setMode((byte)2);
                Dialog2 npcDialog2 = npcDialog = new NpcDialog(content, Player.chest, Layout.defaultLayout);
                // Each BulletinEntry takes a label, a numeric action id and the owning dialog; the
                // cancel entry keeps no reference here, while the other buttons are stored in
                // NpcDialog's static fields and the exit button in the dialog instance.
                new BulletinEntry(Strings.cancelLabel, 2, npcDialog2);
                NpcDialog.acceptButton = new BulletinEntry(Strings.confirmLabel, 4, npcDialog2);
                NpcDialog.declineButton = new BulletinEntry(Strings.confirmLabel, 11, npcDialog2);
                NpcDialog.rewardButton = new BulletinEntry(Strings.optionLabel, 7, npcDialog2);
                NpcDialog.infoButton = new BulletinEntry(Strings.infoLabel, 9, npcDialog2);
                npcDialog2.exitButton = new BulletinEntry(Strings.exitLabel, 10, npcDialog2);
                NpcDialog.extraButton = new BulletinEntry(Strings.extraLabel, 13, npcDialog2);
                screenWidgets.add(npcDialog);
            } else {
                Client.mainPanel.setMode((byte)1);
                dialog = new ScriptedDialog(content, itemsList, target, Layout.defaultLayout);
                screenWidgets.add(dialog);
            }
            // Widgets, layoutMode (0 for slotType 107, 1 otherwise), attachment to the root screen
            // and alignment are all set before show().
            Client.dialogScreen.setWidgets(screenWidgets);
            if(slotType != 107) {
                Client.dialogScreen.layoutMode = 1;
            } else {
                Client.dialogScreen.layoutMode = 0;
            }
            Client.dialogScreen.attach(Client.rootScreen);
            if(target == 99) {
                Client.dialogScreen.alignment = 0;
            } else {
                Client.dialogScreen.alignment = 1;
            }
            Client.dialogScreen.show();
            // dialog is set only in the non-99 branch, so this opens the ScriptedDialog after the
            // screen is shown.
            if(target == 101 && dialog != null) {
                dialog.open();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a list type, a short enable mask, a byte visible mask, a title and an entry count,
     * then one display text plus a type-specific payload per entry (type 2 entries have no
     * payload). Type 2 lists go to the chat panel through the seven-argument setList, with the
     * visible mask stored as its mode; every other type uses panel mode 4 for type 1 and 2
     * otherwise.
     */
    public final void updatePropertyList(PacketReader reader) {
        try {
            byte type = reader.stream().readByte();
            short enableMask = reader.stream().readShort();
            byte visibleMask = reader.stream().readByte();
            String title = reader.stream().readUTF();
            byte data = reader.stream().readByte();
            ObjectList entries = new ObjectList();
            // The count is a signed byte, so at most 127 entries are read and a negative count
            // yields an empty list.
            for(int i = 0; i < data; ++i) {
                String displayText = reader.stream().readUTF();
                BulletinEntry entry = new BulletinEntry(displayText, null);
                if(type == 1) {
                    byte index = reader.stream().readByte();
                    byte code = reader.stream().readByte();
                    // A negative icon index skips the icon, but the code byte is still read and
                    // its icon is still added.
                    if(type == 1 && index >= 0) {
                        entry.setIcon(Assets.iconSheet, 1, index, 0);
                    }
                    entry.addItem(Assets.iconFor(code));
                } else if(type == 3) {
                    short itemId = reader.stream().readShort();
                    byte currId = reader.stream().readByte();
                    // Currency 7 is looked up in Item.unitCache by the id's string form, and
                    // currency 4 must name an existing tradable template; any other currency reads
                    // its payload but adds no item.
                    if(currId == 7) {
                        Object colorInfo = null;
                        Item item;
                        if((item = (UnitItem)Item.unitCache.find(String.valueOf(itemId))) != null) {
                            entry.addItem(new Item(currId, item.itemId, (short)0));
                        }
                    } else {
                        ItemTemplate tpl;
                        if(currId == 4 && (tpl = ItemTemplate.findTemplate(itemId)) != null && tpl.tradable) {
                            entry.addItem(new Item(currId, tpl.itemId, (short)0));
                        }
                    }
                } else if(type == 4) {
                    short itemId = reader.stream().readShort();
                    entry.addItem(new Item((byte)104, itemId, (short)0));
                } else if(type == 5) {
                    short index = reader.stream().readShort();
                    // Types 5 and 6 add an Item of kind 100 built from the entry position i and
                    // the short read from the stream; type 6 also adds an icon chosen by the next
                    // byte.
                    entry.addItem(new Item((byte)100, (short)i, index, (short)0, (byte)0, (byte)0));
                } else if(type == 6) {
                    short index = reader.stream().readShort();
                    byte iconKey = reader.stream().readByte();
                    entry.addItem(new Item((byte)100, (short)i, index, (short)0, (byte)0, (byte)0));
                    entry.addItem(Assets.iconFor(iconKey));
                }
                entries.add(entry);
            }
            if(type == 2) {
                Client.chatPanel.setList(entries, "", enableMask, (byte)2, false, 0, true);
                Client.chatPanel.mode = visibleMask;
            } else {
                int panelMode = 2;
                if(type == 1) {
                    panelMode = 4;
                }
                Client.chatPanel.setList(entries, panelMode, visibleMask, enableMask, title);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * op 0 replaces the quest list with three counted blocks (type 0, then 1, then 2 tasks); op 1
     * inserts or replaces one task; op 2 removes a task by id; op 5 opens a window for a task.
     * After any op, players on side 2 refresh their role and Flags.taskAlert is recomputed; an
     * unknown op changes only those two things.
     */
    public final void updateTaskList(PacketReader reader) {
        try {
            ObjectList tasks = new ObjectList();
            byte op = reader.stream().readByte();
            Task task;
            if(op == 0) {
                byte listIndex = reader.stream().readByte();
                for(int i = 0; i < listIndex; ++i) {
                    task = readTaskType0(reader);
                    tasks.add(task);
                }
                // The same byte variable holds the count of each block in turn, so the three
                // blocks must arrive in this order.
                listIndex = reader.stream().readByte();
                for(int i = 0; i < listIndex; ++i) {
                    task = readTaskType1(reader);
                    tasks.add(task);
                }
                listIndex = reader.stream().readByte();
                for(int i = 0; i < listIndex; ++i) {
                    task = readTaskType2(reader);
                    tasks.add(task);
                }
                Player.questList = tasks;
            } else if(op == 1) {
                byte actionVariation = reader.stream().readByte();
                task = null;
                if(actionVariation == 0) {
                    task = readTaskType0(reader);
                    // A type 0 task becomes the active quest unless its status is 2.
                    if(task.status != 2) {
                        Player.activeQuest = task;
                    }
                } else if(actionVariation == 1) {
                    task = readTaskType1(reader);
                    // If screen state 14 is current, changeState(14, 1) is called so that state
                    // picks up the new task.
                    if(GameScreen.screenState == 14) {
                        GameScreen.changeState(14, 1);
                    }
                } else if(actionVariation == 2) {
                    task = readTaskType2(reader);
                    if(GameScreen.screenState == 14) {
                        GameScreen.changeState(14, 1);
                    }
                }
                // The entry that Task.findById returns for the same id is removed before the new
                // task is appended, so an updated task moves to the end of the list; an unknown
                // variation leaves task null and changes nothing.
                Task temp = task == null ? null : Task.findById(task.taskId);
                if(temp != null) {
                    Player.questList.remove(temp);
                }
                if(task != null) {
                    Player.questList.add(task);
                }
            } else if(op == 2) {
                short taskId = reader.stream().readShort();
                task = Task.findById(taskId);
                if(task != null) {
                    Player.questList.remove(task);
                }
            } else if(op == 5) {
                short taskId = reader.stream().readShort();
                task = Task.findById(taskId);
                if(task != null) {
                    // Existing screens are cleared before the task window is pushed, and only when
                    // the id resolves to a task.
                    Client.clearScreens();
                    ItemWindow itemWindow = new ItemWindow();
                    itemWindow.setTask(task, true);
                    Client.pushWindow(itemWindow);
                }
            }
            for(int i = 0; i < GameScreen.players.size(); ++i) {
                Player2 player = (Player2)GameScreen.players.get(i);
                if(player.side != 2) continue;
                player.updateRole();
            }
            // The alert is recomputed from scratch: reset to false, then set by the first task of
            // type 0 or 2, with the loop stopping there.
            Flags.taskAlert = false;
            for(int i = 0; i < Player.questList.size(); ++i) {
                Task task2 = (Task)Player.questList.get(i);
                if(task2.taskType != 0 && task2.taskType != 2) continue;
                Flags.taskAlert = true;
                break;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout: id, status, one skipped byte, title, minimum level, target id, goal text, objective
     * type, then start, end and detail texts; exactly one objective is added. A failure on the id
     * read returns null, and a later failure returns a partly filled task.
     */
    private static Task readTaskType2(PacketReader reader) {
        Task task = null;
        try {
            short taskId = reader.stream().readShort();
            task = new Task(taskId);
            task.taskType = 2;
            task.status = reader.stream().readByte();
            // This byte is read only to keep the stream aligned; the same skip appears in all
            // three task readers.
            reader.stream().readByte();
            task.title = reader.stream().readUTF();
            task.minLevel = reader.stream().readShort();
            task.targetId = reader.stream().readShort();
            task.goalText = reader.stream().readUTF();
            byte objectiveType = reader.stream().readByte();
            TaskObjective objective = new TaskObjective(objectiveType);
            task.objectives.add(objective);
            task.startText = reader.stream().readUTF();
            task.endText = reader.stream().readUTF();
            task.detailText = reader.stream().readUTF();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * Layout: id, status, skipped byte, title, minimum level, detail and start texts, a counted
     * list of objectives, end text and progress. Objective types 1 and 2 carry three shorts for
     * setTarget, which Java's left-to-right argument evaluation passes in stream order; other
     * types carry no payload.
     */
    private static Task readTaskType1(PacketReader reader) {
        Task task = null;
        try {
            short taskId = reader.stream().readShort();
            task = new Task(taskId);
            task.taskType = 1;
            task.status = reader.stream().readByte();
            reader.stream().readByte();
            task.title = reader.stream().readUTF();
            task.minLevel = reader.stream().readShort();
            task.detailText = reader.stream().readUTF();
            task.startText = reader.stream().readUTF();
            byte objectiveCount = reader.stream().readByte();
            for(int i = 0; i < objectiveCount; ++i) {
                byte objectiveType = reader.stream().readByte();
                TaskObjective objective = new TaskObjective(objectiveType);
                if(objectiveType == 2 || objectiveType == 1) {
                    objective.setTarget(reader.stream().readShort(), reader.stream().readShort(), reader.stream().readShort());
                }
                task.objectives.add(objective);
            }
            task.endText = reader.stream().readUTF();
            task.progress = reader.stream().readShort();
            return task;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * Layout: id, status, skipped byte, title, minimum level, goal text, objective type, start
     * text, end text and reward id. The objective type is read before the start text even though
     * the objective is created afterwards, so the reads must stay in this order.
     */
    private static Task readTaskType0(PacketReader reader) {
        Task task = null;
        try {
            short taskId = reader.stream().readShort();
            task = new Task(taskId);
            task.taskType = 0;
            task.status = reader.stream().readByte();
            reader.stream().readByte();
            task.title = reader.stream().readUTF();
            task.minLevel = reader.stream().readShort();
            task.goalText = reader.stream().readUTF();
            byte objectiveType = reader.stream().readByte();
            task.startText = reader.stream().readUTF();
            TaskObjective objective = new TaskObjective(objectiveType);
            task.objectives.add(objective);
            task.endText = reader.stream().readUTF();
            task.rewardId = reader.stream().readShort();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * Finds the player of kind 2 by id, overwrites its attack style and label, then writes the two
     * cell bytes into the tile map at its position. If no player is found, the null dereference
     * throws, the empty catch ends the handler and no state changes.
     */
    public static void updateNpcName(PacketReader reader) {
        try {
            short playerId = reader.stream().readShort();
            Player2 npc = Player2.findByTypeAndId((int)playerId, (byte)2);
            npc.attackStyle = reader.stream().readShort();
            npc.label = reader.stream().readUTF();
            byte cellType = reader.stream().readByte();
            byte cellFlag = reader.stream().readByte();
            Client.tileMap.setCell(npc.posX, npc.posY, cellType, cellFlag);
        }
        catch(Exception e) {
        }
    }

    /**
     * Type codes: 5 reloads the whole party, 1 adds or updates one member, 2 removes one, 3 clears
     * all, and 0 and 7 only post join or leave notices. The party size is recorded first so the
     * canvas is repainted only when the size changes and the active controller is the current
     * canvas.
     */
    public static void updateFriendList(PacketReader reader) {
        try {
            int oldSize = Player.party.size();
            byte type = reader.stream().readByte();
            if(type == 5) {
                Player.party.clear();
                byte size = reader.stream().readByte();
                for(int i = 0; i < size; ++i) {
                    short typeId = reader.stream().readShort();
                    Entity entity = new Entity(typeId);
                    // The setInfo arguments are evaluated left to right, matching the stream
                    // order: text, short, byte, byte.
                    entity.setInfo(reader.stream().readUTF(), reader.stream().readShort(), reader.stream().readByte(), reader.stream().readByte());
                    Player.party.add(entity);
                }
                // After a reload, each member whose playerId matches the serial of a visible side
                // 0 player takes that player's displayed HP, total HP and rank.
                for(int i = 0; i < GameScreen.players.size(); ++i) {
                    Player2 player = (Player2)GameScreen.players.get(i);
                    for(int j = 0; j < Player.party.size(); ++j) {
                        Entity entity = (Entity)Player.party.get(j);
                        if(entity.playerId != player.serial || player.side != 0) continue;
                        entity.setStats(player.maxDisplayHp, player.totalHp, player.rank);
                    }
                }
            } else if(type == 1) {
                short typeId = reader.stream().readShort();
                // A member already in the party is reused, otherwise a new one is appended; either
                // way its info is overwritten from the packet.
                Entity entity = Entity.find(typeId, Player.party);
                if(entity == null) {
                    entity = new Entity(typeId);
                    Player.party.add(entity);
                }
                entity.setInfo(reader.stream().readUTF(), reader.stream().readShort(), reader.stream().readByte(), reader.stream().readByte());
                for(int i = 0; i < GameScreen.players.size(); ++i) {
                    Player2 player = (Player2)GameScreen.players.get(i);
                    if(typeId != player.serial || player.side != 0) continue;
                    entity.setStats(player.maxDisplayHp, player.totalHp, player.rank);
                }
            } else if(type == 2) {
                short typeId = reader.stream().readShort();
                Entity entity = Entity.find(typeId, Player.party);
                if(entity != null) {
                    Player.party.remove(entity);
                }
            } else if(type == 3) {
                Player.party.clear();
            } else if(type == 0) {
                short typeId = reader.stream().readShort();
                String name = reader.stream().readUTF();
                Entity.notify(typeId, (byte)1, name, Strings.joinedGroupText, 0, 0);
            } else if(type == 7) {
                short typeId = reader.stream().readShort();
                String name = reader.stream().readUTF();
                Entity.notify(typeId, (byte)5, name, Strings.leftGroupText, 0, 0);
            }
            // An in-place update of an existing member keeps the size the same and so does not
            // repaint here.
            if(Player.party.size() != oldSize && Client.activeController == Canvas.current()) {
                Canvas.current().repaint();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the speaker by id and kind byte; an unknown speaker ends the call before the text
     * is read. The filtered text becomes the player's chatText, and only side 0 speakers are also
     * logged on the local channel as "name: text".
     */
    public static void showPlayerChat(PacketReader reader) {
        try {
            short typeId = reader.stream().readShort();
            byte serval = reader.stream().readByte();
            Player2 player = Player2.findByTypeAndId((int)typeId, serval);
            if(player == null) {
                return;
            }
            String text = GameMidlet.filterText(reader.stream().readUTF());
            player.chatText = text;
            if(player.side != 0) {
                return;
            }
            Client.chatLog.addLine(Strings.localChannel, "", new StringBuffer(String.valueOf(player.displayName)).append(": ").append(text).toString(), (byte)1, false);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a channel and a message; a message that filters to null or to blank text is dropped.
     * Known channels go to addLine, with the local channel prefixed by whisperLabel, and the
     * system and announce channels use style 0 instead of 1. Any other channel goes to
     * addChannelLine with a "channel: " prefix.
     */
    public static void showSystemMessage(PacketReader reader) {
        try {
            String channel = reader.stream().readUTF();
            String message = reader.stream().readUTF();
            if((message = GameMidlet.filterText(message)) == null || message.trim().length() == 0) {
                return;
            }
            if(channel.compareTo(Strings.localChannel) == 0) {
                Client.chatLog.addLine(channel, new StringBuffer(String.valueOf(Strings.whisperLabel)).append(": ").toString(), message, (byte)1, false);
            } else if(channel.compareTo(Strings.partyChannel) == 0) {
                Client.chatLog.addLine(channel, "", message, (byte)1, false);
            } else if(channel.compareTo(Strings.clanChannel) == 0) {
                Client.chatLog.addLine(channel, "", message, (byte)1, false);
            } else if(channel.compareTo(Strings.worldChannel) == 0) {
                Client.chatLog.addLine(channel, "", message, (byte)1, false);
            } else if(channel.compareTo(Strings.tradeChannel) == 0) {
                Client.chatLog.addLine(channel, "", message, (byte)1, false);
            } else if(channel.compareTo(Strings.systemChannel) == 0) {
                Client.chatLog.addLine(channel, "", message, (byte)0, false);
            } else if(channel.compareTo(Strings.announceChannel) == 0) {
                Client.chatLog.addLine(channel, "", message, (byte)0, false);
            } else {
                Client.chatLog.addChannelLine(channel, new StringBuffer(String.valueOf(channel)).append(": ").toString(), message, (byte)0, false);
            }
        }
        catch(Exception e) {
        }
    }
}
