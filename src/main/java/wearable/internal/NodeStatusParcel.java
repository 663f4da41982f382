/*
 * Pairs a node id with an enabled flag and writes them as fields 1 and 2 for
 * NodeStatusParcelCreator. Equality and the hash code are defined over both values together.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class NodeStatusParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<NodeStatusParcel> CREATOR = new NodeStatusParcelCreator();
    private final boolean enabled;
    private final String nodeId;

    public NodeStatusParcel(String nodeId, boolean enabled) {
        this.nodeId = nodeId;
        this.enabled = enabled;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NodeStatusParcel)) {
            return false;
        }
        NodeStatusParcel nodeStatusParcel = (NodeStatusParcel) other;
        // Both fields must match, so id "n1" enabled and id "n1" disabled are not equal. The id is
        // dereferenced, so it must be non-null here.
        return this.nodeId.equals(nodeStatusParcel.nodeId) && this.enabled == nodeStatusParcel.enabled;
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects get equal hash codes.
        return Objects.hashCode(this.nodeId, this.enabled);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, this.nodeId, false);
        SafeParcelWriter.writeBoolean(dest, 2, this.enabled);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
