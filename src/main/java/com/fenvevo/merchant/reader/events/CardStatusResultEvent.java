package com.fenvevo.merchant.reader.events;

import com.fenvevo.reader.core.model.ReaderResponse;

/**
 * The reader's answer to the CardStatus command.
 */
public class CardStatusResultEvent {

    private final ReaderResponse mReaderResponse;

    public CardStatusResultEvent(ReaderResponse readerResponse) {
        mReaderResponse = readerResponse;
    }

    public ReaderResponse getReaderResponse() {
        return mReaderResponse;
    }
}
