package game11;

/** The status line of the world screen's HUD (idle or busy); update() lays the HUD out again. */
public class Hud {

    public String label = "";

    public void update() {
        GameWorld.refreshLayout();
    }
}
