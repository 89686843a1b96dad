// Stand-in for the Google Mobile Ads SDK's internal ad manager that reports load failures, under the name the copied files use: only the members they call.
package ads;

public interface AdLoadFailedOwner {
    AdCallbacks getAdListener();
}
