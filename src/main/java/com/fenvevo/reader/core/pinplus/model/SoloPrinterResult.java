package com.fenvevo.reader.core.pinplus.model;

/**
 * Outcome of a request to the printer of a Solo reader.
 */
public enum SoloPrinterResult {
	PRINTER_READY,
	PRINTED,
	OUT_OF_PAPER,
	PRINTER_BUSY,
	PRINTER_OVERHEATED,
	PRINTER_NOT_AVAILABLE,
	PRINTING_FAILED,
	COMMUNICATION_ERROR,
	NOT_ALLOWED;

	public boolean isSuccess() {
		return this == PRINTER_READY || this == PRINTED;
	}
}
