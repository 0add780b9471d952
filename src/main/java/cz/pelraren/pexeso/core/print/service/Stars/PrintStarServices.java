package cz.pelraren.pexeso.core.print.service.Stars;

import android.app.Activity;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.print.service.PrinterService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Prints through the Star printer SDK on the Star port chosen in the print settings (a port name
 * such as "BT:Desk", "TCP:&lt;host&gt;" or "USB:&lt;serial&gt;", stored as the bill device name).
 * Each job opens the port, stops when the printer reports itself offline, sends the lines as a Star Line
 * document (alignment from a leading ESC a n, text in the printer charset, a line feed each, then
 * a partial cut after feeding) and releases the port.
 */
public class PrintStarServices implements PrinterService {
    static final int TIMEOUT_MS = 10000;
    /** TCP ports need the printer's raw port in their settings. */
    static final String TCP_SETTINGS = "9100";
    /** Longer entries are pictures in ESC/POS raster form (the logo), which Star Line cannot print. */
    static final int PICTURE_LENGTH = 500;

    public PrintStarServices() {
    }

    @Override
    public void print(List<String> textLines) {
        final List<String> lines = new ArrayList<>(textLines);
        final String portName = PrefUtils.getBtNameBill();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    send(portName, buildDocument(lines));
                } catch (StarIOPortException e) {
                    App.logE("Star printer " + portName + ": " + e.getMessage());
                } catch (Exception e) {
                    App.logE(e);
                }
            }
        }, "star-print").start();
    }

    static String portSettings(String portName) {
        return portName.toUpperCase(Locale.US).startsWith("TCP:") ? TCP_SETTINGS : "";
    }

    static void send(String portName, byte[] document) throws StarIOPortException {
        if (portName == null || portName.isEmpty()) {
            throw new StarIOPortException("No Star printer is chosen");
        }
        StarIOPort port = null;
        try {
            port = StarIOPort.getPort(portName, portSettings(portName), TIMEOUT_MS, App.getContext());
            StarPrinterStatus status = null;
            try {
                status = port.retreiveStatus();
            } catch (StarIOPortException e) {
                // A printer that sends no status may still print: the job is sent all the same
                App.logE("Star printer " + portName + " status: " + e.getMessage());
            }
            if (status != null && status.offline) {
                throw new StarIOPortException("Printer is offline");
            }
            port.writePort(document, 0, document.length);
        } finally {
            if (port != null) {
                StarIOPort.releasePort(port);
            }
        }
    }

    static byte[] buildDocument(List<String> lines) throws UnsupportedEncodingException {
        String charset = charset();
        ICommandBuilder builder = StarIoExt.createCommandBuilder(StarIoExt.Emulation.StarLine);
        builder.beginDocument();
        ICommandBuilder.CodePageType codePage = codePage(charset);
        if (codePage != null) {
            builder.appendCodePage(codePage);
        }
        for (String line : lines) {
            if (line == null || line.isEmpty() || (line.length() > PICTURE_LENGTH && line.contains("\u001Dv0"))) {
                continue;
            }
            String text = line;
            while (text.length() >= 3 && text.charAt(0) == 27 && text.charAt(1) == 'a') {
                char n = text.charAt(2);
                builder.appendAlignment(n == '1' || n == 1 ? ICommandBuilder.AlignmentPosition.Center
                        : (n == '2' || n == 2 ? ICommandBuilder.AlignmentPosition.Right : ICommandBuilder.AlignmentPosition.Left));
                text = text.substring(3);
            }
            if (text.isEmpty()) {
                continue;
            }
            if (text.endsWith("\n")) {
                text = text.substring(0, text.length() - 1);
            }
            builder.append(text.getBytes(charset));
            builder.appendLineFeed();
        }
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        builder.endDocument();
        return builder.getCommands();
    }

    private static String charset() {
        try {
            String charset = PrefUtils.getCharsetCharset();
            if (charset != null && !charset.isEmpty()) {
                "".getBytes(charset);
                return charset;
            }
        } catch (UnsupportedEncodingException | RuntimeException e) {
            App.logE(e);
        }
        return "ISO-8859-1";
    }

    /** The printer code page matching the text charset, or null to keep the printer's own. */
    private static ICommandBuilder.CodePageType codePage(String charset) {
        String name = charset.toLowerCase(Locale.US).replace("-", "").replace("_", "");
        if (name.equals("windows1250") || name.equals("cp1250")) {
            return ICommandBuilder.CodePageType.CP1250;
        }
        if (name.equals("windows1251") || name.equals("cp1251")) {
            return ICommandBuilder.CodePageType.CP1251;
        }
        if (name.equals("windows1252") || name.equals("cp1252")) {
            return ICommandBuilder.CodePageType.CP1252;
        }
        if (name.equals("ibm852") || name.equals("cp852")) {
            return ICommandBuilder.CodePageType.CP852;
        }
        if (name.equals("ibm866") || name.equals("cp866")) {
            return ICommandBuilder.CodePageType.CP866;
        }
        if (name.equals("ibm00858") || name.equals("cp858")) {
            return ICommandBuilder.CodePageType.CP858;
        }
        if (name.equals("ibm437") || name.equals("cp437")) {
            return ICommandBuilder.CodePageType.CP437;
        }
        return null;
    }

    @Override
    public void printCheck(Activity activity) {
        List<String> lines = new ArrayList<>();
        lines.add(activity.getString(R.string.printer_service_test));
        lines.add(PrefUtils.getBtNameBill());
        print(lines);
    }
}
