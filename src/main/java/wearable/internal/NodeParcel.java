/*
 * Implements Node as a parcelable value: an id, a display name, a hop count and a nearby flag.
 * They are written as fields 2 to 5 and read back by NodeParcelCreator. Equality and the hash code
 * rest on the id alone, while toString shows all four values.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.wearable.Node;

public final class NodeParcel extends AbstractSafeParcelable implements Node {
    public static final Parcelable.Creator<NodeParcel> CREATOR = new NodeParcelCreator();
    private final String displayName;
    /**
     * Has no getter. It is only written to the parcel and shown in toString.
     */
    private final int hops;
    private final boolean nearby;
    private final String nodeId;

    public NodeParcel(String nodeId, String displayName, int hops, boolean nearby) {
        this.nodeId = nodeId;
        this.displayName = displayName;
        this.hops = hops;
        this.nearby = nearby;
    }

    @Override
    public final boolean equals(Object other) {
        // Compares ids only, so two nodes with the same id but a different name, hop count or
        // nearby flag are equal. Both equals and hashCode dereference nodeId, so they need it to
        // be non-null.
        if (!(other instanceof NodeParcel)) {
            return false;
        }
        return ((NodeParcel) other).nodeId.equals(this.nodeId);
    }

    @Override
    public final String getId() {
        return this.nodeId;
    }

    @Override
    public final String getDisplayName() {
        return this.displayName;
    }

    @Override
    public final boolean isNearby() {
        return this.nearby;
    }

    @Override
    public final int hashCode() {
        return this.nodeId.hashCode();
    }

    @Override
    public final String toString() {
        // For example, id "abc", name "Watch", 2 hops and nearby true give Node{Watch, id=abc,
        // hops=2, isNearby=true}.
        return "Node{" + this.displayName + ", id=" + this.nodeId + ", hops=" + this.hops + ", isNearby=" + this.nearby + "}";
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 2, this.nodeId, false);
        SafeParcelWriter.writeString(dest, 3, this.displayName, false);
        SafeParcelWriter.writeInt(dest, 4, this.hops);
        SafeParcelWriter.writeBoolean(dest, 5, this.nearby);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
