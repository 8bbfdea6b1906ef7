package game11;

/** The controller of the world screen's current mode. */
public class Controller {
    private static Controller instance;

    public static Controller current() {
        if (instance == null) {
            instance = new Controller();
        }
        return instance;
    }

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
