package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds IntPairParcel from two ints. Field 2 becomes the first constructor argument and field 3
 * the second.
 */
public final class IntPairParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = k2.b_2.v(parcel);
        int i = 0;
        int i2 = 0;
        // Either int reads as 0 when its field is absent.
        while (parcel.dataPosition() < end) {
            int header = k2.b_2.o(parcel);
            int fieldId = k2.b_2.k(header);
            if (fieldId == 2) {
                i = k2.b_2.q(parcel, header);
            } else if (fieldId != 3) {
                k2.b_2.u(parcel, header);
            } else {
                i2 = k2.b_2.q(parcel, header);
            }
        }
        k2.b_2.j(parcel, end);
        return new IntPairParcel(i, i2);
    }

    @Override
    public final Object[] newArray(int i) {
        return new IntPairParcel[i];
    }
}
