/*
 * Runs AdbClient options against the adb binary that AdbRig installs and a WatchAdbd listening on
 * WATCH_IP, and checks the exact text each option hands its consumer. setUp opens fresh connect
 * and pairing ports for each test, and tearDown closes them. Tests that need a session go through
 * pairAndConnect, which pairs with CODE and then connects. Options run through AdbRig.run, which
 * blocks for up to 60 s on the consumer's string, so every assertion compares a finished result.
 */
package adb;

import static adb.AdbRig.CODE;
import static adb.AdbRig.WATCH_IP;
import static adb.AdbRig.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xda.dante.shm.mod.companion.R;

/** AdbClient's rules, run against the stand-in adb and the watch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdbClientTest {

    /**
     * Package names the tests add to watch.packages; the install tags below change with which of
     * them are listed.
     */
    private static final String MOD = "com.example.shm.mod.companion";
    private static final String SHM = "com.samsung.android.shealthmonitors";

    private final Application app = RuntimeEnvironment.getApplication();
    private WatchAdbd watch;
    private AdbClient client;
    /**
     * These are the connect and pairing ports WatchAdbd actually opened, kept as strings because
     * setConnection takes string ports.
     */
    private String c;
    private String p;

    @Before
    public void setUp() throws Exception {
        // The adb binary is copied into the app's nativeLibraryDir before the AdbClient is built
        // over the same app.
        AdbRig.installAdb();
        watch = new WatchAdbd(WATCH_IP, CODE);
        c = String.valueOf(watch.openConnectPort(37000));
        p = String.valueOf(watch.openPairingPort(41000));
        client = new AdbClient(app);
    }

    @After
    public void tearDown() throws Exception {
        // Releases the ports this test opened on the watch.
        watch.close();
    }

    /**
     * Precondition for the session tests: pair through p with the right code, then point the same
     * client at c and expect the exact connect line.
     */
    private void pairAndConnect() throws Exception {
        client.setConnection(WATCH_IP, p);
        client.setPairingCode(CODE);
        assertTrue(run(client, "pair").contains("Successfully paired"));
        client.setConnection(WATCH_IP, c);
        assertEquals("connected to " + WATCH_IP + ":" + c + "\n", run(client, "connect"));
    }

    @Test
    public void pairAndConnectFailuresAndRetry() throws Exception {
        client.setConnection(WATCH_IP, p);
        // With a wrong code, pair fails, and its text is prefixed with entry 1 of pair_exit_codes.
        client.setPairingCode("000000");
        String pairExit1 = app.getResources().getStringArray(R.array.pair_exit_codes)[1];
        assertEquals(pairExit1 + "Failed: Wrong password or connection was dropped.\n", run(client, "pair"));
        // unpaired: all three tries fail, only the last one's text is kept
        client.setConnection(WATCH_IP, c);
        // The attempts, the retry notice and the final give-up line all appear, but the failure
        // text itself appears once, from the last try.
        assertEquals("failed to authenticate to " + WATCH_IP + ":" + c + "\n"
                + "Error: ADB connect failed with Exit Code: 1\n"
                + "Error: ADB connect failed/offline, retrying...\n"
                + "Error: ADB connect failed after 3 attempts.\n", run(client, "connect"));
        client.setConnection("127.0.0.1", c);
        assertEquals("Error: Debug over Bluetooth not supported in current ADB Binaries!", run(client, "connect"));
    }

    @Test
    public void discoveryLinesTellWhichPortPairsOrConnects() throws Exception {
        // Each tried port gets one port:result line: c cannot connect before pairing, so it is
        // reported as fail and then as pair, and the alternate 0 fails.
        client.setConnectionWithAlternatePort(WATCH_IP, c, "0");
        assertEquals(c + ":fail\n" + c + ":pair\n0:fail\n", run(client, "connectDiscovery"));
        client.setPairingCode(CODE);
        client.setConnectionWithAlternatePort(WATCH_IP, c, p);
        // With the code set, c is tried twice and fails because it does not pair, then p pairs.
        assertEquals(c + ":fail\n" + c + ":fail\n" + p + ":success\n", run(client, "pairDiscovery"));
        // paired now: the first port connects, the other is reported as fail, and the probe is dropped
        assertEquals(c + ":success\n" + p + ":fail\n", run(client, "connectDiscovery"));
        assertEquals("false", run(client, "isConnected"));
        // an unused first slot: only the alternate port's own line
        client.setConnectionWithAlternatePort(WATCH_IP, "0", c);
        assertEquals("0:fail\n" + c + ":success\n", run(client, "connectDiscovery"));
        client.setConnectionWithAlternatePort(WATCH_IP, "0", p);
        assertEquals("0:fail\n" + p + ":success\n", run(client, "pairDiscovery"));
    }

    @Test
    public void shellExitCodesGoThroughTheirTables() throws Exception {
        // For shell, a non-zero exit puts shell_exit_codes[exit] before the output: exit 5 gets
        // codes[5], and both the unknown package and the unknown command get codes[1].
        pairAndConnect();
        String[] codes = app.getResources().getStringArray(R.array.shell_exit_codes);
        watch.packages.add(SHM);
        assertEquals("Added: " + SHM + "\n", run(client, "shell", "dumpsys deviceidle whitelist +" + SHM));
        assertEquals(codes[1] + "Unknown package: " + MOD + "\n", run(client, "shell", "appops set " + MOD + " X allow"));
        assertEquals(codes[5], run(client, "shell", "exit 5"));
        assertEquals(codes[1] + "/system/bin/sh: nope: inaccessible or not found\n", run(client, "shell", "nope"));
        // bulkShell separates each command's output with a ~~~ line; a failing command ends the
        // run with the failure line and a table entry: exit 126 maps to codes[3], an unknown
        // command to codes[4], and exit 200 to codes[1].
        assertEquals("a\n~~~\nb\n", run(client, "bulkShell", "echo a;echo b"));
        assertEquals("a\n~~~\nCommand execution failed with " + codes[3] + "\n", run(client, "bulkShell", "echo a;exit 126"));
        assertEquals("/system/bin/sh: nope: inaccessible or not found\nCommand execution failed with " + codes[4] + "\n",
                run(client, "bulkShell", "nope"));
        assertEquals("Command execution failed with " + codes[1] + "\n", run(client, "bulkShell", "exit 200"));
    }

    @Test
    public void statusCommandsAndDisablingAdb() throws Exception {
        pairAndConnect();
        assertEquals("true", run(client, "isConnected"));
        assertEquals("Success", run(client, "deviceState"));
        // only "yes" switches adb off on the watch; both ways end the connection
        run(client, "disconnect", "yes");
        // Both adb switches in the watch's global settings are now off.
        assertEquals("0", watch.settings.get("global/adb_enabled"));
        assertEquals("0", watch.settings.get("global/adb_wifi_enabled"));
        assertEquals("false", run(client, "isConnected"));
        // start-server still answers Success after the session has ended.
        assertEquals("Success", run(client, "start-server"));
    }

    @Test
    public void installTagsAndExitCode() throws Exception {
        pairAndConnect();
        File junk = new File(app.getCacheDir(), "junk.apk");
        Files.writeString(junk.toPath(), "not an apk");
        client.setConnection(WATCH_IP, c);
        // A file that is not an APK fails with the exit code and the watch's own failure line in
        // the result.
        assertEquals("Error - Exit Code (1) - Performing Streamed Install\n"
                + "Failure [INSTALL_PARSE_FAILED_NOT_APK: no AndroidManifest.xml]", run(client, "install", junk.getPath()));
        File apk = new File(app.getCacheDir(), "EcgTileEnabler.apk");
        try (InputStream in = app.getAssets().open("EcgTileEnabler.apk")) {
            Files.copy(in, apk.toPath());
        }
        // only the stock app is listed: after three listings the whitelist step's tag stands
        watch.packages.add(SHM);
        // The result is a tag built from the install steps that ran; here it ends in -shm-mod.
        assertEquals("success-shm-mod", run(client, "install", apk.getPath()));
        watch.packages.add(MOD);
        // Once MOD is listed too, one more step runs and its suffix -shm-companion is appended.
        assertEquals("success-shm-mod-shm-companion", run(client, "install", apk.getPath()));
        // Installing the asset APK leaves its package listed on the watch.
        assertTrue(watch.packages.contains("com.samsung.android.shealthmonitor"));
    }
}
