package platform;

import com.badlogic.gdx.Screen;

/**
 * What the game asks of the platform it runs on, one public service per field. PoolGame holds it
 * as screenManager; GameApplicationListener fills the fields on Android.
 */
public abstract class PlatformServices {

    /**
     * Interstitials, rewarded videos (one place per offer: "propVideo", "reviveVideo", "cueVideo",
     * "dailyVideo") and the banner.
     */
    public interface Ads {
        boolean isInterstitialReady();

        void showInterstitial(String place);

        /**
         * afterAd runs on the render thread once the interstitial is closed.
         */
        void showInterstitial(String place, Runnable afterAd);

        boolean isVideoReady(String place);

        /**
         * onReward runs on the render thread only when the video was watched to its reward.
         */
        void showVideo(String place, Runnable onReward);

        boolean isBannerShown();

        void setBannerVisible(boolean visible);
    }

    public interface Network {
        boolean isConnected();
    }

    public interface Analytics {
        void logEvent(String event);

        void logEvent(String category, String action, String label);
    }

    public interface Device {
        int getApiLevel();

        /**
         * Opens the game's store page, where the player can rate it.
         */
        void rateGame();
    }

    /**
     * Country backgrounds from the content server.
     */
    public interface Download {
        /**
         * Progress, 0 to 100, of the country background being downloaded.
         */
        float getPercent();

        /**
         * Fetches the file at path from the content server into local storage under the same
         * path; false when that fails. It blocks, so it is called off the render thread.
         */
        boolean fetch(String path);
    }

    public interface Debugger {
        void start();
    }

    public Ads ads;
    public Network network;
    public Analytics analytics;
    public Device device;
    public Download download;
    public Debugger debugger;
    /**
     * Read by DoodleGame.onResume. The platform does not follow the game's screens, so it stays
     * null.
     */
    public Screen currentScreen;
}
