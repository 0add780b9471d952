package standin.peers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for the HTTP devices the app talks to, at the paths its request classes use:
 * <ul>
 * <li>{@link Kind#IPOS}: the IPOS printer with its customer display, at the bills-printer
 * address. POST /print (POSTIposPrintRequest, POSTIposPrintTestRequest) takes
 * {"data":[ops]} with ops {"op":"text","value":s} and {"op":"cmd","type":"feed","value":n} /
 * {"op":"cmd","type":"cut","part":b}, prints the text lines when the printer is ready, and answers
 * 200 with its status as IposEntity reads it ({"status":{"generalState":..,"paper":{"state":..,
 * "text":..},"platen":..,"paperJam":..,"autoCutter":..,"thermalHead":..}}); a body that is no such
 * list is answered 400. POST /display (POSTIposDisplayRequest) takes any JSON and answers 200 "OK"
 * (TextParser).</li>
 * <li>{@link Kind#PX}: the PX customer display on port 3030: POST /show (GETPXDisplejRequest,
 * a POST despite its name) takes the JSON message and answers 200 "OK".</li>
 * </ul>
 * Every POST is kept (path, body, the status answered); malformed JSON is answered 400, other
 * methods 405, other paths 404.
 */
public class HttpDisplayPeer {
    public static final int DEFAULT_IPOS_PORT = 8085;
    /** PX.showSmart/showWelcome append ":3030" to the display IP. */
    public static final int PX_PORT = 3030;

    public enum Kind {
        IPOS("/print", "/display"),
        PX("/show");

        final List<String> paths;

        Kind(String... paths) {
            this.paths = Arrays.asList(paths);
        }
    }

    /** One request received. */
    public static final class Post {
        public final String path;
        public final String body;
        /** HTTP status the peer answered with. */
        public final int status;

        Post(String path, String body, int status) {
            this.path = path;
            this.body = body;
            this.status = status;
        }

        @Override
        public String toString() {
            return "POST " + path + " -> " + status + ": " + body;
        }
    }

    private final Kind kind;
    private final HttpServer server;
    private final List<Post> posts = new ArrayList<>();
    private final List<String> printed = new ArrayList<>();
    private int cuts;
    private volatile Consumer<Post> listener;

    private volatile boolean paperEmpty;
    private volatile boolean paperNearEnd;
    private volatile boolean coverOpen;

    private HttpDisplayPeer(Kind kind, InetAddress bindAddress, int port) throws IOException {
        this.kind = kind;
        server = HttpServer.create(new InetSocketAddress(bindAddress, port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    /** The IPOS printer/display on the loopback address at port (0 picks a free one). */
    public static HttpDisplayPeer startIpos(int port) throws IOException {
        return start(Kind.IPOS, InetAddress.getLoopbackAddress(), port);
    }

    /** The PX display on the loopback address at port (the app uses 3030). */
    public static HttpDisplayPeer startPx(int port) throws IOException {
        return start(Kind.PX, InetAddress.getLoopbackAddress(), port);
    }

    public static HttpDisplayPeer start(Kind kind, InetAddress bindAddress, int port) throws IOException {
        HttpDisplayPeer peer = new HttpDisplayPeer(kind, bindAddress, port);
        peer.server.start();
        return peer;
    }

    public Kind kind() {
        return kind;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Every POST received, in order. */
    public List<Post> received() {
        synchronized (posts) {
            return new ArrayList<>(posts);
        }
    }

    /** The bodies posted to one path, in order. */
    public List<String> bodies(String path) {
        List<String> result = new ArrayList<>();
        for (Post post : received()) {
            if (post.path.equals(path)) {
                result.add(post.body);
            }
        }
        return result;
    }

    /** IPOS: the text lines printed so far. */
    public List<String> printed() {
        synchronized (posts) {
            return new ArrayList<>(printed);
        }
    }

    /** IPOS: the cuts made so far. */
    public int cuts() {
        synchronized (posts) {
            return cuts;
        }
    }

    /** Waits until at least count POSTs arrived, at most timeoutMillis; returns whether they did. */
    public boolean waitForPosts(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (posts) {
            while (posts.size() < count) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                posts.wait(left);
            }
            return true;
        }
    }

    public void clear() {
        synchronized (posts) {
            posts.clear();
            printed.clear();
            cuts = 0;
        }
    }

    public void setPaperEmpty(boolean paperEmpty) {
        this.paperEmpty = paperEmpty;
    }

    public void setPaperNearEnd(boolean paperNearEnd) {
        this.paperNearEnd = paperNearEnd;
    }

    public void setCoverOpen(boolean coverOpen) {
        this.coverOpen = coverOpen;
    }

    /** Gets each POST as it is answered (the mains print them). */
    public void setListener(Consumer<Post> listener) {
        this.listener = listener;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!kind.paths.contains(path)) {
            reply(exchange, 404, "text/plain", "No such path: " + path);
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Allow", "POST");
            reply(exchange, 405, "text/plain", "Only POST");
            return;
        }
        String body = readBody(exchange.getRequestBody());
        Object json;
        try {
            json = Json.parse(body);
        } catch (IllegalArgumentException e) {
            record(path, body, 400);
            reply(exchange, 400, "text/plain", "Bad JSON: " + e.getMessage());
            return;
        }
        if (path.equals("/print")) {
            String error = print(json);
            if (error != null) {
                record(path, body, 400);
                reply(exchange, 400, "text/plain", error);
                return;
            }
            record(path, body, 200);
            reply(exchange, 200, "application/json; charset=utf-8", statusJson());
            return;
        }
        record(path, body, 200);
        reply(exchange, 200, "text/plain; charset=utf-8", "OK");
    }

    /** Checks a print job and prints it when the printer is ready; returns the error, or null. */
    private String print(Object json) {
        if (!(json instanceof Map)) {
            return "Expected {\"data\":[...]}";
        }
        Object data = ((Map<?, ?>) json).get("data");
        if (!(data instanceof List)) {
            return "Expected {\"data\":[...]}";
        }
        List<String> lines = new ArrayList<>();
        int jobCuts = 0;
        for (Object item : (List<?>) data) {
            if (!(item instanceof Map)) {
                return "Op is no object: " + item;
            }
            Map<?, ?> op = (Map<?, ?>) item;
            Object name = op.get("op");
            if ("text".equals(name)) {
                if (!(op.get("value") instanceof String)) {
                    return "Text op without a string value";
                }
                lines.add((String) op.get("value"));
            } else if ("cmd".equals(name)) {
                Object type = op.get("type");
                if ("feed".equals(type)) {
                    if (!(op.get("value") instanceof Double) || (Double) op.get("value") < 0) {
                        return "Feed op without a line count";
                    }
                } else if ("cut".equals(type)) {
                    Object part = op.get("part");
                    if (part != null && !(part instanceof Boolean)) {
                        return "Cut op with a bad part flag";
                    }
                    jobCuts++;
                } else {
                    return "Unknown cmd type: " + type;
                }
            } else {
                return "Unknown op: " + name;
            }
        }
        if (ready()) {
            synchronized (posts) {
                printed.addAll(lines);
                cuts += jobCuts;
            }
        }
        return null;
    }

    private boolean ready() {
        return !paperEmpty && !coverOpen;
    }

    /** The printer status as IposEntity reads it; generalState 0 = ready to print. */
    String statusJson() {
        int paperState = paperEmpty ? 2 : (paperNearEnd ? 1 : 0);
        String paperText = paperEmpty ? "Paper end" : (paperNearEnd ? "Paper near end" : "OK");
        int platenState = coverOpen ? 1 : 0;
        String platenText = coverOpen ? "Open" : "Closed";
        int general = ready() ? 0 : 1;
        return "{\"status\":{\"generalState\":" + general
                + ",\"paper\":" + part(paperState, paperText)
                + ",\"platen\":" + part(platenState, platenText)
                + ",\"paperJam\":" + part(0, "OK")
                + ",\"autoCutter\":" + part(0, "OK")
                + ",\"thermalHead\":" + part(0, "OK")
                + "}}";
    }

    private static String part(int state, String text) {
        return "{\"state\":" + state + ",\"text\":" + Json.quote(text) + "}";
    }

    private void record(String path, String body, int status) {
        Post post = new Post(path, body, status);
        synchronized (posts) {
            posts.add(post);
            posts.notifyAll();
        }
        Consumer<Post> current = listener;
        if (current != null) {
            current.accept(post);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        }
    }

    /** For the mains: prints each POST to stdout. */
    static Consumer<Post> postPrinter(final String label) {
        return new Consumer<Post>() {
            @Override
            public void accept(Post post) {
                System.out.println("== " + label + " " + post);
                System.out.flush();
            }
        };
    }

    /**
     * Runs the IPOS printer/display and the PX display until killed, printing each POST to stdout:
     * {@code [--ipos 8085|off] [--px 3030|off] [--host 127.0.0.1]}.
     */
    public static void main(String[] args) throws Exception {
        InetAddress host = TcpPeer.bindAddress(args);
        int ipos = TcpPeer.portOption(args, "--ipos", DEFAULT_IPOS_PORT);
        int px = TcpPeer.portOption(args, "--px", PX_PORT);
        List<HttpDisplayPeer> started = new ArrayList<>();
        if (ipos >= 0) {
            started.add(start(Kind.IPOS, host, ipos));
        }
        if (px >= 0) {
            started.add(start(Kind.PX, host, px));
        }
        for (HttpDisplayPeer peer : started) {
            peer.setListener(postPrinter(peer.kind().name()));
            System.out.println(peer.kind() + " on http://" + host.getHostAddress() + ":" + peer.port()
                    + " " + Collections.unmodifiableList(peer.kind().paths));
        }
        Thread.currentThread().join();
    }
}
