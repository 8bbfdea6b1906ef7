/*
 * Sets up a full-screen canvas whose logical size is the real size divided by ScreenScale.factor,
 * rounded up, and passes pointer events to subclasses in those logical units. run calls update,
 * repaint and serviceRepaints in a loop while a shared volatile flag holds; clears drops that flag
 * and zeroes the size fields.
 */
package game10;

import lib.Canvas;

public abstract class ClientInfo extends Canvas implements Runnable {
  public static int logicalWidth, logicalHeight;
  public static int centerX, centerY;
  private static volatile boolean running;

  static {
    Static.regClass(46);
    cinitclone();
  }

  public ClientInfo() {
    this.setFullScreenMode(true);
    int sw = super.getWidth();
    int sh = super.getHeight();
    int realValue = sw;
    ScreenScale.factor = 1;
    // Ceiling division: 241 pixels at factor 2 would give 121; factor is set to 1 just above, so
    // sizes equal the real ones.
    logicalWidth = (realValue + ScreenScale.factor - 1) / ScreenScale.factor;
    logicalHeight = (sh + ScreenScale.factor - 1) / ScreenScale.factor;
    centerX = logicalWidth / 2;
    centerY = logicalHeight / 2;
  }

  protected final void pointerDragged(int x, int y) {
    // Divides by the same factor, truncating, so points land on the logical grid.
    this.dragAt(x / ScreenScale.factor, y / ScreenScale.factor);
  }

  protected final void pointerPressed(int x, int y) {
    this.pressAt(x / ScreenScale.factor, y / ScreenScale.factor);
  }

  protected final void pointerReleased(int x, int y) {
    this.releaseAt(x / ScreenScale.factor, y / ScreenScale.factor);
  }

  abstract protected void dragAt(int x, int y);

  abstract protected void pressAt(int x, int y);

  abstract protected void releaseAt(int x, int y);

  abstract protected void update();

  public static int seconds() {
    return (int)(System.currentTimeMillis() / 1000L);
  }

  public void run() {
    running = true;
    while (running) {
      long tm = System.currentTimeMillis();
      this.update();
      this.repaint();
      this.serviceRepaints();
      tm = System.currentTimeMillis() - tm;
      // Aim for about 35 ms per frame
      try {
        // A 20 ms frame sleeps 15 ms; slower frames still sleep 1 ms.
        if (tm < 35L) Thread.sleep(35L - tm);
        else Thread.sleep(1L);
      }
      catch (InterruptedException e) {}
    }
  }

  public static void cinitclone() {}

  /**
   * run stops after its current pass.
   */
  public static void clears() {
    logicalWidth = 0;
    logicalHeight = 0;
    centerX = 0;
    centerY = 0;
    running = false;
  }
}
