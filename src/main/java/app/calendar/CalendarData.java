package app.calendar;

import com.badlogic.gdx.utils.IntArray;

/**
 * One month of the daily challenge calendar; DailyLevelData fills it.
 */
public class CalendarData {
    public int year;
    /**
     * 1 to 12.
     */
    public int month;
    /**
     * "January" to "December"; also the name of the month's cup pictures and layout group.
     */
    public String monthName;
    public int dayCount;
    /**
     * Weekday of the 1st, the number of blank cells before it in the grid.
     */
    public int firstWeekday;
    /**
     * Position in DailyLevelData.months, oldest first.
     */
    public int index;
    /**
     * 1 for the current month, 0 for a past one.
     */
    public int current;
    /**
     * Level of each day, day 1 first.
     */
    public IntArray levels;
    /**
     * Play state of each day, day 1 first; 0 means not completed, 1 won later (copper coin), 2 won on the day (gold coin).
     */
    public IntArray states;
    /**
     * Number of days whose state is not 0.
     */
    public int completedCount;
    /**
     * Coin reward of each day, day 1 first; no day carries a reward unless one is set.
     */
    public IntArray rewards = new IntArray(new int[31]);
}
