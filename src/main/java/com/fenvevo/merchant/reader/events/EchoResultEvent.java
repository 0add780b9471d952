package com.fenvevo.merchant.reader.events;

import com.fenvevo.reader.core.model.ReaderResponse;

/**
 * The reader's answer to the Echo command.
 */
public class EchoResultEvent {

    private final ReaderResponse mReaderResponse;

    public EchoResultEvent(ReaderResponse readerResponse) {
        mReaderResponse = readerResponse;
    }

    public ReaderResponse getReaderResponse() {
        return mReaderResponse;
    }
}
