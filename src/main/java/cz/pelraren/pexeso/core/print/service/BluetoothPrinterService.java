package cz.pelraren.pexeso.core.print.service;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.Entity.BluetoothDeviceEntity;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * A Bluetooth ESC/POS printer: the paired device whose name was chosen in the settings for bills
 * (or for orders). Jobs go over an RFCOMM serial-port (SPP) link on a background thread. Also
 * lists the paired devices for the settings screens and drives the reports of a Bluetooth fiscal
 * printer.
 */
public class BluetoothPrinterService implements PrinterService {
    /** The Bluetooth Serial Port Profile service class. */
    static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final boolean order;

    /** The bill printer. */
    public BluetoothPrinterService() {
        this(false);
    }

    /** The order printer when order is true, else the bill printer. */
    public BluetoothPrinterService(boolean order) {
        this.order = order;
    }

    private static Set<BluetoothDevice> bondedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return Collections.emptySet();
        }
        try {
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            return devices == null ? Collections.<BluetoothDevice>emptySet() : devices;
        } catch (SecurityException e) {
            App.logE(e);
            return Collections.emptySet();
        }
    }

    /** Names of the paired devices (label and stored value of the printer lists). */
    public static CharSequence[] getSSIDList2() {
        List<CharSequence> names = new ArrayList<>();
        for (BluetoothDevice device : bondedDevices()) {
            names.add(device.getName() == null ? device.getAddress() : device.getName());
        }
        return names.toArray(new CharSequence[0]);
    }

    /** Names and addresses of the paired devices (the terminal list stores the address). */
    public static BluetoothDeviceEntity getSSIDList3() {
        BluetoothDeviceEntity entity = new BluetoothDeviceEntity();
        for (BluetoothDevice device : bondedDevices()) {
            entity.add(device.getName(), device.getAddress());
        }
        return entity;
    }

    /** True when the device has Bluetooth and it is switched on. */
    public static boolean isBt() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    private String deviceName() {
        return order ? PrefUtils.getBtNameOrder() : PrefUtils.getBtNameBill();
    }

    private BluetoothDevice findDevice() {
        String name = deviceName();
        for (BluetoothDevice device : bondedDevices()) {
            if (name.equals(device.getName()) || name.equalsIgnoreCase(device.getAddress())) {
                return device;
            }
        }
        return null;
    }

    @Override
    public void print(List<String> textLines) {
        send(EscPosJob.build(textLines, false));
    }

    private void send(final byte[] data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    BluetoothDevice device = findDevice();
                    if (device == null) {
                        throw new IOException("Bluetooth printer \"" + deviceName() + "\" is not paired");
                    }
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (adapter != null) {
                        adapter.cancelDiscovery();
                    }
                    socket = device.createRfcommSocketToServiceRecord(SPP);
                    socket.connect();
                    OutputStream out = socket.getOutputStream();
                    out.write(data);
                    out.flush();
                } catch (IOException | SecurityException ex) {
                    App.logE(ex);
                } finally {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            App.logE(e);
                        }
                    }
                }
            }
        }, "bt-print").start();
    }

    @Override
    public void printCheck(Activity activity) {
        List<String> lines = new ArrayList<>();
        lines.add(activity.getString(R.string.printer_service_test));
        lines.add(deviceName());
        print(lines);
    }

    /** Test page of the fiscal printer on the bill slot. */
    public void printExample() {
        List<String> lines = new ArrayList<>();
        lines.add(App.getStr(R.string.printer_service_test));
        lines.add(deviceName());
        print(lines);
    }

    /**
     * Asks the fiscal printer for a report: the report letter ('Z' closes the fiscal day, 'X'
     * reads it without closing) followed by CR LF.
     */
    public void printReport(char type) {
        send(new byte[]{(byte) type, '\r', '\n'});
    }
}
