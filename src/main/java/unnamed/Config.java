/*
 * Abstract full-screen canvas that derives a scaled screen size and center from the device size,
 * divides pointer coordinates by the shared scale before passing them to subclass handlers, and
 * runs a frame loop of update then repaint. Its static fields are shared by every instance, and
 * clears zeroes them and ends the loop.
 */
package unnamed;

import lib.Canvas;

public abstract class Config extends Canvas implements Runnable
{
	public static int scaledWidth, scaledHeight;
	public static int centerX, centerY;
	/**
	 * Volatile so that a clears call from another thread stops the run loop, which sets this back
	 * to true when it starts.
	 */
	private static volatile boolean running;

	static {
		Static.regClass(46);
		cinitclone();
	}

	public static void cinitclone() {
	}

	public Config()
	{
		setFullScreenMode(true);
		final int width = super.getWidth(), height = super.getHeight();

		unnamed.Canvas.scale = 1;
		// round up so partial scaled pixels still count
		scaledWidth = ((width + (unnamed.Canvas.scale-1)) / unnamed.Canvas.scale);
		scaledHeight = ((height + (unnamed.Canvas.scale-1)) / unnamed.Canvas.scale);

		centerX = scaledWidth / 2;
		centerY = scaledHeight / 2;
	}

	abstract protected void handlePress(int x, int y);
	abstract protected void handleRelease(int x, int y);
	abstract protected void handleDrag(int x, int y);
	abstract protected void update();

	protected final void pointerDragged(int x, int y)
	{
		handleDrag(x / unnamed.Canvas.scale, y / unnamed.Canvas.scale);
	}

	protected final void pointerPressed(int x, int y)
	{
		handlePress(x / unnamed.Canvas.scale, y / unnamed.Canvas.scale);
	}

	protected final void pointerReleased(int x, int y)
	{
		handleRelease(x / unnamed.Canvas.scale, y / unnamed.Canvas.scale);
	}

	public static int currentSeconds() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	public void run()
	{
		running = true;
		while (running)
		{
			final long current = System.currentTimeMillis();
			update();
			repaint();
			serviceRepaints();
			final long delta = System.currentTimeMillis() - current;
			// A 20 ms frame sleeps 15 ms, while a frame of 35 ms or more still sleeps 1 ms.
			final long sleepTime = 35 - delta;
			try
			{
				// keep each frame at least 35 ms long
				if (delta < 35)
					Thread.sleep(sleepTime);
				else
					Thread.sleep(1);
			}
			catch (final InterruptedException ignore) {
			}
		}
	}
	public static void clears() {
		scaledWidth = 0;
		scaledHeight = 0;
		centerX = 0;
		centerY = 0;
		running = false;
	}

}
