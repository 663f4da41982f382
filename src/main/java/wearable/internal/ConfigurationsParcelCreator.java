/*
 * Rebuilds a ConfigurationsParcel: field 2 gives the count, and field 3 gives the array, whose
 * elements are built through ConnectionConfiguration.CREATOR.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.ConnectionConfiguration;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConfigurationsParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ConnectionConfiguration[] configurations = null;
        // When the fields are absent, the count stays 0 and the array stays null, and the
        // constructor stores them as they are.
        int count = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 2) {
                count = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 3) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                configurations = SafeParcelReader.createTypedArray(parcel, header, ConnectionConfiguration.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ConfigurationsParcel(count, configurations);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ConfigurationsParcel[size];
    }
}
