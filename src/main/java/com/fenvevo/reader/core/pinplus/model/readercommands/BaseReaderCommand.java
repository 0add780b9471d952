package com.fenvevo.reader.core.pinplus.model.readercommands;

import com.fenvevo.reader.core.model.ReaderCommandType;
import com.fenvevo.reader.core.pinplus.OnReaderResponse;

/**
 * One queued reader command: what to run and where its answer goes. The reader thread runs the
 * commands one after the other.
 */
public class BaseReaderCommand {

	private final ReaderCommandType mType;
	private final OnReaderResponse mCallback;

	public BaseReaderCommand(ReaderCommandType type, OnReaderResponse callback) {
		mType = type;
		mCallback = callback;
	}

	public ReaderCommandType getType() {
		return mType;
	}

	public OnReaderResponse getCallback() {
		return mCallback;
	}

	/**
	 * Puts the 2-byte payload length and the sequence placeholder FF in front of a command body
	 * (module id, command id, data); the adapter writes the real sequence number when framing.
	 */
	protected static byte[] withHeader(byte[] body) {
		byte[] out = new byte[body.length + 3];
		out[0] = (byte) (body.length >> 8);
		out[1] = (byte) body.length;
		out[2] = (byte) 0xFF;
		System.arraycopy(body, 0, out, 3, body.length);
		return out;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{" + mType + "}";
	}
}
