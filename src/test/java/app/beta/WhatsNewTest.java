/*
 * Robolectric tests for the what's-new tab at position 10, which fetches three markdown changelogs
 * from RAW through WebRig and caches them in "sharedPrefs" with a last-checked time for each.
 * open() waits until the companion and phone contents no longer read "...". fetches() counts
 * requests to the raw host, which shows whether a value came from the cache or the network. The
 * tests cover one fetch per day, refresh on request, and fallback to cached text when files are
 * missing or the network is down.
 */
package app.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.companion.WebRig;
import xda.dante.shm.mod.companion.MainActivity;
import xda.dante.shm.mod.companion.R;

/** What's new: the three changelogs fetched from the stand-in server, cached per day. */
@RunWith(RobolectricTestRunner.class)
public class WhatsNewTest {
    /**
     * The phone-shm-mod.md, watch-shm-mod.md and shm-companion.md files are served under this
     * base.
     */
    private static final String RAW = "https://raw.githubusercontent.com/example-dev/SHM-MOD/main/";
    private WebRig rig;
    private SharedPreferences prefs;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        rig = new WebRig();
        // This is the preferences file the app's cache lives in; tests read it and seed it before
        // open().
        prefs = rig.app.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        rig.close();
    }

    private View open() throws Exception {
        activity = LaunchedApp.start();
        View page = LaunchedApp.tab(activity, 10);
        WebRig.waitFor(() -> !"...".equals(text(page, R.id.whats_new_companion_content)) && !"...".equals(text(page, R.id.whats_new_phone_mod_content)));
        return page;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private long fetches() {
        // Recorded request files start with the host and no scheme, so this counts only changelog
        // fetches.
        return rig.server.requests.stream().filter(r -> r.file.startsWith("raw.githubusercontent.com")).count();
    }

    private String opened() {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void fetchedOncePerDayRefreshedOnRequest() throws Exception {
        // The first line "# 1.4.2" becomes the date "1.4.2", the rest is shown after "\n\r", and
        // everything from "~~" on is dropped.
        rig.server.put(RAW + "phone-shm-mod.md", "# 1.4.2\n- Fixed sync\n~~\nolder notes\n");
        rig.server.put(RAW + "watch-shm-mod.md", "# 2.0\n- Tile\n");
        rig.server.put(RAW + "shm-companion.md", "# 13\n- Downloads\n");
        View page = open();
        assertEquals("1.4.2", text(page, R.id.whats_new_phone_mod_date));
        assertEquals("\n\r- Fixed sync", text(page, R.id.whats_new_phone_mod_content)); // cut before ~~
        assertEquals("\n\r- Tile", text(page, R.id.whats_new_watch_mod_content));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The companion timestamp starts with today's yyyy-MM-dd, which marks the cache as fresh
        // for the second open.
        assertTrue(prefs.getString("companionLastChecked", "").startsWith(today));
        assertEquals(3, fetches());

        page = open(); // same day: from the cache
        // A second open on the same day reads all three from the cache, so the count stays at 3.
        assertEquals(3, fetches());
        assertEquals("\n\r- Downloads", text(page, R.id.whats_new_companion_content));
        rig.server.put(RAW + "watch-shm-mod.md", "# 2.1\n- Sync error 404 fixed\n");
        // Refresh ignores the day check and fetches all three again, making 6. The cache then
        // stores the content with its "# 2.1" heading kept.
        page.findViewById(R.id.refresh_changelog).performClick();
        WebRig.waitFor(() -> fetches() == 6);
        assertEquals(6, fetches());
        View refreshed = page;
        WebRig.waitFor(() -> text(refreshed, R.id.whats_new_watch_mod_content).equals("\n\r- Sync error 404 fixed"));
        assertEquals("# 2.1\n\r- Sync error 404 fixed", prefs.getString("latestWatchShmModChangelogContent", ""));

        page.findViewById(R.id.phone_history).performClick();
        assertEquals("https://github.com/example-dev/SHM-MOD/blob/main/phone-shm-mod.md#history", opened());
        LaunchedApp.tap(activity, page.findViewById(R.id.fabTranslate));
        // The translated text is the companion heading and content, then the phone heading,
        // percent-encoded down to "-" as %2D.
        assertTrue(opened().startsWith("https://translate.google.com/?sl=en&tl=" + Locale.getDefault().getLanguage()
                + "&text=Companion%20Updates%0A%0A%0A13%0A%0A%2D%20Downloads%0APhone%20SHM%20MOD%20Updates%0A%0A%0A1.4.2"));
    }

    @Test
    public void missingOrOfflineKeepsTheCachedCopy() throws Exception {
        // The phone entry's old day makes it stale and refetched, the watch entry's unreadable day
        // counts as fresh, and the companion has no cache. That gives two fetches, both answered
        // 404.
        prefs.edit().putString("latestPhoneShmModChangelogContent", "# 1.3\n- Cached phone")
                .putString("latestPhoneShmModChangelogDate", "1.3").putString("phoneLastChecked", "2020-01-01 9:00 AM")
                .putString("latestWatchShmModChangelogContent", "# 1.9\n- Cached watch")
                .putString("watchLastChecked", "unknown").commit(); // unreadable day counts as fresh
        View page = open(); // nothing served: 404s
        // Cached content is shown with its heading line removed and no "\r", because it was stored
        // without one.
        assertEquals("\n- Cached phone", text(page, R.id.whats_new_phone_mod_content));
        assertEquals("1.3", text(page, R.id.whats_new_phone_mod_date));
        assertEquals("\n- Cached watch", text(page, R.id.whats_new_watch_mod_content));
        assertEquals(rig.app.getString(R.string.fetch_github_error), text(page, R.id.whats_new_companion_content));
        assertEquals(2, fetches());

        // Offline, no requests are made, so the count stays at 2; the cached phone text remains,
        // and the companion fields show github_read_fail and load_fail.
        rig.network(false);
        page = open();
        assertEquals("\n- Cached phone", text(page, R.id.whats_new_phone_mod_content));
        assertEquals(rig.app.getString(R.string.github_read_fail), text(page, R.id.whats_new_companion_content));
        assertEquals(rig.app.getString(R.string.load_fail), text(page, R.id.whats_new_companion_date));
        assertEquals(2, fetches());
    }
}
