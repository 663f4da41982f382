/*
 * Tests the beta key check that the main activity runs at launch. Each test puts a conditions body
 * on the local web server, sets the network and the stored preferences, and launches through
 * start. It then checks the toast, the "BetaKey" and "BetaConditions" preferences, and the
 * requests the server received. start also asserts what every launch must share: the splash is
 * released, eleven tabs are shown with no beta tab, and one update schedule exists. setUp builds a
 * new WebRig for each test and tearDown closes it, so served bodies and recorded requests never
 * carry from one test to the next.
 */
package xda.dante.shm.mod.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.work.WorkManager;

import com.google.android.material.tabs.TabLayout;
import com.google.common.hash.Hashing;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.beta.LaunchedApp;
import app.companion.WebRig;
import webhost.LocalWebServer;

/** The beta key check at start, against the conditions file on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BetaKeyTest {
    /**
     * The server answers only the exact URL a body was put under, so every test serves its
     * conditions under this key.
     */
    private static final String CONDITIONS = "https://www.googleapis.com/drive/v3/files/18pNAA1_RfORi2u5njyMbxZ_F85H3WRDI?key=YOUR_API_KEY";
    private WebRig rig;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        rig = new WebRig();
        prefs = rig.app.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        rig.close();
    }

    /**
     * A null linkKey launches the way the launcher does; any other value arrives as a VIEW deep
     * link with the key in the BetaKey query parameter.
     */
    private MainActivity start(String linkKey) throws Exception {
        Intent intent = linkKey == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse("xda.dante.shm.mod.companion://beta?BetaKey=" + linkKey));
        MainActivity a = LaunchedApp.start(intent);
        // Waits until the tabs view exists, so the assertions below run only after the content has
        // been built.
        WebRig.waitFor(() -> a.findViewById(R.id.tabs) != null);
        // splash released (a kept splash cancels the draw), content built without the beta tab
        assertFalse(a.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnPreDraw());
        TabLayout tabs = a.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        // Eleven tabs in every case here, because none of these tests leaves a valid beta running.
        assertEquals(11, titles.size());
        assertFalse(titles.contains(a.getString(R.string.beta_test)));
        // built once: its update schedule was set once (a second UPDATE would raise the generation)
        assertEquals(0, WorkManager.getInstance(a).getWorkInfosForUniqueWork("checkUpdates").get().get(0).getGeneration());
        return a;
    }

    @Test
    public void linkKeyThatDiffersIsRefusedAndCleared() throws Exception {
        // The served body has three "=="-separated fields, and its key does not match the linked
        // "other-key", so the check refuses.
        rig.server.put(CONDITIONS, "beta==served-key==Report bugs in the group");
        start("other-key");
        assertTrue(ShadowToast.showedToast("Invalid Beta Key!"));
        // The default is null, so reading "" proves that both keys were overwritten with empty
        // strings, not removed.
        assertEquals("", prefs.getString("BetaKey", null));
        assertEquals("", prefs.getString("BetaConditions", null));
        // The first request must carry the package name and the uppercase hex SHA-1 of the signing
        // certificate as headers.
        LocalWebServer.Request request = rig.server.requests.get(0);
        assertEquals("xda.dante.shm.mod.companion", request.header("X-Android-Package"));
        assertEquals(Hashing.sha1().hashBytes(WebRig.CERT).toString().toUpperCase(), request.header("X-Android-Cert"));
    }

    @Test
    public void storedKeyWhenNoBetaRunsIsCleared() throws Exception {
        // An empty conditions body means no beta is running, so a stored key is wiped.
        rig.server.put(CONDITIONS, "");
        prefs.edit().putString("BetaKey", "old-key").putString("BetaConditions", "old").commit();
        start(null);
        assertTrue(ShadowToast.showedToast("Beta Ended, Thank you for Testing!"));
        assertEquals("", prefs.getString("BetaKey", null));
        assertEquals("", prefs.getString("BetaConditions", null));
    }

    @Test
    public void withoutNetworkNothingIsFetched() throws Exception {
        rig.network(false);
        prefs.edit().putString("BetaKey", "old-key").commit();
        // The link key and a stored key are both present, but neither is checked while the network
        // is down.
        start("some-key");
        // once for the link key, once for the stored key
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast(rig.app.getString(R.string.network_unavailable)));
        // Nothing reached the server, and the stored key survives untouched.
        assertTrue(rig.server.requests.isEmpty());
        assertEquals("old-key", prefs.getString("BetaKey", null));
    }
}
