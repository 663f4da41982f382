/*
 * A bind-result parcel with no own fields, created through constructor references in CREATOR.
 */
package wearable.internal;

import android.os.Parcelable;

public final class BindResultParcel extends EmptyParcel {
    public static final Parcelable.Creator<BindResultParcel> CREATOR = new EmptyParcelCreator<>(BindResultParcel::new, BindResultParcel[]::new);
}
