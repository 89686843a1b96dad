// Stand-in for the Google Mobile Ads SDK's internal Volley error B9: only the members the copied files call.
package com.google.android.gms.internal.ads;

public class B9 extends Exception {
    public B9() {
    }
}
