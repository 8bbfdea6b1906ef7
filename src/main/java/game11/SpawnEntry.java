package game11;

/**
 * One target of a skill or hit: the fighter it names (server id and type, also read as id/kind,
 * serverId/subId) and what the hit did to it (damage, HP left, the effects it carries).
 */
public class SpawnEntry {

    public int id;
    public int serverId;
    public int fighterId;
    public int targetId;
    public byte type;
    public byte subId;
    public byte kind;
    public int fighterType;
    public int targetKind;
    public int typeId;
    public int actorType;
    public int ownerId;
    public int group;
    public int index;
    public int slot;
    public int side;
    public int x;
    public int y;

    public int damage;
    public int hp;
    /** HP left after the hit; until a hit sets it, high enough that applying it keeps the HP. */
    public int remainingHp = Integer.MAX_VALUE;
    public int amount;
    public int hitType;
    public int numberStyle;
    public int[] hitIds;
    public int[] hitDamage;
    public int[] hitTypes;
    public int[] effectTypes = new int[0];
    public int[] effectValues = new int[0];
    public int[] effectParams = new int[0];
    public int[] effectCodes = new int[0];

    public SpawnEntry(int id, int type) {
        this.id = id;
        this.serverId = id;
        this.fighterId = id;
        this.targetId = id;
        this.type = (byte) type;
        this.subId = (byte) type;
        this.kind = (byte) type;
        this.fighterType = type;
        this.targetKind = type;
    }

    /** The outcome of the hit: damage dealt, HP left, and the extra value of type-0 packets. */
    public void set(int damage, int hpLeft, int extra) {
        this.damage = damage;
        this.hp = hpLeft;
        this.remainingHp = hpLeft;
        this.amount = extra;
    }
}
