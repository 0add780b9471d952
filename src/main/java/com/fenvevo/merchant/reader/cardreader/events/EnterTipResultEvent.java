package com.fenvevo.merchant.reader.cardreader.events;

import com.fenvevo.reader.core.pinplus.model.BaseMessage;

/**
 * The customer finished (or abandoned) the tip prompt on the reader.
 */
public class EnterTipResultEvent extends CardReaderEvent {

    private final int mTipAmount;
    private final boolean mProcessCancelled;
    private final boolean mProcessTimeout;
    private final Integer mErrorStatusCode;

    public EnterTipResultEvent(int tipAmount, boolean processCancelled, boolean processTimeout, int errorStatusCode) {
        mTipAmount = tipAmount;
        mProcessCancelled = processCancelled;
        mProcessTimeout = processTimeout;
        // A cancelled or timed-out prompt is an outcome, not an error.
        mErrorStatusCode = (errorStatusCode == BaseMessage.STATUS_OK || processCancelled || processTimeout)
                ? null : errorStatusCode;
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

    /**
     * The reader's status when the prompt failed; null when it completed, was cancelled or timed out.
     */
    public Integer getErrorStatusCode() {
        return mErrorStatusCode;
    }
}
