/*
 * A channel-closed parcel without fields; CREATOR uses its no-argument and array constructors.
 */
package wearable.internal;

import android.os.Parcelable;

public final class ChannelClosedParcel extends EmptyParcel {
    public static final Parcelable.Creator<ChannelClosedParcel> CREATOR = new EmptyParcelCreator<>(ChannelClosedParcel::new, ChannelClosedParcel[]::new);
}
