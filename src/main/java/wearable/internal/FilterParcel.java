/*
 * Parcelable with no fields: reads skip everything, and writes emit an empty object.
 */
package wearable.internal;

import android.os.Parcelable;

public final class FilterParcel extends EmptyParcel {
    public static final Parcelable.Creator<FilterParcel> CREATOR = new EmptyParcelCreator<>(FilterParcel::new, FilterParcel[]::new);
}
