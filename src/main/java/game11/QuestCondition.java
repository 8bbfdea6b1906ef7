package game11;

/**
 * One condition of a quest: kill count (kind 0), item count (kind 1) or effect hits (kind 2) on a
 * target, with the progress made and the amount required.
 */
public class QuestCondition {

    public static String[] names = {"Condition name 0", "Condition name 1", "Condition name 2"};

    public int kind;
    public int type;
    public int target;
    public int targetId;
    public int progress;
    public int count;
    public int required;

    public QuestCondition(byte kind) {
        this.kind = kind;
        this.type = kind;
    }

    public void set(short target, short progress, short required) {
        this.target = target;
        this.targetId = target;
        this.progress = progress;
        this.count = progress;
        this.required = required;
    }
}
