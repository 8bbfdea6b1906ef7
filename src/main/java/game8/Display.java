/*
 * Abstract full-screen canvas base that scales touch input to logical coordinates for subclass
 * handlers and runs a frame loop calling update, then a blocking repaint. Static fields share the
 * screen size, and clears() resets them and stops the loop.
 */
package game8;

import lib.Canvas;

public abstract class Display extends Canvas implements Runnable {
   public static int screenWidth;
   public static int screenHeight;
   public static int halfWidth;
   public static int halfHeight;
   private static volatile boolean running;

   static {
      Static.regClass(46);
      cinitclone();
   }

   public Display() {
      this.setFullScreenMode(true);
      int width = super.getWidth();
      int height = super.getHeight();
      // With scale 1 the rounding and divisions change nothing, e.g. width 240 gives screenWidth
      // 240, halfWidth 120.
      Graphics.scale = 1;
      // Logical screen size, rounded up to whole scaled pixels
      screenWidth = (width + Graphics.scale - 1) / Graphics.scale;
      screenHeight = (height + Graphics.scale - 1) / Graphics.scale;
      halfWidth = screenWidth / 2;
      halfHeight = screenHeight / 2;
   }

   protected final void pointerDragged(int x, int y) {
      // Handlers receive logical coordinates in the same units as screenWidth and screenHeight.
      this.onDrag(x / Graphics.scale, y / Graphics.scale);
   }

   protected final void pointerPressed(int x, int y) {
      this.onPress(x / Graphics.scale, y / Graphics.scale);
   }

   protected final void pointerReleased(int x, int y) {
      this.onRelease(x / Graphics.scale, y / Graphics.scale);
   }

   protected abstract void onDrag(int x, int y);

   protected abstract void onPress(int x, int y);

   protected abstract void onRelease(int x, int y);

   protected abstract void update();

   public static int currentSeconds() {
      return (int)(System.currentTimeMillis() / 1000L);
   }

   public void run() {
      // The flag is volatile so that clears() called from another thread ends this loop at its
      // next check.
      running = true;

      while(running) {
         long loopStart = System.currentTimeMillis();
         this.update();
         this.repaint();
         // This blocks until painting finishes, so elapsed covers paint time; 20 ms of work leaves
         // a 15 ms sleep.
         this.serviceRepaints();
         long elapsed = System.currentTimeMillis() - loopStart;

         // Aim for a frame every 35 ms, always yielding at least 1 ms
         try {
            if (elapsed < 35L) {
               Thread.sleep(35L - elapsed);
            } else {
               Thread.sleep(1L);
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
