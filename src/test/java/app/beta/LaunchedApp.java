package app.beta;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;

import androidx.core.content.FileProvider;
import androidx.startup.InitializationProvider;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import xda.dante.shm.mod.companion.MainActivity;
import xda.dante.shm.mod.companion.R;

/** Starts the app as the launcher does and opens its tabs (test helper). */
public final class LaunchedApp {
    private LaunchedApp() {
    }

    public static MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public static MainActivity start(Intent intent) {
        // the system runs the app's startup provider (WorkManager's initializer) before any activity
        Robolectric.setupContentProvider(InitializationProvider.class, "xda.dante.shm.mod.companion.androidx-startup");
        // FileProvider keeps each authority's roots in a static cache; each test has new storage dirs
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Selects the tab at position and returns its page's view. */
    public static View tab(MainActivity activity, int position) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(position).select();
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag("f" + position).requireView();
    }

    /** Taps as a finger would: a touch on the activity's window at the view's on-screen centre. */
    public static void tap(MainActivity activity, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
