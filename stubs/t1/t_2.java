// Stand-in for the Google Mobile Ads SDK's internal service locator, under the name the copied files use: only the members they call.
package t1;

import android.graphics.Bitmap;

public final class t_2 {
    private static final t_2 INSTANCE = new t_2();

    public static t_2 C() {
        return INSTANCE;
    }

    public static void g() {
    }

    // No bitmap is cached here.
    public Bitmap a(int key) {
        return null;
    }
}
