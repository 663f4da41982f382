/*
 * Rebuilds a ConnectedNodesParcel from three fields: an int at id 1, a list of ConnectedNodeParcel
 * at id 2, and one ConnectionStateParcel at id 3. Each nested object is parsed by its own CREATOR.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class ConnectedNodesParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList nodes = null;
        ConnectionStateParcel state = null;
        // Missing fields keep these defaults: value 0, nodes null and state null. A parcel holding
        // only field 1 with the value 5 gives (5, null, null).
        int value = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                value = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId == 2) {
                nodes = SafeParcelReader.createTypedList(parcel, header, ConnectedNodeParcel.CREATOR);
            } else if (fieldId != 3) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                state = SafeParcelReader.createParcelable(parcel, header, ConnectionStateParcel.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ConnectedNodesParcel(value, nodes, state);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ConnectedNodesParcel[size];
    }
}
