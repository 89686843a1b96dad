/*
 * Local side of the mute-reason interface. asInterface turns a binder into a MuteThisAdReason, and
 * E5 answers code 1 with getReason and code 2 with getDescription.
 */
package ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.ads.mf;

/**
 * MuteThisAdReason 实现类
 */
public abstract class MuteThisAdReasonStub extends mf implements MuteThisAdReason {
    public MuteThisAdReasonStub() {
        super("com.google.android.gms.ads.internal.client.IMuteThisAdReason");
    }

    /**
     * interface 转换
     */
    public static MuteThisAdReason asInterface(IBinder iBinder) {
        // A null binder gives null. A same-process implementation is returned directly, and only a
        // foreign binder gets a proxy.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IMuteThisAdReason");
        return queryLocalInterface instanceof MuteThisAdReason ?
                (MuteThisAdReason) queryLocalInterface : new MuteThisAdReasonProxy(iBinder);
    }

    @Override
    protected final boolean E5(int code, Parcel data, Parcel reply, int flags) {
        // Each answered reply is a no-exception marker followed by one string, in that order. Any
        // code other than 1 or 2 returns false unhandled.
        if (code == 1) {
            String reason = getReason();
            reply.writeNoException();
            reply.writeString(reason);
        } else if (code != 2) {
            return false;
        } else {
            String description = getDescription();
            reply.writeNoException();
            reply.writeString(description);
        }
        return true;
    }
}
