/*
 * Fieldless Parcelable: reads skip every field, and writes emit an empty object.
 */
package wearable.internal;

import android.os.Parcelable;

public final class RequestParcel extends EmptyParcel {
    public static final Parcelable.Creator<RequestParcel> CREATOR = new EmptyParcelCreator<>(RequestParcel::new, RequestParcel[]::new);
}
