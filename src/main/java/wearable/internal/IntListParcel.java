/*
 * Pairs an int with a list of integers and writes them as fields 2 and 3, the layout
 * IntListParcelCreator reads.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;

public final class IntListParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<IntListParcel> CREATOR = new IntListParcelCreator();

    public final List items;

    public final int value;

    /**
     * The arguments come value first and then the list, the reverse of the order the fields are
     * declared in.
     */
    public IntListParcel(int value, List items) {
        this.value = value;
        this.items = items;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 2, this.value);
        // The raw List goes through writeIntegerList, so its elements are expected to be Integer
        // values.
        SafeParcelWriter.writeIntegerList(dest, 3, this.items, false);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
