/*
 * Stateless shared function that reads the "nas" field of a JSONObject as a string.
 */
package ads.parsing;

import com.google.android.gms.internal.ads.yu0;

import java.util.List;

import org.json.JSONObject;

final class NasExtractor implements yu0 {
	static final NasExtractor INSTANCE = new NasExtractor();
	private NasExtractor() {}
	@Override public final Object apply(Object json) {
		JSONObject response = (JSONObject) json;
		List list = AdsSignalsHelper.pendingSignals;
		// optString gives an empty string instead of throwing when the key is absent.
		return response.optString("nas");
	}
}
