package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.ConnectionConfiguration;

/**
 * Rebuilds ConfigurationsParcel from field 2 (count) and field 3 (the configurations array).
 */
public final class ConfigurationsParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = k2.b_2.v(parcel);
        ConnectionConfiguration[] connectionConfigurationArr = null;
        int i = 0;
        // A field that never appears keeps its default, so count reads as 0 and configurations as
        // null.
        while (parcel.dataPosition() < end) {
            int header = k2.b_2.o(parcel);
            int fieldId = k2.b_2.k(header);
            if (fieldId == 2) {
                i = k2.b_2.q(parcel, header);
            } else if (fieldId != 3) {
                k2.b_2.u(parcel, header);
            } else {
                connectionConfigurationArr = (ConnectionConfiguration[]) k2.b_2.h(parcel, header, ConnectionConfiguration.CREATOR);
            }
        }
        k2.b_2.j(parcel, end);
        return new ConfigurationsParcel(i, connectionConfigurationArr);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ConfigurationsParcel[i];
    }
}
