package game11;

import javax.microedition.lcdui.Graphics;

/**
 * An item window shown over a screen (show(parent)): a grid of items of columns x cellSize
 * cells that the keys or the pointer select from, with its buttons, a text and a mode. The
 * upgrade-style windows the server opens keep their items in the shared slots.
 */
public class ExtraData extends BaseScreen {
    /** The window the server's menu messages fill; the items it holds. */
    public static ExtraData current;
    public static Actor[] slots = new Actor[20];
    public static Actor[] slotItems;
    public static int slotLimit = 1;
    public static short[] firstIds;
    public static short[] secondIds;

    public byte type;
    public String text;
    public int mode;
    public ObjectList buttons = new ObjectList();
    public Button mainButton;
    public Button backButton;
    public int selectedIndex;
    public Actor selectedItem;
    /** 0 while the item grid has the focus, 1 while the window's own slots have it. */
    public int focusMode;
    public int columns = 1;
    public int cellSize = 24;
    public int baseY;
    public int panelHeight;
    public Scroller scroller;
    public boolean dirty;

    public ExtraData(byte type) {
        this.type = type;
    }

    /**
     * The upgrade window's own buttons along the bottom of its panel: Send (fire) asks for the item
     * in the first slot, Close (right soft key) goes back.
     */
    public void addButtons() {
        int bottom = (Layout.screenHeight + Layout.screenHeight / 2) / 2 - Button.defaultHeight / 2 - 4;
        mainButton = new Button(Strings.sendLabel, 0, this);
        mainButton.place(Layout.centerX - Button.defaultWidth / 2 - 4, bottom, null, mainButton.caption);
        backButton = new Button(Strings.close, 1, this);
        backButton.place(Layout.centerX + Button.defaultWidth / 2 + 4, bottom, null, backButton.caption);
        buttons.add(mainButton);
        buttons.add(backButton);
    }

    public void handleAction(int action, int index) {
        if (action == 0 && slots[0] != null) {
            ClientState.getInstance().sendItemAction(type, slots[0].itemId, slots[0].category, slots[0].quantity);
        }
        close();
    }

    /** The slots changed: the current window shows them anew. */
    public static void refresh() {
        if (current != null) {
            current.dirty = true;
        }
    }

    public void paint(Graphics g) {
        draw(g);
    }

    /** The window: its panel, text, slot items and buttons. */
    public void draw(Graphics g) {
        int width = Layout.screenWidth - 20;
        int height = panelHeight > 0 ? panelHeight : Layout.screenHeight / 2;
        int top = baseY > 0 ? baseY : (Layout.screenHeight - height) / 2;
        Assets.drawPanel(g, 10, top, width, height);
        if (text != null) {
            Fonts.normal.drawString(g, text, Layout.centerX, top + 4, 2);
        }
        for (int i = 0; i < slots.length && i < slotLimit; i++) {
            if (slots[i] != null) {
                slots[i].drawIcon(g, 10 + cellSize / 2 + 4 + i % 8 * (cellSize + 2), top + 30 + i / 8 * (cellSize + 2), cellSize);
            }
        }
        for (int i = 0; i < buttons.size(); i++) {
            Button b = (Button) buttons.get(i);
            b.draw(g, b.x, b.y);
        }
    }

    /** Each frame: the pointer, then the keys. */
    public void update() {
        if (Game.pointerClicked) {
            onFocus();
        }
        if (Game.hasKeypad()) {
            handleInput();
        }
        if (scroller != null) {
            scroller.update();
        }
    }

    /**
     * The keys move the selection over the grid (left, up, right, down), fire presses the main
     * button and the right soft key the back button.
     */
    public void handleInput() {
        if (Game.isKeyPressed(2)) {
            selectedIndex++;
            Game.releaseKey(2);
        } else if (Game.isKeyPressed(1)) {
            selectedIndex -= columns;
            Game.releaseKey(1);
        } else if (Game.isKeyPressed(3)) {
            selectedIndex += columns;
            Game.releaseKey(3);
        } else if (Game.isKeyPressed(5) && mainButton != null) {
            Game.releaseKey(5);
            mainButton.press();
        } else if (Game.isKeyPressed(13) && backButton != null) {
            Game.releaseKey(13);
            backButton.press();
        }
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
    }

    /** A click presses the button under it. */
    public void onFocus() {
        for (int i = 0; i < buttons.size(); i++) {
            ((Button) buttons.get(i)).handlePointer();
        }
    }
}
