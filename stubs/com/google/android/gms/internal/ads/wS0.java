// Stand-in for the Google Mobile Ads SDK's internal provider type wS0: only the members the copied files call.
package com.google.android.gms.internal.ads;

public interface wS0 {
    Object b();
}
