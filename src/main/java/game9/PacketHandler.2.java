/*
 * Decodes server messages that have already been split into packets and applies them to the
 * client's shared static state: characters, mobs, the player's items, lookup tables and screen
 * flags. Each handler reads fields from packet.input() in a fixed order and must match the
 * sender's layout exactly, because one wrong read shifts every later field. Actors are found
 * through Character.handleEvent by id and kind, and every handler returns quietly when no actor is
 * found. Nearly every handler catches its own exceptions, so a short or malformed packet leaves
 * whatever was already applied in place and is otherwise dropped. handlePacket dispatches on a
 * leading sub-type byte, and most table payloads are parsed and then kept as raw bytes through
 * DataCache.store.
 */
package game9;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class PacketHandler
extends BaseHandler {
    public short counter = 0;
    /**
     * Running slot number used by loadInventory; it restarts at 0 for each inventory packet.
     */
    private static short lastSlot;
    private static short lastId;
    public static int counter2;
    public static short delay;
    public static ResourceLoader[] slots;
    public static int counter3;
    public static byte mode;

    /**
     * Applies a full character snapshot. The common header comes first, then a branch on kind:
     * kinds 2 and 3 carry extra fields, while other kinds carry job, one skipped byte and, for
     * type 2, two extra strings. The packet ends with up to three optional shorts. Any read
     * failure before those optional shorts is printed and stops the update, leaving the fields
     * already assigned in place.
     */
    public final void updateCharacter(Packet packet) {
        try {
            short id = packet.input().readShort();
            byte type = packet.input().readByte();
            Character character = Character.handleEvent(id, type);
            if (character == null) {
                return;
            }
            // kind is read here but only assigned after displayName, so the checks below see the
            // new value.
            byte kind = packet.input().readByte();
            character.guildRank = packet.input().readByte();
            character.titleIcon = packet.input().readByte();
            byte pose = packet.input().readByte();
            character.team = packet.input().readByte();
            character.displayName = packet.input().readUTF();
            character.kind = kind;
            character.level = packet.input().readShort();
            character.maxHp = packet.input().readInt();
            character.hpCurrent = packet.input().readInt();
            character.nameSuffix = packet.input().readShort();
            character.exp = packet.input().readInt();
            character.auraLevel = packet.input().readByte();
            // Kind 1 gets stance 4. The kind 2/3 branch below overrides the stance again.
            if (character.kind == 1) {
                character.stance = 4;
            }
            // A snapshot with zero or negative hp marks the character as finished dying and clears
            // its attacker. Otherwise state goes back to 0.
            if (character.hpCurrent <= 0) {
                character.setAttacker(null);
                character.deathDone = true;
            } else {
                character.state = 0;
            }
            if (character.kind == 2 || character.kind == 3) {
                // For these kinds a pose of 3 becomes -1 before setPose is applied at the end.
                if (pose == 3) {
                    pose = -1;
                }
                character.stance = 4;
                if (character.kind == 3) {
                    character.stance = 2;
                }
                // These four fields exist only for kinds 2 and 3. They are read in this order even
                // though guildRank is assigned after setAction.
                character.serverIdAlt = packet.input().readShort();
                byte variant = packet.input().readByte();
                short mountId = packet.input().readShort();
                byte rank = packet.input().readByte();
                character.setAction(2, 2);
                character.guildRank = rank;
                character.mountId = mountId;
                character.setVariant(variant);
                // In game mode 4 a Layer is built at the character's current position and facing
                // and stored as the mount.
                if (GameConfig.gameMode == 4) {
                    character.mount = new Layer(character.serverId, character.posX, character.posY, 0, (byte)character.facing);
                    character.gravity = 4;
                }
            } else {
                // The same mount is built for other kinds in mode 4, with speed 100. Outside mode
                // 4 any mount is dropped and speed becomes 26.
                if (GameConfig.gameMode == 4) {
                    character.mount = new Layer(character.serverId, character.posX, character.posY, 0, (byte)character.facing);
                    character.setAction(4, 3);
                    character.speed = 100;
                    character.gravity = 4;
                } else {
                    character.mount = null;
                    character.setAction(7, 7);
                    character.speed = 26;
                }
                character.job = packet.input().readByte();
                // One byte is read and discarded so that the fields after it stay aligned.
                packet.input().readByte();
                if (type == 2) {
                    character.talkText = packet.input().readUTF();
                    character.guildName = packet.input().readUTF();
                }
                // subType is optional. It is read only if bytes remain, so an older, shorter
                // layout still parses.
                if (packet.input().available() > 0) {
                    character.subType = packet.input().readByte();
                }
                // In mode 3 the id is removed from ClientState before the character's skills are
                // loaded.
                if (GameConfig.gameMode == 3) {
                    ClientState.instance().remove(id);
                    character.loadSkills();
                }
                if (GameScreen.mode == 1) {
                    // number the players of each team in list order
                    byte teamOneSlot = 0;
                    byte teamTwoSlot = 0;
                    // Slots count up separately per team in list order, and players on other teams
                    // are left untouched. Example: teams [1, 2, 1, 0] give slots 0, 0, 1, with the
                    // last player unchanged.
                    for (int i = 0; i < GameScreen.players.size(); ++i) {
                        Character other = (Character)GameScreen.players.get(i);
                        if (other.team == 1) {
                            other.teamSlot = teamOneSlot;
                            teamOneSlot++;
                        } else if (other.team == 2) {
                            other.teamSlot = teamTwoSlot;
                            teamTwoSlot++;
                        }
                    }
                    // The camera follows this character only after the intro has been shown and
                    // only if nothing else is targeted yet.
                    if (GameScreen.shownIntro && GameScreen.cameraTarget == null) {
                        GameScreen.cameraTarget = character;
                    }
                }
            }
            character.spawned = true;
            character.setPose(pose);
            // measureName runs after displayName and pose are set, so it sees the final values.
            character.measureName();
            // the trailing values are optional; -1 marks a missing one
            short auxA;
            // Each optional short has its own try, so a packet that ends early gives -1 for the
            // missing values and those after it. Example: with only one short left, auxA gets it
            // and auxB and auxC are -1.
            try {
                auxA = packet.input().readShort();
            }
            catch (Exception exception) {
                auxA = -1;
            }
            character.setAuxA(auxA);
            short auxB;
            try {
                auxB = packet.input().readShort();
            }
            catch (Exception exception) {
                auxB = -1;
            }
            character.setAuxB(auxB);
            short auxC;
            try {
                auxC = packet.input().readShort();
            }
            catch (Exception exception) {
                auxC = -1;
            }
            character.setAuxC(auxC);
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Applies a one-time action to a remote character. The offscreen flag is set on the first
     * accepted packet, and later packets for the same character are ignored while it stays set.
     * Packets about the local player, packets with no action byte and packets for unknown ids are
     * skipped before the flag is touched.
     */
    public static void handleAttack(Packet packet) {
        try {
            short id = packet.input().readShort();
            if (packet.input().available() == 0) {
                return;
            }
            byte action = packet.input().readByte();
            if (id == GameScreen.player.serverId) {
                return;
            }
            Character character = Character.handleEvent(id, (byte)0);
            if (character == null) {
                return;
            }
            if (character.offscreen) {
                return;
            }
            character.offscreen = true;
            // While the game is frozen the character is still marked, but no effect is played. The
            // spawner entry is reported done instead.
            if (Game.frozen) {
                GameScreen.markSpawnerDone(id, (byte)0);
                return;
            }
            switch (action) {
                case 1: {
                    // Action 1 sets a short timer. Its effect is spawned only when the HUD is
                    // shown.
                    character.hitTimer = 8;
                    if (!GameScreen.showHud) {
                        return;
                    }
                    GameScreen.spawnFxShort((short)31, 0, character.posX, character.posY, (byte)character.facing, null);
                    return;
                }
                case 2: {
                    // Action 2 near a map edge sets a timer and a target at that edge instead of
                    // spawning an effect. Example: with width 1000, posX 950 is past 900, so
                    // targetX becomes 1000. posX 50 gives targetX 0.
                    if (character.posX < 100) {
                        character.hitTimer = 10;
                        character.targetX = 0;
                        return;
                    }
                    if (character.posX > Game.tileMap.width - 100) {
                        character.hitTimer = 10;
                        character.targetX = Game.tileMap.width;
                        return;
                    }
                    GameScreen.spawnFxShort((short)80, 0, character.posX, character.posY - character.heightOffset / 2, (byte)character.facing, null);
                    return;
                }
                case 3: {
                    // Kinds 2 and 3 leave the switch and fall to the 80-tick timer after it.
                    if (character.kind == 2 || character.kind == 3) break;
                    // Looks for the boat whose serverId matches this character. Only the first
                    // match is used.
                    for (int i = 0; i < GameScreen.boats.size(); ++i) {
                        Layer layer = (Layer)GameScreen.boats.get(i);
                        if (layer.serverId != character.serverId) continue;
                        // skillTable rows come from handlePacket sub-type 13. Column 0 is compared
                        // with the current map id, and columns 2 and 4 feed startEffect. The first
                        // matching row wins.
                        for (int j = 0; j < GameConfig.skillTable.length; ++j) {
                            if (GameConfig.skillTable[j][0] != Game.tileMap.mapId) continue;
                            character.hitTimer = 80;
                            character.startEffect((byte)(GameConfig.skillTable[j][2] - 1), layer.posX, GameConfig.skillTable[j][4]);
                            return;
                        }
                        // A matching boat with no row for this map stops the search and falls
                        // through to the default effect below, as does no matching boat at all.
                        break;
                    }
                    GameScreen.spawnFxShort((short)80, 0, character.posX, character.posY - character.heightOffset / 2, (byte)character.facing, null);
                    return;
                }
                default: {
                    GameScreen.spawnFxShort((short)80, 0, character.posX, character.posY - character.heightOffset / 2, (byte)character.facing, null);
                    return;
                }
            }
            character.hitTimer = 80;
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Dispatches on a sub-type byte. Unknown sub-types are ignored, and any exception not caught
     * inside a case is swallowed by the outer catch without logging. Count-prefixed cases use a
     * signed byte, so at most 127 entries.
     */
    public final void handlePacket(Packet packet) {
        try {
            byte count;
            byte type = packet.input().readByte();
            switch (type) {
                case 2: {
                    try {
                        // Bulk cases take every remaining byte, parse them through a
                        // DataInputStream over a copy, and only after a successful parse store the
                        // raw bytes under a fixed key. A parse failure therefore stores nothing.
                        byte[] byArray = new byte[packet.input().available()];
                        packet.input().read(byArray);
                        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byArray);
                        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                        DataLoader.load(dataInputStream, true);
                        DataCache.store(byArray, "dataAttri");
                        return;
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                        return;
                    }
                }
                case 3: {
                    this.loadInventory(packet);
                    return;
                }
                case 4: {
                    // A negative count throws when the array is created, and the outer catch drops
                    // the packet.
                    count = packet.input().readByte();
                    GameConfig.flagBytes = new byte[count];
                    for (int i = 0; i < count; ++i) {
                        GameConfig.flagBytes[i] = packet.input().readByte();
                    }
                    return;
                }
                case 5: {
                    // Sub-types 5 and 23 both go to loadCharPart.
                    PacketHandler.loadCharPart(packet);
                    return;
                }
                case 6: {
                    try {
                        byte[] byArray = new byte[packet.input().available()];
                        packet.input().read(byArray);
                        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byArray);
                        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                        GameConfig.loadNameMap(dataInputStream, true);
                        DataCache.store(byArray, "dataNameMap");
                        return;
                    }
                    catch (Exception exception) {
                        return;
                    }
                }
                case 7: {
                    try {
                        byte[] byArray = new byte[packet.input().available()];
                        packet.input().read(byArray);
                        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byArray);
                        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                        Quest.load(dataInputStream, true);
                        DataCache.store(byArray, "dataNamePotionquest");
                        return;
                    }
                    catch (Exception exception) {
                        return;
                    }
                }
                case 8: {
                    // Three shorts are read in a fixed order into optA, optB and optC.
                    Settings2.optA = packet.input().readShort();
                    Settings2.optB = packet.input().readShort();
                    Settings2.optC = packet.input().readShort();
                    return;
                }
                case 9: {
                    try {
                        byte[] byArray = new byte[packet.input().available()];
                        packet.input().read(byArray);
                        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byArray);
                        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                        GameConfig.loadItemMap(dataInputStream, true);
                        DataCache.store(byArray, "dataItemMap");
                        return;
                    }
                    catch (Exception exception) {
                        return;
                    }
                }
                case 10: {
                    count = packet.input().readByte();
                    GameConfig.itemIds = new short[count];
                    for (int i = 0; i < count; ++i) {
                        GameConfig.itemIds[i] = packet.input().readShort();
                    }
                    return;
                }
                case 11: {
                    count = packet.input().readByte();
                    for (int i = 0; i < count; ++i) {
                        // Java evaluates constructor arguments left to right, so the reads happen
                        // in parameter order, matching the wire layout.
                        DataLoader itemInfo2 = new ItemInfo2(packet.input().readByte(), packet.input().readUTF(), packet.input().readByte(), packet.input().readByte(), packet.input().readInt(), packet.input().readShort(), packet.input().readByte());
                        // Entries are keyed by the decimal text of their code, and an entry with a
                        // repeated code replaces the earlier one. dataReady is set only after
                        // every entry has been read.
                        DataLoader.itemMap.put(new StringBuffer().append(itemInfo2.code).toString(), itemInfo2);
                    }
                    ClientState.dataReady = true;
                    return;
                }
                case 12: {
                    try {
                        byte[] byArray = new byte[packet.input().available()];
                        packet.input().read(byArray);
                        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byArray);
                        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                        UpgradeSave.load(dataInputStream, true);
                        DataCache.store(byArray, "dataUpgradeSave");
                        return;
                    }
                    catch (Exception exception) {
                        return;
                    }
                }
                case 13: {
                    count = packet.input().readByte();
                    // The table is rebuilt as count rows of exactly 6 shorts each. handleAttack
                    // indexes columns 0, 2 and 4.
                    GameConfig.skillTable = new short[count][];
                    for (int i = 0; i < count; ++i) {
                        GameConfig.skillTable[i] = new short[6];
                        for (int j = 0; j < GameConfig.skillTable[i].length; ++j) {
                            GameConfig.skillTable[i][j] = packet.input().readShort();
                        }
                    }
                    return;
                }
                case 15: {
                    try {
                        byte[] byArray = new byte[packet.input().available()];
                        packet.input().read(byArray);
                        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byArray);
                        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                        ItemInfo.load(dataInputStream, true);
                        DataCache.store(byArray, "dataMon");
                        return;
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                        return;
                    }
                }
                case 17: {
                    long serverTime = packet.input().readLong();
                    // Stores the difference between server time and the client's start time.
                    // Example: server time 5000 with startTime 3000 gives an offset of 2000.
                    Game.serverTimeOffset = serverTime - Game.startTime;
                    return;
                }
                case 18: {
                    PacketHandler.loadPotionData(packet, (byte)8);
                    return;
                }
                case 19: {
                    count = packet.input().readByte();
                    // Two length-prefixed short arrays follow one after the other. Each has its
                    // own count byte.
                    MessageBox.hotkeys = new short[count];
                    for (int i = 0; i < count; ++i) {
                        MessageBox.hotkeys[i] = packet.input().readShort();
                    }
                    count = packet.input().readByte();
                    MessageBox.hotkeyAlt = new short[count];
                    for (int i = 0; i < count; ++i) {
                        MessageBox.hotkeyAlt[i] = packet.input().readShort();
                    }
                    return;
                }
                case 21: {
                    byte flag = packet.input().readByte();
                    // Only 0 gives offset 0. Any other value gives 12. The layout is refreshed
                    // before the HUD is redrawn.
                    switch (flag) {
                        case 0: {
                            GameScreen.hudOffset = 0;
                            Hud.refreshLayout();
                            break;
                        }
                        default: {
                            GameScreen.hudOffset = 12;
                            Hud.refreshLayout();
                            break;
                        }
                    }
                    Hud.redraw();
                    return;
                }
                case 22: {
                    byte flag = packet.input().readByte();
                    // Each flag only sets one value, and values other than 0, 1 and 2 change
                    // nothing. Nothing here turns the minimap or grid off or the HUD back on.
                    switch (flag) {
                        case 1: {
                            GameScreen.showMinimap = true;
                            break;
                        }
                        case 0: {
                            GameScreen.showHud = false;
                            break;
                        }
                        case 2: {
                            GameScreen.showGrid = true;
                            break;
                        }
                    }
                    return;
                }
                case 23: {
                    PacketHandler.loadCharPart(packet);
                    return;
                }
                case 25: {
                    PacketHandler.loadPotionData(packet, (byte)4);
                    return;
                }
                case 26: {
                    // ready is set before the strings are read, so it stays true even if reading
                    // fails partway.
                    ClientState.ready = true;
                    count = packet.input().readByte();
                    for (int i = 0; i < count; ++i) {
                        String string = packet.input().readUTF();
                        // Strings are keyed by their index as text: "0", "1" and so on.
                        DataLoader.textMap.put(new StringBuffer().append(i).toString(), string);
                    }
                    return;
                }
                case 27: {
                    byte flag = packet.input().readByte();
                    // Loading is on only for flag 1. Every other value turns it off.
                    switch (flag) {
                        case 1: {
                            GameScreen.loading = true;
                            break;
                        }
                        default: {
                            GameScreen.loading = false;
                            break;
                        }
                    }
                    return;
                }
                case 28: {
                    // Sub-types 28 and 29 are handled the same way.
                    PacketHandler.loadPotion(packet, (byte)4);
                    return;
                }
                case 29: {
                    PacketHandler.loadPotion(packet, (byte)4);
                    return;
                }
                case 30: {
                    count = packet.input().readByte();
                    // The whole list is replaced, so an earlier list is dropped even when the new
                    // count is 0.
                    Strings.stringList = new String[count];
                    for (int i = 0; i < count; ++i) {
                        Strings.stringList[i] = packet.input().readUTF();
                    }
                    return;
                }
            }
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Copies the rest of the packet, parses it with CharPartLoader and caches the raw bytes as
     * dataCharPart. Failures are dropped silently and leave the cache unchanged.
     */
    private static void loadCharPart(Packet packet) {
        try {
            byte[] byArray = new byte[packet.input().available()];
            packet.input().read(byArray);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byArray);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            CharPartLoader.load(dataInputStream, 1);
            DataCache.store(byArray, "dataCharPart");
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Parses the remaining bytes as Item3 data of the given type, then picks the cache key by
     * type. Type 4 is stored as dataPotion, type 8 as dataPotionClan, and any other type is parsed
     * but not cached.
     */
    private static void loadPotionData(Packet packet, byte type) {
        try {
            byte[] byArray = new byte[packet.input().available()];
            packet.input().read(byArray);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byArray);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            Item3.load(dataInputStream, true, type);
            // Case 4 falls through into the outer default, whose inner switch on the same type
            // reaches its default and returns, so only one key is ever written.
            switch (type) {
                case 4: {
                    DataCache.store(byArray, "dataPotion");
                }
                default: {
                    switch (type) {
                        case 8: {
                            DataCache.store(byArray, "dataPotionClan");
                        }
                        default: {
                            return;
                        }
                    }
                }
            }
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Parses the remaining bytes as type 4 Item3 data and caches them as dataPotion. Both
     * sub-types that call this give the same result.
     */
    private static void loadPotion(Packet packet, byte type) {
        try {
            byte[] byArray = new byte[packet.input().available()];
            packet.input().read(byArray);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byArray);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            Item3.load(dataInputStream, true, (byte)4);
            DataCache.store(byArray, "dataPotion");
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Rebuilds Player.skillList from an inventory packet, sorts it, sends a request through
     * ClientState, then recomputes Player.trading and calls getPowerSkill. A failure partway
     * through is printed and leaves the list partly rebuilt, with the steps after the loop
     * skipped.
     */
    private void loadInventory(Packet packet) {
        try {
            PacketHandler.lastSlot = (short)0;
            Player.skillList.clear();
            byte count = packet.input().readByte();
            for (int i = 0; i < count; ++i) {
                DataLoader item = PacketHandler.readItem(packet);
                if (item == null) continue;
                // Slots are assigned only to items that were read, so numbering stays consecutive.
                // Example: three entries with the second null give slots 0 and 1.
                item.slot = PacketHandler.lastSlot;
                Player.skillList.add(item);
                PacketHandler.lastSlot = (short)(PacketHandler.lastSlot + 1);
            }
            // Sorting happens after slots are assigned, so slot numbers keep the packet order, not
            // the sorted order.
            Player.skillList = DataLoader.sort(Player.skillList);
            ClientState.instance().sendRequest((byte)0, (byte)0, null);
            Player.trading = false;
            // trading becomes true if any item has location -1 and is either not kind 3 or still
            // has Clock.now below Player.levelBand.
            for (int i = 0; i < Player.skillList.size(); ++i) {
                Item item = (Item)Player.skillList.get(i);
                if (item.location != -1 || item.kind == 3 && Clock.now >= Player.levelBand) continue;
                Player.trading = true;
                break;
            }
            Player.getPowerSkill();
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Reads one item entry: constructor fields, init fields, a count-prefixed list of slot pairs,
     * an optional extra pair, then quality and grade. On an exception it returns whatever was
     * built, which is null only if a constructor read failed.
     */
    private static Item readItem(Packet packet) {
        Item item = null;
        try {
            item = new Item(packet.input().readShort(), packet.input().readShort(), packet.input().readShort(), packet.input().readByte(), packet.input().readByte(), packet.input().readUTF(), packet.input().readShort(), packet.input().readShort(), (short)0);
            item.init(packet.input().readByte(), packet.input().readShort(), packet.input().readInt(), packet.input().readShort(), packet.input().readInt(), packet.input().readByte(), packet.input().readUTF(), packet.input().readByte(), packet.input().readShort(), packet.input().readByte());
            // The slot list is cleared before filling, so it holds only this packet's entries.
            item.slotList.clear();
            byte count = packet.input().readByte();
            for (int i = 0; i < count; ++i) {
                ItemSlot itemSlot = new ItemSlot(packet.input().readByte(), packet.input().readShort());
                item.slotList.add(itemSlot);
            }
            item.extraCount = packet.input().readByte();
            // When extraCount is positive, two shorts follow. They are read and discarded to keep
            // the fields after them aligned.
            if (item.extraCount > 0) {
                packet.input().readShort();
                packet.input().readShort();
            }
            item.quality = packet.input().readByte();
            item.grade = packet.input().readByte();
            return item;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return item;
        }
    }

    /**
     * Spawns or replaces a mob while Config2.enabled is set. Any existing actor with this id under
     * kind 1 is flagged offscreen, then a new actor is built by ItemBase.create and filled from
     * the packet. A null from create ends the handler before stats are read.
     */
    public static void handleAddMob(Packet packet) {
        try {
            if (!Config2.enabled) {
                return;
            }
            short id = packet.input().readShort();
            short mobType = packet.input().readShort();
            Character character = Character.handleEvent(id, (byte)1);
            if (character != null) {
                character.offscreen = true;
            }
            // The two shorts read inline are the second and third arguments to create, after the
            // id and before mobType.
            Character character2 = ItemBase.create(id, packet.input().readShort(), packet.input().readShort(), mobType);
            if (character2 == null) {
                return;
            }
            character2.level = packet.input().readShort();
            character2.hpCurrent = packet.input().readInt();
            character2.maxHp = packet.input().readInt();
            short skillId = packet.input().readShort();
            // The skill id is wrapped in an Attribute whose first value is always -1.
            character2.skillBook = new Attribute((short)-1, skillId);
            character2.waypoint = packet.input().readShort();
            character2.rank = packet.input().readByte();
            character2.spawned = true;
            // The suffix byte is optional. A positive value is appended to the name with the level
            // separator, and the name is measured again. Example: name "Wolf" with suffix 3
            // becomes "Wolf", the separator and "3".
            if (packet.input().available() > 0) {
                character2.nameSuffix = packet.input().readByte();
                if (character2.nameSuffix > 0) {
                    character2.displayName = new StringBuffer(String.valueOf(character2.displayName)).append(Strings.levelSeparator).append(character2.nameSuffix).toString();
                    character2.measureName();
                }
            }
            GameScreen.addActor(character2);
            // The spawn effect runs only after the actor has been added, and only if spawnEffect
            // is positive.
            if (character2.spawnEffect > 0) {
                GameScreen.spawnFxTimed((short)32, 0, character2.posX, character2.posY, character2.serverId, character2.charType, (byte)character2.moveDirection, null);
            }
            // A ghost that arrives with no hp is marked finished dying at once, with its death
            // timer at 0.
            if (!character2.isGhost() || character2.hpCurrent > 0) return;
            character2.deathDone = true;
            character2.deathTimer = 0L;
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Appends the packet to GameScreen.fireObjects, tagged as queued, while Config2.enabled is
     * set.
     */
    public static void queuePacket(Packet packet) {
        try {
            if (!Config2.enabled) {
                return;
            }
            // While frozen and holding more than 20 entries, the element at index 1 is dropped
            // before the new one is added, so index 0 stays and the queue stays near 21 entries.
            if (Game.frozen && GameScreen.fireObjects.size() > 20) {
                GameScreen.fireObjects.removeAt(1);
            }
            packet.queued = 1;
            GameScreen.fireObjects.add(packet);
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Hides a live mob found under kind 1 and clears its target and path. Dead mobs are left
     * alone.
     */
    public static void handleRemoveMob(Packet packet) {
        try {
            short id = packet.input().readShort();
            ItemBase itemBase = (ItemBase)Character.handleEvent(id, (byte)1);
            if (itemBase == null) return;
            if (itemBase.isDead()) return;
            // In state 4, a mob with a negative waypoint is left untouched. Otherwise it is reset
            // before being hidden.
            if (itemBase.state == 4) {
                if (itemBase.waypoint < 0) return;
                itemBase.reset();
            }
            if (itemBase.chatTarget != null) {
                itemBase.isNameVisible();
            }
            itemBase.visible = false;
            itemBase.targetRef = null;
            itemBase.pathPoints = null;
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Reads the attacker, the target and a killer id. A living attacker of kind 0 records the
     * killer id. A living target that still has hp is set to 0 hp and linked to the attacker as
     * its killer. A target already dead or at zero hp is not changed.
     */
    public static void handleTargetChange(Packet packet) {
        try {
            short attackerId = packet.input().readShort();
            byte attackerType = packet.input().readByte();
            short targetId = packet.input().readShort();
            byte targetType = packet.input().readByte();
            short killerId = packet.input().readShort();
            Character character = Character.handleEvent(targetId, targetType);
            Character character2 = Character.handleEvent(attackerId, attackerType);
            if (attackerType == 0 && character2 != null && !character2.isDead()) {
                character2.killerId = killerId;
            }
            if (character == null) return;
            if (character.isDead()) return;
            if (character.hpCurrent <= 0) return;
            character.hpCurrent = 0;
            character.setAttacker(character2);
            if (character != GameScreen.player && (character.charType != 0 || Random.nextInt(3) != 0) || character.job == 4) {
                return;
            }
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Sets new maxHp and maxHpBase on a living character and then calls reset, so reset sees the
     * new values.
     */
    public static void handleUpdateStats(Packet packet) {
        try {
            short id = packet.input().readShort();
            byte type = packet.input().readByte();
            Character character = Character.handleEvent(id, type);
            if (character == null) return;
            if (character.isDead()) {
                return;
            }
            character.maxHp = packet.input().readInt();
            character.maxHpBase = packet.input().readInt();
            character.reset();
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * At level 100 the short updates xpSkill. Below that it updates xpMain. Either way the gained
     * amount that follows is shown as a floating notice.
     */
    public static void handleGainExp(Packet packet) {
        try {
            short id = packet.input().readShort();
            Character character = Character.handleEvent(id, (byte)0);
            if (character == null) {
                return;
            }
            if (character.isDead()) {
                return;
            }
            if (character.level == 100) {
                character.xpSkill = packet.input().readShort();
            } else {
                character.xpMain = packet.input().readShort();
            }
            int gained = packet.input().readInt();
            // While frozen, only the local player gets the notice. The debug popup appears only
            // for the local player and only when showDebug is on.
            if (!Game.frozen || character == GameScreen.player) {
                GameScreen.addNotice(new StringBuffer(String.valueOf(gained)).append("xp").toString(), character.posX, character.posY - character.heightOffset, (byte)1);
            }
            if (character != GameScreen.player) return;
            if (!GameScreen.showDebug) return;
            Game.messageBox.show(Strings.xpTitle, "+Xp: ", new StringBuffer().append(gained).toString(), (byte)1, false);
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Same flow as handleGainExp without the level-dependent short, and with notice style 24
     * instead of 1.
     */
    public static void handleGainSkillExp(Packet packet) {
        try {
            short id = packet.input().readShort();
            Character character = Character.handleEvent(id, (byte)0);
            if (character == null) return;
            if (character.isDead()) return;
            int gained = packet.input().readInt();
            if (!Game.frozen || character == GameScreen.player) {
                GameScreen.addNotice(new StringBuffer(String.valueOf(gained)).append("xp").toString(), character.posX, character.posY - character.heightOffset, (byte)24);
            }
            if (character != GameScreen.player) return;
            if (!GameScreen.showDebug) return;
            Game.messageBox.show(Strings.xpTitle, "+XpSkill: ", new StringBuffer().append(gained).toString(), (byte)1, false);
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Reads two ints in order into GameConfig.seedA and seedB. A short packet leaves seedA updated
     * and seedB unchanged.
     */
    public static void setCoordinates(Packet packet) {
        try {
            GameConfig.seedA = packet.input().readInt();
            GameConfig.seedB = packet.input().readInt();
            return;
        }
        catch (Exception exception) {
            return;
        }
    }
}
