package com.fenvevo.reader.core.pinplus.transport;

import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.reader.core.model.ReaderParameters;
import com.fenvevo.reader.core.pinplus.PinPlusInputCacheManager;
import com.fenvevo.reader.core.pinplus.util.BtSmartPinPlusEncodeUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * BLE transport of the PIN+ family: bytes are escaped and end with a double EOM (0x0E 0x0E), and
 * incoming messages are split at that mark.
 */
public class BtSmartPinPlusTransport extends BtSmartTransport {

	public static final UUID PINPLUS_SERVICE_UUID = uuid("service.pinplus");
	public static final UUID GMX_PIN_LITE_SERVICE_UUID = uuid("service.pinplus.lite");
	public static final UUID GMX_PIN_LITE_V2_SERVICE_UUID = uuid("service.pinplus.lite.v2");
	public static final UUID GMX_PIN_CLESS_SERVICE_UUID = uuid("service.pinplus.cless");
	public static final List<UUID> PINPLUS_SERVICE_UUIDS = Collections.unmodifiableList(Arrays.asList(
			PINPLUS_SERVICE_UUID, GMX_PIN_LITE_SERVICE_UUID, GMX_PIN_LITE_V2_SERVICE_UUID, GMX_PIN_CLESS_SERVICE_UUID));

	static final UUID READ_CHARACTERISTIC_UUID = uuid("characteristic.read");
	static final UUID WRITE_CHARACTERISTIC_UUID = uuid("characteristic.write");
	static final UUID WAKE_CHARACTERISTIC_UUID = uuid("characteristic.wake");
	static final UUID POWER_STATE_CHARACTERISTIC_UUID = uuid("characteristic.power_state");

	private volatile boolean mNewEOMSupported;

	public BtSmartPinPlusTransport(Context context, TransportListener transportListener,
	                               ReaderParameters readerParameters, RemoteConfig remoteConfig) {
		super(context, transportListener, readerParameters, remoteConfig);
	}

	/**
	 * The reader identifiers of this SDK: name-based UUIDs of the reader services and
	 * characteristics.
	 */
	static UUID uuid(String name) {
		return UUID.nameUUIDFromBytes(("com.fenvevo.reader." + name).getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * Records that the reader firmware understands the new end-of-message mark (told by the device
	 * after reading its firmware version).
	 */
	public void setNewEOMSupported() {
		mNewEOMSupported = true;
	}

	public boolean isNewEOMSupported() {
		return mNewEOMSupported || mReaderParameters.isReaderTypeFullySupportingNewEOM();
	}

	@Override
	public List<UUID> getCardReaderServiceUUUIDs() {
		return PINPLUS_SERVICE_UUIDS;
	}

	@Override
	public void prepare() {
		mCacheManager = new PinPlusInputCacheManager(this);
	}

	@Override
	public void onCardReaderServiceFound(BluetoothGattService cardReaderService) {
		mReadCharacteristic = cardReaderService.getCharacteristic(READ_CHARACTERISTIC_UUID);
		mWriteCharacteristic = cardReaderService.getCharacteristic(WRITE_CHARACTERISTIC_UUID);
		mWakeCharacteristic = cardReaderService.getCharacteristic(WAKE_CHARACTERISTIC_UUID);
		mPowerStateCharacteristic = cardReaderService.getCharacteristic(POWER_STATE_CHARACTERISTIC_UUID);
		if (mReadCharacteristic == null || mWriteCharacteristic == null || mWakeCharacteristic == null
				|| mPowerStateCharacteristic == null) {
			onCommunicationFailed();
			return;
		}
		// The reader reports its power state once notifications are on; that starts the boot.
		setCharacteristicNotification(mPowerStateCharacteristic, true);
	}

	@Override
	public byte[] encodeData(byte[] decodedData) {
		return BtSmartPinPlusEncodeUtil.encode(decodedData, false);
	}

	@Override
	public byte[] decode(byte[] encodedData) {
		return BtSmartPinPlusEncodeUtil.decode(encodedData);
	}

	@Override
	public byte[] getWakeUpMessage() {
		return new byte[]{0x01};
	}
}
