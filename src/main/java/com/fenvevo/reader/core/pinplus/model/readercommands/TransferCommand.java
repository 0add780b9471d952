package com.fenvevo.reader.core.pinplus.model.readercommands;

import com.fenvevo.reader.core.model.ReaderCommandType;
import com.fenvevo.reader.core.pinplus.OnReaderResponse;

/**
 * Data for the printer of a Solo reader (module 02, command 0A). Body after the command id: the
 * action byte (01 print, 02 printer status) and, for printing, max copies, flags (bit 0 has double
 * height, bit 1 erase double height), the data header and the data.
 */
public class TransferCommand extends BaseReaderCommand {

	public enum DataHeader {
		ESC_POS(0x01),
		PLAIN_TEXT(0x02);

		private final int mCode;

		DataHeader(int code) {
			mCode = code;
		}

		public int getCode() {
			return mCode;
		}
	}

	public abstract static class TransferAction {

		abstract byte[] body();

		public static final class GetSoloPrinterStatus extends TransferAction {
			public static final GetSoloPrinterStatus INSTANCE = new GetSoloPrinterStatus();

			private GetSoloPrinterStatus() {
			}

			@Override
			byte[] body() {
				return new byte[]{0x02};
			}
		}

		public static final class PrintReceipt extends TransferAction {
			private final int mMaxCopies;
			private final byte[] mData;
			private final boolean mHasDbl;
			private final boolean mEraseDbl;
			private final DataHeader mHeader;

			public PrintReceipt(int maxCopies, byte[] data, boolean hasDbl, boolean eraseDbl, DataHeader header) {
				mMaxCopies = maxCopies;
				mData = data == null ? new byte[0] : data;
				mHasDbl = hasDbl;
				mEraseDbl = eraseDbl;
				mHeader = header;
			}

			public byte[] getData() {
				return mData;
			}

			@Override
			byte[] body() {
				byte[] out = new byte[4 + mData.length];
				out[0] = 0x01;
				out[1] = (byte) mMaxCopies;
				out[2] = (byte) ((mHasDbl ? 0x01 : 0) | (mEraseDbl ? 0x02 : 0));
				out[3] = (byte) mHeader.getCode();
				System.arraycopy(mData, 0, out, 4, mData.length);
				return out;
			}
		}
	}

	private final TransferAction mAction;

	public TransferCommand(TransferAction action, OnReaderResponse callback) {
		super(ReaderCommandType.Transfer, callback);
		mAction = action;
	}

	public TransferAction getAction() {
		return mAction;
	}

	public byte[] generatePayload() {
		byte[] actionBody = mAction.body();
		byte[] body = new byte[2 + actionBody.length];
		body[0] = 0x02;
		body[1] = 0x0A;
		System.arraycopy(actionBody, 0, body, 2, actionBody.length);
		return withHeader(body);
	}
}
