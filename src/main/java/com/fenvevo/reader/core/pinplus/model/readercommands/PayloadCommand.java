package com.fenvevo.reader.core.pinplus.model.readercommands;

import com.fenvevo.reader.core.model.ReaderCommandType;
import com.fenvevo.reader.core.pinplus.OnReaderResponse;

/**
 * A command that carries a data block the adapter wraps (for example the signature and file header
 * of PREPARE_FILE_LOAD).
 */
public class PayloadCommand extends BaseReaderCommand {

	private final byte[] mPayload;

	public PayloadCommand(ReaderCommandType type, byte[] payload, OnReaderResponse callback) {
		super(type, callback);
		mPayload = payload;
	}

	public byte[] getPayload() {
		return mPayload;
	}
}
