package game11;

/** The banner shown on top of the world screen, if any. */
public class Banner {
    public static Object active;
}
