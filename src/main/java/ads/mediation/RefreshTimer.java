/*
 * Counts seconds on a single-thread scheduled executor and calls BannerManager.onRefreshTimer once
 * the count reaches the target set by scheduleRefresh. Ticking starts at construction and
 * continues until dispose. elapsed is never reset, so targets are measured from the current count.
 * The callback runs on the executor thread, not the UI thread.
 */
package ads.mediation;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RefreshTimer {

    private static final String REFRESH_TIMER_TAG = "BannerTimer";

    private BannerManager manager;

    private ScheduledExecutorService executor;

    /**
     * Seconds since construction, incremented once per tick.
     */
    private int elapsed = 0;

    /**
     * An absolute elapsed value to fire at; -1 means no refresh is pending.
     */
    private int refreshAt = -1;


    private boolean disposed = false;

    public RefreshTimer(BannerManager manager) {
        this.manager = manager;
        executor = Executors.newScheduledThreadPool(1);

        executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Exceptions are caught because scheduleAtFixedRate stops all later runs if a task
                // throws.
                try {
                    if (!disposed) tick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, 1, TimeUnit.SECONDS);

        AdsManager.logDebug(AdsManager.logTag, REFRESH_TIMER_TAG, "BannerTimer started");
    }

    /**
     * Called every second.
     * Fires refresh callback when time is reached.
     */
    private void tick() {
        // For example, with elapsed at 100, scheduleRefresh(30) sets refreshAt to 130. The
        // callback then fires on tick 130 and on every later tick until cancelRefresh sets -1.
        elapsed++;

        // Check if refresh time has been reached
        if (refreshAt > 0 && elapsed >= refreshAt) {
            AdsManager.logDebug(AdsManager.logTag, REFRESH_TIMER_TAG, "Refresh time reached at " + elapsed + "s");
            if (manager != null) manager.onRefreshTimer();
        }
    }

    /**
     * Dispose timer and release resources.
     */
    public void dispose() {
        // Set first, so a tick already in progress does nothing once disposed.
        disposed = true;
        cancelRefresh();
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        manager = null;
        AdsManager.logDebug(AdsManager.logTag, REFRESH_TIMER_TAG, "Timer disposed");
    }

    /**
     * Start timer countdown for refresh.
     * @param seconds Seconds until refresh. 0 means no refresh.
     */
    public void scheduleRefresh(int seconds) {
        // Zero or negative seconds leave any existing target unchanged.
        if (seconds > 0) {
            refreshAt = elapsed + seconds;
            AdsManager.logDebug(AdsManager.logTag, REFRESH_TIMER_TAG, "Timer started: refresh in " + seconds + "s");
        }
    }

    /**
     * Cancel refresh countdown.
     */
    public void cancelRefresh() {
        refreshAt = -1;
        AdsManager.logDebug(AdsManager.logTag, REFRESH_TIMER_TAG, "Timer stopped");
    }
}
