/*
 * Fieldless Parcelable: incoming fields are discarded, and writing emits an empty SafeParcel
 * object.
 */
package wearable.internal;

import android.os.Parcelable;

public final class StatusUpdateParcel extends EmptyParcel {
    public static final Parcelable.Creator<StatusUpdateParcel> CREATOR = new EmptyParcelCreator<>(StatusUpdateParcel::new, StatusUpdateParcel[]::new);
}
