package com.fenvevo.reader.core;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.fenvevo.reader.core.pinplus.transport.BtSmartAirTransport;
import com.fenvevo.reader.core.pinplus.transport.BtSmartPinPlusTransport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Tells reader families apart by the BLE service UUID they advertise.
 */
public class CardReaderHelper {

	private CardReaderHelper() {
	}

	public static boolean isAir(UUID uuid) {
		return BtSmartAirTransport.AIR_SERVICE_UUID.equals(uuid);
	}

	public static boolean isAirV3(UUID uuid) {
		return BtSmartAirTransport.AIR_V3_SERVICE_UUID.equals(uuid);
	}

	public static boolean isAirV4(UUID uuid) {
		return BtSmartAirTransport.AIR_V4_SERVICE_UUID.equals(uuid);
	}

	public static boolean isAirLite(UUID uuid) {
		return BtSmartAirTransport.AIR_LITE_SERVICE_UUID.equals(uuid);
	}

	public static boolean isAirLiteV2(UUID uuid) {
		return BtSmartAirTransport.AIR_LITE_V2_SERVICE_UUID.equals(uuid);
	}

	public static boolean isThreeG(UUID uuid) {
		return BtSmartAirTransport.THREE_G_SERVICE_UUID.equals(uuid);
	}

	public static boolean isSolo(UUID uuid) {
		return BtSmartAirTransport.SOLO_SERVICE_UUID.equals(uuid);
	}

	public static boolean isSoloUL(UUID uuid) {
		return BtSmartAirTransport.SOLO_UL_SERVICE_UUID.equals(uuid);
	}

	public static boolean isPinPlus(UUID uuid) {
		return BtSmartPinPlusTransport.PINPLUS_SERVICE_UUID.equals(uuid);
	}

	public static boolean isPinPlusLite(UUID uuid) {
		return BtSmartPinPlusTransport.GMX_PIN_LITE_SERVICE_UUID.equals(uuid);
	}

	public static boolean isPinPlusLiteV2(UUID uuid) {
		return BtSmartPinPlusTransport.GMX_PIN_LITE_V2_SERVICE_UUID.equals(uuid);
	}

	public static boolean isPinPlusCless(UUID uuid) {
		return BtSmartPinPlusTransport.GMX_PIN_CLESS_SERVICE_UUID.equals(uuid);
	}

	/**
	 * Air, Air Lite, 3G, Solo, Solo UL and BP 55 PIN readers (the transport with length framing).
	 */
	public static boolean isAirFamilyReader(UUID uuid) {
		return uuid != null && getAirLikeServiceUUIDs().contains(uuid);
	}

	public static boolean isPinPlusFamilyReader(UUID uuid) {
		return uuid != null && BtSmartPinPlusTransport.PINPLUS_SERVICE_UUIDS.contains(uuid);
	}

	public static Collection<UUID> getAirLikeServiceUUIDs() {
		List<UUID> ids = new ArrayList<>(BtSmartAirTransport.AIR_SERVICE_UUIDS);
		ids.add(BtSmartAirTransport.SOLO_SERVICE_UUID);
		ids.add(BtSmartAirTransport.SOLO_UL_SERVICE_UUID);
		ids.add(BtSmartAirTransport.BP_55_PIN_SERVICE_UUID);
		ids.add(BtSmartAirTransport.THREE_G_SERVICE_UUID);
		return ids;
	}

	/**
	 * The last four characters of a reader name or serial ("Reader-1A2B" gives "1A2B"); shorter
	 * texts are returned whole.
	 */
	public static String getSerialSuffix(String serialOrName) {
		if (serialOrName == null) {
			return null;
		}
		String s = serialOrName.trim();
		return s.length() <= 4 ? s : s.substring(s.length() - 4);
	}

	public static boolean isUSBDeviceStillAttached(Context context) {
		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		return usbManager != null && usbManager.getDeviceList() != null && !usbManager.getDeviceList().isEmpty();
	}
}
