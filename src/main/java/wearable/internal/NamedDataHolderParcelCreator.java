/*
 * Rebuilds a NamedDataHolderParcel: field 1 is read as a string and field 2 as a DataHolder built
 * through DataHolder.CREATOR. Any other id is skipped.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class NamedDataHolderParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String name = null;
        // Both stay null if their field is absent, and the constructor stores them without any
        // check.
        DataHolder dataHolder = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                name = SafeParcelReader.createString(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                dataHolder = SafeParcelReader.createParcelable(parcel, header, DataHolder.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The object is built only after the loop and ensureAtEnd, so an exception thrown while
        // reading leaves no partly built object.
        return new NamedDataHolderParcel(name, dataHolder);
    }

    @Override
    public final Object[] newArray(int size) {
        return new NamedDataHolderParcel[size];
    }
}
