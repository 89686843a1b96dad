/*
 * Fetches a mute reason's two strings from a remote object. getReason uses code 1 and
 * getDescription uses code 2, and each reads one string from the reply.
 */
package ads;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.lf;

/**
 * MuteThisAdReason 代理类
 */
public final class MuteThisAdReasonProxy extends lf implements MuteThisAdReason {
    MuteThisAdReasonProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IMuteThisAdReason");
    }

    @Override
    public final String getReason() {
        Parcel data = a0();
        Parcel reply = e0(1, data);
        String readString = reply.readString();
        // The reply is recycled once its string is read, so it must not be touched afterwards.
        reply.recycle();
        return readString;
    }

    @Override
    public final String getDescription() {
        Parcel data = a0();
        Parcel reply = e0(2, data);
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }
}
