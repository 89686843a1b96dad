// Stand-in for the Google Mobile Ads SDK's internal flag store ij: only the members the copied files call.
package com.google.android.gms.internal.ads;

public final class ij {
    // No flag values are fetched on this device, so every flag reads as an empty string.
    public Object get(String flag) {
        return "";
    }
}
