/*
 * Used as the element type of ConnectedNodesParcel's node list; it declares no fields itself.
 */
package wearable.internal;

import android.os.Parcelable;

public final class ConnectedNodeParcel extends EmptyParcel {
    public static final Parcelable.Creator<ConnectedNodeParcel> CREATOR = new EmptyParcelCreator<>(ConnectedNodeParcel::new, ConnectedNodeParcel[]::new);
}
