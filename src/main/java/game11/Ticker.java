package game11;

/** The countdown shown on the world screen. */
public class Ticker {
    public static int countdown;
}
