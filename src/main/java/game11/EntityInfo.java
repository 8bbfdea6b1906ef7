package game11;

/**
 * One entry of the player lists the server sends: friends, party and guild members, the
 * players of a dialog list. It holds what the list shows (name, level, rank, status, stats)
 * and, for richer entries, the fighter built from the same record.
 */
public class EntityInfo {

    public static String[] rankNames = {"Rank name 0", "Rank name 1", "Rank name 2", "Rank name 3"};

    public int id;
    public int serverId;
    public int memberId;
    public short typeId;
    public String name = "";
    public String label = "";
    public String note = "";
    public int level;
    public int rank;
    public int status;
    public byte subStatus;
    public byte state;
    public int score;
    public int power;
    public int reputation;
    public int order;
    public boolean isSelf;
    public short iconId;
    public short headPart;
    public short bodyPart;
    public short legPart;
    public int partHead;
    public int partBody;
    public int partLegs;
    public Fighter fighter;
    public InfoPanel panel;
    public int panelFlag;
    public byte listFlag;
    public ObjectGroup group;
    public int hp;
    public int maxHp;
    public int attack;
    public int defense;
    public int luck;

    public EntityInfo(int id) {
        this.id = id;
        this.serverId = id;
    }

    /** The entry with this server id in the list, or null. */
    public static EntityInfo find(short serverId, ObjectList list) {
        for (int i = 0; i < list.size(); i++) {
            EntityInfo entry = (EntityInfo) list.get(i);
            if (entry.serverId == serverId) {
                return entry;
            }
        }
        return null;
    }

    public static String rankName(int rank) {
        return rank >= 0 && rank < rankNames.length ? rankNames[rank] : "";
    }

    public void setInfo(String name, short level, byte rank, byte status) {
        this.name = name;
        this.level = level;
        this.rank = rank;
        this.status = status;
    }

    public void setStats(int attack, int defense, int luck) {
        this.attack = attack;
        this.defense = defense;
        this.luck = luck;
    }

    public void applyHpChange(int hp, int maxHp, int level) {
        this.hp = hp;
        this.maxHp = maxHp;
        this.level = level;
    }

    public void updateStats(int hp, int maxHp, int level) {
        applyHpChange(hp, maxHp, level);
    }

    /** The name, as the list windows show an entry. */
    public String toString() {
        return name;
    }
}
