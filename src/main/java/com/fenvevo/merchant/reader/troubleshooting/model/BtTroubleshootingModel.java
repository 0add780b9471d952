/*
 * Holds the state of one Bluetooth troubleshooting session as a singleton, so every injected user
 * reads and writes the same values. Two groups of metrics are reset separately.
 * resetReaderTroubleshootingMetrics clears the reader troubleshooting counters.
 * resetAirBluetoothResetMetrics creates the per-slide timing array and the slide history. All
 * times come from SystemClock.elapsedRealtime, so wall-clock changes do not affect them. Slide
 * time builds up by calling resetCurrentSlideStartTime when a slide starts and
 * updateMillisecondsInLatestSlide when it ends.
 */
package com.fenvevo.merchant.reader.troubleshooting.model;

import android.os.SystemClock;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BtTroubleshootingModel {

    private int mConnectionAttemptCount = 0;
    private int mCurrentSlideIndex;
    private long mCurrentSlideStartTime;
    private int mPhoneBtResetCount = 0;
    private int mReaderBtResetCount = 0;
    private int mReaderNotFoundEventCount = 0;
    private int mSosClickCount = 0;
    /**
     * Null until resetAirBluetoothResetMetrics runs. Until then, getMillisecondsInSlide and
     * updateMillisecondsInLatestSlide throw NullPointerException.
     */
    private long[] mMillisecondsInEachSlides;
    /**
     * Dash-separated list of visited slide indexes, starting at "0". For example, visiting slides
     * 1 and then 2 gives "0-1-2".
     */
    private String mSlidesHistory;
    private long mTroubleshootingStartTime;
    private boolean mWasPhoneBtResetDone;
    private boolean mWasReaderBtResetDone;
    private boolean mWereAllBtResetDone;

    @Inject
    public BtTroubleshootingModel() {
    }

    public int getConnectionAttemptCount() {
        return mConnectionAttemptCount;
    }

    public long getMillisecondsInSlide(final int slideIndex) {
        // slideIndex must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
        return mMillisecondsInEachSlides[slideIndex];
    }

    public int getPhoneBtResetCount() {
        return mPhoneBtResetCount;
    }

    public int getReaderBtResetCount() {
        return mReaderBtResetCount;
    }

    public int getReaderNotFoundEventCount() {
        return mReaderNotFoundEventCount;
    }

    public String getSlidesHistory() {
        return mSlidesHistory;
    }

    public int getSosClickCount() {
        return mSosClickCount;
    }

    public long getTroubleshootingDuration() {
        // Computed on each call instead of stored, so it keeps growing until the event is sent.
        // For example, a start at 10000 ms and a call at 25000 ms return 15000.
        return SystemClock.elapsedRealtime() - mTroubleshootingStartTime;
    }

    public boolean hasDoneAllBtResetOptions() {
        // Derived only from the two per-option flags and does not read the separately stored
        // mWereAllBtResetDone.
        return wasPhoneBtResetDone() && wasReaderBtResetDone();
    }

    public void increaseConnectionAttemptCount() {
        mConnectionAttemptCount += 1;
        new StringBuilder().append("increaseConnectionAttemptCount() - new value=").append(mConnectionAttemptCount);
    }

    public void increasePhoneBtResetCount() {
        mPhoneBtResetCount += 1;
        new StringBuilder().append("increasePhoneBtResetCount() - new value=").append(mPhoneBtResetCount);
    }

    public void increaseReaderBtResetCount() {
        mReaderBtResetCount += 1;
        new StringBuilder().append("increaseReaderBtResetCount() - new value=").append(mReaderBtResetCount);
    }

    public void increaseReaderNotFoundEventCount() {
        mReaderNotFoundEventCount += 1;
        new StringBuilder().append("increaseReaderNotFoundEventCount() - new value=").append(mReaderNotFoundEventCount);
    }

    public void increaseSosClickCount() {
        mSosClickCount += 1;
        new StringBuilder().append("increaseSosClickCount() - new value=").append(mSosClickCount);
    }

    /**
     * Starts a fresh air reset session. History becomes "0" and the index returns to 0, matching
     * the first slide. A new three-slot array zeroes all times, and the current slide clock
     * restarts.
     */
    public void resetAirBluetoothResetMetrics() {
        mSlidesHistory = String.valueOf(0);
        mCurrentSlideIndex = 0;
        mMillisecondsInEachSlides = new long[3];
        resetCurrentSlideStartTime();
    }

    public void resetCurrentSlideStartTime() {
        mCurrentSlideStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Clears only the counters. The done flags, the start time and the slide metrics keep their
     * values.
     */
    public void resetReaderTroubleshootingMetrics() {
        mPhoneBtResetCount = 0;
        mReaderBtResetCount = 0;
        mConnectionAttemptCount = 0;
        mSosClickCount = 0;
        mReaderNotFoundEventCount = 0;
    }

    public void setWasPhoneBtResetDone(final boolean wasPhoneBtResetDone) {
        mWasPhoneBtResetDone = wasPhoneBtResetDone;
    }

    public void setWasReaderBtResetDone(final boolean wasReaderBtResetDone) {
        mWasReaderBtResetDone = wasReaderBtResetDone;
    }

    public void setWereAllBtResetDone(final boolean wereAllBtResetDone) {
        mWereAllBtResetDone = wereAllBtResetDone;
    }

    public void storeTroubleshootingStartTime() {
        mTroubleshootingStartTime = SystemClock.elapsedRealtime();
    }

    public void updateCurrentSlideIndex(final int slideIndex) {
        new StringBuilder().append("updateCurrentSlideIndex() called with: slideIndex = [").append(slideIndex).append("]");
        // Changing the index does not restart the slide clock. To credit time to the right slide,
        // call updateMillisecondsInLatestSlide before the change and resetCurrentSlideStartTime
        // after it.
        mCurrentSlideIndex = slideIndex;
    }

    public void updateMillisecondsInLatestSlide() {
        // Adds to the stored value instead of replacing it, so revisiting a slide accumulates
        // time. For example, 4000 ms already stored plus 1500 ms since the slide started gives
        // 5500. It does not restart the clock, so a second call without resetCurrentSlideStartTime
        // counts the same interval again.
        mMillisecondsInEachSlides[mCurrentSlideIndex] += SystemClock.elapsedRealtime() - mCurrentSlideStartTime;
        new StringBuilder().append("mMillisecondsInEachSlides[").append(mCurrentSlideIndex).append("] - new value: ").append(mMillisecondsInEachSlides[mCurrentSlideIndex]);
    }

    public void updateSlidesHistory(final int slideIndex) {
        // Appends a dash and the index; for example, "0-1" becomes "0-1-2" after index 2.
        mSlidesHistory += "-" + slideIndex;
        new StringBuilder().append("updateSlidesHistory() - slides history: ").append(mSlidesHistory);
    }

    public boolean wasPhoneBtResetDone() {
        return mWasPhoneBtResetDone;
    }

    public boolean wasReaderBtResetDone() {
        return mWasReaderBtResetDone;
    }

    public boolean wereAllBtResetDone() {
        return mWereAllBtResetDone;
    }
}
