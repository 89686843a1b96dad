/*
 * Callback surface the ad managers use to reach the app: it supplies the activity and unit
 * configurations and receives lifecycle events such as loaded, failed, shown and clicked.
 */
package ads.mediation;

import android.app.Activity;

public interface AdsHost {

    Activity getActivity();

    void onAdOpened(AdNetwork network);

    void onAdClosed(AdNetwork network);

    void setRetryLimit(int slotIndex);

    void onAdClicked(AdNetwork network);

    void onAdShown(AdNetwork network, int slotIndex);

    void onAdsDismissed();

    void onAllAdsFailed();

    void onAdLoaded(AdNetwork network);

    void onAdFailed(AdNetwork network, int errorCode);

    AdUnit[] getInterstitialUnits();

    AdUnit[] getVideoUnits();

    BannerConfig[] getOrders();
}
