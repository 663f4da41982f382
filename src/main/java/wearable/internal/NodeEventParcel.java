/*
 * Fieldless Parcelable: incoming fields are skipped, and writing emits an empty SafeParcel object.
 */
package wearable.internal;

import android.os.Parcelable;

public final class NodeEventParcel extends EmptyParcel {
    public static final Parcelable.Creator<NodeEventParcel> CREATOR = new EmptyParcelCreator<>(NodeEventParcel::new, NodeEventParcel[]::new);
}
