package com.fenvevo.reader.core.model;

/**
 * An error reported by the reader core. The code identifies the error across reader families.
 */
public interface ReaderError {

	int getErrorCode();
}
