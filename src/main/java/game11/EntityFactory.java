package game11;

/** A guide character of the tutorial and the frames it uses. */
public class EntityFactory {
    public int attackFrame;
    public byte classId;
    public int effectId;
    public int hurtFrame;
    public short id;
    public int jumpFrame;
    public byte kind;
    public int moveFrame;
    public String name;
    public int standFrame;
    public int x;
    public int y;

    public EntityFactory(short id, byte kind, String name, int x, int y) {
        this.id = id;
        this.kind = kind;
        this.name = name;
        this.x = x;
        this.y = y;
    }

}
