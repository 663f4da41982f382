package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Rebuilds IntListParcel from an int in field 2 and a list in field 3, the ids IntListParcel
 * writes.
 */
public final class IntListParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = k2.b_2.v(parcel);
        ArrayList arrayList = null;
        int i = 0;
        // Absent fields leave the value at 0 and the list null.
        while (parcel.dataPosition() < end) {
            int header = k2.b_2.o(parcel);
            int fieldId = k2.b_2.k(header);
            if (fieldId == 2) {
                i = k2.b_2.q(parcel, header);
            } else if (fieldId != 3) {
                k2.b_2.u(parcel, header);
            } else {
                arrayList = k2.b_2.f(parcel, header);
            }
        }
        k2.b_2.j(parcel, end);
        return new IntListParcel(i, arrayList);
    }

    @Override
    public final Object[] newArray(int i) {
        return new IntListParcel[i];
    }
}
