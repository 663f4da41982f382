package wearable.internal;

import android.os.IBinder;

/**
 * Wraps a binder under the IWearableListener descriptor and declares no methods of its own.
 */
public final class WearableListenerProxy extends u2.a_2 implements WearableListener {
    WearableListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.wearable.internal.IWearableListener");
    }
}
