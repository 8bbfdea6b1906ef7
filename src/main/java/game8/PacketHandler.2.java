/*
 * Decodes server packets from a PacketReader's data stream and applies them to shared static game
 * state: characters and monsters, the inventory, static data tables, dialog keys and screen flags.
 * Each handler reads its fields in a fixed order, so the sequence of read calls is the wire layout
 * and must match the sender exactly. Bulk-data packets copy the remaining payload into an array,
 * pass it to a loader through a new DataInputStream, then give the same bytes to LoginData.record
 * under a string key. Every method catches all exceptions, so a short packet stops at the failing
 * read and keeps any writes already made.
 */
package game8;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class PacketHandler extends Art {

    public short value = 0;

    /**
     * Running index given to inventory items in loadInventory; it is reset to 0 at the start of
     * each load.
     */
    private static short itemIndex;

    private static short lastIndex;

    public static int tickCount;
    public static short status;
    public static byte flag;
    public static int counter;
    public static byte mode;

    /**
     * Reads a character-info record and applies it to an existing Character found by id and kind.
     * No character is created, so when there is no match the rest of the packet is left unread.
     * Fixed fields come first, then a layout that depends on charType, then up to three optional
     * trailing shorts.
     */
    public final void readCharacter(PacketReader r) {

        try {

            short entityId = r.input().readShort();

            byte kind = r.input().readByte();
            Character c = Character.findByIdAndKind((int)entityId, kind);
            if (c != null) {

                // Kept local and copied into charType only after the fixed fields; charType then
                // picks which trailing layout is read below.
                byte subType = r.input().readByte();
                c.skin = r.input().readByte();
                c.hairStyle = r.input().readByte();
                // Held back and applied through setLevel after the branches, because the branch
                // for types 2 and 3 can rewrite it.
                byte level = r.input().readByte();

                c.team = r.input().readByte();
                c.displayName = r.input().readUTF();
                c.charType = subType;
                c.classId = r.input().readShort();
                c.maxHp = r.input().readInt();

                c.hp = r.input().readInt();

                c.titleId = r.input().readShort();
                c.exp = r.input().readInt();
                c.rank = r.input().readByte();

                if (c.charType == 1) {
                    c.moveState = 4;
                }

                // Zero or negative hp marks the character dead and clears its owner; any living
                // one gets state 0.
                if (c.hp <= 0) {
                    c.setOwner(null);
                    c.dead = true;


                } else {
                    c.state = 0;
                }

                // Types 2 and 3 carry range, direction and armor fields instead of tag, title and
                // flag fields, so the two branches read different byte layouts.
                if (c.charType != 2 && c.charType != 3) {

                    // In game mode 4 an EntityData is built from the current position and facing;
                    // any other mode drops it.
                    if (GameData.gameMode == 4 ) {
                        c.entityData = new EntityData(c.entityId, c.posX, c.posY, 0, (byte) c.facing);
                        c.setAction(4, 3);
                        c.animSpeed = 100;
                        c.animFrame = 4;
                    } else {
                        c.entityData = null;

                        c.setAction(7, 7);

                        c.animSpeed = 26;
                    }
                    c.tag = r.input().readByte();

                    // This byte is read only to move the stream past it.
                    r.input().readByte();

                    // Title and guild strings are present only for kind 2.
                    if (kind == 2) {
                        c.title = r.input().readUTF();
                        c.guild = r.input().readUTF();
                    }

                    // flagId is optional: it is read only when bytes remain, otherwise the old
                    // value stays.
                    if (r.input().available() > 0) {
                        c.flagId = r.input().readByte();
                    }

                    if (GameData.gameMode == 3) {
                        Camera.getInstance().selectId(entityId);

                      c.refreshLabel();
                    }

                    // In scene mode 1, teamIndex is recomputed for all players as each one's
                    // position among players of its own team, in list order. Example: teams [1, 2,
                    // 1] give indexes 0, 0, 1; a player on any other team keeps its old index.
                    if (GameScreen.sceneMode == 1) {
                        byte redCount = 0;
                        byte blueCount = 0;

                        for (int i = 0; i < GameScreen.players.size(); i++) {
                            Character p = (Character)GameScreen.players.get(i);
                            if (p.team == 1) {
                                p.teamIndex = redCount;
                                redCount++;
                            } else if (p.team == 2) {
                                p.teamIndex = blueCount;
                                blueCount++;
                            }
                        }

                        // When following is on and nothing is followed yet, this character becomes
                        // the follow target.
                        if (GameScreen.followEnabled && GameScreen.followTarget == null) {
                            GameScreen.followTarget = c;
                        }
                    }


                } else {

                    // Level 3 becomes -1 before setLevel; moveState 4 is then replaced by 2 for
                    // charType 3.
                    if (level == 3) { level = -1;
                    }
                        c.moveState = 4;

                    if (c.charType == 3) {
                        c.moveState = 2;

                    }

                    // Armor read here overwrites the skin byte read earlier, and direction goes
                    // through setStance.
                    c.rangeStart = r.input().readShort();
                    byte direction = r.input().readByte();

                    short xpEnd = r.input().readShort();
                    byte armor = r.input().readByte();

                    c.setAction(2, 2);

                    c.skin = armor;
                    c.rangeEnd = xpEnd;
                    c.setStance(direction);
                    if (GameData.gameMode == 4) {

                        c.entityData = new EntityData(c.entityId, c.posX, c.posY, 0, (byte) c.facing);

                        c.animFrame = 4;
                    }

                }

                // Both branches reach these steps; the level chosen above is applied only here.
                c.dirty = true;

                c.setLevel(level);

                c.updateName();

                // Trailing fields are optional; a missing one becomes -1.
                short stat1;
                // After one missing short the later reads fail as well, so a packet ending after
                // the first short yields targets (value, -1, -1).
                try {
                    stat1 = r.input().readShort();
                } catch (Exception e) {
                    stat1 = -1;
                }

                c.setTargetId(stat1);

                short stat2;
                try {
                    stat2 = r.input().readShort();
                } catch (Exception e) {
                    stat2 = -1;
                }

                c.setSecondaryTarget(stat2);

                short stat3;
                try {
                    stat3 = r.input().readShort();
                } catch (Exception e) {
                    stat3 = -1;
                }

                c.setTertiaryTarget(stat3);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a monster action for a kind 0 character. A packet with only an id is ignored; so are
     * the player's own id, unknown ids and characters already flagged spawned. The spawned flag is
     * set before anything else, so a repeated packet for the same id does nothing.
     */
    public static void handleMonsterAction(PacketReader r) {

        try {

            short entityId = r.input().readShort();

            if (r.input().available() == 0) {
                return;
            }
            byte stance = r.input().readByte();

            if (entityId == GameScreen.player.entityId) {
                return;
            }
            Character c = Character.findByIdAndKind((int)entityId, (byte) 0);
            if (c == null || c.spawned) {
                return;
            }

            c.spawned = true;

            // While the game is frozen the spawn is removed instead of acted on.
            if (Game.frozen) {
                GameScreen.removeSpawn(entityId, (byte) 0);
                return;
            }

            switch (stance) {
                case 1:
                    c.actionId = 8;
                    if (GameScreen.effectsEnabled) {
                        GameScreen.addEffect((short) 31, 0, c.posX, c.posY, (byte) c.facing, null);
                    }
                    return;
                case 2:
                    // Within 100 units of either map edge the character gets action 10 aimed at
                    // that edge. Example: width 2000 and posX 1950 exceeds 1900, so targetX
                    // becomes 2000; farther in, only effect 80 plays above its centre.
                    if (c.posX < 100) {

                        c.actionId = 10;
                        c.targetX = 0;
                        return;
                    }
                    if (c.posX > Game.tileMap.width - 100) {
                        c.actionId = 10;
                        c.targetX = Game.tileMap.width;
                        return;
                    }
                    GameScreen.addEffect((short) 80, 0, c.posX, c.posY - c.height / 2, (byte) c.facing, null);
                    return;
                case 3:
                    if (c.charType == 2 || c.charType == 3) {
                        c.actionId = 80;
                        return;
                    }
                    // Other types look for a boat with the same entityId, then for the first table
                    // row whose column 0 equals the current map id; the destination uses column 2
                    // minus 1, the boat's x and column 4.
                    for (int j = 0; j < GameScreen.boats.size(); j++) {
                        EntityData boat = (EntityData) GameScreen.boats.get(j);
                        if (boat.entityId != c.entityId) {
                            continue;
                        }
                        for (int k = 0; k < GameData.table.length; k++) {
                            if (GameData.table[k][0] == Game.tileMap.mapId) {

                                c.actionId = 80;
                                c.setDestination((byte) (GameData.table[k][2] - 1), boat.posX, GameData.table[k][4]);
                                return;
                            }
                        }
                        // Only the first boat with a matching id is checked; with no matching row
                        // or boat, control falls through to effect 80.
                        break;
                    }
                    GameScreen.addEffect((short) 80, 0, c.posX, c.posY - c.height / 2, (byte) c.facing, null);
                    return;
            }
            // Stance values other than 1, 2 and 3 also just play effect 80 above the character.
            GameScreen.addEffect((short) 80, 0, c.posX, c.posY - c.height / 2, (byte) c.facing, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dispatches on a leading type byte. Cases 2, 5, 6, 7, 9, 12, 15, 18, 23, 25, 28 and 29 take
     * the whole remaining payload as a blob for a loader; the rest read count-prefixed lists or a
     * few fields and replace static state. Counts are signed bytes, so each list holds at most 127
     * entries. Unknown types are ignored.
     */
    public final void handleDataPacket2(PacketReader data) {

        try {
            byte type = data.input().readByte();

            switch (type) {

                case 2:
                    try {

                        // The buffer is sized from available(), so it takes everything after the
                        // type byte; the same bytes go to Item.load and then to LoginData.record.
                        byte[] pwTab = new byte[data.input().available()];

                        data.input().read(pwTab);

                        ByteArrayInputStream dataDp = new ByteArrayInputStream(pwTab);

                        Item.load(new DataInputStream(dataDp), true);

                        LoginData.record(pwTab, "dataAttri");

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    return;
                case 5:
                    loadCharPartData(data);

                    return;

                case 9:
                    try {

                        byte[] dataPackA = new byte[data.input().available()];
                        data.input().read(dataPackA);

                        ByteArrayInputStream dataDp2 = new ByteArrayInputStream(dataPackA);

                        GameData.loadTable(new DataInputStream(dataDp2), true);
                        LoginData.record(dataPackA, "dataItemMap");

                    } catch (Exception e) {
                    }

                    return;
                case 6:
                    try {

                        byte[] dataPack = new byte[data.input().available()];
                        data.input().read(dataPack);

                        ByteArrayInputStream dataDp2 = new ByteArrayInputStream(dataPack);
                        GameData.load(new DataInputStream(dataDp2), true);
                        LoginData.record(dataPack, "dataNameMap");

                    } catch (Exception e) {


                    }

                    return;
                case 12:
                    try {

                        byte[] idDp = new byte[data.input().available()];
                        data.input().read(idDp);

                        ByteArrayInputStream dataDp2 = new ByteArrayInputStream(idDp);
                        UpgradeSaveData.load(new DataInputStream(dataDp2), true);
                        LoginData.record(idDp, "dataUpgradeSave");

                    } catch (Exception e) {


                    }

                    return;
                case 10:
                    byte gameModeshort = 0;

                    gameModeshort = data.input().readByte();

                    // Replaces GameData.shorts with a count followed by that many shorts.
                    GameData.shorts = new short[gameModeshort];

                    for (int centX = 0; centX < gameModeshort; centX++) {

                        GameData.shorts[centX] = data.input().readShort();
                    }

                    return;
                case 13:
                    byte gameModHex = 0;
                    gameModHex = data.input().readByte();

                    // Each table row has six shorts, so a count of 2 reads 12 shorts;
                    // handleMonsterAction uses columns 0, 2 and 4.
                    GameData.table = new short[gameModHex][];

                    for (int linY = 0; linY < gameModHex; linY++) {

                        GameData.table[linY] = new short[6];

                        for (int j = 0; j < GameData.table[linY].length; j++) {

                            GameData.table[linY][j] = data.input().readShort();
                        }
                    }

                    return;
                case 8:

                    // Three shorts fill the dialog states in the order A, B, C.
                    DialogBox.dialogStateA = data.input().readShort();

                    DialogBox.dialogStateB = data.input().readShort();

                    DialogBox.dialogStateC = data.input().readShort();



                    return;
                case 19:

                    byte gameModeBhex = 0;

                    gameModeBhex = data.input().readByte();

                    Dialog3.keysA = new short[gameModeBhex];

                    for (int gameModB = 0; gameModB < gameModeBhex; gameModB++) {

                        Dialog3.keysA[gameModB] = data.input().readShort();
                    }

                    // The second count is read only after the whole first list, so the two lists
                    // lie back to back.
                    gameModeBhex = data.input().readByte();

                    Dialog3.keysB = new short[gameModeBhex];

                    for (int i = 0; i < gameModeBhex; i++) {

                        Dialog3.keysB[i] = data.input().readShort();
                    }

                    return;
                case 17:
                    long gameStartTime  = data.input().readLong();

                    // Stores the server time minus Game.baseTime; a server value of 5000 with
                    // baseTime 4200 gives an offset of 800.
                    Game.timeOffset = gameStartTime - Game.baseTime;

                    return;
                case 3:

                    loadInventory(data);
                    return;
                case 30:
                    byte textCount = data.input().readByte();
                    // Replaces the whole server string array with a count-prefixed list of UTF
                    // strings.
                    Strings.serverStrings = new String[textCount];

                    for (int i = 0; i < textCount; i++) {

                        Strings.serverStrings[i] = data.input().readUTF();
                    }

                    return;
                case 15:
                    try {

                        byte[] dataPack = new byte[data.input().available()];

                        data.input().read(dataPack);

                        ByteArrayInputStream dataDp = new ByteArrayInputStream(dataPack);

                        MonsterInfo.load(new DataInputStream(dataDp), true);

                        LoginData.record(dataPack, "dataMon");

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    return;
                case 11:


                    byte mData = data.input().readByte();

                    for (int i = 0; i < mData; i++) {

                        // Java evaluates the arguments left to right, so their order is the wire
                        // order: byte, UTF, byte, byte, int, short, byte.
                        ItemTemplate itemReq1 = new ItemTemplate(data.input().readByte(), data.input().readUTF(), data.input().readByte(), data.input().readByte(), data.input().readInt(), data.input().readShort(), data.input().readByte());


                        Item.registry.put(new StringBuffer().append(itemReq1.key).toString(), itemReq1);
                    }
                    // Set only after every template is registered.
                    Camera.ready = true;
                    return;
                case 18:
                    // Type 18 loads slot 8 and records under the clan key, while type 25 loads
                    // slot 4; types 28 and 29 use the variant that always loads slot 4.
                    loadPotionData(data, (byte) 8);
                    return;
                case 23:
                    loadCharPartData(data);
                    return;
                case 25:
                    loadPotionData(data, (byte) 4);
                    return;
                case 7:

                    try {
                        byte[] imgBu = new byte[data.input().available()];
                        data.input().read(imgBu);

                        ByteArrayInputStream dataDps = new ByteArrayInputStream(imgBu);

                        NameData.load(new DataInputStream(dataDps), true);
                        LoginData.record(imgBu, "dataNamePotionquest");

                    } catch (Exception e) {
                    }
                    return;
                case 28:
                    loadPotionDataAlt(data, (byte) 4);
                    return;
                case 29:
                    loadPotionDataAlt(data, (byte) 4);
                    return;
                case 26:

                    // Set before the list is read, so it is true even when reading the list fails.
                    Camera.loaded = true;
                    byte imgsn = data.input().readByte();

                    for (int i = 0; i < imgsn; i++) {

                        String code = data.input().readUTF();

                        // Each code is stored under its position as a string key: "0", "1", and so
                        // on.
                        Item.stringMap.put(new StringBuffer().append(i).toString(), code);
                    }

                    return;
                case 4:

                    byte dataById = data.input().readByte();
                    // Replaces GameData.bytes with a count followed by that many bytes.
                    GameData.bytes = new byte[dataById];

                    for (int i = 0; i < dataById; i++) {

                        GameData.bytes[i] = data.input().readByte();
                    }

                    return;
                case 21:

                    byte dpl = data.input().readByte();

                    // 0 selects screen mode 0 and any other value selects 12; the HUD is reset in
                    // both cases and then refreshed.
                    if (dpl == 0) {
                        GameScreen.screenMode = 0;
                        Hud2.reset();



                    } else {
                        GameScreen.screenMode = 12;
                        Hud2.reset();
                    }

                    Hud2.refresh();


                    return;
                case 22:
                    byte dpl2 = data.input().readByte();

                    // 1 turns rain on, 0 turns effects off and 2 turns shadows on; these flags are
                    // only set here, and other values change nothing.
                    if (dpl2 == 1) {
                        GameScreen.rainOn = true;

                    } else if (dpl2 == 0) {
                        GameScreen.effectsEnabled = false;

                    } else if (dpl2 == 2) {
                        GameScreen.shadowOn = true;
                    }

                    return;
                case 27:
                    byte out = data.input().readByte();

                    // Chat is locked only for the value 1; any other value unlocks it.
                    if (out == 1) {
                        GameScreen.chatLocked = true;

                    } else {
                        GameScreen.chatLocked = false;
                    }

                    return;

                default:
                    return;
            }
        } catch (Exception e) {


        }

    }

    /**
     * Used by types 5 and 23: loads the remaining payload through Speaker.load and records it as
     * character-part data.
     */
    private static void loadCharPartData(PacketReader data) {

        try {

            byte[] imgData = new byte[data.input().available()];
            data.input().read(imgData);

            ByteArrayInputStream imgBis = new ByteArrayInputStream(imgData);

            Speaker.load(new DataInputStream(imgBis), 1);
            LoginData.record(imgData, "dataCharPart");

        } catch (Exception e) {
        }
    }

    /**
     * Passes the slot to NameRegistry.load and uses it to pick the record key: 4 gives the potion
     * key, 8 the clan key; other slots are loaded but not recorded.
     */
    private static void loadPotionData(PacketReader rdr, byte slot) {
        try {

            byte[] imgData = new byte[rdr.input().available()];
            rdr.input().read(imgData);

            ByteArrayInputStream imgBis = new ByteArrayInputStream(imgData);

            NameRegistry.load(new DataInputStream(imgBis), true, slot);

            if (slot == 4) {
                LoginData.record(imgData, "dataPotion");
            } else if (slot == 8) {
                LoginData.record(imgData, "dataPotionClan");
            }

        } catch (Exception e) {
        }
    }

    /**
     * The slot argument is not read: it always loads slot 4 and records under the potion key.
     */
    private static void loadPotionDataAlt(PacketReader data, byte slot) {
        try {

            byte[] imgData = new byte[data.input().available()];
            data.input().read(imgData);

            ByteArrayInputStream imgBis = new ByteArrayInputStream(imgData);

            NameRegistry.load(new DataInputStream(imgBis), true, (byte) 4);

            LoginData.record(imgData, "dataPotion");

        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds Player.itemList from a count-prefixed list. Items that come back null are skipped
     * and take no index, so indexes stay contiguous: three rows with the second null give indexes
     * 0 and 1. The list is then sorted, a message is sent, spawnDone is recomputed and the skill
     * bar is refreshed.
     */
    private void loadInventory(PacketReader rdr) {
        try {

            itemIndex = 0;

            Player.itemList.clear();

            byte unkByte1 = rdr.input().readByte();

            for (int j = 0; j < unkByte1; j++) {
                ItemInfo irow = readInventoryItem(rdr);
                if (irow != null) {

                    irow.index = itemIndex;

                    Player.itemList.add(irow);

                    itemIndex = (short)(itemIndex + 1);

                }
            }

            // Sorting happens after indexes are set, so each index still records arrival order.
            Player.itemList = Item.sorted(Player.itemList);

            Camera.getInstance().send((byte) 0, (byte) 0, null);

            // spawnDone becomes true at the first unequipped item (equipSlot -1) whose kind is not
            // 3, or any such item while Clock.now is below Player.tradeState.
            Player.spawnDone = false;
            for (int k = 0; k < Player.itemList.size(); k++) {
                ItemInfo ti = (ItemInfo)Player.itemList.get(k);
                if (ti.equipSlot == -1) {
                    if (ti.kind != 3 || Clock.now < Player.tradeState) {
                        Player.spawnDone = true;
                        break;
                    }
                }
            }

            Player.refreshSkillBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses one inventory item in a fixed layout: nine constructor values, ten applyStats values,
     * a count-prefixed list of byte and short entries, a count, then quality and rarity. If a read
     * fails, it returns null or the part-filled item, depending on whether the constructor
     * finished.
     */
    private static ItemInfo readInventoryItem(PacketReader reader) {
        ItemInfo item = null;
        try {

            // The final constructor value is always 0 and is not read from the stream.
            item = new ItemInfo(reader.input().readShort(), reader.input().readShort(), reader.input().readShort(), reader.input().readByte(), reader.input().readByte(), reader.input().readUTF(), reader.input().readShort(), reader.input().readShort(), (short)0);

            item.applyStats(reader.input().readByte(), reader.input().readShort(), reader.input().readInt(), reader.input().readShort(), reader.input().readInt(), reader.input().readByte(), reader.input().readUTF(), reader.input().readByte(), reader.input().readShort(), reader.input().readByte());

            // Clears old entries so only this packet's entries remain.
            item.entries.clear();

            byte boofCount = reader.input().readByte();
            for (int i = 0; i < boofCount; i++) {
                InventoryEntry entry = new InventoryEntry(reader.input().readByte(), reader.input().readShort());
                item.entries.add(entry);
            }

            item.count = reader.input().readByte();

            if (item.count > 0) {
                // When count is positive, two shorts follow and are read only to keep the stream
                // aligned.
                reader.input().readShort();
                reader.input().readShort();
            }

            item.quality = reader.input().readByte();
            item.rarity = reader.input().readByte();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Creates a kind 1 character through MonsterRegistry, only while Lock.enabled is set. An
     * existing character with the same id is flagged spawned first. If creation returns null, the
     * rest of the packet is left unread.
     */
    public static void spawnObject(PacketReader reader) {
        try {
            if (!Lock.enabled) {
                return;
            }

            short xp_max = reader.input().readShort();
            short objId = reader.input().readShort();

            Character old = Character.findByIdAndKind((int)xp_max, (byte) 1);
            if (old != null) {
                old.spawned = true;
            }
            // Arguments are read left to right: two shorts come from the stream here, between the
            // id and the objId read above.
            Character character = MonsterRegistry.create(xp_max, reader.input().readShort(), reader.input().readShort(), objId);
            if (character == null) {
                return;
            }
            character.classId = reader.input().readShort();

            // Here hp comes before maxHp, the reverse of the order in readCharacter.
            character.hp = reader.input().readInt();

            character.maxHp = reader.input().readInt();

            short attackId = reader.input().readShort();
            // The last attack is stored with -1 as its first value and the attack id read here.
            character.lastAttack = new Attack((short) -1, attackId);
            character.ownerLink = reader.input().readShort();
            character.level = reader.input().readByte();
            character.dirty = true;

            if (reader.input().available() > 0) {

                character.titleId = reader.input().readByte();

            // Checked only when the optional byte was present. Example: name "Wolf" with titleId 3
            // becomes "Wolf", then Strings.separator, then "3", and the name is refreshed.
            if (character.titleId > 0) {
                character.displayName = new StringBuffer(String.valueOf(character.displayName)).append(Strings.separator).append(character.titleId).toString();
                character.updateName();
            }
            }

            GameScreen.addActor(character);

            if (character.effectCount > 0) {

                GameScreen.addAttachedEffect((short)32, 0, character.posX, character.posY, character.entityId, character.kind, (byte) character.direction, null);

            }

            // A living character that arrives with hp of zero or less is marked dead with its
            // death timer at 0.
            if (character.isAlive() && character.hp <= 0) {

                character.dead = true;
                character.deathTimer = 0L;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the reader unparsed with priority 1 into firingObjects, only while Lock.enabled is
     * set. When frozen and the queue holds more than 20, the entry at index 1 is dropped first;
     * index 0 stays, so a queue of 21 stays at 21 after the add.
     */
    public static void queuePacket(PacketReader reader) {

        try {

            if (!Lock.enabled) {
                return;
            }

            if (Game.frozen && GameScreen.firingObjects.size() > 20) {
                GameScreen.firingObjects.removeAt(1);
            }


            reader.priority = 1;
            GameScreen.firingObjects.add(reader);

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Acts only on a kind 1 character that cannot move. One in state 4 with a negative ownerLink
     * is left as it is; with any other ownerLink it is respawned. Then its target, wake flag, next
     * attack and path are cleared.
     */
    public static void removeObject(PacketReader r) {

        try {

            short objId = r.input().readShort();
            MonsterRegistry removedObject = (MonsterRegistry) Character.findByIdAndKind((int)objId, (byte) 1);
            if (removedObject != null) {
                if (removedObject.canMove()) {

                } else {
                    if (removedObject.state == 4) {

                        if (removedObject.ownerLink < 0) {

                            return;
                        }

                        removedObject.respawn();
                    }
                    if (removedObject.target != null) {
                        removedObject.clearTarget();
                    }
                    removedObject.awake = false;
                    removedObject.nextAttack = null;
                    removedObject.path = null;

                }
            }

        } catch (Exception e) {


        }

    }

    /**
     * Reads attacker id and kind, target id and kind, then damage; the value stored in kind is the
     * attacker's id. A kind 0 attacker that cannot move keeps the damage as lastDamage.
     */
    public static void handleTarget(PacketReader reader) {

        try {

            short kind = reader.input().readShort();
            byte attackerKind = reader.input().readByte();
            short currentTarget = reader.input().readShort();
            byte targetKind = reader.input().readByte();
            short hpDamage = reader.input().readShort();
            Character target = Character.findByIdAndKind((int)currentTarget, targetKind);
            Character atkr = Character.findByIdAndKind((int)kind, attackerKind);
            if (attackerKind == 0 && atkr != null && !atkr.canMove()) {
                atkr.lastDamage = hpDamage;
            }
            if (target != null) {
                if (target.canMove()) {

                } else {
                    // A target already at zero hp or less is left alone; otherwise hp drops to 0
                    // and the attacker becomes its owner, null if the attacker is unknown.
                    if (target.hp <= 0) {

                        return;
                    }
                    target.hp = 0;
                    target.setOwner(atkr);

                    if ((target == GameScreen.player || target.kind == 0 && MathUtil.roll(3) == 0)
                            && target.tag != 4) {

                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * maxHp and mp are read only when the character is found and cannot move, and then it is
     * respawned.
     */
    public static void handleObjectUpdate2(PacketReader reader) {
        try {
            short kind = reader.input().readShort();
            byte entityKind = reader.input().readByte();
            Character target = Character.findByIdAndKind((int)kind, entityKind);
            if (target != null) {
                if (target.canMove()) {

                } else {
                    target.maxHp = reader.input().readInt();


                    target.mp = reader.input().readInt();
                    target.respawn();




                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows an xp gain for a kind 0 character that cannot move. classId 100 stores the short in
     * xpGain, any other class in xpGainAlt. The int that follows is shown as floating text, for
     * example 250 as "250xp", unless frozen and not the player, and also goes to the message log
     * for the player when showXp is on.
     */
    public static void handleXpGain(PacketReader reader) {
        try {

            short axeIronTexId = reader.input().readShort();
            Character target = Character.findByIdAndKind((int)axeIronTexId, (byte) 0);
            if (target != null) {
                if (target.canMove()) {

                } else {

                    if (target.classId == 100) {
                        target.xpGain = reader.input().readShort();
                    } else {
                        target.xpGainAlt = reader.input().readShort();
                    }
                    int quantity = reader.input().readInt();

                    if (Game.frozen && target != GameScreen.player) {

                    } else {
                        GameScreen.addFloatingText(new StringBuffer(String.valueOf(quantity)).append("xp").toString(), target.posX, target.posY - target.height, (byte) 1);
                    }
                    if (target == GameScreen.player && GameScreen.showXp) {
                        Game.messages.add(Strings.xpLabel, "+Xp: ", new StringBuffer().append(quantity).toString(), (byte) 1, false);
                    }

                }
            }
        } catch (Exception e) {


        }

    }

    /**
     * Same flow as handleXpGain without the stored short: the int is shown as floating text in
     * style 24 and logged with the "+XpSkill: " label.
     */
    public static void handleSkillXpGain(PacketReader reader) {
        try {
            short xpGain = reader.input().readShort();
            Character p = Character.findByIdAndKind((int)xpGain, (byte) 0);
            if (p != null) {
                if (p.canMove()) {

                } else {
                    int skillXp = reader.input().readInt();

                    if (!Game.frozen || p == GameScreen.player) {
                        GameScreen.addFloatingText(new StringBuffer(String.valueOf(skillXp)).append("xp").toString(), p.posX, p.posY - p.height, (byte)24);
                    }
                    if (p == GameScreen.player && GameScreen.showXp) {
                        Game.messages.add(Strings.xpLabel, "+XpSkill: ", new StringBuffer().append(skillXp).toString(), (byte)1, false);
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Two ints in order X then Y; if the second read fails, offsetX has still been updated.
     */
    public static void handleServerCounters(PacketReader reader) {
        try {
            GameData.offsetX = reader.input().readInt();
            GameData.offsetY = reader.input().readInt();
        } catch (Exception e) {
        }
    }
}
