package ads.mediation;

/**
 * One banner of a BannerSlot. index is the slot's place in BannerManager, and manager hears of
 * loads and failures.
 */
public abstract class BannerAd {
    protected int index = 0;
    protected BannerManager manager;

    public abstract void init(BannerConfig config, int index, AdsHost host, BannerManager manager);

    public abstract void load();

    /**
     * true shows and false hides; returns whether that took effect.
     */
    public abstract boolean show(boolean visible);

    public abstract boolean isLoaded();

    public abstract boolean isShown();

    public abstract void destroy();

    public abstract void onNetworkAvailable();
}
