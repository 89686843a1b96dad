// Stand-in for the Google Mobile Ads SDK's internal main-thread handler holder, under the name the copied files use: only the members they call.
package admob.volley;

import android.os.Handler;
import android.os.Looper;

public final class I0_2 {
    public static final Handler l = new Handler(Looper.getMainLooper());

    private I0_2() {
    }
}
