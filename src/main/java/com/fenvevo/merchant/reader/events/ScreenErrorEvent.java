package com.fenvevo.merchant.reader.events;

/**
 * A checkout screen could not be shown; the EMV flow is stopped.
 */
public class ScreenErrorEvent {
}
