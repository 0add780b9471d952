package cz.pelraren.pexeso.core.print.service;

import cz.pelraren.pexeso.core.App;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a job to a network ESC/POS printer over a raw TCP connection on a background thread.
 * The address is "host" or "host:port"; without a port the raw printing port 9100 is used.
 */
final class TcpEscPosPrinter {
    static final int RAW_PORT = 9100;
    static final int TIMEOUT_MS = 10000;

    private TcpEscPosPrinter() {
    }

    static void print(final String address, final int defaultPort, List<String> textLines) {
        final List<String> lines = new ArrayList<>(textLines);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    send(address, defaultPort, EscPosJob.build(lines, false));
                } catch (Exception ex) {
                    App.logE(ex);
                }
            }
        }, "tcp-print").start();
    }

    static void send(String address, int defaultPort, byte[] data) throws Exception {
        if (address == null || address.trim().isEmpty()) {
            throw new IllegalStateException("No printer address is set");
        }
        String host = address.trim();
        int port = defaultPort;
        int colon = host.lastIndexOf(':');
        if (colon > 0 && host.indexOf(':') == colon) {
            port = Integer.parseInt(host.substring(colon + 1).trim());
            host = host.substring(0, colon);
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            OutputStream out = socket.getOutputStream();
            out.write(data);
            out.flush();
            socket.shutdownOutput();
        } finally {
            socket.close();
        }
    }
}
