/*
 * Loads and shows one AdMob interstitial for a slot, retrying failed loads with exponential
 * backoff on a main-looper handler. load() drops duplicate, already-loaded and too-frequent
 * requests, then runs performLoad on the UI thread to issue the SDK request. Its callbacks update
 * loadedAd, loading and the inherited state, report to the manager and host, and queue the next
 * retry. After a dismissal or a show failure the ad is dropped and a retry is queued, so a fresh
 * ad is requested. start must run first to set the unit, slot, host and listener.
 */
package ads.mediation;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdmobInterstitial extends InterstitialBase {

    /**
     * Non-null from onAdLoaded until dismissal, show failure, load failure or release; show()
     * needs it, and isLoaded also requires state 2.
     */
    private InterstitialAd loadedAd;
    /**
     * True from performLoad until a load callback or the catch block clears it; load() and the
     * retry runnable skip work while it is set, so requests do not overlap.
     */
    private boolean loading = false;
    /**
     * Counts retries in the current backoff run; only the retry runnable raises it, and success,
     * dismissal, network return, start and the 5-retry limit reset it.
     */
    private int retryAttempt = 0;
    /**
     * Holds only the most recently scheduled retry so cancelRetry can remove it; scheduleRetry
     * cancels any earlier one first.
     */
    private Runnable retryRunnable;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Time of the last accepted load() call; starting at 0 lets the first call through.
     */
    private long lastLoadTime = 0;

    // Exponential backoff: 5s doubled per attempt, capped at 2 minutes.
    private long computeRetryDelay() {
        // retryAttempt 0 gives 5000 ms, 3 gives 40000 ms, and 5 gives 160000 ms, which the min
        // cuts to 120000 ms.
        long delay = (long) Math.pow(2.0, retryAttempt) * 5000;
        return Math.min(delay, 120000);
    }

    private void cancelRetry() {
        if (retryRunnable != null) {
            handler.removeCallbacks(retryRunnable);
            retryRunnable = null;
        }
    }

    private void performLoad() {
        loading = true;
        state = 1;

        AdsManager.logDebug(AdsManager.logTag, "InterstitialAdmob",
                "Loading " + slotIndex + " (attempt " + (retryAttempt + 1) + "/5)");

        try {
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(host.getActivity(), adUnit.unitId, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            loadedAd = null;
                            loading = false;

                            AdsManager.logError(AdsManager.logTag, "InterstitialAdmob",
                                    slotIndex + " FAILED: " + error.getMessage() + " (code=" + error.getCode() + ")");

                            // onLoadFailed sets state 3 and tells the manager before the host is
                            // told and before a retry is queued.
                            onLoadFailed();

                            if (host != null) {
                                try {
                                    host.onAdFailed(AdNetwork.Admob, error.getCode());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Trace: the first load fails at count 0 and waits 5 s; each retry
                            // raises the count and, on failure, doubles the wait; when the fifth
                            // retry fails at count 5, scheduleRetry resets and stops, six attempts
                            // in all.
                            scheduleRetry(computeRetryDelay());
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            loadedAd = ad;
                            loading = false;
                            retryAttempt = 0;
                            // A success ends the backoff run and removes any retry still pending.
                            cancelRetry();

                            AdsManager.logDebug(AdsManager.logTag, "InterstitialAdmob",
                                    slotIndex + " LOADED ✓");

                            // The callback is attached before the manager is notified, so an ad
                            // shown from those notifications already reports dismissal and show
                            // failure here.
                            loadedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    AdsManager.logDebug(AdsManager.logTag, "InterstitialAdmob",
                                            slotIndex + " closed");
                                    loadedAd = null;
                                    // Clearing the ad and returning to state 0 lets load() and the
                                    // retry runnable request a new one.
                                    state = 0;

                                    if (listener != null) {
                                        listener.requestHostReload();
                                    }

                                    retryAttempt = 0;
                                    // The 1 s retry starts a new load even if the host reload does
                                    // not; the runnable does nothing if a load is running or an ad
                                    // is loaded by then.
                                    scheduleRetry(1000);

                                    // Runs last, after this slot is cleared and its retry is
                                    // queued.
                                    notifyShown();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    AdsManager.logError(AdsManager.logTag, "InterstitialAdmob",
                                            slotIndex + " show failed: " + adError.getMessage());
                                    loadedAd = null;
                                    state = 0;
                                    // A failed show tells neither host nor manager and relies on
                                    // this 5 s retry to reload; the retry count is left unchanged.
                                    scheduleRetry(5000);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    AdsManager.logDebug(AdsManager.logTag, "InterstitialAdmob",
                                            slotIndex + " showed");
                                }
                            });

                            // Sets state 2, which isLoaded and load() both require to treat the ad
                            // as ready.
                            onLoadSucceeded();

                            if (listener != null) {
                                // Passes one less than slotIndex so the manager can run a show it
                                // deferred.
                                listener.executeDeferredShow(slotIndex - 1);
                            }
                        }
                    });
        } catch (Exception e) {
            AdsManager.logError(AdsManager.logTag, "InterstitialAdmob",
                    slotIndex + " exception: " + e.getMessage());
            e.printStackTrace();
            loading = false;
            // State 3 is set directly, so unlike the callback path neither the manager's
            // onAllFailed nor the host's onAdFailed is called.
            state = 3;
            scheduleRetry(computeRetryDelay());
        }
    }

    private void scheduleRetry(long delayMs) {
        // At 5 retries the run ends: the count resets to 0 and nothing is queued, so loading
        // resumes only on a call such as load(), onNetworkAvailable or a dismissal.
        if (retryAttempt >= 5) {
            AdsManager.logDebug(AdsManager.logTag, "InterstitialAdmob",
                    slotIndex + " max retries reached, waiting for trigger");
            retryAttempt = 0;
            return;
        }

        cancelRetry();

        retryRunnable = new Runnable() {
            @Override
            public void run() {
                // Checked when the retry fires, so a load that succeeded or started meanwhile
                // makes it a no-op without raising the count.
                if (loadedAd == null && !loading && state != 2) {
                    retryAttempt++;
                    AdsManager.logDebug(AdsManager.logTag, "InterstitialAdmob",
                            "Retry " + slotIndex + " (attempt " + retryAttempt + ")");
                    // load() still applies its own checks, including the 1 s throttle.
                    load();
                }
            }
        };

        AdsManager.logDebug(AdsManager.logTag, "InterstitialAdmob",
                "Scheduling retry for " + slotIndex + " in " + (delayMs / 1000) + "s");
        handler.postDelayed(retryRunnable, delayMs);
    }

    @Override
    public void start(AdUnit unit, int slotIndex, AdsHost host, InterstitialManager listener) {
        // References are stored before the unit check, so with a missing unit ID the slot keeps
        // its host and listener but no load is started.
        this.adUnit = unit;
        this.slotIndex = slotIndex;
        this.host = host;
        this.listener = listener;
        this.retryAttempt = 0;
        this.loading = false;

        if (adUnit == null || adUnit.unitId == null || adUnit.unitId.isEmpty()) {
            AdsManager.logError(AdsManager.logTag, "InterstitialAdmob", "Ad unit ID is null");
            return;
        }

        load();
    }

    @Override
    public void release() {
        // The pending retry is removed before super.release clears host and listener, so it cannot
        // fire afterwards.
        cancelRetry();
        loadedAd = null;
        loading = false;
        super.release();
    }

    @Override
    public boolean isLoaded() {
        // After show() sets state 4 this returns false, even though loadedAd stays set until
        // dismissal.
        return loadedAd != null && state == 2;
    }

    @Override
    public void load() {
        if (loading) {
            AdsManager.logDebug(AdsManager.logTag, "InterstitialAdmob",
                    slotIndex + " already loading, skip");
            return;
        }
        if (loadedAd != null && state == 2) {
            AdsManager.logDebug(AdsManager.logTag, "InterstitialAdmob",
                    slotIndex + " already loaded");
            return;
        }

        long now = System.currentTimeMillis();
        // Calls within 1000 ms of the last accepted one are dropped; a call 600 ms after the
        // previous accepted call is skipped.
        if (now - lastLoadTime < 1000) {
            AdsManager.logDebug(AdsManager.logTag, "InterstitialAdmob",
                    slotIndex + " load too frequent, skip");
            return;
        }
        // Stored before the activity check, so a call rejected for a null activity still blocks
        // calls for the next second.
        lastLoadTime = now;

        if (host == null || host.getActivity() == null) {
            AdsManager.logError(AdsManager.logTag, "InterstitialAdmob", "Activity is null");
            return;
        }

        // performLoad, and the SDK load with it, runs on the activity's UI thread whatever thread
        // called load().
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                performLoad();
            }
        });
    }

    @Override
    public void onNetworkAvailable() {
        AdsManager.logDebug(AdsManager.logTag, "InterstitialAdmob",
                slotIndex + " network available");
        // Network return restarts the backoff at zero and replaces any pending delayed retry with
        // an immediate load.
        retryAttempt = 0;
        cancelRetry();
        if (loadedAd == null && !loading) {
            load();
        }
    }

    @Override
    public boolean show() {
        if (loadedAd == null) {
            AdsManager.logDebug(AdsManager.logTag, "InterstitialAdmob",
                    slotIndex + " not loaded, cannot show");
            return false;
        }
        try {
            loadedAd.show(host.getActivity());
            // State 4 is set only if the SDK show call does not throw; loadedAd stays set until
            // the content callback clears it.
            state = 4;

            if (listener != null) {
                listener.cancelDeferredShow();
            }

            AdsManager.logDebug(AdsManager.logTag, "InterstitialAdmob",
                    slotIndex + " show SUCCESS ✓");
            return true;
        } catch (Exception e) {
            AdsManager.logError(AdsManager.logTag, "InterstitialAdmob",
                    slotIndex + " show exception: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
}
