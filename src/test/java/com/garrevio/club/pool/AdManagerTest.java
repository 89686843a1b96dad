package com.garrevio.club.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import actions.PendingActions;
import ads.mediation.AdNetwork;
import ads.mediation.AdsManager;
import ads.mediation.InterstitialManager;
import android.app.Activity;
import android.os.Looper;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import java.lang.reflect.Proxy;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ads layer hosted by the game's AdManager, on the offline ads stand-in (every load ends in no
 * fill): nothing is ready, so nothing shows, and the after-ad action waits for the host's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @After
    public void tearDown() {
        AdsManager.destroy();
        PendingActions.afterAd = null;
        Gdx.app = null;
    }

    @Test
    public void nothingShowsWithoutAnAdAndTheAfterAdActionRunsOnlyAfterAReward() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The game thread: runs what is posted to it at once.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
                new Class<?>[] {Application.class}, (proxy, method, args) -> {
                    if (method.getName().equals("postRunnable")) ((Runnable) args[0]).run();
                    return null;
                });
        AdManager host = new AdManager(activity);
        AdsManager.init(activity, host);
        // The managers are built after their delays and their first loads are answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        int[] ran = {0};
        PendingActions.afterAd = () -> ran[0]++;

        assertFalse(AdsManager.isInterstitialReady());
        AdsManager.showInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(InterstitialManager.interstitialShown);
        assertFalse(AdsManager.isVideoReady("propVideo"));
        AdsManager.showVideo("propVideo");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AdManager.adShowing);
        assertEquals(0, ran[0]);

        // A video closed before its reward keeps the action waiting.
        host.onAdOpened(AdNetwork.Admob);
        assertEquals(0, ran[0]);
        // A video closed after its reward runs it once and drops it.
        host.onAdLoaded(AdNetwork.Admob);
        assertEquals(1, ran[0]);
        assertNull(PendingActions.afterAd);
        host.onAdLoaded(AdNetwork.Admob);
        assertEquals(1, ran[0]);
    }
}
