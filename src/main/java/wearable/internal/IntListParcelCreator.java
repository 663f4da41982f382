/*
 * Rebuilds an IntListParcel by reading field 2 as the int and field 3 as an integer list.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class IntListParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Without field 3 the list stays null rather than empty. Without field 2 the int stays 0.
        // Any other id is skipped, and a repeated id keeps the last value read.
        ArrayList items = null;
        int value = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 2) {
                value = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 3) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                items = SafeParcelReader.createIntegerList(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The arguments follow the constructor's order, value first and then the list.
        return new IntListParcel(value, items);
    }

    @Override
    public final Object[] newArray(int size) {
        return new IntListParcel[size];
    }
}
