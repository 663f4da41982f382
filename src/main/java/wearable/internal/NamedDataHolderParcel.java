package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Pairs a name with a DataHolder for transport. NamedDataHolderParcelCreator reads it back.
 */
public final class NamedDataHolderParcel extends AbstractSafeParcelable {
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
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // Name is field 1 and dataHolder is field 2, matching the creator.
        SafeParcelWriter.writeString(parcel, 1, str, false);
        SafeParcelWriter.writeParcelable(parcel, 2, this.dataHolder, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
