/*
 * When run, reports a load failure with code 1 to the listener held by the AdLoaderStub's
 * AdLoaderListener. Nothing happens when no listener is set, and a RemoteException is only logged.
 */
package ads;

import android.os.RemoteException;

import adsutil.AdLog;
import java.util.Objects;

/**
 * 广告加载失败通知实现类
 */
final class AdLoaderFailedNotifier implements Runnable {
    final AdLoaderStub owner;

    AdLoaderFailedNotifier(AdLoaderStub loader) {
        this.owner = Objects.requireNonNull(loader);
    }

    @Override
    public final void run() {
        AdLoaderStub loader = owner;
        // Reaches the listener through the stub's owner, so it sees whatever setAdListener stored
        // last.
        AdLoaderListener listener = loader.owner;
        if (listener.getAdListener() != null) {
            try {
                listener.getAdListener().onAdFailedToLoad(1);
            } catch (RemoteException e) {
                AdLog.logWarning("Could not notify onAdFailedToLoad event.", e);
            }
        }
    }
}
