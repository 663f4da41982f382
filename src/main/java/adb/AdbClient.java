/*
 * Drives a bundled adb executable as child processes. It starts the local adb server, pairs with
 * and connects to a device over the network, runs shell commands, installs an APK and adjusts the
 * installed apps, and turns device debugging off. Callers set the host, port, an optional
 * alternate port and a pairing code, then call execute with an option name. execute runs the
 * matching private method as a background task and passes its text result to the consumer. Every
 * child process gets the same HOME, TMPDIR and working directory and merges stderr into stdout.
 * Most of them are drained by a separate reader thread while the caller waits with a timeout, and
 * the discovery methods return one port:status line per port.
 */
package adb;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import xda.dante.shm.mod.companion.R;

public class AdbClient {

    /**
     * Absolute path of the adb executable, set once by loadPaths from the constructor; it is the
     * first word of every command built here.
     */
    private String adbPath;
    /**
     * Supplies the storage directories for each child process environment, the exit-code
     * description arrays, and the toast shown on the connect branch.
     */
    private final Context context;

    /**
     * Joined with port as host:port for the -s, connect and pair arguments; it is null until a
     * setter runs, so string concatenation yields "null" in the address, and the connect option
     * throws when it calls equals on it.
     */
    private String host;
    private String port;
    /**
     * Read only by the two discovery methods; "0" marks a port to skip, and a null here makes
     * those methods throw because they call equals on each port before their try block.
     */
    private String alternatePort;

    /**
     * Passed verbatim as the last argument of adb pair by pairDevice and discoverPairing.
     */
    private String pairingCode;

    /**
     * runShell checks the array length before indexing, but runBulkShell reads indexes up to 7
     * directly, so exit 7 there needs at least eight entries; pairDevice reads only entry 1 of the
     * pair array.
     */
    private String[] shellExitCodes;
    private String[] pairExitCodes;

    /**
     * Resolves the adb path and loads both description arrays at once, so resources must be
     * reachable at construction; the connection fields stay unset until a setter runs.
     */
    public AdbClient(Context context) {
        this.context = context;
        loadPaths();
    }

    /**
     * Runs one shell command string on the device chosen by host:port and returns everything it
     * printed. If it ends in time with a positive exit code, a description is prefixed with no
     * separator: exit 2 uses shellExitCodes[2] when the array has more than two entries, and codes
     * at or past its length use entry 1. A 30-second timeout kills the process and prefixes a
     * timeout message. An I/O error or interrupt prefixes "Error: " and the exception message.
     */
    private String runShell(String argument) {
        StringBuilder output = new StringBuilder();
        try {
            List<String> command = Arrays.asList(adbPath, "-s", host + ":" + port, "shell", argument);
            ProcessBuilder builder = new ProcessBuilder(command);
            Map<String, String> environment = builder.environment();
            // adb keeps its config and key files under HOME, so pointing HOME at app-private files
            // keeps them between runs; TMPDIR points at the cache directory.
            environment.put("HOME", context.getFilesDir().getPath());
            environment.put("TMPDIR", context.getCacheDir().getPath());
            // getExternalFilesDir can return null when external storage is unavailable, and a null
            // directory makes ProcessBuilder keep the app's current working directory.
            builder.directory(context.getExternalFilesDir(null));
            // Merging stderr into stdout lets one reader collect all text and keeps an unread
            // error pipe from stalling the child.
            builder.redirectErrorStream(true);
            Process process = builder.start();

            // Output is drained on another thread so a child that fills its pipe buffer cannot
            // block while this thread sits in the timed wait.
            Thread readerThread = startOutputReader(process, output);

            if (process.waitFor(30, TimeUnit.SECONDS)) {
                try {
                    // The builder is written by the reader thread, so joining before using it
                    // guarantees every line has been appended and is visible here.
                    readerThread.join();
                } catch (InterruptedException ie) {
                    Log.w("SHM MOD Companion", "Error: " + ie.getMessage());
                }
                int exitValue = process.exitValue();
                // Exit 0 leaves the output unchanged; only positive codes get a description.
                if (exitValue > 0) {
                    if (exitValue < shellExitCodes.length) {
                        output.insert(0, shellExitCodes[exitValue]);
                    } else {
                        output.insert(0, shellExitCodes[1]);
                    }
                }
            } else {
                // The join after destroy is capped at one second so a reader that has not reached
                // end of stream cannot hold up the return.
                process.destroy();
                try {
                    readerThread.join(1000);
                } catch (InterruptedException ie) {
                    Log.w("SHM MOD Companion", "Error: " + ie.getMessage());
                }
                output.insert(0, "Error: Timeout waiting for device");
            }
        } catch (IOException | InterruptedException e) {
            Log.w("SHM MOD Companion", "Error: " + e.getMessage());
            output.insert(0, "Error: " + e.getMessage());
        }
        return output.toString();
    }

    /**
     * Runs adb connect host:port up to three times, each with a 15-second limit, and stops at the
     * first attempt whose text lacks both "failed" and "offline" in any letter case. The builder
     * is cleared at the start of each attempt, so the result covers only the last attempt plus,
     * when none passed, a closing line naming the attempt count. For example, a nonzero exit
     * appends a line containing "failed", so that attempt cannot count as connected and the loop
     * tries again.
     */
    private String connectWithRetry() {
        int retry = 3;
        StringBuilder output = new StringBuilder();
        int attempt = 0;
        boolean connected = false;

        while (attempt < retry) {
            // Clearing here drops the retrying line and all text from earlier attempts.
            output.setLength(0);
            attempt++;
            try {
                List<String> command = Arrays.asList(adbPath, "connect", host + ":" + port);
                ProcessBuilder builder = new ProcessBuilder(command);
                Map<String, String> environment = builder.environment();
                environment.put("HOME", context.getFilesDir().getPath());
                environment.put("TMPDIR", context.getCacheDir().getPath());
                builder.directory(context.getExternalFilesDir(null));
                builder.redirectErrorStream(true);
                Process process = builder.start();

                Thread readerThread = startOutputReader(process, output);

                if (process.waitFor(15, TimeUnit.SECONDS)) {
                    readerThread.join();
                    int exitCode = process.exitValue();
                    if (exitCode != 0) {
                        output.append("Error: ADB connect failed with Exit Code: ").append(exitCode).append("\n");
                    }
                } else {
                    process.destroy();
                    readerThread.join(1000);
                    output.append("Error: ADB timeout, try again").append("\n");
                }

                // Matching is on plain substrings of the lowercased text, so adb wording that
                // includes "failed" or "offline" anywhere fails the attempt whatever the exit code
                // was.
                if (!(output.toString().toLowerCase().contains("failed") || output.toString().toLowerCase().contains("offline"))) {
                    connected = true;
                    break;
                }

                output.append("Error: ADB connect failed/offline, retrying...").append("\n");
            } catch (IOException | InterruptedException e) {
                Log.w("Sample WearOS Manager", "Error: " + e.getMessage());

                output.append("Error: ").append(e.getMessage()).append("\n");
            }
        }

        // connected is set only just before the break above, so this line appears exactly when no
        // attempt passed the text check.
        if (!connected) {
            output.append("Error: ADB connect failed after ").append(retry).append(" attempts.\n");
        }
        return output.toString();
    }

    /**
     * Tries adb connect on port, then on alternatePort, and returns lines of the form port:status,
     * where status is fail, success or pair. A port equal to "0" is recorded as fail without
     * running adb. The first port whose collected output contains "connected" ends the loop with a
     * success line. adb disconnect then runs in every case, and its output is discarded. Example:
     * port "0" with an alternate "5555" that connects gives "0:fail" then "5555:success".
     */
    private String discoverAndConnect() {
        StringBuilder output = new StringBuilder();
        StringBuilder outputReader = new StringBuilder();
        boolean connected = false;
        int counter = 0;
        List<String> ports = Arrays.asList(port, alternatePort);
        // This loop variable shadows the port field, so inside the loop port is the port being
        // tried and the field is not changed.
        for (String port : ports) {
            if (port.equals("0")) {
                output.append(port).append(":fail").append("\n");
            } else {
                counter++;
                try {
                    List<String> command = Arrays.asList(adbPath, "connect", host + ":" + port);
                    ProcessBuilder builder = new ProcessBuilder(command);
                    Map<String, String> environment = builder.environment();
                    environment.put("HOME", context.getFilesDir().getPath());
                    environment.put("TMPDIR", context.getCacheDir().getPath());
                    builder.directory(context.getExternalFilesDir(null));
                    builder.redirectErrorStream(true);
                    Process process = builder.start();

                    Thread readerThread = startOutputReader(process, outputReader);

                    if (process.waitFor(30, TimeUnit.SECONDS)) {
                        try {
                            readerThread.join();
                        } catch (InterruptedException ie) {
                            Log.w("SHM MOD Companion", "Error: " + ie.getMessage());
                        }
                        // The process has already exited, so this waitFor returns its exit value
                        // at once.
                        int exitValue = process.waitFor();
                        if (exitValue > 0) {
                            output.append(port).append(":fail").append("\n");
                        }
                    } else {
                        process.destroy();
                        try {
                            readerThread.join(1000);
                        } catch (InterruptedException ie) {
                            Log.w("SHM MOD Companion", "Error: " + ie.getMessage());
                        }
                        output.append(port).append(":fail").append("\n");
                    }
                    // outputReader is shared by both iterations and not cleared between them, so
                    // this check sees the text from every port tried so far.
                    if (outputReader.toString().toLowerCase().contains("connected")) {
                        connected = true;
                    }
                    if (connected) {
                        output.append(port).append(":success").append("\n");
                        // Adds a fail line for the untried alternate when the first listed port
                        // connects on the first real attempt, so the caller gets a line for both
                        // ports. Example: port "5555" connects with alternate "37000", giving
                        // "5555:success" then "37000:fail". When port is "0", counter is 1 on the
                        // alternate, so the first condition holds, but the second condition is
                        // false and no line is added.
                        if (counter == 1 && !ports.get(0).equals("0")) {
                            output.append(ports.get(1)).append(":fail").append("\n");
                        }
                        break;
                    }
                    // Text containing "failed" without "connected" is tagged pair; other
                    // unconnected results are tagged fail.
                    if (outputReader.toString().toLowerCase().contains("failed")) {
                        output.append(port).append(":pair").append("\n");
                    } else {
                        output.append(port).append(":fail").append("\n");
                    }
                } catch (IOException e) {
                    Log.w("SHM MOD Companion", "Error: " + e.getMessage());
                    output.append("Error: ").append(e);
                } catch (InterruptedException e) {
                    Log.w("SHM MOD Companion", "Error: " + e.getMessage());
                    output.append("Error: Timeout waiting for device").append("\n");
                }
            }
        }
        runAdbCommand("disconnect");
        return output.toString();
    }

    /**
     * Only the exact decision "yes" writes 0 to the global adb_enabled and adb_wifi_enabled
     * settings through the device shell. Every call then runs adb disconnect and kill-server, and
     * the text of each step is concatenated with no separator in the order run. execute routes
     * every unknown option here, so the joined argument string is the decision.
     */
    private String disableAdb(String decision) {
        String result = "";
        if (decision.equals("yes")) {
            result += runShell("settings put global adb_enabled 0");
            result += runShell("settings put global adb_wifi_enabled 0");
        }
        // The settings writes go through runShell against host:port, so they have to run before
        // the disconnect and kill-server below drop the connection.
        result += runAdbCommand("disconnect");
        result += runAdbCommand("kill-server");
        return result;
    }

    /**
     * Installs the APK at source on the selected device with -r to replace an existing copy, -g to
     * grant its runtime permissions, and user 0. After a successful install it checks which of two
     * third-party packages are present and adjusts the ones it finds. All output is read on this
     * thread with no timeout, so the call lasts as long as adb does. result starts as "failed" and
     * each later step overwrites it. On an I/O error or interrupt the method logs and returns
     * whatever value result held at that point.
     */
    private String installApk(String source) {
        StringBuilder outputReader = new StringBuilder();
        BufferedReader reader = null;
        String result = "failed";
        boolean shmMod = false;
        boolean shmCompanion = false;
        try {
            List<String> commandList = Arrays.asList(adbPath, "-s", host + ":" + port, "install", "-r", "-g", "--user", "0", source);
            ProcessBuilder processBuilder = new ProcessBuilder(commandList);
            Map<String, String> environment = processBuilder.environment();
            environment.put("HOME", context.getFilesDir().getPath());
            environment.put("TMPDIR", context.getCacheDir().getPath());
            processBuilder.directory(context.getExternalFilesDir(null));
            processBuilder.redirectErrorStream(true);
            Process process = processBuilder.start();

            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                outputReader.append(line).append("\n");
            }
            // Drops the one trailing newline so the install output sits at the end of the error
            // text without a dangling line break.
            if (outputReader.length() > 0 && outputReader.charAt(outputReader.length() - 1) == '\n') {
                outputReader.deleteCharAt(outputReader.length() - 1);
            }
            // The stream is read to end of file before waiting, so the child cannot block on a
            // full pipe while this thread waits.
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                result = "Error - Exit Code (" + exitCode + ") - " + outputReader;
            } else {
                result = "success";
            }
            process.destroy();
            // The package checks run only when the install exited with code 0.
            if (!result.contains("Error")) {
                // Pauses 3 seconds before the first package listing; each listing that misses a
                // package is followed by a 1.5-second pause.
                Thread.sleep(3000L);
                int max = 3;
                int counter = 0;
                // Poll the third-party package list until both apps are found or the attempts run out
                while (true) {
                    // Both flags are reset on each pass so a package counts only if it appears in
                    // the latest listing.
                    shmMod = false;
                    shmCompanion = false;
                    List<String> command1 = Arrays.asList(
                            adbPath,
                            "-s",
                            host + ":" + port,
                            "shell",
                            "pm list packages -3"
                    );
                    ProcessBuilder builder = new ProcessBuilder(command1);
                    Map<String, String> environment1 = builder.environment();
                    environment1.put("HOME", context.getFilesDir().getPath());
                    environment1.put("TMPDIR", context.getCacheDir().getPath());
                    builder.directory(context.getExternalFilesDir(null));
                    builder.redirectErrorStream(true);
                    Process process1 = builder.start();

                    reader = new BufferedReader(new InputStreamReader(process1.getInputStream()));
                    while ((line = reader.readLine()) != null) {
                        // Each flag latches once a line contains its package name, and reading
                        // stops early when both are found; because this is a substring match, a
                        // longer name that contains either one also counts.
                        if (!shmCompanion) {
                            shmCompanion = line.contains("com.samsung.android.shealthmonitors");
                        }
                        if (!shmMod) {
                            shmMod = line.contains("com.example.shm.mod.companion");
                        }
                        if (shmMod && shmCompanion) {
                            break;
                        }
                    }
                    exitCode = process1.waitFor();
                    // Each listing's exit code resets result, so an error from an earlier listing
                    // does not carry into the steps below.
                    if (exitCode == 0) {
                        result = "success";
                    } else {
                        result = "Error - install success but companion failed to identify the app installed, manual steps might be needed by pressing on any red buttons if found...";
                    }
                    process1.destroy();
                    // Trace with max 3: if both packages show on the first listing, repeat is
                    // false and the steps below run with counter still 0. If one keeps missing,
                    // counter goes 1, 2, 3, the third miss stops polling after its pause, and the
                    // flags from that last listing decide which steps run.
                    boolean repeat = !shmMod || !shmCompanion;
                    if (repeat) Thread.sleep(1500L);
                    if (!repeat || ++counter >= max) {
                        // Adds that package to the deviceidle whitelist. This overwrites result,
                        // and if the next step also runs, its outcome replaces this one unless
                        // this one failed.
                        if (shmCompanion) {
                            // Clears the install text so an error from this step carries only this
                            // command's output.
                            outputReader.setLength(0);
                            List<String> command2 = Arrays.asList(
                                    adbPath,
                                    "-s",
                                    host + ":" + port,
                                    "shell",
                                    "dumpsys deviceidle whitelist +com.samsung.android.shealthmonitors"
                            );
                            ProcessBuilder builder2 = new ProcessBuilder(command2);
                            Map<String, String> environment2 = builder2.environment();
                            environment2.put("HOME", context.getFilesDir().getPath());
                            environment2.put("TMPDIR", context.getCacheDir().getPath());
                            builder2.directory(context.getExternalFilesDir(null));
                            builder2.redirectErrorStream(true);
                            Process process2 = builder2.start();

                            reader = new BufferedReader(new InputStreamReader(process2.getInputStream()));
                            while ((line = reader.readLine()) != null) {
                                outputReader.append(line).append("\n");
                            }
                            exitCode = process2.waitFor();
                            if (exitCode == 0) {
                                result = "success-shm-mod";
                            } else {
                                result = "Error - Exit Code (" + exitCode + ") - install success but companion failed to whitelist SHM MOD - " + outputReader;
                            }
                            process2.destroy();
                        }
                        // Sets the REQUEST_INSTALL_PACKAGES app op to allow for the second
                        // package. Its outcome replaces result from the whitelist step, except
                        // that a whitelist failure stands when this step succeeds.
                        if (shmMod) {
                            outputReader.setLength(0);
                            List<String> command3 = Arrays.asList(
                                    adbPath,
                                    "-s",
                                    host + ":" + port,
                                    "shell",
                                    "appops set com.example.shm.mod.companion REQUEST_INSTALL_PACKAGES allow"
                            );
                            ProcessBuilder builder3 = new ProcessBuilder(command3);
                            Map<String, String> environment3 = builder3.environment();
                            environment3.put("HOME", context.getFilesDir().getPath());
                            environment3.put("TMPDIR", context.getCacheDir().getPath());
                            builder3.directory(context.getExternalFilesDir(null));
                            builder3.redirectErrorStream(true);
                            Process process3 = builder3.start();

                            reader = new BufferedReader(new InputStreamReader(process3.getInputStream()));
                            while ((line = reader.readLine()) != null) {
                                outputReader.append(line).append("\n");
                            }
                            exitCode = process3.waitFor();
                            if (exitCode == 0) {
                                // When the whitelist step did not run, success here sets this
                                // package's tag even if the latest listing's exit code had set an
                                // error.
                                result = shmCompanion && result.startsWith("Error") ? result : "success-shm-companion";
                            } else {
                                result = "Error - Exit Code (" + exitCode + ") - install success but companion failed to grant watch companion install permission - " + outputReader;
                            }
                            process3.destroy();
                        }
                        // Leaves the polling loop once the follow-up steps have run.
                        break;
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            Log.w("SHM MOD Companion", "Error: " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) {
                    Log.w("SHM MOD Companion", "Error: " + ioe.getMessage());
                }
            }
        }
        // When both packages were seen and result is a success tag, the combined tag is returned
        // instead of the per-step result.
        return shmMod && shmCompanion && result.startsWith("success") ? "success-shm-mod-shm-companion" : result;
    }

    /**
     * Runs adb pair host:port with the pairing code, waiting up to 30 seconds, and returns the
     * merged output. A timeout kills the process and appends a timeout message. Any positive exit
     * code, whatever its value, prefixes entry 1 of pairExitCodes with no separator. An I/O error
     * or interrupt appends "Error: " and the exception's string form.
     */
    private String pairDevice() {
        StringBuilder output = new StringBuilder();
        try {
            List<String> command = Arrays.asList(adbPath, "pair", host + ":" + port, pairingCode);
            ProcessBuilder builder = new ProcessBuilder(command);
            Map<String, String> environment = builder.environment();
            environment.put("HOME", context.getFilesDir().getPath());
            environment.put("TMPDIR", context.getCacheDir().getPath());
            builder.directory(context.getExternalFilesDir(null));
            builder.redirectErrorStream(true);
            Process process = builder.start();

            Thread readerThread = startOutputReader(process, output);

            if (!process.waitFor(30, TimeUnit.SECONDS)) {
                process.destroy();
                try {
                    readerThread.join(1000);
                } catch (InterruptedException ie) {
                    Log.w("SHM MOD Companion", "Error: " + ie.getMessage());
                }
                output.append("Error: Timeout pairing failed");
            } else {
                try {
                    readerThread.join();
                } catch (InterruptedException ie) {
                    Log.w("SHM MOD Companion", "Error: " + ie.getMessage());
                }
                int exitValue = process.exitValue();
                if (exitValue > 0) {
                    output.insert(0, pairExitCodes[1]);
                }
            }
        } catch (IOException | InterruptedException e) {
            Log.w("SHM MOD Companion", "Error: " + e.getMessage());
            output.append("Error: ").append(e);
        }
        return output.toString();
    }

    /**
     * Pairs on port, then alternatePort, following the same port and "0" rules as
     * discoverAndConnect, and returns port:status lines. A port succeeds once the shared output
     * contains "paired" in any case. Unlike connect discovery, an unpaired port is tagged fail,
     * never pair, and no disconnect runs afterwards. Example: port "37000" pairs with a nonzero
     * alternate, giving "37000:success" then a fail line for the alternate.
     */
    private String discoverPairing() {
        StringBuilder output = new StringBuilder();
        StringBuilder outputReader = new StringBuilder();
        boolean connected = false;
        int counter = 0;
        List<String> ports = Arrays.asList(port, alternatePort);
        for (String port : ports) {
            if (port.equals("0")) {
                output.append(port).append(":fail").append("\n");
            } else {
                counter++;
                try {
                    List<String> command = Arrays.asList(adbPath, "pair", host + ":" + port, pairingCode);
                    ProcessBuilder builder = new ProcessBuilder(command);
                    Map<String, String> environment = builder.environment();
                    environment.put("HOME", context.getFilesDir().getPath());
                    environment.put("TMPDIR", context.getCacheDir().getPath());
                    builder.directory(context.getExternalFilesDir(null));
                    builder.redirectErrorStream(true);
                    Process process = builder.start();

                    Thread readerThread = startOutputReader(process, outputReader);

                    if (process.waitFor(30, TimeUnit.SECONDS)) {
                        try {
                            readerThread.join();
                        } catch (InterruptedException ie) {
                            Log.w("SHM MOD Companion", "Error: " + ie.getMessage());
                        }
                        int exitValue = process.exitValue();
                        if (exitValue > 0) {
                            output.append(port).append(":fail").append("\n");
                        }
                    } else {
                        process.destroy();
                        try {
                            readerThread.join(1000);
                        } catch (InterruptedException ie) {
                            Log.w("SHM MOD Companion", "Error: " + ie.getMessage());
                        }
                        output.append(port).append(":fail").append("\n");
                    }
                    // As in connect discovery, outputReader is not cleared between ports, so this
                    // check covers text from both attempts.
                    if (outputReader.toString().toLowerCase().contains("paired")) {
                        connected = true;
                    }
                    if (connected) {
                        output.append(port).append(":success").append("\n");
                        if (counter == 1 && !ports.get(0).equals("0")) {
                            output.append(ports.get(1)).append(":fail").append("\n");
                        }
                        break;
                    }
                    output.append(port).append(":fail").append("\n");
                } catch (IOException | InterruptedException e) {
                    Log.w("SHM MOD Companion", "Error: " + e.getMessage());
                    output.append("Error: ").append(e).append("\n");
                }
            }
        }
        return output.toString();
    }

    /**
     * Makes up to four attempts to restart the local adb server. Each attempt runs kill-server,
     * then start-server with -P set to 5037, adb's default server port, plus the number of failed
     * attempts so far. The first start-server that exits 0 within 5 seconds ends the loop.
     * Example: if the starts on 5037 and 5038 fail, the third attempt uses 5039, and if 5040 also
     * fails the method returns false.
     */
    private boolean startServer() {
        StringBuilder output = new StringBuilder();
        int counter = 0;
        boolean success = false;
        String basePort = "5037";
        // Each attempt restarts the server on the next port
        while (counter < 4 && !success) {
            try {
                List<String> command1 = Arrays.asList(adbPath, "kill-server");
                ProcessBuilder builder1 = new ProcessBuilder(command1);
                Map<String, String> environment1 = builder1.environment();
                environment1.put("HOME", context.getFilesDir().getPath());
                environment1.put("TMPDIR", context.getCacheDir().getPath());
                builder1.directory(context.getExternalFilesDir(null));
                builder1.redirectErrorStream(true);
                Process process1 = builder1.start();

                Thread readerThread1 = startOutputReader(process1, output);

                // kill-server gets 5 seconds; a timeout only kills it, and the start below runs
                // either way.
                if (!process1.waitFor(5, TimeUnit.SECONDS)) {
                    process1.destroy();
                    try {
                        readerThread1.join(1000);
                    } catch (InterruptedException ie) {
                        Log.w("SHM MOD Companion", "Error: " + ie.getMessage());
                    }
                } else {
                    try {
                        readerThread1.join();
                    } catch (InterruptedException ie) {
                        Log.w("SHM MOD Companion", "Error: " + ie.getMessage());
                    }
                    process1.exitValue();
                }

                // -P picks the server port; counter equals the number of failed attempts, so each
                // retry moves one port up.
                List<String> command2 = Arrays.asList(adbPath, "-P", String.valueOf(Integer.parseInt(basePort) + counter), "start-server");
                ProcessBuilder builder2 = new ProcessBuilder(command2);
                Map<String, String> environment2 = builder2.environment();
                environment2.put("HOME", context.getFilesDir().getPath());
                environment2.put("TMPDIR", context.getCacheDir().getPath());
                builder2.directory(context.getExternalFilesDir(null));
                builder2.redirectErrorStream(true);
                Process process2 = builder2.start();

                Thread readerThread2 = startOutputReader(process2, output);

                // A start that does not finish within 5 seconds is killed and counted as a
                // failure.
                if (!process2.waitFor(5, TimeUnit.SECONDS)) {
                    process2.destroy();
                    try {
                        readerThread2.join(1000);
                    } catch (InterruptedException ie) {
                        Log.w("SHM MOD Companion", "Error: " + ie.getMessage());
                    }
                    counter++;
                } else {
                    try {
                        readerThread2.join();
                    } catch (InterruptedException ie) {
                        Log.w("SHM MOD Companion", "Error: " + ie.getMessage());
                    }
                    int exitValue = process2.exitValue();
                    if (exitValue == 0) {
                        success = true;
                    } else {
                        counter++;
                    }
                }
            } catch (IOException | InterruptedException e) {
                Log.w("SHM MOD Companion", "Error: " + e.getMessage());
                // An I/O error or interrupt also counts as a failed attempt, so the next attempt
                // uses the next port as well.
                counter++;
            }
        }
        return success;
    }

    /**
     * Gives the deviceState option a 5-second limit.
     */
    private String waitForDeviceDefault() {
        return waitForDevice(5);
    }

    /**
     * Runs adb wait-for-device for host:port, which returns once adb sees the device, and maps the
     * outcome to one string. The result is "Success" for exit 0, an error naming the code for
     * other exits, a timeout error after waitTime seconds, and "Error: " with the exception on an
     * I/O error or interrupt.
     */
    private String waitForDevice(int waitTime) {
        StringBuilder output = new StringBuilder();
        try {
            List<String> command = Arrays.asList(adbPath, "-s", host + ":" + port, "wait-for-device");
            ProcessBuilder builder = new ProcessBuilder(command);
            Map<String, String> environment = builder.environment();
            environment.put("HOME", context.getFilesDir().getPath());
            environment.put("TMPDIR", context.getCacheDir().getPath());
            builder.directory(context.getExternalFilesDir(null));
            builder.redirectErrorStream(true);
            Process process = builder.start();

            Thread readerThread = startOutputReader(process, output);

            if (!process.waitFor(waitTime, TimeUnit.SECONDS)) {
                process.destroy();
                try {
                    readerThread.join(1000);
                } catch (InterruptedException ie) {
                    Log.w("SHM MOD Companion", "Error: " + ie.getMessage());
                }
                return "Error: Timeout waiting for device";
            } else {
                try {
                    readerThread.join();
                } catch (InterruptedException ie) {
                    Log.w("SHM MOD Companion", "Error: " + ie.getMessage());
                }
                int exitValue = process.exitValue();
                if (exitValue == 0) {
                    return "Success";
                } else {
                    return "Error: ADB command failed with exit code " + exitValue;
                }
            }
        } catch (IOException | InterruptedException e) {
            Log.w("SHM MOD Companion", "Error: " + e.getMessage());
            return "Error: " + e;
        }
    }

    /**
     * Starts a thread that appends each output line plus a newline to the given builder until end
     * of stream, then closes the stream. The thread is returned so callers can join it. The
     * builder is not synchronized, so callers read it after a join; after a timed join that ran
     * out, this thread may still be appending.
     */
    private Thread startOutputReader(Process process, StringBuilder outputReader) {
        Thread readerThread = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    outputReader.append(line).append("\n");
                }
            } catch (IOException e) {
                Log.w("SHM MOD Companion", "Error: " + e.getMessage());
            }
        });
        readerThread.start();
        return readerThread;
    }

    /**
     * adb is shipped as libadb.so so it is installed into the app's native library directory, from
     * which Android lets the app execute files.
     */
    private void loadPaths() {
        adbPath = context.getApplicationInfo().nativeLibraryDir + "/libadb.so";
        shellExitCodes = context.getResources().getStringArray(R.array.shell_exit_codes);
        pairExitCodes = context.getResources().getStringArray(R.array.pair_exit_codes);
    }

    /**
     * Runs adb devices and returns true as soon as a line other than the header contains "device".
     * An entry for any serial in that state counts, not just host:port. It returns false when no
     * such line appears or the command cannot start, and reads with no timeout until a match or
     * end of stream.
     */
    private boolean isConnected() {
        BufferedReader reader = null;
        try {
            List<String> command = Arrays.asList(adbPath, "devices");
            ProcessBuilder builder = new ProcessBuilder(command);
            Map<String, String> environment = builder.environment();
            environment.put("HOME", context.getFilesDir().getPath());
            environment.put("TMPDIR", context.getCacheDir().getPath());
            builder.directory(context.getExternalFilesDir(null));
            builder.redirectErrorStream(true);
            Process process = builder.start();

            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // The header contains "devices", which includes "device", so it is excluded
                // explicitly.
                if (line.contains("device") && !line.contains("List of devices attached")) {
                    return true;
                }
            }
            process.destroy();
            return false;
        } catch (IOException e) {
            Log.w("SHM MOD Companion", "Error: " + e.getMessage());
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ie) {
                    Log.w("SHM MOD Companion", "Error: " + ie.getMessage());
                }
            }
        }
    }

    /**
     * Runs adb with one top-level argument such as disconnect or kill-server, reads all output on
     * this thread, waits with no timeout and returns the text. The exit code is not checked; on an
     * I/O error or interrupt it returns "Error: " with the exception instead of the output.
     */
    private String runAdbCommand(String arg) {
        StringBuilder output = new StringBuilder();
        BufferedReader reader = null;
        try {
            List<String> command = Arrays.asList(adbPath, arg);
            ProcessBuilder builder = new ProcessBuilder(command);
            Map<String, String> environment = builder.environment();
            environment.put("HOME", context.getFilesDir().getPath());
            environment.put("TMPDIR", context.getCacheDir().getPath());
            builder.directory(context.getExternalFilesDir(null));
            builder.redirectErrorStream(true);
            Process process = builder.start();

            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append("\n");
            }
            process.waitFor();

            process.destroy();
        } catch (IOException | InterruptedException e) {
            Log.w("SHM MOD Companion", "Error: " + e.getMessage());
            return "Error: " + e;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ie) {
                    Log.w("SHM MOD Companion", "Error: " + ie.getMessage());
                }
            }
        }
        return output.toString();
    }

    /**
     * Runs a semicolon-separated batch in one adb shell call with a 60-second limit. It adds an
     * echo of "~~~" after every semicolon, so each command's output is followed by a marker line
     * the caller can split on. Example: "id;ls" becomes "id;echo ~~~;ls", giving the output of id,
     * a "~~~" line, then the output of ls, with no marker after the last command. The replacement
     * is purely textual and also hits semicolons inside quotes.
     */
    private String runBulkShell(String command) {
        int timeoutSeconds = 60;
        StringBuilder output = new StringBuilder();
        try {
            List<String> commandList = Arrays.asList(
                    adbPath,
                    "-s",
                    host + ":" + port,
                    "shell",
                    command.replace(";", ";echo ~~~;")
            );
            ProcessBuilder builder = new ProcessBuilder(commandList);
            Map<String, String> environment = builder.environment();
            environment.put("HOME", context.getFilesDir().getPath());
            environment.put("TMPDIR", context.getCacheDir().getPath());
            builder.directory(context.getExternalFilesDir(null));
            builder.redirectErrorStream(true);
            Process process = builder.start();

            Thread readerThread = startOutputReader(process, output);

            if (!process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
                process.destroy();
                try {
                    readerThread.join(1000);
                } catch (InterruptedException ie) {
                    Log.w("SHM MOD Companion", "Error: " + ie.getMessage());
                }
                output.append("Error: Timeout waiting for device");
            } else {
                try {
                    readerThread.join();
                } catch (InterruptedException ie) {
                    Log.w("SHM MOD Companion", "Error: " + ie.getMessage());
                }
                int exitCode = process.exitValue();
                // Unlike runShell, the exit description is appended after the output, behind a
                // fixed phrase.
                if (exitCode != 0) {
                    // Map the shell exit code to an index into the exit code descriptions
                    int codeIndex = 1;
                    // Example: exit 127 maps to index 4, exit 255 to index 6, and an unlisted code
                    // such as 42 to index 1.
                    switch (exitCode) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            codeIndex = exitCode;
                            break;
                        case 126:
                            codeIndex = 3;
                            break;
                        case 127:
                            codeIndex = 4;
                            break;
                        case 130:
                            codeIndex = 5;
                            break;
                        case 255:
                            codeIndex = 6;
                            break;
                        default:
                            codeIndex = 1;
                            break;
                    }
                    output.append("Command execution failed with ").append(shellExitCodes[codeIndex]).append("\n");
                }
            }
        } catch (IOException | InterruptedException e) {
            Log.w("SHM MOD Companion", "Error: " + e.getMessage());
            output.append("Error: ").append(e.getMessage()).append("\n");
        }
        return output.toString();
    }

    /**
     * Runs the selected operation as a CompletableFuture task on the common pool and passes its
     * string result to consumer. The consumer runs on the thread that completes the task, or on
     * the caller if the task already finished, so UI work needs its own hand-off to the main
     * thread. The varargs are joined with no separator, so ("a", "b") becomes "ab". If the task
     * throws, for example on an unset host for connect, the future completes exceptionally and
     * consumer is not called. Every call reads the shared fields, so it uses whatever host, port
     * and code were set last.
     */
    public void execute(String option, Consumer<String> consumer, String... arguments) {
        CompletableFuture.supplyAsync(() -> {
            String result = "";
            String argument = String.join("", arguments);
            switch (option) {
                case "install":
                    result = installApk(argument);
                    break;
                case "start-server":
                    // start-server reports only "Success" or "Failed", not adb's text.
                    result = startServer() ? "Success" : "Failed";
                    break;
                case "pair":
                    result = pairDevice();
                    break;
                case "pairDiscovery":
                    result = discoverPairing();
                    break;
                case "connectDiscovery":
                    result = discoverAndConnect();
                    break;
                case "shell":
                    result = runShell(argument);
                    break;
                case "bulkShell":
                    result = runBulkShell(argument);
                    break;
                case "deviceState":
                    result = waitForDeviceDefault();
                    break;
                case "isConnected":
                    // The boolean comes back as the text "true" or "false".
                    result = String.valueOf(isConnected());
                    break;
                case "connect":
                    // The loopback host is refused here; this comparison throws if host was never
                    // set.
                    if (!host.equals("127.0.0.1")) {
                        result = connectWithRetry();
                    } else {
                        result = "Error: Debug over Bluetooth not supported in current ADB Binaries!";
                        // Toasts need a looper thread, so show it on the main thread
                        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(
                                context,
                                "Current ADB Binaries does not support Debug over Bluetooth",
                                Toast.LENGTH_LONG
                        ).show());
                    }
                    break;
                default:
                    result = disableAdb(argument);
                    break;
            }
            return result;
        }).thenAccept(consumer);
    }

    /**
     * Leaves alternatePort untouched, so a value from an earlier setConnectionWithAlternatePort
     * still applies to discovery.
     */
    public void setConnection(String connectHost, String connectPort) {
        this.host = connectHost;
        this.port = connectPort;
    }

    /**
     * Must run before either discovery option, since those read alternatePort; pass "0" for a port
     * that should be skipped.
     */
    public void setConnectionWithAlternatePort(String connectHost, String connectPort, String altPort) {
        this.host = connectHost;
        this.port = connectPort;
        this.alternatePort = altPort;
    }

    /**
     * The code is read when pair or pairDiscovery builds its command, so it must be set before
     * those options run.
     */
    public void setPairingCode(String code) {
        this.pairingCode = code;
    }

}
