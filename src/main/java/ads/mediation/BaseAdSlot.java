/*
 * Abstract base for one full-screen ad slot keyed by placement strings: subclasses implement
 * loading, showing and lifecycle hooks, and notifyListener reports the slot's adIndex to an
 * optional listener.
 */
package ads.mediation;

public abstract class BaseAdSlot {
    protected AdUnit config;
    protected AdsHost host;
    protected int adIndex = 0;
    protected AdSlotListener listener;

    public abstract boolean isReady(String place);

    public abstract void load(String place);

    public abstract boolean show(String place);

    public abstract void destroy();

    public abstract void onNetworkRestored();

    public abstract void onPause();

    public abstract void onResume();

    protected void notifyListener() {
        if (listener != null) listener.onSlotChanged(adIndex);
    }
}
