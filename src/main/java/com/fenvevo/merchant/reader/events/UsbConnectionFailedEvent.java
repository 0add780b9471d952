package com.fenvevo.merchant.reader.events;

/**
 * Connecting the reader over USB failed, and why.
 */
public class UsbConnectionFailedEvent {

    public enum Reason {
        NO_USB_DEVICE,
        NO_SOLO_USB_DEVICE,
        PERMISSION_DENIED
    }

    private final Reason mReason;

    public UsbConnectionFailedEvent(Reason reason) {
        mReason = reason;
    }

    public Reason getReason() {
        return mReason;
    }
}
