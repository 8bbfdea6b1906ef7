/*
 * Decodes server packets into the client's shared static state: the main character's stats and
 * equipment, recipes, scripted dialogs and menus, NPC groups spawned around a character, attack
 * results that also advance quest objectives, mob label targets, knocked-out players, and
 * incremental updates to object lists and currency counters. Every method reads fields one after
 * another from c.reader(), so the order of reads must match the order the server writes them, and
 * skipping a read shifts every later field. Results go straight into static fields of GameScreen,
 * Player, App, Hud and related classes rather than being returned. Most failures are caught inside
 * each method, so a short or malformed packet can leave state partly updated.
 */
package game9;

/**
 * Each public method consumes the payload of one packet type.
 */
public final class PacketHandler extends BaseHandler {
    public short counter = 0;

    /**
     * Set to the first short of each script packet read outside the login state, and overwritten
     * by every such packet.
     */
    private static short lastId;

    public static int counter2;

    private static byte[] buffer = null;

    public static int counter3;

    /**
     * Rebuilds the local character from a packet. The reset block runs only while
     * GameScreen.player is null, so a later packet of this type refreshes the stats without
     * clearing client state again.
     */
    public final void readMainCharInfo(Packet c) {
        try {
            // First info after login: create the player and reset the client state
            if (GameScreen.player == null) {
                GameScreen.player = new Player();
                // Uses the text still present in the login screen's user and password fields.
                DataCache.load(App.loginScreen.userField.getText(), App.loginScreen.passwordField.getText());
                // Runs once per fresh player because this whole block is guarded by the null
                // check, so the player is not added to the list twice.
                GameScreen.players.add(GameScreen.player);
                App.screens.stack.clear();
                Player.partyList.clear();
                Player.selectedTargets = new short[0];
                App.shopState.selected = 0;
                App.shopState.rebuild();
                App.shopState.grid.reset();
                Hud.chatLog.clear();
                Hud.chatHistory.clear();
                Hud.statusMessage = null;
                Hud.noticeText = null;
                Hud.noticeFont = null;
                Hud.chatState = null;
                Resources.cache = null;
                GameConfig.pool.clear();
                GameConfig.totalCount = 0;
                Player.eventList.clear();
                Player.chestList.clear();
                Player.inventoryList.clear();
                Player.clanInventoryList.clear();
                Player.pathBuffer = null;
                Player.flagBits = 0;
                Player.frozen = false;
                Player.timeBudget = 0;
                DisplayConfig.timerA.set(0);
                DisplayConfig.timerB.set(0);
                DisplayConfig.timerC.set(0);
                DisplayConfig.timerD.set(0);
                GameConfig.sceneId = 0;
                GameScreen.lastScene = -1;
                GameScreen.markers = null;
                // The screen is shown first, then cleared and updated, within the same reset.
                App.screens.show(Strings.screenTitle, "", Strings.screenMessage, (byte) 1, false);
                App.screens.clear(0);
                App.screens.update();
                GameScreen.missionCount = 0;
                ChatState.active = false;
                Player.autoSkill = true;
                Player.autoAttack = true;
                Player.defaultMode = 1;
                Player.attackMode = 0;
                Player.lastSlot = -1;
                // Clears every party display slot, whatever the array length.
                for (int i = 0; i < Player.partyDisplays.length; i++) {
                    Player.partyDisplays[i] = null;
                }
                GameScreen.player.party = null;
                App.pendingScene = null;
                EventList.current = null;
                ItemBank.current = null;
                Player.setCombatMode(false);
                // Eight requests with first byte 0 go out only after the collections above are
                // emptied, so any data that arrives in reply starts from an empty state.
                ClientState.instance().send((byte) 0, (byte) 1, null);
                ClientState.instance().send((byte) 0, (byte) 8, null);
                ClientState.instance().send((byte) 0, (byte) 2, null);
                ClientState.instance().send((byte) 0, (byte) 3, null);
                ClientState.instance().send((byte) 0, (byte) 4, null);
                ClientState.instance().send((byte) 0, (byte) 5, null);
                ClientState.instance().send((byte) 0, (byte) 6, null);
                ClientState.instance().send((byte) 0, (byte) 7, null);
                // The start message appears only when lifeStage equals 1.
                if (Player.lifeStage == 1) Hud.show(Strings.MESSAGE_START, ChatWindow.font);
            }
            // From here on the code runs on every call. Fields are read in a fixed order: id,
            // name, four ints, four shorts, experience, job, gold and so on.
            GameScreen.player.serverId = c.reader().readShort();
            GameScreen.player.displayName = c.reader().readUTF();
            DataCache.validate(GameScreen.player.displayName);
            GameScreen.player.maxHp = c.reader().readInt();
            GameScreen.player.maxHpBase = c.reader().readInt();
            GameScreen.player.hpCurrent = c.reader().readInt();
            GameScreen.player.prevHp = c.reader().readInt();
            GameScreen.player.level = c.reader().readShort();
            GameScreen.player.strength = c.reader().readShort();
            GameScreen.player.agility = c.reader().readShort();
            GameScreen.player.wisdom = c.reader().readShort();
            GameScreen.player.experience = c.reader().readInt();
            GameScreen.player.job = c.reader().readByte();
            // The flag is set before the remaining fields are read, so it stays true even if a
            // later read throws and the outer catch ends the method.
            GameScreen.player.loaded = true;
            GameScreen.player.gold = c.reader().readInt();
            Player.maxCount = c.reader().readShort();
            GameScreen.player.guildRank = c.reader().readByte();
            // This byte is read only to keep the stream aligned and is not stored.
            c.reader().readByte();
            Player.levelBand = c.reader().readByte();
            GameScreen.player.auraLevel = c.reader().readByte();
            // Reset before the equipment loop, which sets it again only if a slot of kind 25
            // appears.
            Player.bonusBase = 0;
            // The recipe block sits in the middle of this payload. readRecipes swallows its own
            // errors, so if it fails, the reads that follow start from wherever it stopped.
            readRecipes(c);
            Player.reserveCount = c.reader().readShort();
            // One count byte sizes both arrays. All flag bytes come first, then all state bytes.
            // For a count of 3 the payload holds 3 flag bytes followed by 3 state bytes. A
            // negative count throws, and the outer catch handles it.
            Player.tileFlags = new byte[c.reader().readByte()];
            Player.tileStates = new byte[Player.tileFlags.length];
            for (int i = 0; i < Player.tileFlags.length; i++) {
                Player.tileFlags[i] = c.reader().readByte();
            }
            for (int i = 0; i < Player.tileStates.length; i++) {
                Player.tileStates[i] = c.reader().readByte();
            }
            // The bag is emptied and refilled from this packet alone.
            GameScreen.player.itemBag.clear();
            // A signed byte, so a negative length skips the loop.
            byte len = c.reader().readByte();
            for (int i = 0; i < len; i++) {
                ItemSlot equipmentSlot = new ItemSlot(c.reader().readByte(), c.reader().readInt());
                // Kinds 5 to 9 are kept out of the bag but can still update mapTable and bonusBase
                // below.
                if (equipmentSlot.kind <= 4 || equipmentSlot.kind >= 10) GameScreen.player.itemBag.add(equipmentSlot);
                // Row 0 of mapTable holds kinds and row 1 receives the value of a matching slot.
                // Columns with no matching slot keep the values they had before.
                for (int j = 0; j < Player.mapTable[0].length; j++) {
                    if (equipmentSlot.kind == Player.mapTable[0][j]) Player.mapTable[1][j] = equipmentSlot.value;
                }
                if (equipmentSlot.kind == 25) {
                    // The int value is narrowed to a short.
                    Player.bonusBase = (short) equipmentSlot.value;
                }
            }
            // Called after the loop so it sees the final bonusBase.
            Player.updateBonus();
            Player.nameList[0] = DataLoader.format(Player.mapTable[1][0], (byte) 0);
            Player.nameList[1] = DataLoader.format(Player.mapTable[1][1], (byte) 1);
            // Integer arithmetic, base plus base times factor divided by 1000. For base 200 and
            // factor 150: 200 + 30000/1000 = 230, stored as "230".
            Player.nameList[2] = Player.mapTable[1][2] + (Player.mapTable[1][2] * Player.mapTable[1][3]) / 1000 + "";
            Player.nameList[3] = DataLoader.format(Player.mapTable[1][4], (byte) 1);
            Player.nameList[4] = DataLoader.format(Player.mapTable[1][5], (byte) 1);
            Player.nameList[5] = DataLoader.format(Player.mapTable[1][6], (byte) 1);
            // The three trailing shorts are optional. Each is read in its own try, and a failed
            // read leaves -1, which is still passed to the setter.
            short slot0raw = -1;
            try {
                slot0raw = c.reader().readShort();
            } catch (Exception e) {
            }
            GameScreen.player.setSlot(slot0raw);
            short slot1raw = -1;
            try {
                slot1raw = c.reader().readShort();
            } catch (Exception e) {
            }
            GameScreen.player.setWeaponSlot(slot1raw);
            short slot2raw = -1;
            try {
                slot2raw = c.reader().readShort();
            } catch (Exception e) {
            }
            GameScreen.player.setSkillSlot(slot2raw);
            new StringBuffer("Main_char_Info name = ").append(GameScreen.player.displayName).append(" bay : ").append(slot0raw).append(" ").append(slot1raw).append(" ").append(slot2raw).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout per recipe: UTF description, two shorts, a material count byte, then byte kind and
     * int value for each material. RecipeBook.set is reached only if every recipe parses.
     * Otherwise the exception is swallowed and RecipeBook is not updated by this call.
     */
    public static void readRecipes(Packet c) {
        try {
            Recipe[] recipes = new Recipe[c.reader().readByte()];
            for (int i = 0; i < recipes.length; i++) {
                String description = c.reader().readUTF();
                short recipeA = c.reader().readShort();
                short recipeB = c.reader().readShort();
                ItemSlot[] materials = new ItemSlot[c.reader().readByte()];
                for (int j = 0; j < materials.length; j++) {
                    materials[j] = new ItemSlot(c.reader().readByte(), c.reader().readInt());
                }
                // Each recipe's id is its position in the packet, narrowed to a byte.
                recipes[i] = new Recipe((byte) i, recipeA, recipeB, description, materials);
            }
            RecipeBook.set(recipes);
        } catch (Exception e) {
        }
    }

    /**
     * In the login state the pending dialog and menu are cleared and nothing is read from the
     * packet. Otherwise a script header and a list of menu items are read, and the dialog type
     * selects how they are shown.
     */
    public final void readScript(Packet c) {
        if (App.state == App.STATE_LOGIN) {
            App.pendingDialog = null;
            App.pendingMenu = null;
        } else {
            try {
                lastId = c.reader().readShort();
                byte dialogType = c.reader().readByte();
                String title = c.reader().readUTF();
                String body = c.reader().readUTF();
                ObjectList dialogMenuItems = new ObjectList();
                byte itemCount = c.reader().readByte();
                for (int i = 0; i < itemCount; i++) {
                    String itemLabel = c.reader().readUTF();
                    byte itemType = c.reader().readByte();
                    // Each item is built with this handler and a 0 argument. The icon byte is read
                    // after the item is created.
                    MenuItem2 menuItem = new MenuItem2(itemLabel, 0, itemType, this);
                    byte itemIcon = c.reader().readByte();
                    // A negative icon byte means the item gets no icon.
                    if (itemIcon >= 0) menuItem.setItem(new DataLoader((byte) 100, itemIcon, (short) 0));
                    dialogMenuItems.add(menuItem);
                }
                // Types 0 and 2 both open a menu and differ only in the boolean passed. Type 1
                // shows a Dialog3 with body and title and ignores the items. Type 3 reads one
                // extra int after the items, so that int exists only in type-3 packets. Any other
                // type builds the items and shows nothing.
                if (dialogType == 0) {
                    App.openMenu(body, dialogMenuItems, true);
                } else if (dialogType == 1) {
                    Dialog3 dialogState = new Dialog3();
                    dialogState.init(body, title);
                    App.show(dialogState);
                } else if (dialogType == 2) {
                    App.openMenu(body, dialogMenuItems, false);
                } else if (dialogType == 3) {
                    App.openTimedMenu(body, false, c.reader().readInt(), dialogMenuItems);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each NPC entry carries id, kind, short level, a flag byte and a name. The flag byte
     * overwrites the entry's level field after construction. The group is placed at an owner
     * character's position, or at a fallback character of kind 0 if the owner is not found.
     */
    public static void readNpcList(Packet c) {
        try {
            ObjectList spawnList = new ObjectList();
            byte spawnCount = c.reader().readByte();
            for (int i = 0; i < spawnCount; i++) {
                short spawnId = c.reader().readShort();
                byte spawnKind = c.reader().readByte();
                short spawnLevel = c.reader().readShort();
                byte spawnFlag = c.reader().readByte();
                String spawnName = c.reader().readUTF();
                DataLoader spawnEntry = new DataLoader(spawnKind, spawnId, spawnLevel, spawnName, (byte) 0);
                spawnEntry.level = spawnFlag;
                spawnList.add(spawnEntry);
            }
            short ownerId = c.reader().readShort();
            byte ownerKind = c.reader().readByte();
            short fallbackId = c.reader().readShort();
            int spawnX = 0;
            int spawnY = 0;
            Character ownerChar = Character.find(ownerId, ownerKind);
            if (ownerChar != null) {
                spawnX = ownerChar.posX;
                spawnY = ownerChar.posY;
            } else {
                Character fallbackChar = Character.find(fallbackId, (byte) 0);
                if (fallbackChar != null) {
                    spawnX = fallbackChar.posX;
                    spawnY = fallbackChar.posY;
                }
            }
            // If neither character is found the position stays 0,0 and nothing is spawned. This
            // also happens when a found character stands exactly at 0,0.
            if (spawnX == 0 && spawnY == 0) return;
            // More than three entries are spread over widening rings around the origin
            if (spawnList.size() > 3) {
                // Ring layout: the first 8 entries at radius 40 with step 45, the next 12 at
                // radius 60 with step 30, the next 16 at radius 80 with step 22, and any beyond at
                // radius 100 with step 15. The products 8×45 and 12×30 both equal 360.
                int radius1 = 40;
                int radius2 = 45;
                int ring1Count = 8;
                // Each ring starts from a random offset taken from its own step value.
                int startAngle = Random.nextInt(radius2);
                for (int i = 0; i < spawnList.size(); i++) {
                    if (i == ring1Count) {
                        radius1 = 60;
                        radius2 = 30;
                        startAngle = Random.nextInt(radius2);
                    } else if (i == ring1Count + 12) {
                        radius1 = 80;
                        radius2 = 22;
                        startAngle = Random.nextInt(radius2);
                    } else if (i == ring1Count + 12 + 16) {
                        radius1 = 100;
                        radius2 = 15;
                        startAngle = Random.nextInt(radius2);
                    }
                    // The cosine and sine results are divided by 1000. At radius 40 a return of
                    // 707 gives an offset of 40*707/1000 = 28 with integer division.
                    int ox = spawnX + (radius1 * Random.cosine(Random.angleIndex(startAngle))) / 1000;
                    int oy = spawnY + (radius1 * Random.sine(Random.angleIndex(startAngle))) / 1000;
                    DataLoader spawnEntry = (DataLoader) spawnList.get(i);
                    // Each Npc receives both the group origin and its own ring position.
                    GameScreen.addActor(new Npc(spawnEntry.itemId, spawnEntry.amount, spawnEntry.quality, spawnX, spawnY, spawnEntry.rarity, spawnEntry.level, ox, oy));
                    // The angle advances by the ring's step after every entry and restarts at each
                    // ring boundary.
                    startAngle = startAngle + radius2;
                }
                return;
            }
            // Three or fewer entries are all placed at the origin, using the constructor without
            // an offset.
            for (int i = 0; i < spawnList.size(); i++) {
                DataLoader spawnEntry = (DataLoader) spawnList.get(i);
                GameScreen.addActor(new Npc(spawnEntry.itemId, spawnEntry.amount, spawnEntry.quality, spawnX, spawnY, spawnEntry.rarity, spawnEntry.level));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the caster id, the caster kind byte and the target id, in that order. If the caster
     * found is not an Npc, the cast throws and the method ends silently. Nothing happens unless
     * the caster exists and canMove() is false.
     */
    public static void readAttackResult(Packet c) {
        try {
            short caster = c.reader().readShort();
            byte spawnIndex1 = c.reader().readByte();
            short target = c.reader().readShort();
            Npc mob = (Npc) Character.find(caster, spawnIndex1);
            if (mob != null && !mob.canMove()) {
                Character hitTarget = Character.find(target, (byte) 0);
                // If the target is missing or can move, the caster is marked offscreen instead of
                // showing a hit.
                if (hitTarget != null && !hitTarget.canMove()) {
                    // When the local player is hit, the view is unlocked only if lastScene is 9,
                    // and the controller is always switched to mode 8.
                    if (hitTarget == GameScreen.player) {
                        if (GameScreen.lastScene == 9) Controller.setViewLocked(false);
                        Controller.setMode(8);
                    }
                    // While App.frozen is set, notices appear only for hits on the local player.
                    if (!App.frozen || hitTarget == GameScreen.player) {
                        // Notice style: charType 4 with damage 5 uses addNoticeEx. charType 3 or 4
                        // with positive damage passes the negated damage, so damage 12 gives byte
                        // -12. Every other case uses style 5.
                        if (mob.charType == 4 && mob.damage == 5) {
                            GameScreen.addNoticeEx(mob.displayName, hitTarget.posX, hitTarget.posY - hitTarget.heightOffset / 2, (byte) 10, BaseHandler.defaultFont, 0);
                        } else if ((mob.charType == 3 || mob.charType == 4) && mob.damage > 0) {
                            GameScreen.addNotice(mob.displayName, hitTarget.posX, hitTarget.posY - hitTarget.heightOffset / 2, (byte) (-mob.damage));
                        } else {
                            GameScreen.addNotice(mob.displayName, hitTarget.posX, hitTarget.posY - hitTarget.heightOffset / 2, (byte) 5);
                        }
                    }
                    mob.target = hitTarget;
                    // Quest progress is counted only when the local player is the target and the
                    // kind byte is 5, keyed by the caster's serverIdAlt.
                    if (hitTarget == GameScreen.player && spawnIndex1 == 5) {
                        short attackSkillId = mob.serverIdAlt;
                        Quest selectedMission = null;
                        boolean hasTopPriority = false;
                        // Among quests with status 1, a quest with a type-2 objective that matches
                        // the target and is not yet complete becomes the pick, unless its priority
                        // value is larger than the current pick's. The search stops at the first
                        // matching priority-1 quest. For matching quests with priorities 3, 2, 1
                        // it picks 3, then 2, then 1 and stops. For two matches of priority 2, the
                        // later one wins.
                        for (int i = 0; i < Player.questList.size() && !hasTopPriority; i++) {
                            Quest activeMission = (Quest) Player.questList.get(i);
                            if (activeMission.status != 1) continue;
                            if (selectedMission != null && selectedMission.priority < activeMission.priority) continue;
                            for (int j = 0; j < activeMission.conditions.size(); j++) {
                                Objective objective = (Objective) activeMission.conditions.get(j);
                                if (objective.type == 2 && objective.target == attackSkillId && objective.progress < objective.need) {
                                    selectedMission = activeMission;
                                    if (activeMission.priority == 1) hasTopPriority = true;
                                    break;
                                }
                            }
                        }
                        // With no matching quest, nothing is counted.
                        if (selectedMission == null) return;
                        // Only the first matching unfinished objective in the chosen quest gains
                        // one point per hit.
                        for (int i = 0; i < selectedMission.conditions.size(); i++) {
                            Objective objective = (Objective) selectedMission.conditions.get(i);
                            if (objective.type == 2 && objective.target == attackSkillId && objective.progress < objective.need) {
                                objective.progress++;
                                return;
                            }
                        }
                    }
                } else {
                    mob.offscreen = true;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Works only when sceneId is 7, and in any other scene it returns before reading the payload.
     * The mob must exist and must not be able to move. Otherwise the label id is read but ignored.
     */
    public static void readMobTarget(Packet c) {
        try {
            if (GameConfig.sceneId != 7) return;
            short mobId = c.reader().readShort();
            byte mobType = c.reader().readByte();
            byte labelId = c.reader().readByte();
            Npc targetMob = (Npc) Character.find(mobId, mobType);
            if (targetMob == null || targetMob.canMove()) return;
            Label targetLabel = null;
            // The first label whose id matches is used. If none matches, the mob is marked
            // offscreen.
            for (int i = 0; i < GameScreen.labels.size(); i++) {
                Label label = (Label) GameScreen.labels.get(i);
                if (label.id == labelId) {
                    targetLabel = label;
                    break;
                }
            }
            if (targetLabel != null) targetMob.label = targetLabel; else targetMob.offscreen = true;
        } catch (Exception e) {
        }
    }

    public static void readPlayerKnockedOut(Packet c) {
        try {
            // Java evaluates arguments left to right, so the short id is read before the kind
            // byte.
            Character knockedPlayer = Character.find(c.reader().readShort(), c.reader().readByte());
            // The local player, missing characters and characters already offscreen are left
            // unchanged, so a repeated packet does not reset hitTimer.
            if (knockedPlayer == GameScreen.player) return;
            if (knockedPlayer == null || knockedPlayer.offscreen) return;
            knockedPlayer.offscreen = true;
            knockedPlayer.hitTimer = 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first byte selects the mode: 0 rebuilds the list, 1 adds or replaces one entry, 2
     * removes one, 3 updates currency and counters, 6 sets a capacity. The second byte selects the
     * entry type: 4 and 8 are items, 3 dialogs, 5 features, 7 traps. flags 100 and 99 enable extra
     * fields and side effects tied to the player's inventory and party.
     */
    private void readObjectUpdate(Packet c, ObjectList list, byte flags) {
        try {
            byte updateMode = c.reader().readByte();
            byte dataType = c.reader().readByte();
            if (updateMode == 0) {
                // DataLoader.loadList receives the list before any entries from this packet are
                // appended.
                DataLoader.loadList(dataType, list);
                byte entryCount = c.reader().readByte();
                // For an unknown data type the count is read but no entries are consumed.
                if (dataType == 4 || dataType == 8) {
                    for (int i = 0; i < entryCount; i++) {
                        Item3 entry = readItem(c, false, dataType);
                        // Entries the reader returns as null are skipped rather than added.
                        if (entry != null) list.add(entry);
                    }
                } else if (dataType == 3) {
                    for (int i = 0; i < entryCount; i++) {
                        Dialog entry = readDialog(c);
                        if (entry != null) list.add(entry);
                    }
                } else if (dataType == 5) {
                    for (int i = 0; i < entryCount; i++) {
                        TextPanel entry = readFeature(c);
                        if (entry != null) list.add(entry);
                    }
                } else if (dataType == 7) {
                    for (int i = 0; i < entryCount; i++) {
                        ItemInfo2 entry = readTrap(c, false);
                        if (entry != null) list.add(entry);
                    }
                }
            } else if (updateMode == 1) {
                DataLoader entry;
                DataLoader old;
                // An unknown data type leaves entry null, so nothing is inserted, yet needsRefresh
                // is still set below.
                if (dataType == 4 || dataType == 8) {
                    entry = readItem(c, false, dataType);
                    if (entry == null) return;
                } else if (dataType == 3) {
                    entry = readDialog(c);
                    if (entry == null) return;
                } else if (dataType == 5) {
                    entry = readFeature(c);
                    if (entry == null) return;
                } else if (dataType == 7) {
                    entry = readTrap(c, false);
                    if (entry == null) return;
                } else {
                    entry = null;
                }
                if (entry != null) {
                    // If the list already holds an entry with the same type and itemId, the new
                    // one replaces it at that entry's index. Otherwise it is appended.
                    old = DataLoader.find(dataType, entry.itemId, list);
                    if (old == null) list.add(entry); else {
                        int oldIndex = list.indexOf(old);
                        list.remove(old);
                        list.insert(entry, oldIndex);
                    }
                }
                Screen.needsRefresh = true;
            } else if (updateMode == 2) {
                short removeItemId = c.reader().readShort();
                DataLoader removedItem = DataLoader.find(dataType, removeItemId, list);
                if (removedItem != null) {
                    // The removed object has x zeroed and locked set before it leaves the list, so
                    // code still holding a reference sees that state.
                    removedItem.x = 0;
                    removedItem.locked = true;
                    list.remove(removedItem);
                }
                // For the inventory list (flags 100) and items (type 4), every weapon slot in
                // every row that holds the removed id is emptied.
                if (flags == 100 && dataType == 4) {
                    for (int i = 0; i < Player.weaponSlots.length; i++) {
                        for (int j = 0; j < Player.weaponSlots[i].length; j++) {
                            Slot weaponSlot = Player.weaponSlots[i][j];
                            if (weaponSlot.item != null && weaponSlot.item.id == removeItemId) {
                                weaponSlot.item = null;
                            }
                        }
                    }
                }
                if (App.state == App.shopState) App.screen.refresh();
            } else if (updateMode == 3) {
                // Layout: a long and an int, then six more fields only when flags is 100 (short,
                // short, byte, byte, byte, byte), then two ints in every case. For other flags the
                // long and int are read but not stored.
                long newGold = c.reader().readLong();
                int newCoins = c.reader().readInt();
                if (flags == 100) {
                    boolean justDied = false;
                    short newRageTimer = c.reader().readShort();
                    // The first short becomes rageTimer. healTimer is read separately further
                    // down.
                    short newHealTimer = newRageTimer;
                    int newScore = newCoins;
                    long newGoldSnapshot = newGold;
                    String noticeText = null;
                    // A change shows the difference with a sign: previous 500 and new 320 give
                    // "-180". It appears as floating text in the shop or chat states, as a notice
                    // above the player in battle, and not at all in other states.
                    if (GameScreen.player.prevGold != newGoldSnapshot) {
                        if (GameScreen.player.prevGold > newGoldSnapshot) noticeText = "-" + (GameScreen.player.prevGold - newGoldSnapshot) + ""; else noticeText = "+" + (newGoldSnapshot - GameScreen.player.prevGold);
                        if (App.state == App.shopState || App.state == App.chatState) FloatingText.add(noticeText, DisplayConfig.displayX - 20, DisplayConfig.displayY + 10, (byte) 10, BaseHandler.defaultFont, 0); else if (App.state == App.battleState) GameScreen.addNoticeEx(noticeText, GameScreen.player.posX, GameScreen.player.posY - GameScreen.player.heightOffset, (byte) 10, BaseHandler.defaultFont, 0);
                    }
                    if (GameScreen.player.prevCoins != newScore) {
                        if (GameScreen.player.prevCoins > newScore) noticeText = "-" + (GameScreen.player.prevCoins - newScore) + ""; else noticeText = "+" + (newScore - GameScreen.player.prevCoins);
                        // Coin changes use style 1. In battle they also start a fade of 40 with
                        // index 0, and in the lucky wheel state the text goes to that screen.
                        if (App.state == App.shopState || App.state == App.chatState) FloatingText.add(noticeText, DisplayConfig.displayX - 20, DisplayConfig.displayY + 23, (byte) 10, BaseHandler.defaultFont, 1); else if (App.state == App.battleState) {
                            GameScreen.addNoticeEx(noticeText, GameScreen.player.posX, GameScreen.player.posY - GameScreen.player.heightOffset, (byte) 10, BaseHandler.defaultFont, 1);
                            Hud.fadeTimer = 40;
                            Hud.fadeIndex = 0;
                        } else if (App.state == LuckyWheel.instance5) LuckyWheel.instance5.showMessage(noticeText, DisplayConfig.displayX - 10, DisplayConfig.displayY + 36, (byte) 10, BaseHandler.defaultFont, 1);
                    }
                    // Only a drop in this timer is shown, and only in battle.
                    if (Player.rageTimer > newHealTimer && App.state == App.battleState) {
                        noticeText = "-" + (Player.rageTimer - newHealTimer) + "";
                        GameScreen.addNoticeEx(noticeText, GameScreen.player.posX, GameScreen.player.posY - GameScreen.player.heightOffset, (byte) 10, BaseHandler.defaultFont, 2);
                        Hud.fadeTimer = 40;
                        Hud.fadeIndex = 1;
                    }
                    // Stored after the comparisons, so the next packet is compared against these
                    // values.
                    GameScreen.player.prevGold = newGoldSnapshot;
                    GameScreen.player.prevCoins = newCoins;
                    Player.rageTimer = newHealTimer;
                    Player.healTimer = c.reader().readShort();
                    byte newStun = c.reader().readByte();
                    // A change in either the stun byte or the combo byte sets justDied, which
                    // starts a fade with index 1 below.
                    if (newStun != Player.stunTimer2) justDied = true;
                    Player.poisonTimer2 = c.reader().readByte();
                    Player.stunTimer2 = newStun;
                    byte newCombo = c.reader().readByte();
                    if (newCombo != Player.comboCount) justDied = true;
                    Player.comboCount = newCombo;
                    Player.shieldTimer = c.reader().readByte();
                    if (justDied) {
                        Hud.fadeTimer = 40;
                        Hud.fadeIndex = 1;
                    }
                }
                // Despite its name, this value is the new total, compared against prevScore. Text
                // is shown only while scoreState exists and is the current state, but the value is
                // always stored.
                int pointsDelta = c.reader().readInt();
                if (pointsDelta != GameScreen.player.prevScore && App.scoreState != null && App.state == App.scoreState) {
                    String pointText = null;
                    if (GameScreen.player.prevScore > pointsDelta) pointText = "-" + (GameScreen.player.prevScore - pointsDelta) + ""; else pointText = "+" + (pointsDelta - GameScreen.player.prevScore);
                    FloatingText.add(pointText, DisplayConfig.displayX - 20, DisplayConfig.displayY + 36, (byte) 10, BaseHandler.defaultFont, 7);
                }
                GameScreen.player.prevScore = pointsDelta;
                // The second int works the same way against prevPoints, and is shown only while
                // ScoreBoard.stateBoard is active.
                pointsDelta = c.reader().readInt();
                if (pointsDelta != GameScreen.player.prevPoints && App.state == ScoreBoard.stateBoard) {
                    String boardText = null;
                    if (GameScreen.player.prevPoints > pointsDelta) boardText = "-" + (GameScreen.player.prevPoints - pointsDelta) + ""; else boardText = "+" + (pointsDelta - GameScreen.player.prevPoints);
                    ScoreBoard.show(boardText, DisplayConfig.displayX - 10, DisplayConfig.displayY + 36, (byte) 10, BaseHandler.defaultFont, 8);
                }
                GameScreen.player.prevPoints = pointsDelta;
            } else if (updateMode == 6) {
                // flags 100 sets the inventory capacity and passes it to the shop grid. flags 99
                // sets the party limit and copies it into chat-state items of kind 7, but only
                // while that state is shown. Any other flags value reads nothing.
                if (flags == 100) {
                    Player.maxInventory = c.reader().readShort();
                    App.shopState.grid.setCapacity(Player.maxInventory);
                } else if (flags == 99) {
                    Player.maxPartyCount = c.reader().readShort();
                    if (App.state == App.chatState) {
                        for (int i = 0; i < App.chatState.items.size(); i++) {
                            DisplayConfig item = (DisplayConfig) App.chatState.items.get(i);
                            if (item.kind == 7) item.value = Player.maxPartyCount;
                        }
                    }
                }
            }
            // Set after every mode, including unknown ones.
            FloatingText.dirty = true;
            // Here inventoryFull is only ever cleared, once the inventory list is smaller than
            // maxInventory. It is never set to true.
            if (flags == 100) if (Player.inventoryFull) {
                int invSize = Player.inventoryList.size();
                if (invSize < Player.maxInventory) Player.inventoryFull = false;
            }
            // The flush runs only in the shop or chat states. Elsewhere needsRefresh stays true
            // until a later update arrives while one of those states is shown.
            if (Screen.needsRefresh && (App.state == App.shopState || App.state == App.chatState)) {
                DataLoader.flush(list);
                Screen.needsRefresh = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
