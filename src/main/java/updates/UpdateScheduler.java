package updates;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import xda.dante.shm.mod.companion.utils.workers.CheckUpdatesWorker;

/**
 * Runs CheckUpdatesWorker as one unique periodic work every given number of days.
 */
public abstract class UpdateScheduler {
    private static final String WORK_NAME = "checkUpdates";

    public static void schedule(Context context, int days) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(CheckUpdatesWorker.class, days, TimeUnit.DAYS).build();
        // UPDATE keeps the running schedule and takes a changed period.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.UPDATE, request);
    }

    public static void cancel(Context context) {
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME);
    }
}
