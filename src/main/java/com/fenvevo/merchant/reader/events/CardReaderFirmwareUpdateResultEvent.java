package com.fenvevo.merchant.reader.events;

/**
 * The firmware update ended.
 */
public class CardReaderFirmwareUpdateResultEvent extends CardReaderResultEvent {

    public CardReaderFirmwareUpdateResultEvent(Result result) {
        super(result);
    }
}
