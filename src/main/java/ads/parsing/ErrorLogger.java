/*
 * Stateless shared function that logs a given exception through BallTracker with an empty message,
 * then returns null.
 */
package ads.parsing;

import com.google.android.gms.internal.ads.yu0;

import java.util.List;

import admob.volley.VolleyDefaults;

import ads.logging.BallTracker;

final class ErrorLogger implements yu0 {
	static final ErrorLogger INSTANCE = new ErrorLogger();
	private ErrorLogger() {}
	@Override public final Object apply(Object exception) {
		// Any non-Exception argument fails here with a ClassCastException.
		Exception e = (Exception) exception;
		List list = AdsSignalsHelper.pendingSignals;
		int defaultValue = VolleyDefaults.defaultValue;
		BallTracker.log("", e);
		return null;
	}
}
