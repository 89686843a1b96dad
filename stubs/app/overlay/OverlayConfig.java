// Stand-in for the Google Mobile Ads SDK's internal creator of the overlay parcel, under the name the copied files use: only the members they call.
package app.overlay;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

// Reads back the ids that AdOverlayParcel.writeToParcel writes.
public final class OverlayConfig implements Parcelable.Creator<AdOverlayParcel> {
    @Override
    public AdOverlayParcel createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String[] texts = new String[7];
        Intent intent = null;
        IBinder binder = null;
        boolean hideOnClick = false;
        Bundle extras = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int id = SafeParcelReader.getFieldId(header);
            if (id >= 2 && id <= 8) {
                texts[id - 2] = SafeParcelReader.createString(parcel, header);
            } else if (id == 9) {
                intent = SafeParcelReader.createParcelable(parcel, header, Intent.CREATOR);
            } else if (id == 10) {
                binder = SafeParcelReader.readIBinder(parcel, header);
            } else if (id == 11) {
                hideOnClick = SafeParcelReader.readBoolean(parcel, header);
            } else if (id == 12) {
                extras = SafeParcelReader.createBundle(parcel, header);
            } else {
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AdOverlayParcel(texts[0], texts[1], texts[2], texts[3], texts[4], texts[5], texts[6], intent, binder, hideOnClick, extras);
    }

    @Override
    public AdOverlayParcel[] newArray(int size) {
        return new AdOverlayParcel[size];
    }
}
