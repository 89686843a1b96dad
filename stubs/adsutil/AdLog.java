// Stand-in for the Google Mobile Ads SDK's internal logger, under the name the copied files use: only the members they call.
package adsutil;

import android.util.Log;

public final class AdLog {
    private static final String TAG = "Ads";

    private AdLog() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logWarning(String message, Throwable error) {
        Log.w(TAG, message, error);
    }

    public static void logException(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
