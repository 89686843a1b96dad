// Stand-in for the Google Mobile Ads SDK's internal ad request parcel, under the name the copied files use: only the members they call.
package ads;

public final class AdRequestInfo {
}
