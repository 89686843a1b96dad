/*
 * Adapts AdListener callbacks to an AdEventListener by forwarding the close, leave-app, open,
 * impression and loaded events. Callbacks not overridden here keep AdListener's behaviour.
 */
package ads;

import adapi.AdEventListener;

/**
 * 广告基础包装类
 */
public final class AdListenerWrapper extends AdListener {
    /**
     * May be null; each callback checks it and then does nothing.
     */
    private final AdEventListener adListener;

    public AdListenerWrapper(AdEventListener listener) {
        adListener = listener;
    }

    @Override
    public final void onAdClosed() {
        AdEventListener listener = adListener;
        if (listener != null) {
            listener.onClosed();
        }
    }

    @Override
    public final void onAdLeftApplication() {
        AdEventListener listener = adListener;
        if (listener != null) {
            listener.onLeftApplication();
        }
    }

    @Override
    public final void onAdOpened() {
        AdEventListener listener = adListener;
        if (listener != null) {
            listener.onOpened();
        }
    }

    @Override
    public final void onAdImpression() {
        AdEventListener listener = adListener;
        if (listener != null) {
            listener.onImpression();
        }
    }

    @Override
    public final void onAdLoaded(AppEventData event) {
        AdEventListener listener = adListener;
        if (listener != null) {
            // Only the event's data is passed on, so the event must be non-null whenever a
            // listener is set.
            listener.onLoaded(event.getData());
        }
    }
}
