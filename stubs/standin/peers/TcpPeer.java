package standin.peers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * A loopback TCP server that stands in for a network device: it accepts connections one thread
 * each, keeps every byte a connection sends (one entry per connection, in the order they were
 * accepted) and lets the subclass answer what it reads.
 */
abstract class TcpPeer {
    private final ServerSocket server;
    private final Thread acceptThread;
    private final List<Connection> connections = new ArrayList<>();
    private volatile boolean running = true;
    private volatile Consumer<byte[]> jobListener;

    TcpPeer(InetAddress bindAddress, int port, String name) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(bindAddress, port));
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, name + "-accept-" + server.getLocalPort());
        acceptThread.setDaemon(true);
    }

    /** Starts accepting; called by the subclasses' start methods once they are set up. */
    final void begin() {
        acceptThread.start();
    }

    /** The port the peer listens on (the real one when it was asked for port 0). */
    public int port() {
        return server.getLocalPort();
    }

    /** The bytes each connection sent so far, one entry per connection in the order accepted. */
    public List<byte[]> received() {
        synchronized (connections) {
            List<byte[]> result = new ArrayList<>(connections.size());
            for (Connection connection : connections) {
                result.add(connection.bytes());
            }
            return result;
        }
    }

    /** Number of connections the client has closed (for a printer: jobs sent whole). */
    public int finishedConnections() {
        synchronized (connections) {
            int count = 0;
            for (Connection connection : connections) {
                if (connection.closed) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Waits until at least count connections have been closed by the client, at most timeoutMillis.
     * Returns whether they were.
     */
    public boolean waitForJobs(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (connections) {
            while (finishedConnections() < count) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                connections.wait(left);
            }
            return true;
        }
    }

    /** Forgets the bytes received so far (open connections keep being recorded as new entries). */
    public void clear() {
        synchronized (connections) {
            List<Connection> open = new ArrayList<>();
            for (Connection connection : connections) {
                if (!connection.closed) {
                    open.add(connection.restart());
                }
            }
            connections.clear();
            connections.addAll(open);
        }
    }

    /** Stops listening and closes every open connection. */
    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException e) {
            // closing anyway
        }
        List<Connection> open;
        synchronized (connections) {
            open = new ArrayList<>(connections);
        }
        for (Connection connection : open) {
            connection.close();
        }
        try {
            acceptThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        stopped();
    }

    boolean isRunning() {
        return running;
    }

    /** Connections that are still open. */
    List<Connection> openConnections() {
        synchronized (connections) {
            List<Connection> open = new ArrayList<>();
            for (Connection connection : connections) {
                if (!connection.closed) {
                    open.add(connection);
                }
            }
            return open;
        }
    }

    /** Called once a connection is accepted, before anything is read from it. */
    void connected(Connection connection) throws IOException {
    }

    /** Called with each chunk read, after it was recorded. */
    abstract void onData(Connection connection, byte[] data, int length) throws IOException;

    /** Called after stop() closed everything. */
    void stopped() {
    }

    private void acceptLoop() {
        while (running) {
            final Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                if (running) {
                    log("accept failed: " + e);
                }
                return;
            }
            final Connection connection = new Connection(socket);
            synchronized (connections) {
                connections.add(connection);
            }
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(connection);
                }
            }, acceptThread.getName().replace("-accept-", "-conn-"));
            reader.setDaemon(true);
            reader.start();
        }
    }

    private void serve(Connection connection) {
        try {
            connected(connection);
            InputStream in = connection.socket.getInputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                connection.record(buffer, n);
                onData(connection, buffer, n);
            }
        } catch (SocketException e) {
            // closed or reset by the client, or by stop()
        } catch (IOException e) {
            log("connection failed: " + e);
        } finally {
            connection.close();
            synchronized (connections) {
                connections.notifyAll();
            }
            closed(connection);
        }
    }

    /** Called when a connection ended (the client closed it or stop() did). */
    void closed(Connection connection) {
        Consumer<byte[]> listener = jobListener;
        if (listener != null) {
            listener.accept(connection.bytes());
        }
    }

    /** Gets the bytes of each connection once it has ended (the mains print them). */
    public void setJobListener(Consumer<byte[]> listener) {
        jobListener = listener;
    }

    void log(String text) {
        System.err.println("[" + getClass().getSimpleName() + " :" + port() + "] " + text);
    }

    /** One accepted connection and what it sent. */
    static final class Connection {
        final Socket socket;
        private ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        volatile boolean closed;

        Connection(Socket socket) {
            this.socket = socket;
        }

        synchronized void record(byte[] data, int length) {
            bytes.write(data, 0, length);
        }

        synchronized byte[] bytes() {
            return bytes.toByteArray();
        }

        /** Starts a fresh record for the same socket (used by clear()). */
        synchronized Connection restart() {
            bytes = new ByteArrayOutputStream();
            return this;
        }

        /** Sends bytes back to the client in one write. */
        synchronized void send(byte[] data) throws IOException {
            if (closed) {
                throw new SocketException("Connection closed");
            }
            OutputStream out = socket.getOutputStream();
            out.write(data);
            out.flush();
        }

        void close() {
            closed = true;
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** Reads "--name value" from args, or the default. */
    static String option(String[] args, String name, String defaultValue) {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals(name)) {
                return args[i + 1];
            }
        }
        return defaultValue;
    }

    /** Reads "--name port" from args; "off" gives -1 (the peer is not started). */
    static int portOption(String[] args, String name, int defaultValue) {
        String value = option(args, name, null);
        if (value == null) {
            return defaultValue;
        }
        if (value.equalsIgnoreCase("off")) {
            return -1;
        }
        return Integer.parseInt(value);
    }

    /** The address to bind: --host, else the loopback address. */
    static InetAddress bindAddress(String[] args) throws IOException {
        String host = option(args, "--host", null);
        return host == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(host);
    }

    /**
     * For the mains: prints each finished job (its size and printable text) to stdout and, when
     * saveDir is given, writes its bytes to saveDir/label-N.bin.
     */
    static Consumer<byte[]> jobPrinter(final String label, final String saveDir) {
        final AtomicInteger counter = new AtomicInteger();
        return new Consumer<byte[]>() {
            @Override
            public void accept(byte[] job) {
                int number = counter.incrementAndGet();
                StringBuilder out = new StringBuilder();
                out.append("== ").append(label).append(" job ").append(number).append(": ")
                        .append(job.length).append(" bytes");
                if (saveDir != null) {
                    File file = new File(saveDir, label + "-" + number + ".bin");
                    try {
                        Files.createDirectories(file.getParentFile().toPath());
                        Files.write(file.toPath(), job);
                        out.append(" -> ").append(file.getPath());
                    } catch (IOException e) {
                        out.append(" (not saved: ").append(e.getMessage()).append(')');
                    }
                }
                out.append('\n').append(printable(job));
                System.out.println(out);
                System.out.flush();
            }
        };
    }

    /** The printable part of a job: ASCII text with its line breaks, other bytes as dots. */
    static String printable(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            int c = b & 0xFF;
            if (c == '\n' || (c >= 0x20 && c < 0x7F) || c >= 0xA0) {
                text.append((char) c);
            } else if (c != '\r') {
                text.append('.');
            }
        }
        return text.toString();
    }
}
