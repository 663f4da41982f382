/*
 * Robolectric tests for the guide tab at position 1, which fetches a list of video ids from LINKS
 * through WebRig and plays them in a YouTube player WebView. open() starts the activity and waits
 * until the tab has settled one of three ways. Tests play the page's part by calling the
 * JavaScript bridge the player registers, then read the loaded URL or the placeholder image. A new
 * WebRig is made for each test and closed after it, so served content and network state don't
 * carry over between tests.
 */
package app.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.companion.WebRig;
import webhost.NoWebView;
import xda.dante.shm.mod.companion.MainActivity;
import xda.dante.shm.mod.companion.R;

/** The guide tab: the video link list from the stand-in server and the player it drives. */
@RunWith(RobolectricTestRunner.class)
public class GuideVideosTest {
    /**
     * Tests serve the link list under this URL; when nothing is put here, the fetch fails, as
     * failedFetchShowsTheErrorImage shows.
     */
    private static final String LINKS = "https://links.example/Youtube-links.txt";
    /**
     * Button i plays entry i of the fetched list, so this order must match the list's order, as
     * the loop over "vid" + i checks.
     */
    private static final int[] BUTTONS = {R.id.latest_tutorial, R.id.how_to_connect_with_new_interface,
            R.id.turn_off_battery_optimization, R.id.medications_phone, R.id.medications_watch,
            R.id.what_is_shm_mod_companion, R.id.what_is_ecg_excel_to_pdf};
    private WebRig rig;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        rig = new WebRig();
    }

    @After
    public void tearDown() {
        rig.close();
    }

    private View open() throws Exception {
        activity = LaunchedApp.start();
        View page = LaunchedApp.tab(activity, 1);
        // The wait ends on a player view added to the frame, the error placeholder shown, or a
        // dialog (the no-WebView case). Without it, assertions would run before the background
        // fetch finished.
        WebRig.waitFor(() -> ((ViewGroup) page.findViewById(R.id.youtube_frame)).getChildCount() > 0
                || page.findViewById(R.id.error_youtube_frame).getVisibility() == View.VISIBLE
                || ShadowAlertDialog.getLatestAlertDialog() != null);
        return page;
    }

    /**
     * Asserts the placeholder has replaced the player container and returns the resource id its
     * drawable was made from, so tests compare it with R.drawable ids.
     */
    private static int image(View page) {
        ImageView placeholder = page.findViewById(R.id.error_youtube_frame);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.youtube_container).getVisibility());
        return shadowOf(placeholder.getDrawable()).getCreatedFromResId();
    }

    /**
     * Depth-first search for the first WebView below view, returning null when there is none; the
     * player's WebView sits nested inside the frame.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void eachButtonLoadsItsLink() throws Exception {
        // The text after "=+=" is split on "---". Here that gives vid0, vid1, an empty entry, then
        // vid3 to vid6: seven entries for seven buttons, with index 2 empty.
        rig.server.put(LINKS, "tutorial=+=vid0---vid1------vid3---vid4---vid5---vid6");
        View page = open();
        ViewGroup buttons = page.findViewById(R.id.buttons);
        assertFalse(buttons.getChildAt(0).isEnabled()); // loading
        rig.announceNetwork();
        WebView web = findWebView(page.findViewById(R.id.youtube_frame));
        ShadowWebView shadow = shadowOf(web);
        // the page's part: YouTube's iframe API reports ready
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadow.getJavascriptInterface("YouTubePlayerBridge");
        // Both bridge calls are needed before the player takes commands. The first entry is then
        // cued with cueVideo, not played.
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        WebRig.idle();
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().contains("cueVideo('vid0'"));
        // The buttons come back only after three seconds of main-looper time, which idleFor
        // advances.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(buttons.getChildAt(0).isEnabled());

        for (int i = 0; i < BUTTONS.length; i++) {
            page.findViewById(BUTTONS[i]).performClick();
            WebRig.idle();
            // The empty entry at index 2 shows the under-construction image; every other button
            // calls loadVideo with its own id.
            if (i == 2) assertEquals(R.drawable.under_construction, image(page)); // empty link
            else assertTrue(shadow.getLastLoadedUrl().contains("loadVideo('vid" + i + "'"));
        }
    }

    @Test
    public void failedFetchShowsTheErrorImage() throws Exception {
        View page = open();
        assertEquals(R.drawable.error_not_found, image(page));
        assertTrue(ShadowToast.showedToast("Unable to get Links from Github!"));
    }

    @Test
    public void shortLinkListShowsLaterVideosAsUnderConstruction() throws Exception {
        // Only two entries are served, so medications_watch at index 4 has no link. The button is
        // still enabled, but clicking it shows the under-construction image.
        rig.server.put(LINKS, "vid0---vid1");
        View page = open();
        rig.announceNetwork();
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(findWebView(page.findViewById(R.id.youtube_frame))).getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(page.findViewById(R.id.medications_watch).isEnabled());
        page.findViewById(R.id.medications_watch).performClick();
        WebRig.idle();
        assertEquals(R.drawable.under_construction, image(page));
    }

    @Test
    public void withoutNetworkTheButtonsComeBack() throws Exception {
        // With the network off, the error image shows, yet the buttons are re-enabled after the
        // same three-second delay.
        rig.network(false);
        View page = open();
        assertEquals(R.drawable.error_not_found, image(page));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(page.findViewById(R.id.latest_tutorial).isEnabled());
    }

    @Test
    @Config(shadows = NoWebView.class)
    public void withoutWebViewOffersTheBrowser() throws Exception {
        rig.server.put(LINKS, "vid0---vid1");
        open();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(activity.getString(R.string.webview_error)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WebRig.idle();
        assertEquals("https://youtu.be/vid0", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
