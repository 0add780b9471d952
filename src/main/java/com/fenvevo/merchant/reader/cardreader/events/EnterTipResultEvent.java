package com.fenvevo.merchant.reader.cardreader.events;

/**
 * The customer finished (or abandoned) the tip prompt on the reader.
 */
public class EnterTipResultEvent extends CardReaderEvent {

    private final int mTipAmount;
    private final boolean mProcessCancelled;
    private final boolean mProcessTimeout;
    private final int mErrorStatusCode;

    public EnterTipResultEvent(int tipAmount, boolean processCancelled, boolean processTimeout, int errorStatusCode) {
        mTipAmount = tipAmount;
        mProcessCancelled = processCancelled;
        mProcessTimeout = processTimeout;
        mErrorStatusCode = errorStatusCode;
    }

    /** In minor units of the checkout currency. */
    public int getTipAmount() {
        return mTipAmount;
    }

    public boolean isProcessCancelled() {
        return mProcessCancelled;
    }

    public boolean isProcessTimeout() {
        return mProcessTimeout;
    }

    public int getErrorStatusCode() {
        return mErrorStatusCode;
    }
}
