/*
 * Running totals over many ReaderQualityIndicator values: each add sums durations, lengths, ACK
 * and NAK counts and resends into fields that start at zero.
 */
package com.fenvevo.reader.core.pinplus;

public class ReaderQualityIndicatorSummary {
    /**
     * Total duration in milliseconds across all added indicators.
     */
    private long mDurationMs;
    private int mRspLength;
    private int mCmdLength;
    private int mAckRecv; // number of ACKs received
    private int mNackRecv; // number of NAKs received
    private int mResend; // number of resends
    private int mNackSent; // number of NAKs sent
    private int mSendTimeouts;

    public void add(ReaderQualityIndicator indicator) {
        this.mAckRecv += indicator.getAckRecv();
        this.mCmdLength += indicator.getCmdLength();
        this.mDurationMs += indicator.getDurationMs();
        this.mResend += indicator.getResend();
        this.mNackSent += indicator.getNackSent();
        this.mNackRecv += indicator.getNackRecv();
        this.mRspLength += indicator.getRspLength();
        // Send timeouts total the indicators' ACK timeouts; errors received, response timeouts and
        // error codes are not added.
        this.mSendTimeouts += indicator.getAckTimeouts();
    }

    public int getAckRecv() {
        return mAckRecv;
    }

    public int getCmdLength() {
        return mCmdLength;
    }

    public long getDurationMs() {
        return mDurationMs;
    }

    public int getResend() {
        return mResend;
    }

    public int getRspLength() {
        return mRspLength;
    }

    public int getSendTimeouts() {
        return mSendTimeouts;
    }
}
