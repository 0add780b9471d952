package com.fenvevo.merchant.reader.events;

import com.fenvevo.merchant.reader.models.TransactionStatus;

/**
 * The EMV flow ended. The result message is the server's result JSON (its screens), if any.
 */
public class CompleteTransactionEvent {

    private final String mTransactionId;
    private final TransactionStatus mStatus;
    private final String mResultMessage;
    private final String mPrintableErrorMessage;
    private final int mErrorCode;

    public CompleteTransactionEvent(String transactionId, TransactionStatus status) {
        this(transactionId, status, null, null, 0);
    }

    public CompleteTransactionEvent(String transactionId, TransactionStatus status, String resultMessage,
                                    String printableErrorMessage, int errorCode) {
        mTransactionId = transactionId;
        mStatus = status;
        mResultMessage = resultMessage;
        mPrintableErrorMessage = printableErrorMessage;
        mErrorCode = errorCode;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public TransactionStatus getStatus() {
        return mStatus;
    }

    public String getResultMessage() {
        return mResultMessage;
    }

    public String getPrintableErrorMessage() {
        return mPrintableErrorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String toString() {
        return "CompleteTransactionEvent{tx=" + mTransactionId + ", status=" + mStatus + ", error=" + mErrorCode + "}";
    }
}
