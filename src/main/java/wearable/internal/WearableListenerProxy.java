/*
 * Binds a remote IBinder to the listener interface descriptor string and adds no methods beyond
 * those it inherits.
 */
package wearable.internal;

import android.os.IBinder;

import com.google.android.gms.internal.wearable.zza;

public final class WearableListenerProxy extends zza implements WearableListener {
    WearableListenerProxy(IBinder remote) {
        super(remote, "com.google.android.gms.wearable.internal.IWearableListener");
    }
}
