/*
 * Starts the app through Device on MainActivity, then gives the last day of last month a level and
 * scores it twice. It scores today's cell once, then re-inits DailyLevelData and checks what was
 * saved. months index 3 is last month and index 4 is the current month, which the asserts rely on.
 */
package app.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garrevio.club.pool.MainActivity;
import com.garrevio.club.pool.PoolGame;

import app.calendar.CalendarData;
import app.calendar2.DayCellView;
import device.Device;

import java.time.LocalDate;
import java.time.YearMonth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The daily rule: a day's level is drawn once and kept out of the pool; a won day is done for good, on its own side of a month's end. */
@RunWith(RobolectricTestRunner.class)
public class DailyLevelDataTest {
    @Test
    public void theLastDayOfLastMonthKeepsItsLevelAndItsDoneStateApartFromTheFirstOfThisMonth() {
        // Gives the activity four seconds to start before DailyLevelData.instance is read.
        new Device(MainActivity.class).waitSeconds(4);
        DailyLevelData data = DailyLevelData.instance;
        YearMonth last = YearMonth.now().minusMonths(1);
        CalendarData lastMonth = data.months.get(3);
        // Year and month are compared as one number, year * 100 + month, so month 3 of year Y
        // gives Y * 100 + 3.
        assertEquals(last.getYear() * 100 + last.getMonthValue(), lastMonth.year * 100 + lastMonth.month);
        assertEquals(last.lengthOfMonth(), lastMonth.dayCount);
        int day = last.lengthOfMonth();
        DayCellView cell = new DayCellView(lastMonth, day, -1, 0);
        cell.setLevel(data.createLevel(cell.getId()));
        PoolGame.getInstance().dailyDay = cell;
        // The first score for the day is 3 and the repeat is 1, so the second call must see the
        // day as already played.
        assertEquals(3, data.getPlayStars());
        assertEquals(1, data.getPlayStars());

        int today = LocalDate.now().getDayOfMonth();
        PoolGame.getInstance().dailyDay = new DayCellView(data.months.get(4), today, today, 1);
        assertEquals(4, data.getPlayStars());

        // The new instance must find everything from saved state. That means the same level at
        // index day - 1, kept out of unlockedLevels, and state 1 for last month's day.
        // completedCount must be 1 both in the months list and under the unpadded "year-month"
        // key, such as "Y-3".
        DailyLevelData.init();
        DailyLevelData next = DailyLevelData.instance;
        assertEquals(cell.getLevel(), next.months.get(3).levels.get(day - 1));
        assertFalse(next.unlockedLevels.contains(cell.getLevel()));
        assertEquals(1, next.months.get(3).states.get(day - 1));
        assertEquals(1, next.months.get(3).completedCount);
        assertEquals(1, next.monthIndex.get(last.getYear() + "-" + last.getMonthValue()).completedCount);
        assertEquals(2, next.months.get(4).states.get(today - 1));
        // Day 1 of this month reads 2 only when today is the 1st, the same cell that was just
        // scored; otherwise it stays 0.
        assertEquals(today == 1 ? 2 : 0, next.months.get(4).states.get(0));
    }
}
