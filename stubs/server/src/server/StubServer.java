package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own backend server (not part of the app). Listens on 127.0.0.1:18471 and
 * answers every url_* path of the app with plain JSON computed from the seed data under
 * stubs/server/data and per-device state kept in memory, plus the files and web pages the app
 * loads. Tests call ensureStarted() and reset(); main() runs it by hand.
 */
public final class StubServer {
    public static final int PORT = 18471;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    /** Store orders that test code has marked paid; no store here vouches for a purchase, and nothing else fills this. */
    public static final Set<String> PAID_ORDERS = ConcurrentHashMap.newKeySet();

    /** A request: its form fields, its file parts and the path after the route name. */
    public static final class Req {
        public final Map<String, String> p = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public String rest = "";
        private State.Dev dev;

        public String s(String k) { String v = p.get(k); return v == null ? "" : v; }
        public int i(String k) { try { return Integer.parseInt(s(k).trim()); } catch (NumberFormatException e) { return 0; } }
        /** The device named by device_enc, dvid or data1 ("<uuid>:..."); null when none is sent. */
        public State.Dev dev() {
            if (dev == null) dev = State.get().device(s("device_enc"), !s("dvid").isEmpty() ? s("dvid") : s("data1").split(":")[0]);
            return dev;
        }
    }

    public interface Route { Object handle(Req r) throws Exception; }

    /** An HTML page reply. */
    public static final class Html {
        final String body;
        public Html(String title, String body) {
            this.body = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                    + title + "</h3>" + body + "</body></html>";
        }
    }

    /** A file reply. */
    public static final class Bytes {
        final byte[] data; final String type;
        public Bytes(byte[] data, String type) { this.data = data; this.type = type; }
    }

    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static HttpServer server;
    private static boolean servedElsewhere;

    static {
        Account.register(ROUTES);
        Books.register(ROUTES);
        Chat.register(ROUTES);
        Shop.register(ROUTES);
        Files.register(ROUTES);
        ROUTES.put("_reset", r -> { State.reset(); return Json.obj("state", "success"); });
    }

    /** Starts the server once; when the port is already served (e.g. from another Robolectric class loader), uses that. */
    public static synchronized void ensureStarted() {
        if (server != null || servedElsewhere) return;
        System.setProperty("java.awt.headless", "true");
        Exception[] failed = new Exception[1];
        // Started from a daemon thread, so the server's own threads are daemons and never keep a JVM alive.
        Thread t = new Thread(() -> {
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
                s.createContext("/", StubServer::serve);
                s.setExecutor(Executors.newFixedThreadPool(4, run -> { Thread w = new Thread(run, "stub-server"); w.setDaemon(true); return w; }));
                s.start();
                server = s;
            } catch (Exception e) {
                failed[0] = e;
            }
        });
        t.setDaemon(true);
        t.start();
        try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        if (failed[0] instanceof BindException) {
            servedElsewhere = call("/version");
            if (!servedElsewhere) throw new IllegalStateException("port " + PORT + " is taken", failed[0]);
        } else if (failed[0] != null) throw new IllegalStateException(failed[0]);
    }

    /** Gives every device a fresh state, in whichever class loader serves the port. */
    public static void reset() {
        ensureStarted();
        call("/_reset");
    }

    private static boolean call(String path) {
        return get(path) != null;
    }

    /** The reply body of a GET of path (with its query), or null when it fails; for tests' hooks (_version, _logs). */
    public static String get(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(5000);
            boolean ok = c.getResponseCode() == 200;
            String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return ok ? body : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        int code = 200;
        Req r = new Req();
        try {
            String path = ex.getRequestURI().getRawPath();
            parseForm(r, ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/form-data")) parseMultipart(r, body, ct);
            else if (body.length > 0) parseForm(r, new String(body, StandardCharsets.UTF_8));
            String name = path.length() > 1 ? path.substring(1) : "";
            Route route = ROUTES.get(name);
            if (route == null) {
                int slash = name.indexOf('/');
                if (slash > 0) {
                    route = ROUTES.get(name.substring(0, slash) + "/");
                    r.rest = URLDecoder.decode(name.substring(slash + 1), StandardCharsets.UTF_8);
                }
            }
            Object res;
            if (route == null) res = null;
            else synchronized (State.class) { res = route.handle(r); }
            if (res == null) {
                code = 404;
                out = "not found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else if (res instanceof Html) {
                out = ((Html) res).body.getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (res instanceof Bytes) {
                out = ((Bytes) res).data;
                type = ((Bytes) res).type;
            } else out = Json.write(res).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            boolean noDevice = e instanceof NullPointerException && r.dev() == null;
            // A request that names no device (no dvid, device_enc or data1) gets an error state.
            code = noDevice ? 200 : 500;
            out = (noDevice ? Json.write(Json.obj("state", "error")) : String.valueOf(e)).getBytes(StandardCharsets.UTF_8);
            if (!noDevice) type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static void parseForm(Req r, String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            try {
                r.p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                r.p.put(k, v);
            }
        }
    }

    private static void parseMultipart(Req r, byte[] body, String ct) {
        String boundary = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2;
            byte[] data = new byte[Math.max(0, dataEnd - headEnd - 4)];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String partName = attr(head, "name");
            if (head.contains("filename=")) r.files.put(partName, data);
            else r.p.put(partName, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return "";
        int b = i + key.length() + 3;
        return head.substring(b, head.indexOf('"', b));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        if (from < 0) return -1;
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        System.out.println((server != null ? "Stand-in server on " : "Already served: ") + BASE);
        if (server != null) Thread.currentThread().join();
    }
}
