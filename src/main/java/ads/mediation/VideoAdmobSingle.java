/*
 * Wraps a single Admob rewarded ad as an ad slot. setup stores the host and unit and starts the
 * first load. load rejects overlapping, redundant and too-frequent requests; its callbacks either
 * install the full-screen callbacks or post an exponential-backoff retry on the main-thread
 * handler. show tracks whether a reward was earned, and the dismiss callback uses that flag to
 * choose the host notification before queuing a load of the next ad.
 */
package ads.mediation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class VideoAdmobSingle extends BaseAdSlot {
    private Handler handler;
    private long lastLoadTime;
    private boolean loaded;
    private boolean loading;
    /**
     * True until the reward listener fires during a show; the dismiss callback reads it to choose
     * which host callback runs.
     */
    private boolean skipped;
    /**
     * Retries taken in the current backoff run; it drives retryDelayMs and is reset by a
     * successful load, a dismissal, a network restore, resume and setup.
     */
    private int retryCount;
    /**
     * Pending retry runnable, kept so cancelRetry can remove it from handler before another is
     * posted.
     */
    private Runnable retryTask;
    private RewardedAd rewardedAd;

    public VideoAdmobSingle() {
        loaded = false;
        skipped = true;
        loading = false;
        retryCount = 0;
        handler = new Handler(Looper.getMainLooper());
        lastLoadTime = 0;
    }

    /**
     * Doubles from 5 seconds per retry and caps at 2 minutes: retryCount 0 to 4 gives 5, 10, 20,
     * 40 and 80 seconds, and 5 would give 160 but is capped to 120.
     */
    private long retryDelayMs() {
        return Math.min((long) Math.pow(2.0, retryCount) * 5000L, 120000);
    }

    private void cancelRetry() {
        if (retryTask != null) {
            handler.removeCallbacks(retryTask);
            retryTask = null;
        }
    }

    private void scheduleRetry(long delayMs) {
        // After five retries the count resets and nothing is posted, so the backoff run ends until
        // something else calls load.
        if (retryCount >= 5) {
            AdsManager.logDebug(AdsManager.logTag, "VideoAdmobSingle", "Video " + adIndex + " max retries reached");
            retryCount = 0;
            return;
        }
        cancelRetry();
        retryTask = new Runnable() {
            @Override
            public void run() {
                // Skips if an ad arrived or a load started in the meantime; the count rises before
                // load runs, so a throttled load still uses up an attempt.
                if (rewardedAd == null && !loading) {
                    retryCount++;
                    AdsManager.logDebug(AdsManager.logTag, "VideoAdmobSingle",
                            "Retry video " + adIndex + " (attempt " + retryCount + ")");
                    load(null);
                }
            }
        };
        AdsManager.logDebug(AdsManager.logTag, "VideoAdmobSingle",
                "Scheduling video " + adIndex + " retry in " + (delayMs / 1000) + "s");
        handler.postDelayed(retryTask, delayMs);
    }

    @Override
    public boolean isReady(String place) {
        return rewardedAd != null && loaded;
    }

    @Override
    public void load(String place) {
        if (loading) {
            AdsManager.logDebug(AdsManager.logTag, "VideoAdmobSingle", adIndex + " already loading, skip");
            return;
        }
        if (rewardedAd != null && loaded) {
            AdsManager.logDebug(AdsManager.logTag, "VideoAdmobSingle", adIndex + " already loaded");
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastLoadTime < 1000) {
            AdsManager.logDebug(AdsManager.logTag, "VideoAdmobSingle", adIndex + " load too frequent, skip");
            return;
        }
        // The timestamp is set before the activity and unit checks, so a call that fails those
        // checks still blocks loads for the next second.
        lastLoadTime = now;
        if (host == null || host.getActivity() == null) {
            AdsManager.logError(AdsManager.logTag, "VideoAdmobSingle", "Activity is null");
            return;
        }
        if (config == null || config.unitId == null || config.unitId.isEmpty()) {
            AdsManager.logError(AdsManager.logTag, "VideoAdmobSingle", "Ad unit ID is null");
            return;
        }
        // Set before the asynchronous request so later calls are rejected until a callback or the
        // catch block clears it.
        loading = true;
        AdsManager.logDebug(AdsManager.logTag, "VideoAdmobSingle",
                "Loading video " + adIndex + " (attempt " + (retryCount + 1) + "/5)");
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(host.getActivity(), config.unitId, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    rewardedAd = null;
                    loaded = false;
                    loading = false;
                    AdsManager.logError(AdsManager.logTag, "VideoAdmobSingle",
                            "Video " + adIndex + " FAILED: " + error.getMessage() + " (code=" + error.getCode() + ")");
                    if (host != null) {
                        host.onAdFailed(AdNetwork.Admob, error.getCode());
                    }
                    // The delay uses the current count, so a first failure waits 5 seconds and
                    // each failed retry doubles the wait.
                    scheduleRetry(retryDelayMs());
                }

                @Override
                public void onAdLoaded(final RewardedAd ad) {
                    rewardedAd = ad;
                    loaded = true;
                    loading = false;
                    // A successful load ends the backoff run and drops any queued retry.
                    retryCount = 0;
                    cancelRetry();
                    AdsManager.logDebug(AdsManager.logTag, "VideoAdmobSingle", "Video " + adIndex + " LOADED ✓");
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            AdsManager.logDebug(AdsManager.logTag, "VideoAdmobSingle",
                                    "Video " + adIndex + " closed, skipped=" + skipped);
                            // A shown ad is not kept, so the reference is cleared and a fresh
                            // retry run begins after 1 second to load the next one.
                            rewardedAd = null;
                            loaded = false;
                            if (host != null) {
                                if (skipped) {
                                    host.onAdOpened(AdNetwork.Admob);
                                } else {
                                    host.onAdLoaded(AdNetwork.Admob);
                                }
                            }
                            retryCount = 0;
                            scheduleRetry(1000L);
                            notifyListener();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError error) {
                            AdsManager.logError(AdsManager.logTag, "VideoAdmobSingle",
                                    "Video " + adIndex + " show failed: " + error.getMessage());
                            // retryCount is not reset here, so a show failure continues the
                            // current backoff run.
                            rewardedAd = null;
                            loaded = false;
                            scheduleRetry(5000L);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            AdsManager.logDebug(AdsManager.logTag, "VideoAdmobSingle",
                                    "Video " + adIndex + " showed");
                            if (host != null) {
                                try {
                                    host.onAdClosed(AdNetwork.Admob);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    if (host != null) host.onAdClicked(AdNetwork.Admob);
                }
            });
        } catch (Exception e) {
            AdsManager.logError(AdsManager.logTag, "VideoAdmobSingle",
                    "Video " + adIndex + " exception: " + e.getMessage());
            e.printStackTrace();
            loading = false;
            scheduleRetry(retryDelayMs());
        }
    }

    @Override
    public boolean show(String place) {
        AdsManager.logDebug(AdsManager.logTag, "VideoAdmobSingle", "ShowRewardVideoAds called");
        if (rewardedAd == null || !loaded) {
            AdsManager.logDebug(AdsManager.logTag, "VideoAdmobSingle",
                    "Video " + adIndex + " not loaded, cannot show");
            return false;
        }
        try {
            // Reset before each show so an earlier reward cannot carry over; the listener clears
            // it only when a reward is earned.
            skipped = true;
            Activity activity = host.getActivity();
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem item) {
                    AdsManager.logDebug(AdsManager.logTag, "VideoAdmobSingle",
                            "Reward earned: " + item.getType() + " x" + item.getAmount());
                    skipped = false;
                }
            });
            AdsManager.logDebug(AdsManager.logTag, "VideoAdmobSingle",
                    "Video " + adIndex + " show SUCCESS ✓");
            return true;
        } catch (Exception e) {
            AdsManager.logError(AdsManager.logTag, "VideoAdmobSingle",
                    "Video show exception: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void destroy() {
        cancelRetry();
        rewardedAd = null;
        loaded = false;
        loading = false;
    }

    @Override
    public void onNetworkRestored() {
        AdsManager.logDebug(AdsManager.logTag, "VideoAdmobSingle",
                "Video " + adIndex + " network available");
        retryCount = 0;
        cancelRetry();
        if (rewardedAd == null && !loading) load(null);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        // Unlike onNetworkRestored, this leaves a pending retry in place; that runnable skips
        // itself if this load is still running or has succeeded.
        if (rewardedAd == null && !loading) {
            AdsManager.logDebug(AdsManager.logTag, "VideoAdmobSingle",
                    "Video " + adIndex + " onResume reload");
            retryCount = 0;
            load(null);
        }
    }

    /**
     * Must run before any load can succeed, since load returns early without a host, an activity
     * or a unit id.
     */
    public void setup(AdUnit config, AdsHost host) {
        this.host = host;
        this.config = config;
        loaded = false;
        loading = false;
        retryCount = 0;
        load(null);
    }
}
