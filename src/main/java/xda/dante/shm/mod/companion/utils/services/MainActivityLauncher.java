/*
 * Starts MainActivity from a Wearable listener service.
 */
package xda.dante.shm.mod.companion.utils.services;

import android.content.Intent;

import xda.dante.shm.mod.companion.MainActivity;

import com.google.android.gms.wearable.WearableListenerService;

abstract class MainActivityLauncher {

    static void launch(WearableListenerService service) {
        Intent startIntent = new Intent(service, MainActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is needed because a service has no task to start an activity in, and CLEAR_TOP
        // removes activities above an existing MainActivity.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(startIntent);
    }
}
