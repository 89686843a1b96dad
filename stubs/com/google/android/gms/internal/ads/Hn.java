// Stand-in for the Google Mobile Ads SDK's internal gmscore asset client Hn: only the members the copied files call.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class Hn {
    public Hn(Context context) {
    }

    // Play services holds no asset here: no response.
    public o9 a(s9 request) {
        return null;
    }
}
