package wearable.internal;

import android.os.IInterface;

/**
 * Caller side of IWearableListener, as WearableListenerProxy wraps it. It declares no methods.
 */
public interface WearableListener extends IInterface {}
