package standin.peers;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a network ESC/POS printer: a raw TCP server (port 9100 by default) that keeps the
 * bytes of each connection (one connection = one job, as TcpEscPosPrinter sends them) and answers
 * the real-time status requests an ESC/POS printer answers on the same connection:
 * <ul>
 * <li>DLE EOT n (10 04 n): one status byte, fixed bits 1 and 4 set; n=1 printer status (bit2
 * drawer sense, bit3 offline), n=2 offline cause (bit2 cover open, bit5 stopped by paper end),
 * n=3 error cause (no errors), n=4 roll paper sensor (bits 2-3 near end, bits 5-6 paper end) —
 * the bytes Util.BuildParsedESCPOSStatus decodes;</li>
 * <li>GS r n (1D 72 n): n=1/'1' paper sensor (bits 0-1 near end, bits 2-3 paper end), n=2/'2'
 * drawer (bit0).</li>
 * </ul>
 * Optionally it also listens on a status port (9101 for the Star SDK's ESC/POS emulation,
 * TCPPort): each request byte 0x33 there is answered with the 4-byte status that
 * Util.BuildParsedESCPOSEthernetStatus decodes (byte 0: 0x10 fixed, bit2 drawer, bit3 offline,
 * bit5 cover open; byte 2: bits 0-1 near end, bits 2-3 paper end).
 * <p>
 * The printer state (online, cover, paper, drawer) is set through the setters; a printer whose
 * cover is open or whose paper ran out reports itself offline.
 */
public class EscPosPrinterPeer extends TcpPeer {
    public static final int DEFAULT_PORT = 9100;
    /** Status port of the Star SDK's ESC/POS emulation (TCPPort asks it for each status). */
    public static final int STAR_ESCPOS_STATUS_PORT = 9101;

    private static final int DLE = 0x10;
    private static final int EOT = 0x04;
    private static final int GS = 0x1D;
    private static final int STATUS_REQUEST = 0x33;

    private volatile boolean offline;
    private volatile boolean coverOpen;
    private volatile boolean paperNearEnd;
    private volatile boolean paperEmpty;
    private volatile boolean drawerOpen;

    /** Where each connection stands in a status request split over two reads. */
    private final Map<Connection, int[]> requestState = new ConcurrentHashMap<>();
    private StatusPort statusPort;

    private EscPosPrinterPeer(InetAddress bindAddress, int port) throws IOException {
        super(bindAddress, port, "escpos");
    }

    /** Starts a printer on the loopback address at port (0 picks a free one), no status port. */
    public static EscPosPrinterPeer start(int port) throws IOException {
        return start(InetAddress.getLoopbackAddress(), port, -1);
    }

    /** Starts a printer on the loopback address; statusPort &lt; 0 means none. */
    public static EscPosPrinterPeer start(int port, int statusPort) throws IOException {
        return start(InetAddress.getLoopbackAddress(), port, statusPort);
    }

    public static EscPosPrinterPeer start(InetAddress bindAddress, int port, int statusPort) throws IOException {
        EscPosPrinterPeer peer = new EscPosPrinterPeer(bindAddress, port);
        if (statusPort >= 0) {
            try {
                peer.statusPort = new StatusPort(peer, bindAddress, statusPort);
            } catch (IOException e) {
                peer.stop();
                throw e;
            }
            peer.statusPort.begin();
        }
        peer.begin();
        return peer;
    }

    /** The status port's number, or -1 when none runs. */
    public int statusPort() {
        return statusPort == null ? -1 : statusPort.port();
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setCoverOpen(boolean coverOpen) {
        this.coverOpen = coverOpen;
    }

    public void setPaperNearEnd(boolean paperNearEnd) {
        this.paperNearEnd = paperNearEnd;
    }

    public void setPaperEmpty(boolean paperEmpty) {
        this.paperEmpty = paperEmpty;
    }

    public void setDrawerOpen(boolean drawerOpen) {
        this.drawerOpen = drawerOpen;
    }

    boolean isOffline() {
        return offline || coverOpen || paperEmpty;
    }

    @Override
    void connected(Connection connection) {
        requestState.put(connection, new int[1]);
    }

    @Override
    void closed(Connection connection) {
        requestState.remove(connection);
        super.closed(connection);
    }

    @Override
    void stopped() {
        if (statusPort != null) {
            statusPort.stop();
        }
    }

    /*
     * States: 0 plain data, 1 after DLE, 2 after DLE EOT, 3 after GS, 4 after GS r.
     */
    @Override
    void onData(Connection connection, byte[] data, int length) throws IOException {
        int[] state = requestState.get(connection);
        if (state == null) {
            return;
        }
        for (int i = 0; i < length; i++) {
            int b = data[i] & 0xFF;
            switch (state[0]) {
                case 1:
                    state[0] = b == EOT ? 2 : next(b);
                    break;
                case 2:
                    state[0] = 0;
                    answer(connection, realTimeStatus(b));
                    break;
                case 3:
                    state[0] = b == 'r' ? 4 : next(b);
                    break;
                case 4:
                    state[0] = 0;
                    answer(connection, transmitStatus(b));
                    break;
                default:
                    state[0] = next(b);
                    break;
            }
        }
    }

    private static int next(int b) {
        if (b == DLE) {
            return 1;
        }
        if (b == GS) {
            return 3;
        }
        return 0;
    }

    private static void answer(Connection connection, int status) throws IOException {
        if (status >= 0) {
            connection.send(new byte[]{(byte) status});
        }
    }

    /** The byte answering DLE EOT n, or -1 for an n this printer does not answer. */
    int realTimeStatus(int n) {
        int fixed = 0x12;
        switch (n) {
            case 1:
                return fixed | (drawerOpen ? 0x04 : 0) | (isOffline() ? 0x08 : 0);
            case 2:
                return fixed | (coverOpen ? 0x04 : 0) | (paperEmpty ? 0x20 : 0);
            case 3:
                return fixed;
            case 4:
                return fixed | (paperNearEnd ? 0x0C : 0) | (paperEmpty ? 0x60 : 0);
            default:
                return -1;
        }
    }

    /** The byte answering GS r n, or -1 for an n this printer does not answer. */
    int transmitStatus(int n) {
        if (n == 1 || n == '1') {
            return (paperNearEnd ? 0x03 : 0) | (paperEmpty ? 0x0C : 0);
        }
        if (n == 2 || n == '2') {
            return drawerOpen ? 0x01 : 0;
        }
        return -1;
    }

    /** The 4-byte status the status port answers with. */
    byte[] ethernetStatus() {
        int b0 = 0x10 | (drawerOpen ? 0x04 : 0) | (isOffline() ? 0x08 : 0) | (coverOpen ? 0x20 : 0);
        int b2 = (paperNearEnd ? 0x03 : 0) | (paperEmpty ? 0x0C : 0);
        return new byte[]{(byte) b0, 0, (byte) b2, 0};
    }

    /** The status port: answers each 0x33 with the printer's 4-byte status. */
    static final class StatusPort extends TcpPeer {
        private final EscPosPrinterPeer printer;

        StatusPort(EscPosPrinterPeer printer, InetAddress bindAddress, int port) throws IOException {
            super(bindAddress, port, "escpos-status");
            this.printer = printer;
        }

        @Override
        void onData(Connection connection, byte[] data, int length) throws IOException {
            for (int i = 0; i < length; i++) {
                if ((data[i] & 0xFF) == STATUS_REQUEST) {
                    connection.send(printer.ethernetStatus());
                }
            }
        }
    }

    /**
     * Runs one printer until killed, printing each job to stdout:
     * {@code [--port 9100] [--status-port 9101|off] [--host 127.0.0.1] [--save DIR]}.
     */
    public static void main(String[] args) throws Exception {
        InetAddress host = bindAddress(args);
        int port = portOption(args, "--port", DEFAULT_PORT);
        int status = portOption(args, "--status-port", -1);
        EscPosPrinterPeer peer = start(host, port, status);
        peer.setJobListener(jobPrinter("escpos", option(args, "--save", null)));
        System.out.println("ESC/POS printer on " + host.getHostAddress() + ":" + peer.port()
                + (peer.statusPort() >= 0 ? ", status port " + peer.statusPort() : ""));
        Thread.currentThread().join();
    }
}
