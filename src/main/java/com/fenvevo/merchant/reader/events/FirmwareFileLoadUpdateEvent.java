package com.fenvevo.merchant.reader.events;

/**
 * Progress of a firmware upload: estimated remaining time and percent done.
 */
public class FirmwareFileLoadUpdateEvent {

    private final long mRemainingMillis;
    private final int mProgressPercent;

    public FirmwareFileLoadUpdateEvent(long remainingMillis, int progressPercent) {
        mRemainingMillis = remainingMillis;
        mProgressPercent = progressPercent;
    }

    public long getRemainingMillis() {
        return mRemainingMillis;
    }

    public int getProgressPercent() {
        return mProgressPercent;
    }
}
