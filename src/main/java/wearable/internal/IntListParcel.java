package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * An int value plus a list. Value is written as field 2 and items as field 3, matching
 * IntListParcelCreator.
 */
public final class IntListParcel extends k2.a_2 {
    public static final Parcelable.Creator<IntListParcel> CREATOR = new IntListParcelCreator();

    public final List items;

    public final int value;

    public IntListParcel(int i, List list) {
        this.value = i;
        this.items = list;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int i2 = this.value;
        int header = k2.c_2.a(parcel);
        k2.c_2.i(parcel, 2, i2);
        k2.c_2.r(parcel, 3, this.items, false);
        k2.c_2.b(parcel, header);
    }
}
