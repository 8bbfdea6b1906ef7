package game11;

import javax.microedition.lcdui.Graphics;

/**
 * The friend list of the world screen (action 17): a row per entry of Player.partyList, which
 * PacketHandler.handleFriendUpdate fills. start shows it and makes it Game.activeController, so
 * that the updates refresh it.
 */
public class Controller extends BaseScreen {
    private static Controller instance;

    private ObjectList rows = new ObjectList();

    private int selected;

    public static Controller getInstance() {
        if (instance == null) {
            instance = new Controller();
        }
        return instance;
    }

    private Controller() {
        leftCommand = new Button(Strings.backText, 0, this);
    }

    public void refresh() {
        rows.removeAllElements();
        for (int i = 0; i < Player.partyList.size(); i++) {
            rows.addElement(((EntityInfo) Player.partyList.elementAt(i)).name);
        }
        if (selected >= rows.size()) {
            selected = 0;
        }
    }

    public void start() {
        refresh();
        Game.activeController = this;
        show(Game.gameScreen);
    }

    public void handleAction(int action, int index) {
        if (action == 0) {
            close();
        }
    }

    public void updateKeys() {
        if (Game.isKeyPressed(1) && selected > 0) {
            --selected;
        } else if (Game.isKeyPressed(3) && selected < rows.size() - 1) {
            ++selected;
        }
        super.updateKeys();
    }

    public void paint(Graphics g) {
        TaskScreen.paintList(g, Game.gameScreen.cmdController.caption, rows, selected);
        paintCommands(g);
    }
}
