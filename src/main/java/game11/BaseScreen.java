package game11;

import javax.microedition.lcdui.Graphics;

/**
 * A full screen that the hub (Game) shows: it updates and paints it each frame and passes it the
 * keys and the pointer. The screen's commands sit on the soft keys: left, centre (fire) and
 * right. The world camera and the drawing origin are shared by all screens.
 */
public abstract class BaseScreen implements ButtonListener {
    public static Camera camera = new Camera();
    public static Camera origin = new Camera();

    public Button leftCommand;
    public Button centerCommand;
    public Button rightCommand;

    /**
     * Makes this the current screen; the screen it replaces is told by onHide, and is still
     * Game.currentScreen while onEnter runs.
     */
    public void switchToMe() {
        if (Game.currentScreen != null && Game.currentScreen != this) {
            Game.currentScreen.onHide();
        }
        onEnter();
        Game.currentScreen = this;
    }

    /** Sets the screen up each time it is shown. */
    public void onEnter() {
    }

    /** Called when another screen takes this one's place. */
    public void onHide() {
    }

    /** Leaves the screen (the back key). */
    public void goBack() {
    }

    public void update() {
    }

    public void paint(Graphics g) {
    }

    /** The soft keys press the screen's commands: left soft key, fire, right soft key. */
    public void updateKeys() {
        if (leftCommand != null && Game.isKeyPressed(12)) {
            Game.releaseKey(12);
            leftCommand.press();
        } else if (rightCommand != null && Game.isKeyPressed(13)) {
            Game.releaseKey(13);
            rightCommand.press();
        } else if (centerCommand != null && Game.isKeyPressed(5)) {
            Game.releaseKey(5);
            centerCommand.press();
        }
    }

    public void keyPressed() {
    }

    /** A click on a command presses it. */
    public void handleTouch() {
        if (leftCommand != null) {
            leftCommand.handlePointer();
        }
        if (centerCommand != null) {
            centerCommand.handlePointer();
        }
        if (rightCommand != null) {
            rightCommand.handlePointer();
        }
    }

    public void handleAction(int action, int index) {
    }

    /** Draws the commands where the pointer can press them. */
    public void paintTouchCommands(Graphics g) {
        if (leftCommand != null) {
            leftCommand.draw(g, leftCommand.x, leftCommand.y);
        }
        if (centerCommand != null) {
            centerCommand.draw(g, centerCommand.x, centerCommand.y);
        }
        if (rightCommand != null) {
            rightCommand.draw(g, rightCommand.x, rightCommand.y);
        }
    }

    /** The screen this one was opened over; close and returnTo go back to it. */
    public BaseScreen parentScreen;

    public void show() {
        switchToMe();
    }

    public void show(BaseScreen parent) {
        parentScreen = parent;
        switchToMe();
    }

    /** Shows this screen again, now over parent. */
    public void returnTo(BaseScreen parent) {
        parentScreen = parent;
        switchToMe();
    }

    /** Goes back to the screen this one was opened over. */
    public void close() {
        if (parentScreen != null) {
            parentScreen.switchToMe();
        }
    }

    /** Draws the soft keys along the bottom edge: left, centre and right. */
    public void paintCommands(Graphics g) {
        int y = Layout.screenHeight - Button.defaultHeight / 2 - 1;
        if (leftCommand != null) {
            leftCommand.draw(g, Button.defaultWidth / 2 + 1, y);
        }
        if (centerCommand != null) {
            centerCommand.draw(g, Layout.screenWidth / 2, y);
        }
        if (rightCommand != null) {
            rightCommand.draw(g, Layout.screenWidth - Button.defaultWidth / 2 - 1, y);
        }
    }
}
