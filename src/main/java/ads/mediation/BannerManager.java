/*
 * Coordinates the banner slots listed by host.getOrders. The constructor creates one BannerSlot
 * per Admob config and loads them all, after AdsManager.interstitialDelayMs when interstitials are
 * enabled. It also registers a connectivity receiver that reloads slots when the network returns.
 * visibleFlags records the requested visibility per index, showingIndex the slot on screen, and
 * refreshing whether the RefreshTimer fired since the last successful show. Load and failure
 * callbacks from each banner return through onBannerLoaded and onBannerFailed, and in the default
 * exclusive mode showAll displays the first slot that shows successfully and hides the rest.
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

public class BannerManager {

    private static final String BANNER_MANAGER_TAG = "BannerManager";

    
    /* Requested visibility per banner */
    private boolean[] visibleFlags;

    /* Refresh timer */
    private RefreshTimer timer;

    /* Show one at a time */
    public static boolean showOneAtATime = true;

    /* Retry all when all banners failed */
    public static boolean retryAllFailed = true;
    /**
     * Delay before reloading every slot after all of them failed; 60000 ms is 60 s.
     */
    public static long retryDelayMs = 60000;

    private AdsHost host;
    private BannerConfig[] configs;
    private BannerSlot[] slots;


    /**
     * Number of configs from getOrders; slots and visibleFlags are indexed 0 to count-1. destroy
     * sets it to 0, so every index-based query then returns false.
     */
    private int count = 0;


   /**
    * -1 means no banner is currently shown by this manager.
    */
   private int showingIndex = -1;


    /**
     * Set by onRefreshTimer and cleared by a successful visible show. While it is false and a
     * banner is showing, onBannerLoaded leaves the screen alone.
     */
    private boolean refreshing = false;


    private boolean receiverRegistered = false;
    private BroadcastReceiver networkReceiver;


    /**
     * Last observed connectivity, so the receiver reloads only on an offline-to-online change.
     */
    private boolean networkOnline = false;

    public BannerManager(AdsHost host) {
        this.host = host;
        this.count = 0;
        // Read at construction so the first broadcast is compared against the state at that
        // moment.
        this.networkOnline = isNetworkConnected();

        // If getOrders throws, count stays 0 and no flags, slots or receiver are created.
        try {
            this.configs = host.getOrders();
            if (this.configs != null) this.count = this.configs.length;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without an activity nothing is created, because views and the receiver both need it.
        if (this.count > 0 && host.getActivity() != null) {
            visibleFlags = new boolean[count];
            for (int i = 0; i < count; i++) visibleFlags[i] = false;

            // When interstitials are enabled, creation waits AdsManager.interstitialDelayMs on the
            // main looper.
            if (AdsManager.interstitialsEnabled) {
                // Delay banner creation
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createBanners();
                        registerNetworkReceiver();
                    }
                }, AdsManager.interstitialDelayMs);
            } else {
                createBanners();
                registerNetworkReceiver();
            }
        }
    }

    /**
     * Create all banner slots
     */
    private void createBanners() {
        if (this.count <= 0) return;
        AdsManager.logDebug(AdsManager.logTag, BANNER_MANAGER_TAG, "Creating " + this.count + " banners");

        // The timer starts ticking at creation; it only calls back after scheduleRefresh sets a
        // target.
        timer = new RefreshTimer(this);
        showingIndex = -1;
        slots = new BannerSlot[count];

        for (int i = 0; i < count; i++) {
            // Null or non-Admob configs leave slots[i] null.
            if (configs[i] != null && configs[i].network == AdNetwork.Admob) {
                slots[i] = BannerSlot.create(configs[i], i, host, this);
            }
        }

        loadBanners(count);
    }

    /**
     * A missing service, no active network or any exception counts as offline.
     */
    private boolean isNetworkConnected() {
        if (host == null || host.getActivity() == null) return false;
        try {
            ConnectivityManager cm = (ConnectivityManager) host.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                return netInfo != null && netInfo.isConnected();
            }
        } catch (Exception e) { e.printStackTrace(); }
        return false;
    }

    /**
     * Load all banner slots within given count
     */
    private void loadBanners(int loadCount) {
        // Bounded by both loadCount and count. Exceptions are caught per slot, so one failing slot
        // does not stop the rest.
        for (int i = 0; i < loadCount && i < count; i++) {
            try {
                if (slots[i] != null) {
                    slots[i].load();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reload all banner slots
     */
    private void reloadAll() {
        // Uses onNetworkAvailable rather than load, so each banner clears its retry state and
        // loads only if it is not already loaded or loading.
        for (int i = 0; i < count; i++) {
            if (slots[i] != null) slots[i].onNetworkAvailable();
        }
    }

    /**
     * Register network state receiver
     */
    private void registerNetworkReceiver() {
        if (host == null || host.getActivity() == null) return;
        try {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean online = isNetworkConnected();
                    // Reloads only on the transition to online; repeated online broadcasts do
                    // nothing.
                    if (online && !networkOnline) {
                        AdsManager.logDebug(AdsManager.logTag, BANNER_MANAGER_TAG, "\u2605 Network restored - reloading banners");
                        reloadAll();
                    }
                    networkOnline = online;
                }
            };
            // Listens for the system CONNECTIVITY_ACTION broadcast.
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            host.getActivity().registerReceiver(networkReceiver, filter);
            receiverRegistered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregister network state receiver
     */
    private void unregisterNetworkReceiver() {
        // Unregisters only a receiver this manager registered, so a double destroy does not call
        // unregisterReceiver twice.
        if (!receiverRegistered || host == null || host.getActivity() == null) return;
        try {
            host.getActivity().unregisterReceiver(networkReceiver);
            receiverRegistered = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Destroy all banners and clean up resources
     */
    public void destroy() {
        // Disposes the timer first so no refresh callback arrives while the slots are torn down.
        if (timer != null) {
            timer.dispose();
            timer = null;
        }
        unregisterNetworkReceiver();
        for (int i = 0; i < count; i++) {
            if (slots[i] != null) {
                slots[i].destroy();
            }
        }
        // With slots null and count 0, later queries and delayed reloads find nothing to act on.
        slots = null;
        count = 0;
        AdsManager.logDebug(AdsManager.logTag, BANNER_MANAGER_TAG, "Destroyed");
    }

    /**
     * Check if any banner is ready
     */
    public boolean isAnyReady() {
        // In exclusive mode any ready slot counts; otherwise only slot 0 is checked.
        if (showOneAtATime) {
            for (int i = 0; i < count; i++) {
                if (isReady(i)) return true;
            }
            return false;
        }
        return isReady(0);
    }

    /**
     * Check if a specific banner is ready
     */
    public boolean isReady(int index) {
        // Out-of-range indexes, a destroyed manager and empty slots all report not ready.
        if (index < 0 || index >= count || slots == null || slots[index] == null) return false;
        return slots[index].isReady();
    }

    /**
     * Check if any banner is currently shown
     */
    public boolean isAnyShown() {
        if (showOneAtATime) {
            if (slots == null) return false;
            for (int i = 0; i < count; i++) {
                if (slots[i] != null && slots[i].isVisible()) return true;
            }
            return false;
        }
        return isShown(0);
    }

    /**
     * Check if a specific banner is shown
     */
    public boolean isShown(int index) {
        if (index < 0 || index >= count || slots == null || slots[index] == null) return false;
        return slots[index].isVisible();
    }

    
    public void onBannerFailed(int index) {
        AdsManager.logDebug(AdsManager.logTag, BANNER_MANAGER_TAG, "Banner " + index + " load failed");

        // Returns on the first slot not in state 3; for the showing Admob slot it checks getCount
        // instead of getState. An exception in the loop is logged, and the code falls through to
        // the retry below.
        try {
            // Check if all banners are in 3 (Failed) state
            for (int i = 0; i < count; i++) {
                int slotState = slots[i].getState();
                if (showingIndex == i) {
                    if (configs[i].network == AdNetwork.Admob && slots[i].getCount() != 3) return;
                } else {
                    // For non-showing slots
                    if (slotState != 3) return; // Failed
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (retryAllFailed) {
            // Converts the delay to seconds for the log, so 60000 ms prints as 60s.
            AdsManager.logDebug(AdsManager.logTag, BANNER_MANAGER_TAG, "\u2605 All banners failed, reloading in " + (retryDelayMs / 1000) + "s");

            Handler handler = new Handler(Looper.getMainLooper());
            // count is read when the task runs, so a destroy in between makes loadBanners(0) load
            // nothing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBanners(count);
                }
            }, retryDelayMs);
        }
    }

    
    public void onBannerLoaded(int index) {
        AdsManager.logDebug(AdsManager.logTag, BANNER_MANAGER_TAG, "Banner " + index + " loaded, isRefreshing=" + refreshing + " showingIndex=" + showingIndex);

        // A banner is already showing and no refresh is pending, so a newly loaded slot does not
        // replace it.
        if (!refreshing && showingIndex != -1) return;

        if (showOneAtATime) {
            // Re-applies the visibility previously requested for this index, which may have failed
            // earlier because nothing was loaded.
            showAll(visibleFlags[index]);
        } else {
            showBanner(index, visibleFlags[index]);
        }
    }

    
    public void onRefreshTimer() {
        AdsManager.logDebug(AdsManager.logTag, BANNER_MANAGER_TAG, "\u2605 Refresh timer fired! showingIndex=" + showingIndex);

        // Clears the target so the timer does not call back on every following tick.
        if (timer != null) timer.cancelRefresh();

        // Set before the activity check, so a later onBannerLoaded can still re-show banners even
        // if this refresh does nothing.
        refreshing = true;

        if (host == null || host.getActivity() == null) return;

        // The timer calls this from its executor thread, so view changes are posted to the UI
        // thread.
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAnyReady()) return;

                if (showOneAtATime) {
                    // Uses the showing slot's flag, or slot 0's flag when nothing is shown.
                    boolean visibleFlag = (showingIndex == -1) ? visibleFlags[0] : visibleFlags[showingIndex];
                    showAll(visibleFlag);
                } else {
                    // Show only current banner
                    if (showingIndex != -1) {
                        showBanner(showingIndex, visibleFlags[showingIndex]);
                    }
                }
            }
        });
    }

    /**
     * Show/hide all banners (exclusive mode)
     */
    public void showAll(boolean visible) {
        // Cleared here; showBanner sets it again when a slot shows successfully.
        showingIndex = -1;
        int loadCount = count;

        if (showOneAtATime) {
            // Hiding everything also stops the refresh countdown.
            if (!visible) {
                if (timer != null) timer.cancelRefresh();
                for (int i = 0; i < loadCount; i++) {
                    showBanner(i, false);
                }
            } else {
                // For example, if slot 0 is not loaded and slots 1 and 2 are, slot 0 fails to
                // show, slot 1 is shown and slot 2 is hidden.
                boolean shown = false;
                for (int i = 0; i < loadCount; i++) {
                    if (slots == null || slots[i] == null) continue;
                    if (shown) {
                        showBanner(i, false);
                    } else {
                        if (showBanner(i, true)) shown = true;
                    }
                    visibleFlags[i] = true;
                }
            }
            // Reset all visible flags
            for (int i = 0; i < count; i++) visibleFlags[i] = visible;
        } else {
            // In non-exclusive mode only slot 0 is affected.
            showBanner(0, visible);
        }
    }

    /**
     * Show/hide a specific banner by index
     */
    public boolean showBanner(int index, boolean visible) {
        // Outside exclusive mode the index is cleared before each attempt and set again only on a
        // successful show.
        if (!showOneAtATime) showingIndex = -1;

        AdsManager.logDebug(AdsManager.logTag, BANNER_MANAGER_TAG, "show banner: index=" + index + " visible=" + visible);

        if (index < 0 || index >= count) return false;

        try {
            // The request is recorded before the slot check, so onBannerLoaded can honour it once
            // the slot loads.
            visibleFlags[index] = visible;

            if (slots == null || slots[index] == null) return false;

            boolean result = slots[index].show(visible);

            // A successful visible show ends any refresh cycle and restarts the countdown. For
            // example, refreshSeconds 30 sets the timer's target 30 ticks ahead.
            if (result && visible) {
                refreshing = false;
                showingIndex = index;

                // Start refresh timer
                int refreshSec = configs[index].refreshSeconds;
                if (refreshSec > 0) {
                    AdsManager.logDebug(AdsManager.logTag, BANNER_MANAGER_TAG, "Starting refresh timer: " + refreshSec + "s");
                    if (timer != null) timer.scheduleRefresh(refreshSec);
                }
            }

            // Called after every attempt; AdmobBanner.load returns early while loading or loaded,
            // so a request goes out only when no ad is held.
            slots[index].load();
            return result;
        } catch (Exception e) {
            AdsManager.logError(AdsManager.logTag, BANNER_MANAGER_TAG, "show error: " + e.getMessage());
            return false;
        }
    }
}
