package com.fenvevo.merchant.reader.cardreader.events;

/**
 * Base class for all reader events.
 */
public abstract class CardReaderEvent {

}
