// Stand-in for the Google Mobile Ads SDK's internal event parcel, under the name the copied files use: only the members they call.
package ads;

import android.os.Parcel;
import android.os.Parcelable;

public final class AppEventData implements Parcelable {
    private final String data;

    public AppEventData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(data);
    }
}
