/*
 * An app-info parcel type without fields; CREATOR makes instances through the no-argument
 * constructor.
 */
package wearable.internal;

import android.os.Parcelable;

public final class AppInfoParcel extends EmptyParcel {
    public static final Parcelable.Creator<AppInfoParcel> CREATOR = new EmptyParcelCreator<>(AppInfoParcel::new, AppInfoParcel[]::new);
}
