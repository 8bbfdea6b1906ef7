/*
 * Provides a full-screen canvas base that measures the screen in logical pixels, forwards pointer
 * events in those units, and runs a frame loop. run calls the subclass's update, then repaints and
 * waits for painting before sleeping. clears resets the shared static sizes and stops the loop.
 */
package game5;

import lib.Canvas;

public abstract class Layout extends Canvas implements Runnable {
	public static int screenWidth, screenHeight;
	public static int halfWidth, halfHeight;

	private static volatile boolean running;

	static {
		Static.regClass(46);
		cinitclone();
	}

	public Layout() {
		setFullScreenMode(true);

		int fullWidth = getWidth();
		int fullHeight = getHeight();

		Display.scale = 1;

		// Division rounds up, so a partial logical pixel still counts; with scale 1 this equals
		// getWidth.
		screenWidth = (fullWidth + Display.scale - 1) / Display.scale;
		screenHeight = (fullHeight + Display.scale - 1) / Display.scale;

		halfWidth = screenWidth / 2;
		halfHeight = screenHeight / 2;
	}

	protected abstract void update();

	protected abstract void onPress(int x, int y);

	protected abstract void onDrag(int x, int y);

	protected abstract void onRelease(int x, int y);

	protected final void pointerPressed(int x, int y) {
		// Uses the same scale as the constructor, so coordinates match screenWidth units.
		onPress(x / Display.scale, y / Display.scale);
	}

	protected final void pointerDragged(int x, int y) {
		onDrag(x / Display.scale, y / Display.scale);
	}

	protected final void pointerReleased(int x, int y) {
		onRelease(x / Display.scale, y / Display.scale);
	}

	public static int currentSeconds() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	public void run() {
		running = true;

		// Ends after the current frame once clears sets running false.
		while (running) {
			long start = System.currentTimeMillis();

			update();
			repaint();
			serviceRepaints();

			long end = System.currentTimeMillis();

			long elapsed = end - start;

			// keep each frame at roughly 35 ms
			try {
				if (elapsed < 35) {
					Thread.sleep(35 - elapsed);
				} else {
					// A frame that overruns 35 ms still sleeps 1 ms rather than looping
					// immediately.
					Thread.sleep(1);
				}
			} catch (InterruptedException e) {
			}
		}
	}

	public static void cinitclone() {
	}

	public static void clears() {
		screenWidth = 0;
		screenHeight = 0;
		halfWidth = 0;
		halfHeight = 0;
		running = false;
	}

}
