/*
 * Backend stand-in for the app's servers (REST API, OAuth, ORS, client log, chat and PK sockets),
 * all on one local port. REST runs on the JDK HttpServer, the sockets on Java-WebSocket's server;
 * a small front on the public port hands each connection to one of them. Endpoints live in the
 * *Routes classes of this package, which are found and registered at start.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class StubServer {
    /** Answers one request with the BaseBean's data; throw Req.Fail for another code or a 401. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A handler's answer sent as it is (an H5 page, say) instead of inside a BaseBean. */
    public static final class Page {
        public final String type;
        public final byte[] bytes;

        public Page(String type, String text) {
            this(type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public Page(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** One area's endpoints: a public class named server.*Routes with a no-argument constructor. */
    public interface Routes {
        void register(StubServer s);
    }

    /** Messages of one socket path; calls are made holding the store's lock. */
    public interface SocketHandler {
        default void open(WebSocket conn, String query) {
        }

        void message(WebSocket conn, String text);

        default void close(WebSocket conn) {
        }
    }

    public final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, SocketHandler> sockets = new HashMap<>();
    private final Map<WebSocket, SocketHandler> open = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private HttpServer http;
    private WebSocketServer ws;
    private ServerSocket front;

    private StubServer(Store store) {
        this.store = store;
    }

    /** Loads the seed, registers every area's routes and listens on a free port of 127.0.0.1. */
    public static StubServer start() throws Exception {
        StubServer s = new StubServer(Store.load());
        for (Routes r : findRoutes()) r.register(s);
        s.listen();
        s.store.log("listening on " + s.url() + " (" + s.routes.size() + " routes)");
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + front.getLocalPort() + "/";
    }

    public void stop() {
        try {
            front.close();
            http.stop(0);
            ws.stop(1000);
        } catch (IOException | InterruptedException ignored) {
        }
        pool.shutdownNow();
    }

    public void get(String path, Handler h) {
        route("GET", path, h);
    }

    public void post(String path, Handler h) {
        route("POST", path, h);
    }

    public void route(String method, String path, Handler h) {
        if (routes.put(key(method, path), h) != null) throw new IllegalStateException("route twice: " + method + " " + path);
    }

    public void socket(String path, SocketHandler h) {
        sockets.put(path, h);
    }

    private static String path(URI uri) {
        return uri.getRawPath().replaceFirst("^/+(v\\d+(\\.\\d+)*/)?", "");
    }

    private static String key(String method, String path) {
        return method + " " + path.replaceAll("^/+", "").toLowerCase();
    }

    // ---- HTTP

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject bean = new JsonObject();
        String method = ex.getRequestMethod(), path = path(ex.getRequestURI());
        try {
            Map<String, String> headers = new TreeMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Handler h = routes.get(key(method, path));
            if (h == null) throw new Req.Fail(404, "没有此接口: " + method + " " + path, 404);
            Object data;
            Req r;
            synchronized (store) {
                r = new Req(method, path, ex.getRequestURI().getRawQuery(), headers, text, store);
                data = h.handle(r);
            }
            if (data instanceof Page) {
                byte[] out = ((Page) data).bytes;
                ex.getResponseHeaders().set("Content-Type", ((Page) data).type);
                ex.sendResponseHeaders(200, out.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
                return;
            }
            bean.addProperty("code", 0);
            bean.addProperty("msg", r.msg);
            bean.add("data", data instanceof JsonElement ? (JsonElement) data : Store.GSON.toJsonTree(data));
        } catch (Req.Fail f) {
            status = f.status;
            bean.addProperty("code", f.code);
            bean.addProperty("msg", f.getMessage());
        } catch (Exception e) {
            status = 500;
            bean.addProperty("code", 500);
            bean.addProperty("msg", String.valueOf(e));
            e.printStackTrace();
        }
        bean.addProperty("timestamp", System.currentTimeMillis() / 1000);
        if (status != 200 || bean.get("code").getAsInt() != 0)
            store.log(method + " " + path + " -> " + status + " " + bean);
        byte[] out = bean.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // ---- sockets

    private final class Sockets extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Sockets() {
            super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake hs) {
            String[] res = hs.getResourceDescriptor().split("\\?", 2);
            SocketHandler h = sockets.get(res[0]);
            if (h == null) {
                store.log("no socket at " + res[0]);
                conn.close(1008, "no socket at " + res[0]);
                return;
            }
            open.put(conn, h);
            synchronized (store) {
                h.open(conn, res.length > 1 ? res[1] : "");
            }
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            SocketHandler h = open.get(conn);
            if (h != null) synchronized (store) {
                h.message(conn, text);
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            SocketHandler h = open.remove(conn);
            if (h != null) synchronized (store) {
                h.close(conn);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception e) {
            store.log("socket error: " + e);
        }
    }

    // ---- one port for both: the first request's headers decide where a connection goes

    private void listen() throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
        Sockets s = new Sockets();
        ws = s;
        s.start();
        if (!s.started.await(10, TimeUnit.SECONDS)) throw new IOException("socket server did not start");
        front = new ServerSocket(0, 50, lo);
        pool.execute(() -> {
            while (!front.isClosed()) {
                try {
                    Socket c = front.accept();
                    pool.execute(() -> relay(c));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private void relay(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b, tail = 0;
            while (tail != 0x0d0a0d0a && (b = in.read()) >= 0) {
                head.write(b);
                tail = (tail << 8) | b;
            }
            boolean upgrade = head.toString(StandardCharsets.ISO_8859_1).toLowerCase().contains("upgrade: websocket");
            if (!upgrade && ranged(c, head.toString(StandardCharsets.ISO_8859_1))) return;
            try (Socket t = new Socket(InetAddress.getLoopbackAddress(), upgrade ? ws.getPort() : http.getAddress().getPort())) {
                t.getOutputStream().write(head.toByteArray());
                Future<?> back = pool.submit(() -> pipe(t, c));
                pipe(c, t);
                back.get();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A byte range of a page (a downloader resuming a file) is answered here, headers written as named: the
     * HttpServer writes "Content-length", and Aria looks "Content-Length" up in HttpURLConnection's header map,
     * which on the JDK is case-sensitive (on Android it is not).
     */
    private boolean ranged(Socket c, String head) throws Exception {
        String[] lines = head.split("\r\n"), first = lines[0].split(" ");
        Map<String, String> headers = new TreeMap<>();
        for (String l : lines)
            if (l.indexOf(':') > 0) headers.put(l.substring(0, l.indexOf(':')).trim().toLowerCase(), l.substring(l.indexOf(':') + 1).trim());
        URI uri = URI.create(first[1]);
        Handler h = routes.get(key("GET", path(uri)));
        String range = headers.getOrDefault("range", "");
        if (!range.startsWith("bytes=") || h == null || !(first[0].equals("GET") || first[0].equals("HEAD"))) return false;
        Object data;
        synchronized (store) {
            data = h.handle(new Req("GET", path(uri), uri.getRawQuery(), headers, "", store));
        }
        if (!(data instanceof Page)) return false;
        byte[] all = ((Page) data).bytes;
        String[] fromTo = range.substring(6).split("-", 2);
        int from = Integer.parseInt(fromTo[0].trim()), to = fromTo[1].trim().isEmpty() ? all.length - 1
                : Math.min(Integer.parseInt(fromTo[1].trim()), all.length - 1);
        OutputStream out = c.getOutputStream();
        out.write(("HTTP/1.1 206 Partial Content\r\nContent-Type: " + ((Page) data).type + "\r\nContent-Length: " + (to - from + 1)
                + "\r\nContent-Range: bytes " + from + "-" + to + "/" + all.length + "\r\nAccept-Ranges: bytes\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        if (first[0].equals("GET")) out.write(all, from, to - from + 1);
        out.flush();
        return true;
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buf)) >= 0; ) out.write(buf, 0, n);
            to.shutdownOutput();
        } catch (IOException e) {
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- areas

    private static List<Routes> findRoutes() throws Exception {
        List<String> names = new ArrayList<>();
        URL self = StubServer.class.getResource("StubServer.class");
        if (self.getProtocol().equals("jar")) {
            ((JarURLConnection) self.openConnection()).getJarFile().stream().forEach(e -> {
                if (e.getName().startsWith("server/")) names.add(e.getName().substring(7));
            });
        } else {
            String[] files = new File(self.toURI()).getParentFile().list();
            if (files != null) Collections.addAll(names, files);
        }
        Collections.sort(names);
        List<Routes> out = new ArrayList<>();
        for (String n : names) {
            if (!n.endsWith("Routes.class") || n.contains("$") || n.contains("/")) continue;
            Class<?> c = Class.forName("server." + n.substring(0, n.length() - 6));
            if (Routes.class.isAssignableFrom(c) && !c.isInterface())
                out.add((Routes) c.getDeclaredConstructor().newInstance());
        }
        return out;
    }
}
