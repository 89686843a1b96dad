// Stand-in for the Google Mobile Ads SDK's internal ad-loader listener type Ll: only the members the copied files call.
package com.google.android.gms.internal.ads;

public interface Ll {
}
