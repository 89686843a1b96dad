// Stand-in for the Google Mobile Ads SDK's internal ad content interface, under the name the copied files use: only the members they call.
package adapi;

import com.google.android.gms.internal.ads.tl;

public interface AdContent {
    boolean isLoaded();

    tl getAdEvents();

    boolean isReady();
}
