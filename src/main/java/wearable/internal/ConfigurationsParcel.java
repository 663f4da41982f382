/*
 * Carries an int and an array of ConnectionConfiguration, written as fields 2 and 3 and read back
 * by ConfigurationsParcelCreator. No field 1 is written.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.ConnectionConfiguration;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ConfigurationsParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ConfigurationsParcel> CREATOR = new ConfigurationsParcelCreator();

    /**
     * Written as a field of its own. Nothing here derives it from the array length or checks it
     * against that length.
     */
    public final int count;

    public final ConnectionConfiguration[] configurations;

    public ConfigurationsParcel(int count, ConnectionConfiguration[] configurations) {
        this.count = count;
        this.configurations = configurations;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 2, this.count);
        // flags is passed through, so each ConnectionConfiguration element is written with the
        // caller's flags.
        SafeParcelWriter.writeTypedArray(dest, 3, this.configurations, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
