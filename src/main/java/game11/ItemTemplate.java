package game11;

import java.util.Hashtable;

/**
 * An item template of the item lists: category, group, size and stats. Templates are known by
 * item id; one not loaded yet stands as a placeholder (registry) until its data comes, and copies
 * made from another source wait on the pending list.
 */
public class ItemTemplate extends PotionData {

    public static Hashtable table = new Hashtable();
    public static ObjectList registry = new ObjectList();
    public static ObjectList pending = new ObjectList();

    public boolean loaded;
    public int source;
    public int maxStack;
    public int weight;
    public int durability;

    public ItemTemplate(byte source, short itemId, byte category, int group, int slots) {
        this.source = source;
        this.itemId = itemId;
        this.category = category;
        this.group = group;
        this.slots = slots;
        this.loaded = true;
    }

    /** A placeholder: only the id, the stack and the bound flag are known. */
    public ItemTemplate(byte source, short itemId, short quantity, boolean bound) {
        this.source = source;
        this.itemId = itemId;
        this.quantity = quantity;
        this.bound = (byte) (bound ? 1 : 0);
    }

    /** The template of this item id; an unknown id gets an unloaded one. */
    public static ItemTemplate byId(short itemId) {
        ItemTemplate template = (ItemTemplate) table.get(String.valueOf(itemId));
        if (template == null) {
            template = new ItemTemplate((byte) 4, itemId, (short) 0, false);
            table.put(String.valueOf(itemId), template);
        }
        return template;
    }

    public void copyStats(int width, int height, int price, int maxStack, int weight, int level, int durability) {
        this.width = width;
        this.height = height;
        this.price = price;
        this.maxStack = maxStack;
        this.weight = weight;
        this.level = (byte) level;
        this.durability = durability;
    }

    public boolean hasSource(int source) {
        return this.source == source;
    }
}
