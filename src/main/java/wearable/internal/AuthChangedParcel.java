/*
 * Declares no fields; its creator supplies new instances and typed arrays through constructor
 * references.
 */
package wearable.internal;

import android.os.Parcelable;

public final class AuthChangedParcel extends EmptyParcel {
    public static final Parcelable.Creator<AuthChangedParcel> CREATOR = new EmptyParcelCreator<>(AuthChangedParcel::new, AuthChangedParcel[]::new);
}
