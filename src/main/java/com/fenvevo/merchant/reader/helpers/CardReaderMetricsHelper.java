package com.fenvevo.merchant.reader.helpers;

import android.os.SystemClock;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CardReaderMetricsHelper {
	/**
	 * Count of reader-not-found events since creation or the last reset.
	 */
	private int mReaderNotFoundEventCount = 0;

	@Inject
	public CardReaderMetricsHelper() {}

	public int getReaderNotFoundEventCount() {
		return mReaderNotFoundEventCount;
	}

	public void increaseReaderNotFoundEventCount() {
		mReaderNotFoundEventCount++;
	}

	public void resetReaderNotFoundEventCount() {
		mReaderNotFoundEventCount = 0;
	}

	/**
	 * Accumulates time over start, resume and stop spans using elapsedRealtime, which keeps
	 * counting through deep sleep and ignores wall-clock changes. For example, 300 ms, then stop,
	 * resume, 200 ms and stop reads 500.
	 */
	public static class Stopwatch {
		private long mStartTime;
		private long mTotalDuration;
		private boolean mIsRunning;

		/**
		 * Get the last read time of the stopwatch (after/while stop or stopAndRead was called). See {@link Stopwatch#stopAndRead()}.
		 */
		public long getLastRead() {
			return mTotalDuration;
		}

		/**
		 * Resume the stopwatch; the new time span will be added to the recorded time.
		 */
		public void resume() {
			// The total is kept. Calling this while running drops the span since the earlier
			// start.
			mStartTime = SystemClock.elapsedRealtime();
			mIsRunning = true;
		}

		/**
		 * Reset the stopwatch and start it with counting the time. If the recorded time should be kept use resume instead.
		 */
		public void start() {
			mStartTime = SystemClock.elapsedRealtime();
			mTotalDuration = 0;
			mIsRunning = true;
		}

		/**
		 * Stop recording the time. The total duration will be increased by the current counted time (difference between internal start time and now).
		 */
		public void stop() {
			// A repeated stop does nothing, so a span is never added twice.
			if (!mIsRunning) {
                return;
            }
			mIsRunning = false;

			final long partialDuration = SystemClock.elapsedRealtime() - mStartTime;
			mTotalDuration += partialDuration;
		}

		/**
		 * Does the same as {@link #stop()}, BUT ALSO returns the total duration. See {@link #getLastRead()} as well.
		 */
		public long stopAndRead() {
			stop();
			return mTotalDuration;
		}
	}
}
