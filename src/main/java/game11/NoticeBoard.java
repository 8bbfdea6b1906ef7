package game11;

/** The notice board shown on top of the world screen, if any. */
public class NoticeBoard {
    public static Object active;
}
