package cz.pelraren.pexeso.core.print.display;

import android_serialport_api.SerialPort;

import cz.pelraren.pexeso.core.App;

import java.io.File;
import java.io.OutputStream;

/**
 * Writes to a customer pole display on a serial device node, on a background thread (the port is
 * opened for each update).
 */
final class SerialPoleDisplay {
    private SerialPoleDisplay() {
    }

    static void write(final String device, final int baudrate, final byte[] data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SerialPort port = null;
                try {
                    port = new SerialPort(new File(device), baudrate, 0);
                    OutputStream out = port.getOutputStream();
                    out.write(data);
                    out.flush();
                } catch (Exception e) {
                    App.logE(e);
                } finally {
                    if (port != null) {
                        port.close();
                    }
                }
            }
        }, "pole-display").start();
    }
}
