package game11;

/** A running total the HUD shows (gold, exp, honor, drops, guild points) and its kind. */
public class Counter {

    public static Counter goldCounter = new Counter();
    public static Counter expCounter = new Counter();
    public static Counter honorCounter = new Counter();
    public static Counter dropCounter = new Counter();
    public static Counter guildPoints = new Counter();

    public int kind;
    public int count;

    public void set(int value) {
        count = value;
    }
}
