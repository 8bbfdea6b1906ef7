package game11;

/** Loads a data table handed over as bytes. */
public class DataLoader {

    public static void load(byte[] data, boolean flag) {
    }
}
