/*
 * Decodes server messages and applies them to the client's shared static state: characters looked
 * up through Character.find, lookup tables in Config2, the player's item list in Player2, and
 * display flags in GameScreen. Each handler reads its fields from netMessage.data() in one fixed
 * wire order, so a read that is skipped, added or reordered shifts every value after it. Bulk
 * tables use a common pattern: copy the remaining bytes, parse them with a loader through a fresh
 * DataInputStream, then pass the same raw bytes to DataChecksum.record under a named key. Every
 * handler catches its own exceptions, so a truncated message stops partway and leaves the updates
 * made so far in place.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class PacketHandler extends BaseHandler {
    /**
     * Running index given to each item as loadItemList reads it. It is reset to 0 at the start of
     * every list, so indices count only the items that were read successfully.
     */
    private static short itemIndex;
    private static short secondIndex;
    public static int counter;
    public static short code;
    public static DataEntry[] entries;
    public static byte mode;

    /**
     * Updates a known character from a full state message. The id and type select the character;
     * if none matches, the rest of the payload is left unread and nothing changes. Common fields
     * come first, then a block that depends on category, then up to three optional appearance
     * shorts.
     */
    public final void updateMob(NetMessage netMessage) {
        try {
            short targetId = netMessage.data().readShort();
            byte targetType = netMessage.data().readByte();
            final Character targetEntity;
            // Character.find returns null for an unknown id/type pair. That case skips the whole
            // update, including the category-specific reads.
            if ((targetEntity = Character.find(targetId, targetType)) != null) {
                byte skinId = netMessage.data().readByte();
                targetEntity.layer = netMessage.data().readByte();
                targetEntity.variant = netMessage.data().readByte();
                byte facing = netMessage.data().readByte();
                targetEntity.side = netMessage.data().readByte();
                targetEntity.displayName = netMessage.data().readUTF();
                // The byte read first as skinId becomes the category, and the category picks the
                // branches below. For example, category 3 takes the spawn-block branch and ends
                // with stance 2.
                targetEntity.category = skinId;
                targetEntity.race = netMessage.data().readShort();
                targetEntity.mp = netMessage.data().readInt();
                targetEntity.hp = netMessage.data().readInt();
                targetEntity.tag = netMessage.data().readShort();
                targetEntity.rankLevel = netMessage.data().readInt();
                targetEntity.buffCount = netMessage.data().readByte();
                if (targetEntity.category == 1)
                    targetEntity.stance = 4;
                // A character whose hp is zero or negative loses its target and is marked
                // ascended. A living one has its state reset to 0 instead.
                if (targetEntity.hp <= 0) {
                    targetEntity.setTarget((Character) null);
                    targetEntity.ascended = true;
                } else
                    targetEntity.state = 0;
                // Categories 2 and 3 carry a spawn block after the common fields: x as a short,
                // mode as a byte, y as a short, layer as a byte. Other categories carry skin and
                // extra fields instead, so the two layouts differ on the wire.
                if (targetEntity.category == 2 || targetEntity.category == 3) {
                    // Facing 3 is stored as -1 before it reaches setAction at the end.
                    if (facing == 3)
                        facing = -1;
                    targetEntity.stance = 4;
                    if (targetEntity.category == 3)
                        targetEntity.stance = 2;
                    targetEntity.spawnX = netMessage.data().readShort();
                    byte spawnMode = netMessage.data().readByte();
                    final short spawnY = netMessage.data().readShort();
                    byte layerData = netMessage.data().readByte();
                    targetEntity.setPose(2, 2);
                    // This replaces the layer read among the common fields, so for these
                    // categories the spawn block's layer is the one kept.
                    targetEntity.layer = layerData;
                    targetEntity.spawnY = spawnY;
                    targetEntity.setSpawnMode(spawnMode);
                    if (Config2.gameMode == 4) {
                        // In game mode 4 a Drop is built from the character's current x, y and
                        // facing. This uses the position before setSpawnMode's effects are
                        // reflected in x and y only if that call does not change them.
                        targetEntity.pet = new Drop(targetEntity.objectId, targetEntity.x, targetEntity.y, 0, (byte) targetEntity.facing);
                        targetEntity.phase = 4;
                    }
                } else {
                    // Every other category: game mode 4 gives a Drop pet, pose (4,3), speed 100
                    // and phase 4, while any other mode clears the pet and uses pose (7,7) with
                    // speed 26.
                    if (Config2.gameMode == 4) {
                        targetEntity.pet = new Drop(targetEntity.objectId, targetEntity.x, targetEntity.y, 0, (byte) targetEntity.facing);
                        targetEntity.setPose(4, 3);
                        targetEntity.speed = 100;
                        targetEntity.phase = 4;
                    } else {
                        targetEntity.pet = null;
                        targetEntity.setPose(7, 7);
                        targetEntity.speed = 26;
                    }
                    targetEntity.skinType = netMessage.data().readByte();
                    // This byte carries nothing the client keeps, but it must still be consumed so
                    // the later fields line up.
                    netMessage.data().readByte();
                    // Only type 2 characters send the title and clan strings. Other types go
                    // straight to the optional extra byte.
                    if (targetType == 2) {
                        targetEntity.titleName = netMessage.data().readUTF();
                        targetEntity.clanName = netMessage.data().readUTF();
                    }
                    // The extra byte is optional and is read only when bytes remain. Without it,
                    // extra keeps its previous value.
                    if (netMessage.data().available() > 0)
                        targetEntity.extra = netMessage.data().readByte();
                    if (Config2.gameMode == 3) {
                        EventBus.instance().notifyRemoved(targetId);
                        targetEntity.randomizeIdle();
                    }
                    // In view mode 1, every listed character's teamSlot is renumbered in list
                    // order within its side. Example: sides [1,2,1,2,1] give slots 0,0,1,1,2.
                    // Characters on any other side keep their old slot.
                    if (GameScreen.viewMode == 1) {
                        byte sideOneSlot = 0;
                        byte sideTwoSlot = 0;
                        for (int i = 0; i < GameScreen.playersList.size(); i++) {
                            final Character character = (Character) GameScreen.playersList.get(i);
                            if (character.side == 1) {
                                character.teamSlot = sideOneSlot;
                                sideOneSlot++;
                            } else
                            if (character.side == 2) {
                                character.teamSlot = sideTwoSlot;
                                sideTwoSlot++;
                            }
                        }
                        // With auto-follow on and nothing followed yet, the character just updated
                        // becomes the follow target.
                        if (GameScreen.autoFollow && GameScreen.followTarget == null)
                            GameScreen.followTarget = targetEntity;
                    }
                }
                // measureName runs after displayName has been set above, so the measurement uses
                // the new name.
                targetEntity.loaded = true;
                targetEntity.setAction(facing);
                targetEntity.measureName();
                // Head, body and weapon ids are each optional and are read in that order. If a
                // read throws, for example at the end of the stream, -1 is used. So a message that
                // carries only the head gives -1 for both body and weapon.
                short avatarHead = -1;
                try {
                    avatarHead = netMessage.data().readShort();
                } catch (final Exception ex) {
                }
                targetEntity.setHeadId(avatarHead);
                short avatarBody = -1;
                try {
                    avatarBody = netMessage.data().readShort();
                } catch (final Exception ex) {
                }
                targetEntity.setBodyId(avatarBody);
                short avatarWeapon = -1;
                try {
                    avatarWeapon = netMessage.data().readShort();
                } catch (final Exception ex) {
                }
                targetEntity.setWeaponId(avatarWeapon);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Plays a character's exit once. The escaped flag blocks repeats, the local player and unknown
     * type-0 ids are ignored, and a message with no effect byte is dropped. While the game is
     * frozen, the character is dropped at once instead of being animated.
     */
    public static void handleAttack(NetMessage netMessage) {
        try {
            short attackerId = netMessage.data().readShort();
            if (netMessage.data().available() == 0)
                return;
            byte effectType = netMessage.data().readByte();
            if (attackerId == GameScreen.localPlayer.objectId)
                return;
            final Character attacker;
            if ((attacker = Character.find(attackerId, (byte) 0)) == null)
                return;
            if (attacker.escaped)
                return;
            attacker.escaped = true;
            if (Game.frozen) {
                GameScreen.dropCharacter(attackerId, (byte) 0);
                return;
            }
            // The effect byte picks how the character leaves. Any value other than 1 to 3 plays
            // effect 80 at the character's mid-height.
            switch (effectType) {
                case 1:
                    attacker.actionId = 8;
                    if (GameScreen.effectEnabled)
                        GameScreen.spawnEffect((short) 31, 0, attacker.x, attacker.y, (byte) attacker.facing, null);
                    break;
                case 2:
                    // A character within 100 units of either map edge walks off toward that edge
                    // instead of showing an effect. Example: width 1000 and x 950 gives 950 > 900,
                    // so moveTarget becomes 1000.
                    if (attacker.x < 100) {
                        attacker.actionId = 10;
                        attacker.moveTarget = 0;
                    } else if (attacker.x > Game.tileMap.width - 100) {
                        attacker.actionId = 10;
                        attacker.moveTarget = Game.tileMap.width;
                    } else
                        GameScreen.spawnEffect((short) 80, 0, attacker.x, attacker.y - attacker.height / 2, (byte) attacker.facing, null);
                    break;
                case 3:
                    // Categories 2 and 3 only set action 80. For other characters, a boat with the
                    // same objectId is looked up; if one exists, the first itemRules row whose
                    // column 0 equals the current map id sends the character travelling with
                    // column 2 minus 1, the boat's x and column 4, and the method returns.
                    if (attacker.category == 2 || attacker.category == 3) {
                        attacker.actionId = 80;
                    } else {
                        for (int i = 0; i < GameScreen.boatsList.size(); i++) {
                            final Drop boatObj;
                            if ((boatObj = (Drop) GameScreen.boatsList.get(i)).objectId == attacker.objectId) {
                                for (int j = 0; j < Config2.itemRules.length; j++) {
                                    if (Config2.itemRules[j][0] == Game.tileMap.mapId) {
                                        attacker.actionId = 80;
                                        attacker.travelTo((byte) (Config2.itemRules[j][2] - 1), boatObj.x, Config2.itemRules[j][4]);
                                        return;
                                    }
                                }
                                // Leaves the boat search when the matching boat's map has no rule,
                                // so the code falls through to effect 80, just as when no boat
                                // matches.
                                break;
                            }
                        }
                        GameScreen.spawnEffect((short) 80, 0, attacker.x, attacker.y - attacker.height / 2, (byte) attacker.facing, null);
                    }
                    break;
                default:
                    GameScreen.spawnEffect((short) 80, 0, attacker.x, attacker.y - attacker.height / 2, (byte) attacker.facing, null);
                    break;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The first byte names the payload type, and each case consumes the rest of the message. Case
     * values with no branch are ignored. Any exception outside the inner catches is swallowed
     * silently, so a bad payload leaves its table partly filled or unchanged.
     */
    public final void handleDataType(NetMessage netMessage) {
        try {
            final byte dataType = netMessage.data().readByte();
            switch (dataType) {
                case 2: {
                    try {
                        // The whole remainder of the message is copied first, so the checksum is
                        // recorded over exactly the bytes the loader parsed.
                        final byte[] buffer = new byte[netMessage.data().available()];
                        netMessage.data().read(buffer);
                        final DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(buffer));
                        Item2.load(inputStream, true);
                        DataChecksum.record(buffer, "dataAttri");
                        break;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        return;
                    }
                }
                case 3: {
                    loadItemList(netMessage);
                    return;
                }
                case 4: {
                    // Counts here and in the other list cases are signed bytes, which allows at
                    // most 127 entries. A negative count makes the array allocation throw, and the
                    // outer catch swallows it.
                    final int cnt1 = netMessage.data().readByte();
                    Config2.dataBytes = new byte[cnt1];
                    for (int i = 0; i < cnt1; ++i)
                        Config2.dataBytes[i] = netMessage.data().readByte();
                    return;
                }
                case 5: {
                    loadCharPart(netMessage);
                    return;
                }
                case 6: {
                    try {
                        final byte[] data = new byte[netMessage.data().available()];
                        netMessage.data().read(data);
                        final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
                        Config2.load(dataInputStream, true);
                        DataChecksum.record(data, "dataNameMap");
                        break;
                    } catch (Exception ex) {
                        return;
                    }
                }
                case 7: {
                    try {
                        final byte[] data = new byte[netMessage.data().available()];
                        netMessage.data().read(data);
                        final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
                        Quest.load(dataInputStream, true);
                        DataChecksum.record(data, "dataNamePotionquest");
                        break;
                    } catch (Exception ex) {
                        return;
                    }
                }
                case 8: {
                    DialogBox.pageA = netMessage.data().readShort();
                    DialogBox.pageB = netMessage.data().readShort();
                    DialogBox.pageC = netMessage.data().readShort();
                    return;
                }
                case 9: {
                    try {
                        final byte[] data = new byte[netMessage.data().available()];
                        netMessage.data().read(data);
                        final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
                        Config2.loadItems(dataInputStream, true);
                        DataChecksum.record(data, "dataItemMap");
                        break;
                    } catch (Exception ex) {
                        return;
                    }
                }
                case 10: {
                    final int cnt1 = netMessage.data().readByte();
                    Config2.itemIds = new short[cnt1];
                    for (int i = 0; i < cnt1; ++i)
                        Config2.itemIds[i] = netMessage.data().readShort();
                    return;
                }
                case 11: {
                    // Each template is a byte, a string, two bytes, an int, a short and a byte, in
                    // that order. It is stored in itemMap under the decimal text of its code, and
                    // mapReady is set only after the whole list has been read.
                    final byte itemCount = netMessage.data().readByte();
                    for (int i = 0; i < itemCount; ++i) {
                        final Item2 item = new ItemTemplate(netMessage.data().readByte(), netMessage.data().readUTF(), netMessage.data().readByte(), netMessage.data().readByte(), netMessage.data().readInt(), netMessage.data().readShort(), netMessage.data().readByte());
                        Item2.itemMap.put(new StringBuffer().append(item.code).toString(), item);
                    }
                    EventBus.mapReady = true;
                    return;
                }
                case 30: {
                    // The array length comes from the first byte. One UTF string follows for each
                    // slot.
                    Strings.lines = new String[netMessage.data().readByte()];
                    for (int i = 0; i < Strings.lines.length; ++i)
                        Strings.lines[i] = netMessage.data().readUTF();
                    return;
                }
                case 12: {
                    try {
                        final byte[] data = new byte[netMessage.data().available()];
                        netMessage.data().read(data);
                        final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
                        UpgradeSaveData.load(dataInputStream, true);
                        DataChecksum.record(data, "dataUpgradeSave");
                        break;
                    } catch (Exception ex) {
                        return;
                    }
                }
                case 13: {
                    // Every rule row is exactly six shorts. handleAttack later matches column 0
                    // against the map id and uses columns 2 and 4 as travel arguments.
                    final int ruleCount = netMessage.data().readByte();
                    Config2.itemRules = new short[ruleCount][];
                    for (int row = 0; row < ruleCount; ++row) {
                        Config2.itemRules[row] = new short[6];
                        for (int col = 0; col < Config2.itemRules[row].length; ++col)
                            Config2.itemRules[row][col] = netMessage.data().readShort();
                    }
                    return;
                }
                case 15: {
                    try {
                        final byte[] data = new byte[netMessage.data().available()];
                        netMessage.data().read(data);
                        final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
                        MonsterData.load(dataInputStream, true);
                        DataChecksum.record(data, "dataMon");
                        break;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        return;
                    }
                }
                case 17: {
                    // Stores the server clock minus the client start time. Example: server 5000
                    // and clientStart 1200 give an offset of 3800.
                    final long serverTime = netMessage.data().readLong();
                    Game.serverOffset = serverTime - Game.clientStart;
                    return;
                }
                case 18: {
                    loadPotion(netMessage, (byte) 8);
                    return;
                }
                case 19: {
                    // Two short-id lists follow, each with its own byte count. The first list must
                    // be read fully before the second count.
                    final int countA = netMessage.data().readByte();
                    MenuState.menuIdsA = new short[countA];
                    for (int i = 0; i < countA; ++i)
                        MenuState.menuIdsA[i] = netMessage.data().readShort();
                    final int countB = netMessage.data().readByte();
                    MenuState.menuIdsB = new short[countB];
                    for (int i = 0; i < countB; ++i)
                        MenuState.menuIdsB[i] = netMessage.data().readShort();
                    return;
                }
                case 21: {
                    // Zero opens chat at scroll position 0, and any other value opens it at 12.
                    // Both paths then refresh the chat.
                    final byte worldFlag = netMessage.data().readByte();
                    if (worldFlag == 0) {
                        GameScreen.scrollPos = 0;
                        ChatState.open();
                    } else {
                        GameScreen.scrollPos = 12;
                        ChatState.open();
                    }
                    ChatState.refresh();
                    return;
                }
                case 22: {
                    // Each value only turns one flag in one direction: 1 shows the HUD, 0 disables
                    // effects, 2 enables battle mode. Any other value changes nothing.
                    final byte effectFlag = netMessage.data().readByte();
                    if (effectFlag == 1) {
                        GameScreen.showHud = true;
                        return;
                    }
                    if (effectFlag == 0) {
                        GameScreen.effectEnabled = false;
                        return;
                    }
                    if (effectFlag == 2) {
                        GameScreen.battleMode = true;
                        return;
                    }
                    break;
                }
                // Types 5 and 23 share the same character-part loader.
                case 23: {
                    loadCharPart(netMessage);
                    return;
                }
                case 25: {
                    loadPotion(netMessage, (byte) 4);
                    return;
                }
                case 28: {
                    // Types 25, 28 and 29 all load the potion table as type 4 under the dataPotion
                    // checksum key, while type 18 loads type 8.
                    loadPotionDefault(netMessage, (byte) 4);
                    return;
                }
                case 29: {
                    loadPotionDefault(netMessage, (byte) 4);
                    return;
                }
                case 26: {
                    // dataReady is set before the names are read, so it is already true if reading
                    // fails partway. Names are cached by position under the keys "0", "1", and so
                    // on.
                    EventBus.dataReady = true;
                    final int nameCount = netMessage.data().readByte();
                    for (int i = 0; i < nameCount; ++i) {
                        final String name = netMessage.data().readUTF();
                        Item2.cache.put(new StringBuffer().append(i).toString(), name);
                    }
                    return;
                }
                case 27: {
                    final byte b = netMessage.data().readByte();
                    // Only the value 1 enables name display. Every other value disables it.
                    if (b == 1)
                        GameScreen.showNames = true;
                    else
                        GameScreen.showNames = false;
                    return;
                }
            }
        } catch (Exception e2) {}
    }

    /**
     * Parses the rest of the message as character-part data with the argument 1 and records the
     * checksum under dataCharPart. Any failure is dropped silently.
     */
    private static void loadCharPart(final NetMessage netMessage) {
        try {
            final byte[] data = new byte[netMessage.data().available()];
            netMessage.data().read(data);
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            CharPartLoader.load(dataInputStream, 1);
            DataChecksum.record(data, "dataCharPart");
        } catch (final Exception ex) {}
    }

    /**
     * Loads the rest of the message as the potion table of the given type. The checksum is
     * recorded under dataPotion for type 4 and dataPotionClan for type 8; no checksum is recorded
     * for any other type.
     */
    private static void loadPotion(final NetMessage netMessage, final byte potionType) {
        try {
            final byte[] data = new byte[netMessage.data().available()];
            netMessage.data().read(data);
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            PotionLoader.load(dataInputStream, true, potionType);
            if (potionType == 4)
                DataChecksum.record(data, "dataPotion");
            if (potionType == 8)
                DataChecksum.record(data, "dataPotionClan");
        } catch (final Exception ex) {}
    }

    /**
     * The potionType argument is not used: the loader always gets 4 and the checksum key is always
     * dataPotion.
     */
    private static void loadPotionDefault(final NetMessage netMessage, final byte potionType) {
        try {
            final byte[] data = new byte[netMessage.data().available()];
            netMessage.data().read(data);
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            PotionLoader.load(dataInputStream, true, (byte) 4);
            DataChecksum.record(data, "dataPotion");
        } catch (final Exception ex) {}
    }

    /**
     * Rebuilds the player's item list from scratch. It clears the list, reads a byte count of
     * items, compacts the list, sends an event, recomputes hasUnplaced and then resets player
     * state. These steps run in this order, so the event and the reset see the new list.
     */
    private void loadItemList(final NetMessage netMessage) {
        try {
            itemIndex = 0;
            Player2.listSkill.clear();
            byte itemCount = netMessage.data().readByte();
            int i = 0;
            // The post-increment makes the loop run itemCount times. A count of zero or less reads
            // nothing.
            while (i++ < itemCount) {
                final Item2 item;
                // A null item is skipped without advancing itemIndex, so the indices of stored
                // items stay contiguous from 0.
                if ((item = readItem(netMessage)) == null)
                    continue;
                item.index = itemIndex;
                Player2.listSkill.add(item);
                ++itemIndex;
            }
            Player2.listSkill = Item2.compact(Player2.listSkill);
            EventBus.instance().send((byte) 0, (byte) 0, null);
            Player2.hasUnplaced = false;
            for (int index = 0; index < Player2.listSkill.size(); index++) {
                final Item item2 = (Item) Player2.listSkill.get(index);
                // An item counts as unplaced when its slot is -1, unless it is type 3 and
                // Clock.ticks has reached Player2.deadline. The first match ends the scan.
                if (item2.slot == -1 && (item2.itemType != 3 || Clock.ticks < Player2.deadline)) {
                    Player2.hasUnplaced = true;
                    break;
                }
            }
            Player2.resetPlayerState();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Reads one item record. Java evaluates arguments left to right, so the reads below happen in
     * parameter order: three shorts, two bytes, a string and two shorts for the constructor; then
     * byte, short, int, short, int, byte, string, byte, short, byte for setStats.
     */
    private static Item readItem(final NetMessage netMessage) {
        Item item = null;
        try {
            (item = new Item(netMessage.data().readShort(), netMessage.data().readShort(), netMessage.data().readShort(), netMessage.data().readByte(), netMessage.data().readByte(), netMessage.data().readUTF(), netMessage.data().readShort(), netMessage.data().readShort(), (short) 0)).setStats(netMessage.data().readByte(), netMessage.data().readShort(), netMessage.data().readInt(), netMessage.data().readShort(), netMessage.data().readInt(), netMessage.data().readByte(), netMessage.data().readUTF(), netMessage.data().readByte(), netMessage.data().readShort(), netMessage.data().readByte());
            // Parts are cleared first so the item holds only the (byte, short) pairs sent in this
            // message.
            item.parts.clear();
            byte partCount = netMessage.data().readByte();
            int j = 0;
            while (j < partCount) {
                final ItemEntry part = new ItemEntry(netMessage.data().readByte(), netMessage.data().readShort());
                item.parts.add(part);
                ++j;
            }
            item.fusions = netMessage.data().readByte();
            // When the fusion count is positive, two shorts follow that must be consumed to reach
            // the position bytes.
            if (item.fusions > 0) {
                // two values follow that are skipped
                netMessage.data().readShort();
                netMessage.data().readShort();
            }
            item.posX = netMessage.data().readByte();
            item.posY = netMessage.data().readByte();
            return item;
        } catch (Exception e1) {
            // The item is assigned before setStats runs, so a failure after construction returns a
            // partly filled item. Null comes back only when the constructor's own reads fail.
            e1.printStackTrace();
        }
        return item;
    }

    /**
     * Spawns a monster summoned by an owner, and only while a battle is active. The owner (type
     * 1), if found, is marked escaped. Monster.create receives the owner id, two position shorts
     * read here and the mob id; a null result ends the handler.
     */
    public static void updateMobState(NetMessage netMessage) {
        try {
            if (!BattleState.active)
                return;
            short ownerId = netMessage.data().readShort();
            short mobId = netMessage.data().readShort();
            final Character ownerEntity;
            if ((ownerEntity = Character.find(ownerId, (byte) 1)) != null)
                ownerEntity.escaped = true;
            final Character summonedMob;
            if ((summonedMob = Monster.create(ownerId, netMessage.data().readShort(), netMessage.data().readShort(), mobId)) == null)
                return;
            // Unlike updateMob, this message sends hp before mp.
            summonedMob.race = netMessage.data().readShort();
            summonedMob.hp = netMessage.data().readInt();
            summonedMob.mp = netMessage.data().readInt();
            short ownerRef = netMessage.data().readShort();
            summonedMob.owner = new Packet((short) -1, ownerRef);
            summonedMob.lookId = netMessage.data().readShort();
            summonedMob.kind = netMessage.data().readByte();
            summonedMob.loaded = true;
            // The level tag is optional. A positive tag is appended to the name after the level
            // suffix, and the name is remeasured because its width changed.
            if (netMessage.data().available() > 0) {
                summonedMob.tag = netMessage.data().readByte();
                if (summonedMob.tag > 0) {
                    summonedMob.displayName = new StringBuffer().append(summonedMob.displayName).append(Strings.levelSuffix).append(summonedMob.tag).toString();
                    summonedMob.measureName();
                }
            }
            GameScreen.addCharacter(summonedMob);
            // Effect 32 is played only for a monster created with pending effects.
            if (summonedMob.pendingEffects > 0)
                GameScreen.spawnEffect((short) 32, 0, summonedMob.x, summonedMob.y, summonedMob.objectId, summonedMob.charType, (byte) summonedMob.skinId, null);
            // Returns unless the monster is an NPC with no hp left. Such a monster is marked
            // ascended with lastSeen 0.
            if (!summonedMob.isNpc() || summonedMob.hp > 0)
                return;
            summonedMob.ascended = true;
            summonedMob.lastSeen = 0L;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Queues the message on firingObjectsList with priority 1, and only during battle. While
     * frozen and holding more than 20 entries, the entry at index 1 is removed before the add, so
     * index 0 stays and the list does not grow past that size.
     */
    public static void queuePacket(NetMessage netMessage) {
        try {
            if (!BattleState.active)
                return;
            if (Game.frozen && GameScreen.firingObjectsList.size() > 20)
                GameScreen.firingObjectsList.remove(1);
            netMessage.priority = 1;
            GameScreen.firingObjectsList.add(netMessage);
        } catch (final Exception e1) {
            e1.printStackTrace();
            return;
        }
    }

    /**
     * Stops a type-1 monster. Monsters that can move are left alone. In state 4, a monster with a
     * negative lookId is also left alone, and otherwise its state is reset first. Then its path,
     * active flag, last target and pending goal are cleared.
     */
    public static void removeMob(NetMessage netMessage) {
        try {
            short removeId = netMessage.data().readShort();
            final Monster victim;
            // A character of type 1 that is not a Monster makes this cast throw, and the catch
            // ends the handler quietly.
            if ((victim = (Monster) Character.find((int) removeId, (byte) 1)) == null)
                return;
            if (victim.canMove())
                return;
            if (victim.state == 4) {
                if (victim.lookId < 0)
                    return;
                victim.resetState();
            }
            if (victim.path != null)
                victim.clearPath();
            victim.active = false;
            victim.lastTarget = null;
            victim.pendingGoal = null;
        } catch (final Exception ex) {
            return;
        }
    }

    /**
     * All five fields are read before any lookup, so the stream is consumed the same way whether
     * or not the characters exist.
     */
    public static void updateMobTarget(NetMessage netMessage) {
        try {
            short sourceId = netMessage.data().readShort();
            byte sourceType = netMessage.data().readByte();
            short targetId = netMessage.data().readShort();
            byte targetType = netMessage.data().readByte();
            short weaponTypeCode = netMessage.data().readShort();
            final Character targetEntity = Character.find((int) targetId, targetType);
            final Character sourceEntity = Character.find((int) sourceId, sourceType);
            // A type-0 source that cannot move records the weapon code as its last hit, even when
            // the target is not found.
            if (sourceType == 0 && sourceEntity != null && !sourceEntity.canMove())
                sourceEntity.lastHit = weaponTypeCode;
            if (targetEntity == null)
                return;
            if (targetEntity.canMove())
                return;
            // Only a target that is not moving and still has hp is knocked to zero hp and given
            // the source as its target. The source may be null here if its lookup failed.
            if (targetEntity.hp <= 0)
                return;
            targetEntity.hp = 0;
            targetEntity.setTarget(sourceEntity);
            if (targetEntity != GameScreen.localPlayer && (targetEntity.charType != 0 || RandomUtil.nextInt(3) != 0) || targetEntity.skinType == 4)
                return;
        } catch (final Exception e1) {
            e1.printStackTrace();
            return;
        }
    }

    /**
     * Takes the id and type inline, then for a found, non-moving character sets mp and then maxMp
     * from two ints before resetting its state.
     */
    public static void updateMobPosition(NetMessage netMessage) {
        try {
            final Character targetChar;
            if ((targetChar = Character.find((int) netMessage.data().readShort(), netMessage.data().readByte())) == null)
                return;
            if (targetChar.canMove())
                return;
            targetChar.mp = netMessage.data().readInt();
            targetChar.maxMp = netMessage.data().readInt();
            targetChar.resetState();
        } catch (Exception ex) {}
    }

    public static void showExperience(NetMessage netMessage) {
        try {
            short entityId = netMessage.data().readShort();
            final Character expReceiver;
            if ((expReceiver = Character.find((int) entityId, (byte) 0)) == null)
                return;
            if (expReceiver.canMove())
                return;
            // Race 100 stores the short in xpSkill; every other race stores it in xpTotal. Either
            // way the earned amount is the int that follows.
            if (expReceiver.race == 100)
                expReceiver.xpSkill = netMessage.data().readShort();
            else
                expReceiver.xpTotal = netMessage.data().readShort();
            int earnedXp = netMessage.data().readInt();
            // Floating text such as "250xp" appears above the receiver in style 1. While frozen,
            // it is shown only for the local player.
            if (!Game.frozen || expReceiver == GameScreen.localPlayer)
                GameScreen.showText(new StringBuffer().append(earnedXp).append("xp").toString(), expReceiver.x, expReceiver.y - expReceiver.height, (byte) 1);
            if (expReceiver != GameScreen.localPlayer)
                return;
            if (!GameScreen.showXp)
                return;
            // The message-log entry is added only for the local player and only when showXp is on.
            Game.messages.addMessage(Strings.xpTitle, "+Xp: ", new StringBuffer().append(earnedXp).toString(), (byte) 1, false);
        } catch (final Exception e1) {
            return;
        }
    }

    /**
     * Works like showExperience, except that it stores no xp field, draws the floating text in
     * style 24 and labels the log entry "+XpSkill: ".
     */
    public static void showSkillExperience(NetMessage netMessage) {
        try {
            short entityId = netMessage.data().readShort();
            final Character expReceiver;
            if ((expReceiver = Character.find((int) entityId, (byte) 0)) == null)
                return;
            if (expReceiver.canMove())
                return;
            int earnedXp = netMessage.data().readInt();
            if (!Game.frozen || expReceiver == GameScreen.localPlayer)
                GameScreen.showText(new StringBuffer().append(earnedXp).append("xp").toString(), expReceiver.x, expReceiver.y - expReceiver.height, (byte) 24);
            if (expReceiver != GameScreen.localPlayer)
                return;
            if (!GameScreen.showXp)
                return;
            Game.messages.addMessage(Strings.xpTitle, "+XpSkill: ", new StringBuffer().append(earnedXp).toString(), (byte) 1, false);
        } catch (final Exception e1) {
            return;
        }
    }

    /**
     * Reads the two scores in order. If the second read fails, scoreA has already been updated.
     */
    public static void updateScore(NetMessage netMessage) {
        try {
            Config2.scoreA = netMessage.data().readInt();
            Config2.scoreB = netMessage.data().readInt();
        } catch (Exception e1) {
            return;
        }
    }

    public short flag = 0;
    public static int counter2;
    public static byte mode2;
}
