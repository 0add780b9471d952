package com.fenvevo.reader.core.model;

/**
 * The reader family the merchant selected: the card readers of this SDK or a PAX Stone terminal.
 */
public enum ReaderType {
	SUMUP_READER,
	PAX_STONE_READER
}
