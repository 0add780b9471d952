package cz.pelraren.pexeso.core.print.display;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.shared.Logger;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Two text lines on a 20-column customer pole display attached by USB (a USB serial adapter,
 * 9600 baud 8N1). The first USB serial device that is not the chosen USB printer is used.
 */
public class USBDisplay implements CustomDisplay {
    static final int BAUDRATE = 9600;
    private static final int WRITE_TIMEOUT_MS = 2000;
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();

    public USBDisplay() {
    }

    @Override
    public void show(String up, String down) {
        final byte[] data = PoleDisplayText.twoLines(up, down);
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    write(data);
                } catch (Exception e) {
                    App.logE(e);
                }
            }
        });
    }

    private static void write(byte[] data) throws Exception {
        UsbManager manager = (UsbManager) App.getContext().getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            throw new IllegalStateException("No USB on this device");
        }
        List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(manager);
        for (UsbSerialDriver driver : drivers) {
            if (driver.getDevice().getVendorId() == PrefUtils.getVendorId()
                    && driver.getDevice().getProductId() == PrefUtils.getProductID()) {
                continue;
            }
            if (driver.getPorts().isEmpty() || !manager.hasPermission(driver.getDevice())) {
                continue;
            }
            UsbDeviceConnection connection = manager.openDevice(driver.getDevice());
            if (connection == null) {
                continue;
            }
            UsbSerialPort port = driver.getPorts().get(0);
            try {
                port.open(connection);
                port.setParameters(BAUDRATE, 8, 1, UsbSerialPort.PARITY_NONE);
                port.write(data, WRITE_TIMEOUT_MS);
            } finally {
                port.close();
            }
            return;
        }
        throw new IllegalStateException("No USB customer display is attached");
    }

    @Override
    public void showSmart(String type, Object data) {
        Logger.logW("Cannot display data for this " + this.getClass() + "display");
    }

    @Override
    public void showWelcome() {
        show(PrefUtils.getFistLine(), PrefUtils.getSecondLine());
    }
}
