package com.starmicronics.stario;

/**
 * Receives what StarProxiPRNTManager learns while it scans for Star devices over Bluetooth LE.
 */
public interface StarProxiPRNTManagerCallback {
    enum StarDeviceType {
        StarDeviceTypeDesktopPrinter
    }

    /** A Star device advertised itself; portName is null when no setting is registered for it. */
    void onPortDiscovered(String portName, StarDeviceType deviceType, String macAddress, int rssi);

    void onClosestPrinterFound(String portName);

    void onClosestCashDrawerFound(String portName);

    /** A registered device and its counterpart changed state (portName of the pair, MAC). */
    void onStateUpdated(String portName, String macAddress);
}
