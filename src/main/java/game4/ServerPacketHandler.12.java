/*
 * Turns server messages into client-side state. Each public read method first reads a sub-type
 * byte from the message stream and switches on it. It then reads fields in a fixed wire order and
 * either builds Actor lists that open a screen object (MapState, EventGroup, EntityEvent,
 * ListUpdate) on Game.current, or writes static tables and Game.current fields. The stream is
 * sequential, so every read must match the sender's layout exactly. Each method catches and prints
 * its own exceptions, and clears resets the static fields to their defaults.
 */
package game4;

public final class ServerPacketHandler extends BaseHandler
{
	public short state = 0;

	public static byte mode = 0;

	public static boolean active = false;

	private static short delay = 0;

	private static short lastId = 0;

	private static short limit = 0;

	public static int pendingCount = 0;

	private static byte[] buffer = null;

	public static short cursor = 0;

	public static ImageLoader[] cachedEntries = null;

	private static short fromId = 0;

	private static short scrollY = 0;

	public static byte flag = 0;

	public static int count = 0;

	public static byte phase = 0;

	public static String message = null;

	/**
	 * Sub-type 0 rebuilds the whole item list and replaces MapState.instance. Sub-type 1 patches
	 * the existing instance, so it depends on an earlier sub-type 0 having created one.
	 */
	public static void readObjectSync(NetMessage netMessage)
	{
		try
		{
			byte subType = netMessage.stream().readByte();
			switch (subType)
			{
			case 0:
				int i = 0;
				// The count is a signed byte, so a value above 127 reads as negative and the loop
				// runs zero times, giving an empty list.
				byte numItems = netMessage.stream().readByte();
				ObjectList worldItemList = new ObjectList();
				for (i = 0; i < numItems; i++)
				{
					Actor worldItem = null;
					byte itemType = netMessage.stream().readByte();
					worldItem = new Actor(itemType);

					// Position and index are read before the label fields but applied only after
					// the LabelItem exists, because the label is built from the fields that come
					// after them on the wire.
					int posX = netMessage.stream().readInt();
					int posY = netMessage.stream().readInt();

					int itemIndex = netMessage.stream().readInt();
					byte type = netMessage.stream().readByte();
					String name = netMessage.stream().readUTF();
					short identifier = netMessage.stream().readShort();
					short quantity = netMessage.stream().readShort();
					byte icon = netMessage.stream().readByte();
					byte frameIndex = netMessage.stream().readByte();

					worldItem.label = new LabelItem(name, type, identifier, quantity, icon);

					worldItem.label.posX = posX;
					worldItem.label.posY = posY;
					worldItem.label.itemIndex = itemIndex;
					worldItem.frame = frameIndex;

					worldItemList.add(worldItem);
				}

				// Assigning a new instance replaces any previously open MapState.
				MapState.instance = new MapState(worldItemList);
				MapState.instance.open(Game.current);
				break;
			case 1:
				byte removeIndex = netMessage.stream().readByte();
				short quantity = netMessage.stream().readShort();
				int tempX = netMessage.stream().readInt();
				int tempY = netMessage.stream().readInt();

				MapState.instance.update(removeIndex, quantity, tempX, tempY);
				break;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Sub-type 0 reads a header int and then a byte count of groups, each carrying a nested item
	 * list. Sub-type 2 only selects an index in the EventGroup already built by sub-type 0.
	 */
	public static void readGroupSync(NetMessage p)
	{
		try
		{
			byte i = p.stream().readByte();
			switch (i)
			{
			case 0:
				int a = p.stream().readInt();
				byte g = p.stream().readByte();
				ObjectList s = new ObjectList();

				// The loop reuses the sub-type variable i as its counter. This does not change the
				// branch, because the switch has already dispatched.
				for (i = 0; i < g; ++i)
				{
					Actor y = null;
					byte j = p.stream().readByte();
					y = new Actor(j);

					int iIndex = p.stream().readInt();
					byte type = p.stream().readByte();
					// itemLen sizes the SpawnGroup and also counts the nested records that follow.
					// For example, 3 means three UTF, byte, short, short, byte records.
					short itemLen = p.stream().readShort();
					y.spawnGroup = new SpawnGroup(iIndex, type, itemLen);

					ObjectList itemList = new ObjectList();

					for (int iN = 0; iN < itemLen; ++iN)
					{
						String nl = p.stream().readUTF();
						byte id = p.stream().readByte();
						short itemq = p.stream().readShort();
						short par = p.stream().readShort();
						byte aid = p.stream().readByte();
						LabelItem item = new LabelItem(nl, id, itemq, par, aid);

						itemList.add(item);
					}

					y.spawnGroup.items = itemList;
					s.add(y);
				}

				EventGroup.instance = new EventGroup(s, a);
				EventGroup.instance.open(Game.current);
				break;
			case 1:

				break;
			case 2:
				byte groupIndex = p.stream().readByte();
				EventGroup.instance.select(groupIndex);
				break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sub-types 1, 4 and 5 share one single-actor layout, with 4 and 5 adding trailing flag bytes.
	 * Sub-types 0 and 3 read a short-counted list through readEntity, each entry followed by extra
	 * fields.
	 */
	public final void readEntityUpdate(NetMessage p)
	{
		try
		{
			byte a = p.stream().readByte();
			switch (a)
			{
			case 1:
			case 4:
			case 5:
			{
				try
				{
					short actorId = p.stream().readShort();
					Actor c = new Actor(actorId);
					c.character = new Character();
					c.character.name = p.stream().readUTF();
					c.character.id = p.stream().readInt();
					c.character.typeId = p.stream().readShort();

					short tileX = p.stream().readShort();
					short tileY = p.stream().readShort();

					// appearance part ids; only some of the slots are used
					byte partCount = p.stream().readByte();
					short[] parts = new short[partCount];
					// Every one of the partCount shorts is consumed, even the unused ones, so the
					// stream stays aligned for the flag bytes read afterwards.
					for (byte pi = 0; pi < partCount; pi++)
					{
						parts[pi] = p.stream().readShort();
					}

					short head = parts[1];
					short body = parts[3];
					short legs = parts[5];
					short base = parts[0];

					if (c.character == null)
					{
						c.character = new Character();
					}

					c.character.setTileX(tileX);
					c.character.setTileY(tileY);
					c.character.headPart = head;
					c.character.bodyPart = body;
					c.character.legPart = legs;
					c.character.basePart = base;

					// Sub-type 4 appends one flag byte and sub-type 5 appends two, read in this
					// order.
					if (a == 4 || a == 5)
					{
						c.firstFlag = p.stream().readByte();
					}

					if (a == 5)
					{
						c.secondFlag = p.stream().readByte();
					}

					EntityEvent.instance = new EntityEvent(a, c);
					EntityEvent.instance.open(Game.current);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Returning here means no EntityEvent is opened for a message that failed
					// partway.
					return;
				}
			}
				break;
			case 0:
				short tmp = 0;
				ObjectList list = new ObjectList();
				tmp = p.stream().readShort();
				for (int xy = 0; xy < tmp; xy++)
				{
					Actor en = null;
					// readEntity returns null if its own read fails; such entries are skipped.
					en = readEntity(p);

					if (en != null)
					{
						// The status byte follows each entity's fields and is read only for
						// entries that readEntity returned.
						en.status = p.stream().readByte();
						list.add(en);
					}
				}

				ListUpdate.instance = new ListUpdate(a, list);
				ListUpdate.instance.open(Game.current);
				// The list screen is opened and then immediately marked not visible.
				ListUpdate.instance.visible = false;
				break;
			case 3:
				short m = 0;
				ObjectList l = new ObjectList();
				m = p.stream().readShort();
				for (int pk = 0; pk < m; pk++)
				{
					Actor ntt = null;
					ntt = readEntity(p);

					if (ntt != null)
					{
						// Sub-type 3 entries carry a title and two flag bytes after the shared
						// entity fields, instead of sub-type 0's single status byte.
						ntt.title = p.stream().readUTF();
						ntt.firstFlag = p.stream().readByte();
						ntt.secondFlag = p.stream().readByte();
						l.add(ntt);
					}
				}

				ListUpdate.instance = new ListUpdate(a, l);
				ListUpdate.instance.open(Game.current);
				ListUpdate.instance.visible = false;
				break;
			}
		}
		catch (Exception aE)
		{
			aE.printStackTrace();
		}
	}

	/**
	 * Reads, in order, the actor id, owner name, character id, name, typeId, tile x, tile y and
	 * one more short stored as headPart. Any failure returns null, which callers treat as an entry
	 * to skip.
	 */
	private static Actor readEntity(NetMessage p)
	{
		Actor en = null;
		try
		{
			short atID = 0;
			atID = p.stream().readShort();
			en = new Actor(atID);
			en.ownerName = p.stream().readUTF();

			// compareTo returning 0 means exact string equality, so the entity is flagged as the
			// local player only on an exact name match.
			if (en.ownerName.compareTo(GameScreen.player.name) == 0)
			{
				en.isSelf = true;
			}

			if (en.character == null)
			{
				en.character = new Character();
			}

			en.character.id = p.stream().readInt();
			en.character.name = p.stream().readUTF();
			en.character.typeId = p.stream().readShort();

			short t_x = 0;
			short t_y = 0;

			short dont = 0;

			t_x = p.stream().readShort();
			t_y = p.stream().readShort();
			dont = p.stream().readShort();

			if (en.character == null)
			{
				en.character = new Character();
			}

			en.character.tileX = t_x;
			en.character.tileY = t_y;
			en.character.headPart = dont;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			en = null;
		}
		return en;
	}

	/**
	 * Each sub-type reads one or more short-counted arrays of shorts. The static tables are
	 * assigned only after all of that sub-type's arrays are read, so an exception partway keeps
	 * the previous tables.
	 */
	public static void readTileTables(NetMessage p)
	{
		try
		{
			byte a = p.stream().readByte();
			switch (a)
			{
			case 0:
				short cl = 0;
				// A count of zero or below leaves Character.mainTable unchanged instead of
				// installing an empty table.
				if ((cl = p.stream().readShort()) > 0)
				{
					short[] mt = new short[cl];
					for (int q = 0; q < cl; ++q)
					{
						mt[q] = p.stream().readShort();
					}
					Character.mainTable = mt;
				}
				break;
			case 1:
				short dl = 0;
				dl = p.stream().readShort();
				// A count of 0 yields an empty array, which does replace the current table.
				short[] pd = new short[dl];
				for (int dr = 0; dr < dl; ++dr)
				{
					pd[dr] = p.stream().readShort();
				}

				short el = 0;
				el = p.stream().readShort();
				short[] sd = new short[el];
				for (int er = 0; er < el; ++er)
				{
					sd[er] = p.stream().readShort();
				}
				Item.primaryIds = pd;
				Item.secondaryIds = sd;
				break;
			case 2:
				short fl = 0;
				fl = p.stream().readShort();
				short[] pt = new short[fl];
				for (int fr = 0; fr < fl; ++fr)
				{
					pt[fr] = p.stream().readShort();
				}

				short gl = 0;
				gl = p.stream().readShort();
				short[] st = new short[gl];
				for (int gr = 0; gr < gl; ++gr)
				{
					st[gr] = p.stream().readShort();
				}

				short hl = 0;
				hl = p.stream().readShort();
				short[] tt = new short[hl];
				for (int hr = 0; hr < hl; ++hr)
				{
					tt[hr] = p.stream().readShort();
				}
				Character.primaryTable = pt;
				Character.secondaryTable = st;
				Character.tertiaryTable = tt;
				break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void readPlayerStats(NetMessage p)
	{
		try
		{
			byte a = p.stream().readByte();
			switch (a)
			{
			case 0:
				short statValue = p.stream().readShort();
				short statLimit = p.stream().readShort();
				short bonusPrimary = p.stream().readShort();
				short bonusSecondary = p.stream().readShort();
				int statPoints = p.stream().readInt();

				// bonusEmpty is reset first and set true only when both bonuses are zero. For
				// example, bonuses 0 and 5 leave it false.
				Game.current.bonusEmpty = false;

				Game.current.statValue = statValue;
				Game.current.statLimit = statLimit;
				Game.current.bonusPrimary = bonusPrimary;
				Game.current.bonusSecondary = bonusSecondary;

				Game.current.statPoints = statPoints;

				if (Game.current.bonusPrimary == 0 && Game.current.bonusSecondary == 0)
				{
					Game.current.bonusEmpty = true;
				}
				break;
			case 1:
				break;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static void readWorldEvent(NetMessage p)
	{
		try
		{
			byte a = 0;
			a = p.stream().readByte();
			switch (a)
			{
			case 0:
				// available() sizes the buffer, so the whole remainder of the message is handed to
				// Ailment.load.
				byte[] bytes = new byte[p.stream().available()];
				p.stream().read(bytes);

				Ailment.load(bytes);
				break;
			case 1:
				short c = 0;
				c = p.stream().readShort();

				short animation = 0;
				animation = p.stream().readShort();

				int value = 0;
				value = p.stream().readInt();

				byte perma = 0;
				perma = p.stream().readByte();

				byte expire = 0;
				expire = p.stream().readByte();

				// If no character matches the id, the effect data is read but discarded. The same
				// applies to the removal in sub-type 2.
				Character character = GameScreen.findCharacter(c);

				if (character != null)
				{
					character.isInView(animation, value, perma, expire);
				}

				break;
			case 2:
				short d = 0;
				d = p.stream().readShort();

				short ev = 0;
				ev = p.stream().readShort();

				Character sc = GameScreen.findCharacter(d);

				if (sc != null)
				{
					sc.clearEffect(ev);
				}
				break;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Only the static fields are reset; the instance field state is left as it is.
	 */
	public static void clears()
	{
		mode = 0;
		active = false;
		delay = 0;
		lastId = 0;
		limit = 0;
		pendingCount = 0;
		buffer = null;
		cursor = 0;
		cachedEntries = null;
		fromId = 0;
		scrollY = 0;
		flag = 0;
		count = 0;
		phase = 0;
		message = null;
	}
}
