// Stand-in for the Google Mobile Ads SDK's internal flag names kj: only the members the copied files call.
package com.google.android.gms.internal.ads;

public final class kj {
    public static final String r5 = "gmscore_asset_pattern";

    private kj() {
    }
}
