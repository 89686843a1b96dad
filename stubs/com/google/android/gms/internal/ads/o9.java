// Stand-in for the Google Mobile Ads SDK's internal Volley network response o9: only the members the copied files call.
package com.google.android.gms.internal.ads;

public class o9 {
}
