package com.fenvevo.reader.core.model;

/**
 * The kinds of command the reader thread can run. Each maps to one PinPlusAdapter call.
 */
public enum ReaderCommandType {
	CardStatus,
	DeviceInfo,
	DisplayTextPleaseWait,
	EnterProtectedMode,
	InitTransaction,
	LeaveProtectedModeUnencrypted,
	PrepareFileLoad,
	WaitForCard,
	Echo,
	EnterTip,
	LoadFile,
	ProcessMessage,
	Transfer
}
