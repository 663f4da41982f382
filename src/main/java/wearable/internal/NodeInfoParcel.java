/*
 * Parcelable with no fields: the creator discards every field, and writing emits an empty object.
 */
package wearable.internal;

import android.os.Parcelable;

public final class NodeInfoParcel extends EmptyParcel {
    public static final Parcelable.Creator<NodeInfoParcel> CREATOR = new EmptyParcelCreator<>(NodeInfoParcel::new, NodeInfoParcel[]::new);
}
