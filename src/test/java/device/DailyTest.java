/*
 * Plays the daily challenge through Device and MenuTest.start. Dates are taken from the host
 * clock, so the preference keys and the calendar cell match today. Keys are built from TODAY as
 * year-month-day without padding, and openDaily saves today's level before the game starts.
 * playToday then walks the calendar to the current month and opens today's level. shoot converts
 * table coordinates into screen pixels through the board actor, so the tests aim by table point.
 */
package device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.garrevio.club.pool.PoolGame;

import app.game.GameScreen2;
import app.game.PagedScene;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The daily challenge from page 0: the calendar, a day's level lost, revived and won, the cup, the pause panel. */
@RunWith(RobolectricTestRunner.class)
public class DailyTest {
    static final LocalDate TODAY = LocalDate.now();
    /**
     * On the seventh of the month this is dayView4_7.
     */
    static final String CELL = "dayView4_" + TODAY.getDayOfMonth();

    /** A player with the daily tab open (12 levels, prop tutorial done), today's level 1 drawn (Levels/score/score1.txt, target 10). */
    static Device openDaily() {
        Device.saved("PGlevel", "showTutorial", 1);
        // Month and day are unpadded, so the seventh day of the third month gives a key ending in
        // -3-7.
        Device.saved("PGDailyLevel", "LV_" + TODAY.getYear() + "-" + TODAY.getMonthValue() + "-" + TODAY.getDayOfMonth(), 1);
        // The 12 open levels are the ones the doc comment names. group_daily then switches to the
        // daily tab.
        Device device = MenuTest.start(12, true);
        device.tap("group_daily");
        device.waitSeconds(1);
        return device;
    }

    static String text(Device device, String name) {
        return ((Label) device.find(name)).getText().toString();
    }

    /** From page 0: the current month (four taps on the arrow from the first visit's month), today, Play, the hint closed. */
    static Device playToday() {
        Device device = openDaily();
        // Each tap on right_bright gets half a second to move the page. The first test shows that
        // a single tap from the first visit's month lands on TODAY minus three months, so four
        // taps reach today's month.
        for (int i = 0; i < 4; i++) {
            device.tap("right_bright");
            device.waitSeconds(0.5f);
        }
        device.tap(CELL);
        // btn_play is tapped twice: the first opens the level from the calendar, and the second, 2
        // s later, closes the hint.
        device.tap("btn_play");
        device.waitSeconds(2);
        device.tap("btn_play");
        device.waitSeconds(1);
        return device;
    }

    /** Aims at table point (x, y) with a tap on the table, then shoots with a pull on the power bar. */
    static void shoot(Device device, float x, float y, float pull) {
        Actor board = device.find("board");
        // Table units are scaled by the board's size against 2870 by 1610, then mapped to stage
        // and screen pixels. On a board 1435 wide, for example, table x 1738 becomes local x 869.
        Vector2 p = board.localToStageCoordinates(new Vector2(x * board.getWidth() / 2870f, y * board.getHeight() / 1610f));
        device.stage().stageToScreenCoordinates(p);
        device.tap(p.x, p.y);
        device.waitSeconds(1);
        // pull is the screen-pixel dy of the drag, with y down: 0 presses in place and 60 pulls
        // down.
        device.drag("force_back", 0, pull);
        device.waitSeconds(10);
    }

    @Test
    public void theCalendarBrowsesMonthsShowsTheRulesAndTheCupsAndPastDaysWaitForAVideo() {
        Device device = openDaily();
        // The first month label is kept so the left arrow can be checked to bring it back.
        // btn_play_adLoading is present before any video fills, and Play leaves the game on the
        // PagedScene.
        String first = text(device, "dateTxt");
        assertNotNull(device.find("btn_play_adLoading"));
        device.tap("right_bright");
        device.waitSeconds(0.5f);
        assertEquals(app.game2.DailyLevelData.getMonthName(TODAY.minusMonths(3).getMonthValue()) + " " + TODAY.minusMonths(3).getYear(), text(device, "dateTxt"));
        device.tap("left_bright");
        device.waitSeconds(0.5f);
        assertEquals(first, text(device, "dateTxt"));
        device.tap("btn_play");
        device.waitSeconds(1);
        assertTrue(PoolGame.getInstance().getScreen() instanceof PagedScene);
        device.tap("btn_detail");
        device.waitSeconds(1);
        device.drag("group_describe0", -300, 0);
        device.waitSeconds(1);
        assertNotNull(device.find("point_bright2"));
        device.tap("btn_close");
        device.waitSeconds(1);
        assertNull(device.find("dailyDetailPanel"));
        // In y-down pixels this is screen point (48, 924), 356 pixels above the bottom of the
        // 1280-pixel screen.
        device.tap(48, 1280 - 356);
        device.waitSeconds(1);
        assertNotNull(device.find("cupsShowPanel"));
    }

    @Test
    public void aMissOffersARevivalByVideoOrARetryAndAPotWinsTheDayItsCoinAndTheMonthsFirstCup() {
        // saved counts only days other than today, so exactly nine PS_ keys are written whatever
        // today's day number is. On the first of the month, days 2 to 10 are used.
        for (int day = 1, saved = 0; saved < 9; day++) {
            if (day != TODAY.getDayOfMonth()) {
                Device.saved("PGDailyLevel", "PS_" + TODAY.getYear() + "-" + TODAY.getMonthValue() + "-" + day, 1);
                saved++;
            }
        }
        Device device = playToday();
        // A tap at table (700,1500) with no pull misses. continueDailyPanel appears, and
        // btn_continue shows only after fillVideos.
        shoot(device, 700, 1500, 0);
        assertNotNull(device.find("continueDailyPanel"));
        assertNull(device.find("btn_continue"));
        device.fillVideos();
        device.waitSeconds(1);
        device.tap("btn_continue");
        device.waitSeconds(3);
        assertNull(device.find("continueDailyPanel"));
        assertEquals("1", text(device, "life_text"));
        shoot(device, 700, 1500, 0);
        device.tap("btn_restart");
        device.waitSeconds(3);
        assertNull(device.find("continueDailyPanel"));
        // A pull of 60 toward table (1738,752) wins the day. The day count is read 6 s later, and
        // the cup panel 5 s after that.
        shoot(device, 1738, 752, 60);
        device.waitSeconds(6);
        assertEquals("9/" + TODAY.lengthOfMonth(), text(device, "dayNumTxt"));
        device.waitSeconds(5);
        assertNotNull(device.find("unlockCupPanel"));
        device.waitSeconds(2);
        device.tap("tap_here");
        device.waitSeconds(2);
        // tap_here returns to page 0 of the PagedScene, where today's cell now shows goldCoin.
        assertEquals(0, ((PagedScene) PoolGame.getInstance().getScreen()).currentPage);
        assertTrue(((com.badlogic.gdx.scenes.scene2d.Group) device.find(CELL)).findActor("goldCoin").isVisible());
    }

    @Test
    public void thePausePanelResumesSwitchesSoundRetriesAndGoesHome() {
        Device device = playToday();
        // Here back opens exitgamePanel, which carries the sound toggle. btn_refresh reloads
        // GameScreen2 with the panel closed, and home returns to page 0.
        device.back();
        device.waitSeconds(1);
        assertNotNull(device.find("exitgamePanel"));
        device.tap("sound");
        device.waitSeconds(0.5f);
        assertNotNull(device.find("no_sound"));
        device.tap("btn_close");
        device.waitSeconds(1);
        assertNull(device.find("exitgamePanel"));
        device.tap("button_menu");
        device.waitSeconds(1);
        device.tap("btn_refresh");
        device.waitSeconds(2);
        assertTrue(PoolGame.getInstance().getScreen() instanceof GameScreen2);
        assertNull(device.find("exitgamePanel"));
        device.tap("button_menu");
        device.waitSeconds(1);
        device.tap("home");
        device.waitSeconds(2);
        assertEquals(0, ((PagedScene) PoolGame.getInstance().getScreen()).currentPage);
    }
}
