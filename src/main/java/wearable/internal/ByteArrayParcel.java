package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class ByteArrayParcel extends k2.a_2 {
    public static final Parcelable.Creator<ByteArrayParcel> CREATOR = new ByteArrayParcelCreator();

    private final byte[] data;

    public ByteArrayParcel(byte[] bArr) {
        this.data = bArr;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        byte[] bArr = this.data;
        int header = k2.c_2.a(parcel);
        // The parcel receives a clone, so later changes to data do not reach it. Data must be
        // non-null here.
        k2.c_2.f(parcel, 1, (byte[]) bArr.clone(), false);
        k2.c_2.b(parcel, header);
    }
}
