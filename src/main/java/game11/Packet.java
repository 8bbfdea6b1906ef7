package game11;

/**
 * One use of a skill or an item by a fighter: what is used (item id, skill id), how it looks
 * and where it goes (targets), and the effects it carries (type, id, value per effect).
 */
public class Packet
{
    public short itemId;
    public short id;
    public short localId;
    public short templateId;
    public short cooldownId;
    public boolean special;
    public boolean quickCast;
    public byte type;
    public byte direction;
    public byte style;
    public byte variant;
    public byte mode;
    public int damage;
    public int range;
    public int area;
    public int mpCost;
    public int effectType;
    public int animation;
    public int level;
    public int delay;
    public int targetX;
    public int targetY;
    public ObjectList targets;
    public ObjectList effectTypes = new ObjectList();
    public ObjectList effectIds = new ObjectList();
    public ObjectList effectValues = new ObjectList();

    public Packet(short itemId, short id)
    {
        this.itemId = itemId;
        this.id = id;
    }

    public final void addEffect(int type, int id, int value)
    {
        effectTypes.add(new Integer(type));
        effectIds.add(new Integer(id));
        effectValues.add(new Integer(value));
    }

    public final void configureTargets(int targetX, int targetY, ObjectList targets, byte mode)
    {
        this.targetX = targetX;
        this.targetY = targetY;
        this.targets = targets;
        this.mode = mode;
    }
}
