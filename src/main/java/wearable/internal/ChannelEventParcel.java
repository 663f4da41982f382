/*
 * Declares no fields; its creator builds instances and arrays from constructor references.
 */
package wearable.internal;

import android.os.Parcelable;

public final class ChannelEventParcel extends EmptyParcel {
    public static final Parcelable.Creator<ChannelEventParcel> CREATOR = new EmptyParcelCreator<>(ChannelEventParcel::new, ChannelEventParcel[]::new);
}
