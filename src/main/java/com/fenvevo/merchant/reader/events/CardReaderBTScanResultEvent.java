package com.fenvevo.merchant.reader.events;

import com.fenvevo.merchant.reader.bluetooth.ScannedCardReaderDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Readers found by a Bluetooth Smart scan (possibly none).
 */
public class CardReaderBTScanResultEvent {

    private final List<ScannedCardReaderDevice> mDevices;

    public CardReaderBTScanResultEvent(List<ScannedCardReaderDevice> devices) {
        mDevices = devices == null ? new ArrayList<>() : devices;
    }

    public List<ScannedCardReaderDevice> getDevices() {
        return mDevices;
    }
}
