/*
 * Rebuilds an AppWearDetailsParcel by reading field headers until the parcel position reaches the
 * end offset returned by validateObjectHeader.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class AppWearDetailsParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList watchfaceCategories = null;
        boolean isWatchface = false;
        // Fields may come in any order, and a repeated id overwrites the earlier value. Ids other
        // than 1 and 2 are skipped, so extra fields do not stop parsing. If field 1 is missing,
        // the flag stays false.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                isWatchface = SafeParcelReader.readBoolean(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                watchfaceCategories = SafeParcelReader.createStringList(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AppWearDetailsParcel(isWatchface, watchfaceCategories);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AppWearDetailsParcel[size];
    }
}
