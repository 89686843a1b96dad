// Stand-in for the Google Mobile Ads SDK's internal Play services version check, under the name the copied files use: only the members they call.
package admob.util;

import android.content.Context;

public final class GmsVersions {
    private GmsVersions() {
    }

    // Google Play services is not installed here, so no version is reached.
    public static boolean hasMinimumVersion(Context context, int version) {
        return false;
    }
}
