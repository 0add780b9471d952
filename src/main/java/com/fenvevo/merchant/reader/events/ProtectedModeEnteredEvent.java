package com.fenvevo.merchant.reader.events;

import com.fenvevo.reader.core.model.CardReaderDeviceInfo;
import com.fenvevo.reader.core.model.ReaderResponse;

/**
 * The reader entered protected mode; its answer (the key serial number) goes to the server.
 */
public class ProtectedModeEnteredEvent {

    private final ReaderResponse mReaderResponse;
    private final CardReaderDeviceInfo mDeviceInfo;

    public ProtectedModeEnteredEvent(ReaderResponse readerResponse, CardReaderDeviceInfo deviceInfo) {
        mReaderResponse = readerResponse;
        mDeviceInfo = deviceInfo;
    }

    public ReaderResponse getReaderResponse() {
        return mReaderResponse;
    }

    public CardReaderDeviceInfo getCardReaderDeviceInfo() {
        return mDeviceInfo;
    }
}
