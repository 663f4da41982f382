/*
 * Builds an IntentFilter for the given action that matches only data with the wear scheme, on any
 * host and any port.
 */
package wearable.internal;

import android.content.IntentFilter;

public abstract class WearableIntentFilters {
    public static IntentFilter createIntentFilter(String action) {
        IntentFilter intentFilter = new IntentFilter(action);
        intentFilter.addDataScheme("wear");
        intentFilter.addDataAuthority("*", null);
        return intentFilter;
    }
}
