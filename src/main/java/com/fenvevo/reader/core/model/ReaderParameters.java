package com.fenvevo.reader.core.model;

import com.fenvevo.reader.core.CardReaderHelper;

import java.util.UUID;

/**
 * Everything the transport needs to reach one reader: connection mode, BLE service and address,
 * and the PIN+ variant flags.
 */
public class ReaderParameters {

	private final ConnectionMode mConnectionMode;
	private final UUID mReaderServiceUUID;
	private final String mBluetoothName;
	private final String mAddress;
	private final boolean mIsWubleReader;
	private final boolean mIsPinCSR;
	private final boolean mIsPinLite;
	private final boolean mIsPinCless;

	private ReaderParameters(Builder builder) {
		mConnectionMode = builder.mConnectionMode;
		mReaderServiceUUID = builder.mReaderServiceUUID;
		mBluetoothName = builder.mBluetoothName;
		mAddress = builder.mAddress;
		mIsWubleReader = builder.mIsWubleReader;
		mIsPinCSR = builder.mIsPinCSR;
		mIsPinLite = builder.mIsPinLite;
		mIsPinCless = builder.mIsPinCless;
	}

	public ConnectionMode getConnectionMode() {
		return mConnectionMode;
	}

	public UUID getReaderServiceUUID() {
		return mReaderServiceUUID;
	}

	public String getBluetoothName() {
		return mBluetoothName;
	}

	public String getAddress() {
		return mAddress;
	}

	public boolean isWubleReader() {
		return mIsWubleReader;
	}

	public boolean isPinCSR() {
		return mIsPinCSR;
	}

	public boolean isPinLite() {
		return mIsPinLite;
	}

	public boolean isPinCless() {
		return mIsPinCless;
	}

	/**
	 * The newer PIN+ models (Lite v2 and Cless) handle the new end-of-message framing with any
	 * firmware; the older ones only from a firmware version on.
	 */
	public boolean isReaderTypeFullySupportingNewEOM() {
		return CardReaderHelper.isPinPlusLiteV2(mReaderServiceUUID)
				|| CardReaderHelper.isPinPlusCless(mReaderServiceUUID);
	}

	@Override
	public String toString() {
		return "ReaderParameters{" + mConnectionMode + ", service=" + mReaderServiceUUID + ", name="
				+ mBluetoothName + ", address=" + mAddress + "}";
	}

	public static class Builder {
		private ConnectionMode mConnectionMode = ConnectionMode.BLUETOOTH_SMART;
		private UUID mReaderServiceUUID;
		private String mBluetoothName;
		private String mAddress;
		private boolean mIsWubleReader;
		private boolean mIsPinCSR;
		private boolean mIsPinLite;
		private boolean mIsPinCless;

		public Builder setConnectionMode(ConnectionMode connectionMode) {
			mConnectionMode = connectionMode;
			return this;
		}

		public Builder setReaderServiceUUID(UUID readerServiceUUID) {
			mReaderServiceUUID = readerServiceUUID;
			return this;
		}

		public Builder setBluetoothName(String bluetoothName) {
			mBluetoothName = bluetoothName;
			return this;
		}

		public Builder setAddress(String address) {
			mAddress = address;
			return this;
		}

		public Builder setIsWubleReader(boolean isWubleReader) {
			mIsWubleReader = isWubleReader;
			return this;
		}

		public Builder setIsPinCSR(boolean isPinCSR) {
			mIsPinCSR = isPinCSR;
			return this;
		}

		public Builder setIsPinLite(boolean isPinLite) {
			mIsPinLite = isPinLite;
			return this;
		}

		public Builder setIsPinCless(boolean isPinCless) {
			mIsPinCless = isPinCless;
			return this;
		}

		public ReaderParameters create() {
			return new ReaderParameters(this);
		}
	}
}
