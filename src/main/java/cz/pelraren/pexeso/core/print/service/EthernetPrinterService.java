package cz.pelraren.pexeso.core.print.service;

import android.app.Activity;

import cz.pelraren.pexeso.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A network ESC/POS printer at the IP from the settings (bills or orders), raw TCP port 9100
 * unless the address names another port.
 */
public class EthernetPrinterService implements PrinterService {
    private final String ip;

    public EthernetPrinterService(String ip) {
        this.ip = ip;
    }

    @Override
    public void print(List<String> textLines) {
        TcpEscPosPrinter.print(ip, TcpEscPosPrinter.RAW_PORT, textLines);
    }

    @Override
    public void printCheck(Activity activity) {
        List<String> lines = new ArrayList<>();
        lines.add(activity.getString(R.string.printer_service_test));
        lines.add(ip);
        print(lines);
    }
}
