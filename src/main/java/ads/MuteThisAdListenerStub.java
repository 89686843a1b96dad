/*
 * Base class for local mute listeners. Its asInterface turns a binder into a MuteThisAdListener: a
 * null binder gives null and a same-process listener is returned as is. Any other binder is
 * wrapped in a proxy.
 */
package ads;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.ads.mf;

public abstract class MuteThisAdListenerStub extends mf implements MuteThisAdListener {
    public static MuteThisAdListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // queryLocalInterface finds an object only when it lives in this process under the same
        // descriptor.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IMuteThisAdListener");
        return queryLocalInterface instanceof MuteThisAdListener ?
                (MuteThisAdListener) queryLocalInterface : new MuteThisAdListenerProxy(iBinder);
    }

    protected MuteThisAdListenerStub() {
        super("com.google.android.gms.ads.internal.client.IMuteThisAdListener");
    }
}
