/*
 * Sets up a full-screen canvas whose logical size comes from Graphics.scale, passes pointer events
 * to subclasses in logical coordinates, and runs a fixed-pace frame loop when started as a
 * Runnable. The static sizes are shared by every instance, and clears() resets them and stops the
 * loop.
 */
package game7;

import lib.Canvas;

/**
 * 游戏界面抽象基类。管理游戏循环线程（~28 FPS）、按 Graphics.scale 换算的屏幕尺寸
 * 以及触摸事件分发。
 * 子类实现 onPress/onDrag/onRelease 和 tick。
 * 游戏循环：tick() → repaint() → serviceRepaints() → sleep(35ms)。
 */
public abstract class Layout extends Canvas implements Runnable {

    public static int screenWidth;
    public static int screenHeight;
    public static int halfWidth;
    public static int halfHeight;
    private static volatile boolean running;

    static {
        Static.regClass(46);
        cinitclone();
    }

    public Layout() {
        setFullScreenMode(true);
        Graphics.scale = 1;
        // Rounds up so a partial pixel still counts, e.g. width 241 with scale 2 gives (241+1)/2 =
        // 121; with scale 1 it equals the raw width.
        screenWidth = (getWidth() + Graphics.scale - 1) / Graphics.scale;
        screenHeight = (getHeight() + Graphics.scale - 1) / Graphics.scale;
        halfWidth = screenWidth / 2;
        halfHeight = screenHeight / 2;
    }

    protected final void pointerDragged(int x, int y) {
        // Integer division truncates toward zero, so raw x 5 with scale 2 becomes 2.
        onDrag(x / Graphics.scale, y / Graphics.scale);
    }

    protected final void pointerPressed(int x, int y) {
        onPress(x / Graphics.scale, y / Graphics.scale);
    }

    protected final void pointerReleased(int x, int y) {
        onRelease(x / Graphics.scale, y / Graphics.scale);
    }

    protected abstract void tick();

    protected abstract void onDrag(int x, int y);

    protected abstract void onPress(int x, int y);

    protected abstract void onRelease(int x, int y);

    public static int currentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    public void run() {
        running = true;
        // Because running is volatile, clears() on another thread ends the loop after the current
        // frame.
        while (running) {
            long startTime = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            long elapsed = System.currentTimeMillis() - startTime;
            try {
                // A 35 ms frame budget: a 10 ms frame sleeps 25 ms, and a slow frame still sleeps
                // 1 ms.
                if (elapsed < 35) {
                    Thread.sleep(35 - elapsed);
                } else {
                    Thread.sleep(1L);
                }
            } catch (InterruptedException ignored) {
            }
        }
    }

    public static void cinitclone() {}

    public static void clears() {
        screenWidth = 0;
        screenHeight = 0;
        halfWidth = 0;
        halfHeight = 0;
        running = false;
    }
}
