package game11;

/** The arena view of a fight map: the camera and the area in view. */
public class Arena {
    public static Camera camera = new Camera();
    public static Camera rect = new Camera();
}
