/*
 * Drives a printer over Android USB host. The constructor opens the device at once, and readPort,
 * writePort and the status and checked-block methods each call openPort first, so after
 * closeNative clears selectedDevice the next I/O reopens it. A device is picked either by its
 * position in the list or by an identifier. The identifier is matched against serial numbers read
 * from sysfs and against the device-ID reply the device returns. Interface 0 is then claimed and
 * its bulk endpoints carry all data. Status and checked-block logic branch on the StarLine or
 * ESC/POS emulation taken from the port settings, and ESC/POS status reads leave ETB bytes in a
 * static cache that the checked-block loops consume.
 */
package com.starmicronics.stario;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

/**
 * Each instance holds one connection, with its emulation and timeouts. isTSP100Model, the two
 * contexts and the ESC/POS ETB cache are static, so every instance shares them and the last writer
 * wins.
 */
class USBPort extends StarIOPort {

    /**
     * The same action string is used for the PendingIntent and for the IntentFilter in
     * requestPermission, so the answer from the permission dialog reaches mUsbReceiver.
     */
    static private final String ACTION_USB_PERMISSION = "com.StarMicronics.StarIO.USB_PERMISSION";
    /**
     * Each child directory describes one USB device or interface; usbDevicesInfoList reads its
     * attribute files such as busnum, idProduct and serial as text.
     */
    static private final String PATH_SYS_BUS_USB = "/sys/bus/usb/devices/";
    static private final String StarLine = "StarLine";
    static private final String ESCPOS = "ESCPOS";
    /**
     * Decimal 1305 is hex 0519, the same vendor ID that usbDevicesInfoList looks for in the
     * idVendor text; both finders skip devices with any other vendor ID.
     */
    static final private int Vendor_ID = 1305;
    /**
     * A product ID found here makes the finders set isVendorClass. openPort then claims the
     * interface without force, and readPort runs a control transfer before each bulk read.
     */
    static private final int[] VendorClass_ProductID = {
            0x0002,
            0x0004,
            0x0006,

            0x000a,
            0x000c,
            0x000e,
    };
    /**
     * A product ID found here makes the finders clear isVendorClass, so the interface is claimed
     * with force and readPort goes straight to the bulk read.
     */
    static private final int[] PrinterClass_ProductID = {
    };
    /**
     * For these product IDs, getFirmwareInformation returns empty model and version strings
     * without sending any query.
     */
    static private final int[] TSP100_ProductID =
            {
                    0x0003,
                    0x0005,
            };
    /**
     * Opened in openPort and released in closeNative; closeNative sets it back to null.
     */
    private UsbDeviceConnection connection;
    /**
     * openPort keeps the last IN and the last OUT endpoint it finds on interface 0, and it needs
     * both.
     */
    private UsbEndpoint end_in;
    private UsbEndpoint end_out;
    /**
     * A non-null value marks the port as open, and openPort returns at once while it is set.
     * closeNative and a permission denial clear it, so the next I/O repeats the whole search.
     */
    private UsbDevice selectedDevice;
    private UsbInterface interf;
    /**
     * openPort resets this before each product check, so it reflects the device most recently
     * opened by any instance.
     */
    static private boolean isTSP100Model = false;
    /**
     * Every constructor overwrites this value. openPort takes the UsbManager from it, and
     * requestPermission uses it for the PendingIntent and for registering the receiver.
     */
    private static Context permissionContext;
    private static Context permissionContext_searchprinter;
    /**
     * mUsbReceiver writes this on the broadcast thread while requestPermission reads it on the
     * waiting thread, which is why it is volatile.
     */
    volatile private boolean permissionGranted;
    /**
     * mUsbReceiver sets this for any broadcast it receives, and that ends the second wait loop in
     * requestPermission.
     */
    private boolean permissionGrantedFinish;
    UsbManager manager;
    /**
     * emulation is only ever assigned one of the two constants, so the == comparisons in
     * retreiveStatus and the checked-block methods compare the same references.
     */
    private String emulation = StarLine;
    private String modelName = "";
    private String firmwareVersion = "";
    private String portName;
    private String portSettings;
    /**
     * Milliseconds used for every bulk and control transfer and as the limit of each permission
     * wait. The firmware and checked-block waits raise it to at least 10000.
     */
    private int ioTimeout;
    private USBType usbType;
    /**
     * Starts equal to ioTimeout and is changed only by setEndCheckedBlockTimeoutMillis.
     * endCheckedBlock uses it with a floor of 10000 ms.
     */
    private int endCheckedBlockTimeout;
    /**
     * Holds the bytes from the first ESC (27) of the last ESC/POS status reply of 8 bytes or more.
     * The checked-block loops use these bytes instead of reading the port, then clear them.
     */
    private static byte[] escposEtbStatusCash = null;
    private static int escposEtbStatusCashLength = 0;

    /**
     * The finder that returned the device sets this; it is true when the product ID came from
     * VendorClass_ProductID.
     */
    private boolean isVendorClass;

    /**
     * Chooses which product tables the finders consult, from the port-name prefix: USB: selects
     * EITHER and USBVEN: selects VENDOR.
     */
    private enum USBType {
        PRINTER,
        VENDOR,
        EITHER
    }


    /**
     * Opens the device before returning, so construction throws StarIOPortException when no device
     * matches, permission is refused or the interface cannot be claimed. The context passed in
     * replaces the static permissionContext for every instance.
     */
    public USBPort(String portName, String portSettings, int ioTimeoutMillis, Context context) throws StarIOPortException {
        this.portName = portName;
        this.portSettings = portSettings;
        ioTimeout = ioTimeoutMillis;
        endCheckedBlockTimeout = ioTimeoutMillis;
        USBPort.permissionContext = context;
        selectedDevice = null;
        openPort();
    }

    static public boolean MatchPort(String portName) {
        // The name is upper-cased before the prefix test, so "usb:1" and "UsbVen:2" match as well.
        if (portName.toUpperCase().startsWith("USB:")) {
            return true;
        }
        if (portName.toUpperCase().startsWith("USBVEN:")) {
            return true;
        }
        if (portName.toUpperCase().startsWith("")) {
            return true;
        }
        return false;
    }

    /**
     * Builds one PortInfo for each sysfs entry whose stored device number equals that of an
     * attached device with at least one interface. No permission is requested here.
     */
    public static ArrayList<PortInfo> searchPrinter(Context context) throws StarIOPortException {
        HashMap<String, HashMap<String, String>> usbDevicesInfoList = usbDevicesInfoList();
        // A repeated non-empty serial aborts the search, since a USB:SN: name could then match
        // more than one device.
        if (isDuplicateUSBSerialNumber()) {
            throw new StarIOPortException("USB serial number is duplicated.");
        }

        ArrayList<PortInfo> arr_usb = new ArrayList<PortInfo>();
        permissionContext_searchprinter = context;
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        if (deviceList.isEmpty())    //Could not find reader
            throw new StarIOPortException("Cannot find printer");

        for (UsbDevice device : deviceList.values()) {
            if (device.getInterfaceCount() == 0)        //Device does not have interface
                continue;
            // For example, a device named /dev/bus/usb/001/005 gives 5, which is then compared
            // with each sysfs entry's number.
            int usbDevNumber = USBPort.getUsbDevNumber(device);
            for (String d : usbDevicesInfoList.keySet()) {
                HashMap<String, String> data = usbDevicesInfoList.get(d);
                int nBusNum = usbDevNumber;
                // Integer.parseInt throws NumberFormatException for a non-numeric entry, and that
                // exception leaves searchPrinter.
                if (nBusNum == Integer.parseInt(data.get(""))) {
                    PortInfo portInfo;
                    // A non-empty serial gives a name such as USB:SN:1234, which openPort later
                    // resolves through findByDeviceID. Without a serial, the name is built from
                    // the stored number.
                    if (!data.get("serial").isEmpty()) {
                        portInfo = new PortInfo("USB:SN:" + data.get("serial"), "", data.get("product"), "" + data.get("serial"));
                    } else {
                        portInfo = new PortInfo("USB:" + data.get(""), "", data.get("product"), "" + data.get("serial"));
                    }
                    arr_usb.add(portInfo);
                }
            }
        }

        return arr_usb;
    }

    /**
     * Returns the number-th device (counting from 1, in the order of the UsbManager map) whose
     * vendor matches and whose product ID is in an enabled table. The test runs inside the table
     * loop, so the device that brings count up to number is returned at once. For example, number
     * 2 with three matching devices returns the second one visited. If fewer devices match, it
     * returns null.
     */
    private UsbDevice FindByNumber(int number, String deviceList[], HashMap<String, UsbDevice> deviceHash) {
        int count = 0;
        for (int idx = 0; idx < deviceList.length; idx++) {
            UsbDevice device = deviceHash.get(deviceList[idx]);
            if (device.getVendorId() != Vendor_ID)        //Device vendor is not Star Micronics
                continue;

            int product_id = device.getProductId();
            if (usbType == USBType.PRINTER || usbType == USBType.EITHER) {
                for (int idx2 = 0; idx2 < PrinterClass_ProductID.length; idx2++) {        //Check for printer model
                    if (PrinterClass_ProductID[idx2] == product_id) {
                        count++;
                    }
                    if (count == number) {
                        isVendorClass = false;
                        return device;
                    }
                }
            }
            if (usbType == USBType.VENDOR || usbType == USBType.EITHER) {
                for (int idx2 = 0; idx2 < VendorClass_ProductID.length; idx2++) {        //Check for printer model
                    if (VendorClass_ProductID[idx2] == product_id) {
                        count++;
                    }
                    if (count == number) {
                        isVendorClass = true;
                        return device;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns true for an empty string, but openPort only calls it with at least one character.
     * Character.isDigit accepts any Unicode digit, and Integer.parseInt accepts those digits too.
     */
    private boolean IsNumber(String str) {
        for (int nIdx = 0; nIdx < str.length(); nIdx++)
            if (!Character.isDigit(str.charAt(nIdx)))
                return false;

        return true;
    }

    /**
     * Picks a device by identifier. For each device whose product ID is in an enabled table, it
     * asks for permission and reads the device-ID reply through a control transfer. It then tries
     * the sysfs serial, the reply text and the sysfs directory name in turn. The first match wins
     * and sets isVendorClass; if nothing matches, it returns null.
     */
    private UsbDevice findByDeviceID(String strDeviceID, String deviceList[], HashMap<String, UsbDevice> deviceHash) throws StarIOPortException {

        for (int idx = 0; idx < deviceList.length; idx++) {
            UsbDevice device = deviceHash.get(deviceList[idx]);
            if (device.getVendorId() != Vendor_ID)        //Device vendor is not Star Micronics
                continue;

            int product_id = device.getProductId();
            if (usbType == USBType.PRINTER || usbType == USBType.EITHER) {
                for (int idx2 = 0; idx2 < PrinterClass_ProductID.length; idx2++) {
                    if (PrinterClass_ProductID[idx2] == product_id) {
                        // openDevice needs permission first, so a refused device is skipped. Each
                        // request can block for about twice ioTimeout.
                        if (requestPermission(device)) {
                            String str = "";
                            // This continue moves on to the next product-ID entry, not the next
                            // device.
                            if (device.getInterfaceCount() <= 0)
                                continue;

                            UsbInterface iface = device.getInterface(0);
                            UsbDeviceConnection connection = manager.openDevice(device);
                            connection.claimInterface(iface, true);
                            byte[] buffer = new byte[257];
                            // Sends a class request from device to host addressed to the interface
                            // (bmRequestType 0xA1), request 0, into 257 bytes, with a 200 ms
                            // limit. nStatus is the byte count, and a negative value leaves str
                            // empty.
                            int nStatus = connection.controlTransfer(0xA1, 0, 0, 0, buffer, 257, 200);
                            connection.releaseInterface(iface);
                            connection.close();
                            // The first two reply bytes are skipped, and each remaining byte is
                            // widened to a char, so str holds the reply as text.
                            for (int idx3 = 2; idx3 < nStatus; idx3++) {
                                str += (char) buffer[idx3];
                            }

                            // First test: the sysfs entry with this device number whose non-empty
                            // serial appears anywhere in strDeviceID. So the identifier SN:1234
                            // taken from USB:SN:1234 matches serial 1234.
                            HashMap<String, HashMap<String, String>> usbDevicesInfoList = usbDevicesInfoList();
                            int usbDevNumber = USBPort.getUsbDevNumber(device);
                            for (String d : usbDevicesInfoList.keySet()) {
                                HashMap<String, String> data = usbDevicesInfoList.get(d);
                                if (usbDevNumber == Integer.parseInt(data.get(""))) {
                                    if (data.get("serial").length() != 0) {
                                        if (strDeviceID.contains(data.get("serial"))) {
                                            isVendorClass = false;
                                            return device;
                                        }
                                    }
                                }
                            }

                            if (!strDeviceID.startsWith("")) {
                                if (str.contains(strDeviceID)) {
                                    isVendorClass = false;
                                    return device;
                                }
                            }
                            // Last test: strDeviceID taken as a sysfs directory name. A missing
                            // entry or a non-numeric number throws inside the try, and the device
                            // is simply not chosen.
                            try {
                                HashMap<String, String> deviceinfo = usbDevicesInfoList().get(strDeviceID);
                                if (USBPort.getUsbDevNumber(device) ==
                                        Integer.parseInt(deviceinfo.get(""))) {
                                    isVendorClass = false;
                                    return device;
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            }
            // The same three tests run for vendor-class devices, and this probe also claims the
            // interface with force.
            if (usbType == USBType.VENDOR || usbType == USBType.EITHER) {
                for (int idx2 = 0; idx2 < VendorClass_ProductID.length; idx2++) {
                    if (VendorClass_ProductID[idx2] == product_id) {
                        if (requestPermission(device)) {
                            String str = "";
                            if (device.getInterfaceCount() <= 0)
                                continue;

                            UsbInterface iface = device.getInterface(0);
                            UsbDeviceConnection connection = manager.openDevice(device);
                            connection.claimInterface(iface, true);
                            byte[] buffer = new byte[257];
                            // Sends a vendor request from device to host addressed to the device
                            // (bmRequestType 0xC0), request 0. The reply is turned into text the
                            // same way as in the printer-class branch.
                            int nStatus = connection.controlTransfer(0xC0, 0, 0, 0, buffer, 257, 200);
                            connection.releaseInterface(iface);
                            connection.close();
                            for (int idx3 = 2; idx3 < nStatus; idx3++) {
                                str += (char) buffer[idx3];
                            }

                            HashMap<String, HashMap<String, String>> usbDevicesInfoList = usbDevicesInfoList();
                            int usbDevNumber = USBPort.getUsbDevNumber(device);
                            for (String d : usbDevicesInfoList.keySet()) {
                                HashMap<String, String> data = usbDevicesInfoList.get(d);
                                if (usbDevNumber == Integer.parseInt(data.get(""))) {
                                    if (data.get("serial").length() != 0) {
                                        if (strDeviceID.contains(data.get("serial"))) {
                                            isVendorClass = true;
                                            return device;
                                        }
                                    }
                                }
                            }

                            if (!strDeviceID.startsWith("")) {
                                if (str.contains(strDeviceID)) {
                                    isVendorClass = true;
                                    return device;
                                }
                            }
                            try {
                                HashMap<String, String> deviceinfo = usbDevicesInfoList().get(strDeviceID);
                                if (USBPort.getUsbDevNumber(device) ==
                                        Integer.parseInt(deviceinfo.get(""))) {
                                    isVendorClass = true;
                                    return device;
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            }
        }
        // openPort turns a null result into "Cannot find star micronics printer".
        return null;
    }

    /**
     * Parses the three characters after the last slash of the device name, so /dev/bus/usb/001/007
     * gives 7. Fewer than three characters there throw StringIndexOutOfBoundsException, and
     * non-digits throw NumberFormatException.
     */
    private static int getUsbDevNumber(UsbDevice selectedDevice) {
        int lastForwardSlash = selectedDevice.getDeviceName().lastIndexOf("/") + 1;
        return Integer.parseInt(selectedDevice.getDeviceName().substring(lastForwardSlash, lastForwardSlash + 3));
    }

    /**
     * Compares every pair of serials from sysfs. Empty serials, which readFileContents returns for
     * a missing file, never count, so {"", "", "A1"} gives false while {"A1", "B2", "A1"} gives
     * true.
     */
    private static boolean isDuplicateUSBSerialNumber() {
        HashMap<String, HashMap<String, String>> usbDevInfoList = usbDevicesInfoList();
        ArrayList<String> serialNumbers = new ArrayList<String>();
        for (HashMap<String, String> usbInfo : usbDevInfoList.values()) {
            String serialNumber = usbInfo.get("serial");
            serialNumbers.add(serialNumber);
        }

        // find duplicates
        boolean dupe = false;
        for (int i = 0; i < serialNumbers.size(); i++) {
            if (!serialNumbers.get(i).isEmpty()) {
                for (int j = i + 1; j < serialNumbers.size(); j++) {
                    if (serialNumbers.get(i).equals(serialNumbers.get(j))) {
                        dupe = true;
                    }
                }
            }
        }
        return dupe;
    }

    // Collects the sysfs attributes of every Star Micronics (vendor 0519) USB device
    private static HashMap<String, HashMap<String, String>> usbDevicesInfoList() {
        HashMap<String, HashMap<String, String>> usbDevices = new HashMap<String, HashMap<String, String>>();
        usbDevices.clear();
        // listFiles returns null when the directory cannot be listed, and then the map stays
        // empty.
        File[] files = new File(PATH_SYS_BUS_USB).listFiles();
        if (files == null)    //sysfs not readable: no device info
            return usbDevices;
        for (File file : files) {
            HashMap<String, String> info = new HashMap<String, String>();
            if (!".".equals(file.getName()) && !"..".equals(file.getName())) {
                String path = file.getAbsolutePath() + File.separator;
                // Each attribute is read as trimmed text, and a missing file gives an empty string
                // instead of an error, so every stored entry has all its keys.
                String busnum = readFileContents(path + "busnum");
                String devnum = readFileContents(path + "");
                String idProduct = readFileContents(path + "idProduct");
                String product = readFileContents(path + "product");
                String serial = readFileContents(path + "serial");
                String idVendor = readFileContents(path + "idVendor");
                // A substring test on the hex text of idVendor. Interface directories and other
                // entries without an idVendor file read as empty and are left out.
                if (idVendor.contains("0519")) {
                    String name = file.getName();
                    info.put("busnum", busnum);
                    info.put("", devnum);
                    info.put("serial", serial);
                    info.put("idProduct", idProduct);
                    info.put("idVendor", idVendor);
                    info.put("product", product);
                    info.put("parentPath", path);
                    info.put("", name);
                    // Keyed by the sysfs directory name, which findByDeviceID also accepts as an
                    // identifier.
                    usbDevices.put(name, info);
                }
            }
        }
        return usbDevices;
    }

    /**
     * Resolves the port name to a device, then checks for interface 0 and both endpoints, gets
     * permission, opens the device and claims the interface. Any step that fails throws
     * StarIOPortException. Because of the guard below, calling it again while open does nothing.
     */
    private void openPort() throws StarIOPortException {
        if (selectedDevice != null) {// has already opened.
            return;
        }

        // USB: searches both product tables, and USBVEN: searches only the vendor table.
        if (this.portName.toUpperCase().startsWith("USB:"))
            usbType = USBType.EITHER;
        else if (this.portName.toUpperCase().startsWith("USBVEN:"))
            usbType = USBType.VENDOR;
        else if (this.portName.toUpperCase().startsWith(""))
            usbType = USBType.PRINTER;

        // Runs before any device is touched, so a repeated serial fails every open, whether by
        // number or by identifier.
        if (isDuplicateUSBSerialNumber()) {
            throw new StarIOPortException("USB serial number is duplicated.");
        }

        // When nothing follows the colon, the first matching device is used.
        int nPortNumber = 1;
        String deviceID = "";

        // Examples: USB:2 gives nPortNumber 2. USB:SN:1234 is not all digits, so nPortNumber
        // becomes 0 and deviceID SN:1234. USB:0 also becomes deviceID 0. USB:99999999999 overflows
        // int, so parseInt throws and the number falls back to 1. USB: alone keeps 1.
        int nIndex = portName.indexOf(":");
        if (this.portName.length() > nIndex + 1) {

            String strPortNumber = portName.substring(nIndex + 1);
            try {
                if (IsNumber(strPortNumber))
                    nPortNumber = Integer.parseInt(strPortNumber);
                else
                    nPortNumber = 0;

                if (nPortNumber == 0)
                    deviceID = strPortNumber;
            } catch (NumberFormatException e) {
                nPortNumber = 1;
            }
        }

        // Settings text containing ESCPOS, in any case, selects ESC/POS; anything else selects
        // StarLine.
        if (portSettings.toUpperCase(Locale.US).contains(ESCPOS)) {
            emulation = ESCPOS;
        } else {
            emulation = StarLine;
        }

        // The manager is kept in a field because findByDeviceID, requestPermission and every later
        // hasPermission check use it.
        manager = (UsbManager) permissionContext.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        if (deviceList.isEmpty())    //Could not find reader
            throw new StarIOPortException("Cannot find printer");


        // The keys are copied into an array so the finders can walk them by index. Their order is
        // the HashMap's, and the ordinal numbers depend on that order.
        String deviceNames[] = new String[deviceList.size()];
        Set<String> keySet = deviceList.keySet();
        keySet.toArray(deviceNames);

        // A positive number selects by position and zero selects by identifier; the parsing above
        // never yields a negative number.
        if (nPortNumber > 0) // port type is Number
            selectedDevice = FindByNumber(nPortNumber, deviceNames, deviceList);
        else
            selectedDevice = findByDeviceID(deviceID, deviceNames, deviceList);

        if (selectedDevice == null)
            throw new StarIOPortException("Cannot find star micronics printer");
        if (selectedDevice.getInterfaceCount() == 0)        //Device does not have interface
            throw new StarIOPortException("Cannot find printer");
        isTSP100Model = false;
        for (int i = 0; i < TSP100_ProductID.length; i++) {
            if (TSP100_ProductID[i] == selectedDevice.getProductId()) {
                isTSP100Model = true;
            }
        }

        // Only interface 0 is used. The endpoint loop keeps the last IN and the last OUT endpoint
        // it meets.
        interf = selectedDevice.getInterface(0);
        int endpointCount = interf.getEndpointCount();
        for (int cnt = 0; cnt < endpointCount; cnt++) {
            UsbEndpoint point = interf.getEndpoint(cnt); // Pick the read endpoint and the write endpoint
            if (point.getDirection() == UsbConstants.USB_DIR_IN)
                end_in = point;
            else if (point.getDirection() == UsbConstants.USB_DIR_OUT)
                end_out = point;
        }
        if (end_in == null || end_out == null)
            throw new StarIOPortException("Missing usb endpiont");


        // The result is ignored here and hasPermission below decides. A denial clears
        // selectedDevice so a later call retries from the start.
        requestPermission(selectedDevice);

        if (!manager.hasPermission(selectedDevice)) {
            selectedDevice = null;
            throw new StarIOPortException("Permission denied");
        }

        connection = manager.openDevice(selectedDevice);
        if (connection == null)
            throw new StarIOPortException("unable to connect to printer");

        // Printer-class devices are claimed with force, which detaches a kernel driver bound to
        // the interface; vendor-class devices are claimed without force.
        if (isVendorClass) {
            if (!connection.claimInterface(interf, false))
                throw new StarIOPortException("unable to claim interface");
        } else {
            if (!connection.claimInterface(interf, true))
                throw new StarIOPortException("unable to claim interface");
        }
    }

    /**
     * Reads one ESC/POS status reply, with a second read when the first looks unusable. It caches
     * any ETB block for the checked-block loops and reduces longer replies to a single status
     * byte.
     */
    private StarPrinterStatus readESCPOSStatus() throws StarIOPortException {
        StarPrinterStatus status = new StarPrinterStatus();

        try {
            // Each read comes 100 ms after the caller has written its request; an interrupt only
            // cuts the pause short.
            Thread.sleep(100);
        } catch (InterruptedException e1) {
        }
        status.rawLength = readPort(status.raw, 0, status.raw.length);
        // Replies of 8 bytes or more are copied into the static cache from the first ESC byte to
        // the end, replacing whatever was there.
        if (status.rawLength >= 8) {
            for (int p = 0; p < status.rawLength; p++) {
                if (27 == status.raw[p]) {
                    escposEtbStatusCashLength = status.rawLength - p;
                    escposEtbStatusCash = new byte[escposEtbStatusCashLength];
                    System.arraycopy(status.raw, p, escposEtbStatusCash, 0, escposEtbStatusCashLength);
                    break;
                }
            }
            // For replies longer than 8 bytes, each 8-byte block that starts with ESC is skipped
            // (p+7 plus the loop's p++). The first other byte with both 0x02 and 0x10 set becomes
            // the one-byte status. For example, ESC followed by seven bytes and then 0x16 gives
            // raw[0] = 0x16 and rawLength 1, since 0x16 & 0x12 is 0x12.
            if (status.rawLength > 8) {
                for (int p = 0; p < status.rawLength; p++) {
                    if (27 == status.raw[p]) {
                        p = p + 7;
                    } else if (0x12 == (status.raw[p] & 0x12)) {
                        status.raw[0] = status.raw[p];
                        status.rawLength = 1;
                        break;
                    }
                }
            }
        }
        // A second read replaces the first when bit 0 of raw[0] is set, when nothing was read, or
        // in every case for printer-class devices. Its bytes are cached and reduced by the same
        // rules.
        if (1 == (status.raw[0] & 0x01) || (status.rawLength == 0) || !isVendorClass) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
            }
            status.rawLength = readPort(status.raw, 0, status.raw.length);
            if (status.rawLength >= 8) {
                for (int p = 0; p < status.rawLength; p++) {
                    if (27 == status.raw[p]) {
                        escposEtbStatusCashLength = status.rawLength - p;
                        escposEtbStatusCash = new byte[escposEtbStatusCashLength];
                        System.arraycopy(status.raw, p, escposEtbStatusCash, 0, escposEtbStatusCashLength);
                        break;
                    }
                }
                if (status.rawLength > 8) {
                    for (int p = 0; p < status.rawLength; p++) {
                        if (27 == status.raw[p]) {
                            p = p + 7;
                        } else if (0x12 == (status.raw[p] & 0x12)) {
                            status.raw[0] = status.raw[p];
                            status.rawLength = 1;
                            break;
                        }
                    }
                }
            }
        }

        return status;
    }

    /**
     * Returns the trimmed file text, or an empty string for a missing path, a directory or a read
     * error. Callers therefore never see null.
     */
    private static String readFileContents(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            return "";
        }

        if (file.isDirectory()) {
            // Do nothing
            return "";
        }

        // Reads in 1024-char chunks until end of file. The text is trimmed so the trailing newline
        // of sysfs files does not reach comparisons such as the serial checks.
        StringBuffer sb = new StringBuffer(1000);
        try {
            BufferedReader reader = new BufferedReader(new FileReader(fileName));
            char[] buff = new char[1024];
            int read;
            while ((read = reader.read(buff)) != -1) {
                sb.append(String.valueOf(buff, 0, read));
                buff = new char[1024];
            }
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        String s = sb.toString();

        return (s != null ? s : "").trim();
    }

    /**
     * Returns true at once when permission is already held. Otherwise it shows the system dialog
     * and waits in three stages, then reports hasPermission. Its interrupt exceptions carry the
     * message "Firmware check firmware".
     */
    private boolean requestPermission(UsbDevice device) throws StarIOPortException {
        if (manager.hasPermission(device))
            return true;
        permissionGrantedFinish = false;
        permissionGranted = false;
        // The receiver is registered before the request is sent so the dialog's answer cannot
        // arrive unheard. mUsbReceiver unregisters itself once it sees that answer.
        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(permissionContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        permissionContext.registerReceiver(mUsbReceiver, filter);
        manager.requestPermission(device, mPermissionIntent);
        boolean permission_success = manager.hasPermission(device);
        long permission_start = System.currentTimeMillis();
        // The first wait spins without sleeping until hasPermission turns true or ioTimeout ms
        // have passed.
        while (!permission_success)    //Check if permission dialog returns
        {
            permission_success = manager.hasPermission(device);
            if ((System.currentTimeMillis() - permission_start) > ioTimeout)    //Timeout for permission dialog
                break;
            if (permission_success)    //User accepted permission
                break;
        }
        // The second wait polls every 100 ms for up to another ioTimeout ms, until the receiver
        // has run or permission shows up.
        Calendar waitUntil = Calendar.getInstance();
        waitUntil.add(Calendar.MILLISECOND, ioTimeout);
        while (!permissionGrantedFinish && !manager.hasPermission(device)) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new StarIOPortException("Firmware check firmware");
            }
            if (waitUntil.before(Calendar.getInstance()))
                break;
        }
        // After the broadcast reports a grant, this loop ends only when hasPermission turns true
        // or the sleep is interrupted.
        if (permissionGranted) {
            while (!manager.hasPermission(device))    //Wait until the application actually can access the USB bus
            {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new StarIOPortException("Firmware check firmware");
                }
            }
        }
        return manager.hasPermission(device);
    }

    /**
     * Runs on the broadcast thread and only sets the two flags that requestPermission polls.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A grant counts only when the intent also carries the device; a refusal clears
                // the flag.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (device != null) {
                        permissionGranted = true;
                    }
                } else {
                    permissionGranted = false;
                }
                permissionContext.unregisterReceiver(mUsbReceiver);
            }
            // Set for every broadcast, including other actions, which ends the second wait in
            // requestPermission.
            permissionGrantedFinish = true;
        }
    };

    /**
     * Sends a firmware query and collects reply bytes until Util.doPatternMatch finds a block
     * ending at a newline or NUL. It then splits that block into modelName and firmwareVersion,
     * which getFirmwareInformation reports.
     */
    private void retieveFwInfo() throws StarIOPortException {
        byte[] sendCmd = {};
        try {
            writePort(sendCmd, 0, 5);
        } catch (StarIOPortException e) {
            throw new StarIOPortException(e.getMessage());
        }

        // The wait lasts at least 10000 ms even when ioTimeout is shorter.
        int timeout = ioTimeout > 10000 ? ioTimeout : 10000;
        long startTime = System.currentTimeMillis();
        final int MAX_FWINFO_LENGTH = 128;
        byte[] fwinfo = new byte[MAX_FWINFO_LENGTH];
        byte[] buffer = new byte[MAX_FWINFO_LENGTH];
        int fwinfoIdex = 0;
        byte[] parstedResult = null;
        byte[] search = {};            //目印なし
        byte[] terminator = {'\n', '\0'};    //パース対象範囲の終端
        while (fwinfoIdex < MAX_FWINFO_LENGTH) {
            try {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    throw new StarIOPortException("Interrupt occurred in retieveFwInfo");
                }
                int length = readPort(buffer, 0, MAX_FWINFO_LENGTH);
                byte[] statusBuffer = buffer;
                int statusLength = length;
                // The leading status bytes, whose length Util.CalculatedStatusLength derives from
                // the first byte, are dropped, and only the rest is added to fwinfo.
                int skipLength = Util.CalculatedStatusLength(statusBuffer[0]);
                if (skipLength < statusLength) {
                    // Throws instead of writing past the 128-byte fwinfo buffer.
                    if (MAX_FWINFO_LENGTH < fwinfoIdex + statusLength - skipLength)
                        throw new StarIOPortException("FirmwareInfo data length was too long");
                    System.arraycopy(statusBuffer, skipLength, fwinfo, fwinfoIdex, statusLength - skipLength);
                    fwinfoIdex += statusLength - skipLength;
                }
                byte[] target = null;
                // Matching starts once 6 bytes have collected, on a copy of only the bytes
                // received so far. If 128 bytes fill without a match, the loop ends with
                // parstedResult still null.
                if (6 <= fwinfoIdex) {
                    target = new byte[fwinfoIdex];
                    System.arraycopy(fwinfo, 0, target, 0, target.length);
                    parstedResult = Util.doPatternMatch(target, search, terminator);
                }
                if (null != parstedResult) {
                    break;
                }
                if (System.currentTimeMillis() - startTime > timeout) {
                    throw new TimeoutException("There was no response of the printer within the timeout period.");
                }
            } catch (TimeoutException e) {
                throw new StarIOPortException(e.getMessage());
            } catch (StarIOPortException e) {
                throw new StarIOPortException(e.getMessage());
            }
        }

        if (null == parstedResult) {
            throw new StarIOPortException("Failed to parse model and version");
        }

        // The map is keyed by the names of the Util.PrinterInfo constants; a missing key leaves
        // the field null.
        Map<String, String> result = Util.ParstedModelVersion(parstedResult);
        modelName = result.get(Util.PrinterInfo.MODEL_NAME.toString());
        firmwareVersion = result.get(Util.PrinterInfo.FW_VERSION.toString());
    }


    @Override
    protected void closeNative() throws StarIOPortException {
        // The guard lets close run on a port whose device was found but never opened; interf is
        // released before the connection closes.
        if (connection != null) {
            connection.releaseInterface(interf);
            connection.close();
        }
        // Clearing selectedDevice means the next read, write or status call reopens the device
        // through openPort.
        selectedDevice = null;
        interf = null;
        connection = null;
    }

    /**
     * Reads whatever the IN endpoint delivers within ioTimeout. The size argument only goes into
     * the vendor-class control request, while the bulk read uses the buffer length.
     */
    @Override
    public int readPort(byte[] buffer, int offset, int size) throws StarIOPortException {
        openPort();
        byte[] recvBuffer;
        int recieved;

        byte[] temp = new byte[2];
        // Vendor-class devices are first asked through vendor request 3, with size as the value
        // and a 2-byte reply. Two zero bytes make the method return 0 without a bulk read.
        if (isVendorClass) {
            connection.controlTransfer(0xC0, 0x03, size, 0, temp, 2, ioTimeout);
            if (temp[0] == 0 && temp[1] == 0)
                return 0;
        }

        // With offset 0 the bulk read fills the caller's array directly, and a negative transfer
        // result is reported as 0.
        if (offset == 0) {
            recvBuffer = buffer;
            recieved = connection.bulkTransfer(end_in, recvBuffer, buffer.length, ioTimeout);
            // prevent negative value
            return (recieved >= 0) ? recieved : 0;
        }
        // With a nonzero offset the bytes go through a temporary array. A negative result is
        // returned unchanged and copies nothing.
        recvBuffer = new byte[buffer.length - offset];
        recieved = connection.bulkTransfer(end_in, recvBuffer, recvBuffer.length, ioTimeout);
        for (int i = 0; i < recieved; i++)
            buffer[offset + i] = recvBuffer[i];
        return recieved;
    }

    /**
     * Copies size bytes from offset and sends them in as many bulk transfers as needed. A transfer
     * that sends nothing ends the loop quietly, and an error throws.
     */
    @Override
    public void writePort(byte[] data, int offset, int size) throws StarIOPortException {
        openPort();
        byte[] newData = null;
        byte[] buffer;
        int sent = 0, sending;
        newData = new byte[size];
        for (int i = 0; i < size; i++)
            newData[i] = data[i + offset];
        // bulkTransfer may send fewer bytes than asked, so the loop repeats until the sent count
        // reaches size.
        while (sent < size)        //Ensure that the data was totally sent
        {
            sending = connection.bulkTransfer(end_out, newData, newData.length, ioTimeout);
            if (sending == 0)        //write pipe timeout
                break;
            if (sending < 0)        //Error occurred in connection
                throw new StarIOPortException("unable to claim write");
            sent += sending;
            // After a partial send, newData is rebuilt from the bytes that follow those already
            // sent.
            buffer = new byte[data.length - offset - sent];
            for (int i = 0, len = buffer.length; i < len; i++)
                buffer[i] = data[i + offset + sent];
            newData = buffer;
        }
    }

    /**
     * In StarLine mode it drains pending input, then parses a reply of at least 7 bytes. In
     * ESC/POS mode it sends three status requests and merges their answers into the last result.
     */
    @Override
    public StarPrinterStatus retreiveStatus() throws StarIOPortException {
        openPort();
        StarPrinterStatus status = new StarPrinterStatus();
        int retryCount = 1;
        long startTime;
        if (StarLine == emulation) {
            // Drains up to 100 leftover bytes so an older reply is not parsed as the current
            // status.
            byte[] clearArray = new byte[100];
            readPort(clearArray, 0, 100);
            byte[] writeArray = {};
            status.rawLength = readPort(status.raw, 0, status.raw.length);
            // A reply already waiting is parsed directly; a shorter read makes the method send a
            // request and poll.
            if (status.rawLength >= 7) {
                Util.BuildParsedStatus(status);
            } else {
                writePort(writeArray, 0, 4);
                startTime = System.currentTimeMillis();
                // The first reply of 7 bytes or more after the request is discarded through
                // retryCount, and the next one is parsed. Polling has no pause and gives up with
                // an exception after 3000 ms.
                do {
                    status.rawLength = readPort(status.raw, 0, status.raw.length);
                    if (status.rawLength >= 7) {
                        if (0 != retryCount) {
                            retryCount = 0;
                            continue;
                        }
                        Util.BuildParsedStatus(status);
                        break;
                    }
                    if (3000 < (System.currentTimeMillis() - startTime)) {
                        throw new StarIOPortException("unable to read status");
                    }
                } while (true);
            }
        } else if (ESCPOS == emulation) {
            // The cover reply and the paper reply are each parsed on their own, and only their
            // flags are kept for the final result.
            boolean coverStatusCover = false;
            boolean paperStatusCover = false;
            byte[] statusCover = {};
            byte[] statusCashStatus = {};
            byte[] statusPaperStatus = {};
            statusCover = new byte[]{};
            writePort(statusCover, 0, 9);
            StarPrinterStatus result = readESCPOSStatus();
            if (result.rawLength >= 1) {
                Util.BuildParsedESCPOSStatus(result, "CoverOpen");
                coverStatusCover = result.coverOpen;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
            }
            statusPaperStatus = new byte[]{};
            writePort(statusPaperStatus, 0, 9);
            result = readESCPOSStatus();
            if (result.rawLength >= 1) {
                Util.BuildParsedESCPOSStatus(result, "PaperEmpty");
                paperStatusCover = result.receiptPaperEmpty;
                if (coverStatusCover) {
                    result.coverOpen = true;
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
            }
            statusCashStatus = new byte[]{};
            writePort(statusCashStatus, 0, 9);
            result = readESCPOSStatus();
            if (result.rawLength >= 1) {
                Util.BuildParsedESCPOSStatus(result, "Online/CashDrawer");
                // The flags end up equal to the first two readings. Cover and paper both set gives
                // both true. Cover alone gives only coverOpen. Paper alone gives only
                // receiptPaperEmpty. Neither gives both false. If the third reply is empty, the
                // unparsed result is returned.
                if (coverStatusCover && paperStatusCover) {
                    result.coverOpen = true;
                    result.receiptPaperEmpty = true;

                } else if (coverStatusCover || !paperStatusCover) {
                    if (coverStatusCover && !paperStatusCover) {
                        result.coverOpen = true;
                    } else {
                        result.coverOpen = false;
                    }
                    result.receiptPaperEmpty = false;
                } else {
                    result.coverOpen = false;
                    result.receiptPaperEmpty = true;
                }
            }
            status = result;
        }
        return status;
    }

    /**
     * Checks that the printer is online and, in StarLine mode, that it reports ETB support. It
     * then sends the start commands and waits until the ETB counter shows the expected value, with
     * a timeout of at least 10000 ms. It returns the last status polled.
     */
    @Override
    public StarPrinterStatus beginCheckedBlock() throws StarIOPortException {
        try {
            byte[] globalStatus = new byte[]{};
            byte[] writeArray = null;
            StarPrinterStatus status = retreiveStatus();
            // An offline printer fails before any command is written.
            if (status.offline) {
                throw new StarIOPortException("Printer is offline");
            }
            if (StarLine == emulation) {
                if (!status.etbAvailable) {
                    throw new StarIOPortException("Checked block is not available for this printer");
                }
            }
            globalStatus = new byte[]{};
            writePort(globalStatus, 0, globalStatus.length);
            if (StarLine == emulation) {
                writeArray = new byte[]{};
            } else if (ESCPOS == emulation) {
                writeArray = new byte[]{};
            }
            writePort(writeArray, 0, writeArray.length);
            // Wait for the ETB counter to be reported
            int currentTimeout = ioTimeout > 10000 ? ioTimeout : 10000;
            long startTime = System.currentTimeMillis();
            // StarLine: polls status every 500 ms until etbCounter reaches 1; an offline poll
            // throws.
            if (StarLine == emulation) {
                globalStatus = new byte[]{};
                writePort(globalStatus, 0, 1);
                do {
                    status = retreiveStatus();
                    if (status.offline) {
                        throw new StarIOPortException("Printer is offline");
                    }
                    if (status.etbCounter == 1) {
                        break;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (System.currentTimeMillis() - startTime > currentTimeout) {
                        throw new TimeoutException("There was no response of the printer within the timeout period.");
                    }
                } while (true);
            } else {
                // ESC/POS: each status poll can refill the ETB cache through readESCPOSStatus, and
                // the port is read directly only when the cache is empty.
                globalStatus = new byte[]{};
                byte[] statusBuffer = new byte[64];
                writePort(globalStatus, 0, 6);
                do {
                    status = retreiveStatus();
                    if (status.offline) {
                        throw new StarIOPortException("Printer is offline");
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    int len = 0;
                    byte[] recv;
                    if (escposEtbStatusCash != null) {
                        recv = escposEtbStatusCash;
                        len = escposEtbStatusCashLength;
                    } else {
                        recv = statusBuffer;
                        len = readPort(statusBuffer, 0, statusBuffer.length);
                    }
                    // A CheckETBCounterStatus result of 0 ends the wait, and any other result
                    // sends the request again. The cache is cleared after each check so the same
                    // bytes are never checked twice.
                    if (8 <= len) {
                        int ret = Util.CheckETBCounterStatus(recv);
                        escposEtbStatusCash = null;
                        escposEtbStatusCashLength = 0;
                        if (0 == ret) {
                            break;
                        }
                        writePort(globalStatus, 0, 6);
                    }
                    // The timeout runs from before the first poll, so a printer that keeps
                    // answering with other results still fails after currentTimeout.
                    if (System.currentTimeMillis() - startTime > currentTimeout) {
                        throw new TimeoutException("There was no response of the printer within the timeout period.");
                    }
                    statusBuffer = recv;
                } while (true);
            }
            writeArray = new byte[]{};
            writePort(writeArray, 0, 6);
            return status;
        } catch (TimeoutException e) {
            throw new StarIOPortException(e.getMessage());
        }
    }

    /**
     * Sends the block's end command and waits until the ETB counter shows the block has finished.
     * StarLine waits for etbCounter 2 and ESC/POS for a CheckETBCounterStatus result of 1. It
     * returns the status seen at that point.
     */
    @Override
    public StarPrinterStatus endCheckedBlock() throws StarIOPortException {
        try {
            byte[] writeArray = null;
            byte[] globalStatus = new byte[]{};
            StarPrinterStatus status = null;
            if (StarLine == emulation) {
                // 0x17 is the ASCII ETB byte; the StarLine loop below then waits for etbCounter to
                // reach 2.
                writeArray = new byte[]{0x17};
            } else if (ESCPOS == emulation) {
                writeArray = new byte[]{};
            }
            writePort(writeArray, 0, writeArray.length);
            globalStatus = new byte[]{};
            writePort(globalStatus, 0, 6);
            // Wait for the ETB counter to be reported
            status = null;
            // Uses endCheckedBlockTimeout instead of ioTimeout, with the same 10000 ms floor.
            int currentTimeout = endCheckedBlockTimeout > 10000 ? endCheckedBlockTimeout : 10000;
            long startTime = System.currentTimeMillis();
            status = retreiveStatus();
            // Unlike beginCheckedBlock, an offline StarLine status ends the wait and is returned
            // instead of thrown.
            if (StarLine == emulation) {
                do {
                    StarPrinterStatus clock = retreiveStatus();
                    if (clock.offline) {
                        status = clock;
                        break;
                    }
                    if (clock.etbCounter == 2) {
                        status = clock;
                        break;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (System.currentTimeMillis() - startTime > currentTimeout) {
                        throw new TimeoutException("There was no response of the printer within the timeout period.");
                    }
                } while (true);
            } else {
                globalStatus = new byte[]{};
                byte[] statusBuffer = new byte[64];
                writePort(globalStatus, 0, 6);
                do {
                    StarPrinterStatus clock = retreiveStatus();
                    if (clock.offline) {
                        throw new StarIOPortException("Printer is offline");
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    int len = 0;
                    byte[] recv;
                    if (escposEtbStatusCash != null) {
                        recv = escposEtbStatusCash;
                        len = escposEtbStatusCashLength;
                    } else {
                        recv = statusBuffer;
                        len = readPort(statusBuffer, 0, statusBuffer.length);
                    }
                    if (8 <= len) {
                        int ret = Util.CheckETBCounterStatus(recv);
                        escposEtbStatusCash = null;
                        escposEtbStatusCashLength = 0;
                        // Result 1 ends the wait here, where beginCheckedBlock waits for 0.
                        if (1 == ret) {
                            status = clock;
                            break;
                        }
                        writePort(globalStatus, 0, 6);
                    }
                    if (System.currentTimeMillis() - startTime > currentTimeout) {
                        throw new TimeoutException("There was no response of the printer within the timeout period.");
                    }
                    statusBuffer = recv;
                } while (true);
            }
            return status;
        } catch (TimeoutException e) {
            throw new StarIOPortException(e.getMessage());
        } catch (StarIOPortException e) {
            throw new StarIOPortException("can not write to printer");
        }
    }

    /**
     * Fails when the printer reports offline. Otherwise it returns ModelName and FirmwareVersion,
     * which are empty for product IDs in TSP100_ProductID and come from retieveFwInfo for the
     * rest.
     */
    @Override
    public Map<String, String> getFirmwareInformation() throws StarIOPortException {
        StarPrinterStatus status = retreiveStatus();
        if (status.offline) {
            throw new StarIOPortException("printer is offline.");
        }
        Map<String, String> firmwareInfo = new HashMap<String, String>();
        // isTSP100Model is static, so the answer follows the device most recently opened by any
        // instance.
        if (isTSP100Model) {
            modelName = "";
            firmwareVersion = "";
        } else {
            retieveFwInfo();
        }
        firmwareInfo.put("ModelName", modelName);
        firmwareInfo.put("FirmwareVersion", firmwareVersion);
        return firmwareInfo;
    }

    /**
     * Affects only later endCheckedBlock calls, and values under 10000 still wait 10000 ms.
     */
    @Override
    public void setEndCheckedBlockTimeoutMillis(int millis) {
        endCheckedBlockTimeout = millis;
    }

    /**
     * Always throws, whatever device is connected.
     */
    @Override
    public Map<String, Boolean> getDipSwitchInformation() throws StarIOPortException {
        throw new StarIOPortException("This model is not supported this method.");
    }
}
