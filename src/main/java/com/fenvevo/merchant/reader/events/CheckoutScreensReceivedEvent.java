package com.fenvevo.merchant.reader.events;

/**
 * The server sent checkout screens (the raw result JSON holding them).
 */
public class CheckoutScreensReceivedEvent {

    private final String mResultString;

    public CheckoutScreensReceivedEvent(String resultString) {
        mResultString = resultString;
    }

    public String getResultString() {
        return mResultString;
    }
}
