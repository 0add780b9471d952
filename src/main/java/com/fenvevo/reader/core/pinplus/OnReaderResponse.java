/*
 * Callback that receives either a reader response's bytes or a reader error.
 */
package com.fenvevo.reader.core.pinplus;

import com.fenvevo.reader.core.model.CardReaderError;

public abstract class OnReaderResponse {

	public abstract void onResult(byte[] response);

	public abstract void onError(CardReaderError error);

}
