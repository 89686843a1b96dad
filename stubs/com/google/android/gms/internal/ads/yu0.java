// Stand-in for the Google Mobile Ads SDK's internal function type yu0: only the members the copied files call.
package com.google.android.gms.internal.ads;

public interface yu0 {
    Object apply(Object input);
}
