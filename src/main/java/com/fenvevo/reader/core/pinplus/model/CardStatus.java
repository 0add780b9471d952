package com.fenvevo.reader.core.pinplus.model;

import com.fenvevo.reader.core.pinplus.util.Utils;

/**
 * The answer to a card status command (framed): status bytes, then a flag byte with bit 0 set
 * while a chip card is inserted and bit 1 set when that card does not answer (mute).
 */
public class CardStatus {

	private static final int FLAG_CHIP_CARD = 0x01;
	private static final int FLAG_CARD_MUTE = 0x02;

	private final int mStatus;
	private final int mFlags;

	public CardStatus(byte[] framed) {
		if (framed == null || framed.length < 8) {
			throw new CardReaderParseErrorException("Card status too short", framed);
		}
		mStatus = (Utils.unsignedByte(framed[6]) << 8) | Utils.unsignedByte(framed[7]);
		// The flag byte follows the status; a short answer (an error) has none.
		mFlags = framed.length > 11 ? Utils.unsignedByte(framed[8]) : 0;
	}

	public boolean isResponseStatusOk() {
		return mStatus == BaseMessage.STATUS_OK;
	}

	public boolean isChipCardAvailable() {
		return isResponseStatusOk() && (mFlags & FLAG_CHIP_CARD) != 0;
	}

	public boolean isCardMute() {
		return isResponseStatusOk() && (mFlags & FLAG_CARD_MUTE) != 0;
	}
}
