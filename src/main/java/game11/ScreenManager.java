package game11;

/** The window of the member list (Player.maxLevelAttri, PartyMembers by name) over the world. */
public class ScreenManager extends ItemEvent {

    private static ScreenManager instance;

    public static ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    /** Starts over with the current member list. */
    public void reset() {
        controls.removeAllElements();
        setup(null, Player.maxLevelAttri, null, true);
    }

    public void show(Object parent) {
        prepare();
        Game.showWindow(this);
    }
}
