package standin.peers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a card terminal on the network, reached by the till's terminal settings over
 * "Ethernet" (terminal IP and port, 2050 by default): it speaks the line protocol of the till's
 * drivers (mPOSValuest.Terminal, Varifone). Lines are UTF-8 and end with LF; a connection sends
 * one request and gets the answer lines, the last one {@code END <code> [text]} (0 = success):
 * <ul>
 * <li>{@code HANDSHAKE}, {@code UPDATE}: {@code END 0};</li>
 * <li>{@code SALE <amount in minor units> <invoice> <reference>}: a positive amount the card can
 * still pay is approved: the receipt as {@code TICKET} lines (amount, invoice, reference and an
 * authorisation code), {@code TICKETEND C}, {@code END 0}, and the card's balance goes down by the
 * amount; a larger one is declined with {@code END 51}, a missing or non-positive amount with
 * {@code END 12};</li>
 * <li>{@code REVERSAL}: the last approved sale is reversed (its amount goes back to the card), with
 * its receipt; none gives {@code END 12};</li>
 * <li>{@code BALANCE}: the receipt of the batch (number and sum of the approved sales since the
 * last balance), which then starts anew;</li>
 * <li>anything else: {@code END 12}.</li>
 * </ul>
 * The card has no limit until setCardBalance gives it one.
 */
public class CardTerminalPeer extends TcpPeer {
    public static final int DEFAULT_PORT = 2050;

    /** One SALE the terminal answered. */
    public static final class Sale {
        public final long amount;
        public final String invoice;
        public final String reference;
        public final boolean approved;
        /** The authorisation code of an approved sale, else null. */
        public final String authorisation;

        Sale(long amount, String invoice, String reference, boolean approved, String authorisation) {
            this.amount = amount;
            this.invoice = invoice;
            this.reference = reference;
            this.approved = approved;
            this.authorisation = authorisation;
        }
    }

    private final Map<Connection, ByteArrayOutputStream> lines = new ConcurrentHashMap<>();
    private final List<Sale> sales = new ArrayList<>();
    private long cardBalance = Long.MAX_VALUE;
    private int sequence;
    private int batchStart;

    private CardTerminalPeer(InetAddress bindAddress, int port) throws IOException {
        super(bindAddress, port, "terminal");
    }

    /** Starts a terminal on the loopback address at port (0 picks a free one). */
    public static CardTerminalPeer start(int port) throws IOException {
        return start(InetAddress.getLoopbackAddress(), port);
    }

    public static CardTerminalPeer start(InetAddress bindAddress, int port) throws IOException {
        CardTerminalPeer peer = new CardTerminalPeer(bindAddress, port);
        peer.begin();
        return peer;
    }

    /** What the card can still pay, in minor units. */
    public synchronized void setCardBalance(long minorUnits) {
        cardBalance = minorUnits;
    }

    /** The sales answered so far, in order. */
    public synchronized List<Sale> sales() {
        return new ArrayList<>(sales);
    }

    @Override
    void connected(Connection connection) {
        lines.put(connection, new ByteArrayOutputStream());
    }

    @Override
    void closed(Connection connection) {
        lines.remove(connection);
        super.closed(connection);
    }

    @Override
    void onData(Connection connection, byte[] data, int length) throws IOException {
        ByteArrayOutputStream line = lines.get(connection);
        if (line == null) {
            return;
        }
        for (int i = 0; i < length; i++) {
            if (data[i] != '\n') {
                line.write(data[i]);
                continue;
            }
            String request = new String(line.toByteArray(), StandardCharsets.UTF_8).trim();
            line.reset();
            List<String> answer = answer(request);
            if (!answer.isEmpty()) {
                connection.send((String.join("\n", answer) + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** The lines answering one request line. */
    synchronized List<String> answer(String request) {
        List<String> out = new ArrayList<>();
        String[] words = request.split(" ");
        switch (words[0]) {
            case "HANDSHAKE":
            case "UPDATE":
                out.add("END 0");
                break;
            case "SIGN":   // the till's answer to a signature request; this terminal asks none
                break;
            case "SALE":
                sale(words, out);
                break;
            case "REVERSAL":
                reversal(out);
                break;
            case "BALANCE":
                long sum = 0;
                int count = 0;
                for (Sale sale : sales.subList(batchStart, sales.size())) {
                    if (sale.approved) {
                        sum += sale.amount;
                        count++;
                    }
                }
                batchStart = sales.size();
                out.add("TICKET UZAVERKA");
                out.add("TICKET Transakci: " + count);
                out.add("TICKET Celkem: " + money(sum));
                out.add("TICKETEND C");
                out.add("END 0");
                break;
            default:
                out.add("END 12 Neznámý požadavek");
                break;
        }
        return out;
    }

    private void sale(String[] words, List<String> out) {
        long amount;
        try {
            amount = Long.parseLong(words[1]);
        } catch (RuntimeException e) {
            amount = 0;
        }
        String invoice = words.length > 2 ? words[2] : "";
        String reference = words.length > 3 ? words[3] : "";
        if (amount <= 0) {
            sales.add(new Sale(amount, invoice, reference, false, null));
            out.add("END 12 Neplatná částka");
            return;
        }
        if (amount > cardBalance) {
            sales.add(new Sale(amount, invoice, reference, false, null));
            out.add("END 51 Zamítnuto");
            return;
        }
        cardBalance -= amount;
        String authorisation = String.format("%06d", ++sequence);
        sales.add(new Sale(amount, invoice, reference, true, authorisation));
        out.add("TICKET PLATBA KARTOU");
        out.add("TICKET Částka: " + money(amount));
        out.add("TICKET Doklad: " + invoice + "  Ref: " + reference);
        out.add("TICKET Autorizace: " + authorisation);
        out.add("TICKETEND C");
        out.add("END 0");
    }

    private void reversal(List<String> out) {
        for (int i = sales.size() - 1; i >= 0; i--) {
            Sale sale = sales.get(i);
            if (sale.approved) {
                sales.set(i, new Sale(sale.amount, sale.invoice, sale.reference, false, null));
                cardBalance += sale.amount;
                out.add("TICKET STORNO PLATBY");
                out.add("TICKET Částka: " + money(sale.amount));
                out.add("TICKET Autorizace: " + sale.authorisation);
                out.add("TICKETEND C");
                out.add("END 0");
                return;
            }
        }
        out.add("END 12 Není co stornovat");
    }

    private static String money(long minor) {
        return String.format("%d,%02d Kč", minor / 100, minor % 100);
    }

    /**
     * Runs one terminal until killed, printing the requests of each connection:
     * {@code [--port 2050] [--card-balance <minor units>] [--host 127.0.0.1]}.
     */
    public static void main(String[] args) throws Exception {
        InetAddress host = bindAddress(args);
        CardTerminalPeer peer = start(host, portOption(args, "--port", DEFAULT_PORT));
        String balance = option(args, "--card-balance", null);
        if (balance != null) {
            peer.setCardBalance(Long.parseLong(balance));
        }
        peer.setJobListener(jobPrinter("terminal", null));
        System.out.println("Card terminal on " + host.getHostAddress() + ":" + peer.port());
        Thread.currentThread().join();
    }
}
