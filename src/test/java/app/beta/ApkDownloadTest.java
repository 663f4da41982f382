/*
 * Tests the home tab's download buttons against WebRig, whose server answers the URLs put into it
 * and whose file method resolves where the app saved its downloads. The phone build comes from the
 * Drive URL; the watch builds fall back to the repository URL when Drive gives nothing. A finished
 * download shows a bottom sheet or a snackbar, and the sheet's button starts an install intent for
 * the exported copy. Answers without a length, and the case where both sources fail, cover the
 * remaining paths.
 */
package app.beta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.companion.WebRig;
import xda.dante.shm.mod.companion.MainActivity;
import xda.dante.shm.mod.companion.R;

/** APK downloads started from the home tab: Drive first, the repository as fallback, then the export. */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloadTest {
    private static final String DRIVE = "https://www.googleapis.com/drive/v3/files/";
    private static final String RAW = "https://raw.githubusercontent.com/example-dev/SHM-MOD/main/";
    /**
     * 3000 bytes, refilled in setUp with (byte) i, so the values wrap: index 200 holds -56, and
     * index 300 holds 44.
     */
    private static final byte[] APK = new byte[3000];
    private WebRig rig;
    private MainActivity activity;
    private View home;

    @Before
    public void setUp() throws Exception {
        rig = new WebRig();
        for (int i = 0; i < APK.length; i++) APK[i] = (byte) i;
        activity = LaunchedApp.start();
        home = LaunchedApp.tab(activity, 0);
    }

    @After
    public void tearDown() {
        rig.close();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search of the view tree for the first SnackbarContentLayout; it returns null
     * while no snackbar is attached, which is what waitFor polls on.
     */
    private static SnackbarContentLayout snackbar(View view) {
        if (view instanceof SnackbarContentLayout) return (SnackbarContentLayout) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SnackbarContentLayout found = snackbar(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Checks the whole phone download path: the progress dialog shows at once, is dismissed when
     * the bottom sheet appears, and was last showing 100%.
     */
    private Dialog downloadPhoneBuild() throws Exception {
        home.findViewById(R.id.download_companion).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        WebRig.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(progress.isShowing());
        assertEquals("Downloading… 100%", text(progress.getWindow().getDecorView(), R.id.loading_progress));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.snackbar_download_complete), text(sheet.getWindow().getDecorView(), R.id.snackbar_msg));
        return sheet;
    }

    @Test
    public void phoneBuildFromDriveOpensTheInstallSheetEachTime() throws Exception {
        // Only this Drive request URL is served, so the phone build succeeds without the fallback.
        String drive = DRIVE + "1nFB4_nHYTgkJIvYzQJu4EJlBoG8DFShs?alt=media&key=YOUR_API_KEY";
        rig.server.put(drive, APK);
        // The sheet's first button starts an ACTION_VIEW intent on a .apk uri, with read
        // permission granted.
        downloadPhoneBuild().findViewById(R.id.snackbar_btn_1).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(install.getDataString().endsWith(".apk"));
        // Reading through the content resolver proves the uri points at the downloaded bytes.
        try (InputStream opened = activity.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(APK, opened.readAllBytes());
        }
        // a newer build under the same name: the export takes a free name and that copy is installed
        byte[] newer = "newer build".getBytes();
        rig.server.put(drive, newer);
        downloadPhoneBuild().findViewById(R.id.snackbar_btn_1).performClick();
        try (InputStream opened = activity.getContentResolver().openInputStream(shadowOf(activity).getNextStartedActivity().getData())) {
            assertArrayEquals(newer, opened.readAllBytes());
        }
    }

    @Test
    public void watchBuildFallsBackToTheRepository() throws Exception {
        // Only the repository URL answers, so the Drive attempt fails and the fallback toast shows
        // before the snackbar.
        rig.server.put(RAW + "tizen-watch.apk", APK);
        home.findViewById(R.id.download_tizen).performClick();
        View decor = activity.getWindow().getDecorView();
        WebRig.waitFor(() -> snackbar(decor) != null);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.download_error_fallback)));
        assertEquals(activity.getString(R.string.snackbar_download_complete), snackbar(decor).getMessageView().getText().toString());
        // The watch build is saved under Download/SHM_MOD_Companion/watch with its repository file
        // name.
        assertArrayEquals(APK, Files.readAllBytes(rig.file("Download/SHM_MOD_Companion/watch/tizen-watch.apk").toPath()));
    }

    @Test
    public void driveAnswerWithoutLengthNeedsNoFallback() throws Exception {
        // chunked makes the server answer without a content length.
        rig.server.chunked = true;
        rig.server.put(DRIVE + "1nFB4_nHYTgkJIvYzQJu4EJlBoG8DFShs?alt=media&key=YOUR_API_KEY", APK);
        home.findViewById(R.id.download_companion).performClick();
        // Waiting also stops on the download_later toast, so a failing run ends early and the
        // assertions below show which way it went.
        WebRig.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog || ShadowToast.showedToast(activity.getString(R.string.download_later)));
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        // No fallback toast: the Drive answer without a length is accepted as it is.
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.download_error_fallback)));
        assertArrayEquals(APK, Files.readAllBytes(rig.file("Download/SHM_MOD_Companion/phone/companion-phone.apk").toPath()));
    }

    @Test
    public void repositoryAnswerWithoutLengthCompletes() throws Exception {
        rig.server.chunked = true;
        rig.server.put(RAW + "wearos-watch.apk", APK);
        home.findViewById(R.id.download_wearos).performClick();
        View decor = activity.getWindow().getDecorView();
        WebRig.waitFor(() -> snackbar(decor) != null || ShadowToast.showedToast(activity.getString(R.string.download_later)));
        // Without a length, the repository download still finishes with the full bytes and no
        // download_error toast.
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.download_error)));
        assertArrayEquals(APK, Files.readAllBytes(rig.file("Download/SHM_MOD_Companion/watch/wearos-watch.apk").toPath()));
    }

    @Test
    public void bothLinksFailing() throws Exception {
        // Nothing is served, so both Drive and the repository fail.
        home.findViewById(R.id.download_wearos).performClick();
        WebRig.waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.download_later)));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.download_error)));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.download_later)));
        // No watch folder is created, and the progress dialog ends dismissed.
        assertFalse(rig.file("Download/SHM_MOD_Companion/watch").exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
