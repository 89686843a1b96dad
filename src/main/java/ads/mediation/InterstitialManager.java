/*
 * Coordinates a set of interstitial ads built from the host's interstitial units, creating one
 * Admob instance per Admob-configured unit. Setup runs at construction, after the banner delay
 * when banners are enabled: it creates and starts the ads, registers a connectivity receiver and
 * begins a 30-second reload loop on the main thread. showNext rotates among slotted ads and
 * enforces a minimum gap between successful shows. onAllFailed backs off reloads once every ad has
 * failed, while network restoration and the periodic loop trigger reloads independently. destroy
 * stops the loop, unregisters the receiver and releases each ad.
 */
package ads.mediation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class InterstitialManager {
    private AdsHost host;
    private InterstitialBase[] ads;
    private AdUnit[] configs;
    /**
     * Number of configured units; it stays 0 when the host returns no units or throws, which turns
     * setup and every per-ad loop into a no-op.
     */
    private int adCount;

    // Show control
    private int showCount = 0;
    /**
     * Count of non-null ads whose unit has a slotIndex of 0 or more; showNext recomputes it on
     * every call before using it for rotation.
     */
    private int eligibleCount = 2;
    /**
     * Epoch milliseconds of the last successful showNext; showWithPlace does not update it.
     */
    public long lastShowTime = 0;

    // Static flags
    public static boolean interstitialShown = false;
    public static boolean retryEnabled = true;
    /**
     * Minimum milliseconds between successful showNext calls; being static, it is shared by all
     * instances.
     */
    public static long minShowIntervalMs = 200;

    // Deferred show
    private boolean deferredCancelled;
    /**
     * Absolute epoch-millisecond deadline of a pending deferred show; 0 means none is pending.
     */
    private long deferredDeadline;
    private Runnable periodicTask;

    // Retry
    private int retryDelaySeconds = 5;
    /**
     * Last connectivity state seen, so the receiver reacts only to an offline-to-online
     * transition.
     */
    private boolean networkAvailable;
    private BroadcastReceiver networkReceiver;
    private boolean networkMonitorActive = false;
    private Handler mainHandler;
    /**
     * Counts backoff rounds in onAllFailed; at 5 no further retry is scheduled until a load
     * callback, a successful showNext or a network restore resets it.
     */
    private int consecutiveFailures = 0;

    public InterstitialManager(AdsHost host) {
        this.host = host;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.networkAvailable = isNetworkAvailable();

        // A failing or empty unit list leaves adCount at 0, so the early return below skips all
        // setup and ads stays null.
        try {
            configs = host.getInterstitialUnits();
            if (configs != null && configs.length > 0) {
                adCount = configs.length;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (adCount <= 0 || host.getActivity() == null) return;

        // With banners enabled, setup is posted to the main looper after bannerDelayMs, and ads
        // stays null until it runs.
        if (AdsManager.bannersEnabled) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    createAds();
                    registerNetworkMonitor();
                    startPeriodicCheck();
                }
            }, AdsManager.bannerDelayMs);
        } else {
            createAds();
            registerNetworkMonitor();
            startPeriodicCheck();
        }
    }

    private void createAds() {
        if (adCount <= 0) return;
        AdsManager.logDebug(AdsManager.logTag, "InterstitialManager", "Creating " + adCount + " interstitials");
        ads = new InterstitialBase[adCount];
        for (int i = 0; i < adCount; i++) {
            AdUnit config = configs[i];
            // Only Admob units get an instance; other networks leave a null entry that every loop
            // skips. start receives a 1-based index.
            if (config != null && config.network == AdNetwork.Admob) {
                try {
                    ads[i] = new AdmobInterstitial();
                    ads[i].start(configs[i], i + 1, host, this);
                    AdsManager.logDebug(AdsManager.logTag, "InterstitialManager", "Created interstitial " + (i + 1));
                } catch (Exception e) {
                    AdsManager.logError(AdsManager.logTag, "InterstitialManager", "Failed: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requests a load on the first count ads, capped at adCount; an exception from one ad is
     * printed and does not stop the rest.
     */
    public void loadAllAds(int count) {
        AdsManager.logDebug(AdsManager.logTag, "InterstitialManager", "loadAllAdsCount: " + count);
        for (int i = 0; i < count && i < adCount; i++) {
            try {
                InterstitialBase ad = ads[i];
                if (ad != null) ad.load();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries an immediate show; on failure it only records a deadline, and the show itself happens
     * when a caller later invokes executeDeferredShow.
     */
    public void showOrDefer(long delay) {
        if (!showNext()) scheduleDeferredShow(delay);
    }

    private void scheduleDeferredShow(long delay) {
        deferredDeadline = System.currentTimeMillis() + delay;
        deferredCancelled = false;
    }

    /**
     * Shows the ad at index if a deferred show is pending and its deadline has not passed, then
     * clears the pending state. Example: showOrDefer(3000) at time t sets the deadline to t+3000,
     * so a call at t+3500 logs a timeout and shows nothing.
     */
    public void executeDeferredShow(int index) {
        if (deferredDeadline == 0) return;
        if (System.currentTimeMillis() > deferredDeadline) {
            cancelDeferredShow();
            AdsManager.logDebug(AdsManager.logTag, "InterstitialManager", "Deferred show TIMEOUT");
            return;
        }
        if (deferredCancelled) {
            cancelDeferredShow();
            AdsManager.logDebug(AdsManager.logTag, "InterstitialManager", "Deferred show CANCELED");
            return;
        }
        // An out-of-range index still clears the pending show without showing anything.
        if (index >= 0 && index < ads.length) {
            InterstitialBase ad = ads[index];
            if (ad != null) ad.show();
        }
        cancelDeferredShow();
        AdsManager.logDebug(AdsManager.logTag, "InterstitialManager", "Deferred show EXECUTED ✓");
    }

    public void cancelDeferredShow() {
        deferredDeadline = 0;
        deferredCancelled = false;
    }

    /**
     * The periodic loop and receiver are stopped first so neither can reach the ads after they are
     * released and nulled.
     */
    public void destroy() {
        stopPeriodicCheck();
        unregisterNetworkMonitor();
        for (int i = 0; i < adCount; i++) {
            InterstitialBase ad = ads[i];
            if (ad != null) ad.release();
            ads[i] = null;
        }
        AdsManager.logDebug(AdsManager.logTag, "InterstitialManager", "Destroyed");
    }

    public boolean isAnyAdReady() {
        for (int i = 0; i < adCount; i++) {
            InterstitialBase ad = ads[i];
            if (ad != null && ad.isLoaded()) return true;
        }
        return false;
    }

    /**
     * Tries to show one loaded ad and returns true on success. A call within minShowIntervalMs of
     * the last success is rejected; when no ad shows, every ad is asked to load.
     */
    public boolean showNext() {
        long now = System.currentTimeMillis();
        if (now - lastShowTime < minShowIntervalMs) {
            AdsManager.logError(AdsManager.logTag, "InterstitialManager", "Show too quick, skip");
            return false;
        }

        AdsManager.logDebug(AdsManager.logTag, "InterstitialManager", "Show interstitial, total=" + adCount);

        eligibleCount = 0;
        for (int i = 0; i < adCount; i++) {
            if (ads != null && ads[i] != null && configs[i].slotIndex >= 0) eligibleCount++;
        }

        // Reset before the search so the static flag reflects only this attempt.
        interstitialShown = false;

        // Slotted ads take turns; ads without a slot are always tried
        for (int i = 0; i < adCount; i++) {
            if (ads == null || ads[i] == null) continue;
            int slotIndex = configs[i].slotIndex;
            // With two or more slotted ads, a slotted ad is tried only when its slotIndex equals
            // showCount modulo eligibleCount. Example: 3 slotted ads and showCount 4 leave only
            // slotIndex 1 eligible; unslotted ads, and a lone slotted ad, are tried in array order
            // every time.
            if (slotIndex >= 0 && eligibleCount >= 2 && slotIndex != showCount % eligibleCount) continue;
            if (ads[i].isLoaded() && ads[i].show()) {
                AdsManager.logDebug(AdsManager.logTag, "InterstitialManager", "Show SUCCESS at " + (i + 1) + " ✓");
                // Only a slotted ad advances the rotation; an unslotted success leaves showCount
                // unchanged.
                showCount += configs[i].slotIndex < 0 ? 0 : 1;
                interstitialShown = true;
                lastShowTime = now;
                consecutiveFailures = 0;
                return true;
            }
        }

        AdsManager.logDebug(AdsManager.logTag, "InterstitialManager", "Show FAILED - no ad ready, reloading");
        loadAllAds(adCount);
        return false;
    }

    /**
     * Shows the first loaded ad whose unit accepts place; a null or empty place falls back to
     * showNext. Unlike showNext, it skips the interval check, leaves lastShowTime, showCount and
     * interstitialShown untouched and does not reload on failure.
     */
    public void showWithPlace(String place) {
        AdsManager.logDebug(AdsManager.logTag, "InterstitialManager", "Show with place: " + place);
        if (place == null || place.isEmpty()) {
            showNext();
            return;
        }
        for (int i = 0; i < adCount; i++) {
            if (configs[i] != null && configs[i].accepts(place)) {
                InterstitialBase ad = ads[i];
                if (ad != null && ad.isLoaded()) {
                    ads[i].show();
                    AdsManager.logDebug(AdsManager.logTag, "InterstitialManager", "Show SUCCESS with place ✓");
                    return;
                }
            }
        }
        AdsManager.logDebug(AdsManager.logTag, "InterstitialManager", "Show FAILED with place");
    }

    /**
     * Load callback from an ad: resets the backoff to its 5-second start and clears the failure
     * count before notifying the host.
     */
    public void onAdLoaded(int idx) {
        AdsManager.logDebug(AdsManager.logTag, "InterstitialManager", "Ad " + idx + " loaded callback");
        retryDelaySeconds = 5;
        consecutiveFailures = 0;
        try {
            if (host != null) host.onAllAdsFailed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Proceeds only if every non-null ad reports getState() equal to 3; any other state on one ad
     * ends the call without a retry.
     */
    public void onAllFailed(int idx) {
        if (!retryEnabled) return;
        for (int i = 0; i < adCount; i++) {
            InterstitialBase ad = ads[i];
            if (ad != null && ad.getState() != 3) return;
        }

        consecutiveFailures++;
        if (consecutiveFailures >= 5) {
            AdsManager.logDebug(AdsManager.logTag, "InterstitialManager",
                    "Too many consecutive failures, waiting for network/periodic check");
            return;
        }

        // The delay doubles from 5, so successive rounds wait 10, 20, 40 and then 60 seconds, the
        // cap; offline forces 120 seconds. The fifth consecutive round returns above without
        // scheduling.
        retryDelaySeconds *= 2;
        if (retryDelaySeconds > 60) retryDelaySeconds = 60;
        if (!isNetworkAvailable()) retryDelaySeconds = 120;

        AdsManager.logDebug(AdsManager.logTag, "InterstitialManager",
                "ALL failed (" + consecutiveFailures + "/5), retry in " + retryDelaySeconds + "s");

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Connectivity is checked again when the retry fires; if still offline nothing is
                // loaded, and recovery then falls to the receiver or the periodic loop.
                if (isNetworkAvailable()) loadAllAds(adCount);
            }
        }, retryDelaySeconds * 1000L);
    }

    public void requestHostReload() {
        try {
            if (host != null) host.onAdsDismissed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a CONNECTIVITY_ACTION receiver on the host activity; networkMonitorActive records
     * success so that unregistering is skipped when registration failed.
     */
    private void registerNetworkMonitor() {
        if (host == null || host.getActivity() == null) return;
        try {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    boolean available = isNetworkAvailable();
                    AdsManager.logDebug(AdsManager.logTag, "InterstitialManager",
                            "Network: " + (available ? "AVAILABLE ✓" : "UNAVAILABLE ✗"));
                    // The stored state is updated only after this comparison, so the check sees
                    // the previous value and fires once per offline-to-online transition.
                    if (available && !networkAvailable) {
                        AdsManager.logDebug(AdsManager.logTag, "InterstitialManager", "★ Network RESTORED - reloading all ads");
                        resetAndReloadAll();
                    }
                    networkAvailable = available;
                }
            };
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            host.getActivity().registerReceiver(networkReceiver, filter);
            networkMonitorActive = true;
            AdsManager.logDebug(AdsManager.logTag, "InterstitialManager", "★ Network monitor registered");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterNetworkMonitor() {
        if (!networkMonitorActive || host == null || host.getActivity() == null) return;
        try {
            host.getActivity().unregisterReceiver(networkReceiver);
            networkMonitorActive = false;
            AdsManager.logDebug(AdsManager.logTag, "InterstitialManager", "Network monitor unregistered");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when there is no host or activity, no connectivity service or no active
     * connected network, and on any exception.
     */
    private boolean isNetworkAvailable() {
        if (host == null || host.getActivity() == null) return false;
        try {
            ConnectivityManager cm = (ConnectivityManager) host.getActivity()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                return info != null && info.isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Restores the initial backoff and failure count, then leaves reloading to each ad's own
     * onNetworkAvailable.
     */
    private void resetAndReloadAll() {
        retryDelaySeconds = 5;
        consecutiveFailures = 0;
        for (int i = 0; i < adCount; i++) {
            InterstitialBase ad = ads[i];
            if (ad != null) ad.onNetworkAvailable();
        }
    }

    /**
     * The runnable reposts itself 30 seconds after each run, so it repeats until stopPeriodicCheck
     * removes it from mainHandler.
     */
    private void startPeriodicCheck() {
        periodicTask = new Runnable() {
            @Override
            public void run() {
                periodicReload();
                mainHandler.postDelayed(this, 30000);
            }
        };
        mainHandler.postDelayed(periodicTask, 30000);
        AdsManager.logDebug(AdsManager.logTag, "InterstitialManager", "★ Periodic check started (every 30s)");
    }

    /**
     * Removes the task from the same handler it was posted on; nulling the field makes repeated
     * calls harmless.
     */
    private void stopPeriodicCheck() {
        if (periodicTask != null) {
            mainHandler.removeCallbacks(periodicTask);
            periodicTask = null;
        }
    }

    /**
     * When online, loads every ad that is not loaded, regardless of the backoff or failure count,
     * so loading resumes even after onAllFailed has stopped scheduling.
     */
    private void periodicReload() {
        if (!isNetworkAvailable()) {
            AdsManager.logDebug(AdsManager.logTag, "InterstitialManager", "Periodic: No network, skip");
            return;
        }
        int reloadCount = 0;
        for (int i = 0; i < adCount; i++) {
            InterstitialBase ad = ads[i];
            if (ad != null && !ad.isLoaded()) {
                reloadCount++;
                AdsManager.logDebug(AdsManager.logTag, "InterstitialManager", "Periodic: Reloading " + (i + 1));
                ads[i].load();
            }
        }
        if (reloadCount == 0) {
            AdsManager.logDebug(AdsManager.logTag, "InterstitialManager", "Periodic: All ads ready ✓");
        } else {
            AdsManager.logDebug(AdsManager.logTag, "InterstitialManager", "Periodic: " + reloadCount + " ads reloading");
        }
    }
}
