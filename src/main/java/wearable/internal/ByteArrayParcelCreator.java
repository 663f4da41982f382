package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds ByteArrayParcel from field 1 only.
 */
public final class ByteArrayParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = k2.b_2.v(parcel);
        byte[] bArr = null;
        // Without field 1 the array stays null. If field 1 repeats, the last copy wins.
        while (parcel.dataPosition() < end) {
            int header = k2.b_2.o(parcel);
            if (k2.b_2.k(header) != 1) {
                k2.b_2.u(parcel, header);
            } else {
                bArr = k2.b_2.c(parcel, header);
            }
        }
        k2.b_2.j(parcel, end);
        return new ByteArrayParcel(bArr);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ByteArrayParcel[i];
    }
}
