/*
 * Turns server packets into client state by reading fields from pkt.input() in a fixed order that
 * has to match the packet layout exactly. Most handlers first look up an entity through
 * Player3.find by ID and type and skip their work when it is missing or gone. handleServerCommand
 * branches on a leading command byte; its table loaders take the rest of the packet, parse it
 * through a DataInputStream and then pass the raw bytes to DataChecksum.record under a key.
 * loadItemList and readItem rebuild Player2.vecListSkill, with lastSlot as the shared running
 * counter. Each handler catches its own exceptions, so a malformed packet keeps whatever was
 * assigned before the failure.
 */
package game5;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Handles incoming server packets.
 */
public final class PacketHandler extends PacketHandlerBase {

    public short sequence = 0;

    /** Running order value assigned to items while a skill list is loaded. */
    private static short lastSlot;

    private static short lastValue;

    public static int count;

    public static short activeSlot;

    public static ResourceLoader[] entries;

    public static byte lastState;

    public static int counter;

    public static byte direction;

    /**
     * Applies a creature state update to the entity found by ID and type:
     * attributes, stats, name and animation setup, followed by up to three
     * optional trailing shorts (missing ones are passed on as -1).
     *
     * @param pkt the incoming update packet
     */
    public final void applyCreatureUpdate(final Packet pkt) {
        try {
            // The reads that follow set the expected layout: ID short, type byte, attribute byte,
            // faction, team, status byte, kind, name, then level, HP values, rank, exp and
            // visibility.
            final short entityId = pkt.input().readShort();
            final byte entityType = pkt.input().readByte();
            // The lookup matches on both ID and type. When nothing matches, the rest of the packet
            // is left unread and nothing changes.
            Player3 entity = Player3.find(entityId, entityType);
            if (entity != null) {
                // The attribute byte is held in a local and written to entity.type only after the
                // name is read; entity.type then chooses the branch and the layout of the rest of
                // the packet.
                final byte attrFlags = pkt.input().readByte();
                entity.faction = pkt.input().readByte();
                entity.team = pkt.input().readByte();
                // Kept in a local rather than stored, because the type 2/3 branch may remap it
                // before it reaches setMode.
                byte statusFlags = pkt.input().readByte();
                entity.kind = pkt.input().readByte();
                entity.displayName = pkt.input().readUTF();
                entity.type = attrFlags;
                entity.level = pkt.input().readShort();
                entity.maxHp = pkt.input().readInt();
                entity.hp = pkt.input().readInt();
                entity.rank = pkt.input().readShort();
                entity.exp = pkt.input().readInt();
                entity.visibility = pkt.input().readByte();
                // Type 1 is fixed to layer 4 here. Types 2 and 3 set their layer again in the
                // branch below.
                if (entity.type == 1) {
                    entity.layer = 4;
                }
                // HP of zero or less clears the target and marks the entity dead. Any positive HP
                // puts state back to 0.
                if (entity.hp <= 0) {
                    entity.setTarget(null);
                    entity.isDead = true;
                } else {
                    entity.state = 0;
                }
                // The two branches read different fields. Other types read a unit class, a skipped
                // byte, optional titles and an optional extra byte. Types 2 and 3 read an X
                // offset, rank, height offset and suit. The sender has to follow the same split.
                if (entity.type != 2 && entity.type != 3) {
                    // In mode 4 a fresh Avatar is built at the entity's current position and
                    // facing. Any other mode drops the sprite and uses a different animation
                    // setup.
                    if (ClientInfo.mode == 4) {
                        entity.sprite = new Avatar(entity.objectId,
                                entity.posX, entity.posY, 0, (byte) entity.facing);
                        entity.setAnimation(4, 3);
                        entity.animFrame = 100;
                        entity.animId = 4;
                    } else {
                        entity.sprite = null;
                        entity.setAnimation(7, 7);
                        entity.animFrame = 26;
                    }
                    entity.unitClass = pkt.input().readByte();
                    // This byte is read and thrown away so that the reads after it stay in step
                    // with the stream.
                    pkt.input().readByte();
                    // The title strings depend on the lookup type from the packet header, not on
                    // the attribute byte stored in entity.type.
                    if (entityType == 2) {
                        entity.titleText = pkt.input().readUTF();
                        entity.subtitleText = pkt.input().readUTF();
                    }
                    // The extra byte is optional. When the packet ends here, entity.extra keeps
                    // its earlier value.
                    if (pkt.input().available() > 0) {
                        entity.extra = pkt.input().readByte();
                    }
                    // Mode 3 asks the network layer to spawn this ID and then refreshes the
                    // entity.
                    if (ClientInfo.mode == 3) {
                        Network.instance().requestSpawn(entityId);
                        entity.refresh();
                    }
                    // In view mode 1 every player's slot is renumbered by kind. For example,
                    // players of kinds 1, 2, 1, 2, 1 in list order get slots 0, 0, 1, 1, 2.
                    // Players of other kinds keep their slot.
                    if (GameScreen.viewMode == 1) {
                        byte sideA = 0;
                        byte sideB = 0;
                        for (int i = 0; i < GameScreen.players.size(); i++) {
                            final Player3 p = (Player3) GameScreen.players.get(i);
                            if (p.kind == 1) {
                                p.slot = sideA;
                                sideA++;
                            } else if (p.kind == 2) {
                                p.slot = sideB;
                                sideB++;
                            }
                        }
                        // The first update that arrives after the screen is ready with no focus
                        // unit makes this entity the focus.
                        if (GameScreen.isReady && GameScreen.focusUnit == null) {
                            GameScreen.focusUnit = entity;
                        }
                    }
                } else {
                    // Status 3 is turned into -1 before it reaches setMode. Other values pass
                    // through unchanged.
                    if (statusFlags == 3) {
                        statusFlags = -1;
                    }
                    entity.layer = 4;
                    // Type 3 goes down to layer 2, while type 2 stays at layer 4.
                    if (entity.type == 3) {
                        entity.layer = 2;
                    }
                    entity.offsetX = pkt.input().readShort();
                    final byte rank = pkt.input().readByte();
                    final short heightOffset = pkt.input().readShort();
                    final byte suit = pkt.input().readByte();
                    entity.setAnimation(2, 2);
                    // The suit byte replaces the faction that was read near the start of the
                    // packet.
                    entity.faction = suit;
                    entity.offsetY = heightOffset;
                    entity.setRank(rank);
                    if (ClientInfo.mode == 4) {
                        entity.sprite = new Avatar(entity.objectId,
                                entity.posX, entity.posY, 0, (byte) entity.facing);
                        entity.animId = 4;
                    }
                }
                // These run after both branches, so setMode sees any remapped status value and
                // updateName sees the new displayName.
                entity.isInitialized = true;
                entity.setMode(statusFlags);
                entity.updateName();
                short frameA = -1;
                short frameB = -1;
                short frameC = -1;
                // trailing fields are optional; a missing one stays -1
                try {
                    frameA = pkt.input().readShort();
                } catch (Exception ex) {
                }
                // Each setter is called even when its read failed, so it gets -1. For example, a
                // packet that ends after two trailing shorts gives setLevelC the value -1.
                entity.setLevelA(frameA);
                try {
                    frameB = pkt.input().readShort();
                } catch (Exception ex) {
                }
                entity.setLevelB(frameB);
                try {
                    frameC = pkt.input().readShort();
                } catch (Exception ex) {
                }
                entity.setLevelC(frameC);
            }
        } catch (Exception e) {
            // The error is printed, and fields assigned before the failing read keep their new
            // values.
            e.printStackTrace();
        }
    }

    /**
     * Handles a creature event. Ignores the local player and creatures already
     * handled; while the game is frozen only marks the spawn as done, otherwise
     * acts on the event code.
     *
     * @param pkt the server packet containing event data
     */
    public static void handleCreatureEvent(final Packet pkt) {
        try {
            // A packet that carries only the ID stops at the availability check with no change.
            final short entityId = pkt.input().readShort();
            if (pkt.input().available() == 0) {
                return;
            }
            final byte eventCode = pkt.input().readByte();
            // Events for the local player's own object are dropped before any lookup.
            if (entityId == GameScreen.localPlayer.objectId) {
                return;
            }
            // Only type-0 entities are looked up here.
            Player3 entity = Player3.find(entityId, (byte) 0);
            // The handled flag lets each entity act on one event. While the flag stays set, later
            // events for it return here.
            if (entity == null || entity.handled) {
                return;
            }
            // The flag is set before the frozen check, so a frozen game uses up the event as well.
            entity.handled = true;
            // While frozen, only the spawn is marked done. No action is set and no effect is
            // shown.
            if (Game.frozen) {
                GameScreen.markSpawnDone(entityId, (byte) 0);
                return;
            }
            switch (eventCode) {
                case 1:
                    // Event 1 sets action 8 and adds an effect only when skills are allowed.
                    entity.action = 8;
                    if (GameScreen.allowSkill) {
                        GameScreen.addEffectSimple((short) 31, 0,
                                entity.posX, entity.posY, (byte) entity.facing, null);
                    }
                    return;
                case 2:
                    // Event 2 within 100 units of either map edge sends the entity toward that
                    // edge. For example, with width 1000 and posX 950, posX is greater than 900,
                    // so destX becomes 1000. Elsewhere an effect is shown at half the entity's
                    // height.
                    if (entity.posX < 100) {
                        entity.action = 10;
                        entity.destX = 0;
                        return;
                    }
                    if (entity.posX > Game.tileMap.width - 100) {
                        entity.action = 10;
                        entity.destX = Game.tileMap.width;
                        return;
                    }
                    GameScreen.addEffectSimple((short) 80, 0,
                            entity.posX, entity.posY - entity.height / 2,
                            (byte) entity.facing, null);
                    return;
                case 3:
                    // Types 2 and 3 take action 80 with no boat or rule search.
                    if (entity.type == 2 || entity.type == 3) {
                        entity.action = 80;
                        return;
                    }
                    // The search looks for a boat whose objectId matches the entity. For that boat
                    // it looks for a rule row whose column 0 equals the current map ID, and uses
                    // column 2 minus 1, the boat's X and column 4. The rule rows come from command
                    // 13.
                    for (int i = 0; i < GameScreen.boats.size(); i++) {
                        final Avatar boat = (Avatar) GameScreen.boats.get(i);
                        if (boat.objectId == entity.objectId) {
                            for (int j = 0; j < ClientInfo.rules.length; j++) {
                                if (ClientInfo.rules[j][0] == Game.tileMap.mapId) {
                                    entity.action = 80;
                                    entity.setAction(
                                            (byte) (ClientInfo.rules[j][2] - 1),
                                            boat.posX, ClientInfo.rules[j][4]);
                                    return;
                                }
                            }
                            // A matching boat with no rule for this map ends the search and falls
                            // through to the effect.
                            break;
                        }
                    }
                    GameScreen.addEffectSimple((short) 80, 0,
                            entity.posX, entity.posY - entity.height / 2,
                            (byte) entity.facing, null);
                    return;
                default:
                    // Any other event code only shows the effect at mid-height.
                    GameScreen.addEffectSimple((short) 80, 0,
                            entity.posX, entity.posY - entity.height / 2,
                            (byte) entity.facing, null);
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches a server data packet by its command byte: loads data tables
     * (storing the raw bytes under their key through DataChecksum.record),
     * fills lookup arrays and string tables, syncs the clock and sets client flags.
     *
     * @param pkt the server packet
     */
    public final void handleServerCommand(final Packet pkt) {
        try {
            // The command byte picks the branch, and unknown codes are ignored. Every branch reads
            // its payload straight after this byte.
            final byte command = pkt.input().readByte();
            switch (command) {
                case 2: {
                    try {
                        // The buffer is sized to the bytes still unread, so this command takes up
                        // the whole rest of the packet.
                        final byte[] compressed = new byte[pkt.input().available()];
                        pkt.input().read(compressed);
                        final ByteArrayInputStream bis = new ByteArrayInputStream(compressed);
                        final DataInputStream dis = new DataInputStream(bis);
                        // Parsing happens before recording. If the loader throws, the bytes are
                        // not recorded, and this command prints the error.
                        Item.loadAttributes(dis, true);
                        // The raw bytes are recorded under their key only after a successful
                        // parse. The other table commands follow the same order.
                        DataChecksum.record(compressed, "dataAttri");
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                case 3: {
                    loadItemList(pkt);
                    break;
                }
                case 4: {
                    // The count is a signed byte, so at most 127 entries fit. A value of 128 or
                    // more reads as negative, the array allocation throws, and the outer catch
                    // ends the command.
                    final byte count = pkt.input().readByte();
                    // The array is replaced, not extended, so earlier contents are discarded.
                    ClientInfo.dataBytes = new byte[count];
                    for (int i = 0; i < count; i++) {
                        ClientInfo.dataBytes[i] = pkt.input().readByte();
                    }
                    break;
                }
                case 5: {
                    loadCharPartData(pkt);
                    break;
                }
                case 6: {
                    try {
                        final byte[] data = new byte[pkt.input().available()];
                        pkt.input().read(data);
                        final ByteArrayInputStream bis = new ByteArrayInputStream(data);
                        final DataInputStream dis = new DataInputStream(bis);
                        // Same read-all, parse, record order as command 2, but a failure here is
                        // swallowed without a trace.
                        ClientInfo.loadNameMap(dis, true);
                        DataChecksum.record(data, "dataNameMap");
                        break;
                    } catch (Exception e) {
                        // soft catch
                    }
                    break;
                }
                case 7: {
                    try {
                        final byte[] data = new byte[pkt.input().available()];
                        pkt.input().read(data);
                        final ByteArrayInputStream bis = new ByteArrayInputStream(data);
                        final DataInputStream dis = new DataInputStream(bis);
                        Task.loadPotionQuests(dis, true);
                        DataChecksum.record(data, "dataNamePotionquest");
                        break;
                    } catch (Exception e) {
                        // soft catch
                    }
                    break;
                }
                case 8: {
                    // Three shorts are stored in order into the TextScreen values.
                    TextScreen.valueA = pkt.input().readShort();
                    TextScreen.valueB = pkt.input().readShort();
                    TextScreen.valueC = pkt.input().readShort();
                    break;
                }
                case 9: {
                    try {
                        final byte[] data = new byte[pkt.input().available()];
                        pkt.input().read(data);
                        final ByteArrayInputStream bis = new ByteArrayInputStream(data);
                        final DataInputStream dis = new DataInputStream(bis);
                        ClientInfo.loadItemMap(dis, true);
                        DataChecksum.record(data, "dataItemMap");
                        break;
                    } catch (Exception e) {
                        // soft catch
                    }
                    break;
                }
                case 10: {
                    final byte count = pkt.input().readByte();
                    // Replaces the ID list with count shorts.
                    ClientInfo.ids = new short[count];
                    for (int i = 0; i < count; i++) {
                        ClientInfo.ids[i] = pkt.input().readShort();
                    }
                    break;
                }
                case 11: {
                    final byte count = pkt.input().readByte();
                    // Each entry is a fixed sequence of grade, name, category, visual, cost, class
                    // and requirement, and is stored under its own key as a string.
                    for (int i = 0; i < count; i++) {
                        final byte grade = pkt.input().readByte();
                        final String name = pkt.input().readUTF();
                        final byte category = pkt.input().readByte();
                        final byte visual = pkt.input().readByte();
                        final int cost = pkt.input().readInt();
                        final short itemClass = pkt.input().readShort();
                        final byte req = pkt.input().readByte();
                        final Item item = new ItemTemplate(grade, name, category,
                                visual, cost, itemClass, req);
                        Item.registry.put("" + item.key, item);
                    }
                    // Network.ready is set only after every entry has been read. A failed read
                    // part way leaves it unset, but the entries already stored remain.
                    Network.ready = true;
                    break;
                }
                case 12: {
                    try {
                        final byte[] data = new byte[pkt.input().available()];
                        pkt.input().read(data);
                        final ByteArrayInputStream bis = new ByteArrayInputStream(data);
                        final DataInputStream dis = new DataInputStream(bis);
                        UpgradeSaveData.load(dis, true);
                        DataChecksum.record(data, "dataUpgradeSave");
                        break;
                    } catch (Exception e) {
                        // soft catch
                    }
                    break;
                }
                case 13: {
                    final byte count = pkt.input().readByte();
                    // Each rule row is exactly six shorts. handleCreatureEvent reads columns 0, 2
                    // and 4 of these rows.
                    ClientInfo.rules = new short[count][];
                    for (int i = 0; i < count; i++) {
                        ClientInfo.rules[i] = new short[6];
                        for (int j = 0; j < ClientInfo.rules[i].length; j++) {
                            ClientInfo.rules[i][j] = pkt.input().readShort();
                        }
                    }
                    break;
                }
                case 15: {
                    try {
                        final byte[] data = new byte[pkt.input().available()];
                        pkt.input().read(data);
                        final ByteArrayInputStream bis = new ByteArrayInputStream(data);
                        final DataInputStream dis = new DataInputStream(bis);
                        // Monster data follows the command 2 pattern, with the error printed on
                        // failure.
                        MonsterData.load(dis, true);
                        DataChecksum.record(data, "dataMon");
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                case 17: {
                    final long serverTime = pkt.input().readLong();
                    // The offset is server time minus local time. For example, server 5000 and
                    // local 4200 give 800.
                    Game.clockOffset = serverTime - Game.localTime;
                    break;
                }
                case 18: {
                    // Commands 18 and 25 share the potion loader and differ only by type. Type 8
                    // is recorded as clan potion data.
                    loadPotionData(pkt, (byte) 8);
                    break;
                }
                case 19: {
                    // Two lists follow one after the other, each with its own count byte.
                    final byte countA = pkt.input().readByte();
                    MenuController.slotsA = new short[countA];
                    for (int i = 0; i < countA; i++) {
                        MenuController.slotsA[i] = pkt.input().readShort();
                    }
                    final byte countB = pkt.input().readByte();
                    MenuController.slotsB = new short[countB];
                    for (int i = 0; i < countB; i++) {
                        MenuController.slotsB[i] = pkt.input().readShort();
                    }
                    break;
                }
                case 21: {
                    // Mode 0 sets the scroll offset to 0 and any other mode sets 12. Both then
                    // reset and refresh the battle state.
                    final byte mode = pkt.input().readByte();
                    if (mode == 0) {
                        GameScreen.scrollOffset = 0;
                        BattleState.reset();
                    } else {
                        GameScreen.scrollOffset = 12;
                        BattleState.reset();
                    }
                    BattleState.refresh();
                    break;
                }
                case 22: {
                    // Flag 1 enables rally and flag 2 enables trade, while flag 0 disables skills.
                    // Other values change nothing, and no flag here is ever turned back.
                    final byte flag = pkt.input().readByte();
                    if (flag == 1) {
                        GameScreen.allowRally = true;
                    } else if (flag == 0) {
                        GameScreen.allowSkill = false;
                    } else if (flag == 2) {
                        GameScreen.allowTrade = true;
                    }
                    break;
                }
                case 23: {
                    loadCharPartData(pkt);
                    break;
                }
                case 25: {
                    loadPotionData(pkt, (byte) 4);
                    break;
                }
                case 26: {
                    // The connected flag is set before the strings are read, so it stays set even
                    // if reading fails.
                    Network.connected = true;
                    final byte count = pkt.input().readByte();
                    for (int i = 0; i < count; i++) {
                        final String text = pkt.input().readUTF();
                        // Keys are the entry index as a string, "0", "1" and so on, so each later
                        // entry replaces the one stored under the same index.
                        Item.textTable.put("" + i, text);
                    }
                    break;
                }
                case 27: {
                    // Only 1 turns skipping on. Any other value turns it off.
                    final byte flag = pkt.input().readByte();
                    if (flag == 1) {
                        GameScreen.isSkipping = true;
                    } else {
                        GameScreen.isSkipping = false;
                    }
                    break;
                }
                case 28: {
                    // Commands 28 and 29 both go to the fixed loader, which always loads and
                    // records type 4.
                    loadPotionDataFixed(pkt, (byte) 4);
                    break;
                }
                case 29: {
                    loadPotionDataFixed(pkt, (byte) 4);
                    break;
                }
                case 30: {
                    final byte count = pkt.input().readByte();
                    // The string lines are replaced with exactly count strings.
                    Strings.lines = new String[count];
                    for (int i = 0; i < count; i++) {
                        Strings.lines[i] = pkt.input().readUTF();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        } catch (Exception e) {
            // soft catch
        }
    }

    /**
     * Loads character part data from the rest of the packet and records the
     * raw bytes under the key "dataCharPart". Errors are ignored.
     *
     * @param pkt raw network packet carrying the data payload
     */
    private static void loadCharPartData(final Packet pkt) {
        // Shared by commands 5 and 23: it takes all remaining bytes, parses them and records them
        // only after a successful load.
        try {
            final byte[] data = new byte[pkt.input().available()];
            pkt.input().read(data);
            final ByteArrayInputStream bis = new ByteArrayInputStream(data);
            final DataInputStream dis = new DataInputStream(bis);
            CharPartData.load(dis, 1);
            DataChecksum.record(data, "dataCharPart");
        } catch (Exception e) {
        }
    }

    /**
     * Loads potion definitions of the given type from the rest of the packet.
     * For type 4 the raw bytes are recorded under "dataPotion", for type 8
     * under "dataPotionClan".
     *
     * @param container source packet with binary stream data
     * @param type potion data type
     */
    private static void loadPotionData(final Packet container, final byte type) {
        try {
            final byte[] data = new byte[container.input().available()];
            container.input().read(data);
            final ByteArrayInputStream bis = new ByteArrayInputStream(data);
            final DataInputStream dis = new DataInputStream(bis);
            ItemTemplate2.loadPotions(dis, true, type);
            // Types other than 4 and 8 are loaded but not recorded.
            if (type == 4) {
                DataChecksum.record(data, "dataPotion");
            }
            if (type == 8) {
                DataChecksum.record(data, "dataPotionClan");
            }
        } catch (Exception e) {
            // Soft catch
        }
    }

    /**
     * Loads potion definitions as type 4, whatever the variant, and records
     * the raw bytes under "dataPotion". Errors are ignored.
     *
     * @param container packet containing encoded potion data in stream
     * @param variant not used
     */
    private static void loadPotionDataFixed(final Packet container, final byte variant) {
        try {
            final byte[] data = new byte[container.input().available()];
            container.input().read(data);
            final ByteArrayInputStream bis = new ByteArrayInputStream(data);
            final DataInputStream dis = new DataInputStream(bis);
            // Always type 4, so the recorded key is always "dataPotion".
            ItemTemplate2.loadPotions(dis, true, (byte) 4);
            DataChecksum.record(data, "dataPotion");
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the skill list from the packet: reads each entry, numbers them
     * in order, compacts the list, sends a request, then sets the pending flag
     * when any entry has equipSlot -1 and either its kind is not 3 or the clock
     * is before the deadline.
     *
     * @param pkt the packet containing the list data
     */
    private void loadItemList(final Packet pkt) {
        try {
            // The counter starts again at 0, so order values are numbered afresh for each list.
            lastSlot = 0;
            // The list is cleared before any read, so a failure part way leaves only the entries
            // read so far.
            Player2.vecListSkill.clear();
            final byte count = pkt.input().readByte();
            for (int i = 0; i < count; i++) {
                // A null entry is skipped and does not use up an order number. For example, if
                // entry 1 of three is null, the others get orders 0 and 1.
                final Item item = readItem(pkt);
                if (item != null) {
                    item.order = lastSlot;
                    Player2.vecListSkill.add(item);
                    lastSlot++;
                }
            }
            // The compacted list replaces the original. Order values were assigned before
            // compaction.
            Player2.vecListSkill = Item.compact(Player2.vecListSkill);
            final Network net = Network.instance();
            // The request goes out only after the list is rebuilt.
            net.send((byte) 0, (byte) 0, null);
            // The pending flag is worked out again from the new list. An unequipped entry of kind
            // 3 counts only while Clock.time is before the deadline, and any other unequipped
            // entry always counts.
            Player2.hasPending = false;
            for (int i = 0; i < Player2.vecListSkill.size(); i++) {
                final SkillItem it = (SkillItem) Player2.vecListSkill.get(i);
                if (it.equipSlot == -1) {
                    if (it.kind != 3 || Clock.time < Player2.deadline) {
                        Player2.hasPending = true;
                        break;
                    }
                }
            }
            Player2.reloadSkills();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a single list entry with its drop list from the packet.
     *
     * @param pkt the packet to read the item data from
     * @return the parsed item, or what was built of it before an error
     */
    private static SkillItem readItem(final Packet pkt) {
        // Stays null if a read fails before the constructor, and the caller then skips the entry.
        SkillItem item = null;
        try {
            short itemId = pkt.input().readShort();
            short itemGrade = pkt.input().readShort();
            short itemTier = pkt.input().readShort();
            byte itemKind = pkt.input().readByte();
            byte itemFlags = pkt.input().readByte();
            String itemName = pkt.input().readUTF();
            short itemCost = pkt.input().readShort();
            short itemQty = pkt.input().readShort();
            // The last constructor argument is always 0 here.
            item = new SkillItem(
                itemId, itemGrade, itemTier, itemKind, itemFlags,
                itemName, itemCost, itemQty, (short) 0
            );
            // The setup fields are read after construction, so a failure from here on still
            // returns a partly set item.
            byte setupFlags = pkt.input().readByte();
            short setupParam = pkt.input().readShort();
            int setupValue = pkt.input().readInt();
            short setupCode = pkt.input().readShort();
            int levelLimit = pkt.input().readInt();
            byte equipSlot = pkt.input().readByte();
            String portraitId = pkt.input().readUTF();
            byte resetFlag = pkt.input().readByte();
            short extraLevel = pkt.input().readShort();
            byte extendedTier = pkt.input().readByte();
            item.setup(
                setupFlags, setupParam, setupValue, setupCode,
                levelLimit, equipSlot, portraitId, resetFlag,
                extraLevel, extendedTier
            );
            // Drops are cleared and then refilled from dropCount pairs, each an ID byte followed
            // by a quantity short.
            item.drops.clear();
            final byte dropCount = pkt.input().readByte();
            for (int j = 0; j < dropCount; j++) {
                final byte dropId = pkt.input().readByte();
                final short dropQty = pkt.input().readShort();
                Drop2 drop = new Drop2(dropId, dropQty);
                item.drops.add(drop);
            }
            item.extraCount = pkt.input().readByte();
            // When extraCount is positive, two shorts follow. They are read only to keep the
            // stream aligned.
            if (item.extraCount > 0) {
                pkt.input().readShort();
                pkt.input().readShort();
            }
            item.gradeA = pkt.input().readByte();
            item.gradeB = pkt.input().readByte();
        } catch (Exception e) {
            // The error is printed, and whatever item was built so far is returned.
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Creates a monster from the packet and adds it to the scene. Marks an
     * existing type-1 entity with the same ID as handled, appends the rank to
     * the name when one is sent, and marks the unit dead at once when it is
     * alive without HP.
     *
     * @param pkt the new entity's data
     */
    public static void addNewEntity(final Packet pkt) {
        try {
            // With the camera disabled, nothing is read and no monster is created.
            if (!CameraState.enabled) {
                return;
            }
            final short entityId = pkt.input().readShort();
            final short templateId = pkt.input().readShort();
            // An existing type-1 entity with this ID is flagged as handled before the new monster
            // is built.
            final Player3 linkedEntity = Player3.find(entityId, (byte) 1);
            if (linkedEntity != null) {
                linkedEntity.handled = true;
            }
            // The two shorts read inline are passed in the order they appear in the packet,
            // because Java evaluates arguments left to right. A null result leaves the rest
            // unread.
            final Player3 unit = Monster.create(entityId, pkt.input().readShort(), pkt.input().readShort(), templateId);
            if (unit == null) {
                return;
            }
            unit.level = pkt.input().readShort();
            // Here HP comes before max HP, the opposite of the order in the creature update
            // packet.
            unit.hp = pkt.input().readInt();
            unit.maxHp = pkt.input().readInt();
            final short respawnTicks = pkt.input().readShort();
            // The respawn ticks value is kept in a Coord whose first part is always -1.
            unit.coord = new Coord((short) -1, respawnTicks);
            unit.ownerId = pkt.input().readShort();
            unit.moveMode = pkt.input().readByte();
            unit.isInitialized = true;
            // The rank byte is optional. A positive rank appends the separator and the number, so
            // rank 3 gives the name, then the separator, then 3.
            if (pkt.input().available() > 0) {
                unit.rank = pkt.input().readByte();
                if (unit.rank > 0) {
                    unit.displayName = unit.displayName + Strings.separator + unit.rank;
                    unit.updateName();
                }
            }
            // The unit is added to the scene before the effect and the death check, so both act on
            // a unit already on the scene.
            GameScreen.addUnit(unit);
            if (unit.pendingEffects > 0) {
                GameScreen.addEffectFull(
                    (short) 32, 0, unit.posX, unit.posY,
                    unit.objectId, unit.side, (byte) unit.animState, null);
            }
            // A living unit that arrives with zero or less HP is marked dead at once, with its
            // death timer at 0.
            if (unit.isAlive() && unit.hp <= 0) {
                unit.isDead = true;
                unit.deathTimer = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds an incoming packet to the firing objects queue. While the game is
     * frozen and more than 20 entries are queued, the entry at index 1 is removed.
     *
     * @param pkt the packet to enqueue
     */
    public static void enqueueEvent(final Packet pkt) {
        try {
            // With the camera disabled, the packet is dropped.
            if (!CameraState.enabled) {
                return;
            }
            // While frozen, once the queue holds more than 20 entries, one is removed from index 1
            // before each add, so index 0 stays and the size stays at 21. For example, 21 entries
            // become 20 and then 21 again.
            if (Game.frozen && GameScreen.firingObjects.size() > 20) {
                GameScreen.firingObjects.remove(1);
            }
            // The queued marker is set before the packet enters the queue.
            pkt.queued = 1;
            GameScreen.firingObjects.add(pkt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops a monster: updates its state when it is in state 4 (unless it has
     * no owner), resets its current action and clears target and path.
     *
     * @param pkt the packet containing the entity identifier
     */
    public static void removeEntity(final Packet pkt) {
        try {
            final short entityId = pkt.input().readShort();
            // The type-1 lookup result is cast to Monster.
            final Monster entity = (Monster) Player3.find(entityId, (byte) 1);
            if (entity == null || entity.isGone()) {
                return;
            }
            // In state 4, a unit without an owner, meaning a negative ownerId, is left exactly as
            // it is. An owned one gets its stats updated and then continues to the clearing steps.
            if (entity.state == 4) {
                if (entity.ownerId < 0) {
                    return;
                }
                entity.updateStats();
            }
            // The action is reset only when one exists. Target and path are always cleared.
            if (entity.currentAction != null) {
                entity.resetAction();
            }
            entity.hasTarget = false;
            entity.targetRef = null;
            entity.currentPath = null;
        } catch (Exception e) {
        }
    }

    /**
     * Reads target and attacker references. Stores the sent value on a type-0
     * target, then, if the attacker still has HP, sets its HP to 0 and makes
     * the target its target.
     *
     * @param pkt the incoming event
     */
    public static void updateTargetLink(final Packet pkt) {
        try {
            // The layout is target ID and type, then attacker ID and type, then a level short, all
            // read before any lookup.
            final short targetId = pkt.input().readShort();
            final byte targetType = pkt.input().readByte();
            final short attackerId = pkt.input().readShort();
            final byte attackerType = pkt.input().readByte();
            final short level = pkt.input().readShort();
            final Player3 attacker = Player3.find(attackerId, attackerType);
            final Player3 target = Player3.find(targetId, targetType);
            // The level is stored only on a type-0 target that exists and is not gone.
            if (targetType == 0 && target != null && !target.isGone()) {
                target.extraData = level;
            }
            if (attacker == null || attacker.isGone()) {
                return;
            }
            // An attacker already at zero HP is left alone, so the link is applied once for each
            // attacker.
            if (attacker.hp <= 0) {
                return;
            }
            // The attacker's HP is set to 0 and its target is set to the found target, which may
            // be null.
            attacker.hp = 0;
            attacker.setTarget(target);
            if (attacker == GameScreen.localPlayer || attacker.side == 0 && MathUtil.random(3) == 0) {
                if (attacker.unitClass == 4) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets an entity's maximum HP and MP from the packet and updates its stats.
     *
     * @param pkt the broadcast packet
     */
    public static void updateEntityPosition(final Packet pkt) {
        try {
            final short entityId = pkt.input().readShort();
            final byte entityType = pkt.input().readByte();
            final Player3 entity = Player3.find(entityId, entityType);
            if (entity == null || entity.isGone()) {
                return;
            }
            // Max HP is read before max MP, and the stats are updated only after both are set.
            entity.maxHp = pkt.input().readInt();
            entity.maxMp = pkt.input().readInt();
            entity.updateStats();
        } catch (Exception e) {
        }
    }

    /**
     * Handles an experience award. Stores the sent value in xpA at level 100,
     * else in xpB, shows a floating "xp" text (for the local player only while
     * frozen) and, for the watching local player, a "+Xp: " notice.
     *
     * @param pkt the server packet
     */
    public static void handleExpGain(final Packet pkt) {
        try {
            final short entityId = pkt.input().readShort();
            final Player3 entity = Player3.find(entityId, (byte) 0);
            if (entity == null || entity.isGone()) {
                return;
            }
            // The short is read in either branch, so the layout stays the same. Level 100 chooses
            // xpA and any other level chooses xpB.
            if (entity.level == 100) {
                entity.xpA = pkt.input().readShort();
            } else {
                entity.xpB = pkt.input().readShort();
            }
            // The gained amount follows as an int after the short.
            final int xpGained = pkt.input().readInt();
            // While frozen, the floating text appears only for the local player. Otherwise it
            // appears for any entity.
            if (!Game.frozen || entity == GameScreen.localPlayer) {
                GameScreen.addMessage(
                    "" + xpGained + "xp",
                    entity.posX, entity.posY - entity.height,
                    (byte) 1
                );
            }
            // The notice appears only when the entity is the local player and watching is on.
            if (entity == GameScreen.localPlayer && GameScreen.isWatching) {
                String msg = "" + xpGained;
                Game.notifier.show(Strings.caption, "+Xp: ", msg, (byte) 1, false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles a skill experience award: shows a floating "xp" text (for the
     * local player only while frozen) and, for the watching local player,
     * a "+XpSkill: " notice.
     *
     * @param pkt the inbound packet containing entity and experience data
     */
    public static void handleSkillExpGain(final Packet pkt) {
        try {
            final short entityId = pkt.input().readShort();
            final Player3 entity = Player3.find(entityId, (byte) 0);
            if (entity == null || entity.isGone()) {
                return;
            }
            // Unlike the plain experience packet, no short comes before the gained int, and the
            // floating text uses style 24 instead of 1.
            final int epGained = pkt.input().readInt();
            if (!Game.frozen || entity == GameScreen.localPlayer) {
                GameScreen.addMessage(
                    "" + epGained + "xp",
                    entity.posX, entity.posY - entity.height,
                    (byte) 24
                );
            }
            if (entity == GameScreen.localPlayer && GameScreen.isWatching) {
                String msg = "" + epGained;
                Game.notifier.show(Strings.caption, "+XpSkill: ", msg, (byte) 1, false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores two integer values from the packet in the client info.
     *
     * @param pkt the packet containing the values
     */
    public static void setRangeBounds(final Packet pkt) {
        try {
            // Read in order: if the second read fails, offsetA has already been updated.
            ClientInfo.offsetA = pkt.input().readInt();
            ClientInfo.offsetB = pkt.input().readInt();
        } catch (Exception e) {
        }
    }

}
