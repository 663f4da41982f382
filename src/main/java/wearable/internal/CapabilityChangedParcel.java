/*
 * Holds no fields of its own; CREATOR builds instances and arrays from constructor references.
 */
package wearable.internal;

import android.os.Parcelable;

public final class CapabilityChangedParcel extends EmptyParcel {
    public static final Parcelable.Creator<CapabilityChangedParcel> CREATOR = new EmptyParcelCreator<>(CapabilityChangedParcel::new, CapabilityChangedParcel[]::new);
}
