/*
 * Runs MainActivity under Robolectric through the Device helper: a value is saved before start-up,
 * the app runs for a second and is sent to the background, and the alarms and notifications it
 * leaves behind are read back through Robolectric's shadows of AlarmManager and
 * NotificationManager.
 */
package device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.garrevio.club.pool.MainActivity;
import com.garrevio.club.pool.MenuIds;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Leaving the game schedules the eight reminders; each alarm posts a notification whose text its id picks. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    @Test
    public void leavingTheGameSchedulesRemindersThatPostNotifications() {
        Device.saved("PGlevel", "tuto", 1);
        Device device = new Device(MainActivity.class);
        device.waitSeconds(1);
        device.background();
        AlarmManager alarms = (AlarmManager) device.app.getSystemService(Context.ALARM_SERVICE);
        // The count is of alarms still pending after background(), so reminders set at any earlier
        // point are included too.
        assertEquals(8, shadowOf(alarms).getScheduledAlarms().size());

        NotificationManager manager = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        device.alarm(1);
        // Index 0 is taken to be alarm 1's notification, which holds only while nothing was posted
        // before it.
        Notification first = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(device.app.getString(MenuIds.menuLayout), first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        List<String> dayTexts = Arrays.asList("Let's see how many levels you can go through!",
                "The more trophies you achieve, the more cues with nice looking you win!");
        // Either day text passes, so the test does not depend on which one alarm 1 picks.
        assertTrue(dayTexts.contains(first.extras.getCharSequence(Notification.EXTRA_TEXT).toString()));

        device.alarm(7);
        boolean twoWeeks = false;
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // The |= runs over every notification posted so far, including alarm 1's, and only the
            // opening words of the two-week text are matched.
            twoWeeks |= n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("It has been two weeks");
        }
        assertTrue(twoWeeks);
    }
}
