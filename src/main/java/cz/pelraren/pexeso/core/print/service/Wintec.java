package cz.pelraren.pexeso.core.print.service;

import android.app.Activity;

import cz.pelraren.pexeso.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The printer built into a Wintec terminal: ESC/POS on the terminal's internal serial printer
 * port.
 */
public class Wintec implements PrinterService {
    static final String DEVICE = "/dev/ttyS3";
    static final int BAUDRATE = 115200;

    public Wintec() {
    }

    @Override
    public void print(List<String> textLines) {
        SerialEscPosPrinter.print(DEVICE, BAUDRATE, textLines, false);
    }

    @Override
    public void printCheck(Activity activity) {
        List<String> lines = new ArrayList<>();
        lines.add(activity.getString(R.string.printer_service_test));
        print(lines);
    }
}
