/*
 * After the device boots, reads the stored update period and either schedules or cancels the
 * periodic update check through UpdateScheduler. onReceive must set both fields before
 * scheduleUpdates reads them.
 */
package xda.dante.shm.mod.companion.utils.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.companion.SharedPrefsHelper;

import updates.UpdateScheduler;

public class BootCompletedReceiver extends BroadcastReceiver {
    private SharedPrefsHelper settings;
    private Context context;

    private void scheduleUpdates() {
        int updatePeriod = settings.getInt("updatePeriod");

        // A stored 0 counts as unset, so 7 is saved and used. After this a positive value
        // schedules and only a negative one cancels.
        if (updatePeriod == 0) {
            settings.putInt("updatePeriod", 7);
            updatePeriod = 7;
        }

        if (updatePeriod > 0) {
            UpdateScheduler.schedule(context, updatePeriod);
        } else {
            UpdateScheduler.cancel(context);
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(intentAction)) {
            settings = new SharedPrefsHelper(context);
            this.context = context;
            scheduleUpdates();
        }
    }
}
