/*
 * Wraps one Google Mobile Ads AdView as a banner. init builds the view, sizes it from the config,
 * centers it at the top or bottom of a full-screen RelativeLayout laid over the activity content,
 * and leaves it hidden. load requests an ad, and the AdListener callbacks update the loaded and
 * loading flags and report to BannerManager by slot index. A failed load schedules a retry on the
 * main-thread handler after 30 seconds, up to three retries in a row. show reveals the view only
 * once an ad has loaded, onNetworkAvailable restarts loading with a fresh retry count, and destroy
 * cancels any pending retry and releases the view.
 */
package ads.mediation;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class AdmobBanner extends BannerAd {

    private static final String BANNER_TAG = "BannerAdmob";

    private AdView adView;
    /**
     * Built once in init and reused by every load call.
     */
    private AdRequest adRequest;
    private BannerConfig config;
    private AdsHost host;

    
    /* Loading completion state */
    private boolean loaded = false;
    /* Show status */
    private boolean shown = false;
    /* Loading state */
    private boolean loading = false;
    /* Retry count */
    private int retryCount = 0;
    /* Retry task */
    private Runnable retryTask;

    /**
     * Bound to the main looper, so retry tasks and the loads they start run on the UI thread,
     * where the AdView was created.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Initialize this banner ad with config
     */
    public void init(BannerConfig config, int index, AdsHost host, BannerManager manager) {
        // index and manager are fields of the BannerAd base. They are stored before the unit ID
        // check, so they are set even when init returns early. In that case adView stays null,
        // show returns false and load requests nothing.
        this.config = config;
        this.index = index;
        this.host = host;
        this.manager = manager;

        if (config == null || config.unitId == null || config.unitId.isEmpty()) {
            AdsManager.logError(AdsManager.logTag, BANNER_TAG, "Ad unit ID is null");
            return;
        }

        // Any exception while building the view is logged and swallowed, which can leave adView
        // created but not attached.
        try {
            adRequest = new AdRequest.Builder().build();

            Activity activity = host.getActivity();
            adView = new AdView(activity);
            adView.setAdUnitId(config.unitId);
            adView.setBackgroundColor(Color.TRANSPARENT);

            // Set banner size based on config
            if (config.size != null) {
                // Modes map to sizes: 0 gives BANNER, 1 gives SMART_BANNER, 2 gives adaptive, and
                // 3 gives adaptive with a height cap. Any other mode sets no size on the view.
                switch (config.size.mode) {
                    case 0:
                        adView.setAdSize(AdSize.BANNER);
                        break;
                    case 1:
                        adView.setAdSize(AdSize.SMART_BANNER);
                        break;
                    case 2:
                        // Width is the screen width in dp. The height of the resulting size is passed on
                        // to host.setRetryLimit.
                        AdSize adaptive = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, screenWidthDp(activity));
                        adView.setAdSize(adaptive);
                        host.setRetryLimit(adaptive.getHeight());
                        break;
                    case 3:
                        // Mode 3 sets a size only when maxWidth is positive. For example, with
                        // maxWidth 60 a computed height of 90 falls back to BANNER, and BANNER's
                        // height of 50 goes to setRetryLimit.
                        if (config.size.maxWidth > 0) {
                            AdSize adaptiveMax = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, screenWidthDp(activity));
                            // Falls back to AdSize.BANNER when the computed height exceeds maxWidth.
                            if (adaptiveMax.getHeight() > config.size.maxWidth) {
                                adaptiveMax = AdSize.BANNER;
                            }
                            adView.setAdSize(adaptiveMax);
                            host.setRetryLimit(adaptiveMax.getHeight());
                        }
                        break;
                }
            } else {
                adView.setAdSize(AdSize.BANNER);
            }

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // On success the retry state is cleared, so a later failure gets a fresh set
                    // of three retries; the manager is then notified so it can apply the requested
                    // visibility.
                    AdsManager.logDebug(AdsManager.logTag, BANNER_TAG, "Banner " + index + " LOADED \u2713");
                    loaded = true;
                    loading = false;
                    retryCount = 0;
                    cancelRetry();
                    if (manager != null) manager.onBannerLoaded(index);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    AdsManager.logError(AdsManager.logTag, BANNER_TAG, "Banner " + index + " FAILED: " + error.getMessage());
                    // Both flags are cleared before scheduleRetry, so the retry task's
                    // not-loaded-and-not-loading check passes when it runs.
                    loaded = false;
                    loading = false;
                    scheduleRetry();
                    if (manager != null) manager.onBannerFailed(index);
                }

                @Override
                public void onAdOpened() {
                    AdsManager.logDebug(AdsManager.logTag, BANNER_TAG, "Banner " + index + " opened");
                }

                @Override
                public void onAdClosed() {
                    AdsManager.logDebug(AdsManager.logTag, BANNER_TAG, "Banner " + index + " closed");
                }
            });

            // Set up layout
            RelativeLayout.LayoutParams objParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The banner is centered horizontally and pinned to the parent's top or bottom edge
            // according to config.topAligned.
            objParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if (config.topAligned) {
                objParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                objParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            // The wrapper fills the window so the alignment rules place the banner at the screen
            // edge; addContentView stacks it over the existing content.
            RelativeLayout layout = new RelativeLayout(activity);
            layout.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            layout.addView(adView, objParams);

            activity.addContentView(layout,
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));

            // The banner stays hidden until show(true) is called after a successful load.
            adView.setVisibility(View.GONE);
            shown = false;

            AdsManager.logDebug(AdsManager.logTag, BANNER_TAG, "Banner " + index + " created");
        } catch (Exception e) {
            AdsManager.logError(AdsManager.logTag, BANNER_TAG, "Create error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Destroy this banner ad
     */
    @Override
    public void destroy() {
        // Cancels the retry first, so a pending task cannot call load after the view is released.
        cancelRetry();
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        loaded = false;
        shown = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    /**
     * Load the banner ad
     */
    @Override
    public void load() {
        // Keeps a single request in flight. Once an ad has loaded, further calls do nothing until
        // a failure or destroy clears loaded.
        if (loading || loaded) return;
        loading = true;
        AdsManager.logDebug(AdsManager.logTag, BANNER_TAG, "Loading banner " + index);
        if (adView != null) adView.loadAd(adRequest);
    }

    @Override
    public void onNetworkAvailable() {
        AdsManager.logDebug(AdsManager.logTag, BANNER_TAG, "Banner " + index + " network available");
        // Resets the count and drops any timed retry so that an immediate load takes its place.
        retryCount = 0;
        cancelRetry();
        if (!loaded && !loading) load();
    }

    /**
     * Show or hide the banner
     */
    @Override
    public boolean show(boolean state) {
        // Hiding succeeds whenever the view exists, even before a load; showing also requires a
        // loaded ad.
        if (adView == null) return false;

        if (!state) {
            adView.setVisibility(View.GONE);
            shown = false;
            return true;
        }

        if (!loaded) {
            AdsManager.logDebug(AdsManager.logTag, BANNER_TAG, "Banner " + index + " not loaded");
            return false;
        }

        adView.setVisibility(View.VISIBLE);
        shown = true;
        AdsManager.logDebug(AdsManager.logTag, BANNER_TAG, "Banner " + index + " shown \u2713");
        return true;
    }

    
    /**
     * Converts the display width to dp and truncates it. For example, 1080 px at density 2.625
     * gives 411 dp.
     */
    private int screenWidthDp(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        return (int) (metrics.widthPixels / density);
    }

    
    private void scheduleRetry() {
        // After three retries the count resets and no further retry is scheduled. Loading resumes
        // only through load or onNetworkAvailable.
        if (retryCount >= 3) {
            AdsManager.logDebug(AdsManager.logTag, BANNER_TAG, "Banner " + index + " max retries reached");
            retryCount = 0;
            return;
        }

        // Removes any earlier task, so at most one retry is pending at a time.
        cancelRetry();
        retryTask = new Runnable() {
            @Override
            public void run() {
                // Skips the retry if a load started or succeeded during the 30-second wait.
                if (!loaded && !loading) {
                    retryCount++;
                    AdsManager.logDebug(AdsManager.logTag, BANNER_TAG, "Retry banner " + index + " (attempt " + retryCount + ")");
                    load();
                }
            }
        };
        handler.postDelayed(retryTask, 30000L);
    }

    /**
     * Cancel pending retry
     */
    private void cancelRetry() {
        // Clearing the reference lets the check above tell whether a retry is still pending.
        if (retryTask != null) {
            handler.removeCallbacks(retryTask);
            retryTask = null;
        }
    }
}
