/*
 * Fieldless Parcelable: its creator skips every field, and writing emits an empty SafeParcel
 * object.
 */
package wearable.internal;

import android.os.Parcelable;

public final class MessageParcel extends EmptyParcel {
    public static final Parcelable.Creator<MessageParcel> CREATOR = new EmptyParcelCreator<>(MessageParcel::new, MessageParcel[]::new);
}
