// Stand-in for the Google Mobile Ads SDK's internal Volley request s9 (method and URL): only the members the copied files call.
package com.google.android.gms.internal.ads;

public abstract class s9 {
    public abstract int a();

    public abstract String l();
}
