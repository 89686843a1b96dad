// Stand-in for the Google Mobile Ads SDK's internal debug gesture handler, under the name the copied files use: only the members they call.
package x1;

import android.content.Context;
import android.view.MotionEvent;

public final class u_2 {
    public u_2(Context context, String key) {
    }

    public void d(String value) {
    }

    public void c(String value) {
    }

    public void a(MotionEvent event) {
    }
}
