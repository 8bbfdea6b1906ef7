package game11;

import java.io.DataInputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;

/**
 * Base of every item the player holds, sees in a list or wins: equipment, potions, materials,
 * skills, prizes and shop entries. An item is named by its category and item id; the tables
 * of item definitions the server sends are kept here, keyed by the decimal text of the id.
 */
public class Actor
{
    public static Hashtable itemTable = new Hashtable();
    public static Hashtable templateCache = new Hashtable();
    public static Hashtable textTable = new Hashtable();
    public static Actor[] itemDefs = new Actor[256];
    public static String[] attributeNames = new String[0];
    public static short[] primaryIds;
    public static short[] secondaryIds;
    public static Hashtable nameMap = new Hashtable();

    public short id;
    public byte category;
    public short kind;
    public short itemId;
    public short itemSub;
    public short subId;
    public short quantity;
    public int amount;
    public int count;
    public byte grade;
    public byte bound;
    public int quality;
    public int rarity;
    public int tier;
    public byte level;
    public int requiredLevel;
    public int power;
    public int state;
    public int flagged;
    public int slot;
    public int slotIndex;
    public short index;
    public short localId;
    public short templateId;
    public short iconId;
    public short cooldownId;
    public byte subType;
    public int group;
    public int width;
    public int height;
    public int slots;
    public int stackLimit;
    public byte extra;
    public int amountHp;
    public int amountMp;
    public int msgType;
    public short buffId;
    public short[] buffIds;
    public int buffTime;
    public long serverTime;
    public long lastTickTime;
    public int age;
    public int drawX;
    public int drawY;
    public boolean expired;
    public boolean fresh;
    public boolean hidden;
    public boolean equipped;
    public boolean selected;
    public int price;
    public int value;
    public short ownerId;
    public byte aiMode;
    public short expectedId;
    public Stats statBlock;
    public Object effect;
    public String key;
    public String label;
    public String title;
    public String tooltip;
    public String description0;
    public String shortDescription;
    public String shortName;
    public short[] codes;
    public ObjectList messages = new ObjectList();
    public ObjectList subItems = new ObjectList();
    public ObjectList blocks = new ObjectList();

    public Actor()
    {
    }

    public Actor(byte category, short itemId, short itemSub)
    {
        this.category = category;
        this.itemId = itemId;
        this.itemSub = itemSub;
        this.id = itemId;
        this.quantity = 1;
    }

    public Actor(byte category, short itemId, short itemSub, short quantity, byte grade, byte bound)
    {
        this(category, itemId, itemSub);
        this.quantity = quantity;
        this.grade = grade;
        this.bound = bound;
    }

    public Actor(byte category, short itemId, short iconId, String name, byte grade)
    {
        this(category, itemId, (short) 0);
        this.iconId = iconId;
        this.label = name;
        this.shortName = name;
        this.grade = grade;
    }

    public Actor(byte category, short itemId, byte grade, int amount)
    {
        this(category, itemId, (short) 0);
        this.grade = grade;
        this.amount = amount;
    }

    public void setValue(int value)
    {
        this.value = value;
    }

    public void applyExtra(byte extra)
    {
        this.extra = extra;
    }

    public void setStats(Stats stats)
    {
        statBlock = stats;
    }

    /** Whether an item of this category may be worn in the slots flagged by equipFlag (bit per category). */
    public boolean canEquip(int equipFlag)
    {
        return (equipFlag & (1 << category)) != 0;
    }

    public void setName(String name)
    {
        label = name;
        shortName = name;
    }

    /** Adds a line of the item's description, drawn in the given text style. */
    public void addMessage(String text, byte style)
    {
        messages.add(text);
        msgType = style;
    }

    /** Uses the item from the hot bar: asks the server to use one of it. */
    /** Asks the server to use the item; like a cast, it waits for the item's cooldown timer. */
    public void use()
    {
        if(quantity > 0 && Variable.get(cooldownId).isReady())
        {
            ClientState.getInstance().sendItemAction((byte) 1, itemId, category, (short) 1);
            Player.setCooldown(cooldownId, 0, false, (byte) 1);
        }
    }

    public void update()
    {
        age++;
    }

    public Frame getIcon()
    {
        return ResourceCache.get(iconId != 0 ? iconId : itemId, ResourceCache.iconGroup, (short) 6000);
    }

    public Frame getItemFrame()
    {
        return getIcon();
    }

    /** The square behind an item icon of the given size, centred on (x, y). */
    public void drawBase(Graphics g, int x, int y, int size)
    {
        g.setColor(0x303030);
        g.fillRect(x - size / 2, y - size / 2, size, size);
    }

    public void drawIcon(Graphics g, Frame frame, int x, int y)
    {
        g.drawImage(frame.image.handle, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    /** Base, icon and, above one, the count of the item, centred on (x, y). */
    public void drawIcon(Graphics g, int x, int y, int size)
    {
        drawBase(g, x, y, size);
        Frame frame = getIcon();
        if(frame != null && frame.image != null)
            drawIcon(g, frame, x, y);
        drawDecoration(g, x, y, size);
    }

    public void drawIcon(Graphics g, int x, int y, int size, int frameIndex, byte style)
    {
        drawIcon(g, x, y, size);
    }

    public void drawHighlight(Graphics g, int x, int y, int size)
    {
        g.setColor(0xffff00);
        g.drawRect(x - size / 2, y - size / 2, size - 1, size - 1);
    }

    /** The count of a stack, in the icon's lower right corner. */
    public void drawDecoration(Graphics g, int x, int y, int size)
    {
        if(quantity > 1)
        {
            g.setColor(0xffffff);
            g.drawString(String.valueOf(quantity), x + size / 2, y + size / 2, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    /** The item of this category and item id in the list; null when there is none. */
    public static Actor find(byte category, short itemId, ObjectList list)
    {
        for(int i = 0; i < list.size(); i++)
        {
            Actor item = (Actor) list.get(i);
            if(item != null && item.category == category && item.itemId == itemId)
                return item;
        }
        return null;
    }

    /** The item of this category and id in the list; null when there is none. */
    public static Actor findMatch(byte category, short id, ObjectList list)
    {
        for(int i = 0; i < list.size(); i++)
        {
            Actor item = (Actor) list.get(i);
            if(item != null && item.category == category && item.id == id)
                return item;
        }
        return null;
    }

    /** Drops the items of a category from the list, before the list of that category is re-sent. */
    public static void filterByKind(byte category, ObjectList list)
    {
        for(int i = 0; i < list.size(); i++)
        {
            if(((Actor) list.get(i)).category == category)
            {
                list.removeAt(i);
                i--;
            }
        }
    }

    /** A new list with the items ordered by category, then item id. */
    public static ObjectList sortItems(ObjectList list)
    {
        ObjectList sorted = new ObjectList();
        for(int i = 0; i < list.size(); i++)
        {
            Actor item = (Actor) list.get(i);
            int j = 0;
            while(j < sorted.size())
            {
                Actor other = (Actor) sorted.get(j);
                if(other.category > item.category || (other.category == item.category && other.itemId > item.itemId))
                    break;
                j++;
            }
            sorted.insertAt(item, j);
        }
        return sorted;
    }

    /** Re-orders the list in place after items were added to it. */
    public static void refreshList(ObjectList list)
    {
        ObjectList sorted = sortItems(list);
        list.removeAllElements();
        for(int i = 0; i < sorted.size(); i++)
            list.add(sorted.get(i));
    }

    /** A stat value as text: style 0 plain, style 1 a per-mille value shown as a percentage. */
    public static String createLabel(int value, byte style)
    {
        if(style == 1)
            return new StringBuffer().append(value / 10).append('.').append(Rand.abs(value % 10)).append('%').toString();
        return String.valueOf(value);
    }

    /** The attribute names: a count, then that many texts. */
    public static void loadAttributes(DataInputStream in, boolean fromServer) throws java.io.IOException
    {
        int n = in.readShort();
        attributeNames = new String[n];
        for(int i = 0; i < n; i++)
            attributeNames[i] = in.readUTF();
    }

    /** An item record of the data packet: category, label, grade, bound, price, item id, kind. */
    public Actor(byte category, String label, byte grade, byte bound, int price, short itemId, byte kind)
    {
        this.category = category;
        this.label = label;
        this.grade = grade;
        this.bound = bound;
        this.amount = price;
        this.itemId = itemId;
        this.kind = kind;
    }

    /** A copy of a template with its size: category, id, group, rarity, grade, quantity, width, height, slots. */
    public Actor(byte category, int itemId, int group, int rarity, byte grade, short quantity, int width, int height, int slots)
    {
        this.category = category;
        this.itemId = (short) itemId;
        this.group = group;
        this.rarity = rarity;
        this.grade = grade;
        this.quantity = quantity;
        this.width = width;
        this.height = height;
        this.slots = slots;
    }

    /** Width of the detail box an item window shows beside its list. */
    public int popupWidth = 80;
}
