/*
 * Static entry point for the ad layer: init builds a single instance that creates the
 * interstitial, banner and video managers the host has configuration for, and the static methods
 * forward to whichever exist. Readiness queries answer false when the instance or manager is
 * missing or throws. Show and banner-visibility requests are posted to a main-looper handler and
 * run later on the main thread, while pause, resume and destroy act at once. logTag and logEnabled
 * govern every log line written through logError and logDebug.
 */
package ads.mediation;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class AdsManager {

    public static AdRotation rotation = AdRotation.FirstFirst;
    public static boolean interstitialsEnabled = true;
    public static boolean bannersEnabled = true;
    public static boolean videoEnabled = true;
    public static long interstitialDelayMs = 200;
    public static long bannerDelayMs = 300;
    public static long videoDelayMs = 200;
    /**
     * Tag that callers in this layer pass to logDebug and logError.
     */
    public static String logTag = "SampleAds";
    /**
     * When false, logError and logDebug drop every message.
     */
    public static boolean logEnabled = true;
    /**
     * When true, the constructor records its start time and prints the elapsed milliseconds to
     * standard output.
     */
    public static boolean timingEnabled = false;
    /**
     * Replaced by the device API level in the constructor; if that read throws, the default 9
     * stays, which is below 16, so no managers are created.
     */
    public static int sdkVersion = 9;

    /**
     * Set by the constructor and by init; every static method checks it for null, so calls before
     * init or after destroy do nothing or return false.
     */
    private static AdsManager instance;
    private Activity activity;
    private InterstitialManager interstitialManager;
    private BannerManager bannerManager;
    private AdManager videoManager;
    private MainHandler handler = new MainHandler();
    private long startTimeMs = 0;

    public enum AdRotation {
        FirstFirst,
        RoundRobin
    }

    public static boolean isInterstitialReady() {
        try {
            // Yields false without touching the manager when either reference is null; any
            // exception from the manager is also reported as false.
            return instance != null && instance.interstitialManager != null
                    ? instance.interstitialManager.isAnyAdReady()
                    : false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isBannerReady() {
        try {
            // Readiness here is the banner manager's isAnyShown result.
            return instance != null && instance.bannerManager != null
                    ? instance.bannerManager.isAnyShown()
                    : false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isVideoReady() {
        // Forwards a null placement name to the manager.
        return isVideoReady(null);
    }

    public static boolean isVideoReady(String placementName) {
        try {
            return instance != null && instance.videoManager != null
                    ? instance.videoManager.isReady(placementName)
                    : false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void logError(String tag, String context, String message) {
        if (logEnabled)
            Log.e(tag, "[" + context + "] " + message);
    }

    public static void logDebug(String tag, String context, String message) {
        if (logEnabled)
            Log.d(tag, "[" + context + "] " + message);
    }

    public static void init(Activity activity, AdsHost host) {
        try {
            // If construction throws, the exception is only printed.
            instance = new AdsManager(activity, host);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void destroy() {
        logDebug(logTag, "SampleAds", "onDestroy");
        try {
            // Each manager is destroyed before its field is cleared; an exception from one destroy
            // skips the rest, but instance is still cleared after the try.
            if (instance != null) {
                if (instance.interstitialManager != null)
                    instance.interstitialManager.destroy();
                if (instance.bannerManager != null)
                    instance.bannerManager.destroy();
                if (instance.videoManager != null)
                    instance.videoManager.destroy();
                instance.videoManager = null;
                instance.interstitialManager = null;
                instance.bannerManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        instance = null;
    }

    public static void pause() {
        logDebug(logTag, "SampleAds", "onPause");
        try {
            // Only the video manager receives pause and resume.
            if (instance != null && instance.videoManager != null)
                instance.videoManager.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resume() {
        logDebug(logTag, "SampleAds", "onResume");
        try {
            if (instance != null && instance.videoManager != null)
                instance.videoManager.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setBannerVisible(boolean visible) {
        try {
            // The request is queued on the main handler rather than run inline.
            if (instance != null)
                instance.setBannerVisibleDeferred(visible);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showInterstitial() {
        try {
            if (instance != null)
                instance.showInterstitialDeferred();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showVideo() {
        showVideo(null);
    }

    public static void showVideo(String placementName) {
        logDebug(logTag, "SampleAds", "showVideoAds");
        try {
            if (instance != null)
                instance.showVideoDeferred(placementName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AdsManager(Activity activity, AdsHost host) {
        this.activity = activity;
        // Assigned before the managers are built, so the static methods already reach this object
        // during construction.
        instance = this;
        if (timingEnabled)
            startTimeMs = System.currentTimeMillis();
        try {
            sdkVersion = Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Below API 16 nothing is created, so every manager stays null and the static calls become
        // no-ops.
        if (sdkVersion < 16) {
            logDebug(logTag, "SampleAds", "SDK < 16, ads not supported");
        } else {
            if (timingEnabled)
                System.out.println("SampleAds init: " + (System.currentTimeMillis() - startTimeMs) + "ms");
            try {
                // A manager is built only when the host returns configuration for it; one try
                // covers all three, so a failure in one skips those after it.
                if (host.getInterstitialUnits() != null) {
                    interstitialManager = new InterstitialManager(host);
                    logDebug(logTag, "SampleAds", "★ InterstitialManager created");
                }
                if (host.getOrders() != null) {
                    bannerManager = new BannerManager(host);
                    logDebug(logTag, "SampleAds", "★ BannerManager created");
                }
                if (host.getVideoUnits() != null) {
                    videoManager = new AdManager(host);
                    logDebug(logTag, "SampleAds", "★ VideoAdsManager created");
                }
            } catch (Exception e) {
                logError(logTag, "SampleAds", "Manager creation failed: " + e.getMessage());
                e.printStackTrace();
            }
            // Logged even when manager creation failed.
            logDebug(logTag, "SampleAds", "★★★ Initialization complete ★★★");
        }
    }

    private void setBannerVisibleDeferred(boolean visible) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The field is read when the runnable runs, so a destroy between post and run
                // leaves it null and the request is dropped.
                if (bannerManager != null)
                    bannerManager.showAll(visible);
            }
        });
    }

    private void showInterstitialDeferred() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialManager != null)
                    interstitialManager.showNext();
            }
        });
    }

    private void showVideoDeferred(String placementName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (videoManager != null)
                    videoManager.show(placementName);
            }
        });
    }

    // Runs interstitial requests on the main thread, keyed by message.what.
    private class MainHandler extends Handler {
        /**
         * Bound to the main looper, so handleMessage and the posted show runnables run on the main
         * thread whatever thread posted them.
         */
        private MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message m) {
            try {
                // Only codes 2 to 4 act; code 3 passes arg1, code 4 casts obj to String, and a
                // failed cast is caught with other exceptions.
                switch (m.what) {
                    case 2:
                        if (interstitialManager != null)
                            interstitialManager.showNext();
                        break;
                    case 3:
                        if (interstitialManager != null)
                            interstitialManager.showOrDefer(m.arg1);
                        break;
                    case 4:
                        if (interstitialManager != null)
                            interstitialManager.showWithPlace((String) m.obj);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
