/*
 * Decodes server packets into client state. Each handler pulls values from the packet's reader in
 * a fixed order, so the order of the read calls is the wire layout, and adding or moving one read
 * shifts every later field. Results go into static state shared with the rest of the client,
 * mainly on GameScreen, Player2, Game and BattleState. resetAndLoadCharacter calls readSkillGroups
 * partway through its stream, and readItemUpdate picks its branch from an action byte. Each
 * handler catches its own exceptions; some print the stack trace and some discard the exception
 * silently.
 */
package game5;

// Handles incoming packets for the character, dialog, menu, item and target updates.
public final class PacketHandler extends PacketHandlerBase {

    public short sequence = 0;

    /**
     * Menu id from the most recent dialog packet, stored by handleDialogPacket before anything
     * else in the packet is parsed.
     */
    private static short lastMenuId;

    public static int count;

    private static byte[] buffer;


    public static int counter;

    /**
     * Loads the local character's stats, skills, flags and items from the packet. The first call,
     * when no local player exists, also resets the client session before any reading is done.
     */
    public final void resetAndLoadCharacter(Packet p) {
        try {

            // The reset block runs only while no local player exists. Later calls skip it and just
            // overwrite the existing player's fields from the packet.
            if (GameScreen.localPlayer == null) {
                GameScreen.localPlayer = new Player2();

                ScreenState.init(Game.state.info.getText(), Game.state.pending.getText());
                // The new player is registered in the shared player list at once, so later code
                // that looks up players can find it even before its stats arrive below.
                GameScreen.players.add(GameScreen.localPlayer);

                Game.screenManager.stack.clear();
                Player2.vecParty.clear();
                Player2.questIds = new short[0];
                Game.SCREEN_GAME.count = 0;

                Game.SCREEN_GAME.reset();
                Game.SCREEN_GAME.list.clearSelection();
                BattleState.menuA.clear();
                BattleState.menuB.clear();
                BattleState.leftPanel = null;
                BattleState.rightPanel = null;
                BattleState.bottomPanel = null;
                BattleState.target = null;
                CounterHandler.currentCounter = null;
                GameData.entries.reset();
                GameData.index = 0;

                Player2.vecEvent.clear();
                Player2.vecChest.clear();

                Player2.vecInventory.clear();
                Player2.vecInvenClan.clear();
                Player2.pendingMenu = null;
                Player2.flag = 0;
                Player2.paused = false;

                Player2.gameTimer = 0;

                Messages.firstList.setIndex(0);
                Messages.secondList.setIndex(0);
                Messages.thirdList.setIndex(0);
                Messages.fourthList.setIndex(0);

                GameData.mode = 0;

                GameScreen.phase = -1;
                GameScreen.overlays = null;


                // Shows the loading dialog and refreshes the screen manager after the stack was
                // cleared above, so the loading dialog is what shows.
                Game.screenManager.showDialog(Strings.loadingTitle, "", Strings.loadingText, (byte) 1, false);
                Game.screenManager.setMode(0);
                Game.screenManager.refresh();

                GameScreen.selectedCount = 0;
                ListPanel.flag = false;
                Player2.ready = true;
                Player2.active = true;
                Player2.gameMode = 1;
                Player2.targetMode = 0;
                Player2.skillKey = -1;

                // Every hotkey slot item is cleared. The length of the array sets how many, so
                // this loop adapts if the slot count changes.
                for (int i = 0; i < Player2.slotItems.length; i++) {
                    Player2.slotItems[i] = null;
                }

                GameScreen.localPlayer.equipData = null;
                Game.activePanel = null;
                ListView.current = null;
                Panel.current = null;
                Player2.setTargetMode(false);

                // Sends eight requests under command 0, with sub-ids 1, 8 and then 2 to 7, in that
                // order. They go out only on this first load, after all local state was reset.
                ClientState2.instance().send((byte) 0, (byte) 1, null);
                ClientState2.instance().send((byte) 0, (byte) 8, null);
                ClientState2.instance().send((byte) 0, (byte) 2, null);
                ClientState2.instance().send((byte) 0, (byte) 3, null);
                ClientState2.instance().send((byte) 0, (byte) 4, null);
                ClientState2.instance().send((byte) 0, (byte) 5, null);
                ClientState2.instance().send((byte) 0, (byte) 6, null);
                ClientState2.instance().send((byte) 0, (byte) 7, null);


                // The welcome message appears only when the login state is 1.
                if (Player2.loginState == 1) {
                    BattleState.show(Strings.welcomeText, Fonts.regular);
                }
            }


            // From here each read matches one field of the packet in wire order: level, name, four
            // ints for max and current HP/MP, four shorts for stats, exp, job, gold, max level,
            // rank and so on.
            GameScreen.localPlayer.level = p.reader().readShort();
            GameScreen.localPlayer.name = p.reader().readUTF();

            // Checked right after the name is read and before any of the numeric fields.
            ScreenState.checkName(GameScreen.localPlayer.name);


            GameScreen.localPlayer.maxHp = p.reader().readInt();
            GameScreen.localPlayer.maxMp = p.reader().readInt();
            GameScreen.localPlayer.hp = p.reader().readInt();
            GameScreen.localPlayer.mp = p.reader().readInt();

            GameScreen.localPlayer.str = p.reader().readShort();
            GameScreen.localPlayer.agi = p.reader().readShort();
            GameScreen.localPlayer.dex = p.reader().readShort();
            GameScreen.localPlayer.vit = p.reader().readShort();
            GameScreen.localPlayer.exp = p.reader().readInt();
            GameScreen.localPlayer.job = p.reader().readByte();
            // Marked as loaded after exp and job but before gold is read. If the packet ends early
            // past this point, the player counts as loaded with only part of its data.
            GameScreen.localPlayer.loaded = true;
            GameScreen.localPlayer.gold = p.reader().readInt();
            Player2.maxLevel = p.reader().readShort();
            GameScreen.localPlayer.rank = p.reader().readByte();

            // This byte is read and dropped so that group and faction are read from the right
            // offsets.
            p.reader().readByte();
            Player2.group = p.reader().readByte();
            GameScreen.localPlayer.faction = p.reader().readByte();
            // Reset before the item loop, so bonusB is 0 unless an entry of type 25 appears below.
            // With two such entries, the last one wins.
            Player2.bonusB = 0;

            // Skill groups sit in the middle of this packet, so they must be read here, between
            // faction and party id, and nowhere else.
            readSkillGroups(p);

            Player2.partyId = p.reader().readShort();
            // Both flag arrays share one length byte. All A bytes come first and then all B bytes,
            // so a length of 3 uses 1 + 3 + 3 = 7 bytes. A negative length throws and ends the
            // whole load in the outer catch.
            Player2.mapFlagsA = new byte[p.reader().readByte()];
            Player2.mapFlagsB = new byte[Player2.mapFlagsA.length];

            for (int i = 0; i < Player2.mapFlagsA.length; i++) {
                Player2.mapFlagsA[i] = p.reader().readByte();
            }
            for (int i = 0; i < Player2.mapFlagsB.length; i++) {
                Player2.mapFlagsB[i] = p.reader().readByte();
            }

            // The item list is cleared before it is refilled, so this packet fully replaces the
            // previous list rather than merging into it.
            GameScreen.localPlayer.itemList.clear();
            byte itemCount = p.reader().readByte();

            for (int i = 0; i < itemCount; i++) {
                Drop2 item = new Drop2(p.reader().readByte(), p.reader().readInt());


                // Types 5 to 9 are kept out of the player's item list, but they still reach the
                // hotkey and type-25 checks below. For example, a type-7 entry can still set a
                // hotkey value.
                if (item.type <= 4 || item.type >= 10) {
                    GameScreen.localPlayer.itemList.add(item);
                }

                // Row 0 of hotkeyMap holds item types and row 1 holds the values that go with
                // them. Every column whose type matches gets this item's value, so one item can
                // fill more than one column.
                for (int j = 0; j < Player2.hotkeyMap[0].length; j++) {

                    if (item.type == Player2.hotkeyMap[0][j]) {
                        Player2.hotkeyMap[1][j] = item.value;
                    }
                }

                if (item.type == 25) {
                    Player2.bonusB = (short) item.value;
                }
            }


            // Called after the item loop so that it sees the values just loaded.
            Player2.updateRegen();

            Player2.hotkeyNames[0] = Item.nameOf(Player2.hotkeyMap[1][0], (byte) 0);
            Player2.hotkeyNames[1] = Item.nameOf(Player2.hotkeyMap[1][1], (byte) 1);
            // Slot 2 shows a number instead of a name: base plus base times column 3 divided by
            // 1000 in integer math. For example, with a base of 200 and 150 in column 3, it shows
            // 200 + 30000/1000 = 230. Column 3 gets no label of its own.
            Player2.hotkeyNames[2] = "" + (Player2.hotkeyMap[1][2] + (Player2.hotkeyMap[1][2] * Player2.hotkeyMap[1][3] / 1000));
            Player2.hotkeyNames[3] = Item.nameOf(Player2.hotkeyMap[1][4], (byte) 1);
            Player2.hotkeyNames[4] = Item.nameOf(Player2.hotkeyMap[1][5], (byte) 1);
            Player2.hotkeyNames[5] = Item.nameOf(Player2.hotkeyMap[1][6], (byte) 1);


            // The three trailing shorts are optional. Each read is wrapped on its own, so a packet
            // that ends early passes -1 for whatever is missing, while the fields before it still
            // apply.
            short bay = 0;

            try {
                bay = p.reader().readShort();
            } catch (Exception e) {
                bay = -1;
            }

            GameScreen.localPlayer.useSlot(bay);

            short quickBay = 0;
            try {
                quickBay = p.reader().readShort();
            } catch (Exception e) {
                quickBay = -1;
            }

            GameScreen.localPlayer.useQuickSlot(quickBay);

            short entryBay = 0;
            try {
                entryBay = p.reader().readShort();
            } catch (Exception e) {
                entryBay = -1;
            }

            GameScreen.localPlayer.useEntry(entryBay);


            new StringBuffer("Main_char_Info name = ").append(GameScreen.localPlayer.name).append(" bay : ").append(bay).append(" ").append(quickBay).append(" ").append(entryBay).toString();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Reads the skill groups: a count byte, then for each group its name, icon, flag, a skill
     * count and that many type/value pairs. The finished array is handed to SlotManager only when
     * every group was read.
     */
    public static void readSkillGroups(Packet p) {

        try {
            byte groupCount = p.reader().readByte();
            // A count byte above 127 reads as negative, and the array creation then throws before
            // any groups are built.
            Slot[] groups = new Slot[groupCount];

            for (int i = 0; i < groupCount; i++) {
                String groupName = p.reader().readUTF();
                short icon = p.reader().readShort();
                short flag = p.reader().readShort();
                byte skillCount = p.reader().readByte();
                Drop2[] skills = new Drop2[skillCount];

                for (int j = 0; j < skills.length; j++) {
                    skills[j] = new Drop2(p.reader().readByte(), p.reader().readInt());
                }

                // The loop index becomes the group's id, so group ids run 0 to count-1 in packet
                // order.
                groups[i] = new Slot((byte) i, icon, flag, groupName, skills);
            }

            // Reached only after the whole loop succeeds. If a read fails, the exception is
            // discarded and the groups set earlier stay in place.
            SlotManager.setGroups(groups);
        } catch (Exception ex) {

        }
    }


    /**
     * Builds a server-driven dialog from the packet, with a button for each entry, and opens it in
     * a form chosen by the dialog type byte.
     */
    public final void handleDialogPacket(Packet p) {
        // On the login screen the packet is not read at all. The pending dialog and menu are
        // simply cleared.
        if (Game.screen == Game.SCREEN_LOGIN) {
            Game.pendingDialog = null;
            Game.pendingMenu = null;
            return;
        }
        try {
            lastMenuId = p.reader().readShort();
            byte dialogType = p.reader().readByte();
            String dialogText = p.reader().readUTF();
            String dialogTitle = p.reader().readUTF();
            ObjectList menuItems = new ObjectList();

            byte count = p.reader().readByte();

            // Each button is written as text, action byte and item byte. The item byte is read
            // even when it is negative, which keeps the next button aligned.
            for (int i = 0; i < count; i++) {
                String text = p.reader().readUTF();
                byte action = p.reader().readByte();

                Button button = new Button(text, 0, action, this);

                byte item;
                // A non-negative item byte attaches an item of type 100 to the button, using that
                // byte as its id. Any negative value means no item.
                if ((item = p.reader().readByte()) >= 0) {
                    button.addItem(new Item((byte) 100, item, (short) 0));
                }

                menuItems.add(button);
            }

            if (dialogType == 0) {
                Game.openMenu(dialogTitle, menuItems, true);
                return;
            }

            // Type 1 shows only the title and text in an item window. The buttons read above are
            // dropped.
            if (dialogType == 1) {
                ItemWindow itemWindow = new ItemWindow();
                itemWindow.init(dialogTitle, dialogText);
                Game.openWindow(itemWindow);
                return;
            }

            if (dialogType == 2) {
                Game.openMenu(dialogTitle, menuItems, false);
                return;
            }

            // Type 3 carries one extra int after the buttons, which is passed to this openMenu
            // overload. Type bytes other than 0 to 3 open nothing.
            if (dialogType == 3) {
                Game.openMenu(dialogTitle, false, p.reader().readInt(), menuItems);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads a list of dropped items and where they dropped, then places each one around that spot
     * as a DialogOption on the game screen.
     */
    public static void handleItemDrops(Packet p) {

        try {

            ObjectList drops = new ObjectList();
            byte dropCount = p.reader().readByte();

            for (int i = 0; i < dropCount; i++) {
                short dropId = p.reader().readShort();
                byte dropIndex = p.reader().readByte();
                short quantity = p.reader().readShort();
                byte special = p.reader().readByte();
                String itemName = p.reader().readUTF();
                // The special byte is stored in the item's count field and passed on to each
                // DialogOption below.
                Item item = new Item(dropIndex, dropId, quantity, itemName, (byte) 0);
                item.count = special;
                drops.add(item);
            }

            int targetX = 0;
            int targetY = 0;
            int sourceId = p.reader().readShort();
            byte sourceType = p.reader().readByte();
            int targetId = p.reader().readShort();
            // The drop spot is the source entity's position. If the source can't be found, the
            // position of the entity with the target id and type 0 is used instead.
            Player3 source = Player3.find(sourceId, sourceType);

            if (source != null) {
                targetX = source.posX;
                targetY = source.posY;
            } else {
                Player3 target = Player3.find(targetId, (byte) 0);
                if (target != null) {
                    targetX = target.posX;
                    targetY = target.posY;
                }
            }

            // A spot at exactly (0,0), which is also the result when neither entity was found,
            // drops the whole packet.
            if (targetX == 0 && targetY == 0) {
                return;
            }

            // Up to three drops are placed on the spot itself with no spread, so they overlap.
            if (drops.size() <= 3) {
                for (int i = 0; i < drops.size(); i++) {
                    Item item = (Item) drops.get(i);
                    GameScreen.addOption(new DialogOption(item.id, item.type, item.amount, targetX, targetY, item.name, item.count));
                }
                return;
            }

            // Larger drops are spread on growing rings around the source
            int angle = MathUtil.random(45);
            // The spread gets wider for later items. Items 0 to 7 sit at radius 40 spaced 45 apart
            // (8 × 45 = 360), items 8 to 19 at radius 60 spaced 30 (12 × 30 = 360), and items 20
            // to 35 at radius 80 spaced 22. From item 36 on they use radius 100 spaced 15. Each
            // ring starts at a random offset below its step.
            int spiralRadius = 45;
            int currentRadius = 40;
            int x;
            int y;

            for (int i = 0; i < drops.size(); i++) {
                if (i == 8) {
                    currentRadius = 60;
                    spiralRadius = 30;
                    angle = MathUtil.random(30);
                } else if (i == 20) {
                    currentRadius = 80;
                    spiralRadius = 22;
                    angle = MathUtil.random(22);
                } else if (i == 36) {
                    currentRadius = 100;
                    spiralRadius = 15;
                    angle = MathUtil.random(15);
                }

                // The sine or cosine result times the radius is divided by 1000. For example, a
                // value of 500 at radius 40 moves 500 × 40 / 1000 = 20 units from the spot.
                x = targetX + MathUtil.sin(MathUtil.angle(angle)) * currentRadius / 1000;
                y = targetY + MathUtil.cos(MathUtil.angle(angle)) * currentRadius / 1000;
                Item item = (Item) drops.get(i);
                // Both the spot and the spread position are passed in, so the option knows where
                // it started and where it ends.
                GameScreen.addOption(new DialogOption(item.id, item.type, item.amount, targetX, targetY, item.name, item.count, x, y));
                angle += spiralRadius;
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Handles one entity attacking another. It shows a floating label over the target, records the
     * target on the attacker, and may add progress to a quest when the local player is attacked.
     */
    public static void handleTargetAttack(Packet p) {

        try {
            short sourceId = p.reader().readShort();
            byte sourceType = p.reader().readByte();
            short targetId = p.reader().readShort();

            // The attacker must be a DialogOption. A missing or dead attacker makes the packet a
            // no-op.
            DialogOption source = (DialogOption) Player3.find((int) sourceId, sourceType);

            if (source == null || source.isDead()) {
                return;
            }

            Player3 target = Player3.find((int) targetId, (byte) 0);

            // If the target is missing or dead, the attacker is flagged removed instead of being
            // given a target.
            if (target == null || target.isDead()) {
                source.removed = true;
                return;
            }

            // Hits on the local player play sound 8. In phase 9, sound is deactivated before that
            // call.
            if (target == GameScreen.localPlayer) {
                if (GameScreen.phase == 9) {
                    Sound.setActive(false);
                }
                Sound.play(8);
            }

            // While the game is frozen, only attacks on the local player show a label.
            if (!Game.frozen || target == GameScreen.localPlayer) {
                if (source.side == 4 && source.attackBonus == 5) {
                    GameScreen.addMessageWithAction(source.name, target.posX, target.posY - (target.height / 2), (byte) 10, PacketHandlerBase.defaultFont, 0);
                } else if ((source.side == 3 || source.side == 4) && source.attackBonus > 0) {
                    GameScreen.addMessage(source.name, target.posX, target.posY - (target.height / 2), (byte) -source.attackBonus);
                } else {
                    GameScreen.addMessage(source.name, target.posX, target.posY - (target.height / 2), (byte) 5);
                }
            }


            source.target = target;

            // Quest progress is counted only when the local player is attacked by a source of type
            // 5.
            if (target != GameScreen.localPlayer || sourceType != 5) {
                return;
            }


            // Searches active quests (state 1) for an unfinished condition of kind 2 whose target
            // id equals the attacker's itemId. A later quest replaces the current pick when its
            // priority number is less than or equal to the pick's.
            short questType = source.itemId;
            Task bestQuest = null;
            boolean queueAttacked = false;

            for (int i = 0; i < Player2.vecQuest.size() && !queueAttacked; i++) {
                Task quest = (Task) Player2.vecQuest.get(i);
                // Example: A (priority 3) matches first, then B (priority 2) replaces it, then C
                // (priority 2) replaces B. A match with priority 1 stops the search at once.
                if (quest.state == 1 && (bestQuest == null || bestQuest.priority >= quest.priority)) {

                    for (int j = 0; j < quest.conditions.size(); j++) {
                        Condition condition = (Condition) quest.conditions.get(j);
                        if (condition.kind == 2 && condition.targetId == questType && condition.progress < condition.required) {
                            bestQuest = quest;
                            if (quest.priority == 1) {
                                queueAttacked = true;
                            }
                            break;
                        }
                    }
                }
            }

            if (bestQuest == null) {
                return;
            }

            // Only the first unfinished matching condition of the chosen quest moves forward, by
            // exactly one per packet.
            for (int i = 0; i < bestQuest.conditions.size(); i++) {
                Condition condition = (Condition) bestQuest.conditions.get(i);
                if (condition.kind == 2 && condition.targetId == questType && condition.progress < condition.required) {
                    condition.progress++;
                    return;
                }
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Assigns a boss path to an entity by path id. The packet is handled only when GameData.mode
     * is 7 and is ignored in any other mode.
     */
    public static void handleStatusEffect(Packet p) {

        try {
            if (GameData.mode != 7) {
                return;
            }

            short targetId = p.reader().readShort();
            byte targetType = p.reader().readByte();
            byte bossPath = p.reader().readByte();

            DialogOption target = (DialogOption) Player3.find((int) targetId, targetType);

            if (target == null || target.isDead()) {
                return;
            }

            // A linear search by id through GameScreen.bossPaths. The first path with a matching
            // id wins.
            BossPath task = null;
            for (int i = 0; i < GameScreen.bossPaths.size(); i++) {
                BossPath bp = (BossPath) GameScreen.bossPaths.get(i);
                if (bp.id == bossPath) {
                    task = bp;
                    break;
                }
            }

            // An id with no matching path flags the entity removed instead of leaving it without a
            // task.
            if (task == null) {
                target.removed = true;
                return;
            }


            target.activeTask = task;

        } catch (Exception ex) {

        }
    }

    /**
     * Flags a non-local entity as removed and sets its state to 2. The local player and entities
     * already removed are left alone.
     */
    public static void handleRemoveEntity(Packet p) {

        try {
            // Java evaluates arguments left to right, so the id short is read before the type
            // byte, which matches the wire order.
            Player3 entity = Player3.find((int) p.reader().readShort(), p.reader().readByte());

            if (entity == GameScreen.localPlayer) {
                return;
            }

            if (entity == null || entity.removed) {
                return;
            }

            entity.removed = true;
            entity.state = 2;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies one change to a typed list, chosen by the action byte: 0 replaces all entries of one
     * item type, 1 adds or replaces one entry, 2 marks one entry as removed, 3 updates currencies
     * and stats, and 6 updates a party position or slot. The type argument decides which extra
     * fields are read and which side effects run.
     */
    private void readItemUpdate(Packet p, ObjectList list, byte type) {

        try {

            byte action = p.reader().readByte();
            byte itemType = p.reader().readByte();

            if (action == 0) {

                // All entries of this type are cleared before the new ones are read, so an empty
                // count leaves the type empty. For types other than 3, 4, 5, 7 and 8, only the
                // count byte is read.
                Item.clearType(itemType, list);

                byte count = p.reader().readByte();

                if (itemType == 4 || itemType == 8) {
                    for (int i = 0; i < count; i++) {
                        ItemTemplate2 item = readItemDef(p, false, itemType);
                        if (item != null) {
                            list.add(item);
                        }
                    }
                } else if (itemType == 3) {
                    for (int i = 0; i < count; i++) {
                        ItemDefinition item = readObjectDef(p);
                        if (item != null) {
                            list.add(item);
                        }
                    }
                } else if (itemType == 5) {
                    for (int i = 0; i < count; i++) {
                        InfoPanel item = readProjectileDef(p);
                        if (item != null) {
                            list.add(item);
                        }
                    }
                } else if (itemType == 7) {
                    for (int i = 0; i < count; i++) {
                        ItemTemplate item = readSpellDef(p, false);
                        if (item != null) {
                            list.add(item);
                        }
                    }
                }

            } else if (action == 1) {

                // A new entry is inserted at the index of the entry with the same type and id, or
                // appended if there is none. A reader that returns null ends the update without
                // changing the list.
                Item newItem;
                Item existingItem = null;
                if (itemType == 4 || itemType == 8) {

                    if ((newItem = readItemDef(p, false, itemType)) == null) {
                        return;
                    }
                    if ((existingItem = Item.find(itemType, newItem.id, list)) == null) {
                        list.add(newItem);
                    } else {

                        list.insert(newItem, list.indexOf(existingItem));
                    }
                } else if (itemType == 3) {

                    if ((newItem = readObjectDef(p)) == null) {
                        return;
                    }
                    if ((existingItem = Item.find(itemType, newItem.id, list)) == null) {
                        list.add(newItem);
                    } else {
                        list.insert(newItem, list.indexOf(existingItem));
                    }
                } else if (itemType == 5) {

                    if ((newItem = readProjectileDef(p)) == null) {
                        return;
                    }
                    if ((existingItem = Item.find(itemType, newItem.id, list)) == null) {
                        list.add(newItem);
                    } else {
                        list.insert(newItem, list.indexOf(existingItem));
                    }
                } else if (itemType == 7) {

                    if ((newItem = readSpellDef(p, false)) == null) {
                        return;
                    }
                    if ((existingItem = Item.find(itemType, newItem.id, list)) == null) {
                        list.add(newItem);
                    } else {
                        list.insert(newItem, list.indexOf(existingItem));
                    }
                }


                // The old entry is taken out after the new one was inserted at its index, so the
                // new entry replaces it in place.
                if (existingItem != null) {
                    list.remove(existingItem);
                }

                // Marks the list as needing a refresh. The refresh itself happens at the end, and
                // only on the game or shop screen.
                Screen2.dirty = true;

            } else if (action == 2) {

                short itemId = p.reader().readShort();

                // The entry is not deleted. Its slot is set to 0, it is flagged as placed, and the
                // list is told it changed.
                Item removedItem = Item.find(itemType, itemId, list);

                if (removedItem != null) {
                    removedItem.slot = 0;
                    removedItem.placed = true;
                    list.update(removedItem);
                }

                // For type-4 items in list type 100, every skill-slot cell holding this id is
                // emptied, even when the item wasn't found in the list.
                if (type == 100 && itemType == 4) {
                    for (int i = 0; i < Player2.skillSlots.length; i++) {
                        for (int j = 0; j < Player2.skillSlots[i].length; j++) {

                            TileCell cell = Player2.skillSlots[i][j];

                            if (cell.item != null && cell.item.id == itemId) {
                                cell.item = null;
                            }

                        }
                    }
                }

                if (Game.screen == Game.SCREEN_GAME) {
                    Game.itemView.refresh();
                }

            } else if (action == 3) {

                // Layout: a long and an int; for list type 100 only, a short followed by shorts
                // and bytes for the stat fields; then an int for points and an int for tokens. Any
                // other type reads just the two values around the type-100 block.
                long goldValue = p.reader().readLong();
                int tokenValue = p.reader().readInt();

                if (type == 100) {

                    String goldMessage;

                    boolean changed = false;

                    short curHp = p.reader().readShort();

                    int gold = tokenValue;
                    short hp = curHp;

                    // Each changed value shows its difference with a sign. For example, 500
                    // falling to 450 shows "-50", and 450 rising to 500 shows "+50". Where it
                    // appears depends on the current screen.
                    if (GameScreen.localPlayer.goldValue != goldValue) {

                        if (GameScreen.localPlayer.goldValue > goldValue) {
                            goldMessage = "-" + (GameScreen.localPlayer.goldValue - goldValue);
                        } else {
                            goldMessage = "+" + (goldValue - GameScreen.localPlayer.goldValue);
                        }

                        if (Game.screen == Game.SCREEN_GAME || Game.screen == Game.SCREEN_SHOP) {
                            Menu.addMessageWithAction("" + goldMessage, Messages.originX - 20, Messages.originY + 10, (byte) 10, PacketHandlerBase.defaultFont, 0);
                        } else if (Game.screen == Game.SCREEN_BATTLE) {
                            GameScreen.addMessageWithAction("" + goldMessage, GameScreen.localPlayer.posX, GameScreen.localPlayer.posY - GameScreen.localPlayer.height, (byte) 10, PacketHandlerBase.defaultFont, 0);
                        }
                    }

                    if (GameScreen.localPlayer.gems != gold) {

                        if (GameScreen.localPlayer.gems > gold) {
                            goldMessage = "-" + (GameScreen.localPlayer.gems - gold);
                        } else {
                            goldMessage = "+" + (gold - GameScreen.localPlayer.gems);
                        }

                        if (Game.screen == Game.SCREEN_GAME || Game.screen == Game.SCREEN_SHOP) {
                            Menu.addMessageWithAction("" + goldMessage, Messages.originX - 20, Messages.originY + 23, (byte) 10, PacketHandlerBase.defaultFont, 1);
                        } else if (Game.screen == Game.SCREEN_BATTLE) {
                            GameScreen.addMessageWithAction("" + goldMessage, GameScreen.localPlayer.posX, GameScreen.localPlayer.posY - GameScreen.localPlayer.height, (byte) 10, PacketHandlerBase.defaultFont, 1);
                            BattleState.flashTimer = 40;
                            BattleState.flashType = 0;
                        } else if (Game.screen == ItemSelector.instance) {
                            ItemSelector.instance.addMessageWithAction("" + goldMessage, Messages.originX - 10, Messages.originY + 36, (byte) 10, PacketHandlerBase.defaultFont, 1);
                        }
                    }

                    // A floating number and flash appear only when the stat fell and the battle
                    // screen is showing. A rise is stored with no message.
                    if (Player2.prevStat > hp) {
                        if (Game.screen == Game.SCREEN_BATTLE) {
                            GameScreen.addMessageWithAction("" + ("-" + (Player2.prevStat - hp)), GameScreen.localPlayer.posX, GameScreen.localPlayer.posY - GameScreen.localPlayer.height, (byte) 10, PacketHandlerBase.defaultFont, 2);
                            BattleState.flashTimer = 40;
                            BattleState.flashType = 1;
                        }
                    }



                    // The new values are stored after the comparisons above, because those need
                    // the old ones to compute the differences.
                    GameScreen.localPlayer.goldValue = goldValue;
                    GameScreen.localPlayer.gems = gold;
                    Player2.prevStat = hp;


                    Player2.statX = p.reader().readShort();
                    byte rank;
                    // A change in rank or faction flashes the battle indicator with type 1. The
                    // statX, statY and statZ values are stored without any such check.
                    if ((rank = p.reader().readByte()) != Player2.prevRank) {
                        changed = true;
                    }
                    Player2.statY = p.reader().readByte();
                    Player2.prevRank = rank;
                    byte faction;
                    if ((faction = p.reader().readByte()) != Player2.prevFaction) {
                        changed = true;
                    }
                    Player2.prevFaction = faction;
                    Player2.statZ = p.reader().readByte();

                    if (changed) {
                        BattleState.flashTimer = 40;
                        BattleState.flashType = 1;
                    }
                }

                int pointValue;
                // The difference in points shows only when a menu exists and is the current
                // screen. The new value is stored in either case.
                if ((pointValue = p.reader().readInt()) != GameScreen.localPlayer.points && Game.menu != null && Game.screen == Game.menu) {
                    String pointMessage = null;

                    if (GameScreen.localPlayer.points > pointValue) {
                        pointMessage = "-" + (GameScreen.localPlayer.points - pointValue);
                    } else {
                        pointMessage = "+" + (pointValue - GameScreen.localPlayer.points);
                    }

                    Menu.addMessageWithAction("" + pointMessage, Messages.originX - 20, Messages.originY + 36, (byte) 10, PacketHandlerBase.defaultFont, 7);

                }

                GameScreen.localPlayer.points = pointValue;


                int tokenCount;
                // The difference in tokens shows only on the EntityManager screen, but the value
                // is always stored.
                if ((tokenCount = p.reader().readInt()) != GameScreen.localPlayer.tokens && Game.screen == EntityManager.instance) {
                    String tokenMessage = null;

                    if (GameScreen.localPlayer.tokens > tokenCount) {
                        tokenMessage = "-" + (GameScreen.localPlayer.tokens - tokenCount);
                    } else {
                        tokenMessage = "+" + (tokenCount - GameScreen.localPlayer.tokens);
                    }

                    EntityManager.addMessageWithAction("" + tokenMessage, Messages.originX - 10, Messages.originY + 36, (byte) 10, PacketHandlerBase.defaultFont, 8);

                }

                GameScreen.localPlayer.tokens = tokenCount;
            } else if (action == 6) {

                // Type 100 moves the game list's selection to the new party position. Type 99
                // copies the new slot into every kind-7 entry of the shop, but only while the shop
                // is the current screen.
                if (type == 100) {
                    Player2.partyPos = p.reader().readShort();
                    Game.SCREEN_GAME.list.setSelected(Player2.partyPos);
                } else if (type == 99) {
                    Player2.partySlot = p.reader().readShort();

                    if (Game.screen == Game.SCREEN_SHOP) {

                        for (int i = 0; i < Game.SCREEN_SHOP.items.size(); i++) {
                            Messages entry = (Messages) Game.SCREEN_SHOP.items.get(i);
                            if (entry.kind == 7) {
                                entry.value = Player2.partySlot;
                            }
                        }

                    }
                }

            }


            // Set after every action, including action bytes that match no branch.
            Menu.changed = true;


            int size;
            // For the type-100 list, the waiting flag is dropped once the inventory holds fewer
            // entries than the party position.
            if (type == 100 && Player2.waitingFlag && (size = Player2.vecInventory.size()) < Player2.partyPos) {
                Player2.waitingFlag = false;
            }

            // The list is refreshed only on the game or shop screen. On other screens the dirty
            // flag stays set, so a later update made on one of those screens does the refresh.
            if (Screen2.dirty && (Game.screen == Game.SCREEN_GAME || Game.screen == Game.SCREEN_SHOP)) {
                Item.refresh(list);
                Screen2.dirty = false;
            }


        } catch (Exception ex) {
            // A failed read ends the update at that point. Changes made before it stay in place,
            // and the closing flag and refresh steps are skipped.
            ex.printStackTrace();
        }

    }

}
