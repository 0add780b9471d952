package com.fenvevo.reader.core.pinplus.model;

import com.fenvevo.reader.core.utils.CRC16;
import com.fenvevo.reader.core.utils.HexUtils;

/**
 * One framed PIN+ message: STX, two length bytes (bit 15 marks a protected message), the sequence
 * number, for protected messages the random server number, the payload, for protected messages a
 * 4-byte MAC, then CRC16 and ETX. The payload of a plain message starts with module and command id
 * and, in answers, a 2-byte status.
 */
public class BaseMessage {

	public static final byte STX = 0x02;
	public static final byte ETX = 0x03;

	/** Link-layer messages (ACK, NACK) use this module id. */
	public static final int MODULE_TRANSPORT = 0x80;
	/** Notifications the reader sends on its own use this module id. */
	public static final int MODULE_NOTIFICATION = 0x81;
	public static final int COMMAND_ACK = 0x00;
	public static final int COMMAND_NACK = 0x01;

	public static final int STATUS_OK = 0x0000;
	public static final int STATUS_GENERAL_ERROR = 0xFFFF;
	public static final int STATUS_TIMEOUT = 0xFFFE;
	public static final int STATUS_NOT_ALLOWED = 0xFFFD;
	public static final int STATUS_INVALID_SEQUENCE_NUMBER_IN_PROTECTED_MODE = 0xFFFC;
	public static final int STATUS_CANCELLED = 0xFFFB;
	/** The reader could not read our frame (the status a NACK carries too); sending again helps. */
	public static final int STATUS_FRAME_ERROR = 0xFFF8;

	private static final int PROTECTED_SUFFIX_LENGTH = 4;

	private final byte[] mFramed;
	private final boolean mProtected;
	private final int mSequenceNumber;
	private final int mRandomServerNumber;
	private final byte[] mPayload;

	public BaseMessage(byte[] framed) throws CardReaderParseErrorException {
		if (framed == null || framed.length < 7) {
			throw new CardReaderParseErrorException("Message too short", framed);
		}
		if (framed[0] != STX) {
			throw new CardReaderParseErrorException("Missing STX", framed);
		}
		if (framed[framed.length - 1] != ETX) {
			throw new CardReaderParseErrorException("Missing ETX", framed);
		}
		mFramed = framed;
		mProtected = (framed[1] & 0x80) != 0;
		int payloadLength = calculateLengthForHeaderBytes(new byte[]{framed[1], framed[2]});
		int headerLength = mProtected ? 5 : 4;
		int suffixLength = mProtected ? PROTECTED_SUFFIX_LENGTH : 0;
		int expected = headerLength + payloadLength + suffixLength + 3;
		if (framed.length != expected) {
			throw new CardReaderParseErrorException("Length mismatch: expected " + expected + ", got "
					+ framed.length, framed);
		}
		CRC16 crc = new CRC16();
		int checkedLength = framed.length - 4;
		crc.update(framed, 1, checkedLength);
		byte[] crcBytes = crc.toByteArray();
		if (crcBytes[0] != framed[1 + checkedLength] || crcBytes[1] != framed[2 + checkedLength]) {
			throw new CardReaderParseErrorException("CRC mismatch", framed);
		}
		mSequenceNumber = framed[3] & 0xFF;
		mRandomServerNumber = mProtected ? framed[4] & 0xFF : 0;
		mPayload = new byte[payloadLength];
		System.arraycopy(framed, headerLength, mPayload, 0, payloadLength);
	}

	/**
	 * Payload length from the two header bytes; the protection bit is masked out.
	 */
	public static int calculateLengthForHeaderBytes(byte[] header) {
		return ((header[0] & 0x7F) << 8) | (header[1] & 0xFF);
	}

	public int getSequenceNumber() {
		return mSequenceNumber;
	}

	public int getRandomServerNumber() {
		return mRandomServerNumber;
	}

	public int getModuleId() {
		return !mProtected && mPayload.length > 0 ? mPayload[0] & 0xFF : 0;
	}

	public int getCommandId() {
		return !mProtected && mPayload.length > 1 ? mPayload[1] & 0xFF : 0;
	}

	/**
	 * The 2-byte status after module and command id, or -1 when the payload has none.
	 */
	public int getStatus() {
		if (mProtected || mPayload.length < 4) {
			return -1;
		}
		return ((mPayload[2] & 0xFF) << 8) | (mPayload[3] & 0xFF);
	}

	public byte[] getPayload() {
		return mPayload;
	}

	public int getLengthWithoutFrame() {
		return mFramed.length - 4;
	}

	public boolean isProtectedMessage() {
		return mProtected;
	}

	public boolean isAck() {
		return getModuleId() == MODULE_TRANSPORT && getCommandId() == COMMAND_ACK;
	}

	public boolean isNack() {
		return getModuleId() == MODULE_TRANSPORT && getCommandId() == COMMAND_NACK;
	}

	public boolean isUnsolicitedMessage() {
		return !mProtected && getModuleId() == MODULE_NOTIFICATION;
	}

	public boolean isGeneralError() {
		int status = getStatus();
		return status == STATUS_GENERAL_ERROR
				|| status == STATUS_INVALID_SEQUENCE_NUMBER_IN_PROTECTED_MODE;
	}

	public boolean isInvalidSequenceNumberInProtectedMode() {
		return getStatus() == STATUS_INVALID_SEQUENCE_NUMBER_IN_PROTECTED_MODE;
	}

	public boolean isRecoverableError() {
		return !isNack() && getStatus() == STATUS_FRAME_ERROR;
	}

	public boolean isNotAllowedError() {
		return getStatus() == STATUS_NOT_ALLOWED;
	}

	@Override
	public String toString() {
		return "BaseMessage{" + HexUtils.bsToString(mFramed, true) + "}";
	}
}
