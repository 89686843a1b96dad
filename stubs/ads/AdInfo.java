// Stand-in for the Google Mobile Ads SDK's internal ad info parcel, under the name the copied files use: only the members they call.
package ads;

public final class AdInfo {
    public final int first;
    public final int second;
    public final String text;

    public AdInfo(int first, int second, String text) {
        this.first = first;
        this.second = second;
        this.text = text;
    }
}
