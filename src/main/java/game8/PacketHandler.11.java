/*
 * Decodes incoming server packets from a PacketReader's data stream into game objects, and
 * installs them as the current room, zone, dialog or event, or stores them as static lookup tables
 * and player stats. Each handler first reads a sub-type byte and then reads fields in a fixed
 * order, so the read sequence must match the sender byte for byte. List packets become Dialogs
 * objects gathered in an ObjectList, which is handed to a new screen object that is then started
 * on Game.instance. Each handler catches its own exceptions, so a malformed packet ends that
 * handler without reaching the caller.
 */
package game8;

public final class PacketHandler extends Art {
	public short counter = 0;
	public static byte mode;
	public static boolean active;
	private static short itemIndex;
	private static short lastIndex;
	private static short actionTarget;
	public static int tickCount;
	private static byte[] buffer;
	public static short flags;
	public static ImageLoader[] blobs;
	private static short leftId;
	private static short rightId;
	public static byte flag;
	public static int counter2;
	public static byte phase;
	public static String playerName;

	/**
	 * Sub-type 0 rebuilds the room from a count-prefixed list of entries, and sub-type 1 updates
	 * the existing Room.current. Any other sub-type is ignored, and sub-type 1 relies on
	 * Room.current already being set.
	 */
	public static void handleRoomState(PacketReader ek1) {
		try {
			byte readByte;
			if ((readByte = ek1.data().readByte()) == 0) {
				byte readByte1 = ek1.data().readByte();
				ObjectList es1 = new ObjectList();
				// The count is a signed byte, so a value above 127 arrives negative and the loop
				// builds no entries.
				for (int i = 0; i < readByte1; i++) {
					Dialogs bp1 = null;
					byte readByte2 = ek1.data().readByte();
					bp1 = new Dialogs(readByte2);
					// The three ints are read before the label fields but assigned after it: the
					// first becomes columns, the second rows and the third gap.
					int readInt = ek1.data().readInt();
					int readInt1 = ek1.data().readInt();
					int readInt2 = ek1.data().readInt();
					byte readByte3 = ek1.data().readByte();
					String s1 = ek1.data().readUTF();
					short readShort = ek1.data().readShort();
					short readShort1 = ek1.data().readShort();
					byte readByte4 = ek1.data().readByte();
					byte readByte5 = ek1.data().readByte();
					// The label takes the string, the byte read just before it, two shorts and a
					// byte; the last byte read for the entry becomes its slot.
					bp1.label = new IconLabel(s1, readByte3, readShort, readShort1, readByte4);
					IconLabel cj1 = bp1.label;
					int i1 = readInt2;
					int i2 = readInt1;
					int i3 = readInt;
					IconLabel cj2 = cj1;
					cj1.columns = i3;
					cj2.rows = i2;
					cj2.gap = i1;
					bp1.slot = readByte5;
					es1.add(bp1);
				}
				// The room is replaced only after every entry has parsed, so an exception in the
				// loop leaves the previous room in place.
				Room.current = new Room(es1);
				Room.current.start(Game.instance);
				return;
			}
			if (readByte != 1) {
				return;
			}
			// Java evaluates the arguments left to right, so the wire order here is byte, short,
			// int, int.
			Room.current.update(ek1.data().readByte(), ek1.data().readShort(), ek1.data().readInt(), ek1.data().readInt());
			return;
		} catch (Exception e) {
			Exception e1 = e;
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Sub-type 0 reads an int for the Zone and a byte count of groups, then builds a new zone;
	 * sub-type 2 passes one byte to setState on the existing zone; other sub-types are ignored.
	 */
	public static void handleRosterUpdate(PacketReader ek1) {
		try {
			byte readByte;
			if ((readByte = ek1.data().readByte()) == 0) {
				int readInt = ek1.data().readInt();
				byte readByte1 = ek1.data().readByte();
				ObjectList es1 = new ObjectList();
				for (int i = 0; i < readByte1; i++) {
					Dialogs bp1 = null;
					byte readByte2 = ek1.data().readByte();
					bp1 = new Dialogs(readByte2);
					int readInt1 = ek1.data().readInt();
					byte readByte3 = ek1.data().readByte();
					short readShort = ek1.data().readShort();
					bp1.group = new GroupInfo(readInt1, readByte3, readShort);
					ObjectList es2 = new ObjectList();
					// The member count is the same short given to GroupInfo, and each member's
					// five fields are read in argument order: string, byte, short, short, byte.
					for (int i1 = 0; i1 < readShort; i1++) {
						es2.add(new IconLabel(ek1.data().readUTF(), ek1.data().readByte(),
								ek1.data().readShort(), ek1.data().readShort(), ek1.data().readByte()));
					}
					bp1.group.members = es2;
					es1.add(bp1);
				}
				Zone.current = new Zone(es1, readInt);
				Zone.current.start(Game.instance);
				return;
			}
			if (readByte != 2) {
				return;
			}
			byte readByte1 = ek1.data().readByte();
			Zone.current.setState(readByte1);
			return;
		} catch (Exception e) {
			Exception e1 = e;
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Sub-types 0 and 3 read a short-counted list through readEntity2 and open a hidden Dialog5;
	 * sub-types 1, 4 and 5 read one character and start a GameEvent; other sub-types are ignored.
	 */
	public final void handleEntityUpdate(PacketReader ek1) {
		try {
			byte readByte = ek1.data().readByte();
			ObjectList es1 = new ObjectList();
			switch (readByte) {
			case 0: {
				short readShort = ek1.data().readShort();
				for (int i = 0; i < readShort; i++) {
					Dialogs bp1 = null;
					bp1 = readEntity2(ek1);
					// In sub-type 0, an index byte follows each entry's common fields.
					bp1.index = ek1.data().readByte();
					if (bp1 != null) {
						es1.add(bp1);
					}
				}
				Dialog5.current = new Dialog5(readByte, es1);
				Dialog5.current.start(Game.instance);
				// The dialog is started first and only then hidden.
				Dialog5.current.visible = false;
				return;
			}
			case 1:
			case 4:
			case 5: {
				try {
					Dialogs bp = null;
					short readShort = ek1.data().readShort();
					bp = new Dialogs(readShort);
					bp.character = new Character();
					bp.character.displayName = ek1.data().readUTF();
					bp.character.serverId = ek1.data().readInt();
					bp.character.classId = ek1.data().readShort();
					short readShort1 = ek1.data().readShort();
					short readShort2 = ek1.data().readShort();
					byte readByte1 = ek1.data().readByte();
					// The array length comes from the packet. Indices 0, 1, 3 and 5 are read, so
					// fewer than six shorts throws, the inner catch prints it, and no GameEvent is
					// created.
					short[] ss = new short[readByte1];
					for (byte b = 0; b < readByte1; b++) {
						ss[b] = ek1.data().readShort();
					}
					// ss[1] becomes lookId, ss[3] armorId, ss[5] weaponId and ss[0] helmId; the
					// other shorts are read only to keep the stream aligned.
					short s1 = ss[1];
					short s2 = ss[3];
					short s3 = ss[5];
					short s4 = ss[0];
					short s5 = s3;
					short s6 = s2;
					short s7 = s1;
					short s8 = readShort2;
					short s9 = readShort1;
					Dialogs bp2 = bp;
					if (bp.character == null) {
						bp2.character = new Character();
					}
					// The first short after classId goes to setFrame and the second to setFacing.
					bp2.character.setFrame(s9);
					bp2.character.setFacing(s8);
					bp2.character.lookId = s7;
					bp2.character.armorId = s6;
					bp2.character.weaponId = s5;
					bp2.character.helmId = s4;
					// modes 4 and 5 carry extra trailing bytes
					if (readByte == 4 || readByte == 5) {
						bp.extra1 = ek1.data().readByte();
					}
					// Sub-type 5 reads extra2 after extra1, so its trailing bytes arrive in that
					// order.
					if (readByte == 5) {
						bp.extra2 = ek1.data().readByte();
					}
					GameEvent.current = new GameEvent(readByte, bp);
					GameEvent.current.start(Game.instance);
					return;
				} catch (Exception e) {
					Exception e1 = e;
					e.printStackTrace();
					return;
				}
			}
			case 3: {
				short readShort = ek1.data().readShort();
				for (int i = 0; i < readShort; i++) {
					Dialogs bp1 = null;
					bp1 = readEntity2(ek1);
					// Sub-type 3 entries carry a string and two bytes after the common fields, in
					// place of the index byte.
					bp1.text = ek1.data().readUTF();
					bp1.extra1 = ek1.data().readByte();
					bp1.extra2 = ek1.data().readByte();
					if (bp1 != null) {
						es1.add(bp1);
					}
				}
				Dialog5.current = new Dialog5(readByte, es1);
				Dialog5.current.start(Game.instance);
				Dialog5.current.visible = false;
				return;
			}
			default:
				return;
			}
		} catch (Exception e) {
			Exception e1 = e;
			e.printStackTrace();
			return;
		}
	}

	// Reads one entry; marks it as the local player's when the name matches.
	private static Dialogs readEntity2(PacketReader ek1) {
		Dialogs bp1 = null;
		try {
			// Wire order is short id, name, int serverId, displayName and short classId, then
			// three shorts for lookX, lookY and lookId.
			short readShort = ek1.data().readShort();
			bp1 = new Dialogs(readShort);
			bp1.name = ek1.data().readUTF();
			// compareTo returns 0 only when the two strings are equal; GameScreen.player must be
			// set, otherwise the call throws and the method returns null.
			if (bp1.name.compareTo(GameScreen.player.displayName) == 0) {
				bp1.isSelf = true;
			}
			if (bp1.character == null) {
				bp1.character = new Character();
			}
			bp1.character.serverId = ek1.data().readInt();
			bp1.character.displayName = ek1.data().readUTF();
			bp1.character.classId = ek1.data().readShort();
			short readShort1 = ek1.data().readShort();
			short readShort2 = ek1.data().readShort();
			short readShort3 = ek1.data().readShort();
			short s1 = readShort2;
			short s2 = readShort1;
			Dialogs bp2 = bp1;
			if (bp1.character == null) {
				bp2.character = new Character();
			}
			bp2.character.lookX = s2;
			bp2.character.lookY = s1;
			bp2.character.lookId = readShort3;
			return bp1;
		} catch (Exception e) {
			Exception e1 = e;
			e.printStackTrace();
			// Any read failure yields null rather than a partly filled entry.
			return null;
		}
	}

	/**
	 * Each table is a short length followed by that many shorts. Sub-type 0 replaces lookupA only
	 * when the length is positive, sub-type 1 replaces both Item tables, and sub-type 2 replaces
	 * three Character tables.
	 */
	public static void handleLookupTables(PacketReader ek1) {
		try {
			byte readByte;
			switch (readByte = ek1.data().readByte()) {
			case 0: {
				short readShort;
				if ((readShort = ek1.data().readShort()) > 0) {
					Character.lookupA = new short[readShort];
					for (int i = 0; i < readShort; i++) {
						Character.lookupA[i] = ek1.data().readShort();
					}
					return;
				}
				break;
			}
			case 1: {
				short readShort;
				// The array is assigned before it is filled, so a truncated stream leaves the
				// table in place with zeros in its unread slots, and the exception is swallowed.
				Item.lookupItemA = new short[readShort = ek1.data().readShort()];
				for (int i = 0; i < readShort; i++) {
					Item.lookupItemA[i] = ek1.data().readShort();
				}
				short readShort1;
				Item.lookupItemB = new short[readShort1 = ek1.data().readShort()];
				for (int i = 0; i < readShort1; i++) {
					Item.lookupItemB[i] = ek1.data().readShort();
				}
				return;
			}
			case 2: {
				short readShort;
				Character.lookupB = new short[readShort = ek1.data().readShort()];
				for (int i = 0; i < readShort; i++) {
					Character.lookupB[i] = ek1.data().readShort();
				}
				short readShort1;
				Character.lookupC = new short[readShort1 = ek1.data().readShort()];
				for (int i = 0; i < readShort1; i++) {
					Character.lookupC[i] = ek1.data().readShort();
				}
				short readShort2;
				Character.lookupD = new short[readShort2 = ek1.data().readShort()];
				for (int i = 0; i < readShort2; i++) {
					Character.lookupD[i] = ek1.data().readShort();
				}
				return;
			}
			default:
				return;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sub-type 0 reads hp, maxHp, mp and maxMp as shorts, then exp as an int; the other sub-types
	 * change nothing.
	 */
	public static void handlePlayerStats(PacketReader ek1) {
		try {
			byte readByte;
			switch (readByte = ek1.data().readByte()) {
			case 0:
				// dead is cleared before the reads, so a read that fails partway leaves it false.
				Game.instance.dead = false;
				Game.instance.hp = ek1.data().readShort();
				Game.instance.maxHp = ek1.data().readShort();
				Game.instance.mp = ek1.data().readShort();
				Game.instance.maxMp = ek1.data().readShort();
				Game.instance.exp = ek1.data().readInt();
				// Zero mp together with zero maxMp marks the player dead; for example, 0/0 sets
				// dead, while 0/50 does not.
				if (Game.instance.mp == 0 && Game.instance.maxMp == 0) {
					Game.instance.dead = true;
					return;
				}
				break;
			case 1:
				return;
			default:
				return;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sub-type 0 passes every remaining byte to Loader.load. Sub-types 1 and 2 look up an actor by
	 * its short id and apply an action or an hp value; the packet is dropped when no actor
	 * matches.
	 */
	public static void handleCommand(PacketReader ek1) {
		try {
			byte readByte;
			switch (readByte = ek1.data().readByte()) {
			case 0: {
				// The buffer is sized from the bytes still available after the sub-type byte.
				byte[] bs = new byte[ek1.data().available()];
				ek1.data().read(bs);
				Loader.load(bs);
				return;
			}
			case 1: {
				short readShort = ek1.data().readShort();
				short readShort1 = ek1.data().readShort();
				int readInt = ek1.data().readInt();
				byte readByte2 = ek1.data().readByte();
				byte readByte3 = ek1.data().readByte();
				Character cs1;
				if ((cs1 = GameScreen.findActorById(readShort)) != null) {
					cs1.applyAction(readShort1, readInt, readByte2, readByte3);
					return;
				}
				break;
			}
			case 2: {
				short readShort = ek1.data().readShort();
				short readShort1 = ek1.data().readShort();
				Character cs1;
				if ((cs1 = GameScreen.findActorById(readShort)) != null) {
					cs1.setHp(readShort1);
					return;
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
	 * Resets every static field to zero, false or null; the instance field counter is left
	 * unchanged.
	 */
	public static void clears() {
		mode = 0;
		active = false;
		itemIndex = 0;
		lastIndex = 0;
		actionTarget = 0;
		tickCount = 0;
		buffer = null;
		flags = 0;
		blobs = null;
		leftId = 0;
		rightId = 0;
		flag = 0;
		counter2 = 0;
		phase = 0;
		playerName = null;
	}
}
