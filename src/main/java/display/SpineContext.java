/*
 * Holds one shared SkeletonRenderer created by init(). Every getter returns that same field, which
 * is null until init() runs. Each later init() call replaces it with a new renderer.
 */
package display;

import com.esotericsoftware.spine.SkeletonRenderer;

/**
 * The one Spine SkeletonRenderer that every skeleton actor draws with (premultiplied alpha off).
 */
public class SpineContext {
    private static SkeletonRenderer renderer;

    public static void init() {
        renderer = new SkeletonRenderer();
    }

    public static SkeletonRenderer getRenderer() {
        return renderer;
    }

    public static SkeletonRenderer renderer() {
        return getRenderer();
    }

    public static SkeletonRenderer get() {
        return getRenderer();
    }

    public static SkeletonRenderer getContext() {
        return getRenderer();
    }

    public static SkeletonRenderer getInstance() {
        return getRenderer();
    }
}
