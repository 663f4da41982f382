/*
 * Parcelable holding two ints, written under SafeParcel field ids 2 and 3 and rebuilt by
 * IntPairParcelCreator from the same ids.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Two ints, written as fields 2 and 3 as IntPairParcelCreator reads them.
 */
public final class IntPairParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<IntPairParcel> CREATOR = new IntPairParcelCreator();

    public final int first;

    public final int second;

    public IntPairParcel(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // beginObjectHeader returns the header position; finishObjectHeader uses it to fill in the
        // object's length after both ints, so it must stay last, and any new field goes between
        // them.
        int header = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 2, this.first);
        SafeParcelWriter.writeInt(dest, 3, this.second);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
