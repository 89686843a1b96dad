// Stand-in for the Google Mobile Ads SDK's internal Volley network H9: only the members the copied files call.
package com.google.android.gms.internal.ads;

public class H9 {
    public H9(G9 stack) {
    }

    // No network on this device: every request fails.
    public o9 a(s9 request) throws B9 {
        throw new B9();
    }
}
