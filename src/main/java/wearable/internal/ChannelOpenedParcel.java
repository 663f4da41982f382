/*
 * A channel-opened parcel without fields; its creator uses constructor references for instances
 * and arrays.
 */
package wearable.internal;

import android.os.Parcelable;

public final class ChannelOpenedParcel extends EmptyParcel {
    public static final Parcelable.Creator<ChannelOpenedParcel> CREATOR = new EmptyParcelCreator<>(ChannelOpenedParcel::new, ChannelOpenedParcel[]::new);
}
