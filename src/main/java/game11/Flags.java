package game11;

/**
 * A set of panels shown together over the world screen (item lists with the chest or trade
 * panel, option tabs with their buttons): the panels, the one with the focus, the mode and the
 * window they are attached to. open() shows the focused panel.
 */
public class Flags implements ButtonListener {

    public static boolean dirty;
    public static boolean needsRedraw;

    public int style;
    public byte mode;
    public byte state;
    public boolean isOpen;
    public int focusIndex;
    public int selected;
    public int layoutMode;
    public ObjectList panels = new ObjectList();
    public ObjectList buttons = new ObjectList();
    public Object parent;

    public Flags() {
    }

    public Flags(int style, byte mode) {
        this.style = style;
        this.mode = mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public void setItems(ObjectList panels) {
        this.panels = panels;
    }

    public void addButtons(ObjectList buttons) {
        this.buttons = buttons;
    }

    public void attach(Object parent) {
        this.parent = parent;
    }

    /** Puts the buttons in a row along the top of the screen. */
    public void layout() {
        int n = buttons.size();
        for (int i = 0; i < n; i++) {
            Button b = (Button) buttons.get(i);
            b.place(Layout.screenWidth * (2 * i + 1) / (2 * n), Button.defaultHeight / 2 + 2, b.image, b.caption);
        }
    }

    /** Shows the focused panel over the current screen. */
    public void open() {
        isOpen = true;
        if (focusIndex >= 0 && focusIndex < panels.size() && panels.get(focusIndex) instanceof ItemEvent) {
            ItemEvent panel = (ItemEvent) panels.get(focusIndex);
            panel.prepare();
            Game.showWindow(panel);
        }
    }

    /** New items for the tab: the attached window shows them. */
    public void update(byte tab, ObjectList items) {
        selected = tab;
        if (parent instanceof ItemEvent) {
            ((ItemEvent) parent).items = items;
        }
    }

    public void handleAction(int action, int index) {
        selected = action;
    }
}
