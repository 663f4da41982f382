/*
 * A channel-output-closed parcel with no own fields; CREATOR builds instances and arrays through
 * its constructor references.
 */
package wearable.internal;

import android.os.Parcelable;

public final class ChannelOutputClosedParcel extends EmptyParcel {
    public static final Parcelable.Creator<ChannelOutputClosedParcel> CREATOR = new EmptyParcelCreator<>(ChannelOutputClosedParcel::new, ChannelOutputClosedParcel[]::new);
}
