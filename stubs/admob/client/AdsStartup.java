// Stand-in for the Google Mobile Ads SDK's internal start-up hook (nothing to warm up here), under the name the copied files use: only the members they call.
package admob.client;

public final class AdsStartup {
    private AdsStartup() {
    }

    public static void warmUp() {
    }
}
