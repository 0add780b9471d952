package com.fenvevo.reader.core.model;

/**
 * Errors of the reader link and of single reader commands.
 */
public enum CardReaderError implements ReaderError {
	GENERAL_ERROR(1),
	TRANSMISSION_ERROR(2),
	TRANSPORT_ERROR(3),
	TRANSPORT_DISCONNECTED(4),
	NOT_ALLOWED(5),
	INVALID_SEQUENCE_NUMBER_IN_PROTECTED_MODE(6),
	/** The device info answer could not be used: the reader counts as not found. */
	INVALID_DEVICE_INFO(10);

	private final int mErrorCode;

	CardReaderError(int errorCode) {
		mErrorCode = errorCode;
	}

	@Override
	public int getErrorCode() {
		return mErrorCode;
	}
}
