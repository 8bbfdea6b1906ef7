package game11;

import javax.microedition.lcdui.Graphics;

/**
 * A dialog box over the current screen (x, y, dialogWidth x dialogHeight) with its buttons
 * (controls): the keys move the focus among them and fire presses the focused one, the pointer
 * presses the one it clicks. Also shows an item or a titled list of items (setItem, setup).
 */
public class ItemEvent implements ButtonListener {
    public Fonts font = Fonts.normal;
    public ObjectList controls = new ObjectList();
    public Button confirmAction;
    public Button closeAction;
    public Button extraAction;
    public Button exitButton;
    public Button leftSoftKey;
    public Button rightSoftKey;
    public Button backSoftKey;
    public int x;
    public int y;
    public int dialogWidth = 160;
    public int dialogHeight = 120;
    public int contentWidth;
    public int dividerWidth;
    public int lineHeight = 16;
    /** The row under the key cursor, and the inset of its highlight while it grows in. */
    public int cursor;
    public int cursorInset;
    public int focusIndex;
    public boolean closing;
    public String title;
    public ObjectList items;
    public Object item;

    public ItemEvent() {
        x = Layout.centerX - dialogWidth / 2;
        y = Layout.centerY - dialogHeight / 2;
    }

    /** Shows one item, with a Close button. */
    public void setItem(Object item) {
        this.item = item;
        setup(null, null, null, true);
    }

    /** Shows a titled list of items (Actors, by name), with an optional button. */
    public void setup(String title, ObjectList items, Button action, boolean closable) {
        this.title = title;
        this.items = items;
        if (action != null) {
            controls.add(action);
            confirmAction = action;
        }
        if (closable) {
            if (exitButton == null) {
                exitButton = new Button(Strings.close, -1, this);
            }
            if (controls.indexOf(exitButton) < 0) {
                controls.add(exitButton);
            }
            closeAction = exitButton;
        }
    }

    /** Gets the dialog ready to be shown: its state reset and its buttons laid out. */
    public void prepare() {
        resetState();
        updateLayout();
    }

    public void resetState() {
        closing = false;
        cursor = 0;
        cursorInset = 0;
        focusIndex = 0;
    }

    /** Focuses control index (negative counts from the last one); grow starts the highlight. */
    public void select(int index, boolean grow) {
        focusIndex = index < 0 ? Math.max(0, controls.size() + index) : index;
        cursorInset = grow ? lineHeight : 0;
    }

    /** Starts closing the dialog. */
    public void dismiss() {
        closing = true;
    }

    public void finishClosing() {
        closing = false;
        Game.closeDialog();
    }

    /** Lets the key cursor's highlight grow to full width. */
    public void animate() {
        if (cursorInset > 0) {
            cursorInset -= 4;
            if (cursorInset < 0) {
                cursorInset = 0;
            }
        }
    }

    /**
     * Puts the buttons not placed yet in a row along the bottom of the dialog, each as wide as
     * the widest caption; those that don't fit in one row go in more rows, the dialog growing.
     */
    public void updateLayout() {
        int n = controls.size();
        int w = Button.defaultWidth;
        int unplaced = 0;
        for (int i = 0; i < n; i++) {
            Button b = (Button) controls.get(i);
            if (b.x == 0 && b.y == 0) {
                unplaced++;
                if (b.caption != null) {
                    w = Math.max(w, (b.font != null ? b.font : Fonts.normal).getWidth(b.caption) + 8);
                }
            }
        }
        if (unplaced == 0) {
            return;
        }
        if (w > dialogWidth - 8) {
            x -= (w + 8 - dialogWidth) / 2;
            dialogWidth = w + 8;
        }
        int perRow = Math.max(1, Math.min(n, dialogWidth / w));
        int rows = (n + perRow - 1) / perRow;
        dialogHeight += (rows - 1) * (Button.defaultHeight + 4);
        y -= (rows - 1) * (Button.defaultHeight + 4) / 2;
        for (int i = 0; i < n; i++) {
            Button b = (Button) controls.get(i);
            if (b.x == 0 && b.y == 0) {
                b.width = w;
                b.place(x + dialogWidth * (2 * (i % perRow) + 1) / (2 * Math.min(perRow, n - i / perRow * perRow)),
                        y + dialogHeight - Button.defaultHeight / 2 - 4 - (rows - 1 - i / perRow) * (Button.defaultHeight + 4), b.image, b.caption);
            }
        }
    }

    /** Marks the focused button. */
    public void updateFocus() {
        for (int i = 0; i < controls.size(); i++) {
            ((Button) controls.get(i)).focused = Game.hasKeypad() && i == focusIndex;
        }
    }

    public void update() {
        animate();
        if (closing) {
            finishClosing();
            return;
        }
        updateLayout();
        if (Game.hasKeypad()) {
            handleInput();
        }
        handleTouch();
    }

    /**
     * Left and right move the focus, fire presses it (with no buttons, the centre soft key's
     * rightSoftKey); the soft keys press their buttons, the right one backSoftKey if there is one.
     */
    public void handleInput() {
        if (Game.isKeyDown(0) && focusIndex > 0) {
            focusIndex--;
            Game.releaseKey(0);
        } else if (Game.isKeyDown(2) && focusIndex < controls.size() - 1) {
            focusIndex++;
            Game.releaseKey(2);
        } else if (Game.keys[5]) {
            Game.releaseKey(5);
            if (focusIndex >= 0 && focusIndex < controls.size()) {
                ((Button) controls.get(focusIndex)).press();
            } else if (rightSoftKey != null) {
                rightSoftKey.press();
            }
        } else if (Game.isKeyPressed(12) && leftSoftKey != null) {
            Game.releaseKey(12);
            leftSoftKey.press();
        } else if (Game.isKeyPressed(13) && (rightSoftKey != null || backSoftKey != null)) {
            Game.releaseKey(13);
            (backSoftKey != null ? backSoftKey : rightSoftKey).press();
        }
        updateFocus();
    }

    /** A click on a button presses it. */
    public void handleTouch() {
        for (int i = 0; i < controls.size(); i++) {
            ((Button) controls.get(i)).handlePointer();
        }
    }

    public void draw(Graphics g) {
        Assets.drawPanel(g, x, y, dialogWidth, dialogHeight, 0);
        int ly = y + 4;
        if (title != null) {
            font.drawString(g, title, x + dialogWidth / 2, ly, 2);
            ly += lineHeight;
        }
        if (item instanceof Actor) {
            Actor shown = (Actor) item;
            font.drawString(g, shown.label, x + dialogWidth / 2, ly, 2);
            ly += lineHeight;
            if (shown.tooltip != null) {
                font.drawString(g, shown.tooltip, x + 6, ly, 0);
                ly += lineHeight;
            }
        }
        for (int i = 0; items != null && i < items.size(); i++) {
            Object entry = items.get(i);
            String text = String.valueOf(entry);
            if (entry instanceof Actor) {
                text = ((Actor) entry).shortName != null ? ((Actor) entry).shortName : ((Actor) entry).label;
            }
            font.drawString(g, text, x + 6, ly, 0);
            ly += lineHeight;
        }
        for (int i = 0; i < controls.size(); i++) {
            Button b = (Button) controls.get(i);
            b.draw(g, b.x, b.y);
        }
        drawOverlay(g);
    }

    /** The soft keys' captions (left, centre, right) along the bottom when keys are used. */
    public void drawOverlay(Graphics g) {
        if (!Game.touchMode) {
            if (leftSoftKey != null) {
                Fonts.small.drawString(g, leftSoftKey.caption, 2, Layout.screenHeight - Fonts.small.getHeight(), 0);
            }
            Button right = backSoftKey != null ? backSoftKey : rightSoftKey;
            if (right != null) {
                Fonts.small.drawString(g, right.caption, Layout.screenWidth - 2, Layout.screenHeight - Fonts.small.getHeight(), 1);
            }
            if (backSoftKey != null && rightSoftKey != null) {
                Fonts.small.drawString(g, rightSoftKey.caption, Layout.screenWidth / 2, Layout.screenHeight - Fonts.small.getHeight(), 2);
            }
        }
    }

    public void handleAction(int action, int index) {
        if (action == -1) {
            dismiss();
        }
    }
}
