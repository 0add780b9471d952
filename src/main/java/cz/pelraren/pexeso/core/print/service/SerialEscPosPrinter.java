package cz.pelraren.pexeso.core.print.service;

import android_serialport_api.SerialPort;

import cz.pelraren.pexeso.core.App;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a job to an ESC/POS printer on a serial device node, on a background thread (the port is
 * opened and closed for every job). Used by the built-in printers of AOX, Citaq and Wintec
 * terminals.
 */
final class SerialEscPosPrinter {
    private SerialEscPosPrinter() {
    }

    static void print(final String device, final int baudrate, List<String> textLines, final boolean openDrawer) {
        final List<String> lines = new ArrayList<>(textLines);
        new Thread(new Runnable() {
            @Override
            public void run() {
                SerialPort serialPort = null;
                try {
                    serialPort = new SerialPort(new File(device), baudrate, 0);
                    OutputStream printer = serialPort.getOutputStream();
                    EscPosJob.write(printer, lines, openDrawer);
                    printer.close();
                } catch (Exception ex) {
                    App.logE(ex);
                } finally {
                    if (serialPort != null) {
                        serialPort.close();
                    }
                }
            }
        }, "serial-print").start();
    }
}
