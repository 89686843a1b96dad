/*
 * When run, reports a load failure with error code 1 to the owner's current ad listener, if there
 * is one. A RemoteException from that call is logged as a warning.
 */
package ads;

import android.os.RemoteException;

import adsutil.AdLog;
import java.util.Objects;

final class AdLoadFailedNotifier implements Runnable {
    final AdLoadFailedOwner adLoader;

    AdLoadFailedNotifier(AdLoadFailedOwner adLoadFailedOwner) {
        // A null owner fails here at construction rather than later in run.
        this.adLoader = Objects.requireNonNull(adLoadFailedOwner);
    }

    @Override
    public final void run() {
        AdLoadFailedOwner adLoadFailedOwner = this.adLoader;
        // The listener is read when run executes, not when the task is created.
        if (adLoadFailedOwner.getAdListener() != null) {
            try {
                adLoadFailedOwner.getAdListener().onAdFailedToLoad(1);
            } catch (RemoteException e) {
                AdLog.logWarning("Could not notify onAdFailedToLoad event.", e);
            }
        }
    }
}
