/*
 * A channel-attached-info parcel type with no own fields; CREATOR builds instances and arrays
 * through constructor references.
 */
package wearable.internal;

import android.os.Parcelable;

public final class ChannelAttachedInfoParcel extends EmptyParcel {
    public static final Parcelable.Creator<ChannelAttachedInfoParcel> CREATOR = new EmptyParcelCreator<>(ChannelAttachedInfoParcel::new, ChannelAttachedInfoParcel[]::new);
}
