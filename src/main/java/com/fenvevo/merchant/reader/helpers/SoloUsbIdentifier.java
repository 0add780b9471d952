package com.fenvevo.merchant.reader.helpers;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Tells whether a Solo reader is attached by cable. A Solo shows itself as a USB device with a
 * vendor-specific (class 255) interface, the one the cable transport claims.
 */
@Singleton
public class SoloUsbIdentifier {

    private final Context mContext;

    @Inject
    public SoloUsbIdentifier(Context context) {
        mContext = context;
    }

    private Map<String, UsbDevice> getDevices() {
        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return null;
        }
        return usbManager.getDeviceList();
    }

    public boolean isAnyUsbDeviceConnected() {
        Map<String, UsbDevice> devices = getDevices();
        return devices != null && !devices.isEmpty();
    }

    /**
     * True when one attached device has the vendor-specific interface a Solo uses.
     */
    public boolean isEligibleToConnect() {
        Map<String, UsbDevice> devices = getDevices();
        if (devices == null) {
            return false;
        }
        for (UsbDevice device : devices.values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface usbInterface = device.getInterface(i);
                if (usbInterface.getInterfaceClass() == android.hardware.usb.UsbConstants.USB_CLASS_VENDOR_SPEC) {
                    return true;
                }
            }
        }
        return false;
    }
}
