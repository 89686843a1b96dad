/*
 * Calls MyReceiver.add on the Robolectric application and reads the scheduled alarms from
 * ShadowAlarmManager. It sorts their trigger times and checks eight evening alarms at fixed day
 * offsets from the first. cancelAll must then leave none scheduled.
 */
package com.garrevio.club.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The reminders: eight alarms at 19:00 on days 0, 1, 2, 3, 5, 7, 9 and 14 from today (from tomorrow after 19:00). */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
    @Test
    public void addSchedulesEightEveningAlarmsAndCancelAllRemovesThem() {
        Application context = RuntimeEnvironment.getApplication();
        MyReceiver.add(context);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        List<Long> times = new ArrayList<>();
        // Only trigger times are kept; sorting them ascending lines them up with the days array,
        // so the earliest is day 0.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) times.add(alarm.getTriggerAtMs());
        times.sort(null);
        assertEquals(8, times.size());
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(times.get(0));
        assertEquals(19, first.get(Calendar.HOUR_OF_DAY));
        // The first alarm must be in the future, which is why it falls tomorrow once 19:00 has
        // passed.
        assertTrue(times.get(0) > System.currentTimeMillis());
        int[] days = {0, 1, 2, 3, 5, 7, 9, 14};
        for (int i = 0; i < 8; i++) {
            // Adding calendar days rolls over month ends: a first alarm on day 28 of a 30-day
            // month plus 5 lands on day 3 of the next.
            Calendar expected = (Calendar) first.clone();
            expected.add(Calendar.DAY_OF_MONTH, days[i]);
            assertEquals(expected.getTimeInMillis(), (long) times.get(i));
        }
        // Every alarm add made must be removed, leaving the shadow's list empty.
        MyReceiver.cancelAll(context);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
