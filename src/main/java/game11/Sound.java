package game11;

/** Sound cues of the handlers; they play only while enabled. */
public class Sound {

    public static boolean enabled = true;
    public static int lastCue = -1;

    public static void enable(boolean on) {
        enabled = on;
    }

    public static void play(int cue) {
        if (enabled) {
            lastCue = cue;
        }
    }
}
