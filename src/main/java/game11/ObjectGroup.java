package game11;

/** A group an entry belongs to, with its members. */
public class ObjectGroup {
    public int hp;
    public short memberId;
    public ObjectList members = new ObjectList();
    public byte status;

    public ObjectGroup(int hp, byte status, short memberId) {
        this.hp = hp;
        this.status = status;
        this.memberId = memberId;
    }

}
