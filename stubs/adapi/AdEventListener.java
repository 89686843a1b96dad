// Stand-in for the Google Mobile Ads SDK's internal ad event listener, under the name the copied files use: only the members they call.
package adapi;

public interface AdEventListener {
    void onClosed();

    void onLeftApplication();

    void onOpened();

    void onImpression();

    void onLoaded(String data);
}
