// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.formats.PublisherAdViewOptions: only the members the copied files call.
package com.google.android.gms.ads.formats;

public final class PublisherAdViewOptions {
}
