package adb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: puts the stand-in adb (stubs/host/adb/libadb.so) where the app looks for it, the
 * app's nativeLibraryDir, and waits on the app's background work.
 */
public final class AdbRig {

    /** The watch's address in tests: loopback, but not 127.0.0.1 (AdbClient refuses that). */
    public static final String WATCH_IP = "127.0.0.2";
    public static final String CODE = "482913";

    private AdbRig() {
    }

    public static void installAdb() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir().getParentFile(), "lib");
        dir.mkdirs();
        File adb = new File(dir, "libadb.so");
        InputStream found = AdbRig.class.getResourceAsStream("/adb/libadb.so");
        try (InputStream in = found != null ? found : new FileInputStream("stubs/host/adb/libadb.so")) {
            Files.copy(in, adb.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        adb.setExecutable(true);
        app.getApplicationInfo().nativeLibraryDir = dir.getPath();
    }

    /** Runs one AdbClient option and returns what its consumer gets. */
    public static String run(AdbClient client, String option, String... arguments) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        client.execute(option, result::complete, arguments);
        return result.get(60, TimeUnit.SECONDS);
    }

    /** Runs the main looper (its clock 50 ms a step) until condition holds; fails after 60 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(50);
        }
    }
}
