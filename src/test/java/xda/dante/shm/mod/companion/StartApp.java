package xda.dante.shm.mod.companion;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.startup.InitializationProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import app.companion.WebRig;

import org.junit.Test;
import wearhost.DataLayer;
import wearhost.StandInWatch;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: Robolectric plays the host. It launches MainActivity as the launcher does, pages
 * through every tab and writes a PNG of each tab's screen, then of the open theme menu, to
 * target/screenshots/.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The system runs the app's startup provider (WorkManager's initializer) before any activity.
        Robolectric.setupContentProvider(InitializationProvider.class, "xda.dante.shm.mod.companion.androidx-startup");
        // The web servers the app fetches from, served from a local folder; the host's network,
        // certificate and WorkManager as WebRig sets them.
        WebRig web = new WebRig();
        String raw = "https://raw.githubusercontent.com/example-dev/SHM-MOD/main/";
        web.server.put(raw + "phone-shm-mod.md", "# 1.4.2\n- Fixed sync\n~~\nolder notes\n");
        web.server.put(raw + "watch-shm-mod.md", "# 2.0\n- Tile\n");
        web.server.put(raw + "shm-companion.md", "# 13\n- Downloads\n");
        web.server.put("https://links.example/Youtube-links.txt", "vid0---vid1---vid2---vid3---vid4---vid5---vid6");
        // A watch is connected over the data layer stand-in, with its companion app answering.
        DataLayer.connect(new StandInWatch("watch-1", "Watch", StandInWatch.CAPABILITY)
                .versions(7, "2.1.0", 12301, "1.2.3.modder").ip("127.0.0.2", "41234"));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launch).setup()) {
            web.announceNetwork();
            TabLayout tabs = c.get().findViewById(R.id.tabs);
            System.out.println("tabs: " + tabs.getTabCount());
            for (int i = 0; i < tabs.getTabCount(); i++) {
                ((ViewPager2) c.get().findViewById(R.id.view_pager2)).setCurrentItem(i, false);
                ShadowLooper.idleMainLooper();
                CharSequence title = tabs.getTabAt(i).getText();
                System.out.println("tab " + i + ": " + (title == null ? "(icon)" : title));
                snapshot(c.get().getWindow().getDecorView().getRootView(), "tab" + i + ".png");
            }
            // the theme menu, opened from its button
            c.get().findViewById(R.id.fabMode).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            snapshot(c.get().getWindow().getDecorView().getRootView(), "theme_menu.png");
        } finally {
            web.close();
        }
    }

    private static void snapshot(View root, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshots/" + name);
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
