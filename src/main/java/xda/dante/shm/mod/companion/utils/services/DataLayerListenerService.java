/*
 * Opens the main activity when a Wearable message arrives whose path equals startPath, and hands
 * messages with any other path to the base listener.
 */
package xda.dante.shm.mod.companion.utils.services;

import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class DataLayerListenerService extends WearableListenerService {

    String startPath = "/start_shm_mod_companion";

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String msg = messageEvent.getPath();
        Log.e("msg", msg);
        if (msg.equals(startPath)) {
            MainActivityLauncher.launch(this);
        }
        else {
            super.onMessageReceived(messageEvent);
        }
    }
}
