package layout;

/**
 * World size of the intro video's viewport, which IntroScreen records here when it builds the
 * video stage (width and height swapped, as the video is shown turned).
 */
public class WorldSize {
    public static float width;
    public static float height;
}
