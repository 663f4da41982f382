/*
 * Holds no fields of its own; CREATOR makes instances and typed arrays through constructor
 * references.
 */
package wearable.internal;

import android.os.Parcelable;

public final class ChannelInputClosedParcel extends EmptyParcel {
    public static final Parcelable.Creator<ChannelInputClosedParcel> CREATOR = new EmptyParcelCreator<>(ChannelInputClosedParcel::new, ChannelInputClosedParcel[]::new);
}
