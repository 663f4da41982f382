/*
 * Carries no fields of its own; the creator makes instances and arrays via constructor references.
 */
package wearable.internal;

import android.os.Parcelable;

public final class ChannelAttachedParcel extends EmptyParcel {
    public static final Parcelable.Creator<ChannelAttachedParcel> CREATOR = new EmptyParcelCreator<>(ChannelAttachedParcel::new, ChannelAttachedParcel[]::new);
}
