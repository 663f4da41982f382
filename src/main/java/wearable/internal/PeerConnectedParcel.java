/*
 * Fieldless Parcelable: its creator skips all fields, and writing produces an empty SafeParcel
 * object.
 */
package wearable.internal;

import android.os.Parcelable;

public final class PeerConnectedParcel extends EmptyParcel {
    public static final Parcelable.Creator<PeerConnectedParcel> CREATOR = new EmptyParcelCreator<>(PeerConnectedParcel::new, PeerConnectedParcel[]::new);
}
