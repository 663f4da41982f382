package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Rebuilds AppWearDetailsParcel. Field 1 is the watch face flag and field 2 the category list.
 */
public final class AppWearDetailsParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = k2.b_2.v(parcel);
        ArrayList list = null;
        boolean isWatchface = false;
        // Absent fields leave the flag false and the list null. If an id repeats, the later value
        // wins.
        while (parcel.dataPosition() < end) {
            int header = k2.b_2.o(parcel);
            int fieldId = k2.b_2.k(header);
            if (fieldId == 1) {
                isWatchface = k2.b_2.l(parcel, header);
            } else if (fieldId != 2) {
                k2.b_2.u(parcel, header);
            } else {
                list = k2.b_2.g(parcel, header);
            }
        }
        k2.b_2.j(parcel, end);
        return new AppWearDetailsParcel(isWatchface, list);
    }

    @Override
    public final Object[] newArray(int i) {
        return new AppWearDetailsParcel[i];
    }
}
