/*
 * Supplies the ad mediation layer with this app's AdMob banner, interstitial and video units and
 * the host activity, and reacts to its callbacks by updating shared static timestamps and flags.
 * The constructor measures the adaptive banner height once and publishes it to PoolGame. A
 * deferred action in PendingActions.afterAd is posted to the libGDX render thread when an ad
 * loads, or when ads are dismissed while PoolGame.adPending is set, and is cleared in both cases.
 */
package com.garrevio.club.pool;
import com.badlogic.gdx.Gdx;

import actions.PendingActions;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import com.google.android.gms.ads.AdSize;
import ads.mediation.AdNetwork;
import ads.mediation.AdUnit;
import ads.mediation.AdsHost;
import ads.mediation.BannerConfig;
import ads.mediation.BannerSize;

public class AdManager implements AdsHost {
    public static boolean adShowing;
    /**
     * Set to the current time in milliseconds by onAdLoaded and onAdOpened; the constructor resets
     * it to 0.
     */
    public static long lastAdClosedTime;
    Activity activity;

    public AdManager(Activity activity) {
        // Assigned before the height lookup below, which reads this activity.
        this.activity = activity;
        // Stores the adaptive banner height, in pixels, into PoolGame.bannerHeightPx.
        PoolGame.bannerHeightPx = getAdHeightPx();
        adShowing = false;
        lastAdClosedTime = 0L;
    }

    private int getScreenWidthDp() {
        Display display = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Converts the display width from pixels to dp and truncates: 1080 px at density 2.75
        // gives 392.7, returned as 392.
        return (int) (outMetrics.widthPixels / outMetrics.density);
    }

    @Override
    public BannerConfig[] getOrders() {
        BannerConfig[] cfgs = new BannerConfig[1];
        cfgs[0] = new BannerConfig(AdNetwork.Admob, "YOUR_ADMOB_BANNER_UNIT_ID", "banner", false, new BannerSize(2), 15);
        return cfgs;
    }

    @Override
    public AdUnit[] getInterstitialUnits() {
        AdUnit[] units = new AdUnit[1];
        units[0] = new AdUnit(AdNetwork.Admob, "YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        return units;
    }

    @Override
    public AdUnit[] getVideoUnits() {
        AdUnit[] units = new AdUnit[1];
        units[0] = new AdUnit(AdNetwork.Admob, "YOUR_ADMOB_VIDEO_UNIT_ID");
        return units;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onAdShown(AdNetwork adNetwork, int adType) {

    }

    @Override
    public void onAdsDismissed() {
        PoolGame.getInstance().screenManager.analytics.logEvent("Ads", "ads_close", "1");
        // The action is cleared even when adPending is false, so it then never runs from this
        // path.
        if (PendingActions.afterAd != null) {
            if (PoolGame.getInstance().adPending) Gdx.app.postRunnable(PendingActions.afterAd);
            PendingActions.afterAd = null;
        }
        PoolGame.lastAdTime = System.currentTimeMillis();
    }

    @Override
    public void onAdLoaded(AdNetwork adNetwork) {
        adShowing = false;
        if (PendingActions.afterAd != null) {
            // Posted rather than run directly so that it executes on the libGDX render thread.
            Gdx.app.postRunnable(PendingActions.afterAd);
            PendingActions.afterAd = null;
        }
        lastAdClosedTime = System.currentTimeMillis();
        PoolGame.lastAdTime = System.currentTimeMillis();
    }

    @Override
    public void onAdOpened(AdNetwork adNetwork) {
        adShowing = false;
        lastAdClosedTime = System.currentTimeMillis();
        PoolGame.lastAdTime = System.currentTimeMillis();
    }

    @Override
    public void onAdFailed(AdNetwork adNetwork, int i) {

    }

    @Override
    public void onAdClosed(AdNetwork adNetwork) {
        adShowing = true;
    }

    @Override
    public void onAdClicked(AdNetwork adNetwork) {

    }

    @Override
    public void setRetryLimit(int i) {

    }

    @Override
    public void onAllAdsFailed() {
    }

    public int getAdHeightPx() {
        // Asks AdMob for the anchored adaptive banner size at the current orientation and screen
        // width in dp, then converts its dp height back to pixels with the display density and
        // truncates.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, getScreenWidthDp()).getHeight(), activity.getResources().getDisplayMetrics());
        return (int)px;
    }
}
