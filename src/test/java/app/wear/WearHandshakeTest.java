/*
 * Drives the companion app's wear tab and its DataLayerListenerService against the DataLayer and
 * StandInWatch from wearhost, with ShadowWearable installed. Each test connects a watch, may
 * preset its replies, and opens the app through LaunchedApp. It then reads the tab's views, the
 * pager's input lock, dialogs, toasts and shared preferences. A button press locks the pager until
 * the watch's reply or a failure is handled. Replies are then sent again directly on VERSION_PATH
 * or IP_PATH to check each parsing rule in turn.
 */
package app.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.beta.LaunchedApp;
import wearhost.DataLayer;
import wearhost.ShadowWearable;
import wearhost.StandInWatch;
import xda.dante.shm.mod.companion.MainActivity;
import xda.dante.shm.mod.companion.R;
import xda.dante.shm.mod.companion.utils.services.DataLayerListenerService;

/** The wear handshake tab and the watch message service, over the stand-in data layer and watch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWearable.class)
public class WearHandshakeTest {
    /**
     * Path the tab reads IP replies on; sending to it directly delivers a reply without a new
     * request.
     */
    private static final String IP_PATH = "/shm_mod_companion_ip";
    /**
     * Path the tab reads version replies on, used the same way.
     */
    private static final String VERSION_PATH = "/shm_mod_companion_version";
    /**
     * Set by open; all view lookups go through tab.
     */
    private MainActivity activity;
    private View tab;

    private void open() {
        // Index 2 is the wear tab.
        activity = LaunchedApp.start();
        tab = LaunchedApp.tab(activity, 2);
    }

    private StandInWatch connectWatch() {
        // Watch with node id watch-1 that advertises StandInWatch.CAPABILITY, whose presence the
        // tab shows as the companion being installed.
        StandInWatch watch = new StandInWatch("watch-1", "Galaxy Watch", StandInWatch.CAPABILITY);
        DataLayer.connect(watch);
        return watch;
    }

    /**
     * The same polling as WebRig.waitFor, but it fails the test if the condition is still false
     * after about 30 seconds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            LaunchedApp.idle();
        }
        assertTrue(condition.getAsBoolean());
        LaunchedApp.idle(); // what the watch posted before the condition held
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return tab.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String status(int index) {
        // Status strings come from the wear_statuses array by index: 0 with no watch, 1 with a
        // watch but no companion, 2 with both, as the first test shows.
        return activity.getResources().getStringArray(R.array.wear_statuses)[index];
    }

    private boolean controlsLocked() {
        // Locked means the pager refuses user swipes, which holds while a request is outstanding.
        return !((ViewPager2) activity.findViewById(R.id.view_pager2)).isUserInputEnabled();
    }

    private String version(String name) {
        // A version line is the version_name text followed directly by the value.
        return activity.getString(R.string.version_name) + name;
    }

    private AlertDialog dialogAfter(int requests, StandInWatch watch) throws InterruptedException {
        // Waits for both the request count on the watch and a dialog, since the dialog appears
        // only after the reply.
        waitFor(() -> watch.received.size() == requests && ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void statusFollowsTheWatchAndItsCompanion() {
        open();
        // Before any watch connects: status 0 and navigation hidden.
        assertEquals(status(0), text(R.id.wear_status_text));
        assertFalse(shown(R.id.wear_navigation_layout));

        StandInWatch watch = connectWatch();
        LaunchedApp.idle();
        // Connecting, after a looper drain, moves the status to 2 and shows navigation.
        assertEquals(status(2), text(R.id.wear_status_text));
        assertTrue(shown(R.id.wear_navigation_layout));

        // still connected, but the companion's capability is gone
        watch.setCompanionInstalled(false);
        LaunchedApp.idle();
        // Losing the capability drops the status back to 1 and hides navigation again.
        assertEquals(status(1), text(R.id.wear_status_text));
        assertFalse(shown(R.id.wear_navigation_layout));
    }

    @Test
    public void versionRequestShowsBothVersionsWhileControlsWait() throws Exception {
        // Versions are set before open, so the reply is ready when the button is pressed.
        StandInWatch watch = connectWatch().versions(7, "2.1.0", 12301, "1.2.3.modder");
        open();
        tab.findViewById(R.id.wear_version_button).performClick();
        // The pager locks as soon as the button is pressed, before any reply arrives.
        assertTrue(controlsLocked());
        waitFor(() -> shown(R.id.wear_dynamic_layout));
        // The watch received exactly this text as the first message.
        assertEquals("/start_shm_mod_companion version", watch.received.get(0));
        // shm code 12301 gets the is_patch text and #1 after the name; code 12300 below gets
        // neither.
        assertEquals(version("1.2.3.modder " + activity.getString(R.string.is_patch) + " #1"), text(R.id.wear_shm_version_text));
        assertEquals(version("2.1.0"), text(R.id.wear_companion_version_text));
        // Once the reply is shown the pager unlocks and the main layout is enabled.
        assertFalse(controlsLocked());
        assertTrue(tab.findViewById(R.id.wear_main_layout).isEnabled());

        // reply rules: a root release gets no patch suffix, "null" means not installed, bad JSON is bad data
        watch.send(VERSION_PATH, "{\"companion\":{\"code\":7,\"name\":\"2.1.0\"},\"shm\":{\"code\":12300,\"name\":\"1.2.3.modder\"}}");
        // Each direct send needs a looper drain before the text updates.
        LaunchedApp.idle();
        assertEquals(version("1.2.3.modder"), text(R.id.wear_shm_version_text));
        watch.send(VERSION_PATH, "{\"companion\":{\"code\":7,\"name\":\"2.1.0\"},\"shm\":{\"code\":0,\"name\":\"null\"}}");
        LaunchedApp.idle();
        // A name of "null" shows the not_installed text.
        assertEquals(version(activity.getString(R.string.not_installed)), text(R.id.wear_shm_version_text));
        watch.send(VERSION_PATH, "companion: none");
        LaunchedApp.idle();
        assertEquals(version(activity.getString(R.string.bad_data)), text(R.id.wear_shm_version_text));
        // Text that is not JSON marks both lines bad data, not just one.
        assertEquals(version(activity.getString(R.string.bad_data)), text(R.id.wear_companion_version_text));
        // a reply without the expected keys marks the watch companion outdated
        watch.send(VERSION_PATH, "{\"release\":\"old\"}");
        LaunchedApp.idle();
        // Here the text is a literal, not a resource string.
        assertEquals("Outdated! please update!!!", text(R.id.wear_companion_version_text));
    }

    @Test
    public void ipRequestOpensDialogAndProceedStoresAddress() throws Exception {
        // The watch answers an IP request with address and port as separate strings.
        StandInWatch watch = connectWatch().ip("127.0.0.2", "41234");
        open();
        tab.findViewById(R.id.wear_ip_button).performClick();
        assertTrue(controlsLocked());
        AlertDialog dialog = dialogAfter(1, watch);
        // The dialog shows address and port joined by a colon.
        assertTrue(message(dialog).contains("127.0.0.2:41234"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LaunchedApp.idle();
        SharedPreferences prefs = activity.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        // Proceed stores both values as strings in sharedPrefs.
        assertEquals("127.0.0.2", prefs.getString("ipAddress", null));
        assertEquals("41234", prefs.getString("portNumber", null));
        // After proceeding, the second dynamic layout shows and the pager unlocks.
        assertTrue(shown(R.id.wear_dynamic_layout2));
        assertFalse(controlsLocked());

        // reply rules: debugging off, no address, a missing port, bad JSON
        watch.send(IP_PATH, "{\"ip\":\"debuggingOff\",\"port\":\"5555\"}");
        LaunchedApp.idle();
        // debuggingOff in the ip field gets its own message instead of an address dialog.
        assertEquals(activity.getString(R.string.debugger_off), message(ShadowAlertDialog.getLatestAlertDialog()));
        watch.send(IP_PATH, "{\"ip\":\"0.0.0.0\",\"port\":\"5555\"}");
        LaunchedApp.idle();
        assertEquals(activity.getString(R.string.watch_ip_0_0_0_0), message(ShadowAlertDialog.getLatestAlertDialog()));
        watch.send(IP_PATH, "ip unknown");
        LaunchedApp.idle();
        // Text that is not JSON gets the same message as the address 0.0.0.0.
        assertEquals(activity.getString(R.string.watch_ip_0_0_0_0), message(ShadowAlertDialog.getLatestAlertDialog()));
        watch.send(IP_PATH, "{\"ip\":\"127.0.0.3\"}");
        LaunchedApp.idle();
        // A reply without a port shows a toast asking to update the watch companion.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.failed_to_obtain_port_please_update_the_watch_companion)));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog still appears, with the bare address and no colon.
        assertTrue(message(dialog).contains("127.0.0.3") && !message(dialog).contains("127.0.0.3:"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LaunchedApp.idle();
        assertEquals("127.0.0.3", prefs.getString("ipAddress", null));
        // Proceeding then stores an empty port, not null.
        assertEquals("", prefs.getString("portNumber", null));
    }

    @Test
    public void anOutdatedReplyStillUnlocksTheControls() throws Exception {
        // For a version request the watch answers with JSON that lacks the expected keys.
        StandInWatch watch = connectWatch().answer("version", VERSION_PATH, "{\"build\":\"2019-old\"}");
        open();
        tab.findViewById(R.id.wear_version_button).performClick();
        assertTrue(controlsLocked());
        // Waits for the unlock itself, since the outdated path must still release the pager.
        waitFor(() -> watch.received.size() == 1 && !controlsLocked());
        assertTrue(ShadowToast.showedToast("Error, Watch SHM MOD Companion outdated! please update it!"));
        assertEquals("Outdated! please update!!!", text(R.id.wear_companion_version_text));
        // a tap on another tab opens it again
        LaunchedApp.tap(activity, ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).view);
        // The tab tap landing on page 1 shows that user input is enabled again.
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.view_pager2)).getCurrentItem());
    }

    @Test
    public void aRequestAfterTheWatchLeftPromptsAndUnlocks() throws Exception {
        StandInWatch watch = connectWatch();
        open();
        // Disconnects without draining the looper, so the tab still sees a watch when the button
        // is tapped.
        DataLayer.disconnect(watch);
        // tapped before the tab hears that the watch is gone
        tab.findViewById(R.id.wear_version_button).performClick();
        assertTrue(controlsLocked());
        // The failed request ends with the try-again prompt in the status text.
        waitFor(() -> text(R.id.wear_status_text).contains(activity.getString(R.string.connect_watch_try_again)));
        assertFalse(controlsLocked());
    }

    @Test
    public void startMessageOpensTheAppAndOtherPathsPassOn() {
        StandInWatch watch = connectWatch();
        // This path, with an empty payload, is the one that opens the app.
        watch.send("/start_shm_mod_companion", "");
        LaunchedApp.idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Exactly NEW_TASK and CLEAR_TOP; a start from a service needs NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());

        // A service built directly receives another path and starts nothing.
        DataLayerListenerService service = Robolectric.buildService(DataLayerListenerService.class).create().get();
        service.onMessageReceived(new DataLayer.Message(1, "watch-1", "/shm_mod_companion_app_status", new byte[0]));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
