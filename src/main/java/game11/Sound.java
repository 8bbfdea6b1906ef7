package game11;

/**
 * Sound cues of the handlers: enable(false) silences them.
 * Stand-in: the sounds are not rebuilt, so a cue plays nothing.
 */
public class Sound {

    public static void enable(boolean on) {
    }

    public static void play(int cue) {
    }
}
