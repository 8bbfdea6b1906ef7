package game11;

/** A member of the party: id, name and HP. */
public class PartyMember {
    public short hp;
    public int id;
    public short maxHp;
    public String name;

    public PartyMember(short id, String name, short hp, short maxHp) {
        this.id = id;
        this.name = name;
        this.hp = hp;
        this.maxHp = maxHp;
    }

    public String toString() {
        return name;
    }
}
