package com.fenvevo.merchant.reader.events;

/**
 * Signal event: DisplayedTextPleaseWaitResultEvent.
 */
public class DisplayedTextPleaseWaitResultEvent {

    public DisplayedTextPleaseWaitResultEvent() {
    }
}
