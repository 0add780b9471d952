/*
 * Keeps one shared registry of Bluetooth LE printers and DK-AirCash drawers keyed by port name,
 * and turns their advertisements into damped signal readings that pick the closest device.
 * Settings enter through the add methods or deserializeSetting and leave as JSON bytes from
 * serializedSettings. startScan starts an LE scan whose matching packets reach onLeScan, which
 * keeps a per-MAC reading window, counts readings above each device's threshold and notifies the
 * callback set by setCallback. A background task started with the scan reports devices that fall
 * silent until stopScan ends the session. calibrateActionArea runs its own short scans to measure
 * one device.
 */
package com.starmicronics.stario;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class StarProxiPRNTManager {
    /**
     * Keys of each per-port setting map; the same strings name the fields of the JSON written by
     * serializedSettings and read by deserializeSetting, so renaming one breaks settings stored
     * earlier.
     */
    public final static String KEY_STAR_NICKNAME      = "Nick Name";
    public final static String KEY_STAR_MACADDRESS    = "MAC Address";
    public final static String KEY_STAR_DEVICETYPE    = "Device Type";
    public final static String KEY_STAR_WITHDRAWER    = "With Drawer";
    public final static String KEY_STAR_THRESHOLDRSSI = "Threshold RSSI";
    public final static String KEY_STAR_PORTSETTIGS   = "Port Settings";
    /**
     * Values stored under KEY_STAR_DEVICETYPE; onLeScan compares against them to decide whether a
     * device updates closestPrinter or closestCashDrawer.
     */
    private final static String DEVICE_TYPE_PRINTER     = "Printer";
    private final static String DEVICE_TYPE_DK_AIRCASH  = "DK-AirCash";

    /**
     * Keys of the per-MAC maps kept in rawRSSI, filterthreshold and rssiDataforupdateStatus; none
     * of them is ever serialized.
     */
    private final static String KEY_STOCK_RSSI = "Stock";
    private final static String KEY_RSSI = "RSSI";
    private final static String KEY_COUNT = "Count";
    private final static String KEY_DATE = "Date";
    private final static String KEY_FOUND_PORTNAME = "found Port Name";
    private final static String KEY_LAST_MAX_RSSI = "Last Max RSSI";
    private final static String KEY_FIRST3STOCKS = "First 3 Stocks";
    /**
     * Static lock held by startScan, stopScan, calibrateActionArea and the power-status task; it
     * keeps scanStart and the choice to launch the task consistent, and calibrateActionArea holds
     * it for its whole run of about 4.5 seconds (15 rounds of 300 ms).
     */
    private static final Object LOCK_CALLBACK = new Object();
    /**
     * Window size: the number of recent readings per device whose maximum is taken as the signal
     * level, and also how many large jumps in a row are needed before the damped value follows. It
     * is static, so startScan(int) changes it for every device, and each stock array is sized
     * STOCK_NUMBER + 1.
     */
    private static int STOCK_NUMBER = 7;
    /**
     * Scratch flag reloaded from each device's KEY_FIRST3STOCKS entry before it is read, so its
     * static scope carries nothing between devices; true during a device's first readings after
     * its window first fills.
     */
    private static boolean first3stocks = false;
    /**
     * Registered settings, port name to setting map; MAC addresses are unique across entries added
     * through the add methods.
     */
    private HashMap<String, HashMap<String, Object>> arraySettings;
    /**
     * Smoothing state per MAC address from scans: the stock window, the damped reading under
     * KEY_RSSI and the count of pending jumps.
     */
    private HashMap<String, HashMap<String, Object>> rawRSSI;
    /**
     * Last damped reading and time per MAC, filled once a device's window is full; the
     * power-status task reads it to report devices not heard for 5 seconds, and stopScan empties
     * it.
     */
    private HashMap<String, HashMap<String, Object>> rssiDataforupdateStatus;
    /**
     * Per-MAC count of consecutive damped readings above the device's threshold.
     */
    private HashMap<String, HashMap<String, Object>> filterthreshold;
    private BluetoothAdapter m_BluetoothAdapter = null;
    private Object rssiLock = new Object();
    private Object settingsLock = new Object();
    private StarProxiPRNTManagerCallback callback = null;
    /**
     * Port name of the last printer whose reading stayed above its threshold for three counted
     * readings; empty until then, and not reset by stopScan.
     */
    private String closestPrinter = "";
    private String closestCashDrawer = "";
    /**
     * True from a successful startLeScan in startScan until stopScan; it makes a second startScan
     * or calibrateActionArea fail and tells the power-status task when to exit.
     */
    private boolean scanStart = false;
    /**
     * True when no power-status task has been launched for the current scan; startScan clears it
     * when it launches one and stopScan sets it again.
     */
    private boolean ischeckBLEPowerStatus = true;
    /**
     * Latest damped reading of the address under calibration, written by onLeScan and reset before
     * each calibration round.
     */
    private int rssiForActionArea = 0;
    private String bleMacAddressForActionArea = "";

    /**
     * getDefaultAdapter returns null on hardware without Bluetooth; startScan checks for that
     * before scanning.
     */
    private StarProxiPRNTManager() {
        m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        arraySettings = new HashMap<String, HashMap<String, Object>>();
        rawRSSI = new HashMap<String, HashMap<String, Object>>();
        rssiDataforupdateStatus = new HashMap<String, HashMap<String, Object>>();
        filterthreshold = new HashMap<String, HashMap<String, Object>>();
    }

    /**
     * Linear search of the settings for an exact, case-sensitive MAC match; returns the first
     * matching port name, or null when the address is not registered, which onLeScan passes on as
     * an unregistered device.
     */
    private String searchPortNameByMacAddress(String macAddress) {
        synchronized (settingsLock) {
            for (String portName : arraySettings.keySet()) {
                String settingMacAddress = (String)arraySettings.get(portName).get(KEY_STAR_MACADDRESS);
                if (macAddress.equals(settingMacAddress)) {
                    String portname = portName;
                    return portname;
                }
            }
        }

        return null;
    }

    // Supported Android 4.3 or later. Bluetooth Low Energy Protocol is only available on Android 4.3 or later.
    public static StarProxiPRNTManager getSharedManager() throws StarIOPortException {
        if (Build.VERSION.SDK_INT < 18) {
            throw new StarIOPortException("This device can not use this method, need to be supported Bluetooth Low Energy.");
        }

        // The SDK check runs before the holder class is touched, so on older systems no instance
        // is ever created.
        return StarProxiPRNTManagerHolder.sharedManager;
    }

    /**
     * Registers a cash drawer. All checks run under settingsLock before anything is stored, so a
     * thrown exception leaves the settings unchanged. Example: adding a port whose MAC already
     * belongs to a printer port fails with the duplicate-address message.
     */
    public void addSettingForDKAirCashPortName(String portName, String portSetting, String macAddress, int defaultThresholdRSSI, String nickName) throws StarIOPortException {
        synchronized (settingsLock) {
            if (portName == null || macAddress == null) {
                throw new StarIOPortException("The specified portName or macAddress is null.");
            }

            if (arraySettings.containsKey(portName)) {
                throw new StarIOPortException("The specified portName is already exists.");
            }

            // Duplicate addresses are found by exact string comparison, so the same address in
            // different letter case is accepted as distinct.
            for (String tempPortname : arraySettings.keySet()) {
                if (macAddress.equals(arraySettings.get(tempPortname).get(KEY_STAR_MACADDRESS))) {
                    throw new StarIOPortException("The specified macAddress is already exists.");
                }
            }

            HashMap<String, Object> deviceSetting = new HashMap<String, Object>();
            deviceSetting.put(KEY_STAR_DEVICETYPE, DEVICE_TYPE_DK_AIRCASH);
            // A DK-AirCash entry is always stored with a drawer, whatever the caller wants.
            deviceSetting.put(KEY_STAR_WITHDRAWER, true);
            deviceSetting.put(KEY_STAR_MACADDRESS, macAddress);
            deviceSetting.put(KEY_STAR_NICKNAME, nickName);
            // Without port settings the key is left out altogether, and serializedSettings then
            // writes no such field.
            if (portSetting != null) {
                deviceSetting.put(KEY_STAR_PORTSETTIGS, portSetting);
            }
            // Stored boxed as Integer; onLeScan and serializedSettings cast it back, and a damped
            // reading must be strictly greater than it to count.
            deviceSetting.put(KEY_STAR_THRESHOLDRSSI, defaultThresholdRSSI);

            arraySettings.put(portName, deviceSetting);
        }
    }

    /**
     * Registers a printer with the same checks and layout as addSettingForDKAirCashPortName,
     * except that the device type is Printer and the drawer flag comes from the caller.
     */
    public void addSettingForPrinterPortName(String portName, String portSetting, boolean withDrawer, String macAddress, int defaultThresholdRSSI, String nickName) throws StarIOPortException {
        synchronized (settingsLock) {
            if (portName == null || macAddress == null) {
                throw new StarIOPortException("portName or macAddress is null.");
            }

            if (arraySettings.containsKey(portName)) {
                throw new StarIOPortException("portName is already exists.");
            }

            for (String tmpPortname : arraySettings.keySet()) {
                if (macAddress.equals(arraySettings.get(tmpPortname).get(KEY_STAR_MACADDRESS))) {
                    throw new StarIOPortException("The specified macAddress is already exists.");
                }
            }

            HashMap<String, Object> deviceSetting = new HashMap<String, Object>();
            deviceSetting.put(KEY_STAR_DEVICETYPE, DEVICE_TYPE_PRINTER);
            deviceSetting.put(KEY_STAR_WITHDRAWER, withDrawer);
            deviceSetting.put(KEY_STAR_MACADDRESS, macAddress);
            deviceSetting.put(KEY_STAR_NICKNAME, nickName);
            if (portSetting != null) {
                deviceSetting.put(KEY_STAR_PORTSETTIGS, portSetting);
            }
            deviceSetting.put(KEY_STAR_THRESHOLDRSSI, defaultThresholdRSSI);

            arraySettings.put(portName, deviceSetting);
        }
    }

    /**
     * Measures a reference level for one address with 15 scans of 300 ms, skips the first 5 rounds
     * and returns the second-highest reading of the other 10, so one spike cannot set the result.
     * Readings come from rssiForActionArea, which onLeScan only writes when a callback is set, the
     * device has already stocked STOCK_NUMBER readings and the advertisement did not return early
     * during a threshold count.
     */
    public int calibrateActionArea(String bleMacAddressForActionArea) throws StarIOPortException {
        // Check Supported Android 4.3 or later. Bluetooth Low Energy Protocol is only available on Android 4.3 or later.
        if (Build.VERSION.SDK_INT < 18) {
            throw new StarIOPortException("This device can not use this method, need to be supported Bluetooth Low Energy.");
        }

        // Only the colon-separated six-pair form is accepted, in either letter case; onLeScan then
        // matches it case-insensitively.
        Pattern p = Pattern.compile("^[0-9A-Fa-f]{2}:[0-9A-Fa-f]{2}:[0-9A-Fa-f]{2}:[0-9A-Fa-f]{2}:[0-9A-Fa-f]{2}:[0-9A-Fa-f]{2}$");
        Matcher m = p.matcher(bleMacAddressForActionArea);

        if (!m.matches()) {
            throw new StarIOPortException("Address doesn't exist or is not accessible. For example, address is '00:11:22:AA:BB:CC'.");
        }
        int scanTimes = 0;
        int maxPeekRSSI    = Integer.MIN_VALUE; // lowest possible integer value
        int secondPeekRSSI = Integer.MIN_VALUE; // lowest possible integer value

        // Held for the whole calibration, so startScan, stopScan and the power-status task wait
        // until it ends; scanStart stays false meanwhile.
        synchronized (LOCK_CALLBACK) {
            if (!scanStart) {
                // Stays set after calibration, so onLeScan keeps updating rssiForActionArea during
                // later scans.
                this.bleMacAddressForActionArea = bleMacAddressForActionArea;
                while (scanTimes < 15) {
                    // Reset before each round so a round with no matching advertisement shows as
                    // MIN_VALUE and is never taken as a peak.
                    this.rssiForActionArea = Integer.MIN_VALUE; // lowest possible integer value
                    m_BluetoothAdapter.startLeScan(m_LeScanCallback);
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException ex) {
                    }
                    m_BluetoothAdapter.stopLeScan(m_LeScanCallback);

                    // Example for counted rounds reading -60, -55, -58: the maximum becomes -60,
                    // then -55 with second -60, then -58 replaces the second, so -58 is returned.
                    if (scanTimes > 4) { // Don't use first 5 times
                        // Is new peek ?
                        if (this.rssiForActionArea > maxPeekRSSI) {
                            secondPeekRSSI = maxPeekRSSI;
                            maxPeekRSSI = this.rssiForActionArea;
                        } else if (this.rssiForActionArea > secondPeekRSSI) {
                            secondPeekRSSI = this.rssiForActionArea;
                        }
                    }

                    scanTimes++; // Number of time
                }
            } else {
                // duplicate execution rejected because the instance is scanning till now.
                secondPeekRSSI = -2147483647;
            }
        }

        // MIN_VALUE means fewer than two counted rounds saw the device; MIN_VALUE + 1 is the
        // marker set when a scan was already running.
        if (secondPeekRSSI == Integer.MIN_VALUE) {
            // device not found.
            throw new StarIOPortException("Couldn't find device.");
        } else if (secondPeekRSSI == -2147483647) {
            throw new StarIOPortException("A duplicate execution reuest with 'startScan' was found.");
        }

        return secondPeekRSSI;
    }

    /**
     * Merges settings from bytes made by serializedSettings, decoded with the platform default
     * charset just as getBytes wrote them. Unlike the add methods it does not check for duplicate
     * MAC addresses.
     */
    public boolean deserializeSetting(byte[] settignsByteArray) throws StarIOPortException {
        if (settignsByteArray == null) {
            throw new StarIOPortException("The specified settingsByteArray is null.");
        }

        String settingsStringValue = new String(settignsByteArray);

        try {
            // Bytes that are not a JSON object fail here and return false with nothing stored.
            JSONObject object = new JSONObject(settingsStringValue);
            Iterator<String> it = object.keys();
            while (it.hasNext()) {
                String portName = it.next();

                // Every field but the port settings must be present with the right type. The first bad entry stops the
                // loop and returns false, and entries read before it stay stored. Entries are
                // merged, so an existing port name is overwritten.
                try {
                    JSONObject jsonObject = object.getJSONObject(portName);
                    String deviceType = jsonObject.getString(KEY_STAR_DEVICETYPE);
                    Boolean withDrawer = jsonObject.getBoolean(KEY_STAR_WITHDRAWER);
                    String nickName = jsonObject.getString(KEY_STAR_NICKNAME);
                    Integer thresholdRSSI = jsonObject.getInt(KEY_STAR_THRESHOLDRSSI);
                    // isNull is true both for a missing key and for an explicit null, so an entry
                    // written without port settings reads back as null; the key is then stored
                    // with a null value instead of being left out.
                    String portSetting = jsonObject.isNull(KEY_STAR_PORTSETTIGS) ? null : jsonObject.getString(KEY_STAR_PORTSETTIGS);
                    String macAddress = jsonObject.getString(KEY_STAR_MACADDRESS);

                    HashMap<String, Object> tempSettings = new HashMap<String, Object>();
                    tempSettings.put(KEY_STAR_DEVICETYPE, deviceType);
                    tempSettings.put(KEY_STAR_WITHDRAWER, withDrawer);
                    tempSettings.put(KEY_STAR_NICKNAME, nickName);
                    tempSettings.put(KEY_STAR_THRESHOLDRSSI, thresholdRSSI);
                    tempSettings.put(KEY_STAR_PORTSETTIGS, portSetting);
                    tempSettings.put(KEY_STAR_MACADDRESS, macAddress);

                    // Each entry takes the lock on its own, so another thread can see part of a
                    // batch applied.
                    synchronized (settingsLock) {
                        arraySettings.put(portName, tempSettings);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Returns the internal map itself, not a copy; the lock only covers reading the reference, so
     * callers change or iterate the result outside settingsLock.
     */
    public HashMap<String, HashMap<String, Object>> getAllSettings() throws StarIOPortException {
        HashMap<String, HashMap<String, Object>> tempHashMap = null;

        synchronized (settingsLock) {
            tempHashMap = arraySettings;
        }

        return tempHashMap;
    }

    public StarProxiPRNTManagerCallback getCallback() {
        return callback;
    }

    /**
     * Last cash drawer port that passed the three-reading threshold check, or empty if none has
     * yet.
     */
    public String getClosestCashDrawer() {
        return this.closestCashDrawer;
    }

    public String getClosestPrinter() {
        return this.closestPrinter;
    }

    /**
     * Returns the damped reading stored for the port's MAC address: the value last passed to the
     * callbacks once the window is full, or the running maximum while it is still filling. Both
     * lookups assume entries exist; an unknown port name, or a device not heard since registration
     * or since a window size change, leaves a null map and throws NullPointerException.
     */
    public int getRSSI(String portName) throws StarIOPortException {
        // Check Supported Android 4.3 or later. Bluetooth Low Energy Protocol is only available on Android 4.3 or later.
        if (Build.VERSION.SDK_INT < 18) {
            throw new StarIOPortException("This device can not use this method, need to be supported Bluetooth Low Energy.");
        }

        int lastMaxRssi;

        String macAddress;
        synchronized (settingsLock) {
            macAddress = (String)arraySettings.get(portName).get(KEY_STAR_MACADDRESS);
        }

        synchronized (rssiLock) {
            HashMap<String, Object> deviceStatus = rawRSSI.get(macAddress);
            lastMaxRssi = (Integer)deviceStatus.get(KEY_RSSI);
        }

        return lastMaxRssi;
    }

    /**
     * Returns the live setting map for the port, or null when the port is not registered; changes
     * made to it alter the stored settings.
     */
    public HashMap<String, Object> getSettings(String portName) throws StarIOPortException {
        // Check Supported Android 4.3 or later. Bluetooth Low Energy Protocol is only available on Android 4.3 or later.
        if (Build.VERSION.SDK_INT < 18) {
            throw new StarIOPortException("This device can not use this method, need to be supported Bluetooth Low Energy.");
        }

        if (portName == null) {
            throw new StarIOPortException("The inputed portName is null.");
        }

        HashMap<String, Object> settingsInfo = null;

        synchronized (settingsLock) {
            settingsInfo = arraySettings.get(portName);
        }
        return settingsInfo;
    }

    /**
     * Removes the port and its smoothing state, so a later re-registration starts a fresh window;
     * its filterthreshold and rssiDataforupdateStatus entries are kept.
     */
    public void removeSettingsWithPortName(String portName) throws StarIOPortException {
        synchronized (settingsLock) {
            if (portName == null) {
                throw new StarIOPortException("The specified portName is null.");
            }

            if (!arraySettings.containsKey(portName)) {
                throw new StarIOPortException("The settings of specified portName is not exists.");
            }

            String removetargetMacAddress = (String)arraySettings.get(portName).get(KEY_STAR_MACADDRESS);

            arraySettings.remove(portName);

            if (rawRSSI.containsKey(removetargetMacAddress)) {
                rawRSSI.remove(removetargetMacAddress);
            }
        }
    }

    /**
     * Writes every registered port as a JSON object keyed by port name, encoded with the platform
     * default charset, for deserializeSetting to read back. An entry whose fields cannot be put is
     * skipped after its stack trace is printed, and the rest are still written.
     */
    public byte[] serializedSettings() {
        JSONObject jsonObject = new JSONObject();

        for (String portName : arraySettings.keySet()) {
            JSONObject portSettings = new JSONObject();

            String deviceType = (String)arraySettings.get(portName).get(KEY_STAR_DEVICETYPE);
            // The unboxing casts expect the types the add methods and deserializeSetting store:
            // Boolean, Integer and Strings.
            boolean withDrawer = (Boolean)arraySettings.get(portName).get(KEY_STAR_WITHDRAWER);
            String nickName = (String)arraySettings.get(portName).get(KEY_STAR_NICKNAME);
            int thresholdRSSI = (Integer)arraySettings.get(portName).get(KEY_STAR_THRESHOLDRSSI);
            String portSetting = (String)arraySettings.get(portName).get(KEY_STAR_PORTSETTIGS);
            String macAddress = (String)arraySettings.get(portName).get(KEY_STAR_MACADDRESS);

            try {
                portSettings.put(KEY_STAR_DEVICETYPE, deviceType);
                portSettings.put(KEY_STAR_WITHDRAWER, withDrawer);
                portSettings.put(KEY_STAR_NICKNAME, nickName);
                portSettings.put(KEY_STAR_THRESHOLDRSSI, thresholdRSSI);
                // org.json removes the key when the value is null, so a port without port settings
                // has no such field in the output.
                portSettings.put(KEY_STAR_PORTSETTIGS, portSetting);
                portSettings.put(KEY_STAR_MACADDRESS, macAddress);

                jsonObject.put(portName, portSettings);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject.toString().getBytes();
    }

    /**
     * onLeScan drops every advertisement while this is null, so no readings are gathered and
     * calibrateActionArea finds nothing until a callback is set.
     */
    public void setCallback(StarProxiPRNTManagerCallback delegate) {
        callback = delegate;
    }

    /**
     * Starts a continuous LE scan and, once per scan session, the power-status task. Returns false
     * without error when the adapter is null or startLeScan refuses, leaving scanStart false so a
     * retry is possible; a call while a scan runs throws, while a running calibration makes it
     * wait on LOCK_CALLBACK instead.
     */
    public boolean startScan() throws StarIOPortException {
        // Check Supported Android 4.3 or later. Bluetooth Low Energy Protocol is only available on Android 4.3 or later.
        if (Build.VERSION.SDK_INT < 18) {
            throw new StarIOPortException("This device can not use this method, need to be supported Bluetooth Low Energy.");
        }

        boolean duplicatedFlg = false;
        boolean result = false;

        synchronized (LOCK_CALLBACK) {
            if (!scanStart) {
                if (m_BluetoothAdapter != null) {
                    result = m_BluetoothAdapter.startLeScan(m_LeScanCallback);
                    if (result) {
                        scanStart = true;
                        if (ischeckBLEPowerStatus) {
                            ischeckBLEPowerStatus = false;
                            new checkBLEPowerStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            } else {
                // duplicate execution rejected because the instance is scanning till now.
                duplicatedFlg = true;
            }
        }

        if (duplicatedFlg) {
            throw new StarIOPortException("A duplicate execution reuest with 'startScan' or 'calibrateActionArea' was found.");
        }

        return  result;
    }

    /**
     * Same as startScan() but first sets the window size. Example: startScan(3) after readings
     * were gathered with 7 clears every device's smoothing state, which then rebuilds from each
     * device's next advertisement.
     */
    public boolean startScan(int averageNumber) throws StarIOPortException {
        // Check Supported Android 4.3 or later. Bluetooth Low Energy Protocol is only available on Android 4.3 or later.
        if (Build.VERSION.SDK_INT < 18) {
            throw new StarIOPortException("This device can not use this method, need to be supported Bluetooth Low Energy.");
        }

        // Check the range of average number.
        if (averageNumber <= 0) {
            throw new StarIOPortException("Argument is invalid range value.");
        }

        boolean duplicatedFlg = false;
        boolean result = false;

        synchronized (LOCK_CALLBACK) {
            if (!scanStart) {
                if (m_BluetoothAdapter != null) {
                    // Set averageNumber that used inside the scan callback.
                    if (StarProxiPRNTManager.STOCK_NUMBER != averageNumber) {
                        synchronized (rssiLock) {
                            rawRSSI.clear();
                        }
                    }
                    StarProxiPRNTManager.STOCK_NUMBER = averageNumber;

                    result = m_BluetoothAdapter.startLeScan(m_LeScanCallback);
                    if (result) {
                        scanStart = true;
                        if (ischeckBLEPowerStatus) {
                            ischeckBLEPowerStatus = false;
                            new checkBLEPowerStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            } else {
                // duplicate execution rejected because the instance is scanning till now.
                duplicatedFlg = true;
            }
        }

        if (duplicatedFlg) {
            throw new StarIOPortException("A duplicate execution reuest with 'startScan' or 'calibrateActionArea' was found.");
        }

        return  result;
    }

    /**
     * Ends scanning; the power-status task exits when it next finds scanStart false, and the next
     * startScan may launch a new one.
     */
    public void stopScan() throws StarIOPortException {
        // Check Supported Android 4.3 or later. Bluetooth Low Energy Protocol is only available on Android 4.3 or later.
        if (Build.VERSION.SDK_INT < 18) {
            throw new StarIOPortException("This device can not use this method, need to be supported Bluetooth Low Energy.");
        }

        synchronized (LOCK_CALLBACK) {
            ischeckBLEPowerStatus = true;

            // Clearing the sighting times first means the task, once it gets the lock, reports no
            // device from the ended session.
            rssiDataforupdateStatus.clear();

            m_BluetoothAdapter.stopLeScan(m_LeScanCallback);

            // The pause is taken while the lock is still held and scanStart is still true, so a
            // waiting startScan or calibrateActionArea cannot begin during it.
            SystemClock.sleep(100);

            scanStart = false;
        }
    }

    /** Bluetooth Low Energy BLE Callback Method */
    private BluetoothAdapter.LeScanCallback m_LeScanCallback = new BluetoothAdapter.LeScanCallback() {
        // Compared byte for byte, in this order, with bytes 5 to 20 of each scan record; any
        // difference drops the advertisement.
        private final byte serviceUUID[] = {(byte)0xDF, (byte)0xCA, (byte)0x71, (byte)0x99, (byte)0x70, (byte)0x9E, (byte)0xE0, (byte)0x98, (byte)0x0C, (byte)0x44, (byte)0x43, (byte)0x3F, (byte)0x06, (byte)0xD9, (byte)0x37, (byte)0x4F};

        // Called by the adapter for each advertisement seen during a scan. Matching packets pass
        // through a per-MAC filter under rssiLock: the first STOCK_NUMBER - 1 readings only fill
        // the window, and later ones produce a damped reading, a threshold check and, unless the
        // method returns early, onPortDiscovered with that damped value.
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Without a callback nothing is recorded, not even smoothing state.
            if (callback == null) { // no callback set
                return;
            }

            String macAddress = device.getAddress();
            // Never reassigned, so onPortDiscovered always reports the desktop printer type,
            // whatever the registered type is.
            StarProxiPRNTManagerCallback.StarDeviceType deviceType = StarProxiPRNTManagerCallback.StarDeviceType.StarDeviceTypeDesktopPrinter;
			
            // Check ServiceUUID.
            if (scanRecord[3] != 0x11 || scanRecord[4] != 0x07){
                return;
            }

            // Bytes 3 and 4 must hold the two fixed values checked above and bytes 5 to 20 the 16
            // bytes of serviceUUID; other advertisers return here before any state changes.
            for(int i = 0; i < 16; i++) {
                if (scanRecord[5 + i] != serviceUUID[i]) {
                    return;
                }
            }

            // Looked up before rssiLock is taken; null for an unregistered address, which is still
            // filtered and passed to onPortDiscovered but skips the threshold check.
            String portName = searchPortNameByMacAddress(macAddress);

            synchronized (rssiLock){
                // RSSI Filter
                HashMap<String, Object> rssidata = new HashMap<String, Object>();
                // Fresh maps are built on every call and replace the stored ones whole; only the
                // stock array is reused between calls.
                HashMap<String, Object> filterthresholddata = new HashMap<String, Object>();

                // An empty rawRSSI takes the else branch far below, which seeds the device just as
                // the unknown-device case here does.
                if (rawRSSI.size() != 0) {
                    // find device if exist or not.
                    HashMap<String, Object> deviceStatus = rawRSSI.get(macAddress);

                    if (deviceStatus == null) { // device is not exists.
                        rssidata.put(KEY_RSSI, rssi);
                        rssidata.put(KEY_DATE, new Date());
                        // stock[0] holds how many readings are stocked and stock[1..STOCK_NUMBER]
                        // the readings themselves.
                        int stock[] = new int[StarProxiPRNTManager.STOCK_NUMBER + 1];
                        stock[0] = 1;
                        stock[1] = rssi;
                        rssidata.put(KEY_STOCK_RSSI, stock);
                        rssidata.put(KEY_LAST_MAX_RSSI, rssi);
                        rssidata.put(KEY_COUNT, 0);
                        rssidata.put(KEY_FOUND_PORTNAME, portName);
                        rawRSSI.put(macAddress, rssidata);

                        filterthresholddata.put(KEY_COUNT, 0);
                        filterthresholddata.put(KEY_FOUND_PORTNAME, portName);
                        filterthreshold.put(macAddress, filterthresholddata);

                        // A first reading never reaches the callback.
                        return;
                    } else { // device is already exists.
                        int stock[] = (int[])deviceStatus.get(KEY_STOCK_RSSI);
                        int stockNum = stock[0];
                        stockNum++;

                        // Filling phase. Example with STOCK_NUMBER 7: readings 2 to 6 land in
                        // stock[2..6], the stored reading is the maximum so far, and the method
                        // returns without a callback; the 7th reading goes to the branch below.
                        if (stockNum < StarProxiPRNTManager.STOCK_NUMBER) {
                            stock[stockNum] = rssi;

                            int max = stock[1];

                            for (int i = 2; i <= stockNum; i++){
                                if (max < stock[i]) {
                                    max = stock[i];
                                }
                            }

                            stock[0] = stockNum;
                            rssidata.put(KEY_RSSI, max);
                            rssidata.put(KEY_DATE, new Date());
                            rssidata.put(KEY_STOCK_RSSI, stock);
                            rssidata.put(KEY_LAST_MAX_RSSI, max);
                            rssidata.put(KEY_COUNT, 0);
                            rssidata.put(KEY_FOUND_PORTNAME, portName);
                            rawRSSI.put(macAddress, rssidata);

                            return;
                        } else {
                            // The flag is restored from this device's own state because the field
                            // is shared by all devices.
                            first3stocks = Boolean.TRUE.equals(deviceStatus.get(KEY_FIRST3STOCKS));
                            // stockNum runs from STOCK_NUMBER up to 2 * STOCK_NUMBER and is then
                            // folded back, so stockNum - STOCK_NUMBER walks slots 1 to
                            // STOCK_NUMBER in turn, replacing the oldest reading. Example with 7:
                            // stockNum 8 writes stock[1], 14 writes stock[7], and the next reading
                            // is 8 again.
                            if (stockNum == StarProxiPRNTManager.STOCK_NUMBER) {
                                first3stocks = true;
                                stock[stockNum] = rssi;
                            } else if (StarProxiPRNTManager.STOCK_NUMBER < stockNum) {
                                // Ring buffer: overwrite the oldest stocked RSSI.
                                stock[stockNum - StarProxiPRNTManager.STOCK_NUMBER] = rssi;
                            }

                            // The window maximum is the level before damping; a single weak packet
                            // cannot pull it down while a stronger one stays in the window.
                            int max = stock[1];

                            for (int i = 2; i <= StarProxiPRNTManager.STOCK_NUMBER; i++){
                                if (max < stock[i]) {
                                    max = stock[i];
                                }
                            }

                            int lastmax = rssi;
                            int count = 0;

                            // Warm-up: the reading that fills the window and the next two take the
                            // maximum directly. With 7: stockNum 7 sets the flag, 8 keeps it, 9
                            // (STOCK_NUMBER + 2) clears it, and damping starts at 10.
                            if (stockNum == StarProxiPRNTManager.STOCK_NUMBER  || first3stocks) {
                                if (stockNum == StarProxiPRNTManager.STOCK_NUMBER + 2){
                                    first3stocks = false;
                                }

                                lastmax = max;
                                count = 0;
                            } else if (StarProxiPRNTManager.STOCK_NUMBER < stockNum) {
                                lastmax = (Integer)deviceStatus.get(KEY_RSSI);

                                int gap = max - lastmax;
                                // Example with 7 and last value -60: a maximum of -55 is held back
                                // as -60 for six readings with counts 1 to 6, and the 7th makes
                                // the count 7 and reports -55; a maximum of -61 would be taken at
                                // once.
                                if (gap > 1 || gap < -1) {
                                    count = (Integer)deviceStatus.get(KEY_COUNT);
                                    count++;

                                    // The count is not reset here, but the next maximum is
                                    // compared with the new value, so a steady level clears it on
                                    // the following reading.
                                    if (count >= StarProxiPRNTManager.STOCK_NUMBER) {
                                        lastmax = max;
                                    }
                                } else {
                                    lastmax = max;
                                    count = 0;
                                }
                            }

                            // The filtered RSSI is the one reported to the callback.
                            rssi = lastmax;

                            // Folds stockNum back so the next call's stockNum stays between
                            // STOCK_NUMBER + 1 and 2 * STOCK_NUMBER.
                            if (stockNum < StarProxiPRNTManager.STOCK_NUMBER * 2) {
                                stock[0] = stockNum;
                            } else {
                                stock[0] = StarProxiPRNTManager.STOCK_NUMBER;
                            }

                            rssidata.put(KEY_RSSI, lastmax);
                            rssidata.put(KEY_DATE, new Date());
                            rssidata.put(KEY_STOCK_RSSI, stock);
                            rssidata.put(KEY_LAST_MAX_RSSI, max);
                            rssidata.put(KEY_COUNT, count);
                            rssidata.put(KEY_FIRST3STOCKS, first3stocks);
                            rssidata.put(KEY_FOUND_PORTNAME, portName);
                            rawRSSI.put(macAddress, rssidata);

                            // Makes sure the device has a count entry before the threshold check
                            // reads it.
                            boolean exist = false;

                            for (String key : filterthreshold.keySet()) {
                                if (macAddress.equals(key)) {
                                    exist = true;
                                    break;
                                }
                            }

                            if (!exist) {
                                filterthresholddata.put(KEY_COUNT, 0);
                                filterthresholddata.put(KEY_FOUND_PORTNAME, portName);

                                filterthreshold.put(macAddress, filterthresholddata);
                            }

                            // Every damped reading refreshes the sighting time that the
                            // power-status task measures against, for registered and unregistered
                            // devices alike.
                            HashMap<String, Object> updateStatusData = new HashMap<String, Object>();
                            updateStatusData.put(KEY_RSSI, lastmax);
                            updateStatusData.put(KEY_DATE, new Date());
                            updateStatusData.put(KEY_FOUND_PORTNAME, portName);
                            rssiDataforupdateStatus.put(macAddress, updateStatusData);

                            // Only registered devices take part in choosing the closest device.
                            if (portName != null) {
                                String settingDeviceType = (String)arraySettings.get(portName).get(KEY_STAR_DEVICETYPE);
                                String settingMacAddress = (String)arraySettings.get(portName).get(KEY_STAR_MACADDRESS);
                                int threshold = (Integer)arraySettings.get(portName).get(KEY_STAR_THRESHOLDRSSI);

                                // Three damped readings in a row strictly above the threshold
                                // choose this device. Example with threshold -70 and readings -65,
                                // -64, -66: the first two store counts 1 and 2 and return early,
                                // and the third resets the count to 0 and fires the closest-device
                                // callback, then onPortDiscovered.
                                if (threshold < lastmax) {
                                    // RSSI is over ThresholdRSSI.
                                    count = (Integer)filterthreshold.get(macAddress).get(KEY_COUNT);
                                    count++;

                                    // Because the count restarts at 0, a device that stays above
                                    // its threshold is chosen again on every third reading, and
                                    // the two readings in between are not passed to
                                    // onPortDiscovered.
                                    if (count >= 3) {
                                        filterthresholddata.put(KEY_FOUND_PORTNAME, portName);
                                        filterthresholddata.put(KEY_COUNT, 0);

                                        filterthreshold.put(macAddress, filterthresholddata);
                                        if (settingDeviceType.equals(DEVICE_TYPE_PRINTER)) {
                                            closestPrinter = portName;
                                        } else if (settingDeviceType.equals(DEVICE_TYPE_DK_AIRCASH)) {
                                            closestCashDrawer = portName;
                                        }

                                        // Called while rssiLock is held, so this callback runs
                                        // before this advertisement's onPortDiscovered.
                                        if (settingDeviceType.equals(DEVICE_TYPE_PRINTER)) {
                                            callback.onClosestPrinterFound(closestPrinter);
                                        } else if (settingDeviceType.equals(DEVICE_TYPE_DK_AIRCASH)) {
                                            callback.onClosestCashDrawerFound(closestCashDrawer);
                                        }

                                    } else {
                                        // count less than 3.
                                        filterthresholddata.put(KEY_FOUND_PORTNAME, portName);
                                        filterthresholddata.put(KEY_COUNT, count);

                                        filterthreshold.put(macAddress, filterthresholddata);

                                        return;
                                    }
                                } else {
                                    // ThresholdRSSI より RSSI が小さい時
                                    filterthresholddata.put(KEY_FOUND_PORTNAME, portName);
                                    // A reading at or below the threshold breaks the run, and
                                    // onPortDiscovered still follows.
                                    filterthresholddata.put(KEY_COUNT, 0);

                                    filterthreshold.put(macAddress, filterthresholddata);
                                }
                            }
                        }
                    }
                } else {
                    rssidata.put(KEY_RSSI, rssi);
                    rssidata.put(KEY_DATE, new Date());
                    int stock[] = new int[StarProxiPRNTManager.STOCK_NUMBER + 1];
                    stock[0] = 1;
                    stock[1] = rssi;
                    rssidata.put(KEY_STOCK_RSSI, stock);
                    rssidata.put(KEY_LAST_MAX_RSSI, rssi);
                    rssidata.put(KEY_COUNT, 0);
                    rssidata.put(KEY_FOUND_PORTNAME, portName);
                    rawRSSI.put(macAddress, rssidata);

                    filterthresholddata.put(KEY_COUNT, 0);
                    filterthresholddata.put(KEY_FOUND_PORTNAME, portName);
                    filterthreshold.put(macAddress, filterthresholddata);

                    return;
                }
            }

            // Calibration takes the damped reading of the chosen address, so it sees only readings
            // that got this far.
            if (bleMacAddressForActionArea.equalsIgnoreCase(macAddress)) {
                rssiForActionArea = rssi;
            }
			
			// Outside rssiLock; portName is null for unregistered devices, and rssi is the damped
			// value, not the raw one.
			callback.onPortDiscovered(portName, deviceType, macAddress, rssi);
        }
    };

    /**
     * The instance is created only when getSharedManager first reads this field.
     */
    private static class StarProxiPRNTManagerHolder {
        static public final StarProxiPRNTManager sharedManager = new StarProxiPRNTManager();
    }

    /**
     * Polls while a scan runs and calls onStateUpdated for each device whose last damped reading
     * is 5 seconds old or more. Normal rounds sleep 5 seconds; after a round that hit a
     * ConcurrentModificationException the next sleep is 1 second.
     */
    private class checkBLEPowerStatusTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            int status = 0;
            // scanStart is read under LOCK_CALLBACK, and the sleep happens outside it so startScan
            // and stopScan are not blocked for its length.
            while (true) {
                long sleepTime;
                synchronized (LOCK_CALLBACK) {
                    if (!scanStart) {
                        break;
                    }

                    sleepTime = status == 1 ? 1000 : 5000;
                    status = 1;
                }

                SystemClock.sleep(sleepTime);

                synchronized (LOCK_CALLBACK) {
                    try {
                        // onLeScan writes this map under rssiLock, not LOCK_CALLBACK, so iteration
                        // can collide with a write and throw ConcurrentModificationException,
                        // which is caught below.
                        if (rssiDataforupdateStatus.size() != 0) {
                            for (String macAddress : rssiDataforupdateStatus.keySet()) {
                                Date date = new Date();
                                Date oldDate = (Date) rssiDataforupdateStatus.get(macAddress).get(KEY_DATE);
                                Date date2 = new Date();
                                SimpleDateFormat timeformat = new SimpleDateFormat("hhmmss", Locale.getDefault());
                                String strDate = timeformat.format(oldDate);
                                String strDate2 = timeformat.format(date2);
                                Float minusDate = Float.parseFloat(strDate);
                                Float minusDate2 = Float.parseFloat(strDate2);
                                String deviceWithCounterparty = (String) rssiDataforupdateStatus.get(macAddress).get(KEY_FOUND_PORTNAME);

                                // The last-seen time and the current time are compared in
                                // milliseconds. Example: a device last seen 5 seconds ago
                                // makes onStateUpdated fire.
                                if (date2.getTime() - oldDate.getTime() >= 5000) {
                                    // Runs on the task's thread with LOCK_CALLBACK held. Entries
                                    // stay until stopScan clears them, so a silent device is
                                    // reported again on every round; for example, a device last
                                    // seen at 10.0 s fires in rounds at 15.2 s and 20.2 s.
                                    callback.onStateUpdated(deviceWithCounterparty, macAddress);
                                }
                            }

                            // The continue and the line below both leave status 0, so the next
                            // round sleeps 5 seconds either way.
                            status = 0;
                            continue;
                        }

                        status = 0;
                    } catch (ConcurrentModificationException e) {
                        // Retry sooner on the next round.
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }
}
