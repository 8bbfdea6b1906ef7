package game11;

/** The alert flag of new trade or mail notices. */
public class Notifier {
    public static boolean alert;
}
