/*
 * Parcelable without fields: its creator skips all fields, and writing emits an empty SafeParcel
 * object.
 */
package wearable.internal;

import android.os.Parcelable;

public final class FileReceivedParcel extends EmptyParcel {
    public static final Parcelable.Creator<FileReceivedParcel> CREATOR = new EmptyParcelCreator<>(FileReceivedParcel::new, FileReceivedParcel[]::new);
}
