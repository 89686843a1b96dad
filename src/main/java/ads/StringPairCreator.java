/*
 * Rebuilds a StringPair from a safe-parcel object, reading field 1 as the first string and field 2
 * as the second. Any other field id is skipped.
 */
package ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** 用于传递两个 String 参数 */
public final class StringPairCreator implements Parcelable.Creator {
    /**
     * 解析 Parcel
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int rawReadInt = SafeParcelReader.validateObjectHeader(parcel);
        String eKey = null;
        // Missing fields stay null; for example, a parcel with only field 2 = "b" yields
        // StringPair(null, "b").
        String eValue = null;
        // rawReadInt is the object's end position. If a field id repeats, the last value read is
        // kept.
        while (parcel.dataPosition() < rawReadInt) {
            int rawReadInt2 = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(rawReadInt2)) {
                case 1:
                    eKey = SafeParcelReader.createString(parcel, rawReadInt2);
                    break;
                case 2:
                    eValue = SafeParcelReader.createString(parcel, rawReadInt2);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, rawReadInt2);
                    break;
            }
        }
        // Fails if reading did not finish exactly at that end.
        SafeParcelReader.ensureAtEnd(parcel, rawReadInt);
        return new StringPair(eKey, eValue);
    }

    @Override
    public final Object[] newArray(int i) {
        return new StringPair[i];
    }
}
