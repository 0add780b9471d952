package com.fenvevo.merchant.reader.events;

import com.fenvevo.reader.core.model.ReaderResponse;

/**
 * The reader's answer to the wait-for-card command.
 */
public class WaitForCardResultEvent {

    private final ReaderResponse mReaderResponse;

    public WaitForCardResultEvent(ReaderResponse readerResponse) {
        mReaderResponse = readerResponse;
    }

    public ReaderResponse getPinPlusReaderResponse() {
        return mReaderResponse;
    }
}
