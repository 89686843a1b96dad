package device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.garrevio.club.pool.MainActivity;
import com.garrevio.club.pool.PoolGame;

import app.game.GameScreen3;
import app.game.PagedScene;
import app.game2.CueCatalog;
import app.game2.SelectHitLevelData;
import platform.PlatformServices.Ads;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The events page, an event level, its loss (retry, rewind by video), win, next level and pause. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    /** A player past level 34 (events tab revealed) opens the events page and taps the level row at screen y. */
    static Device openEvent(float rowY) {
        Device device = MenuTest.start(40, true);
        device.tap("group_event");
        device.waitSeconds(1);
        device.tap(360, rowY);
        device.waitSeconds(3);
        return device;
    }

    /** With this many event levels open, plays the level row at screen y (past its hint). */
    static Device playEvent(int unlocked, float rowY) {
        Device.saved("PGSelectHitLevel", "nunlock", unlocked);
        Device device = openEvent(rowY);
        device.tap("btn_play");
        device.waitSeconds(1);
        return device;
    }

    /** Level 1: a tap at screen (285,691) aims the cue ball so the 8 runs into a corner pocket; a firm pull pots it. */
    static void potTheEight(Device device) {
        device.tap(285, 691);
        device.waitSeconds(1);
        device.drag("force_back", 0, 150);
        device.waitSeconds(12);
    }

    @Test
    public void anEventLevelIsLostRetriedRewoundWonAndTheNextPaused() {
        Device device = openEvent(175);
        assertTrue(PoolGame.getInstance().getScreen() instanceof GameScreen3);
        device.tap("btn_play");
        device.waitSeconds(1);
        device.drag("force_back", 0, 0);
        device.waitSeconds(12);
        assertNotNull(device.find("continueSelectHitPanel"));
        device.tap("btn_restart");
        device.waitSeconds(3);
        assertNull(device.find("continueSelectHitPanel"));
        device.drag("force_back", 0, 0);
        device.waitSeconds(12);
        // A video ready (by the test alone: the ads stand-in never fills) rewinds the shot.
        PoolGame.getInstance().screenManager.ads = (Ads) Proxy.newProxyInstance(Ads.class.getClassLoader(), new Class<?>[]{Ads.class},
                (proxy, m, args) -> {
                    if (m.getName().equals("showVideo")) ((Runnable) args[1]).run();
                    return m.getReturnType() == boolean.class ? m.getName().equals("isVideoReady") : null;
                });
        device.waitSeconds(1);
        device.tap("btn_rewind");
        device.waitSeconds(3);
        assertNull(device.find("continueSelectHitPanel"));
        potTheEight(device);
        assertTrue(((Label) device.find("time_txt")).getText().toString().matches("\\d\\d:\\d\\d"));
        device.tap("btn_next");
        device.waitSeconds(4);
        assertEquals("Lv.2", ((Label) device.find("level_text")).getText().toString());
        device.back();
        device.waitSeconds(1);
        device.tap("home");
        device.waitSeconds(4);
        assertEquals(2, MenuTest.page());
    }

    @Test
    public void theExtendPropUsedShowsTheStockLeft() {
        Device.saved("PGConfig", "extendProp", 3);
        Device.saved("PGlevel", "showTutorial", 1);
        Device device = openEvent(175);
        device.tap("btn_play");
        device.waitSeconds(1);
        device.tap("group_extend");
        device.waitSeconds(1);
        assertEquals(2, CueCatalog.stock.extendCount);
        assertEquals("2", ((Label) device.find("extendCount")).getText().toString());
    }

    @Test
    public void winningEventLevel1UnlocksLevel2EvenAfterARestart() {
        Device device = openEvent(175);
        device.tap("btn_play");
        device.waitSeconds(1);
        potTheEight(device);
        assertEquals(2, SelectHitLevelData.instance.unlockedCount);
        device.background();
        device = openEvent(285);
        assertEquals("Lv.2", ((Label) device.find("level_text")).getText().toString());
    }

    @Test
    public void replayingAWonLevelKeepsTheLaterLevelsOpenAfterARestart() {
        Device device = playEvent(5, 175);
        potTheEight(device);
        device.background();
        MenuTest.start(40, true);
        assertEquals(5, SelectHitLevelData.instance.unlockedCount);
    }

    @Test
    public void theLastLevelWonShowsNoNextAndItsBackReturnsToTheEventsPage() {
        Device device = playEvent(30, 1097);
        // Level 30: the 6 into a corner pocket, then the 8 into the other one.
        device.tap(318, 564);
        device.waitSeconds(1);
        device.drag("force_back", 0, 150);
        device.waitSeconds(12);
        device.tap(467, 841);
        device.waitSeconds(1);
        device.drag("force_back", 0, 100);
        device.waitSeconds(12);
        assertNotNull(device.find("time_txt"));
        assertNull(device.find("btn_next"));
        device.tap("btn_back");
        device.waitSeconds(4);
        assertEquals(2, MenuTest.page());
    }
}
