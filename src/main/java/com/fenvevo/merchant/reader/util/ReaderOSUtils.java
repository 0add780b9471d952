package com.fenvevo.merchant.reader.util;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.Iterator;

import javax.inject.Inject;

/**
 * Access to the phone's USB host side.
 */
public class ReaderOSUtils {

    @Inject
    public ReaderOSUtils() {
    }

    /**
     * The (first) USB device attached to the phone, or null.
     */
    public UsbDevice retrieveConnectedUsbDevice(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null || usbManager.getDeviceList() == null) {
            return null;
        }
        Iterator<UsbDevice> devices = usbManager.getDeviceList().values().iterator();
        return devices.hasNext() ? devices.next() : null;
    }
}
