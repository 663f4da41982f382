package xda.dante.shm.mod.companion.utils.services;

import android.util.Log;

import y2.n_2;
import y2.s_2;

/**
 * A message whose value equals startPath opens the main activity; every other message goes to the
 * superclass unchanged.
 */
public class DataLayerListenerService extends s_2 {

    String startPath = "/start_shm_mod_companion";

    @Override
    public void h(n_2 messageEvent) {
        String msg = messageEvent.e();
        // Every incoming message is logged at error level, including those passed on.
        Log.e("msg", msg);
        if (msg.equals(startPath)) {
            MainActivityLauncher.launch(this);
        }
        else {
            super.h(messageEvent);
        }
    }
}
