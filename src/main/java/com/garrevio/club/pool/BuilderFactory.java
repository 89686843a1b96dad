/*
 * Wraps the Notification.Builder constructor that takes a channel id, which Android added in API
 * 26.
 */
package com.garrevio.club.pool;

import android.app.Notification;
import android.content.Context;

public final class BuilderFactory {
    public static Notification.Builder createBuilder(Context context, String channelId) {
            return new Notification.Builder(context, channelId);
    }
}
