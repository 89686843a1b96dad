/*
 * Creates a NotificationChannel from id, name and importance; that class exists only on Android
 * API 26 and later.
 */
package com.garrevio.club.pool;

import android.app.NotificationChannel;

public final class ChannelFactory {
    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
