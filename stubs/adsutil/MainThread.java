// Stand-in for the Google Mobile Ads SDK's internal main-thread handler holder, under the name the copied files use: only the members they call.
package adsutil;

import android.os.Handler;
import android.os.Looper;

public final class MainThread {
    public static final Handler handler = new Handler(Looper.getMainLooper());

    private MainThread() {
    }
}
