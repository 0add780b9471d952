package com.fenvevo.merchant.reader.bluetooth;

import java.util.List;

/**
 * A Bluetooth Smart scan for card readers. One scan delivers its result once, when it ends.
 */
public interface BtSmartScanner {

    interface Callback {
        void onScanResult(List<ScannedCardReaderDevice> devices);
    }

    interface ScanStopListener {
        void onScanStopped();
    }

    void startScan(Callback callback);

    /**
     * Stops the scan without delivering a result; the listener is told when it has stopped.
     */
    void stopScan(ScanStopListener listener);
}
