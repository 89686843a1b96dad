package display;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The one batch that every stage draws with; a PolygonSpriteBatch, so Spine skeletons draw as
 * meshes.
 */
public class BatchProvider {
    private static PolygonSpriteBatch batch;

    public static void init() {
        batch = new PolygonSpriteBatch();
    }

    public static PolygonSpriteBatch get() {
        return batch;
    }

    public static PolygonSpriteBatch getBatch() {
        return get();
    }

    public static PolygonSpriteBatch batch() {
        return get();
    }
}
