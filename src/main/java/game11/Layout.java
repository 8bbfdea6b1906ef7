/*
 * Sets up a full-screen canvas whose size and pointer events are shared through static fields, in
 * logical pixels divided by a scale factor, and runs a game loop on its own thread. Subclasses
 * supply update and the press, drag and release handlers. Each constructed instance overwrites the
 * shared size and centre.
 */
package game11;

import javax.microedition.lcdui.Canvas;

public abstract class Layout extends Canvas implements Runnable {

	static {
		Static.regClass(46);
		cinitclone();
	}

	public Layout() {
		setFullScreenMode(true);
		int w = getWidth(), h = getHeight();
		// The scale is forced to 1 here, so the rounding and division below leave the sizes
		// unchanged.
		Layout.scale = 1;
		// round up so a partly covered scaled pixel still counts
		w += Layout.scale - 1;
		h += Layout.scale - 1;
		screenWidth = w / Layout.scale;
		screenHeight = h / Layout.scale;

		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
	}

	protected final void pointerDragged(int x, int y) {
		dragAt(x / Layout.scale, y / Layout.scale);
	}

	protected abstract void dragAt(int x, int y);

	protected final void pointerPressed(int x, int y) {
		pressAt(x / Layout.scale, y / Layout.scale);
	}

	protected abstract void pressAt(int x, int y);

	protected final void pointerReleased(int x, int y) {
		releaseAt(x / Layout.scale, y / Layout.scale);
	}

	protected abstract void releaseAt(int x, int y);

	public static int currentSeconds() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	protected abstract void update();

	public void run() {
		running = true;

		while (running) {
			long time = System.currentTimeMillis();
			update();
			repaint();
			// This blocks until the paint finishes, so the frame time measured below includes
			// drawing.
			serviceRepaints();

			try {
				long timetaken = System.currentTimeMillis() - time;

				// A 10 ms frame sleeps 25 ms to hold about 35 ms per frame. A slow frame still
				// sleeps 1 ms to let other threads run.
				if (timetaken < 35) {
					Thread.sleep(35 - timetaken);
				} else {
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
		centerX = 0;
		centerY = 0;
		// The flag is volatile, so the loop thread sees this and exits after its current frame.
		running = false;
	}

	public static int screenWidth;
	public static int screenHeight;
	public static int centerX;
	public static int centerY;
	public static int scale = 1;
	private static volatile boolean running;
}
