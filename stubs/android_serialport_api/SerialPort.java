/*
 * Stand-in for android_serialport_api (a device vendor's serial port library, not served here):
 * opens the device node as a file. Where the node is missing, as on a machine without that port,
 * opening fails with an IOException.
 */
package android_serialport_api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SerialPort {

    private final FileOutputStream out;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        if (!device.exists()) {
            throw new IOException("no serial port " + device);
        }
        out = new FileOutputStream(device);
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void close() {
        try {
            out.close();
        } catch (IOException ignored) {
        }
    }
}
