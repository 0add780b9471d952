package com.fenvevo.reader.core.utils;

/**
 * CRC-16 over the frame (CCITT polynomial 0x1021, start value 0xFFFF), written big-endian after the
 * payload.
 */
public class CRC16 {

	private int mValue = 0xFFFF;

	public void update(byte[] data, int offset, int length) {
		for (int i = offset; i < offset + length; i++) {
			mValue ^= (data[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++) {
				if ((mValue & 0x8000) != 0) {
					mValue = (mValue << 1) ^ 0x1021;
				} else {
					mValue <<= 1;
				}
				mValue &= 0xFFFF;
			}
		}
	}

	public int getValue() {
		return mValue;
	}

	public void reset() {
		mValue = 0xFFFF;
	}

	public byte[] toByteArray() {
		return new byte[]{(byte) (mValue >> 8), (byte) mValue};
	}
}
