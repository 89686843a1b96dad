// Stand-in for the Google Mobile Ads SDK's internal provider type GS0: only the members the copied files call.
package com.google.android.gms.internal.ads;

public interface GS0 {
}
