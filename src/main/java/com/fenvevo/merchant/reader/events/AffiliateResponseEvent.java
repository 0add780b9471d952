package com.fenvevo.merchant.reader.events;

/**
 * The result to hand back to the app that started the checkout (code 1 success, 2 failure).
 */
public class AffiliateResponseEvent {

    private final int mResultCode;
    private final String mMessage;
    private final boolean mReceiptSent;

    public AffiliateResponseEvent(int resultCode, String message, boolean receiptSent) {
        mResultCode = resultCode;
        mMessage = message;
        mReceiptSent = receiptSent;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isReceiptSent() {
        return mReceiptSent;
    }
}
