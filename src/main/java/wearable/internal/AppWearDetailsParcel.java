/*
 * Holds a watch-face flag and a list of category strings and writes them with SafeParcelWriter,
 * the flag as field 1 and the list as field 2. AppWearDetailsParcelCreator reads the same ids
 * back. Equality and the hash code are both built from these two fields, so they agree.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;
import java.util.Objects;

public final class AppWearDetailsParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AppWearDetailsParcel> CREATOR = new AppWearDetailsParcelCreator();

    public final boolean isWatchface;

    /**
     * A raw List written with writeStringList, so its elements are expected to be strings. A
     * parcel without field 2 comes back with this set to null.
     */
    public final List watchfaceCategories;

    public AppWearDetailsParcel(boolean isWatchface, List watchfaceCategories) {
        this.isWatchface = isWatchface;
        this.watchfaceCategories = watchfaceCategories;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // An exact class match, which acts like instanceof because the class is final.
        // Objects.equals makes two null lists compare equal.
        if (other != null && AppWearDetailsParcel.class == other.getClass()) {
            AppWearDetailsParcel appWearDetailsParcel = (AppWearDetailsParcel) other;
            if (this.isWatchface == appWearDetailsParcel.isWatchface && Objects.equals(this.watchfaceCategories, appWearDetailsParcel.watchfaceCategories)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.isWatchface, this.watchfaceCategories);
    }

    @Override
    public final String toString() {
        return "AppWearDetailsParcelable{isWatchface=" + this.isWatchface + ", watchfaceCategories=" + this.watchfaceCategories + "}";
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeBoolean(dest, 1, this.isWatchface);
        SafeParcelWriter.writeStringList(dest, 2, this.watchfaceCategories, false);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
