package com.fenvevo.reader.core.pinplus.model;

import com.fenvevo.reader.core.model.ReaderResponse;

/**
 * The reader's answer to the tip prompt (unframed): status, then the chosen tip in minor units
 * (4 bytes, big-endian). A cancelled prompt or a timeout carries the matching status and no tip.
 */
public class EnterTipResponse {

	private final int mStatus;
	private final int mTipAmount;

	public EnterTipResponse(ReaderResponse response) {
		byte[] b = response.getBytes();
		if (b == null || b.length < 7) {
			throw new CardReaderParseErrorException("Tip response too short", b);
		}
		// unframed: length (2), sequence (1), module, command, status (2), tip (4)
		mStatus = ((b[5] & 0xFF) << 8) | (b[6] & 0xFF);
		if (mStatus == BaseMessage.STATUS_OK && b.length >= 11) {
			mTipAmount = ((b[7] & 0xFF) << 24) | ((b[8] & 0xFF) << 16) | ((b[9] & 0xFF) << 8) | (b[10] & 0xFF);
		} else {
			mTipAmount = 0;
		}
	}

	public int getTipAmount() {
		return mTipAmount;
	}

	public boolean isProcessCanceled() {
		return mStatus == BaseMessage.STATUS_CANCELLED;
	}

	public boolean isProcessTimeout() {
		return mStatus == BaseMessage.STATUS_TIMEOUT;
	}

	/**
	 * 0 on success, else the status the reader sent.
	 */
	public int getErrorStatusCode() {
		return mStatus;
	}
}
