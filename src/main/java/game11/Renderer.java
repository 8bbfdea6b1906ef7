package game11;

/**
 * A task waiting in the player's queue (Player.queue), run from the world menu (action 48).
 * state 0 means ready to run; other states wait for the next pass.
 */
public abstract class Renderer {

   public int state;

   public abstract void run();

   /** False once the player's looks changed: the queued tasks redraw it. */
   public static boolean valid = true;

   public static void invalidate(boolean stillValid) {
      valid = stillValid;
   }
}
