package game11;

/**
 * An item or skill the player owns (Player.inventory), as the inventory record gives it: the item
 * base plus what using it takes (MP, cooldown) and what it reaches (targets, range, area).
 */
public class Item extends Actor {

    public int targetType;
    public int useType;
    public int mpCost;
    public int range;
    public int area;
    public int maxTargets;
    public int effectType;
    public int animation;
    public int location;
    public int order;
    public byte rank;
    public byte extraCount;
    /** The InventorySlots of the item (attribute and value each). */
    public ObjectList slots = new ObjectList();

    public Item(short itemId, short templateId, short iconId, byte kind, byte category, String label, short mpCost, short cooldownId, short localId) {
        super(category, itemId, (short) 0);
        this.templateId = templateId;
        this.iconId = iconId;
        this.kind = kind;
        this.label = label;
        this.mpCost = mpCost;
        this.cooldownId = cooldownId;
        this.localId = localId;
    }

    public void setDetails(byte targetType, short range, int area, short maxTargets, int effectType, byte useType, String tooltip, byte location, short order, byte level) {
        this.targetType = targetType;
        this.range = range;
        this.area = area;
        this.maxTargets = maxTargets;
        this.effectType = effectType;
        this.useType = useType;
        this.tooltip = tooltip;
        this.location = location;
        this.order = order;
        this.level = level;
    }

    /** The owned skill (Player.skillList) with this item id, or null. */
    public static Item findById(short itemId) {
        for (int i = 0; i < Player.skillList.size(); i++) {
            Item item = (Item) Player.skillList.get(i);
            if (item.itemId == itemId) {
                return item;
            }
        }
        return null;
    }

    public static Item get(short itemId) {
        return findById(itemId);
    }

    /** The owned item with this local id, or null. */
    public static Actor find(int localId) {
        for (int i = 0; i < Player.inventory.size(); i++) {
            Item item = (Item) Player.inventory.get(i);
            if (item.localId == localId) {
                return item;
            }
        }
        return null;
    }

    /** The icon image of a template. */
    public static Frame getTemplate(short templateId) {
        return ResourceCache.get(templateId, ResourceCache.cache10000, (short) 0);
    }
}
