package game11;

/**
 * An entry the server offers: a menu or dialog option (index, kind, text, value, flag) or an
 * item dropped on the map (id, amount, tier, position, level, slot, and where it flies to).
 * Options of a menu may hold sub-options (children).
 */
public class DialogOption extends Fighter {

    public byte flag;
    public int amount;
    public int tier;
    public int slot;
    public int targetX;
    public int targetY;
    public String[] lines;
    public DialogOption[] children;

    public DialogOption() {
    }

    public DialogOption(short index, byte kind, String name, int x, int y, short value, byte flag) {
        this.charId = index;
        this.kind = kind;
        this.name = name;
        this.posX = x;
        this.posY = y;
        this.value = value;
        this.flag = flag;
        this.lines = new String[] {name};
    }

    public DialogOption(short id, int amount, int tier, int x, int y, int level, int slot) {
        this.charId = id;
        this.amount = amount;
        this.tier = tier;
        this.posX = x;
        this.posY = y;
        this.level = level;
        this.slot = slot;
        this.targetX = x;
        this.targetY = y;
    }

    public DialogOption(short id, int amount, int tier, int x, int y, int level, int slot, int targetX, int targetY) {
        this(id, amount, tier, x, y, level, slot);
        this.targetX = targetX;
        this.targetY = targetY;
    }

    /** The text (its lines), as the option windows show it. */
    public String toString() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; lines != null && i < lines.length; i++) {
            text.append(i > 0 ? " " : "").append(lines[i]);
        }
        return text.toString();
    }
}
