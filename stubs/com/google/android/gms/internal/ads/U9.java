// Stand-in for the Google Mobile Ads SDK's internal Volley URL-connection stack U9: only the members the copied files call.
package com.google.android.gms.internal.ads;

public final class U9 implements G9 {
    public U9(Object first, Object second) {
    }
}
