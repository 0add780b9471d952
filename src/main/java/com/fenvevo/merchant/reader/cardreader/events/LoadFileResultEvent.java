package com.fenvevo.merchant.reader.cardreader.events;

/**
 * Event to signal the result of uploading a file to the reader
 */
public class LoadFileResultEvent {

}
