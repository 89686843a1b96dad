package app.game2;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

/**
 * Availability of the country backgrounds. Countries 0 to 10 use ccs/pics/menu/bg/<image name>.png,
 * countries from 11 on use BG<i>/<backgroundNames[i]>.png. All of them ship with the assets, so no
 * background is ever missing, waiting, locked or downloading, and a download request finds its
 * background already there.
 */
public class BackgroundRules {
    public static final int COUNTRY_COUNT = 34;

    public static final BackgroundRules instance = new BackgroundRules();
    public static final BackgroundRules rules = instance;
    public static final BackgroundRules regionGate = instance;
    public static final BackgroundRules downloadChecker = instance;
    public static final BackgroundRules resources = instance;
    public static final BackgroundRules downloader = instance;
    public static final BackgroundRules loader = instance;
    public static final BackgroundRules tasks = instance;

    /**
     * Background file name of each country, by index: "bg<i>".
     */
    public static final Array<String> backgroundNames = new Array<String>();
    /**
     * Background regions cached by country index (slots 0 to COUNTRY_COUNT).
     */
    public static final Array<TextureRegion> regionCache = new Array<TextureRegion>();

    static {
        for (int i = 0; i < COUNTRY_COUNT; i++) {
            backgroundNames.add("bg" + i);
        }
        for (int i = 0; i <= COUNTRY_COUNT; i++) {
            regionCache.add(null);
        }
    }

    /**
     * Index of the background being downloaded, -1 for none.
     */
    public int currentIndex = -1;

    public boolean needsDownload(int index) {
        return false;
    }

    public boolean isLocked(int index) {
        return needsDownload(index);
    }

    public boolean isPending(int index) {
        return needsDownload(index);
    }

    public boolean isRunning(int index) {
        return currentIndex == index;
    }

    public boolean usesDefaultBackground(int index) {
        return needsDownload(index);
    }

    /**
     * The background is already present, so the download ends at once and onDone (may be null)
     * runs.
     */
    public void start(int index, Runnable onDone) {
        if (onDone != null) onDone.run();
    }

    public void startDownload(int index, Runnable onDone) {
        start(index, onDone);
    }
}
