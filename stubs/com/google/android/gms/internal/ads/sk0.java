// Stand-in for the Google Mobile Ads SDK's internal path helper sk0: only the members the copied files call.
package com.google.android.gms.internal.ads;

import java.io.File;

public final class sk0 {
    private static final sk0 INSTANCE = new sk0();

    public static sk0 a() {
        return INSTANCE;
    }

    public String a(File directory, String name) {
        return new File(directory, name).getPath();
    }
}
