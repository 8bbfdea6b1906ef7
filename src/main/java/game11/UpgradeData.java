package game11;

import java.io.DataInputStream;
import java.io.IOException;

/** The upgrade table ("dataUpgradeSave"): the cost of each upgrade level. */
public class UpgradeData {

    public static short[] costs = new short[0];

    /** A count, then one cost per level. */
    public static void load(DataInputStream in, boolean fromServer) throws IOException {
        int n = in.readShort();
        costs = new short[n];
        for (int i = 0; i < n; i++) {
            costs[i] = in.readShort();
        }
    }
}
