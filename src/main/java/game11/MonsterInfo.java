package game11;

/** The drop list of a monster. */
public class MonsterInfo {
    public byte dropCount;
    public Drop[] drops;

    public MonsterInfo(byte dropCount) {
        this.dropCount = dropCount;
        this.drops = new Drop[dropCount];
    }

}
