// Stand-in for the Google Mobile Ads SDK's internal Volley HTTP stack G9: only the members the copied files call.
package com.google.android.gms.internal.ads;

public interface G9 {
}
