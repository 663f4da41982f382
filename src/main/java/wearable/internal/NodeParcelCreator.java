package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds NodeParcel from fields 2 to 5: id, display name, hops and nearby flag.
 */
public final class NodeParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = k2.b_2.v(parcel);
        int i = 0;
        boolean nearby = false;
        String str = null;
        String str2 = null;
        // A missing field 2 leaves nodeId null, but NodeParcel's equals and hashCode require it
        // set. Other absent fields default to null, 0 or false.
        while (parcel.dataPosition() < end) {
            int header = k2.b_2.o(parcel);
            int fieldId = k2.b_2.k(header);
            if (fieldId == 2) {
                str = k2.b_2.e(parcel, header);
            } else if (fieldId == 3) {
                str2 = k2.b_2.e(parcel, header);
            } else if (fieldId == 4) {
                i = k2.b_2.q(parcel, header);
            } else if (fieldId != 5) {
                k2.b_2.u(parcel, header);
            } else {
                nearby = k2.b_2.l(parcel, header);
            }
        }
        k2.b_2.j(parcel, end);
        return new NodeParcel(str, str2, i, nearby);
    }

    @Override
    public final Object[] newArray(int i) {
        return new NodeParcel[i];
    }
}
