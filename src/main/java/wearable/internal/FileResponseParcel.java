/*
 * Fieldless Parcelable: the shared creator skips each field, and writing emits an empty object.
 */
package wearable.internal;

import android.os.Parcelable;

public final class FileResponseParcel extends EmptyParcel {
    public static final Parcelable.Creator<FileResponseParcel> CREATOR = new EmptyParcelCreator<>(FileResponseParcel::new, FileResponseParcel[]::new);
}
