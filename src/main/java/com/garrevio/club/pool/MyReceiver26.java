/*
 * Broadcast receiver that posts one reminder notification for each alarm from MyReceiver. The "id"
 * extra picks the message and is also the notification id, so each alarm index replaces only its
 * own earlier notification. Tapping the notification opens MainActivity, and the app icon becomes
 * the large icon. On API 26 and above a channel is created and the platform builder is used; below
 * that, the compat builder.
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

import com.badlogic.gdx.math.MathUtils;

public class MyReceiver26 extends BroadcastReceiver {
    String channelName = "BilliardsClub";
    String channelID = "billiardsclub_01";

    String ColorStr = "#53c95b";

    static String[] text1 = new String[]{"Come on, we are looking forward to witness your great performance once again!",
            "Have you shot all the object balls into pockets?"};

    static String[] text2 = new String[]{"Let's see how many levels you can go through!",
            "The more trophies you achieve, the more cues with nice looking you win!"};

    static  String text3 = "It has been two weeks since we met last time! Our billiards really miss your excellent skills!";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);//获取通知管理器

            // The title comes from the string resource id held in MenuIds.menuLayout.
            String title = context.getResources().getString(MenuIds.menuLayout);


            // One index, 0 or 1, is picked up front and reused for text2, so both arrays must keep
            // the same length.
            int randomIndex = MathUtils.random(0, text1.length - 1);
            String content = text1[randomIndex];

            int id = intent.getIntExtra("id", 0);
            // Ids 1 to 6 get text2 and 7 gets text3; 0 and any other value keep the text1 pick.
            if (id >= 1 && id <= 6) {
                content = text2[randomIndex];
            } else if (id == 7) {
                content = text3;
            }

            Intent i = new Intent(context, MainActivity.class);

            Bitmap bitmap = null;
            PendingIntent contentIntent;
            int icon;
            // Request code 0 for every notification, so all share one PendingIntent that opens
            // MainActivity.
            contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The small icon is the resource id held in LayoutIds.mainLayout.
            icon = LayoutIds.mainLayout;
            bitmap = getBitmapFromDrawable(context.getApplicationInfo().loadIcon(context.getPackageManager()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//适配8.0
                SetupHolderF.setup();
                NotificationChannel notificationChannel = ChannelFactory.createChannel(this.channelID
                        , this.channelName, NotificationManager.IMPORTANCE_DEFAULT);
                // Creating a channel whose id already exists does not add a second one, so
                // repeating this on every alarm is harmless.
                notificationManager.createNotificationChannel(notificationChannel);//创建通知渠道，传入通知渠道对象
                SetupHolderG.prepare();
                Notification.Builder b = BuilderFactory.createBuilder(context, this.channelID);
                b.setSmallIcon(icon)
                        .setLargeIcon(bitmap).setContentIntent(contentIntent)
                        .setContentTitle(title).setContentText(content)
                        .setColor(Color.parseColor(this.ColorStr))
                        .setAutoCancel(true);
                notificationManager.notify(id, b.build());
                Log.i("Notification", "onReceive" + content);
            } else {
                // Below API 26 the compat builder does not use the channel id.
                NotificationCompat.Builder nb = new NotificationCompat.Builder(context, this.channelID);
                nb.setSmallIcon(icon).setLargeIcon(bitmap).setContentIntent(contentIntent).setContentTitle(title).setContentText(content).setColor(Color.parseColor(this.ColorStr)).setAutoCancel(true);
                notificationManager.notify(id, nb.build());
                Log.i("Notification", "onReceive" + content);
            }
        } catch (Throwable th) {
            // Any failure, resource or bitmap errors included, drops this notification after
            // printing the trace.
            th.printStackTrace();
        }
    }

    /**
     * Returns a BitmapDrawable's own bitmap; otherwise paints the drawable at its intrinsic size
     * onto a new ARGB_8888 bitmap. createBitmap throws when that size is not positive, and
     * onReceive's catch absorbs it.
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







    /**
     * Turns a Unicode code point into a String of one char, or two for a supplementary code point.
     */
    public static String Up(int code) {
        return String.valueOf(Character.toChars(code));
    }
}
