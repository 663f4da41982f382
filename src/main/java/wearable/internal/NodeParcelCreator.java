/*
 * Rebuilds a NodeParcel from fields 2 to 5: the id, the display name, the hop count and the nearby
 * flag, matching the ids NodeParcel writes.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class NodeParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Missing fields give 0 hops, a false nearby flag and null strings. A null id then makes
        // equals and hashCode on the result throw NullPointerException.
        int hops = 0;
        boolean nearby = false;
        String nodeId = null;
        String displayName = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 2) {
                nodeId = SafeParcelReader.createString(parcel, header);
            } else if (fieldId == 3) {
                displayName = SafeParcelReader.createString(parcel, header);
            } else if (fieldId == 4) {
                hops = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 5) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                nearby = SafeParcelReader.readBoolean(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new NodeParcel(nodeId, displayName, hops, nearby);
    }

    @Override
    public final Object[] newArray(int size) {
        return new NodeParcel[size];
    }
}
