// Stand-in for the Google Mobile Ads SDK's internal ad overlay activity delegate, under the name the copied files use: only the members they call.
package app.overlay;

import android.app.Activity;

import com.google.android.gms.internal.ads.Kx;

public final class AdOverlayActivity {
    public static int staticValue;

    public Activity activity;
    public Info overlayInfo;
    public Kx webView;
    public int closeReason;

    public static final class Info {
        public t1.l_2 blurSettings;
    }
}
