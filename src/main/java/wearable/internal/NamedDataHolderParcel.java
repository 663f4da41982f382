package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.data.DataHolder;

/**
 * Pairs a name with a DataHolder for transport. NamedDataHolderParcelCreator reads it back.
 */
public final class NamedDataHolderParcel extends k2.a_2 {
    public static final Parcelable.Creator<NamedDataHolderParcel> CREATOR = new NamedDataHolderParcelCreator();

    public final DataHolder dataHolder;

    public final String name;

    public NamedDataHolderParcel(String str, DataHolder dataHolder) {
        this.name = str;
        this.dataHolder = dataHolder;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        String str = this.name;
        int header = k2.c_2.a(parcel);
        // Name is field 1 and dataHolder is field 2, matching the creator.
        k2.c_2.n(parcel, 1, str, false);
        k2.c_2.m(parcel, 2, this.dataHolder, i, false);
        k2.c_2.b(parcel, header);
    }
}
