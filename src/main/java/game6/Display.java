/*
 * Sets up a full-screen canvas, records its logical size and centre in static fields, and runs a
 * fixed-rate frame loop. Pointer events are scaled into logical coordinates and passed to the
 * abstract onPress, onDrag and onRelease handlers that subclasses supply. Each frame calls
 * update(), then repaints and waits for painting to finish. clears() zeroes the shared statics and
 * stops the loop.
 */
package game6;

import lib.Canvas;

public abstract class Display extends Canvas implements Runnable {
    public static int logicalWidth;
    public static int logicalHeight;
    public static int centerX;
    public static int centerY;
    /**
     * Volatile so that clears() called from another thread is seen by run() at its next loop
     * check.
     */
    private static volatile boolean running;

    static {
        Static.regClass(46);
        cinitclone();
    }

    public Display() {
        setFullScreenMode(true);
        int canvasWidth = getWidth();
        int canvasHeight = getHeight();
        
        Graphics.scale = 1;
        // Ceiling division, so a partial pixel still counts; with scale 2, width 241 gives
        // (241+1)/2 = 121.
        logicalWidth = (canvasWidth + Graphics.scale - 1) / Graphics.scale;
        logicalHeight = (canvasHeight + Graphics.scale - 1) / Graphics.scale;
        
        centerX = logicalWidth / 2;
        centerY = logicalHeight / 2;
    }

    // --- INPUT HANDLERS ---
    
    protected final void pointerDragged(int x, int y) {
        // Dividing by scale maps screen pixels onto the logical grid; at scale 1 they pass
        // unchanged.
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

    protected abstract void update();

    public static int currentSeconds() {
        return (int)(System.currentTimeMillis() / 1000L);
    }

    // Frame loop: aims for about 35 ms per frame, yields at least 1 ms otherwise.
    public void run() {
        running = true;
        
        while (running) {
            long start = System.currentTimeMillis();
            update();
            repaint();
            serviceRepaints();
            
            long end = System.currentTimeMillis();
            long dt = end - start;

            try {
                // A 20 ms frame sleeps 15 ms; a 50 ms frame still sleeps 1 ms.
                if (dt < 35) {
                    Thread.sleep(35 - dt);
                } else {
                    Thread.sleep(1);
                }
            } catch (InterruptedException ignored) {}
        }
    }

    public static void cinitclone() {}

    /**
     * Clearing running makes run() exit after its current frame.
     */
    public static void clears() {
        logicalWidth = 0;
        logicalHeight = 0;
        centerX = 0;
        centerY = 0;
        running = false;
    }
}
