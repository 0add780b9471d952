/*
 * Pairs a quality indicator with the raw response it describes, for posting on the EventBus.
 */
package com.fenvevo.reader.core.pinplus;

import com.fenvevo.reader.core.utils.HexUtils;

public class ReaderQualityIndicatorEvent {

    private final ReaderQualityIndicator mReaderQualityIndicator;
    private final byte[] mReaderResponse;

    public ReaderQualityIndicatorEvent(ReaderQualityIndicator readerQualityIndicator, byte[] readerResponse) {
        mReaderQualityIndicator = readerQualityIndicator;
        // The array is stored as given, not copied, so later changes made by the caller show
        // through getReaderResponse.
        mReaderResponse = readerResponse;
    }

    public ReaderQualityIndicator getReaderQualityIndicator() {
        return mReaderQualityIndicator;
    }

    public byte[] getReaderResponse() {
        return mReaderResponse;
    }

    @Override
    public String toString() {
        return "ReaderQualityIndicatorEvent{" +
                "mReaderQualityIndicator=" + mReaderQualityIndicator +
                ", mReaderResponse=" + HexUtils.bsToString(mReaderResponse) +
                '}';
    }
}
