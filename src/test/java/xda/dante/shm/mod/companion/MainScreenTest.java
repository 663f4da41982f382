/*
 * Tests main-screen behaviour that needs no server: the theme menu and its restart, font scale
 * snapping, locale wrapping, refusing to run on a watch, and control locking. Each test launches a
 * new activity through LaunchedApp.start, sometimes with an intent. It then inspects views,
 * preferences, the resource configuration, or the intent the activity started. Robolectric shadows
 * supply the system feature flags, the toasts and the next started activity.
 */
package xda.dante.shm.mod.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager2.widget.ViewPager2;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.beta.LaunchedApp;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Sends only a down event, so the outside-touch checks below pass only if the menu reacts to
     * the down on its own.
     */
    private static void touch(MainActivity a, int x, int y) {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        a.dispatchTouchEvent(down);
        down.recycle();
    }

    @Test
    public void themeMenuSavesModeAndRestarts() {
        MainActivity a = LaunchedApp.start();
        SharedPreferences prefs = a.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        // On a first launch the theme mode defaults to "Auto", which maps to following the system
        // night setting.
        assertEquals("Auto", prefs.getString("AppThemeMode", ""));
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        TextView label = a.findViewById(R.id.activeTheme);
        View mode = a.findViewById(R.id.fabMode);

        // Opening the menu shows the active-theme label, made of the string resource followed by
        // the mode name.
        mode.performClick();
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(a.getString(R.string.active_theme) + "Auto", label.getText().toString());
        a.findViewById(R.id.fabAuto).performClick(); // the active mode only closes the menu
        assertEquals(View.GONE, label.getVisibility());

        mode.performClick();
        Rect fab = new Rect();
        mode.getGlobalVisibleRect(fab);
        touch(a, fab.centerX(), fab.centerY()); // on the mode button: stays open
        assertEquals(View.VISIBLE, label.getVisibility());
        touch(a, 1, 1); // outside: closes
        assertEquals(View.GONE, label.getVisibility());
        // Closing the menu by any route leaves the activity running; only picking a different mode
        // finishes it, as below.
        assertFalse(a.isFinishing());

        mode.performClick();
        a.findViewById(R.id.fabNight).performClick();
        assertEquals("Night", prefs.getString("AppThemeMode", ""));
        assertTrue(a.isFinishing());
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart must carry exactly these two flags, with no others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());

        // Relaunching with the restart intent reads the saved "Night", so the default mode and the
        // uiMode night bits both become night.
        MainActivity night = LaunchedApp.start(restart);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals(a.getString(R.string.active_theme) + "Night", ((TextView) night.findViewById(R.id.activeTheme)).getText().toString());
    }

    @Test
    public void fontScaleSnapsToThreeSteps() {
        // Pairs of system scale and expected app scale, compared within 0.0001: 1.3 is lowered to
        // 1.1 and 0.85 is raised to 0.9, while 1.0 and 1.105 pass through unchanged.
        float[][] cases = {{1.3f, 1.1f}, {0.85f, 0.9f}, {1.0f, 1.0f}, {1.105f, 1.105f}};
        for (float[] c : cases) {
            RuntimeEnvironment.setFontScale(c[0]);
            assertEquals("system " + c[0], c[1], LaunchedApp.start().getResources().getConfiguration().fontScale, 0.0001f);
        }
    }

    @Test
    public void wrapAppliesTheDefaultLocale() {
        // The default locale is global to the JVM, so the finally block restores it for the tests
        // that follow.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRANCE);
            MainActivity a = LaunchedApp.start();
            assertEquals(Locale.FRANCE, a.getResources().getConfiguration().getLocales().get(0));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void watchDeviceIsRejected() {
        // Reporting the watch feature makes the launch show its toast and finish at once.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_WATCH, true);
        MainActivity a = LaunchedApp.start();
        assertTrue(ShadowToast.showedToast("XDA-RiverFox42: PHONE APP, NOT FOR WATCH!!!"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void lockedControlsAreDimmedAndBlocked() {
        MainActivity a = LaunchedApp.start();
        View tabs = a.findViewById(R.id.tabs);
        // The tab views sit inside the tab layout's first child, so clickability is checked on
        // that strip's children.
        ViewGroup strip = (ViewGroup) ((ViewGroup) tabs).getChildAt(0);
        ViewPager2 pager = a.findViewById(R.id.view_pager2);
        int[] fabs = {R.id.fabAuto, R.id.fabDay, R.id.fabNight, R.id.fabMode};
        // Locks with 1 and then unlocks with 0, checking both states in one run; setControlsLocked
        // is static and takes an int.
        for (int locked : new int[]{1, 0}) {
            MainActivity.setControlsLocked(locked);
            // Advances the main looper by one second so that changes posted to the main thread
            // have run before the checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            boolean open = locked == 0;
            // Locked means alpha 0.5, no clickable tabs, no swiping the pager and all four theme
            // buttons disabled; unlocked restores alpha 1 and every control.
            assertEquals(open ? 1f : 0.5f, tabs.getAlpha(), 0.001f);
            for (int i = 0; i < strip.getChildCount(); i++) assertEquals(open, strip.getChildAt(i).isClickable());
            assertEquals(open, pager.isUserInputEnabled());
            for (int id : fabs) assertEquals(open, a.findViewById(id).isEnabled());
        }
    }
}
