package game11;

/**
 * Values the world screen reads back from server answers: the delay before the tile map is
 * reloaded and the request type of the info button (action 52).
 */
public final class Response {

   public static int reloadDelay;

   public static byte requestType;
}
