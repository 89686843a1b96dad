// Stand-in for the Google Mobile Ads SDK's internal interstitial blur settings, under the name the copied files use: only the members they call.
package t1;

public final class l_2 {
    public boolean j;
    public float k;
    public int l;
}
