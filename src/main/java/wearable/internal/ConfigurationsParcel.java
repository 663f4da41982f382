package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.ConnectionConfiguration;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Parcel form of a count plus an array of ConnectionConfiguration, read back by
 * ConfigurationsParcelCreator.
 */
public final class ConfigurationsParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ConfigurationsParcel> CREATOR = new ConfigurationsParcelCreator();

    public final int count;

    public final ConnectionConfiguration[] configurations;

    public ConfigurationsParcel(int i, ConnectionConfiguration[] connectionConfigurationArr) {
        this.count = i;
        this.configurations = connectionConfigurationArr;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int count2 = this.count;
        // Field ids 2 and 3 must match the ids ConfigurationsParcelCreator reads for count and
        // configurations.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 2, count2);
        SafeParcelWriter.writeTypedArray(parcel, 3, this.configurations, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
