package wearable.internal;

import android.os.Parcelable;

/**
 * A connection-info parcel type without fields; its creator builds instances and arrays through
 * constructor references.
 */
public final class ConnectionInfoParcel extends EmptyParcel {
    public static final Parcelable.Creator<ConnectionInfoParcel> CREATOR = new EmptyParcelCreator<>(ConnectionInfoParcel::new, ConnectionInfoParcel[]::new);
}
