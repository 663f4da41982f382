/*
 * Parcelable with no fields: its creator skips the object's fields, and writing emits an empty
 * SafeParcel object.
 */
package wearable.internal;

import android.os.Parcelable;

public final class SettingsChangedParcel extends EmptyParcel {
    public static final Parcelable.Creator<SettingsChangedParcel> CREATOR = new EmptyParcelCreator<>(SettingsChangedParcel::new, SettingsChangedParcel[]::new);
}
