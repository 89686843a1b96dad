// Stand-in for the Google Mobile Ads SDK's internal key/value parcel, under the name the copied files use: only the members they call.
package ads;

public final class StringPair {
    public final String key;
    public final String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
