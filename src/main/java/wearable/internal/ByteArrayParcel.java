/*
 * Wraps a byte array and writes a copy of it as field 1 through SafeParcelWriter, which
 * ByteArrayParcelCreator reads back.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ByteArrayParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ByteArrayParcel> CREATOR = new ByteArrayParcelCreator();

    private final byte[] data;

    public ByteArrayParcel(byte[] data) {
        this.data = data;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(dest);
        // clone needs data to be non-null; otherwise this line throws NullPointerException.
        SafeParcelWriter.writeByteArray(dest, 1, this.data.clone(), false);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
