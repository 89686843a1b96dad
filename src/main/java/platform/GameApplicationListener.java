package platform;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.garrevio.club.pool.AdManager;

import actions.PendingActions;
import ads.mediation.AdsManager;
import app.pool.view.GameState;

/**
 * The platform on Android, built by DoodleGame with its activity. Every service field is this
 * object: ads go through the game's ad layer (AdsManager, with AdManager as its host), the network
 * state comes from ConnectivityManager, analytics go to the log.
 */
public class GameApplicationListener extends PlatformServices
        implements PlatformServices.Ads, PlatformServices.Network, PlatformServices.Analytics,
        PlatformServices.Device, PlatformServices.Download, PlatformServices.Debugger {
    private static final String TAG = "Analytics";
    private final Activity activity;

    public GameApplicationListener(Activity activity) {
        this.activity = activity;
        ads = this;
        network = this;
        analytics = this;
        device = this;
        download = this;
        debugger = this;
        AdsManager.init(activity, new AdManager(activity));
        // With the platform started the game is ready. LoadingScreen.show() clears the flag
        // inside create(), so it is set on the render thread, which runs posted work only after
        // create(); Gdx.app exists once the activity's onCreate has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        GameState.ready = true;
                    }
                });
            }
        });
    }

    @Override
    public boolean isInterstitialReady() {
        return AdsManager.isInterstitialReady();
    }

    @Override
    public void showInterstitial(String place) {
        showInterstitial(place, null);
    }

    @Override
    public void showInterstitial(String place, Runnable afterAd) {
        AdsManager.logDebug(AdsManager.logTag, "Platform", "interstitial " + place);
        // Replaces whatever was pending, so a reward of an earlier video that was not earned can
        // never run when this ad closes.
        PendingActions.afterAd = afterAd;
        AdsManager.showInterstitial();
    }

    @Override
    public boolean isVideoReady(String place) {
        return AdsManager.isVideoReady(place);
    }

    @Override
    public void showVideo(String place, Runnable onReward) {
        // Nothing is shown, and no reward handed on, unless a video is ready. AdManager posts
        // onReward only when the video closes with its reward earned.
        if (!AdsManager.isVideoReady(place)) return;
        PendingActions.afterAd = onReward;
        AdsManager.showVideo(place);
    }

    @Override
    public boolean isBannerShown() {
        return AdsManager.isBannerReady();
    }

    @Override
    public void setBannerVisible(boolean visible) {
        AdsManager.setBannerVisible(visible);
    }

    @Override
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void logEvent(String event) {
        Log.i(TAG, event);
    }

    @Override
    public void logEvent(String category, String action, String label) {
        logEvent(category + " " + action + " " + label);
    }

    @Override
    public int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public void rateGame() {
        final String id = activity.getPackageName();
        // Callers are on the render thread; the store is opened from the activity's thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
                }
            }
        });
    }

    /**
     * The country backgrounds ship with the assets, so a download is complete as soon as it
     * starts.
     */
    @Override
    public float getPercent() {
        return 100f;
    }

    /**
     * Turns on libGDX's debug logging.
     */
    @Override
    public void start() {
        Gdx.app.setLogLevel(Application.LOG_DEBUG);
    }
}
