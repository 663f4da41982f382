package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Rebuilds ConnectedNodesParcel from an int in field 1, a ConnectedNodeParcel list in field 2 and
 * a ConnectionStateParcel in field 3.
 */
public final class ConnectedNodesParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = k2.b_2.v(parcel);
        ArrayList arrayList = null;
        ConnectionStateParcel connectionStateParcel = null;
        int i = 0;
        // Ids may arrive in any order because each one is matched on its own. Missing fields leave
        // the int at 0 and the list and state null.
        while (parcel.dataPosition() < end) {
            int header = k2.b_2.o(parcel);
            int fieldId = k2.b_2.k(header);
            if (fieldId == 1) {
                i = k2.b_2.q(parcel, header);
            } else if (fieldId == 2) {
                arrayList = k2.b_2.i(parcel, header, ConnectedNodeParcel.CREATOR);
            } else if (fieldId != 3) {
                k2.b_2.u(parcel, header);
            } else {
                connectionStateParcel = (ConnectionStateParcel) k2.b_2.d(parcel, header, ConnectionStateParcel.CREATOR);
            }
        }
        k2.b_2.j(parcel, end);
        return new ConnectedNodesParcel(i, arrayList, connectionStateParcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ConnectedNodesParcel[i];
    }
}
