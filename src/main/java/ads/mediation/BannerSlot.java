/*
 * Groups the banners for one config index and forwards load, show, visibility and network calls to
 * the current one. create builds a single AdmobBanner for Admob configs. A numeric state is kept
 * for BannerManager's failure check; it is raised to 2 when the current banner reports loaded and
 * set to 1 by load.
 */
package ads.mediation;

public class BannerSlot {

    private BannerAd[] banners;

    /**
     * Selects which entry current() returns; nothing here changes it from 0.
     */
    private int index = 0;


    /* 0 = none, 1 = loading, 2 = loaded */
    private int state = 0;


    private int count = 0;

    public static BannerSlot create(BannerConfig config, int slotIndex, AdsHost host, BannerManager manager) {
        BannerSlot slot = new BannerSlot();
        // A one-element array; for a non-Admob config the entry stays null, and every forwarding
        // call then does nothing or returns false.
        slot.banners = new BannerAd[1];

        if (config.network == AdNetwork.Admob) {
            AdmobBanner b = new AdmobBanner();
            b.init(config, slotIndex, host, manager);
            slot.banners[0] = b;
        }

        return slot;
    }

    public void destroy() {
        if (banners != null) {
            for (BannerAd b : banners) {
                if (b != null) b.destroy();
            }
        }
    }


    public BannerAd current() {
        if (banners == null || index >= banners.length) return null;
        return banners[index];
    }

    public int getCount() {
        return count;
    }

    /**
     * Only ever raises the state to 2 and never lowers it, so it stays 2 until the next load()
     * sets it to 1.
     */
    public int getState() {
        BannerAd current = current();
        if (current != null && current.isLoaded()) {
            state = 2;
        }
        return state;
    }

    public boolean isReady() {
        BannerAd current = current();
        if (current != null && current.isLoaded()) {
            state = 2;
            return true;
        }
        return false;
    }

    public boolean isVisible() {
        BannerAd current = current();
        return current != null && current.isShown();
    }

    /**
     * Load the banner.
     */
    public void load() {
        // Set to 1 before loading, whatever the banner then does.
        state = 1;
        if (banners != null) {
            for (BannerAd b : banners) {
                if (b != null) b.load();
            }
        }
    }

    public void onNetworkAvailable() {
        if (banners != null) {
            for (BannerAd b : banners) {
                if (b != null) b.onNetworkAvailable();
            }
        }
    }

    /**
     * False when there is no current banner or when it refuses to show.
     */
    public boolean show(boolean visible) {
        BannerAd current = current();
        return current != null && current.show(visible);
    }
}
