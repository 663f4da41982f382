/*
 * Robolectric tests for the Samsung Health tab at position 3. The sync box creates four marker
 * files in Download/SamsungHealth and restarts another package, either through a MediaStore
 * provider or, below API 29, by writing directly once storage permission is held. Other tests page
 * through the setup-steps dialog, check the troubleshoot text, and check the accessibility text.
 * tapSync clicks the box, reads the result dialog's message and dismisses it, so tests compare
 * whole composed messages.
 */
package app.beta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import mediastore.MediaStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import xda.dante.shm.mod.companion.MainActivity;
import xda.dante.shm.mod.companion.R;

@RunWith(RobolectricTestRunner.class)
public class SHealthTabTest {
    /**
     * Each marker file must exist in folder() with the text "Do not delete this file!".
     */
    private static final String[] MARKERS = {"FeatureManagerOn", "CscManagerOn", "FeatureListOn", "FeatureSettingOn"};

    /**
     * The positive button dismisses the result dialog after its message is read, so a later tap
     * starts from a closed dialog.
     */
    private static String tapSync(View tab) {
        tab.findViewById(R.id.mSHealthSyncContainer).performClick();
        LaunchedApp.idle();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) shown.findViewById(android.R.id.message)).getText().toString();
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return message;
    }

    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "Download/SamsungHealth");
    }

    private static void assertMarkers() throws Exception {
        for (String name : MARKERS)
            assertEquals("Do not delete this file!", Files.readString(new File(folder(), name).toPath()));
    }

    @Test
    public void syncBoxCreatesMarkersThroughMediaStore() throws Exception {
        // Registering a provider under MediaStore.AUTHORITY gives the app's MediaStore inserts
        // somewhere to go in this test.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        MainActivity a = LaunchedApp.start();
        View tab = LaunchedApp.tab(a, 3);
        // On the MediaStore path the message names no files: it is success, file_created and
        // restarted, each separated by a blank line.
        assertEquals(a.getString(R.string.folder_creation_success) + "\n\n" + a.getString(R.string.file_created)
                + "\n\n" + a.getString(R.string.shealth_restarted), tapSync(tab));
        assertMarkers();
        ActivityManager am = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
        // The restart shows as the package recorded by the shadow ActivityManager's background
        // kill.
        assertEquals("com.sec.android.app.shealth", shadowOf(am).getBackgroundPackage());
        // A second tap finds the folder and only restarts, with no creation text.
        assertEquals(a.getString(R.string.folder_exist) + "\n\n" + a.getString(R.string.shealth_restarted), tapSync(tab));
    }

    @Test
    public void belowApi29WritesFilesDirectlyOnlyWithStoragePermission() throws Exception {
        MainActivity a = LaunchedApp.start();
        View tab = LaunchedApp.tab(a, 3);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 28 for the direct-write path and restored in finally, so later code
        // sees the real value even if an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            assertEquals(a.getString(R.string.missing_storage_permissions), tapSync(tab));
            // Without permission, the sync message is followed by an explanation dialog whose
            // positive button requests WRITE_EXTERNAL_STORAGE with request code 5, and no folder
            // is created.
            AlertDialog ask = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
            assertEquals(a.getString(R.string.storage_permissions_info), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            LaunchedApp.idle();
            ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
            assertEquals(5, request.requestCode);
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
            assertFalse(folder().exists());

            shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            StringBuilder expected = new StringBuilder(a.getString(R.string.folder_creation_success));
            // The direct path lists each file, e.g. "file_created: FeatureManagerOn", one per
            // marker name.
            for (String name : MARKERS) expected.append("\n\n").append(a.getString(R.string.file_created)).append(": ").append(name);
            assertEquals(expected + "\n\n" + a.getString(R.string.shealth_restarted), tapSync(tab));
            assertMarkers();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void stepsDialogPagesThroughAllStepsAndTroubleshootShowsItsText() {
        MainActivity a = LaunchedApp.start();
        View tab = LaunchedApp.tab(a, 3);
        tab.findViewById(R.id.mSetFeaturesInstructionsContainer).performClick();
        Dialog steps = ShadowDialog.getLatestDialog();
        TextView title = steps.findViewById(R.id.setfeaturesTitle);
        TextView text = steps.findViewById(R.id.setfeaturesInstructions);
        Button next = steps.findViewById(R.id.btnNextStep), prev = steps.findViewById(R.id.btnPrevStep);
        assertEquals(a.getString(R.string.health_step_0), title.getText().toString());
        assertFalse(prev.isEnabled());
        for (int step = 1; step <= 12; step++) {
            assertTrue(next.isEnabled());
            next.performClick();
            assertEquals(a.getString(a.getResources().getIdentifier("health_step_" + step, "string", a.getPackageName())), title.getText().toString());
            assertTrue(prev.isEnabled());
        }
        assertFalse(next.isEnabled());
        String nl = a.getString(R.string.new_line), divider = a.getString(R.string.divider);
        // The last step's text is its two parts joined by new_line, divider, new_line.
        assertEquals(a.getString(R.string.setfeatures_instructions_step_12_1) + nl + divider + nl
                + a.getString(R.string.setfeatures_instructions_step_12_2), text.getText().toString());
        prev.performClick();
        assertEquals(a.getString(R.string.health_step_11), title.getText().toString());
        assertTrue(next.isEnabled());
        steps.findViewById(R.id.btnCloseDialog).performClick();
        assertFalse(steps.isShowing());

        tab.findViewById(R.id.mTroubleshootContainer).performClick();
        String trouble = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The troubleshoot message starts with instruction 6 and ends with instruction 5, so the
        // shown order differs from the numbering.
        assertTrue(trouble.startsWith(a.getString(R.string.troubleshootBpSync_instructions_6) + nl + divider));
        assertTrue(trouble.endsWith(nl + a.getString(R.string.troubleshootBpSync_instructions_5)));
    }

    @Test
    public void screenReaderTextDropsDecoration() {
        MainActivity a = LaunchedApp.start();
        View tab = LaunchedApp.tab(a, 3);
        TextView box = (TextView) ((ViewGroup) tab.findViewById(R.id.mSHealthSyncContainer)).getChildAt(0);
        // The box's default description keeps its leading symbol.
        assertEquals("ᕗ Create the BP sync files in Download/SamsungHealth and restart Samsung Health",
                box.createAccessibilityNodeInfo().getContentDescription().toString());
        box.setText(a.getString(R.string.check_mark) + " Synced (3/4) " + a.getString(R.string.divider));
        // The check mark, the divider and the parentheses are dropped but the spaces stay, so "✓
        // Synced (3/4) divider" reads " Synced 3/4 ".
        assertEquals(" Synced 3/4 ", box.createAccessibilityNodeInfo().getContentDescription().toString());
    }
}
