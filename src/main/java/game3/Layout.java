/*
 * Full-screen canvas base that converts pointer events to logical coordinates for subclass
 * handlers and runs a loop calling update then repaint at a steady pace. Screen size and center
 * are static, set in the constructor and zeroed by clears, which also ends the loop.
 */
package game3;

import lib.Canvas;

public abstract class Layout extends Canvas implements Runnable {
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int centerX = 0;
    public static int centerY = 0;
    /**
     * Volatile so that a false written by clears on another thread is seen by the run loop.
     */
    private static volatile boolean running = false;

    static {
        Static.regClass(46);
        cinitclone();
    }

    public Layout() {
        setFullScreenMode(true);

        int physicalWidth = getWidth();
        int physicalHeight = getHeight();
        Graphics.scale = 1;
        // Rounds up: if scale were 2, a 241-pixel width gives (241 + 1) / 2 = 121, so the edge
        // pixel still maps to a logical column.
        screenWidth = (physicalWidth + Graphics.scale - 1) / Graphics.scale;
        screenHeight = (physicalHeight + Graphics.scale - 1) / Graphics.scale;
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
    }

    protected abstract void handlePress(int x, int y);

    protected abstract void handleDrag(int x, int y);

    protected abstract void handleRelease(int x, int y);

    protected abstract void update();

    public static int currentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    protected final void pointerPressed(int x, int y) {
        // Dividing by the same scale puts touch positions in the space of screenWidth and
        // screenHeight.
        this.handlePress(x / Graphics.scale, y / Graphics.scale);
    }

    protected final void pointerDragged(int x, int y) {
        this.handleDrag(x / Graphics.scale, y / Graphics.scale);
    }

    protected final void pointerReleased(int x, int y) {
        this.handleRelease(x / Graphics.scale, y / Graphics.scale);
    }

    public void run() {
        running = true;
        
        while (running) {
            long frameStart = System.currentTimeMillis();
            this.update();
            this.repaint();
            this.serviceRepaints();
            long frameTime = System.currentTimeMillis() - frameStart;
            
            // Aim for about 35 ms per frame; always yield at least briefly.
            try {
                // A 20 ms frame sleeps 15 ms; a 50 ms frame sleeps only 1 ms.
                if (frameTime < 35L) Thread.sleep(35L - frameTime);
                else Thread.sleep(1L);
            } catch (InterruptedException e) {}
        }
    }

    public static void cinitclone() {}

    public static void clears() {
        screenWidth = 0;
        screenHeight = 0;
        centerX = 0;
        centerY = 0;
        // Ends run after its current frame; calling run again sets the flag back to true.
        running = false;
    }
}
