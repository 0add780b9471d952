package cz.pelraren.pexeso.core.print.service;

import android.app.Activity;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The printer of a Verifone terminal, reached over TCP at the bills IP and the port from the
 * settings (9100 when no port is set).
 */
public class VerifonePrint implements PrinterService {

    public VerifonePrint() {
    }

    @Override
    public void print(List<String> textLines) {
        TcpEscPosPrinter.print(PrefUtils.getPrintBillsIP(), port(), textLines);
    }

    private static int port() {
        try {
            return Integer.parseInt(PrefUtils.getPort().trim());
        } catch (NumberFormatException e) {
            return TcpEscPosPrinter.RAW_PORT;
        }
    }

    @Override
    public void printCheck(Activity activity) {
        List<String> lines = new ArrayList<>();
        lines.add(activity.getString(R.string.printer_service_test));
        print(lines);
    }
}
