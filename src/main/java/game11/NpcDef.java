/*
 * An entry record built by one of two constructors, one for an item-based entry (item id,
 * horizontal offset, range) and one for a placed entry (position, frame, image, detail). setDrops
 * and setStats fill the remaining fields afterwards, and refresh does nothing.
 */
package game11;

/** An NPC or pet record of an item list: position, frames, stats and drops. */
public class NpcDef extends Actor {
    public short detail;
    public byte dropCount;
    public InventorySlot[] drops;
    public int exp;
    public byte firstDrop;
    public short frameId;
    public byte id2;
    public byte id3;
    public short imageId;
    public byte lastDrop;
    public int mode;
    public short offsetX;
    public short offsetY;
    public short[] portraitIds;
    public short queue;
    public byte rangeX;
    public byte spawnFlag;
    public int spawnMode;
    public int spriteId;
    public short x;
    public short y;

    /**
     * Leaves position, frame and image at 0.
     */
    public NpcDef(byte category, short itemId, short offsetX, String label, byte rangeX) {
        this.category = category;
        this.itemId = itemId;
        this.offsetX = offsetX;
        this.label = label;
        this.rangeX = rangeX;
    }

    /**
     * Leaves itemId, offsetX and rangeX at their defaults.
     */
    public NpcDef(byte category, short x, short y, String label, short frameId, short imageId, short detail) {
        this.category = category;
        this.x = x;
        this.y = y;
        this.label = label;
        this.frameId = frameId;
        this.imageId = imageId;
        this.detail = detail;
    }

    public static void refresh() {
    }

    /**
     * Stores the given array itself, and dropCount is taken as given rather than from the array's
     * length.
     */
    public void setDrops(InventorySlot[] drops, byte dropCount) {
        this.drops = drops;
        this.dropCount = dropCount;
    }

    /**
     * The parameter order differs from the field order, so callers must match it; the byte x and y
     * replace any position set by the second constructor.
     */
    public void setStats(short offsetY, byte id2, byte y, int exp, byte id3, byte x, byte spawnFlag, short[] portraitIds, short queue, byte firstDrop, byte lastDrop) {
        this.offsetY = offsetY;
        this.id2 = id2;
        this.y = y;
        this.exp = exp;
        this.id3 = id3;
        this.x = x;
        this.spawnFlag = spawnFlag;
        this.portraitIds = portraitIds;
        this.queue = queue;
        this.firstDrop = firstDrop;
        this.lastDrop = lastDrop;
    }
}
