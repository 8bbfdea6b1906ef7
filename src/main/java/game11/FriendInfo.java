package game11;

/** The title and guild record of a character: guild, owner, rank, stars, score and members. */
public class FriendInfo {
    public int badge;
    public int bonusA;
    public int bonusB;
    public int clanId;
    // the guild text the guild panel (TabPanel) wraps under its info
    public String description;
    public int emblem;
    public int exp;
    public byte flag;
    public String guildName;
    public int icon;
    public int iconId;
    public int id;
    public int kind;
    public int level;
    public int lvl;
    public byte mark;
    public int memberRank;
    public ObjectList members = new ObjectList();
    public ObjectList messages = new ObjectList();
    public byte mode;
    public String name;
    public int ownerId;
    public String ownerName;
    // the guild log lines the guild panel shows in its log tab (PageTab)
    public ObjectList pageItems = new ObjectList();
    public int posX;
    public int posY;
    public short rank;
    public int remaining;
    public int role;
    public int score;
    public short[] skills;
    public int stamp;
    public int stars;
    public int tier;
    public String title;
    public int titleId;
    public short titleLevel;
    public String titleName;

    public FriendInfo(short id, String title) {
        this.id = id;
        this.title = title;
    }

    public FriendInfo(short id, short ownerId, byte level) {
        this.id = id;
        this.ownerId = ownerId;
        this.level = level;
    }

    public FriendInfo() {
    }
}
