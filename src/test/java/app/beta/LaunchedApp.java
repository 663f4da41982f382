package app.beta;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
