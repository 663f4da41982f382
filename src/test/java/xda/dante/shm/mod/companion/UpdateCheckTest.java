/*
 * Tests the periodic "checkUpdates" work: how it is scheduled at launch and at boot, and what
 * CheckUpdatesWorker posts after reading build file names from three server entries. serve puts
 * one JSON body with a "name" field on each entry, and install registers the packages whose
 * versions are compared. check clears notifications and requests, runs the worker once and returns
 * "id:title;" for each of notifications 1 to 3 that was posted. setUp gives the app its own
 * version code of 12, which the companion file name is compared against.
 */
package xda.dante.shm.mod.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import app.beta.LaunchedApp;
import app.companion.WebRig;
import xda.dante.shm.mod.companion.utils.boot.BootCompletedReceiver;
import xda.dante.shm.mod.companion.utils.workers.CheckUpdatesWorker;

/** The update schedule (start, boot) and the background update check against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private static final String DRIVE = "https://www.googleapis.com/drive/v3/files/";
    /**
     * The companion entry; its result appears as notification 1, the Tizen entry's as 2 and the
     * WearOS entry's as 3.
     */
    private static final String COMPANION = DRIVE + "1nFB4_nHYTgkJIvYzQJu4EJlBoG8DFShs";
    private static final String TIZEN = DRIVE + "1nNBuEkWSk5Tua4Q6wJ0-YRiZ5y0Jo0-Y";
    private static final String WEAROS = DRIVE + "1nPulTAZLsQv93yqMGiNRh7Mcgsek6HGX";
    private WebRig rig;
    private SharedPreferences prefs;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        rig = new WebRig();
        prefs = rig.app.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        notifications = shadowOf((NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE));
        // With the app at code 12, "companion-12.apk" is equal and posts nothing, while
        // "companion-13.apk" is newer and posts.
        shadowOf(rig.app.getPackageManager()).getInternalMutablePackageInfo(rig.app.getPackageName()).setLongVersionCode(12);
    }

    @After
    public void tearDown() {
        rig.close();
    }

    /**
     * The version name's suffix marks a mod build, and the long version code is the number that
     * the file name's version is compared with.
     */
    private void install(String pkg, String versionName, int code) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = versionName;
        info.setLongVersionCode(code);
        shadowOf(rig.app.getPackageManager()).installPackage(info);
    }

    /**
     * Each body is a JSON object whose "name" holds the file name; an empty name is served where
     * that build is not checked.
     */
    private void serve(String companion, String tizen, String wearos) throws Exception {
        rig.server.put(COMPANION, "{\"name\":\"" + companion + "\"}");
        rig.server.put(TIZEN, "{\"name\":\"" + tizen + "\"}");
        rig.server.put(WEAROS, "{\"name\":\"" + wearos + "\"}");
    }

    private List<WorkInfo> scheduled() throws Exception {
        return WorkManager.getInstance(rig.app).getWorkInfosForUniqueWork("checkUpdates").get();
    }

    /** Runs the check once as WorkManager does and returns the titles it posted. */
    private String check() throws Exception {
        ((NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Clearing requests lets callers count only this run's fetches, as the asserts on two
        // requests and on none do.
        rig.server.requests.clear();
        OneTimeWorkRequest request = OneTimeWorkRequest.from(CheckUpdatesWorker.class);
        WorkManager.getInstance(rig.app).enqueue(request).getResult().get();
        // Runs the enqueued request directly, and the work must succeed even when nothing is
        // posted or the network is down.
        WebRig.runWork(request.getId());
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(rig.app).getWorkInfoById(request.getId()).get().getState());
        StringBuilder titles = new StringBuilder();
        // Notifications that were not posted are skipped, so the result lists only the posted
        // ones, in id order.
        for (int id = 1; id <= 3; id++) {
            Notification n = notifications.getNotification(id);
            if (n != null) titles.append(id).append(':').append(n.extras.getString(Notification.EXTRA_TITLE)).append(';');
        }
        return titles.toString();
    }

    @Test
    public void startSchedulesTheCheckThatPostsNewerBuilds() throws Exception {
        // "4.0.tizen" is a mod build at code 400; "tizen-401.apk" is newer, so notification 2 is
        // posted on the tizen channel.
        install("com.samsung.android.shealthmonitor", "4.0.tizen", 400);
        install("com.samsung.android.shealthmonitors", "5.0", 500); // not a mod build: not checked
        serve("companion-13.apk", "tizen-401.apk", "wearos-900.apk");
        LaunchedApp.start();
        // Launch stores a period of 7 and schedules the work to repeat every 7 days.
        assertEquals(7, prefs.getInt("updatePeriod", 0));
        WorkInfo work = scheduled().get(0);
        assertEquals(TimeUnit.DAYS.toMillis(7), work.getPeriodicityInfo().getRepeatIntervalMillis());

        WebRig.runWork(work.getId());
        Notification companion = notifications.getNotification(1);
        assertEquals("Update Found for SHM MOD Companion", companion.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("companion_channel", companion.getChannelId());
        assertEquals("tizen_channel", notifications.getNotification(2).getChannelId());
        assertNull(notifications.getNotification(3));
        // The WearOS package's "5.0" has no mod suffix, so its entry is never fetched and
        // notification 3 stays absent.
        assertTrue(rig.server.requests.stream().noneMatch(r -> WEAROS.endsWith(r.file)));
        assertTrue(ShadowToast.showedToast(rig.app.getString(R.string.background_check_updates)));
    }

    @Test
    public void bootReschedulesFromTheStoredPeriod() throws Exception {
        // On boot with nothing stored, the receiver stores the default of 7 and enqueues the work.
        rig.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        WebRig.idle();
        assertEquals(7, prefs.getInt("updatePeriod", 0));
        assertEquals(WorkInfo.State.ENQUEUED, scheduled().get(0).getState());

        // A stored period of -1 makes the next boot cancel the schedule.
        prefs.edit().putInt("updatePeriod", -1).commit();
        rig.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        WebRig.idle();
        assertEquals(WorkInfo.State.CANCELLED, scheduled().get(0).getState());

        prefs.edit().putInt("updatePeriod", 0).commit();
        // Called directly with the locked-boot action, the receiver keeps 0 and does not schedule
        // again, so the work stays cancelled.
        new BootCompletedReceiver().onReceive(rig.app, new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        assertEquals(0, prefs.getInt("updatePeriod", -5));
        assertEquals(WorkInfo.State.CANCELLED, scheduled().get(0).getState());
    }

    @Test
    public void versionsAndFileNames() throws Exception {
        install("com.samsung.android.shealthmonitor", "4.0", 400); // not a mod build
        install("com.samsung.android.shealthmonitors", "5.0.wearos", 500);
        serve("companion-12.apk", "tizen-900.apk", "wearos-501.1.apk");
        // Companion 12 equals the app's 12; Tizen "4.0" has no suffix and is skipped; "501.1" is
        // read as 501, which is above 500.
        assertEquals("3:Update Found for WearOS SHM MOD;", check()); // equal, unchecked, newer (".1" cut)
        // Only the companion and WearOS entries are fetched, because Tizen is not a mod build.
        assertEquals(2, rig.server.requests.size());
        serve("companion-11.apk", "", "wearos-abc.apk");
        assertEquals("", check()); // older, not a number
        serve("companion.apk", "", "wearos13");
        assertEquals("", check()); // no version part
        // "companion-13" still reads as 13, above 12, while "update-600.apk" posts nothing despite
        // 600 being above 500.
        serve("companion-13", "", "update-600.apk");
        assertEquals("1:Update Found for SHM MOD Companion;", check()); // no extension; unknown name

        // Offline, the worker still succeeds but fetches nothing and posts nothing.
        rig.network(false);
        assertEquals("", check());
        assertTrue(rig.server.requests.isEmpty());
    }
}
