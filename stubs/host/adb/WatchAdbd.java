package adb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the watch's adb daemon: its wireless debugging ports (a connect port and, while the
 * pairing screen is open, a pairing port, both in 30000-49999) and debug over Wi-Fi (5555), each a
 * listener on a loopback address other than 127.0.0.1. The stand-in adb binary
 * (stubs/host/adb/libadb.so) sends one request line per connection: "PAIR code key",
 * "CONNECT key", "SHELL key command" or "INSTALL key size" followed by the APK's bytes. The reply
 * is any output lines and then "EXIT n". A key is trusted after a pair with the right code, or on
 * its first connect over 5555. Installed packages are read from each APK's manifest.
 */
public class WatchAdbd implements Closeable {

    enum Role { CONNECT, PAIRING, TCPIP }

    public final String host;
    private final String pairingCode;
    public final Set<String> packages = ConcurrentHashMap.newKeySet();
    public final Map<String, String> settings = new ConcurrentHashMap<>();
    private final Set<String> trustedKeys = ConcurrentHashMap.newKeySet();
    private final List<ServerSocket> sockets = new CopyOnWriteArrayList<>();

    public WatchAdbd(String host, String pairingCode) {
        this.host = host;
        this.pairingCode = pairingCode;
    }

    /** Opens the wireless debugging connect port: the first free port from {@code from}. */
    public int openConnectPort(int from) throws IOException {
        return listen(from, Role.CONNECT);
    }

    /** Opens the pairing port, as the watch does while its pairing screen shows the code. */
    public int openPairingPort(int from) throws IOException {
        return listen(from, Role.PAIRING);
    }

    /** Debug over Wi-Fi ("adb tcpip 5555"). */
    public void openDebugOverWifi() throws IOException {
        listen(5555, Role.TCPIP);
    }

    private int listen(int from, Role role) throws IOException {
        for (int port = from; ; port++) {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            try {
                server.bind(new java.net.InetSocketAddress(InetAddress.getByName(host), port));
            } catch (IOException e) {
                server.close();
                if (role == Role.TCPIP) throw e;
                continue;
            }
            sockets.add(server);
            Thread thread = new Thread(() -> accept(server, role), "watch-adbd-" + port);
            thread.setDaemon(true);
            thread.start();
            return port;
        }
    }

    private void accept(ServerSocket server, Role role) {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                String request = readLine(in);
                StringBuilder reply = new StringBuilder();
                int exit = handle(role, request, in, reply);
                reply.append("EXIT ").append(exit).append('\n');
                out.write(reply.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                // the client went away or the port closed
            }
        }
    }

    private int handle(Role role, String request, InputStream in, StringBuilder reply) throws IOException {
        String[] parts = request.split(" ", 3);
        String verb = parts[0];
        String key = parts.length > 1 ? parts[1] : "";
        if (role == Role.PAIRING) {
            if (!verb.equals("PAIR") || parts.length < 3) return 3;
            if (!parts[1].equals(pairingCode)) return 1;
            trustedKeys.add(parts[2]);
            return 0;
        }
        if (verb.equals("CONNECT")) {
            if (role == Role.TCPIP) trustedKeys.add(key);
            return trustedKeys.contains(key) ? 0 : 2;
        }
        if (!trustedKeys.contains(key)) return 2;
        if (verb.equals("SHELL")) return shell(parts.length > 2 ? parts[2] : "", reply);
        if (verb.equals("INSTALL")) {
            byte[] apk = in.readNBytes(Integer.parseInt(parts[2].trim()));
            String name = manifestPackage(apk);
            if (name == null) {
                reply.append("Failure [INSTALL_PARSE_FAILED_NOT_APK: no AndroidManifest.xml]\n");
                return 1;
            }
            packages.add(name);
            reply.append("Success\n");
            return 0;
        }
        return 3;
    }

    /** The few shell commands the app sends; ";" separates commands as in sh. */
    private int shell(String line, StringBuilder reply) {
        int exit = 0;
        for (String command : line.split(";")) {
            String[] w = command.trim().split("\\s+");
            String joined = String.join(" ", w);
            if (w[0].equals("echo")) {
                reply.append(joined.substring(4).trim()).append('\n');
                exit = 0;
            } else if (w[0].equals("exit")) {
                return Integer.parseInt(w[1]);
            } else if (joined.equals("pm list packages -3")) {
                for (String p : new TreeSet<>(packages)) reply.append("package:").append(p).append('\n');
                exit = 0;
            } else if (joined.startsWith("dumpsys deviceidle whitelist +")) {
                String p = joined.substring("dumpsys deviceidle whitelist +".length());
                exit = packageStep(p, "Added: " + p, reply);
            } else if (w[0].equals("appops") && w.length == 5 && w[1].equals("set")) {
                exit = packageStep(w[2], null, reply);
            } else if (w[0].equals("settings") && w.length == 5 && w[1].equals("put")) {
                settings.put(w[2] + "/" + w[3], w[4]);
                exit = 0;
            } else if (w[0].equals("settings") && w.length == 4 && w[1].equals("get")) {
                reply.append(settings.getOrDefault(w[2] + "/" + w[3], "null")).append('\n');
                exit = 0;
            } else {
                reply.append("/system/bin/sh: ").append(w[0]).append(": inaccessible or not found\n");
                exit = 127;
            }
        }
        return exit;
    }

    private int packageStep(String name, String done, StringBuilder reply) {
        if (!packages.contains(name)) {
            reply.append("Unknown package: ").append(name).append('\n');
            return 1;
        }
        if (done != null) reply.append(done).append('\n');
        return 0;
    }

    /** The package attribute of the manifest element in the APK's binary AndroidManifest.xml. */
    static String manifestPackage(byte[] apk) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(apk))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.getName().equals("AndroidManifest.xml")) return axmlPackage(zip.readAllBytes());
            }
        }
        return null;
    }

    private static String axmlPackage(byte[] xml) {
        ByteBuffer b = ByteBuffer.wrap(xml).order(ByteOrder.LITTLE_ENDIAN);
        String[] strings = null;
        int pos = b.getShort(2) & 0xffff;
        while (pos + 8 <= xml.length) {
            int type = b.getShort(pos) & 0xffff, header = b.getShort(pos + 2) & 0xffff, size = b.getInt(pos + 4);
            if (type == 0x0001) {
                int count = b.getInt(pos + 8), flags = b.getInt(pos + 16), start = b.getInt(pos + 20);
                strings = new String[count];
                for (int i = 0; i < count; i++) {
                    int s = pos + start + b.getInt(pos + header + 4 * i);
                    if ((flags & 0x100) != 0) {
                        int skip = (xml[s] & 0x80) != 0 ? 2 : 1;
                        s += skip;
                        int len = xml[s] & 0x7f;
                        if ((xml[s] & 0x80) != 0) len = ((xml[s] & 0x7f) << 8) | (xml[++s] & 0xff);
                        strings[i] = new String(xml, s + 1, len, StandardCharsets.UTF_8);
                    } else {
                        int len = b.getShort(s) & 0xffff;
                        strings[i] = new String(xml, s + 2, len * 2, StandardCharsets.UTF_16LE);
                    }
                }
            } else if (type == 0x0102 && strings != null && "manifest".equals(strings[b.getInt(pos + 20)])) {
                int attrStart = pos + header + (b.getShort(pos + 24) & 0xffff);
                int attrSize = b.getShort(pos + 26) & 0xffff, attrCount = b.getShort(pos + 28) & 0xffff;
                for (int i = 0; i < attrCount; i++) {
                    int a = attrStart + i * attrSize;
                    if ("package".equals(strings[b.getInt(a + 4)])) return strings[b.getInt(a + 8)];
                }
                return null;
            }
            pos += size;
        }
        return null;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) line.write(c);
        return line.toString(StandardCharsets.UTF_8);
    }

    /** Closes one port, as the watch closes its pairing port when the pairing screen is left. */
    public void closePort(int port) throws IOException {
        for (ServerSocket s : sockets) {
            if (s.getLocalPort() == port) {
                s.close();
                sockets.remove(s);
            }
        }
    }

    /** Closes every port, as turning wireless debugging off does. */
    @Override
    public void close() throws IOException {
        for (ServerSocket s : sockets) s.close();
        sockets.clear();
    }
}
