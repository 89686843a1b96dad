// Stand-in for the Google Mobile Ads SDK's internal Volley request queue v9: only the members the copied files call.
package com.google.android.gms.internal.ads;

public final class v9 {
    public v9(P9 cache, H9 network, int threads) {
    }

    // Starts nothing: no request is ever dispatched.
    public void a() {
    }
}
