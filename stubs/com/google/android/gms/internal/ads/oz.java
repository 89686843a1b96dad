// Stand-in for the Google Mobile Ads SDK's internal context provider oz: only the members the copied files call.
package com.google.android.gms.internal.ads;

import android.content.Context;

public interface oz extends GS0 {
    Context a();
}
