/*
 * Drives the pool game as a player would, through Device: MainActivity starts under Robolectric,
 * frames are played, and named actors become taps and drags. Each test then checks labels, the
 * current screen and the static game state. Every test saves its preferences with Device.saved
 * before the Device is built, because launching the activity is what loads them. The order is
 * always save, build, wait, touch. CueTest also calls openLevel, potBallOne and text. FilledAds
 * replaces the game's ad layer when a test needs ads ready, and records every place it shows.
 */
package device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.garrevio.club.pool.MainActivity;
import com.garrevio.club.pool.PoolGame;

import app.game.PagedScene;
import app.game.PoolScreen;
import app.game2.CueCatalog;
import app.game2.LevelProgress;
import app.panel.MainMenuPanel;
import app.pool.view.GameState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import platform.PlatformServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Campaign play from the level map: Play panel, shots, spin, prop, win, loss, pause, popups after a level. */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {
    /** A returning player (levels up to `unlock` open, prop tutorial done) taps the newest level and Play. */
    public static Device openLevel(int unlock) {
        // The keys are written before the activity launches, which is when they are read. With
        // unlock at n, the map's newest node is level n, the node that the tap on back_nunlock
        // below opens.
        Device.saved("PGlevel", "tuto", 1);
        Device.saved("PGlevel", "unlock", unlock);
        Device.saved("PGlevel", "showTutorial", 1);
        Device device = new Device(MainActivity.class);
        // Four seconds are 240 frames at 60 a second, and the launch needs them before the first
        // tap. Device.tap throws if the named actor isn't visible yet.
        device.waitSeconds(4);
        device.tap("back_nunlock");
        device.waitSeconds(2);
        device.tap("btn_play");
        device.waitSeconds(3);
        return device;
    }

    /**
     * If the named actor is not a Label, the cast throws. If no visible actor has that name, the
     * call fails with a NullPointerException.
     */
    static String text(Device device, String name) {
        return ((Label) device.find(name)).getText().toString();
    }

    /** Level 1 (and 11, 13, 14): ball 1 at table (2350,1090) lies at screen (401,905) (the table turned: screen x = 401 +
     * 0.341 (y - 1090), screen y = 905 + 0.341 (x - 2350)); a middle pull on the bar pots it. */
    static void potBallOne(Device device) {
        // This is a tap in screen pixels, y counted down. By the formula above, a ball 100 table
        // units further along x would lie about 34 pixels lower on screen.
        device.tap(401, 905);
        device.waitSeconds(1);
        // A drag of (0,0) presses and releases force_back in place. The 14 s of frames let the
        // ball drop and the win register before the caller asserts.
        device.drag("force_back", 0, 0);
        device.waitSeconds(14);
    }

    @Test
    public void aLevelNodeOpensItsPlayPanel() {
        // With no unlock key saved, the map's newest node is level 1, so the Play panel shows
        // LEVEL 1.
        Device.saved("PGlevel", "tuto", 1);
        Device device = new Device(MainActivity.class);
        device.waitSeconds(4);
        device.tap("back_nunlock");
        device.waitSeconds(2);
        assertEquals("LEVEL 1", text(device, "level_text"));
        assertEquals("1", text(device, "ball_text"));
        device.tap("btn_play");
        device.waitSeconds(3);
        // After Play, the level_text name is reused by the HUD in the form Lv.n. The eight shots
        // shown match the eight that loseAllShots uses up below.
        assertTrue(PoolGame.getInstance().getScreen() instanceof PoolScreen);
        assertEquals("Lv.1", text(device, "level_text"));
        assertEquals("8", text(device, "life_text"));
    }

    @Test
    public void aShotOnTheBallPotsItAndClearsTheTable() {
        Device device = openLevel(1);
        potBallOne(device);
        // The outcome is read from the static GameState.instance rather than from actors on the
        // stage.
        assertEquals(0, GameState.instance.pocketedBalls.size);
        assertEquals(GameState.Phase.WIN, GameState.instance.phase);
    }

    @Test
    public void draggingTheStrikePointSetsTheSpin() {
        Device device = openLevel(1);
        // shoot_ball opens the strike-point view. Dragging aim_ball 30 px right and 30 px up
        // (negative dy is up) must close it and leave lastPosition with both coordinates above
        // zero.
        device.tap("shoot_ball");
        device.waitSeconds(1);
        device.drag("aim_ball", 30, -30);
        device.waitSeconds(1);
        assertNull(device.find("aim_ball"));
        assertTrue(GameState.instance.lastPosition.x > 0 && GameState.instance.lastPosition.y > 0);
    }

    @Test
    public void theExtendPropIsOfferedFromLevel3AndUsed() {
        // These are the same steps as openLevel(3) but without showTutorial. The count is read
        // after the level opens, so the assertion measures only the extend used by the btn_extend
        // tap.
        Device.saved("PGlevel", "tuto", 1);
        Device.saved("PGlevel", "unlock", 3);
        Device device = new Device(MainActivity.class);
        device.waitSeconds(4);
        device.tap("back_nunlock");
        device.waitSeconds(2);
        device.tap("btn_play");
        device.waitSeconds(3);
        int owned = CueCatalog.propItem.extendCount;
        device.tap("btn_extend");
        device.waitSeconds(2);
        assertNull(device.find("propPanel"));
        assertEquals(owned - 1, CueCatalog.propItem.extendCount);
    }

    @Test
    public void backHidesTheOfferedPropAndATapWhileItSlidesAwayUsesNone() {
        // Two extends are saved, and the final assertion expects both still owned.
        Device.saved("PGConfig", "extendProp", 2);
        Device.saved("PGlevel", "tuto", 1);
        Device.saved("PGlevel", "unlock", 3);
        Device.saved("PGlevel", "showTutorial", 1);
        Device device = new Device(MainActivity.class);
        device.waitSeconds(4);
        // The ads are swapped after the launch wait, once screenManager exists, and before Play,
        // so the level opens with every ad ready.
        PoolGame.getInstance().screenManager.ads = new FilledAds();
        device.tap("back_nunlock");
        device.waitSeconds(2);
        device.tap("btn_play");
        device.waitSeconds(3);
        assertNotNull(device.find("propPanel"));
        // back plays only two frames, so the btn_extend tap lands while the panel is still
        // leaving. That tap must use no prop.
        device.back();
        device.tap("btn_extend");
        device.waitSeconds(2);
        assertNull(device.find("propPanel"));
        assertEquals(2, CueCatalog.propItem.extendCount);
    }

    @Test
    public void withEveryCueOwnedAWinStillFillsTheTableBar() {
        Device device = openLevel(1);
        // Every cue level is set to 2, which marks every cue owned, as the test's name says.
        // bonusPoints is compared 3 s after winView appears.
        Arrays.fill(LevelProgress.instance.stickLevels, 2);
        int before = LevelProgress.instance.bonusPoints;
        potBallOne(device);
        assertNotNull(device.find("winView"));
        device.waitSeconds(3);
        assertTrue(LevelProgress.instance.bonusPoints > before);
    }

    @Test
    public void aWinShowsTheResultAndNextOpensLevel2EvenAfterARestart() {
        Device device = openLevel(1);
        potBallOne(device);
        assertNotNull(device.find("winView"));
        device.tap("btn_next");
        device.waitSeconds(5);
        assertTrue(PoolGame.getInstance().getScreen() instanceof PagedScene);
        assertEquals("LEVEL 2", text(device, "level_text"));
        // A new Device relaunches over the same preferences. text_nunlock showing 2 therefore
        // proves the unlock was saved, not only held in memory.
        device = new Device(MainActivity.class);
        device.waitSeconds(4);
        assertEquals("2", text(device, "text_nunlock"));
    }

    @Test
    public void outOfShotsOffersRetryButNoVideoWithoutAnAd() {
        // Eight missed shots use up the eight that life_text showed. No video is ready with the
        // default ad layer, so continuePanel comes without btn_continue.
        Device device = openLevel(1);
        loseAllShots(device, 8);
        assertNotNull(device.find("continuePanel"));
        assertNull(device.find("btn_continue"));
        device.tap("btn_restart");
        device.waitSeconds(4);
        assertNull(device.find("continuePanel"));
        assertEquals("8", text(device, "life_text"));
    }

    /** The ads stand-in fills nothing; here every video and interstitial is ready and a video always rewards. */
    static class FilledAds implements PlatformServices.Ads {
        /**
         * This holds the places in the order they were shown. The retry test compares the whole
         * list, so any extra show fails it.
         */
        final List<String> shown = new ArrayList<>();
        public boolean isInterstitialReady() { return true; }
        public void showInterstitial(String place) { shown.add(place); }
        /**
         * afterAd runs at once inside the call, unlike Device.fillVideos, which posts the reward
         * to the render thread.
         */
        public void showInterstitial(String place, Runnable afterAd) { shown.add(place); if (afterAd != null) afterAd.run(); }
        public boolean isVideoReady(String place) { return true; }
        /**
         * The reward runs synchronously inside showVideo, so its effect is already in place when
         * btn_continue's handler returns.
         */
        public void showVideo(String place, Runnable onReward) { shown.add(place); onReward.run(); }
        public boolean isBannerShown() { return false; }
        public void setBannerVisible(boolean visible) { }
    }

    /** Weak shots aimed by a tap at table (300,300), away from ball 1. */
    static void loseAllShots(Device device, int shots) {
        // Each shot is a tap to aim, a drag of force_back 140 px up, then 3 s to settle. By the
        // potBallOne formula, table (300,300) gives screen x = 401 + 0.341(300 − 1090) ≈ 131.6 and
        // y = 905 + 0.341(300 − 2350) ≈ 206.
        for (int shot = 0; shot < shots; shot++) {
            device.tap(131, 206);
            device.waitSeconds(1);
            device.drag("force_back", 0, -140);
            device.waitSeconds(3);
        }
        // The extra 3 s after the last shot let the out-of-shots panel appear before the caller
        // looks for it.
        device.waitSeconds(3);
    }

    @Test
    public void aReadyVideoGivesThreeShotsAndAReadyInterstitialShowsBeforeTheRetry() {
        Device device = openLevel(1);
        // The instance is kept so its shown list can be checked at the end.
        FilledAds ads = new FilledAds();
        PoolGame.getInstance().screenManager.ads = ads;
        loseAllShots(device, 8);
        device.tap("btn_continue");
        device.waitSeconds(1);
        assertNull(device.find("continuePanel"));
        // The revival leaves currentSpeed at 3, the three shots of the test's name, and
        // loseAllShots(3) uses them up.
        assertEquals(3, GameState.instance.currentSpeed);
        loseAllShots(device, 3);
        device.tap("btn_restart");
        // A single frame, not a wait, so loadingADSView is checked right after the tap and before
        // the 2 s that follow.
        device.frame();
        assertNotNull(device.find("loadingADSView"));
        device.waitSeconds(2);
        assertEquals("8", text(device, "life_text"));
        // reviveVideo comes from the continue video and ads_failretry from the interstitial before
        // the retry, in that order.
        assertEquals(Arrays.asList("reviveVideo", "ads_failretry"), ads.shown);
    }

    @Test
    public void backPausesAndThePanelResumesSwitchesSoundAndGoesHome() {
        Device device = openLevel(1);
        // back opens exitgamePanel and btn_close dismisses it. button_menu then opens a panel
        // whose sound toggle swaps in no_sound and clears CueCatalog.instance.soundEnabled.
        device.back();
        device.waitSeconds(1);
        device.tap("btn_close");
        device.waitSeconds(1);
        assertNull(device.find("exitgamePanel"));
        device.tap("button_menu");
        device.waitSeconds(1);
        device.tap("sound");
        device.waitSeconds(0.5f);
        assertNotNull(device.find("no_sound"));
        assertTrue(!CueCatalog.instance.soundEnabled);
        device.tap("home");
        device.waitSeconds(4);
        assertTrue(PoolGame.getInstance().getScreen() instanceof PagedScene);
    }

    @Test
    public void winningLevel11RevealsTheDailyMode() {
        // After level 11 is won, btn_next shows calendar_lock, and the last child of the root,
        // drawn on top, must be a MainMenuPanel. calendar_unselect appears 4 s later.
        Device device = openLevel(11);
        potBallOne(device);
        device.tap("btn_next");
        device.waitSeconds(2.5f);
        assertNotNull(device.find("calendar_lock"));
        assertTrue(device.stage().getRoot().getChildren().peek() instanceof MainMenuPanel);
        device.waitSeconds(4);
        assertNotNull(device.find("calendar_unselect"));
    }

    @Test
    public void aSkullLevelOpensTheHardPanelAndPlays() {
        Device.saved("PGlevel", "tuto", 1);
        // With unlock at 20, the newest node is the skull node rather than back_nunlock.
        // PointerDaily_show is written as a boolean, through Device.saved(boolean).
        Device.saved("PGlevel", "unlock", 20);
        Device.saved("PGDailyLevel", "PointerDaily_show", false);
        Device device = new Device(MainActivity.class);
        device.waitSeconds(4);
        device.tap("skull_nunlock");
        device.waitSeconds(2);
        assertNotNull(device.find("playPanelSkull"));
        assertEquals("LEVEL 20", text(device, "level_text"));
        device.tap("btn_play");
        device.waitSeconds(3);
        assertEquals("Lv.20", text(device, "level_text"));
    }

    /** Level 59 (Levels/level5.txt): a shot along the table's x axis cuts ball 2 into a corner and the cue ball then
     * drives ball 3 into the other; the win's 10 table points fill the first table's bar (59 levels = 590 of 600). */
    @Test
    public void aTwoBallPotShowsACombo2AndFillingTheTableBarUnlocksTheNextTable() {
        // Both switches are saved before openLevel builds the Device.
        Device.saved("PGDailyLevel", "PointerDaily_show", false);
        Device.saved("PGSelectHitLevel", "showActivePoint", false);
        Device device = openLevel(59);
        device.tap(304, 786);
        device.waitSeconds(1);
        device.drag("force_back", 0, 0);
        // After 4.5 s both balls are down while the combo label is still showing, with alpha above
        // 0. The further 10 s let the win and the table bar's fill finish.
        device.waitSeconds(4.5f);
        assertEquals("2", text(device, "combo_show_text_number"));
        assertTrue(device.find("combo_show_text_number").getColor().a > 0);
        device.waitSeconds(10);
        assertNotNull(device.find("unlockBoardPanel"));
        assertNotNull(device.find("board1_1"));
    }
}
