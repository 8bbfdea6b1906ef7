/*
 * Decodes server packets for the local character, scripted dialogs, item drops, monster aggro,
 * target buffs, deaths and list updates, and writes the results into shared static game state.
 * Each handler reads fields from reader.input() in a fixed order, so that order must match the
 * packet layout exactly, or every later field is misread. loadCharacter resets client state the
 * first time a local player appears, then fills in the character and hands the slot table section
 * to readBlockTable. Every handler catches its own exceptions, so a truncated packet leaves
 * whatever was applied before the failure in place. applyUpdate dispatches on an action byte and a
 * flag byte to replace, upsert or mark list entries and to adjust player counters.
 */
package game7;

public final class PacketHandler extends BaseHandler {
    public static int counter;

    public static int timer;

    private static byte[] buffer;

    /**
     * Builds or refreshes the local player from one packet: a one-time reset of client state, then
     * the character fields, the slot table, two state arrays, the attributes and three optional
     * equipment shorts.
     */
    public final void loadCharacter(PacketReader reader) {
        try {
            // The reset block runs only when no local player exists yet; later packets skip it and
            // only overwrite the fields read below.
            if (GameScreen.localPlayer == null) {
                GameScreen.localPlayer = new Player();
                // Storage keys are set from the session's primary and secondary values before any
                // other state is touched.
                Storage.setKeys(Client.session.primary.toBytes(), Client.session.secondary.toBytes());
                GameScreen.players.add(GameScreen.localPlayer);
                Client.screens.stack.clear();
                Player.party.clear();
                // Target ids become an empty array, not null.
                Player.targetIds = new short[0];
                Client.battleState.turn = 0;
                Client.battleState.reset();
                Client.battleState.menu.clear();
                BattleState2.hitQueue.clear();
                BattleState2.effectQueue.clear();
                BattleState2.target = null;
                BattleState2.source = null;
                BattleState2.skill = null;
                BattleState2.overlay = null;
                StatusPanel.activePanel = null;
                GameData.store.clear();
                GameData.page = 0;
                Player.events.clear();
                Player.chest.clear();
                Player.inventory3.clear();
                Player.clanInventory.clear();
                Player.levelCaps = null;
                Player.unusedByte = 0;
                Player.paused = false;
                Player.displayedGold = 0L;
                Layout.hpBar.setValue(0);
                Layout.mpBar.setValue(0);
                Layout.xpBar.setValue(0);
                Layout.atkBar.setValue(0);
                GameData.screenMode = 0;
                // currentMode starts at -1, so no mode number matches until one is set.
                GameScreen.currentMode = -1;
                GameScreen.pendingMessage = null;
                Client.screens.showDialog(Strings.title, "", Strings.okLabel, (byte) 1, false);
                Client.screens.setTab(0);
                Client.screens.layout();
                GameScreen.playerCount = 0;
                Dialog.visible = false;
                Player.autoAttack = true;
                Player.autoSkills = true;
                Player.defaultTarget = 1;
                Player.autoMode = 0;
                Player.lastSelection = -1;
                // Every hotkey entry is cleared, whatever the length of the array.
                for (int i = 0; i < Player.hotkeys.length; i++)
                    Player.hotkeys[i] = null;
                GameScreen.localPlayer.guildInfo = null;
                Client.activePopup = null;
                Overlay.current = null;
                Panel.current = null;
                Player.setAutoMode(false);
                // Registry kinds 1 and 8, then 2 to 7, are each updated with null, in that order.
                DataRegistry.get().update((byte) 0, (byte) 1, null);
                DataRegistry.get().update((byte) 0, (byte) 8, null);
                DataRegistry.get().update((byte) 0, (byte) 2, null);
                DataRegistry.get().update((byte) 0, (byte) 3, null);
                DataRegistry.get().update((byte) 0, (byte) 4, null);
                
                DataRegistry.get().update((byte) 0, (byte) 5, null);
                DataRegistry.get().update((byte) 0, (byte) 6, null);
                DataRegistry.get().update((byte) 0, (byte) 7, null);
                // The welcome message appears only when ghostMode is 1.
                if (Player.ghostMode == 1)
                    BattleState2.showMessage(Strings.welcome,MessageType.info);
            }
            // From here on, every field is read on each call, including when the player already
            // existed.
            GameScreen.localPlayer.serial = reader.input().readShort();
            GameScreen.localPlayer.displayName = reader.input().readUTF();
            Storage.checkName(GameScreen.localPlayer.displayName);
            GameScreen.localPlayer.totalHp = reader.input().readInt();
            GameScreen.localPlayer.baseHp = reader.input().readInt();
            GameScreen.localPlayer.maxDisplayHp = reader.input().readInt();
            GameScreen.localPlayer.prevDisplayHp = reader.input().readInt();
            GameScreen.localPlayer.rank = reader.input().readShort();
            GameScreen.localPlayer.xpNeeded = reader.input().readShort();
            GameScreen.localPlayer.titleCode = reader.input().readShort();
            GameScreen.localPlayer.bountyValue = reader.input().readShort();
            GameScreen.localPlayer.guildRole = reader.input().readInt();
            GameScreen.localPlayer.classKind = reader.input().readByte();
            // attackable is always set to true; it is not read from the packet.
            GameScreen.localPlayer.attackable = true;
            GameScreen.localPlayer.xpGain = reader.input().readInt();
            Player.levelLimit = reader.input().readShort();
            GameScreen.localPlayer.guildIcon = reader.input().readByte();
            // This byte is read and discarded, which keeps the fields after it aligned.
            reader.input().readByte();
            Player.cooldownState = reader.input().readByte();
            GameScreen.localPlayer.auraLevel = reader.input().readByte();
            // bonusBase is reset first, so it stays 0 unless an attribute of kind 25 arrives
            // below.
            Player.bonusBase = 0;
            // The slot table sits in the middle of this packet; readBlockTable consumes it and
            // catches its own errors.
            readBlockTable(reader);
            Player.pendingCount = reader.input().readShort();
            // One length byte sizes both arrays: all button bytes come first, then all axis bytes.
            // A negative length makes the array allocation throw, which the outer catch handles.
            byte len = reader.input().readByte();
            Player.buttonStates = new byte[len];
            Player.axisStates = new byte[len];
            for (int i = 0; i < Player.buttonStates.length; i++)
                Player.buttonStates[i] = reader.input().readByte();
            for (int i = 0; i < Player.axisStates.length; i++)
                Player.axisStates[i] = reader.input().readByte();
            // The bag is emptied so that it holds only the attributes from this packet.
            GameScreen.localPlayer.bag.clear();
            byte att_count = reader.input().readByte();
            for (int i = 0; i < att_count; i++) {
                Attribute att = new Attribute(reader.input().readByte(), reader.input().readInt()); 
                // Kinds 5 to 9 are left out of the bag, but they still pass through the slot
                // mapping and the kind 25 check below.
                if(att.kind <= 4 || att.kind >= 10)
                	GameScreen.localPlayer.bag.add(att);
                // Row 0 of slotCategories holds kinds and row 1 their values. A matching kind
                // copies its value into the same column, so if column 2 holds kind k and an
                // attribute of kind k has value 500, row 1 column 2 becomes 500.
                for (int j = 0; j < Player.slotCategories[0].length; j++)
                    if (att.kind == Player.slotCategories[0][j])
                        Player.slotCategories[1][j] = att.value;
                // A kind 25 value is narrowed to a short, so values outside the short range wrap.
                if (att.kind == 25)
                    Player.bonusBase = (short) att.value;
            }
            Player.updateBonuses();
            Player.labels[0] = Item.format(Player.slotCategories[1][0], (byte) 0);
            Player.labels[1] = Item.format(Player.slotCategories[1][1], (byte) 1);
            // Label 2 is the column 2 value plus a per-mille share of it set by column 3, using
            // integer division. For example, 200 and 150 give 200 + 200*150/1000 = 230.
            Player.labels[2] = new StringBuffer().append(Player.slotCategories[1][2]
                    + Player.slotCategories[1][2] * Player.slotCategories[1][3] / 1000).toString();
            Player.labels[3] = Item.format(Player.slotCategories[1][4], (byte) 1);
            Player.labels[4] = Item.format(Player.slotCategories[1][5], (byte) 1);
            Player.labels[5] = Item.format(Player.slotCategories[1][6], (byte) 1);
            // The three equipment shorts are optional trailing fields. If the stream ends,
            // readShort throws and the slot falls back to -1.
            short wep = -1;
            try {
                wep = reader.input().readShort();
            } catch (Exception e) {
                wep = -1;
            }
            GameScreen.localPlayer.setWeaponSlot(wep);
            short arm = 0;
            try {
                arm = reader.input().readShort();
            } catch (Exception e) {
                arm = -1;
            }
            GameScreen.localPlayer.setArmorSlot(arm);
            short shi = 0;
            try {
                shi = reader.input().readShort();
            } catch (Exception e) {
                shi = -1;
            }
            GameScreen.localPlayer.setShieldSlot(shi);
            new StringBuffer("Main_char_Info name = ").append(GameScreen.localPlayer.displayName).append(
                    " bay : ").append(wep).append(" ").append(arm).append(" ").append(shi).toString();
        } catch (Exception e) {
            Exception ex = e;
            e.printStackTrace();
        }
    }

    /**
     * Reads the slot table: a count, then for each entry a string, two shorts and its attributes.
     * The loop index becomes the slot id. setSlots is reached only after every entry has parsed,
     * so a failure leaves SlotManager unchanged.
     */
    public static void readBlockTable(PacketReader reader) {
        try {
            byte count = reader.input().readByte();
            // A negative count byte makes the allocation throw, and the catch below then skips the
            // table silently.
            Slot[] slots = new Slot[count];
            for (int i = 0; i < count; i++) {
                String phone = reader.input().readUTF();
                short year = reader.input().readShort();
                short month = reader.input().readShort();
                byte attrCount = reader.input().readByte();
                Attribute[] attrs = new Attribute[attrCount];
                for (int j = 0; j < attrs.length; j++)
                    attrs[j] = new Attribute(reader.input().readByte(), reader.input().readInt());
                slots[i] = new Slot((byte) i, year, month, phone, attrs);
            }
            SlotManager.setSlots(slots);
        } catch (Exception e) {
        }
    }

    public short pendingId = 0;

    /**
     * Shows a server-driven menu, window or timed list. When the client is offline, it clears the
     * pending items and menu and reads nothing from the packet.
     */
    public final void showDialog(PacketReader reader) {
        if (Client.state == Client.offline) {
            Client.pendingItems = null;
            Client.pendingMenu = null;
            return;
        }
        try {
            // The sequence short is kept in the static lastSeq field, so it is shared by all
            // handler instances.
            lastSeq = reader.input().readShort();
            byte type = reader.input().readByte();
            String middle = reader.input().readUTF();
            String msg = reader.input().readUTF();
            ObjectList items = new ObjectList();
            byte choiceCount = reader.input().readByte();
            for (int i = 0; i < choiceCount; i++) {
                String caption = reader.input().readUTF();
                byte class_ = reader.input().readByte();
                // Each choice gets a caption, a class byte and this handler instance.
                BulletinEntry entry = new BulletinEntry(caption, 0, class_, this);
                byte attrId = reader.input().readByte();
                // A negative attribute byte means the choice has no icon; zero or more attaches an
                // Item of kind 100 with that id.
                if (attrId >= 0)
                    entry.attach(new Item((byte) 100, attrId, (short) 0));
                items.add(entry);
            }
            // Type 0 and type 2 both show the choices as a menu and differ only in the boolean
            // flag. Type 1 shows msg and middle in a window and ignores the parsed choices. Type 3
            // reads one more int after the choice list. Any other type parses the packet and shows
            // nothing.
            if (type == 0)
                Client.showMenu(msg, items, true);
            else if (type == 1) {
                ItemWindow dlg = new ItemWindow();              
                dlg.setContent(msg, middle);
                Client.showWindow(dlg);
            } else if (type == 2)
                Client.showMenu(msg, items, false);
            else if (type == 3) {
                // The timeout is the last field of the packet, after all the choices.
                int timeout = reader.input().readInt();
                Client.showList(msg, false, timeout, items);
            }
        } catch (Exception e) {
            Exception ex = e;
            e.printStackTrace();
        }
    }

    private static short lastSeq;

    /**
     * Parses dropped items, finds where they fell and adds one menu entry per item, either stacked
     * on the drop point or spread around it.
     */
    public static void readItemList(PacketReader reader) {
        try {
            ObjectList items = new ObjectList();
            byte count = reader.input().readByte();
            for (int i = 0; i < count; i++) {
                short id = reader.input().readShort();
                byte kind = reader.input().readByte();
                short serial = reader.input().readShort();
                byte level = reader.input().readByte();
                String name = reader.input().readUTF();
                // The level byte goes into the item's grade, not into the constructor.
                Item item = new Item(kind, id, serial, name, (byte) 0);
                item.grade = level;
                items.add(item);
            }
            short mid = reader.input().readShort();
            byte mstate = reader.input().readByte();
            short lid = reader.input().readShort();
            int x = 0, y = 0;
            // The drop point is taken from the object matched by id and state. If none is found,
            // it falls back to the object with the second id and type 0.
            Player2 monster = Player2.findByTypeAndId((int) mid, mstate);
            if (monster != null) {
                x = monster.posX;
                y = monster.posY;
            } else {
                Player2 chest = Player2.findByTypeAndId((int) lid, (byte) 0);
                if (chest != null) {
                    x = chest.posX;
                    y = chest.posY;
                }
            }
            // A position of (0,0) counts as not found, so the whole list is dropped. This includes
            // drops whose source really sits at the origin.
            if (x == 0 && y == 0)
                return;
            // With three items or fewer, they all sit on the drop point, with no spread.
            if (items.size() <= 3) {
                for (int i = 0; i < items.size(); i++) {
                    Item src = (Item) items.get(i);
                    GameScreen
                            .addMenuItem(new MenuItem2(src.id, src.type, src.value, x, y, src.name, src.grade));
                }
                return;
            }
            // spread the drops over widening rings around the drop point
            int radius = 40;
            // Ring schedule: items 0 to 7 use radius 40 and step 45 (8 x 45 = 360), items 8 to 19
            // use radius 60 and step 30 (12 slots), items 20 to 35 use radius 80 and step 22, and
            // item 36 onward uses radius 100 and step 15. Each ring starts at a fresh random
            // angle.
            int step = 45;
            int angle = RandomUtil.randomAngle(step);
            for (int i = 0; i < items.size(); i++) {
                if (i == 8) {
                    radius = 60;
                    step = 30;
                    angle = RandomUtil.randomAngle(step);
                } else if (i == 20) {
                    radius = 80;
                    step = 22;
                    angle = RandomUtil.randomAngle(step);
                } else if (i == 36) {
                    radius = 100;
                    step = 15;
                    angle = RandomUtil.randomAngle(step);
                }
                // The sin and cos results are multiplied by the radius and divided by 1000, so a
                // result of 1000 gives an offset of the full radius.
                int px = x + RandomUtil.sin(RandomUtil.toRadians(angle)) * radius / 1000;
                int py = y + RandomUtil.cos(RandomUtil.toRadians(angle)) * radius / 1000;
                Item src = (Item) items.get(i);
                // Each entry keeps both the drop origin and its ring position.
                GameScreen.addMenuItem(new MenuItem2(src.id, src.type, src.value, x, y, src.name,
                        src.grade, px, py));
                angle += step;
            }
        } catch (Exception e) {
            Exception ex = e;
            e.printStackTrace();
        }
    }

    /**
     * Handles a monster taking aggro on a player. It reads the source id and type, then a target
     * id looked up with type 0.
     */
    public static void handleAttack(PacketReader reader) {
        try {
            short sid = reader.input().readShort();
            byte stype = reader.input().readByte();
            short tid = reader.input().readShort();
            Object monster = (MenuItem2) Player2.findByTypeAndId((int) sid, stype);
            // The packet is ignored when the source is missing or when its canAct() returns true.
            if (monster == null || ((Player2) monster).canAct())
                return;
            Player2 target2 = Player2.findByTypeAndId((int) tid, (byte) 0);
            // If the target is missing or its canAct() is true, the source is marked as fled
            // instead.
            if (target2 == null || target2.canAct()) {
                ((Player2) monster).fled = true;
                return;
            }
            // When the local player is targeted, flag mode 9 is cleared first, then mode 8 is set.
            if (target2 == GameScreen.localPlayer) {
                if (GameScreen.currentMode == 9)
                    Scenery.setFlag(false);
                Scenery.setMode(8);
            }
            // The name pops up unless the client is spectating, except that it always shows when
            // the local player is the target. Side 4 with vipLevel 5 uses style 10 with the float
            // font. Side 3 or 4 with any positive vipLevel uses the negated level, so level 2
            // gives style -2. Everything else uses style 5.
            if (!Client.spectating || target2 == GameScreen.localPlayer)
                if (((Player2) monster).side == 4 && ((Player2) monster).vipLevel == 5)
                    GameScreen
                            .showFloatText(((Player2) monster).displayName, target2.posX, target2.posY
                                    - target2.nameHeight / 2, (byte) 10, BaseHandler.floatFont, 0);
                else if ((((Player2) monster).side == 3 || ((Player2) monster).side == 4)
                        && ((Player2) monster).vipLevel > 0)
                    GameScreen.showFloatText(((Player2) monster).displayName, target2.posX, target2.posY
                            - target2.nameHeight / 2, (byte) -((Player2) monster).vipLevel);
                else
                    GameScreen
                            .showFloatText(((Player2) monster).displayName, target2.posX, target2.posY
                                    - target2.nameHeight / 2, (byte) 5);
            ((Player2) monster).owner = target2;
            // Quest progress counts only when a type 5 source targets the local player. Its
            // attackStyle is matched against kind 2 conditions.
            if (target2 == GameScreen.localPlayer && stype == 5) {
                short id = ((Player2) monster).attackStyle;
                Task selected = null;
                boolean stop = false;
                // Of the kind 1 tasks that have an unfinished matching condition, the one with the
                // lowest priority number wins. A later task with an equal number replaces an
                // earlier one. The scan stops as soon as a priority 1 task is chosen.
                for (int i = 0; i < Player.questList.size() && !stop; i++) {
                    Task next = (Task) Player.questList.get(i);
                    if (next.kind == 1 && (selected == null || selected.priority >= next.priority))
                        for (int j = 0; j < next.conditions.size(); j++) {
                            Names cond = (Names) next.conditions.get(j);
                            if (cond.kind == 2 && cond.target == id && cond.count < cond.max) {
                                selected = next;
                                if (selected.priority == 1)
                                    stop = true;
                                break;
                            }
                        }
                }
                if (selected != null) {
                    // Only the first unfinished matching condition of the chosen task goes up, by
                    // exactly one.
                    for (int j = 0; j < selected.conditions.size(); j++) {
                        Names cond = (Names) selected.conditions.get(j);
                        if (cond.kind == 2 && cond.target == id && cond.count < cond.max) {
                            cond.count++;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Applies a buff to a target, only while screenMode is 7. The buff byte is looked up by id in
     * buffList.
     */
    public static void handleTargetSelect(PacketReader reader) {
        try {
            if (GameData.screenMode != 7)
                return;
            short id = reader.input().readShort();
            byte type = reader.input().readByte();
            byte buff = reader.input().readByte();
            Player2 target = (MenuItem2) Player2.findByTypeAndId((int) id, type);
            if (target == null || target.canAct())
                return;
            Buff found = null;
            for (int i = 0; i < GameScreen.buffList.size(); i++) {
                Buff next = (Buff) GameScreen.buffList.get(i);
                if (next.id == buff) {
                    found = next;
                    break;
                }
            }
            // A buff id that is not in the list marks the target as fled instead.
            if (found != null)
                target.petState = found;
            else
                target.fled = true;
        } catch (Exception e) {
        }
    }

    /**
     * Starts the death of a non-local object: it is flagged as fled with deadTimer 2. An object
     * that has already fled is left alone, so duplicate packets change nothing.
     */
    public static void handleDeath(PacketReader reader) {
        try {
            short id = reader.input().readShort();
            byte type = reader.input().readByte();
            Player2 target = Player2.findByTypeAndId((int) id, type);
            if (target == GameScreen.localPlayer)
                return;
            if (target == null || target.fled)
                return;
            target.fled = true;
            target.deadTimer = 2;
        } catch (Exception e) {
            Exception ex = e;
            e.printStackTrace();
        }
    }

    /**
     * Applies one list or counter update. action 0 replaces, 1 upserts, 2 marks one entry, 3
     * updates currencies and stats, and 6 sets a capacity. flag picks the record parser. mode 100
     * and 99 enable extra effects.
     */
    private void applyUpdate(PacketReader reader, ObjectList list, byte mode) {
        try {
            byte action = reader.input().readByte();
            byte flag = reader.input().readByte();
            if (action == 0) {
                // The list is refilled through fillList with this flag before the records are
                // read. A flag without a parser still consumes the count but reads no records.
                Item.fillList(flag, list);
                byte count = reader.input().readByte();
                if (flag == 4 || flag == 8) {
                    for (int i = 0; i < count; i++) {
                        ItemTemplate parsed = readItem(reader, false, flag);
                        if (parsed != null)
                            list.add(parsed);
                    }
                } else if (flag == 3) {
                    for (int i = 0; i < count; i++) {
                        ItemSlot parsed = readNpcSpawn(reader);
                        if (parsed != null)
                            list.add(parsed);
                    }
                } else if (flag == 5) {
                    for (int i = 0; i < count; i++) {
                        ItemSlot2 parsed = readEffectRecord(reader);
                        if (parsed != null)
                            list.add(parsed);
                    }
                } else if (flag == 7) {
                    for (int i = 0; i < count; i++) {
                        CachedItem parsed = readSpellRecord(reader, false);
                        if (parsed != null)
                            list.add(parsed);
                    }
                }
            } else if (action == 1) {
                // Action 1 upserts one record. A new id is appended, and an existing id
                // replaces the current entry at its index.
                if (flag == 4 || flag == 8 || flag == 3 || flag == 5 || flag == 7) {
                    Item parsed = null;
                    if (flag == 4 || flag == 8)
                        parsed = readItem(reader, false, flag);
                    else if (flag == 3)
                        parsed = readNpcSpawn(reader);
                    else if (flag == 5)
                        parsed = readEffectRecord(reader);
                    else if (flag == 7)
                        parsed = readSpellRecord(reader, false);
                    // When a record fails to parse, the method returns here and skips the redraw
                    // and sort at the end.
                    if (parsed == null)
                        return;
                    Item current = Item.find(flag, parsed.id, list);
                    if (current == null)
                        list.add(parsed);
                    else
                        list.setAt(parsed, list.indexOf(current));
                }
                // dirty is set even when the flag had no parser, which still triggers the sort
                // below.
                Dialog2.dirty = true;
            } else if (action == 2) {
                // action 2 looks up an entry by the slot id, sets its wear to 0, marks it and puts
                // it back. A missing entry is skipped.
                short slot = reader.input().readShort();
                Item current = Item.find(flag, slot, list);
                if (current != null) {
                    current.wear = 0;
                    current.marked = true;
                    list.put(current);
                }
                // For mode 100 with flag 4, every skill slot tile that holds that id is cleared,
                // even when the list had no such entry.
                if (mode == 100 && flag == 4)
                    for (int i = 0; i < Player.skillSlots.length; i++)
                        for (int j = 0; j < Player.skillSlots[i].length; j++) {
                            MapTile tile = Player.skillSlots[i][j];
                            if (tile.item != null && tile.item.id == slot)
                                tile.item = null;
                        }
                if (Client.state == Client.battleState)
                    Client.gameState.refreshView();
            } else if (action == 3) {
                // The long and the first int are always read. mode 100 then reads its extra stat
                // fields before the shared trailing ints.
                long t = reader.input().readLong();
                int g = reader.input().readInt();
                if (mode == 100) {
                    boolean changed = false;
                    short tpa = reader.input().readShort();
                    int tg = g;
                    long tt = t;
                    String gained = null;
                    // Each floating text shows the signed difference between the old and the new
                    // value. For example, an old 1200 and a new 1150 give "-50". Where it appears
                    // depends on the current client state.
                    if (GameScreen.localPlayer.lastRespawn != tt) {
                        if (GameScreen.localPlayer.lastRespawn > tt)
                            gained = new StringBuffer("-").append(GameScreen.localPlayer.lastRespawn
                                    - tt).toString();
                        else
                            gained = new StringBuffer("+").append(tt
                                    - GameScreen.localPlayer.lastRespawn).toString();
                        if (Client.state == Client.battleState || Client.state == Client.shopState)
                            GameState.addFloatingText(gained, Layout.centerX - 20, Layout.centerY + 10,
                                    (byte) 10, BaseHandler.floatFont, 0);
                        else if (Client.state == Client.townState)
                            GameScreen.showFloatText(gained, GameScreen.localPlayer.posX,
                                    GameScreen.localPlayer.posY - GameScreen.localPlayer.nameHeight, (byte) 10,
                                    BaseHandler.floatFont, 0);
                    }
                    if (GameScreen.localPlayer.pvpScore != tg) {
                        if (GameScreen.localPlayer.pvpScore > tg)
                            gained = new StringBuffer("-").append(GameScreen.localPlayer.pvpScore
                                    - tg).toString();
                        else
                            gained = new StringBuffer("+").append(tg
                                    - GameScreen.localPlayer.pvpScore).toString();
                        if (Client.state == Client.battleState || Client.state == Client.shopState) {
                            GameState.addFloatingText(gained, Layout.centerX - 20, Layout.centerY + 23,
                                    (byte) 10, BaseHandler.floatFont, 1);
                        } else if (Client.state == Client.townState) {
                            GameScreen.showFloatText(gained, GameScreen.localPlayer.posX,
                                    GameScreen.localPlayer.posY - GameScreen.localPlayer.nameHeight, (byte) 10,
                                    BaseHandler.floatFont, 1);
                            BattleState2.flashTimer = 40;
                            BattleState2.flashKind = 0;
                        } else if (Client.state == LuckyPickScreen.instance3)
                            LuckyPickScreen.instance3.addFloatingText(gained, Layout.centerX - 10,
                                    Layout.centerY + 36, (byte) 10, BaseHandler.floatFont, 1);
                    }
                    // A drop in bonusHp shows only in the town state and sets flash kind 1.
                    if (Player.bonusHp > tpa && Client.state == Client.townState) {
                        gained = new StringBuffer("-").append(Player.bonusHp - tpa).toString();
                        GameScreen.showFloatText(gained, GameScreen.localPlayer.posX,
                                GameScreen.localPlayer.posY - GameScreen.localPlayer.nameHeight, (byte) 10,
                                BaseHandler.floatFont, 2);
                        BattleState2.flashTimer = 40;
                        BattleState2.flashKind = 1;
                    }
                    // The new values are stored only after the comparisons, so the differences
                    // above are taken against the old values.
                    GameScreen.localPlayer.lastRespawn = t;
                    GameScreen.localPlayer.pvpScore = g;
                    Player.bonusHp = tpa;
                    Player.bonusMp = reader.input().readShort();
                    // On the wire the fields follow as mp, atk, int, def, agi. atk is held in tmp
                    // so it can be compared before int is read. A change in atk or def triggers
                    // flash kind 1.
                    byte tmp = 0;
                    if ((tmp = reader.input().readByte()) != Player.bonusAtk)
                        changed = true;
                    Player.bonusInt = reader.input().readByte();
                    Player.bonusAtk = tmp;
                    if ((tmp = reader.input().readByte()) != Player.bonusDef)
                        changed = true;
                    Player.bonusDef = tmp;
                    Player.bonusAgi = reader.input().readByte();
                    if (changed) {
                        BattleState2.flashTimer = 40;
                        BattleState2.flashKind = 1;
                    }
                }
                // The duel score int is read in every mode, but its floating text appears only in
                // the arena state. It is stored either way.
                if ((g = reader.input().readInt()) != GameScreen.localPlayer.duelScore && Client.arenaState != null
                        && Client.state == Client.arenaState) {
                    String gained = null;
                    if (GameScreen.localPlayer.duelScore > g)
                        gained = new StringBuffer("-").append(GameScreen.localPlayer.duelScore - g).toString();
                    else
                        gained = new StringBuffer("+").append(g - GameScreen.localPlayer.duelScore).toString();
                    GameState.addFloatingText(gained, Layout.centerX - 20, Layout.centerY + 36, (byte) 10,
                            BaseHandler.floatFont, 7);
                }
                GameScreen.localPlayer.duelScore = g;
                // The pet count is handled the same way: it is always read and stored, but shown
                // only in the pet mode state.
                if ((g = reader.input().readInt()) != GameScreen.localPlayer.petCount
                        && Client.state == ObjectManager.petMode) {
                    String gained = null;
                    if (GameScreen.localPlayer.petCount > g)
                        gained = new StringBuffer("-").append(GameScreen.localPlayer.petCount - g).toString();
                    else
                        gained = new StringBuffer("+").append(g - GameScreen.localPlayer.petCount).toString();
                    ObjectManager.addFloatingText(gained, Layout.centerX - 10, Layout.centerY + 36,
                            (byte) 10, BaseHandler.floatFont, 8);
                }
                GameScreen.localPlayer.petCount = g;
            } else if (action == 6)
                if (mode == 100) {
                    // The inventory size also becomes the size of the battle menu.
                    Player.inventorySize = reader.input().readShort();
                    Client.battleState.menu.setSize(Player.inventorySize);
                } else if (mode == 99) {
                    // The cooldown is copied into every kind 7 shop slot, but only while the shop
                    // is showing.
                    Player.actionCooldown = reader.input().readShort();
                    if (Client.state == Client.shopState)
                        for (int i = 0; i < Client.shopState.items.size(); i++) {
                            Layout slot = (Layout) Client.shopState.items.get(i);
                            if (slot.kind == 7)
                                slot.amount = Player.actionCooldown;
                        }
                }
            // Any action that finishes without an exception or an early return asks for a redraw.
            GameState.redrawPending = true;
            // The inventory is marked as no longer full once inventory3 holds fewer entries than
            // inventorySize.
            if (mode == 100 && Player.inventoryFull) {
                int total = Player.inventory3.size();
                if (total < Player.inventorySize)
                    Player.inventoryFull = false;
            }
            // Sorting happens only in the battle or shop state. Otherwise dirty stays set until a
            // later update arrives in one of those states.
            if (Dialog2.dirty && (Client.state == Client.battleState || Client.state == Client.shopState)) {
                Item.sortList(list);
                Dialog2.dirty = false;
            }
        } catch (Exception e) {
            Exception ex = e;
            e.printStackTrace();
        }
    }
}
