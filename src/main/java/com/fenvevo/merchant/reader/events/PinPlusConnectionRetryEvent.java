package com.fenvevo.merchant.reader.events;

/**
 * Signal event: PinPlusConnectionRetryEvent.
 */
public class PinPlusConnectionRetryEvent {

    public PinPlusConnectionRetryEvent() {
    }
}
