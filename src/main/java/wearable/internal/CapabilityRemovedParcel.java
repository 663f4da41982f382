/*
 * Declares no fields; instances and arrays come from the constructor references given to its
 * creator.
 */
package wearable.internal;

import android.os.Parcelable;

public final class CapabilityRemovedParcel extends EmptyParcel {
    public static final Parcelable.Creator<CapabilityRemovedParcel> CREATOR = new EmptyParcelCreator<>(CapabilityRemovedParcel::new, CapabilityRemovedParcel[]::new);
}
