/*
 * Marker event with no data, signalling that no card reader was found.
 */
package com.fenvevo.merchant.reader.cardreader.events;

public class CardReaderNotFoundEvent extends CardReaderEvent {

}
