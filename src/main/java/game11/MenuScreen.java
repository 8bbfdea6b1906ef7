package game11;

import javax.microedition.lcdui.Graphics;

/**
 * A menu screen: a column of buttons (items) that the keys or the pointer pick from, drawn over
 * a backdrop of the screen it was opened from. It stays on while active; backButton is pressed
 * by the back key.
 */
public class MenuScreen extends BaseScreen {
    public ObjectList items;
    public int selectedIndex = -1;
    public int listX;
    public int listY;
    public int itemHeight;
    public int itemSpacing;
    public boolean active;
    public Button closeButton;
    public Button backButton;

    /** Empties the menu before it is filled again. */
    public void resetMenu() {
        items = null;
        selectedIndex = -1;
        active = false;
        closeButton = null;
        backButton = null;
    }

    /** Places the items one under the other from listX, listY, itemHeight apart. */
    public void layoutItems() {
        for (int i = 0; items != null && i < items.size(); i++) {
            Button item = (Button) items.get(i);
            item.place(listX + itemSpacing / 2, listY + itemHeight / 2 + i * itemHeight, item.image, item.caption);
        }
    }

    /** Moves the selection with the keys. */
    public void moveCursor() {
        handleInput();
    }

    public void handleInput() {
    }

    /** Marks the selected item as focused. */
    public void afterKeyInput() {
        for (int i = 0; items != null && i < items.size(); i++) {
            ((Button) items.get(i)).focused = i == selectedIndex;
        }
    }

    public void paint(Graphics g) {
        draw(g);
    }

    public void draw(Graphics g) {
    }
}
