package game11;

/**
 * A point of a map event (GameScreen.vecPoints). setActive switches the event markers on again
 * after a return from an event map.
 */
public final class EventMarker {

   public static boolean active;

   public int x;

   public int y;

   public EventMarker(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public static void setActive(boolean active) {
      EventMarker.active = active;
   }
}
