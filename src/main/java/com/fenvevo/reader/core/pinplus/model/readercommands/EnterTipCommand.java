package com.fenvevo.reader.core.pinplus.model.readercommands;

import com.fenvevo.reader.core.model.ReaderCommandType;
import com.fenvevo.reader.core.pinplus.OnReaderResponse;

/**
 * Asks the reader to let the customer pick a tip for an amount (minor units) from the given rates
 * (per mille of the amount). Body: module 03, command 01, amount (4 bytes), rate count, rates
 * (2 bytes each).
 */
public class EnterTipCommand extends BaseReaderCommand {

	/** The customer needs time to choose. */
	public static final int TIMEOUT_MS = 60 * 1000;

	private final int mAmount;
	private final int[] mRates;

	public EnterTipCommand(int amount, int[] rates, OnReaderResponse callback) {
		super(ReaderCommandType.EnterTip, callback);
		mAmount = amount;
		mRates = rates == null ? new int[0] : rates;
	}

	public byte[] getPayload() {
		byte[] body = new byte[2 + 4 + 1 + 2 * mRates.length];
		body[0] = 0x03;
		body[1] = 0x01;
		body[2] = (byte) (mAmount >> 24);
		body[3] = (byte) (mAmount >> 16);
		body[4] = (byte) (mAmount >> 8);
		body[5] = (byte) mAmount;
		body[6] = (byte) mRates.length;
		for (int i = 0; i < mRates.length; i++) {
			body[7 + 2 * i] = (byte) (mRates[i] >> 8);
			body[8 + 2 * i] = (byte) mRates[i];
		}
		return withHeader(body);
	}

	public int getTimeout() {
		return TIMEOUT_MS;
	}
}
