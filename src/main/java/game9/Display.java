/*
 * Full-screen canvas base that derives a logical screen size from the physical one, divides
 * pointer coordinates by the scale before passing them to subclass handlers, and runs a
 * step-then-paint loop at about 28 frames per second until clears() stops it.
 */
package game9;

import lib.Canvas;

public abstract class Display extends Canvas implements Runnable {
	
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int halfWidth = 0;
	public static int halfHeight = 0;

	/**
	 * Volatile so that a clears() call from another thread is seen by the loop in run().
	 */
	private static volatile boolean running = false;

	static {
		Static.regClass(46);
		cinitclone();
	}
	
	public Display() {
		this.setFullScreenMode(true);
		int width = super.getWidth();
		int height = super.getHeight();

		// Logical screen size is the physical size divided by the scale, rounded up
		Scaler.scale = 1;
		screenWidth = (width + Scaler.scale - 1) / Scaler.scale;
		screenHeight = (height + Scaler.scale - 1) / Scaler.scale;

		halfWidth = screenWidth / 2;
		halfHeight = screenHeight / 2;
	}

	@Override
	protected final void pointerDragged(int x, int y) {
		// Integer division truncates, so with scale 2 a press at x=5 reaches the subclass as 2.
		onPointerDragged(x / Scaler.scale, y / Scaler.scale);
	}

	@Override
	protected final void pointerPressed(int x, int y) {
		onPointerPressed(x / Scaler.scale, y / Scaler.scale);
	}

	@Override
	protected final void pointerReleased(int x, int y) {
		onPointerReleased(x / Scaler.scale, y / Scaler.scale);
	}

	protected abstract void onPointerDragged(int x, int y);
	protected abstract void onPointerPressed(int x, int y);
	protected abstract void onPointerReleased(int x, int y);
	
	protected abstract void step();
	
	public static int currentTimeSeconds() {
		long time = System.currentTimeMillis();
		return (int) (time / 1000);
	}
	
	@Override
	public void run() {
		running = true;
		while (running) {
			long startTimeMillis = System.currentTimeMillis();
			
			step();

			repaint();
			serviceRepaints();
			
			long elapsedMillis = System.currentTimeMillis() - startTimeMillis;
			try {
				// The frame budget is 1000/28 = 35 ms; a 10 ms frame sleeps 25 ms, while a slower
				// frame still sleeps 1 ms.
				if (elapsedMillis < 1000 / 28) {
					Thread.sleep(1000 / 28 - elapsedMillis);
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
		halfWidth = 0;
		halfHeight = 0;
		running = false;
	}

}
