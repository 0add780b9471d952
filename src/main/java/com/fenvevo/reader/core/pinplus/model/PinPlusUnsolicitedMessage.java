package com.fenvevo.reader.core.pinplus.model;

/**
 * A notification the reader sent on its own (for example 1: card inserted, 2: card removed).
 */
public class PinPlusUnsolicitedMessage {

	private final int mCommandId;
	private final int mNotificationId;

	public PinPlusUnsolicitedMessage(int commandId, int notificationId) {
		mCommandId = commandId;
		mNotificationId = notificationId;
	}

	/**
	 * The notification id is the byte after module and command id.
	 *
	 * @throws IllegalArgumentException when the payload is too short
	 */
	public static int getNotificationIdFromPayload(byte[] payload) {
		if (payload == null || payload.length < 3) {
			throw new IllegalArgumentException("No notification id in payload");
		}
		return payload[2] & 0xFF;
	}

	public int getCommandId() {
		return mCommandId;
	}

	public int getNotificationId() {
		return mNotificationId;
	}

	@Override
	public String toString() {
		return "PinPlusUnsolicitedMessage{command=" + mCommandId + ", notification=" + mNotificationId + "}";
	}
}
