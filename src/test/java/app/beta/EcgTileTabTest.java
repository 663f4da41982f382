/*
 * Robolectric tests for the ECG tile tab at position 4, checking how its main button, error text,
 * Open button and details area follow what the shadow package manager reports for PKG. install()
 * registers a package with a chosen label, version name and version code before the activity
 * starts, so the tab finds it when it is created. assertInstallerStarted is the shared check for
 * an install launch: it takes the next started activity and compares the APK copied to external
 * files with the bundled asset. The tests cover no package, a current build, another app on the
 * same package name, and an older build that gets an update dialog.
 */
package app.beta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import xda.dante.shm.mod.companion.MainActivity;
import xda.dante.shm.mod.companion.R;

@RunWith(RobolectricTestRunner.class)
public class EcgTileTabTest {
    /**
     * Every install() call and the launcher entry use this package name; the tab's state changes
     * only with what is registered under it.
     */
    private static final String PKG = "com.samsung.android.shealthmonitor";

    /**
     * Installs and install-permission flags set on this shadow are what the activity sees when it
     * queries. Values set before LaunchedApp.start shape the tab as it opens, and values set later
     * are seen at click time.
     */
    private static ShadowPackageManager packages() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /**
     * The label goes into nonLocalizedLabel so it resolves without resources. The version name and
     * long version code later appear together in the details text, e.g. "1.0.0" and 100000 show as
     * "1.0.0 (100000)".
     */
    private static void install(String label, String versionName, long code) {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.versionName = versionName;
        info.setLongVersionCode(code);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.nonLocalizedLabel = label;
        packages().installPackage(info);
    }

    /**
     * This consumes one started activity, so a test that expects two installer launches must call
     * it twice. The intent must carry exactly NEW_TASK plus GRANT_READ_URI_PERMISSION, and the
     * byte comparison proves the file in getExternalFilesDir equals the bundled asset.
     */
    private static void assertInstallerStarted(MainActivity a) throws Exception {
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse("content://xda.dante.shm.mod.companion.provider/external_files/EcgTileEnabler.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
        // Both sides are read whole, and try-with-resources closes the asset stream even if the
        // comparison fails.
        try (InputStream bundled = a.getAssets().open("EcgTileEnabler.apk")) {
            assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(new File(a.getExternalFilesDir(null), "EcgTileEnabler.apk").toPath()));
        }
    }

    /**
     * With permission, a click goes straight to the installer. Without it, a toast and the
     * unknown-sources settings screen follow; a cancelled result only toasts, and an OK result
     * resumes the install.
     */
    @Test
    public void installCopiesBundledApkAndAsksForInstallPermission() throws Exception {
        MainActivity a = LaunchedApp.start();
        View tab = LaunchedApp.tab(a, 4);
        Button enable = tab.findViewById(R.id.ecgTileEnabler);
        assertEquals(a.getString(R.string.install_ecg_tile_enabler), enable.getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.ecgTileEnablerOpen).getVisibility());

        // The permission is changed after the activity has started, which shows the check happens
        // on each click.
        packages().setCanRequestPackageInstalls(true);
        enable.performClick();
        assertInstallerStarted(a);

        packages().setCanRequestPackageInstalls(false);
        enable.performClick();
        assertTrue(ShadowToast.showedToast("Please grant the companion installation permission."));
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // Returning the settings intent itself as the result lets the activity match the answer to
        // its own request.
        shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.showedToast("You need to grant installation for this to work."));
        // After a cancel, nothing else is started, so no installer opens without permission.
        assertNull(shadowOf(a).getNextStartedActivity());
        enable.performClick();
        // The settings intent is taken straight from the queue and answered OK. The installer
        // launch that follows shows the install resumes once permission comes back.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertInstallerStarted(a);
    }

    /**
     * The label "ECG Tile Link" with version code 100000 counts as the current build: the button
     * offers uninstall, the error is hidden and the details are shown.
     */
    @Test
    public void installedBuildOffersUninstallAndOpen() {
        install("ECG Tile Link", "1.0.0", 100000);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = PKG;
        launcher.activityInfo.name = PKG + ".Main";
        // This gives the Open button a launcher activity in PKG to resolve; the test later expects
        // the class name PKG + ".Main" in the started intent.
        packages().addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG), launcher);
        packages().setCanRequestPackageInstalls(true);
        MainActivity a = LaunchedApp.start();
        View tab = LaunchedApp.tab(a, 4);
        Button enable = tab.findViewById(R.id.ecgTileEnabler);
        assertEquals(a.getString(R.string.uninstall_ecg_tile_enabler), enable.getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.ecgTileEnablerError).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.installedDetailsLayout).getVisibility());
        assertEquals(a.getString(R.string.version_name) + a.getString(R.string.empty_space) + "1.0.0 (100000)",
                ((TextView) tab.findViewById(R.id.installedDetails)).getText().toString());
        // No update dialog appears at 100000, while olderBuildOffersTheUpdate gets one at 99999.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        tab.findViewById(R.id.ecgTileEnablerOpen).performClick();
        assertEquals(PKG + ".Main", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        enable.performClick();
        Intent delete = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        // Uninstalling uses ACTION_DELETE with a "package:" URI naming PKG.
        assertEquals(Uri.parse("package:" + PKG), delete.getData());
    }

    /**
     * A different label on the same package counts as another app: the button reads the generic
     * uninstall text, the error shows, and Open and the details stay hidden.
     */
    @Test
    public void anotherAppOnThePackageShowsTheError() {
        install("Samsung Health Monitor", "1.1.0", 110000);
        MainActivity a = LaunchedApp.start();
        View tab = LaunchedApp.tab(a, 4);
        assertEquals(a.getString(R.string.uninstall), ((Button) tab.findViewById(R.id.ecgTileEnabler)).getText().toString());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ecgTileEnablerError).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.ecgTileEnablerOpen).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.installedDetailsLayout).getVisibility());
        // uninstalling asks for the install permission first, then uninstalls
        packages().setCanRequestPackageInstalls(false);
        tab.findViewById(R.id.ecgTileEnabler).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(Intent.ACTION_DELETE, shadowOf(a).getNextStartedActivity().getAction());
    }

    /**
     * Version code 99999 is one below the current build's 100000, so opening the tab shows the
     * update dialog, and its positive button leads to the installer.
     */
    @Test
    public void olderBuildOffersTheUpdate() throws Exception {
        install("ECG Tile Link", "1.0.0", 99999);
        packages().setCanRequestPackageInstalls(true);
        MainActivity a = LaunchedApp.start();
        LaunchedApp.tab(a, 4);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.ecg_tile_update), shadowOf(update).getMessage().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work posted to the main looper by the dialog button runs here, before the installer
        // launch is checked.
        LaunchedApp.idle();
        assertInstallerStarted(a);
    }
}
