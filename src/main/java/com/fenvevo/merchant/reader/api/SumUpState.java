package com.fenvevo.merchant.reader.api;

import android.content.Context;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;

/**
 * Initialises the reader module for a host app. Call once (for example from the Application or the
 * first activity) before any other SumUpAPI call.
 */
public final class SumUpState {

	private SumUpState() {
	}

	public static synchronized void init(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context must not be null");
		}
		ReaderModuleCoreState.Instance().init(context, true);
	}

	public static boolean isInitialised() {
		return ReaderModuleCoreState.Instance().isInitialised();
	}
}
