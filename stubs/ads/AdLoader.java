// Stand-in for the Google Mobile Ads SDK's internal ad loader interface (IAdLoader), under the name the copied files use: only the members they call.
package ads;

public interface AdLoader {
    void loadAd(AdRequestInfo adRequest);

    String getAdapterClassName();

    boolean isLoading();

    String getMediationAdapterClassName();

    void loadAds(AdRequestInfo adRequest, int count);
}
