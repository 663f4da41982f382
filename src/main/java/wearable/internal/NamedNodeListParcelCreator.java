/*
 * Rebuilds a NamedNodeListParcel from a string at field 2 and a list at field 3. The list's
 * elements are built by NodeParcel.CREATOR, which is a NodeParcelCreator.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class NamedNodeListParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String name = null;
        // Both stay null when their field is missing. Field id 1 is not read here and is skipped
        // like any other unknown id.
        ArrayList nodes = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 2) {
                name = SafeParcelReader.createString(parcel, header);
            } else if (fieldId != 3) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                nodes = SafeParcelReader.createTypedList(parcel, header, NodeParcel.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new NamedNodeListParcel(name, nodes);
    }

    @Override
    public final Object[] newArray(int size) {
        return new NamedNodeListParcel[size];
    }
}
