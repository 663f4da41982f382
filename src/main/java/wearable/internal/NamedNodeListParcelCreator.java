package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Rebuilds NamedNodeListParcel from a string in field 2 and a NodeParcel list in field 3. No field
 * 1 is read.
 */
public final class NamedNodeListParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = k2.b_2.v(parcel);
        String str = null;
        ArrayList arrayList = null;
        // Absent fields stay null. If an id appears twice, the later value wins.
        while (parcel.dataPosition() < end) {
            int header = k2.b_2.o(parcel);
            int fieldId = k2.b_2.k(header);
            if (fieldId == 2) {
                str = k2.b_2.e(parcel, header);
            } else if (fieldId != 3) {
                k2.b_2.u(parcel, header);
            } else {
                arrayList = k2.b_2.i(parcel, header, NodeParcel.CREATOR);
            }
        }
        k2.b_2.j(parcel, end);
        return new NamedNodeListParcel(str, arrayList);
    }

    @Override
    public final Object[] newArray(int i) {
        return new NamedNodeListParcel[i];
    }
}
