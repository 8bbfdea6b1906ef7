package game11;

/** The time the handlers compare expiry times against. */
public class TimeSource {
    public static long now;
}
