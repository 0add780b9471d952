/*
 * Carries a reader failure to subscribers. It holds the error, whether the reader was still
 * connected, and any reader responses collected with it.
 */
package com.fenvevo.merchant.reader.cardreader.events;

import com.fenvevo.android.logging.Log;
import com.fenvevo.reader.core.model.ReaderError;
import com.fenvevo.reader.core.model.ReaderResponse;

import java.util.List;

public class CardReaderErrorEvent extends CardReaderEvent {

    public final boolean mConnected;
    public final ReaderError mReaderError;
    private final List<ReaderResponse> mReaderResponses;

    public CardReaderErrorEvent(ReaderError readerError, boolean connected, List<ReaderResponse> readerResponse) {
        mConnected = connected;
        mReaderError = readerError;

        // A null response list is allowed and stored as it is. The size is only logged when a list
        // is present.
        if (readerResponse != null) {
            Log.d("CardReaderErrorEvent: data.size(): " + readerResponse.size());
        }
        mReaderResponses = readerResponse;
    }

    public boolean getConnected() {
        return mConnected;
    }

    public ReaderError getReaderError() {
        return mReaderError;
    }

    public List<ReaderResponse> getReaderResponses() {
        return mReaderResponses;
    }

    /**
     * The response list is left out, so a logged event shows only the connection flag and the
     * error.
     */
    @Override
    public String toString() {
        return "CardReaderErrorEvent{" +
                "mConnected=" + mConnected +
                ", mReaderError=" + mReaderError +
                '}';
    }
}
