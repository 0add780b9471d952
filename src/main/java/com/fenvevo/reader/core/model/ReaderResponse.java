package com.fenvevo.reader.core.model;

import android.util.Base64;

/**
 * One answer of the reader without its frame, as raw bytes and as the Base64 text sent to the
 * server.
 */
public class ReaderResponse {

	private final byte[] mBytes;

	public ReaderResponse(byte[] bytes) {
		mBytes = bytes;
	}

	public byte[] getBytes() {
		return mBytes;
	}

	public String getBase64String() {
		return mBytes == null ? null : Base64.encodeToString(mBytes, Base64.NO_WRAP);
	}

	@Override
	public String toString() {
		return "ReaderResponse{" + getBase64String() + "}";
	}
}
