/*
 * Sets up the host side that web-backed jobs need in a Robolectric test and tears it down with
 * close. The constructor starts a LocalWebServer on a fresh temp directory and gives the app's own
 * package one signing certificate. It then switches the default network on, registers
 * MediaStoreStandIn under the MediaStore authority, and installs a test WorkManager whose
 * executors run on the calling thread. Tests then drive work with runWork, settle background
 * activity with idle and waitFor, and toggle connectivity with network and announceNetwork.
 */
package app.companion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.work.Configuration;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;
import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreStandIn;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSigningInfo;
import webhost.LocalWebServer;

/** The host's part for the web-backed jobs (test helper): server, network, certificate, WorkManager. */
public final class WebRig implements AutoCloseable {
    /**
     * Bytes of the single certificate the constructor signs the package with.
     */
    public static final byte[] CERT = {0x30, 0x03, 0x02, 0x01, 0x01};
    /**
     * The Robolectric application of the current test; every other member acts on it.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public final LocalWebServer server;

    public WebRig() throws Exception {
        // Serves from an empty temp directory created per rig; close stops it.
        server = LocalWebServer.start(Files.createTempDirectory("web").toFile());
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Replaces any signing info, so the package reports exactly one current signer, CERT, and
        // no past certificates are set.
        own.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        ((ShadowSigningInfo) Shadow.extract(own.signingInfo)).setSignatures(new Signature[]{new Signature(CERT)});
        // Starts with the network on, so work that needs connectivity can run without an explicit
        // call.
        network(true);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // a fresh WorkManager per test, running its tasks on the calling thread
        Executor direct = Runnable::run;
        // Both the work executor and the task executor are the direct one; a default pool would
        // put work on background threads that the looper drains here do not run.
        Configuration config = new Configuration.Builder().setExecutor(direct).setTaskExecutor(direct).build();
        // After this, WorkManagerImpl.getInstance returns the test instance, which runWork relies
        // on.
        WorkManagerImpl.setDelegate(WorkManagerImplExtKt.createTestWorkManager(app, config, new WorkManagerTaskExecutor(direct)));
    }

    /**
     * Off marks the default network inactive and clears the active network info; on marks it
     * active and gives the active network Wi-Fi transport with internet capability.
     */
    public void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setDefaultNetworkActive(on);
        if (!on) {
            shadowOf(cm).setActiveNetworkInfo(null);
            return;
        }
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The capabilities attach to whichever network getActiveNetwork returns at this moment.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** The system's part on a registered default-network callback: the network is available. */
    public void announceNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Calls onAvailable on every registered callback with the current active network, then
        // drains the main looper so what they post also runs.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks())
            callback.onAvailable(cm.getActiveNetwork());
        idle();
    }

    /** Runs enqueued work as WorkManager's schedulers do: through its Processor. */
    public static void runWork(UUID id) {
        // Generation 0 is the id of work enqueued once and never updated; the Processor runs it on
        // the direct executor installed in the constructor.
        WorkManagerImpl.getInstance().getProcessor().startWork(new StartStopToken(new WorkGenerationalId(id.toString(), 0)));
        idle();
    }

    public static void idle() {
        // Runs what is due on the main looper now; the clock is not advanced, so delayed tasks
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background tasks finish, running what they post to the main thread. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 3000 rounds of 10 ms, about 30 seconds; on timeout it returns without failing,
        // so callers must assert the condition themselves.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // One more drain after the loop runs what was posted just before the condition became
        // true.
        idle();
    }

    public File file(String path) {
        // Paths are relative to external storage, where the exports checked in the tests land.
        return new File(android.os.Environment.getExternalStorageDirectory(), path);
    }

    @Override
    public void close() {
        // Stops the server started in the constructor; the WorkManager delegate is replaced by the
        // next rig.
        server.stop();
    }
}
