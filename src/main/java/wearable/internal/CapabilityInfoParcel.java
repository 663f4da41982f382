/*
 * A capability-info parcel without fields; its creator uses the no-argument and array
 * constructors.
 */
package wearable.internal;

import android.os.Parcelable;

public final class CapabilityInfoParcel extends EmptyParcel {
    public static final Parcelable.Creator<CapabilityInfoParcel> CREATOR = new EmptyParcelCreator<>(CapabilityInfoParcel::new, CapabilityInfoParcel[]::new);
}
