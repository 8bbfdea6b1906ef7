/*
 * Turns incoming server messages into client state. Each public method reads a command byte from
 * the message's reader and then reads fields strictly in sending order. Depending on the command,
 * it builds Player2 entries for a new screen object that is shown on Game.instance, updates the
 * screen object already stored in that class's instance field, or replaces static lookup arrays.
 * Every read method catches any exception. Some print the stack trace and others drop it silently,
 * so a short or malformed message can leave state half updated.
 */
package game10;

public final class ServerPacketHandler extends BaseCanvas
{
	public short pendingId = 0;
	public static byte mode;
	public static boolean waiting;
	private static short itemIndex;
	private static short activeMenuId;
	private static short mapWidth;
	public static int count;
	private static byte[] buffer;
	public static short flags;
	public static ImageLoader[] entities;
	private static short lastTick;
	private static short lastCount;
	public static byte mode2;
	public static int loginStamp;
	public static byte charTypeB;
	public static String pendingName;

	
	/**
	 * Command 0 rebuilds SceneManager2.instance from a list of entries and shows it. Command 1
	 * passes four values to whatever scene that field already holds. Other commands are ignored.
	 * The count is a signed byte, so a value above 127 reads as negative and the loop adds no
	 * entries.
	 */
	public static void readWorldSnapshot(Message message)
	{
		try
		{
			byte command;
			if((command = message.reader().readByte()) == 0)
			{
				byte entryCount = message.reader().readByte();
				ObjectList entryList = new ObjectList();

				for(int index = 0; index < entryCount; ++index)
				{
					Player2 unusedEntry = null;
					byte entryId = message.reader().readByte();
					Player2 entry = new Player2(entryId);
					int firstValue = message.reader().readInt();
					int secondValue = message.reader().readInt();
					int thirdValue = message.reader().readInt();
					byte iconType = message.reader().readByte();
					String label = message.reader().readUTF();
					short iconX = message.reader().readShort();
					short iconY = message.reader().readShort();
					byte iconFrame = message.reader().readByte();
					byte status = message.reader().readByte();
					// The constructor takes the label first, even though the icon type was read
					// before it.
					entry.iconItem = new IconTextItem(label, iconType, iconX, iconY, iconFrame);
					IconTextItem item = entry.iconItem;
					int secondCopy = secondValue;
					int firstCopy = firstValue;
					int thirdCopy = thirdValue;
					IconTextItem itemCopy = item;
					// The three ints read earlier are stored on the icon item, not on the Player2
					// entry.
					item.primaryValue = firstCopy;
					itemCopy.secondaryValue = secondCopy;
					itemCopy.tertiaryValue = thirdCopy;
					entry.statusByte = status;
					entryList.add(entry);
				}

				SceneManager2.instance = new SceneManager2(entryList);
				SceneManager2.instance.show(Game.instance);
				return;
			}

			if(command != 1)
			{
				return;
			}

			// Java evaluates arguments left to right, so the fields are read in wire order: byte,
			// short, int, int.
			SceneManager2.instance.update(message.reader().readByte(), message.reader().readShort(), message.reader().readInt(), message.reader().readInt());
			return;
		}
		catch (Exception e)
		{
			Exception caught = e;
			e.printStackTrace();
		}
	}
	
	/**
	 * Command 0 reads a capacity, then for each slot a container header followed by that many icon
	 * items, and shows a new InventoryManager built from them. Command 2 passes a selection byte
	 * to the existing InventoryManager.instance. Any other command, including 1, is ignored.
	 */
	public static void readInventoryUpdate(Message message)
	{
		try
		{
			byte command;
			if((command = message.reader().readByte()) == 0)
			{
				int capacity = message.reader().readInt();
				byte slotCount = message.reader().readByte();
				ObjectList slotList = new ObjectList();

				for(int index = 0; index < slotCount; ++index)
				{
					Player2 unusedEntry = null;
					byte entryId = message.reader().readByte();
					Player2 entry = new Player2(entryId);
					int containerId = message.reader().readInt();
					byte containerType = message.reader().readByte();
					short itemCount = message.reader().readShort();
					entry.container = new ContainerSlot(containerId, containerType, itemCount);
					ObjectList itemList = new ObjectList();

					// This local itemIndex shadows the static field of the same name, so the
					// static is not changed here.
					for(int itemIndex = 0; itemIndex < itemCount; ++itemIndex)
					{
						// Each item is read as label, type byte, two shorts and a frame byte, in
						// that order.
						itemList.add(new IconTextItem(message.reader().readUTF(), message.reader().readByte(), message.reader().readShort(), message.reader().readShort(), message.reader().readByte()));
					}

					entry.container.items = itemList;
					slotList.add(entry);
				}

				(InventoryManager.instance = new InventoryManager(slotList, capacity)).show(Game.instance);
				return;
			}

			if(command != 2)
			{
				return;
			}
			byte selected = message.reader().readByte();
			InventoryManager.instance.select(selected);
			return;
		}
		catch (Exception e)
		{
			Exception caught = e;
			e.printStackTrace();
		}
	}

	/**
	 * Commands 0 and 3 read a short count of entries and open a DialogManager, passing the command
	 * as its first argument. Commands 1, 4 and 5 read one player's appearance and open an
	 * AnimationEvent. Command 2 and unknown commands fall to default and do nothing.
	 */
	public final void readItemUpdate(Message message)
	{
		try
		{
			byte command = message.reader().readByte();
			ObjectList entryList = new ObjectList();
			Object unused;
			short entryCount;
			short index;
			switch(command)
			{
			case 0:
				entryCount = message.reader().readShort();

				for(index = 0; index < entryCount; ++index)
				{
					unused = null;
					Player2 entry;
					(entry = readEntity2(message)).tag = message.reader().readByte();
					if(entry != null)
					{
						entryList.add(entry);
					}
				}

				(DialogManager.instance = new DialogManager(command, entryList)).show(Game.instance);
				DialogManager.instance.busy = false;
				return;
			// The three commands share one layout: 4 and 5 append a type byte after the parts, and
			// 5 appends a subType byte after that.
			case 1:
			case 4:
			case 5:
				byte kind = command;
				Message source = message;
				unused = null;
				try
				{
					index = source.reader().readShort();
					Player2 entry;
					(entry = new Player2(index)).entity = new PlayerEntity();
					entry.entity.displayName = source.reader().readUTF();
					entry.entity.points = source.reader().readInt();
					entry.entity.level = source.reader().readShort();
					short head = source.reader().readShort();
					short body = source.reader().readShort();
					// At least six parts must arrive, because indices 0, 1, 3 and 5 are read
					// below. With partCount 6, parts[2] and parts[4] are read from the stream but
					// not used. With fewer parts, the index exception is caught by the inner
					// catch, which prints it and returns without showing anything.
					byte partCount = source.reader().readByte();
					short[] parts = new short[partCount];

					for(byte partIndex = 0; partIndex < partCount; ++partIndex)
					{
						parts[partIndex] = source.reader().readShort();
					}

					short leg = parts[1];
					short weapon = parts[3];
					short armorPart = parts[5];
					short hat = parts[0];
					short armor = armorPart;
					short weaponCopy = weapon;
					short bodyCopy = body;
					short headCopy = head;
					Player2 target = entry;
					if(entry.entity == null)
					{
						target.entity = new PlayerEntity();
					}

					// Head and body go through setters, while leg, weapon, armor and hat are
					// assigned straight to their fields.
					target.entity.setHead(headCopy);
					target.entity.setBody(bodyCopy);
					target.entity.legId = leg;
					target.entity.weaponId = weaponCopy;
					target.entity.armorId = armor;
					target.entity.hatId = hat;
					if(kind == 4 || kind == 5)
					{
						entry.type = source.reader().readByte();
					}

					if(kind == 5)
					{
						entry.subType = source.reader().readByte();
					}

					(AnimationEvent.instance = new AnimationEvent(kind, entry)).show(Game.instance);
					// This break leaves the switch, not the method, and the outer try then
					// completes normally.
					break;
				}
				catch (Exception e)
				{
					Exception caught = e;
					e.printStackTrace();
					return;
				}
			default:
				break;
			case 3:
				// Each entry here is followed by a UTF note, a type byte and a subType byte.
				entryCount = message.reader().readShort();

				for(index = 0; index < entryCount; ++index)
				{
					unused = null;
					Player2 entry;
					(entry = readEntity2(message)).note = message.reader().readUTF();
					entry.type = message.reader().readByte();
					entry.subType = message.reader().readByte();
					if(entry != null)
					{
						entryList.add(entry);
					}
				}

				(DialogManager.instance = new DialogManager(command, entryList)).show(Game.instance);
				DialogManager.instance.busy = false;
			}
		}
		catch (Exception e)
		{
			Exception caught = e;
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Reads a short id and a name, flags the entry as the local player when the name matches
	 * GameScreen.player.displayName, then reads points, a separate display name, level, and head,
	 * body and leg ids. If a read fails, the exception is printed and whatever was built so far is
	 * returned. The result is null if the failure came before construction.
	 */
	private static Player2 readEntity2(Message message)
	{
		Player2 entry = null;

		try
		{
			short entryId = message.reader().readShort();
			(entry = new Player2(entryId)).name = message.reader().readUTF();
			// marks the entry that belongs to the local player
			if(entry.name.compareTo(GameScreen.player.displayName) == 0)
			{
				entry.isSelf = true;
			}

			if(entry.entity == null)
			{
				entry.entity = new PlayerEntity();
			}

			entry.entity.points = message.reader().readInt();
			entry.entity.displayName = message.reader().readUTF();
			entry.entity.level = message.reader().readShort();
			short head = message.reader().readShort();
			short body = message.reader().readShort();
			short leg = message.reader().readShort();
			short bodyCopy = body;
			short headCopy = head;
			Player2 target = entry;
			if(entry.entity == null)
			{
				target.entity = new PlayerEntity();
			}

			// Ids are assigned directly here, unlike the setHead and setBody calls used in
			// readItemUpdate.
			target.entity.headId = headCopy;
			target.entity.bodyId = bodyCopy;
			target.entity.legId = leg;
		}
		catch (Exception e)
		{
			Exception caught = e;
			e.printStackTrace();
		}

		return entry;
	}

	/**
	 * Each array is sent as a short length followed by that many shorts, and it replaces the
	 * matching static array. A negative length throws NegativeArraySizeException, which is
	 * swallowed, so arrays that came earlier in the same command stay replaced.
	 */
	public static void readTileData(Message message)
	{
		try
		{
			byte command;
			short index;
			short length;
			switch(command = message.reader().readByte())
			{
			case 0:
				// The count is held in index and only used when positive; a count of 0 keeps the
				// previous availableIds.
				if((index = message.reader().readShort()) > 0)
				{
					PlayerEntity.availableIds = new short[index];

					for(index = 0; index < PlayerEntity.availableIds.length; ++index)
					{
						PlayerEntity.availableIds[index] = message.reader().readShort();
					}
				}

				return;
			case 1:
				Item.typeIds = new short[length = message.reader().readShort()];

				for(index = 0; index < Item.typeIds.length; ++index)
				{
					Item.typeIds[index] = message.reader().readShort();
				}

				Item.iconIds = new short[length = message.reader().readShort()];

				for(index = 0; index < Item.iconIds.length; ++index)
				{
					Item.iconIds[index] = message.reader().readShort();
				}

				return;
			case 2:
				PlayerEntity.headOptions = new short[length = message.reader().readShort()];

				for(index = 0; index < PlayerEntity.headOptions.length; ++index)
				{
					PlayerEntity.headOptions[index] = message.reader().readShort();
				}

				PlayerEntity.bodyOptions = new short[length = message.reader().readShort()];

				for(index = 0; index < PlayerEntity.bodyOptions.length; ++index)
				{
					PlayerEntity.bodyOptions[index] = message.reader().readShort();
				}

				PlayerEntity.legOptions = new short[length = message.reader().readShort()];

				for(index = 0; index < PlayerEntity.legOptions.length; ++index)
				{
					PlayerEntity.legOptions[index] = message.reader().readShort();
				}

				return;
			default:
				return;
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Only command 0 changes anything: it writes position, target and map id into Game.instance.
	 * Every other command is read and ignored.
	 */
	public static void readPlayerStats(Message message)
	{
		try
		{
			byte command;
			if((command = message.reader().readByte()) != 0)
			{
				if(command == 1)
				{
					return;
				}
			}
			else
			{
				// stationary is cleared before the reads so an earlier true does not carry over. A
				// zero target, such as targetX 0 and targetY 0, sets it back to true.
				Game.instance.stationary = false;
				Game.instance.posX = message.reader().readShort();
				Game.instance.posY = message.reader().readShort();
				Game.instance.targetX = message.reader().readShort();
				Game.instance.targetY = message.reader().readShort();
				Game.instance.mapId = message.reader().readInt();
				if(Game.instance.targetX == 0 && Game.instance.targetY == 0)
				{
					Game.instance.stationary = true;
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Command 0 hands the remaining bytes to Decompressor.load. Commands 1 and 2 add or remove an
	 * effect on the entity with the given id.
	 */
	public static void readSpecialCommand(Message message)
	{
		try
		{
			byte command;
			short entityId;
			PlayerEntity target;
			switch(command = message.reader().readByte())
			{
			case 0:
				// the rest of the message is a raw data block
				byte[] data = new byte[message.reader().available()];
				message.reader().read(data);
				Decompressor.load(data);
				return;
			case 1:
				entityId = message.reader().readShort();
				short effectId = message.reader().readShort();
				int effectValue = message.reader().readInt();
				byte effectType = message.reader().readByte();
				byte effectLevel = message.reader().readByte();
				// All effect fields are read before the lookup, so the whole message is consumed
				// even when no entity matches and the values are dropped.
				if((target = GameScreen.findEntity(entityId)) != null)
				{
					target.applyEffect(effectId, effectValue, effectType, effectLevel);
					return;
				}
				break;
			case 2:
				entityId = message.reader().readShort();
				short removedId = message.reader().readShort();
				if((target = GameScreen.findEntity(entityId)) != null)
				{
					target.removeEffect(removedId);
					return;
				}
				break;
			default:
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Resets each static field of this class to zero, false or null. The instance field pendingId
	 * is left untouched.
	 */
	public static void clears()
	{
		mode = 0;
		waiting = false;
		itemIndex = 0;
		activeMenuId = 0;
		mapWidth = 0;
		count = 0;
		buffer = null;
		flags = 0;
		entities = null;
		lastTick = 0;
		lastCount = 0;
		mode2 = 0;
		loginStamp = 0;
		charTypeB = 0;
		pendingName = null;
	}
}
