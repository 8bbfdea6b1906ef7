/*
 * Decodes server packets for a game client by reading fields in a fixed wire order from each
 * packet's reader and writing them into characters, global data tables and screen state.
 * loadDataPacket switches on a leading type byte. Small tables are parsed inline. Bulk tables are
 * copied into a byte array, parsed from an in-memory stream and saved with DataChecksum under a
 * string key. Character handlers look up their target through Character.findById by id and object
 * type, and most return quietly when it is missing or input-locked. Each handler catches its own
 * exceptions, so a malformed packet is printed or dropped and never reaches the caller.
 */
package game4;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ServerPacketHandler extends BaseHandler {
    public short flags = 0;
    /**
     * Running index handed to each item accepted by loadItemList; it is reset to zero at the start
     * of every list and advanced only for non-null items, so indices stay contiguous.
     */
    private static short nextItemId;
    private static short lastId;
    public static int pendingCount;
    public static short cursor;
    public static ImageLoader[] cachedEntries;
    public static byte flag;
    public static int count;
    public static byte phase;

    /**
     * Reads a character's appearance and stats and applies them to a character that already
     * exists. The reads must stay in this exact order because each one advances the shared packet
     * reader.
     */
    public final void applyCharData(Packet packet) {
        try {
            short charId = packet.reader().readShort();
            byte objectType = packet.reader().readByte();
            Character character;
            // When no character matches the id and object type, the rest of the packet is left
            // unread and nothing changes.
            if ((character = Character.findById((int)charId, objectType)) != null) {
                byte charType = packet.reader().readByte();
                // For character types 2 and 3, this body style is overwritten by a second
                // body-style byte read further on.
                character.bodyStyle = packet.reader().readByte();
                character.hairStyle = packet.reader().readByte();
                byte direction = packet.reader().readByte();
                character.team = packet.reader().readByte();
                character.displayName = packet.reader().readUTF();
                // charType is read before bodyStyle on the wire but is stored only here; the read
                // order follows the packet layout, not the assignment order.
                character.charType = charType;
                character.level = packet.reader().readShort();
                character.maxHp = packet.reader().readInt();
                character.hp = packet.reader().readInt();
                character.rank = packet.reader().readShort();
                character.points = packet.reader().readInt();
                character.classId = packet.reader().readByte();
                // Type 1 gets four layers here; types 2 and 3 set their own layer count in the
                // branch below.
                if (character.charType == 1) {
                    character.layerCount = 4;
                }
                // A character that arrives with zero or negative hp is killed with no killer and
                // flagged dead; any living one has its state reset to 0.
                if (character.hp <= 0) {
                    character.die((Character)null);
                    character.dead = true;
                } else {
                    character.state = 0;
                }
                if (character.charType == 2 || character.charType == 3) {
                    // For types 2 and 3, a wire direction of 3 becomes -1 before setDirection is
                    // called after the branches.
                    if (direction == 3) {
                        direction = -1;
                    }
                    // Type 2 keeps four layers, and type 3 lowers the count to two.
                    character.layerCount = 4;
                    if (character.charType == 3) {
                        character.layerCount = 2;
                    }
                    // These four fields (template id, variant, owner id, body style) exist in the
                    // packet only for types 2 and 3, so other types never read them.
                    character.templateId = packet.reader().readShort();
                    byte variant = packet.reader().readByte();
                    short ownerId = packet.reader().readShort();
                    byte bodyStyle = packet.reader().readByte();
                    character.setFrameSize(2, 2);
                    character.bodyStyle = bodyStyle;
                    character.ownerId = ownerId;
                    character.setVariant(variant);
                    // In game mode 4, types 2 and 3 get a Pet mount created at the character's
                    // position and facing.
                    if (GameData.gameMode == 4) {
                        character.mount = new Pet(character.id, character.posX, character.posY, 0, (byte)character.facing);
                        character.flySpeed = 4;
                    }
                } else {
                    // Other types in mode 4 get a mount, a 4x3 frame and move speed 100. In any
                    // other mode they get no mount, a 7x7 frame and move speed 26.
                    if (GameData.gameMode == 4) {
                        character.mount = new Pet(character.id, character.posX, character.posY, 0, (byte)character.facing);
                        character.setFrameSize(4, 3);
                        character.moveSpeed = 100;
                        character.flySpeed = 4;
                    } else {
                        character.mount = null;
                        character.setFrameSize(7, 7);
                        character.moveSpeed = 26;
                    }
                    character.pkMode = packet.reader().readByte();
                    // This byte is read and dropped only to keep the reader aligned with the
                    // fields that follow.
                    packet.reader().readByte();
                    // Guild name and title are on the wire only when the object type is 2.
                    if (objectType == 2) {
                        character.guildName = packet.reader().readUTF();
                        character.titleText = packet.reader().readUTF();
                    }
                    // The badge byte is optional and is read only if bytes remain, so shorter
                    // packets keep the current badge.
                    if (packet.reader().available() > 0) {
                        character.badge = packet.reader().readByte();
                    }
                    // Game mode 3 additionally asks the server for this character's info and rolls
                    // random stats locally.
                    if (GameData.gameMode == 3) {
                        NetClient.getInstance().requestInfo(charId);
                        character.initRandomStats();
                    }
                    if (GameScreen.viewMode == 1) {
                        // number the members of each team in list order
                        byte teamOneSlot = 0;
                        byte teamTwoSlot = 0;
                        // Every player is renumbered each time a character loads. For example,
                        // teams 1, 2, 1, 0 in list order get slots 0, 0 and 1, and the team-0
                        // player is left unchanged.
                        for (int i = 0; i < GameScreen.players.size(); ++i) {
                            Character other;
                            if ((other = (Character)GameScreen.players.elementAt(i)).team == 1) {
                                other.teamSlot = teamOneSlot++;
                            } else if (other.team == 2) {
                                other.teamSlot = teamTwoSlot++;
                            }
                        }
                        // The camera target is set only when auto-focus is on and no target exists
                        // yet, so the first character loaded in view mode 1 becomes the target.
                        if (GameScreen.autoFocus && GameScreen.cameraTarget == null) {
                            GameScreen.cameraTarget = character;
                        }
                    }
                }
                // Marked as loaded only after every required field has been applied; the three
                // trailing fields below may be absent.
                character.dataLoaded = true;
                character.setDirection(direction);
                character.computeNameWidth();
                // trailing fields are optional; -1 when the packet ends early
                short extra;
                try {
                    // The three optional shorts go in order to updateBubbles, dodge and setEffect,
                    // and each read that throws supplies -1 instead.
                    extra = packet.reader().readShort();
                } catch (Exception ex2) {
                    extra = -1;
                }
                character.updateBubbles(extra);
                try {
                    extra = packet.reader().readShort();
                } catch (Exception ex3) {
                    extra = -1;
                }
                character.dodge(extra);
                try {
                    extra = packet.reader().readShort();
                } catch (Exception ex4) {
                    extra = -1;
                }
                character.setEffect(extra);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a character leaving, with a byte choosing how it exits. The local player and
     * characters already marked removed are skipped.
     */
    public static void applyMobState(Packet packet) {
        try {
            short charId = packet.reader().readShort();
            // The variable first holds the count of remaining bytes; a packet carrying only the id
            // returns here before the mode byte is read.
            int state = packet.reader().available();
            if (state == 0) {
                return;
            }
            state = packet.reader().readByte();
            if (charId == GameScreen.localPlayer.id) {
                return;
            }
            Character character;
            if ((character = Character.findById((int)charId, (byte)0)) == null || character.removed) {
                return;
            }
            // Setting removed before the exit animation means a repeated packet for the same id
            // stops at the check above.
            character.removed = true;
            if (Game.lowSpec) {
                // On low-spec devices the object is removed at once and no exit animation or
                // effect plays.
                GameScreen.removeObject(charId, (byte)0);
                return;
            }
            switch (state) {
                case 2: {
                    // Mode 2 near a map edge walks the character off that edge in action state 10.
                    // For example, with map width 1000, posX 950 is past 900, so the target is x
                    // 1000; away from both edges, effect 80 plays at half the character's height
                    // instead.
                    if (character.posX < 100) {
                        character.actionState = 10;
                        character.targetX = 0;
                        return;
                    }
                    if (character.posX > Game.tileMap.width - 100) {
                        character.actionState = 10;
                        character.targetX = Game.tileMap.width;
                        return;
                    }
                    GameScreen.addEffect((short)80, 0, character.posX, character.posY - character.height / 2, (byte)character.facing, null);
                    return;
                }
                case 1: {
                    // Mode 1 sets action state 8; effect 31 at the feet plays only when effects
                    // are shown.
                    character.actionState = 8;
                    if (GameScreen.showEffects) {
                        GameScreen.addEffect((short)31, 0, character.posX, character.posY, (byte)character.facing, null);
                        return;
                    }
                    return;
                }
                case 3: {
                    // Mode 3 sets action state 80 directly for types 2 and 3. Others must own a
                    // boat whose id matches their own.
                    if (character.charType == 2 || character.charType == 3) {
                        character.actionState = 80;
                        return;
                    }
                    for (int i = 0; i < GameScreen.boats.size(); ++i) {
                        Pet pet;
                        if ((pet = (Pet)GameScreen.boats.elementAt(i)).id == character.id) {
                            for (int route = 0; route < GameData.boatRoutes.length; ++route) {
                                // A route matches when its entry 0 equals the current map id. The
                                // trip then uses entry 2 minus one as its destination, the boat's
                                // x, and entry 4.
                                if (GameData.boatRoutes[route][0] == Game.tileMap.mapId) {
                                    character.actionState = 80;
                                    character.startBoatTrip((byte)(GameData.boatRoutes[route][2] - 1), pet.posX, GameData.boatRoutes[route][4]);
                                    return;
                                }
                            }
                            // A matching boat with no route for this map leaves the loop and falls
                            // through to the generic effect.
                            break;
                        }
                    }
                    GameScreen.addEffect((short)80, 0, character.posX, character.posY - character.height / 2, (byte)character.facing, null);
                    return;
                }
                default: {
                    // Any unrecognised mode byte just plays effect 80 at half height.
                    GameScreen.addEffect((short)80, 0, character.posX, character.posY - character.height / 2, (byte)character.facing, null);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the first byte of a data packet; any exception outside the inner handlers ends
     * the handler after printing its trace.
     */
    public final void loadDataPacket(Packet packet) {
        try {
            byte type = packet.reader().readByte();
            switch (type) {
                case 2: {
                    Packet source = packet;
                    try {
                        // Bulk tables take every remaining byte: they are parsed from an in-memory
                        // copy and the same bytes are saved under the key, here "dataAttri". A
                        // failure inside the inner try is printed without stopping the outer
                        // handler.
                        byte[] data = new byte[source.reader().available()];
                        source.reader().read(data);
                        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
                        Item.load(stream, true);
                        DataChecksum.save(data, "dataAttri");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 10: {
                    // Counts are signed bytes, so a count over 127 arrives negative, and the array
                    // allocation throws into the outer catch.
                    byte count = packet.reader().readByte();
                    GameData.featuredItems = new short[count];
                    for (int i = 0; i < count; ++i) {
                        GameData.featuredItems[i] = packet.reader().readShort();
                    }
                    break;
                }
                case 23: {
                    loadCharPart(packet);
                    break;
                }
                case 13: {
                    byte routeCount = packet.reader().readByte();
                    GameData.boatRoutes = new short[routeCount][];
                    for (int i = 0; i < routeCount; ++i) {
                        // Each boat route has exactly six shorts; applyMobState reads entries 0, 2
                        // and 4.
                        GameData.boatRoutes[i] = new short[6];
                        for (int j = 0; j < GameData.boatRoutes[i].length; ++j) {
                            GameData.boatRoutes[i][j] = packet.reader().readShort();
                        }
                    }
                    break;
                }
                case 19: {
                    // Two length-prefixed short arrays follow each other: upgrade costs first,
                    // then upgrade rates, each with its own count byte.
                    byte size = packet.reader().readByte();
                    Menu.upgradeCosts = new short[size];
                    for (int l = 0; l < size; ++l) {
                        Menu.upgradeCosts[l] = packet.reader().readShort();
                    }
                    size = packet.reader().readByte();
                    Menu.upgradeRates = new short[size];
                    for (int l = 0; l < size; ++l) {
                        Menu.upgradeRates[l] = packet.reader().readShort();
                    }
                    break;
                }
                case 8: {
                    SceneMenu.eventStart = packet.reader().readShort();
                    SceneMenu.eventEnd = packet.reader().readShort();
                    SceneMenu.eventType = packet.reader().readShort();
                    break;
                }
                case 11: {
                    byte count = packet.reader().readByte();
                    for (int i = 0; i < count; ++i) {
                        // Java evaluates the constructor arguments left to right, so these seven
                        // reads follow the wire order. Each record is stored under its key turned
                        // into a string.
                        Item obj = new ItemRecord(packet.reader().readByte(), packet.reader().readUTF(), packet.reader().readByte(), packet.reader().readByte(), packet.reader().readInt(), packet.reader().readShort(), packet.reader().readByte());
                        Item.registry.put(new StringBuffer().append(obj.key).toString(), obj);
                    }
                    NetClient.itemsLoaded = true;
                    break;
                }
                case 26: {
                    // The names flag is set before the table is read, so it stays true even if a
                    // read below fails.
                    NetClient.namesLoaded = true;
                    byte count = packet.reader().readByte();
                    for (int i = 0; i < count; ++i) {
                        String s = packet.reader().readUTF();
                        // Names are keyed by their position as a decimal string: "0", "1", "2" and
                        // so on.
                        Item.nameTable.put(new StringBuffer().append(i).toString(), s);
                    }
                    break;
                }
                case 30: {
                    byte tipCount = packet.reader().readByte();
                    Strings.tips = new String[tipCount];
                    for (int k = 0; k < tipCount; ++k) {
                        Strings.tips[k] = packet.reader().readUTF();
                    }
                    break;
                }
                case 27: {
                    byte value = packet.reader().readByte();
                    // Only the value 1 turns arena mode on; any other value turns it off.
                    if (value == 1) {
                        GameScreen.arenaMode = true;
                        break;
                    }
                    GameScreen.arenaMode = false;
                    break;
                }
                case 21: {
                    byte value = packet.reader().readByte();
                    // A value of 0 gives chat offset 0 and any other value gives 12. Chat state is
                    // reset in both cases and then refreshed.
                    if (value == 0) {
                        GameScreen.chatOffset = 0;
                        ChatState.reset();
                    } else {
                        GameScreen.chatOffset = 12;
                        ChatState.reset();
                    }
                    ChatState.refresh();
                    break;
                }
                case 6: {
                    Packet source = packet;
                    try {
                        byte[] data = new byte[source.reader().available()];
                        source.reader().read(data);
                        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
                        GameData.loadNameMap(stream, true);
                        DataChecksum.save(data, "dataNameMap");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
                case 9: {
                    Packet source = packet;
                    try {
                        byte[] data = new byte[source.reader().available()];
                        source.reader().read(data);
                        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
                        GameData.loadItemMap(stream, true);
                        DataChecksum.save(data, "dataItemMap");
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                    break;
                }
                case 15: {
                    Packet source = packet;
                    try {
                        byte[] data = new byte[source.reader().available()];
                        source.reader().read(data);
                        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
                        ObjectSpec.load(stream, true);
                        DataChecksum.save(data, "dataMon");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 7: {
                    Packet source = packet;
                    try {
                        byte[] data = new byte[source.reader().available()];
                        source.reader().read(data);
                        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
                        Quest.load(stream, true);
                        DataChecksum.save(data, "dataNamePotionquest");
                    } catch (Exception ex3) {
                        ex3.printStackTrace();
                    }
                    break;
                }
                case 12: {
                    Packet source = packet;
                    try {
                        byte[] data = new byte[source.reader().available()];
                        source.reader().read(data);
                        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
                        UpgradeSaveData.load(stream, true);
                        DataChecksum.save(data, "dataUpgradeSave");
                    } catch (Exception ex4) {
                        ex4.printStackTrace();
                    }
                    break;
                }
                case 29: {
                    // Types 29 and 28 both go through loadPotion, which always parses in potion
                    // mode 4.
                    loadPotion(packet, (byte)4);
                    break;
                }
                case 28: {
                    loadPotion(packet, (byte)4);
                    break;
                }
                case 25: {
                    // Type 25 parses potion data in mode 4 and type 18 in mode 8, which changes
                    // the key the bytes are saved under.
                    loadPotionData(packet, (byte)4);
                    break;
                }
                case 18: {
                    loadPotionData(packet, (byte)8);
                    break;
                }
                case 22: {
                    byte value = packet.reader().readByte();
                    // Value 1 starts an event, 0 hides effects and 2 starts a bonus. Nothing here
                    // turns the event or bonus back off, and other values are ignored.
                    if (value == 1) {
                        GameScreen.eventActive = true;
                        break;
                    }
                    if (value == 0) {
                        GameScreen.showEffects = false;
                        break;
                    }
                    if (value == 2) {
                        GameScreen.bonusActive = true;
                        break;
                    }
                    break;
                }
                case 4: {
                    byte count = packet.reader().readByte();
                    GameData.allowedClasses = new byte[count];
                    for (int i = 0; i < count; ++i) {
                        GameData.allowedClasses[i] = packet.reader().readByte();
                    }
                    break;
                }
                case 3: {
                    loadItemList(packet);
                    break;
                }
                case 5: {
                    // Types 5 and 23 both load the same char-part table.
                    loadCharPart(packet);
                    break;
                }
                case 17: {
                    long serverTime = packet.reader().readLong();
                    // The offset is server time minus the client's start time. For example, a
                    // server value of 1,000,500 with a client start of 1,000,000 gives an offset
                    // of 500.
                    Game.serverTimeOffset = serverTime - Game.clientStartTime;
                    break;
                }
            }
            // Type bytes with no case read nothing further and return normally.
            return;
        } catch (Exception ex5) {
            ex5.printStackTrace();
            return;
        }
    }

    /**
     * Consumes the rest of the packet as the char-part table, loads it with mode 1, and saves the
     * same bytes under "dataCharPart".
     */
    private static void loadCharPart(final Packet packet) {
        try {
            final byte[] data = new byte[packet.reader().available()];
            packet.reader().read(data);
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            CharPartData.load(dataInputStream, 1);
            DataChecksum.save(data, "dataCharPart");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses the remaining bytes with the given type. Type 4 saves under "dataPotion" and type 8
     * under "dataPotionClan"; any other type is parsed but not saved.
     */
    private static void loadPotionData(final Packet packet, final byte type) {
        try {
            final byte[] data = new byte[packet.reader().available()];
            packet.reader().read(data);
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            ItemTemplate2.load(dataInputStream, true, type);
            if (type == 4) {
                DataChecksum.save(data, "dataPotion");
            }
            if (type != 8) {
                return;
            }
            DataChecksum.save(data, "dataPotionClan");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The type argument is not used: parsing always uses mode 4 and saving always uses
     * "dataPotion".
     */
    private static void loadPotion(final Packet packet, final byte type) {
        try {
            final byte[] data = new byte[packet.reader().available()];
            packet.reader().read(data);
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            ItemTemplate2.load(dataInputStream, true, (byte)4);
            DataChecksum.save(data, "dataPotion");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the player's skill list with the items in this packet, then recomputes the ghosted
     * flag and the skill slots.
     */
    private void loadItemList(final Packet packet) {
        try {
            ServerPacketHandler.nextItemId = 0;
            Player.skillList.removeAllElements();
            final byte count = packet.reader().readByte();
            for (int i = 0; i < count; ++i) {
                final ItemTemplate template;
                if ((template = readItem(packet)) != null) {
                    // Indices are given in arrival order before the sort below, so after sorting
                    // an item's index no longer matches its list position.
                    template.index = ServerPacketHandler.nextItemId;
                    Player.skillList.addElement(template);
                    ++ServerPacketHandler.nextItemId;
                }
            }
            Player.skillList = Item.sort(Player.skillList);
            // The change is announced after sorting, but before the ghosted flag and skill slots
            // are recomputed.
            NetClient.getInstance().notifyListChanged((byte)0, (byte)0, null);
            Player.ghosted = false;
            for (int i = 0; i < Player.skillList.size(); ++i) {
                final ItemTemplate template;
                // Ghosted becomes true at the first item with slot -1 that is either not type 3,
                // or is type 3 while the clock is still below the player's pvp state.
                if ((template = (ItemTemplate)Player.skillList.elementAt(i)).slot == -1 && (template.type != 3 || Clock.current < Player.pvpState)) {
                    Player.ghosted = true;
                    break;
                }
            }
            Player.loadSkillSlots();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one item record. The result is null only if a read for the constructor throws; a later
     * failure returns the partly filled template.
     */
    private static ItemTemplate readItem(final Packet packet) {
        ItemTemplate template = null;
        try {
            // Constructor and setDetails arguments are read left to right, so their order must
            // match the wire layout.
            template = new ItemTemplate(packet.reader().readShort(), packet.reader().readShort(), packet.reader().readShort(), packet.reader().readByte(), packet.reader().readByte(), packet.reader().readUTF(), packet.reader().readShort(), packet.reader().readShort(), (short)0);
            template.setDetails(packet.reader().readByte(), packet.reader().readShort(), packet.reader().readInt(), packet.reader().readShort(), packet.reader().readInt(), packet.reader().readByte(), packet.reader().readUTF(), packet.reader().readByte(), packet.reader().readShort(), packet.reader().readByte());
            // Old drops are cleared first, so the record's drop count replaces the list rather
            // than adding to it.
            template.drops.removeAllElements();
            for (int dropCount = packet.reader().readByte(), i = 0; i < dropCount; ++i) {
                final Drop2 drop = new Drop2(packet.reader().readByte(), packet.reader().readShort());
                template.drops.addElement(drop);
            }
            template.bonusCount = packet.reader().readByte();
            // When any bonus is present, two shorts follow; they are read and dropped to reach the
            // rarity and quality bytes.
            if (template.bonusCount > 0) {
                packet.reader().readShort();
                packet.reader().readShort();
            }
            template.rarity = packet.reader().readByte();
            template.quality = packet.reader().readByte();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return template;
    }

    /**
     * Spawns or respawns a type-1 object once the camera is ready; packets that arrive earlier are
     * ignored with nothing read.
     */
    public static void applyNewObject(Packet packet) {
        try {
            if (!Camera.ready) {
                return;
            }
            short objectId = packet.reader().readShort();
            short templateId = packet.reader().readShort();
            Character oldObj;
            // An existing object with the same id is only marked removed; the new one is spawned
            // as a separate instance.
            if ((oldObj = Character.findById((int)objectId, (byte)1)) != null) {
                oldObj.removed = true;
            }
            // The local variable now holds the newly spawned object, built from the id, two more
            // shorts and the template id. A null result ends the handler before any stats are
            // read.
            if ((oldObj = ItemInfo.spawn(objectId, packet.reader().readShort(), packet.reader().readShort(), (short)templateId)) == null) {
                return;
            }
            oldObj.level = packet.reader().readShort();
            oldObj.hp = packet.reader().readInt();
            oldObj.maxHp = packet.reader().readInt();
            short actionId = packet.reader().readShort();
            // The action is rebuilt from the wire id, with -1 as its first argument.
            oldObj.currentAction = new Action((short)-1, actionId);
            oldObj.timer = packet.reader().readShort();
            oldObj.aiType = packet.reader().readByte();
            oldObj.dataLoaded = true;
            if (packet.reader().available() > 0) {
                // Rank is optional. A positive rank is added to the name after the rank prefix,
                // and the name width is recomputed to fit.
                oldObj.rank = packet.reader().readByte();
                if (oldObj.rank > 0) {
                    oldObj.displayName = new StringBuffer(String.valueOf(oldObj.displayName)).append(Strings.rankPrefix).append(oldObj.rank).toString();
                    oldObj.computeNameWidth();
                }
            }
            GameScreen.addPlayer(oldObj);
            // The spawn effect is played only after the object has been added to the screen.
            if (oldObj.spawnEffect > 0) {
                GameScreen.addEffect((short)32, 0, oldObj.posX, oldObj.posY, oldObj.id, oldObj.kind, (byte)oldObj.moveDir, null);
            }
            if (!oldObj.isMortal()) {
                return;
            }
            // A mortal object that spawns with no hp is shown as already dead, with its death time
            // set to 0.
            if (oldObj.hp <= 0) {
                oldObj.dead = true;
                oldObj.deathTime = 0L;
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a packet on the screen's list for later processing; nothing is queued until the
     * camera is ready.
     */
    public static void enqueuePacket(final Packet packet) {
        try {
            if (!Camera.ready) {
                return;
            }
            // keep the queue short on low-spec devices
            if (Game.lowSpec && GameScreen.objFires.size() > 20) {
                // Index 1 is removed rather than 0, so the head entry stays. For example, at size
                // 21 one is dropped and the new one added, leaving 21 again.
                GameScreen.objFires.removeElementAt(1);
            }
            // Status 1 is set on each packet as it is queued.
            packet.status = 1;
            GameScreen.objFires.addElement(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops a type-1 object's movement and drops its attack and follow targets; any exception is
     * swallowed without a trace.
     */
    public static void clearMonster(Packet packet) {
        try {
            short monsterId;
            ItemInfo monster;
            if ((monster = (ItemInfo)Character.findById((int)(monsterId = packet.reader().readShort()), (byte)1)) == null) {
                return;
            }
            if (monster.isInputLocked()) {
                return;
            }
            // In state 4, an object with a negative timer is left completely unchanged; otherwise
            // onLeave runs before the targets are cleared.
            if (monster.state == 4) {
                if (monster.timer < 0) {
                    return;
                }
                monster.onLeave();
            }
            if (monster.route != null) {
                monster.canShowName();
            }
            monster.moving = false;
            monster.attackTarget = null;
            monster.followTarget = null;
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Applies a kill: all five fields are read before any lookup, so the reader is fully consumed
     * even when a lookup fails.
     */
    public static void updateTarget(Packet packet) {
        try {
            short attackerId = packet.reader().readShort();
            byte attackerType = packet.reader().readByte();
            short targetId = packet.reader().readShort();
            byte targetType = packet.reader().readByte();
            short lastTargetId = packet.reader().readShort();
            Character target = Character.findById((int)targetId, targetType);
            Character attacker = Character.findById((int)attackerId, attackerType);
            // The attacker's last target id is stored only for a type-0 attacker that is found and
            // not input-locked.
            if (attackerType == 0 && attacker != null && !attacker.isInputLocked()) {
                attacker.lastTargetId = lastTargetId;
            }
            if (target == null) {
                return;
            }
            if (target.isInputLocked()) {
                return;
            }
            // A target whose hp is already zero or less is skipped, so a repeated kill packet does
            // not call die twice.
            if (target.hp <= 0) {
                return;
            }
            // Hp is zeroed before die is called, and the attacker passed in may be null if it was
            // not found.
            target.hp = 0;
            target.die(attacker);
            if (target != GameScreen.localPlayer && (target.kind != 0 || MathUtil.random(3) != 0)) {
                return;
            }
            if (target.pkMode == 4) {
                return;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The id and type are read as findById arguments in that order. The new maxHp and maxMp are
     * read only for a character that is found and not locked.
     */
    public static void updateStats(Packet packet) {
        try {
            final Character character;
            if ((character = Character.findById((int)packet.reader().readShort(), packet.reader().readByte())) == null) {
                return;
            }
            if (character.isInputLocked()) {
                return;
            }
            character.maxHp = packet.reader().readInt();
            character.maxMp = packet.reader().readInt();
            character.onLeave();
        } catch (Exception ex) {}
    }

    /**
     * Shows experience gained by a type-0 character; errors are dropped silently.
     */
    public static void showXpGain(Packet packet) {
        try {
            short charId;
            final Character character;
            if ((character = Character.findById((int)(charId = packet.reader().readShort()), (byte)0)) == null) {
                return;
            }
            if (character.isInputLocked()) {
                return;
            }
            // At level 100 the progress short goes to over-level experience; at any other level it
            // goes to normal level experience.
            if (character.level == 100) {
                character.overLevelExp = packet.reader().readShort();
            } else {
                character.levelExp = packet.reader().readShort();
            }
            final int xp = packet.reader().readInt();
            // On low-spec devices only the local player's gain is drawn. For example, xp 250
            // floats as "250xp" above the head.
            if (!Game.lowSpec || character == GameScreen.localPlayer) {
                GameScreen.addFloatingText(new StringBuffer(String.valueOf(xp)).append("xp").toString(), character.posX, character.posY - character.height, (byte)1);
            }
            // The gain is also logged, but only for the local player and only when the xp log is
            // enabled.
            if (character != GameScreen.localPlayer || !GameScreen.showXpLog) {
                return;
            }
            Game.messageLog.addMessage(Strings.xpTitle, "+Xp: ", new StringBuffer().append(xp).toString(), (byte)1, false);
        } catch (Exception ex) {}
    }

    /**
     * Same flow as showXpGain but with no progress short, a different floating-text style and a
     * "+XpSkill: " log label.
     */
    public static void showSkillXpGain(Packet packet) {
        try {
            short charId;
            final Character character;
            if ((character = Character.findById((int)(charId = packet.reader().readShort()), (byte)0)) == null) {
                return;
            }
            if (character.isInputLocked()) {
                return;
            }
            final int xp = packet.reader().readInt();
            if (!Game.lowSpec || character == GameScreen.localPlayer) {
                GameScreen.addFloatingText(new StringBuffer(String.valueOf(xp)).append("xp").toString(), character.posX, character.posY - character.height, (byte)24);
            }
            if (character != GameScreen.localPlayer || !GameScreen.showXpLog) {
                return;
            }
            Game.messageLog.addMessage(Strings.xpTitle, "+XpSkill: ", new StringBuffer().append(xp).toString(), (byte)1, false);
        } catch (Exception ex) {}
    }

    /**
     * Reads two ints, the server counter then the player counter; a short packet leaves the rest
     * unchanged.
     */
    public static void readSessionCounters(Packet packet) {
        try {
            GameData.serverCounter = packet.reader().readInt();
            GameData.playerCounter = packet.reader().readInt();
        } catch (Exception ex) {}
    }

}
