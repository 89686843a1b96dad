/*
 * Schedules and cancels the eight reminder alarms that fire MyReceiver26. add() starts from a
 * midnight given by todayZero() and sets one wall-clock alarm at 19:00 for each entry of days,
 * that many days later. Each alarm's request code and "id" extra equal its index. cancelAll()
 * clears the app's notifications and cancels those alarms by rebuilding intents that match them.
 */
package com.garrevio.club.pool;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class MyReceiver {
    /**
     * Day offsets from the base midnight, one alarm each; the last is 14 days out. Example:
     * days[4] = 5 gives 5 * 24 + 19 = 139 hours after the base.
     */
    static int[] days = new int[]{0, 1, 2, 3, 5, 7, 9, 14};

    public static void add(Context context) {
        long todayZero = todayZero();
        AlarmManager systemService = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (systemService != null) {
            // The bound 7 must stay in step with the eight entries of days and with cancelAll's
            // loop.
            for (int i = 0; i <= 7; i++) {
                long time = todayZero + (days[i] * 24L + 19) * 60 * 60 * 1000;
                System.out.println("reveiver : " + new Date(time));
                Intent intent = new Intent(context, MyReceiver26.class).setAction(MainActivity.class.getName());
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.putExtra("id", i);
                // Request code i keeps the eight alarms apart; UPDATE_CURRENT replaces the extras
                // of an existing one, and setting the same PendingIntent again replaces its
                // earlier alarm.
                PendingIntent broadcast = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // RTC fires by wall-clock time and does not wake a sleeping device; delivery waits
                // until it wakes.
                systemService.set(AlarmManager.RTC, time, broadcast);
                Log.i("Notification", "send notify id=" + i + "  Notification Time : " + new Date(time));

            }
        }
    }


    // 当天零点；19 点以后取次日零点
    static long todayZero() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(System.currentTimeMillis()));
        // Because the base moves to tomorrow from 19:00 on, the days[0] alarm is always ahead: at
        // 18:30 it is today at 19:00, at 19:10 it is tomorrow at 19:00.
        if (cal.get(Calendar.HOUR_OF_DAY) >= 19) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime().getTime();
    }

    public static void cancelAll(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        AlarmManager systemService = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i <= 7; i++) {
            // Intent matching ignores extras and flags, so a rebuilt intent with the same
            // receiver, action and request code cancels the alarm set by add().
            systemService.cancel(makePendingIntent(context, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            Log.i("Notification", "cancel notify id=" + i);
        }
    }

    public static PendingIntent makePendingIntent(Context context, int id, int flags) {
        return PendingIntent.getBroadcast(context, id, new Intent(context, MyReceiver26.class).setAction(MainActivity.class.getName()).putExtra("id", id), flags);
    }
}
