/*
 * A channel-info parcel type with no own fields, built through constructor references.
 */
package wearable.internal;

import android.os.Parcelable;

public final class ChannelInfoParcel extends EmptyParcel {
    public static final Parcelable.Creator<ChannelInfoParcel> CREATOR = new EmptyParcelCreator<>(ChannelInfoParcel::new, ChannelInfoParcel[]::new);
}
