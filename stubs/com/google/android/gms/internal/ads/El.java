// Stand-in for the Google Mobile Ads SDK's internal ad-loader listener type El: only the members the copied files call.
package com.google.android.gms.internal.ads;

public interface El {
}
