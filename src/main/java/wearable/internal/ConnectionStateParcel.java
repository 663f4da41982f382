package wearable.internal;

import android.os.Parcelable;

/**
 * Serves as field 3 of ConnectedNodesParcel; it declares no fields of its own.
 */
public final class ConnectionStateParcel extends EmptyParcel {
    public static final Parcelable.Creator<ConnectionStateParcel> CREATOR = new EmptyParcelCreator<>(ConnectionStateParcel::new, ConnectionStateParcel[]::new);
}
