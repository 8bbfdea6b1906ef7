package game11;

/** Opens the account screens (an account without characters goes back to the login screen). */
public class ScreenManager2 {

    private static ScreenManager2 instance;

    public static ScreenManager2 getInstance() {
        if (instance == null) {
            instance = new ScreenManager2();
        }
        return instance;
    }

    public void open(BaseScreen screen) {
        screen.switchToMe();
    }
}
