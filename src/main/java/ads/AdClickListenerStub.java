/*
 * Handles a call code under the click-listener descriptor. Code 1 runs the subclass's onAdClicked
 * and writes a no-exception reply. Any other code returns false and is left unhandled.
 */
package ads;

import android.os.Parcel;

import com.google.android.gms.internal.ads.mf;

public abstract class AdClickListenerStub extends mf implements AdClickListener {
    public AdClickListenerStub() {
        super("com.google.android.gms.ads.internal.client.IAdClickListener");
    }

    @Override
    protected final boolean E5(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        onAdClicked();
        reply.writeNoException();
        return true;
    }
}
