package com.fenvevo.reader.core.model;

/**
 * What a reader tells about itself: name, serial number and firmware versions.
 */
public class CardReaderDeviceInfo {

	private final String mDeviceName;
	private final String mSerialNumber;
	private final String mFirmwareVersionString;
	private final int mFirmwareVersionInt;
	private final String mBluetoothFirmwareVersion;

	public CardReaderDeviceInfo(String deviceName, String serialNumber, String firmwareVersionString,
	                            int firmwareVersionInt, String bluetoothFirmwareVersion) {
		mDeviceName = deviceName;
		mSerialNumber = serialNumber;
		mFirmwareVersionString = firmwareVersionString;
		mFirmwareVersionInt = firmwareVersionInt;
		mBluetoothFirmwareVersion = bluetoothFirmwareVersion;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public String getSerialNumber() {
		return mSerialNumber;
	}

	public String getFirmwareVersionString() {
		return mFirmwareVersionString;
	}

	/**
	 * The main firmware version as one number, four version bytes big-endian (1.0.37.8 is 16786440).
	 */
	public int getFirmwareVersionInt() {
		return mFirmwareVersionInt;
	}

	public String getBluetoothFirmwareVersion() {
		return mBluetoothFirmwareVersion;
	}

	@Override
	public String toString() {
		return "CardReaderDeviceInfo{" + mDeviceName + ", serial=" + mSerialNumber + ", fw="
				+ mFirmwareVersionString + ", bt=" + mBluetoothFirmwareVersion + "}";
	}
}
