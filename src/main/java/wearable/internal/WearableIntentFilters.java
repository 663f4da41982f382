package wearable.internal;

import android.content.IntentFilter;

public abstract class WearableIntentFilters {
    /**
     * Matches the given action only with a wear data URI, with any host and any port.
     */
    public static IntentFilter createIntentFilter(String str) {
        IntentFilter intentFilter = new IntentFilter(str);
        intentFilter.addDataScheme("wear");
        intentFilter.addDataAuthority("*", (String) null);
        return intentFilter;
    }
}
