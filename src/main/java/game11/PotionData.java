package game11;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * A potion or usable item of the potion tables ("dataPotion", category 4, and "dataPotionClan",
 * category 8): its label and text, and the HP or MP it restores.
 */
public class PotionData extends Actor {

    /** Potions by id, as "id" -> PotionData. */
    public static Hashtable table = new Hashtable();
    /** Names by server id, as the handlers register them. */
    public static Hashtable store = new Hashtable();
    /** Stacked items that could not be equipped, kept for a later try. */
    public static ObjectList fallbackTable = new ObjectList();

    public String text = "";
    public boolean stackable;
    public boolean visible = true;
    public int equipFlag;
    public Stats statBlock;

    public PotionData() {
    }

    /** Kind 0 restores HP and kind 1 MP by value; other kinds restore nothing. */
    public PotionData(short itemId, short kind, String label, String text, short value) {
        this.itemId = itemId;
        this.kind = kind;
        this.label = label;
        this.text = text;
        if (kind == 0) {
            this.amountHp = value;
        } else if (kind == 1) {
            this.amountMp = value;
        }
    }

    public static PotionData find(short id) {
        return (PotionData) table.get(String.valueOf(id));
    }

    /**
     * A potion table: a count, then per potion id, kind, label, text, value, stackable flag and
     * equip flag.
     */
    public static void load(DataInputStream in, boolean fromServer, byte category) throws IOException {
        int n = in.readShort();
        for (int i = 0; i < n; i++) {
            PotionData potion = new PotionData(in.readShort(), in.readShort(), in.readUTF(), in.readUTF(), in.readShort());
            potion.category = category;
            potion.stackable = in.readByte() != 0;
            potion.equipFlag = in.readByte();
            table.put(String.valueOf(potion.itemId), potion);
        }
    }

    public static void load(DataInputStream in, byte category) throws IOException {
        load(in, false, category);
    }

    public static void register(short id, String label) {
        PotionData potion = find(id);
        if (potion != null) {
            potion.label = label;
        }
    }

    /** Drops the queued fallback items once the tables are read again. */
    public static void reload() {
        fallbackTable.clear();
    }
}
