package standin.peers;

import java.net.InetAddress;

/**
 * Starts the whole set of device stand-ins for running beside the app, and prints what each
 * receives:
 * {@code [--star 9100] [--escpos 9102] [--escpos-status off] [--ipos 8085] [--px 3030]
 * [--terminal 2050] [--card-balance MINOR] [--interval 1000] [--host 127.0.0.1] [--save DIR]}; "off" leaves a peer out.
 * The Star printer must sit on 9100 (PrintStarServices opens its TCP ports with settings "9100"),
 * so the ESC/POS printer takes another port by default, given in the printer IP setting as
 * "127.0.0.1:9102".
 */
public final class Peers {
    public static final int DEFAULT_ESCPOS_PORT = 9102;

    private Peers() {
    }

    public static void main(String[] args) throws Exception {
        InetAddress host = TcpPeer.bindAddress(args);
        String save = TcpPeer.option(args, "--save", null);
        int star = TcpPeer.portOption(args, "--star", StarPrinterPeer.DEFAULT_PORT);
        int escpos = TcpPeer.portOption(args, "--escpos", DEFAULT_ESCPOS_PORT);
        int escposStatus = TcpPeer.portOption(args, "--escpos-status", -1);
        int ipos = TcpPeer.portOption(args, "--ipos", HttpDisplayPeer.DEFAULT_IPOS_PORT);
        int px = TcpPeer.portOption(args, "--px", HttpDisplayPeer.PX_PORT);
        int terminal = TcpPeer.portOption(args, "--terminal", CardTerminalPeer.DEFAULT_PORT);
        long interval = Long.parseLong(TcpPeer.option(args, "--interval",
                String.valueOf(StarPrinterPeer.DEFAULT_INTERVAL_MILLIS)));
        String address = host.getHostAddress();

        if (star >= 0) {
            StarPrinterPeer peer = StarPrinterPeer.start(host, star, interval);
            peer.setJobListener(TcpPeer.jobPrinter("star", save));
            System.out.println("Star printer     TCP " + address + ":" + peer.port()
                    + "   (Star port name TCP:" + address + ")");
        }
        if (escpos >= 0) {
            EscPosPrinterPeer peer = EscPosPrinterPeer.start(host, escpos, escposStatus);
            peer.setJobListener(TcpPeer.jobPrinter("escpos", save));
            System.out.println("ESC/POS printer  TCP " + address + ":" + peer.port()
                    + (peer.statusPort() >= 0 ? ", status port " + peer.statusPort() : "")
                    + "   (printer IP " + address + ":" + peer.port() + ")");
        }
        if (ipos >= 0) {
            HttpDisplayPeer peer = HttpDisplayPeer.start(HttpDisplayPeer.Kind.IPOS, host, ipos);
            peer.setListener(HttpDisplayPeer.postPrinter("IPOS"));
            System.out.println("IPOS printer/display http://" + address + ":" + peer.port()
                    + "/print, /display   (printer IP " + address + ":" + peer.port() + ")");
        }
        if (px >= 0) {
            HttpDisplayPeer peer = HttpDisplayPeer.start(HttpDisplayPeer.Kind.PX, host, px);
            peer.setListener(HttpDisplayPeer.postPrinter("PX"));
            System.out.println("PX display       http://" + address + ":" + peer.port()
                    + "/show   (display IP " + address + ")");
        }
        if (terminal >= 0) {
            CardTerminalPeer peer = CardTerminalPeer.start(host, terminal);
            String balance = TcpPeer.option(args, "--card-balance", null);
            if (balance != null) {
                peer.setCardBalance(Long.parseLong(balance));
            }
            peer.setJobListener(TcpPeer.jobPrinter("terminal", save));
            System.out.println("Card terminal    TCP " + address + ":" + peer.port()
                    + "   (terminal IP " + address + ", port " + peer.port() + ")");
        }
        Thread.currentThread().join();
    }
}
