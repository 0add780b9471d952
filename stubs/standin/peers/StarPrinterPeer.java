package standin.peers;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a Star printer on the network (Star Line mode, raw port 9100..9109): keeps the bytes
 * of each connection and sends the automatic status frames the SDK's TCPPort reads.
 * <p>
 * TCPPort sends no status request: retreiveStatus() blocks reading a frame from the print
 * connection (at least one per call, a second one if it is already there), and readPort() drops
 * frames it finds between the data. So this printer sends a frame as soon as a connection is
 * accepted, again whenever its state changes (setters, ETB received), and every interval (1 s by
 * default, the polling period of StarIoExtManager) while the connection is open.
 * <p>
 * Frame (11 bytes, one write each): header 1 = 0x23 (9-byte status, Util.CalculatedStatusLength),
 * header 2 = 0x86 (bit7: a 2-byte extension length follows), byte 2 = bit2 drawer sense, bit3
 * offline, bit5 cover open; byte 5 = bit1 paper near end (outer), bit2 near end (inner), bit3 paper
 * end; byte 7 = ETB counter (data bits 1-3, 5-6); bytes 9-10 = extension length 0. Data bits 0, 4
 * and 7 of the status bytes stay clear, as TCPPort checks. The ETB counter counts the ETB bytes
 * (0x17) the connection sent, modulo 32. A printer whose cover is open or whose paper ran out
 * reports itself offline.
 */
public class StarPrinterPeer extends TcpPeer {
    public static final int DEFAULT_PORT = 9100;
    public static final long DEFAULT_INTERVAL_MILLIS = 1000;

    static final int FRAME_LENGTH = 11;
    private static final byte HEADER_1 = 0x23;
    private static final byte HEADER_2 = (byte) 0x86;
    private static final int ETB = 0x17;

    private volatile boolean offline;
    private volatile boolean coverOpen;
    private volatile boolean paperEmpty;
    private volatile boolean paperNearEndInner;
    private volatile boolean paperNearEndOuter;
    private volatile boolean drawerOpen;

    private final Map<Connection, int[]> etbCounters = new ConcurrentHashMap<>();
    private final ScheduledExecutorService heartbeat;

    private StarPrinterPeer(InetAddress bindAddress, int port, long intervalMillis) throws IOException {
        super(bindAddress, port, "star");
        final String name = "star-status-" + port();
        heartbeat = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(true);
                return thread;
            }
        });
        if (intervalMillis > 0) {
            heartbeat.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    pushAll();
                }
            }, intervalMillis, intervalMillis, TimeUnit.MILLISECONDS);
        }
    }

    /** Starts a printer on the loopback address at port (TCPPort needs 9100..9109). */
    public static StarPrinterPeer start(int port) throws IOException {
        return start(InetAddress.getLoopbackAddress(), port, DEFAULT_INTERVAL_MILLIS);
    }

    /** intervalMillis &lt;= 0 sends frames only on connect and on changes. */
    public static StarPrinterPeer start(InetAddress bindAddress, int port, long intervalMillis) throws IOException {
        StarPrinterPeer peer = new StarPrinterPeer(bindAddress, port, intervalMillis);
        peer.begin();
        return peer;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
        pushAll();
    }

    public void setCoverOpen(boolean coverOpen) {
        this.coverOpen = coverOpen;
        pushAll();
    }

    public void setPaperEmpty(boolean paperEmpty) {
        this.paperEmpty = paperEmpty;
        pushAll();
    }

    /** Near end as the inner and the outer sensor see it. */
    public void setPaperNearEnd(boolean inner, boolean outer) {
        this.paperNearEndInner = inner;
        this.paperNearEndOuter = outer;
        pushAll();
    }

    public void setDrawerOpen(boolean drawerOpen) {
        this.drawerOpen = drawerOpen;
        pushAll();
    }

    /** The status frame this printer sends now, for a connection whose ETB counter is etbCounter. */
    byte[] frame(int etbCounter) {
        byte[] frame = new byte[FRAME_LENGTH];
        frame[0] = HEADER_1;
        frame[1] = HEADER_2;
        boolean isOffline = offline || coverOpen || paperEmpty;
        frame[2] = (byte) ((drawerOpen ? 0x04 : 0) | (isOffline ? 0x08 : 0) | (coverOpen ? 0x20 : 0));
        frame[5] = (byte) ((paperNearEndOuter ? 0x02 : 0) | (paperNearEndInner ? 0x04 : 0) | (paperEmpty ? 0x08 : 0));
        frame[7] = (byte) (((etbCounter & 0x07) << 1) | ((etbCounter & 0x18) << 2));
        // frame[9], frame[10]: extension length 0
        return frame;
    }

    private void push(Connection connection) {
        int[] counter = etbCounters.get(connection);
        if (counter == null) {
            return;
        }
        try {
            connection.send(frame(counter[0]));
        } catch (IOException e) {
            // the client is closing the connection
        }
    }

    private void pushAll() {
        for (Connection connection : openConnections()) {
            push(connection);
        }
    }

    @Override
    void connected(Connection connection) {
        etbCounters.put(connection, new int[1]);
        push(connection);
    }

    @Override
    void onData(Connection connection, byte[] data, int length) {
        int[] counter = etbCounters.get(connection);
        if (counter == null) {
            return;
        }
        boolean counted = false;
        for (int i = 0; i < length; i++) {
            if ((data[i] & 0xFF) == ETB) {
                counter[0] = (counter[0] + 1) & 0x1F;
                counted = true;
            }
        }
        if (counted) {
            push(connection);
        }
    }

    @Override
    void closed(Connection connection) {
        etbCounters.remove(connection);
        super.closed(connection);
    }

    @Override
    void stopped() {
        heartbeat.shutdownNow();
    }

    /**
     * Runs one printer until killed, printing each job to stdout:
     * {@code [--port 9100] [--interval 1000] [--host 127.0.0.1] [--save DIR]}.
     */
    public static void main(String[] args) throws Exception {
        InetAddress host = bindAddress(args);
        int port = portOption(args, "--port", DEFAULT_PORT);
        long interval = Long.parseLong(option(args, "--interval", String.valueOf(DEFAULT_INTERVAL_MILLIS)));
        StarPrinterPeer peer = start(host, port, interval);
        peer.setJobListener(jobPrinter("star", option(args, "--save", null)));
        System.out.println("Star printer on " + host.getHostAddress() + ":" + peer.port());
        Thread.currentThread().join();
    }
}
