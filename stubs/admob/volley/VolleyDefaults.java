// Stand-in for the Google Mobile Ads SDK's internal constant holder, under the name the copied files use: only the members they call.
package admob.volley;

public final class VolleyDefaults {
    public static final int defaultValue = 0;

    private VolleyDefaults() {
    }
}
