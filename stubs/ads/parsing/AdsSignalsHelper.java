// Stand-in for the Google Mobile Ads SDK's internal ad signals helper, under the name the copied files use: only the members they call.
package ads.parsing;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class AdsSignalsHelper {
    public static final List pendingSignals = new ArrayList();

    private AdsSignalsHelper() {
    }

    // No signals are gathered here: the URI is returned unchanged.
    public static Object appendQueryValue(Uri uri, String value) {
        return uri;
    }
}
