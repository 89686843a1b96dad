package app.config;

import java.io.File;

public class ScreenConfig {
    public static boolean isLandscape;
    public static String deviceModel = "";
    public static File cacheFile;
    public static int qualityLevel = 2;
    public static float scale;
    public static float offset;
    /**
     * The loading screen shows the loader's exact progress when set, and a smoothly stepped
     * percentage otherwise.
     */
    public static boolean exactProgress;

    /**
     * The design size is 720 by 1280, with the width and height swapped when isLandscape is set.
     */
    public static float getDesignHeight() {
        return isLandscape ? 720f : 1280f;
    }

    public static float getDesignWidth() {
        return isLandscape ? 1280f : 720f;
    }
}
