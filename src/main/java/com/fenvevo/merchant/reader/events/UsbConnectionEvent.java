package com.fenvevo.merchant.reader.events;

/**
 * Signal event: UsbConnectionEvent.
 */
public class UsbConnectionEvent {

    public UsbConnectionEvent() {
    }
}
