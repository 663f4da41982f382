/*
 * Generic Parcelable.Creator shared by the EmptyParcel types. createFromParcel reads the
 * SafeParcel object header, skips every field up to the object's end and returns a fresh instance
 * from the supplied factory. newArray delegates to the array factory, so each subclass needs only
 * one CREATOR line.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.function.IntFunction;
import java.util.function.Supplier;

/**
 * Rebuilds an EmptyParcel type: every field in the object is skipped.
 */
final class EmptyParcelCreator<T extends EmptyParcel> implements Parcelable.Creator<T> {
    private final Supplier<T> factory;
    private final IntFunction<T[]> arrayFactory;

    EmptyParcelCreator(Supplier<T> factory, IntFunction<T[]> arrayFactory) {
        this.factory = factory;
        this.arrayFactory = arrayFactory;
    }

    @Override
    public T createFromParcel(Parcel parcel) {
        // validateObjectHeader returns the end position; the loop skips fields one at a time until
        // it is reached, and ensureAtEnd checks the parcel stopped exactly there.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            SafeParcelReader.skipUnknownField(parcel, SafeParcelReader.readHeader(parcel));
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return factory.get();
    }

    @Override
    public T[] newArray(int size) {
        return arrayFactory.apply(size);
    }
}
