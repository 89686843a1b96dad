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
import com.badlogic.gdx.files.FileHandle;
import com.garrevio.club.pool.AdManager;
import com.garrevio.club.pool.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import actions.PendingActions;
import ads.mediation.AdsManager;
import app.pool.view.GameState;

/**
 * The platform on Android, built by DoodleGame with its activity. Every service field is this
 * object: ads go through the game's ad layer (AdsManager, with AdManager as its host), the network
 * state comes from ConnectivityManager, analytics go to the log, country backgrounds come over
 * HTTP from the content server at the base URL of the setting R.string.content_url.
 */
public class GameApplicationListener extends PlatformServices
        implements PlatformServices.Ads, PlatformServices.Network, PlatformServices.Analytics,
        PlatformServices.Device, PlatformServices.Download, PlatformServices.Debugger {
    private static final String TAG = "Analytics";
    private final Activity activity;
    private volatile float percent;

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
     * Of the file being fetched: the bytes received over the length the server gave.
     */
    @Override
    public float getPercent() {
        return percent;
    }

    /**
     * Written to path.part first and renamed when complete, so a file at path is always whole.
     */
    @Override
    public boolean fetch(String path) {
        percent = 0;
        FileHandle part = Gdx.files.local(path + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(activity.getString(R.string.content_url) + path).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
                int length = connection.getContentLength();
                try (InputStream in = connection.getInputStream(); OutputStream out = part.write(false)) {
                    byte[] buffer = new byte[8192];
                    long received = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        received += n;
                        if (length > 0) percent = 100f * received / length;
                    }
                }
            } finally {
                connection.disconnect();
            }
            percent = 100f;
            return part.file().renameTo(Gdx.files.local(path).file());
        } catch (IOException e) {
            Log.w("Download", path + ": " + e);
            part.delete();
            return false;
        }
    }

    /**
     * Turns on libGDX's debug logging.
     */
    @Override
    public void start() {
        Gdx.app.setLogLevel(Application.LOG_DEBUG);
    }
}
