/*
 * Holds one Uri and, on each call, returns AdsSignalsHelper.appendQueryValue for that Uri and the
 * given string.
 */
package ads.parsing;

import android.net.Uri;

import com.google.android.gms.internal.ads.yu0;

final class HoleSetup implements yu0 {
	private final Uri uri;
	HoleSetup(AdsSignalsHelper mph, Uri uri) { this.uri = uri; }
	@Override public final Object apply(Object url) { return AdsSignalsHelper.appendQueryValue(uri, (String) url); }
}
