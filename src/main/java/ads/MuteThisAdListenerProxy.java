/*
 * Sends onAdMuted across a binder under the IMuteThisAdListener descriptor as code 1 with no
 * arguments.
 */
package ads;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.lf;

/**
 * MuteThisAdListener代理类
 */
public final class MuteThisAdListenerProxy extends lf implements MuteThisAdListener {
    MuteThisAdListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IMuteThisAdListener");
    }

    @Override
    public final void onAdMuted() {
        Parcel data = a0();
        O0(1, data);
    }
}
