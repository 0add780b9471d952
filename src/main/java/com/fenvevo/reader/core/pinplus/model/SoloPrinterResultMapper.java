package com.fenvevo.reader.core.pinplus.model;

import com.fenvevo.reader.core.model.CardReaderError;

/**
 * Maps the status bytes of a Solo printer answer, and link errors, to a SoloPrinterResult.
 * Printer status byte: 0 ready, 1 out of paper, 2 busy, 3 overheated, other: not available.
 * Printing status byte: 0 printed, 1 out of paper, 2 busy, 3 overheated, other: failed.
 */
public final class SoloPrinterResultMapper {

	public static final SoloPrinterResultMapper INSTANCE = new SoloPrinterResultMapper();

	private SoloPrinterResultMapper() {
	}

	public SoloPrinterResult getSoloPrinterStatusResult(int secppStatusCode, int printerStatusCode) {
		if (secppStatusCode != BaseMessage.STATUS_OK) {
			return mapStatus(secppStatusCode);
		}
		switch (printerStatusCode) {
			case 0:
				return SoloPrinterResult.PRINTER_READY;
			case 1:
				return SoloPrinterResult.OUT_OF_PAPER;
			case 2:
				return SoloPrinterResult.PRINTER_BUSY;
			case 3:
				return SoloPrinterResult.PRINTER_OVERHEATED;
			default:
				return SoloPrinterResult.PRINTER_NOT_AVAILABLE;
		}
	}

	public SoloPrinterResult getSoloPrinterPrintingStatusResult(int secppStatusCode, int printingStatusCode) {
		if (secppStatusCode != BaseMessage.STATUS_OK) {
			return mapStatus(secppStatusCode);
		}
		switch (printingStatusCode) {
			case 0:
				return SoloPrinterResult.PRINTED;
			case 1:
				return SoloPrinterResult.OUT_OF_PAPER;
			case 2:
				return SoloPrinterResult.PRINTER_BUSY;
			case 3:
				return SoloPrinterResult.PRINTER_OVERHEATED;
			default:
				return SoloPrinterResult.PRINTING_FAILED;
		}
	}

	public SoloPrinterResult mapReaderErrorToSoloPrinterResult(CardReaderError error) {
		if (error == CardReaderError.NOT_ALLOWED) {
			return SoloPrinterResult.NOT_ALLOWED;
		}
		return SoloPrinterResult.COMMUNICATION_ERROR;
	}

	private SoloPrinterResult mapStatus(int status) {
		if (status == BaseMessage.STATUS_NOT_ALLOWED) {
			return SoloPrinterResult.NOT_ALLOWED;
		}
		return SoloPrinterResult.PRINTING_FAILED;
	}
}
