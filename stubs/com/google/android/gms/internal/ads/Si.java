// Stand-in for the Google Mobile Ads SDK's internal shared holder Si: only the members the copied files call.
package com.google.android.gms.internal.ads;

public final class Si {
}
