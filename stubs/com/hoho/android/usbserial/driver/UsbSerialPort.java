/*
 * Stand-in for usb-serial-for-android's port (see UsbSerialProber): claims the device's CDC data
 * interface; the line settings need an open port.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

public class UsbSerialPort {

    public static final int PARITY_NONE = 0;

    private final UsbDevice device;
    private UsbDeviceConnection connection;

    UsbSerialPort(UsbDevice device) {
        this.device = device;
    }

    public void open(UsbDeviceConnection connection) throws IOException {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA
                    && connection.claimInterface(usbInterface, true)) {
                this.connection = connection;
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
}
