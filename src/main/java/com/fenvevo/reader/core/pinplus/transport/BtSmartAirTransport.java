package com.fenvevo.reader.core.pinplus.transport;

import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.reader.core.model.ReaderParameters;
import com.fenvevo.reader.core.pinplus.AirInputCacheManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * BLE transport of the Air family (Air, Air Lite, 3G, Solo, Solo UL, BP 55 PIN): plain frames,
 * incoming messages assembled by the length in their header.
 */
public class BtSmartAirTransport extends BtSmartTransport {

	public static final UUID AIR_SERVICE_UUID = BtSmartPinPlusTransport.uuid("service.air");
	public static final UUID AIR_V3_SERVICE_UUID = BtSmartPinPlusTransport.uuid("service.air.v3");
	public static final UUID AIR_V4_SERVICE_UUID = BtSmartPinPlusTransport.uuid("service.air.v4");
	public static final UUID AIR_LITE_SERVICE_UUID = BtSmartPinPlusTransport.uuid("service.air.lite");
	public static final UUID AIR_LITE_V2_SERVICE_UUID = BtSmartPinPlusTransport.uuid("service.air.lite.v2");
	public static final UUID THREE_G_SERVICE_UUID = BtSmartPinPlusTransport.uuid("service.3g");
	public static final UUID SOLO_SERVICE_UUID = BtSmartPinPlusTransport.uuid("service.solo");
	public static final UUID SOLO_UL_SERVICE_UUID = BtSmartPinPlusTransport.uuid("service.solo.ul");
	public static final UUID BP_55_PIN_SERVICE_UUID = BtSmartPinPlusTransport.uuid("service.bp55pin");
	public static final List<UUID> AIR_SERVICE_UUIDS = Collections.unmodifiableList(Arrays.asList(
			AIR_SERVICE_UUID, AIR_V3_SERVICE_UUID, AIR_V4_SERVICE_UUID, AIR_LITE_SERVICE_UUID, AIR_LITE_V2_SERVICE_UUID));

	public BtSmartAirTransport(Context context, TransportListener transportListener,
	                           ReaderParameters readerParameters, RemoteConfig remoteConfig) {
		super(context, transportListener, readerParameters, remoteConfig);
	}

	@Override
	public List<UUID> getCardReaderServiceUUUIDs() {
		List<UUID> ids = new ArrayList<>(AIR_SERVICE_UUIDS);
		ids.add(THREE_G_SERVICE_UUID);
		ids.add(SOLO_SERVICE_UUID);
		ids.add(SOLO_UL_SERVICE_UUID);
		ids.add(BP_55_PIN_SERVICE_UUID);
		return ids;
	}

	@Override
	public void prepare() {
		mCacheManager = new AirInputCacheManager(this);
	}

	@Override
	public void onCardReaderServiceFound(BluetoothGattService cardReaderService) {
		mReadCharacteristic = cardReaderService.getCharacteristic(BtSmartPinPlusTransport.READ_CHARACTERISTIC_UUID);
		mWriteCharacteristic = cardReaderService.getCharacteristic(BtSmartPinPlusTransport.WRITE_CHARACTERISTIC_UUID);
		mWakeCharacteristic = cardReaderService.getCharacteristic(BtSmartPinPlusTransport.WAKE_CHARACTERISTIC_UUID);
		mPowerStateCharacteristic = cardReaderService.getCharacteristic(BtSmartPinPlusTransport.POWER_STATE_CHARACTERISTIC_UUID);
		if (mReadCharacteristic == null || mWriteCharacteristic == null || mWakeCharacteristic == null
				|| mPowerStateCharacteristic == null) {
			onCommunicationFailed();
			return;
		}
		setCharacteristicNotification(mPowerStateCharacteristic, true);
	}

	@Override
	public byte[] getWakeUpMessage() {
		return new byte[]{0x01};
	}
}
