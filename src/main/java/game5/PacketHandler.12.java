/*
 * Decodes server packets for the game client by reading fields from packet.stream() in a fixed
 * wire order. Every public reader first reads a subtype byte and branches on it. Some subtypes
 * build a manager or event object, store it in that class's static current field and start it on
 * Game.screen. Others overwrite shared static tables on Player3 and Item, map settings on
 * Game.screen, or individual units found by id. Each reader catches its own exceptions, so a short
 * or malformed packet never propagates: some readers print the stack trace and others drop it
 * silently. clears resets this class's static state.
 */
package game5;

public final class PacketHandler extends PacketHandlerBase
{
    public short sequence = 0;
    /**
     * The static fields from here to authToken are reset to zero, false or null by clears; the
     * instance field sequence is not.
     */
    public static byte mode;
    public static boolean pending;
    private static short lastSlot;
    private static short lastStatus;
    private static short flags;
    public static int count;
    private static byte[] buffer;
    public static short activeSlot;
    public static ResourceLoader[] entries;
    private static short slot0Id;
    private static short selectedIndex;
    public static byte lastState;
    public static int counter;
    public static byte direction;
    public static String authToken;

    /**
     * Subtype 0 builds a new entity list and subtype 1 updates one entry of the existing list; any
     * other subtype is ignored. The entry count is a signed byte, so a wire value above 127 reads
     * as negative and the loop reads no entries.
     */
    public static void readEntityList(final Packet packet) {
        try {
            byte byte1;
            if ((byte1 = packet.stream().readByte()) == 0) {
                final byte byte2 = packet.stream().readByte();
                final ObjectList list = new ObjectList();
                for (int i = 0; i < byte2; ++i) {
                    // Wire order per entry is id byte, three ints, a byte, a UTF string, two
                    // shorts, a byte and a status byte; every field must be consumed in this order
                    // or the following entries misalign.
                    final byte byte3 = packet.stream().readByte();
                    final GameObject obj = new GameObject(byte3);
                    final int int1 = packet.stream().readInt();
                    final int int2 = packet.stream().readInt();
                    final int int3 = packet.stream().readInt();
                    final byte byte4 = packet.stream().readByte();
                    final String utf = packet.stream().readUTF();
                    final short short1 = packet.stream().readShort();
                    final short short2 = packet.stream().readShort();
                    final byte byte5 = packet.stream().readByte();
                    final byte byte6 = packet.stream().readByte();
                    // The constructor takes the string first even though it is read after byte4,
                    // so argument order here differs from wire order.
                    obj.listItem = new ListItem(utf, byte4, short1, short2, byte5);
                    final ListItem listItem = obj.listItem;
                    listItem.width = int1;
                    listItem.height = int2;
                    listItem.padding = int3;
                    obj.entryStatus = byte6;
                    list.add(obj);
                }
                (EntityManager.current = new EntityManager(list)).start(Game.screen);
                return;
            }
            else if (byte1 != 1) {
                return;
            }
            // Java evaluates arguments left to right, so the wire order is byte, short, int, int;
            // this relies on an earlier subtype-0 packet having set EntityManager.current.
            EntityManager.current.updateEntity(packet.stream().readByte(), packet.stream().readShort(), packet.stream().readInt(), packet.stream().readInt());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Subtype 0 builds groups of list items and subtype 2 selects a tab on the existing manager;
     * subtype 1 and any other value are ignored.
     */
    public static void readInventoryList(final Packet packet) {
        try {
            byte byte1;
            if ((byte1 = packet.stream().readByte()) == 0) {
                final int int1 = packet.stream().readInt();
                final byte byte2 = packet.stream().readByte();
                final ObjectList list = new ObjectList();
                for (int i = 0; i < byte2; ++i) {
                    final byte byte3 = packet.stream().readByte();
                    final GameObject obj = new GameObject(byte3);
                    final int int2 = packet.stream().readInt();
                    final byte byte4 = packet.stream().readByte();
                    // itemCount is stored in GroupInfo as read; a negative value still skips the
                    // inner loop, leaving an empty item list.
                    final short itemCount = packet.stream().readShort();
                    obj.groupInfo = new GroupInfo(int2, byte4, itemCount);
                    final ObjectList items = new ObjectList();
                    for (int j = 0; j < itemCount; ++j) {
                        final String utf = packet.stream().readUTF();
                        final byte byte5 = packet.stream().readByte();
                        final short short1 = packet.stream().readShort();
                        final short short2 = packet.stream().readShort();
                        final byte byte6 = packet.stream().readByte();
                        items.add(new ListItem(utf, byte5, short1, short2, byte6));
                    }
                    obj.groupInfo.items = items;
                    list.add(obj);
                }
                (InventoryManager.current = new InventoryManager(list, int1)).start(Game.screen);
                return;
            }
            else if (byte1 != 2) {
                return;
            }
            InventoryManager.current.selectTab(packet.stream().readByte());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Types 0 and 3 read a short count of units through readUnitInfo and hand the list to a new
     * UnitManager. Types 1, 4 and 5 read a single unit and start a GameEvent. Any other type reads
     * nothing further.
     */
    public final void readUnitUpdate(final Packet packet) {
        try {
            final byte type = packet.stream().readByte();
            final ObjectList list = new ObjectList();
            switch (type) {
                case 0: {
                    final short unitCount = packet.stream().readShort();
                    for (int i = 0; i < unitCount; ++i) {
                        final GameObject unitInfo = readUnitInfo(packet);
                        // A null result means readUnitInfo failed partway through a record and the
                        // stream position is unreliable, so reading stops. The manager is still
                        // created with the units read so far.
                        if (unitInfo == null) {
                            break;
                        }
                        unitInfo.rank = packet.stream().readByte();
                        if (unitInfo != null) {
                            list.add(unitInfo);
                        }
                    }
                    (UnitManager.current = new UnitManager(type, list)).start(Game.screen);
                    // The manager is started and then left inactive, both for this list and for
                    // the type-3 list below.
                    UnitManager.current.active = false;
                    return;
                }
                case 3: {
                    final short unitCount = packet.stream().readShort();
                    for (int j = 0; j < unitCount; ++j) {
                        final GameObject unitInfo2 = readUnitInfo(packet);
                        if (unitInfo2 == null) {
                            break;
                        }
                        // Type 3 records carry a message and two option bytes after the common
                        // unit fields, instead of the rank byte used by type 0.
                        unitInfo2.message = packet.stream().readUTF();
                        unitInfo2.firstOption = packet.stream().readByte();
                        unitInfo2.secondOption = packet.stream().readByte();
                        if (unitInfo2 != null) {
                            list.add(unitInfo2);
                        }
                    }
                    (UnitManager.current = new UnitManager(type, list)).start(Game.screen);
                    UnitManager.current.active = false;
                    return;
                }
                case 1:
                case 4:
                case 5: {
                    try {
                        final short short1 = packet.stream().readShort();
                        final GameObject unit = new GameObject(short1);
                        unit.player = new Player3();
                        unit.player.label = packet.stream().readUTF();
                        unit.player.value = packet.stream().readInt();
                        unit.player.level = packet.stream().readShort();
                        final short short2 = packet.stream().readShort();
                        final short short3 = packet.stream().readShort();
                        final byte byte4 = packet.stream().readByte();
                        // Indices 0, 1, 3 and 5 are read below, so a style count under 6 throws.
                        // For example, a count of 4 fails at array[5]. The inner catch then
                        // swallows this and no GameEvent is started.
                        final short[] array = new short[byte4];
                        for (byte b = 0; b < byte4; ++b) {
                            array[b] = packet.stream().readShort();
                        }
                        final short frame = array[1];
                        final short style3 = array[3];
                        final short style5 = array[5];
                        final short style0 = array[0];
                        if (unit.player == null) {
                            unit.player = new Player3();
                        }
                        unit.player.setPosX(short2);
                        unit.player.setPosY(short3);
                        unit.player.frame = frame;
                        unit.player.style3 = style3;
                        unit.player.style5 = style5;
                        unit.player.style0 = style0;
                        // Type 1 ends after the styles, type 4 adds one option byte, and type 5
                        // adds two.
                        if (type == 4 || type == 5) {
                            unit.firstOption = packet.stream().readByte();
                        }
                        if (type == 5) {
                            unit.secondOption = packet.stream().readByte();
                        }
                        (GameEvent.current = new GameEvent(type, unit)).start(Game.screen);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                }
            }
        }
        catch (Exception ex3) {
            ex3.printStackTrace();
        }
    }
    
    /**
     * Reads the fields shared by list units: id short, name, value int, label, level short, then
     * x, y and frame shorts. Any exception makes it return null, and callers treat that as the end
     * of the list.
     */
    private static GameObject readUnitInfo(final Packet packet) {
        GameObject obj = null;
        try {
            obj = new GameObject(packet.stream().readShort());
            obj.name = packet.stream().readUTF();
            // compareTo returning 0 means the strings are exactly equal, case included, so only a
            // name identical to the local player's label marks the unit as self.
            if (obj.name.compareTo(GameScreen.localPlayer.label) == 0) {
                obj.isSelf = true;
            }
            if (obj.player == null) {
                obj.player = new Player3();
            }
            obj.player.value = packet.stream().readInt();
            obj.player.label = packet.stream().readUTF();
            obj.player.level = packet.stream().readShort();
            final short short1 = packet.stream().readShort();
            final short short2 = packet.stream().readShort();
            final short short3 = packet.stream().readShort();
            if (obj.player == null) {
                obj.player = new Player3();
            }
            // Position is written straight to the fields here, while the single-unit path in
            // readUnitUpdate goes through setPosX and setPosY.
            obj.player.posX = short1;
            obj.player.posY = short2;
            obj.player.frame = short3;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            obj = null;
        }
        return obj;
    }
    
    /**
     * Replaces shared lookup tables, and each array is prefixed by its own short length.
     * Exceptions are swallowed, so a packet that ends early can leave earlier tables already
     * replaced and the current one allocated but only partly filled.
     */
    public static void readTileTables(final Packet packet) {
        try {
            switch (packet.stream().readByte()) {
                case 0: {
                    final short short1;
                    // A zero or negative count keeps the previous slotId1 table rather than
                    // replacing it with an empty one.
                    if ((short1 = packet.stream().readShort()) <= 0) {
                        break;
                    }
                    Player3.slotId1 = new short[short1];
                    for (int i = 0; i < short1; ++i) {
                        Player3.slotId1[i] = packet.stream().readShort();
                    }
                    break;
                }
                case 2: {
                    // A negative length here throws NegativeArraySizeException, which the empty
                    // catch absorbs, leaving the remaining tables unchanged.
                    Player3.slotId2 = new short[packet.stream().readShort()];
                    for (short n = 0; n < Player3.slotId2.length; ++n) {
                        Player3.slotId2[n] = packet.stream().readShort();
                    }
                    Player3.slotId3 = new short[packet.stream().readShort()];
                    for (short n2 = 0; n2 < Player3.slotId3.length; ++n2) {
                        Player3.slotId3[n2] = packet.stream().readShort();
                    }
                    Player3.slotId4 = new short[packet.stream().readShort()];
                    for (short n3 = 0; n3 < Player3.slotId4.length; ++n3) {
                        Player3.slotId4[n3] = packet.stream().readShort();
                    }
                    break;
                }
                case 1: {
                    Item.ic1Stage = new short[packet.stream().readShort()];
                    for (short n4 = 0; n4 < Item.ic1Stage.length; ++n4) {
                        Item.ic1Stage[n4] = packet.stream().readShort();
                    }
                    Item.ic2Stage = new short[packet.stream().readShort()];
                    for (short n5 = 0; n5 < Item.ic2Stage.length; ++n5) {
                        Item.ic2Stage[n5] = packet.stream().readShort();
                    }
                    break;
                }
            }
        }
        catch (Exception ex) {
        }
    }
    
	/**
	 * Subtype 0 sets the map rectangle and alpha on Game.screen; subtype 1 reads nothing more.
	 * Failures are ignored silently.
	 */
	public static void readPlayerStats(Packet event)
	{
		try
		{
			switch(event.stream().readByte())
			{
			case 0:
				// mapFull is cleared first so that a non-empty rectangle cancels an earlier
				// full-map setting; only width and height both 0 switch it back on.
				Game.screen.mapFull = false;
				Game.screen.mapLeft = event.stream().readShort();
				Game.screen.mapTop = event.stream().readShort();
				Game.screen.mapWidth = event.stream().readShort();
				Game.screen.mapHeight = event.stream().readShort();
				Game.screen.mapAlpha = event.stream().readInt();
				if (Game.screen.mapWidth == 0 && Game.screen.mapHeight == 0)
					Game.screen.mapFull = true;
				break;
			case 1:
				break;
			}
                }
		catch (Exception e)
		{

		}
	}
  
                /**
                 * Subtype 0 passes the rest of the packet to DataDecoder. Subtypes 1 and 2 apply a
                 * slot update or a status change to a unit looked up by id. An unknown id is
                 * skipped after its fields are read, so the stream stays aligned.
                 */
                public static void readWorldUpdate(Packet event) {
                try {
                switch(event.stream().readByte())
                {
                case 0:
                // The buffer is sized to whatever is still available after the subtype byte, so
                // this subtype must be the last thing in the packet.
                byte[] bs = new byte[event.stream().available()];
                event.stream().read(bs);
                DataDecoder.decode(bs);
                break;                        
                case 1:
                short id = event.stream().readShort();
                short slot = event.stream().readShort();
                int slotValue = event.stream().readInt();
                byte slotCount = event.stream().readByte();
                byte slotLevel = event.stream().readByte();

                Player3 unit = GameScreen.findUnitById(id);
                if(unit != null)
                    unit.applyUpdate(slot, slotValue, slotCount, slotLevel);
                break;
                case 2:
                short unitId = event.stream().readShort();
                short status = event.stream().readShort();
                Player3 unit2 = GameScreen.findUnitById(unitId);
                if(unit2 != null)
                    unit2.applyState(status);
                break;
                }
                }
            catch (Exception e)
            {

            }
    }

    /**
     * Resets every static field of this class to its default value, which drops the cached buffer,
     * entries and authToken.
     */
    public static void clears() {
        PacketHandler.mode = 0;
        PacketHandler.pending = false;
        PacketHandler.lastSlot = 0;
        PacketHandler.lastStatus = 0;
        PacketHandler.flags = 0;
        PacketHandler.count = 0;
        PacketHandler.buffer = null;
        PacketHandler.activeSlot = 0;
        PacketHandler.entries = null;
        PacketHandler.slot0Id = 0;
        PacketHandler.selectedIndex = 0;
        PacketHandler.lastState = 0;
        PacketHandler.counter = 0;
        PacketHandler.direction = 0;
        PacketHandler.authToken = null;
    }
}
