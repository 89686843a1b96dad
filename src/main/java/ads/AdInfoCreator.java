/*
 * Rebuilds an AdInfo from a safe-parcel object. It reads the object header to find the end
 * position, then walks the fields until it reaches that end. Field 1 becomes the first int, field
 * 2 the second int and field 3 the text. Unknown field ids are skipped, so a writer that adds
 * extra fields still parses.
 */
package ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * 解析Parcel中AdInfo参数
 */
public final class AdInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        String eString;
        int eNumber1;
        int eNumber;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Absent fields keep these defaults of 0, 0 and null. For example, a parcel holding only
        // field 2 = 5 and field 3 = "x" yields AdInfo(0, 5, "x").
        String text = null;
        int first = 0;
        int second = 0;
        // If a field id repeats, the later value overwrites the earlier one, so the last one wins.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    int eNumber2 = second;
                    eNumber = SafeParcelReader.readInt(parcel, header);
                    eString = text;
                    eNumber1 = eNumber2;
                    break;
                case 2:
                    eNumber1 = SafeParcelReader.readInt(parcel, header);
                    eString = text;
                    eNumber = first;
                    break;
                case 3:
                    eString = SafeParcelReader.createString(parcel, header);
                    eNumber1 = second;
                    eNumber = first;
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    eString = text;
                    eNumber1 = second;
                    eNumber = first;
                    break;
            }
            int nextFirst = eNumber;
            text = eString;
            second = eNumber1;
            first = nextFirst;
        }
        // Fails if reading did not stop exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AdInfo(first, second, text);
    }

    @Override
    public final Object[] newArray(int i) {
        return new AdInfo[i];
    }
}
