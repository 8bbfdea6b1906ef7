package game11;

/**
 * The controller of the world screen's current mode.
 * Stand-in: the mode controller is not rebuilt; start and refresh do nothing.
 */
public class Controller {
    private static Controller instance;

    public static Controller getInstance() {
        if (instance == null) {
            instance = new Controller();
        }
        return instance;
    }

    public void refresh() {
    }

    public void start() {
    }
}
