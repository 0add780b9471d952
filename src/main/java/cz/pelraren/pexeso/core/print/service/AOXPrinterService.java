package cz.pelraren.pexeso.core.print.service;

import android.app.Activity;

import cz.pelraren.pexeso.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The printer built into an AOX terminal: ESC/POS on the terminal's serial printer port. Its cash
 * drawer hangs on the printer; setOpenDrawer(true) makes the next job kick it open.
 */
public class AOXPrinterService implements PrinterService {
    static final String DEVICE = "/dev/ttymxc2";
    static final int BAUDRATE = 115200;

    private static volatile boolean sOpenDrawer = false;

    public AOXPrinterService() {
    }

    /** Whether the next job opens the cash drawer (a job resets it). */
    public static void setOpenDrawer(boolean open) {
        sOpenDrawer = open;
    }

    @Override
    public void print(List<String> textLines) {
        boolean openDrawer = sOpenDrawer;
        sOpenDrawer = false;
        SerialEscPosPrinter.print(DEVICE, BAUDRATE, textLines, openDrawer);
    }

    @Override
    public void printCheck(Activity activity) {
        List<String> lines = new ArrayList<>();
        lines.add(activity.getString(R.string.printer_service_test));
        print(lines);
    }
}
