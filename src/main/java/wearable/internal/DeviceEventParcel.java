/*
 * Parcelable with no fields: reading skips the whole SafeParcel object, and writing emits an empty
 * one.
 */
package wearable.internal;

import android.os.Parcelable;

public final class DeviceEventParcel extends EmptyParcel {
    public static final Parcelable.Creator<DeviceEventParcel> CREATOR = new EmptyParcelCreator<>(DeviceEventParcel::new, DeviceEventParcel[]::new);
}
