/*
 * Fieldless Parcelable: reading discards every SafeParcel field, and writing produces an empty
 * object.
 */
package wearable.internal;

import android.os.Parcelable;

public final class EventStreamParcel extends EmptyParcel {
    public static final Parcelable.Creator<EventStreamParcel> CREATOR = new EmptyParcelCreator<>(EventStreamParcel::new, EventStreamParcel[]::new);
}
