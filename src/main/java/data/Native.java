package data;

import com.badlogic.gdx.utils.GdxNativesLoader;

/**
 * One-time native set-up, run first by PoolGame.initLibraries.
 */
public class Native {
    public static void init() {
        GdxNativesLoader.load();
    }
}
