package com.garrevio.club.pool.frame;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/** The daily calendar steps back month by month; going back past January wraps to December of the year before. */
public class CalendarUtilTest {
    @Test
    public void steppingBackPastJanuaryLandsInDecemberOfTheYearBefore() {
        int back = CalendarUtil.currentMonth();
        assertEquals(12, CalendarUtil.monthsAgo(back));
        assertEquals(CalendarUtil.currentYear() - 1, CalendarUtil.yearMonthsAgo(back));
        assertEquals(31, CalendarUtil.daysInMonthsAgo(back));
        Calendar december = Calendar.getInstance();
        december.set(CalendarUtil.currentYear() - 1, Calendar.DECEMBER, 1);
        assertEquals(december.get(Calendar.DAY_OF_WEEK), CalendarUtil.firstWeekdayOfMonthsAgo(back));
        assertEquals(CalendarUtil.currentMonth(), CalendarUtil.monthsAgo(0));
    }
}
