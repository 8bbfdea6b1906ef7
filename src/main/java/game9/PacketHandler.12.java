/*
 * Decodes incoming packets by reading a leading sub-type byte and then a fixed order of fields
 * from packet.reader(), building Buff, MenuItem, GroupInfo and Character objects or filling static
 * lookup tables. The list handlers store a new screen object in a static instance field and show
 * it on App.instance. Their follow-up sub-types act on that stored instance, so the creating
 * sub-type must arrive first. Each handler catches its own exceptions, so a short or malformed
 * packet stops decoding partway without reaching the caller. The static fields are shared state
 * that clears() puts back to defaults.
 */
package game9;

// Handlers for object list, object update, short table, player stat and character packets,
// plus the reader for a single listed object.
public final  class PacketHandler extends BaseHandler {
    /**
     * The only instance field; clears() resets the static fields and leaves this one alone.
     */
    public   short counter = 0;
    public    static byte phase;
    public    static boolean loading;
    private   static short lastSlot;
    private   static short lastId;
    private   static short mapWidth;
    public    static int counter2;
    private   static byte[] buffer;
    public    static short delay;
    public    static ResourceLoader[] slots;
    private   static short firstSlot;
    private   static short secondSlot;
    public    static byte level;
    public    static int counter3;
    public    static byte mode;
    public    static String pendingMessage;

    /**
     * Sub-type 0 builds a new ScoreBoard from a counted list, and sub-type 1 updates the board an
     * earlier sub-type 0 created; any other sub-type is ignored. Each entry is read as a type
     * byte, three ints, an item type byte, a UTF name, two shorts and two bytes.
     */
    public static void handleObjectList(Packet packet) {
        try {
            byte subType;
            if ((subType = packet.reader().readByte()) == 0) {
                // The count is a signed byte, so a wire value above 127 reads as negative and the
                // loop below does not run.
                byte count = packet.reader().readByte();

                ObjectList entries = new ObjectList();

                for(int index = 0; index < count; ++index) {
                    byte entryType = packet.reader().readByte();
                    Buff entry = new Buff(entryType);
                    int firstValue = packet.reader().readInt();
                    int secondValue = packet.reader().readInt();
                    int thirdValue = packet.reader().readInt();
                    byte itemType = packet.reader().readByte();
                    String itemName = packet.reader().readUTF();
                    short itemFirst = packet.reader().readShort();
                    short itemSecond = packet.reader().readShort();
                    byte itemLast = packet.reader().readByte();
                    byte itemFlag = packet.reader().readByte();
                    entry.item = new MenuItem(itemName, itemType, itemFirst, itemSecond, itemLast);
                    // The three ints come before the item fields on the wire but are set on the
                    // MenuItem only after it is constructed; the final byte goes on the Buff as
                    // itemFlag, not on the item.
                    entry.item.firstValue = firstValue;
                    entry.item.secondValue = secondValue;
                    entry.item.thirdValue = thirdValue;
                    entry.itemFlag = itemFlag;
                    entries.add(entry);
                }

                (ScoreBoard.instance = new ScoreBoard(entries)).show(App.instance);
                return;
            }

            if (subType != 1) {
                return;
            }

            // Java evaluates arguments left to right, so the byte, the short and the two ints are
            // consumed in exactly this wire order.
            ScoreBoard.instance.update(packet.reader().readByte(), packet.reader().readShort(), packet.reader().readInt(), packet.reader().readInt());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like handleObjectList, but each entry holds a GroupInfo with its own counted item list, so
     * the data is nested two levels deep. Sub-type 2 selects on the Zone built by an earlier
     * sub-type 0; other sub-types are ignored.
     */
    public static void handleTypedObjectList(Packet packet) {
        try {
            byte subType;
            if ((subType = packet.reader().readByte()) == 0) {
                // The zone value comes before the entry count and is passed unchanged to the Zone
                // constructor.
                int zoneValue = packet.reader().readInt();
                byte count = packet.reader().readByte();
                ObjectList entries = new ObjectList();

                for(int index = 0; index < count; ++index) {
                    byte entryType = packet.reader().readByte();
                    Buff entry = new Buff(entryType);
                    int groupId = packet.reader().readInt();
                    byte groupType = packet.reader().readByte();
                    short itemCount = packet.reader().readShort();
                    entry.group = new GroupInfo(groupId, groupType, itemCount);
                    ObjectList items = new ObjectList();

                    for(int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
                        // Item fields here start with the UTF name and then the type byte, which
                        // is the reverse of the order in handleObjectList.
                        String itemName = packet.reader().readUTF();
                        byte itemType = packet.reader().readByte();
                        short itemFirst = packet.reader().readShort();
                        short itemSecond = packet.reader().readShort();
                        byte itemLast = packet.reader().readByte();
                        items.add(new MenuItem(itemName, itemType, itemFirst, itemSecond, itemLast));
                    }

                    entry.group.items = items;
                    entries.add(entry);
                }

                (Zone.instance = new Zone(entries, zoneValue)).show(App.instance);
                return;
            }

            if (subType != 2) {
                return;
            }

            byte selection = packet.reader().readByte();
            Zone.instance.select(selection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other handlers this one is an instance method. Sub-types 0 and 3 read a list of
     * entries through readObject and open a Dialog5. Sub-types 1, 4 and 5 read a single character
     * and open a GameEvent. Sub-type 2 and unknown values do nothing.
     */
    public final void handleObjectUpdate(Packet packet) {
        try {
            byte subType = packet.reader().readByte();
            ObjectList entries = new ObjectList();
            switch (subType) {
                case 0: {
                    short count = packet.reader().readShort();

                    for(int index = 0; index < count; ++index) {
                        Buff entry;
                        (entry = readObject(packet)).listValue = packet.reader().readByte();
                        if (entry != null) {
                            entries.add(entry);
                        }
                    }

                    (Dialog5.instance = new Dialog5(subType, entries)).show(App.instance);
                    // The dialog is marked inactive straight after it is shown.
                    Dialog5.instance.active = false;
                    return;
                }
                case 1:
                case 4:
                case 5: {
                    try {
                        short entryId = packet.reader().readShort();
                        Buff entry;
                        (entry = new Buff(entryId)).character = new Character();
                        entry.character.displayName = packet.reader().readUTF();
                        entry.character.characterCode = packet.reader().readInt();
                        entry.character.level = packet.reader().readShort();
                        // The primary and secondary part shorts come before the part count, so
                        // they are read first.
                        short primaryPart = packet.reader().readShort();
                        short secondaryPart = packet.reader().readShort();
                        byte partCount;
                        partCount = packet.reader().readByte();
                        // A negative count is clamped to an empty array, and the loop then does
                        // not run either; for example a count of -3 gives length 0 and reads no
                        // shorts.
                        short[] parts = new short[partCount > 0 ? partCount : 0];

                        for(byte partIndex = 0; partIndex < partCount; ++partIndex) {
                            parts[partIndex] = packet.reader().readShort();
                        }

                        if (entry.character == null) {
                            entry.character = new Character();
                        }

                        entry.character.setPrimaryPart(primaryPart);
                        entry.character.setSecondaryPart(secondaryPart);
                        // only parts 1, 3, 5 and 0 of the received list are used
                        if (parts.length > 1) {
                            entry.character.headPart = parts[1];
                        }
                        if (parts.length > 3) {
                            entry.character.bodyPart = parts[3];
                        }
                        if (parts.length > 5) {
                            entry.character.legPart = parts[5];
                        }
                        if (parts.length > 0) {
                            entry.character.basePart = parts[0];
                        }
                        // Trailing bytes depend on the sub-type: sub-type 1 reads none, sub-type 4
                        // reads one into primaryValue, and sub-type 5 reads two, primaryValue then
                        // secondaryValue.
                        if (subType == 4 || subType == 5) {
                            entry.primaryValue = packet.reader().readByte();
                        }

                        if (subType == 5) {
                            entry.secondaryValue = packet.reader().readByte();
                        }

                        (GameEvent.current = new GameEvent(subType, entry)).show(App.instance);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                case 3: {
                    short count = packet.reader().readShort();

                    for(int index = 0; index < count; ++index) {
                        Buff entry;
                        (entry = readObject(packet)).note = packet.reader().readUTF();
                        entry.primaryValue = packet.reader().readByte();
                        entry.secondaryValue = packet.reader().readByte();
                        if (entry != null) {
                            entries.add(entry);
                        }
                    }

                    (Dialog5.instance = new Dialog5(subType, entries)).show(App.instance);
                    Dialog5.instance.active = false;
                    return;
                }
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one listed object in this order: a short id, the owner name, an int character code,
     * the display name, a level short, and three shorts for weapon, offhand and head. isSelf is
     * set only when the owner name compares equal to the local player's display name. If a read
     * throws, the method prints the error and returns the partly filled entry, or null if the
     * failure came before the Buff was created.
     */
    private static Buff readObject(Packet packet) {
        Buff entry = null;

        try {
            short entryId = packet.reader().readShort();
            (entry = new Buff(entryId)).ownerName = packet.reader().readUTF();
            if (entry.ownerName.compareTo(GameScreen.player.displayName) == 0) {
                entry.isSelf = true;
            }

            if (entry.character == null) {
                entry.character = new Character();
            }

            entry.character.characterCode = packet.reader().readInt();
            entry.character.displayName = packet.reader().readUTF();
            entry.character.level = packet.reader().readShort();
            short weaponId = packet.reader().readShort();
            short offhandId = packet.reader().readShort();
            short headPart = packet.reader().readShort();
            if (entry.character == null) {
                entry.character = new Character();
            }

            entry.character.weaponId = weaponId;
            entry.character.offhandId = offhandId;
            entry.character.headPart = headPart;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entry;
    }

    /**
     * Fills static id tables from counted lists of shorts. Sub-type 0 replaces
     * Character.singleIdTable only when its count is positive, otherwise the old table stays.
     * Sub-type 1 always replaces the two DataLoader tables, and sub-type 2 always replaces the
     * three Character tables. Every table has its own count prefix.
     */
    public static void handleShortTables(Packet packet) {
        try {
            short count;
            switch (packet.reader().readByte()) {
                case 0:
                    if ((count = packet.reader().readShort()) > 0) {
                        Character.singleIdTable = new short[count];

                        for(int index = 0; index < count; ++index) {
                            Character.singleIdTable[index] = packet.reader().readShort();
                        }

                        return;
                    }
                    break;
                case 1:
                    // Tables are assigned one at a time, so if a later read throws, the tables
                    // already replaced keep their new contents; the empty catch swallows the
                    // error.
                    DataLoader.primaryIds = new short[count = packet.reader().readShort()];

                    for(int index = 0; index < count; ++index) {
                        DataLoader.primaryIds[index] = packet.reader().readShort();
                    }

                    DataLoader.secondaryIds = new short[count = packet.reader().readShort()];

                    for(int index = 0; index < count; ++index) {
                        DataLoader.secondaryIds[index] = packet.reader().readShort();
                    }
                    return;
                case 2:
                    Character.firstIdTable = new short[count = packet.reader().readShort()];

                    for(int index = 0; index < count; ++index) {
                        Character.firstIdTable[index] = packet.reader().readShort();
                    }

                    Character.secondIdTable = new short[count = packet.reader().readShort()];

                    for(int index = 0; index < count; ++index) {
                        Character.secondIdTable[index] = packet.reader().readShort();
                    }

                    Character.thirdIdTable = new short[count = packet.reader().readShort()];

                    for(int index = 0; index < count; ++index) {
                        Character.thirdIdTable[index] = packet.reader().readShort();
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only sub-type 0 changes state, loading four shorts and an int onto App.instance. Sub-type 1
     * and any other value return without reading further.
     */
    public static void handlePlayerStats(Packet packet) {
        try {
            switch (packet.reader().readByte()) {
                case 0:
                    // statsEmpty is cleared first so that each packet decides the flag afresh.
                    App.instance.statsEmpty = false;
                    App.instance.statBase = packet.reader().readShort();
                    App.instance.statLimit = packet.reader().readShort();
                    App.instance.statCurrent = packet.reader().readShort();
                    App.instance.statMax = packet.reader().readShort();
                    App.instance.statTotal = packet.reader().readInt();
                    // The flag depends only on current and max; for example base 10, limit 20,
                    // current 0 and max 0 still marks the stats empty.
                    if (App.instance.statCurrent == 0 && App.instance.statMax == 0) {
                        App.instance.statsEmpty = true;
                    }
                    break;
                case 1:
                default:
                    return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sub-type 0 passes the rest of the packet to Reward.load. Sub-types 1 and 2 add or remove an
     * effect on an actor found by id. Errors are swallowed silently.
     */
    public static void handleServerCommand(Packet packet) {
        try {
            switch (packet.reader().readByte()) {
                case 0: {
                    // The array is sized by available() after the sub-type byte is read, so it
                    // holds every remaining byte of the packet.
                    byte[] data = new byte[packet.reader().available()];
                    packet.reader().read(data);
                    Reward.load(data);
                    return;
                }
                case 1: {
                    short actorId = packet.reader().readShort();
                    short effectId = packet.reader().readShort();
                    int effectValue = packet.reader().readInt();
                    byte firstFlag = packet.reader().readByte();
                    byte secondFlag = packet.reader().readByte();
                    Character actor;
                    // The effect fields are read before the lookup, so the packet is fully
                    // consumed even when no actor has that id and the effect is dropped.
                    if ((actor = GameScreen.findActorById(actorId)) != null) {
                        actor.applyEffect(effectId, effectValue, firstFlag, secondFlag);
                    }
                    break;
                }
                case 2: {
                    short actorId = packet.reader().readShort();
                    short effectId = packet.reader().readShort();
                    Character actor;
                    if ((actor = GameScreen.findActorById(actorId)) != null) {
                        actor.removeEffect(effectId);
                    }
                    break;
                }
                default:
                    return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Puts all static state back to zero, false or null.
     */
    public static void clears() {
        phase = 0;
        loading = false;
        lastSlot = 0;
        lastId = 0;
        mapWidth = 0;
        counter2 = 0;
        buffer = null;
        delay = 0;
        slots = null;
        firstSlot = 0;
        secondSlot = 0;
        level = 0;
        counter3 = 0;
        mode = 0;
        pendingMessage = null;
    }
}
