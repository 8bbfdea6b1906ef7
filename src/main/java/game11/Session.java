package game11;

import java.util.Vector;

/**
 * The state of the current map session: zone, index and flag of the map, its NPC data, and the
 * names the player keeps per kind (kind 1: blocked; nothing fills that list yet).
 */
public class Session {

    public static boolean skipNext;
    private static Vector names = new Vector();

    public byte zone;
    public byte index;
    public int flag;
    public byte[] npcData;

    /** True when the name stands in the list of this kind. */
    public static boolean contains(int kind, String name) {
        return names.contains(kind + ":" + name);
    }

    public void reset() {
        zone = 0;
        index = 0;
        flag = 0;
        npcData = null;
    }
}
