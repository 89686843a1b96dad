/*
 * Wraps a Zk ad source and a tl event object behind AdContent. isLoaded and isReady ask the source
 * through its j and k calls. Either call turns a RemoteException into a logged false.
 */
package ads;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.Zk;
import com.google.android.gms.internal.ads.tl;

import adapi.AdContent;
import adsutil.AdLog;

/**
 * 广告请求信息
 */
public final class AdRequestHolder implements AdContent {
    private Zk adSource;

    private tl adEvents;

    public AdRequestHolder(Zk adSource, tl adEvents) {
        this.adSource = adSource;
        this.adEvents = adEvents;
    }

    @Override
    public final boolean isLoaded() {
        try {
            // A remote failure is logged with an empty message and reported as not loaded.
            return adSource.j();
        } catch (RemoteException e) {
            AdLog.logException("", e);
            return false;
        }
    }

    @Override
    public final tl getAdEvents() {
        return adEvents;
    }

    @Override
    public final boolean isReady() {
        try {
            // Same handling as isLoaded: a failure is logged and the result is false.
            return adSource.k();
        } catch (RemoteException e) {
            AdLog.logException("", e);
            return false;
        }
    }

    public final Zk getAdSource() {
        return adSource;
    }
}
