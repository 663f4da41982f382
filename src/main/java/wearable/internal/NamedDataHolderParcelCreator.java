package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.data.DataHolder;

/**
 * Rebuilds NamedDataHolderParcel from field 1 (name) and field 2 (dataHolder), the ids its
 * writeToParcel uses.
 */
public final class NamedDataHolderParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = k2.b_2.v(parcel);
        String str = null;
        DataHolder dataHolder = null;
        // Either field may be missing, and its value then stays null. If an id repeats, the later
        // value wins.
        while (parcel.dataPosition() < end) {
            int header = k2.b_2.o(parcel);
            int fieldId = k2.b_2.k(header);
            if (fieldId == 1) {
                str = k2.b_2.e(parcel, header);
            } else if (fieldId != 2) {
                k2.b_2.u(parcel, header);
            } else {
                dataHolder = (DataHolder) k2.b_2.d(parcel, header, DataHolder.CREATOR);
            }
        }
        k2.b_2.j(parcel, end);
        return new NamedDataHolderParcel(str, dataHolder);
    }

    @Override
    public final Object[] newArray(int i) {
        return new NamedDataHolderParcel[i];
    }
}
