/*
 * Declares no fields of its own; its creator builds instances and arrays through constructor
 * references.
 */
package wearable.internal;

import android.os.Parcelable;

public final class AppEventParcel extends EmptyParcel {
    public static final Parcelable.Creator<AppEventParcel> CREATOR = new EmptyParcelCreator<>(AppEventParcel::new, AppEventParcel[]::new);
}
