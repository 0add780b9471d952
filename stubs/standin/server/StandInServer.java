package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One local stand-in for every outside server the app calls (GUIDE section 4). It listens on
 * 127.0.0.1, port 80 for the http hosts and 443 for the https hosts, and picks the service by the
 * Host header. Nothing in the app names this server: the JVM that runs the app is pointed at it
 * with {@code -Djdk.net.hosts.file=<dir>/hosts} (every host below mapped to 127.0.0.1) and
 * {@code -Djavax.net.ssl.trustStore=<dir>/truststore.p12} (the self-signed certificate this
 * server makes at start, its SANs naming every https host).
 *
 * <p>Start it with {@link #main(String[])} beside the app, or in a test with {@link #start()} /
 * {@link #stop()}; the services keep what is posted to them in memory and answer from it.
 */
public final class StandInServer {

    /** Hosts the app calls over http (port 80). The MC server's address is the user's setting: mc.example is offered for it. */
    public static final List<String> HTTP_HOSTS = Arrays.asList(
            "licensing.example", "licence.example", "backup-host.example", "wwwinfo.mfcr.cz", "mc.example");

    /** Hosts the app calls over https (port 443); the certificate names all of them. */
    public static final List<String> HTTPS_HOSTS = Arrays.asList(
            "service.example", "orders.example", "dj.example", "www.pos-cloud.example", "www.eshop.example",
            "notify.example", "mailer.example", "prod.eet.example", "pg.eet.example", "upload-host.example",
            "rozvoz.example", "crm-zdarma.systemcrm.cz", "auth.example", "reader-api.example");

    /** Password of the generated key store and trust store. */
    public static final String STORE_PASSWORD = "standin";

    public static final String HOSTS_FILE = "hosts";
    public static final String KEY_STORE_FILE = "server.p12";
    public static final String TRUST_STORE_FILE = "truststore.p12";

    /** A service answers the calls of its hosts; false means it has no such path. */
    interface Service {
        boolean handle(Call call) throws IOException;
    }

    private static StandInServer sRunning;

    private final Path mDir;
    private final Licensing mLicensing = new Licensing();
    private final VendorServices mVendor = new VendorServices();
    private final Ares mAres = new Ares();
    private final Backups mBackups = new Backups();
    private final Eet mEet = new Eet();
    private final Jac mJac = new Jac();
    private final DameJidlo mDameJidlo = new DameJidlo();
    private final McServer mMc = new McServer();
    private final CardReaderCloud mCardReader = new CardReaderCloud();
    private final Map<String, Service> mByHost = new LinkedHashMap<>();
    private final List<String> mLog = new ArrayList<>();
    private HttpServer mHttp;
    private HttpsServer mHttps;
    private ExecutorService mExecutor;

    private StandInServer(Path dir) {
        mDir = dir;
        mByHost.put("licensing.example", mLicensing);
        mByHost.put("licence.example", mLicensing);
        mByHost.put("backup-host.example", mBackups);
        mByHost.put("upload-host.example", mBackups);
        mByHost.put("wwwinfo.mfcr.cz", mAres);
        mByHost.put("service.example", mJac);
        mByHost.put("orders.example", mJac);
        mByHost.put("dj.example", mDameJidlo);
        mByHost.put("www.pos-cloud.example", mVendor);
        mByHost.put("www.eshop.example", mVendor);
        mByHost.put("notify.example", mVendor);
        mByHost.put("mailer.example", mVendor);
        mByHost.put("rozvoz.example", mVendor);
        mByHost.put("prod.eet.example", mEet);
        mByHost.put("pg.eet.example", mEet);
        mByHost.put("mc.example", mMc);
        mByHost.put("auth.example", mCardReader);
        mByHost.put("reader-api.example", mCardReader);
    }

    // ------------------------------------------------------------------ lifecycle

    /**
     * Starts the server on ports 80 and 443, with its files in the folder of the system property
     * {@code standin.dir} (default {@code target/standin}).
     */
    public static synchronized StandInServer start() throws IOException {
        return start(defaultDir(), 80, 443);
    }

    /** Starts the server (once; a running one is returned as it is). */
    public static synchronized StandInServer start(Path dir, int httpPort, int httpsPort) throws IOException {
        if (sRunning != null) {
            return sRunning;
        }
        StandInServer server = new StandInServer(dir);
        server.open(httpPort, httpsPort);
        sRunning = server;
        return server;
    }

    /** Stops the running server; what it kept is gone. */
    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.close();
            sRunning = null;
        }
    }

    /** @return the running server, or null */
    public static synchronized StandInServer get() {
        return sRunning;
    }

    public static Path defaultDir() {
        return Paths.get(System.getProperty("standin.dir", "target/standin")).toAbsolutePath();
    }

    /**
     * Writes the hosts file and, when missing, the key store and the trust store into dir. The
     * app's JVM needs them before its first network call.
     */
    public static void prepareFiles(Path dir) throws IOException {
        Files.createDirectories(dir);
        StringBuilder hosts = new StringBuilder("# written by standin.server.StandInServer\n127.0.0.1 localhost\n");
        for (String host : HTTP_HOSTS) {
            hosts.append("127.0.0.1 ").append(host).append('\n');
        }
        for (String host : HTTPS_HOSTS) {
            hosts.append("127.0.0.1 ").append(host).append('\n');
        }
        Files.write(dir.resolve(HOSTS_FILE), hosts.toString().getBytes(StandardCharsets.UTF_8));
        Certificates.ensure(dir, HTTPS_HOSTS, STORE_PASSWORD);
    }

    private void open(int httpPort, int httpsPort) throws IOException {
        prepareFiles(mDir);
        mExecutor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "standin-server");
            thread.setDaemon(true);
            return thread;
        });
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try {
            mHttp = HttpServer.create(new InetSocketAddress(loopback, httpPort), 50);
            mHttp.createContext("/", new Dispatcher(false));
            mHttp.setExecutor(mExecutor);

            mHttps = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 50);
            mHttps.setHttpsConfigurator(new HttpsConfigurator(serverSslContext()));
            mHttps.createContext("/", new Dispatcher(true));
            mHttps.setExecutor(mExecutor);
        } catch (IOException e) {
            close();
            throw e;
        }
        mHttp.start();
        mHttps.start();
    }

    private SSLContext serverSslContext() throws IOException {
        try (InputStream in = new FileInputStream(mDir.resolve(KEY_STORE_FILE).toFile())) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, STORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot load " + mDir.resolve(KEY_STORE_FILE) + ": " + e, e);
        }
    }

    private void close() {
        if (mHttp != null) {
            mHttp.stop(0);
        }
        if (mHttps != null) {
            mHttps.stop(0);
        }
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            try {
                mExecutor.awaitTermination(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public int httpPort() {
        return mHttp.getAddress().getPort();
    }

    public int httpsPort() {
        return mHttps.getAddress().getPort();
    }

    public Path dir() {
        return mDir;
    }

    // ------------------------------------------------------------------ what the services keep

    public Licensing licensing() {
        return mLicensing;
    }

    public VendorServices vendor() {
        return mVendor;
    }

    /** The card-reader SDK's sign-in and payment service. */
    public CardReaderCloud cardReader() {
        return mCardReader;
    }

    public Ares ares() {
        return mAres;
    }

    public Backups backups() {
        return mBackups;
    }

    public Eet eet() {
        return mEet;
    }

    public Jac jac() {
        return mJac;
    }

    public DameJidlo dameJidlo() {
        return mDameJidlo;
    }

    public McServer mc() {
        return mMc;
    }

    /** Request lines seen so far ("GET https://host/path -> 200"). */
    public synchronized List<String> log() {
        return new ArrayList<>(mLog);
    }

    private synchronized void log(String line) {
        mLog.add(line);
        if (Boolean.getBoolean("standin.verbose")) {
            System.out.println(line);
        }
    }

    /**
     * Loads what third parties would have put into the servers (guests' JAC actions, Dáme jídlo
     * orders, incoming calls, the cloud price list, the register of firms, banners, e-shop goods,
     * JAC counters): a JSON object whose members are described in the README.
     */
    public void seed(JsonObject seed) {
        mAres.seed(seed.getAsJsonArray("ares"));
        mLicensing.seed(seed.getAsJsonArray("banners"));
        mVendor.seed(seed);
        mJac.seed(seed);
        mDameJidlo.seed(seed.getAsJsonArray("djOrders"));
    }

    // ------------------------------------------------------------------ dispatch

    private final class Dispatcher implements HttpHandler {
        private final boolean mSecure;

        Dispatcher(boolean secure) {
            mSecure = secure;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String host = hostOf(exchange);
            String line = exchange.getRequestMethod() + " " + (mSecure ? "https://" : "http://") + host
                    + exchange.getRequestURI();
            Call call = null;
            try {
                call = new Call(exchange, host, mSecure);
                Service service = mByHost.get(host);
                boolean known = service != null;
                if (service == null && !mSecure) {
                    // the MC server sits at whatever address the user set
                    service = mMc;
                }
                if (known && HTTP_HOSTS.contains(host) == mSecure) {
                    call.text(421, "Misdirected request: " + host + " is served over "
                            + (mSecure ? "http" : "https") + "\n");
                } else if (service == null || !service.handle(call)) {
                    call.text(404, "No such path on " + host + ": " + call.path() + "\n");
                }
                log(line + " -> " + exchange.getResponseCode());
            } catch (Exception e) {
                log(line + " -> failed: " + e);
                if (call != null && !call.answered()) {
                    try {
                        call.text(500, "Stand-in failure: " + e + "\n");
                    } catch (Exception ignore) {
                    }
                }
            } finally {
                exchange.close();
            }
        }
    }

    private static String hostOf(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            return exchange.getLocalAddress().getAddress().getHostAddress();
        }
        host = host.trim().toLowerCase(Locale.ROOT);
        if (host.startsWith("[")) {
            int end = host.indexOf(']');
            return end > 0 ? host.substring(0, end + 1) : host;
        }
        int colon = host.indexOf(':');
        return colon < 0 ? host : host.substring(0, colon);
    }

    // ------------------------------------------------------------------ command line

    /**
     * Usage: {@code StandInServer [--dir DIR] [--prepare] [--seed FILE.json] [--http-port N] [--https-port N]}.
     * Writes the hosts file and the stores into DIR, starts, prints the JVM options for the app
     * and runs until killed; with --prepare it only writes the files and prints the options.
     */
    public static void main(String[] args) throws Exception {
        Path dir = defaultDir();
        Path seed = null;
        int httpPort = 80;
        int httpsPort = 443;
        boolean prepareOnly = false;
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            String value = i + 1 < args.length ? args[i + 1] : null;
            if ("--dir".equals(arg) && value != null) {
                dir = Paths.get(value).toAbsolutePath();
                i++;
            } else if ("--seed".equals(arg) && value != null) {
                seed = Paths.get(value);
                i++;
            } else if ("--prepare".equals(arg)) {
                prepareOnly = true;
            } else if ("--http-port".equals(arg) && value != null) {
                httpPort = Integer.parseInt(value);
                i++;
            } else if ("--https-port".equals(arg) && value != null) {
                httpsPort = Integer.parseInt(value);
                i++;
            } else {
                System.err.println("usage: StandInServer [--dir DIR] [--prepare] [--seed FILE.json] [--http-port N] [--https-port N]");
                System.exit(2);
            }
        }
        if (prepareOnly) {
            prepareFiles(dir);
            System.out.println(jvmOptions(dir));
            return;
        }
        StandInServer server = start(dir, httpPort, httpsPort);
        if (seed != null) {
            server.seed(JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8))
                    .getAsJsonObject());
        }
        System.out.println("Stand-in server on 127.0.0.1: http " + server.httpPort() + ", https " + server.httpsPort());
        System.out.println("Run the app's JVM with:");
        System.out.println("  " + jvmOptions(dir));
        Runtime.getRuntime().addShutdownHook(new Thread(StandInServer::stop));
        Thread.currentThread().join();
    }

    /** The JVM options that point the app's hosts at this server. */
    public static String jvmOptions(Path dir) {
        return "-Djdk.net.hosts.file=" + dir.resolve(HOSTS_FILE)
                + " -Djavax.net.ssl.trustStore=" + dir.resolve(TRUST_STORE_FILE)
                + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD
                + " -Djavax.net.ssl.trustStoreType=PKCS12";
    }
}
