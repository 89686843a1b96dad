/*
 * Broadcast receiver that builds reminder text from fixed message arrays decorated with emoji code
 * points and posts it the same way MyReceiver26 does. The "id" extra picks the source: ids 0 and 1
 * share the static pool1, so the second message differs from the first; ids 2 and 3 share pool2;
 * ids 4 and 5 draw from text3 and text4. The id also becomes the notification id, and the static
 * pools last only as long as the process.
 */
package com.garrevio.club.pool;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.math.MathUtils;

public class MyReceiver27 extends BroadcastReceiver {
    String channelName = "BilliardsClub";
    String channelID = "billiardsclub_01";

    String ColorStr = "#53c95b";

    /**
     * Places a code point among spaces by mode: 0 none, 1 after, 2 on both sides, 3 before. Any
     * other mode returns an empty string, which drops the emoji too.
     */
    public static String Up(int code, int space) {
        String emoji = String.valueOf(Character.toChars(code));
        if (space == 0) {
            return emoji;
        } else if (space == 1) {
            return emoji + " ";
        } else if (space == 2) {
            return " " + emoji + " ";
        } else if (space == 3) {
            return " " + emoji;
        }
        return "";
    }


    /**
     * Static initializers call Up() at class load; mode 1 is used at the start of a message, 3 at
     * the end and 2 in the middle.
     */
    public static String[] text1 = new String[]{
            Up(0x1F514, 1) + "New levels are available now!"
            , Up(0x1F9D0, 1) + "Come try the latest levels!"
            , Up(0x1F632, 1) + "Are you the 1% to pass this levels?"
            , "Take your time and play" + Up(0x1F3B1, 2) + "for a while!"
            , Up(0x1F4AA, 1) + "Try it again. You will beat this level!"
            , "Time to have a rest" + Up(0x1F3B1, 3) + Up(0x1F3B1, 3) + Up(0x1F3B1, 3)
    };

    /**
     * Assigned only by id 0, and pool2 only by id 2; ids 1 and 3 read them and rely on those ids
     * having run earlier in the same process.
     */
    static Array<String> pool1;

    static Array<String> pool2;

    static String[] text2 = new String[]{
            "Today's Daily Challenge is ready!" + Up(0x2694, 2) + "Play Now!" + Up(0x2694, 3)
            , "A new Daily Challenge" + Up(0x1F5D3, 2) + "is waiting for you!"
            , "The new Daily Level is here! Just try it!" + Up(0x270C, 3)
            , "Try new levels and get awards!" + Up(0x1F389, 3)
            , Up(0x1F928, 1) + "Haven't got a trophy yet this month"
            , "Today's medal" + Up(0x1F3C5, 2) + "is going to reset soon"
            , "Come and collect monthly trophies!" + Up(0x1F3C6, 3)
            , Up(0x1F50E, 1) + "Can you solve the Daily Level of today?"
            , Up(0x1F6A9, 1) + "A new country is going to be unlocked!"
            , "Only a few more EXP to unlock a new country" + Up(0x1F6A9, 3)
            , "A new cue is waiting for you!"
            , "Only a few more EXP to unlock a new cue" + Up(0x1F3B1, 3)
            , "New mode is arriving!"
            , "Only a few more EXP to unlock a new mode" + Up(0x1F977, 3)
    };

    static String[] text3 = new String[]{
            Up(0x1F389, 1) + Up(0x1F389, 1) + Up(0x1F389, 1) + "Your gift awaits. Open your game to collect it!",
            Up(0x1F381, 1) + "Welcome back!" + Up(0x1F381, 2) + "Here's a gift for you.",
            "A special" + Up(0x1F389, 2) + "awaits!",
            "Remember to grab your gift!" + Up(0x1F389, 3)
    };


    static String[] text4 = new String[]{
            Up(0x1F38A, 1) + "Ad free for the next 24 hours!" + Up(0x1F38A, 3)
            , Up(0x1F6AB, 1) + "Ad free, only today!"
            , Up(0x1F3B1, 1) + "No ads today, why not play?" + Up(0x1F929, 3)
    };


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);//获取通知管理器

            String title = context.getResources().getString(MenuIds.menuLayout);

            int id = intent.getIntExtra("id", 0);

            // Stays empty for ids outside 0 to 5, and a notification with no text is still posted.
            String content = "";
            if (id == 0) {
                // A fresh pool of all six messages; removing the pick leaves id 1 to choose among
                // the other five.
                pool1 = new Array<>(text1);
                content = pool1.random();
                // removeValue with identity false compares by equals and removes the first match.
                pool1.removeValue(content, false);
            } else if (id == 1) {
                content = pool1.random();
                pool1.removeValue(content, false);
            } else if (id == 2) {
                pool2 = new Array<>(text2);
                content = pool2.random();
                pool2.removeValue(content, false);
            } else if (id == 3) {
                // Picks from what id 2 left, so it differs from id 2's message; nothing is removed
                // here.
                content = pool2.random();
            } else if (id == 4) {
                // Uniform pick over all four gift messages; text4 below works the same way over
                // three.
                content = text3[MathUtils.random(0, text3.length - 1)];
            } else if (id == 5) {
                content = text4[MathUtils.random(0, text4.length - 1)];
            }

            Intent i = new Intent(context, MainActivity.class);

            Bitmap bitmap = null;
            PendingIntent contentIntent;
            int icon;
            contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            icon = LayoutIds.mainLayout;
            bitmap = getBitmapFromDrawable(context.getApplicationInfo().loadIcon(context.getPackageManager()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//适配8.0
                SetupHolderF.setup();
                NotificationChannel notificationChannel = ChannelFactory.createChannel(this.channelID
                        , this.channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);//创建通知渠道，传入通知渠道对象
                SetupHolderG.prepare();
                Notification.Builder b = BuilderFactory.createBuilder(context, this.channelID);
                b.setSmallIcon(icon)
                        .setLargeIcon(bitmap).setContentIntent(contentIntent)
                        .setContentTitle(title).setContentText(content)
                        .setColor(Color.parseColor(this.ColorStr))
                        .setAutoCancel(true);
                // The notification id equals the alarm id, so a repeated id replaces its earlier
                // notification.
                notificationManager.notify(id, b.build());
                Log.i("Notification", "onReceive" + content);
            } else {
                NotificationCompat.Builder nb = new NotificationCompat.Builder(context, this.channelID);
                nb.setSmallIcon(icon).setLargeIcon(bitmap).setContentIntent(contentIntent).setContentTitle(title).setContentText(content).setColor(Color.parseColor(this.ColorStr)).setAutoCancel(true);
                notificationManager.notify(id, nb.build());
                Log.i("Notification", "onReceive" + content);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Same conversion as in MyReceiver26: a BitmapDrawable's own bitmap, otherwise a fresh
     * ARGB_8888 bitmap at intrinsic size, which throws when that size is not positive.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }


}
