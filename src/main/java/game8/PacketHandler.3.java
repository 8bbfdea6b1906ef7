/*
 * Decodes server packets into client state: loadCharacter resets session-wide state on the first
 * character packet and then fills in the player's stats, slots, key bindings and attributes;
 * handleMenu turns a button list into a menu or window; readObjects places dropped items around
 * their source actor; handleAttack and assignTask attach a dropped item to an actor or a task; and
 * applyUpdate edits a caller-supplied typed list or applies currency, stat and capacity changes.
 * Each method reads fields in a fixed order from packet.reader(), so every read must match the
 * packet layout exactly. Every method wraps its reads in a try block. Results are not returned;
 * they are written into static fields of World, Renderer, Game, ChatState and related classes.
 */
package game8;

/**
 * Handles incoming game packets: the main character's info, server menus,
 * dropped items and their pickup, and inventory and currency updates.
 */
public final class PacketHandler extends BaseHandler {
    public short state = 0;
    /**
     * Holds the first short of the most recent menu packet; handleMenu overwrites it each time a
     * menu is read outside the loading screen.
     */
    private static short lastIndex;
    public static int resultCode;
    private static byte[] buffer;
    public static int pendingCount;

    /**
     * Fills the main player from a character packet; the reset block runs only when no player
     * exists yet, while the stat reads below run on every call, so later packets refresh stats
     * without clearing chat, inventory or settings. If any read throws, the stack trace is printed
     * and fields assigned before the failure keep their new values.
     */
    public final void loadCharacter(Packet packet) {
        try {
            // A null player marks the first character packet of a session, so every session-wide
            // list, flag and display bar is reset here before any stats are read.
            if (Renderer.player == null) {
                Renderer.player = new World();
                // The checksum is started from the account form's two field texts once per session
                // and then extended with the display name on every call, further down.
                DataChecksum.init(Game.accountForm.userField.getText(), Game.accountForm.passwordField.getText());
                Renderer.players.add(Renderer.player);
                Game.chatScreen.history.clear();
                World.effects.clear();
                World.recentIds = new short[0];
                Game.inventoryScreen.tickCount = 0;
                Game.inventoryScreen.rebuild();
                Game.inventoryScreen.grid.clearSelection();
                ChatState.messages.clear();
                ChatState.whispers.clear();
                ChatState.lastSender = null;
                ChatState.lastText = null;
                ChatState.replyTarget = null;
                ChatState.openChannel = null;
                StatusPanel.current = null;
                GameData.cache.reset();
                GameData.requestCount = 0;
                World.buffs.clear();
                World.chest.clear();
                World.inventory.clear();
                World.clanInventory.clear();
                World.selectedItem = null;
                World.flagByte = 0;
                World.ghostMode = false;
                World.visibleExp = 0L;
                DisplayConfig.hpBar.setValue(0);
                DisplayConfig.mpBar.setValue(0);
                DisplayConfig.expBar.setValue(0);
                DisplayConfig.staminaBar.setValue(0);
                GameData.mapType = 0;
                Renderer.mode = -1;
                Renderer.pendingTarget = null;
                // The welcome message is added after the chat history is cleared, so it is the
                // first entry on tab 0.
                Game.chatScreen.addMessage(Strings.welcomeTitle, "", Strings.welcomeText, (byte)1, false);
                Game.chatScreen.selectTab(0);
                Game.chatScreen.scrollToEnd();
                Renderer.frameCount = 0;
                Tutorial.active = false;
                World.autoAttackOn = true;
                World.autoSkillEnabled = true;
                World.defaultMode = 1;
                World.attackMode = 0;
                World.targetIndex = -1;
                // Every quick slot is emptied, whatever the array length, so shortcuts from a
                // previous character do not remain.
                for (int i = 0; i < World.quickSlots.length; i++)
                    World.quickSlots[i] = null;
                Renderer.player.pendingAction = null;
                Game.popup = null;
                ShopScreen.current = null;
                Panel.current = null;
                World.setPaused(false);
                // Eight requests of category 0 are sent, in the order 1, 8, 2, 3, 4, 5, 6, 7, and
                // only on the first character packet.
                Network.getInstance().sendRequest((byte)0, (byte)1, null);
                Network.getInstance().sendRequest((byte)0, (byte)8, null);
                Network.getInstance().sendRequest((byte)0, (byte)2, null);
                Network.getInstance().sendRequest((byte)0, (byte)3, null);
                Network.getInstance().sendRequest((byte)0, (byte)4, null);
                Network.getInstance().sendRequest((byte)0, (byte)5, null);
                Network.getInstance().sendRequest((byte)0, (byte)6, null);
                Network.getInstance().sendRequest((byte)0, (byte)7, null);
                // The notice is added only when reviveEnabled equals exactly 1.
                if (World.reviveEnabled == 1)
                    ChatState.addNotice(Strings.reviveNotice, Fonts.notice);
            }
            // The reads below follow the packet layout in order: id, name, max HP, max MP, HP, MP,
            // attack range, defense, crit rate, exp, level, exp to next level, then the slot
            // count.
            Renderer.player.entityId = packet.reader().readShort();
            Renderer.player.displayName = packet.reader().readUTF();
            DataChecksum.update(Renderer.player.displayName);
            Renderer.player.maxHp = packet.reader().readInt();
            Renderer.player.maxMp = packet.reader().readInt();
            Renderer.player.hp = packet.reader().readInt();
            Renderer.player.mp = packet.reader().readInt();
            Renderer.player.attackMin = packet.reader().readShort();
            Renderer.player.attackMax = packet.reader().readShort();
            Renderer.player.defense = packet.reader().readShort();
            Renderer.player.critRate = packet.reader().readShort();
            Renderer.player.exp = packet.reader().readInt();
            Renderer.player.level = packet.reader().readByte();
            // The ready flag is set as soon as the level has been read, before the rest of the
            // packet is parsed.
            Renderer.player.ready = true;
            Renderer.player.expToLevel = packet.reader().readInt();
            World.maxSlotCount = packet.reader().readShort();
            Renderer.player.pkLevel = packet.reader().readByte();
            // This byte is read but not kept, so that the trade state and faction reads that
            // follow stay aligned with the packet.
            packet.reader().readByte();
            World.tradeState = packet.reader().readByte();
            Renderer.player.factionId = packet.reader().readByte();
            // The base bonus is cleared before the attribute loop, so it stays 0 unless an
            // attribute of type 25 appears.
            World.baseBonus = 0;
            // The slot list sits in the middle of this packet, so readSlots must consume exactly
            // its own fields here before the session count can be read.
            readSlots(packet);
            World.sessionCount = packet.reader().readShort();
            // One count byte sizes both arrays: that many binding bytes come first, followed by
            // the same number of state bytes.
            World.keyBindings = new byte[packet.reader().readByte()];
            World.keyStates = new byte[World.keyBindings.length];
            for (int i = 0; i < World.keyBindings.length; i++)
                World.keyBindings[i] = packet.reader().readByte();
            for (int i = 0; i < World.keyStates.length; i++)
                World.keyStates[i] = packet.reader().readByte();
            // The attribute list is cleared on every call, so it always reflects only the latest
            // packet.
            Renderer.player.attributes.clear();
            int attributeCount = packet.reader().readByte();
            for (int j = 0; j < attributeCount; j++) {
                // Each attribute is a type byte followed by an int value, read in that order as
                // the constructor's arguments.
                Drop2 attribute = new Drop2(packet.reader().readByte(), packet.reader().readInt());
                // types 5 to 9 are not kept in the player's attribute list
                if ((attribute.type <= 4) || (attribute.type >= 10))
                    Renderer.player.attributes.add(attribute);
                // Row 0 of skillTypes lists type codes and row 1 holds their values in the same
                // column; for example, if row 0 column 2 is 7, an attribute of type 7 with value
                // 300 sets row 1 column 2 to 300. This happens for all types, including the ones
                // the list skips.
                for (int k = 0; k < World.skillTypes[0].length; k++)
                    if (attribute.type == World.skillTypes[0][k])
                        World.skillTypes[1][k] = attribute.value;
                if (attribute.type == 25)
                    World.baseBonus = (short)attribute.value;
            }
            // Stats are recomputed only after every attribute has been applied, and the slot
            // labels are built from the resulting values.
            World.updateStats();
            World.slotNames[0] = Item2.formatStat(World.skillTypes[1][0], (byte)0);
            World.slotNames[1] = Item2.formatStat(World.skillTypes[1][1], (byte)1);
            // This label adds a per-thousand share of column 3 to column 2 using integer division;
            // with 200 and 150, 200 * 150 / 1000 = 30, so the label reads 230.
            World.slotNames[2] = new StringBuffer().append(World.skillTypes[1][2] + World.skillTypes[1][2] * World.skillTypes[1][3] / 1000).toString();
            World.slotNames[3] = Item2.formatStat(World.skillTypes[1][4], (byte)1);
            World.slotNames[4] = Item2.formatStat(World.skillTypes[1][5], (byte)1);
            World.slotNames[5] = Item2.formatStat(World.skillTypes[1][6], (byte)1);
            // Mount, wings and pet ids each sit in their own try block, so any of the three that
            // cannot be read becomes -1 instead of aborting the method; the setters then receive
            // -1.
            short mountId = 0;
            try {
                mountId = packet.reader().readShort();
            } catch (Exception e) {
                mountId = -1;
            }
            Renderer.player.setMount(mountId);
            short wingsId = 0;
            try {
                wingsId = packet.reader().readShort();
            } catch (Exception e) {
                wingsId = -1;
            }
            Renderer.player.setWings(wingsId);
            short petId = 0;
            try {
                petId = packet.reader().readShort();
            } catch (Exception e) {
                petId = -1;
            }
            Renderer.player.setPet(petId);
            new StringBuffer("Main_char_Info name = ").append(Renderer.player.displayName).append(" bay : ").append(mountId).append(" ").append(wingsId).append(" ").append(petId).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a count byte followed by that many slots (name, two shorts, then a counted list of
     * type-byte and int-value attributes). The list goes to SlotManager only after every slot is
     * read, so a failure anywhere leaves the manager's slots unchanged and the exception is
     * swallowed.
     */
    public static void readSlots(Packet packet) {
        try {
            byte slotCount = packet.reader().readByte();
            Slot[] slots = new Slot[slotCount];
            for (int j = 0; j < slotCount; j++) {
                String name = packet.reader().readUTF();
                short first = packet.reader().readShort();
                short second = packet.reader().readShort();
                byte attributeCount = packet.reader().readByte();
                Drop2[] attributes = new Drop2[attributeCount];
                for (int i1 = 0; i1 < attributes.length; i1++)
                    attributes[i1] = new Drop2(packet.reader().readByte(), packet.reader().readInt());
                // The loop index becomes the slot's byte index, so slots are numbered 0 upward in
                // packet order.
                slots[j] = new Slot((byte)j, first, second, name, attributes);
            }
            SlotManager.setSlots(slots);
        } catch (Exception e) {
        }
    }

    /**
     * Shows a server menu. Layout: index short, menu type byte, text, title, a counted list of
     * buttons (label, action byte, icon byte) and, for type 3 only, a trailing int.
     */
    public final void handleMenu(Packet packet) {
        // While the loading screen is current, the pending menu is cleared and the packet is left
        // unread.
        if (Game.currentScreen == Game.loadingScreen) {
            Game.menuItems = null;
            Game.menuTitle = null;
            return;
        }
        try {
            lastIndex = packet.reader().readShort();
            byte menuType = packet.reader().readByte();
            String text = packet.reader().readUTF();
            String title = packet.reader().readUTF();
            ObjectList buttons = new ObjectList();
            int buttonCount = packet.reader().readByte();
            for (int i = 0; i < buttonCount; i++) {
                String label = packet.reader().readUTF();
                byte action = packet.reader().readByte();
                // The handler itself is passed to each button, so button actions come back to this
                // instance.
                Button button = new Button(label, 0, action, this);
                byte iconId;
                // A negative icon byte means the button gets no icon; values 0 and above become an
                // item icon of category 100.
                if ((iconId = packet.reader().readByte()) >= 0)
                    button.setIcon(new Item2((byte)100, iconId, (short)0));
                buttons.add(button);
            }
            // Type 0 and type 2 both show the button menu and differ only in the boolean passed;
            // type 1 shows a window with just the title and text; type 3 reads one more int and
            // shows a timed menu. Any other type shows nothing.
            if (menuType == 0) {
                Game.showMenu(title, buttons, true);
            } else {
                if (menuType == 1) {
                    ItemWindow window = new ItemWindow();
                    window.setText(title, text);
                    Game.showWindow(window);
                    return;
                }
                if (menuType == 2) {
                    Game.showMenu(title, buttons, false);
                } else if (menuType == 3) {
                    Game.showTimedMenu(title, false, packet.reader().readInt(), buttons);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a counted list of dropped items (id, type, amount, rarity, name), then the source
     * actor's id and type and a fallback id of type 0. The drop is placed at the source's
     * position, or at the fallback actor's position when the source cannot be found.
     */
    public static void readObjects(Packet packet) {
        try {
            ObjectList items = new ObjectList();
            int itemCount = packet.reader().readByte();
            for (int j = 0; j < itemCount; j++) {
                short itemId = packet.reader().readShort();
                byte itemType = packet.reader().readByte();
                short amount = packet.reader().readShort();
                byte rarity = packet.reader().readByte();
                String name = packet.reader().readUTF();
                Item2 item = new Item2(itemType, itemId, amount, name, (byte)0);
                item.rarity = rarity;
                items.add(item);
            }
            short sourceId = packet.reader().readShort();
            byte sourceType = packet.reader().readByte();
            short fallbackId = packet.reader().readShort();
            int x = 0;
            int y = 0;
            Actor source = Actor.find(sourceId, sourceType);
            if (source != null) {
                x = source.posX;
                y = source.posY;
            } else {
                source = Actor.find(fallbackId, (byte)0);
                if (source != null) {
                    x = source.posX;
                    y = source.posY;
                }
            }
            // When neither actor is found, both coordinates stay 0 and the drop is discarded; an
            // actor standing exactly at 0,0 is treated the same way.
            if ((x == 0) && (y == 0))
                return;
            // Up to three items are placed directly on the source position with no scatter target.
            if (items.size() <= 3) {
                for (int i3 = 0; i3 < items.size(); i3++) {
                    Item2 item = (Item2)items.get(i3);
                    Renderer.addGroundItem(new GroundItem(item.id, item.category, item.count, x, y, item.name, item.rarity));
                }
                return;
            }
            // larger drops are spread over rings of growing radius around the source
            int radius = 40;
            // Each ring is filled by stepping the angle by 360 divided by the ring's capacity,
            // starting from a random offset below the step: items 0 to 7 at radius 40 with step
            // 45, 8 to 19 at radius 60 with step 30, 20 to 35 at radius 80 with step 22, and from
            // 36 onward at radius 100 with step 15.
            int angleStep = 45;
            int angle = RandomUtil.nextInt(45);
            for (int i6 = 0; i6 < items.size(); i6++) {
                if (i6 == 8) {
                    radius = 60;
                    angleStep = 30;
                    angle = RandomUtil.nextInt(30);
                } else if (i6 == 20) {
                    radius = 80;
                    angleStep = 22;
                    angle = RandomUtil.nextInt(22);
                } else if (i6 == 36) {
                    radius = 100;
                    angleStep = 15;
                    angle = RandomUtil.nextInt(15);
                }
                // The trig results are divided by 1000, so they are treated as thousandths; if cos
                // returns 1000 at angle 0, targetX is x + 40 on the first ring.
                int targetX = x + RandomUtil.cos(RandomUtil.normalizeAngle(angle)) * radius / 1000;
                int targetY = y + RandomUtil.sin(RandomUtil.normalizeAngle(angle)) * radius / 1000;
                Item2 item = (Item2)items.get(i6);
                // Scattered items start at the source position and receive the ring point as their
                // target, unlike the small-drop case.
                Renderer.addGroundItem(new GroundItem(item.id, item.category, item.count, x, y, item.name, item.rarity, targetX, targetY));
                angle += angleStep;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds a dropped item to the actor that takes it. Layout: item id short, item type byte,
     * actor id short. The item is skipped if it is missing or dead, and it is marked removed if
     * the actor is missing or dead. All exceptions are swallowed.
     */
    public static void handleAttack(Packet packet) {
        try {
            short itemId = packet.reader().readShort();
            byte itemType = packet.reader().readByte();
            short actorId = packet.reader().readShort();
            GroundItem groundItem = (GroundItem)Actor.find(itemId, itemType);
            if ((groundItem == null) || (groundItem.isDead()))
                return;
            Actor actor = Actor.find(actorId, (byte)0);
            if ((actor == null) || (actor.isDead())) {
                groundItem.removed = true;
                return;
            }
            // For the player, alert 8 is shown, and an open alert is dismissed first when the
            // renderer mode is 9.
            if (actor == Renderer.player) {
                if (Renderer.mode == 9)
                    Alert.dismiss(false);
                Alert.show(8);
            }
            // While the game is frozen, only the player's own pickups get floating text.
            if ((!Game.frozen) || (actor == Renderer.player)) {
                // The text style depends on kind and grade: kind 4 with grade 5 uses style 10 in
                // the shared text color; kinds 3 and 4 with a positive grade use the negated grade
                // (grade 2 gives style -2); everything else uses style 5.
                if ((groundItem.kind == 4) && (groundItem.grade == 5)) {
                    Renderer.addFloatingText(groundItem.displayName, actor.posX, actor.posY - actor.height / 2, (byte)10, BaseHandler.textColor, 0);
                } else if (((groundItem.kind == 3) || (groundItem.kind == 4)) && (groundItem.grade > 0))
                    Renderer.addFloatingText(groundItem.displayName, actor.posX, actor.posY - actor.height / 2, (byte)-groundItem.grade);
                else
                    Renderer.addFloatingText(groundItem.displayName, actor.posX, actor.posY - actor.height / 2, (byte)5);
            }
            // The target is set even when no text is shown, so the item is still attached to the
            // actor while frozen.
            groundItem.target = actor;
            if ((actor == Renderer.player) && (itemType == 5)) {
                // count the pickup towards the first matching active quest
                short templateId = groundItem.templateId;
                NameData quest = null;
                int found = 0;
                // Among quests with status 1, a later quest replaces the chosen one when the
                // chosen quest's priority is greater than or equal to its own, and the search
                // stops once a priority-1 quest matches. With quest A at priority 3 and quest B at
                // priority 2, both matching, B wins.
                for (int i4 = 0; (i4 < World.quests.size()) && (found == 0); i4++) {
                    NameData candidate;
                    candidate = (NameData)World.quests.get(i4);
                    // A candidate counts only if it has an unfinished type-2 condition whose
                    // target equals the item's template id.
                    if ((candidate.status == 1) && ((quest == null) || (quest.priority >= candidate.priority))) {
                        for (int i5 = 0; i5 < candidate.conditions.size(); i5++) {
                            QuestCondition condition;
                            condition = (QuestCondition)candidate.conditions.get(i5);
                            if ((condition.type == 2) && (condition.targetId == templateId) && (condition.progress < condition.required)) {
                                quest = candidate;
                                if (candidate.priority == 1) {
                                    found = 1;
                                }
                                break;
                            }
                        }
                    }
                }
                // Only the first unfinished matching condition of the chosen quest is advanced,
                // and only by one per pickup.
                if (quest != null) {
                    for (int i4 = 0; i4 < quest.conditions.size(); i4++) {
                        QuestCondition condition = (QuestCondition)quest.conditions.get(i4);
                        if ((condition.type == 2) && (condition.targetId == templateId) && (condition.progress < condition.required)) {
                            condition.progress += 1;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Links a dropped item to a task, only when the map type is 7. Layout: item id short, item
     * type byte, task id byte.
     */
    public static void assignTask(Packet packet) {
        try {
            if (GameData.mapType != 7)
                return;
            short itemId = packet.reader().readShort();
            byte itemType = packet.reader().readByte();
            byte taskId = packet.reader().readByte();
            GroundItem groundItem = (GroundItem)Actor.find(itemId, itemType);
            if ((groundItem == null) || (groundItem.isDead()))
                return;
            Task task = null;
            // The first observer with a matching id is used; if none matches, the item is marked
            // removed instead.
            for (int m = 0; m < Renderer.observers.size(); m++) {
                Task candidate;
                candidate = (Task)Renderer.observers.get(m);
                if (candidate.id == taskId) {
                    task = candidate;
                    break;
                }
            }
            if (task != null)
                groundItem.task = task;
            else
                groundItem.removed = true;
        } catch (Exception e) {
        }
    }

    /**
     * Marks an actor removed with removeState 2. Java evaluates arguments left to right, so the id
     * short is read before the type byte.
     */
    public static void handleStatus(Packet packet) {
        try {
            Actor actor = Actor.find(packet.reader().readShort(), packet.reader().readByte());
            // The player is never removed here, and an actor that is already removed is left
            // unchanged, so repeated packets are harmless.
            if (actor == Renderer.player)
                return;
            if ((actor == null) || (actor.removed))
                return;
            actor.removed = true;
            actor.removeState = 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one update to list, selected by an action byte and then a type byte. Action 0
     * replaces every entry of that type; 1 inserts or replaces one entry; 2 removes one by id; 3
     * applies currency and point changes; 6 sets a capacity or cooldown. The source value (100 or
     * 99 in the shown branches) decides which extra fields are read.
     */
    private void applyUpdate(Packet packet, ObjectList list, byte source) {
        try {
            byte action = packet.reader().readByte();
            byte type = packet.reader().readByte();
            if (action == 0) {
                // Action 0 first removes all entries of this type and then reads count new ones.
                // For types other than 3, 4, 5, 7 and 8, no entries are read, so the type is
                // simply emptied.
                Item2.removeType(type, list);
                byte count = packet.reader().readByte();
                if ((type == 4) || (type == 8)) {
                    for (int n = 0; n < count; n++) {
                        ItemTemplate itemTemplate;
                        // A definition reader that returns null skips only that entry, and the
                        // loop goes on to the next one.
                        if ((itemTemplate = readItemDef(packet, false, type)) != null)
                            list.add(itemTemplate);
                    }
                } else if (type == 3) {
                    for (int n = 0; n < count; n++) {
                        ItemCache itemCache;
                        if ((itemCache = readNpcDef(packet)) != null)
                            list.add(itemCache);
                    }
                } else if (type == 5) {
                    for (int n = 0; n < count; n++) {
                        EffectDef effectDef;
                        if ((effectDef = readEffectDef(packet)) != null)
                            list.add(effectDef);
                    }
                } else if (type == 7) {
                    for (int n = 0; n < count; n++) {
                        ItemRecord itemRecord;
                        if ((itemRecord = readItemRecord(packet, false)) != null)
                            list.add(itemRecord);
                    }
                }
            } else if (action == 1) {
                // Action 1 keeps the list order: an entry with the same type and id is overwritten
                // at its index, and only new ids are appended.
                if ((type == 4) || (type == 8)) {
                    Item2 item;
                    if ((item = readItemDef(packet, false, type)) == null)
                        return;
                    Item2 existing = Item2.find(type, item.id, list);
                    if (existing == null)
                        list.add(item);
                    else
                        list.set(item, list.indexOf(existing));
                } else {
                    Item2 item;
                    Item2 existing;
                    if (type == 3) {
                        if ((item = readNpcDef(packet)) == null)
                            return;
                        existing = Item2.find(type, item.id, list);
                        if (existing == null)
                            list.add(item);
                        else
                            list.set(item, list.indexOf(existing));
                    } else if (type == 5) {
                        if ((item = readEffectDef(packet)) == null)
                            return;
                        existing = Item2.find(type, item.id, list);
                        if (existing == null)
                            list.add(item);
                        else
                            list.set(item, list.indexOf(existing));
                    } else if (type == 7) {
                        if ((item = readItemRecord(packet, false)) == null)
                            return;
                        existing = Item2.find(type, item.id, list);
                        if (existing == null)
                            list.add(item);
                        else
                            list.set(item, list.indexOf(existing));
                    }
                }
                // The changed flag asks for a sort at the end, which happens only while the
                // inventory or skill screen is current.
                EventBox.changed = true;
            } else if (action == 2) {
                // Action 2 zeroes the entry's amount and sets its equipped flag before removing
                // it, so other holders of the same object see that state.
                short itemId = packet.reader().readShort();
                Item2 item = Item2.find(type, itemId, list);
                if (item != null) {
                    item.amount = 0;
                    item.equipped = true;
                    list.remove(item);
                }
                // For a type-4 removal with source 100, every equipment slot holding the same item
                // id is cleared, even if no list entry was found.
                if ((source == 100) && (type == 4))
                    for (int m = 0; m < World.equipSlots.length; m++)
                        for (int n = 0; n < World.equipSlots[m].length; n++) {
                            EquipSlot slot;
                            if ((slot = World.equipSlots[m][n]).item != null)
                                if (slot.item.id == itemId)
                                    slot.item = null;
                        }
                if (Game.currentScreen == Game.inventoryScreen)
                    Game.inventoryPanel.refresh();
            } else if (action == 3) {
                // Gold (a long) and gems (an int) are always read first. Only source 100 then
                // carries a strength short, an int-bonus short and four stat bytes; honor and room
                // points are read for every source.
                long newGold = packet.reader().readLong();
                int newGems = packet.reader().readInt();
                if (source == 100) {
                    int statsChanged = 0;
                    short newStr = packet.reader().readShort();
                    String str = null;
                    // Deltas are shown as signed text; gold going from 500 to 350 shows "-150".
                    // Where the text appears depends on the current screen.
                    if (Renderer.player.gold != newGold) {
                        if (Renderer.player.gold > newGold)
                            str = new StringBuffer().append("-").append(Renderer.player.gold - newGold).toString();
                        else
                            str = new StringBuffer().append("+").append(newGold - Renderer.player.gold).toString();
                        if ((Game.currentScreen == Game.inventoryScreen) || (Game.currentScreen == Game.skillScreen))
                            Screen.addFloatingText(str, DisplayConfig.hudX - 20, DisplayConfig.hudY + 10, (byte)10, BaseHandler.textColor, 0);
                        else if (Game.currentScreen == Game.worldScreen)
                            Renderer.addFloatingText(str, Renderer.player.posX, Renderer.player.posY - Renderer.player.height, (byte)10, BaseHandler.textColor, 0);
                    }
                    if (Renderer.player.gems != newGems) {
                        if (Renderer.player.gems > newGems)
                            str = new StringBuffer().append("-").append(Renderer.player.gems - newGems).toString();
                        else
                            str = new StringBuffer().append("+").append(newGems - Renderer.player.gems).toString();
                        if ((Game.currentScreen == Game.inventoryScreen) || (Game.currentScreen == Game.skillScreen))
                            Screen.addFloatingText(str, DisplayConfig.hudX - 20, DisplayConfig.hudY + 23, (byte)10, BaseHandler.textColor, 1);
                        else if (Game.currentScreen == Game.worldScreen) {
                            Renderer.addFloatingText(str, Renderer.player.posX, Renderer.player.posY - Renderer.player.height, (byte)10, BaseHandler.textColor, 1);
                            ChatState.flashTimer = 40;
                            ChatState.flashIcon = 0;
                        } else if (Game.currentScreen == ItemSelector.instance)
                            ItemSelector.instance.addFloatingText(str, DisplayConfig.hudX - 10, DisplayConfig.hudY + 36, (byte)10, BaseHandler.textColor, 1);
                    }
                    // A fall in the strength bonus is shown only on the world screen; a rise shows
                    // nothing.
                    if ((World.strBonus > newStr) && (Game.currentScreen == Game.worldScreen)) {
                        str = new StringBuffer().append("-").append(World.strBonus - newStr).toString();
                        Renderer.addFloatingText(str, Renderer.player.posX, Renderer.player.posY - Renderer.player.height, (byte)10, BaseHandler.textColor, 2);
                        ChatState.flashTimer = 40;
                        ChatState.flashIcon = 1;
                    }
                    Renderer.player.gold = newGold;
                    Renderer.player.gems = newGems;
                    World.strBonus = newStr;
                    World.intBonus = packet.reader().readShort();
                    // Vitality comes before agility in the packet, so its value is held in newVit
                    // until agility has been read; a change in vitality or dexterity sets the
                    // flash icon to 1.
                    byte newVit = packet.reader().readByte();
                    if (newVit != World.vitBonus)
                        statsChanged = 1;
                    World.agiBonus = packet.reader().readByte();
                    World.vitBonus = newVit;
                    byte newDex = packet.reader().readByte();
                    if (newDex != World.dexBonus)
                        statsChanged = 1;
                    World.dexBonus = newDex;
                    World.lukBonus = packet.reader().readByte();
                    if (statsChanged != 0) {
                        ChatState.flashTimer = 40;
                        ChatState.flashIcon = 1;
                    }
                }
                int newHonor;
                // Honor is always stored, but its delta is shown only when the arena screen exists
                // and is current.
                if ((newHonor = packet.reader().readInt()) != Renderer.player.honor)
                    if ((Game.arenaScreen != null) && (Game.currentScreen == Game.arenaScreen)) {
                        String str = null;
                        if (Renderer.player.honor > newHonor)
                            str = new StringBuffer().append("-").append(Renderer.player.honor - newHonor).toString();
                        else
                            str = new StringBuffer().append("+").append(newHonor - Renderer.player.honor).toString();
                        Screen.addFloatingText(str, DisplayConfig.hudX - 20, DisplayConfig.hudY + 36, (byte)10, BaseHandler.textColor, 7);
                    }
                Renderer.player.honor = newHonor;
                int newRoomPoints;
                // Room points follow the same pattern: always stored, with a delta shown only
                // while the room screen is current.
                if ((newRoomPoints = packet.reader().readInt()) != Renderer.player.roomPoints)
                    if (Game.currentScreen == Room.instance) {
                        String str = null;
                        if (Renderer.player.roomPoints > newRoomPoints)
                            str = new StringBuffer().append("-").append(Renderer.player.roomPoints - newRoomPoints).toString();
                        else
                            str = new StringBuffer().append("+").append(newRoomPoints - Renderer.player.roomPoints).toString();
                        Room.addFloatingText(str, DisplayConfig.hudX - 10, DisplayConfig.hudY + 36, (byte)10, BaseHandler.textColor, 8);
                    }
                Renderer.player.roomPoints = newRoomPoints;
            } else if (action == 6)
                if (source == 100) {
                    // With source 100, action 6 sets the inventory capacity and resizes the grid;
                    // with source 99, it sets the cooldown and copies it to kind-7 slots on the
                    // skill screen. Other sources read nothing more.
                    World.maxWeight = (short)packet.reader().readShort();
                    Game.inventoryScreen.grid.setCapacity(World.maxWeight);
                } else if (source == 99) {
                    World.cooldown = (short)packet.reader().readShort();
                    if (Game.currentScreen == Game.skillScreen) {
                        for (int m = 0; m < Game.skillScreen.slots.size(); m++) {
                            DisplayConfig config;
                            if ((config = (DisplayConfig)Game.skillScreen.slots.get(m)).kind == 7)
                                config.cooldown = World.cooldown;
                        }
                    }
                }
            // The screen is marked dirty after every action, including unknown ones that read only
            // the two header bytes.
            Screen.dirty = true;
            if ((source == 100) && (World.inventoryFull)) {
                int used;
                // The full flag is cleared once the inventory holds fewer entries than the
                // capacity; for example, 39 entries against a capacity of 40 clears it.
                if ((used = World.inventory.size()) < World.maxWeight)
                    World.inventoryFull = false;
            }
            // If the sort is skipped because neither list screen is current, the changed flag
            // stays set, so a later update made while one of those screens is open will sort.
            if ((!EventBox.changed) || ((Game.currentScreen != Game.inventoryScreen) && (Game.currentScreen != Game.skillScreen)))
                return;
            Item2.sort(list);
            EventBox.changed = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
