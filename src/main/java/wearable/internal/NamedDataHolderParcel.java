/*
 * Pairs a string with a DataHolder and writes them as fields 1 and 2. NamedDataHolderParcelCreator
 * reads them back into the same fields.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class NamedDataHolderParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<NamedDataHolderParcel> CREATOR = new NamedDataHolderParcelCreator();

    public final DataHolder dataHolder;

    public final String name;

    /**
     * The arguments come name first, while the fields are declared holder first.
     */
    public NamedDataHolderParcel(String name, DataHolder dataHolder) {
        this.name = name;
        this.dataHolder = dataHolder;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, this.name, false);
        // The DataHolder is nested as a parcelable field and receives the caller's flags.
        SafeParcelWriter.writeParcelable(dest, 2, this.dataHolder, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
