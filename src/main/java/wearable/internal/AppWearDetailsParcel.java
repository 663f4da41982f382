package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;
import java.util.Objects;

/**
 * Holds whether an app is a watch face, plus its watch face categories.
 */
public final class AppWearDetailsParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AppWearDetailsParcel> CREATOR = new AppWearDetailsParcelCreator();

    public final boolean isWatchface;

    public final List watchfaceCategories;

    public AppWearDetailsParcel(boolean isWatchface, List watchfaceCategories) {
        this.isWatchface = isWatchface;
        this.watchfaceCategories = watchfaceCategories;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Objects.equals lets either list be null, and two null lists compare equal.
        if (obj != null && AppWearDetailsParcel.class == obj.getClass()) {
            AppWearDetailsParcel appWearDetailsParcel = (AppWearDetailsParcel) obj;
            if (this.isWatchface == appWearDetailsParcel.isWatchface && Objects.equals(this.watchfaceCategories, appWearDetailsParcel.watchfaceCategories)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects share a hash code. A
        // null list hashes without error.
        return Objects.hash(new Object[]{Boolean.valueOf(this.isWatchface), this.watchfaceCategories});
    }

    @Override
    public final String toString() {
        String valueOf = String.valueOf(this.watchfaceCategories);
        boolean watchface = this.isWatchface;
        return "AppWearDetailsParcelable{isWatchface=" + watchface + ", watchfaceCategories=" + valueOf + "}";
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(dest);
        // Field 1 holds the flag and field 2 the list, as AppWearDetailsParcelCreator reads them.
        SafeParcelWriter.writeBoolean(dest, 1, this.isWatchface);
        SafeParcelWriter.writeStringList(dest, 2, this.watchfaceCategories, false);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
