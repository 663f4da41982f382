/*
 * Fieldless Parcelable: the creator skips every incoming SafeParcel field, and writing emits an
 * empty object.
 */
package wearable.internal;

import android.os.Parcelable;

public final class DataItemDeletedParcel extends EmptyParcel {
    public static final Parcelable.Creator<DataItemDeletedParcel> CREATOR = new EmptyParcelCreator<>(DataItemDeletedParcel::new, DataItemDeletedParcel[]::new);
}
