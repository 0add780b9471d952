/*
 * Immutable record of link statistics for one command and its response: timing, command and
 * response lengths, counts of ACKs, NAKs, errors, resends and timeouts, plus identifiers. Values
 * are gathered in the nested Builder, whose counters start at zero and are raised one step per
 * event, and create() copies them into final fields. The timestamp is stored as a formatted
 * string, while the duration is taken from the Builder's Date when setDuration() is called.
 */
package com.fenvevo.reader.core.pinplus;

import com.fenvevo.base.common.util.TimeUtils;

import java.util.Date;

public class ReaderQualityIndicator {

    /**
     * Formatted at construction from the Builder's timestamp, so later changes to that Date have
     * no effect here.
     */
    private final String mTime;
    // command duration in millis
    private final long mDurMs;
    // response length
    private final int mRspL;
    /**
     * Command length; ReaderQualityIndicatorCollector fills it with the message length without its
     * frame.
     */
    private final int mCmdL;
    // number of ACKs received
    private final int mAckR;
    // number of ERRs received
    private final int mErrR;
    // number of NAKs received
    private final int mNackR;
    // number of resends
    private final int mRsd;
    // number of NAKs sent
    private final int mNackS;
    // number of ACK reception timeouts occurred
    private final int mAckTimeouts;
    // number of reception timeouts occurred
    private final int mRTimeouts;
    /**
     * Error code set on the Builder; within this class it appears only in toString.
     */
    private final int mErrCode;
    /**
     * Module and command ids are hex strings that ReaderQualityIndicatorCollector sets for
     * unprotected messages.
     */
    private final String mModId;
    private final String mCmdId;
    /**
     * Sequence number as a hex string.
     */
    private final String mSeqNo;
    /**
     * Random values as hex strings: the collector takes the server one from a protected command
     * and the PED one from byte 4 of a protected response.
     */
    private final String mRndSrv;
    private final String mRndPed;

    private ReaderQualityIndicator(Builder builder) {

        // convert to GMT time
        mTime = TimeUtils.getGMTDateAndTime(builder.mTimeStamp);
        mDurMs = builder.mDurationMs;
        mRspL = builder.mRspLength;
        mCmdL = builder.mCmdLength;
        mAckR = builder.mAckRecv;
        mErrR = builder.mErrorRecv;
        mNackR = builder.mNackRecv;
        mRsd = builder.mResend;
        mNackS = builder.mNackSent;
        mAckTimeouts = builder.mAckTimeouts;
        mRTimeouts = builder.mResponseTimeouts;
        mErrCode = builder.mErrorCode;
        mModId = builder.mModuleId;
        mCmdId = builder.mCommandId;
        mSeqNo = builder.mSeqNo;
        mRndSrv = builder.mRandomServerValue;
        mRndPed = builder.mRandomPEDValue;
    }

    public int getAckRecv() {
        return mAckR;
    }

    public int getAckTimeouts() {
        return mAckTimeouts;
    }

    public int getCmdLength() {
        return mCmdL;
    }

    public String getCommandId() {
        return mCmdId;
    }

    public long getDurationMs() {
        return mDurMs;
    }

    public int getErrorRecv() {
        return mErrR;
    }

    public String getModuleId() {
        return mModId;
    }

    public int getNackRecv() {
        return mNackR;
    }

    public int getNackSent() {
        return mNackS;
    }

    public int getResend() {
        return mRsd;
    }

    public int getResponseTimeouts() {
        return mRTimeouts;
    }

    public String getRndPed() {
        return mRndPed;
    }

    public String getRndSrv() {
        return mRndSrv;
    }

    public int getRspLength() {
        return mRspL;
    }

    public String getSeqNo() {
        return mSeqNo;
    }

    public String getTimeStamp() {
        return mTime;
    }

    @Override
    public String toString() {
        return "ReaderQualityIndicator{"
                + "timeStamp='" + mTime + '\''
                + ", durationMs=" + mDurMs
                + ", rspLength=" + mRspL
                + ", cmdLength=" + mCmdL
                + ", ackRecv=" + mAckR
                + ", errorRecv=" + mErrR
                + ", nackRecv=" + mNackR
                + ", resend=" + mRsd
                + ", nackSent=" + mNackS
                + ", ackTimeouts=" + mAckTimeouts
                + ", recvTimeouts=" + mRTimeouts
                + ", errorCode=" + mErrCode
                + ", moduleId='" + mModId + '\''
                + ", commandId='" + mCmdId + '\''
                + ", seqNo='" + mSeqNo + '\''
                + ", rndSrv='" + mRndSrv + '\''
                + ", rndPed='" + mRndPed + '\''
                + '}';
    }

    /**
     * Mutable collector of the values; fields that are never set stay 0 or null, and the timestamp
     * defaults to the moment the Builder is created.
     */
    public static class Builder {

        private String mModuleId;
        private String mCommandId;
        private String mSeqNo;
        private String mRandomServerValue;
        private String mRandomPEDValue;
        /**
         * Start of the interval measured by setDuration(); defaults to construction time.
         */
        private Date mTimeStamp = new Date();
        private long mDurationMs;
        private int mRspLength;
        private int mCmdLength;
        private int mAckRecv; // number of ACKs received
        private int mErrorRecv; // number of ERRs received
        private int mNackRecv; // number of NAKs received
        private int mResend; // number of resends
        private int mNackSent; // number of NAKs sent
        private int mAckTimeouts; // number of ACK reception timeouts occurred
        private int mResponseTimeouts; // number of reception timeouts occurred
        private int mErrorCode;

        /**
         * Each call returns a new ReaderQualityIndicator from the current values, so one Builder
         * can yield several snapshots.
         */
        public ReaderQualityIndicator create() {
            return new ReaderQualityIndicator(this);
        }

        /**
         * Each increase method adds one to its counter and returns this, so calls can be chained
         * while an exchange runs.
         */
        public Builder increaseAckTimeouts() {
            this.mAckTimeouts++;
            return this;
        }

        public Builder increaseAcksReceived() {
            // number of ACKs received
            this.mAckRecv++;
            return this;
        }

        public Builder increaseErrorsReceived() {
            this.mErrorRecv++;
            return this;
        }

        public Builder increaseNackSent() {
            this.mNackSent++;
            return this;
        }

        public Builder increaseNacksReceived() {
            this.mNackRecv++;
            return this;
        }

        public Builder increaseResends() {
            this.mResend++;
            return this;
        }

        public Builder increaseResponseTimeouts() {
            this.mResponseTimeouts++;
            return this;
        }

        public Builder setCmdLength(int cmdLength) {
            mCmdLength = cmdLength;
            return this;
        }

        public Builder setCommandId(String commandId) {
            mCommandId = commandId;
            return this;
        }

        /**
         * Same as setDurationMs; the int is widened to long.
         */
        public Builder setDuration(int durationMs) {
            mDurationMs = durationMs;
            return this;
        }

        public Builder setDurationMs(long durationMs) {
            mDurationMs = durationMs;
            return this;
        }

        public Builder setErrorCode(int errorCode) {
            mErrorCode = errorCode;
            return this;
        }

        public Builder setModuleId(String moduleId) {
            mModuleId = moduleId;
            return this;
        }

        public Builder setRandomPEDValue(String randomPEDValue) {
            mRandomPEDValue = randomPEDValue;
            return this;
        }

        public Builder setRandomServerValue(String randomServerValue) {
            mRandomServerValue = randomServerValue;
            return this;
        }

        public Builder setRspLength(int rspLength) {
            mRspLength = rspLength;
            return this;
        }

        public Builder setSeqNo(String seqNo) {
            mSeqNo = seqNo;
            return this;
        }

        /**
         * Replacing the timestamp moves the start that setDuration() measures from.
         */
        public Builder setTimeStamp(Date timeStamp) {
            mTimeStamp = timeStamp;
            return this;
        }

        /**
         * Measures from mTimeStamp to now: a timestamp of 5000 ms epoch time and a call at 6250 ms
         * give 1250. Calling it again measures again, and a null timestamp throws
         * NullPointerException.
         */
        public Builder setDuration() {
            Date now = new Date();
            this.setDurationMs(now.getTime() - mTimeStamp.getTime());
            return this;
        }
    }

}
