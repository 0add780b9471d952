package com.fenvevo.reader.core.pinplus.model.readercommands;

import com.fenvevo.reader.core.model.ReaderCommandType;
import com.fenvevo.reader.core.pinplus.OnReaderResponse;

/**
 * One block of a firmware file (LOAD_FILE). The flag is handed to the adapter as the file-encoding
 * switch ("01" when set).
 */
public class LoadFileCommand extends BaseReaderCommand {

	private final byte[] mBlock;
	private final boolean mFlag;

	public LoadFileCommand(byte[] block, boolean flag, OnReaderResponse callback) {
		super(ReaderCommandType.LoadFile, callback);
		mBlock = block;
		mFlag = flag;
	}

	public byte[] getBlock() {
		return mBlock;
	}

	public boolean getFlag() {
		return mFlag;
	}
}
