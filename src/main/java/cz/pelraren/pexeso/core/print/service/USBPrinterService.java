package cz.pelraren.pexeso.core.print.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A USB ESC/POS printer: the attached device whose vendor and product id were chosen in the
 * settings. The job goes out as bulk transfers to the device's bulk OUT endpoint.
 */
public class USBPrinterService implements PrinterService {
    /** USB vendor id of Star Micronics; their mPOP is a cash drawer with a printer on USB. */
    static final int STAR_VENDOR_ID = 0x0519;
    static final String ACTION_USB_PERMISSION = "cz.pelraren.pexeso.USB_PRINTER_PERMISSION";
    private static final int TIMEOUT_MS = 5000;
    private static final int CHUNK = 16384;

    public USBPrinterService() {
    }

    private static UsbManager usbManager() {
        return (UsbManager) App.getContext().getSystemService(Context.USB_SERVICE);
    }

    /** Every USB device attached now. */
    public List<UsbDevice> getDeviceList() {
        UsbManager manager = usbManager();
        List<UsbDevice> devices = new ArrayList<>();
        if (manager != null) {
            devices.addAll(manager.getDeviceList().values());
        }
        return devices;
    }

    public boolean checkIfUSBIsConnected() {
        return !getDeviceList().isEmpty();
    }

    /**
     * 1 when the app may use the device, 0 when the user refused it before. Otherwise the user is
     * asked (the system dialog) and 2 is returned; choosing the device again after allowing gives 1.
     */
    public int hasConnectionPermition(Context context, UsbDevice device) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null || device == null) {
            return 0;
        }
        if (manager.hasPermission(device)) {
            return 1;
        }
        int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
        PendingIntent intent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), flags);
        manager.requestPermission(device, intent);
        return 2;
    }

    /** The attached device chosen in the settings, or null. */
    static UsbDevice chosenDevice() {
        UsbManager manager = usbManager();
        if (manager == null) {
            return null;
        }
        int vendorId = PrefUtils.getVendorId();
        int productId = PrefUtils.getProductID();
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (device.getVendorId() == vendorId && device.getProductId() == productId) {
                return device;
            }
        }
        return null;
    }

    /** True when the chosen USB printer is a Star device (an mPOP), which takes plain text. */
    public static boolean isMpop() {
        UsbDevice device = chosenDevice();
        return device != null && device.getVendorId() == STAR_VENDOR_ID;
    }

    @Override
    public void print(List<String> textLines) {
        final byte[] data = EscPosJob.build(textLines, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    send(data);
                } catch (Exception ex) {
                    App.logE(ex);
                }
            }
        }, "usb-print").start();
    }

    private static void send(byte[] data) throws Exception {
        UsbDevice device = chosenDevice();
        if (device == null) {
            throw new IllegalStateException("The chosen USB printer is not attached");
        }
        UsbManager manager = usbManager();
        if (!manager.hasPermission(device)) {
            throw new SecurityException("No permission for the USB printer");
        }
        UsbInterface usbInterface = null;
        UsbEndpoint out = null;
        for (int i = 0; i < device.getInterfaceCount() && out == null; i++) {
            UsbInterface candidate = device.getInterface(i);
            for (int e = 0; e < candidate.getEndpointCount(); e++) {
                UsbEndpoint endpoint = candidate.getEndpoint(e);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                        && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    usbInterface = candidate;
                    out = endpoint;
                    break;
                }
            }
        }
        if (out == null) {
            throw new IllegalStateException("The USB printer has no bulk OUT endpoint");
        }
        UsbDeviceConnection connection = manager.openDevice(device);
        if (connection == null) {
            throw new IllegalStateException("Cannot open the USB printer");
        }
        try {
            if (!connection.claimInterface(usbInterface, true)) {
                throw new IllegalStateException("Cannot claim the USB printer interface");
            }
            int sent = 0;
            while (sent < data.length) {
                int length = Math.min(CHUNK, data.length - sent);
                byte[] chunk = new byte[length];
                System.arraycopy(data, sent, chunk, 0, length);
                int written = connection.bulkTransfer(out, chunk, length, TIMEOUT_MS);
                if (written <= 0) {
                    throw new IllegalStateException("Writing to the USB printer failed");
                }
                sent += written;
            }
            connection.releaseInterface(usbInterface);
        } finally {
            connection.close();
        }
    }

    @Override
    public void printCheck(Activity activity) {
        List<String> lines = new ArrayList<>();
        lines.add(activity.getString(R.string.printer_service_test));
        print(lines);
    }
}
