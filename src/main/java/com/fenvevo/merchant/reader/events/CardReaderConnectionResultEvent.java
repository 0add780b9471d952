package com.fenvevo.merchant.reader.events;

import com.fenvevo.reader.core.model.CardReaderDeviceInfo;

/**
 * Reader setup ended; on success it carries what the reader told about itself.
 */
public class CardReaderConnectionResultEvent extends CardReaderResultEvent {

    private final CardReaderDeviceInfo mDeviceInfo;

    public CardReaderConnectionResultEvent(Result result, CardReaderDeviceInfo deviceInfo) {
        super(result);
        mDeviceInfo = deviceInfo;
    }

    public CardReaderDeviceInfo getCardReaderDeviceInfo() {
        return mDeviceInfo;
    }
}
