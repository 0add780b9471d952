package com.fenvevo.merchant.reader.cardreader.events;

/**
 * Event to signal detailed device info is available.
 */
public class CardReaderDeviceInfoEvent extends CardReaderEvent {

}
