/*
 * Parcelable without fields: reading skips the whole SafeParcel object, and writing emits an empty
 * one.
 */
package wearable.internal;

import android.os.Parcelable;

public final class NodeListChangedParcel extends EmptyParcel {
    public static final Parcelable.Creator<NodeListChangedParcel> CREATOR = new EmptyParcelCreator<>(NodeListChangedParcel::new, NodeListChangedParcel[]::new);
}
