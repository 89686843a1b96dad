/*
 * Shared state and manager notifications for interstitial adapters: onLoadFailed sets state 3 and
 * onLoadSucceeded sets state 2, each reporting the slot to the manager, and release drops the
 * host, listener and unit references.
 */
package ads.mediation;

public abstract class InterstitialBase {
    protected AdUnit adUnit;
    protected int slotIndex = 0;
    protected int state = 0;
    protected AdsHost host;
    protected InterstitialManager listener;

    public void release() {
        host = null;
        listener = null;
        adUnit = null;
    }

    public int getState() {
        return state;
    }

    protected void onLoadFailed() {
        state = 3;
        if (listener != null) {
            listener.onAllFailed(slotIndex);
        }
    }

    protected void onLoadSucceeded() {
        state = 2;
        if (listener != null) {
            listener.onAdLoaded(slotIndex);
        }
    }

    protected void notifyShown() {
        if (listener != null) {
            // Asks the manager to load all ads after a show, passing this slot's index.
            listener.loadAllAds(slotIndex);
        }
    }

    public abstract void start(AdUnit unit, int slotIndex, AdsHost host,
            InterstitialManager listener);

    public abstract boolean isLoaded();

    public abstract void load();

    public abstract boolean show();

    public abstract void onNetworkAvailable();
}
