// Stand-in for the Google Mobile Ads SDK (no registry serves it): banner sizes in dp, with the anchored adaptive size worked out from the width.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The banner keeps the 320x50 proportion of the standard banner for the given width (dp), and its
     * height stays between 50 dp and the smaller of 90 dp and 15% of the screen height in the current
     * orientation. For example, 360 dp wide gives 56 dp, 320 gives 50, and a phone held
     * sideways (800x360 dp) gives 54.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenHeightDp = (int) (metrics.heightPixels / metrics.density);
        int maxHeight = Math.min(90, (int) (screenHeightDp * 0.15f));
        int height = Math.max(50, Math.min(Math.round(width * 50f / 320f), maxHeight));
        return new AdSize(width, height);
    }
}
