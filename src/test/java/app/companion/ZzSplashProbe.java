package app.companion;

import android.content.Intent;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import xda.dante.shm.mod.companion.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ZzSplashProbe {
    @Test public void probe() throws Exception {
        WebRig rig = new WebRig();
        // no file served and server stopped: the fetch fails after a while
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("xda.dante.shm.mod.companion://b?BetaKey=x"))).setup().get();
        System.out.println("kept=" + a.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnPreDraw());
        WebRig.waitFor(() -> a.findViewById(xda.dante.shm.mod.companion.R.id.tabs) != null);
        System.out.println("after=" + a.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnPreDraw());
        rig.close();
    }
}
