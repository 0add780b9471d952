package com.fenvevo.reader.core.model;

/**
 * How the app talks to the reader: Bluetooth Low Energy or a USB cable.
 */
public enum ConnectionMode {
	BLUETOOTH_SMART,
	CABLE
}
