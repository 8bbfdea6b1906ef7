/*
 * Decodes server packets for the game client. Each handler reads its fields from a PacketReader's
 * stream in a fixed order. It writes the results into shared static state (GameScreen, GameData,
 * Player, Client) or into Player2 entities found by serial and type. Every handler catches its own
 * exceptions, so a short or malformed packet stops that handler and keeps whatever it had already
 * applied. When the entity is missing, several handlers return early and leave the rest unread.
 * handleDataPacket dispatches on a leading sub-kind byte: blob sub-kinds are parsed first and then
 * saved to Storage under a fixed key, and loadMapObjects relies on readMapObject to consume
 * exactly one entry per call.
 */
package game7;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Extends Assets. updateCharacter, handleDataPacket and loadMapObjects are instance methods and
 * need an object; every other handler is static and is called through the class.
 */
public final class PacketHandler extends Assets
{

    public short pendingId = 0;
    /**
     * itemIndex is the running position loadMapObjects gives each entry. Being static, it is
     * shared by all instances, and it is reset to 0 at the start of each map-object packet.
     */
    private static short itemIndex, lastSeq;
    public static int timer;
    public static ImageLoader[] shopItems;
    public static byte flag;
    public static int counter;
    public static byte chatChannel;

    // =========================================================================
    // CHARACTER UPDATE
    // =========================================================================

    public final void updateCharacter(PacketReader pk) {
        try {
            // Serial and type are read first because Player2.find needs both; when no entity
            // matches, the method returns and the rest of the packet stays unread.
            short serial = pk.stream().readShort();
            byte type = pk.stream().readByte();

            Player2 p = Player2.find((int) serial, type);
            if (p == null) {
                return;
            }

            byte busy = pk.stream().readByte();

            p.guildIcon = pk.stream().readByte();
            p.rankIcon = pk.stream().readByte();
            // This is the packet's own mode byte, kept local and later passed to onTrigger. The
            // checks on GameData.worldMode below test the global mode instead, and the pet branch
            // can rewrite this local from 3 to -1.
            byte worldMode = pk.stream().readByte();
            p.rageLevel = pk.stream().readByte();
            p.displayName = pk.stream().readUTF();
            p.busyFlag = busy;
            p.rank = pk.stream().readShort();
            p.totalHp = pk.stream().readInt();
            p.maxDisplayHp = pk.stream().readInt();
            p.titleCode = pk.stream().readShort();
            p.guildRole = pk.stream().readInt();
            p.auraLevel = pk.stream().readByte();

            // busyFlag 1 forces vipLevel 4; for busyFlag 2 and 3 the pet branch sets vipLevel
            // again (4, or 2 for flag 3).
            if (p.busyFlag == 1) {
                p.vipLevel = 4;
            }

            // Zero or negative displayed HP counts as dead: die is called with no attacker and the
            // entity is marked dismounted; otherwise state goes back to 0.
            boolean dead = p.maxDisplayHp <= 0;
            if (dead) {
                Player2 attacker = null;
                p.die(attacker);
                p.dismounted = true;
            } else {
                p.state = 0;
            }

            // busyFlag 2 or 3 selects the pet layout, whose fields after the common block differ
            // from the other layout, so this choice decides which bytes are read next.
            boolean isPet = p.busyFlag == 2 || p.busyFlag == 3;

            if (!isPet) {
                // In global world mode 4 the entity gets a MapSprite at its own position and
                // facing, a 4x3 sprite, hit radius 100 and hpStep 4; in any other mode petRef is
                // cleared, the sprite is 7x7 and the hit radius 26, with hpStep left as it was.
                if (GameData.worldMode == 4) {
                    p.petRef = new MapSprite(p.serial, p.posX, p.posY, 0, (byte) p.facing);
                    p.setSpriteSize(4, 3);
                    p.hitRadius = 100;
                    p.hpStep = 4;
                } else {
                    p.petRef = null;
                    p.setSpriteSize(7, 7);
                    p.hitRadius = 26;
                }

                p.classKind = pk.stream().readByte();
                // Read and discarded only to keep the stream aligned with the fields that follow.
                pk.stream().readByte();
                // Only type 2 packets carry the label and title strings.
                if (type == 2) {
                    p.label = pk.stream().readUTF();
                    p.title = pk.stream().readUTF();
                }
                // If any bytes remain at this point, the first one is taken as colorTone before
                // the trailing slot shorts are read.
                if (pk.stream().available() > 0) {
                    p.colorTone = pk.stream().readByte();
                }
                // In global world mode 3 the player is requested from DataRegistry by serial and
                // its lookup is initialised.
                if (GameData.worldMode == 3) {
                    DataRegistry.instance().requestPlayer(serial);
                    p.initLookup();
                }
                if (GameScreen.viewMode == 1) {
                    // Number the players of each side in list order
                    byte first = 0;
                    byte second = 0;
                    // The numbering walks the whole list on every update, so indices follow list
                    // position. For example, players with rageLevel 1, 2, 1 get stealthLevel 0, 0,
                    // 1, and players with any other rageLevel keep their value.
                    for (int index = 0; index < GameScreen.players.size(); index++) {
                        if (((Player2) GameScreen.players.get(index)).rageLevel == 1) {
                            ((Player2) GameScreen.players.get(index)).stealthLevel = first;
                            first++;
                        } else if (((Player2) GameScreen.players.get(index)).rageLevel == 2) {
                            ((Player2) GameScreen.players.get(index)).stealthLevel = second;
                            second++;
                        }
                    }
                    // The first non-pet character handled while awaitingFirst is set becomes
                    // firstPlayer; later ones leave it unchanged.
                    if (GameScreen.awaitingFirst == true
                            && GameScreen.firstPlayer == null) {
                        GameScreen.firstPlayer = p;
                    }
                }
            } else {
                // A packet mode of 3 is turned into -1 for pets before it reaches onTrigger.
                if (worldMode == 3) {
                    worldMode = -1;
                }
                p.vipLevel = 4;
                if (p.busyFlag == 3) {
                    p.vipLevel = 2;
                }
                // The pet layout reads attackStyle, colour, owner serial and owner type. ownerType
                // then overwrites the guildIcon byte read earlier, so for pets guildIcon ends up
                // holding the owner's type.
                p.attackStyle = pk.stream().readShort();
                byte colorRaw = pk.stream().readByte();
                short ownerId = pk.stream().readShort();
                byte ownerType = pk.stream().readByte();

                p.setSpriteSize(2, 2);
                p.guildIcon = ownerType;
                p.ownerId = ownerId;
                p.setColorIndex(colorRaw);

                // In world mode 4 pets also get a MapSprite and hpStep 4, but their sprite stays
                // 2x2 and hitRadius is untouched.
                if (GameData.worldMode == 4) {
                    p.petRef = new MapSprite(p.serial, p.posX, p.posY, 0, (byte) p.facing);
                    p.hpStep = 4;
                }
            }

            // Both layouts end here: the entity becomes attackable, onTrigger gets the local mode
            // (possibly -1 for pets), and the name is remeasured because displayName may have
            // changed.
            p.attackable = true;
            p.onTrigger(worldMode);
            p.measureName();

            // The trailing equipment slots are optional; -1 when missing
            short weaponSlot;
            // Each slot read has its own try, so a packet that stops early still sets the
            // remaining slots. A packet holding only the weapon short gives weapon = that value,
            // armor = -1 and shield = -1.
            try {
                weaponSlot = pk.stream().readShort();
            } catch (Exception ex) {
                weaponSlot = -1;
            }
            p.setWeaponSlot(weaponSlot);

            short armorSlot;
            try {
                armorSlot = pk.stream().readShort();
            } catch (Exception ex) {
                armorSlot = -1;
            }
            p.setArmorSlot(armorSlot);

            short shieldSlot;
            try {
                shieldSlot = pk.stream().readShort();
            } catch (Exception ex) {
                shieldSlot = -1;
            }
            p.setShieldSlot(shieldSlot);
        } catch (Exception ex) {
            // Any earlier failure, such as a truncated string, ends here after printing; fields
            // assigned before the failure stay on the entity.
            ex.printStackTrace();
        }
    }

    // =========================================================================
    // MOB ACTION and DATA PACKET HANDLERS
    // =========================================================================

    public static void handleMobAction(PacketReader pk) {
        try {
            short serial = pk.stream().readShort();
            // A packet holding only the serial is ignored; the type byte is required.
            if (pk.stream().available() == 0) {
                return;
            }
            byte type = pk.stream().readByte();

            // The local player is never handled here, whatever the type.
            if (serial == GameScreen.localPlayer.serial) {
                return;
            }

            // Each entity is handled only once
            Player2 p = Player2.find((int) serial, (byte) 0);
            if (p == null || p.fled) {
                return;
            }

            // fled is set before the type is examined, so a repeat packet for the same serial
            // returns early, even one with a different type.
            p.fled = true;

            // Offline, the entity is removed at once and no timer or effect is applied.
            if (Client.offline) {
                GameScreen.removePlayer(serial, (byte) 0);
                return;
            }

            switch (type) {
                case 1:
                    // Type 1 sets deadTimer to 8 and, only when effects are on, spawns effect 31
                    // at the entity's position and facing.
                    p.deadTimer = 8;
                    if (GameScreen.effectsOn) {
                        GameScreen.spawnEffect((short) 31, 0,
                                p.posX, p.posY, (byte) p.facing, null);
                    }
                    break;

                case 2:
                    // Near a map edge the mob walks off instead
                    if (p.posX < 100) {
                        // With a map width of 1000, an entity at x=60 gets homeX 0 and one at
                        // x=950 (above 900) gets homeX 1000, both with deadTimer 10. Between 100
                        // and 900, effect 80 is spawned half a name height above the entity
                        // instead.
                        p.deadTimer = 10;
                        p.homeX = 0;
                        break;
                    }
                    if (p.posX > Client.tileMap.width - 100) {
                        p.deadTimer = 10;
                        p.homeX = Client.tileMap.width;
                        break;
                    }
                    GameScreen.spawnEffect(
                            (short) 80, 0, p.posX, p.posY - p.nameHeight / 2,
                            (byte) p.facing, null);
                    break;

                case 3:
                    // Entities with busyFlag 2 or 3 only get deadTimer 80.
                    if (p.busyFlag == 2 || p.busyFlag == 3) {
                        p.deadTimer = 80;
                        break;
                    }
                    // The code looks for a boat with the entity's serial. The first spawnTable row
                    // whose column 0 equals the current map id supplies onOther's arguments:
                    // column 2 minus 1, the boat's x, and column 4. The method then returns
                    // without any effect.
                    for (int i = 0; i < GameScreen.boats.size(); i++) {
                        MapSprite boat = (MapSprite) GameScreen.boats.get(i);
                        if (boat.serial == p.serial) {
                            // Find spawn row for current map
                            for (int mi = 0; mi < GameData.spawnTable.length; mi++) {
                                if (GameData.spawnTable[mi][0] == Client.tileMap.mapId) {
                                    p.deadTimer = 80;
                                    p.onOther(
                                            (byte) (GameData.spawnTable[mi][2] - 1),
                                            boat.posX,
                                            GameData.spawnTable[mi][4]);
                                    return;
                                }
                            }
                            // A matching boat with no row for this map ends the boat search and
                            // falls through to effect 80, the same result as having no matching
                            // boat.
                            break;
                        }
                    }
                    GameScreen.spawnEffect(
                            (short) 80, 0, p.posX, p.posY - p.nameHeight / 2,
                            (byte) p.facing, null);
                    break;

                default:
                    // Types other than 1, 2 and 3 only spawn effect 80, like the fall-back paths
                    // of types 2 and 3.
                    GameScreen.spawnEffect(
                            (short) 80, 0, p.posX, p.posY - p.nameHeight / 2,
                            (byte) p.facing, null);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The first byte chooses the sub-kind, and unlisted sub-kinds are ignored. The outer catch
     * swallows any exception in a case, so a bad sub-packet keeps only the values assigned before
     * the failure.
     */
    public final void handleDataPacket(PacketReader pk) {
        try {
            switch (pk.stream().readByte()) {
                case 2: {
                    try {
                        // Blob cases copy every remaining byte and parse the copy through a
                        // separate DataInputStream; only after that do they save the same bytes
                        // under a Storage key. Because saving comes after parsing, a blob that
                        // fails to parse is never stored. In this case the failure is printed and
                        // the method returns.
                        byte[] data = new byte[pk.stream().available()];
                        pk.stream().read(data);
                        ByteArrayInputStream input = new ByteArrayInputStream(data);
                        DataInputStream ds = new DataInputStream(input);
                        Item.load(ds, true);
                        Storage.save(data, "dataAttri");
                        break;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return;
                    }
                }

                case 3:
                    // Sub-kind 3 hands the stream to loadMapObjects, which reads the rest.
                    loadMapObjects(pk);
                    return;

                case 4: {
                    // Counts are signed bytes, so a list holds at most 127 entries. A count byte
                    // of 128 or more reads as negative, the array allocation throws, and the outer
                    // catch drops the packet silently.
                    byte count = pk.stream().readByte();
                    GameData.extraBytes = new byte[count];
                    for (int i = 0; i < count; i++) {
                        GameData.extraBytes[i] = pk.stream().readByte();
                    }
                    return;
                }

                case 5:
                    // Sub-kinds 5 and 23 load the same CharPartData blob.
                    loadCharPartData(pk);
                    return;

                case 6: {
                    byte[] data = new byte[pk.stream().available()];
                    pk.stream().read(data);
                    ByteArrayInputStream input = new ByteArrayInputStream(data);
                    DataInputStream ds = new DataInputStream(input);
                    GameData.load(ds, true);
                    Storage.save(data, "dataNameMap");
                    break;
                }

                case 7: {
                    byte[] data = new byte[pk.stream().available()];
                    pk.stream().read(data);
                    ByteArrayInputStream input = new ByteArrayInputStream(data);
                    DataInputStream ds = new DataInputStream(input);
                    Task.load(ds, true);
                    Storage.save(data, "dataNamePotionquest");
                    break;
                }

                case 8:
                    // Three shorts go straight into the MenuPanel settings, in this order.
                    MenuPanel.firstSetting = pk.stream().readShort();
                    MenuPanel.secondSetting = pk.stream().readShort();
                    MenuPanel.thirdSetting = pk.stream().readShort();
                    return;

                case 9: {
                    byte[] data = new byte[pk.stream().available()];
                    pk.stream().read(data);
                    ByteArrayInputStream input = new ByteArrayInputStream(data);
                    DataInputStream ds = new DataInputStream(input);
                    GameData.loadItems(ds, true);
                    Storage.save(data, "dataItemMap");
                    break;
                }

                case 10: {
                    byte count = pk.stream().readByte();
                    // shortList is replaced by a fresh array rather than extended.
                    GameData.shortList = new short[count];
                    for (int i = 0; i < count; i++) {
                        GameData.shortList[i] = pk.stream().readShort();
                    }
                    return;
                }

                case 11: {
                    // Each entry has seven fields in a fixed order and is stored in
                    // Item.itemsByName under its name as a String. itemsReady is set only after
                    // the loop ends, so a packet that fails midway leaves the flag unset but keeps
                    // the entries already stored.
                    byte count = pk.stream().readByte();
                    for (int i = 0; i < count; i++) {
                        byte attrCount = pk.stream().readByte();
                        String name = pk.stream().readUTF();
                        byte maxStack = pk.stream().readByte();
                        byte weight = pk.stream().readByte();
                        int price = pk.stream().readInt();
                        short iconId = pk.stream().readShort();
                        byte flags = pk.stream().readByte();

                        Item entry = new CachedItem(attrCount, name, maxStack, weight, price, iconId, flags);
                        Item.itemsByName.put(new StringBuffer().append(entry.name).toString(), entry);
                    }
                    DataRegistry.itemsReady = true;
                    return;
                }

                case 12: {
                    byte[] data = new byte[pk.stream().available()];
                    pk.stream().read(data);
                    ByteArrayInputStream input = new ByteArrayInputStream(data);
                    DataInputStream ds = new DataInputStream(input);
                    UpgradeData.load(ds, true);
                    Storage.save(data, "dataUpgradeSave");
                    break;
                }

                case 13: {
                    byte count = pk.stream().readByte();
                    GameData.spawnTable = new short[count][];
                    for (int i = 0; i < count; i++) {
                        // Each spawnTable row holds exactly six shorts; handleMobAction reads
                        // columns 0, 2 and 4 from them.
                        GameData.spawnTable[i] = new short[6];
                        for (int j = 0; j < GameData.spawnTable[i].length; j++) {
                            GameData.spawnTable[i][j] = pk.stream().readShort();
                        }
                    }
                    return;
                }

                case 15: {
                    try {
                        byte[] data = new byte[pk.stream().available()];
                        pk.stream().read(data);
                        ByteArrayInputStream input = new ByteArrayInputStream(data);
                        DataInputStream ds = new DataInputStream(input);
                        MonsterInfo.load(ds, true);
                        Storage.save(data, "dataMon");
                        break;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return;
                    }
                }

                case 17: {
                    long serverTime = pk.stream().readLong();
                    // The offset is server time minus client start time; a server time of 5000
                    // against a start of 3000 stores 2000.
                    Client.serverOffset = serverTime - Client.startTime;
                    return;
                }

                case 18:
                    // Sub-kind 18 loads template kind 8, saved as dataPotionClan, while sub-kind
                    // 25 loads kind 4, saved as dataPotion.
                    loadPotionData(pk, (byte) 8);
                    return;

                case 19: {
                    // Two lists follow, each with its own count byte, and each replaces its Hotbar
                    // array.
                    byte count = pk.stream().readByte();
                    Hotbar.hotkeysA = new short[count];
                    for (int hi = 0; hi < count; hi++) {
                        Hotbar.hotkeysA[hi] = pk.stream().readShort();
                    }
                    byte count2 = pk.stream().readByte();
                    Hotbar.hotkeysB = new short[count2];
                    for (int hi = 0; hi < count2; hi++) {
                        Hotbar.hotkeysB[hi] = pk.stream().readShort();
                    }
                    return;
                }

                case 21: {
                    byte mode = pk.stream().readByte();
                    // Zero sets chatMode 0 and any other value sets 12; chat is reset in both
                    // cases and then refreshed.
                    if (mode == 0) {
                        GameScreen.chatMode = 0;
                        BattleState2.resetChat();
                    } else {
                        GameScreen.chatMode = 12;
                        BattleState2.resetChat();
                    }
                    BattleState2.refreshChat();
                    return;
                }

                case 22: {
                    byte effectMode = pk.stream().readByte();
                    // 1 hides the HUD, 0 turns effects off and 2 sets altMode. No value clears
                    // hideHud or altMode or turns effects back on, and other values change
                    // nothing.
                    if (effectMode == 1) {
                        GameScreen.hideHud = true;
                    } else if (effectMode == 0) {
                        GameScreen.effectsOn = false;
                    } else if (effectMode == 2) {
                        GameScreen.altMode = true;
                    }
                    return;
                }

                case 23:
                    loadCharPartData(pk);
                    return;

                case 25:
                    loadPotionData(pk, (byte) 4);
                    return;

                case 26: {
                    // stringsReady is set before any string is read, so it stays true even if
                    // reading fails midway.
                    DataRegistry.stringsReady = true;
                    byte count = pk.stream().readByte();
                    for (int i = 0; i < count; i++) {
                        // The key is the index as a decimal string, so the third string is stored
                        // under "2".
                        String text = pk.stream().readUTF();
                        // Store at sequential index [0..count-1]
                        Item.textTable.put(new StringBuffer().append(i).toString(), text);
                    }
                    return;
                }

                case 27: {
                    byte showDmg = pk.stream().readByte();
                    // Only 1 shows damage; every other value hides it.
                    if (showDmg == 1) {
                        GameScreen.showDamage = true;
                    } else {
                        GameScreen.showDamage = false;
                    }
                    return;
                }

                case 28:
                    // Sub-kinds 28 and 29 both go through loadPotionPart.
                    loadPotionPart(pk, (byte) 4);
                    return;

                case 29:
                    loadPotionPart(pk, (byte) 4);
                    return;

                case 30: {
                    byte count = pk.stream().readByte();
                    // textList is replaced wholesale by the new strings.
                    Strings.textList = new String[count];
                    for (int i = 0; i < count; i++) {
                        Strings.textList[i] = pk.stream().readUTF();
                    }
                    return;
                }
                default:
                    return;
            }
        } catch (Exception ex) {
            // Silently ignore
        }
    }

    /**
     * Reads the rest of the stream as one blob, parses it with CharPartData.load(ds, 1) and stores
     * it as dataCharPart. Failures are dropped without output, and a failed parse skips the save.
     */
    private static void loadCharPartData(PacketReader pk) {
        try {
            byte[] data = new byte[pk.stream().available()];
            pk.stream().read(data);
            ByteArrayInputStream input = new ByteArrayInputStream(data);
            DataInputStream ds = new DataInputStream(input);
            CharPartData.load(ds, 1);
            Storage.save(data, "dataCharPart");
        } catch (Exception ex) {
            // Silently ignore
        }
    }

    /**
     * kind selects the storage key: 4 saves dataPotion, 8 saves dataPotionClan, and any other kind
     * is parsed but not saved. With kind 4, the blob is saved and the method then returns because
     * 4 is not 8.
     */
    private static void loadPotionData(PacketReader pk, byte kind) {
        try {
            byte[] data = new byte[pk.stream().available()];
            pk.stream().read(data);
            ByteArrayInputStream input = new ByteArrayInputStream(data);
            DataInputStream ds = new DataInputStream(input);
            ItemTemplate.load(ds, true, kind);
            if (kind == 4) {
                Storage.save(data, "dataPotion");
            }
            if (kind != 8) {
                return;
            }
            Storage.save(data, "dataPotionClan");
        } catch (Exception ex) {
            // Silently ignore
        }
    }

    /**
     * Always parses with kind 4 and saves under dataPotion, the same key loadPotionData uses for
     * kind 4. Whichever of sub-kinds 25, 28 or 29 arrives last decides what is stored.
     */
    private static void loadPotionPart(PacketReader pk, byte kind) {
        try {
            byte[] data = new byte[pk.stream().available()];
            pk.stream().read(data);
            ByteArrayInputStream input = new ByteArrayInputStream(data);
            DataInputStream ds = new DataInputStream(input);
            ItemTemplate.load(ds, true, (byte) 4);
            Storage.save(data, "dataPotion");
        } catch (Exception ex) {
            // Silently ignore
        }
    }

    // =========================================================================
    // MAP OBJECTS
    // =========================================================================

    private void loadMapObjects(PacketReader pk) {
        try {
            // The counter and list are reset first, so a new packet replaces the previous set
            // instead of extending it.
            itemIndex = 0;
            Player.skillList.clear();
            byte count = pk.stream().readByte();
            for (int i = 0; i < count; i++) {
                // Entries get consecutive index values in arrival order, and a null entry neither
                // gets an index nor advances the counter. If the second of three entries is null,
                // the other two get 0 and 1.
                Item entry = readMapObject(pk);
                if (entry != null) {
                    entry.index = itemIndex;
                    Player.skillList.add(entry);
                    itemIndex = (short) (itemIndex + 1);
                }
            }

            // Sorting happens after indexing, so an entry's index keeps its arrival position even
            // when its place in the list changes.
            Player.skillList = Item.sort(Player.skillList);
            // The registry is notified only once every entry is in the list.
            DataRegistry.instance().send((byte) 0, (byte) 0, null);

            // Flag set when an unowned entry is found that is not a kind-3 entry past its cooldown
            Player.disconnected = false;
            // The scan stops at the first match, and entries whose ownerSlot is not -1 never set
            // the flag. The cooldown test compares the global GameTimer.now with
            // Player.cooldownState rather than a value on the entry.
            for (int i = 0; i < Player.skillList.size(); i++) {
                MapItem obj = (MapItem) Player.skillList.get(i);
                if (obj.ownerSlot == -1) {
                    if (obj.kind != 3) {
                        Player.disconnected = true;
                        break;
                    }
                    if (GameTimer.now < Player.cooldownState) {
                        Player.disconnected = true;
                        break;
                    }
                }
            }

            // Quick slots load last, after the list is sorted and the flag computed.
            Player.loadQuickSlots();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Java evaluates arguments left to right, so the order of the read calls in the constructor
     * and setup argument lists is the order of the fields in the stream. Swapping two arguments
     * would change which bytes fill them.
     */
    private static MapItem readMapObject(PacketReader pk) {
        MapItem entry = null;
        try {
            // The constructor takes eight values from the stream plus a fixed 0 as its last
            // argument.
            entry = new MapItem(
                    pk.stream().readShort(), pk.stream().readShort(),
                    pk.stream().readShort(), pk.stream().readByte(),
                    pk.stream().readByte(), pk.stream().readUTF(),
                    pk.stream().readShort(), pk.stream().readShort(), (short) 0);

            entry.setup(pk.stream().readByte(), pk.stream().readShort(),
                    pk.stream().readInt(), pk.stream().readShort(),
                    pk.stream().readInt(), pk.stream().readByte(),
                    pk.stream().readUTF(), pk.stream().readByte(),
                    pk.stream().readShort(),
                    pk.stream().readByte());
            // The attribute list is cleared and then filled from a count byte followed by that
            // many byte-short pairs.
            entry.attributes.clear();
            byte attrCount = pk.stream().readByte();
            for (int i = 0; i < attrCount; i++) {
                Attribute attr = new Attribute(
                        pk.stream().readByte(), pk.stream().readShort());
                entry.attributes.add(attr);
            }
            entry.extraCount = pk.stream().readByte();
            // When extraCount is positive, two shorts follow; they are read and discarded to keep
            // the stream aligned, while the count itself is kept.
            if (entry.extraCount > 0) {
                pk.stream().readShort();
                pk.stream().readShort();
            }
            entry.rarity = pk.stream().readByte();
            entry.flags = pk.stream().readByte();
        } catch (Exception ex) {
            // If a read fails, the trace is printed and the entry built so far is still returned.
            // It is null only when the constructor call itself failed, and the caller still adds a
            // partly filled non-null entry.
            ex.printStackTrace();
        }
        return entry;
    }

    // =========================================================================
    // MONSTER SPAWN
    // =========================================================================

    public static void spawnMonsterPacket(PacketReader pk) {
        try {
            // The whole packet is ignored unless Player3.connected is set.
            if (!Player3.connected) {
                return;
            }

            short serialId = pk.stream().readShort();
            short monId = pk.stream().readShort();
            Player2 existing = Player2.find((int) serialId, (byte) 1);

            // An older type-1 entity with the same serial is marked fled before the new one is
            // spawned.
            if (existing != null) {
                existing.fled = true;
            }

            short spawnX = pk.stream().readShort();
            short spawnY = pk.stream().readShort();
            Player2 monster = MonsterDb.spawnMonster(serialId, spawnX, spawnY, monId);
            // If MonsterDb returns no monster for this id, the remaining fields are left unread.
            if (monster == null) {
                return;
            }

            monster.rank = pk.stream().readShort();
            // Here maxDisplayHp is read before totalHp, the reverse of their order in
            // updateCharacter.
            monster.maxDisplayHp = pk.stream().readInt();
            monster.totalHp = pk.stream().readInt();
            short buffId = pk.stream().readShort();
            monster.buffs = new MapObject(
                    (short) -1, buffId);
            monster.pvpFlag = pk.stream().readShort();
            monster.alignment = pk.stream().readByte();
            monster.attackable = true;

            // The title byte is optional and is stored whatever its value. A positive value such
            // as 5 appends levelPrefix and "5" to the name, which is then remeasured.
            if (pk.stream().available() > 0) {
                monster.titleCode = pk.stream().readByte();
                if (monster.titleCode > 0) {
                    monster.displayName = new StringBuffer(String.valueOf(monster.displayName)).append(Strings.levelPrefix).append(monster.titleCode).toString();
                    monster.measureName();
                }
            }

            GameScreen.addPlayer(monster);

            // A positive shieldClass spawns effect 32 tied to the monster's serial and side.
            if (monster.shieldClass > 0) {
                GameScreen.spawnEffectEx((short) 32, 0,
                        monster.posX, monster.posY, monster.serial,
                        monster.side, (byte) monster.moveDir, null);
            }

            // Only a monster that isBusy and has displayed HP at or below zero goes on; it is
            // marked dismounted and floatTicks is reset to 0.
            if (!monster.isBusy() || monster.maxDisplayHp > 0) {
                return;
            }

            monster.dismounted = true;
            monster.floatTicks = 0L;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // =========================================================================
    // COMBAT PACKET QUEUE
    // =========================================================================

    public static void enqueuePacket(PacketReader pk) {
        try {
            // Packets are dropped unless connected.
            if (!Player3.connected) {
                return;
            }
            // Offline, the queue is capped: once it holds more than 20 packets, the element at
            // position 1 is removed before adding, so the first element is kept. With 21 queued,
            // one is removed and the new packet brings the count back to 21. Online the queue is
            // never trimmed.
            if (Client.offline && GameScreen.objFire.size() > 20) {
                GameScreen.objFire.remove(1);
            }
            // Every queued packet is marked priority 1 before being added; its contents stay
            // unread here.
            pk.priority = 1;
            GameScreen.objFire.add(pk);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // =========================================================================
    // DESPAWN
    // =========================================================================

    public static void handleRemoveEntity(PacketReader pk) {
        try {
            short serialId = pk.stream().readShort();
            // A type-1 entity that is not a MonsterDb makes the cast throw, and the catch swallows
            // it.
            MonsterDb mob = (MonsterDb) Player2.find(
                    (int) serialId, (byte) 1);
            if (mob == null || mob.isInactive()) {
                return;
            }

            // In state 4, a negative pvpFlag returns with nothing changed; otherwise the entity is
            // reset before the steps below.
            if (mob.state == 4) {
                if (mob.pvpFlag < 0) {
                    return;
                }
                mob.reset();
            }

            // Any pending trade is cancelled; then disabled, owner and path are cleared for every
            // active entity that reaches this point.
            if (mob.pendingTrade != null) {
                mob.cancelTrade();
            }

            mob.disabled = false;
            mob.owner = null;
            mob.path = null;
        } catch (Exception ex) {
            // Silently ignore
        }
    }

    // =========================================================================
    // COMBAT UPDATE
    // =========================================================================

    public static void handleAttackTarget(PacketReader pk) {
        try {
            // All five fields are read before any lookup, so rewardXP is consumed even when
            // neither entity exists.
            short attackerId = pk.stream().readShort();
            byte attackerType = pk.stream().readByte();
            short targetId = pk.stream().readShort();
            byte targetType = pk.stream().readByte();
            short rewardXP = pk.stream().readShort();

            Player2 target = Player2.find(
                    (int) targetId, targetType);
            Player2 attacker = Player2.find(
                    (int) attackerId, attackerType);

            // Only a type-0 attacker that exists and is active gets xpGain, whether or not the
            // target is valid.
            if (attackerType == 0 && attacker != null && !attacker.isInactive()) {
                attacker.xpGain = rewardXP;
            }

            if (target == null || target.isInactive()) {
                return;
            }

            // A target already at zero or below is skipped, so a repeated kill packet does not
            // call die twice.
            if (target.maxDisplayHp <= 0) {
                return;
            }

            // HP is zeroed before die, which receives the attacker; the attacker is null when it
            // was not found.
            target.maxDisplayHp = 0;
            target.die(attacker);

            if ((target != GameScreen.localPlayer
                    && (target.side != 0 || MathUtil.nextInt(3) != 0))
                    || target.classKind == 4) {
                return;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // =========================================================================
    // HP UPDATE
    // =========================================================================

    public static void handleHpUpdate(PacketReader pk) {
        try {
            // The serial short and the type byte are read inside the find call, left to right.
            // When no active entity matches, the HP ints stay unread.
            Player2 p = Player2.find((int) pk.stream().readShort(), pk.stream().readByte());
            if (p == null || p.isInactive()) {
                return;
            }
            p.totalHp = pk.stream().readInt();
            p.maxTotalHp = pk.stream().readInt();
            // reset runs only after both HP values are stored.
            p.reset();
        } catch (Exception ex) {
            // Silently ignore
        }
    }

    // =========================================================================
    // EXPERIENCE GAIN
    // =========================================================================

    public static void handleExpGain(PacketReader pk) {
        try {
            short serial = pk.stream().readShort();
            Player2 p = Player2.find((int) serial, (byte) 0);
            if (p == null || p.isInactive()) {
                return;
            }
            // At rank 100 the short goes into capExperience instead of experience, and the other
            // field keeps its value.
            if (p.rank == 100) {
                p.capExperience = pk.stream().readShort();
            } else {
                p.experience = pk.stream().readShort();
            }
            int amount = pk.stream().readInt();
            // Online, every gainer shows floating text such as "250xp" for an amount of 250, with
            // style 1; offline, only the local player does.
            if (!Client.offline || p == GameScreen.localPlayer) {
                GameScreen.showFloatingText(new StringBuffer(String.valueOf(amount)).append("xp").toString(), p.posX, p.posY - p.nameHeight,
                        (byte) 1);
            }
            // A log line is added only for the local player while logXp is on.
            if (p != GameScreen.localPlayer || !GameScreen.logXp) {
                return;
            }
            Client.messageLog.addMessage(Strings.expTitle, "+Xp: ", new StringBuffer().append(amount).toString(), (byte) 1, false);
        } catch (Exception ex) {
            // Silently ignore
        }
    }

    /**
     * Follows the same flow as handleExpGain but reads no experience short: only the amount, shown
     * with style 24 and logged as "+XpSkill: ".
     */
    public static void handleSkillExpGain(PacketReader pk) {
        try {
            short serial = pk.stream().readShort();
            Player2 p = Player2.find((int) serial, (byte) 0);
            if (p == null || p.isInactive()) {
                return;
            }
            int amount = pk.stream().readInt();
            if (!Client.offline || p == GameScreen.localPlayer) {
                GameScreen.showFloatingText(new StringBuffer(String.valueOf(amount)).append("xp").toString(), p.posX, p.posY - p.nameHeight,
                        (byte) 24);
            }
            if (p != GameScreen.localPlayer || !GameScreen.logXp) {
                return;
            }
            Client.messageLog.addMessage(Strings.expTitle, "+XpSkill: ", new StringBuffer().append(amount).toString(), (byte) 1, false);
        } catch (Exception ex) {
            // Silently ignore
        }
    }

    // =========================================================================
    // SERVER VALUES
    // =========================================================================

    public static void onNoop(PacketReader pk) {
        // Two ints are stored in order; a failed read leaves the second value, or both, unchanged.
        try {
            GameData.firstValue = pk.stream().readInt();
            GameData.secondValue = pk.stream().readInt();
        } catch (Exception ex) {
            // Silently ignore
        }
    }

}
