/*
 * Parcelable pairing a string name with a list of NodeParcel, written as SafeParcel fields 2 and 3
 * and read back by NamedNodeListParcelCreator from those ids. The field ids here and in the
 * creator must match, or the reader skips them as unknown.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;

/**
 * A name plus its nodes, written as fields 2 and 3 as NamedNodeListParcelCreator reads them.
 */
public final class NamedNodeListParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<NamedNodeListParcel> CREATOR = new NamedNodeListParcelCreator();

    public final String name;

    public final List<NodeParcel> nodes;

    public NamedNodeListParcel(String name, List<NodeParcel> nodes) {
        this.name = name;
        this.nodes = nodes;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(dest);
        // With false, a null name or null list is left out of the parcel instead of being written
        // as a null field, so the reader sees the field as absent.
        SafeParcelWriter.writeString(dest, 2, this.name, false);
        SafeParcelWriter.writeTypedList(dest, 3, this.nodes, false);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
