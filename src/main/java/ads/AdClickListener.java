/*
 * Declares one binder-backed callback, run when an ad is clicked.
 */
package ads;

import android.os.IInterface;

public interface AdClickListener extends IInterface {
    /**
     * 触发广告点击回调
     */
    void onAdClicked();
}
