/*
 * Parcelable with no fields: reading skips the object's fields, and writing emits an empty one.
 */
package wearable.internal;

import android.os.Parcelable;

public final class MessageResultParcel extends EmptyParcel {
    public static final Parcelable.Creator<MessageResultParcel> CREATOR = new EmptyParcelCreator<>(MessageResultParcel::new, MessageResultParcel[]::new);
}
