// Stand-in for the Google Mobile Ads SDK's internal web view listener Ly: only the members the copied files call.
package com.google.android.gms.internal.ads;

public interface Ly {
    void a(boolean flag, int code, String message, String detail);
}
