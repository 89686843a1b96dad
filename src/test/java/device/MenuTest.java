package device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.garrevio.club.pool.MainActivity;
import com.garrevio.club.pool.PoolGame;

import app.game.PagedScene;
import app.game2.LevelProgress;
import app.game2.SoundPaths;
import audio.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The paged menu, BACK on it, the level map's navigation, its top menu and the rate flow. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /** A returning player with this many levels unlocked, the tab reveals already seen (revealed) or not. */
    static Device start(int unlocked, boolean revealed) {
        // The tutorial flag and both unlock counts are written before the Device is built, because
        // the game reads saved data as it starts; the player then begins past the tutorial with
        // this many levels open.
        Device.saved("PGlevel", "tuto", 1);
        Device.saved("PGlevel", "unlock", unlocked);
        Device.saved("PGlevel", "nunlock", unlocked);
        // With revealed true, the daily and events tab pointers are marked as already shown, so
        // their reveal animations don't run; the locked-tab test passes false to watch
        // calendar_lock disappear.
        if (revealed) Device.saved("PGDailyLevel", "PointerDaily_show", false);
        if (revealed) Device.saved("PGSelectHitLevel", "showActivePoint", false);
        Device device = new Device(MainActivity.class);
        // Allows up to 600 frames (10 s at the 60 frames per second that IntroTest's within
        // assumes) for the paged scene to take over; if it never does, the loop just ends and
        // page() then fails on its cast.
        for (int i = 0; i < 600 && !(PoolGame.getInstance().getScreen() instanceof PagedScene); i++) device.frame();
        device.waitSeconds(0.5f);
        return device;
    }

    /**
     * Casts the current screen, so it works only after start has reached the PagedScene; as the
     * tab tests show, 0 is daily, 1 is the map and 2 is events.
     */
    static int page() {
        return ((PagedScene) PoolGame.getInstance().getScreen()).currentPage;
    }

    @Test
    public void swipesAndTabsMoveBetweenTheThreePages() {
        Device device = start(40, true);
        assertEquals(1, page());
        // A right-to-left swipe moves from the map (1) to events (2); the left-to-right swipe
        // later starts from daily (0) and stays there, as no page lies to its left.
        device.drag(600, 640, 100, 640);
        device.waitSeconds(1);
        assertEquals(2, page());
        assertNotNull(device.find("eventsView"));
        assertNotNull(device.find("group_eventSelect"));
        device.tap("group_daily");
        device.waitSeconds(1);
        assertEquals(0, page());
        assertNotNull(device.find("dailyView"));
        device.drag(100, 640, 600, 640);
        device.waitSeconds(1);
        assertEquals(0, page());
        device.tap("group_map");
        device.waitSeconds(1);
        assertEquals(1, page());
        assertNull(device.find("eventsView"));
    }

    @Test
    public void lockedTabsShowTheirTagAndStayLockedUntilTheReveal() {
        // With 11 levels open, the events tab shows its unlock tag and a swipe toward daily keeps
        // the map on page 1; with 12, calendar_lock shows and then leaves within 5 s, after which
        // the daily tab opens.
        Device device = start(11, false);
        device.tap("group_event");
        device.waitSeconds(0.5f);
        assertEquals("Unlock at LEVEL 34", ((Group) device.find("group_eventTag")).<Label>findActor("tag_txt").getText().toString());
        assertTrue(device.find("group_eventTag").getColor().a > 0.9f);
        device.drag(100, 640, 600, 640);
        device.waitSeconds(1);
        assertEquals(1, page());

        device = start(12, false);
        assertNotNull(device.find("calendar_lock"));
        device.waitSeconds(5);
        assertNull(device.find("calendar_lock"));
        device.tap("group_daily");
        device.waitSeconds(1);
        assertEquals(0, page());
    }

    @Test
    public void backClosesThePopupThenTheDrawerThenAsksBeforeQuitting() {
        // BACK closes the rate panel first, then the country drawer, and only then opens the exit
        // panel; No and close both dismiss it, and Yes finishes the activity.
        Device device = start(1, false);
        device.tap("button_menu");
        device.waitSeconds(0.5f);
        device.tap("button_rate");
        device.waitSeconds(1);
        device.back();
        device.waitSeconds(1);
        assertNull(device.find("ratePanel"));
        device.tap("group_buttonPage");
        device.waitSeconds(1);
        device.back();
        device.waitSeconds(1);
        assertNull(device.find("countryGroup0"));
        assertNull(device.find("exitPanel"));
        device.back();
        device.waitSeconds(1);
        assertEquals("Are you sure to leave?", ((Label) device.find("text_label")).getText().toString());
        device.tap("btn_no");
        device.waitSeconds(1);
        assertNull(device.find("exitPanel"));
        device.back();
        device.waitSeconds(1);
        device.tap("btn_close");
        device.waitSeconds(1);
        assertNull(device.find("exitPanel"));
        device.back();
        device.waitSeconds(1);
        device.tap("btn_yes");
        // One frame lets the Yes handler run before the activity's finishing state is checked.
        device.frame();
        assertTrue(device.app.isFinishing());
    }

    @Test
    public void theMapReturnsToTheCurrentLevelAndScrollsToACountryFromTheDrawer() {
        Device device = start(40, true);
        assertNotNull(device.find("levelView39"));
        // Two upward drags scroll the map far enough that the current level's view, levelView39,
        // leaves the scene; location_top then scrolls back to it.
        device.drag(360, 1000, 360, 300);
        device.drag(360, 1000, 360, 300);
        device.waitSeconds(1);
        assertNull(device.find("levelView39"));
        device.tap("location_top");
        device.waitSeconds(1);
        assertNotNull(device.find("levelView39"));
        device.tap("group_buttonPage");
        device.waitSeconds(1);
        assertEquals("Canada", ((Group) device.find("countryGroup1")).<Label>findActor("text_country").getText().toString());
        assertNotNull(((Group) device.find("countryGroup2")).findActor("lock"));
        device.tap("countryGroup0");
        device.waitSeconds(1);
        assertNull(device.find("levelView39"));
        assertNotNull(device.find("countryView0"));
    }

    @Test
    public void theTopMenuSwitchesTheMusicAndOpensTheRateFlow() {
        Device device = start(1, false);
        // The music is taken from the shared asset manager, so its playing state can be checked
        // right after each toggle without waiting.
        Music bgm = AudioManager.assets.get(SoundPaths.bgmSound, Music.class);
        assertTrue(bgm.isPlaying());
        device.tap("button_menu");
        device.waitSeconds(0.5f);
        device.tap("button_musicon");
        assertFalse(bgm.isPlaying());
        device.tap("button_musicoff");
        assertTrue(bgm.isPlaying());

        device.tap("button_rate");
        device.waitSeconds(1);
        // Not-really followed by OK closes the rate flow without rating. Love followed by submit
        // sets rateShowed to 1, opens the store link built from the package name and removes the
        // rate button from the menu.
        device.tap("btn_not");
        device.waitSeconds(1);
        device.tap("btn_ok");
        device.waitSeconds(1);
        assertNull(device.find("ratePaneln"));
        device.tap("button_rate");
        device.waitSeconds(1);
        device.tap("btn_love");
        device.waitSeconds(1);
        device.tap("btn_submit");
        device.waitSeconds(1);
        assertEquals(1, LevelProgress.instance.rateShowed);
        assertEquals("market://details?id=" + device.app.getPackageName(),
                shadowOf(device.app).getNextStartedActivity().getDataString());
        device.tap("button_menu");
        device.waitSeconds(0.5f);
        assertNull(device.find("button_rate"));
    }

    /** Level 14 (a one-shot pot) won from its Play panel, Next back to the map, daily tab already revealed. */
    static Device winLevel14() {
        // Marks the daily pointer as seen before level 14 opens, so the daily reveal is not
        // pending when Next returns to the map.
        Device.saved("PGDailyLevel", "PointerDaily_show", false);
        Device device = CampaignTest.openLevel(14);
        CampaignTest.potBallOne(device);
        device.tap("btn_next");
        // Six seconds covers the return to the map and the rating prompt's arrival.
        device.waitSeconds(6);
        assertEquals("Do you enjoy the Billiards Club?", CampaignTest.text(device, "text_label"));
        return device;
    }

    @Test
    public void winningLevel14AsksForARatingAndLoveOpensTheStoreThenTheHint() {
        Device device = winLevel14();
        device.tap("btn_love");
        device.waitSeconds(1);
        assertNull(device.find("ratePanel"));
        assertNull(device.find("ratePanely"));
        assertEquals("market://details?id=" + device.app.getPackageName(),
                shadowOf(device.app).getNextStartedActivity().getDataString());
        assertNotNull(device.find("firstFinishHintPanel"));
    }

    @Test
    public void notReallyAfterLevel14ThanksOpensNoStoreThenTheHint() {
        Device device = winLevel14();
        device.tap("btn_not");
        device.waitSeconds(1);
        assertTrue(CampaignTest.text(device, "text_label").startsWith("Thank for feedback!"));
        device.tap("btn_ok");
        device.waitSeconds(1);
        assertNull(shadowOf(device.app).getNextStartedActivity());
        assertNotNull(device.find("firstFinishHintPanel"));
    }

    @Test
    public void soundSwitchedOffStaysOffAfterARestart() {
        Device device = start(1, false);
        device.tap("button_menu");
        device.waitSeconds(0.5f);
        device.tap("button_soundon");
        device.background();

        device = new Device(MainActivity.class);
        device.waitSeconds(4);
        assertFalse(AudioManager.instance.soundEnabled);
        device.tap("button_menu");
        device.waitSeconds(0.5f);
        assertNotNull(device.find("button_soundoff"));
        assertNull(device.find("button_soundon"));
    }
}
