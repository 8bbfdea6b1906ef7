package game11;

/** A block of a shop or chest slot: id, position, image path, count and subtype. */
public class ObjectBlock {
    public byte count;
    public static int defaultState;
    public int id;
    public String path;
    public int state;
    public byte subtype;
    public int type;
    public static int typeChest;
    public int x;

    public ObjectBlock(int id, int x, String path, byte count, byte subtype) {
        this.id = id;
        this.x = x;
        this.path = path;
        this.count = count;
        this.subtype = subtype;
    }

}
