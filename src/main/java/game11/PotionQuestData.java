package game11;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A quest: the table the server sends once ("dataNamePotionquest") and the quests the player
 * holds (Player.questList). state 0 new, 1 running, 2 ready to hand in; its conditions are
 * QuestConditions.
 */
public class PotionQuestData {

    /** Every quest of the table, in the order the server sent them. */
    public static ObjectList table = new ObjectList();

    public short id;
    public String title = "";
    public int type;
    public int kind;
    public int state;
    public int status;
    public int priority;
    public int repeatable;
    public int finished;
    public int giverId;
    public int targetId;
    public short level;
    public short count;
    public short itemId;
    public short rewardId;
    public String giver = "";
    public String reward = "";
    public String desc = "";
    public String hint = "";
    public ObjectList conditions = new ObjectList();

    /** A quest the player holds takes its giver and target from the table. */
    public PotionQuestData(short id) {
        this.id = id;
        PotionQuestData data;
        if ((data = find(id, table)) != null) {
            giverId = data.giverId;
            targetId = data.targetId;
        }
    }

    /** The quest with this id in the list (the table or Player.questList), or null. */
    public static PotionQuestData find(short id, ObjectList list) {
        for (int i = 0; i < list.size(); i++) {
            PotionQuestData quest = (PotionQuestData) list.get(i);
            if (quest.id == id) {
                return quest;
            }
        }
        return null;
    }

    /**
     * The table: a count, then per quest id, title, type, giver id, target id, priority,
     * repeatable, and a count of conditions (kind, target, required each).
     */
    public static void load(DataInputStream in, boolean fromServer) throws IOException {
        table.clear();
        int n = in.readShort();
        for (int i = 0; i < n; i++) {
            PotionQuestData quest = new PotionQuestData(in.readShort());
            quest.title = in.readUTF();
            quest.type = in.readByte();
            quest.giverId = in.readShort();
            quest.targetId = in.readShort();
            quest.priority = in.readByte();
            quest.repeatable = in.readByte();
            int c = in.readByte();
            for (int j = 0; j < c; j++) {
                QuestCondition condition = new QuestCondition(in.readByte());
                condition.set(in.readShort(), (short) 0, in.readShort());
                quest.conditions.add(condition);
            }
            table.add(quest);
        }
    }

    /** Talking to the character with this id moves a quest on: new to running, ready to done. */
    public void advance(short charId) {
        if (state == 0 && giverId == charId) {
            state = 1;
        } else if (state == 2 && targetId == charId) {
            finished = 1;
        }
    }

    /** "progress/required" of each condition. */
    public String progressText() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < conditions.size(); i++) {
            QuestCondition condition = (QuestCondition) conditions.get(i);
            text.append(' ').append(condition.progress).append('/').append(condition.required);
        }
        return text.toString();
    }
}
