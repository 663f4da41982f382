package wearable.internal;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Base of the callback parcel types whose fields nothing reads: each is written as an empty
 * SafeParcel object.
 */
public abstract class EmptyParcel extends AbstractSafeParcelable {
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        SafeParcelWriter.finishObjectHeader(dest, SafeParcelWriter.beginObjectHeader(dest));
    }
}
