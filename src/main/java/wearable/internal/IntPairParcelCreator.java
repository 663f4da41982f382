/*
 * Rebuilds an IntPairParcel from two int fields, id 2 and id 3, which become the constructor's
 * first and second arguments in that order.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IntPairParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int first = 0;
        // Both default to 0, so a parcel holding only field 3 set to 7 gives IntPairParcel(0, 7).
        // A repeated id keeps the last value read, and other ids are skipped.
        int second = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 2) {
                first = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 3) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                second = SafeParcelReader.readInt(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new IntPairParcel(first, second);
    }

    @Override
    public final Object[] newArray(int size) {
        return new IntPairParcel[size];
    }
}
