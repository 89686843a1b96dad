// Stand-in for the Google Mobile Ads SDK's internal ad listener base class, under the name the copied files use: only the members they call.
package ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded(AppEventData event) {
    }
}
