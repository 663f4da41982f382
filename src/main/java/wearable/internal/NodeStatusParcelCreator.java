/*
 * Rebuilds a NodeStatusParcel: field 1 gives the node id and field 2 the enabled flag. Every other
 * id is skipped.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class NodeStatusParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Absent fields leave enabled false and the id null, and a null id then makes equals and
        // hashCode on the result throw. A repeated field keeps its last value.
        boolean enabled = false;
        String nodeId = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                nodeId = SafeParcelReader.createString(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                enabled = SafeParcelReader.readBoolean(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new NodeStatusParcel(nodeId, enabled);
    }

    @Override
    public final Object[] newArray(int size) {
        return new NodeStatusParcel[size];
    }
}
