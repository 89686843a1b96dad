/*
 * Static helpers that read the current date from the system clock and derive the day, month, year,
 * month length and first weekday, some for a month a given number of months back. Year and month
 * are obtained by formatting the current time with SimpleDateFormat patterns and parsing the text.
 * Stepping back is done one month at a time, with January wrapping to December.
 * firstWeekdayOfMonthsAgo combines yearMonthsAgo and monthsAgo, and daysInMonthsAgo repeats the
 * same walk inline. Each helper reads the clock separately, so results from several calls made
 * across a month boundary can disagree.
 */
package com.garrevio.club.pool.frame;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarUtil {

    /**
     * @param monthAgo 月数
     * @return n个月前那个月的天数
     */
    public static int daysInMonthsAgo(int monthAgo) {
        // Locale.US keeps the formatted digits ASCII so Integer.valueOf can parse them.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy", Locale.US);
        String sysTime = formatter.format(System.currentTimeMillis());
        int year = Integer.valueOf(sysTime);

        // Reusing the formatter with "M" gives the month as 1 to 12 without a leading zero.
        formatter.applyPattern("M");
        sysTime = formatter.format(System.currentTimeMillis());
        int mon = Integer.valueOf(sysTime);
        // Example: in March with monthAgo 4, the month steps to 2 and 1, then wraps to 12 with the
        // year decremented, then 11. Zero or a negative count leaves the current month.
        for (int i = 0; i < monthAgo; i++) {
            if (mon == 1) {
                year = year - 1;
                mon = 12;
            } else {
                mon = mon - 1;
            }
        }
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, hence mon - 1. getActualMaximum then gives that month's
        // length, such as 29 for February in a leap year.
        cal.set(year, mon - 1, 1);
        int le = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        return le;
    }

    /**
     * @return 当前日期
     */
    public static int currentDay() {//当前日期
        SimpleDateFormat formatter = new SimpleDateFormat("d", Locale.US);
        String sysTime = formatter.format(System.currentTimeMillis());
        int day = Integer.valueOf(sysTime);
        return day;
    }

    /**
     * @return 当前月份
     */
    public static int currentMonth() {//当前月份
        SimpleDateFormat formatter = new SimpleDateFormat("M", Locale.US);
        String sysTime = formatter.format(System.currentTimeMillis());
        int mon = Integer.valueOf(sysTime);
        return mon;
    }

    /**
     * @return 本月第一天是星期几
     */
    public static int firstWeekdayOfMonth() {//本月第一天是星期几
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        int day_of_week = cal.get(Calendar.DAY_OF_WEEK);

        if (day_of_week == 0) {
            day_of_week = 7;
        } else {
            day_of_week = cal.get(Calendar.DAY_OF_WEEK);
        }

        return day_of_week;
    }

    /**
     * @return 当前年
     */
    public static int currentYear() {//当前年
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy", Locale.US);
        String sysTime = formatter.format(System.currentTimeMillis());
        int year = Integer.valueOf(sysTime);
        return year;
    }

    /**
     * @return 下一个月
     */
    public static int nextMonth() {//下一个月
        SimpleDateFormat formatter = new SimpleDateFormat("M", Locale.US);
        String sysTime = formatter.format(System.currentTimeMillis());
        int mon = Integer.valueOf(sysTime);

        // Only the month number wraps here; no year is tracked.
        if (mon == 12) {
            mon = 1;
        } else {
            mon++;
        }
        return mon;
    }

    /**
     *
     * @param monAgo 月数
     * @return n个月前的月份
     */
    public static int monthsAgo(int monAgo) {//n个月前
        SimpleDateFormat formatter = new SimpleDateFormat("M", Locale.US);
        String sysTime = formatter.format(System.currentTimeMillis());
        int mon = Integer.valueOf(sysTime);

        // Same walk as yearMonthsAgo, but it keeps only the month.
        for (int i = 0; i < monAgo; i++) {
            if (mon == 1) {
                mon = 12;
            } else {
                mon = mon - 1;
            }
        }
        return mon;
    }

    //n个月前那个月第一天是星期几
    public static int firstWeekdayOfMonthsAgo(int monthAgo) {
        Calendar cal = Calendar.getInstance();
        // Year and month come from two separate clock reads through the helpers.
        cal.set(yearMonthsAgo(monthAgo), monthsAgo(monthAgo) - 1, 1);
        int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
        if (day_of_week == 0)
            day_of_week = 7;
        else
            day_of_week = cal.get(Calendar.DAY_OF_WEEK);
        return day_of_week;
    }

    /**
     * @return n个月前的年份
     */
    public static int yearMonthsAgo(int monthAgo) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy", Locale.US);
        String sysTime = formatter.format(System.currentTimeMillis());
        int year = Integer.valueOf(sysTime);
        formatter.applyPattern("M");
        sysTime = formatter.format(System.currentTimeMillis());
        int mon = Integer.valueOf(sysTime);

        for (int i = 0; i < monthAgo; i++) {
            if (mon == 1) {
                year = year - 1;
                mon = 12;
            } else {
                mon = mon - 1;
            }
        }
        return year;
    }

    /**
     * @return 本月最后一天
     */
    public static int lastDayOfMonth(){//本月最后一天
        Calendar last = Calendar.getInstance();
        last.set(Calendar.DAY_OF_MONTH, 1);
        // roll changes only the date field, so going back one day from the 1st wraps to the last
        // day of the same month. For example, April 1 becomes April 30, where add would move to
        // March 31.
        last.roll(Calendar.DATE, -1);
        int maxDate = last.get(Calendar.DATE);
        return maxDate;
    }
}
