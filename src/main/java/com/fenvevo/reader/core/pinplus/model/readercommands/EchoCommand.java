package com.fenvevo.reader.core.pinplus.model.readercommands;

import com.fenvevo.reader.core.model.ReaderCommandType;
import com.fenvevo.reader.core.pinplus.OnReaderResponse;

/**
 * Echo: the reader answers with the given data, padded or cut to the requested length.
 */
public class EchoCommand extends BaseReaderCommand {

	private final byte[] mData;
	private final int mResponseLength;

	public EchoCommand(byte[] data, int responseLength, OnReaderResponse callback) {
		super(ReaderCommandType.Echo, callback);
		mData = data;
		mResponseLength = responseLength;
	}

	public byte[] getData() {
		return mData;
	}

	public int getResponseLength() {
		return mResponseLength;
	}
}
