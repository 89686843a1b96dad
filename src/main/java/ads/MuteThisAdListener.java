/*
 * Declares one binder-backed callback, onAdMuted.
 */
package ads;

import android.os.IInterface;

public interface MuteThisAdListener extends IInterface {
    void onAdMuted();
}
