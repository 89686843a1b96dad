// Stand-in for the Google Mobile Ads SDK's internal Volley disk cache P9: only the members the copied files call.
package com.google.android.gms.internal.ads;

import java.io.File;

public final class P9 {
    public P9(File directory, int maxBytes) {
    }
}
