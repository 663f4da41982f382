package app.connectivity;

import android.app.Activity;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import portscan.PortScanResults;

/**
 * Finds open TCP ports of the watch's wireless debugging (30000 to 49999) and probes single ports.
 */
public class PortScanner {

    private static final int FIRST_PORT = 30000;
    private static final int LAST_PORT = 49999;
    private static final int THREADS = 64;
    private static final int SCAN_TIMEOUT_MS = 500;

    /**
     * True when a TCP connection to ip:port is accepted within timeoutMs.
     */
    public static boolean isPortOpen(String ip, int port, int timeoutMs) {
        try {
            return isPortOpen(InetAddress.getByName(ip), port, timeoutMs);
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean isPortOpen(InetAddress address, int port, int timeoutMs) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, port), timeoutMs);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Scans the range on ip and blocks until it is done or wanted open ports were found. The found
     * ports, sorted, go to results; an address that does not resolve or an interrupt gives the
     * list ["-1"]. progressText shows the progress.
     */
    public static void scanPorts(String ip, Activity activity, TextView progressText, PortScanResults results, int wanted) {
        InetAddress address;
        try {
            address = InetAddress.getByName(ip);
        } catch (IOException e) {
            results.setResults(new ArrayList<>(Collections.singletonList("-1")));
            return;
        }
        List<String> found = Collections.synchronizedList(new ArrayList<>());
        AtomicInteger scanned = new AtomicInteger();
        int total = LAST_PORT - FIRST_PORT + 1;
        ExecutorService pool = Executors.newFixedThreadPool(THREADS);
        try {
            for (int port = FIRST_PORT; port <= LAST_PORT; port++) {
                final int p = port;
                pool.execute(() -> {
                    if (found.size() >= wanted) {
                        return;
                    }
                    if (isPortOpen(address, p, SCAN_TIMEOUT_MS)) {
                        found.add(String.valueOf(p));
                    }
                    int count = scanned.incrementAndGet();
                    if (count % 1000 == 0 || count == total) {
                        activity.runOnUiThread(() -> progressText.setText(
                                "Scanned " + count + " / " + total + ", open: " + found));
                    }
                });
            }
            pool.shutdown();
            pool.awaitTermination(10, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            pool.shutdownNow();
            results.setResults(new ArrayList<>(Collections.singletonList("-1")));
            return;
        }
        List<String> sorted;
        synchronized (found) {
            sorted = new ArrayList<>(found);
        }
        sorted.sort((a, b) -> Integer.compare(Integer.parseInt(a), Integer.parseInt(b)));
        results.setResults(sorted);
    }
}
