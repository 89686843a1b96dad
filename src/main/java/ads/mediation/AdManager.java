package ads.mediation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * The rewarded-video manager. Owns one VideoAdmobSingle per configured video unit, so slots[i]
 * pairs with configs[i]. Each slot gets the 1-based adIndex i + 1 and reports back here through
 * onSlotChanged once its ad has been used up.
 */
public class AdManager implements AdSlotListener {
    private AdsHost host;
    private AdUnit[] configs;
    private BaseAdSlot[] slots;
    private int count = 0;

    /**
     * 0-based slot that show tries first under AdRotation.RoundRobin; FirstFirst always starts at
     * slot 0.
     */
    private int nextIndex = 0;

    // Network return
    private boolean networkAvailable;
    private BroadcastReceiver networkReceiver;
    private boolean networkMonitorActive = false;

    public AdManager(AdsHost host) {
        this.host = host;
        this.networkAvailable = isNetworkAvailable();

        try {
            configs = host.getVideoUnits();
            if (configs != null && configs.length > 0) {
                count = configs.length;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no units or no activity, nothing is created and slots stays null.
        if (count <= 0 || host.getActivity() == null) return;

        // When videos are enabled, creation waits videoDelayMs, so slots is null until the posted
        // task runs.
        if (AdsManager.videoEnabled) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    createSlots();
                    registerNetworkMonitor();
                }
            }, AdsManager.videoDelayMs);
        } else {
            createSlots();
            registerNetworkMonitor();
        }
    }

    private void createSlots() {
        AdsManager.logDebug(AdsManager.logTag, "VideoAdsManager", "Creating " + count + " videos");
        slots = new BaseAdSlot[count];
        for (int i = 0; i < count; i++) {
            AdUnit config = configs[i];
            if (config != null && config.network == AdNetwork.Admob) {
                try {
                    VideoAdmobSingle slot = new VideoAdmobSingle();
                    slot.adIndex = i + 1;
                    slot.listener = this;
                    // setup starts the first load.
                    slot.setup(config, host);
                    slots[i] = slot;
                    AdsManager.logDebug(AdsManager.logTag, "VideoAdsManager", "Created video " + (i + 1));
                } catch (Exception e) {
                    AdsManager.logError(AdsManager.logTag, "VideoAdsManager", "Failed: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isReady(String place) {
        if (slots == null) return false;
        for (int i = 0; i < count; i++) {
            if (slots[i] != null && slots[i].isReady(place)) return true;
        }
        return false;
    }

    /**
     * Shows the first ready video, starting at nextIndex under RoundRobin. When none is ready,
     * every slot is asked to load and false is returned.
     */
    public boolean show(String place) {
        AdsManager.logDebug(AdsManager.logTag, "VideoAdsManager", "Show video: " + place);
        if (slots == null) return false;
        int first = AdsManager.rotation == AdsManager.AdRotation.RoundRobin ? nextIndex : 0;
        for (int n = 0; n < count; n++) {
            int i = (first + n) % count;
            if (slots[i] != null && slots[i].isReady(place) && slots[i].show(place)) {
                AdsManager.logDebug(AdsManager.logTag, "VideoAdsManager", "Show SUCCESS at " + (i + 1) + " ✓");
                if (host != null) host.onAdShown(AdNetwork.Admob, i + 1);
                return true;
            }
        }
        AdsManager.logDebug(AdsManager.logTag, "VideoAdsManager", "Show FAILED - no video ready, reloading");
        for (int i = 0; i < count; i++) {
            if (slots[i] != null) slots[i].load(place);
        }
        return false;
    }

    /**
     * A slot's ad was used up. slotIndex is 1-based, so under RoundRobin the slot after it is
     * tried first next time.
     */
    @Override
    public void onSlotChanged(int slotIndex) {
        AdsManager.logDebug(AdsManager.logTag, "VideoAdsManager", "Video " + slotIndex + " used");
        if (count > 0) nextIndex = slotIndex % count;
    }

    public void pause() {
        if (slots == null) return;
        for (int i = 0; i < count; i++) {
            if (slots[i] != null) slots[i].onPause();
        }
    }

    public void resume() {
        if (slots == null) return;
        for (int i = 0; i < count; i++) {
            if (slots[i] != null) slots[i].onResume();
        }
    }

    public void destroy() {
        unregisterNetworkMonitor();
        if (slots != null) {
            for (int i = 0; i < count; i++) {
                if (slots[i] != null) slots[i].destroy();
                slots[i] = null;
            }
        }
        AdsManager.logDebug(AdsManager.logTag, "VideoAdsManager", "Destroyed");
    }

    private void registerNetworkMonitor() {
        if (host == null || host.getActivity() == null) return;
        try {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    boolean available = isNetworkAvailable();
                    // Reloads only on an unavailable-to-available transition.
                    if (available && !networkAvailable) {
                        AdsManager.logDebug(AdsManager.logTag, "VideoAdsManager", "★ Network RESTORED - reloading videos");
                        for (int i = 0; slots != null && i < count; i++) {
                            if (slots[i] != null) slots[i].onNetworkRestored();
                        }
                    }
                    networkAvailable = available;
                }
            };
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            host.getActivity().registerReceiver(networkReceiver, filter);
            networkMonitorActive = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterNetworkMonitor() {
        if (!networkMonitorActive || host == null || host.getActivity() == null) return;
        try {
            host.getActivity().unregisterReceiver(networkReceiver);
            networkMonitorActive = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isNetworkAvailable() {
        // No activity is treated as offline.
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
}
