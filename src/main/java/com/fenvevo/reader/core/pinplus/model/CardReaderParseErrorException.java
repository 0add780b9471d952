package com.fenvevo.reader.core.pinplus.model;

/**
 * A reader message could not be parsed. Unchecked, so it can leave reader callbacks; carries the
 * offending bytes when known.
 */
public class CardReaderParseErrorException extends RuntimeException {

	private final byte[] mData;

	public CardReaderParseErrorException(String message) {
		this(message, null);
	}

	public CardReaderParseErrorException(String message, byte[] data) {
		super(message);
		mData = data;
	}

	public byte[] getData() {
		return mData;
	}
}
