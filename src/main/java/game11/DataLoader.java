package game11;

/**
 * Loads a data table handed over as bytes.
 * Stand-in: the table format is not rebuilt; load ignores the bytes.
 */
public class DataLoader {

    public static void load(byte[] data, boolean flag) {
    }
}
