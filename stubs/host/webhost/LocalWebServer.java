package webhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the web servers the app fetches from (Drive API, raw GitHub files, the video links
 * file, APK downloads): a small HTTP server on loopback serving files from a folder that the test
 * or the start fills. A request for https://HOST/PATH?QUERY is served from ROOT/HOST/PATH; the
 * query, without the API "key" parameter, becomes part of the name (ROOT/HOST/PATH?alt=media).
 * Missing files get a real 404. The app's own https URLs are routed here by a URL handler set
 * on the test side; no line of the app changes for it.
 */
public final class LocalWebServer {
    private static final String PORT_PROPERTY = "webhost.port";

    /** One request as the server saw it: the served name and the request headers. */
    public static final class Request {
        public final String file;
        public final Map<String, List<String>> headers;

        Request(String file, Map<String, List<String>> headers) {
            this.file = file;
            this.headers = headers;
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null ? null : values.get(0);
        }
    }

    public final File root;
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** Serves found files chunked, without a Content-Length, as streaming servers do. */
    public volatile boolean chunked;
    private final HttpServer server;

    private LocalWebServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts a server on ROOT and routes the app's https URLs to it until stop(). */
    public static LocalWebServer start(File root) throws IOException {
        LocalWebServer webServer = new LocalWebServer(root);
        routeHttps();
        System.setProperty(PORT_PROPERTY, String.valueOf(webServer.server.getAddress().getPort()));
        return webServer;
    }

    public void stop() {
        System.clearProperty(PORT_PROPERTY);
        server.stop(0);
    }

    /** Writes a file the server then serves for URL (as https://HOST/PATH?QUERY). */
    public File put(String url, byte[] content) throws IOException {
        File file = new File(root, fileName(new URL(url)));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    public File put(String url, String content) throws IOException {
        return put(url, content.getBytes("UTF-8"));
    }

    /** ROOT-relative name for a URL: host, path, and the query without the API key. */
    static String fileName(URL url) {
        StringBuilder query = new StringBuilder();
        if (url.getQuery() != null) {
            for (String part : url.getQuery().split("&")) {
                if (part.isEmpty() || part.startsWith("key=")) continue;
                query.append(query.length() == 0 ? "?" : "&").append(part);
            }
        }
        return url.getHost() + url.getPath() + query;
    }

    private void serve(HttpExchange exchange) throws IOException {
        // The routed path is /HOST/PATH with the original query.
        String raw = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String name = fileName(new URL("https:/" + raw + (query == null ? "" : "?" + query)));
        requests.add(new Request(name, exchange.getRequestHeaders()));
        File file = new File(root, name);
        boolean inside = file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
        byte[] body = inside && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        if (body == null) {
            body = ("404 Not Found: " + name).getBytes("UTF-8");
            exchange.sendResponseHeaders(404, body.length);
        } else {
            exchange.sendResponseHeaders(200, chunked ? 0 : body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean routed;

    /**
     * Sends every https URL to http://127.0.0.1:PORT/HOST/PATH. The factory can be set once per
     * JVM, so it reads the port of the running server at each connection; with none running the
     * connection fails as with no network.
     */
    private static synchronized void routeHttps() {
        if (routed || System.getProperty(PORT_PROPERTY + ".routed") != null) {
            routed = true;
            return;
        }
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return openConnection(url, null);
            }

            @Override
            protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
                String port = System.getProperty(PORT_PROPERTY);
                if (port == null) throw new IOException("No route to " + url.getHost());
                URL local = new URL("http", "127.0.0.1", Integer.parseInt(port), "/" + url.getHost() + url.getFile());
                return local.openConnection();
            }
        });
        System.setProperty(PORT_PROPERTY + ".routed", "true");
        routed = true;
    }
}
