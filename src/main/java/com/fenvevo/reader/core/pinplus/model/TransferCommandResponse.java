package com.fenvevo.reader.core.pinplus.model;

import com.fenvevo.reader.core.model.ReaderResponse;
import com.fenvevo.reader.core.pinplus.model.readercommands.TransferCommand;

/**
 * The answer to a transfer command (unframed): status of the secure channel (SECPP), then for a
 * status request the printer status byte, for a print request the printing status byte.
 */
public class TransferCommandResponse {

	private final int mSecppStatusCode;
	private final int mSoloPrinterStatusCode;
	private final int mSoloPrintingStatusCode;

	public TransferCommandResponse(TransferCommand.TransferAction action, ReaderResponse response) {
		byte[] b = response.getBytes();
		if (b == null || b.length < 7) {
			throw new CardReaderParseErrorException("Transfer response too short", b);
		}
		mSecppStatusCode = ((b[5] & 0xFF) << 8) | (b[6] & 0xFF);
		int detail = b.length > 7 ? b[7] & 0xFF : -1;
		if (action instanceof TransferCommand.TransferAction.PrintReceipt) {
			mSoloPrintingStatusCode = detail;
			mSoloPrinterStatusCode = -1;
		} else {
			mSoloPrinterStatusCode = detail;
			mSoloPrintingStatusCode = -1;
		}
	}

	public int getSecppStatusCode() {
		return mSecppStatusCode;
	}

	public int getSoloPrinterStatusCode() {
		return mSoloPrinterStatusCode;
	}

	public int getSoloPrintingStatusCode() {
		return mSoloPrintingStatusCode;
	}
}
