/*
 * Drives the wear tab of MainActivity through its UI under Robolectric. The adb button opens a
 * connection dialog, fill types the pairing code and ports and presses connect, and results are
 * read back from the tab's log text, from toasts and from the button's label. A WatchAdbd on
 * WATCH_IP answers pairing and connect, and the saved ipAddress preference points the tab at it.
 * Jobs run in the background, so checks go through AdbRig.waitFor, which steps the main looper
 * until the expected text shows. The install tests feed an APK through the picker result via pick.
 */
package adb;

import static adb.AdbRig.CODE;
import static adb.AdbRig.WATCH_IP;
import static adb.AdbRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.beta.LaunchedApp;
import picker.PickedDocuments;
import wearhost.DataLayer;
import wearhost.StandInWatch;
import xda.dante.shm.mod.companion.MainActivity;
import xda.dante.shm.mod.companion.R;

/** The wear tab's adb jobs, started as the user starts them: tab, buttons, pairing dialog. */
@RunWith(RobolectricTestRunner.class)
public class WatchAdbJobsTest {

    private WatchAdbd watch;
    private MainActivity activity;
    private View tab;

    @Before
    public void setUp() throws Exception {
        // The adb binary and the address preference are both in place before LaunchedApp.start, so
        // the activity starts with them.
        AdbRig.installAdb();
        // the address the watch reported earlier, pointed at the watch stand-in
        RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE)
                .edit().putString("ipAddress", WATCH_IP).commit();
        watch = new WatchAdbd(WATCH_IP, CODE);
        activity = LaunchedApp.start();
        // Index 2 is the wear tab, and every helper below searches this view.
        tab = LaunchedApp.tab(activity, 2);
    }

    @After
    public void tearDown() throws Exception {
        watch.close();
    }

    private String s(int id) {
        return activity.getString(id);
    }

    /**
     * The tab's log is the main result channel: the adb output and the connecting lines asserted
     * below are read from here.
     */
    private String log() {
        return ((TextView) tab.findViewById(R.id.wear_log_text)).getText().toString();
    }

    private Button adbButton() {
        return tab.findViewById(R.id.wear_adb_connect_button);
    }

    /**
     * Idling after the click lets the dialog show before it is fetched as the latest dialog.
     */
    private Dialog openDialog() {
        adbButton().performClick();
        LaunchedApp.idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Empty strings are typed as they are, so the dialog's own empty-field checks run when connect
     * is pressed.
     */
    private static void fill(Dialog d, String code, String pairingPort, String connectPort) {
        ((EditText) d.findViewById(R.id.pairing_code_number)).setText(code);
        ((EditText) d.findViewById(R.id.pairing_port_number)).setText(pairingPort);
        ((EditText) d.findViewById(R.id.port_number)).setText(connectPort);
        d.findViewById(R.id.btnConnectDialog).performClick();
    }

    /**
     * Counts literal matches: quote stops part from being read as a regex, and limit -1 keeps
     * trailing empty pieces so a match at the very end still counts. For example, "ab ab" split on
     * "ab" gives "", " ", "": three pieces, two matches.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void manualConnectNeedsPairingThenManualPairingConnects() throws Exception {
        // With scanning off, only the ports typed into the dialog are used.
        String c = String.valueOf(watch.openConnectPort(37000));
        String p = String.valueOf(watch.openPairingPort(41000));
        String address = WATCH_IP + ":" + c;
        Dialog d = openDialog();
        ((CheckBox) d.findViewById(R.id.scan_ports)).setChecked(false);
        // a connect port alone: the ping answers, the listener gets the address, adb is not paired yet
        fill(d, "", "", c);
        // Without pairing, connect runs all three attempts before giving up, and the button keeps
        // its connect label.
        waitFor(() -> log().contains("Error: ADB connect failed after 3 attempts."));
        assertTrue(log().contains(s(R.string.wear_adb_connecting).trim() + " " + address));
        assertEquals(s(R.string.adb_connect), adbButton().getText().toString());

        d = openDialog();
        ((CheckBox) d.findViewById(R.id.scan_ports)).setChecked(false);
        // A wrong code shows the pairing_failed toast but leaves the dialog open, so it is filled
        // again in place with CODE.
        fill(d, "000000", p, c);
        waitFor(() -> ShadowToast.showedToast(s(R.string.pairing_failed)));
        fill(d, CODE, p, c);
        waitFor(() -> log().contains("connected to " + address));
        assertFalse(d.isShowing());
        // The count is two: one line from the earlier failed attempt and one from this successful
        // one.
        assertEquals(2, count(log(), s(R.string.wear_adb_connecting) + address));
        // Once connected, the button offers disconnect.
        assertEquals(s(R.string.wear_adb_disconnect), adbButton().getText().toString());
    }

    @Test
    public void portScanPairsThenConnectsAndTheTabDisconnects() throws Exception {
        int c = watch.openConnectPort(37000);
        int p = watch.openPairingPort(41000);
        String connected = "connected to " + WATCH_IP + ":" + c;
        // With the scan checkbox left as it is and only the code typed, the job finds both ports,
        // pairs through p and connects through c.
        fill(openDialog(), CODE, "", "");
        waitFor(() -> log().contains(connected));
        assertTrue(ShadowToast.showedToast(s(R.string.pairing_success)));

        // after a request, the watch reports its companion running: the disconnect goes to its status path
        StandInWatch wear = new StandInWatch("watch-1", "Galaxy Watch", StandInWatch.CAPABILITY).versions(7, "2.1", 1, "1.0");
        // The version request brings the dynamic layout up once the watch's versions arrive; that
        // layout is the sign the watch is reachable before the status message is sent.
        DataLayer.connect(wear);
        tab.findViewById(R.id.wear_version_button).performClick();
        waitFor(() -> tab.findViewById(R.id.wear_dynamic_layout).getVisibility() == View.VISIBLE);
        // This status marks the watch's companion as running, and it decides where the disconnect
        // below is sent.
        wear.send("/shm_mod_companion_app_status", "{\"status\":\"running\"}");
        LaunchedApp.idle();
        adbButton().performClick();
        waitFor(() -> adbButton().getText().toString().equals(s(R.string.adb_connect)));
        assertTrue(log().contains("disconnected everything"));
        waitFor(() -> wear.received.contains("/shm_mod_companion_app_status adb_disconnect"));

        // the pairing screen is closed: only the connect port is left to find
        watch.closePort(p);
        fill(openDialog(), "", "", "");
        // A second connected line proves the reconnect, and the toast lists the single open port
        // that was found.
        waitFor(() -> count(log(), connected) == 2);
        assertTrue(ShadowToast.showedToast("Detected open Ports[" + c + "]"));
    }

    @Test
    public void pairingThroughTheOnlyFoundPortScansAgainForTheConnectPort() throws Exception {
        watch.openConnectPort(29000); // outside the scanned range
        watch.openPairingPort(41000);
        // Only the pairing port is found, so the job pairs through it and then shows the rescan
        // toast.
        fill(openDialog(), CODE, "", "");
        waitFor(() -> ShadowToast.showedToast("Scanning ports again for Connection Port"));
        assertTrue(ShadowToast.showedToast(s(R.string.pairing_success)));
        // the second scan finds the pairing port alone again; connecting through it fails
        waitFor(() -> ShadowToast.showedToast("Watch connection failed, Try Again or Pair Again!"));
    }

    @Test
    public void debugOverWifiConnectsOn5555AndAPickedApkIsInstalled() throws Exception {
        // The second radio option selects debug over Wi-Fi, which connects on port 5555 without
        // any ports typed.
        watch.openDebugOverWifi();
        watch.packages.add("com.samsung.android.shealthmonitors");
        watch.packages.add("com.example.shm.mod.companion");
        Dialog d = openDialog();
        RadioGroup group = d.findViewById(R.id.radio_group_adbType);
        group.check(group.getChildAt(1).getId());
        d.findViewById(R.id.btnConnectDialog).performClick();
        waitFor(() -> log().contains("connected to " + WATCH_IP + ":5555"));

        File apk = new File(activity.getCacheDir(), "picked.apk");
        try (InputStream in = activity.getAssets().open("EcgTileEnabler.apk")) {
            Files.copy(in, apk.toPath());
        }
        // PickedDocuments serves the copied file under the given display name, and pick hands that
        // uri back as the picker's result.
        pick(Robolectric.setupContentProvider(PickedDocuments.class, PickedDocuments.AUTHORITY).add(apk, "EcgTileEnabler.apk"));
        // Both packages are listed, so the full tag reaches the log.
        waitFor(() -> log().contains("success-shm-mod-shm-companion"));
        assertTrue(log().contains(s(R.string.wear_installing).trim() + " EcgTileEnabler.apk"));
        assertTrue(watch.packages.contains("com.samsung.android.shealthmonitor"));
    }

    @Test
    public void aPickedNameLeavingTheCacheIsRefused() throws Exception {
        // The file itself lives in filesDir, but its display name ../x would resolve outside the
        // cache. The copy is refused with a toast, and nothing appears in the cache's parent.
        File apk = new File(activity.getFilesDir(), "x");
        Files.writeString(apk.toPath(), "apk");
        pick(Robolectric.setupContentProvider(PickedDocuments.class, PickedDocuments.AUTHORITY).add(apk, "../x"));
        waitFor(() -> "Failed to copy file: Invalid file name: ../x".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(activity.getCacheDir().getParentFile(), "x").exists());
    }

    @Test
    public void manualEntryRules() {
        Dialog d = openDialog();
        EditText one = d.findViewById(R.id.ip_part_one);
        // An empty first IP field is rejected when the keyboard moves on to the next field.
        one.setText("");
        one.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals(s(R.string.ipFieldOne) + s(R.string.empty_space) + s(R.string.cannot_be_empty),
                ShadowToast.getTextOfLatestToast());
        one.setText("127");
        ((CheckBox) d.findViewById(R.id.scan_ports)).setChecked(false);
        // Each row holds the pairing code, the pairing port, the connect port and the expected
        // alert text; each alert is dismissed before the next row reuses the same dialog.
        String[][] cases = {
                {"", "41000", "", "Please enter the pairing code..."},
                {"", "", "", "Please enter the port number to connect..."},
                {CODE, "", "37000", "Please enter the pairing port number..."},
                {CODE, "41000", "", "Please enter the connecting port number..."},
                {CODE, "41000", "41000", "Pairing and connecting ports cannot be the same."}};
        for (String[] c : cases) {
            fill(d, c[0], c[1], c[2]);
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(c[3], shadowOf(alert).getMessage().toString());
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // a connect port needs five digits
        fill(d, "", "", "3700");
        // After the short port is rejected, idling shows the entry card still visible and connect
        // still enabled, so the entry can be corrected in place.
        assertTrue(ShadowToast.showedToast(s(R.string.invalid_ip_address)));
        LaunchedApp.idle();
        assertEquals(View.VISIBLE, d.findViewById(R.id.fillable_card_view).getVisibility());
        assertTrue(d.findViewById(R.id.btnConnectDialog).isEnabled());
    }

    /** The install button opens the system picker; the user picks uri. */
    private void pick(Uri uri) {
        // The install button starts the picker for a result; receiveResult replays RESULT_OK with
        // the uri as the picked data.
        tab.findViewById(R.id.wear_install_button).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }
}
