/*
 * Parcelable with no fields: reading skips every field, and writing emits an empty object.
 */
package wearable.internal;

import android.os.Parcelable;

public final class PeerEventParcel extends EmptyParcel {
    public static final Parcelable.Creator<PeerEventParcel> CREATOR = new EmptyParcelCreator<>(PeerEventParcel::new, PeerEventParcel[]::new);
}
