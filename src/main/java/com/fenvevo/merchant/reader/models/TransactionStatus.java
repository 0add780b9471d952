package com.fenvevo.merchant.reader.models;

/**
 * How a card payment ended, as reported by the EMV flow.
 */
public enum TransactionStatus {
    CANCELLED_IN_APP,
    FAILED,
    READER_ERROR,
    READER_NOT_DETECTED,
    SERVER_CONNECTION_LOST,
    UNEXPECTED_RESPONSE,
    UNKNOWN
}
