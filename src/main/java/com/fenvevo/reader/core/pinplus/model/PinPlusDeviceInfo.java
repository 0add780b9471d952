package com.fenvevo.reader.core.pinplus.model;

import com.fenvevo.reader.core.model.CardReaderDeviceInfo;
import com.fenvevo.reader.core.model.ReaderParameters;
import com.fenvevo.reader.core.model.ReaderResponse;

import java.nio.charset.StandardCharsets;

/**
 * The answer to the device info command (unframed): length, sequence, module and command id,
 * status, then one tag-length-value entry per requested tag: C1 serial number, C2 main firmware
 * (4 bytes), C3 Bluetooth firmware, C4 battery percent, C5 device name, C6 "born" flag (1 while the
 * reader still has no keys). Unknown tags are skipped.
 */
public class PinPlusDeviceInfo {

	private static final int TAG_SERIAL = 0xC1;
	private static final int TAG_FIRMWARE = 0xC2;
	private static final int TAG_BT_FIRMWARE = 0xC3;
	private static final int TAG_BATTERY = 0xC4;
	private static final int TAG_NAME = 0xC5;
	private static final int TAG_BORN = 0xC6;

	private final ReaderResponse mReaderResponse;
	private String mTerminalSerialNumber;
	private int mFirmwareVersion;
	private String mBluetoothFirmwareVersion;
	private int mBatteryStatePercent = -1;
	private String mDeviceName;
	private boolean mBornDevice;

	public PinPlusDeviceInfo(ReaderResponse response) throws CardReaderParseErrorException {
		mReaderResponse = response;
		byte[] b = response.getBytes();
		if (b == null || b.length < 7) {
			throw new CardReaderParseErrorException("Device info too short", b);
		}
		int status = ((b[5] & 0xFF) << 8) | (b[6] & 0xFF);
		if (status != BaseMessage.STATUS_OK) {
			throw new CardReaderParseErrorException("Device info status " + Integer.toHexString(status), b);
		}
		int i = 7;
		while (i < b.length) {
			if (i + 2 > b.length) {
				throw new CardReaderParseErrorException("Broken device info entry at " + i, b);
			}
			int tag = b[i] & 0xFF;
			int len = b[i + 1] & 0xFF;
			if (i + 2 + len > b.length) {
				throw new CardReaderParseErrorException("Device info entry " + Integer.toHexString(tag) + " too long", b);
			}
			byte[] value = new byte[len];
			System.arraycopy(b, i + 2, value, 0, len);
			switch (tag) {
				case TAG_SERIAL:
					mTerminalSerialNumber = len == 0 ? null : new String(value, StandardCharsets.US_ASCII);
					break;
				case TAG_FIRMWARE:
					for (byte v : value) {
						mFirmwareVersion = (mFirmwareVersion << 8) | (v & 0xFF);
					}
					break;
				case TAG_BT_FIRMWARE:
					mBluetoothFirmwareVersion = new String(value, StandardCharsets.US_ASCII);
					break;
				case TAG_BATTERY:
					mBatteryStatePercent = len > 0 ? value[0] & 0xFF : -1;
					break;
				case TAG_NAME:
					mDeviceName = new String(value, StandardCharsets.US_ASCII);
					break;
				case TAG_BORN:
					mBornDevice = len > 0 && value[0] != 0;
					break;
				default:
					break;
			}
			i += 2 + len;
		}
	}

	public ReaderResponse getReaderResponse() {
		return mReaderResponse;
	}

	public String getTerminalSerialNumber() {
		return mTerminalSerialNumber;
	}

	public int getBatteryStatePercent() {
		return mBatteryStatePercent;
	}

	public boolean isBornDevice() {
		return mBornDevice;
	}

	public String getFirmwareVersionString() {
		return ((mFirmwareVersion >>> 24) & 0xFF) + "." + ((mFirmwareVersion >>> 16) & 0xFF) + "."
				+ ((mFirmwareVersion >>> 8) & 0xFF) + "." + (mFirmwareVersion & 0xFF);
	}

	/**
	 * The device name falls back to the Bluetooth name the reader was saved with.
	 */
	public CardReaderDeviceInfo getCardReaderDeviceInfo(ReaderParameters readerParameters) {
		String name = mDeviceName;
		if ((name == null || name.isEmpty()) && readerParameters != null) {
			name = readerParameters.getBluetoothName();
		}
		return new CardReaderDeviceInfo(name, mTerminalSerialNumber, getFirmwareVersionString(),
				mFirmwareVersion, mBluetoothFirmwareVersion);
	}

	@Override
	public String toString() {
		return "PinPlusDeviceInfo{serial=" + mTerminalSerialNumber + ", fw=" + getFirmwareVersionString()
				+ ", battery=" + mBatteryStatePercent + "}";
	}
}
