package com.fenvevo.merchant.reader.events;

import com.fenvevo.reader.core.model.ReaderResponse;

import java.util.List;

/**
 * The reader answered a batch of server commands.
 */
public class CardReaderResponseEvent {

    private final List<ReaderResponse> mReaderResponses;

    public CardReaderResponseEvent(List<ReaderResponse> readerResponses) {
        mReaderResponses = readerResponses;
    }

    public List<ReaderResponse> getReaderResponses() {
        return mReaderResponses;
    }
}
