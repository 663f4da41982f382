/*
 * Robolectric tests in the German locale for the info tabs at positions 6, 7 and 8. One test
 * checks that the permissions list is built from a string array read in steps of three. The other
 * checks that each tab's translate button opens a translator URL whose target language is de and
 * whose text is the tab's array joined by newlines.
 */
package app.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import xda.dante.shm.mod.companion.MainActivity;
import xda.dante.shm.mod.companion.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class InfoTabsTest {
    @Test
    public void permissionsListIsBuiltInGroupsOfThree() {
        MainActivity a = LaunchedApp.start();
        ViewGroup list = LaunchedApp.tab(a, 8).findViewById(R.id.permissionContainer);
        String[] entries = a.getResources().getStringArray(R.array.permissions_to_translate);
        int shown = 0;
        // Children without a permissionTitle are skipped. Permission k takes its title from entry
        // 1 + 3k and its description from 2 + 3k, so entry 0 and every third entry are never
        // shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.permissionTitle);
            if (title == null) continue;
            int entry = 1 + 3 * shown++;
            String text = title.getText().toString();
            assertFalse(text.startsWith("- ") || text.contains(", "));
            // A title has "- " removed and each ", " turned into ",\n".
            assertEquals(entries[entry].replace("- ", "").replace(", ", ",\n"), text);
            assertEquals(entries[entry + 1], ((TextView) list.getChildAt(i).findViewById(R.id.permissionDesc)).getText().toString());
        }
        // This is ceiling division of the entries after the first by three: for example, a length
        // of 10 gives (9 + 2) / 3 = 3 shown, and a length of 11 gives 4.
        assertEquals((entries.length - 1 + 2) / 3, shown);
    }

    @Test
    public void translateButtonsOpenTheTranslatorInTheDeviceLanguage() {
        MainActivity a = LaunchedApp.start();
        int[][] tabs = {{6, R.array.faqs_to_translate}, {7, R.array.features_to_translate}, {8, R.array.permissions_to_translate}};
        for (int[] tab : tabs) {
            // The floating button is hit with real touch events at its centre, not performClick.
            LaunchedApp.tap(a, LaunchedApp.tab(a, tab[0]).findViewById(R.id.fabTranslate));
            Intent open = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            String url = open.getDataString(), base = "https://translate.google.com/?sl=en&tl=de&text=";
            assertTrue(url, url.startsWith(base));
            // The text part must be percent-encoded, with no raw space, quote, comma, colon, slash
            // or newline, and for tab 6 it must also contain no "?".
            assertTrue(url, url.substring(base.length()).matches("[^ ',:/\n]+") && (tab[0] != 6 || !url.substring(base.length()).contains("?")));
            String[] entries = a.getResources().getStringArray(tab[1]);
            assertEquals(String.join("\n", entries), Uri.parse(url).getQueryParameter("text"));
        }
    }
}
