/*
 * Parcelable without fields: the creator skips every field, and writing emits an empty object.
 */
package wearable.internal;

import android.os.Parcelable;

public final class SyncResultParcel extends EmptyParcel {
    public static final Parcelable.Creator<SyncResultParcel> CREATOR = new EmptyParcelCreator<>(SyncResultParcel::new, SyncResultParcel[]::new);
}
