/*
 * Moves an int, a list of ConnectedNodeParcel and a ConnectionStateParcel through a Parcel in the
 * SafeParcel layout.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;

/**
 * An int, the connected nodes and the connection state, written as fields 1 to 3 as
 * ConnectedNodesParcelCreator reads them.
 */
public final class ConnectedNodesParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ConnectedNodesParcel> CREATOR = new ConnectedNodesParcelCreator();

    public final int value;

    public final List<ConnectedNodeParcel> nodes;

    public final ConnectionStateParcel state;

    public ConnectedNodesParcel(int value, List<ConnectedNodeParcel> nodes, ConnectionStateParcel state) {
        this.value = value;
        this.nodes = nodes;
        this.state = state;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The header's size is filled in by finishObjectHeader, so every field must be written
        // between these two calls.
        int header = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.value);
        // With false, a null list writes nothing for field 2 instead of a null marker.
        SafeParcelWriter.writeTypedList(dest, 2, this.nodes, false);
        // The flags are passed on to the state's own writing, and a null state is simply left out.
        SafeParcelWriter.writeParcelable(dest, 3, this.state, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
