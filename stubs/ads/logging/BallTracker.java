// Stand-in for the Google Mobile Ads SDK's internal error logger, under the name the copied files use: only the members they call.
package ads.logging;

import android.util.Log;

public final class BallTracker {
    private BallTracker() {
    }

    public static void log(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
