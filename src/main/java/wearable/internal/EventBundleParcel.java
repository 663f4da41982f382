/*
 * Parcelable with no fields: incoming SafeParcel fields are skipped, and writing emits an empty
 * object.
 */
package wearable.internal;

import android.os.Parcelable;

public final class EventBundleParcel extends EmptyParcel {
    public static final Parcelable.Creator<EventBundleParcel> CREATOR = new EmptyParcelCreator<>(EventBundleParcel::new, EventBundleParcel[]::new);
}
