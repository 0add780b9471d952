package com.fenvevo.reader.core.model;

import android.util.Base64;

/**
 * A reader command as the server sends it (Base64, standard or URL-safe alphabet) together with the
 * time in milliseconds the reader may take to answer it.
 */
public class CommandWithTimeout {

	private final String mCommand;
	private final int mTimeoutMs;

	public CommandWithTimeout(String base64Command, int timeoutMs) {
		mCommand = base64Command;
		mTimeoutMs = timeoutMs;
	}

	public String getCommand() {
		return mCommand;
	}

	public int getTimeout() {
		return mTimeoutMs;
	}

	/**
	 * The raw command bytes; URL-safe characters are mapped back to the standard alphabet first.
	 */
	public byte[] getCommandBytes() {
		String standard = mCommand.trim().replace('-', '+').replace('_', '/');
		return Base64.decode(standard, Base64.DEFAULT);
	}

	@Override
	public String toString() {
		return "CommandWithTimeout{" + mCommand + ", " + mTimeoutMs + " ms}";
	}
}
