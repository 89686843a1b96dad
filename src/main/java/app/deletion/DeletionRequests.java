/*
 * Returns a new ad-services DeletionRequest builder, with nothing preset.
 */
package app.deletion;

import android.adservices.measurement.DeletionRequest;

public final class DeletionRequests {
    public static DeletionRequest.Builder newBuilder() {
        return new DeletionRequest.Builder();
    }
}
