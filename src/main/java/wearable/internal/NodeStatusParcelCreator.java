package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds NodeStatusParcel from the id in field 1 and the enabled flag in field 2.
 */
public final class NodeStatusParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = k2.b_2.v(parcel);
        boolean enabled = false;
        String str = null;
        // Absent fields leave the id null and the flag false.
        while (parcel.dataPosition() < end) {
            int header = k2.b_2.o(parcel);
            int fieldId = k2.b_2.k(header);
            if (fieldId == 1) {
                str = k2.b_2.e(parcel, header);
            } else if (fieldId != 2) {
                k2.b_2.u(parcel, header);
            } else {
                enabled = k2.b_2.l(parcel, header);
            }
        }
        k2.b_2.j(parcel, end);
        return new NodeStatusParcel(str, enabled);
    }

    @Override
    public final Object[] newArray(int i) {
        return new NodeStatusParcel[i];
    }
}
