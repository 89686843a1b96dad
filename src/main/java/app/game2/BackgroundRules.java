package app.game2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.garrevio.club.pool.PoolGame;

import platform.PlatformServices;

/**
 * Availability of the country backgrounds. Countries 0 to 10 ship with the assets
 * (ccs/pics/menu/bg/<image name>.png). From 11 on, BG<i>/<backgroundNames[i]>.png is downloaded
 * into the app's local storage through the platform's Download service; until it is stored the
 * country needs a download, is locked and pending, and the map shows the default background.
 */
public class BackgroundRules {
    public static final int COUNTRY_COUNT = 34;
    /**
     * The first country whose background is downloaded.
     */
    public static final int FIRST_DOWNLOADED = 11;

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

    /**
     * Where a downloaded background (country FIRST_DOWNLOADED on) is stored in local storage, and
     * its path on the content server.
     */
    public static String path(int index) {
        return "BG" + index + "/" + backgroundNames.get(index) + ".png";
    }

    public boolean needsDownload(int index) {
        return index >= FIRST_DOWNLOADED && !Gdx.files.local(path(index)).exists();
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
     * Downloads the background on a thread of its own; one download runs at a time. onDone (may
     * be null) runs on the render thread once the file is stored, at once if it is there
     * already. A failed download ends the run, so a retry can start again.
     */
    public void start(final int index, final Runnable onDone) {
        if (!needsDownload(index)) {
            if (onDone != null) onDone.run();
            return;
        }
        if (currentIndex != -1) return;
        currentIndex = index;
        final PlatformServices.Download download = PoolGame.getInstance().screenManager.download;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean stored = download.fetch(path(index));
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        currentIndex = -1;
                        if (stored && onDone != null) onDone.run();
                    }
                });
            }
        }, "background-download").start();
    }

    public void startDownload(int index, Runnable onDone) {
        start(index, onDone);
    }
}
