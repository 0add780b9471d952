package com.fenvevo.merchant.reader.cardreader.events;

/**
 * Event to signal app update is available
 */
public class UpdateAppEvent {

}
