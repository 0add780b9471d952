/*
 * Stand-in for usb-serial-for-android's port (see UsbSerialProber): claims the device's CDC data
 * interface; the line settings need an open port.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

public class UsbSerialPort {

    public static final int PARITY_NONE = 0;

    private final UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbInterface dataInterface;
    private UsbEndpoint readEndpoint;
    private UsbEndpoint writeEndpoint;

    UsbSerialPort(UsbDevice device) {
        this.device = device;
    }

    public void open(UsbDeviceConnection connection) throws IOException {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA
                    && connection.claimInterface(usbInterface, true)) {
                this.connection = connection;
                this.dataInterface = usbInterface;
                for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                    if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
                        continue;
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN)
                        readEndpoint = endpoint;
                    else
                        writeEndpoint = endpoint;
                }
                return;
            }
        }
        throw new IOException("could not claim the serial interface");
    }

    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        if (connection == null) {
            throw new IOException("port not open");
        }
    }

    /** Reads what the device sent into dest; returns the byte count (0 on a timeout). */
    public int read(byte[] dest, int timeoutMillis) throws IOException {
        if (connection == null || readEndpoint == null) {
            throw new IOException("port not open");
        }
        int n = connection.bulkTransfer(readEndpoint, dest, dest.length, timeoutMillis);
        return Math.max(n, 0);
    }

    /** Writes all of src, failing when the device does not take it within the timeout. */
    public void write(byte[] src, int timeoutMillis) throws IOException {
        if (connection == null || writeEndpoint == null) {
            throw new IOException("port not open");
        }
        int offset = 0;
        while (offset < src.length) {
            int length = Math.min(src.length - offset, Math.max(writeEndpoint.getMaxPacketSize(), 1));
            byte[] chunk = new byte[length];
            System.arraycopy(src, offset, chunk, 0, length);
            int n = connection.bulkTransfer(writeEndpoint, chunk, length, timeoutMillis);
            if (n <= 0) {
                throw new IOException("write failed after " + offset + " of " + src.length + " bytes");
            }
            offset += n;
        }
    }

    /** Releases the interface; the connection is closed by its owner. */
    public void close() throws IOException {
        if (connection == null) {
            throw new IOException("port not open");
        }
        if (dataInterface != null) {
            connection.releaseInterface(dataInterface);
        }
        connection = null;
        dataInterface = null;
        readEndpoint = null;
        writeEndpoint = null;
    }
}
