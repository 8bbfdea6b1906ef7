package game11;

/** The items placed on the quick bar by the server's gauge packets. */
public class Hotbar {

    public static Actor[] slots = new Actor[4];
}
