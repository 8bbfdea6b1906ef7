/*
 * Full-screen canvas base that records screen size and center when constructed, then loops calling
 * update, repaint and serviceRepaints roughly every 35 ms while running is true. Pointer events
 * are divided by Graphics.scale before reaching the subclass handlers. The static fields are
 * shared by all instances, and clears resets them and stops the loop.
 */
package game4;

import lib.Canvas;

public abstract class Layout extends Canvas implements Runnable {
    public static int screenWidth, screenHeight, centerX, centerY;
    public static int currentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000L);
    }
    private static boolean running;

    static {
        Static.regClass(46);
        cinitclone();
    }

    public Layout() {
        setFullScreenMode(true);

        int w = getWidth();
        int h = getHeight();

        Graphics.scale = 1;
        // Rounds up when dividing, so with scale 2 a width of 241 becomes 121; with scale 1 it
        // stays 241.
        screenWidth = (w + (Graphics.scale - 1)) / Graphics.scale;
        screenHeight = (h + (Graphics.scale - 1)) / Graphics.scale;

        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
    }

    public void run() {
        running = true;
        while (running) {
            long start_time = System.currentTimeMillis();
            update();
            repaint();
            serviceRepaints();
            long el_time = System.currentTimeMillis() - start_time;
            // Keep each frame at roughly 35 ms
            try {
                // A 20 ms frame sleeps 15 ms; slower frames still sleep 1 ms.
                if (el_time < 35) Thread.sleep(35-el_time);
                else Thread.sleep(1);
            } catch (InterruptedException e) {}
        }
    }

    protected abstract void update();

    protected final void pointerDragged(int x, int y) {
        onDrag(x / Graphics.scale, y / Graphics.scale);
    }

    protected final void pointerPressed(int x, int y) {
        onPress(x / Graphics.scale, y / Graphics.scale);
    }

    protected final void pointerReleased(int x, int y) {
        onRelease(x / Graphics.scale, y / Graphics.scale);
    }

    protected abstract void onDrag(int x, int y);

    protected abstract void onPress(int x, int y);

    protected abstract void onRelease(int x, int y);

    public static void cinitclone() {}

    public static void clears() {
        // With running false, run's loop exits after its current frame.
        screenWidth = screenHeight = centerX = centerY = 0;
        running = false;
    }
}
